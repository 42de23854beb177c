/*
 * Generates one application page for a web app model by calling a series of other builders: it
 * creates the page, then fills it according to the PageType input. During the Construction phase,
 * doBuilderCall builds a plain page from inline HTML or imports one from a URL. It then optionally
 * adds a "main" action, sets or hides the header, and dispatches to a DataPage, PageNavigation,
 * ModelContainer or button-only setup. Most string inputs pass through getInputString, which may
 * take the value from the current theme instead, using a static input-to-theme-property map built
 * lazily in buildThemeMap. Field hiding for data pages runs in every generation phase and depends
 * on the DataPage being named after the page with a "_datapage" suffix.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.ModelContainer;
import com.valvatia.builders.webapp.api.Page;
import com.valvatia.builders.webapp.api.PageNavigation;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.PageVariableAssociatorImpl;
import com.valvatia.builders.webapp.pageautomation.api.DataFieldDefinition;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Builder entry point that keeps no per-call fields, so every value travels as a method argument
 * and only the static theme map is shared between calls.
 */
public class ApplicationPageBuilder implements WebAppBuilder 
{
	/**
	*  Builder input names
	*/
	public interface Constants 
	{
		// top level inputs
		public static final String Name = "Name";
		/**
		 * UseTheme defaults to true both here in doBuilderCall and in getInputString, so
		 * theme-mapped inputs come from the theme unless this is turned off explicitly.
		 */
		public static final String UseTheme = "UseTheme";
		public static final String PageType = "PageType";
		public static final String GenerateMain = "GenerateMain";
		public static final String CreateInitialClientAction = "CreateInitialClientAction";
		
		// General Page Properties
		public static final String PageURL = "PageURL";
		public static final String InputPageURL = "InputPageURL";
		public static final String PageHeaderText = "PageHeaderText";
		public static final String PageHeaderLocation = "PageHeaderLocation";

		// DataPage InputFields
		public static final String DataPageVariable = "DataPageVariable";
		public static final String DataPageValidateFromSchema = "DataPageValidateFromSchema";
		public static final String DataPagePostSaveMethod = "DataPagePostSaveMethod";
		public static final String DataPageCreateTagsLocation = "DataPageCreateTagsLocation";
		public static final String DataPageInputCreateTagsLocation = "DataPageInputCreateTagsLocation";
		public static final String DataPageFullErrorLocation = "DataPageFullErrorLocation";
		public static final String DataPageTemplateFile = "DataPageTemplateFile";
		public static final String DataPageGenerateLabels = "DataPageGenerateLabels";
		public static final String DataPageInitializeInputs = "DataPageInitializeInputs";
		public static final String DataPageResourceBundle = "DataPageResourceBundle";
		public static final String DataPageDisableSubmit = "DataPageDisableSubmit";

		public static final String DataPageRequiredTextPrompt = "DataPageRequiredTextPrompt";
		public static final String DataPageSuccessAction = "DataPageSuccessAction";
		public static final String DataPageFailureAction = "DataPageFailureAction";

		// DataPage Submit Button
		public static final String DataPageSubmitButtonLocation = "DataPageSubmitButtonLocation";
		public static final String DataPageAddSubmitButton = "DataPageAddSubmitButton";
		public static final String DataPageSubmitButtonLabel = "DataPageSubmitButtonLabel";
		public static final String DataPageSubmitActionType = "DataPageSubmitActionType";

		public static final String DataPageViewSubmitAction = "DataPageViewSubmitAction";
		public static final String DataPageViewFormName = "DataPageViewFormName";
		public static final String DataPageViewSubmitScript = "DataPageViewSubmitScript";

		// DataPage Cancel Button
		public static final String DataPageCancelButtonLocation = "DataPageCancelButtonLocation";
		public static final String DataPageAddCancelButton = "DataPageAddCancelButton";
		public static final String DataPageDisplayBehavior = "DataPageDisplayBehavior";
		public static final String DataPageCancelButtonLabel = "DataPageCancelButtonLabel";
		public static final String DataPageCancelActionType = "DataPageCancelActionType";
		public static final String DataPageCancelAction = "DataPageCancelAction";
		public static final String DataPageCancelFormName = "DataPageCancelFormName";
		public static final String DataPageCancelScript = "DataPageCancelScript";

		// PageNav Properties
		public static final String PageNavNavigation = "PageNavNavigation";
		public static final String PageNavTemplateFile = "PageNavTemplateFile";
		public static final String PageNavTemplateDescription = "PageNavTemplateDescription";
		public static final String PageNavStyleSheetFile = "PageNavStyleSheetFile";

		public static final String PageNavGroups = "PageNavGroups";
		public static final String PageNavContentsLocation = "PageNavContentsLocation";

		// Model Container Properties
		public static final String ModelContainerModelFile = "ModelContainerModelFile";

