package com.valvatia.builders.webapp.methods;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.webapp.WebApp;

import java.util.HashSet;
import java.util.Set;

/**
 * Builder Helper Util for Page Navigation Helper.
 * This helper class captures label information for use by the
 * Page Navigation Helper. 
 *
 */
public class PageNavigationBuilderHelperUtil extends BuilderHelperUtil {

    public static final String INDIRECT_LABELS_SET = "INDIRECT_LABELS_SET";
    public static final String LABELS_SET = "LABELS_SET";
    private Set indirectLabels;
    private Set labels;

    public PageNavigationBuilderHelperUtil(WebApp webApp, String name, BuilderInputs builderInputs) {
		super(webApp, name, PageNavigationBuilderHelper.class.getName(), builderInputs);
        // Both sets are registered once, here, under the keys the helper reads; addIndirectLabel
        // and addLabel fill them afterwards.
        indirectLabels = new HashSet();
        labels = new HashSet();
        setHelperProperty(INDIRECT_LABELS_SET, indirectLabels);
        setHelperProperty(LABELS_SET, labels);
    }

    /**
     *
     *refersToValue is the actual name of the variable being provided in the LoadEvent
     *label is the string that will be computed as display text
     *       (e.g., <%= model.label %> when using a PageNavigationLayout object.)
     *
     **/
    public void addIndirectLabel(String label, String refersToValue) {

        // The label is both the reference name and the set entry, and the helper resolves it with
        // that same name. The "String" type matches the String cast in the helper.
        addIndirectReference(label, refersToValue, "String");

        indirectLabels.add(label);

    }


    /**
     * labelName is a string which can go into a variable to be
     * computed at run time as display text
     */
    public void addLabel(String labelName) {

        // Duplicate names collapse, since this is a HashSet.
        labels.add(labelName);

    }



}
