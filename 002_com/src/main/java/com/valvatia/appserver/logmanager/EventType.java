package com.valvatia.appserver.logmanager;

import java.util.ArrayList;

/**
 * Contains event types that could be logged.
 * 
 */
public final class EventType {
	/**
	 * These values are positions in eventTypes and must stay contiguous from 0, since the static
	 * block inserts each name at its value.
	 */
	public static final int UNSPECIFIED = 0;
	public static final int STARTED = 1;
	public static final int FAILED = 2;
	public static final int SHUTDOWN = 3;
	public static final int DISABLED = 4;
	public static final int ENABLED = 5;
	public static final int MEMLIMIT = 6;
	public static final int SESLIMIT = 7;
	public static final int DBLIMIT = 8;
	public static final int EXCEPTION = 9;
    
	public final static int INITIALCAPACITY = 20;

	private static String[] names;

	private static ArrayList eventTypes = new ArrayList(INITIALCAPACITY);
    
	static {
		// Add initial event types
		eventTypes.add(UNSPECIFIED, "Unspecified"); //$NON-NLS-1$
		eventTypes.add(STARTED, "Started");  //$NON-NLS-1$
		eventTypes.add(FAILED, "Failed");  //$NON-NLS-1$
		eventTypes.add(SHUTDOWN, "Shutdown");   //$NON-NLS-1$
		eventTypes.add(DISABLED, "Disabled");  //$NON-NLS-1$
		eventTypes.add(ENABLED, "Enabled");  //$NON-NLS-1$
		eventTypes.add(MEMLIMIT, "MemLimit");
		eventTypes.add(SESLIMIT, "SesLimit");
		eventTypes.add(DBLIMIT, "DbLimit");
		eventTypes.add(EXCEPTION, "Exception");
  
		createNamesFromArrayList();
	}


	// Rebuilds the names array from the eventTypes ArrayList.     
	private static void createNamesFromArrayList() {

		names = new String[eventTypes.size()];
		for (int i = 0; i < eventTypes.size(); i++) {
			names[i] = (String) eventTypes.get(i);
		}
	}


	// Add an event type that is not known yet.
	public synchronized static void addEventType(String eventTypeIn) {
		// Synchronized so concurrent additions cannot both pass the duplicate check. names is
		// replaced, never changed in place, so arrays returned earlier by getNames keep their old
		// contents.
		if (eventTypeIn == null || eventTypeIn.length() == 0) return;

		// check that there is no such event type
		if (getValue(eventTypeIn) != -1) return;

		eventTypes.add(eventTypeIn);
		createNamesFromArrayList();
		
	}
    
	public static String getName(int value) {
		// 0 (UNSPECIFIED) and out-of-range values give null.
		return (value > 0 && value < names.length) ? names[value] : null;
	}

	public static String[] getNames() {
		return names;
	}


	public static int getValue(String nameIn) {

		// Case-insensitive and starts at 1. "unspecified" therefore returns -1, and addEventType
		// would append it as a new entry. A null name throws NullPointerException.
		for (int i = 1; i < names.length; i++){
			if (nameIn.equalsIgnoreCase(names[i])){
				return i;
			}
		}
		return -1;
	}

}