		public static final String ModelContainerContentsLocation = "ModelContainerContentsLocation";

		/**
		 * Consulted only when PageType is EmptyPage: SimplePage builds the page from
		 * ApplicationPageData, while any other value (default ImportedPage) imports the page URL.
		 */
		public static final String ApplicationPageType = "ApplicationPageType";
		public static final String ApplicationPageData = "ApplicationPageData";
	}

	/**
	 * Values of the PageType input; ViewOnly and DataEntry lead to callDataPage, while EmptyPage
	 * only gets buttons.
	 */
	public static final String VIEW_ONLY = "ViewOnly";
	public static final String DATA_ENTRY = "DataEntry";
	public static final String EMPTY_PAGE = "EmptyPage";
	public static final String SIMPLE_PAGE = "SimplePage";
	public static final String IMPORTED_PAGE = "ImportedPage";

	/**
	 * PAGE_NAVIGATION and MODEL_CONTAINER are further PageType values; MODEL_FORM, MODEL_LINK and
	 * RUN_SCRIPT are values of the submit and cancel action type inputs tested in addButtons.
	 */
	public static final String PAGE_NAVIGATION = "PageNavigation";
	public static final String MODEL_CONTAINER = "ModelContainer";
	public static final String MODEL_FORM = "MODEL_FORM";
	public static final String MODEL_LINK = "MODEL_LINK";
	public static final String RUN_SCRIPT = "RUN_SCRIPT";

	/**
	 * Theme property names that getInputString reads in place of builder inputs, through the map
	 * built in buildThemeMap.
	 */
	public static final String APPLICATION_PAGE_VIEW_BASE_PAGE_PROP = "ApplicationPage_ViewPageBase";
	public static final String APPLICATION_PAGE_INPUT_BASE_PAGE_PROP = "ApplicationPage_InputPageBase";

	public static final String APPLICATION_PAGE_VIEW_DATA_LOCATION_PROP = "ApplicationPage__ViewDataLocation";
	public static final String APPLICATION_PAGE_INPUT_DATA_LOCATION_PROP = "ApplicationPage_InputDataLocation";
	public static final String APPLICATION_HTMLTEMPLATE_PROP = "ApplicationPage_HTMLTemplate";
	public static final String APPLICATION_PAGE_SUBMIT_BUTTON_LOCATION_PROP = "ApplicationPage_SubmitButtonLocation";
	public static final String APPLICATION_PAGE_CANCEL_BUTTON_LOCATION_PROP = "ApplicationPage_CancelButtonLocation";
	public static final String APPLICATION_PAGE_HEADER_LOCATION_PROP = "ApplicationPage_PageHeaderLocation";
	public static final String APPLICATION_PAGE_FULL_ERROR_LOCATION_PROP = "ApplicationPage_FullErrorLocation";

	/**
	 * Fallbacks used when neither the input nor the theme yields a non-empty value;
	 * getDefaultThemeValues returns these same strings for a given theme property name.
	 */
	private static final String APPLICATION_VIEWPAGEURL_DEFAULT = "/factory/pages/fp80/application_page/view.html";
	private static final String APPLICATION_VIEW_DATA_DEFAULT = "data";

	private static final String APPLICATION_INPUTPAGEURL_DEFAULT = "/factory/pages/fp80/application_page/input.html";
	private static final String APPLICATION_INPUT_DATA_DEFAULT = "input_data";

	private static final String APPLICATION_HTMLTEMPLATE_DESKTOP_DEFAULT = "/factory/html_templates/clean_themes.html";
	protected static final String APPLICATION_HTMLTEMPLATE_MOBILE_DEFAULT = "/factory/html_templates/clean_label_above_themes.html";

	/**
	 * These are name attributes looked up in the page through "NameSearch" page locations.
	 */
	private static final String APPLICATION_SUBMIT_BUTTON_DEFAULT = "update_button";
	private static final String APPLICATION_CANCEL_BUTTON_DEFAULT = "back_button";
	private static final String APPLICATION_PAGEHEADER_LOCATION_DEFAULT = "page_header_text";

