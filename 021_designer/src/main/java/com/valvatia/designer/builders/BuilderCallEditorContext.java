/*
 * Bundles what an editor needs to build the input UI for one builder call: parent Composite, the
 * call and its BuilderDef, the model context, the dynamic input definitions, widget-change
 * listeners, and optionally an event handler and coordinator runner. Every constructor chains down
 * to the five-argument one, which takes the BuilderDef from the call and builds dynamic copies of
 * its input definitions. The overloads then overwrite the dynamic list or add the handler and
 * runner. The editor reference is only set later through setBuilderCallEditor and is null until
 * then.
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.widgets.Composite;

public class BuilderCallEditorContext{
    private Composite parent;
    private BuilderCall builderCall;
    private ModelContext modelContext;
    private List dynamicInputList;
    private BuilderDef builderDef;
    private boolean isNewBuilderCall;
    private List widgetChangeListeners;
    private BuilderCallEditor builderCallEditor;
    private BuilderCallEditorEventHandler builderCallEditorEventHandler;
    private CoordinatorRunner coordinatorRunner;
    
    
	public BuilderCallEditorContext(Composite parent, BuilderCall builderCall, ModelContext modelContext, List widgetChangeListeners, boolean isNewBuilderCall) {
		this.parent = parent;
		this.builderCall = builderCall;
		this.modelContext = modelContext;
		this.builderDef = builderCall.getBuilderDef();
		this.isNewBuilderCall = isNewBuilderCall;
		// A null listener list becomes an empty Vector so addWidgetChangeListener can always add;
		// a non-null list is kept as the same object, so additions show up in the caller's list
		// too.
		this.widgetChangeListeners = widgetChangeListeners == null ? new Vector() : widgetChangeListeners;
		// Computed here even when a longer constructor then overwrites it with a caller-supplied
		// list.
		dynamicInputList = createBuilderInputDefinitions(builderCall);
	}
	
	/**
	 * Produces one DynamicBuilderInputDefinition per input definition of the call's BuilderDef, in
	 * the definition list's iteration order, each made by makeDynamicCopy against the call's
	 * current inputs; a definition with no inputs yields an empty list.
	 */
	public static List createBuilderInputDefinitions(BuilderCall builderCall){
	    BuilderDef builderDef = builderCall.getBuilderDef();
		List dynamicInputList = new Vector();
		Iterator inputIterator = builderDef.getInputDefinitons().iterator();
	    while (inputIterator.hasNext()){
	        BuilderInputDefinition bid = (BuilderInputDefinition)inputIterator.next();
	        DynamicBuilderInputDefinition dynamInput = bid.makeDynamicCopy(builderCall.getBuilderInputs());
	        dynamicInputList.add(dynamInput);
	    }
		return dynamicInputList;
	}

	public BuilderCallEditorContext(Composite parent, BuilderCall builderCall, ModelContext modelContext, List dynamicBuilderInputDefs, List widgetChangeListeners, boolean isNewBuilderCall) {
	    this(parent, builderCall, modelContext, widgetChangeListeners, isNewBuilderCall);
		// The caller's list replaces the one derived from the call, including when the caller
		// passes null.
		this.dynamicInputList = dynamicBuilderInputDefs;
	}
	
	public BuilderCallEditorContext(Composite parent, BuilderCall builderCall, ModelContext modelContext, List widgetChangeListeners, boolean isNewBuilderCall, BuilderCallEditorEventHandler handler) {
	    
	    this(parent, builderCall, modelContext, widgetChangeListeners, isNewBuilderCall);
		// With this overload coordinatorRunner stays null and the dynamic list is the one derived
		// from the call.
		this.builderCallEditorEventHandler = handler;
	}

	public BuilderCallEditorContext(Composite parent, BuilderCall builderCall, ModelContext modelContext, List dynamicBuilderInputDefs, List widgetChangeListeners, boolean isNewBuilderCall, BuilderCallEditorEventHandler handler, CoordinatorRunner coordinatorRunner) {
	    
	    // Chaining through the six-argument constructor makes the supplied dynamic list win over
	    // the derived one.
	    this(parent, builderCall, modelContext, dynamicBuilderInputDefs, widgetChangeListeners, isNewBuilderCall);
		this.builderCallEditorEventHandler = handler;
		this.coordinatorRunner = coordinatorRunner;
	}

	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	public ModelContext getModelContext() {
		return modelContext;
	}

	public Composite getParent() {
		return parent;
	}
	
	/**
	 * @return Returns the builderDef.
	 */
	public BuilderDef getBuilderDef() {
		return builderDef;
	}
	/**
	 * @return  Returns a dynamicInputList of <code>DynamicBuilderInputDefinitions</code>
	 */
	public List getDynamicInputList() {
		return dynamicInputList;
	}

	public boolean isNewBuilderCall() {
		return isNewBuilderCall;
	}
	
	public List getWidgetChangeListeners(){
	    return this.widgetChangeListeners;
	}
	
	public void addWidgetChangeListener(BuilderWidgetChangedListener listener){
	    // Writes into the list given to the constructor when one was given, or into the internal
	    // Vector otherwise.
	    this.widgetChangeListeners.add(listener);
	}
    
    public BuilderCallEditor getBuilderCallEditor() {
        return builderCallEditor;
    }
    
    public void setBuilderCallEditor(BuilderCallEditor builderCallEditor) {
        this.builderCallEditor = builderCallEditor;
    }
    
    /**
     * @return Returns the builderCallEditorEventHandler.
     */
    public BuilderCallEditorEventHandler getBuilderCallEditorEventHandler() {
        return builderCallEditorEventHandler;
    }
    /**
     * @return Returns the coordinatorRunner.
     */
    public CoordinatorRunner getCoordinatorRunner() {
        return coordinatorRunner;
    }
}
