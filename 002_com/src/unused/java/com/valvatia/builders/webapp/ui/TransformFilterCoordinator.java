/*
 * Drives the editor inputs of a filter builder. It decides from the chosen variable whether the
 * input is schema-typed XML data or a Java object, shows the matching input, and gives the
 * FilterBy table cell editors built from the schema or from the bean class's public members.
 * initializeInputs must run first, because every other method reads the defs fields it assigns.
 * Variable changes flow through processInputChange into setInputType, updateTables and
 * setVisibility. The table builders also store typeMappings, which setTypeMappings reads later to
 * fill empty CompareBy cells in the filter rows.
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

public class TransformFilterCoordinator extends WebAppBaseCoordinator  {

    // Inputs
    static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition variable;
        DynamicBuilderInputDefinition inputType;
        DynamicBuilderInputDefinition beanClassName;
        DynamicBuilderInputDefinition filterBy;
        DynamicBuilderInputDefinition elementToFilter;
        DynamicBuilderInputDefinition targetVariable;
        DynamicBuilderInputDefinition elementTypeMapping;
    }
    /**
     * Filled by initializeInputs through name lookups; until then each field is null, so the other
     * methods must not run before it.
     */
    InputDefinitions defs = new InputDefinitions();

    /**
     * Maps a member or element name to a compare-type string. It is replaced on each successful
     * setXmlTable or setBeanTable call; setTypeMappings uses STRING_CS while it is null or has no
     * entry for a name.
     */
    private HashMap typeMappings;


    /**
     * When a variable is chosen, an XMLData variable's schema path is passed to the element
     * chooser. For any other type, or a variable that does not exist, the argument is set to null.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name = context.findInputDefinition("Name");
        defs.variable = context.findInputDefinition("Variable");
        defs.inputType = context.findInputDefinition("InputType");
        defs.beanClassName = context.findInputDefinition("BeanClassName");
        defs.filterBy = context.findInputDefinition("FilterBy");
        defs.elementToFilter = context.findInputDefinition("ElementToFilter");
        defs.targetVariable = context.findInputDefinition("TargetVariable");
        defs.elementTypeMapping = context.findInputDefinition("ElementTypeMapping");
        String variable = defs.variable.getString();
        if (variable != null && variable.length() > 0) {
            Variable var = getWebApp().getVariable(defs.variable.getString());
            String schemaPath = null;
            if (var != null && var.getType().equals("XMLData")) {
                schemaPath = var.getSchemaPath();
                if (schemaPath == null) {
                    // Only an XMLData variable without a schema path sets an error here;
                    // initialization still continues to the visibility and table steps.
                    context.setError(UIRes.res("TransformFilterCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
                }
            }
            defs.elementToFilter.setArgument("schemaPath", schemaPath);
        }

        // setInputType stores the current type again, which clears the input of the other type and
        // rebuilds the table; a stored type that is neither Object nor XMLData changes nothing
        // further.
        setVisibility();
        setInputType(defs.inputType.getString());
        return null;
    }


    /**
     * Returns true when the change was handled. It returns false for an XML variable without a
     * schema and for inputs this coordinator does not track.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        if (changed == defs.variable) {
            Variable var = getWebApp().getVariable(defs.variable.getString());
            // A variable name that does not exist only refreshes visibility; the stored type and
            // tables stay as they were.
            if (var == null) {
                setVisibility();
                return true;
            }
            String varType = var.getType();
            String schemaPath = var.getSchemaPath();
            if ("XMLData".equals(varType)) {
                // The type is switched before the schema check, so the bean class is cleared even
                // when the method then reports the error and returns false.
                setInputType("XMLData");
                if (schemaPath == null) {
                    context.setError(UIRes.res("TransformFilterCoordinator.XML_Variables_must_be_schema_typed._3"));
                    return false;
                }
                defs.elementToFilter.setArgument("schemaPath", schemaPath);
            } else {
                setInputType("Object");
                // The bean class can come from a property stored on the variable. When there is
                // one, it is copied in and the table is rebuilt, because setInputType has just
                // built the table from the previous class name.
                String beanClassName = getBeanClassFromProp();
                if (beanClassName != null) {
                    defs.beanClassName.setString(beanClassName);
                    updateTables();
                }
            }
            setVisibility();
            return true;
        } else if (changed == defs.elementToFilter || changed == defs.beanClassName) {
            updateTables();
            setVisibility();
            return true;
        } else if (changed == defs.filterBy) {
            // An edit to the filter table fills a default compare type into each row that has
            // none.
            setTypeMappings();
            return true;
        } else {
            setVisibility();
            return false;
        }
    }


    /**
     * Stores the type and clears the input that belongs to the other type, so at most one of bean
     * class and element path stays filled. Other type values are stored but leave inputs and
     * tables unchanged.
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
     * Hides all three dependent inputs, then shows the one for the current type. FilterBy is shown
     * once either bean class or element path is non-empty. Example: type Object with an empty bean
     * class shows only the bean class input.
     */
    private void setVisibility() {
        defs.beanClassName.setVisible(false);
        defs.elementToFilter.setVisible(false);
        defs.filterBy.setVisible(false);
        String inputType = defs.inputType.getString();
        if ("Object".equals(inputType)) {
            defs.beanClassName.setVisible(true);
        } else if ("XMLData".equals(inputType)) {
            defs.elementToFilter.setVisible(true);
        } else {
            return;
        }
        if (getInput(defs.beanClassName).length() > 0 || getInput(defs.elementToFilter).length() > 0) {
            defs.filterBy.setVisible(true);
        }
    }


    /**
     * Only Object and XMLData build a table; for any other value the current cell editors remain.
     */
    private void updateTables() {
        String type = defs.inputType.getString();
        if (type.equals("Object")) {
            setBeanTable();
        } else if (type.equals("XMLData")) {
            setXmlTable();
        }
    }


    /**
     * The schema name is the text of the variable's schema path before the first slash, and a
     * chosen element path replaces the rest. Example: schema path orders/Orders with element
     * Orders/Order gives orders/Orders/Order.
     */
    private void setXmlTable() {
        String schemaPath = null;
        String schemaName = null;
        String varString = defs.variable.getString();
        if (varString != null && varString.length() > 0) {
            Variable var = getWebApp().getVariable(defs.variable.getString());
            if (var == null) {
                return;
            }
            schemaPath = var.getSchemaPath();
            if (schemaPath == null) {
                context.setError(UIRes.res("TransformFilterCoordinator.XML_variables_must_be_schema-typed._7"));
                return;
            }
            schemaName = schemaPath.substring(0, schemaPath.indexOf('/'));
        }
        // Without a chosen element, the variable's full schema path is used as is.
        String varElementPath = defs.elementToFilter.getString();
        if (varElementPath != null && varElementPath.length() > 0) {
            schemaPath = schemaName + "/" + varElementPath;
        }
        // With neither a variable schema nor an element there is nothing to choose from, so the
        // table is hidden and typeMappings keeps its old value.
        if (schemaPath == null || schemaPath.length() == 0) {
            defs.filterBy.setVisible(false);
            return;
        }
        typeMappings = VariableSchemaHelper.getTypeMappings(varString, varElementPath, getWebApp());
        defs.filterBy.setArgument("cellEditors", getSchemaTableEdNode(schemaPath));
    }


    /**
     * Lists the class's own public no-argument methods as name() and its own public fields by
     * name, each followed by a comma. getDeclared* leaves out inherited members. Example: public
     * getId() and public field total give getId(),total, as the list.
     */
    private void setBeanTable() {
        String beanClassName = defs.beanClassName.getString();
        if (beanClassName == null || beanClassName.length() == 0) {
            return;
        }
        Class beanClass = null;
        try {
            beanClass = DynamicClassLoader.loadClass(beanClassName);
        } catch (Exception e) {
            context.setError(UIRes.res("TransformFilterCoordinator.Can__t_load_bean_class__10")+beanClassName);
            return;
        }
        Method[] methods = beanClass.getDeclaredMethods();
        Field[] fields = beanClass.getDeclaredFields();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < methods.length; i++) {
            if (Modifier.isPublic(methods[i].getModifiers()) && methods[i].getParameterTypes().length ==0) {
                buffer.append(methods[i].getName());
                buffer.append("(),");
            }
        }
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isPublic(fields[i].getModifiers())) {
                buffer.append(fields[i].getName());
                buffer.append(",");
            }
        }
        typeMappings = VariableSchemaHelper.getBeanTypeMappings(beanClassName);
        defs.filterBy.setArgument("cellEditors", getBeanTableEdNode(buffer.toString()));
    }


    /**
     * Returns the bean class property of the chosen variable, or null when no variable is chosen
     * or the name matches no variable.
     */
    private String getBeanClassFromProp() {
        String varStr =  defs.variable.getString();
        if (varStr != null && varStr.length() != 0) {
            Variable var = getWebApp().getVariable(varStr);
            if (var == null) {
                return null;
            }
            return (String)var.getProperty(DataPageBuilder.VARPROP_BEANCLASS);
        }
        return null;
    }


    // Cell editors for data table
    private IXml getBeanTableEdNode(String elementList) {
        try {
            // Four column editors in row order: the member to filter on, the operator (labels map
            // in order to the listData names, e.g. GT to greaterThan), the value, and the compare
            // type. The member list is inserted into the XML text as given.
            return XmlUtil.parseXml(
            "<Editors><Editor JavaClass=\"com.valvatia.widget.ComboBox\"><Argument name=\"listData\">"
            +elementList+"</Argument>"
            +"</Editor>"
            +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
            +"<Argument name=\"listLabels\">=,GT,LT,GT=,LT=,!=</Argument>"
            +"<Argument name=\"listData\">equals,greaterThan,lessThan,greaterThanOrEqualsTo,lessThanOrEqualTo,notEqual</Argument>"
            +"</Editor>"
            +"<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>"
            +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
            +"<Argument name=\"listLabels\">Case Sensitive String,Case Insensitive,Number,Date</Argument>"
            +"<Argument name=\"listData\">STRING_CS,STRING_CI,NUMBER,DATE</Argument>"
            +"<Argument name=\"isEditable\">true</Argument>"
            +"</Editor>"
            +"</Editors>");
        } catch (Exception e) {
            // A parse error gives the cellEditors argument a null value.
            return null;
        }
    }


    // Cell editors for data table
    private IXml getSchemaTableEdNode(String schemaPath) {
        try {
            // The last three columns match the bean table; the first column is a schema element
            // chooser rooted at the given schema path.
            return XmlUtil.parseXml(
            "<Editors><Editor JavaClass=\"com.valvatia.designer.builders.widgets.SchemaElementChooser\"><Argument name=\"schemaPath\">"+schemaPath+"</Argument>"
            +"</Editor>"
            +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
            +"<Argument name=\"listLabels\">=,GT,LT,GT=,LT=,!=</Argument>"
            +"<Argument name=\"listData\">equals,greaterThan,lessThan,greaterThanOrEqualsTo,lessThanOrEqualTo,notEqual</Argument>"
            +"</Editor>"
            +"<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>"
            +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
            +"<Argument name=\"listLabels\">Case Sensitive String,Case Insensitive,Number,Date</Argument>"
            +"<Argument name=\"listData\">STRING_CS,STRING_CI,NUMBER,DATE</Argument>"
            +"<Argument name=\"isEditable\">true</Argument>"
            +"</Editor>"
            +"</Editors>");
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Turns a null input value into an empty string, so the length checks in setVisibility can
     * call length() without a null check.
     */
    private String getInput(DynamicBuilderInputDefinition def) {
        String ret = def.getString();
        if (ret == null) {
            ret = "";
        }
        return ret;
    }


    // Set compare type for each row of the filter that has none yet
    private void setTypeMappings() {
        // Rows that already hold a compare type are left alone. Each other row gets the type
        // mapped to its Element text, after a trailing () is dropped. Example: Element getPrice()
        // looks up getPrice, and with no mapping the row gets STRING_CS.
        IXml tableData = defs.filterBy.getXml();
        List children = tableData.getChildren("Row");
        IXml editorNode = null;
        IXml currentElement = null;
        String currentSortString = null;
        String currentType = null;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            currentElement = (IXml)iter.next();
            String compareType = currentElement.getText("CompareBy");
            if (compareType == null) {
                // The empty CompareBy child is added first, so the length check below has an
                // element to read.
                currentElement.addChildElement("CompareBy");
            }
            if (currentElement.getText("CompareBy").length() == 0) {
                currentSortString = currentElement.getText("Element");
                if (currentSortString == null) {
                    currentSortString = "";
                }
                if (currentSortString.endsWith("()")) {
                    currentSortString = currentSortString.substring(0, currentSortString.length()-2);
                }
                currentType = typeMappings == null ? null : (String)typeMappings.get(currentSortString);
                if (currentType == null) {
                    currentType = "STRING_CS";
                }
                currentElement.setText("CompareBy", currentType);
            }
        }
        // The edited tree is written back to the input, so the table shows the filled types.
        defs.filterBy.setXml(tableData);
    }
}
