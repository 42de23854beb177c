/*
 * Adds web-application content to an existing Eclipse project through a wizard, either as a fresh
 * add or as an upgrade of content already in the project. The constructor reads the project's
 * natures, its target folder and the feature sets already installed there, and stores what it
 * finds in wizardData for the pages. isUpgrade, set through setUpgrade, chooses the page set, the
 * branch of the helper's configureProject and the finish steps, so setUpgrade has to be called
 * before addPages and performFinish. performFinish runs internalPerformFinished inside a workspace
 * runnable under a progress dialog, unwraps any failure to report it, and then deploys the
 * project.
 */
package com.valvatia.designer.webapp.wizards.project;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.FeatureSetContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.MonitorTicker;
import com.valvatia.designer.eclipse.wizards.project.IValvatiaProjectConstants;
import com.valvatia.designer.eclipse.wizards.project.JavaProjectHelper;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.TargetFolderPage;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

public class AddWebAppProjectWizard extends WebAppProjectWizard 
{
  /**
   * Read by addPages, the helper's configureProject and internalPerformFinished to choose between
   * the add path and the upgrade path.
   */
  boolean isUpgrade = false;
  TargetFolderPage targetPage;
  /**
   * Feature set IDs found under the target resource. It is an empty array when reading them failed
   * with an IOException, and disableFeatureSet fills it if it is still null.
   */
  private String[] installedSets;
  boolean isModify = false;
  /**
   * isJava and isWebTools come from the project's natures in the constructor. addJavaSettings acts
   * only when the first is true and the second is false.
   */
  boolean isJava = false;
  boolean isWebTools = false;
  boolean isWSADWeb = false;
  IResource targetFolder = null;
  JavaProjectHelper javaHelper;
  public AddWebAppProjectWizard(IProject project)
  {
    this.project = project;
    projectHelper = createHelper();
    javaHelper = new JavaProjectHelper(project);
    // Marks this as an add wizard, so cancel() after a failed finish keeps the existing project.
    wizardData.addValue("wizard.isAddWizard", String.valueOf(true));
    String title = Messages.getString("AddWebAppProjectWizard.Add");
  
    try {
      targetFolder = getTargetResource();
      // If getTargetResource or hasNature throws, the error is reported and any flag not yet set
      // keeps its false default.
      isJava = project.hasNature("org.eclipse.jdt.core.javanature");
      isWebTools = project.hasNature("org.eclipse.wst.common.project.facet.core.nature");
    }
    catch (CoreException e) {
      DesignerContext.getInstance().handleException(
          Messages.getString("AddWebAppProjectWizard.Could_not_get_natures"), e); //$NON-NLS-1$
    }
    // The target folder is stored relative to its project. For example, target "/MyApp/WebContent"
    // with project "/MyApp" gives "/WebContent", and a target that is the project itself gives "".
    if( targetFolder != null )
    {
      String folder = targetFolder.getFullPath().toString();
      String projectname = targetFolder.getProject().getFullPath().toString();
      if( folder.equals(projectname))
        folder = "";
      else if( folder.startsWith(projectname) )
         folder = folder.substring(projectname.length());
      wizardData.addValue("valvatia.designer.project.targetfolder",folder);
    }
    
    setWindowTitle(title);
   
    try{
      IResource target = getTargetResource();
      // On an IOException this becomes an empty array, and only a non-empty result is published as
      // installedFeatureSets.
      installedSets = ResourcePopulator.getInstalledFeatureSets(target);
    }
    catch(IOException ioe)
    {
      installedSets = new String[0];
    }
    if( installedSets != null && installedSets.length > 0 ){
      wizardData.addObject("installedFeatureSets", installedSets);
    }
  }
  protected WebAppProjectHelper createHelper()
  {
    // The template root is the latest installed webapp feature template, with the WAR-relative
    // path appended.
    String templatedirpath = TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp");

    templatedirpath = templatedirpath + IValvatiaProjectConstants.WAR_RELATIVE_PATH;
    WebAppProjectHelper h = new WebAppProjectHelper(wizardData,this,templatedirpath)
    {
      // The project argument is ignored, and the wizard's own project field is used instead. The
      // method always installs HotDeployment, regenerates configs for some versions, and then
      // either sets up update rules (upgrade) or runs the full superclass setup with Java paths
      // (add).
      public void configureProject(ResourcePopulator populator, IProject unused, IResource targetFolder) throws InvocationTargetException, InterruptedException {
        
        populator.addInstallResourceDirectory("DEFAULT", "/WEB-INF/HotDeployment", "HotDeployment");

        boolean generateConfigs = false;
        String version = ConfigurationProperties.getProjectProperty(project, "valvatia.webapp.version");
        if( version.startsWith("6.0.0") || version.startsWith("5.12"))
          generateConfigs = true;
        
        if( generateConfigs ){       
            try {
              DeploymentUtils.generatePortalConfig(wizardData, project.getName());
              DeploymentUtils.generateAppConfig(wizardData, project.getName());
            } catch (RuntimeException e) {
              e.printStackTrace();
            }
          }
        
        if (isUpgrade)
        {
          // Old and new names are set to the same values, so population leaves the project name
          // and web context unchanged.
          populator.setOldProjectName(project.getName(), false);
          populator.setNewProjectName(project.getName(), false);          
          populator.setOldWebContextName(ConfigurationProperties.getWebContextName(project), false);
          populator.setNewWebContextName(ConfigurationProperties.getWebContextName(project), false);
         
          if (isModify) // don't do anything right now
          {
          }
          else
          {
               //  source                           target   
            populator.configureUpdate("WEB-INF", "/WEB-INF", "DEFAULT");
            populator.configureUpdate("PortalContainer", "/WEB-INF/DefaultContainer", "DEFAULT");
            populator.configureUpdate("PortalContainer/xebconfig", "/WEB-INF/xebconfig/default", "DEFAULT");
            populator.configureUpdate("PortalContainer", "/WEB-INF/source", "Source");

            
            // The src folder under DefaultContainer is removed for the Source set, since that
            // content goes to /WEB-INF/source instead.
            populator.configureRemove("PortalContainer", "/WEB-INF/DefaultContainer/src", "Source");
            // The project's own release.xml and app.config are kept rather than replaced by
            // template copies.
            populator.setNoOverwrite("PortalContainer/release.xml");
            populator.setNoOverwrite("PortalContainer/app.config");
          }
        
        }
        else
        {
          // null is passed as the project, and the override's parameter name shows it is not
          // relied on.
          super.configureProject(populator, null, targetFolder);        
          javaHelper.setJavaPaths(populator, project);
          javaHelper.addClassSource(targetFolder);
        }
        
      }
    };
    // This fills wizardData from the existing project's settings before any page reads them.
    h.initalizeDataFromProject(project);
    if( installedSets != null && installedSets.length > 0 ){
      wizardData.addObject("installedFeatureSets", installedSets);
    }
    return h;
  }
    
  
  
