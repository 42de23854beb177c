/*
 * Creates a web-application workspace project through a wizard of a project page, a feature-list
 * page and a deployment page, with a Java settings page inserted after the feature page when the
 * user moves past it. On finish, the work runs off the UI thread inside one workspace operation.
 * The project is built either by an extension-supplied helper or as a plain project followed by a
 * Java project. It is then configured, the selected features are applied, the classpath, manifest
 * and link folders are set up, and the project is revealed. The fields project, targetResource,
 * wizardData and populator carry state across these steps. Any failure or cancellation calls
 * cancel, which deletes the new project unless wizardData marks an add wizard, and then closes the
 * shell.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.FeatureSetContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.designer.eclipse.wizards.AbstractFeatureListPage;
import com.valvatia.designer.eclipse.wizards.AddFeatureListPage;
import com.valvatia.designer.eclipse.wizards.MonitorTicker;
import com.valvatia.designer.eclipse.wizards.PortalAdminInfoPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.eclipse.wizards.project.IValvatiaProjectConstants;
import com.valvatia.designer.eclipse.wizards.project.JavaProjectHelper;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.ui.wizards.NewJavaProjectWizardPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * 
 * The Web Application Project Creation Wizard
 * 
 */
public class WebAppProjectWizard extends Wizard implements INewWizard, IValvatiaProjectConstants,
        IExecutableExtension {

    /**
     * This extension point is looked up under the web-app plug-in id in loadExtension.
     */
    static final String EXTENSION_POINT_ID = "J2EEProjectHelper"; //$NON-NLS-1$

    /**
     * Element name, within the matching extension, whose class attribute is instantiated as the
     * helper.
     */
    private static final String EXTENSION_TAG = "helper"; //$NON-NLS-1$

    private static final String EXTENSION_TAG_CLASS = "class"; //$NON-NLS-1$

    protected WizardNewProjectCreationPage projectPage;

    protected ProjectInfoPage infoPage;

    protected PortletConfigPage portletConfigPage;

    protected JsrPortletPage jsrPortletPage;

    /**
     * getNextPage compares pages against this one by identity to route to and from the Java
     * settings page.
     */
    protected AbstractFeatureListPage featurePage;

    /**
     * Created lazily by getPostInfoPage and never passed to addPage, so getNextPage routes around
     * it by hand. createJavaProject does nothing while it is null.
     */
    protected NewJavaProjectWizardPage javaPage;

    protected PortalAdminInfoPage portalAdminInfoPage;

    protected SummaryPage summaryPage;

    protected DeploymentConfigPage deploymentConfigPage;

    /**
     * The constructor clears this when loading the feature set fails. addPages then adds no pages,
     * and getNextPage returns null.
     */
    protected boolean inited = true;

    /**
     * Shared key/value store read and written by the pages, the helpers, addSelectedFeatures and
     * getNextPage.
     */
    protected WizardData wizardData;

    /**
     * Set during finish by createPlainProject, createJavaProject or the extension helper. cancel
     * deletes it.
     */
    protected IProject project;

    /**
     * Web content root. Every call to getTargetResource recomputes it, and createRADProject takes
     * it from the extension helper.
     */
    protected IResource targetResource;

    /**
     * Collects jars and readme files while the project and features are configured. Its refresh
     * flag is switched off during addSelectedFeatures.
     */
    protected ResourcePopulator populator;

    protected static final String CONFIGURE_ERROR = Messages.getString("WebAppProjectWizard.Error_configuring_project"); //$NON-NLS-1$

    protected WebAppProjectHelper projectHelper;

    protected IWorkbench workbench;

    /**
     * Set by loadExtension when a matching extension supplies a helper. Whether it is null decides
     * which creation path internalPerformFinished takes.
     */
    private IJ2EEProjectHelper j2eeHelper = null;

    /**
     * Written on the UI thread in createPlainProject and read afterwards on the forked thread.
     */
    IPath locationPath;

    /**
     * A field rather than a local, so that the Runnable in createRADProject can write the helper's
     * result into it.
     */
    boolean configd = false;

    /**
     * Stored by setInitializationData and passed to the perspective switch at the end of finish.
     */
    IConfigurationElement configElement;

    /**
     * Set by the workspace runnable when an InterruptedException stops the finish. The progress
     * dialog then returns normally, so performFinish needs this flag to know it must return false.
     */
    private boolean finishCanceled = false;

    public WebAppProjectWizard() {
        setWindowTitle(Messages.getString("WebAppProjectWizard.Create_WebApp_Project")); //$NON-NLS-1$
        // A failure to load the web-app feature set is reported as a license error and leaves the
        // wizard without pages.
        try {
            FeatureManager.getInstance().loadFeatures("com.valvatia.feature.webapp"); //$NON-NLS-1$
        } catch (Exception e) {
            String errorMessage = Messages.getString("WebAppProjectWizard.Valvatia_license_is_expired_or_invalid._1"); //$NON-NLS-1$
            DesignerContext.getInstance().handleException(errorMessage,
                    new CoreException(new Status(IStatus.ERROR, "com.valvatia.designer.webapp", IStatus.ERROR, //$NON-NLS-1$
                            errorMessage, e)));
            this.inited = false;
        }
        wizardData = new WizardData();
        populator = new ResourcePopulator();
        // This must run before the two wizardData entries below, which record whether a helper was
        // found and the helper object, null when none was found.
        loadExtension();
        wizardData.addValue("com.valvatia.j2eeHelperExists", String.valueOf(j2eeHelper != null)); //$NON-NLS-1$
        wizardData.addObject("com.valvatia.j2eeHelper", j2eeHelper); //$NON-NLS-1$
    }

    /**
     * get a new - templates aware - WebAppProjectHelper
     * @return a helper
     */
    protected WebAppProjectHelper createHelper() {
        // The template directory is the latest template path for the web-app feature with
        // WAR_RELATIVE_PATH appended. The helper builds project content from that directory.
        String templatedirpath = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp");
        templatedirpath = (templatedirpath + WAR_RELATIVE_PATH);

        return new WebAppProjectHelper(wizardData, this, templatedirpath);
    }

    /**
     * Rescans the project directory on disk on every call and overwrites targetResource, so the
     * result reflects the folders that exist at call time. It checks each direct subdirectory, and
     * the first hit wins. A subdirectory containing WEB-INF becomes the target folder. A
     * subdirectory that is itself named WEB-INF makes the project root the target. If nothing
     * matches, the result is the WebContent folder. For example, with web/WEB-INF on disk the
     * result is the folder web.
     */
    protected IResource getTargetResource() {
        // If a folder directly under the project has a WEB-INF directory under it,
        // that folder is the target.

        File projectRoot = new File(project.getLocation().toOSString());

        File subDirs[] = projectRoot.listFiles();

        // File.listFiles gives no ordering guarantee, so when several subdirectories qualify, the
        // one listed first is chosen.
        for (int i = 0; i < subDirs.length; i++) {
            if (subDirs[i].isDirectory()) {
                File webInfDir = new File(subDirs[i] + File.separator + "WEB-INF"); //$NON-NLS-1$
                if (webInfDir.exists()) {
                    targetResource = project.getFolder(subDirs[i].getName());
                    return targetResource;
                }
                if (subDirs[i].getName().equals("WEB-INF")) { //$NON-NLS-1$
                    targetResource = project;
                    return targetResource;
                }
            }
        }

        // Fall back to the default WebContent folder
        targetResource = project.getFolder("WebContent"); //$NON-NLS-1$
        return targetResource;
    }

    /**
     * Called to add the selected features.
     */
    protected void addSelectedFeatures() {
        // The selected ids come from the feature page through wizardData. A null set is treated as
        // an empty selection, so no feature is configured.
        Set selected = (Set) wizardData.getObject("wizard.features.selected.set"); //$NON-NLS-1$
        Object[] ids;
        if (selected != null) {
            ids = selected.toArray();
        } else {
            ids = new String[0];
        }
        boolean proceed = true;
        FeatureSetContext context = new FeatureSetContext(populator);
        // Refreshing is turned off while features are applied, and the previous setting is put
        // back after the loop. The whole project is refreshed once near the end of
        // internalPerformFinished.
        boolean saveRefresh = populator.getRefreshResources();
        populator.setRefreshResources(false);
        // An InterruptedException from one feature stops the remaining features. It is not
        // rethrown, so the finish continues with the features applied so far.
        for (int i = 0; i < ids.length && proceed; i++) {
            IFeatureSet feature = FeatureManager.getInstance().getFeature(ids[i].toString());
            if (feature != null) {
                try {
                    // getTargetResource rescans per feature, so a WEB-INF folder created by an
                    // earlier feature can change the target for later ones. Ids unknown to
                    // FeatureManager are skipped.
                    feature.configureProject(context, project, getTargetResource());
                } catch (InterruptedException ie) {
                    proceed = false;
                }
            }
        }
        populator.setRefreshResources(saveRefresh);
    }

    /**
     * Used only on the plain-project path, after createPlainProject. If the user never reached the
     * Java settings page, javaPage is null and project keeps the handle from the first page.
     */
    protected void createJavaProject() throws InvocationTargetException, InterruptedException {
        if (javaPage != null) {
            project = projectHelper.createProject(javaPage);
        }
    }

    /**
     * Runs internalPerformFinished inside a workspace operation, which itself runs forked and
     * cancelable in a progress dialog. It then replaces web.xml for the two embedded test server
     * types and starts deployment. Cancellation and errors call cancel before returning false.
     * Invalid deployment settings return false without calling cancel, so the wizard stays open.
     */
    public boolean performFinish() {
        if (!deploymentConfigPage.validatePage()) {
            return false;
        }

        // Reset for this attempt. Only the InterruptedException branch of the runnable sets it.
        finishCanceled = false;
        // Create our ticker
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) {
                // The ticker is given the monitor and a period of 10000 and is started on its own
                // thread in internalPerformFinished. Its done() is called in finally on every way
                // out of run.
                MonitorTicker monitorMover = new MonitorTicker(monitor, 10000);
                try {
                    internalPerformFinished(monitor, monitorMover);
                } catch (InterruptedException iex) {
                    // Cancellation inside the workspace operation. The project is removed and the
                    // shell closed from here, and the flag tells performFinish to return false.
                    finishCanceled = true;
                    cancel();
                    return;
                } catch (Exception e) {
                    // This run declares no checked exceptions, so everything else is wrapped.
                    // performFinish unwraps it again below to show the innermost cause.
                    throw new WizardRuntimeException(e);
                } finally {
                    monitorMover.done();
                }
            }
        };
        try {
            IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) {
                    try {
                        // All resource changes are batched into one workspace operation, with the
                        // dialog's monitor used for progress and cancellation.
                        ResourcesPlugin.getWorkspace().run(runnable, monitor);
                    } catch (CoreException ce) {
                        throw new WizardRuntimeException(ce);
                    }
                }
            };

            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
            // fork=true runs the work off the UI thread, which is why the helpers reach the UI
            // through Display.syncExec. cancelable=true lets the user set the monitor's canceled
            // flag, which internalPerformFinished checks between steps.
            dialog.run(true, true, runnableWithProgress);
            if (finishCanceled) {
                return false;
            }

        } catch (InterruptedException ie) {
            // This is cancellation reported by the dialog itself, as opposed to the flag set
            // inside the runnable.
            cancel();
            return false;
        } catch (Exception e) {
            // Root the cause
            Throwable visibleException = e;
            // Wrappers are peeled in any mix: a WizardRuntimeException yields its contained
            // throwable, and an InvocationTargetException yields its target. For example,
            // InvocationTargetException(WizardRuntimeException(CoreException)) ends at the
            // CoreException.
            while (true) {
                if (visibleException instanceof WizardRuntimeException) {
                    visibleException = ((WizardRuntimeException) visibleException).getContainedThrowable();
                } else if (visibleException instanceof InvocationTargetException) {
                    visibleException = ((InvocationTargetException) visibleException).getTargetException();
                } else {
                    break;
                }
            }
            // A wrapper with a null cause ends the loop at null. The outermost exception is then
            // reported instead.
            if (visibleException == null) {
                visibleException = e;
            }
            DesignerContext.getInstance().handleException(Messages.getString("WebAppProjectWizard.Error_creating_webapp_project"), //$NON-NLS-1$
                    visibleException);

            cancel();
            return false;
        }

        // Replace the web.xml for the embedded test portals
        String sType = wizardData.getValue("wpf.servertype");
        // Only these two exact server-type strings trigger the replacement. Any other value,
        // including null, skips it.
        if ("Embedded Test Portal Server".equals(sType) || "Embedded Test Portal Server PTK 5.0.2.2".equals(sType)) {
            // The file is looked up under the fixed WebContent folder, not through
            // getTargetResource. A missing file gives null, which fails inside the try block below
            // and is handled by its catch.
            IResource webXml = project.findMember(new Path("WebContent").append("WEB-INF").append("web.xml"));
            try {
                // The source path is built as the toolsDir preference, then
                // /antScripts/publish/WEB-INF/, then the name stored under web.xml.file. For
                // example, toolsDir T and name w.xml give T/antScripts/publish/WEB-INF/w.xml.
                StringBuffer prop = new StringBuffer(DesignerCorePlugin.getDefault().getPluginPreferences().getString(
                        "valvatia.toolsDir"));
                prop.append("/antScripts/publish/WEB-INF/");
                prop.append(wizardData.getValue("web.xml.file"));
                File newFile = new File(prop.toString());
                char buffer2[] = new char[1024];
                FileReader reader = new FileReader(newFile);
                StringBuffer sbuffer = new StringBuffer();
                try {
                    // Reads in chunks of 1024 chars until read returns -1. An empty file leaves
                    // the buffer empty, and web.xml is then overwritten with nothing.
                    int count = reader.read(buffer2);
                    if (count > 0) {
                        sbuffer.append(buffer2, 0, count);
                    }
                    while (count > 0) {
                        count = reader.read(buffer2);
                        if (count > 0) {
                            sbuffer.append(buffer2, 0, count);
                        }
                    }
                } finally {
                    reader.close();
                }
                // Any failure in this block is reported, and the project creation is cancelled.
                IFile iF = (IFile) webXml;
                // The text is encoded with the platform default charset. force=true writes even
                // when the file is out of sync with the disk, and keepHistory=false keeps no local
                // history copy.
                iF.setContents(new ByteArrayInputStream(sbuffer.toString().getBytes()), true, false,
                        new NullProgressMonitor());
            } catch (Exception ex) {
                DesignerContext.getInstance().handleException(Messages.getString("WebAppProjectWizard.Error_creating_webapp_project"), //$NON-NLS-1$
                        ex);
                cancel();
                return false;
            }
        }

        // Run Deployment on the project now it's all created
        DeploymentUtils.doDeploy(project, this.getShell());

        // Deployment is started before this point, and its outcome does not change the result.
        return true;
    }

    /**
     * Called only on the extension-helper path. It sets the classpath using the fixed
     * client-library jar, the helper's containers and source folders, and an output folder of
     * WEB-INF/work/classes resolved relative to the current target resource.
     */
    void addJavaSettingsPostWSAD() {
        IPath outputpath = projectHelper.getRelativePath(project, getTargetResource(),
                "WEB-INF/work/classes"); //$NON-NLS-1$
        String[] libs = new String[] { "WEB-INF/clientLibs/builderui.jar" }; //$NON-NLS-1$
        JavaProjectHelper javaHelper = new JavaProjectHelper(project);
        javaHelper.addJavaSettings(libs, WebAppProjectHelper.getContainers(), WebAppProjectHelper.getSource(),
                outputpath, getTargetResource());

    }

    /**
     * Reads the handle and location from the first page on the UI thread, since finish runs
     * forked. It creates and opens the project only if it does not exist yet, then has the helper
     * configure it. It returns true whenever it completes.
     */
    protected boolean createPlainProject(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
        boolean configured = false;
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                project = projectPage.getProjectHandle();
                if (!project.exists()) {
                    locationPath = projectPage.getLocationPath();
                }
            }
        });

        // Create the project resource
        if (!project.exists()) {
            try {
                IPath locpath = locationPath;
                IProjectDescription desc = project.getWorkspace().newProjectDescription(project.getName());
                // A location equal to the platform's workspace location becomes null, which makes
                // the workspace place the project at its default location for that name.
                if (Platform.getLocation().equals(locpath))
                    locpath = null;
                desc.setLocation(locpath);
                project.create(desc, monitor);

                if (!project.isOpen()) {
                    project.open(monitor);
                }
            } catch (CoreException ce) {
                throw new InvocationTargetException(ce);
            }
        }

        // The configuration runs even when the project already existed before finish.
        projectHelper.configureProject(populator, project, getTargetResource());
        configured = true;

        return configured;
    }

    /**
     * Lets the extension helper create the project on the UI thread, then adopts the project and
     * target folder that the helper holds. The helper's boolean result tells
     * internalPerformFinished whether it still has to configure the project. Without a helper,
     * this method throws a CoreException.
     */
    protected boolean createRADProject() throws CoreException {
        // A fixed J2EE version value is stored in wizardData before the helper receives it.
        wizardData.addValue("j2ee.version", "J2EE 1.3");
        configd = false;
        if (j2eeHelper != null) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    configd = j2eeHelper.createProject(projectPage.getProjectName(), wizardData, projectPage
                            .getLocationPath(), getContainer());
                }
            });

            // Pick up the project and target folder created by the helper
            project = j2eeHelper.getProject();
            targetResource = j2eeHelper.getTargetResource();
            // Stored as an empty string when the target is the project itself, and otherwise as a
            // slash followed by the folder name. For example, a folder named WebContent gives
            // "/WebContent".
            String targetFolderProp = project == targetResource ? "" : "/" + targetResource.getName(); //$NON-NLS-1$
            wizardData.addValue("valvatia.designer.project.targetfolder", targetFolderProp); //$NON-NLS-1$
            return configd;
        }
        throw new CoreException(new Status(IStatus.ERROR, DesignerWebAppPlugin.getUniqueIdentifier(), IStatus.ERROR,
                Messages.getString("WebAppProjectWizard.NoExtensionPointError"), null)); //$NON-NLS-1$
    }

    /**
     * Filter used by the feature page. Ids unknown to FeatureManager are hidden, and the others
     * are shown only when they report being compatible with the web-app feature.
     */
    protected boolean showFeatureSet(String ID) {
        IFeatureSet fset = FeatureManager.getInstance().getFeature(ID);
        if (fset == null) {
            return false;
        }

        boolean ret = fset.isCompatible("com.valvatia.feature.webapp"); //$NON-NLS-1$
        return ret;
    }

    /**
     * Always returns false, so no listed feature is shown disabled.
     */
    protected boolean disableFeatureSet(String ID) {
        return false;
    }

    protected void addDeploymentConfigPage() {
        // The page works on the shared wizardData. canFinish and performFinish dereference the
        // page, so they rely on this method having run.
        deploymentConfigPage = new DeploymentConfigPage(wizardData);
        addPage(deploymentConfigPage);
    }

    /**
     * Builds the feature page from three callbacks. The filter defers to showFeatureSet and
     * disableFeatureSet, the message provider supplies the prompt and empty-list texts, and the
     * set provider lists the ids of every feature set registered for the web-app feature.
     */
    protected void addAdditionalFeaturePage() {

        AbstractFeatureListPage.Filter setfilter = new AbstractFeatureListPage.Filter() {
            public boolean accept(String ID) {
                return showFeatureSet(ID);
            }

            public boolean disable(String ID) {
                return disableFeatureSet(ID);
            }
        };

        AbstractFeatureListPage.MessageProvider mp = new AbstractFeatureListPage.MessageProvider() {
            public String getMessage() {
                return Messages.getString("WebAppProjectWizard.Choose_additional_features"); //$NON-NLS-1$
            }

            public String getNoItemsMessage() {
                return Messages.getString("WebAppProjectWizard.There_are_no_Additional_Features_Sets"); //$NON-NLS-1$
            }

        };

        AbstractFeatureListPage.FeatureSetProvider fp = new AbstractFeatureListPage.FeatureSetProvider() {
            public String[] getSets() {
                try {
                    IFeatureSet fs[] = FeatureManager.getInstance().getFeatures(
                            new String[] { "com.valvatia.feature.webapp" });
                    String ids[] = new String[fs.length];
                    for (int i = 0; i < fs.length; i++) {
                        ids[i] = fs[i].getID();
                    }
                    return ids;
                } catch (Exception e) {
                    // Any failure while listing feature sets shows the page as having no
                    // additional features.
                    return new String[0];
                }
            }
        };

        // In this class project is set only during finish, so the page receives null here.
        featurePage = new AddFeatureListPage(project, setfilter,
                Messages.getString("WebAppProjectWizard.Add_Additional_Features"), mp, fp, wizardData); //$NON-NLS-1$
        addPage(featurePage);
    }

    /**
     * Adds three pages in this order: project name, additional features and deployment
     * configuration. The Java settings page is not added and is routed in by getNextPage. When the
     * constructor failed to load the features, nothing is added.
     */
    public void addPages() {
        if (!inited) {
            return;
        }

        initializeDefaultPageImageDescriptor();

        // The helper is created before any page because getNextPage, createPlainProject and
        // internalPerformFinished all use it.
        this.projectHelper = createHelper();

        this.projectPage = new ProjectCreationPage(this, Messages.getString("WebAppProjectWizard.Create_Valvatia_Project")); //$NON-NLS-1$
        addPage(projectPage);
        // Add the page for choosing additional features
        addAdditionalFeaturePage();

        // Add the deployment configuration page
        addDeploymentConfigPage();

    }

    public boolean canFinish() {
        boolean ok = false;

        // Only when the deploymentConfigPage is showing can we finish
        if (this.deploymentConfigPage.isPageShowing()) {
            // Allow the DeploymentConfigPage to validate itself
            return this.deploymentConfigPage.validatePage();
        }
        return false;
    }

    /**
     * Reads the live name from the first page. If that call throws a NullPointerException, the
     * value getNextPage stored under project.name is returned instead.
     */
    public String getProjectName() {
        String projectName;
        try {
            projectName = projectPage.getProjectName();
        } catch (NullPointerException npe) {
            // Fall back to the stored project name
            projectName = wizardData.getValue("project.name");
        }
        return projectName;
    }

    /**
     * Pages in the wizard's list are project, features and deployment. The Java page sits outside
     * that list. Leaving the features page goes to the Java page, and leaving the Java page goes
     * to whatever follows the features page. For example, features leads to Java settings, which
     * leads to deployment.
     */
    public IWizardPage getNextPage(IWizardPage page) {
        if (!inited) {
            return null;
        }

        IWizardPage nextPage = super.getNextPage(page);
        // The Java settings page follows the feature page
        if ((page == featurePage) && (this.projectHelper != null)) {
            nextPage = getPostInfoPage(page);
        }
        // This is the next page after the Java settings page
        else if (page == javaPage) {
            // Get the next page after the featurePage
            IWizardPage[] pages = this.getPages();

            // Finds the features page by identity. If the features page is the last page, nextPage
            // keeps the value returned by the superclass.
            for (int i = 0; i < pages.length; i++) {
                if (pages[i] == featurePage) {
                    if (i + 1 < pages.length) {
                        // Found the page after our previous page
                        nextPage = pages[i + 1];
                        break;
                    }
                }
            }
        }

        // if this is the Deployment Page
        if (nextPage == deploymentConfigPage) {
            // Store the project name
            wizardData.addValue("project.name", this.getProjectName());

            // Called on every navigation to the deployment page, after project.name has been
            // stored.
            deploymentConfigPage.setupPage();
        }
        // The title bar is refreshed on every Next, whatever the next page is.
        getContainer().updateTitleBar();

        // Each time the Java page is about to be shown, a target folder is chosen again from the
        // current location and the Java page is reinitialized. Name or location changes made on
        // the first page are therefore applied.
        if ((nextPage == javaPage) && (javaPage != null)) {

            IResource target = null;

            // The location comes from the first page because the project does not exist yet.
            // listFiles returns null for a missing or unreadable directory, and that case is
            // handled below.
            File projectRoot = new File(projectPage.getLocationPath().toOSString());

            File subDirs[] = projectRoot.listFiles();

            String workSpace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();

            // A location equal to the workspace root gets the default WebContent folder
            if (workSpace.equals(projectRoot.toString())) {
                target = projectPage.getProjectHandle().getFolder("WebContent");
            } else {
                if (subDirs != null) {
                    for (int i = 0; i < subDirs.length; i++) {
                        if (subDirs[i].isDirectory()) {
                            File webInfDir = new File(subDirs[i] + File.separator + "WEB-INF"); //$NON-NLS-1$
                            // Unlike getTargetResource, this checks the directory's own name first
                            // and matches by path suffix. Any subdirectory whose path ends in
                            // WEB-INF selects the project root.
                            if (subDirs[i].toString().endsWith("WEB-INF")) {
                                target = projectPage.getProjectHandle();
                                break;
                            }
                            if (webInfDir.exists()) {
                                target = projectPage.getProjectHandle().getFolder(subDirs[i].getName());
                                break;
                            }
                        }
                    }
                }
            }
            // If no WEB-INF was found, or the directory could not be listed, the default
            // WebContent folder is used.
            if (target == null) {
                target = projectPage.getProjectHandle().getFolder("WebContent");
            }

            projectHelper.initJavaProject(projectPage.getProjectHandle(), target, javaPage);
        }

        return nextPage;
    }

    /**
     * Creates the Java settings page once, bound to the workspace root and the first page, and
     * reuses it on later calls. setWizard is needed because the page is never passed to addPage,
     * which would otherwise link it to this wizard.
     */
    IWizardPage getPostInfoPage(IWizardPage page) {
        if (this.javaPage == null) {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();

            this.javaPage = new JavaSettingsPage(this, root, projectPage);
        }
        this.javaPage.setWizard(this);
        return this.javaPage;
    }

    /**
     * Utility routine to create a project and open it.
     * 
     * @param project
     *            The project handle
     * @param locationPath
     *            The path to the project
     * @param monitor
     *            The progress monitor
     * @exception CoreException
     *                Thrown if there is a problem creating the project
     */
    public static void createProject(IProject project, IPath locationPath, IProgressMonitor monitor)
            throws CoreException {
        // Each create or open call receives the monitor, and monitor is set to null after it has
        // been passed on. The finally block therefore calls done() only when neither call used the
        // monitor, for example for a project that already exists and is open. A location equal to
        // the platform location becomes null, which means the default location.
        try {
            if (!project.exists()) {
                IProjectDescription desc = project.getWorkspace().newProjectDescription(project.getName());
                if (Platform.getLocation().equals(locationPath)) {
                    locationPath = null;
                }
                desc.setLocation(locationPath);
                project.create(desc, monitor);
                monitor = null;
            }

            if (!project.isOpen()) {
                project.open(monitor);
                monitor = null;
            }
        } finally {
            if (monitor != null)
                monitor.done();
        }
    }

    /**
     * Selects and reveals the newly added resource in all parts of the active workbench window.
     */
    protected void selectAndReveal(final IResource newResource) {
        // Runs on the UI thread. It reveals the project in the active window's selection targets,
        // calls realizePropertiesForProject for its project, and refreshes the profile-set
        // navigator view when that view is open in the active page.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                WebAppProjectWizard.selectAndReveal(newResource, getWorkbench().getActiveWorkbenchWindow());
                ConfigurationProperties.getInstance().realizePropertiesForProject(newResource.getProject());
                IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                ProfileSetNavigator nav = (ProfileSetNavigator) workbenchPage
                        .findView("com.valvatia.designer.views.profileset.navigator");

                if (nav != null) {
                    nav.refresh();
                }
            }
        });
    }

    /**
     * Initializes the default image descriptor for pages of this wizard.
     */
    protected void initializeDefaultPageImageDescriptor() {
        URL imageURL = null;
        ImageDescriptor bannerImage;
        try {
            // The relative icon path is resolved against the bundle's root entry. If the URL is
            // malformed, the wizard keeps its default page image.
            imageURL = new URL(DesignerWebAppPlugin.getDefault().getBundle().getEntry("/"), "icons/BowProject.gif");
            bannerImage = ImageDescriptor.createFromURL(imageURL);
            this.setDefaultPageImageDescriptor(bannerImage);
        } catch (MalformedURLException e) {
            // keep the default image
        }
    }

    /**
     * Called both for cancellation and for failures during finish. It deletes the project with
     * force=true unless wizardData marks this as an add wizard, then runs performCancel and closes
     * the shell.
     */
    public void cancel() {
        if (project != null) {
            try {
                // Only delete the project if this isn't an Add Wizard
                if (!wizardData.getBoolean("wizard.isAddWizard")) {
                    project.delete(true, null);
                }
            } catch (CoreException ignored) {
                ignored.printStackTrace();
            }
        }
        performCancel();
        // syncExec is used because cancel is also called from the workspace runnable on the forked
        // thread, where the shell cannot be closed directly.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                getShell().close();
            }
        });
    }

    /**
     * Looks up the J2EEProjectHelper extension point. It goes on only when exactly one extension
     * is registered and that extension's label is "WSAD" or "WS7AD". It then instantiates the
     * class attribute of every helper element. With several helper elements, the last one that
     * loads wins. A load failure is logged as a warning and leaves any earlier helper in place.
     */
    private void loadExtension() {
        IExtensionRegistry pluginRegistry = null;

        // Get the IDE Plugin registry
        pluginRegistry = Platform.getExtensionRegistry();

        // Get the extension point based on ID
        IExtensionPoint point = pluginRegistry.getExtensionPoint("com.valvatia.designer.webapp", //$NON-NLS-1$
                EXTENSION_POINT_ID);

        if (point != null) {

            // Get all extensions for this point, there should only be one
            IExtension[] extensions = point.getExtensions();

            // Anything other than exactly one extension is ignored
            if (extensions.length != 1) {
                return;
            }

            // Now, lets find the RAD/WSAD extension!
            IExtension extension = null;
            if ("WSAD".equals(extensions[0].getLabel())) {
                extension = extensions[0];
            } else if ("WS7AD".equals(extensions[0].getLabel())) {
                extension = extensions[0];
            }

            // We have zero WSAD/RAD j2ee platforms... that in and of itself is
            // okay
            if (extension == null) {
                return;
            }
            // If an extension exists..
            else {
                // Get all tags for this extension keyed on EXTENSION_TAG name
                IConfigurationElement[] tags = extension.getConfigurationElements();

                for (int j = 0; j < tags.length; j++) {
                    IConfigurationElement currentTag = tags[j];

                    // Find the EXTENSION tag
                    if (currentTag.getName().equals(EXTENSION_TAG)) {
                        try {
                            // Create an instance of the helper class associated with
                            // the extension
                            this.j2eeHelper = (IJ2EEProjectHelper) currentTag
                                    .createExecutableExtension(EXTENSION_TAG_CLASS);
                        } catch (CoreException ce) {
                            DesignerContext.getInstance().logWarning(
                                    Messages.getString("WebAppProjectWizard.extension_point_cannot_be_loaded"),
                                    ce);
                        }
                    }
                }

            }
        }
    }

    public void setInitializationData(IConfigurationElement configElement, String propertyName, Object data)
            throws CoreException {
        // The platform calls this when it creates the wizard from its extension declaration. The
        // element is kept for updatePerspective.
        this.configElement = configElement;

    }

    /**
     * Selects and reveals the resource in all parts of the active workbench window which implement
     * ISetSelectionTarget.
     */
    public static void selectAndReveal(IResource resource, IWorkbenchWindow window) {

        // validate the input
        if (window == null || resource == null) {
            return;
        }
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        // get all the view and editor parts
        List parts = new ArrayList();
        // getPart(false) returns only parts that already exist, so views and editors that were
        // never restored are skipped rather than created.
        IWorkbenchPartReference refs[] = page.getViewReferences();
        for (int i = 0; i < refs.length; i++) {
            IWorkbenchPart part = refs[i].getPart(false);
            if (part != null) {
                parts.add(part);
            }
        }
        refs = page.getEditorReferences();
        for (int i = 0; i < refs.length; i++) {
            if (refs[i].getPart(false) != null) {
                parts.add(refs[i].getPart(false));
            }
        }

        // One selection instance is shared by every target.
        final ISelection selection = new StructuredSelection(resource);
        Iterator iterator = parts.iterator();
        while (iterator.hasNext()) {

            IWorkbenchPart part = (IWorkbenchPart) iterator.next();

            // get the part's ISetSelectionTarget implementation
            ISetSelectionTarget target = null;
            if (part instanceof ISetSelectionTarget) {
                target = (ISetSelectionTarget) part;
            } else {
                // Parts that do not implement the interface may still provide it through
                // getAdapter. When they provide nothing, the part is skipped.
                target = part.getAdapter(ISetSelectionTarget.class);
            }
            if (target != null) {
                // select and reveal resource
                final ISetSelectionTarget finalTarget = target;
                // asyncExec only queues the reveal, so this method returns before any selection
                // changes.
                window.getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        finalTarget.selectReveal(selection);
                    }
                });
            }
        }
    }

    public IWorkbench getWorkbench() {
        // Holds the workbench given to init.
        return workbench;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
    }

    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
    }

    /**
     * Runs on the forked thread inside the workspace operation. It creates the project through the
     * extension helper when one was loaded, and otherwise as a plain project followed by a Java
     * project. It then configures the project if still needed, applies the selected features,
     * prompts for jars, adds Java settings on the helper path, updates the manifest, creates link
     * folders, refreshes, reveals, shows readme files and switches perspective. Cancellation is
     * checked between steps and reported as an InterruptedException.
     */
    private void internalPerformFinished(IProgressMonitor monitor, MonitorTicker ticker) throws InterruptedException,
            InvocationTargetException, CoreException {
        // Guard against a missing monitor
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // Whether the base project has already been configured
        boolean configured = false;

        // Start reporting the monitor
        monitor.beginTask(Messages.getString("WebAppProjectWizard.Project_creation"), 120); //$NON-NLS-1$
        // The 120 units given to beginTask add up on the plain path as 5 + 5 + 5 + 5 plus 100 for
        // the link folders. The helper path skips the first 5 and so reports 115.
        monitor.subTask(Messages.getString("WebAppProjectWizard.Creating_base_project")); //$NON-NLS-1$
        // The ticker runs on its own thread alongside these steps. performFinish calls its done()
        // when this method exits.
        Thread thread = new Thread(ticker);
        thread.start();

        // If the helper exists...
        if (j2eeHelper != null) {
            // Create a base RAD Project
            configured = createRADProject();

            // Make sure we are good
            if (project == null) {
                // The helper path fails with an error status when the helper produced no project.
                throw new org.eclipse.core.runtime.CoreException(
                        new Status(
                                IStatus.ERROR,
                                DesignerWebAppPlugin.getUniqueIdentifier(),
                                IStatus.ERROR,
                                Messages.getString("WebAppProjectWizard.NoProjectError"), null)); //$NON-NLS-1$
            }

            // The project name is also stored as the server application context.
            wizardData.addValue("valvatia.designer.serverAppContext", project.getName());
        } else {
            // Create an Eclipse project
            configured = createPlainProject(monitor);

            wizardData.addValue("valvatia.designer.serverAppContext", project.getName());

            // Keep going
            monitor.worked(5);
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }
            // Runs only after the plain project exists. It replaces project with the result of the
            // Java settings page when that page was created.
            createJavaProject();
        }

        if (monitor.isCanceled()) {
            throw new InterruptedException();
        }
        monitor.worked(5);
        monitor.subTask(Messages.getString("WebAppProjectWizard.ConfiguringProject")); //$NON-NLS-1$

        if (project != null) {

            // createPlainProject always reports that it configured the project, so this runs only
            // when the extension helper returned false.
            if (!configured) {
                projectHelper.configureProject(populator, project, getTargetResource());
            }
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }

            // Give a message
            monitor.subTask(Messages.getString("WebAppProjectWizard.AddingSelectedFeatures")); //$NON-NLS-1$
            // Uses project and the current target resource, so it must run after creation and
            // configuration.
            addSelectedFeatures();
            monitor.worked(5);

            JavaProjectHelper javaHelper = new JavaProjectHelper(project);
            // Offers to add to the classpath the jars the populator collected during configuration
            // and feature setup.
            javaHelper.promptToAddJarsToClasspath(getShell(), populator.getJars(), getTargetResource());

            // Add java settings if RAD or WS7
            if (j2eeHelper != null) {
                addJavaSettingsPostWSAD();
            }

            // Give a message for step two
            monitor.subTask(Messages.getString("WebAppProjectWizard.PublishingToOutput")); //$NON-NLS-1$
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }

            // Runs after the features and Java settings are applied, using the same populator that
            // collected their results.
            projectHelper.updateManifestFile(populator, getTargetResource());
            monitor.worked(5);

            // Finish filling out the java settings
            javaHelper.createLinkFolders(new SubProgressMonitor(monitor, 100));

            // Refresh the project
            project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

            // Reveal the new project
            selectAndReveal(project);

            // Display all the readme's we may have created during the process
            populator.displayReadMeFiles();

            // Switch to the perspective configured for this wizard
            updatePerspective();

            monitor.done();
        }
    }

    private void updatePerspective() {
        // Runs on the UI thread with the element from setInitializationData.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                BasicNewProjectResourceWizard.updatePerspective(configElement);
            }
        });
    }

}
