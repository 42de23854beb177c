package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.wizards.publish.PublishHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * FactoryDeploymentRunnable is a workspace runnable that generates the
 * factory deployment WAR file.
 *
 */
class FactoryDeploymentRunnable implements IWorkspaceRunnable {

		/**
		 * <code>wizard</code> is the containing wizard for the operation.
		 */
		private final RebuildFactoryDeployment.DeploymentWARPropsWizard wizard;

		/**
		 * <code>FactoryDeploymentRunnable</code> constructor takes a DeploymentWARPropsWizard.
		 *
		 */
		FactoryDeploymentRunnable(RebuildFactoryDeployment.DeploymentWARPropsWizard wizard) {
			this.wizard = wizard;
		}

		/**
		 *  Start the logic behind the operation.
		 *  
		 *  @param monitor The monitor.
		 */
		public void run(IProgressMonitor monitor) {

			try {
				// A null monitor is replaced so the calls below need no null checks.
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}

		
				// Of 100 units, 10 are reported here and 50 once the data is prepared. The rest
				// are left to runDeploymentWARAction.
				monitor.beginTask(Messages.getString("RebuildFactoryDeployment.Building_factory_deployment_WAR"), 100);  //$NON-NLS-1$
				monitor.worked(10);

				try {

					// If user did not press cancel, then build the deployment WAR.
					if (!wizard.rebuildAction.cancelUpdate) {
						
						// Both stay empty when there is no page, the path is blank, or the path
						// has no separator.
						String dir="";
						String filename="";
						if(wizard.propsPage != null){
							String path=wizard.propsPage.getWarpath();
							path=path.trim();
							if(path!=null && path.length()>0){
								// Splits at the last separator. For example "/ws/Demo/x.war" gives
								// folder "/ws/Demo" and filename "x.war".
								int slash=path.lastIndexOf(java.io.File.separator);
								if(slash>=0){
									dir=path.substring(0,slash);
									filename=path.substring(slash+1);
								}
							}
						}
						// The project's wizard data plus the chosen folder and filename drive the
						// WAR build.
						WizardData data = wizard.rebuildAction.genWizardDataFromProject(wizard.project);
						data.addValue("factory.deploy.war.filename",filename); //$NON-NLS-1$
						data.addValue("factory.deploy.war.folder",dir); //$NON-NLS-1$
						
						
						monitor.worked(50);
						
						
						
						PublishHelper pubHelper = 
							new PublishHelper(wizard.project, null, data, false);

						pubHelper.runDeploymentWARAction(monitor);

						
					} else {
						// Set to false for next time wizard is run.
						wizard.rebuildAction.cancelUpdate = false;
					}
				} catch (InterruptedException ie) {
					// An interrupted build is recorded as a cancel on the action.
					wizard.rebuildAction.cancelUpdate = true;
				} catch (InvocationTargetException ite) {
					// Reports the wrapped cause, or the InvocationTargetException itself when
					// there is none.
					Throwable originalException=ite.getTargetException();
					if(originalException==null)originalException=ite;
					DesignerContext.getInstance().handleException (Messages.getString("RebuildFactoryDeployment.Error_building_factory_deployment_WAR"), originalException); //$NON-NLS-1$

				}


			}
			finally {
				// Called on every path so the progress dialog always finishes.
				monitor.done();
			}
		}
	}
