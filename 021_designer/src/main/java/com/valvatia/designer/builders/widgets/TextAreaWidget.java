/*
 * A multi-line text widget whose wrapping and size come from the widget's context arguments.
 * createTextControl picks the SWT style and the layout hints, and setArgument can make an existing
 * control read-only. By default it is 160 pixels high and fills the available width.
 */
package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextAreaWidget extends AbstractTextWidget implements IIndirectable {
	
	public static final int TEXT_AREA_DEFAULT_HEIGHT = 160;
	
	private Composite composite;
	private String initialData = "";
	
	/** constructor
	 */
	public TextAreaWidget() {
		super();
		
	}
	/** setArgument method
	 * 
	 * @param name String 
	 *     handles "isEditable" and "data"
	 * @param data String
	 */
	public void setArgument( String name, String data ) {
	    // This runs on the text control, so the control must already exist when "isEditable" is
	    // set to "false".
	    if ( "isEditable".equalsIgnoreCase( name ) && "false".equalsIgnoreCase(data)) {
	      super.textControl.setEditable(false); 
	    }
		if ( "data".equalsIgnoreCase( name ) ) {
			initialData = data;
		}
		super.setArgument( name, data );
	}
	public boolean toggleEditor() {
		// Force the toggling of the chooser widget to be an non-editable field
		return false;
	}
	protected Text createTextControl(Composite parent) {
		int textArgs = SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;  
		Object wrap = getArgumentFromContext("linewrap"); 
		// Wrapping is turned on only by the exact, case-sensitive string "true"; any other value
		// gives horizontal scrolling instead.
		if (wrap != null && wrap.toString().equals("true")){
			textArgs = textArgs | SWT.WRAP;
		}else{
			textArgs = textArgs | SWT.HORIZONTAL;
		} 
		Text myText = new Text(parent, textArgs);
		// set dimensions
		Object height = getArgumentFromContext("height");
		Object width = getArgumentFromContext("width");
		
		GridData gData = new GridData();
		if (height != null) { 
			// Height and width must be numeric strings, otherwise parseInt throws
			// NumberFormatException.
			gData.heightHint = Integer.parseInt((String)height);
		}else {
			gData.heightHint = TEXT_AREA_DEFAULT_HEIGHT;	
		}
		if (width != null){
			gData.widthHint = Integer.parseInt((String)width);
		}else{
			gData.horizontalAlignment = GridData.FILL;
			gData.grabExcessHorizontalSpace = true;	
			// A width hint of 0 keeps the text's length from setting the preferred width, so the
			// fill and grab settings alone decide how wide it is.
			gData.widthHint = 0;
		}
		((Control) myText).setLayoutData(gData);
		return myText;
	}
	
}
