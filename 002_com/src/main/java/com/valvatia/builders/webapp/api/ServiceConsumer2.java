/*
 * Holds the inputs of the builder call named by BuilderDefId as typed getters and setters over the
 * inherited builderInputs store, and each pair shares one BuilderStaticValues key. Strings,
 * booleans and four IXml inputs are kept side by side; the XML ones are SelectOperations,
 * OperationInputs, ContextVariables and MappingParameters. The constructor binds the id with no
 * required inputs. initializeBuilderInputs writes all eight boolean flags, five true and three
 * false, and leaves every string and XML input unwritten.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class ServiceConsumer2 extends BaseBuilderAPI
{
	/**
	 * The constants used as input keys each hold their own name as text. The prefixed ones hold
	 * shorter texts that repeat: 'Operation' is both SOVAL_Operation and
	 * OperationInputsVAL_Operation, and 'Value' and 'Name' are each held by three constants, so a
	 * text alone does not tell which constant it came from.
	 */
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceConsumer2Builder";
		public static final String Name = "Name";
		public static final String ProviderModel = "ProviderModel";
		public static final String UseAllOperations = "UseAllOperations";
		public static final String OperationName = "OperationName";
		public static final String OperationDescription = "OperationDescription";
		public static final String SelectOperations = "SelectOperations";
		public static final String SOVAL_Operation = "Operation";
		public static final String SOVAL_OperationEnabled = "OperationEnabled";
		public static final String SOVAL_Description = "Description";
		public static final String OverrideInputs = "OverrideInputs";
		public static final String OperationInputs = "OperationInputs";
		public static final String OperationInputsVAL_Operation = "Operation";
		public static final String OperationInputsVAL_Inputs = "Inputs";
		public static final String OperationInputsVAL_Inputs_Name = "Name";
		public static final String OperationInputsVAL_Inputs_Value = "Value";
		public static final String DataDefinitionFile = "DataDefinitionFile";
		public static final String CreateLookupTables = "CreateLookupTables";
		public static final String RefreshInterval = "RefreshInterval";
		public static final String AssociateLookupTables = "AssociateLookupTables";
		public static final String UseDiscardableInputVariables = "UseDiscardableInputVariables";
		public static final String UseDiscardableVariables = "UseDiscardableVariables";
		public static final String EnableCaching = "EnableCaching";
		public static final String CacheSize = "CacheSize";
		public static final String ContextVariables = "ContextVariables";
		public static final String CVVAL_Mappings = "Mappings";
		public static final String CVVAL_Mappings_ID = "ID";
		public static final String CVVAL_Mappings_Value = "Value";
		public static final String MappingParameters = "MappingParameters";
		public static final String MPVAL_Name = "Name";
		public static final String MPVAL_Value = "Value";
		public static final String InheritProfile = "InheritProfile";
		public static final String ProfileName = "ProfileName";
	}

	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	public void setName(String Name_val)
	{
		setStringInput(BuilderStaticValues.Name, Name_val);
	}

	public String getProviderModel()
	{
		return builderInputs.getString(BuilderStaticValues.ProviderModel, null);
	}

	public void setProviderModel(String ProviderModel_val)
	{
		setStringInput(BuilderStaticValues.ProviderModel, ProviderModel_val);
	}

	/**
	 * Falls back to false, but initializeBuilderInputs writes true, so a read before that method
	 * runs sees false. CreateLookupTables, AssociateLookupTables, EnableCaching and InheritProfile
	 * show the same gap between their fallback and their seeded value.
	 */
	public boolean getUseAllOperations()
	{
		return builderInputs.getBoolean(BuilderStaticValues.UseAllOperations, false);
	}

	public void setUseAllOperations(boolean UseAllOperations_val)
	{
		setBooleanInput(BuilderStaticValues.UseAllOperations, UseAllOperations_val);
	}

	/**
	 * OperationName and OperationDescription are kept even when UseAllOperations is true; this
	 * class does not tie them to that flag.
	 */
	public String getOperationName()
	{
		return builderInputs.getString(BuilderStaticValues.OperationName, null);
	}

	public void setOperationName(String OperationName_val)
	{
		setStringInput(BuilderStaticValues.OperationName, OperationName_val);
	}

	public String getOperationDescription()
	{
		return builderInputs.getString(BuilderStaticValues.OperationDescription, null);
	}

	public void setOperationDescription(String OperationDescription_val)
	{
		setStringInput(BuilderStaticValues.OperationDescription, OperationDescription_val);
	}

	/**
	 * Returns the IXml whole or null, and nothing in this class reads inside it.
	 */
	public IXml getSelectOperations()
	{
		return builderInputs.getXml(BuilderStaticValues.SelectOperations, null);
	}

	public void setSelectOperations(IXml SelectOperations_val)
	{
		setXmlInput(BuilderStaticValues.SelectOperations, SelectOperations_val);
	}

	public boolean getOverrideInputs()
	{
		return builderInputs.getBoolean(BuilderStaticValues.OverrideInputs, false);
	}

	public void setOverrideInputs(boolean OverrideInputs_val)
	{
		setBooleanInput(BuilderStaticValues.OverrideInputs, OverrideInputs_val);
	}

	/**
	 * OperationInputs is used only when a caller reads it; OverrideInputs starts false, and
	 * nothing here links the flag to this XML.
	 */
	public IXml getOperationInputs()
	{
		return builderInputs.getXml(BuilderStaticValues.OperationInputs, null);
	}

	public void setOperationInputs(IXml OperationInputs_val)
	{
		setXmlInput(BuilderStaticValues.OperationInputs, OperationInputs_val);
	}

	public String getDataDefinitionFile()
	{
		return builderInputs.getString(BuilderStaticValues.DataDefinitionFile, null);
	}

	public void setDataDefinitionFile(String DataDefinitionFile_val)
	{
		setStringInput(BuilderStaticValues.DataDefinitionFile, DataDefinitionFile_val);
	}

	public boolean getCreateLookupTables()
	{
		return builderInputs.getBoolean(BuilderStaticValues.CreateLookupTables, false);
	}

	public void setCreateLookupTables(boolean CreateLookupTables_val)
	{
		setBooleanInput(BuilderStaticValues.CreateLookupTables, CreateLookupTables_val);
	}

	/**
	 * RefreshInterval is held as text, not as a number: a stored '60' comes back as the string
	 * '60', and this class does no conversion or range check.
	 */
	public String getRefreshInterval()
	{
		return builderInputs.getString(BuilderStaticValues.RefreshInterval, null);
	}

	public void setRefreshInterval(String RefreshInterval_val)
	{
		setStringInput(BuilderStaticValues.RefreshInterval, RefreshInterval_val);
	}

	public boolean getAssociateLookupTables()
	{
		return builderInputs.getBoolean(BuilderStaticValues.AssociateLookupTables, false);
	}

	public void setAssociateLookupTables(boolean AssociateLookupTables_val)
	{
		setBooleanInput(BuilderStaticValues.AssociateLookupTables, AssociateLookupTables_val);
	}

	public boolean getUseDiscardableInputVariables()
	{
		return builderInputs.getBoolean(BuilderStaticValues.UseDiscardableInputVariables, false);
	}

	public void setUseDiscardableInputVariables(boolean UseDiscardableInputVariables_val)
	{
		setBooleanInput(BuilderStaticValues.UseDiscardableInputVariables, UseDiscardableInputVariables_val);
	}

	public boolean getUseDiscardableVariables()
	{
		return builderInputs.getBoolean(BuilderStaticValues.UseDiscardableVariables, false);
	}

	public void setUseDiscardableVariables(boolean UseDiscardableVariables_val)
	{
		setBooleanInput(BuilderStaticValues.UseDiscardableVariables, UseDiscardableVariables_val);
	}

	public boolean getEnableCaching()
	{
		return builderInputs.getBoolean(BuilderStaticValues.EnableCaching, false);
	}

	public void setEnableCaching(boolean EnableCaching_val)
	{
		setBooleanInput(BuilderStaticValues.EnableCaching, EnableCaching_val);
	}

	/**
	 * Also text, and left unseeded even though EnableCaching starts true, so this returns null
	 * until a caller sets a size.
	 */
	public String getCacheSize()
	{
		return builderInputs.getString(BuilderStaticValues.CacheSize, null);
	}

	public void setCacheSize(String CacheSize_val)
	{
		setStringInput(BuilderStaticValues.CacheSize, CacheSize_val);
	}

	public IXml getContextVariables()
	{
		return builderInputs.getXml(BuilderStaticValues.ContextVariables, null);
	}

	public void setContextVariables(IXml ContextVariables_val)
	{
		setXmlInput(BuilderStaticValues.ContextVariables, ContextVariables_val);
	}

	public IXml getMappingParameters()
	{
		return builderInputs.getXml(BuilderStaticValues.MappingParameters, null);
	}

	public void setMappingParameters(IXml MappingParameters_val)
	{
		setXmlInput(BuilderStaticValues.MappingParameters, MappingParameters_val);
	}

	/**
	 * InheritProfile starts true and ProfileName starts unwritten; this class stores both without
	 * checking one against the other.
	 */
	public boolean getInheritProfile()
	{
		return builderInputs.getBoolean(BuilderStaticValues.InheritProfile, false);
	}

	public void setInheritProfile(boolean InheritProfile_val)
	{
		setBooleanInput(BuilderStaticValues.InheritProfile, InheritProfile_val);
	}

	public String getProfileName()
	{
		return builderInputs.getString(BuilderStaticValues.ProfileName, null);
	}

	public void setProfileName(String ProfileName_val)
	{
		setStringInput(BuilderStaticValues.ProfileName, ProfileName_val);
	}

	public ServiceConsumer2(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input is declared required, and any string or XML getter can
		// return null for a key a caller never set.
		setRequiredInputNames(new String[] { });
	}

	/**
	 * Seeds all eight boolean inputs. Writing false for OverrideInputs,
	 * UseDiscardableInputVariables and UseDiscardableVariables stores a value, even though their
	 * getters would already fall back to false.
	 */
	public void initializeBuilderInputs()
	{
		setUseAllOperations(true);
		setOverrideInputs(false);
		setCreateLookupTables(true);
		setAssociateLookupTables(true);
		setUseDiscardableInputVariables(false);
		setUseDiscardableVariables(false);
		setEnableCaching(true);
		setInheritProfile(true);
	}
}
