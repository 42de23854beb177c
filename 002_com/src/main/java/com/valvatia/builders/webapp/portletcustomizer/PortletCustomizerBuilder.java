/*
 * Generates, into a WebApp, an editor for the inputs of another portlet model. It builds one or
 * more data-entry pages bound to an XML inputs variable, plus the action lists that copy those
 * inputs to and from that model's profile sets. doBuilderCall is the entry point. At design time
 * it defers itself from the Construction phase to Validation, and on that second pass it only
 * checks that every generated Next action found a matching method. Each normal pass adds, in
 * order, the config variable, the customizer linked object, the on-load handler, the Update
 * action, the inputs variable, optional tabs, the pages, a schema for the inputs and the buttons.
 * The nextPageActions and pageActionMap fields carry Next action names from the Construction pass
 * to the Validation pass, so both passes must reach the same instance in that order.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.BSConfig;
import com.valvatia.builders.core.api.ImportedModel;
import com.valvatia.builders.webapp.LinkedModelBuilder;
import com.valvatia.builders.webapp.adapters.PortletAdapterBuilder;
import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.SchemaGenerator;
import com.valvatia.builders.webapp.api.Tab;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.api.DataFieldDefinition;
import com.valvatia.builders.webapp.pageautomation.api.DataPage;
import com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.methods.portletcustomizer.PortletCustomizerUtil;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.LicenseUtils;
import com.valvatia.webapp.util.ModelActionAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements IExemplar through newInstance, which returns a fresh builder. The two non-static
 * fields are per-call state: they are written during the Construction pass and read during the
 * Validation pass.
 */
public class PortletCustomizerBuilder implements WebAppBuilder, IExemplar  {

    /* 
     *  This class serves as the builder for several types of portlet customizer interactions - model
     *  configuration and profiling.
     *  
     *  There is some convention in naming of methods and variables to help distinguish those that relate to
     *  the profile sets versus the model configuration.  
     */
    

    public static final String PORTLET_INFO_VAR_NAME = "_gen_portlet_info";

	/**
	 * Passed to setForm for the non-portal Update button, the Back and Next buttons and the tab
	 * builder.
	 */
	private static final String PORTLET_EDIT_FORM = null;

	/**
	 * Edit pages are named by appending a 1-based number, e.g. editPage1 to editPage3 for three
	 * pages. The main action and the initial selected tab both point at editPage1.
	 */
	public static final String EDIT_PAGE_NAME = "editPage";	
	/**
	 * Default name of the XML variable holding every mapped input. Code reads it through
	 * getInputsVarName so a subclass can substitute its own name.
	 */
	public static final String INPUTS_VARIABLE_NAME = "portletInputs";
	/**
	 * XML variable describing the target model (name, profile set, link action, inputs variable)
	 * for the customizer object at run time.
	 */
	public static final String CONFIG_VARIABLE_NAME = "modelData";
	/**
	 * Name under which the linked object of class getClassForLJO() is added. Generated actions
	 * call its methods as customizerUtil.methodName.
	 */
	public static final String LJO_NAME = "customizerUtil";
	public static final String LJO_CLASS = "com.valvatia.methods.portletcustomizer.PortletCustomizerUtil";
	/**
	 * Registered as a model action; addUpdateSupport fills the action list of this name, and the
	 * non-portal Update button fires it.
	 */
	public static final String UPDATE_ACTION_NAME = "Update";
	/**
	 * Default labels, used by getResourceString when the localized resource has no text for the
	 * key.
	 */
	public static final String UPDATE_BUTTON_LABEL = Messages.getString("PortletCustomizerBuilder.Update_7"); //$NON-NLS-1$
	public static final String OK_BUTTON_LABEL = Messages.getString("PortletCustomizerBuilder.OK_8"); //$NON-NLS-1$
	public static final String CANCEL_BUTTON_LABEL = Messages.getString("PortletCustomizerBuilder.Cancel_9"); //$NON-NLS-1$
   public static final String RUN_TARGET_BUTTON_LABEL = Messages.getString("PortletCustomizerBuilder.Run_Target_10"); //$NON-NLS-1$

   /**
    * Builder input naming a template file that is handed to each DataPage when present.
    */
   public static final String TEMPLATE_FILE = "TemplateFile";
   /**
    * Builder input; the same flag goes to the generation-time PortletCustomizerUtil and, via
    * setTreatTextAsXml, to the run-time linked object.
    */
   public static final String TREAT_TEXT_AS_XML = "TreatTextAsXml";  

	/**
	 * Default page template when tabs are off. The PageURL input overrides every one of these
	 * three defaults.
	 */
	public static final String DEFAULT_PAGE_URL_NO_TABS = "/factory/pages/default_portletcustomizerpage.html"; 
	/**
	 * Tabbed defaults: the vertical template is chosen only when Orientation is exactly
	 * "Vertical", and the horizontal one in every other case, including a missing input.
	 */
	public static final String DEFAULT_PAGE_URL_W_HTABS = "/factory/pages/default_tabbedcustomizerpage_horizontal.html";
	public static final String DEFAULT_PAGE_URL_W_VTABS = "/factory/pages/default_tabbedcustomizerpage_vertical.html";
	/**
	 * Base pages for the Tab builder, chosen by Orientation the same way and overridable with the
	 * BasePage input.
	 */
	public static final String DEFAULT_BASE_PAGE_URL_HTABS = "/factory/pages/default_portletcustomizer_pagetabsbase_horizontal.html";
	public static final String DEFAULT_BASE_PAGE_URL_VTABS = "/factory/pages/default_portletcustomizer_pagetabsbase_vertical.html";
	/**
	 * Default stylesheet, attached to each edit page by addStylesheet unless StylesheetURL gives
	 * another.
	 */
	public static final String DEFAULT_CSS = "/factory/pages/default_portalcustomizer.css";




	/**
	 * Builder input names for tab layout and styling, read in addTabSupport. Orientation is also
	 * read in createPages to choose the default page template.
	 */
	public static final String TabType = "TabType";
	public static final String Orientation = "Orientation";
	public static final String LabelElement = "LabelElement";
	public static final String TabUnselectedStyle = "TabUnselectedStyle";
	public static final String TabSelectedStyle = "TabSelectedStyle";
	public static final String TextUnselectedStyle = "TextUnselectedStyle";
	public static final String TextSelectedStyle = "TextSelectedStyle";
	public static final String AltTextElement = "AltTextElement";
	public static final String ImageNameTip = "ImageNameTip";
	public static final String ImagePrefix = "ImagePrefix";
	public static final String ImageSuffix = "ImageSuffix";
	public static final String SelectedImageSuffix = "SelectedImageSuffix";
	public static final String HoverImageSuffix = "HoverImageSuffix";

	/**
	 * Input names whose values are handed to each DataPage as its validation method and validation
	 * method behavior.
	 */
	public static final String POST_SAVE_METHOD = "PostSaveMethod";
	public static final String POST_SAVE_METHOD_BEHAVIOR = "PostSaveMethodBehavior";
    
    /**
     * Input naming a WebApp variable whose XML value supplies localized labels through
     * getResourceString.
     */
    private static final String LOCALIZED_RESOURCE_INPUT = "LocalizedResource";

	/**
	 * When this input is true, the Update action, the Back buttons and tab selection first ask the
	 * linked object for page errors and keep the user on the current page if there are any.
	 */
	private static final String REMAIN_IN_CUSTOMIZER = "RemainInCustomizer";


   /**
    * Imported by addButtons when not on a portal, or at design time, to declare the customizer
    * events.
    */
   public static final String PORTLET_CUSTOMIZER_EVENTS_MODEL = 
         "factory/core/PortletCustomizerEvents";
   /** 
    * Navigation string that will immediately reload the model instance with the current data.
    */
   private static final String RELOAD_OUTER_PAGE = 
      "webAppAccess.processAction(webAppAccess.getCurrentPage());\n    returnValue = null;"; 

    /**
     * Names of the generated Next actions, collected by createPages. The field is non-null only
     * after a design-time Construction pass has run on this instance.
     */
    Vector nextPageActions = null;
    /**
     * Maps each Next action name to the page that carries its button, so validateActions can name
     * the page in its warning.
     */
    HashMap pageActionMap = null;

