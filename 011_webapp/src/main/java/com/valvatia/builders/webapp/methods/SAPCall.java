/*
 * Wraps one SAP function call through JCo. A function handle is built from the template that
 * SAPAccess supplies, and inputs are filled from XML or from single dotted-path values. The call
 * runs on a client borrowed from SAPAccess, and exports and tables are then read back as XML.
 * Callers set imports and tables first, then call execute, then read results; the handle keeps its
 * values between these steps. Each successful execution is timed and logged to server statistics,
 * and when the valvatia.sap.debug property is set, the function's state is written as HTML before
 * and after the call.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

public class SAPCall {
  
	private String		functionName;

	private SAPAccess	sapAccess;

	private JCO.Function functionHandle;

	private IFunctionTemplate functionTemplate;

	private JCO.Client	client;

	/**
	 * Statistics event index registered as each SAPCall is created and used to log the elapsed
	 * time of its executions.
	 */
	private int			index_SAPFunctionCallsServerStats	= ServerStats.addServerStatsEvent( "SAPFunctionCalls" );

	public SAPCall(SAPAccess SAPAccess, String functionName) {

		this.functionName = functionName;
		this.sapAccess = SAPAccess;

		// The template is looked up once here; the handle built from it holds the values for every
		// later set and get.
		this.functionTemplate = sapAccess.getFunctionTemplate(functionName);
		this.functionHandle = new JCO.Function(functionTemplate);
	}

	public void setImportsXML( IXml xml ) {
		xmlToParameterList( xml, functionHandle.getImportParameterList() );
	}

	public void setImportsValue( String attribute, String value ) {
		JCO.Record pl = functionHandle.getImportParameterList();

		// Walks a dotted path through nested structures: "HEADER.DOC_TYPE" selects structure
		// HEADER and sets its field DOC_TYPE. The test is > 0, so a name starting with a dot is
		// used unchanged as the field name.
		while (attribute.indexOf(".") > 0) {
			int dotLoc = attribute.indexOf(".");
			String structureName = attribute.substring(0, dotLoc);
			attribute = attribute.substring(dotLoc + 1);

			pl = pl.getStructure(structureName);
		}

		pl.setValue(value, attribute);
	}

	public void setTablesXML( IXml xml ) {
		xmlToParameterList( xml, functionHandle.getTableParameterList() );
	}

	public void execute() {
		execute( true );
	}
	
	boolean debug=BSConfig.getPropertyBoolean("valvatia.sap.debug");
	String homeDir=BSConfig.getHomedir();
	/**
	 * Shared by all instances; numbers the debug files so each before/after pair gets the same
	 * suffix.
	 */
	static int num=0;

	public void execute( boolean releaseAfter ) {
		// Record start time
		long startTime = System.currentTimeMillis();
		
		// The start time is taken before this dump, so debug output adds to the logged duration.
		if (debug) {
			this.saveHTML(homeDir+"/logs/sap_"+functionName+"_before"+num+".html");
		}
		
		client = sapAccess.getClient();
		// If the call throws, the exception propagates: no after-dump is written, num is not
		// advanced and no timing is logged.
		try {
			client.execute(functionHandle);
		} finally {
			// The client is released even on failure; with releaseAfter false the caller owns the
			// client and must release it through SAPAccess.
			if ( releaseAfter ) {
				sapAccess.releaseClient();
			}
		}
		
		if (debug) {
			this.saveHTML(homeDir+"/logs/sap_"+functionName+"_after"+num+".html");
			num++;
		}

		// Determine elapsed time
		long elapsed = System.currentTimeMillis() - startTime;

		// Log this call
		ServerStats.logTimedEvent( index_SAPFunctionCallsServerStats, elapsed, this.sapAccess.getHostServer(), this.functionName );
	}

	private void saveHTML(String filename) {
		// Exceptions from the dump are caught and dropped, so a failed debug write does not stop
		// the call.
		try {
			this.functionHandle.writeHTML(filename);
		} catch (Exception e) {
		}
	}
	
	public IXml getExportsXML() {
		return parameterListToXML( "Exports", functionHandle.getExportParameterList() );
	}

	public IXml getTablesXML() {
		return parameterListToXML( "Tables", functionHandle.getTableParameterList() );
	}

	public IXml getTableXML( int index ) {
		JCO.ParameterList tl = functionHandle.getTableParameterList();
		if ( tl == null ) {
			return null;
		}
		// The element is named after the template's table parameter at that index.
		IXml t = XmlUtil.create( functionTemplate.getTableParameterList().getName( index ) );
		getTable( t, tl.getTable( index ) );
		
		return t;
	}

	public IXml getTableXML( String name ) {
		JCO.ParameterList tl = functionHandle.getTableParameterList();
		if ( tl == null ) {
			return null;
		}
		functionTemplate.getTableParameterList();
		IXml t = XmlUtil.create( name );
		getTable( t, tl.getTable( name ) );
		
		return t;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public JCO.Function getFunction() {
		return functionHandle;
	}

	/**
	 * Each child element of xml is matched to a field of pl by local name: structures recurse,
	 * tables are rebuilt by xmlToTable, and simple fields take the element's text. Empty or
	 * missing text leaves the field unchanged, so an empty BUKRS element does not clear a value
	 * set earlier.
	 */
	protected static void xmlToParameterList( IXml xml, JCO.Record pl ) {
		for ( IXml pe = xml.getFirstChildElement(); pe != null; pe = pe.getNextSiblingElement() ) {
			String name = pe.getLocalName();
			String value = pe.getText(); // Just get the text.
			
			if ( pl.isStructure( name ) ) {
				JCO.Structure s = pl.getStructure( name );
				xmlToParameterList( pe, s );
			} else if (  pl.isTable( name ) ) {
				JCO.Table t = pl.getTable( name );
				xmlToTable( pe, t );
			} else if (value != null && value.length() > 0) {
				// cannot set a null value
				pl.setValue(value, name); // don't include namespace in the name
			}
		}
	}

	protected static void xmlToTable( IXml xml, JCO.Table table ) {
		// Existing rows are deleted first, so the XML replaces the table's content; each child
		// element becomes one appended row whatever its name, and its children fill that row's
		// fields.
		table.deleteAllRows();
		for ( table.firstRow(), xml = xml.getFirstChildElement(); xml != null; xml = xml.getNextSiblingElement() ) {
			table.appendRow();
			xmlToParameterList( xml, table );
		}
	}

	/**
	 * Returns null for a null list, which callers treat as no result. Simple fields become text
	 * children holding their string form, while structure and table fields become nested elements
	 * built by getStructure and getTable.
	 */
	protected static IXml parameterListToXML( String root, JCO.Record pl ) {
		if ( pl == null ) {
			return null;
		}
		IXml r = XmlUtil.create( StringUtil.getSafeXMLName( root ) );
		for ( int i = 0; i < pl.getFieldCount(); i++ ) {
			String name = pl.getName( i );
			int type = pl.getType( i );
			//naturally we'll have to handle other types as well. . . 
			if ( type == IMetaData.TYPE_STRUCTURE ) {
				getStructure( r.addChildElement( StringUtil.getSafeXMLName( name )), pl.getStructure( i ));
			} else if ( type == IMetaData.TYPE_TABLE ) {
				getTable( r.addChildElement( StringUtil.getSafeXMLName( name )), pl.getTable( i ));
			} else {
				r.setText( StringUtil.getSafeXMLName( name ), pl.getString( i ));
			} 
		}
		return r;
	}


	/**
	 * Each row becomes an element named after the table's row structure, so a table ITEMS of ZITEM
	 * rows with two rows yields two ZITEM children.
	 */
	private static void getTable( IXml txml, JCO.Table t) {
		for ( int j=0; j<t.getNumRows(); j++) {
			// fields() reads the table's current row, so the cursor must be moved to row j first.
			t.setRow( j );
			IXml rxml = txml.addChildElement( StringUtil.getSafeXMLName( t.getName() ));
			for (JCO.FieldIterator jafi = t.fields(); jafi.hasMoreElements();) {
				JCO.Field ajtf = jafi.nextField();
				int ajtftype = ajtf.getType();
				String name = ajtf.getName();
				if ( ajtftype ==  IMetaData.TYPE_STRUCTURE ) {
					getStructure( rxml.addChildElement( StringUtil.getSafeXMLName( name )), ajtf.getStructure());
				} else if ( ajtftype == IMetaData.TYPE_TABLE ) {
					getTable( rxml.addChildElement( StringUtil.getSafeXMLName( name )), ajtf.getTable());
				} else {
					rxml.setText( StringUtil.getSafeXMLName( name ), ajtf.getString());
				}
			}
		}
	}

	/**
	 * Same field handling as a table row, applied to a single record.
	 */
	private static void getStructure( IXml rxml, JCO.Structure s ) {
		for (JCO.FieldIterator jafi = s.fields(); jafi.hasMoreElements();) {
			JCO.Field ajtf = jafi.nextField();
			int ajtftype = ajtf.getType();
			String name = ajtf.getName();
			if ( ajtftype ==  IMetaData.TYPE_STRUCTURE ) {
				getStructure( rxml.addChildElement( StringUtil.getSafeXMLName( name )), ajtf.getStructure());
			} else if ( ajtftype == IMetaData.TYPE_TABLE ) {
				getTable( rxml.addChildElement( StringUtil.getSafeXMLName( name )), ajtf.getTable());
			} else {
				rxml.setText( StringUtil.getSafeXMLName( name ), ajtf.getString());
			}
		}
	}

	private static void showParameterList( String desc, JCO.ParameterList pl ) {
		System.out.println(desc+":");
		if ( pl == null ) {
			System.out.println( "[null]" );
			return;
		}
		for ( int i = 0; i < pl.getFieldCount(); i++ ) {
			String name = pl.getName(i);
			System.out.println("parameter: " + name + " value: " + pl.getValue( i ));
		}
	}
}
