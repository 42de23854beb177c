package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ScriptInserterBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.OverridableBuilderInputs;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class for action builders.
 */
public class BaseWebAppActionBuilder extends BaseWebAppControlBuilder {
    // The prefix to add to base action names to come up with unique wrapper action names
    public static final String GEN_CALL_PREFIX = "_gen_call";

    // The different form/link types
    public static final String ACTIONTYPE_SCRIPT = "script";
    public static final String ACTIONTYPE_LINK = "link";
    public static final String ACTIONTYPE_FORM = "form";
    public static final String MODEL_FORM = "MODEL_FORM";
    public static final String MODEL_LINK = "MODEL_LINK";
    public static final String EXT_FORM = "EXT_FORM";
    public static final String EXT_LINK = "EXT_LINK";
    public static final String RUN_SCRIPT = "RUN_SCRIPT";
    public static final String BUILDER_INPUT_OVERRIDES_OPTIONAL_INPUT_NAME = "_ActionBuilderInputOverridesOptional";

    public final static String[] typeChoices = {
                                                        MODEL_FORM, MODEL_LINK, EXT_FORM, EXT_LINK, RUN_SCRIPT
                                                    };

    public static final String ARGUMENT_TYPES_PROPERTY = "valvatia.ActionBuilder_ArgumentTypes";
    
    /** 
     * Used to store a list of the generated action wrappers in a WebApp's properties
     * 
     * @see #getUniqueActionName
     */
    private static final String GEN_ACTION_LIST = "valvatia.GenActionList";
    
    // The action creator.
    protected BaseActionCreator actionCreator;

    // The name of the action that we generate wrappers for.
    protected String theAction;

    // The name of the wrapper generated for the action.
    protected String wrapperActionName = null;

    // The set of actions we're going to reference from the structure.
    protected HashSet actionReferences = new HashSet();

    // Action input references, mapped to whether they are evaluated when the action is run.
    protected HashMap inputReferences = new HashMap();

    // Set of regions that are refreshed by this actionBuilder.
    protected Set refreshLocations = null;
    protected boolean usePartialPageRefresh = false;

    private static final String ADDED_DOJO_ENABLE = "valvatia.AddedDojoEnable";
    private static final String DOJO_ENABLE_BUILDER_DEF_ID = "com.valvatia.builders.webapp.DojoEnableBuilder";
    private static final String ADDED_PROGRESS_INDICATOR = "valvatia.AddedProgressIndicator";
    private static final String DOJO_PROGRESS_INDICATOR_BUILDER_DEF_ID = "com.valvatia.builders.webapp.DojoProgressIndicatorBuilder";    /**
     * Get or create the action creator.
     */
    protected BaseActionCreator getActionCreator() {
        // The creator is built once; the partial refresh settings are applied only at creation, so
        // later changes to refreshLocations do not reach it.
        if (actionCreator == null) {
            actionCreator = makeActionCreator();
            if (usePartialPageRefresh()) {
                actionCreator.setUsePartialPageRefresh(true);
                actionCreator.setRefreshLocations(refreshLocations);
            }
        }
        return actionCreator;
    }

    /**
     * Get the action's name, creating the action creator if necessary.
     */
    protected String getActionName() {
        return getActionCreator().getActionName(builderInputs);
    }

    /**
     * Get the right InputOverrides object
     */
    protected Map<String, Object> getActionOverrides() {
        return ActionInputOverrides.getInputOverrides(webApp, theAction, false);
    }

    /**
     * Make an action creator based on the way the action builder is set up.
     */
    protected BaseActionCreator makeActionCreator() {
        return new LinkActionCreator (getBuilderInputs(), getWebApp());
    }

    protected void preprocessElement(IXml element) {
    }

    protected void handleConstruction() {
        String scriptToExecute = builderInputs.getString("Script", "");
        String actionTypeInput = builderInputs.getString("ActionType", null);

        boolean doScript = actionTypeInput != null && actionTypeInput.equals("script");
        
        if (doScript && (scriptToExecute == null || scriptToExecute.length() == 0)) {
            String msg = Messages.getString("BaseWebAppActionBuilder.No_Script_Found");
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);   
        }

