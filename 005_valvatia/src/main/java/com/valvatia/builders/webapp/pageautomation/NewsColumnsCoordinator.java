package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.editor.Coordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

/** 
 * Coordinate input definitions for the NewsColumns Builder.
 * 
 * 
 **/
public class NewsColumnsCoordinator extends PageAutomationCoordinatorBase
{
	/**
	 * Set while processInputChange runs, so the nested call made through the context returns false
	 * instead of recursing.
	 */
	boolean insidePIC = false;
	InputDefinitions defs = new InputDefinitions ();
	
    public String initializeInputs (boolean isNew)
    {
		defs.name = context.findInputDefinition ("Name");
		defs.numberOfColumns = context.findInputDefinition ("NumberOfColumns");
		defs.fieldManagement = context.findInputDefinition ("FieldManagement");
		defs.newGroupNames = context.findInputDefinition ("NewGroupNames");
		defs.childrenInfo = context.findInputDefinition ("ChildrenInfo");
		defs.additionalFields = context.findInputDefinition ("AdditionalFields");
        
        super.initializeInputs (isNew);
        
        return null;
    }
    
    protected void hideShow ()
    {
		super.hideShow ();
    }
    
    /** Handles autoupdating for this builder 
     * {@see Coordinator#processInputChange}
     */
    public boolean processInputChange (DynamicBuilderInputDefinition changed)
    {
    	boolean result = false;
		
    	// I have to prevent recursive calls to processInputChange, because
    	//  I am implicitly doing to it from newGroupNames changes, while
    	//  handing this change
    	if (insidePIC)
    		return false;
		insidePIC = true;

		String mgmt = defs.fieldManagement.getString();
		String strNOC = defs.numberOfColumns.getString();
		int noc = PageAutomationRuntime.safeParseInt (strNOC);

		// Column group names are produced only for "explicit" management (any case) with 1 to 8
		// columns; for 3 columns the value is "Column1,Column2,Column3". Any other case clears
		// NewGroupNames.
		if ((mgmt != null) && 
			(mgmt.equalsIgnoreCase ("explicit")) &&
			(noc > 0) && (noc < 9))
		{
			String addedCols = "Column1";
			for (int i = 2; i <= noc; i++)
				addedCols += ",Column" + i;
			defs.newGroupNames.setString (addedCols);
		}
		else
			defs.newGroupNames.setString (null);

		// NewGroupNames is set first so the base handling of this change sees the current column
		// names.
		result = super.processInputChange (changed);
		
	  // Tell the real Coordinator about the new 'ColumnX' group names
		((Coordinator) context).processInputChange (defs.newGroupNames);
		
		insidePIC = false;

		return (result);
    }
    
    static class InputDefinitions
    {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition numberOfColumns;
		DynamicBuilderInputDefinition fieldManagement;
		DynamicBuilderInputDefinition newGroupNames;
		DynamicBuilderInputDefinition childrenInfo;
		DynamicBuilderInputDefinition additionalFields;
    }
}
