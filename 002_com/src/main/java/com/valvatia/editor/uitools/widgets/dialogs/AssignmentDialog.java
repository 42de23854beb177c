/*
 * Edits one assignment action, text of the form "Assignment! target = source" or with "+=" to
 * append, using a radio group for the type, a target variable picker and a source picker. The
 * constructor passes the existing text to the base init. That init sets the help file, registers
 * both pickers with the chooser, then calls addFieldsToInputsPanel, which parses the text and lays
 * out the rows. On OK the parts are joined again as target, operator and source. Any method
 * arguments collected by the base dialog are spliced into the source, and the result goes to the
 * chooser as a three-element node array before the dialog hides.
 */
package com.valvatia.editor.uitools.widgets.dialogs;

import com.valvatia.editor.uitools.widgets.BActionChooser;
import com.valvatia.editor.uitools.widgets.BVariableChooser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog box for "Make Assignment" action.
 */

public class AssignmentDialog extends BaseMethodArgsDialog
{

    /**
     * Each label is also its button's action command, so getTypeSymbol can map the selected
     * command back to an operator by comparing it with APPEND_LABEL.
     */
    public static String REPLACE_LABEL = null;
    public static String APPEND_LABEL = null;
    static
    {
        REPLACE_LABEL = "Replace";
        APPEND_LABEL = "Append";
    }

    public static final String ASSIGNMENT_ACTION = "Assignment!";
    public static final String REPLACE_OPERATOR  = "=";
    public static final String APPEND_OPERATOR   = "+=";

    JPanel               typePanel       = new JPanel();
    JLabel               typeLabel       = new JLabel();
    JRadioButton         replaceButton   = new JRadioButton();
    JRadioButton         appendButton    = new JRadioButton();
    ButtonGroup          typeButtonGroup = new ButtonGroup();
    JPanel               targetPanel     = new JPanel();
    JLabel               targetLabel     = new JLabel();
    BVariableChooser     targetPicker    = new BVariableChooser();
    JPanel               sourcePanel     = new JPanel();
    JLabel               sourceLabel     = new JLabel();
    MethodArgsIndirectValue sourcePicker    = new MethodArgsIndirectValue(this);

    public AssignmentDialog(Frame f, String value, BActionChooser chooser, String args)
    {
        super(f, "Make Assignment", chooser, args);
        // Called here and not from the base constructor because the picker and panel fields above
        // are only initialized once super returns; before that they would still be null.
        init(value);
    }

    protected final void setHelpFile()
    {
        this.helpFile = "factory/product_documentation/designer/action_list.htm#assignmentAction";
    }

    protected final void addSubWidgets()
    {
        this.chooser.addSubWidget(this.targetPicker);
        this.chooser.addSubWidget(this.sourcePicker);
    }

