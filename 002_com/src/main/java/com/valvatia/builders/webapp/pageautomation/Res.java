/*
 * Holds the English texts for the page automation builders as a table of key and text pairs, and
 * serves them through one shared instance built from that table. Keys are either bare words or
 * ClassName.suffix names. Some texts contain numbered placeholders such as {0} and {1}. Other
 * texts begin or end with spaces or quotes so that they read correctly when joined to neighbouring
 * strings. Several distinct keys carry identical text, for example the many rows reading Field
 * "{0}" was not found.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.BaseRes;

/**
 * Message texts for this package, read through the static getString (see BaseRes).
 * Keys must match the getString calls exactly, including case, or getString throws
 * MissingResourceException.
 */
public class Res extends BaseRes {
	/**
	 * Each row has exactly two entries: the key first, then its text. The array is declared as
	 * Object[][] but created as String[][], so storing anything other than a String into a row
	 * throws ArrayStoreException at run time. The //$NON-NLS-1$ //$NON-NLS-2$ markers flag the
	 * first and second literal on a row as not for translation; the later rows carry no markers.
	 * Fragments can be joined into the same text as a single-pattern row. For selector a/b,
	 * Field_selector + a/b + _did_not_evaluate_to + Ensure_that_this gives the same string as
	 * Field_selector_error with {0} set to a/b, including the two spaces before Ensure. Likewise,
	 * the DataFieldDefinitionBuilder _45 text ends in a comma, so appending the _46 text gives one
	 * list of ten choices: six from the first row and four from the second.
	 */
	static final Object[][] contents = new String[][] {
		{"Formatter", 											"Formatter"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"is_not_a_valid", 										" is not a valid Variable name."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"_did_not_evaluate_to", 								"\" did not evaluate to any fields.  "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Field_selector",										"Field selector \""}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Ensure_that_this",									"Ensure that this BuilderCall follows the corresponding Data Page BuilderCall."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Field_selector_error", 								"Field selector \"{0}\" did not evaluate to any fields.  Ensure that this BuilderCall follows the corresponding Data Page BuilderCall."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"bad_validationMethod", 								"Validation Method \"{0}\" was not found."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"recursion_error", 								    "Recursive Schema detected."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"sorting_not_allowed", 								"Sorting is not allowed for generated column \"{0}\""}, //$NON-NLS-1$ //$NON-NLS-2$
		{"cannot_set_type", 								    "Element \"{0}\" is a Container.  It can not be set to the type \"{1}\"."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"No_Elements_were",                                    "No Elements were found."}, //$NON-NLS-1$ //$NON-NLS-2$

