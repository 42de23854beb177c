package com.valvatia.editor.uitools.widgets.dialogs;

import com.valvatia.builders.webapp.methods.ActionListConditional;
import com.valvatia.builders.webapp.ui.ConditionalActionCoordinator;
import com.valvatia.editor.uitools.widgets.BActionChooser;
import com.valvatia.editor.uitools.widgets.BComboBox;
import com.valvatia.editor.uitools.widgets.BIndirectValue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that builds a conditional action from a value, a comparison type, up to two comparison
 * values and a compare-as mode. Which comparison value rows are shown depends on how many
 * arguments the chosen comparison type takes.
 */
public class ConditionalActionDialog extends BaseMethodArgsDialog
{
  // Constants
  private static final String   COMPARISON_TYPE_LIST_LABELS = "is not false/null,is false/null,is equal to,is not equal to,is greater than,is less than,is between,matches regular expression";
  /**
   * Each label list and its data list are parallel: the Nth label stands for the Nth data token.
   * convertListLabelToIndex returns positions in the data list, so the two lists must keep the
   * same order and count.
   */
  private static final String   COMPARISON_TYPE_LIST_DATA = "IS_TRUE,IS_FALSE,IS_EQUAL,IS_NOT_EQUAL,IS_GREATER_THAN,IS_LESS_THAN,IS_BETWEEN,MATCHES";
  private static final String   COMPARE_AS_LIST_LABELS = "automatic,as strings,as case-insensitive strings,as numbers";
  private static final String   COMPARE_AS_LIST_DATA = "AUTO,STRINGS,NO_CASE,NUMBERS";

  // Data Fields
  private JPanel                valuePanel = new JPanel();
  private JLabel                valueLabel = new JLabel();
  private MethodArgsIndirectValue valuePicker = new MethodArgsIndirectValue(this);
  private JPanel                comparisonTypePanel = new JPanel();
  private JLabel                comparisonTypeLabel = new JLabel();
  private ComparisonTypeComboBox   comparisonTypeValue = new ComparisonTypeComboBox(this);
  private JPanel                comparisonValuePanel = new JPanel();
  private JLabel                comparisonValueLabel = new JLabel();
  private MethodArgsIndirectValue comparisonValuePicker = new MethodArgsIndirectValue(this);
  private JPanel                comparisonValue2Panel = new JPanel();
  private JLabel                comparisonValue2Label = new JLabel();
  private MethodArgsIndirectValue comparisonValue2Picker = new MethodArgsIndirectValue(this);
  private JPanel                compareAsPanel = new JPanel();
  private JLabel                compareAsLabel = new JLabel();
  private BComboBox             compareAsValue = new BComboBox();

  // Method Argument Value related data fields
  JPanel[]                      valuePanels = { new JPanel(), new JPanel(), new JPanel() };
  JPanel[][]                    valueArgPanels = { null, null, null };
  JLabel[][]                    valueArgLabels = { null, null, null };
  BIndirectValue[][]            valueArgPickers = { null, null, null };
  /**
   * Positions here match VALUE, COMPARISON_VALUE and COMPARISON_VALUE2 and the slots of
   * valuePanels and the valueArg arrays. The pickers are named from this array so
   * convertValueNameToInt can map a picker back to its slot.
   */
  private final static String[] VALUE_NAMES = { "Value", "ComparisonValue", "ComparisonValue2" };
  private final static int      VALUE = 0;
  private final static int      COMPARISON_VALUE = 1;
  private final static int      COMPARISON_VALUE2 = 2;


  public ConditionalActionDialog(Frame frame, String title, BActionChooser chooser, String methodCalls)
  {
    super(frame, "Define Conditional Action", chooser, methodCalls);
    init(title);
  }

  protected final void setHelpFile() {
    helpFile = "factory/product_documentation/designer/action_list.htm#assignmentAction";
  }

  protected final void addSubWidgets()
  {
    chooser.addSubWidget(valuePicker);
    chooser.addSubWidget(comparisonTypeValue);
    chooser.addSubWidget(comparisonValuePicker);
    chooser.addSubWidget(comparisonValue2Picker);
    chooser.addSubWidget(compareAsValue);
  }

