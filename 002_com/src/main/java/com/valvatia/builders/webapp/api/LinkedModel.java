/*
 * Typed accessors for the builder named by BuilderDefId, each reading or writing one
 * BuilderStaticValues key in the inherited builderInputs store. The constructor registers the id
 * with no required inputs, and initializeBuilderInputs sets the three boolean defaults.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LinkedModel extends BaseBuilderAPI {
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName( String newValue ) {
		this.setStringInput(BuilderStaticValues.Name, newValue);
	}

	public String getModelName() {
		return builderInputs.getString(BuilderStaticValues.ModelName, null);
	}
	public void setModelName( String newValue ) {
		this.setStringInput(BuilderStaticValues.ModelName, newValue);
	}

	public boolean getInheritProfile() {
		return builderInputs.getBoolean(BuilderStaticValues.InheritProfile, false);
	}
	public void setInheritProfile( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.InheritProfile, newValue);
	}

	public boolean getRenameExisting() {
		return builderInputs.getBoolean(BuilderStaticValues.RenameExisting, false);
	}
	public void setRenameExisting( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.RenameExisting, newValue);
	}

	public boolean getMultiInstance() {
		return builderInputs.getBoolean(BuilderStaticValues.MultiInstance, false);
	}
	public void setMultiInstance( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.MultiInstance, newValue);
	}

	public LinkedModel(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames( new String[0] );
	}

	/**
	 * InheritProfile and MultiInstance start as true, while their getters pass false as the
	 * fallback, so the true comes only from these writes. RenameExisting is written as false,
	 * which matches its fallback. Name and ModelName are left unset.
	 */
	public void initializeBuilderInputs() {
		this.setInheritProfile(true);
		this.setRenameExisting(false);
		this.setMultiInstance(true);

	}
	
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.LinkedModelBuilder";
		
		public static final String Name = "Name";
		public static final String ModelName = "ModelName";
		public static final String InheritProfile = "InheritProfile";
		public static final String RenameExisting = "RenameExisting";
		public static final String MultiInstance = "MultiInstance";
		/**
		 * MIVAL_true and MIVAL_false are text forms, while MultiInstance is read and written here
		 * as a boolean.
		 */
		public static final String MIVAL_true = "true";
		public static final String MIVAL_false = "false";
	}
	
}
