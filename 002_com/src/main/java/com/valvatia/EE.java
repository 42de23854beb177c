package com.valvatia;

/**
 * <p>This class returns the value specific to the enterprise version
 * of the product;</p>
 */
class EE extends VersionType
{
    // synchObj is an object used to synch threads on the initialized value
    static Object synchObj = new Object();
    static boolean initialized = false;
    static int value = -1;

    private static String regString = "Unregistered Copy";

    private static void initValue() {
        String def = "EE";
        char[] chars = new char[3];
        def.getChars(0,2,chars, 0);
        // getChars copies only the first two chars, so value = 'E' * 'E' = 69 * 69 = 4761.
        value = chars[0] * chars[1];
    }

    int getVersionTypeValue() {
        synchronized (synchObj) {
            if (!initialized) {
                initValue();
            }
        }
        return value;
    }

    public static void main(String[] args) {
        System.out.println(regString);
    }
}
