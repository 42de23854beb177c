package com.valvatia.designer.builders.widgets.composites;

import java.util.Vector;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class is used to bypass SWT's default 'getChildren' method on composite,
 * which returns all children controls regardless of visibility.  This may be
 * desirable for certain swapping requirements. 
 *
 */
public class VisibleChildrenComposite extends Composite {



	public VisibleChildrenComposite(Composite parent, int style) {
		super(parent,style);
	
	}

	
	/** 
	 * This overridden version of Composite.getChildren returns only visible children.
	 */
	public Control[] getChildren() {
		// Hidden children are dropped and the remaining ones keep their original order.
		Control[] allControls = super.getChildren();
		Vector visibleControlList = new Vector();
		Control[] visibleControlArray = new Control[0];
		if (allControls != null) {
			for (int i=0; i<allControls.length; i++) {
				Control curControl = allControls[i];
				// getVisible reports the control's own flag, not whether its ancestors are shown.
				if (curControl.getVisible())
					visibleControlList.add(curControl);
			}
			visibleControlArray = (Control[])visibleControlList.toArray(new Control[visibleControlList.size()]);
		}
		return visibleControlArray;
	}
}
