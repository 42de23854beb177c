package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.BaseRes;

/**
 * Message texts for this package, read through the static getString (see BaseRes).
 * Keys must match the getString calls exactly, including case, or getString throws
 * MissingResourceException.
 */
public class Res extends BaseRes {
	/**
	 * Many values are fragments that callers join, so their leading and trailing spaces and
	 * escaped quotes are part of the text. Field_selector opens a quote that _did_not_evaluate_to
	 * closes. Field_selector_error gives the same text as one pattern, with {0} standing for the
	 * locator. Values holding {0} or {1} are meant for MessageFormat, where a literal apostrophe
	 * has to be written twice. The array is typed String[][], so storing a non-String entry throws
	 * ArrayStoreException.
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
		{"Could_not_find",                                      "Could not find component "} //$NON-NLS-1$ //$NON-NLS-2$
	};

	static final Res theResObj = new Res();
	private Res() { super(contents); }
	public static String getString(String key) { return theResObj.res.getString(key); }

	/**
	 * Returns the shared array itself rather than a copy.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
