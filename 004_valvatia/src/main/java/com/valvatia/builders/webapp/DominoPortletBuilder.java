/*
 * Generates a portlet by letting ImportedModelBuilder import a model, and derives many of that
 * model's inputs from this builder's own inputs. In the Construction phase doBuilderCall checks
 * that NotesException can be loaded and that no pages exist yet. It then runs the parent build and
 * defers the same call to the Validation phase. Validation adds warnings for conflicting choices
 * and resets the two button inputs. getInputValue strips INPUT_PREFIX from a requested name and
 * computes a value, mostly a "true" or "false" string, from the form-support, paging and
 * credential inputs; other names go to the parent unchanged.
 */
package com.valvatia.builders.webapp;

import java.util.Iterator;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

public class DominoPortletBuilder extends ImportedModelBuilder
{
	/**
	 * Names of this builder's own inputs; getInputValue also compares the stripped request name
	 * against several of them.
	 */
	public static final String
		CREATE_SAMPLE_HTML_BUTTON						= "CreateSampleHTML",
		CREATE_SAMPLE_MESSAGE							= "CreateSampleMessage",
		CREATE_RESOURCE_BUNDLE_BUTTON					= "CreateResourceBundle",
		CREATE_RESOURCE_BUNDLE_MESSAGE					= "CreateResourceBundleMessage",
		DOC_VIEW_ENABLED								= "DocViewEnabled",
		DOC_SCHEMA_FORM_NAME							= "DocSchemaFormName",
		DOCUMENT_SUPPORT								= "DocumentSupport",
		DOC_CREATE_ENABLED								= "DocCreateEnabled",
		DOC_EDIT_ENABLED								= "DocEditEnabled",
		DOC_DELETE_ENABLED								= "DocDeleteEnabled",
		ADD_DOC_DELETE_COLUMN							= "AddDocDeleteColumn",
		MAKE_DOC_UI_FROM_SCHEMA							= "MakeDocUIFromSchema",
		ROWS_PER_PAGE									= "RowsPerPage",
		DOCUMENT_LINK_FIELD								= "DocumentLinkField",
		MAKE_DOCUMENT_VARIABLE							= "MakeDocumentVariable",
		HIDE_CATEGORY_SELECTOR							= "HideCategorySelector",
		HIDE_SEARCH										= "HideSearch",
		HIDE_CREATE										= "HideCreate",
		HIDE_EDIT_CREDENTIALS							= "HideEditCredentials",
		ENABLE_EDIT_CREDENTIALS							= "EnableEditCredentials",
		DV_EXECUTION_USERNAME							= "DominoView_ExecutionUserName",
		DV_EXECUTION_PASSWORD							= "DominoView_ExecutionPassword",
		ENABLE_DOCUMENT_VIEW							= "EnableDocumentView",
		DOC_VIEW_FIELD_ENABLED							= "DocViewFieldEnabled",
		DOC_DELETE_CONFIRM								= "DocDeleteConfirm",
		ADD_DOC_EDIT_COLUMN								= "AddDocEditColumn",
		FORM_CONTROL_TYPE								= "FormControlType",
		DOC_EDIT_CONTROL_TYPE							= "DocEditColumnType",
		DOC_DELETE_CONTROL_TYPE							= "DocDeleteColumnType",
		RESOURCE_BUNDLE_NAME							= "ResourceBundleName",
		DO_DATA_PAGING									= "DoDataPaging",
		PAGER_RESET_ACTION								= "PagerResetAction",
		SHOW_CATEGORY_SELECTOR							= "ShowCategorySelector",
		SHOW_SEARCH										= "ShowSearch";
		
