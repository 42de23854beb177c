/*
 * Base class for builder widgets that show a combo whose items come from a subclass-filled
 * ComboDataModel. initializeWidget builds an editable or read-only combo from the "isEditable"
 * argument, fills the model through initializeComboItems, copies it into the combo with
 * updateList, and then shows the entity's current string value. Editable combos send CHANGING on
 * each edit and CHANGED on focus loss when the text differs from its value at focus gain; list
 * selections send CHANGED at once. Model changes reach the combo on the next focus gain through
 * the dirty flag, or through reinitializeData when WidgetUpdateManager calls it.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.WidgetUpdateManager;
import com.valvatia.generation.ProfileableEntity;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/**
 * <code>AbstractComboListWidget</code> is an abstract basic implementation of
 * <code>IBuilderWidget</code> which provides a combo control.
 * 
 * When extending AbstractComboListWidget, one must implement the 
 * <code>initializeComboItems</code> method which is responsible for populating
 * the combo list.  
 * 
 * When <code>isUpdateable</code> returns true, the widget is registered with the
 * <code>WidgetUpdateManager</code>, which calls <code>reinitializeData</code> when
 * appropriate to clear the current list and re-initialize it.
 *
 * @see IUpdateableWidget 
 */

public abstract class AbstractComboListWidget extends AbstractBuilderWidget implements  SelectionListener, FocusListener, ModifyListener, IIndirectable, DisposeListener, IUpdateableWidget {


    /**
     * An extremely simplistic list of strings. 
     */
    protected class ComboDataModel  {

        /**
         * Keeps insertion order and allows duplicate strings.
         */
        private List comboData = new Vector();

        /**
         * Set by every mutating method; cleared only through setDirty(false) in focusGained.
         */
        private boolean listModified = false; 
        
        protected ComboDataModel(){
            
        }
        
        protected String[] getData(){
           // Builds a new array on each call, which updateList hands to the combo.
           return (String[])comboData.toArray(new String[comboData.size()]);
        }
        
        protected boolean isDirty(){
            return listModified;
        }
        
        protected void setDirty(boolean dirty){
            listModified = dirty;
        }
        
        protected void addString(String data){
            comboData.add(data);
            listModified = true;
        }
        
        protected void addString(int index, String data){
            // The index must lie between 0 and the current size, or List.add throws
            // IndexOutOfBoundsException.
            comboData.add(index, data);
            listModified = true;
        }
        
        protected void addAll(Collection data){
            comboData.addAll(data);
            listModified = true;
        }
        
        protected void clearComboData(){
            comboData.clear();
            listModified = true;
        }
        
        protected boolean contains(String data){
            return comboData.contains(data);
        }
        
        protected Object get(int index){
            return comboData.get(index);
        }
        
        protected boolean isEmpty(){
            return comboData.isEmpty();
        }
        
    }
    
    private boolean modified;

    private String originalData;

    protected Combo combo;

    /**
     * Compared case-insensitively with "false"; any other value, or no argument, leaves the combo
     * editable.
     */
    private final static String ARG_IS_EDITABLE = "isEditable";
    
    protected ComboDataModel comboDataModel = new ComboDataModel();

    public void initializeWidget(BuilderWidgetContext context) {

        super.initializeWidget(context);

        //Check for builder arguments
        boolean isEditable = true;
        Object editableArg = getArgumentFromContext(ARG_IS_EDITABLE);
        if(editableArg != null){
           if("false".equalsIgnoreCase((String)editableArg)) {
               isEditable = false;    
           }
        }

        if (isEditable) {
            combo = new Combo(context.getParent(), SWT.NONE);
            combo.addModifyListener(this);
            combo.addFocusListener(this);
        } else {
            // Read-only combos get no modify or focus listener, so they report only selections,
            // and their list changes only through explicit updateList calls such as
            // reinitializeData.
            combo = new Combo(context.getParent(), SWT.READ_ONLY);
        }   
	    
        combo.addSelectionListener(this);
	    
        initControl();
        
        GridData gd = null;
        if (isEditable) {
            // Editable combos stretch across the row; read-only ones keep their natural width at
            // the start of it.
            gd = new GridData(GridData.FILL_HORIZONTAL);
        } else {
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        }
        combo.setLayoutData(gd);

        initializeComboItems();

        // Must run before setInitialComboData, because updateList calls removeAll, which would
        // drop the item that method adds.
        updateList();
        
        setInitialComboData();
        
        // Registers for refreshes and removes itself again when the combo is disposed.
        if (isUpdateable()) {
	        WidgetUpdateManager.getInstance().addWidget(this);
	        ((Widget) this.combo).addDisposeListener(this);
        }
    }

