/*
 * Handles a click on a chart by building an argument list and calling the method named by the
 * Action property. handleChartClick loads builder properties into fields and copies each chart
 * macro's request input into mapMacro. Each InputMapping then gives one argument: from the request
 * or an indirect value, or, for ${ChartValues/...} and ${Arguments/...} references, from mapMacro,
 * the request, or getSpecialMacro. getSpecialMacro reads fields that handleChartClick sets first,
 * and those fields are overwritten on each click.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.builders.webapp.WebChartsBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebChartsClickHelper extends BuilderHelper
{

    IXml actioninputs;
    boolean earlyeval;
    String actionname;
    IXml chartdata;
    String datasourceformat;
    String xaxis;
    Map mapMacro = new HashMap();
    
    
    public WebChartsClickHelper()
    {

    }
    
    private void getHelperProperties( WebAppAccess webAppAccess )
    {
        this.actioninputs = (IXml)getProperty( webAppAccess, "ActionInputs" );
        // Boolean.valueOf gives false for null or any text other than "true" in any case, so a
        // missing property means late evaluation.
        this.earlyeval = Boolean.valueOf( (String)getProperty( webAppAccess, "EarlyArgumentEvaluation") ).booleanValue();
        this.actionname = (String)getProperty( webAppAccess, "Action" );
        this.chartdata = (IXml)getIndirectValue( webAppAccess, "ChartData" );
        this.datasourceformat = (String)getProperty( webAppAccess, "DataSourceFormat" );
        this.xaxis = (String)getProperty( webAppAccess, "XAxisTag" );
    }
    
        
    public void handleChartClick( WebAppAccess webAppAccess )
    {
    	// get properties - save as class members
    	getHelperProperties( webAppAccess );
    	
    	// get values of chart macros - save as class member
    	mapMacro.clear();
    	int count = WebChartsBuilder.webChartMacros.length;
    	for( int i = 0; i < count; i++ )
    	{
    		mapMacro.put( WebChartsBuilder.webChartMacros[i], webAppAccess.getRequestInputs().getInputValue( WebChartsBuilder.webChartMacros[i] ) );
    	}

    	// get arguments
    	List args = new ArrayList();
    	if( this.actioninputs != null )
    	{
    		List inputs = this.actioninputs.getChildren( "InputMapping" );
    		Iterator it = inputs.iterator();

    		while( it.hasNext() )
    		{
    			IXml input = (IXml)it.next();
    			String name = input.getText( "Name" );

    			String value = input.getText( "Value" );
    			// Only these two prefixes mark a reference; any other value is ignored and the
    			// argument is looked up by the mapping's Name.
    			boolean isMacro = value != null && value.startsWith( "${ChartValues/" );
    			boolean isAltMacro = value != null && value.startsWith( "${Arguments/" );
    			Object val;
    			if( !isMacro    &&  !isAltMacro )
    			{
    				if( this.earlyeval )
    					val = webAppAccess.getRequestInputs().getInputValue( name );
    				else
    					val = this.getIndirectValue( webAppAccess, name );
    			}
    			else
    			{
    				String prefix = isMacro ? "${ChartValues/" : "${Arguments/";
    				// Drops the prefix and the last character, so "${ChartValues/rowIndex}" gives
    				// "rowIndex".
    				name = value.substring( prefix.length(), value.length()-1 );
    				val = mapMacro.get( name );
    				if( val == null )
    					val = webAppAccess.getRequestInputs().getInputValue( name );

    				if( val == null )
    					val = this.getSpecialMacro( name );
    			}

    			// Null values are still added, so argument positions follow the mapping order.
    			args.add( val );
    		}
    	}
    	// Without ActionInputs the method is called with an empty array.
    	Object [] aa = new Object[ args.size() ];
    	args.toArray( aa );

    	// call method
    	webAppAccess.callMethod( this.actionname, aa );
    }
    
    private Object getSpecialMacro( String name )
    {
    	Object value = null;
    	
    	try 
    	{
    		// Only rowData in the rowsetrow or rowcol formats is resolved; any other name gives
    		// null.
    		if( "rowData".equals( name ) && ( "rowsetrow".equals( this.datasourceformat ) || "rowcol".equals( this.datasourceformat ) ) )
    		{
    			String indexMacro = "rowIndex";
    			if( this.xaxis == null || this.xaxis.length() == 0 )
    				indexMacro = "colIndex";

    			String ri = (String)this.mapMacro.get( indexMacro );
    			if( ri != null )
    			{
    				int rowIndex = Integer.valueOf( ri ).intValue();
    				List rows = this.chartdata.getChildren();
    				// For example, an index of "2" selects the third child of the chart data.
    				value = rows.get( rowIndex );
    			}
    		}
    	}
    	catch( Exception e )
    	{
			// A bad number, null chart data or an out-of-range index is logged, and the argument
			// stays null.
			LogEvent.writeLogEntryMsgWithThrowable( 2, 4, "Unable to get selected row from chart source data", e );
    	}

    	return value;
    }

}
