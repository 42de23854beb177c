package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ApplicationPageBuilder;
import com.valvatia.builders.webapp.pageautomation.PageVariableAssociatorImpl;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinator for the Application Page builder inputs. Which inputs are visible depends on the
 * page type, on UseTheme and on whether the web app is a client application. The choices offered
 * for the location inputs come from the "name" attributes in the page HTML.
 */
public class ApplicationPageCoordinator extends WebAppBaseCoordinator {
	private static final String LIST_DATA_OBJECT = "listDataObject";
	private static final String LIST_DATA = "ListData";
	private static final String LIST_LABELS = "ListLabels";
	/**
	 * Filled in by initializeInputs. Every other method reads these fields, so none of them may
	 * run before it.
	 */
	InputDefinitions defs = new InputDefinitions();
	
	// Is this a client application
	private boolean bClientSide;
	
	// We want to prompt the user when we suggest the text for the "Add Submit Button"
	// If they change the value of the SubmitButtonLabel then we won't change the prompt.
	private boolean bChangeNextLabel;

	private static final String DISP_INFO = "DispInfo";
	
	// Page types offered for client-side applications.
	private static final String CLIENTSIDE_PTYPE_LISTDATA = "ViewOnly,DataEntry,PageNavigation,EmptyPage";
	private static final String CLIENTSIDE_PTYPE_LISTLABELS = Messages.getString("ApplicationPage.Clientside_pageType_ListLabels");

