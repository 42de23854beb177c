package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class is generated file that provides access to 
 * the inputs of the <b>Accessibility</b> builder.
 * 
 * <p>Provides a way to make sure a resource meets at least
 * a basic level of accessibility for form level inspection.</p> 
 */

public class Accessibility extends BaseBuilderAPI
{
    /**
     * Interface Accessibility.BuilderStaticValues.
     * Use this interface to access the static values needed for this class
     * i.e BuilderDefId, org.mypackage.MyBuilderStaticValues.BuilderDefId  
     */
    public static interface BuilderStaticValues
    {
        /** Builder Definition Id that this class is associated with. */    
        public static final String BuilderDefId = "com.valvatia.builders.webapp.Accessibility";
        /** The name to be provided to the generated object. */    
        public static final String Name = "Name";
        /** Do not perform accessibility checks on certain parts of the page. */    
        public static final String ExcludePages = "ExcludePages";
        /** TAG string "one". */    
        public static final String EPVAL_one = "one";
        /** TAG string "two". */    
        public static final String EPVAL_two = "two";
        /** TAG string "three". */    
        public static final String EPVAL_three = "three";
        /** If checked, then the "Found Issues" repeating group is expected to be filled in. */    
        public static final String UpdateIssues = "UpdateIssues";
        /** TAG string "NeedFixing". */    
        public static final String NeedFixing = "NeedFixing";
        /** The results of the accessibility check. */    
        public static final String Issues = "Issues";
        /** TAG string "Page". */    
        public static final String IssuesVAL_Page = "Page";
        /** TAG string "Location". */    
        public static final String IssuesVAL_Location = "Location";
        /** TAG string "Issue". */    
        public static final String IssuesVAL_Issue = "Issue";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_UserSet = "UserSet";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_AltText = "AltText";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_DuplicateID = "DuplicateID";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_PageTitle = "PageTitle";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_FrameTitle = "FrameTitle";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_MissingRole = "MissingRole";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_TableNeedsSummary = "TableNeedsSummary";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_UnlabeledInput = "UnlabeledInput";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_RowInsideGrid = "RowInsideGrid";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_ColheaderInsideRowheader = "ColheaderInsideRowheader";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_ColumnInsideRow = "ColumnInsideRow";
        /** Possible value for Issue. */    
        public static final String IssuesVAL_Issue_TableNeedsContents = "TableNeedsContents";
        /** TAG string "Data". */    
        public static final String IssuesVAL_Data = "Data";
        /** TAG string "FixState". */    
        public static final String IssuesVAL_FixState = "FixState";
        /** Possible value for FixState. */    
        public static final String IssuesVAL_FixState_NeedsFixing = "NeedsFixing";
        /** Possible value for FixState. */    
        public static final String IssuesVAL_FixState_Fixed = "Fixed";
        /** Possible value for FixState. */    
        public static final String IssuesVAL_FixState_Ignore = "Ignore";
        /** TAG string "Attribute". */    
        public static final String IssuesVAL_Attribute = "Attribute";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_role = "role";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_alt = "alt";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_id = "id";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_title = "title";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_required = "required";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_scope = "scope";
        /** Possible value for Attribute. */    
        public static final String IssuesVAL_Attribute_summary = "summary";
        /** TAG string "Value". */    
        public static final String IssuesVAL_Value = "Value";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_true = "true";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_false = "false";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_form = "form";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_search = "search";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_banner = "banner";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_document = "document";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_contentinfo = "contentinfo";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_main = "main";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_application = "application";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_complementary = "complementary";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_grid = "grid";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_rowheader = "rowheader";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_columnheader = "columnheader";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_row = "row";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_gridcell = "gridcell";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_directory = "directory";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_dialog = "dialog";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_definition = "definition";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_group = "group";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_heading = "heading";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_input = "input";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_landmark = "landmark";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_link = "link";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_list = "list";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_listbox = "listbox";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_log = "log";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_marquee = "marquee";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_math = "math";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_menu = "menu";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_menubar = "menubar";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_menuitem = "menuitem";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_menuitemcheckbox = "menuitemcheckbox";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_menuitemradio = "menuitemradio";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_navigation = "navigation";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_note = "note";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_option = "option";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_presentation = "presentation";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_progressbar = "progressbar";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_radio = "radio";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_radiogroup = "radiogroup";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_range = "range";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_region = "region";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_roletype = "roletype";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_rowgroup = "rowgroup";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_section = "section";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_sectionhead = "sectionhead";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_select = "select";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_separator = "separator";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_scrollbar = "scrollbar";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_slider = "slider";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_spinbutton = "spinbutton";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_status = "status";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_structure = "structure";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_tab = "tab";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_tablist = "tablist";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_tabpanel = "tabpanel";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_textbox = "textbox";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_timer = "timer";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_toolbar = "toolbar";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_tooltip = "tooltip";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_tree = "tree";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_treegrid = "treegrid";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_treeitme = "treeitme";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_widget = "widget";
        /** Possible value for Value. */    
        public static final String IssuesVAL_Value_window = "window";
        /** TAG string "XPath". */    
        public static final String IssuesVAL_XPath = "XPath";
        /** Don't fix, or make any more complaints, about these accessibility issues. */    
        public static final String DoNotNeedFixing = "DoNotNeedFixing";
        /** I have fixed these issues, don't let them be detected as accessibility issues at runtime anymore .*/    
        public static final String FixedIssues = "FixedIssues";
        /** TAG string "Page". */    
        public static final String FIVAL_Page = "Page";
        /** TAG string "Location". */    
        public static final String FIVAL_Location = "Location";
        /** TAG string "Issue". */    
        public static final String FIVAL_Issue = "Issue";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_UserSet = "UserSet";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_AltText = "AltText";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_DuplicateID = "DuplicateID";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_PageTitle = "PageTitle";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_FrameTitle = "FrameTitle";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_MissingRole = "MissingRole";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_TableNeedsSummary = "TableNeedsSummary";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_UnlabeledInput = "UnlabeledInput";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_RowInsideGrid = "RowInsideGrid";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_ColheaderInsideRowheader = "ColheaderInsideRowheader";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_ColumnInsideRow = "ColumnInsideRow";
        /** Possible value for Issue. */    
        public static final String FIVAL_Issue_TableNeedsContents = "TableNeedsContents";
        /** TAG string "Data". */    
        public static final String FIVAL_Data = "Data";
        /** TAG string "FixState". */    
        public static final String FIVAL_FixState = "FixState";
        /** Possible value for FixState. */    
        public static final String FIVAL_FixState_NeedsFixing = "NeedsFixing";
        /** Possible value for FixState. */    
        public static final String FIVAL_FixState_Fixed = "Fixed";
        /** Possible value for FixState. */    
        public static final String FIVAL_FixState_Ignore = "Ignore";
        /** TAG string "Attribute". */    
        public static final String FIVAL_Attribute = "Attribute";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_role = "role";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_alt = "alt";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_id = "id";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_title = "title";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_required = "required";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_scope = "scope";
        /** Possible value for Attribute. */    
        public static final String FIVAL_Attribute_summary = "summary";
        /** TAG string "Value". */    
        public static final String FIVAL_Value = "Value";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_true = "true";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_false = "false";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_form = "form";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_search = "search";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_banner = "banner";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_document = "document";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_contentinfo = "contentinfo";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_main = "main";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_application = "application";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_complementary = "complementary";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_grid = "grid";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_rowheader = "rowheader";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_columnheader = "columnheader";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_row = "row";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_gridcell = "gridcell";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_directory = "directory";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_dialog = "dialog";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_definition = "definition";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_group = "group";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_heading = "heading";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_input = "input";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_landmark = "landmark";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_link = "link";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_list = "list";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_listbox = "listbox";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_log = "log";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_marquee = "marquee";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_math = "math";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_menu = "menu";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_menubar = "menubar";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_menuitem = "menuitem";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_menuitemcheckbox = "menuitemcheckbox";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_menuitemradio = "menuitemradio";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_navigation = "navigation";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_note = "note";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_option = "option";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_presentation = "presentation";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_progressbar = "progressbar";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_radio = "radio";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_radiogroup = "radiogroup";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_range = "range";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_region = "region";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_roletype = "roletype";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_rowgroup = "rowgroup";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_section = "section";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_sectionhead = "sectionhead";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_select = "select";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_separator = "separator";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_scrollbar = "scrollbar";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_slider = "slider";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_spinbutton = "spinbutton";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_status = "status";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_structure = "structure";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_tab = "tab";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_tablist = "tablist";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_tabpanel = "tabpanel";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_textbox = "textbox";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_timer = "timer";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_toolbar = "toolbar";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_tooltip = "tooltip";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_tree = "tree";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_treegrid = "treegrid";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_treeitme = "treeitme";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_widget = "widget";
        /** Possible value for Value. */    
        public static final String FIVAL_Value_window = "window";
        /** TAG string "XPath". */    
        public static final String FIVAL_XPath = "XPath";
    }

