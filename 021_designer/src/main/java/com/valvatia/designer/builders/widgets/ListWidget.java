package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.ProfileableEntityProxy;
import com.valvatia.designer.builders.widgets.dialogs.ProfileRowOfInputsDialog;
import com.valvatia.editor.uitools.widgets.events.BuilderWidgetEventListener;
import com.valvatia.editor.uitools.widgets.events.CellEditCompleteEvent;
import com.valvatia.editor.uitools.widgets.events.CellEditNotificationEvent;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Editable table of XML rows. Each row is an element (rowTag) of the input's XML and each column
 * a child element (columnTags) of it; the last table row is a blank entry row that adds a row when
 * a value is entered. A cell is edited in place by the builder widget named for its column in the
 * "cellEditors" argument (a text field by default). The right-click menu inserts, deletes and
 * profiles rows. Profiled cells (a "profile" attribute on the cell) and rows (an
 * "xmlEnablementProfile" attribute on the row) are edited through the profile dialog only.
 */
public class ListWidget extends AbstractBuilderWidget {
	/** Argument that tells a cell or input editor it lives inside another widget. */
	public static final String IS_CONTAINED_ARGUMENT = "contained"; //$NON-NLS-1$

	private static final String TEXT_WIDGET = "com.valvatia.widget.TextField"; //$NON-NLS-1$

	protected XmlDataModel dataModel;
	protected Composite tableContainer;
	protected Table table;
	/** Holds the editor of the cell being edited, or null. */
	protected Composite editControlContainer;
	protected TableEditor tableEditor;
	/** Row whose values are being edited, and the row selected in the table. */
	protected int editRow = -1;
	protected int selectedRow = -1;
	/** Row that the right-click menu acts on. */
	protected int saveActionRow = -1;
	/** Per column: the editor widget class name and its arguments. */
	protected List cellEditWidgetNames = new ArrayList();
	protected List cellEditWidgetArgs = new ArrayList();
	protected boolean offerRightClickMenu = true;
	private List builderWidgetEventListeners = new ArrayList();
	private IBuilderWidget editWidget;

	public ListWidget() {
		this(new XmlDataModel());
	}

	public ListWidget(XmlDataModel dataModel) {
		this.dataModel = dataModel;
		dataModel.setOwner(this);
	}

	public void initializeWidget(BuilderWidgetContext context) {
		super.initializeWidget(context);
		Composite parent = context.getParent();
		tableContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tableContainer.setLayout(layout);
		tableContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableContainer.setBackground(parent.getBackground());
		table = new Table(tableContainer, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 120;
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		tableEditor = new TableEditor(table);
		tableEditor.grabHorizontal = true;
		table.addMouseListener(new TableMouseHandler(this));
		Map args = context.getArguments();
		if (args != null) {
			Iterator i = args.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				String name = (String) e.getKey();
				if (e.getValue() instanceof String)
					setArgument(name, (String) e.getValue());
				else if (e.getValue() instanceof IXml)
					setArgument(name, (IXml) e.getValue());
				else
					setArgument(name, e.getValue());
			}
		}
		checkCellEditWidgets();
		setupColumns();
		initControl();
	}

	public Control getControl() {
		return tableContainer;
	}

	public void setArgument(String name, String value) {
		super.setArgument(name, value);
		useArgument(name, value);
	}

	public void setArgument(String name, IXml value) {
		super.setArgument(name, value);
		useArgument(name, value);
	}

	public void setArgument(String name, Object value) {
		super.setArgument(name, value);
		if (value instanceof BuilderWidgetEventListener) {
			if (name.equalsIgnoreCase(BuilderWidgetEventListener.BUILDER_WIDGET_EVENT_LISTENER_ARGUMENT)
					&& !builderWidgetEventListeners.contains(value))
				builderWidgetEventListeners.add(value);
		} else
			useArgument(name, value);
	}

