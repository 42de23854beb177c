/*
 * A label provider that takes icons and text from a workbench label provider, with the ".model"
 * extension stripped from the shown names.
 */
package com.valvatia.designer.eclipse.widgets;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ModelLabelProvider extends LabelProvider {
	/**
	 * This delegate is owned here and released in dispose, which frees the images it created.
	 */
	private WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		labelProvider.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object obj) {
		return labelProvider.getImage(obj);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object obj) {
		String text = labelProvider.getText(obj);
			// strip the ".model" extension from the label
			if (text.endsWith(".model")) { //$NON-NLS-1$
				// The 6 is the length of ".model", so "cart.model" is shown as "cart".
				return text.substring(0, text.length() - 6);
			}
			return text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return super.isLabelProperty(element, property);
	}

}
