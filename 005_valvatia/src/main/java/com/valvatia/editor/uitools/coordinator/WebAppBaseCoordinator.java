/*
 * Lifecycle methods are no-ops here: setContext stores the context and input list,
 * initializeInputs returns null, processInputChange returns false, and terminate does nothing.
 * Subclasses get helpers: getWebApp reads the WebApp from the gen container, safeSetVisible
 * toggles an input only when it exists, and both showMessages variants join warning and error
 * strings into one newline-separated text. setContext must run before any helper that reads
 * context.
 */
package com.valvatia.editor.uitools.coordinator;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.CoordinatorContext;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

import java.util.Iterator;
import java.util.List;

/** Base coordinator for WebApp builders **/
public class WebAppBaseCoordinator implements Coordinator {

	/**
	 * setContext receives this list raw-typed, so its element type is assumed rather than checked.
	 */
	protected java.util.List<DynamicBuilderInputDefinition> builderInputDefs;
	protected CoordinatorContext 					 	    context;

	@Override
	public void setContext(final CoordinatorContext context, final java.util.List builderInputDefs) {
		this.context          = context;
		this.builderInputDefs = builderInputDefs;
	}

	@Override
	public String initializeInputs(final boolean isNewBuilderCall) {
		return null;
	}

	@Override
	public boolean processInputChange(final DynamicBuilderInputDefinition changed) {
		return false;
	}

	@Override
	public void terminate() {
	}

	/** Returns a reference to the corresponding WebApp runtime object, taken from
	 * the gen container.  If none is available there, a transient dummy WebApp
	 * is created and returned.
	 *
	 * @return the corresponding WebApp runtime object.
	 */
	public WebApp getWebApp() {
		final GenContainer genContainer = context.getGenContainer();

		Object webApp = WebAppGenHandler.getWebAppFromGenContainer(genContainer);

		if (null == webApp) {
			webApp = new WebAppImpl(null);
		}

		// A non-WebApp object stored in the gen container causes a ClassCastException here.
		return (WebApp) webApp;
	}

	/**
	 * Does nothing when no input with this name is found, so it can be called for optional inputs.
	 */
	protected void safeSetVisible(final String inputName, final boolean visible) {
		final DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);

		if (def != null)
			def.setVisible(visible);
	}

	protected static void showMessages(final Iterator warningMessages,
	                                   final Iterator errorMessages,
	                                   final CoordinatorContext context) {
		final StringBuffer buffer = buildMessageString(warningMessages,
		                                               errorMessages);

		if (buffer != null) {
			context.messageBox(buffer.toString());
		}
	}

	/**
	 * Returns null when both iterators are null or empty, so callers can tell "nothing to report"
	 * apart from an empty text. Otherwise warnings come first, then errors, each followed by "\n":
	 * warnings ["w1"] and errors ["e1"] give "w1\ne1\n". Both iterators are consumed, and each
	 * element is cast to String.
	 */
	protected static StringBuffer buildMessageString(final Iterator warningMessages,
	                                                 final Iterator errorMessages) {
		StringBuffer buffer = null;

		if (warningMessages != null && warningMessages.hasNext()) {
			buffer = new StringBuffer();
			while (warningMessages.hasNext())
				buffer.append((String) warningMessages.next()).append("\n");
		}
		if (errorMessages != null && errorMessages.hasNext()) {
			if (buffer == null)
				buffer = new StringBuffer();
			while (errorMessages.hasNext())
				buffer.append((String) errorMessages.next()).append("\n");
		}
		return buffer;
	}

	/**
	 * Reports through setError instead of a message box. Joined messages become the error text;
	 * with no messages but a throwable, the text is "Exception"; with neither, nothing is set.
	 * When messages exist, addThrowable is called even if t is null.
	 */
	protected static void showMessages(final Iterator warningMessages,
	                                   final Iterator errorMessages,
	                                   final Throwable t,
	                                   final CoordinatorContext context) {
		final StringBuffer buffer = buildMessageString(warningMessages,
		                                               errorMessages);
		com.valvatia.editor.Error error = null;

		if (buffer != null) {
			error = context.setError(buffer.toString());
		} else if (t != null) {
			error = context.setError("Exception");
		}

		if (error != null)
			error.addThrowable(t);
	}
}
