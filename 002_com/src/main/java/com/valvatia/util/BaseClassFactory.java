/*
 * Creates a handler object on first request and keeps it through the subclass's getHandler and
 * setHandler pair. The class name comes from the configuration property named by strClassName, or
 * from strDefaultClassName when that property is absent. The class is loaded through the service
 * class loader and built with its no-argument constructor.
 */
package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;

/**
 * The base class used by handler factories.
 * 
 */

public abstract class BaseClassFactory
{
  protected String strClassName = null;
  protected String strDefaultClassName = null;

  public BaseClassFactory(String strClassName)
  {
    this.strClassName = strClassName;
  }

  public BaseClassFactory(String strClassName, String strDefaultClassName)
  {
    this.strClassName = strClassName;
    this.strDefaultClassName = strDefaultClassName;
  }

  protected abstract void setHandler(Object handler);

  protected abstract Object getHandler();

  /**
   * Both this method and initHandler lock the factory, so concurrent first calls create only one
   * handler.
   */
  public synchronized Object createHandler()
  {
    if (getHandler() == null)
    {
      initHandler();
    }
    return getHandler();
  }

  protected synchronized void initHandler()
  {
    String handlerClassName = null;

    try
    {
      handlerClassName = BSConfig.getProperty(strClassName);
      if (handlerClassName == null)
      {
        // This RuntimeException is thrown inside the try, so the generic catch below wraps it like
        // any other failure.
        if (strDefaultClassName == null)
        {
          throw new RuntimeException(StringUtil.printf(Messages.getString("BaseClassFactory.0"), strClassName));
        }
        handlerClassName = strDefaultClassName;
      }
      ClassLoader cl = ServiceClassLoader.getInstance();
      Class handlerClass = cl.loadClass(handlerClassName);
      setHandler(handlerClass.newInstance());
    }
    catch (ClassNotFoundException e)
    {
      throw new WrappedException(e, StringUtil.printf(Messages.getString("BaseClassFactory.1"), handlerClassName));
    }
    catch (Exception e)
    {
      // Other failures, such as instantiation or access errors, are wrapped without an extra
      // message.
      throw new WrappedException(e);
    }
  }
}
