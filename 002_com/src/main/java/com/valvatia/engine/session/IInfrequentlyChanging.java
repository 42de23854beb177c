package com.valvatia.engine.session;

/**
 * This interface is for use by putValue methods and other places in Session to designate
 * objects that have a very limited need to call putValue (i.e., they will not put in store
 * on every request).
 */

public  interface IInfrequentlyChanging { 
  
  /**
   * Reports whether the object changed since markClean was last called.
   */
  boolean isDirty();
  void markClean();

 }
