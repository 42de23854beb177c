/*
 * Generates a form control whose kind is chosen at request time. For each matched element it
 * builds six hidden pages, one per control type in builders, each holding a copy of the element
 * set up by the matching control builder. It then replaces the element with a scriptlet that
 * inserts one of those pages. getPageName is used both during generation and in the generated JSP,
 * so both derive the same page names from the builder name, type and instance suffix. The static
 * helpers getCanonicalExtraData and getItemValue are called from generated references at runtime
 * to read the ExtraData input.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class VariableInputControlBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	
	/** List of builders to run **/
	private static final String[] builders = new String[]{
		"TextInput",
		"HiddenInput",
		"RadioBox",
		"CheckBox",
		"Select",
		"TextArea",
	};
	
	/**
	 * Counts elements handled by this instance; with name Var the first element's pages are named
	 * like VarTextInput and the second's like VarTextInput2.
	 */
	int ctlInstance = 0;
	
	protected void handleControl(Page page, IXml element)
	{
		ctlInstance++;
		try
		{
			/* Name used for the generated pages and controls */
			String name = getBuilderName();
			String extraData = getBuilderInputs().getString("ExtraData", "");
			// ExtraData is wrapped in a Java reference so that at runtime its value first passes
			// through getCanonicalExtraData; this wrapped string is what the control builders
			// receive.
			extraData = StringUtil.strcat("${Java/com.valvatia.builders.webapp.VariableInputControlBuilder.getCanonicalExtraData(", 
					generateIndirectReference(extraData, "Object"), ")}");
			// The InputType value is kept as Java code and embedded in the inserted scriptlet, so
			// the page is chosen at request time.
			String builderType = getJavaFromJSP(getPageIndirectInput("InputType", "TextInput"));
			String rawInputName = getBuilderInputs().getString("InputName", null);
			String inputName = getInputName();
			String n = "";
			if(ctlInstance > 1) n += ctlInstance;
			//run each builder to create page
			for(int i = 0; i < builders.length; i++){
				String pageName = getPageName(name, builders[i], n);
				// Each type gets its own copy of the element, named after the builder so the
				// NameSearch location below finds it.
				IXml tgt = element.cloneElement();
				tgt.setAttribute("name", name);
				BuilderInputs inputs = getGenContext().makeBuilderInputs();
				inputs.setString("Name", name);
				String location = "Page " + pageName + " NameSearch " + name;
				inputs.setString("PageLocation", location);

				String builderID = createBuilderSpecifics(getBuilderInputs(), tgt, builders[i], extraData, inputs);
				if (builderID == null) return;
				// The page is added before the control builder is invoked because that builder's
				// PageLocation points at this page.
				Page pg = webApp.addPage(pageName);
				pg.setHidden(true);
				pg.setName(pageName);
				pg.addContents(tgt);
				if(builders[i].startsWith("Check") && rawInputName != null && rawInputName.length() > 0){
					inputs.setString("DynamicControlName", rawInputName);
				}
				getGenContext().invokeBuilder(builderCall, builderID, inputs);
				// Non-radio controls get the computed input name set on the copy; radio groups are
				// renamed through AttributeSetter at the same location, and only when InputName is
				// given.
				if(!builders[i].startsWith("Radio")){
					tgt.setAttribute("name", inputName);
				}else{
					//alter name
					String rename = getBuilderInputs().getString("InputName", "");
					if(rename != null && rename.length() > 0){
						AttributeSetter renamer = new AttributeSetter(builderCall, genContext);
						renamer.setPageLocation(location);
						renamer.setAttributeName("name");
						renamer.setAttributeValue(rename);
						renamer.invokeBuilder();
					}
				}
			}
			// getPageName runs again in the JSP with the runtime type value, so an unknown type
			// there falls back to the TextInput page.
			IXml code = XmlUtil.createRawTextElement(
                    "<% com.valvatia.builders.webapp.methods.InsertedPage.insert(" +
                    "webAppAccess, " +
                    "com.valvatia.builders.webapp.VariableInputControlBuilder.getPageName(\"" + name + "\", " + builderType + ", \"" + n + "\"), " +
                    "false, false, out); %>");
			element.getParentElement().replaceChild(code, element);
        }
		catch (Exception e)
        {
            // Any failure aborts generation as a RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
	}

	/**
	 * Sets the inputs for the given control builder and returns the builder's class name.
	 */
	private String createBuilderSpecifics(BuilderInputs origInputs, IXml tgt, String builderType, String extraData, BuilderInputs inputs)
	{
		// Type names starting with Check or Radio map to the CheckBox and RadioButtonGroup
		// builders. For example, RadioBox gives
		// com.valvatia.builders.webapp.RadioButtonGroupBuilder.
		if(builderType.equals("TextArea")){
			String rawInputName = getBuilderInputs().getString("InputName", null);
			inputs.setString("DefaultText", origInputs.getString("Value", ""));
			inputs.setString("ExtraData", extraData);
			if(rawInputName != null && rawInputName.length() > 0){
				inputs.setString("InputName", rawInputName);	
			}
		}else if(builderType.equals("TextInput")){
			inputs.setString("Value", origInputs.getString("Value", ""));
			inputs.setString("Size", extraData);
		}else if(builderType.equals("Select")){
			inputs.setString("Options", extraData);
			inputs.setString("SelectedValues", origInputs.getString("Value", ""));
		}else if(builderType.equals("HiddenInput")){
			inputs.setString("Value", origInputs.getString("Value", ""));
		}else if(builderType.startsWith("Check")){
			builderType = "CheckBox";
			inputs.setString("DefaultValue", origInputs.getString("Value", ""));
			inputs.setString("Text", "");
			inputs.setString("ExtraData", extraData);
			// From handleControl extraData is always the wrapped ${Java/...} reference, so this
			// branch runs there; item 0 and item 1 of the comma-separated extra data become the
			// checked and unchecked values, defaulting to true and false.
			if(extraData != null && extraData.length() > 0){
				String extraDataCode = getWebApp().generateIndirectReference(extraData, "String"); 
				String getItemValuePrefix = "${Java/com.valvatia.builders.webapp.VariableInputControlBuilder.getItemValue(";
				String checkedRef = StringUtil.strcat(getItemValuePrefix, extraDataCode, ", 0, \"true\")}");
				String uncheckedRef = StringUtil.strcat(getItemValuePrefix, extraDataCode, ", 1, \"false\")}");
				inputs.setString("CheckedValue", checkedRef);
				inputs.setString("UncheckedValue", uncheckedRef);
			}
		}else if(builderType.startsWith("Radio")){
			builderType = "RadioButtonGroup";
			inputs.setString("SelectionOptions", extraData);
			inputs.setString("SelectedValue", origInputs.getString("Value", ""));
		}
		// Example: Select gives com.valvatia.builders.webapp.SelectBuilder.
		return "com.valvatia.builders.webapp." + builderType + "Builder";
	}

	/**
	 * Returns the name of the page holding the control of the given type;
	 * unknown types fall back to TextInput.
	 */
	public static String getPageName(String name, String builderType, String n)
	{
		// Any type starting with Check is matched to CheckBox; other types must equal an entry
		// exactly. Example: ("Var", "Checkbox", "2") gives VarCheckBox2, while null or Foo gives
		// VarTextInput2.
		boolean found = false;
		for(int i = 0; builderType != null && i < builders.length; i++){
			if(builderType.startsWith("Check") && builders[i].startsWith("Check")){
				builderType = builders[i];
			}
			if(builders[i].equals(builderType)){
				found = true;
				break;
			}
		}
		if(!found) builderType = "TextInput";
			
		return name + builderType + n;
	}
	
    private String getInputName()
    {
    	// Without an InputName input the builder Name is used; otherwise InputName is evaluated as
    	// a page reference with Name as its fallback, and an empty result becomes null.
    	String name = getBuilderInputs().getString("Name", "VariableInput");
        String inputName = getBuilderInputs().getString("InputName", "");

        if (inputName == null || inputName.length() == 0)
        {
            return name;
        }
        else
        {
            inputName = getPageIndirectInput("InputName", name);
            if (inputName == null || inputName.length() == 0) {
            	inputName = null;
            }
            
            return inputName;
        }
		
    }

    
    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        return new VariableInputControlBuilder();
    }
    
	/**
	 * @return The name to use for the builders
	 */
    public String getBuilderName()
    {
        // Falls back to the name found in the PageLocation input, then to VariableInput.
        String name = getBuilderInputs().getString("Name", null);
        if(name == null){
        	Object obj = getBuilderInputs().getObject("PageLocation", null);
        	if(obj != null)
        		name = PageLocationParser.extractName(obj, null);
        }
        if(name == null) name = "VariableInput";
        return name;
    }
	
	public static Object getCanonicalExtraData(Object extraData)
	{
		// An XML value with no child elements is reduced to its text, e.g. <Data>Y,N</Data>
		// becomes Y,N, so getItemValue can split it; other values pass through unchanged.
		if (extraData instanceof IXml)
		{
			IXml xdata = (IXml)extraData;
			if (xdata.getChildren().size() == 0)
			{
				extraData = xdata.getText();
			}
		}
		return extraData;
	}
	
	public static String getItemValue(Object extraData, int n, String defVal)
	{
		if (extraData == null)
		{
			return defVal;
		}
		// Returns item n (zero-based) of the comma-separated string form, or defVal when the value
		// is null or has too few items, e.g. Y,N with n 1 gives N, and Y with n 1 gives defVal.
		String[] tokens = StringUtil.tokenize(extraData.toString(), ",", false);
		if (tokens == null || tokens.length <= n)
		{
			return defVal;
		}
		else
		{
			return tokens[n];
		}
	}
}
