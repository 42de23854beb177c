/*
 * Edits an assignment action string of the form "Assignment!var=rhs" (replace) or
 * "Assignment!var+=rhs" (append). createDialogData splits any initial value into target name, mode
 * and right-hand side, then builds a mode radio box (only when mode choice is allowed), a variable
 * picker and a source input, each seeded with its part. dialogOK joins the three widget values
 * back into the same form through formatAssignment, and isValidInputState allows OK only when a
 * target name is present.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IBuilderWidget;
import com.valvatia.editor.EditorFactory;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AssignmentActionDialog extends AbstractInputDialog {
	private static final String TITLE = Messages.getString("AssignmentActionDialog.Make_Assignment_1"); //$NON-NLS-1$
	private static final String RADIO_WIDGET_ID = "com.valvatia.widget.RadioBox"; //$NON-NLS-1$
	/**
	 * Comma-separated labels for the radio box. Their order must match the "listData" built from
	 * MODE_REPLACE and MODE_APPEND.
	 */
	private static final String MODE_LABELS = Messages.getString("AssignmentActionDialog.Replace,Append_4"); //$NON-NLS-1$
	private static final String MODE_REPLACE = "REPLACE"; //$NON-NLS-1$
	private static final String MODE_APPEND = "APPEND"; //$NON-NLS-1$
	private static final int DIALOG_WIDTH = 440;
	/**
	 * Default picker widget. The second constructor replaces it, and an "ID" in the context's
	 * "variableWidget" XML replaces both in createDialogData.
	 */
	private String variableWidgetID = "com.valvatia.widget.Reference"; //$NON-NLS-1$
	
	GenericWidgetInput modeSelector;
	VariablePickerInput variableName;
	IndirectInput sourceValue;
	String initialValue;
	private boolean chooseMode = true;
	
	public AssignmentActionDialog(Shell parent, IBuilderWidget widget, boolean allowModeChoice, String initialValue) {
		super(parent, TITLE, widget);
		this.initialValue = initialValue;
		// When false, no mode selector is created and dialogOK always uses MODE_REPLACE.
		chooseMode  = allowModeChoice;
		setLocationRelativeToChooser(shell, widget, DIALOG_WIDTH);
	}
	
	public AssignmentActionDialog(Shell parent, IBuilderWidget widget, boolean allowModeChoice, String variableWidgetID, String initialValue) {
		this(parent, widget, allowModeChoice, initialValue);
		this.variableWidgetID = variableWidgetID;
	}
	
	protected void createDialogData() {
		Composite parent = new SizedComposite(shell, SWT.NONE, DIALOG_WIDTH, 100);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		parent.setLayoutData(gridData);
				
		// Split an existing "Assignment!var=rhs" or "Assignment!var+=rhs" value into its parts
		String rhs = "";  //$NON-NLS-1$
		String mode = MODE_REPLACE;
		String varName = "";  //$NON-NLS-1$
		if (initialValue != null && initialValue.length() != 0) {
			int iBang = initialValue.indexOf('!');
			// A '!' at index 0 is ignored, leaving every part empty. Example:
			// "Assignment!count+=1" gives iBang 10 and varName "count+=1". iEq is then 6 and rhs
			// is "1", the '+' at index 5 selects APPEND, and varName becomes "count". Without any
			// '=', the whole text after '!' is the name and rhs stays empty.
			if (iBang > 0) {
				varName = initialValue.substring(iBang + 1).trim();
				int iEq = varName.indexOf('=');
				if (iEq > 0) {
					rhs = varName.substring(iEq + 1);
					if (varName.charAt(iEq - 1) == '+') {
						mode = MODE_APPEND;
						varName = varName.substring(0, iEq - 1);
					} else {
						varName = varName.substring(0, iEq);
					}
				}						
			}
		}		
		if (chooseMode) {
			Map modeArgs = new HashMap();
			modeArgs.put("listLabels", MODE_LABELS); //$NON-NLS-1$
			modeArgs.put("listData", MODE_REPLACE + ',' + MODE_APPEND); //$NON-NLS-1$
			// The initial selection is the parsed mode, which is REPLACE unless the initial value
			// used "+=".
			modeSelector = new GenericWidgetInput(parent, Messages.getString("AssignmentActionDialog.Assignment_Type_12"), RADIO_WIDGET_ID, modeArgs, mode); //$NON-NLS-1$
		}

		Map args = widget.getContext().getArguments();		
		Map varArgs = new HashMap(args);
		if (varArgs == null) {
			varArgs = new HashMap();
		}
		// When this argument is an IXml, its own arguments configure the picker. Otherwise a fixed
		// set of defaults is used.
		Object sw = args.get("variableWidget"); //$NON-NLS-1$		
		Map subargs = new HashMap();
		if (sw != null && sw instanceof IXml){
			subargs = EditorFactory.getArguments((IXml) sw);		
			Object o = subargs.get("ID"); //$NON-NLS-1$
			if (o != null) {
				variableWidgetID = o.toString();
			}
		} else {
			// Defaults set "inputs", "methods", "java" and "useCurlyBrace" to "false" and the
			// title to "Variables", plus one more localized key/value pair.
			subargs.put("inputs", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			subargs.put("methods", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			subargs.put("java", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			subargs.put("title", "Variables"); //$NON-NLS-1$ //$NON-NLS-2$
			subargs.put("useCurlyBrace", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			subargs.put(Messages.getString("AssignmentActionDialog.10"), Messages.getString("AssignmentActionDialog.11")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Entries from subargs replace context arguments with the same key. The source input below
		// still gets the unmerged context arguments.
		varArgs.putAll(subargs);
		variableName = new VariablePickerInput(parent, Messages.getString("AssignmentActionDialog.Target_Variable_13"), variableWidgetID, varArgs, varName); //$NON-NLS-1$
		
		sourceValue = new IndirectInput(parent, Messages.getString("AssignmentActionDialog.Source_14"), rhs, args); //$NON-NLS-1$
		Text text = sourceValue.getControl();
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(gridData);

	}

	protected void dialogOK() {
		// The radio widget is read only when it exists; otherwise the mode falls back to REPLACE,
		// so no append form is produced when mode choice is off.
		String mode = chooseMode ? (String) modeSelector.getWidget().getData() : MODE_REPLACE;
		setSelectedValue(formatAssignment((String) variableName.getWidget().getData(), mode, (String) sourceValue.getWidget().getData()));
	}
	
	public String getReturnValue() {
		return getSelectedValue();
	}
	
	private String formatAssignment(String varName, String assignType, String rhs) {
		// rhs must be non-null because its length sizes the buffer. Any assignType other than
		// MODE_REPLACE, including null, yields "+=". Example: ("total", "REPLACE", "x") returns
		// "Assignment!total=x".
		StringBuffer rv = new StringBuffer(rhs.length() + 32);
		rv.append("Assignment!"); //$NON-NLS-1$
		rv.append(varName);
		if (MODE_REPLACE.equals(assignType)) {
			rv.append("="); //$NON-NLS-1$
		} else {
			rv.append("+="); //$NON-NLS-1$
		}
		rv.append(rhs);
		return rv.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#getHelpContextID()
	 */
	protected String getHelpContextID() {
			return "make_assignment_chooser"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#isValidInputState()
	 */
	protected boolean isValidInputState() {
		String varName = variableName.getValue();
		// Only the target name is checked; mode and source may be empty.
		return varName != null && varName.length() > 0; 
	}
}
