/*
 * Drives the editor inputs of a filter transform. initializeInputs resolves the named input
 * definitions into defs, so it must run before processInputChange, which reads them. The InputType
 * string ("Object" or "XMLData") is the shared mode: setInputType clears the input of the other
 * mode, setVisibility shows or hides inputs to match, and updateTables rebuilds the FilterBy cell
 * editors and typeMappings for the bean class or the schema element. When FilterBy changes,
 * setTypeMappings uses typeMappings to fill in a default compare type on each row.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.VariableSchemaHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinator for setting up Filter transforms.
 */
public class TransformFilterCoordinator extends WebAppBaseCoordinator {

    /**
     * Holds the input definitions looked up by name in initializeInputs; every field stays null
     * until that call.
     */
    static class InputDefinitions {
    	DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition variable;
        DynamicBuilderInputDefinition inputType;
        DynamicBuilderInputDefinition elementToFilter;
        DynamicBuilderInputDefinition beanClassName;
        DynamicBuilderInputDefinition filterBy;
        DynamicBuilderInputDefinition targetVariable;
        DynamicBuilderInputDefinition elementTypeMapping;
    }

    /**
     * A single instance per coordinator, read by every other method.
     */
    InputDefinitions defs = new InputDefinitions();

    /**
     * @see com.valvatia.editor.uitools.coordinator.DynamicBuilderUICoordinator#initializeInputs(boolean)
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name =  context.findInputDefinition("Name");
    	defs.variable = context.findInputDefinition("Variable");
        defs.inputType = context.findInputDefinition("InputType");
        defs.beanClassName = context.findInputDefinition("BeanClassName");
        defs.filterBy = context.findInputDefinition("FilterBy");
        defs.elementToFilter = context.findInputDefinition("ElementToFilter");
        defs.targetVariable = context.findInputDefinition("TargetVariable");
        defs.elementTypeMapping = context.findInputDefinition("ElementTypeMapping"); 

        
        // Input type is restored only when the named variable exists in the web app; otherwise
        // only visibility is applied.
        String variable = defs.variable.getString();
        if (getWebApp().getVariable(variable) != null) {
            // Get input type from variable
            Variable var = getWebApp().getVariable(defs.variable.getString());
            // Stays null for variables that are not of type "XMLData", so the element chooser then
            // receives a null schemaPath argument.
            String schemaPath = null;
            if ("XMLData".equals(var.getType())) {
                schemaPath = var.getSchemaPath();
                // The error is reported but setup continues, so the stored input type is still
                // applied.
                if (schemaPath == null) {
                    context.setError(
                        UIRes.res("TransformFilterCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
                }		
            } 
            
            defs.elementToFilter.setArgument("schemaPath", schemaPath);
            // Reapplies the stored input type, not one derived from the variable, which clears the
            // other mode's input and rebuilds the table editors.
            setInputType(defs.inputType.getString());
        }
        setVisibility();
        return null;
    }

    /**
     * @see com.valvatia.editor.uitools.coordinator.DynamicBuilderUICoordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // Get variable
        Variable var = getWebApp().getVariable(defs.variable.getString());

        // Only a change of Variable to a name that exists derives a new mode; an unknown name
        // falls through to the last branch and returns false.
        if (changed == defs.variable && var != null) {
            // Get input type from variable
            String varType = var.getType();
            String schemaPath = var.getSchemaPath();
            // For example, a variable of type "XMLData" selects XML mode, and any other type
            // selects Object mode.
            if ("XMLData".equals(varType)) {
                setInputType("XMLData");
                // setInputType has already rebuilt the tables at this point, so the error leaves
                // the mode set but the element chooser's schemaPath unchanged.
                if (schemaPath == null) {
                    context.setError(UIRes.res("TransformFilterCoordinator.XML_Variables_must_be_schema_typed._3"));
                    setVisibility();
                    return false;
                }
                defs.elementToFilter.setArgument("schemaPath", schemaPath);
            } else {
                setInputType("Object");
                // If the variable has no bean-class property, the BeanClassName input keeps
                // whatever value it already had.
                String beanClassName = getBeanClassFromProp();
                if (beanClassName != null) {
                    defs.beanClassName.setString(beanClassName);
                    // A second rebuild is needed because setInputType rebuilt the tables before
                    // the bean class name was filled in.
                    updateTables();
                }
            }
            setVisibility();
            return true;
        } else if (changed == defs.elementToFilter || changed == defs.beanClassName) {
            updateTables();
            setVisibility();
            return true;    
        }  else if (changed == defs.filterBy) {
        	this.setTypeMappings();
        	return true;
        } else {
            setVisibility();
            return false;
        }
    }

    /**
     * Stores the mode, then clears the input that belongs to the other mode; a type other than the
     * two modes is stored, but nothing is cleared and the tables are not rebuilt.
     */
    private void setInputType(String type) {

        defs.inputType.setString(type);

        if ("Object".equals(type)) {
            defs.elementToFilter.setString("");

        } else if ("XMLData".equals(type)) {
            defs.beanClassName.setString("");
        } else {
            return;
        }
        updateTables();
    }

