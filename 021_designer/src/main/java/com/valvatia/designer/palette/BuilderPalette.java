/*
 * Runs a resizable dialog for picking a builder: the left table lists categories from the shared
 * palette data for the current domains, and the right table lists the builders in the selected
 * category. Choosing a category calls setInput on the builder viewer, whose content provider
 * stores the category and then requests that category's builders. OK adds the chosen builder to
 * the most-recently-used category, stores the user palette data as XML in the designer context and
 * passes its definition to the handler. The designer context remembers the last category and
 * builder, and a static point keeps the dialog position between openings.
 */
package com.valvatia.designer.palette;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.help.BuilderHelpListener;
import com.valvatia.designer.eclipse.util.ToolTipHandler;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for the Builder Palette, standard category list and a list of Builder IDs
 */

public class BuilderPalette extends Dialog {
	
	/**
	 * Width and height in pixels, applied in configureShell before the dialog is positioned.
	 */
	private static final int SIZE_DEFAULT_WIDTH =  450;
	private static final int SIZE_DEFAULT_HEIGHT = 425;
	
	Composite dialogComposite;
	
	/**
	 * Shared by every instance. It is set from the workbench window on first use, to the dialog's
	 * own location on OK, and back to the workbench offset on cancel.
	 */
	private static Point lastPt;	// Uses last point (top corner) of last invocation to set current point of display	

	
	// For debugging
	private static final String PALETTE_TRACING = "palette/selection/trace";
	
	/**
	 * Singleton palette data, shared by the dialog and both content providers.
	 */
	BuilderPaletteData builderdata;
	
	ActionHandler handler;
	
    Table categoryTable;
    TableViewer categoryViewer;
    Table builderIDTable;
    TableViewer builderIDViewer;
    CategoryContentProvider catContentProvider;
	BuilderIDContentProvider builderContentProvider;	

	
	/**
	 * Callbacks for the caller, which may pass null; both calls are guarded. ok receives the
	 * chosen BuilderDef after the dialog has been closed, and cancel runs before it closes.
	 */
	public interface ActionHandler {
		public void ok(BuilderDef b);

		public void cancel();
	}

	
	/** Construct a new dialog
	 *
	 */
	public BuilderPalette(Shell shell, ActionHandler handler) {
		super(shell);
		this.handler = handler;
		builderdata = BuilderPaletteData.getInstance();

		// Allow resize
		super.setShellStyle(super.getShellStyle() | SWT.RESIZE);

	}

	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setSize(SIZE_DEFAULT_WIDTH, SIZE_DEFAULT_HEIGHT);
		newShell.setText(Messages.getString("BuilderPalette.Builder_Palette_Dialog_Title")); //$NON-NLS-1$

		
		// Position proper location for dialog display.
		if(lastPt == null) {
			// Places the dialog 100 pixels right of and below the workbench window's top-left
			// corner; for example, bounds at (50,40) give (150,140).
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 
			if(shell != null){
				Rectangle r = shell.getBounds();
				int x = r.x+100;
				int y = r.y+100;
				
				lastPt = new Point(x,y);
	
				newShell.setLocation(lastPt);
			}
				
				
			}
			
