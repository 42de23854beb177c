package com.valvatia.designer.webapp.resources;

import com.valvatia.ServerVersion;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.publish.PortalPublishHelper;

import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Project builder that copies added and changed resources of the project to the
 * linked output locations (factory development WAR, WebSphere Portal portlet WAR,
 * JSR 168 portlet WAR) and deletes removed ones there, by running the
 * copyBuilder.xml Ant build file.
 */
public class ResourceChangedHandler extends IncrementalProjectBuilder {

	private static final String COPY_TRACE_OPTION = "resource/copy";
	private String buildFile;
	
    /**
     * The build file path is resolved once per builder instance, so a later change to the deploy
     * directory preference is seen only by a new instance.
     */
    public	ResourceChangedHandler() {
		setBuildFile();
	}

	protected IProject[] build(int buildKind,  Map arguments, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		
		// Markers are cleared before any check, so the project shows only the problems found by
		// this build.
		ResourceMarkers marker = new ResourceMarkers(project);
		marker.clearAllMarkers();   // clear out all error markers
		
		if (tracingOn()) {
			if (buildKind == IncrementalProjectBuilder.FULL_BUILD) {
				debugTraceOut(Messages.getString("ResourceChangedHandler.Build_Kind__Full_Build_1")); //$NON-NLS-1$
			} else {
				debugTraceOut(Messages.getString("ResourceChangedHandler.Build_Kind__Incremental_Build_2")); //$NON-NLS-1$
			}
		}

		// if the project's runtime is out of synch with the designer version, 
		//   add the error to the marker to indicate the problem
		if (!isProjectRuntimeUpToDate(project)) {
			marker.createError(Messages.getString("ResourceChangedHandler.0")); //$NON-NLS-1$
		}
		
		try {
			
			Vector targets = new Vector();
			Map properties = new HashMap();

			String copyListStr = ""; //$NON-NLS-1$
			String delListStr = ""; //$NON-NLS-1$
			if (buildKind == IncrementalProjectBuilder.FULL_BUILD) {
				// A full build copies every file by Ant pattern instead of a delta list, and
				// removes nothing.
				copyListStr = "**/*.*"; //$NON-NLS-1$
			} else {
				DeltaVisitor visitor = new DeltaVisitor(project);
				processDelta(project, visitor);
				copyListStr = visitor.getChangedList();
				delListStr = visitor.getRemoveList();		
			}
			
			// unique identifier based on current time
			String timeStr = String.valueOf(System.currentTimeMillis());
			// Both include files share the same millisecond suffix, so one build's pair belongs
			// together by name.
			String copyFileStr = new StringBuffer("copyIncludes").append(timeStr).toString();
			String delFileStr =  new StringBuffer("deleteIncludes").append(timeStr).toString();
			
			// write out the list of includes to the plugin's state location
			File stateLoc = DesignerWebAppPlugin.getDefault().getStateLocation().toFile();
			FileWriter copyWriter = null;
			FileWriter deleteWriter = null;
			try {
				File copyFile = new File(stateLoc, copyFileStr);
				copyFile.createNewFile();
				copyWriter = new FileWriter(copyFile);
				copyWriter.write(copyListStr);
				
				File deleteFile = new File(stateLoc, delFileStr);
				deleteFile.createNewFile();
				deleteWriter = new FileWriter(deleteFile);
				deleteWriter.write(delListStr);		
			} catch (Exception e) {
				throw new CoreException(new Status(IStatus.ERROR, DesignerWebAppPlugin.getUniqueIdentifier(),
					IStatus.ERROR, Messages.getString("ResourceChangedHandler.1"), e)); //$NON-NLS-1$
			} finally {
				// Each writer is flushed and closed in its own try, so a failure on the copy
				// writer does not keep the delete writer open.
				try {
					copyWriter.flush();
					copyWriter.close();
				} catch (Exception dont_care) {}
				try {
					deleteWriter.flush();
					deleteWriter.close();
				} catch (Exception dont_care) {}
			}
												
			// see if there is a designer development war output location specified in config properties
			// specifies the location of the .designer location to copy the include files into
			String value = ConfigurationProperties.getProjectProperty(project, "link.factory"); //$NON-NLS-1$
			// A missing setting is derived once and stored in the project, so later builds read it
			// directly.
			if (value == null || value.length() == 0) {
				value = setLinkFactoryProp(project);
			}
			// Only the exact lowercase "true" turns the link on; an empty preference value leaves
			// it off.
			if (value.equals(String.valueOf(true))) {
				String toDir = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.outputLocation"); //$NON-NLS-1$
				if (toDir != null && !toDir.equals("")) { //$NON-NLS-1$
					if (!(new File(toDir)).exists()) {
						String[] args = new String[] {toDir};
						marker.createError(MessageFormat.format(Messages.getString("ResourceChangedHandler.Factory_Dev_WAR_location_{0}_does_not_exist,_files_not_copied._1"), args)); //$NON-NLS-1$
					} else {
						if (copyListStr != null && copyListStr.length() > 0) {
							targets.add("doCopy"); //$NON-NLS-1$
						}
						targets.add("doDelete"); //$NON-NLS-1$
						properties.put("toDir", toDir); //$NON-NLS-1$
					}
				}
			}
			
			// see if there is a WP server war output (link.wp) location specified in config properties
			// if the output location cannot be determined, set as error
			// specifies the location of the .war location to copy the include files into
			value = ConfigurationProperties.getProjectProperty(project, "link.wp"); //$NON-NLS-1$
			if (value == null || value.length() == 0) {
			    value = setWpLinkProp(project);
			}
			if (value.equals(String.valueOf(true))) {
				String wpLoc = ConfigurationProperties.getProjectProperty(project, "link.wp.path"); //$NON-NLS-1$
				if (wpLoc == null || wpLoc.length() == 0) {
					// Without an explicit path, the location is derived from the portal root and
					// the portlet name.
					wpLoc = PortalPublishHelper.getPortalFolderName(ConfigurationProperties.getProjectProperty(project, 
						"wps_root"), ConfigurationProperties.getProjectProperty(project, "wps.portlet.name")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (wpLoc != null && wpLoc.length() > 0) {
					if (!(new File(wpLoc)).exists()) {							
						String[] arg = new String[] {wpLoc};
						marker.createError(MessageFormat.format(Messages.getString("ResourceChangedHandler.WebSphere_Portlet_WAR_location_{0}_does_not_exist,_files_not_copied._2"), arg)); //$NON-NLS-1$
					} else {
						// prevent the ear from linking to installedApps.
						if (wpLoc.endsWith("installedApps")) { //$NON-NLS-1$
							marker.createError(Messages.getString("ResourceChangedHandler.BadWpLinkLocation")); ////$NON-NLS-1$							
						} else {
							targets.add("doCopyWp"); //$NON-NLS-1$
							properties.put("link.wp.path", wpLoc); //$NON-NLS-1$
						}
					}
				} else {					
					// no output location could be determined: set as error, with the
					// suggested user action depending on whether do.wps.admin is selected
					String usrAction = null;
					String errorMsg = Messages.getString("ResourceChangedHandler.WP_link_is_specified,_but_the_output_location_does_not_exist.__Ensure_portlet_is_deployed._1"); // $NON-NLS-1$
					boolean doWpsAdmin = ConfigurationProperties.getProjectPropertyBoolean(project, "do.wps.admin"); //$NON-NLS-1$
					if (doWpsAdmin) {
						usrAction = Messages.getString("ResourceChangedHandler.userAction1"); //$NON-NLS-1$									
					} else {
						usrAction = Messages.getString("ResourceChangedHandler.userAction2");	 //$NON-NLS-1$			
					}
					marker.createError(errorMsg + usrAction);
				}
			}			

			// see if there is a JSR168 war output (link.jsr168) location specified in config properties
			// specifies the location of the .war location to copy the include files into
			value = ConfigurationProperties.getProjectProperty(project, "link.jsr168"); //$NON-NLS-1$
			if (value == null || value.length() == 0) {
			    value = setJsrLinkProp(project);
			}
			if (value.equals(String.valueOf(true))) {
				String jsrLoc = ConfigurationProperties.getProjectProperty(project, "link.jsr168.path"); //$NON-NLS-1$
				if (jsrLoc != null && jsrLoc.length() > 0) {
					// see if it exists before add to targets to run
					if (!(new File(jsrLoc)).exists()) {							
						String[] arg = new String[] {jsrLoc};
						marker.createError(MessageFormat.format(Messages.getString("ResourceChangedHandler.JSR_168_Portlet_WAR_location_{0}_does_not_exist,_files_not_copied._3"), arg)); //$NON-NLS-1$
					} else {
						targets.add("doCopyJsr"); //$NON-NLS-1$
						properties.put("link.jsr168.path", jsrLoc); //$NON-NLS-1$
					}
				}
			}
			
			// used for debugging only, output targets
			if (tracingOn()) {
				debugTraceOut(MessageFormat.format(Messages.getString("ResourceChangedHandler.Targets___3"), targets.toString())); //$NON-NLS-1$
			}
			
			// With no target to run, Ant is never started.
			if (targets.size() == 0) {
				new File(stateLoc, copyFileStr).delete();
				new File(stateLoc, delFileStr).delete();
				// Returning null requests no deltas of other projects for the next build.
				return null;
			}

			// cleanup the temp text files
			targets.add("cleanupFiles"); //$NON-NLS-1$
						
			// convert vector to array for antrunner
			final String[] antTargets = (String[]) targets.toArray(new String[targets.size()]);

			properties.put("project.location", project.getLocation().toOSString()); //$NON-NLS-1$
			properties.put("webcontent.location", ConfigurationProperties.getProjectProperty(project,"webcontent.location")); //$NON-NLS-1$ //$NON-NLS-2$
			properties.put("include.fileset", copyListStr);  //$NON-NLS-1$
			properties.put("remove.fileset", delListStr);  //$NON-NLS-1$
			properties.put("state.area", DesignerWebAppPlugin.getDefault().getStateLocation().toOSString());  //$NON-NLS-1$
			properties.put("addIncludesfile", copyFileStr);  //$NON-NLS-1$
			properties.put("removeIncludesfile", delFileStr);  //$NON-NLS-1$

			// used for debugging only, output properties
			if (tracingOn()) {
				String message = MessageFormat.format(Messages.getString("ResourceChangedHandler.User_properties___4"), properties.toString()); //$NON-NLS-1$
				debugTraceOut(message);
			}
			
			IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

				public void run(IProgressMonitor monitor) {
					try {	
						EclipseAntRunner antRunner = new EclipseAntRunner(buildFile, antTargets, properties);
						antRunner.run();
					} catch (Exception e) {
						e.printStackTrace();
						// The failure is rethrown unchecked because run, as declared here, throws
						// no checked exception; it then leaves the workspace run and reaches the
						// outer catch, which turns it into an error marker.
						throw new WizardRuntimeException(e);
					}
				}
			};
			// Running inside a workspace runnable groups any workspace changes made during the Ant
			// run into one notification.
			ResourcesPlugin.getWorkspace().run(runnable, new NullProgressMonitor());

			if (tracingOn()) {
				// targets
				String message = MessageFormat.format(Messages.getString("ResourceChangedHandler.Targets___3"), targets.toString()); //$NON-NLS-1$
				debugTraceOut(message);
			}
			
		} catch (Exception intEx) {

			// Message order is the status message, then the nested exception's message, then a
			// generic text naming the exception class, so the marker never shows an empty message.
			String errMessage = null;
			if (intEx instanceof CoreException) {
				IStatus status = ((CoreException)intEx).getStatus();
				errMessage = status.getMessage();
				if (errMessage == null && status.getException() != null) {
					errMessage = status.getException().getLocalizedMessage();
				}
			} else {
				errMessage = intEx.getLocalizedMessage();
			}
			if (errMessage == null || errMessage.length() == 0) {
				errMessage = MessageFormat.format(Messages.getString("ResourceChangedHandler.Exception_running_copy_builder___2"), intEx.getClass().getName()); //$NON-NLS-1$
			}
			marker.createError(errMessage);
			intEx.printStackTrace();
		}		
		return null;
	}

	
	public void getFromDir(IProject project) {
		StringBuffer ret = new StringBuffer(project.getLocation().toOSString());
		String targetDir = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder"); //$NON-NLS-1$
		if (targetDir != null && targetDir.length() > 0) {
			ret.append(targetDir);
		}
	}
	
	
	private void processDelta(IProject project, IResourceDeltaVisitor visitor) throws CoreException {
		IResourceDelta delta = getDelta(getProject());
		// With no delta available, for example when no earlier build state exists, both lists stay
		// empty.
		if (delta != null) {
			delta.accept(visitor);
		}
	}
	
	
	/**
	 * Defaults to "false"; when a server type is set and it is not the embedded test server, the
	 * publish-server preference decides. The result is stored as link.factory.
	 */
	private String setLinkFactoryProp(IProject project) {
		String value = String.valueOf(false);
		String sType = ConfigurationProperties.getProjectProperty(project, "wpf.servertype"); //$NON-NLS-1$
		if (sType != null && !sType.equals("Embedded Test Application Server")) { //$NON-NLS-1$
			value = DesignerUIPlugin.getDefault().getPluginPreferences().
				getString("valvatia.designer.publish.server"); //$NON-NLS-1$
		}
		ConfigurationProperties.setProjectProperty(project, "link.factory", value); //$NON-NLS-1$
		return value;
	}

	/**
	 * The wpPortlet preference decides only when wps.portlet is "true"; otherwise "false" is
	 * stored as link.wp.
	 */
	private String setWpLinkProp(IProject project) {
		String value = String.valueOf(false);
		String prop = ConfigurationProperties.getProjectProperty(project, "wps.portlet"); //$NON-NLS-1$
		if (prop != null && prop.equals(String.valueOf(true))) {
			value = DesignerUIPlugin.getDefault().getPluginPreferences().
				getString("valvatia.designer.publish.wpPortlet"); //$NON-NLS-1$
		}
		ConfigurationProperties.setProjectProperty(project, "link.wp", value); //$NON-NLS-1$
		return value;
	}

	/**
	 * The JSR 168 link always defaults to "false" and that value is stored, so it is on only when
	 * set explicitly.
	 */
	private String setJsrLinkProp(IProject project) {
		String jsrLinkProp = String.valueOf(false);
		ConfigurationProperties.setProjectProperty(project, "link.jsr168", jsrLinkProp); //$NON-NLS-1$
		return jsrLinkProp;
	}

	//******************************************************************
	//
	// Utility Methods
	//
	//******************************************************************	
	private void setBuildFile() {
		// The result is <deployDir>/builders/copyBuilder.xml, e.g. "/opt/deploy" gives
		// "/opt/deploy/builders/copyBuilder.xml" where the separator is '/'. If the lookup throws,
		// buildFile stays null and the error goes to the designer's handler.
		try {
			// get build file from builders in deployDir
			StringBuffer buffer = new StringBuffer(DesignerCorePlugin.getDefault().getPluginPreferences().
				getString("valvatia.deployDir")); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("builders");  //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("copyBuilder.xml"); //$NON-NLS-1$
			buildFile = buffer.toString();
		} catch (Exception e) {
			String message = MessageFormat.format(Messages.getString("ResourceChangedHandler.Unable_to_find_copyBuilder.xml"), new Object[] {"copyBuilder.xml"}); //$NON-NLS-1$ //$NON-NLS-2$
			DesignerContext.getInstance().handleException(message, e);
		}
	}	
	
	
	/**
	 * Implements IResourceDeltaVisitor to collect changed and removed resources
	 */
	class DeltaVisitor implements IResourceDeltaVisitor {
		/**
		 * Each list holds one path per line, each followed by a newline, which is the form written
		 * to the include files.
		 */
		private StringBuffer changedResources;
		private StringBuffer removedResources;
		private String targetFolder;
		
		DeltaVisitor(IProject project) {
			changedResources = new StringBuffer(""); //$NON-NLS-1$
			removedResources = new StringBuffer(""); //$NON-NLS-1$
			targetFolder = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder"); //$NON-NLS-1$
			// The leading slash is dropped because project-relative paths never start with one.
			if (targetFolder != null && targetFolder.startsWith("/")) { //$NON-NLS-1$
				targetFolder = targetFolder.substring(1);
			}
		}
		
		public boolean visit(IResourceDelta delta) {
			int deltaKind = delta.getKind();
			boolean addToChangeList = false;
			boolean addToRemoveList = false;
			IResource resource = delta.getResource();
			if (deltaKind == IResourceDelta.ADDED) {
				addToChangeList = true;
			} else {
				// A changed folder is skipped, since a folder counts as changed when only its
				// children change; its changed files are visited on their own.
				if (deltaKind == IResourceDelta.CHANGED && 
					resource.getType() == IResource.FILE) {
					addToChangeList = true;
				} else {
					if (deltaKind == IResourceDelta.REMOVED) {
						addToRemoveList = true;						
					} else {						
						// Other delta kinds add nothing but return true so that children are still
						// visited.
						return true;
					}
				}
			}
			if (addToChangeList) {				
				String res = resource.getProjectRelativePath().toString();
				if (targetFolder != null && res.startsWith(targetFolder)) {
					// The prefix and its separating slash are cut off, so paths become relative to
					// the target folder; for targetFolder "web" and path "web/a.jsp", subLength is
					// 4 and "a.jsp" remains.
					int subLength = targetFolder.length() + 1;
					res = res.substring(subLength);	
				}
				changedResources.append(res);	
				changedResources.append("\n");  //$NON-NLS-1$
			}
			if (addToRemoveList) {
				String res = resource.getProjectRelativePath().toString();
				// Only removed folders are made relative to the target folder; removed files keep
				// their full project-relative path.
				if (resource instanceof IFolder && targetFolder != null && res.startsWith(targetFolder)) {
					int subLength = targetFolder.length() + 1;
					res = res.substring(subLength);	
				}
				removedResources.append(res);	
				removedResources.append("\n");  //$NON-NLS-1$
			}
			return true;
		}
		

		/**
		 * @return changed and added resources
		 */
		String getChangedList() {
			return changedResources.toString();
		}
		
		/**
		 * @return removed resources
		 */
		String getRemoveList() {
			return removedResources.toString();
		}
	}
	

	private void debugTraceOut(String message) {
		DesignerWebAppPlugin.getDefault().debugOut(COPY_TRACE_OPTION, message);		
	}
	
	private boolean tracingOn() {
		return (DesignerWebAppPlugin.getDefault().isDebugging());
	}

	/**
	 * Leans toward up to date: a null project or any exception yields true, so no error marker is
	 * added.
	 */
	public static boolean isProjectRuntimeUpToDate(IProject project) {
		try {
			if (project == null) {
				return true;
			}
			String projectVersion = ConfigurationProperties.getProjectProperty(project, "valvatia.webapp.version"); //$NON-NLS-1$
			if (projectVersion != null && projectVersion.trim().length() != 0) {
				String version = ServerVersion.getCurrentVersion();
				// The recorded and current versions must match exactly as strings.
				return projectVersion.equals(version);
			}
			
			// no version information recorded - a project with the webapp
			//   nature is treated as out of date
			try {
				// With no version recorded, only a project carrying the webapp nature counts as
				// out of date.
				if (!project.hasNature("com.valvatia.designer.webapp.nature")) {
					return true;
				}
				return false;

			} catch (Exception e) {
				return true;
			}
		} catch (Exception e) {
			return true;
		}		
	}
}
