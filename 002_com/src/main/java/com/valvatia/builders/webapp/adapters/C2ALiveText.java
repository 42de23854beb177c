package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

/**
 * Wraps a page element in a C2A source span that carries its type, value and caption.
 */
public class C2ALiveText extends CooperativePortletSourceBase {

    private static final String CLASS = "class"; //$NON-NLS-1$
    private static final String STYLE = "style"; //$NON-NLS-1$
    private static final String SPAN = "span"; //$NON-NLS-1$
    private static final String NAME = "name"; //$NON-NLS-1$
    private static final String DISPLAY_NONE = "display:none;"; //$NON-NLS-1$
    private static final String C2A_VALUE = "c2a:value"; //$NON-NLS-1$
    private static final String C2A_SOURCE = "c2a:source"; //$NON-NLS-1$
    private static final String C2A_TYPENAME = "c2a:typename"; //$NON-NLS-1$
    private static final String C2A_ANCHOR = "c2a:anchor"; //$NON-NLS-1$

    /*(non-Javadoc)
    * @see com.valvatia.builders.webapp.adapters.CooperativePortletSourceBase#handleControl(com.valvatia.webapp.Page, com.valvatia.util.IXml)
    */
    protected void handleControl(Page page, IXml element) {
        IXml parent = element.getParentElement();

        // Create a span that is used to store the source information
        String nm = element.getAttribute(NAME);
        // A span is added to the element's parent and the element is then added under it, so the
        // span holds the element together with the hidden type, value and caption data.
        IXml source = parent.addChildElement(SPAN);
        // E.g. name "price" gives "price_c2a_source_wrapper". A null name gives
        // "null_c2a_source_wrapper" through string concatenation.
        source.setAttribute(NAME, nm + "_c2a_source_wrapper"); //$NON-NLS-1$
        source.setAttribute(CLASS, C2A_SOURCE);
        source.addChildElement(element);

        // Add information to the span tag that contains type information
        String typeName = builderInputs.getString("C2AOutputName", null); //$NON-NLS-1$
        String typeNamespace = builderInputs.getString("C2AOutputNamespace", null); //$NON-NLS-1$
        // Namespace and type name joined by "#", e.g. "urn:x" and "Currency" give
        // "urn:x#Currency". A missing input shows up as the text "null".
        IXml sourceText = source.addChildWithText(SPAN, typeNamespace + "#" + typeName); //$NON-NLS-1$
        sourceText.setAttribute(CLASS, C2A_TYPENAME);
        sourceText.setAttribute(STYLE, DISPLAY_NONE);

        // add value to span tag
        String constantValue = builderInputs.getString("Value", null); //$NON-NLS-1$
        String webtoolClass;
        // Without a Value input, the wrapped element's own content is the value, so it gets
        // c2a:value. Otherwise the value goes into a hidden span and the element becomes the
        // c2a:anchor.
        if (StringUtil.isEmpty(constantValue))
            webtoolClass = C2A_VALUE;
        else {
            //indirect references are stored as ${name}, so need to manually detect them
            if (constantValue.indexOf("${") >= 0) { //$NON-NLS-1$
                // A ${...} reference is turned into a JSP expression, so the value is produced
                // when the page renders rather than stored as literal text.
                constantValue = webApp.generateIndirectReference(constantValue, "String"); //$NON-NLS-1$
                constantValue = StringUtil.strcat("<%= JSPSupport.stringValue(", constantValue, ", ", "false", ") %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            IXml valueSpan = source.addChildWithText(SPAN, constantValue);
            valueSpan.setAttribute(CLASS, C2A_VALUE);
            valueSpan.setAttribute(STYLE, DISPLAY_NONE);
            webtoolClass = C2A_ANCHOR;
        }

        // Add the C2A class to whatever was wrapped
        String c2atag = element.getAttribute(CLASS);
        // Existing classes are kept after the C2A class, e.g. "c2a:anchor bold".
        if (!StringUtil.isEmpty(c2atag))
            element.setAttribute(CLASS, webtoolClass + " " + c2atag); //$NON-NLS-1$
        else
            element.setAttribute(CLASS, webtoolClass);

        // add output caption
        String outputCaption = builderInputs.getString("C2AOutputCaption", null); //$NON-NLS-1$
        // The hidden caption paragraph is added only for a non-empty output caption.
        if (!StringUtil.isEmpty(outputCaption)) {
            // add the caption in a P tag and set display:none    
            IXml captionElement = source.addChildElement("p"); //$NON-NLS-1$
            captionElement.setAttribute("class", "c2a:display"); //$NON-NLS-1$ //$NON-NLS-2$
            captionElement.setAttribute("style", "display:none;"); //$NON-NLS-1$ //$NON-NLS-2$
            captionElement.setText(outputCaption);
        }

        // Remove file overwrite warning 
        WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
    }
}
