/*
 * Declares a web app builder whose builder call reads thirty-three named string inputs, one for
 * each key in the nested Constants interface, each with a null default. The values read are not
 * stored, and the shown method writes nothing to the generation context or the web app, so a call
 * does nothing beyond the lookups. The model path and the input prefix are public static fields
 * reachable by class name.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

public class DatabaseViewAndForm implements WebAppBuilder {
	/**
	 * Slash-separated path string; because it is final, every caller sees the same value.
	 */
	public final static String MODEL_NAME = "factory/wizardbase/database_view_and_form_base";
	/**
	 * Static but not final, so any code can reassign it, and the new value is then seen everywhere
	 * the class is used.
	 */
	public static String INPUT_PREFIX = "DatabaseViewps_";

	/**
	 * The builder holds no instance state, so there is nothing to set up.
	 */
	public DatabaseViewAndForm() {

	}

	/**
	 * Reads the inputs in the same order as their keys are declared in Constants, each key once,
	 * passing null as the default for each. The returned strings are dropped, and builderCall,
	 * genContext and webApp are left untouched.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs inputs) {
		// Inputs
		inputs.getString(Constants.Name,
				null);
		inputs.getString(
				Constants.CreatePortlet, null);
		inputs.getString(
				Constants.DetailDeleteColumnStyle, null);
		inputs.getString(
				Constants.MasterDeleteStatement, null);
		inputs.getString(
				Constants.MasterTableColumnInfo, null);
		inputs.getString(Constants.DetailPage,
				null);
		inputs.getString(
				Constants.EnablePaging, null);
		inputs.getString(
				Constants.SqlDataSource, null);
		inputs.getString(
				Constants.DeleteColumn, null);
		inputs.getString(Constants.Fields, null);
		inputs.getString(
				Constants.AbilityToUpdate, null);
		inputs.getString(
				Constants.MasterDeleteColumnStyle, null);
		inputs.getString(Constants.KeyField,
				null);
		inputs.getString(
				Constants.DetailTableColumnInfo, null);
		inputs.getString(
				Constants.InsertStatement, null);
		inputs.getString(
				Constants.MasterDetail, null);
		inputs.getString(
				Constants.ShowPagingButtons, null);
		inputs.getString(
				Constants.TableTemplateFile, null);
		inputs.getString(
				Constants.DetailColumnModifier, null);
		inputs.getString(
				Constants.SQLStatement, null);
		inputs.getString(
				Constants.DeleteStatement, null);
		// The data source credentials are read as ordinary string inputs, the same way as every
		// other key.
		inputs.getString(
				Constants.DataSourcePassword, null);
		inputs.getString(
				Constants.DataSourceUser, null);
		inputs.getString(
				Constants.AllowDetailDelete, null);
		inputs.getString(
				Constants.DetailStatement, null);
		inputs.getString(
				Constants.AbilityToDelete, null);
		inputs.getString(
				Constants.DetailDeleteColumn, null);
		inputs.getString(
				Constants.MasterDeleteColumn, null);
		inputs.getString(
				Constants.DetailDeleteStatement, null);
		inputs.getString(
				Constants.AbilityToInsert, null);
		inputs.getString(
				Constants.ViewColumnModifier, null);
		inputs.getString(Constants.PageSize, null);
		inputs.getString(Constants.ViewPage, null);
	}

	/**
	 * Input keys for BuilderInputs lookups; each string equals its field name, so changing a value
	 * changes which input is read.
	 */
	public interface Constants {
		/**
		 * Interface fields are implicitly public, static and final, so the written modifiers add
		 * nothing.
		 */
		public static final String Name = "Name";
		public static final String CreatePortlet = "CreatePortlet";
		public static final String DetailDeleteColumnStyle = "DetailDeleteColumnStyle";
		public static final String MasterDeleteStatement = "MasterDeleteStatement";
		public static final String MasterTableColumnInfo = "MasterTableColumnInfo";
		public static final String DetailPage = "DetailPage";
		public static final String EnablePaging = "EnablePaging";
		public static final String SqlDataSource = "SqlDataSource";
		public static final String DeleteColumn = "DeleteColumn";
		public static final String Fields = "Fields";
		public static final String AbilityToUpdate = "AbilityToUpdate";
		public static final String MasterDeleteColumnStyle = "MasterDeleteColumnStyle";
		public static final String KeyField = "KeyField";
		public static final String DetailTableColumnInfo = "DetailTableColumnInfo";
		public static final String InsertStatement = "InsertStatement";
		public static final String MasterDetail = "MasterDetail";
		public static final String ShowPagingButtons = "ShowPagingButtons";
		public static final String TableTemplateFile = "TableTemplateFile";
		public static final String DetailColumnModifier = "DetailColumnModifier";
		/**
		 * Spelled with upper-case SQL, unlike SqlDataSource; the key string keeps that exact
		 * casing.
		 */
		public static final String SQLStatement = "SQLStatement";
		public static final String DeleteStatement = "DeleteStatement";
		public static final String DataSourcePassword = "DataSourcePassword";
		public static final String DataSourceUser = "DataSourceUser";
		public static final String AllowDetailDelete = "AllowDetailDelete";
		public static final String DetailStatement = "DetailStatement";
		public static final String AbilityToDelete = "AbilityToDelete";
		public static final String DetailDeleteColumn = "DetailDeleteColumn";
		public static final String MasterDeleteColumn = "MasterDeleteColumn";
		public static final String DetailDeleteStatement = "DetailDeleteStatement";
		public static final String AbilityToInsert = "AbilityToInsert";
		public static final String ViewColumnModifier = "ViewColumnModifier";
		public static final String PageSize = "PageSize";
		public static final String ViewPage = "ViewPage";
	}

}
