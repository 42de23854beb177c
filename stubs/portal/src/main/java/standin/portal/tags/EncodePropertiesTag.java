/*
 * Stand-in for the portal's click-to-action tag C2A:encodeProperties (tag library /WEB-INF/tld/c2a.tld;
 * the portal provides the real one at run time).
 */
package standin.portal.tags;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes its body, then one link (named by caption) for each target action wired to the type of a
 * C2A:encodeProperty inside it, which runs that action with the property's value.
 */
public class EncodePropertiesTag extends TagSupport {
    private String caption, description;
    private final List properties = new ArrayList();

    public void setCaption(String caption) { this.caption = caption; }
    public void setDescription(String description) { this.description = description; }

    void add(String namespace, String type, String value) {
        properties.add(new String[] { namespace, type, value });
    }

    public int doStartTag() {
        properties.clear();
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        for (int i = 0; i < properties.size(); i++) {
            String[] p = (String[]) properties.get(i);
            EncodePropertyTag.writeLinks(pageContext.getOut(), p[0], p[1], p[2], caption, description);
        }
        return EVAL_PAGE;
    }
}
