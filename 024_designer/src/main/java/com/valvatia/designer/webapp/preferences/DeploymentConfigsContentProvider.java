/*
 * Supplies a viewer with the stored deployment configurations, as an array snapshot of the values
 * in DeploymentUtils' config map taken when the provider is built or refreshed. The viewer input
 * is ignored, so refresh must be called before added or removed configurations will appear.
 */
package com.valvatia.designer.webapp.preferences;

import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DeploymentConfigsContentProvider implements IStructuredContentProvider {
	private Object[] items;
	public DeploymentConfigsContentProvider() {
		refresh();
	}
	public void refresh(){
		items = DeploymentUtils.getConfigs().values().toArray();
	}
	public Object[] getElements(Object inputElement) {
		if (items == null)
			refresh();
		return items;
	}

	public void dispose() {}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
}
