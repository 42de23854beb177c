/*
 * A TextFileChange that, for .pset files, performs a separate change on a file in the same folder
 * named after the new name, instead of its own edits. Any other file type behaves as a plain
 * TextFileChange.
 */
package com.valvatia.designer.eclipse.refactoring;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.corext.refactoring.changes.TextChangeCompatibility;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.ReplaceEdit;

public class PhantomTextFileChange extends TextFileChange {
	
	private boolean bPSet;
	String newName;
	private IContainer folder;
	private IFile file;
	private int nameLength;

	public PhantomTextFileChange(String name, IFile file, String newName) 
	{
		super(name, file);
		if("pset".equalsIgnoreCase(file.getFileExtension()))
		{
			this.bPSet = true;
			this.folder = file.getParent();
			// Length of the file name without its extension, e.g. Foo.pset gives 8 − 5 = 3.
			this.nameLength = name.length() - ".pset".length();
		}
		else
		{
			this.bPSet = false;
		}
		this.newName = newName;
	}
	
	public Change perform(IProgressMonitor pm) throws CoreException 
	{
		if(this.bPSet)
		{
			this.file = this.folder.getFile(new Path(this.newName + ".pset"));
			TextFileChange tfChange = new TextFileChange(this.newName, this.file);
			// A single edit at the fixed offset 18 replaces that many characters with the new
			// name, and the undo change of performing it is returned.
			TextChangeCompatibility.addTextEdit(tfChange, Messages.getString("Refactoring.Item"), new ReplaceEdit(18, this.nameLength, this.newName)); //$NON-NLS-1$
			return tfChange.perform(pm);
		}
		else
		{
			return super.perform(pm);
		}
	}
}