	protected void useArgument(String name, Object value) {
		if (value == null)
			value = ""; //$NON-NLS-1$
		if (name.equalsIgnoreCase("rowTag")) { //$NON-NLS-1$
			dataModel.setRowTag(value.toString());
		} else if (name.equalsIgnoreCase("topNodeTag")) { //$NON-NLS-1$
			dataModel.setTopNodeTag(value.toString());
		} else if (name.equalsIgnoreCase("columns")) { //$NON-NLS-1$
			dataModel.setColumnCount(Integer.parseInt(value.toString().trim()));
			setupColumns();
		} else if (name.equalsIgnoreCase("headings")) { //$NON-NLS-1$
			dataModel.setColumnHeadings(StringUtil.tokenize(value.toString(), ",", false)); //$NON-NLS-1$
			setupColumns();
		} else if (name.equalsIgnoreCase("columnTags")) { //$NON-NLS-1$
			dataModel.setColumnTags(StringUtil.tokenize(value.toString(), ", ", false)); //$NON-NLS-1$
			setupColumns();
		} else if (name.equalsIgnoreCase("useColumnTags")) { //$NON-NLS-1$
			if ("false".equalsIgnoreCase(value.toString())) { //$NON-NLS-1$
				dataModel.setColumnCount(1);
				dataModel.setColumnTags(null);
			}
			setupColumns();
		} else if (name.equalsIgnoreCase("cellEditors")) { //$NON-NLS-1$
			if (value instanceof IXml) {
				saveCellEditors((IXml) value);
				setupColumns();
			}
		} else if (name.equalsIgnoreCase("offerRightClickMenu")) { //$NON-NLS-1$
			offerRightClickMenu = !"false".equalsIgnoreCase(value.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * One editor per child element: the JavaClass attribute names the widget (a text field when
	 * absent) and each Argument child gives an argument, as its first child element if it has one,
	 * otherwise as its text.
	 */
	protected void saveCellEditors(IXml node) {
		cellEditWidgetNames = new ArrayList();
		cellEditWidgetArgs = new ArrayList();
		for (IXml editor = node.getFirstChildElement(); editor != null; editor = editor.getNextSiblingElement()) {
			String widgetName = editor.getAttribute("JavaClass"); //$NON-NLS-1$
			if (widgetName == null || widgetName.length() == 0)
				widgetName = TEXT_WIDGET;
			Map args = new HashMap();
			for (IXml arg = editor.getFirstChildElement(); arg != null; arg = arg.getNextSiblingElement()) {
				String argName = arg.getAttribute("name"); //$NON-NLS-1$
				if (argName == null)
					continue;
				if (arg.getFirstChildElement() != null)
					args.put(argName, arg.getFirstChildElement());
				else
					args.put(argName, arg.getText());
			}
			args.put(IS_CONTAINED_ARGUMENT, "true"); //$NON-NLS-1$
			cellEditWidgetNames.add(widgetName);
			cellEditWidgetArgs.add(args);
		}
		checkCellEditWidgets();
	}

	/**
	 * Keeps one editor per column: missing ones become text fields, surplus ones widen the model.
	 */
	protected void checkCellEditWidgets() {
		int size = cellEditWidgetNames.size();
		if (size > dataModel.getColumnCount())
			dataModel.setColumnCount(size);
		for (int i = size; i < dataModel.getColumnCount(); i++) {
			Map args = new HashMap();
			args.put(IS_CONTAINED_ARGUMENT, "true"); //$NON-NLS-1$
			cellEditWidgetNames.add(TEXT_WIDGET);
			cellEditWidgetArgs.add(args);
		}
	}

	public String getCellEditorClassName(int col) {
		checkCellEditWidgets();
		return col < cellEditWidgetNames.size() ? (String) cellEditWidgetNames.get(col) : TEXT_WIDGET;
	}

	public Map getCellEditorArguments(int col) {
		checkCellEditWidgets();
		return col < cellEditWidgetArgs.size() ? (Map) cellEditWidgetArgs.get(col) : new HashMap();
	}

	/**
	 * Rebuilds the table columns from the model's column count and headings.
	 */
	protected void setupColumns() {
		if (table == null || table.isDisposed())
			return;
		stopEditing();
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++)
			columns[i].dispose();
		int count = dataModel.getColumnCount();
		for (int i = 0; i < count; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(dataModel.getColumnName(i));
			column.setWidth(Math.max(80, 400 / count));
		}
		table.setHeaderVisible(dataModel.hasHeadings());
		updateItems(true);
	}

	public Object getData() {
		stopEditing();
		return dataModel.getData();
	}

	public void setData(Object data) {
		stopEditing();
		if (data instanceof IXml)
			dataModel.setData((IXml) data);
		else
			dataModel.setData(data == null || data.toString().length() == 0 ? null : XmlUtil.safeParseXml(data.toString()));
		updateItems(true);
	}

	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		if (readOnly)
			stopEditing();
	}

	/**
	 * Shows the model in the table; with createItems the items are made anew (the row count
	 * changed), otherwise only their texts are refreshed.
	 */
	protected void updateItems(boolean createItems) {
		if (table == null || table.isDisposed())
			return;
		int rows = dataModel.getRowCount();
		if (createItems || table.getItemCount() != rows) {
			stopEditing();
			table.removeAll();
			for (int i = 0; i < rows; i++)
				new TableItem(table, SWT.NONE);
		}
		for (int row = 0; row < rows; row++) {
			TableItem item = table.getItem(row);
			for (int col = 0; col < dataModel.getColumnCount(); col++) {
				Object value = dataModel.getValueAt(row, col);
				String text = value == null ? "" : value.toString(); //$NON-NLS-1$
				if (row < rows - 1 && (isRowProfiled(row) || isCellProfiled(row, col)))
					text = StringUtil.strcat(text, " ", Messages.getString("ListWidget.Profiled")); //$NON-NLS-1$ //$NON-NLS-2$
				item.setText(col, text);
			}
		}
		if (selectedRow >= 0 && selectedRow < rows)
			table.setSelection(selectedRow);
	}

	/** The model's row count changed. */
	void sizeChanged() {
		updateItems(true);
		if (tableContainer != null && !tableContainer.isDisposed())
			tableContainer.layout();
	}

	/** The model's values changed. */
	void refreshTableData() {
		updateItems(false);
	}

	/**
	 * Selects the row at this point; a double click (launchPicker), or a click in the row already
	 * selected, opens the cell's editor unless the cell or its row is profiled.
	 */
	protected void handleCellClick(Point pt, boolean launchPicker) {
		TableItem item = table.getItem(pt);
		if (item == null)
			return;
		int row = table.indexOf(item);
		int col = -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			Rectangle r = item.getBounds(i);
			if (r.contains(pt))
				col = i;
		}
		boolean wasSelected = row == selectedRow;
		if (editWidget != null && tableEditor.getItem() == item && tableEditor.getColumn() == col)
			return;
		stopEditing();
		selectedRow = row;
		editRow = row;
		if (col < 0 || isReadOnly() || !(launchPicker || wasSelected))
			return;
		if (row < dataModel.getRowCount() - 1 && (isRowProfiled(row) || isCellProfiled(row, col)))
			return;
		startEditing(row, col);
	}

