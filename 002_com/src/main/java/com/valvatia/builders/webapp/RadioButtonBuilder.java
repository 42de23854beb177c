/*
 * Turns a page element into a radio input whose checked state is worked out by generated JSP when
 * the page is rendered. handleControl fixes the element's value, then builds a scriptlet block
 * that creates a RadioButtonMethods helper named by the control's Name, feeds it the selected
 * value and this button's value, and prints its checked attribute. At design time,
 * prepareForDesignView replaces the node with a sample radio button.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

public class RadioButtonBuilder extends BaseWebAppControlBuilder
	implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

	protected void handleControl(Page page, IXml element) {
		String id = getBuilderInputs().getString("Name", "radiobutton");
		String selectedValue = getHtmlSafePageIndirectInput("SelectedValue", "");
		String value = getBuilderInputs().getString("Value", null);
		// An empty or missing Value keeps the element's own value attribute. Otherwise the
		// HTML-safe, page-indirect Value replaces it on the element.
		if (value == null || value.length() == 0)
		{
			value = element.getAttribute("value");
		}
		else
		{
			value = getHtmlSafePageIndirectInput("Value", "");
			element.setAttribute("value", value);
		}
		
		if (containsSpecialCharacters(selectedValue))
			builderCall.addMessage(
					BuilderCall.SEVERITY_WARNING,
					Messages.getString("RadioButtonBuilder.SelectedValue_contains_special_characters")); //$NON-NLS-1$
		
		// Wrapped in "<% { %>" and "<% } %>" so the helper variable is local to this block.
		// Example with id "color": declare color, call setSelectedValue and setValue, then print
		// color.getCheckedAttribute() and color.getCheckedValue().
		String getCheckedAttribute = "<% { %>";
		String clsName = "com.valvatia.builders.webapp.methods.RadioButtonMethods";
		getCheckedAttribute = getCheckedAttribute + StringUtil.strcat("<% ", clsName, " ", id, " = new ", clsName, "(); %>");
		if(selectedValue != null && selectedValue.length() > 0) 
			getCheckedAttribute = getCheckedAttribute + StringUtil.strcat("<% ", id, ".setSelectedValue(", getJavaFromJSP(selectedValue),"); %>");		
		if(value != null && value.length() > 0) 
			getCheckedAttribute = getCheckedAttribute + StringUtil.strcat("<% ", id, ".setValue(", getJavaFromJSP(value), "); %>");		
		getCheckedAttribute = getCheckedAttribute + StringUtil.strcat("<%= ", id, ".getCheckedAttribute() %>");
		getCheckedAttribute = getCheckedAttribute + StringUtil.strcat("<%= ", id, ".getCheckedValue() %>");
		getCheckedAttribute = getCheckedAttribute + "<% } %>";
		
		element.setName("input");
		element.setAttribute("type","radio");
		// The whole JSP string becomes an attribute name with an empty value, so its output lands
		// among the input tag's attributes.
		element.setAttribute(getCheckedAttribute, "");
	}

	public Object newInstance() {
		return new RadioButtonBuilder();
	}

	public boolean prepareForDesignView(GenElement genElement, String tag,
			IXml node) {
       ControlHelperForDesignView.createRadioButtonSample(node);
       return true;
	}
	

}
