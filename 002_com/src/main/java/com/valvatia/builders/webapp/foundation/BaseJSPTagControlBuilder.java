/*
 * Turns a control element into a prefixed JSP custom tag element and registers the matching taglib
 * directive in the page header. handleControl drops the children unless keepChildren allows them,
 * renames the element to prefix:tagname, lets subclasses fill it through buildTag, and can add a
 * bs:action child. It then adds the directive, and any exception becomes an error message on the
 * builder call instead of propagating. Directives share one HTMLContent element marked
 * JSPHeader="true", kept as the first child of the page contents, and each directive string is
 * added at most once.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * This builder converts a valvatia:<i>tagname</i> element to a <i>prefix</i>:<i>tagname</i> 
 * element. This base class can be used to make many simple JSP tag builders.
 * <p>
 * Optionally, the builder may also add an &lt;bs:action&gt; tag.
 *
 */
public abstract class BaseJSPTagControlBuilder extends BaseWebAppControlBuilder {
    
    protected abstract String getTagName();
    
    @Override
    protected void handleControl(Page page, IXml control) {
        try {
            // Children are cleared before buildTag and setAction run, so any bs:action or
            // bs:inputMapping they add is never removed here.
            if (!keepChildren(page, control)) {
                control.removeChildren();
            }
            
            control.setName(getPrefix() + ":" + getTagName());
            buildTag(page, control);
            if (isActionTag()) {
            	setAction(page, control);
            }
            
            // Need to add JSP directive.
            addTagLibDirective(page, getTagLib(), getPrefix());
        }catch(Exception e) {
            // Errors from setAction, such as an unknown action type, surface here as builder
            // messages, and the taglib directive is then not added.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
        }
    }
    
    protected boolean isActionTag() {
    	return false;
    }
    
    protected void buildTag(Page page, IXml element) {}
    
    /**
     * ActionType defaults to "form". The bs:action child is appended before the type is checked,
     * so an invalid type leaves an empty action element behind when the exception is thrown.
     */
    protected void setAction(Page page, IXml element) {
        // Get the action type
        String actionType = getBuilderInputs().getString("ActionType", "form");
	    // Add the action
	 	IXml action = element.addChildElement("bs:action");
	 	    
	 	// Each known type copies only its own inputs. For example, "form" maps Form, Target and
	 	// Action to the form, target and action attributes, and "link" maps URL to link.
	 	if ("form".equals(actionType)) {
	 		action.setAttribute("type", actionType);
	     	addOptionalAttribute("Form", "form", action);	
	     	addOptionalAttribute("Target", "target", action);
	        addOptionalAttribute("Action", "action", action);
	    } else if ("link".equals(actionType)) {
	        action.setAttribute("type", actionType);
	        addOptionalAttribute("URL", "link", action);
	    } else if ("script".equals(actionType)) {
	        action.setAttribute("type", actionType);
	        addOptionalAttribute("Script", "script", action);
	    } else {
	        String msg = StringUtil.printf(
				com.valvatia.builders.webapp.foundation.Messages.getString(
						"BaseJSPTagControlBuilder.invalid_action_type"),
				actionType);
	        throw new IllegalArgumentException(msg);
	    } 
	   
	    // Add the inputMapping element (optional)
	    String inputName = getBuilderInputs().getString("InputName", null);
	    // The inputMapping element is added only when both InputName and InputValue are non-empty.
	    if (inputName != null && inputName.length() > 0) {
	 	   String inputValue = getBuilderInputs().getString("InputValue", null);
	 	   if (inputValue != null && inputValue.length() > 0) {
	 	   	IXml inputMap = element.addChildElement("bs:inputMapping");
	 	   	inputMap.setAttribute("name", inputName);
	 	   	inputMap.setAttribute("value", inputValue);
	 	   }
	    }
    }
    
    /**
     * Return true if the original subelements should be kept as the subelements
     * of the converted element. Otherwise, the subelements are removed.
     * @param page
     * @param element
     * @return boolean
     */
    protected boolean keepChildren(Page page, IXml element) {
        return false;
    }
    
