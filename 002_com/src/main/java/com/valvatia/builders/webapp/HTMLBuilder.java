/*
 * Inserts builder-supplied HTML into a page control. addHtmlContent is static so other control
 * builders can reuse it. HTML containing "${" is rendered at runtime through
 * JSPSupport.renderHTML. Other HTML is either parsed into elements or kept as raw text, and the
 * result replaces the control or is appended inside it.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppUtil;

import java.util.Iterator;
import java.util.List;

/**
 *
 * Builder for generic HTML.
 * 
 */
public class HTMLBuilder extends BaseWebAppControlBuilder implements IExemplar {

    /**
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(Page, IXml)
     */
    protected void handleControl(Page page, IXml element) {

        String htmlStr = getBuilderInputs().getString("HTML", ""); //$NON-NLS-1$
        if (htmlStr == null) {
            return;
        }
        boolean replaceTarget =  builderInputs.getBoolean("ReplaceTargetElement",false);
        String parseMode = builderInputs.getString("ParseMode","guess");
        addHtmlContent(builderCall,this,element,htmlStr,replaceTarget,parseMode);
        // The named-element map of the page is requested again after the new content is in place.
        WebAppUtil.getNamedElementMap(page, true);
    }

    static public void addHtmlContent(BuilderCall builderCall, BaseWebAppControlBuilder controlBuilder, IXml element, String htmlStr, boolean replaceTarget, String parseMode) {
       IXml node = null;
       List nodeList = null;

       try {
            // A string with an indirect ref is evaluated at runtime,
            // so we just emit code that renders it then.
            if (htmlStr.indexOf("${")>=0) {
                htmlStr = controlBuilder.generateIndirectReference(htmlStr, "Object");
                htmlStr = StringUtil.strcat("<%= JSPSupport.renderHTML(", htmlStr, ") %>");
            } else {
                if (parseMode.equals("guess")) {
                    // In guess mode, text starting with "<%" is treated as raw JSP and anything
                    // else is fully parsed.
                    parseMode = htmlStr.startsWith("<%")?"rawText":"fullParse";
                }
                if (parseMode.equals("fullParse")) {
                    try {
                        // prevent errors when there are multiple top level elements
                        String wrappedHtml = StringUtil.strcat("<wrapper>",htmlStr,"</wrapper>");

                        // With the wrapper, "<b>a</b><i>b</i>" parses to one wrapper element with
                        // two children, and both children are inserted. A result with no name or
                        // no children is dropped.
                        node = XmlUtil.parseHtml(wrappedHtml);
                        if (node != null && (node.getName() == null || node.getName().length()==0 || node.getChildren().size() == 0)) {
                            node = null;
                        }
                        if (node != null) {
                            nodeList = node.getChildren();
                        }
                    } catch (Exception e) {
                        // A parse failure is only a warning; node and nodeList stay null, so the
                        // HTML falls back to a single raw text element.
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, e.getMessage());
                    }
                }
            }
            // if replaceTarget then replace node else create a new one
            if (node == null && nodeList == null)
            	node = XmlUtil.createRawTextElement(htmlStr);
            // Replacement uses the whole child list when parsing succeeded and the single node
            // otherwise; appending adds the parsed children one by one in order.
            if (replaceTarget) {
            	if (nodeList == null)
            		controlBuilder.replaceElement(element, node);
            	else
            		controlBuilder.replaceElement(element, nodeList);
            } else {
            	// otherwise just add it
            	if (nodeList == null)
            		element.addChildElement(node);
            	else {
            		for (Iterator i = nodeList.iterator();i.hasNext();) {
            			element.addChildElement((IXml)i.next());
            		}
            	}
            }
        } catch (Exception e) {
            // Any other failure is reported as an error on the builder call, and the element may
            // be left unchanged.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
        }
    }
    
    @Override
    protected void preprocessElement(IXml element) { //  the InnerHTML should NOT be preprocessed from its 'raw text,' because presumably it is already in a good state
        
    }

    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new HTMLBuilder();
    }
}
