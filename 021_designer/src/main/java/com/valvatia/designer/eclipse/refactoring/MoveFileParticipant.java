/*
 * Takes part in file-move refactorings by finding text references to the moved file's path and
 * rewriting each one to the path the file will have at its destination. initialize records the
 * file and whether its top-level folder holds a WEB-INF member. That flag shapes both getName, the
 * old path that is searched for, and createChange, the new path that is written. createChange runs
 * a DesignerTypeQuery and feeds its matches to a collector. The collector groups ReplaceEdits into
 * one TextFileChange per resource, and these are then wrapped in a single CompositeChange.
 */
package com.valvatia.designer.eclipse.refactoring;

import com.valvatia.designer.eclipse.search.DesignerTypeQuery;
import com.valvatia.designer.eclipse.search.ISearchResultCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.internal.corext.refactoring.changes.TextChangeCompatibility;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.MoveParticipant;
import org.eclipse.text.edits.ReplaceEdit;

public class MoveFileParticipant 
	extends MoveParticipant
{
	private static String forwardSlash = "/";
	private IFile fType;
	/**
	 * Set in initialize; when true, both the old and new paths drop their first segment, so
	 * references are written relative to that top-level folder.
	 */
	boolean bRemoveSegment = false;

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.MoveParticipant#initialize(java.lang.Object)
	 */
	protected boolean initialize(Object element) {
		fType = (IFile)element;
		
		
		// The first segment of the file's project-relative path names the top-level folder, e.g.
		// WebContent for WebContent/models/a.xml.
		IFolder fold = fType.getProject().getFolder(fType.getProjectRelativePath().segment(0));
		if(fold != null)
		{
			if(fold.findMember("WEB-INF") != null)
			{
				bRemoveSegment = true;
			}
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.MoveParticipant#getName()
	 */
	public String getName() {
		// Example: WebContent/models/a.xml with WebContent/WEB-INF present gives /models/a.xml;
		// without it the result is /WebContent/models/a.xml.
		if(bRemoveSegment)
		{
			return forwardSlash + fType.getProjectRelativePath().removeFirstSegments(1).toString();
		}
		else
		{
			return forwardSlash + fType.getProjectRelativePath().toString();
		}
	}
	
	public String getFileName() {
		return fType.getName();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.participants.MoveParticipant#checkConditions(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext)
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
		final MoveFileParticipant mPart = this;
		Object destination = getArguments().getDestination();
		// The move destination is a folder or a project.
		IContainer newFolder = (IContainer)destination;
		// Moving a.xml to WebContent/shared gives /WebContent/shared/a.xml, or /shared/a.xml when
		// the segment flag is set; the flag comes from the source location, not the destination.
		String newName = forwardSlash + newFolder.getProjectRelativePath().append(getFileName()).toString();
		if(bRemoveSegment)
		{
			newName = forwardSlash + newFolder.getProjectRelativePath().removeFirstSegments(1).append(getFileName()).toString();
		}
		
		final String replaceName = newName;
		
		ISearchResultCollector collector = new ISearchResultCollector() {
			public void accept(IResource resource, int start, int length) throws CoreException {
				// Edits for one resource accumulate in one change. A change the refactoring
				// already owns for that resource is reused through getTextChange, so the edits
				// merge with it.
				TextFileChange change= (TextFileChange)changes.get(resource);

				if (change == null) {
					change = (TextFileChange)mPart.getTextChange(resource);
					if (change == null) {
						change = new TextFileChange(resource.getName(), (IFile) resource);
						changes.put(resource, change);
					}
				}
				// The replaced span is the old path's length from getName, not the match length
				// passed in; e.g. the 13 characters of /models/a.xml become /shared/a.xml.
				TextChangeCompatibility.addTextEdit(change, Messages.getString("Refactoring.Item"), new ReplaceEdit(start, MoveFileParticipant.this.getName().length(), replaceName)); //$NON-NLS-1$
			}		
		};
		try {
			// Cancellation aborts change creation.
			new DesignerTypeQuery(fType, true).computePathsKeyingIndexFiles(collector, pm);
		} catch (InterruptedException e) {
			throw new OperationCanceledException();
		}
		
		// No matches means the participant contributes no change, signalled by null.
		if (changes.size() == 0)
			return null;

		CompositeChange result= new CompositeChange(Messages.getString("Refactoring.Group")); //$NON-NLS-1$
		for (Iterator iter= changes.values().iterator(); iter.hasNext();)
			result.add((Change)iter.next());
		return result;
		

		
	}

}
