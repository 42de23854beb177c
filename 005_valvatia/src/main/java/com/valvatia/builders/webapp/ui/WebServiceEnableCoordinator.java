/*
 * Drives the editor for exposing a webapp's methods as web-service operations. initializeInputs
 * fills defaults for the static inputs, loads the method picker with "all" plus every method
 * signature, builds per-method dynamic inputs through updateInputs and then snapshots their
 * values. showNewInputs derives input names from the chosen signature and records them in the
 * hidden WSDLMethodDetails XML input; when processInputChange switches methods,
 * restoreOldValueIfBlank copies the snapshotted values into any blank new input. terminate strips
 * values from hidden inputs while keeping the details XML.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.WebServiceEnableBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WebServiceEnableCoordinator
    extends WebAppBaseCoordinator
{

    /**
     * Name of the hidden input whose XML records, for the selected method, the names of the
     * description, argument and schema-path inputs it generated.
     */
    public static final String WSDL_METHOD_DETAILS = "WSDLMethodDetails";
    /**
     * Prefix for every per-method input name; the full text is passed through
     * WebServiceEnableBuilder.makeBuilderInputName.
     */
    public static final String WSDL_DYNAMIC_BI_BASE = "wse_";
    /**
     * Used both as the suffix of the method-description input name and, with "BIName" appended, as
     * the attribute that stores that name in the details XML.
     */
    public static final String SERVICE_DESCRIPTION = "ServiceDescription";

    /**
     * Handles to the static inputs, assigned in initializeInputs; processInputChange tells them
     * apart by reference, so they must be set before any change arrives.
     */
    public DynamicBuilderInputDefinition methodBuilderInput = null;
    public DynamicBuilderInputDefinition namespaceBuilderInput = null;
    public DynamicBuilderInputDefinition resetNamespaceBuilderInput = null;
    public DynamicBuilderInputDefinition styleBuilderInput = null;
    public DynamicBuilderInputDefinition encodingStyleBuilderInput = null;
    public DynamicBuilderInputDefinition mustUnderstandBuilderInput = null;

    /**
     * Handles to dynamic inputs of the selected method; the schema handles are null unless the
     * return type contains "IXml" or "Element".
     */
    private DynamicBuilderInputDefinition returnSchemaBIDef = null;
    private DynamicBuilderInputDefinition returnArrayElemSchemaBIDef = null;
    private DynamicBuilderInputDefinition returnValueNameBIDef = null;
    private DynamicBuilderInputDefinition clzeroBIDef = null;
    /**
     * Starts empty and is set by updateInputs; getReturnValueNameBIDefName depends on it, so each
     * method gets its own return-value-name input.
     */
    private String selectedMethodName = "";
    /**
     * First token of the selected signature, set while showNewInputs handles the return slot; null
     * before that.
     */
    private String selectedMethodReturnType = null;

    // saved old values of fields in case they are lost on method change
    private boolean methodChange = false;
    /**
     * Values captured from the details XML by snapshotCurrentValues; they are written back only
     * while methodChange is true.
     */
    private String oldMethodDescription = null;
    private String oldResponseDescription = null;
    private String oldResponseSchemaPath = null;
    private String oldResponseArrayElementSchemaPath = null;
    /**
     * Argument snapshots are indexed from 0 for argument 1, one entry per Arg element, so all
     * three vectors stay aligned.
     */
    private Vector oldArgNames = new Vector();
    private Vector oldArgDescriptions = new Vector();
    private Vector oldArgSchemaPath = new Vector();

    // DynamicBuilderCoordinator implementation
    public String initializeInputs(boolean isNewBuilderCall)
    {
        // Assigned first because initializeMethodSelector and resetNamespace read it; a null
        // selection becomes "all", which shows no per-method inputs.
        methodBuilderInput = context.findInputDefinition("MethodName");
        String newMethodName = methodBuilderInput.getString();
        if (newMethodName == null) 
        {
            newMethodName = "all";
            methodBuilderInput.setString(newMethodName);
        }
        // Only compared by reference in processInputChange; its value itself is never read.
        resetNamespaceBuilderInput = context.findInputDefinition("ResetNamespace");
        WebApp webApp = getWebApp();

        namespaceBuilderInput = context.findInputDefinition("Namespace");
        String namespace = namespaceBuilderInput.getString();
        // The namespace defaults only when unset and a webapp exists, to WebAppWSDL.URI_PREFIX
        // followed by the model name.
        if (namespace == null && webApp != null) 
        {
            namespace = WebAppWSDL.URI_PREFIX + webApp.getModelName();
            namespaceBuilderInput.setString(namespace);
        }

        // Fills the picker list; this needs methodBuilderInput already assigned.
        initializeMethodSelector();

        // Must be assigned before updateInputs, because showNewInputs toggles its visibility for
        // void and non-void return types.
        clzeroBIDef = context.findInputDefinition("ContentLengthZero");
        String contentLengthZero = clzeroBIDef.getString();
        if (contentLengthZero == null || contentLengthZero.length() == 0)
        {
            clzeroBIDef.setString("false");
        }

        // Builds the selected method's inputs and sets selectedMethodName, so the
        // return-value-name lookup just below resolves the name for this method.
        updateInputs(newMethodName);

        // Reassigned by name; if that input was never created for this method the handle holds
        // whatever findInputDefinition returns for a missing name.
        returnValueNameBIDef = context.findInputDefinition(getReturnValueNameBIDefName());
        
        styleBuilderInput = context.findInputDefinition("Style");
        String style = styleBuilderInput.getString();
        // The older value "RPC" is normalised to "rpc", which is also the default for a blank
        // style.
        if (style == null || style.length() == 0 || style.equals("RPC")) // RPC is old value
        {
            styleBuilderInput.setString("rpc"); // default choice
        }
        // Must follow the style default, since it reads styleBuilderInput to decide whether the
        // namespace is shown.
        setMethodNSVisibility();

        encodingStyleBuilderInput = context.findInputDefinition("EncodingStyle");
        String encodingStyle = encodingStyleBuilderInput.getString();
        // A blank encoding style defaults to "encoded", matching the rpc default.
        if (encodingStyle == null || encodingStyle.length() == 0)
        {
            encodingStyleBuilderInput.setString("encoded");
        }

 
        mustUnderstandBuilderInput = context.findInputDefinition("MustUnderstand");
        String mustUnderstand = mustUnderstandBuilderInput.getString();
        // A blank MustUnderstand value defaults to "false".
        if (mustUnderstand == null || mustUnderstand.length() == 0)
        {
            mustUnderstandBuilderInput.setString("false");
        }

        // Taken last, after updateInputs has written the details XML, so the snapshot holds the
        // current method's values for restoring after a later method change.
        snapshotCurrentValues();
        return null;
    }

    /**
     * Reads the input name stored at the given attribute path, then returns that input's string;
     * findDynamicInput creates the input if it does not exist yet. Returns null when the attribute
     * is absent.
     */
    private String getSnapshotValue(String path, IXml x)
    {
        String biName = x.getValueOf(path);
        if (biName != null)
        {
            DynamicBuilderInputDefinition biDef = findDynamicInput(biName, null, false);
            return biDef.getString();
        }
        return null;
    }

    private void snapshotCurrentValues()
    {
        // Clears all snapshots first so that values from an earlier method cannot leak in; any
        // exception ends the capture and leaves only what was read up to that point.
        try
        {
            oldMethodDescription = null;
            oldResponseDescription = null;
            oldResponseSchemaPath = null;
            oldResponseArrayElementSchemaPath = null;
            oldArgNames.setSize(0);
            oldArgDescriptions.setSize(0);
            oldArgSchemaPath.setSize(0);

            DynamicBuilderInputDefinition biDef = findDynamicInput(WSDL_METHOD_DETAILS, null, false);
            // Kept hidden because the details XML has no editor of its own.
            biDef.setVisible(false); // can't set via UI anyway, so don't show it
            IXml x = biDef.getXml();

            oldMethodDescription = getSnapshotValue("@" + SERVICE_DESCRIPTION + "BIName", x);
            oldResponseDescription = getSnapshotValue("Returns/@descriptionBIName", x);
            oldResponseSchemaPath = getSnapshotValue("Returns/@SchemaPathBIName", x);
            oldResponseArrayElementSchemaPath = getSnapshotValue("Returns/@ComponentSchemaPathBIName", x);
            // Arg children are read in document order, matching argument numbers 1, 2, ... used by
            // showNewInputs.
            List lst = x.getChildren("Arg");
            if (lst != null)
            {
                Iterator iter = lst.iterator();
                while (iter.hasNext())
                {
                    IXml arg = (IXml)iter.next();
                    oldArgNames.add(getSnapshotValue("@nameBIName", arg));
                    oldArgDescriptions.add(getSnapshotValue("@descriptionBIName", arg));
                    String schemapath = getSnapshotValue("@SchemaPathBIName", arg);
                    // A missing schema path is stored as "" so this argument still occupies its
                    // index in the vector.
                    oldArgSchemaPath.add((schemapath != null) ? schemapath : "");
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Acts only during a method switch and when a snapshot value exists, and never overwrites a
     * non-empty value. Example: snapshot description "Adds items" and a blank description on the
     * new method → the new input gets "Adds items".
     */
    private void restoreOldValueIfBlank(String biName, String oldvalue)
    {
        if (!methodChange)
            return;

        if (oldvalue == null)
            return;

        DynamicBuilderInputDefinition biDef = findDynamicInput(biName, null, false);
        String currentVal = biDef.getString();
        if (currentVal==null || currentVal.length() == 0)
        {
            biDef.setString(oldvalue);
        }
    }

    public void terminate()
    {
        // remove the value from any hidden input; the method details input is
        //  made visible meanwhile so that its value is kept
        DynamicBuilderInputDefinition wsdlBuilder = findDynamicInput(WSDL_METHOD_DETAILS, null, false);
        if (wsdlBuilder != null)
            wsdlBuilder.setVisible(true);

        // Every hidden input in builderInputDefs loses its value, so inputs from methods no longer
        // selected do not persist.
        Iterator i = builderInputDefs.iterator();
        while (i.hasNext())
        {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
            if (!def.isVisible())
                def.removeValue();
        }

        // Hidden again afterwards, since it cannot be edited through the UI.
        if (wsdlBuilder != null)
            wsdlBuilder.setVisible(false);
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        // Reset on every call so that restoreOldValueIfBlank restores values only inside the
        // method-change branch. Returns true when the change was handled here.
        methodChange = false;
        if (changed==methodBuilderInput)
        {
            // A null selection becomes "" rather than "all", so it still passes through
            // showNewInputs.
            String newMethodName = methodBuilderInput.getString();
            if (newMethodName == null)
                newMethodName = "";
            methodChange = true;
            updateInputs(newMethodName);
            return true;
        }
        else if (changed.getString() != null && changed.getString().trim().equals("undefined"))
        {
            changed.setString("");
            return true;
        }
        else if (changed == resetNamespaceBuilderInput)
        {
            resetNamespace();
            return true;
        }
        else if (changed == returnSchemaBIDef)
        {
            // Returns false when the return schema path is null.
            return setReturnValueNameBIDef(changed);
        }
        else if (changed == returnValueNameBIDef)
        {
            // A blank return value name reverts to "return".
            if (changed.getString()==null || changed.getString().trim().equals(""))
                changed.setString("return");
            return true;
        }
        else if (changed == styleBuilderInput)
        {
            // Switching to "document" forces "literal" encoding and ContentLengthZero "true";
            // switching back to rpc leaves both as they are.
            if (changed.getString().equals("document")) 
            { // if change from rpc, then these values must also change
                encodingStyleBuilderInput.setString("literal");
                clzeroBIDef.setString("true");
            }
            setMethodNSVisibility();
            return true;
        }
        return false;
    }

    private void resetNamespace()
    {
        // Extracts the bare method name from a signature of the form "type name(args)". Example:
        // "IXml getOrders(String)" has its space at 4 and "(" at 14, which yields "getOrders" and
        // a namespace ending in "/getOrders". "all" or an empty value gives the model namespace
        // alone.
        String methodName = methodBuilderInput.getString();
        if (methodName != null && !"".equals(methodName) && !"all".equals(methodName))
        {
            int spacePos = methodName.indexOf(" ");
            int braPos = methodName.indexOf("(");
            methodName = methodName.substring(spacePos + 1, braPos);
            methodName = "/" + methodName;
        }
        else
        {
            methodName = "";
        }
        WebApp webApp = getWebApp();
        if (webApp != null)
        {
            String namespace = WebAppWSDL.URI_PREFIX + webApp.getModelName() + methodName;
            namespaceBuilderInput.setString(namespace);
        }
    }

    private String getReturnValueNameBIDefName()
    {
        // The name embeds selectedMethodName, so it changes whenever the selection changes.
        return WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE + selectedMethodName + "ReturnValueName");
    }

    private void removeReturnValueNameBIDef()
    {
        // Removes the input from the context and drops the handle; a later setReturnValueNameBIDef
        // recreates it.
        if (returnValueNameBIDef != null)
        {
            returnValueNameBIDef.setVisible(false);
            context.removeInputDefinition(getReturnValueNameBIDefName());
            returnValueNameBIDef = null;
        }
    }

    // return false if schemaBIDef holds no usable schema path
    private boolean setReturnValueNameBIDef(DynamicBuilderInputDefinition schemaBIDef)
    {
        // manages input def to get name of schema element
        String biName = getReturnValueNameBIDefName();
        // The handle is reused only if it already belongs to the current method's name; otherwise
        // the input is found or created and shown.
        if (returnValueNameBIDef == null || !biName.equals(returnValueNameBIDef.getName()))
        {
            returnValueNameBIDef = 
                showNewInput(biName, UIRes.res().getString("WSE_RETURN_VALUE_NAME"), "ServiceInformation");
        }
        else
        {
            returnValueNameBIDef.setVisible(true);
        }

        // Read before any update so that the "return" fallbacks below replace only a blank value.
        String current = returnValueNameBIDef.getString();

        // if there is a schema element, use its name for the return name

        if (schemaBIDef != null && 
            (selectedMethodReturnType.endsWith("IXml") ||
             selectedMethodReturnType.endsWith("Element")))
        {
            // The schema path has the form "schemaName/element/path". Example: "orders/Order/Item"
            // gives schema "orders", element path "Order/Item", and a return name "Item" if that
            // path is an element.
            String returnSchemaPath = schemaBIDef.getString();
            if (returnSchemaPath == null)
            {
                return false;
            }
            
            WebApp wa = getWebApp();

            // get name of schema from prefix of schemapath
            String rsp = returnSchemaPath;
            int n = returnSchemaPath.indexOf("/");
            if (n != -1)
                rsp = rsp.substring(0, n);

            Schema s = wa.getSchema(rsp).getSchema();

            // A path with no "/" names no element, so the method reports it as unusable.
            if (n == -1)
                return false;
            String elementPath = returnSchemaPath.substring(n + 1);
            // For an element, only its last path segment becomes the return name; otherwise
            // "return" is used if nothing is set.
            if (s.isAnElement(elementPath))
            {
                n = elementPath.lastIndexOf("/");
                if (n != -1)
                    elementPath = elementPath.substring(n + 1);
                returnValueNameBIDef.setString(elementPath);
            }
            else if (current==null || current.equals(""))
                returnValueNameBIDef.setString("return");
        }
        else if (current==null || current.length() == 0)
        {
            // Non-XML returns, and calls with no schema input, default the name to "return" only
            // when it is blank.
            returnValueNameBIDef.setString("return");
        }
        return true;
    }

    // UI
    void updateInputs(String newMethodName)
    {
        // Everything non-static is hidden first, so the "all" selection leaves only static inputs,
        // with style and encoding also hidden.
        hideOldInputs();
        showStyleAndEncoding(false);

        // Stored before the early return so that return-value-name lookups match the current
        // selection even for "all".
        selectedMethodName = newMethodName;
        if (newMethodName == null || newMethodName.equals("all"))
            return;

        showStyleAndEncoding(true);
        showNewInputs(newMethodName);
    }

    private List getMethodArgs(String newMethodName)
    {
        // Splits on space, "(", "," and ")". The result holds the return type followed by the
        // argument types. Example: "IXml getOrders(String,int)" → [IXml, String, int]. Fewer than
        // two tokens gives an empty list.
        List v = new Vector();
        // x is return type, then method name; then (arg1,arg2,...)
        StringTokenizer st = new StringTokenizer(newMethodName, " (,)");
        if (st.countTokens() < 2)
            return v;

        // first token is return type
        v.add(st.nextElement());
        // second is method name
        st.nextElement();
        while (st.hasMoreElements())
        {
            String elem = (String)st.nextElement();
            if (elem.equals(")"))
                continue;
            v.add(elem);
        }

        return v;
    }

    private void showNewInputs(String newMethodName)
    {
        // Index 0 of argTypes is the return type and indices 1 and up are argument types; the
        // details XML is rebuilt from scratch on every call.
        List argTypes = getMethodArgs(newMethodName);
        IXml details = XmlUtil.create(WSDL_METHOD_DETAILS);

        // Every dynamic input name starts with the prefix plus the full signature, so each method
        // keeps separate values.
        String servDescBIName = WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE + newMethodName + SERVICE_DESCRIPTION);
        showNewInput(
            servDescBIName, UIRes.res().getString("WSE_METHOD_DESCRIPTION"), "ServiceInformation");
        restoreOldValueIfBlank(servDescBIName, oldMethodDescription);
        details.setAttribute(SERVICE_DESCRIPTION + "BIName", servDescBIName);

        // Cleared so a signature without a return-type token leaves it null.
        selectedMethodReturnType = null;
        for (int i = 0; i < argTypes.size(); i++)
        {
            if (i == 0)
            { // return value
                String baseName = WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE + newMethodName + "Return");
                String retDescBIName = baseName + "Description";
                String title = UIRes.res().getString("WSE_RESPONSE_DESCRIPTION");
                showNewInput(retDescBIName, title, "ServiceInformation");
                restoreOldValueIfBlank(retDescBIName, oldResponseDescription);

                IXml elem = details.addChildElement("Returns");
                elem.setAttribute("type", (String)argTypes.get(i));
                elem.setAttribute("descriptionBIName", retDescBIName);
                String type = (String)argTypes.get(i);
                // Schema-path inputs are shown only for types containing "IXml" or "Element";
                // array types ending in "[]" also get an element-schema input.
                if (type.indexOf("IXml") > -1 || type.indexOf("Element") > -1)
                {
                    returnSchemaBIDef = addSchemaBuilders(elem, baseName, "ServiceInformation", UIRes.res().getString("WSE_RESPONSE_SCHEMAPATH"));
                    restoreOldValueIfBlank(returnSchemaBIDef.getName(), oldResponseSchemaPath);

                    if (type.endsWith("[]"))
                    {
                        returnArrayElemSchemaBIDef = addSchemaArrayElementInput(elem, baseName, "ServiceInformation");
                        restoreOldValueIfBlank(returnArrayElemSchemaBIDef.getName(), oldResponseArrayElementSchemaPath);
                    }
                }
                else
                {
                    // removed returnSchemaBI, if present
                    if (returnSchemaBIDef != null)
                    {
                        // For non-XML return types the schema inputs are hidden and their handles
                        // dropped, which also hides the return-value-name input further down.
                        returnSchemaBIDef.setVisible(false);
                        returnSchemaBIDef = null;
                    }
                    if (returnArrayElemSchemaBIDef != null)
                    {
                        returnArrayElemSchemaBIDef.setVisible(false);
                        returnArrayElemSchemaBIDef = null;
                    }
                }
                selectedMethodReturnType = type;
                // For a void return, ContentLengthZero is shown and the return-value-name input is
                // removed; otherwise ContentLengthZero is hidden and the return-value name is set
                // up with no schema, defaulting to "return".
                if (newMethodName.equals("all") || selectedMethodReturnType.equals("void"))
                { // no return value content
                    clzeroBIDef.setVisible(true);
                    removeReturnValueNameBIDef();
                }
                else
                {
                    clzeroBIDef.setVisible(false);
                    setReturnValueNameBIDef(null);
                }

                // if there's no schemapath, then no way to set returnvaluename, hide it
                if (returnValueNameBIDef != null && returnSchemaBIDef == null)
                    returnValueNameBIDef.setVisible(false);
            }
            else
            {
                // Argument i is numbered from 1. Example: i=1 with type String gives the title
                // "Arg1  String", which forms both the prompt text and part of the input names.
                String idx = new Integer(i).toString();
                String argNumStr = "Arg" + idx;
                String title = argNumStr + "  " + argTypes.get(i);

                // for use in parameter box AND in generating XML input name!
                String baseName = WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE + newMethodName + title);
                String parameterBIName = baseName + "Name";
                String prompt = StringUtil.printf(Messages.getString("WebServiceEnableCoordinator.Argument_Name_Prompt"), idx) + " (" + argTypes.get(i) + ")";
                // Argument names are the only inputs marked required.
                showNewInput(parameterBIName, prompt, "ServiceInformation", true);
                // The size check guards get(i-1), because the snapshot vectors hold argument 1 at
                // index 0.
                if (oldArgNames.size() >= i)
                {
                    restoreOldValueIfBlank(parameterBIName, (String)oldArgNames.get(i-1));
                }

                String descriptionTitle = StringUtil.printf(Messages.getString("WebServiceEnableCoordinator.Argument_Desc_Prompt"), idx);

                String descriptionBIName = baseName + "Description";
                IXml elem = details.addChildElement("Arg");
                elem.setAttribute("nameBIName", parameterBIName);
                elem.setAttribute("type", (String)argTypes.get(i));
                elem.setAttribute("descriptionBIName", descriptionBIName);

                String type = (String)argTypes.get(i);
                if (type.indexOf("IXml") > -1 || type.indexOf("Element") > -1)
                {
                    // The prompt starts with "Argument", which makes addSchemaBuilders choose the
                    // argument help text.
                    DynamicBuilderInputDefinition schemapathBiDef = addSchemaBuilders(elem, baseName, "ServiceInformation", "Argument SchemaPath");
                    if (oldArgSchemaPath.size() >= i)
                    {
                        restoreOldValueIfBlank(schemapathBiDef.getName(), (String)oldArgSchemaPath.get(i-1));
                    }
                }

                showNewInput(descriptionBIName, descriptionTitle, "ServiceInformation");
                if (oldArgDescriptions.size() >= i)
                {
                    restoreOldValueIfBlank(descriptionBIName, (String)oldArgDescriptions.get(i-1));
                }
            }
        }

        // Stores the freshly built details so that snapshotCurrentValues and terminate can find
        // this method's inputs.
        DynamicBuilderInputDefinition biDef = findDynamicInput(WSDL_METHOD_DETAILS, null, false);
        biDef.setXml(details);
        biDef.setVisible(false); // can't set via UI anyway, so don't show it
    }

    /**
     * Records the schema-path input name on the XML element and shows that input with the
     * schema-tree editor; the help text depends on whether the prompt begins with "Argument".
     */
    private DynamicBuilderInputDefinition addSchemaBuilders(IXml elem,
                                              String baseName, String group, String prompt)
    {
        String inputName = baseName + "SchemaPath";
        elem.setAttribute("SchemaPathBIName", inputName);
        DynamicBuilderInputDefinition biDef = findDynamicInput(inputName, null, false);
        biDef.setPrompt(prompt);
        biDef.setVisible(true);
        biDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
        if (prompt.startsWith("Argument"))
            biDef.setHelpText(UIRes.res().getString("WSE_HELP_ARG"));
        else
            biDef.setHelpText(UIRes.res().getString("WSE_HELP_RETURN"));
        biDef.setGroupID(group);
        return biDef;
    }

    /**
     * Like addSchemaBuilders, but for the component schema of an array return, stored under
     * ComponentSchemaPathBIName.
     */
    private DynamicBuilderInputDefinition addSchemaArrayElementInput(IXml elem, String baseName, String group)
    {
        String inputName = baseName + "ComponentSchemaPath";
        elem.setAttribute("ComponentSchemaPathBIName", inputName);
        DynamicBuilderInputDefinition biDef = findDynamicInput(inputName,
                                                               UIRes.res().getString("WSE_HELP_ARRAY_SCHEMA"),
                                                               false);
        biDef.setPrompt(UIRes.res().getString("WSE_ARRAYELEM_SCHEMAPATH"));
        biDef.setVisible(true);
        biDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
        biDef.setGroupID(group);
        return biDef;
    }
    /**
     * Shows a non-required input in the given group.
     */
    private DynamicBuilderInputDefinition showNewInput(String inputName, String prompt, String group)
    {
        return showNewInput(inputName, prompt, group, false);
    }
    private DynamicBuilderInputDefinition showNewInput(
        String inputName, String prompt, String group, boolean required)
    {
        // Finds or creates the input, then makes it visible with a new prompt; a null group leaves
        // the existing group unchanged.
        DynamicBuilderInputDefinition biDef = findDynamicInput(inputName, null, false);
        biDef.setPrompt(prompt);
        biDef.setVisible(true);
        if (required)
            biDef.setRequired(true);
        if (group != null)
            biDef.setGroupID(group);
        return biDef;
    }

    void hideOldInputs()
    {
        // Static inputs stay as they are; every dynamic input is hidden until showNewInputs shows
        // the ones for the selected method.
        Iterator i = builderInputDefs.iterator();
        while (i.hasNext())
        {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();
            if (!context.isStaticInput(def))
                def.setVisible(false);
        }
    }

    private void showStyleAndEncoding(boolean vis)
    {
        // Either input may be missing, so each is null-checked.
        DynamicBuilderInputDefinition def = context.findInputDefinition("Style");
        if (def!= null)
            def.setVisible(vis);
        def = context.findInputDefinition("EncodingStyle");
        if (def!= null)
            def.setVisible(vis);
    }

    private void setMethodNSVisibility()
    {
        // The namespace input is hidden only for "document" style and shown for any other value.
        String style = styleBuilderInput.getString();
        if ("document".equals(style))
            namespaceBuilderInput.setVisible(false);
        else
            namespaceBuilderInput.setVisible(true);
    }

    void initializeMethodSelector()
    {
        // get method list and initialize method_name in input_definition
        WebApp webApp = getWebApp();
        // Without a webapp the picker is left unfilled.
        if (webApp == null) {
            return;
        }
        try {
            List sigs = WebServiceEnableBuilder.getMethodSignatures(webApp);
            // "all" is put first so that the first choice selects no single method.
            sigs.add(0, "all");
            methodBuilderInput.setArgument("listDataObject", sigs);
        } catch (ClassNotFoundException e) {
            // A ClassNotFoundException from reading signatures is reported as an editor error
            // rather than thrown.
            context.setError(UIRes.res().getString("WSE_CANT_GET_METHODS"));
        }
    }

    // methods for use with BI manager

    protected DynamicBuilderInputDefinition findDynamicInput(
        String name, String help, boolean isComboBox)
    {
        // gets existing or creates a new input definition with the specified name
        DynamicBuilderInputDefinition dynDef = context.findInputDefinition(name);
        // Returns an existing input as it is; otherwise it creates one whose prompt is the name
        // after the first "_" and whose help defaults to the name. An empty prompt, as from a name
        // ending in its first "_", makes the new input hidden.
        if (dynDef != null)
            return dynDef;

        String prompt = removeKeyedName(name);
        if (help == null)
            help = name;
        dynDef = context.addInputDefinition(name, prompt, help, 0, 1);

        if (isComboBox)
            dynDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BComboBox", false);

        if ("".equals(prompt) )
            dynDef.setVisible(false);

        return dynDef;
    }
	
	/**
	 * Separator used to join and split keyed names.
	 */
	protected String keyDelimiter = "_";
	/**
	 * Example: key "wse" and name "x" → "wse_x".
	 */
	protected String getKeyedName(String key, String name) {
		return key + keyDelimiter + name;
	}
	/**
	 * Strips everything through the first delimiter: "wse_Arg_1" → "Arg_1"; a name without "_" is
	 * returned unchanged.
	 */
	protected String removeKeyedName(String keyedname) {
		int i = keyedname.indexOf(keyDelimiter);
		if (i < 0)
			return keyedname;
		i += keyDelimiter.length();
		return keyedname.substring(i);
	}
	
}
