package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.DataRetriever;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Coordinator for the paging assistant: fills the source data pickers from the
 *  variables of the webapp and keeps the selected picker in sync with DataSource.
*/
public class PagingAssistantCoordinator extends WebAppBaseCoordinator  {

    /**
     * Rebuilt on each populatePickers call. The categorizers read databaseVars, so it must be
     * filled before they run.
     */
    private List databaseVars;

    private List XMLVars;
    private List retrieverVars;
    private List serviceCallVars;

    // This method is called when all the builders in the build were created in the
    // getSequence method and all component builders are initialized.
    public String initializeInputs(boolean newBuilderCall)  {
        populatePickers();
        // Passing SourceData_Type makes the matching picker visible and copies its value into
        // DataSource.
        processInputChange(context.findInputDefinition("SourceData_Type"));
        return null;
        }                                        // end of initializeInputs method

    // This method is called when the input changes and returns true if processing might cause the input values to change (used to avoid loop-back behavior).
    public boolean processInputChange(DynamicBuilderInputDefinition changed)  {

        // A null input or a type change picks a new picker. The returned picker replaces changed,
        // so its value is the one copied below.
        if( changed == null  ||  "SourceData_Type".equals( changed.getName() ) )
            {
            changed = setSourceDataVisibility();
            }

        // Edits to any SourceData_ picker are mirrored into DataSource.
        if( changed != null && changed.getName().startsWith( "SourceData_" ) )
            {
            DynamicBuilderInputDefinition def = context.findInputDefinition( "DataSource" );
            def.setString( changed.getString() );
            }

        // Always true, so every change is treated as one that may alter input values.
        return true;
        }                                                        // end of processInputChange method

    // This method is called when the coordinator is no longer needed
    public void terminate()  {
        return;
        }

    public boolean isDataRetriever( String clsName )  {

	    return isInstanceOf( clsName,DataRetriever.class );
	}
	/**
	 * Any exception while loading the class, such as an unknown name, counts as not an instance.
	 */
	private boolean isInstanceOf( String clsName, Class cls )  {

	    try
	        {
		    Class loadedClass = DynamicClassLoader.loadClass( clsName );
		    if( !cls.isAssignableFrom(loadedClass) )
		        return false;
		    return true;
	    	}
	    catch(Exception e)
	        {
	        return false;
	        }

	}                                        // end of isInstanceOf method

    private void populatePickers( )  {
        databaseVars = SqlBuilderComm.getXmlResultVariableNames(getWebApp());

        XMLVars = new ArrayList( );
        retrieverVars = new ArrayList( );
        serviceCallVars = new ArrayList( );

        // Order matters. FindXMLVars skips names already in serviceCallVars, so FindServiceCalls
        // must run first. FindRetrievers relies on databaseVars being set above.
        VariableCategorizer[] vc = new VariableCategorizer[] { new FindRetrievers(), new FindServiceCalls(), new FindXMLVars() };
        for( int i = 0; i < vc.length; i++ )
            vc[i].process();

        setListData( "SourceData_Database", databaseVars );
        setListData( "SourceData_ServiceCall", serviceCallVars );
        setListData( "SourceData_Custom", retrieverVars );
        setListData( "SourceData_Variable", XMLVars );
    }     // end of populatePickers method

/**
 * A non-static inner class, so it can reach getWebApp and the coordinator's lists. An exception
 * while categorizing a variable skips only that variable.
 */
abstract class VariableCategorizer  {
    public void process( )  {
        WebApp webApp = getWebApp();
        Iterator vars = webApp.getVariables();

        while( vars.hasNext() )
            {
            Variable var = (Variable) vars.next();
            try
                {
                categorize( var );
                }
            catch( Exception ignored )  {  }
            }
        }                                       // end of process method

    protected abstract void categorize( Variable variable );

}

class FindRetrievers extends VariableCategorizer  {

    protected void categorize( Variable var )  {
		if( !"Object".equals(var.getType()) )
			return;                                  // only check objects - skip the rest

		String clsName = var.getObjectClassName();
		if( clsName == null  ||  clsName.length() == 0 )
			return;
		if( !isDataRetriever(clsName) )
			return;

		// retrievers already listed in databaseVars are not added again
		if( databaseVars.contains(var.getName()) )
			return;
		retrieverVars.add( var.getName() );
		}
}

class FindServiceCalls extends VariableCategorizer  {
    protected void categorize( Variable var )  {
		if( var.isHidden() )
			return;					// hidden variables are never associated with data
		if( !"XMLData".equals(var.getType()) )
			return;
		// Only XMLData variables whose names end in "_reply" count as service call results.
		if( !var.getName().endsWith("_reply") )
			return;
		serviceCallVars.add( var.getName() );
		}

}

class FindXMLVars extends VariableCategorizer  {