    protected final void addFieldsToInputsPanel(String value)
    {
        String target = null;
        String source = null;
        String assignmentType = REPLACE_OPERATOR;
        // Text shorter than two characters, or text without the action marker, leaves target and
        // source null, so both pickers start empty.
        if(value != null && value.length() > 1)
        {
            int nextAction = value.indexOf(ASSIGNMENT_ACTION);
            if(nextAction != -1)
            {
                // Only the text after the marker is searched: "Assignment! x += y" gives the
                // candidate "x += y".
                String candidate = value.substring(nextAction + ASSIGNMENT_ACTION.length()).trim();
                // "+=" is checked first since it also contains "="
                nextAction = candidate.indexOf(APPEND_OPERATOR);
                if(nextAction != -1)
                {
                    this.appendButton.setSelected(true);
                    assignmentType = APPEND_OPERATOR;
                }
                else
                {
                    nextAction = candidate.indexOf(REPLACE_OPERATOR);
                    if(nextAction != -1)
                    {
                        this.replaceButton.setSelected(true);
                        assignmentType = REPLACE_OPERATOR;
                    }
                }
                // nextAction now holds the index of whichever operator matched; for "x += y" it is
                // 2, so target is "x" and the source starts at 2 + 2 = 4, giving "y".
                if(nextAction != -1)
                {
                    target = candidate.substring(0,nextAction).trim();
                    source = candidate.substring(nextAction + assignmentType.length(), candidate.length()).trim();
                }
            }
        }
        // Selects a button whenever no operator was parsed, so one button is always selected and
        // getSelection in okButton_actionPerformed does not return null.
        if(target == null)
            this.replaceButton.setSelected(true);

        this.typeLabel.setText("Assignment Type:");
        this.typeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

        this.replaceButton.setText(REPLACE_LABEL);
        this.replaceButton.setActionCommand(REPLACE_LABEL);
        this.appendButton.setText(APPEND_LABEL);
        this.appendButton.setActionCommand(APPEND_LABEL);

        this.typeButtonGroup.add(this.replaceButton);
        this.typeButtonGroup.add(this.appendButton);

        this.typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
        this.typePanel.setAlignmentX(0.0f);
        this.typePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.typePanel.add(typeLabel);
        this.typePanel.add(replaceButton);
        this.typePanel.add(appendButton);

        this.inputsPanel.add(this.typePanel);

        this.targetLabel.setText("Target Variable:");
        this.targetLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        this.targetPicker.setArgument("SortVariableList", "true");
        this.targetPicker.setStringData(target);

        this.targetPanel.setLayout(new BoxLayout(targetPanel, BoxLayout.X_AXIS));
        this.targetPanel.setAlignmentX(0.0f);
        this.targetPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.targetPanel.add(targetLabel);
        this.targetPanel.add(targetPicker);

        this.inputsPanel.add(this.targetPanel);

        this.sourceLabel.setText("Source:");
        this.sourceLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        this.sourcePicker.setStringData(source);
        // This is the preferred size the base dialog gives each argument picker, so the source row
        // lines up with the argument rows added beneath it.
        this.sourcePicker.setPreferredSize(new Dimension(254, 21));

        this.sourcePanel.setLayout(new BoxLayout(sourcePanel, BoxLayout.X_AXIS));
        this.sourcePanel.setAlignmentX(0.0f);
        this.sourcePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.sourcePanel.add(sourceLabel);
        this.sourcePanel.add(sourcePicker);

        this.inputsPanel.add(this.sourcePanel);
    }

    protected final void okButton_actionPerformed(ActionEvent e)
    {
        String target = targetPicker.getStringData();
        String source = sourcePicker.getStringData();
        String type = typeButtonGroup.getSelection().getActionCommand();

        StringBuffer value = new StringBuffer();
        // If either picker has no value, the action text stays empty but is still sent to the
        // chooser below.
        if(target != null && source != null)
        {
            value.append(target);
            value.append(getTypeSymbol(type));
            // Set by the base addMethodArgumentFields when the chosen source is a method call that
            // takes arguments.
            if(methodWithArgsSelected)
            {
                // Drops the closing brace of the method reference and adds it back after the
                // arguments, so the source "${MethodCall/f}" with arguments a and b becomes
                // "${MethodCall/f,a,b}".
                value.append(source.substring(0, source.length() - 1));
                value.append(DELIMITER);
                value.append(getMethodArgumentValuesList());
                value.append("}");
            }
            else
            {
                value.append(source);
            }
        }

        // Element 1 names the action type, element 2 carries the rebuilt text, and element 0 is
        // left empty.
        Object[] nodes = new Object[3];
        nodes[0] = "";
        nodes[1] = "Assignment";
        nodes[2] = value.toString();

        //Update the action chooser
        chooser.updateTextField(nodes);
        this.setVisible(false);
    }

    /**
     * Any command other than APPEND_LABEL, including null, yields the replace operator "=".
     */
    private String getTypeSymbol(String typeName)
    {
        String symbol = REPLACE_OPERATOR;
        if(typeName != null && typeName.equals(APPEND_LABEL))
            symbol = APPEND_OPERATOR;
        return symbol;
    }

}
