/*
 * Removes installed feature sets from a project. The feature list page built here lists sets
 * reported as installed under the install resource. It registers its selected id set in the shared
 * WizardData under PROP_SELECTED_SETS, and the confirmation page shares the same data object. On
 * finish the wizard first asks the user to confirm each selected feature that has more than one
 * category. It then removes each feature inside a workspace runnable under a progress dialog,
 * fetches builder definitions again and strips the removed jars from the Java classpath. Failures
 * are wrapped in WizardRuntimeException and unwrapped again before being reported.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.project.JavaProjectHelper;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.generation.BuilderManager;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Common code for a remove feature wizard.
 *
 */
public abstract class AbstractRemoveFeatureWizard extends Wizard {

  protected final IProject project;
  protected final WizardData data;
  
  public AbstractRemoveFeatureWizard(IProject project){
    this.project = project;
    setWindowTitle(getTitle());
    // One WizardData per wizard; every page made by the create methods below receives this same
    // object, which is how the selection reaches performFinish.
    this.data = new WizardData();
  }
  
  /**
   * Return the window title to use.
   * 
   * @return the window title
   */
  public abstract String getTitle();
  
  /**
   * Return the resource indicating the build path target.
   * This defaults to the project, but may be overridden to supply
   * an overriding build path resource.
   */
  public IResource getInstallResource(){
    // Falls back to the project itself; a non-empty target folder property redirects to that
    // folder, e.g. a value of "web" yields project.getFolder("web").
    IResource fromResource = project;
    try{
      String relativeTarget = ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder");
      if(relativeTarget!=null){
        if(relativeTarget.length()>0) {
          fromResource = project.getFolder(relativeTarget);
        }
      }
      // Keeps the result non-null so callers always get a resource to pass on.
      if(fromResource==null){
        fromResource = project;
      }
    }catch(Exception e){
      // On any failure the error is reported and whatever resource was already assigned, at least
      // the project, is still returned.
      DesignerContext.getInstance().handleException(Messages.getString("AbstractRemoveFeatureWizard.Could_not_resolve_target_directory"), e);
    }
    return fromResource;
  }
  
  /**
   * Creates confirmation page.
   * @param title Title of the page
   * @param description Description of page.
   * @param message Confirmation Page.
   * @return The generated page
   */
  protected IWizardPage createConfirmationPage(String title, String description, String message) {
    return new ConfirmationPage(title, description, message, data);
  }
  
  /**
   * Creates the feature set listing page.
   * @param filter A filter on which elements to display.
   * @param title The page title
   * @return The created page.
   */
  protected IWizardPage createFeatureListPage(AbstractFeatureListPage.Filter filter, 
                                              final String title, final String message, 
                                              final String noItemsMessage) {
    AbstractFeatureListPage.MessageProvider mp = new AbstractFeatureListPage.MessageProvider() {
      public String getMessage() {
        return message;
      }

      public String getNoItemsMessage() {
        return noItemsMessage;
      }
    };
    // Queried on each call, so the list reflects what is currently installed; any exception yields
    // an empty array, which the page treats as having no items.
    AbstractFeatureListPage.FeatureSetProvider fp = new AbstractFeatureListPage.FeatureSetProvider() {
      public String[] getSets() {
        try {
          return ResourcePopulator.getInstalledFeatureSets(getInstallResource());
        } catch (Exception e) {
          return new String[] {};
        }
      }
    };
    // Stored before the page is constructed so the page can read the flag from the shared data.
    data.addValue(AbstractFeatureListPage.REMOVE_FLAG, String.valueOf(true));
    RemoveFeatureListPage flp = new RemoveFeatureListPage(project, filter, title, mp, fp, data);
    // Replaces the description that the AbstractFeatureListPage constructor sets.
    flp.setDescription(Messages.getString("AbstractRemoveFeatureWizard.FeatureDesc")); //$NON-NLS-1$
    return flp;
  }
  

  /**
   * Shows a single label in a one-column composite; validatePage always returns true, so this page
   * never blocks navigation.
   */
  protected static class ConfirmationPage extends ValvatiaWizardPage{
   
    String message;
    
    public ConfirmationPage(String title, String description, String message, WizardData data) {
      super(title, data);
      setDescription(description);
      this.message = message;
    }

