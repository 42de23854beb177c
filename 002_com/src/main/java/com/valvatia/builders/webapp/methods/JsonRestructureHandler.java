/*
 * Converts a feed whose content is a single JSON string, with no child elements, into XML through
 * JSONUtil, treating design-time and runtime feeds alike; canProcess checks that shape and
 * validity, and subclasses may override getConversionHandler.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.JSON2XMLHandler;
import com.valvatia.util.JSON2XMLHandlerImpl;
import com.valvatia.util.JSONUtil;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

public class JsonRestructureHandler  implements RestructureFeedData
{
    public boolean canProcess(IXml feed)
    {
        if (feed != null && feed.getFirstChildElement() == null && !StringUtil.isEmpty(feed.getText()))
        {
            return JSONUtil.isValid(feed.getText());
        }
        return false;
            
    }

    public String getName()
    {
        return "JSON Handler";
    }

    public IXml processDesigntimeFeed(IXml feed)
    {
        return processRuntimeFeed(feed);
    }

    public IXml processRuntimeFeed(IXml feed)
    {
        // Any failure is printed and swallowed, and the caller receives this element named "empty"
        // instead.
        IXml results = XmlUtil.create("empty");
        try
        {
            String json = feed.getText();
            results =  JSONUtil.json2Xml(json, getConversionHandler());
        } catch (Throwable e)
        {
            e.printStackTrace();
        } 
         return results;
    }
    
    protected JSON2XMLHandler getConversionHandler()
    {
        return new JSON2XMLHandlerImpl();
    }

}
