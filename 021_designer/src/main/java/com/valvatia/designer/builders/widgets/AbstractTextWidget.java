/*
 * Provides a text field widget for the builder whose Text control is created by the subclass.
 * initializeWidget attaches this object as the control's modify and focus listener. Every
 * modification raises a CHANGING event. Losing focus raises CHANGED only when the text differs
 * from the value captured at the last focus gain. The filter argument adds a verify listener that
 * restricts typed characters, and the data argument is stored as initialData.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.eclipse.actions.TextActionHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractTextWidget extends AbstractBuilderWidget implements ModifyListener, FocusListener {
	
	private static final String ALPHA_FILTER = "**Alphabetic"; //$NON-NLS-1$
	private static final String ALPHA_NUMERIC_FILTER = "**AlpahNumeric"; //$NON-NLS-1$
	private static final String OBJECT_NAME_FILTER = "**ObjectName"; //$NON-NLS-1$
	private static final String ARG_DATA = "data"; //$NON-NLS-1$
	private static final String ARG_FILTER = "filter"; //$NON-NLS-1$

	protected Text textControl;
	protected boolean modified = false;
	protected String originalData;
	protected String initialData;
	
	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
        textControl = createTextControl(context.getParent());     
        textControl.addModifyListener(this);
        textControl.addFocusListener(this);
        
        // Cancels Return traversal, so pressing Enter stays with this control instead of
        // traversing away from it.
        textControl.addTraverseListener(new TraverseListener() {
        	    public void keyTraversed(TraverseEvent e) {
        	        if (e.detail == SWT.TRAVERSE_RETURN) {
        	            e.doit = false;
        	        }
        	        
        	    }        	
        	});
        
        // Registers for the shared text actions only when a handler instance exists.
        TextActionHandler tah = TextActionHandler.getInstance();
        if (tah != null)
        	tah.addText(textControl);
        
        initControl();
	}
	
    protected abstract Text createTextControl(Composite parent);

    public Object getData() {
        return textControl.getText();
    }
    
    /**
     * null becomes empty text, and any non-String value is shown through toString().
     */
    public void setData(Object data) {
        if (data instanceof String)
            textControl.setText((String)data);
        else 
        	if (data != null)
            textControl.setText(data.toString());
        else
        	textControl.setText(""); //$NON-NLS-1$

    }
    
    public Control getControl() {
        return textControl;
    }

	public void modifyText(ModifyEvent event) {
		modified = true;
		BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGING);
		notifyAllListeners(widgetEvent);
	}

	/**
	 * Resets both the flag and the snapshot on every focus gain, dropping any edits that ended
	 * equal to the earlier snapshot.
	 */
	public void focusGained(FocusEvent event) {
		modified = false;
		originalData = (String) getData();
	}

	public void focusLost(FocusEvent event) {
		// Example: focus gained on "abc", user types "d", focus lost: "abcd" differs, so CHANGED
		// is sent and modified is cleared.
		if (modified == true && !((String) getData()).equals(originalData)) {
			BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
			notifyAllListeners(widgetEvent);
			modified = false;
		}
	}

	/**
	 * A filter argument needs textControl to exist already, because setFilter attaches its
	 * listener directly to it.
	 */
	public void setArgument(String name, String data) {
		if (ARG_FILTER.equalsIgnoreCase(name))
			setFilter(data);
		
		if (ARG_DATA.equalsIgnoreCase(name))
			initialData = data;
		super.setArgument(name, data);
	}

	/**
	 * Filter names match ignoring case, and unknown names add nothing. Each matching call adds one
	 * more listener, so repeated calls stack.
	 */
	private void setFilter(String filter) {
		if (ALPHA_FILTER.equalsIgnoreCase(filter)) {
			textControl.addVerifyListener(new VerifyListener() {
				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
				 */
				public void verifyText(VerifyEvent e) {
					// Lets through events with character 0 (such as programmatic text) and control
					// keys like backspace, and rejects other non-letters: typing '5' is refused.
					if (e.character != 0 && !Character.isISOControl(e.character) && !Character.isLetter(e.character))
						e.doit = false;
				}
			});
		}
		
		if (ALPHA_NUMERIC_FILTER.equalsIgnoreCase(filter)) {
			textControl.addVerifyListener(new VerifyListener() {
				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
				 */
				public void verifyText(VerifyEvent e) {
					if (e.character != 0 && !Character.isISOControl(e.character) && !Character.isLetterOrDigit(e.character))
						e.doit = false;
				}
			});
		}
		
		if (OBJECT_NAME_FILTER.equalsIgnoreCase(filter)) {
			textControl.addVerifyListener(new VerifyListener() {
				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
				 */
				public void verifyText(VerifyEvent e) {
					// Accepts only characters valid inside a Java identifier, such as letters,
					// digits, '_' and '$'.
					if (e.character != 0 && !Character.isISOControl(e.character) && !Character.isJavaIdentifierPart(e.character))
						e.doit = false;
				}
			});
		}

	}
}
