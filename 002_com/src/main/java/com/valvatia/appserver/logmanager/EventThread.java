package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * This class is responsible for keeping track of message, 
 * matching provided categories, severities with given log, 
 * dispatching it for further flushing to necessary logs. 
 */

public class EventThread extends DriverThread{
	// arrays that contains elements of criteria
	private int[] comparators;
	private int[] severities;
	private String[] providers;
	private int[] components;
	private int[] priorities;
	private String[] msgs;
	private LogHandle[] handles;
	// number of handles we have
	private int criteriaSize = 0;

	// For testing only:
	public static int test_dispatched = 0;

	public EventThread(LogManager logManager, ObservableProperties policy) {
		super(logManager, policy, 2);
		this.setName(Messages.getString("EventThread.2")); //$NON-NLS-1$
		initMatrix();
	}

	/**
	 * Initialize matrix, that contains elements of criteria.
	 *
	 */
	private void initMatrix() {
		// The size comes from a separate pass over the same property. Both passes must apply the
		// same enabled test, or the fill loop below overruns the arrays or leaves unused slots.
		this.criteriaSize = getCriteriaSize();
		comparators = new int[criteriaSize];
		severities = new int[criteriaSize];
		providers = new String[criteriaSize];
		components = new int[criteriaSize];
		priorities = new int[criteriaSize];
		msgs = new String[criteriaSize];
		handles = new LogHandle[criteriaSize];

		String attribute;
    // Criteria can be enabled or disabled. If enabled, we choose that event.
		String criteriaValue = BSConfig.getProperty("logging.event.criteria", "");		
		
    // Tokenize criteria.
    StringTokenizer criteriaST = new StringTokenizer(criteriaValue, ",");
    
    String criterion;  
    int i = 0;
    // With "a,b" and b.enabled=false, criteriaSize is 1 and a sits at index 0. Tokens are not
    // trimmed, so "a, b" looks up " b".
    while (criteriaST.hasMoreTokens()) {
      String criterionName = criteriaST.nextToken();
      criterion = "logging.event.criterion." + criterionName;

      // Enabled defaults to true. Any value other than "true" disables the criterion.
      if (BSConfig.getProperty(criterion+".enabled", "true").trim().equalsIgnoreCase("true"))
      {
      	// getHandle handles comparators 0, 1 and 2. Any other value skips the severity test
      	// entirely.
      	comparators[i] = Comparator.getValue( BSConfig.getProperty(criterion+".comparator", "").trim());
      	severities[i] = Severity.getValue( BSConfig.getProperty(criterion+".severity", "").trim().toUpperCase());

      	// Since event filter is using severity property in the comparison
      	// severity value must be correct otherwise no log entries will be matched.
      	if (severities[i] == -1)
      	{
      		 String extStrPattern = Messages.getString("EventThread.0"); //$NON-NLS-1$
      		 String extStrMessage = StringUtil.printf(extStrPattern, BSConfig.getProperty(criterion+".severity"));
      		 	System.out.println(extStrMessage);
			// fall back to a default severity
			severities[i] = 3;
	  	}

	  	attribute = BSConfig.getProperty(criterion+".provider", "").trim();

	  	// "*" or "all" is stored as null, which getHandle treats as matching any provider.
	  	if(attribute.equalsIgnoreCase("*") || attribute.equalsIgnoreCase("all")){
	  		providers[i] = null;
	  	}
	  	else{
	  		providers[i] = attribute;
	  	}

	  	// An unknown or missing component, and "ALL", give -1, which getHandle treats as any
	  	// component.
	  	components[i] = Component.getValue(BSConfig.getProperty(criterion+".component", "").trim().toUpperCase());
	  	// A missing or unparseable priority becomes Integer.MAX_VALUE, the lowest precedence.
	  	priorities[i] = StringUtil.safeParseInt( BSConfig.getProperty(criterion+".priority", ""), Integer.MAX_VALUE);
	  	attribute = BSConfig.getProperty(criterion+".msg", "").trim();
	  	if(attribute.equalsIgnoreCase("*") || attribute.equalsIgnoreCase("all")){
	  		msgs[i] = null;
	  	}
	  	else{
	  		msgs[i] = attribute;
	  	}

	  	// If this fails, the slot stays null. getHandle then returns null when this criterion
	  	// wins, just as when nothing matches.
	  	try{
	  		this.handles[i] = new LogHandle(logManager, policy, 2, criterionName);
	  	}
	  	catch(LoggerException le){
				System.out.println(le.toString());
				le.printStackTrace();
	  	}
	  	// Advanced only for enabled criteria, so the arrays stay packed from 0.
	  	i++;
      }
     

    }    
	}
	
/**
 * Returns the number of enabled criteria.
 */
private int getCriteriaSize()
{
	int i = 0;
	String criterion;
    // Criteria can be enabled or disabled. If enabled, we choose that event.
	String criteriaValue = BSConfig.getProperty("logging.event.criteria", "");		
	StringTokenizer criteriaST = new StringTokenizer(criteriaValue, ",");
    
    while (criteriaST.hasMoreTokens()) {
        String criterionName = criteriaST.nextToken();
        criterion = "logging.event.criterion." + criterionName;
        if (BSConfig.getProperty(criterion+".enabled", "true").trim().equalsIgnoreCase("true"))
        	i++;
      }
    return i;	
}
	/**
	 * Returns LogHandle that matches severity, provider, component and msg.
	 */
	public LogHandle getHandle(int severity, String provider, int component, boolean isFormatted, String msg, Object[] args){

		// The criterion passing the most non-wildcard tests wins. Ties go to the lower priority
		// number, and on equal priority the earlier criterion is kept. One failed test skips the
		// criterion. One matching severity and component (2) beats one matching severity only (1),
		// whatever their priorities.
		int resultIndex = -1;
		int resultMatches = 0;
		int resultPriority = Integer.MAX_VALUE;

		for(int i = 0; i < criteriaSize; i++){
			int matches = 0;

			// compare severity
			if(comparators[i] == 0){
			  // Comparator 0 accepts severity <= configured, 1 accepts <, and 2 accepts ==.
			  if(severity <= severities[i]){
			    matches++;
			  }
			  else{
			    continue;
			  }
			}
			else if(comparators[i] == 2){
				if(severity == severities[i]){
				  matches++;
				}
				else{
				  continue;
				}
		    }
			else if(comparators[i] == 1){
				if(severity < severities[i]){
				  matches++;
				}
				else{
				  continue;
				}
            }

			// compare providers
			if(providers[i] != null){
				if(provider != null && provider.equalsIgnoreCase(providers[i])){
				        matches++;
				}
				else{
				  continue;
				}
			}

			// compare components
			if(components[i] != -1){
				if(component == components[i] ){
				  matches++;
				}
				else{
				  continue;
				}
			}

			// compare message
			if(msgs[i] != null){
				if(msg == null)
					continue;
				// Formatted messages are searched as they are. Otherwise msg is a resource key,
				// and its text, formatted with args when present, is searched.
				if(isFormatted){
				   if(msg.indexOf(msgs[i]) != -1){
				         matches++;
				   }
				   else{
				         continue;
				   }
				}
				else{
				   if(args == null){
					    if(Messages.getString(msg).indexOf(msgs[i]) != -1){
					         matches++;
					    }
					   else{
					         continue;
					   }
				    }
				   else{
				          if(
				            (MessageFormat.format(Messages.getString(msg), args)).indexOf(msgs[i]) != -1){
				                matches++;
				         }
					   else{
					         continue;
					   }
				   }
				}
			}

			// matches > 0 means a criterion with every test wildcarded can never be selected.
			if ( (matches > resultMatches) || ((matches > 0) && (matches == resultMatches) && (priorities[i] < resultPriority)))
			{
				resultMatches = matches;
				resultIndex  = i;
				resultPriority = priorities[i];
			}

		}	// end index loop

		return (resultIndex != -1) ? handles[resultIndex] : null;

	}	// end getHandle()


