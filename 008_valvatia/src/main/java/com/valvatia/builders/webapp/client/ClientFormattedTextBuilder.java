package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.FormattedTextBuilder;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.ClientReferenceGenerator;

/**
 * Client-side code generation for formatted text
 *
 */

public class ClientFormattedTextBuilder extends FormattedTextBuilder
{
	/**
	 * Generates the formatted value as a client-side expression. Empty values and values that
	 * start with "${Java/" use the server-side behavior instead.
	 */
	@Override
	protected void handleControl(Page jspPage, IXml outputElement)
    {
        BuilderInputs inputs = getBuilderInputs();
        String value = inputs.getString("Value", "");
        boolean inline = inputs.getBoolean("ReplaceTargetElement", false);
        String formatExpression = inputs.getString("FormatExpression", "");
        boolean editable = inputs.getBoolean("Editable", false);
        
 
        // If the value for the element is empty or is a java string,
        // fall back to server-side behavior.
        if (StringUtil.isEmpty(value) || value.startsWith("${Java/")) {
            super.handleControl(jspPage, outputElement);
            return;
        }
        
        // transform the element into span or input
        fixupElement(outputElement);
        
        // Update the value
        value = generateIndirectReference(value, "String");

        String valueCode = null;
        
        // Remove the outer layer for variable generation. It will be re-added at
        // the appropriate level.
        String rawValueCode = ClientReferenceGenerator.removeVariableClientReferenceWrapper(value);
        
        // transform expression for client side; without a format expression the value is shown as is
        if (formatExpression.length() == 0)
        {
            valueCode = ClientReferenceGenerator.removeClientReferenceWrapper(value);
        }
        else if (formatExpression.startsWith("Format("))
        {
            // The text is split at the first "$". "Format(MM/dd/yyyy$yyyy-MM-dd)" gives formatIn
            // "MM/dd/yyyy" and formatOut "yyyy-MM-dd". When there is no "$", valueCode stays null.
            int separator = formatExpression.indexOf("$");
            if (separator != -1)
            {
                String formatIn = formatExpression.substring("Format(".length(), separator);
                String formatOut = formatExpression.substring(separator + 1, formatExpression.length() - ")".length());
                valueCode = "this.formatDate(" + rawValueCode + ",'" + formatIn + "','" + formatOut + "')";
            }
        }
        else if (formatExpression.startsWith("NumberFormat("))
        {
            // Drops the prefix and the final character. "NumberFormat(#,##0.00)" gives "#,##0.00".
            String formatOut = formatExpression.substring("NumberFormat(".length(), formatExpression.length() - ")".length());
            valueCode = "this.formatNumber(" + rawValueCode + ",'" + formatOut + "')";            
        }
 
        // Re-wrap at output level
        valueCode = ClientReferenceGenerator.wrapOutputReference(valueCode);
        
        // An editable value becomes an input's value attribute. Otherwise raw text either replaces
        // the element (ReplaceTargetElement) or is appended inside it.
        if (editable)
        {
            outputElement.setName("input");
            outputElement.setAttribute("value", valueCode);
        }
        else 
        {
            IXml variableElement = XmlUtil.createRawTextElement(valueCode);
            if (inline)
                replaceElement(outputElement, variableElement);
            else
                outputElement.addChildElement(variableElement);
        }

    }

	public Object newInstance()
	{
		return new ClientFormattedTextBuilder();
	}
}