    public void setData(Object data) {
        if(data == null){
            // Null is shown as empty text.
            data = "";
        }
        // Calls made before initializeWidget creates the combo are ignored.
        if (combo != null) {
            combo.setText(data.toString());
        }
    }

    public Object getData() {
        return combo.getText();
    }

    public Control getControl() {
        return combo;
    }

 
	public void widgetSelected(SelectionEvent e) {
	    BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
	    notifyAllListeners(widgetEvent);
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {

    }

    private void setInitialComboData(){
        if (super.context != null) {
    	    ProfileableEntity entity = super.context.getProfileableEntity();
            if (entity != null) {
                Object data = entity.getObject();
                // Only string values are preselected; any other type leaves the combo as
                // updateList left it.
                if (data != null && data instanceof String) {
                    String[] items = combo.getItems();
                	boolean exists = false;
                	// Exact, case-sensitive match. For example, with items A and B and an entity
                	// value of C, C is appended to the combo only, not to the model, and then
                	// selected.
                	for (int i = 0, size = items.length; i<size; i++) {
                		if (data.equals(items[i])) {
                			exists = true;
                			break;
                		}
                	}
                	if (!exists) {
                		combo.add((String)data);
                	}
                	combo.setText((String)data);
                }
            }
        }
    }

    public void modifyText(ModifyEvent event) {
        modified = true;
        BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGING);
        notifyAllListeners(widgetEvent);
    }

    public void focusGained(FocusEvent event) {
        modified = false;
        // Baseline for focusLost's comparison; resetting modified here discards edits flagged
        // before this focus gain.
        originalData = (String) getData();
        
        // The model is still dirty after initialization because addString set the flag, so the
        // first focus gain always rebuilds the items once.
        if(comboDataModel.isDirty()){
            updateList();
            comboDataModel.setDirty(false);
        }
    }

    public void focusLost(FocusEvent event) {
        if (modified) {
            // CHANGED fires only if the text really differs. For example, typing "x" after "ab"
            // and deleting it again sends no CHANGED, and modified stays true until the next focus
            // gain.
            if (!((String)getData()).equals(originalData)) {

                BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED);
                notifyAllListeners(widgetEvent);
                modified = false;
            }
        }

    }
   
    /**
     * <code>initializeComboItems</code> is an abstract method which is responsible for adding
     * items to the combo list and typically refers to the <code>addItemToComboList</code> method.
     */
    protected abstract void initializeComboItems();
    
    public boolean toggleEditor() {
        return false;
    }
    
    /**
     * A convenience method for adding items to the combo list.
     */
    protected void addItemToComboList(String item, int index){
        // Takes the item before the index, the reverse of the model's addString(index, data).
        comboDataModel.addString(index, item);
    }
    
    /**
     * Updates the combo list with what is currently in the model.
     * This is typically called when the combo list receives focus.
     */
    protected void updateList() {    	
    	// Saved because Combo.removeAll also clears the text field; restoring it keeps a typed or
    	// preselected value that is not in the new items.
    	String selectedValue = combo.getText();
    	
        combo.removeAll();
        combo.setItems(comboDataModel.getData());
        
        if (selectedValue != null) {
	    	combo.setText(selectedValue);
	    }
	    	    	    	
	    // Re-lays out the parent so a change in item widths is reflected at once.
	    combo.getParent().layout(true);
	    ((Control)combo).getParent().layout(true);
    }
    
    public void reinitializeData() {
        // Cleared before refilling so items are not duplicated; this also marks the model dirty,
        // so the next focus gain runs updateList again.
        comboDataModel.clearComboData();
        initializeComboItems();
        updateList();
    }
    
    public void widgetDisposed(DisposeEvent e) {
        // Stops the manager from keeping a reference to this widget once the combo is gone.
        WidgetUpdateManager.getInstance().removeWidget(this);
    }
    
    /**
     * Default boolean test for data being dynamic or not.
     * 
     * @return boolean, true if content is dynamic; false, otherwise.
     */
    public boolean isUpdateable() {
        // Subclasses may return false to skip registration; it is read only in initializeWidget.
        return true;
    }

}
