package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.mapping.ServiceMapper;
import com.valvatia.generation.BuilderCall;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is the ServiceConsumerBuilder coordinator class.
 */
public class ServiceConsumer2Coordinator extends WebAppBaseCoordinator {

    // WebApp being targeted
    private WebApp targetWebApp = null;
    String currentOpName = null;

	/**
	 * This method initializes Input definitions.
	 *
	 * @returns null
	 */
	public String initializeInputs(boolean isNewBuilderCall) {

        // save the definitions of inputs
        defs.name = context.findInputDefinition("Name");
        defs.providerModel = context.findInputDefinition("ProviderModel");
        defs.profileName = context.findInputDefinition("ProfileName");
        defs.overrideInputs  = context.findInputDefinition("OverrideInputs");
        defs.operationName = context.findInputDefinition("OperationName");
        defs.operationInputs  = context.findInputDefinition("OperationInputs");
        defs.operationsSelected = context.findInputDefinition("SelectOperations");
        defs.overridenInputsData = context.findInputDefinition("OverridenInputsData");
        defs.useAllOperations = context.findInputDefinition("UseAllOperations");
        defs.operationDescription = context.findInputDefinition("OperationDescription");
        defs.contextVariables = context.findInputDefinition("ContextVariables");
        currentOpName = defs.operationName.getString();
        defs.useDiscardableVariables = context.findInputDefinition("UseDiscardableVariables");
        defs.enableCaching = context.findInputDefinition("EnableCaching");
        defs.cacheSize = context.findInputDefinition("CacheSize");
        defs.createLookupTables = context.findInputDefinition("CreateLookupTables");
        defs.refreshInterval = context.findInputDefinition("RefreshInterval");
        defs.associateLookupTables = context.findInputDefinition("AssociateLookupTables");

        // For an existing builder call whose OverridenInputsData already holds data, this flag
        // makes populateOverridenInputs return at once, so the saved override rows are not rebuilt
        // while the editor opens.
        wasOverridenInputEditPopulated = !isNewBuilderCall && !isEmpty(defs.overridenInputsData);

        if (!isNewBuilderCall && doesModelExist()) {
            // The selection list is built only when inputs are overridden or operations are picked
            // one by one. Override rows and context variables are always refreshed.
            if (defs.overrideInputs.getBoolean() || (!defs.useAllOperations.getBoolean())) {
                populateSelectedOperations();
            }
            populateOverridenInputs();
            populateContextVariables();
        }
        setControlsVisibility();
        return null;
	}

	/**
	 * This method processes an input change. It repopulates the overridenInputEdit
	 * control when the providerModel is changed.
	 *
	 * @returns false if the provider model refers back to this model, true otherwise
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		// Stays true; only the circular reference case returns false.
		boolean anyChange = true;

		if (doesModelExist()) {
			//if the target webapp is changed, then reset the list of services and inputs
			if (changed == defs.providerModel) {
				// Drop the cached web app so getTargetWebApp loads it again for the new provider.
				targetWebApp = null;
				// Clear the flag so the reloadData call below rebuilds the override rows for the
				// new provider.
				wasOverridenInputEditPopulated = false;
				// The mapped provider name equals this model's own name. The input is cleared and
				// false is returned before reloading or updating visibility.
				if (getWebApp() != null && getWebApp().getModelName().equals(getProviderModel())) {
                    context.messageBox(com.valvatia.builders.webapp.Messages.getString("ServiceConsumer2Coordinator.circular_reference"));
                    defs.providerModel.setString(null);
                    return false;
				}
                reloadData();
			}
			if (changed == defs.profileName) {
				// A profile change only drops the cached web app. Nothing is reloaded here; the
				// next lookup picks up the new profile.
				targetWebApp = null;
			} else if (changed == defs.overrideInputs) {
                reloadData();
			} else if (changed == defs.useAllOperations) {
                reloadData();
			} else if (changed == defs.operationsSelected) {
                reloadData();
			} else if (changed == defs.operationInputs) {
			}
		}
		setControlsVisibility();
		return anyChange;
	}

    /**
     * utility method to reload data on operations and inputs.
     */
    private void reloadData() {
        populateSelectedOperations();
        populateOverridenInputs();
        // Set only after populateOverridenInputs has run. Later reloads then leave the override
        // rows alone until the provider model changes and clears the flag again.
        wasOverridenInputEditPopulated = true;
        populateContextVariables();
    }

