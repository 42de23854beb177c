/*
 * Dialog for choosing a return value source, kept in the selected value as "Return!" followed by
 * that source. The constructor strips the prefix, so the IndirectInput shows only the source, and
 * dialogOK adds it back to what the user entered. An empty entry makes isValidInputState report
 * false.
 */
package com.valvatia.designer.builders.widgets.dialogs;

import com.valvatia.designer.builders.widgets.IBuilderWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

public class ReturnActionDialog extends AbstractInputDialog {
	private static final String TITLE = Messages.getString("ReturnActionDialog.Set_Return_Value_1");//$NON-NLS-1$				
	private static final String SOURCE_LABEL = Messages.getString("ReturnActionDialog.Source_2");//$NON-NLS-1$
	private static final String VARIABLE_NAME_ID = "com.valvatia.widget.WebAppVariable";//$NON-NLS-1$
	private static final String RETURN = "Return";//$NON-NLS-1$
	private static final String RETURN_PFX = "Return!";//$NON-NLS-1$
	private static final int DIALOG_WIDTH = 400; // pixels
	
	private IndirectInput returnValue;
	/**
	 * @param parent
	 * @param widget
	 * @param value
	 */
	public ReturnActionDialog(Shell parent, IBuilderWidget widget, String value) {
		super(parent, TITLE, widget);

		setSelectedValue(parseReturn(value));
		setLocationRelativeToChooser(shell, widget, DIALOG_WIDTH);
	}
	/**
	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#createDialogData()
	 */
	protected void createDialogData() {
		SizedComposite parent = new SizedComposite( shell, SWT.NONE, DIALOG_WIDTH, 50 );
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		parent.setLayout( layout );
		
		GridData gridData = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
		gridData.horizontalSpan = 2;
		parent.setLayoutData( gridData );
		
		// Prefilled with the parsed source and offered the widget context's arguments.
		returnValue = new IndirectInput( parent, SOURCE_LABEL, getSelectedValue(), widget.getContext().getArguments());
		
		
	}

	protected void dialogOK() {
		setSelectedValue(formatReturn(returnValue.getValue()));
	}
	
	public String getReturnValue() {
		return getSelectedValue();
	}	

	/**
	 * Null becomes "" and values that already carry the prefix pass through; otherwise e.g. "var"
	 * becomes "Return!var".
	 */
	private String formatReturn(String val){
		if(val==null)return "";
		if(val.startsWith(RETURN_PFX))return val;
		return RETURN_PFX+val;
	}
	/**
	 * Values not starting with "Return" come back unchanged; otherwise seven characters ("Return"
	 * plus one separator) are dropped, then a leading '!' and surrounding spaces, so "Return!var"
	 * and "Return !var" both give "var".
	 */
	private String parseReturn(String val){
		if(val==null)val="";
		if(val.startsWith(RETURN)==false)return val;
		val = val.substring(RETURN.length()+1).trim();
		if(val.indexOf('!')==0)val=val.substring(1).trim();
		return val;
	}

  	/**
  	 * @see com.valvatia.designer.builders.widgets.dialogs.AbstractInputDialog#getHelpContextID()
  	 */
  	protected String getHelpContextID() {
		return "set_return_value_chooser"; //$NON-NLS-1$
	}
	/**
	 * Concatenating with "" makes the check a plain length test, so an empty entry gives false.
	 */
	protected boolean isValidInputState() {
		String rv = returnValue.getValue()+""; //$NON-NLS-1$
		return rv.length()>0;
	}
}
