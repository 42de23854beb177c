/*
 * Folder resource created at another folder's full path in the given workspace, keeping that
 * folder; the argument must be a Folder.
 */
package com.valvatia.designer.eclipse.navigator;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFolder;

public class RootFolder extends Folder implements IFolder{

	Folder folder;
	
	public RootFolder(IFolder fold, Workspace container){
		super(fold.getFullPath(),container);
		folder = (Folder)fold;
	}
	
}
