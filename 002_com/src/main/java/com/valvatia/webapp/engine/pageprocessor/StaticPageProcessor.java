/*
 * Streams a page's stored XML contents as HTML directly to the servlet response. The text is
 * encoded with the page's "Encoding" property, or with the platform default when that property is
 * absent or empty. Any failure is wrapped in a PageProcessorException.
 */
package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

public class StaticPageProcessor implements PageProcessor {

  public void init(Map properties) {
  }

  public Object processPage(Page page, WebAppAccess webAppAccess, boolean returnOutput) {
    IXml data = page.getContents();
    try {
      String encoding = (String) page.getProperty("Encoding");
      OutputStream out = webAppAccess.getHttpServletResponse().getOutputStream();
      OutputStreamWriter osWriter;
      if (encoding == null || encoding.length() == 0) {
        osWriter = new OutputStreamWriter(out);
      } else {
        osWriter = new OutputStreamWriter(out, encoding);
      }
      Writer writer = new BufferedWriter(osWriter);
      data.writeHtml(writer);
      writer.flush();
      // Flushing first pushes the buffered text out; closing the BufferedWriter also closes the
      // wrapped response output stream.
      writer.close();
      return null;
    } catch (Exception ex) {
      throw new PageProcessorException(ex);
    }
  }

}
