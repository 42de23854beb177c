/*
 * Shows and edits a list of XML row elements as a Swing table inside a scroll pane, and gives the
 * edited list back as a new XML tree. XmlDataModel holds the rows as an array of IXml elements and
 * maps each column to a selector inside a row. The table model always reports one blank row after
 * the last real row, and typing into that row appends a new element. WidgetCellEditor and
 * WidgetCellRenderer pick a per-column component from cellEditWidgets, so the widget list and the
 * model's column count are kept the same length. Mouse handlers on the table reorder rows by
 * dragging and open a right-click menu to insert or delete rows; model changes reach listeners
 * through fireActionEvent.
 */
package com.valvatia.editor.uitools.widgets;

import com.valvatia.editor.Editor;
import com.valvatia.editor.EditorFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Listens to its own table for mouse and drag events, to the per-column editor components for
 * focus loss, and to sub-widgets for actions, and reacts to each by ending the current cell edit
 * where needed.
 */
public class ListWidget extends AbstractJScrollPaneWidget implements NonStringWidget, ActionListener, FocusListener,
        MouseListener, MouseMotionListener {
    JTable table = new JTable();

    protected XmlDataModel dataModel;
    protected WidgetCellEditor cellEditor;
    protected WidgetCellRenderer cellRenderer;

    /**
     * Per-column editor components, indexed by column; entries are Swing components or Editors
     * built from the "cellEditors" argument, padded with JTextFields by checkCellEditWidgets.
     */
    protected ArrayList cellEditWidgets = new ArrayList();
    protected boolean offerRightClickMenu = true;
    /**
     * When true, cells are painted with the column's editor component instead of a plain label,
     * and mouse release no longer starts editing by itself.
     */
    protected boolean useWidgetForRendering = false;
    /**
     * Set once a "height" argument arrives, after which getDefaultSize keeps the preferred size
     * rather than deriving it from the table.
     */
    protected boolean heightExplicitlySet = false;

    /**
     * Drag state shared with the renderer and editor: bDragging blocks editing and switches row
     * colouring, hitRow is the row under the pointer and draggedRow is where the dragged element
     * currently sits.
     */
    protected boolean bDragging = false;
    protected int hitRow;
    protected int draggedRow;
    /**
     * Set only while commit runs, so the model update caused by ending the edit strips empty rows
     * without notifying action listeners.
     */
    protected boolean dontfire = false;

    private static final String POPUP_INSERT = "Insert";
    private static final String POPUP_DELETE = "Delete Row";
    private static final String POPUP_DELETEALL = "Delete All Rows";

    
    /**
     * The protected constructor already builds the renderer and editor and sets up columns; they
     * are built again here and click count is set to one so a single click starts editing.
     */
    public ListWidget() {
        this(new XmlDataModel());
        cellRenderer = new WidgetCellRenderer(this);
        cellEditor = new WidgetCellEditor(this);
        setupColumns();
        cellEditor.setClickCountToStart(1);
    }

    /**
     * The owner is set on the model before jbInit, so setData calls from then on fire table events
     * and resize the widget.
     */
    protected ListWidget(XmlDataModel dataModel) {
        this.dataModel = dataModel;
        this.cellRenderer = new WidgetCellRenderer(this);
        this.cellEditor = new WidgetCellEditor(this);
        dataModel.setOwner(this);
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Stopping the edit makes JTable write the editor value back through setValueAt, which calls
     * fireActionEvent; dontfire keeps that from reaching listeners during commit.
     */
    public void commit() {
    		dontfire = true;
    		cellEditor.stopCellEditing();
    		dontfire = false;
    }
    
    /**
     * Returns a freshly built tree, not the model's array; empty rows are dropped as a side
     * effect.
     */
    public Object getValue() {
        return this.dataModel.getData();
    }
    
    /**
     * Values that are not IXml are ignored, leaving the current rows in place.
     */
    public void setValue(Object value) {
        if (value instanceof IXml) {
            this.dataModel.setData((IXml) value);
        }
    }
    
    /**
     * Column selection is on, the model is installed before setupColumns so the column model
     * already has columns to attach the editor and renderer to.
     */
    protected void jbInit() throws Exception {
        table.setColumnSelectionAllowed(true);
        getViewport().add(table, null);
        table.setModel(dataModel);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        setupColumns();
        getDefaultSize();
        cellEditor.setClickCountToStart(1);
    }

    /**
     * Pads the editor list first so every column has a component, then attaches the shared editor
     * and renderer to each column; it has to run again after any change to the column count, since
     * structure changes rebuild the table's columns.
     */
    protected void setupColumns() {
        checkCellEditWidgets();
        table.setRowHeight(20);

        TableColumnModel cm = table.getColumnModel();
        for (int i = 0; i < cm.getColumnCount(); i++) {
            TableColumn tc = cm.getColumn(i);
            tc.setCellEditor(cellEditor);
            tc.setCellRenderer(cellRenderer);
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Ends a row drag, or otherwise starts editing the cell under the pointer; the event is passed
     * on so isCellEditable sees a MOUSE_RELEASED and allows it.
     */
    public void mouseReleased(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        // After a drag the selection is moved to the row where the pointer stopped, which is where
        // the dragged element now sits.
        if (bDragging) {
            bDragging = false;
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().addSelectionInterval(hitRow, hitRow);
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    } else {
	        // With widget rendering, the shown component is left to handle the click, so editing
	        // is not forced here.
	        if (!useWidgetForRendering) {
	            Point point = e.getPoint();
		        int row = table.rowAtPoint(point);
			    int col = table.columnAtPoint(point);
				table.editCellAt(row, col, e);
			}
        }
    }

    /**
     * Moves the dragged element one step each time the pointer crosses into a different row, and
     * scrolls when the pointer leaves the visible area during a drag.
     */
    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        
        Point pt = e.getPoint();

        Rectangle viewRect = getViewport().getViewRect();
        // The listener is on the table, so the point and the viewport's view rectangle are both in
        // table coordinates.
        if (viewRect.contains(pt.x, pt.y)) {
            hitRow = table.rowAtPoint(pt);
            // The last model row is the blank append row, so it can neither be picked up nor used
            // as a drop target.
            if (hitRow > -1 && hitRow < this.dataModel.getRowCount() - 1) {
                if (!bDragging) {
                    draggedRow = hitRow;
                    // The first drag event only records the start row; an open edit is stopped so
                    // its value is written back before rows start moving.
                    if (table.isEditing()) {
                        cellEditor.stopCellEditing();

                    }
                    table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    // Example: dragging row 1 down to row 3 of rows A,B,C,D gives moveRow(1,3) and
                    // the order A,C,D,B, then draggedRow becomes 3 so the next step moves from
                    // there.
                    if (hitRow != draggedRow) {
                        dataModel.moveRow(draggedRow, hitRow);
                        draggedRow = hitRow;
                        fireActionEvent();
                    }
                }
                table.clearSelection();
            }
            // Set even when the point is over the blank append row, so a drag that starts there
            // still counts as a drag.
            bDragging = true;
        } else if (bDragging) {
            // A 200-pixel band above and below the visible area triggers scrolling; outside those
            // bands nothing happens.
            int dragMargin = 200;
            Rectangle topScroll = new Rectangle(viewRect.x, viewRect.y - dragMargin, viewRect.width, dragMargin);
            Rectangle bottomScroll = new Rectangle(viewRect.x, viewRect.y + viewRect.height, viewRect.width, dragMargin);

            int hitCol;
            Rectangle rect;
            // Scrolls to the row just above the visible area, one row per drag event.
            if (topScroll.contains(pt.x, pt.y)) {
                pt = new Point(viewRect.x, viewRect.y - 1);
                hitRow = table.rowAtPoint(pt);
                hitCol = table.columnAtPoint(pt);
                rect = table.getCellRect(hitRow, hitCol, true);
                table.scrollRectToVisible(rect);
            } else if (bottomScroll.contains(pt.x, pt.y)) {
                // Scrolls to the row at the first pixel below the visible area; past the last row
                // rowAtPoint gives -1 and nothing scrolls.
                pt = new Point(bottomScroll.x, bottomScroll.y);
                hitRow = table.rowAtPoint(pt);
                hitCol = table.columnAtPoint(pt);
                if (hitRow != -1) {
                    rect = table.getCellRect(hitRow, hitCol, true);
                    table.scrollRectToVisible(rect);
                }
            }
        }
    }

    /**
     * Right clicks end any open edit first so the menu acts on stored values.
     */
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
            cellEditor.stopCellEditing();
            if (offerRightClickMenu) {
                showPopupMenu(e);
            }
        }
    }

    /**
     * actionRow is the row highlighted by the renderer while the menu is open and is reset to -1
     * when the menu closes; saveActionRow keeps the clicked row for the menu actions.
     */
    private int actionRow = -1;
    private int saveActionRow = -1;

    /**
     * The menu opens only over real rows; a click over the blank append row or below the rows
     * shows nothing and clears the highlight.
     */
    private void showPopupMenu(MouseEvent e) {
        if (!isEnabled()) {
	    	return;
    	}
        JPopupMenu pmenu = createPopupMenu();
        actionRow = saveActionRow = table.rowAtPoint(e.getPoint());

        if (actionRow > -1 && actionRow < this.dataModel.getRowCount() - 1) {
            table.getSelectionModel().clearSelection();
            table.getSelectionModel().addSelectionInterval(actionRow, actionRow);
            int x = e.getX();
            int y = e.getY();
            pmenu.show(this, x, y);
        } else {
            actionRow = -1;
        }
    }

    /**
     * A new menu is built on every right click, so each item's action reads saveActionRow as it
     * stands when chosen.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        // Clearing actionRow on close drops the dark highlight from the row.
        menu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent e) {
                actionRow = -1;
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                actionRow = -1;
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }
        });

        JMenuItem menuItem = new JMenuItem(POPUP_INSERT);
        // The new empty element goes before the clicked row and editing starts in its first
        // column; no action event is fired here.
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // insertRow ignores rows outside the real rows, so this relies on showPopupMenu
                // having checked the row.
                dataModel.insertRow(saveActionRow);
                    table.editCellAt(saveActionRow, 0);
            }
        });
        menu.add(menuItem);
        menu.addSeparator();

        // Deleting fires an action event, which also strips any rows that have become empty.
        menuItem = new JMenuItem(POPUP_DELETE);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dataModel.deleteRow(saveActionRow);
                fireActionEvent();
            }
        });
        menu.add(menuItem);

        menuItem = new JMenuItem(POPUP_DELETEALL);
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dataModel.deleteAllRows();
                fireActionEvent();
            }
        });
        menu.add(menuItem);

        return menu;
    }
    
    /**
     * Besides the base handling, the height, enabled and args arguments are also passed on to this
     * widget's own state and to its per-column editors.
     */
    public void setArgument(String name, Object value) {
    		super.setArgument(name, value);
    		if (name != null && name.equalsIgnoreCase("height")) {
    			heightExplicitlySet = true;
    		} 
    		
    		// Components are enabled directly, while Editors get the raw value so they parse it
    		// themselves.
    		if (name.equalsIgnoreCase("enabled")) {
    			boolean enabled = WidgetUtil.getBoolean(value, true);
    			for (Iterator iter = cellEditWidgets.iterator(); iter.hasNext();) {
                Object object = iter.next();
                if (object instanceof JComponent) {
                    JComponent component = (JComponent)object;
                    component.setEnabled(enabled);
                } else if (object instanceof Editor) {
                    Editor editor = (Editor)object;
                    editor.setArgument("enabled", value);
    			}
    		}
    		}

    		// Only BActionChooser editors receive the args value.
    		if (name.equals("args")) {
                for (Iterator iter = cellEditWidgets.iterator(); iter.hasNext();) {
                    Object object = iter.next();
                    if (object instanceof BActionChooser) {
                        ((BActionChooser) object).setArgument(name, value);
                    }
                }
    		}
    		
    }

    /**
     * Null values become an empty string so every branch can call toString.
     */
    protected void useArgument(String name, Object value) {
    		if (value == null) value = "";
        if (name.equalsIgnoreCase("rowtag")) {
        		this.dataModel.setRowTag(value.toString());
        } else if (name.equalsIgnoreCase("topNodeTag")) {
        		this.dataModel.setTopNodeTag(value.toString());
        } else if (name.equalsIgnoreCase("columns")) {
            	// Integer.parseInt throws NumberFormatException on a non-numeric value.
            	int x = Integer.parseInt(value.toString());
            	this.dataModel.setColumnCount(x);
			this.setupColumns();	
        } else if (name.equalsIgnoreCase("headings")) {
		    	// Headings beyond the current column count raise it, never lower it.
		    	String[] headings = StringUtil.tokenize(value.toString(), ",", false);
		    	this.dataModel.setColumnHeadings(headings);
			this.setupColumns();	
        } else if (name.equalsIgnoreCase("columnTags")) {
		    	String[] tags = StringUtil.tokenize(value.toString(), ", ", false);
		    	this.dataModel.setColumnTags(tags);
			this.setupColumns();		
        } else if (name.equalsIgnoreCase("useColumnTags")) {
        		// Any value other than "false" keeps the current columns and only reattaches
        		// editors.
        		if ("false".equalsIgnoreCase(value.toString())) {
			    	this.dataModel.setColumnCount(1);
		        	this.dataModel.setColumnTags(null);
        		}
        		this.setupColumns();
		} else if (name.equalsIgnoreCase("cellEditors")) {
			if (value != null && value instanceof IXml) {
				saveCellEditors((IXml) value);
				this.setupColumns();		
			}
        } else if (name.equalsIgnoreCase("UseWidgetForDisplay")) {
	    	useWidgetForRendering = WidgetUtil.getBoolean(value, false);
        } else if (name.equalsIgnoreCase("offerRightClickMenu")) {
	    	offerRightClickMenu = WidgetUtil.getBoolean(value, true);
	    }
    }
    
    /**
     * Replaces all per-column editors with those built from the child elements of n, in document
     * order, so the n-th child edits column n.
     */
    protected void saveCellEditors(IXml n) {
		//Iterate through n's children.
		cellEditWidgets = new ArrayList();
		for (IXml node = n.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
		    Editor editor = EditorFactory.createEditor(node);
		    // Editors that are not Swing components are dropped, which shifts the following
		    // editors one column left.
		    if (editor != null && editor instanceof Component) {
		        if (editor instanceof Widget) {
		            this.addSubWidget((Widget)editor);
		            ((Widget)editor).addActionListener(this);
		        }
		        if (editor instanceof Component) {
			   		EditorFactory.applyArguments(EditorFactory.getArguments(node), editor);		
					cellEditWidgets.add(editor);      	
					// ActionOnlyWidget editors get no focus listener, so losing focus on them does
					// not end the edit.
					if (!(editor instanceof ActionOnlyWidget)) {
			    		((Component)editor).addFocusListener(this);
					} 
		        }
		    }
		}
		// Example: two built editors and three columns add one JTextField for column 2; four
		// editors and three columns raise the column count to four.
		checkCellEditWidgets();
	}
    
    /**
     * Keeps the editor list and the model's column count the same length, growing whichever is
     * shorter.
     */
    protected void checkCellEditWidgets() {
    		if (cellEditWidgets == null) {
    			cellEditWidgets = new ArrayList();
    		}
    		int size = cellEditWidgets.size();
    		// New JTextFields get the focus listener so leaving them ends the edit.
    		if (size < this.dataModel.getColumnCount()) {
    			for (int i = cellEditWidgets.size(); i < this.dataModel.getColumnCount(); i++) {
    				JTextField editor = new JTextField();
    				cellEditWidgets.add(editor);
					editor.addFocusListener(this);    				
    			}
    		} else if (size > this.dataModel.getColumnCount()) {
    			this.dataModel.setColumnCount(size);
    		}
	}    

	protected void initialize() {
    }

    private void sizeChanged() {
        getDefaultSize();
        this.invalidate();
    }

    /**
     * Example: a table preferring 200 by 60 pixels gives 200 by 90, the extra 30 pixels leaving
     * room for the header row.
     */
    public Dimension getDefaultSize() {
        Dimension result = null;
    		// An explicit height wins, so the preferred size set from arguments is returned
    		// unchanged.
    		if (heightExplicitlySet) {
    			result = this.getPreferredSize();
    		} else {
	        result = table.getPreferredSize();
        	    	int height = result.height;
    	    	int width = result.width;
	        result.setSize(width, height+30);
	        this.setPreferredSize(result);
    		}
        return result;
    }

    /**
     * JTable adds the active editor component as its child while editing, so a parent of table
     * marks the live cell editor.
     */
    private boolean sourceIsInTable(Object o) {
        if (o instanceof Component && ((Component) o).getParent() == table) {
            return true;
        }
        return false;
    }

    /**
     * Focus loss ends the edit unless it comes from an IChooser that is the live editor in the
     * table, which may be opening its own chooser.
     */
    public void focusLost(FocusEvent e) {
    		Component src = e.getComponent();
        if (! sourceIsInTable(src) || ! (src instanceof IChooser)) {
    	    cellEditor.stopCellEditing();
    		}
    }
    
    /**
     * Actions from sub-widgets outside the table end the edit; actions from the live editor do
     * not.
     */
    public void actionPerformed(ActionEvent e) {
    	    if (! sourceIsInTable(e.getSource())) {
    		    cellEditor.stopCellEditing();
    		}
    }
    
    /**
     * Empty rows are removed even when dontfire suppresses the event, so the model never keeps
     * blank elements after an edit.
     */
    public void fireActionEvent() {
        dataModel.stripEmptyLines();
        if (! dontfire) super.fireActionEvent();
    }
    	
    /**
     * Table model over an array of row elements, with one extra row at the end that exists only in
     * the table and is turned into a real element when edited.
     */
    protected static class XmlDataModel extends AbstractTableModel {

        /**
         * Column layout: columnTags holds one selector per column; null or empty with one column
         * means the row's own text is the value; headings only name columns.
         */
        private int columnCount = 1;
        protected IXml[] array = null;
        private String[] headings = null;
        protected String rowTag = "Row";
        private String[] columnTags = new String[0];
        /**
         * Null until set by argument or taken from the name of the first tree given to setData.
         */
        private String topNodeTag = null;
        
        protected ListWidget owner = null;
        
        public void setOwner(ListWidget owner) {
        	this.owner = owner;
        }
        
        public int getColumnCount() {
            return this.columnCount;
        }
        
        /**
         * The extra row is the blank append row; getValueAt returns null for it.
         */
        public int getRowCount() {
            return this.array.length + 1;
        }
        
        public void setRowTag(String tag) {
        	rowTag = tag;
        }

        public void setTopNodeTag(String tag) {
        	topNodeTag = tag;
        }

        /**
         * The starting tree has no children, so the model starts with no real rows and topNodeTag
         * comes from this element's name.
         */
        public XmlDataModel() {
            IXml data = XmlUtil.create("top");
            setData(data);
        }
        
        /**
         * The row elements themselves are added to the new top node, not copies made here.
         */
        public IXml getData() {
            			
            	//Construct a new topNode
            	IXml result = XmlUtil.create(getTopNodeTag());
            	            	
            	//Drop empty rows and add the remaining rows to the new topNode.
            	stripEmptyLines();            	
            	for (int i = 0; i < array.length; i++) {
            		result.addChildElement(array[i]);
            	}
            	
            	return result;
        }

        /**
         * Shifts the elements between the two positions by one and drops the saved one at the end.
         * Example: moveRow(3,1) on A,B,C,D gives A,D,B,C.
         */
        protected void moveRow(int startingPos, int endingPos) {
            if (startingPos == endingPos) return;
            
            IXml saveRow = array[startingPos];
            if (startingPos < endingPos) {
                for (int i = startingPos; i < endingPos; i++) {
                    array[i] = array[i + 1];
                }
            } else {
                for (int i = startingPos; i > endingPos; i--) {
                    array[i] = array[i - 1];
                }
            }
            array[endingPos] = saveRow;
            fireTableDataChanged();
        }

        /**
         * Inserts a new empty element with rowTag before row. Example: rows A,B,C and row 1 give
         * A,new,B,C; a row outside 0 to length-1 is ignored, so the end cannot be reached here.
         */
        protected void insertRow(int row) {
            if (row > -1 && row < array.length) {
                IXml[] oldArray = array;
                array = new IXml[oldArray.length + 1];
                int i;
                for (i = 0; i < row; i++) {
                    array[i] = oldArray[i];
                }
                for (i = row; i < oldArray.length; i++) {
                    array[i + 1] = oldArray[i];
                }
                array[row] = XmlUtil.create(rowTag);
                fireTableDataChanged();
            }
        }

        /**
         * Copies around the removed slot into an array one shorter; out-of-range rows are ignored.
         */
        protected void deleteRow(int row) {
            if (row > -1 && row < array.length) {
                IXml[] oldArray = array;
                array = new IXml[oldArray.length - 1];
                int i;
                for (i = 0; i < row; i++) {
                    array[i] = oldArray[i];
                }
                for (i = row; i < array.length; i++) {
                    array[i] = oldArray[i + 1];
                }
                fireTableDataChanged();
            }
        }

        /**
         * Fires a table event but no action event; callers do that.
         */
        protected void deleteAllRows() {
            array = new IXml[0];
            fireTableDataChanged();
        }

        /**
         * Drops every row whose tree holds no non-empty text anywhere. Example: rows A with text,
         * B without, C with text give A,C. No table event is fired here.
         */
        public void stripEmptyLines()
        {
            int dropped = 0;
            // The first pass marks dropped rows as null and counts them, the second copies the
            // rest in their original order.
            for (int i = array.length - 1; i >= 0; i--) {
                boolean keep = false;
                XmlTreeWalker walker = new XmlTreeWalker(array[i]);
                while (walker.getCurrent() != null) {
                    String text = walker.getCurrent().getText();
                    if (text != null && text.length() != 0) {
                        keep = true;
                        break;
                    }
                    walker.getNext();
                }
                if (!keep) {
                    array[i] = null;
                    dropped++;
                }
            }
            
            IXml[] kept = new IXml[array.length - dropped];
            for (int i = 0, j = 0; i < array.length; i++) {
                if (array[i] != null) {
                    kept[j++] = array[i];
                }
            }
            
            array = kept;
        }

	/**
	 * Used only for the top node built by getData.
	 */
	private String getTopNodeTag() {
		String result = topNodeTag;
		if (result == null) {
			result = "Top";
		}
		return result;
	}

	/**
	 * A null tree or one with no child list leaves no real rows; an existing topNodeTag is kept.
	 */
	public void setData(IXml data) {
            if (data != null) {
        			if (topNodeTag == null) {
        				topNodeTag = data.getName();
        			}
                    List list = data.getChildren();
                    if (list == null) {
                        array = new IXml[0];
                    } else {    	       
                        array = new IXml[list.size()];
            	    	array = (IXml[])list.toArray(array);
                    }
            } else {
                array = new IXml[0];
            }
            // The owner is still null during the model's own constructor, so no events or resizing
            // happen there.
            if (owner != null) {
                fireTableDataChanged();
                owner.sizeChanged();
            }
        }
        
        /**
         * Missing or null headings fall back to AbstractTableModel's spreadsheet-style names.
         */
        public String getColumnName(int col) {
            String result = null;
            if (headings != null && col < headings.length) {
                result = headings[col];
            }
            if (result == null) {
                result = super.getColumnName(col);
            }
            return result;
        }
        
        /**
         * Fires a structure change, after which the table rebuilds its columns and setupColumns
         * must attach editors again.
         */
        public void setColumnHeadings(String[] headings) {
            this.headings = headings;
	    if (getColumnCount() < headings.length) {
	        	setColumnCount(headings.length);
	    }
            fireTableStructureChanged();
        }
        
        /**
         * A null array, or an empty one with one column, clears the tags so the single column
         * reads the row's own text.
         */
        public void setColumnTags(String[] tags) {
        		if (tags == null || (tags.length == 0 && columnCount == 1)) {
        			columnTags = null;
        		} else {
	            columnTags = tags;
	            if (columnTags.length < columnCount) {
	        	    	this.setColumnCount(columnCount);
		        }
        		}
        }

        /**
         * Tags are padded to the count with names built by StringUtil.strcat from "Column" and the
         * index. Example: tags name and count 3 give name followed by the tags built for indexes 1
         * and 2.
         */
        public void setColumnCount(int count) {
            columnCount = count;
            // Any count other than one needs tags, so an absent tag array is replaced by an empty
            // one to be padded below.
            if (count != 1 && columnTags == null) {
                columnTags = new String[0];
            }
            
            if (columnTags != null && columnTags.length < count) {
                String[] oldTags = columnTags;
                columnTags = new String[columnCount];
                int i = 0;
                for (; i < oldTags.length; i++) {
                    columnTags[i] = oldTags[i];
                }
                for (; i < columnTags.length; i++) {
                    columnTags[i] = StringUtil.strcat("Column", Integer.toString(i));
                }
            }
            
            fireTableStructureChanged();
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }
        
        /**
         * The blank append row has no element, so it shows as null.
         */
        public Object getValueAt(int row, int col) {
            Object result = null;
            if (row < array.length) {
                result = getValueAtInternal(row, col);
            }
            return result;
        }
        
        /**
         * With a null selector the row element's own text is the value; otherwise the selector
         * picks a node inside the row.
         */
        public Object getValueAtInternal(int row, int col) {
            String result = null;
            IXml rowData = array[row];
            if (rowData != null) {
                String sel = getXPathSelector(col);
                if (sel == null) {
                    result = rowData.getText();
                } else {
                    result = rowData.getText(sel);
                }
            }
            return result;
        }
        
        /**
         * Without tags, several columns use a positional child selector such as "*[2]" for column
         * 2, while a single column uses null to mean the row's own text.
         */
        protected String getXPathSelector(int col) {
            String result = null;
	          if (columnTags == null || columnTags.length == 0) {
	              if (this.columnCount != 1) {
	                  result = StringUtil.strcat("*[", Integer.toString(col), "]");
	              }
	          } else {
	              result = columnTags[col];
	          }
            return result;
        }
        
        /**
         * Writing to the blank append row first adds a new element with rowTag, then repeats the
         * write against it.
         */
        public void setValueAt(Object value, int row, int col) {
            if (row >= array.length) {
                IXml[] oldArray = array;
                int newRowIndex = oldArray.length;
                array = new IXml[newRowIndex + 1];
                for (int i = 0; i < oldArray.length; i++) {
                    array[i] = oldArray[i];
                }
                array[newRowIndex] = XmlUtil.create(rowTag);
                // On this pass the row now exists, so the else branch stores the value and fires
                // the action event.
                setValueAt(value, row, col);
                fireTableDataChanged();
                owner.sizeChanged();
            } else {
                int before = array.length;
                setValueAtInternal(value, row, col);
                // fireActionEvent strips empty rows, so clearing a row's last text removes it; the
                // length check then refreshes the table and size.
                owner.fireActionEvent();
                if (array.length != before) {
                    fireTableDataChanged();
                    owner.sizeChanged();
                }
            }
        }
        
        /**
         * A null value is passed on as null text.
         */
        public void setValueAtInternal(Object value, int row, int col) {
            String strValue = null;
            if (value != null) {
                strValue = value.toString();
            }
            IXml rowData = array[row];
            String sel = getXPathSelector(col);
            if (sel == null) {
                rowData.setText(strValue);
            } else {
                rowData.setText(sel, strValue);
            }
        }
    }
 
    /**
     * Hands the table a per-column component from cellEditWidgets instead of one shared text
     * field, loading the cell's value into it each time editing starts.
     */
    private static class WidgetCellEditor extends DefaultCellEditor implements TableCellEditor {

        Component component;
        final ListWidget listWidget;
        
        public WidgetCellEditor(ListWidget widget) {
            // The JTextField given to the superclass is not used as the editing component;
            // component is chosen per cell.
            super(new JTextField());
            listWidget = widget;
            this.component = null;
        }
        
		/*
         * (non-Javadoc)
         * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(
        		javax.swing.JTable table, java.lang.Object value, 
        		boolean isSelected, int row, int column) {
			// Columns with no entry in cellEditWidgets fall back to a new JTextField.
			this.component = null;	
	    	if (column < listWidget.cellEditWidgets.size()) {
	    		this.component = (Component) listWidget.cellEditWidgets.get(column);
			}
	    	if (this.component == null) {
	    		this.component = new JTextField();
	    	}
			listWidget.setComponentData(this.component, row, column);
			
			// Focus is requested later on the Swing event queue, after JTable has added the
			// component, so a text field inside a composite editor gets the caret.
			if (isSelected && this.component instanceof Container) {
			    Component[] comps = ((Container)this.component).getComponents();
			    for (int i = 0; i < comps.length; i++) {
			        if (comps[i] instanceof JTextComponent) {
			            Runnable r = new FocusRequester(comps[i]);
			            SwingUtilities.invokeLater(r);
			        }
			    }
			}
			
        	return this.component;
        }
        
        /**
         * Defers requestFocus to the event queue.
         */
        class FocusRequester implements Runnable {
            Component comp;
            FocusRequester(Component comp) {
                this.comp = comp;
            }
            public void run() {
                comp.requestFocus();
            }
        }
        
        void debug(String pre, int x, int y) {
            System.out.println("" + pre + ": "+x+", "+y);
        }
        
        public boolean isCellEditable(EventObject e) {
        		boolean result = false;
        		if (listWidget.bDragging) {
        			result = false;
        		} else if (e instanceof MouseEvent) {
	            MouseEvent me = (MouseEvent)e;
	            int id = me.getID();
	            
	            // The check runs for every mouse event, though release and click override its
	            // result below.
	            result = checkIfInRendererButton(me.getSource(), me.getPoint());
		        // Editing starts on mouse release or click for any cell. On other mouse events,
		        // such as the press, it starts only when the point falls on a button inside a
		        // BTextFieldChooser renderer. A call with no event starts editing; other non-mouse
		        // events, and any event during a drag, never do.
		        if (id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED) {
		       		result = true;
		        }
        		} else if (e == null) {
        			result = true;
        		}
	        	return result;
        }
        
        /**
         * Tells whether the point falls on a button drawn by a BTextFieldChooser renderer in that
         * cell, so a press on it can start editing.
         */
        private boolean checkIfInRendererButton(Object source, Point mousePoint) {
            boolean inButton = false;
            try {
	    	        JTable table = (JTable) source;
	    	        int row = table.rowAtPoint(mousePoint);
	    	        int col = table.columnAtPoint(mousePoint);
	    	        
	    	        // This also loads the cell value into the editor and replaces the editor's
	    	        // current component.
	    	        Component editorComp = this.getTableCellEditorComponent(table, table.getValueAt(row, col), false, row, col); 
	    	        if (editorComp instanceof BTextFieldChooser) {
	    	            BTextFieldChooser btext = (BTextFieldChooser) editorComp;
	            		// The renderer is sized and laid out like the painted cell, so its buttons
	            		// sit where the user sees them.
	            		Container container = (Container)btext.createRenderer(table.getValueAt(row, col));
	            		Rectangle cellrect = table.getCellRect(row, col, true);
	            		container.setSize(table.getCellRect(row, col, true).getSize());
	            		container.doLayout();
	            		Component[] comps = container.getComponents();
	            		for (int i = 0; i < comps.length && ! inButton; i++) {
	            		    if (comps[i] instanceof JButton) {
	            		        JButton button = (JButton) comps[i];
	            		        // Button bounds are cell-relative, so the point is shifted by the
	            		        // cell origin. Example: cell at x 100, y 40 and a press at 190, 50
	            		        // is tested as 90, 10.
	            		        inButton = button.getBounds().contains(mousePoint.x - cellrect.x, mousePoint.y - cellrect.y);
	            		    }
	            		}
	    	        }
            } catch (Throwable t) {
                // Any failure, such as a point outside all rows, is printed and counts as not on a
                // button.
                t.printStackTrace();
            }
            		
            return inButton;
        }
        
        /**
         * Widgets report their string data and text fields their text; any other component yields
         * null.
         */
        public Object getCellEditorValue() {
        		Object result = null;
        		if (this.component != null) {
	        		if (this.component instanceof Widget) {
	        			result = ((Widget)this.component).getStringData();
	        		} else if (this.component instanceof JTextField) {
	        			result = ((JTextField)this.component).getText();
	        		}
        		}
        		return result;
        }
    }

    /**
     * The model value is cast to String; for the blank append row it is null.
     */
    private void setComponentData(Component component, int row, int column) {
	    String data = (String)table.getModel().getValueAt(row, column);
		if (component instanceof Widget) {
			((Widget)component).setStringData(data);
		} else if (component instanceof JTextField) {
			((JTextField)component).setText(data);
		}
    }
    	
    /**
     * Paints cells with the column's editor widget or a chooser renderer when configured, and
     * colours rows to show the drag target and the row a popup menu acts on.
     */
    private static class WidgetCellRenderer extends DefaultTableCellRenderer {
        
        JButton button;
        
        final ListWidget listWidget;
        
        WidgetCellRenderer(ListWidget widget) {
            this.listWidget = widget;
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            
            // The editor widget is not reused while a drag is in progress, nor for the column
            // being edited, since that same component is then the live editor and loading data
            // into it would overwrite the user's input.
            Component c = null;
			if (! listWidget.bDragging) {
				if (listWidget.useWidgetForRendering) {
			    	if(column < listWidget.cellEditWidgets.size()
			    			&& !(table.isEditing() && table.getEditingColumn() == column)) {
			    		c = (Component) listWidget.cellEditWidgets.get(column);
			   			if (c != null) {
			    			listWidget.setComponentData(c, row, column);
			   			}
					}
				}
			}
            if (c == null) {
		        c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
			// While dragging, the row under the pointer is bold white on green and all others are
			// black on white.
			if (listWidget.bDragging) {
				this.setBorder(null);				
				if (row == listWidget.hitRow) {
		    		c.setFont(c.getFont().deriveFont(Font.BOLD));
			    	c.setBackground(Color.green);
			    	c.setForeground(Color.white);
				    if (c instanceof JLabel) ((JLabel)c).setOpaque(true);
				} else {
			    	c.setBackground(Color.white);
		    		c.setForeground(Color.black);
				}
		    } else if (row == listWidget.actionRow) {
		    		c.setFont(c.getFont().deriveFont(Font.BOLD));
			    	c.setBackground(Color.darkGray);
			    	c.setForeground(Color.white);
				    if (c instanceof JLabel) ((JLabel)c).setOpaque(true);
		    } else {
		    		c.setBackground(Color.white);
		    		c.setForeground(Color.black);
		    		
		    		Component editorComp = null;
		    		if (column < listWidget.cellEditWidgets.size()) {
		    			editorComp = (Component) listWidget.cellEditWidgets.get(column);
		    		}
		        // Chooser columns paint with the chooser's own renderer, matching the layout
		        // checkIfInRendererButton tests against.
		        if (editorComp instanceof BTextFieldChooser) {
		            try {
		              	BTextFieldChooser btext = (BTextFieldChooser) editorComp;
		            		c = btext.createRenderer(value);
		            } catch (Throwable t) {
		                t.printStackTrace();
		            }
		        }
	        }

            return c;
        }
    }

}