	/**
	 * Opens the column's editor over the cell. The builder widget event listeners are told first
	 * (CellEditNotificationEvent) and may refuse the edit or change its value, widget or arguments.
	 */
	protected void startEditing(int row, int col) {
		Object value = dataModel.getValueAt(row, col);
		CellEditNotification notification = new CellEditNotification(row, col, value == null ? "" : value.toString(), //$NON-NLS-1$
				getCellEditorClassName(col), getCellEditorArguments(col));
		notifyAllBuilderWidgetListeners(notification);
		if (!notification.allowCellEdit)
			return;
		editControlContainer = new Composite(table, SWT.NONE);
		editControlContainer.setLayout(new FillLayout());
		DynamicBuilderInputDefinition dbdef = new ProfileableEntityProxy(context.getProfileableEntity());
		dbdef.setPrompt(""); //$NON-NLS-1$
		dbdef.setObject(null);
		dbdef.setHelpText(""); //$NON-NLS-1$
		BuilderWidgetContext subContext = new BuilderWidgetContext(editControlContainer, notification.editorWidget, dbdef,
				context.getModelContext(), notification.editorArguments);
		final IBuilderWidget subWidget = WidgetFactory.getWidget(subContext);
		editWidget = subWidget;
		try {
			subWidget.setData(notification.cellValue);
		} catch (RuntimeException e) {
		}
		Control control = subWidget.getControl();
		control.addKeyListener(new EditKeyHandler(this, subWidget, row, col));
		// Focus that moves within the editor, or to a dialog the editor opened, keeps the edit open.
		control.addListener(SWT.FocusOut, e -> Display.getCurrent().asyncExec(() -> {
			Control focus = Display.getCurrent().getFocusControl();
			if (editWidget != subWidget || table.isDisposed() || !warrantsNotification(editControlContainer, focus)
					|| (focus != null && focus.getShell() != table.getShell()))
				return;
			commitEditing(subWidget, row, col, false);
		}));
		tableEditor.setEditor(editControlContainer, table.getItem(row), col);
		editControlContainer.layout();
		control.setFocus();
	}

