package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.BuilderCallEditorActionEvent;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.util.IXml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the builder input widgets: keeps the widget's context, the arguments set on it, its
 * change listeners and its read-only flag, and loads the widget's data from the input it edits.
 */
public abstract class AbstractBuilderWidget implements IBuilderWidget {

	protected BuilderWidgetContext context;

	protected boolean readOnly = false;

	/** Arguments set on the widget; they override the context's arguments of the same name. */
	private Map arguments = new HashMap();

	private List listeners = new ArrayList();

	public void initializeWidget(BuilderWidgetContext context) {
		this.context = context;
	}

	public BuilderWidgetContext getContext() {
		return context;
	}

	/**
	 * Hands the context's arguments (the definition's, the widget map's defaults, the coordinator's)
	 * to setArgument and loads the data of the edited input into the widget; the subclasses call it
	 * once their controls exist.
	 */
	protected void initControl() {
		Map contextArguments = context == null ? null : context.getArguments();
		if (contextArguments != null) {
			WidgetAdapter adapter = new WidgetAdapter(this);
			for (Iterator i = new ArrayList(contextArguments.entrySet()).iterator(); i.hasNext();) {
				Map.Entry argument = (Map.Entry) i.next();
				adapter.setArgument((String) argument.getKey(), argument.getValue());
			}
		}
		ProfileableEntity entity = context == null ? null : context.getProfileableEntity();
		if (entity != null && entity.getObject() != null)
			setData(entity.getObject());
	}

	public void resetData() {
		initControl();
	}

	/**
	 * @return the argument set on the widget under this name, else the context's, else null
	 */
	protected Object getArgumentFromContext(String name) {
		if (arguments.containsKey(name))
			return arguments.get(name);
		Map contextArguments = context == null ? null : context.getArguments();
		return contextArguments == null ? null : contextArguments.get(name);
	}

	/**
	 * Splits a list such as "a,b,c" into its trimmed items; a list starting with ':' or ';' is
	 * split at that character.
	 */
	protected List parseDelimitedList(String delimitedList) {
		return (List) WidgetUtil.parseDelimitedList(delimitedList);
	}

	public void setArgument(String name, String value) {
		arguments.put(name, value);
	}

	public void setArgument(String name, IXml value) {
		arguments.put(name, value);
	}

	public void setArgument(String name, Collection value) {
		arguments.put(name, value);
	}

	public void setArgument(String name, Object value) {
		arguments.put(name, value);
	}

	public void addBuilderWidgetChangedListener(BuilderWidgetChangedListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeBuilderWidgetChangedListener(BuilderWidgetChangedListener listener) {
		listeners.remove(listener);
	}

	public void notifyAllListeners(BuilderWidgetChangedEvent event) {
		// A copy, so a listener may remove itself while it is told.
		Iterator i = new ArrayList(listeners).iterator();
		while (i.hasNext())
			((BuilderWidgetChangedListener) i.next()).builderWidgetChanged(event);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void editorApplied(BuilderCallEditorActionEvent event) {
		// Applying reads the widget's data through the input's editor (WidgetAdapter): the
		// widget keeps nothing of its own to commit.
	}

	/**
	 * The editor is gone: nobody is left to tell of changes.
	 */
	public void editorClosed(BuilderCallEditorActionEvent event) {
		listeners.clear();
	}
}
