/*
 * Builds one combo-box input per profile set named in the "ProfileSets" input, each offering that
 * set's profile names, and hides every other non-static input. initializeInputs runs the update
 * when "ProfileSets" already holds a value, and processInputChange reruns it whenever that input
 * changes. The storage manager field is asked for each set by name during an update. terminate
 * runs last and clears the stored value of any input still hidden, so selections for sets that
 * were removed are dropped.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CustomizerFoundationCoordinator extends WebAppBaseCoordinator {
  ProfileSetStorageManager storageManager = new ProfileSetStorageManager();

  public String initializeInputs(boolean isNewBuilderCall) {
    DynamicBuilderInputDefinition profileSetsDef = context.findInputDefinition("ProfileSets");
    String profileSetsString = profileSetsDef.getString();
    if (profileSetsString != null && profileSetsString.length() > 0) {
      updateDynamicItems(profileSetsString);
    }
    return null;
  }                    

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
  	if (changed.getName().equals("ProfileSets")) {
  	  updateDynamicItems(changed.getString());
  	} 
    // Returns true for any change, including changes to inputs other than "ProfileSets".
    return true; // force new inputs to be updated
  }
  
  private void updateDynamicItems(String profileSets) {
	// Set names are separated by "$", so "A$B" yields "A" then "B"; StringTokenizer skips the
	// empty token in "A$$B".
	StringTokenizer t = new StringTokenizer(profileSets, "$");
	// Collects the input names made for the current sets; the pass after the loop hides every
	// non-static input whose name is not in it.
	ArrayList profileSetsList = new ArrayList();
	while (t.hasMoreTokens()) {
	  String profileSetName = t.nextToken();
	  
	  // Stays empty when the set is not found or the lookup throws, and the input is then still
	  // created or refreshed, offering no choices.
	  String list = "";
	  try {
	    ProfileSet profileSet = storageManager.getProfileSet(profileSetName); 
	    
	    if (profileSet != null) { 
	      for (Iterator profilesIt = profileSet.getProfiles(); profilesIt.hasNext();) {
	        Profile profile = (Profile) profilesIt.next();
	        // Puts a comma before every name but the first, so profiles "X" then "Y" give "X,Y".
	        if (list.length() > 0) {
	          list = new StringBuffer(String.valueOf(list)).append(",").toString(); 
	        }
	        list = new StringBuffer(String.valueOf(list)).append(profile.getName()).toString();
	      }         
		    
	    }
	  } catch (Exception ex) {
	    ex.printStackTrace();
	  }  
	  
	  // The input name is "ps" followed by the set name, for example "psMobile" for a set named
	  // "Mobile".
	  String inputName = new StringBuffer("ps").append(profileSetName).toString();
	  profileSetsList.add(inputName);
	  DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
	  // ListData is set when the input is first created and refreshed on an existing input, so it
	  // follows the set's current profiles.
	  if (def == null) {
        def = context.addInputDefinition(inputName, new StringBuffer("Input ").append(inputName).toString(), inputName,
                                         0, 1);
        def.setEditorClassName("com.valvatia.editor.uitools.widgets.BComboBox",false);
        def.setArgument("ListData", list);
        def.setArgument("isEditable", "false");						
		// A fresh input with no stored value starts its combo box on "Default".
		if (def.getString() == null || def.getString().length() == 0) {
		  def.setArgument("selectItem", "Default");
		}
        def.setPrompt(new StringBuffer(String.valueOf(profileSetName)).append(" Selected Profile: ").toString());
	    def.setVisible(true);
	  } else {
        def.setArgument("ListData", list);
        def.setVisible(true);
	  }
	}
	// Removing a set from "ProfileSets" hides its "ps" input here; static inputs are never
	// touched.
	for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
	  DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
	  if (! context.isStaticInput(def)) {
	    if (! profileSetsList.contains(def.getName())) {
		  def.setVisible(false);
	    }
	  }
	}
  }    
    
  public void terminate() {
	// Hidden inputs lose their values here, while visible ones keep theirs.
	for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
	  DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
	  if (! def.isVisible()) {	
	    def.removeValue();
	  } 
    }
  }  
}
