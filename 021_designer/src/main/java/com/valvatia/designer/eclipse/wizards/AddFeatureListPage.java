/*
 * Builds a checkbox tree of feature sets, grouped by their "/"-separated category paths, and keeps
 * the page's selectedIDs in step with what the user checks. FeatureProvider builds the node tree
 * once from the set provider's IDs, and createControl connects it to a CheckboxTreeViewer with the
 * label provider and sorter. IDs that the filter disables become disabled nodes, which stay
 * gray-checked. Each check change goes through checkStateChanged into
 * manageChildCheckAndParentGreyStates. That method cascades the change to the subtree, recomputes
 * the ancestors' gray and check states, copies the change to every other node of the same feature
 * set, and revalidates the page.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.extensions.FeatureManager;
import com.valvatia.designer.eclipse.extensions.features.IFeatureSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page used to choose feature sets to add.
 */

public class AddFeatureListPage extends AbstractFeatureListPage implements ICheckStateListener {

  /**
   * Image file and registry key used for feature-set nodes; category nodes use the workbench
   * folder image instead.
   */
  public static final String IMAGE_FEATURESET = "PackageProject.gif";      //$NON-NLS-1$
  public static final String IMAGE_FEATURESET_INSTALLED = "buildererror.gif";      //$NON-NLS-1$
  
  /**
   * Both tree and viewerProvider are assigned only when at least one ID survives shouldSkipID;
   * otherwise they stay null.
   */
  protected CheckboxTreeViewer tree;
  protected FeatureProvider viewerProvider;

	public AddFeatureListPage(IProject project, AbstractFeatureListPage.Filter filter, String title, MessageProvider messageProvider, AbstractFeatureListPage.FeatureSetProvider setProvider, WizardData data) {
		super(project, filter, title, messageProvider, setProvider, data);
	}

  /**
   * Returns an unlabelled root whose children are top-level categories and uncategorized feature
   * sets. A feature set listed under several categories gets one node under each, so one ID can
   * appear more than once, which is why lookups go through findFeatureSetNodes.
   */
  private FeatureListTreeNode buildTree(String[] ids) {
    FeatureManager manager = FeatureManager.getInstance();
    FeatureListTreeNode root = new FeatureListTreeNode(null);
    for (int i=0; i<ids.length; i++) {
      if (!this.shouldSkipID(ids[i])) {
        IFeatureSet fset = manager.getFeature(ids[i]);
        // A feature set with no categories is placed directly under the root.
        Set cats = fset.getCategories();
        if ((cats==null) || (cats.isEmpty()))
          createNode(fset, root);
        else {
          for (Iterator it=cats.iterator(); it.hasNext(); ) {
            FeatureListTreeNode node = root;
            String cat = (String) (it.next());
            // Example: "Web / Services" yields the trimmed tokens "Web" and "Services", giving
            // root → Web → Services → feature node, and a later "Web/Tools" reuses the existing
            // Web node. Empty tokens are skipped, so "Web//Services" gives the same path, and a
            // category of only "/" leaves the feature under the root.
            StringTokenizer st = new StringTokenizer(cat, "/", false); //$NON-NLS-1$
            FeatureListTreeNode[] children = node.getChildren();
            FeatureListTreeNode next = null;
 
            // walk/create the category path, one node per "/"-separated segment
            while (st.hasMoreTokens()) {
              String c = st.nextToken().trim();

              for (int j=0; j<children.length; j++) {
                // Reusing a child with matching text merges categories shared by several feature
                // sets into one branch.
                if (children[j].equalsText(c)) {
                  next = children[j];
                  break;
                }
              }
              if (next==null) {
                next = node.addChild(new FeatureListTreeNode(c));
              }

              node = next;
              children = node.getChildren();
              // Cleared so the search for the next segment starts fresh under the new node.
              next = null;
            }
            createNode(fset, node);
          }
        }
      }
    }
    return root;
  }

  /**
   * Nodes whose IDs the filter disables are later shown gray-checked, with the "already installed"
   * suffix added by decorateLabel.
   */
  void createNode(IFeatureSet fset, FeatureListTreeNode parent) {
    FeatureListTreeNode tn = new FeatureListTreeNode(fset);
    parent.addChild(tn);
    if ((this.filter!=null) && (this.filter.disable(fset.getID()))) {
      tn.setEnabled(false);
    }
  }

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite outer = new Composite(parent, SWT.NONE);
		GridLayout outergl = new GridLayout(1, false);
		outer.setLayout(outergl);

