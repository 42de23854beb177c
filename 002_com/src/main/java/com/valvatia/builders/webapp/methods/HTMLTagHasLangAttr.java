package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

//reports an error when the HTML element has neither a lang nor an xml:lang attribute.
public class HTMLTagHasLangAttr implements AccessibilityTool.AccessibilityPageTester {

	@Override
	public void testPage(AccessibilityTool tool, IXml contents) {
		// Tries uppercase and then lowercase, because the element search matches names exactly.
		IXml htmlNode = contents.findElement("//HTML");
		if (htmlNode == null)
			htmlNode = contents.findElement("//html");
		if (htmlNode != null) {
			String lang = htmlNode.getAttribute("lang");
			// An empty lang falls through to xml:lang. The error is reported only when both are
			// missing or empty.
			if (lang == null || lang.length() == 0)
				lang = htmlNode.getAttribute("xml:lang");
			if (lang == null || lang.length() == 0) {
				tool.addError(htmlNode, Messages.getString("HTMLTagHasLangAttr.0"), null, "lang", "en", HTMLTagHasLangAttr.class.getName());//$NON-NLS-2$		
			}
		}
	}
}
