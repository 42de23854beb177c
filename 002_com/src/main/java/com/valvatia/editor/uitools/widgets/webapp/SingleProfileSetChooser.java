/*
 * Lists the sorted names of the stored profile sets in a single-selection schema tree, through one
 * static storage manager shared by all instances.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BAbstractSchemaTree;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleProfileSetChooser extends BAbstractSchemaTree {
  static ProfileSetStorageManager profileStorage = new ProfileSetStorageManager();
  
  protected String getSchemaTreeTitle() { return "Profile Set Chooser"; }
  protected List getSchemaTreeData()
   {
	 List profileSetNames = new ArrayList ();
	 
	 try {
	   List list = profileStorage.getProfileSetDescriptions();
	   for (int i = 0; i < list.size(); i++ )
	   {
		 // Each entry must be a ProfileSetDescription, or the cast throws and the catch below ends
		 // the loop early.
		 ProfileSetDescription desc = (ProfileSetDescription) list.get(i);
		 profileSetNames.add(desc.getName());
	   }
	 }
	 catch (Exception e) {
	   // The tree still gets whatever names were collected before the error, sorted.
	   e.printStackTrace();
	 }
	 
	 Collections.sort(profileSetNames);
	 
	 return profileSetNames;
	 
   }
 

}
