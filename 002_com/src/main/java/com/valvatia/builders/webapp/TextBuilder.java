/*
 * Turns a page element into a holder for static or runtime-computed text. handleControl first
 * prepares the element through fixupElement, reads Text with Value as fallback, and checks any
 * named lookup table, adding a warning or a design-time association. processText then either hands
 * everything to pageContentInserter or builds a raw-text node itself. In that case text containing
 * "${" becomes a runtime expression, a lookup table wraps the text in a call to its ToLabel
 * method, and any runtime expression goes inside a JSP expression tag. The node is appended to the
 * element, or replaces it when ReplaceTargetElement is true.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppUtil;

/**
 * TextBuilder is used in setting up a control to have static text.
 */
public class TextBuilder extends BaseWebAppControlBuilder implements
		IExemplar, GraphicalViewSubscriber.DesignViewFixer {

	protected void handleControl(Page page, IXml element) {
		// replace the contents?
		fixupElement(element);

		// QuoteText ends up as the second argument of JSPSupport.stringValue, applied either now
		// or inside the generated JSP.
		boolean quote = builderInputs.getBoolean("QuoteText", false);
		boolean replaceTarget = builderInputs.getBoolean(
				"ReplaceTargetElement", false);

		String text = getBuilderInputs().getString("Text", null);
		if (text == null || text.length() == 0)
			text = getBuilderInputs().getString("Value", null);

		String lookupTable = builderInputs.getString("LookupTable", "None");

		// give warning if LU is configured, but the LU doesn't exist
		if (lookupTable != null && !lookupTable.equalsIgnoreCase("None")) {
			// A lookup table named "Colors" must be matched by a web app method "ColorsToLabel".
			// If that method is missing, only a warning is added and processing continues.
			String toLabelMethod = StringUtil.strcat(lookupTable, "ToLabel");
			if (webApp.getMethod(toLabelMethod) == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
						Messages.getString("TextBuilder.LU_not_found"));
			} else {
				// record the dependency of the control on the lookup table
				if (genContext.isDesignTime()) {
					// Only at design time: links the control's gen element to the "Lookup Table"
					// child of the web app gen element, and skips the link if either lookup
					// returns null.
					GenElement genElement = WebAppUtil.findControlGenElement(
							page, element);
					GenElement webAppGenElement = WebAppUtil.getWebAppGenElement(webApp);
					GenElement luElement = webAppGenElement.getChildElement(
							"Lookup Table", lookupTable);
					if (genElement != null && luElement != null) {
						genElement.addAssociation(luElement, builderCall
								.getBuilderCallID(),"uses", Messages.getString("TextBuilder.0"),1);	//$NON-NLS-1$
					} 
				}
			}
		}
		// This check comes after the lookup-table check, so that warning is still raised when no
		// text is given. The element has already been cleared by fixupElement.
		if (text == null || text.length() == 0)
			return; // nothing to do -- control will just disappear
		processText(element, text, quote, replaceTarget, lookupTable);
	}

	protected void processText(IXml element, String text, boolean quote,
			boolean replaceTarget, String lookupTable) {

		// When an inserter is present it receives all inputs, and none of the generation below
		// runs.
		if (pageContentInserter != null) {
			pageContentInserter.addPageText(element, text, quote,
					replaceTarget, lookupTable);

		} else {
			boolean needsJSPWrapper = false;

			// The text becomes a Java expression of type String, so it can only be output inside a
			// JSP tag.
			if (text.indexOf("${") >= 0) {
				// indirect reference: evaluate at runtime
				text = generateIndirectReference(text, "String");
				needsJSPWrapper = true;
			}

			if (lookupTable != null && !lookupTable.equalsIgnoreCase("None")) {
				// Literal text must become a quoted Java string before it is passed as an
				// argument. For example, a"b becomes "a\"b".
				if (!needsJSPWrapper) {
					text = StringUtil.strcat("\"", escapeJavaString(text), "\"");
				}
				needsJSPWrapper = true;
				text = StringUtil
						.strcat(
								"DataConverter.toString(webAppAccess.callMethod(\"",
								lookupTable, "ToLabel", "\", ", text, "))");
			}

			// When there is no runtime expression, quoting is done now at generation time instead
			// of in the page.
			if (needsJSPWrapper)
				text = StringUtil.strcat("<%= JSPSupport.stringValue(", text,
						", ", Boolean.toString(quote), ") %>");
			else if (quote)
				text = JSPSupport.stringValue(text, quote);

			IXml code = XmlUtil.createRawTextElement(text);
			if (replaceTarget)
				replaceElement(element, code);
			else
				element.addChildElement(code);
		}
	}

	protected void fixupElement(IXml element) {
		// replace the contents of the element?
		if (builderInputs.getBoolean("ReplaceContents", true))
			prepareForText(element);
		else {
			// they don't want to replace contents, it's ok.
			// therefore, remove the overwrite warning from the last
			// Text builder
			WebAppControlGenHandler.removeOverwriteWarning(genContext,
					builderCall);
		}
	}

	/**
	 * Prepare the element for text:
	 */
	protected static void prepareForText(IXml element) {
		// remove any children
		element.removeChildren();

		String tagName = element.getName();
		// TEXTAREA, INPUT, IMG and SELECT become SPAN and lose onclick, but keep their other
		// attributes. BR, HR and APPLET become DIV. Any other tag keeps its name.
		if (tagName.equalsIgnoreCase("TEXTAREA")
				|| tagName.equalsIgnoreCase("INPUT")
				|| tagName.equalsIgnoreCase("IMG")
				|| tagName.equalsIgnoreCase("SELECT")) {
			element.setName("SPAN");
			// remove any onclick attribute, so we don't
			// get improper onclick behavior on our replaced element.
			element.removeAttribute("onclick");
		} else if (tagName.equalsIgnoreCase("BR")
				|| tagName.equalsIgnoreCase("HR")
				|| tagName.equalsIgnoreCase("APPLET")) { 
			element.setName("DIV");
		}
	}

	/**
	 * Fills the design-view node with sample text and returns false.
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag,
			IXml node) {
			ControlHelperForDesignView.createTextSample(tag, node);
			return false;
	}
	
	public Object newInstance() {
		return new TextBuilder();
	}

	/**
	 * Escapes only backslash, double quote, newline and carriage return. Every other character is
	 * copied unchanged, so C:\x becomes C:\\x.
	 */
	protected static String escapeJavaString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
