/*
 * Generates Java source for a transform that edits XML in memory, following a configured list of
 * actions. doTransformBuilderCall either generates a modify method or adds an LJO variable whose
 * modify method is called instead. It wraps that call in an invokeBase method and passes that name
 * to generateInvokeMethod. The inputs, webApp and schemaPath fields come from the superclass and
 * are read by every generating step.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.builders.webapp.methods.TransformDataRetrieverWrapper;
import com.valvatia.builders.webapp.transform.api.TransformModify;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.MethodImpl;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TransformModifyBuilder extends SchemaMaintainingTransformBuilder {

	/**
	 * Does the work to build the method and invoke that method
	 * then generate a line in the stepInvokeMethod to invoke that method.
	 * 
	 * <pre>
	 * 	First, we figure out what type of input data we have:
	 * - Local Java Object Name (LJO) 
	 * - or a method name. 
	 * If we have a LJO we will call the LJO, otherwise we generate
	 * a new method that does the modification.
	 * 
	 * 	Second, we will add a new method that will return the output of 
	 * the call to the method just generated (or a data retriever wrapper
	 * around it).
	 * 
	 * 	Third, we will generate the step invoke method.
	 * </pre>
	 */
	protected void doTransformBuilderCall() {

		// The cast holds because initInputs creates a ModifyInputs.
		ModifyInputs modifyInputs = (ModifyInputs) inputs;
		String modifyMethodName = null;
		// An empty class name means no LJO was configured, so the modify logic is generated as a
		// method on the WebApp.
		if (StringUtil.isEmpty(inputs.className)) { // no LJOName
			// Generate the method that does the work
			Method modifyMethod = generateModifyMethod(webApp, modifyInputs, schemaPath);
			modifyMethodName = modifyMethod.getName(); // Use the new method to do work
		
		} else {
			
			// Add an LJO variable
			Variable variable = addUniqueLJO( webApp, inputs.name + "_LJO", inputs.className);
			// Targets the modify method of the added variable, the one declared by
			// IModifyTransform.
			modifyMethodName = variable.getName() + ".modify";
		}
		
		// Generate the method to transform the input into output
		Method invokeBaseMethod = 
			generateInvokeBaseMethod( modifyInputs, modifyMethodName);
		
		// Generate the step invoke method
		generateInvokeMethod( invokeBaseMethod.getName());
	}

	/**
	 * Builds a hidden method that takes sourceData and returns either the modify result as IXml
	 * or, in data-retriever mode, a TransformDataRetrieverWrapper around the source and the modify
	 * method's name.
	 */
	protected Method generateInvokeBaseMethod(ModifyInputs inputs, String modifyMethodName) {
		boolean isDataRetriever = isDataRetriever();
		Method invokeBaseMethod = addUniqueMethod( webApp, 
				inputs.name + "_invokeBase", 
				isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT, 
				schemaPath);
		
		invokeBaseMethod.setVisibility( WebAppObject.NEVER_VISIBLE);
		// The argument type follows the same isDataRetriever choice as the return type, so both
		// ends of the method use the same data kind.
		invokeBaseMethod.addArgument("sourceData",isDataRetriever ? DATA_RETRIEVER_CLASS_SHORT : IXML_CLASS_SHORT);
		
		CodeFormatter code = new CodeFormatter();
		code.addLine("{");
		if( isDataRetriever)
		{
			// The modify method is passed by name as a string literal, so the wrapper receives it
			// rather than calling it here.
			code.addLine("return new TransformDataRetrieverWrapper(webAppAccess, sourceData, \"" + modifyMethodName + "\", true);");
		}
		else
		{
			code.addLine( "return (IXml)" + this.getMethodCallString(modifyMethodName, "sourceData") + ";");
		}
		code.addLine("}");
		
		invokeBaseMethod.setBody( code.toString());
		
		// The two extra imports are added only in wrapper mode, because only that body refers to
		// those classes.
		if( isDataRetriever)
		{
			invokeBaseMethod.addImport( DATA_RETRIEVER_CLASS);
			invokeBaseMethod.addImport( TransformDataRetrieverWrapper.class.getName());
		}

		return invokeBaseMethod;
	}

	
	
	/**
	 * Generate a 'modify' method to perform an in memory modification of source data
	 * 
	 * @param webApp WebApp for which method will be added
	 * @param inputs Inputs describing the modifications to perform
	 * @param schemaPath Schema path of source data
	 * @return Method
	 */
	public static Method generateModifyMethod(WebApp webApp, ModifyInputs inputs, String schemaPath) {
		Method modifyMethod = null;
		// From the coordinator, a standalone method named "modify" is created and is not added to
		// webApp here. Otherwise a uniquely named hidden method is added.
		if( inputs.isFromCoordinator)
	{
			modifyMethod = new MethodImpl( "modify");
			modifyMethod.setReturnType( IXML_CLASS_SHORT);
	}
	else
	{
			modifyMethod = addUniqueMethod( webApp, inputs.name + "_modify", IXML_CLASS_SHORT, schemaPath);
			modifyMethod.setVisibility( WebAppObject.NEVER_VISIBLE);
	}
		
		modifyMethod.addArgument("sourceData", IXML_CLASS_SHORT);

		CodeFormatter code = new CodeFormatter();
		code.addLine("{");

		// With preserveSource the generated code edits a clone, so the caller's XML is untouched.
		// Without it, sourceData itself is changed.
		code.addLine("IXml result = " + (inputs.preserveSource ? "sourceData.cloneElement()" : "sourceData") + ";");

		// The child order fixes index i, which ties sourcePaths, actions and the args keys
		// together. With no children the arrays have length 0 and the generated method returns
		// result unchanged.
		List<IXml> actions = inputs.actions.getChildren();
		code.addLine("// create an array to hold the paths to be modified");
		code.addLine("String[] sourcePaths = new String[" + actions.size() + "];");
		code.addLine("// create an array to hold the action for each modification");
		code.addLine("String[] actions = new String[" + actions.size() + "];");
		code.addLine("// create a map to hold the arguments for each action");
		code.addLine("HashMap<String, Object> args = new HashMap<String, Object>();");
		for (int i = 0; i < actions.size(); i++) {
			IXml action = actions.get(i);
			// The source path is emitted as a String expression built by
			// generateIndirectReference, not as a fixed literal.
			code.addLine("sourcePaths[" + i + "] = " + webApp.generateIndirectReference(action.getText( "SourcePath"), "String") + ";");
			String actionType = action.getText( "Action");
			// The action type is written as a literal. Trim, UpperCase and LowerCase need no
			// arguments, so no branch below handles them.
			code.addLine("actions[" + i + "] = \"" + actionType + "\";");
			if ("Replace".equals(actionType) || "ReplaceRegEx".equals(actionType)) {
				// if performing a replace string with plain text or a regular expression
				String searchString = webApp.generateIndirectReference(action.getText( "SearchString"), "String");
				String replaceString = webApp.generateIndirectReference(action.getText( "ReplaceString"), "String");
				// Keys carry the action index, for example "2.searchString", so every action can
				// share one map without clashing.
				code.addLine("args.put(\"" + i + ".searchString\", " + searchString + ");");
				code.addLine("args.put(\"" + i + ".replaceString\", " + replaceString + ");");
			}
			else if ("DateFormat".equals(actionType)) {
				// if formatting a date
				String inputFormat = webApp.generateIndirectReference(action.getText( "InputFormat"), "String");
				String outputFormat = webApp.generateIndirectReference(action.getText( "OutputFormat"), "String");
				// The SimpleDateFormat objects are built once per run of the generated method, not
				// once per element.
				code.addLine("args.put(\"" + i + ".inputFormat\", new SimpleDateFormat(" + inputFormat + "));");
				code.addLine("args.put(\"" + i + ".outputFormat\", new SimpleDateFormat(" + outputFormat + "));");
			}
			else if ("NumberFormat".equals(actionType)) {
				// if formatting a number
				String inputFormat = webApp.generateIndirectReference(action.getText( "InputFormat"), "String");
				String outputFormat = webApp.generateIndirectReference(action.getText( "OutputFormat"), "String");
				code.addLine("args.put(\"" + i + ".inputFormat\", new DecimalFormat(" + inputFormat + "));");
				code.addLine("args.put(\"" + i + ".outputFormat\", new DecimalFormat(" + outputFormat + "));");
			}
			else if ("CustomMethod".equals(actionType)) {
				// if calling a custom method on the value
				String customMethodName = action.getText( "CustomMethod");
				// The custom method name is embedded as a plain literal, so it is not resolved
				// through an indirect reference.
				code.addLine("args.put(\"" + i + ".methodName\", \"" + customMethodName + "\");");
			}
			else if ("CustomMethodIXml".equals(actionType)) {
				// if calling a custom method on the element
				String customMethodName = action.getText( "CustomMethodIXml");
				code.addLine("args.put(\"" + i + ".methodName\", \"" + customMethodName + "\");");
			}
		}

		code.addLine("// loop through each source path to be modified");
		code.addLine("for (int i = 0; i < sourcePaths.length; i++) {");
		code.addLine("// split the path into an element path and attribute name");
		// For a path such as "Row/Item/@id", attributeName becomes "id" and elementPath becomes
		// "Row/Item".
		code.addLine("String attributeName = StringUtil.normalize(StringUtil.substringAfter(sourcePaths[i], \"/@\"));");
		code.addLine("String elementPath = StringUtil.substringBefore(sourcePaths[i], \"/@\");");
		code.addLine("// find and iterate over all of the matching elements in the XML to be modified");
		code.addLine("Iterator<IXml> iterator = XmlUtil.findElements(result, elementPath).iterator();");
		code.addLine("while (iterator.hasNext()) {");
		code.addLine("IXml element = iterator.next();");
		code.addLine("if (\"CustomMethodIXml\".equals(actions[i])) {");
		// The custom method receives the whole element. A null result removes the element, a
		// different object replaces it, and the same object leaves it in place.
		code.addLine("IXml newElement = (IXml)webAppAccess.callMethod((String)args.get(i + \".methodName\"), element);");
		code.addLine("if (newElement == null) {");
		code.addLine("element.getParentElement().removeChildElement(element);");
		code.addLine("} else if (newElement != element) {");
		code.addLine("element.getParentElement().replaceChild(newElement, element);");
		code.addLine("}");
		code.addLine("} else {");
		code.addLine("// get the current value");
		// When there is no attribute name, the element text is edited instead.
		code.addLine("String value = (attributeName == null) ? element.getText() : element.getAttribute(attributeName);");
		code.addLine("// modify the value according to the configured rules");
		code.addLine("if (\"Trim\".equals(actions[i])) {");
		// Most actions pass a null value through unchanged. CustomMethod below is called even when
		// the value is null.
		code.addLine("value = (value == null) ? value : value.trim();");
		code.addLine("} else if (\"UpperCase\".equals(actions[i])) {");
		code.addLine("value = (value == null) ? value : value.toUpperCase();");
		code.addLine("} else if (\"LowerCase\".equals(actions[i])) {");
		code.addLine("value = (value == null) ? value : value.toLowerCase();");
		code.addLine("} else if (\"Replace\".equals(actions[i])) {");
		// Replace uses StringUtil.replace with the search string, while ReplaceRegEx uses
		// String.replaceAll, which treats the search string as a regular expression.
		code.addLine("value = (value == null) ? value : StringUtil.replace(value, (String)args.get(i + \".searchString\"), (String)args.get(i + \".replaceString\"));");
		code.addLine("} else if (\"ReplaceRegEx\".equals(actions[i])) {");
		code.addLine("value = (value == null) ? value : value.replaceAll((String)args.get(i + \".searchString\"), (String)args.get(i + \".replaceString\"));");
		code.addLine("} else if (\"DateFormat\".equals(actions[i])) {");
		code.addLine("SimpleDateFormat inputFormat = (SimpleDateFormat)args.get(i + \".inputFormat\");");
		code.addLine("SimpleDateFormat outputFormat = (SimpleDateFormat)args.get(i + \".outputFormat\");");
		code.addLine("try {");
		// The value is parsed with the input format and re-rendered with the output format.
		code.addLine("value = (value == null) ? value : outputFormat.format(inputFormat.parse(value));");
		// A value that fails to parse is left unchanged and the error is swallowed.
		code.addLine("} catch (ParseException pe) {");
		code.addLine("}");
		code.addLine("} else if (\"NumberFormat\".equals(actions[i])) {");
		code.addLine("DecimalFormat inputFormat = (DecimalFormat)args.get(i + \".inputFormat\");");
		code.addLine("DecimalFormat outputFormat = (DecimalFormat)args.get(i + \".outputFormat\");");
		code.addLine("try {");
		// For example, input format "#,##0.00" and output format "0" turn "1,234.00" into "1234".
		code.addLine("value = (value == null) ? value : outputFormat.format(inputFormat.parse(value));");
		code.addLine("} catch (ParseException pe) {");
		code.addLine("}");
		code.addLine("} else if (\"CustomMethod\".equals(actions[i])) {");
		code.addLine("value = (String)webAppAccess.callMethod((String)args.get(i + \".methodName\"), value);");
		code.addLine("}");
		code.addLine("// save the modified value back to the element");
		// The value is written back even when no branch changed it, including an unrecognised
		// action.
		code.addLine("if (attributeName == null) {");
		code.addLine("element.setText(value);");
		code.addLine("} else {");
		code.addLine("element.setAttribute(attributeName, value);");
		code.addLine("}");
		code.addLine("}");
		code.addLine("}");
		code.addLine("}");

		code.addLine("return result;");
		code.addLine("}");
		
		modifyMethod.setBody( code.toString());
		
		// These imports cover the classes that the generated body refers to.
		modifyMethod.addImport( HashMap.class.getName());
		modifyMethod.addImport( SimpleDateFormat.class.getName());
		modifyMethod.addImport( DecimalFormat.class.getName());
		modifyMethod.addImport( StringUtil.class.getName());
		modifyMethod.addImport( Iterator.class.getName());
		modifyMethod.addImport( XmlUtil.class.getName());
		modifyMethod.addImport( ParseException.class.getName());
		
		return modifyMethod;
	}

	/**
	 * Reports the interface linked to the LJO path, whose modify method matches the call built in
	 * doTransformBuilderCall.
	 */
	public Class<IModifyTransform> getLJOInterface() { return IModifyTransform.class; }
	
	static public interface IModifyTransform
	{
		/**
		 * Gets the WebAppAccess along with the data, matching the signature that
		 * getMethodCallString is given for the LJO path.
		 */
		public IXml modify(WebAppAccess access, IXml sourceData);
	}
	static public interface Constants extends TransformModify.BuilderStaticValues
	{
		
	}
	
	static public class ModifyInputs extends Inputs
	{
		/**
		 * The XML holding one child per action, each read for Action, SourcePath and the
		 * type-specific fields.
		 */
		public IXml actions;
		
		public ModifyInputs(BuilderInputs builderInputs, boolean isFromCoordinator)
		{
			super(builderInputs, isFromCoordinator);
			// If no Actions input is set, an empty "top" element is used, so getChildren yields no
			// actions.
			this.actions = builderInputs.getXml( "Actions", XmlUtil.create("top"));
		}		
	}
	
	/**
	 * Passing false means the generated methods are added to the WebApp under unique names rather
	 * than built as standalone "modify" methods.
	 */
	protected Inputs initInputs() { return new ModifyInputs( builderInputs, false); }
	
}