  /**
   * The Java output folder is WEB-INF/work/classes, resolved relative to the target resource
   * inside the project.
   */
  final void addJavaSettings() {
    if( isJava && !isWebTools)
    { 
      IResource target = getTargetResource();
      IPath outputpath = projectHelper.getRelativePath(project,target,"WEB-INF/work/classes");
      javaHelper.addJavaSettings(WebAppProjectHelper.getLibs(),WebAppProjectHelper.getContainers(),null,outputpath,target);
    }
  }
  
  
  /**
   * An upgrade shows an information page instead of the feature selection page. The deployment
   * configuration page is always added last.
   */
  public void addPages()
  {
    wizardData.addValue("project.name", project.getName());
    initializeDefaultPageImageDescriptor();
   
    if( !isUpgrade )
      addAdditionalFeaturePage();
    else
    {
      UpgradeInfoPage infoPage = new UpgradeInfoPage(wizardData);
      addPage(infoPage);
    }
    addDeploymentConfigPage();
  }
  
  public boolean canFinish()
  {
   // Finish is enabled only once the deployment configuration page has been reached.
   return  deploymentConfigPage.isPageShowing();
  }
    
  

  public IWizardPage getNextPage( IWizardPage page)
  {
       IWizardPage newPage = null;
       newPage =  super.getNextPage(page);
     
       return newPage;
  }
  /**
   * The installed IDs are merged into the selected set before the superclass acts on it. This
   * expects wizardData to already hold that set and installedSets to be non-null.
   */
  protected void addSelectedFeatures(){
  
    // add the installed features to the selected feature set
    Set selected =  (Set) wizardData.getObject("wizard.features.selected.set");
    for( int i = 0; i < installedSets.length; i++ )
      selected.add(installedSets[i]);
    super.addSelectedFeatures();
  
  }
  
