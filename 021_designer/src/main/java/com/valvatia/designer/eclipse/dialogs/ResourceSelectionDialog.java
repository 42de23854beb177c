/*
 * Lets the user pick one workspace file from a drill-down tree and hands it back through
 * getCurrentSelection. The constructors only store the tree root, the content provider and the
 * pane size. JFace's createContents then builds the dialog area through createDialogArea and
 * createTreeViewer, and after that the button bar. Next it disables OK and reveals any preset
 * initial file. The selection and double-click listeners both feed treeSelectionChanged, which
 * enables OK and records the element only when it is an IFile. Filters and the initial file must
 * be set before the dialog opens, because both are applied only while the contents are being
 * created.
 */
package com.valvatia.designer.eclipse.dialogs;

import com.valvatia.designer.eclipse.composites.ContainerContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * This dialog presents a tree based on the DrillDownComposite that will
 * be filtered based on the IContentProvider passed in.
 * 
 */
public class ResourceSelectionDialog extends Dialog {
	/**
	 * The tree root may be the workspace or any container, and createTreeViewer sets the viewer
	 * input only for those two types; a root of any other type leaves the viewer without input.
	 */
	private IAdaptable treeRoot = null;
	private IContentProvider contentProvider = null;

	/**
	 * Default size of the tree pane in pixels, used as GridData width and height hints.
	 */
	private final static int SIZING_SELECTION_PANE_WIDTH = 320;
	private final static int SIZING_SELECTION_PANE_HEIGHT = 300;

	private int selectionPaneWidth=SIZING_SELECTION_PANE_WIDTH;
	private int selectionPaneHeight=SIZING_SELECTION_PANE_HEIGHT;

	/**
	 * Assigned in createTreeViewer, so it stays null until the dialog contents exist.
	 */
	TreeViewer viewer;
	/**
	 * Assigned only when an IFile is selected and never reset, so it keeps the last file picked
	 * even after a folder is selected and OK is disabled.
	 */
	private IAdaptable currentSelection = null;
	private IFile initialTreeSelection = null;
	private String dialogTitle = "";
	/**
	 * Filters queued by addViewerFilter; they are copied into the viewer once, in
	 * createTreeViewer, so a filter added later never reaches the tree.
	 */
	List viewerFilters = new ArrayList();
	
	/**
	 * Roots the tree at the whole workspace, with a ContainerContentProvider and the default pane
	 * size.
	 */
	public ResourceSelectionDialog(Shell parentShell, String title) {
		this(parentShell,
			 title,
			 ResourcesPlugin.getWorkspace(),
			 new  ContainerContentProvider(true),
			 SIZING_SELECTION_PANE_HEIGHT,
			 SIZING_SELECTION_PANE_WIDTH);
	}

	/**
	 * createTreeViewer sets the viewer input to the parent of this container, not to the container
	 * itself.
	 */
	public ResourceSelectionDialog(Shell parentShell, String title, IContainer treeRoot) {
		this(parentShell,
			 title,
			 treeRoot,
			 new  ContainerContentProvider(treeRoot, true),
			 SIZING_SELECTION_PANE_HEIGHT,
			 SIZING_SELECTION_PANE_WIDTH);
	}

	/**
	 * The size arguments come height first and width second, which is the reverse of the order in
	 * the field declarations.
	 */
	public ResourceSelectionDialog(Shell parentShell,
								   String title,
			 					   IAdaptable treeRoot,
			 					   IContentProvider contentProvider,
			 					   int selectionPaneHeight,
			 					   int selectionPaneWidth) {
		super(parentShell);
		dialogTitle = title;
		this.treeRoot = treeRoot; 
		this.contentProvider = contentProvider; 
		this.selectionPaneHeight = selectionPaneHeight;
		this.selectionPaneWidth = selectionPaneWidth;
	}

	/**
	 * Enables/Disables the "Ok" Button.
	 * @param enable
	 */
	void setOKEnabled(boolean enable) {
		// getButton returns null until the button bar has been built, so this may only run after
		// super.createContents.
		getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}

