/*
 * Controlled item that maps a source value to a named target, stored as SourceValue, TargetID and
 * TargetName children, with UIType and ExtraData under a Presentation child. The long constructor
 * appends a new ControlledParameter element to the parent and fills every field; update rewrites
 * values in place, while the set methods append further children.
 */
package com.valvatia.services;

import com.valvatia.services.base.TaggedData;

public class ControlledParameter
    extends BaseControlled
{
  public ControlledParameter(TaggedData tdControlled)
  {
    super(tdControlled);
  }
  public ControlledParameter(TaggedData tdParent,
                             String strControlledID,
                             String strFeatureID,
                             String strReadableName,
                             String strValue,
                             String strTarget,
                             String strTargetID,
                             String strDescription, String strUIType,
                             String strExtraData)
  {
    this.tdControlled = tdParent.addElement("ControlledParameter");
    setControlledID(strControlledID);
    setFeatureID(strFeatureID);
    setDescription(strDescription);
    setReadableName(strReadableName);
    tdControlled.addElementWithText("SourceValue", strValue);
    tdControlled.addElementWithText("TargetID", strTargetID);
    tdControlled.addElementWithText("TargetName", strTarget);

    TaggedData tdPresentation = tdControlled.addElement("Presentation");
    // Storing under Presentation lets the inherited updateUIType and updateExtraData reach these
    // same elements.
    tdPresentation.addElementWithText("UIType", strUIType);
    tdPresentation.addElementWithText("ExtraData", strExtraData);
  }
  /**
   * A null value is stored as an empty SourceValue, while a null target name or ID leaves that
   * child as it is; for example update(id, null, null, "t7") empties SourceValue, keeps TargetName
   * and sets TargetID to t7.
   */
  public void update(String strID, String strValue, String strTarget, String strTargetID)
  {
    TaggedData tdTarget = tdControlled.getElement("SourceValue");
    if (strValue == null)
      strValue = "";
    if (tdTarget == null)
      tdControlled.addElementWithText("SourceValue", strValue);
    else
      tdTarget.replaceTextValue(strValue);
    if (strTarget != null)
    {
      tdTarget = tdControlled.getElement("TargetName");
      if (tdTarget == null)
        tdControlled.addElementWithText("TargetName", strTarget);
      else
        tdTarget.replaceTextValue(strTarget);
    }
    if (strTargetID != null)
    {
      tdTarget = tdControlled.getElement("TargetID");
      if (tdTarget == null)
        tdControlled.addElementWithText("TargetID", strTargetID);
      else
        tdTarget.replaceTextValue(strTargetID);
    }
  }
  public String getSourceValue()
  {
    String strValue = tdControlled.getElementTextValue("SourceValue");
    return(strValue);
  }
  public String getTargetName()
  {
    String strTagName = tdControlled.getElementTextValue("TargetName");
    return(strTagName);
  }
  /**
   * Gives the text of SourceValue, the same as getSourceValue.
   */
  public String toString()
  {
    return(getSourceValue());
  }
  /**
   * The constructor already adds a SourceValue, so this appends a second one; update changes the
   * value in place.
   */
  public void setSourceValue(String strSourceValue)
  {
    tdControlled.addElementWithText("SourceValue", strSourceValue);
  }
  /**
   * As with setSourceValue, this appends rather than replaces; update rewrites TargetName in
   * place.
   */
  public void setTargetName(String strTargetName)
  {
    tdControlled.addElementWithText("TargetName", strTargetName);
  }
  public void setTargetID(String strTargetID)
  {
    tdControlled.addElementWithText("TargetID", strTargetID);
  }
  public String getTargetID()
  {
    String strValue = tdControlled.getElementTextValue("TargetID");
    return(strValue);
  }
  // Reads the value from the Presentation element, where the constructor stores it.
  public String getUIType()
  {
    String strValue = tdControlled.getElementTextValue("Presentation/UIType");
    return(strValue);
  }
  // Reads the value from the Presentation element, where the constructor stores it.
  public String getExtraData()
  {
    String strValue = tdControlled.getElementTextValue("Presentation/ExtraData");
    return(strValue);
  }
}