	/**
	 * Utility method to check if Provider model exists
	 *
	 * @returns boolean
	 */
	protected boolean doesModelExist() {
        String providerModel = getProviderModel();
		// An empty name returns false before the model manager is asked.
		return !StringUtil.isEmpty(providerModel) && SourceModelManager.getManager().modelExists(providerModel);
	}

    /**
     * Gets the real model name from the mapping service
     *
     * @returns the mapped model name
     */
    private String getProviderModel() {
        String providerModel = defs.providerModel.getString();
        if (!StringUtil.isEmpty(providerModel)) {
            try {
                // If mapping throws, a message is shown and the unmapped name is returned instead.
                providerModel = ServiceMapper.getInstance().getService(providerModel, new HashMap());
            } catch (Exception e) {
                context.messageBox(StringUtil.printf(com.valvatia.builders.webapp.Messages.getString("ServiceConsumer2Coordinator.mapping_error"),
                    providerModel, e.toString()));
            }
        }
        return providerModel;
    }

	/**
	 * Set controls visibility
	 */
	protected void setControlsVisibility() {
		boolean modelExists = doesModelExist();

        // OperationName control stays invisible; its value is only used to preselect
        // an operation when the operation list is populated
        boolean operationNameVisible = modelExists && !defs.useAllOperations.getBoolean();

        // The operation name and description are always hidden, whatever the other inputs say.
        defs.operationName.setVisible(false);
        defs.operationDescription.setVisible(false);
        defs.operationInputs.setVisible(defs.overrideInputs.getBoolean());

		defs.useAllOperations.setVisible(modelExists);
		defs.overrideInputs.setVisible(modelExists);
		// Optional inputs may be null, and then their controls are left untouched.
		if(defs.operationsSelected != null)
		    defs.operationsSelected.setVisible(operationNameVisible);
        if (defs.useDiscardableVariables != null) {
            defs.enableCaching.setVisible(defs.useDiscardableVariables.getBoolean());
            // The cache size is shown only when discardable variables and caching are both on.
            defs.cacheSize.setVisible(defs.useDiscardableVariables.getBoolean() && defs.enableCaching.getBoolean());
        }
        if (defs.createLookupTables != null) {
            boolean createLookupTables = defs.createLookupTables.getBoolean();
            defs.refreshInterval.setVisible(createLookupTables);
            defs.associateLookupTables.setVisible(createLookupTables);
        }
	}

    /**
     * Retrieves the public data service of the target web app.
     */
    protected DataService getDataService() {
        return ServiceBuilderRuntimeUtil.findPublicDataService(getTargetWebApp());
    }

    protected WebApp getTargetWebApp() {
        // Loaded lazily and cached. processInputChange resets it to null when the provider or
        // profile changes.
        if (targetWebApp == null)
            targetWebApp = WebAppUtils.getWebApp(getProviderModel(), defs.profileName.getString());
        return targetWebApp;
    }

