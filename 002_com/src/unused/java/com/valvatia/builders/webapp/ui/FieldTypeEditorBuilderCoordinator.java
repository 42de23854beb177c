package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Populates the controls for the type editor builder. Sets the value of the Field ListBox and
 * the Field Mapper drop list box and reacts to selection change events in these listboxes
 */
public class FieldTypeEditorBuilderCoordinator extends WebAppBaseCoordinator{

    /**
     * setup initial field values.
     */
    public String initializeInputs(boolean isNewBuilderCall){
        
        WebApp webApp = getWebApp();
        
        // get field mapper list and set it into the field mapper drop list
        DynamicBuilderInputDefinition fieldMapperSelectionDef = context.findInputDefinition("FieldMapperName");
        List fmList = null;
        fmList = getFieldMappers(webApp);
        // Every variable whose name contains the field mapper marker adds one entry; the list may
        // be empty.
        fieldMapperSelectionDef.setArgument("ListDataObject",fmList);

        // set up our taglist
        DynamicBuilderInputDefinition fieldSelectionDef = context.findInputDefinition("Field");
        String fieldValue = fieldSelectionDef.getString();
        
        // The Field list is refilled only when both a mapper and a field are stored; otherwise it
        // is left as it is.
        if( ((fieldMapperSelectionDef.getString() != null)) &&
            (fieldMapperSelectionDef.getString().length() > 0) ){
            if( (fieldValue != null) && (fieldValue.length() > 0)){
                // fill the field list for the selected mapper and reselect the stored field
                this.updateDynamicItemsForMappers(fieldMapperSelectionDef);
                // This runs after updateDynamicItemsForMappers has replaced the Field list with
                // the selected mapper's items.
                fieldSelectionDef.setArgument("SelectItem",fieldValue);
            }
        }

        // update the expression lists to match the stored formatter class
        DynamicBuilderInputDefinition fcDefinition = context.findInputDefinition("FormatterClass");
        String fcValue = fcDefinition.getString();
        // An empty string is not skipped here; updateDynamicActionExpressions clears the
        // expression lists in that case.
        if(fcValue != null)
            this.updateDynamicActionExpressions(fcDefinition);

        return null;
    }
    
    /**
     * returns a list of field mappers initialized for the dropfield picklist
     */
    private List getFieldMappers(WebApp webApp){
    
        ArrayList list = new ArrayList();
        Iterator variables = webApp.getVariables();
        // loop over all variables
        while(variables.hasNext()){
            Variable v = (Variable)variables.next();
            String vName = v.getName();
            // discard non-field-mapper variables
            if(vName != null){
                // Because the test is > 0, a name that starts with the marker is ignored.
                if(vName.indexOf("_FieldMapperHelper") > 0){
                    // The mapper name is the text before the first marker, e.g.
                    // "Customer_FieldMapperHelper" gives "Customer".
                    String fmName = vName.substring(0,vName.indexOf("_FieldMapperHelper"));
                    list.add(fmName);
                }
            }
        }
        
        return list;
    }

    /**
     * update the tag list component with items from the named mapper definition
     */
    private void updateDynamicItemsForMappers(DynamicBuilderInputDefinition fmDefinition){
    
        ArrayList list = new ArrayList();
        String fmName = fmDefinition.getString();
        WebApp webApp = getWebApp();
       
        // The mappings variable is named after the mapper, e.g. "Customer_FieldMappings", and its
        // value is cast to IXml.
        Variable mappings = webApp.getVariable(fmName + "_" + "FieldMappings");
        if(mappings == null){
            context.findInputDefinition("Field").setArgument("ListDataObject",list);
            return;
        }
        IXml mappingsIXml = (IXml)mappings.getValue();

        String tagName = null;

        // Each child element adds its field-item/item-name text, in document order.
        for(IXml child = mappingsIXml.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
        
            tagName = child.getText("field-item/item-name");
            list.add(tagName);
        }
        DynamicBuilderInputDefinition fieldSelectionDef = context.findInputDefinition("Field");
        // This replaces the whole Field list rather than appending to it.
        fieldSelectionDef.setArgument("ListDataObject",list);
                
        // determine if we need to Validate Expressions or not
        String mapperType = (String)mappings.getProperty("FormType");        

        // hide the validation related expressions if the mapper is a view form
        this.toggleExpressionDisplays(mapperType);
        
        return;
    }

