/*
 * Adds Valvatia feature sets to an existing workspace project through a wizard of up to four
 * pages: target folder (only when no usable folder is configured), feature list, portal admin
 * details and summary. The constructor loads the features and records the sets already installed
 * in the target folder into the shared WizardData that every page reads and writes. getNextPage
 * skips the portal admin page unless a selected feature ends in a solution suffix, and Finish is
 * enabled only on the summary page. performFinish runs internalPerformFinish as one workspace
 * operation under a progress dialog. That method copies the admin settings, configures each
 * selected feature set, then adds jars and the nature and refreshes the project.
 */
package com.valvatia.designer.eclipse.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.FeatureSetContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.designer.eclipse.wizards.AbstractFeatureListPage;
import com.valvatia.designer.eclipse.wizards.AddRefreshFeatureListPage;
import com.valvatia.designer.eclipse.wizards.PortalAdminInfoPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.generation.BuilderManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard which turns an existing project into an Valvatia Designer project
 * 
 */
public class AddValvatiaProjectWizard extends Wizard implements INewWizard, IValvatiaProjectConstants {
	IProject project;
	private AddRefreshFeatureListPage featurePage;
	private TargetFolderPage targetPage;
	private PortalAdminInfoPage portalAdminPage;
	private AddFeatureSummaryPage summaryPage;
	/**
	 * Null after construction means the configured target folder does not exist, so addPages
	 * inserts a TargetFolderPage to ask for one.
	 */
	IResource targetFolder = null;
	/**
	 * Cleared when loading features fails. addPages then adds no pages at all.
	 */
	private boolean inited = true;
		
	private boolean abortFinish = false;
	private WizardData wizardData;
	IFeatureSet selectedFeature = null;
	IWizardPage firstFeaturePage = null;
	/**
	 * Starts empty, so disableFeatureSet still works when reading the installed sets throws
	 * IOException.
	 */
	private String[] installedSets;

	private static final String CONFIGURE_ERROR = Messages.getString("AddValvatiaProjectWizard.Error_configuring_project"); //$NON-NLS-1$
	/**
	 * WizardData key holding the installed feature set IDs as a List.
	 */
	final public static String PROP_INSTALLED_FSETS = "wizard.features.installed.set"; //$NON-NLS-1$

	public AddValvatiaProjectWizard(IProject project) {
		super();
		this.project = project;
		setWindowTitle(Messages.getString("AddValvatiaProjectWizard.Add_Valvatia_Features")); //$NON-NLS-1$
		try {
			FeatureManager.getInstance().loadFeatures();
		} catch (Exception e) {
			String errorMessage = Messages.getString("AddValvatiaProjectWizard.Valvatia_license_is_expired_or_invalid._1"); //$NON-NLS-1$
			DesignerContext.getInstance().handleException(errorMessage,
					new CoreException(
							new Status(
									Status.ERROR,
									"com.valvatia.designer.ui",
									Status.ERROR,
									errorMessage, e)));
			inited = false;
		}
		setForcePreviousAndNextButtons(true);
		wizardData = new WizardData();
		installedSets = new String []{};
		try{
			// The stored target folder is put into wizardData first, because getResourceInstallTo
			// reads it from there rather than from the project properties.
			String targetPath = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder"); //$NON-NLS-1$
			wizardData.addValue("valvatia.designer.project.targetfolder", targetPath); //$NON-NLS-1$
			targetFolder = getResourceInstallTo();
			installedSets = ResourcePopulator.getInstalledFeatureSets(targetFolder);
			List installed = new Vector();
			for(int i = 0; i <installedSets.length; i++)
				installed.add(installedSets[i]);
			wizardData.addObject(PROP_INSTALLED_FSETS, installed);
		} catch(IOException ie){			
		}
	}
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	/**
	 * Returns the project itself when no folder path is set, the folder when it exists, and null
	 * when the path names a missing folder. For example, a path "web" with no such folder in the
	 * project gives null.
	 */
	private IResource getResourceInstallTo(){
		String targetPath = wizardData.getValue("valvatia.designer.project.targetfolder"); //$NON-NLS-1$
		IResource target = project;
		if (targetPath != null && targetPath.length() > 0) {
			target = project.getFolder(targetPath);
			if (!target.exists())
				target = null;
		}
		return target;
	}