    try {
      // The loop only decides whether any ID survives shouldSkipID; if none does, a message label
      // is shown instead of the tree.
      String[] ids = this.setProvider.getSets();
      boolean havesome = false;
      for (int i=0; i<ids.length; i++) {
        if (!this.shouldSkipID(ids[i])) {
          havesome = true;
        }
      }
      if (!havesome) {
        this.createLabel(outer, this.messageProvider.getNoItemsMessage());
      } else {
        // tree viewer
        tree = new CheckboxTreeViewer (outer, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        tree.getTree().setLayoutData(gd);
        viewerProvider = new FeatureProvider();
        tree.setContentProvider(viewerProvider);
        tree.setLabelProvider(new FeatureLabelProvider(this));
        tree.addCheckStateListener(this);
        tree.setSorter(new FeatureSorter(this));
        tree.setInput(this.setProvider);
        // Expanding and then collapsing everything makes the viewer create an item for every node,
        // so later calls by element can reach nodes in branches the user never opened.
        tree.expandAll();
        tree.collapseAll();
      
        // check nodes that correspond to the IDs from the state data
        List idsFromState = getStateData();
        // Only a new wizard restores checks from state data. Each restored ID checks and reveals
        // every node of that set and is added to selectedIDs.
        if (isNewWizard) {
          Iterator it=idsFromState.iterator();
          while (it.hasNext()) {
            String ID = it.next().toString();
            setAllNodesWithIDChecked(ID, true, true);
            this.selectedIDs.add(ID);
          }
        }

        // make sure disabled items and their children are visible but not selectable
        setStateDisabledItemAndChildren(null);
      
        setControl(outer);
        setPageComplete(validatePage());
      }
    } catch (Exception e) {
      DesignerContext.getInstance().handleException(Messages.getString("FeatureListPage.Could_not_get_installed_feature_sets"), e); //$NON-NLS-1$
    }
    DesignerContext.getInstance().setHelpIDForControl(outer, "add_features_page"); //$NON-NLS-1$
		setControl(outer);
	}

  // check/uncheck all nodes that match this feature set ID
  void setAllNodesWithIDChecked(String ID, boolean checked, boolean reveal) {
    // A feature set may sit under several categories, so each of its nodes is updated and its
    // ancestors' gray state is recomputed.
    FeatureListTreeNode[] nodes = viewerProvider.findFeatureSetNodes(ID);
    for (int i=0; i<nodes.length; i++) {
      tree.setChecked(nodes[i], checked);
      setParentGrayCheckState(nodes[i], checked, false);
      if (reveal) tree.reveal(nodes[i]);
    }
  }

  // this method recurses heavily and should be called sparingly
  void setStateDisabledItemAndChildren(FeatureListTreeNode tn) {
    this.tree.getTree().setVisible(false);
    Object[] children = viewerProvider.getChildren(tn);
    boolean expanded;
    for (int i=0; i<children.length; i++) {
      if (children[i] instanceof FeatureListTreeNode) {
        FeatureListTreeNode child = (FeatureListTreeNode) children[i];
        if (!child.isEnabled()) {
          tree.setGrayChecked(child, true);
          setParentGrayCheckState(child, true, false);
        }
        expanded = tree.getExpandedState(child);
        tree.setExpandedState(child, true);
        setStateDisabledItemAndChildren(child);
        if (child.isEnabled()) {
          tree.setExpandedState(child, expanded);
        }
      }
    }
    this.tree.getTree().setVisible(true);
  }