			// Runs on every opening, so a point stored by an earlier OK or cancel is reused.
			newShell.setLocation(lastPt);

			
	}
	
	
	/** Builds dialog box for builder selection
	 */
	protected Control createDialogArea(Composite parent) {
		// Builds the category column first and selects its row. SWT's programmatic setSelection
		// sends no selection event, so the builder table is then filled directly from
		// currentCategory rather than through the category listener.
		this.dialogComposite = (Composite) super.createDialogArea(parent);
		GridLayout layout = null;
		GridData gd = null;

		
		// Splits the area into two side-by-side columns, weighted 50/50 below.
		SashForm sashForm = new SashForm(this.dialogComposite, SWT.HORIZONTAL);
		
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		sashForm.setLayout(layout);
		sashForm.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL));

		Composite catComp = new Composite(sashForm, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		catComp.setLayout(layout);
		catComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL));

		
		// Category Field - Name of the category, Label above the table
		Composite catLabelComp = new Composite(catComp, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		catLabelComp.setLayout(layout);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_END);
		// Same height hint as the builder label row, so the label rows above both tables are the
		// same height.
		gd.heightHint = 23;
		catLabelComp.setLayoutData(gd);
		Label categoryLabel = new Label(catLabelComp, SWT.NONE);
		categoryLabel.setText(Messages.getString("BuilderPalette.Category_name_label")); //$NON-NLS-1$
		gd = new GridData(GridData.VERTICAL_ALIGN_END | GridData.FILL_VERTICAL);
		categoryLabel.setLayoutData(gd);
		
		// Create Table with Category Names
		createCategoryTable(catComp);
		
		// Category remembered from the last selection in this or an earlier dialog.
		String currentCategory = DesignerContext.getInstance().getCurrentBuilderCategory();

		// If none currently set, make default is All.
		if(currentCategory == null)
			currentCategory = BuilderPaletteData.BUILDER_CATEGORY_ALL;
		
		// getCategoryIndex returns 0 for an unknown name, so an unmatched category selects the
		// first row.
		if(this.categoryTable != null) {
			this.categoryTable.setSelection(getCategoryIndex(currentCategory));
		}
		
		
		Composite builderComp = new Composite(sashForm, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

		builderComp.setLayout(layout);
		builderComp.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL));

		
		// Builder ID Field - Builder Type, Label above the table
		Composite builderLabelComp = new Composite(builderComp, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		builderLabelComp.setLayout(layout);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL  | GridData.GRAB_HORIZONTAL);
		gd.heightHint = 23;
		builderLabelComp.setLayoutData(gd);
		Label builderIDLabel = new Label(builderLabelComp, SWT.NONE);
		builderIDLabel.setText(Messages.getString("BuilderPalette.Builder_type_label")); //$NON-NLS-1$
		gd = new GridData(GridData.VERTICAL_ALIGN_END | GridData.FILL_VERTICAL);
		builderIDLabel.setLayoutData(gd);
		
		// Reloads builder definitions from the manager and rebuilds both tables (see
		// handleRefreshButtonSelected).
		Button refreshButton = new Button(builderLabelComp, SWT.PUSH);
		refreshButton.setText(Messages.getString("BuilderPalette.Refresh_buton_text"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
		refreshButton.setLayoutData(gd);
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRefreshButtonSelected();
			}

		});

		
		// Create Table with Supported Builders
		createBuilderIDTable(builderComp, currentCategory);

		sashForm.setWeights(new int[] {50, 50 });
		sashForm.layout();
		sashForm.pack();
		
		 // Initial size of the builder table
		 builderIDTable.setSize(200, 200);
		 
		 // Set focus on previously used builder, if there is one 
	 		String currentBuilder = DesignerContext.getInstance().getCurrentBuilder();
	 		// currentCategory has already been defaulted, so only currentBuilder can be null here.
	 		if(currentBuilder != null && currentCategory != null) {
	 			// Find position of the current builder in this table.
	 			TableItem[] tableItems = this.builderIDTable.getItems();
	 			for (int i=0; i < tableItems.length; i++) {
	 				TableItem tableItem = tableItems[i];
	 				Object data = tableItem.getData();
	 				if (data instanceof BuilderPaletteData.DefID) {
	 					BuilderPaletteData.DefID defID = (BuilderPaletteData.DefID) data;
	 		            // Case-sensitive match on the id, unlike getBuilderDefID in the list
	 		            // classes, which ignores case.
	 		            if(defID.id.equals(currentBuilder)) {
	 		            	builderIDTable.setFocus();
	 		            	builderIDTable.setSelection(i);
	 		            	builderIDTable.setTopIndex(i);
	 		            	break;
	 		            }
	 				}
	 			}
	 		}

		 DesignerContext.getInstance().setHelpIDForControl(this.dialogComposite, "builder_palette_dialog"); //$NON-NLS-1$
			
		return this.dialogComposite;
	}

	/**
	 * Shows a wait cursor on every shell while it forces a reload of builder definitions, resets
	 * both viewers and restores the remembered selections. The finally block restores the cursor
	 * and disposes it even if the reload throws.
	 */
	final void handleRefreshButtonSelected()
	{
		 Cursor waitCursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT);
			setDisplayCursor(waitCursor);
			try {
				BuilderManager.getManager().getBuilderDefs(true);
				// Setting the same data object again makes the category viewer re-read its
				// elements from the reloaded data.
				categoryViewer.setInput(builderdata);  
				
				// Unlike createDialogArea, this also treats an empty string as unset and falls
				// back to All.
				String currentCategory = DesignerContext.getInstance().getCurrentBuilderCategory();

				// If none currently set, make default is All.
				if(currentCategory == null || currentCategory.length() == 0)
					currentCategory = BuilderPaletteData.BUILDER_CATEGORY_ALL;
				
				this.categoryTable.setSelection(getCategoryIndex(currentCategory));
				
				// inputChanged stores the category in the builder content provider before the
				// viewer asks it for elements.
				this.builderIDViewer.setInput(currentCategory);
				// Tooltips are rebuilt because the viewer has recreated the table items.
				setBuilderTableToolTips(this.builderIDTable);
				
		 		
		 		// Set focus on previously used builder, if there is one 
		 		String currentBuilder = DesignerContext.getInstance().getCurrentBuilder();
		 		if(currentBuilder != null && currentCategory != null) {
		 			// Searches the provider's current category, which the setInput above has just
		 			// set, so the index matches the table rows.
		 			int i = getBuilderIndex(currentBuilder, currentCategory);
		 			if (i > -1) {
		 				this.builderIDTable.setFocus();
		 				this.builderIDTable.setSelection(i);
		 				this.builderIDTable.setTopIndex(i);
		 			}
		 			
		 		}
			} finally {
				setDisplayCursor(null);
				waitCursor.dispose();
			}

		 
	}
	
	
	
	/**
	 * Applies the cursor to every shell of the display; passing null restores the default cursor.
	 */
	private void setDisplayCursor(Cursor cursor) {
		Shell[] shells = this.getShell().getDisplay().getShells();
		for (int i = 0; i < shells.length; i++) {
			shells[i].setCursor(cursor);
		}
	}

	
	/**
	 * Create Table that  displays Builder Category  list;
	 * 	
	 */
	private void createCategoryTable(Composite comp) {
		// Single selection, so the listener acts only when exactly one row is selected.
		this.categoryTable = new Table(comp, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		this.categoryTable.setLayoutData(data);
		
		this.categoryViewer = new TableViewer(categoryTable);		
		// This provider ignores its input and always reads categories for the current domains.
		this.catContentProvider = new CategoryContentProvider(this.builderdata); // Special ContentsProvider
		this.categoryViewer.setContentProvider(this.catContentProvider);		
		this.categoryViewer.setLabelProvider(new LabelProvider());
		this.categoryViewer.setInput(this.builderdata);
		
		this.categoryTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Guard, because the builder viewer is created after this table.
				if (builderIDViewer == null)
					return;
				TableItem[] items = categoryTable.getSelection();
				if (items.length == 1) {
					Object o = items[0].getData();
					if (o != null)
						builderIDViewer.setInput(o);

					// Remember the selected builder category
					DesignerContext.getInstance().setCurrentBuilderCategory((String) o);

					setBuilderTableToolTips(builderIDTable);
					
					DesignerContext.getInstance()
					.setHelpIDForControl(dialogComposite, "builder_palette_dialog");

					
				}

			}
		});

	}
	
	

	/**
	 * Create Table that contains a scrollable Builder Table using UI ID;
	 * 	
	 */
	private void createBuilderIDTable(Composite comp, String category) {

		// Builder rows hold DefID objects as item data, which the selection, tooltip and OK code
		// cast back.
		this.builderIDTable = new Table(comp, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		this.builderIDTable.setLayoutData(data);
		
		this.builderIDViewer = new TableViewer(builderIDTable);		
		this.builderContentProvider = new BuilderIDContentProvider(this.builderdata); 
		this.builderIDViewer.setContentProvider(this.builderContentProvider);		
		this.builderIDViewer.setLabelProvider(new LabelProvider());
		this.builderIDViewer.setInput(category);

		// A double-click acts the same as pressing OK on the selected row.
		this.builderIDTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				okPressed();
			}
		});
		this.builderIDTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = builderIDTable.getSelection();
				if (items.length == 1) {
					Object o = items[0].getData();
					if (o != null) {
							// The builder id is stored on the composite for the help listener. The
							// listener is removed before it is added so that repeated selections
							// leave one registration, not several.
							String builderID = ((BuilderPaletteData.DefID) o).id;
							dialogComposite.setData("com.valvatia.designer.eclipse.help", builderID);
							dialogComposite.removeHelpListener(BuilderHelpListener.getInstance());
							dialogComposite.addHelpListener(BuilderHelpListener.getInstance());
					}
					
					// Remember the selected builder
					DesignerContext.getInstance()
						.setCurrentBuilder(((BuilderPaletteData.DefID) o).id);
				}

			}
		});
		
		// Enable the Tool Tips on the table
		ToolTipHandler tooltipHandler = 
			new ToolTipHandler(comp.getShell(), false, false);
		// Turns on hover help for the table; the text of each item comes from the handlers set
		// below.
		tooltipHandler.activateHoverHelp(this.builderIDTable);
		
		// Set tooltip for each item
		setBuilderTableToolTips(this.builderIDTable);
	}
	
	
	/**
	 *  Set tool tips for the Builder table, used when refreshed
	 *  
	 * @param builderIDTable
	 */
	final void setBuilderTableToolTips(Table builderIDTable) {

		// Attaches a LabelHandler to every DefID row, stored under the key "TIP_LABELANDLER". The
		// handler returns the builder description as fixed text with no image. Descriptions longer
		// than 100 characters are cut to their first 100 characters plus "...", so a 150-character
		// description shows 100 characters and then the ellipsis.
		if (builderIDTable != null) {
			// Set tooltip for each item
			TableItem[] tableItems = builderIDTable.getItems();
			for (int i=0; i < tableItems.length; i++) {
				TableItem tableItem = tableItems[i];
				Object data = tableItem.getData();
				if (data instanceof BuilderPaletteData.DefID) {
					String tooltipText = ((BuilderPaletteData.DefID) data).def.getDescription();
					if (tooltipText.length() > 100) {
						tooltipText = tooltipText.substring(0, 100) + "...";
					}
					// A final copy so the anonymous handler can capture this row's text.
					final String tip = tooltipText;
					tableItem.setData("TIP_LABELANDLER", new ToolTipHandler.LabelHandler() {
						public String getText(Widget widget, Point pt) {
							return tip;
						}
						public Image getImage(Widget widget, Point pt) {
							return null;
						}
					});
				}
			}
		}

	}
	

	/** Display selected builder
	 * 
	 */
	protected void okPressed() {
		// Records the position before closing, so the next dialog opens in the same place.
		lastPt = this.getShell().getLocation(); 

		try {
			TableItem[] items = builderIDTable.getSelection();
			if (items.length == 1) {
				Object o = items[0].getData();
				if (o != null) {
					BuilderDef def = ((BuilderPaletteData.DefID) o).def;
					// Closes the dialog first; the selected DefID has already been read into o and
					// def.
					super.okPressed();
			        // Adds the choice to the MRU category for the current domains, then saves the
			        // updated user data in the context.
			        builderdata.addBuilderToCategory(getCurrentDomains(), BuilderPaletteData.BUILDER_CATEGORY_MRU, (BuilderPaletteData.DefID) o);

					IXml userData = builderdata.getUserDataAsXML();
			        DesignerContext.getInstance().setUserBuilderPaletteData(userData);
					
					if (this.handler != null) 
						this.handler.ok(def);
										
			        DesignerContext.getInstance().debugOut(PALETTE_TRACING,
			        												Messages.getString("BuilderPalette.Builder_selected_from_palette") + " " +  
			    													def.getID());

			    }
			}
		}
		catch(Exception e) {
			// Any failure, including one from the handler, is reported through the context; the
			// dialog may already be closed by then.
			DesignerContext.getInstance().handleException(Messages.getString("BuilderPalette.Exception_selecting_a_builder"), e);
		}
	}


	protected void cancelPressed() {
		if (this.handler != null)
			this.handler.cancel();
		
		// A cancel resets the stored position to the workbench offset, so the next opening does
		// not reuse the cancelled dialog's location.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(); 
		if(shell != null){
			Rectangle r = shell.getBounds();
			int x = r.x+100;
			int y = r.y+100;
			
			lastPt = new Point(x,y);
			
		}
		
		super.cancelPressed();
	}

	 /**
	  * Uses the same provider as the category table, so the returned index is a row index. A miss
	  * returns 0, the All row.
	  */
	 private int getCategoryIndex(String catName) {
	    	Object[] categories = this.catContentProvider.getElements(getCurrentDomains());
	    	for (int i=0; i<categories.length; i++) {
	    		if (catName.equals((String) categories[i])) {
	    			return i;
	    		}
	    	}
	    	
	    	// Use first category, i.e. All if not found
	    	return 0;
	    	
	    }

	 private int getBuilderIndex(String builderID, String categoryName) {
	    	// The argument is ignored; the provider returns builders for its last category, so the
	    	// result matches the table only after setInput.
	    	Object[] builders = this.builderContentProvider.getElements(null);
	    	for (int i=0; i<builders.length; i++) {
	    		BuilderPaletteData.DefID defID = (BuilderPaletteData.DefID) builders[i];
	    		if (defID.id.equals(builderID)) {
	    			return i;
	    		}
	    	}
	    	
	    	// Not found
	    	return -1;
	    	
	    }

	 
	// Helper routine
	private static String[] getCurrentDomains() {
		return BuilderPaletteData.getCurrentDomains();
	}

	/**
	 * Labels each row with its element's toString; categories are Strings and builder rows are
	 * DefIDs.
	 */
	class LabelProvider implements ILabelProvider {
		public Image getImage(Object element) {
			return null;
		}

		public String getText(Object element) {
			return element.toString();
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}
	
	// Content Provider - returns String[] of possible categories
	class CategoryContentProvider implements IStructuredContentProvider {
		BuilderPaletteData data;
		CategoryContentProvider(BuilderPaletteData data) {
			this.data = data;
		}

		/**
		 * Builds the row list with three fixed rows first: All, MRU and a 30-dash separator. The
		 * remaining categories follow in set order, skipping those three names without regard to
		 * case. The array is sized to the set, so a set {All, MRU, dashes, Forms, Data} gives
		 * [All, MRU, dashes, Forms, Data].
		 */
		public Object[] getElements(Object inputElement) {
			Set catSet = this.data.getCategories(getCurrentDomains());
			
			Object[] cats = new Object[catSet.size()];
			cats[0] = BuilderPaletteData.BUILDER_CATEGORY_ALL;			
			cats[1] = BuilderPaletteData.BUILDER_CATEGORY_MRU;
			cats[2] = "------------------------------";  // 30 dashes
			
			Iterator catIter = catSet.iterator();
			int i = 3;
			while (catIter.hasNext()) {
			    String bc = (String) catIter.next();
			    if (!bc.equalsIgnoreCase(BuilderPaletteData.BUILDER_CATEGORY_ALL) &&
			        !bc.equalsIgnoreCase(BuilderPaletteData.BUILDER_CATEGORY_MRU) &&
				     !bc.equalsIgnoreCase("------------------------------") ) {   // 30 dashes
			       	cats[i] = bc;
			       	i++;	
			    }
			}
			
			return cats;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	class BuilderIDContentProvider implements IStructuredContentProvider {
		BuilderPaletteData data;
		/**
		 * Defaults to All until a viewer input is set.
		 */
		String category = BuilderPaletteData.BUILDER_CATEGORY_ALL;

		BuilderIDContentProvider(BuilderPaletteData data) {
			this.data = data;
		}

		public Object[] getElements(Object inputElement) {
			// The viewer's input is ignored; the category stored by inputChanged decides which
			// builders are returned.
			return data.getBuilders(getCurrentDomains(), category);
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// A null input falls back to All; any other input must be a category name String.
			category = (newInput != null ) ? (String) newInput : BuilderPaletteData.BUILDER_CATEGORY_ALL;
		}
	}

	

}
