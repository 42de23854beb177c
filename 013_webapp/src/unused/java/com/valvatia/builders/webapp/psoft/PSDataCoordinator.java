/*
 * Drives the editor inputs of a builder call that reads data through a component-interface
 * connection. initializeInputs looks up every input definition by name into the shared defs
 * holder, so it must run before processInputChange or updateVisibility touch any field.
 * processInputChange matches the changed input by reference and takes at most one action: it tests
 * the connection, loads the component list, loads the detail-link tag choices, or adds an
 * extension to a sample file name. Each action that opens a connection through getPSAccess
 * disconnects it at the end. After any change, the resource message, the sample-page message and
 * the visibility of dependent inputs are recomputed from the current values.
 */
package com.valvatia.builders.webapp.psoft;

import com.valvatia.builders.webapp.PeopleSoftCIAccessBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

public class PSDataCoordinator extends WebAppBaseCoordinator
{	
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.psoft.package";
	/**
	 * Both getBundle and the getString calls below run during class initialization, so a missing
	 * bundle or key throws MissingResourceException and the class cannot load.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private static final String connectionFailed =
		resourceBundle.getString("PSDataCoordinator.ConnectionFailed");
	
	private static final String connectionSucceeded =
		resourceBundle.getString("PSDataCoordinator.ConnectionSuccessful");
	
	private static final String searchFailed =
		resourceBundle.getString("PSDataCoordinator.SearchFailed");

	private static final String cannotSetTagChoices =
		resourceBundle.getString("PSDataCoordinator.CannotSetTagChoices");


	/**
	 * Holds one handle per builder input. All fields are null until initializeInputs fills them.
	 * Later code null-checks only some of them (the page toggles, the two message inputs and the
	 * detail-link tag) and dereferences the rest directly.
	 */
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition connectionFile;
		DynamicBuilderInputDefinition hostServer;
		DynamicBuilderInputDefinition userName;
		DynamicBuilderInputDefinition password;
		DynamicBuilderInputDefinition testConnection;
		DynamicBuilderInputDefinition runtimeCredentials;
		DynamicBuilderInputDefinition executionUserName;
		DynamicBuilderInputDefinition executionPassword;
        DynamicBuilderInputDefinition getHistoryItems;
        DynamicBuilderInputDefinition editHistoryItems;
		DynamicBuilderInputDefinition findBehavior;
		DynamicBuilderInputDefinition componentName;
		DynamicBuilderInputDefinition searchButton;
		
        DynamicBuilderInputDefinition generateLabelResources;
        DynamicBuilderInputDefinition createResourcesMessage;
        
        DynamicBuilderInputDefinition createInputPage;
        DynamicBuilderInputDefinition inputPageURL;
        DynamicBuilderInputDefinition inputPageHTMLTemlateFile;
        DynamicBuilderInputDefinition inputPageUIFromSchema;

		DynamicBuilderInputDefinition createDetailPage;
		DynamicBuilderInputDefinition detailPageURL;
		DynamicBuilderInputDefinition detailPageHTMLTemplateFile;
        DynamicBuilderInputDefinition detailPageUIFromSchema;

		DynamicBuilderInputDefinition createSearchResultsPage;
		DynamicBuilderInputDefinition searchResultsPageURL;
		DynamicBuilderInputDefinition searchResultsHTMLTemplateFile;
        DynamicBuilderInputDefinition searchResultsPageUIFromSchema;
        DynamicBuilderInputDefinition searchResultsDetailLinkTag;

		DynamicBuilderInputDefinition createEditPage;
		DynamicBuilderInputDefinition editPageURL;
		DynamicBuilderInputDefinition editPageHTMLTemplateFile;
        DynamicBuilderInputDefinition editPageUIFromSchema;
        
