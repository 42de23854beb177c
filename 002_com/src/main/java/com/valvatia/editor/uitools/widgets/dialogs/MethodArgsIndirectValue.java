package com.valvatia.editor.uitools.widgets.dialogs;

import com.valvatia.editor.uitools.widgets.BIndirectValue;
import com.valvatia.editor.uitools.widgets.ChooserUtil;

import java.util.List;

/**
 * Picker that asks its dialog to rebuild the argument fields each time the chooser updates it.
 */
public class MethodArgsIndirectValue extends BIndirectValue 
{
  // Data Fields
  private BaseMethodArgsDialog      dialog = null;

  public MethodArgsIndirectValue(BaseMethodArgsDialog dialog)
  {
    this.dialog = dialog;
    // Uses the dialog's args as its own arguments.
    setArguments(dialog.args);
  }

  public void updateTextField(Object[] values)
  {
    // Envoke the base class
    super.updateTextField(values);
    
    // Add in the new method arguments
    dialog.addMethodArgumentFields(this);
  }

  public Object[] chooserGetValue()
  {
    String method = getStringData();
    if(method == null) {
      method = "";
    }
    
    // If this is a MethodCall, strip off all of the extra pieces and just return the method name
    if(method.startsWith("${MethodCall/") && method.endsWith("}")) {
      method = method.substring(2, method.length() - 1);
      int i = method.indexOf(",");
      if(i != -1) {
        method = method.substring(0, i);
      }
    }
    
    // Dots become slashes before path conversion, so "a.b" becomes "a/b".
    method = method.replace('.','/');

    List path = ChooserUtil.convertStringToPath(method);

    if (path != null)
        return path.toArray();
    else
        return null;
  }
}
