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
 * This class is designed to allow you to build Coordinators for any Builder, and
 * simply intercept and 'hide' specified fields.  A child coordinator, named by
 * the builder data String "ChildCoordinatorClass", handles the actual logic of
 * your builder.  After each of its calls, the fields listed in the builder data
 * String "FieldsToHide" are hidden.  Any field that is not listed is left as
 * the child Coordinator set it.
 */
public class FieldBlockerCoordinator implements Coordinator, IExemplar {

	// the following are BuilderData property names
	public static final String FIELDS_TO_HIDE = "FieldsToHide";
    public static final String CHILD_COORDINATOR_CLASS = "ChildCoordinatorClass";

    protected CoordinatorContext context;
    protected List builderInputDefs;
    protected BuilderDef bdef;
    protected Coordinator child = null;
    protected String[] fieldsToHide = null;


    /**
     * @see com.valvatia.editor.Coordinator#setContext(com.valvatia.editor.CoordinatorContext, java.util.List)
     */
    public void setContext(CoordinatorContext context, List builderInputDefs) {
        // setContext must be called before any other method. It creates the child and reads
        // fieldsToHide, and both are used without null checks afterwards.
        this.context = context;
        this.builderInputDefs = builderInputDefs;
        bdef = context.getBuilderDef();

        // First, get the child Coordinator
        createChildCoordinator();
        // Then, give it its context             
        child.setContext(context,builderInputDefs);
        // and now determine the fields to hide.
        String fieldList = bdef.getBuilderDataString(FIELDS_TO_HIDE);
        // Names may be separated by commas, spaces, tabs or line breaks. For example, "a, b\nc"
        // yields three field names.
        fieldsToHide = StringUtil.tokenize(fieldList, ", \n\t\r", false);
    }

    protected void hideFields() {
        // now, once that is all done, make sure the fields are hidden
        for (int i = 0; i < fieldsToHide.length; i++) {
            String fieldName = fieldsToHide[i];
            DynamicBuilderInputDefinition def = 
                context.findInputDefinition(fieldName);
            // Listed names that match no input are silently ignored.
            if (def != null) {
                def.setVisible(false);
            }
        }
         
    }


    private void createChildCoordinator() {

        // A missing, unloadable or non-Coordinator class makes setContext throw a
        // RuntimeException, leaving the coordinator unusable.
        String childCoordinatorClass = bdef.getBuilderDataString(CHILD_COORDINATOR_CLASS);

        Object obj = DynamicClassLoader.getClassInstance(childCoordinatorClass);
        if (obj == null) {
           throw new RuntimeException(
                            "Unable to create instance of Child Coordinator class " + childCoordinatorClass
                            );
        }
        
        if ( !(obj instanceof Coordinator) ) {
            throw new RuntimeException(
                      childCoordinatorClass + " is not a Coordinator."
                      );
        }
        
        child =  (Coordinator)obj;               
    }


    /**
     * @see com.valvatia.editor.Coordinator#initializeInputs(boolean)
     */
    public String initializeInputs(boolean isNewBuilderCall) {
        // Hiding runs after the child so it overrides whatever visibility the child set. Fields
        // are only ever hidden here, never shown again.
        String result = child.initializeInputs(isNewBuilderCall);  
        hideFields();
        return result;
    }

    /**
     * @see com.valvatia.editor.Coordinator#processInputChange(com.valvatia.generation.DynamicBuilderInputDefinition)
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        boolean result = child.processInputChange(changed);
        hideFields();
        return result;
    }

    /**
     * @see com.valvatia.editor.Coordinator#terminate()
     */
    public void terminate() {
        child.terminate();
    }

    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance() {
        // The new instance has no context or child until setContext is called on it.
        return new FieldBlockerCoordinator();
    }

}
