package com.valvatia.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;

/**
 * One node of a data definition tree, either a leaf or a container, with a type, labels, a display
 * mode and a keyed property map.
 */
public interface DataDefinitionElement {
    
    /**
     * Type names spelled as the XML Schema built-in datatypes, such as dateTime and
     * nonNegativeInteger. "integer" and "int" are separate schema types, as are "float", "double"
     * and "decimal".
     */
    static final String TYPE_STRING = "string";
    static final String TYPE_DATE = "date";
    static final String TYPE_TIME = "time";
    static final String TYPE_DATETIME = "dateTime";
    static final String TYPE_BOOLEAN = "boolean";
    static final String TYPE_FLOATINGPOINT = "float";
    static final String TYPE_DOUBLE = "double";
    static final String TYPE_INTEGER = "integer";
    static final String TYPE_DECIMAL = "decimal";
    static final String TYPE_INT = "int";
    static final String TYPE_BYTE = "byte";
    static final String TYPE_SHORT = "short";
    static final String TYPE_LONG = "long";
    static final String TYPE_ANYTYPE = "anyType";
    static final String TYPE_POSINT = "positiveInteger";
    static final String TYPE_NEGINT = "negativeInteger";
    static final String TYPE_NONPOSINT = "nonPositiveInteger";
    static final String TYPE_NONNEGINT = "nonNegativeInteger";

    /**
     * The values used by getDisplayMode and setDisplayMode.
     */
    static final int DISPLAY_NONE = 0;
    static final int DISPLAY_AUTO = 1;
    static final int DISPLAY_VERTICAL = 2;
    static final int DISPLAY_HORIZONTAL = 3;
    static final int DISPLAY_NO_VISIBLE = 4;
    
    /**
     * Keys for getProperty and putProperty. Only the string value is used as the key, so changing
     * a literal loses any property stored under the old string.
     */
    static final String KEY_COLUMNWIDTH = "ColumnWidth";
    static final String KEY_COLUMNALIGNMENT = "ColumnAlignment";
    static final String KEY_PAGE_GENELEMENT = "PageGenElement";
    static final String KEY_DATA_SOURCE_MANAGER = "DataSourceManager";
    static final String KEY_GENELEMENT = "GenElement";
    static final String KEY_RESOURCE_KEY_PREFIX = "ResourceKeyPrefix";
    static final String KEY_LABELTRANSLATEVARIABLE = "LabelTranslateVariable";
    static final String KEY_UNIQUE_ID_LEVEL = "uniqueIDGenerationLevel";
    static final String KEY_INFERCONTROLTYPE = "InferInputType";
    static final String KEY_ACTIONTYPE = "ActionType";
    static final String KEY_ISMODELACTION = "IsModelAction";
    static final String KEY_RENDEROUTERPAGE = "RenderOuterPage";
    static final String KEY_ATTRIBUTES = "LeafNodeAttributes";
    static final String KEY_HANDLEEXISTING = "LNA_HandleExisting";
    static final String KEY_SEPARATOR = "LNA_Separator";
    static final String KEY_LOOKUP_TABLE = "OptionsSource";
    static final String KEY_SELECT_OPTIONS = "SelectOptions";
    static final String KEY_NO_ASSIGN_IF_VALIDATION_ERROR = "NoAssignIfValidationError";
    static final String KEY_PUT_ASSIGN_IN_TRY_CATCH = "PutAssignInTryCatch";
    static final String KEY_APPEND_BAD_VALUE_TO_ERROR_MSG = "AppendBadValueToErrorMessage";
    static final String KEY_ERROR_MESSAGE_OVERRIDE = "ErrorMessageOverride";
    static final String KEY_ALWAYS_ADD_VALIDATION_CODE = "AlwaysAddValidationCode";
    static final String KEY_TRANSLATE_HTML_LABELS = "TranslateHTMLLabels";
    static final String KEY_RADIO_GROUP_STYLE_CLASS = "RadioButtonGroupStyleClass";
    static final String KEY_COLUMN_SUMMARY = "ColumnSummary";		//Used for a column summary
    /**
     * Each part of a column summary is stored under its own key.
     */
    static final String KEY_COLUMN_SUMMARY_OPERATION = "ColumnSummaryOperation";
    static final String KEY_COLUMN_SUMMARY_ARGUMENT = "ColumnSummaryArgument";
    static final String KEY_COLUMN_SUMMARY_NODE = "ColumnSummaryNode";
    static final String KEY_COLUMN_SUMMARY_TEXTBEFORE = "ColumnSummaryTextBefore";
    static final String KEY_COLUMN_SUMMARY_TEXTAFTER = "ColumnSummaryTextAfter";
    static final String KEY_COLUMN_SUMMARY_COLUMN1 = "ColumnSummaryColumn1";
    static final String KEY_COLUMN_SUMMARY_COLUMN2 = "ColumnSummaryColumn2";
    static final String KEY_COLUMN_SUMMARY_STANDARD_VARIABLE = "ColumnSummaryStandardVariable";
    static final String KEY_MODIFIERSLIST_DATAENTRY = "ModifiersListDataEntry";
    static final String KEY_MODIFIERSLIST_DISPLAYONLY = "ModifiersListDisplayOnly";
	static final String KEY_LABELCLASS_NOERROR = "LabelClass_NoError";
	static final String KEY_LABELCLASS_ERROR = "LabelClass_Error";
	static final String KEY_FIELD_MERGE_DEFINITION = "FieldMergeDefinition";			//This property holds either the MergeDefinition element itself when used in "Fields", or 
																		//in the "MergedFields" list itself it holds a reference to this node when used.
	static final String KEY_ESCAPEOUTPUTTEXT = "EscapeOutputText";		//For leaf nodes, whether to convert special characters in output text, like \n, to escape sequences. 
	static final String KEY_CREATE_ROW_METHODS = "CreateRowMethods";	// Creates the row-level methods for CREATE, DELETE, and UPDATE operations.

