/*
 * Adds a one-time rename warning to a text field for builders whose required "Name" input is
 * edited. initializeWidget decides, from the builder definition, whether this field holds a
 * required name. modifyText then shows the warning once, with a "never show" toggle. That choice
 * is kept in the plugin's dialog settings and read back before each later prompt. Every edit,
 * warned or not, notifies listeners with a CHANGING event.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.events.ModifyEvent;

/**
 * A simple text field that warns the user when a required "Name" input is modified.
 */

public class RestrictedNameTextField extends TextFieldWidget implements IIndirectable {

	private static final String DIALOG_BOOLEANS = "Dialog_Booleans";
	private static final String RENAME_BOOLEAN = "Rename_Boolean";
	private boolean isRequiredName = false;
	/**
	 * Starts true and is cleared on the first qualifying edit, so at most one warning appears for
	 * each widget instance.
	 */
	private boolean notDone = true;
	
	/**
	 * Returns true (ask the user) unless the stored flag is true; a missing section or an
	 * unreadable value falls back to asking.
	 */
	private boolean getPromptOnRequiredRename() {
		boolean retVal = true;
		IDialogSettings settings = DesignerUIPlugin.getDefault().getDialogSettings();
		IDialogSettings outSection = settings.getSection(DIALOG_BOOLEANS);
		if( outSection != null ) {
			try {
				retVal = !outSection.getBoolean(RENAME_BOOLEAN);
			}
			catch (Exception e) {
	         // ignore this
			}
		}
		return retVal;
	}
	/**
	 * Saves the "never show" choice, creating the settings section the first time.
	 */
	private void setPromptOnRequiredName() {
		IDialogSettings settings = DesignerUIPlugin.getDefault().getDialogSettings();
		IDialogSettings outSection = settings.getSection(DIALOG_BOOLEANS);
		if( outSection == null )
			outSection = settings.addNewSection(DIALOG_BOOLEANS);
		outSection.put(RENAME_BOOLEAN, true);		
	}
	
	public void setData(Object data) {
      // setText raises a modify event, so the flag is restored afterwards; loading data
      // programmatically neither warns nor uses up the one-time prompt.
      boolean bWasDone = notDone;
      notDone = false; // so that no dialog gets kicked out here
	  if (data instanceof String) {
	  	textControl.setText((String)data);
	  }
	  else if (data != null) {
		textControl.setText(data.toString());
	  }
	  else {
	    textControl.setText("");
	  }
	  notDone = bWasDone;
	}

	public void modifyText(ModifyEvent event) {
	  modified = true;
	  // Warns only for a required name whose original value is not the empty string, on an
	  // editable field, before the prompt has been used.
	  if( isRequiredName && notDone == true && !"".equals(originalData) && readOnly==false) {
		  notDone = false;
		  if( getPromptOnRequiredRename() == true ) {
			MessageDialogWithToggle dlg = 
				MessageDialogWithToggle.openWarning(DesignerUIPlugin.getActiveWorkbenchShell(), 
						                        Messages.getString("RestrictedNameTextField.Rename_Builder"), 
						                        Messages.getString("RestrictedNameTextField.Rename_Warinng"), 
						                        Messages.getString("RestrictedNameTextField.Rename_Never_Show"), 
						                        false, null, null);
			if( dlg.getToggleState() == true) {
				setPromptOnRequiredName();
			}
		  }
	 }	  	  
	  BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGING);
	  notifyAllListeners(widgetEvent);
	}
	

  public void initializeWidget(BuilderWidgetContext context) {
    super.initializeWidget(context);
    BuilderCall bCall = context.getBuilderCall();
    if( bCall != null ) {
      BuilderDef bdef = bCall.getBuilderDef();
      // A missing JavaName entry also passes, since only the literal "false" (any case) skips the
      // scan.
      if (!("false".equalsIgnoreCase(bdef.getBuilderDataString("JavaName")))) {
        Iterator iter = bdef.getInputDefinitons().iterator();
        while (iter.hasNext()) {
          Object item = iter.next();
          if (item instanceof XmlBuilderInputDefinition) {
            XmlBuilderInputDefinition biDef = (XmlBuilderInputDefinition)item;
            // Only XML input definitions are checked, and the loop stops at the first required
            // "Name".
            if ("Name".equals(biDef.getName()) && biDef.isRequired()) {
               isRequiredName = true;
               break;
            }
          }
        }
      }
    }
  }
}
