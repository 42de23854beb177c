/*
 * Keeps one shared tracer, built when the class loads, whose write and context calls do nothing
 * unless the tracing system property is true at that moment. When tracing is on, entries go
 * through a dedicated log4j category into a file under the web-inf logs folder. Callers wrap their
 * work in pushContext/popContext so each entry shows its call path. The write overloads turn XML
 * and array arguments into text and then fill a MessageFormat pattern.
 */
package com.valvatia.builders.webapp.psoft;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.MessageFormat;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.PatternLayout;

// Writes trace messages to a file logger when tracing is enabled.
public class TracingLogger {

    /**
     * Stays null when tracing is off; every use below is behind an enableTracing check.
     */
    private Logger logger;
    private Layout layout;
    private Appender appender;
    private static final String tracingProperty = "valvatia.peoplesoft.enableTracing";
    /**
     * Read once. It must be declared before singletonLogger because static fields initialize in
     * textual order and the constructor tests this flag.
     */
    private static final boolean enableTracing = SystemProperties.getPropertyBoolean(tracingProperty);
    private static final TracingLogger singletonLogger = new TracingLogger("PeopleSoft", "peoplesoftTrace.txt");

    // This is just convenience code so that the logger doesn't
    // have to worry about path info.
    protected String getFullPathFileName(String filename) {
        // Joins the web-inf directory, "/logs/" and the file name, so "peoplesoftTrace.txt" lands
        // in the logs folder.
        return StringUtil.strcat(SystemProperties.getWebInfDir(), "/logs/", filename);
    }

    protected String getPattern() {
        // Each entry is a timestamp line, a line with the nested context (%x), the message, and a
        // blank line.
        return "*-- TIME: [%d] --*%nContext:  %x%nMsg:      %m%n%n";
    }

    /**
     * XML is written out as text, falling back to toString if writing fails. Arrays become "[a,
     * b]", for example {1, 2} gives "[1, 2]" and an empty array "[]". Null and other values pass
     * through unchanged.
     */
    protected Object normalize(Object param) {
        if (param != null) {
            if (param instanceof IXml) {
                // Write the XML out as text.
                IXml xml = (IXml) param;
                StringWriter writer = new StringWriter();

                try {
                    xml.writeXml(writer);
                    param = writer.toString();
                }
                catch (IOException ioe) {
                    param = param.toString();
                }

            }
            else if (param.getClass().isArray()) {
                StringBuffer buffer = new StringBuffer();
                int length = Array.getLength(param);
                buffer.append("[");
                for (int i = 0; i < length; i++) {
                    buffer.append(Array.get(param, i)).append(i < length - 1 ? ", " : "");
                }
                buffer.append("]");
                param = buffer.toString();
            }
        }
        return param;
    }

    protected TracingLogger(String category, String filename) {
        try {
            if (enableTracing) {
                // get the log4j objects we need.
                logger = Logger.getLogger(category);
                // Clearing existing appenders and turning off additivity keep each entry written
                // once, to this file only, and not to parent appenders.
                logger.removeAllAppenders();

                layout = new PatternLayout(getPattern());
                appender = new FileAppender(layout, getFullPathFileName(filename), true);

                // hook em all together.
                logger.addAppender(appender);
                logger.setAdditivity(false);
                logger.setLevel(Level.INFO);
            }
        }
        catch (IOException ioe) {
            // This runs inside a static initializer, so a file that cannot be opened makes the
            // class fail to initialize.
            throw new WebAppRuntimeException(ioe);
        }
    }

    public static TracingLogger getInstance() {
        return singletonLogger;
    }

    public boolean tracingEnabled() {
        return enableTracing;
    }

    public void write(String pattern, Object[] params, Throwable exception) {
        if (enableTracing && pattern != null) {
            // Placeholders are {0}, {1} and so on. This overload does not normalize params.
            String msg = MessageFormat.format(pattern, params);
            if (exception == null) {
                logger.info(msg);
            }
            else {
                logger.info(msg, exception);
            }
        }
    }

    public void write(String msg) {
        if (enableTracing) {
            logger.info(msg);
        }
    }

    public void write(String pattern, Object p1) {
        if (enableTracing) {
            p1 = normalize(p1);
            write(pattern, new Object[] { p1, }, null);
        }
    }

    public void write(String pattern, Object p1, Object p2) {
        if (enableTracing) {
            p1 = normalize(p1);
            p2 = normalize(p2);
            write(pattern, new Object[] { p1, p2 }, null);
        }
    }

    public void write(String pattern, Object p1, Object p2, Object p3) {
        if (enableTracing) {
            p1 = normalize(p1);
            p2 = normalize(p2);
            p3 = normalize(p3);
            write(pattern, new Object[] { p1, p2, p3 }, null);
        }
    }

    public void pushContext(String context) {
        if (enableTracing) {
            // The nested context is per thread. Each push needs a popContext on the same thread,
            // or later entries show a stale path.
            NDC.push(context);
        }
    }

    public void popContext() {
        if (enableTracing) {
            NDC.pop();
        }
    }
}
