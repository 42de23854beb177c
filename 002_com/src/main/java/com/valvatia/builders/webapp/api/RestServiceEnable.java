/*
 * Exposes the inputs of the builder definition named by BuilderDefId as typed getter and setter
 * pairs over the inherited builderInputs store, each pair sharing one key from
 * BuilderStaticValues. The constructor binds the instance to its parent BuilderCall and GenContext
 * with no inputs marked required. initializeBuilderInputs then seeds every input except
 * DataServiceName.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Exposes the main action as a RESTful dataservice.
 * 
 */
public class RestServiceEnable extends BaseBuilderAPI {
	
	/**
	 * Key constants are spelled like their identifiers, as in RestCall; the VAL_ constants are
	 * values for the key just above them.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.RestServiceEnableBuilder";
		/** name of the dataservice to include in the URI */
		public static final String DataServiceName = "DataServiceName";
		/** controls whether the resultant data is returned as XML or JSON */
		public static final String ResultType = "ResultType";
		/**
		 * Values for ResultType; initializeBuilderInputs writes RTVAL_XML, so ResultType starts as
		 * XML unless set to RTVAL_JSON.
		 */
		public static final String RTVAL_XML = "XML";
		public static final String RTVAL_JSON = "JSON";
		/** generate testing support for the service */
		public static final String EnableTesting = "EnableTesting";
		/** generate main action for dataservice */
		public static final String GenerateMain = "GenerateMain";
		/** execute the service locally (i.e. same server) or call out to external server */
		public static final String ServiceExecutionMode = "ServiceExecutionMode";
		/**
		 * Values for ServiceExecutionMode; the default written below is SEMVAL_ExternalCall, not
		 * SEMVAL_LocalCall.
		 */
		public static final String SEMVAL_ExternalCall = "ExternalCall";
		public static final String SEMVAL_LocalCall = "LocalCall";
		/** keep the session data between calls */
		public static final String KeepSessionData = "KeepSessionData";
	}

	/**
	 * DataServiceName gets no default in initializeBuilderInputs; null is the fallback passed to
	 * getString.
	 */
	public String getDataServiceName() {
		return builderInputs.getString(BuilderStaticValues.DataServiceName, null);
	}
	
	public void setDataServiceName(String argValue) {
		setStringInput(BuilderStaticValues.DataServiceName, argValue);
	}
	
	public String getResultType() {
		return builderInputs.getString(BuilderStaticValues.ResultType, null);
	}
	
	public void setResultType(String argValue) {
		setStringInput(BuilderStaticValues.ResultType, argValue);
	}
	
	public boolean getEnableTesting() {
		return builderInputs.getBoolean(BuilderStaticValues.EnableTesting, false);
	}
	
	public void setEnableTesting(boolean argValue) {
		setBooleanInput(BuilderStaticValues.EnableTesting, argValue);
	}
	
	public boolean getGenerateMain() {
		return builderInputs.getBoolean(BuilderStaticValues.GenerateMain, false);
	}
	
	public void setGenerateMain(boolean argValue) {
		setBooleanInput(BuilderStaticValues.GenerateMain, argValue);
	}
	
	public String getServiceExecutionMode() {
		return builderInputs.getString(BuilderStaticValues.ServiceExecutionMode, null);
	}
	
	public void setServiceExecutionMode(String argValue) {
		setStringInput(BuilderStaticValues.ServiceExecutionMode, argValue);
	}
	
	public boolean getKeepSessionData() {
		return builderInputs.getBoolean(BuilderStaticValues.KeepSessionData, false);
	}
	
	public void setKeepSessionData(boolean argValue) {
		setBooleanInput(BuilderStaticValues.KeepSessionData, argValue);
	}
	
	/**
	 * Constructor(s)
	 */
	public RestServiceEnable(BuilderCall parent, GenContext context) {
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// Empty array: DataServiceName is not marked required even though it receives no default.
		setRequiredInputNames(new String[] {
		});
	}
	
	@Override
	public void initializeBuilderInputs() {
		setResultType(BuilderStaticValues.RTVAL_XML);
		setEnableTesting(false);
		// GenerateMain defaults to true, while EnableTesting and KeepSessionData default to false.
		// The false writes match the getters' fallback; this true write does not.
		setGenerateMain(true);
		setServiceExecutionMode(BuilderStaticValues.SEMVAL_ExternalCall);
		setKeepSessionData(false);
	}

}
