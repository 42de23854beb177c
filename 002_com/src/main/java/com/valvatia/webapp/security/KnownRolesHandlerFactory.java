package com.valvatia.webapp.security;

import com.valvatia.security.HandlerFactoryBase;
import com.valvatia.security.SecurityHandlerException;

/**
 * Manages factory for creating instances of known roles handlers.
 * Handlers are looked up by their class name.
 * 
 * <p>
 * See: {@link KnownRolesHandler}
 * </p>
 */
public class KnownRolesHandlerFactory extends HandlerFactoryBase {

  /**
   * Created eagerly once. The private constructor means callers must use getInstance().
   */
  private static KnownRolesHandlerFactory instance = new KnownRolesHandlerFactory();

  public static KnownRolesHandlerFactory getInstance() {
    return instance;
  }

  private KnownRolesHandlerFactory() {
    super();
  }

  /**
   * A class that does not implement KnownRolesHandler is reported as SecurityHandlerException, not
   * as ClassCastException.
   */
  public synchronized KnownRolesHandler getHandler(String className) throws SecurityHandlerException {
    try {
      return (KnownRolesHandler) getClassInstance(className);
    } catch (ClassCastException e) {
      throw new SecurityHandlerException(e.toString());
    }
  }

  protected String buildHandlerName(String id) {
    return id;
  }

};
