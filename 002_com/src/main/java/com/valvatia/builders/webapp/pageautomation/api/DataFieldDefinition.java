/*
 * A typed facade over one builder call's named inputs, used when generating web pages. Each getter
 * reads an input by a literal key from the inherited builderInputs store, and each setter writes
 * it back through the inherited setStringInput, setXmlInput or setBooleanInput helpers. The
 * constructor binds the facade to a parent BuilderCall and a GenContext, names the builder
 * definition, and declares that no input is required. initializeBuilderInputs writes starting
 * values for many inputs through the same setters. BuilderStaticValues collects the key names and
 * the allowed option values as constants, so callers can avoid retyping literals.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Declares no fields of its own; builderInputs and the set*Input helpers come from BaseBuilderAPI.
 * Every accessor pair uses one literal key for both reading and writing, so renaming a key means
 * changing both lines and the matching BuilderStaticValues constant.
 */
public class DataFieldDefinition extends BaseBuilderAPI
{
    /**
     * Reads with null passed as the second argument, and initializeBuilderInputs gives Name no
     * starting value.
     */
    public String getName()                { return builderInputs.getString("Name",null); }
    public void   setName(String s)        { setStringInput("Name", s); }
    /**
     * initializeBuilderInputs starts this at "Name"; BuilderStaticValues lists Name, Type and Both
     * as its options.
     */
    public String getFieldSelector()       { return builderInputs.getString("FieldSelector",null); }
    public void   setFieldSelector(String s) { setStringInput("FieldSelector", s); }
    /**
     * Fields is held as XML through getXml and setXmlInput, not as text like most inputs;
     * FieldTypes below is handled the same way.
     */
    public IXml   getFields()              { return builderInputs.getXml("Fields",null); }
    public void   setFields(IXml i)        { setXmlInput("Fields", i); }
    public IXml   getFieldTypes()          { return builderInputs.getXml("FieldTypes",null); }
    public void   setFieldTypes(IXml i)    { setXmlInput("FieldTypes", i); }
    /**
     * One of only three boolean inputs, read with false passed as the second argument; unlike
     * AutomaticReset, initializeBuilderInputs does not set it.
     */
    public boolean getHide()               { return builderInputs.getBoolean("Hide",false); }
    public void   setHide(boolean b)       { setBooleanInput("Hide", b); }
    /**
     * A three-way text value (NoChange, Yes, No) rather than a boolean, so "leave as is" can be
     * told apart from an explicit "No"; it starts at "NoChange".
     */
    public String getGenerateLabels()      { return builderInputs.getString("GenerateLabels",null); }
    public void   setGenerateLabels(String s) { setStringInput("GenerateLabels", s); }
    /**
     * Plain text with no starting value and no option constants.
     */
    public String getLabel()               { return builderInputs.getString("Label",null); }
    public void   setLabel(String s)       { setStringInput("Label", s); }
    /**
     * Uses the same NoChange/Yes/No options as GenerateLabels and starts at "NoChange".
     */
    public String getIsRepeated()          { return builderInputs.getString("IsRepeated",null); }
    public void   setIsRepeated(String s)  { setStringInput("IsRepeated", s); }
    /**
     * The two Children* inputs share the NoChange/Yes/No options and both start at "NoChange".
     */
    public String getChildrenCreateTags()  { return builderInputs.getString("ChildrenCreateTags",null); }
    public void   setChildrenCreateTags(String s) { setStringInput("ChildrenCreateTags", s); }
    public String getChildrenGenerateLabels() { return builderInputs.getString("ChildrenGenerateLabels",null); }
    public void   setChildrenGenerateLabels(String s) { setStringInput("ChildrenGenerateLabels", s); }
    /**
     * Has four options (NoChange, Automatic, Vertical, Horizontal), capitalised, unlike the
     * lowercase Orientation values further down.
     */
    public String getDisplayDirection()    { return builderInputs.getString("DisplayDirection",null); }
    public void   setDisplayDirection(String s) { setStringInput("DisplayDirection", s); }
    /**
     * Starts at "NoChange"; its options are NoChange, Yes and No.
     */
    public String getPromoteChildren()     { return builderInputs.getString("PromoteChildren",null); }
    public void   setPromoteChildren(String s) { setStringInput("PromoteChildren", s); }
    /**
     * Free text with no starting value.
     */
    public String getLookupTable()         { return builderInputs.getString("LookupTable",null); }
    public void   setLookupTable(String s) { setStringInput("LookupTable", s); }
    /**
     * Options are NoChange, DataEntry, ViewOnly and Action, the same three names that head the
     * DataEntryControlType, ViewOnlyControlType and ActionControlType groups below.
     */
    public String getFieldBehavior()       { return builderInputs.getString("FieldBehavior",null); }
    public void   setFieldBehavior(String s) { setStringInput("FieldBehavior", s); }
    /**
     * Text, not boolean: "NoChange" (the starting value), "Yes" or "No".
     */
    public String getIsRequired()          { return builderInputs.getString("IsRequired",null); }
    public void   setIsRequired(String s)  { setStringInput("IsRequired", s); }
    /**
     * Starts at "NoChange"; the other options run from TextInput through SpecialInput in
     * BuilderStaticValues.
     */
    public String getDataEntryControlType() { return builderInputs.getString("DataEntryControlType",null); }
    public void   setDataEntryControlType(String s) { setStringInput("DataEntryControlType", s); }
    /**
     * Column and row counts are stored as text, so a caller passes digits such as "40" and any
     * parsing happens wherever the value is read.
     */
    public String getTextAreaCols()        { return builderInputs.getString("TextAreaCols",null); }
    public void   setTextAreaCols(String s) { setStringInput("TextAreaCols", s); }
    public String getTextAreaRows()        { return builderInputs.getString("TextAreaRows",null); }
    public void   setTextAreaRows(String s) { setStringInput("TextAreaRows", s); }
    /**
     * Starts at lowercase "off"; the options off, virtual and physical are all lowercase, so a
     * differently cased spelling would not equal those constants.
     */
    public String getTextAreaWrap()        { return builderInputs.getString("TextAreaWrap",null); }
    public void   setTextAreaWrap(String s) { setStringInput("TextAreaWrap", s); }
    /**
     * Starts at "NoChange"; the other options are Schema, HTML, Merge and Specify.
     */
    public String getSelectOptionsSource() { return builderInputs.getString("SelectOptionsSource",null); }
    public void   setSelectOptionsSource(String s) { setStringInput("SelectOptionsSource", s); }
    /**
     * The option list, value key and text key are separate text inputs with no starting values.
     */
    public String getSelectOptions()       { return builderInputs.getString("SelectOptions",null); }
    public void   setSelectOptions(String s) { setStringInput("SelectOptions", s); }
    public String getSelectValueKey()      { return builderInputs.getString("SelectValueKey",null); }
    public void   setSelectValueKey(String s) { setStringInput("SelectValueKey", s); }
    public String getSelectTextKey()       { return builderInputs.getString("SelectTextKey",null); }
    public void   setSelectTextKey(String s) { setStringInput("SelectTextKey", s); }
    /**
     * Free text with no starting value.
     */
    public String getCheckBoxText()        { return builderInputs.getString("CheckBoxText",null); }
    public void   setCheckBoxText(String s) { setStringInput("CheckBoxText", s); }
    /**
     * The checked and unchecked values are text, starting at "true" and "false", not Java
     * booleans.
     */
    public String getCheckBoxCheckedValue() { return builderInputs.getString("CheckBoxCheckedValue",null); }
    public void   setCheckBoxCheckedValue(String s) { setStringInput("CheckBoxCheckedValue", s); }
    public String getCheckBoxUncheckedValue() { return builderInputs.getString("CheckBoxUncheckedValue",null); }
    public void   setCheckBoxUncheckedValue(String s) { setStringInput("CheckBoxUncheckedValue", s); }
    /**
     * Starts at lowercase "vertical", matching OrientationVAL_vertical and not DisplayDirection's
     * "Vertical".
     */
    public String getOrientation()         { return builderInputs.getString("Orientation",null); }
    public void   setOrientation(String s) { setStringInput("Orientation", s); }
    /**
     * Starts at "NoChange"; the other options are TextOutput, Image and SpecialOutput.
     */
    public String getViewOnlyControlType() { return builderInputs.getString("ViewOnlyControlType",null); }
    public void   setViewOnlyControlType(String s) { setStringInput("ViewOnlyControlType", s); }
    /**
     * Starts at "Link"; its options (Link, Button, ImageButton) have no NoChange entry, so this
     * input always holds a concrete control type once initialized.
     */
    public String getActionControlType()   { return builderInputs.getString("ActionControlType",null); }
    public void   setActionControlType(String s) { setStringInput("ActionControlType", s); }
    /**
     * Image prefix and suffix are free text with no starting values.
     */
    public String getImagePrefix()         { return builderInputs.getString("ImagePrefix",null); }
    public void   setImagePrefix(String s) { setStringInput("ImagePrefix", s); }
    public String getImageSuffix()         { return builderInputs.getString("ImageSuffix",null); }
    public void   setImageSuffix(String s) { setStringInput("ImageSuffix", s); }
    /**
     * Starts at "FieldData"; its options are FieldData, FieldLabel and Specify, the same three as
     * LinkTextSource.
     */
    public String getButtonLabelSource()   { return builderInputs.getString("ButtonLabelSource",null); }
    public void   setButtonLabelSource(String s) { setStringInput("ButtonLabelSource", s); }
    public String getButtonLabel()         { return builderInputs.getString("ButtonLabel",null); }
    public void   setButtonLabel(String s) { setStringInput("ButtonLabel", s); }
    /**
     * Starts at "FieldData", like ButtonLabelSource.
     */
    public String getLinkTextSource()      { return builderInputs.getString("LinkTextSource",null); }
    public void   setLinkTextSource(String s) { setStringInput("LinkTextSource", s); }
    public String getLinkText()            { return builderInputs.getString("LinkText",null); }
    public void   setLinkText(String s)    { setStringInput("LinkText", s); }
    /**
     * Starts at "MODEL_LINK", one of five upper-case options listed under ATUIVAL_ in
     * BuilderStaticValues.
     */
    public String getActionTypeUI()        { return builderInputs.getString("ActionTypeUI",null); }
    public void   setActionTypeUI(String s) { setStringInput("ActionTypeUI", s); }
    /**
     * The Action* inputs from here to ActionArgumentName are free text with no starting values.
     */
    public String getAction()              { return builderInputs.getString("Action",null); }
    public void   setAction(String s)      { setStringInput("Action", s); }
    public String getActionURL()           { return builderInputs.getString("ActionURL",null); }
    public void   setActionURL(String s)   { setStringInput("ActionURL", s); }
    public String getActionScript()        { return builderInputs.getString("ActionScript",null); }
    public void   setActionScript(String s) { setStringInput("ActionScript", s); }
    public String getActionForm()          { return builderInputs.getString("ActionForm",null); }
    public void   setActionForm(String s)  { setStringInput("ActionForm", s); }
    public String getActionTarget()        { return builderInputs.getString("ActionTarget",null); }
    public void   setActionTarget(String s) { setStringInput("ActionTarget", s); }
    public String getActionArgumentName()  { return builderInputs.getString("ActionArgumentName",null); }
    public void   setActionArgumentName(String s) { setStringInput("ActionArgumentName", s); }
    /**
     * Free text with no starting value and no option constants.
     */
    public String getRenderingBuilderID()  { return builderInputs.getString("RenderingBuilderID",null); }
    public void   setRenderingBuilderID(String s) { setStringInput("RenderingBuilderID", s); }
    public String getInitialValue()        { return builderInputs.getString("InitialValue",null); }
    public void   setInitialValue(String s) { setStringInput("InitialValue", s); }
    /**
     * The formatter class and the format, translate and validate expression and argument pairs are
     * free text, none of them set by initializeBuilderInputs.
     */
    public String getFormatterClass()      { return builderInputs.getString("FormatterClass",null); }
    public void   setFormatterClass(String s) { setStringInput("FormatterClass", s); }
    public String getFormatExpression()    { return builderInputs.getString("FormatExpression",null); }
    public void   setFormatExpression(String s) { setStringInput("FormatExpression", s); }
    public String getFormatArgument()      { return builderInputs.getString("FormatArgument",null); }
    public void   setFormatArgument(String s) { setStringInput("FormatArgument", s); }
    public String getTranslateExpression() { return builderInputs.getString("TranslateExpression",null); }
    public void   setTranslateExpression(String s) { setStringInput("TranslateExpression", s); }
    public String getTranslateArgument()   { return builderInputs.getString("TranslateArgument",null); }
    public void   setTranslateArgument(String s) { setStringInput("TranslateArgument", s); }
    public String getValidateExpression()  { return builderInputs.getString("ValidateExpression",null); }
    public void   setValidateExpression(String s) { setStringInput("ValidateExpression", s); }
    public String getValidateArgument()    { return builderInputs.getString("ValidateArgument",null); }
    public void   setValidateArgument(String s) { setStringInput("ValidateArgument", s); }
    /**
     * Free text; not set by initializeBuilderInputs.
     */
    public String getErrorMessageOverride(){ return builderInputs.getString("ErrorMessageOverride",null); }
    public void   setErrorMessageOverride(String s) { setStringInput("ErrorMessageOverride", s); }
    /**
     * Boolean read with false as the second argument and not set by initializeBuilderInputs.
     */
    public boolean getEnableDataPaging()   { return builderInputs.getBoolean("EnableDataPaging",false); }
    public void   setEnableDataPaging(boolean b) { setBooleanInput("EnableDataPaging", b); }
    /**
     * Page size is text starting at "5", not an int, so callers set digits as a string.
     */
    public String getDataPagingPageSize()  { return builderInputs.getString("DataPagingPageSize",null); }
    public void   setDataPagingPageSize(String s) { setStringInput("DataPagingPageSize", s); }
    /**
     * The only boolean input that initializeBuilderInputs sets, starting it at true.
     */
    public boolean getAutomaticReset()     { return builderInputs.getBoolean("AutomaticReset",false); }
    public void   setAutomaticReset(boolean b) { setBooleanInput("AutomaticReset", b); }
    /**
     * Held as XML; BuilderStaticValues names its Name and Value parts and lists HTML attribute
     * names under AttributesVAL_Name_.
     */
    public IXml   getAttributes()          { return builderInputs.getXml("Attributes",null); }
    public void   setAttributes(IXml i)    { setXmlInput("Attributes", i); }
    /**
     * Starts at "Skip"; the other options are AppendNew, PrependNew and Replace.
     */
    public String getHandleExisting()      { return builderInputs.getString("HandleExisting",null); }
    public void   setHandleExisting(String s) { setStringInput("HandleExisting", s); }
    /**
     * Starts at ";"; a space is written as the bracketed token "[Space]" (SeparatorVAL_Space), not
     * a literal blank.
     */
    public String getSeparator()           { return builderInputs.getString("Separator",null); }
    public void   setSeparator(String s)   { setStringInput("Separator", s); }
    /**
     * Free text with no starting value.
     */
    public String getTemplateFile()        { return builderInputs.getString("TemplateFile",null); }
    public void   setTemplateFile(String s) { setStringInput("TemplateFile", s); }
    /**
     * Each HTMLClass* input starts at "[No Change]", bracketed and with a space, unlike the
     * "NoChange" spelling used by other inputs, so the two spellings cannot be swapped.
     */
    public String getHTMLClassLabel()      { return builderInputs.getString("HTMLClassLabel",null); }
    public void   setHTMLClassLabel(String s) { setStringInput("HTMLClassLabel", s); }
    public String getHTMLClassSectionLabel() { return builderInputs.getString("HTMLClassSectionLabel",null); }
    public void   setHTMLClassSectionLabel(String s) { setStringInput("HTMLClassSectionLabel", s); }
    public String getHTMLClassOutputData() { return builderInputs.getString("HTMLClassOutputData",null); }
    public void   setHTMLClassOutputData(String s) { setStringInput("HTMLClassOutputData", s); }
    public String getHTMLClassEntireTable() { return builderInputs.getString("HTMLClassEntireTable",null); }
    public void   setHTMLClassEntireTable(String s) { setStringInput("HTMLClassEntireTable", s); }
    public String getHTMLClassTableHead()  { return builderInputs.getString("HTMLClassTableHead",null); }
    public void   setHTMLClassTableHead(String s) { setStringInput("HTMLClassTableHead", s); }
    public String getHTMLClassTableRow()   { return builderInputs.getString("HTMLClassTableRow",null); }
    public void   setHTMLClassTableRow(String s) { setStringInput("HTMLClassTableRow", s); }
    public String getHTMLClassTableRowOdd() { return builderInputs.getString("HTMLClassTableRowOdd",null); }
    public void   setHTMLClassTableRowOdd(String s) { setStringInput("HTMLClassTableRowOdd", s); }
    public String getHTMLClassTableRowEven() { return builderInputs.getString("HTMLClassTableRowEven",null); }
    public void   setHTMLClassTableRowEven(String s) { setStringInput("HTMLClassTableRowEven", s); }
    /**
     * Held as XML; BuilderStaticValues names its Property, Value and Status parts.
     */
    public IXml   getProperties()          { return builderInputs.getXml("Properties",null); }
    public void   setProperties(IXml i)    { setXmlInput("Properties", i); }
    
