package com.valvatia.webapp.util;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;
import com.valvatia.webapp.Page;

import java.util.Iterator;
import java.util.List;

public class JSPUtils {
    
    private static final String UNIQUE_NAME_PROPERTY = "valvatia.unique_name.";

    /**
     * The name of the JSP local that holds the Variables of the model; the page header code of
     * each generated JSP declares it.
     */
    public static final String WPF_VARIABLES = "wpfVariables";

    /** The request attribute holding the resources already written in the request. */
    private static final String RESOURCE_TRACKING_MAP = com.valvatia.webapp.engine.pageprocessor.JSPPageProcessor.WPF_REQUEST_RESOURCE_TRACKING_MAP;
    
    public static void addTagLibCall(Page page, IXml element, String uri, String prefix, IXml tag) {
        addTagLibCall(page, element, uri, prefix, tag, false);
    }
    
    public static void addTagLibCall(Page page, IXml element, String uri, String prefix, IXml tag, boolean replaceNode) {
        addTagLibDirective(page, uri, prefix);
        // The taglib directive is still added when the tag has no name. In that case the element
        // is left unchanged.
        if (tag.getName() == null || tag.getName().length() <= 0)
        	return;
        
        if (!replaceNode)
        {
        	// Wraps the element's children: they move under the tag, and the tag becomes the
        	// element's only child. With replaceNode, the tag takes the element's place instead.
        	List children = element.getChildren();
        	element.removeChildren();
        	Iterator iter = children.iterator();
        	
        	while (iter.hasNext())
        	{
        		IXml child = (IXml)iter.next();
        		tag.addChildElement(child);
        	}        	
        	element.addChildElement(tag);
        }
        else    	
        	BaseWebAppControlBuilder.replaceElement(element,tag);
    }
    
    public static void addTagLibDirective(Page page, String uri, String prefix) {
        
        // An empty or null uri or prefix adds nothing.
        if (uri == null || uri.length() == 0 || prefix == null || prefix.length() == 0) {
            return;
        }
        
        String s = new StringBuffer ( "<%@ taglib uri=\"").append(uri).append ("\" prefix=\"").append(prefix).append("\"%>\n").toString();
        addContentToPageHeader(page, s);
    }
    
    public static void addImportsDirective(Page page, String packageName) {
        String s = new StringBuffer ( "<%@ page import=\"").append(packageName).append("\"%>\n").toString();
        addContentToPageHeader(page, s);
    }
    
    public static void addContentToPageHeader(Page page, String content) {
        IXml header = getPageHeaderContent(page);
        
        String s = header.getText();
        // Substring check on the header text, so repeating the same directive adds it only once.
        if (s == null || s.indexOf(content) < 0) {
            header.addCDATASection(content);
        }
    }
    
    public static IXml getPageHeaderContent(Page page) {
        
        IXml html = page.getContents();
        IXml header = html.getFirstChildElement();
        // The header is the first child marked _PageHeader="true". Otherwise a new one is created
        // and inserted before the first child.
        if(header == null || !"true".equals(header.getAttribute("_PageHeader")))
        {        
            header = XmlUtil.create("HTMLContent");
            header.setAttribute("_PageHeader", "true");        
            IXml first = html.getFirstChildElement();
            if (first != null) {
                if (first.getParentElement() != html) {
                    html.moveContent(html);
                }
                html.insertBefore(header, first);
            } else {
                html.addChildElement(header);
            }
        }
        return header;
    }
    
    public static String getUniqueJavaIdentifier(Page page, String base)
    {    
        if (base == null) base = "_";
        
        String property  = StringUtil.strcat(UNIQUE_NAME_PROPERTY, base);
        Integer count = (Integer) page.getProperty(property);
        String name;
        
        // A counter per base is kept in the page properties. Base "x" yields "x", then "x0", then
        // "x1". A null base becomes "_".
        if (count != null)
        {
            name = StringUtil.strcat(base, count.toString());
            count = new Integer(count.intValue() + 1);
        }
        else
        {
            name = base;
            count = new Integer(0);
        }
        
        page.putProperty(property, count);
        return name;
    }
    
    public static void addStylesheet(Page page, String url)
    {
        if (page == null || url == null) return;
        IXml contents = page.getContents();
        if (contents == null) return;
        
        // find the head (or create--search for html section first)
        IXml head = findOrCreate(findOrCreate(contents, "html"), "head");
        if (head == null) return;            
        
        IXml link = head.addChildElement("link");
        link.setAttribute("rel", "stylesheet");
        link.setAttribute("type", "text/css");
        url = ContentHelper.generateContentURL(url);
        link.setAttribute("href", url);        
    }
    