	@Override
	public String initializeInputs(boolean isNewBuilderCall) {
		WebApp webApp = getWebApp();
	  
		// Find out if this is a client application
		bClientSide = webApp.getProperty("valvatia.ClientApplication") != null;
		
		// Initialize all of the input definitions. Inputs which you don't want to show up in the mode
		// will be set to invisible later on. 
		defs.name = context.findInputDefinition("Name");
		defs.pageType = context.findInputDefinition("PageType");
		if (bClientSide) {
			// Client applications get their own page type list. It has no ModelContainer entry, so
			// the ModelContainer inputs stay hidden for them.
			defs.pageType.setArgument(LIST_DATA, CLIENTSIDE_PTYPE_LISTDATA);
			defs.pageType.setArgument(LIST_LABELS, CLIENTSIDE_PTYPE_LISTLABELS);
		}
		defs.useTheme = context.findInputDefinition("UseTheme");
		defs.dataPageVariable = context.findInputDefinition("DataPageVariable");
		// PageType must be non-empty before updateVisibility runs, because that method calls
		// equals on the value directly.
		if (StringUtil.isEmpty(defs.pageType.getString())) {
			// Empty Page should be default. This will make the container always work initially
			defs.pageType.setString("EmptyPage");
		}
		// If this property is not set then default the application page type to SimplePage.
		defs.applicationPageType = context.findInputDefinition("ApplicationPageType");
		defs.applicationPageData = context.findInputDefinition("ApplicationPageData");
		if (StringUtil.isEmpty(defs.applicationPageType.getString())) {
			defs.applicationPageType.setString("SimplePage");
		}
		defs.generateMain = context.findInputDefinition("GenerateMain");
		defs.createInitialClientAction = context.findInputDefinition("CreateInitialClientAction");
		defs.dataPageValidateFromSchema = context.findInputDefinition("DataPageValidateFromSchema");
		defs.dataPagePostSaveMethod = context.findInputDefinition("DataPagePostSaveMethod");
		defs.pageURL = context.findInputDefinition("PageURL");
		defs.inputPageURL = context.findInputDefinition("InputPageURL");
		defs.pageHeaderLocation = context.findInputDefinition("PageHeaderLocation");
		defs.pageHeaderText = context.findInputDefinition("PageHeaderText");
		defs.dataPageCreateTagsLocation = context.findInputDefinition("DataPageCreateTagsLocation");
		defs.dataPageInputCreateTagsLocation = context.findInputDefinition("DataPageInputCreateTagsLocation");
		defs.dataPageFullErrorLocation = context.findInputDefinition("DataPageFullErrorLocation");
		defs.dataPageTemplateFile = context.findInputDefinition("DataPageTemplateFile");
		defs.dataPageGenerateLabels = context.findInputDefinition("DataPageGenerateLabels");
		defs.dataPageInitializeInputs = context.findInputDefinition("DataPageInitializeInputs");
		defs.dataPageResourceBundle = context.findInputDefinition("DataPageResourceBundle");
		defs.dataPageDisableSubmit = context.findInputDefinition("DataPageDisableSubmit");
		defs.dataPageRequiredTextPrompt = context.findInputDefinition("DataPageRequiredTextPrompt");
		defs.dataPageSuccessAction = context.findInputDefinition("DataPageSuccessAction");
		defs.dataPageFailureAction = context.findInputDefinition("DataPageFailureAction");
		defs.dataPageSubmitButtonLocation = context.findInputDefinition("DataPageSubmitButtonLocation");
		defs.dataPageSubmitButtonLabel = context.findInputDefinition("DataPageSubmitButtonLabel");
		defs.dataPageAddSubmitButton = context.findInputDefinition("DataPageAddSubmitButton");
		defs.dataPageCancelActionType = context.findInputDefinition("DataPageCancelActionType");
		defs.dataPageCancelAction = context.findInputDefinition("DataPageCancelAction");
		defs.dataPageCancelFormName = context.findInputDefinition("DataPageCancelFormName");
		defs.dataPageCancelScript = context.findInputDefinition("DataPageCancelScript");
		defs.dataPageSubmitActionType = context.findInputDefinition("DataPageSubmitActionType");
		defs.dataPageViewSubmitAction = context.findInputDefinition("DataPageViewSubmitAction");
		defs.dataPageViewFormName = context.findInputDefinition("DataPageViewFormName");
		defs.dataPageViewSubmitScript = context.findInputDefinition("DataPageViewSubmitScript");
		defs.dataPageCancelButtonLocation = context.findInputDefinition("DataPageCancelButtonLocation");
		defs.dataPageCancelButtonLabel = context.findInputDefinition("DataPageCancelButtonLabel");
		defs.dataPageAddCancelButton = context.findInputDefinition("DataPageAddCancelButton");
		defs.dataPageDisplayBehavior = context.findInputDefinition("DataPageDisplayBehavior");
		defs.pageNavTemplateFile = context.findInputDefinition("PageNavTemplateFile");
		defs.pageNavTemplateDescription = context.findInputDefinition("PageNavTemplateDescription");
		defs.pageNavStyleSheetFile = context.findInputDefinition("PageNavStyleSheetFile");
		defs.pageNavGroups = context.findInputDefinition("PageNavGroups");
		defs.pageNavNavigation = context.findInputDefinition("PageNavNavigation");
		defs.pageNavContentsLocation = context.findInputDefinition("PageNavContentsLocation");
		defs.modelContainerModelFile = context.findInputDefinition("ModelContainerModelFile");
		defs.modelContainerContentsLocation = context.findInputDefinition("ModelContainerContentsLocation");
		
		// Treat the label as user-changed if it already has a value
		bChangeNextLabel = !StringUtil.isEmpty(defs.dataPageSubmitButtonLabel.getString());

		// Hide/show the appropiate inputs
		updateVisibility();
		// Runs after PageType has its default, because the page type decides whether InputPageURL
		// or PageURL is parsed.
		updateLocationPickers();

		if (isNewBuilderCall) {
			// If this is a client application then we need to change the default setting for 
			// generateMain
			if (bClientSide) {
				defs.generateMain.setBoolean(false);
			} else {
				// If neither a main method nor an action list called "main" exists then
				// default "GenerateMain" to true
				Method mainMethod = webApp.getMethod("main");
				ActionList actionList = webApp.getActionList("main");
				// Defaults to true only when the web app has neither a method nor an action list
				// named "main".
				defs.generateMain.setBoolean(mainMethod == null && actionList == null);
			}
			
			// Set up the defaults for the location. For some of these, we first check to see if there
			// are theme values we should be using.
			defs.pageHeaderLocation.setString(getInputString("PageHeaderLocation", "page_header_text"));
			// Defaults are written only for a new builder call. getInputString returns any stored
			// value first and falls back to the theme or the literal default.
			defs.dataPageSubmitButtonLocation.setString(getInputString("DataPageSubmitButtonLocation", "input_button"));
			defs.dataPageCancelButtonLocation.setString(getInputString("DataPageCancelButtonLocation", "back_button"));
			defs.dataPageCreateTagsLocation.setString(getInputString("DataPageCreateTagsLocation", "data"));
			defs.dataPageInputCreateTagsLocation.setString(getInputString("DataPageInputCreateTagsLocation", "input_data"));
			
			// New calls start without a submit button. Changing DataPageSuccessAction later turns
			// it on.
			defs.dataPageAddSubmitButton.setBoolean(false);
		}
		IXml navXml = defs.pageNavNavigation.getXml();
		if (navXml == null) {
			// Create top so it won't be null when passed to Java Widget
			defs.pageNavNavigation.setXml(XmlUtil.create("top"));
		}
		IXml groupsXml = defs.pageNavGroups.getXml();
		if (groupsXml == null) {
			// Create top so it won't be null when passed to Java Widget
			defs.pageNavGroups.setXml(XmlUtil.create("top"));
		}
		return null;
	}

	
	/*
	 * Read the template file. This will parse the file into valid XML.
	 */
	private IXml readHtmlFile(File file)
	{
		// Stays null when the file cannot be opened or parsed, because the exception is swallowed.
		// Callers get null rather than an error.
		IXml contents = null;
		Reader reader = null;
		try
		{
			// Now parse the template.
			InputStream inputStream = new FileInputStream(file);
			// The template is decoded as UTF-8 whatever the platform default is. Closing the
			// reader in the finally block also closes the file stream.
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			contents = XmlUtil.parseHtml(reader);
		}
		catch (Throwable ex)
		{
			// Ignore; the contents stay as parsed so far
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
					// Ignore
				}
			}
		}
		return contents;
	}

	
	/**
	 * Hide or show inputs is accordance with what makes sense based on other inputs. Message Names are
	 * separated into groups beginning with the following prefixes:
	 * DataPage - These are inputs specific to data pages. (ViewOnly and DataEntry)
	 * PageNav - These are inputs specific to page navigation pages. (PageNavigation)
	 * ModelContainer - These are inputs to support model containers. (ModelContainer)
	 * ApplicationPage - These are inputs to support empty pages. (EmptyPage)
	 */
	private void updateVisibility() {
		
		// Order matters. First everything is made visible, then the single inputs are set, then
		// whole prefixes are hidden. Anything set here can be overridden by a later line or by a
		// prefix hide.
		String pageType = defs.pageType.getString();
		// First set up everything to be visible. We will then turn things off when they should
		// be hidden.
		hideInputsWithPrefix(null);	// If the parameter is null, just set all of the inputs to visible
		
		boolean useTheme = defs.useTheme.getBoolean();
		String submitActionType = defs.dataPageSubmitActionType.getString();
		// This default is local and only drives visibility. It is not written back, unlike the
		// cancel action type below. processInputChange stores a submit type when the page type
		// changes.
		if (StringUtil.isEmpty(submitActionType)) {
			// This is only the case if the user hasn't gotten to the "inputs" for the specific builder
			if ("DataEntry".equals(pageType))
				submitActionType = "MODEL_FORM";
			else
				submitActionType = "MODEL_LINK";
		}
		String cancelActionType = defs.dataPageCancelActionType.getString();
		if (StringUtil.isEmpty(cancelActionType)) {
			defs.dataPageCancelActionType.setString("MODEL_LINK");
			cancelActionType = "MODEL_LINK";
		}
		boolean useCancelScript = "RUN_SCRIPT".equalsIgnoreCase(cancelActionType);
		boolean useSubmitScript = "RUN_SCRIPT".equalsIgnoreCase(submitActionType);
		boolean useCancelFormName = "MODEL_FORM".equalsIgnoreCase(cancelActionType);
		boolean useSubmitFormName = "MODEL_FORM".equalsIgnoreCase(submitActionType);
		boolean inputPage = "DataEntry".equals(pageType);
		// EmptyPage counts as a view page, so it gets the Next/Back button inputs.
		boolean viewPage = "ViewOnly".equals(pageType) || "EmptyPage".equals(pageType);
		if (inputPage) {
			defs.dataPageAddSubmitButton.setPrompt(Messages.getString("ApplicationPage.AddSubmitButton"));		//$NON-NLS-1$
			if (!bChangeNextLabel)
				defs.dataPageSubmitButtonLabel.setString(Messages.getString("ApplicationPage.AddSubmitButtonValue"));			//$NON-NLS-1$
		} else {
			defs.dataPageAddCancelButton.setPrompt(Messages.getString("ApplicationPage.AddBackButton"));		//$NON-NLS-1$
			defs.dataPageAddSubmitButton.setPrompt(Messages.getString("ApplicationPage.AddNextButton"));		//$NON-NLS-1$
			if (!bChangeNextLabel)
				defs.dataPageSubmitButtonLabel.setString(Messages.getString("ApplicationPage.NextValue"));			//$NON-NLS-1$
		}
		defs.pageURL.setVisible(!useTheme && !inputPage);
		defs.inputPageURL.setVisible(!useTheme && inputPage);
		
		// DataEntry pages can add code for PostSave methods and validation from schema
		defs.dataPagePostSaveMethod.setVisible(inputPage);
		defs.dataPageValidateFromSchema.setVisible(inputPage);
		defs.dataPageGenerateLabels.setVisible(inputPage);
		defs.dataPageInitializeInputs.setVisible(inputPage);
		
		defs.dataPageRequiredTextPrompt.setVisible(inputPage);
		// The success action input is hidden when the submit button runs a script.
		defs.dataPageSuccessAction.setVisible(inputPage && !useSubmitScript);
		defs.dataPageFailureAction.setVisible(inputPage);
		
		defs.dataPageDisableSubmit.setVisible(inputPage);
		
		defs.pageHeaderLocation.setVisible(!useTheme);
		defs.dataPageCreateTagsLocation.setVisible(!useTheme && !inputPage);
		defs.dataPageInputCreateTagsLocation.setVisible(!useTheme && inputPage);
		defs.dataPageTemplateFile.setVisible(!useTheme);
		// Only DataPages show the Full Error location
		defs.dataPageFullErrorLocation.setVisible(!useTheme && inputPage);
		
		defs.modelContainerContentsLocation.setVisible(!useTheme);
		defs.pageNavContentsLocation.setVisible(!useTheme);
		
		/////////////////////////////////////
		// Show/Hide Page Url and Type
		/////////////////////////////////////
		defs.applicationPageType.setVisible(!useTheme);
		String appPageType = defs.applicationPageType.getString();
		defs.applicationPageData.setVisible(!useTheme && "SimplePage".equals(appPageType));
		// If the application page type is not SimplePage then show the pageUrl for editing
		defs.pageURL.setVisible(!useTheme && !"SimplePage".equals(appPageType) && !inputPage);

		// if DataEntry or ViewOnly then set up view and submit pages
		if (!pageType.equals("DataEntry") && !pageType.equals("ViewOnly"))
			hideInputsWithPrefix("DataPage");
		// These lines run after the DataPage prefix hide. On an EmptyPage the button inputs are
		// shown again. For PageNavigation and ModelContainer, inputPage and viewPage are both
		// false, so the inputs stay hidden.
		defs.dataPageAddSubmitButton.setVisible(inputPage || viewPage);
		boolean bAddSubmitButton = defs.dataPageAddSubmitButton.getBoolean();
		defs.dataPageSubmitButtonLabel.setVisible((inputPage || viewPage) && bAddSubmitButton);
		defs.dataPageAddCancelButton.setVisible(inputPage || viewPage);
		boolean bAddCancelButton = defs.dataPageAddCancelButton.getBoolean();
		defs.dataPageCancelButtonLabel.setVisible((inputPage || viewPage) && bAddCancelButton);
		
		defs.dataPageSubmitButtonLocation.setVisible(!useTheme && (inputPage || viewPage) && bAddSubmitButton);
		defs.dataPageSubmitActionType.setVisible((inputPage || viewPage) && bAddSubmitButton);
		defs.dataPageViewFormName.setVisible(useSubmitFormName && (inputPage || viewPage) && bAddSubmitButton);
		defs.dataPageViewSubmitAction.setVisible(!useSubmitScript && viewPage && bAddSubmitButton);
		defs.dataPageViewSubmitScript.setVisible(useSubmitScript && (inputPage || viewPage) && bAddSubmitButton);
		
		defs.dataPageCancelButtonLocation.setVisible(!useTheme && (inputPage || viewPage) && bAddCancelButton);
		defs.dataPageCancelActionType.setVisible((inputPage || viewPage) && bAddCancelButton);
		defs.dataPageCancelFormName.setVisible(useCancelFormName && (inputPage || viewPage) && bAddCancelButton);
		defs.dataPageCancelAction.setVisible(!useCancelScript && (inputPage || viewPage) && bAddCancelButton);
		defs.dataPageCancelScript.setVisible(useCancelScript && (inputPage || viewPage) && bAddCancelButton);
		
		// If it isn't a PageNavigation Page then make the PageNav inputs invisible
		if (!pageType.equals("PageNavigation"))
			hideInputsWithPrefix("PageNav");
		// If it isn't a ModelContainer then make the ModelContainer inputs invisible
		if (!pageType.equals("ModelContainer"))
			hideInputsWithPrefix("ModelContainer");
		
		// If the page type is not EmptyPage then hide everything for the application page
		if (!pageType.equals("EmptyPage"))
			hideInputsWithPrefix("ApplicationPage");

		// If this is a client app page, we always create the Initial Client Page Action
		// otherwise we optionally create the main method.
		if (bClientSide) {
			// Client pages always create the initial client action, so GenerateMain is never
			// offered there.
			defs.generateMain.setVisible(false);
			defs.createInitialClientAction.setVisible(true);
		} else {
			defs.generateMain.setVisible(true);
			defs.createInitialClientAction.setVisible(false);
		}
	}

	/**
	 * A null prefix makes every input visible. Any other prefix only hides inputs and never shows
	 * them. The match is a case-sensitive startsWith on the input name, so "ApplicationPage" also
	 * hides ApplicationPageType and ApplicationPageData.
	 */
	private void hideInputsWithPrefix(String prefix) {
		List<DynamicBuilderInputDefinition> inputs = builderInputDefs;
		Iterator<DynamicBuilderInputDefinition> iterator = inputs.iterator();
		while (iterator.hasNext()) {
			DynamicBuilderInputDefinition input = iterator.next();
			if (prefix == null)
				input.setVisible(true);
			else if (input.getName().startsWith(prefix))
				input.setVisible(false);
		}
	}
		
	@Override
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// These are the inputs that decide which HTML file is parsed, or whether one is parsed at
		// all.
		if (changed == defs.pageURL || changed == defs.inputPageURL ||
			changed == defs.useTheme || changed == defs.pageType ) {
			// Change the choice of location based on the value of InputPageURL or PageURL
			updateLocationPickers();
		} else if (changed == defs.dataPageVariable) {
			// The display behavior is rebuilt from scratch with every leaf shown. Any Hide
			// settings made for the previous variable are dropped.
			IXml displayInfo = XmlUtil.create("top");
			initPageFields(getWebApp(), changed.getString(), displayInfo);
			defs.dataPageDisplayBehavior.setXml(displayInfo);
		} else if (changed == defs.dataPageSubmitButtonLabel) {
			// Once the user edits the label, updateVisibility stops replacing it with the
			// suggested Submit/Next text.
			bChangeNextLabel = true;
		}
		// This is a separate if, not part of the chain above. Picking a success action always
		// switches the submit button on.
		if (changed == defs.dataPageSuccessAction) {
			defs.dataPageAddSubmitButton.setBoolean(true);
		}
		
		// The template is loaded only when switching to SimplePage with no page data yet, so
		// edited data is kept. If readHtmlFile returns null, the data stays null and the next
		// switch tries again.
		if (changed == defs.applicationPageType && "SimplePage".equals(changed.getString()) &&
			defs.applicationPageData.getXml() == null) {
			String pageVal = Theme.getString(getWebApp(), "${Properties/valvatia.Theme/ApplicationPage_ViewPageBase}"); //$NON-NLS-1$
			if (StringUtil.isEmpty(pageVal)) {
				// Used when the theme gives no view page base. The path begins with "/" because it
				// is appended directly to the HTML root.
				pageVal = "/factory/pages/fp80/application_page/view.html";
			}
		    // Set the value of the default HTML file that we are going to process 
		    String filePath = BSConfig.getHtmlRootDir() + pageVal; //$NON-NLS-1$
			File template = new File(filePath);
			defs.applicationPageData.setXml(readHtmlFile(template));
        }
		// Fills the submit action type only when empty, so a type the user already chose survives
		// a page type change.
		if (changed == defs.pageType) {
			// Set DataPageSubmitActionType based on pagetype (Model_Link/Model_Form)
			if ("DataEntry".equals(changed.getString())) {
				if (StringUtil.isEmpty(defs.dataPageSubmitActionType.getString()))
						defs.dataPageSubmitActionType.setString("MODEL_FORM");
			} else if ("ViewOnly".equals(changed.getString())) {
				if (StringUtil.isEmpty(defs.dataPageSubmitActionType.getString()))
					defs.dataPageSubmitActionType.setString("MODEL_LINK");
			}
		}

		// Update visibility
		updateVisibility();
		
		// Always reports the change as handled after visibility has been refreshed.
		return true;
	}

	/*
	 * Process all the inputs for a display page. This looks at the PageURL (if defined)
	 * or the template file and gets all the names in the HTML
	 */
	private void updateLocationPickers() {
		// With a theme the location inputs are hidden, and their picker lists are left as they
		// were.
		if (defs.useTheme.getBoolean()) return;
		
		// The page type decides which page URL input is used
		String pageType = defs.pageType.getString();
		boolean inputPage = "DataEntry".equals(pageType);
		IXml pageData = null;
		List<String> locations = new ArrayList<String>();
		String filename = null;
		// The defaults are theme property references, which getInputString resolves through the
		// theme.
		if (inputPage)
			filename = getInputString("InputPageURL", "${Properties/valvatia.Theme/ApplicationPage_InputPageBase}");
		else
			filename = getInputString("PageURL", "${Properties/valvatia.Theme/ApplicationPage_ViewPageBase}");
		// If the file name is empty, or the file cannot be read or parsed, every picker gets an
		// empty list rather than keeping its old choices.
		if (!StringUtil.isEmpty(filename)) {
			BufferedReader reader = null;
			// Set the value of the default HTML file that we are going to process 
			try {
				// The file name is appended directly to the HTML root, so it must carry its own
				// leading separator.
				File file = new File(BSConfig.getHtmlRootDir() + filename);
				reader = new BufferedReader(new FileReader(file));
		
				pageData = XmlUtil.parseHtml(reader);
				if (pageData != null) {
					XmlTreeWalker tw = new XmlTreeWalker(pageData);
					while(tw.hasNext()) {
						IXml element = tw.getNext();
						// Any element with a non-empty name attribute counts, whatever its tag.
						// Names are listed in walk order and duplicates are kept.
						String tagName = element.getAttribute("name");
						if (!StringUtil.isEmpty(tagName)) {
							locations.add(tagName);
						}
					}
				}
			} catch (Exception ex) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						// Ignore
					}
				}
			}
		}
		defs.pageHeaderLocation.setArgument(LIST_DATA_OBJECT, locations);
		// Only the create-tags input that matches the page type gets the new list. The other keeps
		// its previous one.
		if (!inputPage)
			defs.dataPageCreateTagsLocation.setArgument(LIST_DATA_OBJECT, locations);
		else
			defs.dataPageInputCreateTagsLocation.setArgument(LIST_DATA_OBJECT, locations);
		defs.dataPageFullErrorLocation.setArgument(LIST_DATA_OBJECT, locations);
		defs.dataPageSubmitButtonLocation.setArgument(LIST_DATA_OBJECT, locations);
		defs.dataPageCancelButtonLocation.setArgument(LIST_DATA_OBJECT, locations);
		defs.modelContainerContentsLocation.setArgument(LIST_DATA_OBJECT, locations);
		defs.pageNavContentsLocation.setArgument(LIST_DATA_OBJECT, locations);
	}

	/**
	 * Resolution order:
	 */
	private String getInputString(String defId, String defaultVal) {
		String rVal = context.findInputDefinition(defId).getString();
		if (ApplicationPageBuilder.isThemeProperty(defId) && !StringUtil.isEmpty(rVal) && rVal.startsWith("${Properties")) { //$NON-NLS-1$
			// The real value is still a reference to the theme property or something that doesn't match
			String savedVal = rVal;
			rVal = Theme.getString(getWebApp(), ApplicationPageBuilder.getThemeProperty(defId));
			if (StringUtil.isEmpty(rVal)) {
				// Use saved value since there isn't a theme value
				rVal = savedVal;
			}
		}
   		if (StringUtil.isEmpty(rVal)) {
			// Use original Default value
    		// If the default is a theme value, look it up. If not, just use the default.
			if (defaultVal != null && defaultVal.startsWith("${Properties")) { //$NON-NLS-1$
				rVal = Theme.getString(getWebApp(), ApplicationPageBuilder.getThemeProperty(defId));
				if (StringUtil.isEmpty(rVal))
					rVal = ApplicationPageBuilder.getDefaultThemeValues(defaultVal, bClientSide);
			} else {
				rVal = defaultVal;
			}
		}
		return rVal;
	}
	
	/**
	 * Looks up only the top-level variable. "orders/order/item" becomes "orders". Returns null
	 * when there is no such variable or the data definition lookup throws.
	 */
	private static DataDefinitionElement getElement(String variableName, WebApp webApp) {
		DataDefinitionElement dataDef = null;
		int pos = variableName.indexOf('/');
		if (pos != -1) {
			variableName = variableName.substring(0, pos);
		}
		Variable variable = webApp.getVariable(variableName);
		try {
			if (variable != null) {
				dataDef = PageVariableAssociatorImpl.getDataDefinition(webApp, variable);
			}
		} catch (Exception ex) {
		}
		return dataDef;
	}
	
	/*
	 * This method initializes the page attributes for the named variable.  For container variables,
	 * each leaf child is added to the property with Hide set to false.
	 */
	public static void initPageFields(WebApp wApp, String variable, IXml currentFields) {
		// The name is resolved to a variable path and cleaned up before the lookup. A variable
		// that is not a Container adds nothing.
		variable = DataServiceUtils.getVariablePath(wApp, variable);
		variable = PageVariableAssociatorImpl.cleanUpVariableName(variable);
		DataDefinitionElement dataDef = getElement(variable, wApp);
		if (dataDef instanceof Container) {
			Container container = (Container)dataDef;
			ContentTreeWalker ctw = new ContentTreeWalker(container);
			// One DispInfo per leaf, in walk order, with Hide set to "false". Nested containers
			// add no entry of their own. Entries are appended, so currentFields is expected to
			// start empty.
			while(ctw.hasNext()) {
				Element element = ctw.next();
				String leafName = element.getName();
				if (element instanceof Leaf) {
					IXml dispInfo = XmlUtil.create(DISP_INFO);
					dispInfo.setText("Name", leafName);
					dispInfo.setText("Hide", "false");
					currentFields.addChildElement(dispInfo);
				}
			}
		}
	}

	@Override
	public void terminate() {
	}
	
	/**
	 * Holds the input definitions looked up in initializeInputs. Each field is null until then.
	 */
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition useTheme;
		DynamicBuilderInputDefinition pageType;
		DynamicBuilderInputDefinition generateMain;
		DynamicBuilderInputDefinition createInitialClientAction;
		DynamicBuilderInputDefinition pageURL;
		DynamicBuilderInputDefinition inputPageURL;
		DynamicBuilderInputDefinition pageHeaderLocation;
		DynamicBuilderInputDefinition pageHeaderText;
		
		DynamicBuilderInputDefinition dataPageVariable;
		DynamicBuilderInputDefinition dataPageValidateFromSchema;
		DynamicBuilderInputDefinition dataPagePostSaveMethod;
		DynamicBuilderInputDefinition dataPageCreateTagsLocation;
		DynamicBuilderInputDefinition dataPageInputCreateTagsLocation;
		DynamicBuilderInputDefinition dataPageFullErrorLocation;
		DynamicBuilderInputDefinition dataPageTemplateFile;
		DynamicBuilderInputDefinition dataPageGenerateLabels;
		DynamicBuilderInputDefinition dataPageInitializeInputs;
		DynamicBuilderInputDefinition dataPageResourceBundle;
		DynamicBuilderInputDefinition dataPageDisableSubmit;
		DynamicBuilderInputDefinition dataPageRequiredTextPrompt;
		DynamicBuilderInputDefinition dataPageSuccessAction;
		DynamicBuilderInputDefinition dataPageFailureAction;
		DynamicBuilderInputDefinition dataPageSubmitButtonLocation;
		DynamicBuilderInputDefinition dataPageSubmitButtonLabel;
		DynamicBuilderInputDefinition dataPageAddSubmitButton;
		DynamicBuilderInputDefinition dataPageSubmitActionType;
		DynamicBuilderInputDefinition dataPageViewSubmitAction;
		DynamicBuilderInputDefinition dataPageViewFormName;
		DynamicBuilderInputDefinition dataPageViewSubmitScript;
	
		DynamicBuilderInputDefinition dataPageCancelActionType;
		DynamicBuilderInputDefinition dataPageCancelAction;
		DynamicBuilderInputDefinition dataPageCancelFormName;
		DynamicBuilderInputDefinition dataPageCancelScript;
		DynamicBuilderInputDefinition dataPageCancelButtonLocation;
		DynamicBuilderInputDefinition dataPageCancelButtonLabel;
		DynamicBuilderInputDefinition dataPageAddCancelButton;
		
		DynamicBuilderInputDefinition dataPageDisplayBehavior;

		DynamicBuilderInputDefinition pageNavTemplateFile;
		DynamicBuilderInputDefinition pageNavTemplateDescription;
		DynamicBuilderInputDefinition pageNavStyleSheetFile;
		DynamicBuilderInputDefinition pageNavGroups;
		DynamicBuilderInputDefinition pageNavNavigation;
		DynamicBuilderInputDefinition pageNavContentsLocation;
		
		DynamicBuilderInputDefinition modelContainerModelFile;
		DynamicBuilderInputDefinition modelContainerContentsLocation;
		
		DynamicBuilderInputDefinition applicationPageType;
		DynamicBuilderInputDefinition applicationPageData;
	}
}
