/*
 * Labels the rows of a deployment-configuration table whose elements are Properties: column 0
 * shows the configuration name, column 1 the server name, and any other column the description
 * with its control characters turned into spaces. An element of any other type shows its toString
 * in every column.
 */
package com.valvatia.designer.webapp.preferences;

import java.util.Properties;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class DeploymentConfigsLabelProvider implements ITableLabelProvider {
	private Image defaultIcon = null;

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0)
			return defaultIcon;
		return null;
	}
	public String getColumnText(Object element, int columnIndex) {
		String retVal = element.toString();

		if (element instanceof Properties) {
			if (columnIndex == 0)
				retVal = ((Properties)element).getProperty("wpf.configname"); //$NON-NLS-1$
			else if (columnIndex == 1)
				retVal = ((Properties)element).getProperty("wpf.servername"); //$NON-NLS-1$
			else 
				retVal = stripFormat(((Properties) element).getProperty("wpf.description")); //$NON-NLS-1$
		}

		return retVal;
	}

	/**
	 * Replaces each character below 0x20 with a space, so "line1\nline2" becomes "line1 line2"; a
	 * null property gives an empty string.
	 */
	public static String stripFormat(String property) {
		StringBuffer outString = new StringBuffer();
		if (property != null) {
			for (int x = 0; x < property.length(); x++) {
				if (property.charAt(x) >= 0x20) // replace control characters (e.g. newline) with spaces
					outString.append(property.charAt(x));
				else
					outString.append(' ');
			}
		}
		return outString.toString();

	}
	public void addListener(ILabelProviderListener listener) {}

	public void dispose() {
		// dispose of any images that we create.
		if (defaultIcon != null && !defaultIcon.isDisposed()) {
			defaultIcon.dispose();
			defaultIcon = null;
		}
	}

	/**
	 * Returning false means a viewer update that names a changed property never forces a row to be
	 * relabeled.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {}
}
