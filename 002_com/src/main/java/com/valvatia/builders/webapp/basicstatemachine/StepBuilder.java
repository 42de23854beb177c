/*
 * Generates, for one named step, a GoTo method in the WebApp that makes the step current and runs
 * its configured action lists, and records the step in the shared process definition.
 * doBuilderCall runs in several passes. The first pass builds the method and the action lists,
 * then defers itself to a PostConstruction pass and, at design time, to a Validation pass. Those
 * later passes finish or check the same action lists by their derived names. Action list objects
 * created in the first pass are kept in fields for the PostConstruction pass.
 */
package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.builders.webapp.ActionListBuilder;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;

public class StepBuilder implements WebAppBuilder {

    public final static String ON_INITIALIZE = "OnInitialize";
    public final static String ON_ENTER = "OnEnter";
    public final static String ON_SUBMIT = "OnSubmit";

    public final static String ON_INITIALIZE_WARNING = "_OnInitialize_Warnings";
    public final static String ON_ENTER_WARNING = "_OnEnter_Warnings";
    public final static String ON_SUBMIT_WARNING = "_OnSubmit_Warnings";

    public final static String ON_ENTER_ARGUMENTS = ON_ENTER + "Arguments";
    public final static String ON_SUBMIT_ARGUMENTS = ON_SUBMIT + "Arguments";

    public final static String USE_EXISTING_PAGE = "Existing";

    public final static String RENDER_PAGE = "RenderPage";
    public final static String PAGE_TYPE = "PageType";
    public final static String PAGE_NAME = "PageName";

    public final static String GOTO_PREFIX = "GoTo";

    /**
     * Line separator used between generated statements; falls back to \n when the property is
     * unset.
     */
    private static final String EOL = System.getProperty("line.separator", "\n");

    /**
     * Set by the first pass and handed to postConstruct in the later pass; an entry is only read
     * there when its matching action input is present.
     */
    private WebAppObject mainAction;
    private WebAppObject onEnterAction;
    private WebAppObject onSubmitAction;


    @Override
    public void doBuilderCall(final GenContext genContext, final WebApp webApp, final BuilderCall builderCall, final BuilderInputs builderInputs) {
        final String name = builderInputs.getString("Name", null);

        // Later passes are dispatched here by phase name and return early, so the step, method and
        // action lists are created only in the other phase.
        final String phase = genContext.getGenerationPhase();
        if ("Validation".equals(phase)) {
            validateActions(genContext, webApp, builderCall, builderInputs);
            return;
        } else if ("PostConstruction".equals(phase)) {
            postConstruct(webApp, builderInputs, mainAction, onEnterAction, onSubmitAction);
            return;
        }

        if (genContext.isDesignTime()) {
            genContext.deferBuilderCall("Validation", builderCall);
        }
        genContext.deferBuilderCall("PostConstruction", builderCall);

        final IXml process = ProcessManager.getProcess(webApp);
        // Each call appends a Step element carrying the step name; getSteps and the StateMachine's
        // first-step lookup read these in order.
        final IXml step = process.addChildElement("Step");
        step.setText("Name", name);

        // For a step named Review, the generated method is GoToReview and the action lists are
        // ReviewOnInitialize, ReviewOnEnter and ReviewOnSubmit.
        final String gotoName = GOTO_PREFIX + name;
        final Method method = webApp.addMethod(gotoName);

        final StringBuffer methodBody = new StringBuffer();
        methodBody.append("{").append(EOL);

        String action = ON_INITIALIZE;
        String actionName = name + action;
        IXml actionXML = builderInputs.getXml(action, null);
        if (actionXML != null) {
            mainAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, null);
            // The flag is read before the setCurrentStep call is emitted, because
            // StateMachine.setCurrentStep records the step as initialized; reading it afterwards
            // would always yield true and skip the initialize actions. The call target is fixed to
            // the default linked object name.
            methodBody.append(indent("Boolean b = (Boolean) webAppAccess.callMethod(\"StateManager.isInitialized\", new Object[] { \"" + name + "\" });")).append(EOL);
        }
        // Emitted whether or not initialize actions exist, so entering any step makes it the
        // current one.
        methodBody.append(indent("webAppAccess.callMethod(\"" + ProcessManager.getLjoName() + ".setCurrentStep\", new Object[]{\"" + name + "\"});")).append(EOL);
        if (actionXML != null) {
            // Run the initialize actions only the first time the step is entered
            methodBody.append(indent("if(!b.booleanValue()){")).append(EOL);
            methodBody.append(indent(indent("webAppAccess.processAction(\"" + actionName + "\");"))).append(EOL);
            methodBody.append(indent("}")).append(EOL);
        }

