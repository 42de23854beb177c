package com.valvatia.designer.builders.widgets;

import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.ChooserDialog;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.builders.widgets.factory.ModelChooserHelper;
import com.valvatia.designer.builders.widgets.factory.WebAppWidgetHelper;
import com.valvatia.designer.eclipse.composites.ContainerContentProvider;
import com.valvatia.designer.eclipse.widgets.ModelContentProvider;
import com.valvatia.designer.eclipse.widgets.ModelLabelProvider;
import com.valvatia.designer.eclipse.widgets.WidgetEclipseHelper;
import com.valvatia.designer.model.ModelContext;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.DrillDownComposite;
import org.eclipse.ui.views.navigator.ResourceSorter;

/**
 * Chooser widget to show models available in the project
 */
public class ModelChooserWidget extends AbstractChooserWidget implements IIndirectable {
    /**
     * Looked up once when the class loads, so the title follows the locale in effect at that time.
     */
    private static final String TITLE = Messages.getString("ModelChooserWidget.Choose_Model_1"); // $NON-NLS-1$

    /** The Identifier for the Model Processor as an attribute argument */
    private String modelProcessor;

    /** The external property name as an attribute argument */
    private String externalPropertyName;

    /** The external property value as an attribute argument */
    private String externalPropertyValue;

    private BuilderWidgetContext context;
    private WebAppWidgetHelper helper;
    private TreeViewer viewer;

    /**
     * The initialize widget method that creates the helper
     * @see com.valvatia.designer.builders.widgets.AbstractChooserWidget#initializeWidget(com.valvatia.designer.builders.widgets.BuilderWidgetContext)
     */
    public void initializeWidget(BuilderWidgetContext context) {
        super.initializeWidget(context);

        helper = new WebAppWidgetHelper();

    }

    /**
     * Shows the tree chooser dialog
     * @see com.valvatia.designer.builders.widgets.AbstractChooserWidget#showDialog()
     */
    public String showDialog() {
        ChooserDialog dialog = new ChooserDialog(this);
        return dialog.open();
    }

    /**
     * Sets the Model processor or external property name and value
     * @see com.valvatia.designer.builders.widgets.AbstractBuilderWidget#setArgument(java.lang.String, java.lang.String)
     */
    public void setArgument(String name, String data) {
        // Each name is matched ignoring case, and every argument, including these three, is also
        // passed on to the superclass.
        if ("modelProcessor".equalsIgnoreCase(name)) { //$NON-NLS-1$
            modelProcessor = data;
        }
        if ("externalPropertyName".equalsIgnoreCase(name)) { //$NON-NLS-1$
            externalPropertyName = data;
        }
        if ("externalPropertyValue".equalsIgnoreCase(name)) { //$NON-NLS-1$
            externalPropertyValue = data;
        }
        super.setArgument(name, data);
    }