    /**
     * Entry point for every generation phase. At design time it first shows any _Message input as
     * a warning. It then either schedules or runs the Validation check, and otherwise builds the
     * whole customizer. Any exception from the build steps is wrapped in a WebAppRuntimeException.
     */
    @Override
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs)
    {
    	
		// Only compared against the Construction and Validation phase names; other phases go
		// straight to generation.
		String phase = genContext.getGenerationPhase();

        if( genContext.isDesignTime() ) {

            String msg = builderInputs.getString("_Message", "");
            if( msg != null && msg.length() > 0 )
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        
           // Defers this same call to Validation and resets the action-tracking fields before
           // generation fills them. Execution then falls through and generates normally in this
           // pass.
           if ("Construction".equals(phase)) {
               genContext.deferBuilderCall("Validation", builderCall);
           		nextPageActions = new Vector(); 
           		pageActionMap = new HashMap();
           }

           // The deferred pass only checks the recorded Next actions and must not generate
           // anything a second time.
           if( "Validation".equals(phase) ) {
                validateActions(webApp, builderCall);
                return;
            }
        }
        
    	
        try {
				
			// Read here only to pass to the linked object at load. createPages reads it again for
			// its own helper.
			boolean treatTextAsXml = builderInputs.getBoolean(TREAT_TEXT_AS_XML, false);
        	
			String numPages = builderInputs.getString("NumPages", "1");
	    	// A non-numeric NumPages throws here and surfaces as a WebAppRuntimeException. A value
	    	// of 0 or below makes createPages build no pages.
	    	int nPages = Integer.parseInt(numPages);
	
	    	String portletModelName = 
	    			builderInputs.getString("ModelName", null);
	    	// Resolves a reference given relative to this model into a full model name. The result
	    	// may be null when the input is absent.
	    	portletModelName = LinkedModelBuilder.resolveRelativeModelReference(portletModelName, webApp);    	
	    	
	    	if( genContext.isDesignTime()) {
	            if (portletModelName != null) {

	            	// checkPortletInfo returns false only for a missing name, a self-reference or
	            	// a failed lookup. In those cases nothing at all is generated. Warnings alone
	            	// still allow generation to continue.
	            	if( !checkPortletInfo( getModelName( genContext ), portletModelName, builderCall )) {
	            		return;
	            	}
	            	
	   				// Records the target model as a dependency of this generation.
	   				genContext.addDependency( "Model", portletModelName );
	            }
	    	}
	    	
	    	boolean generateMain = builderInputs.getBoolean("GenerateMainAction", true);
	    	IXml mappings = builderInputs.getXml("PageInputMappings", null);
	    	boolean useTabbedPages = builderInputs.getBoolean("UseTabbedPages", false);
	
	    	// config data
	    	
			ModelActionAccess.addModelAction( webApp, UPDATE_ACTION_NAME );

			// Validate the page input mappings at design time.
			if( genContext.isDesignTime() ) {
    			// Warns about mappings whose Page is not an integer or is above nPages. It does
    			// not stop generation.
    			validateMappings(builderCall, mappings, nPages);
	    	}			

	    	// The ModelData document tells the linked object which model to load and which
	    	// variables hold the inputs and the data field info.
	    	Variable configVar = webApp.addVariable(CONFIG_VARIABLE_NAME, "XMLData");
	    	IXml configData = XmlUtil.create("ModelData");
	    	configData.setText("ModelName", portletModelName);
            // Adds at most one ProfileSetName element, chosen by whether this model is the
            // target's edit or configure model.
            buildProfileSetNameItemsForMode( genContext, configData, portletModelName, builderCall );
	    	configData.setText("LinkAction", "linkAction");
	    	configData.setText("ConfiguratorInputsVariable", getInputsVarName() );
	    	configData.setText("DataFieldInfoVariable", "DataFieldInfo");
	    	configVar.setValue(configData);
	    	configVar.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
	    	
			// The linked object whose methods all generated actions and buttons call at run time.
			Variable ljo = webApp.addLinkedObjectVariable(LJO_NAME, getClassForLJO());
			ljo.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
			

		    String onLoadHandlerName = "portletCustomizerOnLoad";
		    // Handler run on OnWebAppLoad. Its actions run in the order added: setModelName, then
		    // setTreatTextAsXml, then one setVariableFromProfileData per profile set (added in
		    // addUpdateSupport), so the flag and model are set before any inputs are filled.
		    ActionList onLoadHandler = webApp.addActionList( onLoadHandlerName );
			onLoadHandler.addAction(LJO_NAME + ".setModelName");
		    onLoadHandler.setVisibility(WebAppObject.NEVER_VISIBLE);

    		webApp.addEventListener("OnWebAppLoad", onLoadHandlerName );	    	
			
   			ActionListAction act = onLoadHandler.addMethodAction(LJO_NAME + ".setTreatTextAsXml");
			// The argument is Java source evaluated at run time, e.g. "new Boolean(true)".
			act.addArgumentSource("new Boolean(" + treatTextAsXml + ")");
			
			// Builds the Update action list and extends the on-load handler. It returns the
			// explicit profile sets keyed by set name with dots turned into underscores, which
			// createPages uses to resolve _explicit_profile_ inputs.
			Map explicitProfileSets = addUpdateSupport(webApp, builderCall, builderInputs, onLoadHandler);
	    	// portlet inputs
	    	
	    	Variable inputsVar = webApp.addVariable(getInputsVarName(), "XMLData");
	    	// Starts empty. createPages adds one child per mapped input, with its default value,
	    	// while building the first page.
	    	IXml portletInputs = XmlUtil.create(getInputsVarName());
	    	inputsVar.setValue(portletInputs);
	    	
	    	if (useTabbedPages) {
	    		// Must run before createPages so the default selected tab variable and
	    		// selectTabPage method exist when the pages are built.
	    		addTabSupport(genContext, webApp, builderCall, builderInputs);
			}
	    		    	
	    	if (generateMain) {
	    		// Optional entry action that opens the first edit page. It is generated when
	    		// GenerateMainAction is absent or true.
	    		ActionList main = webApp.addActionList("main");
	    		main.addAction("Page", "editPage1");
	    	}
	    	
	    	createPages(genContext, webApp, builderCall, builderInputs, explicitProfileSets, portletInputs);
	
	        // The schema is inferred from the sample data in the inputs variable, so it runs after
	        // createPages has added every input element. The namespace URI is the model name with
	        // slashes turned into underscores, e.g. "a/b/c" gives "a_b_c", or null when there is
	        // no model name.
	        SchemaGenerator schemaGen = new SchemaGenerator(builderCall, genContext);
			schemaGen.setName(getInputsVarName() + "Schema");
			schemaGen.setSampleData(getInputsVarName());
			schemaGen.setModifyVariable(true);
			schemaGen.setTargetNamespacePrefix( "pcml" );
			schemaGen.setTargetNamespaceURI( portletModelName == null ? 
					null : portletModelName.replace( '/', '_' ));
			schemaGen.invokeBuilder();

	    	// Runs after createPages, so the AllPages locations used for the buttons include every
	    	// edit page.
	    	addButtons( genContext, webApp, builderCall, builderInputs );

	        // Show a warning on the pages when profiling is restricted by the license.
		    if (LicenseUtils.isProfilingRestricted()) {
		    	Text text = new Text(builderCall, genContext);
		    	// Unquoted so the markup below is inserted as HTML rather than escaped text.
		    	text.setQuoteText(false);
	
		    	text.setText("<center>\n" +
		    	    "<span>-- Warning, you are not licensed for this use of profiling. --</span><br/>\n" +
		    	    "<center>");
		        // Placed after the element named TrialMessage on every page.
		        text.setPageLocation("AllPages NameSearch Update InsertAfter TrialMessage");
		    	text.invokeBuilder();
		    }
    	
        } catch (Exception e) {
        	// Checked exceptions and runtime failures alike leave doBuilderCall as a
        	// WebAppRuntimeException.
        	throw new WebAppRuntimeException(e);
        }
		

    }
    
    /**
     * Overridable so a subclass can supply its own linked object class under the same name
     * customizerUtil.
     */
    protected String getClassForLJO() {
        return LJO_CLASS;   
     }

	/**
	 * Adds buttons for one of two cases. On a portal or at design time it adds OK, an optional
	 * Clear and Cancel, all targeting URIs from the linked object. Otherwise it adds a single
	 * Update button that fires the Update model action. Labels come from the localized resource
	 * when it has text for the key.
	 */
	private void addButtons(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
	
		
		// buttons
		
		boolean onPortal = PortletAdapterBuilder.onPortal( genContext );
		
		// Builder input name for the optional Clear button; it defaults to false.
		boolean addClearButton = builderInputs.getBoolean("AddClearButtton", false);
	
		String localizedResource = builderInputs.getString(LOCALIZED_RESOURCE_INPUT, null);
			
			
        // At design time this branch runs even off a portal, so the portal buttons are the ones
        // generated for design.
        if( onPortal || genContext.isDesignTime() ) {
            Button btn = new Button(builderCall, genContext);
			String okLabel = getResourceString( webApp, localizedResource, "OK", OK_BUTTON_LABEL );
            btn.setLabel( okLabel );
            btn.setPageLocation("AllPages NameSearch okButton");
    		// A method-call reference, evaluated at run time, whose result is the URI the form
    		// posts to; it is not a model action.
    		btn.setAction("${MethodCall/" + LJO_NAME + ".getUpdateURI}");
            btn.setActionType("form");
       		btn.setIsModelAction(false);
    		btn.setPostActionBehavior("AlwaysReload");
            btn.invokeBuilder();

			if( addClearButton ) {
				btn = new Button(builderCall, genContext);
				String label = getResourceString( webApp, localizedResource, "Clear_Portlet_Data", "Clear Portlet Data" );
				btn.setLabel( label );
				btn.setPageLocation("AllPages NameSearch clearButton");
				btn.setAction("${MethodCall/" + LJO_NAME + ".getUpdateURI}");
				btn.setActionType("form");
				btn.setIsModelAction(false);
						
				// Adds an input mapping clearPortletData=true to the Clear button's form post,
				// which is the only difference between it and OK.
				IXml top = XmlUtil.create("top");
				IXml mapping = top.addChildElement("InputMapping");
				mapping.addChildWithText("Name", "clearPortletData");
				mapping.addChildWithText("Value", "true");

				btn.setInputMappings(top);
				btn.setPostActionBehavior("AlwaysReload");
				btn.invokeBuilder();
			}

			btn = new Button(builderCall, genContext);
			String label = getResourceString( webApp, localizedResource, "Cancel", CANCEL_BUTTON_LABEL );
			btn.setLabel( label );
			btn.setPageLocation("AllPages NameSearch cancelButton");
			// Cancel is a plain link to the URI from getCancelURI, so no form data is sent.
			btn.setAction("${MethodCall/" + LJO_NAME + ".getCancelURI}");
			btn.setActionType("link");
			btn.setIsModelAction(false);
			btn.setPostActionBehavior("AlwaysReload");
			btn.invokeBuilder();
        } else {

			Button btn = new Button(builderCall, genContext);
			String label = getResourceString( webApp, localizedResource, "Update", UPDATE_BUTTON_LABEL );
			btn.setLabel( label );
			btn.setPageLocation("AllPages NameSearch okButton");
			// Fires the Update action list built in addUpdateSupport, which saves each profile set
			// and reloads the target model.
			btn.setAction(UPDATE_ACTION_NAME);
			btn.setActionType("form");
			btn.setForm(PORTLET_EDIT_FORM);
    		btn.setPostActionBehavior("AlwaysReload");
			btn.invokeBuilder();
	    }
	    
        // Declare the customizer events when not on a portal or at design time.
	    if( !onPortal || genContext.isDesignTime()) {
			// Imports the events model that declares the customizer events.
			ImportedModel eventDeclaration = new ImportedModel(builderCall, genContext);
			eventDeclaration.setModelName( PORTLET_CUSTOMIZER_EVENTS_MODEL );
			eventDeclaration.invokeBuilder();
	    }
	}
	
	/**
	 * Only reports problems; it never changes the mappings. A Page of "3" with nPages 2 warns with
	 * "3". A Page of "x" warns with the raw text "x". Pages of 0 or below are not flagged.
	 */
	private void validateMappings(
		BuilderCall builder,
		IXml mappings,
		int nPages)
	{
		if (mappings == null)
		{
			builder.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("PortletCustomizerBuilder.No_input_mappings_specified._23")); //$NON-NLS-1$
		} else
		{
			for (IXml mapping = mappings.getFirstChildElement();
				mapping != null;
				mapping = mapping.getNextSiblingElement())
			{
				String badPg = null;
				// A missing Page text makes parseInt throw. badPg then stays null, so no warning
				// is added for that mapping.
				String pgNumStr = mapping.getText("Page");
				try
				{
					int pg = Integer.parseInt(pgNumStr);
					if (pg > nPages)
					{
						badPg = "" + pg;
				 
					}
				} catch (Exception e)
				{
					badPg = pgNumStr;
				}
				if (badPg != null)
				{
					String msg = StringUtil.printf(Messages.getString("PortletCustomizerBuilder.invalid_page_number"),badPg,mapping.getText("Input")); //$NON-NLS-1$ //$NON-NLS-2$
					builder.addMessage(BuilderCall.SEVERITY_WARNING, msg);
				}
			}
		}
	}

	/**
	 * Builds edit pages 1 to nPages. For each page it does three things. It imports the HTML page
	 * and attaches the stylesheet. It turns the input mappings into a DataPage, with fields from
	 * other pages hidden and custom field definitions for prompts and UI types. Finally it adds
	 * Back and Next buttons when tabs are off. The first page also fills portletInputs with one
	 * element per mapping.
	 */
	private void createPages( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, Map profileSetMap, IXml portletInputs) {

		boolean treatTextAsXml = builderInputs.getBoolean(TREAT_TEXT_AS_XML, false);
					
		// Generation-time helper used only to write default values into the inputs document. It
		// uses the same TreatTextAsXml setting as the run-time object.
		PortletCustomizerUtil portletCustomizerUtil = new PortletCustomizerUtil();
		portletCustomizerUtil.setTreatTextAsXml(treatTextAsXml);
		
		boolean remainInCustomizer = builderInputs.getBoolean(REMAIN_IN_CUSTOMIZER, false);
		
		String numPages = builderInputs.getString("NumPages", "1");
	    int nPages = Integer.parseInt(numPages);
	
	    String portletModelName = 
	    		builderInputs.getString("ModelName", null);
	    portletModelName = LinkedModelBuilder.resolveRelativeModelReference(portletModelName, webApp);

	    // Repeats the check made in doBuilderCall. A false result returns before any page is
	    // created.
	    if( genContext.isDesignTime()) {
            if (portletModelName != null) {

	            if( !checkPortletInfo( getModelName( genContext ), portletModelName, builderCall )) {
	            	return;
	            }
	    	}
	    }

		IXml mappings = builderInputs.getXml("PageInputMappings", null);
		String pageImport = builderInputs.getString("PageImport", null);
		
		IXml pageURLs = null;
		// Per-page URLs are used only when PageImport equals MultiplePages, ignoring case.
		// Otherwise every page uses defaultPageURL.
		if ("MultiplePages".equalsIgnoreCase(pageImport)) {
			pageURLs = builderInputs.getXml("PageURLs", null);
		}
		
		boolean useTabbedPages = builderInputs.getBoolean("UseTabbedPages", false);
		
		// PageURL always wins when set. The constant defaults only decide what is used when it is
		// absent.
		String defaultPageURL = null;
		if (!useTabbedPages)
		{
			defaultPageURL = builderInputs.getString("PageURL", DEFAULT_PAGE_URL_NO_TABS);
		} else
		{
			String orientation = builderInputs.getString(Orientation, null);
			if ("Vertical".equals(orientation))
			{
				defaultPageURL =
					builderInputs.getString("PageURL", DEFAULT_PAGE_URL_W_VTABS);
			} else
			{
				defaultPageURL =
					builderInputs.getString("PageURL", DEFAULT_PAGE_URL_W_HTABS);
			}
		}

		// Builder input read with a default of true and passed to each ImportedPage.
		boolean absoluteURLs = builderInputs.getBoolean("AbsoluteURLs", true);

		String stylesheetURL = builderInputs.getString("StylesheetURL", DEFAULT_CSS);

		String localizedResource = builderInputs.getString(LOCALIZED_RESOURCE_INPUT, null);
					
		String templateFile = builderInputs.getString(TEMPLATE_FILE, null);
		
		String postSaveMethod = builderInputs.getString(POST_SAVE_METHOD, null);
		String postSaveMethodBehavior = builderInputs.getString(POST_SAVE_METHOD_BEHAVIOR, null);

		// Page numbers are 1-based and converted to strings, because mappings and page definitions
		// refer to pages by their text.
		for (int i = 1; i <= nPages; i++)
		{
			String pgNum = "" + i;
			String pageName = EDIT_PAGE_NAME + pgNum;

			ImportedPage pg = new ImportedPage(builderCall, genContext);
			
			pg.setName(pageName);
			// Uses the first PageURLs entry whose PageNumbers list contains this page number, or
			// defaultPageURL when none matches.
			pg.setURL(
					getPageURL(pgNum, pageURLs, defaultPageURL));
			pg.setAbsoluteURLs(absoluteURLs);
			pg.invokeBuilder();
			
			addStylesheet( webApp, pageName, stylesheetURL, genContext, builderCall );
			

			IXml hiddenFields = XmlUtil.create("Fields");
			List overrideDFDs = new LinkedList();			
			// With no mappings there are no pages with data entry. Each page is still imported and
			// can still get Back and Next buttons.
			if( mappings != null && mappings.getFirstChildElement() != null ) {
				for (IXml mapping = mappings.getFirstChildElement();
					mapping != null;
					mapping = mapping.getNextSiblingElement())
				{
					String name = mapping.getText("Input");
					String prompt = mapping.getText("Prompt");
					String value = mapping.getText("DefaultValue");
					String type = mapping.getText("UIType");
					String extraData = mapping.getText("ExtraData");
	            	// Explicit profile inputs list the profiles of a set as choices. The set comes
	            	// from ProfileSetName or, failing that, from the name suffix. For example,
	            	// "_explicit_profile_my_set" looks up key "my_set", which addUpdateSupport
	            	// stores for set "my.set". extraData becomes a comma list of that set's
	            	// profile names.
	            	if (name.startsWith("_explicit_profile_")) {
	            		String profileSetName = mapping.getText("ProfileSetName"); 
	            		if (profileSetName == null) {
	            			String psKeyName = name.substring("_explicit_profile_".length());
	            			profileSetName = (String) profileSetMap.get(psKeyName); 
	            		}
	            		if( profileSetName != null ) {
	            			extraData = getProfilesForProfileSet(profileSetName);
	            		}
	            	}
					
					// Only on the first page, so each input element is created once no matter how
					// many pages there are.
					if( i == 1 ) {
						IXml child = portletInputs.addChildElement(name);
						portletCustomizerUtil.setProfileData(child, value);
					}
					
					// A prompt counts only when it is non-empty and differs from the input name. A
					// prompt equal to the name therefore adds no label.
					boolean hasPrompt = prompt != null && prompt.length() > 0 && !prompt.equals(name); 
					// TextInput and a missing type need no custom field definition. Any other type
					// is mapped by mapProfileToDFD.
					boolean nonDefaultType = type != null && !type.equals("TextInput");
	
					// A mapping with neither a custom prompt nor a custom type gets the DataPage's
					// inferred control and label.
					boolean overrideField = hasPrompt || nonDefaultType; 
									
					// Compared as text, so a Page of "01" does not match page "1" and the input is
					// hidden on every page.
					if (!pgNum.equals(mapping.getText("Page"))) {
						// inputs mapped to another page are hidden on this page
						
						IXml field = hiddenFields.addChildElement("Field");
						// Field reference in the form "[editPage2]editPage2/portletInputs/name"
						// for the default inputs variable.
						field.setText(StringUtil.strcat("[", pageName, "]", pageName, "/", getInputsVarName(), "/", name));
						
					} else if( overrideField) {
						
						// Built now but invoked only after the DataPage has created this page's
						// fields.
						DataFieldDefinition dataDef = new DataFieldDefinition(builderCall, genContext);
			   	 			   	 			
						if( hasPrompt ) {
		        			dataDef.setLabel(prompt);
	            		}
	            		
	            		if( nonDefaultType ) {
	            			mapProfileToDFD( dataDef, type, extraData );
	            		}
	            		    	
	            		IXml fields = XmlUtil.create("Fields");
				   	    IXml field = fields.addChildElement("Field");
				   	    field.setText(StringUtil.strcat("[", pageName, "]", pageName, "/", getInputsVarName(), "/", name));
				   	    dataDef.setFields(fields);

						overrideDFDs.add( dataDef );
					}
					
				}		
			
			
				// Reference-style DataPage bound to the inputs variable that infers a data-entry
				// control and a label for every input element.
				DataPage dataPage = new DataPage(builderCall, genContext);
				dataPage.setUsingDataPageReferenceStyle(true);
				dataPage.setPageName(pageName);
				dataPage.setTypedVariable("Variables/" + getInputsVarName());
				dataPage.setCreateTagsLocation("data");
				dataPage.setPageType("DataEntry");
				dataPage.setCreateTags(true);
				dataPage.setGenerateLabels(true);
				dataPage.setInferControl(true);
				dataPage.setPageType("DataEntry");
				
				if (postSaveMethod != null)
				{
					// Optional validation method, taken from the PostSaveMethod input, that the
					// DataPage runs after a successful save.
					dataPage.setValidationMethod(postSaveMethod);
				}
				if (postSaveMethodBehavior != null)
				{
					dataPage.setValidationMethodBehavior(postSaveMethodBehavior);
				}
				if( templateFile != null ) {
					dataPage.setTemplateFile(templateFile);
				}
				if( localizedResource != null ) {
					dataPage.setLocalizedResource(localizedResource);
				}

				// On success each page moves to the next one, and the last page stays on itself.
				// With 3 pages: page 1 goes to editPage2, page 2 to editPage3, and page 3 to
				// editPage3.
				String nextPage;
				if (i != nPages) {
					nextPage = EDIT_PAGE_NAME + (i + 1); 
				} else {
					nextPage = EDIT_PAGE_NAME  + i;
				}
				dataPage.setValidationSuccessAction(nextPage);
		
				dataPage.invokeBuilder();
				
				// A single hidden-field definition covers all inputs mapped to other pages, so
				// their values still travel with this page's form.
				if( hiddenFields.getChildren().size() > 0 ) {
					DataFieldDefinition dataDef = new DataFieldDefinition(builderCall, genContext);
					dataDef.setHide(true);
					dataDef.setFields(hiddenFields);
					dataDef.invokeBuilder();
				}

				// Override definitions run after the DataPage and the hidden fields, in mapping
				// order.
				Iterator ip = overrideDFDs.iterator();
				while( ip.hasNext() ) {
					DataFieldDefinition def = (DataFieldDefinition) ip.next();
					def.invokeBuilder();
				}
			}

			// Wizard-style Back button on every page after the first. It is skipped when tabs
			// provide the navigation.
			if (!useTabbedPages && i != 1)
			{ 
				Button btn = new Button(builderCall, genContext);
				btn.setPageLocation("Page " + pageName + " NameSearch prevButton");
				btn.setLabel(Messages.getString("PortletCustomizerBuilder.<_Back_93"));
				
				String buttonAction = null;
				// With RemainInCustomizer the button goes through a generated action named e.g.
				// editPage2_PreviousAction. Without it the button goes straight to the previous
				// page, e.g. editPage1.
				if (remainInCustomizer)
				{
					buttonAction = EDIT_PAGE_NAME + i + "_PreviousAction";
				} else
				{
					buttonAction = EDIT_PAGE_NAME + (i - 1);
				}
				btn.setAction(buttonAction);
				btn.setActionType("form");
				btn.setForm(PORTLET_EDIT_FORM);
				btn.invokeBuilder();
				
				if (remainInCustomizer)
				{
					// Generates the named action from the previous page name and this page's name,
					// with pageName plus "Error" as the error-related name, so Back honours page
					// errors.
					AbstractRuntimeAgent.createErrorTestAction(
						webApp,
						buttonAction,
						pageName + "Error",
						EDIT_PAGE_NAME + (i - 1),
						pageName);
				}
			
			}
			
			// Next button on every page but the last when tabs are off.
			if (!useTabbedPages && i != nPages)
			{
				Button btn = new Button(builderCall, genContext);
				btn.setPageLocation("Page " + pageName + " NameSearch nextButton");
				btn.setLabel(Messages.getString("PortletCustomizerBuilder.Next_>"));
				// Action named e.g. editPage1_NextAction. It is not created here, and
				// validateActions warns at design time when no method of that name exists.
				String buttonAction = EDIT_PAGE_NAME + i + "_NextAction";
				
				// Recording happens only when a Construction pass initialised the fields, which
				// occurs only at design time.
				if( nextPageActions != null) {
					nextPageActions.add( buttonAction );
					pageActionMap.put( buttonAction, pageName );
				}
				
				btn.setAction(buttonAction);
				btn.setActionType("form");
				btn.setForm(PORTLET_EDIT_FORM);
				btn.invokeBuilder();
			}
		}


	}

	/**
	 * Fills the Update action list and the on-load handler. For each profile set, in document
	 * order, it adds a numbered save call to Update and a matching numbered load call to the
	 * on-load handler. Update then loads the target model instance and reloads the page. It
	 * returns the explicit sets keyed by name with dots replaced by underscores.
	 */
	private Map addUpdateSupport(WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, ActionList onLoadHandler) {
		ActionList update = webApp.addActionList(UPDATE_ACTION_NAME);
		
		boolean remainInCustomizer = builderInputs.getBoolean(REMAIN_IN_CUSTOMIZER, false);
		
		// The generated code re-renders the current page and returns early when the linked object
		// reports page errors, so nothing is saved. It also sets the request attribute
		// valvatia.remainInCustomizer to "true".
		if (remainInCustomizer)
		{
			update.addCodeAction(
				"if(((Boolean) webAppAccess.callMethod(\""
					+ LJO_NAME
					+ ".checkPageErrors\")).booleanValue())");
			update.addCodeAction("{");
			update.addCodeAction(
			    StringUtil.strcat("    webAppAccess.getHttpServletRequest().setAttribute(\"", 
			            "valvatia.remainInCustomizer", "\", \"true\");"));
			update.addCodeAction("    webAppAccess.processPage(webAppAccess.getCurrentPage());");
			update.addCodeAction("    return null;");
			update.addCodeAction("}");
		}
		
		// Prefixes for the generated method-call names; the loop appends 1, 2, ... so each profile
		// set gets distinct calls.
		String setProfileDataCall = LJO_NAME + "SetProfileDataFromVariable";
		String getProfileDataCall = LJO_NAME + "SetVariableFromProfileData";
		
		

		IXml profileSetInfo = builderInputs.getXml("ProfileSets", null);
		int i = 1;
		Map explicitProfileSets = new HashMap(); 
		// Without ProfileSets only a warning is given. Update still loads the target model and
		// reloads the page.
		if (profileSetInfo == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("PortletCustomizerBuilder.No_profile_sets_specified_43")); //$NON-NLS-1$
		} else {
			for (profileSetInfo = profileSetInfo.getFirstChildElement();
				profileSetInfo != null;
				profileSetInfo = profileSetInfo.getNextSiblingElement())
			{
				String profileSetName = profileSetInfo.getText("Name");
				// A Java string literal for the generated call. It is the InputPrefix text when
				// that element exists, else the set Name, e.g. "\"my.set\"".
				String inputPrefix = "null";
				if (profileSetInfo.findElement("InputPrefix") != null) {
					inputPrefix =
						"\"" + profileSetInfo.getText("InputPrefix") + "\"";
				} else {
					inputPrefix = "\"" + profileSetInfo.getText("Name") + "\"";
				}

				// Saves the inputs variable into the profile set at Update time. Its arguments are
				// the variable name, the set name, the explicit flag and the prefix.
				ActionListAction item =
					webApp.addMethodCall(
						setProfileDataCall + i,
						LJO_NAME + ".setProfileDataFromVariable");
				item.addArgumentSource("\"" + getInputsVarName() + "\"");
				item.addArgumentSource("\"" + profileSetName + "\"");
				String isExplicit; 
				// Only Handling "values" is non-explicit. Any other value, or none, makes the set
				// explicit and records it for _explicit_profile_ inputs.
				if ("values".equals(profileSetInfo.getText("Handling"))) {
					isExplicit = "false";
				} else {
					isExplicit = "true";
					explicitProfileSets.put(profileSetName.replace('.', '_'), profileSetName);
				}
				item.addArgumentSource("new Boolean(" + isExplicit + ")");
				item.addArgumentSource(inputPrefix);
				
				update.addAction(setProfileDataCall + i);
				
				// Mirror call that fills the inputs variable from the profile set when the WebApp
				// loads, with the same four arguments.
				item =
					webApp.addMethodCall(
					    getProfileDataCall + i,
						LJO_NAME + ".setVariableFromProfileData");
				item.addArgumentSource("\"" + getInputsVarName() + "\"");
				item.addArgumentSource("\"" + profileSetName + "\"");
				item.addArgumentSource("new Boolean(" + isExplicit + ")");
				item.addArgumentSource(inputPrefix);
				onLoadHandler.addAction( getProfileDataCall + i) ;
				
				i++;
			}
		}

		
		// Runs after every profile set has been saved, then reloads the current page.
		update.addAction(LJO_NAME + ".loadTargetModelInstance");
		update.addCodeAction( RELOAD_OUTER_PAGE);

		return explicitProfileSets;
		
	}

	/**
	 * Adds the tab data variable, the selected-tab variable and a selectTabPage method. It then
	 * invokes a Tab builder that renders one tab per TabLabels entry at tab_location on every
	 * page. Clicking a tab posts the form and calls selectTabPage with that tab's id.
	 */
	private void addTabSupport(GenContext genContext, WebApp webApp, BuilderCall builderCall,
			BuilderInputs builderInputs)
	{
		Variable tabInfoVar = webApp.addVariable("customizerTabInfo", "XMLData");
		IXml tabsInfo = XmlUtil.create("tabs");
		boolean remainInCustomizer = builderInputs.getBoolean(REMAIN_IN_CUSTOMIZER, false);
		IXml labelMap = builderInputs.getXml("TabLabels", null);

		if (labelMap != null) {
			String localizedResource = builderInputs.getString(LOCALIZED_RESOURCE_INPUT, null);
			for (IXml mapping = labelMap.getFirstChildElement();
				mapping != null;
				mapping = mapping.getNextSiblingElement()) {

				String pageName = mapping.getText("PageName");   		
			    String tabLabel = mapping.getText("TabLabel");   		
			    // The resource key is the label with spaces turned into underscores, e.g. "General
			    // Settings" looks up "General_Settings", falling back to the label itself.
			    tabLabel = getResourceString( webApp, localizedResource, tabLabel.replace(' ', '_'), tabLabel );
			    
			    
			    IXml tabInfo = tabsInfo.addChildElement("tab");
			    // The tab id should be an edit page name, because selectTabPage processes the page
			    // with that id.
			    tabInfo.addChildWithText("id", pageName);
			    tabInfo.addChildWithText("label", tabLabel);				
			}
		}
		tabInfoVar.setValue(tabsInfo);
		
		Variable selectedTabPage = webApp.addVariable("selectedTabPage", "String");
		// editPage1 is selected before any tab is clicked.
		selectedTabPage.setValue(EDIT_PAGE_NAME + 1);

        // Generated method: it stores the chosen id in selectedTabPage and processes that page.
        // With RemainInCustomizer it first replaces the id with the current page when the linked
        // object reports page errors.
        Method selectTabPage = webApp.addMethod("selectTabPage");
        selectTabPage.addArgument("tabID", "String");
        selectTabPage.addLine("{");
		if (remainInCustomizer)
		{
			selectTabPage.addLine(
				"    if(((Boolean) webAppAccess.callMethod(\""
					+ LJO_NAME
					+ ".checkPageErrors\")).booleanValue())");
			selectTabPage.addLine("    {");
			selectTabPage.addLine("        // stay on the page if there were any Data Page errors");
			selectTabPage.addLine("        tabID = webAppAccess.getCurrentPage();");
			selectTabPage.addLine("    }");
		}
        selectTabPage.addLine("    webAppAccess.getVariables().setString(\"selectedTabPage\", tabID);");
        selectTabPage.addLine("    webAppAccess.processPage(tabID);");
        selectTabPage.addLine("}");

		String orientation = builderInputs.getString(Orientation, null);
		boolean isVertical = "Vertical".equals(orientation);
		String tabType = builderInputs.getString(TabType, null);
		String tabUnselectedStyle =
			builderInputs.getString(TabUnselectedStyle, "tabbedPagesTabCell");
		// A missing TabSelectedStyle defaults by orientation, so horizontal and vertical tabs get
		// different selected-cell classes.
		String tabSelectedStyle =
			builderInputs.getString(
				TabSelectedStyle,
				isVertical
					? "tabbedPagesVTabCellSelected"
					: "tabbedPagesHTabCellSelected");
		String textUnselectedStyle =
			builderInputs.getString(TextUnselectedStyle, "tabbedPagesTabText");
		String textSelectedStyle =
			builderInputs.getString(TextSelectedStyle, "tabbedPagesTabTextSelected");
		String altTextElement = builderInputs.getString(AltTextElement, null);
		String imagePrefix = builderInputs.getString(ImagePrefix, null);
		String imageSuffix = builderInputs.getString(ImageSuffix, null);
		String selectedImageSuffix =
			builderInputs.getString(SelectedImageSuffix, null);
		String hoverImageSuffix =
			builderInputs.getString(HoverImageSuffix, null);
		String basePage = null;
		if ("Vertical".equals(orientation))
		{
			basePage =
				builderInputs.getString(
					"BasePage",
					DEFAULT_BASE_PAGE_URL_VTABS);
		} else
		{
			basePage =
				builderInputs.getString(
					"BasePage",
					DEFAULT_BASE_PAGE_URL_HTABS);
		}

		Tab tabBuilder = new Tab(builderCall, genContext);
		tabBuilder.setName("PageTabs");
		tabBuilder.setTabType(tabType);
		tabBuilder.setOrientation(orientation);
		// Tabs are produced from the customizerTabInfo document, using its id and label elements.
		tabBuilder.setSourceData("${Variables/customizerTabInfo}");
		tabBuilder.setSelectedTabVariable("selectedTabPage");
		tabBuilder.setTabIDElement("id");
		tabBuilder.setLabelElement("label");
		tabBuilder.setTabUnselectedStyle(tabUnselectedStyle);
		tabBuilder.setTabSelectedStyle(tabSelectedStyle);
		tabBuilder.setTextUnselectedStyle(textUnselectedStyle);
		tabBuilder.setTextSelectedStyle(textSelectedStyle);
		tabBuilder.setAltTextElement(altTextElement);
		tabBuilder.setImagePrefix(imagePrefix);
		tabBuilder.setImageSuffix(imageSuffix);
		tabBuilder.setSelectedImageSuffix(selectedImageSuffix);
		tabBuilder.setHoverImageSuffix(hoverImageSuffix);
		tabBuilder.setBasePage(basePage);
		tabBuilder.setActionType("form");
		tabBuilder.setAction("selectTabPage");
		tabBuilder.setForm(PORTLET_EDIT_FORM);
   		// Builder input read here and passed to the Tab builder.
   		tabBuilder.setEarlyArgumentEvaluation(true);
   		tabBuilder.setIsModelAction(true);
		
		IXml top = XmlUtil.create("top");
	    IXml mapping = top.addChildElement("InputMapping");
	    mapping.addChildWithText("Name", "pageID"); 
	    // Each tab passes its own id, read from the loop variable, as pageID.
	    mapping.addChildWithText("Value", "${Variables/PageTabsLoopVar/id}"); 
		tabBuilder.setInputMappings(top);
		// Places the tabs at the element named tab_location on every page.
		PageLocation pageLocation =
			PageLocationConstructor.parsePageLocation(
				webApp,
				"AllPages NameSearch tab_location");
		tabBuilder.setPageLocation(pageLocation);
		tabBuilder.invokeBuilder();
	}

	/**
     * Given a model name, collects the profile set names for the customizer's mode
     * and adds the first one to the config data.
     * 
     */
    private void buildProfileSetNameItemsForMode( GenContext genContext, IXml configData, 
    			String portletModelName, BuilderCall builderCall ) {
        // Starts empty and is replaced or extended by mode. Only the first name collected ends up
        // in configData.
        List profiles = new ArrayList();

		PortletInfo portletInfo = getPortletInfo( portletModelName, builderCall );

        // A bit set: 1 when this model is the target's configure model, 2 when it is its edit
        // model, 3 for both, 0 for neither or when no PortletInfo is found.
        int mode = getMode( genContext, portletModelName, builderCall );

        // For neither mode, which includes the edit-defaults model, every profile set of the
        // target source model is a candidate.
        if( mode == MODE_NEITHER ) {
		    profiles = getProfileSetNames( portletModelName );
        } 
        
        // Remapped sets are added before explicit ones, so a remapped configure set is preferred
        // when one exists.
        if(( mode & MODE_CONFIG ) != 0 ) {
        	addProfileSetNames( profiles, portletInfo.getRemappedConfigureProfileSets() );
        	addProfileSetNames( profiles, portletInfo.getExplicitConfigureProfileSets() );
        }
        
        if(( mode & MODE_EDIT ) != 0 ) {
	        addProfileSetNames( profiles, portletInfo.getRemappedProfileSets() );
	        addProfileSetNames( profiles, portletInfo.getExplicitProfileSets() );
	    }
	    
        
        if( profiles.size() > 0 ) {
            configData.addChildWithText("ProfileSetName", profiles.get(0).toString() );
        }
    }


	/**
	 * Add the names in profileSets to the destination list.
	 * 
	 */
	private void addProfileSetNames(List names, Collection profileSets) {
		// Each element must be a ProfileSet; only its name is kept.
		Iterator i = profileSets.iterator();
		while( i.hasNext() ) {
			ProfileSet profileSet = (ProfileSet) i.next();
			names.add( profileSet.getName() );
		}
	}


    /**
     * Bit flags combined with | in getMode and tested with & by callers.
     */
    static private int MODE_NEITHER = 0;
    static private int MODE_CONFIG = 1;
    static private int MODE_EDIT = 2;

	/**
	 * Returns 0 without further checks when the target name is empty or no PortletInfo variable is
	 * found. Otherwise it compares this model's ID with the edit and configure model names in the
	 * PortletInfo.
	 */
	private int getMode( GenContext genContext, String portletModelName, BuilderCall builderCall ) {

		PortletInfo portletInfo = null;
		if( portletModelName != null && portletModelName.length() > 0 ) {
			portletInfo = getPortletInfo( portletModelName, builderCall );
		}
        
        int mode = MODE_NEITHER;
        
        if( portletInfo == null ) {
        	return MODE_NEITHER;
        }
        
        if( isEditModel( getModelName( genContext ), portletInfo )) {
        	mode |= MODE_EDIT;
        }
        if( isConfigModel( getModelName( genContext ), portletInfo )) {
        	mode |= MODE_CONFIG;
        }
        
		return mode;
	}
    
	/**
	 * Builds one ProfileValueInfo per profile definition entry, set by set in list order. Each
	 * pairs the entry with the same-named value from the set's default profile, or with null when
	 * that profile has no such value. The input name for each set comes from profileSetInputMap
	 * and may be null.
	 */
	public static List getProfileValueInfo(String modelName, List profileSetNames, Map profileSetInputMap) {
		ProfileSetStorageManager stgMgr = new ProfileSetStorageManager();

		List allDefs = new LinkedList();

		Iterator iSets = profileSetNames.iterator();
		while (iSets.hasNext()) {
			String setName = (String)iSets.next();
			ProfileSet profileSet = stgMgr.getProfileSet(setName,"Default");

			Profile profile = profileSet.getDefaultProfile();

			// Indexes the default profile's values by name so each definition entry finds its
			// value in one lookup.
			Map values = new HashMap();

			Iterator iVal = profile.getValues();
			while (iVal.hasNext()) {
				ProfileValue profVal =
					(ProfileValue) iVal.next();
				values.put(profVal.getName(), profVal);
			}

			ProfileDef profileDef = profileSet.getProfileDef();

			Iterator iDefs = profileDef.getEntries();
			while (iDefs.hasNext()) {
				ProfileDefEntry def =
					(ProfileDefEntry) iDefs.next();
				ProfileValue val = (ProfileValue) values.get(def.getName());
				String profileSetInput = (String)profileSetInputMap.get(setName); 
				allDefs.add(
					new ProfileValueInfo(setName,profileSetInput, def, val));
			}
		}

		return allDefs;
	}

	/**
	 * Joins the names of every profile in the set with commas, e.g. "A,B,C". A set with no
	 * profiles gives "".
	 */
	public static String getProfilesForProfileSet( String setName ) {
        String profiles = "";
        String sep = ""; 
		ProfileSetStorageManager stgMgr = new ProfileSetStorageManager();     
        ProfileSet profileSet = stgMgr.getProfileSet(setName);
        Iterator i = profileSet.getProfiles();    
        while( i.hasNext() ) {
            Profile profile = (Profile) i.next();
            profiles += sep + profile.getName();
            sep = ",";
        }
		return profiles;
	}
	  
    /**
     * Loads the source model by name and returns its profile set names.
     */
    public static List getProfileSetNames(String modelName) {
	    return SourceModelManager.getManager().load( modelName ).getProfileSetNames();    	
    }

	/**
	 * Finds the WebApp of the given model and returns the PortletInfo stored in the named
	 * variable, or null when that variable does not exist.
	 */
	public static PortletInfo getPortletInfo(
		String modelName,
		BuilderCall builderCall, 
		String infoVarName)
	{
        WebApp webApp = null;
        try {
            // A WrappedException is recovered from only when it carries a GenContainer holding a
            // WebApp element. Otherwise the exception is thrown again.
            webApp = WebAppUtils.getWebApp(modelName, null);
        } catch (WrappedException ex) { 
            // fall back to the WebApp in the GenContainer attached to the exception
            GenContainer genContainer = 
            	(GenContainer) ex.getProperty("valvatia.GenContainer");
            if (genContainer == null) {
            	throw ex;
            }
            GenElement element = genContainer.findSingleElement("WebApp");
            if (element == null) {
                throw ex;
            }
            webApp = (WebApp) element.getDomainObject();
            
        }
        
        // With no WebApp an error is added to the builder call, when one was given, and null is
        // returned.
        if (webApp == null) {
			if (builderCall != null)
			{
				String msg = StringUtil.printf(Messages.getString("PortletCustomizerBuilder.generation_error"),modelName); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			}
			return null;
		}
	
		Variable piVar = webApp.getVariable(infoVarName);
		PortletInfo pi = null;
		if (piVar != null)
		{
			pi = (PortletInfo) piVar.getValue();
		}
		return pi;
	
		
	}
	
	/**
	 * Uses the default PortletInfo variable name.
	 */
	public static PortletInfo getPortletInfo(String modelName, BuilderCall builderCall) {
		return getPortletInfo( modelName, builderCall, PORTLET_INFO_VAR_NAME );
	}

    /**
     * Attaches the stylesheet to the named page. Empty names or URLs do nothing, and a page that
     * does not exist is skipped silently.
     */
    private void addStylesheet( WebApp webApp, String pageName, String stylesheetURL, GenContext genContext, BuilderCall builderCall ) {
    
        if( pageName == null || pageName.length() == 0 ) {
            return;
        
        } else if( stylesheetURL == null || stylesheetURL.length() == 0 ) {
            return;
        }
        
        // A URL containing "${" becomes a run-time indirect reference output by a JSP expression,
        // so it is not checked on disk.
        if( stylesheetURL.indexOf("${") >= 0 ) {
            stylesheetURL = webApp.generateIndirectReference(stylesheetURL, "String");
            stylesheetURL = "<%= " + stylesheetURL + " %>";
        
        } else if( genContext.isDesignTime()
        			&& !stylesheetURL.startsWith("http") ) {  
        	
			// Relative URLs are resolved against the HTML root at design time, and a missing file
			// only produces a warning. URLs starting with "http" are not checked.
			File styleSheetFile = new File(BSConfig.getHtmlRootDir(), stylesheetURL);
			if (!styleSheetFile.exists())
			{
				builderCall.addMessage(
					BuilderCall.SEVERITY_WARNING,
					StringUtil.printf(Messages.getString("PortletCustomizerBuilder.0"),stylesheetURL)); //$NON-NLS-1$
			}
        }
        
        Page pg = webApp.getPage(pageName);
        if( pg != null ) {
            JSPUtils.addStylesheet(pg, stylesheetURL);
        }
    }

	/**
	 * Turns a profile UI type into data-entry control settings. Select and RadioBox take extraData
	 * as their option list, and RadioBox becomes RadioGroup. Any other type name is passed through
	 * unchanged as the control type.
	 */
	private void mapProfileToDFD( DataFieldDefinition dataDef, String type, String extraData ) {
		
		if( "Select".equals(type) ) {
			dataDef.setSelectOptionsSource("Specify");
			dataDef.setSelectOptions(extraData);
		} else if( "RadioBox".equals(type)) {
			dataDef.setSelectOptionsSource("Specify");
			dataDef.setSelectOptions(extraData);
			type = "RadioGroup";		
		} else if( "Checkbox".equals(type)) {
			// extraData is read as "checked,unchecked,label". For example, "Y,N,Accept" sets
			// checked to "Y", unchecked to "N" and the label to "Accept". A null extraData yields
			// no tokens.
			StringTokenizer tok = new StringTokenizer( extraData == null ? "" : extraData, "," );
			if( tok.hasMoreTokens() ) {
				dataDef.setCheckBoxCheckedValue( tok.nextToken() );
			}
			if( tok.hasMoreTokens() ) {
				dataDef.setCheckBoxUncheckedValue( tok.nextToken() );
			}
			// The third token is used only when no prompt already set a label.
			if( tok.hasMoreTokens() && dataDef.getLabel() == null ) {
				String label = tok.nextToken();
				if( label != null && label.length() > 0 ) {
				dataDef.setLabel( label );
				}
			}
			type = "CheckBox";
		} else if( "Disable/Enable".equals(type) ) {
			// An inverted checkbox: checked stores "false" and unchecked stores "true", so ticking
			// the box means "disabled" is false.
			dataDef.setCheckBoxUncheckedValue( "true" );
			dataDef.setCheckBoxCheckedValue( "false" );
			dataDef.setCheckBoxText("");
			type = "CheckBox";				
		}
		dataDef.setDataEntryControlType(type);                            		
		dataDef.setFieldBehavior("DataEntry");  		

	}

    /**
     * Read-only pairing of a profile definition entry with its default value and the set and input
     * names it came from, as produced by getProfileValueInfo.
     */
    public static class ProfileValueInfo {        
        private String profileSetName;
        private String profileSetInputName;
        private ProfileDefEntry entry;
        private ProfileValue value;
        
		ProfileValueInfo(String profileSetName, String profileSetInputName, ProfileDefEntry entry, ProfileValue value) {
			super();
			this.profileSetName = profileSetName;
			this.profileSetInputName = profileSetInputName;
			this.entry   = entry;
			this.value   = value;
		}
		

        public String getProfileSetName() {
	        return profileSetName;
        }
        
        public String getName() {
			return entry.getName();
		}
		
        /**
         * Returns null when the default profile had no value for this entry.
         */
        public String getValue() {
			return value == null ? null : value.getData();
		}
		/**
		 * A missing prompt, or the literal text "Prompt", falls back to the entry name.
		 */
		public String getPrompt() {
			String prompt = entry.getUIPrompt();
			if( prompt == null || prompt.equals("Prompt") ) {
				prompt = getName();
			}
			return prompt;
		}
		public String getUIType() {
			return entry.getUIType();
		}
		public String getUIExtraData() {
			return entry.getUIExtraData();
		}

        /**
         * Generates a unique name from the profile set input name and the value name,
         * with spaces and dots replaced by underscores.
         */
        public String getFullName() {
            
            // For example, input name "My Set" and entry "a.b" give "My_Set_a_b". With no input
            // name, "a.b" gives "a_b".
            String fullName = null;
            if( profileSetInputName != null && profileSetInputName.length() > 0 ) {
                fullName = profileSetInputName + "_" + getName();
            } else {
                fullName = getName();
            }
            fullName = fullName.replace(' ', '_');
            fullName = fullName.replace('.', '_');
            
            return fullName;
        }

        @Override
        public String toString() {
			// Debug text of the form "{ name - prompt = value, UIType = type, extraData = data }".
			return "{ " + getName() + " - " +  getPrompt() + " = " + getValue() 
				+ ", UIType = " + getUIType() + ", extraData = " + getUIExtraData() + " }";
		}
	}





    @Override
    public Object newInstance() {
        // Gives each request for an instance a new builder with empty tracking fields.
        return new PortletCustomizerBuilder();
    }

	
	/**
	 * Returns false after adding an error when the target name is empty, names this model itself,
	 * or its PortletInfo lookup throws. Otherwise it returns true, adding a warning when no
	 * PortletInfo exists, when this model is not among the target's edit, edit-defaults or
	 * configure models, or when it is both the edit and configure model.
	 */
	private boolean checkPortletInfo(
		String  thisModelName, 
	    String portletModelName,
	    BuilderCall builderCall ) {
	    
	    String msg = null;
	
	    if (portletModelName == null || portletModelName.length() == 0) {
	    	builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
	    			getMessageString("PortletCustomizerBuilder.Portlet_model_name_input_cannot_be_null_144")); //$NON-NLS-1$
	    	return false;
	
	    } else if( portletModelName.equals( thisModelName )) {
	    	builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
	    			getMessageString("PortletCustomizerBuilder.Portlet_model_cannot_reference_itself")); //$NON-NLS-1$
	    	return false;
		}
	    
	    PortletInfo pi = null;
	    try {
	        // Uses the overridable variable name, so a subclass's PortletInfo is found here.
	        pi = getPortletInfo( portletModelName, builderCall, getInfoVarName() );
	        
	    } catch (Exception e) {
	    	msg = StringUtil.printf(getMessageString("PortletCustomizerBuilder.no_portlet_info"), portletModelName, e.toString()); //$NON-NLS-1$
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			return false;
	    }
	    
		if (pi == null) {
		    msg = StringUtil.printf(getMessageString("PortletCustomizerBuilder.no_portlet_adapter"), portletModelName); //$NON-NLS-1$
		} else if( !isEditDefaultsModel(thisModelName, pi) && 
				   !isEditModel(thisModelName, pi) &&
		           !isConfigModel( thisModelName, pi )) {
		    msg = StringUtil.printf(getMessageString("PortletCustomizerBuilder.not_declared_editor"), portletModelName); //$NON-NLS-1$
		} else if( isEditModel(thisModelName, pi) && isConfigModel(thisModelName, pi)) {
		    msg = StringUtil.printf(getMessageString("PortletCustomizerBuilder.use_separate_models"), portletModelName); //$NON-NLS-1$
		}
		if (msg != null) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
		}
		return true;
	}

	/**
     * Get the variable name where we store the PortletInfo for this builder instance.
     * Subclasses may override this so their data does not collide with the
     * _gen_portlet_info variable name; they should then call the version of
     * getPortletInfo that takes a var name, passing this value.
     *  
     */
    protected String getInfoVarName() {
        return PORTLET_INFO_VAR_NAME;
    }

    /**
     * Equality on this model's ID. A null configure model name in the PortletInfo never matches.
     */
    private boolean isConfigModel(String modelName, PortletInfo pi) {
        return modelName.equals( pi.getCustomConfigurePageModel());
    }

	private boolean isEditModel(String modelName, PortletInfo pi) {
        return modelName.equals( pi.getCustomEditPageModel());
	}

	private boolean isEditDefaultsModel(String modelName, PortletInfo pi) {
		return modelName.equals( pi.getCustomEditDefaultsPageModel());
	}

    
    
        
	/**
	 * The ID of the model being generated, compared against the names held in PortletInfo.
	 */
	private String getModelName(GenContext context) {
		return context.getGenContainer().getGenerationSource().getModelID();
	}

	/**
	 * Runs in the deferred Validation pass. Each Next action recorded during Construction must by
	 * then exist as a WebApp method. For example, a missing editPage1_NextAction adds a warning
	 * naming editPage1.
	 */
	private void validateActions(WebApp webApp, BuilderCall builderCall) {

        String msg;
		Iterator i = nextPageActions.iterator();
		while( i.hasNext() ) {
		
			String name = (String) i.next();
			Method method = webApp.getMethod( name );
			if( method == null ) {
				String page = (String) pageActionMap.get( name );
		        msg = StringUtil.printf(getMessageString("PortletCustomizerBuilder.MissingPageInputs"), page, name);  //$NON-NLS-1$
			   	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);			
		   	}
		}
	}

	/**
	 * Given a source string, go through and replace every non-number character
	 * with the given separator.
	 * 
	 * Assume: "1, 2-3", '*' --> "1**2*3"
	 * 
	 * @param numberList
	 * @param separator
	 */
	private String normalize(String numberList, char separator) {
		// Returns null for a null input. Every non-digit character, including spaces, becomes one
		// separator.
		String normalizedString = null;
		if (numberList != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < numberList.length(); i++) {
				char c = numberList.charAt(i);
				buffer.append(Character.isDigit(c) ? c : separator);
			}
			normalizedString = buffer.toString();
		}
		return normalizedString;
	}

	/**
	 * Assume: a) customizerPageNumber is a non-negative integer
	 *         b) assignedPageNumbers is a list of non-negative integers separated by non-digits
	 * 
	 * @param customizerPageNumber [may be null]
	 * @param assignedPageNumbers [may be null]
	 */
	private boolean isPageMatch(String customizerPageNumber, String assignedPageNumbers) {
		boolean isMatch = false;
		if (customizerPageNumber != null && assignedPageNumbers != null) { 
		    customizerPageNumber = customizerPageNumber.trim();
		    assignedPageNumbers = assignedPageNumbers.trim();
		    if (customizerPageNumber.length() > 0 && assignedPageNumbers.length() > 0) {
		        customizerPageNumber = ',' + customizerPageNumber + ',';
		        assignedPageNumbers = ',' + normalize(assignedPageNumbers, ',') + ',';
				isMatch = assignedPageNumbers.indexOf(customizerPageNumber) > -1;
		    }
		}
		return isMatch;
	}

	/**
	 * This method gets the name of the HTML page given the current customizer page number and the 
	 * sets of information for all pages of the customizer.  If no match is found, returns the
	 * <i>defaultPageURL</i> input parameter.
	 * 
	 * @param customizerPageNumber customizer page number
	 * @param pageDefs all page definition information [may be null]
	 * @param defaultPageURL [may be null]
	 * @return HTML page name corresponding to <i>customizerPageNumber</i>, or <i>defaultPageURL</i>
	 * if no match is found
	 */
	private String getPageURL(String customizerPageNumber, IXml pageDefs,String defaultPageURL) {
		String pageURL = defaultPageURL;
		if (customizerPageNumber != null && customizerPageNumber.trim().length() > 0 && pageDefs != null) {
		    for (Iterator i = pageDefs.getChildren().iterator(); i.hasNext(); ) {
		        IXml pageDef = (IXml) i.next();
		        String assignedPageNumbers = pageDef.getText("PageNumbers");
		        if (isPageMatch (customizerPageNumber, assignedPageNumbers)) {
		            pageURL = pageDef.getText("PageURL");
		            break;
		        }
		    }
		}
		return pageURL;
	}
	
	/**
	 * Finds and returns a localized string from the given localized resource variable.  If the resource is not found, returns the 
	 * default value.
	 * 
	 * @param webApp webApp being built
	 * @param localizedResource name of localized resource variable
	 * @param resourceID id (or key) within the resource, e.g., NameElement
	 * @param defaultValue value returned if the resource is not found
	 * @return string 
	 */
	public static String getResourceString( WebApp webApp, String localizedResource, String resourceID,
			String defaultValue) {
		// Falls back to the default when the resource name is empty, the variable is missing, its
		// value is not XML, or the key's text is empty.
		String label = defaultValue;
		
		if( localizedResource != null && localizedResource.length() > 0 ) {
			Variable resourceVariable = webApp.getVariable(localizedResource);
			if( resourceVariable != null ) {
				Object value = resourceVariable.getValue();
				if( value instanceof IXml ) {
					IXml data = (IXml) value;
					String text = data.getText( resourceID );
					if( text != null && text.length( ) > 0 ) {
						label = text;
					}
				}
				
			}
		} 
		return label;
	}

	/**
	 * Overridable so a subclass can supply its own message texts for the keys used here.
	 */
	protected String getMessageString(String key) {
		return Messages.getString(key);
	}

	/**
	 * Overridable; every generated field path, variable name and argument for the inputs goes
	 * through this method.
	 */
	protected String getInputsVarName() {
		return INPUTS_VARIABLE_NAME;
	}



}
