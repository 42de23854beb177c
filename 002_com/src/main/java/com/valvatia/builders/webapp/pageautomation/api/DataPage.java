/*
 * Gives typed access to the inputs of one builder, on top of BaseBuilderAPI, using the Id held in
 * BuilderStaticValues.BuilderDefId. Each getter reads one named entry from the inherited
 * builderInputs store, passing null for text inputs and false for flags as the fallback. Each
 * setter writes the same name through setStringInput or setBooleanInput, so a getter and its
 * setter share state only through that store. The constructor hands its BuilderCall and GenContext
 * to BaseBuilderAPI with the builder Id and lists no required inputs. initializeBuilderInputs then
 * writes starting values into a subset of the inputs, and the BuilderStaticValues strings name the
 * inputs and the choices that the choice inputs take.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/*
 * Builder API. The Id of the builder is
 * "com.valvatia.builders.webapp.pageautomation.DataPage"
 */
public class DataPage extends BaseBuilderAPI
{		
	
    /**
     * Input names and choice lists for this builder. Each input-name constant equals the string
     * literal its accessors use as their key, so renaming one without the other makes the accessor
     * read and write a different entry than the constant names.
     */
    public interface BuilderStaticValues
    {
        /**
         * Passed to BaseBuilderAPI by the constructor so the inputs are tied to this builder
         * definition.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataPage";
        public static final String Name = "Name";
        public static final String UsingDataPageReferenceStyle = "UsingDataPageReferenceStyle";
        public static final String TypedVariable = "TypedVariable";
        public static final String NewVarName = "NewVarName";
        public static final String PageName = "PageName";
        public static final String PageType = "PageType"; 
        /**
         * PTVAL_ strings are the choices for PageType, and initializeBuilderInputs starts it at
         * Infer.
         */
        public static final String PTVAL_Infer = "Infer";
        public static final String PTVAL_DataEntry = "DataEntry";
        public static final String PTVAL_ViewOnly = "ViewOnly";
        public static final String inputObjectType = "inputObjectType"; 
        /**
         * OTVAL_ strings are the choices for inputObjectType, which starts at String.
         */
        public static final String OTVAL_String = "String";
        public static final String OTVAL_Bean = "Bean";
        public static final String OTVAL_Collection = "Collection";
        public static final String beanCollectionClassname = "beanCollectionClassname";
        public static final String CreateTags = "CreateTags";
        public static final String CreateTagsLocation = "CreateTagsLocation";
        public static final String UseTheme = "UseTheme";
        public static final String TemplateFile = "TemplateFile";
        public static final String StyleSheetOverride = "StyleSheetOverride";
        public static final String GenerateLabels = "GenerateLabels";
        public static final String AddElementNames = "AddElementNames"; 
        /**
         * AENVAL_ strings are the choices for AddElementNames, which starts at LeaveNameless.
         */
        public static final String AENVAL_AddNames = "AddNames";
        public static final String AENVAL_LeaveNameless = "LeaveNameless";
        public static final String ClearDataBeforeSaving = "ClearDataBeforeSaving";
        public static final String InferControl = "InferControl";
        public static final String EnumeratedControlType = "EnumeratedControlType"; 
        /**
         * ECTVAL_ strings choose EnumeratedControlType, which starts at Select.
         */
        public static final String ECTVAL_Select = "Select";
        public static final String ECTVAL_Radio = "Radio";
        public static final String ECTVAL_Text = "Text";
        public static final String EnumeratedControlOptions = "EnumeratedControlOptions"; 
        /**
         * ECOVAL_ strings choose EnumeratedControlOptions, which starts at Merge.
         */
        public static final String ECOVAL_Schema = "Schema";
        public static final String ECOVAL_HTML = "HTML";
        public static final String ECOVAL_Merge = "Merge";
        public static final String InitializeInputsWhen = "InitializeInputsWhen"; 
        /**
         * IIWVAL_ strings choose InitializeInputsWhen, which starts at OnModelLoad.
         */
        public static final String IIWVAL_OnModelLoad = "OnModelLoad";
        public static final String IIWVAL_OnPageLoad = "OnPageLoad";
        public static final String IIWVAL_Never = "Never";
        public static final String ValidateFromSchema = "ValidateFromSchema"; 
        /**
         * VFSVAL_ strings choose ValidateFromSchema, which starts at Both. VFSVAL_None and
         * BVVAL_None hold the same text, as do VFSVAL_Both and BVVAL_Both, so a stored value alone
         * does not show which constant set it.
         */
        public static final String VFSVAL_None = "None";
        public static final String VFSVAL_RequiredOnly = "RequiredOnly";
        public static final String VFSVAL_TypeOnly = "TypeOnly";
        public static final String VFSVAL_Both = "Both";
        public static final String BeanValidation = "BeanValidation"; 
        /**
         * BVVAL_ strings choose BeanValidation, which also starts at Both.
         */
        public static final String BVVAL_None = "None";
        public static final String BVVAL_Validate = "Validate";
        public static final String BVVAL_TryCatch = "TryCatch";
        public static final String BVVAL_Both = "Both";
        public static final String ValidationMethod = "ValidationMethod";
        public static final String ValidationMethodBehavior = "ValidationMethodBehavior"; 
        /**
         * VMBVAL_ strings choose ValidationMethodBehavior, which starts at CallAlways.
         */
        public static final String VMBVAL_CallAlways = "CallAlways";
        public static final String VMBVAL_CallOnlyOnValidData = "CallOnlyOnValidData";
        public static final String ValidationSuccessAction = "ValidationSuccessAction";
        public static final String ValidationFailureAction = "ValidationFailureAction";
        public static final String ValidationErrorPlacement = "ValidationErrorPlacement"; 
        /**
         * VEPVAL_ strings choose ValidationErrorPlacement, which starts at ColumnRight. The
         * RPPVAL_ group below repeats the same five strings for RequiredPromptPlacement, which
         * starts at ColumnLeft instead.
         */
        public static final String VEPVAL_None = "None";
        public static final String VEPVAL_ColumnLeft = "ColumnLeft";
        public static final String VEPVAL_ColumnRight = "ColumnRight";
        public static final String VEPVAL_Left = "Left";
        public static final String VEPVAL_Right = "Right";
        public static final String CombinedErrorLocation = "CombinedErrorLocation";
        public static final String RequiredPromptPlacement = "RequiredPromptPlacement"; 
        public static final String RPPVAL_None = "None";
        public static final String RPPVAL_ColumnLeft = "ColumnLeft";
        public static final String RPPVAL_ColumnRight = "ColumnRight";
        public static final String RPPVAL_Left = "Left";
        public static final String RPPVAL_Right = "Right";
        public static final String RequiredPromptText = "RequiredPromptText";
        public static final String LocalizedResource = "LocalizedResource"; 
        public static final String CreateResourceBundle = "CreateResourceBundle";
        public static final String CreateResourceBundleMessage = "CreateResourceBundleMessage";
        public static final String ResourceBundleName = "ResourceBundleName";
        public static final String Country = "Country";
        public static final String Language = "Language";
        public static final String LocaleKey = "LocaleKey";
        public static final String ResourceKeyPrefix = "ResourceKeyPrefix";
        public static final String TranslateHTMLLabels = "TranslateHTMLLabels";
        public static final String RuntimeHTMLLabels = "RuntimeHTMLLabels";
        public static final String CreateSampleHTML = "CreateSampleHTML";
        public static final String CreateSampleMessage = "CreateSampleMessage";
        public static final String DisableSubmitEvent = "DisableSubmitEvent";
        public static final String CreateFieldList = "CreateFieldList";
    }