  /**
   * Recomputes check and gray state from node up to the root. A parent is checked if any child is
   * checked, and grayed if it is disabled or only some children are checked. For example, 1 of 3
   * children checked gives checked and grayed; 3 of 3 gives checked and not grayed.
   */
  private void setParentGrayCheckState(FeatureListTreeNode node, boolean newState, boolean isRecursing) {

    FeatureListTreeNode parent = node.getParent();
    boolean anyChecked = newState;
    boolean allChecked = true;
    // Only the starting call may ungray a category that is being cleared; feature-set nodes and
    // the upward calls are left alone.
    if (!isRecursing && !(node.object instanceof IFeatureSet) && !newState) tree.setGrayed(node, newState);
    // The invisible root has a null object, so for top-level nodes the sibling scan is skipped and
    // allChecked stays true. The upward walk ends at the root, whose parent is null.
    if ((parent != null) && (parent.object != null)) {
      FeatureListTreeNode nodes[] = parent.getChildren();
      for (int i = 0; i < nodes.length; i++) {
        if (tree.getChecked(nodes[i])) {
          anyChecked = true;
        } else {
          allChecked = false;
        }
      }
    }
    if (parent != null) {
      tree.setGrayed(parent, !parent.isEnabled() || (anyChecked & !allChecked));
      tree.setChecked(parent, anyChecked);
      setParentGrayCheckState(parent, anyChecked, true);
    }
  }

  /**
   * Every user toggle is applied to all nodes of the affected feature sets, not only the one
   * clicked.
   */
  public void checkStateChanged(CheckStateChangedEvent event) {
    FeatureListTreeNode tn = (FeatureListTreeNode) (event.getElement());
    boolean checked = event.getChecked();
    manageChildCheckAndParentGreyStates(tn, checked, true);
  }

  /**
   * Checking marks the whole subtree. Unchecking descends only through enabled children, so
   * disabled nodes and everything below them keep their check.
   */
  void checkSubtree(FeatureListTreeNode node, boolean checked) {
    if (!checked) {
      FeatureListTreeNode[] children = node.getChildren();
      for (int i=0; i<children.length; i++) {
        if (children[i].isEnabled()) {
          tree.setChecked(children[i], false);
          checkSubtree(children[i], false);
        }
      }
    } else {
      tree.setSubtreeChecked(node, checked);
    }
  }

  /**
   * A disabled node is forced back to gray-checked and nothing else changes. For an enabled node,
   * the subtree and ancestors are updated first. Then each affected feature set (the node itself,
   * or every feature set below a category) is added to or removed from selectedIDs. With
   * allMatchingIDs set, the state is also copied to that set's other nodes; each of those is
   * handled with false, so the copying stops after one level.
   */
  private void manageChildCheckAndParentGreyStates(FeatureListTreeNode node, boolean checked, boolean allMatchingIDs) {

    if (node.isEnabled()) {
      checkSubtree(node, checked);
    } else {
      tree.setGrayed(node, true);
      tree.setChecked(node, true);
      checked = true;
      return;
    }
    
    setParentGrayCheckState(node, checked, false);

    List list;
    if (node.object instanceof IFeatureSet) {
      list = new ArrayList();
      list.add((IFeatureSet)(node.object));
    } else {
      list = getAllChildFeatureSets(node);
    }

    for (Iterator it=list.iterator(); it.hasNext(); ) {
      IFeatureSet fset = (IFeatureSet)(it.next());

      if (checked) {
        this.selectedIDs.add(fset.getID());
      } else {
        this.selectedIDs.remove(fset.getID());
      }
      
      if (allMatchingIDs) {
        FeatureListTreeNode[] nodes = viewerProvider.findFeatureSetNodes(fset.getID());
        for (int i=0; i<nodes.length; i++) {
          tree.setChecked(nodes[i], checked);
          if (node != nodes[i]) {
            manageChildCheckAndParentGreyStates(nodes[i], checked, false);
          }
        }
      }
    }
    // The page is revalidated after every change, including each copied call.
    setPageComplete(validatePage());
  }

  /**
   * Collects every feature set below node, depth first; a set filed under two subcategories of
   * node is listed twice.
   */
  private List getAllChildFeatureSets(FeatureListTreeNode node) {
    List list = new ArrayList();
    FeatureListTreeNode[] children = node.getChildren();
    for (int i=0; i<children.length; i++) {
      if (children[i].object instanceof IFeatureSet) list.add(children[i].object);
      list.addAll(getAllChildFeatureSets(children[i]));
    }
    return list;
  }

  /**
   * The tree is built once in the constructor; getElements ignores the viewer input and always
   * returns the root's children.
   */
  class FeatureProvider implements ITreeContentProvider {
    String[] fsetIDs = new String[0];
    FeatureListTreeNode root;
    FeatureProvider() {
      fsetIDs = setProvider.getSets();
      root = buildTree(fsetIDs);
    }

