/*
 * Turns builder inputs into a client-side action (a form submission, a link or a script) and
 * renders it as element attributes, generated JavaScript and JSP expressions. getClientAction
 * builds the action from the "ActionType" input on its first call and caches it. On that call it
 * also turns ${...} references into JSP expressions and applies the input mappings.
 * setActionAttributes and addAdditionalElements both read that cached action, while subclasses map
 * each action kind to attributes, usually through the getActionString overloads. The url field is
 * shared state: the form and link getActionString methods write it, and getCodeToFetchURL and
 * addAdditionalElements read it, so the hidden link element appears only after the action string
 * has been built.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the base class for all tags/builders that create actions on elements on a page.
 * It provides methods that interpret the inputs of the tag, create the specified action,
 * and then call model specific methods to add that action to the specified page element.
 *
 */

public abstract class BaseActionCreator
{
    /**
     * Attribute name that can hold the hidden link's id; addAdditionalElements writes it on the
     * element and the partial-refresh form script reads it from the form.
     */
    public static final String DATA_WEF_LINK_ID = "data-wef-link-id";

    /**
     * Input key for a supplied ActionPlatformSupport object; the constructor falls back to
     * WebAppRuntimeActionPlatformSupport when it is absent or unreadable.
     */
    public static final String ACTION_PLATFORM_SUPPORT_INPUT = "_ActionPlatformSupport";

    /**
     * Input key; when true, normalizeJSP folds the generated form script into a single JSP
     * expression.
     */
    public static final String NORMALIZE_ACTION_JSP_INPUT = "_NormalizeActionJSP";

    public final static String LOCATOR_INDEX_PROPERTY           = "valvatia.formLocatorIndex";

    public final static String LOCATOR_SCRIPT_PREFIX            = "_bst_locateForm_";

    public final static String LOCATOR_INPUT_PREFIX             = "_bst_locator_";


    /**
     * Prefix of the ${InputMappings/argN} placeholders that handleScriptInputMappings replaces in
     * script actions.
     */
    public final static String INPUT_MAPPINGS_REF_PREFIX        = "${InputMappings/";

    /**
     * The action built on the first call to getClientAction; every later call returns this same
     * object.
     */
    protected ClientAction action = null;

    protected boolean inputControl = true;

    protected WebApp   webApp;

    protected BuilderInputs builderInputs;

    /**
     * Set through setActionName; when non-null it overrides the inputs in getActionName and makes
     * doInputMapping depend on EarlyArgumentEvaluation.
     */
    protected String explicitActionName = null;

    /**
     * Resolved action name or URL from the last form or link build; for model actions it is also
     * used to look up the declared argument types.
     */
    protected String actionName = null;

    /**
     * Set for form and link actions from "IsModelAction" (default true); it controls URL building,
     * the argument-type lookup and makeNullSafeUrl.
     */
    protected boolean isModelAction = false;
    
    /**
     * Separator passed to AttributeManager when a new value is combined with an existing attribute
     * value.
     */
    private static final String SEP = ";";

    /**
     * Quote used around generated JavaScript string literals: a single quote when
     * valvatia.alternate.action.javascript is true, otherwise a double quote.
     */
    protected String JS_QUOTE = BSConfig.getPropertyBoolean("valvatia.alternate.action.javascript") ? "'" : "\""; 
    
    /**
     * Condition placed after "if" before submitting; by default it runs the form's onsubmit
     * handler and cancels only when that handler returns exactly false.
     */
    protected String JS_ONSUBMIT_TEST = BSConfig.getProperty("valvatia.alternate.onsubmit.test.javascript", "(!_f.onsubmit || !(_f.onsubmit() === false))");

    private ActionPlatformSupport actionPlatformSupport;

    /**
     * Holds element ids or PageLocationEntry objects to refresh; getRefreshLocationsAsScriptArray
     * iterates it without a null check.
     */
    protected Set refreshLocations = null;
    
    /**
     * Local switch only; usePartialPageRefresh() also requires AJAX to be enabled for the web app.
     */
    protected boolean usePartialPageRefresh;

