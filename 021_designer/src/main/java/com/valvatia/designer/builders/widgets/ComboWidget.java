package com.valvatia.designer.builders.widgets;

import com.valvatia.BSConfig;
import com.valvatia.designer.eclipse.widgets.WidgetEclipseHelper;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

/**
 * Combo - a drop down list widget that implement the Combo control <pre>
 * Valid arguments for this widget are:
 *  <b>listDataObject</b> - An object containing a list of objects to show in the drop down.
 *  <b>selectedItem</b> - a string to show in the editbox part of the widget.
 *  <b>isEditable</b> - True if the combobox value can be edited false otherwise.
 *  <b>memoryKey</b> - A key to use to uniquely identify the memory that this
 *                  combo keeps of the values that have been entered.
 *                  Setting a memory key makes the combo editable.
 * </pre>
 */
public class ComboWidget extends AbstractBuilderWidget implements ModifyListener, FocusListener,
        SelectionListener, IIndirectable {

    private Combo combo;
    private boolean modified;
    private boolean isEditable = false;
    private String[] labels;
    private String[] values;
    /**
     * Shared by all ComboWidget instances and keyed by memoryKey. Combos with the same key see the
     * same cached list, and addToMemory changes it in place.
     */
    private static Map mapOfLists = new HashMap();
    /**
     * Resolved once per class and then reused for every memory file.
     */
    private static File rootDir = null;
    /**
     * Text captured when focus is gained. focusLost compares against it to decide whether to fire
     * a change.
     */
    private String data = "";
    private BuilderWidgetContext context;
    protected String memoryKey = null;
    private String selectedValue = "";
    
    /* Size of dropdowns list */
    protected int visibleItemCount = -1;
    
    /**
     * Default constructor.
     */
    public ComboWidget() {
    }

    /**
     * Create the combo box.
     */
    public void initializeWidget(BuilderWidgetContext context) {
        super.initializeWidget(context);
        this.context = context;
        Object edArg = getArgumentFromContext("isEditable");
        // If the widget has been told it is editable then set that up appropriately.
        if (null != edArg && ((String) edArg).equalsIgnoreCase("true")) {
            this.isEditable = true;
        }
        //if the memory key is set and it was not told it was editable it is editable
        //a combo that can remember should not be style read only.
        else if (getArgumentFromContext("memoryKey") != null) {
            this.isEditable = true;
        }
        
        if (isEditable) {
            combo = new Combo(context.getParent(), SWT.DROP_DOWN);
        } else {
            combo = new Combo(context.getParent(), SWT.DROP_DOWN | SWT.READ_ONLY);
        }
        combo.addSelectionListener(this);
        combo.addFocusListener(this);

        initControl();
        
        // Must run after the combo exists, because setMemoryKey reads the current text through
        // getData.
        initValues();
        
        GridData gd = null;
        if (getArgumentFromContext("width") != null){
            gd = new GridData();
            // The width must be an integer string, or parseInt throws. With a width the combo gets
            // a fixed hint; otherwise it fills horizontally.
            gd.widthHint = Integer.parseInt((String)getArgumentFromContext("width"));
            context.getParent().layout(true);
        }else{
	        gd = new GridData(GridData.FILL_HORIZONTAL);
        }
        combo.setLayoutData(gd);
        
        // Applied after the lists are loaded so a stored value can be mapped to its label.
        setInitialValue();

        // The modify listener is added only after the initial text is set, so that setText does
        // not mark the combo as modified.
        if (this.isEditable) {
            this.combo.addModifyListener(this);
        }
        
        //apply the visible item count; negative values are ignored
        setVisibleItemCount(visibleItemCount);
    }

    /**
     * This method will cause the right item in the drop down list to display.
     */
    public void setData(Object data) {
        //if no values list and no labels list, then nothing to do.
        if (data != null && values != null) {
            //otherwise use the values list to convert the data passed in into an index in the labels list.
            int i = getIndexOf(this.values, data.toString());
            // Maps a value to the label at the same index. For example, values {"a","b"} with
            // labels {"x","y"} shows "y" for "b". Unknown values are shown as given.
            if (i >= 0 && labels != null && i < labels.length) {
                data = labels[i];
            }
        }
        setComboText((String) data);
        
    }

    /**Return the item selected in the drop down. */
    public Object getData() {
        String data = this.combo.getText();
        //if no labels are defined then just return the text.
        if (labels != null) {
            //if labels are defined but not values, then just return the text.
            if (values == null) {
                return data;
            } else {
                //otherwise return the corresponding value at location data.
                int index = getIndexOf(labels, data);
                // This is the reverse mapping. Text that is not among the labels, or whose index
                // has no value, is returned as typed.
                return (index < 0 || index > values.length - 1) ? data : values[index];
            }
        }
        return data;
    }

    /** Return the SWT Combo object.
     * @return Control SWT Combobox
     */
    public Control getControl() {
        return combo;
    }

    // Event Handling
    /** Update the data in the notifier if the text is modified.
     * @param event Modify Text Event
     */
    public void modifyText(ModifyEvent event) {
        // Fires on every text change with code 1. The code 0 event is sent on selection and on
        // focus loss.
        modified = true;
        BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(
                this,
                BuilderWidgetChangedEvent.CHANGING);
        this.notifyAllListeners(widgetEvent);
    }

    /** Handle Focus Gained Event.
     * @param event Focus Gained Event
     */
    public void focusGained(FocusEvent event) {
        // The baseline is refreshed only while unmodified, so edits made before an earlier focus
        // change still count.
        if (!modified) {
            data = (String) getData();
        }
    }

    /** Handle Focus Lost Event.
     * @param event Focus Lost Event
     */
    public void focusLost(FocusEvent event) {
        // Fires only if the text changed and differs from the focus-gained baseline. modified is
        // reset only here, so it stays set when the text ends up equal to the baseline.
        if (modified == true && !((String) getData()).equals(data)) {

            BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(
                    this,
                    BuilderWidgetChangedEvent.CHANGED);
            this.notifyAllListeners(widgetEvent);
            
            if (memoryKey != null) {
                addToMemory((String) getData());
            }
            modified = false;
        } 
    }

    /** Handle Widget Selected Event
     * @param e SelectionEvent
     */
    public void widgetSelected(SelectionEvent e) {
        BuilderWidgetChangedEvent widgetEvent = new BuilderWidgetChangedEvent(
                this,
                BuilderWidgetChangedEvent.CHANGED);
        this.notifyAllListeners(widgetEvent);
        
        //make sure the combo exists before trying to put the focus in it.
        if (combo.isDisposed()) {
        	return;
        }
        
        int ln = this.combo.getText().length();
        // Place the caret at the end of the text instead of leaving it selected.
        combo.setSelection(new Point(ln, ln));
    }

    /** Handle Widget Selected default Event
     * @param e SelectionEvent
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        //Ignore this method.
    }

    /** Handles the arguments that are particular to this widget.
     * @param name the key for the argument
     * @param data the data assigned to the argument.
     */
    public void setArgument(String name, String data) {
        // The widget should update the items in the menu if the list parameter is sent.
        if ("listData".equalsIgnoreCase(name)) {
            // We use the name of the parameter as the way to determine what to do
            // with it.
            setValues(data);
        } else if ("listLabels".equalsIgnoreCase(name)) {
            setLabels(data);
        } // The widget should update the text field if this parameter is sent. 
        else if ("selectedItem".equalsIgnoreCase(name)) {
            selectedValue = data;
            setData(data);
        }
        else if ("memoryKey".equalsIgnoreCase(name)){
            memoryKey = data;
        }
        else if ("visibleItemCount".equalsIgnoreCase(name)){
            try {
            	// A non-numeric value keeps the previous count.
            	this.visibleItemCount = Integer.parseInt(data);
            	setVisibleItemCount(this.visibleItemCount);
            }
            catch (NumberFormatException nfe){
            	//no big deal, just show it with the default length
            }
        }
        super.setArgument(name, data);
    }

    /** Handles the collection arguments that are particular to this widget.
     * @param name the key for the argument
     * @param data the data assigned to the argument.
     */
    public void setArgument(String name, Collection data) {

        // Some coordinators hand their list as a collection under "listData"
        if (name.equalsIgnoreCase("listDataObject") || name.equalsIgnoreCase("listData")) {
            setValues(data);
        } else if (name.equalsIgnoreCase("listLabelsObject")) {
            setLabels(data);
        }
        super.setArgument(name, data);
    }

    /** Update the labels for the dropdown.
     * @param newLabelsObj Collection of strings or string with list of values in it.
     */
    private void setLabels(Object newLabelsObj) {
        // The current selection is read before the items are replaced, so it can be restored
        // afterwards.
        Object selection = getData();
        if (newLabelsObj == null) {
            labels = new String[0];
        } else if (newLabelsObj instanceof String) {
            // Grab now a String array
            // by tokenizing the string.
            String newLabelString = (String) newLabelsObj;
            String delimiter = ",";
            // A leading ';' or ':' chooses that character as the delimiter. For example, "a,b"
            // splits on commas while ";a;b" splits on ';'.
            if (newLabelString.length() > 0) {
                char firstChar = newLabelString.charAt(0);
                if (firstChar == ';' || firstChar == ':')
                    delimiter = String.valueOf(firstChar);
            }
            labels = StringUtil.tokenize(newLabelString, delimiter, false);
        } else if (newLabelsObj instanceof Collection) {
            // Grab the Strings in the Collection.
            Collection collection = (Collection) newLabelsObj;
            // Elements must be Strings, or toArray throws ArrayStoreException.
            labels = (String[]) collection.toArray(new String[collection.size()]);
        }

        if (values == null) {
            // Without values, each label is its own value, so getData returns the label text.
            values = copyArraySafely(labels, labels.length);
        }

        // Might have to set the list before the selected value.
        setComboMenuItems(labels);
        
        // Have to do this here so that it doesn't get bumped out of
        // the text field when the items change.
        if (selection != null) {
            setData(selection.toString());
        }
    }

    private void initValues(){
        // Initialize the memory key now because it would have been set before any
        // of the values are sent.
        String memoryKey = (String) getArgumentFromContext("memoryKey");

        if (memoryKey != null) {
            setMemoryKey(memoryKey);
        }
        
    }
    /** Update the combo's drop down list with values sent in list.
     * @param newValuesObj Values to update the drop down list.
     */
    private void setValues(Object newValuesObj) {

        String[] picklist = null;
        if (newValuesObj == null) {
            picklist = new String[0];
        } else if (newValuesObj instanceof String) {
            // Grab now a String array
            // by using the util to tokenize the string to an array.
            Collection collection = parseDelimitedList(((String) newValuesObj));
            values = (String[]) collection.toArray(new String[collection.size()]);
        } else if (newValuesObj instanceof Collection) {
            // Grab the Strings in the Collection.
            Collection collection = (Collection) newValuesObj;
            values = (String[]) collection.toArray(new String[collection.size()]);
        }

        if (labels == null) {
            picklist = values;
        } else {
            // Values are padded to the label count with "undefined". For example, 3 labels and 2
            // values gives {v0, v1, "undefined"}. Extra values beyond the labels are kept.
            if (labels.length > values.length) {
                values = copyArraySafely(values, labels.length);
            }
            picklist = labels;
        }

        //set the menu items if the combo has been created.
        if (this.combo != null) {
            this.setComboMenuItems(picklist);
        }
    }

    /** Set the drop down list in the combo.
     * @param values String array of values
     */
    private void setComboMenuItems(String[] values) {
        // The text is saved and restored because removeAll and setItems can clear it.
        Object data = combo.getText();
        // If the items are null just empty the list.
        if (values == null) {
            combo.removeAll();
            return;
        }
        combo.removeAll();
        combo.setItems(values);
        if (data != null)  {
            setComboText((String) data);
        }
        
    }
    
    private void setComboText(String text) {
        if (text != null && combo != null) {
            combo.setText(text);
        }
    }

    /** Initialize the file based memory widget.
     * @param key name of memory key used to identify the app.
     */
    private void setMemoryKey(String key) {
        // Fill the widget's list with all the data that is
        // found in the file.
        List result = getList();
        
        if (result != null) {
            // Remembered entries are merged with the items already in the combo.
            addMemoryData(result, (String) getData());
        }
    }

    /** Add a value to the file based memory.
     * @param value String item to add to the memory.
     */
    private void addToMemory(String value) {
        // Don't add null or empty Strings to the memory.
        if (value == null || value.length() == 0)
            return;
        // Get the data possibly already added to the file.
        List list = getList();
        if (list == null) {
            list = new ArrayList();
        }
        // Add the value to the list if there is not that value.
        if (!list.contains(value)) {
            list.add(value);
            
            IXml data = XmlUtil.create("top");
            
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                String item = (String) iter.next();
                data.addChildWithText("value", item);
            }
            
            FileWriter writer = null;
            try {
                File file = getFile(true);
                writer = new FileWriter(file);
                data.writeXml(writer);
                writer.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (Exception ex) {
                        //ignore
                    }
                }
            }
        }
    }
    
    /** Get the list of values contained in the memory file.
     * @return List of items added to the memory file in the past.
     */
    private List getList() {
        
        // Create that list to be filled and returned.
        List result = null;
        
        // Grab the list from the map of lists that have been un-serialized.
        result = (List) mapOfLists.get(memoryKey);
        // Only a successfully loaded list is cached. When no file exists, the file is tried again
        // on the next call.
        if (result == null) {
            result = getFileData();
            
            if (result != null) {
                // Add the un-serialized list to the map.
                // Once a memory key is used once writing to it is the only way to
                // add to it.  This way only one handle must be opened per memory key.
                mapOfLists.put(memoryKey, result);
            }
        }
        
        return result;
    }
    
    /** Get the file data from the un serialized file.
     * @return List of values from the file. null if no file exists.
     */
    private List getFileData() {
        
        List result = null;
        Reader reader = null;
        
        // Grab the file serialized to the disk.
        try {
            File file = getFile(false);
            if (file != null) {
                reader = new BufferedReader(new FileReader(file));
                IXml contents = XmlUtil.parseXml(reader);
                result = new ArrayList();
                IXml node = contents.getFirstChildElement();
                while (node != null) {
                    String text = node.getText();
                    // Empty value elements are skipped.
                    if (text != null && text.length() != 0) {
                        result.add(text);
                    }
                    node = node.getNextSiblingElement();
                }
            }
        } catch (Exception ex) {
            // Ignored.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    //Ignored.
                }
            }
        }
        return result;
    }
    
    /** Get reference to File.
     * @param create true if the file is going to be written.
     */
    private File getFile(boolean create) {
        File result = null;
        try {
            if (rootDir == null) {
                // The property takes precedence. Otherwise a "memory_widget_data" folder under the
                // plugin state area is used and created if missing.
                String rootDirName = com.valvatia.BSConfig.getProperty("valvatia.location.memorywidget.path", null);
                if (rootDirName == null || rootDirName.length() == 0) {
                	rootDirName = new StringBuffer().append(WidgetEclipseHelper.getValvatiaPluginStateArea().getAbsolutePath()).append(File.separator).append("memory_widget_data").toString();
                }
                rootDir = new File(rootDirName);
                if (!rootDir.exists()) {
                    // create it
                    rootDir.mkdirs();
                }
            }
            
            // One file per key. For example, memoryKey "urls" maps to "urls.xml".
            result = new File(rootDir, new StringBuffer().append(memoryKey).append(".xml").toString());
            if (!create && !result.exists()) {
                // When reading and the per-user file is missing, look for a default under the root
                // directory's factory/memory_widget_data folder.
                String path = com.valvatia.BSConfig.getProperty("valvatia.rootDirectory");
                path = new StringBuffer().append(path).append(File.separator).append("factory").
                append(File.separator).append("memory_widget_data").toString();
                path = new StringBuffer().append(path).append(File.separator).append(memoryKey).append(".xml").toString();
                File defaultFile = new File(path);
                if (!defaultFile.exists()) {
                    result = null;
                }

                return defaultFile;
            }
        } catch (Exception ex) {
            // ignored
        }
        return result;
    }
    
    /** Update the drop down list with the data given in the list.
     * @param data Base set of values
     * @param selected Currently selected item.
     */
    public void addMemoryData(List data, Object selected) {
        // Add the items that already exist in the combo to the list
        String[] originalData = (labels!=null ? labels : values);
        if (originalData != null){
        	// Existing items are appended to the given list last-first, changing that list in
        	// place.
        	for (int i = originalData.length - 1; i>=0;i--) {
        		if (!data.contains(originalData[i])) {
        		    data.add(originalData[i]);
        		}
        	}
        }
        // Replace whichever list is shown (labels if present), so the label/value pairing is kept.
        if (labels == null) {
            setValues(data);
        } else {
            setLabels(data);
        }
    }

    /** Determines whether or not the item exists already in the combo box
     * @param value the object to check for existence
     * @return boolean true if the item is already in the list, false if the item is not already in the list.
     */
    protected boolean isExistingItem(Object value) {
        // null is treated as already present.
        if (value == null)
            return true;
        
        int nItems = combo.getItemCount();
        for (int i =0; i <nItems; i++) {
            if (value.equals( combo.getItem(i) )) {
                return true;
            }
        }
        return false;
    }

    /** Set the initial value of the combo based upon information stored
     * in context.
     */
    private void setInitialValue() {
        ProfileableEntity def = context.getProfileableEntity();
        Object initialData = def.getObject();
        
        // The profile value wins over the selectedItem argument. An empty string counts as absent
        // for both.
        if (initialData != null && initialData.toString().length() > 0) {
            data = initialData.toString();
        } else if (selectedValue != null && selectedValue.length() > 0) {
            initialData = selectedValue;
            data = selectedValue;
        } else {
            return;
        }
        
        if (labels != null && values != null) {
            int index = getIndexOf(this.values, initialData.toString());
            if (index >= 0 && index < labels.length) {
                initialData = labels[index];
            }
        }
        

        if (initialData != null) {
            combo.setText((String) initialData);
            
        }
    }

    /** Should the editor be shown in the condition/action builders.?
     * @return boolean true if the editor should be shown, false if it should not be.
     */
    public boolean toggleEditor() {
        return false;
    }
    
    /**
     * Copy the array, but make sure it is at least the size requested.
     */
    private String [] copyArraySafely(String [] array, int size) {
        // Pads with "undefined" when size exceeds the array, and truncates when it is smaller.
        String[] tmp = new String[size];
        for (int i = 0; i < size; i++) {
            tmp[i] = i < array.length ? array[i] : "undefined";
        }
        return tmp;
    }
    
    /**
     * @param data an array of string
     * @param value a string
     * @return the index of the array where the value is located.
     */
    private int getIndexOf(String [] data, String value) {
        // Exact, case-sensitive match. Returns -1 when the value is absent.
        for (int i = 0; i < data.length; i++) {
            if (data[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Set the number of visible items in the drop down list, if the SWT version supports it.
     */
    private void setVisibleItemCount(int count) {
    	// Negative counts, including the default -1, are ignored.
    	if (combo != null && !combo.isDisposed() && count >= 0) {
			//use reflection to call setVisibleItemCount, which not every
			//SWT version provides
			Class comboClass = combo.getClass();
			try {
				// The method is looked up by reflection so the code still runs on SWT versions
				// without it. Any failure keeps the default length.
				Method setLengthMethod = comboClass.getMethod("setVisibleItemCount", new Class[] {int.class});
				setLengthMethod.invoke(combo, new Object [] {new Integer(count)});
			}
			catch (Exception e) {
				//ignore and depend on the default length
			}
    	}
    }

}