        boolean renderOuterPage = builderInputs.getBoolean("RenderOuterPage", false);
        if (renderOuterPage) {
            // Make sure we have a page dispatcher method.
            String methodName = "_pageDispatcher";
            // The dispatcher is added at most once per WebApp, however many builders ask for it.
            if (getWebApp().getMethod(methodName) == null) {
                Method dispatcher = webApp.addMethod(methodName);
                dispatcher.setReturnType("void");
                dispatcher.setBody("{\n    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n}");
                dispatcher.setHidden(true);
            }
        }

        String type = builderInputs.getString("ActionType", "");
        boolean isModelAction = builderInputs.getBoolean("IsModelAction", false);

        // Wrappers are only made for model actions that are not run-script actions, and only when
        // an action and at least one input mapping are present.
        if (!isModelAction || ACTIONTYPE_SCRIPT.equals(type))
            return;

        theAction = builderInputs.getString("Action", null);
        if (theAction == null || theAction.length() == 0) return;

        IXml inputMappings = builderInputs.getXml("InputMappings", null);
        if (inputMappings == null) return;

        List children = inputMappings.getChildren();
        if (children == null || children.size() == 0) return;

        // Get the base action.
        int actionType = WebAppUtils.getBaseActionType(webApp, theAction);
        // No wrapper is generated when the base action type is 1.
        if (actionType == 1) return;
        
        // The wrapper name is reserved during construction so it cannot clash with actions added
        // by other builders; the wrapper itself is built in handlePostConstruction.
        wrapperActionName = getUniqueActionName(GEN_CALL_PREFIX, theAction);

