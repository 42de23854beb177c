/*
 * A viewer filter that keeps every folder and keeps a file only when its name matches one of the
 * given patterns. A pattern starting with "*" matches by suffix, and any other pattern must equal
 * the whole name.
 */
package com.valvatia.designer.eclipse.widgets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ExtensionFilter extends ViewerFilter {
	private String[] filters;
	public ExtensionFilter(String[] filters) {
		this.filters = filters;
	}
	public boolean select(Viewer viewer, Object parent, Object node) {

		if (node instanceof IFolder) {
			return true;
		} else if (node instanceof IFile) {
			IResource resource = (IResource) node;
			String name = resource.getName();
			if (name != null) {
				int i = filters.length;
				// The filters are walked from the last to the first, and the first match accepts
				// the file. "*.model" passes "cart.model" by suffix, while "build.xml" passes only
				// that exact name. With an empty array every file is rejected.
				while (--i >= 0) {
					if (filters[i].startsWith("*")) {
						if (name.endsWith(filters[i].substring(1))) {
							return true;
						}
					} else if (filters[i].equals(name)) {
						return true;
					}
				}
				return false;
			}
		}
		// Anything that is neither a folder nor a file, such as a project, is shown, and so is a
		// file whose name is null.
		return true;
	}
}
