package com.valvatia.util.tracing;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.PatternLayout;

/**
 * The TracingLogger supports session tracing and debugging.  It utilizes the 
 * log4j NDC information that is thread specific, which makes runtime 
 * information about the currently running session available to any logging 
 * messages written during the processing of that session.
 */
public class TracingLogger {

  /**
   * Convenience member for accessing the system-specific newline character(s).
   */
  public static final String NewLine = System.getProperty("line.separator");

  /**
   * A cache of configured instances, keyed by the category and file name 
   * supplied to the <code>getInstance()</code> factory methods.
   */
  private static final Map loggerCache = new HashMap();

  /**
   * Obtains a print-friendly string of the current call stack.
   * 
   * @return a String containing the current call stack.
   */
  public static String getCallStackThroughClass()
  {
    StringBuffer b = new StringBuffer();
    // Frame 0 is this method itself, so the trace starts at frame 1, the caller.
    StackTraceElement[] ste = new Throwable().fillInStackTrace().getStackTrace();
    String callingClass = ste[1].getClassName();
    // Frames are printed up to and including the first one from a different class, then the
    // remainder is summarised. With 10 frames and a break at i=3, it prints "... (6 more
    // methods)." because 10-3-1=6.
    for (int i=1; i < ste.length; i++)
    {
      b.append(NewLine).append("\t").append(ste[i].toString());
      if (!ste[i].getClassName().equals(callingClass))
      {
        b.append(NewLine).append("\t");
        b.append("... (").append(ste.length - i - 1).append(" more methods).");
        break;
      }
    }
    return b.toString();
  }
  
  /**
   * Obtains the full path to the specified name string.  This is the common 
   * location for all app specific logging files.
   * 
   * @param filename the name of the file without directory information.
   * 
   * @return A String instance of the full path of the resource, prefixed with
   * the WEB-INF/logs directory for the active installation.
   */
  public static String getFullPathLoggingFileName(String filename)
  {
    return StringUtil.strcat(SystemProperties.getWebInfDir(), "/logs/", filename);
  }

  /**
   * Accesses the TracingLogger instance for this catego and loggingFileName.
   * 
   * @param aCategory The category to log messages under.
   * @param aLoggingFileName the file name (not the path!) of the resource you 
   * want to log messages to.
   * 
   * @return A TracingLogger instance.  The instance may have been constructored
   * previously and cached.  This option provides a convenient way to generate 
   * targeted tracing messages to a separate log file, configured by category. 
   */
  public static TracingLogger getInstance(
      final String aCategory, 
      final String aLoggingFileName,
      final boolean append)
  {
    TracingLogger logger = null;
    // The key holds category and file name but not append. The first call for a key fixes the
    // append mode, and later calls get the cached instance whatever flag they pass.
    String nameKey = StringUtil.strcat("[", aCategory, "][", aLoggingFileName + "]");
    // The lookup and insert are done under one lock, so concurrent callers share one instance per
    // key.
    synchronized (loggerCache)
    {
      if ((logger = (TracingLogger)loggerCache.get(nameKey)) == null)
      {
        logger = new TracingLogger(aCategory, aLoggingFileName, append);
        loggerCache.put(nameKey, logger);
      }
    }
    return logger;
  }

  /**
   * Obtains a TracingLogger for the supplied class, using the class name as
   * the logger category and the class name with a ".log" suffix as the 
   * logging file name.
   * 
   * @param aClientClass the Class currently making the call.
   * 
   * @return A TracingLogger instance correctly configued for logging tracing
   * information.
   */
  public static TracingLogger getInstance(final Class aClientClass)
  {
    if (aClientClass == null)
    {
      throw new IllegalArgumentException();
    }

    final String category = aClientClass.getName();
    final String loggingFileName = StringUtil.strcat(category, ".log");

    return getInstance(category, loggingFileName, false);
  }
  
