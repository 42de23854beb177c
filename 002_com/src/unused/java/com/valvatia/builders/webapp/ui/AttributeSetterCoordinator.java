/*
 * Collects name/value attribute pairs into an Attributes XML input, one pair per initializeInputs
 * pass. A new builder call only seeds Separator with " ; ". On later calls, if AttributeName and
 * AttributeValue both hold non-empty strings, an Attribute element is appended. Both fields are
 * then cleared. The dump methods print inputs for debugging.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;

public class AttributeSetterCoordinator extends WebAppBaseCoordinator
{
  public AttributeSetterCoordinator() {
  }

  public String initializeInputs(boolean isNewBuilderCall)   {
    DynamicBuilderInputDefinition separatorDef =
    context.findInputDefinition("Separator");
    if (isNewBuilderCall)  {
      separatorDef.setString(" ; ");
    } else {
      DynamicBuilderInputDefinition name =
      context.findInputDefinition("AttributeName");
      // A missing or empty name or value adds nothing and leaves the fields untouched.
      if (name == null || name.getString() == null ||
          name.getString().length() == 0)
      {
        return null;
      }
      DynamicBuilderInputDefinition value =
      context.findInputDefinition("AttributeValue");
      if (value == null || value.getString() == null ||
          value.getString().length() == 0)
      {
        return null;
      }
      DynamicBuilderInputDefinition attrs =
      context.findInputDefinition("Attributes");
      IXml attrValues = attrs.getXml();
      // The Attributes root is created the first time a pair is added.
      if (attrValues == null)  {
        attrValues = XmlUtil.create("Attributes");
      }
      IXml attrValue = attrValues.addChildElement("Attribute");
      attrValue.setText("Name", name.getString());
      attrValue.setText("Value", value.getString());
      attrs.setXml(attrValues);
      // Clearing both fields stops the next pass from appending the same pair again.
      name.setString("");
      value.setString("");
    }
    return null;
  }

  /** terminate is responsible for cleaning up the UI (HTML attributes)
    *  that was set up
    */
  public void terminate() {
    // There are no HTML-like attributes to save.
  }

  public void dumpInput(String debugMessage,
                        DynamicBuilderInputDefinition def) {
    // Type codes follow the getter used: 0 string, 1 XML, 2 boolean, 3 object. Any other code
    // prints "null".
    Object value = "null";
    if (def.getType() == 2)
      value = new Boolean(def.getBoolean());
    else if (def.getType() == 0)
      value = def.getString();
    else if (def.getType() == 1)
      value = def.getXml();
    else if (def.getType() == 3)
      value = def.getObject();

    System.out.println(debugMessage + " name: " + def.getName() +
                       " value: " + value);
  }

  public void dumpInputs(String debugMessage) {
    System.out.println(debugMessage);
    // Walks the inherited builderInputDefs and prints each one indented by two spaces.
    Iterator i = builderInputDefs.iterator();
    while (i.hasNext()) {
      DynamicBuilderInputDefinition def =
      (DynamicBuilderInputDefinition)i.next();
      dumpInput("  ", def);
    }
  }
}
