package com.valvatia.builders.webapp.methods;

public class DojoSliderHelper {
   /**
    * Returns val only if it parses as a double. Null, empty or non-numeric input gives defaultVal.
    */
   public static String getValue(String val, String defaultVal) {
      String ret = defaultVal;
      
      try {
         Double.parseDouble(val);
         ret = val;
      } catch (Throwable t) {
         //do nothing, ret stays as default value
      }
      return ret;
   }
}
