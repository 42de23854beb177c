/*
 * During generation, the builder puts itself off from the Construction phase to Validation. It
 * then builds an XML service declaration from a method signature, its arguments and its reply, and
 * stores it in the hidden "ServicesEnabled" XMLData variable of the WebApp, replacing any entry
 * with the same signature. With the CreateNew choice it first generates a proxy method in the
 * WebApp that copies an optional argument into a variable, calls another method and returns its
 * result. doBuilderCall stores the inputs, call and WebApp in fields that the private helpers
 * read, so those helpers only work after it has set them.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.ElementPathData;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceProviderBuilder implements WebAppBuilder, IExemplar {
    /* property written in model when service is enabled */
    public static final String XMP_SERVICE_ENABLED = "ServiceEnabled";

    /* webApp variable names */
    public static final String SERVICE_ENABLED = "ServiceEnabled";
    /**
     * Name of the hidden WebApp variable whose XML value is a <services> element holding one
     * <service> child per exposed signature.
     */
    public static final String VARIABLE_SERVICES_ENABLED = "ServicesEnabled";

    /**
     * Set anew on each doBuilderCall; the helpers below read it rather than taking it as a
     * parameter.
     */
    WebApp webApp = null;
    private BuilderInputs builderInputs;
    private BuilderCall builderCall;
    /**
     * Defaults to UseExisting when the input is absent; every helper branches on whether it equals
     * CreateNew.
     */
    private String methodChoice;

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        this.webApp = webApp;
        this.builderInputs = builderInputs;
        this.builderCall = builderCall;
        methodChoice = builderInputs.getString(Constants.METHOD_CHOICE, Constants.METHOD_CHOICE_USE_EXISTING);

        String phase = genContext.getGenerationPhase();

        // Construction only schedules this call again for Validation, where all of the work is
        // done; any other phase does nothing.
        if ("Construction".equals(phase)) {
            genContext.deferBuilderCall("Validation", builderCall);
        } else if ("Validation".equals(phase)) {
            try {
                String methodSignature;
                // The signature comes from the generated proxy for CreateNew, otherwise from the
                // MethodSignature input, with an empty string when that input is unset.
                if (methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW))
                    methodSignature = addProxyMethod();
                else
                    methodSignature = builderInputs.getString(Constants.METHOD_SIGNATURE, "");
                addDecl(methodSignature);
            } catch (ClassNotFoundException e) {
                // The checked exception from addDecl is rethrown as ModelRegenException, so the
                // external property below is set only when the declaration was added.
                throw new ModelRegenException(e.toString());
            }
            genContext.addExternalModelProperty(XMP_SERVICE_ENABLED, "true");
        }
    }

    /**
     * Writes the proxy body as text, registers the method on the WebApp and returns a signature
     * holding only types, such as "void doIt()" or "T doIt(T)", which addDecl then stores.
     */
    private String addProxyMethod() {
        String methodName = builderInputs.getString(Constants.AUTO_EXPOSED_METHOD_NAME, "notspecified");
        // Any value other than "OneArg" gives a method with no arguments; the default is NoArgs.
        int argcount = builderInputs.getString(Constants.AUTO_ARG_CHOICE, "NoArgs").equals("OneArg") ? 1 : 0;
        String argtype = "";
        String argvarname = "";
        String argname = "";
        if (argcount == 1) {
            argvarname = builderInputs.getString(Constants.AUTO_ARG_VARIABLE_NAME, "");
            // The argument must be bound to an existing WebApp variable; otherwise an error is
            // added to the builder call and the exception stops generation.
            if ("".equals(argvarname) || webApp.getVariable(argvarname) == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceProviderBuilder.32"));
                throw new ModelRegenException(Messages.getString("ServiceProviderBuilder.33"));
            }
            argtype = ServiceConsumerBuilder.getJavatypeForVarType(webApp.getVariable(argvarname).getType());
            argname = builderInputs.getString(Constants.AUTO_ARG_NAME, "arg1");
        }
        StringBuffer sb = new StringBuffer(123);
        String msg = Messages.getString("ServiceProviderBuilder.35");
        sb.append(StringUtil.printf(msg, methodName));
        if (argcount == 1) {
            String msg2 = Messages.getString("ServiceProviderBuilder.36");
            sb.append(StringUtil.printf(msg2, argvarname));
            // The generated body copies the parameter into the named WebApp variable before the
            // call, so the called method reads its input from that variable.
            sb.append(StringUtil.strcat("\twebAppAccess.getVariables().setObject(\"", argvarname, "\", ", argname + ");\n"));
        } else {
            sb.append(" (noargs)\n");
        }
        String methodToCallSig = builderInputs.getString(Constants.AUTO_METHOD_NAME, "notspecified");
        // The name of the method to call is the text between the first space and the first "(":
        // for "IXml getData()" p1 is 5 and p2 is 12, giving "getData". Without a "(" p2 is -1 and
        // substring throws.
        int p1 = methodToCallSig.indexOf(" ") + 1;
        int p2 = methodToCallSig.indexOf("(");
        String methodToCall = methodToCallSig.substring(p1, p2);
        String replychoice = builderInputs.getString(Constants.AUTO_REPLY_CHOICE, "NoReply");
        String returntype = "";
        // There are three reply modes: NoReply returns void, ReturnValue casts the call result,
        // and any other value returns the content of a reply variable.
        if (replychoice.equals("NoReply")) {
            returntype = "void";
            sb.append(StringUtil.strcat("\twebAppAccess.callMethod(\"", methodToCall, "\");\n"));
            sb.append("\treturn;\n");
        } else if (replychoice.equals("ReturnValue")) {
            int pos = methodToCallSig.indexOf(" ");
            // The return type is the text before the first space, so "IXml getData()" gives
            // "IXml".
            returntype = methodToCallSig.substring(0, pos);
            sb.append(StringUtil.strcat("\treturn (", returntype, ")webAppAccess.callMethod(\"", methodToCall, "\");\n"));
        } else {
            Variable retVariable = null;
            String retvarname = builderInputs.getString(Constants.AUTO_REPLY_VARIABLE_NAME, null);
            if (retvarname != null)
                retVariable = webApp.getVariable(retvarname);
            // verify the variable
            if (retvarname == null || retVariable == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceProviderBuilder.61"));
                throw new ModelRegenException(Messages.getString("ServiceProviderBuilder.62"));
            }
            // now we know we have a variable
            returntype = ServiceConsumerBuilder.getJavatypeForVarType(retVariable.getType());
            // The called method's result is discarded; the reply is read back from the variable
            // afterwards and cast to that variable's Java type.
            sb.append(StringUtil.strcat("\twebAppAccess.callMethod(\"", methodToCall, "\");\n"));
            sb.append(StringUtil.strcat("\treturn (" + returntype + ")webAppAccess.getVariables().getObject(\"", retvarname, "\");\n"));
        }
        sb.append("}\n");
        // have the text, now add the method
        Method m = webApp.addMethod(methodName);
        if (argcount == 1)
            m.addArgument(argname, argtype);
        m.setReturnType(returntype);
        m.setBody(sb.toString());

        // return the method call to use in the exposed decl
        String sig = returntype + " " + methodName;
        if (argcount == 1)
            sig = sig + "(" + argtype + ")";
        else
            sig = sig + "()";
        return sig;
    }

    /**
     * Returns a Vector of Strings containing the return type followed by the argument tokens
     * of a signature of the form
     * <type> <methodname> (<argtype> <argname> <argtype2> <argname2>...)
     */
    public static List getMethodArgs(String signature) {
        // Tracing "IXml find(String key, int n)" with the delimiters space, "(", "," and ")" gives
        // the list [IXml, String, key, int, n]: the method name is dropped, and the delimiters
        // themselves are not returned.
        List v = new Vector();
        if (signature == null || "".equals(signature))
            return v;

        StringTokenizer st = new StringTokenizer(signature, " (,)");
        // first token is return type, second is method name, rest are pairs
        if (st.countTokens() < 2)
            return v;
        v.add(st.nextElement()); // add returnType
        st.nextElement(); // discard methodname
        while (st.hasMoreElements()) {
            String elem = (String) st.nextElement();
            if (elem.equals(")"))
                continue;
            v.add(elem);
        }
        return v;
    }

    /**
     * Builds a <service methodSignature=...> element with description, reply and argN children,
     * then merges it into the ServicesEnabled variable.
     */
    private void addDecl(String methodSignature) throws ClassNotFoundException {
        IXml service = XmlUtil.create("service");
        service.setAttribute("methodSignature", methodSignature);
        service.addChildWithText("description", getMethodDescription());
        // Void signatures get no reply element and skip the response schema checks.
        if (!methodSignature.startsWith("void ")) {
            String s = getResponseDescription();
            String sp = getResponseSchemaPath();
            if (s != null || sp != null) {
                IXml reply = service.addChildElement("reply");
                if (s != null)
                    reply.addChildWithText("description", s);
                if (sp != null)
                    reply.addChildWithText("schemaPath", sp);
            }
            if (!methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW)) {//if using an existing method
                //add warning
                if (returnsXml(methodSignature)) {
                    if (sp == null || sp.length() == 0)
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceProviderBuilder.71"));
                }
            }
            // Empty or null paths are ignored by validateSchemaPath, so this matters only when a
            // path was given.
            validateSchemaPath(sp, Messages.getString("ServiceProviderBuilder.72"));
        }
        List args = getMethodArgs(methodSignature);
        // Index 0 is the return type. i counts the remaining list entries, not pairs, so "IXml
        // find(String key, int n)" tries Arg1 to Arg4, and the loop ends at the first prefix with
        // no name.
        for (int i = 1; i < args.size(); i++) {
            String prefix = "Arg" + i;
            // Validation runs before the name check, so the schema path of the prefix that ends
            // the loop is still checked.
            validateSchemaPath(getArgSchemaPath(prefix), prefix + " SchemaPath");
            String s = getArgName(prefix);
            if (s == null)
                break;
            IXml arg = service.addChildElement("arg" + i);
            arg.addChildWithText("name", s);
            arg.addChildWithText("description", getArgDescription(prefix));
            arg.addChildWithText("schemaPath", getArgSchemaPath(prefix));
        }

        Variable declsVar = webApp.getVariable(VARIABLE_SERVICES_ENABLED);
        // The variable is created on first use with an empty <services> root; later calls for
        // other signatures add to that same element.
        if (declsVar == null) {
            declsVar = webApp.addVariable(VARIABLE_SERVICES_ENABLED, "XMLData");
            declsVar.setHidden(true);
            declsVar.putProperty("Information", Messages.getString("ServiceProviderBuilder.75"));
            declsVar.setValue(XmlUtil.create("services"));
        }
        IXml decls = (IXml) declsVar.getValue();
        // Lookup by signature keeps one entry per signature, so a repeated call replaces the old
        // declaration instead of adding a duplicate.
        IXml existingService = decls.findElement("service[@methodSignature=" + methodSignature + "]");
        if (existingService != null) {
            decls.replaceChild(service, existingService);
        } else {
            decls.addChildElement(service);
        }
        // The edited element is stored back into the variable.
        declsVar.setValue(decls);
    }

    /**
     * Determines if the method described by the given signature returns XML
     * or not 
     */
    public static boolean returnsXml(String methodSignature) {
        // Only the start of the signature is tested, so any return type written with one of these
        // prefixes counts as XML.
        return (methodSignature.startsWith("IXml")
            || methodSignature.startsWith("Element")
            || methodSignature.startsWith("com.valvatia.util.IXml")
            || methodSignature.startsWith("org.w3c.dom.Element"));
    }

    /**
     * For CreateNew only prefixes ending in "1" can return a name. Here the missing choice input
     * defaults to OneArg, while addProxyMethod defaults to NoArgs.
     */
    private String getArgName(String prefix) {
        if (methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW)) {
            if (!prefix.endsWith("1"))
                return null;
            String argchoice = builderInputs.getString(Constants.AUTO_ARG_CHOICE, "OneArg");
            if (argchoice.equals("OneArg"))
                return builderInputs.getString(Constants.AUTO_ARG_NAME, "notspecified");
            else
                return null;
        } else
            return builderInputs.getString(prefix + "Name", null);
    }

    private String getMethodDescription() {
        return builderInputs.getString(Constants.METHOD_DESCRIPTION, "");
    }

    private String getResponseDescription() {
        if (methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW))
            return builderInputs.getString(Constants.AUTO_REPLY_DESCRIPTION, null);
        else
            return builderInputs.getString(Constants.RESPONSE_DESCRIPTION, null);
    }

    /**
     * For CreateNew, only the UseVariable reply mode has a schema path, taken from the reply
     * variable; the other modes give null, so no schemaPath child is written.
     */
    private String getResponseSchemaPath() {
        if (methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW)) {
            String replychoice = builderInputs.getString(Constants.AUTO_REPLY_CHOICE, "UseVariable");
            if (replychoice.equals("UseVariable")) {
                String retvarname = builderInputs.getString(Constants.AUTO_REPLY_VARIABLE_NAME, "notspecified");
                return webApp.getVariable(retvarname).getSchemaPath();
            } else {
                return null;
            }
        } else {
            return builderInputs.getString(Constants.RESPONSE_SCHEMA_PATH, "");
        }
    }

    /**
     * For CreateNew with one argument, the path comes from the argument variable; for existing
     * methods it comes from the per-prefix input, for example "Arg2SchemaPath", with an empty
     * default.
     */
    private String getArgSchemaPath(String prefix) {
        if (methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW)) {
            String argchoice = builderInputs.getString(Constants.AUTO_ARG_CHOICE, "OneArg");
            if (argchoice.equals("OneArg")) {
                String argvarname = builderInputs.getString(Constants.AUTO_ARG_VARIABLE_NAME, "notspecified");
                return webApp.getVariable(argvarname).getSchemaPath();
            } else {
                return null;
            }
        } else {
            return builderInputs.getString(prefix + "SchemaPath", "");
        }
    }

    /**
     * Always returns a string, never null, so the arg element always gets a description child.
     */
    private String getArgDescription(String prefix) {
        if (methodChoice.equals(Constants.METHOD_CHOICE_CREATE_NEW)) {
            String argchoice = builderInputs.getString(Constants.AUTO_ARG_CHOICE, "OneArg");
            if (argchoice.equals("OneArg")) {
                return builderInputs.getString(Constants.AUTO_ARG_DESCRIPTION, "");
            } else {
                return "";
            }
        } else {
            return builderInputs.getString(prefix + "Description", "");
        }

    }

    /**
     * A path is the schema name, one separator character, then an element path. For
     * "orders/Orders/Order" with a schema named "orders", testXPath is "Orders/Order". An unknown
     * schema and an unknown element path each add a different error message, and neither throws.
     */
    private void validateSchemaPath(String path, String inputName) {
        if (!StringUtil.isEmpty(path)) {
            Schema testSchema = webApp.getSchema(path);

            if (testSchema == null) {
                String msg = Messages.getString("ServiceProviderBuilder.31");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, inputName));
            } else {
                com.valvatia.xml.schema.Schema xmlSchema = testSchema.getSchema();
                String testXPath = path.substring(testSchema.getName().length() + 1);
                ElementPathData epd = xmlSchema.getElementPathData(testXPath);
                if (epd == null) {
                    String msg = Messages.getString("ServiceProviderBuilder.30");
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, inputName));
                }
            }
        }
    }

    /**
     * Returns a fresh builder, because the fields hold per-call state that should not be shared
     * between instances.
     */
    public Object newInstance() {
        return new ServiceProviderBuilder();
    }

    /**
     * The names of the builder inputs read through builderInputs, plus the values that
     * MethodChoice can take.
     */
    public interface Constants {
            // the following properties of the builder correspond to the names of the inputs in the builder definition
            String NAME = "Name";
            String METHOD_SIGNATURE = "MethodSignature";
            String METHOD_CHOICE = "MethodChoice";
            String METHOD_CHOICE_USE_EXISTING = "UseExisting";
            String METHOD_CHOICE_CREATE_NEW = "CreateNew";
            String METHOD_DESCRIPTION = "MethodDescription";
            String RESPONSE_DESCRIPTION = "ResponseDescription";
            String RESPONSE_SCHEMA_PATH = "ResponseSchemaPath";
            String AUTO_ARG_VARIABLE_NAME = "AutoArgVariableName";
            String AUTO_REPLY_VARIABLE_NAME = "AutoReplyVariableName";
            String AUTO_METHOD_NAME = "AutoMethodName";
            String AUTO_EXPOSED_METHOD_NAME = "AutoExposedMethodName";
            String AUTO_REPLY_CHOICE = "AutoReplyChoice";
            String AUTO_ARG_CHOICE = "AutoArgChoice";
            String AUTO_ARG_NAME = "AutoArgName";
            String AUTO_ARG_TYPE = "AutoArgType";
            String AUTO_ARG_DESCRIPTION = "AutoArgDescription";
            String AUTO_REPLY_TYPE = "AutoReplyType";
            String AUTO_REPLY_DESCRIPTION = "AutoReplyDescription";

            //groups defined by this builder
            String GROUP_ID_EXISTING_METHOD = "ExistingMethod";
        }
}
