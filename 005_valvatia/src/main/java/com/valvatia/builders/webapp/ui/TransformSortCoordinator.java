package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.methods.VariableSchemaHelper;
import com.valvatia.builders.webapp.pageautomation.DataPageBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Coordinator for the TransformSort builder.
 */
public class TransformSortCoordinator extends WebAppBaseCoordinator implements BuilderWidgetEventListener {
    private static final String VARIABLE_DOES_NOT_EXIST = Messages
            .getString("TransformSortCoordinator.variable_does_not_exist"); //$NON-NLS-1$

    /**
     * Written by setBeanTable and setXmlTable, read by setTypeMappings. It stays null until one of
     * them has run.
     */
    private HashMap typeMappings;

    /**
     * Class to hold the input definitions for this builder.
     */
    static class InputDefinitions {
        DynamicBuilderInputDefinition name;

        DynamicBuilderInputDefinition variable;

        DynamicBuilderInputDefinition variableElement;

        DynamicBuilderInputDefinition beanClassName;

        DynamicBuilderInputDefinition sortBy;

        DynamicBuilderInputDefinition targetVariable;

        /**
         * inputType must refer to one of the strings "XMLData" or "Object".
         */
        DynamicBuilderInputDefinition inputType;
    }

    /**
     * Filled by initializeInputs. Every other method assumes that has already run.
     */
    InputDefinitions defs = new InputDefinitions();

    private static String translatedSortChoices;


    static {
        String defaultChoices = "Case Sensitive String,Case Insensitive,Numbers,Date"; //$NON-NLS-1$
        
        // attempt to get translated string.
        translatedSortChoices = defaultChoices;
        
        // With no bundle the default labels stay.
        ResourceBundle working = BuilderManager.getLocalizationResource("com.valvatia.builders.webapp.TransformSortBuilder"); //$NON-NLS-1$
        if (working != null) {            
            String argumentName = "com.valvatia.builders.webapp.TransformSortBuilder.Input.SortBy.Argument.celleditors.Editors.1.Argument.listlabels"; //$NON-NLS-1$                    
            // The key must exist in the bundle, because ResourceBundle.getString throws for a
            // missing key instead of returning null.
            String candidate = working.getString(argumentName);
            // A value beginning with "!" is rejected and the English default kept. The four labels
            // pair, in order, with the listData values CaseSensitive, CaseInsensitive, Numbers,
            // Date used in both table XMLs, so a translation must keep that count and order.
            if (candidate != null && candidate.length() != 0 && !candidate.startsWith("!")) //$NON-NLS-1$
                translatedSortChoices = candidate;
        }        
    }


