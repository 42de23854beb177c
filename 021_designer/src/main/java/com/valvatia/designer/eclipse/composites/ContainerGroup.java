package com.valvatia.designer.eclipse.composites;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * A label, a path text field and a drill-down folder tree for choosing a container. The field and
 * the tree selection are kept in step.
 */
public class ContainerGroup extends Composite {

  private Listener containerSelectionListener;

  private Text containerNameField;

  private TreeViewer containerTreeViewer;

  private IContainer selectedContainer;

  /**
   * Builds no contents. The field and tree stay null until createContents is called.
   */
  public ContainerGroup(Composite parent, int style) {
    super(parent, style);
  }

  protected static final String CONTAINER_TEXT_LABEL = Messages
      .getString("ResourceAndContainerGroup.Container_text_label"); //$NON-NLS-1$

  /**
   * Size hints for the tree pane, in pixels.
   */
  protected static final int SIZING_SELECTION_PANE_WIDTH = 320;
  protected static final int SIZING_SELECTION_PANE_HEIGHT = 250;

  public static final String CONTROL_NAME_CONTAINER = "containerNameField"; //$NON-NLS-1$

  /**
   *
   * @param parent
   *          the parent composite
   */
  public ContainerGroup(Composite parent) {
    // The pane height is passed before the width, matching the full constructor's parameter order.
    this(parent, CONTAINER_TEXT_LABEL, ResourcesPlugin.getWorkspace(),
        new ContainerContentProvider(), SIZING_SELECTION_PANE_HEIGHT,
        SIZING_SELECTION_PANE_WIDTH);
  }

  /**
   * Creates a new container group in the given parent. The group consists of a
   * label, a text field, and a tree viewer.
   *
   * @param parent
   *          the parent composite
   * @param containerTextLabel
   *          the text to display in the label
   * @param root
   *          the container whose parent is used as the tree viewer input
   * @param provider
   *          the content provider of the tree viewer
   */
  public ContainerGroup(Composite parent, String containerTextLabel,
      IContainer root, IContentProvider provider) {
    this(parent, containerTextLabel, root, provider,
        SIZING_SELECTION_PANE_HEIGHT, SIZING_SELECTION_PANE_WIDTH);
  }

  /**
   * Creates a new container group in the given parent. The group consists of a
   * label, a text field, and a tree viewer.
   *
   * @param parent
   *          the parent composite
   * @param containerTextLabel
   *          the text to display in the label
   * @param root
   *          the root object to be displayed in the tree viewer. This can be
   *          either the workspace or a resource object representing a
   *          single container.
   * @param provider
   *          the content provider of the tree viewer
   * @param selectionPaneHeight
   *          Height of the tree viewer.
   * @param selectionPaneWidth
   *          Width of the tree viewer.
   */
  public ContainerGroup(Composite parent, String containerTextLabel,
      IAdaptable root, IContentProvider provider, int selectionPaneHeight,
      int selectionPaneWidth) {

    super(parent, SWT.NONE);
    setFont(parent.getFont());
    createContents(containerTextLabel, root, provider, selectionPaneHeight,
        selectionPaneWidth);
  }

  public void createContents(String containerTextLabel, IAdaptable root,
      IContentProvider provider, int selectionPaneHeight, int selectionPaneWidth) {

    // create a grid layout with specific margins
    GridLayout layout = new GridLayout();
    // Zero side margin keeps the group flush with the parent's other controls.
    layout.marginWidth = 0;
    this.setLayout(layout);

    // set up the layout data
    GridData gridData = new GridData(GridData.FILL_BOTH);
    this.setLayoutData(gridData);

    // set up the text label
    if (containerTextLabel != null) {
      // The label is created only when text is given. A null label leaves just the field and the
      // tree.
      Label cLabel = new Label(this, SWT.WRAP);
      cLabel.setText(containerTextLabel);
      cLabel.setFont(this.getFont());
    }

    // set up the text field
    containerNameField = new Text(this, SWT.SINGLE | SWT.BORDER);
    containerNameField.setLayoutData(new GridData(
        GridData.FILL_HORIZONTAL));

    this.createTreeViewer(root, provider, selectionPaneHeight,
        selectionPaneWidth);
  }

