/*
 * Calls an SAP function named by a builder property, with its inputs and outputs held as XML model
 * variables. execute gets the lazily created connection, runs executeUsingConnection and releases
 * the client even on failure. executeUsingConnection calls the function through callSAPFunction
 * and, if configured, commits afterwards. callSAPFunction fills imports from the _Imports
 * variable, tables from the _Tables variable when SetTablesInputs is "true", and single values
 * from the FunctionInputs table. It then runs the call and writes exports and tables back to
 * variables.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SAPFunctionCallHelper extends BuilderHelper {

	/**
	 * Created on first use by initSAPAccess and reused by every later method on this helper.
	 */
	protected SAPAccess sapAccess;

	/*
	 * SAP Function Names
	 */
	static String	BAPI_TRANSACTION_COMMIT	= "BAPI_TRANSACTION_COMMIT";

	public SAPFunctionCallHelper() {
	}

	public void execute( WebAppAccess access ) {
		try {
			//Obtain SAP connection
			initSAPAccess( access );
			// Use connection to call function
			executeUsingConnection( access, sapAccess );
		} finally {
			if ( sapAccess != null )
				sapAccess.releaseClient();
		}
	}

	/**
	 * Takes the connection as an argument and does not release its client itself, so a caller
	 * using this directly must release it.
	 */
	public void executeUsingConnection( WebAppAccess access, SAPAccess sapAccess ) {
		String functionName = (String)getProperty( access, "FunctionName" );
		String commitTransaction = (String)getProperty( access, "CommitTransaction" );

		callSAPFunction( access, functionName, sapAccess );

		// Only the exact string "true" triggers the commit, which runs after the function on the
		// same SAPAccess.
		if ( "true".equals( commitTransaction ) ) {
			transactionCommit( sapAccess );
		}
	}

	public SAPAccess getSAPAccess( WebAppAccess access ) {
		initSAPAccess( access );
		return sapAccess;
	}

	public IXml getHelpValues( WebAppAccess access, String shlpName, String field, String searchString, String maxRows, Boolean returnStructure ) {
		initSAPAccess( access );
		return sapAccess.getHelpValues( shlpName, field, searchString, maxRows, returnStructure );
	}

	private void transactionCommit( SAPAccess sapAccess ) {
		// This uses execute(), which releases the client once the commit finishes.
		sapAccess.createSAPCall( BAPI_TRANSACTION_COMMIT ).execute();
	}

	/**************************************************************************
	 * Calls the desired function and stores its exports and tables in the model variables.
	 */
	protected void callSAPFunction( WebAppAccess access, String functionName, SAPAccess sapAccess ) {

		SAPCall call = sapAccess.createSAPCall( functionName );

		// IMPORTS
		String variableName = SAPUtil.makeVariableName( name, functionName, "_Imports" );
		if ( access.getVariables().getVariable( variableName ) != null ) {
			IXml xmlImportValues = access.getVariables().getXml( variableName );
			if ( xmlImportValues != null ) {
				call.setImportsXML( xmlImportValues );
			}
		}

		// TABLES
		String tablesVariableName = SAPUtil.makeVariableName( name, functionName, "_Tables" );
		// Tables are sent only when SetTablesInputs is "true", but the returned tables are stored
		// below in every case, so the _Tables variable is overwritten by the output.
		boolean bSetTablesInputs = "true".equals( (String)getProperty( access, "SetTablesInputs" ) );
		if ( bSetTablesInputs ) {
			if ( access.getVariables().getVariable( tablesVariableName ) != null ) {
				IXml xmlTableValues = access.getVariables().getXml( tablesVariableName );
				if ( xmlTableValues != null ) {
					call.setTablesXML( xmlTableValues );
				}
			}
		}

		// FUNCTION INPUTS
		//now, deal with any optional function inputs that came from the table in the manager as well
		IXml inputsTable = (IXml)getProperty( access, "FunctionInputs" );
		// These values are set after the imports XML, so an input named here overrides the same
		// field from the _Imports variable; a dotted InputName reaches into a structure. Rows
		// without InputName are skipped.
		if ( inputsTable != null ) {
			List rows = inputsTable.getChildren();
			for ( Iterator it = rows.iterator(); it.hasNext(); ) {
				IXml row = (IXml)it.next();
				String inputName = row.getText( "InputName" );
				if ( inputName != null ) {
					call.setImportsValue( inputName, (String)getIndirectValue( access, "InputValue_" + inputName ) );
				}
			}
		}

		// The client stays held so results can be read; execute, or the caller of
		// executeUsingConnection, releases it.
		call.execute( false ); // do not release Client yet

		// now, get all the new values and put them into the local variables.

		// get all the return values
		variableName = SAPUtil.makeVariableName( name, functionName, "_Exports" );

		IXml xmlReturnValues = call.getExportsXML();
		// Null lists leave the existing variables untouched.
		if ( xmlReturnValues != null ) {
			access.getVariables().setXml( variableName, xmlReturnValues );
		}

		IXml xmlTables = call.getTablesXML();
		if ( xmlTables != null ) {
			access.getVariables().setXml( tablesVariableName, xmlTables );
		}

	}

	protected void initSAPAccess( WebAppAccess access ) {
		// Built only once; later calls reuse the same connection settings and credentials.
		if ( sapAccess == null ) {
			String name = (String)getProperty( access, "Name" );
			Properties props = (Properties)getProperty( access, "ConnectionPropertiesObject" );
			// Execution credentials could be set using fields: ExecutionUserName, ExecutionPassword
			if ( "specified".equals( (String)getProperty( access, "RuntimeCredentials" ) ) ) {
				String sLogon = (String)getIndirectValue( access, "ExecutionUserName" );
				String sPassw = (String)getIndirectValue( access, "ExecutionPassword" );
				sapAccess = new SAPAccess( props, sLogon, sPassw );
			} else {
				sapAccess = new SAPAccess( props );
			}
		}
	}
}
