package com.valvatia.dir;

import com.valvatia.util.BaseClassFactory;

/**
 * Creates a DirectoryHandler.
 */
public class DirectoryHandlerFactory extends BaseClassFactory {

  /** The default class to use if one is not specified. */
  private static final String defaultHandlerClass = "com.valvatia.dir.JNDILDAPHandler";

  /** The actual object that is either set or returned by the
   * implementing class.
   */ 
  private static DirectoryHandler handler = null;
  
  
  /**
   * Creates a new instance of the specified LDAP handler to 
   * use DirectoryHandler methods.
   */
  public DirectoryHandlerFactory() {
    // The property names the handler class; when it is unset, defaultHandlerClass is used.
    super("valvatia.directory.dirHandler", defaultHandlerClass);
  }
  
  protected void setHandler(Object handler) {
    // Static field: all factory instances share one handler, and the last one set wins.
    this.handler = (DirectoryHandler) handler;
  }
  
  protected Object getHandler() {
    return handler;
  }

}
