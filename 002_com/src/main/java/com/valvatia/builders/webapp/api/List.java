/*
 * Typed accessors over the inherited builderInputs store for the builder named by BuilderDefId,
 * with one getter and setter pair per key in BuilderStaticValues. The inputs form matching Source
 * and Target groups of title, options, value key and text key. The rest are four button captions,
 * a page location, an orientation and an imported page URL. PageLocation is an Object, and every
 * other input is a String read with a null fallback. The constructor registers the id with no
 * required inputs, and initializeBuilderInputs writes nothing, so no input gets a default here.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * In this file the simple name List means this class, not java.util.List. Another file that
 * single-type-imports java.util.List sees that one instead and must fully qualify this class.
 */
public class List extends BaseBuilderAPI {
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName( String newValue ) {
		this.setStringInput(BuilderStaticValues.Name, newValue);
	}

	/**
	 * PageLocation is the only Object-typed input here, so callers must cast its value; all the
	 * other getters return String.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation( Object newValue ) {
		this.setObjectInput(BuilderStaticValues.PageLocation, newValue);
	}

	public String getOrientation() {
		return builderInputs.getString(BuilderStaticValues.Orientation, null);
	}
	public void setOrientation( String newValue ) {
		this.setStringInput(BuilderStaticValues.Orientation, newValue);
	}

	public String getSourceTitle() {
		return builderInputs.getString(BuilderStaticValues.SourceTitle, null);
	}
	public void setSourceTitle( String newValue ) {
		this.setStringInput(BuilderStaticValues.SourceTitle, newValue);
	}

	/**
	 * SourceOptions and TargetOptions are stored exactly as given, and this class does not parse
	 * any structure inside them.
	 */
	public String getSourceOptions() {
		return builderInputs.getString(BuilderStaticValues.SourceOptions, null);
	}
	public void setSourceOptions( String newValue ) {
		this.setStringInput(BuilderStaticValues.SourceOptions, newValue);
	}

	/**
	 * Each side keeps its own value key and text key, and each setter writes only its own key, so
	 * setting the Source side leaves the Target side unchanged.
	 */
	public String getSourceValueKey() {
		return builderInputs.getString(BuilderStaticValues.SourceValueKey, null);
	}
	public void setSourceValueKey( String newValue ) {
		this.setStringInput(BuilderStaticValues.SourceValueKey, newValue);
	}

	public String getSourceTextKey() {
		return builderInputs.getString(BuilderStaticValues.SourceTextKey, null);
	}
	public void setSourceTextKey( String newValue ) {
		this.setStringInput(BuilderStaticValues.SourceTextKey, newValue);
	}

	public String getTargetTitle() {
		return builderInputs.getString(BuilderStaticValues.TargetTitle, null);
	}
	public void setTargetTitle( String newValue ) {
		this.setStringInput(BuilderStaticValues.TargetTitle, newValue);
	}

	public String getTargetOptions() {
		return builderInputs.getString(BuilderStaticValues.TargetOptions, null);
	}
	public void setTargetOptions( String newValue ) {
		this.setStringInput(BuilderStaticValues.TargetOptions, newValue);
	}

	public String getTargetValueKey() {
		return builderInputs.getString(BuilderStaticValues.TargetValueKey, null);
	}
	public void setTargetValueKey( String newValue ) {
		this.setStringInput(BuilderStaticValues.TargetValueKey, newValue);
	}

	public String getTargetTextKey() {
		return builderInputs.getString(BuilderStaticValues.TargetTextKey, null);
	}
	public void setTargetTextKey( String newValue ) {
		this.setStringInput(BuilderStaticValues.TargetTextKey, newValue);
	}

	public String getImportedPageURL() {
		return builderInputs.getString(BuilderStaticValues.ImportedPageURL, null);
	}
	public void setImportedPageURL( String newValue ) {
		this.setStringInput(BuilderStaticValues.ImportedPageURL, newValue);
	}

	/**
	 * The four button captions get no default text, so each one reads through the null fallback
	 * until its setter runs.
	 */
	public String getAddButtonText() {
		return builderInputs.getString(BuilderStaticValues.AddButtonText, null);
	}
	public void setAddButtonText( String newValue ) {
		this.setStringInput(BuilderStaticValues.AddButtonText, newValue);
	}

	public String getRemoveButtonText() {
		return builderInputs.getString(BuilderStaticValues.RemoveButtonText, null);
	}
	public void setRemoveButtonText( String newValue ) {
		this.setStringInput(BuilderStaticValues.RemoveButtonText, newValue);
	}

	public String getAddAllButtonText() {
		return builderInputs.getString(BuilderStaticValues.AddAllButtonText, null);
	}
	public void setAddAllButtonText( String newValue ) {
		this.setStringInput(BuilderStaticValues.AddAllButtonText, newValue);
	}

	public String getRemoveAllButtonText() {
		return builderInputs.getString(BuilderStaticValues.RemoveAllButtonText, null);
	}
	public void setRemoveAllButtonText( String newValue ) {
		this.setStringInput(BuilderStaticValues.RemoveAllButtonText, newValue);
	}

	/**
	 * Passes BuilderDefId to the base constructor and lists no required input names.
	 */
	public List(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames( new String[0] );
	}

	/**
	 * The body is empty, so no default is written. Every getter passes its null fallback until a
	 * setter stores a value.
	 */
	public void initializeBuilderInputs() {
	}
	
	/**
	 * Every key's text matches its constant's name. Changing the text changes the key used by both
	 * accessors of that input.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ListBuilder";
		
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String Orientation = "Orientation";
		public static final String SourceTitle = "SourceTitle";
		public static final String SourceOptions = "SourceOptions";
		public static final String SourceValueKey = "SourceValueKey";
		public static final String SourceTextKey = "SourceTextKey";
		public static final String TargetTitle = "TargetTitle";
		public static final String TargetOptions = "TargetOptions";
		public static final String TargetValueKey = "TargetValueKey";
		public static final String TargetTextKey = "TargetTextKey";
		public static final String ImportedPageURL = "ImportedPageURL";
		public static final String AddButtonText = "AddButtonText";
		public static final String RemoveButtonText = "RemoveButtonText";
		public static final String AddAllButtonText = "AddAllButtonText";
		public static final String RemoveAllButtonText = "RemoveAllButtonText";
	}
	
}