    /*
    * Start of Methods for the "Name" Input
    */
    public String getName()
    {
        // Text inputs are read with null as the fallback. Inputs that initializeBuilderInputs
        // leaves alone, such as Name, TypedVariable, NewVarName, PageName, TemplateFile and the
        // locale inputs, read null until a caller sets them.
        return builderInputs.getString("Name", null);
    }

    public void setName(String val)
    {
        // Stores the value under the same key the getter reads. Every other text setter here
        // follows this pattern with its own key.
        setStringInput("Name", val);
    }

    /*
    * Start of Methods for the "UsingDataPageReferenceStyle" Input
    */
    public boolean getUsingDataPageReferenceStyle()
    {
        // Flag inputs are read with false as the fallback, so this flag reads false until it is
        // set to true.
        return builderInputs.getBoolean("UsingDataPageReferenceStyle", false);
    }

    public void setUsingDataPageReferenceStyle(boolean val)
    {
        setBooleanInput("UsingDataPageReferenceStyle", val);
    }

    /*
    * Start of Methods for the "TypedVariable" Input
    */
    public String getTypedVariable()
    {
        return builderInputs.getString("TypedVariable", null);
    }

    public void setTypedVariable(String val)
    {
        setStringInput("TypedVariable", val);
    }

    /*
    * Start of Methods for the "NewVarName" Input
    */
    public String getNewVarName()
    {
        return builderInputs.getString("NewVarName", null);
    }