  /**
   * Already installed feature sets are reported as disabled. For example, with installed
   * {"a","b"}, ID "b" gives true and "c" gives false.
   */
  protected boolean disableFeatureSet(String ID)
  {
    if( installedSets == null ){
      try{
        IResource target = getTargetResource();
        installedSets = ResourcePopulator.getInstalledFeatureSets(target);
      }
      catch(IOException ioe)
      {
        installedSets = new String[0];
      }
    }
    for(int i = 0; i < installedSets.length; i++)
    {
      if(installedSets[i].equals(ID) )
        return true;
    }
    return false;
  }
  private void internalPerformFinished(IProgressMonitor monitor, MonitorTicker ticker) throws CoreException, InterruptedException, InvocationTargetException
  {
    // The task has 120 units in all. The ticker, built with this monitor in performFinish, runs on
    // its own thread started below.
    monitor
        .beginTask(Messages.getString("AddWebAppProjectWizard.0"), 120); //$NON-NLS-1$
    monitor.subTask(Messages.getString("AddWebAppProjectWizard.4"));
    Thread thread = new Thread(ticker);
    thread.start();  
  
    monitor.worked(5);
    if (project != null) { 
     
      // Any .valvatia file in the project location is deleted before the project is repopulated.
      File dotValvatia = new File(project.getLocation()+File.separator+".valvatia");
      if( dotValvatia.exists() )
        dotValvatia.delete();  
      // These project files keep their current contents when the populator copies template files.
      List noOverwrite = new ArrayList();
      noOverwrite.add("server.properties"); //$NON-NLS-1$
      noOverwrite.add(".excludeFromServer"); //$NON-NLS-1$
      noOverwrite.add("ExternalModelProperties.xml"); //$NON-NLS-1$
      populator.setNoOverwrite(noOverwrite);      
      // This runs the configureProject override from createHelper, which sets the update rules or
      // the full add setup.
      projectHelper.configureProject(populator, project, getTargetResource());
      if( !isUpgrade )
      {
        monitor.subTask(Messages.getString("AddWebAppProjectWizard.1")); //$NON-NLS-1$
        addSelectedFeatures();
      }
      else
      {
        // reconfigure the installed feature sets
        monitor.subTask(Messages.getString("AddWebAppProjectWizard.5")); //$NON-NLS-1$
        FeatureSetContext context = new FeatureSetContext(populator);
        try{
          
          // The installed sets are read again from disk here, not taken from installedSets. The
          // try covers the whole loop, so one failing feature set skips all the sets after it, and
          // the error ends the finish.
          String[] featureSets = ResourcePopulator.getInstalledFeatureSets(getTargetResource());
          for( int i = 0; i < featureSets.length; i++) {
            // IDs that FeatureManager does not know are skipped.
            IFeatureSet feature = FeatureManager.getInstance().getFeature(featureSets[i].toString());
            if( feature != null ) {
              feature.configureProject(context, project, getTargetResource());
            }
          }
        }catch(Exception e)
        {
          e.printStackTrace();
          throw new InvocationTargetException(e);
        }
      }
      monitor.worked(10);
     
      // offer to add the populated jars to the build path
      if( !isUpgrade )
      {
        // This local helper shadows the field of the same name and is built fresh for the
        // classpath prompt.
        JavaProjectHelper javaHelper = new JavaProjectHelper(project);
        javaHelper.promptToAddJarsToClasspath(getShell(),populator.getJars(),getTargetResource());  
        projectHelper.updateManifestFile(populator,getTargetResource());
      }
      monitor
                    .subTask(Messages.getString("AddWebAppProjectWizard.2")); //$NON-NLS-1$
               
      // check for cancel
     
      if( monitor.isCanceled()  )
        throw new InterruptedException(); 
          
      monitor.worked(5);
      // The refresh makes files written to disk by the populator visible in the workspace.
      project.refreshLocal(IProject.DEPTH_INFINITE, null);
    
      selectAndReveal(project);
      populator.displayReadMeFiles();
  
      // Update the perspective for the active page within the window
      BasicNewProjectResourceWizard.updatePerspective(configElement);
      monitor.done();
    }
  }