	/* (non-Javadoc)
	 * Method declared on IWizard
	 */
	public boolean performFinish() {
		// run cannot throw checked exceptions, so failures are wrapped in WizardRuntimeException
		// and unwrapped in the outer catch.
		IWorkspaceRunnable runnable = new IWorkspaceRunnable () {
			public void run(IProgressMonitor monitor) {
				try {
					internalPerformFinish(monitor);
				}
				catch (Exception exception) {
					throw new WizardRuntimeException(exception);
				}
			}
		};
		try {
			IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						// Running through the workspace groups all resource changes made by the
						// finish work into a single operation.
						ResourcesPlugin.getWorkspace().run(runnable, monitor);
					}
					catch (CoreException ce) {
						throw new WizardRuntimeException(ce);
					}
				}
			};
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.
					getDefault().getActiveShell());
			// The work is run forked and cancelable. A cancel arrives as InterruptedException, and
			// returning false keeps the wizard open.
			dialog.run(true, true, runnableWithProgress);
		}
		catch (InterruptedException ie) {
			return false;
		}
		catch (Exception e) {
			Throwable visibleException = e;

			// Peels off every wrapper layer so the user sees the real cause. For example, a
			// WizardRuntimeException around a WizardRuntimeException around a CoreException
			// reports the CoreException. A null contained throwable falls back to the caught
			// exception.
			while(visibleException instanceof WizardRuntimeException) {
				visibleException =
						((WizardRuntimeException) visibleException).
								getContainedThrowable();
			}
			if (visibleException == null) visibleException = e;
			DesignerContext.getInstance().handleException(
					Messages.getString("AddValvatiaProjectWizard.0"),  //$NON-NLS-1$
					visibleException);
			return false;
		}
		return true;

	}


	/**
	 * Adds the Valvatia nature to the current project
	 */
	 private boolean addValvatiaNature() {
		// Failures are reported through handleException rather than thrown, so the method returns
		// true in every case.
		try {
			String [] naturesToAdd = {"com.valvatia.designer.ui.nature"}; //$NON-NLS-1$
			JavaProjectHelper.addNatures(project,naturesToAdd);
		} catch (Exception e) {
			DesignerContext.getInstance().handleException(CONFIGURE_ERROR,e);
		}
		return true;
	}
	/*
	 * see @IWizard.addPages
	 *
	 * Adds pages to this wizard.
	 */
	public void addPages() {
		if (!inited)
			return;
		
		initializeDefaultPageImageDescriptor();
		if (targetFolder == null) {
			targetPage = new TargetFolderPage(
					project,
					Messages.getString("AddValvatiaProjectWizard.Target_Folder"), //$NON-NLS-1$
					wizardData);
			addPage(targetPage);
		}

		addFeaturePage();
		portalAdminPage = new PortalAdminInfoPage(wizardData);
		addPage(portalAdminPage);
		summaryPage = new AddFeatureSummaryPage(wizardData);
		addPage(summaryPage);
	}

	/**
	 * Accepts any ID the FeatureManager can resolve to a feature set.
	 */
	private boolean showFeatureSet(String ID){
		IFeatureSet fset = FeatureManager.getInstance().getFeature(ID);
		if(fset == null)
			return false;
		
		return true;
	}
	
	/**
	 * True when the ID is among the sets found installed at construction, so those entries are
	 * shown but cannot be chosen again.
	 */
	protected boolean disableFeatureSet(String ID){
		for(int i = 0; i < installedSets.length; i++)
			if(installedSets[i].equals(ID))
				return true;
		return false;
	}
	
	private void addFeaturePage(){
		AbstractFeatureListPage.Filter setfilter = new AbstractFeatureListPage.Filter(){
			public boolean accept(String ID){
				return showFeatureSet(ID);
			}
			public boolean disable(String ID){
				return disableFeatureSet(ID);
			}
		};
		AbstractFeatureListPage.MessageProvider mp = new AbstractFeatureListPage.MessageProvider() {
			public String getMessage() {
				return Messages.getString("AddValvatiaProjectWizard.Choose_the_additional_features_you_would_also_like_to_add_to_the_project"); //$NON-NLS-1$
			}
			public String getNoItemsMessage() {
				return Messages.getString("AddValvatiaProjectWizard.There_are_no_Additional_Features_Sets_to_install_with_this_project"); //$NON-NLS-1$
			}
		};
		AbstractFeatureListPage.FeatureSetProvider fp = new AbstractFeatureListPage.FeatureSetProvider(){
			public String[] getSets(){
				try{
					// Offers only the feature sets of the current project domain. Any error is
					// reported and an empty ID array is returned instead.
					String domain = ConfigurationProperties.getInstance().getCurrentProjectDomain();
					// only features for the selected target domain
					IFeatureSet[] fs = FeatureManager.getInstance().getFeatures(new String[] { domain });
					String[] ids = new String[fs.length];
					for(int i = 0; i <fs.length;i++)
						ids[i] = fs[i].getID();
					return ids;
				}catch(Exception e){
					DesignerContext.getInstance().handleException(CONFIGURE_ERROR, e);
					return new String[0];
				}
			}
		};

		featurePage = new AddRefreshFeatureListPage(project, 
				setfilter,
				Messages.getString("AddValvatiaProjectWizard.Add_Additional_Features"),  //$NON-NLS-1$
				mp,fp,wizardData)
		{
			/**
			 * @see com.valvatia.designer.eclipse.wizards.AbstractFeatureListPage#validatePage()
			 */
			protected boolean validatePage() {
				// && binds tighter than ||, so the page is valid when any ID is selected.
				// Otherwise it needs non-empty state data and a true doRefresh(), and doRefresh
				// runs only in that case.
				return !(selectedIDs.isEmpty()) || !(getStateData().isEmpty()) && doRefresh();
			}
		};
		addPage(featurePage);
	}


	/*
	 * @see IWizard.canFinish
	 */
	public boolean canFinish() {
		// Finish is only possible once the user has reached the summary page, which is null when
		// the constructor failed to load features.
		return summaryPage != null && summaryPage.isPageShowing();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		// Only the step onto the portal admin page is changed. Every other transition keeps the
		// default order.
		if (nextPage != portalAdminPage) return nextPage;
		Collection features = (Collection) wizardData.getObject("wizard.features.selected.set"); //$NON-NLS-1$
		if (features != null) {
			Iterator iter = features.iterator();
			boolean isSolution = false;
			String current = null;
			String solutionsSuffixes[] = getSolutionSuffixes();

			// A feature counts as a solution when its ID ends with any suffix. With the default
			// suffixes, an ID ending in ".Sales_Dashboard" qualifies.
			while (iter.hasNext()) {
				current = (String) iter.next();
				for (int i = 0; i < solutionsSuffixes.length; i++) {
					if (current.endsWith(solutionsSuffixes[i])) {
						isSolution = true;
						break;
					}
				}
			}

			// With a recorded selection but no solution feature, the portal admin page is skipped
			// and the page after it is returned. With no selection recorded, the portal page is
			// still shown.
			if (!isSolution) return super.getNextPage(nextPage);
		}
		// The page is prepared just before it is returned as the next page.
		if (nextPage == portalAdminPage) portalAdminPage.setupPage();
		return nextPage;
	}

	/**
	 * Creates a project resource given the project location path.
	 * <p>
	 * In
	 * the case of the default workspace path, the project is created
	 * with default contents.  In the case of an external location path,
	 * the project is created as an linked resource to the location directory using default contents.
	 * </p>
	 *
	 * @param project the project to create and open
	 * @param locationPath the project location path
	 * @param monitor the progress monitor
	 */
	public static void createProject(IProject project, IPath locationPath, IProgressMonitor monitor) throws CoreException {
		try {
			// An existing project is left as it is, and only opened if it is closed.
			if (!project.exists()) {
				IProjectDescription desc = project.getWorkspace().newProjectDescription(project.getName());

				// If it is under the root use the default location
				if (Platform.getLocation().equals(locationPath)) {
					locationPath = null;
				}
				desc.setLocation(locationPath);
				project.create(desc, monitor);
				// Once create or open has been handed the monitor, it is nulled so that the
				// finally block calls done only when neither of them received it.
				monitor = null;
			}

			if (!project.isOpen()) {
				project.open(monitor);
				monitor=null;
			}
		} finally {
			if (monitor!=null)
				monitor.done();
		}
	}

	protected void initializeDefaultPageImageDescriptor() {

		URL imageURL = null;
		try {
			// The banner icon is resolved relative to the plugin bundle's root. A
			// MalformedURLException leaves the default page image unset.
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/BowProjectWizard.gif"); //$NON-NLS-1$
			ImageDescriptor bannerImage= ImageDescriptor.createFromURL(imageURL);
			setDefaultPageImageDescriptor(bannerImage);
		} catch (MalformedURLException e) {
		}
	}
	
	private String[] getSolutionSuffixes() {
		List retList = new ArrayList();

		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		String dashboardSuffixes = 	prefs.getString("dashboard.suffixes"); //$NON-NLS-1$
		// An empty preference falls back to the built-in dashboard suffixes. A non-empty one
		// replaces them entirely.
		if ((dashboardSuffixes == null) || (dashboardSuffixes.length() == 0)) {
			retList.add(".Sales_Dashboard"); //$NON-NLS-1$
			retList.add(".Executive_Dashboard"); //$NON-NLS-1$
		} else {
			// Splits on commas, dropping empty tokens but not trimming spaces. ".A,,.B" gives ".A"
			// and ".B", while ".A, .B" gives ".A" and " .B".
			StringTokenizer tokenizer = new StringTokenizer(dashboardSuffixes, ","); //$NON-NLS-1$
			while (tokenizer.hasMoreTokens())
				retList.add(tokenizer.nextToken());
		}
		
		String wfmSuffixes = 	prefs.getString("wfm.suffixes"); //$NON-NLS-1$
		if ((wfmSuffixes == null) || (wfmSuffixes.length() == 0)) {
			retList.add(".Workforce_Administration"); //$NON-NLS-1$
		} else {
			StringTokenizer tokenizer = new StringTokenizer(wfmSuffixes, ","); //$NON-NLS-1$
			while (tokenizer.hasMoreTokens())
				retList.add(tokenizer.nextToken());
		}	
		return (String[]) retList.toArray(new String[retList.size()]);
	}
	private void internalPerformFinish(IProgressMonitor monitor) {
		// Swaps in a no-op monitor so the monitor calls below need no null checks.
		if (monitor == null)
			monitor = new org.eclipse.core.runtime.NullProgressMonitor();
		monitor
				.beginTask(
						Messages.getString("AddValvatiaProjectWizard.1"), 100); //$NON-NLS-1$
		String targetPath = wizardData
				.getValue("valvatia.designer.project.targetfolder"); //$NON-NLS-1$
		// The target is the named folder when a path is set and the project otherwise. It is not
		// checked for existence here.
		IResource target = project;
		if (targetPath != null && targetPath.length() > 0)
			target = project.getFolder(targetPath);
		String wpRoot = wizardData
				.getValue("wps_root_solutions"); //$NON-NLS-1$
		// Each admin setting is written only when non-empty, so a blank field leaves the stored
		// project property unchanged.
		if (wpRoot != null && wpRoot.length() > 0)
			ConfigurationProperties.setProjectProperty(project,
					"wps_root_solutions", wpRoot); //$NON-NLS-1$
		String adminPasswd = wizardData
				.getValue("wps.admin.passwd.solutions"); //$NON-NLS-1$
		if (adminPasswd != null && adminPasswd.length() > 0)
			ConfigurationProperties.setProjectProperty(project,
					"wps.admin.passwd.solutions", adminPasswd); //$NON-NLS-1$
		String adminUser = wizardData
				.getValue("wps.admin.user.solutions"); //$NON-NLS-1$
		if (adminUser != null && adminUser.length() > 0)
			ConfigurationProperties.setProjectProperty(project,
					"wps.admin.user.solutions", adminUser); //$NON-NLS-1$
		String adminURL = wizardData
				.getValue("wps.admin.url.solutions"); //$NON-NLS-1$
		if (adminURL != null && adminURL.length() > 0)
			ConfigurationProperties.setProjectProperty(project,
					"wps.admin.url.solutions", adminURL); //$NON-NLS-1$
		

		Set selected = (Set) wizardData
				.getObject("wizard.features.selected.set"); //$NON-NLS-1$
		// With no selection recorded, the loop is skipped but jars, nature and refresh still run.
		Object[] ids = selected != null ? selected.toArray() : new String[0];
		ResourcePopulator populator = new ResourcePopulator();
		boolean proceed = true;
		FeatureSetContext context = new FeatureSetContext(populator);
		// Resource refreshing is switched off while features are configured and restored
		// afterwards. The project is refreshed once later.
		boolean saveRefresh = populator.getRefreshResources();
		populator.setRefreshResources(false);
		// The 100 units are split evenly with integer division. For example, 3 features get 33
		// each, reported as 16 before and 16 after configuring, so the total stays at or below
		// 100.
		int featureMonitorSize = ids.length > 0 ? 100 / ids.length : 0;
		for (int i = 0; i < ids.length && proceed; i++) {
			IFeatureSet feature = FeatureManager.getInstance().getFeature(
					ids[i].toString());
			monitor.worked(featureMonitorSize / 2);
			if (feature != null) {
				FeatureManager.getInstance().getRegistrar(feature);
				try {
					feature.configureProject(context, project, target);
				} catch (InterruptedException ie) {
					// An interrupted configure stops the remaining features, but the later steps
					// still run.
					proceed = false;
				}
				monitor.worked(featureMonitorSize / 2);
			}
		}
		populator.setRefreshResources(saveRefresh);
		JavaProjectHelper javaHelper = new JavaProjectHelper(project);
		// The user is prompted once with every jar the populator collected across all configured
		// features.
		javaHelper.promptToAddJarsToClasspath(getShell(), populator.getJars(), target);
		addValvatiaNature();
		try{
			// A full-depth refresh makes every file written by the features visible in the
			// workspace.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);;		
		}catch(Exception e){
			e.printStackTrace();
		}		
		populator.displayReadMeFiles();
		BuilderManager.getManager().getBuilderDefs(true);
		// Workbench views are reached on the UI thread through syncExec. The navigator is
		// refreshed only if it is open in the active page.
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				IWorkbenchPage workbenchPage = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
				ProfileSetNavigator nav = (ProfileSetNavigator) workbenchPage.findView("com.valvatia.designer.views.profileset.navigator"); //$NON-NLS-1$
				if  (nav != null){
					nav.refresh();
				}		
			}	
		});
		monitor.done();
	}
}
