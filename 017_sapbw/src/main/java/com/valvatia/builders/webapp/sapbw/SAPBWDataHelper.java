package com.valvatia.builders.webapp.sapbw;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Binds one data builder to SAPBWAccess. It runs the builder's MDX command and exposes the XMLA
 * response as table and chart XML. Derived views are cached until the next initialize clears them.
 */
public class SAPBWDataHelper extends BuilderHelper {

	private String				name;
	private String				url;
	private IXml				command;
	private IXml 				properties;
	private String				timeout;
	private String				logging;
	private IXml 				stubResult;
	private String 				basicAuthUser;
	private String 				basicAuthPasswd;
	
	private String				mdxResultsVarName;
	private IXml	 			xmlaResponse;	
	
	//	cached state variables 
	private int 				columnCount = -1;
	private IXml				tableData;
	private IXml				rowlabels;
	private IXml 				collabels;
	private IXml 				chartData;
	
	/**
	 * Set on the first initialize only, so builder properties are read once per helper; later
	 * calls reuse them.
	 */
	private boolean				initialized = false;

	//	we hold onto the SAPBWAccess just long enough to perform a
	//	remote operation, then we disconnect and release it
	private SAPBWAccess 		sa;	
	
	/**
	 * Each call clears the cached views and stores the new response in the results variable. Any
	 * Throwable is rethrown wrapped in WebAppRuntimeException. The finally block releases the
	 * access object, so it is never held between calls.
	 */
	public IXml executeMdx( WebAppAccess access ) 	throws IOException {
		
		try {
			// 1. initialize this helper with properties from DataBuilder instance
			initialize(access);
			
			// 2. pass things on to the session and perform operation...
			sa.setCommand( command );
			sa.setProperties( properties );
			sa.setStubResult( stubResult );
			sa.setLogging( logging );
			sa.setTimeout( timeout );  
			sa.setBasicAuthUser( basicAuthUser );  
			sa.setBasicAuthPasswd( basicAuthPasswd );

			// 3. execute the command and store the result in the results variable
			xmlaResponse = sa.executeMdx();
			access.getVariables().setObject( mdxResultsVarName, xmlaResponse );

			// 4. return the results...
			return xmlaResponse;
		
		} catch ( Throwable e ) {
			e.printStackTrace();
			throw new WebAppRuntimeException( e );	
		} finally {
			disconnect();
		}
	}
	
	/**
	 * Counts Axis0 tuples; throws IllegalStateException until a response exists.
	 */
	public int getColumnCount() {
		return getColLabels().getChildren().size();
	}

	public int getRowCount() {
		return getRowLabels().getChildren().size();
	}

	/**
	 * Cached table is reused only when both arguments equal those of the last build; both must be
	 * non-null. Cells are consumed colCount per row, e.g. 2 columns and 4 cells give 2 Row
	 * elements with col0 (row label), col1 and col2. The cell count must be a multiple of
	 * colCount, or next() throws NoSuchElementException.
	 */
	public IXml getTableData( 
					String		blankValueText, 
					String		priceTimeIntervalID ) {
		if ( tableData != null
				&& blankValueText.equals( this.prevBlankChar )
				&& priceTimeIntervalID.equals( this.prevTag ) ) {
			return tableData;
		}
		
		int colCount = getColumnCount();
		Iterator valIterator = xmlaResponse.findElement( "return/root/CellData" ).getChildren().iterator();
		IXml table = XmlUtil.create( "CellData" );
		
		int colNo;
		int rowNo = 0;
		while ( valIterator.hasNext() ) {
			IXml row = table.addChildElement( "Row" );
			
			// first add the first column (the row name)
			row.addChildWithText( "col0", getRowLabelText( rowNo++ ) );
			
			// for all the remaining data columns, iterate thru the nodes and add the value		
			for ( colNo = 1; colNo <= colCount; colNo++ ) {
				// The second argument picks which child text of each cell is shown; empty text is
				// replaced by blankValueText.
				String val = (( IXml ) valIterator.next()).getText( priceTimeIntervalID );
				row.addChildWithText( "col" + colNo, val.equals( "" ) ? blankValueText : val );
			}
						
		}
		
		// Remembered only after a complete build, so a failed build is not served from cache.
		tableData = table;
		this.prevBlankChar = blankValueText;
		this.prevTag	   = priceTimeIntervalID;
		return tableData;
	}
	
