/*
 * Lets the user pick a workspace file or directory in a drill-down tree viewer inside a chooser
 * dialog. setArgument sets the initial path, root directory, title, selection mode and extension
 * filter before createChooserData builds the viewer. createChooserData then preselects either the
 * current value or the initial path. The inner handler decides whether the tree selection can be
 * accepted. It hands the dialog a path, made relative to rootDirectory when one is set, and
 * formatReturnString gives it a leading "/".
 */
package com.valvatia.designer.builders.widgets;

import com.valvatia.BSConfig;
import com.valvatia.designer.builders.widgets.dialogs.AbstractTreeActionHandler;
import com.valvatia.designer.builders.widgets.dialogs.IChooserDialog;
import com.valvatia.designer.eclipse.composites.ContainerContentProvider;
import com.valvatia.designer.eclipse.widgets.ExtensionFilter;
import com.valvatia.designer.eclipse.widgets.WidgetEclipseHelper;
import com.valvatia.designer.model.ConfigurationProperties;

import java.io.File;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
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
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.DrillDownComposite;
import org.eclipse.ui.views.navigator.ResourceSorter;

public class FileChooserWidget extends AbstractChooserWidget implements IIndirectable {
	
	/**
	 * Records the viewer selection on each selection or double-click. handleSelection compares the
	 * current selection with that record before it accepts a node that has children.
	 */
	public class FileWidgetTreeActionHandler extends AbstractTreeActionHandler implements IDoubleClickListener{

		TreeViewer viewer;
		ISelection selected;
		
		public FileWidgetTreeActionHandler(TreeViewer theTree, IChooserDialog theDialog) {
			// This form never permits directory selection.
			super(theTree.getTree(), theDialog, false);
			viewer = theTree;
		}
		
		public FileWidgetTreeActionHandler(TreeViewer theTree, IChooserDialog theDialog, boolean includeDirSelection) {
			super(theTree.getTree(), theDialog, includeDirSelection);
			viewer = theTree;
		}
		
		/* 
		 * Closes the dialog when the current selection was accepted.
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			// The dialog is closed only when handleSelection accepts the item.
			if(handleSelection()){
				dialog.close();
			}
		}
		
		/**
		 * A top-level directory with no children is always refused. Any node with children is
		 * accepted only when directory selection is allowed and the viewer selection equals the
		 * recorded one. With nothing selected it returns true without setting a value.
		 */
		public boolean handleSelection() {
			ISelection sel = viewer.getSelection();
			TreeItem[] selection = tree.getSelection();
			if (selection != null && selection.length != 0) {
				TreeItem item = selection[0];
				if (item.getParentItem() == null) {
					boolean userCanSelectDirs = !WidgetEclipseHelper.isFile(item.getData());
					if (item.getItemCount() == 0 && userCanSelectDirs) {
						return false; // a non-file item without children can't be selected
					} else if (userCanSelectDirs) {
						// we can select this item only if we permit dir selection and its a collapsed node
						if (!allowDirSelection || !sel.equals(selected)) 
							return false;
					}
				}
				
				// we can select this item only if we permit dir selection and its a colapsed node
				if (item.getItemCount() != 0 && (!allowDirSelection || !sel.equals(selected)))
					return false;
				
				// The path is relative to rootDirectory when one was configured, and otherwise the
				// item's own path.
				String retPath = null;
				if (FileChooserWidget.this.rootDirectory != null) {
					retPath = WidgetEclipseHelper.getRelativePath(item, FileChooserWidget.this.rootDirectory);
				} else {
					retPath = WidgetEclipseHelper.getPath(item);
				}
				dialog.setSelectedValue(retPath);
			}
			return true;
		}

