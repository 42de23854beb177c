package com.valvatia.editor;

import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;

import java.util.Iterator;
import java.util.Vector;

/**
 * Extends ProfileSet for editing a single ProfileSet at a time.  It also
 * provides notification of changes to its data.
 */
public class EditableProfileSet
extends ProfileSet
{

  /**
   * Creates an instance based on a ProfileSet.
   */
  public EditableProfileSet(ProfileSet ps)
  {
    // State is copied from ps through ProfileSet.update. The observer list is still empty here, so
    // no one is notified.
    update(ps);
  }


  /**
   * Adjusts the extra data of the profile set if there is no editor for
   * the data, i.e. <not editable>
   */
  public void cleanUpExtraData()
  {
    ProfileDef def = getProfileDef();

    // With no profile definition there are no entries to clean.
    if (def == null)
    {
      return;
    }

    // clear placeholder extra data on all entries
    Iterator it = def.getEntries();

    while (it.hasNext())
    {
      ProfileDefEntry entry = (ProfileDefEntry) it.next();

      if (entry == null)
      {
        continue;
      }

      String extraData = entry.getUIExtraData();

      // Only these two placeholder strings are blanked. Null and any other extra data stay as they
      // are.
      if ((extraData != null) &&
          (extraData.equals("<not editable>") ||
          extraData.equals("<extra data not used>")))
      {
        entry.setUIExtraData("");
      }
    }
  }
  
  
  // Implements Observer pattern
  Vector observers = new Vector();
  
  public void addObserver(Observer o)
  {
    observers.add(o);
  }
  
  public void removeObserver(Observer o)
  {
    observers.remove(o);
  }
  
  public void notifyObservers(Object arg)
  {
    // Observers are notified in the order they were added.
    for( int i = 0 ; i < observers.size() ; i++ )
    {
      ((Observer)observers.get(i)).update(this, arg);
    }
  }
  
  public interface Observer
  {
    public void update(EditableProfileSet eps, Object arg);
  }
  
  
}
