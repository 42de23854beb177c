package com.valvatia.designer.eclipse.composites.collapsible;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scrolling of forms made of sections inside a ScrolledComposite.
 */
public abstract class AbstractSectionForm {

	/**
	 * Makes a page of scrolling as tall (and as wide) as the visible area.
	 */
	public static void updatePageIncrement(ScrolledComposite scrolled) {
		Rectangle area = scrolled.getClientArea();
		ScrollBar vbar = scrolled.getVerticalBar();
		if (vbar != null)
			vbar.setPageIncrement(Math.max(area.height - 5, 1));
		ScrollBar hbar = scrolled.getHorizontalBar();
		if (hbar != null)
			hbar.setPageIncrement(Math.max(area.width - 5, 1));
	}

	/**
	 * Scrolls the form as little as needed to show the control (its top left corner when it is
	 * taller or wider than the visible area).
	 */
	public static void ensureVisible(ScrolledComposite scrolled, Control control) {
		if (scrolled == null || control == null || scrolled.getContent() == null)
			return;
		Point origin = scrolled.getOrigin();
		Rectangle area = scrolled.getClientArea();
		Rectangle bounds = control.getBounds();
		// the control's position in the scrolled content
		Point location = scrolled.getContent().toControl(control.getParent().toDisplay(bounds.x, bounds.y));
		int x = origin.x, y = origin.y;
		if (location.x < x || bounds.width > area.width)
			x = location.x;
		else if (location.x + bounds.width > x + area.width)
			x = location.x + bounds.width - area.width;
		if (location.y < y || bounds.height > area.height)
			y = location.y;
		else if (location.y + bounds.height > y + area.height)
			y = location.y + bounds.height - area.height;
		scrolled.setOrigin(x, y);
	}
}