    public void setNewVarName(String val)
    {
        setStringInput("NewVarName", val);
    }

    /*
    * Start of Methods for the "PageName" Input
    */
    public String getPageName()
    {
        // Not given a start value, so this reads null until set.
        return builderInputs.getString("PageName", null);
    }

    public void setPageName(String val)
    {
        setStringInput("PageName", val);
    }

    /*
    * Start of Methods for the "PageType" Input
    */
    public String getPageType()
    {
        // Reads Infer once initializeBuilderInputs has run and nothing has set it since.
        return builderInputs.getString("PageType", null);
    }

    public void setPageType(String val)
    {
        setStringInput("PageType", val);
    }

    /*
    * Start of Methods for the "inputObjectType" Input
    */
    public String getinputObjectType()
    {
        // The key keeps its lower-case first letter and must keep matching
        // BuilderStaticValues.inputObjectType.
        return builderInputs.getString("inputObjectType", null);
    }

    public void setinputObjectType(String val)
    {
        setStringInput("inputObjectType", val);
    }

    /*
    * Start of Methods for the "beanCollectionClassname" Input
    */
    public String getbeanCollectionClassname()
    {
        return builderInputs.getString("beanCollectionClassname", null);
    }

    public void setbeanCollectionClassname(String val)
    {
        setStringInput("beanCollectionClassname", val);
    }

    /*
    * Start of Methods for the "CreateTags" Input
    */
    public boolean getCreateTags()
    {
        // Before initializeBuilderInputs runs, this reads false through the fallback, and
        // afterwards it reads true. The same flip applies to UseTheme, GenerateLabels,
        // InferControl and RuntimeHTMLLabels, so code that reads them before initialization sees
        // the opposite value.
        return builderInputs.getBoolean("CreateTags", false);
    }

    public void setCreateTags(boolean val)
    {
        setBooleanInput("CreateTags", val);
    }

    /*
    * Start of Methods for the "CreateTagsLocation" Input
    */
    public String getCreateTagsLocation()
    {
        // Has no start value even though CreateTags starts true, so it reads null unless set.
        return builderInputs.getString("CreateTagsLocation", null);
    }

    public void setCreateTagsLocation(String val)
    {
        setStringInput("CreateTagsLocation", val);
    }

    /*
    * Start of Methods for the "UseTheme" Input
    */
    public boolean getUseTheme()
    {
        return builderInputs.getBoolean("UseTheme", false);
    }

    public void setUseTheme(boolean val)
    {
        setBooleanInput("UseTheme", val);
    }

    /*
    * Start of Methods for the "TemplateFile" Input
    */
    public String getTemplateFile()
    {
        return builderInputs.getString("TemplateFile", null);
    }

    public void setTemplateFile(String val)
    {
        setStringInput("TemplateFile", val);
    }

    /*
    * Start of Methods for the "StyleSheetOverride" Input
    */
    public String getStyleSheetOverride()
    {
        return builderInputs.getString("StyleSheetOverride", null);
    }

    public void setStyleSheetOverride(String val)
    {
        setStringInput("StyleSheetOverride", val);
    }

    /*
    * Start of Methods for the "GenerateLabels" Input
    */
    public boolean getGenerateLabels()
    {
        return builderInputs.getBoolean("GenerateLabels", false);
    }

    public void setGenerateLabels(boolean val)
    {
        setBooleanInput("GenerateLabels", val);
    }

    /*
    * Start of Methods for the "AddElementNames" Input
    */
    public String getAddElementNames()
    {
        // Holds LeaveNameless in the starting state. AENVAL_AddNames is the other listed choice.
        return builderInputs.getString("AddElementNames", null);
    }

    public void setAddElementNames(String val)
    {
        setStringInput("AddElementNames", val);
    }

    /*
    * Start of Methods for the "ClearDataBeforeSaving" Input
    */
    public boolean getClearDataBeforeSaving()
    {
        // initializeBuilderInputs sets this to false, the same value the fallback already gives.
        return builderInputs.getBoolean("ClearDataBeforeSaving", false);
    }

    public void setClearDataBeforeSaving(boolean val)
    {
        setBooleanInput("ClearDataBeforeSaving", val);
    }

    /*
    * Start of Methods for the "InferControl" Input
    */
    public boolean getInferControl()
    {
        return builderInputs.getBoolean("InferControl", false);
    }

