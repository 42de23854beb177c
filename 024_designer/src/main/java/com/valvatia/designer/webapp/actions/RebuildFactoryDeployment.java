/*
 * Lets the user pick a target WAR file for the current project and then builds a factory
 * deployment WAR there. run opens DeploymentWARPropsWizard, whose single DeploymentWARPropsPage
 * validates the typed or browsed path and exposes it through getWarpath. On Finish the wizard
 * splits that path into folder and file name, adds both to the WizardData the action generates
 * from the project, and hands that data to PublishHelper inside a progress dialog. Cancellation is
 * reported back through the action's cancelUpdate field, and failures through DesignerContext's
 * exception handler.
 */
package com.valvatia.designer.webapp.actions;

import com.valvatia.ServerVersion;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.publish.PublishHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Builds a factory deployment WAR for the current project.
 */
public class RebuildFactoryDeployment extends AbstractRebuildAction {

	/**
	 * Run is called if an enabled action is run
	 */
	public void run(IAction pAction) {
		// get current project
		IProject project = getCurrentProject();

		// With no current project nothing is shown; otherwise the dialog is created before open so
		// its pages and buttons exist when it appears.
		if (project != null) {
			Shell shell = DesignerUIPlugin.getActiveWorkbenchShell();
            DeploymentWARPropsWizard wizard = new DeploymentWARPropsWizard(this, project);
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			dialog.open();
		}
	}
	
