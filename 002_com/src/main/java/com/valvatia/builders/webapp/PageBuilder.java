package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

/**
 * Builder that adds or replaces a page from the PageData HTML. The parsed result is cached by page
 * data text outside design time.
 */
public class PageBuilder implements WebAppBuilder, IExemplar
{
    private static final String ADD_META_TAG_PROPERTY = "valvatia.page.addMetaTag";
    /**
     * A JSP expression, so the charset is filled in from the response on each request rather than
     * at generation time.
     */
    private static final String CONTENT_TYPE_CODE = "text/html; charset=<%= response.getCharacterEncoding() %>";
    /**
     * Read once when the class loads. Later changes to the property have no effect until reload.
     */
    private static final boolean forceDesigntimeCache =
        BSConfig.getPropertyBoolean("valvatia.page.builder.cacheDesignPageData", false);

    public PageBuilder()
    {

    }

    public void doBuilderCall(GenContext genContext,
                              WebApp webApp,
                              BuilderCall builderCall,
                              BuilderInputs builderInputs)
    {
        IXml parsedData;

        String builderName = builderInputs.getString("Name", null);
        if (builderName == null)
        {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                   Messages.getString("PageBuilder.Name_required_2"));
            return;
        }
        
        String pageData = builderInputs.getString("PageData", null);

        if (pageData == null)
        {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                   Messages.getString("PageBuilder.No_page_data_specified_5"));
            return;
        }
        
        // check to see if we've set the cache data
        if (genContext.isDesignTime())
        {
            builderCall.clearCacheData(null);
            parsedData = null;
        }
        else
            parsedData = builderCall.getCacheData(pageData);
        

        if (parsedData == null)
        {

            //check the BSConfig property
            boolean fullyParse = BSConfig.getPropertyBoolean("valvatia.FullyParseAllPages");
            if (!fullyParse)
            {
                //check the builder parm field
                fullyParse = builderInputs.getBoolean("FullyParse", false);
            }

            parsedData = createPage(pageData, fullyParse);

        }

        // Keeps the parse result before any URL rewriting, because this is what is cached.
        IXml dataToCache = parsedData;

        if (builderInputs.getBoolean("AbsoluteURLs", false) == true)
        {
            //work on a copy so the cached data keeps the original URLs
            parsedData = parsedData.cloneElement();

            String serverURL = ImportedPageBuilder.getServerURL(genContext);
            String contextPath = ImportedPageBuilder.getApplicationContextPath(genContext);
            // The import URL is the server URL followed by "/index.jsp". Relative URLs are
            // resolved against it.
            String importURL = serverURL + "/index.jsp";

            ContentHelper.convertToAbsoluteURLs(parsedData, importURL, contextPath);
        }

        // The rename runs before the lookup and add below, so an existing page with this name can
        // be moved aside first.
        if (builderInputs.getBoolean("RenameExisting", false))
        {
            WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
        }
        
        // first clear the existing page
        Page page = null;
        // ReplaceExisting requires the page to exist. Otherwise a level-2 message is added and
        // nothing is built. An existing page is cleared and reused, not added again.
        if (builderInputs.getBoolean("ReplaceExisting", false))
        {
            page = webApp.getPage(builderName);
            if (page == null)
            {
    			// page doesn't exist
            	builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
            	   StringUtil.printf(Messages.getString("ImportedPageBuilder.Replaced_Page_doesnt_exisit"),
            	       builderName));
    		    return;
    		}
    		page.clearContents();
        }

        if (page == null)
        {
            page = webApp.addPage(builderName);
        }

        // fill the page up

        page.getContents().copyContent(parsedData);

        // At design time data is cached only when the property forces it. The next design-time
        // call clears the cache again at the start.
        if (!genContext.isDesignTime() || forceDesigntimeCache)
        {
            builderCall.setCacheData(pageData, dataToCache);
        }

    }


    //
    // Page creation code
    //


    private IXml createPage(String pageData, boolean fullyParse)
    {

        TaggedData td = parseHtmlString(pageData, fullyParse);

        // Add content type to Head
        addEncodingMetaTag(td);

        return (td);
    }

    /**
     * Inserts a Content-Type meta tag that carries the response character
     * encoding into the head of the page, creating the head if needed.
     * Nothing is added if the head already holds a content-type meta tag,
     * if the page has no HTML element to hold a new head, or if the
     * valvatia.page.addMetaTag property is not set.
     */
    static void addEncodingMetaTag(IXml pageData)
    {
        // if the property is not set, then leave it alone
        if (!BSConfig.getPropertyBoolean(ADD_META_TAG_PROPERTY))
        {
            return;
        }
        
        if (pageData == null)
        {
            return;
        }
        
        // look for HEAD or head
        IXml head = pageData.findElement("//HEAD");
        if (head == null)
        {
            head = pageData.findElement("//head");
        }
        
        // If HEAD or head doesn't exist, then create our own
        if (head == null)
        {
            // look for HTML or html to insert before
            IXml html = pageData.findElement("//HTML");
            if (html == null)
            {
                html = pageData.findElement("//html");
            }
            
            if (html == null)
            {
                return;
            }
            
            // A created HEAD becomes the first child of the HTML element.
            IXml firstChild = html.getFirstChildElement();
            if (firstChild == null)
            {
                head = html.addChildElement("HEAD");
            }
            else
            {
                head = XmlUtil.create("HEAD");
                html.insertBefore(head, firstChild);
            }
        }
        
        // if there is some content, we need to fully parse and look
        else if (head.getFirstChildElement() != null)
        {
            // now, we are going to say the head is not empty, so do a full
            // parse
            IXml fullyParsedHead = head.cloneElement();
            reparseNodeFully(fullyParsedHead);
            // now, look for a content-type meta tag
            for (IXml child = fullyParsedHead.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
            {
                String tagName = child.getName();
                if (tagName.equalsIgnoreCase("META"))
                {
                    // ok, we got a META tag, look for an http-equiv
                    // attribute
                    String httpEquiv = child.getAttribute("http-equiv");
                    // The http-equiv value is compared ignoring case.
                    if (!StringUtil.isEmpty(httpEquiv) && httpEquiv.equalsIgnoreCase("content-type"))
                    {
                        // we are holding a content-type tag, so leave this alone
                        return;
                    }
                }
            }
        }
        
        // we need to add a content type tag!
        IXml metaTag = XmlUtil.create("META");
        metaTag.setAttribute("http-equiv", "Content-Type");
        metaTag.setAttribute("content", CONTENT_TYPE_CODE);
        head.addChildElement(metaTag);
        return;
    }
    
    /**
     * This method will do a full parse of the node that is passed to it and replace the existing
     * content.
     */
    public static void reparseNodeFully(IXml node) throws ParserException
    {
    	FastHTMLParser.reparseNodeFully(node);
    }
    

    public static TaggedData parseHtmlString(String contents, boolean parseAll)
    {
    	return FastHTMLParser.parseHtmlString(contents, parseAll);

    }


    public Object newInstance()
    {
        return new PageBuilder();
    }
}
