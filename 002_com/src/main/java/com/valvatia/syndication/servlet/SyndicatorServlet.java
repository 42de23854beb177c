package com.valvatia.syndication.servlet;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppServlet;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyndicatorServlet extends WebAppServlet {

    public final static String REDIRECT_URL = "valvatia.syndication.redirectURL";

    /** each tag in this array represents a top-level container tag to suppress when rendering this
     * page in partial mode */
    private static final String[] topLevelTags = new String[]{
        "HTML",
        "HEAD",
        "BODY"
    };

    // valvatia.page.in_foo represents whether or this page is nested within foo
    private static final String NESTING_ATTR_PFX = "valvatia.page.in_";

    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // if ".render" is not set, then we're in partial mode, otherwise full mode
        boolean isRenderRequest = req.getParameter(SyndicationURLMapper.RENDER_PARAM) != null;

        // determine redirect URL either directly from the render request (the host page's script)
        // or from the session (for partial mode), so an action goes back only to a rendering host page
        String url = req.getParameter(SyndicationURLMapper.REDIRECT_TO_PARAM);
        if (isRenderRequest && url != null && url.length() != 0) {
            req.getSession(true).setAttribute(REDIRECT_URL, url);
        } else {
            url = (String)req.getSession(true).getAttribute(REDIRECT_URL);
        }

        if (!isRenderRequest) {
            req.setAttribute("valvatia.webapp.engine.WebAppAccessImpl.RENDERING_MODE_KEY", "silent");

            if (url != null && url.length() > 0) {
                req.setAttribute("valvatia.ProcessedPage", "true");
            }
        }

        // hide the appearance of any top-level tags (HTML, HEAD, BODY) because only one copy of the
        // page should contain this content and that is only the outermost page in the case of nesting
        suppressTopLevelTags(req);

        super.doPost(req, res);

        if (isRenderRequest) {
            // nothing more to do, we are rendering so therefore we want the current page's content
            // to appear, not a redirect
        } else {
            // restore url from session in case it changed during this request
            String urlInSession = (String)req.getSession(true).getAttribute(REDIRECT_URL);
            if (urlInSession != null && urlInSession.length() > 0) {
                url = urlInSession;
            }
        }

        // handle the redirect back to the calling page
        if (!isRenderRequest && url != null && url.length() > 0) {

            // decode url, i.e. %20 and such
            url = URLDecoder.decode(url);

            // ensure the session ID is in the URL
            if (!BSConfig.getPropertyBoolean("valvatia.syndication.omitSessionID") &&
                !req.isRequestedSessionIdFromCookie()) {
                url = addSessionID(req, url);
            }

            res.sendRedirect(url);
        }
    }

    private String addSessionID(HttpServletRequest req, String url) {
        String delim = "?";
        if (url.indexOf('?') >= 0) {
            delim = "&";
        }

        if (url.indexOf('?') > 0 && url.indexOf(SyndicationURLMapper.SID_PARAM) > 0) {
            return url;
        }
        int end = url.indexOf('#');
        String start;
        String remainder;
        if (end > 0) {
            start = url.substring(0, end);
            remainder = url.substring(end);
        } else {
            start = url;
            remainder = "";
        }

        url = StringUtil.strcat(start, delim, SyndicationURLMapper.SID_PARAM, "=", req.getSession().getId(), remainder);
        return url;
    }

    /**
     * When rendering this page inline as part of a nesting container, we want all top-level tags
     * (HEAD, HTML, BODY) to be suppressed as only one of each can appear on a given page.  This
     * method hides these container tags by setting a flag in the request for each of the
     * top-level tags.
     */
    private void suppressTopLevelTags(HttpServletRequest req) {
        String tagType;
        String attrKey;
        for (int i = 0; i < topLevelTags.length; i++) {
            tagType = topLevelTags[i];
            attrKey = StringUtil.strcat(NESTING_ATTR_PFX, tagType);
            req.setAttribute(attrKey, "true");
        }
    }
}