    /**
     * When true, the element gets the data-wef-link-id attribute and the form script leaves out
     * its own href-update snippet.
     */
    protected boolean addLinkReferenceID = false;

    /**
     * Enables the form-script snippet that copies the new form action into the referenced hidden
     * link during partial refresh.
     */
    protected boolean enableSubmitUpdateFormLink = BSConfig.getPropertyBoolean("valvatia.submit.UpdateFormLink", true);

    private String loadEventBase;

    /**
     * Last action URL produced by getActionString or setURL; it supplies the hidden link's href
     * and the quoted literal in getCodeToFetchURL.
     */
    protected String url;

    /**
     * Generated once, so the scriptlet that advances the ID and the expressions that read it refer
     * to the same ID sequence.
     */
    private String baseActionRefID;

    /**
     * Starts from valvatia.extract.script.URLs (default true); extractURLsFromScript can turn it
     * off once for link actions.
     */
    private boolean extractURLs = BSConfig.getPropertyBoolean("valvatia.extract.script.URLs", true);

    /**
     * Makes the JavaScript-reference check in extractURLsFromScript run only once.
     */
    private boolean checkedForJavaScriptRef = false;

    /**
     * Create an BaseActionCreator to process an action for the specified inputs.  
     * The actual action creation happens lazily.
     *
     * @param inputs the BuilderInputs for the tag in question
     */

    public BaseActionCreator(BuilderInputs inputs, WebApp webApp)
    {
        this.webApp = webApp;
        this.builderInputs = inputs;

        // Any failure, including a ClassCastException when the input holds another type, is
        // treated the same as a missing input.
        try {
            actionPlatformSupport = (ActionPlatformSupport) inputs.getObject(ACTION_PLATFORM_SUPPORT_INPUT, null);
        } catch (Throwable t) {
            actionPlatformSupport = null;
        }

        // Only the fallback is given the inputs and the web app; a supplied object is used as it
        // is.
        if (actionPlatformSupport == null) {
            actionPlatformSupport = new WebAppRuntimeActionPlatformSupport();
            actionPlatformSupport.setBuilderInputs(builderInputs);
            actionPlatformSupport.setWebApp(webApp);
        }

    }

    public void setAddLinkReferenceID(boolean addLinkReferenceID) {
        this.addLinkReferenceID = addLinkReferenceID;
    }

    /**
     * A non-empty set turns partial refresh on, but a null or empty set leaves the flag unchanged
     * rather than clearing it.
     */
    void setRefreshLocations(Set refreshLocations)
    {
        this.refreshLocations = refreshLocations;

        if(refreshLocations != null && refreshLocations.size() > 0)
        {
            usePartialPageRefresh = true;
        }
    }

    Set getRefreshLocations()
    {
        return refreshLocations;
    }


    void setUsePartialPageRefresh(boolean usePPR)
    {
        usePartialPageRefresh = usePPR;
    }

    protected boolean usePartialPageRefresh()
    {
        // Check for global enable.
        return AJAX.isEnabled(webApp) && usePartialPageRefresh;
    }
    
    /**
     * Create the proper ClientAction type based on the action type.
     * @return the ClientAction created based on the specified inputs.
     */

