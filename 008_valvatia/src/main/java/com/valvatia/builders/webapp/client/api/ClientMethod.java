/*
 * Wraps the inputs of a client-side method builder as typed accessors over the inherited
 * builderInputs store. String inputs go through getString and setStringInput, the Arguments list
 * goes through getXml and setXmlInput, and every getter passes null as the fallback. The
 * constructor names the builder definition and declares no required inputs.
 * initializeBuilderInputs seeds a void return type, a JavaScript body template and the Automatic
 * creation option. BuilderStaticValues holds the input keys plus the allowed values for ReturnType
 * and CreationOption.
 */
package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
	This is the ClientMethodBuilder definition.

*/
public class ClientMethod extends BaseBuilderAPI {

   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }



   /**  List of names and data types of Arguments to this method. */
   public IXml getArguments() {
      return builderInputs.getXml(BuilderStaticValues.Arguments,null);
   }
   public void setArguments(IXml value) {
      setXmlInput(BuilderStaticValues.Arguments, value);
   }



   /**  String representation of the data type returned from this method, one of "void", "String", "IXml" */
   public String getReturnType() {
      return builderInputs.getString(BuilderStaticValues.ReturnType,null);
   }
   public void setReturnType(String value) {
      setStringInput(BuilderStaticValues.ReturnType, value);
   }



   /**  xml documentation type property for method */
   public String getXMLType() {
      return builderInputs.getString(BuilderStaticValues.XMLType,null);
   }
   public void setXMLType(String value) {
      setStringInput(BuilderStaticValues.XMLType, value);
   }



   /**  JavaScript block that implements the body of this method. */
   public String getBody() {
      return builderInputs.getString(BuilderStaticValues.Body,null);
   }
   public void setBody(String value) {
      setStringInput(BuilderStaticValues.Body, value);
   }



   public String getCreationOption() {
      return builderInputs.getString(BuilderStaticValues.CreationOption,null);
   }
   public void setCreationOption(String value) {
      setStringInput(BuilderStaticValues.CreationOption, value);
   }



   public ClientMethod(BuilderCall parent, GenContext gc) {
      // The id literal repeats BuilderStaticValues.BuilderDefId, so change both together.
      super(parent, gc,"com.valvatia.builders.webapp.client.ClientMethodBuilder");
      String rinputs[] = { };
      setRequiredInputNames(rinputs);
   }

   public void initializeBuilderInputs() {
      // Matches RTVAL_void, and RTVAL_String and RTVAL_IXml are the other listed choices.
      setReturnType("void");
      // The default body is a braced block holding only comment lines, so the generated function
      // does nothing until edited. Its samples call getVariable, setVariable and another client
      // method through this.
      setBody("{\n    // The JavaScript function created by this builder can be accessed as a method of the WebAppAccess client-side object.\n    // When referencing WebAppAccess client-side functions from a method use \"this\" as its reference. For example this.getVariable(\"Data\");\n    // Simple Code Samples - See help for further info.\n \n    // gets the value of the specified variable and path\n    // var id = this.getVariable('orders_SelectedRowData.Row.ORDER_ID');\n \n    // Sets the value of the specified variable and path ()\n    // this.setVariable(\"ordersGetOneOrderInputs.RowToSelectOne.ORDER_ID\", \"009532\");\n  \n    // Call a client-side method/action list function\n    // this.getDetails();\n    \n    // log ORDER_ID to JavaScript debug console.\n    // console.log(\"ORDER_ID = \" + id);\n}");
      setCreationOption("Automatic");
   }


   public interface BuilderStaticValues {
      String BuilderDefId = "com.valvatia.builders.webapp.client.ClientMethodBuilder";
      String Name="Name";
      String Arguments="Arguments";
      /**
       * The ArgumentsVAL_ constants hold the field names and type choices for each Arguments
       * entry, and ArgumentsVAL_Name holds the same string as the top-level Name key.
       */
      String ArgumentsVAL_Name="Name";
      String ArgumentsVAL_Type="Type";
      String ArgumentsVAL_Type_String="String";
      String ArgumentsVAL_Type_Object="Object";
      String ReturnType="ReturnType";
      String RTVAL_void="void";
      String RTVAL_String="String";
      String RTVAL_IXml="IXml";
      String XMLType="XMLType";
      String Body="Body";
      String CreationOption="CreationOption";
      /**
       * COVAL_Automatic is the value initializeBuilderInputs sets by default.
       */
      String COVAL_Automatic="Automatic";
      String COVAL_CreateNew="CreateNew";
   }
}
