/*
 * Lets the user pick an existing profile set from a resizable tree. The tree is built from the
 * profile set descriptions by the content and label providers in this package. OK starts disabled
 * and is enabled by the first selection change. On OK, the full names of the selected leaf nodes
 * go to the handler, which can keep the dialog open by returning false.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.profiles.ProfileSetAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OpenProfileSetDialog extends Dialog {
	TreeViewer viewer;
	ActionHandler handler;
	ProfileSetAccess access = new ProfileSetAccess();

	/**
	 * ok receives the full names of the selected sets. Returning false keeps the dialog open.
	 */
	public interface ActionHandler {
		public boolean ok(Object[] profileSetNames);
		public void cancel();
	}
	
	public OpenProfileSetDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	void setOKEnabled(boolean State) {
		getButton(OK).setEnabled(State);
	}
	/**
	 * Stores the handler before opening, so the button callbacks can reach it.
	 */
	public void open(ActionHandler ah) {
		handler = ah;
		open();
	}
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// OK is enabled by any selection change and never disabled again. okPressed therefore has
		// to ignore a selection that holds only a folder node.
		setOKEnabled(false);
		return contents;
	}
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(comp, SWT.WRAP);
		label.setText(Messages.getString("OpenProfileSetDialog.Select_Profile_Set"));
		
		viewer = new TreeViewer(parent, SWT.SINGLE);
		GridData griddata = new GridData(GridData.FILL_BOTH);
		griddata.heightHint = 250;
		griddata.widthHint = 300;
		viewer.getControl().setLayoutData(griddata);
		viewer.setContentProvider(new ProfileSetDescriptionContentProvider());
		viewer.setLabelProvider(new ProfileSetDescriptionLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setOKEnabled(true);
			}		
		});
		// A double-click acts as OK only once OK has been enabled by a selection.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if(OpenProfileSetDialog.super.getButton(IDialogConstants.OK_ID).isEnabled()) 
					OpenProfileSetDialog.this.okPressed();
			}
		});
		
		try {
			// If the descriptions cannot be loaded, the error is reported and the dialog still
			// opens with an empty tree.
			viewer.setInput(access.getDescriptions());
		} catch(Exception e) {
			DesignerContext.getInstance().handleException(Messages.getString("OpenProfileSetDialog.Error_creating_Dialog"), e);
		}
		return comp;
	}
	
	protected void cancelPressed() {
		// Unlike OK, the dialog closes here before the handler is told of the cancel.
		super.cancelPressed();
		if(handler != null)
			handler.cancel();
	}
	
	protected void okPressed() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if(selection.size() < 1) return;
		List list = selection.toList();
		List ids = new ArrayList();
		for(Iterator it = list.iterator(); it.hasNext();) {
			ProfileSetDescriptionContentProvider.Node node = 
				(ProfileSetDescriptionContentProvider.Node) it.next();
			// Folder nodes have no description and are skipped. If no selected node is a leaf, OK
			// does nothing and the dialog stays open.
			if(node.desc != null) {
				ids.add(node.toID());
			}
		}
		if(ids.size() < 1) return;
		boolean ok = true;
		if (handler != null)
			ok = handler.ok(ids.toArray());
		if(ok)
			super.okPressed();
	}
}