	private String		prevBlankChar = "";
	private String		prevTag = "";
	/**
	 * Rows come from the Axis1 tuples, looked up once per response.
	 */
	public IXml getRowLabels() {
		if ( !this.initialized || xmlaResponse == null ) throw new IllegalStateException();
		if ( rowlabels == null ) {
			rowlabels = xmlaResponse.findElement( "return/root/Axes/Axis[@name=Axis1]/Tuples" );
		}
		return rowlabels;
	}

	/**
	 * First member caption, plus "-" and the second member caption when present, e.g. "2004" and
	 * "Q1" give "2004-Q1".
	 */
	private String getRowLabelText( int rowNo ) {
		IXml rlabels = getRowLabels();
		IXml labels = rlabels.findElement( 
							new StringBuffer("Tuples/Tuple[").append( rowNo ).append( "]/Member/Caption" ).toString());
		IXml label2 = rlabels.findElement( 
							new StringBuffer("Tuples/Tuple[").append( rowNo ).append( "]/Member[1]/Caption" ).toString());
		String lbl = labels.getText();
		if ( label2 != null ) lbl += "-" + label2.getText();
		return lbl;
	}

	/**
	 * Non-numeric text throws NumberFormatException.
	 */
	public String getRowLabelText( String rowNo ) {
		return getRowLabelText( new Integer( rowNo ).intValue() );
	}
	
	/**
	 * Tuple index is the variable's Integer value plus the named loop's current row, e.g. 3 plus 2
	 * reads tuple 5. If getCurrentRow cannot be called, the offset is 0.
	 */
	public String getRowLabelUName( WebAppAccess access, String rowVarName, String fpVarName ) {
		int currRow;
		int rowIdx;
		rowIdx = ((Integer) access.getVariables().getObject( rowVarName )).intValue();
		try {
			// if in the middle of a loop, then see where we are at (if not, it will throw
			// and currRow will be set to 0)
			currRow = ((Integer) access.callMethod( fpVarName + ".getCurrentRow" )).intValue();
		} catch ( Exception e ) {
			currRow = 0;
		}
		rowIdx += currRow;
		return getRowLabelUName( rowIdx );
	}	
	
	/**
	 * Same as getRowLabelUName, but the variable is 1-based, e.g. 1 with no loop reads tuple 0.
	 * The loop call is skipped when the loop variable is undefined.
	 */
	public String get1BasedRowLabelUName( WebAppAccess access, String rowVarName, String fpVarName ) {
		int currRow;
		int rowIdx;
		rowIdx = ((Integer) access.getVariables().getObject( rowVarName )).intValue();
		rowIdx -= 1;	// account for 1 based
		try {
			// if in the middle of a loop, then see where we are at (if not, it will throw
			// and currRow will be set to 0)
			if ( access.getVariables().getVariable( fpVarName ) != null ) {
				currRow = ((Integer) access.callMethod( fpVarName + ".getCurrentRow" )).intValue();
			} else {
				currRow = 0;
			}
		} catch ( Exception e ) {
			currRow = 0;
		}
		rowIdx += currRow;
		return getRowLabelUName( rowIdx );
	}	
	
	/**
	 * Unique names are joined with "__" rather than "-".
	 */
	private String getRowLabelUName( int rowNo ) {
		IXml rlabels = getRowLabels();
		IXml labels = rlabels.findElement( 
							new StringBuffer("Tuples/Tuple[").append( rowNo ).append( "]/Member/UName" ).toString());
		IXml label2 = rlabels.findElement( 
							new StringBuffer("Tuples/Tuple[").append( rowNo ).append( "]/Member[1]/UName" ).toString());
		String lbl = labels.getText();
		if ( label2 != null ) lbl += "__" + label2.getText();
		return lbl;
	}
	
