/*
 * Keeps a navigation builder's editor inputs consistent with one another. initializeInputs looks
 * up ten input definitions into the shared defs holder. It then fills the group-name pick lists,
 * the template list with its stylesheets and description, and the visibility of the form and
 * back-button fields. processInputChange reruns only the step tied to the changed input. Group
 * names are the distinct, non-empty GroupName texts of the Navigation children. They are written
 * into the listData argument of cell editors on both Navigation and Groups.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.DefaultLayoutProcessor;
import com.valvatia.builders.webapp.methods.LayoutProcessor;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PageNavigationCoordinator extends WebAppBaseCoordinator {

    /**
     * Filled by initializeInputs; processInputChange compares the changed input by reference
     * against these fields, so nothing matches until initializeInputs has run.
     */
    InputDefinitions defs = new InputDefinitions();

    public String initializeInputs(boolean newBuilderCall) {
        // Every lookup must come before the three init calls below, because each of them reads
        // fields of defs.
        defs.Navigation = context.findInputDefinition("Navigation");
        defs.Groups = context.findInputDefinition("Groups");
        defs.ActionType = context.findInputDefinition("ActionType");
        defs.FormName = context.findInputDefinition("FormName");
        defs.TemplateFile = context.findInputDefinition("TemplateFile");
        defs.TemplateDescription = context.findInputDefinition("TemplateDescription");
        defs.StyleSheetFile = context.findInputDefinition("StyleSheetFile");
        defs.BackButtonTag = context.findInputDefinition("BackButtonTag");
        defs.BackButtonText = context.findInputDefinition("BackButtonText");
        defs.BackButtonClass = context.findInputDefinition("BackButtonClass");

        initGroupNames();
        initInputs();
        setVisibility();

        return null;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // Starts true and is cleared only when the changed input is none of the four handled ones.
        boolean anyChange = true;
        if (changed == defs.Navigation) {
            initGroupNames();
        } else if (changed == defs.TemplateFile) {
            initInputs();
            // Runs after initInputs has rebuilt the stylesheet list for the new template, so the
            // stylesheet choice starts out empty against that list.
            defs.StyleSheetFile.setString("");
        } else if (changed == defs.BackButtonTag || changed == defs.ActionType) {
            setVisibility();
        } else {
            anyChange = false;
        }

        return anyChange;
    }

    private void setVisibility() {
        String actionType = defs.ActionType.getString();
        // FormName is shown only when ActionType is exactly "form"; a null action type compares
        // false and hides it.
        defs.FormName.setVisible("form".equals(actionType));

        String backButtonTag = defs.BackButtonTag.getString();
        // While the back-button tag is empty, both its text and class inputs are hidden together.
        boolean isEmpty = StringUtil.isEmpty(backButtonTag);
        defs.BackButtonText.setVisible(!isEmpty);
        defs.BackButtonClass.setVisible(!isEmpty);
    }

    private void initGroupNames() {
        // The set only detects repeats, while the buffer keeps first-seen order; for GroupName
        // values A, B, A and empty, the list becomes "A,B".
        Set<String> groups = new HashSet();
        StringBuffer groupNames = new StringBuffer();

        IXml navigation = defs.Navigation.getXml();
        if (navigation != null) {
            Iterator iterator = navigation.getChildren().iterator();
            while (iterator.hasNext()) {
                IXml item = (IXml) iterator.next();
                String groupName = item.getText("GroupName");
                if (StringUtil.isEmpty(groupName)) continue;
                if (groups.add(groupName)) { // new group
                    if (groupNames.length() > 0) groupNames.append(',');
                    groupNames.append(groupName);
                }
            }
        }
        // The same comma list goes to the editor at position 4 of Navigation's cell editors and
        // position 0 of Groups' cell editors.
        updateCellEditors(defs.Navigation, "Editors/Editor[4]", "listData", groupNames.toString());
        updateCellEditors(defs.Groups, "Editors/Editor[0]", "listData", groupNames.toString());
    }

    protected void setArgumentValue(IXml editor, String argumentName, String argumentValue) {
        if (editor != null) {
            // Finds the Argument by its name attribute and creates it only when absent, so
            // repeated calls overwrite its text instead of adding duplicate elements.
            IXml argument = editor.findElement("Argument[@name='" + argumentName + "']");
            if (argument == null) {
                argument = editor.addChildElement("Argument");
                argument.setAttribute("name", argumentName);                    //$NON-NLS-1$
            }
            argument.setText(argumentValue);
        }
    }

    protected void updateCellEditors(DynamicBuilderInputDefinition inputDef, String editorXPath, String argumentName, String argumentValue) {
        // The cellEditors XML is changed in place and then set back on the definition; when no
        // editor matches the XPath, nothing is written.
        IXml xml = (IXml)inputDef.getArguments().get("cellEditors");
        IXml editor = xml.findElement(editorXPath);
        if (editor != null) {
            setArgumentValue(editor, argumentName, argumentValue);
            inputDef.setArgument("cellEditors", xml);
        }
    }

    private void initInputs() {
        String templateFile = defs.TemplateFile.getString();

        if (!StringUtil.isEmpty(templateFile)) {
            LayoutProcessor layoutProcessor = null;
            try {
                // Any Throwable is reported through context.setError, and layoutProcessor stays
                // null, so the stylesheet list and description keep their previous values.
                layoutProcessor = DefaultLayoutProcessor.getLayoutProcessor(templateFile, true);
            } catch (Throwable e) {
                context.setError(e.getMessage());
            }
            if (layoutProcessor != null) {
                // The template's stylesheets are joined with commas into the StyleSheetFile pick
                // list.
                defs.StyleSheetFile.setArgument("listData", StringUtil.buildDelimitedString(layoutProcessor.getStyleSheets(), ','));
                defs.TemplateDescription.setString(layoutProcessor.getDescription());
            }
        }
        // Runs even when no template file is chosen, so the template list is always filled.
        populateTemplates();
    }

    protected void populateTemplates() {
        // data and labels are built in step, so the i-th listData entry is a template key and the
        // i-th listLabels entry is its value; order follows the map's key iteration.
        Map<String, String> templates = DefaultLayoutProcessor.getTemplates("navigation");
        StringBuffer data = new StringBuffer();
        StringBuffer labels = new StringBuffer();

        for (String key: templates.keySet()) {
            if (data.length() > 0) {
                data.append(',');
                labels.append(',');
            }
            data.append(key);
            labels.append(templates.get(key));
        }
        defs.TemplateFile.setArgument("listData", data.toString());
        defs.TemplateFile.setArgument("listLabels", labels.toString());
    }

    public static final String CELL_EDITORS_ARGUMENT = "cellEditors";
    public static final String NAME_ARGUMENT = "name";

    /**
     * Holds the looked-up input definitions; each field is named after the input it is found by.
     */
    static class InputDefinitions {

        DynamicBuilderInputDefinition Navigation;
        DynamicBuilderInputDefinition Groups;
        DynamicBuilderInputDefinition ActionType;
        DynamicBuilderInputDefinition FormName;
        DynamicBuilderInputDefinition TemplateFile;
        DynamicBuilderInputDefinition TemplateDescription;
        DynamicBuilderInputDefinition StyleSheetFile;
        DynamicBuilderInputDefinition BackButtonTag;
        DynamicBuilderInputDefinition BackButtonText;
        DynamicBuilderInputDefinition BackButtonClass;
    }
}