  protected final void addFieldsToInputsPanel(String value)
  {
    // Create the conditional action object
    ActionListConditional action = new ActionListConditional();
    
    // Create the local data fields
    String strValue = "";
    String strComparisonValue = "";
    String strComparisonValue2 = "";
    String strComparisonType = "";
    // AUTO is the default when no value is given, and it matches the fallback used when OK is
    // pressed.
    String strCompareAs = "AUTO";
    
    // Parse the given value, if there is one
    if(  (value != null) && (value.length() != 0)  )
    {
      // An IllegalArgumentException is swallowed. Fields read before the throw keep their parsed
      // values and the rest keep the defaults, so a bad value still opens the dialog.
      try {
        action.parse(value);
        strValue = action.getFirstValue();
        strComparisonValue = action.getSecondValue();
        strComparisonValue2 = action.getThirdValue();
        strComparisonType = action.getComparisonType();
        strCompareAs = action.getCompareAs();
      }
      catch (IllegalArgumentException e) {}
    }
    
    // Add the primary value controls
    initPanel( valuePanel );
    valueLabel.setText("Value");
    valuePanel.add(valueLabel);
    valuePicker.setName(VALUE_NAMES[VALUE]);
    valuePicker.setPreferredSize( new Dimension(254, 21) );
    valuePicker.setStringData(strValue);
    valuePanel.add( valuePicker );
    initValuePanel(valuePanels[VALUE]);
    valuePanels[VALUE].add(valuePanel);
    inputsPanel.add( valuePanels[VALUE] );
    
    // Add the comparison type fields to the dialog
    initPanel(comparisonTypePanel);
    comparisonTypeLabel.setText("Comparison Type");
    comparisonTypePanel.add(comparisonTypeLabel);
    comparisonTypeValue.setArgument("listLabels", COMPARISON_TYPE_LIST_LABELS);
    comparisonTypeValue.setArgument("listData", COMPARISON_TYPE_LIST_DATA);
    comparisonTypeValue.setArgument("isEditable", "false");
    comparisonTypePanel.add(comparisonTypeValue);
    inputsPanel.add(comparisonTypePanel);
    
    // Add the comparison value picker
    initPanel(comparisonValuePanel);
    comparisonValueLabel.setText("Comparison Value");
    comparisonValuePanel.add(comparisonValueLabel);
    comparisonValuePicker.setName(VALUE_NAMES[COMPARISON_VALUE]);
    comparisonValuePicker.setPreferredSize( new Dimension(254, 21) );
    comparisonValuePicker.setStringData(strComparisonValue);
    comparisonValuePanel.add(comparisonValuePicker);
    // Hidden until the comparison type is selected at the end of this method, which decides the
    // visibility.
    comparisonValuePanel.setVisible(false);
    initValuePanel(valuePanels[COMPARISON_VALUE]);
    valuePanels[COMPARISON_VALUE].add(comparisonValuePanel);
    inputsPanel.add(valuePanels[COMPARISON_VALUE]);
    
    // Add the second comparison value picker
    initPanel(comparisonValue2Panel);
    comparisonValue2Label.setText("Comparison Value 2");
    comparisonValue2Panel.add(comparisonValue2Label);
    comparisonValue2Picker.setName(VALUE_NAMES[COMPARISON_VALUE2]);
    comparisonValue2Picker.setPreferredSize( new Dimension(254, 21) );
    comparisonValue2Picker.setStringData(strComparisonValue2);
    comparisonValue2Panel.add(comparisonValue2Picker);
    comparisonValue2Panel.setVisible(false);
    initValuePanel(valuePanels[COMPARISON_VALUE2]);
    valuePanels[COMPARISON_VALUE2].add(comparisonValue2Panel);
    inputsPanel.add(valuePanels[COMPARISON_VALUE2]);
    
    // Add the compare as value to the dialog
    initPanel(compareAsPanel);
    compareAsLabel.setText("Compare As");
    compareAsPanel.add(compareAsLabel);
    compareAsValue.setArgument("listLabels", COMPARE_AS_LIST_LABELS);
    compareAsValue.setArgument("listData", COMPARE_AS_LIST_DATA);
    compareAsValue.setArgument("isEditable", "false");
    // A compare-as value that is not in COMPARE_AS_LIST_DATA gives index -1.
    compareAsValue.setSelectedIndex( convertListLabelToIndex(strCompareAs, COMPARE_AS_LIST_DATA) );
    compareAsPanel.add(compareAsValue);
    inputsPanel.add(compareAsPanel);
    
    // Set all labels to the same preferred size
    valueLabel.setPreferredSize( new Dimension( comparisonValue2Label.getPreferredSize() ) );
    comparisonTypeLabel.setPreferredSize( new Dimension( comparisonValue2Label.getPreferredSize() ) );
    comparisonValueLabel.setPreferredSize( new Dimension( comparisonValue2Label.getPreferredSize() ) );
    compareAsLabel.setPreferredSize( new Dimension( comparisonValue2Label.getPreferredSize() ) );
    
    // Finally, set the value of the comparison type (which will force the
    // comparison value fields to be displayed or hidden
    comparisonTypeValue.setSelectedIndex( convertListLabelToIndex(strComparisonType, COMPARISON_TYPE_LIST_DATA) );
  }
  
