/*
 * Keeps the editor inputs of a builder for a service operation in step with the structure of the
 * operation it calls: input and result structure modes, field tables, mapping tables, the result
 * element picker and the data service list. initializeInputs looks up each input definition by
 * name into an InputDefinitions holder, then derives the schemas, sets visibility and fills the
 * pickers and both mapping tables. processInputChange reruns the same steps for whichever input
 * changed. The schema fields are shared state, so updateSchemas must run before the visibility,
 * field table and mapping methods, which all read them.
 */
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
*  ServiceOperationBuilder.
*/

public class ServiceOperationCoordinator extends WebAppBaseCoordinator {

    /**
     * Handles to the builder inputs, filled once in initializeInputs; every other method
     * dereferences them, so initializeInputs must run before any of them.
     */
    InputDefinitions defs;
    /**
     * Structure this operation itself exposes, chosen by updateSchemas from the structure handling
     * mode; it may be a PathServiceSchema built from a null path.
     */
    ServiceSchema inputSchema, resultSchema;  
    /**
     * Structure of the called operation; fullTargetResultSchema is the whole result, while
     * targetResultSchema is narrowed to the chosen result element for data service targets.
     */
    ServiceSchema targetInputSchema, targetResultSchema, fullTargetResultSchema;
    
    /**
     * Set by updateSchemas; when false while the mode is FromOperation, updateSchemas switches the
     * mode to Specify and processInputChange shows a warning.
     */
    boolean canUseInputStructure = false;
    boolean canUseResultStructure = false;
    
    /**
     * Set by updateSchemas; true selects the branch that reads schema paths from the data
     * service's parameter variables.
     */
    boolean isDataServiceOperation;
    
    /**
     * Only the holder is created here; its definitions stay null until initializeInputs runs.
     */
    public ServiceOperationCoordinator() {
        defs = new InputDefinitions();
    }
    

