/*
 * Typed accessors for the builder named by BuilderDefId, covering three string inputs and one
 * boolean. Each is stored in the inherited builderInputs store under its BuilderStaticValues key.
 * The constructor registers the id with no required inputs, and initializeBuilderInputs sets
 * Appenders to AppendersVAL_Console.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LoggingCategory extends BaseBuilderAPI {
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName( String newValue ) {
		this.setStringInput(BuilderStaticValues.Name, newValue);
	}

	public String getCategory() {
		return builderInputs.getString(BuilderStaticValues.Category, null);
	}
	public void setCategory( String newValue ) {
		this.setStringInput(BuilderStaticValues.Category, newValue);
	}

	/**
	 * Appenders holds a single String, so each setAppenders call replaces the whole stored value.
	 */
	public String getAppenders() {
		return builderInputs.getString(BuilderStaticValues.Appenders, null);
	}
	public void setAppenders( String newValue ) {
		this.setStringInput(BuilderStaticValues.Appenders, newValue);
	}

	/**
	 * initializeBuilderInputs does not write Additive, so the false passed to getBoolean is its
	 * only default here.
	 */
	public boolean getAdditive() {
		return builderInputs.getBoolean(BuilderStaticValues.Additive, false);
	}
	public void setAdditive( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.Additive, newValue);
	}

	public LoggingCategory(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames( new String[0] );
	}

	/**
	 * The default is "Console", one of the two AppendersVAL_ strings. Name, Category and Additive
	 * are left unwritten.
	 */
	public void initializeBuilderInputs() {
		this.setAppenders(BuilderStaticValues.AppendersVAL_Console);

	}
	
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.LoggingCategoryBuilder";
		
		public static final String Name = "Name";
		public static final String Category = "Category";
		public static final String Appenders = "Appenders";
		public static final String AppendersVAL_Console = "Console";
		public static final String AppendersVAL_UserLog = "UserLog";
		public static final String Additive = "Additive";
	}
	
}