    protected ClientAction getClientAction()
    {
    // Because of this cache, the type, name and mappings are read only once, and changes made to
    // the inputs later have no effect.
    if(action != null)
    {
        return action;
    }

    // The type comes back lower-cased, so "Form" and "FORM" both match "form", which is also the
    // default.
    String type = getActionType();

    if(type.equals("form"))
    {
        String form = builderInputs.getString("Form", null);
        // A form name containing ${ becomes a JSP expression of the form <%= ... %>.
        form = generatePageIndirectReference(form);
        actionName  = getActionName(builderInputs);

        isModelAction = builderInputs.getBoolean("IsModelAction", true);

        if(isModelAction)
        {
        // For model actions the platform support turns the action name into a URL.
        actionName = buildActionURL(actionName);
        }

        String target = getEffectiveTargetReference();

        action = new FormSubmissionClientAction(form, actionName, target);
    }
    else if(type.equals("link"))
    {
        actionName  = getActionName(builderInputs);
        // This local shadows the url field, which is set only when getActionString runs.
        String url = actionName;

        // A link needs a non-empty URL, whereas a form action may be empty.
        if(url == null || url.length() == 0)
        {
        throw new IllegalArgumentException(Messages.getString("BaseActionCreator.missing_action"));
        }

        String target = getEffectiveTargetReference();

        isModelAction = builderInputs.getBoolean("IsModelAction", true);

        if(isModelAction)
        {
        url = buildActionURL(url);
        }

        action = new URLClientAction(url, target);
    }
    else if(type.equals("script"))
    {
        String script = builderInputs.getString("Script", "");
        // Mapping placeholders are replaced as plain text first; if the result contains ${, the
        // whole script then becomes one JSP expression.
        script = handleScriptInputMappings(script, builderInputs.getXml("InputMappings", null));
        script = generatePageIndirectReference(script);

        action = new ScriptClientAction(script);
    }
    else
    {
        // Any other type, for example "button", throws a RuntimeException.
        String msg = StringUtil.printf(Messages.getString("BaseActionCreator.invalid_action_type"), type);
        throw new RuntimeException(msg);
    }


    // With an explicit action name, mappings are applied here only when EarlyArgumentEvaluation is
    // true.
    if(!doInputMapping(builderInputs))
    {
        return action;
    }

    IXml inputMappings = builderInputs.getXml("InputMappings", null);
    if(inputMappings == null)
    {
        return action;
    }

    List mapList = inputMappings.getChildren();
    if(mapList == null)
    {
        return action;
    }

    // check the datatype of the arg in the action
    String [] argTypes = null;
    // For model actions, argument types declared on the action object override each mapping's Type
    // by position; any failure, such as an unknown action, leaves argTypes null.
    if(isModelAction)
    {
        try {
            WebAppObject theAction = webApp.getAction(actionName);
            argTypes = (String [])theAction.getProperty("valvatia.ActionBuilder_ArgumentTypes");
        } catch (Throwable t) {
            // do nothing
        }
    }


    // i counts every child, including skipped ones, so argTypes[i] matches the child's position:
    // if the first child has an empty name, the second still takes argTypes[1].
    for(int i = 0; i < mapList.size(); ++i)
    {
        IXml mapping   = (IXml)mapList.get(i);
        String name  = mapping.getText("Name");
        String value = mapping.getText("Value");
        if((name != null)
        && (value != null)
        && (name.length() != 0))
        {
        String itype = mapping.getText("Type");
        
        // get type from signature if we know it
        if(argTypes != null && argTypes.length > i)
        {
            itype = argTypes[i];
        }
        
        if(itype == null || itype.length() == 0)
        {
            itype = "String";
        }
        // The nested getClientAction call returns the action assigned above, so this does not
        // recurse.
        setInputMapping(name, value, itype);
        }
    }

    return action;
    }

    protected String getEffectiveTargetReference()
    {
    // A missing target stays null, and getActionString later treats it as _self.
    String target = builderInputs.getString("Target", null);
    target = generatePageIndirectReference(target);

    return target;
    }

    public String getActionType()
    {
    String type = builderInputs.getString("ActionType", "form");
    type = type.toLowerCase();
    
    return type;
    }

    protected abstract Map getActionAttributes(FormSubmissionClientAction act);

    protected abstract Map getActionAttributes(URLClientAction act);

    protected abstract Map getActionAttributes(ScriptClientAction act);


    /**
     * Modify the specified IXml element to set the action attributes
     * specified for this action.  Called during postProcess.
     */

