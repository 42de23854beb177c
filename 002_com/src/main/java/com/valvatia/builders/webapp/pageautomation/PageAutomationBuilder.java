/*
 * Declares the single call a page automation builder implements, plus the shared input names and
 * FieldSelector values that builders and their coordinators look up.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;

public interface PageAutomationBuilder {
	
	interface CommonBuilderInputValues {
		String NAME = "Name";
		
		String FIELD_SELECTOR = "FieldSelector";
		/**
		 * This has the same text as NAME, but it is a value of the FieldSelector input, not an
		 * input name.
		 */
		String FSVAL_NAME = "Name";
		String FSVAL_TYPE = "Type";
		String FSVAL_BOTH = "Both";
		
		String FIELDS = "Fields";
		String FIELD_TYPES = "FieldTypes";
		String SINGLE_FIELD = "SingleField";
	}
	
    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs);
}
