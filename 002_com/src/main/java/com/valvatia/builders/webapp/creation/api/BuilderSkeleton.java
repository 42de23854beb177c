/*
 * Wraps the inputs of one builder definition, whose id is BuilderDefId, in typed getters and
 * setters. Each getter reads the inherited builderInputs store under a key from the nested
 * constants interface. Each setter writes back through the matching base-class setStringInput,
 * setBooleanInput or setXmlInput call, so reads and writes for one input always share the same key
 * string. The constructor binds the wrapper to a parent call and generation context.
 * initializeBuilderInputs then fills a fixed subset of inputs with starting values, and any input
 * it leaves unset reads back as false or null.
 */
package com.valvatia.builders.webapp.creation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed access layer over the inherited input store. It holds no fields of its own, so every value
 * lives in builderInputs, and any other code that reads or writes that store under the same keys
 * sees the same data.
 */
public class BuilderSkeleton extends BaseBuilderAPI
{

    /**
     * Key names for the inputs and, in the constants whose names contain VAL, the string values or
     * element names used with them. The accessors below all use these constants rather than
     * literals, so renaming a key string here changes the stored key for both the getter and the
     * setter.
     */
    public interface BuilderStaticValues
    {
        /**
         * Handed to the base constructor to identify which builder definition these inputs belong
         * to.
         */
        public static final String BuilderDefId = 
            "com.valvatia.builders.webapp.creation.BuilderSkeletonBuilder";

        /**
         * ResetInputs and GetInputNames have no typed accessor in this class, unlike the other
         * plain key constants.
         */
        public static final String ResetInputs =
            "ResetInputs";

        /**
         * Key for the flag that initializeBuilderInputs sets to true.
         */
        public static final String UnitializedFlag =
            "UnitializedFlag";

        public static final String BuilderType =
            "BuilderType";

        public static final String BuilderHelpMessage =
            "BuilderHelpMessage";

        public static final String ModelName =
            "ModelName";

        public static final String BuilderID =
            "BuilderID";

        public static final String Name =
            "Name";

        public static final String Description =
            "Description";

        public static final String BuilderClassName =
            "BuilderClassName";

        public static final String GetInputNames =
            "GetInputNames";

        public static final String GenerateCoordinator =
            "GenerateCoordinator";

        public static final String CoordinatorClassName =
            "CoordinatorClassName";

        public static final String GenerateHelper =
            "GenerateHelper";

        public static final String HelperClassName =
            "HelperClassName";

        public static final String GenHandlerClassName =
            "GenHandlerClassName";

        /**
         * Class names offered for GenHandlerClassName. initializeBuilderInputs writes the first of
         * these as a literal string rather than through this constant, so the two must be kept
         * equal by hand.
         */
        public static final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler =
            "com.valvatia.builders.webapp.foundation.WebAppGenHandler";

        public static final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppControlGenHandler =
            "com.valvatia.builders.webapp.foundation.WebAppControlGenHandler";

        public static final String GHCNVAL_combowstreetbuilderswebapppageautomationPageAutomationGenHandler =
            "com.valvatia.builders.webapp.pageautomation.PageAutomationGenHandler";

        /**
         * Key for the Category string input. The CategoryVAL constants that follow hold the
         * display strings it may carry, with the spelling and spacing exactly as written.
         */
        public static final String Category =
            "Category";

        public static final String CategoryVAL_ActionsandEvents =
            "Actions and Events";

        public static final String CategoryVAL_DataIntegration =
            "Data Integration";

        public static final String CategoryVAL_Examples =
            "Examples";

        public static final String CategoryVAL_FormattingandVisibility =
            "Formatting and Visibility";

        public static final String CategoryVAL_JSP =
            "JSP";

        public static final String CategoryVAL_Java =
            "Java";

        public static final String CategoryVAL_NavigationandPageActions =
            "Navigation and Page Actions";

        public static final String CategoryVAL_PageElements =
            "Page Elements";

        public static final String CategoryVAL_Pages =
            "Pages";

        public static final String CategoryVAL_PortalIntegration =
            "Portal Integration";

        public static final String CategoryVAL_RichUI =
            "Rich UI";

        public static final String CategoryVAL_SQL =
            "SQL";