    /**
     * Hands the parent call and generation context to BaseBuilderAPI along with the builder
     * definition name.
     */
    public DataFieldDefinition(BuilderCall parent, GenContext gc) {
        // This literal equals BuilderStaticValues.BuilderDefId; the two must be changed together.
        super(parent, gc, "com.valvatia.builders.webapp.pageautomation.DataFieldDefinition");
        // An empty array, so the list of required input names passed to the base class has no
        // entries.
        String[] rin = {};
        setRequiredInputNames(rin);
    }
    
    /**
     * Writes starting values through the public setters, so each value lands under the same key
     * its getter reads; inputs not listed here, such as Name, Fields, Hide and the Action* texts,
     * are not given values by this method.
     */
    @Override
    public void initializeBuilderInputs() {
        // Selects fields by name unless a caller picks Type or Both.
        setFieldSelector("Name");
        // The "NoChange" lines from here through DataEntryControlType start every three-way input
        // at "leave as is".
        setGenerateLabels("NoChange");
        setIsRepeated("NoChange");
        setChildrenCreateTags("NoChange");
        setChildrenGenerateLabels("NoChange");
        setDisplayDirection("NoChange");
        setPromoteChildren("NoChange");
        setFieldBehavior("NoChange");
        setIsRequired("NoChange");
        setDataEntryControlType("NoChange");
        // Lowercase to match TAWVAL_off.
        setTextAreaWrap("off");
        setSelectOptionsSource("NoChange");
        // Checkbox values start as the text "true" and "false".
        setCheckBoxCheckedValue("true");
        setCheckBoxUncheckedValue("false");
        // Lowercase, matching OrientationVAL_vertical.
        setOrientation("vertical");
        setViewOnlyControlType("NoChange");
        // Action controls start as links, and both label sources start at the field's data.
        setActionControlType("Link");
        setButtonLabelSource("FieldData");
        setLinkTextSource("FieldData");
        // Must be one of the five ATUIVAL_ strings; "MODEL_LINK" is upper case with an underscore.
        setActionTypeUI("MODEL_LINK");
        // Stored as the string "5", so readers get text, not a number.
        setDataPagingPageSize("5");
        // Sets the boolean through setBooleanInput, unlike the string lines around it.
        setAutomaticReset(true);
        // Starts at "Skip" rather than AppendNew, PrependNew or Replace.
        setHandleExisting("Skip");
        // A semicolon; a space would be written as "[Space]".
        setSeparator(";");
        // All eight HTML class inputs start at the bracketed "[No Change]" spelling used by their
        // own NoChange constants.
        setHTMLClassLabel("[No Change]");
        setHTMLClassSectionLabel("[No Change]");
        setHTMLClassOutputData("[No Change]");
        setHTMLClassEntireTable("[No Change]");
        setHTMLClassTableHead("[No Change]");
        setHTMLClassTableRow("[No Change]");
        setHTMLClassTableRowOdd("[No Change]");
        setHTMLClassTableRowEven("[No Change]");
    }
    
