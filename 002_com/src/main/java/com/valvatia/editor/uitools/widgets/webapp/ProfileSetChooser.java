/*
 * Supplies a multi-select schema tree with the sorted names of the stored profile sets. The names
 * are read through a storage manager that all instances of the class share. The tree joins several
 * chosen names with a dollar sign.
 */
package com.valvatia.editor.uitools.widgets.webapp;

import com.valvatia.editor.uitools.widgets.BAbstractMultiSelectSchemaTree;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileSetChooser extends BAbstractMultiSelectSchemaTree {
  /**
   * Static, so one storage manager is built when the class loads and is reused by every chooser
   * instance.
   */
  static ProfileSetStorageManager profileStorage = new ProfileSetStorageManager();
  
  protected String getSchemaTreeTitle() { return "Profile Set Chooser"; }
  protected String getResultSeparator() { return "$"; }
  protected List getSchemaTreeData()
  {
    List profileSetNames = new ArrayList ();
    
    try {
      List list = profileStorage.getProfileSetDescriptions();
      for (int i = 0; i < list.size(); i++ )
      {
        ProfileSetDescription desc = (ProfileSetDescription) list.get(i);
        profileSetNames.add(desc.getName());
      }
    }
    catch (Exception e) {
      // A failure is only printed, so any names gathered before it are still sorted and returned,
      // possibly as an empty list.
      e.printStackTrace();
    }
    
    Collections.sort(profileSetNames);
    
    return profileSetNames;

  }
  

}
