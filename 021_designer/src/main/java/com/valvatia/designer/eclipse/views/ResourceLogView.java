package com.valvatia.designer.eclipse.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the event log of the last feature set installation or removal in a project: one line per
 * file copied, kept or removed.
 */
public class ResourceLogView extends ViewPart {

	private static List data = new ArrayList();
	private static ResourceLogView instance;

	private org.eclipse.swt.widgets.List list;

	/**
	 * Replaces the log shown; an open view shows the new log at once.
	 */
	public static void setData(List eventLog) {
		data = new ArrayList(eventLog);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (instance != null)
					instance.refresh();
			}
		});
	}

	public void createPartControl(Composite parent) {
		list = new org.eclipse.swt.widgets.List(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		instance = this;
		refresh();
	}

	void refresh() {
		if (list == null || list.isDisposed())
			return;
		list.removeAll();
		for (Iterator i = data.iterator(); i.hasNext();)
			list.add(String.valueOf(i.next()));
	}

	public void setFocus() {
		list.setFocus();
	}

	public void dispose() {
		if (instance == this)
			instance = null;
		super.dispose();
	}
}
