/*
 * Drives the editor form for a builder call that reads component interface data: it looks up its
 * input definitions, reacts to edits of single inputs, and keeps choice lists, info messages and
 * input visibility in step with the current values. initializeInputs must run first, because it
 * fills the shared defs holder that the other methods read, and it then passes once through
 * processInputChange to refresh the component-dependent tag list. processInputChange handles one
 * changed input per call. When the test, search or tag-list case needs a connection, it opens one
 * through getPSAccess and disconnects it before returning. After every change,
 * manageResourceGenCheckBox, manageHtmlGenButtons and updateVisibility recompute the two messages
 * and which inputs are shown.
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

/**
 * A custom coordinator for the PeopleSoft Data Builder Call.
 * 
 */
public class PSDataCoordinator extends WebAppBaseCoordinator 
{
    /**
     * Localized message texts are looked up once when the class loads and reused by
     * processInputChange as the message box text and the error texts of its three connection
     * cases.
     */
    private static final String connectionFailed = PeopleSoftMessages.getString("PSDataCoordinator.ConnectionFailed");              //$NON-NLS-1$

    private static final String connectionSucceeded = PeopleSoftMessages.getString("PSDataCoordinator.ConnectionSuccessful");  //$NON-NLS-1$

    private static final String searchFailed = PeopleSoftMessages.getString("PSDataCoordinator.SearchFailed");                                               //$NON-NLS-1$

    private static final String cannotSetTagChoices = PeopleSoftMessages.getString("PSDataCoordinator.CannotSetTagChoices");            //$NON-NLS-1$

    /**
     * Holder for every input definition this coordinator reads or updates. Its fields start null
     * and are each filled by name in initializeInputs, so any method using them depends on that
     * call having run.
     */
    static class InputDefinitions
    {
           // connection info
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition connectionFile;
        DynamicBuilderInputDefinition hostServer;
        DynamicBuilderInputDefinition userName;
        DynamicBuilderInputDefinition password;
        DynamicBuilderInputDefinition testConnection;
        DynamicBuilderInputDefinition runtimeCredentials;
        DynamicBuilderInputDefinition executionUserName;
        DynamicBuilderInputDefinition executionPassword;
        /**
         * Holds the input named GetBehavior, while editHistoryItems holds EditBehavior; in
         * updateVisibility the boolean of the first decides whether the second is shown.
         */
        DynamicBuilderInputDefinition getHistoryItems;
        DynamicBuilderInputDefinition editHistoryItems;
        // component info
        DynamicBuilderInputDefinition findBehavior;
        DynamicBuilderInputDefinition componentName;
        DynamicBuilderInputDefinition searchButton;
        DynamicBuilderInputDefinition generateLabelResources;
        DynamicBuilderInputDefinition createResourcesMessage;
        // html-related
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
        /**
         * Its choice list is filled in processInputChange from the component interface's search
         * results tags. It is shown only when the search results page is created together with a
         * detail or an edit page.
         */
        DynamicBuilderInputDefinition searchResultsDetailLinkTag;
        DynamicBuilderInputDefinition createEditPage;
        DynamicBuilderInputDefinition editPageURL;
        DynamicBuilderInputDefinition editPageHTMLTemplateFile;
        DynamicBuilderInputDefinition editPageUIFromSchema;
        /**
         * These hold sample HTML file names. processInputChange appends an .html extension where
         * one is missing, and manageHtmlGenButtons joins the non-blank ones into
         * createSampleMessage.
         */
        DynamicBuilderInputDefinition createSampleInputPage;
        DynamicBuilderInputDefinition createSampleSearchResultsPage;
        DynamicBuilderInputDefinition createSampleDetailPage;
        DynamicBuilderInputDefinition createSampleEditPage;
        DynamicBuilderInputDefinition createSampleMessage;
        
        /**
         * dataPagingPageSize is shown only while both search results page creation and paging are
         * switched on.
         */
        DynamicBuilderInputDefinition enableSearchResultsPaging;
        DynamicBuilderInputDefinition dataPagingPageSize;
    }


    // the input data members
    InputDefinitions defs = new InputDefinitions();

    /**
     * No setup is done here; defs stays empty until initializeInputs fills it.
     */
    public PSDataCoordinator()
    {
    }


