/*
 * Lets the user choose which feature sets are installed in a project's web content folder, then
 * applies the difference on OK. createContents builds a ModifyFeatureListPage from a filter,
 * message provider and feature-set provider. It also records the IDs installed when the page
 * opened and adds a checkbox that sets doRefresh. performOk calls doStore, which runs storeValues
 * as a workspace runnable under a progress dialog. storeValues configures newly selected features
 * (or every selected one when refreshing) and offers their jars for the classpath. It then
 * depopulates deselected features, fixes the classpath and redeploys if anything was configured.
 */
package com.valvatia.designer.webapp.properties;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.FeatureSetContext;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;
import com.valvatia.designer.eclipse.wizards.AbstractFeatureListPage;
import com.valvatia.designer.eclipse.wizards.ModifyFeatureListPage;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.eclipse.wizards.project.JavaProjectHelper;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.eclipse.wizards.project.WizardRuntimeException;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.dialogs.DialogHelper;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.generation.BuilderManager;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

public class ValvatiaFeaturePropertySheet extends PropertyPage {

	/**
	 * Shared with the feature page; storeValues reads the user's choice from it under
	 * "wizard.features.selected.set".
	 */
	private WizardData data;

    /**
     * Feature IDs installed when the page opened; empty if reading them failed. storeValues
     * compares the selection against this list.
     */
    private String[] originalIds;
    
    /**
     * Mirrors the checkbox; when true, already installed features are configured again.
     */
    private boolean doRefresh = false;

    /**
     * Domain the filter tests compatibility against; getSets overwrites it with the project's
     * current domain.
     */
    protected String domain = "com.valvatia.feature.webapp";

    /**
     * Hides IDs the FeatureManager does not know and shows only feature sets compatible with the
     * current domain.
     */
    protected boolean showFeatureSet(String ID) {
        IFeatureSet fset = FeatureManager.getInstance().getFeature(ID);
        if (fset == null) {
            return false;
		}
		return fset.isCompatible(domain);
	}

	/**
	 * Never disables an entry here; subclasses may override to grey out items.
	 */
	protected boolean disableFeatureSet(String ID) {
		return false;
	}

	protected Control createContents(Composite parent) {

		AbstractFeatureListPage.Filter setfilter = 
			new AbstractFeatureListPage.Filter() {
			public boolean accept(String ID) {
				return showFeatureSet(ID);
			}
			public boolean disable(String ID) {
				return disableFeatureSet(ID);
			}
		};

		AbstractFeatureListPage.MessageProvider mp = 
			new AbstractFeatureListPage.MessageProvider() {
			public String getMessage() {
				return Messages.getString("ValvatiaFeaturePropertySheet.0"); //$NON-NLS-1$
			}

			public String getNoItemsMessage() {
				return Messages.getString("ValvatiaFeaturePropertySheet.1"); //$NON-NLS-1$
			}			
		};

		AbstractFeatureListPage.FeatureSetProvider fp = 
			new AbstractFeatureListPage.FeatureSetProvider() {
			public String[] getSets() {
				try {
                    // Updating the field here keeps the filter's compatibility check on the same
                    // domain the list was built from.
                    domain = ConfigurationProperties.getInstance().getCurrentProjectDomain();

					IFeatureSet[] fs =
						FeatureManager.getInstance().getFeatures(new String[] { domain });

					String[] ids = new String[fs.length];
					for (int i = 0; i < fs.length; i++) {
						ids[i] = fs[i].getID();
					}
					
					return ids;
				} catch (Exception e) {
					return new String[0];
				}
			}
		};

		data = new WizardData();
		IProject project = (IProject)getElement();
		IResource webContent = DeploymentUtils.getWebContentDir(project);

		ModifyFeatureListPage featurePage = new ModifyFeatureListPage(project, setfilter, 
			Messages.getString("ValvatiaFeaturePropertySheet.2"), mp, fp, data, webContent); //$NON-NLS-1$
		
		Control control = featurePage.createContents(parent);
	
	    try {
            // On IOException the installed set is never put into data, and originalIds becomes
            // empty, so every selected feature is treated as new.
            originalIds = com.valvatia.designer.eclipse.util.ResourcePopulator.getInstalledFeatureSets(webContent);
            Vector installed = new Vector();
            for (int i = 0; i < originalIds.length; i++)
            {
                installed.add(originalIds[i]);
            }
		    data.addObject("wizard.features.installed.set", installed);
        }
        catch(IOException e)
        {
            originalIds = new String[0];
        }
        
        // add a checkbox at the bottom of the page that forces installed
        // features to be configured again
        
        Composite cbxComposite = new Composite(parent, SWT.NONE);
        cbxComposite.setLayout(new GridLayout(2, false));
        final Button refreshCbx = new Button(cbxComposite, SWT.CHECK | SWT.LEFT);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);        
        refreshCbx.setLayoutData(gd);
        // The listener copies the checkbox state into doRefresh on each selection.
        refreshCbx.addSelectionListener(new RefreshButtonListener(this, refreshCbx));
        DialogHelper.createLabel(cbxComposite, Messages.getString("ValvatiaFeaturePropertySheet.3")); //$NON-NLS-1$
        
