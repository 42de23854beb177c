package com.valvatia.editor.uitools.widgets;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * JComboBox widget
 *
 * @fname listData
 * @fdesc Data or Labels of selectList. If listLabelsObject/listLabels is empty,
 *      labels become the listData values.
 * @fargtype String
 * @fargreq false
 * @finstance ---
 *
 * @fname listDataObject
 * @fdesc Data or Labels of selectList, specified as a collection.
 *      If listLabelsObject/listLabels is empty, labels become the listData values.
 * @fargtype Collection
 * @fargreq false
 * @finstance ---
 *
 * @fname listLabels
 * @fdesc Labels of selectList
 * @fargtype String
 * @fargreq false
 * @finstance ---
 *
 * @fname listLabelsObject
 * @fdesc Labels of selectList, specified as a collection
 * @fargtype Collection
 * @fargreq false
 * @finstance ---
 *
 * @fname isEditable
 * @fdesc false by default. If true, the combobox will be editable
 * @fargtype Boolean
 * @fargreq false
 * @finstance false
 *
 * @fname selectItem
 * @fdesc Data of an item to select. The displayed value will be the corresponding label.
 * @fargtype Object
 * @fargreq false
 * @finstance ---
 *
 * @fname filter
 * @fdesc the filter applied to characters typed into the editor
 * @fargtype String
 * @fargreq false
 * @finstance ---
 */
public class BComboBox extends JComboBox implements Widget {
    /**
     * Context object.
     */
    protected WidgetContext context;

    // comboBox labels
    // (null if no labels were given)
    private Object[] labels;

    // comboBox data values
    private Object[] data;


    /*  the filter used to determine what characters are allowed or disallowed from being inserted into the text field */
    protected FilterDocument filter = new FilterDocument();


    /**
     * Constructs a new BComboBox
     */
    public BComboBox() {
        // Typed characters pass through the filter document; the cast requires the editor
        // component to be a JTextField.
        JTextField tf = (JTextField) this.getEditor().getEditorComponent();
        tf.setDocument(filter);
        
        // by default, don't make the very first item be selected
        this.setSelectedItem(null);
    }


    /**
     * Sets the context and initializes the widget.
     */
    public void setContext(WidgetContext context) {
        this.context = context;
        initialize();
    }


    /**
     * @see Widget#getContext
     */
    public WidgetContext getContext() {
        return context;
    }


    /**
     * Initializes the widget
     */
    protected void initialize() {
    }


    /**
     * Initializes the options of the combo box
     */
    public void setDataList(Object[] data, Object selected) {
        initializeComboBoxPickList(data);
        // selected must be a String or null, or the cast throws.
        setStringData((String) selected);
    }
    
    
    /**
     * Initializes the options of the combo box
     */
    public void setDataList(Collection data, Object selected) {
        setDataList(data.toArray(), selected);
    }

    /**
     * Initializes the options of the combo box
     */
    public void setDataList(Iterator iterator, Object selected) {
        setDataList(WidgetUtil.createList(iterator), selected);
    }


    /**
     * Initializes the options of the combo box
     */
    public void setDataList(String items, Object selected) {
        setDataList(WidgetUtil.parseDelimitedList(items), selected);
    }


    /**
     * @see Widget#setStringData
     */
    public void setStringData(String value) {
        setComboBoxPickListSelection(value);
    }


    /**
     * @see Widget#getStringData
     */
    public String getStringData() {
        // The shown item is returned when there are no labels, nothing is selected, or the item
        // lies beyond data, as an item added by setComboBoxPickListSelection can; otherwise the
        // data value of the selected label.
        if (labels == null || getSelectedIndex() == -1
            || getSelectedIndex() >= data.length) {
            return (String)getSelectedItem();
        }
        return (String) data[getSelectedIndex()];
    }

    
    /**
     * Provides a hook for setting arbitrary named arguments
     * @param name name of argument
     * @param value value of argument
     */
    public void setArgument(String name, Object value) {
        // Processing continues even when WidgetUtil handled the name.
        WidgetUtil.setArgument(this, name, value);
        
        if (name.equalsIgnoreCase("isEditable")) {
            setEditable("true".equals(value.toString()));
        } else if (name.equalsIgnoreCase("listData")) {
            initializeData((String) value);
        } else if (name.equalsIgnoreCase("listDataObject") && (value instanceof Collection)) {
            initializeData((Collection) value);
        } else if (name.equalsIgnoreCase("listLabels")) {
            initializeLabels((String) value);
        } else if (name.equalsIgnoreCase("listLabelsObject") && (value instanceof Collection)) {
            initializeLabels((Collection) value);
        } else if (name.equalsIgnoreCase("selectItem")) {
            setComboBoxPickListSelection(value);
        } else if (isEditable && name.equals("foreground")) {
            JTextField editor = (JTextField) this.getEditor().getEditorComponent();
            editor.setForeground(WidgetUtil.getColor(value.toString()));
        } else if (name.equalsIgnoreCase("filter") && value != null) {
            filter.setFilter(value.toString());
        }
    }


