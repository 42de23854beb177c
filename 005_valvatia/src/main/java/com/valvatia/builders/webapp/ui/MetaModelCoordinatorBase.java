/*
 * Gets the enclosing builder call editor to apply the first change made to the "Name" input of a
 * new builder call. It climbs the Swing parent chain from that input's editor and calls
 * applyChange on it by reflection, then clears the widget panel of every input. The updatedPickers
 * flag allows this at most once per coordinator instance. For an existing builder call the flag is
 * set during initializeInputs, so the step never runs. Subclasses also get helpers that read and
 * write input strings by name.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.WrappedException;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.JComponent;

public class MetaModelCoordinatorBase extends WebAppBaseCoordinator {

	public static final String BUILDER_NAME = "Name";
	public static final String MODEL_NAME = "ModelName";

	/**
	 * Becomes true after the one-time apply, or at init when the call is not new, and is never
	 * reset.
	 */
	private boolean updatedPickers = false;

	public MetaModelCoordinatorBase() {
	}

	public String initializeInputs(boolean isNewBuilderCall) {
		if( !isNewBuilderCall ){
			this.updatedPickers = true;
		}
		return null;
	}

	public boolean processInputChange(DynamicBuilderInputDefinition changed) {

		// Only the first Name change after a new-call init goes through; every later change
		// returns false.
		if( changed.getName().equals(BUILDER_NAME) && !this.updatedPickers ){
			applyChange();
			for (Iterator i = this.builderInputDefs.iterator(); i.hasNext();) {
				// Every entry in builderInputDefs must be an XmlBuilderInputDefinition, or this
				// cast throws ClassCastException.
				XmlBuilderInputDefinition def = (XmlBuilderInputDefinition) i.next();
				def.setWidgetPanel(null);
			}
			this.updatedPickers = true;
			return true;
		}
		return false;
	}

	protected void applyChange() {
		DynamicBuilderInputDefinition inputDefinition = this.context.findInputDefinition(BUILDER_NAME);
		if( inputDefinition == null ){
			return;
		}
		// The Name input's editor must be a JComponent so that its Swing parents can be walked.
		JComponent component = (JComponent) inputDefinition.getInputEditor();
		applyChange(component);
	}

	protected void applyChange(Component component) {
		// Walk up to the enclosing builder call editor and invoke its applyChange reflectively
		while (component != null) {
			String className = component.getClass().getName();
			// The match is on the exact class name, so a subclass of the editor is not matched. If
			// no ancestor matches, the loop runs out at the top of the tree and nothing is
			// invoked.
			if (!className.equals("com.valvatia.ide.client.builderui.BuilderCallEditor")) {
				component = component.getParent();
				continue;
			}
			try {
				Method m = component.getClass().getMethod("applyChange", (Class[]) null);
				m.invoke(component, (Object[]) null);
			} catch (Exception ex) {
				// Any reflection failure, or an exception thrown by the editor's applyChange, is
				// rethrown as an unchecked WrappedException.
				throw new WrappedException(ex);
			}
			break;
		}

	}

	protected String getBuilderInputText( String inputName ){
		// Gives an empty string when no input has that name, and otherwise whatever getString
		// returns.
		String value = "";
		DynamicBuilderInputDefinition def = this.context.findInputDefinition( inputName );
		if( def != null ){
			value = def.getString();
		}
		return value;
	}

	protected void setBuilderInputText( String inputName, String value ){
		DynamicBuilderInputDefinition def = this.context.findInputDefinition( inputName );
		// A missing input is skipped without any error.
		if( def != null ){
			def.setString(value);
		}
	}

}