        // Make sure we have a script inserter in place
        ScriptInserterBuilder.invokeBuilder(webApp);
    }

    protected void handlePostConstruction() {
        // If smart refresh is used and Dojo hasn't been enabled yet, enable it on the first page.
        if (AJAX.useSmartRefresh(webApp, builderInputs) && !(webApp.getProperty(ADDED_DOJO_ENABLE) != null)) {
            Iterator pageIterator = webApp.getPages();
            if ((pageIterator != null) && pageIterator.hasNext()) {
                BuilderInputs deInputs = genContext.makeBuilderInputs();
                deInputs.setString("PageName", ((Page) webApp.getPages().next()).getName());
                genContext.invokeBuilder(builderCall, DOJO_ENABLE_BUILDER_DEF_ID, deInputs);
                webApp.putProperty(ADDED_DOJO_ENABLE, Boolean.TRUE);
            }
        }

        theAction = builderInputs.getString("Action", null);
        if (theAction == null || theAction.length() == 0) return;

        Map overrides = getActionOverrides();
        Object isOverrideOptional = (overrides != null) ? overrides.get(BUILDER_INPUT_OVERRIDES_OPTIONAL_INPUT_NAME) : null;

        if (overrides != null && builderInputs instanceof OverridableBuilderInputs) {
            boolean evalAsPageIsRendered = builderInputs.getBoolean("EarlyArgumentEvaluation", false);

            String newActionType = (String) overrides.get("ActionType");

            // Skip optional overrides that would turn a late-evaluated action into a run script action.
            if (!(isOverrideOptional != null
                    && !evalAsPageIsRendered
                    && newActionType != null
                    && newActionType.equals ("script"))) {

                String currentActionType = builderInputs.getString("ActionType", null);
                // Warn if we're overriding a submit action with a run script action:

                if (genContext.isDesignTime()
                        && StringUtil.equals(currentActionType, ACTIONTYPE_FORM)
                        && StringUtil.equals(newActionType, ACTIONTYPE_SCRIPT)) {

                    String msg = Messages.getString("BaseWebAppActionBuilder.Form_Submit_Overridden");
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                }
                
                ((OverridableBuilderInputs)builderInputs).setOverrides(overrides);
            }
        }

        // The generated form or link then calls the wrapper instead of the base action.
        if (!StringUtil.isEmpty(wrapperActionName))
            getActionCreator().setActionName(wrapperActionName);

        // At design time, remember referenced model actions so they can be validated.
        if (genContext.isDesignTime()) {
            // Action names containing "${" are resolved indirectly, so they are not checked for
            // existence.
            if (builderInputs.getBoolean("IsModelAction", false) && theAction.indexOf("${") < 0) {
                addActionReference(theAction);
            }
        }

        // Build up the wrapper.
        if (wrapperActionName != null && wrapperActionName.length() != 0) {
            // Mark this action as model action so the engine will know the runtime name.
            ModelActionAccess.addModelAction(getWebApp(), wrapperActionName);
            buildWrapperAction();
        } else {
            ModelActionAccess.addModelAction(getWebApp(), theAction);
        }
        
        if (pprOrClient(webApp)) {
            // add load events
            String base = builderInputs.getString("AjaxLoadEventPrefix", null);
            if (StringUtil.isEmpty(base)) {
                base = "Ajax";
            }
            getActionCreator().setLoadEventBase(base);
            String prefix = getActionCreator().getLoadEventPrefix();
            AJAX.addAjaxLoadEvents(webApp, genContext, builderCall, base, prefix);
        }

        // Add default Progress Indicator if enabled in Theme
        String themeAddProgress = Theme.getString(webApp, "Add_Default_Progress_Indicator");
        // The theme value must be exactly "true"; the indicator is added at most once per WebApp
        // and only when pprOrClient holds.
        if (!StringUtil.isEmpty(themeAddProgress) && themeAddProgress.equals("true")) {
            if (!(webApp.getProperty(ADDED_PROGRESS_INDICATOR) != null) && pprOrClient(webApp)) {
                BuilderInputs piInputs = genContext.makeBuilderInputs();
                piInputs.setString("Name","DefaultProgressIndicator");
                piInputs.setBoolean("IsDefaultProgressIndicator",true);
                piInputs.setBoolean("UseTheme",true);
                piInputs.setString("EventPrefix","Ajax");
                genContext.invokeBuilder( builderCall, DOJO_PROGRESS_INDICATOR_BUILDER_DEF_ID, piInputs);
                webApp.putProperty(ADDED_PROGRESS_INDICATOR, Boolean.TRUE);
            }
        }
    }

    /**
     * Build the wrapper ActionList.
     */
    protected void buildWrapperAction() {
        
        IXml inputMappings = builderInputs.getXml("InputMappings", null);
        if (inputMappings == null) return;

        MethodInfoHelper methInfo = new MethodInfoHelper(webApp, theAction);
        String[] types = methInfo.getArgumentTypes();
        int nArgs = types.length;
        boolean evalWhenRun = !builderInputs.getBoolean("EarlyArgumentEvaluation", false);
        boolean keepCurrentPage = builderInputs.getBoolean("KeepCurrentPage", false);
        ActionList actionList = webApp.addActionList(wrapperActionName);
        actionList.setHidden(true);
        actionList.putProperty(ARGUMENT_TYPES_PROPERTY, types);

        if (keepCurrentPage) {
            actionList.addCodeAction("String currentPage = webAppAccess.getCurrentPage();");
            actionList.addCodeAction("webAppAccess.setCurrentPage(currentPage);");
        }
        ActionListAction call = actionList.addMethodAction(theAction);

        List mappings = inputMappings.getChildren();
        // The argument count comes from the method signature: extra mappings are ignored and
        // missing ones get an "Empty" placeholder.
        for (int i = 0; i < nArgs; i++) {
            IXml mapping;
            
            if (i < mappings.size()) {
                mapping = (IXml)mappings.get(i);
            } else {
                // Insert a place holder and let the engine flag it as an error
                mapping = XmlUtil.create("Empty");
            }

            // The name of the input from the form tag
            String name = mapping.getText("Name");
            // The type of the corresponding argument expected by the method
            String type = types[i];

            // A missing type defaults to String.
            if (type == null)
                type = "String";

            String defaultPkg = "java.lang.";

            // Strips the java.lang. package, so "java.lang.Integer" becomes "Integer".
            if (type.startsWith(defaultPkg)) {
                type = type.substring(defaultPkg.length());
            }
            // Recorded whatever the evaluation mode, so doActionValidation can check it against
            // that mode.
            addCheckedActionInput(mapping.getText("Value"), evalWhenRun);
            
            String value;
            
            // Late evaluation uses the mapping's Value expression when the action runs; early
            // evaluation reads the argument back from the request input named by the mapping's
            // Name.
            if (evalWhenRun) {
                value = mapping.getText("Value");
                if (value != null)
                    value = webApp.generateIndirectReference(value, type);
            } else {
                String ref = StringUtil.strcat("${Inputs/", name, "}");
                value = webApp.generateIndirectReference(ref, type);
            }
            call.addArgumentSource(value);
        }
    }

    protected void handleModification() {
        /*
         * Elements that were given generated IDs and lie inside repeated regions need
         * a call to the IDGenerator at the start of each region.  Add those calls to
         * the JSP here.
         */

        // Fetch the recorded uses of unique IDs.
        Map fixups = (Map) webApp.getProperty("valvatia.uniqueID.fixups");

        // If there's nothing to do, move on.
        if (fixups == null || fixups.size() == 0)
            return;

        // We need an empty map so we can re-add the same fixups over again.
        webApp.putProperty("valvatia.uniqueID.fixups", new HashMap());

        // Go through each of the sub-elements and patch up the location of the IDGenerator as necessary.
        Iterator fixupIterator = fixups.entrySet().iterator();
        while (fixupIterator.hasNext()) {
            Map.Entry entry = (Map.Entry)fixupIterator.next();
        
            String topKey = (String)entry.getKey();
            // Keys have the form "pageName:base", as built by rememberUseOfUniqueID.
            String[] keyTokens = topKey.split(":");
            String pageName = keyTokens[0];
            Page page = webApp.getPage(pageName);

            // Look for repeated regions in the page.
            Set regions = (Set) page.getProperty("valvatia.RepeatedRegions");
            // Pages with no recorded repeated regions need no per-iteration ID call.
            if (regions == null) continue;

            String base = keyTokens[1];

            List items = (List)entry.getValue();
            Iterator itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                IXml location = (IXml)itemIterator.next();
                // See if it's inside a repeated region.
                Iterator regionIterator = regions.iterator();
                while (regionIterator.hasNext()) {
                    IXml repeatedLocation = (IXml) regionIterator.next();

                    if (XmlUtil.isContainedWithin(location, repeatedLocation)) {
                        // Find/make the ID and update the region.
                        MessageFormat formatter = new MessageFormat("<% IDGenerator.getNextID(webAppAccess, \"{0}\"); %>");
                        String code = formatter.format(new Object[] {base});
                        IXml codeEl = XmlUtil.createRawTextElement(code);

                        // Update the repeated region.
                        IXml firstChild = repeatedLocation.getFirstChildElement();
                        // The getNextID call is placed first in the region so that every
                        // repetition advances the ID before any getCurrentID use inside it.
                        if (firstChild != null) repeatedLocation.insertBefore(codeEl, firstChild);
                        else repeatedLocation.addChildElement(codeEl);
                    }
                }
            }
        }
    }

    protected void handleValidation() {
        doActionValidation();
    }

    protected void handlePage(Page page) {
        // Always imported, since generated ID expressions in the page call IDGenerator.
        JSPUtils.addImportsDirective(page, "com.valvatia.webapp.IDGenerator");

        if (usePartialPageRefresh()) {
            // Include dojo.js if configured, and always the wpf js
            if (BSConfig.getPropertyBoolean("valvatia.ajax.core.useDojo")) {
                ScriptInserterBuilder.addScriptReference(webApp, page, "/factory/dojo/dojo.js");
                ScriptInserterBuilder.addScriptCode(webApp, page, "dojo.require(\"dojo.io.*\");");
            }
            ScriptInserterBuilder.addScriptReference(webApp, page, AJAX.WEF_JS_PATH);
        }

        // Only add the reference to the WebEventBus if it is required.
        if (builderInputs.getObject("_REQUIRES_EVENT_BUS", null) != null) {
            ScriptInserterBuilder.addScriptReference(webApp, page, AJAX.EVENT_BUS_JS_PATH);
        }
    }

    /**
     * Get a unique action identifier for the wrapper, built from the prefix and the
     * base action name.
     * 
     * @param pfx the prefix to add to wrapper names
     * @param action the name of the underlying action
     * 
     * @return a unique action name
     */
    protected String getUniqueActionName(String pfx, String action) {
        List existingWrappers = (List) webApp.getProperty(GEN_ACTION_LIST);
        if (existingWrappers == null) {
            existingWrappers = new ArrayList();
        }

        // Only the part after the last dot is kept, so "a.b.doIt" with prefix "_gen_call" gives
        // "_gen_call_doIt".
        int dotIndex = action.lastIndexOf('.');
        if (dotIndex >= 0) action = action.substring(dotIndex + 1);
        
        String wrapper = StringUtil.strcat(pfx, "_", action);

        // While the name clashes with an existing action or generated wrapper...
        int suffix = 1;
        // Clashes are checked against both existing actions and wrappers already reserved in this
        // WebApp, so two builders wrapping the same action get distinct names, e.g.
        // "_gen_call_doIt", then "_gen_call_1_doIt", then "_gen_call_2_doIt".
        while ((webApp.getActionType(wrapper) != -1)
            || existingWrappers.contains(wrapper)) {
            String num = '_' + String.valueOf(suffix++) + '_';
            wrapper = StringUtil.strcat(pfx, num, action);
        }

        existingWrappers.add(wrapper);
        // The list is stored back on the WebApp so later builder calls in the same generation see
        // this reservation.
        webApp.putProperty(GEN_ACTION_LIST, existingWrappers);
        
        return wrapper;
    }

    protected void addCheckedActionInput(String ref, boolean evalWhenRun) {
        // We only do this check at design time.
        if (!genContext.isDesignTime()) return;

        // Keyed by reference text, so a repeated reference keeps only the mode from its last call.
        inputReferences.put(ref, new Boolean(evalWhenRun));
    }

    protected void checkActionInput(String ref, boolean evalWhenRun) {

        // Plain text without a "${" reference needs no check; a null reference is skipped here.
        if (ref == null || ref.indexOf("${") < 0) return;

        if (evalWhenRun) {
            // The reference that we're going to investigate.
            String varPfx = "${Variables/";
            int varOff = ref.indexOf(varPfx);
            if (varOff >= 0) {
                
                // See if we're referencing a loop variable.
                String varName = ref.substring(varOff + varPfx.length());

                // find where the variable name ends:
                int nextSlash = varName.indexOf('/');
                int refEnd = varName.indexOf('}');
                int varEnd = refEnd;
                if (nextSlash < refEnd && nextSlash > 0) {
                    varEnd = nextSlash;
                }
                varName = varName.substring(0, varEnd);

                Variable variable = webApp.getVariable(varName);
                if (variable == null) {
                    String fmt = Messages.getString("BaseWebAppActionBuilder.no_variable_found");
                    String msg = StringUtil.printf(fmt, ref, varName);
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                } else {
                    // If we find it, see if we can warn the user that it won't be there at run time.
                    String isLoopVar = "valvatia.isRepeatedRegionLoopVariable";
                    // Loop and counter variables of repeated regions are warned about when
                    // evaluated late.
                    if (variable.getProperty(isLoopVar) != null) {
                        String fmt = Messages.getString("BaseWebAppActionBuilder.late_eval_loop_var");
                        String msg = StringUtil.printf(fmt, ref);
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    } else if (variable.getProperty("valvatia.isRepeatedRegionCounterVariable") != null) {
                        String fmt = Messages.getString("BaseWebAppActionBuilder.late_eval_counter_var");
                        String msg = StringUtil.printf(fmt, ref);
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    }
                }
            }
        } else if (ref.indexOf("${Inputs/") >= 0) {
            String fmt = Messages.getString("BaseWebAppActionBuilder.early_eval_input");
            String msg = StringUtil.printf(fmt, ref);
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }

    /**
     * Remember an action that is referenced by this action builder, so that we can make sure
     * it exists at the end of generation.  Since someone could make the same call, we merely
     * track these in a hashset to keep the naming consistent.
     * 
     * @param actionName the referenced action
     */
    protected void addActionReference(String actionName) {
        actionReferences.add(actionName);
    }

    /**
     * go through action references and make sure we've got them.
     */
    protected void doActionValidation() {
        // Run through the action references, and make sure they exist.
        Iterator actionIterator = actionReferences.iterator();
        while (actionIterator.hasNext()) {
            String action = (String) actionIterator.next();
            int type = webApp.getActionType(action);
            if (type == -1) {
                String msg = StringUtil.printf(Messages.getString("BaseWebAppActionBuilder.action_not_found"), action);
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }
        }

        // Make sure any input references are OK.
        java.util.Iterator refIterator = inputReferences.keySet().iterator();
        while (refIterator.hasNext()) {
            // Get the reference and whatever the user scrawled in it
            String ref = (String)refIterator.next();
            boolean whenRun = ((Boolean)inputReferences.get(ref)).booleanValue();
            // and validate it.
            checkActionInput(ref, whenRun);
        }
    }

    /**
     * Warn if the element is not inside a form.
     */
    protected void checkForForm(IXml element) {
        boolean inForm = false;
        // Walks up the ancestors; a "form" element is matched in any letter case.
        while (element != null) {
            if (element.getName().equalsIgnoreCase("form")) {
                inForm = true;
                break;
            }
            element = element.getParentElement();
        }

        if (!inForm) {
            String msg = Messages.getString("BaseWebAppActionBuilder.action_builder_not_in_form");
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }

    /**
     * @return the ActionType value to record in the private 'ActionType' input
     */
    public static String getActionTypeInputValue(String type) {
        if (MODEL_FORM.equals(type) || EXT_FORM.equals(type)) {
            return ACTIONTYPE_FORM;
        } else if (MODEL_LINK.equals(type) || EXT_LINK.equals(type)) {
            return ACTIONTYPE_LINK;
        } else if (RUN_SCRIPT.equals(type)) {
            return ACTIONTYPE_SCRIPT;
        } else {
            // Values that are not one of the typeChoices pass through unchanged.
            return type;
        }
    }

    /**
     * @return true if the given builder input type refers to model action, false if not
     */
    public static boolean isModelAction(String type) {
        if (MODEL_FORM.equals(type) || MODEL_LINK.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if the given builder input type refers to a URL action, false otherwise
     */
    public static boolean isURLAction(String type) {
        if (EXT_FORM.equals(type) || EXT_LINK.equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    protected boolean usePartialPageRefresh() {
        // Returns false when AJAX is off without computing refresh locations.
        if (!AJAX.isEnabled(webApp)) return false;

        if (usePartialPageRefresh) return true;

        // Locations are computed once and cached, even when the set comes back empty.
        if (refreshLocations == null)
            refreshLocations = getRefreshLocations();

        // getRefreshLocations may set the usePartialPageRefresh field as a side effect, so the
        // field is read again after the call.
        return usePartialPageRefresh || refreshLocations.size() > 0;
    }
    
    /**
     * Either partial refresh or a client application is enough, but the Dojo feature set is
     * required in both cases; the client flag must be the string "true".
     */
    protected boolean pprOrClient(WebApp webApp) {
        return (usePartialPageRefresh()
                || "true".equals(webApp.getProperty("valvatia.ClientApplication")))
               	&& AJAX.isDojoFeatureSetAvailable(webApp);
    }

    protected Set getRefreshLocations() {
        Set refreshLocations = new HashSet();

        /*
         * First get explicitly set refresh locations, if any
         */
        String postAction = builderInputs.getString("PostActionBehavior", null);

        // "AlwaysReload" returns an empty set and leaves the usePartialPageRefresh field unset, so
        // no partial refresh is configured.
        if (!StringUtil.isEmpty(postAction) && postAction.equals("AlwaysReload")) {
            return refreshLocations;
        }

        if (!StringUtil.isEmpty(postAction) && (postAction.equals("RefreshLocation") || postAction.equals("ReplaceElement") || postAction.equals("EvalJavaScript"))) {
            usePartialPageRefresh = true;

            // see if they've explicitly specified a location
            PageLocation refreshLocation = null;
            try {
                Object loc = builderInputs.getObject("RefreshPageLocation", null);
                if (loc != null)
                    refreshLocation = WebAppControlGenHandler.getPageLocation(
                                       null, builderInputs, webApp, "RefreshPageLocation");
            } catch (PageLocationParseException plpe) {
                throw new WrappedException(plpe);
            }
            if (refreshLocation != null)
                refreshLocations.addAll(refreshLocation.getLocations());
        }

        /*
         * Unless the post action behavior replaces an element or evaluates JavaScript,
         * try to find the refresh locations ourselves
         */
        boolean doIndirectPPR = true;
        // "ReplaceElement" and "EvalJavaScript" use only the explicit location and skip implicit
        // discovery; "RefreshLocation" uses both.
        if (!StringUtil.isEmpty(postAction) && (postAction.equals("ReplaceElement") || postAction.equals("EvalJavaScript")))
            doIndirectPPR = false;
        if (doIndirectPPR) {
            AJAX.getImplicitRefreshLocations(webApp, pageLocationEntries, refreshLocations);
        }

        // When nothing else produced a location, the fallback is a JSP expression string, not a
        // PageLocationEntry, so the ID loop below skips it.
        if (refreshLocations.isEmpty() && AJAX.useSmartRefresh(webApp, builderInputs)) {
            // fallback - if all else has failed, use the smart refresh ID
            // that is stored in the request
            refreshLocations.add("<%= request.getAttribute(\"valvatia.smartRefreshID\") %>");

            usePartialPageRefresh = true;
        }

        /*
         * Update the refresh location to include IDs where necessary.  Remember unique base
         * IDs so they can be cross-linked to the actual ID generations in handleModification.
         */
        Iterator i = refreshLocations.iterator();
        while (i.hasNext()) {
            Object loc = i.next();

            // Only page location entries carry an element that can be given an ID.
            if (!(loc instanceof PageLocationEntry)) continue;

            PageLocationEntry entry = (PageLocationEntry) loc;
            IXml el = entry.getLocation();

            String id = el.getAttribute("id");
            // An existing id attribute is kept; only elements without one get a generated ID
            // expression, whose base is recorded for handleModification.
            if (StringUtil.isEmpty(id)) {
                // need to enhance the html for uniqueness
                String base = IDGenerator.getUniqueRegenID(webApp, "wpf_reload_region");
                MessageFormat formatter = new MessageFormat("<%= IDGenerator.getCurrentID(webAppAccess, \"{0}\") %>");
                id = formatter.format(new Object[] {base});
                el.setAttribute("id", id);
                // Recorded under the page of the entry so handleModification can find the repeated
                // regions that enclose the element.
                rememberUseOfUniqueID(webApp, base, entry.getPage().getName(), entry.getLocation());
            }
        }

        return refreshLocations;
    }
    
    /**
     * Each time an element is enhanced with an attribute that contains a unique ID generation,
     * call this to tell the handleModification method to make sure that the point of use is after
     * any repeated region wrapper that may already be around in order to generate a
     * meaningful current value that will mark one to save data in a form.
     * 
     * @param webApp the webApp for which action refresh is being generated
     * @param base the base form ID request attribute used in the form fields that we're
     *       supporting
     * @param pageName the name of the page that is having the modification
     * @param location the element that has been modified to isolate the next generated ID
     */
    static void rememberUseOfUniqueID(WebApp webApp, String base, String pageName, IXml location) {
        /*
         * We have (or at least should have!) an ID created.  Remember where we've
         * used it, so we can later determine if we need to make it dependent upon
         * a loop variable for repeated regions.
         */
        Map fixups = (Map) webApp.getProperty("valvatia.uniqueID.fixups");
        // Creates the fixups map on first use; each "pageName:base" key holds its locations in the
        // order they were recorded.
        if (fixups == null) {
            fixups = new HashMap();
            webApp.putProperty("valvatia.uniqueID.fixups", fixups);
        }
        String topKey = StringUtil.strcat(pageName, ":", base);
        List items = (List) fixups.get(topKey);
        if (items == null) {
            items = new ArrayList();
            fixups.put(topKey, items);
        }
        items.add(location);    
    }
}
