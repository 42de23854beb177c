/*
 * Holds the settings that say where a page loads Dojo from: a base URL, the Dojo script file name,
 * and the remote and parseOnLoad flags. The one constructor sets all four. DOJO_PROVIDER_PROPERTY
 * is a key string under which an instance can be looked up.
 */
package com.valvatia.builders.webapp.methods;

public class DojoProvider {

   public static final String DOJO_PROVIDER_PROPERTY = "valvatia.DojoProvider";
   
   private String baseUrl = null;
   private String dojoJSFile = null;
   private boolean remote = true;
   private boolean parseOnLoad = true;
   
   
   /**
    * The two booleans come in the order parseOnLoad then remote, which is the reverse of the field
    * order, so callers must not swap them.
    */
   public DojoProvider(String baseUrl, String dojoJSFile, boolean parseOnLoad, boolean remote) {
      this.baseUrl = baseUrl;
      this.dojoJSFile = dojoJSFile;
      this.remote = remote;
      this.parseOnLoad = parseOnLoad;
   }

   public String getBaseUrl() {
      return baseUrl;
   }

   public void setBaseUrl(String baseUrl) {
      this.baseUrl = baseUrl;
   }

   public String getDojoJSFile() {
      return dojoJSFile;
   }

   public void setDojoJSFile(String dojoJSFile) {
      this.dojoJSFile = dojoJSFile;
   }

   public boolean isRemote() {
      return remote;
   }

   public void setRemote(boolean remote) {
      this.remote = remote;
   }

   public boolean isParseOnLoad() {
      return parseOnLoad;
   }

   public void setParseOnLoad(boolean parseOnLoad) {
      this.parseOnLoad = parseOnLoad;
   }
   
   
   
}