  /**
   * Method to yield the short instance id from the session id.
   * 
   * If there is a dot in the parameter, this method returns the substring 
   * following the last dot, otherwise, this method returns the string as-is.
   * 
   * @param id
   * @return
   */
  public static String getShortInstanceId(String id)
  {
    if (id == null)
    {
      return null;
    }
    // For example, "a.b.123" gives "123" and "abc" comes back unchanged. A trailing dot gives an
    // empty string.
    int i = id.lastIndexOf('.');
    return (i > -1) ? id.substring(i+1) : id;
  }

  /** A <code>Log4J</code> Logger instance for this TracingLogger. */
  private Logger logger;

  /** 
   * Creates a TracingLogger object.
   * Clients should instantiate TracingLoggers using one of the
   * getInstance() factory methods or via subclasses of this implementation.
   * 
   * @param aCategory the logging category that messages are written to when
   * using calls to write() within the TracingLogger.
   * @param aLoggingFileName The name of the file (without any path or directory
   * components) in which to write messages under the category. 
   */
  protected TracingLogger(
      final String aCategory, 
      final String aLoggingFileName,
      final boolean append)
  {
    String category = StringUtil.normalize(aCategory);
    if (category == null)
    {
      throw new IllegalArgumentException();
    }
    String loggingFileName = StringUtil.normalize(aLoggingFileName);
    if (loggingFileName == null)
    {
      throw new IllegalArgumentException();
    }

    try
    {
      // Loggers are shared per category. Two instances with the same category but different files
      // use the same Logger, and the later one replaces the earlier one's appender.
      logger = Logger.getLogger(category);
      // Existing appenders are cleared first, so building a logger again for a category does not
      // write each message twice.
      logger.removeAllAppenders();
      // getPattern is called from the constructor, so a subclass override runs before the
      // subclass's own fields are initialised and must not depend on them.
      Layout layout = new PatternLayout(this.getPattern());
      FileAppender appender = new FileAppender(layout, getFullPathLoggingFileName(loggingFileName), append);
      logger.addAppender(appender);
      
      // Disable any inherited appenders from a parent category.
      logger.setAdditivity(false);

      // Assure the logger is set to log at the info level and above.
      logger.setLevel(Level.INFO);
    }
    catch (IOException ex)
    {
      // A log file that cannot be opened surfaces as an unchecked exception from getInstance.
      throw new WebAppRuntimeException(ex);
    }

  }

  /**
   * Clears all NDC information for the current thread.
   */
  public void clearContext()
  {
    // NDC is per thread and static, so this affects the current thread's context for every logger,
    // not just this instance.
    NDC.clear();
  }

  /**
   * Pops the last NDC entry from the context stack.
   */
  public void popContext()
  {
    NDC.pop();
  }

  /**
   * Pushes the specified value on the NDC context stack.
   *
   * @param value the String value to push on the stack.
   */
  public void pushContext(final String value)
  {
    // Each push should be matched by a popContext on the same thread, or the entry stays in every
    // later message's %x output on that thread.
    NDC.push(value);
  }

  /**
   * Writes the specifed message to the logging category.
   *
   * @param msg a <code>String</code> containing the message to write.
   */
  public void write(final String msg)
  {
    // The message is logged as given, without MessageFormat, so braces and quotes appear
    // literally.
    logger.info(msg);
  }

  /**
   * Writes the specifed message to the logging category.
   * 
   * @param msgPattern a <code>String</code> instance that represents the 
   * message to write, expressed as a formatted <code>String</code> using the 
   * rules used by MessageFormat.
   * 
   * @param parameter1 the parameter to format into the message pattern.
   */
  public void write(final String msgPattern, Object parameter1)
  {
    // Parameters are normalised first so that IXml values and arrays are formatted as readable
    // text.
    parameter1 = this.normalize(parameter1);
    this.write(msgPattern, new Object[] { parameter1 }, (Throwable)null);
  }

  /**
   * Writes the specifed message to the logging category.
   * 
   * @param msgPattern a <code>String</code> instance that represents the 
   * message to write, expressed as a formatted <code>String</code> using the 
   * rules used by MessageFormat.
   * 
   * @param parameter1 the first of two parameters to format into the
   * message pattern.
   * 
   * @param parameter2 the second of two parameters to format into the
   * message pattern.
   * 
   * @see MessageFormat
   */
  public void write(final String msgPattern, Object parameter1, Object parameter2)
  {
    parameter1 = this.normalize(parameter1);
    parameter2 = this.normalize(parameter2);
    this.write(msgPattern, new Object[] { parameter1, parameter2 }, (Throwable)null);
  }