  /**
   * Creates the folder selection tree viewer in the given parent composite.
   */
  protected void createTreeViewer(IAdaptable root, IContentProvider provider,
      int selectionPaneHeight, int selectionPaneWidth) {

    DrillDownComposite drillDown = new DrillDownComposite(this, SWT.BORDER);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.widthHint = selectionPaneWidth;
    data.heightHint = selectionPaneHeight;
    drillDown.setLayoutData(data);

    containerTreeViewer = new TreeViewer(drillDown, SWT.NONE);
    drillDown.setChildTree(containerTreeViewer);

    containerTreeViewer.getTree().setLayoutData(
        new GridData(GridData.FILL_BOTH));

    containerTreeViewer.setContentProvider(provider);
    containerTreeViewer.setLabelProvider(new WorkbenchLabelProvider());
    containerTreeViewer.setSorter(new ResourceSorter(ResourceSorter.NAME));

    // Only container selections are passed on. Other elements leave the field untouched.
    containerTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event
            .getSelection();
        Object sel = selection.getFirstElement();
        if (sel instanceof IContainer) {
          containerSelectionChanged((IContainer) selection.getFirstElement());
        }
      }
    });

    containerTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
      // Double-clicking toggles the item by one level instead of opening it.
      public void doubleClick(DoubleClickEvent event) {

        ISelection select = event.getSelection();
        if (select instanceof IStructuredSelection) {
          Object item = ((IStructuredSelection) select).getFirstElement();
          if (containerTreeViewer.getExpandedState(item))
            containerTreeViewer.collapseToLevel(item, 1);
          else
            containerTreeViewer.expandToLevel(item, 1);
        }
      }
    });

    // A workspace is shown as is. For a container, the input is its parent, and the content
    // provider then shows only that container at the top.
    if (root instanceof IWorkspace) {
      containerTreeViewer.setInput(root);
    } else if (root instanceof IContainer) {
      containerTreeViewer.setInput(((IContainer) root).getParent());
    }

    containerTreeViewer.getTree().setFocus();
  }

  /**
   * Adds the listener for selection of a container.
   */
  public void addContainerSelectionListener(Listener listener) {
    // Replaces any earlier listener. Only one is held.
    containerSelectionListener = listener;
  }

  /**
   * Adds the listener for modifications to the container name field.
   */
  public void addContainerModifyListener(ModifyListener listener) {
    containerNameField.addModifyListener(listener);
  }

  /**
   * The container selection has changed in the tree view. Update the container
   * name field value and notify the listener.
   *
   * @param container
   *          The container to select
   */
  public void containerSelectionChanged(IContainer container) {
    this.selectedContainer = container;
    if (container == null) {
      if (containerNameField != null)
        containerNameField.setText(""); //$NON-NLS-1$
    } else {
      if (containerNameField != null)
        containerNameField.setText(container.getFullPath().makeRelative()
            .toString());
    }

    // fire an event so the parent can update its status
    if (containerSelectionListener != null) {
      Event changeEvent = new Event();
      changeEvent.type = SWT.Selection;
      // The event comes from this group, so the parent can tell it apart from its own widgets.
      changeEvent.widget = this;
      containerSelectionListener.handleEvent(changeEvent);
    }
  }

  /**
   * Sets the editable state of the container name field.
   */
  public void setContainerNameFieldEditable(boolean isEditable) {
    containerNameField.setEditable(isEditable);
  }

  /**
   * Returns the text widget used for the container name field.
   */
  protected Text getContainerNameField() {
    return containerNameField;
  }

  /**
   * Returns the tree viewer used to select the container.
   */
  protected TreeViewer getContainerTreeViewer() {
    return containerTreeViewer;
  }

  /**
   * Gets the selected container
   */
  public IContainer getSelectedContainer() {
    return this.selectedContainer;
  }

  /**
   * Set the selected container
   */
  public void setSelectedContainer(IContainer container) {
    this.selectedContainer = container;

    // Expand all ancestors of the selection, from the top down.
    List itemsToExpand = new ArrayList();
    IContainer itemToAdd = container.getParent();
    while (itemToAdd != null) {
      // Inserting at index 0 orders ancestors top-down. For /p/a/b the list is workspace root, p,
      // a.
      itemsToExpand.add(0, itemToAdd);
      itemToAdd = itemToAdd.getParent();
    }

    containerTreeViewer.setExpandedElements(itemsToExpand.toArray());

    // Passing true scrolls the tree so the selection is visible.
    containerTreeViewer
        .setSelection(new StructuredSelection(container), true);

    if (containerNameField != null)
      containerNameField
          .setText(container.getFullPath().makeRelative().toString());
  }

  /**
   * Returns the text value entered in the container name field.
   *
   * @return String
   */
  public String getContainerNameText() {
    String text = null;
    if (containerNameField != null) {
      text = containerNameField.getText();
      // Leading and trailing blanks are dropped. Returns null when there is no field.
      text = text.trim();
    }
    return text;
  }

  /**
   * Returns the container path indicated in the field. Returns null if the
   * field is empty.
   *
   * @return IPath
   */
  public IPath getContainerFullPath() {
    IPath path = null;
    if (containerNameField != null) {
      String text = containerNameField.getText();
      if (text != null && text.length() > 0) {
        // Typed text may omit the slash. "proj/src" becomes "/proj/src".
        path = new Path(text).makeAbsolute();
      }
    } else {
      // The selected container is used only when there is no text field at all.
      path = selectedContainer.getFullPath();
    }
    return path;
  }

  /**
   * Validates the container name portion of the new file name.
   */
  public boolean validateContainerName() {

    // An empty field is invalid, so getContainerFullPath never returns null past this check.
    String containerName = containerNameField.getText();
    if (containerName == null || containerName.length() < 1) {
      return false;
    }

    IPath containerPath = getContainerFullPath();
    IWorkspace workspace = ResourcesPlugin.getWorkspace();
    // The first path segment names the project, which must already exist. Folders below it are not
    // checked.
    String projectName = containerPath.segment(0);
    if (projectName == null || !workspace.getRoot().getProject(projectName).exists()) {
      return false;
    }
    return true;
  }

  /**
   * Gives focus to the named control of this group.
   */
  public void setFocusOnControl(String control) {
    // Only CONTROL_NAME_CONTAINER is recognised. Other names are ignored.
    if (control.equals(CONTROL_NAME_CONTAINER)) {
      containerNameField.setFocus();
    }
  }
}
