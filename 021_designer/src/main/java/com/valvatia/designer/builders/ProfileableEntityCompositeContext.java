/*
 * Bundles the arguments that a ProfileableEntityComposite reads while it builds and runs its row.
 * Values are set only in the constructors and are returned unchanged by the getters.
 */
package com.valvatia.designer.builders;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.ProfileableEntity;

import java.util.List;

public class ProfileableEntityCompositeContext {
	private String widgetClassName;
	private ProfileableEntity profileableEntity;
	private ModelContext modelContext;
	private List changeListeners;
	private BuilderCallEditor.VisibilityHandler visibilityHandler;
	private BuilderCallEditorEventHandler eventHandler;
	private String builderDefID;
	private BuilderCall builderCall;
	private BuilderCallEditor builderCallEditor;

	/**
	 * None of the arguments is checked for null. The composite accepts null change listeners,
	 * visibility handler, builder call and editor, but it always calls the event handler.
	 */
	public ProfileableEntityCompositeContext(String widgetClassName, ProfileableEntity pEntity, ModelContext mCxt,
		List changeListeners, BuilderCallEditor.VisibilityHandler visHandler, BuilderCallEditorEventHandler eventHandler, String builderDefID, BuilderCall builderCall, BuilderCallEditor builderCallEditor) {
		this.widgetClassName = widgetClassName;
		profileableEntity = pEntity;
		modelContext = mCxt;
		this.changeListeners = changeListeners;
		this.visibilityHandler = visHandler;
		this.eventHandler = eventHandler;
		this.builderDefID = builderDefID;
		this.builderCall = builderCall;
		this.builderCallEditor = builderCallEditor;		
	}
	
	/**
	 * Leaves the builder call and editor null. A composite built from this context then adds no
	 * redraw listener and finds its editor by searching its ancestors.
	 */
	public ProfileableEntityCompositeContext(String widgetClassName, ProfileableEntity pEntity, ModelContext mCxt,
			List changeListeners, BuilderCallEditor.VisibilityHandler visHandler, BuilderCallEditorEventHandler eventHandler, String builderDefID) {
			this(widgetClassName, pEntity, mCxt, changeListeners, visHandler, eventHandler, builderDefID, null, null);
	}
	
	public List getChangeListeners() {
		return changeListeners;
	}
	public ProfileableEntity getProfileableEntity() {
		return profileableEntity;
	}
	public String getWidgetClassName() {
		return widgetClassName;
	}
	public ModelContext getModelContext() {
		return modelContext;
	}
	public BuilderCallEditor.VisibilityHandler getVisibilityHandler() {
		return visibilityHandler;
	}
	public BuilderCallEditorEventHandler getEventHandler() {
		return eventHandler;
	}
	public String getBuilderDefID() {
		return builderDefID;
	}
	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	public BuilderCallEditor getBuilderCallEditor() {
		return builderCallEditor;
	}
}