	/**
	 * Ends the edit of this cell: unless cancelled, the editor's value (after the listeners'
	 * CellEditCompleteEvent, which may replace it) goes into the model and the listeners are told.
	 */
	protected void commitEditing(IBuilderWidget subWidget, int row, int column, boolean cancel) {
		if (editWidget != subWidget)
			return;
		Object data = null;
		try {
			data = subWidget.getData();
		} catch (RuntimeException e) {
		}
		disposeEditor();
		if (cancel)
			return;
		Object old = dataModel.getValueAt(row, column);
		if (!(data instanceof IXml)) {
			CellEditComplete complete = new CellEditComplete(row, column, data == null ? "" : data.toString()); //$NON-NLS-1$
			notifyAllBuilderWidgetListeners(complete);
			data = complete.value;
		}
		if (data == null || data.equals(old) || (old == null && data.toString().length() == 0))
			return;
		int rows = dataModel.getRowCount();
		dataModel.setValueAt(data, row, column);
		updateItems(rows != dataModel.getRowCount());
		notifyAllListeners(new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED));
	}

	/** Ends any edit, keeping the value entered so far. */
	public void stopEditing() {
		if (editWidget != null)
			commitEditing(editWidget, table.indexOf(tableEditor.getItem()), tableEditor.getColumn(), false);
	}

	private void disposeEditor() {
		editWidget = null;
		if (editControlContainer != null && !editControlContainer.isDisposed())
			editControlContainer.dispose();
		editControlContainer = null;
		if (tableEditor != null)
			tableEditor.setEditor(null);
	}

	/**
	 * A change is worth telling when the focus is no longer inside the given editor container.
	 */
	protected boolean warrantsNotification(Composite container, Control focusControl) {
		if (container == null || container.isDisposed())
			return true;
		for (Control c = focusControl; c != null; c = c.getParent())
			if (c == container)
				return false;
		return true;
	}

	/**
	 * Hands the event to the builder widget event listeners set through the
	 * "builderWidgetEventListener" argument.
	 */
	protected void notifyAllBuilderWidgetListeners(Object event) {
		Iterator i = new ArrayList(builderWidgetEventListeners).iterator();
		while (i.hasNext())
			((BuilderWidgetEventListener) i.next()).notify(event);
	}

	protected void runProfileDialog(int row) {
		ProfileRowOfInputsDialog dlg = new ProfileRowOfInputsDialog(this, dataModel, row);
		if (dlg.open()) {
			updateItems(true);
			notifyAllListeners(new BuilderWidgetChangedEvent(this, BuilderWidgetChangedEvent.CHANGED));
		}
	}

	protected boolean isRowProfiled(int row) {
		String entry = dataModel.getRowEnablementProfileEntry(row);
		return entry != null && entry.length() != 0;
	}

	protected boolean isCellProfiled(int row, int col) {
		String entry = dataModel.getProfileEntryAt(row, col);
		return entry != null && entry.length() != 0;
	}

	/**
	 * Left clicks select and edit cells; the right click opens the row menu (insert, delete,
	 * delete all, profile) for the row under the mouse.
	 */
	class TableMouseHandler extends MouseAdapter {
		final ListWidget listWidget;
		private Menu menu;
		private MenuItem insert;
		private MenuItem delete;
		private MenuItem profile;

		TableMouseHandler(ListWidget listWidget) {
			this.listWidget = listWidget;
		}

		private void createMenu() {
			menu = new Menu(table);
			insert = new MenuItem(menu, SWT.PUSH);
			insert.setText(Messages.getString("ListWidget.Insert_Row")); //$NON-NLS-1$
			insert.addSelectionListener(new InsertRowAction(this));
			delete = new MenuItem(menu, SWT.PUSH);
			delete.setText(Messages.getString("ListWidget.Delete_Row")); //$NON-NLS-1$
			delete.addSelectionListener(new DeleteRowAction(this));
			MenuItem deleteAll = new MenuItem(menu, SWT.PUSH);
			deleteAll.setText(Messages.getString("ListWidget.Delete_All_Rows")); //$NON-NLS-1$
			deleteAll.addSelectionListener(new DeleteAllRowsAction(this));
			new MenuItem(menu, SWT.SEPARATOR);
			profile = new MenuItem(menu, SWT.PUSH);
			profile.setText(Messages.getString("ListWidget.Profile_Row")); //$NON-NLS-1$
			profile.addListener(SWT.Selection, ev -> {
				listWidget.stopEditing();
				listWidget.runProfileDialog(saveActionRow);
			});
		}

		public void mouseDown(MouseEvent e) {
			Point pt = new Point(e.x, e.y);
			if (e.button == 1) {
				listWidget.handleCellClick(pt, false);
			} else if (e.button == 3 && offerRightClickMenu && !isReadOnly()) {
				TableItem item = table.getItem(pt);
				saveActionRow = item == null ? -1 : table.indexOf(item);
				boolean dataRow = saveActionRow >= 0 && saveActionRow < dataModel.getRowCount() - 1;
				if (menu == null)
					createMenu();
				insert.setEnabled(dataRow);
				delete.setEnabled(dataRow);
				profile.setEnabled(dataRow && context.getModelContext() != null);
				menu.setVisible(true);
			}
		}

		public void mouseDoubleClick(MouseEvent e) {
			if (e.button == 1)
				listWidget.handleCellClick(new Point(e.x, e.y), true);
		}
	}

	/**
	 * Commits editing on the Enter and ESC keys.
	 */
	private static class EditKeyHandler extends KeyAdapter {
		private final IBuilderWidget subWidget;
		private final int row;
		private final ListWidget listWidget;
		private final int column;
		EditKeyHandler(ListWidget listWidget, IBuilderWidget subWidget, int row, int column) {
			this.listWidget = listWidget;
			this.subWidget = subWidget;
			this.row = row;
			this.column = column;
		}
		
	    /**
	     * ESC takes exactly the same commitEditing call as Enter. There is no separate cancel branch
	     * here.
	     */
	    public void keyPressed(KeyEvent e) {
	    	if( e.character==SWT.CR ) {
	    		listWidget.commitEditing(subWidget, row, column, false); }
	    	else if( e.character==SWT.ESC ) {
				listWidget.commitEditing(subWidget, row, column, false);
	    	}
	    }
	}

	private static class InsertRowAction extends SelectionAdapter {
		private final ListWidget.TableMouseHandler mouseHandler;
		InsertRowAction(ListWidget.TableMouseHandler mouseHandler) {
			this.mouseHandler = mouseHandler;
		}
		/**
		 * Stops in-cell editing before inserting at the saved action row, then rebuilds the items and
		 * notifies listeners with a CHANGED event.
		 */
		public void widgetSelected(SelectionEvent e) {
			mouseHandler.listWidget.stopEditing();
			mouseHandler.listWidget.dataModel.insertRow(mouseHandler.listWidget.saveActionRow);
			mouseHandler.listWidget.updateItems(true);
			mouseHandler.listWidget.notifyAllListeners(new BuilderWidgetChangedEvent(mouseHandler.listWidget, BuilderWidgetChangedEvent.CHANGED));
		}
	}

	private static class DeleteRowAction extends SelectionAdapter {
		private final ListWidget.TableMouseHandler mouseHandler;
		DeleteRowAction(ListWidget.TableMouseHandler mouseHandler) {
			this.mouseHandler = mouseHandler;
		}
		/**
		 * Stops in-cell editing before deleting the saved action row, then rebuilds the items and
		 * notifies listeners with a CHANGED event.
		 */
		public void widgetSelected(SelectionEvent e) {
			mouseHandler.listWidget.stopEditing();
			mouseHandler.listWidget.dataModel.deleteRow(mouseHandler.listWidget.saveActionRow);
			mouseHandler.listWidget.updateItems(true);
			mouseHandler.listWidget.notifyAllListeners(new BuilderWidgetChangedEvent(mouseHandler.listWidget, BuilderWidgetChangedEvent.CHANGED));
		}
	}

	private static class DeleteAllRowsAction extends SelectionAdapter {
		private final ListWidget.TableMouseHandler mouseHandler;
		DeleteAllRowsAction(ListWidget.TableMouseHandler mouseHandler) {
			this.mouseHandler = mouseHandler;
		}
		/**
		 * Stops in-cell editing before clearing all rows, then rebuilds the items and notifies
		 * listeners with a CHANGED event.
		 */
		public void widgetSelected(SelectionEvent e) {
			mouseHandler.listWidget.stopEditing();
			mouseHandler.listWidget.dataModel.deleteAllRows();
			mouseHandler.listWidget.updateItems(true);
			mouseHandler.listWidget.notifyAllListeners(new BuilderWidgetChangedEvent(mouseHandler.listWidget, BuilderWidgetChangedEvent.CHANGED));
		}
	}

	private static class CellEditNotification implements CellEditNotificationEvent {
		final int row;
		final int column;
		String cellValue;
		boolean allowCellEdit = true;
		String editorWidget;
		Map editorArguments;

		CellEditNotification(int row, int column, String cellValue, String editorWidget, Map editorArguments) {
			this.row = row;
			this.column = column;
			this.cellValue = cellValue;
			this.editorWidget = editorWidget;
			this.editorArguments = editorArguments;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public String getCellValue() {
			return cellValue;
		}

		public void setCellValue(String newValue) {
			cellValue = newValue;
		}

		public void setAllowCellEdit(boolean allowCellEdit) {
			this.allowCellEdit = allowCellEdit;
		}

		public boolean getAllowCellEdit() {
			return allowCellEdit;
		}

		public void setCellEditorWidget(String editorWidget) {
			this.editorWidget = editorWidget;
		}

		public String getCellEditorWidget() {
			return editorWidget;
		}

		public void setCellEditorArguments(Map editorArguments) {
			this.editorArguments = editorArguments;
		}

		public Map getCellEditorArguments() {
			return editorArguments;
		}
	}

	private static class CellEditComplete implements CellEditCompleteEvent {
		final int row;
		final int column;
		String value;

		CellEditComplete(int row, int column, String value) {
			this.row = row;
			this.column = column;
			this.value = value;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public String getCellValue() {
			return value;
		}

		public void setCellValue(String newValue) {
			value = newValue;
		}
	}

	/**
	 * The rows of the list as XML elements under a top node. getRowCount counts one more row than
	 * there are elements: the blank entry row, which gets an element when a value is set in it.
	 */
	public static class XmlDataModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		protected static final String PROFILE_ATTRIBUTE = "profile"; //$NON-NLS-1$
		protected static final String ROW_ENABLEMENT_PROFILE_ATTRIBUTE = "xmlEnablementProfile"; //$NON-NLS-1$

		protected int columnCount = 1;
		protected IXml[] array = new IXml[0];
		private String[] headings = null;
		protected String rowTag = "Row"; //$NON-NLS-1$
		/** Element name of each column; empty for a single column held as the row's own text. */
		protected String[] columnTags = new String[0];
		private String topNodeTag = null;
		protected ListWidget owner = null;

		public void setOwner(ListWidget owner) {
			this.owner = owner;
		}

		public int getColumnCount() {
			return columnCount;
		}

		public int getRowCount() {
			return array.length + 1;
		}

		public void setRowTag(String tag) {
			rowTag = tag;
		}

		public void setTopNodeTag(String tag) {
			topNodeTag = tag;
		}

		/**
		 * A new top node holding the rows that are not empty (empty rows are dropped from the model).
		 */
		public IXml getData() {
			IXml result = XmlUtil.create(topNodeTag == null ? "Top" : topNodeTag); //$NON-NLS-1$
			int oldLength = array.length;
			stripEmptyLines();
			if (array.length != oldLength) {
				fireTableDataChanged();
				if (owner != null)
					owner.sizeChanged();
			}
			for (int i = 0; i < array.length; i++)
				result.addChildElement(array[i]);
			return result;
		}

		public void setData(IXml data) {
			if (data != null) {
				if (topNodeTag == null)
					topNodeTag = data.getName();
				List list = data.getChildren();
				array = list == null ? new IXml[0] : (IXml[]) list.toArray(new IXml[list.size()]);
			} else {
				array = new IXml[0];
			}
			fireTableDataChanged();
		}

		/**
		 * Drops rows with no text anywhere in them, unless they carry a profile entry.
		 */
		public void stripEmptyLines() {
			List kept = new ArrayList();
			for (int i = 0; i < array.length; i++) {
				XmlTreeWalker walker = new XmlTreeWalker(array[i]);
				for (IXml cur = walker.getCurrent(); cur != null; cur = walker.getNext()) {
					String text = cur.getText();
					if ((text != null && text.length() != 0) || cur.getAttribute(PROFILE_ATTRIBUTE) != null
							|| cur.getAttribute(ROW_ENABLEMENT_PROFILE_ATTRIBUTE) != null) {
						kept.add(array[i]);
						break;
					}
				}
			}
			array = (IXml[]) kept.toArray(new IXml[kept.size()]);
		}

		/** Moves one row, shifting the rows between. */
		protected void moveRow(int startingPos, int endingPos) {
			if (startingPos == endingPos)
				return;
			IXml saveRow = array[startingPos];
			if (startingPos < endingPos)
				System.arraycopy(array, startingPos + 1, array, startingPos, endingPos - startingPos);
			else
				System.arraycopy(array, endingPos, array, endingPos + 1, startingPos - endingPos);
			array[endingPos] = saveRow;
			fireTableDataChanged();
		}

		/** Inserts an empty row before an existing row. */
		protected void insertRow(int row) {
			if (row > -1 && row < array.length) {
				IXml[] oldArray = array;
				array = new IXml[oldArray.length + 1];
				System.arraycopy(oldArray, 0, array, 0, row);
				System.arraycopy(oldArray, row, array, row + 1, oldArray.length - row);
				array[row] = XmlUtil.create(rowTag);
				fireTableDataChanged();
			}
		}

		protected void deleteRow(int row) {
			if (row > -1 && row < array.length) {
				IXml[] oldArray = array;
				array = new IXml[oldArray.length - 1];
				System.arraycopy(oldArray, 0, array, 0, row);
				System.arraycopy(oldArray, row + 1, array, row, array.length - row);
				fireTableDataChanged();
			}
		}

		protected void deleteAllRows() {
			array = new IXml[0];
			fireTableDataChanged();
		}

		boolean hasHeadings() {
			return headings != null;
		}

		public String getColumnName(int col) {
			String result = headings != null && col < headings.length ? headings[col] : null;
			return result != null ? result : super.getColumnName(col);
		}

		public void setColumnHeadings(String[] headings) {
			this.headings = headings;
			if (columnCount < headings.length)
				setColumnCount(headings.length);
			fireTableStructureChanged();
		}

		public void setColumnTags(String[] tags) {
			columnTags = tags == null ? new String[0] : tags;
			if (columnTags.length > 0 && columnTags.length < columnCount)
				setColumnCount(columnCount);
		}

		/**
		 * Pads missing column tags as "Column" plus the index; a single column may stay tagless.
		 */
		public void setColumnCount(int count) {
			columnCount = count;
			if (columnTags.length < count && (count != 1 || columnTags.length != 0)) {
				String[] oldTags = columnTags;
				columnTags = new String[count];
				System.arraycopy(oldTags, 0, columnTags, 0, oldTags.length);
				for (int i = oldTags.length; i < count; i++)
					columnTags[i] = StringUtil.strcat("Column", Integer.toString(i)); //$NON-NLS-1$
			}
			fireTableStructureChanged();
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		/** Null for the blank entry row. */
		public Object getValueAt(int row, int col) {
			return row < array.length ? getValueAtInternal(row, col) : null;
		}

		public Object getValueAtInternal(int row, int col) {
			IXml rowData = array[row];
			if (rowData == null)
				return null;
			String tag = getColumnTag(col);
			return tag == null ? rowData.getText() : rowData.getText(tag);
		}

		/** The row's element, or null for the blank entry row. */
		public IXml getRowData(int row) {
			return row >= 0 && row < array.length ? array[row] : null;
		}

		protected String getColumnTag(int col) {
			return col < columnTags.length ? columnTags[col] : null;
		}

		/**
		 * Setting a value in the blank entry row (or past it) first adds row elements.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (row >= array.length) {
				IXml[] oldArray = array;
				array = new IXml[oldArray.length + 1];
				System.arraycopy(oldArray, 0, array, 0, oldArray.length);
				array[oldArray.length] = XmlUtil.create(rowTag);
				setValueAt(value, row, col);
				fireTableDataChanged();
				if (owner != null)
					owner.sizeChanged();
			} else {
				setValueAtInternal(value, row, col);
			}
		}

		public void setValueAtInternal(Object value, int row, int col) {
			String strValue = value == null ? null : value.toString();
			IXml rowData = array[row];
			String tag = getColumnTag(col);
			if (tag == null)
				rowData.setText(strValue);
			else
				rowData.setText(tag, strValue);
		}

		/**
		 * The element of this column in the row: the only child with the column's tag, else the
		 * child at the column's position; the row itself for a tagless single column.
		 */
		protected IXml getCellData(IXml rowData, int col) {
			if (rowData == null)
				return null;
			String tag = getColumnTag(col);
			if (tag == null)
				return columnTags.length == 0 ? rowData : null;
			List cols = rowData.getChildren(tag);
			if (cols.size() == 1)
				return (IXml) cols.get(0);
			cols = rowData.getChildren();
			return col < cols.size() ? (IXml) cols.get(col) : null;
		}

		public String getProfileEntryAt(int row, int col) {
			IXml cell = row >= 0 && row < array.length ? getCellData(array[row], col) : null;
			return cell == null ? null : cell.getAttribute(PROFILE_ATTRIBUTE);
		}

		/**
		 * Sets (or, for a null or empty entry, removes) the cell's profile entry; the cell element is
		 * made when missing.
		 */
		public void setProfileEntryAt(String entry, int row, int col) {
			if (row >= array.length)
				setValueAt("", row, col); //$NON-NLS-1$
			IXml cell = getCellData(array[row], col);
			if (cell == null && getColumnTag(col) != null)
				cell = array[row].addChildElement(getColumnTag(col));
			if (cell == null)
				return;
			if (entry == null || entry.length() == 0)
				cell.removeAttribute(PROFILE_ATTRIBUTE);
			else
				cell.setAttribute(PROFILE_ATTRIBUTE, entry);
		}

		public String getRowEnablementProfileEntry(int row) {
			return row >= 0 && row < array.length && array[row] != null ? array[row].getAttribute(ROW_ENABLEMENT_PROFILE_ATTRIBUTE) : null;
		}

		public void setRowEnablementProfileEntry(String entry, int row) {
			if (row >= array.length)
				setValueAt("", row, 0); //$NON-NLS-1$
			if (entry == null || entry.length() == 0)
				array[row].removeAttribute(ROW_ENABLEMENT_PROFILE_ATTRIBUTE);
			else
				array[row].setAttribute(ROW_ENABLEMENT_PROFILE_ATTRIBUTE, entry);
		}
	}
}
