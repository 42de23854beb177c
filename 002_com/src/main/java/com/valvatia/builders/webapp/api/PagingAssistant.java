package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/** This class gives access to the inputs of the Paging Assistant Builder.
 *
 * SourceData_Type
 *
 * DataSource
 *
 * PageSize
 *
 * AutomaticReset
 *
 * ResetPreservesLocation
 *
 * SkipCount
 *
 * FilterElements
 *
 * RefreshLocation
 *
 * AutomaticInitialization
 *
 * VariableType
 */
public class PagingAssistant extends BaseBuilderAPI {
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getName() {
	// Returns null when no name was stored; no default is set for Name.
	return builderInputs.getString( BuilderStaticValues.Name, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setName( String value ) {
	setStringInput( BuilderStaticValues.Name, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getSourceData_Type() {
	// Expected values are the SDTVAL_ constants Database, ServiceCall, Variable, Reference and
	// Custom. No default is set, so this returns null until one is chosen.
	return builderInputs.getString( BuilderStaticValues.SourceData_Type, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setSourceData_Type( String value ) {
	setStringInput( BuilderStaticValues.SourceData_Type, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getDataSource() {
	// DataSource has no default and reads null until set.
	return builderInputs.getString( BuilderStaticValues.DataSource, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setDataSource( String value ) {
	setStringInput( BuilderStaticValues.DataSource, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getPageSize() {
	// Returns the page size as text, for example "5". Callers needing a number must parse it and
	// handle null.
	return builderInputs.getString( BuilderStaticValues.PageSize, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setPageSize( String value ) {
	setStringInput( BuilderStaticValues.PageSize, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public boolean getAutomaticReset() {
	// The false here is only the fallback for a missing input; initializeBuilderInputs stores
	// true.
	return builderInputs.getBoolean( BuilderStaticValues.AutomaticReset, false );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setAutomaticReset( boolean value ) {
	setBooleanInput( BuilderStaticValues.AutomaticReset, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public boolean getResetPreservesLocation() {
	return builderInputs.getBoolean( BuilderStaticValues.ResetPreservesLocation, false );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setResetPreservesLocation( boolean value ) {
	setBooleanInput( BuilderStaticValues.ResetPreservesLocation, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getSkipCount() {
	// SkipCount is text, "0" by default, and must be parsed before any arithmetic.
	return builderInputs.getString( BuilderStaticValues.SkipCount, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setSkipCount( String value ) {
	setStringInput( BuilderStaticValues.SkipCount, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getFilterElements() {
	// FilterElements is a String with no default and reads null until set.
	return builderInputs.getString( BuilderStaticValues.FilterElements, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setFilterElements( String value ) {
	setStringInput( BuilderStaticValues.FilterElements, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public Object getRefreshLocation() {
	// RefreshLocation is held as a plain Object with no type check here, so callers must cast.
	return builderInputs.getObject( BuilderStaticValues.RefreshLocation, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setRefreshLocation( Object value ) {
	setObjectInput( BuilderStaticValues.RefreshLocation, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public boolean getAutomaticInitialization() {
	return builderInputs.getBoolean( BuilderStaticValues.AutomaticInitialization, false );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setAutomaticInitialization( boolean value ) {
	setBooleanInput( BuilderStaticValues.AutomaticInitialization, value );
}
	/** This method is used to retrieve the value of the input.
	 *
	 * @return the retrieved value
	 */
public String getVariableType() {
	// VariableType has no default and reads null until set.
	return builderInputs.getString( BuilderStaticValues.VariableType, null );
}

	/** This method is used to store the value of the input.
	 *
	 * @param value the value to store
	 */
public void setVariableType( String value ) {
	setStringInput( BuilderStaticValues.VariableType, value );
}

/** This interface is used to provide symbolic references to the inputs and values used by the Builder.
 *
 */
public interface BuilderStaticValues {
	/** This value is used to identify the Builder that will be called.
	 *
	 */
public static final String BuilderDefId = "com.valvatia.builders.webapp.PagingAssistantBuilder";
	/** This value is used to set and retrieve the input named Name on the Builder.
	 *
	 */
public static final String Name = "Name";
	/** This value is used to set and retrieve the input named SourceData_Type on the Builder.
	 *
	 */
public static final String SourceData_Type = "SourceData_Type";
 /** This is one of a list of values that the SourceData_Type parameter on the Builder can have.  */
public static final String SDTVAL_Database = "Database";
 /** This is one of a list of values that the SourceData_Type parameter on the Builder can have.  */
public static final String SDTVAL_ServiceCall = "ServiceCall";
 /** This is one of a list of values that the SourceData_Type parameter on the Builder can have.  */
public static final String SDTVAL_Variable = "Variable";
 /** This is one of a list of values that the SourceData_Type parameter on the Builder can have.  */
public static final String SDTVAL_Reference = "Reference";
 /** This is one of a list of values that the SourceData_Type parameter on the Builder can have.  */
public static final String SDTVAL_Custom = "Custom";
	/** This value is used to set and retrieve the input named SourceData_Database on the Builder.
	 *
	 */
public static final String SourceData_Database = "SourceData_Database";
	/** This value is used to set and retrieve the input named SourceData_Custom on the Builder.
	 *
	 */
public static final String SourceData_Custom = "SourceData_Custom";
	/** This value is used to set and retrieve the input named SourceData_ServiceCall on the Builder.
	 *
	 */
public static final String SourceData_ServiceCall = "SourceData_ServiceCall";
	/** This value is used to set and retrieve the input named SourceData_Variable on the Builder.
	 *
	 */
public static final String SourceData_Variable = "SourceData_Variable";
	/** This value is used to set and retrieve the input named SourceData_Reference on the Builder.
	 *
	 */
public static final String SourceData_Reference = "SourceData_Reference";
	/** This value is used to set and retrieve the input named DataSource on the Builder.
	 *
	 */
public static final String DataSource = "DataSource";
	/** This value is used to set and retrieve the input named PageSize on the Builder.
	 *
	 */
public static final String PageSize = "PageSize";
	/** This value is used to set and retrieve the input named AutomaticReset on the Builder.
	 *
	 */
public static final String AutomaticReset = "AutomaticReset";
	/** This value is used to set and retrieve the input named ResetPreservesLocation on the Builder.
	 *
	 */
public static final String ResetPreservesLocation = "ResetPreservesLocation";
	/** This value is used to set and retrieve the input named SkipCount on the Builder.
	 *
	 */
public static final String SkipCount = "SkipCount";
	/** This value is used to set and retrieve the input named FilterElements on the Builder.
	 *
	 */
public static final String FilterElements = "FilterElements";
	/** This value is used to set and retrieve the input named RefreshLocation on the Builder.
	 *
	 */
public static final String RefreshLocation = "RefreshLocation";
	/** This value is used to set and retrieve the input named AutomaticInitialization on the Builder.
	 *
	 */
public static final String AutomaticInitialization = "AutomaticInitialization";
	/** This value is used to set and retrieve the input named VariableType on the Builder.
	 *
	 */
public static final String VariableType = "VariableType";
	
}
/** This constructor configures the Builder, setting the Builder Definition Id and an empty list of required inputs.
 *
 * @param parent the parent BuilderCall
 * @param gc the GenContext
 */
public PagingAssistant( BuilderCall parent, GenContext gc ) { 
	// BuilderDefId names the builder this call targets. With no required inputs enforced,
	// SourceData_Type, DataSource and the other inputs without defaults may read null.
	super( parent, gc, BuilderStaticValues.BuilderDefId );
		this.setRequiredInputNames( new String[0] );
	
}

	/** This method sets the default values of the inputs for the Builder.
	 *
	 */
@Override
public void initializeBuilderInputs() { 
// PageSize and SkipCount are stored as text, "5" and "0". Nothing here parses them, so a
// non-numeric value passes through unchecked.
setPageSize( "5" );

		// AutomaticReset, ResetPreservesLocation and AutomaticInitialization all default to true
		// here, while their getters fall back to false. False is seen only when an input was never
		// stored.
		setAutomaticReset( true );

		setResetPreservesLocation( true );
setSkipCount( "0" );

		setAutomaticInitialization( true );
}	}
