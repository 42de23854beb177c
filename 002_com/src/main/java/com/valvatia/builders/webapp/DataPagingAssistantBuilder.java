/*
 * Adds an error message on every call, yet still generates the paging support: a linked-object
 * variable whose helper is built by a generated hidden method, and an XMLData variable filled from
 * that helper's getData on every fetch. The hidden method finds a data retriever for the
 * DataSource input, wraps it in a DataPagingAssistant and sets the rows per page from the PageSize
 * input. The data variable's sample value and schema path come from the source variable when it
 * holds XMLData, otherwise from the VariableType input.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

/** 
 * Deprecated builder; the Paging Assistant builder should be used instead.
 *
 */
public class DataPagingAssistantBuilder implements WebAppBuilder, IExemplar {
	public static final String LJO_CLASS = "com.valvatia.builders.webapp.methods.DataPagingAssistant"; 
	public static final String VARIABLE_APPEND_TEXT = "Data"; 

	public Object newInstance () {
		return new DataPagingAssistantBuilder();
	}

	public void doBuilderCall (
		GenContext		genContext,
		WebApp			webApp,
		BuilderCall		builderCall,
		BuilderInputs	builderInputs
		) {

		// The error is recorded but generation continues below.
		builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
			Messages.getString("DataPagingAssistantBuilder.Data_Paging_Assistant_is_deprecated__please_use_the_Paging_Assistant_builder_instead_3")); //$NON-NLS-1$


		String name = builderInputs.getString("Name", ""); 
		String dataSource = builderInputs.getString("DataSource", ""); 

		Variable ljo = null;
		//- - - create the ljo variable.
		ljo = webApp.addLinkedObjectVariable(name, LJO_CLASS);

		//- - - make sure it's only available internally.
		ljo.setVisibility(WebAppObject.SOMETIMES_VISIBLE);



		//- - - create the data variable.
		Variable sourceVar = webApp.getVariable(dataSource);
		IXml sampleData = null;

		String constructorMethodName = name + "_createHelper"; 
		// Indirect reference to the data source, used as an argument of the generated retriever
		// lookup.
		String srcRef = webApp.generateIndirectReference(dataSource, "Object"); 
		String autoInit = builderInputs.getBoolean("AutomaticInitialization", true) 
							? "true"  
							: "false"; 

		// Java expression for the generated method; AutomaticInitialization becomes the literal
		// true or false.
		String getRetrieverCode = StringUtil.strcat(
									"DataPagingAssistant.findDataRetriever(webAppAccess, ", 
										srcRef, ", ", autoInit, ");\n"); 

		Variable dataVar = 
			webApp.addVariable(
				name + VARIABLE_APPEND_TEXT, "XMLData"); 

		// The data variable gets its value from the helper's getData method.
		dataVar.setInstantiateMethod(name+".getData"); 

		// The data is fetched again on every access, not only once.
		dataVar.setInitializeEveryFetch(true);

		String schemaPath = null;
		if (sourceVar != null && "XMLData".equals(sourceVar.getType())) {
			IXml sourceData = (IXml) sourceVar.getValue();
			if (sourceData != null && sourceData.getName() != null) {
				sampleData = XmlUtil.create(sourceData.getName());
				// Only the first row of the source data is copied under a new root of the same
				// name, and the sample is set only when such a row exists.
				IXml row = sourceData.getFirstChildElement();
				if (row != null) {
					sampleData.addChildElement(row.cloneElement());
					dataVar.setValue(sampleData);
				} 
			}
			schemaPath = sourceVar.getSchemaPath();
		}

		// If the schemaPath was not set, then attempt to extract one from
		// the VariableType input.
		if (schemaPath == null || schemaPath.length() == 0) {
			String type = builderInputs.getString("VariableType", "XML"); 
			// Used only when the type contains '/' after its first character; "S/Rows (desc)" is
			// cut at index 6, two characters before "(", giving "S/Rows".
			if (type != null && type.indexOf("/") > 0) { 
				int i = type.indexOf("("); 
				if (i != -1) {
					type = type.substring(0, i - 1);
				}
				schemaPath = type;
			}
		}

		// If a schemaPath was found, set it on the data var.
		if (schemaPath != null && schemaPath.length() > 0) {
			dataVar.setSchemaPath(schemaPath);
		}

		// Page size defaults to "5" and becomes an Integer reference, which the generated code
		// unboxes with intValue().
		String rowsPerPage = builderInputs.getString("PageSize", "5"); 
		rowsPerPage = webApp.generateIndirectReference(rowsPerPage, "Integer"); 

		String methodBody = StringUtil.strcat(
			"{\n", 
			"    DataPagingAssistant asst;\n", 
			"    DataRetriever source;\n", 
			"    source = ", getRetrieverCode, ";\n", 
			"    asst = new DataPagingAssistant(source);\n", 
			"    asst.setRowsPerPage(", rowsPerPage, ".intValue());\n", 
			"    return asst;\n", 
			"}"); 

		// Method that constructs the helper for the ljo.
		Method method = webApp.addMethod(constructorMethodName);

		method.setReturnType(LJO_CLASS);
		method.setBody(methodBody);
		method.setHidden(true);
		method.addImport("com.valvatia.builders.webapp.methods.*"); 

		// The linked object is created by calling the generated constructor method.
		ljo.setInstantiateMethod(constructorMethodName);

	} // doBuilderCall
	
}
