/*
 * An editor page that shows a model's generated web app elements as a tree on the left and the
 * selected GenElement's details on the right. The tree takes the ModelContext as its input through
 * WebAppTreeContentProvider. Selecting a node hands its GenElement to GenElementPage, and a
 * double-click opens that element's builder call in the active ModelEditor. Selections from other
 * workbench parts, such as builder calls, are mapped to tree nodes with a matching builder id,
 * which are then selected and revealed. The processSelection flag is cleared while the page
 * changes its own selection, so the resulting events do not re-enter the handlers.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.IDesignerConstants;
import com.valvatia.designer.eclipse.views.AdaptableBuilderCall;
import com.valvatia.designer.eclipse.views.BuilderListOutlinePage;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class WebAppViewPage extends EditorPart implements IModelEditorPart, ISelectionChangedListener, IDoubleClickListener, 
	IDesignerConstants, DesignerUIPlugin.PropertiesListener, ISelectionListener {
	private TreeViewer viewer;
	/**
	 * The right-hand detail pane; it exists only after createPartControl.
	 */
	private GenElementPage genElementPage;
	private Composite webAppTree;
	private Composite genElementView;
	/**
	 * May be set before the controls exist, in which case createPartControl hands it to both the
	 * viewer and the detail pane.
	 */
	private ModelContext modelContext;
   
	/**
	 * A refresh makes the viewer call getElements with the ModelContext input, which rebuilds the
	 * tree and rereads the show-hidden preference.
	 */
	public void propertiesChanged(){
		viewer.refresh(true);
	}
   
	/**
	 * Uses the inherited ViewerSorter ordering, which compares sibling labels.
	 */
	static class WebAppViewerSorter extends ViewerSorter {
		private final WebAppViewPage owner;
      
		WebAppViewerSorter(WebAppViewPage owner) {
			this.owner = owner;
		}
   
	}
  
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	 public void createPartControl(Composite parent) {
       
		// An outer one-column grid holds a horizontal sash that splits the space between the tree
		// and the detail pane.
		GridLayout pageLayout = new GridLayout();
		pageLayout.numColumns = 1;
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0 ;        
		parent.setLayout(pageLayout);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
      
		SashForm sashForm = new SashForm(parent, SWT.HORIZONTAL);
      
		pageLayout = new GridLayout();
		pageLayout.numColumns = 2;
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0 ;     
		sashForm.setLayout(pageLayout);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
      
		webAppTree = new Composite(sashForm, SWT.BORDER);
      
		webAppTree.setData(Messages.getString("WebAppViewPage.WebApp_Tree")); //$NON-NLS-1$
      
		pageLayout = new GridLayout();
		pageLayout.numColumns = 1;
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0 ;     
		webAppTree.setLayout(pageLayout);
		webAppTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = new TreeViewer(webAppTree, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
      
		WebAppTreeContentProvider contextProvider = new WebAppTreeContentProvider();
		viewer.setContentProvider(contextProvider);
		viewer.setLabelProvider(new WebAppTreeLabelProvider());
      
		// With a null context, the content provider builds only the "no data" placeholder node;
		// setModelContext replaces the input later.
		viewer.setInput(modelContext);
		viewer.addSelectionChangedListener(this);
		viewer.addDoubleClickListener(this);
      
		viewer.setSorter(new WebAppViewerSorter(this));
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
      
		// Expanding makes the viewer create items for the whole tree; collapsing afterwards shows
		// just the top level.
		viewer.expandAll();
		viewer.collapseAll();
      
		genElementView = new Composite(sashForm, SWT.BORDER);
		genElementView.setData("GenElementPage"); //$NON-NLS-1$
      
		pageLayout = new GridLayout();
		pageLayout.numColumns = 1;
		pageLayout.marginHeight = 0;
		pageLayout.marginWidth = 0 ;     
		genElementView.setLayout(pageLayout);
		genElementView.setLayoutData(new GridData(GridData.FILL_BOTH));
      
		genElementPage = new GenElementPage(genElementView, modelContext);
      
		// Gives the tree 35% of the sash and the detail pane 65%.
		int[] weights = new int[2];
		weights[0] = 35;
		weights[1] = 65;
		sashForm.setWeights(weights);
      
		sashForm.layout();
		sashForm.pack();
      
		DesignerContext.getInstance().setHelpIDForControl(sashForm,"webapp_view"); //$NON-NLS-1$
      
		//
		// register the listener
		//
		DesignerUIPlugin.getDefault().addPropertiesListener(this);
      
		// Publishes the tree selection through the site, so other parts receive it.
		getSite().setSelectionProvider(viewer);
      
		// Listen to selections made in other workbench parts.
		getSite().getPage().addSelectionListener(this);
      
		// Unregister the listeners when the viewer is disposed

		viewer.getControl().addDisposeListener(new DisposeListener() {
				// Removes both listeners registered above, so the plugin and the workbench page
				// drop their references to this page once the tree is gone.
				public void widgetDisposed(DisposeEvent e) {
					DesignerUIPlugin.getDefault().removePropertiesListener(WebAppViewPage.this);
					getSite().getPage().removeSelectionListener(WebAppViewPage.this);
				}});
	}
   
	/**
	 * True when idle. Each handler saves it, clears it and restores it in a finally block, so
	 * selection events caused by this page's own setSelection calls are ignored.
	 */
	boolean processSelection = true;
   
	/**
	 * Ignores ModelEditor selections and outline selections that belong to another model. It maps
	 * builder calls to tree nodes, selects and reveals them, expands their ancestors, and then
	 * updates the detail pane.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		if (part instanceof ModelEditor) {
			return;
		}

      
		// Ignore outline selections that belong to a different model
		if (part instanceof ContentOutline) {
			ContentOutline co = (ContentOutline) part;
			IPage page = co.getCurrentPage();
			if (page instanceof BuilderListOutlinePage) {
				ModelContext mc = ((BuilderListOutlinePage) page).getModelContext();
				if (modelContext != mc)
					return;
			}
		}

		if (processSelection) {
			boolean saveprocess = processSelection;
			try {
				processSelection = false;

				if (selection instanceof IStructuredSelection) {
					selection = processSelection((IStructuredSelection)selection);
				}

				// If an outline selection maps to nothing, for example a builder call that
				// generated no elements, the tree keeps its current selection; other parts' empty
				// selections clear it.
				if (selection.isEmpty() && part instanceof IContentOutlinePage)
					return;
			
				viewer.getControl().setVisible(false);        
				viewer.setSelection(selection,true);
			
				// Expand the ancestors of the selected nodes
				TreeItem [] items = viewer.getTree().getSelection();
				// Every selected node is made visible, not just the one scrolled to by the reveal
				// flag of setSelection.
				for (int i = 0; i < items.length; i++) {
					TreeItem item = items[i];
					while ( (item = item.getParentItem()) != null) {
						item.setExpanded(true);
					}
				}
				viewer.getControl().setVisible(true);
            
				// Uses the viewer's actual selection, which holds only nodes found in the tree.
				processSelectionForGenViewer(viewer.getSelection());
			}
			finally { 
				processSelection = saveprocess;
			}
      
		} 

	}
  
	/**
	 * A BuilderCall or AdaptableBuilderCall is replaced by every tree node whose GenElement has
	 * the same builder id; any other object passes through unchanged. For example, one builder
	 * call that produced three elements becomes three tree nodes.
	 */
	ISelection processSelection(IStructuredSelection s) {
		List list = new ArrayList();
		Iterator i = s.iterator();
		while(i.hasNext()) {
			Object o = i.next();

			if (o instanceof IAdaptable) {
				BuilderCall bc = null;
				if (o instanceof BuilderCall)
					bc = (BuilderCall) o;
				else if (o instanceof AdaptableBuilderCall)
					bc = ((AdaptableBuilderCall) o).getBuilderCall();

				if (bc != null) {

					WebAppTreeContentProvider.TreeObject root = ((WebAppTreeContentProvider) ((ContentViewer)viewer).getContentProvider()).getTreeRoot();
					String id = bc.getBuilderCallID();

					findRelatedGenElements(root, id, list);
				}
				else
					list.add(o);
			}
			else
				list.add(o);
		}
		return new StructuredSelection(list);
	}
  
	public String getName() {
		return "WebApp Tree"; //$NON-NLS-1$
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	// Saving is not needed
	public void doSave (IProgressMonitor monitor){}
	public void doSaveAs() {}
	public void gotoMarker (IMarker marker){}
  
	/**
	 * Only the site is stored; the model arrives separately through setModelContext.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}
  
	/**
	 * Setting the input on a live viewer makes the content provider rebuild the tree from the new
	 * context.
	 */
	public void setModelContext(ModelContext modelContext) {
		this.modelContext = modelContext;
        
		if (viewer != null)
			viewer.setInput(modelContext);
	}
  
	public void setActionBars(IActionBars actionBars){
		//Do nothing.
	}
  
	/**
	 * Fires for the tree's own selection and only updates the detail pane; it is skipped while
	 * this page is setting the selection itself.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
    
		if (! processSelection )
			return;
      
		boolean saveprocess = processSelection;
		processSelection = false;
		try {
			processSelectionForGenViewer(event.getSelection());
		}
		finally { 
			processSelection = saveprocess;
		}
      

	}
  
	/**
	 * Only the first selected element drives the detail pane. Type branches and the placeholder
	 * clear it, and a non-structured selection leaves it unchanged.
	 */
	private void processSelectionForGenViewer(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object sel = ((IStructuredSelection)selection).getFirstElement();

			if (sel instanceof WebAppTreeContentProvider.TreeObject) {
				WebAppTreeContentProvider.TreeObject node = (WebAppTreeContentProvider.TreeObject) sel;
				Object userObject = node.getUserObject();

				if (userObject instanceof com.valvatia.generation.GenElement)
					genElementPage.setGenElement((GenElement) userObject);
				else
					genElementPage.setGenElement(null);
			} else
				genElementPage.setGenElement(null);
		}
   
	}

	/**
	 * Refreshing rebuilds every node. Reapplying the old selection still works because TreeObjects
	 * compare by their wrapped elements, so old nodes match their new counterparts. A builder call
	 * passed in is then mapped and selected the same way as an outside selection.
	 */
	public void pageActivated(boolean updateNeeded, BuilderCall selectedBuilderCall) {
		boolean saveprocess = processSelection;
		processSelection = false;
		try {

			if (updateNeeded) {
				ISelection selection = viewer.getSelection();
				viewer.getControl().setVisible(false);
				viewer.refresh(true);
				viewer.setSelection(selection, true);
				ISelection newsel = viewer.getSelection();
				processSelectionForGenViewer(newsel);
				viewer.getControl().setVisible(true);

			}
			if (selectedBuilderCall != null) {
				ISelection bcSelection = processSelection(new StructuredSelection(selectedBuilderCall));
				viewer.setSelection(bcSelection, true);
				processSelectionForGenViewer(viewer.getSelection());
			}
		}
		finally {
			processSelection = saveprocess;
		}
	}
   
   
	/**
	 * Walks the tree depth-first and collects matches in tree order. Type branches have no
	 * GenElement but are still descended, and elements of type "WebApp" are never added.
	 */
	private void findRelatedGenElements(WebAppTreeContentProvider.TreeObject curNode, String builderID, Collection relatedElements){
   
		Object curElement = curNode.getUserObject ();
      
		if (curElement instanceof GenElement) {
			GenElement curGenElement = (GenElement) curElement;
         
			if (!"WebApp".equals(curGenElement.getType())) //$NON-NLS-1$
				if (curGenElement.getBuilderId().equals(builderID))
					relatedElements.add(curNode);
		}
      
		if (curNode instanceof WebAppTreeContentProvider.TreeParent) {
      
			WebAppTreeContentProvider.TreeObject [] childElements  = ((WebAppTreeContentProvider.TreeParent) curNode).getChildren();
         
			for (int i = 0; i < childElements.length; i++){
				findRelatedGenElements(childElements[i], builderID, relatedElements);
			}
		}
	}
  
	/**
	 * Acts only when the active editor is a ModelEditor; it looks up the builder call by the
	 * element's builder id in the model's builder call list.
	 */
	public void doubleClick(DoubleClickEvent event) {
		// find the element that was clicked
		ISelection selection = event.getSelection();
		if (selection instanceof IStructuredSelection) {
         
			Object sel = ((IStructuredSelection)selection).getFirstElement();

			if (sel instanceof WebAppTreeContentProvider.TreeObject) {
				WebAppTreeContentProvider.TreeObject node = (WebAppTreeContentProvider.TreeObject) sel;
				Object userObject = node.getUserObject();

				if (userObject instanceof GenElement) {
               
					String bcId = ((GenElement) userObject).getBuilderId();
               
					IEditorPart editor = getEditorSite().getPage().getActiveEditor();
					if (editor instanceof ModelEditor) {
						BuilderCall bc = modelContext.getBuilderCallList().get(bcId);
						((ModelEditor) editor).openBuilders(new BuilderCall [] {bc});
					}
				}

			}
		}
      
	}
   
}
