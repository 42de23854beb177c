package com.valvatia.editor.uitools.widgets.dialogs;

import com.valvatia.editor.uitools.widgets.BActionChooser;
import com.valvatia.editor.uitools.widgets.BIndirectValue;
import com.valvatia.editor.uitools.widgets.WidgetUtil;
import com.valvatia.editor.uitools.wrapper.WidgetHelpRequestListener;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base dialog with core functions for displaying and changing method call arguments.
 */

public abstract class BaseMethodArgsDialog extends JDialog
{

	/**
	 * Must be non-null before init and before argument fields are added. Sub-widgets are
	 * registered with it, and it supplies the context for method lookups.
	 */
	BActionChooser chooser = null;
	/**
	 * Subclasses read this on OK to decide whether to splice the argument list into the source
	 * expression.
	 */
	protected boolean methodWithArgsSelected = false;
	/** The delimiter to use to delimit multiple method arguments. */
	public static char DELIMITER = ',';

	protected JPanel    inputsPanel      = new JPanel();
	protected JPanel    buttonsPanel     = new JPanel();
	String[]            argTypes         = null;
	JPanel[]            argPanels        = null;
	JLabel[]            argLabels        = null;
	BIndirectValue[]    argPickers       = null;
	JButton             okButton         = new JButton();
	JButton             cancelButton     = new JButton();
	JButton             helpButton       = new JButton();
	protected String          helpFile 		 = null;
	String              args             = "";

	public BaseMethodArgsDialog(Frame f, String title, BActionChooser chooser)
	{
		this(f, title, chooser, null);
	}

	/**
	 * args may be null. It is handed unchanged to every argument picker.
	 */
	public BaseMethodArgsDialog(Frame f, String title, BActionChooser chooser, String args)
	{
		super(f, title, true);
		this.args = args;
		this.chooser = chooser;
	}

