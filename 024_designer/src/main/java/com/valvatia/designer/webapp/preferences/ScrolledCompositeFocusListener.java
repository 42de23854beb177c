package com.valvatia.designer.webapp.preferences;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A focus listener that scrolls a ScrolledComposite so that the control
 * which gained focus (the event source) comes into view.
 */
public class ScrolledCompositeFocusListener implements FocusListener {

	/**
	 * Passed in style into the constructor specifies to simply scroll to the top of the scrolling region.
	 */
	public static int SCROLL_TO_TOP = 1;

	/**
	 * Passed in style into the constructor specifies to scroll to view
	 * the control within the scrolling region.
	 */
	public static int SCROLL_TO_VIEW = 2;

	private ScrolledComposite _scrolledComp = null;
	private boolean _bCheckNested;


	/**
	 * Constructor that specifies the ScrolledComposite.
	 * 
	 */
	public ScrolledCompositeFocusListener(ScrolledComposite composite) {
		_scrolledComp = composite;
		_bCheckNested = false;
	}

	public ScrolledCompositeFocusListener(ScrolledComposite composite, boolean checkNested) {
		_scrolledComp = composite;
		_bCheckNested = checkNested;
	}


	/**
	 * Constructor that specifies the ScrolledComposite and the style.  The style
	 * is currently not used.
	 * 
	 * @param composite The ScrolledComposite that needs to be operated upon
	 * @param style One of SCROLL_TO_TOP or SCROLL_TO_VIEW.
	 */
	public ScrolledCompositeFocusListener(ScrolledComposite composite, int style) {
		_scrolledComp = composite;
		_bCheckNested = false;
	}

	public ScrolledCompositeFocusListener(ScrolledComposite composite, int style, boolean checkNested) {
		_scrolledComp = composite;
		_bCheckNested = checkNested;
	}

	public void focusGained(FocusEvent e) {
		// With no composite the listener does nothing.
		if ( _scrolledComp != null ) {
			focusGained(e, _scrolledComp);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		
	}


	/**
	* Method to adjust the ScrolledComposite such that the control
	* that has focus is in view.
	*/
	protected void focusGained(FocusEvent e, ScrolledComposite sc) {
		int barMargin = 0;

		// The Control that just gained focus
		Control control = (Control) e.getSource();

		// The y position of the control relative to the scrolled composite.
		// Note that the getLocation() method returns the coordinates within the container,
		// which is ScrolledComposite.Content.  However, it may be nested within other
		// Composites so we compute the location relative to the parent ScrolledComposite.
		int relativeYCoord = getRelativeYCoord(control);

		int controlHeight = control.getBounds().height;
		int scHeight = sc.getSize().y;

		ScrollBar hBar = sc.getHorizontalBar();

		if (hBar != null && hBar.isVisible())
			barMargin = hBar.getSize().y;

		int minPixelHeight = controlHeight + barMargin;

		// Scrolls when the control's bottom plus the bar margin passes the viewport height minus
		// the bar margin, or when its top is above the view. Example: viewport 300, bar 15,
		// control at 250 and 25 high gives 290 > 285, so it scrolls.
		if (relativeYCoord + minPixelHeight > scHeight - barMargin || relativeYCoord < 0) {
			// Need to scroll whole ScrolledComposite.  We make sure
			// that the ScrolledComposite is scrolled such that the top of the
			// control would be positioned at the top of the ScrolledComposite
			// window.
			Point currentOrigin = sc.getOrigin();

			// relativeYCoord is measured from the visible area. With origin 100 and a control at
			// 350 in the content, it is 250, and the new origin is 100 + 250 = 350. x is reset to
			// 0.
			sc.setOrigin(0, currentOrigin.y + relativeYCoord);

			// The "control" is now at the top of the ScrolledComposite	
			relativeYCoord = 0;
		}

		if (_bCheckNested) {

			// If the current scrolled composite is itself a child of a scrolled composite,
			// we need to scroll that in the vertical direction.
			ScrolledComposite parentSC = getParentSC(sc);

			if (parentSC != null) {
				// The control's offset inside sc plus sc's own position gives its place in the
				// outer viewport.
				relativeYCoord += getRelativeYCoord(sc);

				scHeight = parentSC.getSize().y;

				hBar = parentSC.getHorizontalBar();

				if (hBar != null && hBar.isVisible())
					barMargin = hBar.getSize().y;

				if (relativeYCoord + minPixelHeight > scHeight - barMargin || relativeYCoord < 0) {
					// Need to scroll whole ScrolledComposite.  We make sure
					// that the ScrolledComposite is scrolled such that the top of the
					// control would be positioned at the top of the ScrolledComposite
					// window.
					Point currentOrigin = parentSC.getOrigin();

					parentSC.setOrigin(0, currentOrigin.y + relativeYCoord);
				}
			}
		}
	}
	


	/**
	* Computes the y coordinate of the control relative to the ScrolledComposite
	* window.  The problem is that the control might be nested within other composites
	* or other widgets.  So we walk up the parent tree hierarchy collecting the
	* y coordinate.
	*
	* @param control The control that has focus
	* @returns the y coodinate relative to the "parent" ScrolledComposite window.
	*/
	private int getRelativeYCoord(Control control) {
		// Sums getLocation().y up to, but not including, the nearest ScrolledComposite. That
		// composite's content is placed at minus the scroll origin, so the result is relative to
		// the visible area. With no such ancestor, the sum runs up to the top-level shell.
		Control parent = control.getParent();

		if (parent != null && !(parent instanceof ScrolledComposite))
			return getRelativeYCoord(parent) + control.getLocation().y;
		else
			return control.getLocation().y;
	}
	
	/**
	* Get the ScrolledComposite parent of the current control.
	* @param control The controll that needs its ScrolledComposite parent.
	*/
	private ScrolledComposite getParentSC(Control control) {
		// Returns the nearest ScrolledComposite ancestor, or null when there is none.
		Control parent = control.getParent();

		if (parent != null && !(parent instanceof ScrolledComposite))
			return getParentSC(parent);
		else if (parent != null)
			return (ScrolledComposite) parent;
		else
			return null;
	}
}
