package com.valvatia.builders.webapp.client.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
	This is the ClientLookupTable definition.

*/
public class ClientLookupTable extends BaseBuilderAPI {

   public String getName() {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }
   public void setName(String value) {
      setStringInput(BuilderStaticValues.Name, value);
   }



   /**  Specifies how the data for the data table will be specified */
   public String getDataType() {
      // This is expected to hold DTVAL_XmlData or DTVAL_NewXmlData. Those values equal the names
      // of the two data inputs, so DataType names the input that holds the table data.
      return builderInputs.getString(BuilderStaticValues.DataType,null);
   }
   public void setDataType(String value) {
      setStringInput(BuilderStaticValues.DataType, value);
   }



   /**  XPath expression to an Xml metadocument that specifies the data used to populate the table. */
   public String getXmlData() {
      return builderInputs.getString(BuilderStaticValues.XmlData,null);
   }
   public void setXmlData(String value) {
      setStringInput(BuilderStaticValues.XmlData, value);
   }



   /**  XML text representation of the data used to populate the table. */
   public String getNewXmlData() {
      return builderInputs.getString(BuilderStaticValues.NewXmlData,null);
   }
   public void setNewXmlData(String value) {
      setStringInput(BuilderStaticValues.NewXmlData, value);
   }



   /**  By changing this selection, then different styles are used for the client-side variable's data. */
   public String getVariableType() {
      return builderInputs.getString(BuilderStaticValues.VariableType,null);
   }
   public void setVariableType(String value) {
      setStringInput(BuilderStaticValues.VariableType, value);
   }



   /**  The name of the node in the Xml data element that uniquely represents data values. */
   public String getValueElementName() {
      return builderInputs.getString(BuilderStaticValues.ValueElementName,null);
   }
   public void setValueElementName(String value) {
      setStringInput(BuilderStaticValues.ValueElementName, value);
   }



   /**  The name of the node in the Xml data element that represents the data labels. If not specified, this value is the same as value specified in ValueElementName. */
   public String getLabelElementName() {
      // According to the description, a null label name falls back to the value element name. The
      // defaults set both names.
      return builderInputs.getString(BuilderStaticValues.LabelElementName,null);
   }
   public void setLabelElementName(String value) {
      setStringInput(BuilderStaticValues.LabelElementName, value);
   }



   public ClientLookupTable(BuilderCall parent, GenContext gc) {
      super(parent, gc,"com.valvatia.builders.webapp.client.ClientLookupTableBuilder");
      String rinputs[] = { };
      setRequiredInputNames(rinputs);
   }

   public void initializeBuilderInputs() {
      // The default source is the inline NewXmlData text, so XmlData stays unset.
      setDataType("NewXmlData");
      // The sample data has two item elements under top, each with Value and Label children
      // (value1/label1 and value2/label2). These child names must match ValueElementName and
      // LabelElementName, which are set just below.
      setNewXmlData("<top><item><Value>value1</Value>\n<Label>label1</Label>\n</item>\n<item><Value>value2</Value>\n<Label>label2</Label>\n</item>\n</top>\n");
      setVariableType("ValueTagLabelTag");
      setValueElementName("Value");
      setLabelElementName("Label");
   }


   public interface BuilderStaticValues {
      String BuilderDefId = "com.valvatia.builders.webapp.client.ClientLookupTableBuilder";
      String Name="Name";
      String DataType="DataType";
      String DTVAL_XmlData="XmlData";
      String DTVAL_NewXmlData="NewXmlData";
      String XmlData="XmlData";
      String NewXmlData="NewXmlData";
      String VariableType="VariableType";
      /**
       * These are the accepted VariableType values. The default is ValueTagLabelTag.
       */
      String VTVAL_ValueTagLabelTag="ValueTagLabelTag";
      String VTVAL_ResourceBundle="ResourceBundle";
      String ValueElementName="ValueElementName";
      String LabelElementName="LabelElementName";
   }
}