	/**
	 * This runs after construction rather than from the base constructor (AssignmentDialog calls
	 * it at the end of its own), so the subclass's widget fields already exist when the hooks
	 * below use them.
	 */
	public void init(String value)
	{
		// Must come before initDialog, because the help listener receives the helpFile value at
		// the time it is built.
		setHelpFile();
		addSubWidgets();
		// A failure is only printed, so the dialog can end up partly built.
		try
		{
			initDialog(value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * set the help file (specific for the dialog for help tables)
	 */
	protected abstract void setHelpFile();

	protected abstract void addSubWidgets();

	private void initDialog(String value) throws Exception
	{
		inputsPanel.setLayout(new BoxLayout(inputsPanel,BoxLayout.Y_AXIS));
		inputsPanel.setAlignmentY( (float) 0.0);
		inputsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Subclass fields go in before the button row is created.
		addFieldsToInputsPanel(value);
		okButton.setText("OK");
		okButton.setBounds(new Rectangle(70, 36, 79, 27));
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okButton_actionPerformed(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.setBounds(new Rectangle(154, 36, 79, 27));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButton_actionPerformed(e);
			}
		});
		helpButton.setText("Help");
		helpButton.setBounds(new Rectangle(237, 36, 79, 27));
		helpButton.addActionListener(new WidgetHelpRequestListener(this, helpFile));
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		buttonsPanel.add(helpButton);

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(inputsPanel, BorderLayout.CENTER);
		contentPanel.add(buttonsPanel, BorderLayout.SOUTH);
		getContentPane().add(contentPanel);
		setResizable(false);
	}

	/**
	 * Add the dialog's specific GUI components on the panel.
	 */
	protected abstract void addFieldsToInputsPanel(String value);

	/**
	 * Handles the user's choice. Build the new expression.
	 */
	protected abstract void okButton_actionPerformed(ActionEvent e);

	protected void cancelButton_actionPerformed(ActionEvent e)
	{
		setVisible(false);
	}

	/**
	 * A helper method used to add method call argument fields. This method is called when users select a method name from
	 * the combobox. If the selected method has any arguments, display as many textfields as the number of
	 * arguments. The number of arguments is retrieved from the method description provided by the inforep.
	 */
	protected void addMethodArgumentFields(MethodArgsIndirectValue source)
	{
		// Reset first, so choosing a plain variable or a method with no arguments leaves it false.
		methodWithArgsSelected = false;
		if(source != null)
		{
			String indvalue = source.getStringData();

			//If user selects an item from the method chooser. The string
			//data will start with ${MethodCall/
			if(indvalue != null && indvalue.startsWith("${MethodCall/"))
			{
				// 13 is the length of "${MethodCall/", and the last character dropped is the
				// closing brace. For example "${MethodCall/getX}" gives "getX".
				String methodName = indvalue.substring(13, indvalue.length() - 1);
				String[] args = getMethodArgumentTypes(methodName);
				// getMethodArgumentTypes never returns null, so length can be read directly.
				if(args.length > 0)
				{
					methodWithArgsSelected = true;
					// No argument values are passed, so the new fields start empty.
					addMethodArgumentFields(source.getName(), methodName, args, null);
				}
			}
			else
			{
				//User select or autocompleted a normal string variable.
				//In this case, we need to remove any argument or label that
				//was displayed
				removeMethodArgumentFields(source.getName());
			}
			// Resize the dialog to fit the rows that were added or removed.
			this.repaint();
			this.validate();
			pack();
			this.show();
		}
	}

	/**
	 * Make selected method arguments editable. Create as many textfields are there are arguments and display them
	 * beneath the combobox.The behavior of this method depends on the method argument values (i.e. the string following
	 * the method name enclosed in braces {}). If no braces are specified, then just display the method arguments.
	 * Otherwise parse the comma delimited string and distribute the values into the argument text fields. Those values
	 * can be static variables that follow webasile's syntax.
	 */
	protected void addMethodArgumentFields(String sourceName, String methodName, String[] args, String argValues)
	{
		// Stored even when the method returns early below.
		this.argTypes = args;
		methodWithArgsSelected = false;
		if(this.inputsPanel == null || args == null)
		{
			//do not allow to add argument fields
			return;
		}

		if(args.length > 0)
			methodWithArgsSelected = true;

		//remove any exisiting argument fields
		removeMethodArgumentFields(sourceName);

		//parse argument values
		Vector parsedArgs = parseMethodArguments(argValues);
		// The old panels are removed above while argPanels still refers to them. Only after that
		// are the arrays replaced.
		argPanels = new JPanel[args.length];
		argLabels = new JLabel[args.length];
		argPickers = new BIndirectValue[args.length];
		Dimension labelMaxDimension = new Dimension(0,0);
		for (int argIndex = 0; argIndex < args.length; argIndex++)
		{
			argPanels[argIndex] = new JPanel();
			argPanels[argIndex].setLayout(new BoxLayout(argPanels[argIndex], BoxLayout.X_AXIS));
			argPanels[argIndex].setAlignmentX((float) 0.0);
			argPanels[argIndex].setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			argLabels[argIndex] = new JLabel(args[argIndex]);
			argLabels[argIndex].setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			if(argLabels[argIndex].getPreferredSize().width > labelMaxDimension.width)
				labelMaxDimension = new Dimension(argLabels[argIndex].getPreferredSize());
			argPanels[argIndex].add(argLabels[argIndex]);
			argPickers[argIndex] = new BIndirectValue();
			argPickers[argIndex].setArguments(this.args);
			argPickers[argIndex].setPreferredSize(new Dimension(254, 21));
			// Each new picker is registered with the chooser just like the dialog's own pickers.
			this.chooser.addSubWidget(argPickers[argIndex]);
			// Fields beyond the parsed values stay blank, and parsed values beyond the argument
			// count are ignored.
			if(parsedArgs.size() >= argIndex + 1)
				argPickers[argIndex].setStringData((String)parsedArgs.get(argIndex));
			argPanels[argIndex].add(argPickers[argIndex]);
			inputsPanel.add(argPanels[argIndex]);
		}
		// Labels get the widest label's width and a height of 21, matching the 254x21 pickers
		// beside them.
		labelMaxDimension = new Dimension(labelMaxDimension.width,21);
		for (int i = 0; i < argLabels.length; i++)
		{
			argLabels[i].setPreferredSize(new Dimension(labelMaxDimension));
		}
	}

	/**
	 * Returns an array of string containing the types of the specified method.
	 */
	private String[] getMethodArgumentTypes(String methodName)
	{
		WebApp webApp = WidgetUtil.getWebApp(this.chooser.getContext());
		String[] arg = null;
		MethodInfoHelper mi = new MethodInfoHelper(webApp, methodName);
		arg = mi.getArgumentTypes();
		// A null type list becomes an empty array, so callers can treat it as "no arguments".
		if(arg == null)
			arg = new String[0];
		return arg;
	}

	/**
	 * Remove all argument labels and fields. This method is invoked when the selected method has no arguments.
	 */
	protected void removeMethodArgumentFields(String sourceName)
	{
		if(argPanels != null)
		{
			for (int i = 0; i < argPanels.length; i++)
			{
				inputsPanel.remove(argPanels[i]);
			}
		}
	}

	/**
	 * Sets preferred label width of the specified array of JLabels to the maximal width.
	 */
	protected void setPreferredLabelWidth(JLabel[] labels)
	{
		if(labels != null)
		{	
			//	Make all label fields lineup with the longest one
			Dimension labelMaxDimension = new Dimension(0,0);
			// Each label receives its own Dimension copy, so a later change to one label's size
			// cannot affect the others.
			for (int i = 0; i < labels.length; i++)
			{
				if(labels[i].getPreferredSize().width > labelMaxDimension.width)
					labelMaxDimension = new Dimension(labels[i].getPreferredSize());
			}
					
			for (int i = 0; i < labels.length; i++)
			{
				labels[i].setPreferredSize(new Dimension(labelMaxDimension));
			}
		}
	}

	/**
	 * Returns a list of argument values delimited by the comma character. For example ${a},54,${b} It escapes the , in
	 * the value.
	 */
	protected String getMethodArgumentValuesList()
	{
		return getMethodArgumentValuesList(this.argPickers);
	}

	/**
	 * Returns a list of argument values delimited by the comma character. For example ${a},54,${b} It escapes the , in
	 * the value.
	 * 
	 * @param values list of values to make into a list
	 * @return corrected string
	 */
	protected String getMethodArgumentValuesList(BIndirectValue[] values)
	{
		StringBuffer list = new StringBuffer();
		if(values != null)
		{
			// Example: the values "a,b" and "${v}" give "a\,b,${v}".
			for (int i = 0; i < values.length; i++)
			{
				if(i > 0)
				{
					list.append(DELIMITER);
				}
				// escapeValues requires a non-null string.
				String fldVal = escapeValues(values[i].getStringData());
				list.append(fldVal);
			}
		}
		return list.toString();
	}

	/**
	 * Escape command delimiters in a string.
	 */
	protected String escapeValues(String decoded)
	{
		// This is the inverse of parseMethodArguments. ',', '!', '\\', '\'' and '"' each get a
		// leading backslash, so "a,b!c" becomes "a\,b\!c".
		StringBuffer encoded = new StringBuffer();

		for (int i = 0; i < decoded.length(); i++)
		{
			char k = decoded.charAt(i);
			if(k == ',')
			{
				encoded.append("\\,");
			}
			else if(k == '!')
			{
				encoded.append("\\!");
			}
			else if(k == '\\')
			{
				encoded.append("\\\\");
			}
			else if(k == '\'')
			{
				encoded.append("\\'");
			}
			else if(k == '"')
			{
				encoded.append("\\\"");
			}
			else
			{
				encoded.append(k);
			}
		}
		return encoded.toString();
	}

	/**
	 * This method separate a comma-delimited list of argument values into a vector of strings.
	 */
	protected Vector parseMethodArguments(String argList)
	{
		// Null or empty input gives an empty vector. Any other input gives at least one element,
		// because the last segment is always added. Example: "a\,b, 5 ,${x}" gives ["a,b", "5",
		// "${x}"], and "a," gives ["a", ""].
		Vector argVector = new Vector();
		StringBuffer arg = new StringBuffer();
		if(argList == null || argList.length() <= 0)
		{
			return argVector;
		}

		StringCharacterIterator iter = new StringCharacterIterator(argList);
		for (char c = iter.first(); c != CharacterIterator.DONE; c = iter.next())
		{
			if(c == '\\')
			{
				// The character after a backslash is consumed here. Unknown escapes are kept as
				// both characters, so "\n" stays as a backslash followed by 'n'.
				char n = iter.next();
				if(n == '\\')
				{
					arg.append('\\');
				}
				else if(n == ',')
				{
					arg.append(',');
				}
				else if(n == '!')
				{
					arg.append('!');
				}
				else if(n == '\'')
				{
					arg.append('\'');
				}
				else if(n == '"')
				{
					arg.append('"');
				}
				else
				{
					arg.append(c);
					arg.append(n);
				}
			}
			else if(c == ',')
			{
				// Values are trimmed, so leading and trailing blanks inside an argument are lost.
				argVector.add(arg.toString().trim());
				arg.delete(0, arg.length());
			}
			else
			{
				arg.append(c);
			}
		}
		argVector.add(arg.toString().trim());
		return argVector;
	}
}