		/**
		 * Toggles the expansion of the double-clicked element by one level, then records the
		 * selection.
		 */
		public void doubleClick(DoubleClickEvent event) {
			ISelection selection = event.getSelection();
			if (selection instanceof IStructuredSelection) {
				Object item = ((IStructuredSelection) selection) .getFirstElement();
				if(!item.equals(selected)){ // handle double clicking expandable tree nodes
					if (viewer.getExpandedState(item)) {
						viewer.collapseToLevel(item, 1);
					} else {
						viewer.expandToLevel(item, 1);
					}
				}
				selected = viewer.getSelection();
			}
		}
		
		public void widgetSelected(SelectionEvent event){
			// The selection is recorded before delegating, so handleSelection compares against the
			// latest single click.
			selected = viewer.getSelection();
			super.widgetSelected(event);
		}
		
		/**
		 * Expand and collapse events are ignored here.
		 */
		public void treeExpanded(TreeEvent e) {
		}

		public void treeCollapsed(TreeEvent e) {
		}
		
		/**
		 * Adds this handler as a double-click listener on top of the base listeners.
		 * createChooserData calls it right after construction.
		 */
		public void addAllListeners(){
			super.addAllListeners();
			viewer.addDoubleClickListener(this);
		}
	}

	private static final String TITLE = Messages.getString("FileChooserWidget.Choose_File_1"); //$NON-NLS-1$
	/**
	 * createChooserData compares the mode by identity, which works because setArgument only ever
	 * assigns these constants.
	 */
	private static final String FILE =  "file"; //$NON-NLS-1$
	private static final String DIRECTORY = "directory"; //$NON-NLS-1$
	private static final String BOTH = "both"; //$NON-NLS-1$
	
	private BuilderWidgetContext context;
	/**
	 * Defaults to the HTML root directory with a trailing separator.
	 */
	private String path = BSConfig.getHtmlRootDir() + File.separatorChar;
	private String title;
	private String selectionMode = FILE;
	private String[] filterExtensions;
	/**
	 * Set only when the configured directory exists.
	 */
	private String rootDirectory;
	private boolean append = true;
	private WidgetEclipseHelper helper = new WidgetEclipseHelper();
	private TreeViewer viewer;
	/** Set by the combo variant, FileComboChooserWidget. */
	protected boolean isCombo;

	/*
	 * @see com.valvatia.designer.builders.widgets.IBuilderWidget#initializeWidget(com.valvatia.designer.builders.widgets.BuilderWidgetContext)
	 */
	public void initializeWidget(BuilderWidgetContext theContext) {
		
		super.initializeWidget(theContext);
		context = theContext;
	}

	/*
	 * @see com.valvatia.designer.builders.widgets.IChooserWidget#createChooserData(org.eclipse.swt.widgets.Composite,
	 *      com.valvatia.designer.builders.widgets.dialogs.IChooserDialog)
	 */
	public Control createChooserData(Composite theParent, IChooserDialog theDialog) {

		DrillDownComposite ddComposite = new DrillDownComposite(theParent, SWT.NONE);
    	viewer = new TreeViewer(ddComposite);
	    // Passes true in FILE or BOTH mode and false in DIRECTORY mode.
	    ContainerContentProvider contentProvider = new
		ContainerContentProvider(selectionMode == FILE || selectionMode == BOTH);
		viewer.setContentProvider(contentProvider);
	 	viewer.setLabelProvider(new WorkbenchLabelProvider());
	 	viewer.setSorter(new ResourceSorter(ResourceSorter.NAME));
	 	// A filter is added only when filterExtensions was configured.
	 	if (filterExtensions != null){
	 		viewer.addFilter(new ExtensionFilter(filterExtensions));
	 	}

		ddComposite.setChildTree(viewer);
		GridData ddGridData = new GridData( GridData.FILL_BOTH);
		ddComposite.setLayoutData(ddGridData);

		helper.initializeFileDisplay(rootDirectory, path, viewer);
		// Directory selection is allowed in DIRECTORY and BOTH modes.
		FileWidgetTreeActionHandler treeHandler = new FileWidgetTreeActionHandler(viewer, theDialog, selectionMode != FILE);
		treeHandler.addAllListeners();
		String curData = (String) getData();
		// An existing value takes precedence. Only with no value does the initial path get
		// preselected, with its last selected item expanded and the viewer refreshed.
		if (curData != null && curData.length() > 0) {
			String selection = (String) getData();
			WidgetEclipseHelper.markSelection(viewer, selection);
		} else if (path != null && path.length() > 0) {
			WidgetEclipseHelper.markSelection(viewer, path);
			TreeItem[] items = viewer.getTree().getSelection();
			if (items != null && items.length > 0) {
			    TreeItem item = items[items.length - 1];
			    item.setExpanded(true);
			    viewer.refresh();
			}
		}
		return ddComposite;
	}
	
