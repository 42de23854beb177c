package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.StringTokenizer;

/**
 * TextAreaBuilder builds a text area.
 */
public class TextAreaBuilder extends BaseWebAppControlBuilder implements IExemplar {

	/**
	 * When ReplaceContents is true (the default), existing children are dropped before the text
	 * area content is added.
	 */
	protected void handleControl(Page page, IXml element) {

		// see if we're supposed to replace the contents of this control
		//
		if (builderInputs.getBoolean("ReplaceContents", true))
			element.removeChildren();

		String extraData = getBuilderInputs().getString("ExtraData","");
		// Any ExtraData swaps the static element for a JSP expression that builds the text area at
		// runtime, so Cols, Rows and Wrap are not used on this path.
		if (extraData != null && extraData.length() != 0) {
			// Replace the element with JSP code that builds the text area at runtime.
			String text = getIndirectText("DefaultText", "");
			if (text == null || text.length() == 0) {
				text = getIndirectText("Value", "");
			}
			// Text starting with "JSPSupport" stays a Java expression; anything else becomes a
			// quoted string literal for the generated call.
			if (text != null && !text.startsWith("JSPSupport")) {
				text = StringUtil.strcat("\"", text, "\"");
			}
			extraData = getIndirectInput("ExtraData","");
			String name = getIndirectInput("InputName", "textarea");		
			String code = "<%= com.valvatia.builders.webapp.TextAreaBuilder";
			code = StringUtil.strcat(code, ".buildTextArea((String)", name, ", ");
			code = StringUtil.strcat(code, text, ", ");
			code = StringUtil.strcat(code, extraData, ") %>");
			IXml codeNode = XmlUtil.createRawTextElement(code);
			// The element itself is replaced, so this path needs a parent element.
			element.getParentElement().replaceChild(codeNode, element);
		} else {
			// Set our element name to TEXTAREA, since we might have replaced the
			// contents of something that wasn't a TEXTAREA.
			//
			element.setName("TEXTAREA");
			
			// Add the text
			//
			String text = getPageIndirectText("DefaultText", "");
			if (text == null || text.length() == 0)
				text = getPageIndirectText("Value", "");
			// The default text goes into a CDATA section; Value is used only when DefaultText is
			// empty.
			element.addCDATASection(text);
			
			// Set the cols attribute
			//
			String cols = getPageIndirectInput("Cols", null);
			if (cols != null && cols.trim().length() != 0)
				element.setAttribute("cols", cols);
	
			// Set the rows attribute
			//
			String rows = getPageIndirectInput("Rows", null);
			if (rows != null && rows.trim().length() != 0)
				element.setAttribute("rows", rows);
	
			// Set the wrap attribute.
			//
			String wrap = getPageIndirectInput("Wrap", null);
			if (wrap != null && wrap.trim().length() != 0)
				element.setAttribute("wrap", wrap);
		}
	}
	
	/**
	 * Construct an HTML TEXTAREA object.
	 */
	public static String buildTextArea(String name, String text, String extraData) {
		// An '=' after the first character marks the "rows=..,cols=..,wrap=.." form, which is
		// converted to the positional form.
		if (extraData != null && extraData.indexOf('=') > 0) {
			extraData = parseExtendedExtraDataFormat(extraData);
		}
		String attrs = StringUtil.strcat(" name=\"",name,"\"");
		// Tokens are positional: rows, then cols, then wrap. With "5,40", rows is "5", cols is
		// "40" and wrap is not set.
		StringTokenizer tokens = new StringTokenizer(extraData,",");
		if (tokens.hasMoreTokens()) {
			attrs = StringUtil.strcat(attrs," rows=\"",tokens.nextToken(),"\"");
		}
		if (tokens.hasMoreTokens()) {
			attrs = StringUtil.strcat(attrs, " cols=\"",tokens.nextToken(),"\"");
		}
		if (tokens.hasMoreTokens()) {
			attrs = StringUtil.strcat(attrs, " wrap=\"",tokens.nextToken(),"\"");
		}
		return StringUtil.strcat("<textarea",attrs,">", text, "</textarea>");
	}
	
	/**
	 * Converts "rows=..,cols=..,wrap=.." extra data into the positional
	 * comma separated form.
	 */
	private static String parseExtendedExtraDataFormat(String extraData) {
		// Values are read in rows, cols, wrap order. "rows=5,cols=40" gives "5,40". Empty or
		// absent keys add nothing.
		String[] values = {getFollowingText(extraData,"rows="),
				getFollowingText(extraData,"cols="),
				getFollowingText(extraData,"wrap=")};
		String rv = "";
		String sep = "";
		for (int i = 0; i < values.length; i++) {
			if (values[i]!=null && values[i].length()>0) {
				rv = rv + sep + values[i];
				sep = ",";
			}
		}
		return rv;
	}
	
	/**
	 * Returns the text after pat up to the next comma, or "" if pat is absent. For
	 * "cols=40,wrap=soft" and "cols=" it returns "40".
	 */
	private static String getFollowingText(String s, String pat) {
		String rv = "";
		int i = s.indexOf(pat);
		if (i >= 0) { 
			rv = s.substring(i+pat.length());
			if ((i = rv.indexOf(',')) >= 0) {
				rv = rv.substring(0,i);
			}
		}
		return rv;
	}
	

	public Object newInstance() {
		return new TextAreaBuilder();
	}
}