	protected boolean validatePage() {
	  return true;
	}
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
      Composite comp = createComposite(parent, 1);
      createLabel(comp, message);
      setControl(comp);
    }
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  public boolean performFinish() {
    // Warn user if they are deleting feature with multiple categories.
    // Return false to avoid deleting it, close wizard, and go back to content explorer view.
    if (!showCategoryWarning()) {
      return false;
    }

    final IWorkspaceRunnable runnable = new IWorkspaceRunnable() {

      /**
       * Removes the selected features and their jars from the classpath.
       */
      public void run(IProgressMonitor monitor) {
        if (monitor == null) {
          monitor = new NullProgressMonitor();
        }
        // 110 units in total: 10 reported up front and 100 shared among the selected features.
        monitor.beginTask(Messages.getString("AbstractRemoveFeatureWizard.0"), 110); //$NON-NLS-1$
        monitor.worked(10);
        
        // The list page's constructor put this set into the data, so it holds whatever the user
        // ticked.
        Set selected = (Set)data.getObject(AbstractFeatureListPage.PROP_SELECTED_SETS);
        Object[] ids = data != null ? selected.toArray() : new String[0];
        
        ResourcePopulator rp = new ResourcePopulator();
        boolean ok = true;
        if (ids.length > 0) {

          // Integer division, e.g. 3 ids give 33 per feature and 16 per half, so 96 of the 100
          // units are reported before done(); with more than 100 ids each step is 0.
          int workedSize = 100/ids.length;
          int halfwork = workedSize/2;
          for (int i = 0; i < ids.length; i++) {
            monitor.worked(halfwork);
            //  remove the feature
            try {
              // Deletes the feature's resources from the install resource, passing the project's
              // file system location as an OS path.
              rp.depopulateResource(getInstallResource(), ids[i].toString(),project.getLocation().toOSString());
                       
              // Done after each removal and before the classpath update.
              BuilderManager.getManager().getBuilderDefs(true);
                      
              // remove the classpath references to the removed jar files
              JavaProjectHelper javaHelper = new JavaProjectHelper(project);
              // Jars the populator reports as removed; their classpath entries are dropped next.
              List jars = rp.getRemovedJars();
              String[] jarsArray = (String[]) jars.toArray(new String[jars.size()]);
              
              // Produces the remaining entries, which become the new raw classpath while the
              // existing output location is kept.
              IClasspathEntry cpEntries[] = javaHelper.removeClasspathEntries(jarsArray,
                                                                      new String[0],
                                                                      null,
                                                                      project,
                                                                      getInstallResource());
              
              IJavaProject jProject = JavaCore.create(project); 
              jProject.setRawClasspath(cpEntries, jProject.getOutputLocation(), null);  
              
            } catch (Exception e) {
              // Any failure aborts the loop; features already processed stay removed and later
              // ones are not touched.
              throw new WizardRuntimeException(Messages.getString("AbstractRemoveFeatureWizard.1"), e); //$NON-NLS-1$
            }
            monitor.worked(halfwork);
          }
        }
        monitor.done();
      }
    };
    
    try {
      final IRunnableWithProgress op = new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) {
          try {
            // Running through the workspace batches the resource changes; checked failures are
            // wrapped so they can leave IRunnableWithProgress.run.
            ResourcesPlugin.getWorkspace().run(runnable, monitor);
          } catch (Exception ce) {
            throw new WizardRuntimeException(Messages.getString("AbstractRemoveFeatureWizard.2"), ce); //$NON-NLS-1$
          }
        }
      };
      ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
      // Runs forked and cancelable; cancelling surfaces as InterruptedException, which ends the
      // wizard with false and no error dialog.
      dialog.run(true, true, op);
    }catch (InterruptedException ie) {
      return false;
    } catch (Exception e) {
      Throwable visibleException = e;
      // Exceptions may arrive wrapped twice, once by the workspace runnable and once by op, so the
      // loop unwraps down to the first non-wrapper cause.
      while (visibleException instanceof WizardRuntimeException) {
        visibleException = ((WizardRuntimeException) visibleException).getContainedThrowable();
      }
      // If the innermost wrapper held no cause, the original exception is reported instead.
      if (visibleException == null) visibleException = e;
      DesignerContext.getInstance().handleException(Messages.getString("AbstractRemoveFeatureWizard.3"), visibleException); //$NON-NLS-1$
      return false;
    }
    return true;
  }
  
  
  /**
   * Returns false as soon as the user declines any warning; it returns true when every warning is
   * accepted or no selected feature spans several categories.
   */
  private boolean showCategoryWarning() {

    Set selected = (Set)data.getObject(AbstractFeatureListPage.PROP_SELECTED_SETS);
    for (Iterator it = selected.iterator(); it.hasNext();) {
      String id = (String) it.next();
      IFeatureSet fset = FeatureManager.getInstance().getFeature(id);
      // Ids unknown to FeatureManager are skipped without a warning.
      Set cats = fset != null ? fset.getCategories() : null;
      if (fset != null && 
          cats != null &&
          cats.size() > 1) {
        // issue a warning
        String msg = "\"" + fset.getName() + "\"" + 
          Messages.getString("AbstractRemoveFeatureWizard.5");
        for (Iterator it2 = cats.iterator(); it2.hasNext();) {
          msg += ((String) it2.next()) + (it2.hasNext() ? 
            Messages.getString("AbstractRemoveFeatureWizard.comma") : ""); //$NON-NLS-1$
        }
        msg += Messages.getString("AbstractRemoveFeatureWizard.sure_remove");
        String[] labels = {Messages.getString("AbstractRemoveFeatureWizard.yes"),
            Messages.getString("AbstractRemoveFeatureWizard.no")};
        // The Yes label is index 0 and is also the default button.
        MessageDialog dlg = new MessageDialog(getShell(),
                              Messages.getString("AbstractRemoveFeatureWizard.remove_confirm_title"),
                              null, // icon
                              msg, 
                              MessageDialog.WARNING,
                              labels,
                              0);
        int i = dlg.open();
        // Any result other than 0, including closing the dialog, counts as No.
        if (i != 0) {
          return false;
        }
      }
    }
    return true;
  }
}
