/*
 * Typed wrapper for a builder call that imports another model. Its accessors read and write the
 * name, the target model name, two profile booleans, a unique-name pattern and an import-once flag
 * through the inherited builderInputs, keyed by BuilderStaticValues. initializeBuilderInputs
 * stores false for UseParentProfile and ImportOnce only, and the other four inputs stay unset.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ImportedModel extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(ImportedModel.BuilderStaticValues.Name,null);
	}

	public void setName(String value) {
		this.setStringInput(ImportedModel.BuilderStaticValues.Name, value);
	}

	public String getModelName() {
		return builderInputs.getString(ImportedModel.BuilderStaticValues.ModelName,null);
	}

	public void setModelName(String value) {
		this.setStringInput(ImportedModel.BuilderStaticValues.ModelName, value);
	}

	/**
	 * Stored independently of UseParentProfile, and nothing here prevents both from being true.
	 * The ProfileHandling key in BuilderStaticValues lists None, SetProfiledInputValues and
	 * UseParentProfiling as its string values.
	 */
	public boolean getSetProfiledInputValues() {
		return builderInputs.getBoolean(ImportedModel.BuilderStaticValues.SetProfiledInputValues,false);
	}

	public void setSetProfiledInputValues(boolean value) {
		this.setBooleanInput(ImportedModel.BuilderStaticValues.SetProfiledInputValues, value);
	}

	public boolean getUseParentProfile() {
		return builderInputs.getBoolean(ImportedModel.BuilderStaticValues.UseParentProfile,false);
	}

	public void setUseParentProfile(boolean value) {
		this.setBooleanInput(ImportedModel.BuilderStaticValues.UseParentProfile, value);
	}

	/**
	 * String with a null fallback and no seeded default.
	 */
	public String getUniquePattern() {
		return builderInputs.getString(ImportedModel.BuilderStaticValues.UniquePattern,null);
	}

	public void setUniquePattern(String value) {
		this.setStringInput(ImportedModel.BuilderStaticValues.UniquePattern, value);
	}

	public boolean getImportOnce() {
		return builderInputs.getBoolean(ImportedModel.BuilderStaticValues.ImportOnce,false);
	}

	public void setImportOnce(boolean value) {
		this.setBooleanInput(ImportedModel.BuilderStaticValues.ImportOnce, value);
	}

	public ImportedModel(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Both values equal the getters' false fallback, so this changes no getter result on a fresh
	 * object.
	 */
	public void initializeBuilderInputs() {
		setUseParentProfile(false);
		setImportOnce(false);
	}
	
	/**
	 * ProfileHandling and ResetInputsFromProfile have keys and constants here but no accessor in
	 * the class.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId="com.valvatia.builders.webapp.ImportedModelBuilder";
		public static final String Name="Name";
		public static final String ModelName="ModelName";
		public static final String ProfileHandling="ProfileHandling";
			public static final String PHVAL_None="None";
			public static final String PHVAL_SetProfiledInputValues="SetProfiledInputValues";
			public static final String PHVAL_UseParentProfiling="UseParentProfiling";
		public static final String SetProfiledInputValues="SetProfiledInputValues";
		public static final String UseParentProfile="UseParentProfile";
		public static final String ResetInputsFromProfile="ResetInputsFromProfile";
		public static final String UniquePattern="UniquePattern";
		public static final String ImportOnce="ImportOnce";
	}

}
