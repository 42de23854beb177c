/*
 * Exposes three string inputs of a credential builder, Name, Type and ResourceName, as getters and
 * setters over builderInputs, bound to its builder definition through the constructor.
 * initializeBuilderInputs sets no defaults, so no input holds a value until a setter runs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class WPSCredential extends BaseBuilderAPI {

   public String getName() {
      return builderInputs.getString("Name", null);
   }

   public void setName(String value) {
      setStringInput("Name", value);
   }


   /**
    * Type is a free String here. The TypeVAL_ constants below list the four slot strings meant for
    * it, and nothing in this class checks a value against them.
    */
   public String getType() {
      return builderInputs.getString("Type", null);
   }

   public void setType(String value) {
      setStringInput("Type", value);
   }


   public String getResourceName() {
      return builderInputs.getString("ResourceName", null);
   }

   public void setResourceName(String value) {
      setStringInput("ResourceName", value);
   }


   /**
    * Passes this class's BuilderDefId to the base constructor and declares no required inputs.
    */
   public WPSCredential(BuilderCall parent, GenContext gc) {
      super(parent, gc, com.valvatia.builders.webapp.api.WPSCredential.BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[] {});
   }

   public void initializeBuilderInputs() {}

   public static interface BuilderStaticValues {
      public static final String BuilderDefId = "com.valvatia.builders.webapp.WPSCredentialBuilder";
      public static final String Name = "Name";
      public static final String Type = "Type";
      public static final String TypeVAL_CredentialVaultPORTLET_PRIVATE_SLOT = "CredentialVault.PORTLET_PRIVATE_SLOT";
      public static final String TypeVAL_CredentialVaultSHARED_SLOT = "CredentialVault.SHARED_SLOT";
      public static final String TypeVAL_CredentialVaultADMINISTRATIVE_SLOT = "CredentialVault.ADMINISTRATIVE_SLOT";
      public static final String TypeVAL_CredentialVaultSYSTEM_SLOT = "CredentialVault.SYSTEM_SLOT";
      public static final String ResourceName = "ResourceName";
   }

}
