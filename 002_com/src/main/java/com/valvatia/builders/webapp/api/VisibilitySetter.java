/*
 * Wraps the inputs of one visibility builder call as typed getters and setters. Each getter reads
 * builderInputs by a fixed key, and each setter hands the value to the base class's typed set
 * method under that same key. The constructor ties the instance to a parent BuilderCall, a
 * GenContext and its builder definition id. initializeBuilderInputs supplies the one default, a
 * ComparisonType of HideAlways.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class VisibilitySetter extends BaseBuilderAPI {

   public String getName() {
      return builderInputs.getString("Name", null);
   }

   public void setName(String value) {
      setStringInput("Name", value);
   }


   /**
    * PageLocation is held as a plain Object, so it goes through getObject and setObjectInput
    * rather than the string methods, and callers must cast what they read back.
    */
   public Object getPageLocation() {
      return builderInputs.getObject("PageLocation", null);
   }

   public void setPageLocation(Object value) {
      setObjectInput("PageLocation", value);
   }


   public String getComparisonType() {
      return builderInputs.getString("ComparisonType", null);
   }

   public void setComparisonType(String value) {
      setStringInput("ComparisonType", value);
   }


   public String getFirstValue() {
      return builderInputs.getString("FirstValue", null);
   }

   public void setFirstValue(String value) {
      setStringInput("FirstValue", value);
   }


   public String getSecondValue() {
      return builderInputs.getString("SecondValue", null);
   }

   public void setSecondValue(String value) {
      setStringInput("SecondValue", value);
   }


   public String getMethodBody() {
      return builderInputs.getString("MethodBody", null);
   }

   public void setMethodBody(String value) {
      setStringInput("MethodBody", value);
   }


   public VisibilitySetter(BuilderCall parent, GenContext gc) {
      super(parent, gc, com.valvatia.builders.webapp.api.VisibilitySetter.BuilderStaticValues.BuilderDefId);
      // An empty array declares no input as required.
      setRequiredInputNames(new String[] {});
   }

   public void initializeBuilderInputs() {
      // The string must match one of the CTVAL_ constants below; HideAlways is the first one
      // listed.
      setComparisonType("HideAlways");
   }

   /**
    * Key names and choice strings for this builder. The accessors above repeat the same keys as
    * literals instead of using these constants, so renaming a key means changing both places.
    */
   public static interface BuilderStaticValues {
      public static final String BuilderDefId = "com.valvatia.builders.webapp.VisibilitySetterBuilder";
      public static final String Name = "Name";
      public static final String PageLocation = "PageLocation";
      public static final String ComparisonType = "ComparisonType";
      public static final String CTVAL_HideAlways = "HideAlways";
      public static final String CTVAL_HideWhenFalse = "HideWhenFalse";
      public static final String CTVAL_InlineMethod = "InlineMethod";
      public static final String CTVAL_HideWhenEqual = "HideWhenEqual";
      public static final String CTVAL_HideWhenNotEqual = "HideWhenNotEqual";
      public static final String CTVAL_HideNever = "HideNever";
      public static final String FirstValue = "FirstValue";
      public static final String SecondValue = "SecondValue";
      public static final String MethodBody = "MethodBody";
   }

}
