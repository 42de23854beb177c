/*
 * Rebuilds a project inside a progress dialog: runAction builds a workspace runnable, runs it
 * through the workspace, and reports failures through DesignerContext. Inside the runnable, a
 * factory rebuild first asks the user to confirm. Project properties are then realized and copied
 * into a WizardData, and PortalPublishHelper publishes portlets when the server is marked
 * available. A factory rebuild ends with PublishHelper.republish. The cancelUpdate field carries
 * cancellation between the warning dialog, the runnable and the outer handler.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.publish.PortalPublishHelper;
import com.valvatia.designer.webapp.wizards.publish.PublishHelper;
import com.valvatia.designer.webapp.wizards.publish.appserver.PublishException;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractRebuildAction
	extends AbstractAdaptableProjectAction {
		
	protected IStructuredSelection currentSelection;
	
	/**
	 * Set by the warning dialog or by an interruption; reset at the start of each runAction, and
	 * cleared when the runnable acts on it.
	 */
	protected boolean cancelUpdate = false;
	
	/**
	 * factory drives the warning and the final republish; portal publishing runs only when
	 * wpPortlet or jsrPortlet is set and the project marks the server as available.
	 */
	public void runAction(final boolean factory, final boolean wpPortlet, final boolean jsrPortlet) {
		cancelUpdate = false;
		final IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) {
				if (monitor == null)
					monitor = new NullProgressMonitor();						
				// Progress counts 100 units; 10 are done at once, and 50 more are added when
				// portal publishing is skipped.
				monitor.beginTask(Messages.getString("AbstractRebuildAction.0"), 100); //$NON-NLS-1$
				monitor.worked(10);
				
				try {
					if (factory) {
						displayServerWarning();
					}
					
					// Set here only when the warning dialog was cancelled; the run then stops
					// before touching the project.
					if (cancelUpdate) {
						cancelUpdate = false;
						return;
					}
					IProject project = getCurrentProject();
					if (project == null) {
						throw new PublishException(Messages.getString("AbstractRebuildAction.action_not_valid")); //$NON-NLS-1$
					}
						
					if (!project.isAccessible()) {
						return;
					}
					
					// Properties are realized before the server flag and the WizardData below are
					// read.
					ConfigurationProperties.getInstance().realizePropertiesForProject(project);
					boolean serverAvailable = ConfigurationProperties.getProjectPropertyBoolean(project, "wps.server.available");
					
					WizardData data = genWizardDataFromProject(project);
					
					try {
						//update wp project
						if (serverAvailable && (wpPortlet || jsrPortlet)) {
							// Any failure here, even an interruption, is rewrapped, so it reaches
							// the error dialog rather than the cancel branch.
							PortalPublishHelper helper = new PortalPublishHelper(data, project);
							helper.execute(wpPortlet, jsrPortlet, monitor);
						} else {
							monitor.worked(50);
						}
					} catch (Exception e) {
						throw new WizardRuntimeException(e);
					}
	
					if (factory) {
						try {
							String outputLoc = data.getValue("valvatia.designer.project.outputLocation");
							
							// True only for a non-empty output location and a server type other
							// than the embedded test server; e.g. outputLoc "C:/out" with another
							// server type gives true, while an empty outputLoc gives false.
							boolean publishToServer = (outputLoc != null) && (outputLoc.length() > 0) && !"Embedded Test Application Server".equals(data.getValue("wpf.servertype"));
							PublishHelper pubHelper = new PublishHelper(project, getTarget(project), data, publishToServer);
								pubHelper.republish(project);
						} catch (InvocationTargetException e) {
							// A republish failure is reported here and does not stop the runnable.
							String message = new StringBuffer().append(Messages.getString("AbstractRebuildAction.Rebuild_Msg_1"))
							.append(Messages.getString("AbstractRebuildAction.Rebuild_Msg_2")).toString();
							DesignerContext.getInstance().handleException(message, e);
						}
					}
				} catch (PublishException e) {
					throw new WizardRuntimeException(e);		
				} catch (InterruptedException ie) { // canceling of update
					cancelUpdate = true;
					return;
				} finally {
					monitor.done();
				}	
			}
		};
	
			try {
				IRunnableWithProgress runnableWithProgress =
					new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						try {
							// The workspace run batches resource changes; its exceptions are
							// wrapped so they can leave this run method.
							ResourcesPlugin.getWorkspace().run(runnable, monitor);
						} catch (Exception ce) {
							throw new WizardRuntimeException(ce);
						}
					}
				};
				// set cancelable to true, so user can cancel rebuild if desired
				ProgressMonitorDialog dialog =
					new ProgressMonitorDialog(
						Display.getDefault().getActiveShell());
				dialog.run(true, true, runnableWithProgress);
			} catch (InterruptedException ie) {
				cancelUpdate = true;
			} catch (Exception e) {
				// Nested wrappers are peeled off, e.g.
				// WizardRuntimeException(WizardRuntimeException(PublishException)) shows the
				// PublishException; a null contained throwable falls back to e.
				Throwable visibleException = e;
				// unwrap to the first real exception
				while (visibleException instanceof WizardRuntimeException)
					visibleException = ((WizardRuntimeException) visibleException).getContainedThrowable();
				if (visibleException == null)
					visibleException = e;
				DesignerContext.getInstance().handleException(Messages.getString("AbstractRebuildAction.1"), visibleException); //$NON-NLS-1$
			}	
		}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}

	/**
	 * Never returns null: a missing property or any exception gives the empty string.
	 */
	protected String getProjProp(IProject project, String name) {
		String ret = ""; //$NON-NLS-1$
		try {
			ret = ConfigurationProperties.getProjectProperty(project, name);
				if (ret == null) ret = ""; //$NON-NLS-1$
		} catch (Exception e) {
			// ignore
			ret = ""; //$NON-NLS-1$
		}
		
		return ret;
	}

	/**
	 * Copies each stored project property into a new WizardData; a null project, a project without
	 * the webapp nature, or a load failure gives an empty WizardData.
	 */
	protected WizardData genWizardDataFromProject(IProject project){
		WizardData data = new WizardData();
		Properties props;
		
		try {
			if (project == null || !project.hasNature("com.valvatia.designer.webapp.nature")) //$NON-NLS-1$
				return data;
			
				props = ConfigurationProperties.getInstance().loadProjectProperties(project);
				Enumeration e = props.keys();
				String key = null;
				while(e.hasMoreElements()){
					key = e.nextElement().toString();
					data.addValue(key, props.getProperty(key));
				}
		} catch (Exception e1){
			// ignore
		}
		
		return data;
	}

	/**
	 * syncExec blocks until the user answers; any return code other than 0, the OK button, sets
	 * cancelUpdate.
	 */
	protected boolean displayServerWarning() {
		Boolean ret = Boolean.TRUE;
		// Present warning dialog. Sets cancelUpdate if the user presses "cancel"
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						int retCode;
						MessageDialog dialog = new MessageDialog(
								DesignerUIPlugin.getActiveWorkbenchShell(),
								Messages.getString("AbstractRebuildAction.Rebuild_Factory_Development_WAR_1"), //$NON-NLS-1$
								null,	// accept the default window icon
								Messages.getString("AbstractRebuildAction.Stop_Server_Warning"), //$NON-NLS-1$
								MessageDialog.WARNING, 
								new String[] {Messages.getString("AbstractRebuildAction.OK_3"),Messages.getString("AbstractRebuildAction.Cancel_4")}, //$NON-NLS-2$ //$NON-NLS-1$
								0);	
						retCode = dialog.open();
									
						if (retCode != 0) {
							cancelUpdate = true;
						}
					}
				});
		
		
		return ret;
	}
	
	/**
	 * Resource handed to PublishHelper: the folder named by the targetfolder property, or the
	 * project itself when that property is unset or empty.
	 */
	private IResource getTarget(IProject project)
	{
		IResource target = project; // default, just refresh the project
		String targetFolder = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder");
		if (targetFolder != null && targetFolder.length() > 0){
			// A leading slash is dropped to get a project-relative path, e.g. "/WebContent"
			// becomes "WebContent".
			if (targetFolder.startsWith("/"))
				targetFolder = targetFolder.substring(1);
			target = project.getFolder(targetFolder);
		}
		return target;
	}
}
