package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

//
// Helper class for the Controls property of the PageBuilder.  The methods in this class add 
// useful sample XML to the output of the methods defined on the StandardWebAppControls class.
//

public class ControlHelperForDesignView {

	/**
	 * Marks every node changed for design view. Its value is ADDED_NODE for nodes to delete, or
	 * the name of the attribute that holds the original (SAVED_TEXT, SAVED_VALUE, SAVED_ATTRNAME).
	 */
	private static final String SAMPLE_KEY = "_sampleDataAddedAttr";
	private static final String SAVED_TEXT = "_sampleDataSavedText";
	private static final String SAVED_VALUE = "_sampleDataSavedValue";
	private static final String ADDED_NODE = "_sampleDataAddedNode";
	private static final String SAVED_ATTRVALUE = "_sampleDataSavedAttrValue";
	private static final String SAVED_ATTRNAME = "_sampleDataSavedAttrName";
	public static final String VALUE_ATTR = "value";
	public static final String SRC_ATTR = "src";
	private static final String HREF_ATTR = "href";
	public static final String STYLE_ATTR = "style";
	public static final String NAME_ATTR = "name";
	
	public static final String IMG_TAG = "img";
	public static final String DIV_TAG = "div";
	public static final String INPUT_TAG =  "input";
	public static final String OPTION_TAG = "option";
	public static final String SPAN_TAG = "span";
	private static final String WORD_QUOTE = "&quot;";
	private static final String QUOTE = "\"";
	
	public static final String PLACEHOLDER_IMAGE = "${WebContent}/factory/images/tools/image_placeholder.gif";
	
	public static final String WEBCONTENT_PREFIX = "${WebContent}";
	public static final String PAGE_LOCATION_STYLE = "color:#885b51;background-color:#ffe095;font:8pt Arial;font-weight:bold";
	

	// create some sample data
	public static void createRadioGroupSample(IXml node, String name, String tag) {

		IXml repeat = null;
		IXml input = null;

		// First, find the <Repeat> element and the <input> block within it.
		XmlTreeWalker tw = new XmlTreeWalker(node);
		// Walks in document order and stops at the first input. The repeat kept is the last one
		// found before that input.
		while (tw.hasNext())
		{
			IXml x = tw.getNext();
			
			// A Repeat element is recognized by a name ending with '_Repeat'.
			String xName = x.getAttribute(NAME_ATTR);
			if ( xName != null && xName.endsWith("_Repeat") )
			{
				repeat = x;
			} 
			else if ( x.getName().equalsIgnoreCase(INPUT_TAG))
			{
				input = x;
				break;
			}
		}
		
		// Nothing is changed unless both a repeat and an input were found.
		if (repeat != null && input != null)
		{
			// if the input tag contains an expression attribute thru <%=..%> syntax,
			// replace it with a standard attribute (we'll restore it when saving)
			fixJSPAttribute(input);
	
			
			// Add a span with a placeholder static text
			IXml text = XmlUtil.create(SPAN_TAG);
	
			// Mark it for cleanup
			text.setAttribute(SAMPLE_KEY, ADDED_NODE);
	
			// Now add some sample text
			String msg = StringUtil.printf(Messages.getString("ControlHelperForDesignView.0"), name); //$NON-NLS-1$
			text.setText(msg);
			
			// Insert the new <span> after <input>
			input.getParentElement().insertBefore(text, input.getNextSiblingElement());
	
			// Clone the <Repeat> section
			IXml repeatClone = repeat.cloneElement();
	
			// Mark it for cleanup
			repeatClone.setAttribute(SAMPLE_KEY, ADDED_NODE);
			// The clone goes before the original, so the group shows twice in design view.
			repeat.getParentElement().insertBefore(repeatClone, repeat);
		}
	}

