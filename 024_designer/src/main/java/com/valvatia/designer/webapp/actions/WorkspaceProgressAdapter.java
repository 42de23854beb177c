package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * WorkspaceProgressAdapter is an adapter for the workspace runnable
 * used to build the deployment WAR so that it can run in an IRunnableWithProgress
 * context.
 *
 */
class WorkspaceProgressAdapter implements IRunnableWithProgress {

		/**
		 * <code>wizard</code> is the containing wizard for the operation.
		 */
		private final RebuildFactoryDeployment.DeploymentWARPropsWizard wizard;

		/**
		 * <code>runnable</code> is the workspace runnable being adapted
		 */
		private final IWorkspaceRunnable runnable;

		/**
		 * <code>WorkspaceProgressAdapter</code> constructor takes a DeploymentWARPropsWizard
		 * and a workspace runnable.
		 *
		 *  @param wizard The wizard of this operation.
		 *  @param runnable The runnable to adapt to run as a progress operation.
		 */
		WorkspaceProgressAdapter(RebuildFactoryDeployment.DeploymentWARPropsWizard wizard,
								 IWorkspaceRunnable runnable) {
			this.wizard = wizard;
			this.runnable = runnable;
		}

		/**
		 * Run the runnable as part of workspace modification.
		 *  
		 *  @param monitor The monitor.
		 */
		public void run(IProgressMonitor monitor) {
		  try {
			// Runs as a single workspace operation, so resource change notifications are batched
			// until it ends.
			ResourcesPlugin.getWorkspace().run(this.runnable, monitor);
		  }
		  catch (Exception ce) {
			// Any failure is rethrown unchecked. performFinish unwraps the WizardRuntimeException
			// layers for display.
			throw new WizardRuntimeException(ce);
		  }
		}
	}
