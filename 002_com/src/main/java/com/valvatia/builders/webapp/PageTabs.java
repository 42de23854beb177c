/*
 * Builds a tabbed layout around existing pages of a web app at generation time. During the
 * "Construction" phase, doBuilderCall imports a layout template as a hidden page and rewraps each
 * listed page's body, or a named section of it, inside a copy of that template. It then places a
 * Tab builder at each page's tab control, stores the tab data in an XML variable, and adds the
 * load, click and attribute builders that drive it. The fields webApp, name and useTheme are set
 * first and read by every helper, so doBuilderCall must run them in its fixed order. A deferred
 * later phase removes the layout page from the generated output.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Tab;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageTabs implements WebAppBuilder {

	/**
	 * Keys under which Theme may supply per-builder overrides. They are read only when the
	 * UseTheme input is true.
	 */
	public static final String PAGETABS_LAYOUT_PAGE = "PageTabs_Layout_Page";
	public static final String PAGETABS_TAB_HTML = "PageTabs_Tab_Html";
	public static final String PAGETABS_STYLE_SHEET_FILE_NAME = "PageTabs_Style_Sheet_File_Name";
	public static final String PAGETABS_TAB_BCKG_CLASS = "PageTabs_Tab_Bckg_Class";
	public static final String PAGETABS_TAB_SELECTED_CLASS = "PageTabs_Tab_Selected_Class";
	public static final String PAGETABS_TAB_TEXT_CLASS = "PageTabs_Tab_Text_Class";
	public static final String PAGETABS_SELECTED_TEXT_CLASS = "PageTabs_Selected_Text_Class";
	public static final String PAGETABS_TAB_SPACER_CLASS = "PageTabs_Tab_Spacer_Class";
	public static final String PAGETABS_CONTENT_AREA_CLASS = "PageTabs_Content_Area_Class";
	
	/**
	 * Names of the builder inputs read from BuilderInputs. The generated object names all derive
	 * from the Name input.
	 */
	public interface Constants{
		public static final String Name                   = "Name";
		public static final String Pages_For_Tabs         = "Pages_For_Tabs";
		public static final String Area_To_Wrap           = "Area_To_Wrap";
		public static final String Tag_To_Wrap            = "Tag_To_Wrap";
		public static final String Area_Width             = "Area_Width";
		public static final String Area_Height            = "Area_Height";
		public static final String Layout_Page            = "Layout_Page";
		
		public static final String Tab_Html               = "Tab_Html";
		public static final String Tab_Bckg_Class         = "Tab_Bckg_Class";
		public static final String Tab_Selected_Class     = "Tab_Selected_Class";
		public static final String Tab_Text_Class         = "Tab_Text_Class";
		public static final String Selected_Text_Class    = "Selected_Text_Class";
		public static final String Tab_Spacer_Class       = "Tab_Spacer_Class";
		public static final String Content_Area_Class     = "Content_Area_Class";
		public static final String Associated_Pages       = "Associated_Pages";

		public static final String Style_Sheet_File_Name  = "Style_Sheet_File_Name";
		public static final String UseTheme               = "UseTheme";
	}
	/**
	 * Set at the start of the construction branch and read by all helper methods, so the helpers
	 * must not run before it is assigned.
	 */
	private WebApp webApp;

	private String name;
	private boolean useTheme=false; //set from builder inputs
	
	
	/**
	 * Registers a BuilderHelperUtil helper (named by the Name input, or "builderHelper" if
	 * absent). Returns true when at least one tab label is an indirect "${...}" reference, which
	 * tells the caller to add a web-app load event.
	 */
	private boolean makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		String helperName = builderInputs.getString(Constants.Name, null);
		if (helperName == null) {
			helperName = "builderHelper";
		}
		BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName,
				"com.valvatia.builders.webapp.methods.PageTabsHelper",
				builderInputs);
		IXml pages_For_Tabs = builderInputs.getXml(
				Constants.Pages_For_Tabs, null);

		boolean toCreatWebAppLoadAction = addIndirectRefForTabNames(util,
				pages_For_Tabs);
		return toCreatWebAppLoadAction;
	}

	@Override
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		// Any phase other than "Construction" takes the else branch. This includes the deferred
		// "Process" call scheduled at the end of this branch.
		if (genContext.getGenerationPhase().equals("Construction")) {
			this.webApp = webApp;

			name = builderInputs.getString("Name", null);
			IXml pages_For_Tabs = builderInputs.getXml(
					Constants.Pages_For_Tabs, null);
			IXml associated_Pages = builderInputs.getXml(
					Constants.Associated_Pages, null);

			// The imported layout page defaults to the factory tabs layout when the Layout_Page
			// input is absent; a theme value can still replace it below.
			String url = builderInputs.getString(Constants.Layout_Page,
					"/factory/pages/tabsLayout.htm");

			useTheme=builderInputs.getBoolean(Constants.UseTheme,false);
			
			//if useTheme is true, then check if there is a theme value for layoutpage parameter
			if (useTheme) {
				//if there is a theme value then override the default value or value passed in
				url=Theme.getString(webApp,name,PAGETABS_LAYOUT_PAGE,url);
				//if design time, then add the parameter to theme list for override
				if (genContext.isDesignTime()) {
					// At design time, all nine theme keys are registered so each can be
					// overridden, even though only the layout page URL is read here.
					Theme.addThemeOverride(webApp,name,PAGETABS_LAYOUT_PAGE);
					Theme.addThemeOverride(webApp,name,PAGETABS_TAB_HTML);
					Theme.addThemeOverride(webApp,name,PAGETABS_STYLE_SHEET_FILE_NAME);
					Theme.addThemeOverride(webApp,name,PAGETABS_TAB_BCKG_CLASS);
					Theme.addThemeOverride(webApp,name,PAGETABS_TAB_SELECTED_CLASS);
					Theme.addThemeOverride(webApp,name,PAGETABS_TAB_TEXT_CLASS);
					Theme.addThemeOverride(webApp,name,PAGETABS_SELECTED_TEXT_CLASS);
					Theme.addThemeOverride(webApp,name,PAGETABS_TAB_SPACER_CLASS);
					Theme.addThemeOverride(webApp,name,PAGETABS_CONTENT_AREA_CLASS);
				}
			}
			
			// The page-load method is created before any page's OnPageLoad handler references it
			// in processPages.
			addOnPageLoadAction(genContext, builderCall);
			// Must come before addFormToLayoutPage and addTabSpanToPages, which both fetch the
			// imported page by name + "_LayoutPage".
			addImportedPage(genContext, builderCall, url);

			// The table is wrapped in a FORM only when tabs submit a form and whole pages are
			// wrapped. For "section" wrapping, no form is added to the layout.
			if (builderInputs.getString(
					"Action_Type",
					"Link").equals(
					"form")
					&& builderInputs.getString(Constants.Area_To_Wrap, "page")
							.equals("page")) {
				addFormToLayoutPage(builderInputs.getString(
						"Form_Name",
						null));
			}
			addTabClickAction(genContext, builderCall);
			boolean createWebAppLoadAction = makeHelper(builderInputs, webApp);

			if (createWebAppLoadAction) {
				createWebAppLoadEvent(genContext, builderCall);
			}
			// The variable value is built from clones of the inputs, so the CurrentPage/TabID
			// children added there do not alter Pages_For_Tabs itself.
			Variable tabsXml = webApp.addVariable(name + "_Tabs", "XML");
			IXml createTabsVariable = createTabsVariable(builderCall,
					pages_For_Tabs, associated_Pages);

			tabsXml.setValue(createTabsVariable);
			tabsXml.setVisibility(WebAppObject.SOMETIMES_VISIBLE);

			// Runs before setMiscAttributes because the attribute setters search for the renamed
			// template elements and the Tab builder's cells that this step creates.
			addTabSpanToPages(genContext, builderCall, builderInputs, webApp,
					pages_For_Tabs, associated_Pages);

			setMiscAttributes(genContext, builderCall, builderInputs);

			// Schedules this same builder call again in the "Process" phase, which lands in the
			// else branch below.
			genContext.deferBuilderCall("Process", builderCall);
		} else {
			GenContainer gc = genContext.getGenContainer();
			GenElement webAppGE = gc.findSingleElement("WebApp");
			// Drops the hidden template page from the generated WebApp, since its body has already
			// been copied into every tabbed page. It depends on the name assigned in the
			// construction branch.
			webAppGE.removeChildElement("Page", name + "_LayoutPage");

		}


	}

	/**
	 * The search uses the template's unrenamed name PageTabsLayoutTable. It must run before
	 * getTemplateContents renames the table. If the table is absent, nothing is wrapped and
	 * getTemplateContents reports it.
	 */
	private void addFormToLayoutPage(String formName) {
		Page layoutPage = webApp.getPage(name + "_LayoutPage");
		IXml contents = layoutPage.getContents();
		IXml table = contents
				.findElement("HTML/BODY//TABLE[@name=PageTabsLayoutTable]");
		if (table == null) {
			return;
		}
		
		// The FORM receives a clone of the table, and the clone then replaces the original in its
		// parent, so the table ends up inside the form at the same position.
		IXml form = XmlUtil.create("FORM");
		form.setAttribute("name", formName);
		form.setAttribute("method", "post");
		form.addChildElement(table.cloneElement());
		IXml parentTag = table.getParentElement();
		parentTag.replaceChild(form, table);
	}

	/**
	 * On web-app load, calls the helper's evaluateTabNames action, so indirect tab labels are
	 * resolved once per web-app load rather than per page.
	 */
	private void createWebAppLoadEvent(GenContext genContext, BuilderCall builderCall) {
		EventHandler eventHandler = new EventHandler(builderCall, genContext);
		eventHandler.setEventName("System:OnWebAppLoad");
		eventHandler.setActionName(name + ".evaluateTabNames");
		eventHandler.invokeBuilder();
	}

	/**
	 * Each label containing "${" becomes a String indirect reference named after its page. For
	 * example, page "Home" with label "${Variables/x}" yields "Home_TabText". Only the first entry
	 * can also define SelectedTabValue.
	 */
	private boolean addIndirectRefForTabNames(BuilderHelperUtil util,
			IXml pages_For_Tabs) {
		List pages = pages_For_Tabs.cloneElement().getChildren();
		boolean isIndirectReference = false;
		for (int i = 0; i < pages.size(); i++) {
			IXml pageTabs = (IXml) pages.get(i);
			String tabText = pageTabs
					.getText("TabText");
			// Labels without "${" are literal and need no reference. A null label is skipped here
			// and warned about in createTabsVariable.
			if (tabText != null && tabText.indexOf("${") != -1) {
				util.addIndirectReference(pageTabs.getText("Page") + "_TabText",
						tabText, "String");
				isIndirectReference = true;
				if (i == 0) {
					util.addIndirectReference("SelectedTabValue", tabText,
							"String");
				}
			}
		}
		return isIndirectReference;
	}

	/**
	 * Applies four kinds of attribute changes through AttributeSetter builders: the size of the
	 * layout table, full size plus a class on the content area, and one spacer class on three
	 * cells of the Tab builder's output.
	 */
	private void setMiscAttributes(GenContext genContext,
			BuilderCall builderCall, BuilderInputs builderInputs) {
		String pageTabsContentArea = name + "_PageTabsContentArea";
		IXml attributes = XmlUtil.create("top");

		// Width and height are added only when given. If both are absent, the first setter
		// receives an empty attribute list.
		String width = builderInputs.getString(Constants.Area_Width, null);
		if (width != null) {
			attributes.addChildElement(createAttributeXml("width", width));
		}

		String height = builderInputs.getString(Constants.Area_Height, null);
		if (height != null) {
			attributes.addChildElement(createAttributeXml("height", height));
		}
		// Uses the name given by getTemplateContents, which adds no underscore (name +
		// "PageTabsLayoutTable"), unlike the content area.
		IXml pageLocation = createPageLocation("AllPages", name
				+ "PageTabsLayoutTable");

		addAttributeSetter(genContext, builderCall, pageLocation, attributes);

		// The content area always fills the wrapping table; only its class can be set by input or
		// theme.
		attributes = XmlUtil.create("Top");
		attributes.addChildElement(createAttributeXml("width", "100%"));
		attributes.addChildElement(createAttributeXml("height", "100%"));
		String contentAreaClass = builderInputs.getString(Constants.Content_Area_Class,
				"tabbedPagesContentArea");
		if (useTheme) {
			contentAreaClass = Theme.getString(webApp, name, PAGETABS_CONTENT_AREA_CLASS, contentAreaClass);
		}
		attributes.addChildElement(createAttributeXml("class", contentAreaClass));
		pageLocation = createPageLocation("AllPages", pageTabsContentArea);
		addAttributeSetter(genContext, builderCall, pageLocation, attributes);

		// These cells are looked up inside the output of the Tab builder named name +
		// "_TabsBuilder", so the Tab builder must already have been invoked.
		IXml pageLocationSpacerTag = createPageLocation(name
				+ "_TabsBuilder", "TabSpacerCell");

		IXml attributesSpacer = XmlUtil.create("top");
		String tabSpacerClass = builderInputs.getString(Constants.Tab_Spacer_Class,
				"tabbedPagesTabSpacer");
		if (useTheme) {
			tabSpacerClass = Theme.getString(webApp, name, PAGETABS_TAB_SPACER_CLASS, tabSpacerClass);
		}
		attributesSpacer
				.addChildElement(createAttributeXml("class", tabSpacerClass));
		// The first two setters get clones because an element added to one attributes tree would
		// otherwise be shared. The last setter can take the original.
		addAttributeSetter(genContext, builderCall, pageLocationSpacerTag,
				attributesSpacer.cloneElement());

		IXml pageLocationLeftSpacerTag = createPageLocation(name
				+ "_TabsBuilder", "TabTableLeftIndentCell");
		addAttributeSetter(genContext, builderCall, pageLocationLeftSpacerTag,
				attributesSpacer.cloneElement());

		IXml pageLocationRightSpacerTag = createPageLocation(name
				+ "_TabsBuilder", "TabTableRightIndentCell");
		addAttributeSetter(genContext, builderCall, pageLocationRightSpacerTag,
				attributesSpacer);
	}

	private void addAttributeSetter(GenContext genContext,
			BuilderCall builderCall, IXml pageLocation, IXml attributes) {
		AttributeSetter attributeSetter = new AttributeSetter(builderCall,
				genContext);
		// Replace overwrites any existing value of the attribute, and Ignore skips attributes
		// whose value is missing; ";" is the separator passed to the setter.
		attributeSetter.setHandleExisting("Replace");
		attributeSetter
				.setHandleMissingValue("Ignore");
		attributeSetter.setSeparator(";");

		attributeSetter.setPageLocation(pageLocation);
		attributeSetter.setAttributes(attributes);

		attributeSetter.invokeBuilder();
	}

	/**
	 * Builds a SimplePageLocation that finds the element named tag on the given page. "AllPages"
	 * targets every page.
	 */
	private IXml createPageLocation(String page, String tag) {
		IXml attribute = XmlUtil.create("SimplePageLocation");
		attribute.addChildWithText("Page", page);
		attribute.addChildWithText("NameSearch", tag);
		return attribute;
	}

	private IXml createAttributeXml(String name, String value) {
		IXml attribute = XmlUtil.create("Attribute");
		attribute.addChildWithText("Name", name);
		attribute.addChildWithText("Value", value);
		return attribute;
	}

	/**
	 * Generates a hidden method taking the clicked tab's label. It finds the matching entry in the
	 * name + "_Tabs" variable, stores its TabID in the selected-tab variable, then processes that
	 * entry's CurrentPage. If the label matches no entry, neither step runs.
	 */
	private void addTabClickAction(GenContext genContext, BuilderCall builderCall) {
		Method onTabClickAction = webApp.addMethod(getTabClickActionName());
		onTabClickAction.setHidden(true);
		onTabClickAction.addArgument("selectedTab", "String");
		onTabClickAction.addLine("{");
		// The generated line builds its lookup path at runtime from selectedTab, so a label with
		// characters special to the path syntax can fail to match.
		onTabClickAction
				.addLine("\tIXml tabID=webAppAccess.getVariables().getXml(\""
						+ name
						+ "_Tabs\").findElement(\"PageTabs[TabText"
						+ "=\"+selectedTab+\"]/TabID\");");
		onTabClickAction
				.addLine("\tif( tabID != null )");
		onTabClickAction
				.addLine("\t\twebAppAccess.getVariables().setString(\""
						+ name + "_selectedTabVariable\", tabID.getText());");
		onTabClickAction
				.addLine("\tIXml page=webAppAccess.getVariables().getXml(\""
						+ name
						+ "_Tabs\").findElement(\"PageTabs[TabText=\"+selectedTab"
						+ "+\"]/CurrentPage\");");
		onTabClickAction
				.addLine("\tif( page != null )");
		onTabClickAction.addLine("\t\twebAppAccess.processPage(page.getText());");

		onTabClickAction.addLine("}");
		onTabClickAction.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
	}

	/**
	 * Generates a page-load method that calls setSelectedTab on the helper. The cast is commented
	 * out, so the returned value is discarded.
	 */
	private void addOnPageLoadAction(GenContext genContext, BuilderCall builderCall) {
		Method onLoadAction = webApp.addMethod(getPageLoadActionName());
		onLoadAction.addLine("{");
		onLoadAction.addLine("  \t/*selectedTab=(String)*/webAppAccess.callMethod(\""
				 + name + ".setSelectedTab" + "\");");
		onLoadAction.addLine("}");
		onLoadAction.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
	}

	/**
	 * Imports the template under name + "_LayoutPage" and hides it, so it is never served directly
	 * before the later phase removes it.
	 */
	private void addImportedPage(GenContext genContext, BuilderCall builderCall,
			String url) {
		ImportedPage templatePage = new ImportedPage(builderCall, genContext);
		templatePage.setURL(url);
		templatePage.setName(name + "_LayoutPage");
		templatePage.invokeBuilder();
		webApp.getPage(name + "_LayoutPage").setHidden(true);
	}

	/**
	 * Renames the markers in the template and wraps each tab page and each associated page. It
	 * collects one combined page location for the Tab builder: "(" then tab pages, "," associated
	 * pages, ")". If the template lacks a marker, nothing is wrapped and no tabs are added.
	 */
	private void addTabSpanToPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs,
			WebApp webApp, IXml pages_For_Tabs, IXml associated_Pages) {

		Page templatePage = webApp.getPage(name + "_LayoutPage");
		IXml templateBody = templatePage.getContents().findElement("HTML/BODY");
		templateBody = getTemplateContents(builderCall, templateBody);
		if (templateBody == null) {
			return;
		}
		List pages = pages_For_Tabs.getChildren();
		StringBuffer pageLocationForTabs = new StringBuffer(
				"<CompletePageLocation><Node>(</Node>");
		pageLocationForTabs.append(processPages(genContext, builderCall, webApp,
				templateBody, pages, builderInputs));
		// The separating comma is added only when associated pages exist, keeping the list well
		// formed.
		if (associated_Pages != null) {
			List associatedPages = associated_Pages.getChildren();
			pageLocationForTabs.append("<Node>,</Node>");
			pageLocationForTabs.append(processPages(genContext, builderCall, webApp,
					templateBody, associatedPages, builderInputs));
		}
		pageLocationForTabs.append("<Node>)</Node></CompletePageLocation>");
		// The location string is parsed as XML in addTabsToAllPages, so the page names must be
		// valid XML text.
		addTabsToAllPages(genContext, builderCall, builderInputs, pageLocationForTabs);
	}

	/**
	 * Builds a Pages_Tab element with one clone per tab entry. Each clone gains CurrentPage (its
	 * Page) and TabID (its index from 0), and associated pages are attached as AssociatedPage
	 * children.
	 */
	private IXml createTabsVariable(BuilderCall builderCall, IXml pages_For_Tabs, IXml associated_Pages) {
		IXml variableValue = XmlUtil.create("Pages_Tab");
		List pagesList = pages_For_Tabs.cloneElement().getChildren();
		Map tabPageMap = new HashMap();
		for (int i = 0; i < pagesList.size(); i++) {
			IXml pageTab = (IXml) pagesList.get(i);
			String tabText = pageTab
					.getText("TabText");
			String currentPage = pageTab.getText("Page");
			pageTab.addChildWithText("CurrentPage", currentPage);
			// The map is keyed by page name. With duplicate page names, the later entry wins.
			tabPageMap.put(currentPage, pageTab);
			pageTab.addChildWithText("TabID", String.valueOf(i));
			variableValue.addChildElement(pageTab);

			// An empty or missing label only produces a warning; the entry still gets a TabID and
			// is kept.
			if (tabText == null || tabText.trim().equals("")) {
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("PageTabs.0")); //$NON-NLS-1$
			}

		}

		if (associated_Pages != null) {

			List associatedPages_List = associated_Pages.cloneElement()
					.getChildren();
			for (int i = 0; i < associatedPages_List.size(); i++) {
				IXml associatedPage = (IXml) associatedPages_List.get(i);
				String tabText = associatedPage.getText("TabText");
				if (tabText != null) {
					// The lookup uses the associated entry's TabText as a page name. An associated
					// page is attached only if its TabText equals the Page of some tab entry; for
					// example, TabText "Home" attaches to the tab whose Page is "Home".
					IXml tabsPages = (IXml) tabPageMap.get(tabText);
					if (tabsPages != null) {
						tabsPages.addChildWithText("AssociatedPage",
								associatedPage.getText("Page"));
					} else {
						String msg = Messages.getString("PageTabs.1"); //$NON-NLS-1$
						msg = StringUtil.printf(msg, tabText, associatedPage.getText("Page")); 
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,msg);
					}

				} else {
					String msg = Messages.getString("PageTabs.3"); //$NON-NLS-1$
					msg = StringUtil.printf(msg, associatedPage.getText("Page"));
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,msg);
				}
			}
		}
		return variableValue;
	}

	/**
	 * Reads the tab styling inputs with their defaults, applies theme overrides when enabled, and
	 * invokes a Tab builder at every tab control. It links a style sheet only when a file name
	 * remains after overrides.
	 */
	private void addTabsToAllPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs,
			StringBuffer pageLocationForTabs) {

		String tabHtml = builderInputs.getString(Constants.Tab_Html, "/factory/pages/pagetabsbase.htm"); //$NON-NLS-1$
		String tabBckgClass = builderInputs.getString(Constants.Tab_Bckg_Class,
						"tabbedPagesTabCell");
		String tabSelectedClass = builderInputs.getString(
				Constants.Tab_Selected_Class, "tabbedPagesTabCellSelected"); //$NON-NLS-1$
		String tabTextClass = builderInputs.getString(
				Constants.Tab_Text_Class, "tabbedPagesTabText"); //$NON-NLS-1$
		String selectedTextClass = builderInputs.getString(
				Constants.Selected_Text_Class, "tabbedPagesTabTextSelected"); //$NON-NLS-1$

		String styleSheetfile = builderInputs.getString(
				Constants.Style_Sheet_File_Name, null);
		//override defaults with theme parameters
		if (useTheme) {
			tabHtml=Theme.getString(webApp,name,PAGETABS_TAB_HTML,tabHtml);
			tabBckgClass=Theme.getString(webApp,name,PAGETABS_TAB_BCKG_CLASS,tabBckgClass);
			tabSelectedClass=Theme.getString(webApp,name,PAGETABS_TAB_SELECTED_CLASS,tabSelectedClass);
			tabTextClass=Theme.getString(webApp,name,PAGETABS_TAB_TEXT_CLASS,tabTextClass);
			selectedTextClass=Theme.getString(webApp,name,PAGETABS_SELECTED_TEXT_CLASS,selectedTextClass);
			styleSheetfile=Theme.getString(webApp,name,PAGETABS_STYLE_SHEET_FILE_NAME,styleSheetfile);
		}
		String selectedVarname = name + "_selectedTabVariable";
		
		Tab tab = new Tab(builderCall, genContext);
		tab.setName(name + "_TabsBuilder");
		try {
			// A parse failure is only printed, so the Tab builder is still invoked, without a page
			// location.
			tab.setPageLocation(XmlUtil.parseXml(pageLocationForTabs.toString()));
		}catch(IOException e) {
			e.printStackTrace();
		}
		// The tabs are drawn from the variable built by createTabsVariable. TabID identifies the
		// selected tab, and TabText supplies each label.
		tab.setSourceData("${Variables/" + name + "_Tabs}");
		tab.setTabIDElement("TabID");
		tab.setSelectedTabVariable(selectedVarname);

		tab.setLabelElement("TabText");

		String actionType = builderInputs.getString(
				"Action_Type",
				"Link");

		tab.setActionType(actionType);

		if (actionType
				.equals("form")) {
			tab.setForm(builderInputs.getString(
					"Form_Name", null));
		}
		tab.setAction(name + ".performTabClick");
		tab.setTabType("Links");
		tab.setOrientation("Horizontal");
		tab.setBasePage(tabHtml);
		tab.setTabUnselectedStyle(tabBckgClass);
		tab.setTabSelectedStyle(tabSelectedClass);
		tab.setTextUnselectedStyle(tabTextClass);
		tab.setTextSelectedStyle(selectedTextClass);

		try {
			// Maps the first argument of name + ".performTabClick" to the TabID of the current
			// loop item in the Tab builder's loop variable.
			IXml inputMappings = XmlUtil.parseXml("<top>"
					+ "<InputMapping>" + "<Name>"
					+ name + ".performTabClick_Arg1</Name>"
					+ "<Value>${Variables/" + name + "_TabsBuilderLoopVar"
					+ "/TabID}</Value>"
					+ "</InputMapping>" + "</top>");
			tab.setInputMappings(inputMappings);
			
			tab.setEarlyArgumentEvaluation(true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		tab.invokeBuilder();

		// A null style sheet name, whether from the input or left unchanged by the theme, means no
		// StyleSheet builder is added.
		if (styleSheetfile != null) {
			StyleSheet styleSheet = new StyleSheet(builderCall, genContext);
			styleSheet.setPageLocationType("Explicit");
			styleSheet.setSourceType("Link");
			styleSheet.setName(name + "_TabStyles");
			IXml pageLocation = createPageLocation(name + "_TabsBuilder",
					"tabbedPagesStyleSheet");

			styleSheet.setPageLocation(pageLocation);
			styleSheet.setExternalLocation(styleSheetfile);

			styleSheet.invokeBuilder();
		}
	}

	private String getTabClickActionName() {
		return (name + "_TabClickActionName");

	}

	/**
	 * For each listed page, wraps its body (or the first element found for Tag_To_Wrap) in a copy
	 * of the template and adds an OnPageLoad handler. It returns comma-separated page location
	 * nodes pointing at each page's renamed tab control.
	 */
	private String processPages(GenContext genContext, BuilderCall builderCall, WebApp webApp,
			IXml templateBody, List pages, BuilderInputs builderInputs) {

		StringBuffer tabLocation = new StringBuffer();
		for (int i = 0; i < pages.size(); i++) {
			String pageName = ((IXml) pages.get(i)).getText("Page");
			Page page = webApp.getPage(pageName);
			if (page != null) {
				IXml pageXml = page.getContents();
				IXml contentsBody = null;
				String area_to_wrap = builderInputs.getString(
						Constants.Area_To_Wrap, "page");
				if (area_to_wrap.equals("section")) {
					String tagName = builderInputs.getString(
							Constants.Tag_To_Wrap, null);
					// Builds a text page location of the form "Page <page> NameSearch <tag>". Only
					// the first match is wrapped.
					PageLocation pageLocation = PageLocationConstructor
							.parsePageLocation(webApp, "Page "
									+ pageName
									+ " NameSearch "
									+ tagName);
					Iterator entries = pageLocation.getLocations()
							.iterator();
					if (entries.hasNext()) {
						PageLocationEntry pageloc = (PageLocationEntry) entries
								.next();
						contentsBody = pageloc.getLocation();
					} else {
						String msg = Messages.getString("PageTabs.5");
						msg = StringUtil.printf(msg, tagName, pageName);
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,msg);
					}

				} else {
					contentsBody = pageXml.findElement("HTML/BODY");
				}
				// When the section is not found, the page is left unwrapped but still gets the
				// load handler and a tab location entry.
				if (contentsBody != null) {
					IXml htmlTag = contentsBody.getParentElement();
					IXml newTemplate = createNewTemplate(contentsBody,
							templateBody, area_to_wrap);

					// In "section" mode, the new SPAN is appended to the section's parent. In
					// "page" mode, the new BODY replaces the old one in place, keeping its
					// position under HTML.
					if (area_to_wrap.equals("section")) {
						htmlTag.addChildElement(newTemplate);
					} else {
						htmlTag.replaceChild(newTemplate, contentsBody);
					}
				}
				addPageLoadEventHandler(genContext, builderCall, pageName);
			} else {
				// A missing page is reported but still listed in the tab location, so the Tab
				// builder is given a location for it too.
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,"Page " + pageName + " not found.");
			}
			// Commas go between entries only. For pages A and B with name "Main", the result is
			// A's four nodes, a "," node, then B's four nodes, each ending in "Main_TabControl".
			if (i != 0) {
				tabLocation.append("<Node>,</Node>");
			}
			tabLocation.append("<Node>Page</Node><Node>" + pageName
					+ "</Node><Node>NameSearch</Node>" + "<Node>" + name
					+ "_TabControl</Node>");

		}
		return tabLocation.toString();
	}

	/**
	 * The handler name includes both the builder name and the page name, so each page gets its own
	 * handler, and repeated builders do not collide.
	 */
	private void addPageLoadEventHandler(GenContext genContext, BuilderCall builderCall, String pageName) {
		EventHandler eventHandler = new EventHandler(builderCall, genContext);
		eventHandler.setName(name + "_" + pageName + "_PageLoadHandler");
		eventHandler.setEventName("Page:" + pageName + ":OnPageLoad");
		eventHandler.setActionName(getPageLoadActionName());
		eventHandler.invokeBuilder();
	}

	private String getPageLoadActionName() {
		return (name + "_OnPageLoadAction");

	}

	/**
	 * Builds the wrapper from a fresh clone of the template's children, so each page gets its own
	 * copy. For a whole page, the original BODY's attributes are copied onto the new BODY.
	 */
	private IXml createNewTemplate(IXml contentsBody,
			IXml templateBody, String node_to_replace) {
		IXml newTemplate;
		if (node_to_replace.equals("section")) { //$NON-NLS-1$
			newTemplate = XmlUtil.create("SPAN");
		} else {
			newTemplate = XmlUtil.create("BODY");
			Map attribMap = contentsBody.getAttributes();
			if (attribMap != null) {

				for (Iterator attribs = attribMap.keySet().iterator(); attribs
						.hasNext();) {
					String key = (String) attribs.next();

					newTemplate.setAttribute(key, (String) attribMap.get(key));
				}
			}
		}
		for (Iterator iterator = templateBody.cloneElement().getChildren()
				.iterator(); iterator.hasNext();) {

			newTemplate.addChildElement((IXml) iterator
					.next());
		}
		// Assumes getTemplateContents has already renamed the content area. Otherwise this search
		// finds nothing.
		IXml contentArea = newTemplate.findElement("//*[@name="
				+ name + "_PageTabsContentArea]");
		// A section is placed whole inside the content area. For a page, only the old BODY's
		// children are moved, because the BODY itself is replaced.
		if (node_to_replace.equals("section")) {
			contentArea.addChildElement(contentsBody);
		} else {
			for (Iterator iterator = contentsBody.getChildren().iterator(); iterator.hasNext();) {
				contentArea.addChildElement((IXml) iterator
						.next());
			}
		}
		return newTemplate;
	}

	/**
	 * Renames the three template markers to builder-specific names in place and returns the same
	 * body, or null after reporting the first missing marker. Markers renamed before a failure
	 * stay renamed.
	 */
	private IXml getTemplateContents(BuilderCall builderCall, IXml templateBody) {

		IXml tabControl = templateBody.findElement("//*[@name=TabControl]");
		if (tabControl == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("PageTabs.6")); //$NON-NLS-1$
			return null;
		}
		tabControl.setAttribute("name", name + "_TabControl");
		IXml pageTabsTable = templateBody
				.findElement("//*[@name=PageTabsLayoutTable]");
		if (pageTabsTable == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("PageTabs.7")); //$NON-NLS-1$
			return null;
		}
		// No underscore is added here, unlike the other two renames; setMiscAttributes searches
		// for this exact form.
		pageTabsTable.setAttribute("name", name + "PageTabsLayoutTable");
		IXml contentArea = templateBody
				.findElement("//*[@name=PageTabsContentArea]");
		if (contentArea == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("PageTabs.8")); //$NON-NLS-1$
			return null;
		}
		contentArea.setAttribute("name", name + "_PageTabsContentArea");

		return templateBody;
	}

}
