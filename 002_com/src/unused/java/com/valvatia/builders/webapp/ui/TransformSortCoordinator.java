/*
 * Drives the editor inputs of a sort builder. The chosen variable selects schema-typed XML data or
 * a Java object, which decides whether the element path or the bean class input is shown. The
 * SortBy table gets cell editors and a typeMappings map built from the schema or from the bean's
 * public members. initializeInputs must run first, because the other methods read the defs fields
 * it assigns; it also registers this object as the SortBy widget's event listener. Edits to the
 * SortBy table go through setTypeMappings, which fills empty CompareType cells from typeMappings.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.VariableSchemaHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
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

public class TransformSortCoordinator extends WebAppBaseCoordinator implements BuilderWidgetEventListener  {

    // Inputs
    static class InputDefinitions {
        DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition variable;
        DynamicBuilderInputDefinition variableElement;
        DynamicBuilderInputDefinition beanClassName;           // Name of java bean, if any, for objects...
        DynamicBuilderInputDefinition sortBy;
        DynamicBuilderInputDefinition targetVariable;
        DynamicBuilderInputDefinition inputType;
    }
    /**
     * Assigned by name lookups in initializeInputs; every field is null before that call.
     */
    InputDefinitions defs = new InputDefinitions();

    /**
     * Compare type by member or element name. It is replaced by setXmlTable or setBeanTable and
     * read only by setTypeMappings.
     */
    private HashMap typeMappings;

    /**
     * A chosen variable that does not exist adds a message to the builder call instead of setting
     * an error. The element chooser then gets a null schema path, as it does for non-XML
     * variables.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        defs.name = context.findInputDefinition("Name");
        defs.variable = context.findInputDefinition("Variable");
        defs.variableElement = context.findInputDefinition("VariableElement");
        defs.beanClassName = context.findInputDefinition("BeanClassName");
        defs.targetVariable = context.findInputDefinition("TargetVariable");
        defs.sortBy = context.findInputDefinition("SortBy");
        defs.inputType = context.findInputDefinition("InputType");
        String variable = defs.variable.getString();
        if (variable != null && variable.length() > 0) {
            Variable var = getWebApp().getVariable(defs.variable.getString());
            String schemaPath = null;
            if (var == null) {
                context.getBuilderCall().addMessage(1, "Variable '"+variable+"' does not exist");
            } else if (var.getType().equals("XMLData")) {
                schemaPath = var.getSchemaPath();
                if (schemaPath == null) {
                    context.setError(UIRes.res("TransformSortCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
                }
            }
            defs.variableElement.setArgument("schemaPath", schemaPath);
        }

        setVisibility();
        setInputType(defs.inputType.getString());     // Initialize table data, call this after visibility is set, so it sets correct tables depending on type
        // After this, the SortBy widget delivers its notifications to notify.
        defs.sortBy.setArgument("builderWidgetEventListener", this);
        return null;
    }
    


    /**
     * Visibility is refreshed first from the stored type. For a variable change it is refreshed
     * again once the new type has been set.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        setVisibility();
        if (changed == defs.variable) {
            Variable var = getWebApp().getVariable(defs.variable.getString());
            if (var == null) {
                // A missing variable leaves the type and tables unchanged but still counts as
                // handled.
                context.getBuilderCall().addMessage(1, "Variable '"+defs.variable.getString()+"' does not exist");
                return true;
            }
            String varType = var.getType();
            String schemaPath = var.getSchemaPath();
            if ("XMLData".equals(varType)) {
                // The type switch, which clears the bean class, happens before the schema check,
                // so it takes effect even when false is returned.
                setInputType("XMLData");
                if (schemaPath == null) {
                    context.setError(UIRes.res("TransformSortCoordinator.XML_Variables_must_be_schema_typed._3"));
                    return false;
                }
                defs.variableElement.setArgument("schemaPath", schemaPath);
            } else {
                setInputType("Object");
                String beanClassName = getBeanClassFromProp();
                if (beanClassName != null) {
                    // The table is rebuilt after the class name is copied in, because setInputType
                    // just built it from the previous class name.
                    defs.beanClassName.setString(beanClassName);
                    updateTables("Object");
                }
            }
            setVisibility();
            return true;
        } else if (changed == defs.variableElement || changed == defs.beanClassName) {
            // A new element path or bean class rebuilds the table for the stored type.
            updateTables(defs.inputType.getString());
            setVisibility();
            return true;
        } else if (changed == defs.sortBy) {
            setTypeMappings();
            return true;
        } else {
            setVisibility();
            return false;
        }
    }
    
    
    /**
     * Keeps at most one of element path and bean class filled by clearing the one that does not
     * match the type. Other type values are stored but trigger no clearing and no table build.
     */
    private void setInputType(String type) {
        defs.inputType.setString(type);
        if ("Object".equals(type)) {
            defs.variableElement.setString("");
        } else if ("XMLData".equals(type)) {
            defs.beanClassName.setString("");
        } else {
            return;
        }
        updateTables(type);
    }
    

    
    /**
     * Null when no variable is chosen or the name matches no variable; otherwise the variable's
     * bean class property.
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
    
    
    /**
     * Object builds the member list table and XMLData the schema table; any other value leaves the
     * editors unchanged.
     */
    private void updateTables(String type) {
        if (type.equals("Object")) {
            setBeanTable();
        } else if (type.equals("XMLData")) {
            setXmlTable();
        }
    }
    
 
    /**
     * SortBy is shown as soon as a class name is present. Exceptions from loadClass are not caught
     * here and reach the caller.
     */
    private void setBeanTable() {
        String className = defs.beanClassName.getString();
        if (className == null || className.length() == 0) {
            return;
        }
        defs.sortBy.setVisible(true);
        Class collectionType = DynamicClassLoader.loadClass(className);
        StringBuffer buffer = new StringBuffer();
        // Only members declared by the class itself are listed: public no-argument methods as
        // name() and public fields by name, each followed by a comma. Example: public getName()
        // and field id give getName(),id,.
        Method[] methods = collectionType.getDeclaredMethods();
        Method currentMethod = null;
        for (int i=0; i < methods.length; i++) {
            currentMethod = methods[i];
            if (Modifier.isPublic(currentMethod.getModifiers()) && currentMethod.getParameterTypes().length ==0) {
                buffer.append(currentMethod.getName());
                buffer.append("(),");
            }
        }
        Field[] fields = collectionType.getDeclaredFields();
        Field currentField = null;
        for (int i =0; i < fields.length; i++) {
            currentField = fields[i];
            if (Modifier.isPublic(currentField.getModifiers())) {
                buffer.append(currentField.getName());
                buffer.append(",");
            }
        }
        // Mappings are read by class name, so they follow the class even when its member list is
        // empty.
        typeMappings = VariableSchemaHelper.getBeanTypeMappings(className);
        defs.sortBy.setArgument("cellEditors", getBeanTableXml(buffer.toString()));
    }
    
    
    /**
     * Hides SortBy and stops, with a message or error, when the variable is missing or has no
     * schema. Otherwise the schema name before the first slash is joined with the chosen element.
     * Example: schema path items/Items and element Items/Item give items/Items/Item.
     */
    private void setXmlTable() {
        String schemaPath = null;
        String schemaName = null;
        String varString = defs.variable.getString();
        if (varString != null && varString.length() > 0) {
            Variable var = getWebApp().getVariable(defs.variable.getString());
            if (var == null) {
                context.getBuilderCall().addMessage(1, "Variable '"+varString+"' does not exist");
                defs.sortBy.setVisible(false);
                return;
            }
            schemaPath = var.getSchemaPath();
            if (schemaPath == null) {
                context.setError(UIRes.res("TransformSortCoordinator.schema_warning"));
                defs.sortBy.setVisible(false);
                return;
            }
            schemaName = schemaPath.substring(0, schemaPath.indexOf('/'));
        }
        String varElementPath = defs.variableElement.getString();
        if (varElementPath != null && varElementPath.length() > 0) {
            // A chosen element replaces everything after the schema name; without one, the
            // variable's full schema path is kept.
            schemaPath = schemaName + "/" + varElementPath;
        }
        if (schemaPath == null || schemaPath.length() == 0) {
            defs.sortBy.setVisible(false);
            return;
        }
        // typeMappings is refreshed only when a usable schema path exists, just before the editors
        // are set.
        typeMappings = VariableSchemaHelper.getTypeMappings(varString, varElementPath, getWebApp());
        defs.sortBy.setVisible(true);
        defs.sortBy.setArgument("cellEditors", getXmlTableXml(schemaPath));           

    }
    
    
    /**
     * Hides the three dependent inputs, then shows the one for the current type. SortBy reappears
     * only when bean class or element path is non-empty; a type other than Object or XMLData
     * leaves all three hidden.
     */
    private void setVisibility() {
        defs.beanClassName.setVisible(false);
        defs.variableElement.setVisible(false);
        defs.sortBy.setVisible(false);
        String inputType = defs.inputType.getString();
        if ("Object".equals(inputType)) {
            defs.beanClassName.setVisible(true);
        } else if ("XMLData".equals(inputType)) {
            defs.variableElement.setVisible(true);
        } else {
            return;
        }
        if (getInput(defs.beanClassName).length() > 0 || getInput(defs.variableElement).length() > 0) {
            defs.sortBy.setVisible(true);
        }
    }
    
    
    /**
     * Null becomes an empty string, so callers can test length() directly.
     */
    private String getInput(DynamicBuilderInputDefinition def) {
        String ret = def.getString();
        if (ret == null) {
            ret = "";
        }
        return ret;
    }
    
    
    /**
     * Two column editors: a Reference widget that wraps a schema element chooser and opens on its
     * schema tab, followed by the compare type combo box. A parse failure prints the stack trace
     * and falls back to a new element named top.
     */
    private IXml getXmlTableXml(String schemaPath) {
        IXml xml;
        try {
            xml = XmlUtil.parseXml(
                "<Editors><Editor JavaClass=\"com.valvatia.widget.Reference\">"
                +"<Argument name=\"editor\">"
                +"<Editor JavaClass=\"com.valvatia.designer.builders.widgets.SchemaElementChooser\">"
                    +"<Argument name=\"schemaPath\">"
                    +schemaPath
                    +"</Argument></Editor>"
                +"</Argument>"
                +"<Argument name=\"defaultTab\">schema</Argument></Editor>"
                +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                +"<Argument name=\"listLabels\">Case Sensitive String,Case Insensitive,Number,Date</Argument>"
                +"<Argument name=\"listData\">STRING_CS,STRING_CI,NUMBER,DATE</Argument>"
                +"<Argument name=\"isEditable\">true</Argument>"
                +"</Editor>"
                +"</Editors>");
        } catch (Exception e) {
            e.printStackTrace();
            xml = XmlUtil.create("top");
        }
        return xml;
    }
    
    
    /**
     * Same layout as the schema table, but the Reference wraps an editable combo box of the bean
     * member list and opens on its methods tab. A parse failure falls back to a new element named
     * top.
     */
    private IXml getBeanTableXml(String listData) {
        IXml xml;
        try {
            xml = XmlUtil.parseXml(
                "<Editors><Editor JavaClass=\"com.valvatia.widget.Reference\">"
                +"<Argument name=\"editor\">"
                +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                +"<Argument name=\"listData\">"+listData+"</Argument>"
                +"<Argument name=\"isEditable\">true</Argument>"
                +"</Editor>"
                +"</Argument>"
                +"<Argument name=\"defaultTab\">methods</Argument></Editor>"
                +"<Editor JavaClass=\"com.valvatia.widget.ComboBox\">"
                +"<Argument name=\"listLabels\">Case Sensitive String,Case Insensitive,Number,Date</Argument>"
                +"<Argument name=\"listData\">STRING_CS,STRING_CI,NUMBER,DATE</Argument>"
                +"<Argument name=\"isEditable\">true</Argument>"
                +"</Editor>"
                +"</Editors>");
            return xml;
        } catch (Exception e) {
            xml = XmlUtil.create("top");
        }
        return xml;
    }
    
    


    // Set compare type for each row of the sort that has none yet
    private void setTypeMappings() {
        // Only rows with an empty CompareType are filled; an existing value is kept. The lookup
        // key is the Element text without a trailing (). Example: a row with Element getAge() and
        // mapping getAge to NUMBER gets NUMBER.
        IXml tableData = defs.sortBy.getXml();
        List children = tableData.getChildren("Row");
        IXml editorNode = null;
        IXml currentElement = null;
        String currentSortString = null;
        String currentType = null;
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            currentElement = (IXml)iter.next();
            String compareType = currentElement.getText("CompareType");
            if (compareType == null) {
                // Creating the missing CompareType child first gives the length check below an
                // element to read.
                currentElement.addChildElement("CompareType");
            }
            if (currentElement.getText("CompareType").length() == 0) {
                currentSortString = currentElement.getText("Element");
                if (currentSortString == null) {
                    currentSortString = "";
                }
                if (currentSortString.endsWith("()")) {
                    currentSortString = currentSortString.substring(0, currentSortString.length()-2);
                }
                // typeMappings is set by setXmlTable or setBeanTable. Until then no mapped type
                // is found and the default is used.
                currentType = typeMappings == null ? null : (String)typeMappings.get(currentSortString);
                if (currentType == null) {
                    currentType = "STRING_CS";
                }
                currentElement.setText("CompareType", currentType);
            }
        }
        // The changed tree is written back so the widget shows the filled compare types.
        defs.sortBy.setXml(tableData);
    }

    
    
    /**
     * Called by the SortBy widget registered in initializeInputs with each notification it sends.
     */
    public void notify(Object notificationInformation) {
        if (notificationInformation instanceof CellEditNotificationEvent) {
            CellEditNotificationEvent event = (CellEditNotificationEvent) notificationInformation;
        }
    }

}
