package com.valvatia.builders.webapp.client.methods;

import com.valvatia.builders.webapp.methods.CheckBoxButtonMethods;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/** Client specific version of Checkbox methods. The only thing
 * different from the superclass is getCheckedAttribute(), which needs
 * to generate client-style client variable references
 */
public class ClientCheckBoxButtonMethods extends CheckBoxButtonMethods
{
	/** Determines which checkbox is checked.
	 * @param valueIfChecked If non-empty, the generated code compares valueIfChecked to value
	 * to determine if the checkbox is checked. Otherwise, it determines if value is true.
	 * @param value The value of the checkbox in this row.
	 * @return The name value pair, both as client output references.
	 */
	protected String getCheckedAttribute(String valueIfChecked, String value)
	{
		// The value arrives as a wrapped client reference. The wrapper is removed so the bare
		// reference can be embedded inside the generated call.
		String valueRef =
			ClientReferenceGenerator.removeVariableClientReferenceWrapper(value);
		
		String attrName = null;
		String attrValue = null;
		if (!StringUtil.isEmpty(valueIfChecked))
		{
			String code = "this.getCheckedName(" + valueRef + 
								", '" + valueIfChecked + "')"; 
			attrName = ClientReferenceGenerator.wrapOutputReference(code);
			
			code = "this.getCheckedAttribute(" + valueRef + 
						", '" + valueIfChecked + "')";
			attrValue = ClientReferenceGenerator.wrapOutputReference(code);
		}
		else
		{
			// With no valueIfChecked, the value is lowercased and compared to 'true', so "TRUE"
			// and "True" also check the box.
			String code = "this.getCheckedName(" 
							+ valueRef + ".toLowerCase(), 'true')"; 
			attrName = ClientReferenceGenerator.wrapOutputReference(code);
			
			code = "this.getCheckedAttribute(" + 
						valueRef + ".toLowerCase(), 'true')";
			attrValue = ClientReferenceGenerator.wrapOutputReference(code);
		}		
		
		// Produces name=value, with both sides as output references.
		return attrName + "=" + attrValue;
	}

}
