/*
 * Generates a multi-page drill-down from a table of step rows, where each row gives a page name,
 * the URL it is imported from, the data shown on it, the field that links to the next page, an
 * on-enter method and a breadcrumb label. In the Construction phase the WebApp overload of
 * doBuilderCall copies the rows into parallel lists and validates them. It then calls other
 * builders to create a Step and DataPage per row, an optional main method, breadcrumbs, stylesheet
 * links and toolbar menus, plus a SelectRow method for each page that has a next page. It then
 * defers itself to PostConstruction, where the queued toolbar builders are invoked. The
 * AutomationHelper overload also defers to PostConstruction and then, unless validation failed,
 * wires each page's link field to the next page through a HandleClick method and a Transition.
 * That second pass reads the same lists and error flag, so it only does work once they hold the
 * rows.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.Step;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.Transition;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ToolbarUtil;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilderBase;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.xml.schema.ElementPathData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DrillDown extends PageAutomationBuilderBase implements WebAppBuilder {
	private WebApp webApp = null;
	private BuilderCall builderCall = null;
	private BuilderInputs builderInputs = null;
	private GenContext genContext = null;
	/**
	 * Parallel lists filled from the step rows: index i of StepName, Url, PageData, LinkField,
	 * MethodsToCall and BreadcrumbText describes the i-th page in drill order. actionNames and
	 * actionTypes are scratch lists that each step fills and then clears. contexualMenu holds one
	 * ToolbarService per page until PostConstruction.
	 */
	private ArrayList  StepName = new ArrayList(),
											Url = new ArrayList(),
											PageData = new ArrayList(),
											LinkField = new ArrayList(),
											MethodsToCall = new ArrayList(),
											BreadcrumbText = new ArrayList(),
											actionNames = new ArrayList(),
											actionTypes = new ArrayList(),
											contexualMenu = new ArrayList();
	private String name;
	private String Navigation;
	private String BreadcrumbPrefixText;
	private String BreadcrumbSeparator;
	private String BreadcrumbTextStyle;
	private String BreadcrumbPage;
	private String BreadcrumbSeparatorStyle;
	private String BreadcrumbStylesheet;
	private String htmlTemplateFile;
	private String printImageFile;
	private String printImageText;
	private boolean autoClosePopup;
	private String popupWidth;
	private String popupHeight;
	private String excelImageFile;
	private String excelImageText;
	private String exportedFileName;
    private String LocaleData;
    private String PropertyPrefix;
	private String stylesheet;
	private String CreateMainAction;
	private String ToolbarLabel;
	private boolean autoShowHide;
	private boolean useTheme;
   
    
	private List columns = null;
	/**
	 * Working locator string: setCounterVariableName resets it, and createPartOfLocator appends
	 * one container name per level to it.
	 */
	private String elementName = "";
	
	
    /**
     * This field stores the XPath ref to the row element.
     */
    protected String rowElementPath = null;
    /**
     * Set when the step inputs failed validation during construction.
     */
    private boolean errors = false;
    
    /**
     * Input names read from BuilderInputs; PageLocation and Navigation map to the same input name.
     */
    public interface Constants {
        // Input Constants
        public static final String Name = "Name";
        public static final String PageLocation = "Navigation";
        public static final String StepInputs = "StepInputs";
        public static final String TemplateFile = "TemplateFile";
        public static final String Navigation = "Navigation";
        public static final String BreadcrumbPrefixText = "BreadcrumbPrefixText";
        public static final String BreadcrumbSeparator = "BreadcrumbSeparator";
        public static final String BreadcrumbTextStyle = "BreadcrumbTextStyle";
        public static final String BreadcrumbPage = "BreadcrumbPage";
        public static final String BreadcrumbSeparatorStyle = "BreadcrumbSeparatorStyle";
        public static final String BreadcrumbStylesheet = "BreadcrumbStylesheet";
        public static final String ExportToExcel = "ExportToExcel";
        public static final String ExcelImageFile = "ExcelImageFile";
        public static final String ExcelImageText = "ExcelImageText";
        public static final String ExportedFileName = "ExportedFileName";
        public static final String Print = "Print";
        public static final String PrintImageFile = "PrintImageFile";
        public static final String PrintImageText = "PrintImageText";
        public static final String AutoClosePopup = "AutoClosePopup";
        public static final String PopupWidth = "PopupWidth";
        public static final String PopupHeight = "PopupHeight";  
        public static final String LocaleData = "LocaleData";
        public static final String PropertyPrefix = "PropertyPrefix";   
        public static final String stylesheetName = "Stylesheet";
        public static final String CreateMainAction = "CreateMainAction";   
        public static final String ToolbarLabel = "ToolbarLabel";   
        public static final String AutoShowHide = "AutoShowHide";
        public static final String UseTheme = "UseTheme";
    }
    
	/**
	 * Reads every input on each call but only builds in the Construction and PostConstruction
	 * phases. Defaults: BreadcrumbPage falls back to the factory breadcrumbs page,
	 * CreateMainAction and ToolbarLabel fall back to "no", and AutoClosePopup falls back to true.
	 */
	public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall call, BuilderInputs inputs) {
		this.webApp = webApp;
		builderCall = call;
		builderInputs = inputs;
		genContext = context;
		name=builderInputs.getString(Constants.Name,null);
		builderInputs.getXml(Constants.PageLocation,null);
		IXml stepconstants = builderInputs.getXml(Constants.StepInputs,null);
		htmlTemplateFile = builderInputs.getString(Constants.TemplateFile,null);
		autoShowHide = builderInputs.getBoolean(Constants.AutoShowHide, false);
		printImageFile = builderInputs.getString(Constants.PrintImageFile,null);
		printImageText = builderInputs.getString(Constants.PrintImageText,null);
		autoClosePopup = builderInputs.getBoolean(Constants.AutoClosePopup,true);
		popupWidth = builderInputs.getString(Constants.PopupWidth,null);
		popupHeight = builderInputs.getString(Constants.PopupHeight,null);
		excelImageFile = builderInputs.getString(Constants.ExcelImageFile,null);
		excelImageText = builderInputs.getString(Constants.ExcelImageText,null);
		exportedFileName = builderInputs.getString(Constants.ExportedFileName,null);
		LocaleData = builderInputs.getString(Constants.LocaleData,null);
		PropertyPrefix = builderInputs.getString(Constants.PropertyPrefix,null);
		stylesheet = builderInputs.getString(Constants.stylesheetName,null);
		Navigation = builderInputs.getString(Constants.Navigation,null);
		BreadcrumbPrefixText = builderInputs.getString(Constants.BreadcrumbPrefixText,null);
		BreadcrumbSeparator = builderInputs.getString(Constants.BreadcrumbSeparator,null);
		BreadcrumbTextStyle = builderInputs.getString(Constants.BreadcrumbTextStyle,null);
		BreadcrumbPage = builderInputs.getString(Constants.BreadcrumbPage,"/factory/pages/breadcrumbs.html");
		BreadcrumbSeparatorStyle = builderInputs.getString(Constants.BreadcrumbSeparatorStyle,null);
		BreadcrumbStylesheet = builderInputs.getString(Constants.BreadcrumbStylesheet,null);
		CreateMainAction = builderInputs.getString(Constants.CreateMainAction,"no");
		ToolbarLabel = builderInputs.getString(Constants.ToolbarLabel,"no");
		useTheme =  builderInputs.getBoolean(Constants.UseTheme,false);

        if(genContext.getGenerationPhase().equals("Construction")){

			// With a theme, each of these eight theme keys replaces the matching input, and the
			// input's current value is passed as the fallback. At design time the same eight keys
			// are also registered as theme overrides.
			if(useTheme) {
				htmlTemplateFile = Theme.getString(webApp,name,"HD_HTMLTemplate",htmlTemplateFile);
				stylesheet = Theme.getString(webApp,name,"HD_StyleSheet",stylesheet);
				BreadcrumbPage =  Theme.getString(webApp,name,"HD_BreadcrumbPage",BreadcrumbPage);
				BreadcrumbStylesheet =  Theme.getString(webApp,name,"HD_BreadcrumbPageStyleSheet",BreadcrumbStylesheet);
				BreadcrumbTextStyle =  Theme.getString(webApp,name,"HD_BreadcrumbTextStyleClass",BreadcrumbTextStyle);
				BreadcrumbSeparatorStyle =  Theme.getString(webApp,name,"HD_BreadcrumbSeparatorStyleClass",BreadcrumbSeparatorStyle);
				BreadcrumbSeparator =  Theme.getString(webApp,name,"HD_BreadcrumbSeparator",BreadcrumbSeparator);
				BreadcrumbPrefixText =  Theme.getString(webApp,name,"HD_BreadcrumbPrefixText",BreadcrumbPrefixText);
				if (genContext.isDesignTime()) {
					Theme.addThemeOverride(webApp,name,"HD_HTMLTemplate");
					Theme.addThemeOverride(webApp,name,"HD_StyleSheet");
					Theme.addThemeOverride(webApp,name,"HD_BreadcrumbPage");
					Theme.addThemeOverride(webApp,name,"HD_BreadcrumbPageStyleSheet");
					Theme.addThemeOverride(webApp,name,"HD_BreadcrumbTextStyleClass");
					Theme.addThemeOverride(webApp,name,"HD_BreadcrumbSeparatorStyleClass");
					Theme.addThemeOverride(webApp,name,"HD_BreadcrumbSeparator");
					Theme.addThemeOverride(webApp,name,"HD_BreadcrumbPrefixText");
				}
			}
			// The rows must be copied into the lists before checkInputs can validate them. On
			// failure the flag is raised and the method returns before anything is built or
			// deferred, so no PostConstruction pass follows, and the AutomationHelper overload
			// skips its transitions.
			preParseInputs(stepconstants);
			if(!checkInputs()){
				errors=true;
				return;
			}
			errors=false;
			parseSteps(stepconstants);
			// Only the exact text "yes" after trimming creates main. It targets the first step, or
			// an empty string when there are no rows.
			if (CreateMainAction.trim().equals("yes")){
				String methodName = "";
				if(StepName.size()>0)
					methodName = (String)StepName.get(0);
				createMainAction(methodName);
			}
			
			// Breadcrumbs are added only when Navigation is exactly "breadcrumb".
			if(Navigation.equals("breadcrumb")){
				addBreadcrumbs();
			}
			boolean excel = builderInputs.getBoolean(Constants.ExportToExcel,false);
			boolean print = builderInputs.getBoolean(Constants.Print,false);
			
			// The three init calls configure the shared toolbar, Excel and print settings before
			// any per-page menu is created from this ToolbarUtil.
			ToolbarUtil toolbarUtil = new ToolbarUtil(genContext, webApp, builderCall, builderInputs);
			toolbarUtil.initToolbar(autoShowHide, ToolbarLabel);
			toolbarUtil.initExcel(excel,excelImageFile, excelImageText, exportedFileName);
			toolbarUtil.initPrint(print, printImageFile, printImageText, autoClosePopup, popupHeight, popupWidth);
			
			String menuLocation = "contextMenu";
			String showHideLocation = "portletContentsTable";
			
			// One contextual menu per page. The services are only configured here; invokeBuilder
			// runs on them later, in the PostConstruction pass.
			for(int i = 0; i < StepName.size(); i++) {
				String pageName = (String) StepName.get(i);
				
				// creates the controller support
				ToolbarUtil.ToolbarService toolbarImpl = toolbarUtil.createContextualMenu(pageName, menuLocation, showHideLocation);
				
				// add the elements to the toolbar
				toolbarImpl.addExcelExport(pageName);
				toolbarImpl.addPrint();
				
				// register the page's data table with the context menu controller
				String tableRef = ToolbarUtil.getContainedField(webApp, pageName, pageName, (String)PageData.get(i));
				toolbarImpl.registerContextualMenu(tableRef);	
		
				contexualMenu.add(toolbarImpl);
			}
			
        	if(stylesheet != null && !stylesheet.equals("")) {
        		addStylesheet();
        	}
			// Creates the SelectedRowData variables and the SelectRow methods that the HandleClick
			// methods, generated in the AutomationHelper pass, call by name.
			addSelectedRowVariable();
			genContext.deferBuilderCall( "PostConstruction", builderCall);
		}else if(genContext.getGenerationPhase().equals("PostConstruction")){
			// Invokes the toolbar builders queued during Construction, in page order.
			for(int i = 0; i < contexualMenu.size(); i++) {
				ToolbarUtil.ToolbarService toolbarImpl = (ToolbarUtil.ToolbarService) contexualMenu.get(i);
				toolbarImpl.invokeBuilder();
			}
		}
	}
	/**
	 * Adds a void main method. With steps "Orders" and "Items", methodName is "Orders" and main
	 * calls "GoToOrders". A blank methodName gives main an empty body, so nothing is called.
	 */
	public void createMainAction(String methodName){
		Method mainMethod = new Method(builderCall, genContext);;
		mainMethod.setName("main");
		mainMethod.setReturnType("void");
        mainMethod.setRenameExisting(false);
		if(!methodName.trim().equals(""))
			mainMethod.setBody("{\n \t webAppAccess.callMethod(\"GoTo" + methodName + "\");\n}");
		else
			mainMethod.setBody("{\n}");
		mainMethod.invokeBuilder();
	}
	
	/**
	 * Construction only re-queues this call. The later pass runs the base class handling first,
	 * which the locator lookups in setCounterVariableName rely on through helper, and then adds
	 * the transitions when the WebApp pass reported no errors.
	 */
	public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs){
        if(genContext.getGenerationPhase().equals("Construction")){
           genContext.deferBuilderCall("PostConstruction", builderCall);
        }else{
		    super.doBuilderCall(genContext,helper,builderCall,builderInputs);
        	if(!errors){
			    createSelectedRowVariable();
            }
        }

	}
	/**
	 * Creates the click handler on page level-1. With name "DD" and steps "Orders", "Items", level
	 * 1 yields "DD_Orders_HandleClick". Its body selects the clicked row of Orders and then goes
	 * to Items.
	 */
	private void createHandleClickMethod(int level){
		Method m = new Method(builderCall, genContext);;
		String levelName = ((String) StepName.get(level-1));
		m.setName(name+"_" + levelName+ "_HandleClick");
		m.setReturnType("void");
        m.setRenameExisting(false);
		m.setArguments(getArgumentsForHandleClick());
		m.setBody(getBodyForHandleClickMethod(level));
		m.invokeBuilder();
	}
	/**
	 * A single String argument named arg1. The transition input mapping feeds it through the name
	 * <method>_Arg1.
	 */
	private IXml getArgumentsForHandleClick(){
		IXml x = XmlUtil.create("top");
		IXml argument1 = x.addChildElement("Argument");
			argument1.addChildWithText("Name","arg1");
			argument1.addChildWithText("Type","String");
		return x;
	}
	/**
	 * arg1 must hold a decimal row number, because the generated code parses it with
	 * Integer.valueOf before passing it to SelectRow. The target step is StepName.get(level), so
	 * level must be below the step count.
	 */
	private String getBodyForHandleClickMethod( int level){
		StringBuffer sb = new StringBuffer("");
		sb.append("{ \n");
		sb.append("\tInteger rowIndexArg = Integer.valueOf(arg1);\n");
		sb.append("\twebAppAccess.callMethod(\""+name + "_" + (String)StepName.get(level-1) + "_SelectRow\""+",rowIndexArg);\n");
		sb.append("\twebAppAccess.callMethod(\"GoTo"+(String)StepName.get(level)+"\");\n");
		sb.append("}\n");
        return sb.toString();
	}
	
	/**
	 * The first page gets no handler or transition because no earlier page links to it. Each later
	 * page x gets a handler on page x-1 and a transition found at page x-1's link field.
	 */
	private void createSelectedRowVariable(){
		for(int x = 0; x<StepName.size();x++){
			if(x != 0){
				createHandleClickMethod(x);
				// With steps "Orders" and "Items", x = 1 creates "ShowItems", placed at the
				// LinkField tag of page Orders.
				createTransitionBuilder("Show"+(String)StepName.get(x),
						createPageLocation((String)StepName.get(x-1),(String)LinkField.get(x-1)),
						x,
						builderCall, genContext,(String) MethodsToCall.get(x),(String)StepName.get(x-1));
			}
		}	
	}
	/**
	 * Adds one XMLData variable per page, named <name>_<step>_SelectedRowData.
	 */
	private void addSelectedRowVariable(){
		for(int x = 0;x<StepName.size();x++){
			webApp.addVariable(name + "_" + (String)StepName.get(x) + "_SelectedRowData", "XMLData");
            if(x!=0){
        	    // Iteration x builds the SelectRow method of page x-1 from that page's PageData.
        	    // The SelectedRowData variable of page x-1 was added one iteration earlier, and
        	    // makeSelectRowMethod needs it when it sets its schema path.
        	    makeSelectRowMethod(builderCall,webApp,builderInputs,true,(String) PageData.get(x-1),x);
            }
        }
	}
	/**
	 * One breadcrumb trail across all pages. Each level is the step name, and the current level is
	 * marked on the outer page at the pageTitle tag.
	 */
	private void addBreadcrumbs(){
		com.valvatia.builders.webapp.api.Breadcrumbs b = new com.valvatia.builders.webapp.api.Breadcrumbs(builderCall, genContext);;
		b.setName(name + "Breadcrumbs");
		b.setLevelDefinitionSource("ListOfLevels");
		b.setCurrentLevel("lastLevel");
		b.setBreadcrumbsSeparator(BreadcrumbSeparator);
		b.setBaseHTMLPage(BreadcrumbPage);
		// The stylesheet is set only when it is non-blank; the other breadcrumb settings are
		// passed through even when null.
		if(BreadcrumbStylesheet != null && !BreadcrumbStylesheet.trim().equals(""))
			b.setBreadcrumbsStylesheet(BreadcrumbStylesheet);
		b.setStyleClass(BreadcrumbTextStyle);
		b.setSeparatorStyleClass(BreadcrumbSeparatorStyle);
		b.setCurrentLevelSelection("OuterPage");
		b.setTagOnPages("pageTitle");
		b.setBreadcrumbsPrefixText(BreadcrumbPrefixText);
		b.setBreadcrumbs(createXMLForBreadcrumbs());
		b.invokeBuilder();
	}
	/**
	 * One Breadcrumb per step in order. A blank label defaults to "Page" plus the 1-based
	 * position, so a blank label on the second step becomes "Page2".
	 */
	private IXml createXMLForBreadcrumbs(){
		IXml top = XmlUtil.create("top");
		for(int i=0; i<StepName.size();i++){
			IXml breadcrumb = top.addChildElement("Breadcrumb");
			String text = (String)BreadcrumbText.get(i); 
			if(text == null || text.trim().equals("")){
				text = "Page"+(i+1);
			}
			breadcrumb.addChildWithText("BreadcrumbText",text);
			breadcrumb.addChildWithText("PageDisplayMode","DisplayPageDirectly");
			breadcrumb.addChildWithText("ActionToCall","");
			breadcrumb.addChildWithText("Level",((String) StepName.get(i)));
		}
		return top;
	}
    
    /**
     * Links the external stylesheet into every step page, with one StyleSheet builder per page.
     */
    private void addStylesheet() {
    	if(stylesheet != null && !stylesheet.trim().equals("")) {
    		for(int i=0; i<StepName.size();i++){
    			StyleSheet ss = new StyleSheet(builderCall, genContext);
    			ss.setPageLocationType("Implicit");
    			ss.setSourceType("Link");
    			ss.setPageName((String)StepName.get(i));
    			ss.setExternalLocation(stylesheet);
    			ss.invokeBuilder();
    		}
    	}
    }
    
    /**
     * Builds the same SimplePageLocation shape as createPageLocation, but as a string made by
     * concatenation.
     */
    private String createPageTagLocationXML(String page, String tag){
    	String returnString = "";
    	returnString = "<SimplePageLocation><Page>"+page+"</Page><NameSearch>"+tag+"</NameSearch></SimplePageLocation>";
    	return returnString;
    }
    
	/**
	 * One Breadcrumb per step, each with a GoTo<step> action and the argument
	 * ${Variables/<name><step>_arguments}. That argument matches the String variable parseSteps
	 * adds, with no separator between name and step.
	 */
	private IXml createBreadcrumbsXML(){
	   IXml argXml = XmlUtil.create("top");
        for (int i = 0; i<StepName.size(); i++) {
            IXml  child = argXml.addChildElement("Breadcrumb");
            child.addChildWithText("FirstPage", (String)StepName.get(i));
			child.addChildWithText("TagName", "breadcrumbs");
            child.addChildWithText("Label", (String)BreadcrumbText.get(i));
            child.addChildWithText("ActionToCall", "GoTo" + ((String)StepName.get(i)));
            child.addChildWithText("ActionArg", "${Variables/"+ name + StepName.get(i) +"_arguments}");
			child.addChildWithText("Level", ((String)StepName.get(i)));
        }
		return argXml;
	}
	/**
	 * Creates each page in order: a String arguments variable, a Step whose OnEnter runs that
	 * row's method, and a view-only DataPage when PageData is set.
	 */
	private void parseSteps(IXml inStepInputs){	
		for(int x=0;x<StepName.size(); x++){
			webApp.addVariable(name + StepName.get(x) + "_arguments", "String");
			// The first step always gets its MethodsToCall entry as an action, even when it is
			// empty. Later steps get one only when it is non-empty.
			if(x == 0){
				actionNames.add((String)MethodsToCall.get(x));
				actionTypes.add("Method");
					createStepBuilder((String)StepName.get(x),createActions(actionNames,actionTypes),null,
									(String)Url.get(x),builderCall, genContext);
					if(PageData.get(x) != null && !PageData.get(x).equals(""))
							addDataPage((String)StepName.get(x),(String)PageData.get(x),builderCall, genContext);
				// The action lists are shared fields and must be cleared after each step, or
				// actions would carry over to the next page.
				actionNames.clear();
				actionTypes.clear();
			}else {
				if(MethodsToCall.get(x) != null && !MethodsToCall.get(x).equals("")){
					actionNames.add((String)MethodsToCall.get(x));
					actionTypes.add("Method");
				}
				createStepBuilder((String)StepName.get(x),createActions(actionNames,actionTypes),null,
								(String)Url.get(x),builderCall, genContext);
				if(PageData.get(x) != null && !PageData.get(x).equals(""))
						addDataPage((String)StepName.get(x),(String)PageData.get(x),builderCall, genContext);
                
                actionNames.clear();
				actionTypes.clear();
			}
		}
	}
	/**
	 * Visits the elements of StepInputs. For each StepRowTag, it appends the text of each
	 * recognised child to the matching list. Each row needs all six children for index i to line
	 * up across the lists, and children with other names are ignored.
	 */
	private void preParseInputs(IXml inStepInputs){
		for(XmlTreeWalker walker = new XmlTreeWalker(inStepInputs); walker.hasNext();){
					IXml element=(IXml)walker.next();
					if(element.getName().equals("StepRowTag")){
						for(XmlTreeWalker rowwalker = new XmlTreeWalker(element.cloneElement());rowwalker.hasNext();){
							IXml row=(IXml)rowwalker.next();
							if(row.getName().equals("StepName")){
								StepName.add(row.getText());
							}else if(row.getName().equals("URL")){
								Url.add(row.getText());
							}else if(row.getName().equals("PageData")){
								PageData.add(row.getText()); 
							}else if(row.getName().equals("LinkField")){
								LinkField.add(row.getText()); 
							}else if(row.getName().equals("MethodsToCall")){
								MethodsToCall.add(row.getText());
							}else if(row.getName().equals("BreadcrumbText")){
								BreadcrumbText.add(row.getText());
							}
						}
				}
			}
	}
	/**
	 * Adds a view-only DataPage named after the page. It is bound to datasourceVar, and its tags
	 * are created at the "data" location with labels and inferred controls.
	 */
	private void addDataPage(String pagename, String datasourceVar,BuilderCall builderCall, GenContext genContext){
		String DPName = pagename;
		DataPage dp = new DataPage(builderCall, genContext);;
		dp.setPageType("ViewOnly");
		dp.setinputObjectType("String");
		dp.setCreateTags(true);
		dp.setGenerateLabels(true);
		dp.setAddElementNames("LeaveNameless");
		dp.setClearDataBeforeSaving(false);
		dp.setInferControl(true);
		dp.setEnumeratedControlType("Select");
		dp.setEnumeratedControlOptions("Merge");
		dp.setInitializeInputsWhen("OnModelLoad");
		dp.setValidateFromSchema("None");
		dp.setBeanValidation("Both");
		dp.setValidationMethodBehavior("CallAlways");
		dp.setValidationErrorPlacement("ColumnRight");
		dp.setRequiredPromptPlacement("ColumnLeft");
		dp.setRequiredPromptText("*");
		dp.setLocalizedResource("AddNew");
		dp.setTranslateHTMLLabels(false);
		// A null template input becomes the empty string.
		dp.setTemplateFile( (htmlTemplateFile == null ) ? "" : htmlTemplateFile);
		dp.setTypedVariable(datasourceVar);
		dp.setPageName(pagename);
		dp.setCreateTagsLocation("data");;
		dp.setName(DPName);
		dp.setDisableSubmitEvent(false);
        
        // A non-empty LocaleData replaces the "AddNew" localized resource set above;
        // PropertyPrefix is applied only when non-empty.
        if(LocaleData != null && !LocaleData.equals(""))
            dp.setLocalizedResource(LocaleData);
        
        if(PropertyPrefix != null && !PropertyPrefix.equals(""))
            dp.setResourceKeyPrefix(PropertyPrefix);
        
		dp.invokeBuilder();
	}
	
	/**
	 * Blank names are skipped silently. Otherwise the page is imported from url as a new page,
	 * rendered on entry, and given absolute URLs.
	 */
	private void createStepBuilder(String name,IXml actions,IXml args, String url,BuilderCall builderCall, GenContext genContext){
		if(name == null || name.equals(""))
			return;
		Step step = new Step(builderCall, genContext);;
		step.setName(name);
		step.setOnEnter(actions);
		step.setbRenderPage(true);
		step.setOnEnterArguments(args);
		step.setPageType("New");
		step.setDesignTimeImport(true);
		step.setAbsoluteURLs(true);
		step.setURL(url);
		step.invokeBuilder();
	}
	
	/**
	 * Builds the same single String arg1 argument XML as getArgumentsForHandleClick.
	 */
	private IXml getArgumentsForHandleTableClick(){
		IXml x = XmlUtil.create("top");
		IXml argument = x.addChildElement("Argument");
			argument.addChildWithText("Name","arg1");
			argument.addChildWithText("Type","String");
		return x;
	}
	
	/**
	 * Puts a link at pagelocation on page level-1 whose action is that page's HandleClick. Its
	 * argument is the repeated region counter of the data container on page DPName. The
	 * transition's own builder inputs request a model link and replace any existing one.
	 */
	private void createTransitionBuilder(String name ,IXml pagelocation,int level, BuilderCall builderCall, GenContext genContext, String MethodsToCallAction, String DPName){
 		String toStep = ((String) StepName.get(level));
			Transition trans = new Transition(builderCall, genContext);
			if(name == null || name.equals(""))
					return;
			trans.setName(name);
			trans.setPageLocation(pagelocation);
			trans.setTransitionType("ActionList");
			trans.setAction(this.name+"_"+((String) StepName.get(level - 1))+"_HandleClick");
			trans.setTriggerType("UserAction");
            // The locator has the form "[page]page/"; for page Orders it is "[Orders]Orders/".
            String counterVar = setCounterVariableName("[" +DPName+ "]"+ DPName+"/");
            trans.setInputMappings(getInputMappings(counterVar,level));
			trans.setSubordinateBuilderID("com.valvatia.builders.webapp.LinkBuilder");								
			trans.getBuilderInputs().setString("ActionType", "link");
			trans.getBuilderInputs().setString("ActionTypeUI", "MODEL_LINK");
			trans.getBuilderInputs().setString("ActionURLActionURL", "GoTo" + "null");
			trans.setEarlyArgumentEvaluation(true);
			trans.getBuilderInputs().setString("IsModelAction", "true");
			trans.getBuilderInputs().setString("HandleExisting", "Replace");
			trans.getBuilderInputs().setString("RenderOuterPage", "false");
			trans.invokeBuilder();
	}
	/**
	 * Maps the counter variable onto the HandleClick argument. For name "DD", page Orders and
	 * counter "OrdersCounterVar", the mapping is DD_Orders_HandleClick_Arg1 =
	 * ${Variables/OrdersCounterVar}.
	 */
	private IXml getInputMappings(String var, int level){
		IXml xml = XmlUtil.create("top");
		IXml inputMapping = xml.addChildElement("InputMapping");
		 	inputMapping.addChildWithText("Name",name+"_"+(String)StepName.get(level-1)+"_HandleClick_Arg1");
 			inputMapping.addChildWithText("Value","${Variables/" + var + "}");
			inputMapping.addChildWithText("Type","String");
		return xml;
	}
	/**
	 * Finds the element at locator and descends through the first child containers to the repeated
	 * one. It then reads that element's loop variable name and turns it into a counter name. The
	 * element at locator must be a Container, or the cast fails.
	 */
	private String setCounterVariableName(String locator) {
    	String loopVarname = "";
        elementName = locator;
        // go to element
		Element element = helper.findElement(locator);
        Container c = (Container)element;
        createPartOfLocator(c);
        // once created the final locator for the table element find the table
        element = helper.findElement(elementName);
        
        // A repeated region uses its RepeatedRegionLoopVariable property, falling back to
        // <element>CounterVar; any other element uses its VariableName property.
        if(element.isRepeated()) {
        	loopVarname = element.getStringProperty(
							"RepeatedRegionLoopVariable",
							element.getName() + "CounterVar");
        }
        else {
        	loopVarname = element.getStringProperty("VariableName", null);
        }
        String retString = loopVarname;
        // Only the first "Loop" is replaced, so "OrdersLoopVar" becomes "OrdersCounterVar". Names
        // without "Loop" are returned unchanged.
        int index = retString.indexOf("Loop");
        if(index != -1) {
        	String sub1 = retString.substring(0, index);
        	String sub2 = retString.substring(index + 4);
        	retString = sub1 + "Counter" + sub2;
        }
        return retString;
    }
	/**
	 * Wraps one Method action in an Actions element.
	 */
	private IXml giveXML(String MethodsToCallAction){
		IXml x = XmlUtil.create("Actions");		
		IXml action = x.addChildElement("Action");	
			action.addChildWithText("ActionType","Method");
			action.addChildWithText("ActionName",MethodsToCallAction);
		return x;				
	}
	
	/**
	 * Pairs actions by index: inActionNames and inActionTypes must be the same length, because
	 * types are read at each name's index.
	 */
	private IXml createActions(ArrayList  inActionNames, ArrayList  inActionTypes){
		IXml actions= XmlUtil.create("Actions");
		for(int i = 0; i < inActionNames.size();i++){
			IXml action = actions.addChildElement("Action");
				action.addChildWithText("ActionName", (String) inActionNames.get(i));
				action.addChildWithText("ActionType", (String) inActionTypes.get(i));
				actions.addChildElement(action);
    	}
		return actions;
	}
	/**
	 * Locates the element whose name matches linkTag on the given page.
	 */
	private IXml createPageLocation(String page, String linkTag){
		IXml pagelocation = XmlUtil.create("SimplePageLocation");
		pagelocation.addChildWithText("Page",page);
		pagelocation.addChildWithText("NameSearch",linkTag);
		return pagelocation;
	}
	
	/**
	 * A single String argument with the given name.
	 */
	private IXml createArg(String arg){
		IXml argXml = XmlUtil.create("top");
        IXml  child = argXml.addChildElement("Argument");
            child.addChildWithText("Name", arg);
            child.addChildWithText("Type", "String");
		return argXml;
	}
	
	/**
	 * Maps value onto an argument named "arg".
	 */
	private IXml createInputMapping(String value){
		IXml argXml = XmlUtil.create("top");
        IXml  child = argXml.addChildElement("InputMapping");
            child.addChildWithText("Name", "arg");
            child.addChildWithText("Value", value);
            child.addChildWithText("Type", "String");
		return argXml;
	}
	
    /**
     * Stops at the first repeated container, at an empty container, or when the first child is not
     * a container. Starting from "[Orders]Orders/" with a plain child "data" whose first child
     * "row" repeats, elementName becomes "[Orders]Orders/data/row/".
     */
    private void createPartOfLocator(Container cc){
        if(!cc.isRepeated()){
        	List list = cc.getChildren();
        	if(list.size() > 0){
        		Container c = null;
        		if(list.get(0) instanceof Container){
        			c = (Container)list.get(0);
            		elementName = elementName +c.getName()+"/";
        			createPartOfLocator(c);
        		}
        	}
        }
    }
    
	/**
	 * Puts ToolbarLabel into the toolbarLabel tag of every step page, replacing the tag's
	 * contents.
	 */
	private void addToolbarLabel(){
		for(int i=0; i<StepName.size();i++){
			Text text = new Text(builderCall, genContext);
			text.setName(((String) StepName.get(i))+"ToolbarTitle");
			text.setQuoteText(false);
			text.setReplaceContents(true);
			text.setReplaceTargetElement(false);
			text.setLookupTable("none");
			text.setPageLocation(createPageTagLocationXML(((String) StepName.get(i)),"toolbarLabel"));
			text.setText(ToolbarLabel);
			text.invokeBuilder();
		}
	}
    
    /**
     * Hides the toolbarTable tag on every step page, using a constant false comparison value.
     */
    private void hideToolbarTable() {
        for(int i=0; i<StepName.size();i++){
        	VisibilitySetter visibilitySetter = new VisibilitySetter(builderCall, genContext);
			visibilitySetter.setComparisonType("HideWhenFalse");
			visibilitySetter.setPageLocation(createPageTagLocationXML(((String) StepName.get(i)),"toolbarTable"));
			visibilitySetter.setFirstValue("false");
			visibilitySetter.invokeBuilder();            	
		}
    }

    /**
     * Builds <name>_<page level-1>_SelectRow(Integer rowIndex) from the variable behind
     * summaryData, and types that page's SelectedRowData variable as the row element. Each missing
     * precondition returns early, adding an error only when createColumnLink is true. Sets
     * rowElementPath, which is overwritten on every call.
     */
    private void makeSelectRowMethod(BuilderCall builderCall, WebApp webApp, BuilderInputs builderInputs, boolean createColumnLink, String summaryData, int level) {
        // The local name comes from the Name input, not the name field.
        String name = builderInputs.getString("Name",null);
        String variableName = getVariableName(webApp, summaryData);
        Variable viewVariable = webApp.getVariable(variableName);
        if (viewVariable == null) {
            if (createColumnLink) {
                String message = Messages.getString("DrillDown.Variable_must_come_before_this_call_in_the_builder_call_list");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
            }
            return;
        }
        String schemaPath = viewVariable.getSchemaPath();
        if (schemaPath == null) {
            if (createColumnLink) {
                String message = Messages.getString("DrillDown.ViewVariableMustHaveSchemaPath");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
            }
            return;
        }
        // The schema path splits at the first '/'. "s/Orders/Order" gives schema "s", parent
        // "Orders/Order" and elementName "Order"; with "s/Orders", both the parent and elementName
        // are "Orders".
        int separator = schemaPath.indexOf('/');
        if (separator == -1) {
            if (createColumnLink) {
                String message = Messages.getString("DrillDown.ViewVariableMustContainParentElement");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
            }
            return;
        }
        String schemaName = schemaPath.substring(0, separator);
        String rowParentElementName = schemaPath.substring(separator + 1);
        String elementName = rowParentElementName;
        int separator1 = rowParentElementName.lastIndexOf('/');
        if (separator1 != -1) {
            elementName = rowParentElementName.substring(separator1 + 1);
        }
        ElementPathData pathData = getRowElementPath(webApp, builderCall, variableName, schemaName, rowParentElementName);
        // A missing row element or one without child elements ends the call with no extra error,
        // beyond those added by getRowElementPath.
        if (pathData == null || !pathData.hasChildElements()) return;
        rowElementPath = pathData.getXPathRef();
        // No paging variable is passed, so the generated row index is not offset by a current page
        // row.
        String body = generateSelectRowCode(name, level, variableName, elementName, null);
        com.valvatia.webapp.Method method = webApp.addMethod(name+"_"+((String) StepName.get(level-1))+"_SelectRow");
        method.setBody(body);
        method.setReturnType("void");
        method.addArgument("rowIndex","Integer");
        Variable var = webApp.getVariable(name + "_" + ((String) StepName.get(level-1)) + "_SelectedRowData");
        var.setSchemaPath(schemaName +"/"+ rowElementPath);
    }
    
    
    /**
     * Checks in order that the schema exists, that the parent element exists, is complex and has
     * children, and that one child uses a sequence compositor. The first failed check adds an
     * error and returns null. On success it returns the first sequence child.
     */
    public static ElementPathData getRowElementPath(WebApp webApp, BuilderCall builderCall, String variableName, String schemaName, String parentElementName) {
        Schema viewSchema = webApp.getSchema(schemaName);
        if (viewSchema == null) {
            String message = Messages.getString("DrillDown.CannotFindSchema");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, variableName));
            return null;
        }
        com.valvatia.xml.schema.Schema schema = viewSchema.getSchema();
        ElementPathData parentPathData = schema.getElementPathData(parentElementName);
        if (parentPathData == null) {
            String message = Messages.getString("DrillDown.CannotFindParentElement");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
            return null;
        }
        if (!"complex".equals(parentPathData.getValueType())) {
            String message = Messages.getString("DrillDown.ParentElementMustBeComplex");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
            return null;
        }
        List children = parentPathData.getChildElementPathDataList();
        if (children == null || children.size() == 0) {
            String message = Messages.getString("DrillDown.ParentElementMustContainChild");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
            return null;
        }
        ElementPathData sequence = null;
        for (int i=0; i<children.size(); i++) {
            ElementPathData child = (ElementPathData) children.get(i);
            if (ElementPathData.COMPOSITOR_SEQUENCE.equals(child.getCompositor())) {
                sequence = child;
                break;
            }
        }
        if (sequence == null) {
            String message = Messages.getString("DrillDown.ParentElementMustContainSequenceChild");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(message, parentElementName));
            return null;
        }
            return sequence;
    }
    
    /**
     * Returns Java source for the SelectRow body. rowIndex is 1-based: rowIndex 3 with no paging
     * gives selectedRow 2, so the third child element under elementName is stored into
     * <name>_<page level-1>_SelectedRowData. A missing variable, a missing element or an index
     * past the last child stores nothing.
     */
    public String generateSelectRowCode(String name, int level, String varName, String elementName, String pagingVarName) {
        StringBuffer b = new StringBuffer();
        b.append("  {");
        b.append("\n    int index = rowIndex.intValue();");
        b.append("\n    int baseRow = 0;");
        b.append("\n    Variables vars = webAppAccess.getVariables();");
        if (pagingVarName != null) {
            b.append("\n    Integer currentRow = (Integer)webAppAccess.callMethod(\"" + pagingVarName + ".getCurrentRow\");");
            b.append("\n    baseRow = currentRow.intValue();");
        }
        b.append("\n    int selectedRow = index - 1 + baseRow;");
        b.append("\n    IXml data = vars.getXml(\"" + varName + "\");");
        b.append("\n    if (data == null) return;");
        if (elementName != null) {
            b.append("\n    data = data.findElement(\"" + elementName + "\");");
            b.append("\n    if (data == null) return;");
        }
        b.append("\n    int row = 0;");
        b.append("\n    IXml child = data.getFirstChildElement();");
        b.append("\n    while (child != null) {");
        b.append("\n      if (row == selectedRow) {");
        b.append("\n        vars.setXml(\"" + name+ "_" + ((String) StepName.get(level-1)) + "_SelectedRowData\", child);");
        b.append("\n        break;");
        b.append("\n      }");
        b.append("\n      row++;");
        b.append("\n      child = child.getNextSiblingElement();");
        b.append("\n    }");
        b.append("\n  }");
        return b.toString();
    }
    
    /**
     * Works on the path returned by getVariablePath. A data service path loses its "${" and "}".
     * Otherwise the segment after the first '/' is kept, up to the next '/' or without a trailing
     * '}', so "${Variables/orders/Orders}" and "${Variables/orders}" both give "orders". A path
     * without '/' is returned as is.
     */
    public static String getVariableName(WebApp webapp, String data) {
        String str = "";
        String sd = data;
        sd = DataServiceUtils.getVariablePath(webapp, sd);
        if ( DataServiceUtils.isDataService(sd)) {
        	if (sd.startsWith("${")) sd = sd.substring(2); 
        	if (sd.endsWith("}")) sd = sd.substring(0, sd.length() - 1);
        	    str = sd;
        } else if (sd.indexOf("/") != -1) {
            str = sd.substring(sd.indexOf("/") + 1);
            if (str.indexOf("/") != -1) {
                str = str.substring(0, str.indexOf("/"));
            }else if (str.endsWith("}")){
            	str = str.substring(0, str.length() - 1);
            }
        } else {
            str = sd;
        }
        return str;
    }   
    
    /**
     * Checks the rows in order and stops at the first problem, adding one error. The step name
     * must be non-blank and not yet a page, and the URL and PageData must be non-blank.
     */
    private boolean checkInputs(){
        for (int i=0; i<StepName.size(); i++) {
			String stepName = (String) StepName.get(i);
			if (stepName == null || stepName.trim().equals("")) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("DrillDown.PageInputValueMissingError"));
				return false;
			}
			else if (webApp.getPage(stepName) != null) {
				String pattern = "";
				String message = MessageFormat.format(pattern, stepName);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
				return false;
			}
			
			String url = (String) Url.get(i);
			if (url == null || url.trim().equals("")) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("DrillDown.PageToImportInputValueMissingError"));
				return false;
			}
			
			String pageData = (String) PageData.get(i);
			if (pageData == null || pageData.trim().equals("")) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("DrillDown.PageDataInputValueMissing"));
				return false;
			}
			
			String linkField = (String) LinkField.get(i);
			// Every link field must be non-blank except the last in the list, since the last page
			// links nowhere. A null entry fails in any position.
			if (linkField == null || (linkField.trim().equals("") && i < LinkField.size() - 1)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("DrillDown.DrilldownLinkFieldInputValueMissing"));
				return false;
			}
		}
		return true;
	}
}
