package com.valvatia.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * AbstractError instances hold errors and messages for some subsystem,
 * and are added to and cleared by calls to the appropriate methods of this 
 * subsystem.  A process can set and check the error state to determine 
 * if there is an error condition, get messages and exceptions to determine
 * details of the error, and clear the error state. 
 */
public abstract class AbstractError
implements Error
{

  // Used to hold the error messages for error numbers 
  public Map errors = new HashMap();
  
  // the error number for this error state
  public static final Integer SUCCESS = new Integer(0);

  // the default error
  public static final Integer UNDEFINED_ERROR = new Integer(1);


  // builds up the list of valid error numbers
  public AbstractError()
  {
    // SUCCESS and UNDEFINED_ERROR are always valid numbers. A subclass must add its own numbers to
    // errors before setError will accept them.
    errors.put( SUCCESS, "Success" );
    errors.put( UNDEFINED_ERROR, "Undefined error" );
  }

  // subclasses should set this to one of their numbers
  protected Integer errno = SUCCESS;

  // Collection of diagnostic throwables
  protected List throwables = new ArrayList();

  // Collection of diagnostic messages
  protected List messages = new ArrayList();
  

  /**
   * Sets the error state for this Error.  If the error number
   * given is not valid for this Error, the error state is left
   * unchanged.
   */
  public void setError(Integer errnum)
  {
    // A number with no entry in errors is ignored, and errno keeps its previous value.
    if( errors.containsKey( errnum ) )
    {
      errno = (errors.containsKey( errnum )) ?
          (errnum) :
          (UNDEFINED_ERROR);
    }      
  }


  /**
   * Returns the error state for this Error.  The message returned
   * is not really intended for end-users. 
   */
  public String getError()
  {
    return (String)errors.get(errno);
  }


  /**
   * Returns true if an error condition exists, i.e. if getErrorNum() 
   * is not SUCCESS.
   */
  public boolean isError()
  {
    return (!SUCCESS.equals(errno)) ? (true) : (false);
  }


  /**
   * Returns the current error number that reflects the current error state
   */
  public int getErrorNum()
  {
    // Unboxes errno, so errno must never be null. setError cannot store null, because it only
    // accepts keys present in errors.
    return errno;
  }

  
  /**
   * Clears all Error state -
   */
  public void clear()
  {
    // Resets the number and both lists together. Throwables and messages otherwise keep piling up
    // across errors.
    errno = SUCCESS;
    throwables.clear();
    messages.clear();
  }


  /**
   * Adds a throwable to the Error. If likely that it is desired to remove
   * any previous errors, clear() should be invoked.
   */
  public void addThrowable( Throwable t )
  {
    // Null throwables are dropped, so they never appear as "null" lines in toString.
    if( t != null )
    {
      throwables.add(t);
    }
  }


  /**
   * Returns the current list of Throwables associated with this
   * Error. 
   */
  public Iterator getThrowables()
  {
    return throwables.iterator();
  }


  /**
   * Add a message to the Error.  If likely that it is desired to remove
   * any previous errors, clear() should be invoked.
   */
  public void addMessage( String message )
  {
    if( message != null )
    {
      messages.add(message);
    }
  }

  /**
   * Add a collection of messages to the Error.  If likely that it is 
   * desired to remove any previous errors, clear() should be invoked.
   */
  public void addMessages( Iterator iter )
  {
    if( iter != null )
    {
      while( iter.hasNext() )
      {
        // Each element is stored as its toString() text. A null element throws
        // NullPointerException here, before addMessage can skip it.
        addMessage( iter.next().toString() );
      }
    }
  }


  /**
   * Returns the current list of Messages associated with this
   * Error.
   */
  public Iterator getMessages()
  {
    return messages.iterator();
  }


  /**
   * When errno is SUCCESS, any collected throwables and messages are not shown. Otherwise the
   * output looks like "<subsystem> Error: 1: Undefined error.\n", then one line per throwable,
   * then one line per message.
   */
  public String toString()
  {
    if( SUCCESS.equals(errno) )
    {
      return "no errors.";
    }
    else
    {
      StringBuffer sb = new StringBuffer();
      sb.append(getSubsystemName());
      sb.append(" Error: ");
      sb.append(getErrorNum());
      sb.append(": ");
      sb.append(getError());
      sb.append(".\n");
      for( Iterator i = getThrowables() ; i.hasNext() ; )
      {
        sb.append(i.next());
        sb.append("\n");
      }
      for( Iterator i = getMessages() ; i.hasNext() ; )
      {
        sb.append(i.next());
        sb.append("\n");
      }
      return sb.toString();
    }
  }

  
  /**
   * Used as the first word of the toString output.
   */
  abstract public String getSubsystemName();

}
