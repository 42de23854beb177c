package com.valvatia.editor;

import java.util.Iterator;

/**
 * Implementations keep an error number plus lists of throwables and messages. Adding throwables or
 * messages never changes the number; only setError and clear do.
 */
public interface Error
{

  /**
   * Set the current error state with the error number param.  The error
   * state is left unchanged if the error number is not recognized.
   */
  public void setError( Integer errnum );


  /**
   * Current error messsage for this Component - should be a constant.
   */
  public String getError();

  
  /**
   * Current error number for this Component.
   */
  public int getErrorNum();


  /**
   * Clears Error state.
   */
  public void clear();


  /**
   * Adds a throwable - adding a throwable should not cause the
   * error state to be set to true.
   */
  public void addThrowable( Throwable t );


  /**
   * Returns an Iterator over the Throwable instances associated with the
   * current model and Validation Error state.
   */
  public Iterator getThrowables();


  /**
   * Adds a message - Does not set the error state.
   */
  public void addMessage( String msg );


  /**
   * Adds a Iterator of messages to the Error collection.  Does not affect
   * the error state.
   */
  public void addMessages( Iterator m );


  /**
   * Returns an Iterator over the messages associated with the current
   * model and Validation Error state.
   */
  public Iterator getMessages();
  
  
  
  /**
   * Get the name of the subsystem.  Should be a short name like 
   * ModelLoader or UIK. Should not end in ":" or "\n". This is a 
   * convenience for formatting.
   */
  public String getSubsystemName();

}
