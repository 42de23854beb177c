/*
 * Builds a list of checkboxes from a data list. The element becomes a table, and a scriptlet
 * declares a CheckBoxListMethods variable configured from the builder inputs. A RepeatedRegion
 * loop then emits one row (vertical) or one cell (horizontal) per item, each holding a checkbox
 * INPUT and its label. With the "Value State List" format, each checkbox is renamed with a cb_
 * prefix and given an onclick, and a hidden input carries the real name; with "Selected Value
 * List" the checkbox uses the name directly. handlePage adds the imports that the unqualified
 * class names in those scriptlets need.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.ReferenceGenerator;

/**
 * Generates a group of checkbox controls, one per item of a list,
 * laid out vertically or horizontally in a table.
 */
public class CheckBoxGroupBuilder extends BaseWebAppControlBuilder implements IExemplar {

    protected void handlePage(Page page) {
		JSPUtils.addImportsDirective(page, "com.valvatia.builders.webapp.methods.RepeatedRegion"); //$NON-NLS-1$
		JSPUtils.addImportsDirective(page, "com.valvatia.builders.webapp.methods.CheckBoxListMethods"); //$NON-NLS-1$
    }

    protected   void handleControl(Page page, IXml element) {
		String id					= getBuilderInputs().getString("Name", "checkboxlist"); //$NON-NLS-1$
		String defaultValues		= getBuilderInputs().getString("DefaultValues", ""); //$NON-NLS-1$
		String textKey				= getBuilderInputs().getString("TextKey", ""); //$NON-NLS-1$
		String valueKey				= getBuilderInputs().getString("ValueKey", ""); //$NON-NLS-1$
		String dataFormat			= getBuilderInputs().getString("DataFormat", "Selected Value List"); //$NON-NLS-1$
		String selectedValues		= getBuilderInputs().getString("SelectedValues", ""); //$NON-NLS-1$
		// The selected-values reference is converted before the special-character check and the
		// indirection below see it.
		selectedValues = ReferenceGenerator.convertMultipleInputReference(selectedValues);
		String checkedValue			= getBuilderInputs().getString("CheckedValue", "true"); //$NON-NLS-1$
		String uncheckedValue		= getBuilderInputs().getString("UncheckedValue", "false"); //$NON-NLS-1$
		String orientation			= getBuilderInputs().getString("Orientation", "vertical"); //$NON-NLS-1$
		String name					= element.getAttribute("name"); //$NON-NLS-1$
  

		String keyForID = IDGenerator.getUniqueRegenID(webApp, "checkBox");
    	// Each checkbox's id calls getNextID, and the label that follows it in the same cell calls
    	// getCurrentID, so the label's for attribute points at the ID just made for that row.
    	String resetControlIDCode = StringUtil.strcat("<%= IDGenerator.getNextID(webAppAccess, \"", keyForID, "\") %>");
      	String getControlIDCode = StringUtil.strcat("<%= IDGenerator.getCurrentID(webAppAccess, \"", keyForID, "\") %>"); 
		
		if (containsSpecialCharacters(defaultValues)) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxGroupBuilder.CheckboxListData_contains_special_characters")); //$NON-NLS-1$
		}
		if (containsSpecialCharacters(selectedValues)) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxGroupBuilder.SelectedValues_contains_special_characters")); //$NON-NLS-1$
		}
		if (containsSpecialCharacters(checkedValue)) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxGroupBuilder.CheckedValue_contains_special_characters")); //$NON-NLS-1$
		}
		if (containsSpecialCharacters(uncheckedValue)) {
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("CheckBoxGroupBuilder.UncheckedValue_contains_special_characters")); //$NON-NLS-1$
		}

		// webApp.generateIndirectReference() is needed to handle the "Deferred Binding" feature 
		// (which allows setting a property value to one of our special indirection strings 
		//	instead of a literal value).
		textKey 			= generateIndirectReference(textKey, "String"); //$NON-NLS-1$
		// Each input becomes the Java expression text spliced into the setter calls below; the
		// list inputs are typed Object and the keys and values String.
		valueKey 			= generateIndirectReference(valueKey, "String"); //$NON-NLS-1$
		defaultValues 		= generateIndirectReference(defaultValues, "Object"); //$NON-NLS-1$
		selectedValues 		= generateIndirectReference(selectedValues, "Object"); //$NON-NLS-1$
		checkedValue 		= generateIndirectReference(checkedValue, "String"); //$NON-NLS-1$
		uncheckedValue 		= generateIndirectReference(uncheckedValue, "String"); //$NON-NLS-1$
  
    	element.setName("table"); //$NON-NLS-1$
    	element.setAttribute("cellpadding", "3"); //$NON-NLS-1$
    	element.setAttribute("cellspacing", "0"); //$NON-NLS-1$
    	element.setAttribute("border", "0"); //$NON-NLS-1$
    	
    	// Only the exact value vertical gives rows; any other value puts every cell in one tr, and
    	// element is rebound to that tr so later children land inside it.
    	boolean bVertical = orientation.equals("vertical"); //$NON-NLS-1$
    	if (!bVertical) {
    	  element = element.addChildElement("tr"); //$NON-NLS-1$
    	}
  
		IXml child = element.addChildElement("HTMLContent"); //$NON-NLS-1$
		// Opens a brace block so the generated variables stay local; it is closed at the very end
		// of handleControl.
		child.addCDATASection("<%" + " { " + "%>"); //$NON-NLS-1$

		String script = "<% "; //$NON-NLS-1$
		script =StringUtil.strcat(script, "\nCheckBoxListMethods ", id," = new CheckBoxListMethods();\n"); //$NON-NLS-1$
		// The element name is written as a quoted literal, not through indirection.
		script =StringUtil.strcat(script, id,".setName(\"", name,"\");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,".setTextKey(", textKey,");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,".setValueKey(", valueKey,");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,".setDataFormat(\"", dataFormat,"\");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,".setSelectedValues(", selectedValues,");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,".setCheckedValue(", checkedValue,");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,".setUncheckedValue(", uncheckedValue,");\n %>"); //$NON-NLS-1$
		
		child.addCDATASection(script);
  
		script = "<% "; //$NON-NLS-1$
		// The loop variable is id plus Repeat, e.g. checkboxlistRepeat for the default name; the
		// while loop opened here is closed by endRepeat.
		script =StringUtil.strcat(script, "\nRepeatedRegion ", id,"Repeat = new RepeatedRegion();\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, id,"Repeat.setSourceList(", defaultValues,");\n"); //$NON-NLS-1$
		script =StringUtil.strcat(script, "while (", id,"Repeat.hasNext()) {\n %>"); //$NON-NLS-1$
		
		child = element.addChildElement("HTMLContent"); //$NON-NLS-1$
		child.addCDATASection(script);
  
    	// Everything under this wrapper is inside the loop body, so it is emitted once per list
    	// item.
    	IXml xmlWrapper = element.addChildElement("HTMLWRAPPER");   //$NON-NLS-1$
  
    	IXml xmlTD = null;
    	if (bVertical) {
    	  IXml xmlTR = xmlWrapper.addChildElement("tr"); //$NON-NLS-1$
    	  xmlTD = xmlTR.addChildElement("td"); //$NON-NLS-1$
    	} else {
    	  xmlTD = xmlWrapper.addChildElement("td"); //$NON-NLS-1$
    	}

		IXml xmlInput = XmlUtil.create("INPUT");  //$NON-NLS-1$
		xmlInput.setAttribute("id", resetControlIDCode); //$NON-NLS-1$
		xmlInput.setAttribute("type", "checkbox");  //$NON-NLS-1$
		String value = "<%= " + id + ".getValue(" + id + "Repeat.getCurrentItem()) %>"; //$NON-NLS-1$
		xmlInput.setAttribute("value", value); //$NON-NLS-1$
    	xmlInput.setAttribute("cellpadding", "3"); //$NON-NLS-1$
    	xmlInput.setAttribute("cellspacing", "0"); //$NON-NLS-1$
    	xmlInput.setAttribute("border", "0"); //$NON-NLS-1$
		String checkedName = "<%= " + id + ".getCheckedName(" + id + "Repeat.getCurrentItem()) %>"; //$NON-NLS-1$
		String checkedAttribute = "<%= " + id + ".getCheckedAttribute(" + id + "Repeat.getCurrentItem()) %>"; //$NON-NLS-1$
		// Both the attribute name and its value come from the current item at run time.
		xmlInput.setAttribute(checkedName, checkedAttribute);
		if (dataFormat.equals("Selected Value List")) { //$NON-NLS-1$
			xmlInput.setAttribute("name", name); //$NON-NLS-1$
		}
		else if (dataFormat.equals("Value State List")) { //$NON-NLS-1$
		  // In this format the checkbox submits under a cb_ prefixed name, and the hidden input
		  // below submits under the real name.
		  xmlInput.setAttribute("name", "cb_" + name); //$NON-NLS-1$
		  
		  IXml xmlHidden = XmlUtil.create("INPUT");  //$NON-NLS-1$
		  xmlHidden.setAttribute("type", "hidden");  //$NON-NLS-1$
		  xmlHidden.setAttribute("name", name);  //$NON-NLS-1$
		  // The hidden value uses the same expression as the checkbox's checked attribute.
		  xmlHidden.setAttribute("value", checkedAttribute); //$NON-NLS-1$
		  xmlTD.addChildElement(xmlHidden);
		  
		  // The current index is passed as a string to build the per-item click handler.
		  String onclick = "<%= " + id + ".getOnClick(String.valueOf(" + id + "Repeat.getCurrentIndex())) %>"; //$NON-NLS-1$
		  xmlInput.setAttribute("onclick", onclick); //$NON-NLS-1$
		}
  	
	
		xmlTD.addChildElement(xmlInput);
 
		String label = "<%= " + id + ".getLabel(" + id + "Repeat.getCurrentItem()) %>"; //$NON-NLS-1$ //$NON-NLS-2$
		IXml labelNode = xmlTD.addChildWithText("label", label); //$NON-NLS-1$
		labelNode.setAttribute("for", getControlIDCode);
		
		// Advances the list and closes the while loop; the next CDATA closes the outer block.
		String endRepeat = StringUtil.strcat("<% ", id, "Repeat.next(); } %>"); //$NON-NLS-1$ //$NON-NLS-2$
		child = element.addChildElement("HTMLContent"); //$NON-NLS-1$
		child.addCDATASection(endRepeat);
		
		child.addCDATASection("<% } %>"); //$NON-NLS-1$
	}

	/**
	 * Returns a new, unconfigured builder.
	 */
	public Object newInstance() {
		return new CheckBoxGroupBuilder();
	}	
}
