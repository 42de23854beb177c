package com.valvatia.builders.webapp.client.pageautomation;

import com.valvatia.builders.webapp.client.ClientVariableUtils;
import com.valvatia.builders.webapp.client.api.ClientMethod;
import com.valvatia.builders.webapp.pageautomation.content.WebAppRuntimeAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

/**
 * ClientWebAppRuntimeAgent is a subclass of WebAppRuntimeAgent designed to override specialized methods
 * that require differing behavior when returning client code. For example,
 * isVariableEmpty. Some of the methods simply do different things when in the client.
 *
 */
public class ClientWebAppRuntimeAgent extends WebAppRuntimeAgent
{
    private static final String METHOD_IS_VARIABLE_EMPTY = "isVariableEmpty";

    /**
     * Generates the code for the specialized "isEmpty" test. For client variables a client-side
     * isVariableEmpty method is created on demand; other references fall back to the server behavior.
     *
     * @param webApp
     * @param builderCall
     * @param varRef
     * @return
     */
    protected String getEmptyTest(WebApp webApp, BuilderCall builderCall, String varRef)
    {
        String retVal = null;

        String variable = ClientVariableUtils.getVariableName(varRef);

        if (variable != null)
        {
            // The method is created only the first time; later empty tests find it by name in the
            // WebApp and reuse it, so every client variable shares one generated isVariableEmpty.
            Method method = webApp.getMethod(METHOD_IS_VARIABLE_EMPTY);
            if (method == null)
            {
                ClientMethod clientMethod = new ClientMethod(builderCall, genContext);
                clientMethod.setName(METHOD_IS_VARIABLE_EMPTY);

                IXml args = XmlUtil.create("top");
                IXml arg = args.addChildElement("Argument");
                arg.addChildWithText("Name", "variableName");
                arg.addChildWithText("Type", "String");
                clientMethod.setArguments(args);

                StringBuilder body = new StringBuilder();
                body.append("{\n");
                body.append("    var isEmpty = true;\n");
                // A variable that does not exist counts as empty.
                body.append("    if (this.exists(variableName))\n");
                body.append("    {\n");
                body.append("        isEmpty = this.isEmptyObject(this.getVariable(variableName));\n");
                body.append("    }\n");
                // The result is the text 'true' or 'false', not a boolean value.
                body.append("    return isEmpty ? 'true' : 'false';\n");
                body.append("}\n");

                clientMethod.setBody(body.toString());
                clientMethod.invokeBuilder();
            }

            String funcCallArg = ClientVariableUtils.getJavascriptPath(webApp, varRef);
            // For a reference whose JavaScript path is P, this yields
            // "${MethodCall/isVariableEmpty(P)}".
            retVal = "${MethodCall/" + METHOD_IS_VARIABLE_EMPTY + "(" + funcCallArg + ")}";
        }
        else
        {
            // A null variable name means the reference is not a client variable, so the
            // server-side test is used.
            retVal = super.getEmptyTest(webApp, builderCall, varRef);
        }

        return retVal;
    }
}
