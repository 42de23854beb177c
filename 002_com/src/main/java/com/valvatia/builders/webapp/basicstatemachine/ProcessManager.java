/*
 * Keeps a WebApp's step list as an XML tree stored in a WebApp variable. The first getProcess call
 * that finds the variable missing also creates a hidden initializer method and a linked
 * StateMachine object built by that method. Step builders append Step children through getProcess,
 * and getSteps and hasStep read them back. All generated names derive from one static base name.
 */
package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.LinkedList;
import java.util.List;

/**
 * Process definitions as Xml objects.
 *
 */
public class ProcessManager {
    private final static String DEFAULT_NAME = "StateManager";
    public final static String LJO_CLASS = "com.valvatia.builders.webapp.basicstatemachine.StateMachine";

    /**
     * Must stay declared before the two names below, since their static initializers read it; with
     * the default they become StateManagerProcessDefinition and StateManagerInitializer.
     */
    private static String ljoName = DEFAULT_NAME;
    private static String processVarName = ljoName + "ProcessDefinition";
    private static String ljoInitializerName = ljoName + "Initializer";


    /**
     * Order matters: the initializer method is created before the linked object that names it as
     * its instantiate method.
     */
    private static void init(final WebApp webApp) {
        createVariable(webApp);
        createLjoInitializer(webApp);
        createLjo(webApp);
    }


    private static void createVariable(final WebApp webApp) {
        Variable v = webApp.getVariable(processVarName);
        // Adds an XMLData variable whose value is a bare ProcessDefinition root, under which Step
        // children are later appended.
        v = webApp.addVariable(processVarName, "XMLData");

        IXml process = XmlUtil.create("ProcessDefinition");

        v.setValue(process);
    }


    private static void createLjoInitializer(final WebApp webApp) {
        if (webApp.getMethod(ljoInitializerName) != null) {
            return;
        }

        final Method m = webApp.addMethod(ljoInitializerName);
        m.setReturnType(LJO_CLASS);
        m.setBody(
                StringUtil.strcat(
                        "{\n  " + LJO_CLASS + " obj = new " + LJO_CLASS + "();\n  obj.setName(\"",
                        ljoName,
                        "\");\n  return obj;\n}"));
        m.setHidden(true);
    }


    private static void createLjo(final WebApp webApp) {
        if (webApp.getVariable(ljoName) != null) {
            return;
        }

        final Variable ljo = webApp.addLinkedObjectVariable(ljoName, LJO_CLASS);
        ljo.setInstantiateMethod(ljoInitializerName);
    }


    public static IXml getProcess(final WebApp webApp) {
        Variable v = webApp.getVariable(processVarName);
        if (v == null) {
            init(webApp);
        }
        // Re-read after init so the newly created variable is returned rather than the null found
        // above.
        v = webApp.getVariable(processVarName);

        return (IXml) v.getValue();
    }


    public static String getLjoName() {
        return ljoName;
    }


    public static List getSteps(final WebApp webApp) {
        final List steps = new LinkedList();

        final IXml process = getProcess(webApp);
        for (IXml child = process.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
            if ("Step".equals(child.getName())) {
                steps.add(child.getText("Name"));
            }
        }

        return steps;
    }


    public static boolean hasStep(final WebApp webApp, final String name) {
        final IXml process = getProcess(webApp);
        final IXml node = process.findElement("ProcessDefinition/Step/[Name=" + name + "]");

        return (node != null);
    }
}
