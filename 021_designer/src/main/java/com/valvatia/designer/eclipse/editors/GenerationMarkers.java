/*
 * Keeps workspace markers for a model resource in step with the latest generation. Each update
 * runs inside a WorkspaceModifyOperation. It first deletes the resource's builder and
 * generation-error markers, then walks the context's builder calls adding one marker per error or
 * warning message. Finally it adds a single error marker if the generation container holds any
 * exceptions. Errors from deleting or creating markers and from reading the container's exceptions
 * are logged through DesignerContext rather than thrown, and newMarkersCreated records whether
 * anything was added since the last clear.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Observes a ModelContext. On each notification it replaces this class's markers on the resource with
 * builder-call errors and warnings, plus one generation-error marker.
 */
public class GenerationMarkers implements Observer, IDesignerConstants {
	
  /**
   * The resource whose markers are replaced; setResource clears its markers before switching.
   */
  IResource resource;
	private final static String VIEW_ID_TASKS = "org.eclipse.ui.views.TaskList";
  boolean newMarkersCreated = false;
  
  public GenerationMarkers(IResource resource) {
  	this.resource = resource;
  	
  }
  
	public void update(Observable o, Object arg) {
		// A "shutdown" notification leaves the existing markers untouched.
		if ("shutdown".equals(arg)) {
			return;
		}

		// Any Observable other than a ModelContext raises ClassCastException here.
		final ModelContext context = (ModelContext) o;

  	final BuilderCallList builders = context.getBuilderCallList();
		// Running inside a WorkspaceModifyOperation batches the deletions and creations as one
		// workspace modification.
		WorkspaceModifyOperation wmo = new WorkspaceModifyOperation() {
			protected void execute (IProgressMonitor monitor) {
        try {
          deleteAllMarkers(resource);
          newMarkersCreated = false;
        } catch (CoreException e) {
            DesignerContext.getInstance().logError(
                Messages.getString("GenerationMarkers.Error_removing_existing_Valvatia_model_markers"), e); //$NON-NLS-1$
        }

	      // Each builder call yields markers for its error messages and then its warning messages;
	      // a null list adds none.
	      Iterator it = builders.builders();
				while (it.hasNext()) {

					BuilderCallInternal bc = (BuilderCallInternal)it.next();

					// 1 = errors, 2 = warnings
					List errs = bc.getMessages(1);
					createMarkers(errs, bc, 1);
					List warns = bc.getMessages(2);
					createMarkers(warns, bc, 2);
				}
        
        try{
        	Collection c = context.getGenContainer().getExceptions();
  
        	// One marker covers all exceptions; only the wording changes, using the plural text
        	// when there are two or more.
        	if ( c != null && !c.isEmpty()){
            if ( c.size() > 1 )
            	createGenerationMarker(Messages.getString("GenerationMarkers.Errors_occurred_during_model_generation")); //$NON-NLS-1$
            else
            	createGenerationMarker(Messages.getString("GenerationMarkers.An_error_occurred_during_model_generation")); //$NON-NLS-1$
          }
        }catch(Exception e) {
          DesignerContext.getInstance().logError(
              Messages.getString("GenerationMarkers.Error_checking_GenContainer_for_generation_errors"), e); //$NON-NLS-1$
        }
			}
		};
		
		try {
			// Passing null runs without a progress monitor; the operation's invocation and
			// interruption exceptions are logged here.
			wmo.run(null);
		}catch(Exception e){
      DesignerContext.getInstance().logError(
          Messages.getString("GenerationMarkers.Error_creating_Valvatia_model_marker_for_generation_errors"), e); //$NON-NLS-1$
		}
	}



    final void deleteAllMarkers(IResource resource) throws CoreException {
    	if (resource.exists()) {
        	// Only the marker types this class creates are deleted, on the resource and its
        	// descendants.
        	resource.deleteMarkers("com.valvatia.designer.ui.buildermarker", true, IResource.DEPTH_INFINITE);
        	resource.deleteMarkers("com.valvatia.designer.ui.generationerror", true, IResource.DEPTH_INFINITE);
    	}
    }