  /**
   * Horizontal row with 10 pixel padding. Left alignment keeps the rows flush inside the vertical
   * inputs panel. A null panel is ignored.
   */
  private void initPanel(JPanel p)
  {
    if(p != null) {
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
      p.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }
  }
  
  /**
   * Vertical, unpadded container that holds one value row followed by the argument rows of any
   * method chosen for that value.
   */
  private void initValuePanel(JPanel p)
  {
    if(p != null) {
      p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
      p.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      p.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }
  }

  protected final void okButton_actionPerformed(ActionEvent ae)
  {
    // Determine the compare as value
    String compareAs = compareAsValue.getStringData();
    if( (compareAs == null) || (compareAs.equals(""))) {
        compareAs = "AUTO";
    }

    // Now create the conditional action object
    ActionListConditional action = new ActionListConditional();
    action.setComparisonType( comparisonTypeValue.getStringData() );
    action.setCompareAs(compareAs);
    action.setFirstValue( withMethodArguments(valuePicker.getStringData(), VALUE) );
    action.setSecondValue( withMethodArguments(comparisonValuePicker.getStringData(), COMPARISON_VALUE) );
    action.setThirdValue( withMethodArguments(comparisonValue2Picker.getStringData(), COMPARISON_VALUE2) );
    
    // Render out the method action and give it to the action chooser
    Object[] pathInfo = { "", "Conditional", action.render() };
    chooser.updateTextField(pathInfo);

    // Get rid of the dialog and return
    setVisible(false);
  }
  
  /**
   * Puts the argument values of a method chosen for the slot into its reference, so
   * "${MethodCall/calc}" with arguments a and b gives "${MethodCall/calc(a,b)}".
   */
  private String withMethodArguments(String value, int slot)
  {
    if(valueArgPickers[slot] == null || !value.startsWith("${MethodCall/") || !value.endsWith("}") || value.indexOf('(') >= 0) {
      return value;
    }
    return value.substring(0, value.length() - 1) + "(" + getMethodArgumentValuesList(valueArgPickers[slot]) + ")}";
  }

  /**
   * Shows rows by argument count: 1 shows only Value, 2 also shows Comparison Value, and 3 or more
   * also shows Comparison Value 2.
   */
  private void setComparisonValuesVisibility(String comparisonType)
  {
    // Figure out how many arguments we should display
    int numArgs = ConditionalActionCoordinator.getArgumentCount(comparisonType);
    
    // Now, figure out which ones to show
    if(numArgs < 3) {
      comparisonValue2Panel.setVisible(false);
    }
    else {
      comparisonValue2Panel.setVisible(true);
    }
    
    if(numArgs < 2) {
      comparisonValuePanel.setVisible(false);
    }
    else {
      comparisonValuePanel.setVisible(true);
    }
    
    // If the dialog is showing, let's repaint things
    if(isShowing()) 
    {
        repaint();
        validate();
        pack();
        show();
    }
  }