    public void setInferControl(boolean val)
    {
        setBooleanInput("InferControl", val);
    }

    /*
    * Start of Methods for the "EnumeratedControlType" Input
    */
    public String getEnumeratedControlType()
    {
        return builderInputs.getString("EnumeratedControlType", null);
    }

    public void setEnumeratedControlType(String val)
    {
        setStringInput("EnumeratedControlType", val);
    }

    /*
    * Start of Methods for the "EnumeratedControlOptions" Input
    */
    public String getEnumeratedControlOptions()
    {
        return builderInputs.getString("EnumeratedControlOptions", null);
    }

    public void setEnumeratedControlOptions(String val)
    {
        setStringInput("EnumeratedControlOptions", val);
    }

    /*
    * Start of Methods for the "InitializeInputsWhen" Input
    */
    public String getInitializeInputsWhen()
    {
        return builderInputs.getString("InitializeInputsWhen", null);
    }

    public void setInitializeInputsWhen(String val)
    {
        setStringInput("InitializeInputsWhen", val);
    }

    /*
    * Start of Methods for the "ValidateFromSchema" Input
    */
    public String getValidateFromSchema()
    {
        return builderInputs.getString("ValidateFromSchema", null);
    }

    public void setValidateFromSchema(String val)
    {
        setStringInput("ValidateFromSchema", val);
    }

    /*
    * Start of Methods for the "BeanValidation" Input
    */
    public String getBeanValidation()
    {
        return builderInputs.getString("BeanValidation", null);
    }

    public void setBeanValidation(String val)
    {
        setStringInput("BeanValidation", val);
    }

    /*
    * Start of Methods for the "ValidationMethod" Input
    */
    public String getValidationMethod()
    {
        // No start value, so this reads null while ValidationMethodBehavior already reads
        // CallAlways.
        return builderInputs.getString("ValidationMethod", null);
    }

    public void setValidationMethod(String val)
    {
        setStringInput("ValidationMethod", val);
    }

    /*
    * Start of Methods for the "ValidationMethodBehavior" Input
    */
    public String getValidationMethodBehavior()
    {
        return builderInputs.getString("ValidationMethodBehavior", null);
    }

    public void setValidationMethodBehavior(String val)
    {
        setStringInput("ValidationMethodBehavior", val);
    }

    /*
    * Start of Methods for the "ValidationSuccessAction" Input
    */
    public String getValidationSuccessAction()
    {
        return builderInputs.getString("ValidationSuccessAction", null);
    }

    public void setValidationSuccessAction(String val)
    {
        setStringInput("ValidationSuccessAction", val);
    }

    /*
    * Start of Methods for the "ValidationFailureAction" Input
    */
    public String getValidationFailureAction()
    {
        return builderInputs.getString("ValidationFailureAction", null);
    }

    public void setValidationFailureAction(String val)
    {
        setStringInput("ValidationFailureAction", val);
    }

    /*
    * Start of Methods for the "ValidationErrorPlacement" Input
    */
    public String getValidationErrorPlacement()
    {
        return builderInputs.getString("ValidationErrorPlacement", null);
    }

    public void setValidationErrorPlacement(String val)
    {
        setStringInput("ValidationErrorPlacement", val);
    }

    /*
    * Start of Methods for the "CombinedErrorLocation" Input
    */
    public String getCombinedErrorLocation()
    {
        return builderInputs.getString("CombinedErrorLocation", null);
    }

    public void setCombinedErrorLocation(String val)
    {
        setStringInput("CombinedErrorLocation", val);
    }

    /*
    * Start of Methods for the "RequiredPromptPlacement" Input
    */
    public String getRequiredPromptPlacement()
    {
        return builderInputs.getString("RequiredPromptPlacement", null);
    }

    public void setRequiredPromptPlacement(String val)
    {
        setStringInput("RequiredPromptPlacement", val);
    }

    /*
    * Start of Methods for the "RequiredPromptText" Input
    */
    public String getRequiredPromptText()
    {
        return builderInputs.getString("RequiredPromptText", null);
    }

    public void setRequiredPromptText(String val)
    {
        setStringInput("RequiredPromptText", val);
    }

    /*
    * Start of Methods for the "LocalizedResource" Input
    */
    public String getLocalizedResource()
    {
        // Starts as AddNew, a value not taken from BuilderStaticValues.
        return builderInputs.getString("LocalizedResource", null);
    }