	/**
	 * Names are matched ignoring case. Every argument is still passed to the base class, and a
	 * rootDirectory value goes there in its resolved form.
	 */
	public void setArgument(String theName, String theValue){
		if("initialPath".equalsIgnoreCase(theName)){ //$NON-NLS-1$
			path = theValue;
		}
		if("rootDirectory".equalsIgnoreCase(theName)){ //$NON-NLS-1$
			// The text after the last "}" is appended to the resolved directory. For example,
			// "${valvatia.rootDirectory}/web" becomes the home directory plus "/web". Without a
			// current project, the placeholder stays in the value.
			if (theValue.startsWith("${valvatia.rootDirectory}")) { //$NON-NLS-1$
				theValue = BSConfig.getHomedir() + theValue.substring( theValue.lastIndexOf( "}" ) + 1, theValue.length() ); //$NON-NLS-1$
			} else if (theValue.startsWith("${valvatia.projectDirectory}")) { //$NON-NLS-1$
				IProject project = ConfigurationProperties.getInstance().getCurrentProject();
				if (project != null) {
					String p = project.getLocation().toOSString();
					theValue = p + theValue.substring( theValue.lastIndexOf( "}" ) + 1, theValue.length() ); //$NON-NLS-1$
				}
			}
			// A directory that does not exist leaves rootDirectory as it was.
			File f = new File(theValue);
			if (f.exists())
				rootDirectory = theValue;
		}
		if("title".equalsIgnoreCase(theName)){ //$NON-NLS-1$
			title = theValue;
		}
		// Any other value, including "file", leaves the mode as it is.
		if("selectionMode".equalsIgnoreCase(theName) || "fileSelectionMode".equalsIgnoreCase(theName)){ //$NON-NLS-1$ //$NON-NLS-2$
			if(DIRECTORY.equalsIgnoreCase(theValue)){
				selectionMode = DIRECTORY;
			}else if (BOTH.equalsIgnoreCase(theValue)){
				selectionMode = BOTH;
			}
		}
		if("filterExtensions".equalsIgnoreCase(theName)){ //$NON-NLS-1$
			// Tokens are stored from the last index down, so "gif,jpg" becomes {"jpg","gif"}.
			// Spaces are not trimmed.
			StringTokenizer tok = new StringTokenizer(theValue,","); //$NON-NLS-1$
			filterExtensions = new String[tok.countTokens()];
			for(int i = tok.countTokens()-1;i >= 0; i--){
				filterExtensions[i]= tok.nextToken();
			}
		}
		super.setArgument(theName, theValue);
	}

	/*
	 * @see com.valvatia.designer.builders.widgets.IChooserWidget#getTitle()
	 */
	public String getTitle() {
		// A configured title overrides the default.
		return title != null ? title : TITLE;
	}
	
	/**
	 * null passes through, "a/b.html" becomes "/a/b.html", and a value that already starts with
	 * "/" is returned as it is.
	 */
	public String formatReturnString(String theValue){
		if (theValue == null) return theValue;
		if(!theValue.startsWith("/")){ //$NON-NLS-1$ 
				return "/" + theValue; //$NON-NLS-1$
		}
		return theValue;
	}

}
