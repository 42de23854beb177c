/*
 * Drives a multi-page database wizard. It binds the wizard's inputs by name, reacts to page
 * activations and input changes, and writes SQL statements, parameter structures and column lists
 * back into other inputs. initializeInputs must run first, because every handler reads the input
 * definitions it stores in defs. Choosing a data source loads the table choices. Choosing a master
 * table fetches its schema, primary key and columns, and lists the related tables as detail
 * choices; choosing a detail table reads key metadata to decide which way the join runs. The
 * fields masterTable, detailTable, dbSchema, masterPK, detailPK, detailFK, parentChild and
 * childParent carry that state between handlers, and terminate merges the per-table column lists
 * before asking the context to generate.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p>DatabaseViewAndFormCoordinator manages the behavior of the HTML
 * forms used in the DatabaseViewAndFormWizard. Specifically, it updates the inputs among
 * the various wizard input pages based on user choices. It also takes user input
 * and uses it to formulate: 1) the SQL statement for the primary query 2)
 * the SQL statement for the secondary query (if necessary) 3) the entity names
 * for the master and detail tables
 *
 * </p>
 *
 */
public class DatabaseViewAndFormCoordinator extends SqlCallCoordinator implements
		PageActivationListener {

    /**
     * Only the superclass constructor runs here; no wizard input is bound until initializeInputs
     * has filled defs.
     */
    public DatabaseViewAndFormCoordinator() {
        super();
    }

    /**
     * Holder for every input definition this coordinator reads or writes. Its fields are null
     * until initializeInputs assigns them, and processInputChange matches the changed input
     * against them by reference.
     */
    InputDefinitions defs = new InputDefinitions();

    //boolean to track if you have parent-child table relationship
    boolean parentChild;

    // variables for SQL db access
    String dbSchema = null;
    /**
     * Keys structure holding one Key per join column, each with DETAIL_TABLE, DETAIL_COLUMN and
     * LINK_COLUMN. setDetailFK rebuilds it and resetDetail nulls it. Several builders read only
     * its first Key, so a composite link contributes just its first column pair there.
     */
    IXml detailFK = null;
    /**
     * Primary keys of the detail table, or the very masterPK structure when setDetailPK finds no
     * detail table yet.
     */
    IXml detailPK = null;
    /**
     * Entity name of the detail table. setDetailPK sets it to masterTable while it is null,
     * processDetailRecordsChange sets it to masterTable for the selectedRecord mode, and
     * resetDetail clears it.
     */
    String detailTable = null;
    String foreignKey = null;
    /**
     * PrimaryKeys structure of the master table. setMasterPK fetches it from server metadata and
     * checkForEmptyKeys adds a COLUMN_ID to each key. For a table without a primary key,
     * processPKColumnChange replaces it with a single key built from the user's chosen column.
     */
    IXml masterPK = null;
    /**
     * Entity name of the chosen master table. processMasterTableChange nulls it before resolving
     * the new choice, and handleMasterViewConfigurationPage refuses to set up the page while it is
     * null.
     */
    String masterTable = null;
    IXml primaryKey = null;
    /**
     * The key structure that setDetailStatement last passed to genClause: masterPK in
     * selectedRecord mode and detailFK otherwise.
     */
    IXml detailKey = null;
    /**
     * Set by setDetailFK when the detail table imports no keys, so the link comes from the
     * master's exported keys instead. It is cleared together with parentChild whenever the detail
     * table is removed or reset.
     */
    boolean childParent = false;

    //temp variables to store pre and post-merge column info
    IXml primaryColumns = null;
    /**
     * This field and primaryColumns are reloaded by checkForDuplicateColumns on each merge.
     * addColumnVarSyntax later renames shared columns inside primaryColumns, so that load must
     * happen first.
     */
    IXml secondaryColumns = null;

    /**
     * Looks up each wizard input by its name constant and stores it in defs, so it must run before
     * any page or change handler. Its return value is always null.
     */
    public String initializeInputs(boolean isNewBuilderCall) {

        defs.createPortlet = context
                .findInputDefinition(Constants.CreatePortlet);
        defs.detailPage = context.findInputDefinition(Constants.DetailPage);
        defs.enablePaging = context
                .findInputDefinition(Constants.EnablePaging);
        defs.backButtonLabel = context
                .findInputDefinition(Constants.BackButtonLabel);
        defs.sqlDataSource = context
                .findInputDefinition(Constants.SqlDataSource);
        defs.fields = context.findInputDefinition(Constants.Fields);
        defs.abilityToUpdate = context
                .findInputDefinition(Constants.AbilityToUpdate);
        defs.keyField = context.findInputDefinition(Constants.KeyField);
        defs.insertStatement = context
                .findInputDefinition(Constants.InsertStatement);
        defs.masterDetail = context
                .findInputDefinition(Constants.MasterDetail);
        defs.showPagingButtons = context
                .findInputDefinition(Constants.ShowPagingButtons);
        defs.tableTemplateFile = context
                .findInputDefinition(Constants.TableTemplateFile);
        defs.sQLStatement = context
                .findInputDefinition(Constants.SQLStatement);
        defs.deleteStatement = context
                .findInputDefinition(Constants.DeleteStatement);
        defs.abilityToDelete = context
                .findInputDefinition(Constants.AbilityToDelete);
        defs.detailStatement = context
                .findInputDefinition(Constants.DetailStatement);
        defs.button_Label = context
                .findInputDefinition(Constants.Button_Label);
        defs.abilityToInsert = context
                .findInputDefinition(Constants.AbilityToInsert);
        defs.pageSize = context.findInputDefinition(Constants.PageSize);
        defs.masterTable = context
                .findInputDefinition(Constants.MasterTable);
        defs.detailTable = context
                .findInputDefinition(Constants.DetailTable);
        defs.keyColumn = context.findInputDefinition(Constants.KeyColumn);
        defs.rowsToDisplay = context
                .findInputDefinition(Constants.RowsToDisplay);
        defs.viewPage = context.findInputDefinition(Constants.ViewPage);
        defs.dataSourcePassword = context
                .findInputDefinition(Constants.DataSourcePassword);
        defs.dataSourceUser = context
                .findInputDefinition(Constants.DataSourceUser);
        defs.detailColumnManager = context
                .findInputDefinition(Constants.DetailColumnManager);
        defs.displayFormat = context
                .findInputDefinition(Constants.DisplayFormat);
        defs.nameLabels = context.findInputDefinition(Constants.NameLabels);
        defs.nameValues = context.findInputDefinition(Constants.NameValues);
        defs.fetchEntityNames = context
                .findInputDefinition(Constants.FetchEntityNames);
        defs.deleteColumn = context
                .findInputDefinition(Constants.DeleteColumn);
        defs.entityTypeToFetch = context
                .findInputDefinition(Constants.EntityTypeToFetch);
        defs.catalogPattern = context
                .findInputDefinition(Constants.CatalogPattern);
        defs.schemaPattern = context
                .findInputDefinition(Constants.SchemaPattern);
        defs.entityPattern = context
                .findInputDefinition(Constants.EntityPattern);
        defs.masterTableColumnInfo = context
                .findInputDefinition(Constants.MasterTableColumnInfo);
        defs.detailTableColumnInfo = context
                .findInputDefinition(Constants.DetailTableColumnInfo);
        defs.tableOperations = context
                .findInputDefinition(Constants.TableOperations);
        defs.masterDeleteColumnStyle = context
                .findInputDefinition(Constants.MasterDeleteColumnStyle);
        defs.masterDeleteColumn = context
                .findInputDefinition(Constants.MasterDeleteColumn);
        defs.detailDeleteColumnStyle = context
                .findInputDefinition(Constants.DetailDeleteColumnStyle);
        defs.detailDeleteColumn = context
                .findInputDefinition(Constants.DetailDeleteColumn);
        defs.masterDeleteStatement = context
                .findInputDefinition(Constants.MasterDeleteStatement);
        defs.detailDeleteStatement = context
                .findInputDefinition(Constants.DetailDeleteStatement);
        defs.allowDetailDelete = context
                .findInputDefinition(Constants.AllowDetailDelete);
        defs.allowDetailInsert = context
                .findInputDefinition(Constants.AllowDetailInsert);
        defs.allowDetailUpdate = context
                .findInputDefinition(Constants.AllowDetailUpdate);
        defs.masterUpdateStatement = context
                .findInputDefinition(Constants.MasterUpdateStatement);
        defs.masterUpdateParameters = context
                .findInputDefinition(Constants.MasterUpdateParameters);
        defs.detailUpdateStatement = context
                .findInputDefinition(Constants.DetailUpdateStatement);
        defs.detailUpdateParameters = context
                .findInputDefinition(Constants.DetailUpdateParameters);
        defs.insertParameters = context
                .findInputDefinition(Constants.InsertParameters);
        defs.detailInsertStatement = context
                .findInputDefinition(Constants.DetailInsertStatement);
        defs.detailInsertParameters = context
                .findInputDefinition(Constants.DetailInsertParameters);
        defs.orderBy = context.findInputDefinition(Constants.OrderBy);
        defs.mainView = context.findInputDefinition(Constants.MainView);
        defs.mainViewFormat = context
                .findInputDefinition(Constants.MainViewFormat);
        defs.categorizeResults = context
                .findInputDefinition(Constants.CategorizeResults);
        defs.showPrimaryAndSecondaryFields = context
                .findInputDefinition(Constants.ShowPrimaryAndSecondaryFields);
        defs.detailStatementParameters = context
                .findInputDefinition(Constants.DetailStatementParameters);
        defs.masterDeleteParameters = context
                .findInputDefinition(Constants.MasterDeleteParameters);
        defs.showPrimaryAndSecondaryFields = context
                .findInputDefinition(Constants.ShowPrimaryAndSecondaryFields);
        defs.detailPrimaryAndSecondaryFields = context
                .findInputDefinition(Constants.DetailPrimaryAndSecondaryFields);
        defs.viewCategoryFields = context
                .findInputDefinition(Constants.ViewCategoryFields);
        defs.portletName = context
        		.findInputDefinition(Constants.PortletName);
        defs.portletTitle = context
        		.findInputDefinition(Constants.PortletTitle);
        defs.name = context
        		.findInputDefinition(Constants.Name);
        defs.detailLinkTag = context
        		.findInputDefinition(Constants.DetailLinkTag);
        defs.getDetailAction = context
        		.findInputDefinition(Constants.GetDetailAction);
        defs.getDetailArguments = context
        		.findInputDefinition(Constants.GetDetailArguments);
        defs.detailLinkInputMappings = context
        		.findInputDefinition(Constants.DetailLinkInputMappings);
		defs.masterTable1ColumnInfo = context
				.findInputDefinition(Constants.MasterTable1ColumnInfo);
		defs.masterTable1ColumnInfoNoSort = context
				.findInputDefinition(Constants.MasterTable1ColumnInfoNoSort);
		defs.masterTable2ColumnInfo = context
				.findInputDefinition(Constants.MasterTable2ColumnInfo);
		defs.detailTable1ColumnInfo = context
				.findInputDefinition(Constants.DetailTable1ColumnInfo);
		defs.detailTable2ColumnInfo = context
                .findInputDefinition(Constants.DetailTable2ColumnInfo);
		defs.masterTable1ShowAll = context
                .findInputDefinition(Constants.MasterTable1ShowAll);
		defs.masterTable1HideAll = context
                .findInputDefinition(Constants.MasterTable1HideAll);
		defs.masterTable2ShowAll = context
                .findInputDefinition(Constants.MasterTable2ShowAll);
	 	defs.masterTable2HideAll = context
                .findInputDefinition(Constants.MasterTable2HideAll);
	 	defs.detailTable1ShowAll = context
                .findInputDefinition(Constants.DetailTable1ShowAll);
	 	defs.detailTable1HideAll = context
                .findInputDefinition(Constants.DetailTable1HideAll);
	 	defs.detailTable2ShowAll = context
                .findInputDefinition(Constants.DetailTable2ShowAll);
        defs.detailTable2HideAll = context
                .findInputDefinition(Constants.DetailTable2HideAll);
        // The last group covers action buttons, the confirmation summary and key selection. A
        // branch in processInputChange can match only an input whose definition was stored here,
        // because the comparison is by reference.
        defs.updateSchemaSource = context.findInputDefinition(Constants.UpdateSchemaSource);
        defs.fetchDataSourceNames = context.findInputDefinition(Constants.FetchDataSourceNames);
        defs.confirmInputs = context.findInputDefinition(Constants.ConfirmInputs);
        defs.detailRecords = context.findInputDefinition(Constants.DetailRecords);
        defs.detailSingleRecord = context.findInputDefinition(Constants.DetailSingleRecord);
        defs.updateKeyFields = context.findInputDefinition(Constants.UpdateKeyFields);
        defs.insertSchemaSource = context.findInputDefinition(Constants.InsertSchemaSource);
        defs.addEditColumn = context.findInputDefinition(Constants.AddEditColumn);
        defs.masterTable1Revert = context.findInputDefinition(Constants.MasterTable1Revert);
        defs.masterTable2Revert = context.findInputDefinition(Constants.MasterTable2Revert);
        defs.detailTable1Revert = context.findInputDefinition(Constants.DetailTable1Revert);
        defs.pkColumn = context.findInputDefinition(Constants.PKColumn);
        return null;
    }

	/**
	 * Dispatches on the exact page ID string to the matching handle...Page method. A page with no
	 * branch gets no setup when it is activated.
	 */
	public void pageActivated(String pageID) {
		if (pageID.equals("ViewArrangement")) {
			if(defs.createPortlet.getBoolean());
		}

		if (pageID.equals("DataSource")) {
            handleDataSourcePage();
		}

        if (pageID.equals("MasterViewConfiguration")) {
            handleMasterViewConfigurationPage();
        }

        if (pageID.equals("DetailViewConfiguration")) {
			handleDetailViewConfigurationPage();
		}

        if (pageID.equals("RecordLevelOperations")) {
            handleRecordLevelOperationsPage();
        }

        if (pageID.equals("ConfirmInputs")) {
            handleConfirmInputsPage();
        }
	}

    /**
	 * -- the main input changed handler. Delegates to special-purpose processXXX
	 * methods as needed.
	 *
	 * @param changed
	 *            - input that changed
	 *
	 * @return boolean indicating update of UI
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // The branches are separate if statements rather than else-ifs, so every branch whose
        // field is the changed input runs. updateUI becomes true for most of them, but not for
        // name, abilityToDelete or abilityToInsert changes, and not for a data source that fails
        // verification.
        boolean updateUI = false;

        // processNameChange returns the word "None" when the name is valid; any other string is an
        // error text, shown in a message box while the value is kept.
        if(changed == defs.name) {
            String message = processNameChange();
            if(!message.equals("None")) {
            	context.messageBox(message);
            }
        }

        // Portlet inputs are copied from the current builder call name each time the option is
        // turned on.
        if(changed == defs.createPortlet) {
        	processCreatePortletChange();
            updateUI = true;
        }

        // Fetching data source names reruns the server lookup and the empty-list check, so the
        // user can retry after starting the server.
        if (changed == defs.fetchDataSourceNames) {
            processFetchDataSourceNamesChange();
            updateUI = true;
        }

        /* user picks datasource */
        if(changed == defs.sqlDataSource) {
        	// Only a data source that passes verification clears both table choices and reloads
        	// the table names. A failing one leaves the table inputs as they were, after
        	// checkDataSource has shown its errors.
        	if (checkDataSource()) {
	            defs.masterTable.removeValue();
	            defs.detailTable.removeValue();
	            processSqlDataSourceChange();
	            // After the reload, the text shown by each table chooser's editor is set to a
	            // single space.
	            defs.masterTable.getInputEditor().setStringData(" ");
	            defs.detailTable.getInputEditor().setStringData(" ");
	            updateUI = true;
        	}
        }

        /* radio user picks main view format */
        if(changed == defs.mainView) {
        	// Switching between single and multi view only shows or hides the merge choice; the
        	// statements are not rebuilt here.
        	processMainViewChange();
            updateUI = true;
        }

        /* user picks master table */
        if(changed == defs.masterTable) {
        	// A new master table resets any earlier detail selection and rebuilds the master SQL,
        	// keys, columns and detail choices.
        	processMasterTableChange();
            updateUI = true;
		 }

        // A key column chosen for a table without a primary key becomes the whole of masterPK.
        if (changed == defs.pkColumn) {
            processPKColumnChange();
            updateUI = true;
        }

        /* user picks detail table */
        if (changed == defs.detailTable) {
            // A non-null detail choice recomputes the detail keys and statement. A null one
            // returns the wizard to the single-table state: both relation flags cleared, main view
            // single, merge choice back to primary, and the detail column editor emptied and
            // hidden.
            if (defs.detailTable.getString() != null) {
                processDetailTableChange(defs.detailTable.getString());
            } else {
                childParent = false;
                parentChild = false;

                defs.mainView.setString("single");

                defs.showPrimaryAndSecondaryFields.setVisible(false);
                defs.showPrimaryAndSecondaryFields.setString("primary");

                defs.detailRecords.setVisible(false);

                defs.detailTable1ColumnInfo.removeValue();
                defs.detailTable1ColumnInfo.setVisible(false);
                defs.detailTable1HideAll.setVisible(false);
                defs.detailTable1ShowAll.setVisible(false);
                defs.detailTable1Revert.setVisible(false);

                // The emptied column info is fed back through the context's own change handling,
                // so the host sees the cleared value.
                refreshInput(defs.detailTable1ColumnInfo);
            }
            updateUI = true;
        }

        /* decision to merge or not */
        if (changed == defs.showPrimaryAndSecondaryFields) {
            // Choosing whether to merge master and detail rewrites the master SQL and the second
            // master column list.
            processShowPrimaryAndSecondaryFieldsChange();
            updateUI = true;
        }

        // Edits made inside the column managers need no recomputation; returning true only asks
        // for the UI to be redrawn.
        if (changed == defs.masterTable1ColumnInfo) {
            updateUI = true;
        }

		if (changed == defs.detailTable1ColumnInfo) {
            updateUI = true;
        }

        /* decision to display detail records or not */
        if (changed == defs.masterDetail) {
			processMasterDetailChange();
		    updateUI = true;
        }

        /* decision to merge detail table or not */
        if (changed == defs.detailPrimaryAndSecondaryFields) {
        	// Choosing whether to merge detail data rebuilds the detail statement and its
        	// parameters.
        	processDetailPrimaryAndSecondaryFieldsChange();
            updateUI = true;
        }

        /* user picks display format for detail data */
        if(changed == defs.mainViewFormat) {
            processMainViewFormatChange();
            updateUI = true;
         }

        // Any previous ORDER BY is replaced by the chosen column, and the context is cast to
        // Generator and asked to generate immediately, in addition to the generation in terminate.
        if(changed == defs.orderBy) {
            processOrderByChange();
            ((com.valvatia.editor.Generator) context).generate();
            updateUI = true;
         }

        // Delete and insert changes rewrite statement inputs but do not request a UI update.
        if (changed == defs.abilityToDelete) {
            processAbilityToDeleteChange();
        }

        if (changed == defs.abilityToInsert) {
            processAbilityToInsertChange();
        }

        // Update changes also add or remove the Edit column in the visible master column list, so
        // a redraw is requested.
        if (changed == defs.abilityToUpdate) {
            processAbilityToUpdateChange();
            updateUI = true;
        }

        // Switching between the selected-record and child-records modes changes which table and
        // keys the detail view uses.
        if (changed == defs.detailRecords) {
            processDetailRecordsChange();
            updateUI = true;
        }

        // Show All, Hide All and Revert for master table 1 act on the no-sort list in category
        // format and on the sortable list otherwise, matching which of the two
        // processMainViewFormatChange made visible.
        if (changed == defs.masterTable1ShowAll) {
            if(defs.mainViewFormat.getString().equals("category")) {
                setColumnStatus(defs.masterTable1ColumnInfoNoSort,"Show");
            } else {
                setColumnStatus(defs.masterTable1ColumnInfo,"Show");
            }
            updateUI = true;
        }

        // Revert rebuilds the list from server metadata. Every column returns to Show with its
        // name as heading, and an Edit column added by setMasterUpdateOptions is not part of the
        // rebuilt list.
        if (changed == defs.masterTable1Revert) {
            if(defs.mainViewFormat.getString().equals("category")) {
                setColumnInfo(masterTable, defs.masterTable1ColumnInfoNoSort, true);
            } else {
                setColumnInfo(masterTable, defs.masterTable1ColumnInfo, true);
            }
            updateUI = true;
        }

        // The second master list and both detail lists have no category variant, so their buttons
        // always act on one fixed list each.
        if (changed == defs.masterTable2ShowAll) {
            setColumnStatus(defs.masterTable2ColumnInfo,"Show");
            updateUI = true;
        }

        if (changed == defs.masterTable1HideAll) {
            if(defs.mainViewFormat.getString().equals("category")) {
                setColumnStatus(defs.masterTable1ColumnInfoNoSort,"Hide");
            } else {
                setColumnStatus(defs.masterTable1ColumnInfo,"Hide");
            }
            updateUI = true;
        }

        // The second master list describes the detail table's columns in a merged view, so its
        // revert reloads detailTable's columns rather than the master's.
        if (changed == defs.masterTable2Revert) {
            setColumnInfo(detailTable, defs.masterTable2ColumnInfo, true);
            updateUI = true;
        }

        if (changed == defs.masterTable2HideAll) {
            setColumnStatus(defs.masterTable2ColumnInfo,"Hide");
            updateUI = true;
        }

        if (changed == defs.detailTable1ShowAll) {
            setColumnStatus(defs.detailTable1ColumnInfo,"Show");
            updateUI = true;
        }

        // Revert for the detail list reloads detailTable's columns, each with Status Show and a
        // Sortable element.
        if (changed == defs.detailTable1Revert) {
            setColumnInfo(detailTable, defs.detailTable1ColumnInfo, true);
            updateUI = true;
        }

        if (changed == defs.detailTable2ShowAll) {
            setColumnStatus(defs.detailTable2ColumnInfo,"Show");
            updateUI = true;
        }

        if (changed == defs.detailTable1HideAll) {
            setColumnStatus(defs.detailTable1ColumnInfo,"Hide");
            updateUI = true;
        }

        if (changed == defs.detailTable2HideAll) {
            setColumnStatus(defs.detailTable2ColumnInfo,"Hide");
            updateUI = true;
        }
        return updateUI;
    }

    /**
     * builds the master primary key structure from the user-chosen key column
     */
    private void processPKColumnChange() {
        // masterPK is replaced, not extended. The new structure holds one PrimaryKey whose only
        // child is COLUMN_NAME, which genClause and the parameter builders read by that name.
        masterPK = XmlUtil.create("PrimaryKeys");
        IXml key = masterPK.addChildElement("PrimaryKey");
        key.addChildWithText("COLUMN_NAME", defs.pkColumn.getString());
    }

    /**
     * In selectedRecord mode the master table becomes its own detail, so the detail view shows the
     * one chosen master row and the detail column editors are hidden. Any other value takes the
     * detail table chosen in the wizard and shows the editors only when setDetailFK found that
     * table importing keys, that is, when parentChild is set.
     */
    private void processDetailRecordsChange() {
        if(defs.detailRecords.getString().equals("selectedRecord")) {
            //treat as master-detail
            detailTable = masterTable;
            processDetailTableChange(detailTable);
            defs.detailTable1ColumnInfo.setVisible(false);
            defs.detailTable1ShowAll.setVisible(false);
            defs.detailTable1HideAll.setVisible(false);
            defs.detailTable1Revert.setVisible(false);
            defs.detailSingleRecord.setBoolean(true);
        } else {
            //treat as master-detail
            detailTable = defs.detailTable.getString();
            processDetailTableChange(detailTable);
            // When parentChild is false, the editors and detailSingleRecord stay as
            // processDetailTableChange left them.
            if(!parentChild)
                return;
            defs.detailSingleRecord.setBoolean(false);
            defs.detailTable1ColumnInfo.setVisible(true);
            defs.detailTable1ShowAll.setVisible(true);
            defs.detailTable1HideAll.setVisible(true);
            defs.detailTable1Revert.setVisible(true);
        }
    }

    /**
     * copies the builder call name into the portlet inputs when a portlet is
     * to be created and toggles the portlet title input
     *
     */
    private void processCreatePortletChange() {
    	// Each time the box is checked, both portlet name and title are overwritten with the
    	// builder call name, discarding earlier edits. Unchecking only hides the title and keeps
    	// the values.
    	if(defs.createPortlet.getBoolean()) {
    		defs.portletName.setString(defs.name.getString());
    		defs.portletTitle.setString(defs.name.getString());
    		defs.portletTitle.setVisible(true);
    	} else {
    		defs.portletTitle.setVisible(false);
    	}
    }

    /**
     * generates a comma-delimited string list from a set of values in a RowSet
     * structure
     *
     * @param inputStructure -
     *            the input structure to generate the list from
     * @param elementName -
     *            the element whose text is collected from each row
     */
    protected String genStringList(IXml inputStructure, String elementName) {
        // Collects the element text of each child row, then joins the items. Each item, the last
        // included, is followed by a comma: rows A and B give "A,B," and a structure with no
        // children gives the empty string.
        ArrayList listItems = new ArrayList();
        String listLabels = "";
        for (IXml element = inputStructure.getFirstChildElement(); element != null; element = element
                .getNextSiblingElement()) {
            listItems.add(element.getText(elementName));
        }

        for (Iterator listIterator = listItems.iterator(); listIterator
                .hasNext();) {
            listLabels = new StringBuffer().append(listLabels).append(
                    listIterator.next().toString()).append(",").toString();
        }

        return listLabels;
    }

    /**
     * generates a SQL clause for a SQL statement using the specified key column
     *
     * @return String representation of the SQL clause
     */
    private String genClause(IXml keyList) {
        // Writes one "column = ?" term per key, joined by " AND ". It prefers DETAIL_COLUMN,
        // present in detailFK entries, and falls back to COLUMN_NAME, used in primary key entries.
        // Keys ID and CODE give "ID = ? AND CODE = ?"; an empty key list gives an empty clause.
        StringBuffer clause = new StringBuffer("");

        for (IXml key = keyList.getFirstChildElement(); key != null; key = key
                .getNextSiblingElement()) {
            if(key.findElement("DETAIL_COLUMN") != null) {
                clause.append(new StringBuffer().append(key.getText("DETAIL_COLUMN")).append(" = ?").toString());
            } else {
                clause.append(new StringBuffer().append(key.getText("COLUMN_NAME")).append(" = ?").toString());
            }
            // The separator is added only when another key follows, so no AND is left dangling at
            // the end.
            if (key.getNextSiblingElement() != null)
                clause.append(" AND ");
        }
        return clause.toString();
    }

    /**
     * generates a complete list of column information for a give table
     *
     * @return XML representation of the list
     */
    private IXml getTableColumnInfo(String tableName) {
        // Fetches column metadata under the current dbSchema and copies each COLUMN_NAME into a
        // new COLUMN_ID child. addColumnVarSyntax later looks columns up by COLUMN_ID in
        // primaryColumns, which is loaded through this method.
        IXml tableColumnInfo = super.fetchMetaDataFromServer(SqlDbMetaDataService.getTableColumnsServiceInstance(), getDataSourceInputs(), "", dbSchema, tableName);
        for (IXml column = tableColumnInfo.getFirstChildElement();column != null;column = column.getNextSiblingElement()) {
            column.addChildWithText("COLUMN_ID", column.getText("COLUMN_NAME"));
        }
        return tableColumnInfo;
    }

    /**
     * page activation setup if user navigates to page "Confirm Inputs"
     *
     */
    private void handleConfirmInputsPage() {
        // With detail support on, the detail statement, its parameters and the detail column list
        // are recomputed, except when the detail view merges both tables; that case was built
        // earlier by setDetailJoinOptions. The link action, input mappings and link tag are then
        // rebuilt from the current keys.
        if (defs.masterDetail.getBoolean()) {
            if (!defs.detailPrimaryAndSecondaryFields.getString().equals("both")) {
                setDetailStatement();
                setDetailStatementParameters(detailFK);
                setColumnInfo(detailTable, defs.detailTable1ColumnInfo , true);
            }
            setDetailActionAndArgs();
            setDetailLinkInputMappings();
            // In selectedRecord mode the parameters are written again from masterPK.
            // setDetailStatementParameters picks masterPK in that mode whatever argument it
            // receives.
            if(defs.detailRecords.getString().equals("selectedRecord"))
                setDetailStatementParameters(masterPK);
            setDetailLink();
        } else {
            // Without detail support, the combined detail column info is hidden unless the main
            // view is single.
            if (!defs.mainView.getString().equals("single")) {
                defs.detailTableColumnInfo.setVisible(false);
            }
        }
        // The summary is rebuilt on every visit, whatever the detail setting.
        populateConfirmInputs();
    }

    /**
     * page activation setup if user navigates to page "Detail View Configuration"
     *
     */
    private void handleDetailViewConfigurationPage() {
        // The childRecords mode shows the detail column editor and its buttons. Otherwise they are
        // hidden only when no detail table is chosen; in selectedRecord mode with a table chosen,
        // they keep their current visibility.
        if(defs.detailRecords.getString().equals("childRecords")) {
            defs.detailTable1ColumnInfo.setVisible(true);
            defs.detailTable1HideAll.setVisible(true);
            defs.detailTable1ShowAll.setVisible(true);
            defs.detailTable1Revert.setVisible(true);
        } else if(defs.detailTable.getString() == null) {
            defs.detailTable1ColumnInfo.setVisible(false);
            defs.detailTable1HideAll.setVisible(false);
            defs.detailTable1ShowAll.setVisible(false);
            defs.detailTable1Revert.setVisible(false);
        }
    }

    /**
     * page activation setup if user navigates to page "Record Level Operations"
     *
     */
    private void handleRecordLevelOperationsPage() {
        // The detail-records choice is hidden for a single main view or when no detail table is
        // set. It is not shown again here; processDetailTableChange and setDisplayFormatOptions do
        // that.
        if ("single".equals(defs.mainView.getString()) || defs.detailTable.getString() == null) {
            defs.detailRecords.setVisible(false);
        }
    }

    /**
     * page activation setup if user navigates to page "MasterViewConfiguration"
     *
     */
    private void handleMasterViewConfigurationPage() {
        // A missing master table warns and skips the setup below.
        if(masterTable == null) {
            super.showMessage("You need to specify a primary table name to proceed." +
                    "\n\nReturn to the previous page to specify this table name.");
            return;
        }

        // In single view, setDetailPK reuses masterTable and masterPK as the detail table and key
        // while detailTable is still null. setDetailFK then maps each master key column to itself
        // as both detail and link column.
        if(defs.mainView.getString().equals("single")) {
            setDetailPK();
            setDetailFK();
        }

        // childParent is set only by setDetailFK's exported-key branch; in that case the merge
        // choice is offered on this page.
        if(childParent) {
            defs.showPrimaryAndSecondaryFields.setVisible(true);
        }

        // While both tables are merged, the second master column list is rebuilt from detailTable
        // each time the page opens, so edits to it do not survive a revisit. Otherwise the list
        // and its three buttons are hidden.
        if (defs.showPrimaryAndSecondaryFields.getString().equals("both")) {
            setColumnInfo(detailTable, defs.masterTable2ColumnInfo, true);
        } else {
            defs.masterTable2ColumnInfo.setVisible(false);
            defs.masterTable2ShowAll.setVisible(false);
            defs.masterTable2HideAll.setVisible(false);
            defs.masterTable2Revert.setVisible(false);
        }
    }

    /**
     * page activation setup if user navigates to "Data Source" page
     *
     */
    private void handleDataSourcePage() {
       // A failure to fetch data source names, such as a server that is not running, becomes a
       // message instead of escaping the page activation. The empty-list check and the chooser
       // resizing run in either case.
       try {
            if (super.handleFetchDataSourceNamesChange(defs.sqlDataSource, false)) {
            } else {
            }
        } catch (Exception e) {
          super.showMessage("Your server needs to be running for the Database View and Form Wizard to run.");
        }
        checkForNullDataSource();
        modifyDbInputs();
    }

    /**
     * changes size and presentation of db-related wizard inputs
     */
    private void modifyDbInputs() {
        // The chooser is hidden while its width and height arguments are set to 300 and 100, then
        // shown again.
        defs.masterTable.setVisible(false);
        defs.masterTable.getInputEditor().setArgument("width", "300");
        defs.masterTable.getInputEditor().setArgument("height", "100");
        defs.masterTable.setVisible(true);
    }

    /**
     * manages decisions to merge/un-merge data from detail tables when
     * detailPrimaryAndSecondaryFields radio button to changes state
     *
     */
    private void processDetailPrimaryAndSecondaryFieldsChange() {
        // The statements are rebuilt first; only the value "both" then shows the Show All and Hide
        // All buttons of the second detail list.
        setDetailJoinOptions();
        if(defs.detailPrimaryAndSecondaryFields.getString().equals("both")) {
            defs.detailTable2ShowAll.setVisible(true);
            defs.detailTable2HideAll.setVisible(true);
        } else {
            defs.detailTable2ShowAll.setVisible(false);
            defs.detailTable2HideAll.setVisible(false);
        }
     }

    /**
     * manages decisions to add and show/hide detail records when the
     * masterDetail checkbox changes state
     *
     */
    private void processMasterDetailChange() {
        // setDisplayFormatOptions sets visibility for the general case first. In single main view
        // the detail view is then forced to one record and the editors it may have shown are
        // hidden again; calling it afterwards would undo these hides.
        setDisplayFormatOptions();
        if(defs.masterDetail.getBoolean()) {
            if(defs.mainView.getString().equals("single")) {
                defs.detailSingleRecord.setBoolean(true);
                defs.detailRecords.setVisible(false);
                defs.detailTable1ColumnInfo.setVisible(false);
                defs.detailTable1ShowAll.setVisible(false);
                defs.detailTable1HideAll.setVisible(false);
             }
         } else {
            defs.detailRecords.setVisible(false);
            defs.detailTable1ShowAll.setVisible(false);
            defs.detailTable1HideAll.setVisible(false);
        }
    }

    /**
     * manages decisions to merge/un-merge master table data when
     * showPrimaryAndSecondaryFields radio button to changes state
     *
     */
    private void processShowPrimaryAndSecondaryFieldsChange() {
        // setMasterJoinOptions rewrites the master SQL and, for "both", fills the second master
        // list with a copy of the detail column list. That copy is then replaced by a fresh server
        // listing of the detail table input's columns, and the list's buttons are shown.
        setMasterJoinOptions();
        if(defs.showPrimaryAndSecondaryFields.getString().equals("both")) {
            setColumnInfo(defs.detailTable.getString(), defs.masterTable2ColumnInfo, true);
            defs.masterTable2ShowAll.setVisible(true);
            defs.masterTable2HideAll.setVisible(true);
            defs.masterTable2Revert.setVisible(true);
        } else {
            defs.masterTable2ShowAll.setVisible(false);
            defs.masterTable2HideAll.setVisible(false);
            defs.masterTable2Revert.setVisible(false);
            defs.masterTable2ColumnInfo.setVisible(false);
        }
     }

    /**
     * manages changes for detail table in Master-Detail use case
     *
     */
    private void processDetailTableChange(String tableName) {
        // The detail column list is cleared first. For a chosen table, mainView is set to multi
        // before setDetailFK runs, because setDetailFK reads foreign-key metadata only when the
        // view is not single. The keys are fetched before setDetailStatement, which reads the
        // detailFK built just before.
        defs.detailTable1ColumnInfo.removeValue();
        if(defs.detailTable.getString() != null) {

        	defs.mainView.setString("multi");
            setDetailTable(tableName);
            setColumnInfo(detailTable, defs.detailTable1ColumnInfo, true);

            setDetailPK();
            setDetailFK();
            setDetailStatement();

            defs.detailRecords.setVisible(true);

            // When the detail table imports no keys, the merge choice is offered and the detail
            // view defaults to a single record.
            if(!parentChild) {
                defs.showPrimaryAndSecondaryFields.setVisible(true);
                defs.detailSingleRecord.setBoolean(true);
            }
        } else {
            // With no detail table, the wizard is put back into single-table form and the detail
            // column editor is emptied and hidden.
            defs.showPrimaryAndSecondaryFields.setVisible(false);
            defs.showPrimaryAndSecondaryFields.setString("primary");
            defs.detailTable1HideAll.setVisible(false);
            defs.detailTable1ShowAll.setVisible(false);
            defs.detailTable1Revert.setVisible(false);
            childParent = false;
            parentChild = false;

            defs.mainView.setString("single");
            defs.detailTable1ColumnInfo.removeValue();
            defs.detailTable1ColumnInfo.setVisible(false);
            refreshInput(defs.detailTable1ColumnInfo);
        }
       // The detail column info goes through the context's change handling on both paths, after
       // its value has been set or cleared.
       refreshInput(defs.detailTable1ColumnInfo);
    }

    private void processMainViewChange() {
        // The merge choice is shown only for a multi-table main view.
        if (defs.mainView.getString().equals("single"))
            defs.showPrimaryAndSecondaryFields.setVisible(false);
        else
            defs.showPrimaryAndSecondaryFields.setVisible(true);
    }

    /**
     * processes changes in SQL data source selection
     *
     */
    private void processSqlDataSourceChange() {
        // Every table choice and column list tied to the old data source is cleared before
        // setNameChoices loads table or procedure names from the new one.
        defs.masterTable.removeValue();
        defs.detailTable.removeValue();
        defs.masterTable1ColumnInfo.removeValue();
        defs.masterTable1ColumnInfoNoSort.removeValue();
        defs.masterTable2ColumnInfo.removeValue();
        defs.detailTable1ColumnInfo.removeValue();
        setNameChoices();
    }

    /**
     * processes changes in input triggered by user Fetching Datasources
     *
     */
    private void processFetchDataSourceNamesChange() {
        // Same fetch and empty-list check as handleDataSourcePage, without resizing the master
        // table chooser.
        try {
            if (super.handleFetchDataSourceNamesChange(defs.sqlDataSource, false)) {
            } else {
            }
        } catch (Exception e) {
          super.showMessage("Your server needs to be running for the Database View and Form Wizard to run.");
        }
        checkForNullDataSource();
    }

    /**
     * determines whether any datasources were found;
     * generates error dialog if the datasource list is empty
     * 
     */
    private void checkForNullDataSource() {
        // Treats a list argument whose string form is shorter than three characters as empty. A
        // standard Java list with no items prints as "[]", two characters, and any list with an
        // item prints at least three. When the list is empty, the Fetch DataSources button is
        // shown so the user can retry.
        if (defs.sqlDataSource.getArguments().get("listDataObject").toString().length() < 3 ){
            super.showMessage("No datasources found. Check to make sure the application server is running and that it has at least one JNDI datasource configured.\nClick the \"Fetch DataSources\" button to get the list of datasources once you resolve the problem.");
            defs.fetchDataSourceNames.setVisible(true);
        }
    }

    /**
     * generates errors for invalid characters in builder call names
     *
     */
    private String processNameChange() {
    	// Checks each character in order; a character not allowed anywhere in a Java identifier is
    	// reported first. The first character must also be allowed to start one. So "1Orders"
    	// yields the number message, "My-View" yields the class-name message, and an empty name
    	// passes with "None".
    	for(int i = 0; i < defs.name.getString().length(); i++) {
    		if (!Character.isJavaIdentifierPart(defs.name.getString().charAt(i))) {
    			return "Name must contain valid Java\u2122 class name";
    		}
    		if(i == 0) {
    			if (!Character.isJavaIdentifierStart(defs.name.getString().charAt(i))) {
    				return "Name must not begin with a number";
    			}
    		}
    	}
    	return "None";
    }

    /**
     * resets wizard inputs when selected detail table is altered
     *
     */
    private void resetDetail() {
        // Returns the detail side to its starting state: both relation flags, the table name and
        // its key structures are cleared, and the generated detail statement and parameters are
        // removed.
        parentChild = false;
        childParent = false;

        detailTable = null;
        //do an erase here
        defs.detailTable.removeValue();
        defs.detailTable1ColumnInfo.removeValue();
        defs.detailTableColumnInfo.removeValue();
        defs.detailTable1HideAll.setVisible(false);
        defs.detailTable1ShowAll.setVisible(false);

        defs.detailStatementParameters.removeValue();
        defs.detailStatement.removeValue();

        // The master-level operation checkboxes and the detail support option are made visible
        // again.
        defs.abilityToDelete.setVisible(true);
        defs.abilityToInsert.setVisible(true);
        defs.abilityToUpdate.setVisible(true);
        defs.masterDetail.setVisible(true);

        detailPK = null;
        detailFK = null;
    }

    private void processMasterTableChange() {
        //set masterTable based on user input
        masterTable = null;
        if(detailTable != null)
            resetDetail();
        setMasterTable();

        // set dbSchema value and related wizard SQL inputs
        if (checkMasterTableName()) {
            // dbSchema is set before everything else, because the statement, the primary key fetch
            // and the column listing all qualify the table with it. The view then returns to
            // tabular format with the sortable column list showing.
            setDbSchema();
            setSQLStatement();
            setMasterPK();
            setColumnInfo(masterTable, defs.masterTable1ColumnInfo, true);
            defs.masterTable1ColumnInfoNoSort.setVisible(false);
            defs.orderBy.setVisible(false);
            defs.mainViewFormat.setString("tabular");
            defs.masterTable1ColumnInfo.setVisible(true);
            // Tables linked to the new master through foreign keys become the detail table
            // choices.
            setFKColumnData();
        }
        // The master column list goes through change handling even when the table check failed.
        refreshInput(defs.masterTable1ColumnInfo);
    }

    /**
     * Pop up message dialogue to notify the user of a lack of primary key and
     * enables the selection of a unique column in the master table.
     *
     * @param tableName is the PK-less table.
     */
    private void handleNoPrimaryKey(String tableName) {
        // The message names the table. Afterwards the detail view is fixed to a single record and
        // the key column chooser, already filled by checkForEmptyKeys, is shown.
        super.showMessage("The " + tableName + " table does" +
                " not have a primary key.\n\n"
                + "As a result, the following steps in the wizard will allow you to work with just the "+ tableName + " table.\n\n"
                + "Please choose a column that will uniquely identify each row in the table.\n\n"
                + "To create more sophisticated models with the selected table, "
                + "declare a primary key for the table and/or foreign key relationships with" +
                 "other tables in the database.");
        //set 'Display Detail Records' radio param to `display a single selected record`
        defs.detailSingleRecord.setBoolean(true);
        defs.pkColumn.setVisible(true);
    }

    /**
     * refresh input definition;
     * calls processInputChange method for input def arg
     *
     * @param inputDef
     */
    private void refreshInput(DynamicBuilderInputDefinition inputDef) {
        // Passes the input to the context's Coordinator.processInputChange, so the host handles it
        // like a user change. Callers use this after setting an input's value from code.
        com.valvatia.editor.Coordinator coord = (com.valvatia.editor.Coordinator) context;
        coord.processInputChange(inputDef);
    }

    /**
     * set column status for all columns in columnInfo
     *
     * @param columnInfo
     */
    private void setColumnStatus(DynamicBuilderInputDefinition columnInfo, String HideOrShow) {
    	// Sets the Status text of each child Column to the given word, "Show" or "Hide" from the
    	// buttons, and stores the structure back with setXml.
    	IXml columns = columnInfo.getXml();
    	for(IXml column = columns.getFirstChildElement(); column != null; column = column.getNextSiblingElement()) {
    		column.setText("Column/Status", HideOrShow);
    	}
    	columnInfo.setXml(columns);
    }

    private void removeOrderByClause() {
        StringBuffer sqlStatement = new StringBuffer(defs.sQLStatement.getString());
        // Cuts everything from the first "ORDER BY" to the end of the statement; the newline
        // processOrderByChange writes before it stays. The search is case-sensitive, so only that
        // upper-case form is found, and a statement without it is left as it was.
        int orderByIndex = sqlStatement.toString().indexOf("ORDER BY");

        if(orderByIndex > -1) {
            sqlStatement = sqlStatement.replace(orderByIndex, sqlStatement.length(), "");
            defs.sQLStatement.setString(sqlStatement.toString());
        }
    }

    /**
     * manages changes to the user selection for main table view format
     *
     */
    private void processMainViewFormatChange() {
        // Category format fills the order-by choices with the master column names, turns
        // categorizing on and paging off, and swaps in the no-sort column list. Tabular format
        // does the reverse and strips any ORDER BY from the master statement.
        IXml masterColumns;
        boolean categorize = false;
        if(defs.mainViewFormat.getString().equals("category")) {
            categorize = true;
            masterColumns = getTableColumnInfo(masterTable);
            setInputListData(masterColumns, "COLUMN_NAME", defs.orderBy);
            defs.orderBy.setVisible(true);
            defs.categorizeResults.setBoolean(true);
            defs.enablePaging.setBoolean(false);
            defs.masterTable1ColumnInfo.setVisible(false);
            defs.masterTable1ColumnInfoNoSort.setVisible(true);
         } else {
            defs.orderBy.setVisible(false);
            defs.categorizeResults.setBoolean(false);
            defs.enablePaging.setBoolean(true);
            defs.masterTable1ColumnInfo.setVisible(true);
            defs.masterTable1ColumnInfoNoSort.setVisible(false);
            removeOrderByClause();
         }
         // The visible list is then rebuilt from the server with sort equal to categorize. The
         // no-sort list therefore gains a Sortable element set to "Not Sortable", while the
         // tabular list is rebuilt without one.
         if(categorize) {
            setColumnInfo(masterTable, defs.masterTable1ColumnInfoNoSort, categorize);
          } else {
           setColumnInfo(masterTable, defs.masterTable1ColumnInfo, categorize);
         }
    }

    /**
     * manages changes to the user selection for updating records;
     * called when user clicks checkbox option for updating records
     *
     */
    private void processAbilityToUpdateChange() {
        // Update options are set before the key fields. An InvocationTargetException from
        // setUpdateKeyFields is printed and not rethrown, so the change handler still returns
        // normally.
        setMasterUpdateOptions();
        try {
            setUpdateKeyFields();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * manages changes to the user selection for deleting records;
     * called when user clicks checkbox option for deleting records
     *
     */
    private void processAbilityToDeleteChange() {
        setMasterDeleteOptions();
    }

    /**
     * manages changes to the user selection for inserting records
     *
     */
    private void processAbilityToInsertChange() {
        setMasterInsertOptions();
    }

    /**
     * fills the given column information input with one entry per column
     * of the specified table
     *
     * @param tableName
     * @param input
     * @param sort whether to add a "Sortable" element to each column
     */
    private void setColumnInfo(String tableName, DynamicBuilderInputDefinition input, boolean sort) {
    	// Fetches the columns of tableName under the current dbSchema and builds one Column per
    	// row, with Name and Heading both the column name, Status Show and an empty Width. The
    	// input's whole value is replaced, so hidden columns, edited headings and an added Edit
    	// column are gone afterwards.
    	IXml tableColumns = super.fetchMetaDataFromServer(SqlDbMetaDataService.getTableColumnsServiceInstance(), getDataSourceInputs(), "", dbSchema, tableName);
    	IXml columnsInfo = XmlUtil.create("Columns");
        IXml tableColumn;
        for (IXml column = tableColumns.getFirstChildElement(); column != null; column = column.getNextSiblingElement()) {
            tableColumn = columnsInfo.addChildElement("Column");
            tableColumn.addChildWithText("Name", column.getText("COLUMN_NAME"));
            tableColumn.addChildWithText("Status", "Show");
            tableColumn.addChildWithText("Heading", column.getText("COLUMN_NAME"));
            tableColumn.addChildWithText("Width", "");
            if(sort)
                tableColumn.addChildWithText("Sortable", "Not Sortable");
        }
        input.setXml(columnsInfo);
    }

    /**
     * gets the database schema name for use when building queries
     *
     */
    private void setDbSchema() {
        // Derives the schema from the raw master table input through SqlUtilities. When that input
        // is null, dbSchema keeps its previous value.
        if(defs.masterTable.getString() != null) {
            dbSchema = SqlUtilities.getSchemaName(defs.masterTable.getString());
        }
     }

    private void setDetailDeleteStatement() {
    	defs.detailDeleteStatement.setString(new StringBuffer("DELETE FROM ").append(detailTable).append(" WHERE ").append(detailPK).append(" = ?").toString());
    }

    /**
     * builds the detail key structure (detail column and linked master column)
     * used as a WHERE clause when querying for records in the detail statement
     *
     */
    private void setDetailFK() {
    	// Rebuilds detailFK from scratch on each call. In single view, each master key maps to
    	// itself, with DETAIL_COLUMN and LINK_COLUMN both taken from its COLUMN_ID, and no
    	// metadata is fetched. masterPK must already be set, with COLUMN_ID added by
    	// checkForEmptyKeys.
    	detailFK = XmlUtil.create("Keys");

        if(defs.mainView.getString().equals("single")) {
            for (IXml key = masterPK.getFirstChildElement(); key != null; key = key.getNextSiblingElement()) {
                IXml detailFKKey = detailFK.addChildElement("Key");
                detailFKKey.addChildWithText("DETAIL_TABLE", key.getText("TABLE_NAME"));
                detailFKKey.addChildWithText("DETAIL_COLUMN", key.getText("COLUMN_ID"));
                detailFKKey.addChildWithText("LINK_COLUMN", key.getText("COLUMN_ID"));
            }
            return;
        }

    	// Both key lists of the detail table are fetched up front, but the exported list is used
    	// only when the imported one has no Key.
    	IXml detailExportedKeys = super.fetchMetaDataFromServer(SqlDbMetaDataService.getExportedKeysServiceInstance(), getDataSourceInputs(), "", "", detailTable);
    	IXml detailImportedKeys = super.fetchMetaDataFromServer(SqlDbMetaDataService.getImportedKeysServiceInstance(), getDataSourceInputs(), "", "", detailTable);

    	// Imported keys take precedence. Each key row whose FKTABLE_NAME is the detail table
    	// becomes detail column FKCOLUMN_NAME linked to master column PKCOLUMN_NAME. For example,
    	// ORDER_LINE.ORDER_ID referencing ORDERS.ID gives DETAIL_COLUMN ORDER_ID and LINK_COLUMN
    	// ID. parentChild is set in this case.
    	if(detailImportedKeys.findElement("Key") != null) {
            parentChild = true;
            for (IXml key = detailImportedKeys.getFirstChildElement();key != null;key = key.getNextSiblingElement()) {
                if(key.getText("FKTABLE_NAME").equals(detailTable)) {
                    IXml detailFKKey = detailFK.addChildElement("Key");
                    detailFKKey.addChildWithText("DETAIL_TABLE", key.getText("FKTABLE_NAME"));
                    detailFKKey.addChildWithText("DETAIL_COLUMN", key.getText("FKCOLUMN_NAME"));
                    detailFKKey.addChildWithText("LINK_COLUMN", key.getText("PKCOLUMN_NAME"));
                }
            }
    		return;
        }

    	// With no imported keys, childParent is set and the detail table's exported keys are used
    	// instead. Only rows whose referencing table is masterTable are kept; the detail side is
    	// read from PKTABLE_NAME and PKCOLUMN_NAME, and the link from FKCOLUMN_NAME.
    	childParent = true;
    	for (IXml key = detailExportedKeys.getFirstChildElement();key != null;key = key.getNextSiblingElement()) {
    		if(key.getText("FKTABLE_NAME").equals(masterTable)) {

                IXml detailFKKey = detailFK.addChildElement("Key");

    			detailFKKey.addChildWithText("DETAIL_TABLE", key.getText("PKTABLE_NAME"));
                detailFKKey.addChildWithText("DETAIL_COLUMN", key.getText("PKCOLUMN_NAME"));
                detailFKKey.addChildWithText("LINK_COLUMN", key.getText("FKCOLUMN_NAME"));
    		}
    	}
    }

    private void setDetailPK() {
        // With no detail table yet, masterTable and masterPK are reused as detail table and detail
        // key. Otherwise the detail table's own primary keys are fetched.
        if(detailTable == null) {
            detailTable = masterTable;
            detailPK = masterPK;
        } else {
            detailPK = super.fetchMetaDataFromServer(SqlDbMetaDataService.getPrimaryKeysServiceInstance(), getDataSourceInputs(), "", "", detailTable);
        }
    }

    /**
     * set the detail statement, depending on the kind of relationship the tables have
     * to each other and what data the wizard user wants to display in the builder
     *
     */
    private void setDetailStatement() {
        // Chooses table and keys: selectedRecord queries the master table by its primary key, and
        // any other mode queries the detail table by its foreign-key columns. For ORDER_LINE
        // linked by ORDER_ID under schema SALES, the result is "SELECT * FROM SALES.ORDER_LINE\n
        // WHERE\n ORDER_ID = ?".
        String localDetailTable = null;

    	//create WHERE clause for detail table based on Detail Records checkbox state
        if (defs.detailRecords.getString().equals("selectedRecord")) {
            localDetailTable = masterTable;
            detailKey = masterPK;
        } else {
            localDetailTable = detailTable;
            detailKey = detailFK;
        }

    	// A schema that is null, the text "null" or empty is left out of the table name. The same
    	// three-way test appears in each statement builder below.
    	if (dbSchema == null || dbSchema.equals("null") || dbSchema.equals("")) {
    		defs.detailStatement.setString(new StringBuffer("SELECT * FROM ").append(localDetailTable).append("\n WHERE\n ").append(genClause(detailKey)).toString());
    	} else {
    		defs.detailStatement.setString(new StringBuffer("SELECT * FROM ").append(dbSchema).append(".").append(localDetailTable).append("\n WHERE\n ").append(genClause(detailKey)).toString());
    	}
    }

    /**
     * populate detailStatementParameters structure for one or two-table detail join
     *
     * @param detailFK
     */
    private void setDetailStatementParameters(IXml detailFK) {
    	// Numbers parameters from 1 in key order, matching the ? order genClause writes for the
    	// same keys. masterPK is used in selectedRecord mode, or in a merged detail view with
    	// childParent, each value read from the row's COLUMN_NAME. Otherwise each detailFK key
    	// reads its LINK_COLUMN from the master row, for example
    	// ${Variables/GetRecordsTransformXml/RowSet/Row/ID} for link column ID.
    	IXml detailParameters = XmlUtil.create("Parameters");
    	int i = 1;

        if((childParent && defs.detailPrimaryAndSecondaryFields.getString().equals("both")) || defs.detailRecords.getString().equals("selectedRecord")) {
            for(IXml key = masterPK.getFirstChildElement(); key != null; key = key.getNextSiblingElement()) {
                IXml parameter = detailParameters.addChildElement("Parameter");
                parameter.addChildWithText("Position", String.valueOf(i));
                parameter.addChildWithText("Direction", "Input");
                parameter.addChildWithText("DbType", key.getText("TYPE_NAME"));
                parameter.addChildWithText("TypeCast", "Automatic");
                parameter.addChildWithText("ValueSetCastMethod", new StringBuffer().append("${Variables/GetRecordsTransformXml/RowSet/Row/").append(key.getText("COLUMN_NAME")).append("}").toString());
                i++;
            }
    	} else {
            for (IXml key = detailFK.getFirstChildElement(); key != null; key = key.getNextSiblingElement()) {
                IXml parameter = detailParameters.addChildElement("Parameter");
                parameter.addChildWithText("Position", String.valueOf(i));
                parameter.addChildWithText("Direction", "Input");
                parameter.addChildWithText("DbType", key.getText("TYPE_NAME"));
                parameter.addChildWithText("TypeCast", "Automatic");
                parameter.addChildWithText("ValueSetCastMethod", new StringBuffer().append("${Variables/GetRecordsTransformXml/RowSet/Row/").append(key.getText("LINK_COLUMN")).append("}").toString());
                i++;
            }
    	}
        defs.detailStatementParameters.setXml(detailParameters);
    }

    /**
     * Get user-specified details detail table.
     *
     */
    private void setDetailTable(String tableName) {
        // Keeps only the entity name SqlUtilities extracts from the chosen value.
        detailTable = SqlUtilities.getEntityName(tableName);
    }

    /**
     * sets the available options for display format
     * (master table or master with related detail table)
     *
     */
    private void setDisplayFormatOptions() {
        // With detail support on, the detail-records choice is shown. When childParent is set
        // nothing else changes; otherwise the detail column info and its Show All and Hide All
        // buttons are shown too. Turning support off hides the detail editors and the choice and
        // clears the single-record flag.
        if (defs.masterDetail.getBoolean()) {
            defs.detailRecords.setVisible(true);
            if(childParent) {
                return;
            }
            defs.detailTableColumnInfo.setVisible(true);
            defs.detailTable1ShowAll.setVisible(true);
            defs.detailTable1HideAll.setVisible(true);
        } else {
            defs.detailTable1ColumnInfo.setVisible(false);
            defs.detailTable1ShowAll.setVisible(false);
            defs.detailTable1HideAll.setVisible(false);
            defs.detailRecords.setVisible(false);
            defs.detailSingleRecord.setBoolean(false);
        }
    }

    /**
     * set detail link tag by retrieving the first element from either the master
     * table primary key structure or the detail table foreign key structure
     *
     */
    private void setDetailLink() {
        // Only the first key is read: the first master key's COLUMN_NAME in selectedRecord mode,
        // otherwise the first detailFK LINK_COLUMN. The structure read must hold at least one key.
        String linkColumn = null;
        if(defs.detailRecords.getString().equals("selectedRecord")) {
            linkColumn = masterPK.getFirstChildElement().getText("COLUMN_NAME");
        } else {
            linkColumn = detailFK.getFirstChildElement().getText("LINK_COLUMN");
        }
        defs.detailLinkTag.setString(linkColumn);
    }

    /**
     * set GetDetail input with the detail table structure
     *
     */
    private void setDetailActionAndArgs() {
    	// The helpers add one Argument per key and append its ${Arguments/NAME} reference to
    	// argString. The action wraps that list, so keys ID and CODE give
    	// "GetRecordInvokeWithParams(${Arguments/ID},${Arguments/CODE})". When no helper applies,
    	// for example the "primary" detail choice, the action has empty parentheses and there are
    	// no arguments.
    	IXml arguments = XmlUtil.create("Arguments");
    	StringBuffer argString = new StringBuffer();

        if(defs.detailRecords.getString().equals("selectedRecord")) {
            setDetailActionArgsForSelectedRecord(arguments, argString);
        } else if(defs.detailPrimaryAndSecondaryFields.getString().equals("secondary")) {
            setDetailActionArgsForSecondaryFields(arguments, argString);
        } else if(defs.detailPrimaryAndSecondaryFields.getString().equals("both")) {
            setDetailActionArgsForBoth(arguments, argString);
        }
        defs.getDetailArguments.setXml(arguments);
    	defs.getDetailAction.setString(new StringBuffer().append("GetRecordInvokeWithParams(").append(argString.toString()).append(")").toString());
    }

    /**
     * set Getdetails's Argsuments input for when both primary and secondary fields are selected
     * (i.e., when the two tables are being merged together)
     *
     * @param arguments structure
     * @param argString holds the list of detailPK field names
     */
    private void setDetailActionArgsForBoth(IXml arguments, StringBuffer argString) {
        // In a merged detail view, the arguments come from masterPK when childParent is set and
        // from detailPK otherwise. Each becomes a String argument named after its COLUMN_NAME,
        // with commas only between references.
        int i = 1;
        if(childParent) {
            for (IXml keyColumn = masterPK.getFirstChildElement();keyColumn != null;keyColumn = keyColumn.getNextSiblingElement()) {
                String columnName = keyColumn.getText("COLUMN_NAME");
                IXml argument = arguments.addChildElement("Argument");
                argument.addChildWithText("Name", columnName);
                argument.addChildWithText("Type", "String");
                argString.append(new StringBuffer().append("${Arguments/").append(columnName).append("}").toString());
                if(keyColumn.getNextSiblingElement() != null) {
                    argString.append(",");
                }
                i++;
            }
        } else {
            for (IXml keyColumn = detailPK.getFirstChildElement();keyColumn != null;keyColumn = keyColumn.getNextSiblingElement()) {
                String columnName = keyColumn.getText("COLUMN_NAME");
                IXml argument = arguments.addChildElement("Argument");
                argument.addChildWithText("Name", columnName);
                argument.addChildWithText("Type", "String");
                argString.append(new StringBuffer().append("${Arguments/").append(columnName).append("}").toString());
                if(keyColumn.getNextSiblingElement() != null) {
                    argString.append(",");
                }
                i++;
            }
        }
     }

    /**
     * set Getdetails's Argsuments input for when only secondary fields are selected
     *
     * @param arguments structure
     * @param argString holds the list of detailPK field names
     */
     private void setDetailActionArgsForSecondaryFields(IXml arguments, StringBuffer argString) {
         // Each detailFK key contributes its DETAIL_COLUMN, the detail-side column of the join, as
         // a String argument.
         for (IXml keyColumn = detailFK.getFirstChildElement();keyColumn != null;keyColumn = keyColumn.getNextSiblingElement()) {
            int i = 1;
            String columnName = keyColumn.getText("DETAIL_COLUMN");
            IXml argument = arguments.addChildElement("Argument");
            argument.addChildWithText("Name", columnName);
            argument.addChildWithText("Type", "String");
            argString.append(new StringBuffer().append("${Arguments/").append(columnName).append("}").toString());
            if(keyColumn.getNextSiblingElement() != null) {
                argString.append(",");
            }
            i++;
        }
    }

     /**
     * set Getdetails's Argsuments input for when only data from preselected master record is displayed
     *
     * @param arguments structure
     * @param argString holds the list of detailPK field names
     */
    private void setDetailActionArgsForSelectedRecord(IXml arguments, StringBuffer argString) {
        // Each master key column becomes a String argument in masterPK order, with commas only
        // between the references.
        int i = 0;
        for (IXml keyColumn = masterPK.getFirstChildElement(); keyColumn != null; keyColumn = keyColumn.getNextSiblingElement()) {
            String columnName = keyColumn.getText("COLUMN_NAME");
            IXml argument = arguments.addChildElement("Argument");
            argument.addChildWithText("Name", columnName);
            argument.addChildWithText("Type", "String");
            argString.append(new StringBuffer().append("${Arguments/").append(columnName).append("}").toString());
            if(keyColumn.getNextSiblingElement() != null) {
                argString.append(",");
            }
            i++;
        }
    }

    /**
     * set GetDetail input inputs
     * 
     */
    private void setDetailLinkInputMappings() {
    	// Mapping names run getDetail_Arg1, getDetail_Arg2 and on in key order, and each value
    	// reads that column from the current RowLoopVar row. The key source follows the same test
    	// as setDetailStatementParameters: masterPK's COLUMN_NAME for selectedRecord or a merged
    	// childParent view, otherwise each detailFK LINK_COLUMN.
    	IXml inputMappings = XmlUtil.create("InputMappings");

        int i = 1;
    	if((childParent && defs.detailPrimaryAndSecondaryFields.getString().equals("both")) || defs.detailRecords.getString().equals("selectedRecord")) {
            for (IXml pkColumn = masterPK.getFirstChildElement(); pkColumn != null; pkColumn = pkColumn.getNextSiblingElement()) {
                String argColumn = pkColumn.getText("COLUMN_NAME");
                IXml mapping = inputMappings.addChildElement("InputMapping");
                mapping.addChildWithText("Name", new StringBuffer().append("getDetail_Arg").append(i).toString());
                mapping.addChildWithText("Value", new StringBuffer().append("${Variables/RowLoopVar/Row/").append(argColumn).append("}").toString());
                i++;
            }
        } else {
            for (IXml fkColumn = detailFK.getFirstChildElement(); fkColumn != null; fkColumn = fkColumn.getNextSiblingElement()) {
                String argColumn = fkColumn.getText("LINK_COLUMN");
                IXml mapping = inputMappings.addChildElement("InputMapping");
                mapping.addChildWithText("Name", new StringBuffer().append("getDetail_Arg").append(i).toString());
                mapping.addChildWithText("Value", new StringBuffer().append("${Variables/RowLoopVar/Row/").append(argColumn).append("}").toString());
                i++;
            }
    	}
    	defs.detailLinkInputMappings.setXml(inputMappings);
    }

    /**
     * Set the table keys to be used in WHERE clause for the update;
     * each field maps the 'Row/' tag to the key column in the result set.
     *
     * @throws InvocationTargetException
     */
    private void setUpdateKeyFields()
            throws InvocationTargetException {
        masterPK.getFirstChildElement().getText(
                "COLUMN_NAME");
        // Writes one Field per master key column, each a path into the UpdateRecord row of
        // UpdateRecordPage; key ID gives "[UpdateRecordPage]UpdateRecord/Row/ID". masterPK must
        // hold at least one key.
        IXml fields = XmlUtil.create("Fields");
        for (IXml pk = masterPK.getFirstChildElement(); pk != null; pk = pk
                .getNextSiblingElement()) {
            fields.addChildWithText("Field",
                    new StringBuffer().append("[UpdateRecordPage]UpdateRecord/Row/")
                            .append(pk.getText("COLUMN_NAME")).toString());
        }
        defs.updateKeyFields.setXml(fields);
    }

    private void setFields()
            throws InvocationTargetException {
        String firstFKColumn = detailFK.getFirstChildElement().getText("LINK_COLUMN");
        IXml fields = XmlUtil.create("Fields");
        fields.addChildWithText("Field",
                new StringBuffer().append("[ViewPage]ShowRecords/RowSet/Row/")
                .append(firstFKColumn).toString());
        defs.fields.setXml(fields);
    }

    /**
     * setFKColumnData
     * Generates a list of a Master Table's Exported and Imported Key tables;
     * Set the output data to the Master Table Wizard Input [detailTable]
     * for all the joined tables between the Master and Detail Table(s).
     *
     */
     private void setFKColumnData () {
        // Builds the detail table choices from foreign keys: tables whose keys reference the
        // master (FKTABLE_NAME of its exported keys), then tables the master references
        // (PKTABLE_NAME of its imported keys). Each name ends with a comma and ", " is appended,
        // so ORDER_LINE and CUSTOMER give "ORDER_LINE,CUSTOMER,, ". A table appears once per key
        // row returned, and the same string serves as labels and data.
        StringBuffer detailTables = new StringBuffer();
        IXml exportedForeignKeys = super.fetchMetaDataFromServer(SqlDbMetaDataService.getExportedKeysServiceInstance(), getDataSourceInputs(), "", "", masterTable);
        System.out.println(new StringBuffer().append("exportedForeignKeys contains: ").append(exportedForeignKeys.toString()).toString());
        IXml importedForeignKeys = super.fetchMetaDataFromServer(SqlDbMetaDataService.getImportedKeysServiceInstance(), getDataSourceInputs(), "", "", masterTable);
        detailTables.append(genStringList(exportedForeignKeys,
                "FKTABLE_NAME"));
        detailTables.append(genStringList(importedForeignKeys,
                "PKTABLE_NAME"));
        detailTables.append(", ");
        defs.detailTable.setArgument("listLabels", detailTables.toString());
        defs.detailTable.setArgument("listData", detailTables.toString());
    }

     /**
     * Set the list of element values as the list data of an input
     * @param xmlData
     * @param xmlElementName
     * @param wdefInput - the input definition object.
     */
    protected void setInputListData(IXml xmlData, String xmlElementName,
            DynamicBuilderInputDefinition wdefInput) {
        // Stores the element texts as an ArrayList under the listDataObject argument, not as a
        // comma-joined string. Only that argument is set.
        ArrayList listItems = new ArrayList();
        String listLabels = "";

        for (IXml element = xmlData.getFirstChildElement(); element != null; element = element
                .getNextSiblingElement()) {
            listItems.add(element.getText(xmlElementName));
        }
        wdefInput.setArgument("listDataObject", listItems);
    }

    /**
     * Manages changes to the user selection for deleting records
     *
     */
    protected void setMasterDeleteOptions() {
    	// When checked, it builds the DELETE statement and its parameters from masterPK and makes
    	// the delete column a link on the first key column. When unchecked, it only sets the style
    	// to "No Delete Column"; the statement and parameter inputs keep their earlier values.
    	if (defs.abilityToDelete.getBoolean()) {
            setMasterDeleteStatement();
    		setMasterDeleteParameters(masterPK);
            defs.masterDeleteColumnStyle.setString("Link");
            defs.masterDeleteColumn.setString(masterPK.getFirstChildElement().getText("COLUMN_NAME"));
    	} else {
            defs.masterDeleteColumnStyle.setString("No Delete Column");
    	}
    }

    /**
     * Generates a list of Parameters specifications for the
     * DELETE statement
     *
     * @param masterPK
     */
    private void setMasterDeleteParameters(IXml masterPK) {
    	// Writes one Input parameter per key in key order, typed from TYPE_NAME and valued from
    	// the GetRecordsTransformXml row. Positions line up with the ? order genClause produces
    	// for the same masterPK.
    	IXml masterDeleteParameters = XmlUtil.create("Parameters");

        int i = 1;
    	for (IXml key = masterPK.getFirstChildElement(); key != null; key = key.getNextSiblingElement()) {
            IXml parameter = masterDeleteParameters.addChildElement("Parameter");
            parameter.addChildWithText("Position", String.valueOf(i));
            parameter.addChildWithText("Direction", "Input");
            parameter.addChildWithText("DbType", key.getText("TYPE_NAME"));
            parameter.addChildWithText("TypeCast", "Automatic");
            parameter.addChildWithText("ValueSetCastMethod", new StringBuffer().append("${Variables/GetRecordsTransformXml/RowSet/Row/").append(key.getText("COLUMN_NAME")).append("}").toString());
            i++;
    	}
    	defs.masterDeleteParameters.setXml(masterDeleteParameters);
    }

    private void setMasterDeleteStatement() {
        // For table ORDERS with no schema and keys ID and CODE, the result is "DELETE FROM
        // ORDERS\n WHERE\n ID = ? AND CODE = ?".
        StringBuffer statementBuffer = null;
        if (dbSchema == null || dbSchema.equals("null") || dbSchema.equals("")) {
            statementBuffer = new StringBuffer(new StringBuffer().append("DELETE FROM ").append(masterTable).toString());
        } else {
            statementBuffer = new StringBuffer(new StringBuffer().append("DELETE FROM ").append(dbSchema).append(".").append(masterTable).toString());
        }
        statementBuffer.append(new StringBuffer().append("\n WHERE\n ").append(genClause(masterPK)).toString());
        defs.masterDeleteStatement.setString(statementBuffer.toString());
    }

    /**
     * fetch information about insert-related parameters to exec against db
     *
     */
    private void setMasterInsertOptions() {
        // Column metadata is fetched once and shared by the parameter and statement builders, so
        // parameter positions follow the INSERT's column order. If the schema fetch fails, insert
        // and update are unchecked, but the parameters and statement are still written.
        IXml tableColumnInfo = getTableColumnInfo(masterTable);
        setSchemaSource(defs.insertSchemaSource, "http://localhost/InsertRow");
        setMasterInsertParameters(tableColumnInfo);
        setMasterInsertStatement(tableColumnInfo);
    }

    /**
     * sets the insert parameters used at runtime to insert new data
     * into the db
     *
     */
    private void setMasterInsertParameters(IXml tableColumnInfo) {
    	// Every column, key columns included, becomes an Input parameter numbered from 1. Its
    	// value comes from the NewMasterRecordData element with the same column name.
    	IXml insertParameters = XmlUtil.create("Parameters");

        int i = 1;
    	for (IXml column = tableColumnInfo.getFirstChildElement();column != null;column = column.getNextSiblingElement()) {
            IXml parameter = insertParameters.addChildElement("Parameter");
            parameter.addChildWithText("Position", String.valueOf(i));
            parameter.addChildWithText("Direction", "Input");
            parameter.addChildWithText("DbType", column.getText("TYPE_NAME"));
            parameter.addChildWithText("TypeCast", "Automatic");
            parameter.addChildWithText("ValueSetCastMethod", new StringBuffer().append("${Variables/NewMasterRecordData/").append(column.getText("COLUMN_NAME")).append("}").toString());
            i++;
    	}
    	defs.insertParameters.setXml(insertParameters);
    }

    private void setMasterInsertStatement(IXml tableColumnInfo) {
        // For columns ID and NAME of ORDERS without a schema, the result is "INSERT INTO
        // ORDERS\n(ID, NAME)\n\nVALUES (?, ?)". Separators go only between columns, so a single
        // column gives "(ID)" and "VALUES (?)".
        StringBuffer statementBuffer = null;
        if (dbSchema == null || dbSchema.equals("null") || dbSchema.equals("")) {
            statementBuffer = new StringBuffer(new StringBuffer().append("INSERT INTO ").append(masterTable).toString());
        } else {
            statementBuffer = new StringBuffer(new StringBuffer().append("INSERT INTO ").append(dbSchema).append(".").append(masterTable).toString());
        }

        StringBuffer columns = new StringBuffer().append("(");
        StringBuffer values = new StringBuffer().append("VALUES (");

    	for (IXml column = tableColumnInfo.getFirstChildElement();column != null;column = column.getNextSiblingElement()) {
            columns.append(column.getText("COLUMN_NAME"));
            values.append("?");
            if (column.getNextSiblingElement() != null) {
                columns.append(", ");
                values.append(", ");
            }
    	}
        columns.append(")\n");
        values.append(")");

        statementBuffer.append(new StringBuffer().append("\n").append(columns.toString()).toString());
        statementBuffer.append(new StringBuffer().append("\n").append(values.toString()).toString());

    	defs.insertStatement.setString(statementBuffer.toString());
    }

    /**
     * generate a master-only statement if showPrimaryAndSecondaryFields doesn't equal "both"; otherwise,
     * generate a merged statement-- a "SELECT * FROM masterTable, detailTable WHERE ..." statement
     *
     */
    private void setMasterJoinOptions() {
        // For "both", the master statement becomes a join and the second master list starts as a
        // copy of the detail column list. For any other value, the master list is rebuilt, the
        // second list is reset to its initial value and hidden, and the plain SELECT is restored.
        if(defs.showPrimaryAndSecondaryFields.getString().equals("both")) {
            setMasterJoinStatement();
            defs.masterTable2ColumnInfo.setVisible(true);
            defs.masterTable2ColumnInfo.setXml(XmlUtil.create("Columns"));
            defs.masterTable2ColumnInfo.getXml().copyContent(defs.detailTable1ColumnInfo.getXml());
        } else {
            setColumnInfo(masterTable, defs.masterTable1ColumnInfo, true);
            resetXmlInput(defs.masterTable2ColumnInfo);
            defs.masterTable2ColumnInfo.setVisible(false);
            setSQLStatement();
        }
     }

    /**
     * @param input
     */
    private void resetXmlInput(DynamicBuilderInputDefinition input) {
        //sync the XML value to the initial value on the page
        input.setXml((IXml) input.getInitialValue());
    }

    /**
     * setMasterJoinStatement
     * Checks for duplicate columns in the primary and secondary tables and
     * sets the join statement; duplicate primary columns are given aliases
     */
    private void setMasterJoinStatement() {
        // With no column names shared, the join is SELECT * over both tables, matched on the first
        // detailFK pair only. With shared names, each table's select list is generated, the detail
        // list gets alias B, and the master's shared columns get AS aliases, so the merged result
        // holds each name once.
        ArrayList commonColumns = checkForDuplicateColumns();
        if(commonColumns.isEmpty()) {
            // Example without shared names: ORDERS.ID linked to ORDER_LINE.ORDER_ID gives "SELECT
            // * FROM ORDERS,ORDER_LINE\nWHERE  \nORDERS.ID = ORDER_LINE.ORDER_ID", with the schema
            // before both table names when one is set.
            if (dbSchema == null || dbSchema.equals("null") || dbSchema.equals("")) {
                defs.sQLStatement.setString(new StringBuffer().append("SELECT * FROM ").append(masterTable).append(",").append(detailTable).append("\nWHERE  \n").append(masterTable).append(".").append(
                    detailFK.getFirstChildElement().getText("LINK_COLUMN")).append(" = ").append(detailTable).append(".").append(detailFK.getFirstChildElement().getText("DETAIL_COLUMN")).toString());
    		} else {
    			defs.sQLStatement.setString(new StringBuffer().append("SELECT * FROM ").append(dbSchema).append(".").append(masterTable).append(",").append(dbSchema).append(".").append(detailTable).append("\nWHERE  \n").append(masterTable).append(".").append(
                    detailFK.getFirstChildElement().getText("LINK_COLUMN")).append(" = ").append(detailTable).append(".").append(detailFK.getFirstChildElement().getText("DETAIL_COLUMN")).toString());
    		}
        } else {
            //generate select statements for both tables
                String primaryStatement = super.generateSelectStatement(null, "", "", masterTable);
                // trimStatement keeps the text before the first lower-case "from", so each
                // generated statement must contain that exact word.
                String secondaryStatement = super.generateSelectStatement(null, "", "", detailTable);

            //trim off the from clause and replace table names, where necessary
                String primarySelect = trimStatement(primaryStatement, "from");
                // Only the detail list is rewritten to alias B; the master list keeps its own
                // prefixes and is matched to alias A in the FROM clause built below.
                String secondarySelect = trimStatement(secondaryStatement, "from");
                secondarySelect = replaceTableVar(secondarySelect);

            //add the column name variable syntax to the primary statement column names
                String primarySelectWithVars = addColumnVarSyntax(primarySelect, commonColumns);

            // construct the merged statement
                String combinedSelect = new StringBuffer().append(primarySelectWithVars)
                                    .append(",")
                                    .append("\n")
                                    .append(secondarySelect)
                                    .append("\n")
                                    .append("FROM ")
                                    .append(masterTable)
                                    .append(" A, ")
                                    .append(detailTable)
                                    .append(" B")
                                    .append("\nWHERE  \n").append("A.").append(detailFK.getFirstChildElement().getText("LINK_COLUMN")).append(" = ").append(
                                    	"B.").append(detailFK.getFirstChildElement().getText("DETAIL_COLUMN")).toString();

            //store merged statement and trigger refresh
                defs.sQLStatement.setString(combinedSelect);
                // The master column info is removed and set again with the same structure, then
                // passed to the context's processInputChange, as refreshInput does, after
                // addColumnVarSyntax has written the aliases into it.
                com.valvatia.editor.Coordinator coord = (com.valvatia.editor.Coordinator) context;
                IXml tempInfo = defs.masterTable1ColumnInfo.getXml();
                defs.masterTable1ColumnInfo.removeValue();
                defs.masterTable1ColumnInfo.setXml(tempInfo);
                coord.processInputChange(defs.masterTable1ColumnInfo);
        }
    }

    /**
     * Splits the select list at commas. The first token loses its first eight characters, then
     * every token has its first two characters replaced by "B". A first token of eight characters
     * followed by " T.ID" becomes "B.ID", and " T.QTY" becomes "B.QTY", rejoined as "B.ID, B.QTY".
     */
    private String replaceTableVar(String secondarySelect) {
        StringTokenizer stmtTokenizer = new StringTokenizer(secondarySelect, ",");
        StringBuffer tokenBuffer = null;
        StringBuffer alteredStatement = new StringBuffer();
        int i = 0;
        while(stmtTokenizer.hasMoreTokens()) {
            tokenBuffer = new StringBuffer(stmtTokenizer.nextToken());
            if(i < 1)
                tokenBuffer.replace(0, 8, "");
            tokenBuffer.replace(0, 2, "B");
            alteredStatement.append(tokenBuffer.toString());
            if(stmtTokenizer.hasMoreTokens())
                alteredStatement.append(", ");
            i++;
        }
        return alteredStatement.toString();
    }

    /**
     * adds column aliases for the common columns to the primary select statement
     *
     * @param statement
     */
    private String addColumnVarSyntax(String statement, ArrayList commonColumns) {
        // For each shared column, it finds the first ".NAME" in the select list and inserts " AS
        // MASTER_NAME" right after it. Master ORDERS sharing STATUS turns "A.STATUS" into
        // "A.STATUS AS ORDERS_STATUS". The renamed text is also written into primaryColumns and
        // into the master list's Name and Heading, and newlines become spaces at the end.
        Iterator ci = commonColumns.iterator();
        StringBuffer sb = new StringBuffer(statement);
        while (ci.hasNext()) {
            // statement is refreshed from sb on each pass, so the search sees earlier insertions
            // and the computed offset points into the current text.
            statement = sb.toString();

            String cName = (String) ci.next();  //common column name

            //current master table name, underscore, and the common column name
            String morphedColumnName = new StringBuffer().append(masterTable)
                    .append("_")
                    .append(cName)
                    .toString();

            //calculation to find c name
            int cNameIndex = statement.indexOf(new StringBuffer().append(".")
                    .append(cName)
                    .toString());
            sb.insert(cNameIndex + cName.length() + 1, new StringBuffer().append(" AS ")
                    .append(morphedColumnName)
                    .toString());

            //replace the common column name in Primary Column Info Xml structure
            primaryColumns.findElement(new StringBuffer().append("Columns/Column/[COLUMN_ID=")
                    .append(cName)
                    .append("]")
                    .toString())
                    .setText(morphedColumnName);

            //replace the common column name in the Master Table 1 Xml structure
           defs.masterTable1ColumnInfo.getXml()
                   .findElement(new StringBuffer().append("Columns/Column/[Name=")
                           .append(cName)
                           .append("]")
                           .toString())
                           .setText(morphedColumnName);
               defs.masterTable1ColumnInfo.getXml()
                   .findElement(new StringBuffer().append("Columns/Column/[Heading=")
                           .append(cName)
                           .append("]")
                           .toString())
                           .setText(morphedColumnName);

           //replace the common column name in Master Primary Key Xml Structure
               if(cName.equals(masterPK.findElement("PrimaryKeys/PrimaryKey/COLUMN_NAME").getText())) {
                   masterPK.findElement(new StringBuffer().append("PrimaryKeys/PrimaryKey[COLUMN_NAME=")
                           .append(cName).append("]").toString())
                           .setText(morphedColumnName);
               }
       }
        //replace line breaks with spaces
        statement = sb.toString();
        statement = statement.replace('\n', ' ');
        return statement;
    }

    /**
     * trims statement at the specified marker string
     *
     * @param statement
     * @param trimMarker
     * @return String
     */
    private String trimStatement(String statement, String trimMarker) {
        // Returns the text before the first occurrence of the marker. The marker must be present:
        // indexOf would give -1 and substring(0, -1) throws.
        String trimmedStatement = statement.substring(0, statement.indexOf(trimMarker));
        return trimmedStatement;
    }

    /**
     * loads the column info of both tables and
     * returns the names of the columns they have in common
     *
     * @return ArrayList of columns
     */
    private ArrayList checkForDuplicateColumns() {
        // Reloads both tables' column info into primaryColumns and secondaryColumns, then keeps
        // each master column name that the detail info also has as a COLUMN_NAME. The list follows
        // master column order and is empty when nothing is shared.
        ArrayList commonColumns = new ArrayList();
        primaryColumns = getTableColumnInfo(masterTable);
        secondaryColumns = getTableColumnInfo(detailTable);

    	for(IXml pColumn = primaryColumns.getFirstChildElement();pColumn != null;pColumn = pColumn.getNextSiblingElement()) {
    		String columnName = pColumn.getText("COLUMN_NAME");
    		if(secondaryColumns.findElement(new StringBuffer("Columns/Column/[COLUMN_NAME=").append(columnName).append("]").toString()) != null) {
    			commonColumns.add(columnName);
    		}
    	}
        return commonColumns;
    }

    /**
     * process user decisions about merging detail data with master data
     *
     *
     */
    private void setDetailJoinOptions() {
        // For "both", the detail statement becomes a join, the second detail list starts as a copy
        // of the master list, and the parameters are rebuilt. Otherwise the detail list is
        // reloaded, the second list hidden and the master SELECT reset; the parameters are written
        // before setDetailStatement rewrites the detail statement.
        if(defs.detailPrimaryAndSecondaryFields.getString().equals("both")) {
            setDetailJoinStatement();
            defs.detailTable2ColumnInfo.setVisible(true);
            defs.detailTable2ColumnInfo.setXml(XmlUtil.create("Columns"));
            defs.detailTable2ColumnInfo.getXml().copyContent(defs.masterTable1ColumnInfo.getXml());
            setDetailStatementParameters(detailFK);
        } else {
            setColumnInfo(detailTable, defs.detailTable1ColumnInfo, true);
            defs.detailTable2ColumnInfo.setVisible(false);
            setSQLStatement();
            setDetailStatementParameters(detailFK);
            setDetailStatement();
        }
    }

    /**
     * generate SQL code to merge detail data with master data
     *
     *
     */
    private void setDetailJoinStatement() {
        // masterClause gets one "TABLE.COLUMN = ?" per master key, using TABLE_NAME from the key
        // metadata, and detailClause gets one per detailFK key.
        StringBuffer masterClause = new StringBuffer("");

        for (IXml keyColumn = masterPK.getFirstChildElement(); keyColumn != null; keyColumn = keyColumn.getNextSiblingElement()) {
            masterClause.append(new StringBuffer().append(keyColumn.getText("TABLE_NAME"))
                    .append(".")
                    .append(keyColumn.getText("COLUMN_NAME"))
                    .append(" = ?").toString());
            if (keyColumn.getNextSiblingElement() != null) {
                masterClause.append(" AND ");
            }
        }

        StringBuffer detailClause = new StringBuffer("");
        for (IXml keyColumn = detailFK.getFirstChildElement(); keyColumn != null; keyColumn = keyColumn.getNextSiblingElement()) {
			detailClause.append(new StringBuffer().append(keyColumn.getText("DETAIL_TABLE"))
                    .append(".")
                    .append(keyColumn.getText("DETAIL_COLUMN"))
                    .append(" = ?").toString());
			if (keyColumn.getNextSiblingElement() != null) {
            	detailClause.append(" AND ");
            }
        }
        // With childParent, both clauses are ANDed onto a join of the two tables. Otherwise the
        // tables are matched on the first detailFK pair and the master link column is compared
        // with a single ?, so ORDERS.ID linked to ORDER_LINE.ORDER_ID gives "... ORDERS.ID =
        // ORDER_LINE.ORDER_ID\nAND \nORDERS.ID = ? ".
        if(childParent) {
            defs.detailStatement.setString(new StringBuffer().append(" SELECT * FROM ").append(masterTable).append(",").append(detailTable).append("\n WHERE\n ").append(masterClause.toString()).append("\nAND ").append(detailClause.toString()).toString());
        } else {
            defs.detailStatement
                .setString(new StringBuffer().append("SELECT * FROM ")
                        .append(masterTable)
                        .append(",")
                        .append(detailTable)
                        .append("\nWHERE  \n").append(masterTable).append(".")
                        .append(detailFK.getFirstChildElement().getText("LINK_COLUMN"))
                        .append(" = ")
                        .append(detailTable)
                        .append(".")
                        .append(detailFK.getFirstChildElement().getText("DETAIL_COLUMN"))
                        .append("\nAND \n").append(masterTable).append(".")
                        .append(detailFK.getFirstChildElement().getText("LINK_COLUMN"))
                        .append(" = ? ").toString());
        }
    }

	/**
	 * retrieves an xml schema of the elements of the master table;
	 * sets the given input to the schema retrieved
	 *
	 * @param inputDef input that receives the schema
	 * @param nameSpace target namespace of the schema
	 */
	private void setSchemaSource(DynamicBuilderInputDefinition inputDef, String nameSpace) {

        // Runs a SELECT * on the master table through the schema-for-SQL metadata service and
        // stores the returned schema text in the given input. Only the data source name is given a
        // value; the JNDI, user, password, timeout and transform naming parameters are passed as
        // null.
        String schemaStatement = null;
        // A schema that is null, the text "null" or empty leaves out the prefix.
        if(dbSchema != null && !dbSchema.equals("null") && !dbSchema.equals(""))
			schemaStatement = new StringBuffer().append("SELECT * FROM ").append(dbSchema).append(".").append(masterTable).toString();
        else
			schemaStatement = new StringBuffer().append("SELECT * FROM ").append(masterTable).toString();

        //**** Call the SqlService to get the schema for the insert column values ****
        SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getSchemaForSqlServiceInstance();

		// data source parameters
		serviceInstance.addParameter(
			"ds_DataSourceName",
            defs.sqlDataSource.getString()
            );
		serviceInstance.addParameter("ds_JndiContextFactory", null);
		serviceInstance.addParameter("ds_JndiUrl", null);
		serviceInstance.addParameter("ds_JndiSecurityPrincipal", null);
		serviceInstance.addParameter("ds_JndiSecurityCredentials", null);
        serviceInstance.addParameter("ds_DataSourceUser", null);
        serviceInstance.addParameter("ds_DataSourcePassword", null);

		serviceInstance.addParameter("stmt_SqlStatement", schemaStatement);
		serviceInstance.addParameter(
			"stmt_AutoCreateInputs",
			"AutoCreateDistinctVariables");
		serviceInstance.addParameter("stmt_ExecutionTimeout", null);
		serviceInstance.addParameter("stmt_Concurrency", "ReadOnly");
		serviceInstance.addParameter("stmt_ScrollType", "Insensitive");
		serviceInstance.addParameter("xform_CreateVerboseXml", null);
		serviceInstance.addParameter("xform_TopElementName", null);
		serviceInstance.addParameter("xform_RowElementName", null);
		serviceInstance.addParameter("xform_UseColumnLabels", "true");
		serviceInstance.addParameter(
			"xform_SchemaTargetNameSpace",
			nameSpace);

        // When no schema comes back, a configuration message is shown and both the insert and
        // update options are unchecked.
        IXml schema = serviceInstance.invoke();
        if (schema != null) {
			inputDef.setString(schema.toString());
		} else {
			super.showMessage("Could not generate schema. Input and edit functionality cannot be added to the model in this case. \n\nConfirm that your datasource is configured correctly. \n\nSpecifically, datasources for SQL Server 2000 should set the SelectMethod property to \"Cursor\".");
			defs.abilityToInsert.setBoolean(false);
			defs.abilityToUpdate.setBoolean(false);
		}
	}

	/**
	 * verifies that user-specified master table name corresponds to a table in db;
     * shows an error message if it doesn't
	 *
	 * @return true if table is found, false otherwise
	 */
	private boolean checkMasterTableName () {
		// Queries the table-name metadata service with masterTable as the name argument. A reply
		// without a Table element shows a message and blanks the master table input. A null
		// masterTable returns false without any query.
		boolean tableExists = false;
		if(masterTable != null) {
			IXml tables = super.fetchMetaDataFromServer(SqlDbMetaDataService.getTableNamesServiceInstance(), getDataSourceInputs(), "", "",
	                masterTable);
			if (tables.findElement("Table") == null) {
				super.showMessage("Table name not found in database. Use the chooser (click the [...] button) to choose a table name.");
				defs.masterTable.setString("");
			} else {
				tableExists = true;
			}
		}
		return tableExists;
	}

	/**
	 * fetches the primary keys of the master table
	 *
	 */
     private void setMasterPK () {
         // Fetches the master's primary keys under dbSchema. Only when the table has columns does
         // checkForEmptyKeys run, either adding COLUMN_ID to each key or, when there are none,
         // offering the key column chooser.
         boolean pkExists = false;
         masterPK = super.fetchMetaDataFromServer(SqlDbMetaDataService.getPrimaryKeysServiceInstance(),
                 getDataSourceInputs(), "", dbSchema, masterTable);

         //check for existence of table columns
         if(checkForTableColumns(masterTable)) {
             //check for empty primary keys
             checkForEmptyKeys(masterTable, pkExists);
         }
     }

     private boolean checkForTableColumns(String masterTable) {
         // Three outcomes: service errors are shown through showMessages and give false; a null or
         // empty column list warns that no valid SQL can be generated and gives false; only a
         // non-empty list gives true.
         boolean columnsExist = false;
         SqlDbMetaDataService service = SqlDbMetaDataService.getTableColumnsServiceInstance();
         IXml tableColumns = super.fetchMetaDataFromServer(service, getDataSourceInputs(),
                 null, dbSchema, masterTable);
         if (service.hasErrors()) {
             showMessages(service.getWarningMessages(), service.getErrorMessages(), service
                     .getThrowable(), context);
         } else if ((tableColumns == null) || tableColumns.getChildren().size() == 0) {
             showMessage(UIRes
                     .res("SqlCallCoordinator.Warning__The_table_does_not_contain_any_columns;_valid_SQL_cannot_be_generated_68"));
             columnsExist=false;
         } else {
             columnsExist = true;
         }
         return columnsExist;
     }

     private void checkForEmptyKeys(String tableName, boolean pkExists) {
         // When keys are present, each gets a COLUMN_ID copied from COLUMN_NAME, which the
         // single-view branch of setDetailFK reads. When there are none, the master's column
         // names, comma-terminated as genStringList builds them, become both labels and data of
         // the key chooser before the no-key message.
         if(masterPK.getFirstChildElement() != null) {
             System.out.println("Setting pkExists to true ...");
             pkExists = true;
             for (IXml key = masterPK.getFirstChildElement(); key != null; key = key.getNextSiblingElement()) {
                 key.addChildWithText("COLUMN_ID" , key.getText("COLUMN_NAME"));
             }
          } else {
             IXml tableColumns = super.fetchMetaDataFromServer(SqlDbMetaDataService.getTableColumnsServiceInstance(),
                     getDataSourceInputs(), "", dbSchema, masterTable);
             String columnList = genStringList(tableColumns, "COLUMN_NAME");
             defs.pkColumn.setArgument("listData", columnList);
             defs.pkColumn.setArgument("listLabels", columnList);
             handleNoPrimaryKey(masterTable);
         }
     }

    /**
     * sets the master table entity name from the user input
     *
     */
	private void setMasterTable() {
		// Keeps only the entity name of the chosen value; setDbSchema derives the schema from the
		// same raw input separately.
		masterTable = SqlUtilities.getEntityName(defs.masterTable.getString());
	}

	/**
	 * manages changes to the user selection for the abilityToUpdate option *
	 * called when user clicks checkbox option for updating records
	 *
	 */
	private void setMasterUpdateOptions() {
		// When checked, it sets the edit column input to "Edit", fetches the columns once for the
		// schema source, parameters and UPDATE statement, and adds an Edit column to whichever
		// master list the view format shows. When unchecked, it clears the input and removes that
		// Edit column from the same list.
		if (defs.abilityToUpdate.getBoolean()) {
		    defs.addEditColumn.setString("Edit");
		    IXml tableColumnInfo = getTableColumnInfo(masterTable);
			setSchemaSource(defs.updateSchemaSource, "http://localhost/UpdateRow");
			setMasterUpdateParameters(tableColumnInfo);
			setMasterUpdateStatement(tableColumnInfo);
            if(defs.mainViewFormat.getString().equals("category")) {
                addEditColumn(defs.masterTable1ColumnInfoNoSort);
            } else {
                addEditColumn(defs.masterTable1ColumnInfo);
            }
		} else {
		    defs.addEditColumn.setString("");
		    if(defs.mainViewFormat.getString().equals("category")) {
                removeEditColumn(defs.masterTable1ColumnInfoNoSort);
            } else {
                removeEditColumn(defs.masterTable1ColumnInfo);
            }
		}
	}

	/**
	 * removes a column named "Edit" from the Column Manager labeled by name
	 *
	 */
	private void removeEditColumn(DynamicBuilderInputDefinition tableInfo) {
	    // Finds the Column named Edit and removes it from the list's structure in place.
	    IXml editColumn = tableInfo.getXml().findElement("Columns/Column[Name=Edit]");
	    tableInfo.getXml().removeChildElement(editColumn);
	}

	/**
	 * adds a column named "Edit" to the Column Manager labeled by name
	 *
	 */
	private void addEditColumn(DynamicBuilderInputDefinition tableInfo) {
	    // Builds a complete Column entry named Edit, shown, left-aligned and not sortable, places
	    // it before the first existing column so it is leftmost, and stores the structure back.
	    IXml editColumn = XmlUtil.create("Column");
	    IXml temp = tableInfo.getXml();
	    editColumn.addChildWithText("Name", "Edit");
	    editColumn.addChildWithText("Status", "Show");
	    editColumn.addChildWithText("Heading", "Edit");
	    editColumn.addChildWithText("Width", "");
	    editColumn.addChildWithText("Alignment", "Left");
	    editColumn.addChildWithText("Sortable", "Not Sortable");
	    temp.insertBefore(editColumn, temp.getFirstChildElement());
	    tableInfo.setXml(temp);
	}

	/**
	 * sets update parameters for updateRecords function called by setMasterUpdateOptions
	 *
	 * @param tableColumnInfo
	 */
	private void setMasterUpdateParameters(IXml tableColumnInfo) {
		// Two passes give positions that match the UPDATE text: first each non-key column in table
		// order for the SET placeholders, then each key column for the WHERE placeholders. For
		// columns ID (key), NAME and QTY, NAME is 1, QTY is 2 and ID is 3. Key parameters are
		// always typed VARCHAR.
		IXml updateParameters = XmlUtil.create("Parameters");

        int i = 1;
		for(IXml column = tableColumnInfo.getFirstChildElement();column != null;column = column.getNextSiblingElement()) {
			if(masterPK.findElement(new StringBuffer("PrimaryKey/[COLUMN_NAME = ").append(column.getText("COLUMN_NAME")).append("]").toString()) == null) {
	            IXml parameter = updateParameters.addChildElement("Parameter");
	            parameter.addChildWithText("Position", String.valueOf(i));
	            parameter.addChildWithText("Direction", "Input");
	            parameter.addChildWithText("DbType", column.getText("TYPE_NAME"));
	            parameter.addChildWithText("TypeCast", "Automatic");
	            parameter.addChildWithText("ValueSetCastMethod", new StringBuffer().append("${Variables/RowToUpdate/Row/").append(column.getText("COLUMN_NAME")).append("}").toString());
				i++;
			}
		}
		for(IXml key = masterPK.getFirstChildElement();key != null;key = key.getNextSiblingElement()) {
            IXml parameter = updateParameters.addChildElement("Parameter");
            parameter.addChildWithText("Position", String.valueOf(i));
            parameter.addChildWithText("Direction", "Input");
            parameter.addChildWithText("DbType", "VARCHAR");
            parameter.addChildWithText("TypeCast", "Automatic");
            parameter.addChildWithText("ValueSetCastMethod", new StringBuffer().append("${Variables/RowToUpdate/Row/").append(key.getText("COLUMN_NAME")).append("}").toString());
			i++;
		}
    	defs.masterUpdateParameters.setXml(updateParameters);
	}

    private void setMasterUpdateStatement(IXml tableColumnInfo) {
        // Builds the SET list from non-key columns, then appends the key WHERE clause from
        // genClause. A ", " is added after any column that has a following sibling, even when that
        // sibling is a key.
        StringBuffer statementBuffer = null;
        if (dbSchema == null || dbSchema.equals("null") || dbSchema.equals("")) {
            statementBuffer = new StringBuffer(new StringBuffer().append("UPDATE ").append(masterTable).toString());
        } else {
            statementBuffer = new StringBuffer(new StringBuffer().append("UPDATE ").append(dbSchema).append(".").append(masterTable).toString());
        }

        statementBuffer.append("\nSET");
    	for(IXml column = tableColumnInfo.getFirstChildElement();column != null;column = column.getNextSiblingElement()) {
    		if(masterPK.findElement(new StringBuffer("PrimaryKey/[COLUMN_NAME = ").append(column.getText("COLUMN_NAME")).append("]").toString()) == null) {
                statementBuffer.append(new StringBuffer().append(" ").append(column.getText("COLUMN_NAME")).append(" = ?").toString());
                if(column.getNextSiblingElement() != null) {
                    statementBuffer.append(", ");
                }
    		}
    	}
        // Removes the second-to-last character. When the table's last column is a key, that is the
        // comma of the trailing ", ", so "SET NAME = ?, QTY = ?, " becomes "SET NAME = ?, QTY = ?
        // ".
        statementBuffer.deleteCharAt(statementBuffer.length() - 2);
        statementBuffer.append(new StringBuffer().append("\n WHERE\n ").append(genClause(masterPK)).toString());
        defs.masterUpdateStatement.setString(statementBuffer.toString());
    }

    /**
     * Populates the lists of entity names
     *
     */
     private void setNameChoices() {

         // Get the configuration values of the input data
         String entityTypeToFetch = suppressBlankString(defs.entityTypeToFetch
                 .getString());
         // The pattern inputs pass through suppressBlankString, and the results are used as the
         // catalog, schema and name filters of the metadata query.
         String catalogPattern = suppressBlankString(defs.catalogPattern.getString());
         String schemaPattern = suppressBlankString(defs.schemaPattern.getString());
         String entityPattern = suppressBlankString(defs.entityPattern.getString());

         // Declare the values to be filled in according to the 'entityTypeToFetch'
         SqlDbMetaDataService serviceInstance = null;
         String catalogElement = null;
         String schemaElement = null;
         String nameElement = null;
         String title = null;

         // Fill in the values according to the 'entityTypeToFetch'
         if ("Tables".equals(entityTypeToFetch)) {
             serviceInstance = SqlDbMetaDataService.getTableNamesServiceInstance();
             catalogElement = "TABLE_CAT";
             schemaElement = "TABLE_SCHEM";
             nameElement = "TABLE_NAME";
             title = "Table:";
         } else {
             serviceInstance = SqlDbMetaDataService.getProcedureNamesServiceInstance();
             catalogElement = "PROCEDURE_CAT";
             schemaElement = "PROCEDURE_SCHEM";
             nameElement = "PROCEDURE_NAME";
             title = UIRes.res("SqlCallCoordinator.Procedure_25");
         }

         // Fetch the entity (table or procedure) information form the server
         IXml databaseEntities = fetchMetaDataFromServer(serviceInstance,
                 getDataSourceInputs(), catalogPattern, schemaPattern,
                 entityPattern);

         // A null reply leaves the label, value and chooser inputs untouched.
         if (databaseEntities != null) {
             // We use generic language to accomodate both table and procedure selection

             DynamicBuilderInputDefinition inputDefinition = null;

             // Build up two array lists of labels and values for the choices
             ArrayList labels = new ArrayList();
             ArrayList values = new ArrayList();
             for (Iterator i = databaseEntities.getChildren().iterator(); i
                     .hasNext();) {
                 IXml row = (IXml) i.next();
                 String catalog = suppressBlankString(row
                         .getText(catalogElement));
                 String schema = suppressBlankString(row
                         .getText(schemaElement));
                 String name = suppressBlankString(row.getText(nameElement));

                 // Build up the label and value
                 StringBuffer label = new StringBuffer();
                 StringBuffer value = new StringBuffer();

                 // The catalog part of the label is added only when present. In the value, a null
                 // catalog or schema is appended as the text "null", which matches the statement
                 // builders' test for a schema equal to "null".
                 if (catalog != null) {
                     label.append(new StringBuffer().append("Catalog: ")
                             .append(catalog).toString()).append("; ");
                 }
                 label.append(new StringBuffer().append("Schema: ")
                         .append(schema).toString()).append("; ");
                 label.append(new StringBuffer().append(title).append(": ")
                         .append(name).toString());

                 // Each value has the form catalog;schema;name, in the same position as its label.
                 labels.add(label.toString());

                 value.append(catalog).append(";");
                 value.append(schema).append(";");
                 value.append(name);

                 values.add(value.toString());
             }

             // Get a reference to the input that wants the list of labels
             inputDefinition = context
                     .findInputDefinition(Constants.NameLabels);
             // Labels and values are joined with commas, and both strings are prefixed with " ,".
             // Each list therefore starts with an empty entry, and label n still pairs with value
             // n.
             if (inputDefinition != null) {

                 // Build up a comma-separated list in a string buffer
                 StringBuffer labelsBuffer = new StringBuffer();
                 for (Iterator i = labels.iterator(); i.hasNext();) {
                     labelsBuffer.append(i.next().toString());
                     if (i.hasNext()) {
                         labelsBuffer.append(',');
                     }
                 }

                 // Set the value of this input [Name Labels]
                 defs.nameLabels.setString(new StringBuffer().append(" ,").append(
                         labelsBuffer.toString()).toString());
             }

             // Get a reference to the input that wants the list of values
             inputDefinition = context.findInputDefinition(Constants.NameValues);
             if (inputDefinition != null) {

                 // Build up a comma-separated list of values in a string buffer
                 StringBuffer valuesBuffer = new StringBuffer();
                 for (Iterator i = values.iterator(); i.hasNext();) {
                     valuesBuffer.append(i.next().toString());
                     if (i.hasNext()) {
                         valuesBuffer.append(',');
                     }
                 }

                 // Set the value of this input [Name Values]
                 defs.nameValues.setString(new StringBuffer().append(" ,").append(
                         valuesBuffer.toString()).toString());
             }

             // Get a reference to the input that wants the values and labels lists
             inputDefinition = context
                     .findInputDefinition(Constants.MasterTable);
             // The lookups here only confirm that each input is defined; the values are written
             // through defs, and the master table chooser gets the joined strings as its label and
             // data lists.
             if (inputDefinition != null) {

                 // Set the lists
                 defs.masterTable.setArgument("listLabels", defs.nameLabels.getString());
                 defs.masterTable.setArgument("listData", defs.nameValues.getString());
             }
         }
     }

    private void processOrderByChange() {
        IXml masterColumns;

        // Any previous ORDER BY is removed first, so a new choice replaces the old one instead of
        // adding another.
        if(defs.sQLStatement.getString().indexOf("ORDER BY") > -1) {
            removeOrderByClause();
        }

        // Only the category format appends the column and rebuilds viewCategoryFields, with one
        // Field per master column: Category for the order-by column and Normal for the rest.
        // Ordering by REGION over ID, REGION and AMOUNT gives Normal, Category, Normal and appends
        // "\nORDER BY REGION".
        if(defs.mainViewFormat.getString().equals("category")) {
            masterColumns = getTableColumnInfo(masterTable);

            //add new OrderBy column name to SQL statement

            StringBuffer orderByStatement = new StringBuffer(defs.sQLStatement.getString());
            orderByStatement.append(new StringBuffer().append("\nORDER BY ").append(defs.orderBy.getString()).toString());
            defs.sQLStatement.setString(orderByStatement.toString());

            //create Categorize Xml Structure; the OrderBy column is 'Category', all other fields 'Normal'

            IXml categoryFields = XmlUtil.create("Fields");
            for (IXml column = masterColumns.getFirstChildElement(); column != null; column = column.getNextSiblingElement()) {
                if(column.getText("COLUMN_NAME").equals(defs.orderBy.getString())) {
                    IXml field = categoryFields.addChildElement("Field");
                    field.addChildWithText("Name", column.getText("COLUMN_NAME"));
                    field.addChildWithText("Type", "Category");
                } else {
                    IXml field = categoryFields.addChildElement("Field");
                    field.addChildWithText("Name", column.getText("COLUMN_NAME"));
                    field.addChildWithText("Type", "Normal");
                 }
            }
            defs.viewCategoryFields.setXml(categoryFields);
        }
    }

    private void moveCategoryColumn() {
        IXml temp = defs.viewCategoryFields.getXml();
        IXml categoryColumn = temp.findElement(new StringBuffer().append("Field[Name='").append(defs.orderBy.getString()).append("']").toString());
        temp.insertBefore(categoryColumn, temp.getFirstChildElement());
        defs.viewCategoryFields.setXml(temp);
    }

    private void moveOrderByColumn() {
        IXml temp = defs.masterTable1ColumnInfo.getXml();
        IXml categoryColumn = temp.findElement(new StringBuffer().append("Column[Name='").append(defs.orderBy.getString()).append("']").toString());
        temp.removeChildElement(new StringBuffer().append("Column[Name='").append(defs.orderBy.getString()).append("']").toString());
        temp.insertBefore(categoryColumn, temp.getFirstChildElement());
        defs.masterTable1ColumnInfo.setXml(temp);
    }

    private void setPagingOptions() {
        if (defs.rowsToDisplay.equals("All")) {
            defs.enablePaging.setBoolean(false);
        } else {
            defs.enablePaging.setBoolean(true);
            defs.pageSize.setString(defs.rowsToDisplay.getString());
        }
    }

    /**
     * sets the SQL statement input for masterTable
     *
     */
    private void setSQLStatement() {
        // Rewrites the master statement as a plain SELECT * over masterTable, replacing any join
        // or ORDER BY built earlier.
        if (dbSchema == null || dbSchema.equals("null") || dbSchema.equals("")) {
            defs.sQLStatement.setString(new StringBuffer().append("SELECT * FROM ").append(masterTable).toString());
        } else {
            defs.sQLStatement.setString(new StringBuffer().append("SELECT * FROM ").append(dbSchema).append(".").append(masterTable).toString());
        }
    }
   
    /**
     * Populates the confirm inputs summary with the chosen wizard values
     *
     */
    private void populateConfirmInputs() {
   		// Builds a top element with one name/value pair per summary line, in a fixed order, and
   		// replaces the ConfirmInputs value with it. The values are the inputs' current strings.
   		IXml top = XmlUtil.create("top");
   		
   		addInput(top, "Builder Call Name Prefix", defs.name.getString());
   		addInput(top, "Portlet Enabled", defs.createPortlet.getString());
   		addInput(top, "Primary Table", defs.masterTable.getString());
   		addInput(top, "Secondary Table", defs.detailTable.getString());
   		addInput(top, "Detail Support", defs.masterDetail.getString());
   		addInput(top, "Enable Update for Primary Table", defs.abilityToUpdate.getString());
   		addInput(top, "Enable Insert for Primary Table", defs.abilityToInsert.getString());
   		addInput(top, "Enable Delete for Primary Table", defs.abilityToDelete.getString());
   		addInput(top, "Use Categorized Main View", defs.categorizeResults.getString());
   		
        defs.confirmInputs.setXml(top);
    }
     
   	/**
   	 * add a name-value pair
   	 *
   	 * @param top - top-level Xml structure
   	 * @param name - input name
   	 * @param value - input value
   	 */
   	private IXml addInput(IXml top, String name, String value) {
   		// Appends the pair to top and returns the same top element it was given, not the new
   		// child.
   		IXml input = top.addChildElement("input");
   		input.addChildWithText("name", name);
   		input.addChildWithText("value", value);
   		return top;
   	}

   	public void terminate() {
   	    // join Master Table 1 and Master Table 2 column info structures
        IXml mainViewColumnInfo = XmlUtil.create("Columns");
   	    if(defs.mainViewFormat.getString().equals("category")) {
            mainViewColumnInfo.copyContent(defs.masterTable1ColumnInfoNoSort.getXml());
        } else {
            mainViewColumnInfo = defs.masterTable1ColumnInfo.getXml();
        }

   	    if(defs.masterTable2ColumnInfo.getXml() != null) {
            mainViewColumnInfo.copyContent(defs.masterTable2ColumnInfo.getXml());
        }

   	    defs.masterTableColumnInfo.setXml(mainViewColumnInfo);

   	    // join Detail Table 1 and Detail Table 2 column info structures
   	    IXml detailViewColumnInfo = defs.detailTable1ColumnInfo.getXml();

   	    if(defs.detailTable2ColumnInfo.getXml() != null) {
   	        detailViewColumnInfo.copyContent(defs.detailTable2ColumnInfo.getXml());
   	    }

   	    defs.detailTableColumnInfo.setXml(detailViewColumnInfo);
   	    refreshInput(defs.detailTableColumnInfo);
   	    
   	    ((com.valvatia.editor.Generator) context).generate();
   	}

   	
    /**
     * verifies the selected datasource and shows any error messages
     * @return true if no errors were reported
     */
     private boolean checkDataSource() {
       // Runs the verify-data-source metadata service and treats any collected error text as a
       // failure. Each error is prefixed with two newlines, so a length over 1 means at least one
       // error; messages of other severities never fail the check.
       boolean dataSourceOK =true;

       IXml dsVerificationMessages = super.fetchMetaDataFromServer(SqlDbMetaDataService.getVerifyDataSourceServiceInstance(), getDataSourceInputs(), "", "", "");
       String errorMessages = getVerificationMessage(dsVerificationMessages);

       if (errorMessages.length() > 1) {
           context.messageBox(errorMessages);
           dataSourceOK =false;
       }
       return dataSourceOK;
    }
    
     /**
      * collects the texts of all error-severity verification messages
      * @param dsVerificationMessages
      * @return the concatenated error messages, or an empty string
      */
     private String getVerificationMessage(IXml dsVerificationMessages) {
		    // Concatenates the text of each message whose Severity attribute equals "Error", each
		    // preceded by a blank line. Two errors A and B give "\n\nA\n\nB", and no errors give
		    // the empty string.
		    String errorMessage = "";

		    for (IXml message = dsVerificationMessages.getFirstChildElement(); message != null; message = message.getNextSiblingElement())
		        if( message.getAttribute("Severity").equals("Error") )
		            errorMessage = new StringBuffer().append(errorMessage).append("\n\n").append(message.getText()).toString();
		    
		    return errorMessage;
   }

   /**
    * Package-private holder with one field per wizard input. initializeInputs assigns the fields,
    * and processInputChange compares each changed input with them by reference.
    */
   static class InputDefinitions {
	    DynamicBuilderInputDefinition abilityToDelete;

	    DynamicBuilderInputDefinition abilityToInsert;

	    DynamicBuilderInputDefinition abilityToUpdate;

	    DynamicBuilderInputDefinition allowDetailDelete;

	    DynamicBuilderInputDefinition allowDetailInsert;

	    DynamicBuilderInputDefinition allowDetailUpdate;

	    DynamicBuilderInputDefinition backButtonLabel;

	    DynamicBuilderInputDefinition button_Label;

	    DynamicBuilderInputDefinition catalogPattern;

	    DynamicBuilderInputDefinition categorizeResults;

	    DynamicBuilderInputDefinition createPortlet;

	    DynamicBuilderInputDefinition dataSourcePassword;

	    DynamicBuilderInputDefinition dataSourceUser;

	    DynamicBuilderInputDefinition deleteColumn;

	    DynamicBuilderInputDefinition deleteStatement;

	    DynamicBuilderInputDefinition detailColumnManager;

	    DynamicBuilderInputDefinition detailDeleteColumn;

	    DynamicBuilderInputDefinition detailDeleteColumnStyle;

	    DynamicBuilderInputDefinition detailDeleteStatement;

		DynamicBuilderInputDefinition detailInsertParameters;

	    DynamicBuilderInputDefinition detailInsertStatement;

	    DynamicBuilderInputDefinition detailPage;

	    DynamicBuilderInputDefinition detailPrimaryAndSecondaryFields;

	    DynamicBuilderInputDefinition detailStatement;

		DynamicBuilderInputDefinition detailStatementParameters;

	    DynamicBuilderInputDefinition detailTable;

	    DynamicBuilderInputDefinition detailTableColumnInfo;

		DynamicBuilderInputDefinition detailUpdateParameters;

		DynamicBuilderInputDefinition detailUpdateStatement;

	    DynamicBuilderInputDefinition displayFormat;

	    DynamicBuilderInputDefinition enablePaging;

	    DynamicBuilderInputDefinition entityPattern;

	    DynamicBuilderInputDefinition entityTypeToFetch;

	    DynamicBuilderInputDefinition fetchEntityNames;

	    DynamicBuilderInputDefinition fields;

	    DynamicBuilderInputDefinition insertParameters;

	    DynamicBuilderInputDefinition insertStatement;

	    DynamicBuilderInputDefinition keyColumn;

	    DynamicBuilderInputDefinition keyField;

	    DynamicBuilderInputDefinition mainView;

        DynamicBuilderInputDefinition mainViewFormat;

	    DynamicBuilderInputDefinition masterDeleteColumn;

	    DynamicBuilderInputDefinition masterDeleteColumnStyle;

		DynamicBuilderInputDefinition masterDeleteParameters;

	    DynamicBuilderInputDefinition masterDeleteStatement;

	    DynamicBuilderInputDefinition masterDetail;

	    DynamicBuilderInputDefinition masterTable;

	    DynamicBuilderInputDefinition masterTableColumnInfo;

        DynamicBuilderInputDefinition masterTable1ColumnInfoNoSort;

		DynamicBuilderInputDefinition masterUpdateParameters;

		DynamicBuilderInputDefinition masterUpdateStatement;

		DynamicBuilderInputDefinition nameLabels;

		DynamicBuilderInputDefinition nameValues;

		DynamicBuilderInputDefinition orderBy;

	    DynamicBuilderInputDefinition pageSize;

	    DynamicBuilderInputDefinition rowsToDisplay;

	    DynamicBuilderInputDefinition schemaPattern;

	    DynamicBuilderInputDefinition showPagingButtons;

	    DynamicBuilderInputDefinition showPrimaryAndSecondaryFields;

	    DynamicBuilderInputDefinition sqlDataSource;

	    DynamicBuilderInputDefinition sQLStatement;

	    DynamicBuilderInputDefinition tableOperations;

	    DynamicBuilderInputDefinition tableTemplateFile;

	    DynamicBuilderInputDefinition viewCategoryFields;

	    DynamicBuilderInputDefinition viewPage;

	    DynamicBuilderInputDefinition portletName;

	    DynamicBuilderInputDefinition portletTitle;

	    DynamicBuilderInputDefinition name;

		DynamicBuilderInputDefinition detailLinkTag;

		DynamicBuilderInputDefinition getDetailAction;

		DynamicBuilderInputDefinition getDetailArguments;

		DynamicBuilderInputDefinition detailLinkInputMappings;

		DynamicBuilderInputDefinition masterTable1ColumnInfo;

		DynamicBuilderInputDefinition masterTable2ColumnInfo;

		DynamicBuilderInputDefinition detailTable1ColumnInfo;

		DynamicBuilderInputDefinition detailTable2ColumnInfo;

		DynamicBuilderInputDefinition masterTable1ShowAll;

		DynamicBuilderInputDefinition masterTable1HideAll;

		DynamicBuilderInputDefinition masterTable2ShowAll;

		DynamicBuilderInputDefinition masterTable2HideAll;

		DynamicBuilderInputDefinition detailTable1ShowAll;

		DynamicBuilderInputDefinition detailTable1HideAll;

		DynamicBuilderInputDefinition detailTable2ShowAll;

		DynamicBuilderInputDefinition detailTable2HideAll;

		DynamicBuilderInputDefinition updateSchemaSource;

        DynamicBuilderInputDefinition fetchDataSourceNames;

        DynamicBuilderInputDefinition confirmInputs;

        DynamicBuilderInputDefinition detailRecords;

        DynamicBuilderInputDefinition detailSingleRecord;

        DynamicBuilderInputDefinition updateKeyFields;

        DynamicBuilderInputDefinition insertSchemaSource;

        DynamicBuilderInputDefinition addEditColumn;

        DynamicBuilderInputDefinition masterTable1Revert;

        DynamicBuilderInputDefinition masterTable2Revert;

        DynamicBuilderInputDefinition detailTable1Revert;

        DynamicBuilderInputDefinition pkColumn;
    }

    /**
     * Names passed to findInputDefinition by initializeInputs and setNameChoices. Each value is
     * the same text as its constant's name, and it must match the wizard's input name exactly for
     * the lookup to find it.
     */
    public interface Constants {
		   String AbilityToDelete = "AbilityToDelete";

		   String AbilityToInsert = "AbilityToInsert";

		   String AbilityToUpdate = "AbilityToUpdate";

		   String AllowDetailDelete = "AllowDetailDelete";

		   String AllowDetailInsert = "AllowDetailInsert";

		   String AllowDetailUpdate = "AllowDetailUpdate";

		   String BackButtonLabel = "BackButtonLabel";

		   String Button_Label = "Button_Label";

		   String CatalogPattern = "CatalogPattern";

		   String CategorizeResults = "CategorizeResults";

		   String CreatePortlet = "CreatePortlet";

		   String DataSourcePassword = "DataSourcePassword";

		   String DataSourceUser = "DataSourceUser";

		   String DeleteColumn = "DeleteColumn";

		   String DeleteStatement = "DeleteStatement";

		   String DetailColumnManager = "DetailColumnManager";

		   String DetailDeleteColumn = "DetailDeleteColumn";

		   String DetailDeleteColumnStyle = "DetailDeleteColumnStyle";

		   String DetailDeleteStatement = "DetailDeleteStatement";

		   String DetailInsertParameters = "DetailInsertParameters";

		   String DetailInsertStatement = "DetailInsertStatement";

		   String DetailPage = "DetailPage";

		   String DetailPrimaryAndSecondaryFields = "DetailPrimaryAndSecondaryFields";

		   String DetailStatement = "DetailStatement";

		   String DetailStatementParameters = "DetailStatementParameters";

		   String DetailTable = "DetailTable";

		   String DetailTableColumnInfo = "DetailTableColumnInfo";

		   String DetailUpdateParameters = "DetailUpdateParameters";

		   String DetailUpdateStatement = "DetailUpdateStatement";

		   String DisplayFormat = "DisplayFormat";

		   String EnablePaging = "EnablePaging";

		   String EntityPattern = "EntityPattern";

		   String EntityTypeToFetch = "EntityTypeToFetch";

		   String FetchEntityNames = "FetchEntityNames";

		   String Fields = "Fields";

		   String ImportedPage = "ImportedPage";

		   String InsertParameters = "InsertParameters";

		   String InsertStatement = "InsertStatement";

		   String KeyColumn = "KeyColumn";

		   String KeyField = "KeyField";

		   String MainView = "MainView";

           String MainViewFormat = "MainViewFormat";

		   String MasterDeleteColumn = "MasterDeleteColumn";

		   String MasterDeleteColumnStyle = "MasterDeleteColumnStyle";

			String MasterDeleteParameters = "MasterDeleteParameters";

		   String MasterDeleteStatement = "MasterDeleteStatement";

		   String MasterDetail = "MasterDetail";

		   String MasterTable = "MasterTable";

		   String MasterTableColumnInfo = "MasterTableColumnInfo";

           String MasterTable1ColumnInfoNoSort = "MasterTable1ColumnInfoNoSort";

			String MasterUpdateParameters = "MasterUpdateParameters";

			String MasterUpdateStatement = "MasterUpdateStatement";

		    String NameLabels = "NameLabels";
		      
		    String NameValues = "NameValues";

			String OrderBy = "OrderBy";

			String PageSize = "PageSize";

		   String RowsToDisplay = "RowsToDisplay";

		   String SchemaPattern = "SchemaPattern";

		   String ShowPagingButtons = "ShowPagingButtons";

		   String ShowPrimaryAndSecondaryFields = "ShowPrimaryAndSecondaryFields";

		   String SqlDataSource = "SqlDataSource";

		   String SQLStatement = "SQLStatement";

		   String TableOperations = "TableOperations";

		   String TableTemplateFile = "TableTemplateFile";

           String ViewCategoryFields = "ViewCategoryFields";

		   String ViewPage = "ViewPage";

		   String PortletName = "PortletName";

		   String PortletTitle = "PortletTitle";

		   String Name = "Name";

			String DetailLinkTag = "DetailLinkTag";

			String GetDetailAction = "GetDetailAction";

			String GetDetailArguments = "GetDetailArguments";

			String DetailLinkInputMappings = "DetailLinkInputMappings";

			String MasterTable1ColumnInfo = "MasterTable1ColumnInfo";

			String MasterTable2ColumnInfo = "MasterTable2ColumnInfo";

			String DetailTable1ColumnInfo = "DetailTable1ColumnInfo";

			String DetailTable2ColumnInfo = "DetailTable2ColumnInfo";

			String MasterTable1ShowAll = "MasterTable1ShowAll";

			String MasterTable1HideAll = "MasterTable1HideAll";

			String MasterTable2ShowAll = "MasterTable2ShowAll";

			String MasterTable2HideAll = "MasterTable2HideAll";

			String DetailTable1ShowAll = "DetailTable1ShowAll";

			String DetailTable1HideAll = "DetailTable1HideAll";

			String DetailTable2ShowAll = "DetailTable2ShowAll";

			String DetailTable2HideAll = "DetailTable2HideAll";

			String UpdateSchemaSource = "UpdateSchemaSource";

			String FetchDataSourceNames = "FetchDataSourceNames";

			String ConfirmInputs = "ConfirmInputs";

			String DetailRecords = "DetailRecords";

			String DetailSingleRecord = "DetailSingleRecord";

			String UpdateKeyFields = "UpdateKeyFields";

            String InsertSchemaSource = "InsertSchemaSource";

            String AddEditColumn = "AddEditColumn";

            String MasterTable1Revert = "MasterTable1Revert";

            String MasterTable2Revert = "MasterTable2Revert";

            String DetailTable1Revert = "DetailTable1Revert";

            String PKColumn = "PKColumn";
		}

}
