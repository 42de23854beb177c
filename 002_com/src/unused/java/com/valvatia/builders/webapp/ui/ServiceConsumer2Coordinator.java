package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.mapping.ServiceMapper;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This coordinator handle changes in disgned builder by user
 *
 */
public class ServiceConsumer2Coordinator extends WebAppBaseCoordinator {

    /**
     * Holds the builder inputs this coordinator reads and updates, looked up by name in
     * initializeInputs. Every field is null until initializeInputs has run.
     */
    public static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition providerModel;
        DynamicBuilderInputDefinition profileName;
        DynamicBuilderInputDefinition overrideInputs;
        DynamicBuilderInputDefinition operationName;
        DynamicBuilderInputDefinition operationInputs;
        DynamicBuilderInputDefinition overridenInputsData;
        DynamicBuilderInputDefinition useAllOperations;
        DynamicBuilderInputDefinition operationDescription;
        DynamicBuilderInputDefinition contextVariables;
    }



    public InputDefinitions defs = new InputDefinitions();

    /**
     * Cached provider WebApp. It is cleared when the provider model or profile changes, so the
     * next getTargetWebApp call loads it again.
     */
    private WebApp targetWebApp = null;

    /**
     * Initialize inputs from the included web application. This sets gives web
     * services model, or one that was seleted, and loads from it web services
     * method names and arguments names.
     *
     * @param isNewBuilderCall
     *            true if the call is initializing new use of coordinator (probably
     *            fot the first time), false if it is just dialog re-opening.
     * @return null
     */

    public String initializeInputs(boolean isNewBuilderCall) {
        // if this is a new builder, the opeartionsInputs que should not be
        // constructed.
        wasOverridenInputEditPopulated = !isNewBuilderCall;
        defs.name = context.findInputDefinition("Name");
        defs.providerModel = context.findInputDefinition("ProviderModel");
        defs.profileName = context.findInputDefinition("ProfileName");
        defs.overrideInputs = context.findInputDefinition("OverrideInputs");
        defs.operationName = context.findInputDefinition("OperationName");
        defs.operationInputs = context.findInputDefinition("OperationInputs");
        defs.overridenInputsData = context.findInputDefinition("OverridenInputsData");
        defs.useAllOperations = context.findInputDefinition("UseAllOperations");
        defs.operationDescription = context.findInputDefinition("OperationDescription");
        defs.contextVariables = context.findInputDefinition("ContextVariables");
        // prepareOperationDescription describes currentOpName, so it must be set before the
        // description is built below.
        currentOpName = defs.operationName.getString();
        // this is new builder or name in the field does not mean existing
        // model
        if (isNewBuilderCall || !doesModelExist()) {
            defs.operationDescription.setString("");
        } else {
            // it is editing existing builder, and model name exists.
            if (defs.overrideInputs.getBoolean() || !defs.useAllOperations.getBoolean()) {
                // Operation names are loaded first, since loadOperationNames may replace a stored
                // name that is no longer offered. The description then follows the selection.
                loadOperationNames();
                currentOpName = defs.operationName.getString();
                prepareOperationDescription();
            }
            if (defs.overrideInputs.getBoolean()) {
            }
            // On reopen the overridden inputs are rebuilt here, and wasOverridenInputEditPopulated
            // is already true. reloadData will not rebuild them again until the provider model
            // changes.
            populateOverridenInputs();
            populateContextVariables();
        }
        setControlsVisibility();
        return null;
    }


    /**
     * This method is called when user chages some value of input definitions.
     * Reloads the provider data or the operation description as needed and
     * updates the visibility of the controls.
     *
     * @return false if the selected provider model is the current model, true
     *         otherwise.
     */

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // Stays true on every path except the circular-reference rejection below.
        boolean anyChange = true;
        if (doesModelExist()) {
            if (changed == defs.providerModel) {
                // A new provider means a new WebApp. Resetting the flag lets reloadData rebuild
                // the overridden inputs for it.
                targetWebApp = null;
                wasOverridenInputEditPopulated = false;
                // check for circular reference.
                if (getWebApp() != null && getWebApp().getModelName().equals(getProviderModel())) {
                    context.messageBox("Circular reference - cannot use same model as Provider model.");
                    defs.providerModel.setString(null);
                    return false;
                }
                reloadData();
            }
            // A profile change only drops the cached WebApp. Nothing is reloaded until something
            // next calls getTargetWebApp.
            if (changed == defs.profileName) {
                targetWebApp = null;
            } else if (changed == defs.overrideInputs) {
                reloadData();
            } else if (changed == defs.useAllOperations) {
                reloadData();
            } else if (changed == defs.operationName) {
                currentOpName = defs.operationName.getString();
                prepareOperationDescription();

            } else if (changed == defs.operationInputs) {
                // non-menu related, no actions.
            }
        }
        setControlsVisibility();
        return anyChange;
    }

    /**
     * Overridden inputs are built at most once per provider model, guarded by the flag. Operation
     * names are loaded before operationName is read, so currentOpName picks up any replacement
     * chosen by loadOperationNames.
     */
    private void reloadData() {
        if (!wasOverridenInputEditPopulated) {
            populateOverridenInputs();
            wasOverridenInputEditPopulated = true;
        }
        loadOperationNames();
        if (defs.overrideInputs.getBoolean() || !defs.useAllOperations.getBoolean()) {
            currentOpName = defs.operationName.getString();
            prepareOperationDescription();
        }
        populateContextVariables();
    }

    /**
     * Returns true if model selected exists. Null and empty strings' checks
     * included.
     *
     * @return
     */

    protected boolean doesModelExist() {
        String providerModel = getProviderModel();
        // Checks the name as resolved by getProviderModel, not the raw input text.
        return !StringUtil.isEmpty(providerModel) && SourceModelManager.getManager().modelExists(providerModel);
    }

    /**
     * Returns model name if model belongs to one of the application models, or
     * actual application model name if chosen model is service mapped.
     *
     * @return
     */
    private String getProviderModel() {
        // If ServiceMapper throws, a message box is shown and the unmapped input value is
        // returned. This method runs from doesModelExist and getTargetWebApp, so one change can
        // show the message more than once.
        String providerModel = defs.providerModel.getString();
        if (!StringUtil.isEmpty(providerModel)) {
            try {
                providerModel = ServiceMapper.getInstance().getService(providerModel, new HashMap());
            } catch (Exception e) {
                context.messageBox("ServiceMapper error for model " + providerModel + ": " + e);
            }
        }
        return providerModel;
    }

    /**
     * Sets visibility for part of input variables.
     */

    protected void setControlsVisibility() {
        boolean modelExists = doesModelExist();
        // controls for selecting operation names.
        boolean operationNameVisible = modelExists && !defs.useAllOperations.getBoolean();
        defs.operationName.setVisible(operationNameVisible);
        // The description follows the operation selector's visibility. It is only shown when a
        // single operation is being chosen.
        defs.operationDescription.setVisible(defs.operationName.isVisible());
        // controls for defining inputs applicable/
        defs.operationInputs.setVisible(defs.overrideInputs.getBoolean());
        defs.useAllOperations.setVisible(modelExists);
        defs.overrideInputs.setVisible(modelExists);
    }

    /**
     * Returns the public data service of the target web application, if any
     *
     * @return
     */

    protected DataService getDataService() {
        return ServiceBuilderRuntimeUtil.findPublicDataService(getTargetWebApp());
    }

    /**
     * Loads WebApp belonging to application, that provides web services to be
     * consumed, using the provider model and the profile entered in dialog.
     *
     * @return
     */
    protected WebApp getTargetWebApp() {
        if (targetWebApp == null) {
            // A null result is not kept, so each call retries the lookup until a WebApp is found.
            targetWebApp = WebAppUtils.getWebApp(getProviderModel(), defs.profileName.getString());
        }
        return targetWebApp;
    }

    /**
     * This builder allows user select specific operation(s) that should be
     * used; the field of names for such drop down list is "OperationName".
     */

    protected void loadOperationNames() {
        // Get the data service of the provider WebApp
        DataService ds = getDataService();
        // With no data service, the drop-down list and the current selection are left as they
        // were.
        if (ds == null) {
            return;
        }
        List lst = new ArrayList();
        // Add all the operations names in the Web App to the list
        Iterator i = ds.getOperations();
        while (i.hasNext()) {
            lst.add(((ServiceOperation) i.next()).getName());
        }
        // Set the list values in the dialog
        defs.operationName.setArgument("listDataObject", lst);
        // Make sure previously selected value is there
        String previousOp = defs.operationName.getString();
        // A selection that is empty or no longer offered falls back to the first operation. For
        // example, list [a, b] with previous "c" selects "a". An empty list keeps the previous
        // value.
        if (lst.size() > 0 && (StringUtil.isEmpty(previousOp) || !lst.contains(previousOp))) {
            defs.operationName.setString((String) lst.get(0));
        } else {
            defs.operationName.setString(previousOp);
        }
    }

    /**
     * Loads the given values into the list of the operation inputs cell editors.
     *
     * @param data
     */

    protected void loadToEditor(List data) {
        // Targets the "cellEditors" argument. The widget listener writes to "inputEditors"
        // instead.
        loadToEditor(defs.operationInputs, "cellEditors", "listData", data);
    }

    /**
     * @param inputDef
     *            The input definition whose arguments hold the editors.
     * @param argName
     *            The name of the argument that holds the editors
     * @param listNameAttribute
     *            The name of the Argument element that holds the list of values
     * @param data
     *            The data being set.
     */

    protected void loadToEditor(DynamicBuilderInputDefinition inputDef, String argName, String listNameAttribute,
            List data) {
        if (inputDef == null || argName == null || listNameAttribute == null || data == null)
            return;
        // Get the arg editors node
        Map m = inputDef.getArguments();
        IXml editors = (IXml) m.get(argName);
        IXml listData = editors.findElement(StringUtil.strcat("//Argument[@name=", listNameAttribute, "]"));
        if (listData == null)
            return;
        // Joins with commas and no trailing comma, so [x, y, z] gives "x,y,z" and an empty list
        // gives "".
        StringBuffer sb = new StringBuffer();
        Iterator i = data.iterator();
        while (i.hasNext()) {
            sb.append(i.next()).append(i.hasNext() ? "," : "");
        }
        listData.setText(sb.toString());
        // Stores the modified editors element back so the input picks up the new list text.
        inputDef.setArgument(argName, editors);
    }

    /**
     * Prepares information about selected operation and its parameters (name,
     * description, inputs description)
     */

    private void prepareOperationDescription() {
        DataService ds = getDataService();
        if (ds == null) {
            return;
        }
        // Builds text like "[no
        // description]\nParameters:\n\tName:\t\t\tp1\n\tDescription:\tid\n\n\tName:\t\t\tp2".
        // Parameters are separated by a blank line. The Description line is omitted when it is
        // empty.
        ServiceOperation op = ds.getOperation(currentOpName);
        if (op != null) {
            String tmpStr = op.getDescription();
            StringBuffer description = new StringBuffer(StringUtil.isEmpty(tmpStr) ? "[no description]" : tmpStr);
            Iterator opParamsIter = op.getParameters();
            if (opParamsIter.hasNext()) {
                description.append("\nParameters:");
            }
            while (opParamsIter.hasNext()) {
                ServiceParameter param = (ServiceParameter) opParamsIter.next();
                String paramDescription = param.getDescription(null);
                String descrLine = StringUtil.isEmpty(paramDescription) ? "" : "\n\tDescription:\t" + paramDescription;
                description.append("\n\tName:\t\t\t").append(param.getName()).append(descrLine).append(
                        opParamsIter.hasNext() ? "\n" : "");
            }
            defs.operationDescription.setString(description.toString());
        } else {
            // An unknown operation name clears the description.
            defs.operationDescription.setString("");
        }
    }



    /**
     * Releases nothing; the coordinator holds no resources.
     */

    public void terminate() {
        // Nothing
    }

    /**
     * This listener acts depending on ui element evenets. Note that it knows
     * about structure of editors and menus, so it is specific to exact ui.
     */

    class ArgManipulatingWidgetEventListener implements BuilderWidgetEventListener {

        /**
         * Maps each operation name to its list of input names.
         */
        private Map mapOfLists;

        private DynamicBuilderInputDefinition inputDef;

        private String argName;

        private String listNameAttribute;

        public ArgManipulatingWidgetEventListener(Map mapOfLists, String initialSelection,
                DynamicBuilderInputDefinition inputDef, String argName, String listNameAttribute) {
            this.mapOfLists = mapOfLists;
            this.argName = argName;
            this.inputDef = inputDef;
            this.listNameAttribute = listNameAttribute;
            // Called at once so the editor shows the initial operation's choices before any cell
            // edit.
            switchTo(initialSelection);
        }

        public void notify(Object notificationInformation) {
            if (notificationInformation instanceof CellEditNotificationEvent) {
                CellEditNotificationEvent cene = (CellEditNotificationEvent) notificationInformation;
                // The edited cell value is taken as an operation name, and the input editor list
                // switches to that operation's choices.
                switchTo(cene.getCellValue());
            }
        }

        private void switchTo(String value) {
            // For an unknown or null name the map returns null, and loadToEditor then leaves the
            // editor unchanged.
            List choices = (List) mapOfLists.get(value);
            loadToEditor(inputDef, "inputEditors", "listData", choices);
        }
    }

    /**
     * Adds a row for every operation and a mapping for every context variable
     * of that operation, and removes rows of operations that no longer exist.
     */

    protected void populateContextVariables() {
        IXml contextVariables = defs.contextVariables.getXml();
        if (contextVariables == null) {
            contextVariables = XmlUtil.create("ContextVariables");
        }
        // Empty when there is no provider WebApp or data service, so the loop is skipped. Every
        // existing row is then pruned, except rows whose Operation text is empty.
        Set operationNames = getOperationNames();
        Iterator names = operationNames.iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            IXml opRow = findElementWithValue(contextVariables, "Operation", name);
            if (opRow == null) {
                opRow = contextVariables.addChildElement("ValuesForOperation");
                opRow.setText("Operation", name);
            }
            IXml values = opRow.findElement("Mappings");
            if (values == null) {
                values = opRow.addChildElement("Mappings");
            }
            DataService ds = getDataService();
            if (ds == null) {
                // Returns without pruning or storing the XML.
                return;
            }
            ServiceOperation op = ds.getOperation(name);
            // Operations without this property keep their row with an empty Mappings element.
            Map vars = (Map) op.getProperty("Context Variables");
            if (vars == null) {
                continue;
            }
            Iterator ids = vars.keySet().iterator();
            while (ids.hasNext()) {
                String id = (String) ids.next();
                IXml value = findElementWithValue(values, "ID", id);
                if (value == null) {
                    // New mappings go under the first child of Mappings, created as "top" if
                    // missing. Mappings whose IDs have disappeared are not removed here.
                    IXml top = values.getFirstChildElement();
                    if (top == null) {
                        top = values.addChildElement("top");
                    }
                    IXml row = top.addChildElement("Mapping");
                    row.setText("ID", id);
                }
            }
        }
        // Drops rows for operations the provider no longer has.
        pruneElements(contextVariables, operationNames, "Operation");
        defs.contextVariables.setXml(contextVariables);
    }

    /**
     * Populates the inputs that can be overriden for each operation.
     *
     */

    protected void populateOverridenInputs() {
        DynamicBuilderInputDefinition overridenInputsDef = defs.operationInputs;
        // The result is stored back into OperationInputs, not OverridenInputsData.
        IXml overridenInputs = overridenInputsDef.getXml();
        if (overridenInputs == null) {
            overridenInputs = XmlUtil.create("OverridenInputs");
        }
        Map inputChoicesByOperation = new HashMap();
        String firstOperation = null;
        WebApp providerWebApp = getTargetWebApp();
        DataService ds = getDataService();
        // With no data service, neither the listener nor the XML is set.
        if (ds == null) { return; }

        Set operationNames = getOperationNames();

        Iterator names = operationNames.iterator();
        while (names.hasNext()) {
            String name = (String) names.next();
            // Operation names come from a HashSet, so the "first" operation is not in any defined
            // order.
            if (firstOperation == null) {
                firstOperation = name;
            }
            IXml opRow = findElementWithValue(overridenInputs, "Operation", name);
            if (opRow == null) {
                opRow = overridenInputs.addChildElement("InputsForOperation");
                opRow.setText("Operation", name);
            }
            IXml values = opRow.findElement("Inputs");
            if (values == null) {
                values = opRow.addChildElement("Inputs");
            }
            ServiceOperation op = ds.getOperation(name);
            List inputChoices = getOperationInputChoices(providerWebApp, ds, op);
            inputChoicesByOperation.put(name, inputChoices);
            if (inputChoices == null) {
                continue;
            }

            Iterator nameIterator = inputChoices.iterator();
            while (nameIterator.hasNext()) {
                String inputName = (String) nameIterator.next();
                IXml value = findElementWithValue(values, "Name", inputName);
                if (value == null) {
                    IXml top = values.getFirstChildElement();
                    if (top == null) {
                        top = values.addChildElement("top");
                    }
                    IXml row = top.addChildElement("Input");
                    row.setText("Name", inputName);
                }
            }

            pruneElements(values.getFirstChildElement(), inputChoices, "Name");
        }

        pruneElements(overridenInputs, operationNames, "Operation");
        // The listener gets every operation's input choices, so the editor list can follow the
        // operation chosen in each row.
        ArgManipulatingWidgetEventListener listener = new ArgManipulatingWidgetEventListener(inputChoicesByOperation,
                firstOperation, overridenInputsDef, "inputEditors", "listData");
        overridenInputsDef.setArgument("builderWidgetEventListener", listener);
        overridenInputsDef.setXml(overridenInputs);
    }

    private Set getOperationNames() {
        // A HashSet, so duplicate operation names collapse and iteration order is undefined.
        Set names = new HashSet();
        WebApp providerWebApp = getTargetWebApp();
        if (providerWebApp == null) { return names; }
        DataService ds = getDataService();
        if (ds == null) { return names;}

        Iterator opIter = ds.getOperations();
        while (opIter.hasNext()) {
            ServiceOperation srvOp = (ServiceOperation) opIter.next();
            names.add(srvOp.getName());
        }
        return names;
    }

    private IXml findElementWithValue(IXml node, String name, String value) {
        if (node == null)
            return null;
        // For example, ("Operation", "getX") yields "//[Operation=getX]". The value is inserted
        // unquoted.
        String xpath = StringUtil.strcat("//[", name, "=", value, "]");
        IXml rv = node.findElement(xpath);
        if (rv != null) {
            // The match is the value element itself. Its parent is the row the caller wants.
            rv = rv.getParentElement();
        }
        return rv;
    }

    /**
     * Removes all elements that do not have any of non-empty values that named
     * by selectorElementname, equal to one of the names in allowed collection.
     *
     * @param data
     * @param allowed
     * @param selectorElementName
     */

    private void pruneElements(IXml data, Collection allowed, String selectorElementName) {
        if (data == null)
            return;
        // Removals are collected first, so the sibling chain being walked is not changed mid-loop.
        Set toBeRemoved = new HashSet();
        String selectorXpath = StringUtil.strcat("//", selectorElementName);
        for (IXml el = data.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
            IXml selectorNode = el.findElement(selectorXpath);
            if (selectorNode != null) {
                String selectorValue = selectorNode.getText();
                // Only direct children are checked. A child with no selector element, or an empty
                // selector, is kept.
                if (!StringUtil.isEmpty(selectorValue) && !allowed.contains(selectorValue)) {
                    toBeRemoved.add(el);
                }
            }
        }
        Iterator i = toBeRemoved.iterator();
        while (i.hasNext()) {
            IXml el = (IXml) i.next();
            data.removeChildElement(el);
        }
    }

    private List getOperationInputChoices(WebApp providerWebApp, DataService ds, ServiceOperation op) {
        // Never returns null. Operations without qualifying parameters give an empty list.
        List inputList = new ArrayList();
        Iterator paramIter = op.getParameters();
        while (paramIter.hasNext()) {
            ServiceParameter param = (ServiceParameter) paramIter.next();
            // only parameters with direction 0 or 2 are collected as inputs
            if (param.getDirection() == 0 || param.getDirection() == 2) {
                Variable var = providerWebApp.getVariable(param.getVariableName());
                ServiceBuilderRuntimeUtil.collectInputs(providerWebApp, inputList, var, null, true);
            }
        }
        return inputList;
    }

    /**
     * The operation whose description is shown.
     */
    protected String currentOpName = null;

    protected List currOpInputNames = new ArrayList();

    /** if we already did copying... */
    private boolean wasOverridenInputEditPopulated = false;

}
