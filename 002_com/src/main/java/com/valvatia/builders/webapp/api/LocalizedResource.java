/*
 * Typed accessors for the builder named by BuilderDefId over the inherited builderInputs store,
 * with string inputs read using a null fallback and boolean inputs using a false fallback, all
 * keyed by BuilderStaticValues. The inputs are a resource bundle name, a language and a country, a
 * locale key, five flags, a cache timeout and a users-locale action. The constructor passes the id
 * to the base class with no required inputs. initializeBuilderInputs writes only the cache timeout
 * default.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LocalizedResource extends BaseBuilderAPI {
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName( String newValue ) {
		this.setStringInput(BuilderStaticValues.Name, newValue);
	}

	public String getResourceBundleName() {
		return builderInputs.getString(BuilderStaticValues.ResourceBundleName, null);
	}
	public void setResourceBundleName( String newValue ) {
		this.setStringInput(BuilderStaticValues.ResourceBundleName, newValue);
	}

	/**
	 * Language and Country are separate free strings; nothing here checks them or combines them
	 * with LocaleKey.
	 */
	public String getLanguage() {
		return builderInputs.getString(BuilderStaticValues.Language, null);
	}
	public void setLanguage( String newValue ) {
		this.setStringInput(BuilderStaticValues.Language, newValue);
	}

	public String getCountry() {
		return builderInputs.getString(BuilderStaticValues.Country, null);
	}
	public void setCountry( String newValue ) {
		this.setStringInput(BuilderStaticValues.Country, newValue);
	}

	public String getLocaleKey() {
		return builderInputs.getString(BuilderStaticValues.LocaleKey, null);
	}
	public void setLocaleKey( String newValue ) {
		this.setStringInput(BuilderStaticValues.LocaleKey, newValue);
	}

	/**
	 * None of the five flags is written by initializeBuilderInputs, so the false passed to
	 * getBoolean is the only default this class gives them.
	 */
	public boolean getCreateVariableFromName() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateVariableFromName, false);
	}
	public void setCreateVariableFromName( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.CreateVariableFromName, newValue);
	}

	public boolean getCreateLookupTable() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateLookupTable, false);
	}
	public void setCreateLookupTable( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.CreateLookupTable, newValue);
	}

	public boolean getEnsureElementValidity() {
		return builderInputs.getBoolean(BuilderStaticValues.EnsureElementValidity, false);
	}
	public void setEnsureElementValidity( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.EnsureElementValidity, newValue);
	}

	public boolean getCreateTranslateMethod() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateTranslateMethod, false);
	}
	public void setCreateTranslateMethod( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.CreateTranslateMethod, newValue);
	}

	public boolean getEnableRuntimeLocalization() {
		return builderInputs.getBoolean(BuilderStaticValues.EnableRuntimeLocalization, false);
	}
	public void setEnableRuntimeLocalization( boolean newValue ) {
		this.setBooleanInput(BuilderStaticValues.EnableRuntimeLocalization, newValue);
	}

	/**
	 * CacheTimeOut is a String, so its default is stored as the text "3600". Any numeric parsing,
	 * including how empty or non-digit text is handled, is not done in this class.
	 */
	public String getCacheTimeOut() {
		return builderInputs.getString(BuilderStaticValues.CacheTimeOut, null);
	}
	public void setCacheTimeOut( String newValue ) {
		this.setStringInput(BuilderStaticValues.CacheTimeOut, newValue);
	}

	/**
	 * BuilderStaticValues declares no value constants for UsersLocaleAction, so
	 * setUsersLocaleAction stores any string as given.
	 */
	public String getUsersLocaleAction() {
		return builderInputs.getString(BuilderStaticValues.UsersLocaleAction, null);
	}
	public void setUsersLocaleAction( String newValue ) {
		this.setStringInput(BuilderStaticValues.UsersLocaleAction, newValue);
	}

	public LocalizedResource(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		this.setRequiredInputNames( new String[0] );
	}

	/**
	 * Only CacheTimeOut is written, and it goes through setCacheTimeOut so it is stored under the
	 * same key that getCacheTimeOut reads.
	 */
	public void initializeBuilderInputs() {
		this.setCacheTimeOut("3600");

	}
	
	/**
	 * Each key's text matches its constant's name, and BuilderDefId is the only entry that is not
	 * an input key.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.LocalizedResourceBuilder";
		
		public static final String Name = "Name";
		public static final String ResourceBundleName = "ResourceBundleName";
		public static final String Language = "Language";
		public static final String Country = "Country";
		public static final String LocaleKey = "LocaleKey";
		public static final String CreateVariableFromName = "CreateVariableFromName";
		public static final String CreateLookupTable = "CreateLookupTable";
		public static final String EnsureElementValidity = "EnsureElementValidity";
		public static final String CreateTranslateMethod = "CreateTranslateMethod";
		public static final String EnableRuntimeLocalization = "EnableRuntimeLocalization";
		public static final String CacheTimeOut = "CacheTimeOut";
		public static final String UsersLocaleAction = "UsersLocaleAction";
	}
	
}
