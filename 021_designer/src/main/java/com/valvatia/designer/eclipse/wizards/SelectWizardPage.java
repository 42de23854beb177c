package com.valvatia.designer.eclipse.wizards;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This class implements the select wizard page for the new
 * model wizard.
 *
 */
public class SelectWizardPage extends WizardPage
{
    /**
     * Wizards in this category are added as root items of the tree, with no category node above
     * them.
     */
    public static final String TOP_LEVEL_WIZARD_CATEGORY = "Top-level"; //$NON-NLS-1$
    /**
     * Appended to the builder domain to name the domain whose builder defs are listed, e.g.
     * "WebApp" gives "WebApp_Wizard".
     */
    public static final String WIZARD_DOMAIN_SUFFIX = "_Wizard"; //$NON-NLS-1$
    /**
     * Project property keys used to restore the selected wizard and the expanded categories the
     * next time the wizard opens.
     */
    private static final String NMW_LAST_SELECTED = "valvatia.designer.nmw.lastSelected"; //$NON-NLS-1$
    private static final String NMW_EXPANDED_CATEGORIES = "valvatia.designer.nmw.expandedCategories"; //$NON-NLS-1$
	/**
	 * Wizard items show the wizard name, which is also the key into data.
	 */
	private Tree wizardTree;

	
	/**
	 * The data collected by the new model wizard.
	 */
	private NewModelData wizardData = null;
	
	/**
	 * The description.
	 */
	private Text description = null;
	
	/**
	 * The wizard info keyed by wizard name.
	 */
	private Map data = new Hashtable();

	/**
	 * Wizard data keyed by category.  Each category currently contains
	 * a List of wizards.
	 */
	private Map categorizedWizards = new Hashtable();
	
	/**
	 * The image of the selected wizard or null.
	 */
	Image image = null;

	/**
	 * The image canvas.
	 */
	private Canvas imageCanvas;

    /**
     * Flag that indicates whether the tree has been populated. The tree
     * is filled on its first paint.
     */
    private boolean hasTreeData = false;



	/**
	 * Creates the page for the given new model data.
	 */
	public SelectWizardPage(NewModelData wizardData)
	{
		super("SelectWizardPage"); //$NON-NLS-1$
		setTitle(Messages.getString("NewModel.SelectWizardPage.Select_Wizard")); //$NON-NLS-1$
		setDescription(Messages.getString("NewModel.SelectWizardPage.Select_the_wizard_you_want_to_use")); //$NON-NLS-1$
		// The page starts incomplete and only becomes complete once a wizard with a non-empty
		// builder ID is selected.
		setPageComplete(false);
		this.wizardData = wizardData;
	}

    /*
     * Create and populate the UI.
     *
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent)
    {
		// Create & set up the container
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Two columns: the two labels fill the first row, then the tree and the description panel
		// sit below them in the same order.
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		composite.setLayout(layout);
		
		GridData gd;
		
		// Add the wizard label
		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.getString("NewModel.SelectWizardPage.Wizard")); //$NON-NLS-1$
		
		// Add the wizard description label
		l = new Label(composite, SWT.NONE);
		l.setText(Messages.getString("NewModel.SelectWizardPage.Description")); //$NON-NLS-1$
	
		/* 
		 * Create a tree that shows all the options available for different wizards. The
		 * structure of the tree depends on the options we have for grouping wizards.
		 */
		wizardTree = createWizardTree(composite);

		// Set the gridspec of the wizardTree
		gd = new GridData(GridData.FILL_BOTH);
		// Small size hints stop the tree from dictating the page size, while FILL_BOTH still lets
		// it grow.
		gd.heightHint = 50;
		gd.widthHint = 50;
		wizardTree.setLayoutData(gd);
	
		// Each selection change updates the description, image, builder ID and button state.
		wizardTree.addSelectionListener(new IDSelectionListener());
	
	    // Create & set up the container for the description and image
	    Composite descriptionComposite = new Composite(composite, SWT.NULL);
	    gd = new GridData(GridData.FILL_BOTH);
		// A small width hint lets the wrapping description use the available space instead of
		// widening the page.
		gd.widthHint = 20;
		gd.heightHint = 50;
		descriptionComposite.setLayoutData(gd);
		// The description text is the first child and takes its wrapped height; the image canvas
		// gets the rest.
		SimpleFillLayout fillLayout = new SimpleFillLayout();
		descriptionComposite.setLayout(fillLayout);