    public void setActionAttributes(IXml element)
    {
    // Names are lower-cased, and the HandleExisting input (default "Replace") decides how each
    // value is combined with an existing attribute, using ";" as the separator.
    Map attrMap = getActionAttributes();

    if(attrMap == null)
    {
        return;
    }
    Set attrNames = attrMap.keySet();

    Iterator iterator = attrNames.iterator();
    while(iterator.hasNext())
    {
        String name = (String)iterator.next();
        String value = (String)attrMap.get(name);

        // Need a better way to handle attribute name case.  Ideally we would get the
        // the case of the attribute from the tag library.
        name = name.toLowerCase();
        String handleExisting = getHandleExisting(name);
        AttributeManager.setAttribute(element, name, value, SEP, handleExisting);
    }

    }

    public void addAdditionalElements(IXml element)
    {
    // The action adds its own elements first; the hidden link is then added only when URL
    // extraction is on and url is already set.
    ClientAction act = getClientAction();

    act.addAdditionalElements(element);

    if (addLinkElementForURL())
    {
        IXml parent = element.getParentElement();
        // The scriptlet that calls getNextID sits before the anchor, so the anchor id and the data
        // attribute read the ID it has just produced.
        IXml updateID = XmlUtil.createRawTextElement(
            StringUtil.strcat("<% ", getCodeForActionRef(true), "; %>"));
        // Needs the element to have a parent, since both new nodes are inserted next to it.
        parent.insertBefore(updateID, element);
        // hidden link that carries the action URL
        IXml link = XmlUtil.create("a");
        link.setAttribute("id", StringUtil.strcat("<%= ", getCodeForActionRef(false), " %>"));
        link.setAttribute("href", url);
        link.setAttribute("style","display:none");
        parent.insertBefore(link, element);
        if (addLinkReferenceID) {
            element.setAttribute(DATA_WEF_LINK_ID,StringUtil.strcat("<%= ", getCodeForActionRef(false), " %>"));
        }
    }
    }

    protected boolean addLinkElementForURL() {
        return extractURLsFromScript() && !StringUtil.isEmpty(url);
    }

    /**
     * Method that returns the map of attribute names/values that
     * must be set for this action.
     *
     * @return a Map containing String attribute name -> String attribute value maps.
     */

    public Map getActionAttributes()
    {
    // Dispatches to the overload for the runtime type; any other ClientAction subtype yields null.
    ClientAction act = getClientAction();
    if(act == null)
    {
        return null;
    }

    if(act instanceof FormSubmissionClientAction)
    {
        return getActionAttributes((FormSubmissionClientAction)act);
    }
    else if(act instanceof URLClientAction)
    {
        return getActionAttributes((URLClientAction)act);
    }
    else if(act instanceof ScriptClientAction)
    {
        return getActionAttributes((ScriptClientAction)act);
    }

    return null;
    }