    /**
     * Resets the defaults first so settings from an earlier mode do not linger: Object mode shows
     * the bean class input and hides the element chooser, making it optional. XMLData and any
     * other value keep the defaults.
     */
    private void setVisibility() {

        defs.beanClassName.setVisible(false);
        defs.elementToFilter.setVisible(true);
        defs.filterBy.setVisible(true);
        defs.elementToFilter.setRequired(true);
            

        String inputType = defs.inputType.getString();
        if ("Object".equals(inputType)) {

            defs.beanClassName.setVisible(true);
            defs.elementToFilter.setVisible(false);
            defs.elementToFilter.setRequired(false);
        } else if ("XMLData".equals(inputType)) {
            defs.elementToFilter.setVisible(true);
        } else {
            return;
        }
    }

    private void updateTables() {
        String type = defs.inputType.getString();
        // InputType must not be null here, because equals is called on it; any value other than
        // the two modes leaves the editors and typeMappings as they were.
        if (type.equals("Object")) {
            setBeanTable();
        } else if (type.equals("XMLData")) {
            setXmlTable();
        }
    }

    /**
     * Maps a schema element or bean member name to a default compare type; it stays null until a
     * table is first built and is replaced on each rebuild.
     */
    private HashMap typeMappings;
    
    private void setXmlTable() {

        String schemaPath = null;
        String schemaName = null;

        // Get schema path information
        String varString = defs.variable.getString();
        // Get schemaPath to use for the element chooser
        Variable var = getWebApp().getVariable(varString);
        if (var == null) {
            return;
        }

        schemaPath = var.getSchemaPath();
        if (schemaPath == null) {
            context.setError(
                UIRes.res("TransformFilterCoordinator.XML_variables_must_be_schema-typed._7"));
            return;
        }
        // The schema name is the text before the first '/', for example "orders/Order" gives
        // "orders"; the schema path must contain a '/' for this substring to work.
        schemaName = schemaPath.substring(0, schemaPath.indexOf('/'));
    

        String varElementPath = defs.elementToFilter.getString();
        if (varElementPath != null && varElementPath.length() > 0) {
            // For example, schema name "orders" and element "Order/Item" give "orders/Order/Item";
            // an empty element keeps the variable's own schema path.
            schemaPath = schemaName + "/" + varElementPath;
        }

        typeMappings = 
        	VariableSchemaHelper.getTypeMappings(varString, varElementPath, this.getWebApp());
        
        // Set cell editors
        defs.filterBy.setArgument("cellEditors", getSchemaTableEdNode(schemaPath));
    }

    private void setBeanTable() {
        Method[] methods;
        Field[] fields;
        Class beanClass = null;

        String beanClassName = defs.beanClassName.getString();
        // With no bean class name, nothing is rebuilt, so the previous typeMappings and editors
        // remain.
        if (beanClassName == null || beanClassName.length() == 0) {
            return;
        }

        // Load the bean class from the variable
        try {
            // Any failure to load the class is reported with the class name appended, and the
            // table is not rebuilt.
            beanClass = DynamicClassLoader.loadClass(beanClassName);
        } catch (Exception e) {
            context.setError(UIRes.res("TransformFilterCoordinator.Can__t_load_bean_class__10") + beanClassName);
            return;
        }

        // getDeclaredMethods and getDeclaredFields return only members declared on this class, not
        // inherited ones.
        methods = beanClass.getDeclaredMethods();
        fields = beanClass.getDeclaredFields();

        // Build the list of fields and methods
        StringBuffer buffer = new StringBuffer();
        // Lists only public methods without parameters, each followed by "(),", so getPrice
        // becomes "getPrice(),"; the list keeps a trailing comma.
        for (int i = 0; i < methods.length; i++) {
            if (!Modifier.isPublic(methods[i].getModifiers()))
                continue;
            if (methods[i].getParameterTypes().length != 0)
                continue;
            buffer.append(methods[i].getName());
            buffer.append("(),");
        }

        // Public declared fields are appended by name only, without parentheses.
        for (int i = 0; i < fields.length; i++) {
            if (!Modifier.isPublic(fields[i].getModifiers()))
                continue;
            buffer.append(fields[i].getName());
            buffer.append(",");
        }

        typeMappings = VariableSchemaHelper.getBeanTypeMappings(beanClassName);
        // Set cell editors
        defs.filterBy.setArgument("cellEditors", getBeanTableEdNode(buffer.toString()));
    }