		// Add the description text
		description = new Text(descriptionComposite, SWT.WRAP);
		// Uses the parent's background so the text reads like a label.
		description.setBackground(parent.getBackground());

		// Add an image panel
		imageCanvas = new Canvas(descriptionComposite, SWT.NONE)
		{
			// The preferred size is the image's own size, so the layout reserves room for it; with
			// no image the default size is used.
			public Point computeSize(int w, int h, boolean changed)
			{
				if (image != null)
					return new Point(image.getBounds().width, image.getBounds().height);
				else
					return super.computeSize(w, h, changed);
			}
		};

		imageCanvas.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				// The image is drawn unscaled at the origin; nothing is drawn when no wizard image
				// is set.
				if (image != null)
					e.gc.drawImage(image, 0, 0);
			}
		});

		setControl(composite);
    }

	/**
	 * Returns true if the current screen data is complete.
	 */
	public boolean canFlipToNextPage()
	{
		// A null builder ID and the empty ID set for a category selection both keep Next disabled.
		return ((wizardData.getBuilderID() != null) && (wizardData.getBuilderID().length() > 0));
	}

	/**
	 * Overridden to add custom behaviour.  This method is
	 * called by the wizard framework.
	 */
	public IWizardPage getNextPage()
	{
        // Selections are saved only when moving forward, so the next opening can restore them.
        saveWizardSelections();
		return super.getNextPage();
	}

    /**
     * This method ensures that the user's selections are saved. This is
     * used typically when the "next" button is pressed.
     */
	private void saveWizardSelections() 
    {
        ConfigurationProperties config = ConfigurationProperties.getInstance();
        IProject project = (config == null) ? null : config.getCurrentProject();

        String lastSelectedWizard = "";
        StringBuffer expendedCategoriesList = new StringBuffer();
        // With no project or no tree, both properties are still written, with empty values.
        if ((project != null) && (wizardTree != null)) {
            if (wizardTree.getSelectionCount() > 0) {
                TreeItem[] selectedWizard = wizardTree.getSelection();
                // Only the first selected item is saved; a selected category's name is saved too,
                // and restore ignores it because it is not in data.
                lastSelectedWizard = selectedWizard[0].getText();
            } 
            
            TreeItem[] wizardCategories = wizardTree.getItems();
            if ((wizardCategories != null) && (wizardCategories.length > 0)) {
                for (int i = 0; i < wizardCategories.length; i++) {
                    // Only root items are checked; each expanded category is saved as "[name]", so
                    // categories A and B give "[A][B]".
                    if (wizardCategories[i].getExpanded()) {
                        expendedCategoriesList.append("["); //$NON-NLS-1$
                        expendedCategoriesList.append(wizardCategories[i].getText());
                        expendedCategoriesList.append("]"); //$NON-NLS-1$
                    }                    
                }
            }
        }

        ConfigurationProperties.setProjectProperty(project, NMW_LAST_SELECTED, lastSelectedWizard);
        ConfigurationProperties.setProjectProperty(project, NMW_EXPANDED_CATEGORIES, expendedCategoriesList.toString());
    }

    /**
	 * Collects the wizard builder definitions and groups them by category.
	 */
	private String[] getWizardList()
	{
		// A TreeMap keeps category keys sorted, so categories appear alphabetically; the empty
		// category sorts first.
		categorizedWizards = new TreeMap();

		
	   // Falls back to "WebApp" when the property is unset or empty.
	   String domain = BSConfig.getProperty("valvatia.designer.builder.domain"); //$NON-NLS-1$
	   if (domain == null || domain.length() == 0)
		  domain = "WebApp"; //$NON-NLS-1$
		String suffix = WIZARD_DOMAIN_SUFFIX;
		Iterator defs = BuilderManager.getManager().getBuilderDefs(domain + suffix);

		// Iterate through all the data, storing the results in a map and a list
		while (defs.hasNext())
		{
			BuilderDef builderDef = (BuilderDef)defs.next();
			String category = builderDef.getCategory();
            // A null category becomes "", which still gets its own category node with empty text.
            if (category == null) 
                category = "";  //$NON-NLS-1$
            String imageName = builderDef.getBuilderDataString("WizardImage"); //$NON-NLS-1$
			BuilderInfo builderData = new BuilderInfo(builderDef.getID(), builderDef.getName(), builderDef.getDescription(), category, imageName);
			// Keyed by display name, so of two defs with the same name the later one wins here,
			// while both stay in the category list.
			data.put(builderData.name, builderData);
		
			// Find the category and group by category
			List wizardsInCategory = (List) this.categorizedWizards.get(category);
			if (wizardsInCategory == null) {
			    wizardsInCategory = new ArrayList();
			    this.categorizedWizards.put(category, wizardsInCategory);
			}
			
			wizardsInCategory.add(builderData);
			// Keeps each category list ordered by wizard name, as compared by BuilderInfo.
			Collections.sort(wizardsInCategory);
		}
		
		String[] keys = new String[data.size()];
		return (String[])data.keySet().toArray(keys);
	}

	/**
	 * Method that handles building up all the data for the selected
	 * wizard.
	 */
	private void setSelectedWizard()
	{
	    TreeItem[] items = wizardTree.getSelection();
		// With nothing selected, the description, builder ID and page state stay as they were.
		if (items == null || items.length == 0) return;

		// Get the current builder and update the screen data
        String builderName = items[0].getText();
		// Category items have no entry in data, so selecting one clears the builder ID and
		// disables Next.
		BuilderInfo builderData = (BuilderInfo) data.get(builderName);
		if (builderData != null)
		{
			setDescription(MessageFormat.format(Messages.getString("NewModel.SelectWizardPage.desc"), new String[] {builderData.name})); //$NON-NLS-1$
			description.setText(builderData.description);
			wizardData.setBuilderID(builderData.builderID);

			// Set the image
			image = NewModelWizard.findImage(builderData.imageName, getControl().getDisplay());
			imageCanvas.redraw();
			// Relayout makes the canvas report the new image size to SimpleFillLayout.
			imageCanvas.getParent().layout(true);
		}
		else
		{
			// This is not a valid selected builder
			setDescription(Messages.getString("NewModel.SelectWizardPage.Select_the_wizard_you_want_to_use")); //$NON-NLS-1$
			description.setText(""); //$NON-NLS-1$
			wizardData.setBuilderID(""); //$NON-NLS-1$
			image = null;

			imageCanvas.redraw();
			imageCanvas.getParent().layout(true);
		}

		// Update path complete status
		setPageComplete(canFlipToNextPage());

		// Update flip buttons
		try
		{
			// Buttons are only refreshed once the container shows a page; any failure is logged so
			// it does not escape the selection or paint event.
			if (this.getWizard().getContainer().getCurrentPage() != null)
				this.getWizard().getContainer().updateButtons();
		}
		catch (Exception e)
		{
			DesignerContext.getInstance().logError(Messages.getString("ValvatiaWizardPage.ValvatiaWizardPage.CheckCompletion.handleEvent"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Listener for selection changes in the wizard tree.
	 */
	protected class IDSelectionListener implements SelectionListener
	{
		public void widgetSelected(SelectionEvent event)
		{
			setSelectedWizard();
		}

		public void widgetDefaultSelected(SelectionEvent event) {}
	}

	/**
	 * Holds all data pertaining to an individual builder
	 */
	protected static class BuilderInfo implements Comparable
	{
		/**
		 * Public fields read directly by the page.
		 */
		public String builderID = null;
		public String name = null;
		public String description = null;
		public String imageName = null;
		public String category = null;
	
		/**
		 * Returns a builder info object from the given
		 * parameters.
		 */
		public BuilderInfo(String builderID, String name, String description, String category, String imageName)
		{
			this.builderID = builderID;
			this.name = name;
			this.description = description;
			this.category = category;
			this.imageName = imageName;
		}
		
		/**
		 * Implement for Comparable
		 * 
		 * @param o
		 * @return int
		 */
		public int compareTo(Object o) {
			// Orders by name, with a null name treated as "".
			return this.toString().compareTo(o == null ? null : o.toString());
		}
		
		/**
		 * toString for this object which leads with the name.
		 */
		public String toString() {
			return this.name == null ? "" : this.name; //$NON-NLS-1$
		}
	}


	/**
	 * Simple layout manager.
	 */
	static class SimpleFillLayout extends Layout
	{
		/**
		 * Subtracted from the width when measuring the first child, so its wrapped height is
		 * computed for a slightly narrower width than it is given.
		 */
		private static final int H_PAD = 8;

		/**
		 * No-args constructor.
		 */
		public SimpleFillLayout() {super();}
	
		/*
		 * For class Layout
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
		{
			// Get info from this container
			Control[] children = composite.getChildren();
			// Preferred size is the widest child by the tallest child times the child count, e.g.
			// 100x30 and 60x80 give 100x160.
			int count = children.length;
			int maxWidth = 0, maxHeight = 0;
		
			// Iterate through all the children
			for (int i = 0; i < count; i++)
			{
				// Get the size of each child
				Control child = children[i];
				Point pt = child.computeSize(-1, -1, flushCache);
				maxWidth = Math.max(maxWidth, pt.x);
				maxHeight = Math.max(maxHeight, pt.y);
			}
	
			// The client width is just the maximum child width.
			// The client height is the maximum child height multiplied by the number of children.
			return new Point(maxWidth, (maxHeight * count));
		}
	
		protected void layout(Composite composite, boolean flushCache)
		{
			// Get the client area of the composite
			Rectangle rect = ((Scrollable) composite).getClientArea();
	
			// Get the children
			Control[] children = composite.getChildren();
			int count = children.length;
			if (count == 0) return;
	
			// Compute the start column and row height
			int x = rect.x;
			int width = rect.width;
			// Centers the remainder left over by integer division, e.g. height 104 with 3 children
			// starts 1 pixel down.
			int y = rect.y + ((rect.height % count) / 2);
			// The first child gets its wrapped preferred height for the full width less H_PAD.
			Point pt = children[0].computeSize((width - H_PAD), -1);
			int height = pt.y;
		
			// Moving down the panel, stretch each child
			for (int i = 0; i < count; i++)
			{
				// Set the bounds of each control to fill the composite
				Control child = children[i];
				child.setBounds(x, y, width, height);
				y = y + height;
	
				// After setting the width of the first child, scale the height of the others
				if (i == 0)
					height = ((rect.height - height) / (count - 1));
			}
		}
	}

	/**
	 * Create the tree that will hold the wizards in different groups. The tree
	 * is populated lazily on its first paint.
	 * 
	 * @param parent the parent composite
	 * @return the tree
	 */
	private Tree createWizardTree(Composite parent) 
	{
	    // The tree starts empty and is filled on its first paint.
	    Tree tree = new Tree(parent, SWT.BORDER);

	    tree.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                // Populate the tree on the first paint
                if (!hasTreeData) {
                    // Set before populating so paints caused by populating do not populate again.
                    hasTreeData = true;
                    populateWizardTree();
                }
            }
	    });
	    
	    return tree;
	}

    /**
     * Inserts the wizard items into the tree.
     */
    private void populateWizardTree()
    {
        // Clears old items so repopulating after setHasTreeData(false) does not duplicate them.
        wizardTree.removeAll();
        // Called for its side effects: rebuilds categorizedWizards and fills data.
        getWizardList();

        // Add the top-level wizards
        addWizardCategoryToTree(wizardTree, TOP_LEVEL_WIZARD_CATEGORY);

        // add any additional categorized wizards
        for (Iterator categories = this.categorizedWizards.keySet().iterator(); categories.hasNext(); /* no-op */) {
        	String category = (String)categories.next();
        	if (!TOP_LEVEL_WIZARD_CATEGORY.equals(category))
        		addWizardCategoryToTree(wizardTree, category);
        }

        // Restore the user's last selected wizard and expanded categories
        restoreWizardSelections(wizardTree);
        // Runs after the restore so the restored item's description, image and builder ID are
        // applied.
        setSelectedWizard();
    }

    /**
     * This method restores the user's previous wizard selections from the configuration 
     * properties. If the current project cannot be determined, then nothing will be
     * restored.
     * 
     * @param tree the tree instance containing the selectable wizards
     */
    private void restoreWizardSelections(Tree tree) 
    {
        ConfigurationProperties config = ConfigurationProperties.getInstance();
        IProject project = (config == null) ? null : config.getCurrentProject();
        
        // With no project, the selection stays on the last wizard added to the tree.
        if (tree == null || project == null) return;
        
        TreeItem[] categories = tree.getItems();
        TreeItem selectedCategory = null;

        // Return the selection to the last wizard used whenever this dialog is opened
        String lastSelectedWizard = ConfigurationProperties.getProjectProperty(project, NMW_LAST_SELECTED);
        if (lastSelectedWizard == null || lastSelectedWizard.trim().length() == 0)
            lastSelectedWizard = "Main and Page"; //$NON-NLS-1$
        // An unknown name becomes null, which makes the loop below select the first wizard under
        // any category.
        if (!this.data.containsKey(lastSelectedWizard)) 
            lastSelectedWizard = null;
        
        // Only wizards under category items are searched, so a root-level wizard is not reselected
        // here.
        for (int i = 0; i < categories.length; i++) {
            TreeItem[] wizards = categories[i].getItems();
            for (int j = 0; wizards != null && j < wizards.length; j++) {
                if (lastSelectedWizard == null || lastSelectedWizard.equals(wizards[j].getText())) {
                    selectedCategory = categories[i];
                    
                    tree.setSelection(new TreeItem[] { wizards[j] });
                    tree.showSelection();
                    // Setting both indices ends both loops after the first match.
                    j = wizards.length;
                    i = categories.length;
                }
            }
        }
        
        String expandedCategories = ConfigurationProperties.getProjectProperty(project, NMW_EXPANDED_CATEGORIES);

        for (int i = 0; i < categories.length; i++) {
            // expand the previously expanded categories (all if none were saved) and the last selected category
            boolean isExpanded = (expandedCategories == null) ? true : (expandedCategories.indexOf("[" + categories[i].getText() + "]") > -1); //$NON-NLS-1$ //$NON-NLS-2$
            categories[i].setExpanded(isExpanded || (selectedCategory == categories[i]));
        }
    }


    /**
     * Add the wizard categories into the tree. Currently, we only support one level
     * of categorizing the wizards in the tree.
     * 
     * @param tree the tree in which to display the categories and wizards
     * @param category one of the categories in the Tree
     */
    private void addWizardCategoryToTree(Tree tree, String category) {
        TreeItem categoryItem = null;
        List wizardList = null;

        // Top-level wizards get no category node and are added directly to the tree.
        if (!TOP_LEVEL_WIZARD_CATEGORY.equals(category)) {
            categoryItem = new TreeItem(tree, SWT.NONE);
            categoryItem.setText(category);
            // This expansion is overridden by restoreWizardSelections when a project is available.
            categoryItem.setExpanded(true);
        }

        wizardList = (List) this.categorizedWizards.get(category);
        // The category node is already created, so an unknown category leaves an empty node in the
        // tree.
        if (wizardList == null)
            return;
        for (Iterator wizards = wizardList.iterator(); wizards.hasNext(); ) {
            BuilderInfo wizard = (BuilderInfo)wizards.next();
            TreeItem wizardItem;
            if (categoryItem != null) {
                wizardItem = new TreeItem(categoryItem, SWT.NONE);
            }
            else {
                wizardItem = new TreeItem(tree, SWT.NONE);
            }
            wizardItem.setText(wizard.name);
            
            // Each added item is selected in turn, so the last wizard added stays selected unless
            // the restore changes it.
            tree.setSelection(new TreeItem[] { wizardItem });
            tree.showSelection();
        }
    }

    /**
     * Return the flag that indicates whether or not the tree
     * has been populated.
     */
    public boolean hasTreeData() {
        return this.hasTreeData;
    }

    /**
     * Set the flag that indicates whether or not the tree
     * has been populated.
     */
    public void setHasTreeData(boolean hasTreeData) {
        // Setting false makes the next paint rebuild the tree.
        this.hasTreeData = hasTreeData;
    }
    

}
