/*
 * Gives typed access to the inputs of the style builder named by BuilderDefId: a name, a target
 * page name, and two IXml tables, one of style rules and one of external stylesheet files. Getters
 * read builderInputs, and setters go through the inherited setStringInput or setXmlInput under the
 * key strings declared in BuilderStaticValues. No input is listed as required and
 * initializeBuilderInputs sets no defaults, so every input holds only what callers set.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Style
	extends BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.Style";

		public static final String	Name = "Name";

		public static final String	PageName = "PageName";

		/**
		 * Each row of the Styles table has Tag, Overwrite, Class and Value fields. Overwrite
		 * chooses among AppendNew, Replace and PrependNew, and Class offers the predefined class
		 * names listed under it.
		 */
		public static final String	Styles = "Styles";
			public static final String	StylesVAL_Tag = "Tag";
			public static final String	StylesVAL_Overwrite = "Overwrite";
				public static final String	StylesVAL_Overwrite_AppendNew = "AppendNew";
				public static final String	StylesVAL_Overwrite_Replace = "Replace";
				public static final String	StylesVAL_Overwrite_PrependNew = "PrependNew";
			public static final String	StylesVAL_Class = "Class";
				public static final String	StylesVAL_Class_actionLink = "actionLink";
				public static final String	StylesVAL_Class_errorMessage = "errorMessage";
				public static final String	StylesVAL_Class_gridTable = "gridTable";
				public static final String	StylesVAL_Class_label = "label";
				public static final String	StylesVAL_Class_labelCell = "labelCell";
				public static final String	StylesVAL_Class_outputData = "outputData";
				public static final String	StylesVAL_Class_outputDataCell = "outputDataCell";
				public static final String	StylesVAL_Class_outputDataRight = "outputDataRight";
				public static final String	StylesVAL_Class_outputDataWarning = "outputDataWarning";
				public static final String	StylesVAL_Class_pageTitle = "pageTitle";
				public static final String	StylesVAL_Class_requiredPrompt = "requiredPrompt";
				public static final String	StylesVAL_Class_sectionLabel = "sectionLabel";
				public static final String	StylesVAL_Class_sectionLabelCell = "sectionLabelCell";
				public static final String	StylesVAL_Class_tableHead = "tableHead";
				public static final String	StylesVAL_Class_tableHeadText = "tableHeadText";
				public static final String	StylesVAL_Class_tableRowOdd = "tableRowOdd";
				public static final String	StylesVAL_Class_tableRowEven = "tableRowEven";
				public static final String	StylesVAL_Class_toolbarBG = "toolbarBG";
			public static final String	StylesVAL_Value = "Value";
		/**
		 * Rows of the ExternalCss table carry a single File field.
		 */
		public static final String	ExternalCss = "ExternalCss";
			public static final String	ECVAL_File = "File";
	}
	/**
	 * Name
	 */
	public String getName()
	{
		return builderInputs.getString("Name", null);
	}
	public void setName(String value)
	{
		setStringInput("Name", value);
	}

	/**
	 * Page Name
	 */
	public String getPageName()
	{
		return builderInputs.getString("PageName", null);
	}
	public void setPageName(String value)
	{
		setStringInput("PageName", value);
	}

	/**
	 * Styles
	 */
	public IXml getStyles()
	{
		// Returns the whole Styles table as one IXml. Its rows are read by the StylesVAL_ field
		// names, since this class has no separate accessors for them.
		return builderInputs.getXml("Styles", null);
	}
	public void setStyles(IXml value)
	{
		setXmlInput("Styles", value);
	}

	/**
	 * External CSS
	 */
	public IXml getExternalCss()
	{
		return builderInputs.getXml("ExternalCss", null);
	}
	public void setExternalCss(IXml value)
	{
		setXmlInput("ExternalCss", value);
	}


	public Style(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
		});

	}


	/**
	 * Left empty, so unlike the Step API, no input receives a default value here.
	 */
	public void initializeBuilderInputs()
	{
	}

}