    /**
     * Defines the inputs.
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        // load the input definitions
        defs.name = context.findInputDefinition("Name"); //$NON-NLS-1$
        defs.variable = context.findInputDefinition("Variable"); //$NON-NLS-1$
        defs.variableElement = context.findInputDefinition("VariableElement"); //$NON-NLS-1$
        defs.beanClassName = context.findInputDefinition("BeanClassName"); //$NON-NLS-1$
        defs.targetVariable = context.findInputDefinition("TargetVariable"); //$NON-NLS-1$
        defs.sortBy = context.findInputDefinition("SortBy"); //$NON-NLS-1$
        defs.inputType = context.findInputDefinition("InputType"); //$NON-NLS-1$

        // If a variable is set, we'll need to make sure that the support
        // tables have the correct values
        String variable = defs.variable.getString();
        if (variable != null && variable.length() > 0) {

            // getVariable returns null for a name that the WebApp does not define.
            Variable var = getWebApp().getVariable(defs.variable.getString());

            // Stays null for a missing or non-XML variable and is still written to the column's
            // schemaPath argument below.
            String schemaPath = null;
            if (var == null) {
                // Reports the missing variable but still falls through to set the column's
                // schemaPath.
                context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(VARIABLE_DOES_NOT_EXIST, variable));
            } else if (var.getType().equals("XMLData")) { //$NON-NLS-1$
                schemaPath = var.getSchemaPath();
                // Only reports the error. Set-up continues so the inputs are still initialised.
                if (schemaPath == null) {
                    context.setError(UIRes
                            .res("TransformSortCoordinator.Variable_is_not_XML_typed,_or_does_not_have_a_schema_associated_with_it._1"));
                }
            }

            // Set the variable table column's schemaPath.
            defs.variableElement.setArgument("schemaPath", schemaPath); //$NON-NLS-1$
        }

        // This clears the input that doesn't apply to the type and updates
        // the support table if required...
        setInputType(defs.inputType.getString());

        // attach this coordinator as the sort by widget's event listener.
        defs.sortBy.setArgument("builderWidgetEventListener", this); //$NON-NLS-1$

        // set visibility
        setVisibility();

        // no errors
        return null;
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valvatia.editor.uitools.coordinator.BuilderCoordinator#processInputChange
     * (com.valvatia.generation.DynamicBuilderInputDefinition)
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {

        // update visibility as a precaution
        setVisibility();

        // user changed the variable.
        if (changed == defs.variable) {

            // Does the variable exist?
            Variable var = getWebApp().getVariable(defs.variable.getString());
            // A missing variable only adds a message and still returns true.
            if (var == null) {
                String variable = defs.variable.getString();
                context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(VARIABLE_DOES_NOT_EXIST, variable));
                return true;
            }

            // Setup inputs approprate to the selected variable
            String varType = var.getType();
            String schemaPath = var.getSchemaPath();
            // setInputType runs before the schema check, so the bean class is cleared and the
            // table rebuilt even when the method then returns false for a schema-less variable.
            if ("XMLData".equals(varType)) { //$NON-NLS-1$
                setInputType("XMLData"); //$NON-NLS-1$
                if (schemaPath == null) {
                    context.setError(UIRes.res("TransformSortCoordinator.XML_Variables_must_be_schema_typed._3"));
                    return false;
                }
                defs.variableElement.setArgument("schemaPath", schemaPath); //$NON-NLS-1$
            } else {
                // Every non-XMLData variable type is treated as a bean.
                setInputType("Object"); //$NON-NLS-1$

                // setInputType has already rebuilt the table with the previous class name. When
                // the variable carries a bean class property, the name is replaced and the table
                // rebuilt again. Otherwise the old name stays.
                String beanClassName = getBeanClassFromProp();
                if (beanClassName != null) {
                    defs.beanClassName.setString(beanClassName);
                    updateTables("Object"); //$NON-NLS-1$
                }
            }

            // visibility
            setVisibility();

            // Yes, we want Ok enabled.
            return true;
        }

        // If the variable element or the bean class name changed
        // we'll try to load the appropriate table based on the
        // name and schemaPath.
        if (changed == defs.variableElement || changed == defs.beanClassName) {
            updateTables(defs.inputType.getString());
            setVisibility();
            return true;
        }

        // user changed sort by input.
        if (changed == defs.sortBy) {
            // Fills in CompareType defaults for new rows.
            setTypeMappings();
            return true;
        }

        // We didn't change anything, so Ok is inappropriate.
        setVisibility();
        // Returning false marks that none of the handled inputs changed.
        return false;
    }


    /**
     * Sets the value of the input type for this builder. The input type is
     * stored in a string as opposed to an enumeration typed input.
     * 
     * Sets the value of the input while clearing the input that does not apply
     * and updating the support table (if required).
     * 
     * @param type
     *            The type that should be used for this builder call. Must equal
     *            "XMLData" or "Object".
     */
    private void setInputType(String type) {
        // Stored first so later calls that read inputType see the new value.
        defs.inputType.setString(type);

        // Clear the input that doesn't apply to this type
        if ("Object".equals(type)) { //$NON-NLS-1$
            defs.variableElement.setString(""); //$NON-NLS-1$
        } else if ("XMLData".equals(type)) { //$NON-NLS-1$
            defs.beanClassName.setString(""); //$NON-NLS-1$
        } else {
            // Any other type is stored as given, but nothing is cleared and no table is rebuilt.
            // updateTables therefore only ever receives a non-null, known type from here.
            return;
        }

        updateTables(type);
    }


    /**
     * Gets the full Java Bean class name as a string so that it may be loaded
     * for getters and setters.
     * 
     * @return Name of Java Bean class or null if no proper bean class is
     *         specified.
     */
    private String getBeanClassFromProp() {

        // Returns null for an empty or unknown variable, or when the variable has no bean class
        // property.
        String varStr = defs.variable.getString();
        if (varStr == null || varStr.length() == 0) {
            return null;
        }

        Variable var = getWebApp().getVariable(varStr);
        if (var == null)
            return null;

        return (String) var.getProperty(DataPageBuilder.VARPROP_BEANCLASS);
    }


