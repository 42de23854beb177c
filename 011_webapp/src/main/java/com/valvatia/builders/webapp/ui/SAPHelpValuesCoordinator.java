/*
 * Backs the editor for an SAP help-values builder, which reads help values for one object type,
 * method, parameter and field. The connection and function name are not entered here; they come
 * from a helper object stored in a web-app variable named after the chosen function call. Choosing
 * a function call looks up its object type and method, then its parameters, and the parameter
 * table is kept in parameters. Choosing a parameter then finds its reference structure and lists
 * that structure's fields. The test button fetches the help values and shows them as formatted
 * XML.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.SAPAccess;
import com.valvatia.builders.webapp.methods.SAPCall;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SAPHelpValuesCoordinator extends WebAppBaseCoordinator
{	
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition name;
    	DynamicBuilderInputDefinition functionCallName;
    	DynamicBuilderInputDefinition objType;
    	DynamicBuilderInputDefinition method;
    	DynamicBuilderInputDefinition parameter;
    	DynamicBuilderInputDefinition field;
		DynamicBuilderInputDefinition useLookupTable;
		DynamicBuilderInputDefinition testButton;
		DynamicBuilderInputDefinition testResults;
		DynamicBuilderInputDefinition stripValuePrefix;
	}

	InputDefinitions defs = new InputDefinitions();
	/**
	 * The INFO table from the last parameter query, shared by getParameterList and getFieldList;
	 * getFieldList relies on it, so parameters must be queried before fields.
	 */
	IXml parameters;

	public String initializeInputs(boolean initCall)
	{
		defs.name = context.findInputDefinition("Name");
		defs.functionCallName = context.findInputDefinition("FunctionCallName");
		defs.objType = context.findInputDefinition("ObjType");
		defs.method = context.findInputDefinition("Method");
		defs.parameter = context.findInputDefinition("Parameter");
		defs.field = context.findInputDefinition("Field");
		defs.useLookupTable = context.findInputDefinition("UseLookupTable");
		defs.testButton = context.findInputDefinition("TestButton");
		defs.testResults = context.findInputDefinition("TestResults");
		defs.stripValuePrefix = context.findInputDefinition("StripValuePrefix");
		
		// The picker is filled before any lookup, and the parameter list is built before the field
		// list, which reads the parameters field.
		initFunctionCallPicker();
		
		getParameterList();
		getFieldList();
		
		// The results area is visible at start only if it already holds a value.
		defs.testResults.setVisible( defs.testResults.getString() != null );

		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changedInput)
	{
		if (changedInput == defs.functionCallName)
		{
			updateObjInfo();
			
			return true;
		}
		else if (changedInput == defs.parameter)
		{
			getFieldList();
			
			return true;
		}
		else if (changedInput == defs.testButton)
		{
			getTestResults();
			defs.testResults.setVisible(true);
			
			return true;
		}

		return false;
	}

	public void terminate()
	{
	}


	protected void getTestResults()
	{
		// Cleared first so old results are not left showing when no connection can be built.
		defs.testResults.setString( "" );
		SAPAccess sapAccess = getSAPAccess();
		// Null when the selected function call has no helper variable or no connection properties.
		if ( sapAccess == null ) return;

		// Queries the help values for the current type, method, parameter and field, honouring the
		// strip-prefix option.
		IXml results = sapAccess.getHelpValues(
			defs.objType.getString(),
			defs.method.getString(),
			defs.parameter.getString(),
			defs.field.getString(),
			defs.stripValuePrefix.getBoolean() );

		FormattedXml formatted = new FormattedXml(results);
		defs.testResults.setString( formatted.toString() );
	}


	protected void updateObjInfo()
	{
		String functionName = getSAPFunctionName();
		if ( functionName == null ) return;
		
		SAPAccess sapAccess = getSAPAccess();
		if ( sapAccess == null ) return;
		
		SAPCall sapCall = sapAccess.createSAPCall("SWO_QUERY_API_METHODS");
		
		sapCall.execute();

		// The API_METHODS table maps object type and method pairs to function names; the first row
		// whose FUNCTION equals the helper's function name supplies both inputs.
		IXml results = sapCall.getTableXML("API_METHODS");
		if ( results == null ) return;
		
		
		Iterator i = results.getChildren().iterator();
		while( i.hasNext() )
		{
			IXml n = (IXml) i.next();
			String objType = n.getText("OBJTYPE");
			String method = n.getText("METHOD");
			String thisFunction = n.getText("FUNCTION");
			if ( functionName.equals(thisFunction) )
			{
				defs.objType.setString( objType );
				defs.method.setString( method );
				break;
			}
		}
		// Runs even when no row matched, in which case it uses the object type and method already
		// in the inputs.
		getParameterList();
	}


	protected void getParameterList()
	{
		SAPAccess sapAccess = getSAPAccess();
		if ( sapAccess == null ) return;

		SAPCall sapCall = sapAccess.createSAPCall("SWO_QUERY_PARAMETERS");
		
		sapCall.setImportsValue( "OBJTYPE", defs.objType.getString() );
		sapCall.setImportsValue( "VERB", defs.method.getString() );
		// The verb type is fixed to "M", asking for the parameters of a method.
		sapCall.setImportsValue( "VERBTYPE", "M" );
		sapCall.execute();

		// Replaced on every call, including with null when the query returns no INFO table, which
		// makes getFieldList return early.
		parameters = sapCall.getTableXML("INFO");
		if ( parameters == null ) return;
		
		List parameterNames = new ArrayList();		
		Iterator i = parameters.getChildren().iterator();
		while( i.hasNext() )
		{
			IXml n = (IXml) i.next();
			parameterNames.add( n.getText( "PARAMETER" ) );
		}
		
		defs.parameter.setArgument( "listDataObject",  parameterNames );
	}


	protected void getFieldList()
	{
		SAPAccess sapAccess = getSAPAccess();
		if ( sapAccess == null ) return;

		String parameter = defs.parameter.getString();
		if( parameter == null ) return;

		// no parameter table was returned by the last query
		if ( parameters == null ) return;

		String tableName = null;
		Iterator i = parameters.getChildren().iterator();
		while( i.hasNext() )
		{
			IXml n = (IXml) i.next();
			String name = n.getText( "PARAMETER" );
			if ( parameter.equals(name) )
			{
				// The matching parameter's REFSTRUCT names the structure whose fields are listed
				// next.
				tableName = n.getText( "REFSTRUCT" );
				break;
			}
		}
		if ( tableName == null ) return;
		
		SAPCall sapCall = sapAccess.createSAPCall("DDIF_FIELDINFO_GET");
		
		// DDIF_FIELDINFO_GET is asked for the field list of that structure, read back from
		// DFIES_TAB.
		sapCall.setImportsValue("TABNAME", tableName );
		sapCall.execute();

		IXml fields = sapCall.getTableXML("DFIES_TAB");
		if ( fields == null ) return;
				
		List fieldNames = new ArrayList();		
		i = fields.getChildren().iterator();
		while( i.hasNext() )
		{
			IXml n = (IXml) i.next();
			fieldNames.add( n.getText( "FIELDNAME" ) );
		}
		
		defs.field.setArgument( "listDataObject",  fieldNames );
	}


	/* Create a SAP Access object based on the data from the
	 * helper classes properties.
	 */
	protected SAPAccess getSAPAccess()
	{
		// Reads the connection properties held by the helper rather than any input of this
		// builder.
		Properties properties = (Properties) getFunctionCallProperty( "ConnectionPropertiesObject" );
		if ( properties == null ) return null;
		
		return new SAPAccess( properties );
	}


	protected String getSAPFunctionName()
	{
		return (String) getFunctionCallProperty( "FunctionName" );
	}
	
	
	protected Object getFunctionCallProperty( String propertyName )
	{
		String functionCallName = defs.functionCallName.getString();
		
		// Helpers are stored under the call name plus "_Util", so a call named "GetOrders" is
		// looked up as "GetOrders_Util".
		Variable var = this.getWebApp().getVariable(functionCallName + "_Util");
		if (var == null)
			return null;
		
		BuilderHelperUtil empUtil = (BuilderHelperUtil) var.getValue();
		if (empUtil == null)
			return null;
		
		// Returns null when the variable or its value is missing, and callers treat null as no
		// connection or no function.
		return empUtil.getHelperProperty( propertyName );
	}		
	
	
	protected void initFunctionCallPicker()
	{
		List functionCallNames = new ArrayList();
		
		Iterator i = this.getWebApp().getVariables();
		while (i.hasNext())
		{
			Variable var = (Variable)i.next();
			// Only variables whose object class is the SAP function-call helper are offered as
			// function calls.
			if ("com.valvatia.builders.webapp.methods.SAPFunctionCallHelper".equals(var.getObjectClassName()))
			{
				functionCallNames.add( var.getName() );
			}
		}

		defs.functionCallName.setArgument( "listDataObject",  functionCallNames );
	}	
}