    /** Gets the name to be provided to the generated object.
     * @return value of the Name input
     */
    public String getName(){
        // Null only if no name was ever set. After initializeBuilderInputs it reads "Check
        // Accessibility".
        return builderInputs.getString(BuilderStaticValues.Name,null);
    }

    /** Sets the name to be provided to the generated object.
     * @param value  The desired value for the Name input
     */
    public void setName(String value){
        // Overwrites the default name written by initializeBuilderInputs. Whatever is stored here
        // becomes the name of the generated object.
        setStringInput(BuilderStaticValues.Name,value);
    }

    /** Gets the do not perform accessibility checks on certain parts of the page.
     * @return value of the ExcludePages input
     */
    public String getExcludePages(){
        // Returned as the raw stored string and not checked against EPVAL_one, EPVAL_two or
        // EPVAL_three. Null when unset; nothing in this class gives it a default.
        return builderInputs.getString(BuilderStaticValues.ExcludePages,null);
    }

    /** Sets the do not perform accessibility checks on certain parts of the page.
     * @param value  The desired value for the ExcludePages input
     */
    public void setExcludePages(String value){
        // Any string is accepted. Restricting it to the EPVAL_* values is not enforced by this
        // setter.
        setStringInput(BuilderStaticValues.ExcludePages,value);
    }

