package com.valvatia.appserver.logmanager;

import com.valvatia.util.BSThreadLocal;
import com.valvatia.util.StringUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;

/**
A single log record.
this.toString() presents as log record that is flushed by the driver.
*/

public class Log {

	private static String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

	private int 	severity;
	private int 	component;
	private String  provider  = null;

	private String  eventType = null;

	private boolean isFormatted;
	private String  msg  = null;
	private Object[]  args  = null ;

	private LogHandle handle  = null;

    private String className = null;

    // tracking info
	private Object userId = null;
	private Object sessionId = null;
	private Object requestCount = null;

    String getProvider(){
    	return provider;
    }

    int getSeverity(){
	return severity;
    }

    int getComponent(){
	return component;
    }

    String getEventType(){
    		return eventType;
        }

    String getMsg(){
    	return msg;
    }

    private Log(){
    }

	/**
	Some of unformatted logs can be formated at LogManager, if it has such a responcibility.
	*/
    public Log(int inSeverity, String inProvider,  int inComponent,  boolean inIsFormatted, String inMsg, Object[] inArgs, LogHandle inHandle, Object inLogProducer, boolean inIsThreadNameRecorded){

    	// set the User Id, Session Id, and Request Count, if it exists
    	setAdditionalItems();
    	
		// setAdditionalItems runs first in every constructor, so user, session and request values
		// are those of the thread creating the record, not of the thread that later renders it.
		severity = inSeverity;
		provider  = inProvider;
		component = inComponent;

	    isFormatted = inIsFormatted;
		msg  = inMsg;
		args  = inArgs;
		handle = inHandle;

		if (inLogProducer != null) {
		  className = inLogProducer.getClass().getName();
	    }

    }

    Log(int inSeverity, String inProvider, int inComponent, String inEventType, boolean inIsFormatted, String inMsg, Object[] inArgs, LogHandle inHandle, Object inLogProducer){
    	
    	// set the User Id, Session Id, and Request Count, if it exists
    	setAdditionalItems();
    	
    	severity = inSeverity;
    	provider  = inProvider;
    	component = inComponent;
        eventType = inEventType;
    	isFormatted = inIsFormatted;
    	msg  = inMsg;
    	args  = inArgs;
    	handle = inHandle;

    	if (inLogProducer != null) {
    	  className = inLogProducer.getClass().getName();
        }
    }


    /**
    	This constructor takes an already formatted message.
    */
    public Log( int inSeverity,  int inComponent, String inMsg, LogHandle inHandle){
    	
    	// set the User Id, Session Id, and Request Count, if it exists
    	setAdditionalItems();
    	
    	severity = inSeverity;
    	provider  = "Valvatia";
    	provider = null;
    	component = inComponent;

    	isFormatted = true;
    	msg  = inMsg;
    	handle = inHandle;
   }

   /**
    * When inIsFormatted is false, inStrID is a resource key resolved in toString.
    */
   public Log( int inSeverity,  int inComponent, boolean inIsFormatted, String inStrID, Object[] inArgs, LogHandle inHandle){
   	
   		// set the User Id, Session Id, and Request Count, if it exists
   		setAdditionalItems();
   	
		severity = inSeverity;
		provider  = null;
		component = inComponent;

		isFormatted = inIsFormatted;
		msg  = inStrID;
		args  = inArgs;
		handle = inHandle;
	}
	
	/**
	 * records the user id, session id and request count
	 * of the current thread with this log statement
	 *
	 */
	private void setAdditionalItems(){
		// set the User Id, Session Id, and Request Count, if it exists
		userId = BSThreadLocal.get("_wae_user_id_");
		sessionId = BSThreadLocal.get("_wae_session_id_");
		requestCount = BSThreadLocal.get("_wae_request_count_");
	}

    public LogHandle getHandle(){
    	return handle;
    }

	/**
	 * Static and shared by all records. It grows to the longest rendered record so far, never
	 * shrinks, and is used only as the initial buffer capacity.
	 */
	private static int curMaxStrLen = 200;
    
    public String toString(){
		StringBuffer sb = new StringBuffer(curMaxStrLen);
		// The first call resolves and formats the message in place and sets isFormatted, so later
		// calls reuse the text.
		if (!isFormatted) {
			try{
			   msg =  Messages.getString(msg);
			   if(args != null){
			      // Placeholders are filled from args: pattern "Loaded {0}" with args {"x"} gives
			      // "Loaded x".
			      msg =  MessageFormat.format(msg, args);
			   }
			   isFormatted = true;
			}
			catch (MissingResourceException e) {
				// An unknown key is still rendered, as "Message Key:\t<key>", a line separator,
				// then "Message Args:\t" with the args text.
				String msgArgs = (args == null) ? "" : Arrays.toString(args);

				msg = StringUtil.printf("Message Key:\t{0}{1}Message Args:\t{2}",	 msg, newLine, msgArgs); //$NON-NLS-1$
				isFormatted = true;
			}
		}
		// show the details of the user, session and request
		// count, if they exist
		// user id
		if ( userId != null ) sb.append("User id:    \t").append(userId).append(newLine); //$NON-NLS-1$
		// session id
		if (	sessionId != null ) sb.append("Session id: \t").append(sessionId).append(newLine); //$NON-NLS-1$
		// request count
		if (	requestCount != null ) sb.append("Request Count: \t").append(requestCount).append(newLine); //$NON-NLS-1$


		// Component 0 (ALL) and unknown values print as "null".
		sb.append("Component: \t").append(Component.getName(component)).append(newLine); //$NON-NLS-1$

        if (eventType != null) {
          sb.append("EventType: \t").append(eventType).append(newLine); //$NON-NLS-1$
        }

		if (className != null) {
		  sb.append("Class: \t").append(className).append(newLine); //$NON-NLS-1$
		}		

		if(provider != null){
			sb.append("Provider: \t").append(provider).append(newLine); //$NON-NLS-1$
		}

		sb.append(msg);

		// Two separators leave a blank line between consecutive records.
		sb.append(newLine).append(newLine);
		String retval = sb.toString();
		if ( retval.length() > curMaxStrLen ) {
			curMaxStrLen = retval.length();
		}
		return retval;
    }     
    
    public static String getResourceString(String resKey) {		
		return getResourceString( resKey, null );
    }  
    
    public static String getResourceString(String resKey,Object[] args) {
		String resultMsg = Messages.getString(resKey);
		// With null args the text comes back unformatted, so any braces are left as written.
		if ((resultMsg != null) && (args != null))
			resultMsg = MessageFormat.format(resultMsg, args);
		return resultMsg;		
    }

}
