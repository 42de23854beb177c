package com.valvatia.appserver.logmanager;

/**
 * Defintes the existing log categories.
 */
public final class Category {

    public final static int ACCESS = 0;
    public final static int SERVER = 1;
    public final static int EVENT = 2;
    public final static int NOTIFICATION = 3; 
    public static final String BLANK = "";

    /**
     * The index must match the constants above. getName does no range check and throws for values
     * outside 0 to 3.
     */
    private final static String[] names = { "ACCESS", "SERVER", "EVENT", "NOTIFICATION" };
    
    //the names of categories, array index has to match the constants above. 
    private final static String[] camelNames = { "access", "serverStats", "event", "notification" };

    public static String getName(int value) {
        return names[value];
    }


    /**
     * use a camel notation for this.
     * @param value The category constant
     * @return String The name of the category
     */
    public static String getCamelName(int value) {
        // Out-of-range values return BLANK instead of throwing.
        if ((value <0) || (value >= names.length)) {
            System.out.println("Category: Array Index Out Of Bounds");
            return BLANK;
        }
        return camelNames[value];
    }

    
    private Category() {
    }


    public static int getValue(String name) {
        // A null name throws. Both the short and the "...LOG" forms are accepted, and unknown
        // names return -1.
        if (name.equals("ACCESS")) return ACCESS;
        if (name.equals("SERVER")) return SERVER;
        if (name.equals("EVENT")) return EVENT;

        if (name.equals("ACCESSLOG")) return ACCESS;
        if (name.equals("SERVERSTATUSLOG")) return SERVER;
        if (name.equals("EVENTLOG")) return EVENT;
        if (name.equals("NOTIFICATION")) return NOTIFICATION; 
        return -1;
    }


    public static String[] getNames() {
        // This returns the internal array itself, so changes made by the caller affect getName.
        return names;
    }

}