    /**
     * Returns null on every path. All lookups must come before the steps that follow, since those
     * read defs. Several definitions are null-checked where they are used, but connectionFile is
     * dereferenced right after the lookups, so it must be found.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // Each field is filled by input name from the builder context. The order of these lookups
        // does not matter, only that they all finish before the refresh calls below.
        defs.name = context.findInputDefinition("Name");                                                    //$NON-NLS-1$
        defs.connectionFile = context.findInputDefinition("ConnectionFile");                                //$NON-NLS-1$
        defs.hostServer = context.findInputDefinition("HostServer");                                        //$NON-NLS-1$
        defs.userName = context.findInputDefinition("UserName");                                            //$NON-NLS-1$
        defs.password = context.findInputDefinition("Password");                                            //$NON-NLS-1$
        defs.testConnection = context.findInputDefinition("TestConnection");                                //$NON-NLS-1$
        defs.runtimeCredentials = context.findInputDefinition("RuntimeCredentials");                        //$NON-NLS-1$
        defs.executionUserName = context.findInputDefinition("ExecutionUserName");                          //$NON-NLS-1$
        defs.executionPassword = context.findInputDefinition("ExecutionPassword");                          //$NON-NLS-1$
        defs.componentName = context.findInputDefinition("ComponentName");                                  //$NON-NLS-1$
        defs.getHistoryItems = context.findInputDefinition("GetBehavior");                                  //$NON-NLS-1$
        defs.editHistoryItems = context.findInputDefinition("EditBehavior");                                //$NON-NLS-1$
        defs.findBehavior = context.findInputDefinition("FindBehavior");                                    //$NON-NLS-1$
        defs.searchButton = context.findInputDefinition("SearchButton");                                    //$NON-NLS-1$
        defs.generateLabelResources = context.findInputDefinition("GenerateLabelResources");                //$NON-NLS-1$
        defs.createResourcesMessage = context.findInputDefinition("CreateResourcesMessage");                //$NON-NLS-1$
        defs.createInputPage = context.findInputDefinition("CreateInputPage");                              //$NON-NLS-1$
        defs.inputPageURL = context.findInputDefinition("InputPageURL");                                    //$NON-NLS-1$
        defs.inputPageHTMLTemlateFile = context.findInputDefinition("InputPageHTMLTemplateFile");           //$NON-NLS-1$
        defs.inputPageUIFromSchema = context.findInputDefinition("InputPageUIFromSchema");                  //$NON-NLS-1$
        defs.createDetailPage = context.findInputDefinition("CreateDetailPage");                            //$NON-NLS-1$
        defs.detailPageURL = context.findInputDefinition("DetailPageURL");                                  //$NON-NLS-1$
        defs.detailPageHTMLTemplateFile = context.findInputDefinition("DetailPageHTMLTemplateFile");        //$NON-NLS-1$
        defs.detailPageUIFromSchema = context.findInputDefinition("DetailPageUIFromSchema");                //$NON-NLS-1$
        defs.createSearchResultsPage = context.findInputDefinition("CreateSearchResultsPage");              //$NON-NLS-1$
        defs.searchResultsPageURL = context.findInputDefinition("SearchResultsPageURL");                    //$NON-NLS-1$
        defs.searchResultsHTMLTemplateFile = context.findInputDefinition("SearchResultsHTMLTemplateFile");  //$NON-NLS-1$
        defs.searchResultsPageUIFromSchema = context.findInputDefinition("SearchResultsPageUIFromSchema");  //$NON-NLS-1$
        defs.searchResultsDetailLinkTag = context.findInputDefinition("SearchResultsDetailLinkTag");        //$NON-NLS-1$
        defs.createEditPage = context.findInputDefinition("CreateEditPage");                                //$NON-NLS-1$
        defs.editPageURL = context.findInputDefinition("EditPageURL");                                      //$NON-NLS-1$
        defs.editPageHTMLTemplateFile = context.findInputDefinition("EditPageHTMLTemplateFile");            //$NON-NLS-1$
        defs.editPageUIFromSchema = context.findInputDefinition("EditPageUIFromSchema");                    //$NON-NLS-1$
        defs.createSampleInputPage = context.findInputDefinition("CreateSampleInputPage");                  //$NON-NLS-1$
        defs.createSampleSearchResultsPage = context.findInputDefinition("CreateSampleSearchResultsPage");  //$NON-NLS-1$
        defs.createSampleDetailPage = context.findInputDefinition("CreateSampleDetailPage");                //$NON-NLS-1$
        defs.createSampleEditPage = context.findInputDefinition("CreateSampleEditPage");                    //$NON-NLS-1$
        defs.createSampleMessage = context.findInputDefinition("CreateSampleMessage");                      //$NON-NLS-1$
        defs.enableSearchResultsPaging = context.findInputDefinition("EnableSearchResultsPaging");          //$NON-NLS-1$
        defs.dataPagingPageSize = context.findInputDefinition("DataPagingPageSize");                        //$NON-NLS-1$
        
        // set up properties file list
        defs.connectionFile.setArgument("listDataObject", PSAccess.getPropertiesFileList()); //$NON-NLS-1$

        // the component list may need to be refreshed after construction
        processInputChange(defs.componentName);
        
        // enable or disable resource checkbox message
        manageResourceGenCheckBox();
        // enable or disable create sample html buttons
        manageHtmlGenButtons();

        // visible or invisible based on input
        updateVisibility();
        // By this point the componentName pass through processInputChange has refreshed the tag
        // list, when component name and find behavior are both set. That pass has also already run
        // manageResourceGenCheckBox, manageHtmlGenButtons and updateVisibility once, so
        // initialization runs each of them twice.
        return null;
    }
    

    /**
     * Handles one changed input per call. The first matching case in the if/else chain wins, so a
     * change counts as at most one of test connection, search, tag-list refresh or sample file
     * name. Always returns true. Whatever the case, it then disconnects any connection it opened
     * and refreshes both messages and the visibility of inputs.
     */
    public boolean processInputChange(
            DynamicBuilderInputDefinition changed)
    {
        // use this variable to store a PSAccess object for later disconnect
        PSAccess psAccess = null;
        
        // A change to either the component name or the find behavior makes the detail link tag
        // choices stale, since the tag list is fetched from both values.
        boolean componentListChanged = (changed == defs.componentName) || 
                (changed == defs.findBehavior);
        
        boolean sampleHtmlChanged = (changed == defs.createSampleInputPage) || 
                    (changed == defs.createSampleSearchResultsPage) || 
                    (changed == defs.createSampleDetailPage) || 
                    (changed == defs.createSampleEditPage);
 
        
        // A successful getPSAccess counts as a passed test. Any exception, including the
        // RuntimeException getPSAccess throws for a connection property error message, becomes an
        // editor error carrying the cause.
        if (changed == defs.testConnection)
        {
            try {
                psAccess = getPSAccess();
                context.messageBox(connectionSucceeded);
            } catch (Exception e) {
                com.valvatia.editor.Error error = context.setError(connectionFailed);
                error.addThrowable(e);
            }
        }
        else if (changed == defs.searchButton)
        {           
            try {
                psAccess = getPSAccess();
                
                // get the list of component interface names
                List ciList = psAccess.getCompInterfaceList();
                // The fetched component interface names become the choice list of the
                // componentName input, from which the user then picks one.
                defs.componentName.setArgument("listData", ciList); //$NON-NLS-1$
            } catch (Exception e) {
                com.valvatia.editor.Error error = context.setError(searchFailed);
                error.addThrowable(e);
            }
        }
        else if (componentListChanged && (defs.searchResultsDetailLinkTag != null))
        {
            try {
                
                String componentName = PeopleSoftCIAccessBuilder.suppressBlankString(defs.componentName.getString());
                String findBehavior = PeopleSoftCIAccessBuilder.suppressBlankString(defs.findBehavior.getString());
                // No connection is opened unless both values come back non-null from
                // suppressBlankString; otherwise the existing tag choices are left as they were.
                if ((componentName != null) && (findBehavior != null))
                {
                    psAccess = getPSAccess();
                    
                    // get the list of tag names from the component interface
                    List tagList = psAccess.getSearchResultsTagList(componentName, findBehavior);
                    defs.searchResultsDetailLinkTag.setArgument("listData", tagList); //$NON-NLS-1$
                }
            } catch (Exception e) {
                com.valvatia.editor.Error error = context.setError(cannotSetTagChoices);
                error.addThrowable(e);
                
            }
        } else if (sampleHtmlChanged) {
            // An extension is added when no dot follows the last path separator. For example,
            // report becomes report.html (both indexes are -1, and -1 <= -1). With '/' as
            // separator, a.b/page becomes a.b/page.html, because the dot at 1 comes before the
            // slash at 3. page.htm is kept as it is. Null or blank names pass through unchanged.
            String filename = changed.getInputEditor().getStringData();
            // append an .html extension when the file name has none
            if (filename != null && filename.trim().length() > 0 && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar))
                filename += ".html";
            // The name is written back even when it is unchanged. Because this happens before
            // manageHtmlGenButtons below, the sample message lists the name with its extension.
            changed.setString(filename);
        }
        
