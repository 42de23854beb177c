/*
 * Sets up action tracing for a generated web app in two passes. On the first run it records trace
 * settings in the app's TracingHelper, may generate a hidden String method that reports an extra
 * debug expression, and defers this same builder call to the "Validation" phase. On that later run
 * it only tags the traced actions, methods and pages with this builder call's ID, or reports an
 * action that cannot be found. Inputs are read before the phase check, so both passes work from
 * the same settings.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppUtil;
import com.valvatia.webapp.util.TracingHelper;

import java.util.Iterator;

/**
 * Builder to enable tracing of actions.
 *
 */
public class DebugTracingBuilder implements WebAppBuilder {
    private static final String NEWLINE = System.getProperty("line.separator", "\n");  //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * @see com.valvatia.generation.BuilderService#doBuilderCall(GenContext, WebApp, BuilderCall, BuilderInputs)
     */
    public void doBuilderCall(
        GenContext genContext,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs) {
        boolean allActions = builderInputs.getBoolean("AllActions", false);  //$NON-NLS-1$
        String action = builderInputs.getString("Action", null);  //$NON-NLS-1$
        boolean logRequestParameters = builderInputs.getBoolean("LogRequestParameters", false);  //$NON-NLS-1$
        String additionalDebugOutput = builderInputs.getString("AdditionalDebugOutput", null);  //$NON-NLS-1$

        // The Validation pass returns before the deferral below, so the call is deferred only from
        // a non-Validation run.
        if ("Validation".equals(genContext.getGenerationPhase())) { //$NON-NLS-1$
            doValidationPhase(webApp, builderCall, allActions, action);
            return;
        }
        // run again in the validation phase
        genContext.deferBuilderCall("Validation", builderCall); //$NON-NLS-1$

        // A ${Method...} output with all actions traced is reported as an error, but generation
        // still goes on.
        if (additionalDebugOutput != null
            && additionalDebugOutput.startsWith("${Method") //$NON-NLS-1$
            && allActions) {
            builderCall.addMessage(
                BuilderCall.SEVERITY_ERROR,
                 Messages.getString("DebugTracingBuilder.A_Method_cannot_be_called_for_Addtional_Debug_Output,_with_Trace_All_Actions_checked.__Could_cause_infinite_recursion._8")); //$NON-NLS-1$
        }

        TracingHelper helper = TracingHelper.getInstance(webApp, true);
        String debugOutputMethod = null;
        if (   additionalDebugOutput != null
            && additionalDebugOutput.trim().length() != 0) {
            // If a method with the derived name already exists it is reused and its body replaced,
            // so the name is not added a second time.
            debugOutputMethod = helper.getDebugMethodName(additionalDebugOutput);
            Method method = webApp.getMethod(debugOutputMethod);
            if (method == null) {
                method = webApp.addMethod(debugOutputMethod);
            }
            method.setHidden(true);
            method.setReturnType("String"); //$NON-NLS-1$
            StringBuffer sb = new StringBuffer(50);
            sb.append("{").append(NEWLINE);   //$NON-NLS-1$
            sb.append("    // Return the current value of "); //$NON-NLS-1$
            sb.append(additionalDebugOutput);
            sb.append(",\n"); //$NON-NLS-1$
            sb.append("    // protecting against unbounded recursion\n");              //$NON-NLS-1$
            // Double quotes are escaped so the expression text fits inside the generated string
            // literal; for example, input ${Variables/x} yields a body returning "${Variables/x} =
            // " plus the generated reference.
            String tmpDebugOutput = StringUtil.replace(additionalDebugOutput, "\"", "\\\"");  //$NON-NLS-1$ //$NON-NLS-2$
            // The generated flag blocks reentry: a nested call while the flag is set returns "",
            // and the finally block clears the flag even when evaluating the reference throws.
            sb.append("    if (!").append(debugOutputMethod).append("_flag) {\n");      //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("        try {\n");                                                 //$NON-NLS-1$
            sb.append("            ").append(debugOutputMethod).append("_flag = true;\n");//$NON-NLS-1$ //$NON-NLS-2$
            sb.append("            return \"")    //$NON-NLS-1$
                .append(tmpDebugOutput).append(" = \" +");  //$NON-NLS-1$
            sb.append(webApp.generateIndirectReference(additionalDebugOutput, "Object"));  //$NON-NLS-1$
            sb.append(";").append(NEWLINE);  //$NON-NLS-1$
            sb.append("        } finally {\n");         //$NON-NLS-1$
            sb.append("            ").append(debugOutputMethod).append("_flag = false;\n"); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append("        }\n");       //$NON-NLS-1$
            sb.append("    }\n");           //$NON-NLS-1$
            sb.append("    return \"\";\n");        //$NON-NLS-1$
            sb.append("}\n");                   //$NON-NLS-1$
            // This text follows the method's closing brace, so the body also declares a member
            // field, named as the method name plus "_flag".
            sb.append("private boolean ").append(debugOutputMethod).append("_flag = false;\n");  //$NON-NLS-1$ //$NON-NLS-2$
            method.setBody(sb.toString());
        }
        // Tracing all actions overrides a single named action; debugOutputMethod stays null when
        // no extra output was given.
        if (allActions) {
            helper.enableAllActions(debugOutputMethod);
        } else if (action != null) {
            helper.enableAction(action, debugOutputMethod);
        }
        if (logRequestParameters) {
            helper.enableLogRequestParameters();
        }
    }

    /**
     * Add a reference to this builder call to each traced action,
     * or report an error if the selected action does not exist.
     */
    private void doValidationPhase(WebApp webApp, BuilderCall builderCall, boolean allActions, String action) {
        // Action lists, methods and pages are all tagged, since tracing all actions covers each of
        // these kinds.
        if (allActions) {
            tagActionsAsModified(webApp, builderCall, webApp.getActionLists());
            tagActionsAsModified(webApp, builderCall, webApp.getMethods());
            tagActionsAsModified(webApp, builderCall, webApp.getPages());
        } else if (action != null) {
            WebAppObject wao = webApp.getAction(action);
            // An unknown action name is reported as an error message that includes the name;
            // nothing is tagged then.
            if (wao == null) {
                String msg = StringUtil.printf(Messages.getString("DebugTracingBuilder.0"), action);  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            } else {
                WebAppUtil.addModifierReference(webApp, wao, builderCall.getBuilderCallID());
            }
        }
    }

    /**
     * Add a reference to this builder call for each WebAppObject
     * in an iterator
     */
    private void tagActionsAsModified(WebApp webApp, BuilderCall builderCall, Iterator iter) {
        Iterator actions = iter;
        while (actions.hasNext()) {
            // Every element must be a WebAppObject, or the cast throws a ClassCastException.
            WebAppObject webAppObject = (WebAppObject) actions.next();
            WebAppUtil.addModifierReference(webApp, webAppObject, builderCall.getBuilderCallID());
        }
    }

}
