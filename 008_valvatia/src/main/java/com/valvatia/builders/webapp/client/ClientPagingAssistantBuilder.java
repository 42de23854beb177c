/*
 * Extends the paging assistant so its paging state reaches the client. After the parent call it
 * makes the builder's Data variable a client variable. It also adds an XML metadata variable
 * seeded with one empty element per METADATA_ITEMS entry. A hidden generated method is set as that
 * variable's instantiate method and rerun on every fetch. It refreshes each element by calling the
 * matching getter on the builder-named object.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.PagingAssistantBuilder;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class ClientPagingAssistantBuilder extends PagingAssistantBuilder 
{
	public static final String CURRENT_ROW = "CurrentRow";
	public static final String METADATA_VARIABLE_APPEND_TEXT = "ClientPagingMetadata"; // prefixed with the builder name
	public static final String METADATA_VARIABLE_INITIALIZER = "ClientPagingMetadataInitializer"; // prefixed with the builder name
	
	//Items with an * map to boolean "has" methods
	protected static final String METADATA_ITEMS[] = {"CurrentPage", CURRENT_ROW, "DisplayPage", "LastDisplayPage",
		"FirstDisplayRow", "LastDisplayRow", "DisplayRange", "LastPage", 
		"RowCount", "RowsPerPage", "*NextPage", "*PreviousPage"};

  private static final String LJO_CLIENT_CLASS = "com.valvatia.builders.webapp.client.methods.ClientPagingAssistant";

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) 
	{
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
		
		String name = builderInputs.getString("Name", "");
		String dataVarName = name + "Data";
		
		ClientVariableUtils.setClientVariable(webApp, dataVarName);
		String metadataVarName = name + METADATA_VARIABLE_APPEND_TEXT;
		Variable var = webApp.addVariable(metadataVarName, "XMLData");
		
		//Set initial value
		StringBuffer InitialValue = new StringBuffer();
		InitialValue.append("<Metadata>");
		for (String item : METADATA_ITEMS) 
		{
			String element = (item.charAt(0) == '*') ? "Has" + item.substring(1) : item;
			InitialValue.append("<" + element + "/>");
		}
		InitialValue.append("</Metadata>");
		var.setValue(InitialValue.toString());
		ClientVariableUtils.setClientVariable(webApp, metadataVarName);
		
		// With builder name Pager the variable is PagerClientPagingMetadata. The initializer name
		// starts from PagerClientPagingMetadataInitializer and is passed through
		// generateUniqueName.
		String initName = webApp.generateUniqueName(name + METADATA_VARIABLE_INITIALIZER);
		var.setInstantiateMethod(initName);
		var.setInitializeEveryFetch(true); //Initialize everytime data is fetch
		
		//Generate the method
		Method m = webApp.addMethod(initName);
		m.setReturnType("IXml");
		
		CodeFormatter cf = new CodeFormatter();
		cf.addLine("{");
		// The generated code calls setWebAppAccess on the builder-named object before any getter
		// is read.
		cf.addLine(StringUtil.printf("webAppAccess.callMethod(\"{0}.setWebAppAccess\");", name));
		cf.addLine("IXml data = XmlUtil.create(\"Metadata\");");
		for (String item : METADATA_ITEMS)
			cf.addLine(getMetadataItem("data", name, item));
		cf.addLine("return data;");
		cf.addLine("}");
		m.setBody(cf.toString());
		m.setHidden(true);
	}
	
	
	protected String getMetadataItem(String obj, String ljo, String item)
	{
		String getter;
		String prop;
		
		if (item.charAt(0) == '*')
		{
			item = item.substring(1);
			getter = "has" + item;
			prop = "Has" + item;
		}
		else
		{
			prop = item;
			getter = "get" + item;
		}
		
		// With obj data, ljo Pager and item RowCount this gives data.setText("RowCount", "" +
		// webAppAccess.callMethod("Pager.getRowCount"));. The empty-string concatenation turns any
		// result, null included, into text.
		return obj + ".setText(\"" + prop + "\", \"\" + webAppAccess.callMethod(\"" + ljo + "." + getter + "\"));";
	}

	protected String getLjoClassName()
	{
		return LJO_CLIENT_CLASS;
	}
	
	public Object newInstance() {
		return new ClientPagingAssistantBuilder();
	}


}
