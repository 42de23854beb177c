/*
 * Holds the inputs for one call of the builder definition named by BuilderDefId, as typed getters
 * and setters over the inherited builderInputs store. Each setter writes under a key from
 * BuilderStaticValues, and the matching getter reads that same key back, so changing a key string
 * changes both sides at once. The constructor binds the id and declares no required inputs.
 * initializeBuilderInputs then writes three starting values, which later setter calls can
 * overwrite.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class SchemaFieldModifier extends BaseBuilderAPI 
{
	/**
	 * Key strings for the inputs, plus extra texts under prefixed names. The constants used as
	 * keys each hold their own name as text. Several texts repeat: '[default]' is the value of
	 * four constants, and 'Name' is the value of both DDEVAL_Name and Name, so a stored text alone
	 * cannot tell which constant produced it.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Handed to the base constructor as the builder definition id; it is fixed for this class
		 * and never taken from a caller.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SchemaFieldModifierBuilder";
		public static final String SchemaName = "SchemaName";
		public static final String DataDefinitionFromUI = "DataDefinitionFromUI";
		/**
		 * DataDefinitionFromUI is a string input, so its two states are held as these texts rather
		 * than as Java booleans; initializeBuilderInputs writes DDFUIVAL_true.
		 */
		public static final String DDFUIVAL_false = "false";
		public static final String DDFUIVAL_true = "true";
		public static final String DataDefinitionFile = "DataDefinitionFile";
		public static final String BaseDataDefinitionFile = "BaseDataDefinitionFile";
		public static final String ReorderFlag = "ReorderFlag";
		public static final String ContainerElement = "ContainerElement";
		public static final String DataDefinitionEditor = "DataDefinitionEditor";
		public static final String DDEVAL_Name = "Name";
		public static final String DDEVAL_Label = "Label";
		public static final String DDEVAL_Base = "Base";
		public static final String DDEVAL_Required = "Required";
		public static final String DDEVAL_DataType = "DataType";
		/**
		 * The texts below must match exactly as written. For example, DDEVAL_FormatExpr_DateOnly
		 * is 'Date Only' with a space, unlike its constant name, and the same text is also held by
		 * DDEVAL_TranslateExpr_DateOnly.
		 */
		public static final String DDEVAL_DataType_default = "[default]";
		public static final String DDEVAL_DataType_string = "string";
		public static final String DDEVAL_DataType_integer = "integer";
		public static final String DDEVAL_DataType_float = "float";
		public static final String DDEVAL_DataType_date = "date";
		public static final String DDEVAL_DataType_double = "double";
		public static final String DDEVAL_EnumerationValues = "EnumerationValues";
		public static final String DDEVAL_DisplayMode = "DisplayMode";
		public static final String DDEVAL_DisplayMode_0 = "0";
		public static final String DDEVAL_DisplayMode_1 = "1";
		public static final String DDEVAL_ReadOnly = "ReadOnly";
		public static final String DDEVAL_FormatExpr = "FormatExpr";
		public static final String DDEVAL_FormatExpr_default = "[default]";
		public static final String DDEVAL_FormatExpr_Boolean = "Boolean";
		public static final String DDEVAL_FormatExpr_DateTime = "DateTime";
		public static final String DDEVAL_FormatExpr_DateOnly = "Date Only";
		public static final String DDEVAL_FormatExpr_TimeOnly = "Time Only";
		public static final String DDEVAL_FormatExpr_NumberFormatFormatString = "NumberFormat(FormatString)";
		public static final String DDEVAL_FormatExpr_DateTimeFormatFormatString = "DateTimeFormat(FormatString)";
		public static final String DDEVAL_FormatExpr_FormatData$Display = "Format(Data$Display)";
		public static final String DDEVAL_FormatExpr_FormatyyyyMMdd$MMddyyyy = "Format(yyyy-MM-dd$MM/dd/yyyy)";
		public static final String DDEVAL_FormatExpr_CreditCard = "Credit Card ####-####-####-####";
		public static final String DDEVAL_ValidateExpr = "ValidateExpr";
		public static final String DDEVAL_ValidateExpr_default = "[default]";
		public static final String DDEVAL_ValidateExpr_RegularExpressionRegExString = "RegularExpression(RegExString)";
		public static final String DDEVAL_ValidateExpr_RequiredDateOnly = "Required Date Only";
		public static final String DDEVAL_ValidateExpr_RequiredTimeOnly = "Required Time Only";
		public static final String DDEVAL_ValidateExpr_OptionalDateOnly = "Optional Date Only";
		public static final String DDEVAL_ValidateExpr_OptionalTimeOnly = "Optional Time Only";
		public static final String DDEVAL_ValidateExpr_RequiredDateyyyyMMdd = "Required Date(yyyy-MM-dd)";
		public static final String DDEVAL_ValidateExpr_OptionalDateyyyyMMdd = "Optional Date(yyyy-MM-dd)";
		public static final String DDEVAL_TranslateExpr = "TranslateExpr";
		public static final String DDEVAL_TranslateExpr_default = "[default]";
		public static final String DDEVAL_TranslateExpr_Boolean = "Boolean";
		public static final String DDEVAL_TranslateExpr_DateTime = "DateTime";
		public static final String DDEVAL_TranslateExpr_DateOnly = "Date Only";
		public static final String DDEVAL_TranslateExpr_TimeOnly = "Time Only";
		public static final String DDEVAL_TranslateExpr_integerblankbecomeszero = "integer - blank becomes zero";
		public static final String DDEVAL_TranslateExpr_FloatingPointblankbecomeszero = "Floating Point - blank becomes zero";
		public static final String DDEVAL_TranslateExpr_TranslateData$Display = "Translate(Data$Display)";
		public static final String DDEVAL_TranslateExpr_TranslateyyyyMMdd$MMddyyyy = "Translate(yyyy-MM-dd$MM/dd/yyyy)";
		public static final String DDEVAL_TranslateExpr_CreditCard16digits = "Credit Card 16 digits";
		public static final String SaveDataDefButton = "SaveDataDefButton";
		public static final String DataDefinition = "DataDefinition";
		public static final String Name = "Name";
	}

	/**
	 * Reads the SchemaName string from builderInputs, with null as the fallback when nothing is
	 * stored.
	 */
	public String getSchemaName()
	{
		return builderInputs.getString(BuilderStaticValues.SchemaName, null);
	}

	/**
	 * Writes through setStringInput under the same key that getSchemaName reads, so the pair must
	 * keep using one constant.
	 */
	public void setSchemaName(String SchemaName_val)
	{
		setStringInput(BuilderStaticValues.SchemaName, SchemaName_val);
	}

	/**
	 * Returns the text form, for example 'true' after initializeBuilderInputs, so callers compare
	 * it with DDFUIVAL_true instead of testing a boolean.
	 */
	public String getDataDefinitionFromUI()
	{
		return builderInputs.getString(BuilderStaticValues.DataDefinitionFromUI, null);
	}

	public void setDataDefinitionFromUI(String DataDefinitionFromUI_val)
	{
		setStringInput(BuilderStaticValues.DataDefinitionFromUI, DataDefinitionFromUI_val);
	}

	public String getDataDefinitionFile()
	{
		return builderInputs.getString(BuilderStaticValues.DataDefinitionFile, null);
	}

	public void setDataDefinitionFile(String DataDefinitionFile_val)
	{
		setStringInput(BuilderStaticValues.DataDefinitionFile, DataDefinitionFile_val);
	}

	public String getBaseDataDefinitionFile()
	{
		return builderInputs.getString(BuilderStaticValues.BaseDataDefinitionFile, null);
	}

	public void setBaseDataDefinitionFile(String BaseDataDefinitionFile_val)
	{
		setStringInput(BuilderStaticValues.BaseDataDefinitionFile, BaseDataDefinitionFile_val);
	}

	/**
	 * Falls back to false, which differs from the true that initializeBuilderInputs writes, so a
	 * read made before that method runs returns false.
	 */
	public boolean getReorderFlag()
	{
		return builderInputs.getBoolean(BuilderStaticValues.ReorderFlag, false);
	}

	public void setReorderFlag(boolean ReorderFlag_val)
	{
		setBooleanInput(BuilderStaticValues.ReorderFlag, ReorderFlag_val);
	}

	public String getContainerElement()
	{
		return builderInputs.getString(BuilderStaticValues.ContainerElement, null);
	}

	public void setContainerElement(String ContainerElement_val)
	{
		setStringInput(BuilderStaticValues.ContainerElement, ContainerElement_val);
	}

	/**
	 * Returns the stored IXml or null; this key is separate from the one getDataDefinition reads.
	 */
	public IXml getDataDefinitionEditor()
	{
		return builderInputs.getXml(BuilderStaticValues.DataDefinitionEditor, null);
	}

	/**
	 * Stores through setXmlInput; reading the value back needs getDataDefinitionEditor, because
	 * getDataDefinition uses a different key.
	 */
	public void setDataDefinitionEditor(IXml DataDefinitionEditor_val)
	{
		setXmlInput(BuilderStaticValues.DataDefinitionEditor, DataDefinitionEditor_val);
	}

	public IXml getDataDefinition()
	{
		return builderInputs.getXml(BuilderStaticValues.DataDefinition, null);
	}

	public void setDataDefinition(IXml DataDefinition_val)
	{
		setXmlInput(BuilderStaticValues.DataDefinition, DataDefinition_val);
	}

	/**
	 * Reads the top-level Name key; DDEVAL_Name has the same text but is not used by this getter.
	 */
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	public void setName(String Name_val)
	{
		setStringInput(BuilderStaticValues.Name, Name_val);
	}

	/**
	 * Passes BuilderDefId to the base constructor before the required-input list is set.
	 */
	public SchemaFieldModifier(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input of this class is declared required and any getter may see
		// its fallback value.
		setRequiredInputNames(new String[] { });
	}

	/**
	 * Writes starting values for three inputs through the typed setters; every other input is left
	 * unwritten here, so its getter returns the fallback.
	 */
	public void initializeBuilderInputs()
	{
		setDataDefinitionFromUI(BuilderStaticValues.DDFUIVAL_true);
		// The default base definition is a fixed path under /WEB-INF, and it is the only file path
		// this class supplies itself.
		setBaseDataDefinitionFile("/WEB-INF/factory/data_definitions/base_datadef.xml");
		setReorderFlag(true);
	}
}
