package com.valvatia.designer.eclipse.search;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Receives each match as a resource with a start offset and length.
 */
public interface ISearchResultCollector {

	/**
	 * Accepts the given designer type declaration.
	 */
	public void accept(IResource resource, int start, int length) throws CoreException;
}