	/**
	 * Called once per generation phase; page creation and content setup are limited to
	 * Construction, while field hiding runs on every call.
	 */
	@Override
	public void doBuilderCall(GenContext genContext,	WebApp webApp,	BuilderCall builderCall,	BuilderInputs builderInputs) 
	{
		String name = getInputString(builderInputs, Constants.Name, webApp, null);
		// PageType is read directly, not through getInputString, and defaults to EmptyPage.
		String pageType = builderInputs.getString(Constants.PageType, EMPTY_PAGE);
		boolean isDataEntry = pageType.equals(DATA_ENTRY);

		// Exact, case-sensitive match on the phase name.
		if (genContext.getGenerationPhase().equals("Construction")) 
		{
			boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, true);
			String pageUrl = null;
			// Data entry pages start from the input page URL and every other type from the view
			// page URL; both are theme properties, so with UseTheme on the theme's base page is
			// used.
			if (isDataEntry) 
			{
				pageUrl = getInputString(builderInputs,
						Constants.InputPageURL, webApp, APPLICATION_INPUTPAGEURL_DEFAULT);
			} 
			else 
			{
				pageUrl = getInputString(builderInputs, Constants.PageURL,
						webApp, APPLICATION_VIEWPAGEURL_DEFAULT);
			}
			String pageHeaderText = getInputString(builderInputs,
					Constants.PageHeaderText, webApp, null);
			String pageHeaderLocation = getInputString(builderInputs,
					Constants.PageHeaderLocation, webApp,
					APPLICATION_PAGEHEADER_LOCATION_DEFAULT);
			String appPageType = builderInputs.getString(
					Constants.ApplicationPageType, IMPORTED_PAGE);

			// Example: PageType EmptyPage with ApplicationPageType SimplePage gives a Page built
			// from ApplicationPageData, or, if that input is absent, from an empty HTML body with
			// id wefFP80Body. Any other combination imports pageUrl.
			if (pageType.equals(EMPTY_PAGE) && appPageType.equals(SIMPLE_PAGE)) {
				Page page = new Page(builderCall, genContext);
				page.setName(name);
				page.setPageData(builderInputs.getString(
						Constants.ApplicationPageData,
						"<HTML><HEAD /><BODY id='wefFP80Body'></BODY></HTML>"));
				page.invokeBuilder();
			} else {
				
				// The page must exist before the header, button and content builders below run,
				// since each of them targets it by page name.
				ImportedPage importedPage = new ImportedPage(builderCall, genContext);
				importedPage.setAbsoluteURLs(true);
				importedPage.setLocalizeUrl(false);
				importedPage.setFullyParse(true);
				importedPage.setName(name);
				importedPage.setURL(pageUrl);
				importedPage.invokeBuilder();
			}

			// Off by default; when on, makeMainAction points the model's main action list at this
			// page.
			if (builderInputs.getBoolean(Constants.GenerateMain, false)) {
				makeMainAction(webApp, name);
			}
			// The header step is skipped unless the location name is non-empty and an element with
			// that name attribute exists in the generated page, so pages without a header element
			// are left untouched.
			String headerLocation = pageHeaderLocation;

			// handle page header: set its text, or hide it when no text is given
			if (!StringUtil.isEmpty(headerLocation)
					&& pageLocationExists(webApp.getPage(name), headerLocation)) {
				if (!StringUtil.isEmpty(pageHeaderText)) {
					Text text = new Text(builderCall,genContext);
					// Page locations use the form "Page <page> NameSearch <element name>"; with
					// page "orders" and the default location this is "Page orders NameSearch
					// page_header_text".
					text.setPageLocation("Page " + name
							+ " NameSearch " + headerLocation);
					text.setText(pageHeaderText);
					text.invokeBuilder();
				} else {

					AttributeSetter attributeSetter = new AttributeSetter(builderCall,genContext);
					attributeSetter.setPageLocation("Page " + name + " NameSearch " + headerLocation);
					// The attribute list holds a single style attribute whose value is
					// display:none;, set under the AppendNew mode with ";" as separator.
					attributeSetter.setHandleExisting("AppendNew");
					attributeSetter.setSeparator(";");

					IXml attributes = XmlUtil.create("top");
					IXml attribute = attributes.addChildElement("Attribute");
					attribute.setText("Name", "style");
					attribute.setText("Value", "display:none;");

					attributeSetter.setAttributes(attributes);
					attributeSetter.invokeBuilder();
				}
			}

			// Dispatch on PageType; an unrecognised value gets the page and header but no content.
			// EmptyPage passes isDataEntry false and isViewOnly true, so its buttons behave like
			// those of a view-only page.
			if (EMPTY_PAGE.equals(pageType)) {
				addButtons(genContext, builderCall, builderInputs, name, useTheme, webApp, false, true);
			} else if (DATA_ENTRY.equals(pageType) || VIEW_ONLY.equals(pageType)) {
				callDataPage(genContext, builderCall, builderInputs, name, useTheme, pageType, webApp);
			} else if (PAGE_NAVIGATION.equals(pageType)) {
				callPageNav(genContext, webApp, builderCall, builderInputs, name, useTheme);
			} else if (MODEL_CONTAINER.equals(pageType)) {
				callModelContainer(genContext, webApp, builderCall, builderInputs, name, useTheme);
			}
			
		} // <- end construction phase
		
