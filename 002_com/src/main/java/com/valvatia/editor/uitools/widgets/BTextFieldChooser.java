/*
 * Combines a BTextField with a Chooser button and serves as the chooser's client: the chooser
 * reads the current path through chooserGetValue and returns a chosen path through
 * chooserSetValue. The chosen nodes, minus the root, become text that either replaces the whole
 * field or only its selection, depending on the ReturnFromChooser argument. The dialog is then
 * hidden, focus goes back to the field and an action event is fired. The field and chooser are
 * created only in initialize, so the string-data methods, createRenderer and the filter argument
 * need it to have run.
 */
package com.valvatia.editor.uitools.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class BTextFieldChooser
extends AbstractJPanelWidget
implements Widget, FocusListener, IChooser
{

    protected BTextField textField;
    protected Chooser chooser;
    protected boolean chooserSetValueShouldInsert = false;
    protected String chooserButtonIconName = null;
    /**
     * Border position of the button: EAST by default, WEST when the three-argument constructor is
     * told the button is not on the right.
     */
    protected String chooserDirection = BorderLayout.EAST;
    /**
     * When null, node names are joined with nothing between them.
     */
    protected String textNodeSeparator = null;
    String buttonToolTip=null;
    protected boolean rightAlign = false;

    public BTextFieldChooser()
    {
	super();
    }

    public BTextFieldChooser(String iconName, boolean buttonOnRight, String buttonToolTip) {
	// These settings are only stored here; initialize reads them when it builds the Chooser.
	chooserButtonIconName = iconName;
	rightAlign = buttonOnRight;
	chooserDirection = buttonOnRight ? BorderLayout.EAST : BorderLayout.WEST;
	this.buttonToolTip  = buttonToolTip;
    }


    /*
	* Process key bindings
	*/
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
	boolean returnValue = super.processKeyBinding(ks, e, condition, pressed);

	// If the key was not processed and it is Enter, stop the cell editing so the row is stored
	// NOTE: This assumes that we are a cell editor. If we're not, this procedure is
	// harmless.
	//
	if (returnValue == false)
	{
	    Container c = getParent();
	    if (c instanceof JTable)
	    {
		JTable table = (JTable)c;
		// getKeyChar is compared with VK_ENTER, which matches because the Enter character '\n' and
		// VK_ENTER share the value 10.
		if (table.isEditing() && e.getKeyChar() == KeyEvent.VK_ENTER)
		{
		    // A failure to stop editing is swallowed, so the key binding result is still returned.
		    try	{table.getCellEditor().stopCellEditing();} catch (Exception e2) {}
		}
	    }
	}

	return returnValue;
    }

    /**
     * Set the string representation
     */
    public void setStringData(String data)
    {
	textField.setStringData(data);
    }

    /**
     * Get the string representation
     */
    public String getStringData()
    {
	return textField.getStringData();
    }

    protected void initialize()
    {
	textField = new BTextField();
	textField.setContext(context);
	textField.addFocusListener(this);

	chooser = new Chooser(chooserButtonIconName,buttonToolTip);
	chooser.setClient(this);
	chooser.setRightAlign(rightAlign);

	this.setLayout(new BorderLayout());
	this.add(chooser, chooserDirection);

	this.add(textField, BorderLayout.CENTER);
	this.setPreferredSize(new Dimension(300,25));
    }

    /**
     * Builds a look-alike for table cells: a button with the chooser's icon, or " ... " when there
     * is none, beside a label coloured like the text field; nothing in it is linked to the
     * chooser.
     */
    public java.awt.Component createRenderer(Object value)
    {
	JPanel renderer = new JPanel();

	JButton button = new JButton();
	Icon icon = chooser.getIcon();

	if (icon == null)
	{
	    button.setText(" ... ");
	    button.setFont(new Font("Dialog", Font.PLAIN, 10));
	}
	else	button.setIcon(icon);
	button.setMargin(new Insets(0, 0, 0, 0));
	button.setFocusPainted(false);

	if (chooser.getToolTipText() != null)
	    button.setToolTipText(chooser.getToolTipText());

	JLabel text = new JLabel();
	if (value != null)
	    text.setText(value.toString());
	text.setOpaque(true);
	text.setBackground(textField.getBackground());
	text.setForeground(textField.getForeground());

	renderer.setLayout(new BorderLayout());
	renderer.add(button, chooserDirection);
	renderer.add(text, BorderLayout.CENTER);

	return renderer;
    }

    /**
     * Update the text field contents with the selected reference
     */
    public void updateTextField(Object[] nodes)
    {
	String s = convertPathToString(nodes);
	textField.setText(s);
	chooser.getDialog().setVisible(false);
	chooserRequestFocus();
    }

    protected void insertTextField(Object[] nodes)
    {
	String s = convertPathToString(nodes);
	textField.replaceSelection(s);
	chooser.getDialog().setVisible(false);
	chooserRequestFocus();
    }

    protected String convertPathToString(Object[] nodes)
    {

	// With separator "/", nodes [root, a, b] give "a/b"; with no separator they give "ab"; null or
	// a root-only array gives an empty string.
	String s = "";
	if (nodes != null)
	{
	    // Skip the root node
	    //
	    for ( int i = 1; i < nodes.length; i++)
	    {
		if (textNodeSeparator != null && i > 1)
		    s += textNodeSeparator;
		s += nodes[i].toString();
	    }
	}
	return s;
    }

    /* ****************  IChooser methods ************** */
    public Object[] chooserGetValue()
    {
	List l = ChooserUtil.convertStringToPath(getStringData());
	if(l!=null) return l.toArray();
	else return null;
    }

    public void chooserSetValue(Object[] nodes, boolean isLeaf)
    {
	if (chooserSetValueShouldInsert)
	{
	    insertTextField(nodes);
	}
	else
	    updateTextField(nodes);

        fireActionEvent();
    }

    public void chooserRequestFocus()
    {
	textField.requestFocus();
    }

    /**
     * These IChooser hooks do nothing here, and chooserClientHadFocus always reports false.
     */
    public void chooserSelectAll()
    {
    }

    public boolean chooserClientHadFocus()
    {
	return false;
    }

    public void chooserHandleActionPerformed()
    {
    }

    public Dimension getDefaultSize()
    {
	return new Dimension(200, 25);
    }

    public void setArgument(String name, Object value)
    {
	// ReturnFromChooser and filter are handled here and not passed on; any value but Insert, in
	// any letter case, turns insert mode off.
	if (name.equalsIgnoreCase("ReturnFromChooser") && value != null)
	{
	    String s = value.toString();
	    if (s.equalsIgnoreCase("Insert"))
		chooserSetValueShouldInsert = true;
	    else
		chooserSetValueShouldInsert = false;
	}
	else if (name.equalsIgnoreCase("filter") && value != null)
	    textField.setArgument("filter", value);
	else
	    super.setArgument(name,value);
    }

}
