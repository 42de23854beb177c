/*
 * Shows profiles as rows and profile-definition entries as columns, and lets the user select whole
 * entry columns within the selected profile rows. Mouse-down clicks go to TableClickListener,
 * which fills entriesSelectedMap and passes it back through setSelection as an EntrySelection.
 * paintControl then fills the matching cells with a highlight colour and draws each cell's status
 * image. The viewer observes the ProfileSetContext: each notification rebuilds the columns to
 * match the profile definition, then refreshes. Column widths can be expanded for the selected
 * entries and later restored from lastColumnWidths, and hovering a cell shows its entry, status
 * and value.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.eclipse.util.ToolTipHandler;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Column 0 holds profile names and has no DATA_ENTRY; every other column stores its entry name
 * under DATA_ENTRY. Column updates, painting, tooltips and click handling all read that name.
 */
public class ProfileTableTreeViewer 
extends TreeViewer
implements Observer, PaintListener {
    
    ProfileSetContext context;
    /**
     * Width of a freshly created or collapsed entry column; it is above the 13 pixels paintControl
     * needs before it draws a cell image.
     */
    static final int MIN_COL_WIDTH = 24;
    /**
     * Pixels per header character when a header click expands a column, so a 6-character name
     * gives 60.
     */
    static final int MIN_CHAR_WIDTH = 10;
    static final int FIRST_COL_WIDTH = 10 * 16;
    
    /**
     * Keys for TreeColumn.setData; DATA_LAST_EXPAND holds "true" or "false" as a String, not a
     * Boolean.
     */
    public static final String DATA_ENTRY = "entry_name";
    public static final String DATA_VISIBLE = "visible";
    public static final String DATA_LAST_EXPAND = "last_exp";
    
    /**
     * Maps an entry name to its ProfileDefEntry. The click listener, setSelection, updateColumns
     * and painting all read or replace it, and the TreeMap keeps the keys sorted.
     */
    Map entriesSelectedMap = new TreeMap();
    /**
     * While true, updateColumns adds every definition entry to the selection, so columns created
     * later also start selected.
     */
    boolean allColumnsSelected = true;
    
    TableClickListener clicklistener;

    public ProfileTableTreeViewer(
        Composite parent,
        ProfileSetContext context
    ) {
        // The Tree and its columns must exist before the TreeViewer constructor runs, which is why
        // createTableTree is static.
        super(createTableTree(parent, context));    
    
        this.context = context;
        Tree tabletree = getTree();
        final Tree table = tabletree;
        final TreeEditor editor = new TreeEditor(tabletree);
        clicklistener = new TableClickListener(this, editor);
        // Mouse-down is used instead of viewer selection events because only the raw x coordinate
        // tells which column was clicked.
        table.addListener(SWT.MouseDown, clicklistener); 
        // The highlight and images are drawn over the tree after its normal painting.
        table.addPaintListener(this);
        
        setContentProvider(
            new ProfileContentProvider(context)
        );
        setLabelProvider(new ManageProfilesLabelProvider(table, false));

        setSorter(new ProfileContentProvider.Sorter());
        
        // The observer is removed again in the dispose listener below, so the context stops
        // notifying a disposed viewer.
        context.addObserver(this);
        
        // This Color holds a display resource and is disposed together with the control.
        hilightcolor = new Color(((Control)parent).getDisplay(), 0, 170, 187);
        
        getControl().addDisposeListener(
            new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                   hilightcolor.dispose(); 
                   ProfileTableTreeViewer.this.context.deleteObserver(ProfileTableTreeViewer.this);
                }
            } 
        );
        
        final ToolTipHandler tooltip = new ToolTipHandler(((Control)parent).getShell(), false, false);
        // Builds the hover text for the cell under the pointer. It returns null outside any column
        // or row, and the profile name in column 0.
        table.setData( "TIP_LABELANDLER", new ToolTipHandler.LabelHandler () {
            public String getText( Widget widget, Point pt) {
                TreeItem ti = table.getItem(pt);
                String tip = null;
                int i = getColumnForPoint(pt);
                if ( i < 0 ){
                    return tip;
                }
                
                TreeItem tti = tabletree.getItem(pt);
                if ( tti == null ) {
                    return tip;
                }

                ProfileContentProvider.Node node =
                    (ProfileContentProvider.Node)tti.getData();

                if ( node != null ) {
                    if ( i == 0 ) {
                        return node.getName(); 
                    }
                    TreeColumn tableColumn = table.getColumn(i);
                    // For an entry column, the profile is looked up by the row node's name. The
                    // tip is "[entry:status]" plus a newline, followed by the value's data when a
                    // value exists.
                    String entryName = tableColumn.getData(DATA_ENTRY).toString();
                    ProfileSet set =
                        context.getEditableProfileSet().getProfileSet();

                    Profile profile = set.getProfile(node.getName());
                    
                    if ( entryName != null && profile != null ) {
                        ProfileValue val = profile.getValue(entryName);
                        int status = ManageProfilesLabelProvider.getStatus(val);
                        tip = "[" + entryName + ":" + statusToString(status) + "]\n";
                        if ( val != null ) tip = tip + val.getData();

                    }
                }
                return tip;
            }
            public Image getImage(Widget widget, Point pt ) {
                return null;
            }
        } );    
        tooltip.activateHoverHelp(table);
    }
    
    /**
     * Turns the label provider's status codes 0 to 3 into localized text; any other code gives an
     * empty string.
     */
    private String statusToString(int status) {
        switch (status) {
            case 3:
                return Messages.getString("ProfileTableTreeViewer.Customized");
            case 0:
                return Messages.getString("ProfileTableTreeViewer.Inherited");
            case 1:
                return Messages.getString("ProfileTableTreeViewer.Locked");
            case 2:
                return Messages.getString("ProfileTableTreeViewer.ReadOnly");
            default:
                return "";
        }
    }

    int[] lastColumnWidths;
    Color hilightcolor;
    /**
     * Paints highlights and images for every visible row from the top item to the last row, over
     * all entry columns.
     */
    public void paintControl(PaintEvent e) {
        Tree table = getTree();
        
        Rectangle tableBounds = table.getBounds();
        Rectangle tableClient = new Rectangle(0, 0, tableBounds.width, tableBounds.height);

        // Flattens the expanded tree into display order so the index of the top item gives the
        // first painted row. Math.max turns a missing top item (-1) into 0.
        java.util.List rows = visibleItems(table.getItems(), new java.util.ArrayList());
        java.util.List selection = java.util.Arrays.asList(table.getSelection());
        for ( int row = Math.max(rows.indexOf(table.getTopItem()), 0); row < rows.size(); row++ ) {
            TreeItem item = (TreeItem) rows.get(row);
            for ( int col = 1; col < table.getColumnCount(); col++ ) {
                Object en = table.getColumn(col).getData(DATA_ENTRY); 
                
                // A cell is highlighted only when its row is selected and its column's entry name
                // is in entriesSelectedMap.
                boolean selected = en != null 
                    && selection.contains(item)
                    && entriesSelectedMap.keySet().contains(en.toString());

                Rectangle itemBounds  = item.getBounds(col);
                Rectangle vis = itemBounds;
                
                
                Image img = ((ManageProfilesLabelProvider)getLabelProvider()).getColumnImageInternal(item, col);

                int x = 0;
                vis.x += x;
                vis.width -= x;
                
                if ( selected ) {
                    e.gc.setBackground(hilightcolor);
                    e.gc.fillRectangle(vis);
                }
                // Centres the image on an assumed 15-pixel width. For example, bounds x=100 and
                // width=24 give imgx=104. Columns 13 pixels wide or narrower, such as those
                // collapsed to 0, get no image.
                int imgx = itemBounds.x + (itemBounds.width - 15) / 2;
                if ( img != null && itemBounds.width > 13) {
                    e.gc.drawImage(
                        img,
                        imgx,
                        itemBounds.y - 2);    

                }                
            }
        }

    }
    /**
     * Columns are rebuilt before refresh so the labels are computed against the current set of
     * entries.
     */
    public void update(Observable o, Object arg) {
        updateColumns();
        refresh();
    }
    /**
     * Selects the row whose node has this name and reveals it; an unknown name leaves the
     * selection unchanged.
     */
    public void selectProfile(String profilename) {
        final ProfileContentProvider provider = 
            (ProfileContentProvider)getContentProvider();
        
        ProfileContentProvider.Node node =
            provider.find(profilename);
        if ( node != null ) {
            setSelection(new StructuredSelection(node), true);
        }
    }
    /**
     * Splits a mixed selection. Profile nodes become the tree's row selection, ProfileDefEntry
     * objects replace the column selection, and any other object is ignored. A selection with
     * neither kind changes nothing.
     */
    public void setSelection(ISelection selection, boolean reveal) {
        if ( selection instanceof IStructuredSelection ) {
            List nodes = new ArrayList();
            List entries = new ArrayList();
            final IStructuredSelection ss = (IStructuredSelection)selection;
            for ( Iterator it = ss.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                if ( obj instanceof ProfileContentProvider.Node ) {
                    nodes.add(obj);
                }
                else if ( obj instanceof ProfileDefEntry ) {
                    entries.add(obj);
                }
            }
            if ( ! nodes.isEmpty() ) {
                super.setSelection(new StructuredSelection(nodes),reveal);    
            }
            if ( ! entries.isEmpty() ) {
                // Selecting fewer entries than are currently selected ends select-all mode. For
                // example, going from 5 entries to 2 sets the flag false; nothing here sets it
                // back to true.
                if ( entries.size() < entriesSelectedMap.size() ) allColumnsSelected = false;
                entriesSelectedMap = entryCollectionToMap(ss.toList());
                getTree().redraw();
            }
        }
    }
    /**
     * Keys entries by name, so a later entry with the same name replaces an earlier one.
     */
    private static Map entryCollectionToMap(Collection collection) {
        final Map map = new TreeMap();
        for ( Iterator it = collection.iterator(); it.hasNext(); ) {
            final ProfileDefEntry entry = (ProfileDefEntry)it.next();
            map.put(entry.getName(), entry);
        }
        return map;
    }
    /**
     * Collects the map's values into a HashSet, so the sorted order of the keys is not kept.
     */
    private static Set valueSet(Map map) {
        final Set values = new HashSet();
        for ( Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry element = (Map.Entry)it.next();
            values.add(element.getValue());
        }
        return values;
    }
    EntrySelection getEntrySelection() {
        return new EntrySelection(valueSet(entriesSelectedMap));
    }

    /**
     * Brings the columns in line with the profile definition. Missing entries get a column
     * inserted in case-insensitive name order, and columns whose entry no longer exists are
     * disposed.
     */
    public void updateColumns() {
        final Tree table = getTree();
        final TreeColumn[] columns = table.getColumns();
        // Snapshot of the entry names of columns 1..n, taken before any column is inserted; the
        // length is one less because column 0 has no entry.
        final String[] columnentries = new String[columns.length - 1];
        for ( int i = 0; i < columns.length - 1; i++ ) {
            columnentries[i] = columns[i + 1].getData(DATA_ENTRY).toString();
        }
        
        final ProfileSet set = context.getEditableProfileSet().getProfileSet();
        final Iterator it = set.getProfileDef().getEntries();
        while ( it.hasNext() ) {
            final ProfileDefEntry entry = (ProfileDefEntry)it.next();
            int loc = -1;
            for ( int k = 0; k < columnentries.length; k++ ) {
                if ( entry.getName().equals(columnentries[k])) {
                    loc = k; 
                    break;
                }
            }
            if ( loc < 0 ) {
                int j;
                final TreeColumn[] current = table.getColumns();
                // Finds the first column whose name sorts after the new one, ignoring case. For
                // example, with columns [alpha, gamma] and new entry "Beta", the loop stops at j=1
                // and the column is inserted at index 2. If no name sorts after it, the column is
                // appended.
                for ( j = 0; j < current.length - 1; j++ ) {
                    if ( current[j + 1].getData(DATA_ENTRY).toString().compareToIgnoreCase(entry.getName()) > 0 ) {
                        break;
                    }
                }
                createEntryColumn(table, entry.getName(), j + 1); 
            }
            if ( allColumnsSelected && ! entriesSelectedMap.containsKey(entry.getName())) {
                entriesSelectedMap.put(entry.getName(), entry);
            }
        }   
        //Delete removed columns
        for ( int i = 1; i < columns.length; i++ ) {
            // Iterates the old snapshot, so columns added in this call are never checked for
            // removal; a removed column's entry is also dropped from the selection.
            final String lookfor = columns[i].getData(DATA_ENTRY).toString();
            final ProfileDefEntry found = set.getProfileDef().getEntry(lookfor);
            if ( found == null ) {
                 columns[i].dispose();
                 entriesSelectedMap.remove(lookfor);
            }
        }
    }

    
    
    /**
     * Appends the column after all existing ones.
     */
    static TreeColumn createEntryColumn(Tree table, String name) {
        return createEntryColumn(table, name, table.getColumnCount());
    }

    /**
     * New columns start collapsed with DATA_LAST_EXPAND "false", so the first header click expands
     * them.
     */
    static TreeColumn createEntryColumn(Tree table, String name, int index) {
        TreeColumn tc = 
            new TreeColumn(table, SWT.CENTER, index);
        
        tc.setResizable(true);
        tc.setText(name);
        tc.setWidth(MIN_COL_WIDTH);
        tc.setData(DATA_ENTRY, name);
        tc.setData(DATA_LAST_EXPAND, String.valueOf(false));
        tc.addSelectionListener(new ColumnSelectionListener());
        return tc;
    }
    /**
     * True between expandSelectedHideOthers and restoreLastColumnExpansion.
     */
    boolean hideMode = false;
    /**
     * Saves every column width first, including column 0, then widens the selected entry columns
     * to 96 and collapses all other entry columns to 0.
     */
    public void expandSelectedHideOthers() {
        Tree table = getTree();
        TreeColumn[] cols = table.getColumns();
        int num = table.getColumnCount();
        lastColumnWidths = new int[num];
        for ( int i = 0; i < num; i++) {
            lastColumnWidths[i] = cols[i].getWidth();
        }
        expandColumns(entriesSelectedMap.keySet(), 0, true);
        hideMode = true;
    }
    /**
     * Math.min limits the restore to columns present both now and at save time; widths are applied
     * by column index.
     */
    public void restoreLastColumnExpansion() {
        hideMode = false;
        if ( lastColumnWidths != null ) {
            Tree table = getTree();
            TreeColumn[] cols = table.getColumns();
            int num = Math.min(table.getColumnCount(), lastColumnWidths.length);
            for ( int i = 0; i < num; i++) {
                cols[i].setWidth(lastColumnWidths[i]);
            }
        }
    }    
    /**
     * Column 0 is never resized; with fewer than two columns there are no entry columns to change.
     */
    private void expandColumns(Set entryNames, int min, boolean collapseIfNot) {
        Tree table = getTree();
        final TreeColumn[] cols = table.getColumns();
        
        if ( cols.length < 2 ) return;
        
        for ( int i = 1; i < cols.length; i++ ) {
            // The set holds entry-name Strings, matched against each column's DATA_ENTRY value.
            if ( entryNames.contains(cols[i].getData(DATA_ENTRY))) {
                cols[i].setWidth(96);
            }
            else if ( collapseIfNot ) {
                cols[i].setWidth(min);
            }
        }
    }
    /**
     * The rows shown, top to bottom: the items with the children of the expanded ones.
     */
    private static java.util.List visibleItems(TreeItem[] items, java.util.List rows) {
        for (int i = 0; i < items.length; i++) {
            rows.add(items[i]);
            if (items[i].getExpanded())
                visibleItems(items[i].getItems(), rows);
        }
        return rows;
    }

    private static Tree createTableTree(
        Composite parent,
        ProfileSetContext context
    ) {
        Tree tabletree =
            new Tree(parent, SWT.MULTI | SWT.FULL_SELECTION);
        tabletree.setLayoutData(
            new GridData(GridData.FILL_BOTH)
        );
        Tree table = tabletree;
        createColumns(table, context);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        return tabletree;
    }
    
    /**
     * A header click toggles the column between header length × MIN_CHAR_WIDTH and MIN_COL_WIDTH;
     * for example, "size" expands to 40. A missing DATA_LAST_EXPAND is treated as collapsed, so
     * the click expands.
     */
    static class ColumnSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            TreeColumn col = (TreeColumn)event.widget;
            Boolean vis = (Boolean)col.getData(DATA_VISIBLE);
            String entryname = (String)col.getData(DATA_ENTRY);
            String expanded = (String)col.getData(DATA_LAST_EXPAND);
            boolean expand = (expanded == null ? true : "false".equals(expanded));
            col.setData(DATA_LAST_EXPAND, String.valueOf(expand));
            
            
            int width = expand ? col.getText().length() * MIN_CHAR_WIDTH: MIN_COL_WIDTH; 
            col.setWidth(width);
            
            // DATA_VISIBLE flips on every click and starts from false, so the first click stores
            // true.
            if ( vis == null ) vis = new Boolean(false);
            col.setText(entryname);
            col.setData(DATA_VISIBLE, new Boolean(!vis.booleanValue()));
        }
    }
    /**
     * Column 0 is the 96-pixel profile column; entry columns follow in the order returned by
     * getSortedEntryNames.
     */
    private static void createColumns(
        Tree table,
        ProfileSetContext context
    ) {
        TreeColumn tc = new TreeColumn(table, SWT.CENTER);
        tc.setResizable(true);
        tc.setText(Messages.getString("ProfileTableTreeViewer.Profiles"));      //$NON-NLS-1$
        tc.setWidth(96);
        String[] entrynames = 
            context.getEditableProfileSet().getSortedEntryNames();
        
        for ( int i = 0; i < entrynames.length; i++) {
            ProfileDefEntry entry = 
                context.getEditableProfileSet().getEntry(entrynames[i]);
                
            createEntryColumn(table, entry.getName());
        }
    }

    /**
     * Turns clicks into column selections. columnLast is the anchor for shift-range selection and
     * starts at 0.
     */
    class TableClickListener implements Listener {
      ProfileTableTreeViewer viewer;
      Tree table;
      TreeEditor editor;
      TreeItem item;
      int columnLast;
      
      TableClickListener(ProfileTableTreeViewer listenerViewer, TreeEditor listenerEditor) {
        viewer = listenerViewer;
        table = viewer.getTree();
        editor = listenerEditor;

        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
      }
      public void handleEvent(Event event) {
        Point pt = new Point(event.x, event.y);
        boolean ctrl = ((event.stateMask & SWT.CTRL) != 0);
        boolean shft = ((event.stateMask & SWT.SHIFT) != 0);
        handleCellSelection(pt, ctrl, shft);
      }

      void handleCellSelection(
          Point pt,
          boolean ctrl,
          boolean shft
      ) {
        // A click below the last row gives no item and is ignored, leaving the selection
        // unchanged.
        item = table.getItem(pt);
        if ( item == null ) {
            return;
          }
          
          final int column = getColumnForPoint(pt);
          // A click on column 0, or outside all columns (-1), selects every entry column and
          // switches back to select-all mode.
          if ( column <= 0 ) { 
              allColumnsSelected = true;
              entriesSelectedMap.clear();
              for ( int c = 1; c < table.getColumnCount(); c++ ) {
                  Object en = table.getColumn(c).getData(DATA_ENTRY); 
                  if ( en != null ) {
                      ProfileDefEntry entry = 
                          context.getEditableProfileSet().getProfileSet().getProfileDef().getEntry(en.toString());
                          entriesSelectedMap.put(entry.getName(), entry);
                    }
              }
          }
         else {
             allColumnsSelected = false;
             // This local context is the viewer's input and shadows the field of the same name.
             final ProfileSetContext context =
                 (ProfileSetContext)viewer.getInput();
             if (shft) {
                 entriesSelectedMap.clear();
                 // Shift selects the inclusive column range between the anchor and the click. For
                 // example, anchor 2 and click 5 select columns 2..5; with the initial anchor 0,
                 // column 0 is skipped because it has no entry.
                 int i = columnLast < column ? columnLast : column;
                 int j = columnLast > column ? columnLast : column;
                 for ( int c = i; c <= j; c++ ) {
                     Object en = table.getColumn(c).getData(DATA_ENTRY); 
                     if ( en != null ) {
                         ProfileDefEntry entry = 
                             context.getEditableProfileSet().getProfileSet().getProfileDef().getEntry(en.toString());
                             entriesSelectedMap.put(entry.getName(), entry);
                       }
                 }
             }
             else {
                 // Ctrl adds to the selection; ctrl-clicking a column that is already selected
                 // keeps it selected.
                 if ( ! ctrl ) {
                     entriesSelectedMap.clear();
                 }
                 // Only non-shift clicks move the anchor, so repeated shift clicks all extend from
                 // the same column.
                 columnLast = column;
                 Object en = table.getColumn(column).getData(DATA_ENTRY); 
                 if ( en != null ) {
                     ProfileDefEntry entry = 
                         context.getEditableProfileSet().getProfileSet().getProfileDef().getEntry(en.toString());
                         entriesSelectedMap.put(entry.getName(), entry);
                 }
             }
             setSelection(new EntrySelection(valueSet(entriesSelectedMap)));
          }
          // Routes through the overridden setSelection, which replaces entriesSelectedMap with a
          // fresh map of the same entries; an empty set leaves the map as it is.
          viewer.setSelection(new EntrySelection(valueSet(entriesSelectedMap)));   
          // Forces a repaint so paintControl redraws the highlights.
          table.redraw();
      }  
    }


    /**
     * Adds up column widths starting from the negative horizontal scroll offset. The comparisons
     * are strict, so a point exactly on a border returns -1. For example, with no scrolling and
     * widths 96 and 24, x=100 gives column 1, and x=96 gives -1.
     */
    int getColumnForPoint(Point pt) {
        Tree table = getTree();
        int c = -1;
        int x = -table.getHorizontalBar().getSelection();
        for ( int i = 0; i < table.getColumnCount(); i++ ) {
            int width = table.getColumn(i).getWidth();
            if ( pt.x > x && pt.x < x + width ) {
                c = i;
                break;
            }
            x += width;
        }
        if ( c >= table.getColumnCount() ) c = -1;
        
        return c;
    }
    /**
     * A selection of ProfileDefEntry objects whose order comes from a HashSet.
     */
    public static class EntrySelection extends StructuredSelection {
        EntrySelection(Set entries) {
            super(entries.toArray());
        }
        Set toSet() {
            return new HashSet(super.toList());
        }
        /**
         * Casts every element to ProfileDefEntry and collects the entry names.
         */
        public Set toNameSet() {
            final Set set = new HashSet();
            for ( Iterator it = super.toList().iterator(); it.hasNext(); ) {
                final ProfileDefEntry entry = (ProfileDefEntry)it.next();
                set.add(entry.getName());   
            }
            return set;
        }
    }
}
