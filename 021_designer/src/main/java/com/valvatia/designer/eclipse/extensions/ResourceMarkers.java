/*
 * Creates and removes error markers of one marker type on a single workspace resource, doing
 * nothing when the resource does not exist.
 */
package com.valvatia.designer.eclipse.extensions;

import com.valvatia.designer.DesignerContext;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ResourceMarkers {
    
    IResource resource;
        
    public ResourceMarkers(IResource resource) {
        this.resource = resource;        
    }

    public void deleteAllMarkers() throws CoreException { 
		if (resource.exists()) {
			// Subtypes are excluded and depth zero limits removal to markers on this resource
			// itself, not its children.
			resource.deleteMarkers("com.valvatia.designer.webapp.error", false, IResource.DEPTH_ZERO);
		}
    } 

	public void clearAllMarkers() {
		if (resource.exists()) {
			try {
				deleteAllMarkers();
			}
			catch (CoreException ce) {
				// Failures are logged here rather than thrown, unlike deleteAllMarkers.
				DesignerContext.getInstance().logError(Messages.getString("ResourceMarkers..Error_removing_existing_Valvatia_model_markers"), ce);
			}
		}
	}

	public void createError(String s) {
		Map attributes = new HashMap();
		attributes.put(IMarker.MESSAGE, s);
		// Error severity makes the marker show as an error, with s as its message text.
		attributes.put(IMarker.SEVERITY, new Integer(IMarker.SEVERITY_ERROR));
		if (resource.exists()) {
			try {
				IMarker marker = resource.createMarker("com.valvatia.designer.webapp.error");
				marker.setAttributes(attributes);
			}
			catch (CoreException e) {
				DesignerContext.getInstance().logError(Messages.getString("ResourceMarkers..Error_creating_Valvatia_model_marker_for_generation_errors"), e);
			}
		}
	}
    
    public IResource getResource() {
        return resource;
    }
    
    public void setResource(IResource resource) {
        try {
            if (this.resource != null) {
                // Markers on the old resource are removed before switching; a failure there is
                // swallowed so the new resource is still set.
                deleteAllMarkers();
            }
        } 
        catch (CoreException e) {
            // exception is ignored
        }
        this.resource = resource;
    }
}