    /**
     * Updates the sort by support table.
     * 
     * @param type
     *            The type that should be used for this builder call. Should
     *            either read "XMLData" or "Object".
     */
    private void updateTables(String type) {
        // type must be non-null. Values other than the two known ones leave the table untouched.
        if (type.equals("Object")) {
            setBeanTable();
        } else if (type.equals("XMLData")) {
            setXmlTable();
        }
    }


    /**
     * Sets up the table columns based on the selected bean class. Utilizes the
     * <code>DynamicClassLoader</code> to load and introspect the class. The
     * classLoader becomes important when the user attempts to sort on a method
     * of a bean type that was not on the JRE's class path.
     */
    private void setBeanTable() {
        // Read the bean class for the selected object
        String className = defs.beanClassName.getString();
        // A null or empty name is rejected here.
        if (className == null || className.length() == 0) {
            return;
        }

        defs.sortBy.setVisible(true);

        // Load the class and introspect it to find all the public no-argument
        // methods and public fields of a particular bean class. The bean will be
        // loaded from our class loader to ensure we'll be able to load custom
        // classes.
        Class beanClass = DynamicClassLoader.loadClass(className);

        StringBuffer buffer = new StringBuffer();

        // Put all of the methods in a list separated by commas
        Method[] methods = beanClass.getDeclaredMethods();

        Method currentMethod = null;
        for (int i = 0; i < methods.length; i++) {
            currentMethod = methods[i];
            // getDeclaredMethods lists only this class's own members, not inherited ones. Only
            // public methods taking no arguments qualify. Every entry ends with a comma, e.g.
            // "getName(),getAge(),id,".
            if (Modifier.isPublic(currentMethod.getModifiers()) && currentMethod.getParameterTypes().length == 0) {
                buffer.append(currentMethod.getName());
                buffer.append("(),"); //$NON-NLS-1$
            }
        }

        // Now add all of the fields to the list
        Field[] fields = beanClass.getDeclaredFields();
        Field currentField = null;
        for (int i = 0; i < fields.length; i++) {
            currentField = fields[i];
            if (Modifier.isPublic(currentField.getModifiers())) {
                buffer.append(currentField.getName());
                buffer.append(","); //$NON-NLS-1$
            }
        }

        // Replaced on every bean table rebuild. setTypeMappings uses it to default each row's
        // CompareType.
        typeMappings = VariableSchemaHelper.getBeanTypeMappings(className);

        defs.sortBy.setArgument("cellEditors", getBeanTableXml(buffer.toString())); //$NON-NLS-1$
    }


    /**
     * Sets up the table columns based on the selected XML schema.
     */
    private void setXmlTable() {

        // The variable text box and variable element set the real schema path.
        // Here we test the existence of the
        // variable and set the schemaPath appropriately
        String schemaPath = null;
        // Stays null when no variable is set. The element path is then not joined.
        String schemaName = null;
        String varString = defs.variable.getString();
        if (varString != null && varString.length() > 0) {
            Variable var = getWebApp().getVariable(defs.variable.getString());

            if (var == null) {
                context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(VARIABLE_DOES_NOT_EXIST, varString));
                // Returns without touching cellEditors or typeMappings, so the previous table
                // definition stays in place while hidden.
                defs.sortBy.setVisible(false);
                return;
            }

            // If the variable doesn't have a schema pointer, then we end up
            // with a null schema path.
            // Otherwise, a proper schema has been referenced; set schema path
            // accordingly
            schemaPath = var.getSchemaPath();
            // A non-null schema path must contain '/': the text before the first '/' becomes
            // schemaName, e.g. "Orders/Order" gives "Orders". Without a '/', indexOf returns -1
            // and substring throws.
            if (schemaPath == null) {
                context.setError(UIRes.res("TransformSortCoordinator.schema_warning"));
                defs.sortBy.setVisible(false);
                return;
            } else {
                // Need to grab schema name so the variable element will filter
                // correctly
                schemaName = schemaPath.substring(0, schemaPath.indexOf('/'));
            }
        }

