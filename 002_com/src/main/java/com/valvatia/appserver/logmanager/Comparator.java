/*
 * Maps the five comparison operators to int codes and back, with getNamesForEvent offering just
 * the first three.
 */
package com.valvatia.appserver.logmanager;

/**
 * Constants for the comparators
 */
public final class Comparator {
    public final static int GE = 0;
    public final static int GT = 1;
    public final static int EQ = 2;
    public final static int LT = 3;
    public final static int LE = 4;

    /**
     * Indexed by the constants above, so GE (0) gives ">=" and LE (4) gives "<=".
     */
    private static String[] names = { ">=", ">", "=", "<", "<=" };

    public static final int getValue(String operator) {
        if (operator.equals(">=")) return GE;
        if (operator.equals(">")) return GT;
        if (operator.equals("=")) return EQ;
        if (operator.equals("<")) return LT;
        if (operator.equals("<=")) return LE;
        // Any unrecognised operator, for example "!=", becomes GT rather than an error.
        return GT;
    }

    public static final String[] getNamesForEvent() {
        String[] names = { ">=", ">", "=" };
        return names;
    }

    public static final String[] getNames() {
        return names;
    }

    public static final String getName(int value) {
        // An out-of-range code, for example 5, prints a message and returns an empty string.
        if (value < 0 || value >= names.length) {
            System.out.println("wrong comparator index");
            return "";
        }
        return names[value];
    }

    private Comparator() {}
}
