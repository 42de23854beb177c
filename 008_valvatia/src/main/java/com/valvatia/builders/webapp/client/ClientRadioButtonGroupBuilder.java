/*
 * Overrides the per-item INPUT markup of the radio group. The value comes from a JSP expression on
 * the current repeat item, and client methods given the selected value's reference decide whether
 * it is checked.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.RadioButtonGroupBuilder;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/**
 * Radio button group builder that renders the checked state on the client
 */

public class ClientRadioButtonGroupBuilder extends RadioButtonGroupBuilder
{
  protected void addInputXml(IXml xmlTD)
  {
     IXml xmlInput = XmlUtil.create("INPUT");
     xmlInput.setAttribute("id", resetControlIDCode);
     xmlInput.setAttribute("type", "radio");
     xmlInput.setAttribute("name", name);
     // With id color the value is <%= color.getValue(colorRepeat.getCurrentItem()) %>, written
     // into the inherited value field.
     value = StringUtil.strcat("<%= ", id, ".getValue(", id, "Repeat.getCurrentItem()) %>");
     xmlInput.setAttribute("value", value);
     
     /* Remove the client reference wrapper from the selected value */
     String refCode = ClientReferenceGenerator.removeVariableClientReferenceWrapper(selectedValue);
     // Both the attribute name and its value are client output references, so getCheckedName and
     // getCheckedAttribute decide at run time which attribute is written. The reference is
     // unwrapped first so it can be passed as an argument.
     String checkedName = ClientReferenceGenerator.wrapOutputReference("this.getCheckedName(" + refCode + ", '<%= " + id + ".getValue(" + id + "Repeat.getCurrentItem())%>')");
     String checkedAttribute = ClientReferenceGenerator.wrapOutputReference("this.getCheckedAttribute(" + refCode + ", '<%= " + id + ".getValue(" + id + "Repeat.getCurrentItem())%>')");
     xmlInput.setAttribute(checkedName, checkedAttribute);
     
     xmlTD.addChildElement(xmlInput);
  }
	
	public Object newInstance()
	{
		return new ClientRadioButtonGroupBuilder();
	}

}