	/**
	 * Creates the text for the operationDescription input definition
	 * @param OperationName
	 * @returns description
	 */
	private String prepareOperationDescription(String OperationName) {
        DataService ds = getDataService();
        if (ds == null)
            return "";
        ServiceOperation op = ds.getOperation(OperationName);
		if (op != null) {
			String tmpStr = op.getDescription();
			StringBuffer description = new StringBuffer(
                    (!StringUtil.isEmpty(tmpStr)) ? tmpStr : UIRes.res("ServiceConsumer2Coordinator.0"));

            Iterator opParamsIter = op.getParameters();

            // The parameter heading is only added when the operation has at least one parameter.
            if (opParamsIter.hasNext())
                description.append("\n" + UIRes.res("ServiceConsumer2Coordinator.service_parameters"));
            while (opParamsIter.hasNext()) {
                ServiceParameter param = (ServiceParameter) opParamsIter.next();
                String paramDescription = param.getDescription(null);
                String descrLine = (!StringUtil.isEmpty(paramDescription)) ?
                    "\n\t" +
                    com.valvatia.builders.webapp.Messages.getString("ServiceConsumer2Coordinator.service_description") +
                    "\t" +
                    paramDescription :
                    "";

				// Each parameter adds "\n\t" + name label + "\t\t\t" + name, then the description
				// line if there is one, then "\n" unless it is the last parameter.
				description.append("\n\t" + UIRes.res("ServiceConsumer2Coordinator.service_name") + "\t\t\t").append(param.getName()).append(descrLine).append(
					//Add a blank line only for parameters that aren't the last
					opParamsIter.hasNext() ? "\n" : "");
			}

			return description.toString();
		}
		return "";
	}


	/**
	 * Nothing to clean up.
	 */
	public void terminate() 
	{
    }

    /**
     * Adds a mapping row for every context variable of each enabled operation
     * and prunes entries of operations that are no longer enabled.
     */
    protected void populateContextVariables()
    {
        IXml contextVariables = defs.contextVariables.getXml();
        if (contextVariables == null)
            contextVariables = XmlUtil.create("ContextVariables");

		// The set drops duplicate names, so each operation gets one row.
		Set<String> operationNames = convertArrayListToHashSet(getEnabledOperations());

        Iterator<String> names = operationNames.iterator();
        while (names.hasNext()) {
            String name = names.next();
            IXml opRow = findElementWithValue(
                contextVariables,
                "Operation",
                name);
            if (opRow == null) {
                opRow = contextVariables.addChildElement("ValuesForOperation");
                opRow.setText("Operation", name);
            }
            IXml values = opRow.findElement("Mappings");
            if (values == null)
                values = opRow.addChildElement("Mappings");

            DataService ds = getDataService();
            // A missing data service ends the method here, before pruning and setXml, so the
            // stored XML keeps its earlier content.
            if (ds == null)
                return;

            ServiceOperation op = ds.getOperation(name);
            if (op == null)
                continue;

            Map<String, ?> vars = (Map<String, ?>) op.getProperty("Context Variables");
            if(vars == null)
                continue;

            Iterator<String> ids = vars.keySet().iterator();
            while (ids.hasNext()) {
                String id = ids.next();
                IXml value = findElementWithValue(
                    values,
                    "ID",
                    id);
                if (value == null) {
                    // New mapping rows go under the first child of Mappings, and a "top" element
                    // is created when there is none.
                    IXml top = values.getFirstChildElement();
                    if (top == null) {
                        top = values.addChildElement("top");
                    }
                    IXml row = top.addChildElement("Mapping");
                    row.setText("ID", id);
                }
            }
        }
        // Rows for operations that are not enabled are removed, except rows with an empty
        // Operation value.
        pruneElements(contextVariables, operationNames, "Operation");
        defs.contextVariables.setXml(contextVariables);
    }

