/*
 * Shows the project's feature sets as a checkbox tree grouped by slash-separated category paths
 * and keeps the inherited selectedIDs in step with what the user checks. FeatureProvider builds
 * the node tree once through buildTree when createContents creates the viewer; IDs of sets read
 * from webContent are then checked and added to selectedIDs. Each check event goes through
 * manageChildCheckAndParentGreyStates, which updates the subtree, the ancestors' gray and check
 * marks, every other node with the same ID, and the page-complete flag. Nodes the filter disables
 * are treated as installed: they stay checked and grayed.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;
import com.valvatia.designer.eclipse.util.ResourcePopulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Page to modify feature sets
 */
public class ModifyFeatureListPage extends AbstractFeatureListPage implements ICheckStateListener {

	/**
	 * Registry key and file name for the icon of every feature-set node; getImage loads and
	 * registers it on the first lookup that misses.
	 */
	public static final String IMAGE_FEATURESET = "PackageProject.gif"; //$NON-NLS-1$
	public static final String IMAGE_FEATURESET_INSTALLED = "buildererror.gif"; //$NON-NLS-1$

	/**
	 * Passed to ResourcePopulator.getInstalledFeatureSets in createContents; the IDs it yields are
	 * selected from the start.
	 */
	private IResource webContent;

	/** Tree containing feature sets. */
	protected CheckboxTreeViewer tree;

	/**
	 * Stays null unless createContents builds the tree, so the methods that call
	 * findFeatureSetNodes or getChildren on it need that branch to have run.
	 */
	protected FeatureProvider viewerProvider;

	/**
	 * Constructor
	 * 
	 * @param p
	 *            Project
	 * @param filter
	 *            Filter specifying what the list can accept and what should be disabled
	 * @param title
	 *            Page title
	 * @param messageProvider
	 *            Provider of messages to display on page
	 * @param setProvider
	 *            Feature set provider
	 * @param wizardData
	 *            Wizard data
	 * @param webContent
	 *            Resource from which the installed feature sets are read
	 */
	public ModifyFeatureListPage(
		IProject p, 
		Filter filter, 
		String title, 
		MessageProvider messageProvider,
		FeatureSetProvider setProvider,
		WizardData wizardData,
		IResource webContent) {
		super(p, filter, title, messageProvider, setProvider, wizardData);
		this.webContent = webContent;
	}

	/**
	 * Builds a new tree whenever the contents must be refreshed from the feature manager
	 * 
	 * @param ids
	 *            Array of feature ids to include in the tree
	 * @return Root node of the tree
	 */
	private FeatureListTreeNode buildTree(String[] ids) {
		// A set with several categories gets one node under each path, so one ID can appear many
		// times in the tree.
		FeatureManager manager = FeatureManager.getInstance();

		// The root's object is null and it is never shown, since getElements returns only its
		// children.
		FeatureListTreeNode root = new FeatureListTreeNode(null);

		for (int i = 0; i < ids.length; i++) {
			if (shouldSkipID(ids[i])) {
				continue;
			}

			IFeatureSet fset = manager.getFeature(ids[i]);
			Set cats = fset.getCategories();
			// A set with no categories hangs directly under the root.
			if (cats == null || cats.isEmpty()) {
				createNode(fset, root);
			} else {
				for (Iterator it = cats.iterator(); it.hasNext();) {
					FeatureListTreeNode n = root;
					String cat = (String) it.next();
					// Example: "Web / Forms" yields "Web" then "Forms" after trimming, giving
					// root, Web, Forms, then the set node; StringTokenizer skips empty tokens, so
					// "Web//Forms" builds the same path.
					StringTokenizer st = new StringTokenizer(cat, "/", false); //$NON-NLS-1$
					FeatureListTreeNode[] children = n.getChildren();
					FeatureListTreeNode next = null;
					while (st.hasMoreTokens()) {
						String str = st.nextToken().trim();

						for (int j = 0; j < children.length; j++) {
							if (children[j].equalsText(str)) {
								next = children[j];
								break;
							}
						}
						// An existing category node with matching text is reused, so sets sharing
						// a path prefix share those nodes.
						if (next == null) {
							next = n.addChild(new FeatureListTreeNode(str));
						}
						n = next;
						children = n.getChildren();
						// Reset so the next token searches only the new level's children.
						next = null;
					}
					createNode(fset, n);
				}
			}
		}

		return root;
	}

