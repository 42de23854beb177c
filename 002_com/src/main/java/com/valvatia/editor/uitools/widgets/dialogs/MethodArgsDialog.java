package com.valvatia.editor.uitools.widgets.dialogs;

import com.valvatia.editor.uitools.widgets.BActionChooser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog that shows a fixed method name and one picker per argument type. On OK it writes "name"
 * or "name(args)".
 */
public class MethodArgsDialog extends BaseMethodArgsDialog
{
  // Data fields
  String[]   argTypes = null;
  JLabel     methodLabel = new JLabel();
  JTextField methodName = new JTextField();
  
  public MethodArgsDialog(Frame frame, BActionChooser chooser, String title, String oldValue, 
                          String[] argTypes, String methodCalls)
  {
    // Envoke the base class constructor
    super(frame, "Define Method Call With Arguments", chooser, methodCalls);
    
    // Set the argument types
    this.argTypes = argTypes;
    
    // Store the title to be either the old value or the new value
    if( (oldValue != null) && (oldValue.startsWith(title)) ) {
      title = oldValue;
    }
    
    // Initialize the dialog
    init(title);
  }
  
  protected final void setHelpFile() {
    helpFile = "factory/product_documentation/designer/action_list.htm#returnAction";
  }
  
  protected final void addSubWidgets()
  {
    // explicit do nothing. the method name is not an widget.
  }
  
  protected final void addFieldsToInputsPanel(String methodCall)
  {
    // Break the method call into its method name and arguments
    String methodNameStr = null;
    String argValues = null;
    
    if(methodCall != null) {
      // "foo(a,b)" gives the name "foo" and argValues "a,b". The substring drops the last
      // character whatever it is, so the call is expected to end with ")". Without "(" there are
      // no argument values.
      int i = methodCall.indexOf('(');
      if( i == -1 ) {
        methodNameStr = methodCall.trim();
      }
      else {
        methodNameStr = methodCall.substring(0, i).trim();
        argValues = methodCall.substring(i + 1, methodCall.length() - 1).trim();
      }
    }
    
    // Add in all of the method name fields (label, text, etc.)
    JPanel entry = new JPanel();
    entry.setLayout(new BoxLayout(entry, BoxLayout.X_AXIS));
    entry.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    methodLabel.setText("Method");
    methodLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
    entry.add(methodLabel);
    methodName.setText(methodNameStr);
    methodName.setEditable(false);
    // A read-only, borderless field on the panel background, so the name reads like a label.
    methodName.setBackground(inputsPanel.getBackground());
    methodName.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    methodName.setRequestFocusEnabled(false);
    entry.add(methodName);
    inputsPanel.add(entry);
    
    // Add in the method argument fields
    addMethodArgumentFields(null, null, argTypes, argValues);
      
    // Now set the preferred size of the method name label so the labels line up
    if (argLabels.length > 0)
    {
      methodLabel.setPreferredSize(new Dimension(argLabels[0].getPreferredSize().width + 25, 21));
      methodLabel.setMinimumSize(new Dimension(argLabels[0].getPreferredSize().width + 25, 21));
    }
  }

  protected final void okButton_actionPerformed(ActionEvent ae)
  {
    // Figure out the method name and arguments and then updateTextField the method
    // call with the new values. Do this by only getting the pieces that are not
    // null and then concatenating them together
    StringBuffer data = new StringBuffer();
    data.append(methodName.getText());
    
    // Now, check to see if we have a method with arguments
    if(methodWithArgsSelected) {
      data.append("(");
      
      // Append the list of argument values
      data.append( getMethodArgumentValuesList() );
      
      data.append(")");
    }

    // Render out the method action and give it to the action chooser
    Object[] pathInfo = { "", "MethodAction", data.toString() };
    chooser.updateTextField(pathInfo);

    // Get rid of the dialog and return
    setVisible(false);
  }
}