    /**
     * Create the contents of the dialog
     * @see com.valvatia.designer.builders.widgets.AbstractChooserWidget#createChooserData(org.eclipse.swt.widgets.Composite,
     *      com.valvatia.designer.builders.widgets.dialogs.IChooserDialog)
     */
    public Control createChooserData(Composite parent, IChooserDialog dialog) {
        DrillDownComposite ddComposite = new DrillDownComposite(parent, SWT.NONE);
        viewer = new TreeViewer(ddComposite);
        // With no model processor the tree shows project containers. Otherwise it shows the model
        // list built from the processor, filtered by the external property name and value.
        if (modelProcessor == null) {
            viewer.setContentProvider(new ContainerContentProvider(true));
        } else {
            viewer.setContentProvider(new ModelContentProvider(new ModelChooserHelper().getModelList(
                    modelProcessor, externalPropertyName, externalPropertyValue)));
        }

        viewer.setLabelProvider(new ModelLabelProvider());
        viewer.setSorter(new ResourceSorter(ResourceSorter.NAME));
        // Double-click toggles the item open or closed by one level instead of choosing it.
        // Choosing goes through the tree action handler below.
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object item = ((IStructuredSelection) selection).getFirstElement();
                    if (viewer.getExpandedState(item)) {
                        viewer.collapseToLevel(item, 1);
                    } else {
                        viewer.expandToLevel(item, 1);
                    }
                }
            }
        });
        // The drill-down composite needs the viewer as its child tree before its navigation can
        // act on it.
        ddComposite.setChildTree(viewer);
        GridData ddGridData = new GridData(GridData.FILL_BOTH);
        ddComposite.setLayoutData(ddGridData);

        WidgetEclipseHelper fHelper = new WidgetEclipseHelper();
        // Runs after the content provider, label provider and sorter are set, with the model
        // directory as the root.
        fHelper.initializeFileDisplay(ModelContext.getModelDir(), null, viewer);

        // Whether items with children may be chosen comes from the widget's allowNonLeafSelection
        // setting.
        ModelWidgetTreeActionHandler treeHandler = new ModelWidgetTreeActionHandler(viewer, dialog,
                getAllowNonLeafSelection());
        treeHandler.addAllListeners();

        // Preselects the current value. This requires getData to hold a String, or the cast fails.
        if (getData()!=null) {
	    	String selection = (String) getData();
			WidgetEclipseHelper.markModelSelection(viewer, selection);
        }
        	
        return ddComposite;
    }

    /**
     * Gets the title of the dialog
     * @return the title of the tree
     */
    public String getTitle() {
        return TITLE;
    }

    /**
     * Inner class to handle the double click selection
     */

    public class ModelWidgetTreeActionHandler extends AbstractTreeActionHandler implements IDoubleClickListener {

        private TreeViewer viewer;

        /**
         * Same as super constructor, without directory selection
         * @see com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler
         */
        public ModelWidgetTreeActionHandler(TreeViewer tree, IChooserDialog dialog) {
            // Directory selection is turned off in this constructor.
            super(tree.getTree(), dialog, false);
            this.viewer = tree;
        }

        /**
         * Same as super constructor
         * @see com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler
         */
        public ModelWidgetTreeActionHandler(TreeViewer tree, IChooserDialog dialog, boolean allowDirSelection) {
            super(tree.getTree(), dialog, allowDirSelection);
            this.viewer = tree;
        }

        /**
         * Set the selected value
         * @see com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler#handleSelection()
         */
        protected boolean handleSelection() {
            // Only the first selected item counts. An empty selection returns true without setting
            // any value.
            TreeItem[] selection = tree.getSelection();
            if (selection != null && selection.length != 0) {
                TreeItem item = selection[0];
                // Unless directory selection is allowed, an item with children is refused and no
                // value is set. Returning false keeps the dialog open on default selection.
                if (!allowDirSelection && item.getItemCount() != 0) {
                    return false;
                }
                String path = TreeHelper.getItemPathText(item);
                dialog.setSelectedValue(path);
            }
            return true;
        }

        /**
         * Overrides the do nothing method
         * @see com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler#treeExpanded(org.eclipse.swt.events.TreeEvent)
         */
        public void treeExpanded(TreeEvent event) {
        }

        /**
         * Does nothing on collapse
         * @see com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler#treeCollapsed(org.eclipse.swt.events.TreeEvent)
         */
        public void treeCollapsed(TreeEvent event) {
        }

        /**
         * Adds the listeners
         * @see com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler#addAllListeners()
         */
        public void addAllListeners() {
            super.addAllListeners();
        }

        /**
         * The dialog closes only when handleSelection accepts the item.
         */
        public void widgetDefaultSelected(SelectionEvent event) {
            if (handleSelection()) {
                dialog.close();
            }
        }

        /**
         * Same one-level expand or collapse toggle as the viewer's own double-click listener.
         */
        public void doubleClick(DoubleClickEvent event) {
            ISelection selection = event.getSelection();
            if (selection instanceof IStructuredSelection) {
                Object item = ((IStructuredSelection) selection).getFirstElement();
                if (viewer.getExpandedState(item)) {
                    viewer.collapseToLevel(item, 1);
                } else {
                    viewer.expandToLevel(item, 1);
                }
            }
        }
    }
}
