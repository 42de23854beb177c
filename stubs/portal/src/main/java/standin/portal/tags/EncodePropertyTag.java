/*
 * Stand-in for the portal's click-to-action tag C2A:encodeProperty (tag library /WEB-INF/tld/c2a.tld;
 * the portal provides the real one at run time).
 */
package standin.portal.tags;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import standin.portal.PropertyBroker;

/**
 * Offers the value to every target action wired to its type: a link for each, which runs the target
 * portlet's action with the value. Inside C2A:encodeProperties it hands the value to that tag and
 * writes no markup of its own unless generateMarkupWhenNested is true. broadcast is taken; a link
 * reaches one target, so each target keeps its own link.
 */
public class EncodePropertyTag extends TagSupport {
    private String namespace, name, type, value;
    private boolean broadcast, generateMarkupWhenNested;

    public void setNamespace(String namespace) { this.namespace = namespace; }
    public void setName(String name) { this.name = name; }
    public void setType(String type) { this.type = type; }
    public void setValue(String value) { this.value = value; }
    public void setBroadcast(String broadcast) { this.broadcast = Boolean.valueOf(broadcast).booleanValue(); }
    public void setGenerateMarkupWhenNested(String markup) { this.generateMarkupWhenNested = Boolean.valueOf(markup).booleanValue(); }

    public int doStartTag() throws JspException {
        EncodePropertiesTag properties = (EncodePropertiesTag) findAncestorWithClass(this, EncodePropertiesTag.class);
        if (properties != null)
            properties.add(namespace, type, value);
        if (properties == null || generateMarkupWhenNested)
            writeLinks(pageContext.getOut(), namespace, type, value, null, null);
        return SKIP_BODY;
    }

    /** Writes a link for each target wired to the type; caption, when given, names them all. */
    static void writeLinks(JspWriter out, String namespace, String type, String value, String caption, String description) throws JspException {
        try {
            for (Iterator i = PropertyBroker.targets(namespace, type).iterator(); i.hasNext();) {
                PropertyBroker.Target target = (PropertyBroker.Target) i.next();
                out.print("<a class=\"c2a\" href=\"" + target.url(value).replace("&", "&amp;") + "\""
                        + (description == null ? "" : " title=\"" + description + "\"") + ">"
                        + (caption == null ? target.caption : caption) + "</a>");
            }
        } catch (IOException e) {
            throw new JspException(e);
        }
    }
}
