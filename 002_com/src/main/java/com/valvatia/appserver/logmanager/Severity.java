/*
 * Maps log severity codes 0 to 5 to their names and back, with ALL as 0.
 */
package com.valvatia.appserver.logmanager;

public final class Severity 
{
    public static final int ALL = 0;
    public static final int SEVERE = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int INFORMATION = 4;
    public static final int DEBUG = 5;

    private static final String[] names = 
	{
	    "ALL",
		"SEVERE",
		"ERROR",
		"WARNING",
		"INFORMATION",
		"DEBUG"
	};

    public static String getName(int value) 
    {
	// Codes outside 0 to 5, such as -1 or 6, yield "unknown severity".
	return value >= 0 && value < names.length ? names[value] : "unknown severity";
    }

    public static String[] getNames()
    {
	// Returns the shared array itself, so any change a caller makes alters every later getName
	// result.
	return names;
    }

    public static int getValue(String name)
    {
        // Matching is case-sensitive and "ALL" is not recognised, so both give -1; a null name
        // throws NullPointerException.
        if (name.equals("SEVERE"))
            return SEVERE;
        else if (name.equals("ERROR"))
            return ERROR;
        else if (name.equals("WARNING"))
            return WARNING;
        else if (name.equals("INFORMATION"))
            return INFORMATION;
        else if (name.equals("DEBUG"))
	    return DEBUG;
        else
	    return -1;
    }
}