    /**
     * isNewBuilderCall is not read and the result is always null. The mapping methods get false so
     * rows keep their existing Value entries rather than being reset to default references.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
 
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
        
        // Schemas come first because updateVisibility, the result element picker and both mapping
        // tables read the schema fields it sets.
        updateSchemas();
        updateVisibility();
        
        initResultElementPicker();
        loadDataServices();        
        initResultMapping(false);
        initInputMapping(false);
        

        return null;
    }

    // Build-time schema info
    private void updateSchemas() {
        
        WebApp webApp = getWebApp();
               
        // Target operation is the name of the action, rule, data service, or inline op specified in TargetOperation. 
        // This is from the select box, so we'll have the full name, including namespace portion, if any.
        
        String targetOperation = defs.targetOperation.getString();
        
        String inputStructureHandling = defs.inputStructureHandling.getString();
        String resultStructureHandling = defs.resultStructureHandling.getString();
        
        // Two ways to find the target structure: a data service's parameter variables, or the
        // method parameter info of any other named operation; with an empty target neither branch
        // runs and earlier schemas are kept.
        isDataServiceOperation = DataServiceUtils.isDataService(targetOperation);
        
        if(isDataServiceOperation) {
            // Direction 0 picks the input parameter and 1 the result parameter, matched against
            // ServiceParameter.getDirection.
            String targetInputSchemaPath = getDataServiceParameterSchemaPath(0);
            targetInputSchema = new PathServiceSchema(webApp, targetInputSchemaPath);
            canUseInputStructure = targetInputSchema.isValid();
            
            String targetResultSchemaPath = getDataServiceParameterSchemaPath(1);
            fullTargetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);
            String resultElementName = defs.resultElement.getString();
            // With a result element chosen the path is narrowed, for example "Orders" and element
            // "Order" give "Orders/Order"; a null path skips this, so the schema is built from
            // null.
            if(targetResultSchemaPath != null && !StringUtil.isEmpty(resultElementName)) {
                targetResultSchemaPath = StringUtil.strcat(targetResultSchemaPath, "/", resultElementName);
            }
            targetResultSchema = new PathServiceSchema(webApp, targetResultSchemaPath);
            canUseResultStructure = targetResultSchema.isValid();
        }
        
        
        else if(!StringUtil.isEmpty(targetOperation)) {

            // find target actions file and calling sequence info
            MethodParameterInfo parameterInfo = 
                ServiceBuilderUtil.getMethodParameters(webApp, targetOperation);
            // No parameter info yields empty schemas on both sides and marks neither structure as
            // usable.
            if(parameterInfo == null) {
                // no parameters or no schema info (Java/DLL methods)
                targetInputSchema = new PathServiceSchema(webApp, null); // will produce no inputs
                canUseInputStructure = false;
                fullTargetResultSchema = new PathServiceSchema(webApp, null);
                targetResultSchema = fullTargetResultSchema;
                canUseResultStructure = false;
            } else {
                ArgumentServiceSchema argSchema = new ArgumentServiceSchema(parameterInfo);

                // if zero args, we don't have input... just put out empty schema path for input schema
                if(parameterInfo.getArguments().size() == 0) {
                    // With no arguments the input schema is built from a null path, so no input
                    // fields are produced.
                    targetInputSchema = new PathServiceSchema(webApp, null); // no inputs expected
                    
                } else {
                    targetInputSchema = argSchema;
                }

                // try to get it from more available sources than if user desires FromOperation
                if(argSchema.isSingleArgXml() && "Specify".equals(inputStructureHandling)) {
                    targetInputSchema = new PathServiceSchema(webApp, defs.inputSchema.getString());                
                    canUseInputStructure = false;                    
                }
                else {
                    canUseInputStructure = targetInputSchema.isValid();
                }


                // For targets that are not data services the result structure is never usable from
                // the operation, so a FromOperation result mode is always switched to Specify
                // below.
                canUseResultStructure = false;
                if(argSchema.isXmlResult() && "Specify".equals(resultStructureHandling)) {
                    fullTargetResultSchema = new PathServiceSchema(webApp, defs.resultSchema.getString());                
                    targetResultSchema = fullTargetResultSchema;
                } else {
                    fullTargetResultSchema = new PathServiceSchema(webApp, null);                
                    targetResultSchema = fullTargetResultSchema;
                }


            }


        }
        
        // Both the stored input and the local copy are rewritten so the schema selection that
        // follows uses the new Specify mode.
        if(!StringUtil.isEmpty(targetOperation)) {
            
            if(!canUseInputStructure && "FromOperation".equals(inputStructureHandling)) {
                defs.inputStructureHandling.setString("Specify");
                inputStructureHandling = "Specify";
            }
            
            if(!canUseResultStructure && "FromOperation".equals(resultStructureHandling)) {
                defs.resultStructureHandling.setString("Specify");
                resultStructureHandling = "Specify";                
            }

        }
        
        
   
        
        // Selection rule: FromOperation with structure editing, or Manual, gives an empty schema;
        // plain FromOperation reuses the target schema; Specify loads the user's path; any other
        // value, such as None, gives an empty schema.
        if(("FromOperation".equals(inputStructureHandling) && defs.inputAllowStructureEdit.getBoolean())
            || "Manual".equals(inputStructureHandling)) {
            inputSchema = new PathServiceSchema(webApp, null);
        } else if("FromOperation".equals(inputStructureHandling)) {
            inputSchema = targetInputSchema;
        } else if("Specify".equals(inputStructureHandling)) {
            inputSchema = new PathServiceSchema(webApp, defs.inputSchema.getString());
        } else {
           inputSchema = new PathServiceSchema(webApp, null);
        }   
        


        // Same selection rule as for inputs, applied to the result mode, the result editing flag
        // and the user's ResultSchema path.
        if(("FromOperation".equals(resultStructureHandling) && defs.resultAllowStructureEdit.getBoolean())
            || "Manual".equals(resultStructureHandling)) { 
            resultSchema = new PathServiceSchema(webApp, null);
        } else if("FromOperation".equals(resultStructureHandling)) {
            resultSchema = targetResultSchema;
        } else if("Specify".equals(resultStructureHandling)) {
            resultSchema = new PathServiceSchema(webApp, defs.resultSchema.getString());
        } else {
            resultSchema = new PathServiceSchema(webApp, null);
        }
        
       

    }

    
    /**
     * Returns true when the change was handled. The first chain picks one set of refresh steps;
     * the two blocks at the end run independently, so one change can run updateSchemas twice.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        boolean anyChange = true;
        
        // Only a warning; updateSchemas, run below for this input, then switches the mode to
        // Specify.
        if(changed == defs.inputStructureHandling && !canUseInputStructure && "FromOperation".equals(defs.inputStructureHandling.getString())) {
            context.messageBox("The called action either has no inputs or input structure is not known.");            
        }

        if(changed == defs.resultStructureHandling && !canUseResultStructure && "FromOperation".equals(defs.resultStructureHandling.getString())) {
            context.messageBox("The called action either has no results or the result structure is not known.");            
        }
       

        if(changed == defs.inputStructureHandling || changed == defs.inputAllowStructureEdit || changed == defs.inputAutomaticMapping
            || changed == defs.resultStructureHandling || changed == defs.resultStyle || changed == defs.resultAllowStructureEdit 
            || changed == defs.resultAutomaticMapping) {
            
            updateSchemas();
            updateVisibility();
        } else if(changed == defs.targetOperation || changed == defs.resultElement) {
            updateSchemas();
            initResultElementPicker();
            initInputMapping(false);
            initResultMapping(false);
            updateVisibility();
        } else if (changed == defs.updateInputsButton) {
            updateSchemas();
            updateInputFieldTable();
            initInputMapping(false);            
        } else if (changed == defs.updateResultsButton) {
            updateSchemas();
            updateResultFieldTable();
            initResultMapping(false);
        } else if (changed == defs.enableCaching || changed == defs.preExecuteEventEnabled || changed == defs.postExecuteEventEnabled) {
            updateVisibility();
        } else {
            anyChange = false;
        }
        
        // Turning automatic mapping off passes true, so initInputMapping refills each row's Value
        // with an ${Arguments/...} reference where the names match.
        if(changed == defs.inputStructureHandling || changed == defs.inputAllowStructureEdit || changed == defs.inputAutomaticMapping ||
           changed == defs.inputFieldTable || changed == defs.inputSchema) {
            updateSchemas();            
            initInputMapping(changed == defs.inputAutomaticMapping && !defs.inputAutomaticMapping.getBoolean());
            anyChange = true;
        }
        
        // Same as for inputs: turning result automatic mapping off makes initResultMapping fill
        // ${Results/...} defaults.
        if(changed == defs.resultStructureHandling|| changed == defs.resultStyle
            || changed == defs.resultAllowStructureEdit || changed == defs.resultAutomaticMapping || changed == defs.resultFieldTable || changed == defs.resultSchema) {
            updateSchemas();
            initResultMapping(changed == defs.resultAutomaticMapping && !defs.resultAutomaticMapping.getBoolean());
            anyChange = true;
        }
        
        return anyChange;
    }
    
    /**
     * Syncs the field table with the child elements of the target input schema, creating a
     * "Fields" root when the table is empty; rows still present keep their content.
     */
    protected void updateInputFieldTable() {
        IXml fields = defs.inputFieldTable.getXml();
        if(fields == null) fields = XmlUtil.create("Fields");
        getFields(fields, targetInputSchema, false);
        defs.inputFieldTable.setXml(fields);        
        

    }
    