    protected String getActionString(FormSubmissionClientAction act)
    {
    // With submit-by-default off, the form expression is bound to a local _f. The script then sets
    // the inputs, the action and the target, and submits if JS_ONSUBMIT_TEST passes. Example with
    // form "f1", URL "/a", no mappings, no partial refresh and extraction off: var
    // _f=document.forms["f1"];_f.action = "/a";_f.target = "_self";if (...) _f.submit();return
    // false
    String frm = getFormScriptReference(act);
    String realFrm = "";
    if(!isSubmitDefault())
    {
        realFrm = frm;
        frm = "_f";
    }
    String setInputs = act.getInputMapping(1);

    if ((setInputs != null) && (setInputs.length() > 0))
    {
    // The mapping assignments use _els, which is bound to the form's element collection.
    setInputs = "var _els = " + frm + ".elements; " + setInputs + "; ";
    }
    else
    {
    setInputs = "";
    }

    String frmAct = makeNullSafeUrl(act.getAction());

    if((frmAct != null) && (frmAct.length() > 0)) {
        // keep the action URL so that it is exposed through getURL
        url = frmAct;
        frmAct = StringUtil.strcat(frm, ".action = ", getCodeToFetchURL(), ";");
        // When the form carries data-wef-link-id, this snippet copies the new form action into
        // that link's href.
        if (usePartialPageRefresh() && enableSubmitUpdateFormLink && !addLinkReferenceID) {
            frmAct = StringUtil.strcat(frmAct,
                    "if(_f.nodeName != undefined){var _refID = _f.getAttribute(",
                    JS_QUOTE, DATA_WEF_LINK_ID, JS_QUOTE,
                    ");if(_refID != null && _refID.length > 0) document.getElementById(_refID).href = _f.action;}");
        }
    }

    String frmTgt = act.getTarget();
    if((frmTgt == null) || (frmTgt.length() <= 0))
    {
        // An empty target becomes "_self".
        frmTgt = "_self";
    }
    frmTgt = StringUtil.strcat(frm, ".target = ", JS_QUOTE, frmTgt, JS_QUOTE, ";");

    String clickAct = setInputs;
    if(frmAct != null)
    {
        clickAct += frmAct;
    }
    clickAct += frmTgt;

    if(!isSubmitDefault())
    {
        String doSubmit;

        if(usePartialPageRefresh())
        {
        String             behavior  = builderInputs.getString("PostActionBehavior", null);
        String             handler   = AJAX.getPartialPageRefreshHandler(webApp, builderInputs, behavior);

        // The placeholders of AJAX.PPR_SUBMIT are filled with the form variable, the quoted
        // refresh ids, the handler and the handler options.
        Object []       args     =    {
                            "_f",
                            getRefreshLocationsAsScriptArray(),
                            handler,
                            AJAX.getPartialPageRefreshHandlerOptions(builderInputs, getLoadEventBaseID(), false)
                            };

        MessageFormat   fmt      = new MessageFormat(AJAX.PPR_SUBMIT);

        String call = fmt.format(args);
        doSubmit = StringUtil.strcat(call, ";");
        }
        else
        {
        doSubmit = "_f.submit();";
        }

        clickAct = StringUtil.strcat("var _f=", realFrm, ";",
        clickAct,
        "if " + JS_ONSUBMIT_TEST + " ", doSubmit,
        "return false");
    }

    // The script is returned as it is unless the normalize input is set.
    return normalizeJSP(clickAct);
    }


    protected String makeNullSafeUrl(String urlToWrap) {
        String url = urlToWrap;
        // For non-model actions, wrap a JSP-expression URL so that a null value
        // falls back to a harmless javascript URL.
        if (!isModelAction &&
            !StringUtil.isEmpty(url) && url.indexOf("<%=") >= 0) {
            //Strip out <%=
            url = BaseWebAppControlBuilder.getJavaFromJSP( url );
            url = StringUtil.strcat( "JSPSupport.stringValue( ",
                    url,
                    ", ",
                    "false, ",
                    "\"javascript:void(0)\"",
                    " )");
            //re-add the <%=
            url = StringUtil.strcat("<%= ", url, " %>");
        }
        return url;
    }

    // Get the script pattern for the partial page refresh call.
    // The {0} placeholder in the pattern marks where the caller puts its own script.

    protected String getEventScriptPattern()
    {
    if(usePartialPageRefresh())
    {
        String             behavior  = builderInputs.getString("PostActionBehavior", null);
        String             handler   = AJAX.getPartialPageRefreshHandler(webApp, builderInputs, behavior);

        // Passing "{0}" as the first argument puts the placeholder back into the result, so the
        // returned string is itself a pattern that callers format again.
        Object []       fmtArgs =   {
                        "{0}",      // kept as a placeholder for the caller
                        getRefreshLocationsAsScriptArray(),
                        handler,
                        AJAX.getPartialPageRefreshHandlerOptions(builderInputs, getLoadEventBaseID(), true)
                    };

        MessageFormat   fmt     = new MessageFormat(AJAX.PPR_CALL);

        return fmt.format(fmtArgs);
    }
    else
    {
        // Without partial refresh the pattern comes from the CustomEventScriptPattern input, which
        // defaults to empty.
        return builderInputs.getString("CustomEventScriptPattern", "");
    }
    }

