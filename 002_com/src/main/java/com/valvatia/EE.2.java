package com.valvatia;

class EE extends VersionType {

   static Object synchObj = new Object();
   static boolean initialized = false;
   static int value = -1;

   private static String regString = "Unregistered Copy";

   private static void initValue() {
      String def = "EE";
      char[] c = new char[3];
      def.getChars(0, 2, c, 0);
      // Product of the first two character codes: for "EE" it is 69 * 69 = 4761, the value
      // ServerVersion computes for VERSION_TYPE_EE.
      value = (c[0] * c[1]);
   }

   int getVersionTypeValue() {
      // conditionally init version value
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