	/**
	 * Columns come from the Axis0 tuples, looked up once per response.
	 */
	public IXml getColLabels() {
		if ( !this.initialized || xmlaResponse == null ) throw new IllegalStateException();
		if ( collabels == null ) {
			collabels = xmlaResponse.findElement( "return/root/Axes/Axis[@name=Axis0]/Tuples" );
		}
		return collabels;
	}

	private String getColLabelText( int colNo ) {
		IXml clabels = getColLabels();
		IXml labels = clabels.findElement( 
							new StringBuffer("Tuples/Tuple[").append( colNo ).append( "]/Member/Caption" ).toString());
		return labels.getText();
	}

	public String getColLabelText( String colNo ) {
		return getColLabelText( new Integer( colNo ).intValue() );
	}
	
	/**
	 * Builds COLS, ROWS and DATA; all five arguments must be non-null strings. The cached chart is
	 * reused only when every option string matches the last call.
	 */
	public IXml getChartData( String willFlipAxis, 
							  String removeFirstRow,  String removeFirstCol,
							  String removeLastRow, String removeLastCol ) {
							  	
		//	if cached data conforms to the DataOptions, then return it
		if (  this.chartData != null &&
			  willFlipAxis.equals( this.prevFlipAxes ) &&
			  removeFirstRow.equals( this.prevRemoveFirstRow ) &&
			  removeFirstCol.equals( this.prevRemoveFirstColumn ) &&
			  removeLastRow.equals( this.prevRemoveLastRow ) &&
			  removeLastCol.equals( this.prevRemoveLastColumn )) 
			  	return  this.chartData;
					
		//  cache the current data options...	
		this.prevFlipAxes = 			willFlipAxis;
		this.prevRemoveFirstRow =		removeFirstRow.toString();
		this.prevRemoveFirstColumn =	removeFirstCol.toString();
		this.prevRemoveLastRow =		removeLastRow.toString();
		this.prevRemoveLastColumn =		removeLastCol.toString();
					
		// new Boolean(String) is true only for "true" in any case; anything else is false.
		boolean willFlipAxes =			new Boolean( willFlipAxis ).booleanValue();
		boolean willRemoveFirstRow = 	new Boolean( removeFirstRow ).booleanValue();
		boolean willRemoveFirstCol = 	new Boolean( removeFirstCol ).booleanValue();
		boolean willRemoveLastRow =		new Boolean( removeLastRow ).booleanValue();
		boolean willRemoveLastCol =		new Boolean( removeLastCol ).booleanValue();
								
		//  create a XML graph document for the new chart data based on the current options
		int idx;
				
		//	a. add the chart label elements (in either row or column major order)
		chartData = XmlUtil.create( "XML" );
		IXml labels = ( willFlipAxes ) ? getRowLabels() : getColLabels();
		int itemCount = ( willFlipAxes ) ? getRowCount() :  getColumnCount();
		IXml rowOrCol = chartData.addChildElement( "COLS" );
		for ( idx = 0; idx < itemCount; idx++ ) {	
			
			String lbl = ( willFlipAxes ) ? getRowLabelText( idx ) : getColLabelText( idx ); 
			rowOrCol.addChildWithText( "COL", lbl );
		}
				
		labels = ( willFlipAxes ) ? getColLabels() : getRowLabels();
		int rowItemCount = ( willFlipAxes ) ? getColumnCount() : getRowCount();
		rowOrCol = chartData.addChildElement( "ROWS" );
		for ( idx = 0; idx < rowItemCount; idx++ ) {	

			String lbl = ( willFlipAxes ) ? 
							  getColLabelText( idx ) 	
							: getRowLabelText( idx ); 
			rowOrCol.addChildWithText( "ROW", lbl );			
		}
				
		//	b. add the chart data element
		//	get the iterator for all of the raw XMLA results...
		Iterator valIterator = xmlaResponse.findElement( "return/root/CellData" ).getChildren().iterator();
			
		//	pre-fill the vector with a null array of elements for efficient replacement
		//	in the situation where we were flipping the axes.  If we were not, then the
		//	order of the XMLA values are already correct...
		IXml data = XmlUtil.create( "DATA" );
		// Response cells are row-major: row r, column c sits at r * columnCount + c.
		while ( valIterator.hasNext() ) {	
			String val = (( IXml ) valIterator.next()).getText( "Value" );
			data.addChildWithText( "VALUE", val );
		}
		
		// Transposes DATA to column-major. With 2 rows and 3 columns, row 0 column 1 (index 1)
		// moves to 1 * 2 + 0 = 2. The Vector is pre-sized with nulls so setElementAt can write out
		// of order; the cell count must equal rows times columns.
		if ( willFlipAxes ) {
			
			Vector v = new Vector();
			v.setSize( rowItemCount * itemCount );
			int row = 0;
			int col = 0;
			Iterator iter = data.getChildren().iterator();
			while ( iter.hasNext() ) {
				IXml value = ( IXml ) iter.next();
				int flippedIndex = ( col * getRowCount() ) + row;
				v.setElementAt( value, flippedIndex );
				col++;
				if ( col == getColumnCount() ) {
					row++;
					col = 0;	
				}
			}
			
			//	clear the graph data child elements and replace them with the rotated array
			data = XmlUtil.create( "DATA" );
			for ( int n = 0; n < v.size(); n++ ) {
				data.addChildElement( (IXml) v.elementAt( n ));
			}
		}
		chartData.addChildElement( data );	
		
		//	c. optionally remove the 1 row, 1 column shift 
		if ( willRemoveFirstRow ) removeFirstRow();
		if ( willRemoveFirstCol ) removeFirstColumn();
		if ( willRemoveLastRow ) removeLastRow();
		if ( willRemoveLastCol ) removeLastColumn();

		return chartData;
	}
	