    /**
     * Initializes the labels for the combo box
     */
    protected void initializeLabels(String delimitedLabelList) {
        initializeLabels(WidgetUtil.parseDelimitedList(delimitedLabelList));
    }


    /**
     * Initializes the labels for the combo box
     */
    protected void initializeLabels(Collection labelList) {
        // The current data value is captured before the items are replaced and applied again
        // afterward.
        String selection = getStringData();
        labels = labelList.toArray();
        // With no data yet, labels double as data values.
        if (data == null) {
            data = labels.clone();
        }
        initializeComboBoxPickList(labels);
        if (selection != null) { 
            setStringData(selection);
        }
    }

    
    /**
     * Initializes the data values for the combo box
     */
    protected void initializeData(String delimitedLabelList) {
        initializeData(WidgetUtil.parseDelimitedList(delimitedLabelList));
    }

    
    /**
     * Initializes the data values for the combo box
     */
    protected void initializeData(Collection dataList) {
        Object[] picklist = null;

        // Without labels the values are shown directly and not stored in data, so listLabels must
        // be set before listData for labels to map to distinct data values.
        if (labels == null) {
            picklist = dataList.toArray();
        } else {
            // Both arrays get the larger count, e.g. 3 labels and 5 values give 5, so data[i]
            // exists for every label index used by setComboBoxPickListSelection.
            int size = Math.max(labels.length, dataList.size());

            labels = WidgetUtil.copyArraySafely(labels, size);
            data = WidgetUtil.copyArraySafely(dataList.toArray(), size);

            picklist = labels;
        }
        initializeComboBoxPickList(picklist);
    }


    /**
     * Initializes the list of items to show in the combobox
     */
    protected void initializeComboBoxPickList(Object[] list) {
        // The selection is kept across the rebuild.
        Object selection = getSelectedItem();
        removeAllItems();
        for (int i = 0;
            list != null && i < list.length;
            i++) {
            addItem(list[i]);
        }
        setComboBoxPickListSelection(selection);
    }
    
    
    /**
     * Sets the appropriate selection from the given list of data, attempting
     * to add the current user data if it is not an available option in the list
     */
    protected void setComboBoxPickListSelection(Object selection) {
        // bail if no need to do anything
        if (selection != null && selection.equals(getSelectedItem())) {
            return;
        }

        if (selection != null && getModel().getSize() < 1) {
            addItem(selection);  // we need 1 item to set selection
        }

        if (labels != null) {
            // translate the current value to its label string, if exists
            for (int i = 0; i < labels.length && i < data.length; i++) {
                // A data value is replaced by its label, since the items shown are the labels.
                if (data[i].equals(selection)) {
                    selection = (String) labels[i];
                    break;
                }
            }
        }

        // add it in if it is not an existing item
        if (!isExistingItem(selection)) {
            addItem(selection);
        }

        // select the item
        setSelectedItem(selection);
    }
    
    
    /**
     * Returns true if value is an existing item in the combo box
     */
    protected boolean isExistingItem(Object value) {
        // null counts as existing, so it is never added and setSelectedItem(null) clears the
        // selection.
        if (value == null) {
            return true;
        }

        int nItems = getItemCount();
        for (int i = 0; i < nItems; i++) {
            if (value.equals(getItemAt(i))) {
                return true;
            }
        }
        return false;
    }

    
    public Dimension getDefaultSize() {
        return new Dimension(500,25);
    }
}
