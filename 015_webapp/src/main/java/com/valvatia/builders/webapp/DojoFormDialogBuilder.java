/*
 * Generates a Dojo dialog that shows a second page in an iframe inside a web app page, working
 * across the generation phases. The Construction call is only deferred. PostConstruction inserts
 * the dialog markup and enables the Dojo modules. It then adds either an opening button or link,
 * or a show-dialog method, wires the OK and Cancel buttons, the hidden Activator's onchange event,
 * the generated Java methods and a visibility setter. On success the call is deferred again, and
 * the later pass patches the OK button's generated onclick to submit the iframe's form and adds
 * Tab-key focus handlers. Instance fields set in PostConstruction carry the page and names into
 * that later pass, and the uniqueIds setting decides whether element IDs are literal or computed
 * per instance at run time.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.DojoEnable;
import com.valvatia.builders.webapp.api.DojoFormDialog;
import com.valvatia.builders.webapp.api.HTML;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.ActionInputOverrides;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

/**
 * Instance fields carry state between the phases of one builder call and between
 * doPostConstruction and its helpers; the helpers assume doBuilderCall has already assigned them.
 */
public class DojoFormDialogBuilder implements WebAppControlBuilder {
    private static final String SHOW_DOJO_DIALOG_PREFIX = "showDojoDialog";
    private static final String ACTION = "Action";
    private static final String ONCLICK = "onclick";
    private static final String OKBUTTON_SUFFIX = "DD_OkButton";
    private static final String CANCELBUTTON_SUFFIX = "DD_CancelButton";
    /**
     * Placeholder form name: it is given to the OK button as its form, and the later phase finds
     * it as document.forms["XXXXXX"] in that button's onclick and replaces it.
     */
    private static final String XXXXXX = "XXXXXX";
    /**
     * Imports for the generated wrapper method; its METHOD body uses PageAutomationMessages and
     * StringUtil, and IDGenerator when IDs are unique.
     */
    private static final String IMPORT1 = "com.valvatia.builderutilities.PageAutomationMessages";
    private static final String IMPORT2 = "com.valvatia.webapp.JSPSupport";
    private static final String IMPORT3 = "com.valvatia.util.StringUtil";  
    private static final String IMPORT4 = "com.valvatia.webapp.IDGenerator";
    
    private static final String DIALOG_WIDGET = "dijit.Dialog";
    private static final String WIDGET_REF = "wpf.widget.WidgetReference";
    /**
     * Dojo modules the page must load: the parser, the dialog widget and the widget reference used
     * by the two divs of PAGE_INSERT. This is parsed once into REQUIRES_XML and handed to
     * DojoEnable.
     */
    private static final String REQUIRES_XML_STRING = "<top>" + 
    "<InputMapping><Name>dojo.parser</Name></InputMapping>" + 
    "<InputMapping><Name>" + DIALOG_WIDGET + "</Name></InputMapping>" + 
    "<InputMapping><Name>" + WIDGET_REF + "</Name></InputMapping>" + 
    "</top>";
    private static final IXml REQUIRES_XML = XmlUtil.safeParseXml(REQUIRES_XML_STRING);
    
    private static final String OKBUTTON_REPLACE_SRC = "document.forms[\"" + XXXXXX + "\"]";
    /**
     * {0} receives the dialog ID expression, so the OK button submits the first form of the
     * document loaded in the dialog's iframe rather than a form on the outer page.
     */
    private static final String OKBUTTON_REPLACE_VAL = "dojo.byId(\"{0}DD_Frame\").contentWindow.document.forms[0]";
	
    /**
     * {0} is empty or "!" and {1} the ID expression. On the OK button Shift+Tab, and on the Cancel
     * button a plain Tab, moves focus to the dialog element, keeping keyboard focus inside the
     * dialog.
     */
    private static final String ON_KEY_DOWN = 
    	"if ({0}event.shiftKey && event.keyCode == 9) document.getElementById(\"{1}DD_Dialog\").focus();";

    private static final String UNIQUE_IDS = "valvatia.dojo.dfd.uniqueIds";
    /**
     * Read from configuration, default true, when the builder is created; when true every
     * generated ID goes through IDGenerator.getCurrentID at run time instead of using longName
     * directly.
     */
    private boolean uniqueIds = BSConfig.getPropertyBoolean(UNIQUE_IDS, true);
    
