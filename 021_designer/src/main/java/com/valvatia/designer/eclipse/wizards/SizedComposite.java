package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.builders.widgets.composites.VisibleChildrenComposite;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Use a Composite that forces the wizard to wrap a long
 * line when you enter a very long display name
 */
public class SizedComposite extends VisibleChildrenComposite
{
	/**
	 * Creates a new SizedComposite.
	 */
	public SizedComposite(Composite parent, int s)
	{
		super(parent, s);
	}

	/*
	 * For super class Composite.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		/*
		 * Do not allow the parent composite to expand to the size of the control.
		 *  By returning a width that is just under the width of the wizard.  We
		 *  can now force the contol to wrap the labels.
		 */
		Point sz = super.computeSize(wHint, hHint, changed);
		// A width larger than the parent is capped at the parent width minus 20 so labels wrap,
		// e.g. parent 500 gives 480; zero width is kept.
		if (sz.x != 0 && sz.x > this.getParent().getSize().x)
			sz.x = this.getParent().getSize().x - 20;
        
		return sz;
	}
}