        public static final String CategoryVAL_ScheamsandVariables =
            "Scheams and Variables";

        public static final String CategoryVAL_Services =
            "Services";

        public static final String CategoryVAL_TablesandForms =
            "Tables and Forms";

        public static final String Keywords =
            "Keywords";

        public static final String HelpFile =
            "HelpFile";

        public static final String RequiredFactoryVersion =
            "RequiredFactoryVersion";

        public static final String GenerateAPIClass =
            "GenerateAPIClass";

        /**
         * Key for an XML input. The next four constants name its parts (Type, ModifyCreate,
         * Category, Comment), and the constants after them list the strings each part may hold.
         * For example, CMIVAL_Type_UnassignedElements is the bracketed text "[Unassigned
         * Elements]".
         */
        public static final String CanModifyInfo =
            "CanModifyInfo";

        public static final String CMIVAL_Type =
            "Type";

        public static final String CMIVAL_ModifyCreate =
            "ModifyCreate";

        public static final String CMIVAL_Category =
            "Category";

        public static final String CMIVAL_Comment =
            "Comment";

        public static final String CMIVAL_Type_Event =
            "Event";

        public static final String CMIVAL_Type_Method =
            "Method";

        public static final String CMIVAL_Type_Page =
            "Page";

        public static final String CMIVAL_Type_Group =
            "Group";

        public static final String CMIVAL_Type_Field =
            "Field";

        public static final String CMIVAL_Type_Table =
            "Table";

        public static final String CMIVAL_Type_Column =
            "Column";

        public static final String CMIVAL_Type_Control =
            "Control";

        public static final String CMIVAL_Type_UnassignedElements =
            "[Unassigned Elements]";

        public static final String CMIVAL_Type_Schema =
            "Schema";

        public static final String CMIVAL_ModifyCreate_CanModify =
            "CanModify";

        public static final String CMIVAL_ModifyCreate_CanCreate =
            "CanCreate";

        public static final String CMIVAL_Category_ActionsandEvents =
            "Actions and Events";

        public static final String CMIVAL_Category_DataIntegration =
            "Data Integration";

        public static final String CMIVAL_Category_Examples =
            "Examples";

        public static final String CMIVAL_Category_FormattingandVisibility =
            "Formatting and Visibility";

        public static final String CMIVAL_Category_JSP =
            "JSP";

        public static final String CMIVAL_Category_Java =
            "Java";

        public static final String CMIVAL_Category_NavigationandPageActions =
            "Navigation and Page Actions";

        public static final String CMIVAL_Category_PageElements =
            "Page Elements";

        public static final String CMIVAL_Category_Pages =
            "Pages";

        public static final String CMIVAL_Category_PortalIntegration =
            "Portal Integration";

        public static final String CMIVAL_Category_RichUI =
            "Rich UI";

        public static final String CMIVAL_Category_SQL =
            "SQL";

        public static final String CMIVAL_Category_ScheamsandVariables =
            "Scheams and Variables";

        public static final String CMIVAL_Category_Services =
            "Services";

        public static final String CMIVAL_Category_TablesandForms =
            "Tables and Forms";

        /**
         * Key for an XML input whose entries use the ID, Name and Description names defined just
         * below.
         */
        public static final String PageDefinitions =
            "PageDefinitions";

        public static final String PDVAL_ID =
            "ID";

        public static final String PDVAL_Name =
            "Name";

        public static final String PDVAL_Description =
            "Description";

        /**
         * Key for the XML list of input definitions. The InputsVAL constants name the parts of
         * each entry, and the three ProfileType values are None, Value and XmlElements.
         */
        public static final String Inputs =
            "Inputs";

        public static final String InputsVAL_Name =
            "Name";

        public static final String InputsVAL_InputType =
            "InputType";

        public static final String InputsVAL_Prompt =
            "Prompt";

        public static final String InputsVAL_HelpText =
            "HelpText";

        public static final String InputsVAL_ProfileType =
            "ProfileType";

        public static final String InputsVAL_ProfileType_None =
            "None";

        public static final String InputsVAL_ProfileType_Value =
            "Value";

        public static final String InputsVAL_ProfileType_XmlElements =
            "XmlElements";