	void createNode(IFeatureSet fset, FeatureListTreeNode parent) {
		FeatureListTreeNode tn = new FeatureListTreeNode(fset);
		parent.addChild(tn);
		// A disabled node is shown as already installed and cannot be unchecked.
		if (filter != null && filter.disable(fset.getID())) {
			tn.setEnabled(false);
		}
	}

	/**
	 * Called by wizard when building dialog.
	 */
	public void createControl(Composite parent) {
		setControl(createContents(parent));
	}

	public Control createContents(Composite parent) {
		Composite outer = new Composite(parent, SWT.NONE);
		GridLayout outergl = new GridLayout(1, false);
		outer.setLayout(outergl);

		try {
			String[] ids = setProvider.getSets();
			boolean havesome = false;
			// True once any ID survives shouldSkipID, the same test buildTree applies.
			for (int i = 0; i < ids.length; i++) {
				if (!shouldSkipID(ids[i])) {
					havesome = true;
				}
			}
			if (!havesome) {
				createLabel(outer, messageProvider.getNoItemsMessage());
				// Nothing to choose: the installed sets stay selected, so OK removes none of them.
				String[] installed = ResourcePopulator.getInstalledFeatureSets(webContent);
				for (int x = 0; x < installed.length; x++)
					selectedIDs.add(installed[x]);

			} else {
				tree = new CheckboxTreeViewer(outer, SWT.NONE);
				tree.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

				viewerProvider = new FeatureProvider();
				tree.setContentProvider(viewerProvider);
				tree.setLabelProvider(new FeatureLabelProvider(this));
				tree.addCheckStateListener(this);

				// The sorter and providers are set before setInput so the first fill is already
				// sorted and labelled.
				tree.setSorter(new FeatureSorter(this));
				tree.setInput(setProvider);
				tree.expandAll();
				tree.collapseAll();
				
				// Every node carrying an installed ID is checked, its ancestors updated and the
				// node revealed.
				String[] idsFromState = ResourcePopulator.getInstalledFeatureSets(webContent);
				for(int x= 0; x < idsFromState.length; x++){
					String ID = idsFromState[x];
					setAllNodesWithIDChecked(ID, true, true);
					selectedIDs.add(ID);
				}

				setControl(outer);
				// validatePage decides completeness from the preselection just made.
				setPageComplete(validatePage());
			} 
		} catch (Exception e) {
			// Any failure while reading the sets or building the tree is reported, and the
			// composite is still returned so the wizard has a control.
			DesignerContext.getInstance().handleException(Messages.getString("FeatureListPage.Could_not_get_installed_feature_sets"), e); //$NON-NLS-1$
		}
		DesignerContext.getInstance().setHelpIDForControl(outer, "add_features_page"); //$NON-NLS-1$
		return outer;
	}

	/**
	 * Applies the state to every copy of the ID across categories, passing isRecursing false so
	 * each copy is handled like a fresh change.
	 */
	void setAllNodesWithIDChecked(String ID, boolean checked, boolean reveal) {
		FeatureListTreeNode[] a = viewerProvider.findFeatureSetNodes(ID);
		for (int i = 0; i < a.length; i++) {
			tree.setChecked(a[i], checked);
			setParentGrayCheckState(a[i], checked, false);
			if (reveal) {
				tree.reveal(a[i]);
			}
		}
	}

