/*
 * Sets attributes on several tags of one page by running an AttributeSetter for each row of the
 * Attributes input. In the Construction phase the call is deferred to PostConstruction and does
 * its work only when run in that later phase. Each row's tag becomes a SimplePageLocation name
 * search, which is parsed, stripped of HTMLWrapper elements and rebuilt as a page location for the
 * actual element. The webApp field carries the current web app from doBuilderCall into
 * setPagelocation.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

public class MultiTagAttributeSetter implements WebAppBuilder {
    /**
     * Set at the start of each doBuilderCall; it is only meaningful during that call.
     */
    private WebApp webApp;

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        this.webApp = webApp;
		if (genContext.getGenerationPhase().equals("Construction")) {   
            genContext.deferBuilderCall(
                "PostConstruction",
                builderCall);
        } else {
        	String pageName = builderInputs.getString(Constants.PageName, null);
        	if (pageName == null) {
        		return;
        	}
        	IXml entries = builderInputs.getXml(Constants.Attributes, null);
        	if (entries == null) {
        		return;
        	}
        	// Rows with an empty Tag or Attribute are skipped silently; Value and Overwrite may be
        	// null and are passed on as they are.
        	Iterator it = entries.getChildren().iterator();
        	while (it.hasNext()) {
        	    IXml entry = (IXml)it.next();
        	    String tag = entry.getText("Tag");
        	    if (tag == null || tag.length() == 0) {
        	        continue;
        	    }
        	    String attr = entry.getText("Attribute");
        	    String value = entry.getText("Value");
        	    String overwrite = entry.getText("Overwrite");
        	    if (attr == null || attr.length() == 0) {
        	        continue;
        	    }
        	    addAttribute(genContext, builderCall, pageName, tag, attr, overwrite, value);
        	}
        }
    }

    private void addAttribute(GenContext genContext, BuilderCall builderCall,
            String page, String tag, String attribute, String overwrite, String value) {
        // A fresh AttributeSetter is made for each row, so settings from one row never carry into
        // the next.
        AttributeSetter attrib = new AttributeSetter(builderCall, genContext);
        setPagelocation(page, tag, attrib);
        attrib.setAttributeName(attribute);
        attrib.setAttributeValue(value);
        attrib.setHandleExisting(overwrite);
        invokeAttributeBuilder(genContext, attrib);
    }

    private void invokeAttributeBuilder(GenContext genContext, AttributeSetter attrib) {
        // The previous value is saved so the finally block can restore it even if invokeBuilder
        // throws; the setter runs with MakeControlGenElements forced to "false".
        String makeGenElementStr = (String)genContext.getAttribute("MakeControlGenElements");
        try {
            genContext.setAttribute("MakeControlGenElements", "false");
            attrib.invokeBuilder();
        } finally {
            genContext.setAttribute("MakeControlGenElements", makeGenElementStr);
        }
    }
    
    private void setPagelocation(String page, String tag, AttributeSetter attrib) {
        Object nPageLocation = createSimplePageLocation(page, tag);
        try {
            // Only the first matching location is used below; if there are none, element stays
            // null and the simple location is kept.
            PageLocation pageLocation = PageLocationParser.parse(null, (IXml)nPageLocation, webApp);
            Collection locations = pageLocation.getLocations();
            PageLocationEntry[] entry = 
                (PageLocationEntry[])locations.toArray(
                    new PageLocationEntry[locations.size()]
                );
            // Skip any HTMLWrapper elements so that the location refers to the
            // wrapped tag itself, resolved against the page.
            IXml element = entry.length > 0 ? entry[0].getLocation() : null;
            // For example, HTMLWrapper > HTMLWrapper > span resolves to the span, because each
            // wrapper is replaced by its first child element.
            while (element != null && "HTMLWrapper".equalsIgnoreCase(element.getName())) {
                element = element.getFirstChildElement();
            }
            if (element != null) {
                Page dPage = webApp.getPage(page);
                nPageLocation = PageLocationConstructor.createPageLocation(dPage, element);
            }
        } catch (PageLocationParseException e) {
        }
        // If parsing threw or no element was found, the setter receives the unparsed
        // SimplePageLocation XML instead of a constructed location.
        attrib.setPageLocation(nPageLocation);
    }
    
    /**
     * The tag is matched by the NameSearch child.
     */
    private IXml createSimplePageLocation(String pageName, String tag) {
        IXml pagelocation = XmlUtil.create("SimplePageLocation");
        pagelocation.addChildWithText("Page", pageName);

        pagelocation.addChildWithText("NameSearch", tag);
        return pagelocation;
    }

    /**
     * Builder constants
     */
    public interface Constants
    {
        String Name = "Name";
        String PageName = "PageName";
		String Attributes = "Attributes";
    }
}
