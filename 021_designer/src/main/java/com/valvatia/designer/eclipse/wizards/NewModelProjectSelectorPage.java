/*
 * Shows the workspace projects that carry the designer nature and lets the user pick the one that
 * will hold the new model. The projects are collected into an array that becomes the list viewer's
 * input, and the inner content provider filters that input again to open, accessible projects. A
 * selection, whether made by the user or chosen at startup, goes through handleSelection. That
 * method passes the project to the NewModel wizard and marks the page complete. At startup a lone
 * candidate is chosen, or else the project behind the workbench's current selection is chosen.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class NewModelProjectSelectorPage extends WizardPage
{
	/**
	 * Viewer input, filtered only by nature; the content provider also drops closed or
	 * inaccessible projects from what is displayed.
	 */
	private IProject[] projects;
	private ListViewer projectList;
	/**
	 * Last project handed to the wizard; handleSelection compares against it by reference so
	 * picking the same project again does not re-notify the wizard.
	 */
	private IProject currentProject = null;
	
	/**
	 * Constructor 
	 */
	public NewModelProjectSelectorPage()
	{
		super("NewModelProjectSelectorPage");
		setTitle(Messages.getString("NewModelProjectSelectorPage.Choose_Project_1")); //$NON-NLS-1$
		setDescription(Messages.getString("NewModelProjectSelectorPage.Select_which_project_will_contain_the_new_model_2")); //$NON-NLS-1$
		// Only handleSelection sets the page complete, once an accessible project has been chosen.
		setPageComplete(false);
	}

	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		
		// available projects group follows
		Label availModelsLabel = new Label(container, SWT.NONE);
		availModelsLabel.setText(Messages.getString("NewModelProjectSelectorPage.Available_Projects_1")); //$NON-NLS-1$
		projectList = new ListViewer(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.SINGLE);
		projectList.setLabelProvider(new LabelProvider()
		{
			public String getText( Object element )
			{
				return ((IProject) element).getName();
			}
		});
		projectList.setContentProvider(new ContentProvider());
		GridData listData = new GridData(GridData.FILL_HORIZONTAL |
						                 GridData.VERTICAL_ALIGN_FILL |
							             GridData.GRAB_VERTICAL);
		// Reserves room for twenty rows, e.g. an item height of 17 pixels gives a height hint of
		// 340.
		listData.heightHint = projectList.getList().getItemHeight() * 20;
		projectList.getList().setLayoutData(listData);
		// Runs before the listener is attached, so the initial setSelection calls fire no event;
		// handleInitialSelection therefore calls handleSelection itself.
		populateProjectList();
		projectList.addSelectionChangedListener(new ISelectionChangedListener() 
				{
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelection(event.getSelection());
			}
		});
		DesignerContext.getInstance().setHelpIDForControl(container, "new_model_wizard"); //$NON-NLS-1$
		setControl(container);
	}

	private void populateProjectList()
	{
		// getNature throws a CoreException for closed projects, and the catch below skips that
		// project instead of aborting the loop.
		IProject[] allProjects = DesignerUIPlugin.getWorkspace().getRoot().getProjects();
		List bstProjects = new ArrayList();
		for (int i=0; i<allProjects.length; i++)
		{
			try
			{
				if (allProjects[i].getNature("com.valvatia.designer.ui.nature") != null) //$NON-NLS-1$
					bstProjects.add(allProjects[i]);
			} 
			catch (Exception e) {}
		}
		this.projects = (IProject[]) bstProjects.toArray(new IProject[bstProjects.size()]) ;
		// Setting the input makes the viewer call ContentProvider.inputChanged, which builds the
		// displayed element array.
		projectList.setInput(this.projects);	
		handleInitialSelection();
	}

	/**
	 * Called when selection changes occur within the page.
	 */
	protected void handleSelection(ISelection s) 
	{
		try {
			// Selections that are not structured are ignored and leave the page state unchanged.
			if (!(s instanceof IStructuredSelection)) {
				return;
			}
	
			// Only the first selected element is used.
			IStructuredSelection selection = (IStructuredSelection)s;
			IProject selectedProject = null;
			for (Iterator iterator = selection.iterator();
				 iterator.hasNext(); ) {
				Object object = iterator.next();
				if (object instanceof IProject) {
					selectedProject = (IProject) object;
				}
				// An inaccessible project is treated as no selection, so the current project and
				// completion state stay as they were.
				if (selectedProject != null && !selectedProject.isAccessible()) {
					selectedProject = null;
				}
				if (currentProject != selectedProject && selectedProject != null) {
					currentProject = selectedProject;
					// enable
					this.setPageComplete(true);
					// The cast expects the hosting wizard to be NewModel; any exception here is
					// swallowed by the catch below.
					NewModel wizard = (NewModel) this.getWizard();
					wizard.setProject(currentProject);
				}
				// Only the first element of the selection is examined.
				break;
			}
		} catch (Exception e) {
		}
	}
		
	protected void handleInitialSelection()
	{	
		try
		{
			IStructuredContentProvider cp = (IStructuredContentProvider) projectList.getContentProvider();
			Object[] elements = cp.getElements(projectList.getInput());
			// With exactly one listed project it is selected automatically, and the method returns
			// without consulting the workbench selection.
			if (elements.length==1 && (elements[0] instanceof IProject))
			{
				if (((IProject)elements[0]).getNature("com.valvatia.designer.ui.nature") != null) //$NON-NLS-1$
				{
					IStructuredSelection ss = new StructuredSelection((IProject)elements[0]);
					projectList.setSelection(ss);
					handleSelection(ss);
				}
				return;
			}
			
			// Otherwise the workbench's active selection decides; any exception along this chain
			// ends the method in the catch with nothing selected.
			ISelection s = PlatformUI.getWorkbench().
							   getActiveWorkbenchWindow().
							   getActivePage().getSelection();
				
			if (!(s instanceof IStructuredSelection))
				return;
			
			IResource selectedResource = null;
			IProject selectedProject = null;
			IStructuredSelection selection = (IStructuredSelection)s;
			for (Iterator iterator = selection.iterator();
				 iterator.hasNext(); ) 
			{
				Object object = iterator.next();
				if (object instanceof IProject)
					selectedProject = (IProject) object;
				// An IProject is also an IResource, so this branch runs for it too, and getProject
				// on a project yields that same project.
				if (object instanceof IResource) {
					selectedResource = (IResource) object;
					selectedProject = selectedResource.getProject();
				} else
				if (object instanceof IAdaptable) {
					selectedResource = ((IAdaptable) object).getAdapter(IResource.class);
					selectedProject = selectedResource.getProject();
				}
				if (selectedProject != null) {
					if (selectedProject.isAccessible() &&
					selectedProject.getNature("com.valvatia.designer.ui.nature") != null) { //$NON-NLS-1$
						IStructuredSelection ss = new StructuredSelection(selectedProject);
						projectList.setSelection(ss);
						handleSelection(ss);
					} else {
						// just select the first one
						String projectName = this.projectList.getList().getItem(0);
						if (projectName != null) {
							ResourcesPlugin.getPlugin();
							selectedProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
							if (selectedProject != null) {
								IStructuredSelection ss = new StructuredSelection(selectedProject);
								projectList.setSelection(ss);
								handleSelection(ss);
							}
						}
					}
				}
				break;
			}
		} catch (Exception e) {
		}
	}
	
	// inner classes follow
	
	private class ContentProvider implements IStructuredContentProvider 
	{
		/**
		 * Starts empty so getElements returns an empty array before any input is set.
		 */
		IProject[] elements = new IProject[0];
		
		public void dispose() {}
	
		public Object[] getElements(Object inputElement) {
			return elements;
		}
	
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
		{
			if (newInput instanceof IProject[])
			{
				List list = new ArrayList();
				IProject[] newProjects = (IProject[]) newInput;
				for (int i=0; i<newProjects.length; i++)
				{
					try 
					{
						// A project is kept only if it is open, accessible and carries the nature;
						// an exception from getNature drops just that project.
						if (newProjects[i].isOpen() && 
							newProjects[i].isAccessible() &&
							(newProjects[i].getNature("com.valvatia.designer.ui.nature") != null)) //$NON-NLS-1$
							list.add(newProjects[i]);
					} catch (Exception e) {}
				}
				this.elements = new IProject[list.size()];
				list.toArray(this.elements);
			} else
				this.elements = new IProject[0];
		}
	}
}
