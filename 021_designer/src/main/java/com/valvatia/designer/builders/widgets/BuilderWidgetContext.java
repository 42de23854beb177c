/*
 * Holds what a builder widget receives at initialization: its parent composite, id, profileable
 * entity, model context, argument map and an optional builder call. Only the argument map can be
 * replaced after construction.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.ProfileableEntity;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class BuilderWidgetContext 
{
	private ModelContext modelContext;
	private ProfileableEntity profileableEntity;
	private Composite parent;
	private Map arguments;
	private String id;
		
	private BuilderCall builderCall;
	
	public BuilderWidgetContext(Composite parent, String id, ProfileableEntity pEntity, ModelContext mCxt, Map arguments ) 
	{
		// The builder call is left null here, so getBuilderCall returns null;
		// BuilderCallEnableDisableWidget then shows "true" and ignores every enablement event.
		this(parent,id,pEntity,mCxt,arguments,null);
	}

	public BuilderWidgetContext(Composite parent, String id, ProfileableEntity pEntity, ModelContext mCxt, Map arguments, BuilderCall builderCall) 
	{
		this.id = id;
		this.profileableEntity = pEntity;
		this.modelContext = mCxt;
		this.parent = parent;
		this.arguments = arguments;
		this.builderCall = builderCall;
	}

	public ProfileableEntity getProfileableEntity() { 
		return profileableEntity;
	}
	
	public ModelContext getModelContext() {
		return modelContext;
	}
	
	

	public Composite getParent() {
		return parent;
	}
	
	public Map getArguments() {
		return arguments;
	}

	/**
	 * The map is stored by reference, so later changes made through it by the caller are seen by
	 * getArguments.
	 */
	public void setArguments(Map arguments) {
		this.arguments = arguments;
	}

	public String getId() {
		return id;
	}
	
	public BuilderCall getBuilderCall() {
		return builderCall;
	}
}
