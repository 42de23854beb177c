/*
 * Shows the builder calls of one model as a three-column table (number, name, type) in the Eclipse
 * outline view, and makes that table the place where builder actions, context menus and drag and
 * drop operate. The ModelContext is the viewer input: the content provider turns it into
 * AdaptableBuilderCall rows, and the label provider and BuilderListTableViewer give each row its
 * text, icon, colour and tooltip. Selections made elsewhere in the workbench come in through
 * processSiteSelection and are mapped onto rows, while selection changes in the table recompute
 * which tracked actions are enabled. The constructor builds every action, and createControl,
 * setActionBars and the context menu then wire those same instances into the UI.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dnd.BuilderDragAdapter;
import com.valvatia.designer.dnd.BuilderDropAdapter;
import com.valvatia.designer.dnd.BuilderTransfer;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.eclipse.editors.WebAppTreeContentProvider;
import com.valvatia.designer.eclipse.util.ToolTipHandler;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.designer.palette.BuilderPaletteData;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Besides being the outline page, the class listens to its own viewer for selection and
 * double-click events and to each tracked AbstractBuilderAction for executions.
 */
public class BuilderListOutlinePage extends Page implements IContentOutlinePage,
       ISelectionChangedListener,
       IDoubleClickListener,
       AbstractBuilderAction.ExecutionListener
{
   private BuilderListTableControl builderTable;
   private TableViewer builderList;
   private BuilderListContentProvider bcListContentProvider;
   private BuilderListLabelProvider bcListLabelProvider;
   private ModelEditor modelEditor;
   private ModelContext modelContext;
   /**
    * Set in initDragAndDrop and switched on or off by the column-header click handler, so dragging
    * is allowed only after sorting by the number column.
    */
   BuilderDragAdapter dragListener;
   /**
    * The key listener compares KeyEvent.character with this value, so the delete action runs on
    * that character rather than on a key code.
    */
   private static final char DELETE_CHAR = 127;

   Action sortByNameAction;
   Action sortByTypeAction;
   Action sortByPositionAction;
   Action filterByNameAction;
   Action cutBuilderAction;
   Action copyBuilderAction;
   Action pasteBuilderAction;
   Action undoBuilderAction;
   Action deleteBuilderAction;
   Action renameBuilderAction;
   Action openBuilderAction;
   Action redoBuilderAction;
   Action insertBuilderAction;
   Action convertBuilderAction;
   Action selectAllBuilderAction;
   Action enableBuilderAction;
   Action disableBuilderAction;
   Action refreshBuilderAction;
   Action setDebugInputsAction;


   /**
    * Set just before a programmatic setSelection and consumed by the next selectionChanged call,
    * which then skips updateActionStatus once.
    */
   private boolean isEventFromEditor = false;

   /**
    * Actions are built here, before any control exists, so setActionBars and createControl can
    * both hand out the same instances.
    */
   public BuilderListOutlinePage(ModelEditor modelEditor, ModelContext modelContext)
   {
      super();
      this.modelEditor = modelEditor;
      this.modelContext = modelContext;
      createActions();
   }

   public TableViewer getBuilderListTableViewer() {
      return this.builderList;
   }

   private Image getIsProfiledImage() {
      String name = "bcl_profiled.gif";
      return getImage(name);
   }

   private Image getIsNotProfiledImage() {
      String name = "bcl_not_profiled.gif";
      return getImage(name);
   }

   /**
    * Looks in the shared image registry first; on a miss it loads the image and registers it under
    * the same name, so later lookups reuse one Image.
    */
   Image getImage(String name) {
      Image image = ImageUtil.getImageFromRegistry(name);
      if (image == null) {
         image = ImageUtil.getImage(name);
         ImageUtil.addImageToRegistry(name, image);
      }
      return image;
   }

   /**
    * Maps each tracked action to its last known enabled state as a Boolean, so updateActionStatus
    * can notify only the actions whose state changed.
    */
   private Hashtable trackedActions = new Hashtable();

   /**
    * Thirteen of the actions are tracked; the sort, filter, refresh and debug-inputs actions are
    * never tracked, so their enablement is not rechecked on selection changes.
    */
   private void createActions() {
      cutBuilderAction = new CutBuilderAction(modelContext, this);
      copyBuilderAction = new CopyBuilderAction(modelContext, this);
      pasteBuilderAction = new PasteBuilderAction(modelContext, this);
      undoBuilderAction = new UndoBuilderAction(modelContext, this);
      deleteBuilderAction = new DeleteBuilderAction(modelContext, this);
      renameBuilderAction = new RenameBuilderAction(modelContext, this);
      // One EnableBuilderAction class serves both commands; the boolean flag picks enable (true)
      // or disable (false).
      enableBuilderAction = new EnableBuilderAction(modelContext, this, true);
      disableBuilderAction = new EnableBuilderAction(modelContext, this, false);
      refreshBuilderAction = new RefreshBuilderAction(modelContext, this);
      openBuilderAction = new OpenBuilderAction(modelContext, this, modelEditor);
      insertBuilderAction = new InsertBuilderAction(modelContext, this, modelEditor);
      convertBuilderAction = new ConvertBuilderAction(modelContext, this, modelEditor);
      selectAllBuilderAction = new SelectAllBuilderAction(modelContext, this);
      redoBuilderAction = new RedoBuilderAction(modelContext, this);
      sortByNameAction = new SortBCLByNameAction( this, 
            Messages.getString("BuilderListOutlinePage.Name_11"), 
            Messages.getString("BuilderListOutlinePage.(_a..z_)_12"), 
            Messages.getString("BuilderListOutlinePage.(_z..a_)_13") );
      sortByTypeAction = new SortBCLByTypeAction( this, 
            Messages.getString("BuilderListOutlinePage.Type_14"), 
            Messages.getString("BuilderListOutlinePage.(_a..z_)_15"), 
            Messages.getString("BuilderListOutlinePage.(_z..a_)_16") );
      sortByPositionAction = new SortBCLByPositionAction( this, 
            Messages.getString("BuilderListOutlinePage.Number_17"), 
            Messages.getString("BuilderListOutlinePage.(_1..n_)_18"), 
            Messages.getString("BuilderListOutlinePage.(_n..1_)_19") );

      filterByNameAction = new FilterByNameAction(this, Messages.getString("BuilderListOutlinePage.Filter..._20"));

      setDebugInputsAction = new DebugInputsAction(modelContext, this);

      trackAction(cutBuilderAction);
      trackAction(copyBuilderAction);
      trackAction(pasteBuilderAction);
      trackAction(undoBuilderAction);
      trackAction(deleteBuilderAction);
      trackAction(renameBuilderAction);
      trackAction(enableBuilderAction);
      trackAction(disableBuilderAction);
      trackAction(openBuilderAction);
      trackAction(insertBuilderAction);
      trackAction(convertBuilderAction);
      trackAction(selectAllBuilderAction);
      trackAction(redoBuilderAction);
   }

   /**
    * Builds the table and its viewer, then attaches listeners, tooltips, providers, site selection
    * handling, drag and drop, help and the context menu, and finally selects the first row.
    */
   public void createControl(Composite parent) {

      Color gray = parent.getDisplay().getSystemColor(SWT.COLOR_GRAY);
      Color black = parent.getDisplay().getSystemColor(SWT.COLOR_BLACK);
      Color commentColor = parent.getDisplay().getSystemColor(SWT.COLOR_BLUE);

      builderTable = new BuilderListTableControl(this, parent);

      builderList = new BuilderListTableViewer(this, builderTable, black, gray, commentColor);
      
      // Each time the table gains focus, the configuration properties are realized for this
      // editor's model file; without an editor nothing happens.
      builderTable.addFocusListener(new FocusListener() {

         public void focusGained(FocusEvent ev)
         {
        	 if (modelEditor != null) {
        		 ConfigurationProperties.getInstance().realizePropertiesForModel(modelEditor.getModelFile());
        	 }
         }

         public void focusLost(FocusEvent ev)
         {
         }
         
      });

      // The listener removes itself on the first paint, so column widths are repaired only once,
      // when the table has a real client area.
      builderTable.addPaintListener(new PaintListener() {

         public void paintControl(PaintEvent ev)
         {
            builderTable.removePaintListener(this);
            builderTable.repairColumnSizes();
         }
         
      });

      // Pressing the delete character runs the same delete action that the global "delete" handler
      // uses.
      builderTable.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e)
         {
            if (e.character == DELETE_CHAR) {
               deleteBuilderAction.run();
            }
         }
      });

      // A custom comparer lets the viewer treat a builder marker as equal to the builder call it
      // refers to, so marker selections can match rows.
      builderList.setComparer(new IElementComparer() {
		public boolean equals(Object a, Object b) {
			return equalsForViewer(a, b);
		}

		// A null element hashes to the comparer's own hash code instead of failing.
		public int hashCode(Object element)
		{
            return element!=null 
                ? element.hashCode()
                : this.hashCode();
		}
      });

      ToolTipHandler tooltipHandler = new ToolTipHandler(
            builderTable.getShell(), false, false);
      tooltipHandler.activateHoverHelp(builderTable);

      // Tooltips are attached again by BuilderListTableViewer after every refresh that updates
      // labels, so rows created later also get them.
      setToolTips();

      bcListContentProvider = new BuilderListContentProvider();
      
      builderList.setContentProvider(bcListContentProvider);
      bcListLabelProvider = new BuilderListLabelProvider(this);
      builderList.setLabelProvider(bcListLabelProvider);
      builderList.addSelectionChangedListener(this);
      builderList.addDoubleClickListener(this);
      // Content and label providers are set first because setInput uses them to fill the table.
      builderList.setInput(modelContext);

      // The viewer becomes the site's selection provider, replacing the page itself set in init.
      getSite().setSelectionProvider(builderList);

      // Selections coming from any ContentOutline part are ignored, so this page does not react to
      // selections from the outline view.
      ISelectionListener sl = new ISelectionListener(){
    	  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    		  if (part instanceof ContentOutline)
    			  return;
    		  processSiteSelection(selection);
    	  }
      };

      getSite().getPage().addSelectionListener(sl);

      // When the table is disposed the workbench selection listener is removed and builderTable is
      // cleared, so no further site selections reach a disposed widget.
      builderTable.addDisposeListener(new DisposeListener() {

         public void widgetDisposed(DisposeEvent event)
         {
            getSite().getPage().removeSelectionListener(sl);    
             builderTable = null;
         }
         
      });
      
      // set up drag and drop
      initDragAndDrop();
      parent.layout();
      
      DesignerContext.getInstance().setHelpIDForControl(
    		  parent, 
    		  "builder_call_list_outline_view");      
      
      // Separators are passed as IContributionItem values and the rest as IAction values;
      // createContextMenu adds both kinds in this order.
      createContextMenu( new Object[]{
    		  openBuilderAction,
              cutBuilderAction, 
              copyBuilderAction, 
              pasteBuilderAction, 
              undoBuilderAction, 
              redoBuilderAction,
              new Separator(), 
              insertBuilderAction,
              selectAllBuilderAction,
              deleteBuilderAction,
              renameBuilderAction,
              new Separator(),
              enableBuilderAction,
              disableBuilderAction,
              refreshBuilderAction,
              new Separator(),
              convertBuilderAction
      });

      // Select the first builder call, if there is one.
      BuilderCallList builderCallList = modelContext.getBuilderCallList();
      // get(0) can throw on an empty builder list; the exception is swallowed, so an empty model
      // simply starts with nothing selected.
      try {
    	  BuilderCall builderCall = builderCallList.get(0);
    	  StructuredSelection selection = new StructuredSelection( new BuilderCall [] {builderCall} );
    	  setSelection(selection);
      }
      catch (Exception ignored) {
      }
   }

   /**
    * Plain equality (null equal only to null) is tried first; if it fails and one side is an
    * IMarker, that marker is converted to its builder call and compared again. For example, a
    * marker whose builder call attribute holds call C equals C itself, while a marker without one
    * equals only null.
    */
   protected boolean equalsForViewer(Object a, Object b) {
	boolean eq = a == null?
			b == null :
				a.equals(b);
	if (!eq) {
		if (a instanceof IMarker) {
			BuilderCall bc = convertMarkerToBuilder((IMarker)a);
			eq = bc == null?
					b == null:
					b.equals(bc);
		} else if (b instanceof IMarker) {
			BuilderCall bc = convertMarkerToBuilder((IMarker)b);
			eq = bc == null?
					a == null:
					a.equals(bc);
		}
	}
	return eq;
}

   /**
    * Returns the BuilderCall stored on a builder marker, or null when the marker type differs, the
    * attribute is missing or not a BuilderCall, or reading the marker throws.
    */
   protected BuilderCall convertMarkerToBuilder(IMarker marker)
   {
	  BuilderCall bc = null;
	  try {
		  String type = marker.getType();
			  if ("com.valvatia.designer.ui.buildermarker".equals(type)) {
			      Object obj = marker.getAttribute("com.valvatia.designer.builder.buildercall");
			      if (obj instanceof BuilderCall) {
			          bc = (BuilderCall)obj;
			      }
			  }
	  } catch (Exception ce) {
		  // If we can't get the marker or the type or the attribute, just return null.
	  }
	  return bc;
   }

   /**
    * Cleared while a site selection is being handled, so any selection event raised by that
    * handling is dropped instead of being processed again.
    */
   private boolean processSelection = true;

   /**
    * Looks at the first selected element only: a GenElement, directly or through IAdaptable, is
    * mapped to its builder call; otherwise the whole selection is copied into the table. The
    * finally block restores the guard flag even when handling throws.
    */
   private void processSiteSelection(ISelection selection) {
      if (!processSelection) {
    	  return;
      }
      try {
    	  processSelection = false;
    	  if (selection instanceof IStructuredSelection) {
    		  IStructuredSelection ss = (IStructuredSelection)selection;
    		  Object o = ss.getFirstElement();
    		  GenElement ge = null;
    		  if (o instanceof GenElement) {
    			  ge = (GenElement)o;
    		  } else if (o instanceof IAdaptable) {
    			  ge = ((IAdaptable)o).getAdapter(GenElement.class);
    		  }
    		  // The condition holds exactly when no GenElement was found and the element is not a
    		  // TreeObject; a TreeObject without a GenElement therefore goes to
    		  // genElementSelectionChanged with null and clears the table's selection.
    		  if (ge == null && (ge != null || !(o instanceof WebAppTreeContentProvider.TreeObject) )) {
    			  builderList.setSelection(bcListContentProvider.replaceClones(selection));
    		  } else {
    			  genElementSelectionChanged(ge);
    		  }
    	  }
      } finally {
    	  processSelection = true;
      }
   }

   /**
    * Stores a tooltip label handler on each row, keyed by the name that ToolTipHandler reads; rows
    * whose data is not an AdaptableBuilderCall get none.
    */
   private void setToolTips() {
      TableItem[] tableItems = builderTable.getItems();
      for (int i=0; i<tableItems.length; i++) {
         TableItem tableItem = tableItems[i];
         Object data = tableItem.getData();
         if (data instanceof AdaptableBuilderCall) {
            BuilderCall call = ((AdaptableBuilderCall)data).getBuilderCall();
            String tooltipText = call.getBuilderInputs().getString("BuilderCallComment", "");
            // Long comments are cut to 100 characters plus "...", so a 150-character comment shows
            // its first 100 characters followed by the ellipsis.
            if (tooltipText.length() > 100) {
               tooltipText = tooltipText.substring(0, 100) + "...";
            }
            final String tip = tooltipText;
            tableItem.setData("TIP_LABELANDLER", new ToolTipHandler.LabelHandler() {
               public String getText(Widget widget, Point pt)
               {
                  return tip;
               }
               public Image getImage(Widget widget, Point pt)
               {
                  return null;
               }
            });
         }
      }
   }

   /**
    * Records the action's current enabled state and, for AbstractBuilderAction instances,
    * registers this page as its execution listener so each run triggers updateActionStatus.
    */
   private void trackAction(Action action) {
      trackedActions.put(action, new Boolean(action.isEnabled()));
      if (action instanceof AbstractBuilderAction) {
         ((AbstractBuilderAction)action).addExecutionListener(this);
      }
   }

   public void dispose() {
   }

   /**
    * The page is the site's selection provider until createControl replaces it with the viewer.
    */
   public void init(IPageSite pageSite)
   {
      super.init(pageSite);
      pageSite.setSelectionProvider(this);
   }

   /**
    * Returns null until createControl has built the viewer.
    */
   public Control getControl() {
      if (builderList == null) {
         return null;
      }
      return builderList.getControl();
   }

   /**
    * Cut, copy, paste, undo and delete are bound to the global edit commands, so the workbench
    * Edit menu and key bindings run this page's actions while it is active.
    */
   public void setActionBars(IActionBars actionBars) {

      super.setActionBars(actionBars);

      // attach actions to the edit menu processing
      actionBars.setGlobalActionHandler("cut", cutBuilderAction);
      actionBars.setGlobalActionHandler("copy", copyBuilderAction);
      actionBars.setGlobalActionHandler("paste", pasteBuilderAction);
      actionBars.setGlobalActionHandler("undo", undoBuilderAction);
      actionBars.setGlobalActionHandler("delete", deleteBuilderAction);

      IMenuManager toolbarMenu = actionBars.getMenuManager();
      MenuManager sortMenu = new MenuManager(Messages.getString("BuilderListOutlinePage.Sort_21"));//$NON-NLS-1$

      sortMenu.add( sortByNameAction );
      sortMenu.add( sortByTypeAction );
      sortMenu.add( sortByPositionAction );

      // fill local pull-down menu
      toolbarMenu.add( sortMenu );
      toolbarMenu.add( setDebugInputsAction );
      toolbarMenu.add( filterByNameAction );
      toolbarMenu.add( new Separator() );
      // The populator runs each time the view menu opens and rebuilds its most-recently-used
      // builder entries.
      toolbarMenu.addMenuListener(
    		  new MRUMenuPopulator(getSite(), modelEditor));

      // The toolbar buttons are created fresh here and are not tracked, so their enablement is not
      // updated by selection changes.
      IToolBarManager toolbar = actionBars.getToolBarManager();
      toolbar.add(new BCLRegenAction(modelEditor));
      toolbar.add(new BCLAddBuilderCallAction(modelEditor));
   }

   /**
    * Same property realization as the focus listener, for when the workbench gives this page
    * focus.
    */
   public void setFocus()
    {
    	if (modelEditor != null) {
    		 ConfigurationProperties.getInstance().realizePropertiesForModel(modelEditor.getModelFile());
    	 }
   }

   public void addSelectionChangedListener(ISelectionChangedListener listener) {
   }

   public void removeSelectionChangedListener(ISelectionChangedListener listener) {
   }

   /**
    * Requires createControl to have run, because builderList is read without a null check.
    */
   public ISelection getSelection() {
      return builderList.getSelection();
   }

   public void setSelection(ISelection selection) {
      builderList.setSelection(selection);
   }

   /**
    * A change caused by genElementSelectionChanged only clears the flag; any other change rechecks
    * action enablement.
    */
   public void selectionChanged( SelectionChangedEvent event ) {
      if ( isEventFromEditor ) {
         isEventFromEditor = false;
      }
      else {
         updateActionStatus();
      }
   }

   /**
    * Walks trackedActions and skips any action whose enabled state equals the stored value; for
    * the rest it stores the new value first and then calls updateStatus with the old and new
    * states.
    */
   private void updateActionStatus() {
      Iterator i = trackedActions.entrySet().iterator();
      while (i.hasNext()) {
         Map.Entry entry = (Map.Entry)i.next();
         Object o = entry.getKey();
         if (!(o instanceof AbstractBuilderAction)) {
            continue;
         }
         AbstractBuilderAction action = (AbstractBuilderAction)o;
         Boolean oldValue = (Boolean)entry.getValue();
         Boolean newValue = new Boolean(action.isEnabled());
         if (newValue.equals(oldValue)) {
            continue;
         }
         entry.setValue(newValue);
         action.updateStatus(oldValue, newValue);
      }
   }

   /**
    * A null element clears the table's selection. Otherwise the builder call with the element's
    * builder id is selected, unless it is already part of a multi-row selection, which is then
    * left as it is.
    */
   private void genElementSelectionChanged(GenElement genElement) {
      if (genElement == null) {
         isEventFromEditor = true;
         builderList.setSelection(null);
      } else {
    	  // Elements of type "WebApp" are left without effect on the table's selection.
    	  if ("WebApp".equals(genElement.getType())) {
    		  // Selections of the WebApp itself are ignored.
    	  } else {
	         String builderId = genElement.getBuilderId();
	         BuilderCall relatedBuilder = modelContext.getBuilderCallList().get(builderId);
	         if (relatedBuilder != null) {
	            IStructuredSelection newSelection = new StructuredSelection(relatedBuilder);
	            // If the related builder call is already selected, possibly along with others, the
	            // existing selection is kept instead of being narrowed to one row.
	            boolean notCurrentlySelected = true;
	            ISelection builderListSelection = builderList.getSelection();
	            if (builderListSelection instanceof IStructuredSelection) {
	               IStructuredSelection curSelection = (IStructuredSelection)builderList.getSelection();
	               for (Iterator i = curSelection.iterator(); i.hasNext(); ) {
	                  if (relatedBuilder.equals(i.next())) {
	                     notCurrentlySelected = false;
	                     break;
	                  }
	               }
	            }
	            if (notCurrentlySelected) {
	               if (!newSelection.equals(builderList.getSelection())) {
	                  isEventFromEditor = true;
	                  builderList.setSelection(newSelection);
	               }
	            }
	         }
    	  }
      }
   }

   /**
    * Double-clicking opens every selected builder call in the model editor.
    */
   public void doubleClick( DoubleClickEvent event ) {
      ISelection selection = event.getSelection();
        if ( selection instanceof IStructuredSelection ) {
        	openSelectedBuilderCalls((IStructuredSelection)selection, modelEditor);
        }
   }

   /**
    * Only AdaptableBuilderCall elements are unwrapped and passed on, in selection order; other
    * elements are skipped, so the editor may receive an empty array.
    */
   static void openSelectedBuilderCalls(IStructuredSelection sel, ModelEditor modelEditor) {
      ArrayList selectedBuilders = new ArrayList();
        for ( Iterator sels = sel.iterator(); sels.hasNext(); ) {
         Object obj = sels.next();
         if (obj instanceof AdaptableBuilderCall) {
            selectedBuilders.add( ((AdaptableBuilderCall)obj).getBuilderCall() );
         }
      }
      BuilderCall [] builders = new BuilderCall[selectedBuilders.size()];
      selectedBuilders.toArray(builders);
      modelEditor.openBuilders(builders);
   }

   /**
    * Refreshes with label updates, which in BuilderListTableViewer also recolors rows and
    * reattaches tooltips.
    */
   public void updatePage( Observable modelContext, Object action ) {
      builderList.refresh(true);
   }

   /**
    * Dragging and dropping both use the single BuilderTransfer type and allow copy or move; the
    * drop side also accepts the default operation.
    */
   private void initDragAndDrop() {
      final int ops = DND.DROP_COPY | DND.DROP_MOVE;

      // drag support: use the BuilderTransfer object
      Transfer[] transfers = new Transfer[] { BuilderTransfer.getInstance() };

      // drop support: attach a BuilderDropAdapter object
      DropTargetListener dropListener = new BuilderDropAdapter(builderList, modelContext);
      builderList.addDropSupport(ops | DND.DROP_DEFAULT, transfers, dropListener);

      // drag support: attach a BuilderDragAdapter object
      Control control = builderList.getControl();

      dragListener = new BuilderDragAdapter( builderList, modelContext );

      // The drag source is created directly on the table control, and dragListener keeps a handle
      // so header clicks can allow or block dragging.
      DragSource source = new DragSource(control, ops);
      source.setTransfer(transfers);
      source.addDragListener( dragListener );
   }

   public ModelContext getModelContext() {
      return modelContext;
   }

   /**
    * Builds a context menu whose contents are regenerated on every show: an "additions" group
    * marker for other plug-ins, then the given actions and separators in order.
    */
   private void createContextMenu( Object [] actions ) {

      MenuManager menuMgr = new MenuManager();
      // With remove-all-when-shown, the menu is emptied before each show and refilled by the
      // listener below.
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
              fillContextMenu(mgr);
            }
            private void fillContextMenu(IMenuManager mgr) {
               // Other plug-ins can contribute their actions here
                mgr.add(new GroupMarker("additions"));//$NON-NLS-1$
                for (int i=0; i<actions.length; i++) {
                   Object item = actions[i];
                   if (item instanceof IAction) {
                      mgr.add((IAction)item);
                   } else if (item instanceof IContributionItem) {
                      mgr.add((IContributionItem)item);
                   }
                }
            }
      });
      Menu menu = menuMgr.createContextMenu(builderList.getControl());
      builderList.getControl().setMenu(menu);
      // Registering the menu under this id with the viewer as selection provider lets other
      // plug-ins contribute items to it.
      getSite().registerContextMenu("com.valvatia.designer.eclipse.editors.builderList.popupMenu",//$NON-NLS-1$
    		  				menuMgr, builderList);
      menuMgr.add(new Separator("additions"));//$NON-NLS-1$
   }

   /**
    * Runs after any tracked action executes, since executing an action can change which actions
    * should be enabled.
    */
   public void actionExecuted(AbstractBuilderAction.ExecutionEvent ev) {
      updateActionStatus();
   }

	  /**
	   * Menu listener for the view's pull-down menu that replaces its AddBuilderAction entries
	   * with the current most-recently-used builders.
	   */
	  private class MRUMenuPopulator implements IMenuListener {
		IPageSite site;
		ModelEditor editor;
		public MRUMenuPopulator(IPageSite site, ModelEditor editor) {
			this.site = site;
			this.editor = editor;
		}
		
		public void menuAboutToShow(IMenuManager mgr)
		{
            // Remove all previous MRU builder entries.
            IContributionItem[] items = mgr.getItems();
            for (int i=0; i<items.length; i++) {
            	IContributionItem item = items[i];
            	IContributionItem subitem = item;
            	IAction action = null;
            	// Contributions from action bars may be wrapped in SubContributionItem; the inner
            	// item is unwrapped so the wrapped action can be recognised.
            	if (item instanceof SubContributionItem) {
            		subitem = ((SubContributionItem)item).getInnerItem();
            	}
            	if (subitem != null && subitem instanceof ActionContributionItem) {
            		action = ((ActionContributionItem)subitem).getAction();
            	}
            	if (action != null && action instanceof AddBuilderAction) {
            		mgr.remove(item);
            	}
            }
			// Entries are only removed, and none added, when this page's editor is not the active
			// editor.
			IEditorPart editorPart = site.getPage().getActiveEditor();
            if (editorPart != editor) {
               return;
            }
            BuilderPaletteData bpd = BuilderPaletteData.getInstance();
            if (bpd == null) {
               return;
            }
            Object [] mru = bpd.getBuilders( BuilderPaletteData.getCurrentDomains(), 
            		                              BuilderPaletteData.BUILDER_CATEGORY_MRU);
            // A null MRU array adds no entries; each element is expected to be a
            // BuilderPaletteData.DefID.
            for (int i=0; mru != null && i < mru.length; i++) {
               BuilderPaletteData.DefID defID = (BuilderPaletteData.DefID)mru[i];
               mgr.add(new AddBuilderAction(defID.toString(), defID.getDef(), modelEditor));
        	}
		}
		
	}

   /**
    * Supplies text and icons for the three columns; every element is cast to AdaptableBuilderCall
    * holding a BuilderCallInternal, so other element types fail the cast.
    */
   public static class BuilderListLabelProvider extends LabelProvider
      implements ITableLabelProvider {
      
      public BuilderListLabelProvider(BuilderListOutlinePage outer) {
    	  super();
    	  this.outer = outer;
      }

      public String getColumnText( Object obj, int index )
      {
         AdaptableBuilderCall abc = (AdaptableBuilderCall)obj;

         BuilderCallInternal bc = (BuilderCallInternal)abc.getBuilderCall();
         BuilderDef bdef = bc.getBuilderDef();

         switch (index) {

            case 0:
               // The number column is one-based: the element with index 0 shows "1".
               return String.valueOf( abc.getIndex() + 1 );

            case 1:
               // The name column falls back to a "no name" message when the call has no readable
               // name.
               return bc.getReadableName()!=null ? bc.getReadableName(): Messages.getString("BuilderListOutlinePage.<no_name>_7");//$NON-NLS-1$

            case 2:
               return bdef!=null ? bdef.getName() : Messages.getString("BuilderListOutlinePage.<no_type>_8");//$NON-NLS-1$

            default:
               return ""; //$NON-NLS-1$
         }
      }

      /**
       * Only the number column has an icon, chosen by whether the builder call is profiled; the
       * other columns return null.
       */
      public Image getColumnImage( Object obj, int index )
      {
         Image image = null;
         if (index == 0) {
            AdaptableBuilderCall abc = (AdaptableBuilderCall)obj;
            BuilderCallInternal bc = (BuilderCallInternal)abc.getBuilderCall();
            image = bc.isProfiled()? outer.getIsProfiledImage(): outer.getIsNotProfiledImage();
         }
         return image;
      }
	private final BuilderListOutlinePage outer;

   }

   /**
    * TableViewer that recolors rows after every refresh and, on label-updating refreshes, also
    * re-attaches tooltips through the outer page.
    */
   public static class BuilderListTableViewer extends TableViewer {
	    private final BuilderListOutlinePage outer;
		Color enabledColor;
	    Color disabledColor;
	    Color commentColor;
	    private static final String COMMENT_GEN_HANDLER = "com.valvatia.builders.core.CommentGenHandler"; //$NON-NLS-1$
	   
	    BuilderListTableViewer(BuilderListOutlinePage outer, Table table,
				Color enabledColor, Color disabledColor,
				Color commentColor) {
		    super(table );
		    this.outer = outer;
		    this.enabledColor = enabledColor;
		    this.disabledColor = disabledColor;
		    this.commentColor = commentColor;
	    }
	    
	    protected void internalRefresh( Object element ) {
	       super.internalRefresh( element );
	       setBuilderCallColoring();
	    }

	    /**
	     * This variant also refreshes tooltips, since label updates may have replaced row data or
	     * comment text.
	     */
	    protected void internalRefresh( Object element, boolean updateLabels ) {
	       super.internalRefresh( element, updateLabels );
	       setBuilderCallColoring();
	       this.outer.setToolTips();
	    }

	    /**
	     * A disabled call is shown in the disabled colour even when it is a comment builder;
	     * enabled calls whose def uses the comment generator handler get the comment colour, and
	     * all other enabled calls the enabled colour.
	     */
	    private void setBuilderCallColoring() {
	       TableItem [] tableItems = getTable().getItems();
	       for (int i=0; i<tableItems.length; i++) {
	          TableItem tableItem = tableItems[i];
	          Object o = tableItem.getData();
	          if (o instanceof AdaptableBuilderCall) {
	             if (((AdaptableBuilderCall)o).getBuilderCall() instanceof BuilderCallInternal) {
	                BuilderCallInternal bc = (BuilderCallInternal)((AdaptableBuilderCall)o).getBuilderCall();
	                if (!bc.isEnabled()) {
	                   tableItem.setForeground(disabledColor);
	                }
	                else if (bc.getBuilderDef() != null && COMMENT_GEN_HANDLER.equals(bc.getBuilderDef().getGenHandlerClassName())) {
	                   tableItem.setForeground(commentColor);
	                }
	                else {
	                   tableItem.setForeground(enabledColor);
	                }
	             }
	          }
	       }
	    }
	 }

   /**
    * Table widget holding the number, name and type columns, full-row and multiple selection by
    * default.
    */
   public static class BuilderListTableControl extends Table {
	
	   final BuilderListOutlinePage outer;
	   
	   public BuilderListTableControl(BuilderListOutlinePage outer, Composite parent) {
	      this(outer, parent, SWT.FULL_SELECTION | SWT.MULTI );
	   }
	
	   /**
	    * Overriding checkSubclass with an empty body allows this SWT widget to be subclassed,
	    * which SWT otherwise refuses.
	    */
	   protected void checkSubclass () {
	   }
	   
	   public BuilderListTableControl(BuilderListOutlinePage outer, Composite parent, int style) {
	      super(parent, style);
	      this.outer = outer;
	      setHeaderVisible(true);
	      setLinesVisible(true);
	      createColumns();
	      parent.layout();
	   }
	
	   /**
	    * Widens the last column so the columns fill the client area.
	    */
	   protected void repairColumnSizes() {
	       int width = getClientArea().width;
	       TableColumn [] cols = getColumns();
	       int accountedFor = 0;
	       for (int i=0; i<cols.length; i++) {
	          accountedFor += cols[i].getWidth();
	       }
	       // Only extra space is handed out: with a client width of 300 and columns of 40, 120 and
	       // 100, the last column grows by 40 to 140. A narrower client area leaves the widths
	       // unchanged.
	       if (width > accountedFor) {
	          TableColumn lastCol = cols[cols.length-1];
	          lastCol.setWidth(lastCol.getWidth() + (width-accountedFor));
	       }
	   }
	
	   /**
	    * Column widths come from ColumnWeightData weights 4, 12 and 10, so the columns share the
	    * width in that proportion, for example about 40, 120 and 100 pixels of 260.
	    */
	   private void createColumns() {
	      final String numberSign = Messages.getString("BuilderListOutlinePage.NUMBER_SIGN_1");//$NON-NLS-1$
	      String [] columnTitles = {numberSign, Messages.getString("BuilderListOutlinePage.Name_3"), Messages.getString("BuilderListOutlinePage.Type_4")};//$NON-NLS-1$//$NON-NLS-2$
	      int [] columnSizes = { 4, 12, 10 };
	      TableLayout tablelayout= new TableLayout();
	      for (int i=0; i<columnTitles.length; i++) {
	         tablelayout.addColumnData( new ColumnWeightData(columnSizes[i], true) );
	         TableColumn tc = new TableColumn(this, SWT.NONE, i);
	         tc.setText(columnTitles[i]);
	         tc.addSelectionListener(new SelectionListener(){
	
	   // The clicked column is identified by its header text; sorting by number allows dragging
	   // again, while sorting by name or type blocks it.
	   public void widgetSelected( SelectionEvent e ) {
	      if (e.getSource() instanceof TableColumn) {
	         String columnName = ((TableColumn)e.getSource()).getText();
	         if (columnName.equals(numberSign)) {
	             outer.dragListener.setAllowDrag(true);
	             outer.sortByPositionAction.run();
	         } else if (columnName.equals(Messages.getString("BuilderListOutlinePage.Name_5"))) {//$NON-NLS-1$
	             outer.dragListener.setAllowDrag(false);
	             outer.sortByNameAction.run();
	         } else if (columnName.equals(Messages.getString("BuilderListOutlinePage.Type_6"))) {//$NON-NLS-1$
	             outer.dragListener.setAllowDrag(false);
	             outer.sortByTypeAction.run();
	         }
	      }
	   }
	
	   public void widgetDefaultSelected( SelectionEvent e ) {
	      // do nothing
	   }
	         });
	      }
	      setLayout(tablelayout);
	      setLayoutData(new GridData(GridData.FILL_BOTH));
	   }
	
	}

}
