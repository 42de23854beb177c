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

/**
 * Dialog that picks the source of a return action, optionally a method call with argument values.
 */
public class ReturnDialog extends BaseMethodArgsDialog
{
  // Data fields
  public static String              RETURN_ACTION = "Return!";
  private JPanel                    entryPanel = new JPanel();
  private JLabel                    returnLabel = new JLabel();
  protected MethodArgsIndirectValue returnValuePicker = new MethodArgsIndirectValue(this);
    
  public ReturnDialog(Frame frame, String title, BActionChooser chooser, String methodCalls)
  {
    super(frame, "Set Return Value", chooser, methodCalls);
    init(title);
  }

  protected final void setHelpFile()
  {
    helpFile = "factory/product_documentation/designer/action_list.htm#returnAction";
  }

  protected final void addSubWidgets()
  {
    chooser.addSubWidget(returnValuePicker);
  }
  
  protected final void addFieldsToInputsPanel(String data)
  {
    // Add in the return source fields
    entryPanel.setLayout(new BoxLayout(entryPanel, BoxLayout.X_AXIS));
    entryPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
    entryPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    returnLabel.setText("Source:");
    returnLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
    entryPanel.add(returnLabel);

    String refValue = "";
    // The source is the text after the first "Return!", so "Return!x" gives "x". Data shorter than
    // two characters, or without the marker, gives an empty source.
    if (data != null && data.length() > 1)
    {
      int index = data.indexOf(RETURN_ACTION);
      if (index != -1)
      {
        refValue = data.substring(index + RETURN_ACTION.length());
      }
    }
    returnValuePicker.setStringData(refValue);
    returnValuePicker.setPreferredSize(new Dimension(245,21));
    entryPanel.add(returnValuePicker);
    inputsPanel.add(entryPanel);
  }

  protected final void okButton_actionPerformed(ActionEvent ae)
  {
    // Create the string that will store the result
    StringBuffer data = new StringBuffer();
    
    // Check to see if a custom method has been selected
    if(methodWithArgsSelected) {
      String javaMethod = returnValuePicker.getStringData();
      // The picker value is expected to end in "}". That character is dropped, the delimiter and
      // argument values are appended, and the brace is restored, so "${A}" becomes "${A" +
      // DELIMITER + args + "}".
      data.append( javaMethod.substring(0, javaMethod.length()-1) );
      data.append(BaseMethodArgsDialog.DELIMITER);
      data.append( getMethodArgumentValuesList() );
      data.append("}");
    }
    else {
      // Append the text to the data string which begins
      // with the java method name
      data.append(returnValuePicker.getStringData());
    }

    // Render out the method action and give it to the action chooser
    Object[] pathInfo = { "", "Return", data.toString() };
    chooser.updateTextField(pathInfo);

    // Get rid of the dialog and return
    setVisible(false);
  }
}