        public static final String InputsVAL_PageID =
            "PageID";

        public static final String InputsVAL_IsRequired =
            "IsRequired";

        public static final String InputsVAL_IsVisible =
            "IsVisible";

        public static final String InputsVAL_IsCallable =
            "IsCallable";

        public static final String InputsVAL_IsHelper =
            "IsHelper";

        public static final String InputsVAL_ExtraData =
            "ExtraData";

        public static final String TemplateName =
            "TemplateName";
    }


    /**
     * Returns false both when the flag was stored as false and when it was never stored, so
     * callers cannot tell those two cases apart.
     */
    public boolean getUnitializedFlag()
    {
        return builderInputs.getBoolean(BuilderStaticValues.UnitializedFlag, false);
    }

    public void setUnitializedFlag(boolean value)
    {
        // Writes go through the base-class setter, while reads use builderInputs directly, so both
        // must address the same store for a write to be visible to the next read.
        setBooleanInput(BuilderStaticValues.UnitializedFlag, value);
    }

    /**
     * Null means the input was never set. After initializeBuilderInputs runs, this returns
     * "Basic".
     */
    public String getBuilderType()
    {
        return builderInputs.getString(BuilderStaticValues.BuilderType, null);
    }

    public void setBuilderType(String value)
    {
        setStringInput(BuilderStaticValues.BuilderType, value);
    }

    public String getBuilderHelpMessage()
    {
        return builderInputs.getString(BuilderStaticValues.BuilderHelpMessage, null);
    }

    public void setBuilderHelpMessage(String value)
    {
        setStringInput(BuilderStaticValues.BuilderHelpMessage, value);
    }

    public String getModelName()
    {
        return builderInputs.getString(BuilderStaticValues.ModelName, null);
    }

    public void setModelName(String value)
    {
        setStringInput(BuilderStaticValues.ModelName, value);
    }

    /**
     * Null until set. initializeBuilderInputs stores a template string whose bracketed segments
     * are kept as literal text.
     */
    public String getBuilderID()
    {
        return builderInputs.getString(BuilderStaticValues.BuilderID, null);
    }

    public void setBuilderID(String value)
    {
        setStringInput(BuilderStaticValues.BuilderID, value);
    }

