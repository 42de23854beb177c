/*
 * Edits a one-line "//" comment action. The initial value is stripped of its leading "//" for
 * display in a text field. On OK the text is trimmed and prefixed again, so an existing comment
 * round-trips without gaining a second "//".
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IBuilderWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CommentActionDialog extends AbstractInputDialog {
	private static final String TITLE = Messages.getString("CommentActionDialog.Make_Comment_1"); //$NON-NLS-1$
	private static final String COMMENT = Messages.getString("CommentActionDialog.Comment_2"); //$NON-NLS-1$
	private static final String TEXT_WIDGET_ID = "com.valvatia.widget.TextField"; //$NON-NLS-1$

	private GenericWidgetInput comment;
	private String initialValue;

	private static final int DIALOG_WIDTH = 400;
	
	public CommentActionDialog(Shell parent, IBuilderWidget widget, String value) {
		super(parent, TITLE, widget);
		initialValue = value;
		setLocationRelativeToChooser(shell, widget, DIALOG_WIDTH);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#createDialogData()
	 */
	protected void createDialogData() {
		Composite parent = new SizedComposite(shell, SWT.NONE, DIALOG_WIDTH, 40);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout(layout);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		parent.setLayoutData(gridData);
		
		// A null arguments map is passed, so the text field gets no extra settings.
		comment = new GenericWidgetInput(parent, COMMENT, TEXT_WIDGET_ID, null, parseComment(initialValue));
		comment.setVisible(true);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#dialogOK()
	 */
	protected void dialogOK() {
		setSelectedValue(makeComment(comment.getValue()));
	}

	public String getReturnValue() {
		return getSelectedValue();
	}
	
	private String parseComment(String value) {
		// Example: "  // fix later " becomes "fix later", and null becomes an empty string.
		if (value != null) {
			value = value.trim();
			if (value.startsWith("//")) { //$NON-NLS-1$
				value = value.substring(2).trim();
			}
			return value;
		} else return ""; //$NON-NLS-1$
	}
	
	private String makeComment(String value) {
		// Null or blank input still yields the bare marker "// ". Text the user already started
		// with "//" is kept unchanged, so "//x" is not rewritten to "// x".
		if (value == null) return "// "; //$NON-NLS-1$
		value = value.trim();
		if (value.startsWith("//")) return value; //$NON-NLS-1$
		
		return new StringBuffer().append("// ").append(value).toString();  //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#getHelpContextID()
	 */
	protected String getHelpContextID() {
			return "make_comment_chooser"; //$NON-NLS-1$
	}


}
