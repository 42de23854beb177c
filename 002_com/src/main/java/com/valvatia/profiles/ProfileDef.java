package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;

/**
 * ProfileDef defines all the information about all the Entries that a user may have.  It
 * contains a map of entries (ProfileDefEntry) indexed and manipulated by name.
 */

public class ProfileDef implements IProfileDefines
  {
  
  /**
   * Constructor to create a new empty ProfileDef.
   */

  public ProfileDef()
    {}
  
  /**
   * Constructor to create a ProfileDef from the given IXml (such as that obtained from
   * getAsIXml()).
   */

  public ProfileDef(IXml tdProfileDef)
    throws ProfileException
    {
    // A null IXml leaves the new ProfileDef empty, because setFromIXml ignores null.
    setFromIXml(tdProfileDef);
    }
  
  ///////////////////////////////////////////////
  //
  // Utility methods
  //
  ///////////////////////////////////////////////
  
  /**
   * Returns a new ProfileDef holding a clone of <i>this</i> object's
   * entry collection.
   */
   
  public Object clone()
    {
    // The no-arg constructor gives the copy its own default collection, which is then replaced by
    // a clone of this one's. No IXml is read.
    ProfileDef profileDef = new ProfileDef();
    profileDef.entries = (EntryCollection) entries.clone();
    return profileDef;
    }

  /**
   * Two ProfileDefs are equal when their entry collections are equal. The collection is the only
   * state compared.
   */
  public boolean equals(Object obj)
    {
    if (obj == this)
      {
      return true;
      }
    if (obj instanceof ProfileDef)
      {
      ProfileDef profileDef = (ProfileDef) obj;
      return entries.equals(profileDef.entries);
      }
    return false;
    }

  ///////////////////////////////////////////////
  //
  // Getting/setting ProfileDefEntry objects
  //
  ///////////////////////////////////////////////
  
  /**
   * Return the <i>ProfileDefEntries</i>.
   *
   * @return An Iterator of objects of type <i>ProfileDefEntry</i>.
   *
   * @see #getEntry
   */
  
  public Iterator getEntries()
    {
    return entries.iterator();
    }
    
  /**
   * Return a <i>ProfileDefEntry</i> by name.
   *
   * @param strName Name of an entry that's currently defined.
   *
   * @see #getEntries
   */
  
  public ProfileDefEntry getEntry(String strName)
    {
    return (ProfileDefEntry) entries.getItem(strName);
    }
    
  /**
   * Save a <i>ProfileDefEntry</i>.
   *
   * @param entry A newly-created <b>ProfileDefEntry</b> that you've made.
   *
   * @see #modifyEntry
   */
  
  public void addEntry(ProfileDefEntry entry)
    throws ProfileException
    {
    entries.addItem(entry);
    }
    
  /**
   * Change any aspect of the value of an existing Entry.  The entry being modified is
   * identified by the Entry parameter <i>name</i>.
   *
   * @param entry The new values for the Entry.
   *
   * @see #getEntry
   * @see #addEntry
   */
  
  public void modifyEntry(ProfileDefEntry entry)
    throws ProfileException
    {
    entries.modifyItem(entry);
    }

  
  /**
   * Delete a <i>ProfileDefEntry</i>.
   *
   * @param strName Name of the entry to delete.
   *
   * @see #addEntry
   */
  
  public void removeEntry(String strName)
    {
    entries.removeItem(strName);
    }
  
  /**
   * Package-private. When no entry is named strName, it returns false and changes nothing.
   * Otherwise the entry's own name is changed and then its key in the collection, so lookups by
   * strNewName find an entry whose getName agrees.
   */
  boolean renameEntry(String strName, String strNewName)
    throws ProfileException
    {
    ProfileDefEntry entry = (ProfileDefEntry) entries.getItem(strName);
    if (entry != null)
      {
      entry.setName(strNewName);
      entries.renameItem(strName, strNewName);
      return true;
      }
    else
      {
      return false;
      }
    }
  
  ///////////////////////////////////////////////
  //
  // Loading/saving ProfileDef objects
  //
  ///////////////////////////////////////////////
  
  /**
   * Adds to <i>this</i> all the <i>ProfileDefEntries</i> from
   * the given <i>IXml</i>.  A null argument is ignored.
   *
   * @see #getAsIXml
   */
  
  public void setFromIXml(IXml tdProfileDef)
    throws ProfileException
    {
    if (tdProfileDef != null)
      {
      // Entries from the IXml are added to any already present. Existing entries are not cleared
      // first.
      entries.setFromIXml(tdProfileDef);
      }
    }
  
  /**
   * Returns an IXml representation of the ProfileDef.
   *
   * @see #setFromIXml
   */
  
  public IXml getAsIXml()
    throws ProfileException
    {
    // The root element is named ProfileDef. setFromIXml reads back the element it is given without
    // checking that name.
    IXml tdProfileDef = XmlUtil.create("ProfileDef");
    entries.addToIXml(tdProfileDef, true);
    return tdProfileDef;
    }
  
  ///////////////////////////////////////////////
  //
  // Member variables
  //
  ///////////////////////////////////////////////
  
  private EntryCollection entries = new EntryCollection();
  
  }