    public Object[] getChildren(Object parentElement) {
      // null stands for the invisible root; setStateDisabledItemAndChildren uses this to start at
      // the top.
      if (parentElement==null) {
        return root.getChildren();
      } else {
        return ((FeatureListTreeNode)parentElement).getChildren();
      }
    }
    public Object getParent(Object element) {
      return ((FeatureListTreeNode)element).getParent();
    }
    public boolean hasChildren(Object element) {
      return ((FeatureListTreeNode)element).hasChildren();
    }
    public Object[] getElements(Object inputElement) {
      return root.getChildren();
    }
    public void inputChanged(Viewer viewer,
      Object oldInput,
      Object newInput) {
    }
    public void dispose() {
    }

    /**
     * Returns every node of the given feature set in depth-first order; the result is empty when
     * the manager no longer resolves the ID.
     */
    FeatureListTreeNode[] findFeatureSetNodes(String ID) {
      Collection list = new ArrayList();
      findRecurse(root, ID, list);
      FeatureListTreeNode nodes[] = new FeatureListTreeNode[list.size()];
      list.toArray(nodes);
      return nodes;
    }

    private void findRecurse(FeatureListTreeNode node, String ID, Collection collection) {
      if ((node.object instanceof IFeatureSet) && (((IFeatureSet)(node.object)).getID().equals(ID))) {
        if (FeatureManager.getInstance().getFeature(ID)!=null)
          collection.add(node);
      }
      FeatureListTreeNode[] children = node.getChildren();
      for (int i=0; i<children.length; i++) {
        findRecurse(children[i], ID, collection);
      }
    }
  }

  /**
   * Disabled nodes are grayed in the viewer as a side effect of being labelled, and their label
   * gets the "already installed" suffix.
   */
  protected String decorateLabel(String label, FeatureListTreeNode node) {

    if (node.isEnabled()) {
        return label;
    } else {
      tree.setGrayed(node, true);
      return label+" "+Messages.getString("AddFeatureListPage.already_installed"); //$NON-NLS-1$
    }
  }

  static class FeatureLabelProvider extends LabelProvider {

    private final AddFeatureListPage page;
    FeatureLabelProvider(AddFeatureListPage page) {
      this.page = page;
    }

    public String getText(Object element) {
      String t = super.getText(element);
      return page.decorateLabel(t, (FeatureListTreeNode)element);
    }
    public Image getImage(Object element) {

      FeatureListTreeNode tn = (FeatureListTreeNode)element;
      // The feature-set image is loaded on first use and then cached in the registry under its
      // file name.
      if (tn.object instanceof IFeatureSet) {
        String im = IMAGE_FEATURESET;
        Image image = ImageUtil.getImageFromRegistry(im);
        if (image == null) {
          image = ImageUtil.getImage(im);
          ImageUtil.addImageToRegistry(im, image);
        }
        return image;

      }
        return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
    }
  }


  /**
   * Sorts siblings case-insensitively by feature-set name or category text, with null-object nodes
   * last; for example, "apache" comes before "Beta".
   */
  private static class FeatureSorter extends ViewerSorter {

    private final AddFeatureListPage page;
    private FeatureSorter(AddFeatureListPage page) {
      this.page = page;
    }        

    public int compare(Viewer viewer, Object e1, Object e2) {
      FeatureListTreeNode f1 = (FeatureListTreeNode) e1;
      FeatureListTreeNode f2 = (FeatureListTreeNode) e2;

      if (f1.object==null) return (f2.object==null ? 0 : 1);
      if (f2.object==null) return -1;

      String s1 = (f1.object instanceof IFeatureSet ? ((IFeatureSet)(f1.object)).getName() : f1.object.toString());
      String s2 = (f2.object instanceof IFeatureSet ? ((IFeatureSet)(f2.object)).getName() : f2.object.toString());

      return s1.compareToIgnoreCase(s2);

    }
  }

  /**
   * Holds a category path and the text after its first "/". For example, "Web/Services/Rest" gives
   * "Services/Rest"; a path with no "/" is used whole.
   */
  static class Category {

    final String cat;
    final String s;

    Category(String cat) {
      this.cat = cat;
      int i = cat.indexOf("/"); //$NON-NLS-1$
      if (i==-1) {
        this.s = cat;
      } else {
        this.s = cat.substring(i+1);
      }
    } 

    public String toString() {
      return s;
    }
  }


}
