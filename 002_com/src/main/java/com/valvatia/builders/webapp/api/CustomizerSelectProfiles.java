/*
 * Wraps the name, page location and selection data inputs of the builder named by BuilderDefId as
 * accessor pairs. Each pair shares one key from BuilderStaticValues for reading and writing.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class CustomizerSelectProfiles extends BaseBuilderAPI  {
   public String   getName() { return(builderInputs.getString(BuilderStaticValues.Name, null)); }
   public void     setName(String value) { setStringInput(BuilderStaticValues.Name, value); }
   /**
    * Uses the same "PageLocation" key string and Object handling as the save profile wrapper.
    */
   public Object   getPageLocation() { return(builderInputs.getObject(BuilderStaticValues.PageLocation, null)); }
   public void     setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
   /**
    * SelectionData is read and written as a string, and the getter returns null when it is unset.
    */
   public String   getSelectionData() { return(builderInputs.getString(BuilderStaticValues.SelectionData, null)); }
   public void     setSelectionData(String value) { setStringInput(BuilderStaticValues.SelectionData, value); }

   public interface BuilderStaticValues {
      public static final String   BuilderDefId = "com.valvatia.builders.webapp.CustomizerSelectProfilesBuilder";
      public static final String   BuilderCallEnabled = "BuilderCallEnabled";
      public static final String   BCEVAL_Enabled = "Enabled";
      public static final String   BCEVAL_Disabled = "Disabled";
      public static final String   BuilderCallCategory = "BuilderCallCategory";
      public static final String   BuilderCallComment = "BuilderCallComment";
      public static final String   Name = "Name";
      public static final String   PageLocation = "PageLocation";
      public static final String   SelectionData = "SelectionData";
   }

   /**
    * Binds to the parent builder call and generation context and requires no inputs.
    */
   public CustomizerSelectProfiles(BuilderCall parent, GenContext gc) {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[] {});
   }

}