    /**
     * Performs the same deletion as deleteAllMarkers but logs a CoreException instead of throwing
     * it.
     */
    void clearAllMarkers() {
    	if (resource.exists()) {
    		try {
    			deleteAllMarkers(resource);
    		}catch (CoreException ce) {
  	    		DesignerContext.getInstance().logError(
  	    				Messages.getString("GenerationMarkers.Error_removing_existing_Valvatia_model_markers"), ce); //$NON-NLS-1$
    		}
    	}
    }
	/**
	 * Adds one error-severity marker of the generation-error type with the given message; nothing
	 * is created if the resource no longer exists.
	 */
	void createGenerationMarker(String s){
		Map attributes = new HashMap();
		attributes.put(IMarker.MESSAGE, s);
 		attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));

    	if (resource.exists()) {
        try{
          IMarker marker = resource.createMarker("com.valvatia.designer.ui.generationerror");
          marker.setAttributes(attributes);
          newMarkersCreated = true;
        } catch (CoreException e) {
            DesignerContext.getInstance().logError(
                Messages.getString("GenerationMarkers.Error_creating_Valvatia_model_marker_for_generation_errors"), e); //$NON-NLS-1$
        }
      }    
  }

	/**
	 * One attribute map is reused for every message, so each put replaces the previous entry;
	 * location and the builder-call attribute are set only when bc is non-null.
	 */
	void createMarkers(
    Collection c,
    BuilderCall bc,
    int type) {
    if (c == null)
      return;

    Map attributes = new HashMap();
    Iterator it = c.iterator();
    while (it.hasNext()) {
      String msg = it.next().toString();
      // Any type other than 1 or 2 leaves severity 0, which is IMarker.SEVERITY_INFO.
      int severity = 0;
      switch (type) {
        case 1 :
          severity = IMarker.SEVERITY_ERROR;
          break;
        case 2 :
          severity = IMarker.SEVERITY_WARNING;
          break;          
        default:
        	break;
      }
      attributes.put(IMarker.MESSAGE, msg.toString());
      if (bc != null) {
      	String name = Messages.getString("GenerationMarkers.Unknown"); //$NON-NLS-1$
        BuilderDef bdef = bc.getBuilderDef();
        if (bdef != null)
          name = bdef.getName();
        // The location reads "definitionName:callName", so a def named "Page" and a call named
        // "main" give "Page:main"; missing parts use localized fallbacks.
        name = name + ":" + ((bc.getReadableName() != null) ? bc.getReadableName() : Messages.getString("GenerationMarkers.no_name")); //$NON-NLS-1$ //$NON-NLS-2$
        // The builder call object itself is stored on the marker under this key.
        attributes.put("com.valvatia.designer.builder.buildercall", bc);
        attributes.put(IMarker.LOCATION, name);
      }
      attributes.put(IMarker.SEVERITY, new Integer(severity));

      if (resource.exists()) {
        try{
          IMarker marker = resource.createMarker("com.valvatia.designer.ui.buildermarker");
          marker.setAttributes(attributes);
          newMarkersCreated = true;
        } catch (CoreException e) {
            DesignerContext.getInstance().logError(
                Messages.getString("GenerationMarkers.Error_creating_Valvatia_model_markers_for_generation_builder_call_errors"), e); //$NON-NLS-1$
        }
      }
    }
  }
	/**
	 * Method getResource.
	 * @return IResource
	 */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Method setResource.
	 * @param resource
	 */
	public void setResource(IResource resource) {
		// Markers on the old resource are removed first; a CoreException there is ignored and the
		// new resource is still set.
		try {
			if (this.resource != null){
				deleteAllMarkers(this.resource);
			}
		} catch (CoreException e) {
		}
		this.resource = resource;
	}

 }