        // Closes the connection opened by whichever branch ran, so no connection is kept between
        // calls.
        if (psAccess != null)
            psAccess.disconnect();
        
        // enable or disable resource checkbox message
        manageResourceGenCheckBox();
        // enable or disable create sample html buttons
        manageHtmlGenButtons();
        // visible or invisible based on input
        updateVisibility();
        return true;
    }
   
    
    /**
     * Nothing is released here, as processInputChange disconnects each connection it opens before
     * returning.
     */
    public void terminate()
    {
    }
    
    /**
     * Manage which fields are visible.
     */
    protected void updateVisibility() {
        
        // execution credentials
        boolean useRuntimeCredentials = ("specified".equalsIgnoreCase(defs.runtimeCredentials.getString()));  //$NON-NLS-1$
        // Execution user name and password are shown only when RuntimeCredentials equals
        // specified, ignoring case. A null value compares false and hides both.
        defs.executionPassword.setVisible(useRuntimeCredentials);
        defs.executionUserName.setVisible(useRuntimeCredentials);

        // history items
        boolean getHistoryItems = defs.getHistoryItems.getBoolean();
        defs.editHistoryItems.setVisible(getHistoryItems);

        // html
        if (defs.createInputPage != null) {
            // Boolean.valueOf on a string gives true only for true in any letter case, so null,
            // blank or other text hides the whole input page group.
            Boolean isVisible = Boolean.valueOf(defs.createInputPage.getString());
            defs.inputPageURL.setVisible(isVisible);
            defs.inputPageUIFromSchema.setVisible(isVisible);
            defs.inputPageHTMLTemlateFile.setVisible(isVisible);
            defs.createSampleInputPage.setVisible(isVisible);
        }
        
        if (defs.createDetailPage != null) {
            Boolean isVisible = Boolean.valueOf(defs.createDetailPage.getString());
            defs.detailPageURL.setVisible(isVisible);
            defs.detailPageHTMLTemplateFile.setVisible(isVisible);
            defs.detailPageUIFromSchema.setVisible(isVisible);
            defs.createSampleDetailPage.setVisible(isVisible);
        }
        
        if (defs.createSearchResultsPage != null) {
            boolean isVisible = defs.createSearchResultsPage.getBoolean();
            // While the search results page is on, this group also reads the detail, edit and
            // paging flags, so those definitions are expected to exist alongside it. With detail
            // off and edit on, the tag input is visible, since true && (false || true) is true.
            boolean createDetailPage = defs.createDetailPage.getBoolean();
            boolean createEditPage = defs.createEditPage.getBoolean();
            boolean enablePaging = defs.enableSearchResultsPaging.getBoolean();

            defs.searchResultsPageURL.setVisible(isVisible);
            defs.searchResultsHTMLTemplateFile.setVisible(isVisible);
            defs.searchResultsPageUIFromSchema.setVisible(isVisible);
            defs.searchResultsDetailLinkTag.setVisible(isVisible && (createDetailPage || createEditPage));
            defs.createSampleSearchResultsPage.setVisible(isVisible);
            defs.enableSearchResultsPaging.setVisible(isVisible);
            // Page size needs both flags. With search results on and paging off it is hidden,
            // while the paging checkbox itself stays visible.
            defs.dataPagingPageSize.setVisible(isVisible && enablePaging);
        }
        
        if (defs.createEditPage != null) {
            Boolean isVisible = Boolean.valueOf(defs.createEditPage.getString());
            defs.editPageURL.setVisible(isVisible);
            defs.editPageHTMLTemplateFile.setVisible(isVisible);
            defs.editPageUIFromSchema.setVisible(isVisible);
            defs.createSampleEditPage.setVisible(isVisible);
        }

    }
    
    
    /**
     * Manage the visibility of the message informing the developer of the file names where labels will be stored.
     */
    private void manageResourceGenCheckBox() {
        // nothing to do when the inputs are not present
        if ((defs.createResourcesMessage == null) ||
            (defs.generateLabelResources == null))
        {
            return;
        }
        
        // The resource files are computed only when label resource generation is on. Every off or
        // empty case both clears the message text and hides it, so file names from an earlier
        // state are not left in the input.
        if (defs.generateLabelResources.getBoolean() == true) {
            String componentName = defs.componentName.getString();
            // The model name is taken from getModelName and the builder name from the Name input.
            String modelName = getWebApp().getModelName();
            String builderName = defs.name.getString();
            // The resource files come from the component, model and builder names. Their paths are
            // joined with a comma and a space, so two files a and b give a, b. That list is passed
            // with the localized pattern to StringUtil.printf.
            List resourceFiles = PeopleSoftCIAccessBuilder.getResourceBundleFiles(componentName, modelName, builderName);
            
            if (resourceFiles.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                Iterator i = resourceFiles.iterator();
                while (i.hasNext()) {
                    buffer.append(((File)i.next()).getPath());
                    if (i.hasNext()) {
                        buffer.append(", "); //$NON-NLS-1$
                    }
                }
                
                String message = StringUtil.printf(PeopleSoftMessages.getString("PSDataCoordinator.When_this_BuilderCall_is_applied_resource_bundle"), buffer.toString()); //$NON-NLS-1$
                defs.createResourcesMessage.setString(message);
                defs.createResourcesMessage.setVisible(true);
            } else {
                defs.createResourcesMessage.setString("");
                defs.createResourcesMessage.setVisible(false);
            }
        } else {
            defs.createResourcesMessage.setString("");
            defs.createResourcesMessage.setVisible(false);
        }
    }
    
    /**
     * Manage the visibility of the message informing the developer of the sample HTML files that will
     * be generated.
     */
    private void manageHtmlGenButtons() {
        // nothing to do when the input is not present
        if (defs.createSampleMessage == null) {
            return;
        }
        
        StringBuffer buffer = new StringBuffer();
        // These four definitions are read without null checks; only a missing createSampleMessage
        // stops the method early.
        String createInputHtml = defs.createSampleInputPage.getString();
        String createSearchResultsHtml = defs.createSampleSearchResultsPage.getString();
        String createDetailHtml = defs.createSampleDetailPage.getString();
        String createEditHtml = defs.createSampleEditPage.getString();
        // The non-blank trimmed names are joined in a fixed order: input, search results, detail,
        // edit. A separator goes in only when the buffer already holds text. For example, input
        // in.html, search results blank, detail det.html and edit null give in.html, det.html.
        if ((createInputHtml != null) && (createInputHtml.trim().length() > 0)) {
            buffer.append(createInputHtml.trim());
        }

        if ((createSearchResultsHtml != null) && (createSearchResultsHtml.trim().length() > 0)) { 
            if (buffer.length() > 0) {
                buffer.append(", "); //$NON-NLS-1$
            }
            buffer.append(createSearchResultsHtml.trim());
        }

        if ((createDetailHtml != null) && (createDetailHtml.trim().length() > 0)) {
            if (buffer.length() > 0) {
                buffer.append(", "); //$NON-NLS-1$
            }
            buffer.append(createDetailHtml.trim());
        }

        if ((createEditHtml != null) && (createEditHtml.trim().length() > 0)) { 
            if (buffer.length() > 0) {
                buffer.append(", "); //$NON-NLS-1$
            }
            buffer.append(createEditHtml.trim());
        }

        // With no names at all, the message is cleared and hidden instead of being shown with an
        // empty list.
        if (buffer.length() > 0) {
            String message = StringUtil.printf(PeopleSoftMessages.getString("PSDataCoordinator.When_this_BuilderCall_is_applied"), buffer.toString()); //$NON-NLS-1$
            defs.createSampleMessage.setString(message);
            defs.createSampleMessage.setVisible(true);
        } else {
            defs.createSampleMessage.setString("");
            defs.createSampleMessage.setVisible(false);
        }
    }
    
    /**
     * Capture the necessary parameters into a properties object and create a PSAccess helper
     * object using this data.
     * @return the PSAccess helper object
     */
    protected PSAccess getPSAccess() {
        // get connection info from the inputs
        String connectionFile = PeopleSoftCIAccessBuilder.suppressBlankString(defs.connectionFile.getString());
        // Only non-null values become overrides, so a blank host, user or password input adds no
        // key, and getConnectionProperties receives only the values actually entered.
        String hostServer = PeopleSoftCIAccessBuilder.suppressBlankString(defs.hostServer.getString());
        String userName = PeopleSoftCIAccessBuilder.suppressBlankString(defs.userName.getString());
        String password = PeopleSoftCIAccessBuilder.suppressBlankString(defs.password.getString()); 
        
        // properties starts empty and is handed to getConnectionProperties, and the PSAccess is
        // then built from that same object. overrides holds at most the HostServer, UserName and
        // Password entries.
        Properties properties = new Properties();
        Properties overrides = new Properties();
        if (hostServer != null) {
            overrides.setProperty("HostServer", hostServer);
        }
        if (userName != null) {
            overrides.setProperty("UserName", userName);
        }
        if (password != null) {
            overrides.setProperty("Password", password);
        }
        
        // A non-null return is an error message. It is thrown as a RuntimeException, which the
        // catch blocks in processInputChange turn into an editor error with the exception
        // attached.
        String errorMessage = PSAccess.getConnectionProperties(connectionFile, properties, overrides);
        if (errorMessage != null) {
            throw new RuntimeException(errorMessage);
        }
        // Each call makes a new PSAccess. The caller owns it and must disconnect it when done, as
        // processInputChange does.
        return new PSAccess(properties);
    }
}