	static final String KEY_DELETE_METHOD_TYPE = "DeleteMethodType";	// What kind of row delete. If importing from a DB, this is what kind of deletes the tables allow.
	static final String KEY_DELETE_METHOD = "DeleteMethod";				// name of delete method, if any		
	static final String KEY_KEY_FIELD = "KeyField";						// name of key field for the row-level CDU methods.

	
	static final String KEY_CREATE_ROW_METHOD = "CreateMethod";			// name of create method, if any

	static final String KEY_USINGCHECKBOXES = "ContainerUsingCheckboxes";
    static final String KEY_SPLIT_CHILDREN_INTO_COLUMNS = "SplitChildrenIntoColumns";
	static final String KEY_EMPTYDATAACTION = "EmptyDataAction";
	static final String KEY_EMPTYDATAMESSAGE = "EmptyDataMessage";
	static final String KEY_EMPTYDATAMESSAGE_NODE = "EmptyDataMessageNode"; // for passing the node noted in the Empty Data Message tab
	static final String KEY_EMPTYDATAMESSAGE_NAMEDLOCATION = "EmptyDataMessageNamedLocation";	// for passing the node noted in the Empty Data Message tab as a named location
	static final String KEY_CUSTOMHIDELOCATION = "CustomHideLocation";
	static final String KEY_ORIGINAL_DATASOURCE = "ContainerOriginalDataSource";
	static final String KEY_LAYOUT_GRID = "LayoutGrid";
	static final String KEY_HAS_BEEN_RDD_PROCESSED = "HasBeenRDDProcessed";
	
	static final String KEY_DOUBLE_FORM_SUBMIT_ACTION = "DoubleFormSubmitAction";
    static final String KEY_IS_POST_GENERATED_ELEMENT = "IsPostGeneratedElement";
	static final String KEY_IS_DATA_TRANSPARENT_CONTAINER   = "IsDataTranparentContainer";	// container not mapped, but passed thru
	static final String KEY_IS_VISUALLY_TRANSPARENT_CONTAINER   = "IsVisuallyTransparentContainer";		// in GUI, container not mapped in JSP, but displays children
	
	static final String KEY_GENERATELABELS = "GenerateLabels";
	static final String KEY_LABELTRANSLATETABLE = "LabelTranslateTable";
    static final String KEY_REQUIREDPROMPT = "RequiredPrompt";
    static final String KEY_REQUIREDPROMPTPLACEMENT = "RequiredPromptPlacement";
    static final String KEY_VALIDATIONERRORPLACEMENT = "ValidationErrorPlacement";
    static final String KEY_VARIABLENAME = "VariableName";
	
      
	/**
     * This method gets a name from the DD node.
     */
    public String getName();
    
    /** This method gets a string representation of the type of this node.
     * @return the type of this node
     */
    public String getType();
    
    /* This method allows you to Set the type of this element.
     * 
     */
    public void setType(String type);

    
    /** This method returns the container that this node has as its parent.
     */
    public DataDefinitionContainer getDDParent();
    
    /** This method returns the builder call object used to build this node.
     * @return BuilderCall object used to build this node.
     */
    public BuilderCall getBuilderCall();
    
    public void setBuilderCall(BuilderCall call);
    
    public void setDataSourceExtension(String name);

    /**
     * @return This will return the datasource string from the datasource extension property.
     */
    public String getDataSourceExtension();
    
    /** Returns the label for this DD node.
     */
    public String getLabel();
    /** This method will allow you to set the label property.
     * 
     */
    public void setLabel (String label);

    /** Returns the short label for this DD node.
     */
    public String getShortLabel();
    /** This method will allow you to set the short label property.
     * 
     */
    public void setShortLabel (String shortLabel);

	/**
	  * @return This will return whatever string is stored in the description field of the
	  *     node.
	  */
	public String getDescription();
	
	/**
	  * This method allows you to set the description property.
	  * @param description
	  */
	public void setDescription(String description);

    /**
      * This method will return the best readable string for the node, taken from
      * the description, the label or the element name.
      */
    public String bestReadableName();
    
    // polymorphic behavior for containers and leaves
    public boolean getIsRepeated();
    public void setIsRepeated(boolean flag);
    
    public boolean getIsRequired();
    public void setIsRequired(boolean flag);
    
    /**
     * This method tells how a node is shown in the JSP code page.
     * @return int See DISPLAY_* constants for a definition of what these values mean.
     * 
     */
    public int getDisplayMode();
    /**
     * newMode takes one of the DISPLAY_* values, 0 to 4.
     */
    public void setDisplayMode(int newMode);

    /**
     * This method will return a child node with the name specified.  
     * @param name
     * @return DataDefinitionElement
     * 
     */
    public DataDefinitionElement findDDChild(String name);
    
    public Object getProperty(String key);
    public void putProperty(String key, Object value);
    public void putLocalProperty(String key, Object value);
    public void putBothProperties(String key, Object value);

	/**
	 * Typed forms of getProperty over the same keys, each taking a default supplied by the caller.
	 */
	public boolean getBooleanProperty(String key, boolean defaultVal);
	public int getIntProperty(String key, int defaultVal);
	public String getStringProperty(String key, String defaultVal);	
	public IXml getXmlProperty(String key, IXml defaultVal);

}
