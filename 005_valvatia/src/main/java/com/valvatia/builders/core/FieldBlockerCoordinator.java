/*
 * Wraps another coordinator and hides a configurable set of inputs. The wrapped coordinator's
 * class name comes from the "ChildCoordinatorClass" builder data, and the input names come from
 * the "FieldsToHide" builder data. setContext must run first: it reads the builder def from the
 * context, creates the child, hands it the same context and input list, and splits the field list.
 * initializeInputs and processInputChange forward to the child and then hide the listed inputs, so
 * the listed inputs end up hidden even if the child made them visible. terminate only forwards.
 */
package com.valvatia.builders.core;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;

import java.util.List;

/**
 * 
 * This coordinator acts as a wrapper around another coordinator. It hides
 * fields specified in an instance of one of the builders that uses it, and
 * then forwards calls to the wrapped coordinator so it can do its thang.
 * 
 */
public class FieldBlockerCoordinator implements Coordinator, IExemplar {

    /**
     * Builder data key whose value lists the input names to hide, separated by commas or
     * whitespace.
     */
    public static final String FIELDS_TO_HIDE = "FieldsToHide";
    /**
     * Builder data key naming the class that is instantiated as the wrapped coordinator.
     */
    public static final String CHILD_COORDINATOR_CLASS = "ChildCoordinatorClass";

    protected CoordinatorContext context;
    protected List builderInputDefs;
    protected BuilderDef bdef;
    protected Coordinator child;

    /**
     * Stays null until setContext runs, so hideFields must not be reached before then.
     */
    protected String[] fieldsToHide;

    public FieldBlockerCoordinator() {
        child = null;
        fieldsToHide = null;
    }

    public void setContext(CoordinatorContext context, List builderInputDefs) {
        this.context = context;
        this.builderInputDefs = builderInputDefs;
        this.bdef = context.getBuilderDef();

        // The child is created and configured before the field list is read, so a creation failure
        // throws before fieldsToHide is set.
        createChildCoordinator();
        child.setContext(context, builderInputDefs);

        String fieldList = bdef.getBuilderDataString(FIELDS_TO_HIDE);
        fieldsToHide = StringUtil.tokenize(fieldList, ", \n\t\r", false);
    }

    /**
     * Names with no matching input definition are skipped; this only ever turns visibility off and
     * never restores it.
     */
    protected void hideFields() {
        for (int i = 0; i < fieldsToHide.length; i++) {
            String fieldName = fieldsToHide[i];
            DynamicBuilderInputDefinition def = context.findInputDefinition(fieldName);
            if (def != null) {
                def.setVisible(false);
            }
        }
    }

    private void createChildCoordinator() {
        String childCoordinatorClass = bdef.getBuilderDataString(CHILD_COORDINATOR_CLASS);
        // A null result and an object that is not a Coordinator each raise a RuntimeException
        // whose localized message names the class.
        Object obj = DynamicClassLoader.getClassInstance(childCoordinatorClass);
        if (obj == null) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("FieldBlockerCoordinator.cannot_create_coordinator"),childCoordinatorClass));
        }

        if (!(obj instanceof Coordinator)) {
            throw new RuntimeException(StringUtil.printf(Messages.getString("FieldBlockerCoordinator.not_a_coordinator"),childCoordinatorClass));
        }

        child = (Coordinator) obj;
    }

    public String initializeInputs(boolean isNewBuilderCall) {
        // The child runs first so the hide step has the last word on visibility; the child's
        // result passes through unchanged.
        String result = child.initializeInputs(isNewBuilderCall);
        hideFields();
        return result;
    }

    public boolean processInputChange(DynamicBuilderInputDefinition destInputDef) {
        // Same order as initializeInputs: the child handles the change, then the blocked inputs
        // are hidden again.
        boolean result = child.processInputChange(destInputDef);
        hideFields();
        return result;
    }

    public void terminate() {
        child.terminate();
    }

    /* (non-Javadoc)
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        // Returns an unconfigured wrapper; setContext must be called on it before any other
        // method.
        return new FieldBlockerCoordinator();
    }
}
