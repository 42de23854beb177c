/*
 * Drives which of a table-column builder's editor inputs are shown and what default values they
 * hold. When a builder call opens, initializeInputs fills the table-name choice list from the web
 * app's "TableMetadata" variable. For a new call it then hides every header and data action input;
 * for a saved call it first back-fills missing values and then sets visibility from the saved cell
 * types and action types. After that, processInputChange reacts to each edited input by showing or
 * hiding the inputs that depend on it and clearing the values of those it hides. Every read and
 * write goes through small helpers that look an input up by name in the shared context and do
 * nothing when it is absent.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;

import java.util.ArrayList;
import java.util.Iterator;

public class TableColumnCoordinator extends WebAppBaseCoordinator {
    /**
     * Returns null on every path. For a saved call, supportBackwardCompatibility must run before
     * any action type or render flag is read. A saved action with no type then gets "Link to an
     * action", so the form-visibility step below sees that value instead of null, which would show
     * the form input.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        boolean visible;
        IXml metadata = getMetadata();
        populateTableBuilderNames(metadata);
        // A new call has no cell types yet, so every dependent header and data input starts
        // hidden. The form inputs are hidden directly here, because the form-visibility helpers
        // would show them for a null action type.
        if (isNewBuilderCall) {
            setBuilderInputVisible("HeaderText", false);
            setBuilderInputVisible("HeaderImageURL", false);
            setBuilderInputVisible("HeaderAction", false);
            setBuilderInputVisible("HeaderActionType", false);
            setBuilderInputVisible("HeaderTarget", false);
            setBuilderInputVisible("HeaderForm", false);
            setBuilderInputVisible("HeaderRenderOuterPage", false);
            setBuilderInputVisible("DataAction", false);
            setBuilderInputVisible("DataActionType", false);
            setBuilderInputVisible("DataTarget", false);
            setBuilderInputVisible("DataForm", false);
            setBuilderInputVisible("DataRenderOuterPage", false);
        } else {
            supportBackwardCompatibility();
            String tableName = getBuilderInputText("TableName");
            // The column list is filled only when a table name was saved; an empty or null name
            // leaves it untouched.
            if (!(tableName == null || tableName.length() == 0)) {
                populateColumnList(tableName);
            }
            String headerCellType = getBuilderInputText("HeaderCellType");
            // The header cell type decides which of text, action and image URL stay visible; for
            // example, "Link" hides only the image URL. An unrecognised non-empty type hides none
            // of them. This path neither clears values nor changes HeaderActionType.
            if (headerCellType == null || headerCellType.trim().length() == 0) {
                setBuilderInputVisible("HeaderText", false);
                setBuilderInputVisible("HeaderAction", false);
                setBuilderInputVisible("HeaderImageURL", false);
            } else if (headerCellType.equals("Text")) {
                setBuilderInputVisible("HeaderAction", false);
                setBuilderInputVisible("HeaderImageURL", false);
            } else if (headerCellType.equals("Button") || headerCellType.equals("Link")) {
                setBuilderInputVisible("HeaderImageURL", false);
            } else if (headerCellType.equals("Image")) {
                setBuilderInputVisible("HeaderText", false);
                setBuilderInputVisible("HeaderAction", false);
            } else if (headerCellType.equals("Image Button")) {
                setBuilderInputVisible("HeaderText", false);
            }
            // Target and render-outer-page follow whatever visibility HeaderAction has after the
            // branch above, so this read must come after it. When no branch hid HeaderAction, the
            // value read back is its visibility from before this call.
            if (isBuilderInputVisible("HeaderAction")) {
                visible = true;
            } else {
                visible = false;
            }
            setBuilderInputVisible("HeaderTarget", visible);
            setBuilderInputVisible("HeaderRenderOuterPage", visible);
            String dataCellType = getBuilderInputText("DataCellType");
            // Only "Link", "Button" and "Image Button" data cells keep the action, target and
            // render-outer-page inputs shown; null, "Text", "Image" or any other value hides them.
            // DataActionType visibility is not set here.
            if (dataCellType == null || !(dataCellType.equals("Link") || dataCellType.equals("Button") || dataCellType.equals("Image Button"))) {
                visible = false;
            } else {
                visible = true;
            }
            setBuilderInputVisible("DataAction", visible);
            setBuilderInputVisible("DataTarget", visible);
            setBuilderInputVisible("DataRenderOuterPage", visible);
            // Runs last so the form visibility uses any action type that
            // supportBackwardCompatibility back-filled.
            String actionType = getBuilderInputText("HeaderActionType");
            setHeaderFormVisibility(actionType);
            actionType = getBuilderInputText("DataActionType");
            setDataFormVisibility(actionType);
        }
        return null;
    }

    // Fills in defaults for inputs that older builder calls may not have saved.
    private void supportBackwardCompatibility() {
        String action = getBuilderInputText("HeaderAction");
        String actionType = getBuilderInputText("HeaderActionType");
        // True only when an action exists but its type is null or empty; for example, action
        // "doSave" with type "" gets "Link to an action". When there is no action, nothing is
        // written.
        if (!(action == null || (actionType != null && actionType.length() != 0))) {
            setBuilderInputText("HeaderActionType", "Link to an action");
        }
        action = getBuilderInputText("DataAction");
        actionType = getBuilderInputText("DataActionType");
        if (!(action == null || (actionType != null && actionType.length() != 0))) {
            setBuilderInputText("DataActionType", "Link to an action");
        }
        // The render flags default to "false" and VisibilitySetterValue to "true", but only when
        // the saved value is null or empty; existing values are kept.
        String renderOuterPage = getBuilderInputText("HeaderRenderOuterPage");
        if (renderOuterPage == null || renderOuterPage.length() == 0) {
            setBuilderInputText("HeaderRenderOuterPage", "false");
        }
        renderOuterPage = getBuilderInputText("DataRenderOuterPage");
        if (renderOuterPage == null || renderOuterPage.length() == 0) {
            setBuilderInputText("DataRenderOuterPage", "false");
        }
        String visibilitySetterValue = getBuilderInputText("VisibilitySetterValue");
        if (visibilitySetterValue == null || visibilitySetterValue.length() == 0) {
            setBuilderInputText("VisibilitySetterValue", "true");
        }
    }

    /**
     * Returns true when the changed input is one this coordinator handles and false otherwise. The
     * value is trimmed first, so "  Text " matches "Text" and a blank value counts as empty.
     * TableName receives the trimmed value, which may be null.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        String changedName = changed.getName();
        String changedValue = changed.getString();
        if (changedValue != null) {
            changedValue = changedValue.trim();
        }
        if (changedName.equals("TableName")) {
            populateColumnList(changedValue);
            return true;
        } else if (changedName.equals("HeaderCellType")) {
            // All three start visible, and each branch turns off what its cell type cannot use and
            // clears the hidden values so stale text or URLs are not kept. For example, "Image"
            // leaves only the image URL shown and clears HeaderText; an unrecognised type keeps
            // all three visible.
            boolean headerTextVis = true;
            boolean headerActionVis = true;
            boolean headerImageURLVis = true;
            if (changedValue == null || changedValue.length() == 0) {
                headerTextVis = false;
                headerActionVis = false;
                headerImageURLVis = false;
                setBuilderInputText("HeaderText", null);
                setBuilderInputText("HeaderImageURL", null);
            } else if (changedValue.equals("Text")) {
                headerActionVis = false;
                headerImageURLVis = false;
                setBuilderInputText("HeaderImageURL", null);
            } else if (changedValue.equals("Button") || changedValue.equals("Link")) {
                headerImageURLVis = false;
                setBuilderInputText("HeaderImageURL", null);
            } else if (changedValue.equals("Image")) {
                headerTextVis = false;
                headerActionVis = false;
                setBuilderInputText("HeaderText", null);
            } else if (changedValue.equals("Image Button")) {
                headerTextVis = false;
                setBuilderInputText("HeaderText", null);
            }
            setBuilderInputVisible("HeaderText", headerTextVis);
            setBuilderInputVisible("HeaderActionType", headerActionVis);
            setBuilderInputVisible("HeaderAction", headerActionVis);
            setBuilderInputVisible("HeaderImageURL", headerImageURLVis);
            // Action type, target and render flag all follow the action's visibility. When they
            // are shown, an empty render flag gets "false"; when they are hidden, all four action
            // values are cleared. HeaderForm is not changed by a cell-type edit.
            setBuilderInputVisible("HeaderTarget", headerActionVis);
            setBuilderInputVisible("HeaderRenderOuterPage", headerActionVis);
            if (headerActionVis) {
                String renderOuterPage = getBuilderInputText("HeaderRenderOuterPage");
                if (renderOuterPage == null || renderOuterPage.length() == 0) {
                    setBuilderInputText("HeaderRenderOuterPage", "false");
                }
            }
            if (!headerActionVis) {
                setBuilderInputText("HeaderActionType", null);
                setBuilderInputText("HeaderAction", null);
                setBuilderInputText("HeaderTarget", null);
                setBuilderInputText("HeaderRenderOuterPage", null);
            }
            return true;
        } else if (changedName.equals("DataCellType")) {
            boolean dataActionVis = true;
            // Only an empty value, "Text" or "Image" hides and clears the four data action inputs;
            // any other data cell type shows them and gives an empty render flag "false".
            if (changedValue == null || changedValue.length() == 0 || changedValue.equals("Text") || changedValue.equals("Image")) {
                dataActionVis = false;
                setBuilderInputText("DataActionType", null);
                setBuilderInputText("DataAction", null);
                setBuilderInputText("DataTarget", null);
                setBuilderInputText("DataRenderOuterPage", null);
            }
            setBuilderInputVisible("DataActionType", dataActionVis);
            setBuilderInputVisible("DataAction", dataActionVis);
            setBuilderInputVisible("DataTarget", dataActionVis);
            setBuilderInputVisible("DataRenderOuterPage", dataActionVis);
            if (dataActionVis) {
                String renderOuterPage = getBuilderInputText("DataRenderOuterPage");
                if (renderOuterPage == null || renderOuterPage.length() == 0) {
                    setBuilderInputText("DataRenderOuterPage", "false");
                }
            }
            return true;
        } else if (changed.getName().equals("HeaderActionType")) {
            setHeaderFormVisibility(changedValue);
            return true;
        } else if (!changed.getName().equals("DataActionType")) {
            return false;
        } else {
            setDataFormVisibility(changedValue);
            return true;
        }
    }

    /**
     * The form is shown only when the action type is null or exactly one of the two submit-form
     * types (a case-sensitive match). Any other type, such as "Link to an action", hides
     * HeaderForm and clears its value.
     */
    private void setHeaderFormVisibility(String actionType) {
        boolean headerFormVis = false;
        if (actionType == null || actionType.equals("Submit form and invoke action") || actionType.equals("Submit form and invoke URL")) {
            headerFormVis = true;
        } else {
            setBuilderInputText("HeaderForm", null);
        }
        setBuilderInputVisible("HeaderForm", headerFormVis);
    }

    /**
     * Same rule as the header version, applied to DataForm.
     */
    private void setDataFormVisibility(String actionType) {
        boolean dataFormVis = false;
        if (actionType == null || actionType.equals("Submit form and invoke action") || actionType.equals("Submit form and invoke URL")) {
            dataFormVis = true;
        } else {
            setBuilderInputText("DataForm", null);
        }
        setBuilderInputVisible("DataForm", dataFormVis);
    }

    /**
     * Returns null when the web app has no "TableMetadata" variable. The value is cast to IXml, so
     * a variable holding any other type throws ClassCastException.
     */
    private IXml getMetadata() {
        IXml metadata = null;
        Variable metadataVar = getWebApp().getVariable("TableMetadata");
        if (metadataVar != null) {
            metadata = (IXml) metadataVar.getValue();
        }
        return metadata;
    }

    /**
     * The list starts with an empty entry so that no table need be chosen, then adds the non-empty
     * name attribute of each direct child element in document order; duplicates are kept. Null
     * metadata yields only the empty entry. Nothing happens when there is no TableName input.
     */
    private void populateTableBuilderNames(IXml metadata) {
        DynamicBuilderInputDefinition tableNameDef = this.context.findInputDefinition("TableName");
        if (tableNameDef != null) {
            ArrayList list = new ArrayList();
            list.add("");
            if (metadata != null) {
                for (IXml tableBuilder = metadata.getFirstChildElement(); tableBuilder != null; tableBuilder = tableBuilder.getNextSiblingElement()) {
                    String name = tableBuilder.getAttribute("name");
                    if (!(name == null || name.length() == 0)) {
                        list.add(name);
                    }
                }
            }
            tableNameDef.setArgument("ListDataObject", list);
        }
    }

    private void populateColumnList(String tableName) {
        DynamicBuilderInputDefinition columnTagNameDef = this.context.findInputDefinition("ColumnTagName");
        if (columnTagNameDef != null) {
            IXml metadata = getMetadata();
            if (metadata != null) {
                IXml tableMetadata = metadata.findElement(new StringBuffer("Metadata/TableBuilder[@name='").append(tableName).append("']").toString());
                if (tableMetadata != null) {
                    columnTagNameDef.setArgument("listData", tableMetadata.getText("ColumnNames"));
                }
            }
        }
    }

    public void terminate() {
    }

    /**
     * Prefers the input's "SelectItem" argument over its string value, and returns null when the
     * input does not exist.
     */
    private String getBuilderInputText(String name) {
        String value = null;
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            value = (String) def.getArguments().get("SelectItem");
            if (value == null) {
                value = def.getString();
            }
        }
        return value;
    }

    /**
     * Missing inputs are skipped silently, so names absent from this builder need no guard at the
     * call sites.
     */
    private void setBuilderInputText(String name, String value) {
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            def.setString(value);
        }
    }

    private void setBuilderInputVisible(String name, boolean visible) {
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            def.setVisible(visible);
        }
    }

    /**
     * A missing input reports false, so its dependent inputs are hidden.
     */
    private boolean isBuilderInputVisible(String name) {
        boolean visible = false;
        DynamicBuilderInputDefinition def = this.context.findInputDefinition(name);
        if (def != null) {
            visible = def.isVisible();
        }
        return visible;
    }

    /**
     * Chooses the getter by the input's type code; a code matching none of the four checks prints
     * the literal "null". Output goes to standard out.
     */
    public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
        Object value = "null";
        if (def.getType() == 2) {
            value = new Boolean(def.getBoolean());
        } else if (def.getType() == 0) {
            value = def.getString();
        } else if (def.getType() == 1) {
            value = def.getXml();
        } else if (def.getType() == 3) {
            value = def.getObject();
        }
        System.out.println(new StringBuffer(String.valueOf(debugMessage)).append(" ").append("name: ").append(def.getName()).append(" value: ").append(value).toString());
    }

    /**
     * Walks the inherited builderInputDefs collection and prints each input on an indented line
     * under the message.
     */
    public void dumpInputs(String debugMessage) {
        System.out.println(debugMessage);
        Iterator i = this.builderInputDefs.iterator();
        while (i.hasNext()) {
            dumpInput("  ", (DynamicBuilderInputDefinition) i.next());
        }
    }
}
