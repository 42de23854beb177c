/*
 * Wraps the inputs of the builder named by BuilderDefId as getter and setter pairs over the
 * inherited builderInputs store. Every accessor pair uses one BuilderStaticValues key for both
 * reading and writing. The inputs are a name, a page location, button text and two action names.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class CustomizerSaveProfile extends BaseBuilderAPI  {
   public String   getName() { return(builderInputs.getString(BuilderStaticValues.Name, null)); }
   public void     setName(String value) { setStringInput(BuilderStaticValues.Name, value); }
   /**
    * PageLocation is the one input typed as Object, read with getObject and written with
    * setObjectInput, so any value type passes through this class without conversion.
    */
   public Object   getPageLocation() { return(builderInputs.getObject(BuilderStaticValues.PageLocation, null)); }
   public void     setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
   public String   getButtonText() { return(builderInputs.getString(BuilderStaticValues.ButtonText, null)); }
   public void     setButtonText(String value) { setStringInput(BuilderStaticValues.ButtonText, value); }
   /**
    * RefreshAction and OnErrorAction are kept as plain strings, and the getters hand back null
    * when they are unset.
    */
   public String   getRefreshAction() { return(builderInputs.getString(BuilderStaticValues.RefreshAction, null)); }
   public void     setRefreshAction(String value) { setStringInput(BuilderStaticValues.RefreshAction, value); }
   public String   getOnErrorAction() { return(builderInputs.getString(BuilderStaticValues.OnErrorAction, null)); }
   public void     setOnErrorAction(String value) { setStringInput(BuilderStaticValues.OnErrorAction, value); }

   public interface BuilderStaticValues {
      public static final String   BuilderDefId = "com.valvatia.builders.webapp.CustomizerSaveProfileBuilder";
      public static final String   BuilderCallEnabled = "BuilderCallEnabled";
      public static final String   BCEVAL_Enabled = "Enabled";
      public static final String   BCEVAL_Disabled = "Disabled";
      public static final String   BuilderCallCategory = "BuilderCallCategory";
      public static final String   BuilderCallComment = "BuilderCallComment";
      public static final String   Name = "Name";
      public static final String   PageLocation = "PageLocation";
      public static final String   ButtonText = "ButtonText";
      public static final String   RefreshAction = "RefreshAction";
      public static final String   OnErrorAction = "OnErrorAction";
   }

   /**
    * Hands parent and context to the base class with this builder's id, then declares no required
    * inputs.
    */
   public CustomizerSaveProfile(BuilderCall parent, GenContext gc) {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[] {});
   }

}