    protected String getRefreshLocationsAsScriptArray()
    {
    String code = "[";
    String sep = "";
    // Entries are quoted in the set's iteration order; for example, id "a" and an entry whose
    // element has id "b" give ["a","b"] when JS_QUOTE is a double quote.
    Iterator i = refreshLocations.iterator();
    while(i.hasNext())
    {
        Object loc = i.next();
        String id;
        if (loc instanceof PageLocationEntry)
        {
            PageLocationEntry entry = (PageLocationEntry) loc;
            IXml el = entry.getLocation();
            id = el.getAttribute("id");
        }
        else
        {
            id = (String)loc;
        }
        code += sep + JS_QUOTE + id + JS_QUOTE;
        sep = ",";
    }

    code += "]";

    return code;
    }

    protected String getActionString(URLClientAction act)
    {
    // This re-reads IsModelAction from the inputs rather than using the field.
    boolean isModelAction = builderInputs.getBoolean("IsModelAction", true);

    url = makeNullSafeUrl(act.getURL());

    if (!isModelAction) // not a model action
    {
        // For non-model links the mapping query string is appended. For example, "p.jsp?x=1" plus
        // "y=2" gives "p.jsp?x=1&y=2", and "p.jsp" gives "p.jsp?y=2".
        String queryString =act.getInputMapping(0);
        if ((queryString != null) && (queryString.length() > 0))
        {
        if(url.indexOf("?") > 0)
        {
            url += "&";
        }
        else
        {
            url += "?";
        }
        url += queryString;
        }

        return url;
    }

    Map inputMap = act.getMap();
    // For model links, the platform support adds the mapped arguments to the URL.
    url = actionPlatformSupport.addArgumentsToURL(url, inputMap);

    return url;
    }

    protected String getActionString(ScriptClientAction act)
    {
    return act.getScript();
    }

    public void setInputMapping(String name, String value)
    {
        // Mappings added without a type are treated as String.
        setInputMapping(name, value, "String");
    }

    public void setInputMapping(String name, String value, String type)
    {
        ClientAction act = getClientAction();
        if(act == null)
        {
            throw new RuntimeException(Messages.getString("BaseActionCreator.no_client_action"));
        }

        // Values with ${ are resolved. JavaScript references stay raw script, and all others
        // become JSP expressions. For link actions the value is forced to a string with ""+, and
        // it is URL-encoded only when valvatia.target.app.info is set.
        if((webApp != null)
                && (value != null)
                && (value.indexOf("${") >= 0))
        {
            boolean isScript = value.indexOf("${JavaScript/") >= 0;

            value = webApp.generateIndirectReference(value, type);
            if(!isScript)
            {
                if ("link".equals(builderInputs.getString("ActionType", "")))
                {
                    if (webApp.getProperty("valvatia.target.app.info") == null)
                    {
                        value = StringUtil.strcat("<%= \"\"+", value, " %>");
                    }
                    else
                    {
                        value = StringUtil.strcat("<%= java.net.URLEncoder.encode(\"\"+", value, ") %>");
                    }
                } else
                    value = StringUtil.strcat("<%= ", value, " %>");
            }
        }

        // Stores the mapping on the cached action; values without ${ are stored as literal text.
        getClientAction().setInputMapping(name, value);
    }

        public String getFormScriptReference(FormSubmissionClientAction act)
        {
            // A named form becomes document.forms["name"]. Without a name, input controls use
            // this.form; other elements search their form, focusNode, parentNode and valueNode
            // chains recursively, ending with a stub whose submit() navigates to its action.
            String frm = act.getForm();
            if((frm != null)
                    && (frm.length() != 0))
            {
                frm   = "document.forms[" + JS_QUOTE + frm + JS_QUOTE + "]";
            }
            else
            {
                if(isInputControl())
                {
                    frm = "this.form";
                }
                else
                {
                    frm = new StringBuilder()
                        .append("((function _ff(el){ return el.form || (el.tagName == ").append(JS_QUOTE).append("FORM").append(JS_QUOTE).append(" && el) || ")
                            .append("(el.focusNode && _ff(el.focusNode)) || ")
                            .append("(el.parentNode && _ff(el.parentNode)) || ")
                            .append("(el.valueNode && _ff(el.valueNode)) || ")
                            .append("{ submit: function() { location.href = this.action; } };")
                        .append("} )(this))")
                        .toString();
                }
            }

            return frm;
        }

