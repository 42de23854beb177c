package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Discovers a URI and imports the schema into the model
 * 
 */
public class Schema extends BaseBuilderAPI {
	
	/**
	 * Input names and allowed values for the schema builder. The accessors key builderInputs by
	 * these exact strings.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SchemaBuilder";
		/** name of this builder */
		public static final String Name = "Name";
		/** whether the schema comes from an existing URI or is given explicitly */
		public static final String SchemaSourceType = "SchemaSourceType";
		/**
		 * Allowed values for SchemaSourceType. Existing is the default.
		 */
		public static final String SSTVAL_Existing = "Existing";
		public static final String SSTVAL_Explicit = "Explicit";
		/** URI of the schema */
		public static final String URI = "URI";
		/** reference to string that contains the URI expression. */
		public static final String URIOnly = "URIOnly";
		/** display the enable designtime button */
		public static final String DesignTimeImportCheckBox = "DesignTimeImportCheckBox";
		/**
		 * DesignTimeImportCheckBox is a string input holding "true" or "false", not a boolean. Set
		 * and compare it through these constants, not setBooleanInput.
		 */
		public static final String DTICBVAL_true = "true";
		public static final String DTICBVAL_false = "false";
		/** explicitly given schema source */
		public static final String SchemaSourceValue = "SchemaSourceValue";
		/** button that triggers the importation of the updated schema for the endpoint during design time */
		public static final String SaveSchemaDefButton = "SaveSchemaDefButton";
		/** rename any existing schema def of the same name */
		public static final String RenameExisting = "RenameExisting";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	
	public void setName(String argValue) {
		setStringInput(BuilderStaticValues.Name, argValue);
	}
	
	public String getSchemaSourceType() {
		return builderInputs.getString(BuilderStaticValues.SchemaSourceType, null);
	}
	
	public void setSchemaSourceType(String argValue) {
		setStringInput(BuilderStaticValues.SchemaSourceType, argValue);
	}
	
	public String getURI() {
		return builderInputs.getString(BuilderStaticValues.URI, null);
	}
	
	public void setURI(String argValue) {
		setStringInput(BuilderStaticValues.URI, argValue);
	}
	
	public String getURIOnly() {
		return builderInputs.getString(BuilderStaticValues.URIOnly, null);
	}
	
	public void setURIOnly(String argValue) {
		setStringInput(BuilderStaticValues.URIOnly, argValue);
	}
	
	/**
	 * Returns the stored string, or null when unset rather than "false".
	 */
	public String getDesignTimeImportCheckBox() {
		return builderInputs.getString(BuilderStaticValues.DesignTimeImportCheckBox, null);
	}
	
	public void setDesignTimeImportCheckBox(String argValue) {
		setStringInput(BuilderStaticValues.DesignTimeImportCheckBox, argValue);
	}
	
	public String getSchemaSourceValue() {
		return builderInputs.getString(BuilderStaticValues.SchemaSourceValue, null);
	}
	
	public void setSchemaSourceValue(String argValue) {
		setStringInput(BuilderStaticValues.SchemaSourceValue, argValue);
	}
	
	public boolean getRenameExisting() {
		return builderInputs.getBoolean(BuilderStaticValues.RenameExisting, false);
	}
	
	public void setRenameExisting(boolean argValue) {
		setBooleanInput(BuilderStaticValues.RenameExisting, argValue);
	}
	
	/**
	 * Constructor(s)
	 */
	public Schema(BuilderCall parent, GenContext context) {
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input is marked required.
		setRequiredInputNames(new String[] {
		});
	}
	
	@Override
	public void initializeBuilderInputs() {
		setSchemaSourceType(BuilderStaticValues.SSTVAL_Existing);
		// Starts as the string "true", so the design-time import control is displayed by default.
		setDesignTimeImportCheckBox(BuilderStaticValues.DTICBVAL_true);
		setRenameExisting(false);
	}

}