	private String		prevFlipAxes = "";
	private String		prevRemoveFirstRow = "";
	private String		prevRemoveLastRow = "";
	private String		prevRemoveFirstColumn = "";
	private String 		prevRemoveLastColumn = "";

	/**
	 * DATA is row-major, so the first row is the first N values, N being the COLS count.
	 */
	private void removeFirstRow() {
		
		IXml graph = chartData;
		
		IXml		aRow, aCol;
	
		//	get the totals of rows and columns...
		aRow = graph.findElement( "ROWS" );
		aCol = graph.findElement( "COLS" );
		int rowCount =  aCol.getChildren().size();
		int colCount =  aRow.getChildren().size();
		
		aRow.removeChildElement( aRow.getFirstChildElement());

		aCol = graph.findElement( "DATA" );
		aRow = aCol.getFirstChildElement();
		for ( int i = 0; i < rowCount; i++ ) {
			aCol.removeChildElement( aRow );
			aRow = aCol.getFirstChildElement();
		}
	}
	
	/**
	 * Each removal shifts later values left by one, so stepping by width minus 1 lands on each
	 * row's first value. Width 3: a0 a1 a2 b0 becomes a1 a2 b0, and index 2 is b0.
	 */
	private void removeFirstColumn() {
			
		IXml graph = chartData;
		
		IXml		aRow, aCol;
		int i;	
	
		//	get the totals of rows and columns...
		aRow = graph.findElement( "COLS" );
		aCol = graph.findElement( "ROWS" );
		
		int rowCount =  aRow.getChildren().size();
		int colCount =  aCol.getChildren().size();
	
		//	remove a row from the number....
		aRow.removeChildElement( aRow.getFirstChildElement());

		//	remove the column....
		aRow = graph.findElement( "DATA" );
		i = 0;
		aCol = aRow.findElement( "VALUE[" + i + "]" );
  		while ( aCol != null ) {
			aRow.removeChildElement( aCol );
			i = i + rowCount - 1;
			aCol = aRow.findElement( "VALUE[" + i + "]" );
		}
	}
	
