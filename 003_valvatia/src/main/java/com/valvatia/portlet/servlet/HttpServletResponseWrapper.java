/*
 * Adapts a portlet response for servlet-style code. Each call goes to presponse, and instanceof
 * checks pick which portlet type can serve it. An ActionResponse takes redirects, and every other
 * response type ignores them. Both types encode URLs. Character encoding is applied by rewriting
 * the content type, so it takes effect only on a response whose content type is already set.
 */
package com.valvatia.portlet.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.portlet.ActionResponse;
import javax.portlet.PortletResponse;
import javax.portlet.RenderResponse;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Presents a PortletResponse as an HttpServletResponse. Headers, status codes, cookies and content
 * length are silently dropped; an error's message is written in place of the content. Writer,
 * content type, buffer and locale work only on a RenderResponse.
 */
public class HttpServletResponseWrapper implements HttpServletResponse
{
  
  PortletResponse presponse;
  
  public HttpServletResponseWrapper(PortletResponse response)
  {
    presponse = response;
  }
  
  public PortletResponse getPortletResponse()
  {
    return presponse;
  }
  
  public void addCookie(Cookie cookie)
  {
  }

  public boolean containsHeader(String name)
  {
    return false;
  }

  /**
   * All four encode methods pass through to the portlet encodeURL, so redirect URLs get no
   * separate handling.
   */
  public String encodeURL(String url)
  {
    return presponse.encodeURL(url);
  }

  public String encodeRedirectURL(String url)
  {
    return presponse.encodeURL(url);
  }

  public String encodeUrl(String url)
  {
    return presponse.encodeURL(url);
  }

  public String encodeRedirectUrl(String url)
  {
    return presponse.encodeURL(url);
  }

  /**
   * The status code is not used, so only the message reaches the page. On an ActionResponse
   * getWriter gives null and the error is dropped without an exception.
   */
  public void sendError(int statusCode, String message) throws IOException
  {
    PrintWriter writer = getWriter();
    if (writer != null)
    {
      writer.print(message);
    }
  }

  public void sendError(int statusCode) throws IOException
  {
    // The code becomes the message, so sendError(404) prints "404".
    sendError(statusCode, String.valueOf(statusCode));
  }

  public void sendRedirect(String location) throws IOException
  {
    // On a RenderResponse the redirect is silently ignored.
    if (presponse instanceof ActionResponse)
    {
      ((ActionResponse)presponse).sendRedirect(location);
    }
  }

  public void setDateHeader(String name, long date)
  {
  }

  public void addDateHeader(String name, long date)
  {
  }

  public void setHeader(String name, String value)
  {
  }

  public void addHeader(String name, String value)
  {
  }

  public void setIntHeader(String name, int value)
  {
  }

  public void addIntHeader(String name, int value)
  {
  }

  public void setStatus(int sc)
  {
  }

  public void setStatus(int sc, String sm)
  {
  }

  public String getCharacterEncoding()
  {
    if (presponse instanceof RenderResponse)
    {
      return ((RenderResponse)presponse).getCharacterEncoding();
    }
    return null;
  }

  /**
   * Null in both branches, so content must be written through getWriter.
   */
  public ServletOutputStream getOutputStream() throws IOException
  {
    if (presponse instanceof RenderResponse)
    {
      return null;
    }
    return null;
  }

  public PrintWriter getWriter() throws IOException
  {
    if (presponse instanceof RenderResponse)
    {
      return ((RenderResponse)presponse).getWriter();
    }
    return null;
  }

  public void setContentLength(int len)
  {
    
  }

  public void setContentType(String type)
  {
    if (presponse instanceof RenderResponse)
    {
      ((RenderResponse)presponse).setContentType(type);
    }
  }

  public void setBufferSize(int size)
  {
    if (presponse instanceof RenderResponse)
    {
      ((RenderResponse)presponse).setBufferSize(size);
    }
  }

  public int getBufferSize()
  {
    if (presponse instanceof RenderResponse)
    {
      return ((RenderResponse)presponse).getBufferSize();
    }
    return 0;
  }

  /**
   * No-op; the render response flushes itself and isCommitted reports its state.
   */
  public void flushBuffer() throws IOException
  {
  }

  public boolean isCommitted()
  {
    if (presponse instanceof RenderResponse)
    {
      return ((RenderResponse)presponse).isCommitted();
    }
    return false;
  }

  public void reset()
  {
    if (presponse instanceof RenderResponse)
    {
      ((RenderResponse)presponse).reset();
    }
  }

  public void resetBuffer()
  {
    if (presponse instanceof RenderResponse)
    {
      ((RenderResponse)presponse).resetBuffer();
    }
  }

  /**
   * Ignored even on a RenderResponse, although getLocale reads from it.
   */
  public void setLocale(Locale loc)
  {
  }

  public Locale getLocale()
  {
    if (presponse instanceof RenderResponse)
    {
      return ((RenderResponse)presponse).getLocale();
    }
    return null;
  }

  public String getContentType()
  {
    if (presponse instanceof RenderResponse)
    {
      return ((RenderResponse)presponse).getContentType();
    }
    return null;
  }

  /**
   * The portlet response takes the encoding with the content type, so it applies once a content
   * type is set: "text/html" becomes "text/html;charset=UTF-8".
   */
  public void setCharacterEncoding(String charset)
  {
    String type = getContentType();
    if (type != null)
    {
      // Any parameters after the first ';' are replaced, so "text/html;charset=ISO-8859-1" becomes
      // "text/html;charset=UTF-8". An ActionResponse has no content type, so nothing changes.
      int semi = type.indexOf(';');
      setContentType((semi == -1 ? type : type.substring(0, semi)) + ";charset=" + charset);
    }
  }
}
