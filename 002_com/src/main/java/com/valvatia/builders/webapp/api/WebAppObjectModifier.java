/*
 * Exposes four builder inputs, Name, a Visible flag, NewName and an IXml Properties table. Each is
 * read from builderInputs and written through the base class's typed setters under the same key,
 * and initializeBuilderInputs sets Visible to true.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WebAppObjectModifier extends BaseBuilderAPI {

   public String getName() {
      return builderInputs.getString("Name", null);
   }

   public void setName(String value) {
      setStringInput("Name", value);
   }


   /**
    * getBoolean is given false as its second argument, while initializeBuilderInputs writes true,
    * so that argument and the default disagree.
    */
   public boolean getVisible() {
      return builderInputs.getBoolean("Visible", false);
   }

   public void setVisible(boolean value) {
      setBooleanInput("Visible", value);
   }


   public String getNewName() {
      return builderInputs.getString("NewName", null);
   }

   public void setNewName(String value) {
      setStringInput("NewName", value);
   }


   /**
    * Properties rows use the PropertiesVAL_Name and PropertiesVAL_Value columns.
    */
   public IXml getProperties() {
      return builderInputs.getXml("Properties", null);
   }

   public void setProperties(IXml value) {
      setXmlInput("Properties", value);
   }


   public WebAppObjectModifier(BuilderCall parent, GenContext gc) {
      super(parent, gc, com.valvatia.builders.webapp.api.WebAppObjectModifier.BuilderStaticValues.BuilderDefId);
      // Passes the BuilderDefId to the base constructor and declares no required inputs.
      setRequiredInputNames(new String[] {});
   }

   public void initializeBuilderInputs() {
      setVisible(true);
   }

   public static interface BuilderStaticValues {
      public static final String BuilderDefId = "com.valvatia.builders.webapp.WebAppObjectModifierBuilder";
      public static final String Name = "Name";
      public static final String Visible = "Visible";
      public static final String NewName = "NewName";
      public static final String Properties = "Properties";
      public static final String PropertiesVAL_Name = "Name";
      public static final String PropertiesVAL_Value = "Value";
   }

}
