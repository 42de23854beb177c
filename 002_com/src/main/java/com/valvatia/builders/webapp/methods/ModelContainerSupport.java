package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.ModelContainerBuilder;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.util.PageOutputManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

/**
 * Simple utility methods for use by models contained in other models.
 */

public class ModelContainerSupport {

	/** Key for assigned attribute when contained */
	public static final String INSIDE_CONTAINER_KEY =
		"valvatia.webapp.engine.WebAppAccessImpl.IS_CONTAINED_KEY";

	/** Model Container WEF class */
	public static final String WEF_MODEL_CONTAINER_CLASS = "wefModelContainer";

	/**
	 * Renders the model without request event delivery settings.
	 */
	public static void renderModel(
		WebAppAccess webAppAccess,
		String id,
		String modelName,
		String profileName,
		Object initData,
		String multiInstance,
		String errorModelName,
		JspWriter out) {
		// Delegates with a null deliverRequestEvents argument.
		renderModel(webAppAccess, id, modelName, profileName, initData, multiInstance, errorModelName, null, out);
	}
	
	/**
	 * Do the actual work of rendering the model.
	 */
	public static void renderModel(
		WebAppAccess webAppAccess,
		String id,
		String modelName,
		String profileName,
		Object initData,
		String multiInstance,
		String errorModelName,
		String deliverRequestEvents,
		JspWriter out) {
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		// This runs before the lookup below, which reads the container from the variable named
		// after the same id.
		ModelContainerImpl.create(webAppAccess,id,modelName,profileName,multiInstance,errorModelName,deliverRequestEvents);

		// Find the associated model instance
		String object = ModelContainerBuilder.getLinkedObjectName(id);
		ModelContainerImpl mc = (ModelContainerImpl) webAppAccess.getVariables().getObject(object);
		
		// Need to put in a wrapper for smart refresh if enabled in general or when contained.
		boolean useSmartRefresh = AJAX.useSmartRefresh(webAppAccess.getWebApp(),"SmartRefresh");
		String useWhenContainedStr = Theme.getString(webAppAccess.getWebApp(),"Use_Smart_Refresh_Contained");
		// The theme value must be exactly "true" (case-sensitive). A null or any other value
		// leaves the general setting as it is.
		useSmartRefresh = useSmartRefresh || ((useWhenContainedStr != null) && (useWhenContainedStr.equals("true")));


		// Note that we are inside a model container by putting an attribute
		// into the HttpServletRequest, then popping it. This is used both
		// for this model's initialization action, and for any components to understand
		// that we're in a model container.
		AttributeStack.push(req, INSIDE_CONTAINER_KEY, mc);
		// The pop is in finally, so an exception from initialization or rendering doesn't leave
		// the request marked as contained for later components.
		try {

			// Call the initialization action.
			mc.callInitializationAction(webAppAccess, initData,"false");
			
			if (useSmartRefresh) {
				// First create the ID.
				String containerID = IDGenerator.getNextID(webAppAccess,"contained_model_wrapper");
				// Push the ID onto the stack for AJAX stuff to pick up.
				AttributeStack.push(req,"valvatia.smartRefreshID",containerID);
				// Add the request attribute that says the output was written.
				req.setAttribute("valvatia.wroteSmartRefreshWrapper","true");
				try {
					out.write(StringUtil.strcat("<div id=\"",containerID,"\" class=\"",WEF_MODEL_CONTAINER_CLASS,"\">"));
				} catch (IOException ioe) {
					throw new WebAppRuntimeException(ioe);
				}
			}

			// Output written so far is flushed before out becomes the current output and the
			// contained model renders into it.
			PageOutputManager.flush(out);
			PageOutputManager.setCurrentOutput(req, out);
			mc.renderModel(webAppAccess);
		} finally {
			AttributeStack.pop(req, INSIDE_CONTAINER_KEY);
		}
		
		// If we're smart refreshing, close the container DIV.
		if (useSmartRefresh) {
			// The closing div is written only when the opening wrapper was written above, and
			// after the contained marker has been popped.
			AttributeStack.pop(req,"valvatia.smartRefreshID");
			try {
				out.write("</div>");
			} catch (IOException ioe) {
				throw new WebAppRuntimeException(ioe);
			}
		}
	}

	/**
	 * Called to determine if we are inside a model container.
	 */
	public static boolean isContained(WebAppAccess webAppAccess) {
		HttpServletRequest req = webAppAccess.getHttpServletRequest();
		// Any non-null attribute counts, whatever object was pushed and however deeply the
		// containers are nested.
		Object val = req.getAttribute(INSIDE_CONTAINER_KEY);
		return val != null;
	}
	
	public static void renderModel(
		WebAppAccess webAppAccess,
		String id,
		String modelName,
		String profileName,
		Object initData,
		String multiInstance,
		String errorModelName) {
		
	}
}
