/*
 * Fills the choice list of the "ProfileEntryName" input with the entry names from the definition
 * of the profile set chosen in "ProfileSetName". initializeInputs does this when a set name is
 * already present, and processInputChange repeats it each time "ProfileSetName" changes.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.Iterator;

public class CustomizerInheritanceCoordinator extends WebAppBaseCoordinator {
  ProfileSetStorageManager storageManager = new ProfileSetStorageManager();

  public String initializeInputs(boolean isNewBuilderCall) {
  	
    DynamicBuilderInputDefinition profileSetDef = context.findInputDefinition("ProfileSetName");
    String profileSetString = profileSetDef.getString();
    if (profileSetString != null && profileSetString.length() > 0) {
      updateEntries(profileSetString);
    }
    return null;
  }                    

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
  	if (changed.getName().equals("ProfileSetName")) {
  	  updateEntries(changed.getString());
  	} 
    return true; // always force new inputs to be updated
  }                    

  private void updateEntries(String profileSetName) {
	// Stays empty when the set is not found or the lookup throws, leaving "ProfileEntryName"
	// visible with no choices.
	String list = "";
	try {
      ProfileSet profileSet = storageManager.getProfileSet(profileSetName); 
      
      if (profileSet != null) { 
        ProfileDef definition = profileSet.getProfileDef();
        for (Iterator entriesIt = definition.getEntries(); entriesIt.hasNext();) {
		  ProfileDefEntry entry = (ProfileDefEntry) entriesIt.next();
		  // Comma-joins the names, so entries "A" then "B" give "A,B".
		  if (list.length() > 0) {
	        list = new StringBuffer(String.valueOf(list)).append(",").toString(); 
	      }
	      list = new StringBuffer(String.valueOf(list)).append(entry.getName()).toString();  	
    	}         
	    
      }
    } catch (Exception ex) {
  	  ex.printStackTrace();
    }  
	
    // "ProfileEntryName" must already exist; its choice list is replaced on each call rather than
    // merged.
    DynamicBuilderInputDefinition def = context.findInputDefinition("ProfileEntryName");
	def.setArgument("ListData", list);
	def.setArgument("isEditable", "false");						
    def.setVisible(true);
  }
  
  /**
   * Leaves every input value as it stands.
   */
  public void terminate() {
  }
}