		// hide fields
		if (DATA_ENTRY.equals(pageType)
				|| VIEW_ONLY.equals(pageType)) {
			// Runs outside the Construction block too; when the display settings input is absent
			// nothing is hidden.
			IXml dataPageDisplaySettings = builderInputs.getXml(Constants.DataPageDisplayBehavior, null);
			String variable = getInputString(builderInputs,	Constants.DataPageVariable, webApp, null);

			if (dataPageDisplaySettings != null) {
				hideFields(webApp, variable, name, dataPageDisplaySettings, builderCall, genContext);
			}
		}
	}

	/**
	 * Adds an action list named "main" whose single action shows this page; it is protected so
	 * subclasses can replace it.
	 */
	protected void makeMainAction(WebApp webApp, String name) {
		ActionList main = webApp.addActionList("main");
		main.addAction("Page", name);
	}

	/**
	 * Walks every element of the page contents in document order and returns true on the first
	 * whose name attribute equals headerLocation; it returns false when nothing matches, including
	 * when no element has a name.
	 */
	private boolean pageLocationExists(com.valvatia.webapp.Page page, String headerLocation) {
		IXml contents = page.getContents();
		XmlTreeWalker tw = new XmlTreeWalker(contents);
		while (tw.hasNext()) {
			IXml element = tw.getNext();
			String tagName = element.getAttribute("name");
			if (!StringUtil.isEmpty(tagName) && tagName.equals(headerLocation)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fallback DataPage template used when neither the input nor the theme gives one; subclasses
	 * can override it to change that fallback.
	 */
	protected String getDataPageDefaultHtmlTemplate() {
		return APPLICATION_HTMLTEMPLATE_DESKTOP_DEFAULT;
	}

	/**
	 * Sets up a DataPage bound to the typed variable and then adds buttons; the DataPage name
	 * "<page>_datapage" is what buildSelector later relies on.
	 */
	private void callDataPage(GenContext genContext, BuilderCall builderCall,	BuilderInputs builderInputs, String name,
			boolean useTheme, String pageType, WebApp webApp) {
		boolean isDataEntry = pageType.equals(DATA_ENTRY);
		boolean isViewOnly = pageType.equals(VIEW_ONLY);

		String defaultTemplate = getDataPageDefaultHtmlTemplate();
		String variable = getInputString(builderInputs,	Constants.DataPageVariable, webApp, null);
		// "Both" is the default schema validation mode, and it is applied only to data entry
		// pages.
		String validateFromSchema = getInputString(builderInputs, Constants.DataPageValidateFromSchema, webApp, "Both");
		String postSaveMethod = getInputString(builderInputs,	Constants.DataPagePostSaveMethod, webApp, null);
		String createTagsLocation = null;

		// Tag locations differ by type: data entry defaults to "input_data" and view only to
		// "data", each replaceable through its theme property.
		if (isDataEntry) {
			createTagsLocation = getInputString(builderInputs,
					Constants.DataPageInputCreateTagsLocation, webApp,
					APPLICATION_INPUT_DATA_DEFAULT);
		} else {
			createTagsLocation = getInputString(builderInputs,
					Constants.DataPageCreateTagsLocation, webApp,
					APPLICATION_VIEW_DATA_DEFAULT);
		}

		String fullErrorLocation = getInputString(builderInputs,
				Constants.DataPageFullErrorLocation, webApp, null);
		String templateFile = getInputString(builderInputs,
				Constants.DataPageTemplateFile, webApp, defaultTemplate);
		String dataPageSuccessAction = getInputString(builderInputs,
				Constants.DataPageSuccessAction, webApp, null);
		String resourceBundle = getInputString(builderInputs, Constants.DataPageResourceBundle, webApp, null);
		String requiredPrompt = getInputString(builderInputs, Constants.DataPageRequiredTextPrompt, webApp, null);
		String initializeInputs = getInputString(builderInputs, Constants.DataPageInitializeInputs, webApp, null);
		boolean disableSubmit = builderInputs.getBoolean(Constants.DataPageDisableSubmit, false);

		// Without a variable nothing is built for this page type, not even buttons; the error is
		// attached to the builder call.
		if (StringUtil.isEmpty(variable)) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
					"Data variable was not specified");
			return;
		}

		boolean dataPageGenerateLabels = builderInputs.getBoolean(Constants.DataPageGenerateLabels, true);
		DataPage dataPage = new DataPage(builderCall, genContext);
		dataPage.setTypedVariable(variable);
		String dpPageType = isDataEntry ? DATA_ENTRY : VIEW_ONLY;

		dataPage.setPageType(dpPageType);
		dataPage.setCreateTagsLocation(createTagsLocation);
		dataPage.setCreateTags(true);
		dataPage.setClearDataBeforeSaving(false);
		dataPage.setGenerateLabels(dataPageGenerateLabels);
		// OnModelLoad stays in effect for view-only pages, while data entry pages replace it below
		// with the DataPageInitializeInputs value.
		dataPage.setInitializeInputsWhen("OnModelLoad");
		dataPage.setRuntimeHTMLLabels(true);
		dataPage.setPageName(name);

		String dpName = name + "_datapage";
		dataPage.setName(dpName);
		dataPage.setResourceBundleName(resourceBundle);

		// Validation, error placement, required prompt and submit settings apply only to data
		// entry pages; the failure action is set to the page's own name.
		if (isDataEntry) {
			dataPage.setValidateFromSchema(validateFromSchema);
			dataPage.setValidationSuccessAction(dataPageSuccessAction);
			dataPage.setValidationFailureAction(name);
			dataPage.setValidationMethod(postSaveMethod);
			dataPage.setCombinedErrorLocation(fullErrorLocation);
			dataPage.setRequiredPromptText(requiredPrompt);
			dataPage.setInitializeInputsWhen(initializeInputs);
			dataPage.setDisableSubmitEvent(disableSubmit);
		}
		// The DataPage's own theming is switched off; when useTheme is set, only the theme's
		// DataPage_StyleSheetOverride is passed on.
		dataPage.setUseTheme(false);

		dataPage.setTemplateFile(templateFile);

		// Use the theme's style sheet override
		if (useTheme) {
			dataPage.setStyleSheetOverride(Theme.getString(webApp, "DataPage_StyleSheetOverride"));
		}

		dataPage.invokeBuilder();

		addButtons(genContext, builderCall, builderInputs, name, useTheme,
				webApp, isDataEntry, isViewOnly);

	}

	/**
	 * Reads all button inputs up front, then adds a submit button and a cancel button, each only
	 * when its Add flag is set; both flags default to false.
	 */
	private void addButtons(GenContext genContext,
			BuilderCall builderCall, BuilderInputs builderInputs,
			String name, boolean useTheme, WebApp webApp,
			boolean isDataEntry, boolean isViewOnly) {

		boolean dataPageAddSubmitButton = builderInputs.getBoolean(
				Constants.DataPageAddSubmitButton, false);
		String dataPageSubmitButtonLabel = getInputString(builderInputs,
				Constants.DataPageSubmitButtonLabel, webApp, null);
		String dataPageSubmitButtonLocation = getInputString(builderInputs,
				Constants.DataPageSubmitButtonLocation, webApp,
				APPLICATION_SUBMIT_BUTTON_DEFAULT);
		boolean dataPageAddCancelButton = builderInputs.getBoolean(
				Constants.DataPageAddCancelButton, false);
		String dataPageCancelButtonLabel = getInputString(builderInputs,
				Constants.DataPageCancelButtonLabel, webApp, null);
		String dataPageCancelButtonLocation = getInputString(builderInputs,
				Constants.DataPageCancelButtonLocation, webApp,
				APPLICATION_CANCEL_BUTTON_DEFAULT);
		String dataPageViewSubmitAction = getInputString(builderInputs,
				Constants.DataPageViewSubmitAction, webApp, null);
		String dataPageViewSubmitScript = getInputString(builderInputs,
				Constants.DataPageViewSubmitScript, webApp, null);
		String dataPageSubmitActionType = getInputString(
				builderInputs, Constants.DataPageSubmitActionType, webApp,
				null);

		String dataPageCancelAction = getInputString(builderInputs,
				Constants.DataPageCancelAction, webApp, null);
		String dataPageCancelScript = getInputString(builderInputs,
				Constants.DataPageCancelScript, webApp, null);
		String dataPageCancelActionType = getInputString(
				builderInputs, Constants.DataPageCancelActionType, webApp,
				null);

		if (dataPageAddSubmitButton) {
			Button submitButton = new Button(builderCall,	genContext);

			// With themes on, the theme's submit location replaces whatever getInputString
			// returned, and only a null theme value falls back to "update_button".
			if (useTheme) {
				final String themeProp = Theme.getString(webApp, "ApplicationPage_SubmitButtonLocation");
				if (themeProp == null) {
					dataPageSubmitButtonLocation = APPLICATION_SUBMIT_BUTTON_DEFAULT;
				} else {
					dataPageSubmitButtonLocation = themeProp;
				}
			}
			submitButton.setPageLocation("Page " + name + " NameSearch " + dataPageSubmitButtonLocation);
			submitButton.setLabel(dataPageSubmitButtonLabel);

			// Action choice, traced: RUN_SCRIPT gives a script button that runs
			// DataPageViewSubmitScript. Otherwise a view-only page uses DataPageViewSubmitAction
			// with the type defaulting to MODEL_LINK, and a data entry page "orders" uses action
			// "orders_NextAction" with the type defaulting to MODEL_FORM. MODEL_LINK maps to
			// "link" and every other type to "form".
			if (RUN_SCRIPT.equals(dataPageSubmitActionType)) {
				submitButton.setActionType("script");
				submitButton.setScript(dataPageViewSubmitScript);
			} else {
				if (isViewOnly) {
					if (StringUtil.isEmpty(dataPageSubmitActionType)) {
						dataPageSubmitActionType = MODEL_LINK;
					}
					submitButton.setAction(dataPageViewSubmitAction);

				} else {
					if (StringUtil.isEmpty(dataPageSubmitActionType)) {
						dataPageSubmitActionType = MODEL_FORM;
					}
					submitButton.setAction(name + "_NextAction");
				}
				if (MODEL_LINK.equals(dataPageSubmitActionType)) {
					submitButton.setActionType("link");
				} else {
					submitButton.setActionType("form");
				}
				submitButton.setIsModelAction(true);
			}
			submitButton.invokeBuilder();
		}

		// The cancel location is not re-read from the theme here; it comes from getInputString and
		// defaults to "back_button". With no action type given, the cancel button becomes a form
		// action.
		if ((isViewOnly || isDataEntry) && dataPageAddCancelButton) {
			Button cancelButton = new Button(builderCall, genContext);

			cancelButton.setPageLocation("Page " + name + " NameSearch " + dataPageCancelButtonLocation);
			cancelButton.setLabel(dataPageCancelButtonLabel);

			if (RUN_SCRIPT.equals(dataPageCancelActionType)) {
				cancelButton.setActionType("script");
				cancelButton.setScript(dataPageCancelScript);
			} else {
				cancelButton.setAction(dataPageCancelAction);
				cancelButton.setIsModelAction(true);

				if (MODEL_LINK.equals(dataPageCancelActionType)) {
					cancelButton.setActionType("link");
				} else {
					cancelButton.setActionType("form");
				}
			}
			cancelButton.invokeBuilder();
		}
	}

	/**
	 * Each child of the display settings whose Hide text equals "true" in any case contributes its
	 * Name. The variable's data definition is then walked, and every leaf with a listed name
	 * becomes a Field entry for a single DataFieldDefinition call.
	 */
	private void hideFields(WebApp webApp, String variable,
			String name, IXml dataPageDisplaySettings,
			BuilderCall builderCall, GenContext genContext) {

		HashSet<String> hidden = new HashSet<String>();

		List<IXml> children = dataPageDisplaySettings.getChildren();
		IXml child;
		for (Iterator<IXml> iterator = children.iterator(); iterator.hasNext();) {
			child = iterator.next();
			if (Boolean.TRUE.toString().equalsIgnoreCase(child.getText("Hide"))) {
				hidden.add(child.getText("Name"));
			}
		}
		// go pull out the tree walker for the element, build up the list of fields.
		if (hidden.size() != 0) {

			// Names are matched against leaf names only, so equally named leaves in different
			// containers are all hidden, and container elements are never selected.
			IXml fields = XmlUtil.create("Fields");

			ContentTreeWalker tw = getContainerWalker(webApp, variable); // assumes the variable is a typed variable
			// A variable whose definition is not a Container, or cannot be resolved at all, stops
			// here with an error, and no DataFieldDefinition is invoked.
			if (tw == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Data definition of variable " + variable + " is not a container");
				return;
			}

			Element leaf;
			while (tw.hasNext()) {
				leaf = tw.next();
				if ((leaf instanceof Leaf) && hidden.contains(leaf.getName())) {
					fields.addChildWithText("Field", buildSelector(name, leaf));
				}
			}
			// Invoked whenever at least one name was marked hidden, even if no leaf matched and
			// Fields is empty.
			DataFieldDefinition dfdBuilder = new DataFieldDefinition(builderCall, genContext);
			dfdBuilder.setFieldSelector("Name");
			dfdBuilder.setHide(true);
			dfdBuilder.setFields(fields);
			dfdBuilder.invokeBuilder();
		}
	}

	/**
	 * Builds the selector of one leaf as the DataPage prefix, with the page name in both {0}
	 * slots, plus the leaf's path from the root. Example: page "orders" and leaf city under
	 * address under customer give "[orders]orders_datapage/customer/address/city".
	 */
	private String buildSelector(String name, Element leaf) {
		StringBuffer elementPath = new StringBuffer();
		String selector = StringUtil.printf("[{0}]{0}_datapage", name); 
		Element element = leaf;

		// Each step prepends its segment, so the path ends up root first even though the walk goes
		// upward through the parents.
		while (element != null) {
			elementPath.insert(0, "/" + element.getName());
			element = element.getParent();
		}

		return selector + elementPath.toString();
	}

	/**
	 * Resolves the variable name to its path and cleans it, then wraps its data definition in a
	 * ContentTreeWalker only when that definition is a Container; otherwise it returns null.
	 */
	private ContentTreeWalker getContainerWalker(WebApp wApp, String variable) {
		variable = DataServiceUtils.getVariablePath(wApp, variable);
		variable = PageVariableAssociatorImpl.cleanUpVariableName(variable);

		DataDefinitionElement dataDef = getElement(variable, wApp);
		Container container = null;

		if (dataDef instanceof Container) {
			container = (Container) dataDef;
			return new ContentTreeWalker(container);
		}
		return null;
	}

	private DataDefinitionElement getElement(String variableName, WebApp webApp) {
		DataDefinitionElement dataDef = null;
		// Only the part before the first '/' names the variable; for example, "customer/address"
		// looks up "customer".
		int pos = variableName.indexOf('/');
		if (pos != -1) {
			variableName = variableName.substring(0, pos);
		}

		Variable variable = webApp.getVariable(variableName);
		// An unknown variable, or any exception while reading its data definition, gives null,
		// which getContainerWalker treats as not a container.
		try {
			if (variable != null) {
				dataDef = PageVariableAssociatorImpl.getDataDefinition(webApp, variable);
			}
		} catch (Exception ex) {
		}
		return dataDef;
	}

	/**
	 * Embeds another model, named by ModelContainerModelFile (a plain input with no theme lookup),
	 * at the contents location, which defaults to "data"; the profile is inherited from this
	 * model.
	 */
	protected void callModelContainer(GenContext genContext, WebApp webApp,	BuilderCall builderCall, BuilderInputs builderInputs, String name, boolean useTheme) {

		String modelContainerModelFile = builderInputs.getString(Constants.ModelContainerModelFile, null);

		ModelContainer mc = new ModelContainer(builderCall, genContext);
		mc.setName(name);
		mc.setModelName(modelContainerModelFile);
		mc.setInheritProfile(true);
		String tagLocation = getInputString(builderInputs, Constants.ModelContainerContentsLocation, webApp, APPLICATION_VIEW_DATA_DEFAULT);
		// Unlike the header and button builders, this location string is parsed into a
		// PageLocation object before it is set.
		PageLocation pl = PageLocationConstructor.parsePageLocation(webApp,"Page " + name + " NameSearch " + tagLocation);
		mc.setPageLocation(pl);
		mc.invokeBuilder();
	}

	/**
	 * Adds page navigation only when PageNavNavigation is given; the groups XML is optional and is
	 * passed as a copy when present.
	 */
	private void callPageNav(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, String name, boolean useTheme) {
		IXml pageNavNavigation = builderInputs.getXml(Constants.PageNavNavigation, null);
		if (pageNavNavigation == null) {
			return;
		}
		// work on a copy of the input XML
		pageNavNavigation = pageNavNavigation.cloneElement();

		String pageNavTemplateFile = getInputString(builderInputs, Constants.PageNavTemplateFile, webApp, null);
		String pageNavStyleSheetFile = getInputString(builderInputs, Constants.PageNavStyleSheetFile, webApp, null);
		IXml pageNavGroups = builderInputs.getXml(Constants.PageNavGroups, null);

		PageNavigation pn = new PageNavigation(builderCall, genContext);
		if (pageNavGroups != null) {
			pn.setGroups(pageNavGroups.cloneElement());
		}
		pn.setNavigation(pageNavNavigation);
		pn.setName(name);

		String tagLocation = getInputString(builderInputs, Constants.PageNavContentsLocation, webApp, APPLICATION_VIEW_DATA_DEFAULT);
		PageLocation pl = PageLocationConstructor.parsePageLocation(webApp,	"Page " + name + " NameSearch " + tagLocation);
		pn.setPageLocation(pl);

		pn.setTemplateFile(pageNavTemplateFile);
		pn.setStyleSheetFile(pageNavStyleSheetFile);

		pn.invokeBuilder();
	}
	
	/**
	 * Resolves a string input with a theme fallback. For a theme-mapped input with UseTheme on,
	 * the builder input is ignored and the theme property is read. With UseTheme off, the input is
	 * used unless it starts with "${Properties", in which case defaultVal replaces it. A null or
	 * empty result from any branch becomes defaultVal; for example, PageHeaderLocation with
	 * UseTheme on and no theme value gives "page_header_text".
	 */
	private String getInputString(BuilderInputs builderInputs, String inputName, WebApp webApp, String defaultVal) {
		
		String value = null;
		if (isThemeProperty(inputName)) {
			if (builderInputs.getBoolean(Constants.UseTheme, true))
				value = Theme.getString(webApp, getThemeProperty(inputName));
			else {
				value = builderInputs.getString(inputName, defaultVal);
				if (!StringUtil.isEmpty(value) && value.startsWith("${Properties"))
					value = defaultVal;
			}
		}
		else
			value = builderInputs.getString(inputName, defaultVal);
		
		if (StringUtil.isEmpty(value))
			value = defaultVal;
		
		return value;
	}

	/**
	 * Fills the map once; because the method is synchronized and repeats the null check, callers
	 * that arrive together still build it a single time. Its key set decides which inputs
	 * getInputString takes from the theme.
	 */
	private static synchronized void buildThemeMap() {
		if (themeMap == null) {
			final Hashtable<String, String> names = new Hashtable<String,String>();
			names.put(Constants.PageURL,APPLICATION_PAGE_VIEW_BASE_PAGE_PROP);
			names.put(Constants.InputPageURL,APPLICATION_PAGE_INPUT_BASE_PAGE_PROP);
			names.put(Constants.DataPageInputCreateTagsLocation, APPLICATION_PAGE_INPUT_DATA_LOCATION_PROP);
			names.put(Constants.DataPageCreateTagsLocation, APPLICATION_PAGE_VIEW_DATA_LOCATION_PROP);
			// Three inputs share the view data location property, so view pages, page navigation
			// and model containers take the same theme location.
			names.put(Constants.PageNavContentsLocation, APPLICATION_PAGE_VIEW_DATA_LOCATION_PROP);
			names.put(Constants.ModelContainerContentsLocation, APPLICATION_PAGE_VIEW_DATA_LOCATION_PROP);
			names.put(Constants.DataPageSubmitButtonLocation, APPLICATION_PAGE_SUBMIT_BUTTON_LOCATION_PROP);
			names.put(Constants.DataPageCancelButtonLocation, APPLICATION_PAGE_CANCEL_BUTTON_LOCATION_PROP);
			names.put(Constants.DataPageFullErrorLocation, APPLICATION_PAGE_FULL_ERROR_LOCATION_PROP);
			names.put(Constants.PageHeaderLocation, APPLICATION_PAGE_HEADER_LOCATION_PROP);
			names.put(Constants.DataPageFullErrorLocation, APPLICATION_PAGE_FULL_ERROR_LOCATION_PROP);
			names.put(Constants.DataPageTemplateFile, APPLICATION_HTMLTEMPLATE_PROP);
			themeMap = names;
		}
	}

	private static Hashtable<String,String> themeMap = null;

	/**
	 * Lazy accessor used by both public lookups below.
	 */
	private static Hashtable<String,String> getThemeNames() {
      if (themeMap==null) buildThemeMap();
      return themeMap;
   }
	
	/**
	 * True only for inputs listed in the theme map; for example, PageURL is listed but Name is
	 * not.
	 */
	public static boolean isThemeProperty(String name) {
		Hashtable<String, String> names = getThemeNames();
		return names.containsKey(name);
	}

	/**
	 * Returns null for names that are not in the map.
	 */
	public static String getThemeProperty(String name) {
		Hashtable<String, String> names = getThemeNames();
		return names.get(name);
	}
	
	/**
	 * Maps a string containing a theme property name to that property's built-in default.
	 * Properties are tested in the listed order and the first one contained wins. The result is
	 * null when none is contained, which includes the view data location and full error location
	 * properties. clientSide true selects the desktop template and false the mobile one, and
	 * defaultVal must not be null.
	 */
	public static String getDefaultThemeValues(String defaultVal, boolean clientSide) {
		String value = null;
		if (defaultVal.contains(APPLICATION_HTMLTEMPLATE_PROP)) {
			if (clientSide) 
				value = APPLICATION_HTMLTEMPLATE_DESKTOP_DEFAULT;
			else 
				value = APPLICATION_HTMLTEMPLATE_MOBILE_DEFAULT;
		} else if (defaultVal.contains(APPLICATION_PAGE_CANCEL_BUTTON_LOCATION_PROP)) {
			value = APPLICATION_CANCEL_BUTTON_DEFAULT;
		} else if (defaultVal.contains(APPLICATION_PAGE_HEADER_LOCATION_PROP)) {
			value = APPLICATION_PAGEHEADER_LOCATION_DEFAULT;
		} else if (defaultVal.contains(APPLICATION_PAGE_INPUT_BASE_PAGE_PROP)) {
			value = APPLICATION_INPUTPAGEURL_DEFAULT;
		} else if (defaultVal.contains(APPLICATION_PAGE_SUBMIT_BUTTON_LOCATION_PROP)) {
			value = APPLICATION_SUBMIT_BUTTON_DEFAULT;
		} else if (defaultVal.contains(APPLICATION_PAGE_INPUT_DATA_LOCATION_PROP)) {
			value = APPLICATION_INPUT_DATA_DEFAULT;
		} else if (defaultVal.contains(APPLICATION_PAGE_VIEW_BASE_PAGE_PROP)) {
			value = APPLICATION_VIEWPAGEURL_DEFAULT;
		}
		return value;
	}
}
