/*
 * Wrapper over one TaggedData element that reads and writes the text of its children FeatureID,
 * ControlledID, Description, ReadableName and the Presentation/UIType and Presentation/ExtraData
 * paths. set methods append a new child each time, while update methods replace the text of an
 * existing child and append only when none is found. Subclasses may fill tdControlled in their own
 * constructors; the no-argument constructor leaves it null, so it must be set before any text
 * accessor is called.
 */
package com.valvatia.services;

import com.valvatia.services.base.TaggedData;

public class BaseControlled
{
  protected TaggedData tdControlled;
  /**
   * Kept apart from the TaggedData; only SetDefault and getDefault touch it.
   */
  protected boolean    bDefault=false;

  public BaseControlled(TaggedData tdControlled)
  {
    this.tdControlled = tdControlled;
  }
  protected BaseControlled()
  {
    this.tdControlled = null;
  }
  
  public void SetDefault(boolean bDefault)
  {
    this.bDefault=bDefault;
  }
  public boolean getDefault()
  {
    return(bDefault);
  }
  
  public BaseControlled(String strElementName)
  {
    this.tdControlled = new TaggedData(strElementName, false);
  }
  
  public String getFeatureID()
  {
    String strID = tdControlled.getElementTextValue("FeatureID");
    return(strID);
  }

  public String getControlledID()
  {
    String strID = tdControlled.getElementTextValue("ControlledID");
    return(strID);
  }

  /**
   * Detaches the element from its parent and clears the reference, so a second call does nothing;
   * the element must have a parent.
   */
  protected void deleteTaggedData()
  {
    if (tdControlled !=null){
      TaggedData tdp=tdControlled.getParent();
      tdp.removeChild(tdControlled);
      tdControlled=null;
    }
  }

  public String getDescription()
  {
    String strDescription = tdControlled.getElementTextValue("Description");
    return(strDescription);
  }

  /**
   * A second call adds a second Description child; updateDescription changes the existing one
   * instead.
   */
  public void setDescription(String strDescription)
  {
    tdControlled.addElementWithText("Description", strDescription);
  }

  public void updateDescription(String strDescription)
  {
    TaggedData tdDescription = tdControlled.getExactElement("Description");
    if (tdDescription != null)
      tdDescription.replaceTextValue(strDescription);
    else
      setDescription(strDescription);
  }

  public String getReadableName()
  {
    String strReadableName = tdControlled.getElementTextValue("ReadableName");
    return(strReadableName);
  }

  /**
   * Like setDescription, repeated calls append further ReadableName children.
   */
  public void setReadableName(String strReadableName)
  {
    tdControlled.addElementWithText("ReadableName", strReadableName);
  }

  public void updateReadableName(String strReadableName)
  {
    TaggedData tdReadableName = tdControlled.getExactElement("ReadableName");
    if (tdReadableName != null)
      tdReadableName.replaceTextValue(strReadableName);
    else
      setReadableName(strReadableName);
  }

  public void setControlledID(String strControlledID)
  {
    tdControlled.addElementWithText("ControlledID", strControlledID);
  }

  public void setFeatureID(String strFeatureID)
  {
    tdControlled.addElementWithText("FeatureID", strFeatureID);
  }

  /**
   * The path form lets UIType sit under Presentation, matching where ControlledParameter's
   * constructor puts it.
   */
  public void updateUIType(String strUIType)
  {
    TaggedData tdUIType = tdControlled.getExactElement("Presentation/UIType");
    if (tdUIType != null)
      tdUIType.replaceTextValue(strUIType);
    else
      tdControlled.addElementWithText("Presentation/UIType", strUIType);
  }
  /**
   * Reads UIType under Presentation, where updateUIType writes it.
   */
  public String getUIType()
  {
    String strUIType = tdControlled.getElementTextValue("Presentation/UIType");
    return(strUIType);
  }
  public void updateExtraData(String strExtraData)
  {
    TaggedData tdExtraData = tdControlled.getExactElement("Presentation/ExtraData");
    if (tdExtraData != null)
      tdExtraData.replaceTextValue(strExtraData);
    else
      tdControlled.addElementWithText("Presentation/ExtraData", strExtraData);
  }
  /**
   * Reads ExtraData under Presentation, where updateExtraData writes it.
   */
  public String getExtraData()
  {
    String strExtraData = tdControlled.getElementTextValue("Presentation/ExtraData");
    return(strExtraData);
  }
  /**
   * Does nothing.
   */
  public void dump()
  {
  }
}
