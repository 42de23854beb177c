/*
 * Zip import wizard with a single package import page. init must run before addPages: it keeps the
 * workbench and narrows the selection to the resources computed from it, and addPages passes both
 * to the page. The page's constructor reads the project of the first selected resource. Finishing
 * is delegated to that page, and cancelling is always allowed.
 */
package com.valvatia.designer.eclipse.packager;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.datatransfer.ZipFileImportWizard;

public class PackageImportWizard extends ZipFileImportWizard {

	private PackageImportPage1 mainPage;

	private IWorkbench workbench;

	private IStructuredSelection selection;

	public PackageImportWizard() {
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		this.workbench = workbench;
		this.selection = currentSelection;
		super.init(workbench, currentSelection);
		List selectedResources = IDE.computeSelectedResources(currentSelection);
		if (!selectedResources.isEmpty()) {
			// When no resources are found, the original selection is kept unchanged.
			this.selection = new StructuredSelection(selectedResources);
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		mainPage = new PackageImportPage1(workbench, selection);
		addPage(mainPage);
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performCancel()
	 */
	public boolean performCancel() {
		return true;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		return mainPage.finish();
	}
}
