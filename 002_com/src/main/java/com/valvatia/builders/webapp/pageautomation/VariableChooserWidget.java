/*
 * Fills a chooser tree with the web app's variable references, its schema types under "Schemas/",
 * and the fixed choices from DataPageBuilder.Fields, then writes the chosen tree path into the
 * text field joined with "/". The tree is rebuilt on initialization and again whenever any
 * argument is passed in. Schema paths lose one node before they reach the text field.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.editor.uitools.widgets.BAbstractSchemaTree;
import com.valvatia.editor.uitools.widgets.BTextFieldChooser;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * VariableChooserWidget is an editor widget that provides a chooser for
 * picking a variable or a schema of the web application.
 */

public class VariableChooserWidget extends BTextFieldChooser {

    public VariableChooserWidget() {
        super("com/valvatia/images/referencechooser.gif", true, "Click to choose a variable or a schema");
        textNodeSeparator = "/";
    }

    protected void initialize() {
        super.initialize();
        chooser.setTitle("Page Automation Variable or Schema Chooser");
        // The chooser is initialized with no data before updateSchVarChooser fills it.
        chooser.initialize(null);
        updateSchVarChooser();
    }

    /**
     * Any argument, whatever its name or value, triggers a full rebuild of the tree.
     */
    protected void useArgument(String name, Object value) {
        updateSchVarChooser();
    }

    protected void updateSchVarChooser() {
        chooser.setSortLevels(false);
        chooser.setDirectoriesFirst(true);
        WebApp webApp = WidgetUtil.getWebApp(context);
        AutomationHelper helper = new AutomationHelper(webApp);

        Collection scopes = new ArrayList();
        helper.addVariableReferences(scopes);
        BAbstractSchemaTree.addSchemaTypes(scopes, webApp, "Schemas/");

        // Fixed choices are added last, after variables and schemas, and the tree is not sorted.
        for (int i = 0; i < DataPageBuilder.Fields.FIXED_CHOICES.length; ++i) {
            scopes.add(DataPageBuilder.Fields.FIXED_CHOICES[i]);
        }
        Object[] theData = scopes.toArray();
        chooser.updateTreeData(theData);
    }

    /**
     * Only paths of four or more nodes whose second node is "Schemas" are shortened; others pass
     * through unchanged.
     */
    public void updateTextField(Object[] nodes) {
        // for schema paths, drop the fourth node
        if ((nodes.length >= 4) && ("Schemas".equals(nodes[1].toString()))) {
            // For example, [a, Schemas, b, c, d] becomes [a, Schemas, b, d].
            Object[] oldNodes = nodes;
            nodes = new Object[oldNodes.length - 1];
            nodes[0] = oldNodes[0];
            nodes[1] = oldNodes[1];
            nodes[2] = oldNodes[2];
            for (int i = 4; i < oldNodes.length; ++i) {
                nodes[i - 1] = oldNodes[i];
            }
        }
        super.updateTextField(nodes);
    }
}
