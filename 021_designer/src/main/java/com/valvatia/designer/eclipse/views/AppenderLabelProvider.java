package com.valvatia.designer.eclipse.views;

import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the rows of the log file list: the appender name, then its file name (the entries of
 * AppenderContentProvider).
 */
class AppenderLabelProvider extends LabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		Map.Entry entry = (Map.Entry) element;
		Object value = columnIndex == 0 ? entry.getKey() : entry.getValue();
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}
}