	/**
	 * CRED_TYPE_JAAS is a value of the USE_INDIVIDUAL_CREDENTIALS input, not an input name.
	 */
	public static final String 
		DOC_VIEW_FIELD									= "DocViewField",
		DOC_VIEW_PAGE_URL								= "DocViewPageURL",
		DOC_VIEW_HTML_TEMPLATE							= "DocViewHTMLTemplateFile",
		DOC_EDIT_PAGE_URL								= "DocEditPageURL",
		DOC_EDIT_HTML_TEMPLATE							= "DocEditHTMLTemplateFile",
			DOC_CREATE_PAGE_URL							= "DocCreatePageURL",
		DOC_CREATE_HTML_TEMPLATE						= "DocCreateHTMLTemplateFile",
		DOC_CREATE_AGENT_NAME							= "DocCreateAgentName",
		VIEW_ROWS_TO_INCLUDE							= "RowsToInclude",
		IMPORTED_PAGE_URL								= "ImportedPageURL",
		DISPLAY_HTML_TEMPLATE_FILE						= "DisplayHTMLTemplateFile",
		STYLESHEET_URL									= "StylesheetURL",
		DOC_SAVE_AGENT_NAME								= "DocSaveAgentName",
		USE_INDIVIDUAL_CREDENTIALS						= "UseIndividualCredentials",
		CONNECTION_FILE									= "ConnectionFile",
		CRED_TYPE_JAAS 									= "jaas";
	
	public static String
		INPUT_PREFIX										= "portletbase_dominoviewandform_";
	
	/**
	 * Computed once when the class loads, so the substring in getInputValue removes exactly the
	 * prefix characters.
	 */
	public static int
		INPUT_PREFIX_LENGTH									= INPUT_PREFIX.length();
		
    /**
     * Caches the class loaded by the first Construction call, so later calls skip Class.forName.
     */
    static Class notesExceptionClass;
       
