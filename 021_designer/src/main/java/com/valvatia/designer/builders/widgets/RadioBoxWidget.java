package com.valvatia.designer.builders.widgets;

import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An object that allows a user to choose from a list of options by clicking a radio button.
 * The radio buttons are laid out vertically or in a wrapping row.
 * 
 * This widget has a member variable: "Object data" that stores its contents. 
 */
public class RadioBoxWidget extends AbstractBuilderWidget implements SelectionListener {
    private Composite control;
    protected List labels;
    protected List values;
    /**
     * Last value chosen or set. getData reads the buttons instead, so the two can differ until
     * buttons exist.
     */
    protected Object data;
    protected boolean initialized;
    /**
     * Holds a selectItem value that arrives before initializeWidget. It is applied once the
     * buttons exist.
     */
    protected String initialData;

    public RadioBoxWidget() {
        super();
        this.initialized = false;
        this.initialData = "";   //$NON-NLS-1$
    }

    /**
     * @see com.valvatia.designer.builders.widgets.AbstractBuilderWidget#initializeWidget(BuilderWidgetContext)
     */
    public void initializeWidget(BuilderWidgetContext context) {
        super.initializeWidget(context);
        int arguments = SWT.HORIZONTAL;
       
        String vertical = (String)getArgumentFromContext("vertical"); //$NON-NLS-1$
        control = new Composite(context.getParent(), SWT.NONE);
        // "true", in any case, gives one column. Anything else gives a wrapping row with no
        // spacing.
        if (String.valueOf(true).equalsIgnoreCase(vertical)) {
        	GridLayout gLayout = new GridLayout(1, true);
        	gLayout.marginHeight = 0;
        	gLayout.marginWidth = 0;
        	gLayout.verticalSpacing = 0;
            control.setLayout(gLayout);
        } else {
        	RowLayout rl = new RowLayout(SWT.HORIZONTAL);
        	rl.marginBottom = 0;
        	rl.marginLeft = 0;
        	rl.marginRight = 0;
        	rl.marginTop = 0;
        	rl.spacing = 0;
        	rl.wrap = true;
            control.setLayout(rl);
        }
        control.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        control.setBackground(context.getParent().getBackground());
        initControl();
        // The preset is applied only if initControl left no button selected.
        if (initialData.length() > 0) {
        	String currentData = (String)getData();
        	if (currentData == null || currentData.length() < 1) {
        		setData(initialData);
        	}
        }
        // From here on, selectItem is applied at once instead of being stored.
        initialized = true;
    }
    
    /**
     * Stores the data and selects the matching radio button.
     */
    public void setData(Object data) {
        this.data = data;
        // Before initialization there are no buttons. The value is kept and applied by
        // setRadioButtonList. It must be a String.
        if (this.data != null && control != null) {
            setSelectedRadioButton((String) this.data);
        }        
    }
    
    /**
     * Returns the value of the selected radio button, or null if none is selected.
     */
    public Object getData() {
        Object controlData = null;
        // Every child is assumed to be a Button. The first selected one wins, and null means none
        // is selected.
        Control[] buttons = control.getChildren();
        if (buttons != null && buttons.length > 0) {
            for (int i = 0; i < buttons.length; i++) {
                Button radio = (Button) buttons[i];
                if (radio.getSelection()) {
                    controlData = radio.getData();
                    break;
                }
            }
        }
        return controlData;
    }

    /**
     * @see AbstractBuilderWidget#getControl()
     */
    public Control getControl() {
        return control;
    }

    /**
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(SelectionEvent)
     */
    public void widgetSelected(SelectionEvent event) {
        Button radioButton = (Button) event.getSource();
        // SWT also reports the button being deselected. Only a newly selected button whose value
        // differs from data sends a change.
        if (radioButton.getSelection() && !radioButton.getData().equals(data)) {
            data = radioButton.getData();
            BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
            notifyAllListeners(widgetEvent);
        }
    }

    /**
     * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
    }

    /**
     * Sets the properties for the new list
     * @see com.valvatia.designer.builders.widgets.AbstractBuilderWidget#setArgument(java.lang.String, java.lang.String)
     */
    public void setArgument(String name, String data) {
        if (name.equalsIgnoreCase("listData")) { //$NON-NLS-1$
           setValues(data);
        } else if (name.equalsIgnoreCase("listLabels")) { //$NON-NLS-1$
            setLabels(data);
        } else if (name.equalsIgnoreCase("selectItem")) { //$NON-NLS-1$
        	// Before initialization the value is held in initialData.
        	if (initialized) {
        		setData(data);
        	} else {
        		initialData = data;
        	}
        }  
        super.setArgument(name, data);
    }
    