    /** Gets the the results of the accessibility check.
     * @return value of the Issues input
     */
    public String getIssues(){
        // The results of the check are kept as a single string, although the IssuesVAL_* constants
        // describe named fields (Page, Location, Issue, Data, FixState, Attribute, Value, XPath)
        // and their allowed values. This getter neither parses that content nor validates it
        // against those constants. Callers that need individual entries must read them out of the
        // returned string themselves. Null when no check result has been stored.
        return builderInputs.getString(BuilderStaticValues.Issues,null);
    }

    /** Sets the the results of the accessibility check.
     * @param value  The desired value for the Issues input
     */
    public void setIssues(String value){
        // The whole Issues value is replaced, not merged with entries already stored. Field and
        // value spellings are expected to match the IssuesVAL_* constants, but nothing here
        // enforces that.
        setStringInput(BuilderStaticValues.Issues,value);
    }

    /** Gets the i have fixed these issues, don't let them be detected as accessibility issues at runtime anymore .
     * @return value of the FixedIssues input
     */
    public String getFixedIssues(){
        // Uses the same field names and value set as Issues; every FIVAL_* constant has the same
        // string as its IssuesVAL_* counterpart. For example, FIVAL_Issue_AltText and
        // IssuesVAL_Issue_AltText are both "AltText". So an entry in one list can be matched to
        // the other by comparing strings. Null when unset.
        return builderInputs.getString(BuilderStaticValues.FixedIssues,null);
    }

    /** Sets the i have fixed these issues, don't let them be detected as accessibility issues at runtime anymore .
     * @param value  The desired value for the FixedIssues input
     */
    public void setFixedIssues(String value){
        // Replaces the entire FixedIssues value. To add one fixed entry, a caller must read the
        // current string, extend it and write it back.
        setStringInput(BuilderStaticValues.FixedIssues,value);
    }

    /** Constructor which provides the parent builder call
     * and the current generation context.  These two objects
     * keep track of what is being generated and the current
     * state of the generation engine.
     * 
     * @param parent The parent builder call.
     * @param gc The current generation context.
     */
    public Accessibility(BuilderCall parent, GenContext gc)
    {
        // Binds this API to the Accessibility builder definition. Every key in BuilderStaticValues
        // is resolved against that definition.
        super(parent,gc,BuilderStaticValues.BuilderDefId);	
        // No input is required, so ExcludePages, Issues and FixedIssues may all be null when read.
        setRequiredInputNames(new String[] {
        });
    }

    /** Initializes the inputs in the Builder Defaults even if they are optional, except for readonly or hidden inputs ***/
    @Override
	public void initializeBuilderInputs(){
        // Name is the only input given a default. ExcludePages, Issues and FixedIssues stay unset
        // until a caller sets them.
        setName("Check Accessibility");
    }

}