	public void dispatch(Log log){
		LogHandle handle = log.getHandle();
		handle.dispatch(log);
	}

	public void run(){

		while (keepAlive) {
			try {
				// allow flushing to be done by the log manager when it is shutting down
				synchronized (lock) {
					// One wake-up drains the whole queue. A notify sent while this thread is not
					// waiting is not remembered, so those logs wait for the next wake-up or for
					// cleanUp.
					lock.wait();     	   
					// Stops a wake-up that arrives after cleanUp from flushing again on this
					// thread. An interrupt instead lands in the InterruptedException catch and the
					// loop test ends the thread.
					if (!keepAlive) break;
				}
				flush();
			} catch (InterruptedException ie) {
			} catch (Throwable thr) {
                // Catching Throwable keeps the thread alive. The rest of the batch being
                // dispatched is dropped, since the queue was already cleared.
                String extStrPattern = Messages.getString("EventThread.1"); //$NON-NLS-1$
                String extStrMessage = StringUtil.printf(extStrPattern, thr);
				System.err.println(extStrMessage);
				thr.printStackTrace();
			}
	    	  
		}

		if(isDebug) System.out.println("event thread ended"); //$NON-NLS-1$
	}

	public void flush(){

		Object[] queueClone = null;
		synchronized(lock){
			// Copy and clear under the lock, then dispatch outside it, so producers are not
			// blocked during output. Each flush takes a disjoint snapshot, so no log is dispatched
			// twice.
			queueClone = logQueue.toArray();
			logQueue.clear();
		}

		for(int i = 0; i < queueClone.length; i++){
			Log log = (Log )queueClone[i];
			dispatch(log);
		}
	}

	public void cleanUp(){
		// Tell the thread to stop waiting
		keepAlive = false;

		// The final flush runs on the caller's thread and may overlap a flush already running in
		// this thread.
		this.interrupt();

		// flush last messages
		flush();
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("----------- EventThread ---------------\n"); //$NON-NLS-1$
		sb.append(super.toString());
		sb.append("there are " + criteriaSize + " criteria\n"); //$NON-NLS-1$ //$NON-NLS-2$
		for(int i = 0; i < criteriaSize; i++){
			sb.append("i: "+ i);
			sb.append("\t comparator: ").append(" " + Comparator.getName(comparators[i])); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("\t severty: " + Severity.getName(severities[i]));  //$NON-NLS-1$
			sb.append("\t provider: " + providers[i]); //$NON-NLS-1$
			sb.append("\t component: " + Component.getName(components[i]));  //$NON-NLS-1$
			sb.append("\t priority: " + priorities[i]); //$NON-NLS-1$
			sb.append("\t msg: " + msgs[i]); //$NON-NLS-1$
			sb.append("\t handle: " + handles[i]); //$NON-NLS-1$
			

			sb.append("\n"); //$NON-NLS-1$
		}
		return sb.toString();
	}

}
