/*
 * Takes part in file renames by finding text references to the renamed file's name and rewriting
 * them to the new name. For .pset files, both the old name (getName) and the new name
 * (createChange) are handled without the extension. Every affected resource gets a
 * PhantomTextFileChange carrying the new name. Matches come from a DesignerTypeQuery and are
 * collected into one change per resource, all wrapped in one CompositeChange.
 */
package com.valvatia.designer.eclipse.refactoring;

import com.valvatia.designer.eclipse.search.DesignerTypeQuery;
import com.valvatia.designer.eclipse.search.ISearchResultCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.internal.corext.refactoring.changes.TextChangeCompatibility;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;
import org.eclipse.text.edits.ReplaceEdit;

public class RenameFileParticipant 
	extends RenameParticipant {
	
	private IFile fType;

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#initialize(java.lang.Object)
	 */
	protected boolean initialize(Object element) {
		fType = (IFile)element;
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#getName()
	 */
	public String getName() {
		// The extension test ignores case, so Foo.PSET also yields Foo; other files keep their
		// full name, e.g. a.xml.
		if("pset".equalsIgnoreCase(fType.getFileExtension()))
		{
			String name = fType.getName();
			return name.substring(0, name.lastIndexOf("."));
		}
		else
		{
			return fType.getName();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RenameParticipant#checkConditions(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext)
	 */
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context) {
		return new RefactoringStatus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant#createChange(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public Change createChange(IProgressMonitor pm) throws CoreException 
	{
		final Map changes= new HashMap();
		final RenameFileParticipant rPart = this;
		String newFileName = getArguments().getNewName();
		// This suffix test is case-sensitive, unlike getName; e.g. Bar.pset becomes Bar, while
		// Bar.xml is kept whole.
		if(newFileName.endsWith(".pset"))
		{
			newFileName = newFileName.substring(0, newFileName.lastIndexOf("."));
		}
		final String newName = newFileName;
		
		
		ISearchResultCollector collector = new ISearchResultCollector() {
			public void accept(IResource resource, int start, int length) throws CoreException {
				// Reuses a change already registered for this resource so the edits merge. New
				// changes are PhantomTextFileChanges, so a .pset resource can be rewritten under
				// the new name on perform.
				PhantomTextFileChange change= (PhantomTextFileChange)changes.get(resource);

				if (change == null) {
					change = (PhantomTextFileChange)rPart.getTextChange(resource);
					if (change == null) {
						change = new PhantomTextFileChange(resource.getName(), (IFile) resource, newName);
						changes.put(resource, change);
					}
				}
				// Replaces as many characters as the old name has, ignoring the reported match
				// length: renaming Foo.pset to Barbaz.pset swaps the 3 characters at each match
				// for Barbaz.
				TextChangeCompatibility.addTextEdit(change, Messages.getString("Refactoring.Item"), new ReplaceEdit(start, RenameFileParticipant.this.getName().length(), newName)); //$NON-NLS-1$
			}		
		};
		try {
			// Cancellation aborts change creation.
			new DesignerTypeQuery(fType, false).computePathsKeyingIndexFiles(collector, pm);
		} catch (InterruptedException e) {
			throw new OperationCanceledException();
		}
		
		// Null tells the refactoring that this participant adds nothing.
		if (changes.size() == 0)
			return null;

		CompositeChange result= new CompositeChange(Messages.getString("Refactoring.Group")); //$NON-NLS-1$
		for (Iterator iter= changes.values().iterator(); iter.hasNext();)
			result.add((Change)iter.next());
		return result;		
	}

}
