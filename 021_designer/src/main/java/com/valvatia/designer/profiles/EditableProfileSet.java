/*
 * Keeps two copies of a ProfileSet: a working copy that all editing methods change and an
 * unmodified baseline from construction or the last resetOriginalProfileSet, so callers can
 * compare or save against it. Edits go through the entries of the set's ProfileDef and through its
 * profiles. addEntry and removeEntry notify Observable observers, while addProfile and
 * copyProfileEntry change the set silently. Static helpers split a UI entry's extra-data string
 * into a map or a list, using the delimiter chosen by getTokenizerAndDelimiter.
 */
package com.valvatia.designer.profiles;

import com.valvatia.profiles.NamedObject;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.CaseInsensitiveStringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is the class that Profile Set GUI's will use to get and set
 * information about a ProfileSet. This a model in an MVC framework. It
 * extends Observable so you can add observers to be notified when the 
 * model portion (this class) changes.
 *
 */
public class EditableProfileSet extends Observable
{  
  // UI Entry Types --
  public static final String TYPE_TEXTINPUT  = Messages.getString("EditableProfileSet.TextInput");
  public static final String TYPE_CHECKBOX   = Messages.getString("EditableProfileSet.Checkbox");
  public static final String TYPE_SELECT     = Messages.getString("EditableProfileSet.Select");
  public static final String TYPE_RADIOBOX   = Messages.getString("EditableProfileSet.RadioBox");
  public static final String TYPE_TEXTAREA   = Messages.getString("EditableProfileSet.TextArea");
  
  public static final String TYPE_ENABLE     = Messages.getString("EditableProfileSet.Disable/Enable");
  public static final String TYPE_SELECTABLE = Messages.getString("EditableProfileSet.SelectableInput");
  
  /**
   * Result codes of validateName and addProfile; each call returns exactly one of them.
   */
  public static final int OK = 0;
  public static final int ERROR_BLANK     = 1;
  public static final int ERROR_BAD_CHAR  = 2;
  public static final int ERROR_EXISTS    = 4;
  
  /**
   * profileSet is the working copy every edit goes to; unmodifiedSet is the baseline that
   * getOriginal exposes for change checks and saving.
   */
  ProfileSet profileSet = null;
  ProfileSet unmodifiedSet = new ProfileSet();

  public EditableProfileSet()
  {
    // Both copies start from an empty set, with the working copy cloned from the baseline.
    profileSet = (ProfileSet)unmodifiedSet.clone();
  }

  public EditableProfileSet(ProfileSet set)
  {
    // The caller's set is loaded into the baseline with update, and the working copy is then
    // cloned from that baseline rather than from the argument.
    this.unmodifiedSet.update(set);
    this.profileSet = (ProfileSet)unmodifiedSet.clone();
  }

  public ProfileSet getProfileSet()                { return profileSet; }
  ProfileSet getOriginal()                         { return unmodifiedSet; }
  public void resetOriginalProfileSet() 
  {
    // Makes the current edits the new baseline, so later change checks against getOriginal compare
    // with this state.
    this.unmodifiedSet = (ProfileSet)profileSet.clone();
  }
  public void setName(String name)                 { ((NamedObject)profileSet).setName(name);  }
  public String getName()                          { return ((NamedObject)profileSet).getName(); }
  public void setDescription(String name)          { ((ProfileSetDescription)profileSet).setDescription(name);  }

  public Iterator getEntries() 
  {
    return profileSet.getProfileDef().getEntries();
  }
  
  public ProfileDefEntry getEntry(String name) 
  {
    return profileSet.getProfileDef().getEntry(name);
  }
  
