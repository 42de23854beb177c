/*
 * Typed accessors for the DrillDown builder's inputs. These cover page naming, theme and template
 * files, breadcrumb navigation, an actions toolbar with Excel export and print options, and popup
 * sizing. Each getter reads builderInputs under a literal key, and each setter writes through the
 * inherited string, boolean or XML setter under the same key; StepInputs is the one XML-valued
 * input. The constructor binds the definition id with no required inputs, and
 * initializeBuilderInputs stores a full set of starting values for templates, styles and toolbar
 * options.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * BaseBuilderAPI class for DrillDown
 * 
 */
public class DrillDown extends BaseBuilderAPI 
{
    /**
     * Input key names, followed by value strings grouped by prefix. The getters and setters spell
     * the keys as literals, so these constants and the accessors must be renamed together.
     */
    public interface BuilderStaticValues
    {
        public static final String 
        	BuilderDefId = "com.valvatia.builders.webapp.DrillDown",
        	Name = "Name",
			UseTheme = "UseTheme",
			CreateMainAction = "CreateMainAction",
			StepInputs = "StepInputs",
			TemplateFile = "TemplateFile",
			Stylesheet = "Stylesheet",
			Navigation = "Navigation",
			BreadcrumbPrefixText = "BreadcrumbPrefixText",
			BreadcrumbSeparator = "BreadcrumbSeparator",
			BreadcrumbPage = "BreadcrumbPage",
			BreadcrumbStylesheet = "BreadcrumbStylesheet",
			BreadcrumbTextStyle = "BreadcrumbTextStyle",
			BreadcrumbSeparatorStyle = "BreadcrumbSeparatorStyle",
			AutoShowHide = "AutoShowHide",
			ToolbarLabel = "ToolbarLabel",
			ExportToExcel = "ExportToExcel",
			ExcelImageFile = "ExcelImageFile",
			ExcelImageText = "ExcelImageText",
			ExportedFileName = "ExportedFileName",
			Print = "Print",
			PrintImageFile = "PrintImageFile",
			PrintImageText = "PrintImageText",
			AutoClosePopup = "AutoClosePopup",
			PopupWidth = "PopupWidth",
			PopupHeight = "PopupHeight",
			LocaleData = "LocaleData",
			PropertyPrefix = "PropertyPrefix";
        
		/**
		 * initializeBuilderInputs stores "yes" in CreateMainAction, the same text as CMAVAL_yes,
		 * so code comparing against these constants sees a match. CreateMainAction is a String
		 * input, not a boolean.
		 */
		public static final String CMAVAL_yes = "yes";	
        public static final String CMAVAL_no = "no";
	
		/**
		 * These are fixed strings distinct from the input keys; no accessor in this class reads or
		 * writes under them.
		 */
		public static final String SIVAL_StepName = "StepName";		
        public static final String SIVAL_URL = "URL";		
        public static final String SIVAL_MethodsToCall = "MethodsToCall";		
        public static final String SIVAL_PageData = "PageData";		
        public static final String SIVAL_LinkField = "LinkField";		
        public static final String SIVAL_BreadcrumbText = "BreadcrumbText";
	
