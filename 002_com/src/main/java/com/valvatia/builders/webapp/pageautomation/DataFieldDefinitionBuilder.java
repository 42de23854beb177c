/*
 * Applies a builder call's field-definition settings to the page automation elements that its
 * standard inputs select. doBuilderCall first parses the inputs into instance fields: control
 * type, formatter expressions, tri-state flags, HTML class names, attributes and properties. It
 * then asks the helper for the matching elements and applies the parsed settings to each one.
 * Leaves get required, control, formatter and leaf-node attribute settings through
 * assignControlInfo, processControlType and assignFormatterInfo. Containers get child-rendering,
 * display-direction and data-paging settings. Those helpers read the inherited builderInputs field
 * and the fields set during parsing, so they depend on doBuilderCall having parsed the current
 * call first.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLClassNameGenerator;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Applies field definition settings (labels, control types, formatters, HTML classes and properties)
 * to the page automation elements selected by the standard inputs.
 */
public class DataFieldDefinitionBuilder extends PageAutomationBuilderBase
					implements PageAutomationBuilder, IExemplar{
	/**
	 * Input names read from the builder inputs; constants indented under an input are the values
	 * that input accepts.
	 */
	public static interface Fields extends CommonBuilderInputValues{
		static final String HIDE				= "Hide";
		//
		// PageAutomation Specific fields:
		static final String BUILDERID				= "RenderingBuilderID";		// for special rendering behavior
        /**
         * GenerateLabels takes "Yes", "No" or "NoChange", which evaluateGLVALField turns into
         * TRUE, FALSE or null. IsRepeated, the two Children inputs, PromoteChildren and IsRequired
         * are read with the same three values.
         */
        static final String GENERATE_LABELS			= "GenerateLabels";
        	static final String GLVAL_NOCHANGE		= "NoChange";
            
        	static final String GLVAL_YES			= "Yes";
            static final String GLVAL_NO			= "No";
        static final String PROMOTE_CHILDREN	= "PromoteChildren";
        static final String LABEL               = "Label";
        static final String IS_REPEATED         = "IsRepeated";
        static final String HTML_TEMPLATE_FILE  = "TemplateFile";
        
        static final String CHILDREN_CREATE_TAGS    	= "ChildrenCreateTags";
        static final String CHILDREN_GENERATE_LABELS	= "ChildrenGenerateLabels";
                    
		/**
		 * doBuilderCall maps Automatic, Vertical and Horizontal to display modes 1, 2 and 3.
		 * NoChange, RepeatChild and any other text leave the mode at DMODE_NOCHANGE, so the
		 * container's direction is not touched.
		 */
		static final String DISPLAYDIR			= "DisplayDirection";
			static final String DDVAL_NOCHANGE		= "NoChange";
			static final String DDVAL_AUTO			= "Automatic";
			static final String DDVAL_VERTICAL		= "Vertical";
			static final String DDVAL_HORIZONTAL	= "Horizontal";
			static final String DDVAL_REPEATCHILD	= "RepeatChild";
		static final String LOOKUP_TABLE		= "LookupTable";
		static final String INITIAL_VALUE		= "InitialValue";
		static final String IS_REQUIRED			= "IsRequired";		
		/**
		 * FieldBehavior decides which of DataEntryControlType, ViewOnlyControlType or
		 * ActionControlType is read as the control type.
		 */
		static final String FIELD_BEHAVIOR		= "FieldBehavior";
			static final String FBVAL_NOCHANGE		= "NoChange";
			static final String FBVAL_DATAENTRY		= "DataEntry";
			static final String FBVAL_VIEWONLY		= "ViewOnly";
			static final String FBVAL_ACTION		= "Action";
		static final String DATAENTRY_CONTROL_TYPE	= "DataEntryControlType";
			static final String CTVAL_NOCHANGE		= "NoChange";
			static final String CTVAL_TEXTINPUT		= "TextInput";
			static final String CTVAL_PASSWORDINPUT     = "PasswordInput";
			static final String CTVAL_TEXTAREA		= "TextArea";
			static final String CTVAL_SELECT		= "Select";
			static final String CTVAL_RADIOGROUP	= "RadioGroup";
			static final String CTVAL_CHECKBOX		= "CheckBox";
			static final String CTVAL_HIDDENINPUT   = "HiddenInput";
			static final String CTVAL_HIDDENWITHTEXT   = "HiddenWithText";
			static final String CTVAL_SPECIALINPUT	= "SpecialInput";
			/**
			 * Comma-separated list of the internal data-entry control values;
			 * CTVAL_LOOKUPTABLE_CHOICES is the smaller list offered when a lookup table is used.
			 */
			static final String CTVAL_NORMAL_CHOICES =		CTVAL_NOCHANGE + "," +
															CTVAL_TEXTINPUT + "," +
															CTVAL_PASSWORDINPUT + "," +
															CTVAL_TEXTAREA + "," +
															CTVAL_SELECT + "," +
															CTVAL_RADIOGROUP + "," +
															CTVAL_CHECKBOX + "," +
															CTVAL_HIDDENINPUT + "," +
															CTVAL_HIDDENWITHTEXT + "," +
															CTVAL_SPECIALINPUT;
			static final String CTVAL_NORMAL_VISIBLE_CHOICES =
					Res.getString("DataFieldDefinitionBuilder.Do_Not_Change,Text_Input,Password_Input,TextArea,Select,Radio_Button_Group,_45") +
					Res.getString("DataFieldDefinitionBuilder.Check_Box,Hidden_Input,Hidden_Input_With_Text,Manually_Specified_Input_46");
			static final String CTVAL_LOOKUPTABLE_CHOICES =	CTVAL_NOCHANGE + "," +
															CTVAL_SELECT + "," +
															CTVAL_RADIOGROUP + "," +
															CTVAL_SPECIALINPUT;
			static final String CTVAL_LUT_VISIBLE_CHOICES =
					Res.getString("DataFieldDefinitionBuilder.Do_Not_Change,Select,Radio_Button_Group,Manually_Specified_Input_50");
			
			/**
			 * The TextArea, Select, CheckBox, Orientation, Image, ButtonLabel and LinkText inputs
			 * are copied to the leaf under these same names by transferToLeaf, only for the
			 * matching control type.
			 */
			static final String TEXTAREA_COLS		= "TextAreaCols";
			static final String TEXTAREA_ROWS		= "TextAreaRows";
			static final String TEXTAREA_WRAP		= "TextAreaWrap";
			/**
			 * processControlType stores the source as the leaf's EnumeratedOptions: Schema 0, HTML
			 * 1, Merge 2, Specify 3. Merge is also used when the input is absent, and NoChange
			 * stores nothing.
			 */
			static final String SELECT_OPTIONS_SOURCE	= "SelectOptionsSource";
				static final String SOSVAL_NOCHANGE		= "NoChange";
				static final String SOSVAL_SCHEMA		= "Schema";
				static final String SOSVAL_HTML			= "HTML";
				static final String SOSVAL_MERGE		= "Merge";
				static final String SOSVAL_SPECIFY		= "Specify";
			static final String SELECT_OPTIONS		= "SelectOptions";
			static final String SELECT_VALUEKEY		= "SelectValueKey";
			static final String SELECT_TEXTKEY		= "SelectTextKey";
			static final String CHECKBOX_TEXT		= "CheckBoxText";
			static final String CHECKBOX_CHECKEDVALUE	= "CheckBoxCheckedValue";
			static final String CHECKBOX_UNCHECKEDVALUE	= "CheckBoxUncheckedValue";
			static final String RADIOGROUP_ORIENTATION = "Orientation";
		static final String VIEWONLY_CONTROL_TYPE	= "ViewOnlyControlType";
			static final String CTVAL_TEXTOUTPUT	= "TextOutput";
			static final String CTVAL_IMAGE			= "Image";
			static final String CTVAL_SPECIALOUTPUT	= "SpecialOutput";
		static final String ACTION_CONTROL_TYPE		= "ActionControlType";
			static final String CTVAL_LINK			= "Link";
			static final String CTVAL_BUTTON		= "Button";
			static final String CTVAL_IMAGEBUTTON	= "ImageButton";
			static final String IMAGE_PREFIX		= "ImagePrefix";
			static final String IMAGE_SUFFIX		= "ImageSuffix";
			/**
			 * When the button label or link text source input is absent, it is copied to the leaf
			 * as FieldData.
			 */
			static final String BUTTON_LABEL_SOURCE	= "ButtonLabelSource";
				static final String BLSVAL_FIELDDATA	= "FieldData";
				static final String BLSVAL_FIELDLABEL	= "FieldLabel";
				static final String BLSVAL_SPECIFY		= "Specify";
			static final String BUTTON_LABEL		= "ButtonLabel";
			static final String LINK_TEXT_SOURCE	= "LinkTextSource";
								//	uses BLSVAL's
			static final String LINK_TEXT			= "LinkText";
		/**
		 * Holds an action type code; when absent processActionInputs uses MODEL_LINK, and readable
		 * labels are first translated through actionTypeUITranslator.
		 */
		static final String ACTION_TYPE_UI			= "ActionTypeUI";
			static final String ATU_DEFAULT			= "MODEL_LINK";
		static final String ACTION					= "Action";
		static final String ACTION_URL				= "ActionURL";
		static final String ACTION_SCRIPT			= "ActionScript";
		static final String ACTION_FORM				= "ActionForm";
		static final String ACTION_TARGET			= "ActionTarget";
		static final String ACTION_ARGUMENT_NAME	= "ActionArgumentName";
		static final String ACTION_ARG_COUNTER_NAME	= "ActionArgCounterName";
		/**
		 * Either a formatter class name or a reference that starts with FORMAT_VARIABLE_PREFIX and
		 * names a variable holding the formatter.
		 */
		static final String FORMATTER_CLASS			= "FormatterClass";
		static final String FORMATTER_ERROR			= "FormatterError";
		/**
		 * When an expression contains '(', doBuilderCall keeps it only up to and including that
		 * parenthesis and reads the matching argument input separately.
		 */
		static final String FORMAT_EXPRESSION		= "FormatExpression";
		static final String VALIDATE_EXPRESSION		= "ValidateExpression";
		static final String TRANSLATE_EXPRESSION	= "TranslateExpression";
		static final String FORMAT_ARGUMENT			= "FormatArgument";
		static final String VALIDATE_ARGUMENT		= "ValidateArgument";
		static final String TRANSLATE_ARGUMENT		= "TranslateArgument";
		static final String ERROR_MESSAGE_OVERRRIDE	= "ErrorMessageOverride";
        static final String ENABLE_DATAPAGING		= "EnableDataPaging";
        static final String DATAPAGING_PAGESIZE	= "DataPagingPageSize";
        	static final String PAGING_AUTORESET	= "AutomaticReset";      
        static final String ATTRIBUTES				= "Attributes";
			static final String HANDLE_EXISTING		= "HandleExisting";
			static final String SEPARATOR			= "Separator";
		static final String HTMLCLASS				= "HTMLClass";
			static final String HTMLCLASS_LABEL		= "HTMLClassLabel";
			static final String HTMLCLASS_SECTIONLABEL	= "HTMLClassSectionLabel";
			static final String HTMLCLASS_OUTPUTDATA	= "HTMLClassOutputData";
			static final String HTMLCLASS_ENTIRETABLE	= "HTMLClassEntireTable";
			static final String HTMLCLASS_TABLEHEAD		= "HTMLClassTableHead";
			static final String HTMLCLASS_TABLEROW		= "HTMLClassTableRow";
			   static final String HTMLCLASS_TABLEROWODD	= "HTMLClassTableRowOdd";
			   static final String HTMLCLASS_TABLEROWEVEN	= "HTMLClassTableRowEven";
			   /**
			    * Sentinel values for the HTMLClass inputs: "[No Change]" leaves the class
			    * untouched and "[Blank]" sets an empty class name. The comparison ignores case.
			    */
			   static final String HMTLCLASSVAL_NOCHANGE	= "[No Change]";
			   static final String HMTLCLASSVAL_BLANK	= "[Blank]";
			   static final String HMTLCLASSVAL_NOCHANGE_READABLE	= Res.getString("DataFieldDefinitionBuilder.4");
			   static final String HMTLCLASSVAL_BLANK_READABLE		= Res.getString("DataFieldDefinitionBuilder.5");

	   /**
	    * A LookupTable input equal to "None", in any case, is treated as no lookup table.
	    */
	   static final String MANUAL = "None";
	   static final String FORMAT_VARIABLE_PREFIX	    = "Variable";	
	   /**
	    * Properties is an XML list whose rows each carry Property, Value and Status texts. A row
	    * missing any of the three is skipped.
	    */
	   static final String Properties	= "Properties";
	   	static final String PropertiesVAL_Property 		= "Property";
	   	static final String PropertiesVAL_Value 		= "Value";
	   	static final String PropertiesVAL_Status 		= "Status";
	   	/**
	   	 * LocalOnly writes only the element's local property, InheritedOnly writes only the
	   	 * inherited one. Both, or any other status text, writes the property both ways.
	   	 */
	   	static final String PropertiesVAL_Status_LocalOnly 	  = "LocalOnly";
	   	static final String PropertiesVAL_Status_InheritedOnly= "InheritedOnly";
	   	static final String PropertiesVAL_Status_Both 		  = "Both";
	}
    
    /**
     * Translates readable action type labels into the codes passed to BaseWebAppActionBuilder. For
     * example, "Link to a URL" becomes "EXT_LINK".
     */
    private static Map actionTypeUITranslator = new HashMap();
    
    static{
    	actionTypeUITranslator.put("Submit form and invoke action", 	"MODEL_FORM");
    	actionTypeUITranslator.put("Submit form to URL",				"EXT_FORM");
    	actionTypeUITranslator.put("Link to an action",					"MODEL_LINK");
    	actionTypeUITranslator.put("Link to a URL",						"EXT_LINK");
    	actionTypeUITranslator.put("Run a script",						"RUN_SCRIPT");
    }
    //
    // Display Mode Override special values:
    public static final int DMODE_NOCHANGE = -1;
    
    public static final String	INAPPROPRIATE_GENLABEL	= Res.getString("DataFieldDefinitionBuilder.2");
    public static final String	INAPPROPRIATE_CONTDIR	= Res.getString("DataFieldDefinitionBuilder.3");

    /**
     * Property names under which the builder call itself is stored on an element when it sets
     * generate-labels or container direction. They are registered as local-only just below.
     */
    public static final String GENLABEL_ASSIGNED = "Generate Labels Assigned";
    public static final String CONTDIR_ASSIGNED = "Container Direction Assigned";
    
    static{
    	// Register properties which are local-only.
    	Element.makePropertyLocalOnly(GENLABEL_ASSIGNED);
    	Element.makePropertyLocalOnly(CONTDIR_ASSIGNED);
    }
    //
    // pieces parsed from the input elements:
    protected String name = null;
    protected String initialValue = null;
    protected String lookupTable = null;
    protected String formatterClass = null;
    protected String	formatExpr = null;
    protected String	validateExpr = null;
    protected String	translateExpr = null;
    protected String	formatArg = null;
    protected String	validateArg = null;
    protected String	translateArg = null;
        protected String errorMessageOverride = null;
    /**
     * Name of the formatter variable passed to each leaf. It stays null unless a formatter class
     * and at least one expression are given, and in that case assignFormatterInfo changes nothing
     * about formatting.
     */
    protected String formatterClassVariableName = null;
    /**
     * Set only when data paging is enabled. Otherwise it stays null, and null is what gets passed
     * to every selected container.
     */
    protected String dataPagingPageSize = null;
    protected Boolean pagingAutoReset = null;	// test for null for existence, and use the local false/true for actual enablement
    //
    //  Common fields to apply to all selected fields
    protected Boolean generateLabels = null;
    /**
     * Tri-state fields: null means the input was "NoChange" or absent, and the element's current
     * setting is then left alone.
     */
    protected Boolean isRepeated = null;
    protected String label;
    protected Boolean childrenCreateTags;
    protected Boolean childrenGenerateLabels;
    protected Boolean promoteChildren;
    //
    // Composite pieces used to deal with predetermined translations:
    protected IXml attributes = null;
    protected String handleExisting = null;
    protected String separator = null;
    /**
     * -1 (DMODE_NOCHANGE) means the behavior is not changed. 2 means data entry, and 1 means
     * view-only or action; assignControlInfo uses 1 to skip the required setting.
     */
    protected int ioType = DMODE_NOCHANGE;
    protected int controlType = 0;	// 0 means no change
    protected IXml properties = null;  
    
    
    //
    //  Find all elements which match the selected criteria and apply the configured settings to them.
    //
    public void doBuilderCall(GenContext genContext,
                                AutomationHelper helper,
                                BuilderCall builderCall,
                                BuilderInputs builderInputs ) {
    	super.doBuilderCall(genContext, helper, builderCall, builderInputs);

        name = builderInputs.getString("Name", null);
        //
        
        boolean	hide = builderInputs.getBoolean(Fields.HIDE, false);	// default to show
        // Trimmed so that surrounding spaces in the input still match the DisplayDirection values
        // compared below.
        String displayDirection = builderInputs.getString(Fields.DISPLAYDIR, Fields.DDVAL_NOCHANGE).trim();
        //
        initialValue = builderInputs.getString(Fields.INITIAL_VALUE, null);
        // "None" is the default, so an absent input and an explicit "None" both end up as a null
        // lookupTable.
        lookupTable = builderInputs.getString(Fields.LOOKUP_TABLE, Fields.MANUAL);
        if(Fields.MANUAL.equalsIgnoreCase(lookupTable))
        	lookupTable = null;
        //
        // Parse the details of the control type:
        String strIOType = builderInputs.getString(Fields.FIELD_BEHAVIOR, Fields.FBVAL_NOCHANGE);
        String cType = Fields.CTVAL_NOCHANGE;
        // Each behavior fixes ioType and picks which control-type input to read. With NoChange,
        // cType stays "NoChange", which the map turns into 0.
        if(strIOType.equals(Fields.FBVAL_DATAENTRY)){
        	ioType = 2;
        	cType = builderInputs.getString(Fields.DATAENTRY_CONTROL_TYPE, Fields.CTVAL_NOCHANGE);
        } else if(strIOType.equals(Fields.FBVAL_VIEWONLY)){
        	ioType = 1;
        	cType = builderInputs.getString(Fields.VIEWONLY_CONTROL_TYPE, Fields.CTVAL_NOCHANGE);
        } else if(strIOType.equals(Fields.FBVAL_ACTION)){
        	ioType = 1;
        	cType = builderInputs.getString(Fields.ACTION_CONTROL_TYPE, Fields.CTVAL_NOCHANGE);
        }
        // A control name missing from controlTypeTranslator gives null here and leaves controlType
        // at its current value.
        Integer controlTypeValue = (Integer)controlTypeTranslator.get(cType);
        if (null != controlTypeValue)
        	controlType = controlTypeValue.intValue();
        //
        // Implement the formatter support, if configured
        formatterClass = builderInputs.getString(Fields.FORMATTER_CLASS, null);
        // An empty class name is treated like an absent one, so no expressions are read and no
        // formatter is set up.
        if (formatterClass != null && formatterClass.length() != 0) {
        	//
        	// check that the formatter can be found, if at design time.
        	if(genContext.isDesignTime()){
        		// At design time, a formatter that cannot be resolved only adds a warning; the
        		// inputs are still processed.
        		Object obj = getFormatterInstance(helper.getWebApp(), formatterClass);
        		if (null == obj) {
                    String msg = StringUtil.printf(Res.getString("DataFieldDefinitionBuilder.0"), formatterClass);
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                }
        	}
            if (formatterClass != null) {
                formatExpr = builderInputs.getString(Fields.FORMAT_EXPRESSION, null);
                validateExpr = builderInputs.getString(Fields.VALIDATE_EXPRESSION, null);
                translateExpr = builderInputs.getString(Fields.TRANSLATE_EXPRESSION, null);
                // A variable name is only chosen when at least one expression is configured.
                // Without one, formatterClassVariableName stays null and no formatter info is
                // assigned.
                if (formatExpr != null || validateExpr != null || translateExpr != null) {
                    // A variable reference names an existing variable. Setting haveBuiltVariable
                    // stops assignFormatterInfo from creating a linked variable for it.
                    if (formatterClass.startsWith(Fields.FORMAT_VARIABLE_PREFIX)) {
                        formatterClassVariableName = getVariableNameFromReference(formatterClass);
                        haveBuiltVariable = true;
                    } else {
                        // The variable name is derived from the builder name. For example, Name
                        // "zip" gives "zipFormatter", and a missing name gives "Formatter".
                        formatterClassVariableName = name;
                        if(formatterClassVariableName == null)
                        	formatterClassVariableName = "";
                        formatterClassVariableName = formatterClassVariableName + "Formatter";           
                    }
                    // An invalid name falls back to "Formatter" with a warning. The expressions
                    // then keep their full text and no arguments are read.
                    if (!WebAppImpl.isValidName(formatterClassVariableName)) {
                        String msg = StringUtil.printf(Res.getString("DataFieldDefinitionBuilder.1"), formatterClassVariableName);
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                        formatterClassVariableName = "Formatter";
                    } else {
                        if (formatExpr != null) {
                            // For example, "formatDate(x)" becomes "formatDate(" and
                            // FormatArgument is read with "" as its default. An expression without
                            // '(' is kept whole and leaves formatArg null.
                            int pos = formatExpr.indexOf('(');
                            if (pos >= 0) {
                                formatExpr = formatExpr.substring(0, pos + 1);
                                formatArg = builderInputs.getString(Fields.FORMAT_ARGUMENT, "");
                            }
                        }
                        if (validateExpr != null) {
                            int pos = validateExpr.indexOf('(');
                            if (pos >= 0) {
                                validateExpr = validateExpr.substring(0, pos + 1);
                                validateArg = builderInputs.getString(Fields.VALIDATE_ARGUMENT, "");
                            }
                        }
                        if (translateExpr != null) {
                            int pos = translateExpr.indexOf('(');
                            if (pos >= 0) {
                                translateExpr = translateExpr.substring(0, pos + 1);
                                translateArg = builderInputs.getString(Fields.TRANSLATE_ARGUMENT, "");
                            }
                        }
                    }
                }
            }
        }        
        //
        // Handle the dataPaging inputs
        boolean enableDataPaging = builderInputs.getBoolean(Fields.ENABLE_DATAPAGING, false);
        // Page size and auto-reset are read only when paging is enabled. pagingAutoReset stays
        // null unless auto-reset is true, so the property is set only to TRUE.
        if(enableDataPaging){
        	dataPagingPageSize = builderInputs.getString(Fields.DATAPAGING_PAGESIZE, null);
        	boolean autoReset = builderInputs.getBoolean(Fields.PAGING_AUTORESET, false);
        	if(autoReset)
        		pagingAutoReset = Boolean.TRUE;
        }        
        //
        // Get the common fields
        label = builderInputs.getString(Fields.LABEL, null);
        // An empty label is turned into null, so it does not overwrite existing element labels.
        if (null != label && label.length() == 0)
        	label = null;
        // tri-state values: null means no change
        generateLabels = evaluateGLVALField(Fields.GENERATE_LABELS);
        
        isRepeated = evaluateGLVALField(Fields.IS_REPEATED);
        
        childrenCreateTags = evaluateGLVALField(Fields.CHILDREN_CREATE_TAGS);
        childrenGenerateLabels = evaluateGLVALField(Fields.CHILDREN_GENERATE_LABELS);
        promoteChildren = evaluateGLVALField(Fields.PROMOTE_CHILDREN);
        
        // parse displayMode into an int:
        int displayMode = DMODE_NOCHANGE;
        if(Fields.DDVAL_AUTO.equals(displayDirection))
        	displayMode = 1;
        else if(Fields.DDVAL_VERTICAL.equals(displayDirection))
        	displayMode = 2;
        else if(Fields.DDVAL_HORIZONTAL.equals(displayDirection))
        	displayMode = 3;
        
        attributes = builderInputs.getXml(Fields.ATTRIBUTES, null);
        // An Attributes XML with no child element counts as not configured, so handleExisting and
        // separator are not read.
        if(attributes != null && attributes.getFirstChildElement() == null)
			attributes = null;
        // The clone is what gets stored on every leaf, so the leaves do not share the builder
        // input's own XML.
        if(attributes != null){
            // deep clone the attributes
            attributes = attributes.cloneElement();
            
            handleExisting = builderInputs.getString(Fields.HANDLE_EXISTING, null);
            separator = builderInputs.getString(Fields.SEPARATOR, null);
        }

        properties = builderInputs.getXml(Fields.Properties, null);
        // An empty Properties list is treated as absent, like the attributes above.
        if(properties != null && properties.getFirstChildElement() == null)
            properties = null;
        //
        boolean	foundValue = false;
        // One generator collects all HTML class overrides. The same instance is later stored on
        // every selected element.
        HTMLClassNameGenerator	gen = new HTMLClassNameGenerator(false);
        Iterator iter = builderInputs.getIterator();
        while (iter.hasNext()) {
            String inputName = (String)iter.next();
            // Every input name is checked against htmlClassKeyMap. Names not in the map give a
            // null key and are ignored.
            String key = (String)htmlClassKeyMap.get( inputName );
            if (null != key) {
				String value = builderInputs.getString( inputName, Fields.HMTLCLASSVAL_NOCHANGE );
				// Only values other than "[No Change]" count. If none is found, gen is set to null
				// afterwards and no element receives a generator.
				if(!value.equalsIgnoreCase(Fields.HMTLCLASSVAL_NOCHANGE)){
					foundValue = true;
					if(value.equalsIgnoreCase(Fields.HMTLCLASSVAL_BLANK))
						value = "";		// blank means an empty class name
					gen.setClassName( key, value );
				}
            }
        }
        //
        if(!foundValue)
			gen = null;
        //
        // Now, to find the elements...
        boolean foundElements = false;
        // Built from the selected element names joined with "_", for example "first" then "last"
        // gives "first_last". At design time it is written back as the DefaultName input.
        String defaultName = null;	// take this from the element names
        Collection elements;	// of Element
        Collection warnings = null;
        // Selection warnings are only collected and reported at design time; otherwise null is
        // passed in place of a warning list.
        if (genContext.isDesignTime()) {
            warnings = new ArrayList();
            elements = helper.findElementsFromStandardInputs(builderInputs, warnings);
            Iterator warningsIter = warnings.iterator();
            while(warningsIter.hasNext()){
            	String item = (String)warningsIter.next();
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, item);
            }
        }else{
        		elements = helper.findElementsFromStandardInputs(builderInputs, null);
        }
		//
        Iterator elementIter = elements.iterator();
        // Each selected element is marked with this call's ID and gets the label before the hide
        // check. Hidden elements still take part in the default name.
        while (elementIter.hasNext()) {
        	Element element = (Element)elementIter.next();
            foundElements = true;
            //
            element.addModifierBuilderCallID(builderCall.getBuilderCallID());	// mark the element as modified
            
            if(label != null)
            	element.setLabel(label);
            //
            // start with the first element's name, then append the others
            if(defaultName == null)
            	defaultName = element.getName();
            else
            	defaultName = StringUtil.strcat(defaultName, "_", element.getName());
            	
        	
            // Display mode 0 hides the element, and in that case none of the other settings below
            // are applied to it.
            if(hide)
        		element.setDisplayMode(0);				
            else{
                addTemplateInfoToElement(element);
                
	            // The builder call is stored next to the flag under GENLABEL_ASSIGNED, which
	            // records on the element which call assigned it.
	            if (generateLabels != null) {
	            	// local-only, i.e. not cloned/inherited from the container hierarchy.
					element.putLocalProperty("GenerateLabels", generateLabels);
					element.putLocalProperty(GENLABEL_ASSIGNED, builderCall);
	            }            
	        	// A repeated element gets maxOccurs 100 and a non-repeated one gets 1. Null leaves
	        	// maxOccurs unchanged.
	        	if(isRepeated != null){
	        		if (isRepeated.booleanValue())
	        			element.setMaxOccurs(100);
	        		else
	        			element.setMaxOccurs(1);
	        	}
	            //
	            // set the class name generator both locally and as an inherited property
				if(gen != null){
					// The generator is stored both locally and as an inherited property, so
					// children that inherit properties see it too.
					element.putLocalProperty("HTMLClassNameGenerator", gen);
					element.putProperty("HTMLClassNameGenerator", gen);
				}
				//
				// Process the Properties: the status chooses local, inherited, or both.
				if ( null != properties ) {
					// Rows are applied in document order, so a later row with the same property
					// name overwrites an earlier one.
					for (IXml node = properties.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
						String propName = node.getText(Fields.PropertiesVAL_Property);
						String propValue = node.getText(Fields.PropertiesVAL_Value);
						String propStatus = node.getText(Fields.PropertiesVAL_Status);
						if(propName != null && propValue != null && propStatus!= null){
							if(!Fields.PropertiesVAL_Status_LocalOnly.equals(propStatus))
								element.putProperty(propName, propValue);
							if(!Fields.PropertiesVAL_Status_InheritedOnly.equals(propStatus))
								element.putLocalProperty(propName, propValue);
						}
					}
				}
	            //
	            // leaf elements get the initial value and the control, formatter and LNA info:
	            if(element instanceof Leaf){
	            	// Only leaves receive the initial value, options source, control, formatter
	            	// and leaf-node attribute settings.
	            	Leaf leaf = (Leaf)element;
	            	if(initialValue != null)
	            		leaf.setInitialValue(initialValue);
	            	if(lookupTable != null)
	            		leaf.putLocalProperty("OptionsSource", lookupTable);
		            // assignControlInfo runs before assignFormatterInfo, and both read fields
		            // parsed earlier in this call.
		            assignControlInfo(leaf);
		            assignFormatterInfo(leaf);
		            //
		            // Set the LNA info, only when it is configured.
		            if(attributes != null){
		            	// handleExisting and separator are stored even when their inputs were
		            	// absent, in which case the stored values are null.
		            	leaf.putLocalProperty("LeafNodeAttributes", attributes);
		            	leaf.putLocalProperty("LNA_HandleExisting", handleExisting);
		            	leaf.putLocalProperty("LNA_Separator", separator);
		            }
	            }else if(element instanceof Container){
	            	// Containers receive only child-related, direction and paging settings. An
	            	// element that is neither a Leaf nor a Container gets nothing beyond the
	            	// common settings above.
	            	Container container = (Container)element;
	    			// putBothProperties sets BuildUserInterface locally and as an inherited
	    			// property. childrenGenerateLabels is set only as an inherited property, so it
	    			// reaches the children rather than the container itself.
	    			if(childrenCreateTags != null)
	    				container.putBothProperties("BuildUserInterface", childrenCreateTags);
	    			if(childrenGenerateLabels != null)
	    				container.putProperty("GenerateLabels", childrenGenerateLabels);
	    			if(promoteChildren != null)
	    				container.putLocalProperty("IsVisuallyTransparentContainer", promoteChildren);
	    			// The builder call is stored under CONTDIR_ASSIGNED only when a direction is
	    			// actually set, mirroring GENLABEL_ASSIGNED.
	    			if(displayMode != DMODE_NOCHANGE){
	    				container.setDisplayMode(displayMode);
	                	container.putLocalProperty(CONTDIR_ASSIGNED, builderCall);
	    			}
	    			
	    			// Called for every selected container, with null when data paging was not
	    			// enabled.
	    			container.setDataPagingPageSize(dataPagingPageSize);
	    			if(pagingAutoReset!= null)
	    				container.putLocalProperty("PagingAutoReset", pagingAutoReset);
	            }
            }
        }
        //
        // report when no elements matched:
        if(!foundElements)
        	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("No_Elements_were"));
        else if (genContext.isDesignTime())
			builderInputs.setString("DefaultName", defaultName);
    }

    
    //
    // Returns null if the formatter is bad and cannot be found (or loaded, or instantiated).
    //	Returns a non-null otherwise.
    //
    static public IInputFieldFormatter getFormatterInstance(WebApp webApp, String formatterClassName) {
        Object ref = null;
        // A "Variable" reference is resolved to a variable name. The variable's current value is
        // used, and if that value is null, a new instance of the variable's object class is used
        // instead.
        if (formatterClassName.startsWith(Fields.FORMAT_VARIABLE_PREFIX)) {
            String formatterVariableName = getVariableNameFromReference(formatterClassName);
            // If the named variable does not exist, ref stays null and the caller reports the
            // formatter as not found.
            if (webApp.variableExists(formatterVariableName)) {
                Variable variable = webApp.getVariable(formatterVariableName);
                ref = variable.getValue();
                if (ref == null) {
                    formatterClassName = variable.getObjectClassName();
                    ref = ExemplarManager.getClassInstance(formatterClassName);
                }
            }
        } else {
            ref = ExemplarManager.getClassInstance(formatterClassName);
        }
        return (IInputFieldFormatter) ref;
    }	
	/**
	 * "No" gives FALSE, "Yes" gives TRUE, and "NoChange", an absent input or any other text gives
	 * null. The comparison is case-sensitive.
	 */
	protected Boolean evaluateGLVALField(String fieldName){
        String strValue = builderInputs.getString(fieldName, Fields.GLVAL_NOCHANGE);
        Boolean result = null;
        if(strValue.equals(Fields.GLVAL_NO))
        	result = Boolean.FALSE;
        else if(strValue.equals(Fields.GLVAL_YES))
        	result = Boolean.TRUE;
		return result;
	}	
	protected void assignControlInfo(Leaf leaf){
		// Required handling is skipped only for ioType 1 (view-only or action). It still runs when
		// the behavior is NoChange.
		if(ioType != 1)
			processIsRequired(leaf);
		// The control type is applied only when a behavior was chosen and its control input mapped
		// to a nonzero code.
		if(ioType != DMODE_NOCHANGE){
			leaf.setInputOutputType(ioType);
			if(controlType != 0)
				processControlType(leaf);
		}
	}	
	// Apply this configuration of the minOccurs behavior.  If left blank, it means No Change,
	//	i.e. do not set a manual option. If set, the property will be overwritten, or cleared,
	//	depending upon the specified configuration.
	protected void processIsRequired(Leaf leaf){
		// IsRequired "Yes" sets minOccurs 1 and "No" sets 0. Anything else leaves minOccurs as it
		// is.
		Boolean isReq = evaluateGLVALField(Fields.IS_REQUIRED);
		if(isReq != null){
			if(isReq.booleanValue())
				leaf.setMinOccurs(1);
			else
				leaf.setMinOccurs(0);
		}		
	}	
	protected void processControlType(Leaf leaf){
		leaf.setControlType(controlType);
		// Cases are the numeric codes from controlTypeTranslator. Codes with no case, such as 3
		// for TextInput or 6 for TextOutput, only get setControlType.
		switch (controlType){
			// A radio group (2) first copies its orientation, then falls through to the select
			// handling (1) to set its options source too.
			case 2:
				transferToLeaf(leaf, Fields.RADIOGROUP_ORIENTATION, null);
				// NOTE: fall through
			case 1:{
					// The options source defaults to Merge. A value matching none of the four
					// options, such as NoChange, stores no EnumeratedOptions.
					String str = builderInputs.getString(Fields.SELECT_OPTIONS_SOURCE, Fields.SOSVAL_MERGE);
					//
					// set the options source:
					if(str.equals(Fields.SOSVAL_MERGE))
						leaf.putLocalProperty("EnumeratedOptions", new Integer(2));
					else if(str.equals(Fields.SOSVAL_SCHEMA))
						leaf.putLocalProperty("EnumeratedOptions", new Integer(0));
					else if(str.equals(Fields.SOSVAL_HTML))
						leaf.putLocalProperty("EnumeratedOptions", new Integer(1));
					else if(str.equals(Fields.SOSVAL_SPECIFY)){
						leaf.putLocalProperty("EnumeratedOptions", new Integer(3));
						// these only apply to SOSVAL_SPECIFY
						transferToLeaf(leaf, Fields.SELECT_OPTIONS, null);
						transferToLeaf(leaf, Fields.SELECT_TEXTKEY, null);
						transferToLeaf(leaf, Fields.SELECT_VALUEKEY, null);
					}
				}
				break;
			// Text area (4) copies cols, rows and wrap; check box (5) copies its text and both
			// values.
			case 4:
				transferToLeaf(leaf, Fields.TEXTAREA_COLS, null);
				transferToLeaf(leaf, Fields.TEXTAREA_ROWS, null);
				transferToLeaf(leaf, Fields.TEXTAREA_WRAP, null);
				break;
			case 5:
				transferToLeaf(leaf, Fields.CHECKBOX_CHECKEDVALUE, null);
				transferToLeaf(leaf, Fields.CHECKBOX_TEXT, null);
				transferToLeaf(leaf, Fields.CHECKBOX_UNCHECKEDVALUE, null);
				break;
			// Image (7) copies prefix and suffix. Link (8), Button (9) and ImageButton (10) copy
			// their display inputs and then the shared action inputs.
			case 7:
				transferToLeaf(leaf, Fields.IMAGE_PREFIX, null);
				transferToLeaf(leaf, Fields.IMAGE_SUFFIX, null);
				break;
			case 8:
				transferToLeaf(leaf, Fields.LINK_TEXT_SOURCE, Fields.BLSVAL_FIELDDATA);
				transferToLeaf(leaf, Fields.LINK_TEXT, null);
				processActionInputs(leaf);
				break;
			case 9:
				transferToLeaf(leaf, Fields.BUTTON_LABEL_SOURCE, Fields.BLSVAL_FIELDDATA);
				transferToLeaf(leaf, Fields.BUTTON_LABEL, null);
				processActionInputs(leaf);
				break;
			case 10:
				transferToLeaf(leaf, Fields.IMAGE_PREFIX, null);
				transferToLeaf(leaf, Fields.IMAGE_SUFFIX, null);
				processActionInputs(leaf);
				break;
			// Code 11 covers both SpecialInput and SpecialOutput. The leaf is given the
			// RenderingBuilderID input as its page element builder.
			case 11:
				// special input and special output
				leaf.setPageElementBuilder(builderInputs.getString(Fields.BUILDERID, null), null);
				break;
			default:
				break;
		}
	}	
	/**
	 * Copies a builder input into a local leaf property of the same name. An absent input with a
	 * null default writes nothing, so an existing value on the leaf is kept.
	 */
	protected void transferToLeaf(Leaf leaf, String inputName, String defaultValue){
		String	value = builderInputs.getString(inputName, defaultValue);
		if (value != null)
			leaf.putLocalProperty(inputName, value);
	}	
	protected void processActionInputs(Leaf leaf){
        // Uses the inherited builderInputs and genContext fields, so it must run while a builder
        // call is being processed.
        String actionTypeUI = builderInputs.getString(Fields.ACTION_TYPE_UI, Fields.ATU_DEFAULT);
        // previous and shipping builders use a different naming scheme - need to handle that...
        String translated = (String)actionTypeUITranslator.get(actionTypeUI);
        // A readable label such as "Run a script" becomes "RUN_SCRIPT". At design time the
        // translated code replaces the stored input, so later runs read the code directly.
        if(translated != null){
        	actionTypeUI = translated;
        	// chance to change this permanently - but also, just having this logic in here is enough to
        	//	to translate old idiom to new!
        	if(genContext.isDesignTime())
        		builderInputs.setString(Fields.ACTION_TYPE_UI, translated);
        }
        
        boolean isModelAction = BaseWebAppActionBuilder.isModelAction(actionTypeUI);
        String actionType = BaseWebAppActionBuilder.getActionTypeInputValue(actionTypeUI);
        
        // ActionType and IsModelAction are always stored. IsModelAction is stored as the string
        // "true" or "false" rather than a Boolean.
        leaf.putLocalProperty("ActionType", actionType);
        leaf.putLocalProperty("IsModelAction", (isModelAction ? "true": "false"));
        transferToLeaf(leaf, Fields.ACTION, null);
        transferToLeaf(leaf, Fields.ACTION_URL, null);
        transferToLeaf(leaf, Fields.ACTION_ARGUMENT_NAME, null);
        transferToLeaf(leaf, Fields.ACTION_ARG_COUNTER_NAME, null);
        transferToLeaf(leaf, Fields.ACTION_SCRIPT, null);
        transferToLeaf(leaf, Fields.ACTION_FORM, null);
        transferToLeaf(leaf, Fields.ACTION_TARGET, null);
	}
    /**
     * Once true, assignFormatterInfo creates no linked variable. It is set either for a "Variable"
     * reference or after the first variable has been created.
     */
    private boolean haveBuiltVariable = false;
    //
    //  Maps control type input values to their numeric control types:
    protected static Map controlTypeTranslator = new HashMap();
    static{
    	// Maps control-type input values to the numeric codes used by processControlType.
    	// SpecialInput and SpecialOutput both map to 11.
    	controlTypeTranslator.put(Fields.CTVAL_BUTTON, 			new Integer(9));
    	controlTypeTranslator.put(Fields.CTVAL_CHECKBOX, 		new Integer(5));
    	controlTypeTranslator.put(Fields.CTVAL_IMAGE, 			new Integer(7));
    	controlTypeTranslator.put(Fields.CTVAL_IMAGEBUTTON, 	new Integer(10));
    	controlTypeTranslator.put(Fields.CTVAL_LINK, 			new Integer(8));
    	controlTypeTranslator.put(Fields.CTVAL_NOCHANGE, 		new Integer(0));
    	controlTypeTranslator.put(Fields.CTVAL_RADIOGROUP, 		new Integer(2));
    	controlTypeTranslator.put(Fields.CTVAL_SELECT, 			new Integer(1));
    	controlTypeTranslator.put(Fields.CTVAL_SPECIALINPUT, 	new Integer(11));
    	controlTypeTranslator.put(Fields.CTVAL_SPECIALOUTPUT, 	new Integer(11));
    	controlTypeTranslator.put(Fields.CTVAL_TEXTAREA, 		new Integer(4));
    	controlTypeTranslator.put(Fields.CTVAL_TEXTINPUT, 		new Integer(3));
    	controlTypeTranslator.put(Fields.CTVAL_PASSWORDINPUT, 	new Integer(16));
    	controlTypeTranslator.put(Fields.CTVAL_TEXTOUTPUT, 		new Integer(6));
    	controlTypeTranslator.put(Fields.CTVAL_HIDDENINPUT, 	new Integer(14));
    	controlTypeTranslator.put(Fields.CTVAL_HIDDENWITHTEXT,
    			new Integer(15));
    }
    /**
     * ErrorMessageOverride is copied to every leaf, even when no formatter is configured.
     */
    protected void assignFormatterInfo(Leaf leaf){
    	transferToLeaf(leaf, Fields.ERROR_MESSAGE_OVERRRIDE, null);
        if(formatterClassVariableName == null)
        	return;	// No Change on format/validate/translate behavior
        // build the linked formatter variable only once
        if (!haveBuiltVariable) {
            // Only the first leaf that reaches this point creates the linked variable. Later
            // leaves reuse the unique name stored back into formatterClassVariableName.
            haveBuiltVariable = true;
            // No variable is created when the name equals this StandardFormatter class name; the
            // leaf then refers to that name as it is.
            if (!formatterClassVariableName.equals("com.valvatia.builders.webapp.pageautomation.StandardFormatter")){
                WebApp webApp = helper.getWebApp();
                // generateUniqueName can change the derived name, for example when "zipFormatter"
                // is already used. The unique name replaces the field so that every leaf points at
                // the same variable.
                formatterClassVariableName = webApp.generateUniqueName(formatterClassVariableName);
                Variable linkedObject = webApp.addLinkedObjectVariable(formatterClassVariableName, formatterClass);
                linkedObject.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
            }
        }
        
        // Passes the expressions truncated at '(' together with their separately read arguments.
        // Arguments stay null for expressions that had no parenthesis.
        leaf.setFormatterInfo(formatterClassVariableName, formatExpr, formatArg, translateExpr, translateArg, validateExpr, validateArg);
    }
    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        return new DataFieldDefinitionBuilder();
    }
    //
    // Helper functions for formatter variable references
    public static String getVariableNameFromReference(String reference) {
        // With no prefix the reference is returned unchanged. Otherwise the name starts after the
        // first '/' that follows the prefix, and one trailing "}" is dropped. For example,
        // "Variables/myFmt}" gives "myFmt".
        int prefixIndex = reference.indexOf(Fields.FORMAT_VARIABLE_PREFIX);
        if (prefixIndex < 0) {
            return reference;
        }
        int slashIndex = reference.indexOf('/', prefixIndex) + 1;
        if (slashIndex == 0) {
            // With no '/', the name starts 9 characters after the prefix start, skipping the
            // 8-character prefix and one more character. For example, "Variable.myFmt" gives
            // "myFmt".
            slashIndex = prefixIndex + 9;
        }
        String result = reference.substring(slashIndex);
        if (result.endsWith("}")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
    /**
     * Writes behavior and control-type inputs from a numeric code. Only TextOutput becomes
     * view-only; every other code is written as a data-entry control type.
     */
    static public void setFieldInfo(BuilderInputs inputs, int val) {
    	String fType = lookUpControlFromInt( val );
    	if ( Fields.CTVAL_TEXTOUTPUT.equalsIgnoreCase(fType) ) {
		   inputs.setString(Fields.FIELD_BEHAVIOR, Fields.FBVAL_VIEWONLY);
		   inputs.setString(Fields.VIEWONLY_CONTROL_TYPE, fType);
    	} else{
		   inputs.setString(Fields.FIELD_BEHAVIOR, Fields.FBVAL_DATAENTRY);
		   inputs.setString(Fields.DATAENTRY_CONTROL_TYPE, fType);
    	}
    }

	private static String lookUpControlFromInt( int val ) {
		String rVal = null;
		// Pairs values and keys by position, relying on values() and keySet() of the same
		// unmodified HashMap listing entries in matching order. An unmatched code returns null,
		// and setFieldInfo then takes its data-entry branch.
		Integer[] values = (Integer [])controlTypeTranslator.values().toArray( new Integer[ controlTypeTranslator.values().size() ]);
		String[] controls = (String[])controlTypeTranslator.keySet().toArray( new String[ controlTypeTranslator.keySet().size() ]);
		for ( int i = 0; i < values.length; ++i ) {
			if ( val == values[i].intValue() ) {
				rVal = controls[i];
				break;
			}
		}
		return rVal;
	}    
    /**
     * Maps HTMLClass input names to the keys passed to HTMLClassNameGenerator.setClassName.
     * doBuilderCall checks every input name against this map.
     */
    protected static Map	htmlClassKeyMap = new HashMap();
    static{
    	htmlClassKeyMap.put( Fields.HTMLCLASS_LABEL, "label" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_SECTIONLABEL, "sectionLabel" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_OUTPUTDATA, "outputData" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_ENTIRETABLE, "entireTable" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_TABLEHEAD, "tableHead" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_TABLEROW, "tableRow" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_TABLEROWODD, "tableRowOdd" );
    	htmlClassKeyMap.put( Fields.HTMLCLASS_TABLEROWEVEN, "tableRowEven" );
    }
}