		{"Create_New_Variable",                                 "Create New Variable From HTML"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Create_New_Variable1",                                "Create New Variable From HTML/From Input Elements"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Create_New_Variable2",                                "Create New Variable From HTML/From Input and Empty Span Elements"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Create_New_Variable3",                                "Create New Variable From HTML/From All Named Elements"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"not_found",                                           " not found"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Page",                                                "Page "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"_was_not_found_",                                     ",\" was not found."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Location_for_New_Tags",                               "Location for New Tags, "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"_Location_for_New",                                   "\"Location for New Tags\" is usually required when \"Make UI from Schema\" is checked."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"_processing_Variable",                                "\" processing Variable "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Exception",                                           "Exception "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Could_not_find_a",                                    "Could not find a Variable named "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"has_no_contents_",                                    " has no contents."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Variable",                                            "Variable "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"to_be_XML_",                                          " to be XML."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Can_not_resolve_the",                                 "Can not resolve the contents of Variable "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Could_not_resolve",                                   "Could not resolve schema type from "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Help_Name_was_null_in",                               "Help!!  Name was null (in DataPageBuilder)!"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"does_not_have",                                       " does not have subGroups nor does it allow text!"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"was_not_Element_Type_",                               " was not Element Type!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"SubmitEvent",                                         "SubmitEvent"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Can_not_include_input",                               "Can not include input type fields because page has no FORM tag"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Action1",                                             "Action "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"not_found_Unable_to",                                 " not found.  Unable to create "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"instead_",                                            " instead."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"not_found_Returning",                                 " not found.  Returning to Page "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"caught_when",                                         " caught when attempting to write file "}, //$NON-NLS-1$ //$NON-NLS-2$

		{"Translate",                                           "Translate"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"_not_found",                                          "\" not found"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Some_children_do_not",                                "Some children do not have a column description."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"_is_not_a_Container_",                                "\" is not a Container."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Element",                                             "Element "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"does_not_implement",              	                " does not implement PageAutomationBuilder - check builder definition"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"PageAutomationGenHan",              	                "PageAutomationGenHandler: builder class "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"failed",             	                                " failed"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Lookup_of_builder",             	                    "Lookup of builder class "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"This_field_is",                                       "This field is required."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Not_recognized_as_a",                                 "Not recognized as a Boolean value."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Not_recognized_as_an",                                "Not recognized as an Integer value."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Not_recognized_as_a1",                                "Not recognized as a Floating Point value."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Not_recognized_as_a2",                                "Not recognized as a DateTime value."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Click_to_choose_a1",                                  "Click to choose a variable or a schema"}, //$NON-NLS-1$ //$NON-NLS-2$
		{"chooser_Title1",                                      "Page Automation Variable or Schema Chooser"}, //$NON-NLS-1$ //$NON-NLS-2$

		{"is_not_based_on_a",                                   " is not based on a schema."}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Schema1",                                             "Schema "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Could_not_get_the",                                   "Could not get the schema from the schema paths: "}, //$NON-NLS-1$ //$NON-NLS-2$
		{"Could_not_find",                                      "Could not find component "}, //$NON-NLS-1$ //$NON-NLS-2$

		{"AutomationHelper.0", "Page references cannot be added here."},
		{"AutomationHelper.The_locator___{0}___selects_a_node_that_is_hidden._7", "The locator \"{0}\" selects a node that is hidden."},
		{"AutomationHelper.The_locator___{0}___selects_a_node_that_is_hidden_because_its_ancestor___{1}___is_hidden._8", "The locator \"{0}\" selects a node that is hidden because its ancestor \"{1}\" is hidden."},
		{"AutomationHelper.1", "The active builder call cannot be set here."},
		{"DataPageBuilder.The_element_name___{0}___is_a_reserved_word.__Changing_it_to_be___{1}.__125", "The element name \"{0}\" is a reserved word. Changing it to be \"{1}\"."},
		{"DataPageTableBuilder.1", "Field \"{0}\" was not found."},
		{"CategoryViewBuilder.No_categories_found", "No categories found"},
		{"CategoryViewBuilder.Using_paging_with_categorization_is_not_recommended", "Using paging with categorization is not recommended"},
		{"CategoryViewBuilder.Link_in_category_column", "Link in category column"},
		{"DataFieldDefinitionBuilder.Do_Not_Change,Text_Input,Password_Input,TextArea,Select,Radio_Button_Group,_45", "Do Not Change,Text Input,Password Input,TextArea,Select,Radio Button Group,"},
		{"DataFieldDefinitionBuilder.Check_Box,Hidden_Input,Hidden_Input_With_Text,Manually_Specified_Input_46", "Check Box,Hidden Input,Hidden Input With Text,Manually Specified Input"},
		{"DataFieldDefinitionBuilder.Do_Not_Change,Select,Radio_Button_Group,Manually_Specified_Input_50", "Do Not Change,Select,Radio Button Group,Manually Specified Input"},
		{"DataFieldDefinitionBuilder.4", "[No Change]"},
		{"DataFieldDefinitionBuilder.5", "[Blank]"},
		{"DataFieldDefinitionBuilder.2", "Generate Labels does not apply to this field."},
		{"DataFieldDefinitionBuilder.3", "Container Display Direction does not apply to a field."},
		{"DataFieldDefinitionBuilder.0", "Formatter class \"{0}\" was not found."},
		{"DataFieldDefinitionBuilder.1", "\"{0}\" is not a valid variable name; Formatter is used."},
		{"PageAutoAddFromPaletteListener.0", "Page Automation"},
		{"PageAutoAddFromPaletteListener.1", "The drop location is not a page automation field."},
		{"DataFieldMenuListener.FieldMenu", "Field Menu"},
		{"DataMenuListener.Hide", "Hide"},
		{"DataMenuListener.Show", "Show"},
		{"DataMenuListener.pageExtra", "Page Extra"},
		{"DataFieldSettings.0", "Choose all pages or a list of pages."},
		{"DataFieldSettings.All", "All"},
		{"DataFieldSettings.1", "Page \"{0}\" was not changed."},
		{"DataFieldSettingsMenuListener.Sort", "Sort"},
		{"DataFieldSettingsMenuListener.NoSort", "No Sort"},
		{"DataFieldSettingsMenuListener.Hide", "Hide"},
		{"DataFieldSettingsMenuListener.Show", "Show"},
		{"DataFieldSettingsListener.PropertyPages", "Property Pages"},
		{"DataFieldSettingsListener.Field", "Field"},
		{"DataFieldSettingsListener.Validation", "Validation"},
		{"DataHierarchyModifierBuilder.5", "\"{0}\" is a field, not a container: {1} does not apply to it."},
		{"DataPageAgentModifier.0", "\"{0}\" could not be set."},
		{"DataPageBuilder.2", "The page was not found; no data page was made."},
		{"DataPageBuilder.1", "Page \"{0}\" was not found."},
		{"DataPageBuilder.0", "Location for new tags \"{0}\" was not found on the page."},
		{"DataPageBuilder.---------------------_Finished_Data_Page_-_Construction_35", "--------------------- Finished Data Page - Construction"},
		{"DataPageBuilder.Not_Assignable_To_Writer", "Not Assignable To Writer"},
		{"DataPageBuilder.JSP_Filter_ClassNotFoundException", "JSP Filter ClassNotFoundException"},
		{"DataPageBuilder.JSP_Filter_NoSuchMethodException", "JSP Filter NoSuchMethodException"},
		{"DataPageBuilder.JSP_Filter_Exception", "JSP Filter Exception"},
		{"DataPageBuilder.Could_not_find_Localized_Resource_named___{0}.____The_BuilderCall_which_defines_it_must_precede_this_one._198", "Could not find Localized Resource named \"{0}\". The BuilderCall which defines it must precede this one."},
		{"DataPageBuilder.Localized_Resource_named___{0}___was_empty._199", "Localized Resource named \"{0}\" was empty."},
		{"DataPageTableBuilder.Delete_Row_Method_not_specified,_changing___Delete_Method_Type___to___None.__5", "Delete Row Method not specified, changing \"Delete Method Type\" to None."},
		{"DataPageTableBuilder.Key_Field_not_specified,_changing___Delete_Method_Type___to___None.__6", "Key Field not specified, changing \"Delete Method Type\" to None."},
		{"DataPageTableBuilder.Delete_7", "Delete"},
		{"DataPageTableBuilder.Delete_Row_Method_not_specified,_changing___Delete_Method_Type___to___None.__8", "Delete Row Method not specified, changing \"Delete Method Type\" to None."},
		{"DataPageTableBuilder.Delete_9", "Delete"},
		{"DataPageTableBuilder.{0}_Method___{1}___not_found._10", "{0} Method \"{1}\" not found."},
		{"DataPageTableBuilder.0", "Field \"{0}\" was not found."},
		{"DataPageTableBuilder.Add_Row_16", "Add Row"},
		{"DataPageTableBuilder.Keyfield_named___{0}___was_not_found_in___{1}.__18", "Keyfield named \"{0}\" was not found in \"{1}\"."},
		{"unknown_column_referenced", "Unknown column referenced"},
		{"DataPageTableBuilder.Failed_to_add_additional_column__22", "Failed to add additional column"},
		{"DataPageTableMenuListener.ColumnMenu", "Column Menu"},
		{"DataPageTableMenuListener.SortPrompt", "Sort Prompt"},
		{"DataPageTableMenuListener.Sort", "Sort"},
		{"DataTableSummary.OperationElementRequiresSelectedColumnsError", "The operation needs selected columns."},
		{"DataFieldMergeMenuListener.FieldMenu", "Field Menu"},
		{"DataFieldMergeMenuListener.Merge", "Merge"},
		{"HtmlDataLayoutBuilder.2", "The layout HTML could not be read."},
		{"HtmlDataLayoutBuilder.3", "No layout HTML was given."},
		{"HtmlDataLayoutBuilder.0", "Field \"{0}\" was not found."},
		{"HtmlDataLayoutBuilder.1", "\"{0}\" is neither a container nor a field."},
		{"JSPFilterWriter.Writer_Is_Null", "Writer Is Null"},
		{"NewsColumns.0", "The number of columns must be from 1 to 9."},
		{"NewsColumns.2", "Explicit column management needs the children information."},
		{"NewsColumns.3", "\"{0}\" is not a container that {1} can split into columns."},
		{"NewsColumns.1", "\"{0}\" is a field, not a container: {1} does not apply to it."},
		{"PageAutoAddFromPaletteListener.3", "Name"},
		{"PageAutoAddFromPaletteListener.4", "Rows"},
		{"PageAutoAddFromPaletteListener.5", "Columns"},
		{"PageAutoAddFromPaletteListener.2", "Layout Tools"},
		{"PageAutoAddFromPaletteListener.8", "Layout Column"},
		{"PageAutoAddFromPaletteListener.9", "Layout Row"},
		{"PageAutoAddFromPaletteListener.7", "Layout Grid"},
		{"DisplayManagerListener.DeleteLayoutItem", "Delete Layout Item"},
		{"DisplayManagerListener.EditGroupLabel", "Edit Group Label"},
		{"DisplayManagerListener.Cols2Layout", "Cols2 Layout"},
		{"DisplayManagerListener.TLayout", "TLayout"},
		{"DisplayManagerListener.RevTLayout", "Rev TLayout"},
		{"DisplayManagerListener.ILayout", "ILayout"},
		{"PageAutoAddFromPaletteListener.11", "This page already has a layout builder call."},
		{"DisplayManagerListener.EnterGroupLabel", "Enter Group Label"},
		{"DisplayManagerListener.Label", "Label"},
		{"PageAutoAddFromPaletteListener.6", "Enter the name, rows and columns of the new layout grid."},
		{"PageAutomationBuilderBase.0", "No field was selected."},
		{"PageAutomationDisplayManagerBuilder.0", "The layout did not produce the number of pages given in Pages Produced."},
		{"PageAutomationDisplayManagerBuilder.1", "Only one {0} may operate on a page; this call is skipped."},
		{"PageAutomationDisplayManagerBuilder.8", "A page may not begin inside an open group."},
		{"PageAutomationDisplayManagerBuilder.9", "Group \"{0}\" was not found."},
		{"PageAutomationDisplayManagerBuilder.10", "\"{0}\" does not end the current page."},
		{"PageAutomationDisplayManagerBuilder.11", "\"{0}\" does not end the open group."},
		{"PageAutomationDisplayManagerBuilder.12", "Field \"{0}\" was not found."},
		{"PageAutomationDisplayManagerBuilder.21", "Pages produced must be from 1 to 9; 1 is used."},
		{"PageAutomationDisplayManagerBuilder.22", "Page \"{0}\" was not found."},
		{"PageAutomationDisplayManagerBuilder.23", "Page \"{0}\" has no Data Page."},
		{"PageAutomationDisplayManagerBuilder.24", "Previous"},
		{"PageAutomationDisplayManagerBuilder.25", "Next"},
		{"PageAutomationGenHandler.Lookup_of_builder_class__6", "Lookup of builder class"},
		{"PageAutomationGenHandler.PageAutomationGenHandler__builder_class__3", "PageAutomationGenHandler builder class"},
		{"PageAutomationGenHandler.2", "Page automation failed for page \"{0}\"."},
		{"DataPageBuilder.--------------_Starting_PostConstruction_126", "-------------- Starting PostConstruction"},
		{"DataPageBuilder.---------------------_Finished_Data_Page_-_PostConstruction_129", "--------------------- Finished Data Page - PostConstruction"},
		{"PageAutomationLabelsBuilder.0", "These fields were not found: "},
		{"PageAutomationSample.0", "Field \"{0}\" was not found."},
		{"PageContentGeneratorBuilder.0", "No page generation agent class was given."},
		{"PageContentGeneratorBuilder.1", "The page generation agent class \"{0}\" could not be made."},
		{"PageContentGeneratorBuilder.2", "The HTML could not be parsed."},
		{"PageContentGeneratorBuilder.3", "The HTML could not be read."},
		{"DataPageBuilder.Name_Conflict_with_name___{0},___changing_to_be___{1}.__38", "Name Conflict with name \"{0},\" changing to be {1}."},
		{"PageVariableAssociatorImpl.RuntimeAgentCreationError", "Runtime Agent Creation Error"},
		{"PageVariableAssociatorImpl.3", "The path \"{0}\" was not found in the variable."},
		{"PageVariableAssociatorImpl.4", "Variable \"{0}\" was not found."},
		{"PageVariableAssociatorImpl.5", "Error {0} reading variable \"{1}\"."},
		{"PageVariableAssociatorImpl.7", "Error {0} making class {1} for variable \"{2}\"."},
		{"no_beanCollectionClassname_supplied_1", "No beanCollectionClassname supplied"},
		{"PageVariableAssociatorImpl.11", "Variable \"{0}\" was not found."},
		{"PageVariableAssociatorImpl.14", "Variable \"{0}\" has no value."},
		{"PageVariableAssociatorImpl.15", "Variable \"{0}\" has no usable value."},
		{"PageVariableAssociatorImpl.17", "Error {0} writing file \"{1}\"."},
		{"Not_recognized_as_a_byte", "Not recognized as a byte"},
		{"Not_recognized_as_a_long", "Not recognized as a long"},
		{"Date_failed_comparison", "Date failed comparison"},
		{"StandardFormatter.0", "Boolean"},
		{"StandardFormatter.1", "Date and Time"},
		{"StandardFormatter.2", "Date Only"},
		{"StandardFormatter.3", "Time Only"},
		{"StandardFormatter.4", "String"},
		{"StandardFormatter.5", "Integer"},
		{"StandardFormatter.6", "Floating Point"},
		{"StandardFormatter.7", "Long"},
		{"StandardFormatter.8", "Byte"},
		{"StandardFormatter.9", "Date Greater Than"},
		{"StandardFormatter.10", "Date Greater or Equal"},
		{"StandardFormatter.11", "Date Equal"},
		{"StandardFormatter.12", "Date Less Than"},
		{"StandardFormatter.13", "Date Less or Equal"},
		{"StandardFormatter.14", "Credit Card 4x4"},
		{"StandardFormatter.15", "Credit Card No Dashes"},
		{"StandardFormatter.16", "Integer Blank Becomes Zero"},
		{"StandardFormatter.17", "Floating Point Blank Becomes Zero"},
		{"StandardFormatter.26", "Strict Integer Blank Becomes Zero"},
		{"StandardFormatter.27", "Strict Floating Point Blank Becomes Zero"},
		{"StandardFormatter.18", "Optional"},
		{"StandardFormatter.19", "Required"},
		{"StandardFormatter.20", "Regular Expression"},
		{"StandardFormatter.21", "Number Format"},
		{"StandardFormatter.22", "Date Time Format"},
		{"StandardFormatter.23", "Format Data Display"},
		{"StandardFormatter.24", "Translate Data Display"},
		{"StandardFormatter.25", "Validate Data Display"},
		{"StandardFormatter.28", "The value could not be parsed."},
		{"StandardFormatter.29", "The value is not of the expected type."},
		{"StandardFormatter.The_value___{0}___did_not_match_the_regular_expression___{1}__47", "The value \"{0}\" did not match the regular expression {1}"},
		{"StandardFormatter.The_regular_expression___{0}___is_not_valid_48", "The regular expression \"{0}\" is not valid"},
		{"XercesSchemaInterpreter.1", "No schema type was found for variable \"{0}\"."},
		{"XercesWebAppSchemaRoot.1", "Variable \"{0}\" was not found."},
		{"XercesWebAppSchemaRoot.0", "Variable \"{0}\" has no schema."},
		{"XercesWebAppSchemaRoot.2", "Schema \"{0}\" was not found."},
		{"WebAppSchemaRoot.Could_not_get_the_schema_from_the_schema_paths___8", "Could not get the schema from the schema paths"},
		{"WebAppSchemaRoot.Could_not_find_component__11", "Could not find component"},
		{"DataFieldDefinitionCoordinator.2", "Label (translated)"},
		{"DataFieldDefinitionCoordinator.0", "Formatter class not found"},
		{"DataFieldDefinitionCoordinator.1", "Formatter object not found"},
		{"DataFieldSettingsCoordinator_0", "Data Field Settings Coordinator"},
		{"DataHierarchyModifierCoordinator.0", "Name,Value"},
		{"DataPageCoordinator.When_this_BuilderCall_is_applied,_sample_HTML_file___{0}___will_be_created._5", "When this BuilderCall is applied, sample HTML file \"{0}\" will be created."},
		{"DataPageCoordinator.Add_a_new_Localized_Resource_to_the_WebApp_6", "Add a new Localized Resource to the WebApp"},
		{"DataPageCoordinator.NEITHER_USE_NOR_CREATE", "NEITHER USE NOR CREATE"},
		{"DataPageCoordinator.0", "{0} (not found)"},
		{"DataPageCoordinator.When_this_BuilderCall_is_applied,_sample_Resource_Bundle___{0}___will_be_created._9", "When this BuilderCall is applied, sample Resource Bundle \"{0}\" will be created."},
		{"DataPageCoordinator.Make_UI_from_Bean_attributes_13", "Make UI from Bean attributes"},
		{"DataPageCoordinator.Make_UI_from_Data_14", "Make UI from Data"},
		{"DataPageTableCoordinator.0", "No Delete Column,Link,Button,Checkboxes,Create Methods Only"},
		{"DataPageTableCoordinator.1", "No Delete Column,Link,Button,Create Methods Only"},
		{"DataPageTableCoordinator.2", "Name,Value"},
		{"PageAutomationDisplayManagerCoordinator.0", "Name,Value"}
	};

	/**
	 * Static fields are initialized in textual order, so contents is already assigned when this
	 * constructor runs. If this declaration were moved above contents, super(contents) would
	 * receive null. The first call to getString triggers class initialization, which builds the
	 * table and then this instance.
	 */
	static final Res theResObj = new Res();
	/**
	 * Private, so theResObj is the only instance. The table goes to the BaseRes constructor, and
	 * lookups then go through the res field that getString reads.
	 */
	private Res() { super(contents); }
	/**
	 * Static entry point used by the package. It forwards the key unchanged to the res field of
	 * the single instance, so lookups match keys exactly as written in contents, including braces,
	 * commas, hyphens and trailing numbers.
	 */
	public static String getString(String key) { return theResObj.res.getString(key); }

	/**
	 * Returns the static table itself, not a copy. A caller that writes into a row therefore
	 * changes the same array the shared instance was built from. Any non-String value written into
	 * a row throws ArrayStoreException, because the rows are String arrays.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
