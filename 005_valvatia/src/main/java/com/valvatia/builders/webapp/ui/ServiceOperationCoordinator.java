package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.service.ArgumentServiceSchema;
import com.valvatia.builders.webapp.service.MethodParameterInfo;
import com.valvatia.builders.webapp.service.PathServiceSchema;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builders.webapp.service.ServiceSchema;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the builder's input and result schemas, mapping tables and control visibility in step with
 * the chosen target operation and structure settings.
 */
public class ServiceOperationCoordinator extends WebAppBaseCoordinator
{
	/**
	 * Handles to the builder inputs, looked up by name in initializeInputs; they are null until
	 * then, and schemaElement can stay null if the builder has no such input.
	 */
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition operationName;
		DynamicBuilderInputDefinition targetOperation;
		DynamicBuilderInputDefinition operationDescription;
		DynamicBuilderInputDefinition inputDescription;
		DynamicBuilderInputDefinition inputStructureHandling;
		DynamicBuilderInputDefinition updateInputsButton;
		DynamicBuilderInputDefinition inputSchema;
		DynamicBuilderInputDefinition inputAllowStructureEdit;
		DynamicBuilderInputDefinition inputFieldTable;
		DynamicBuilderInputDefinition inputAutomaticMapping;
		DynamicBuilderInputDefinition inputMappingTable;
		DynamicBuilderInputDefinition resultStructureHandling;
		DynamicBuilderInputDefinition resultElement;
		DynamicBuilderInputDefinition updateResultsButton;
		DynamicBuilderInputDefinition resultSchema;
		DynamicBuilderInputDefinition resultStyle;
		DynamicBuilderInputDefinition resultDescription;
		DynamicBuilderInputDefinition resultAllowStructureEdit;
		DynamicBuilderInputDefinition resultFieldTable;
		DynamicBuilderInputDefinition resultAutomaticMapping;
		DynamicBuilderInputDefinition resultMappingTable;
		DynamicBuilderInputDefinition dataService;
		DynamicBuilderInputDefinition enableCaching;
		DynamicBuilderInputDefinition cachingTimout;
		DynamicBuilderInputDefinition preExecuteEventEnabled;
		DynamicBuilderInputDefinition preExecuteAction;
		DynamicBuilderInputDefinition postExecuteEventEnabled;
		DynamicBuilderInputDefinition postExecuteAction;
		DynamicBuilderInputDefinition errorAction;
		DynamicBuilderInputDefinition schemaElement;
	}
	
	InputDefinitions defs = new InputDefinitions();
	/**
	 * Schemas for the builder's own inputs and results, chosen in updateSchemas from the structure
	 * handling setting.
	 */
	ServiceSchema inputSchema;
	ServiceSchema resultSchema;
	ServiceSchema targetInputSchema;	// Equivalent inputs on the operation
	ServiceSchema targetResultSchema;   // Just the schema of the single output field
	ServiceSchema fullTargetResultSchema; // The whole schema, used to pick the output field
	
	/**
	 * Whether the target operation's structure can back "FromOperation" handling; they are only
	 * reassigned while a target operation is set.
	 */
	boolean canUseInputStructure = false;
	boolean canUseResultStructure = false;

	boolean isDataServiceOperation;
	
    public ServiceOperationCoordinator()
    {
		super();
    }


    /**
     * Initialize from the inputs.
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
		defs.operationName = context.findInputDefinition("OperationName");
		defs.operationDescription = context.findInputDefinition("OperationDescription");

		defs.inputDescription = context.findInputDefinition("InputDescription");
		defs.inputStructureHandling = context.findInputDefinition("InputStructureHandling");
		defs.inputSchema = context.findInputDefinition("InputSchema");
		defs.inputAllowStructureEdit = context.findInputDefinition("InputAllowStructureEdit");
		defs.inputFieldTable = context.findInputDefinition("InputFieldTable");
		defs.inputAutomaticMapping = context.findInputDefinition("InputAutomaticMapping");
		defs.inputMappingTable = context.findInputDefinition("InputMappingTable");

		defs.resultStructureHandling = context.findInputDefinition("ResultStructureHandling");
		defs.resultElement = context.findInputDefinition("ResultElement");
		defs.resultSchema = context.findInputDefinition("ResultSchema");
		defs.resultStyle = context.findInputDefinition("ResultStyle");
		defs.resultDescription = context.findInputDefinition("ResultDescription");
		defs.resultAllowStructureEdit = context.findInputDefinition("ResultAllowStructureEdit");
		defs.resultFieldTable = context.findInputDefinition("ResultFieldTable");
		defs.resultAutomaticMapping = context.findInputDefinition("ResultAutomaticMapping");
		defs.resultMappingTable = context.findInputDefinition("ResultMappingTable");

		defs.targetOperation = context.findInputDefinition("TargetOperation");
		defs.dataService = context.findInputDefinition("DataService");
		defs.updateInputsButton = context.findInputDefinition("UpdateInputsButton");
		defs.updateResultsButton = context.findInputDefinition("UpdateResultsButton");
		
		defs.enableCaching = context.findInputDefinition("EnableCaching");
		defs.cachingTimout = context.findInputDefinition("CachingTimeout");

		defs.preExecuteEventEnabled = context.findInputDefinition("PreExecuteEventEnabled");
		defs.preExecuteAction = context.findInputDefinition("PreExecuteAction");
		defs.postExecuteEventEnabled = context.findInputDefinition("PostExecuteEventEnabled");
		defs.postExecuteAction = context.findInputDefinition("PostExecuteAction");
		defs.errorAction = context.findInputDefinition("ErrorAction");

		defs.schemaElement = context.findInputDefinition("TopElementName");
		
		// Schemas must be rebuilt first; visibility, the result element picker and both mapping
		// tables all read the schema fields set here.
		updateSchemas();
		updateVisibility();
		initResultElementPicker();
		loadDataServices();
		initResultMapping(false);
		initInputMapping(false);
		return null;
    }

	/**
	 * Rebuilds all schemas from the current inputs and may rewrite the structure handling and
	 * result element inputs when they no longer fit the target.
	 */
	private void updateSchemas()
	{
		WebApp webApp = getWebApp();
		String targetOperation = defs.targetOperation.getString();
		String inputStructureHandling = defs.inputStructureHandling.getString();
		String resultStructureHandling = defs.resultStructureHandling.getString();
		
		// Initialize the target operation schemas
		isDataServiceOperation = DataServiceUtils.isDataService(targetOperation);

		if (isDataServiceOperation)
		{	
			// If the schema doesn't exist, we will consider it usable, meaning the user can just type 
			// in their own manual mappings. 
			String targetInputSchemaPath = getDataServiceParameterSchemaPath(0); // might be null
			targetInputSchema = new PathServiceSchema(webApp, targetInputSchemaPath);
			// A schema path that is set but does not resolve to a valid schema makes the
			// operation's input structure unusable.
			canUseInputStructure = (targetInputSchemaPath == null || targetInputSchema.isValid());
			
			String targetResultSchemaPath = getDataServiceParameterSchemaPath(1);	// might be null
			fullTargetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);

			//see if we need to drill in further
			String resultElementName = defs.resultElement.getString();
			// Drill in only when both a schema path and a result element are set; the element is
			// appended as a child path, so "schemas/Orders" with element "Order" becomes
			// "schemas/Orders/Order".
			if (!(targetResultSchemaPath == null || StringUtil.isEmpty(resultElementName)))
			{
				targetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);

				// Clearing the stale element name means the builder input stops pointing at an
				// element the schema no longer has, and the full schema is used below.
				if (targetResultSchema.getContainerElements().contains(resultElementName))
					targetResultSchemaPath = StringUtil.strcat(targetResultSchemaPath, "/", resultElementName);
				else
					// if the element name doesn't exist anymore, then can't use that
					defs.resultElement.setString(null);
			}

			// Rebuilt from the possibly extended path, so the target result schema covers only the
			// chosen element.
			targetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);

			canUseResultStructure = (targetResultSchemaPath == null || targetResultSchema.isValid());
		}
		else if (!StringUtil.isEmpty(targetOperation))
		{
			//java only
			MethodParameterInfo parameterInfo = ServiceBuilderUtil.getMethodParameters(webApp, targetOperation);

			if (parameterInfo == null)
			{
				// Method doesn't exist anymore
				targetInputSchema = new PathServiceSchema(webApp, null);
				canUseInputStructure = false;
				targetResultSchema = fullTargetResultSchema = new PathServiceSchema(webApp, null);
				canUseResultStructure = false;
			}
			else
			{
				ArgumentServiceSchema argSchema = new ArgumentServiceSchema(parameterInfo.getArguments());
				if (defs.schemaElement != null && !StringUtil.isEmpty(defs.schemaElement.getString()))
					argSchema.setElementName(defs.schemaElement.getString());

				// A method with no arguments gets an empty schema yet counts as usable, because
				// there is nothing to map.
				if (parameterInfo.getArguments().size() == 0)
					targetInputSchema = new PathServiceSchema(webApp, null);
				else
					targetInputSchema = argSchema;
			
				// A single XML argument with "Specify" handling takes the user-supplied schema in
				// place of the argument schema, and input structure can then no longer come from
				// the operation.
				if (argSchema.isSingleArgXml() && "Specify".equals(inputStructureHandling))
				{
					targetInputSchema = new PathServiceSchema(webApp, defs.inputSchema.getString());
					canUseInputStructure = false;
				}
				else if (parameterInfo.getArguments().size() == 0)
				{
		            canUseInputStructure = true;
				}
				else
				{
		            canUseInputStructure = targetInputSchema.isValid();
				}
			
				canUseResultStructure = false;
				ArgumentServiceSchema methodReturnSchema = new ArgumentServiceSchema(parameterInfo.getReturnType());
				// Both result schemas start empty and canUseResultStructure stays false unless one
				// of the branches below sets it; any other return type cannot use result
				// structure.
				targetResultSchema = fullTargetResultSchema = new PathServiceSchema(webApp, null);
		        if (methodReturnSchema.isSingleArgXml())
		        {
		            ServiceSchema targetMethodReturnSchema = new PathServiceSchema(webApp, parameterInfo.getSchemaPath());
		            fullTargetResultSchema = targetMethodReturnSchema;
		            
		            //see if we need to drill in further
					String resultElementName = defs.resultElement.getString();
					String targetResultSchemaPath = parameterInfo.getSchemaPath();
					if (!(targetResultSchemaPath == null || StringUtil.isEmpty(resultElementName)))
					{
						targetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);

						if (targetResultSchema.getContainerElements().contains(resultElementName))
							targetResultSchemaPath = StringUtil.strcat(targetResultSchemaPath, "/", resultElementName);
						else
							// if the element name doesn't exist anymore, then can't use that
							defs.resultElement.setString(null);
					}

					targetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);

					// A missing schema path counts as usable; otherwise the validity of the
					// drilled-in schema decides whether the result structure can come from the operation.
					canUseResultStructure = (targetResultSchemaPath == null || targetResultSchema.isValid());
		        }
		        else if (methodReturnSchema.isValid())
		        {
		            canUseResultStructure = true;
		            fullTargetResultSchema = methodReturnSchema;
		            targetResultSchema = methodReturnSchema;
		        }
		        else if (parameterInfo.getReturnType().equals("void"))
		        {
		            canUseResultStructure = true;
		            targetResultSchema = new PathServiceSchema(webApp, null);
		        }
			}

		}
		
		// Make sure we can use any structure handling that's requested.  If we can't for some reason,
		// reset the builder params.  Note that we don't reset the result style in this case,
		// because it only applies for multi-field results.
		if (!StringUtil.isEmpty(targetOperation))
		{
			if (!canUseInputStructure && "FromOperation".equals(inputStructureHandling))
			{
				defs.inputStructureHandling.setString("Specify");
				// The local copy is updated too, so the schema selection below uses the reset
				// value and not the stale one.
				inputStructureHandling = "Specify";
			}

			if (!canUseResultStructure && "FromOperation".equals(resultStructureHandling))
			{
				defs.resultStructureHandling.setString("Specify");
				resultStructureHandling = "Specify";
			}
		}

		// Get the current schemas and/or the target schema, depending on the structure settings of the operation
		
		// First inputs
		if (("FromOperation".equals(inputStructureHandling) && defs.inputAllowStructureEdit.getBoolean())
			|| "Manual".equals(inputStructureHandling))
		{
			// In manual mode, or editing a schema that we got from the operation, we always start with no schema
			inputSchema = new PathServiceSchema(webApp, null);
		}
		else if ("FromOperation".equals(inputStructureHandling))
		{
			inputSchema = targetInputSchema;
		}
		else if ("Specify".equals(inputStructureHandling))
		{
			inputSchema = new PathServiceSchema(webApp, defs.inputSchema.getString());
		}
		else
		{
			// If structure handling is set to none, provide an empty schema
			inputSchema = new PathServiceSchema(webApp, null);
		}

		// Then results
		if (("FromOperation".equals(resultStructureHandling) && defs.resultAllowStructureEdit.getBoolean())
			|| "Manual".equals(resultStructureHandling))
		{
			// In manual mode, or editing a schema that we got from the operation, we always start with no schema
			resultSchema = new PathServiceSchema(webApp, null);
		}
		else if ("FromOperation".equals(resultStructureHandling))
		{
			resultSchema = targetResultSchema;
		}
		else if ("Specify".equals(resultStructureHandling))
		{
			resultSchema = new PathServiceSchema(webApp, defs.resultSchema.getString());
		}
		else
		{
			resultSchema = new PathServiceSchema(webApp, null);
		}
		
		
		
	}
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// Reports false only when the changed input matches none of the handled inputs below.
		boolean anyChange = true;
		
		// The warning uses the flag from the previous schema update; updateSchemas below then
		// resets the handling to "Specify" if it still cannot be used.
		if (changed == defs.inputStructureHandling &&
				!canUseInputStructure &&
				"FromOperation".equals(defs.inputStructureHandling.getString()))
		{
			context.messageBox(Messages.getString("ServiceOperationCoordinator.unknown_input_structure"));
		}
		if (changed == defs.resultStructureHandling &&
				!canUseResultStructure &&
				"FromOperation".equals(defs.resultStructureHandling.getString()))
		{
			context.messageBox(Messages.getString("ServiceOperationCoordinator.unknown_result_structure"));
		}
		
		// update schemas when significant combo boxes change...
		if (changed == defs.inputStructureHandling ||
            changed == defs.inputAllowStructureEdit ||
            changed == defs.inputAutomaticMapping ||
            changed == defs.resultStructureHandling ||
            changed == defs.resultStyle ||
            changed == defs.resultAllowStructureEdit ||
            changed == defs.resultAutomaticMapping )
		{
			updateSchemas();
			updateVisibility();
		}
		else if (changed == defs.targetOperation ||
				changed == defs.resultElement)
		{
			// Reinitialize the schemas
			updateSchemas();
			// Runs after updateSchemas so the picker lists the containers of the newly chosen
			// operation.
			initResultElementPicker();
			initInputMapping(false);
			initResultMapping(false);
			updateVisibility();
		}
		else if (changed == defs.updateInputsButton)
		{
			// Reinitialize the source schema to align with the target schema
	        updateSchemas();
			updateInputFieldTable();
			initInputMapping(false);
		}
		else if (changed == defs.updateResultsButton)
		{
			updateSchemas();
			updateResultFieldTable();
			initResultMapping(false);
		}
		else if (changed == defs.enableCaching ||
				changed == defs.preExecuteEventEnabled ||
				changed == defs.postExecuteEventEnabled)
		{
			updateVisibility();
		}
		else
		{
			// no relevant changes
			anyChange = false;
		}

		// These events do mess with the schema mappings, so process them here
		if (changed == defs.inputStructureHandling ||
	            changed == defs.inputAllowStructureEdit ||
	            changed == defs.inputAutomaticMapping ||
				changed == defs.inputFieldTable ||
				changed == defs.inputSchema)
		{
			updateSchemas();
			// Default references are filled in only when automatic mapping has just been switched
			// off, so the mapping table that appears starts with matching names already linked.
			initInputMapping(changed == defs.inputAutomaticMapping && !defs.inputAutomaticMapping.getBoolean());
			anyChange = true;
		}
		if (changed == defs.resultStructureHandling ||
				changed == defs.resultStyle ||
	            changed == defs.resultAllowStructureEdit ||
	            changed == defs.resultAutomaticMapping ||
				changed == defs.resultFieldTable ||
				changed == defs.resultSchema)
		{
			updateSchemas();
			// Same rule as for inputs: defaults only when automatic result mapping has just been
			// turned off.
			initResultMapping(changed == defs.resultAutomaticMapping && !defs.resultAutomaticMapping.getBoolean());
			anyChange = true;
		}
		return anyChange;
	}

	/**
	 * Update the current field definitions to align with the source schema.
	 */
	protected void updateInputFieldTable()
	{
		IXml fields = defs.inputFieldTable.getXml();
		if (fields == null)
			fields = XmlUtil.create("Fields");
		
		// Reinitialize the source schema to align with the target schema
        getFields(fields, targetInputSchema, false);
		defs.inputFieldTable.setXml(fields);
	}
	
	/**
	 * Initialize the input mapping document
	 */
	protected void initInputMapping(boolean setDefaultReferences)
	{
		IXml fieldMapping = defs.inputMappingTable.getXml();
		if (fieldMapping == null)
			fieldMapping = XmlUtil.create("Fields");
		
		// Input mapping rows come from the target operation's leaf elements, and their values may
		// reference the builder's own inputs under "Arguments/".
		getFields(fieldMapping, targetInputSchema, true);
		if (setDefaultReferences && inputSchema != null && inputSchema.isValid())
		{
			setDefaultValues(fieldMapping, inputSchema, 0);
		}
		defs.inputMappingTable.setXml(fieldMapping);
		
		// Choices form one space-separated string with a trailing space; leaves "a" and "b" give
		// "Arguments/a Arguments/b ".
		StringBuffer buff = new StringBuffer();
		if (inputSchema != null && inputSchema.isValid())
		{
			List<String> fieldNames = inputSchema.getLeafElements();
			Iterator<String> iter = fieldNames.iterator();
			while (iter.hasNext())
			{
				String fieldName = iter.next();
				buff.append("Arguments/");
				buff.append(fieldName);
				buff.append(" ");
			}
		}
	
		ServiceBuilderUtil.setEditorArgument(defs.inputMappingTable, "cellEditors", "Value", "customChoices", buff.toString());
	}
	
	/**
	 * Initialize the current field definitions to align with the result schema.
	 */
	protected void updateResultFieldTable()
	{
		IXml fields = defs.resultFieldTable.getXml();
		if (fields == null)
			fields = XmlUtil.create("Fields");
		
		// Reinitialize
        getFields(fields, targetResultSchema, false);
		defs.resultFieldTable.setXml(fields);
		
		initResultMapping(false);
	}
	
	/**
	 * Initialize the result mapping document
	 */
	protected void initResultMapping(boolean setDefaultReferences)
	{
		IXml fieldMapping = defs.resultMappingTable.getXml();
		if (fieldMapping == null)
			fieldMapping = XmlUtil.create("Fields");
		
		// Result mapping is the mirror case: rows come from the builder's result schema and values
		// reference the operation's results under "Results/".
		getFields(fieldMapping, resultSchema, false);
		if (setDefaultReferences && targetResultSchema != null && targetResultSchema.isValid())
		{
			setDefaultValues(fieldMapping, targetResultSchema, 1);
		}
		defs.resultMappingTable.setXml(fieldMapping);

		StringBuffer buff = new StringBuffer();
		if (targetResultSchema != null && targetResultSchema.isValid())
		{
			List<String> fieldNames = targetResultSchema.getLeafElements();
			Iterator<String> iter = fieldNames.iterator();
			while (iter.hasNext())
			{
				String fieldName = iter.next();
				buff.append("Results/");
				buff.append(fieldName);
				buff.append(" ");
			}
		}

		ServiceBuilderUtil.setEditorArgument(defs.resultMappingTable, "cellEditors", "Value", "customChoices", buff.toString());
	}
	
	/**
	 * Generate dataref expressions for the fields in the default definition.  Every named
	 * field's value is cleared first.
	 * @param fields default field definition
	 * @param sourceSchema schema of the direct parent on one side of the mapping, whose
	 *    fields will be set as a datarefs for the corresponding fields on the other side
	 * @param direction 0 for inputs, 1 for results
	 */
	private void setDefaultValues(IXml fields, ServiceSchema sourceSchema, int direction)
	{
		// Every row with a name has its Value cleared, and is relinked only if the source schema
		// has a leaf of that name; a row named "id" becomes "${Arguments/id}" for inputs. Rows
		// without a name are left untouched.
		List<String> fieldNames = sourceSchema.getLeafElements();
		Iterator iter = fields.getChildren().iterator();
		while (iter.hasNext()){
			IXml field = (IXml) iter.next();
			String name = field.getText("Name");
			if (StringUtil.isEmpty(name))
				continue;

			field.setText("Value", "");
			if (fieldNames.contains(name))
			{
				String refPrefix = (direction == 0) ? "${Arguments/" : "${Results/";
				String ref = StringUtil.strcat(refPrefix, name, "}");
				field.setText("Value", ref);
			}
		}
	}

	/**
	 * Return true if the target operation has valid inputs. 
	 */
	private boolean targetOperationHasInputs()
	{
	    return (targetInputSchema != null && targetInputSchema.isValid());
	}
	
	/**
	 * If the target of the operation is a data service, return the path to the schema for a given parameter.
	 * @param direction parameter direction to look for (0 for inputs, 1 for results)
	 * @return schemapath, or null if there is no operation, no parameter for the direction, or no matching variable
	 */
	private String getDataServiceParameterSchemaPath(int direction)
	{
		String operation = defs.targetOperation.getString();
	
		if (StringUtil.isEmpty(operation))
			return null;
		
		ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(getWebApp(), operation);

		if (serviceOperation == null)
			return null;

		// The first parameter with the requested direction wins; later ones are ignored.
		Iterator i = serviceOperation.getParameters();
		while (i.hasNext()){
			ServiceParameter serviceParameter = (ServiceParameter) i.next();

			if (direction == serviceParameter.getDirection())
			{
				Variable v = getWebApp().getVariable(serviceParameter.getVariableName());
				// A parameter whose variable is missing yields null, which callers treat as no
				// schema.
				return (v == null) ? null : v.getSchemaPath();
			}
		}
		// There is no parameter for the specified direction
		return null;
	}
    /**
     * Align the fields structure with the leaf or child elements of the schema
     */
    protected void getFields(IXml fields, ServiceSchema sourceSchema, boolean useLeafElements)
    {
        // With no schema the existing rows are left as they are.
        if (sourceSchema == null)
            return;
        
        List<String> fieldNames = useLeafElements ? sourceSchema.getLeafElements() : sourceSchema.getChildElements(true);
       
        // Remove any non-matching fields except the blank row we show
        // for creating new entries
        Iterator iter = fields.getChildren().iterator();
        while (iter.hasNext())
        {
            IXml field = (IXml) iter.next();
            String name = field.getText("Name");
            if (!(StringUtil.isEmpty(name) || fieldNames.contains(name)))
                fields.removeChildElement(field);
        }

        // Add any new fields
        Iterator iter2 = fieldNames.iterator();
        // addField skips names already present, so repeated calls add no duplicates and keep the
        // Value of existing rows.
        while (iter2.hasNext())
        {
            String fieldName = (String) iter2.next();
            String fieldType = sourceSchema.getFieldType(fieldName);
            addField(fields, fieldName, fieldType);
        }
    }
	
    private void addField(IXml fields, String fieldName, String fieldType)
    {
        if( checkFieldExists(fields, fieldName))
            return;

        IXml field = fields.addChildElement("Field");
        field.addChildWithText("Name", fieldName);
        field.addChildWithText("Type", fieldType);
    }

    /**
     * Linear scan by Name; fieldName must not be null.
     */
    private boolean checkFieldExists(IXml fields, String fieldName)
    {
        Iterator iter = fields.getChildren().iterator();
        while(iter.hasNext())
        {
            IXml field = (IXml) iter.next();
            if(fieldName.equals(field.getText("Name")))
                return true;
        }
        
        return false;
    }
    
    /**
     * Show/hide controls depending on the current structure settings.
     */
    protected void updateVisibility()
    {
		// show/hide as appropriate...
		String inputStructureHandling = defs.inputStructureHandling.getString();
		boolean haveInputs = !"None".equals(inputStructureHandling);
		defs.inputDescription.setVisible(haveInputs);
		// Automatic input mapping is offered only when the target has valid inputs, whereas the
		// result option depends only on the structure handling.
		defs.inputAutomaticMapping.setVisible(targetOperationHasInputs());
		defs.inputSchema.setVisible("Specify".equals(inputStructureHandling));
		// The allow-structure-edit inputs are always hidden by this method.
		defs.inputAllowStructureEdit.setVisible(false);
		defs.inputMappingTable.setVisible(targetOperationHasInputs() && !defs.inputAutomaticMapping.getBoolean());
		
		String resultStructureHandling = defs.resultStructureHandling.getString();
		boolean haveResults =  !"None".equals(resultStructureHandling);
		defs.resultDescription.setVisible(haveResults);
        defs.resultAutomaticMapping.setVisible(haveResults);
		defs.resultSchema.setVisible("Specify".equals(resultStructureHandling));
		defs.resultAllowStructureEdit.setVisible(false);
		// The element picker also stays visible while a value is set, even if the full schema has
		// no containers.
		defs.resultElement.setVisible(!"None".equals(resultStructureHandling) && 
										(!StringUtil.isEmpty(defs.resultElement.getString()) || 
										(fullTargetResultSchema != null && fullTargetResultSchema.isValid() && 
										fullTargetResultSchema.getContainerElements().size() > 0)));
		defs.resultMappingTable.setVisible(haveResults && !defs.resultAutomaticMapping.getBoolean());

		defs.cachingTimout.setVisible(defs.enableCaching.getBoolean());
		defs.preExecuteAction.setVisible("action".equals(defs.preExecuteEventEnabled.getString()));
		defs.postExecuteAction.setVisible("action".equals(defs.postExecuteEventEnabled.getString()));

		String operationName = defs.operationName.getString();
		// This method only ever shows the schema element input and never hides it.
		if (   (operationName != null)
			&& (!DataServiceUtils.isDataService(operationName))
			&& (defs.schemaElement != null))
		{
			defs.schemaElement.setVisible(true);
		}
    }
    
    /**
     * Set up the list of elements available for selection in the result.
     */
    private void initResultElementPicker()
    {
        if (fullTargetResultSchema == null || !fullTargetResultSchema.isValid())
            return;
        
        List choices = new ArrayList();
        // The blank entry lets the user pick no element, which leaves the whole result schema in
        // use.
        choices.add("");  // add blank entry
        choices.addAll(fullTargetResultSchema.getContainerElements());
        defs.resultElement.setArgument("listDataObject", choices);
    }
    
    /**
     * Load all data services into the picker
     */
    private void loadDataServices()
    {
        List lst = new ArrayList();
        Iterator i = getWebApp().getDataServices();
        while(i.hasNext())
        {
        	DataService ds = (DataService) i.next();
        	// Only list data services whose type is "Service Definition"
        	String serviceTypeProp = (String)ds.getProperty("Type");
        	// Only data services whose "Type" property is "Service Definition" are listed.
        	if("Service Definition".equals(serviceTypeProp))
        	{
        		lst.add(ds.getName());
        	}
        }
		defs.dataService.setArgument("listDataObject", lst);
		
		// If there's no value chosen, choose the first one
		String prevDataServiceName = defs.dataService.getString();
		// An existing choice is kept even if it is no longer in the list; only an empty value gets
		// the first entry.
		if (StringUtil.isEmpty(prevDataServiceName) && lst.size() > 0)
		{
			defs.dataService.setString((String)lst.get(0));
		}
        
    }

    /**
     * Nothing is held that needs releasing.
     */
    @Override
    public void terminate() {
    }
}