		/**
		 * initializeBuilderInputs stores "breadcrumb" in Navigation, matching
		 * NavigationVAL_breadcrumb. The breadcrumb inputs below are plain strings, set
		 * independently of which Navigation value is stored.
		 */
		public static final String NavigationVAL_breadcrumb = "breadcrumb";		
        public static final String NavigationVAL_custom = "custom";
	
    }
    
	
    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }
    public boolean getUseTheme()
    {
        return builderInputs.getBoolean("UseTheme", false);
    }

    public void setUseTheme(boolean value)
    {
        setBooleanInput("UseTheme", value);
    }
    public String getCreateMainAction()
    {
        return builderInputs.getString("CreateMainAction", null);
    }

    public void setCreateMainAction(String value)
    {
        setStringInput("CreateMainAction", value);
    }
    /**
     * Returns the StepInputs XML through getXml with null as the fallback argument. Unlike the
     * other inputs, it is structured rather than a single string or flag.
     */
    public IXml getStepInputs()
    {
        return builderInputs.getXml("StepInputs", null);
    }

    public void setStepInputs(IXml value)
    {
        setXmlInput("StepInputs", value);
    }
    public String getTemplateFile()
    {
        return builderInputs.getString("TemplateFile", null);
    }

    public void setTemplateFile(String value)
    {
        setStringInput("TemplateFile", value);
    }
    public String getStylesheet()
    {
        return builderInputs.getString("Stylesheet", null);
    }

    public void setStylesheet(String value)
    {
        setStringInput("Stylesheet", value);
    }
    /**
     * Navigation is free text in these accessors; nothing here restricts it to breadcrumb or
     * custom.
     */
    public String getNavigation()
    {
        return builderInputs.getString("Navigation", null);
    }

    public void setNavigation(String value)
    {
        setStringInput("Navigation", value);
    }
    public String getBreadcrumbPrefixText()
    {
        return builderInputs.getString("BreadcrumbPrefixText", null);
    }

    public void setBreadcrumbPrefixText(String value)
    {
        setStringInput("BreadcrumbPrefixText", value);
    }
    public String getBreadcrumbSeparator()
    {
        return builderInputs.getString("BreadcrumbSeparator", null);
    }

    public void setBreadcrumbSeparator(String value)
    {
        setStringInput("BreadcrumbSeparator", value);
    }
    public String getBreadcrumbPage()
    {
        return builderInputs.getString("BreadcrumbPage", null);
    }

    public void setBreadcrumbPage(String value)
    {
        setStringInput("BreadcrumbPage", value);
    }
    public String getBreadcrumbStylesheet()
    {
        return builderInputs.getString("BreadcrumbStylesheet", null);
    }

    public void setBreadcrumbStylesheet(String value)
    {
        setStringInput("BreadcrumbStylesheet", value);
    }
    public String getBreadcrumbTextStyle()
    {
        return builderInputs.getString("BreadcrumbTextStyle", null);
    }

    public void setBreadcrumbTextStyle(String value)
    {
        setStringInput("BreadcrumbTextStyle", value);
    }
    public String getBreadcrumbSeparatorStyle()
    {
        return builderInputs.getString("BreadcrumbSeparatorStyle", null);
    }

    public void setBreadcrumbSeparatorStyle(String value)
    {
        setStringInput("BreadcrumbSeparatorStyle", value);
    }
    public boolean getAutoShowHide()
    {
        return builderInputs.getBoolean("AutoShowHide", false);
    }

    public void setAutoShowHide(boolean value)
    {
        setBooleanInput("AutoShowHide", value);
    }
    public String getToolbarLabel()
    {
        return builderInputs.getString("ToolbarLabel", null);
    }

    public void setToolbarLabel(String value)
    {
        setStringInput("ToolbarLabel", value);
    }
    /**
     * The export and print flags each come with an image file input and a label input.
     * initializeBuilderInputs fills in the images and labels but leaves both flags false.
     */
    public boolean getExportToExcel()
    {
        return builderInputs.getBoolean("ExportToExcel", false);
    }

    public void setExportToExcel(boolean value)
    {
        setBooleanInput("ExportToExcel", value);
    }
    public String getExcelImageFile()
    {
        return builderInputs.getString("ExcelImageFile", null);
    }

    public void setExcelImageFile(String value)
    {
        setStringInput("ExcelImageFile", value);
    }
    public String getExcelImageText()
    {
        return builderInputs.getString("ExcelImageText", null);
    }

    public void setExcelImageText(String value)
    {
        setStringInput("ExcelImageText", value);
    }
    /**
     * ExportedFileName has no starting value in initializeBuilderInputs, so its getter returns
     * whatever builderInputs holds or the null fallback.
     */
    public String getExportedFileName()
    {
        return builderInputs.getString("ExportedFileName", null);
    }

    public void setExportedFileName(String value)
    {
        setStringInput("ExportedFileName", value);
    }
    public boolean getPrint()
    {
        return builderInputs.getBoolean("Print", false);
    }

    public void setPrint(boolean value)
    {
        setBooleanInput("Print", value);
    }
    public String getPrintImageFile()
    {
        return builderInputs.getString("PrintImageFile", null);
    }

    public void setPrintImageFile(String value)
    {
        setStringInput("PrintImageFile", value);
    }
    public String getPrintImageText()
    {
        return builderInputs.getString("PrintImageText", null);
    }

    public void setPrintImageText(String value)
    {
        setStringInput("PrintImageText", value);
    }
    public boolean getAutoClosePopup()
    {
        return builderInputs.getBoolean("AutoClosePopup", false);
    }

    public void setAutoClosePopup(boolean value)
    {
        setBooleanInput("AutoClosePopup", value);
    }
    /**
     * Popup dimensions are stored as text and have no starting values; no parsing or range check
     * happens in these accessors.
     */
    public String getPopupWidth()
    {
        return builderInputs.getString("PopupWidth", null);
    }

    public void setPopupWidth(String value)
    {
        setStringInput("PopupWidth", value);
    }
    public String getPopupHeight()
    {
        return builderInputs.getString("PopupHeight", null);
    }

    public void setPopupHeight(String value)
    {
        setStringInput("PopupHeight", value);
    }
    public String getLocaleData()
    {
        return builderInputs.getString("LocaleData", null);
    }

    public void setLocaleData(String value)
    {
        setStringInput("LocaleData", value);
    }
    
	/**
	 * Binds the DrillDown definition id and lists no required inputs, so even Name is optional as
	 * far as this class declares.
	 */
	public DrillDown(BuilderCall parent, GenContext gc)
	{
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}
	
	/**
	 * Stores defaults for most inputs: theme on, main action "yes", the gridtable template and
	 * hierarchydrilldown stylesheet, and breadcrumb navigation with ">" as the separator plus its
	 * own page and stylesheet. It also sets the toolbar label to Actions, turns export and print
	 * off while filling in their images and labels, and turns auto-close popup on. Name,
	 * StepInputs, BreadcrumbPrefixText, ExportedFileName, LocaleData and the popup sizes get no
	 * value here. UseTheme and AutoClosePopup start true, though their getters fall back to false.
	 */
	public void initializeBuilderInputs()
	{
		setUseTheme(true);
		setCreateMainAction("yes");
		setTemplateFile("/factory/html_templates/gridtable.html");
		setStylesheet("/factory/pages/hierarchydrilldown.css");
		setNavigation("breadcrumb");
		setBreadcrumbSeparator(">");
		setBreadcrumbPage("/factory/pages/breadcrumbs.html");
		setBreadcrumbStylesheet("/factory/pages/breadcrumbsstyles.css");
		setBreadcrumbTextStyle("breadcrumbsText");
		setBreadcrumbSeparatorStyle("breadcrumbsSeparatorText");
		setAutoShowHide(false);
		setToolbarLabel("Actions");
		setExportToExcel(false);
		setExcelImageFile("/factory/images/tools/excel.gif");
		setExcelImageText("Excel");
		setPrint(false);
		setPrintImageFile("/factory/images/tools/print.gif");
		setPrintImageText("Print");
		setAutoClosePopup(true);
	}

}
