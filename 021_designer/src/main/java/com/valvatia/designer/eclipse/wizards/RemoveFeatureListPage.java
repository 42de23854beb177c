package com.valvatia.designer.eclipse.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Feature list page used for removing features.
 * The whole feature tree is expanded and labels
 * are shown without decoration.
 */
public class RemoveFeatureListPage extends AddFeatureListPage {

	public RemoveFeatureListPage(IProject project, Filter fsf, String t, MessageProvider tp, FeatureSetProvider fsp, WizardData data) {
		super(project, fsf, t, tp, fsp, data);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.designer.eclipse.wizards.AddFeatureListPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);
		// Expanded only after the parent has built the tree, so every feature shows for removal.
		// This is skipped when no tree was created.
		if (super.tree != null) ((AbstractTreeViewer)super.tree).expandAll();
	}
	
	/* (non-Javadoc)
	 * @see com.valvatia.designer.eclipse.wizards.AddFeatureListPage#decorateLabel(java.lang.String, com.valvatia.designer.eclipse.wizards.FeatureListTreeNode)
	 */
	protected String decorateLabel(String label, FeatureListTreeNode node) {
		return label;
	}


}
