/*
 * Removes web application support from a project through a wizard. The action is enabled only for
 * projects with the webapp nature, and run opens a RemoveWizard for the current project. The
 * wizard shows a confirmation page and a feature-list page. On finish it strips the webapp Java
 * settings, removes the webapp feature's resources, drops two natures and calls
 * realizeFirstProject before handing off to the superclass finish. Failures are reported through
 * DesignerContext's exception handler and make finish return false.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.actions.AbstractAdaptableProjectAction;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.AbstractFeatureListPage;
import com.valvatia.designer.eclipse.wizards.AbstractRemoveFeatureWizard;
import com.valvatia.designer.eclipse.wizards.project.JavaProjectHelper;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.project.WebAppProjectHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
  * Action delegate for removing the WebApp project nature.
  *
 */
public class RemoveWebAppProject extends AbstractAdaptableProjectAction {
	
    public void run(IAction action) {
    	
        IProject project = getCurrentProject();
        
        // With no resolvable project the action does nothing.
        if (project != null) {
            // The active workbench window's shell parents the dialog.
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            
            RemoveWizard wizard = new RemoveWizard(project);
            
            WizardDialog dialog = new WizardDialog(shell, wizard);
            
            dialog.create();	// might not be needed
            // A JFace WizardDialog is modal by default, so this blocks until the wizard finishes
            // or is cancelled.
            dialog.open();
            
        }

    }
        
    /**
     * Returns false for a null project and for any exception from hasNature, such as a
     * CoreException for a closed or missing project.
     */
    protected boolean isEnabled(IProject project) {
        
        if(project == null) return false;
        
		try {
			return project.hasNature("com.valvatia.designer.webapp.nature");
		} catch (Exception ex) {
			return false;
		}
    }
    
	/**
	 * The project field used below is set by the superclass constructor, so every step acts on the
	 * project passed in.
	 */
	static class RemoveWizard extends AbstractRemoveFeatureWizard {
		
    	public RemoveWizard(IProject project) {
			super(project);
		}
    	
    	public String getTitle() {
    		return Messages.getString("RemoveWebAppProject.Title");
    	}
    	
    	
    	
    	/**
    	 * The webapp nature goes first and the ui nature second; if the first removal throws, the
    	 * second is not tried and the error is reported before returning false.
    	 */
    	private boolean removeNature() {
        
    		try {
    			
    			JavaProjectHelper.removeNature(project, "com.valvatia.designer.webapp.nature");
    			JavaProjectHelper.removeNature(project, "com.valvatia.designer.ui.nature");
			
    			return true;
                
    		} catch (CoreException ex) {
		    
    			DesignerContext.getInstance().handleException(Messages.getString("RemoveWebAppProject.Error_removing_project_nature"), ex);
    			return false;
    		}                        
        }

    	/**
    	 * Order is Java settings, resources, natures, realizeFirstProject, then the superclass
    	 * finish; a failed nature removal stops before the last two steps.
    	 */
    	public boolean performFinish() {

        	ResourcePopulator rp = new ResourcePopulator();

        	try { 
        		            		           		
                    // Its filesystem location is also the base path for depopulating the feature's
                    // resources.
                    IResource target = getInstallResource();            
                    
                    // invoke the remove method on the java project
                    
                    JavaProjectHelper javaHelper = new JavaProjectHelper(project);
                    
                    // Library, container and source lists all come from WebAppProjectHelper, so
                    // only the webapp entries are removed.
                    javaHelper.removeJavaSettings(WebAppProjectHelper.getLibs(), WebAppProjectHelper.getContainers(), WebAppProjectHelper.getSource(), project, target);
                    
                    rp.depopulateResource(target, "com.valvatia.feature.webapp", target.getLocation().toOSString());     
                    
                    // remove webapp nature
                    
                    if (!this.removeNature()) return false;
                    
                    // Runs only after both natures are gone.
                    ConfigurationProperties.getInstance().realizeFirstProject();
                    
					return super.performFinish();
               
        	} catch (Exception ex) {

        		// The localized message is followed directly by the feature id, with no separator
        		// added.
        		DesignerContext.getInstance().handleException(new StringBuffer().
        			append(Messages.getString("RemoveWebAppProject.Could_not_remove_feature_set")).
        			append("com.valvatia.feature.webapp").toString(), ex);
        		return false;
        	}
    	}

		/**
    	 * Get the banner image from the plugin's install location.
    	 */
    	protected void initializeDefaultPageImageDescriptor() {
	        URL imageURL = null;

	        try {
	            // The icon path is resolved relative to the bundle's root entry.
	            imageURL = new URL(DesignerWebAppPlugin.getDefault().getBundle().getEntry("/"), "icons/BowProject.gif"); //$NON-NLS-1$
	            ImageDescriptor bannerImage = ImageDescriptor.createFromURL(imageURL);
	            // If the URL is malformed, no default image is set and the wizard still opens.
	            setDefaultPageImageDescriptor(bannerImage);
	        }
	        catch (MalformedURLException ex) {
	            //ignore
	        }    		
    	}

    	public void addPages() {
     		// The image is set before any page is added.
     		initializeDefaultPageImageDescriptor();
    		String cmsg = Messages.getString("RemoveWebAppProject.This_will_remove_WebApp_support_Are_you_sure");  //$NON-NLS-1$
    		addPage(createConfirmationPage(Messages.getString("RemoveWebAppProject.Remove_WebApp"), Messages.getString("RemoveWebAppProject.ConfirmDescription"), cmsg)); //$NON-NLS-2$ //$NON-NLS-1$
    		String fmsg = Messages.getString("RemoveWebAppProject.These_are_additional_Feature_Sets_curently_installed"); //$NON-NLS-1$
			String nomsg = Messages.getString("RemoveWebAppProject.There_are_no_additional_Feature_Sets"); //$NON-NLS-1$
    		// Passes both the message for listing installed feature sets and the message for when
    		// there are none.
    		addPage(createFeatureListPage(new AbstractFeatureListPage.DefaultFilter(), Messages.getString("RemoveWebAppProject.Remove_Addition_Feature_Sets"), fmsg, nomsg)); //$NON-NLS-1$
    	}    	
	}
}
