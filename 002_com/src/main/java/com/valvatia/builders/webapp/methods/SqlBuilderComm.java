package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.SqlDataSourceBuilder;
import com.valvatia.builders.webapp.SqlStatementBuilder;
import com.valvatia.builders.webapp.SqlTransformToXmlBuilder;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * How the SQL builders of one model talk to each other while the model is generated. A builder
 * exports its resolved inputs under its name; the builders and coordinators after it read them
 * back, and note which builders depend on a shared helper variable.
 */
public class SqlBuilderComm {

    /** WebApp property holding the exported inputs, one Builder element per exporting builder. */
    protected static final String EXPORTS_PROPERTY = "valvatia.SqlBuilderComm.exports"; //$NON-NLS-1$

    /** Variable property holding the names of the builders that depend on the variable. */
    protected static final String DEPENDENTS_PROPERTY = "valvatia.SqlBuilderComm.dependents"; //$NON-NLS-1$

    private SqlBuilderComm() {
    }

    /**
     * Exports the inputs of a builder under its name, replacing what it exported before, and
     * returns the element that holds them, so that the builder can add resolved values.
     */
    public static IXml export(WebApp webApp, String builderName, BuilderInputs builderInputs) {
        IXml exports = getExports(webApp, true);
        IXml builder = findBuilder(exports, builderName);
        if (builder != null)
            exports.removeChildElement(builder);
        builder = exports.addChildElement("Builder"); //$NON-NLS-1$
        builder.setAttribute("name", builderName); //$NON-NLS-1$
        IXml exported = builder.addChildElement("Inputs"); //$NON-NLS-1$
        // the SQL to XML Schema builder reads them from the variable <builderName>_exportedInputs
        Variable variable = webApp.getVariable(builderName + "_exportedInputs"); //$NON-NLS-1$
        if (variable == null)
            variable = webApp.addVariable(builderName + "_exportedInputs", "XMLData"); //$NON-NLS-1$ //$NON-NLS-2$
        variable.setValue(builder);
        if (builderInputs != null) {
            for (Iterator<String> names = builderInputs.getIterator(); names.hasNext();) {
                String name = names.next();
                Object value = builderInputs.getObject(name, null);
                if (value instanceof IXml)
                    export(exported, name, ((IXml) value).getChildren());
                else if (value != null)
                    export(exported, name, value.toString());
            }
        }
        return exported;
    }

    /**
     * Exports one value, replacing an input of the same name.
     */
    public static void export(IXml exported, String name, String value) {
        exported.removeChildElement(name);
        if (value != null)
            exported.addChildWithText(name, value);
    }

    /**
     * Exports a list of elements as the children of one input, replacing an input of the same
     * name.
     */
    public static void export(IXml exported, String name, List children) {
        exported.removeChildElement(name);
        IXml input = exported.addChildElement(name);
        for (Iterator i = children.iterator(); i.hasNext();)
            input.addChildElement(((IXml) i.next()).cloneElement());
    }

    /**
     * Returns an input the named builder exported, or all its inputs when inputName is null. Null
     * when the builder exported nothing or not that input.
     */
    public static IXml getExportedInput(WebApp webApp, String builderName, String inputName) {
        IXml exported = findExport(getExports(webApp, false), builderName);
        if (exported == null || inputName == null)
            return exported;
        return exported.findElement(inputName);
    }

    /**
     * Returns the text of an input the named builder exported, or null.
     */
    public static String getExportedInputText(WebApp webApp, String builderName, String inputName) {
        IXml input = getExportedInput(webApp, builderName, inputName);
        return input == null || inputName == null ? null : input.getText();
    }

    /**
     * Notes that the named builder uses the variable.
     */
    public static void markAsDependent(String builderName, Variable variable) {
        if (variable == null)
            return;
        Set dependents = (Set) variable.getProperty(DEPENDENTS_PROPERTY);
        if (dependents == null) {
            dependents = new HashSet();
            variable.putProperty(DEPENDENTS_PROPERTY, dependents);
        }
        dependents.add(builderName);
    }