		return control;
	}
	
    private static class RefreshButtonListener extends SelectionAdapter
    {
        private Button control;
        
        /** The sheet */
        private final ValvatiaFeaturePropertySheet sheet;
        
        RefreshButtonListener(ValvatiaFeaturePropertySheet sheet, Button control)
        {
            this.sheet = sheet;
            this.control = control;
        }
        
        public void widgetSelected(SelectionEvent e)
        {
            sheet.doRefresh = control.getSelection();
        }
    }

/**
 * Apply does nothing; changes are applied only by OK.
 */
protected void performApply() {
	}

	public boolean performOk() {
        return doStore();
    }

	/**
	 * Returns false, keeping the dialog open, when the user cancels or any step fails;
	 * DesignerContext reports the failure.
	 */
	public boolean doStore() {
		IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
			// A null monitor is replaced so storeValues can report progress unconditionally.
			public void run(IProgressMonitor monitor) { 
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				storeValues(monitor);
				monitor.done();
			}
		};
		
		try {
            IRunnableWithProgress runnableWithProgress = 
            	new IRunnableWithProgress() {
            	public void run(IProgressMonitor monitor) {
					try {
						// The upgrade flag is set only for the workspace run and is cleared in
						// finally even when it fails.
						DesignerContext.setInUpgrade(true);
						ResourcesPlugin.getWorkspace().run(runnable, monitor);
					}
					catch(Exception ce) {
						// Wrapped in the unchecked WizardRuntimeException because this run method
						// declares no checked exceptions.
						throw new WizardRuntimeException("", ce); //$NON-NLS-1$
					}
					finally {
						DesignerContext.setInUpgrade(false);
					}
            	}
            };
			ProgressMonitorDialog dialog = 
				new ProgressMonitorDialog(Display.getDefault().getActiveShell());
            dialog.run(true, true, runnableWithProgress);
		}
		catch(InterruptedException ie) {
			//Action was cancelled.  No error needs to be reported.
			return false;
		}      
		catch(Exception e) {
			// Unwraps nested WizardRuntimeExceptions so the user sees the root cause; for example
			// WizardRuntimeException(WizardRuntimeException(IOException)) becomes the IOException.
			// If a wrapper holds nothing, it falls back to e.
			Throwable visibleException = e;
			while (visibleException instanceof WizardRuntimeException) {
				visibleException = ((WizardRuntimeException)visibleException).
					getContainedThrowable();
			}
			if (visibleException == null)
				visibleException = e;

			DesignerContext.getInstance().handleException(
				"", visibleException); //$NON-NLS-1$
			return false;
		}
	
		return true;
	}

	/**
	 * Needs createContents to have set data and originalIds.
	 */
	private void storeValues(IProgressMonitor monitor) {
		IProject project = (IProject)getElement();
		IResource webContent = DeploymentUtils.getWebContentDir(project);
		Set selected = (Set)data.getObject("wizard.features.selected.set");
		Object[] ids = (data != null) ? selected.toArray() : new String[0];
		
		ResourcePopulator rp = new ResourcePopulator();
        // Both arrays are filled from index 0, and the first null marks the end of the filled
        // part.
        String[] unchangedFeature = new String[originalIds.length];
        String[] removedFeature = new String[originalIds.length];
        int cur = 0;

	    IFeatureSet feature;
        FeatureSetContext context = new FeatureSetContext(rp);
        
        // Total work is 110 units: 10 reported now and up to 100 spread over the selected and
        // removed features.
        monitor.beginTask("", 110); //$NON-NLS-1$
		
		monitor.worked(10);

        boolean proceed = true;
        int partwork = 100;
        boolean changed = false;
	    if (ids.length > 0) {
            // Integer division: with 3 selected IDs, 100/3 = 33 and 33/4 = 8, so each ID reports
            // 16 units. Above 25 IDs partwork is 0.
            partwork = partwork/ids.length/4;
      
            // Resource refreshing is switched off for the loop and restored afterwards.
            boolean saveRefresh = rp.getRefreshResources();
            rp.setRefreshResources(false);
            //Force the resource populator to not refresh
		    for (int i = 0; (i < ids.length) && proceed; i++) {
				monitor.worked(partwork);
				 
                //determine if the feature need be reexecuted -- don't unless we need to
                String idVal = ids[i].toString();
                boolean found = false;
                // A selected ID that was already installed is recorded in unchangedFeature and
                // counted by cur.
                for (int x = 0; x < originalIds.length; x++)
                {
                    if(idVal.equals(originalIds[x]))
                    {
                        found = true;
                        unchangedFeature[cur++] = idVal;
                        break;
                    }
                }
                // New features are always configured; installed ones only when the refresh
                // checkbox is ticked.
                if (!found || doRefresh)
                {
				    feature = FeatureManager.getInstance().getFeature(idVal);
				    if (feature != null)
                    {
					    try {                            
							feature.configureProject(context, project, webContent);
							changed = true;
						}
                        catch(InterruptedException ie) {
							proceed = false;
						}
						catch(Exception e) {
							// Any other failure aborts storeValues and reaches doStore wrapped in
							// a WizardRuntimeException.
							throw new WizardRuntimeException("", e); //$NON-NLS-1$
						}
					}
			    }

                monitor.worked(partwork);
		    }

            rp.setRefreshResources(saveRefresh);
            Collection jars;
		    // The jar prompt appears only if some feature was configured and the populator
		    // collected jars.
		    if (changed && !rp.getJars().isEmpty()) {
			    jars = rp.getJars();
                // When refreshing, three named jars are dropped from the collection before the
                // prompt.
                if (doRefresh)
                {
                    // when refreshing, leave these jars out of the classpath prompt
                    if (jars.contains("WEB-INF/lib/NCSO.jar")) jars.remove("WEB-INF/lib/NCSO.jar");
                    if (jars.contains("WEB-INF/lib/wc50.jar")) jars.remove("WEB-INF/lib/wc50.jar");
                    if (jars.contains("WEB-INF/lib/jakarta-poi.jar")) jars.remove("WEB-INF/lib/jakarta-poi.jar");
                }
			    JavaProjectHelper javaHelper = new JavaProjectHelper(project);
			    javaHelper.promptToAddJarsToClasspath(getActiveShell(), jars, webContent);
		    }
	    }

        // look to see if any of the originalIds were removed from the config
        if (cur < originalIds.length)
        {
            int curRemove = 0;
            for (int i = 0; i < originalIds.length; i++)
            {
                String oVal = originalIds[i].toString();
                boolean found = false;
                for (int x = 0; x < unchangedFeature.length; x++)
                {
                    // Reaching the first unfilled slot means oVal was not kept.
                    if(unchangedFeature[x] == null)
                    {
                        break;
                    }
                    
                    if(oVal.equals(unchangedFeature[x]))
                    {
                        found = true;
                        break;
                    }
                }
                
                // not kept, so it was removed
                if (!found) removedFeature[curRemove++] = oVal;
            }
            
            // For each removed feature, depopulates its resources, reloads builder definitions and
            // removes the jars it dropped from the raw classpath.
            for (int del = 0; del < removedFeature.length; del++)
            {
                monitor.worked(partwork);
                if(removedFeature[del] == null) {
					break;
				}

    			try {
    			    rp.depopulateResource(getInstallResource(), removedFeature[del],
                        project.getLocation().toOSString());
    			    BuilderManager.getManager().getBuilderDefs(true);
                    
                    //Remove the jars that were removed from the classpath
                    JavaProjectHelper javaHelper = new JavaProjectHelper(project);
                    List jars = rp.getRemovedJars();
                    String[] jarsArray = (String[])jars.toArray(new String[jars.size()]);
                    IClasspathEntry[] cpEntries = 
                        javaHelper.removeClasspathEntries(jarsArray, new String[0],
                        null, project, getInstallResource());
                    IJavaProject jProject = JavaCore.create(project);
                    // The rebuilt classpath keeps the project's existing output location.
                    jProject.setRawClasspath(cpEntries, jProject.getOutputLocation(), null);
    			}
    			catch(Exception e) {
    				throw new WizardRuntimeException(
    					Messages.getString("AbstractRemoveFeatureWizard.1"), e); //$NON-NLS-1$
    			}                
            }            

            monitor.worked(partwork);
        }
		
		// If changed at least one feature, then immediately do a re-deployment
		if (changed)
		{
			try 
			{
				// Deployment runs through the standard display's syncExec because storeValues runs
				// inside the progress runnable.
				DesignerUIPlugin.getStandardDisplay().syncExec(new Runnable() {
					public void run() {
						DeploymentUtils.doDeploy(project, Display.getDefault().getActiveShell());
					}
				});
			
				// Refreshes the whole project tree so the workspace sees the files the deployment
				// and features wrote.
				project.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch(Exception e)
			{
				// Deployment or refresh failures are only printed; storeValues still completes
				// normally.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The same web content folder that features were configured into; removals depopulate from it.
	 */
	public IResource getInstallResource() {
		IProject project = (IProject)getElement();
		return DeploymentUtils.getWebContentDir(project);
	}

	protected void disableControl(Control control){
		Color bkgdColor = control.getParent().getBackground();
		if (control instanceof Composite){
			Control[] children = ((Composite)control).getChildren();
			for (int i = 0; i < children.length; i++){
				if(children[i] instanceof Composite){
					disableControl(children[i]);
				} else {
					children[i].setEnabled(false);
					if (children[i] instanceof Text  ||children[i] instanceof Combo ){
						children[i].setBackground(bkgdColor);
					}
				}
			}
			control.setEnabled(false);
		} else {
			control.setEnabled(false);
			if (control instanceof Text  ||control instanceof Combo ){
				control.setBackground(bkgdColor);
			}
		}
	}
	
	/**
	 * Returns null when no workbench shell can be obtained; the classpath prompt then receives a
	 * null shell.
	 */
	private Shell getActiveShell() {
		try {
			return DesignerUIPlugin.getActiveWorkbenchShell();
		}
		catch(Exception noShell) {
			//Platform probably not started
			return null;
		}
	}
}