	/**
	 * Only the first attribute whose name starts with "<%" is moved aside. The loop stops right
	 * after removing it, so the iterator is never advanced over the changed map.
	 */
	private static void fixJSPAttribute(IXml node) {
		Map attrs = node.getAttributes();
		Iterator iter = attrs.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			if ( key != null && key.startsWith("<%"))
			{
				node.setAttribute(SAVED_ATTRNAME, key);
				node.setAttribute(SAVED_ATTRVALUE, (String)entry.getValue());
				node.setAttribute(SAMPLE_KEY, SAVED_ATTRNAME);
				node.removeAttribute(key);
				break;
			}
		}
	}

	/**
	 * The checkbox is always added. The label span is added only for non-empty text.
	 */
	public static void createCheckboxSample(IXml node, String cbText) {

		// A simple <input> and a <span> to show the label text
		// are added at the current location.
		
		IXml cb = node.addChildElement(INPUT_TAG);
		cb.setAttribute("type", "checkbox");
		cb.setAttribute(SAMPLE_KEY,ADDED_NODE);

		// add a sample text for this checkbox;
		// if the control's text is empty, don't put the span
		if (cbText != null && cbText.length()!=0)
		{
		
			// Text containing "${" is a key that isn't translated
			// at development time, so use a default text instead.
			if(cbText.indexOf("${") != -1)
				cbText = Messages.getString("ControlHelperForDesignView.1"); //$NON-NLS-1$
			
			IXml cbSpan = node.addChildWithText(SPAN_TAG, cbText);
			cbSpan.setAttribute(SAMPLE_KEY, ADDED_NODE);
		}
	}

	public static void createButtonSample(IXml node, WebApp webApp) {
		String buttonLabel = Messages.getString("ControlHelperForDesignView.4"); //$NON-NLS-1$
		replaceValueAttribute(node, buttonLabel, webApp);
	}

	/**
	 * Only values containing '<' (expressions) are replaced. For the four
	 * getXmlText/getXmlChildText forms, the first quoted string is the variable name and the
	 * second is the path. For example, ...getXmlText("Vars", "Data/Label") gives variable Vars and
	 * path Data/Label. If that XMLData variable has non-empty text at the path, that text replaces
	 * replacementText.
	 */
	public static void replaceValueAttribute(IXml curNode, String replacementText, WebApp webApp) {
		String label = curNode.getAttribute(VALUE_ATTR);
		if (label != null && label.indexOf('<') != -1)
		{
			String value = curNode.getAttribute(VALUE_ATTR);
			String varName = null;
			String path = null;
			if (value != null && webApp != null && (value.startsWith("<%= webAppAccess.getVariables().getXmlChildText(\"") || value.startsWith("<%= webAppAccess.getVariables().getXmlText(\"") || value.startsWith("<%= JSPSupport.stringValue(webAppAccess.getVariables().getXmlChildText(\"") || value.startsWith("<%= JSPSupport.stringValue(webAppAccess.getVariables().getXmlText(\"")))
			{
				int pos1 = value.indexOf('"');
				int pos2 = value.indexOf('"',pos1+1);
				// Requires a closing quote after the opening one before taking the variable name.
				if (pos2 > pos1)
				{
					varName = value.substring(pos1+1,pos2);

					pos1 = value.indexOf('"',pos2+1);
					pos2 = value.indexOf('"',pos1+1);
					if (pos2 > pos1)
					{
						path = value.substring(pos1+1,pos2);
						Variable variable = webApp.getVariable(varName);
						if (variable != null && "XMLData".equals(variable.getType()))
						{
							Object varVal = variable.getValue();
							if (varVal instanceof IXml)
							{
								String text = ((IXml) varVal).getText(path);
								if (text != null && text.length() != 0)
									replacementText = text;
							}
						}
					}
					
				}				
			}
			// The original expression is kept in SAVED_VALUE so it can be restored.
			curNode.setAttribute(VALUE_ATTR, replacementText);
			curNode.setAttribute(SAVED_VALUE, value);
			curNode.setAttribute(SAMPLE_KEY, SAVED_VALUE);
		}
	}

	public static void createSelectSample(IXml node, String elemName) {

		// Adds an <option> tag with a placeholder message
		String msg = StringUtil.printf(Messages.getString("ControlHelperForDesignView.2"), elemName); //$NON-NLS-1$
		IXml opt = node.addChildWithText(OPTION_TAG,msg);
		opt.setAttribute(SAMPLE_KEY, ADDED_NODE);
	}

	/**
	 * The original text is kept in SAVED_TEXT before the element name is shown instead.
	 */
	public static void createTextAreaSample(IXml node, String elemName) {
		String text = node.getText();
		node.setText(elemName);
		node.setAttribute(SAVED_TEXT, text);
		node.setAttribute(SAMPLE_KEY, SAVED_TEXT);
	}

	/**
	 * The tag is recorded in _genElement, and the original text is kept before placeholder text is
	 * set.
	 */
	public static void createTextSample(String tag, IXml control) {
		control.setAttribute("_genElement", tag);
		control.setAttribute(SAMPLE_KEY, SAVED_TEXT);
		String text = control.getText();
		control.setAttribute(SAVED_TEXT, text);
		control.setText(Messages.getString("ControlHelperForDesignView.3"));
	}

	/**
	 * Used when inserting text without necessarily generating a tag.
	 * 
	 * @param control The node having text added.
	 * @param insertedText The text being inserted.
	 */
	public static void createInsertedText(IXml control, String insertedText) {
		// The original text is saved, and the inserted text is appended after it.
		control.setAttribute(SAMPLE_KEY, SAVED_TEXT);
		String text = control.getText();
		control.setAttribute(SAVED_TEXT, text);
		control.setText(text + insertedText);
	}

	/**
	 * Returns true only when node itself is an img. Rewritten child images do not change the
	 * result.
	 */
	public static boolean createImageSample(IXml node, String image) {
		boolean isChanged = false;
		
		if ( node.getName().equalsIgnoreCase(IMG_TAG))
		{
			substAttributeIfLiteral(node, SRC_ATTR, image, PLACEHOLDER_IMAGE);
			isChanged = true;
		}
		else
		{
			// Loop through all images, and check if they have an invalid BSC prefix
			List nodes = node.getChildren(IMG_TAG);
			if (nodes != null)
			{
				Iterator iterator = nodes.iterator();
				while (iterator.hasNext())
				{
					IXml imgNode = (IXml) iterator.next();
					
					String src = imgNode.getAttribute(SRC_ATTR);
					if (src != null)
					{
						// For a src holding a quoted name with no '}' after the first quote, src
						// becomes just that name, and the original is saved for restoring. For example,
						// x&quot;a.gif&quot; becomes a.gif. A src without quotes is left alone.
						if (src.indexOf(WORD_QUOTE) != -1)
						{
							String newString = 
								src.substring(src.indexOf(WORD_QUOTE)+WORD_QUOTE.length());
							
							if (newString.indexOf(WORD_QUOTE) != -1 &&
									newString.indexOf('}') == -1)
							{
								String imageName = 
									newString.substring(0,newString.indexOf(WORD_QUOTE));
								imgNode.setAttribute(SAMPLE_KEY, SAVED_ATTRNAME);
								imgNode.setAttribute(SAVED_ATTRNAME, SRC_ATTR);
								imgNode.setAttribute(SAVED_ATTRVALUE, src);
								imgNode.setAttribute(SRC_ATTR, imageName);
								continue;
							}
							
							substAttributeIfLiteral(imgNode, SRC_ATTR, image, PLACEHOLDER_IMAGE);
						}
						else if (src.indexOf(QUOTE) != -1)
						{
							String newString = 
								src.substring(src.indexOf(QUOTE)+QUOTE.length());
							
							if (newString.indexOf(QUOTE) != -1 &&
									newString.indexOf('}') == -1)
							{
								String imageName = 
									newString.substring(0,newString.indexOf(QUOTE));
								imgNode.setAttribute(SAMPLE_KEY, SAVED_ATTRNAME);
								imgNode.setAttribute(SAVED_ATTRNAME, SRC_ATTR);
								imgNode.setAttribute(SAVED_ATTRVALUE, src);
								imgNode.setAttribute(SRC_ATTR, imageName);
								continue;
							}
							
							substAttributeIfLiteral(imgNode, SRC_ATTR, image, PLACEHOLDER_IMAGE);
						}
					}
				}
			}
		}
		return isChanged;
	}

	public static void createStyleSheetSample(IXml node, String styleSheetName) {
		substAttributeIfLiteral(node, HREF_ATTR, styleSheetName, null);
	}

	/**
	 * A usable value is non-blank, starts with '/' and has no "${". It is prefixed with
	 * ${WebContent}, e.g. /images/a.gif becomes ${WebContent}/images/a.gif. Otherwise defaultVal
	 * is used. With a null default (stylesheets), the attribute stays unchanged.
	 */
	private static void substAttributeIfLiteral(IXml node, String attribute, String value, String defaultVal) {
		// Do not replace a dynamic value.
		// Also validate that the value starts with '/'
		// If it starts with something else, consider the attribute invalid and replace it.
		if (value == null || value.trim().length()==0 || !value.startsWith("/") || value.indexOf("${") != -1)
		{
			value = defaultVal;
		} 
		else
		{
			value = WEBCONTENT_PREFIX + value;
		}
		
		// Do not modify an empty attribute
		String src = node.getAttribute(attribute);
		// Only a non-empty existing attribute is replaced, and its name and value are saved first
		// for restoring.
		if (value != null && src != null && src.length() != 0)
		{
			// remember attribute before changing it
			node.setAttribute(SAMPLE_KEY, SAVED_ATTRNAME);
			node.setAttribute(SAVED_ATTRNAME, attribute);
			node.setAttribute(SAVED_ATTRVALUE, src);
	
			node.setAttribute(attribute, value);
		}
	}

	/**
	 * Non-String arguments are cast to IXml. A null argument still adds a br. Each text is
	 * preceded by a br.
	 */
	public static IXml createRemoveableFramedDiv(IXml node, Object text1, Object text2, Object text3, Object text4) {
		IXml div = node.addChildElement(DIV_TAG);
		div.setAttribute(STYLE_ATTR, "border:0.15cm groove black; width: 8.0cm;  height: 3.5cm; textAlign: center; font:bold 12pt Verdana ");
		div.setAttribute(SAMPLE_KEY, ADDED_NODE);

		if (text1 instanceof String)
			addTextAndLine(div, (String) text1);
		else
			addIXmlAndLine(div, (IXml) text1);

		if (text2 instanceof String)
			addTextAndLine(div, (String) text2);
		else
			addIXmlAndLine(div, (IXml) text2);

		if (text3 instanceof String)
			addTextAndLine(div, (String) text3);
		else
			addIXmlAndLine(div, (IXml) text3);

		if (text4 instanceof String)
			addTextAndLine(div, (String) text4);
		else
			addIXmlAndLine(div, (IXml) text4);

		return div;
	}
	
	/**
	 * Null arguments are skipped, and no br elements are added.
	 */
	public static IXml createRemoveableFramedDivNoLines(IXml node, Object text1, Object text2, Object text3, Object text4) {
		IXml div = node.addChildElement(DIV_TAG);
		div.setAttribute(STYLE_ATTR, "border:0.15cm groove black; width: 8.0cm;  height: 3.5cm;");
		div.setAttribute(SAMPLE_KEY, ADDED_NODE);

		if (text1 != null)
		{
			if (text1 instanceof String)
				addText(div, (String) text1);
			else
				addIXml(div, (IXml) text1);
		}

		if (text2 != null)
		{
			if (text2 instanceof String)
				addText(div, (String) text2);
			else
				addIXml(div, (IXml) text2);
		}

		if (text3 != null)
		{
			if (text3 instanceof String)
				addText(div, (String) text3);
			else
				addIXml(div, (IXml) text3);
		}

		if (text4 != null)
		{
			if (text4 instanceof String)
				addText(div, (String) text4);
			else
				addIXml(div, (IXml) text4);
		}

		return div;
	}

	public static IXml createSizedRemoveableFramedDiv(IXml node, String text1, String width, String height) {
		IXml div = node.addChildElement(DIV_TAG);
		// Width and height are inserted into the style verbatim.
		div.setAttribute(STYLE_ATTR, "border:0.15cm groove black; width:" + width + ";  height: " + height + "; textAlign: center");
		div.setAttribute(SAMPLE_KEY, ADDED_NODE);
		
		addTextAndLine(div, text1);
		return div;
	}

	/*
	 * Returns a div node with the specified width and height (if specified)
	 */
	public static IXml createSizedRemoveableFramedDiv(String style, String width, String height)
	{
		
		// Builds, for example, style "color:red" with width "5cm" into "color:red;width:5cm".
		// Without a style the result starts with ';'. The div is not attached to any parent.
		String setStyle = ""; //$NON-NLS-1$
		IXml div = XmlUtil.create(DIV_TAG);
		if (style != null) 
			setStyle += style;
		if (width != null) 
			setStyle +=  ";width:"+width; //$NON-NLS-1$
		if (height != null)
			setStyle +=  ";height:"+height; //$NON-NLS-1$
		if (setStyle.length() != 0)
			div.setAttribute(STYLE_ATTR, setStyle);
		
		div.setAttribute(SAMPLE_KEY, ADDED_NODE);
	    return div;
	}
	
	/*
	 * Method that adds a break to a control, followed by the given XML.
	 * @param div the control
	 * @param t the XML
	 */
	private static void addIXmlAndLine(IXml div, IXml t)
	{
		div.addChildElement("br"); //$NON-NLS-1$
		if (t != null)
		{
			IXml span = div.addChildElement("span"); //$NON-NLS-1$
			// The given XML is wrapped in a span under the div.
			span.addChildElement(t);
		}
	}
	
	private static void addText(IXml div, String t)
	{
		if (t != null)
		{
			div.addChildWithText("span",t); //$NON-NLS-1$
		}
	}
	
	private static void addIXml(IXml div, IXml t)
	{
		if (t != null)
		{
			IXml span = div.addChildElement("span"); //$NON-NLS-1$
			span.addChildElement(t);
		}
	}
	
	/*
	 * Method that adds a break to a control, followed by the text.
	 * @param div the control
	 * @param t the text
	 */
	private static void addTextAndLine(IXml div, String t)
	{
		div.addChildElement("br"); //$NON-NLS-1$
		if (t != null)
		{
			div.addChildWithText("span",t); //$NON-NLS-1$
		}
	}
	
	
	public static void createRadioButtonSample(IXml node) {		
		// if the input tag contains an expression attribute thru <%=..%> syntax,
		// replace it with a standard attribute (we'll restore it when saving)
		
		fixJSPAttribute(node);
	}

}