    /**
     * Members of a nested interface are implicitly public static final, so these are compile-time
     * constants usable without an instance; each constant's name equals its input key, and
     * constants containing VAL_ hold the allowed values of the input declared just above them.
     */
    public static interface BuilderStaticValues {
        
        /**
         * Must stay equal to the literal passed to super in the constructor.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataFieldDefinition";
        String Name = "Name";
        String FieldSelector = "FieldSelector";
        /**
         * The three FieldSelector options; "Name" is the starting value.
         */
        String FSVAL_Name = "Name";
        String FSVAL_Type = "Type";
        String FSVAL_Both = "Both";
        String Fields = "Fields";
        String FieldTypes = "FieldTypes";
        String Hide = "Hide";
        String GenerateLabels = "GenerateLabels";
        /**
         * Option strings repeat across inputs, for example "NoChange", "Yes" and "No", so equal
         * values do not show which input they belong to.
         */
        String GLVAL_NoChange = "NoChange";
        String GLVAL_Yes = "Yes";
        String GLVAL_No = "No";
        String Label = "Label";
        String IsRepeated = "IsRepeated";
        String IRVAL_NoChange = "NoChange";
        String IRVAL_Yes = "Yes";
        String IRVAL_No = "No";
        String ChildrenCreateTags = "ChildrenCreateTags";
        String CCTVAL_NoChange = "NoChange";
        String CCTVAL_Yes = "Yes";
        String CCTVAL_No = "No";
        String ChildrenGenerateLabels = "ChildrenGenerateLabels";
        String CGLVAL_NoChange = "NoChange";
        String CGLVAL_Yes = "Yes";
        String CGLVAL_No = "No";
        String DisplayDirection = "DisplayDirection";
        String DDVAL_NoChange = "NoChange";
        String DDVAL_Automatic = "Automatic";
        String DDVAL_Vertical = "Vertical";
        String DDVAL_Horizontal = "Horizontal";
        String PromoteChildren = "PromoteChildren";
        String PCVAL_NoChange = "NoChange";
        String PCVAL_Yes = "Yes";
        String PCVAL_No = "No";
        String LookupTable = "LookupTable";
        String FieldBehavior = "FieldBehavior";
        String FBVAL_NoChange = "NoChange";
        String FBVAL_DataEntry = "DataEntry";
        String FBVAL_ViewOnly = "ViewOnly";
        String FBVAL_Action = "Action";
        String IsRequired = "IsRequired";
        /**
         * These IsRequired options use the full input name before VAL_ instead of a short prefix;
         * the values are the same NoChange, Yes and No.
         */
        String IsRequiredVAL_NoChange = "NoChange";
        String IsRequiredVAL_Yes = "Yes";
        String IsRequiredVAL_No = "No";
        String DataEntryControlType = "DataEntryControlType";
        String DECTVAL_NoChange = "NoChange";
        String DECTVAL_TextInput = "TextInput";
        String DECTVAL_TextArea = "TextArea";
        String DECTVAL_Select = "Select";
        String DECTVAL_RadioGroup = "RadioGroup";
        String DECTVAL_CheckBox = "CheckBox";
        String DECTVAL_HiddenInput = "HiddenInput";
        String DECTVAL_HiddenWithText = "HiddenWithText";
        String DECTVAL_SpecialInput = "SpecialInput";
        String TextAreaCols = "TextAreaCols";
        String TextAreaRows = "TextAreaRows";
        String TextAreaWrap = "TextAreaWrap";
        /**
         * All lowercase, unlike most option sets in this interface.
         */
        String TAWVAL_off = "off";
        String TAWVAL_virtual = "virtual";
        String TAWVAL_physical = "physical";
        String SelectOptionsSource = "SelectOptionsSource";
        String SOSVAL_NoChange = "NoChange";
        String SOSVAL_Schema = "Schema";
        String SOSVAL_HTML = "HTML";
        String SOSVAL_Merge = "Merge";
        String SOSVAL_Specify = "Specify";
        String SelectOptions = "SelectOptions";
        String SelectValueKey = "SelectValueKey";
        String SelectTextKey = "SelectTextKey";
        String CheckBoxText = "CheckBoxText";
        String CheckBoxCheckedValue = "CheckBoxCheckedValue";
        String CheckBoxUncheckedValue = "CheckBoxUncheckedValue";
        String Orientation = "Orientation";
        /**
         * Lowercase, while DDVAL_Vertical and DDVAL_Horizontal are capitalised; the strings are
         * not equal.
         */
        String OrientationVAL_vertical = "vertical";
        String OrientationVAL_horizontal = "horizontal";
        String ViewOnlyControlType = "ViewOnlyControlType";
        String VOCTVAL_NoChange = "NoChange";
        String VOCTVAL_TextOutput = "TextOutput";
        String VOCTVAL_Image = "Image";
        String VOCTVAL_SpecialOutput = "SpecialOutput";
        String ActionControlType = "ActionControlType";
        String ACTVAL_Link = "Link";
        String ACTVAL_Button = "Button";
        String ACTVAL_ImageButton = "ImageButton";
        String ImagePrefix = "ImagePrefix";
        String ImageSuffix = "ImageSuffix";
        String ButtonLabelSource = "ButtonLabelSource";
        String BLSVAL_FieldData = "FieldData";
        String BLSVAL_FieldLabel = "FieldLabel";
        String BLSVAL_Specify = "Specify";
        String ButtonLabel = "ButtonLabel";
        String LinkTextSource = "LinkTextSource";
        String LTSVAL_FieldData = "FieldData";
        String LTSVAL_FieldLabel = "FieldLabel";
        String LTSVAL_Specify = "Specify";
        String LinkText = "LinkText";
        String ActionTypeUI = "ActionTypeUI";
        /**
         * The five ActionTypeUI options, upper case with underscores; MODEL_LINK is the starting
         * value.
         */
        String ATUIVAL_MODEL_FORM = "MODEL_FORM";
        String ATUIVAL_EXT_FORM = "EXT_FORM";
        String ATUIVAL_MODEL_LINK = "MODEL_LINK";
        String ATUIVAL_EXT_LINK = "EXT_LINK";
        String ATUIVAL_RUN_SCRIPT = "RUN_SCRIPT";
        String Action = "Action";
        String ActionURL = "ActionURL";
        String ActionScript = "ActionScript";
        String ActionForm = "ActionForm";
        String ActionTarget = "ActionTarget";
        String ActionArgumentName = "ActionArgumentName";
        String RenderingBuilderID = "RenderingBuilderID";
        String InitialValue = "InitialValue";
        String FormatterClass = "FormatterClass";
        /**
         * Declared as a key name, but no accessor in this class reads or writes it.
         */
        String FormatterError = "FormatterError";
        String FormatExpression = "FormatExpression";
        String FormatArgument = "FormatArgument";
        String TranslateExpression = "TranslateExpression";
        String TranslateArgument = "TranslateArgument";
        String ValidateExpression = "ValidateExpression";
        String ValidateArgument = "ValidateArgument";
        String ErrorMessageOverride = "ErrorMessageOverride";
        String EnableDataPaging = "EnableDataPaging";
        String DataPagingPageSize = "DataPagingPageSize";
        String AutomaticReset = "AutomaticReset";
        String Attributes = "Attributes";
        /**
         * Two part names for the Attributes XML, followed by the HTML attribute names it can hold,
         * all lowercase.
         */
        String AttributesVAL_Name = "Name";
        String AttributesVAL_Value = "Value";
        String AttributesVAL_Name_align = "align";
        String AttributesVAL_Name_alink = "alink";
        String AttributesVAL_Name_alt = "alt";
        String AttributesVAL_Name_background = "background";
        String AttributesVAL_Name_bgcolor = "bgcolor";
        String AttributesVAL_Name_border = "border";
        String AttributesVAL_Name_bordercolor = "bordercolor";
        String AttributesVAL_Name_cellpadding = "cellpadding";
        String AttributesVAL_Name_cellspacing = "cellspacing";
        String AttributesVAL_Name_class = "class";
        String AttributesVAL_Name_color = "color";
        String AttributesVAL_Name_cols = "cols";
        String AttributesVAL_Name_colspan = "colspan";
        String AttributesVAL_Name_content = "content";
        String AttributesVAL_Name_disabled = "disabled";
        String AttributesVAL_Name_frameborder = "frameborder";
        String AttributesVAL_Name_height = "height";
        String AttributesVAL_Name_href = "href";
        String AttributesVAL_Name_hspace = "hspace";
        String AttributesVAL_Name_id = "id";
        String AttributesVAL_Name_leftmargin = "leftmargin";
        String AttributesVAL_Name_link = "link";
        String AttributesVAL_Name_marginheight = "marginheight";
        String AttributesVAL_Name_marginwidth = "marginwidth";
        String AttributesVAL_Name_name = "name";
        String AttributesVAL_Name_noresize = "noresize";
        String AttributesVAL_Name_notab = "notab";
        String AttributesVAL_Name_nowrap = "nowrap";
        String AttributesVAL_Name_onblur = "onblur";
        String AttributesVAL_Name_onclick = "onclick";
        String AttributesVAL_Name_onerror = "onerror";
        String AttributesVAL_Name_onfocus = "onfocus";
        String AttributesVAL_Name_onload = "onload";
        String AttributesVAL_Name_onmousedown = "onmousedown";
        String AttributesVAL_Name_onmousemove = "onmousemove";
        String AttributesVAL_Name_onmouseout = "onmouseout";
        String AttributesVAL_Name_onmouseover = "onmouseover";
        String AttributesVAL_Name_onmouseup = "onmouseup";
        String AttributesVAL_Name_onreset = "onreset";
        String AttributesVAL_Name_readonly = "readonly";
        String AttributesVAL_Name_rows = "rows";
        String AttributesVAL_Name_rowspan = "rowspan";
        String AttributesVAL_Name_scrolling = "scrolling";
        String AttributesVAL_Name_size = "size";
        String AttributesVAL_Name_src = "src";
        String AttributesVAL_Name_style = "style";
        String AttributesVAL_Name_tabindex = "tabindex";
        String AttributesVAL_Name_taborder = "taborder";
        String AttributesVAL_Name_target = "target";
        String AttributesVAL_Name_title = "title";
        String AttributesVAL_Name_topmargin = "topmargin";
        String AttributesVAL_Name_type = "type";
        String AttributesVAL_Name_valign = "valign";
        String AttributesVAL_Name_value = "value";
        String AttributesVAL_Name_visibility = "visibility";
        String AttributesVAL_Name_vlink = "vlink";
        String AttributesVAL_Name_vspace = "vspace";
        String AttributesVAL_Name_width = "width";
        String HandleExisting = "HandleExisting";
        String HEVAL_Skip = "Skip";
        String HEVAL_AppendNew = "AppendNew";
        String HEVAL_PrependNew = "PrependNew";
        String HEVAL_Replace = "Replace";
        String Separator = "Separator";
        /**
         * The token that stands for a single space in Separator.
         */
        String SeparatorVAL_Space = "[Space]";
        String TemplateFile = "TemplateFile";
        String HTMLClassLabel = "HTMLClassLabel";
        /**
         * Each HTML class group has a bracketed "[No Change]" and "[Blank]" plus one plain class
         * name; the brackets are part of the value.
         */
        String HTMLCLVAL_NoChange = "[No Change]";
        String HTMLCLVAL_Blank = "[Blank]";
        String HTMLCLVAL_Label = "Label";
        String HTMLClassSectionLabel = "HTMLClassSectionLabel";
        String HTMLCSLVAL_NoChange = "[No Change]";
        String HTMLCSLVAL_Blank = "[Blank]";
        String HTMLCSLVAL_SectionLabel = "SectionLabel";
        String HTMLClassOutputData = "HTMLClassOutputData";
        String HTMLCODVAL_NoChange = "[No Change]";
        String HTMLCODVAL_Blank = "[Blank]";
        String HTMLCODVAL_OutputData = "OutputData";
        String HTMLClassEntireTable = "HTMLClassEntireTable";
        String HTMLCETVAL_NoChange = "[No Change]";
        String HTMLCETVAL_Blank = "[Blank]";
        String HTMLCETVAL_EntireTable = "EntireTable";
        String HTMLClassTableHead = "HTMLClassTableHead";
        String HTMLCTHVAL_NoChange = "[No Change]";
        String HTMLCTHVAL_Blank = "[Blank]";
        String HTMLCTHVAL_TableHead = "TableHead";
        String HTMLClassTableRow = "HTMLClassTableRow";
        String HTMLCTRVAL_NoChange = "[No Change]";
        String HTMLCTRVAL_Blank = "[Blank]";
        String HTMLCTRVAL_TableRow = "TableRow";
        String HTMLClassTableRowOdd = "HTMLClassTableRowOdd";
        String HTMLCTROVAL_NoChange = "[No Change]";
        String HTMLCTROVAL_Blank = "[Blank]";
        String HTMLCTROVAL_TableRowOdd = "TableRowOdd";
        String HTMLClassTableRowEven = "HTMLClassTableRowEven";
        String HTMLCTREVAL_NoChange = "[No Change]";
        String HTMLCTREVAL_Blank = "[Blank]";
        String HTMLCTREVAL_TableRowEven = "TableRowEven";
        String Properties = "Properties";
        /**
         * Part names for the Properties XML.
         */
        String PropertiesVAL_Property = "Property";
        String PropertiesVAL_Value = "Value";
        String PropertiesVAL_Status = "Status";
        /**
         * The three Status options: LocalOnly, InheritedOnly and Both.
         */
        String PropertiesVAL_Status_LocalOnly = "LocalOnly";
        String PropertiesVAL_Status_InheritedOnly = "InheritedOnly";
        String PropertiesVAL_Status_Both = "Both";
                
    }
    
}