    /**
     * True when more than one builder uses the variable.
     */
    public static boolean artifactIsShared(Variable variable) {
        if (variable == null)
            return false;
        Set dependents = (Set) variable.getProperty(DEPENDENTS_PROPERTY);
        return dependents != null && dependents.size() > 1;
    }

    /**
     * True when the method has the arguments a transaction step calls a transform method with:
     * builder name, step name, the prepared statement, its metadata and the log warnings flag.
     */
    public static boolean isTransformMethod(Method method) {
        List types = new ArrayList();
        for (Iterator args = method.getArguments(); args.hasNext();)
            types.add(String.valueOf(((NameValuePair) args.next()).getValue()));
        return types.size() == 5
            && types.get(0).toString().endsWith("String") //$NON-NLS-1$
            && types.get(1).toString().endsWith("String") //$NON-NLS-1$
            && types.get(2).toString().endsWith("PreparedStatement") //$NON-NLS-1$
            && types.get(3).toString().endsWith("IXml") //$NON-NLS-1$
            && types.get(4).toString().endsWith("Boolean"); //$NON-NLS-1$
    }

    /**
     * Names of the methods of the model that can transform the results of a transaction step.
     */
    public static List getTransformMethodNames(WebApp webApp) {
        List names = new ArrayList();
        for (Iterator methods = webApp.getMethods(); methods.hasNext();) {
            Method method = (Method) methods.next();
            if (isTransformMethod(method))
                names.add(method.getName());
        }
        return names;
    }

    /**
     * Names of the variables that hold an SQL data source.
     */
    public static List getDataSourceVariableNames(WebApp webApp) {
        return getVariableNames(webApp, SqlDataSourceBuilder.helperInterfaceClass, null);
    }

    /**
     * Names of the variables that hold an SQL statement.
     */
    public static List getStatementVariableNames(WebApp webApp) {
        return getVariableNames(webApp, SqlStatementBuilder.helperInterfaceClass, null);
    }

    /**
     * Names of the variables that hold an SQL transform.
     */
    public static List getTransformVariableNames(WebApp webApp) {
        return getVariableNames(webApp, SqlTransformToXmlBuilder.helperInterfaceClass,
            SqlTransformToXmlBuilder.cachableHelperInterfaceClass);
    }

    /**
     * Names of the variables that the SQL transforms of the model write their XML results to.
     */
    public static List getXmlResultVariableNames(WebApp webApp) {
        List names = new ArrayList();
        IXml exports = getExports(webApp, false);
        if (exports == null)
            return names;
        for (Iterator i = exports.getChildren().iterator(); i.hasNext();) {
            String name = ((IXml) i.next()).getText("Inputs/XmlVariableName"); //$NON-NLS-1$
            if (name != null && webApp.getVariable(name) != null && !names.contains(name))
                names.add(name);
        }
        return names;
    }

    protected static List getVariableNames(WebApp webApp, String className, String otherClassName) {
        List names = new ArrayList();
        for (Iterator variables = webApp.getVariables(); variables.hasNext();) {
            Variable variable = (Variable) variables.next();
            String objectClass = variable.getObjectClassName();
            if (className.equals(objectClass) || (otherClassName != null && otherClassName.equals(objectClass)))
                names.add(variable.getName());
        }
        return names;
    }

    protected static IXml getExports(WebApp webApp, boolean create) {
        IXml exports = (IXml) webApp.getProperty(EXPORTS_PROPERTY);
        if (exports == null && create) {
            exports = XmlUtil.create("SqlBuilderExports"); //$NON-NLS-1$
            webApp.putProperty(EXPORTS_PROPERTY, exports);
        }
        return exports;
    }

    protected static IXml findExport(IXml exports, String builderName) {
        IXml builder = findBuilder(exports, builderName);
        return builder == null ? null : builder.findElement("Inputs"); //$NON-NLS-1$
    }

    protected static IXml findBuilder(IXml exports, String builderName) {
        if (exports == null || builderName == null)
            return null;
        for (Iterator i = exports.getChildren().iterator(); i.hasNext();) {
            IXml builder = (IXml) i.next();
            if (builderName.equals(builder.getAttribute("name"))) //$NON-NLS-1$
                return builder;
        }
        return null;
    }
}
