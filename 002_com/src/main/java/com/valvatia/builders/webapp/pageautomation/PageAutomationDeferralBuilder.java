package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Base of the page automation builders whose call is not carried out at once but handed on to
 * the fields it selects: each selected leaf keeps the call's information until the page is
 * generated. Subclasses say what a leaf keeps.
 */
public abstract class PageAutomationDeferralBuilder implements PageAutomationBuilder, IExemplar
{
  protected GenContext genContext;
  protected AutomationHelper helper;
  protected BuilderCall builderCall;
  protected BuilderInputs builderInputs;

  public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    this.genContext = genContext;
    this.helper = helper;
    this.builderCall = builderCall;
    this.builderInputs = builderInputs;

    // Warnings of the field lookup are reported at design time only, as in the other page
    // automation builders.
    Collection warnings = genContext.isDesignTime() ? new ArrayList() : null;
    Collection elements = helper.findElementsFromStandardInputs(builderInputs, warnings);
    boolean foundLeaf = false;
    for (Iterator iter = elements.iterator(); iter.hasNext();)
    {
      Element element = (Element) iter.next();
      if (element instanceof Leaf)
      {
        element.addModifierBuilderCallID(builderCall.getBuilderCallID());
        moveBuilderCallInfoToLeaf((Leaf) element, true);
        foundLeaf = true;
      }
    }
    if (!foundLeaf)
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("PageAutomationBuilderBase.0"));
    if (warnings != null)
    {
      for (Iterator iter = warnings.iterator(); iter.hasNext();)
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, (String) iter.next());
    }
  }

  /**
   * Hands the information of this builder call to the leaf. usingExistingLeaf tells whether the
   * leaf was there before the call.
   */
  protected abstract void moveBuilderCallInfoToLeaf(Leaf leaf, boolean usingExistingLeaf);
}