  /**
   * Returns the page after the given one, or null when the page is last or not part of this
   * wizard.
   */
  IWizardPage getPostInfoPage(IWizardPage page)
  {
    IWizardPage[] pages = getPages();
    for(int i = 0; i < pages.length; i++)
    {
     if( pages[i] == page && i+1 < pages.length)
     {
       return pages[i+1];
     }
    }
    return null;
  }
 
  public boolean performFinish()
  {
    IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

      public void run(IProgressMonitor monitor)
      {
        // The monitor and 10*1000 are handed to the ticker, which internalPerformFinished runs on
        // a separate thread.
        MonitorTicker ticker = new MonitorTicker(monitor,10*1000);
        try
        {
          internalPerformFinished(monitor, ticker);
        } 
        catch(InterruptedException iex)
        {
            // After cancel() the runnable returns normally instead of throwing.
            cancel();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Other failures are wrapped in WizardRuntimeException so they can leave run(), which
          // declares no checked exceptions here.
          throw new WizardRuntimeException(e);
        } 
      }
    };
    
    try
    {
      IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) {
          try {
            // Workspace.run batches the resource changes made by the runnable into one operation.
            ResourcesPlugin.getWorkspace().run(runnable, monitor);
          } catch (CoreException ce) {
            throw new WizardRuntimeException(ce);
          }
        }
      };
      
      ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
      dialog.run(true, false, runnableWithProgress);
    } catch (InterruptedException ie)
    {
      cancel();
      return false;
    }
    catch( Exception e )
    {
      // Wrappers are peeled until a cause of another type is left. For example,
      // WizardRuntimeException around InvocationTargetException around IOException reports the
      // IOException. If a wrapper yields null, the original exception e is reported.
      Throwable visibleException = e;
      while (true) {
        if (visibleException instanceof WizardRuntimeException) {
          visibleException = ((WizardRuntimeException) visibleException).getContainedThrowable();
        } else if (visibleException instanceof InvocationTargetException) {
          visibleException = ((InvocationTargetException) visibleException).getTargetException();
        } else {
          break;
        }
      }
      if (visibleException == null)
        visibleException = e;
      
      DesignerContext.getInstance().handleException(Messages.getString("AddWebAppProjectWizard.3"),  visibleException); //$NON-NLS-1$
      cancel();
      return false;
    }

    // This is reached only when the dialog returned normally. Deployment runs first, then the
    // global upgrade flag is cleared.
    DeploymentUtils.doDeploy(project,getShell());
    DesignerContext.setInUpgrade(false);
    return true;
  }
  public boolean performCancel()
  {
    // The global upgrade flag is cleared on cancel as well as on finish.
    DesignerContext.setInUpgrade(false);
    return super.performCancel();
  }
  /**
   * Besides setting both upgrade flags, this regenerates the portal and app configs for versions
   * starting with 6.0.0 or 5.12, using the same prefix test as configureProject.
   */
  public void setUpgrade(boolean isUpgraded) {
    this.isUpgrade = isUpgraded;
    DesignerContext.setInUpgrade(isUpgraded);
    boolean generateConfigs = false;
    String version = ConfigurationProperties.getProjectProperty(project, "valvatia.webapp.version");
    if( version.startsWith("6.0.0") || version.startsWith("5.12"))
      generateConfigs = true;
    if( generateConfigs ){
     
      DeploymentUtils.generatePortalConfig(wizardData, project.getName());
      DeploymentUtils.generateAppConfig(wizardData, project.getName());
    }
    
  }
 

}