  /**
   * The name selects one of the three value slots. A null or unknown name returns early, but
   * argTypes is recorded first. methodWithArgsSelected is a single flag for all slots, so it
   * reflects only the most recent call that got past the name check.
   */
  protected void addMethodArgumentFields(String name, String javaMethod, String[] argTypes, String argValues)
  {
    // Record the argument types
    this.argTypes = argTypes;
    
    // Figure out which part of the dialog we are dealing with
    int panelIndex = convertValueNameToInt(name);
    if(panelIndex == -1) {
      return;
    }

    // By default, assume the user does not select a method that takes arguments
    methodWithArgsSelected = false;

    // Local Data Fields
    StringTokenizer tokens = null;

    if (inputsPanel != null && argTypes != null)
    {
      // First remove all the existing arguments
      removeMethodArgumentFields(name);

      // Now add in the new arguments, if there are any
      valueArgPanels[panelIndex] = new JPanel[argTypes.length];
      valueArgLabels[panelIndex] = new JLabel[argTypes.length];
      valueArgPickers[panelIndex] = new BIndirectValue[argTypes.length];

      // Check to see if we have any arguments passed in
      if (argTypes.length > 0) {
        // Record that we are using a method with arguments
        methodWithArgsSelected = true;
        
        // Add a border to the jpanel that contains all the method calls
        valuePanels[panelIndex].setBorder( BorderFactory.createEtchedBorder() );
      }
      else {
        // Add no border to the whole panel
        valuePanels[panelIndex].setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
      }

      // Now create a StringTokenizer to help us parse the argValues and loop through
      // them one by one
      if (argValues != null && argValues.length() != 0)
      {
        // Argument values are split on commas and handed out in order. With "a,b" and three
        // argument types, the third picker stays empty. Extra tokens are ignored.
        tokens = new StringTokenizer(argValues, ",");
      }
      
      // Track the size of the widest label
      Dimension dim = new Dimension(0,0);

      // Loop through the argTypes array and create the values
      for (int i = 0; i < argTypes.length; i++) {
        valueArgPanels[panelIndex][i] = new JPanel();
        valueArgPanels[panelIndex][i].setLayout(new BoxLayout(valueArgPanels[panelIndex][i], BoxLayout.X_AXIS));
        valueArgPanels[panelIndex][i].setAlignmentX(JComponent.LEFT_ALIGNMENT);
        valueArgPanels[panelIndex][i].setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
  
        valueArgLabels[panelIndex][i] = new JLabel(argTypes[i]);
        valueArgLabels[panelIndex][i].setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        if (valueArgLabels[panelIndex][i].getPreferredSize().width > dim.width)
        {
          dim = new Dimension(valueArgLabels[panelIndex][i].getPreferredSize());
        }
        valueArgPanels[panelIndex][i].add(valueArgLabels[panelIndex][i]);
  
        valueArgPickers[panelIndex][i] = new BIndirectValue();
        valueArgPickers[panelIndex][i].setPreferredSize(new Dimension(254, 21));
        chooser.addSubWidget(valueArgPickers[panelIndex][i]);

        // Set the value of the picker to the appropriate token, if we have one
        if (tokens != null && tokens.hasMoreTokens())
        {
          valueArgPickers[panelIndex][i].setStringData(tokens.nextToken());
        }
        
        valueArgPanels[panelIndex][i].add(valueArgPickers[panelIndex][i]);
        
        // Add this argument panel to the main panel
        valuePanels[panelIndex].add(valueArgPanels[panelIndex][i]);
      }
  
      // Every argument label takes the widest label's width, with height fixed at 21 to match the
      // 254x21 pickers.
      dim = new Dimension(dim.width, 21);
      for (int i = 0; i < valueArgLabels[panelIndex].length; i++)
      {
        valueArgLabels[panelIndex][i].setPreferredSize(new Dimension(dim));
      }
    }
  }

  /**
   * Only detaches the rows from the slot's panel. The arrays are replaced on the next
   * addMethodArgumentFields call.
   */
  protected void removeMethodArgumentFields(String name)
  {
    // Figure out which part of the dialog we are dealing with
    int panelIndex = convertValueNameToInt(name);
    if(panelIndex == -1) {
      return;
    }

    // Remove all of the argPanels from the inputsPanel
    if (valueArgPanels[panelIndex] != null)
    {
      for (int i = 0; i < valueArgPanels[panelIndex].length; i++)
      {
        valuePanels[panelIndex].remove(valueArgPanels[panelIndex][i]);
      }
    }
  }
  
  /**
   * Returns the slot index of a value name, or -1 for null or an unknown name.
   */
  private int convertValueNameToInt(String name)
  {
    if(name != null) {
      for(int i = 0; i < VALUE_NAMES.length; i++) {
        if( VALUE_NAMES[i].equals(name) ) {
          return i;
        }
      }
      return -1;
    }
    else
      return -1;
  }
  
  /**
   * Returns the position of label among the comma-separated tokens of listData, or -1 if it is
   * absent. A null label never matches.
   */
  private int convertListLabelToIndex(String label, String listData)
  {
    // Local data fields
    int index = 0;
    StringTokenizer st = new StringTokenizer(listData, ",");
    
    // Loop through the list data until there is nothing left
    while( st.hasMoreTokens() ) {
      if( st.nextToken().equals(label) ) {
        return index;
      }
      index++;
    }
    
    // If we made it here, we have an error
    return -1;
  }

  /**
   * Combo box that refreshes the comparison value rows whenever its selection is set. A null
   * selection skips the refresh.
   */
  public static class ComparisonTypeComboBox extends BComboBox 
  {
    // Data Fields
    final ConditionalActionDialog dialog;
    
    // Constructor Method
    public ComparisonTypeComboBox(ConditionalActionDialog dialog)
    {
      this.dialog = dialog;
    }

    // Overidden methods
    public void setSelectedItem(Object obj)
    {
      super.setSelectedItem(obj);
      if(obj != null) {
        dialog.setComparisonValuesVisibility( getStringData() );
      }
    }
  }

}
