/*
 * Wraps the eight inputs of the builder named by BuilderDefId as typed accessors over the
 * inherited builderInputs store, keyed by BuilderStaticValues. String getters pass null and
 * boolean getters pass false as the fallback. Setters write through setStringInput or
 * setBooleanInput under the same key. The constructor gives the id to the base class with no
 * required inputs, and initializeBuilderInputs writes defaults for four of the eight inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LinkedJavaObject extends BaseBuilderAPI {
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName( String newValue ) {
		this.setStringInput(BuilderStaticValues.Name, newValue);
	}

	public String getClassName() {
		return builderInputs.getString(BuilderStaticValues.ClassName, null);
	}
	public void setClassName( String newValue ) {
		this.setStringInput(BuilderStaticValues.ClassName, newValue);
	}

	/**
	 * Public and Extend are both boolean inputs; only Extend gets an explicit default in
	 * initializeBuilderInputs, so Public relies on the false fallback alone.
	 */
	public boolean getPublic() {
		return builderInputs.getBoolean(BuilderStaticValues.Public, false);
	}
	public void setPublic( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.Public, newValue);
	}

	public boolean getRenameExisting() {
		return builderInputs.getBoolean(BuilderStaticValues.RenameExisting, false);
	}
	public void setRenameExisting( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.RenameExisting, newValue);
	}

	public String getInstantiateMethod() {
		return builderInputs.getString(BuilderStaticValues.InstantiateMethod, null);
	}
	public void setInstantiateMethod( String newValue ) {
		this.setStringInput(BuilderStaticValues.InstantiateMethod, newValue);
	}

	public String getPersistChoice() {
		return builderInputs.getString(BuilderStaticValues.PersistChoice, null);
	}
	public void setPersistChoice( String newValue ) {
		this.setStringInput(BuilderStaticValues.PersistChoice, newValue);
	}

	public boolean getExtend() {
		return builderInputs.getBoolean(BuilderStaticValues.Extend, false);
	}
	public void setExtend( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.Extend, newValue);
	}

	public String getTargetPhase() {
		return builderInputs.getString(BuilderStaticValues.TargetPhase, null);
	}
	public void setTargetPhase( String newValue ) {
		this.setStringInput(BuilderStaticValues.TargetPhase, newValue);
	}

	public LinkedJavaObject(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames( new String[0] );
	}

	/**
	 * PersistChoice starts as PCVAL_0, which is stored as the string "0" and not as a number.
	 * TargetPhase starts as TPVAL_Construction. Name, ClassName, Public and InstantiateMethod are
	 * not written here.
	 */
	public void initializeBuilderInputs() {
		this.setRenameExisting(false);
		this.setPersistChoice(BuilderStaticValues.PCVAL_0);
		this.setExtend(false);
		this.setTargetPhase(BuilderStaticValues.TPVAL_Construction);

	}
	
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.LinkedJavaObjectBuilder";
		
		public static final String Name = "Name";
		public static final String ClassName = "ClassName";
		public static final String Public = "Public";
		public static final String RenameExisting = "RenameExisting";
		public static final String InstantiateMethod = "InstantiateMethod";
		public static final String PersistChoice = "PersistChoice";
		/**
		 * PersistChoice values are the digit strings "0" to "3". Because getPersistChoice returns
		 * a String, compare these values as strings.
		 */
		public static final String PCVAL_0 = "0";
		public static final String PCVAL_1 = "1";
		public static final String PCVAL_2 = "2";
		public static final String PCVAL_3 = "3";
		public static final String Extend = "Extend";
		/**
		 * ExtendVAL_true and ExtendVAL_false are text forms, while Extend is accessed here as a
		 * boolean.
		 */
		public static final String ExtendVAL_false = "false";
		public static final String ExtendVAL_true = "true";
		/**
		 * setTargetPhase accepts any String, so nothing in this class limits TargetPhase to the
		 * six TPVAL_ values.
		 */
		public static final String TargetPhase = "TargetPhase";
		public static final String TPVAL_Construction = "Construction";
		public static final String TPVAL_PostConstruction = "PostConstruction";
		public static final String TPVAL_Modification = "Modification";
		public static final String TPVAL_Validation = "Validation";
		public static final String TPVAL_Process = "Process";
		public static final String TPVAL_Externalize = "Externalize";
	}
	
}
