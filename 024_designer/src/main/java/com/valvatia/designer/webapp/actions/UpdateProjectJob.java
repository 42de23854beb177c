/*
 * Runs as a user-visible background job that reapplies templates to each feature set installed in
 * a project's web content directory. A registered IFeatureSet configures the project through a
 * FeatureSetContext wrapping one shared ResourcePopulator. Feature sets with no registered handler
 * are copied from the latest webapp template's WAR path instead. The populator never overwrites
 * web.xml, server.properties or .excludeFromServer and does not refresh as it goes, so the whole
 * project is refreshed once at the end.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.FeatureSetContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.project.IValvatiaProjectConstants;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

// Job that upgrades the resources of the feature sets installed in a project
public class UpdateProjectJob extends Job {
	
	private IProject project = null;
	private String projectName = null;

	public UpdateProjectJob(IProject project) {
		super(Messages.getString("UpdateProjectJob.beginTaskTxt"));
		// Marks the job as user-initiated, so the platform shows its progress to the user.
		setUser(true);
		this.project = project;
		// The name is captured once and used in the progress and error messages.
		this.projectName = project.getName();
	}
	
	protected IStatus run(IProgressMonitor monitor){
		IResource webContent = DeploymentUtils.getWebContentDir(project);
		try {
			// Total work is the installed feature-set count plus two: one unit before the loop,
			// one per feature set and one after the refresh. With 3 feature sets that makes 5
			// units.
			monitor.beginTask("Upgrading project " + projectName,
					ResourcePopulator.getInstalledFeatureSets(project).length + 2);
			ResourcePopulator rp = new ResourcePopulator();
		    // Appends the WAR-relative path to the latest webapp template directory.
		    String templateSource = new StringBuffer().append(TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp"))
	        	.append(IValvatiaProjectConstants.WAR_RELATIVE_PATH).toString();
		    List noOverwrite = new ArrayList();
		    noOverwrite.add("web.xml");
		    noOverwrite.add("server.properties");
		    noOverwrite.add(".excludeFromServer");
		    rp.setNoOverwrite(noOverwrite);
		    rp.setCollectJars(true);
		    // Per-resource refreshes are turned off in favour of the single deep refresh after the
		    // loop.
		    rp.setRefreshResources(false);
			FeatureSetContext context = new FeatureSetContext(rp);
		    // POPULATE RESOURCES
		    String[] featureSets =
			    ResourcePopulator.getInstalledFeatureSets(webContent);
			monitor.worked(1);
		    for (int i = 0; i < featureSets.length; i++) {
		        // A feature set with no registered handler falls through to a plain template copy.
		        IFeatureSet feature = FeatureManager.getInstance().getFeature(featureSets[i].toString());
		        if (feature != null) {
		            feature.configureProject(context, project, webContent);
		        } else {
		        	rp.populateResource(webContent, featureSets[i], templateSource);
		        }
				monitor.worked(1);
		    }
		    project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
		    monitor.worked(1);
		} catch (Exception e) {
			// Exceptions are printed and the job returns an error status; the finally block
			// always closes the monitor.
			e.printStackTrace();
			return new Status(IStatus.ERROR, "com.valvatia.designer.webapp", IStatus.ERROR,
					"Upgrading project " + projectName + " failed: " + e, e);
		} finally {
			monitor.done();
		}
		// Reached only when every step completed without an exception.
		return Status.OK_STATUS;
	}
}
