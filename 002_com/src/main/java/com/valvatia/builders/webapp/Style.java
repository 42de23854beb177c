/*
 * Runs outside the Construction phase, reading a page name and a list of style entries, and
 * setting the "class" and/or "style" attribute on each entry's tagged element through an
 * AttributeSetter. Each setter is given a page location that starts as a simple name search and is
 * then refined by parsing it against the web app and skipping HTMLWrapper elements. The webApp
 * field is set at the start of every call and read by setPagelocation, so that helper depends on
 * doBuilderCall running first. Around each setter invocation, the MakeControlGenElements attribute
 * of the generation context is forced to "false" and then restored.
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
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

/**
 * Applies CSS classes and inline styles to the tagged elements of a page.
 * The work is deferred past the construction phase.
 */
public class Style implements WebAppBuilder
{
    /**
     * Assigned on each doBuilderCall; setPagelocation uses it to parse locations and fetch pages.
     */
    private WebApp webApp;

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
        this.webApp = webApp;
        
        // In the Construction phase no styles are applied; the call is handed to deferBuilderCall
        // for PostConstruction, and only a call in a later phase reaches the else branch.
        if (genContext.getGenerationPhase().equals("Construction"))
        {
            genContext.deferBuilderCall("PostConstruction", builderCall);
        }
        else
        {
    	    String name      = builderInputs.getString("PageName", null);
            // If either PageName or Styles is missing, the call does nothing and adds no message.
            if (name != null)
            {
                IXml styles = builderInputs.getXml("Styles", null);
                if (styles != null)
                {
                    Iterator<IXml> iter = styles.getChildren().iterator();
                    while (iter.hasNext()) {
                        IXml style = iter.next();
                        String element = style.getText("Tag");
                        
                        // Entries with a missing or empty Tag are skipped silently. An entry may
                        // set a class, a style, both, or neither; for example, Tag "header" with
                        // Class "big" and an empty Value runs only addCssClass.
                        if (element != null && element.length() != 0) {
                            String cssClass  = style.getText("Class");
                            String cssStyle  = style.getText("Value");
                            String overwrite = style.getText("Overwrite");

                            if ((cssClass != null) && (cssClass.length() != 0)) {
                                addCssClass(cssClass, overwrite, genContext, builderCall, name, element);
                            }
                            if ((cssStyle != null) && (cssStyle.length() != 0)) {
                                addStyle(cssStyle, overwrite, genContext, builderCall, name, element);
                            }
                        }
                    }
                }
            }
        }
	}
    
    /**
     * The entry's Overwrite text controls how an existing class value is handled, and class names
     * are separated by a space. If setPagelocation returns false, no attribute is set.
     */
    private void addCssClass(String cssClass, String overwrite, GenContext genContext, BuilderCall builderCall, String page, String tag)
    {
        AttributeSetter attrib = new AttributeSetter(builderCall, genContext);
        if (setPagelocation(page, tag, attrib, builderCall))
        {
            attrib.setAttributeName("class");
            attrib.setAttributeValue(cssClass); 
            attrib.setHandleExisting(overwrite);
            attrib.setSeparator(" ");
            
            invokeAttributeBuilder(genContext, attrib);
        }
    }
    
    private void addStyle(String style, String overwrite, GenContext genContext, BuilderCall builderCall, String page, String tag)
    {
        AttributeSetter attrib = new AttributeSetter(builderCall, genContext);
        if (setPagelocation(page, tag, attrib, builderCall))
        {
            attrib.setAttributeName("style");
            attrib.setAttributeValue(style);
            // An inline style always replaces the existing style attribute; the overwrite argument
            // passed in is not used here.
            attrib.setHandleExisting("Replace");
            
            invokeAttributeBuilder(genContext, attrib);
        }
    }
    
    private void invokeAttributeBuilder(GenContext genContext, AttributeSetter attrib)
    {
        // The previous value, possibly null, is saved and restored in the finally block, so later
        // builders see the original setting even if invokeBuilder throws.
        String makeGenElementStr = (String)genContext.getAttribute(MAKE_CONTROL_GEN_ELEMENTS); 
        try {
            genContext.setAttribute(MAKE_CONTROL_GEN_ELEMENTS, "false");
            attrib.invokeBuilder();
        } finally {
            genContext.setAttribute(MAKE_CONTROL_GEN_ELEMENTS, makeGenElementStr);
        }
    }
    
    /**
     * Returns false, with a message on the call, only when the parse finds no entries. A parse
     * exception keeps the simple name-search location and still returns true.
     */
    private boolean setPagelocation(String page, String tag, AttributeSetter attrib, BuilderCall builderCall)
    {
        Object nPageLocation = createSimplePageLocation(page, tag);
        
        try
        {
            PageLocation loc = PageLocationParser.parse(null, (IXml)nPageLocation, webApp);
            
            Collection<PageLocationEntry> entries = loc.getLocations();
            PageLocationEntry[] entry = entries.toArray(new PageLocationEntry[entries.size()]);
            // An empty result means the tag was not found on the page; the warning is formatted
            // with the page and tag names.
            if (entry.length == 0)
            {
                String fmt  = Messages.getString("AttributeSetterBuilder.PageLocationError"); //$NON-NLS-1$
                String msg  = StringUtil.printf(fmt, page, tag);
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                return false;
            }
            
            IXml element;
            
            // Skip HTMLWrapper elements down to the wrapped element.
            for (element=entry[0].getLocation(); element!=null && "HTMLWrapper".equalsIgnoreCase(element.getName()); element=element.getFirstChildElement()) {}
            
            // After the loop, element is the first non-HTMLWrapper element under the first entry
            // only, or null if the wrapper chain runs out; a null keeps the simple location.
            if (element != null) {
                Page dPage = webApp.getPage(page);
                // The simple name-search location is replaced by one built from the page and the
                // resolved element.
                nPageLocation = PageLocationConstructor.createPageLocation(dPage, element);
            }
        }
        catch(PageLocationParseException ex) { /* ignore */
        }
        
        // This is the refined location, or the simple name-search XML when parsing threw or no
        // element was resolved.
        attrib.setPageLocation(nPageLocation);
        
        return true;
    }
    
    /**
     * Builds a SimplePageLocation element with Page and NameSearch children, which locates the
     * element by its name on the given page.
     */
    private IXml createSimplePageLocation(String pageName, String tag)
    {
        IXml pagelocation = XmlUtil.create("SimplePageLocation"); //$NON-NLS-1$
        pagelocation.addChildWithText("Page", pageName); //$NON-NLS-1$
        pagelocation.addChildWithText("NameSearch", tag); //$NON-NLS-1$
        
        return pagelocation;
    }
    
    // Constants
    private static final String MAKE_CONTROL_GEN_ELEMENTS = "MakeControlGenElements"; //$NON-NLS-1$
    
    /**
     * Builder input names; doBuilderCall reads PageName and Styles using the same literal strings
     * rather than these constants.
     */
    public interface Constants
    {
        public static final String Name          = "Name"; //$NON-NLS-1$
        public static final String PageName      = "PageName"; //$NON-NLS-1$
        public static final String Styles         = "Styles"; //$NON-NLS-1$
        public static final String ExternalCss  = "ExternalCss"; //$NON-NLS-1$
    }
}
