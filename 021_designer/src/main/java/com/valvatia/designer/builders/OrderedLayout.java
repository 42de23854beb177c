package com.valvatia.designer.builders;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

/**
 * <p>Title: OrderedLayout</p>
 * <p>Description: Lays out the children of a composite vertically, sorted by the
 * order of their OrderedData. Children without an order follow in their original sequence.
 * </p>
 */
public class OrderedLayout extends Layout {
	/**
	 * Child controls are placed inside this margin on every side, and it is added twice to each
	 * extent in computeSize.
	 */
	public int marginWidth = 5;
	public int marginHeight = 5;
	public int verticalSpacing = 5;
	public boolean fillHorizontal = true;

	private Control[] orderedControls; // controls in the order they should be laid out
	private HashMap sizes; // cached size of each control

	private int maxWidth; // max control width
	private int totalHeight; // sum of control heights

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite,
	 *      int, int, boolean)
	 */
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {

		// if not visible, then "size" is 0,0
		if (!((Control) composite).getVisible())
			return new Point(0, 0);

		// ensure cache initialized
		if (flushCache || sizes == null || orderedControls == null || sizes.entrySet().size() != orderedControls.length)
			initialize(composite.getChildren());

		// determine the size of the composite
		if (wHint == -1)
			wHint = maxWidth;
		// A hint of -1 (SWT.DEFAULT) falls back to the cached extent. For example, maxWidth 100
		// with marginWidth 5 reports a width of 110.
		if (hHint == -1)
			hHint = totalHeight;

		// return the size of the composite
		return new Point(wHint + marginWidth * 2, hHint + marginHeight * 2);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite,
	 *      boolean)
	 */
	protected void layout(Composite composite, boolean flushCache) {

		// if not visible, no layout is done
		if (!((Control) composite).getVisible())
			return;

		// ensure cache initialized
		if (flushCache || sizes == null || orderedControls == null || sizes.entrySet().size() != orderedControls.length)
			initialize(composite.getChildren());

		/*
		 * Get the size of this composite's parent's client area. We want to layout to
		 * fill the available area of the parent, not this control's client area.
		 */
		Rectangle rect = ((Scrollable) ((Control) composite).getParent()).getClientArea();
		int x = marginWidth;
		int y = marginHeight;
		// The width is the parent's client width less both margins, but never below the widest
		// child. For example, a parent width of 300 gives 290, unless maxWidth is 320, which gives
		// 320.
		int width = fillHorizontal ? Math.max(rect.width - 2 * marginWidth, maxWidth) : maxWidth;

		// layout the visible children, each with the common width and its own height
		for (int i = 0; i < orderedControls.length; i++) {
			Control curChild = orderedControls[i];
			// Every child present at initialize carries OrderedData, so this cast holds for them.
			OrderedData curData = (OrderedData) curChild.getLayoutData();
			Point curSize = (Point) sizes.get(curChild);

			if (curChild.getVisible()) {
				int height = curSize.y;
				// The indent shifts the child right without narrowing it, so the child extends
				// past the common width by horizontalIndent.
				curChild.setBounds(x + curData.horizontalIndent, y, width, height);
				// Hidden children take no vertical space; only visible ones advance y.
				y = y + height + verticalSpacing;
			}
		}
	}

	/**
	 * Initialize the cache
	 * 
	 * @param children the child control's
	 */
	private void initialize(Control[] children) {
		maxWidth= 0;
		totalHeight= 0;
		sizes= new HashMap();
		OrderedData[] layoutData= new OrderedData[children.length];
		for (int i= 0; i < children.length; i++) {
			Control curControl= children[i];
			Object curData= curControl.getLayoutData();
			if (curData instanceof OrderedData) {
				layoutData[i]= (OrderedData) curData;
			} else {
				// Children without OrderedData get a default one attached, so the casts in layout
				// and the comparator hold.
				layoutData[i]= new OrderedData();
				curControl.setLayoutData(layoutData[i]);
			}
			int wHint = layoutData[i].widthHint;
			// Each child is measured with its own hints, and the child's cached size is flushed.
			Point curSize= curControl.computeSize(wHint, layoutData[i].heightHint, true);
			sizes.put(curControl, curSize);
			// Hidden children are measured and cached but count toward neither maxWidth nor
			// totalHeight.
			if (curControl.getVisible()) {
				maxWidth= Math.max(maxWidth, curSize.x);
				totalHeight= totalHeight + curSize.y + verticalSpacing;
			}
		}
		// This drops the spacing added after the last visible child. For example, heights 20 and
		// 30 with spacing 5 give 20+5+30+5-5 = 55. With no visible child, the total stays 0.
		if (totalHeight > 0)
			totalHeight = totalHeight - verticalSpacing;

		orderedControls = orderControls(children, layoutData);
	}

	/**
	 * Orders the controls by the order of their layout data; controls without
	 * an order (-1) follow in their original sequence.
	 */
	private Control[] orderControls(final Control[] children, OrderedData[] layoutData) {
		Control[] orderedArray = new Control[children.length];
		Vector unorderedKids = new Vector();
		TreeSet orderedKids =
				new TreeSet(new Comparator() {

					public int compare(Object o1, Object o2) {
						if ((o1 instanceof Control) && (o2 instanceof Control)) {
							int order1 = ((OrderedData) ((Control) o1).getLayoutData()).order;
							int order2 = ((OrderedData) ((Control) o2).getLayoutData()).order;
							if (order1 > order2)
								return 1;
							else if (order1 < order2)
								return -1;
							else
								return indexOf(children, (Control) o1) - indexOf(children, (Control) o2);
						}
						// Objects that are not Controls compare as equal.
						return 0;
					}
				});

		// separate the ordered elements from unordered ones
		for (int i = 0; i < children.length; i++) {
			// An order of -1 marks a control as unordered. Other values are sorted ascending.
			if (layoutData[i].order != -1)
				orderedKids.add(children[i]);
			else
				unorderedKids.add(children[i]);
		}

		// add ordered elements to array
		int count = 0;
		Iterator i = orderedKids.iterator();
		while (i.hasNext()) {
			orderedArray[count] = (Control) i.next();
			count++;
		}

		// add unordered elements
		i = unorderedKids.iterator();
		// The Vector keeps insertion order, so unordered controls follow the ordered ones in their
		// original child sequence.
		while (i.hasNext()) {
			orderedArray[count] = (Control) i.next();
			count++;
		}

		return orderedArray;
	}

	private static int indexOf(Control[] controls, Control control) {
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] == control)
				return i;
		}
		return -1;
	}
}