    protected boolean isInputControl()
    {
    // Defaults to true; subclasses can override it.
    return true;
    }

    protected boolean isSubmitDefault()
    {
    // most action creators do not submit by default
    return false;
    }

    protected String buildActionURL(String actionName)
    {
    return actionPlatformSupport.buildActionURL(actionName);
    }

    private String generatePageIndirectReference(String input)
    {
    // null is returned as null and text without ${ is returned unchanged; otherwise the whole
    // string is resolved as a String and wrapped in one <%= %>.
    if(input == null)
    {
        return null;
    }
    boolean hasIndirect = (input.indexOf("${") >= 0);

    if(!hasIndirect)
    {
        return input;
    }

    input = webApp.generateIndirectReference(input, "String");

    return StringUtil.strcat("<%= ", input, " %>");
    }

    protected String getActionName(BuilderInputs inputs)
    {
    // An explicit name wins. Model actions read "Action", and non-model actions prefer "ActionURL"
    // and fall back to "Action"; an empty result is returned without resolving.
    if(explicitActionName != null)
    {
        return explicitActionName;
    }

    String actionName = null;
    boolean isModelAction = builderInputs.getBoolean("IsModelAction", true);

    if(isModelAction)
    {
        actionName = inputs.getString("Action", null);
    }
    else
    {
        actionName = inputs.getString("ActionURL", null);
        if((actionName == null)
           || (actionName.length() == 0))
        {
        actionName = inputs.getString("Action", null);
        }
    }

    if((actionName != null)
       && (actionName.length() > 0))
    {
        actionName = generatePageIndirectReference(actionName);
    }

    return actionName;
    }

    public void setActionName(String name)
    {
    explicitActionName = name;
    }

    protected boolean doInputMapping(BuilderInputs inputs)
    {
    // When no explicit name is set this always returns true; otherwise it returns
    // EarlyArgumentEvaluation, which defaults to false.
    boolean inputMap = inputs.getBoolean("EarlyArgumentEvaluation", false);

    if(explicitActionName == null)
    {
        return true;
    }

    return inputMap;
    }


    public ActionPlatformSupport getActionPlatformSupport()
    {
        return actionPlatformSupport;
    }

    public void setActionPlatformSupport(ActionPlatformSupport support)
    {
        actionPlatformSupport = support;
    }

    protected String getHandleExisting(String attributeName)
    {
    // The attribute name is ignored here, so every attribute gets the same setting unless a
    // subclass overrides this.
    return builderInputs.getString("HandleExisting", "Replace");
    }

    protected String normalizeJSP(String clickAct)
    {
    // Convert the embedded JSP expressions into a single Java string expression.

    if(builderInputs.getBoolean(NORMALIZE_ACTION_JSP_INPUT, false)
       && (clickAct != null))
    {
        int iExpr = clickAct.indexOf("<%=");
        if(iExpr >= 0)
        {
        // Literal text is escaped and quoted, and the expressions are joined with +. For example,
        // a"b<%= x %>c becomes <%= "a\"b" +  x  + "c" %>.
        String head = clickAct.substring(0, iExpr);
        head = StringUtil.replace(head, "\"", "\\\"");
        String expr = StringUtil.strcat("\"", head, "\"");

        while(iExpr >= 0)
        {
            int iExprEnd = clickAct.indexOf("%>", iExpr) + 2;
            String mid = clickAct.substring(iExpr + 3, iExprEnd - 2);
            expr = StringUtil.strcat(expr, " + ", mid);
            iExpr = clickAct.indexOf("<%=", iExprEnd);

            String tail;
            if ( iExpr < 0 )
            {
                tail = clickAct.substring(iExprEnd);
            }
            else
            {
                tail = clickAct.substring(iExprEnd, iExpr);
                // The processed part is cut off, so the next expression starts at index 0 of the
                // shortened string.
                clickAct = clickAct.substring(iExpr);
                iExpr = 0;
            }

            tail = StringUtil.replace(tail, "\"", "\\\"");
            expr = StringUtil.strcat(expr, " + \"", tail, "\"");
        }

        return StringUtil.strcat("<%= ", expr, " %>");
        }

    }

    return clickAct;
    }

