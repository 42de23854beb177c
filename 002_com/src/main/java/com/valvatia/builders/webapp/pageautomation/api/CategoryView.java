/*
 * Wraps the inputs of one CategoryView builder call as typed properties: each getter reads a named
 * value from the inherited builderInputs store and each setter writes it back through the matching
 * set*Input helper of BaseBuilderAPI. Every input name comes from the nested BuilderStaticValues
 * interface, so the getter and setter of one property share the same key. The constructor ties the
 * wrapper to its parent call and generation context. initializeBuilderInputs fills in defaults for
 * seven of the thirteen properties.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;

public class CategoryView extends BaseBuilderAPI {
	/**
	* Record Name
	**/

	public String getName() {
		// Passes null as the fallback, so a caller gets null rather than an empty string when Name
		// has no value; the other String getters here use the same null fallback.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String s) {
		setStringInput(BuilderStaticValues.Name, s);
	}

	/**
	* Field Name
	**/

	public String getField() {
		return builderInputs.getString(BuilderStaticValues.Field, null);
	}
	public void setField(String s) {
		setStringInput(BuilderStaticValues.Field, s);
	}

	/**
	* Use Explicit Category Rows
	**/

	public boolean getUseExplicitCategoryRows() {
		// Boolean inputs fall back to false when absent, although initializeBuilderInputs sets
		// this one to true; a call that never ran those defaults reads false.
		return builderInputs.getBoolean(BuilderStaticValues.UseExplicitCategoryRows, false);
	}
	public void setUseExplicitCategoryRows(boolean b) {
		setBooleanInput(BuilderStaticValues.UseExplicitCategoryRows, b);
	}

	/**
	* Category List
	**/

	public com.valvatia.util.IXml getCategoryList() {
		// The XML value is stored under CategoryList; the CLVAL_ constants name its Name and Type
		// entries and the two Type values, Category and Normal.
		return builderInputs.getXml(BuilderStaticValues.CategoryList, null);
	}
	public void setCategoryList(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.CategoryList, icat);
	}

	/**
	* Span Columns
	**/

	public boolean getSpanColumns() {
		return builderInputs.getBoolean(BuilderStaticValues.SpanColumns, false);
	}
	public void setSpanColumns(boolean b) {
		setBooleanInput(BuilderStaticValues.SpanColumns, b);
	}

	/**
	* Expanded Image
	**/

	public String getExpandedImage() {
		return builderInputs.getString(BuilderStaticValues.ExpandedImage, null);
	}
	public void setExpandedImage(String s) {
		setStringInput(BuilderStaticValues.ExpandedImage, s);
	}

	/**
	* Expanded Alternate Text
	**/

	public String getExpandedAlternateText() {
		return builderInputs.getString(BuilderStaticValues.ExpandedAlternateText, null);
	}
	public void setExpandedAlternateText(String s) {
		setStringInput(BuilderStaticValues.ExpandedAlternateText, s);
	}

	/**
	* Collapsed Image
	**/

	public String getCollapsedImage() {
		return builderInputs.getString(BuilderStaticValues.CollapsedImage, null);
	}
	public void setCollapsedImage(String s) {
		setStringInput(BuilderStaticValues.CollapsedImage, s);
	}

	/**
	* Collapsed Alternate Text
	**/

	public String getCollapsedAlternateText() {
		return builderInputs.getString(BuilderStaticValues.CollapsedAlternateText, null);
	}
	public void setCollapsedAlternateText(String s) {
		setStringInput(BuilderStaticValues.CollapsedAlternateText, s);
	}

	/**
	* Expand/Collapse Trigger
	**/

	public String getExpandCollapseTrigger() {
		return builderInputs.getString(BuilderStaticValues.ExpandCollapseTrigger, null);
	}
	public void setExpandCollapseTrigger(String s) {
		setStringInput(BuilderStaticValues.ExpandCollapseTrigger, s);
	}

	/**
	* Data Categorization
	**/

	public String getDataCategorization() {
		return builderInputs.getString(BuilderStaticValues.DataCategorization, null);
	}
	public void setDataCategorization(String s) {
		setStringInput(BuilderStaticValues.DataCategorization, s);
	}

	/**
	* Data Types of Categories
	**/

	public com.valvatia.util.IXml getCategorizationTypes() {
		return builderInputs.getXml(BuilderStaticValues.CategorizationTypes, null);
	}
	public void setCategorizationTypes(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.CategorizationTypes, icat);
	}

	/**
	* Date Format String
	**/

	public String getDateFormat() {
		return builderInputs.getString(BuilderStaticValues.DateFormat, null);
	}
	public void setDateFormat(String s) {
		setStringInput(BuilderStaticValues.DateFormat, s);
	}

	/**
	* Constuctor
	**/

	public CategoryView(com.valvatia.generation.BuilderCall parent,com.valvatia.generation.GenContext gc) {
		// The definition id literal is the same string as BuilderStaticValues.BuilderDefId, so a
		// change to one needs the same change in the other.
		super(parent,gc,"com.valvatia.builders.webapp.pageautomation.CategoryViewBuilder");
		// The array is empty, so no input of this builder is marked required.
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Writes defaults through the same setters callers use, so a later setter call replaces them.
	 * The trigger and categorization defaults equal ECTVAL_Icon and DCVAL_None, written here as
	 * literals; the date format default matches no constant in BuilderStaticValues.
	 */
	public void initializeBuilderInputs() {
		setUseExplicitCategoryRows(true);
		setSpanColumns(true);
		setExpandedImage("/factory/images/categoryview/expanded.gif");
		setCollapsedImage("/factory/images/categoryview/collapsed.gif");
		setExpandCollapseTrigger("Icon");
		setDataCategorization("None");
		setDateFormat("[The Server's Default]");
	}

	/**
	 * Holds the input keys as implicitly public static final strings; the more deeply indented
	 * constants under a key list the option values or entry names used with that key.
	 */
	public interface BuilderStaticValues {
		String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.CategoryViewBuilder";
		String Name = "Name";

		String Field = "Field";

		String UseExplicitCategoryRows = "UseExplicitCategoryRows";
			String UECRVAL_true = "true";

			String UECRVAL_false = "false";

		String CategoryList = "CategoryList";
			String CLVAL_Name = "Name";

			String CLVAL_Type = "Type";
				String CLVAL_Type_Category = "Category";
				String CLVAL_Type_Normal = "Normal";

		String SpanColumns = "SpanColumns";

		String ExpandedImage = "ExpandedImage";

		String ExpandedAlternateText = "ExpandedAlternateText";

		String CollapsedImage = "CollapsedImage";

		String CollapsedAlternateText = "CollapsedAlternateText";

		String ExpandCollapseTrigger = "ExpandCollapseTrigger";
			String ECTVAL_Icon = "Icon";

			String ECTVAL_Text = "Text";

			String ECTVAL_Both = "Both";

		String DataCategorization = "DataCategorization";
			String DCVAL_None = "None";

			String DCVAL_Method = "Method";

			String DCVAL_Auto = "Auto";

		String CategorizationTypes = "CategorizationTypes";
			String CTVAL_Name = "Name";

			String CTVAL_Type = "Type";
				String CTVAL_Type_CaseInsensitive = "CaseInsensitive";
				String CTVAL_Type_CaseSensitive = "CaseSensitive";
				String CTVAL_Type_Date = "Date";
				String CTVAL_Type_Numbers = "Numbers";

		String DateFormat = "DateFormat";

		String DateSample = "DateSample";

		String _DataType = "_DataType";
			String DTVAL_CaseInsensitive = "CaseInsensitive";

			String DTVAL_CaseSensitive = "CaseSensitive";

			String DTVAL_Date = "Date";

			String DTVAL_Numbers = "Numbers";
	}

}
