/*
 * Pairs the server key searched for in the license with the label shown to the user.
 */
package com.valvatia.install.unix;

class AppServer {
   private String httpType;
   private String text;

   public AppServer(String httpType, String text) {
      this.httpType = httpType;
      this.text = text;
   }

   public String getHttpType() {
      return httpType;
   }

   public String getText() {
      return text;
   }
}