	/**
	 * The last row starts at width * (rows - 1); removing repeatedly at that index strips the
	 * tail. Width 3, 2 rows: index 3 is removed three times.
	 */
	private void removeLastRow() {
		
		IXml graph = chartData;
		IXml parent, element;
		int i;	

		//	get the totals of rows and columns...
		parent = graph.findElement( "COLS" );
		
		int rowCount =  parent.getChildren().size();
		
		//	remove a row from the number....
		parent = graph.findElement( "ROWS" );
		int colCount = parent.getChildren().size();

		element = parent.findElement( "ROW[" + (colCount-1) + "]" );
		parent.removeChildElement( element );
		
		//	remove the row of data elements...
		parent = graph.findElement( "DATA" );
 		i = rowCount * (colCount - 1);
 		element = parent.findElement( "VALUE[" + i + "]" );
		while ( element != null ) {
			parent.removeChildElement( element );
			element = parent.findElement( "VALUE[" + i + "]" );
		}
	}
	
	/**
	 * Width 3: removing index 2 (a2) leaves a0 a1 b0 b1 b2, and index 4 is then b2.
	 */
	private void removeLastColumn() {

		IXml graph = chartData;
		IXml parent, element;
		int i;	

		//	get the totals of rows and columns...
		parent = graph.findElement( "COLS" );		
		int rowCount = parent.getChildren().size();
		
		parent = graph.findElement( "ROWS" );
		int colCount = parent.getChildren().size();

		// remove the column labels (1)...
		parent = graph.findElement( "COLS" );
		element = parent.findElement( "COL[" + (rowCount-1) + "]" );
		parent.removeChildElement( element );
		
		//	remove the column data elements (2)...
		parent = graph.findElement( "DATA" );
 		i = rowCount-1;
 		element = parent.findElement( "VALUE[" + i + "]" );
		while ( element != null ) {
			parent.removeChildElement( element );
 			i = i + rowCount - 1;
 			element = parent.findElement( "VALUE[" + i + "]" );
		}
	}		
	
	/**
	 * Hands the access object to the caller and nulls the field, so disconnect will not release
	 * it; the caller must. Cached views are cleared as in executeMdx.
	 */
	public SAPBWAccess getSAPBWAccess( WebAppAccess access ) throws IOException {
		initialize( access );
		SAPBWAccess ret = sa;
		sa = null;
		return ret;
	}
	
	private void initialize( WebAppAccess access ) throws IOException {
		
		LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, "SAPBWDataHelper.initialize.." );

		if ( !initialized ) {
			this.name				= ( String ) getProperty( access, "Name" );
			this.url 				= ( String ) getIndirectValue( access, "URL" );
			this.command 			= ( IXml ) getIndirectValue( access, "Command" );
			this.timeout			= ( String ) getIndirectValue( access, "Timeout" );
			this.logging			= ( String ) getIndirectValue( access, "Logging" );
			this.properties 		= ( IXml ) getIndirectValue( access, "Properties" );
			this.stubResult 		= ( IXml ) getIndirectValue( access, "StubResult" );
			this.basicAuthUser 		= ( String ) getIndirectValue( access, "BasicAuthUser" );
			this.basicAuthPasswd 	= ( String ) getIndirectValue( access, "BasicAuthPasswd" );
			
			this.mdxResultsVarName  = SAPBWDataBuilder.getMDXResponseVarName( name );
			
			initialized = true;
		}
		
		// Cleared on every call so views from an earlier response are never mixed with the next
		// one.
		columnCount = -1;
		xmlaResponse = null;
		tableData = chartData = rowlabels = collabels = null;
		
		//	if we don't already hold a SAPBWAccess object, create a new one
		if ( this.sa == null ) {
			
			LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, "SAPBWDataHelper.initialize:get SAPBWAccess..." );
			sa = new SAPBWAccess( url );

		}
		
	}

	private void disconnect() {
		if ( sa != null ) {
			LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, "SiebelDataHelper.disconnect:release SiebelAccess" );
            sa.release();
            sa = null;
        }
	}

}