    private String handleScriptInputMappings(String script, IXml mappings)
    {
        if(script == null)
        {
            return script;
        }

        if(mappings == null)
        {
            return script;
        }

        if(mappings.getFirstChildElement() == null)
        {
            return script;
        }

        if(script.indexOf(INPUT_MAPPINGS_REF_PREFIX) < 0)
        {
            return script;
        }

        // The n-th child element, counting every child from 1, replaces ${InputMappings/argN}; for
        // example, the second mapping's Value replaces ${InputMappings/arg2}.
        int iArg = 1;
        IXml mapping = mappings.getFirstChildElement();
        while(mapping != null)
        {
            String value = mapping.getText("Value");

            if(value == null)
            {
                value = "";         // cannot have ${InputMappings/argX} in the final script
            }

            String toReplace = StringUtil.strcat(INPUT_MAPPINGS_REF_PREFIX + "arg", Integer.toString(iArg), "}");
            script = StringUtil.replace(script, toReplace, value);

            mapping = mapping.getNextSiblingElement();
            iArg++;
        }

        return script;
    }

    public String getLoadEventBaseID() {
    // Joins the JSP expression for the instance id with the base set through setLoadEventBase.
    return StringUtil.strcat(getLoadEventPrefix(), getLoadEventBase());
    }

    public String getLoadEventPrefix() {
        return "<%= webAppAccess.getInstanceID() %>";
    }

    public String getLoadEventBase() {
        return loadEventBase;
    }

    public void setLoadEventBase(String base) {
        loadEventBase = base;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getCodeToFetchURL() {
        // With extraction on, the script reads the href of the hidden anchor found by its current
        // ID; otherwise it uses url as a quoted literal.
        if (extractURLsFromScript()) {
             return StringUtil.strcat("document.getElementById(" + JS_QUOTE,
                     "<%= ",
                      getCodeForActionRef(false),
                      " %>" + JS_QUOTE + ").href");
        } else {
            return StringUtil.strcat(JS_QUOTE, url, JS_QUOTE);
        }
    }

    /**
     * Returns true if we should extract the url and put in a link node so that the
     * properties server can find an action/flow/model
     * @return true if URLs are extracted into link nodes
     */
    protected boolean extractURLsFromScript() {
        // don't bother with this if a link uses a ${JavaScript reference in its input mappings
        if ( extractURLs && !checkedForJavaScriptRef)
        {
            // Only link actions are checked. The mappings' full text is searched for
            // "${JavaScript", and once extraction is turned off it stays off for this creator.
            if("link".equals(builderInputs.getString("ActionType", "")))
            {
                IXml inputMappings = builderInputs.getXml("InputMappings", null);
                if ((inputMappings != null) && (inputMappings.toString().indexOf("${JavaScript") >= 0) )
                {
                    // we have a javascript ref.  never consider that action
                    extractURLs = false;
                }
            }
            checkedForJavaScriptRef = true;
        }
        return extractURLs;
    }

    private String getCodeForActionRef(boolean set)
    {
        // The base id is generated once per creator with IDGenerator.getUniqueRegenID.
        if(StringUtil.isEmpty(baseActionRefID))
        {
            baseActionRefID = IDGenerator.getUniqueRegenID(webApp, "wpf_action_ref");
        }

        // Returns Java source: set=true advances to the next ID, false reads the current one.
        String method = set ? "getNextID" : "getCurrentID";

        return StringUtil.strcat("com.valvatia.webapp.IDGenerator.", method, "(webAppAccess, \"",
                baseActionRefID, "\")");
    }

}
