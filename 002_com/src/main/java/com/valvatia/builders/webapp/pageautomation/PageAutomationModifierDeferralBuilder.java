package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;

public class PageAutomationModifierDeferralBuilder extends PageAutomationDeferralBuilder
{
  private static final String MODIFIER_KEY_NAME = "ModifierKeyName";
  
  /**
   * Adds the builder inputs to the leaf as a property, keyed by the
   * builder definition's modifier key name.  A newly created leaf also
   * gets its control type set.
   */
  protected void moveBuilderCallInfoToLeaf(Leaf leaf, boolean usingExistingLeaf)
  {
    // The inputs are stored under the key name taken from the builder def. Only a newly created
    // leaf gets control type 13; an existing leaf keeps its control type.
    String modifierKeyName = builderCall.getBuilderDef().getBuilderDataString(MODIFIER_KEY_NAME);
    leaf.putLocalProperty(modifierKeyName, builderInputs);
    if (!usingExistingLeaf)
      leaf.setControlType(Element.CT_BLANK);
  }

  public Object newInstance()
  {
    return new PageAutomationModifierDeferralBuilder();
  }
}