    /**
     * Rows come from the leaf elements of the target input schema, while Value choices list this
     * operation's own input leaves as "Arguments/name" separated by spaces, for example leaves a
     * and b give "Arguments/a Arguments/b ".
     */
    protected void initInputMapping(boolean setDefaultReferences) {
        IXml fieldMapping = defs.inputMappingTable.getXml();
        if(fieldMapping == null) fieldMapping = XmlUtil.create("Fields");
        getFields(fieldMapping, targetInputSchema, true);
        if(setDefaultReferences && inputSchema != null && inputSchema.isValid())  setDefaultValues(fieldMapping, inputSchema, 0);
        defs.inputMappingTable.setXml(fieldMapping);        
        
        StringBuffer buff = new StringBuffer();
        if(inputSchema != null && inputSchema.isValid()) {
            List fieldNames = inputSchema.getLeafElements();
            Iterator iter = fieldNames.iterator();
            while(iter.hasNext()) {
                String fieldName = (String) iter.next();
                buff.append("Arguments/");
                buff.append(fieldName);
                buff.append(" ");
            }
        }
        ServiceBuilderUtil.setEditorArgument(defs.inputMappingTable, "cellEditors", "Value", "customChoices", buff.toString());        

    }   

    /**
     * Also rebuilds the result mapping, so the Value choices follow the new table.
     */
    protected void updateResultFieldTable() {
        IXml fields = defs.resultFieldTable.getXml();
        if(fields == null) fields = XmlUtil.create("Fields");
        getFields(fields, targetResultSchema, false);
        defs.resultFieldTable.setXml(fields);              
        initResultMapping(false); // Value choice list
    }
    
