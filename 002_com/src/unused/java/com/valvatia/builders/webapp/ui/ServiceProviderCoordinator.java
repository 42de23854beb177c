/*
 * Drives the editor inputs of a builder configured around a web-app method, in one of two modes
 * chosen by the MethodChoice input. "UseExisting" shows the MethodSignature and per-argument
 * inputs, and any other value shows the inputs whose names start with "Auto". initializeInputs
 * looks up every input into the shared defs holder, fills both method drop-downs from
 * getMethodSignatures, builds argument inputs for the selected signature and sets visibility.
 * processInputChange then keeps dependent inputs and visibility in step with each edit. The public
 * static helpers format web-app methods, action lists and linked-object methods as text of the
 * form "returnType name(type,type)".
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ServiceConsumerBuilder;
import com.valvatia.builders.webapp.ServiceProviderBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.NameValuePair;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.ArgumentInfo;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ServiceProviderCoordinator extends WebAppBaseCoordinator {

    /**
     * Holds the input definitions found by name in initializeInputs. Its fields stay null until
     * that runs, and processInputChange matches edits against them by reference, so
     * initializeInputs must come first.
     */
    InputDefinitions defs = new InputDefinitions();
    /**
     * Lazily filled cache of the WebAppAccess class, loaded through classForName on first use and
     * shared by all instances.
     */
    static Class webAppAccessClass = null;

    /**
     * This method is called when the coordinator is initialized.
     * Initialization always occurs before input definitions are converted
     * into UI text boxes or other widgets. Therefore, you can modify
     * input definitions within this method, and have the changes show up
     * in the UI.
     *
     * If anything fails in this method, then the method can pop up an
     * error message. If the message is put into the error buffer
     * (via userContext.setError()) followed by an exception being
     * thrown, then the error buffer will be displayed when the exception
     * is caught by the BuilderTool
     * 
     * @param isNewBuilderCall Is true, if this is a new call to the
     *                              builder, originally being addded to
     *                              an app
     * @return Returns an error messaage to display in a tool tip
     *         label (such as "Blank name not allowed"), or null if
     *         there was no error
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        defs.name = context.findInputDefinition("Name");
        defs.methodSignature = context.findInputDefinition("MethodSignature");
        defs.methodChoice = context.findInputDefinition("MethodChoice");
        defs.autoExposedMethodName = context.findInputDefinition("AutoExposedMethodName");
        defs.autoMethodName = context.findInputDefinition("AutoMethodName");
        defs.autoArgVariableName = context.findInputDefinition("AutoArgVariableName");
        defs.autoReplyVariableName = context.findInputDefinition("AutoReplyVariableName");
        defs.autoReplyChoice = context.findInputDefinition("AutoReplyChoice");
        defs.autoArgChoice = context.findInputDefinition("AutoArgChoice");
        defs.autoArgName = context.findInputDefinition("AutoArgName");
        defs.autoArgType = context.findInputDefinition("AutoArgType");
        defs.autoArgDescription = context.findInputDefinition("AutoArgDescription");
        defs.autoReplyType = context.findInputDefinition("AutoReplyType");
        defs.autoReplyDescription = context.findInputDefinition("AutoReplyDescription");

        // default to using an existing method
        if (defs.methodChoice.getString() == null) {
            defs.methodChoice.setString("UseExisting");
        }
        // Order matters here. Both drop-downs are filled first so an empty MethodSignature can
        // take the first listed signature before rebuildArgs reads it. setVisibility comes last
        // because it reads MethodChoice, which the step above sets when it was null.
        initializeMethodSelector();
        initializeAutoMethodSelector();
        rebuildArgs(defs.methodSignature.getString());
        setVisibility();
		return null;
    }

    /**
     * If this coordinator changes data elsewhere within the builder's definition,
     * but wants the builder tool to recognize the change has occurred,
     * then return true in this method.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // A new signature recreates the per-argument inputs, and picking an auto argument or reply
        // variable copies that variable's Java type into the matching Auto type input.
        if (changed == defs.methodSignature) {
            rebuildArgs(changed.getString());
        }
        if (changed == defs.autoArgVariableName) {
            setAutoArgType(defs.autoArgType, changed.getString());
        }
        if (changed == defs.autoReplyVariableName) {
            setAutoArgType(defs.autoReplyType, changed.getString());
        }
        // "UseVariable" takes the type of the chosen reply variable, and "ReturnValue" takes the
        // first word of the selected auto method's signature. Other choices leave AutoReplyType as
        // it is.
        if (changed == defs.autoReplyChoice) {
            if (changed.getString().equals("UseVariable")) {
                setAutoArgType(defs.autoReplyType, defs.autoReplyVariableName.getString());
            }
            else if (changed.getString().equals("ReturnValue")) {
                defs.autoReplyType.setString(getReplyTypeFromSignature(defs.autoMethodName.getString()));
            }
        }
        // Changing the auto method refreshes the reply type only while the reply comes from the
        // return value.
        if (changed == defs.autoMethodName) {
            if (defs.autoReplyChoice.getString().equals("ReturnValue")) {
                defs.autoReplyType.setString(getReplyTypeFromSignature(defs.autoMethodName.getString()));
            }
        }


        // Visibility is recomputed after every edit, and true is always returned so the tool picks
        // up any inputs changed above.
        setVisibility();
        return true;
    }

    /**
     * Returns the text before the first space, which in the signatures built below is the return
     * type: "IXml doIt(IXml)" gives "IXml". A string with no space is returned whole.
     */
    private static String getReplyTypeFromSignature(String sig) {
        int pos = sig.indexOf(" ");
        if (pos < 0) return sig;
        return sig.substring(0, pos);
    }

    private String buildAutoMethodSig() {
        return "IXml dustDOIT(IXml)";
    }

    /**
     * Writes the Java type of the named web-app variable into bdef. An IXml variable with a schema
     * path reports that path instead, and an Object variable with a class name reports the class
     * name. Any exception, such as from a failed lookup, is swallowed and leaves bdef unchanged.
     */
    private void setAutoArgType(DynamicBuilderInputDefinition bdef, String varname) {
        try {
            Variable v = getWebApp().getVariable(varname);
            String s = ServiceConsumerBuilder.getJavatypeForVarType(v.getType());
            if (s.equals("IXml") && (v.getSchemaPath() != null)) {
                s = v.getSchemaPath();
            }
            else if (s.equals("Object") && (v.getObjectClassName() != null)) {
                s = v.getObjectClassName();
            }
            bdef.setString(s);
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * "UseExisting" shows the existing-method inputs and makes MethodSignature required. Any other
     * choice shows the Auto inputs and makes the two auto method names required instead.
     */
    private void setVisibility() {
        boolean show = defs.methodChoice.getString().equals("UseExisting");
        setVisibilityForExisting(show);
        setVisibilityForCreateNew(! show);
        defs.methodSignature.setRequired(show);
        defs.autoExposedMethodName.setRequired(! show);
        defs.autoMethodName.setRequired(! show);
    }

    /**
     * Matches by name prefix so the Arg and Response inputs that rebuildArgs adds or removes are
     * covered too. MethodSignature and MethodDescription are matched by full name.
     */
    private void setVisibilityForExisting(boolean vis) {
        Iterator iter = builderInputDefs.iterator();
        while (iter.hasNext()) {
            DynamicBuilderInputDefinition bdef = (DynamicBuilderInputDefinition)iter.next();
            String name = bdef.getName();
            if (name.equals("MethodSignature") || name.equals("MethodDescription") || 
                name.startsWith("Arg") || name.startsWith("Response")) {
                bdef.setVisible(vis);                
            }
        }
    }

    /**
     * First sets every input named Auto... to vis, then narrows it. The reply variable shows only
     * for "UseVariable" and the argument variable only for "OneArg". Argument name, type and
     * description hide for "NoArgs", and reply type and description hide for "NoReply". The
     * narrowing must run after the loop, or the loop would undo it.
     */
    private void setVisibilityForCreateNew(boolean vis) {
        Iterator iter = builderInputDefs.iterator();
        while (iter.hasNext()) {
            DynamicBuilderInputDefinition bdef = (DynamicBuilderInputDefinition)iter.next();
            String name = bdef.getName();
            if (name.startsWith("Auto")) {
                bdef.setVisible(vis);
            }
        }
        // A missing or null choice reads as "", so the variable inputs are hidden and the type and
        // description inputs follow vis.
        safeSetVis(defs.autoReplyVariableName, (! safeGetString(defs.autoReplyChoice, "").equals("UseVariable")) ? false : vis);
        safeSetVis(defs.autoArgVariableName, (! safeGetString(defs.autoArgChoice, "").equals("OneArg")) ? false : vis);
        boolean b = safeGetString(defs.autoArgChoice, "").equals("NoArgs") ? false : vis;
        safeSetVis(defs.autoArgName, b);
        safeSetVis(defs.autoArgType, b);
        safeSetVis(defs.autoArgDescription, b);
        b = safeGetString(defs.autoReplyChoice, "").equals("NoReply") ? false : vis;
        safeSetVis(defs.autoReplyType, b);
        safeSetVis(defs.autoReplyDescription, b);
    }

    /**
     * Returns defaultValue when the value is null or reading it throws, which also covers a null
     * bdef.
     */
    private String safeGetString(DynamicBuilderInputDefinition bdef, String defaultValue) {
        try {
            String s = bdef.getString();
            if (s == null) s = defaultValue;
            return s;
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Sets visibility while ignoring any exception, so a definition that was not found (null) is
     * simply skipped.
     */
    private void safeSetVis(DynamicBuilderInputDefinition bdef, boolean vis) {
        try {
            bdef.setVisible(vis);
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * If anything fails in this method, then the method can pop up an
     * error message. If the message is put into the error buffer
     * (via userContext.setError()) followed by an exception being
     * thrown, then the error buffer will be displayed when the exception
     * is caught by the BuilderTool
     */
    public void terminate(){

    }

    /**
     * Removes the four inputs of each argument from startIndex upward. It stops at the first index
     * whose Arg{i}Name input does not exist, so inputs past a gap in the numbering are not
     * reached.
     */
    private void removeArgInputs(int startIndex) {
        int i = startIndex;
        while (true) {
            String bdefname = getArgBdefname(i);
            if (context.findInputDefinition(bdefname) == null) break;
            context.removeInputDefinition(getSchemaPathBdefname(i));
            context.removeInputDefinition(getDescriptionBdefname(i));
            context.removeInputDefinition(getLabelBdefname(i));
            context.removeInputDefinition(bdefname);
            i++;
        }        
    }


    /**
     * Brings the per-argument and response inputs in line with a signature; a null signature
     * changes nothing. Arg inputs from 1 up and ResponseSchemaPath are cleared first.
     * MethodDescription and ResponseDescription are created only when absent, so their values
     * survive a signature change.
     */
    private void rebuildArgs(String methodSignature) {
        if (methodSignature == null) return;
        removeArgInputs(1);
        context.removeInputDefinition("ResponseSchemaPath");

        List argTypes = ServiceProviderBuilder.getMethodArgs(methodSignature);

        String bdefname = "MethodDescription";
        DynamicBuilderInputDefinition bdef;
        if (context.findInputDefinition(bdefname) == null) {
            bdef = context.addInputDefinition(bdefname, "Method Description",
                 "description of the method's functionality", 0, 0);
            bdef.setGroupID("ExistingMethod");
        }

        bdefname = "ResponseDescription";
        // A signature starting with "void" has no response, so its description input is dropped.
        if (methodSignature.startsWith("void")) {
            context.removeInputDefinition(bdefname);
        }
        else {
            if (context.findInputDefinition(bdefname) == null) {
                bdef = context.addInputDefinition(bdefname, "Response Description",
                         "description of the response", 0, 0);
                bdef.setGroupID("ExistingMethod");
            }
        }

        // possible responseSchemaPath
        bdefname = "ResponseSchemaPath";
        // ResponseSchemaPath exists only when the builder reports that the signature returns XML.
        // When present it is required and uses a schema tree editor; because it was removed above,
        // it is created afresh.
        if (! ServiceProviderBuilder.returnsXml(methodSignature)) {
            context.removeInputDefinition(bdefname);
        }
        else {
            if (context.findInputDefinition(bdefname) == null) {
                bdef = context.addInputDefinition(bdefname, "Response SchemaPath", 
                         "schema type of the response", 0, 0);
                bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
                bdef.setGroupID("ExistingMethod");
                bdef.setRequired(true);
            }
        }

        // Entry 0 of the list is not turned into inputs. Entry i becomes argument i with a label
        // showing its type, a name input and a description input, all in the ExistingMethod group.
        // A list of three entries gives Arg1 and Arg2.
        for (int i = 1; i < argTypes.size(); i++) {
            String argname = "Arg" + i;
            if (context.findInputDefinition(getArgBdefname(i)) == null) {
                // Define a label
                bdef = context.addInputDefinition(getLabelBdefname(i), "Arg " + i,
                             "", 0, 0);
                bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BLabel", false);
                bdef.setString((String)argTypes.get(i));
                bdef.setGroupID("ExistingMethod");

                // define the argument name
                bdef = context.addInputDefinition(getArgBdefname(i), argname +" Name",
                             "name of argument to appear in ServiceConsumer", 0, 0);
                bdef.setGroupID("ExistingMethod");

                bdef = context.addInputDefinition(getDescriptionBdefname(i), argname +" Description",
                             "description of argument to appear in ServiceConsumer", 0, 0);
                bdef.setGroupID("ExistingMethod");

            }
            else {
                bdef = context.findInputDefinition(getArgBdefname(i));
                bdef.setPrompt(argname + " Name (" + argTypes.get(i) + ")");
            }
            // possible schemaPath
            String type = (String)argTypes.get(i);
            bdefname = getSchemaPathBdefname(i);

            // Only types whose text contains "IXml" or "Element" get a schema-path input. For
            // example, "IXml" and "org.w3c.dom.Element" do, and "String" does not.
            if ((type.indexOf("IXml") == -1) && (type.indexOf("Element") == -1)) {
                context.removeInputDefinition(bdefname);
            }
            else {
                if (context.findInputDefinition(bdefname) == null) {
                    bdef = context.addInputDefinition(bdefname, argname +" SchemaPath",
                        "schema type/element for " + argname, 0, 0);
                    bdef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
                    bdef.setGroupID("ExistingMethod");
                }
            }
        }
        // Clears argument inputs numbered from the list size upward, so a signature with fewer
        // arguments leaves none behind.
        removeArgInputs(argTypes.size());
    }

    /**
     * Input names for argument i are Arg{i}Name, Arg{i}SchemaPath, Arg{i}Description and
     * Arg{i}Label. removeArgInputs and rebuildArgs depend on this scheme, and
     * setVisibilityForExisting on the Arg prefix.
     */
    private String getArgBdefname(int i ) {
        return "Arg" + i + "Name";
    }
    private String getSchemaPathBdefname(int i ) {
        return "Arg" + i + "SchemaPath";
    }
    private String getDescriptionBdefname(int i ) {
        return "Arg" + i + "Description";
    }
    private String getLabelBdefname(int i ) {
        return "Arg" + i + "Label";
    }

    /**
     * Fills the MethodSignature drop-down with every signature and, when no value is set, selects
     * the first one, or "" for an empty list. Without a web app nothing is filled, and a
     * ClassNotFoundException is reported through context.setError.
     */
    private void initializeMethodSelector() {
        WebApp webApp = getWebApp();
        if (webApp == null) return;

        try {
            List sigs = getMethodSignatures(webApp, false);
            defs.methodSignature.setArgument("listDataObject", sigs);
            String currentVal = defs.methodSignature.getString();
            if (currentVal == null || currentVal.equals("")) {
                defs.methodSignature.setString(sigs.isEmpty()? "" : (String)sigs.get(0));
            }
        }
        catch (ClassNotFoundException e) {
            context.setError("ClassNotFoundException caught in intializeMethodSelector");
        }
    }

    /**
     * Works like initializeMethodSelector but for AutoMethodName, listing only signatures callable
     * with no arguments other than WebAppAccess.
     */
    private void initializeAutoMethodSelector() {
        WebApp webApp = getWebApp();
        if (webApp == null) return;

        try {
            List sigs = getMethodSignatures(webApp, true);
            defs.autoMethodName.setArgument("listDataObject", sigs);
            String currentVal = defs.autoMethodName.getString();
            if (currentVal == null || currentVal.equals("")) {
                defs.autoMethodName.setString(sigs.isEmpty()? "" : (String)sigs.get(0));
            }
        }
        catch (ClassNotFoundException e) {
            context.setError("ClassNotFoundException caught in intializeMethodSelector");
        }
    }




    /**
     * True when the method has no arguments, or exactly one whose type text the full WebAppAccess
     * class name equals or ends with after a dot, such as "WebAppAccess". Any other first
     * argument, or a second argument, gives false.
     */
    private static boolean hasOnlyWebAppAccessArg(Method m) {
        Iterator iter = m.getArguments();
        if (iter.hasNext()) {
            Object arg = iter.next();
            String type = (String)((NameValuePair)arg).getValue();
            // Loads and caches the class on first use. classForName turns a missing class into
            // NoClassDefFoundError.
            Class cls = (webAppAccessClass == null) ? (webAppAccessClass = classForName("com.valvatia.webapp.WebAppAccess")) : webAppAccessClass;
            if (! (cls.getName().equals(type) || cls.getName().endsWith("." + type))) return false;
            if (iter.hasNext()) return false;
        }
        return true;
    }


    /**
     * Collects signature strings in three passes: non-hidden web-app methods, then non-hidden
     * action lists, then the methods WebAppUIHelper lists for each variable with an object class
     * name. With noargsMode, only entries callable without arguments are kept, and a sole
     * WebAppAccess parameter still counts. Duplicates are not removed.
     */
    public static List getMethodSignatures(WebApp webApp, boolean noargsMode) throws ClassNotFoundException {
        List sig = new Vector();

        // build sigs for dustmethods

        Iterator methods = webApp.getMethods();
        while (methods.hasNext()) {
            Method m = (Method) methods.next();
            if (! m.isHidden()) {
                if ((! noargsMode) || hasOnlyWebAppAccessArg(m)) {
                    sig.add(getBSMethodSig(m));
                }
            }
        }
        // build sigs for actionLists

        Iterator actions = webApp.getActionLists();
        while (actions.hasNext()) {
            ActionList actionList = (ActionList) actions.next();
            if (! actionList.isHidden()) {
                // An action list qualifies in noargsMode only if it declares no arguments at all.
                if ((! noargsMode) || (! actionList.getArguments().hasNext())) {
                    sig.add(getActionSig(actionList));
                }                
            }
        }

        // get the linked object methods from any variables that'll be
        // part of the webapp when it is running
        WebAppUIHelper wah = new WebAppUIHelper(webApp);
        Iterator iter = webApp.getVariables();
        while (iter.hasNext()) {
            Variable v = (Variable) iter.next();
            String className = v.getObjectClassName();
            // ignore non linked objects, and the ServiceCallMethods linked object
            if (className == null) continue;
            if (className.equals("com.valvatia.builders.webapp.methods.ServiceCallMethods")) {
                continue;
            }
            String ljoName = v.getName();
            Iterator methodIter = wah.getLinkedObjectMethods(ljoName).iterator();
            while (methodIter.hasNext()) {
                // We depend on the type 'java.lang.reflect.method' because we're
                // getting non-BS methods from ljos
                java.lang.reflect.Method m = (java.lang.reflect.Method)methodIter.next();
                // In noargsMode a linked-object method is skipped unless it has no parameters or
                // exactly one. That one parameter must be the WebAppAccess class, compared by
                // Class identity rather than by name.
                if (noargsMode && (m.getParameterTypes().length > 0) &&
                    ((m.getParameterTypes().length != 1) ||
                    (m.getParameterTypes()[0] != ((webAppAccessClass == null) ? (webAppAccessClass = classForName("com.valvatia.webapp.WebAppAccess")) : webAppAccessClass)))
                    ) {
                    continue;
                }
                // The name is prefixed with the variable name, so variable "helper" and method
                // "run" give "helper.run".
                sig.add(getLJOMethodSig(m, ljoName + "." + m.getName()));
            }
        }
        return sig;
    }

    /**
     * Formats the return type, name and argument type strings with commas and no spaces. A method
     * doIt returning IXml with String and int arguments gives "IXml doIt(String,int)". The first
     * word is what getReplyTypeFromSignature reads back.
     */
    public static String getBSMethodSig(Method m) {
        StringBuffer sig = new StringBuffer(200);
        sig.append(m.getReturnType());
        sig.append(" " + m.getName() + "(");

        boolean needComma = false;
        Iterator args = m.getArguments();
        while (args.hasNext()) {
            NameValuePair argInfo =  (NameValuePair)args.next();
            if (needComma) {
                sig.append(",");
            }
            else {
                needComma = true;
            }
            sig.append((String)argInfo.getValue());
        }
        sig.append(")");
        return sig.toString();
    }

    /**
     * Uses the same format as getBSMethodSig, built from the action list's declared return type
     * and argument types.
     */
    public static String getActionSig(ActionList actionList) {
        StringBuffer sig = new StringBuffer(200);
        sig.append(actionList.getReturnType());
        sig.append(" " + actionList.getName() + "(");

        boolean needComma = false;
        Iterator args = actionList.getArguments();
        while (args.hasNext()) {
            NameValuePair argInfo =  (NameValuePair)args.next();
            if (needComma) {
                sig.append(",");
            }
            else {
                needComma = true;
            }
            sig.append((String)argInfo.getValue());
        }
        sig.append(")");
        return sig.toString();
    }    

    /**
     * Formats like getBSMethodSig, but from reflection and with the given name, and leaves out
     * WebAppAccess parameters. For example, void run(WebAppAccess, String) named helper.run gives
     * "void helper.run(java.lang.String)".
     */
    public static String getLJOMethodSig(java.lang.reflect.Method m, String methodName) {
        StringBuffer sig = new StringBuffer(200);
        sig.append(getReturnType(m));
        sig.append(" " + methodName + "(");

        boolean needComma = false;
        Class [] argtypes = m.getParameterTypes();
        for (int j = 0; j < argtypes.length ; ++j) {
            if (argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess")) continue;
            if (needComma) {
                sig.append(",");
            }
            else {
                needComma = true;
            }
            sig.append(getTypeString(argtypes[j]));
        }
        sig.append(")");
        return sig.toString();
    }

    private static String getReturnType(java.lang.reflect.Method m) {
        Class cls = m.getReturnType();
        return getTypeString(cls);
    }

    /**
     * Returns Class.getName, unwrapping one array level: String[] gives "java.lang.String[]" and
     * int gives "int".
     */
    private static String getTypeString(Class cls) {
        // handle array types
        boolean isArray = cls.isArray();
        if (isArray) {
            cls = cls.getComponentType();
        }        
        String returnType = cls.getName();

        if (isArray) returnType = returnType + "[]";

        return returnType;
    }

    /**
     * Wraps Class.forName so a missing class surfaces as an unchecked NoClassDefFoundError
     * carrying the original message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Holds one field per input name looked up in initializeInputs. A field is null if the builder
     * has no input of that name.
     */
    static class InputDefinitions
    {
        DynamicBuilderInputDefinition    name;
        DynamicBuilderInputDefinition    methodSignature;        
        DynamicBuilderInputDefinition    methodChoice;        
        DynamicBuilderInputDefinition    autoExposedMethodName;        
        DynamicBuilderInputDefinition    autoMethodName;        
        DynamicBuilderInputDefinition    autoArgVariableName;
        DynamicBuilderInputDefinition    autoReplyVariableName;
        DynamicBuilderInputDefinition    autoReplyChoice;
        DynamicBuilderInputDefinition    autoArgChoice;
        DynamicBuilderInputDefinition    autoArgName;
        DynamicBuilderInputDefinition    autoArgType;
        DynamicBuilderInputDefinition    autoArgDescription;
        DynamicBuilderInputDefinition    autoReplyType;
        DynamicBuilderInputDefinition    autoReplyDescription;
    }
}