    private GenContext genContext; 
    private WebApp webApp;
    private BuilderCall builderCall;
    private BuilderInputs builderInputs;
    private Page page;
    /**
     * The Name input as given. shortName is its unique form in the web app, and longName prefixes
     * that with the model name. longName is used in element ids, names and page locations;
     * shortName is used in generated method and variable names.
     */
    private String name;
    private String longName;
    private String shortName;
    /**
     * The Page input: the page shown in the iframe, whose Error variable the wrapper method checks
     * and whose buttons may be hidden.
     */
    private String innerPageName;
    
    /**
     * Java body of the show-dialog method. {0} is the action to call, {1} a String array
     * expression of argument names and values, and {2} the ID text spliced into a Java string
     * literal. The returned JavaScript points the iframe at the action URL and shows the dialog.
     * '{' and '' are MessageFormat-style escapes for a brace and a single quote.
     */
    private static final String SHOW_DIALOG = 
    	"'{'\r\n" + 
    	"    String actionURL = JSPSupport.getActionURL(webAppAccess, webAppAccess.getBackchannelURLMapper(false),\"{0}\", {1});\r\n" + 
    	"    return \"var target = document.getElementById(''{2}DD_Frame'');target.src = ''\" + actionURL + \"'';\" + \"dijit.byId(''{2}DD_Dialog'').show();\";\r\n" + 
    	"}";

    /**
     * {0} is the ID expression used for ids and {3} the plain longName used for names, so
     * NameSearch page locations match even when ids are computed at run time. {1} is an optional
     * title attribute and {2} an optional style that lands on the iframe. The hidden Activator
     * input carries the onchange handler that performs the submit action.
     */
    private static final String PAGE_INSERT = "<div dojoType=\"dijit.Dialog\" id=\"{0}DD_Dialog\" {1} style=\"display:none;\" >\r\n" +
   	    "   <form name=\"{3}DD_DialogForm\" method=\"POST\">\r\n" +
	    "       <iframe name=\"{0}DD_Frame\" id=\"{0}DD_Frame\" {2}></iframe>\r\n" +
	    "       <br/>\r\n" +         
	    "       <input name=\"{3}DD_OkButton\" />"+
         "       <input type=\"button\" name=\"{3}DD_CancelButton\" value=\"\"  />\r\n" +
         "       <input type=\"hidden\" name=\"{3}DD_Activator\" id=\"{0}DD_Activator\" />\r\n" +

    "   </form>\r\n" +
    
    "</div>\r\n" + 
	"<div dojoType=\"wpf.widget.WidgetReference\" widget_ref=\"{0}DD_Dialog\" style=\"display:none;\" ></div>\r\n";

    /**
     * {0} is longName and {1} the outer page name; these locations find the inserted inputs by
     * their name attribute.
     */
    private static final String HTMLEVENT_PAGELOCATION = 
    	"Page {1} NameSearch {0}DD_Activator";
    
    private static final String OKBUTTON_PAGELOCATION = 
    	"Page {1} NameSearch {0}DD_OkButton";
    private static final String CANCELBUTTON_PAGELOCATION = 
    	"Page {1} NameSearch {0}DD_CancelButton";
    /**
     * Addresses both buttons at once, joined by a comma, for the class and style setters.
     */
    private static final String BOTHBUTTONS_PAGELOCATION = 
    	OKBUTTON_PAGELOCATION + ", " + CANCELBUTTON_PAGELOCATION;

    /**
     * Java body of the wrapper action run by the OK button. If the inner page's Error variable
     * holds messages, the returned JavaScript reloads the inner page into the iframe so they show.
     * Otherwise it hides the dialog and fires the Activator's onchange, which runs the Submit
     * action. {0} completes the iframe or dialog ID, and {1} is innerPageName.
     */
    private static final String METHOD=
    	"'{'\r\n" +
    	"    PageAutomationMessages errors = null;" + 
    	"    if (webAppAccess.getVariables().getVariable(\"{1}Error\") != null)" +
    	"        errors = (PageAutomationMessages)webAppAccess.getVariables().getObject(\"{1}Error\");\r\n" +
    	"    if (errors != null && errors.hasMessages()) '{'\r\n" +
    	"        return StringUtil.strcat(\"window.open(''\", \r\n" + 
    	"                                 webAppAccess.getPartialPageRefreshURL(\"{1}\", false), \r\n" + 
    	"                                 \"'', ''{0} ,\"DD_Frame'');\");\r\n" + 
    	"    } else '{'\r\n" + 
    	"        return StringUtil.strcat(\"dijit.byId(''{0},\r\n" + 
    	"                                 \"DD_Dialog'').hide();document.getElementById(''{0},\r\n" +
    	"                                 \"DD_Activator'').onchange();\");\r\n" + 
    	"    }\r\n" + 
    	"}";