    public void setLocalizedResource(String val)
    {
        setStringInput("LocalizedResource", val);
    }

    /*
    * Start of Methods for the "ResourceBundleName" Input
    */
    public String getResourceBundleName()
    {
        return builderInputs.getString("ResourceBundleName", null);
    }

    public void setResourceBundleName(String val)
    {
        setStringInput("ResourceBundleName", val);
    }

    /*
    * Start of Methods for the "Country" Input
    */
    public String getCountry()
    {
        return builderInputs.getString("Country", null);
    }

    public void setCountry(String val)
    {
        setStringInput("Country", val);
    }

    /*
    * Start of Methods for the "Language" Input
    */
    public String getLanguage()
    {
        return builderInputs.getString("Language", null);
    }

    public void setLanguage(String val)
    {
        setStringInput("Language", val);
    }

    /*
    * Start of Methods for the "LocaleKey" Input
    */
    public String getLocaleKey()
    {
        return builderInputs.getString("LocaleKey", null);
    }

    public void setLocaleKey(String val)
    {
        setStringInput("LocaleKey", val);
    }

    /*
    * Start of Methods for the "ResourceKeyPrefix" Input
    */
    public String getResourceKeyPrefix()
    {
        return builderInputs.getString("ResourceKeyPrefix", null);
    }

    public void setResourceKeyPrefix(String val)
    {
        setStringInput("ResourceKeyPrefix", val);
    }

    /*
    * Start of Methods for the "TranslateHTMLLabels" Input
    */
    public boolean getTranslateHTMLLabels()
    {
        // Starts false while RuntimeHTMLLabels starts true.
        return builderInputs.getBoolean("TranslateHTMLLabels", false);
    }

    public void setTranslateHTMLLabels(boolean val)
    {
        setBooleanInput("TranslateHTMLLabels", val);
    }

    /*
    * Start of Methods for the "RuntimeHTMLLabels" Input
    */
    public boolean getRuntimeHTMLLabels()
    {
        return builderInputs.getBoolean("RuntimeHTMLLabels", false);
    }

    public void setRuntimeHTMLLabels(boolean val)
    {
        setBooleanInput("RuntimeHTMLLabels", val);
    }

    /*
    * Start of Methods for the "DisableSubmitEvent" Input
    */
    public boolean getDisableSubmitEvent()
    {
        // No start value, so this reads false through the fallback until set.
        return builderInputs.getBoolean("DisableSubmitEvent", false);
    }

    public void setDisableSubmitEvent(boolean val)
    {
        setBooleanInput("DisableSubmitEvent", val);
    }
	
	/**
	 * Builds the input wrapper for one builder call within a generation context.
	 */
	public DataPage(BuilderCall parent, GenContext gn)
	{
		// Java requires super to run first. It binds this object to the parent call, the
		// generation context and the builder Id.
		super(parent, gn, BuilderStaticValues.BuilderDefId);
		// The empty array lists no input as required.
		setRequiredInputNames(new String[]{});
	}

	
    /**
     * Writes starting values through the same setters callers use, so each value lands in
     * builderInputs under the key its getter reads. Each line writes a different input.
     */
    public void initializeBuilderInputs() 
    {
        setPageType(BuilderStaticValues.PTVAL_Infer);
        setinputObjectType(BuilderStaticValues.OTVAL_String);
        setCreateTags(true);
        setUseTheme(true);
        setGenerateLabels(true);
        setAddElementNames(BuilderStaticValues.AENVAL_LeaveNameless);
        setClearDataBeforeSaving(false);
        setInferControl(true);
        setEnumeratedControlType(BuilderStaticValues.ECTVAL_Select);
        setEnumeratedControlOptions(BuilderStaticValues.ECOVAL_Merge);
        setInitializeInputsWhen(BuilderStaticValues.IIWVAL_OnModelLoad);
        setValidateFromSchema(BuilderStaticValues.VFSVAL_Both);
        setBeanValidation(BuilderStaticValues.BVVAL_Both);
        setValidationMethodBehavior(BuilderStaticValues.VMBVAL_CallAlways);
        setValidationErrorPlacement(BuilderStaticValues.VEPVAL_ColumnRight);
        setRequiredPromptPlacement(BuilderStaticValues.RPPVAL_ColumnLeft);
        // The required-input prompt starts as a single asterisk.
        setRequiredPromptText("*");
        setLocalizedResource("AddNew");
		setTranslateHTMLLabels(false);
		setRuntimeHTMLLabels(true);
    }
}
