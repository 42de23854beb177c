/*
 * Gives typed access to the inputs of the step builder named by BuilderDefId, so generation code
 * can fill them in through setters instead of raw key names. Each getter reads builderInputs, and
 * each setter passes the value to the inherited setStringInput, setBooleanInput or setXmlInput
 * under the same key string declared in BuilderStaticValues. Inputs come in three kinds: strings
 * such as the page name, booleans such as the page flags, and IXml trees for the code blocks and
 * argument lists. The constructor binds the instance to the builder definition, and
 * initializeBuilderInputs writes the page-related defaults.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Step
	extends BaseBuilderAPI
{
	/**
	 * Holds the key names and their allowed values. An indented constant lists a value or
	 * sub-field that belongs to the key just above it, such as PTVAL_Existing and PTVAL_New for
	 * PageType.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Passed to the superclass constructor, where it selects the builder definition these
		 * inputs belong to. Changing it points this API at a different builder.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.basicstatemachine.StepBuilder";

		public static final String	Name = "Name";

		public static final String	Description = "Description";

		public static final String	_OnInitialize_Warnings = "_OnInitialize_Warnings";

		public static final String	OnInitialize = "OnInitialize";

		public static final String	_OnEnter_Warnings = "_OnEnter_Warnings";

		/**
		 * Key of an IXml list whose rows each have a Name and a Type field. Type takes String,
		 * IXml, Object or one of the eight Java primitive type names listed below.
		 */
		public static final String	OnEnterArguments = "OnEnterArguments";
			public static final String	OEAVAL_Name = "Name";
			public static final String	OEAVAL_Type = "Type";
				public static final String	OEAVAL_Type_String = "String";
				public static final String	OEAVAL_Type_IXml = "IXml";
				public static final String	OEAVAL_Type_Object = "Object";
				public static final String	OEAVAL_Type_boolean = "boolean";
				public static final String	OEAVAL_Type_byte = "byte";
				public static final String	OEAVAL_Type_char = "char";
				public static final String	OEAVAL_Type_double = "double";
				public static final String	OEAVAL_Type_float = "float";
				public static final String	OEAVAL_Type_int = "int";
				public static final String	OEAVAL_Type_long = "long";
				public static final String	OEAVAL_Type_short = "short";
		public static final String	OnEnter = "OnEnter";

		public static final String	bRenderPage = "bRenderPage";

		public static final String	PageType = "PageType";
			public static final String	PTVAL_Existing = "Existing";
			public static final String	PTVAL_New = "New";
		public static final String	PageName = "PageName";

		public static final String	URL = "URL";

		public static final String	DesignTimeImport = "DesignTimeImport";
			public static final String	DTIVAL_true = "true";
			public static final String	DTIVAL_false = "false";
		public static final String	AbsoluteURLs = "AbsoluteURLs";

		public static final String	PageData = "PageData";

		/**
		 * Uses the same row layout and type choices as OnEnterArguments, but for the arguments of
		 * the submit handler.
		 */
		public static final String	OnSubmitArguments = "OnSubmitArguments";
			public static final String	OSAVAL_Name = "Name";
			public static final String	OSAVAL_Type = "Type";
				public static final String	OSAVAL_Type_String = "String";
				public static final String	OSAVAL_Type_IXml = "IXml";
				public static final String	OSAVAL_Type_Object = "Object";
				public static final String	OSAVAL_Type_boolean = "boolean";
				public static final String	OSAVAL_Type_byte = "byte";
				public static final String	OSAVAL_Type_char = "char";
				public static final String	OSAVAL_Type_double = "double";
				public static final String	OSAVAL_Type_float = "float";
				public static final String	OSAVAL_Type_int = "int";
				public static final String	OSAVAL_Type_long = "long";
				public static final String	OSAVAL_Type_short = "short";
		public static final String	_OnSubmit_Warnings = "_OnSubmit_Warnings";

		public static final String	OnSubmit = "OnSubmit";

	}
	/**
	 * Name  : The name of your step.
	 */
	public String getName()
	{
		// This literal must stay equal to BuilderStaticValues.Name. The accessors repeat the key
		// text instead of referring to the constant, so renaming only one of them would make reads
		// and writes use different keys.
		return builderInputs.getString("Name", null);
	}
	public void setName(String value)
	{
		setStringInput("Name", value);
	}

	/**
	 * Description  : Short description.
	 */
	public String getDescription()
	{
		return builderInputs.getString("Description", null);
	}
	public void setDescription(String value)
	{
		setStringInput("Description", value);
	}

	/**
	 * On Initialize  : The specific code generated here can do page initialization specific to this step. It is intended to do the one-time initialization of the step.
	 */
	public IXml getOnInitialize()
	{
		return builderInputs.getXml("OnInitialize", null);
	}
	public void setOnInitialize(IXml value)
	{
		setXmlInput("OnInitialize", value);
	}

	/**
	 * Client Call List
	 */
	public IXml getOnEnterArguments()
	{
		return builderInputs.getXml("OnEnterArguments", null);
	}
	public void setOnEnterArguments(IXml value)
	{
		setXmlInput("OnEnterArguments", value);
	}

	/**
	 * On Enter  : The specific code generated here can do page initialization specific to this step, and depending on the value of the Arguments in process.
	 */
	public IXml getOnEnter()
	{
		return builderInputs.getXml("OnEnter", null);
	}
	public void setOnEnter(IXml value)
	{
		setXmlInput("OnEnter", value);
	}

	public boolean getbRenderPage()
	{
		// Passes false as the second argument to getBoolean, and initializeBuilderInputs also
		// stores false for this key.
		return builderInputs.getBoolean("bRenderPage", false);
	}
	public void setbRenderPage(boolean value)
	{
		setBooleanInput("bRenderPage", value);
	}

	public String getPageType()
	{
		return builderInputs.getString("PageType", null);
	}
	public void setPageType(String value)
	{
		setStringInput("PageType", value);
	}

	public String getPageName()
	{
		return builderInputs.getString("PageName", null);
	}
	public void setPageName(String value)
	{
		setStringInput("PageName", value);
	}

	public String getURL()
	{
		return builderInputs.getString("URL", null);
	}
	public void setURL(String value)
	{
		setStringInput("URL", value);
	}

	/**
	 * Stored as a boolean, although BuilderStaticValues also lists the text forms DTIVAL_true and
	 * DTIVAL_false under this key.
	 */
	public boolean getDesignTimeImport()
	{
		return builderInputs.getBoolean("DesignTimeImport", false);
	}
	public void setDesignTimeImport(boolean value)
	{
		setBooleanInput("DesignTimeImport", value);
	}

	public boolean getAbsoluteURLs()
	{
		return builderInputs.getBoolean("AbsoluteURLs", false);
	}
	public void setAbsoluteURLs(boolean value)
	{
		setBooleanInput("AbsoluteURLs", value);
	}

	/**
	 * Page Data
	 */
	public IXml getPageData()
	{
		return builderInputs.getXml("PageData", null);
	}
	public void setPageData(IXml value)
	{
		setXmlInput("PageData", value);
	}

	/**
	 * Client Call List
	 */
	public IXml getOnSubmitArguments()
	{
		return builderInputs.getXml("OnSubmitArguments", null);
	}
	public void setOnSubmitArguments(IXml value)
	{
		setXmlInput("OnSubmitArguments", value);
	}

	/**
	 * On Submit  : The specific code generated here handles this step's page form submission, depending on the value of the arguments in process.
	 */
	public IXml getOnSubmit()
	{
		return builderInputs.getXml("OnSubmit", null);
	}
	public void setOnSubmit(IXml value)
	{
		setXmlInput("OnSubmit", value);
	}


	public Step(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty array lists no input as required.
		setRequiredInputNames(new String[] {
		});

	}


	/**
	 * Writes the defaults through the same setters a caller would use. Page rendering is off, the
	 * page type is Existing, and design-time import and absolute URLs are both on.
	 */
	public void initializeBuilderInputs()
	{
		// Add defaults
		setbRenderPage(false);
		// Uses the PTVAL_Existing constant rather than a raw string, so the default stays one of
		// the values listed for PageType.
		setPageType(BuilderStaticValues.PTVAL_Existing);
		setDesignTimeImport(true);
		setAbsoluteURLs(true);
	}
	
}
