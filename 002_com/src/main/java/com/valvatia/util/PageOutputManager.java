package com.valvatia.util;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * Contains various static methods useful for managing
 * the output of JSP Pages.  To register a special writer
 * for use within a page call the setCurrentOutput() method.  Then
 * calls to getJspWriter will return the override writer instead
 * of the passed in jsp writer.  This also respects the output cache.
 * Writes will be performed on both the cache and the override writer.
 * @see javax.servlet.jsp.JspWriter
 * @see javax.servlet.jsp.JspContext#getOut()
 */
public abstract class PageOutputManager
{
   /**
    * Key to look up the output cache writer.
    */
   public final static String OUTPUT_CACHE_KEY = "valvatia.OutputCache";
   /**
    * The key to look up an override output writer to use.
    */
   public final static String OVERRIDE_JSP_WRITER_KEY = "valvatia.OverrideJspWriter";
   
   /**
    * Takes the passed in JspWriter and returns
    * a jsp writer to use.
    * If there is an override writer set this will
    * be returned instead of the passed in writer.
    * If there is a cache writer set this will also
    * cause the returned writer to return
    * an acceptable write.  That is it will
    * write both writers.
    * @param request A request to look for contextual information.
    * @param out A default writer to use if nothing is found.
    * @return A jsp writer to use.
    */
   public static JspWriter getJspWriter(HttpServletRequest request,JspWriter out)
   {
      // An override replaces the passed writer. If an output cache is also present, the result
      // writes to both the cache and the chosen writer.
      JspWriter override = getCurrentOutput(request);
      if (override != null)
         out = override;
         
      PrintWriter outputCache = (PrintWriter)request.getAttribute(OUTPUT_CACHE_KEY);
      if (outputCache != null)
         return new DualJspWriter(outputCache,out);
      return out;
   }
   
   /**
    * Flush the passed in JspWriter.
    * Writers that are null or BodyContent instances are not flushed,
    * and any exception thrown while flushing is ignored.
    */
   public static void flush(JspWriter out)
   {
      // BodyContent is skipped because the JSP API defines its flush() to throw IOException. A
      // null writer is silently accepted.
      if (out == null || (out instanceof BodyContent))
         return;
      try
      {
         out.flush();
      }
      catch (Exception e)
      {
         //Ignore
      }
   }
   
   
   /**
    * Sets up an override output writer to use.  Call this and calls
    * to getJspWriter will return this writer instead of what
    * would normally be returned.
    * @param request A request for some contextual info.  (Different threads).
    */
   public static void setCurrentOutput(HttpServletRequest request,JspWriter out)
   {
      // Stored as a request attribute, so the override lasts only for this request and is shared
      // by everything handling it. Passing null removes the attribute.
      request.setAttribute(OVERRIDE_JSP_WRITER_KEY,out);
   }
   
   /**
    * Returns the current override output writer (as placed in the request).
    * @param request The request holding the override writer.
    */
   public static JspWriter getCurrentOutput(HttpServletRequest request)
   {
      // Null when no override has been set for this request.
      return (JspWriter)request.getAttribute(OVERRIDE_JSP_WRITER_KEY);
   }
      
   
}