  /**
   * Writes the specifed message to the logging category.
   * 
   * @param msgPattern a <code>String</code> instance that represents the 
   * message to write, expressed as a formatted <code>String</code> using the 
   * rules used by MessageFormat.
   * 
   * @param parameter1 the first of three parameters to format into the
   * message pattern.
   * 
   * @param parameter2 the second of three parameters to format into the
   * message pattern.
   * 
   * @param parameter3 the third of three parameters to format into the
   * message pattern.
   * 
   * @see MessageFormat
   */
  public void write(
      final String msgPattern, 
      Object parameter1, 
      Object parameter2, 
      Object parameter3)
  {
    parameter1 = this.normalize(parameter1);
    parameter2 = this.normalize(parameter2);
    parameter3 = this.normalize(parameter3);
    this.write(msgPattern, new Object[] { parameter1, parameter2, parameter3 }, (Throwable)null);
  }
  
  /**
   * Writes the specifed message to the logging category.
   * 
   * @param msgPattern a <code>String</code> instance that represents the 
   * message to write, expressed as a formatted <code>String</code> using the 
   * rules used by MessageFormat.
   * 
   * @param parameters an array of parameters to format into the message 
   * pattern.
   * 
   * @param throwable an optional Throwable to log with this message.
   * 
   * @see MessageFormat
   */
  public void write(final String msgPattern, Object[] parameters, Throwable throwable)
  {
    // A null pattern logs nothing, including any throwable passed in. In MessageFormat a single
    // quote starts quoted text, and a malformed pattern throws IllegalArgumentException.
    if (msgPattern != null)
    {
      String msg = MessageFormat.format(msgPattern, parameters);
      if (throwable == null)
      {
        logger.info(msg);
      }
      else
      {
        logger.info(msg, throwable);
      }
    }
  }


  /**
   * Obtains the appender pattern used to format session specific logging 
   * messages.
   * <p>
   * All messages written with the session specific logger have the date, 
   * context information, and the message appended to output message.  The
   * current context is obtained from the log4j NDC mechanism.
   * </p>
   * 
   * @return a String instance used for formatting the sesssion logging output.
   */
  protected String getPattern()
  {
    // %d is the date, %x the thread's NDC context, %m the message and %n a line separator. The
    // trailing %n%n leaves a blank line between entries.
    return "*-- TIME: [%d] --*%nContext:  %x%nMsg:      %m%n%n";
  }

  /**
   * Translates the content of the supplied parameter to a type that can be
   * used in a MessageFormat formatted string.  This enables the handling of 
   * IXml objects as well as arrays.
   * 
   * @param parameter the Object to normalize.
   * 
   * @return an Object instance containing the normalized form of the supplied
   * parameter.
   */
  protected Object normalize(Object parameter)
  {
    if (parameter != null)
    {
      if (parameter instanceof IXml)
      {
        IXml xml = (IXml)parameter;
        StringWriter writer = new StringWriter();

        // Format it as valid XML.
        try
        {
          xml.writeXml(writer);
          parameter = writer.toString();
        }
        catch (IOException ignore)
        {
          // Fall back to the object's own string form.
          parameter = xml.toString();
        }
      }
      else if (parameter.getClass().isArray())
      {
        StringBuffer b = new StringBuffer();
        int length = Array.getLength(parameter);
        b.append("[");
        for (int i=0; i < length; i++)
        {
          // Array.get boxes primitive elements, and null elements print as "null". For example,
          // int[]{1,2,3} gives "[1, 2, 3]" and an empty array gives "[]". Nested arrays are not
          // expanded.
          b.append(Array.get(parameter, i)).append((i < length - 1) ? ", " : "");
        }
        b.append("]");
        parameter = b.toString();
      }
    }

    return parameter;
  }

}