  /**
   * Collects every entry name from the ProfileDef, sorts them case-insensitively and copies them
   * into an array; an empty definition gives a zero-length array.
   */
  public String[] getSortedEntryNames()                
  {              
    ArrayList entryList = new ArrayList();
    Iterator it = getEntries();
    while (it.hasNext())
    {
      ProfileDefEntry entry = (ProfileDefEntry)it.next();
      entryList.add(((NamedObject)entry).getName());
    }
    Collections.sort(entryList, new CaseInsensitiveStringComparator());
    String[] names = new String[entryList.size()];
    int i = 0;
    for (Iterator nameIt = entryList.iterator(); nameIt.hasNext();) {
      names[i] = nameIt.next().toString();
      i++;
    }
    return names;

  }
  
  /**
   * Returns sName itself if no entry has it, otherwise tries sName1, sName2 and so on and returns
   * the first free one. For example, with "Color" and "Color1" taken it returns "Color2"; it
   * returns null once the counter passes 1000.
   */
  public String findUniqueEntryName(String sName)
  {

    ProfileDef profileDef = profileSet.getProfileDef();
    boolean bNameFound = (null == profileDef.getEntry(sName));
    int iCount = 1;
    String sNameTry = sName;

    do {
      if (bNameFound) return sNameTry;
      sNameTry = sName + Integer.toString(iCount);
      bNameFound = (null == profileDef.getEntry(sNameTry));
    } while (++iCount <= 1000);

    return null;
  }

  // Create a profile name not already present in the set.
  // This is very similar to the above findUniqueEntryName
  // method but works on the names of the Profiles in the profileSet
  public String findUniqueProfileName(String name) {
    // Uniqueness is tested on the full name, but the returned name loses everything up to the
    // first dot. For example, if "Appearance.Laptop" is taken, "Appearance.Laptop1" is tried and
    // "Laptop1" is returned.
    boolean bNameFound = (null == profileSet.getProfile(name));
    int iCount = 1;
    String nameTry = name;

    do {
      if (bNameFound) {
        // check for a qualified profile name and strip the category
        // name leaving just the profile name
        int dot = nameTry.indexOf('.');
        if (dot != -1)
          nameTry = nameTry.substring(dot + 1);

        return nameTry;
      }

      nameTry = name + Integer.toString(iCount);
      bNameFound = (null == profileSet.getProfile(nameTry));
    } while (++iCount <= 1000);

    return null;
  }

  /**
   * A taken name is silently replaced by a numbered one, so the entry may end up under a different
   * name than requested. The default value always goes into the "Default" profile, and observers
   * receive an EntryStructureChangedEvent; RuntimeExceptions come back wrapped.
   */
  public boolean    addEntry(Object source, String name, String type, String prompt, String extradata, boolean isruntime, String defaultvalue) throws WrappedRuntimeException
  {
    ProfileDefEntry pe = null;

    try
    {
      ProfileDef profileDef = profileSet.getProfileDef();
  
      if (null != profileDef.getEntry(name))
      { 
        name = findUniqueEntryName(name);
      }
  
      // name is null only when findUniqueEntryName ran out of candidates, and returning here
      // leaves the set untouched.
      if (null == name) return false;

      pe = new ProfileDefEntry(name,type,prompt,extradata);
      pe.setIsRuntime(isruntime);
      profileDef.addEntry(pe);

      // add the entry's default value to the Default profile, creating it if needed
      Profile defaultProfile = profileSet.getProfile("Default");
      if (defaultProfile == null)
      {
        defaultProfile = new Profile("Default");
        profileSet.addProfile(defaultProfile);
      }
      ProfileValue v = new ProfileValue(name, defaultvalue);
      defaultProfile.addValue(v);

      // Observable ignores notifyObservers unless setChanged was called first, so these two steps
      // must stay in this order.
      setChanged();
      notifyObservers(new ProfileSetContext.EntryStructureChangedEvent(this));
  
      return true;
    } catch (RuntimeException ex) {
      throw new WrappedRuntimeException(ex);
    }
  }

