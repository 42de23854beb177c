package com.valvatia.designer.builders.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextFieldWidget extends AbstractTextWidget implements IIndirectable {
	
	/** constructor
	 */
	public TextFieldWidget() {
		super();		
	}
	public boolean toggleEditor() {
		// Force the toggling of the chooser widget to be an non-editable field
		return false;
	}
	private boolean isEditable() {
		/** isEditable
		 *      defaults to true if argument is absent or incorrect value.
		 */
		Object o = getArgumentFromContext( "isEditable" );
		String str = (String)o;
		if ( "false".equalsIgnoreCase( str ) ) {  // if null, the returned value is false.
			return false;
		} else {
			return true;
		}
	}
	protected Text createTextControl(Composite parent) {
		Text text = null;
		// Editability is fixed when the control is created, from the "isEditable" argument.
		if ( isEditable() ) {
			text = new Text( parent, SWT.SINGLE | SWT.BORDER );
		} else {
			text = new Text( parent, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY );
		}
		
		// Layout data is set only when "width" is given, and it must be an integer string.
		// parent.layout(true) applies it at once.
		if (getArgumentFromContext("width")!=null){
			GridData data = new GridData();
			data.widthHint = Integer.parseInt((String)getArgumentFromContext("width"));
			((Control) text).setLayoutData(data);
			parent.layout(true);
		}
		
	    TraverseListener enterKeyListener = new TraverseListener() {
	        public void keyTraversed( TraverseEvent e ) {
	          // Enter notifies listeners only when the text was modified and now differs from
	          // originalData. Clearing modified means a second Enter sends nothing.
	          if (e.detail == SWT.TRAVERSE_RETURN) {
				if(modified && !((String) getData()).equals(originalData)){
					// Notify listeners when text is modified and enter is pressed
					BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent( TextFieldWidget.this, BuilderWidgetChangedEvent.CHANGED );
					notifyAllListeners( widgetEvent );
					modified = false;
				}
	          }
	        }
	     };
	    ((Control) text).addTraverseListener( enterKeyListener );  
		return text;	
	}
}
