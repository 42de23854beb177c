/*
 * Drives the builder editor for a Domino portlet. It extends the view coordinator's database and
 * view lookups with document-support inputs, and shows or hides groups of inputs as choices
 * change. initializeInputs looks up the input definitions kept in fields and fills the connection
 * file choices; for an existing call that names a database, it also loads column, view, database
 * and agent lists. processInputChange lets the superclass react first. It then refreshes column
 * choices when the database, view or database list changed, normalizes the names typed for sample
 * files, and always reruns updateDocSupport and manageButtons. The static name arrays are the
 * input groups that updateDocSupport toggles together.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.DominoUtil;
import com.valvatia.builders.webapp.pageautomation.DataPageCoordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.Vector;

public class DominoPortletCoordinator extends DominoViewCoordinator {

    protected DynamicBuilderInputDefinition linkFieldInput;
    protected DynamicBuilderInputDefinition docViewFieldInput;
    protected DynamicBuilderInputDefinition docEditAddColumnInput;
    protected DynamicBuilderInputDefinition docDeleteAddColumnInput;
    protected DynamicBuilderInputDefinition doDataPagingInput;
    protected DynamicBuilderInputDefinition docSupportInput;
    protected DynamicBuilderInputDefinition docCreateAgentNameInput;

    protected DynamicBuilderInputDefinition connectionFile;

    static String viewInputs[] = {
			"RowsToInclude",
			"ImportedPageURL",
			"StylesheetURL",
			"DoDataPaging",
			"RowsPerPage",
			"ShowCategorySelector",
			"ShowSearch",
			"DocumentLinkField"
			};

    /**
     * Every input that belongs to document form pages; updateDocSupport shows them all only when
     * DocumentSupport is MakeFormPages, and the narrower groups below then refine that choice.
     */
    static String docFormInputs[] = {
			"DocViewPageURL",
			"DocViewHTMLTemplateFile",
			"DocEditPageURL",
			"DocEditHTMLTemplateFile",
			"DocCreatePageURL",
			"DocCreateHTMLTemplateFile",
			"FormControlType",
			"DocViewField",
			"AddDocEditColumn",
			"AddDocDeleteColumn",
			"DocViewEnabled",
			"DocEditEnabled",
			"DocCreateEnabled",
			"DocEditColumnType",
			"DocDeleteColumnType",
			"DocSchemaFormName",
			"DocCreateAgentName",
			"MakeDocUIFromSchema",
			"DocSaveAgentName",
			"DocDeleteEnabled",
			"DocDeleteConfirm",
			"CreateSampleHTML",
			"EnableInputValidation"
			};

    /**
     * Shown only when DocumentSupport is DominoLaunch; DocumentLinkField also appears in
     * viewInputs.
     */
    static String docLaunchInputs[] = {
		"DocumentLinkField",
    };

    /**
     * Several names here repeat names in docFormInputs, so the later setVisibility call in
     * updateDocSupport decides their final state.
     */
    static String viewDocumentInputs[] =  {
    		"DocViewField",
    		"DocEditEnabled",
			"DocViewPageURL",
			"DocViewHTMLTemplateFile"
		    };

    static String editDocumentInputs[] =  {
    		"AddDocEditColumn",
			"DocSaveAgentName",
    		"DocEditColumnType",
    		"DocEditPageURL",
			"DocEditHTMLTemplateFile"
		    };
    static String createDocumentInputs[] =  {
    		"DocCreateAgentName",
   			"DocCreatePageURL",
    		"DocCreateHTMLTemplateFile"
		    };
    static String deleteDocumentInputs[] =  {
    		"AddDocDeleteColumn",
    		"DocDeleteColumnType",
    		"DocDeleteConfirm"
		    };
    /**
     * DocEditColumnType also appears in editDocumentInputs; this group is applied after it, so its
     * stricter condition wins.
     */
    static String docEditLinkInputs[] =  {
    		"DocEditColumnType"
		    };
    static String docDeleteLinkInputs[] =  {
    		"DocDeleteColumnType"
		    };

     /**
      * Fields must be assigned before the list and visibility helpers run, because
      * setLinkColumnChoices, updateViewList and updateDocSupport read them directly. Returns null
      * for no error; list failures are reported through the context instead.
      */
     public String initializeInputs(boolean isNewBuilderCall) {
    	 linkFieldInput = context.findInputDefinition("DocumentLinkField");
    	 docViewFieldInput = context.findInputDefinition("DocViewField");
    	 docEditAddColumnInput = context.findInputDefinition("AddDocEditColumn");
    	 docDeleteAddColumnInput = context.findInputDefinition("AddDocDeleteColumn");
    	 databaseNameInput = context.findInputDefinition("DatabaseName");
    	 viewNameInput = context.findInputDefinition("ViewName");
    	 doDataPagingInput = context.findInputDefinition("DoDataPaging");
    	 docSchemaFormNameInput = context.findInputDefinition("DocSchemaFormName");

    	 // updateViewList fills the agent list on DocSaveAgentName, and updateDocSupport then
    	 // copies it to DocCreateAgentName.
    	 agentNameInput = context.findInputDefinition("DocSaveAgentName");
    	 docCreateAgentNameInput = context.findInputDefinition("DocCreateAgentName");

    	 docSupportInput = context.findInputDefinition("DocumentSupport");

    	 connectionFile = context.findInputDefinition("ConnectionFile");
    	 // The choices are the .properties file names in the Domino config directory, headed by a
    	 // blank entry.
    	 connectionFile.setArgument("listDataObject", getPropertiesFileList());

        if ( isNewBuilderCall ) {
            DataPageCoordinator.initializeHTMLTemplateFileField("DocViewHTMLTemplateFile", context);
            DataPageCoordinator.initializeHTMLTemplateFileField("DocEditHTMLTemplateFile", context);
            DataPageCoordinator.initializeHTMLTemplateFileField("DocCreateHTMLTemplateFile", context);
            DataPageCoordinator.initializeHTMLTemplateFileField("DisplayHTMLTemplateFile", context);
        }
    	// Make sure that all the database, view, schema etc. lists are filled in
    	// for an existing builder call that already names a database.
    	if ( !isNewBuilderCall && databaseNameInput.getString() != null) {
            // Passing false keeps stored link, view-field, view and form selections even if the
            // server no longer lists them, so opening a saved call does not blank them. Database
            // list errors are ignored here because that list only fills choices.
            setLinkColumnChoices(false);
    		updateViewList(databaseNameInput.getString(),false);
    		updateDatabaseList(true);
    	}
        // Runs after the lists are loaded, so updateDocSupport can copy the agent list that
        // updateViewList just set.
        updateRowsVisibility();
        updateDocSupport();

    	return null;  // No error message
    }

    /**
     * Names with no matching input are skipped, so a group may name inputs this builder lacks.
     */
    protected void setVisibility (String inputNames[],boolean visible) {
    	for( int i=0; i< inputNames.length; i++) {
    		DynamicBuilderInputDefinition def = context.findInputDefinition(inputNames[i]);
    		if (def != null) {
    			def.setVisible(visible);
    		}
    	}
    }
    /**
     * A missing boolean input counts as unchecked, which hides the whole group.
     */
    protected void setVisibilityFromBoolean(String inputNames[],String booleanInputName ) {
    	DynamicBuilderInputDefinition input = context.findInputDefinition(booleanInputName);
    	boolean visible = false;
    	if (input != null) {
    		visible = input.getBoolean();
    	}
    	setVisibility(inputNames,visible);

    }
    /**
     * Unlike setVisibilityFromBoolean, a missing input counts as checked, so groups keyed on it
     * stay visible.
     */
    protected boolean isChecked(String booleanInputName) {
    	DynamicBuilderInputDefinition input = context.findInputDefinition(booleanInputName);
    	boolean checked = true;
    	if (input != null) {
    		checked = input.getBoolean();
    	}
    	return(checked);
    }

    /**
     * The call order matters because groups overlap, and each later call overrides earlier ones
     * for shared names. For example, with MakeFormPages selected and DocViewEnabled unchecked,
     * docFormInputs first shows DocViewField and viewDocumentInputs then hides it. Edit inputs
     * also require viewing to be enabled.
     */
    protected void updateDocSupport() {
    	boolean showDocFormInputs = "MakeFormPages".equals(docSupportInput.getString());
    	setVisibility(docFormInputs,showDocFormInputs);
    	setVisibility(docLaunchInputs,"DominoLaunch".equals(docSupportInput.getString()));

    	setVisibility(viewDocumentInputs,showDocFormInputs && isChecked("DocViewEnabled"));
    	setVisibility(editDocumentInputs,showDocFormInputs  && isChecked("DocEditEnabled") && isChecked
    			("DocViewEnabled"));
    	// The edit link column type shows only when AddDocEditColumn, DocEditEnabled and
    	// DocViewEnabled all hold.
    	setVisibility(docEditLinkInputs, showDocFormInputs  && docEditAddColumnInput.getBoolean() &&isChecked
    			("DocEditEnabled") && isChecked("DocViewEnabled"));
    	setVisibility(createDocumentInputs,showDocFormInputs  && isChecked("DocCreateEnabled"));
    	setVisibility(deleteDocumentInputs,showDocFormInputs  && isChecked("DocDeleteEnabled"));
    	setVisibility(docDeleteLinkInputs, showDocFormInputs  && docDeleteAddColumnInput.getBoolean() && isChecked
    			("DocDeleteEnabled"));

    	// Keeps the create-agent choices identical to the save-agent list; if that input has no
    	// list argument, null is set.
    	docCreateAgentNameInput.setArgument("listDataObject",agentNameInput.getArguments().get("listDataObject"));
    }


    /**
     * Superclass handling runs first so the database and view lists are current before column
     * choices are rebuilt. Always returns true because needRefresh is never cleared, so the editor
     * refreshes after every change.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    	boolean retval = super.processInputChange(changed);

    	boolean needRefresh=true;

        // Changes to the database, the view or the database list go to the else branch; every
        // other input is matched by name below.
        if ( changed != databaseNameInput && changed != viewNameInput && !changed.getName().equals("GetDatabaseList") ) {
            if ( changed.getName().equals("DoDataPaging") )
            	updateRowsVisibility();
            else if ( changed.getName().equals("CreateSampleHTML") ) {
                String filename = changed.getInputEditor().getStringData();
                // Appends ".html" only when no dot follows the last path separator. "dir/sample"
                // becomes "dir/sample.html", while "page.htm" is kept. A blank name stays as typed.
                if ( filename != null && filename.trim().length() > 0 && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar) )
                    filename = filename + ".html";
                changed.setString(filename);
            }
            else if ( changed.getName().equals("CreateResourceBundle") ) {
                String filename = changed.getInputEditor().getStringData();
                // Same rule as the sample HTML name, with .properties as the default extension:
                // "bundle" becomes "bundle.properties".
                if ( filename != null && filename.trim().length() > 0 && filename.lastIndexOf('.') <= filename.lastIndexOf(File.separatorChar) )
                    filename = filename + ".properties";
                changed.setString(filename);
            }
        } else {
            // True clears link and view-field selections that the new view no longer offers; the
            // create-agent choices are then re-synced with the possibly reloaded agent list.
            setLinkColumnChoices(true);
            docCreateAgentNameInput.setArgument("listDataObject",agentNameInput.getArguments().get("listDataObject"));
            if ( changed == viewNameInput )
                ;
        }
    	// Runs for every change, so visibility always follows the current DocumentSupport and
    	// checkbox values.
    	updateDocSupport();
        manageButtons();

    	if (needRefresh) {
    		retval = true;
    	}
    	return(retval);
    }

    private void updateRowsVisibility() {
    // The RowsPerPage input is not visible until the user selects a view.
        context.findInputDefinition("RowsPerPage").setVisible(
        		doDataPagingInput.getBoolean() &&
        		viewNameInput.getString() != null);
    }

    /**
     * Fetches the selected view's column names through DominoUtil and offers them, after a leading
     * blank entry, to DocumentLinkField and DocViewField, which share one Vector. Null or empty
     * names are dropped, so columns ["Title", "", "Date"] give choices ["", "Title", "Date"].
     */
    protected void setLinkColumnChoices(boolean processingInputChange) {
        Properties properties = getConnectionProperties();
		DominoUtil util = new DominoUtil(properties);
        util.setDatabaseName(databaseNameInput.getString());
        util.setViewName(viewNameInput.getString());
        Vector columnNames = util.getColumnNames();
    	// With no columns, the existing choices are left unchanged and the helper is released.
    	if ( columnNames.size() == 0 ) {
    		util.cleanup();
    		return;
    	}
        Vector choices = new Vector();
        choices.add("");
        for ( int i = 0; i < columnNames.size(); i++ ) {
            String field = (String) columnNames.get(i);
            if ( field != null && field.length() > 0 )
                choices.add(field);
        }

		linkFieldInput.setArgument("listDataObject", choices);
		docViewFieldInput.setArgument("listDataObject", choices);

		// If only the blank entry survives, checkListInput keeps the current values because the
		// list has a single element.
		if (processingInputChange) {
			checkListInput( linkFieldInput, choices );
			checkListInput( docViewFieldInput, choices );
		}

		util.cleanup();
    }

    /**
     * Each message input is shown only when its button input holds a name, and its text is the
     * localized message with that name as argument {0}.
     */
    protected void manageButtons() {
        DynamicBuilderInputDefinition def;
        String str;

        // Sample HTML button
        def = context.findInputDefinition("CreateSampleHTML");
        str = def.getString();
        def = context.findInputDefinition("CreateSampleMessage");
        if ( str == null || str.length() == 0 )
            def.setVisible(false);
        else {
            def.setVisible(true);
            String msgBase = DominoMessages.getString("DominoPortletCoordinator_sample_html_created_when_builder_accepted");
            String[] strArray = new String[] { str };
            msgBase = MessageFormat.format(msgBase, strArray);
            def.setString(msgBase);
        }

        // Sample ResourceBundle button
        def = context.findInputDefinition("CreateResourceBundle");
        str = def.getString();
        def = context.findInputDefinition("CreateResourceBundleMessage");
        if ( str == null || str.length() == 0 )
            def.setVisible(false);
        else {
            // Show the new resource bundle name
            def.setVisible(true);
            String msgBase = DominoMessages.getString("DominoPortletCoordinator_sample_resource_bundle_created_when_builder_accepted");
            Object[] strArray = new Object[] { str };
            msgBase = MessageFormat.format(msgBase, strArray);
            def.setString(msgBase);

            // FieldResourceBundleName
            def = context.findInputDefinition("FieldResourceBundleName");
            // The typed bundle name is passed to
            // DataViewPortletCoordinator.setResourceBundleNameIfEmpty together with the
            // FieldResourceBundleName input.
            DataViewPortletCoordinator.setResourceBundleNameIfEmpty(def, str);
        }
    }
}