  /**
   * Observers are notified with no argument, unlike addEntry. When the entry is absent, nothing is
   * removed or notified and false is returned.
   */
  public boolean    removeEntry(String entryName)
  {
    if (profileSet.getProfileDef().getEntry(entryName) != null)
    {
      profileSet.removeDefEntry(entryName);
      setChanged();
      notifyObservers();
      return true;
    }
    return false;
  }

  /**
   * Checks are ordered blank, then characters, then existence, and the first failure's code is
   * returned. With checkIfExists set, parentName must be non-null. For example, "Laptop" under
   * parent "Appearance" with qualified names on is looked up as "Appearance.Laptop", while under
   * "Default" it is looked up as "Laptop".
   */
  public int validateName(String name, String parentName, boolean checkIfExists)
  {
    name = name.trim();
    if (name.length() == 0) return ERROR_BLANK;
    if (!ProfileSetContext.isValidCharacters(name)) return ERROR_BAD_CHAR;
    
    if (checkIfExists) {
      ProfileSet set = getProfileSet();
      // If the profileset is not using qualified profile names, use the short name
      // (Laptop), otherwise use the long name like Appearance.Laptop
      name = ((!parentName.equals("Default")) && ((ProfileSetDescription)set).useQualifiedProfileNames()) ? (parentName + "." + name) : name;
      if (set.getProfile(name) != null) return ERROR_EXISTS;
    }
    return OK;
  }

  /**
   * Any non-OK code from validateName is returned before anything is created. Roles are copied
   * into a Vector, and null roles leave the profile's roles unset. Observers are not notified.
   */
  public int addProfile(String name, String parent, boolean container, String roles[])
  {
    name = name.trim();
    int code = validateName(name, parent, true);
    if (code != OK) {
        return code;
    }

    Profile profile = new Profile(name);
    profile.setParent(parent);
    if (roles!=null) {
        Vector roleList = new Vector();
        for (int i=0; i<roles.length; i++) {
            roleList.add(roles[i]);
        }
        profile.setRoles(roleList);
    }
    profile.setIsContainer(container);
    getProfileSet().addProfile(profile);

    return OK;

  }


  /**
   * Adds the profile with no name validation and always reports OK.
   */
  public int addProfile(com.valvatia.profiles.Profile profile) {
    getProfileSet().addProfile(profile);
    return OK;
  }

    /**
     * Pairs the tokenizer with the delimiter that getTokenizerAndDelimiter settled on.
     */
    private static class TokDelim
    {
      StringTokenizer tok;
      String delim;
    
      TokDelim(StringTokenizer t, String d) {tok = t; delim = d;}
    }
    
    /**
     * Without the escape marker, the data is split on the default delimiter unless its first
     * character is one of the candidate delimiters, which is then used and stripped. Candidates
     * are tested in order, and after a match later candidates are tested against the shortened
     * string. With the escape marker, the data is cut at each marker instead.
     */
    private static TokDelim getTokenizerAndDelimiter(String extraData)
    {
      String delimiters = Messages.getString("EditableProfileSet.delimiters");
      String delimiter  = Messages.getString("EditableProfileSet.delimiters2");
      StringTokenizer tokenizer = null;
      
      if(extraData.indexOf(Messages.getString("EditableProfileSet.delimiters3")) == -1)
      {
        // if an apparently unescaped delimiter is present at the beginning,
        // switch the delimiter to that value
        for (int i=0; i<delimiters.length(); i++) 
        {
          String d = delimiters.substring(i,i+1);
          if (extraData.startsWith(d)) {
            delimiter = d;
            // remove the leading delimiter
            extraData = extraData.substring(1);
          }
        }

        tokenizer = new StringTokenizer(extraData, delimiter);
      } else {
        // if escapes are found, rebuild the data using a special delimiter
        String newString = "";
        String specialDelimiter = Messages.getString("EditableProfileSet.delimiters4");
        StringTokenizer st = new StringTokenizer(extraData, Messages.getString("EditableProfileSet.delimiters3"));
        while (st.hasMoreTokens()) {
          String elem = st.nextToken();
          // if the element in the stmt is unescaped
          if (elem.trim().equals(delimiter) || ((elem.trim().length() == 1) && (delimiters.indexOf(elem.trim()) > -1))) {
            delimiter = elem.trim();
          } else {
            newString += specialDelimiter + elem;
          }
        }
        tokenizer = new StringTokenizer(newString, specialDelimiter);
      }
      return new TokDelim(tokenizer, delimiter);
    }

