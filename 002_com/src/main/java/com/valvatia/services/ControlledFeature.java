/*
 * Controlled item whose State child holds enabled or disabled. The long constructor appends a new
 * ControlledFeature element to the parent and writes its IDs, description, name and state;
 * isDisabled, toString and update then read or rewrite that State text.
 */
package com.valvatia.services;

import com.valvatia.services.base.TaggedData;

public class ControlledFeature
    extends BaseControlled
{
  public ControlledFeature(TaggedData tdControlled)
  {
    super(tdControlled);
  }

  public ControlledFeature(TaggedData tdParent,
                           String strControlledID,
                           String strFeatureID,
                           String strReadableName,
                           String strDescription,
                           boolean bDisabled)
  {
    this.tdControlled = tdParent.addElement("ControlledFeature");
    setControlledID(strControlledID);
    setFeatureID(strFeatureID);
    setDescription(strDescription);
    setReadableName(strReadableName);
    if (bDisabled)
      tdControlled.addElementWithText("State", "disabled");
    else
      tdControlled.addElementWithText("State", "enabled");
  }

  public boolean isDisabled()
  {
    String strState = tdControlled.getElementTextValue("State");
    // A missing State or enabled in any case counts as enabled; any other text, such as off,
    // counts as disabled.
    if (strState == null || strState.equalsIgnoreCase("enabled"))
    {
      return(false);
    }
    else
      return(true);
  }

  public String toString()
  {
    if (isDisabled())
      return("Disabled");
    else
      return("Enabled");
  }
  public void update(String strID, boolean bDisabled)
  {
    // Rewrites the found State in place and appends one only when none exists, so repeated calls
    // keep a single State child.
    TaggedData tdTarget = tdControlled.getElement("State");
    if (tdTarget == null)
    {
      if (bDisabled)
        tdControlled.addElementWithText("State", "disabled");
      else
        tdControlled.addElementWithText("State", "enabled");
    }
    else
    {
      if (bDisabled)
        tdTarget.replaceTextValue("disabled");
      else
        tdTarget.replaceTextValue("enabled");
    }
  }
}
