/*
 * Offers the names of the existing web app variables, plus a "Create New Variable" choice, in the
 * "DataVariable" input, and shows "NewDataVariable" only while that choice is selected.
 * initializeInputs sets up the list, and processInputChange updates visibility when "DataVariable"
 * changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataMapperBuilderCoordinator extends WebAppBaseCoordinator {
  /**
   * Always appended last to the choice list; initializeInputs matches it exactly, while
   * updateDynamicItems ignores case.
   */
  private String NEWVARIABLE = "Create New Variable"; 

  public String initializeInputs(boolean isNewBuilderCall) {
	WebApp webApp = this.getWebApp();
	DynamicBuilderInputDefinition dataVariableSelectionDef = context.findInputDefinition("DataVariable");
	List vList = null;
	vList = getVariables(webApp);
	dataVariableSelectionDef.setArgument("ListDataObject", vList);
	
	String vValue = dataVariableSelectionDef.getString();
  	// At initialisation the visibility of "NewDataVariable" is only changed when the sentinel is
  	// selected; otherwise it is left as it was.
  	if (vValue != null && vValue.equals(NEWVARIABLE)) {
	  updateDynamicItems(dataVariableSelectionDef); 
    }
	  
    return null;
  }    

  private List getVariables(WebApp webApp) {
	ArrayList list = new ArrayList();
	for (Iterator variables = webApp.getVariables(); variables.hasNext(); ) {
      Variable v = (Variable)variables.next();
      String vName = v.getName();
	  list.add(vName);	  
    }
    list.add(NEWVARIABLE);
	return list;	
  }    
  
  
  /**
   * Returns true when the inputs should refresh: when the sentinel is chosen, or when
   * "NewDataVariable" was visible before being hidden. A null value changes nothing and returns
   * false.
   */
  private boolean updateDynamicItems(DynamicBuilderInputDefinition vDefinition) {
  	boolean returnValue = false;
  	String vName = vDefinition.getString();
  	DynamicBuilderInputDefinition nvDefinition = context.findInputDefinition("NewDataVariable");
  	if (vName != null) {
  	  if (vName.equalsIgnoreCase(NEWVARIABLE)) {
  		nvDefinition.setVisible(true);
  		returnValue = true;
  	  } else {
  	  	returnValue = nvDefinition.isVisible();
  		nvDefinition.setVisible(false);
  	  }	
  	}
	return returnValue;	
  }
  

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed.getName().equals("DataVariable")) {
      return updateDynamicItems(changed);
    }
    // Changes to other inputs report that no refresh is needed.
    return false;
  }
  

}