    /**
     * Each token is split at its first '='. A token without '=' maps to an empty value, and a
     * token starting with '=' stores an empty key and an empty value. For example, "a=1" gives
     * a→"1" and "b" gives b→"". Later duplicate keys overwrite earlier ones, and null or empty
     * input gives an empty map.
     */
    public static Map interpretExtraDataAsMap(String extraData)
    {
      Map map = new HashMap();
      
      if (extraData == null || extraData.length()==0)
        return map;
    
      if (extraData == null || extraData.length() == 0) {
        return map;
      }

      TokDelim tokDelim = getTokenizerAndDelimiter(extraData);
      
      if(tokDelim.tok != null) {
        for(; tokDelim.tok.hasMoreElements();) {
          String elem    = (String)tokDelim.tok.nextElement();
          int    eqIndex = elem.indexOf('=');
          String key = "";
          String value = "";
          if ( eqIndex == -1 )
            key= elem;
          else if ( eqIndex > 0) {
            key = elem.substring(0,eqIndex);
            value = elem.substring(eqIndex+1);
          }
          map.put(key,value);
        }
      }

      return map;
    }

    /**
     * Tokens are trimmed and kept in order; null or empty input gives an empty list.
     */
    public static List interpretExtraDataAsList(String extraData)
    {
      List list = new ArrayList();
      
      if (extraData == null || extraData.length()==0) {
        return list;
      }

      TokDelim tokDelim = getTokenizerAndDelimiter(extraData);
      
      if(tokDelim.tok != null) {
      
        // StringTokenizer skips empty tokens, so data starting with the delimiter twice would lose
        // its empty first item. This test, made on the unstripped input, puts it back as "".
        if (extraData.startsWith(tokDelim.delim + tokDelim.delim))
        {
          list.add("");
        }
      
        for(; tokDelim.tok.hasMoreElements();)
        {
          String elem    = (String)tokDelim.tok.nextElement();
          list.add(elem.trim());
        }
      }
      return list;
    }
    
    /**
     * Each profile holding a value for existingEntryName gets a clone of it under the new name;
     * profiles without one are skipped. Observers are not notified.
     */
    public ProfileDefEntry copyProfileEntry(String existingEntryName, String newEntryName)
    {
        // Returns null if props cannot be copied. Otherwise returns the copied entry
        // Copy ProfileDefEntry Properties
        ProfileDefEntry oldEntry = profileSet.getProfileDef().getEntry(existingEntryName);
        ProfileDefEntry newEntry = null;
        if (oldEntry != null)
        {
            newEntry = new ProfileDefEntry(
                newEntryName,
                oldEntry.getUIType(),
                oldEntry.getUIPrompt(),
                oldEntry.getUIExtraData());
            newEntry.setIsRuntime(oldEntry.isRuntime());
            // The new entry is added alongside the old one; the existing entry and its values stay
            // in place.
            profileSet.getProfileDef().addEntry(newEntry);

            // Copy ProfileValues
            for (Iterator profileIter = profileSet.getProfiles(); profileIter.hasNext();)
            {
                Profile profile = (Profile)profileIter.next();
                ProfileValue oldValue = profile.getValue(existingEntryName);
                if (oldValue == null)
                    continue;
                // Each value is cloned and renamed so it matches the new entry's name.
                ProfileValue newValue = (ProfileValue)((NamedObject)oldValue).clone();
                ((NamedObject)newValue).setName(newEntryName);
                profile.addValue(newValue);
    		}
        }
        return newEntry;
    }
}