    /**
     * retrieve the names of the expressions supported by this type editor
     */
    private void updateDynamicActionExpressions(DynamicBuilderInputDefinition fcDefinition){
    
        String formatterClassName = fcDefinition.getString();
        
        if(formatterClassName != null && formatterClassName.length() != 0){
            try{
                // A new ServiceClassLoader is made on every call. The class must implement
                // IInputFieldFormatter and have a no-argument constructor for newInstance.
                ClassLoader cl = new ServiceClassLoader();
                Class cls = cl.loadClass(formatterClassName);
                IInputFieldFormatter obj = (IInputFieldFormatter)cls.newInstance();
                
                DynamicBuilderInputDefinition fExpressionsDef = context.findInputDefinition("FormatExpression");
                fExpressionsDef.setArgument("ListDataObject",obj.getFormatExpressionList());
                
                fExpressionsDef = context.findInputDefinition("ValidateExpression");
                fExpressionsDef.setArgument("ListDataObject",obj.getValidateExpressionList());

                fExpressionsDef = context.findInputDefinition("TranslateExpression");
                fExpressionsDef.setArgument("ListDataObject",obj.getTranslateExpressionList());
            }
            catch(Throwable e){
                System.err.println(e);
            }
        }
        else{
            // they selected none, meaning set FormatExpression, etc. to empty lists
            DynamicBuilderInputDefinition fExpressionsDef = context.findInputDefinition("FormatExpression");
            fExpressionsDef.setArgument("ListDataObject", new ArrayList());
            
            fExpressionsDef = context.findInputDefinition("ValidateExpression");
            fExpressionsDef.setArgument("ListDataObject", new ArrayList());

            fExpressionsDef = context.findInputDefinition("TranslateExpression");
            fExpressionsDef.setArgument("ListDataObject", new ArrayList());
        }
        
        return;
    }
    
    /**
     * Overrides inherited implementation to react to a change in the Field Mapper
     * or the Formatter Class
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed){
        // Returns true only for FieldMapperName and FormatterClass changes; any other input gives
        // false.
        if(changed.getName().equals("FieldMapperName")){
            updateDynamicItemsForMappers(changed);
            return true;
        }
        else if(changed.getName().equals("FormatterClass")){
            updateDynamicActionExpressions(changed);
            return true;
        }
        return false;
    }
    
    /**
     * Helper method that shows/hides various Type Editor fields
     * based upon the passed in mapper type
     * Returns true if any changes occurred
     */
    public boolean toggleExpressionDisplays(String mapperType){
    
        boolean returnValue = false;
        
        DynamicBuilderInputDefinition vDef = context.findInputDefinition("ValidateExpression");
        DynamicBuilderInputDefinition rDef = context.findInputDefinition("Required");
        DynamicBuilderInputDefinition tDef = context.findInputDefinition("TranslateExpression");

        // Only "ViewForm" hides these inputs; every other type, such as "InputForm", shows them.
        if(mapperType.equals("ViewForm")){
            // The three inputs are always toggled together, so ValidateExpression's visibility
            // stands for all of them. The result is true only when the state actually flips.
            if(vDef.isVisible()){
                vDef.setVisible(false);
                rDef.setVisible(false);
                tDef.setVisible(false);
                returnValue = true;
            }
        }
        else{
            if(vDef.isVisible() == false){
                vDef.setVisible(true);
                rDef.setVisible(true);
                tDef.setVisible(true);
                returnValue = true;
            }
        }
        
        return returnValue;
    }
       
}