    /**
     * Returns the stored Displayed value, or "show" when it is empty, and resets it to "hide".
     * After a first call returns "show", the next returns "hide" unless the variable is set again.
     */
    private static final String TEST_METHOD=
    	"'{'\r\n" +
    	"    String s = webAppAccess.getVariables().getString(\"{0}Displayed\");\r\n" +
    	"    webAppAccess.getVariables().setString(\"{0}Displayed\", \"hide\");\r\n" +
    	"    return (s==null || s.length() == 0) ? \"show\" : s;\r\n" +
    	"}";

    /**
     * Reuses BaseWebAppActionBuilder to build a wrapper around the show-dialog target action. As
     * an inner class, its setup writes the fields it inherits, not the enclosing builder's fields
     * of the same names.
     */
    public class ActionMethodCreator extends BaseWebAppActionBuilder {
        public void setup(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
            this.genContext = genContext;
            this.builderCall = builderCall;
            this.builderInputs = builderInputs;
            this.webApp = webApp;
        }
        
        /**
         * Called by DojoFormDialogBuilder to generate the wrapper action
         * @return Wrapper action name, or null if not to be called
         */
        public String generateWrapperAction() {
            // theAction and wrapperActionName are inherited fields, set here before
            // buildWrapperAction runs.
            theAction = builderInputs.getString("Action", null);
            if (theAction == null || theAction.length() == 0)
            	return null;
            // base action type 1 needs no wrapper
            if (WebAppUtils.getBaseActionType(webApp,theAction) == 1)
            	return null;
            // The unique name is derived from "_gen_call" and the action name, so it does not
            // clash with existing actions.
            wrapperActionName = getUniqueActionName("_gen_call", theAction);
            buildWrapperAction();
            return wrapperActionName;
        }
    }
    
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.WebAppControlBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs, com.valvatia.builders.webapp.pagelocation.PageLocation)
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs,
            PageLocation pageLocation) {
        
        // Construction only reschedules the call, so the real work runs in the PostConstruction
        // phase.
        if (genContext.getGenerationPhase().equals("Construction")) {
        
            genContext.deferBuilderCall("PostConstruction",builderCall);
        
        } else if (genContext.getGenerationPhase().equals("PostConstruction")) {

        	// do the real work here; on success defer this BC
        	// to the Validation phase as well.
        	this.genContext = genContext;
            this.webApp = webApp;
            this.builderCall = builderCall;
        	this.builderInputs = builderInputs;
        	
            name = builderInputs.getString("Name", null);
            innerPageName = builderInputs.getString("Page", null);
        	shortName = webApp.generateUniqueName(name);
        	// For example, model "apps/demo" with short name "dlg1" gives longName
        	// "apps_demo_dlg1".
        	longName = webApp.getModelName().replace('/','_') + "_" + shortName;
	
            // The later phase is scheduled only when setup succeeds. That branch reads page and
            // longName, which only PostConstruction assigns, so it depends on that earlier call on
            // this same instance.
            boolean wantValidation = doPostConstruction(pageLocation);
            if (wantValidation)
                genContext.deferBuilderCall("Validation",
                        builderCall);

        } else {
            // Validation phase
            // Point the OK button's form reference at the form inside the dialog's
			// iframe and set keyboard focus handlers on both buttons.
			String okbuttonName = longName + OKBUTTON_SUFFIX;
			// Reached for any phase other than Construction and PostConstruction, which includes
			// the call deferred to Validation above.
			String cancelbuttonName = longName + CANCELBUTTON_SUFFIX;

			// Generate onKeyDown scripts
			String okOnKeyDownScript = StringUtil.printf(ON_KEY_DOWN, 
				"", getCurrentIdExpr(longName));
			// The OK script gets an empty prefix (Shift+Tab) and the Cancel script gets "!" (plain
			// Tab).
			String cancelOnKeyDownScript = StringUtil.printf(ON_KEY_DOWN,
				"!", getCurrentIdExpr(longName));

			IXml pageXML = page.getContents();
			XmlTreeWalker walker = new XmlTreeWalker(pageXML);
			// Walks elements in document order. OK precedes Cancel in the inserted markup, so the
			// break at Cancel comes after OK has been patched.
			while (walker.hasNext())
			{
				pageXML = walker.getCurrent();
				String namex = pageXML.getAttribute("name");
				if (okbuttonName.equals(namex))		        	  
	            {
					// With unique IDs off and longName "m_dlg", document.forms["XXXXXX"] becomes
					// dojo.byId("m_dlgDD_Frame").contentWindow.document.forms[0].
					String onclickatt = pageXML.getAttribute(ONCLICK);	
					onclickatt = StringUtil.replace(onclickatt, OKBUTTON_REPLACE_SRC,
	            	  StringUtil.printf(OKBUTTON_REPLACE_VAL, getCurrentIdExpr(longName)));
					pageXML.setAttribute(ONCLICK, onclickatt);			
					// Set onKeyDown script on OK button
					pageXML.setAttribute("onKeyDown", okOnKeyDownScript);
	            }			
				else
		        if (cancelbuttonName.equals(namex))
		        {
					// Set onKeyDown script on Cancel button
					pageXML.setAttribute("onKeyDown", cancelOnKeyDownScript);
					break;
		        }
	
				walker.next();
			}
        }
    }
	
    /**
     * Returns false after adding an error message when no target page, page or body element is
     * found; nothing has been added to the web app at those points.
     */
    public boolean doPostConstruction(PageLocation pageLocation) {
        
        // Only "Action" means the dialog is opened by a generated method; any other value means a
        // button or link at pageLocation opens it.
        String actionKind = builderInputs.getString("ButtonOrLink", "Button");
        
        String targetPage = getPageName(pageLocation,actionKind);
        if (StringUtil.isEmpty(targetPage)) {
            builderCall.addMessage (1, DojoMessages.getString("DojoFormDialogBuilder.3") ); //$NON-NLS-1$ 
            return false;
        }
        page = webApp.getPage (targetPage);
        if (page == null) {
            String m = StringUtil.printf (DojoMessages.getString("DojoFormDialogBuilder.1"), targetPage); //$NON-NLS-1$ 
            builderCall.addMessage (1,m );
            return false;
        }
        
        // Replaces the input with the page's own name for the names and locations built below.
        targetPage = page.getName();
        
        IXml body = getBodyElement();
        if ( body == null ) {
            String m = DojoMessages.getString("DojoFormDialogBuilder.2");   //$NON-NLS-1$
            builderCall.addMessage (1,m );
            return false;
        }
        
        // The dialog markup goes after the chosen body child, under an insert named "DD_" plus
        // longName; the visibility setter later targets this same location.
        PageLocation pageLoc = PageLocationConstructor.addInsert ( 
            PageLocationConstructor.createPageLocation(page,body),
            "After", 
            "DD_" + longName );
        
        // Now for the page insert
        HTML html = new HTML (builderCall,genContext);
        html.setPageLocation (pageLoc);
        html.setHTML ( makePageInsertText() );
        html.setParseMode ("guess");
        html.invokeBuilder();
        
        // add the required javascript library and modules to page
        DojoEnable dojoAdder = new DojoEnable (builderCall,genContext);
        // Named from longName so that each dialog's DojoEnable call has its own name.
        dojoAdder.setName(this.longName + "DDEnable");
        dojoAdder.setPageName (targetPage);
        dojoAdder.setRequiresList (REQUIRES_XML);
        dojoAdder.invokeBuilder();
    
        if (!StringUtil.equals (actionKind,ACTION))
            addActionUI (pageLocation,targetPage);
        else
            // targetting an action - just generate the show dialog
            generateShowDialogAction();
    
        // We need to do two actions here - set up the onchange JavaScript on iframe id+Activator,
        // and add our wrapper action 
        
        // first the onchange
        HTMLEventAction hea = new HTMLEventAction (builderCall,genContext);
        hea.setPageLocation ( StringUtil.printf (HTMLEVENT_PAGELOCATION, longName, targetPage) );
        hea.setEventName ("onchange");
        // transferBI drops the six-character "Submit" prefix, so SubmitAction becomes Action and
        // SubmitScript becomes Script on the event action.
        transferBI ("SubmitAction",6,hea);
        transferBI ("SubmitActionType",6,hea);
        transferBI ("SubmitActionTypeUI",6,hea);
        transferBI ("SubmitActionURL",6,hea);
        transferBI ("SubmitEarlyArgumentEvaluation",6,hea);
        transferBI ("SubmitIsModelAction",6,hea);
        transferBI ("SubmitScript",6,hea);
        transferBI ("SubmitShowAdvancedPostActionBehaviors",6,hea);
        transferBI ("SubmitPostActionBehavior",6,hea);
        transferBI ("SubmitRefreshPageLocation",6,hea);
        transferBI ("SubmitDefaultRefreshPageLocation",6,hea);
        IXml ims = builderInputs.getXml ("SubmitInputMappings",null);
        // Cloned so the event action gets its own copy of the mappings rather than the node held
        // by this call's inputs.
        if (ims != null ) ims = ims.cloneElement();
        hea.setInputMappings( ims );
        hea.invokeBuilder();
        
        // add the wrapper action
        String wrapperActionName = shortName + "DD_Wrapper";
        // The OK button's action. It returns JavaScript built from METHOD, and the imports cover
        // the types its body names.
        Method m = webApp.addMethod(wrapperActionName);
        m.setBody ( makeTextForMethod() );
        m.setReturnType ("String");
        m.addImport (IMPORT1);
        m.addImport (IMPORT2);
        m.addImport (IMPORT3);
        m.addImport (IMPORT4);

        // add the submit button
        Button structType = new Button (builderCall,genContext);
        structType.setPageLocation (StringUtil.printf(OKBUTTON_PAGELOCATION, longName, targetPage));
        structType.setLabel ( builderInputs.getString ("OKButtonText", null) );
        
        // Invoke post action behavior of ActionResult
        structType.setPostActionBehavior("EvalJavaScript");
        structType.setRenderOuterPage(false);
        
        structType.setBreakContainment(false);
        structType.setPreservePage (false);
        structType.setActionType("form");
        structType.setIsModelAction (true);
        structType.setEarlyArgumentEvaluation (true);
        structType.setAction(wrapperActionName);
        // Placeholder form; the later phase rewrites the resulting document.forms reference to
        // point at the iframe's form.
        structType.setForm(XXXXXX);
        structType.invokeBuilder();
        
        // add the cancel button
        structType = new Button (builderCall,genContext);
        structType.setPageLocation (StringUtil.printf(CANCELBUTTON_PAGELOCATION,longName, targetPage));
        structType.setLabel ( builderInputs.getString ("CancelButtonText", null) );
        structType.setActionType("script");
        
        // The dialog is only hidden on the client; no action runs on Cancel.
        structType.setScript ( "dijit.byId('" + getCurrentIdExpr (longName) + "DD_Dialog').hide()");
        structType.invokeBuilder();
        
        // apply class/style modifiers to ok and cancel
        addButtonStyle (targetPage,"ButtonClass","class");
        addButtonStyle (targetPage,"ButtonStyle","style");
    
        // The inner page may be absent, in which case neither the scriptlet nor the button hiding
        // is applied.
        Page innerPage = webApp.getPage(innerPageName);
        if (innerPage != null){
            IXml contents = innerPage.getContents();
            IXml htmlNode = contents.findElement( "HTML" );
            // This JSP scriptlet, inserted before the HTML element, sets the
            // PORTLET_CONTAINER_TYPE request attribute to "fake" when the inner page renders.
            IXml node = XmlUtil.create("HTMLWRAPPER");
            node.addCDATASection("<% request.setAttribute(com.valvatia.adapters.Constants.PORTLET_CONTAINER_TYPE, \"fake\");  %>\n");
            contents.insertBefore(node, htmlNode );

            if (builderInputs.getBoolean(Constants.HideButtons, false)){
                /** we want to hide these buttons so we walk through all the INPUT 
                  * tags that are there, grabbing those whose TYPE is SUBMIT
                  * we also want to grab any input buttons with type button
                  **/
                IXml child = contents;
                // The root is examined first. Each step fetches the next node before the current
                // one may be removed, so the walk does not continue from the removed node.
                XmlTreeWalker walker = new XmlTreeWalker(contents);
                while (child != null){
                    contents = child;
                    child = walker.hasNext() ? walker.getNext() : null;
                    // Tag and type are matched case-insensitively; inputs of type submit or button
                    // are removed, and other inputs stay.
                    if (contents.getName().equalsIgnoreCase("input")){
                        String st = contents.getAttribute("type");
                        if("submit".equalsIgnoreCase(st) || "button".equalsIgnoreCase(st))
                            contents.getParentElement().removeChildElement(contents);   
                    }
                }
            }
        }
        

        // add a String variable recording whether the dialog is displayed
        // and a method which returns "show" or "hide" for the dialog.
        String vname = shortName + "Displayed";
        // The Displayed variable and this method feed the VisibilitySetter below, whose
        // method-call value decides whether the dialog insert is shown.
        String methodName = shortName + "ShouldDisplay";
        m = webApp.addMethod(methodName);
        m.setReturnType ("String");
        m.setBody ( makeTextForTestMethod() );
        webApp.addVariable(vname,"String").setPersistFlag (3);
    
        // now add a visibility setter on the div
        VisibilitySetter vs = new VisibilitySetter (builderCall,genContext);
        vs.setPageLocation(pageLoc);
        vs.setComparisonType("HideWhenFalse");
        vs.setFirstValue ("${MethodCall/" + methodName + "}");
        vs.invokeBuilder();

        return true;
    }

    /**
     * Copies an optional string input onto the named attribute of both dialog buttons; wpf is the
     * outer page name.
     */
    private void addButtonStyle(String wpf, String inputName, String attribute) {
        String s = builderInputs.getString(inputName, null);
        if (s != null){
            AttributeSetter as = new AttributeSetter (builderCall,genContext);
            as.setPageLocation(StringUtil.printf (BOTHBUTTONS_PAGELOCATION, longName, wpf));
            as.setAttributeName(attribute);
            as.setAttributeValue(s);
            as.invokeBuilder();
        }
    }

    /**
     * Finds BODY in upper or lower case and scans its children from the end, returning the last
     * child not named HTMLContent. If every child is HTMLContent, the loop ends on the first
     * child; no body or no children gives null.
     */
    private IXml getBodyElement() {
        IXml pageXML = page.getContents();
        
        IXml pageBody = pageXML.findElement ( "//BODY" );
        if (pageBody == null)
        	pageBody = pageXML.findElement( "//body" );
        IXml body = null;
        if ( pageBody != null ) {
            List l = pageBody.getChildren();
            for ( int i = l.size()-1; i >= 0; i-- ) {
                body = (IXml)l.get(i);
                if ( !body.getName().equals ("HTMLContent") )
                    break;
            }
        }
        return body;
    }

    /**
     * With "Action" the page comes from TargetPage. Otherwise the location must resolve to exactly
     * one entry, whose page is used. Zero or several entries add a message and return null, as a
     * null location also does, and the caller then reports the missing page.
     */
    private String getPageName( PageLocation pageLocation, String actionKind) {
        String pageName = null;
        if ( StringUtil.equals(actionKind,ACTION) )
            pageName = builderInputs.getString ("TargetPage",null);
        else {
            if (pageLocation != null ) {
                Collection locations = pageLocation.getLocations();
                if (locations.size() != 1 )
                    builderCall.addMessage (1, DojoMessages.getString("DojoFormDialogBuilder.0"));
                else
                    pageName = ((PageLocationEntry)locations.iterator().next()).getPage().getName();

            }
        }        
        return pageName;
    }

    /**
     * Adds the opening button or link at the given location. Its action result loads into the
     * dialog's iframe through the target, and its onclick first shows the dialog.
     */
    private void addActionUI( PageLocation pageLoc, String targetPage) {
        
        BaseBuilderAPI bi = null;
        
        String targetStr = getCurrentIdExpr (longName) + "DD_Frame";
        
        String addButtonLabel = builderInputs.getString ("ButtonLinkText",null);
        IXml mappings = builderInputs.getXml ("InnerInputMappings",null);
        if ( mappings != null )
        	mappings = mappings.cloneElement();
        
        // Exactly "Link" gives a link; any other value gives a button.
        if ( builderInputs.getString("ButtonOrLink","Button").equals ("Link")) {
            bi = new Link (builderCall,genContext);
            ((Link)bi).setPageLocation(pageLoc);
            ((Link)bi).setText(addButtonLabel);
            ((Link)bi).setTarget(targetStr);
            ((Link)bi).setInputMappings ( mappings );
            ((Link)bi).setPostActionBehavior("Standalone");
        }
        else {
            bi = new Button(builderCall,genContext);
            ((Button)bi).setPageLocation(pageLoc);
            ((Button)bi).setLabel(addButtonLabel);
            ((Button)bi).setTarget(targetStr);
            ((Button)bi).setInputMappings ( mappings );
            ((Button)bi).setPostActionBehavior("Standalone");
        }
        
        // Drops the five-character "Inner" prefix, so InnerActionURL becomes ActionURL.
        transferBI ("InnerAction",5,bi);
        transferBI ("InnerActionType",5,bi);
        transferBI ("InnerActionTypeUI",5,bi);
        transferBI ("InnerActionURL",5,bi);
        transferBI ("InnerEarlyArgumentEvaluation",5,bi);
        transferBI ("InnerIsModelAction",5,bi);
        transferBI ("InnerScript",5,bi);
        
        bi.invokeBuilder();
        
        // prepend showing the dialog to the onclick of the button or link
        AttributeSetter as = new AttributeSetter (builderCall,genContext);
        as.setPageLocation(pageLoc);
        as.setAttributeName(ONCLICK);
        as.setAttributeValue( 
        		StringUtil.strcat(
        				"dijit.byId(&quot;", 
        				getCurrentIdExpr (longName),
        				"DD_Dialog&quot;).show()") );
        // The show call is placed before any existing onclick, joined with ";". &quot; is used
        // because the value sits inside an HTML attribute.
        as.setHandleExisting("PrependNew");
        as.setSeparator(";");
        as.invokeBuilder();
    }

	/**
	 * Builds a method named showDojoDialog plus shortName with its first letter upper-cased; for
	 * example, dlg1 gives showDojoDialogDlg1. Each argument of the target action becomes both a
	 * String argument and an input mapping named action_ArgN.
	 */
	private void generateShowDialogAction() {
		String targetACtion = builderInputs.getString(Constants.TargetAction, null);
		// Without a target action, an error is added and no method is created.
		if (StringUtil.isEmpty(targetACtion)) {
			String m = DojoMessages.getString("DojoFormDialogBuilder.4");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, m);
			return;
		}

        // do the wrapper action first
		
		Method m = webApp.addMethod( SHOW_DOJO_DIALOG_PREFIX + StringUtil.ucFirstChar(shortName));
		
		IXml inputs = XmlUtil.create("Inputs");
		BuilderInputs wrapperBI = new XmlBuilderInputs (inputs);
		wrapperBI.setBoolean("EarlyArgumentEvaluation", true);
		wrapperBI.setString("Action",targetACtion);
		IXml mappings = XmlUtil.create("top");
		String[] sa = new MethodInfoHelper(webApp,targetACtion).getArgumentTypes();
		// Builds name/value pairs. For target action act with two arguments this gives new
		// String[] {"act_Arg1", act_Arg1, "act_Arg2", act_Arg2}; with none it gives new String[]
		// {}.
		StringBuffer sb = new StringBuffer ("new String[] {");
		for (int i = 0; i < sa.length; i++) {
			IXml specificElement = mappings.addChildElement("InputMapping");
			String name = targetACtion + "_Arg" + ( 1 + i) ;
			specificElement.addChildWithText ("Name", name );
			sb.append ( "\"" ).append(name).append ("\", ").append(name);
			if ( (i+1) < sa.length )
			    sb.append (", ");
			// each mapped argument is also a String argument of the method
			m.addArgument(name,"String");
		}
		sb.append ("}");
		wrapperBI.setXml("InputMappings",mappings);
		ActionMethodCreator wrapper = new ActionMethodCreator();
		wrapper.setup (genContext,webApp,builderCall,wrapperBI);
		String wrapperActionName = wrapper.generateWrapperAction();
		// A null result means no wrapper was built, either because the action is empty or because
		// its base action type is 1, so the target action is called directly.
		if (wrapperActionName == null)
			wrapperActionName = targetACtion;
		// end wrapper action 

		// now build the actual method showDojoDialogXXX
		m.setBody(makeTextForShowDialogMethod (sb, wrapperActionName));

		m.setReturnType ("String");
		// set evalReturnAsJavaScript override for the method
		ActionInputOverrides.setEvalReturnAsJavaScriptOverride(webApp,m.getName());
	}

	/**
	 * With unique IDs, {2} closes the Java string literal, adds the runtime ID and reopens the
	 * literal; otherwise longName is written straight into the literal.
	 */
	private String makeTextForShowDialogMethod(StringBuffer sb, String wrapperActionName) {
		// with unique IDs the generated code looks up the current ID at run time, so
		// the iframe and dialog of the right instance are addressed when the dialog
		// is used on many pages.
        String rval;
        if (uniqueIds) {
			rval = 
		    StringUtil.printf (SHOW_DIALOG, 
		            wrapperActionName, 
		            sb.toString(),
		            "\" + IDGenerator.getCurrentID(webAppAccess,\"" + longName + "\")+\"");
        } else {
            rval = StringUtil.printf (SHOW_DIALOG,
                    wrapperActionName, sb.toString(),
                    longName);
        }
        return rval;
	}

    /**
     * Copies a builder input to the given builder, dropping the first prefixLen characters of its name.
     */
    private void transferBI(String name, int prefixLen, BaseBuilderAPI bi) {
        BuilderInputs ims = bi.getBuilderInputs();
        String methodStr = name.substring (prefixLen);
        Object val = builderInputs.getObject (name,null);
        // XML values are cloned so the target builder gets its own node; a missing input is passed
        // on as null.
        if (val instanceof IXml)
            val = ((IXml)val).cloneElement();
        ims.setObject (methodStr, val);
    }
    
    /**
     * An empty title gives no attribute. Text containing ${ becomes a JSP expression over an
     * indirect reference, and anything else becomes a literal title attribute. A width or height
     * ending in a digit gets px: DialogWidth 400 and DialogHeight 50% give
     * style="width:400px;height:50%;".
     */
    private String makePageInsertText() {
        String title = builderInputs.getString ("DialogTitle", "");
        if ( title.length() != 0 ) {
            if ( title.indexOf("${") == -1 )
                title = StringUtil.strcat("title=\"", title, "\"");
            else {
                String ref = webApp.generateIndirectReference(title,"String");
                title = StringUtil.strcat("title=\"<%=",ref,"%>\"");   
            }
        }
                
        String height = "";
        String width = builderInputs.getString ("DialogWidth", null);
        if ( width != null ) {
            if ( Character.isDigit(width.charAt (width.length() - 1)) ) width += "px";
            width = "width:" + width + ";";
            height += width;
        }
        width = builderInputs.getString ("DialogHeight", null);
        if ( width != null ) {
            if ( Character.isDigit(width.charAt (width.length() - 1)) ) width += "px";
            width = "height:" + width + ";";
            height += width;
        }
            
        if ( height.length() != 0 ) height = StringUtil.strcat("style=\"",height,"\"");
        
        String text = MessageFormat.format(PAGE_INSERT,
            getCurrentIdExpr(longName),
            title, 
            height,
			longName);
        return text;
    }

	/**
	 * Gets the expression for the current ID given the ID
	 * @param id
	 * @return
	 */
	private String getCurrentIdExpr (String id) {
        // The JSP expression is evaluated when the page renders, so the same generated markup
        // yields each instance's current ID.
        if (uniqueIds) {
            return StringUtil.strcat ("<%= IDGenerator.getCurrentID(webAppAccess, \"", id, "\") %>");
        } else {
            return id;
        }
	}

	/**
	 * Fills METHOD's {0}, which follows an opened string literal holding the start of an ID.
	 * Without unique IDs it is longName plus a closing quote, so m_dlg yields the pieces "',
	 * 'm_dlg" and "DD_Frame');". With unique IDs it closes the literal and passes
	 * IDGenerator.getCurrentID(webAppAccess, longName) as a separate strcat argument.
	 */
	private String makeTextForMethod() {
		String rval;
        if (uniqueIds) {
			rval = 
		    StringUtil.printf (METHOD, 
		            StringUtil.strcat("\",\r\n" + 
		        	"                                 IDGenerator.getCurrentID(webAppAccess,\"", 
		        			longName, "\")"), 
		            innerPageName);
        } else {
            rval = StringUtil.printf (METHOD, 
                    StringUtil.strcat(longName, "\""), 
                    innerPageName);
        }
        return rval;
	}

    /**
     * Only shortName is substituted; it names the Displayed variable that the generated method
     * reads and resets.
     */
    private String makeTextForTestMethod() {
        return StringUtil.printf(TEST_METHOD, shortName);
    }

    /**
     * Input names read by this builder in addition to those in DojoFormDialog.BuilderStaticValues:
     * HideButtons for the inner page and TargetAction for the show-dialog method.
     */
    public interface Constants extends DojoFormDialog.BuilderStaticValues {
    	String HideButtons = "HideButtons";
    	String TargetAction = "TargetAction";
    }
}
