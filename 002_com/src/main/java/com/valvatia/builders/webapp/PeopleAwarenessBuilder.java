/*
 * Renders a person's name into a page element as a portal tag, as plain text, or as an hCard
 * microformat. Portal mode applies when the generation context has no HTTP request or the request
 * carries the portlet config attribute. The name comes from PersonName, or from Value when that is
 * empty, and is wrapped in a JSP string expression.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.PeopleAwareness;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class PeopleAwarenessBuilder extends BaseWebAppControlBuilder
{

    @Override
    protected void handleControl(Page page, IXml element)
    {
        HttpServletRequest request = (HttpServletRequest) genContext.getAttribute("BS_HTTPRequest");
        boolean portalMode = (request == null) || (request.getAttribute("valvatia.websphere.portlet.config") != null);
        String nameInput = builderInputs.getString("PersonName", null);
        String valueType = builderInputs.getString("ValueType", "LDAPDN");
        String microformatValueType = builderInputs.getString("MicroformatValueType", "email");
        // Only the exact value "Mircoformat" selects microformat output; the default "JSP" does
        // not.
        boolean microformatMode = "Mircoformat".equals(builderInputs.getString("Mode", "JSP"));

        if ((nameInput == null) || (nameInput.length() == 0))
        {
            nameInput = builderInputs.getString("Value", null);
        }
        // JSP expression printing the name reference as a string; used in the portal tag and in
        // the microformat markup.
        String nameText = "<%= JSPSupport.stringValue("
                + generateIndirectReference(nameInput, "String") + ", false) %>";

        if (!microformatMode)
        {
            // Clears the element's children, adds the portlet and people tag libraries, and emits
            // a people:person tag carrying the value type and name. It then hides the element when
            // the name input equals null.
            if (portalMode)
            {
                element.removeChildren();
                JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/portlet.tld", "portletAPI");
                JSPUtils.addContentToPageHeader(page, "\n<portletAPI:init/>\n");
                IXml tag = XmlUtil.create("people:person");
                tag.setAttribute("valueType", valueType);
                tag.setAttribute("value", nameText);
                tag.setText(nameText);
                JSPUtils.addTagLibCall(page, element,
                        "/WEB-INF/tld/people.tld", "people", tag, false);
                JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/menu.tld",
                        "menu");

                VisibilitySetter vs = new VisibilitySetter(builderCall, genContext);
                vs.setPageLocation(PageLocationConstructor.createPageLocation(page, element));
                vs.setComparisonType("HideWhenEqual");
                vs.setFirstValue(nameInput);
                vs.setSecondValue(null);
                vs.invokeBuilder();
            }
            else
            {
                // Outside portal mode, plain text is written at the builder's page location from
                // the raw name input.
                Text textBuilder = new Text(builderCall, genContext);
                textBuilder.setPageLocation(pageLocation);
                textBuilder.setText(nameInput);
                textBuilder.invokeBuilder();
            }
        }
        else
        {
            // Keeps any existing class and appends "vcard": "box" becomes "box vcard", while an
            // empty class becomes just "vcard".
            String cssClass = element.getAttribute(Constants.CLASS_ATTR);
            if (StringUtil.isEmpty(cssClass))
            {
                cssClass = "";
            }
            else
            {
                cssClass = cssClass + " ";
            }
            cssClass = cssClass + "vcard";
            element.setAttribute(Constants.CLASS_ATTR, cssClass);
            IXml anchor = XmlUtil.create("a");
            anchor.setAttribute(Constants.CLASS_ATTR, "fn");
            // The element's own text moves into the anchor and is cleared from the element; when
            // the element has no text, the anchor shows the name expression.
            String text = element.getText();
            if (StringUtil.isEmpty(text))
            {
                text = nameText;
            }
            else
            {
                element.setText(null);
            }
            anchor.setText(text);
            // Each existing child is added under the anchor, so the anchor wraps the element's
            // former content.
            Iterator i = element.getChildren().iterator();
            while (i.hasNext())
            {
                IXml child = (IXml) i.next();
                anchor.addChildElement(child);
            }
            element.addChildElement(anchor);
            // Hidden span holding the name, classed by MicroformatValueType (email by default).
            IXml span = element.addChildWithText("span", nameText);
            span.setAttribute(Constants.STYLE_ATTR, "display:none;");
            span.setAttribute(Constants.CLASS_ATTR, microformatValueType);
        }
    }
    
    /**
     * Adds the attribute names used above to the PeopleAwareness static values.
     */
    public interface Constants extends PeopleAwareness.BuilderStaticValues
    {
        String CLASS_ATTR = "class";
        String STYLE_ATTR = "style";
    }

}