        DynamicBuilderInputDefinition createSampleInputPage;
        DynamicBuilderInputDefinition createSampleSearchResultsPage;
        DynamicBuilderInputDefinition createSampleDetailPage;
        DynamicBuilderInputDefinition createSampleEditPage;
        DynamicBuilderInputDefinition createSampleMessage;
        DynamicBuilderInputDefinition enableSearchResultsPaging;
        DynamicBuilderInputDefinition dataPagingPageSize;
    }
    
	/**
	 * Shared by every method below, which all read input values through these handles rather than
	 * looking them up again.
	 */
	InputDefinitions defs = new InputDefinitions();

	/**
	 * Returns null after wiring the inputs. The order matters: handles are looked up first, then
	 * the connection-file choices are loaded, then the tag choices are refreshed and the messages
	 * and visibility are derived.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {

		defs.name = super.context.findInputDefinition("Name");
		defs.connectionFile = super.context.findInputDefinition("ConnectionFile");
		defs.hostServer = super.context.findInputDefinition("HostServer");
		defs.userName = super.context.findInputDefinition("UserName");
		defs.password = super.context.findInputDefinition("Password");
		defs.testConnection = super.context.findInputDefinition("TestConnection");
		defs.runtimeCredentials = super.context.findInputDefinition("RuntimeCredentials");
		defs.executionUserName = super.context.findInputDefinition("ExecutionUserName");
		defs.executionPassword = super.context.findInputDefinition("ExecutionPassword");
		
		defs.componentName = super.context.findInputDefinition("ComponentName");
		defs.getHistoryItems = super.context.findInputDefinition("GetBehavior");
		defs.editHistoryItems = super.context.findInputDefinition("EditBehavior");
		defs.findBehavior = super.context.findInputDefinition("FindBehavior");
		defs.searchButton = super.context.findInputDefinition("SearchButton");
		
        defs.generateLabelResources = super.context.findInputDefinition("GenerateLabelResources");
        defs.createResourcesMessage = super.context.findInputDefinition("CreateResourcesMessage");

		defs.createInputPage = super.context.findInputDefinition("CreateInputPage");
        defs.inputPageURL = super.context.findInputDefinition("InputPageURL");
        defs.inputPageHTMLTemlateFile = super.context.findInputDefinition("InputPageHTMLTemplateFile");
        defs.inputPageUIFromSchema = super.context.findInputDefinition("InputPageUIFromSchema");
		
		defs.createDetailPage = super.context.findInputDefinition("CreateDetailPage");
		defs.detailPageURL = super.context.findInputDefinition("DetailPageURL");
		defs.detailPageHTMLTemplateFile = super.context.findInputDefinition("DetailPageHTMLTemplateFile");
        defs.detailPageUIFromSchema = super.context.findInputDefinition("DetailPageUIFromSchema");

		defs.createSearchResultsPage = super.context.findInputDefinition("CreateSearchResultsPage");
		defs.searchResultsPageURL = super.context.findInputDefinition("SearchResultsPageURL");
		defs.searchResultsHTMLTemplateFile = super.context.findInputDefinition("SearchResultsHTMLTemplateFile");
        defs.searchResultsPageUIFromSchema = super.context.findInputDefinition("SearchResultsPageUIFromSchema");
        defs.searchResultsDetailLinkTag = super.context.findInputDefinition("SearchResultsDetailLinkTag");
		
		defs.createEditPage = super.context.findInputDefinition("CreateEditPage");
		defs.editPageURL = super.context.findInputDefinition("EditPageURL");
		defs.editPageHTMLTemplateFile = super.context.findInputDefinition("EditPageHTMLTemplateFile");
        defs.editPageUIFromSchema = super.context.findInputDefinition("EditPageUIFromSchema");
        
        defs.createSampleInputPage = super.context.findInputDefinition("CreateSampleInputPage");
        defs.createSampleSearchResultsPage = super.context.findInputDefinition("CreateSampleSearchResultsPage");
        defs.createSampleDetailPage = super.context.findInputDefinition("CreateSampleDetailPage");
        defs.createSampleEditPage = super.context.findInputDefinition("CreateSampleEditPage");
        defs.createSampleMessage = super.context.findInputDefinition("CreateSampleMessage");
        
        defs.enableSearchResultsPaging = super.context.findInputDefinition("EnableSearchResultsPaging");
        defs.dataPagingPageSize = super.context.findInputDefinition("DataPagingPageSize");

		// Gives the connection-file input its list of choices, taken from the properties files
		// that PSAccess reports.
		defs.connectionFile.setArgument("listDataObject", PSAccess.getPropertiesFileList());
		// Passing componentName reaches the componentListChanged branch, which reloads the tag
		// choices for the saved values. That branch connects only when both the component name and
		// the find behavior are non-null after suppressBlankString.
		processInputChange(defs.componentName);

        manageResourceGenCheckBox();
        manageHtmlGenButtons();
		
		updateVisibility();
		return null;
	}
    /**
     * Compares the changed input against the stored handles by identity, so it only reacts to
     * definitions obtained in initializeInputs. Failures are reported through context.setError
     * with the exception attached and are not rethrown. It returns true on every path.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		PSAccess psAccess = null;
		// Requires the tag input to exist, because that is where the fetched choices are stored. A
		// builder without that input skips the lookup entirely.
		boolean componentListChanged = (changed == defs.componentName || changed == defs.findBehavior)
		  && defs.searchResultsDetailLinkTag != null;
          
        boolean sampleHtmlChanged = (
        	changed == defs.createSampleInputPage || 
        	changed == defs.createSampleSearchResultsPage || 
        	changed == defs.createSampleDetailPage || 
        	changed == defs.createSampleEditPage
        );

		// The success box is shown only when getPSAccess returns without throwing. Any exception,
		// including the RuntimeException built from a connection-properties error, becomes the
		// connection-failed error.
		if (changed == defs.testConnection) {
			
			try {
				
				psAccess = getPSAccess();
				super.context.messageBox(connectionSucceeded);
			}
			catch (Exception e)
			{
				com.valvatia.editor.Error error = super.context.setError(connectionFailed);
				error.addThrowable(e);
			}
		} else if (changed == defs.searchButton) {

			try {
				
				psAccess = getPSAccess();
				// The list becomes the choice list of the component-name input. If the call
				// throws, the previous choices stay unchanged.
				List ciList = psAccess.getCompInterfaceList();
				defs.componentName.setArgument("listData", ciList);
			}
			catch (Exception e)
			{
				com.valvatia.editor.Error error = super.context.setError(searchFailed);
				error.addThrowable(e);
			}
		} else if (componentListChanged) {
			
			try {

				String componentName = PeopleSoftCIAccessBuilder.suppressBlankString(
					defs.componentName.getString());
				String findBehavior = PeopleSoftCIAccessBuilder.suppressBlankString(
					defs.findBehavior.getString());
				// A blank component name or find behavior skips the connection, so the tag choices
				// are neither fetched nor cleared.
				if (componentName != null && findBehavior != null) {
				
					psAccess = getPSAccess();
					List tagList = psAccess.getSearchResultsTagList(componentName, findBehavior);
					defs.searchResultsDetailLinkTag.setArgument("listData", tagList);
				}
			}
			catch (Exception e)
			{
				com.valvatia.editor.Error error = super.context.setError(cannotSetTagChoices);
				error.addThrowable(e);
			}
		} else if (sampleHtmlChanged) {
			
			// Append ".html" when the file name has no extension
			String filename = changed.getInputEditor().getStringData();
			// Adds the extension only when the last dot is not after the last separator. With '/'
			// as the separator, "pages/input" gives -1 <= 5 and becomes "pages/input.html", and
			// "my.dir/page" gives 2 <= 6 and is extended too. "page.htm" gives 4 <= -1, so it
			// stays as it is. Null or blank names are also left alone, but setString still writes
			// them back.
			if (filename != null && filename.trim().length() > 0 && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar)) {
				
				filename = filename + ".html";
			}
			changed.setString(filename);
		}

		// psAccess stays null when getPSAccess throws. When a later call in the try fails, the
		// connection was already assigned, so it is still closed here.
		if (psAccess != null) {
			
			psAccess.disconnect();
		}
		
		// Runs after every change, whatever its kind, so the messages and visibility never lag
		// behind the inputs.
		manageResourceGenCheckBox();
        manageHtmlGenButtons();

		updateVisibility();
		return true;
	}
	/**
	 * Holds no resources between calls, because each connection is closed inside
	 * processInputChange.
	 */
	public void terminate() {}
	/**
	 * Shows or hides inputs that depend on other inputs. The runtime-credential and history inputs
	 * are dereferenced without a null check, so they must exist for every builder using this
	 * class.
	 */
	protected void updateVisibility() {

		Boolean isVisible;
		// The execution credentials show only when the runtime-credentials value equals
		// "specified", ignoring case.
		boolean useRuntimeCredentials = 
			"specified".equalsIgnoreCase(defs.runtimeCredentials.getString());
		defs.executionPassword.setVisible(useRuntimeCredentials);
		defs.executionUserName.setVisible(useRuntimeCredentials);

        boolean getHistoryItems = defs.getHistoryItems.getBoolean(); 
		defs.editHistoryItems.setVisible(getHistoryItems);

        if (defs.createInputPage != null) {

            // Boolean.valueOf(String) is true only for "true" in any case. Null or any other text
            // hides the page's URL, template, schema-UI and sample inputs.
            isVisible = Boolean.valueOf(defs.createInputPage.getString());
            
            defs.inputPageURL.setVisible(isVisible);
            defs.inputPageUIFromSchema.setVisible(isVisible);
            defs.inputPageHTMLTemlateFile.setVisible(isVisible);
			defs.createSampleInputPage.setVisible(isVisible);
        }

		if (defs.createDetailPage != null) {

			isVisible = Boolean.valueOf(defs.createDetailPage.getString());
			
			defs.detailPageURL.setVisible(isVisible);
			defs.detailPageHTMLTemplateFile.setVisible(isVisible);
			defs.detailPageUIFromSchema.setVisible(isVisible);
			defs.createSampleDetailPage.setVisible(isVisible);
		}
		
		// This block also reads the detail, edit and paging inputs without null checks. The
		// detail-link tag shows only when results are on and a detail or edit page is on. The page
		// size shows only when paging is on as well.
		if (defs.createSearchResultsPage != null) {
			
			boolean isVisibleBool = defs.createSearchResultsPage.getBoolean();
			boolean createDetailPage = defs.createDetailPage.getBoolean();
			boolean createEditPage = defs.createEditPage.getBoolean();
			boolean enablePaging = defs.enableSearchResultsPaging.getBoolean();
			
			defs.searchResultsPageURL.setVisible(isVisibleBool);
			defs.searchResultsHTMLTemplateFile.setVisible(isVisibleBool);
			defs.searchResultsPageUIFromSchema.setVisible(isVisibleBool);
			defs.searchResultsDetailLinkTag.setVisible(
				isVisibleBool && (createDetailPage || createEditPage));
			defs.createSampleSearchResultsPage.setVisible(isVisibleBool);
			defs.enableSearchResultsPaging.setVisible(isVisibleBool);
			defs.dataPagingPageSize.setVisible(isVisibleBool && enablePaging);
		}

		if (defs.createEditPage != null) {

			isVisible = Boolean.valueOf(defs.createEditPage.getString());
			
			defs.editPageURL.setVisible(isVisible);
			defs.editPageHTMLTemplateFile.setVisible(isVisible);
			defs.editPageUIFromSchema.setVisible(isVisible);
			defs.createSampleEditPage.setVisible(isVisible);
		}
		
	} 
    
    /**
     * Shows which resource bundle files will be created when label-resource generation is on, and
     * otherwise clears and hides the message. It does nothing if either input is absent.
     */
    private void manageResourceGenCheckBox()
    {
		if (defs.createResourcesMessage == null || defs.generateLabelResources == null) {
			return;
		}

		if (defs.generateLabelResources.getBoolean()) {

			String componentName = defs.componentName.getString();
			String modelName = super.getWebApp().getModelName();
			String builderName = defs.name.getString();
			
			
			// The list holds File objects, as the cast below requires. Its contents depend on the
			// component, model and builder names.
			List resourceFiles = PeopleSoftCIAccessBuilder.getResourceBundleFiles(
				componentName, modelName, builderName
			);
			
			if (resourceFiles.size() > 0)
			{
				StringBuffer buffer = new StringBuffer();
				// With two files "a" and "b", the buffer becomes "a, b" and the plural suffix is
				// "s". With one file the suffix is empty.
				String plural = (resourceFiles.size() > 1) ? "s" : "";
				for (Iterator i = resourceFiles.iterator(); i.hasNext(); ) {

					buffer.append(((File) i.next()).getPath());
					if (i.hasNext()) {

						buffer.append(", ");
					}
				}
				
				String message = 
					StringUtil.printf(
						resourceBundle.getString("PSDataCoordinator.When_this_BuilderCall_is_applied_resource_bundle"), 
						plural, buffer.toString()
					);
				defs.createResourcesMessage.setString(message);
				defs.createResourcesMessage.setVisible(true);

				return;
			}
			
			// Generation is on but no files are reported, so the message is hidden just as when
			// generation is off.
			defs.createResourcesMessage.setString("");
			defs.createResourcesMessage.setVisible(false);
		} else {
		
			defs.createResourcesMessage.setString("");
			defs.createResourcesMessage.setVisible(false);
		}
    }
    
    /**
     * Joins the trimmed, non-blank sample file names, in the order input, search results, detail
     * and edit, into the sample-page message. Only the message input is null-checked, and the four
     * name inputs are read directly.
     */
    private void manageHtmlGenButtons()
    {
		if (defs.createSampleMessage == null) {
			
			return;
		}

		StringBuffer buffer = new StringBuffer();
		String createInputHtml = defs.createSampleInputPage.getString();
		String createSearchResultsHtml = defs.createSampleSearchResultsPage.getString();
		String createDetailHtml = defs.createSampleDetailPage.getString();
		String createEditHtml = defs.createSampleEditPage.getString();
		String plural = "";
		
		if (createInputHtml != null && createInputHtml.trim().length() > 0) {
			
			buffer.append(createInputHtml.trim());
		}
		if (createSearchResultsHtml != null && createSearchResultsHtml.trim().length() > 0) {
			
			// The plural suffix is set only when a name is appended after an earlier one. For
			// example, input "in.html", a blank results name and detail "d.html" give "in.html,
			// d.html" with "s".
			if (buffer.length() > 0) {
				
				plural = "s";
				buffer.append(", ");
			}
			buffer.append(createSearchResultsHtml.trim());
		}
		if (createDetailHtml != null && createDetailHtml.trim().length() > 0) {
			
			if (buffer.length() > 0) {
				
				plural = "s";
				buffer.append(", ");
			}
			buffer.append(createDetailHtml.trim());
		}
		if (createEditHtml != null && createEditHtml.trim().length() > 0) {
			
			if (buffer.length() > 0) {
				
				plural = "s";
				buffer.append(", ");
			}
			buffer.append(createEditHtml.trim());
		}
		// When all four names are null or blank, the message is cleared and hidden.
		if (buffer.length() > 0) {
			
			String message = 
				StringUtil.printf(resourceBundle.getString("PSDataCoordinator.When_this_BuilderCall_is_applied"), plural, buffer.toString());
			defs.createSampleMessage.setString(message);
			defs.createSampleMessage.setVisible(true);
		} else {

			defs.createSampleMessage.setString("");
			defs.createSampleMessage.setVisible(false);
		}
	}

	/**
	 * Builds a new connection from the chosen connection file and the host, user and password
	 * inputs. A non-null error message from getConnectionProperties is rethrown as a
	 * RuntimeException. The caller owns the returned object and must disconnect it.
	 */
	protected PSAccess getPSAccess()
	{
		String connectionFile = PeopleSoftCIAccessBuilder.suppressBlankString(
			defs.connectionFile.getString());
		String hostServer = PeopleSoftCIAccessBuilder.suppressBlankString(
			defs.hostServer.getString());
		String userName = PeopleSoftCIAccessBuilder.suppressBlankString(
			defs.userName.getString());
		String password = PeopleSoftCIAccessBuilder.suppressBlankString(
			defs.password.getString());

		// Resolve parameter values

		Properties properties = new Properties();
		// Only values that are still non-null after suppressBlankString are added. Any input left
		// null adds no override key.
		Properties overrides = new Properties();
		if (hostServer != null) overrides.setProperty("HostServer", hostServer);
		if (userName != null) overrides.setProperty("UserName", userName);
		if (password != null) overrides.setProperty("Password", password);

		String errorMessage = PSAccess.getConnectionProperties(connectionFile, 
			properties, overrides);
		if (errorMessage != null) throw new RuntimeException(errorMessage);
		return new PSAccess(properties);
	}
}