    /**
     * Returns null when the variable name is empty or unknown; otherwise it returns the bean-class
     * property, which can itself be null.
     */
    private String getBeanClassFromProp() {
        String varStr = defs.variable.getString();
        if (varStr == null || varStr.length() == 0) {
            return null;
        }

        Variable var = getWebApp().getVariable(varStr);
        if (var == null) {
            return null;
        }

        return (String) var.getProperty(DataPageBuilder.VARPROP_BEANCLASS);
    }

    /**
     * Builds five column editors: a combo box of bean members from elementList, the comparison
     * operator combo box, an indirect value, an editable compare-type combo box, and a second
     * indirect value; elementList is inserted into the XML text as is.
     */
    private IXml getBeanTableEdNode(String elementList) {
        return XmlUtil.safeParseXml(
            "<Editors>"
                + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                + "<Argument name=\"listData\">"
                + elementList
                + "</Argument>"
                + "</Editor>"
                + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                + "<Argument name=\"listLabels\">=,GT,LT,GT=,LT=,!=</Argument>"
                + "<Argument name=\"listData\">equals,greaterThan,lessThan,greaterThanOrEqualTo,lessThanOrEqualTo,notEqual</Argument>"
                + "</Editor>"
                + "<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>" 
                + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                + "<Argument name=\"listLabels\">Case Sensitive String,Case Insensitive,Number,Date</Argument>"
                + "<Argument name=\"listData\">CaseSensitive,CaseInsensitive,Numbers,Date</Argument>"        
                + "<Argument name=\"isEditable\">true</Argument>"        
                + "</Editor>"
                + "<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>" 
                + "</Editors>");
    }

    /**
     * Same five columns as the bean table, except that the first column is a schema element
     * chooser rooted at schemaPath.
     */
    private IXml getSchemaTableEdNode(String schemaPath) {
        return XmlUtil.safeParseXml(
            "<Editors>"
                + "<Editor JavaClass=\"com.valvatia.designer.builders.widgets.SchemaElementChooser\">"
                + "<Argument name=\"schemaPath\">"
                + schemaPath
                + "</Argument>"
                + "</Editor>"
                + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                + "<Argument name=\"listLabels\">=,GT,LT,GT=,LT=,!=</Argument>"
                + "<Argument name=\"listData\">equals,greaterThan,lessThan,greaterThanOrEqualTo,lessThanOrEqualTo,notEqual</Argument>"
                + "</Editor>"
                + "<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>" 
                + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                + "<Argument name=\"listLabels\">Case Sensitive String,Case Insensitive,Number,Date</Argument>"
                + "<Argument name=\"listData\">CaseSensitive,CaseInsensitive,Numbers,Date</Argument>"        
                + "<Argument name=\"isEditable\">true</Argument>"        
                + "</Editor>"
                + "<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>" 
                + "</Editors>");
    }
    
    /**
     * Runs through the rows and sets the compare type to the default used in the type mapping.
     */
    
    private void setTypeMappings() {
    	// Each "Row" child of the FilterBy table XML is one filter condition.
    	IXml tableData = defs.filterBy.getXml();
    	List children = tableData.getChildren("Row");
    	IXml currentElement = null;
    	String currentSortString = null;
    	String currentType = null;
    	Iterator iter = children.iterator();
    	while (iter.hasNext()) {
    		currentElement = (IXml) iter.next();
    		// Make sure the row has a CompareBy element
    		String compareType = currentElement.getText("CompareBy");
    		// A missing CompareBy element is added empty, so the check below treats it as unset.
    		if (compareType == null) {
    			currentElement.addChildElement("CompareBy");
    		}
    		//only set this once for our rows that havent yet had their compare type set.
    		if (currentElement.getText("CompareBy").length() == 0) {
		    	currentSortString = currentElement.getText("Element");
		    	if (currentSortString == null) {
		    		currentSortString = "";
		    	}
		    	// Strips a trailing "()" so a method entry such as "getPrice()" is looked up as
		    	// "getPrice".
		    	if (currentSortString.endsWith("()")) {
		    		currentSortString = currentSortString.substring(0, currentSortString.length()-2);
		    	}
		    	// Falls back to CaseSensitive when no table has been built yet or the element has
		    	// no mapping.
		    	currentType = typeMappings == null ? null : (String) typeMappings.get(currentSortString);
		    	if (currentType == null) {
		    		currentType = "CaseSensitive";
		    	}
		    	currentElement.setText("CompareBy", currentType);
    		}
    	}
    	// Writes the changed tree back so the input holds the new CompareBy values.
    	defs.filterBy.setXml(tableData);
    }
}