    public String getName()
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value)
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    public String getDescription()
    {
        return builderInputs.getString(BuilderStaticValues.Description, null);
    }

    public void setDescription(String value)
    {
        setStringInput(BuilderStaticValues.Description, value);
    }

    public String getBuilderClassName()
    {
        return builderInputs.getString(BuilderStaticValues.BuilderClassName, null);
    }

    public void setBuilderClassName(String value)
    {
        setStringInput(BuilderStaticValues.BuilderClassName, value);
    }

    /**
     * Defaults to false when absent, and initializeBuilderInputs also stores false explicitly, so
     * both paths give the same reading.
     */
    public boolean getGenerateCoordinator()
    {
        return builderInputs.getBoolean(BuilderStaticValues.GenerateCoordinator, false);
    }

    public void setGenerateCoordinator(boolean value)
    {
        setBooleanInput(BuilderStaticValues.GenerateCoordinator, value);
    }

    /**
     * This string getter and the other String getters not seeded by initializeBuilderInputs, such
     * as ModelName, Name and Description, return null on a freshly initialized instance.
     */
    public String getCoordinatorClassName()
    {
        return builderInputs.getString(BuilderStaticValues.CoordinatorClassName, null);
    }

    public void setCoordinatorClassName(String value)
    {
        setStringInput(BuilderStaticValues.CoordinatorClassName, value);
    }

    public boolean getGenerateHelper()
    {
        return builderInputs.getBoolean(BuilderStaticValues.GenerateHelper, false);
    }

    public void setGenerateHelper(boolean value)
    {
        setBooleanInput(BuilderStaticValues.GenerateHelper, value);
    }

    public String getHelperClassName()
    {
        return builderInputs.getString(BuilderStaticValues.HelperClassName, null);
    }

    public void setHelperClassName(String value)
    {
        setStringInput(BuilderStaticValues.HelperClassName, value);
    }

    /**
     * After initializeBuilderInputs this returns the WebAppGenHandler class name, which matches
     * the first GHCNVAL constant.
     */
    public String getGenHandlerClassName()
    {
        return builderInputs.getString(BuilderStaticValues.GenHandlerClassName, null);
    }

    public void setGenHandlerClassName(String value)
    {
        setStringInput(BuilderStaticValues.GenHandlerClassName, value);
    }

    public String getCategory()
    {
        return builderInputs.getString(BuilderStaticValues.Category, null);
    }

    public void setCategory(String value)
    {
        setStringInput(BuilderStaticValues.Category, value);
    }

    public String getKeywords()
    {
        return builderInputs.getString(BuilderStaticValues.Keywords, null);
    }

    public void setKeywords(String value)
    {
        setStringInput(BuilderStaticValues.Keywords, value);
    }

    public String getHelpFile()
    {
        return builderInputs.getString(BuilderStaticValues.HelpFile, null);
    }

    public void setHelpFile(String value)
    {
        setStringInput(BuilderStaticValues.HelpFile, value);
    }

    /**
     * Stored as a plain string; initializeBuilderInputs stores "5.6.0" and no version parsing or
     * comparison happens here.
     */
    public String getRequiredFactoryVersion()
    {
        return builderInputs.getString(BuilderStaticValues.RequiredFactoryVersion, null);
    }

    public void setRequiredFactoryVersion(String value)
    {
        setStringInput(BuilderStaticValues.RequiredFactoryVersion, value);
    }

    public boolean getGenerateAPIClass()
    {
        return builderInputs.getBoolean(BuilderStaticValues.GenerateAPIClass, false);
    }

    public void setGenerateAPIClass(boolean value)
    {
        setBooleanInput(BuilderStaticValues.GenerateAPIClass, value);
    }

    /**
     * Returns the stored XML tree, or null when the input has not been set. No default XML is
     * created for any of the three XML inputs.
     */
    public IXml getCanModifyInfo()
    {
        return builderInputs.getXml(BuilderStaticValues.CanModifyInfo, null);
    }

    /**
     * Stores the given tree through the base setter; whether it is copied is decided there.
     */
    public void setCanModifyInfo(IXml value)
    {
        setXmlInput(BuilderStaticValues.CanModifyInfo, value);
    }

    public IXml getPageDefinitions()
    {
        return builderInputs.getXml(BuilderStaticValues.PageDefinitions, null);
    }

    public void setPageDefinitions(IXml value)
    {
        setXmlInput(BuilderStaticValues.PageDefinitions, value);
    }

    public IXml getInputs()
    {
        return builderInputs.getXml(BuilderStaticValues.Inputs, null);
    }

    public void setInputs(IXml value)
    {
        setXmlInput(BuilderStaticValues.Inputs, value);
    }

    public String getTemplateName()
    {
        return builderInputs.getString(BuilderStaticValues.TemplateName, null);
    }

    public void setTemplateName(String value)
    {
        setStringInput(BuilderStaticValues.TemplateName, value);
    }


    /**
     * Binds to the calling builder and generation context, and names the builder definition
     * through BuilderDefId.
     */
    public BuilderSkeleton(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array declares that none of the inputs is required.
        setRequiredInputNames(new String[] { });

    }

    /**
     * Seeds eight inputs in a fixed order. Every setter writes a different key, so the order does
     * not change the result. Inputs left out here, such as Category, TemplateName and the three
     * XML inputs, stay absent.
     */
    public void initializeBuilderInputs()
    {
        
        // Marks the inputs as still at their starting values. The name is used as written.
        setUnitializedFlag(true);
        // Gives getBuilderType a non-null value from the start.
        setBuilderType("Basic");
        setBuilderID("com.[CompanyName].builders.[builderName]");
        // The two generation switches and GenerateAPIClass below are stored as explicit false
        // values rather than left absent.
        setGenerateCoordinator(false);
        setGenerateHelper(false);
        // The literal equals GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler, so a
        // change to either one must be copied to the other.
        setGenHandlerClassName("com.valvatia.builders.webapp.foundation.WebAppGenHandler");
        setRequiredFactoryVersion("5.6.0");
        // Last of the seeded values. The string inputs that are not listed here keep returning
        // null until they are set.
        setGenerateAPIClass(false);
    }

}
