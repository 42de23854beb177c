package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.WebServiceEnableBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class WebServiceEnableCoordinator extends WebAppBaseCoordinator 
{
    public static final String WSDL_METHOD_DETAILS = "WSDLMethodDetails";
    public static final String WSDL_DYNAMIC_BI_BASE = "wse_";
    public static final String SERVICE_DESCRIPTION = "ServiceDescription";

    public DynamicBuilderInputDefinition methodBuilderInput = null;
    public DynamicBuilderInputDefinition namespaceBuilderInput = null;
    public DynamicBuilderInputDefinition styleBuilderInput = null;   // style      rpc or document
    public DynamicBuilderInputDefinition encodingStyleBuilderInput = null;   // encodingStyle   encoded or literal
    public DynamicBuilderInputDefinition mustUnderstandBuilderInput = null;   
    private DynamicBuilderInputDefinition returnSchemaBIDef = null;
    private DynamicBuilderInputDefinition returnArrayElemSchemaBIDef = null;
    private DynamicBuilderInputDefinition returnValueNameBIDef = null;
    private DynamicBuilderInputDefinition clzeroBIDef = null;
    private String selectedMethodName = "";
    private String selectedMethodReturnType = null;

    public String initializeInputs(boolean isNewBuilderCall)
    {
        methodBuilderInput = context.findInputDefinition("MethodName");
        String newMethodName = methodBuilderInput.getString();
        if (newMethodName==null) {
            newMethodName = "all";
            methodBuilderInput.setString(newMethodName); // populate default value ...
        }

        // setup namespace
        namespaceBuilderInput = context.findInputDefinition("Namespace");
        String namespace = namespaceBuilderInput.getString();
        // The default is applied only when the value is null. An empty namespace is kept.
        if (namespace==null) {
            namespace = WebAppWSDL.URI_PREFIX + getWebApp().getModelName();
            namespaceBuilderInput.setString(namespace);
        }

        // populate list of methods to choose from ...
        initializeMethodSelector();

        // setup content length zero flag ...
        clzeroBIDef = context.findInputDefinition("ContentLengthZero");
        String contentLengthZero = clzeroBIDef.getString();
        if (contentLengthZero==null || contentLengthZero.length()==0)
            clzeroBIDef.setString("false");
                    
        // process the initial hide/show related to the selected methodselect.
        // this always displays the builder inputs for the selected method.
        updateInputs(newMethodName);

        // these are not set by a change event.  they must be initialized.
        returnValueNameBIDef = context.findInputDefinition(getReturnValueNameBIDefName());
        
        // Grab the style, encoding and mustUnderstand builder inputs and select a default value
        styleBuilderInput = context.findInputDefinition("Style");
        String style = styleBuilderInput.getString();
        // The upper case "RPC" is normalized to "rpc", the value that processInputChange and the
        // defaults use.
        if (style==null || style.length()==0 || style.equals("RPC")) {
            styleBuilderInput.setString("rpc");
        }
        encodingStyleBuilderInput = context.findInputDefinition("EncodingStyle");
        String encodingStyle = encodingStyleBuilderInput.getString();
        if(encodingStyle==null || encodingStyle.length()==0) {
            encodingStyleBuilderInput.setString("encoded");
        }
        mustUnderstandBuilderInput = context.findInputDefinition("MustUnderstand");
        String mustUnderstand = mustUnderstandBuilderInput.getString();
        if (mustUnderstand==null || mustUnderstand.length()==0) {
            mustUnderstandBuilderInput.setString("false");
        }
        return null;
    }

    public void terminate() 
    {
        // Temporarily unhide the method details input so its value is not removed with the hidden inputs
        DynamicBuilderInputDefinition wsdlBuilder=findDynamicInput(WSDL_METHOD_DETAILS, null, false);
    	if(wsdlBuilder!=null) wsdlBuilder.setVisible(true);
        DynamicBuilderInputDefinition def;
        // Inputs of methods that are no longer selected stay hidden but keep their values while
        // editing. They are cleared only here, when the coordinator ends.
        Iterator i = builderInputDefs.iterator();
        while(i.hasNext()){
            if((def=(DynamicBuilderInputDefinition)i.next()).isVisible() == false){
                def.removeValue();
            }
        }
        if(wsdlBuilder!=null) wsdlBuilder.setVisible(false);
    }

    /**
     * Two input fields to handle special processing
     *
     *  ArgumentSelect  - when builder input changes, the activated input fields in the dynamic
     *                    section are updated to reflect the new value.
     *
     *  ResponseSchemaPath - when the selected schema path is changed, the return value name
     *                       input is updated to reflect lowest level element in the path.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) 
    {
        // manage the hide/show of builder inputs based on the selected method
        if (changed == methodBuilderInput) {
           
            String newMethodName = methodBuilderInput.getString();
            // A null selection becomes "". That is not "all", so showNewInputs still runs and
            // shows only the service description input.
            if (newMethodName==null) newMethodName = "";

            updateInputs(newMethodName);
            return true;
        }
        else if (changed.getString()!=null && changed.getString().trim().equals("undefined")) {
            changed.setString("");
            return true;
        }
        // When the "Response SchemaPath" builder input determines the name of the element which
        // is to be sent back to the calling client.  This is the element associated with the
        // start of the returned XML document.
        else if (changed == returnSchemaBIDef) {
           return setReturnValueNameBIDef(changed);
        }
        else if (changed == returnValueNameBIDef) {
            // An empty return value name is replaced by the default "return".
            if (changed.getString() == null || changed.getString().trim().equals(""))
                changed.setString("return");
            return true;
        }
        else if (changed == styleBuilderInput) {
            // If the Style is "document", set the Encoding Style to "literal"
            if(changed.getString().equals("document")) {
                encodingStyleBuilderInput.setString("literal");
                clzeroBIDef.setString("true");
            }
            return true;
        }
        return false;
    }

    /****************************************************************
     * Private return value helper methods.
     ****************************************************************/
    private String getReturnValueNameBIDefName() 
    {
      // The full method signature is part of the name, so each method has its own return value
      // name input.
      return WebServiceEnableBuilder.makeBuilderInputName( WSDL_DYNAMIC_BI_BASE + selectedMethodName + "ReturnValueName");
    }

    private void removeReturnValueNameBIDef() 
    {
        // remove the old input field
        if (returnValueNameBIDef != null) {
            returnValueNameBIDef.setVisible(false);
            context.removeInputDefinition(getReturnValueNameBIDefName());
            returnValueNameBIDef = null;
        }
    }

    private boolean setReturnValueNameBIDef(DynamicBuilderInputDefinition schemaBIDef) 
    {
        String biName = getReturnValueNameBIDefName();
        
        if (returnValueNameBIDef == null || returnValueNameBIDef != context.findInputDefinition(biName))
            returnValueNameBIDef = showNewInput(biName, "Return Value Name", "ServiceInformation");
        else
           returnValueNameBIDef.setVisible(true);
        String current = returnValueNameBIDef.getString();
        // Only a return type ending exactly in IXml or Element takes its name from the schema. An
        // IXml[] return falls back to "return". selectedMethodReturnType is set in showNewInputs
        // when that method is selected, and this check relies on it.
        if (schemaBIDef == null
            || (!selectedMethodReturnType.endsWith("IXml") && !selectedMethodReturnType.endsWith("Element"))
           ) {
            if (current == null || current.length() == 0)
                returnValueNameBIDef.setString("return");
            return true;   
        }

        // must be a SchemaTree.  go find out the name of the last element in the path.
        String returnSchemaPath = schemaBIDef.getString();   // something like myschema/SOAPStruct
        WebApp app = getWebApp();
        SchemaPath schemaPath = WebAppSchema.getSchemaPath(returnSchemaPath, app); 
        if(schemaPath==null){
            return false;
        }
        Schema schema = WebAppSchema.getSchema( schemaPath, app); 
        // The text before the first "/" is the schema name. A path without "/" cannot name an
        // element.
        int n = returnSchemaPath.indexOf("/");
        if (n==-1)
            return false;            // not possible to do what we want ...
    
        String elementPath = returnSchemaPath.substring( n+1 );
        // For "mySchema/SOAPStruct" the name becomes "SOAPStruct". For "mySchema/a/b" it becomes
        // "b", but only if the schema reports that path as an element.
        if (schema.isAnElement(elementPath)) {
            n = elementPath.lastIndexOf("/");
            if(n != -1){
                elementPath = elementPath.substring( n+1 );
            }

            // set the return value name
            returnValueNameBIDef.setString(elementPath);
        }
        else if (current == null  || current.equals("")) {
            returnValueNameBIDef.setString("return");
        }
        return true;
    }


    /**
     * Update the Input fields and ComboBox lists in the {BuilderInput STATIC instance}
     * to reflect the newly selected Service / Method.
     * <p>
     * @param newMethodName name of the method newly selected by the user
     */
    void updateInputs(String newMethodName) 
    {
        // remove / hide the return value name and any other old dynamic inputs ...
        hideOldInputs();

        // bind the newly selected values
        selectedMethodName = newMethodName;
        if (newMethodName == null || newMethodName.equals("all"))
            return;
        
        // show new input fields and value comboboxes for the selected method
        showNewInputs(newMethodName);
    }

    private List getMethodArgs(String newMethodName) 
    {
        List args = new Vector();
        // The delimiters are not returned as tokens, so "IXml getData(java.lang.String, int)"
        // splits into IXml, getData, java.lang.String and int, and the result is [IXml,
        // java.lang.String, int]. A signature with fewer than two tokens, such as "all" or "",
        // gives an empty list.
        StringTokenizer st = new StringTokenizer(newMethodName, " (,)");
        if (st.countTokens()<2) 
            return args;
        
        // the first token is the method return type
        args.add((String)st.nextElement());

        // the second token is the method name  -- skipped
        st.nextElement();


        // extract arguments and their types (signature types are separated by commas)
        while (st.hasMoreElements()) {
            String elem = (String) st.nextElement();
            if (elem.equals(")"))
                continue;
            args.add(elem);
        }
        return args;
    }

    /**
     * Display the Dynamic BuilderInputs for the given Method Name.
     * The inputs vary based on the selected method.
     *
     * Builder Inputs    arguments defined for the selected method
     *                   BuilderInput details as XML.
     *
     * Schema inputs     path to response schema if the response is returned as an XML
     * 
     * @param newMethodName the selected method signature
     */
    private void showNewInputs(String newMethodName) 
    {
        // parse method signature
        List argTypes = getMethodArgs(newMethodName);

        IXml details = XmlUtil.create(WSDL_METHOD_DETAILS);
        
        // add all the static description info -- dynamic inputs appear after these static elements ...
        String servDescBIName = WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE+newMethodName+SERVICE_DESCRIPTION);
        showNewInput(servDescBIName, "Method Description", "ServiceInformation");
        
        details.setAttribute("ServiceDescriptionBIName", servDescBIName);
        
        // Cleared first, so a method with no parsed return type leaves it null.
        selectedMethodReturnType = null;

        // add detail elements for each argument
        for (int i=0; i<argTypes.size(); i++) {
            // getMethodArgs always puts the return type first.
            if (i==0) {       // first element in the vector is ALWAYS the return type
                
                // return type
                String baseName = WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE+newMethodName+"Return");

                // ResponseDescription:   BuilderInput Name, Label Title, XMLElem Title
                String retDescBIName = baseName + "Description";
                String title = "Response Description";
                showNewInput(retDescBIName, title, "ServiceInformation");

                IXml elem = details.addChildElement("Returns");
                elem.setAttribute("type", (String)argTypes.get(i));
                elem.setAttribute("descriptionBIName", retDescBIName);

                // if the method returns an IXml, show the schema chooser
                String type = (String) argTypes.get(i);
                if (type.indexOf("IXml")>-1 || type.indexOf("Element")>-1) {
                    // Any type containing IXml or Element gets a schema path input. An array type
                    // such as IXml[] also gets an input for its element schema.
                    returnSchemaBIDef = addSchemaBuilders(elem, baseName, "ServiceInformation", "Response SchemaPath");
                    if (type.endsWith("[]"))
                        returnArrayElemSchemaBIDef = addSchemaArrayElementInput(elem, baseName, "ServiceInformation");
                }
                else {
                    // make sure no SchemaTree builder input lingers when user switches from method
                    // returning type XXX to type YYY
                    if (returnSchemaBIDef != null) {
                        returnSchemaBIDef.setVisible(false);
                        returnSchemaBIDef = null;
                    }
                    if (returnArrayElemSchemaBIDef != null) {
                        returnArrayElemSchemaBIDef.setVisible(false);
                        returnArrayElemSchemaBIDef = null;
                    }
                }
                selectedMethodReturnType = type;
                // For void, the content length zero flag is shown and the return value name input
                // is removed. Otherwise the flag is hidden and the name gets its default.
                if (newMethodName.equals("all") || selectedMethodReturnType.equals("void")) {
                    clzeroBIDef.setVisible(true);
                    removeReturnValueNameBIDef();
                }
                else {
                    clzeroBIDef.setVisible(false);
                    setReturnValueNameBIDef(null);
                }
            }
            else {
                // arguments to the method.
                // The Description includes the arg type, ie, Arg1 java.lang.String
                String argNumStr = "Arg" + (new Integer(i)).toString();
                String title = argNumStr + "  " + argTypes.get(i);
                String baseName = WebServiceEnableBuilder.makeBuilderInputName(WSDL_DYNAMIC_BI_BASE+newMethodName+title);
                String parameterBIName = baseName + "Name";

                String prompt = argNumStr + " name (" + argTypes.get(i) + "):";
                showNewInput(parameterBIName, prompt, "ServiceInformation", true);
                
                String descriptionTitle = argNumStr + " Description";
                String descriptionBIName = baseName + "Description";
                IXml elem = details.addChildElement("Arg");
                elem.setAttribute("nameBIName", parameterBIName);
                elem.setAttribute("type", (String)argTypes.get(i));
                elem.setAttribute("descriptionBIName", descriptionBIName);

                // if the argument is an IXml, show the Schema Builder Path input ...
                String type = (String) argTypes.get(i);
                if (type.indexOf("IXml")>-1 || type.indexOf("Element")>-1) {
                    addSchemaBuilders(elem, baseName, "ServiceInformation", "Argument SchemaPath");
                }

                showNewInput(descriptionBIName, descriptionTitle, "ServiceInformation");
            }
        }
        // The details XML records which dynamic input holds each return and argument value. It is
        // stored in a hidden input, which terminate keeps.
        DynamicBuilderInputDefinition biDef=findDynamicInput(WSDL_METHOD_DETAILS,null,false);
        biDef.setXml(details);
        biDef.setVisible(false);
    }

    private DynamicBuilderInputDefinition addSchemaBuilders(IXml elem, String baseName, String group, String prompt)
    {
        String inputName = baseName + "SchemaPath";
        // The schema path input name is recorded on the element, so the details XML can point to
        // it.
        elem.setAttribute("SchemaPathBIName", inputName);
        DynamicBuilderInputDefinition biDef = findDynamicInput(inputName, null, false);
        biDef.setPrompt(prompt);
        biDef.setVisible(true);
        biDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
        if (prompt.startsWith("Argument")) 
            biDef.setHelpText("<html>SchemaPath to Element/Type associated with the Arg/Parameter to be passed<br>(eg, mySchema/SOAPStruct or mySchema/ArrayOfSOAPStruct).</html>");
        else
            biDef.setHelpText("<html>SchemaPath to Element/Type associated with the Response data<br>(eg, mySchema/SOAPStruct for an XML structure of type SOAPStruct<br>or mySchema/ArrayOfSOAPStruct for an array of XML structures of type SOAPStruct).");
        biDef.setGroupID(group);
        return biDef;
    }

    private DynamicBuilderInputDefinition addSchemaArrayElementInput(IXml elem, String baseName, String group) 
    {
        String inputName = baseName + "ComponentSchemaPath";
        elem.setAttribute("ComponentSchemaPathBIName", inputName);

        DynamicBuilderInputDefinition biDef = findDynamicInput(inputName, "<html>SchemaPath for individual elements of the returned array.<br>For an IXml[] array response of type myschema:ArrayOfSOAPStruct<br>your array element type might be myschema:SOAPStruct</html>", false);
        biDef.setPrompt("ArrayElem SchemaPath");
        biDef.setVisible(true);
        biDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BSchemaTree", true);
        biDef.setGroupID(group);
        return biDef;
    }


    private DynamicBuilderInputDefinition showNewInput(String inputName, String prompt, String group)
    {
        return showNewInput(inputName, prompt, group, false);
    }


    private DynamicBuilderInputDefinition showNewInput(String inputName, String prompt, String group, boolean required) {
        DynamicBuilderInputDefinition biDef = findDynamicInput(inputName, null, false);

        biDef.setPrompt(prompt);              // default prompt is key name
        biDef.setVisible(true);
        if (required)
            biDef.setRequired(true);
        
        if (group != null)  biDef.setGroupID(group);

        return biDef;
    }

    void hideOldInputs()
    {
        DynamicBuilderInputDefinition def;
        Iterator i = builderInputDefs.iterator();
        while(i.hasNext()){
            // Static inputs are never hidden. Only the dynamic, per-method inputs are.
            if(context.isStaticInput(def=(DynamicBuilderInputDefinition)i.next())){
                continue;
            }
            def.setVisible(false);
        }
    }

    /**
     * initializeMethodSelector - populate builder input with a
     * list of services and their methods
     *
     */
    void initializeMethodSelector()
    {
        WebApp webApp = getWebApp();
        // Without a web app the method list is left unpopulated.
        if (webApp == null) return;
        
        try{
          List sigs = WebServiceEnableBuilder.getMethodSignatures( webApp);

          // add default selection at beginning of the list
          sigs.add(0, "all");
          methodBuilderInput.setArgument("listDataObject", sigs); 
        }catch(ClassNotFoundException e){
            context.setError("Unable to generate listof available methods");
        }
    }

    /**
	 * <p>find a dynamic input def, or create it if it doesn't exist.</p>
	 * <p>You can use this method to "recover" a missing input.<br>
	 * If an input may be missing, look first for the input,<br>
	 * and call this method if it returns null
	 * 
	 * @param name The name of the dynamic input field
	 * @param help The help string to be used for the field,
	 *      or null to use the full key name string<br><br>
	 * @param isComboBox true if the field is to be presented as a combo box<br>
	 * @return The found or created dynamic def
	 */
	protected DynamicBuilderInputDefinition findDynamicInput(String name, String help, boolean isComboBox){

		DynamicBuilderInputDefinition dynDef = context.findInputDefinition(name);
		if(dynDef != null) return dynDef;	// found it, return it
		// The prompt drops everything up to the first delimiter, so "wse_foo" is shown as "foo".
		// The help text defaults to the full name.
		String prompt = removeKeyedName(name); // remove the key string part
		if(help == null) help = name;	// default help
		dynDef=context.addInputDefinition(name, prompt, help, 0, 1);
		if(isComboBox) // make it a combo box, if requested
			dynDef.setEditorClassName("com.valvatia.editor.uitools.widgets.BComboBox",false);
		return dynDef;
	}



	/**
	 * the separator between key and name
	 */
	protected String keyDelimiter = "_";


	/**
	 * <p>build a key:name string<br><br>
	 * @param key Specifies the key part<br>
	 * @param name Specifies the name part<br>
	 * @return String The composit<br>
	 */
	protected String getKeyedName(String key, String name){
		return key+keyDelimiter+name;
	}

	/**
	 * <p>remove the key from a composit name<br><br>
	 * @param keyedname String: The composit<br>
	 * @return String: The name, without the key part<br>
	 */
	protected String removeKeyedName(String keyedname){
		// Only the first delimiter counts, so "key_name_x" becomes "name_x". A name without a
		// delimiter is returned unchanged.
		int i = keyedname.indexOf(keyDelimiter);
		if(i < 0) return keyedname; // none there
		i += keyDelimiter.length();	// point past key delimiter
		return keyedname.substring(i);
	}

}