    private static IXml findOrCreate(IXml root, String tagName)
    {            
        IXml node;
        // Looks anywhere below root, first for the lowercase name, then the uppercase one. A new
        // element is placed first in root so it comes before existing content.
        if ((node = root.findElement(new StringBuffer("//").append(tagName).toString())) != null) return node;
        if ((node = root.findElement(new StringBuffer("//").append(tagName.toUpperCase()).toString())) != null) return node;
        
        // not found--create
        IXml firstChild = root.getFirstChildElement();
        if (firstChild == null)
        {
            // fail-safe--if first child null, just append to parent as child
            return root.addChildElement(tagName);
        }
        else
        {
            // otherwise place before first child so it appears first in its parent
            node = XmlUtil.create(tagName);
            root.insertBefore(node, firstChild);
            return node;
        }
    }
    
    protected static void addContentToElement(IXml element, String content)
    {
        IXml newHtml = XmlUtil.create("HTMLContent");
        newHtml.addCDATASection(content);  
        element.addChildElement(newHtml);               
    }

    /** Inserts JSP code just before the element. */
    public static void insertCodeBefore(IXml element, String code)
    {
        element.getParentElement().insertBefore(XmlUtil.createRawTextElement(code), element);
    }

    /** Inserts JSP code after the start tag of the element, before its text and its first child. */
    public static void insertCodeAsFirstChild(IXml element, String code)
    {
        XmlElement el = (XmlElement) element;
        // the element's own text is written before all its children, so it becomes the first child
        if (!StringUtil.isEmpty(el.getData()))
        {
            el.insertBefore(new XmlText(el.getData(), el.getIsCdata()), el.getFirstChildNode(), false);
            el.removeTextNode();
        }
        el.insertBefore((XmlNode) XmlUtil.createRawTextElement(code), el.getFirstChildNode(), false);
    }

    /** Inserts JSP code before the end tag of the element, after its last child. */
    public static void insertCodeAsLastChild(IXml element, String code)
    {
        element.addChildElement(XmlUtil.createRawTextElement(code));
    }

    /** Inserts JSP code just after the end tag of the element. */
    public static void insertCodeAfterEndTag(IXml element, String code)
    {
        IXml parent = element.getParentElement();
        IXml next = element.getNextSiblingElement();
        if (next == null)
            parent.addChildElement(XmlUtil.createRawTextElement(code));
        else
            parent.insertBefore(XmlUtil.createRawTextElement(code), next);
    }

    /**
     * Wraps the element (e.g. a script or stylesheet reference) in JSP code that writes it only the
     * first time in the request that a resource of that type and key is written, so a resource
     * referenced by several pages or models of one response is loaded once.
     */
    public static void wrapResourceReference(IXml element, String type, String key)
    {
        String id = StringUtil.replace(StringUtil.replace(StringUtil.replace(type + ":" + key, "\\", "\\\\"), "\"", "\\\""), "%>", "%\\>");
        insertCodeBefore(element, "<% { java.util.Map wpfResources = (java.util.Map)request.getAttribute(\"" + RESOURCE_TRACKING_MAP
            + "\"); if (wpfResources == null) { wpfResources = new java.util.HashMap(); request.setAttribute(\"" + RESOURCE_TRACKING_MAP
            + "\", wpfResources); } if (wpfResources.put(\"" + id + "\", Boolean.TRUE) == null) { %>");
        insertCodeAfterEndTag(element, "<% } } %>");
    }

    /** Adds a script tag to the head of the page for each script reference of the page. */
    public static void addScriptReferences(Page page)
    {
        if (page == null) return;
        IXml contents = page.getContents();
        if (contents == null || page.getScriptReferences().isEmpty()) return;
        IXml head = findOrCreate(findOrCreate(contents, "html"), "head");
        // ahead of the head's inline scripts, which call the objects these files define
        IXml first = head.getFirstChildElement();
        for (Iterator i = page.getScriptReferences().iterator(); i.hasNext();)
        {
            IXml script = XmlUtil.create("script");
            if (first == null) head.addChildElement(script); else head.insertBefore(script, first);
            script.setAttribute("type", "text/javascript");
            script.setAttribute("src", ContentHelper.generateContentURL((String) i.next()));
        }
    }
}
