/*
 * Shows a list table beside a panel of editors for extra per-row inputs, and keeps the two in
 * step. initializeWidget puts the inherited table container and an input composite side by side in
 * a horizontal sash inside a group. The "inputEditors" argument is parsed into one WidgetData per
 * input, and addInputEditors creates a prompt and a sub-widget for each visible one. Editor edits
 * go through WidgetChangedListener into the row XML of ListInputDataModel, and row changes are
 * loaded back into the editors by updateInputData. An optional coordinator decides per row which
 * inputs show, and a change in visibility disposes and rebuilds all the editors.
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.dialogs.ProfileRowOfListInputDialog;
import com.valvatia.editor.ListInputWidgetCoordinator;
import com.valvatia.editor.uitools.widgets.events.InputEditCompleteEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ListInputWidget extends ListWidget {
    /**
     * Input definitions in definition order. The same list object is given to the data model, so
     * column index columnCount + i refers to element i.
     */
    private List editWidgets = new ArrayList();
    private Group groupControl;
    private SashForm sashForm; 
    private Composite inputComposite = null;
    private Composite parent;
    /**
     * Set only by the "ListInputWidgetCoordinator" argument. While it is null, visibility comes
     * only from each WidgetData.visible.
     */
    private ListInputWidgetCoordinator coord = null;
    
    public ListInputWidget() {
    	super(new ListInputDataModel());
    }

    /**
     * True while initializeWidget runs, so relayoutBuilderCallEditor skips resizing the enclosing
     * editor while the controls are still being built.
     */
    boolean inInitialize = false;
    public void initializeWidget(BuilderWidgetContext context) {
        inInitialize = true;
    	super.initializeWidget(context);
    	parent = context.getParent();  
        groupControl = new Group(parent, SWT.NONE);

        GridLayout gl = new GridLayout();
        gl.numColumns = 1;
        gl.marginHeight = 5;
        gl.marginWidth = 5;
        GridData gd = new GridData(GridData.FILL_BOTH);
        groupControl.setLayout(gl);
        groupControl.setLayoutData(gd);
        groupControl.setBackground(parent.getBackground());

    
        sashForm = new SashForm(groupControl, SWT.HORIZONTAL);
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
    	sashForm.setBackground(parent.getBackground());
        // Moves the inherited table into the sash as its left child, with a preferred width of 200
        // pixels.
        tableContainer.setParent(sashForm);
        GridData tableGridData = new GridData(GridData.FILL_VERTICAL);
        tableGridData.widthHint = 200;
        tableContainer.setLayoutData(tableGridData);
    	
        inputComposite = new Composite(sashForm, SWT.NONE);
        inputComposite.setBackground(context.getParent().getBackground());
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 2;
    	inputComposite.setLayout(layout);
    	gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
    	inputComposite.setLayoutData(gd);
    	
    	// Creates editors only for definitions already present, for example ones set through an
    	// "inputEditors" argument during super.initializeWidget.
    	addInputEditors(inputComposite, editWidgets);
    	
        // Gives the table a quarter of the sash width and the editors three quarters. SashForm
        // needs one weight per child, so this must come after both children exist.
        int[] weights = {25, 75};
        sashForm.setWeights(weights);
    	

        initControl();
    	
        table.setSelection(0);
        table.select(0,0);
        
        
        inInitialize = false;
    }

    /**
     * The "inputEditors" argument rebuilds from scratch: old controls are disposed before the
     * definitions are reparsed, and new editors are built for editRow, clamped to 0. Before
     * initializeWidget, inputComposite is null, so only the definitions are stored.
     */
    public void setArgument(String name, IXml value) {  
 		if (name.equalsIgnoreCase("inputEditors")) {
 		    removeInputEditors(editWidgets);
 			setInputEditors(value);
 	    	if (editRow < 0)
 		    	editRow = 0;
    	    addInputEditors(inputComposite, editWidgets);
    	    relayoutBuilderCallEditor();
 		}
 		super.setArgument(name, value);
    	updateInputEditors();
    }
    
    /**
     * Walks up from inputComposite to the nearest BuilderCallEditor and asks it to refresh its
     * scrolled area, because adding or removing editors changes the panel height.
     */
    private void relayoutBuilderCallEditor() {
        if (inInitialize)
            return;
        
        BuilderCallEditor bce = null;
        
        Composite c = inputComposite;
        while (c != null) {
            c = c.getParent();
            if (c instanceof BuilderCallEditor) {
                bce = (BuilderCallEditor)c;
                break;
            }
                
        }
        
        if (bce != null)
            bce.updateScrolledComposite();
    }
    
    /**
     * A name with a slash targets one input. For example, "color/visible" with "true" shows that
     * input and rebuilds the editors, and any other suffix is forwarded to that input's
     * sub-widget. These calls return early without reaching super, and an unknown input name is
     * ignored.
     */
    public void setArgument(String name, String value) {
        int index = name.indexOf("/");
        if (index != -1) {
            String inputName = name.substring(0, index);
            name = name.substring(index + 1);
            WidgetData widgetData = getWidgetData(inputName);
            if (widgetData != null) {
                if (name.equals("visible")) {
                    widgetData.visible = "true".equals(value);
                    removeInputEditors(editWidgets);
                    addInputEditors(inputComposite, editWidgets);
                } else {
	                if (widgetData.subWidget != null)
	                    widgetData.subWidget.setArgument(name, value);
                }
            }
            return;
        }
        if (name.equalsIgnoreCase("title")) {
            if (groupControl != null)
                groupControl.setText(value);
        } else if (name.equalsIgnoreCase("ListInputWidgetCoordinator")) {  
            // Instantiates the named class through ExemplarManager. If the result is not a
            // ListInputWidgetCoordinator, any earlier coordinator stays in place.
            if (value != null && value.length() != 0) {
            	Object obj = ExemplarManager.getClassInstance(value.trim());
            	if (obj != null && obj instanceof ListInputWidgetCoordinator)
            	    coord = (ListInputWidgetCoordinator)obj;	
            }
         }
         // Title and coordinator arguments are also passed to the base widget, then visibility is
         // rechecked for the current row.
         super.setArgument(name, value);
         updateInputEditors();
     }
      
     /**
      * Composite sub-widgets are disposed through their outer composite control rather than
      * getControl. Only promptControl is cleared afterwards.
      */
     protected void removeInputEditors(List editWidgets) {
    	Iterator iterator = editWidgets.iterator();
		while (iterator.hasNext()) {
			WidgetData widgetData = (WidgetData)iterator.next();
			if (widgetData.subWidget != null) {
			    if (widgetData.subWidget instanceof ICompositeWidget)
			        ((ICompositeWidget)widgetData.subWidget).getCompositeControl().dispose();
			    else
			        widgetData.subWidget.getControl().dispose();
			}
            if( widgetData.promptControl != null) {
                widgetData.promptControl.dispose();
                widgetData.promptControl = null;
			}
		}
    }
    
    /**
     * Runs only when a coordinator is set. It asks the coordinator about each input for the edit
     * row, and on the first mismatch it rebuilds everything and stops, because addInputEditors
     * recomputes the visibility of every input anyway.
     */
    protected void updateInputEditors() {
    	if (coord == null)
    		return;
    	
        if (editRow < 0)
            editRow = 0;

        ListInputDataModel listInputDataModel = (ListInputDataModel) dataModel;
        IXml rowData = listInputDataModel.getRowData(editRow);
        Iterator iterator = editWidgets.iterator();
    	while (iterator.hasNext()) {
			WidgetData widgetData = (WidgetData)iterator.next();
			boolean oldVis = widgetData.visible;
			boolean newVis = coord.displayField(widgetData.inputName, rowData);
			if (oldVis != newVis) {
			    removeInputEditors(editWidgets);
			    addInputEditors(inputComposite, editWidgets);
				break;
			}
    	}
    }
    
    /**
     * Lays out each visible input as a prompt and an editor side by side in the two-column grid,
     * so each pair forms one row. When a coordinator is set, it decides visibility for the current
     * edit row. Values for selectedRow are then loaded before the composite is laid out.
     */
    protected void addInputEditors(Composite parent, List editWidgets) {
    	if (parent == null)
    		return;
    	
    	Color white = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
    	ListInputDataModel listInputDataModel = (ListInputDataModel) dataModel;
        IXml rowData = listInputDataModel.getRowData(editRow);
    	Iterator iterator = editWidgets.iterator();
		while (iterator.hasNext()) {
			WidgetData widgetData = (WidgetData)iterator.next();
			if (coord != null) {
			    widgetData.visible = coord.displayField(widgetData.inputName, rowData);
    		}
			if (!widgetData.visible)
			    continue;
			
            // Each sub-widget gets its own proxy of the profileable entity, with prompt, object
            // and help text blanked so the list's own prompt text is shown instead.
            DynamicBuilderInputDefinition dbdef = new ProfileableEntityProxy(context.getProfileableEntity());
            dbdef.setPrompt("");
            dbdef.setObject(null);
            dbdef.setHelpText("");
			Text text = new Text(parent, SWT.READ_ONLY);
			// A prompt of "Color" shows as "Color:".
			text.setText(new StringBuffer().append(widgetData.prompt).append(":").toString());
			text.setBackground(parent.getBackground());
			widgetData.promptControl = text;
            BuilderWidgetContext subContext = 
                new BuilderWidgetContext(parent, widgetData.widgetName, dbdef, context.getModelContext(), 
                        widgetData.args);
            IBuilderWidget subWidget = WidgetFactory.getWidget(subContext);
			subWidget.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			widgetData.subWidget = subWidget;
			// The listener is bound to this input's name, so its edits go to that element of the
			// edit row.
			subWidget.addBuilderWidgetChangedListener(new WidgetChangedListener(widgetData.inputName));
			Control editControl = subWidget.getControl();
			editControl.setBackground(white);
    	}
        updateInputData(selectedRow);

    	parent.layout();
    }
        
    /**
     * Each child element of the node is one input. Its JavaClass attribute chooses the widget
     * class and defaults to TextField. Its arg children fill the fields by their name attribute,
     * and any other name goes into args, as the nested element if there is one or as the text
     * otherwise. A null node leaves the current definitions untouched.
     */
    protected void setInputEditors(IXml node) {
    	if (node == null)
    		return;
    	editWidgets.clear();

    	for (node = node.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
    	    String widgetName = node.getAttribute("JavaClass");
    	    if (widgetName == null || widgetName.length() == 0)
    	        widgetName = "com.valvatia.widget.TextField";
    	    WidgetData widgetData = new WidgetData();
    	    widgetData.widgetName = widgetName;
    	    
    	    for (IXml argNode = node.getFirstChildElement(); argNode != null; argNode = argNode.getNextSiblingElement()) {
    	    	String name = argNode.getAttribute("name");
    	    	if (name.equals("name")) {
    	    	    String value = argNode.getText();
    	    	    widgetData.inputName = value;
    	    	} else if (name.equals("prompt")) {
    	    	    String value = argNode.getText();
    	    	    widgetData.prompt = value;
    	    	} else if (name.equals("initialValue")) {
    	    	    String value = argNode.getText();
    	    	    widgetData.initialValue = value;
    	    	} else if (name.equals("helpText")) {	
    	    	    String value = argNode.getText();
    	    	    widgetData.helpText = value;
    	    	} else if (name.equals("visible")) {	
    	    	    String value = argNode.getText();
    	    	    widgetData.visible = "true".equals(value);
    	    	} else {
    	    	    if (argNode.getFirstChildElement() != null)
    	    	        widgetData.args.put(name, argNode.getFirstChildElement());
    	    	    else {
    	    	        String value = argNode.getText();
    	    	        widgetData.args.put(name, value);
    	    	    }
    	    	}
    	    }
    	    editWidgets.add(widgetData);
    	    // Added after parsing, so an arg in the definition cannot override the contained flag.
    	    widgetData.args.put(IS_CONTAINED_ARGUMENT, "true");
    	}
    	((ListInputDataModel)dataModel).setEditWidgets(editWidgets);
    }
    
    /**
     * After the base click handling, visibility is rechecked and values are reloaded for editRow.
     */
    protected void handleCellClick(Point pt, boolean launchPicker) {
    	super.handleCellClick(pt, launchPicker);
    	updateInputEditors();
    	updateInputData(editRow);
    }
    
    
    /**
     * Loads each input's value for the row into its editor, with a negative row treated as 0. A
     * missing value is replaced by initialValue in the model as well as in the editor. On an empty
     * model, row 0 lies past the array, so this write adds a row. Exceptions from sub-widgets are
     * swallowed so that the remaining editors still load.
     */
    protected void updateInputData(int editRow) {
    	if (editRow < 0)
    		editRow = 0;
    	ListInputDataModel listInputDataModel = (ListInputDataModel) dataModel;
    	Iterator iterator = editWidgets.iterator();
		while (iterator.hasNext()) {
			WidgetData widgetData = (WidgetData)iterator.next();
			Object data = listInputDataModel.getInputValueAt(editRow, widgetData.inputName);
			if (data == null) {
                listInputDataModel.setInputValueAt(editRow, widgetData.inputName, widgetData.initialValue);
                data = widgetData.initialValue;
            }
			if (widgetData.subWidget != null) {
                // A combo given an empty string is deselected rather than handed the empty string.
                if (widgetData.subWidget instanceof ComboWidget && data instanceof String && data.toString().length() == 0) {
                    ComboWidget comboWidget = (ComboWidget)widgetData.subWidget;
                    Combo combo = (Combo)comboWidget.getControl();
                    try {
                        combo.deselectAll();
                    } catch (RuntimeException e) { }
                } else
	                try {
		                widgetData.subWidget.setData(data);
                    } catch (RuntimeException e) {} 
                try {
	                // An editor is read-only when its own input or the whole row is profiled.
	                if (isInputProfiled(editRow, widgetData.inputName) || isRowProfiled(editRow))
	                    widgetData.subWidget.setReadOnly(true);
	                else
	                    widgetData.subWidget.setReadOnly(false);
	            } catch (RuntimeException e) {}
            }
    	}
    }
    
    /**
     * Linear search by input name. It returns null when no definition matches, and the name must
     * not be null.
     */
    protected WidgetData getWidgetData(String name) {
    	Iterator iterator = editWidgets.iterator();
    	while (iterator.hasNext()) {
			WidgetData widgetData = (WidgetData)iterator.next();
			if (name.equals(widgetData.inputName))
			    return widgetData;
    	}
    	return null;
    }
    
    /**
     * The group exists only after initializeWidget. Before that, the base control is returned.
     */
    public Control getControl() {
        if (groupControl == null)
            return super.getControl();
        
        return groupControl;
    }
    
    public class WidgetChangedListener implements BuilderWidgetChangedListener {
        public String inputName = null;
        
        public WidgetChangedListener(String inputName) {
            this.inputName = inputName;
        }
        
        /**
         * Only CHANGED events are handled, and only while the model context processes events. A
         * null value becomes "". Non-XML values are sent to listeners in an InputEditComplete,
         * which may replace the value, and the result is written to the model and back to the
         * editor. The widget's own change event fires only if warrantsNotification accepts the
         * focused control.
         */
        public void builderWidgetChanged(BuilderWidgetChangedEvent e) {
            if (!context.getModelContext().isEventProcessingActive())
                return;

        	if (e.type != BuilderWidgetChangedEvent.CHANGED)
        	    return;
        	// A negative editRow is treated as row 0, matching updateInputData.
        	int row = editRow;
        	if (editRow < 0)
        	    row = 0;
            Object data;
            if ((data = e.widget.getData()) == null)	
                data = "";
            if (!(data instanceof IXml)) {
                // listeners may replace the edited value
                InputEditCompleteEvent event = new InputEditComplete(row, inputName, data.toString());
                notifyAllBuilderWidgetListeners(event);
                data = event.getInputValue();
            }
            try {
            	((ListInputDataModel)dataModel).setInputValueAt(row , inputName, data);
            } catch (RuntimeException e2) { }
            try {
                // Writes the value back so the editor shows any replacement a listener made.
                e.widget.setData(data);
            } catch (RuntimeException e2) { }
        	updateInputEditors();
            Display display = Display.getDefault();
            Control focusControl = display.getFocusControl(); 
            if (warrantsNotification(editControlContainer, focusControl))
                notifyAllListeners(new BuilderWidgetChangedEvent(ListInputWidget.this, BuilderWidgetChangedEvent.CHANGED));
        }
    }
    /**
     * Mutable event: listeners can swap the value through setInputValue, and the sender reads it
     * back afterwards.
     */
    private static class InputEditComplete implements InputEditCompleteEvent {

        private int row;
        private String inputName;
        private String value;
        
        public InputEditComplete(int row, String inputName, String value) {
            this.row = row;
            this.inputName = inputName;
            this.value = value;
        }
        
        public String getInputName() {
            return inputName;
        }
        
        public int getRow() {
            return row;
        }
        
        public String getInputValue() {
            return value;
        }
        
        public void setInputValue(String newValue) {
            value = newValue;
        }
        
        
    }
    /**
     * Extends the XML table model with input columns placed after the table columns. With
     * columnCount 3, column 4 is editWidgets element 1, and its value is stored in the row element
     * under that input's name.
     */
    public static class ListInputDataModel extends XmlDataModel {
       private List editWidgets;
    	
    	public void setEditWidgets(List list) {
    		editWidgets = list;
    	}
    	
    	public List getEditWidgets() {
    	    return editWidgets;
    	}

    	/**
    	 * Example: with columnCount 2, col 1 is a table column, and col 2 reads input 0 by its
    	 * name.
    	 */
    	public Object getValueAt(int row, int col) {
            int tableSize = columnCount;
            if( col < tableSize )
                return super.getValueAt(row,col);
            int inputIndex = col - tableSize;
            return getInputValueAt(row, ((WidgetData)editWidgets.get(inputIndex)).inputName);
        }	
            
    	/**
    	 * A null value is ignored. A row at or past the end grows the array by one empty rowTag
    	 * element and recurses, so with row 5 and length 2 it grows to 3, 4, 5 and then 6 before
    	 * writing. Each step fires a change and refreshes the owner. An XML value replaces the
    	 * input element's children, and any other value is stored as text.
    	 */
    	public void setInputValueAt(int row, String inputName, Object value) {
            if( value == null ) return;
            
            if( row >= array.length ) {
                // Grow the table by one row.
                IXml[] oldArray = array;
                int newRowIndex = oldArray.length;
                array = new IXml[ newRowIndex + 1 ];
                for( int i=0; i<oldArray.length; ++i)
                    array[i] = oldArray[i];
                array[ newRowIndex ] = XmlUtil.create( rowTag );
                setInputValueAt(row, inputName, value);
                fireTableDataChanged();
                owner.sizeChanged();
                owner.refreshTableData();
                return;
            }
            
            IXml rowData = array[row];
            if( rowData != null) {
                if (value instanceof IXml) {
              	    IXml element = rowData.findElement(inputName);
              	    if (element == null)
              	        element = rowData.addChildElement(inputName);
              	    else
              	        element.removeChildren();
              	    element.addChildElement((IXml)value);
                } else
                    rowData.setText(inputName, value.toString());
            }
    	}
    
        /**
         * Returns the first child element of the input element if it has one, otherwise its text.
         * It returns null for a row past the end, a null row, or a missing element.
         */
        public Object getInputValueAt(int row, String inputName) {
            Object result = null;
            if (row < array.length) {
                IXml rowData = array[row];
                
              	IXml element;
              	if( rowData != null && (element = rowData.findElement(inputName))!=null ) {
                    result = element.getFirstChildElement();
                    if( result == null )
                        result = rowData.getText(inputName);
                }
            } 
            return result;
        }
    
        /**
         * Looks for exactly one child with the column's tag, or the input's name for input
         * columns. If there are none or several, it falls back to the child at position col in the
         * row, using the full column index in both branches.
         */
        protected IXml getCellData(IXml rowData, int col) {
            if (rowData == null)
                return null;
            
            IXml cellData = null;
            if (col < columnCount) {
        	    String columnTag = columnTags[col];
    	        List cols = rowData.getChildren(columnTag);
    	        if (cols.size() == 1)
    	            cellData = (IXml)cols.get(0);
    	        if (cellData == null) {
    	            cols = rowData.getChildren();	
    	            if (col < cols.size())
    	                cellData = (IXml)cols.get(col);
    	        }	
            } else {
            	int index = col - columnCount;
        	    String columnTag = ((WidgetData)editWidgets.get(index)).inputName;

    	        List cols = rowData.getChildren(columnTag);
    	        if (cols.size() == 1)
    	            cellData = (IXml)cols.get(0);
    	        if (cellData == null) {
    	            cols = rowData.getChildren();	
    	            if (col < cols.size())
    	                cellData = (IXml)cols.get(col);
    	        }	
            }
    	    return cellData;
    	}
    	
        /**
         * Table columns go to the base model, and input columns are written by input name through
         * setInputValueAt.
         */
        public void setValueAt(Object value, int row, int col) {
            if( col < columnCount )
                super.setValueAt(value,row,col);
            else {
            	int index = col - columnCount;
        	    String columnTag = ((WidgetData)editWidgets.get(index)).inputName;
        	    setInputValueAt(row, columnTag, value);
            }
        }
     
        /**
         * Finds the input's position and reads the profile entry at that position plus
         * columnTags.length. An unknown name leaves the index at -1, which maps to column
         * columnTags.length - 1.
         */
        public String getProfileEntryAt(int row, String inputName) {
        	int index = -1;
        	int counter=0;
         	Iterator iter = editWidgets.iterator();
			while (iter.hasNext()) {
			    WidgetData widgetData = (WidgetData)iter.next();
			    if (widgetData.inputName.equals(inputName)) {
			        index = counter;
			        break;
			    }
			    counter++;
			}

        	return getProfileEntryAt(row, index + columnTags.length);
        }

    }
    
    /**
     * Reloads the editors after new table data arrives, then rechecks visibility for the edit row.
     */
    public void setData(Object data) {
        super.setData(data);
        updateInputData(editRow);
    	updateInputEditors();
    }
    
    protected void updateItems(boolean createItems) {
        super.updateItems(createItems);
        updateInputData(editRow);
	    updateInputEditors();
    }
    
    /**
     * One input's definition together with its live controls. visible defaults to true and
     * initialValue to "".
     */
    public static class WidgetData {
        public String widgetName = null;
        public String inputName = null;
        public String prompt = null;
        public String initialValue = "";
        public String helpText = null;
        public boolean visible = true;
        /**
         * Arguments for the sub-widget's context. Each value is either a String or an IXml
         * element.
         */
        public Map args = new HashMap();
        public IBuilderWidget subWidget = null;
        public Text promptControl = null;
    }   

   
    /**
     * Only a confirmed dialog rebuilds the items and notifies listeners of a change.
     */
    protected void runProfileDialog(int row) {
        ProfileRowOfListInputDialog dlg = new ProfileRowOfListInputDialog(this, (ListInputDataModel)dataModel, row);
        if( dlg.open() ) {
            updateItems(true);
            notifyAllListeners(new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED));
        }
    }

     /**
      * An input counts as profiled when the model has a non-empty profile entry for it in that
      * row.
      */
     protected boolean isInputProfiled(int row, String inputName) {
        String rowProfileEntry = ((ListInputDataModel)dataModel).getProfileEntryAt(row, inputName);
        if( rowProfileEntry==null ) {
            return false;
    	}
    	else if( rowProfileEntry.length()==0 ) {
            return false;
    	}
        else {
            return true;
    	}
    }
    
}