    /**
     * Mirror image of the input side: rows come from the child elements of this operation's result
     * schema, and default references and Value choices point at the target's result leaves under
     * "Results/".
     */
    protected void initResultMapping(boolean setDefaultReferences) {
        IXml fieldMapping = defs.resultMappingTable.getXml();
        if(fieldMapping == null) fieldMapping = XmlUtil.create("Fields");
        getFields(fieldMapping, resultSchema, false);
        if(setDefaultReferences && targetResultSchema != null && targetResultSchema.isValid()) setDefaultValues(fieldMapping, targetResultSchema, 1);
        defs.resultMappingTable.setXml(fieldMapping);        

        StringBuffer buff = new StringBuffer();
        if(targetResultSchema != null && targetResultSchema.isValid()) {        
            List fieldNames = targetResultSchema.getLeafElements();
            Iterator iter = fieldNames.iterator();
            while(iter.hasNext()) {
                String fieldName = (String) iter.next();
                buff.append("Results/");
                buff.append(fieldName);
                buff.append(" ");
            }
        }
        ServiceBuilderUtil.setEditorArgument(defs.resultMappingTable, "cellEditors", "Value", "customChoices", buff.toString());        

    }
    
    /**
     * Compare field name to the leaf element names of the schema; if same, put
     * reference in value.
     * @param fields -- Fields Xml
     * @param schema -- Service Schema object
     * @param direction -- 0 for argument references, otherwise result references.
     */
    private void setDefaultValues(IXml fields, ServiceSchema schema, int direction) {
        // Every named row has its Value cleared first, so rows whose name matches no leaf end up
        // empty even if a value was typed. For example row "City" with direction 1 and a leaf
        // "City" becomes "${Results/City}".
        List fieldNames = schema.getLeafElements();
        
        Iterator iter = fields.getChildren().iterator();
        while(iter.hasNext()) {
            IXml field = (IXml) iter.next();
            String name = field.getText("Name");
            if(StringUtil.isEmpty(name)) continue;
            
            field.setText("Value", "");
            if(fieldNames.contains(name)) {
                String refPrefix = (direction == 0 ? "${Arguments/" : "${Results/");
                String ref = StringUtil.strcat(refPrefix, name, "}");
                field.setText("Value", ref);
            }
        }
    }

    /**
     * Drives visibility of the input automatic mapping flag and the input mapping table.
     */
    private boolean targetOperationHasInputs() {
        return (targetInputSchema != null && targetInputSchema.isValid());        
    }
    
    
 
    
    /**
     * Takes the first parameter whose direction matches and returns the schema path of the
     * variable it names; returns null for an empty target, an unknown operation or no matching
     * parameter.
     */
    private String getDataServiceParameterSchemaPath(int direction) {
        String operation = defs.targetOperation.getString();     
        if(StringUtil.isEmpty(operation)) return null;
        
        ServiceOperation serviceOperation =  DataServiceUtils.getServiceOperation(getWebApp(), operation);
        if(serviceOperation == null) return null;
        
        Iterator i = serviceOperation.getParameters();
        while(i.hasNext()) {
            ServiceParameter serviceParameter = (ServiceParameter) i.next();
            if (direction == serviceParameter.getDirection()) {
                Variable v = getWebApp().getVariable(serviceParameter.getVariableName());
                return v.getSchemaPath();
            }
        }
        
        return null;
     }
    
    /**
     * Merges the table with the schema: named rows missing from the schema are removed, then
     * missing names are appended with their type. Rows without a name are kept, and a null schema
     * leaves the table unchanged.
     */
    protected void getFields(IXml fields, ServiceSchema su, boolean useLeafElements) {
        if(su == null) return;
        
        su.isRepeatingData();
        
        // Mapping tables for inputs use leaf elements; field tables and result mappings use child
        // elements.
        List fieldNames = (useLeafElements ? su.getLeafElements() : su.getChildElements(true));
        

        Iterator iter = fields.getChildren().iterator();
        while(iter.hasNext()) {
            IXml field = (IXml) iter.next();
            String name = field.getText("Name");
            if(StringUtil.isEmpty(name)) continue;
            if(!fieldNames.contains(name)) {
                fields.removeChildElement(field);
            }
        }

        Iterator iter1 = fieldNames.iterator();
        while(iter1.hasNext()) {
            String fieldName = (String) iter1.next();
            String fieldType = su.getFieldType(fieldName);
            addField(fields, fieldName, fieldType);            
        }
     
    }
  
