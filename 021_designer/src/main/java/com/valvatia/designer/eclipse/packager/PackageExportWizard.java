/*
 * Zip export wizard with a single package export page. init records the workbench selection and
 * wraps it in ItemSelections when it names resources. addPages hands that selection to the page,
 * and finishing is delegated to the page.
 */
package com.valvatia.designer.eclipse.packager;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.datatransfer.ZipFileExportWizard;

public class PackageExportWizard extends ZipFileExportWizard {

	private PackageExportPage1 mainPage;

	private IStructuredSelection selection;

	/*
	 * (non-Javadoc)
	 * 
	 * Method declared on IWorkbenchWizard.
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		super.init(workbench, currentSelection);
		this.selection = currentSelection;
		List selectedResources = IDE.computeSelectedResources(currentSelection);
		if (!selectedResources.isEmpty()) {
			// PackageExportPage1 casts its selection to ItemSelections before it adds file or
			// dependency selections.
			this.selection = new ItemSelections(currentSelection);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Method declared on IWizard.
	 */
	public void addPages() {
		mainPage = new PackageExportPage1(selection);
		addPage(mainPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Method declared on IWizard.
	 */
	public boolean performFinish() {
		return mainPage.finish();
	}

}