    /**
     * Sets the properties for the new list for collection variables
     * @see com.valvatia.designer.builders.widgets.AbstractBuilderWidget#setArgument(java.lang.String, java.util.Collection)
     */
    public void setArgument(String name, Collection data) {
        if (name.equalsIgnoreCase("listDataObject")) { //$NON-NLS-1$
            setValues(data);
        } else if (name.equalsIgnoreCase("listLabelsObject")) { //$NON-NLS-1$
            setLabels(data);
        }
        super.setArgument(name, data);
    }
    
    private void setLabels(Object newLabelsObj) {
    	if (newLabelsObj == null) {
    		return;
    	} else if (newLabelsObj instanceof String) {
            labels = parseDelimitedList((String) newLabelsObj);
        } else if (newLabelsObj instanceof List) {
            // A List is kept by reference, so padding in synchLabelAndValueData adds to the
            // caller's list.
            labels = (List) newLabelsObj;
        } else if (newLabelsObj instanceof Collection) {
            labels = new Vector((Collection)newLabelsObj);
        }
        // With no values yet, the labels list also serves as the values, as the same object.
        values = values != null ? values : labels;
        synchLabelAndValueData();
        if (control != null) {
            setRadioButtonList(labels, values);
        }        	
    }

    private void setValues(Object newValuesObj) {
    	if (newValuesObj == null) {
    		return;
    	} else if (newValuesObj instanceof String) {
            values = parseDelimitedList((String) newValuesObj);
        } else if (newValuesObj instanceof List) {
            values = (List) newValuesObj;
        } else if (newValuesObj instanceof Collection) {
            values = new Vector((Collection)newValuesObj);
        }
        // With no labels yet, the values list also serves as the labels, as the same object.
        labels = labels != null ? labels : values;
        synchLabelAndValueData();
        if (control != null) {
            setRadioButtonList(labels, values);
        }        	
    }
    /**
     * Creates the list of radio buttons
     * @param rbLabels The list of labels to display
     * @param rbValues The values of the labels
     */
    private void setRadioButtonList(List rbLabels, List rbValues) {
        if (control == null) {
            return;
        }
        
        // Old buttons are disposed first so a new list replaces them instead of being appended.
        Control[] children = control.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].dispose();
            }
        }
        
        // Loops over the values. Labels must be at least as long, which synchLabelAndValueData
        // ensures. Both lists must hold Strings.
        for (int i = 0; i < rbValues.size(); i++) {
            Button radio = new Button(control, SWT.RADIO);
            radio.setText((String) rbLabels.get(i));
            radio.setData((String) rbValues.get(i));
            radio.setBackground(control.getBackground());
            radio.setToolTipText(control.getToolTipText());

            radio.addSelectionListener(this);
        }
        
        // Reselects the stored value among the rebuilt buttons.
        if (data != null) {
            setSelectedRadioButton((String) data);
        }

    }

    /**
     * Sets the currently selected radio button
     * @param selection The value to check for selection
     */
    private void setSelectedRadioButton(String selection) {
        if (selection == null || control == null) {
            return;
        }
        
        Control[] children = control.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                Button radio = (Button) children[i];
                String radioData = (String) radio.getData();
                // Matches ignoring case. Every button needs non-null data here.
                if (radioData.equalsIgnoreCase(selection)) {
                    radio.setSelection(true);
                } else {
                    radio.setSelection(false);
                }
            }
            
        }
    }
    
    /**
     * Example: values [a,b,c] and labels [A] give labels [A,b,c]. Missing entries are copied from
     * the other list by position.
     */
    private void synchLabelAndValueData() {
        // Synchronize labels and values on the answers.
        if (values == null || labels == null) {
            return;
        }
        if (values.size() == labels.size()) {
            return;
        }
        // Pad the shorter list with the entries of the longer one.
        if (values.size() > labels.size()) {
            for (int i = labels.size(); i < values.size(); i++) {
                labels.add(i, values.get(i));
            }
        } else {
            for (int i = values.size(); i < labels.size(); i++) {
                values.add(i, labels.get(i));
            }
        }
    }
    
    
	/**
	 * Set any xml arguments. Right now it sets the labels and values from the labelValueXml argument. 
	 */
	public void setArgument(String name, IXml data) {
		// Unlike the String overload, this name match is case-sensitive.
		if ("labelValueXml".equals(name)) { //$NON-NLS-1$
			// Destroy any lists that may be there
			labels = null;
			values = null;
			setValues(data.getText("data")); //$NON-NLS-1$
			// Runs after setValues and replaces the labels. If the "labels" text is null, the
			// labels stay the same list as the values.
			setLabels(data.getText("labels")); //$NON-NLS-1$
		}
		super.setArgument(name, data);

	}
}
