package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * ProfileDefEntry represents a single Profile entry, containing the information
 * about <i>one</i> entry definition.
 */   

public class ProfileDefEntry extends NamedObject
  implements IProfileDefines
  {
  
  /////////////////////////////////////////////
  //
  // Constructors
  //
  /////////////////////////////////////////////
  
  /**
   * Constructor to create an empty ProfileDefEntry.
   */

  public ProfileDefEntry()
    {}
    
  /**
   * Constructor to create a ProfileDefEntry from the given IXml.
   *
   * @param tdEntry An IXml representation of a <b>ProfileDefEntry</b>.
   */

  public ProfileDefEntry(IXml tdEntry)
    throws ProfileException
    {
    setFromIXml(tdEntry);
    }
    
  /**
   * Constructor to create a new ProfileDefEntry from the given parameters.
   *
   * @param strName The name of the entry to create.
   * @param strType The name of the entry type.
   * @param strPrompt The prompt to display when this entry is queried from the user.
   * @param strExtraData Extra UI data for the entry.
   */
  public ProfileDefEntry(String strName, String strType, String strPrompt, String strExtraData)
    {
    // Entries built this way start with isRuntime false.
    super(strName);
    this.strUIType = strType;
    this.strUIPrompt = strPrompt;
    this.strUIExtraData = strExtraData;
    }
    
  ///////////////////////////////////////////////
  //
  // Utility Methods
  //
  ///////////////////////////////////////////////

  public boolean equals(Object obj)
    {
    // Equality covers the name, the UI type, the prompt, the extra data and isRuntime. Each string
    // is compared with compareStrings, so two nulls match.
    if (obj == this)
      {
      return true;
      }
    if (obj instanceof ProfileDefEntry)
      {
      ProfileDefEntry profileDefEntry = (ProfileDefEntry) obj;
      if (!compareStrings(this.strName, profileDefEntry.strName))
        {
        return false;
        }
      if (!compareStrings(this.strUIType, profileDefEntry.strUIType))
        {
        return false;
        }
      if (!compareStrings(this.strUIPrompt, profileDefEntry.strUIPrompt))
        {
        return false;
        }
      if (!compareStrings(this.strUIExtraData, profileDefEntry.strUIExtraData))
        {
        return false;
        }
      return this.isRuntime == profileDefEntry.isRuntime;
      }
    return false;
    }
  
  /**
   * Package-private. Copies all five fields from pentry, including the name, so this entry takes
   * on pentry's identity.
   */
  void set(ProfileDefEntry pentry)
    {
    this.strName = pentry.strName;
    this.strUIType = pentry.strUIType;
    this.strUIPrompt = pentry.strUIPrompt;
    this.strUIExtraData = pentry.strUIExtraData;
    this.isRuntime = pentry.isRuntime;
    }
    
  /**
   * The item must be a ProfileDefEntry, or the cast throws ClassCastException. After super.update
   * runs, set overwrites every field, the name included.
   */
  public void update(IXmlDataAccess item)
    {
    super.update(item);
    ProfileDefEntry pentry = (ProfileDefEntry) item;
    set(pentry);
    }
    
  ///////////////////////////////////////////////
  //
  // Accessors
  //
  ///////////////////////////////////////////////
  
  public String getUIType()
    {
    return strUIType;
    }
    
  public void setUIType(String strType)
    {
    this.strUIType = strType;
    }
    
  public String getUIPrompt()
    {
    return strUIPrompt;
    }
    
  public void setUIPrompt(String strPrompt)
    {
    this.strUIPrompt = strPrompt;
    }
    
  public String getUIExtraData()
    {
    return strUIExtraData;
    }
    
  public void setUIExtraData(String strExtraData)
    {
    this.strUIExtraData = strExtraData;
    }
  
  public void setFromIXml(IXml tdEntry)
    throws ProfileException
    {
    setName(tdEntry);
    // isRuntime becomes true only for the exact attribute value "true". A missing attribute,
    // "TRUE" or "yes" all give false.
    String runtime = tdEntry.getAttribute("isRuntime");
    this.isRuntime = "true".equals(runtime);
    IXml tdUI = tdEntry.findElement("UI");
    // Without a UI child, the three UI fields keep their previous values rather than being reset
    // to null.
    if (tdUI != null)
      {
      strUIType = tdUI.getAttribute("type");
      strUIPrompt = tdUI.getText("Prompt");
      strUIExtraData = tdUI.getText("ExtraData");
      }
    }

  public IXml getAsIXml(boolean getAll)
    throws ProfileException
    {
    // isRuntime and a UI child are always written, even when every UI field is null. Null fields
    // are left out of the UI element.
    IXml tdEntry = XmlUtil.create("Entry");
    addName(tdEntry);
    tdEntry.setAttribute("isRuntime", String.valueOf(this.isRuntime));
    IXml tdUI = tdEntry.addChildElement("UI");
    if (strUIType != null)
      {
      tdUI.setAttribute("type", strUIType);
      }
    if (strUIPrompt != null)
      {
      tdUI.addChildWithText("Prompt", strUIPrompt);
      }
    if (strUIExtraData != null)
      {
      tdUI.addChildWithText("ExtraData", strUIExtraData);
      }
    return tdEntry;
    }
  
  public boolean isRuntime()
    {
    return this.isRuntime;
    }
    
  public void setIsRuntime(boolean isRuntime)
    {
    this.isRuntime = isRuntime;
    }
    
  /////////////////////////////////////////////
  //
  // Helper methods
  //
  /////////////////////////////////////////////

  private boolean compareStrings(String string1, String string2)
    {
    // Null equals only null. A null and a non-null string never match.
    if (string1 == null && string2 == null)
      {
      return true;
      }
    if ((string1 == null || string2 == null))
      {
      return false;
      }
    return string1.equals(string2);
    }
  
  /////////////////////////////////////////////
  //
  // Member variables
  //
  /////////////////////////////////////////////
  
  private String strUIType = null;
  private String strUIPrompt = null;
  private String strUIExtraData = null;
  private boolean isRuntime = false;
  
  } // End ProfileDefEntry class
