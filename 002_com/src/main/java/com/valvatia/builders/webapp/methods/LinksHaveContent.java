package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

/**
 * Flags anchors that have no text and no image with alt text. newInstance returns this same
 * object, so the class must stay stateless.
 */
public class LinksHaveContent implements
        AccessibilityTool.AccessibilityNodeTester, IExemplar {

    public void testNode(AccessibilityTool tool, IXml node) {
        if (!node.getName().equalsIgnoreCase("a")) {
            return;
        }
        String style = node.getAttribute("style");
        // Only the exact substring "display:none" is recognized; "display: none" with a space is
        // still tested.
        if (style != null
                && (style.indexOf("display:none") >= 0)) {
            return;
        }
        // an anchor that is not display:none must have some text
        String text = node.getText();
        if (text != null && text.length() != 0) {
            return;
        }
        // search for an image with alt text
        XmlTreeWalker tw = new XmlTreeWalker(node);
        IXml child;
        // The loop breaks on the first node with text or an img with non-empty alt, leaving child
        // non-null. If the walker runs out, child is null and the anchor is reported.
        while ((child = tw.getNext()) != null) {
            // if the anchor has text in any child tag, we are ok.
            text = child.getText();
            if (text != null && text.length() != 0) {
                break;
            }

            // If one of the children has alt text, we are ok
            if (child.getName().equalsIgnoreCase("img")) {
                String altAttr = child.getAttribute("alt");
                if (altAttr != null && altAttr.length() != 0 ) {
                    break;
                }
            }
        }
        
        if (child == null) {
            // the anchor has no text and no child with content
            tool.addError(node, Messages
                    .getString("LinksHaveContent.0"), null, null, null,
                    "LinksHaveContent");
            return;
        }
        return;
    }


    
    public Object newInstance() {
        return this;
    }
}
