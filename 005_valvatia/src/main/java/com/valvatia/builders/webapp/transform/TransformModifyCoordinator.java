/*
 * Keeps the Modify transform's builder editor in step with its inputs and generates the single
 * modify method behind the LJO interface. Setup looks up the PreserveSource and Actions inputs and
 * registers this object as the Actions widget's event listener, so edits in the Actions table
 * arrive through notify. Each event records the edited row in currentRow, which getCurrentRow and
 * updateEditorVisibility both read, so notify sets it before either runs. Visibility updates run
 * the inherited rules first and then show only the per-row editors that suit that row's Action.
 */
package com.valvatia.builders.webapp.transform;

import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;

import java.util.ArrayList;
import java.util.List;

public class TransformModifyCoordinator extends SchemaMaintainingTransformCoordinator implements BuilderWidgetEventListener {
	protected DynamicBuilderInputDefinition preserveSourceDef;
	protected DynamicBuilderInputDefinition actionsDef;
	/**
	 * Index of the Actions row last reported by an edit event; it goes verbatim into the
	 * top/Row[n] path, so a value of 3 looks up top/Row[3]. Starts at 0 before any event arrives.
	 */
	private int currentRow = 0;

	protected void initializeDefinitions() {
		preserveSourceDef = context.findInputDefinition("PreserveSource");	
		actionsDef = context.findInputDefinition("Actions");	
		// Registers this object with the Actions widget so its edit events reach notify, the only
		// place currentRow is updated.
		actionsDef.setArgument("builderWidgetEventListener", this);
	    
	    ljoReplacedInputs.add(preserveSourceDef);
	    ljoReplacedInputs.add(actionsDef);
	}

	protected void updateVisibility() {
	    super.updateVisibility();
	    // Runs after the inherited visibility rules so the per-row editor settings are applied on
	    // top of them.
	    updateEditorVisibility();
	}

	protected void sourceSchemaChanged() {
	  super.sourceSchemaChanged();
	  // Points the nested cell editor inside the Actions table at the current source schema path,
	  // so Actions cell editors follow schema changes.
	  updateCellEditors(actionsDef, "Editors/Editor[0]/Argument[@name='editor']/Editor", "schemaPath", sourceSchemaPath);
	}

  /**
   * With this empty override, a source element change triggers no work, so Actions cell editors
   * track only the source schema.
   */
  protected void sourceElementChanged() {
    // do nothing
  }

  protected List<Method> generateLJOMethods() {
  	TransformModifyBuilder.ModifyInputs inputs = new TransformModifyBuilder.ModifyInputs(context.getBuilderCall().getBuilderInputs(), true);
    Method modifyMethod = TransformModifyBuilder.generateModifyMethod(getWebApp(), inputs, null);

    List<Method> methods = new ArrayList<Method>();
    methods.add(modifyMethod);
    return methods;
	}

	protected String getJavadocString(String methodName) {
		// Supplies Javadoc only for the method named modify; any other name yields null.
		if ("modify".equals(methodName)) {
			return "Modifies element values in the sourceData according to the defined criteria." + 
			StringUtil.newline + "@param sourceData the data to modify" + 
			StringUtil.newline + "@return the result data";
		}
		return null;
	}

	protected Class<TransformModifyBuilder.IModifyTransform> getLJOInterface() {
		return TransformModifyBuilder.IModifyTransform.class;
	}

	public void notify(Object notificationInformation) {
		if (notificationInformation instanceof InputEditCompleteEvent) {
			InputEditCompleteEvent event = (InputEditCompleteEvent) notificationInformation;
			currentRow = event.getRow();
			
			// Writes the edited value into the child element of the current row named by the
			// input, first appending a Trim row if none exists at that index.
			IXml row = getCurrentRow();
			row.setText(event.getInputName(), event.getInputValue());
			
			// Only a change to Action alters which editors apply, so edits to other inputs skip
			// the visibility refresh.
			if ("Action".equals(event.getInputName())) {
				updateVisibility();
			}
		} else if (notificationInformation instanceof CellEditNotificationEvent) {
		  // A cell edit only moves the current row; the refresh then shows the editors that suit
		  // the newly selected row's Action.
		  CellEditNotificationEvent event = (CellEditNotificationEvent)notificationInformation;
		  currentRow = event.getRow();
		  updateVisibility();
		}
	}
	
	/**
	 * Never returns null. If no Row exists at currentRow, a Row with Action "Trim" is appended
	 * after the existing rows.
	 */
	private IXml getCurrentRow() {
        IXml actions = actionsDef.getXml();
        IXml row = actions.findElement("top/Row[" + currentRow + "]");
        if (row == null) {
            row = actions.addChildElement("Row");
            row.setText("Action", "Trim");
        }
        return row;
	}
	
	private void updateEditorVisibility() {
        // Falls back to Trim when no row exists yet, matching the Action that getCurrentRow gives
        // a newly appended row.
        String action = "Trim";
        IXml row = actionsDef.getXml().findElement("top/Row[" + currentRow + "]");
        if (row != null) {
        	action = row.getText("Action");
        }
		
		IXml inputEditors = (IXml) actionsDef.getArguments().get("inputEditors");
		// Each branch sets all six editors, showing only those the action uses; for example
		// NumberFormat shows InputFormat and OutputFormat and hides the other four. An action
		// matching no branch, including a null one, leaves the previous settings untouched.
		if ("Trim".equals(action) || "UpperCase".equals(action) || "LowerCase".equals(action)) {
			setInputEditorArgument(inputEditors, "InputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "OutputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "SearchString", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "ReplaceString", "visible", String.valueOf(false));
	        setInputEditorArgument(inputEditors, "CustomMethod", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "CustomMethodIXml", "visible", String.valueOf(false));
		} else if ("DateFormat".equals(action) || "NumberFormat".equals(action)) {
			setInputEditorArgument(inputEditors, "InputFormat", "visible", String.valueOf(true));
			setInputEditorArgument(inputEditors, "OutputFormat", "visible", String.valueOf(true));
			setInputEditorArgument(inputEditors, "SearchString", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "ReplaceString", "visible", String.valueOf(false));
	        setInputEditorArgument(inputEditors, "CustomMethod", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "CustomMethodIXml", "visible", String.valueOf(false));
		} else if ("Replace".equals(action) || "ReplaceRegEx".equals(action)) {
			setInputEditorArgument(inputEditors, "InputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "OutputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "SearchString", "visible", String.valueOf(true));
			setInputEditorArgument(inputEditors, "ReplaceString", "visible", String.valueOf(true));
	        setInputEditorArgument(inputEditors, "CustomMethod", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "CustomMethodIXml", "visible", String.valueOf(false));
		} else if ("CustomMethod".equals(action)) {
			setInputEditorArgument(inputEditors, "InputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "OutputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "SearchString", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "ReplaceString", "visible", String.valueOf(false));
	        setInputEditorArgument(inputEditors, "CustomMethod", "visible", String.valueOf(true));
			setInputEditorArgument(inputEditors, "CustomMethodIXml", "visible", String.valueOf(false));		
		}
		else if ("CustomMethodIXml".equals(action)) {
			setInputEditorArgument(inputEditors, "InputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "OutputFormat", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "SearchString", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "ReplaceString", "visible", String.valueOf(false));
	        setInputEditorArgument(inputEditors, "CustomMethod", "visible", String.valueOf(false));
			setInputEditorArgument(inputEditors, "CustomMethodIXml", "visible", String.valueOf(true));		
		}
		// Stores the edited editor settings back as the Actions argument so the widget sees the
		// new visibility.
		actionsDef.setArgument("inputEditors", inputEditors);
	}
}