        action = ON_ENTER;
        actionName = name + action;
        actionXML = builderInputs.getXml(action, null);
        if (actionXML != null) {
            final IXml arguments = builderInputs.getXml(ON_ENTER_ARGUMENTS, null);
            onEnterAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, arguments);
            // With declared arguments, every argument of the generated OnEnter method is also
            // added to the GoTo method and passed through by name; e.g. arguments x and y give
            // args x,y, which becomes x,y once the trailing comma is cut, producing the line
            // ReviewOnEnter(webAppAccess,x,y);.
            if (arguments != null && arguments.findElement("Argument") != null) {
                String args = "";
                Iterator iterator = webApp.getMethod(actionName).getArguments();
                while (iterator.hasNext()) {
                    NameValuePair argument = (NameValuePair) iterator.next();
                    method.addArgument(argument.getName(), (String) argument.getValue());
                    args += (argument.getName() + ",");
                }
                if (args.length() > 0 && args.endsWith(",")) {
                    args = args.substring(0, args.length() - 1);
                    methodBody.append(indent(actionName + "(webAppAccess," + args + ");")).append(EOL);
                } else {
                    // Reached when the generated method reports no arguments, so only webAppAccess
                    // is passed.
                    methodBody.append(indent(actionName + "(webAppAccess);")).append(EOL);
                }
            } else {
                methodBody.append(indent(actionName + "(webAppAccess);")).append(EOL);
            }
        }

        action = ON_SUBMIT;
        actionName = name + action;
        actionXML = builderInputs.getXml(action, null);
        // OnSubmit actions are only registered as an action list; the GoTo method emits no call to
        // them.
        if (actionXML != null) {
            final IXml arguments = builderInputs.getXml(ON_SUBMIT_ARGUMENTS, null);
            onSubmitAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, arguments);
        }

        // Page rendering is appended last, so it runs after the initialize and enter actions.
        final boolean bRenderPage = builderInputs.getBoolean("bRenderPage", false);
        if (bRenderPage) {
            if (builderInputs.getString(PAGE_TYPE, "").trim().equals(USE_EXISTING_PAGE)) {
                final String pageName = builderInputs.getString(PAGE_NAME, "").trim();
                // An empty page name records an error but generation continues, emitting a
                // processPage call with an empty name.
                if (pageName.length() == 0) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("StepBuilder.Please_select_a_page_in_the_model_42")); //$NON-NLS-1$
                }
                methodBody.append(indent("webAppAccess.processPage(\"" + pageName + "\");")).append(EOL);
            } else {
                final String url = builderInputs.getString("URL", "").trim();
                if (url.length() == 0) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("StepBuilder.Please_specify_the_page_to_import_47")); //$NON-NLS-1$
                }
                // Otherwise the page is imported through ImportedPageBuilder with the same inputs
                // and then processed under the step's own name.
                ImportedPageBuilder.doWork(genContext, webApp, builderCall, builderInputs);
                methodBody.append(indent("webAppAccess.processPage(\"" + name + "\");")).append(EOL);
            }
        }

        // The closing brace completes the generated block; the body is set only once all
        // statements are collected.
        methodBody.append("}").append(EOL);

        method.setBody(methodBody.toString());
    }


    /**
     * Validates each present action list by its derived name, mirroring the three action checks
     * made when the method was built.
     */
    public static void validateActions(final GenContext genContext, final WebApp webApp, final BuilderCall builderCall, final BuilderInputs builderInputs) {
        final String name = builderInputs.getString("Name", null);

        String action = ON_INITIALIZE;
        String actionName = name + action;
        IXml actionXML = builderInputs.getXml(action, null);
        if (actionXML != null) {
            ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
        }

        action = ON_ENTER;
        actionName = name + action;
        actionXML = builderInputs.getXml(action, null);
        if (actionXML != null) {
            ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
        }

        action = ON_SUBMIT;
        actionName = name + action;
        actionXML = builderInputs.getXml(action, null);
        if (actionXML != null) {
            ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
        }
    }


    /**
     * Finishes each present action list with the object created in the first pass, and then marks
     * the OnEnter list hidden. The argument inputs passed here match those used when each list was
     * created.
     */
    public static void postConstruct(final WebApp webApp, final BuilderInputs builderInputs, final WebAppObject mainAction, final WebAppObject onEnterAction, final WebAppObject onSubmitAction) {
        final String name = builderInputs.getString("Name", null);

        String action = ON_INITIALIZE;
        String actionName = name + action;
        IXml actionXML = builderInputs.getXml(action, null);
        if (actionXML != null) {
            ActionListBuilder.postConstruct(webApp, actionName, actionXML, null, mainAction);
        }

        action = ON_ENTER;
        actionName = name + action;
        actionXML = builderInputs.getXml(action, null);
        IXml arguments = builderInputs.getXml(ON_ENTER_ARGUMENTS, null);
        if (actionXML != null) {
            ActionListBuilder.postConstruct(webApp, actionName, actionXML, arguments, onEnterAction);
            onEnterAction.setHidden(true);
        }

        action = ON_SUBMIT;
        actionName = name + action;
        actionXML = builderInputs.getXml(action, null);
        arguments = builderInputs.getXml(ON_SUBMIT_ARGUMENTS, null);
        if (actionXML != null) {
            ActionListBuilder.postConstruct(webApp, actionName, actionXML, arguments, onSubmitAction);
        }
    }


    /**
     * Prefixes four spaces; nesting two calls gives the eight-space indent used inside the
     * generated if block.
     */
    private String indent(final String str) {
        return "    " + str;
    }
}
