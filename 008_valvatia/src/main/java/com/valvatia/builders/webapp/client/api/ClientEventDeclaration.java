package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
	This is the ClientEventDeclarationBuilder definition.

*/
public class ClientEventDeclaration extends BaseBuilderAPI {

   /**
    * Getters fall back to null for String and Xml inputs and to false for boolean inputs that were
    * never set.
    */
   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }



   /**  The name of the event to be generated. */
   public String getEventName() {
      return builderInputs.getString(BuilderStaticValues.EventName,null);
   }
   public void setEventName(String value) {
      setStringInput(BuilderStaticValues.EventName, value);
   }



   /**  The names of the arguments and their data types that the event will contain. */
   public IXml getArguments() {
      return builderInputs.getXml(BuilderStaticValues.Arguments,null);
   }
   public void setArguments(IXml value) {
      setXmlInput(BuilderStaticValues.Arguments, value);
   }



   /**  If turned on, the javascript method used to actually fire (trigger) the event from the client-side will be created. */
   public boolean getCreateFireMethods() {
      // initializeBuilderInputs does not set this, so it reads false unless it is set explicitly.
      return builderInputs.getBoolean(BuilderStaticValues.CreateFireMethods,false);
   }
   public void setCreateFireMethods(boolean value) {
      setBooleanInput(BuilderStaticValues.CreateFireMethods, value);
   }



   /**  true if this event can be triggered (fired) from the client-side. */
   public boolean getClientSideDelivery() {
      return builderInputs.getBoolean(BuilderStaticValues.ClientSideDelivery,false);
   }
   public void setClientSideDelivery(boolean value) {
      setBooleanInput(BuilderStaticValues.ClientSideDelivery, value);
   }



   /**  true if this event can be delivered from the server to its listeners, which may be in the current page or another page. */
   public boolean getServerDelivery() {
      return builderInputs.getBoolean(BuilderStaticValues.ServerDelivery,false);
   }
   public void setServerDelivery(boolean value) {
      setBooleanInput(BuilderStaticValues.ServerDelivery, value);
   }



   /**  If specified, the name that will be prefixed to JavaScript client side event listeners and methods for this event. */
   public String getClientSideEventPrefix() {
      return builderInputs.getString(BuilderStaticValues.ClientSideEventPrefix,null);
   }
   public void setClientSideEventPrefix(String value) {
      setStringInput(BuilderStaticValues.ClientSideEventPrefix, value);
   }



   public ClientEventDeclaration(BuilderCall parent, GenContext gc) {
      // The id must match BuilderDefId. The empty rinputs array means no input is required.
      super(parent, gc,"com.valvatia.builders.webapp.client.ClientEventDeclarationBuilder");
      String rinputs[] = { };
      setRequiredInputNames(rinputs);
   }

   /**
    * These defaults make the event client-side only. ServerDelivery is written as false
    * explicitly, which is the same value getServerDelivery returns for an unset input.
    */
   public void initializeBuilderInputs() {
      setClientSideDelivery(true);
      setServerDelivery(false);
   }


   public interface BuilderStaticValues {
      String BuilderDefId = "com.valvatia.builders.webapp.client.ClientEventDeclarationBuilder";
      String Name="Name";
      String EventName="EventName";
      String Arguments="Arguments";
      /**
       * Each Arguments row names a field by Name and gives a Type of "String" or "Object".
       * ClientActionList and ClientMethod use the same row layout.
       */
      String ArgumentsVAL_Name="Name";
      String ArgumentsVAL_Type="Type";
      String ArgumentsVAL_Type_String="String";
      String ArgumentsVAL_Type_Object="Object";
      String CreateFireMethods="CreateFireMethods";
      String ClientSideDelivery="ClientSideDelivery";
      String ServerDelivery="ServerDelivery";
      String ClientSideEventPrefix="ClientSideEventPrefix";
   }
}
