/*
 * Turns a page element into an anchor whose href is a portal URL computed at request time. It does
 * nothing unless running on a portal or at design time. URLParams entries become a map built in a
 * scriptlet block around the element and passed to PortalURLUtil.generatePortalURL. Value replaces
 * the link text and Attributes adds HTML attributes. Any exception becomes an error message on the
 * builder call.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.adapters.PortletAdapterBuilder;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * Turns the element into a link to a portal page
 */
public class WPLinkBuilder extends BaseWebAppControlBuilder implements IExemplar
{
    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
     */
    protected void handleControl(Page page, IXml element)
    {
    	//just return with no effect if neither on portal nor in design time
    	if (!PortletAdapterBuilder.onPortal(genContext) && !genContext.isDesignTime())
    	{
    		return;
    	}
        try
        {
	        String value = builderInputs.getString("Value", null);
	        String targetContentNode = builderInputs.getString("TargetContentNode", null);
	        String layoutNode = builderInputs.getString("LayoutNode", null);
	        String portletParameterType = builderInputs.getString("PortletParameterType", null);
	        // Stays the literal null in the generated call unless URL parameters are given.
	        String paramsArg = "null";
	        IXml urlParams = builderInputs.getXml("URLParams", null);
	        if (urlParams != null)
	        {
	        	paramsArg = "params";
	        	StringBuffer paramCode = new StringBuffer();
	        	paramCode.append("java.util.Map params = new java.util.HashMap();\n");
	        	for (IXml param = urlParams.getFirstChildElement(); param != null; param = param.getNextSiblingElement())
	        	{
	        		String paramName = param.getText("Name");
	        		String paramValue = param.getText("Value");
	        		paramCode.append("params.put(\"");
	        		paramCode.append(paramName);
	        		paramCode.append("\", ");
	        		paramCode.append(generateIndirectReference(paramValue, "String"));
	        		paramCode.append(");\n");
	        	}
	        	IXml parent = element.getParentElement();
	        	// The opening { here and the closing } inserted after the element scope the params
	        	// variable to this link, so several links on one page can each declare it.
	        	parent.insertBefore(XmlUtil.createRawTextElement("<% {\n" + paramCode.toString() + "%>\n"), element);
	        	parent.insertBefore(XmlUtil.createRawTextElement("<% } %>\n"), element.getNextSiblingElement());
	        }
	        
	        element.setName("A");
	        StringBuffer href = new StringBuffer();
			// Target and layout node references are embedded as Java expressions inside this JSP
			// expression; the flag after the two false arguments is true only when
			// PortletParameterType is action.
			href.append("<%= com.valvatia.webapp.util.PortalURLUtil.generatePortalURL(webAppAccess, ");
			href.append(generateIndirectReference(targetContentNode, "String"));
			href.append(", ");
			href.append(generateIndirectReference(layoutNode, "String"));
			href.append(", null, \"normal\", false, false, ");
			href.append("action".equals(portletParameterType));
			href.append(", ");
			href.append(paramsArg);
			href.append(") %>");
	        element.setAttribute("href", href.toString());
	        if (!StringUtil.isEmpty(value))
	        {
	        	// Existing children are removed so the Value text is the only link content.
	        	element.removeChildren();
	        	element.setText(generatePageIndirectReference(value, "String"));
	        }
	        IXml htmlAttributes = builderInputs.getXml("Attributes", null);
	        if (htmlAttributes != null)
	        {
	        	for (IXml attrib = htmlAttributes.getFirstChildElement(); attrib != null; attrib = attrib.getNextSiblingElement())
	        	{
	        		String attribName = attrib.getText("Name");
	        		String attribValue = attrib.getText("Value");
	        		// Page references go straight into the markup, unlike the Java references
	        		// embedded in href.
	        		element.setAttribute(attribName, generatePageIndirectReference(attribValue, "String"));
	        	}
	        }
        }
        catch(Exception e)
        {
        	// Errors are reported on the builder call rather than thrown, so generation continues
        	// with the element possibly partly changed.
        	builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
        	e.printStackTrace();
        }
    }
    
    public Object newInstance()
    {
        return new WPLinkBuilder();
    }

}
