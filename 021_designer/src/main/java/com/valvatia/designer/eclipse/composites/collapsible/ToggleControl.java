/*
 * A Canvas that draws a filled triangle, pointing right while the selection is false and down
 * while it is true. A mouse-up on an enabled control flips the selection, repaints, and fires
 * SWT.Selection to the listeners added with addSelectionListener. setSelection alone fires
 * nothing. The nested TrackAdapter sets the hover flag on mouse enter and exit, and paint reads
 * that flag to choose its colour.
 */
package com.valvatia.designer.eclipse.composites.collapsible;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A small arrow that opens and closes a hidden area: it points right while closed and down while
 * open. A click flips it and sends a Selection event.
 */
public class ToggleControl extends Canvas {

	private static final int ARROW = 8;
	private static final int MARGIN = 2;

	protected boolean hover;
	protected Color activeColor;
	protected Color decorationColor;
	private boolean selection;

	public ToggleControl(Composite parent, int style) {
		// The style argument is not passed on; the canvas is always created with SWT.NONE.
		super(parent, SWT.NONE);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				if (!isEnabled())
					return;
				setSelection(!selection);
				Event event = new Event();
				event.widget = ToggleControl.this;
				// Fires only on mouse clicks, so FormSection's listener sees user toggles and not
				// calls to setSelection.
				notifyListeners(SWT.Selection, event);
			}
		});
		addMouseTrackListener(new TrackAdapter(this));
	}

	public boolean getSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
		redraw();
	}

	public void setActiveDecorationColor(Color color) {
		activeColor = color;
	}

	public void setDecorationColor(Color color) {
		decorationColor = color;
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, new TypedListener(listener));
	}

	public void removeSelectionListener(SelectionListener listener) {
		removeListener(SWT.Selection, listener);
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Always 12 by 12 pixels (an arrow of 8 plus a margin of 2 on each side), whatever the
		// hints.
		return new Point(ARROW + 2 * MARGIN, ARROW + 2 * MARGIN);
	}

	protected void paint(GC gc) {
		// The colour is chosen in order: the active colour while hovered (if set), then the
		// decoration colour, then the foreground.
		Color color = hover && activeColor != null ? activeColor
			: decorationColor != null ? decorationColor : getForeground();
		gc.setBackground(color);
		int x = MARGIN, y = MARGIN;
		// With MARGIN 2 and ARROW 8, the open arrow is the points (2,4), (10,4), (6,9), which
		// point down. The closed arrow is (4,2), (9,6), (4,10), which point right.
		int[] arrow = selection
			? new int[] { x, y + 2, x + ARROW, y + 2, x + ARROW / 2, y + ARROW - 1 }
			: new int[] { x + 2, y, x + ARROW - 1, y + ARROW / 2, x + 2, y + ARROW };
		gc.fillPolygon(arrow);
	}

	/**
	 * Draws the toggle in its active colour while the mouse is over it (or over a part of it).
	 */
	protected static class TrackAdapter extends MouseTrackAdapter {
		private ToggleControl control;

		public TrackAdapter(ToggleControl control) {
			this.control = control;
		}

		public void mouseEnter(MouseEvent e) {
			control.hover = true;
			control.redraw();
		}

		public void mouseExit(MouseEvent e) {
			control.hover = false;
			control.redraw();
		}
	}
}