	/**
	 * Disabled for the embedded test application server. Otherwise, when both the project's
	 * recorded version and the installed version are known, it is enabled only if they match
	 * exactly, so "6.1" against "6.1.2" disables it; if either version is missing, it stays
	 * enabled.
	 */
	protected boolean isEnabled(IProject project) {

	    String serverType =  getProjProp(project, "wpf.servertype"); 
	    if(serverType != null) {
	    	if (serverType.equals("Embedded Test Application Server")) {
			    return false;
		    }
	    }

	    
	    String projectVersion = ConfigurationProperties.getProjectProperty(project, "valvatia.webapp.version");
        String installVersion = ServerVersion.getCurrentVersion();
	    
        if(projectVersion != null && installVersion != null) {
            if (projectVersion.equals(installVersion)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
	}
    
	/**
	 * Single-page wizard whose Finish builds the WAR; it keeps the action, to generate wizard data
	 * and report cancellation, and the page, to read the chosen path.
	 */
	static class DeploymentWARPropsWizard extends Wizard {

        protected final IProject project;
        DeploymentWARPropsPage propsPage;
        final RebuildFactoryDeployment rebuildAction;

        /**
         * Constructor for DeploymentWARPropsWizard.
         *  
         */
        public DeploymentWARPropsWizard(RebuildFactoryDeployment rebuildAction,IProject project) {
            super();
            this.rebuildAction = rebuildAction;
            this.propsPage = null;

            this.project = project;
            setWindowTitle(Messages.getString("RebuildFactoryDeployment.Build_Factory_Deployment_WAR")); //$NON-NLS-1$

            // The banner image is optional; a malformed URL leaves the wizard with its default
            // page image.
            URL imageURL = null;
            try {
                imageURL = new URL(DesignerWebAppPlugin.getDefault().getBundle()
                        .getEntry("/"), "icons/BowProject.gif"); //$NON-NLS-1$
                ImageDescriptor bannerImage = ImageDescriptor
                        .createFromURL(imageURL);
                setDefaultPageImageDescriptor(bannerImage);
            } catch (MalformedURLException ex) {
                // do nothing if the image url is not there
                // it won't appear as the banner
            }
        }

        /**
         * @see org.eclipse.jface.wizard.IWizard#addPages
         */
        public void addPages() {
            // The page reference is kept so performFinish can read the path; while it is still
            // null, performFinish uses an empty folder and file name.
            propsPage = new DeploymentWARPropsPage(rebuildAction,this.project);
            addPage(propsPage);
        }

        /**
         * @see org.eclipse.jface.wizard.IWizard#performFinish
         */
        public boolean performFinish() {
            // The build steps are wrapped as a workspace runnable, which is then adapted below so
            // a progress dialog can run it.
            IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) {
                    if(monitor == null) {
                        monitor = new NullProgressMonitor();
                    }
                    monitor.beginTask(Messages.getString("RebuildFactoryDeployment.Building_factory_deployment_WAR"), 100); //$NON-NLS-1$
                    // Progress is counted out of 100: 10 here, 50 once the data is ready, and the
                    // rest left to the helper.
                    monitor.worked(10);
                    try {
                        // If no path is given, both stay empty and the helper receives an
                        // empty folder and file name.
                        String dir = "";
                        String filename = "";
                        
                        if(propsPage != null) {
                            String path = propsPage.getWarpath();
                            // The stored path is never null here, because the page starts it as an
                            // empty string and only stores non-null text; trimming drops
                            // surrounding spaces that validation accepted.
                            path = path.trim();
                            if(path != null && path.length() > 0) {
                                // Splits the absolute path into parent folder and file name. On Unix,
                                // "/home/u/app.war" gives folder "/home/u" and file "app.war".
                                File warFile = new File(path).getAbsoluteFile();
                                // A path with no parent, such as a file-system root, leaves both
                                // values empty.
                                if(warFile.getParent() != null) {
                                    dir = warFile.getParent();
                                    filename = warFile.getName();
                                }
                            }
                        }
                        // The action builds the base data from the project, and the two WAR values
                        // are added on top of it.
                        WizardData data = rebuildAction.genWizardDataFromProject(project);

                        data.addValue("factory.deploy.war.filename", filename);
                        data.addValue("factory.deploy.war.folder", dir);
                        
                        monitor.worked(50);

                        // The helper receives the same monitor, so its progress and cancellation
                        // go through the dialog.
                        PublishHelper pubHelper = new PublishHelper(project, null, data, 
                        		false);
                        pubHelper.runDeploymentWARAction(monitor);
                    } catch (InterruptedException ie) {
                        // An interruption is treated as a cancel and reported through the action's
                        // flag, not as an error.
                        rebuildAction.cancelUpdate = true;
                        return;
                    } catch (InvocationTargetException ite) {
                        // The wrapped cause is reported when present; otherwise the wrapper itself
                        // is reported.
                        Throwable original = ite.getTargetException();
                        if (original == null)
                            original = ite;
                        DesignerContext.getInstance().handleException(
                                Messages.getString("RebuildFactoryDeployment.Error_building_factory_deployment_WAR"),
                                original);
                        return;
                    } finally {
                        // Runs on every exit, including the early returns, so the task is always
                        // closed.
                        monitor.done();
                    }
                }

            };
            try {
                IRunnableWithProgress runnableWithProgress = new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) {
                        try {
                            runnable.run(monitor);
                            // After a normal run, the flag records whether the user cancelled in
                            // the progress dialog.
                            rebuildAction.cancelUpdate = monitor
                                    .isCanceled();
                        } catch (CoreException e) {
                            // This run may not throw CoreException, so the exception is wrapped
                            // here and unwrapped again in the handler below.
                            throw new WizardRuntimeException(e);
                        }
                    }
                };
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display
                        .getDefault().getActiveShell());
                dialog.run(true, true, runnableWithProgress);
            } catch (InterruptedException ie) {
                rebuildAction.cancelUpdate = true;
            } catch (Exception e) {
                Throwable visibleException = e;
                // Wrappers may be nested; the loop digs down to the first cause that is not a
                // wrapper, and falls back to the caught exception when a wrapper holds nothing.
                while (visibleException instanceof WizardRuntimeException) {
                    visibleException = ((WizardRuntimeException) visibleException)
                            .getContainedThrowable();
                }
                if (visibleException == null)
                    visibleException = e;
                DesignerContext
                        .getInstance()
                        .handleException(
                                Messages.getString("RebuildFactoryDeployment.Error_building_factory_deployment_WAR"),
                                visibleException);
            }
            // Finish always succeeds, so the wizard closes after a build, a cancel or a reported
            // error.
            return true;
        }


    }

	/**
	 * Single page holding a WAR path text field and a Browse button; isValidPath caches the last
	 * validation result, so isPageComplete revalidates only after a failure.
	 */
	static class DeploymentWARPropsPage extends WizardPage {
		protected final IProject project;
        Text path;
        private String warPath;
        boolean isValidPath;
        private final RebuildFactoryDeployment rebuildAction;

        /**
		 * @param pageName
		 */
		protected DeploymentWARPropsPage(RebuildFactoryDeployment rebuildAction,IProject project) {
			super("DeploymentWARPropsPage");//$NON-NLS-1$
			this.rebuildAction = rebuildAction;
			this.path = null;
            this.warPath = "";
            this.isValidPath = false;
			setTitle(Messages.getString("RebuildFactoryDeployment.Factory_deployment-WAR-properties"));//$NON-NLS-1$
			setDescription(Messages.getString("RebuildFactoryDeployment.Choose_location_and_filename"));//$NON-NLS-1$

			this.project = project;
			setPageComplete(false);
		}

        /**
         * @see org.eclipse.jface.dialogs.IDialogPage#createControl
         */
        public void createControl(Composite parent) {
            Composite comp = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            layout.horizontalSpacing = 10;
            layout.marginHeight = 10;
            layout.marginWidth = 10;
            comp.setLayout(layout);

            Label folderLabel = new Label(comp, SWT.NONE);
            folderLabel.setText(Messages.getString("RebuildFactoryDeployment.WAR_File")); //$NON-NLS-1$

            Composite folderComp = new Composite(comp, SWT.NONE);
            folderComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            GridLayout gl = new GridLayout(2, false);
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            folderComp.setLayout(gl);
            path = new Text(folderComp, SWT.BORDER | SWT.SINGLE);
            GridData gd = new GridData();
            gd.widthHint = 250;
            path.setLayoutData(gd);
            path.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // The default path is set before the modify listener is added, so it is not validated
            // until the container asks whether the page is complete.
            warPath = getInitialWARPath();
            path.setText(warPath);
            path.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // Old messages are cleared before revalidating, and updateButtons makes the
                    // container call isPageComplete again so Finish follows the new text.
                    setMessage(null);
                    setErrorMessage(null);
                    validatePath();
                    getContainer().updateButtons();
                }
            });
            
            Button button = new Button(folderComp, SWT.PUSH);
            button.setText(Messages.getString("RebuildFactoryDeployment.Browse")); //$NON-NLS-1$
            button.addSelectionListener(new SelectionListener() {
                String ret = null;

                public void widgetSelected(SelectionEvent e) {
                    FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell()); 
                    dialog.setText(Messages.getString("RebuildFactoryDeployment.Factory_deployment_WAR")); //$NON-NLS-1$
                    // The dialog opens on the current path; a cancelled dialog returns null and
                    // leaves the text unchanged, while a selection fires the modify listener and
                    // revalidates.
                    dialog.setFileName(path.getText());
                    ret = dialog.open();

                    if (ret != null)
                        path.setText(ret);             
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                }
                
            });
            
            DesignerContext.getInstance().setHelpIDForControl(parent, "build_deployment_war");
            setControl(comp);
        }

        /**
         * Builds the default path from the user's home folder, falling back to the project's
         * WEB-INF/bin/deployment folder when that property is empty. It then adds a separator only
         * if one is missing, followed by the project name and ".war", so home "/home/u" and
         * project "demo" give "/home/u/demo.war".
         */
        private String getInitialWARPath() {
            StringBuffer sb = new StringBuffer(System.getProperty("user.home"));
            if(sb.length() == 0) {
                sb.append(project.getLocation().toOSString());
                sb.append(File.separator);
                sb.append("WEB-INF");
                sb.append(File.separator);
                sb.append("bin");
                sb.append(File.separator);
                sb.append("deployment");
            }
            
            if(sb.lastIndexOf(File.separator) != sb.length() - 1) {
                sb.append(File.separator);
            }
            
            sb.append(project.getName());
            sb.append(".war");
            
            return sb.toString();
        }

        
        /**
         * Checks the text in order: blank text gives a plain message, any character above 127
         * gives an error-level message, a directory is rejected, an existing file is accepted, and
         * any other path must be creatable. Only an accepted path updates warPath and isValidPath,
         * so a rejected edit keeps the previous warPath while the page reports itself incomplete.
         */
        final boolean validatePath() {
            // Cleared first so every early return leaves the cache invalid.
            isValidPath = false;
            String p = path.getText();
            if(p == null || p.trim().length() == 0) {
                setMessage(Messages.getString("RebuildFactoryDeployment.Specify_a_folder_and_filename")); //$NON-NLS-1$
                return false;
            }
            for(int i = 0; i < p.length(); i++) {
                // For example, "café.war" is rejected at the "é".
                if(p.charAt(i) > 127) {
                    setMessage(Messages.getString("RebuildFactoryDeployment.ASCII_Only"), DialogPage.ERROR);
                    return false;
                }
            }
            
            File f = new File(p);
            if(f.isDirectory()) {
                setErrorMessage(Messages.getString("RebuildFactoryDeployment.Specify_a_valid_folder_and_filename")); //$NON-NLS-1$
                return false;
            }
            if(f.exists()) {
                warPath = p;
                isValidPath = true;
                return true;
            }
            // probe that the file can be created at this location
            try {
                // The probe creates the file and deletes it at once, so a missing folder fails
                // with IOException without leaving a file behind. If the file appeared in between,
                // creation returns false and the path is still accepted.
                boolean created = f.createNewFile();
                if(created) {
                    f.delete();
                }
            } catch (IOException ioex) {
                setErrorMessage(Messages.getString("RebuildFactoryDeployment.Specify_a_valid_folder_and_filename")); //$NON-NLS-1$
                return false;
            }
            
            warPath = p;
            isValidPath = true;
            return true;
        }
        
        /**
         * @see org.eclipse.jface.wizard.WizardPage#isPageComplete
         */
        public boolean isPageComplete() {
            // Called by the wizard container, including after each updateButtons.
            return validatePage();
        }

        private boolean validatePage()
        {
            // A cached valid result skips the file-system checks; on failure, focus returns to the
            // text field.
            if (!isValidPath && !validatePath())
            {
                path.setFocus();
                return false;
            }

            return true;
        }

        /**
         * Returns the last accepted path, or the default path set in createControl if no edit has
         * been accepted; the value is not trimmed.
         */
        public String getWarpath() {
            return this.warPath;
        }
    }

		

}