    /**
     * Skips names already present, so repeated refreshes keep existing rows and their values
     * instead of adding duplicates.
     */
    private void addField(IXml fields, String fieldName, String fieldType) {
        
        if(checkFieldExists(fields, fieldName)) return;        

        IXml field = fields.addChildElement("Field");
        field.addChildWithText("Name", fieldName);
        field.addChildWithText("Type", fieldType);
    }
    
    /**
     * Linear scan by Name text; fieldName must be non-null because equals is called on it.
     */
    private boolean checkFieldExists(IXml fields, String fieldName) {
        Iterator iter = fields.getChildren().iterator();
        while(iter.hasNext()) {
            IXml field = (IXml) iter.next();
            if(fieldName.equals(field.getText("Name"))) return true;        
        }
        
        return false;
    }
    
    /**
     * Reads the schema fields, so it must follow updateSchemas. The input automatic mapping flag
     * and input mapping table depend on the target having inputs, not on the mode; both
     * structure-edit toggles stay hidden.
     */
    protected void updateVisibility() {
        
        String inputStructureHandling = defs.inputStructureHandling.getString();
        boolean haveInputs = !"None".equals(inputStructureHandling);
        defs.inputDescription.setVisible(haveInputs);
        defs.inputAutomaticMapping.setVisible(targetOperationHasInputs());
        defs.inputSchema.setVisible("Specify".equals(inputStructureHandling));
        defs.inputAllowStructureEdit.setVisible(false);
        defs.inputMappingTable.setVisible(targetOperationHasInputs() && !defs.inputAutomaticMapping.getBoolean());
      
        String resultStructureHandling = defs.resultStructureHandling.getString();
        boolean haveResults = !"None".equals(resultStructureHandling);
        defs.resultDescription.setVisible(haveResults);
        defs.resultAutomaticMapping.setVisible(haveResults);
        defs.resultSchema.setVisible("Specify".equals(resultStructureHandling));
        defs.resultAllowStructureEdit.setVisible(false);

        // The result element is shown when one is already set, or when the mode is FromOperation
        // and the full target result has container elements to choose from.
        defs.resultElement.setVisible(!StringUtil.isEmpty(defs.resultElement.getString()) || ("FromOperation".equals(resultStructureHandling) && fullTargetResultSchema != null && fullTargetResultSchema.isValid() &&
                       fullTargetResultSchema.getContainerElements().size() > 0));

        defs.resultMappingTable.setVisible(haveResults && !defs.resultAutomaticMapping.getBoolean());
        
        // Pre- and post-execute actions appear only when their enabled value is exactly "action".
        defs.cachingTimout.setVisible(defs.enableCaching.getBoolean());
        defs.preExecuteAction.setVisible("action".equals(defs.preExecuteEventEnabled.getString()));
        defs.postExecuteAction.setVisible("action".equals(defs.postExecuteEventEnabled.getString()));
        
    }
    
    /**
     * Without a valid full result schema the picker keeps its previous choices.
     */
    private void initResultElementPicker() {
         if (fullTargetResultSchema == null || !fullTargetResultSchema.isValid()) {
            return;
        }

         java.util.List choices = new ArrayList();
         // The empty first choice means no element, which leaves targetResultSchema on the full
         // result path.
         choices.add(""); // of course this is optional.
         choices.addAll(fullTargetResultSchema.getContainerElements());

         defs.resultElement.setArgument("listDataObject", choices);
    }
       
     /**
     * Load data service names into the list
     */
  
    private void loadDataServices() {

        // Lists only data services whose "Type" property equals "Service Definition".
        java.util.List lst = new java.util.ArrayList();

        java.util.Iterator i = getWebApp().getDataServices();
        while (i.hasNext()) {
            DataService ds = (DataService) i.next();

            String serviceTypeProp = (String) ds.getProperty("Type");
            boolean svc = "Service Definition".equals(serviceTypeProp);
            if (svc) {
                lst.add(ds.getName());
            }
        }
        defs.dataService.setArgument("listDataObject", lst);

        String prevDataServiceName = defs.dataService.getString();
        // An empty selection defaults to the first listed service; an existing selection is kept
        // even if it is no longer listed.
        if(StringUtil.isEmpty(prevDataServiceName) && lst.size() > 0) {
            defs.dataService.setString((String) lst.get(0));
        }
    }
    
    public void terminate() {
        
    }
    
    


    /**
     * Plain holder of input handles, each looked up by its input name in initializeInputs;
     * cachingTimout is bound to the input named "CachingTimeout".
     */
    static class InputDefinitions {    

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
        
    }

}
