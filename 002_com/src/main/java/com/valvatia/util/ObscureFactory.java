package com.valvatia.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

/**
 * Factory and singleton for the IObscure interface.
 *
 */
public class ObscureFactory extends BaseClassFactory
{
    /**
     * the name of the property containing the name of the IObscure.
     * handler class.
     */
    private static final String HANDLER_PROPERTY_NAME = "valvatia.settings.stringObscureHandler";

    /**
     * simplistic default ObscureHandler to use, should the initialization of the IObscure handler
     * specified in the property file fail
     */
    private static final String DEFAULT_HANDLER_NAME = "com.valvatia.util.SimpleObscureHandler";

    /**
     * the singleton instance of this.
     */
    private static ObscureFactory obscureFactory;

    /**
     * the singleton instance of the IObscure.
     * handler class.
     */
    private static IObscure obscureHandler;

    static {
        // Tries the handler named by the property first, then DEFAULT_HANDLER_NAME. If the
        // fallback also fails, both statics are reset and the exception is rethrown, so class
        // initialization fails and later uses of this class raise NoClassDefFoundError.
        try {
            // initialize obscureHandler with name in property file
            try
            {
               obscureFactory = new ObscureFactory();
               obscureFactory.initHandler();
            }
            catch (RuntimeException ex1)
            {
               LogEvent.writeLogEntry(Severity.WARNING, Component.SERVER, ex1);

               // fall back on default handler; a failure here propagates
               obscureFactory = new ObscureFactory();
               obscureFactory.initHandler(DEFAULT_HANDLER_NAME);
            }
        } catch (RuntimeException retronly) {
            LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, retronly);
            // do not instantiate if something went wrong
            obscureFactory = null;
            obscureHandler = null;
            throw retronly;
        }
    }

    protected ObscureFactory()
    {
        super(HANDLER_PROPERTY_NAME);
    }

    protected Object getHandler()
    {
        return obscureHandler;
    }
    
    protected void setHandler(Object handler)
    {
        obscureHandler = (IObscure) handler;
    }

    /**
     * The handler class needs an accessible no-argument constructor for newInstance. Every failure
     * is logged and turned into a RuntimeException, which is what the static block catches to try
     * the fallback.
     */
    protected synchronized void initHandler(String handlerClassName)
    {
        try
        {
            Class handlerClass = Class.forName(handlerClassName);
            // setHandler writes a static field, so the handler is shared by every instance.
            setHandler(handlerClass.newInstance());           
        }
        catch (ClassNotFoundException cnfe)
        {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, cnfe);
            throw new RuntimeException(StringUtil.printf(Messages.getString("ObscureFactory.2"), handlerClassName));
        }
        catch (ExceptionInInitializerError eiie)
        {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, eiie);
            throw new RuntimeException(StringUtil.printf(Messages.getString("ObscureFactory.3"), handlerClassName));
        }
        catch (LinkageError le)
        {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, le);
            throw new RuntimeException(StringUtil.printf(Messages.getString("ObscureFactory.4"), handlerClassName));
        }
        catch (Exception e)
        {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
            throw new RuntimeException(e.getMessage());
        }
    }


    public static ObscureFactory getInstance()
    {
        // Reports a missing singleton with a localized message rather than returning null.
        if (obscureFactory == null)
        {
            throw new RuntimeException(Messages.getString("ObscureFactory.5"));
        }

        return obscureFactory;
    }
}