    /**
     * Handle the Construction/Validation build phases.
     */
    public void doBuilderCall(GenContext genContext, WebApp app, BuilderCall builderCall, BuilderInputs builderInputs) {
        String genPhase = genContext.getGenerationPhase();
        if ("Construction".equals(genPhase)) {
        	// check availability of NotesException
        	try {
        		// classForName rethrows ClassNotFoundException as NoClassDefFoundError, so this
        		// one catch handles both a missing class and one that fails to link.
        		Class notesClass = notesExceptionClass == null ? notesExceptionClass = classForName("lotus.domino.NotesException") :
        							notesExceptionClass;
        		// force verification of NotesException class
        		notesClass.getClass();
        	}
        	catch (NoClassDefFoundError e) {
        		// Returning here skips the parent build and the deferral, so this call gets no
        		// Validation pass.
        		String m = DominoMessages.getString("Domino_unable_to_load_NotesException_class");
   				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, m);
   				return;
        	}
            // Make sure this builder comes before any other page section builders
        	Iterator pagesIterator = app.getPages();
            // Any existing page means an earlier builder already added one; the error is recorded,
            // but construction still goes on.
            if (pagesIterator.hasNext()) {
                String m = DominoMessages.getString("DominoPortlet_must_appear_before_other_page_builders");
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, m);
            }
            super.doBuilderCall(genContext, app, builderCall, builderInputs);
            // Queues this same builder call so that the Validation branch below runs for it in
            // that phase.
            genContext.deferBuilderCall("Validation", builderCall);
        } else if ("Validation".equals(genPhase)) {
            if (builderCall.getMessage(BuilderCall.SEVERITY_ERROR) != null) {
            	builderCall.clearMessage(2);
            }
            // Only the presence of a value is tested, not its content; with document view off it
            // yields a warning.
            String s = builderInputs.getString(CREATE_SAMPLE_HTML_BUTTON, null);
            if (s != null && !builderInputs.getBoolean(DOC_VIEW_ENABLED, false)) {
                String m = DominoMessages.getString("DominoPortlet_document_view_must_be_enabled_for_sample_html");
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, m);
            }
            // Only the exact value "jaas" adds the warning; "specified" or no value adds nothing.
            s = builderInputs.getString(USE_INDIVIDUAL_CREDENTIALS, null);
            if (s != null && s.equals(CRED_TYPE_JAAS)) {
            	String m = DominoMessages.getString("Domino_jaas_support_deprecated");
            	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, m);
            }
            
            // Resetting both button inputs means a later Validation pass warns only if a button
            // value has been set again.
            builderInputs.setString(CREATE_SAMPLE_HTML_BUTTON, null);
            builderInputs.setString(CREATE_RESOURCE_BUNDLE_BUTTON, null);
        }
    }

    /**
     * Empty or null names return null at once; names without INPUT_PREFIX go straight to the
     * parent.
     */
    protected Object getInputValue(BuilderInputs builderInputValue, String inputName) {
    	if (inputName == null || inputName.length() == 0)
    		return null;
    	if (inputName.startsWith(INPUT_PREFIX)) {
    		inputName = inputName.substring(INPUT_PREFIX_LENGTH);
    		// Form support needs both a schema form name and DOCUMENT_SUPPORT equal to
    		// "MakeFormPages"; most create, edit, delete and view flags below require it.
    		boolean formSupported = builderInputValue.getString(DOC_SCHEMA_FORM_NAME, null) != null &&
    							"MakeFormPages".equals(builderInputValue.getString(DOCUMENT_SUPPORT, null));
    		if (ROWS_PER_PAGE.equals(inputName)) {
    			// With paging off, the result is "-1" whatever was entered. For example, "10" with
    			// DoDataPaging false returns "-1", and an unset value returns "-1" as well.
    			String rowsPerPage = builderInputValue.getString(inputName, "-1");
    			if (!builderInputValue.getBoolean(DO_DATA_PAGING, false))
    				rowsPerPage = "-1";
    			return rowsPerPage;
    		}
    		if (PAGER_RESET_ACTION.equals(inputName)) {
    			String pagerResetAction = "DataSource_Pager.reset";
    			// With paging off, the same call text is returned with "// " in front of it.
    			if (!builderInputValue.getBoolean(DO_DATA_PAGING, false))
    				pagerResetAction = "// DataSource_Pager.reset";
    			return pagerResetAction;
    		}
    		if (DOCUMENT_LINK_FIELD.equals(inputName)) {
    			String documentLinkField = builderInputValue.getString(inputName, "");
    			// For example, "Subject" becomes "[DataViewPage]DataPage/ViewData/Row/Subject". A
    			// value that already starts with the prefix is returned unchanged, and an unset
    			// value becomes the prefix alone.
    			final String DV_VIEW_PREFIX = "[DataViewPage]DataPage/ViewData/Row/";
    			if (!documentLinkField.startsWith(DV_VIEW_PREFIX))
    				documentLinkField = StringUtil.strcat(DV_VIEW_PREFIX, documentLinkField);
     			return documentLinkField;
    		}
    		if (DOC_SCHEMA_FORM_NAME.equals(inputName)) {
    			String formName = builderInputValue.getString(inputName, null);
    			// without form page support there is no form name
    			if (!formSupported)
    				formName = null;
     			return formName;
    		}
    		if (MAKE_DOCUMENT_VARIABLE.equals(inputName)) {
    			// Unlike the other form checks, this one needs only a form name, not the
    			// "MakeFormPages" support setting.
    			boolean makeDocVar = builderInputValue.getString(DOC_SCHEMA_FORM_NAME, null) != null;
    			return new Boolean(makeDocVar).toString();
    		}
    		if (HIDE_CATEGORY_SELECTOR.equals(inputName)) {
    			// The show inputs are read by literal names that equal SHOW_CATEGORY_SELECTOR and
    			// SHOW_SEARCH, and hide is their negation, so an unset show input gives "true".
    			boolean hide = !builderInputValue.getBoolean("ShowCategorySelector", false);
    			return new Boolean(hide).toString();
    		}
    		if (HIDE_SEARCH.equals(inputName)) {
    			boolean hide = !builderInputValue.getBoolean("ShowSearch", false);
    			return new Boolean(hide).toString();
    		}
    		if (HIDE_CREATE.equals(inputName)) {
    			// Create is hidden when either form support is missing or creation is off.
    			boolean hide = !formSupported ||
    							!builderInputValue.getBoolean("DocCreateEnabled", false);
    			return new Boolean(hide).toString();
    		}
    		if (HIDE_EDIT_CREDENTIALS.equals(inputName)) {
    			// Credential fields are shown only for the exact value "specified"; "jaas" or an
    			// unset value hides them. ENABLE_EDIT_CREDENTIALS below returns the opposite
    			// string.
    			boolean hide = !"specified".equals(builderInputValue.getString(USE_INDIVIDUAL_CREDENTIALS, null));
    			return new Boolean(hide).toString();
    		}
    		if (ENABLE_EDIT_CREDENTIALS.equals(inputName)) {
    			boolean enable = "specified".equals(builderInputValue.getString(USE_INDIVIDUAL_CREDENTIALS, null));
    			return new Boolean(enable).toString();
    		}
    		if (DV_EXECUTION_USERNAME.equals(inputName)) {
    			// With "specified", these return expressions that call the Credential_credentials
    			// getters; any other value gives an empty string.
    			boolean enabled = "specified".equals(builderInputValue.getString(USE_INDIVIDUAL_CREDENTIALS, null));
    			if (enabled) {
    				return "${MethodCall/Credential_credentials.getUserID}";
    			}
    			else {
    				return "";
    			}
    		}
    		if (DV_EXECUTION_PASSWORD.equals(inputName)) {
    			boolean enabled = "specified".equals(builderInputValue.getString(USE_INDIVIDUAL_CREDENTIALS, null));
    			if (enabled) {
    				return "${MethodCall/Credential_credentials.getPassword}";
    			}
    			else {
    				return "";
    			}
    		}
    		if (ENABLE_DOCUMENT_VIEW.equals(inputName)) {
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_VIEW_ENABLED, false);
    			return new Boolean(enable).toString();
    		}
    		if (DOC_VIEW_FIELD_ENABLED.equals(inputName)) {
    			// All three conditions must hold: form support, view enabled, and a DocViewField
    			// set.
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_VIEW_ENABLED, false) &&
    							builderInputValue.getString(DOC_VIEW_FIELD, null) != null;
    			return new Boolean(enable).toString();
    		}
    		if ("EnableDocumentEdit".equals(inputName)) {
    			// Editing also needs the document view enabled, not just DocEditEnabled.
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_EDIT_ENABLED, false) &&
    							builderInputValue.getBoolean(DOC_VIEW_ENABLED, false);
    			return new Boolean(enable).toString();
    		}
    		if ("EnableDocumentCreate".equals(inputName)) {
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_CREATE_ENABLED, false);
    			return new Boolean(enable).toString();
    		}
    		if ("EnableDocumentDelete".equals(inputName)) {
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_DELETE_ENABLED, false);
    			return new Boolean(enable).toString();
    		}
    		if (DOC_DELETE_CONFIRM.equals(inputName)) {
    			// This confirmation uses its own DocDeleteConfirm input as the third condition.
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_DELETE_ENABLED, false) &&
    							builderInputValue.getBoolean(inputName, false);
    			return new Boolean(enable).toString();
    		}
    		if ("DocDeleteFromViewConfirm".equals(inputName)) {
    			// The from-view confirmation follows whether the delete column was requested
    			// instead of a separate confirm input.
    			boolean enable = formSupported &&
    							builderInputValue.getBoolean(DOC_DELETE_ENABLED, false) &&
    							builderInputValue.getBoolean(ADD_DOC_DELETE_COLUMN, false);
    			return new Boolean(enable).toString();
    		}
    		if ("EnableDominoLaunch".equals(inputName)) {
    			// Launch mode depends only on DOCUMENT_SUPPORT being "DominoLaunch", so it never
    			// coincides with form support.
    			boolean enable = "DominoLaunch".equals(builderInputValue.getString(DOCUMENT_SUPPORT, null));
    			return new Boolean(enable).toString();
    		}
    		if (ADD_DOC_EDIT_COLUMN.equals(inputName)) {
    			boolean addDocEditColumn = builderInputValue.getBoolean(inputName, false);
    			// A requested column is forced to false when form support or the matching
    			// operation is off; the same rule applies to the delete column below.
    			if (!formSupported || !builderInputValue.getBoolean(DOC_EDIT_ENABLED, false))
    				addDocEditColumn = false;
    			return new Boolean(addDocEditColumn).toString();
    		}
    		if (ADD_DOC_DELETE_COLUMN.equals(inputName)) {
    			boolean addDocEditColumn = builderInputValue.getBoolean(inputName, false);
    			if (!formSupported || !builderInputValue.getBoolean(DOC_DELETE_ENABLED, false))
    				addDocEditColumn = false;
    			return new Boolean(addDocEditColumn).toString();
    		}
    		// Both the edit and create flags follow MAKE_DOC_UI_FROM_SCHEMA alone, unlike the
    		// other document flags, which also check form support.
    		if ("DocEditGenerateUI".equals(inputName) || "DocCreateGenerateUI".equals(inputName)) {
    			boolean enable = builderInputValue.getBoolean(MAKE_DOC_UI_FROM_SCHEMA, false);
    			return new Boolean(enable).toString();
    		}
    		if ("DocViewGenerateUI".equals(inputName)) {
    			boolean enable = builderInputValue.getBoolean(MAKE_DOC_UI_FROM_SCHEMA, false);
    			return new Boolean(enable).toString();
    		}
    		if ("DocEditPageType".equals(inputName) || "DocCreatePageType".equals(inputName)) {
    			// Schema-generated UI selects "DataEntry" pages; otherwise "Infer" is returned,
    			// including when the input is unset.
    			if (builderInputValue.getBoolean(MAKE_DOC_UI_FROM_SCHEMA, false))
    				return "DataEntry";
    			else 
    				return "Infer";
    		}
    		// All three control-type inputs share one mapping, each read under its own name.
    		if (FORM_CONTROL_TYPE.equals(inputName)  ||
    			DOC_EDIT_CONTROL_TYPE.equals(inputName)  ||
    			DOC_DELETE_CONTROL_TYPE.equals(inputName)) {
    			String controlType = builderInputValue.getString(inputName, null);
     			if (controlType == null)
     				controlType = "Button";
    			// The short name is expanded to a builder class name. "Link" gives
    			// "com.valvatia.builders.webapp.LinkBuilder", and a missing value gives
    			// ButtonBuilder.
    			controlType = StringUtil.strcat("com.valvatia.builders.webapp.", controlType, "Builder");
    			return controlType;
    		}
    		if (RESOURCE_BUNDLE_NAME.equals(inputName)) {
    			String bundleName = builderInputValue.getString(inputName, null);
    			if (bundleName == null)
    			{
    				// default to the sample bundle
    				bundleName = "com.valvatia.samples.DominoPortletBuilder";
    			}
    			return bundleName;
    		}
    		// A prefixed name not handled above reaches the parent with the prefix already
    		// removed.
    		Object value = super.getInputValue(builderInputValue, inputName);
            return value;
    	}
        else
        	return super.getInputValue(builderInputValue, inputName);
	}

    /**
     * Create a new instance of this builder.
     *
     * @return Object
     */
    public Object newInstance() {
        // Instances hold no state of their own; only the static class cache is shared among them.
        return new  DominoPortletBuilder();
    }
    
	/**
	 * Converting the checked exception lets callers catch a single Error type for any
	 * class-loading failure.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
