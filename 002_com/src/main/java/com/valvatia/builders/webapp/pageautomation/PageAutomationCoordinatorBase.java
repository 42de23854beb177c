/*
 * Drives the editor-side inputs of a page automation builder. setContext creates the
 * AutomationHelper that the other methods use, so it must run before initializeInputs or
 * processInputChange. On each of those calls, the FieldSelector value decides which of the Fields
 * and FieldTypes inputs are visible, and the matching elements are stored in selectedElements.
 * initializeInputs also gives FieldTypes a combo box cell editor listing type names and marks both
 * inputs required.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder.CommonBuilderInputValues;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PageAutomationCoordinatorBase extends WebAppBaseCoordinator {
	
	
	protected AutomationHelper helper = null;
	
    /**
     * This is recomputed on every initialize and every input change, and it is an empty list when
     * any of the three selector inputs is missing.
     */
    protected Collection selectedElements = null;


	
	/**
	 * This value is passed to getTypeNames when the FieldTypes list is filled.
	 */
	private boolean containersOnly = false;
	
	public boolean getContainersOnly() {
		return containersOnly;
	}

	public void setContainersOnly(boolean x) {
		this.containersOnly = x;
	}

	
	public void setContext(CoordinatorContext context, List builderInputDefs) {
		super.setContext(context, builderInputDefs);
        helper = new AutomationHelper(this.getWebApp());
    }
	
    protected void hideShow() {
        selectedElements = hideShowSelectorFields();
	}
    	
    public String initializeInputs(boolean isNew) {
        hideShow();
        initializeFieldTypes();
    	return null;
    }
    
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        hideShow();
        // This returns true in every case, after the visibility and the selection are refreshed.
        return true;
    }

    public void terminate() {
    }
    
    protected Collection hideShowSelectorFields() {
        IXml locations = null;
        IXml types = null;

        DynamicBuilderInputDefinition selectorDef = context.findInputDefinition(CommonBuilderInputValues.FIELD_SELECTOR);
        DynamicBuilderInputDefinition locationsDef = context.findInputDefinition(CommonBuilderInputValues.FIELDS);
        DynamicBuilderInputDefinition typesDef = context.findInputDefinition(CommonBuilderInputValues.FIELD_TYPES);
        
        Collection result;
        if (selectorDef != null && locationsDef != null && typesDef != null) {
            String selector = selectorDef.getString();
            // A null or Name selector shows only Fields, Type shows only FieldTypes, and any other
            // value, such as Both, shows both.
            if (selector != null && !selector.equals(CommonBuilderInputValues.FSVAL_NAME)) {
                if (selector.equals(CommonBuilderInputValues.FSVAL_TYPE)) {
                    types = typesDef.getXml();
                    locationsDef.setVisible(false);
                    typesDef.setVisible(true);
                } else {
                    locations = locationsDef.getXml();
                    types = typesDef.getXml();
                     locationsDef.setVisible(true);
                    typesDef.setVisible(true);
                }
            } else {
                locations = locationsDef.getXml();
                locationsDef.setVisible(true);
                typesDef.setVisible(false);
            }
            // Only the XML of the visible inputs is passed and the hidden one stays null; for
            // example, selector Type calls findElements(null, typesXml, null).
            result = helper.findElements(locations, types, null);
        } else {
            // Collections.EMPTY_LIST is immutable, so code that reads selectedElements must not
            // add to it.
            result = Collections.EMPTY_LIST;
        }
        
        return result;
    }
    
    
    protected void initializeFieldTypes() {
    	DynamicBuilderInputDefinition typesDef = context.findInputDefinition(CommonBuilderInputValues.FIELD_TYPES);
        if (typesDef != null) {
        	StringBuffer buffer = new StringBuffer();
        	
        	Collection types = helper.getTypeNames(containersOnly);
        	Iterator iter = types.iterator();
        	while (iter.hasNext()) {
        		String item =(String)iter.next();
        		// A comma is placed before every entry, so types A and B produce ",A,B" with a
        		// leading comma.
        		buffer.append(',');
        		buffer.append(item);
        	}

        	IXml editors = XmlUtil.create("Editors");
            IXml editor = editors.addChildElement("Editor");
            editor.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BComboBox");
            IXml node = editor.addChildWithText("Argument", buffer.toString());
            node.setAttribute("name", "ListData");
            node = editor.addChildWithText("Argument", "true");
            node.setAttribute("name", "isEditable");
            
        	// The combo box uses the comma list as its ListData and is editable, so typed values
        	// outside the list can be entered.
        	typesDef.setArgument("cellEditors", editors);
        	
        	typesDef.setRequired(true);
        }
        
        DynamicBuilderInputDefinition fieldsDef = context.findInputDefinition(CommonBuilderInputValues.FIELDS);
    	// Fields is looked up and made required separately from FieldTypes, so either input may be
    	// absent from the context.
    	if (fieldsDef != null)
        	fieldsDef.setRequired(true);
        
    }

}
