/*
 * Stand-in for the portal's tag portletAPI:init (tag library /WEB-INF/tld/portlet.tld; the portal
 * provides the real one at run time).
 */
package standin.portal.tags;

import javax.servlet.jsp.tagext.TagSupport;

/** Makes the portlet request, response and config that the container gives the page its page attributes. */
public class InitTag extends TagSupport {
    public int doStartTag() {
        pageContext.setAttribute("portletRequest", pageContext.getRequest().getAttribute("javax.portlet.request"));
        pageContext.setAttribute("portletResponse", pageContext.getRequest().getAttribute("javax.portlet.response"));
        pageContext.setAttribute("portletConfig", pageContext.getRequest().getAttribute("javax.portlet.config"));
        return SKIP_BODY;
    }
}
