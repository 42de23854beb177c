package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
	This is the ClientApplication definition.

*/
public class ClientApplication extends BaseBuilderAPI {

   /**
    * String and Xml getters in this class return null for inputs that were never set.
    */
   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }



   /**  Specifies whether the theme should be added to a page when it is built. */
   public boolean getUseTheme() {
      // This reads false until it is set. initializeBuilderInputs turns on UseTheme, GenerateMain,
      // ParseDojo and ExecuteScripts, so all four read true once the defaults are applied.
      return builderInputs.getBoolean(BuilderStaticValues.UseTheme,false);
   }
   public void setUseTheme(boolean value) {
      setBooleanInput(BuilderStaticValues.UseTheme, value);
   }



   /**  The file name of the HTML/JSP file to include in the page. */
   public String getImportedPageName() {
      return builderInputs.getString(BuilderStaticValues.ImportedPageName,null);
   }
   public void setImportedPageName(String value) {
      setStringInput(BuilderStaticValues.ImportedPageName, value);
   }



   /**  The name of an action or action list to run when the application is first loaded. */
   public String getInitialAction() {
      return builderInputs.getString(BuilderStaticValues.InitialAction,null);
   }
   public void setInitialAction(String value) {
      setStringInput(BuilderStaticValues.InitialAction, value);
   }



   /**  Xml list of pages, each with a name, location, remote flag and client-enable flag. */
   public IXml getPageInfo() {
      return builderInputs.getXml(BuilderStaticValues.PageInfo,null);
   }
   public void setPageInfo(IXml value) {
      setXmlInput(BuilderStaticValues.PageInfo, value);
   }



   public boolean getGenerateMain() {
      return builderInputs.getBoolean(BuilderStaticValues.GenerateMain,false);
   }
   public void setGenerateMain(boolean value) {
      setBooleanInput(BuilderStaticValues.GenerateMain, value);
   }



   public String getInstanceID() {
      return builderInputs.getString(BuilderStaticValues.InstanceID,null);
   }
   public void setInstanceID(String value) {
      setStringInput(BuilderStaticValues.InstanceID, value);
   }



   /**  If true, the pre-processor will parse the dojo tags when the page containing them is parsed. */
   public boolean getParseDojo() {
      return builderInputs.getBoolean(BuilderStaticValues.ParseDojo,false);
   }
   public void setParseDojo(boolean value) {
      setBooleanInput(BuilderStaticValues.ParseDojo, value);
   }



   /**  If true, the script block in the page is parsed when the page is parsed. */
   public boolean getExecuteScripts() {
      return builderInputs.getBoolean(BuilderStaticValues.ExecuteScripts,false);
   }
   public void setExecuteScripts(boolean value) {
      setBooleanInput(BuilderStaticValues.ExecuteScripts, value);
   }



   /**  The name of an html page that will be displayed if there are uncaught errors in the application's processing. If nothing is specified, there is no default error page. */
   public String getDefaultErrorPage() {
      return builderInputs.getString(BuilderStaticValues.DefaultErrorPage,null);
   }
   public void setDefaultErrorPage(String value) {
      setStringInput(BuilderStaticValues.DefaultErrorPage, value);
   }



   public ClientApplication(BuilderCall parent, GenContext gc) {
      // This id has no "Builder" suffix, unlike the sibling classes, and it must stay equal to
      // BuilderDefId below.
      super(parent, gc,"com.valvatia.builders.webapp.client.ClientApplication");
      String rinputs[] = { };
      setRequiredInputNames(rinputs);
   }

   /**
    * Name, InitialAction, PageInfo and InstanceID get no default and read null until set. Both
    * default page paths are absolute and sit under /factory/pages/client.
    */
   public void initializeBuilderInputs() {
      setUseTheme(true);
      setImportedPageName("/factory/pages/client/client_app.html");
      setGenerateMain(true);
      setParseDojo(true);
      setExecuteScripts(true);
      // According to the input's description, clearing this leaves the application with no error
      // page at all.
      setDefaultErrorPage("/factory/pages/client/client_default_error.html");
   }


   public interface BuilderStaticValues {
      String BuilderDefId = "com.valvatia.builders.webapp.client.ClientApplication";
      String Name="Name";
      String UseTheme="UseTheme";
      String ImportedPageName="ImportedPageName";
      String InitialAction="InitialAction";
      String PageInfo="PageInfo";
      /**
       * These are the column names of each PageInfo row. Remote and ClientEnable hold the text
       * "true" or "false", not boolean values.
       */
      String PIVAL_PageName="PageName";
      String PIVAL_PageLocation="PageLocation";
      String PIVAL_Remote="Remote";
      String PIVAL_ClientEnable="ClientEnable";
      String PIVAL_Remote_true="true";
      String PIVAL_Remote_false="false";
      String PIVAL_ClientEnable_true="true";
      String PIVAL_ClientEnable_false="false";
      String GenerateMain="GenerateMain";
      String InstanceID="InstanceID";
      String ParseDojo="ParseDojo";
      String ExecuteScripts="ExecuteScripts";
      String DefaultErrorPage="DefaultErrorPage";
   }
}
