/*
 * Exposes the inputs of the builder named by BuilderDefId as typed getter and setter pairs. Each
 * pair reads the inherited builderInputs and writes through the inherited setStringInput or
 * setBooleanInput, both keyed by the same BuilderStaticValues constant, so a value set through one
 * accessor is read back by its partner. The inputs fall into boolean create flags, most of them
 * followed by a text input, for a profile select list, three previews and a save button. The
 * constructor binds the instance to its parent builder call and generation context.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class CustomizerSamplePage extends BaseBuilderAPI  {
   /**
    * String getters pass null as the second argument of getString, and that null is the default
    * they hand over when the input has no value.
    */
   public String   getName() { return(builderInputs.getString(BuilderStaticValues.Name, null)); }
   public void     setName(String value) { setStringInput(BuilderStaticValues.Name, value); }
   /**
    * Boolean getters pass false as the default argument of getBoolean, so an unset create flag
    * reads as off.
    */
   public boolean   getCreateProfileSelectList() { return(builderInputs.getBoolean(BuilderStaticValues.CreateProfileSelectList, false)); }
   public void     setCreateProfileSelectList(boolean value) { setBooleanInput(BuilderStaticValues.CreateProfileSelectList, value); }
   public boolean   getCreateMemoryPreview() { return(builderInputs.getBoolean(BuilderStaticValues.CreateMemoryPreview, false)); }
   public void     setCreateMemoryPreview(boolean value) { setBooleanInput(BuilderStaticValues.CreateMemoryPreview, value); }
   /**
    * The preview text inputs are stored and read independently of their create flags, and nothing
    * here ties one to the other.
    */
   public String   getMemoryPreviewText() { return(builderInputs.getString(BuilderStaticValues.MemoryPreviewText, null)); }
   public void     setMemoryPreviewText(String value) { setStringInput(BuilderStaticValues.MemoryPreviewText, value); }
   public boolean   getCreateProfilePreview() { return(builderInputs.getBoolean(BuilderStaticValues.CreateProfilePreview, false)); }
   public void     setCreateProfilePreview(boolean value) { setBooleanInput(BuilderStaticValues.CreateProfilePreview, value); }
   public String   getProfilePreviewText() { return(builderInputs.getString(BuilderStaticValues.ProfilePreviewText, null)); }
   public void     setProfilePreviewText(String value) { setStringInput(BuilderStaticValues.ProfilePreviewText, value); }
   public boolean   getCreateCurrentUserPreview() { return(builderInputs.getBoolean(BuilderStaticValues.CreateCurrentUserPreview, false)); }
   public void     setCreateCurrentUserPreview(boolean value) { setBooleanInput(BuilderStaticValues.CreateCurrentUserPreview, value); }
   public String   getCurrentUserPreviewText() { return(builderInputs.getString(BuilderStaticValues.CurrentUserPreviewText, null)); }
   public void     setCurrentUserPreviewText(String value) { setStringInput(BuilderStaticValues.CurrentUserPreviewText, value); }
   public boolean   getCreateSaveButton() { return(builderInputs.getBoolean(BuilderStaticValues.CreateSaveButton, false)); }
   public void     setCreateSaveButton(boolean value) { setBooleanInput(BuilderStaticValues.CreateSaveButton, value); }
   /**
    * SaveButtonText and the following SaveButtonnText use different key strings, so setting one
    * leaves the other unchanged.
    */
   public String   getSaveButtonText() { return(builderInputs.getString(BuilderStaticValues.SaveButtonText, null)); }
   public void     setSaveButtonText(String value) { setStringInput(BuilderStaticValues.SaveButtonText, value); }
   public String   getSaveButtonnText() { return(builderInputs.getString(BuilderStaticValues.SaveButtonnText, null)); }
   public void     setSaveButtonnText(String value) { setStringInput(BuilderStaticValues.SaveButtonnText, value); }

   /**
    * Key strings shared by the accessors and the base class. Each input key's string equals its
    * field name, so the constants can be matched to stored input names by sight.
    */
   public interface BuilderStaticValues {
      /**
       * Passed to the base constructor in place of a literal, so the whole class refers to this
       * definition through one string.
       */
      public static final String   BuilderDefId = "com.valvatia.builders.webapp.CustomizerSamplePageBuilder";
      public static final String   BuilderCallEnabled = "BuilderCallEnabled";
      public static final String   BCEVAL_Enabled = "Enabled";
      public static final String   BCEVAL_Disabled = "Disabled";
      public static final String   BuilderCallCategory = "BuilderCallCategory";
      public static final String   BuilderCallComment = "BuilderCallComment";
      public static final String   Name = "Name";
      public static final String   CreateProfileSelectList = "CreateProfileSelectList";
      public static final String   CreateMemoryPreview = "CreateMemoryPreview";
      public static final String   MemoryPreviewText = "MemoryPreviewText";
      public static final String   CreateProfilePreview = "CreateProfilePreview";
      public static final String   ProfilePreviewText = "ProfilePreviewText";
      public static final String   CreateCurrentUserPreview = "CreateCurrentUserPreview";
      public static final String   CurrentUserPreviewText = "CurrentUserPreviewText";
      public static final String   CreateSaveButton = "CreateSaveButton";
      public static final String   SaveButtonText = "SaveButtonText";
      public static final String   SaveButtonnText = "SaveButtonnText";
   }

   /**
    * The parent call and generation context go straight to the base class, which also supplies
    * builderInputs for every accessor above.
    */
   public CustomizerSamplePage(BuilderCall parent, GenContext gc) {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
      // The empty array means this class names none of its inputs as required.
      setRequiredInputNames(new String[] {});
   }

}