	/**
	 * @see org.eclipse.jface.window.Window#configureShell(Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(dialogTitle);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		
		Control c = super.createContents(parent);
		// Both the viewer and the OK button exist only after super.createContents. OK is disabled
		// before the initial selection is applied so that selecting an initial file can enable it
		// again through the selection listener.
		setOKEnabled(false);
		setInitialTreeSelection();
		return c;
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		// A 10 pixel horizontal margin around the drill-down pane.
		layout.marginWidth= 10;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));

		createTreeViewer(comp, treeRoot, contentProvider, selectionPaneHeight, selectionPaneWidth);
		return comp;
	}

	/**
	 * Creates the drill-down tree viewer
	 */
	protected void createTreeViewer(Composite parent, 
									IAdaptable treeRoot, 
									IContentProvider treeContentProvider,
									int selectionPaneHeight,
									int selectionPaneWidth) { 
	    // Create drill down.
	    DrillDownComposite drillDown = new DrillDownComposite(parent, SWT.BORDER);
	    GridData spec = new GridData(GridData.FILL_BOTH);
	    // The hints set the preferred size of the pane, while FILL_BOTH still lets it grow with
	    // the shell.
	    spec.widthHint = selectionPaneWidth;
	    spec.heightHint = selectionPaneHeight;
	    drillDown.setLayoutData(spec);
	
	    // Create tree viewer inside drill down.
	    viewer = new TreeViewer(drillDown, SWT.NONE);
	    // Binds the tree to the drill-down composite so that its navigation controls act on this
	    // viewer.
	    drillDown.setChildTree(viewer);
	
	    viewer.setContentProvider(treeContentProvider);
	    viewer.setLabelProvider(new WorkbenchLabelProvider());
	    // Sorts the tree entries by resource name.
	    viewer.setSorter(new ResourceSorter(ResourceSorter.NAME));
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
		    /* (non-Javadoc)
		     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		     */
		    public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection gives a null first element, which fails the IFile test and so
				// disables OK.
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		        treeSelectionChanged((IAdaptable) selection.getFirstElement());
		    }
		});
		// Double-clicking a container toggles it open or closed by one level. Double-clicking a
		// file selects it again, which keeps OK enabled.
		viewer.addDoubleClickListener(new IDoubleClickListener() {
		    /* (non-Javadoc)
		     * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
		     */
		    public void doubleClick(DoubleClickEvent event) {
		        ISelection selection = event.getSelection();
		        if (selection instanceof IStructuredSelection) {
			        Object item = ((IStructuredSelection) selection).getFirstElement();
			        if (item instanceof IContainer) {
			        	if (viewer.getExpandedState(item)) {
			        		viewer.collapseToLevel(item, 1);
			        	} else {
			        		viewer.expandToLevel(item, 1);
			        	}
			        } else if (item instanceof IFile) {
			        	treeSelectionChanged((IFile) item);
			        }
		        }
		    }
		});
	    // A workspace root is shown directly. For a container the input is its parent.
	    if (treeRoot instanceof IWorkspace) {
	        viewer.setInput(treeRoot);
	    } else if (treeRoot instanceof IContainer) {
	        viewer.setInput(((IContainer) treeRoot).getParent());
	    }
		
		// Adds the filters in the order they were queued.
		for (int i = 0; i < viewerFilters.size(); i++) {
			viewer.addFilter((ViewerFilter) viewerFilters.get(i));
		}
		
		viewer.getTree().setFocus();		
	}
	
	/**
	 * Checks whether the given selection is valid.
	 * If valid set the currentSelection to the selection
	 * and enable the "OK" button.
	 */
	public void treeSelectionChanged( IAdaptable selection ) {
		// Only files count as a valid choice. Selecting a folder or the workspace disables OK.
		if ( selection instanceof IFile ) {
			setOKEnabled( true );
			currentSelection = selection;
		} else
			setOKEnabled( false );
	}

	/**
	 * return the currently selected IAdaptable item
	 * @return the currently selected IAdaptable item
	 */
	public IAdaptable getCurrentSelection() {
		return currentSelection;
	}

	/**
	 * @param modelName The workspace path of the file to select initially
	 */
	public void setInitialTreeSelection(String modelName) {
		
		IPath modelPath = null;
		// A null or empty name leaves modelPath null, so any earlier initial selection is kept.
		if (modelName != null && modelName.length() > 0) {
			// Makes the path absolute under the workspace root, so "proj/models/a.model" becomes
			// "/proj/models/a.model".
			modelPath = new Path(modelName).makeAbsolute();
		}
		if (modelPath != null) {
			IFile modelFileHandle = ((IContainer) ResourcesPlugin.getWorkspace().getRoot()).getFile(modelPath);
			// A file that does not exist is ignored, so nothing gets preselected for it.
			if (modelFileHandle.exists()) {
				this.initialTreeSelection = modelFileHandle;
			} 	
		}
		
	}

	/**
	 * if setInitialTreeSelection(..) was previously called with
	 * a valid model name,
	 * This method sets the previously selected resource item
	 * as the currently selected resource. It also brings the resource
	 * into view by setting the expanded elements.
	 */	
	private void setInitialTreeSelection() {
		if (this.initialTreeSelection != null) {
			List itemsToExpand = new ArrayList();
			// Walks up from the file and puts each ancestor at the front of the list, giving a
			// root-first order. For /proj/models/a.model the list is [workspace root, proj,
			// models], and the walk ends when getParent returns null above the workspace root.
			IContainer parent = this.initialTreeSelection.getParent();
			while (parent != null) {
				itemsToExpand.add(0, parent);
				parent = parent.getParent();
			}
			viewer.setExpandedElements(itemsToExpand.toArray());
			// The true argument scrolls the file into view. The selection also fires the selection
			// listener, which enables OK and sets currentSelection.
			viewer.setSelection(new StructuredSelection(this.initialTreeSelection), true);
		}
	}

	/**
	 * Must be called before the dialog opens, because filters are read only while the tree viewer
	 * is being built.
	 */
	public void addViewerFilter(ViewerFilter vf) {
		viewerFilters.add(vf);
	}

}
