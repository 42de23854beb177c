/*
 * Runs an SAP batch-input call for a builder. It reads the builder's settings and overwrites each
 * batch row's field value with a value supplied by the calling model. It then turns the rows into
 * a BDCDATA table, executes the batch function and a transaction commit on the same client, and
 * releases that client even if a call fails. The function's exports are stored as XML in a model
 * variable. initSAPAccess creates the SAP connection object on first use and keeps it in the
 * sapAccess field, so later invocations on the same helper reuse it.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.SAPBatchBuilder;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class SAPBatchHelper extends BuilderHelper {

	/**
	 * Rows from the BatchRows property; invoke overwrites each row's fieldvalue before the table
	 * XML is built from them.
	 */
	List		batchRows;

	SAPAccess	sapAccess;

	/*
	 * SAP Function Names
	 */
	static String	BAPI_TRANSACTION_COMMIT	= "BAPI_TRANSACTION_COMMIT";

	public SAPBatchHelper() {
	}

	public String testMethod( WebAppAccess access ) {
		return "Hello from model " + access.getModelName();
	}

	/***************************************************************************
	 * Execute the Builder.
	 * 
	 * @throws FileNotFoundException
	 */
	public void invoke( WebAppAccess access ) throws FileNotFoundException {
		String name = (String)getProperty( access, "Name" );

		String file = (String)getProperty( access, "File" );

		String transaction = (String)getProperty( access, "Transaction" );

		boolean synchronous = Boolean.valueOf( (String)getProperty( access, "Synchronous" ) ).booleanValue();

		String runtimeCredentials = (String)getProperty( access, "RuntimeCredentials" );

		// Get the rows set in the Manager.
		batchRows = (List)getProperty( access, "BatchRows" );

		int i = 0;
		// now, override the fieldvalues with any values coming from the calling Model
		for ( Iterator it = batchRows.iterator(); it.hasNext(); i++ ) {
			SAPBatchBuilder.BatchRow row = (SAPBatchBuilder.BatchRow)it.next();
			row.fieldvalue = (String)getIndirectValue( access, "FVal_" + Integer.toString( i ) );
		}

		String BAPIfunction = SAPBatchBuilder.Constants.FUNCTION;

		try {
			initSAPAccess( access );

			// Call bapi
			SAPCall call = sapAccess.createSAPCall( BAPIfunction );
			call.setImportsValue( SAPBatchBuilder.Constants.FIELD_TRANSACTION_CODE, transaction );
			if ( SAPBatchBuilder.useOldBatchRfc() ) {
				// Legacy SAP version
				call.setImportsValue( SAPBatchBuilder.Constants.FIELD_MODE, (synchronous ? "S" : "A") );
			} else {
				// Newer versions always use mode N
				call.setImportsValue( SAPBatchBuilder.Constants.FIELD_MODE, "N" );
			}
			call.setTablesXML( getXML( batchRows ) );

			// Passing false keeps the client, so the commit below runs on the same connection; the
			// finally block releases it even when either call throws.
			call.execute( false ); // do not release Client yet

			// get all the return values
			IXml xml = call.getExportsXML();
			String variableName = SAPUtil.makeVariableName( name, BAPIfunction, "_Exports" );
			// A null exports list means no variable is written.
			if ( xml != null ) {
				access.getVariables().setXml( variableName, xml );
			}
			// Call BAPI_TRANSACTION_COMMIT.
			sapAccess.createSAPCall( BAPI_TRANSACTION_COMMIT ).execute( false );
		} finally {
			if ( sapAccess != null ) {
				sapAccess.releaseClient();
			}
		}
	}

	/**
	 * Produces table > TABLE_NAME > BDCDATA elements, the layout SAPCall.setTablesXML reads: the
	 * child name selects the table parameter and each BDCDATA element becomes one appended row.
	 * Null row fields are omitted, so those columns are not set in that row.
	 */
	private IXml getXML( List rows ) {
		IXml tablesXml = new TaggedData( "table" );
		IXml tableXml = tablesXml.addChildElement( SAPBatchBuilder.Constants.TABLE_NAME );
		for ( Iterator it = rows.iterator(); it.hasNext(); ) {
			IXml BDCDATA_xml = tableXml.addChildElement( "BDCDATA" );
			SAPBatchBuilder.BatchRow row = (SAPBatchBuilder.BatchRow)it.next();
			if ( row.program != null )
				BDCDATA_xml.addChildWithText( "PROGRAM", row.program );
			if ( row.dynpro != null )
				BDCDATA_xml.addChildWithText( "DYNPRO", row.dynpro );
			if ( row.dynstart != null )
				BDCDATA_xml.addChildWithText( "DYNBEGIN", row.dynstart );
			if ( row.fieldname != null )
				BDCDATA_xml.addChildWithText( "FNAM", row.fieldname );
			if ( row.fieldvalue != null )
				BDCDATA_xml.addChildWithText( "FVAL", row.fieldvalue );
		}
		return tablesXml;
	}

	private void initSAPAccess( WebAppAccess access ) {
		// Only the first call builds the connection object, so the credentials chosen here stay in
		// effect for every later invoke on this helper.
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
