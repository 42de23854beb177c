package com.valvatia.designer.builders.widgets;

public class Debug {
    
    private static boolean debug = true;
    
    /**
     * Print an object to the screen that is to be used for debug only.
     * @param o Object to show.
     */
    public static void debug(Object o) {
        // A Throwable prints its stack trace and is then also printed as text.
        if (o instanceof Throwable) 
            ((Throwable)o).printStackTrace();
        System.out.println(o);
    }
}
