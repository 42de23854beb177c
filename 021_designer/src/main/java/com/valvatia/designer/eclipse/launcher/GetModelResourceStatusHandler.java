package com.valvatia.designer.eclipse.launcher;

import com.valvatia.BSConfig;
import com.valvatia.designer.core.launching.IModelLaunchConfigurationConstants;
import com.valvatia.designer.core.launching.ProjectInfo;
import com.valvatia.designer.model.ConfigurationProperties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.IStatusHandler;

public class GetModelResourceStatusHandler implements IStatusHandler, IModelLaunchConfigurationConstants{

	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.IStatusHandler#handleStatus(org.eclipse.core.runtime.IStatus, java.lang.Object)
	 */
	public Object handleStatus(IStatus status, Object source)
		throws CoreException {
		 
		 // This empty info is returned when the home dir is outside the workspace or any step
		 // below throws.
		 ProjectInfo info = new ProjectInfo("","","",""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		 
		 // Any exception in this block, such as one from comparing the server type, falls back to
		 // the empty info.
		 try {
		 	String currentHomeDir = ConfigurationProperties.getInstance().getHomedir(); 
			if (currentHomeDir == null)
			  currentHomeDir = BSConfig.getHomedir();
			IPath path = new Path(currentHomeDir);
			IFile file = ResourcesPlugin.getWorkspace().getRoot()
					.getFileForLocation(path);
			// file is null when the home directory does not map to a workspace file
			IProject project = null; 
			if(file != null)
				project = file.getProject();
			
			if (project != null) {
				IProjectNature nature = project
						.getNature("com.valvatia.designer.webapp.nature"); //$NON-NLS-1$
				// A project without the webapp nature yields null, not the empty info.
				if (nature == null) {
					return null;
				}
				String appCtx = ConfigurationProperties.getProjectProperty(project,
					"valvatia.designer.serverAppContext"); //$NON-NLS-1$
				// for the embedded test server, we need to prepend the context
				// with a '.'
				if("Embedded Test Portal Server PTK 5.0.2.2".equals(ConfigurationProperties.getProjectProperty(project,
					"valvatia.designer.project.serverType"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// A context of "ctx" becomes ".ctx".
					appCtx = "."+appCtx;	 //$NON-NLS-1$
				}
				String hostName = ConfigurationProperties.getProjectProperty(project,
					"valvatia.designer.serverHostName"); //$NON-NLS-1$
				String port = ConfigurationProperties.getProjectProperty(project,
					"valvatia.designer.serverPort"); //$NON-NLS-1$
				// The second value is always "webengine". Host and port come from project
				// properties as stored.
				info = new ProjectInfo(appCtx, "webengine", hostName, port); //$NON-NLS-1$
			}
		}catch (Exception e){
		  	// fall back to the empty project info
		}
		return info;
	}
		
	}