	/**
	 * Populates the Select Operations input with a row for each operation of
	 * the provider's data service, refreshes the descriptions, and prunes
	 * rows of operations no longer present in the web app.
	 */
	protected void populateSelectedOperations() {
        if (defs.operationsSelected == null) return;
        IXml operationsSelected = null;
        DynamicBuilderInputDefinition operationsSelectedDef = defs.operationsSelected;
        String operationName = defs.operationName.getString();
		operationsSelected = operationsSelectedDef.getXml();
		if (operationsSelected == null) {
			operationsSelected = XmlUtil.create("SelectOperations");
			// From here on operationsSelected is the "top" child, not the root. Rows are added
			// under it, and that element is what gets stored.
			operationsSelected = operationsSelected.addChildElement("top");
		}
		String firstOperation = null;

        DataService ds = getDataService();
        if (ds == null)
            return;

        Set<String> operationNames = getOperationNames();
        Iterator<String> names = operationNames.iterator();
		while (names.hasNext()) {
            String name = names.next();
			if (firstOperation == null)
				firstOperation = name;

			IXml opRow = findElementWithValue(
				operationsSelected,
				"Operation",
				name);
			if (opRow == null) {
				opRow = operationsSelected.addChildElement("OperationSelected");
				opRow.setText("Operation", name);
			}

			IXml values = opRow.findElement("OperationEnabled");
			if (values == null) {
				values = opRow.addChildElement("OperationEnabled");
                // OperationEnabled is only filled in when the element is first created, so a
                // choice the user already made is never overwritten. The OperationName value
                // enables the matching operation once; the rest follow UseAllOperations.
                if (operationName != null && operationName.equals(name)) {
                    values.addText("true");
                    operationName = null;       // for further operations to be false
                } else if (defs.useAllOperations.getBoolean())
                    values.addText("true");
                else
                    values.addText("false");
            }
            //We re-create the description so that we pick up changes in the provider Web app.
			IXml description = opRow.findElement("Description");
			if (description == null) {
				description = opRow.addChildElement("Description");
			}
            // The description is rewritten on every pass, even when the element already exists.
            opRow.setText("Description", prepareOperationDescription(name));
        }
		// Rows whose operation is no longer offered by the data service are removed.
		pruneElements(operationsSelected, operationNames, "Operation");
        operationsSelectedDef.setXml(operationsSelected);
	}

