package com.valvatia.designer.eclipse.packager;

import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.ui.internal.wizards.datatransfer.ZipFileExporter;

/**
 * Export of resources to a zip file
 *
 */
public class PackageFileExportOperation implements IRunnableWithProgress {

	/**
	 * The name of the zip file resources are exported to.
	 */
	private String zipFileName = null;

	/**
	 * The class that will perform the actual zip file exporting.
	 */
	private ZipFileExporter zipFileExporter = null;

	/**
	 * The collection of IResources that are to be exported.
	 */
	private List resourcesToExport = null;

	/**
	 * List of the errors that occurred during the export.
	 */
	private List errorList = new ArrayList(1);

	/**
	 * Create an instance of ExportOperation.
	 * 
	 * @param resourcesToExport
	 *            the resources to export to the zip file
	 * @param zipFileName
	 *            the name of the zip file that the resources are to be exported to
	 */
	public PackageFileExportOperation(List resourcesToExport, String zipFileName) {
		super();
		this.resourcesToExport = resourcesToExport;
		this.zipFileName = zipFileName;
	}

	/**
	 * Iterate through the list of source resources and export each to the destination zip file.
	 */
	public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
		try {
			// Opening the zip comes first. If it fails, the run aborts before any counting with
			// the error wrapped.
			zipFileExporter = new ZipFileExporter(zipFileName, true, false);
		} catch (IOException e) {
			throw new InvocationTargetException(e, StringUtil.printf(Messages.getString("PackageFileExportOperation.0"), e.getLocalizedMessage())); //$NON-NLS-1$
		}
		try {
			// The total counts every file under the selection, including files outside the content
			// directory, because those still advance the monitor by one each.
			int totalItems = countResources();
			progressMonitor.beginTask(Messages.getString("PackageFileExportOperation.1"), totalItems); //$NON-NLS-1$

			try {
				exportResources(progressMonitor, zipFileExporter);
			} catch (InterruptedException e) {
				// On cancellation the archive is still closed before the interruption is passed on.
				try {
					zipFileExporter.finished();
				} catch (IOException closeError) {
					// the cancellation is what gets reported
				}
				throw e;
			}

			try {
				// A failure while finishing the archive is also wrapped. done() runs in every
				// case.
				zipFileExporter.finished();
			} catch (IOException e) {
				throw new InvocationTargetException(e, StringUtil.printf(Messages.getString("PackageFileExportOperation.2"), e.getLocalizedMessage())); //$NON-NLS-1$
			}
		} finally {
			progressMonitor.done();
		}
	}

	/*
	 * Returns a status object holding all the errors that occurred.
	 */
	public IStatus getExportStatus() {
		// An empty error list gives a MultiStatus with no children, which reports OK.
		IStatus[] errors = new IStatus[errorList.size()];
		errorList.toArray(errors);
		return new MultiStatus("com.valvatia.designer.ui", 0, errors, Messages.getString("PackageFileExportOperation.3"), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * Exports the passed resource to the destination zip file, relative to its project's content directory.
	 */
	protected void exportResource(IProgressMonitor progressMonitor, ZipFileExporter zipFileExporter, IResource exportResource)
			throws InterruptedException {
		// Entries are named relative to the content directory. With content dir /proj/WebContent
		// (2 segments), /proj/WebContent/a/b.jsp becomes a/b.jsp.
		IPath contentDir = PackageUtil.getContentDirectory(exportResource.getProject());
		int contentDepth = contentDir.segmentCount();
		exportResource(progressMonitor, contentDir, zipFileExporter, exportResource, contentDepth);
	}

	/*
	 * Exports the passed resource to the destination zip file. Only files below the content directory are written.
	 */
	protected void exportResource(IProgressMonitor progressMonitor, IPath contentDir, ZipFileExporter zipFileExporter,
			IResource exportResource, int contentDepth) throws InterruptedException {
		if (!exportResource.isAccessible()) {
			return;
		}

		if (exportResource.getType() == IResource.FILE) {
			// Construct content-relative path
			IPath fullPath = exportResource.getFullPath();
			// Files outside the content directory are skipped without an error, but they still
			// count as one unit of work.
			if (contentDir.isPrefixOf(fullPath)) {
				IPath destinationName = fullPath.removeFirstSegments(contentDepth);
				progressMonitor.subTask(destinationName.toString());

				try {
					zipFileExporter.write((IFile) exportResource, destinationName.toString());
				} catch (Exception e) {
					String message = StringUtil.printf(Messages.getString("PackageFileExportOperation.4"), exportResource.getFullPath().makeRelative(), e.getLocalizedMessage()); //$NON-NLS-1$
					addError(message, e);
				}
			}
			progressMonitor.worked(1);
			// Cancellation is checked after each file and surfaces as InterruptedException.
			ModalContext.checkCanceled(progressMonitor);
		} else {
			IResource[] children = null;
			try {
				children = ((IContainer) exportResource).members();
			} catch (CoreException e) {
				// this should never happen because an #isAccessible check is done before #members is invoked
				addError(StringUtil.printf(Messages.getString("PackageFileExportOperation.4"), exportResource.getFullPath(), e.getLocalizedMessage()), e); //$NON-NLS-1$
			}
			// If listing members failed, the folder is skipped after its error has been recorded.
			if (children == null) {
				return;
			}
			for (int i = 0; i < children.length; i++) {
				exportResource(progressMonitor, contentDir, zipFileExporter, children[i], contentDepth);
			}
		}
	}

	/*
	 * Exports the passed resources to the destination zip file.
	 */
	protected void exportResources(IProgressMonitor progressMonitor, ZipFileExporter zipFileExporter)
			throws InterruptedException {
		for (Iterator onlyResources = resourcesToExport.iterator(); onlyResources.hasNext();) {
			IResource currentResource = (IResource) onlyResources.next();
			exportResource(progressMonitor, zipFileExporter, currentResource);
		}
	}

	/*
	 * Creates an error status based on the passed in message and exception. Adds this status to the list of errors.
	 */
	protected void addError(String message, Throwable exception) {
		// The plug-in ID matches the one used in getExportStatus.
		errorList.add(new Status(IStatus.ERROR, "com.valvatia.designer.ui", 0, message, exception)); //$NON-NLS-1$
	}

	/*
	 * Returns the total number of files contained in the resources to export.
	 */
	protected int countResources() {
		int result = 0;
		for (Iterator onlyResources = resourcesToExport.iterator(); onlyResources.hasNext();) {
			result += getChildCount((IResource) onlyResources.next());
		}
		return result;
	}

	/*
	 * Returns the number of files in the passed resource (1 if it is a file itself).
	 */
	protected int getChildCount(IResource exportResource) {

		// Files count 1 each and folders sum their members. An inaccessible folder counts 0, and a
		// listing failure is printed and keeps the partial total.
		if (exportResource.getType() == IResource.FILE) {
			return 1;
		}
		int total = 0;
		try {
			if (exportResource.isAccessible()) {
				IResource[] children = ((IContainer) exportResource).members();
				for (int i = 0; i < children.length; i++) {
					total += getChildCount(children[i]);
				}
			}
		} catch (CoreException ex) {
			ex.printStackTrace();
		}
		return total;
	}

}