        // Figure out which schema path is going to be used for the
        // schemaElement editor contained in the table.
        String varElementPath = defs.variableElement.getString();
        if (schemaName != null && varElementPath != null && varElementPath.length() > 0) {
            // The chosen element path replaces everything after the schema name, e.g. "Orders" +
            // "/" + "Order/Item" gives "Orders/Order/Item".
            schemaPath = schemaName + "/" + varElementPath; //$NON-NLS-1$
        }

        // if the schema path that will be used is null or empty,
        // then we don't want to display the table, otherwise we do
        if (schemaPath == null || schemaPath.length() == 0) {
            // An empty path means there is neither a schema-typed variable nor an element, so
            // there is nothing to list.
            defs.sortBy.setVisible(false);
            return;
        }

        // This maps schema data types with the products "compare logic"
        typeMappings = VariableSchemaHelper.getTypeMappings(varString, varElementPath, getWebApp());

        // Make the table visible and add the table XML definition to the view
        defs.sortBy.setVisible(true);
        defs.sortBy.setArgument("cellEditors", getXmlTableXml(schemaPath)); //$NON-NLS-1$
    }


    /**
     * Sets visibility of the various inputs based on which input type is
     * currently selected.
     */
    private void setVisibility() {
        // Everything is hidden first so a type switch never leaves the other type's input showing.
        defs.beanClassName.setVisible(false);
        defs.variableElement.setVisible(false);
        defs.sortBy.setVisible(false);

        // Show JavaBean element if type of object; schemaElementchooser if XML.
        String inputType = defs.inputType.getString();
        if ("Object".equals(inputType)) { //$NON-NLS-1$
            defs.beanClassName.setVisible(true);
        } else if ("XMLData".equals(inputType)) { //$NON-NLS-1$
            defs.variableElement.setVisible(true);
        } else {
            // With an unknown type all three inputs stay hidden.
            return;
        }

        // The sort table appears only once a bean class or a schema element has been chosen.
        if (getInput(defs.beanClassName).length() > 0 || getInput(defs.variableElement).length() > 0) {
            defs.sortBy.setVisible(true);
        }
    }


    /**
     * Grabs the input value or an empty string if the input is
     * <code>null</code>.
     * 
     * @param def
     *            Builder call input definition.
     * @return String value or empty string.
     */
    private String getInput(DynamicBuilderInputDefinition def) {

        String ret = def.getString();
        if (ret == null) {
            ret = ""; //$NON-NLS-1$
        }

        return ret;
    }


    /**
     * Returns an XML description of the sort columns for a table bound to xml
     * data.
     * 
     * @param schemaPath
     *            Path to schema element for schemaChooser cell editor.
     * @return IXml definition of table cell editor XML configuation.
     */
    private IXml getXmlTableXml(String schemaPath) {
        // schemaPath is inserted as raw text, so characters such as '<' or '&' make parsing fail
        // and the empty fallback is returned.
        try {
            return XmlUtil
                    .parseXml("<Editors>" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.Reference\"><Argument name=\"editor\">" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.designer.builders.widgets.SchemaElementChooser\"><Argument name=\"schemaPath\">" + //$NON-NLS-1$
                            schemaPath + "</Argument>" // Fill in the schema path //$NON-NLS-1$
                            + "</Editor>" //$NON-NLS-1$
                            + "</Argument>" //$NON-NLS-1$
                            + "<Argument name=\"defaultTab\">schema</Argument>" //$NON-NLS-1$
                            + "</Editor>" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">" //$NON-NLS-1$
                            + "<Argument name=\"listLabels\">" + translatedSortChoices + "</Argument>" //$NON-NLS-1$ //$NON-NLS-2$
                            + "<Argument name=\"listData\">CaseSensitive,CaseInsensitive,Numbers,Date</Argument>" //$NON-NLS-1$
                            + "<Argument name=\"isEditable\">true</Argument>" //$NON-NLS-1$
                            + "</Editor>" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>" //$NON-NLS-1$
                            + "</Editors>"); //$NON-NLS-1$

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is a bare "top" element with no editors. It keeps the argument
            // non-null.
            return XmlUtil.create("top"); //$NON-NLS-1$
        }
    }


    /**
     * Returns an XML definition of all the cell editors for selecting which
     * method to sort on in the case of an object being sorted.
     * 
     * @param listData
     *            Comma-delimited string of methods and attributes.
     * @return IXml definition of table cell editor XML configuation.
     */
    private IXml getBeanTableXml(String listData) {

        try {
            // listData is inserted raw, including its trailing comma.
            return XmlUtil
                    .parseXml("<Editors>" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.Reference\"><Argument name=\"editor\">" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\"><Argument name=\"listData\">" //$NON-NLS-1$
                            + listData + "</Argument>" // Fill in the methods and fields //$NON-NLS-1$
                            + "<Argument name=\"isEditable\">true</Argument>" //$NON-NLS-1$
                            + "</Editor>" //$NON-NLS-1$
                            + "</Argument>" //$NON-NLS-1$
                            + "<Argument name=\"defaultTab\">methods</Argument>" //$NON-NLS-1$
                            + "</Editor>" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.ComboBox\">" //$NON-NLS-1$
                            + "<Argument name=\"listLabels\">" + translatedSortChoices + "</Argument>" //$NON-NLS-1$ //$NON-NLS-2$
                            + "<Argument name=\"listData\">CaseSensitive,CaseInsensitive,Numbers,Date</Argument>" //$NON-NLS-1$
                            + "<Argument name=\"isEditable\">true</Argument>" //$NON-NLS-1$
                            + "</Editor>" //$NON-NLS-1$
                            + "<Editor JavaClass=\"com.valvatia.widget.IndirectValue\"/>" //$NON-NLS-1$
                            + "</Editors>"); //$NON-NLS-1$

        } catch (Exception e) {
            // Same fallback as for XML, but without printing the exception.
            return XmlUtil.create("top"); //$NON-NLS-1$
        }
    }


    /**
     * Called when the sort by input changes. The sort by input definition xml
     * is modified to ensure that every row has a CompareType set, defaulting
     * from the type mappings of the sort element.
     */
    private void setTypeMappings() {

        // Reads typeMappings left by the last setBeanTable or setXmlTable. If no table has been
        // built yet, rows fall back to CaseSensitive. Only rows whose CompareType is empty get a default, so a
        // type the user picked is never overwritten.
        IXml tableData = defs.sortBy.getXml(); // table data

        // Retrieves the table rows
        List children = tableData.getChildren("Row"); //$NON-NLS-1$

        IXml currentElement = null;
        String currentSortString = null;
        String currentType = null;
        String compareType;

        for (Iterator iter = children.iterator(); iter.hasNext();) {

            currentElement = (IXml) iter.next();

            compareType = currentElement.getText("CompareType"); //$NON-NLS-1$

            // Make sure the row has a CompareType element
            if (compareType == null) {
                // getText returns null only when the element is absent. Adding it lets the
                // empty-text check below treat missing and blank the same way.
                currentElement.addChildElement("CompareType"); //$NON-NLS-1$
            }
            // Only fill in a compare type when none is set yet
            if (currentElement.getText("CompareType").length() == 0) { //$NON-NLS-1$
                currentSortString = currentElement.getText("Element");

                currentSortString = (currentSortString == null) ? "" : currentSortString; //$NON-NLS-1$

                // If getter methods are selected we need to trim the '()' from
                // the end of the string
                if (currentSortString.endsWith("()")) { //$NON-NLS-1$
                    // Strips the "()" that setBeanTable appends to getter names, e.g. "getName()"
                    // becomes "getName", so the lookup key is the bare member name.
                    currentSortString = currentSortString.substring(0, currentSortString.length() - 2);
                }

                // Get the default type for this sort element
                currentType = (typeMappings == null) ? null : (String) typeMappings.get(currentSortString);

                // Fall back to a case sensitive comparison.
                currentType = (currentType == null) ? "CaseSensitive" : currentType; //$NON-NLS-1$

                currentElement.setText("CompareType", currentType); //$NON-NLS-1$
            }
        }

        // We can now safely set the xml back in the table input.
        defs.sortBy.setXml(tableData);
    }


    /*
     * (non-Javadoc)
     * 
     * @see
     * com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener
     * #notify(java.lang.Object)
     */
    public void notify(Object notificationInformation) {
        // Nothing to do; the cell editors already get their data from the
        // cellEditors argument.
    }
}
