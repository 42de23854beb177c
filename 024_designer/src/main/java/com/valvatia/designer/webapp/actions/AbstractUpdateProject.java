/*
 * Shared support for project update actions. The constructor resolves the path of an Ant build
 * file inside the latest webapp template. runAction checks project properties, collects Ant
 * targets with their properties, and runs them through EclipseAntRunner. Subclasses override run,
 * which does nothing here.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.publish.appserver.PublishException;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Common functionality for Update projects actions.
 */
public abstract class AbstractUpdateProject extends AbstractAdaptableProjectAction {

	public static final String UPDATE_WPS = "updateWpPortlet"; //$NON-NLS-1$
	public static final String UPDATE_JSR_PORTLET = "updateJsrPortlet"; //$NON-NLS-1$	
	public static final String UPDATE_ALL_PORTLET = "updateAllPortlet"; //$NON-NLS-1$
	public static final String UPDATE_FACTORY = "updateFactory"; //$NON-NLS-1$
	public static final String UDPATE_ALL = "updateAll"; //$NON-NLS-1$	
	public static final String UPDATE_ORACLE = "updateOraclePortlet"; //$NON-NLS-1$

	/**
	 * Full path of copyBuilder.xml under the template's Deployment/antScripts/builders folder;
	 * stays null if the template lookup fails.
	 */
	public String buildFile;

	/**
	 * Main constructor for the action; resolves the path of the copy builder ant script.
	 */
	public AbstractUpdateProject() {
		super();

		try {
			StringBuffer buffer = new StringBuffer(TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp")); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("Deployment"); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("antScripts"); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("builders"); //$NON-NLS-1$
			buffer.append(File.separator);
			buffer.append("copyBuilder.xml"); //$NON-NLS-1$
			buildFile = buffer.toString();
		} catch (Exception e) {
			// A lookup failure is reported through DesignerContext instead of thrown, so the
			// action is still constructed.
			String message =
				StringUtil.printf(
					Messages.getString("AbstractUpdateProject.0"), //$NON-NLS-1$
					"copyBuilder.xml"); //$NON-NLS-1$
			DesignerContext.getInstance().handleException(message, e);		
		}
	}

	/**
	 * Pseudo-abstract, subclasses implement
	 */
	public void run(IAction action) {
		//version to override pseudo-abstractly
	}


	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}

	/**
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		super.setActivePart(action, targetPart);	
	}
	/**
	 * Targets are added in a fixed order, refreshDevwar before refreshPortletWar; with factory and
	 * wpPortlet both set, Ant gets both targets plus both the toDir and link.wp.path properties.
	 * Each requested target needs its directory property set and present on disk.
	 */
	protected void runAction(final boolean factory, final boolean wpPortlet, final boolean jsrPortlet) throws PublishException {
		try {
			IProject project = getCurrentProject();
			Vector targets = new Vector();
			Map properties = new HashMap();
			if (factory) {
				String toDir = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.outputLocation");
				// An unset, empty or missing output location stops the update before Ant runs.
				if (toDir == null || toDir.equals("") || !new File(toDir).exists()) {
					throw new PublishException(Messages.getString("AbstractUpdateProject.Can__t_find_Factory_output_7")); //$NON-NLS-1$
				}
				targets.add("refreshDevwar");
				properties.put("toDir", toDir);
			}
		
			if (wpPortlet) {
				String wpLoc = ConfigurationProperties.getProjectProperty(project, "link.wp.path");
				// The portlet path must be non-empty and must exist; each case has its own
				// message.
				if (wpLoc == null || wpLoc.length() <= 0)
					throw new PublishException(Messages.getString("AbstractUpdateProject.WP_link_is_specified,_but_location_is_not_specified._12")); //$NON-NLS-1$
				if (!(new File(wpLoc).exists()))
					throw new PublishException(Messages.getString("AbstractUpdateProject.WP_Output_location_does_not_exist_10")); //$NON-NLS-1$
	
				targets.add("refreshPortletWar");
				properties.put("link.wp.path", wpLoc);
			}
			// With no target selected, Ant is not started at all.
			if (targets.size() == 0) return;
			String[] antTargets = (String[])targets.toArray(new String[targets.size()]);
		
			// webcontent.location is passed on every run, even when the property is null.
			properties.put("webcontent.location", ConfigurationProperties.getProjectProperty(project, "webcontent.location"));
			EclipseAntRunner antRunner = new EclipseAntRunner(
				buildFile,
				antTargets,
				properties);
			antRunner.run();
		} catch (Exception e) {
			// Every failure, including the validation PublishExceptions above, is wrapped in a new
			// PublishException.
			throw new PublishException(e);
		}
	}

				


	/**
	 * Reads the same webcontent.location property that runAction passes to Ant.
	 */
	public String getFromDir(IProject project) {
		return ConfigurationProperties.getProjectProperty(project, "webcontent.location");
	}
}
