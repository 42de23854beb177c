/*
 * Holds one factory instance, created when the class loads, that returns authorization handlers by
 * class name through the base class's getClassInstance.
 */
package com.valvatia.webapp.security;

import com.valvatia.security.HandlerFactoryBase;
import com.valvatia.security.SecurityHandlerException;

/**
 * Manages factory for creating instances of authorization handlers.
 * Handlers are looked up by their class name.
 */
public class AuthorizationHandlerFactory extends HandlerFactoryBase {

  private static AuthorizationHandlerFactory instance = new AuthorizationHandlerFactory();

  public static AuthorizationHandlerFactory getInstance() {
    return instance;
  }

  private AuthorizationHandlerFactory() {
    super();
  }

  /**
   * The method is synchronized on that single instance, so concurrent lookups reach the base one
   * at a time. A class that is not an AuthorizationHandler becomes a SecurityHandlerException.
   */
  public synchronized AuthorizationHandler getHandler(String className) throws SecurityHandlerException {
    try {
      return (AuthorizationHandler) getClassInstance(className);
    } catch (ClassCastException e) {
      throw new SecurityHandlerException(e.toString());
    }
  }

  protected String buildHandlerName(String id) {
    return id;
  }

};
