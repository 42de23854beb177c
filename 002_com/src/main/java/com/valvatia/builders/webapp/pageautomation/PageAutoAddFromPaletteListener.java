/*
 * Adds page layout structure from palette and context-menu actions: layout grids, rows, columns,
 * group label edits, item deletion and four predefined layouts. Each action resolves the chosen
 * element, finds or creates the page's DisplayManager builder call, and edits its layout-grid XML
 * (tableInfo rows holding Prefix, Rows and Columns). It then has PADM_BuilderHelper rebuild the
 * layout-info rows and moves or wraps rows around the element. getMenuEntries caches the page's
 * builder call in menuBc, which isMenuEnabled later reads to disable predefined layouts. At the
 * end of addItem the designer is told that builder inputs changed.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DisplayManager;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.designlistener.AddFromPaletteEntryInfo;
import com.valvatia.editor.uitools.designlistener.BaseAddFromPaletteListener;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageAutoAddFromPaletteListener extends BaseAddFromPaletteListener {
    /**
     * Grid names used by the predefined layouts: A is the first grid, B and C are added above and
     * below it.
     */
    private static final String BOTTOM_GRID = "C";

	private static final String FIRST_GRID = "A";

	private static final String TOP_GRID = "B";

	private static final String _2_AS_STRING = "2";

	private static final String _1_AS_STRING = "1";

	/**
	 * Per-field character rules for the new-grid dialog, in the same order as LABELS and the
	 * default values: name, rows, columns.
	 */
	private static final String[] INVALID_CHARS = {
            "./\\",
            null,
            null
    };

    /**
     * Only digits are allowed for the rows and columns fields; the name field has no entry here.
     */
    private static final String[] VALID_CHARS = {
            null,
            "0123456789",
            "0123456789"
    };

    private static final String[] LABELS = {
            Res.getString("PageAutoAddFromPaletteListener.3"), //$NON-NLS-1$
            Res.getString("PageAutoAddFromPaletteListener.4"), //$NON-NLS-1$
            Res.getString("PageAutoAddFromPaletteListener.5"), //$NON-NLS-1$
    };

    private static final String KEY_COLUMN = "LayoutColumn"; //$NON-NLS-1$
    private static final String KEY_ROW = "LayoutRow"; //$NON-NLS-1$
    private static final String KEY_GRID = "LayoutGrid"; //$NON-NLS-1$

    private static final String ICON_COLUMN = "layoutcolumn"; //$NON-NLS-1$
    private static final String ICON_ROW = "layoutrow"; //$NON-NLS-1$
    private static final String ICON_GRID = "layoutgrid"; //$NON-NLS-1$
    
    private static final String LAYOUT_2COLS = "layout_two_columns"; //$NON-NLS-1$
    private static final String LAYOUT_T = "layout_T"; //$NON-NLS-1$
    private static final String LAYOUT_REVT = "layout_revT"; //$NON-NLS-1$
    private static final String LAYOUT_I = "layout_I"; //$NON-NLS-1$

    private static final String LAYOUT_TOOLS = Res.getString("PageAutoAddFromPaletteListener.2"); //$NON-NLS-1$
    private static final String LAYOUT_COLUMN = Res.getString("PageAutoAddFromPaletteListener.8"); //$NON-NLS-1$
    private static final String LAYOUT_ROW = Res.getString("PageAutoAddFromPaletteListener.9"); //$NON-NLS-1$
    private static final String LAYOUT_GRID = Res.getString("PageAutoAddFromPaletteListener.7"); //$NON-NLS-1$

    private static final String DELETE_LAYOUT_ITEM = Res.getString("DisplayManagerListener.DeleteLayoutItem"); //$NON-NLS-1$
    private static final String EDIT_GROUP_LABEL = Res.getString("DisplayManagerListener.EditGroupLabel"); //$NON-NLS-1$

    private static final String COLS2_LAYOUT = Res.getString("DisplayManagerListener.Cols2Layout"); //$NON-NLS-1$
    private static final String T_LAYOUT = Res.getString("DisplayManagerListener.TLayout"); //$NON-NLS-1$
    private static final String REV_T_LAYOUT = Res.getString("DisplayManagerListener.RevTLayout"); //$NON-NLS-1$
    private static final String I_LAYOUT = Res.getString("DisplayManagerListener.ILayout"); //$NON-NLS-1$

    /**
     * Builder call found for the page by the last getMenuEntries call, or null. isMenuEnabled
     * reads it, so its answer reflects whichever selection was last passed to getMenuEntries.
     */
    private Object menuBc;

    @Override
    public boolean addItem(String id, GenElement[] genEl, int x, int y) {
        // Only a single selected element is handled; an empty, null or multiple selection adds
        // nothing and returns false.
        if (genEl != null && genEl.length == 1) {
            return addItem(id, genEl[0], x, y);
        }
        return false;
    }

    @Override
    public boolean addItem(String id, GenElement genEl, int x, int y) {
    	// Kept because id is rewritten to KEY_COLUMN for predefined layouts, while the later
    	// branch still needs to know which layout was chosen.
    	String originalId = id;

    	Element element = PageAutoLayoutListener.getPAElement(genEl);
        if (element == null) {
            designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), //$NON-NLS-1$
                Res.getString("PageAutoAddFromPaletteListener.1")); //$NON-NLS-1$
            return false;
        }
        
        String gridName = null;

        // Deletion is handed off entirely and skips all grid bookkeeping below.
        if (id == DELETE_LAYOUT_ITEM) {
        	PageAutoLayoutListener.deleteItem(genEl, designer);
        	return true;
        }
        
        // For group labels, rows and predefined layouts, use the nearest non-repeated container.
        Element container = element;
        if (id == EDIT_GROUP_LABEL || id == KEY_ROW || id == LAYOUT_2COLS || id == LAYOUT_I || id == LAYOUT_REVT || id == LAYOUT_T) {
        	// Climbs until it reaches a Container that is not repeated. If the root is passed
        	// without one, the action is abandoned with false.
        	while (!(container instanceof Container) || ((Container) container).isRepeated()) {
        		container = container.getParent();
        		if (container == null) break;
        	}
        	if (container == null) return false;
        }
        
        // If already have a PADM builder call, then prevent addition of a predefined layout.
        if (id == LAYOUT_2COLS || id == LAYOUT_I || id == LAYOUT_REVT || id == LAYOUT_T) {
        	String pageName = element.getPage().getName();
        	// Called with false so the builder call is only looked up, not created. A predefined
        	// layout is refused once the page already has one, matching the check in
        	// isMenuEnabled.
        	if (PageAutoLayoutListener.findOrCreateBuilderCall(designer, pageName, false) != null) {
                designer.openError(Res.getString("PageAutoAddFromPaletteListener.0"), //$NON-NLS-1$
                Res.getString("PageAutoAddFromPaletteListener.11")); //$NON-NLS-1$
                return false;
        	}
        	// A predefined layout starts as a new two-column table, so the rest of the method
        	// treats it as a column add.
        	id = KEY_COLUMN;
        }

        // Walk up tree to find nearest containing layout grid.
        Element parent;
        if (id != KEY_GRID) {
        	// Starting at the element itself, stops at the first ancestor whose LayoutGrid
        	// property equals KEY_GRID. If there is none, parent ends as null and gridName stays
        	// null.
        	for (parent = element; ; ) {
        		String gridType = parent.getStringProperty(KEY_GRID, null);
        		if (KEY_GRID.equals(gridType) || (parent = parent.getParent()) == null) {
        			break;
        		}
        	}
        	if (parent != null) gridName = parent.getName();
        }
        
        
        String pageName = element.getPage().getName();
        // Called with true, so from here on the page is guaranteed a builder call to edit.
        DisplayManager bc = PageAutoLayoutListener.findOrCreateBuilderCall(designer, pageName, true);
        IXml layoutGrids = bc.getNewLayoutGrids();
        IXml newLayoutGridRow = null;
        // With no layout grids yet, newLayoutGridRow stays null, so the add below takes the
        // no-existing-table path under grid A.
        if (layoutGrids == null) {
        	// No layout grids?  This should be the first one, so name it A and add a top element for layoutGrids.
        	layoutGrids = XmlUtil.create("top"); //$NON-NLS-1$
        	bc.setNewLayoutGrids(layoutGrids);
        	gridName = FIRST_GRID;
        } else if (gridName != null) {
        	// Have a grid name.  Find the LayoutGridRow with that name.
        	newLayoutGridRow = layoutGrids.getFirstChildElement();
        	// Linear search by Prefix. If the enclosing grid has no tableInfo row,
        	// newLayoutGridRow ends null and the new-table path is used.
        	while (newLayoutGridRow != null) {
        		String name = newLayoutGridRow.getText("Prefix"); //$NON-NLS-1$
        		if (gridName.equals(name)) break;
        		newLayoutGridRow = newLayoutGridRow.getNextSiblingElement();
        	}
        } else {
        	// Have layout grids, but below and outside any current grids.
        	// Thus we must create a new grid below all other grids.
        	gridName = FIRST_GRID;
        	// New grids are appended, so the last child is the most recently added grid. Its
        	// prefix seeds the next name.
        	IXml lastRow = XmlUtil.lastChildOf(layoutGrids);
        	if (lastRow != null) {
        		gridName = lastRow.getText("Prefix"); //$NON-NLS-1$
        		if (gridName == null) {
        			gridName = FIRST_GRID;
        		} else if (gridName.length() == 1) {
        			// Adding below all other grids.  Use next letter in sequence.
        			char c = gridName.charAt(0);
        			c++;
        			gridName = Character.toString(c);
        		} else {
        			// Append 1 to the last grid name.
        			gridName += _1_AS_STRING;
        		}
        	}
        }

        
        if (id != KEY_GRID) {
        	// Have rows, columns, or group label.
        	if (newLayoutGridRow != null) {
        		// Have row, column, or group label in an existing grid.
        		// Add or increment row/column count unless doing group label, which is already prepared.
        		if (id != EDIT_GROUP_LABEL) {
        			// Rows are incremented for a row add; every other id, including a rewritten
        			// predefined layout, increments Columns.
        			IXml incNode = null;
        			if (id == KEY_ROW) {
        				incNode = newLayoutGridRow.findElement("Rows"); //$NON-NLS-1$
        			} else {
        				incNode = newLayoutGridRow.findElement("Columns"); //$NON-NLS-1$
        			}
            		// A missing count node is created as "1" and then incremented, so the first
            		// added row or column yields 2.
            		if (incNode == null) {
            			if (id == KEY_ROW) {
            				incNode = newLayoutGridRow.addChildWithText("Rows", _1_AS_STRING); //$NON-NLS-1$
            			} else {
            				incNode = newLayoutGridRow.addChildWithText("Columns", _1_AS_STRING); //$NON-NLS-1$
            			}
            		}
            		String rcStr = incNode.getText();
            		// Non-numeric or empty text counts as 1: Columns "2" becomes "3", and "x"
            		// becomes "2".
            		int rc = StringUtil.safeParseInt(rcStr, 1);
            		rc++;
            		incNode.setText(String.valueOf(rc));
        		}
        	} else {
        		// Adding row or column below any existing defined grids, or when no grids are defined.
        		addingNewRowOrColumnWithoutTable(bc, container, layoutGrids, id, gridName);
        		
    		    // A row add created a 1x1 table above, so the grid's row count is bumped to 2 here
    		    // to give the new second row.
    		    if (originalId == KEY_ROW) {
        			newLayoutGridRow = layoutGrids.getFirstChildElement();
        			while (newLayoutGridRow != null) {
        				String name = newLayoutGridRow.getText("Prefix"); //$NON-NLS-1$
        				if (gridName.equals(name)) {
        					break;
        				}
        				newLayoutGridRow = newLayoutGridRow.getNextSiblingElement();
        			}
        			if (newLayoutGridRow != null) {
                		IXml incNode = null;
        			    if (id == KEY_ROW) {
        			    	incNode = newLayoutGridRow.findElement("Rows"); //$NON-NLS-1$
        			    } else {
        			    	incNode = newLayoutGridRow.findElement("Columns"); //$NON-NLS-1$
        			    }
        			    if (incNode == null) {
        			    	if (id == KEY_ROW) {
        			    		incNode = newLayoutGridRow.addChildWithText("Rows", _1_AS_STRING); //$NON-NLS-1$
        			    	} else {
        			    		incNode = newLayoutGridRow.addChildWithText("Columns", _1_AS_STRING); //$NON-NLS-1$
        			    	}
        			    }
        			    String rcStr = incNode.getText();
        			    int rc = StringUtil.safeParseInt(rcStr, 1);
        			    rc++;
        			    incNode.setText(String.valueOf(rc));
        			}
    		    } else if (originalId == LAYOUT_I) {
    		    	addNewLayoutGridRow(layoutGrids, TOP_GRID, _1_AS_STRING, _1_AS_STRING);
    		    	addNewLayoutGridRow(layoutGrids, BOTTOM_GRID, _1_AS_STRING, _1_AS_STRING);
    		    	IXml layoutInfo = cleanUpLayoutInfo(element, bc, layoutGrids);
    		    	moveGridToTop(layoutInfo, TOP_GRID, element, bc);
    		    	moveGridToBottom(layoutInfo, BOTTOM_GRID, element, bc);
    		    } else if (originalId == LAYOUT_REVT) {
    		    	// Reverse T adds only the bottom grid C before both moves run.
    		    	addNewLayoutGridRow(layoutGrids, BOTTOM_GRID, _1_AS_STRING, _1_AS_STRING);
    		    	IXml layoutInfo = cleanUpLayoutInfo(element, bc, layoutGrids);
    		    	moveGridToTop(layoutInfo, TOP_GRID, element, bc);
    		    	moveGridToBottom(layoutInfo, BOTTOM_GRID, element, bc);
    		    } else if (originalId == LAYOUT_T) {
    		    	// T adds only the top grid B and moves it above grid A.
    		    	addNewLayoutGridRow(layoutGrids, TOP_GRID, _1_AS_STRING, _1_AS_STRING);
    		    	IXml layoutInfo = cleanUpLayoutInfo(element, bc, layoutGrids);
    		    	moveGridToTop(layoutInfo, TOP_GRID, element, bc);
    		    }
        	}
        	
        	// Edit the label of the group containing the element.
        	if (id == EDIT_GROUP_LABEL) {
        		// An existing grid's group is keyed by the container name. A table that was just
        		// created is keyed by its first cell name, such as A_R1_C1.
        		String indicator = container.getName();
        		if (newLayoutGridRow == null) {
        			indicator = gridName + "_R1_C1"; //$NON-NLS-1$
        		}
        		// The layout info is rebuilt first so the start-tag row for the group exists
        		// before it is looked up.
        		IXml layoutInfo = cleanUpLayoutInfo(element, bc, layoutGrids);
        		Map<String, IXml> map = mapLayoutInfo(layoutInfo);
        		IXml group = map.get(PADM_BuilderHelper.getStartTag(indicator));
        		if (group != null) {
        			IXml label = group.findElement("Label"); //$NON-NLS-1$
        			if (label != null) {
        				String newLabel = designer.openInputQuestion(Res.getString("DisplayManagerListener.EnterGroupLabel"), //$NON-NLS-1$
        						Res.getString("DisplayManagerListener.Label"), //$NON-NLS-1$
        						label.getText());
        				// A null answer means the dialog was cancelled, and the current label is
        				// kept.
        				if (newLabel != null) {
        					label.setText(newLabel);
        				}
        			}
        		}
        	}
        } else {
        	// Ask for the name, rows and columns of the new layout grid.
        	String message = Res.getString("PageAutoAddFromPaletteListener.6"); //$NON-NLS-1$
            String title = Res.getString("PageAutoAddFromPaletteListener.7"); //$NON-NLS-1$
            String[] defaultValues = {gridName, _2_AS_STRING, _2_AS_STRING};

            String[] results = designer.openTextListMessageDialog(title, message, LABELS, defaultValues, VALID_CHARS, INVALID_CHARS);
            // Cancelling the dialog changes nothing but still reports the action as handled.
            if (results == null) return true;

            // If valid results, add layout grid.
            gridName = results[0];
            // The dialog values are stored as typed; rows and columns are only restricted to
            // digits by the dialog.
            addNewLayoutGridRow(layoutGrids, gridName, results[1], results[2]);
            
            // Then wrap element in grid.
            // Clean up layoutInfo.
            IXml layoutInfo = cleanUpLayoutInfo(element, bc, layoutGrids);
            //Re-set after clean up
            bc.setLayoutInfo(layoutInfo);
            
            // Find element name row.
            IXml elementRow = findElementRow(layoutInfo, element.getName(), true);
            
            // Find beginning row of layout info.
            IXml startRow = findElementRow(layoutInfo, gridName, true);
            
            // Find ending row of layout info.
            IXml endRow = findElementRow(layoutInfo, PADM_BuilderHelper.getEndTag(gridName), false);
            
            // Break out layout into a list of rows in layoutInfo for moving
            List<IXml> list = new ArrayList<IXml>();
            // Collects the grid's rows from its start row up to, and then including, its end row,
            // so the whole block moves as one.
            for (IXml node = startRow; node != endRow; node = node.getNextSiblingElement()) {
            	list.add(node);
            }
            list.add(endRow);
            
            // Move rows to under element name row.
            PADM_BuilderHelper.blockMove(layoutInfo, list, elementRow);
        }
        
        // Rebuilds the layout info once more so every path leaves it consistent with the edited
        // grids.
        cleanUpLayoutInfo(element, bc, layoutGrids);
        
        // Any failure while notifying the designer is swallowed so the completed edit still
        // returns true.
        try {
            designer.builderInputsChanged();
        } catch (Exception e) {
            // do not fail because this method threw an exception
        }

        return true;
    }

	/**
	 * Finds the end row of grid A by exact name, rebuilds the layout through a fresh helper, and
	 * passes the row after A's end as the target for gridName.
	 */
	private void moveGridToBottom(IXml layoutInfo, String gridName,
			Element element, DisplayManager bc) {
		IXml endRow = findElementRow(layoutInfo, PADM_BuilderHelper.getEndTag(FIRST_GRID), false);
   		PADM_BuilderHelper pHelper = PageAutoLayoutListener.preparePADMHelper(element, bc);
   		pHelper.cleanUpLayoutInfo();
   		pHelper.moveContainer(gridName, endRow.getNextSiblingElement());
	}

	/**
	 * Uses grid A's start row as the target, so gridName is moved ahead of A.
	 */
	private void moveGridToTop(IXml layoutInfo, String gridName, Element element, DisplayManager bc) {
		IXml startRow = findElementRow(layoutInfo, PADM_BuilderHelper.getStartTag(FIRST_GRID), false);
   		PADM_BuilderHelper pHelper = PageAutoLayoutListener.preparePADMHelper(element, bc);
   		pHelper.cleanUpLayoutInfo();
   		pHelper.moveContainer(gridName, startRow);
	}

	/**
	 * Scans layout-info rows in order and returns the first whose trimmed Name matches, or null.
	 * With cleanUpNames, tags are stripped before comparing, so a grid or element can be found by
	 * its bare name.
	 */
	private IXml findElementRow(IXml layoutInfo, String name,
			boolean cleanUpNames) {
		IXml result = null;
		IXml node = layoutInfo.getFirstChildElement();
		while (node != null) {
			String rowName = node.getText("Name").trim(); //$NON-NLS-1$
			if (cleanUpNames) {
				rowName = PADM_BuilderHelper.removeTag(rowName);
			}
			if (rowName.equals(name)) {
				result = node;
				break;
			}
			node = node.getNextSiblingElement();
		}
		return result;
	}

	/**
	 * Wraps an element in new table, row and column marker rows. The markers are produced by the
	 * cleanup, looked up by their tag names, then repositioned with insertBefore. Row 1 and
	 * columns 1 and 2 are fetched, and column 2 is absent when cols is 1.
	 */
	private void addingNewRowOrColumnWithoutTable(DisplayManager bc,
			Element element, IXml layoutGrids, String id, String gridName) {
		String cols = id == KEY_COLUMN ? _2_AS_STRING : _1_AS_STRING;
		addNewLayoutGridRow(layoutGrids, gridName, _1_AS_STRING, cols);
		IXml layoutInfo = cleanUpLayoutInfo(element, bc, layoutGrids);
		Map<String, IXml> map = mapLayoutInfo(layoutInfo);
		IXml tableStart = map.get(PADM_BuilderHelper.getStartTag(gridName));
		IXml tableEnd = map.get(PADM_BuilderHelper.getEndTag(gridName));
		String rowName = PADM_BuilderHelper
				.makeRowName(gridName, 1);
		IXml rowStart = map.get(PADM_BuilderHelper.getStartTag(rowName));
		IXml rowEnd = map.get(PADM_BuilderHelper.getEndTag(rowName));
		String colName = PADM_BuilderHelper
				.makeColumnName(rowName, 1);
		IXml col1Start = map.get(PADM_BuilderHelper.getStartTag(colName));
		IXml col1End = map.get(PADM_BuilderHelper.getEndTag(colName));
		colName = PADM_BuilderHelper.makeColumnName(
				rowName, 2);
		IXml col2Start = map.get(PADM_BuilderHelper.getStartTag(colName));
		IXml col2End = map.get(PADM_BuilderHelper.getEndTag(colName));
		if (element instanceof Leaf) {
			// A leaf occupies one row. The table, row and column-1 starts go before it and all end
			// markers go after it, so the leaf sits alone in column 1.
			IXml elementRow = map.get(element.getName());
			if (elementRow != null) {
				layoutInfo.insertBefore(tableStart, elementRow);
				layoutInfo.insertBefore(rowStart, elementRow);
				layoutInfo.insertBefore(col1Start, elementRow);
				// From here elementRow is the row after the leaf, so each later insertBefore lands
				// right after the leaf, in order.
				elementRow = elementRow.getNextSiblingElement();
				layoutInfo.insertBefore(col1End, elementRow);
				if (col2Start != null) {
					layoutInfo.insertBefore(col2Start,
							elementRow);
					layoutInfo.insertBefore(col2End, elementRow);
				}
				layoutInfo.insertBefore(rowEnd, elementRow);
				layoutInfo.insertBefore(tableEnd, elementRow);
			}
		} else {
			String startName = PADM_BuilderHelper
					.getStartTag(element.getName());
			String endName = PADM_BuilderHelper
					.getEndTag(element.getName());
			IXml elementRow = map.get(startName);
			IXml elementEnd = map.get(endName);
			IXml elementMid;
			if (col2Start == null) {
				// Special case, no col 2.
				elementMid = elementEnd;
			} else {
				int count = ((Container)element).getChildren().size();
				// Steps from the container's start row to split its children between the columns,
				// giving column 1 the larger half when each child is one row. For 4 children it
				// takes 3 steps and column 1 holds 2; for 5 it takes 4 steps and column 1 holds 3.
				count = (count + 3) / 2;
				elementMid = elementRow;
				while (count-- > 0) {
					elementMid = elementMid
							.getNextSiblingElement();
				}
			}
			if (elementRow == null || elementEnd == null) {
				// No element row found?	Should not happen,
				// but fail safe if it does.
				return ;
			}
			// Markers go inside the container, after its start row and before its end row, so the
			// table is nested within it.
			elementRow = elementRow.getNextSiblingElement();
			layoutInfo.insertBefore(tableStart, elementRow);
			layoutInfo.insertBefore(rowStart, elementRow);
			layoutInfo.insertBefore(col1Start, elementRow);
			layoutInfo.insertBefore(col1End, elementMid);
			if (col2Start != null) {
				layoutInfo.insertBefore(col2Start, elementMid);
				layoutInfo.insertBefore(col2End, elementEnd);
			}
			layoutInfo.insertBefore(rowEnd, elementEnd);
			layoutInfo.insertBefore(tableEnd, elementEnd);
		}
	}

	/**
	 * Indexes layout-info rows by trimmed Name. If two rows share a name, the later row replaces
	 * the earlier one.
	 */
	private Map<String, IXml> mapLayoutInfo(IXml layoutInfo) {
		Map<String, IXml> result = new HashMap<String, IXml>();
		for (IXml node = layoutInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
			String name = node.getText("Name"); //$NON-NLS-1$
			name = name.trim();
			result.put(name, node);
		}
		return result;
	}

	/**
	 * The grids must be stored on the builder call before the helper is prepared so the rebuild
	 * sees them. The rebuilt layout info is stored back and returned, so earlier references to
	 * layout rows may be stale.
	 */
	private IXml cleanUpLayoutInfo(Element element, DisplayManager bc,
			IXml layoutGrids) {
		bc.setNewLayoutGrids(layoutGrids);
		PADM_BuilderHelper pHelper = PageAutoLayoutListener.preparePADMHelper(element, bc);
		IXml layoutInfo = pHelper.cleanUpLayoutInfo();
		bc.setLayoutInfo(layoutInfo);
		return layoutInfo;
	}

	/**
	 * Appends the grid as the last child, which the next-letter naming in addItem relies on.
	 */
	private void addNewLayoutGridRow(IXml layoutGrids, String gridName,
			String rows, String columns) {
		IXml newLayoutGridRow = XmlUtil.create("tableInfo"); //$NON-NLS-1$
        newLayoutGridRow.addChildWithText("Prefix", gridName); //$NON-NLS-1$

        newLayoutGridRow.addChildWithText("Rows", rows); //$NON-NLS-1$
        newLayoutGridRow.addChildWithText("Columns", columns); //$NON-NLS-1$
		layoutGrids.addChildElement(newLayoutGridRow);
	}

	@Override
	public AddFromPaletteEntryInfo[] getPaletteEntries() {
        // Offers grid, row, column and the four predefined layouts under the layout tools
        // category. Each id is the value that comes back to addItem.
        ArrayList<AddFromPaletteEntryInfo> entries = new ArrayList<AddFromPaletteEntryInfo>();
        
        entries.add(new AddFromPaletteEntryInfo("Page", KEY_GRID, LAYOUT_GRID, LAYOUT_GRID, ICON_GRID, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
        entries.add(new AddFromPaletteEntryInfo("Page", KEY_ROW, LAYOUT_ROW, LAYOUT_ROW, ICON_ROW, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
        entries.add(new AddFromPaletteEntryInfo("Page", KEY_COLUMN, LAYOUT_COLUMN, LAYOUT_COLUMN, ICON_COLUMN, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$

        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_2COLS, COLS2_LAYOUT, COLS2_LAYOUT, LAYOUT_2COLS, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_T, T_LAYOUT, T_LAYOUT, LAYOUT_T, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_REVT, REV_T_LAYOUT, REV_T_LAYOUT, LAYOUT_REVT, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_I, I_LAYOUT, I_LAYOUT, LAYOUT_I, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
        return entries.toArray(new AddFromPaletteEntryInfo[entries.size()]);
    }

	@Override
	public AddFromPaletteEntryInfo[] getMenuEntries(GenElement[] genEls) {
	    // Menu entries are only built for a single selection; otherwise an empty array is
	    // returned.
	    if (genEls.length == 1) {
	        ArrayList<AddFromPaletteEntryInfo> entries = new ArrayList<AddFromPaletteEntryInfo>();
	        entries.add(new AddFromPaletteEntryInfo("Page", KEY_GRID, LAYOUT_GRID, LAYOUT_GRID, ICON_GRID, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        entries.add(new AddFromPaletteEntryInfo("Page", KEY_ROW, LAYOUT_ROW, LAYOUT_ROW, ICON_ROW, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        entries.add(new AddFromPaletteEntryInfo("Page", KEY_COLUMN, LAYOUT_COLUMN, LAYOUT_COLUMN, ICON_COLUMN, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        Element element = PageAutoLayoutListener.getPAElement(genEls[0]);
	        {
	        	String pageName = ((PageDomainObject)genEls[0].getDomainObject()).getPage().getName();
	        	// The lookup without creation is cached for isMenuEnabled as well as used for the
	        	// delete entry below.
	        	menuBc = PageAutoLayoutListener.findOrCreateBuilderCall(designer, pageName, false);
	        }
	        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_2COLS, COLS2_LAYOUT, COLS2_LAYOUT, LAYOUT_2COLS, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_T, T_LAYOUT, T_LAYOUT, LAYOUT_T, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_REVT, REV_T_LAYOUT, REV_T_LAYOUT, LAYOUT_REVT, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        entries.add(new AddFromPaletteEntryInfo("Page", LAYOUT_I, I_LAYOUT, I_LAYOUT, LAYOUT_I, LAYOUT_TOOLS, getDomainNames(), this)); //$NON-NLS-1$
	        if (element != null) {
	        	{
	        		String pageName = element.getPage().getName();
	        		if (menuBc != null) {
			        	String lgType = element.getStringProperty(KEY_GRID, null);
			        	// Deletion is offered only when the page has a builder call and the
			        	// element carries a LayoutGrid property.
			        	if (lgType != null) {
			        		// This is part of a layout grid.
			        		entries.add(new AddFromPaletteEntryInfo(null, DELETE_LAYOUT_ITEM, DELETE_LAYOUT_ITEM, null, null, LAYOUT_TOOLS, getDomainNames(), this));
			        	}
	        		}
	        	}
        		// Editing a group label is offered for any selection whose element resolves, with
        		// or without a builder call.
        		entries.add(new AddFromPaletteEntryInfo(null, EDIT_GROUP_LABEL, EDIT_GROUP_LABEL, null, null, LAYOUT_TOOLS, getDomainNames(), this));
	        }
	        return entries.toArray(new AddFromPaletteEntryInfo[entries.size()]);
	    }
	    return new AddFromPaletteEntryInfo[0];
	}

	@Override
	public boolean isMenuEnabled(String id, GenElement[] genEl) {
        // Predefined layouts are greyed out when the cached builder call exists; every other id is
        // always enabled.
        if (LAYOUT_2COLS.equals(id) || LAYOUT_I.equals(id) || LAYOUT_REVT.equals(id) || LAYOUT_T.equals(id)) {
        	if (menuBc != null) return false;
        }
		return true;
	}
}
