package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Selects the profile to use at runtime.
 * 
 */
public class RuntimeProfileSelection extends BaseBuilderAPI {
	
	/**
	 * Input names for runtime profile selection. The accessors key builderInputs by these exact
	 * strings.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.RuntimeProfileSelectionBuilder";
		/** Name of this builder. */
		public static final String Name = "Name";
		/** the entry-point within the model to extract profile info on first request */
		public static final String MainActionName = "MainActionName";
		/** name of the profile to request */
		public static final String ProfileName = "ProfileName";
		/**
		 * DefaultProfileName is a separate input from ProfileName, with its own getter and setter.
		 */
		public static final String DefaultProfileName = "DefaultProfileName";
		/** name of the model that handles profile requests */
		public static final String ModelName = "ModelName";
		/** set/override SendInput values in the model with input from argments with same name as model's input */
		public static final String SetProfiledInputValues = "SetProfiledInputValues";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	
	public void setName(String argValue) {
		setStringInput(BuilderStaticValues.Name, argValue);
	}
	
	public String getMainActionName() {
		return builderInputs.getString(BuilderStaticValues.MainActionName, null);
	}
	
	public void setMainActionName(String argValue) {
		setStringInput(BuilderStaticValues.MainActionName, argValue);
	}
	
	public String getProfileName() {
		return builderInputs.getString(BuilderStaticValues.ProfileName, null);
	}
	
	public void setProfileName(String argValue) {
		setStringInput(BuilderStaticValues.ProfileName, argValue);
	}
	
	public String getDefaultProfileName() {
		return builderInputs.getString(BuilderStaticValues.DefaultProfileName, null);
	}
	
	public void setDefaultProfileName(String argValue) {
		setStringInput(BuilderStaticValues.DefaultProfileName, argValue);
	}
	
	/**
	 * Constructor(s)
	 */
	public RuntimeProfileSelection(BuilderCall parent, GenContext context) {
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input is marked required.
		setRequiredInputNames(new String[] {
		});
	}
	
	/**
	 * Only MainActionName gets a default. Name, ProfileName and DefaultProfileName stay null until
	 * set.
	 */
	@Override
	public void initializeBuilderInputs() {
		// The entry-point action defaults to "main". Changing it moves where profile info is first
		// extracted.
		setMainActionName("main");
	}

}
