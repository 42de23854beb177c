/*
 * Wraps one call to the submit-form-event builder identified by BuilderDefId and exposes its two
 * inputs, Name and PageLocation, as typed accessors. The constructor passes the parent call, the
 * generation context and that id to BaseBuilderAPI. Each getter then reads the inherited
 * builderInputs, and each setter writes through an inherited set*Input method under the same key
 * constant.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;

/**
 * Builder Wrapper API for Submit Form Event Builder
 * 
 */

public class SubmitFormEvent extends BaseBuilderAPI {

	public interface BuilderStaticValues {

		public final static String BuilderDefId = "com.valvatia.builders.webapp.SubmitFormEventBuilder";

		public final static String BuilderCallEnabled = "BuilderCallEnabled";

		public final static String BCEVAL_Enabled = "Enabled";

		public final static String BCEVAL_Disabled = "Disabled";

		public final static String BuilderCallCategory = "BuilderCallCategory";

		public final static String BuilderCallComment = "BuilderCallComment";

		/**
		 * <i>(String)</i><br>
		 * 
		 */
		public final static String Name = "Name";

				/**
		 * <i>(Object)</i><br>
		 * 
		 */
		public final static String PageLocation = "PageLocation";

	}

		/**
	 * Creates a new <b>Submit Form Event</b> builder instance
	 * 
	 */
	public SubmitFormEvent(com.valvatia.generation.BuilderCall parent,
		com.valvatia.generation.GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so neither Name nor PageLocation is listed as a required input.
		setRequiredInputNames(new String[0]);
	}

	// builder inputs
		/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public String getName() {
		// Reads under the same key that setName writes, with null as the default argument.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	/**
	 * <i>(String)</i><br>
	 * 
	 */
	
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
		/**
	 * <i>(Object)</i><br>
	 * 
	 */
	
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}

	/**
	 * <i>(Object)</i><br>
	 * 
	 */
	
	public void setPageLocation(Object value) {
		// PageLocation is kept as an Object, so whatever value is given passes through without any
		// type conversion.
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}

}
