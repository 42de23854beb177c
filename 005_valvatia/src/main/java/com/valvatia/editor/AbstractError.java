package com.valvatia.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Error state holding one code from the errors table, plus lists of throwables and messages that
 * toString reports.
 */
public abstract class AbstractError implements Error {

    /** The table of user viewable error messages. */
    public Map<Integer,String> errors = new HashMap<Integer,String>();
    /**
     * Codes are Integer objects compared with equals, so any Integer with the same value matches.
     */
    public static final Integer SUCCESS = new Integer(0);
    public static final Integer UNDEFINED_ERROR = new Integer(1);
    
    /** The current error value or SUCCESS for no error.*/
    protected Integer errno = SUCCESS;   
    
    /** An internal list of throwables */
    protected List<Throwable> throwables = new ArrayList<Throwable>();
    
    /** An internal list of messages */
    protected List<String> messages = new ArrayList<String>();
    
    /**
     * Subclasses add their own codes to errors. setError accepts only codes found in this table.
     */
    public AbstractError(){   
        // Constructor sets the internal error table
        errors.put(SUCCESS, Messages.getString("AbstractError.0")); //$NON-NLS-1$
        errors.put(UNDEFINED_ERROR, Messages.getString("AbstractError.1")); //$NON-NLS-1$
    }
    
    /**
     * Set a known error value.
     */
    public void setError(Integer errnum){
        // An unregistered code is ignored and the current errno is kept.
        if (errors.containsKey(errnum))
            errno = errors.containsKey(errnum)?errnum:UNDEFINED_ERROR;
    }
    
    /**
     * @see Error#getError
     */
    public String getError(){
        return errors.get(errno);
    }
    
    /**
     * @return True if error condition is not SUCCESS
     */
    public boolean isError(){
        return !SUCCESS.equals(errno);
    }
    
    /** 
     * Returns the error number. 
     * Used for checking if the value is not SUCCESS. 
     * @return The error number.
     */
    public int getErrorNum(){
        return errno;
    }
    
    /**
     *  Reset the error state.
     *  @see Error#clear()
     */
    public void clear(){
        errno = SUCCESS;
        throwables.clear();
        messages.clear();
    }
    
    /**
     * @see Error#addThrowable
     */
    public void addThrowable(Throwable t){
        // Null throwables are dropped.
        if (t != null)
            throwables.add(t);
    }
    
    /**
     * @see Error#getThrowables
     */
    public Iterator getThrowables(){
        return throwables.iterator();
    }
    
    /**
     * @see Error#addMessage
     */
    public void addMessage(String message){
        if (message != null) 
            messages.add(message);
    }
    
    /**
     * @see Error#addMessages
     */
    public void addMessages(Iterator it){
        if (it != null){
            while (it.hasNext()){
                // Each element is stored as its toString. A null element throws
                // NullPointerException.
                addMessage(it.next().toString());
            }
        }
    }
    
    /**
     * @see Error#getMessages
     */
    public Iterator getMessages(){
        return messages.iterator();
    }
    
    /**
     * @see java.lang.Object#toString
     */
    public String toString(){
        // Output looks like "<subsystem> Error: 1: <text>." followed by each throwable and then
        // each message on its own line.
        if (SUCCESS.equals(errno))
            return "There are no errors to report."; //$NON-NLS-1$
        StringBuffer sb = new StringBuffer();
        sb.append(getSubsystemName());
        sb.append(" Error: "); //$NON-NLS-1$
        sb.append(getErrorNum());
        sb.append(": "); //$NON-NLS-1$
        sb.append(getError());
        sb.append(".\n"); //$NON-NLS-1$ 
        // now add in throwables and messages.
        // first the throwables. 
        for (Iterator i = getThrowables(); i.hasNext();){
            sb.append(i.next());   
            sb.append("\n"); //$NON-NLS-1$
        }
        // second, the messages.
        for (Iterator i = getMessages(); i.hasNext();){
            sb.append(i.next());   
            sb.append("\n"); //$NON-NLS-1$
        }

        
        return sb.toString();  
        
    }

}