    private String myVariable;

    /**
     * The builder's own data variable, Name plus "Data", is left out of the XML list; for example,
     * Name "orders" excludes "ordersData". An empty Name excludes nothing.
     */
    FindXMLVars( )  {

        DynamicBuilderInputDefinition def = context.findInputDefinition("Name");
		String name = null;
		if( def != null )
			name = def.getString();
		if( name == null  ||  name.length() == 0 )
			myVariable = null;
		else
			myVariable = name + "Data";
        }


    protected void categorize( Variable var )  {

        if( var.isHidden() )
			return;					// hidden variables are never associated with data

		if( !"XMLData".equals(var.getType()) )
			return;					// only look for XMLData

		String name = var.getName();
		if( serviceCallVars.contains(name)  ||  databaseVars.contains(name) )
			return;					// skip variables listed earlier

		if( myVariable != null  &&  name.equals(myVariable) )
			return;

		XMLVars.add( name );
        }
}

/**
*
* See if we are switching from Database->ServiceCall->Custom->Variable
*/
    private DynamicBuilderInputDefinition setSourceDataVisibility()  {
        // Takes the type from SourceData_Type. If that is empty, a DataSource starting with "${"
        // means Reference and anything else means Variable. Only the matching picker is shown, and
        // it is returned, or null if none matches.
        DynamicBuilderInputDefinition selectedPicker = null;

        DynamicBuilderInputDefinition src = context.findInputDefinition("DataSource");
        DynamicBuilderInputDefinition def = context.findInputDefinition("SourceData_Type");
        String  type = null;

        if (def != null)
            type = def.getString();
        /**
         *  Check for old values, and compute "type" value during init cycle.
         *  Constrain user to allowed values
         */
        if (def == null || type == null || type.length() == 0)
            {
        	// ref starts as "", so a missing DataSource leads to Variable.
        	String ref = ""; if (src != null) ref += src.getString();
        	if (ref.startsWith("${"))
        		type = "Reference";
        	else
        		type = "Variable";
            }
        // The derived type is stored only when the input exists and is empty.
        if( def != null && (def.getString() == null || def.getString().length() == 0) )
            {
            def.setString(type);
            }

        String [] pickers = new String[] { "Database", "ServiceCall", "Custom", "Variable", "Reference" };

        for( int i = 0; i < pickers.length; i++ )
            {
            def = context.findInputDefinition( "SourceData_" + pickers[i] );
            if( def != null )
                {
                if( pickers[i].equals( type ) )
                    {
                    // A picker with no value of its own takes DataSource, so a saved choice still
                    // appears.
                    if( def.getString() == null  &&  src != null )
						def.setString( src.getString() );  // ensure fallback to inputs from save
                    def.setVisible( true );
                    selectedPicker = def;
                    }
                else
                    {
                    def.setVisible( false );
                    }
                }
            }
        return selectedPicker;
    }       // set visibility for valid pickers based on context data

    private void setListData( String name, List list )  {
        DynamicBuilderInputDefinition def = context.findInputDefinition( name );
        if( def != null )
            {
            // The list object itself is stored under ListDataObject, not a joined string.
            def.setArgument("ListDataObject",list);
            }
        }

/**
*
* Display info in a msg that tags the pass
*/
    public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)  {

        // Type codes other than 0 to 3 print "null".
        Object value = "null";   // Object that will always return something for println

        if (def.getType() == 2)  {
            value = new Boolean(def.getBoolean());
            }
        else if (def.getType() == 0)
            {
            value = def.getString();
            }
        else if (def.getType() == 1)
            {
            value = def.getXml();
            }
        else if (def.getType() == 3)
            {
            value = def.getObject();
            }

        System.out.println(debugMessage+" name: "+ def.getName()+" value: "+value);
        }

/**
* Dumps all builder inputs.
*/
    public void dumpInputs(String debugMessage)  {

        System.out.println(debugMessage);

        Iterator i = builderInputDefs.iterator();
        DynamicBuilderInputDefinition def;

        while (i.hasNext())  {
            def = (DynamicBuilderInputDefinition) i.next();
            dumpInput("  ",def);
            }
    }

}
