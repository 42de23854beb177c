/*
 * Shows the profile sets of the current project as a tree, with a read-only project combo above
 * it. Choosing a project in the combo hands it to ConfigurationProperties and reloads the tree
 * from ProfileSetAccess. A project change made elsewhere arrives through projectChanged and does
 * the same reload. Double-click and the Open action open leaf nodes in ProfileSetEditor, and
 * activating such an editor selects its node back in the tree. A workspace listener reloads the
 * tree when a removed .xml or .pset file is seen. createPartControl builds access, viewer and
 * projectList, so it must run before the other methods that use them.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dialogs.profiles.ProfileSetDescriptionContentProvider;
import com.valvatia.designer.dialogs.profiles.ProfileSetDescriptionLabelProvider;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor;
import com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditorInput;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.profiles.ProfileSetAccess;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.ProfileSetContextManager;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.ViewPart;

public class ProfileSetNavigator 
	extends ViewPart
	implements ConfigurationProperties.CurrentProjectChangeListener {

	// connection to the model
	//
	ProfileSetAccess	access;

	// the tree viewer
	//
	TreeViewer viewer;

	// actions...
	//
	Action actionOpen;
	Action actionRefresh;
	Action actionDelete;
	
	/**
	 * Kept so that dispose can unregister it from the page; it is null until addPartListener runs
	 * and null again after dispose.
	 */
	IPartListener	partListener;

	/**
	 * Kept so that dispose can remove it from the workspace; it is null until
	 * addResourceChangeListener runs and null again after dispose.
	 */
	IResourceChangeListener	resourceListener;

	// ctor
	//
	public ProfileSetNavigator () {
		super ();
	}
	
	/**
	 * Called from createPartControl after the viewer has its content provider, because
	 * partActivated casts that provider to ProfileSetDescriptionContentProvider.
	 */
	void addPartListener () {
		// this is to handle synching back from editor to navigator
		//
		partListener = new IPartListener () {
			public void partActivated (IWorkbenchPart part) {
				// when an editor is activated, select the corresponding element in the navigator...
				if (part instanceof ProfileSetEditor) {
					// Assumes the input of every ProfileSetEditor is a ProfileSetEditorInput,
					// whose ID matches the toID of a tree node.
					ProfileSetEditorInput input = (ProfileSetEditorInput) ((ProfileSetEditor) part).getEditorInput ();
					String	ID = input.getID ();
					ProfileSetDescriptionContentProvider provider = (ProfileSetDescriptionContentProvider) ((ContentViewer) viewer).getContentProvider ();
					// The root elements are fetched with a null input and then searched depth
					// first, so nodes at any depth can be matched.
					Object[] children = provider.getElements (null);
					ProfileSetDescriptionContentProvider.Node node = findItem (provider, ID, children);
					// When no loaded node has the editor's ID, the current selection is left as it
					// is.
					if (node != null)
						viewer.setSelection (new StructuredSelection (node));
				}
			}
			
			// Only activation matters for syncing, so the other part events do nothing.
			public void partBroughtToTop (IWorkbenchPart part) { }
			public void partClosed (IWorkbenchPart part) { }
			public void partDeactivated (IWorkbenchPart part) { }
			public void partOpened (IWorkbenchPart part) { }
		};
		
		((IPartService) getSite().getPage ()).addPartListener (partListener);
	}
	
	/**
	 * Removes both listeners and nulls the fields, so a second call removes nothing. The
	 * project-change listener is removed separately, by the combo composite's dispose listener.
	 */
	public void dispose () {
		if (partListener != null)
			((IPartService) getSite().getPage ()).removePartListener (partListener);
	
		partListener = null;

		if (resourceListener != null)
			ResourcesPlugin.getWorkspace ().removeResourceChangeListener (resourceListener);

		resourceListener = null;
	}

	/**
	 * Searches pre-order: a node's own ID is checked before its children, so the first match in
	 * tree order wins. For example, roots [A, B] where A has child A1 are visited as A, A1, B. A
	 * null or empty array ends a branch, and items that are not Nodes are skipped.
	 */
	ProfileSetDescriptionContentProvider.Node findItem (ProfileSetDescriptionContentProvider provider, String ID, Object[] items) {
		if (items == null || items.length == 0) return null;
		for (int i = 0; i < items.length; i ++) {
			Object o = items[i];
			if (o instanceof ProfileSetDescriptionContentProvider.Node) {
				ProfileSetDescriptionContentProvider.Node node = (ProfileSetDescriptionContentProvider.Node) o;
				// check this node's id...
				if (node.toID ().equals (ID)) return node;
				// check for a child item with the id...
				node = findItem (provider, ID, provider.getChildren (node));
				// A miss in one subtree does not stop the search; the loop goes on to the next
				// sibling.
				if (node != null) return node;
			}
		}
		
		return null;
	}
	
	private Combo	projectList;


	private IProject[]	projects;

	/*
	 * @see IWorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl (Composite parent) {
		// Every later tree reload reads its descriptions through this access object.
		access = new ProfileSetAccess ();
		
		Composite comp = new Composite (parent, SWT.BORDER);
		comp.setLayout (new GridLayout ());
		comp.setLayoutData (new GridData (GridData.FILL_BOTH));

		DesignerContext.getInstance ().setHelpIDForControl (comp, "profileset_navigator_view");
		
		Label projectLabel = new Label (comp, SWT.NONE);
		projectLabel.setText (Messages.getString ("ProfileSetNavigator.Project_7"));
		
		projectList = new Combo (comp, SWT.DROP_DOWN | SWT.READ_ONLY);
		projectList.setLayoutData (new GridData (GridData.FILL_BOTH));

		GridData gd = new GridData (GridData.FILL_HORIZONTAL);
		// This second layout data replaces the FILL_BOTH one set just above, so the combo only
		// fills horizontally.
		projectList.setLayoutData (gd);
		
		// request that the projectComboBox get focus
		projectList.setFocus ();
		//  get the project
		IProject currentProject = ConfigurationProperties.getInstance ().getCurrentProject ();
		// Reads the workspace projects into projects and the combo. It selects currentProject, or
		// the first project when currentProject is null.
		resetProjectDisplay (currentProject);
		projectList.addSelectionListener (new SelectionListener () {
			public void widgetSelected (SelectionEvent evt) {
				int i = projectList.getSelectionIndex ();
				// The index is -1 when nothing is selected. The check also keeps the index within
				// projects, which parallels the combo items.
				if (i >= 0 && i < projects.length) {
					// The chosen project goes to ConfigurationProperties first, so the reload that
					// follows reads descriptions for that project.
					ConfigurationProperties.getInstance ().realizePropertiesForProject (projects [i]);
					resetViewer ();
				}
			}
			
			public void widgetDefaultSelected (SelectionEvent evt) {
			};
		});

		// register as a listener for changes to the current project..so we can update the combo box
		ConfigurationProperties.getInstance ().addCurrentProjectChangeListener (this);
		// The listener is removed when the composite is disposed, not in dispose.
		comp.addDisposeListener (new DisposeListener () {
			public void widgetDisposed (DisposeEvent evt) {
				ConfigurationProperties.getInstance ().removeCurrentProjectChangeListener (ProfileSetNavigator.this);
			}
		});

		// SWT.MULTI allows several selected nodes; the Open and Delete actions handle that case.
		viewer = new TreeViewer (comp, SWT.MULTI);
		viewer.getControl ().setLayoutData (new GridData (GridData.FILL_BOTH));
		viewer.setContentProvider (new ProfileSetDescriptionContentProvider ());
		viewer.setLabelProvider (new ProfileSetDescriptionLabelProvider ());
		viewer.addDoubleClickListener (new IDoubleClickListener () {
			public void doubleClick (DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection ();
				// only open leaf name descriptions (profile sets)....
				//
				if (selection.size () == 1) {
					ProfileSetDescriptionContentProvider.Node pset = (ProfileSetDescriptionContentProvider.Node) selection.getFirstElement ();
					if (pset.isLeaf ()) {
						String	psetID = pset.toID ();
						open (new String[] {psetID});
					}
				}
			}
		});

		// If loading fails, an error dialog is shown and the viewer keeps no input. The listeners
		// and the menu are still set up after this.
		try {
			viewer.setInput (access.getDescriptions ());
		} catch (Exception e) {
			e.printStackTrace ();
			MessageDialog.openError (parent.getShell(), Messages.getString ("ProfileSetNavigator.Error_2"), e.toString ());
		}

		// The part listener is added only now because partActivated reads the viewer's content
		// provider.
		addPartListener ();

		addResourceChangeListener ();

		// create context menu
		createContextMenu ();
	}

	/*
	 * @see IWorkbenchPart#setFocus()
	 */
	public void setFocus () {
		// Focus goes to the tree, although the combo asked for focus while the control was being
		// built.
		viewer.getControl ().setFocus ();
	}
	
	// register for changes to the workspace so we can update the tree if anyone else changes it...
	//
	void addResourceChangeListener () {
		IResourceChangeListener listener = new IResourceChangeListener () {
			// Set by the visitor during one event and cleared after each event, so every event
			// starts with false.
			boolean	refresh = false;
			public void resourceChanged (IResourceChangeEvent event) {
				try {
					event.getDelta ().accept (new IResourceDeltaVisitor () {
						public boolean visit (IResourceDelta delta) {
							// Only CHANGED and REMOVED children are looked at, and only REMOVED
							// ones whose full path ends in .xml or .pset set the flag. For
							// example, deleting a file named a.pset sets it, but adding or editing
							// that file does not.
							IResourceDelta[] children = delta.getAffectedChildren (IResourceDelta.CHANGED | IResourceDelta.REMOVED);
							for (int i = 0; i < children.length; i ++) {
								if ((children[i].getKind () & IResourceDelta.REMOVED) != 0) {
									if (children[i].getFullPath ().toString ().endsWith (".xml") ||
										children[i].getFullPath ().toString ().endsWith (".pset"))
										refresh = true;
								}
							}
							// Returning false once the flag is set stops the visitor from
							// descending further.
							return !refresh; // stop when something has been removed...
						}
					});
					// Even if several files are removed in one event, only one reload is posted
					// for it.
					if (refresh) {
						// refresh () runs the update on the UI thread
						//
						refresh ();
					}
					refresh = false;
				} catch (CoreException e) {}
			}
		};

		resourceListener = listener;
		// POST_CHANGE delivers the delta after the workspace change is complete.
		ResourcesPlugin.getWorkspace ().addResourceChangeListener (listener, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Posts the reload to the standard display with asyncExec, so it can be called from a non-UI
	 * thread such as the resource listener. When there is no display, nothing happens. Setting the
	 * input rebuilds the whole tree from access.getDescriptions.
	 */
	public void refresh () {
		Display d = DesignerUIPlugin.getStandardDisplay ();
		if (d != null)
			d.asyncExec (new Runnable () {
				public void run () {
					try {
						viewer.setInput (access.getDescriptions ());
					} catch (Exception e) {
						e.printStackTrace ();
						MessageDialog.openError (viewer.getTree ().getShell(), Messages.getString ("ProfileSetNavigator.Error_6"), e.toString ());
					}
				}
			});
	}

	/**
	 * Opens one editor per ID, using the ProfileSetEditor's ID. If one fails, the failure is
	 * reported through handleException with that ID, and the loop goes on with the rest.
	 */
	private void open (String[] ids) {
		IWorkbenchPage page = getSite ().getPage ();
		for (int i = 0; i < ids.length; i ++) {
			IEditorInput input = new ProfileSetEditorInput (ids[i]);
			try {
				page.openEditor (input, "com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor");
			} catch (PartInitException e) {
				DesignerContext.getInstance ().handleException (Messages.getString ("ProfileSetNavigator.Could_not_open_1") + " '" + ids[i] + "'", e);
			}
		}
	}
	/**
	 * Must run after the viewer exists, because the Open and Delete actions take it as their
	 * selection provider.
	 */
	private void createActions() {
		actionOpen = new OpenProfileSetAction (this, viewer);
		actionRefresh = new RefreshAction (this);
		actionDelete = new DeleteProfileSetAction (this, viewer);
	}

	/**
	 * SelectionProviderAction passes each viewer selection change to selectionChanged.
	 */
	static class OpenProfileSetAction extends SelectionProviderAction {
		private final ProfileSetNavigator navigator;
		
		public OpenProfileSetAction (ProfileSetNavigator navigator, ISelectionProvider provider) {
			super (provider, Messages.getString ("ProfileSetNavigator.Open_3"));
			this.navigator = navigator;
		}
		/**
		 * The action is enabled as soon as one selected node is a leaf. For example, [folder,
		 * leaf] enables it, while only folders or an empty selection disables it. The cast assumes
		 * every element is a Node.
		 */
		public void selectionChanged (IStructuredSelection selection) {
			Object[] nodes = selection.toArray ();
			for (int i = 0; i < nodes.length; i ++) {
				ProfileSetDescriptionContentProvider.Node node = (ProfileSetDescriptionContentProvider.Node) nodes[i];
				if (node.isLeaf ()) {
					setEnabled (true);
					return;
				}
			}
			setEnabled (false);
		}
		/**
		 * Makes two passes: one counts leaves to size the array, the other fills it. For example,
		 * [leaf a, folder, leaf b] gives an array of 2 holding the IDs of a and b. Folders are
		 * skipped, not opened.
		 */
		public void run () {
			IStructuredSelection selection = getStructuredSelection ();
			Object[] nodes = selection.toArray ();
			int j = 0;
			for (int i = 0; i < nodes.length; i ++) {
				if (((ProfileSetDescriptionContentProvider.Node) nodes[i]).isLeaf ())
					j ++;
			}
			String[] ids = new String [j];
			j = 0;
			for (int i = 0; i < nodes.length; i ++) {
				if (((ProfileSetDescriptionContentProvider.Node) nodes[i]).isLeaf ())
					ids[j ++] = ((ProfileSetDescriptionContentProvider.Node) nodes[i]).toID ();
			}
			navigator.open (ids);
		}
	}
	/**
	 * Enabled by the same rule as the Open action: at least one selected leaf.
	 */
	static class DeleteProfileSetAction extends SelectionProviderAction {
		private final ProfileSetNavigator navigator;

		public DeleteProfileSetAction (ProfileSetNavigator navigator, ISelectionProvider provider) {
			super (provider, Messages.getString ("ProfileSetNavigator.Delete_4"));
			this.navigator = navigator;
		}
		public void selectionChanged (IStructuredSelection selection) {
			Object[] nodes = selection.toArray ();
			for (int i = 0; i < nodes.length; i ++) {
				ProfileSetDescriptionContentProvider.Node node = (ProfileSetDescriptionContentProvider.Node) nodes[i];
				if (node.isLeaf ()) {
					setEnabled (true);
					return;
				}
			}
			setEnabled (false);
		}
		public void run () {
			IStructuredSelection selection = getStructuredSelection ();
			Object[] nodes = selection.toArray ();
			boolean delete = false;
			// More than one selected node uses the plural dialog, with the count of all selected
			// nodes as {0}. Exactly one uses the singular dialog, with that node's ID. An empty
			// selection leaves delete false, so nothing happens.
			if (nodes.length > 1)
				delete = MessageDialog.openConfirm (navigator.viewer.getTree ().getShell(), Messages.getString ("ProfileSetNavigator.Confirm_Multiple_Profile_Delete_11"), navigator.msg (Messages.getString ("ProfileSetNavigator.Are_you_sure_you_want_to_delete_these_profile_sets"), String.valueOf (nodes.length)));
			else if (nodes.length == 1)
				delete = MessageDialog.openConfirm (navigator.viewer.getTree ().getShell(), Messages.getString ("ProfileSetNavigator.Confirm_Profile_Delete_14"), navigator.msg (Messages.getString ("ProfileSetNavigator.Are_you_sure_you_want_to_delete_the_profile_set"), ((ProfileSetDescriptionContentProvider.Node) nodes[0]).toID ()));
			if (delete) {
				// Collects the IDs of deleted leaves so that their editors can be closed. An ID is
				// added only after deleteProfileSet returns without throwing.
				Set ids = new HashSet ();

				for (int i = 0; i < nodes.length; i ++) {
					ProfileSetDescriptionContentProvider.Node node = (ProfileSetDescriptionContentProvider.Node) nodes[i];
					if (node.isLeaf ()) {
						try {
							// get any open context for this profile set...
							ProfileSetContext psContext = ProfileSetContextManager.getInstance ().getContext (null, node.toID ());
							navigator.access.deleteProfileSet (node.toID ());

							// remember the id and release any context for the deleted set
							//
							ids.add (node.toID ());
							if (psContext != null) {
								// Clears the context's needs-save state with a deleted event, then
								// releases the context under the project it reports.
								psContext.setNeedsSave (false, new ProfileSetContext.ProfileSetDeletedEvent (node.toID ()));
								ProfileSetContextManager.getInstance ().releaseContext (psContext.getProject(), node.toID ());
							}
						} catch (Exception e) {
							e.printStackTrace ();
							MessageDialog.openError (navigator.viewer.getTree ().getShell(), Messages.getString ("ProfileSetNavigator.Error_17"), e.toString ());
						}
					}
				}

				// close any editors on the deleted entries...
				IWorkbenchPage page = navigator.getSite ().getPage ();
				// Runs after the whole loop, so editors for all sets deleted in this run are
				// closed in one call.
				ProfileSetEditor.closeEditors (page, ids, true);

				// The tree reload is asynchronous; see refresh.
				navigator.refresh ();

				// refresh the profiles container so the workspace matches the files on disk...
				//
				IContainer profilesContainer = EclipseDesignerContext.getValvatiaProfilesContainer ();
				if (profilesContainer != null) {
					try {
						NullProgressMonitor	monitor = new NullProgressMonitor ();
						// The sub-monitor wraps a NullProgressMonitor, so no progress is shown.
						profilesContainer.refreshLocal (IResource.DEPTH_INFINITE, new SubProgressMonitor (monitor, 1000));
					} catch (Exception e) {}
				}
			}
		}
	}
	/**
	 * Always enabled; running it posts the same asynchronous reload as refresh.
	 */
	static class RefreshAction extends Action {
		private final ProfileSetNavigator navigator;
		public RefreshAction (ProfileSetNavigator navigator) {
			super (Messages.getString ("ProfileSetNavigator.Refresh_18"));
			this.navigator = navigator;
		}
		public void run () {
			navigator.refresh ();
		}
	}
	/**
	 * Because setRemoveAllWhenShown is true, the menu is emptied before each showing and refilled
	 * by fillContextMenu. The order is Open, an "additions" marker, Refresh, a separator, then
	 * Delete. Registering the menu with the site lets other contributions target that marker.
	 */
	private void createContextMenu () {

		// create the actions
		createActions ();
		
		MenuManager menuMgr = new MenuManager ();
		menuMgr.setRemoveAllWhenShown (true);
		menuMgr.addMenuListener (new IMenuListener () {
			public void menuAboutToShow (IMenuManager mgr) {
				fillContextMenu (mgr);
			}
			private void fillContextMenu (IMenuManager mgr) {
				mgr.add (actionOpen);
				mgr.add (new GroupMarker ("additions"));
				mgr.add (actionRefresh);
				mgr.add (new Separator ());
				mgr.add (actionDelete);
			}
		});
		Menu menu = menuMgr.createContextMenu (viewer.getControl ());
		viewer.getControl ().setMenu (menu);
		getSite ().registerContextMenu ("com.valvatia.designer.eclipse.editors.builderList.popupMenu", menuMgr, viewer);
		// Add action groups
		menuMgr.add (new Separator ("additions"));
	}
	
	/**
	 * Formats a pattern with a single argument at {0}. For example, "Delete {0}?" with "3" gives
	 * "Delete 3?". MessageFormat treats apostrophes in the pattern as quote characters.
	 */
	private String msg (String pattern, String arg) {
		MessageFormat fmt = new MessageFormat (pattern);
		return fmt.format (new Object[] {arg});
	}
	
	// reload the tree for the current project
	private void resetViewer () {
		// Sets the input directly, unlike refresh, so it must be called on the UI thread. On
		// failure it shows a dialog but prints no stack trace.
		try {
		    viewer.setInput (access.getDescriptions ());
		} catch (Exception e) {
			MessageDialog.openError (viewer.getTree ().getShell(), Messages.getString ("ProfileSetNavigator.Error_2"), e.toString ());
		}
	}

	/**
	 * Each call re-reads every project from the workspace root and rebuilds the combo, so index i
	 * always names projects[i]. A non-null project that is not found leaves nothing selected. With
	 * a null project, the first entry is selected if there is one.
	 */
	private void resetProjectDisplay (IProject project) {
		IWorkspace workspace = DesignerUIPlugin.getWorkspace ();
		IWorkspaceRoot root = workspace.getRoot ();
		projects = root.getProjects ();
		projectList.removeAll ();
		for (int i = 0; i < projects.length; i ++) {
			projectList.add (projects [i].getName ());
			if (project != null)
				if (projects[i].equals (project))
					projectList.select (i);
		}
		if (project == null && projects.length > 0)
			projectList.select (0);
	}

	/**
	 * This gets called when the current project from any view changes...
	 */
	public void projectChanged (IProject newProject, IProject oldProject) {
		// Guards against calls that arrive before createPartControl has built the combo and the
		// projects array.
		if (projectList == null || projects == null)
			return;
		
		resetProjectDisplay (newProject);
		resetViewer ();
	}

}
