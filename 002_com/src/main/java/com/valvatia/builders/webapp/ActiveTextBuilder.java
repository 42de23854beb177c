package com.valvatia.builders.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;

public class ActiveTextBuilder extends TextBuilder
{

    /**
     * Wraps the text in an anchor whose href is built from the scheme and the text.
     */
    protected void processText(IXml element, String text, boolean quote, boolean replaceTarget, String lookupTable)
    {
        // The scheme is inserted as-is into the href expression below, so it must already be a
        // valid Java expression.
        String scheme = getIndirectStringInput("Scheme", ""); //$NON-NLS-1$ //$NON-NLS-2$
       
        // JSP support...
        boolean needsJSPWrapper = false;
        String href = null;
        
        // replace any indirect references.
        if (text.indexOf("${") >= 0) //$NON-NLS-1$
        {
            text = generateIndirectReference(text, "String"); //$NON-NLS-1$
            // The href is captured before any lookup-table wrapping, so the link uses the raw
            // value while the label may show the looked-up text.
            href = text;
            needsJSPWrapper = true;
        }
        else
        {
            // Literal text is quoted so it becomes a Java string literal inside the addScheme
            // call.
            href = StringUtil.strcat("\"", escapeJavaString(text), "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        // surround value with instance lookup table ...
        if (lookupTable != null && !lookupTable.equalsIgnoreCase("None"))
        {
            // Indirect text is already a Java expression; only literal text needs quoting.
            if (!needsJSPWrapper)
            {
                text = StringUtil.strcat("\"", escapeJavaString(text), "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }

            // Example: lookup "Colors" and text "red" give
            // DataConverter.toString(webAppAccess.callMethod("ColorsToLabel", "red")).
            text = StringUtil.strcat("DataConverter.toString(webAppAccess.callMethod(\"", lookupTable, "ToLabel", "\", ", text, "))"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            needsJSPWrapper = true;
            
        }        
                        
        if (needsJSPWrapper)
        {
            // Forces JSP rendering from String to JSP bit.
            text = StringUtil.strcat("<%= JSPSupport.stringValue(", text, ", ", Boolean.toString(quote), ") %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        else if (quote)
        {
            // quote the text if needed...
            text = JSPSupport.stringValue(text, quote);
        }        

        IXml anchor = XmlUtil.create("a"); //$NON-NLS-1$
        anchor.setAttribute("href", "<%= com.valvatia.builders.webapp.methods.ActiveTextHelper.addScheme(" + scheme + ", " + href + ") %>");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        IXml code = XmlUtil.createRawTextElement(text);   
        anchor.addChildElement(code);
        
        // we  have to put the anchor into the right place in the DOM tree.
        if (replaceTarget)
        {
            replaceElement(element, anchor);
        }
        else
        {
            element.addChildElement(anchor);
        }
    }
    

    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        return new ActiveTextBuilder();
    }


}
