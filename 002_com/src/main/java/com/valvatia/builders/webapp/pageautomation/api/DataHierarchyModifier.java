/*
 * Exposes the inputs of a DataHierarchyModifier builder call as typed getters and setters over the
 * inherited builderInputs store, keyed by constants in the nested BuilderStaticValues interface.
 * String and XML inputs fall back to null when unset. initializeBuilderInputs sets FieldSelector
 * to Name and UnrepresentedFields to TopLevel and leaves the other inputs unset.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;

public class DataHierarchyModifier extends BaseBuilderAPI {
	/**
	* Record Name
	**/

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String s) {
		setStringInput(BuilderStaticValues.Name, s);
	}

	/**
	* Field Selector
	**/

	public String getFieldSelector() {
		// FSVAL_Name, FSVAL_Type and FSVAL_Both are the values listed for this key; the getter
		// returns whatever string was stored, or null.
		return builderInputs.getString(BuilderStaticValues.FieldSelector, null);
	}
	public void setFieldSelector(String s) {
		setStringInput(BuilderStaticValues.FieldSelector, s);
	}

	/**
	* Fields
	**/

	public com.valvatia.util.IXml getFields() {
		return builderInputs.getXml(BuilderStaticValues.Fields, null);
	}
	public void setFields(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.Fields, icat);
	}

	/**
	* Field Types
	**/

	public com.valvatia.util.IXml getFieldTypes() {
		return builderInputs.getXml(BuilderStaticValues.FieldTypes, null);
	}
	public void setFieldTypes(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.FieldTypes, icat);
	}

	/**
	* Template File
	**/

	public String getTemplateFile() {
		return builderInputs.getString(BuilderStaticValues.TemplateFile, null);
	}
	public void setTemplateFile(String s) {
		setStringInput(BuilderStaticValues.TemplateFile, s);
	}

	/**
	* New Group Names
	**/

	public String getNewGroupNames() {
		return builderInputs.getString(BuilderStaticValues.NewGroupNames, null);
	}
	public void setNewGroupNames(String s) {
		setStringInput(BuilderStaticValues.NewGroupNames, s);
	}

	/**
	* Group Children
	**/

	public com.valvatia.util.IXml getChildrenInfo() {
		// The CIVAL_ constants name the Name, Status and Heading entries of this XML, with Status
		// values "Do Not Change" (without the brackets the DataFieldSettings options use), Hide
		// and Show.
		return builderInputs.getXml(BuilderStaticValues.ChildrenInfo, null);
	}
	public void setChildrenInfo(com.valvatia.util.IXml icat) {
		setXmlInput(BuilderStaticValues.ChildrenInfo, icat);
	}

	/**
	* Non-grouped/non-hidden fields
	**/

	public String getUnrepresentedFields() {
		// The listed values are UFVAL_TopLevel, UFVAL_Hidden and UFVAL_ExistingGroup;
		// initializeBuilderInputs makes TopLevel the default.
		return builderInputs.getString(BuilderStaticValues.UnrepresentedFields, null);
	}
	public void setUnrepresentedFields(String s) {
		setStringInput(BuilderStaticValues.UnrepresentedFields, s);
	}

	/**
	* Move to group
	**/

	public String getOrphanage() {
		// Stored under the Orphanage key, whose listed values are OrphanageVAL_a and
		// OrphanageVAL_b.
		return builderInputs.getString(BuilderStaticValues.Orphanage, null);
	}
	public void setOrphanage(String s) {
		setStringInput(BuilderStaticValues.Orphanage, s);
	}

	/**
	* Constuctor
	**/

	public DataHierarchyModifier(com.valvatia.generation.BuilderCall parent,com.valvatia.generation.GenContext gc) {
		// The literal is the same string as BuilderStaticValues.BuilderDefId.
		super(parent,gc,"com.valvatia.builders.webapp.pageautomation.DataHierarchyModifier");
		setRequiredInputNames(new String[] {});
	}

	/**
	 * The defaults "Name" and "TopLevel" are literals equal to FSVAL_Name and UFVAL_TopLevel, so
	 * changing either constant does not change these defaults.
	 */
	public void initializeBuilderInputs() {
		setFieldSelector("Name");
		setUnrepresentedFields("TopLevel");
	}

	public interface BuilderStaticValues {
		String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataHierarchyModifier";
		String Name = "Name";

		String FieldSelector = "FieldSelector";
			String FSVAL_Name = "Name";

			String FSVAL_Type = "Type";

			String FSVAL_Both = "Both";

		String Fields = "Fields";

		String FieldTypes = "FieldTypes";

		String TemplateFile = "TemplateFile";

		String NewGroupNames = "NewGroupNames";

		String Instructions = "Instructions";

		String ChildrenInfo = "ChildrenInfo";
			String CIVAL_Name = "Name";

			String CIVAL_Status = "Status";
				String CIVAL_Status_DoNotChange = "Do Not Change";
				String CIVAL_Status_Hide = "Hide";
				String CIVAL_Status_Show = "Show";

			String CIVAL_Heading = "Heading";

		String Instructions2 = "Instructions2";

		String UnrepresentedFields = "UnrepresentedFields";
			String UFVAL_TopLevel = "TopLevel";

			String UFVAL_Hidden = "Hidden";

			String UFVAL_ExistingGroup = "ExistingGroup";

		String Orphanage = "Orphanage";
			String OrphanageVAL_a = "a";

			String OrphanageVAL_b = "b";
	}

}
