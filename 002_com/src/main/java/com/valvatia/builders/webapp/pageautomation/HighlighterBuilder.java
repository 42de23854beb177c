/*
 * Adds mouse-over highlighting to page-automation elements. In the Construction phase it builds
 * onmouseover and onmouseout attribute XML, either as calls to the wpf_highlighter script for the
 * Color and Style methods or from user-supplied scripts. It then collects the located elements,
 * adds the highlighter script reference once per page and defers itself. In the PostConstruction
 * phase each collected element gets a copy of those attributes through an AttributeSetter, using
 * the elements and attrs gathered earlier.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HighlighterBuilder extends PageAutomationBuilderBase
{	
	private IXml attrs;
	/**
	 * A set, so an element reached more than once receives the attributes only once.
	 */
	private Set elements = new HashSet();
	/**
	 * True only for the Color and Style methods, which call into the highlighter script.
	 */
	private boolean needScript = false;
	private Set pagesWithScript = new HashSet();
	
	private static final String HIGHLIGHTER_SCRIPT = "/factory/clientjavascript/highlighter/highlighter.js";

	public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs)
	{	
		if (genContext.getGenerationPhase().equals("Construction")) {
			super.doBuilderCall(genContext, helper, builderCall, builderInputs);
			
			attrs = XmlUtil.create("Attributes");
			String method = builderInputs.getString("Method", "Color");
			// An empty Method input is treated as Color.
			if (StringUtil.isEmpty(method)) {
				method = "Color";
			}
			if (method.equals("Color")) {
				// E.g. color yellow gives onmouseover wpf_highlighter.apply(this,
				// {'backgroundColor' : 'yellow'}) and an onmouseout that sets the same key to ''.
				String color = builderInputs.getString("Color", "LightBlue");
				IXml styles = XmlUtil.create("Styles");
				IXml style = styles.addChildElement("Style");
				style.setText("Name", "backgroundColor");
				style.setText("Value", color);
				buildStyleSetterCode(styles);
				needScript = true;
			}
			else if (method.equals("Style")) {
				IXml styles = builderInputs.getXml("Style", null);
				// With the Style method but no Style input, it returns before locating or
				// deferring, so nothing is highlighted.
				if (styles == null) return;
				buildStyleSetterCode(styles);
				needScript = true;
			}
			else {
				// Any other method uses the raw scripts, with empty strings as defaults, and needs
				// no script reference.
				String overCode = builderInputs.getString("OverScript", "");
				addHandler(attrs, "onmouseover", overCode);
				String outCode = builderInputs.getString("OutScript", "");
				addHandler(attrs, "onmouseout", outCode);
			}
			
			locateAndProcessElements();
			genContext.deferBuilderCall("PostConstruction", builderCall);
		}
		else if (genContext.getGenerationPhase().equals("PostConstruction")){
			for (Iterator i = elements.iterator(); i.hasNext(); ) {
				Element element = (Element) i.next();
				setElementAttributes(element);
			}
		}
		
   	}	
   	
   	/**
   	 * E.g. styles border-color red and font-weight bold give {'borderColor' : 'red','fontWeight' :
   	 * 'bold'} for mouse over and {'borderColor' : '','fontWeight' : ''} for mouse out.
   	 */
   	private void buildStyleSetterCode(IXml styles) {
		String sep = "";
		String code = "wpf_highlighter.apply(this, {";
		String outCode = "wpf_highlighter.apply(this, {";
		
		for (IXml style = styles.getFirstChildElement(); style != null; style = style.getNextSiblingElement()) {
			String styleName = style.getText("Name");
			styleName = convertStyleToJS(styleName);
			String styleValue = style.getText("Value");
			code = StringUtil.strcat(
				code,
				sep,
				"'", 
				styleName,
				"' : '",
				styleValue,
				"'");
			outCode = StringUtil.strcat(
				outCode,
				sep,
				"'", 
				styleName,
				"' : ''");
				
			// The comma is added only from the second style on, so the object literal has no
			// leading comma.
			sep = ",";
		}
		code = StringUtil.strcat(code, "})");
		outCode = StringUtil.strcat(outCode, "})");
		
		addHandler(attrs, "onmouseover", code);
		addHandler(attrs, "onmouseout", outCode);	
   	}
		 	
	
	/**
	 * Records the element for the PostConstruction pass; pagesWithScript makes the script
	 * reference get added at most once per page.
	 */
	protected void processElement(Element element)
	{
		elements.add(element);				
		
		if (needScript)
		{
			Page page = element.getPage();
			if (!pagesWithScript.contains(page)) {
				page.addScriptReference(HIGHLIGHTER_SCRIPT);
				pagesWithScript.add(page);
			}
		}
   	}
   	
   	/**
   	 * Repeated elements are targeted at their repeat node rather than their own node; if there is
   	 * no node, nothing is set.
   	 */
   	private void setElementAttributes(Element element) {
		IXml node = 
			element.isRepeated() ? 
			element.getRepeatNode() :
			element.getNode();
		if (node == null) return;
		node = findTargetNode(element, node);
			
    	PageLocation loc = PageLocationConstructor.createPageLocation(
    		element.getPage(),   	
    		node);
    		
		AttributeSetter setter = new AttributeSetter(builderCall, genContext);
		setter.setPageLocation(loc);
		// Each setter gets its own clone, so no two setters share one attribute XML tree.
		setter.setAttributes(attrs.cloneElement());
		setter.setName(StringUtil.strcat(element.bestReadableName(), "Highlighter"));
		setter.setHandleExisting("AppendNew");
		setter.invokeBuilder();		
	}

	/**
	 * For a repeated element whose node is an HTMLWRAPPER, SPAN or TBODY, it returns the first TR
	 * child; if there is no TR, it returns the last child element, or the node itself when it has
	 * no children. Any other node is returned unchanged.
	 */
	private IXml findTargetNode(Element element, IXml node) {
		String nodeName = node.getName();		
		if (	element.isRepeated() &&
				(	nodeName.equalsIgnoreCase("HTMLWRAPPER") ||
					nodeName.equalsIgnoreCase("SPAN") ||
					nodeName.equalsIgnoreCase("TBODY"))) {
						
			for (IXml child = node.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
				if (child.getName().equalsIgnoreCase("TR")) {
					return child;
				}
				node = child;				
			}
		}		
		return node;
	}
	
   	private void addHandler(IXml attrs, String event, String code) {
		IXml handler = attrs.addChildElement("Attribute");
		handler.setText("Name", event);
		handler.setText("Value", code);
   	}
   	
	/**
	 * Converts a CSS name to its script property form, e.g. border-top-width becomes
	 * borderTopWidth; null gives "" and a name without a hyphen is returned as is.
	 */
	private String convertStyleToJS(String styleName) {
		if (styleName == null) return "";
		if (styleName.indexOf('-') < 0) {
			return styleName;
		}
		String[] comps = styleName.split("-");
		styleName = comps[0];
		for (int i = 1; i < comps.length; i++) {
			styleName = StringUtil.strcat(styleName, StringUtil.ucFirstChar(comps[i]));
		}
		return styleName;
	}
   	
}
