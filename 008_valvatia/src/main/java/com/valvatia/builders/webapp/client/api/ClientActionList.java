/*
 * Exposes the inputs of a client action list builder as typed properties. Each getter reads one
 * key from the inherited builderInputs, each setter writes it back through the matching base-class
 * helper, and the keys come from BuilderStaticValues. The constructor binds the builder definition
 * id, and initializeBuilderInputs fills in defaults.
 */
package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
	This is the ClientActionListBuilder definition.

*/
public class ClientActionList extends BaseBuilderAPI {

   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }



   public IXml getArguments() {
      return builderInputs.getXml(BuilderStaticValues.Arguments,null);
   }
   public void setArguments(IXml value) {
      setXmlInput(BuilderStaticValues.Arguments, value);
   }



   public IXml getActions() {
      return builderInputs.getXml(BuilderStaticValues.Actions,null);
   }
   public void setActions(IXml value) {
      setXmlInput(BuilderStaticValues.Actions, value);
   }



   public String getCreationOption() {
      return builderInputs.getString(BuilderStaticValues.CreationOption,null);
   }
   public void setCreationOption(String value) {
      setStringInput(BuilderStaticValues.CreationOption, value);
   }



   public ClientActionList(BuilderCall parent, GenContext gc) {
      // This id must stay equal to BuilderStaticValues.BuilderDefId, so change both together.
      super(parent, gc,"com.valvatia.builders.webapp.client.ClientActionListBuilder");
      // An empty array means no input is marked required.
      String rinputs[] = { };
      setRequiredInputNames(rinputs);
   }

   public void initializeBuilderInputs() {
      // The default matches COVAL_Automatic, and the other listed value is COVAL_CreateNew.
      setCreationOption("Automatic");
   }


   public interface BuilderStaticValues {
      String BuilderDefId = "com.valvatia.builders.webapp.client.ClientActionListBuilder";
      String Name="Name";
      String Arguments="Arguments";
      String ArgumentsVAL_Name="Name";
      String ArgumentsVAL_Type="Type";
      String ArgumentsVAL_Type_String="String";
      String ArgumentsVAL_Type_Object="Object";
      String _Warnings="_Warnings";
      String Actions="Actions";
      String CreationOption="CreationOption";
      String COVAL_Automatic="Automatic";
      String COVAL_CreateNew="CreateNew";
   }
}