    protected String getPrefix() {
        return "bs";
    }
  
    protected String getTagLib() {
        return "/WEB-INF/bs_controls.tld";
    }
    
    
    protected void addOptionalAttribute(String inputName, String attr, IXml element) {
        String val = getBuilderInputs().getString(inputName, null);
        // Only a null value is skipped, so an empty input still sets an empty attribute.
        if (val == null) {
            // No value
            return;
        }
        element.setAttribute(attr, val);
    }
    
    protected void addTagLibCall(Page page, IXml element, String uri, String prefix, IXml tag) {
        addTagLibCall(page,element,uri,prefix,tag,false);
    }
    
    protected void addTagLibCall(Page page, IXml element, String uri, String prefix, IXml tag, boolean addTempBaseTag) {
        addTagLibDirective(page, uri, prefix);
        // A tag with a null or empty name adds only the directive and no content.
        if (tag.getName() != null && tag.getName().length() > 0) {
            String s = tag.toString();
            String oldBase = null;
            if (addTempBaseTag) {
                // If the page has a base tag, precede the output with a local base tag
                // relative to the root and restore the page's base tag after it.
                oldBase = findBaseTag(page);
                if (oldBase != null) {
                    // The local base tag is added only when the page has a BASE element, so pages
                    // without one get the tag output alone.
                    String baseTag = "<LDT:LocalBase lBaseRelPath=\"/\" />";
                    addContentToElement(element,baseTag);
                }   
            }
            addContentToElement(element, s);
            // oldBase is non-null only when addTempBaseTag was set and a BASE element was found.
            // Appending its text after the tag restores the page's base.
            if (oldBase != null) {
                addContentToElement(element, oldBase);
            }
        }
    }
    
    private String findBaseTag(Page page) {
        IXml pageData = page.getContents();
        XmlTreeWalker walker = new XmlTreeWalker(pageData);
        // Takes the first element named BASE in the walker's traversal order, or null if there is
        // none.
        IXml base = walker.getNext("BASE");
        
        if (base == null)
            return null;
        
        return base.toString();
    }
    
    
    

    protected void addTagLibDirective(Page page, String uri, String prefix) {
        // A missing or empty uri or prefix makes this a no-op.
        if (uri == null || uri.length() == 0 || 
            prefix == null || prefix.length() == 0) {
            return;
        }
        String s = "<%@ taglib uri=\"" + uri + "\" prefix=\"" + prefix + "\"%>\n";
        addContentToPageHeader(page, s);
    }
    
    protected void addImportsDirective(Page page, String packageName) {
        String s = "<%@ page import=\"" + packageName + "\"%>\n";
        addContentToPageHeader(page, s);
    }
    
    protected void addContentToPageHeader(Page page, String content) {
        IXml header = getPageHeaderContent(page);
        String s = header.getText();
        // This works as a substring check on the header text. For example, two controls using the
        // same taglib produce only one directive.
        if (s == null || s.indexOf(content) < 0) {
            header.addCDATASection(content);
        }
    }
    
   
  
    
    protected IXml getPageHeaderContent(Page page) {
        IXml html = page.getContents();
        IXml header = html.getFirstChildElement();
        // An existing header is reused only when it is the first child element and carries
        // JSPHeader="true". Otherwise a new one is created and put in front.
        if (header == null || !"true".equals(header.getAttribute("JSPHeader"))){
            header = XmlUtil.create("HTMLContent");
            header.setAttribute("JSPHeader", "true");
            IXml first = html.getFirstChildElement();
            // For HTML being normalized, need to copy content to subelement
            if (first.getParentElement() != html) {
                html.moveContent(html);
            }
            html.insertBefore(header, first);
        }
        return header;
    }
    
    /**
     * Each call appends a new HTMLContent child holding the content as CDATA, so repeated calls
     * keep their order.
     */
    protected void addContentToElement(IXml element, String content) {
        IXml newHtml = XmlUtil.create("HTMLContent");
        newHtml.addCDATASection(content);
        
        element.addChildElement(newHtml);
    }
}
