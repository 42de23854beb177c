/*
 * Drives the input form of a variable builder: it caches its named inputs once, then reacts to
 * edits by toggling which inputs are visible and filling in defaults. The Type value steers most
 * of it: a value with a slash after its first character is read as a schema name followed by an
 * element path, which reveals the sample-data button and namespace fields, while the value XML
 * reveals the schema-generation checkbox. Namespace defaults come either from the chosen schema
 * element or from the source model ID and variable name. initializeInputs must run before
 * processInputChange, because the cached fields are set only there.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.xml.schema.ElementPathData;

import java.util.Iterator;

public class VariableCoordinator extends WebAppBaseCoordinator 
{
	private DynamicBuilderInputDefinition buttonDef;
	private DynamicBuilderInputDefinition typeDef;
	private DynamicBuilderInputDefinition nsDef;
	private DynamicBuilderInputDefinition nsPrefixDef;
	private DynamicBuilderInputDefinition generateSchemaDef;
    private DynamicBuilderInputDefinition nameDef;
	
	public VariableCoordinator() {
		super();
	}
	
	public String initializeInputs(boolean isNewBuilderCall) {
		typeDef = context.findInputDefinition("Type");
		buttonDef = context.findInputDefinition("CreateSampleData");
		buttonDef.setString(UIRes.res("VariableCoordinator.Create_sample_data_3")); //$NON-NLS-1$
		
        nsDef = context.findInputDefinition("Namespace");
        nsPrefixDef = context.findInputDefinition("NamespacePrefix");
        generateSchemaDef = context.findInputDefinition("GenerateSchema");
        nameDef = context.findInputDefinition("Name");
		
		// Transition existing webapps gracefully
		String type = typeDef.getString();
		if (StringUtil.equals(type, "IXml")) { //$NON-NLS-1$
			typeDef.setString("XML"); //$NON-NLS-1$
		}
		setButtonVisibility();
		
		return null;
	}

	private void setButtonVisibility() {
		String type = typeDef.getString();
	    
		boolean show = false;
		boolean isXml = "XML".equalsIgnoreCase(type);  //$NON-NLS-1$
		
		// For example "orders/Order" has its slash at index 6 and shows the button, while "/Order"
		// has it at index 0 and does not.
		if (type != null && type.indexOf("/") > 0) { //$NON-NLS-1$
		    // Show the button if we have a webapp and type
			show = true;
		}
		
		buttonDef.setVisible(show);
		
		// Show the namespace fields when a schema is generated for an XML variable
		if (generateSchemaDef != null) {
		    generateSchemaDef.setVisible(isXml);
		    // generateXmlNamespace may fill in a default namespace as a side effect, which makes
		    // the empty check below skip the schema lookup.
		    if (isXml && generateXmlNamespace()) {
		    	show = true;
		    }
		}
		nsDef.setVisible(show);
		nsPrefixDef.setVisible(show);
		
		if (show && StringUtil.isEmpty(nsDef.getString())) {
	        setNamespaceValue();
		}
	}

    private void setNamespaceValue() {
        try {
            WebApp webApp = getWebApp();
            
            String schemaPath = typeDef.getString();
            String samplePath = null;
            String rootPath = null;
            // "orders/Order/Item" splits into schema name "orders" and element path "Order/Item".
            int slashIndex = schemaPath.indexOf("/");
            if (slashIndex != -1) {
                rootPath = schemaPath.substring(0, slashIndex);
                if (schemaPath.length() > slashIndex) {
                    samplePath = schemaPath.substring(slashIndex + 1);
                }
            }
            
            Schema webSchema = webApp.getSchema(rootPath);
            com.valvatia.xml.schema.Schema schema = webSchema.getSchema();
            
            ElementPathData elementPathData = schema.getElementPathData(samplePath);
            // An element path the schema does not know gives an empty namespace; any exception
            // above leaves the namespace input unchanged.
            String ns = elementPathData != null ? elementPathData.getNamespace() : "";
            nsDef.setString(ns);
        } catch (Exception e) {
            // For better or worse, just ignore any errors
        }
        
    }

    /**
     * Returns true only for the three inputs handled here, so other inputs fall through to default
     * handling.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		if (changed == typeDef) {
		    // Clearing the namespace first lets setButtonVisibility derive a fresh one for the new
		    // type.
		    nsDef.setString(null);
			setButtonVisibility();
		} else if (changed == buttonDef) {
			createSampleData();
		} else if (changed == generateSchemaDef) {
	        boolean bGenerate = generateXmlNamespace();
	        nsDef.setVisible(bGenerate);
	        nsPrefixDef.setVisible(bGenerate);
		} else {
			return false;
		}
		return true;
	}

    private boolean generateXmlNamespace() {
        boolean bGenerate = generateSchemaDef.getBoolean();
        if (bGenerate && StringUtil.isEmpty(nsDef.getString())) {
            String modelId = context.getDesigner().getSourceModel().getModelID();
            modelId = modelId.replace('.', '/');
            nsDef.setString("http://models.example/" + modelId + "/" + nameDef.getString());
            nsPrefixDef.setString("tns");
        }
        return bGenerate;
    }


	private void createSampleData() {
		// try to get the webapp
		WebApp webApp = getWebApp();
		String schemaPath = typeDef.getString();
		try {
		    if(isAType(schemaPath))
		    {   
		        context.setError(UIRes.res("VariablelCoordinator.TypeSelectedSampleInput"));
		    }
			// The sample XML uses the current namespace and prefix inputs, and is formatted before
			// being stored in the Value input.
			IXml data = SchemaSampleData.create(webApp, schemaPath, nsDef.getString(), nsPrefixDef.getString());
			
			DynamicBuilderInputDefinition valueDef = context.findInputDefinition("Value"); //$NON-NLS-1$
			valueDef.setString(new FormattedXml(data).toString());
		} catch (Exception e) {
			// Any failure, including from the schema lookup, is rethrown unchecked.
			throw new WrappedException(e);
		}
	}

	public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
		Object value = "null"; //$NON-NLS-1$ 
		// Type codes 2, 0, 1 and 3 are read as boolean, string, XML and object; any other code
		// prints the text "null".
		if (def.getType() == 2) {
			value = new Boolean(def.getBoolean());
		}
		else if (def.getType() == 0) {
			value = def.getString();
		} else if (def.getType() == 1) {
			value = def.getXml();
		} else if (def.getType() == 3) {
			value = def.getObject();
		}
		System.out.println(debugMessage + " name: " //$NON-NLS-1$
		+ def.getName() + " value: " + value); //$NON-NLS-1$
	}
	
	public void dumpInputs(String debugMessage) {
		System.out.println(debugMessage);
		Iterator<DynamicBuilderInputDefinition> iterator = builderInputDefs.iterator();
		while (iterator.hasNext()) {
			DynamicBuilderInputDefinition def = iterator.next();
			dumpInput("  ",def); //$NON-NLS-1$
		}
	}
	private boolean isAType(String schemaPath)
	{
	    // check for a mapped type path
	    int idx = schemaPath.indexOf("("); 
	    if (idx  != -1)
	    {
	        schemaPath = schemaPath.substring(0,idx).trim();
	    }
	    WebApp WebApp = getWebApp();

	    idx = schemaPath.indexOf("/"); //$NON-NLS-1$
	    if (idx <= 0) {
	         // not scoped
			return false;
		}
		String name = schemaPath.substring(0,idx);
		String elementName = schemaPath.substring(idx+1);
		if (WebApp.getSchema(name) == null)
		{
		    // not valid webapp name, must be user-defined type
		    return false;
		}
		
		// Only the last segment is tested, so "orders/Order/Item" checks "Item".
		idx = elementName.lastIndexOf("/"); //$NON-NLS-1$
	    if (idx > 0) {		        								
	        elementName = elementName.substring(idx+1);
	    }
	    com.valvatia.xml.schema.Schema schemaTest = WebApp.getSchema(name).getSchema();
	    // A name that is both an element and a type counts as an element, so it is not reported as
	    // a type.
	    if(schemaTest.isAnElement(elementName))
	    {
	        return false;
	    }
	    if(schemaTest.isAType(elementName))
	    {
		    return true;
		}
		return false;
	}
}