	/**
	 * Searches for disabled items and sets the correct tree checking and expansion state.
	 */
	void setStateDisabledItemAndChildren(FeatureListTreeNode tn) {
		// Hidden during the walk so the many state changes are not redrawn one by one.
		tree.getTree().setVisible(false);
		Object[] children = viewerProvider.getChildren(tn);
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof FeatureListTreeNode) {
				FeatureListTreeNode child = (FeatureListTreeNode) children[i];
				if (!child.isEnabled()) {
					tree.setGrayChecked(child, true);
					setParentGrayCheckState(child, true, false);
				}
				boolean expanded = tree.getExpandedState(child);
				// Each child is expanded before its subtree is processed; only enabled children
				// get their earlier expansion back, so disabled nodes end up expanded.
				tree.setExpandedState(child, true);
				setStateDisabledItemAndChildren(child);
				if (child.isEnabled()) {
					tree.setExpandedState(child, expanded);
				}
			}
		}
		tree.getTree().setVisible(true);
	}

	/**
	 * Manages the gray and check states of the parents of the selected node. A parent is checked if any child is
	 * checked, and grayed if it is disabled or only some of its children are checked.
	 */
	private void setParentGrayCheckState(FeatureListTreeNode node, boolean newState, boolean isRecursing) {
		FeatureListTreeNode parent = node.getParent();
		boolean anyChecked = newState;
		boolean allChecked = true;

		// On the first call for a category being unchecked, its own gray mark is cleared.
		if (!isRecursing && !(node.object instanceof IFeatureSet) && !newState) {
			tree.setGrayed(node, newState);
		}

		// Siblings, including the node itself, are scanned only below a real category; under the
		// root, anyChecked is just newState.
		if (parent != null && parent.object != null) {
			FeatureListTreeNode[] a = parent.getChildren();
			for (int i = 0; i < a.length; i++) {
				if (tree.getChecked(a[i])) {
					anyChecked = true;
				} else {
					allChecked = false;
				}
			}
		}

		if (parent != null) {
			// Example: a category with three sets, two checked, gets anyChecked true and
			// allChecked false, so it is checked and grayed; a disabled parent is always grayed.
			tree.setGrayed(parent, !parent.isEnabled() || (anyChecked && !allChecked));
			tree.setChecked(parent, anyChecked);

			// Walks up with anyChecked as the new state until a node without a parent is reached.
			setParentGrayCheckState(parent, anyChecked, true);
		}
	}

	/*
	 * 
	 * @see org.eclipse.jface.viewers.ICheckStateListener#checkStateChanged(org.eclipse.jface.viewers.CheckStateChangedEvent)
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		FeatureListTreeNode tn = (FeatureListTreeNode) event.getElement();
		boolean checked = event.getChecked();
		// True asks for every other node with the same ID to follow.
		manageChildCheckAndParentGreyStates(tn, checked, true);
	}

	void checkSubtree(FeatureListTreeNode node, boolean checked) {
		if (checked) {
			// Checking marks the whole subtree, disabled nodes included.
			tree.setSubtreeChecked(node, checked);
		} else {
			FeatureListTreeNode[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				// On uncheck, disabled children and everything below them are left checked.
				if (!children[i].isEnabled()) {
					continue;
				}
				tree.setChecked(children[i], false);
				checkSubtree(children[i], false);
			}
		}
	}

	/**
	 * Takes the checked state of the selected node and changes the parents and children accordingly.
	 */
	private void manageChildCheckAndParentGreyStates(FeatureListTreeNode node, boolean checked, boolean allMatchingIDs) {

		// A disabled node is forced back to checked and grayed; selectedIDs and page completeness
		// stay unchanged.
		if (!node.isEnabled()) {
			tree.setGrayed(node, true);
			tree.setChecked(node, true);
			checked = true; // Always return as true -- must be already installed;
			return;
		}

		checkSubtree(node, checked);
		setParentGrayCheckState(node, checked, false);

		List list;
		// A set node affects only its own ID; a category affects every set below it.
		if (node.object instanceof IFeatureSet) {
			list = new ArrayList();
			list.add(node.object);
		} else {
			list = getAllChildFeatureSets(node);
		}

		for (Iterator it = list.iterator(); it.hasNext();) {
			IFeatureSet fset = (IFeatureSet) it.next();

			if (checked) {
				selectedIDs.add(fset.getID());
			} else if (filter == null || !filter.disable(fset.getID())) {
				selectedIDs.remove(fset.getID());
			}

			// Nested calls pass false, so each copy is synced once and the recursion cannot bounce
			// between copies.
			if (allMatchingIDs) {
				FeatureListTreeNode a[] = viewerProvider.findFeatureSetNodes(fset.getID());
				for (int i = 0; i < a.length; i++) {
					tree.setChecked(a[i], checked);
					if (node != a[i]) {
						manageChildCheckAndParentGreyStates(a[i], checked, false);
					}
				}
			}
		}
		setPageComplete(validatePage());
	}

	/**
	 * Collects depth-first, parent before children; a set filed under two paths inside the subtree
	 * appears twice.
	 */
	private List getAllChildFeatureSets(FeatureListTreeNode node) {
		List list = new ArrayList();
		FeatureListTreeNode[] children = node.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].object instanceof IFeatureSet) {
				list.add(children[i].object);
			}
			list.addAll(getAllChildFeatureSets(children[i]));
		}
		return list;
	}

	// -------------- Inner Classes --------------------->

	/**
	 * Simple category class.
	 */
	static class Category {
		final String cat;
		final String s;

		/**
		 * Example: "Web/Forms/Input" gives s = "Forms/Input"; with no slash, s is the whole
		 * string.
		 */
		Category(String cat) {
			this.cat = cat;
			int i = cat.indexOf("/"); //$NON-NLS-1$
			s = i == -1 ? cat : cat.substring(i + 1);
		}

		public String toString() {
			return s;
		}
	}

	/**
	 * Simple content provider for the feature list
	 */
	class FeatureProvider implements ITreeContentProvider {
		String[] fsetIDs = new String[0];
		FeatureListTreeNode root;

		/**
		 * The tree is built once here; inputChanged does nothing, so setInput does not rebuild it,
		 * and getElements ignores its argument.
		 */
		FeatureProvider() {
			fsetIDs = setProvider.getSets();
			root = buildTree(fsetIDs);
		}

		public Object[] getChildren(Object parentElement) {
			// A null parent is treated as the hidden root.
			if (parentElement == null) {
				return root.getChildren();
			}
			return ((FeatureListTreeNode) parentElement).getChildren();
		}

		public Object getParent(Object element) {
			return ((FeatureListTreeNode) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((FeatureListTreeNode) element).hasChildren();
		}

		public Object[] getElements(Object inputElement) {
			return root.getChildren();
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * Walks the whole tree from the root and returns matches in depth-first order, or an empty
		 * array.
		 */
		FeatureListTreeNode[] findFeatureSetNodes(String ID) {
			Collection list = new ArrayList();
			findRecurse(root, ID, list);

			FeatureListTreeNode[] nodes = new FeatureListTreeNode[list.size()];
			list.toArray(nodes);
			return nodes;
		}

		private void findRecurse(FeatureListTreeNode node, String ID, Collection collection) {
			if (node.object instanceof IFeatureSet) {
				if (((IFeatureSet) node.object).getID().equals(ID)) {
					// A matching node counts only if the feature manager still returns a set for
					// that ID.
					IFeatureSet fs = FeatureManager.getInstance().getFeature(ID);
					if (fs != null) {
						collection.add(node);
					}
				}
			}
			FeatureListTreeNode[] children = node.getChildren();
			for (int i = 0; i < children.length; i++) {
				findRecurse(children[i], ID, collection);
			}
		}
	}

	/**
	 * Grays disabled nodes and marks their labels as already installed.
	 */
	protected String decorateLabel(String label, FeatureListTreeNode node) {
		// Sets the gray mark as a side effect of labelling, so disabled nodes are grayed whenever
		// they are drawn.
		if (!node.isEnabled()) {
			tree.setGrayed(node, true);
			label = label + " " + Messages.getString("AddFeatureListPage.already_installed"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return label;
	}

	/**
	 * Label/Image provider for the feature list
	 */
	static class FeatureLabelProvider extends LabelProvider {
		private final ModifyFeatureListPage page;

		FeatureLabelProvider(ModifyFeatureListPage page) {
			this.page = page;
		}

		public String getText(Object element) {

			// LabelProvider's default text is the element's toString.
			String t = super.getText(element);
			return page.decorateLabel(t, (FeatureListTreeNode) element);
		}

		/**
		 * Returns the display image: the feature set image for feature sets, a folder image for categories.
		 * 
		 * @param element
		 *            Item whose image must be returned
		 * @return The image value
		 */
		public Image getImage(Object element) {
			FeatureListTreeNode tn = (FeatureListTreeNode) element;
			if (tn.object instanceof IFeatureSet) {
				String im = IMAGE_FEATURESET;
				
				Image image = ImageUtil.getImageFromRegistry(im);
				if(image == null){
					image = ImageUtil.getImage(im);
					ImageUtil.addImageToRegistry(im,image);
				}
			
				return image;
			} else {
				// Category nodes use the workbench's shared folder icon.
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}
		}
	}
	/**
	 * Sorter for the feature list
	 */
	private static class FeatureSorter extends ViewerSorter {
		private final ModifyFeatureListPage page;

		private FeatureSorter(ModifyFeatureListPage page) {
			this.page = page;
		}

		/**
		 * Sorts alphabetically, ignoring case; nodes without an object go last
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			FeatureListTreeNode f1 = (FeatureListTreeNode) e1;
			FeatureListTreeNode f2 = (FeatureListTreeNode) e2;

			// Nodes with a null object sort after all others.
			if (f1.object == null) {
				return f2.object == null ? 0 : 1;
			}

			if (f2.object == null) {
				return -1;
			}

			// Feature sets compare by display name and categories by toString, so the two kinds
			// interleave alphabetically; for example "alpha" sorts before "Beta".
			String s1 = f1.object instanceof IFeatureSet
				? ((IFeatureSet) f1.object).getName()
				: f1.object.toString();
			String s2 = f2.object instanceof IFeatureSet
				? ((IFeatureSet) f2.object).getName()
				: f2.object.toString();
			return s1.compareToIgnoreCase(s2);
		}
	}

}