	/**
	 * Populates the Override Inputs edit control with listed input choices
	 * applicable to each operation, prunes out those that are no longer
	 * present in the provider model, and keeps only enabled operations.
	 */
	protected void populateOverridenInputs() {
        // Skipped while the flag is set, which keeps the edited or saved override rows.
        if (wasOverridenInputEditPopulated)
            return;

        DynamicBuilderInputDefinition overridenInputsDef = defs.operationInputs;
		IXml overridenInputs = overridenInputsDef.getXml();
		if (overridenInputs == null) {
            overridenInputs = XmlUtil.create("OverridenInputs");
		}
        Map<String, List<String>> inputChoicesByOperation = new HashMap<String, List<String>>();
		String firstOperation = null;

        WebApp providerWebApp = getTargetWebApp();
        DataService ds = getDataService();
        if (ds == null)
            return;

        Set<String> operationNames = getOperationNames();
        Iterator<String> names = operationNames.iterator();
		while (names.hasNext()) {
            String name = names.next();
			if (firstOperation == null)
				firstOperation = name;

			IXml opRow = findElementWithValue(
				overridenInputs,
				"Operation",
				name);
			if (opRow == null) {
				opRow = overridenInputs.addChildElement("InputsForOperation");
				opRow.setText("Operation", name);
			}

			IXml values = opRow.findElement("Inputs");
			if (values == null)
				values = opRow.addChildElement("Inputs");

            ServiceOperation op = ds.getOperation(name);
            // The list is also stored per operation, and an operation with no choices keeps its
            // row but gets no input rows.
            List<String> inputChoices = getOperationInputChoices(providerWebApp, ds, op);
            inputChoicesByOperation.put(name, inputChoices);

            if (inputChoices == null)
                continue;

            Iterator<String> nameIterator = inputChoices.iterator();
			while (nameIterator.hasNext()) {
                String inputName = nameIterator.next();
                IXml value = findElementWithValue(
                    values,
                    "Name",
                    inputName);
                if (value == null) {
					IXml top = values.getFirstChildElement();
					if (top == null) {
						top = values.addChildElement("top");
					}
					IXml row = top.addChildElement("Input");
					row.setText("Name", inputName);
				}
			}
			//Prune bad entries in the current list of all inputs.
			pruneElements(values.getFirstChildElement(), inputChoices , "Name");
		}

		// Operations no longer offered by the data service are removed after every operation has
		// been filled in.
		pruneElements(overridenInputs, operationNames, "Operation");

        // The stored value is a copy that holds only the enabled operations' rows, so rows of
        // disabled operations are dropped from the input.
        overridenInputs = getEnabledOverridedInputs(overridenInputs, getEnabledOperations());
        overridenInputsDef.setXml(overridenInputs);
        // A warning is added when no operation is left and operations were picked one by one.
        if ((overridenInputs.getFirstChildElement() == null) && (!defs.useAllOperations.getBoolean())) {
            context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, UIRes.res("ServiceConsumer2Coordinator.Must_Select_An_Operation_1"));
        }
	}

	/**
	 * Creates a list of the operation names that are enabled based on
	 * the SelectOperations data.
	 */
	protected ArrayList<String> getEnabledOperations() {
        DataService ds = getDataService();
        ArrayList<String> enabledOps = new ArrayList<String>();
		try {
            IXml operationsSelected = null;
            DynamicBuilderInputDefinition operationsSelectedDef = defs.operationsSelected;
            operationsSelected = operationsSelectedDef.getXml();
            // With no stored selection, one row per operation is created without an
            // OperationEnabled element and saved back to the input.
            if (operationsSelected == null) {
                operationsSelected = XmlUtil.create("SelectOperations");
                Set<String> names = getOperationNames();
                for (String name : names) {
                    IXml op = operationsSelected.addChildElement("OperationSelected");
                    op.addChildWithText("Operation", name);
                }
                operationsSelectedDef.setXml(operationsSelected);
            }
            IXml op;
            for(op = operationsSelected.getFirstChildElement(); op != null;
            op = op.getNextSiblingElement()){

                // With UseAllOperations, every listed row counts if the data service still has
                // that operation. Otherwise only rows marked "true" count, whether or not the
                // operation still exists.
                if(defs.useAllOperations.getBoolean()){
                  String name = op.getValueOf("Operation");
                  if(ds.getOperation(name) != null){
                    enabledOps.add(name);
                  }           
                }else{                
                  //If use all operations is not selected then only add enabled operations
                  //to enabledOps array
                  if(op.getValueOf("OperationEnabled").equals("true")){
                    String name = op.getValueOf("Operation");
                    enabledOps.add(name);
                  }
                } 
            }
        } catch (Exception e) {
            // Any exception while reading the selection falls back to every operation name.
            Set<String> s = getOperationNames();
            enabledOps.addAll(s);
		}
		return enabledOps;
	}

	/**
	 * Scans the set of overriden inputs (passed in) and returns all of the ones
	 * that are associated with operations that are enabled on the Available 
	 * Operations tab()
	 */
	protected IXml getEnabledOverridedInputs(IXml inputsList, ArrayList<String> enabledInputs) {
		int i;
		IXml inputOp = inputsList.getFirstChildElement();
		// The clone with its children removed is an empty element of the same kind, and matching
		// rows are cloned into it.
		IXml copyOfInputs = inputsList.cloneElement();
		copyOfInputs.removeChildren();
		while (inputOp != null) {
			// A name that appears twice in enabledInputs copies its row twice.
			for (i = 0; i < enabledInputs.size(); i++) {
				if (inputOp.getValueOf("Operation").equals(enabledInputs.get(i))) {
					copyOfInputs.addChildElement(inputOp.cloneElement());
				}
			}
			inputOp = inputOp.getNextSiblingElement();
		}
		return copyOfInputs;
    }

	private HashSet<String> convertArrayListToHashSet(ArrayList<String> list) 
	{
        HashSet<String> hset = new HashSet<String>();
        if (list != null) {
            hset.addAll(list);
		}
        return hset;
    }

    private Set<String> getOperationNames()
    {
        // The collator sorts names in locale order, and names it rates equal are kept once.
        Set<String> names = new TreeSet<String>(Collator.getInstance());
        WebApp providerWebApp = getTargetWebApp();
        // With no web app or no data service the empty set is returned, so callers loop zero
        // times.
        if(providerWebApp == null) return names;
        DataService ds = getDataService();
        if (ds == null)
            return names;
        Iterator opIter = ds.getOperations();
        while (opIter.hasNext()) {
            ServiceOperation srvOp = (ServiceOperation) opIter.next();
            names.add(srvOp.getName());
        }
        return names;
    }
    
	private IXml findElementWithValue(IXml node, String name, String value) 
	{
		if (node == null)
			return null;

		// For example, name "Operation" and value "getOrders" give "//[Operation=getOrders]". The
		// value is inserted without quotes.
		String xpath = StringUtil.strcat("//[", name, "=", value, "]");
		IXml rv = node.findElement(xpath);
		if (rv != null) {
			// The match is the field element, so its parent (the whole row) is returned.
			rv = rv.getParentElement();
		}
		return rv;
	}

    /**
     * it's unsafe to iterate across XML and remove elements while 
     * at the same time. This code is written to remove elements upon
     * a set. 
     */    
    private void pruneElements(IXml data, Collection<String> allowed, String selectorElementName)
    {
    	if (data == null)
    		return;

    	Set<IXml> toBeRemoved = new HashSet<IXml>();
    	String selectorXpath = StringUtil.strcat("//", selectorElementName);
    	for (IXml el = data.getFirstChildElement(); el != null; el = el.getNextSiblingElement()) {
    		IXml selectorNode = el.findElement(selectorXpath);
    		// Rows without the selector element, or with empty selector text, are never removed.
    		if (selectorNode != null) {
    			String selectorValue = selectorNode.getText();
    			if (!StringUtil.isEmpty(selectorValue)) { // if the selector id contains data, check it. Otherwise it stays
    				if (allowed.contains(selectorValue) == false) { // it's not allowed, request to delete
    					toBeRemoved.add(el);
    				}
    			}
    		}
    	}
    	// now do the actual removal
		Iterator<IXml> i = toBeRemoved.iterator();		
		while (i.hasNext()) {
			IXml el = i.next();
			data.removeChildElement(el);
		}
		
    }

    /**
     * get the list of service-based inputs. This list should include fault
     * codes, all service inputs and any group names.
     *
     * @param providerWebApp
     * @param ds
     * @param op
     * @return
     */
    private List<String> getOperationInputChoices(WebApp providerWebApp, DataService ds, ServiceOperation op) {
        List<String> inputList = new ArrayList<String>();
        Iterator paramIter = op.getParameters();
        while (paramIter.hasNext()) {
            ServiceParameter param = (ServiceParameter) paramIter.next();

            // only create text boxes for input and fault parameters
            if (param.getDirection() != ServiceParameter.INPUT && param.getDirection() != ServiceParameter.IN_OUT)
                continue;

            Variable var = providerWebApp.getVariable(param.getVariableName());

            // Inputs for each parameter's variable are added to inputList, which is returned as
            // the operation's choices.
            ServiceBuilderRuntimeUtil.collectInputs(providerWebApp, inputList, var, null, true);
        }
        return inputList;
    }

    private boolean isEmpty(DynamicBuilderInputDefinition inputDef) {
        if(inputDef == null)
            return true;
        Object inputValue = inputDef.getObject();

        if(inputValue == null)
            return true;
        if(inputValue instanceof IXml) {
            // An XML value counts as empty when it has no child elements.
            return ((IXml)inputValue).getChildren().size() == 0;
        }
        // Any other value is judged empty by its string form.
        return StringUtil.isEmpty(inputValue.toString());
    }

    //flag used to check if builder instance data changed, so we need to
    // repopulate instance data
    private boolean wasOverridenInputEditPopulated = false;

    //inner class used for convenience and better structure
    //to hold InputDefinition objects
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
        DynamicBuilderInputDefinition operationsSelected;
        DynamicBuilderInputDefinition useDiscardableVariables;
        DynamicBuilderInputDefinition enableCaching;
        DynamicBuilderInputDefinition cacheSize;
        DynamicBuilderInputDefinition createLookupTables;
        DynamicBuilderInputDefinition refreshInterval;
        DynamicBuilderInputDefinition associateLookupTables;
    }

    //keep input definitions in the inner class to simplify
    //manipulations and limit scope
    public InputDefinitions defs = new InputDefinitions();
}
