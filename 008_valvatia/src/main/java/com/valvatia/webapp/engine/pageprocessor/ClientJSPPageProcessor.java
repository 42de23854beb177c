package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.webapp.Page;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Converts &lt;script&gt; and &lt;/script&gt; tokens in a JSP page's content.
 * The tokens are replaced with &lt;wef.hide.script&gt; and &lt;/wef.hide.script&gt;.
 */
public class ClientJSPPageProcessor extends JSPPageProcessor {

   private static final String SCRIPT_BEGIN = "<script";
   private static final String HIDE_SCRIPT_BEGIN = "<wef.hide.script";
   private static final String SCRIPT_END = "</script>";
   private static final String HIDE_SCRIPT_END = "</wef.hide.script>";

   /**
    * Replaces all occurrences of script tokens with hide script tokens.
    * @param request The current HTTP servlet request.
    * @param webApp The Web application that the user is accessing.
    * @param page The page being rendered.
    * @return The built text that comprises the page content.
    * @exception IOException thrown when the page content cannot be built.
    */
   @Override
   protected String getContent(Page page, WebAppImpl webApp, HttpServletRequest request) throws IOException {
      String retval = super.getContent(page, webApp, request);

      // replaceAll takes a regex, but these tokens hold no metacharacters, so they match literally
      // and case-sensitively. Only the prefix is replaced, so tag attributes are kept.
      retval = retval.replaceAll(SCRIPT_BEGIN, HIDE_SCRIPT_BEGIN);
      // Doing the opening token first cannot touch closing tags, since "</script>" does not
      // contain "<script".
      retval = retval.replaceAll(SCRIPT_END, HIDE_SCRIPT_END);

      return retval;
   }
}
