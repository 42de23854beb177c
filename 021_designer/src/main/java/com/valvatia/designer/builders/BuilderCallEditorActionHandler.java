/*
 * Holds the state of one builder-call edit session (model context, the call being edited, whether
 * it is new, an optional call to insert before, and the event handler) and turns editor actions
 * into model updates. apply() first tells the registered listeners that the edit was applied. It
 * then adds the call to the model on the first successful apply and replaces it on later ones.
 * close() only notifies listeners, and subclasses supply actionPerformed().
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;

public abstract class BuilderCallEditorActionHandler implements IBuilderCallEditorActionHandler{

    protected ModelContext modelContext;
    protected BuilderCall builderCall;
    protected boolean isNewBuilder;
    /**
     * Position hint passed to addBuilderCall; it stays null when the four-argument constructor is
     * used.
     */
    protected BuilderCall insertBefore = null;
    protected BuilderCallEditorEventHandler eventHandler;

    public BuilderCallEditorActionHandler(ModelContext modelContext, BuilderCallEditorEventHandler handler, 
                                            BuilderCall builderCall, boolean isNewBuilder){
        this(modelContext, handler, builderCall, isNewBuilder, null);
    }

    public BuilderCallEditorActionHandler(ModelContext modelContext, BuilderCallEditorEventHandler handler, 
                                            BuilderCall builderCall, boolean isNewBuilder, BuilderCall insertBefore){
        this.modelContext = modelContext;
        this.eventHandler = handler;
        this.builderCall = builderCall;
        this.isNewBuilder = isNewBuilder;
        this.insertBefore = insertBefore;
    }


    public abstract void actionPerformed();

    /**
     * Notifies the listeners, then adds the <code>BuilderCall</code> to the model if it is new,
     * otherwise replaces it.
     */
    public void apply(){
        // Listeners are notified before the model is touched, so they run even when the update
        // below fails.
        eventHandler.notifyAllApplied(new BuilderCallEditorActionEvent());
        
        try {
            if (isNewBuilder){
                modelContext.addBuilderCall(builderCall, insertBefore);
                // Cleared only after a successful add, so a second apply replaces the call instead
                // of adding it twice; if addBuilderCall throws, the flag stays true and the next
                // apply tries the add again.
                isNewBuilder = false;
            }
            else {
                modelContext.replaceBuilderCall(builderCall);
            }
        }
        catch (GenerationException ge){
            // The failure is reported through DesignerContext and not rethrown, so callers of
            // apply never see a GenerationException.
            DesignerContext.getInstance().handleException(Messages.getString("BuilderCallEditorActionHandler.Problem_occured_while_updating_builder"), ge); //$NON-NLS-1$
        }
    }

    /**
     * Notifies the listeners that the editor has been closed.
     */
    public void close(){
        eventHandler.notifyAllClosed(new BuilderCallEditorActionEvent());
    }

    /**
	 * @return the <code>BuilderCall</code>  being edited
	 */
    public BuilderCall getBuilderCall(){
        return builderCall;
    }

    /**
	 * @return <code>true</code> if the <code>BuilderCall</code> is being created (i.e. has not been added to the model)
	 *
	 */
    public boolean isNewBuilder(){
        return this.isNewBuilder;
    }

    public void setIsNewBuilder(boolean isNewBuilder){
        this.isNewBuilder = isNewBuilder;
    }

    public ModelContext getModelContext(){
        return modelContext;
    }


}
