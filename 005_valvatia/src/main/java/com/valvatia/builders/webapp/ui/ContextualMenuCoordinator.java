/*
 * Drives the property editor for a contextual menu: it keeps the per-row XML of the MenuItems
 * table and the visibility of that table's column editors in step with what the user edits. Widget
 * events and input changes both end in prepareWidgetFor. That method sets currentRow, adds
 * argument mappings for the row's action, writes any edited value, and then shows or hides editors
 * according to the row's Type, ActionTypeUI and EnableRule. Visibility flips are written into the
 * "inputEditors" XML and recorded in visibilityChange, and resetInputEditors re-sets that argument
 * only when something changed. initializeInputs has to run before anything else, because it
 * fetches menuItems and registers the event listener.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditCompleteEvent;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.List;

public class ContextualMenuCoordinator extends WebAppBaseCoordinator {

    /**
     * Keys into the argument map of the MenuItems input: one holds the column editor XML whose
     * visibility is toggled, the other holds the editor definitions whose editability is toggled.
     */
    private static final String INPUT_EDITORS = "inputEditors";
    private static final String CELL_EDITORS = "cellEditors";
    /**
     * Assigned in initializeInputs and null before that, so every method that reads the table's
     * XML or arguments depends on that call having happened first.
     */
    private DynamicBuilderInputDefinition menuItems;
    protected List childNames;

    /**
     * Turns the three kinds of table widget notification into a prepareWidgetFor call for the
     * affected row. Only InputEditCompleteEvent carries an input name and value to write into the
     * row. The other two only re-evaluate the row, and any other notification object is ignored.
     */
    private class DTSWidgetEventListener implements BuilderWidgetEventListener {
        public void notify(Object notificationInformation) {
            if (notificationInformation instanceof CellEditNotificationEvent) {
                CellEditNotificationEvent cene = (CellEditNotificationEvent) notificationInformation;
                int row = cene.getRow();
                prepareWidgetFor(row, null, null);
            } else if (notificationInformation instanceof InputEditCompleteEvent) {
                InputEditCompleteEvent iece = (InputEditCompleteEvent) notificationInformation;
                String val = iece.getInputValue();
                int row = iece.getRow();
                String inputName = iece.getInputName();
                prepareWidgetFor(row, inputName, val);
            } else if (notificationInformation instanceof CellEditCompleteEvent) {
                CellEditCompleteEvent iece = (CellEditCompleteEvent) notificationInformation;
                int row = iece.getRow();
                prepareWidgetFor(row, null, null);
            }

        }


    }

    /**
     * currentRow has to be assigned before the two calls, because both read the row through
     * getMenuItemAt. handleActionChange runs first so that the mappings exist before the row's XML
     * is written back, and its return value is discarded.
     */
    protected void prepareWidgetFor(int row, String inputName, String value) {
        currentRow = row;
        handleActionChange();
        changeInputForMenuItems(inputName, value);
    }

    /**
     * On a new builder call, copies the declared initial values of the three file inputs into
     * their current values. After that the order matters: menuItems must be fetched before
     * resetInputEditors and prepareWidgetFor, because both dereference it. The item type and menu
     * control inputs are applied last, and the superclass result is returned.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        if (isNewBuilderCall){
        	setInitValue("TemplateFile");
        	setInitValue("StyleFile");
        	setInitValue("ImageFile");
        }
            menuItems = context.findInputDefinition("MenuItems");
            menuItems.setArgument("builderWidgetEventListener", new DTSWidgetEventListener());
            resetInputEditors();
            visibilityChange = false;
            prepareWidgetFor(currentRow, null, null);
            setItemTypes(context.findInputDefinition("ItemsType"));
            processMenuControlChange(context.findInputDefinition("MenuControl"));
            return super.initializeInputs(isNewBuilderCall);
    }
    
    /**
     * Casts the initial value to String, so an input whose initial value is not a String throws
     * ClassCastException here.
     */
    private void setInitValue(String inputDefName) {
    	DynamicBuilderInputDefinition def = context.findInputDefinition(inputDefName);
    	def.setString((String)def.getInitialValue());
    }

    /**
     * Returns true for the three inputs handled here and leaves all others to the superclass. A
     * MenuItems change re-evaluates the current row without writing a value into it.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        if (changed.getName().equals("ItemsType")) {
            setItemTypes(changed);
            return true;
        } 
        
        if (changed.getName().equals("MenuItems")) {
                prepareWidgetFor(currentRow, null, null);
                return true;
        }

        if (changed.getName().equals("MenuControl")) {
            processMenuControlChange(changed);
            return true;
        } 
        return super.processInputChange(changed);

    }

    /**
     * A null from the helper becomes an empty array, so the caller can read length without a null
     * check and treat it as an action with no arguments.
     */
    private String[] getMethodArgumentTypes(String methodName) {
        WebApp webApp = getWebApp();
        MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
        String[] types = methodInfo.getArgumentTypes();
        if (types == null) {
            return new String[0];
        }
        return types;
    }

    /**
     * Adds missing input mappings for the arguments of the current row's action
     * and shows or hides the early argument evaluation editor.
     */
    protected boolean handleActionChange() {
        // getMenuItemAt appends a new Input when the row is missing, so currentXml is never null
        // here.
        IXml currentXml = getMenuItemAt(getMenuItemsInfo(), currentRow);
        String actionName = currentXml.getText("Action");
        int j = 0;
        int nArgs = 0;
        if (actionName != null && !StringUtil.isEmpty(actionName)) {
            String[] types = null;
            // Any exception from the method lookup counts as zero arguments, which hides the
            // EarlyArgumentEvaluation editor and returns true.
            try {
                types = getMethodArgumentTypes(actionName);
                nArgs = types.length;
            } catch (Exception e) {
                nArgs = 0;
            }
            if (nArgs == 0) {
                setChildArgumentVisible(getCellEditorXml("EarlyArgumentEvaluation"), false);
                return true;
            }
            // Mappings live under InputMappings/top as InputMapping children; both wrapper
            // elements are created on demand.
            IXml inputMappings = currentXml.findElement("InputMappings");
            if (inputMappings == null) {
                inputMappings = currentXml.addChildElement("InputMappings");
            }
            IXml inputMappingsTop = inputMappings.getFirstChildElement();
            if (inputMappingsTop == null) {
                inputMappingsTop = inputMappings.addChildElement("top");
            }
            // Only adds mappings beyond the ones already present and never removes extras.
            // Example: action "save" with 3 arguments and one existing mapping named save_Arg1: i
            // takes the values 1 and 2; j first hits 1 (taken) and then 2 (free), giving
            // save_Arg2, and then 3, giving save_Arg3. Because j is shared across iterations, the
            // generated names keep increasing.
            for (int i = inputMappingsTop.getChildren().size(); i < nArgs; i++) {
                String argName = null;
                IXml mapping = null;
                do {
                    j++;
                    argName = actionName + "_Arg" + j;

                    // Looks up an existing mapping that already uses argName, and the loop repeats
                    // until an unused name is found.
                    mapping = inputMappingsTop.findElement("//[Name=" + argName + "]/..");
                } while (mapping != null);
                mapping = inputMappingsTop.addChildElement("InputMapping");
                mapping.setText("Name", argName);
                mapping.setText("Value", "");
            }
            setChildArgumentVisible(getCellEditorXml("EarlyArgumentEvaluation"), true);

            // Fills in "false" only when the value is empty, so a value already chosen for the row
            // is kept.
            if (StringUtil.isEmpty(currentXml.getText("EarlyArgumentEvaluation")))
                currentXml.setText("EarlyArgumentEvaluation", "false");
            return true;

        } else {
            // With no action named, the editor is hidden and false is returned; both callers
            // ignore this value.
            setChildArgumentVisible(getCellEditorXml("EarlyArgumentEvaluation"), false);

        }
        return false;

    }

    /**
     * Any value other than "dynamic", including null, is normalized to "static" and written back
     * into the input. MenuItems and DynamicMenuItems swap visibility and required together, and
     * UseCompactScript shows only for dynamic.
     */
    private void setItemTypes(DynamicBuilderInputDefinition changed) {

        if ("dynamic".equals(changed.getString())) {
            context.findInputDefinition("MenuItems").setVisible(false);
            context.findInputDefinition("MenuItems").setRequired(false);
            context.findInputDefinition("DynamicMenuItems").setRequired(true);
            context.findInputDefinition("DynamicMenuItems").setVisible(true);
            context.findInputDefinition("UseCompactScript").setVisible(true);
        } else {
            changed.setString("static");
            context.findInputDefinition("MenuItems").setVisible(true);
            context.findInputDefinition("MenuItems").setRequired(true);
            context.findInputDefinition("DynamicMenuItems").setRequired(false);
            context.findInputDefinition("DynamicMenuItems").setVisible(false);
            context.findInputDefinition("UseCompactScript").setVisible(false);
        }
    }

    /**
     * "Icon" hides MenuText, "None" hides all three inputs, and any other value, including null,
     * shows all three. Each input is made required exactly when it is visible.
     */
    private void processMenuControlChange(DynamicBuilderInputDefinition changed) {
        if ("Icon".equals(changed.getString())) {
            changeInputAttribute("MenuText", false, false);
            changeInputAttribute("ImageFile", true, true);
            changeInputAttribute("Position", true, true);
        } else if ("None".equals(changed.getString())) {
            changeInputAttribute("MenuText", false, false);
            changeInputAttribute("ImageFile", false, false);
            changeInputAttribute("Position", false, false);
        } else {
            changeInputAttribute("MenuText", true, true);
            changeInputAttribute("ImageFile", true, true);
            changeInputAttribute("Position", true, true);
        }
    }

    private void changeInputAttribute(String inputName, boolean visible, boolean require) {
        DynamicBuilderInputDefinition menuText = context.findInputDefinition(inputName);
        menuText.setRequired(require);
        menuText.setVisible(visible);
    }

    /**
     * When inputName is given, the row must already contain a child of that name to receive the
     * value. Separator rows disable the Name column and hide the action and rule editors. Any
     * other Type, including an empty one, is rewritten to "MenuItem" and gets its action and rule
     * editors set up. The tree is then stored back and the editors are re-set.
     */
    private void changeInputForMenuItems(String inputName, String inputValue) {

        IXml menuItemsInfo = getMenuItemsInfo();

        IXml currentElement = getMenuItemAt(menuItemsInfo, currentRow);
        if (inputName != null) {
            IXml inputElement = currentElement.findElement(inputName);
            inputElement.setText(inputValue);
        }
        if ("Separator".equals(currentElement.getText("Type"))) {
            hideAllItemsForSeperator();
            setNameEditor(true, currentElement);
        } else {
            currentElement.setText("Type", "MenuItem");
            setActionControl(currentElement);
            setEnableRuleControl(currentElement);
            setChildArgumentVisible(getCellEditorXml("ActionTypeUI"), true);
            setChildArgumentVisible(getCellEditorXml("EnableRule"), true);
            setNameEditor(false, currentElement);
        }
        // Storing the tree once and resetting once at the end covers every visibility change made
        // during this pass.
        menuItems.setXml(menuItemsInfo);
        resetInputEditors();
    }

    /**
     * If nothing matches Input[row], a new Input is appended at the end. The caller therefore
     * always gets an element, but not necessarily one at the requested position.
     */
    private IXml getMenuItemAt(IXml menuItemsInfo, int currentRow) {
        IXml currentElement;
        currentElement = menuItemsInfo.findElement("Input[" + currentRow + "]");
        if (currentElement == null) {
            //if not found append to end
            currentElement = menuItemsInfo.addChildElement("Input");

        }
        return currentElement;
    }

    /**
     * Creates an empty "top" root the first time it is needed and stores it, so later calls work
     * on the same tree.
     */
    private IXml getMenuItemsInfo() {
        IXml menuItemsInfo = menuItems.getXml();
        if (menuItemsInfo == null) {
            menuItemsInfo = XmlUtil.create("top");
            menuItems.setXml(menuItemsInfo);
        }
        return menuItemsInfo;
    }

    /**
     * disable=true makes the Name column read-only and clears the row's Name. In both cases the
     * edited cellEditors XML is set again on menuItems.
     */
    private void setNameEditor(boolean disable, IXml currentElement) {
        IXml cellEditors = (IXml) menuItems.getArguments().get(CELL_EDITORS);
        IXml nameEditor = cellEditors.findElement(".//Editor[@name='Name']");

        if (disable) {
            setChildArgumentValue(nameEditor, "isEditable", false);
            currentElement.setText("Name", "");
            menuItems.setArgument("cellEditors", cellEditors);

        } else {
            setChildArgumentValue(nameEditor, "isEditable", true);
            menuItems.setArgument("cellEditors", cellEditors);

        }

    }
    /**
     * Hides every action and rule editor for a separator row. The non-separator branch of
     * changeInputForMenuItems shows them again through the action and rule helpers.
     */
    private void hideAllItemsForSeperator() {
        setChildArgumentVisible(getCellEditorXml("Action"), false);
        setChildArgumentVisible(getCellEditorXml("ActionURL"), false);
        setChildArgumentVisible(getCellEditorXml("Form"), false);
        setChildArgumentVisible(getCellEditorXml("InputMappings"), false);
        setChildArgumentVisible(getCellEditorXml("Script"), false);
        setChildArgumentVisible(getCellEditorXml("FirstValue"), false);
        setChildArgumentVisible(getCellEditorXml("SecondValue"), false);
        setChildArgumentVisible(getCellEditorXml("ActionTypeUI"), false);
        setChildArgumentVisible(getCellEditorXml("EnableRule"), false);
    }

    /**
     * A missing or empty rule defaults to "EnableAlways" and is stored in the row before the value
     * editors are adjusted.
     */
    private void setEnableRuleControl(IXml currentElement) {
        IXml currentEnableRule = currentElement.findElement("EnableRule");
        if (currentEnableRule == null) {
            currentEnableRule = currentElement.addChildElement("EnableRule");
        }
        if (StringUtil.isEmpty(currentEnableRule.getText()))
            currentEnableRule.setText("EnableAlways");
        String rule = currentEnableRule.getText();
        setEnableRule(rule);

    }

    /**
     * A missing or empty action type defaults to "MODEL_LINK" and is stored in the row before the
     * action editors are adjusted.
     */
    private void setActionControl(IXml currentElement) {
        IXml currentActionTypeUI = currentElement.findElement("ActionTypeUI");
        if (currentActionTypeUI == null) {
            currentActionTypeUI = currentElement.addChildElement("ActionTypeUI");
        }
        if (StringUtil.isEmpty(currentActionTypeUI.getText()))
            currentActionTypeUI.setText("MODEL_LINK");
        String type = currentElement.findElement("ActionTypeUI").getText();
        setControlVisibility(type);
    }

    /**
     * EnableAlways and EnableNever need no values, EnableWhenTrue needs one, and EnableWhenEqual
     * and EnableWhenNotEqual need two. Any other rule leaves both editors as they were.
     */
    private void setEnableRule(String enableRule) {

        if ("EnableAlways".equals(enableRule) || "EnableNever".equals(enableRule)) {
            setChildArgumentVisible(getCellEditorXml("FirstValue"), false);
            setChildArgumentVisible(getCellEditorXml("SecondValue"), false);
        } else if ("EnableWhenTrue".equals(enableRule)) {

            setChildArgumentVisible(getCellEditorXml("FirstValue"), true);
            setChildArgumentVisible(getCellEditorXml("SecondValue"), false);
        } else if ("EnableWhenEqual".equals(enableRule) || "EnableWhenNotEqual".equals(enableRule)) {

            setChildArgumentVisible(getCellEditorXml("FirstValue"), true);
            setChildArgumentVisible(getCellEditorXml("SecondValue"), true);
        }

    }
    /**
     * Re-assigns the same inputEditors XML to its argument only when some visibility changed since
     * the last reset, then clears the flag.
     */
    private void resetInputEditors() {
        if (visibilityChange) {
            menuItems.setArgument(INPUT_EDITORS, menuItems.getArguments().get(INPUT_EDITORS));
            visibilityChange = false;
        }
    }

    /**
     * xml must be non-null and contain an argument named "visible". The text is compared as "true"
     * or "false", and only an actual change sets visibilityChange, so repeated calls with the same
     * value cause no re-set.
     */
    private void setChildArgumentVisible(IXml xml, boolean visible) {
        IXml visibleEle = xml.findElement(".//*[@name='visible']");
        if (!(visible + "").equals(visibleEle.getText())) {
            visibilityChange = true;
            visibleEle.setText(visible + "");
        }
    }

    /**
     * Works like setChildArgumentVisible but does not set visibilityChange; setNameEditor re-sets
     * the cellEditors argument itself.
     */
    private void setChildArgumentValue(IXml xml, String name, boolean value) {
        IXml ele = xml.findElement(".//*[@name='" + name + "']");
        if (!(value + "").equals(ele.getText())) {
            ele.setText(value + "");
        }
    }
    /**
     * Each action type shows exactly one of Action, ActionURL or Script. Form shows only for the
     * two form types, and InputMappings shows for every type except RUN_SCRIPT. An unknown type
     * changes nothing, and the method always returns true.
     */
    public boolean setControlVisibility(String type) {

        if ("MODEL_FORM".equals(type)) {
            setChildArgumentVisible(getCellEditorXml("Action"), true);
            setChildArgumentVisible(getCellEditorXml("ActionURL"), false);
            setChildArgumentVisible(getCellEditorXml("Form"), true);
            setChildArgumentVisible(getCellEditorXml("InputMappings"), true);
            setChildArgumentVisible(getCellEditorXml("Script"), false);
        } else if ("EXT_FORM".equals(type)) {
            setChildArgumentVisible(getCellEditorXml("Action"), false);
            setChildArgumentVisible(getCellEditorXml("ActionURL"), true);
            setChildArgumentVisible(getCellEditorXml("Form"), true);
            setChildArgumentVisible(getCellEditorXml("InputMappings"), true);
            setChildArgumentVisible(getCellEditorXml("Script"), false);
        } else if ("MODEL_LINK".equals(type)) {
            setChildArgumentVisible(getCellEditorXml("Action"), true);
            setChildArgumentVisible(getCellEditorXml("ActionURL"), false);
            setChildArgumentVisible(getCellEditorXml("Form"), false);
            setChildArgumentVisible(getCellEditorXml("InputMappings"), true);
            setChildArgumentVisible(getCellEditorXml("Script"), false);
        } else if ("EXT_LINK".equals(type)) {
            setChildArgumentVisible(getCellEditorXml("Action"), false);
            setChildArgumentVisible(getCellEditorXml("ActionURL"), true);
            setChildArgumentVisible(getCellEditorXml("Form"), false);
            setChildArgumentVisible(getCellEditorXml("InputMappings"), true);
            setChildArgumentVisible(getCellEditorXml("Script"), false);
        } else if ("RUN_SCRIPT".equals(type)) {
            setChildArgumentVisible(getCellEditorXml("Action"), false);
            setChildArgumentVisible(getCellEditorXml("ActionURL"), false);
            setChildArgumentVisible(getCellEditorXml("Form"), false);
            setChildArgumentVisible(getCellEditorXml("InputMappings"), false);
            setChildArgumentVisible(getCellEditorXml("Script"), true);
        }
        return true;
    }

    /**
     * Scans the direct children of the inputEditors XML and returns the first whose "name"
     * Argument equals name, or null when none matches. Each child must contain such an Argument.
     */
    private IXml getCellEditorXml(String name) {
        IXml inputEditors = (IXml) menuItems.getArguments().get(INPUT_EDITORS);

        for (IXml editor = inputEditors.getFirstChildElement(); editor != null; editor = editor.getNextSiblingElement()) {
            if (name.equals(editor.findElement(".//Argument[@name='name']").getText()))
                return editor;
        }
        return null;
    }
    /**
     * Row of the table currently being edited, shared by prepareWidgetFor and all the row helpers;
     * starts at the first row.
     */
    private int currentRow = 0;
    /**
     * Starts true so that the first resetInputEditors call in initializeInputs re-sets the editors
     * unconditionally.
     */
    private boolean visibilityChange = true;
}
