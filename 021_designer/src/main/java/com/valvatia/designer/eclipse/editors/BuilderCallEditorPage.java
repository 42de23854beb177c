/*
 * Hosts an Eclipse editor page that edits builder calls, each in its own tab of a CTabFolder that
 * holds a BuilderCallEditor and a row of OK, Cancel, Apply and Help buttons. Opening a call makes
 * an editable copy through EditableBuilderCalls. Edits mark the tab dirty, and per-tab action
 * handlers apply the copy to the model, discard it, or do both before disposing the tab and
 * releasing the copy. Workbench selection changes close tabs whose calls have left the model and
 * select the matching tab, while the page itself publishes the current tab's call as its
 * selection. A placeholder tab is shown whenever no call is open, and setModelContext must be
 * called before any call is opened or created.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.designer.builders.BuilderCallEditorActionHandler;
import com.valvatia.designer.builders.BuilderCallEditorContext;
import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.builders.BuilderCallEditorRedrawEvent;
import com.valvatia.designer.builders.BuilderCallEditorRedrawListener;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedEvent;
import com.valvatia.designer.builders.widgets.BuilderWidgetChangedListener;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.help.BuilderHelpContext;
import com.valvatia.designer.model.EditableBuilderCalls;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.implementation.BuilderCallInternal;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelp;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabFolderListener;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor page that shows the open builder calls, one tab per builder call.
 */
public class BuilderCallEditorPage extends EditorPart implements IBuilderCallEditorPart, CTabFolderListener
{
    /**
     * Holds one BuilderCallTabItem per open call, or only the plain placeholder tab when none is
     * open; code that walks its items filters on instanceof BuilderCallTabItem for that reason.
     */
    protected CTabFolder openBuilders;
    /**
     * BuilderCallEditor instances that notifyAllListeners tells to redraw; each editor is added
     * when its tab opens and removed when the tab is closed or cancelled.
     */
    private Vector redrawListeners = new Vector();
    /**
     * Tab title used when a builder call has no readable name, both for a clean tab and after the
     * '*' dirty prefix.
     */
    private static final String NO_NAME_LABEL = Messages.getString("BuilderCallEditorPage.No_name_label"); //$NON-NLS-1$

    // Messages used to get a response from the user in the SaveOnClose dialog
    private final String CLOSE_BUILDER_YES = Messages.getString("BuilderCallEditorPage.Yes"); //$NON-NLS-1$
    /**
     * Each *_VALUE is the index of its label in the button array passed to the MessageDialog in
     * doItemClose, because open() returns the index of the pressed button; reordering that array
     * means changing these values too.
     */
    private final int CLOSE_BUILDER_YES_VALUE = 0;
    private final String CLOSE_BUILDER_NO = Messages.getString("BuilderCallEditorPage.No"); //$NON-NLS-1$
    private final int CLOSE_BUILDER_NO_VALUE = 1;
    private final String CLOSE_BUILDER_CANCEL = Messages.getString("BuilderCallEditorPage.Cancel"); //$NON-NLS-1$
    private final int CLOSE_BUILDER_CANCEL_VALUE = 2;

    /**
     * Supplies the model ID for editable copies, creates new builder calls, and holds the builder
     * call list that closeIfOrphan checks against.
     */
    private ModelContext modelContext;
    /**
     * Composite given to createPartControl; its display supplies the tab background color and its
     * shell parents the dialogs and editor contexts.
     */
    private Composite parent;
    private Composite child;
    /**
     * Placeholder tab, or null while builder call tabs are open; openBuilders removes it only when
     * it is the first item, and createPleaseOpenTab recreates it after the last tab closes.
     */
    private CTabItem pleaseOpenTab;
    /**
     * Registered as the site's selection provider in createPartControl and notified whenever the
     * current tab changes or a tab closes.
     */
    BuilderSelectionProvider selectionProvider;

    /**
     * One tab per open builder call, owning the editable copy, its editor and Apply button, a
     * dirty flag and five action handlers that share one event handler. The tab is passed to the
     * editor as its change listener, so the first widget change marks it dirty.
     */
    public static class BuilderCallTabItem extends CTabItem implements BuilderWidgetChangedListener
    {
        public BCETabApplyHandler applyHandler;
        public BCETabYesHandler yesHandler;
        public BCETabNoHandler noHandler;
        public BCETabCancelHandler cancelHandler;
        public BCETabCloseHandler closeHandler;
        public BuilderCallEditorEventHandler eventHandler;

        /**
         * The editable copy opened in this tab rather than the call taken from the model.
         */
        BuilderCall builderCall;
        Button applyButton;
        BuilderCallEditor builderCallEditor;
        /**
         * Set by the first widget change and cleared by apply; drives the '*' title prefix, the
         * Apply button's enabled state and whether doItemClose prompts the user.
         */
        boolean dirty = false;
        /**
         * True for calls opened through createBuilderCall; cleared after the Apply button, the Yes
         * answer of the close prompt, or commitChanges.
         */
        boolean isNewBuilder = true;
        /**
         * Together with isNewBuilder, lets closeIfOrphan keep a new tab open while its call has
         * never been applied and so is not yet in the model.
         */
        boolean hasBeenApplied = false;
        ModelContext modelContext;

        /**
         * Page that created the tab, used for getDisplayableName and to fire PROP_DIRTY.
         */
        private final BuilderCallEditorPage editorPage;

        /**
         * Base for the five handlers; adds tab-side effects after the inherited apply and close.
         */
        public abstract class BCETabActionHandler extends BuilderCallEditorActionHandler
        {
            public BCETabActionHandler(ModelContext modelContext,
                               BuilderCallEditorEventHandler eventHandler,
                               BuilderCall builderCall,
                               boolean isNewBuilder, BuilderCall insertBefore)
            {
                super(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
            }

            public void apply()
            {
                super.apply();
                // A still dirty, undisposed tab gets its title back without the '*' prefix and its
                // Apply button disabled, for example "*Foo" becomes "Foo" through
                // getDisplayableName.
                if (BuilderCallTabItem.this.isDirty() && !BuilderCallTabItem.this.isDisposed())
                {
                    String readableName = super.getBuilderCall().getReadableName();
                    if (readableName != null)
                        BuilderCallTabItem.this.setText(editorPage.getDisplayableName(readableName));
                    else
                        BuilderCallTabItem.this.setText(NO_NAME_LABEL);
                    BuilderCallTabItem.this.setDirty(false);
                    BuilderCallTabItem.this.applyButton.setEnabled(false);
                }
                // Mark as applied so the tab gets closed if the builder call later disappears from the model.
                BuilderCallTabItem.this.hasBeenApplied = true;
            }

            public void close()
            {
                super.close();
                // After the inherited close, the content composite is disposed and detached before
                // the tab itself, and the editable copy is released last.
                BuilderCallTabItem.this.getControl().dispose();
                BuilderCallTabItem.this.setControl(null);
                BuilderCallTabItem.this.dispose();
                EditableBuilderCalls.release(super.getBuilderCall());
            }

        }

        /**
         * Handles the Yes answer of the close prompt: apply the copy to the model, then close the
         * tab.
         */
        public class BCETabYesHandler extends BCETabActionHandler
        {
            public BCETabYesHandler(ModelContext modelContext,
                               BuilderCallEditorEventHandler eventHandler,
                               BuilderCall builderCall,
                               boolean isNewBuilder,
                               BuilderCall insertBefore)
            {
                super(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);

            }

            public void actionPerformed()
            {
                apply();
                close();
            }
        }

        /**
         * Handles the No answer and the Cancel button: close the tab and release the copy without
         * applying, so the edits are lost.
         */
        public class BCETabNoHandler extends BCETabActionHandler
        {
            public BCETabNoHandler(ModelContext modelContext,
                               BuilderCallEditorEventHandler eventHandler,
                               BuilderCall builderCall,
                               boolean isNewBuilder,
                               BuilderCall insertBefore)
            {
                super(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);

            }

            public void actionPerformed()
            {
                close();
            }
        }

        /**
         * Handles the Cancel answer of the close prompt: does nothing, so the tab and its edits
         * stay and doItemClose reports a vetoed close.
         */
        public class BCETabCancelHandler extends BCETabActionHandler
        {
            public BCETabCancelHandler(ModelContext modelContext,
                               BuilderCallEditorEventHandler eventHandler,
                               BuilderCall builderCall,
                               boolean isNewBuilder,
                               BuilderCall insertBefore)
            {
                super(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);

            }

            public void actionPerformed()
            {
            }
        }

        /**
         * Used by the Apply and OK buttons and by commitChanges: apply the copy and leave the tab
         * open.
         */
        public class BCETabApplyHandler extends BCETabActionHandler
        {
            public BCETabApplyHandler(ModelContext modelContext,
                               BuilderCallEditorEventHandler eventHandler,
                               BuilderCall builderCall,
                               boolean isNewBuilder,
                               BuilderCall insertBefore)
            {
                super(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);

            }

            public void actionPerformed()
            {
                apply();
            }
        }

        /**
         * Used by doItemClose for a clean tab: close without applying, since there is nothing to
         * keep.
         */
        public class BCETabCloseHandler extends BCETabActionHandler
        {
            public BCETabCloseHandler(ModelContext modelContext,
                               BuilderCallEditorEventHandler eventHandler,
                               BuilderCall builderCall,
                               boolean isNewBuilder,
                               BuilderCall insertBefore)
            {
                super(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
            }

            public void actionPerformed()
            {
               close();
            }
        }

        /**
         * Adds the tab at the end of the folder; the other constructor places it at a given index.
         */
        public BuilderCallTabItem(BuilderCallEditorPage editorPage, CTabFolder parent, int style, ModelContext modelContext,
                                  BuilderCall builderCall, boolean isNewBuilder, BuilderCall insertBefore)
        {
            super(parent, style);
            this.editorPage = editorPage;
            init(modelContext, builderCall, isNewBuilder, insertBefore);
        }

        public BuilderCallTabItem(BuilderCallEditorPage editorPage, CTabFolder parent, int style, int index, ModelContext modelContext,
                                  BuilderCall builderCall, boolean isNewBuilder, BuilderCall insertBefore)
        {
            super(parent, style, index);
            this.editorPage = editorPage;
            init(modelContext, builderCall, isNewBuilder, insertBefore);
        }

        /**
         * setIsNewBuilder runs here before any handler exists, which is why it null-checks each
         * handler. All five handlers get the same call, insert position and shared event handler.
         */
        private void init(ModelContext modelContext, BuilderCall builderCall, boolean isNewBuilder, BuilderCall insertBefore)
        {
            setBuilderCall(builderCall);
            setIsNewBuilder(isNewBuilder);
            setModelContext(modelContext);
            eventHandler = new BuilderCallEditorEventHandler();
            applyHandler = new BCETabApplyHandler(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
            yesHandler = new BCETabYesHandler(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
            noHandler = new BCETabNoHandler(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
            cancelHandler = new BCETabCancelHandler(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
            closeHandler = new BCETabCloseHandler(modelContext, eventHandler, builderCall, isNewBuilder, insertBefore);
        }

        public BuilderCall getBuilderCall()
        {
            return builderCall;
        }

        public void setBuilderCall(BuilderCall builderCall)
        {
            this.builderCall = builderCall;
        }

        public boolean isDirty()
        {
            return dirty;
        }

        public void setDirty(boolean dirty)
        {
            // The Apply button only exists once createPageButtons has run, so calls made earlier
            // only record the flag; afterwards the button is enabled exactly while the tab is
            // dirty.
            if (applyButton != null)
                applyButton.setEnabled(dirty);
            this.dirty = dirty;
        }

        public boolean isNewBuilder()
        {
            return isNewBuilder;
        }

        public void setIsNewBuilder(boolean isNewBuilder)
        {
            // Passes the flag on to each handler created so far, keeping all five in step.
            this.isNewBuilder = isNewBuilder;
            if (applyHandler != null)
                applyHandler.setIsNewBuilder(isNewBuilder);
            if (yesHandler != null)
                yesHandler.setIsNewBuilder(isNewBuilder);
            if (noHandler != null)
                noHandler.setIsNewBuilder(isNewBuilder);
            if (cancelHandler != null)
                cancelHandler.setIsNewBuilder(isNewBuilder);
            if (closeHandler != null)
                closeHandler.setIsNewBuilder(isNewBuilder);
            
        }

        public void builderWidgetChanged(BuilderWidgetChangedEvent e)
        {
            // Acts only while the model context reports event processing active, and only on the
            // first change of a clean tab; later changes find it dirty and do nothing. "Foo"
            // becomes "*Foo", and PROP_DIRTY makes the workbench query isDirty again.
            if ((modelContext.isEventProcessingActive()) && !isDirty())
            {
                // Set dirty and notify parent.
                setDirty(true);
                String builderCallName = builderCall.getReadableName();
                if (builderCallName == null)
                    BuilderCallTabItem.this.setText(new StringBuffer().append('*').append(NO_NAME_LABEL).toString());
                else
                    BuilderCallTabItem.this.setText(new StringBuffer().append('*').append(editorPage.getDisplayableName(builderCallName)).toString());
                editorPage.firePropertyChange(IEditorPart.PROP_DIRTY);
            }
        }

        public ModelContext getModelContext()
        {
            return modelContext;
        }

        public void setModelContext(ModelContext modelContext)
        {
            this.modelContext = modelContext;
        }

        public BCETabApplyHandler getApplyHandler()
        {
            return applyHandler;
        }

        public BuilderCallEditor getBuilderCallEditor()
        {
            return builderCallEditor;
        }

        public void setBuilderCallEditor(BuilderCallEditor builderCallEditor)
        {
            this.builderCallEditor = builderCallEditor;
        }

        public Button getApplyButton()
        {
            return applyButton;
        }

        public void setApplyButton(Button applyButton)
        {
            this.applyButton = applyButton;
        }

    }

    public BuilderCallEditorPage()
    {
    }

    /**
     * The page's active editor must implement ISaveablePart, or the cast fails.
     */
    public void doSave(IProgressMonitor monitor)
    {
        // Delegate to the active editor.
        ((ISaveablePart)getEditorSite().getPage().getActiveEditor()).doSave(monitor);
    }

    /**
     * Same delegation and precondition as doSave.
     */
    public void doSaveAs()
    {
        // Delegate to the active editor.
        ((ISaveablePart)getEditorSite().getPage().getActiveEditor()).doSaveAs();
    }

    public void gotoMarker(IMarker marker)
    {
        // do nothing
    }

    /**
     * Only records the site; the input is ignored and the model context arrives separately through
     * setModelContext.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        setSite(site);
    }

    public boolean isDirty()
    {
        // True when at least one builder call tab is dirty; the placeholder never counts, so a
        // folder with no open calls gives false.
        int numOpenBCs = openBuilders.getItemCount();
        for (int i = 0; i < numOpenBCs; i++)
        {
            CTabItem curTab = openBuilders.getItem(i);
            if ((curTab instanceof BuilderCallTabItem)
                    &&  ((BuilderCallTabItem)curTab).isDirty())
            {
                return true;
            }
        }
        return false;
    }

    public boolean isSaveAsAllowed()
    {
        return true;
    }

    public void createPartControl(Composite parent)
    {
        // Create the tab folder to store the open builder calls.
        this.parent = parent;
        // The page registers itself as the folder's close listener so itemClosed can prompt the
        // user or veto the close.
        openBuilders = new CTabFolder(parent, SWT.NONE);
        openBuilders.addCTabFolderListener(this);
        selectionProvider = new BuilderSelectionProvider();
        getSite().setSelectionProvider(selectionProvider);
        // Forwards structured selections from any part of the workbench page to
        // builderCallSelectionChanged; other selection kinds are ignored.
        final ISelectionListener sl = new ISelectionListener()
        {
            public void selectionChanged(IWorkbenchPart part, ISelection selection)
            {
                if (selection instanceof IStructuredSelection)
                    builderCallSelectionChanged((IStructuredSelection)selection);
            }
        };
        getSite().getPage().addSelectionListener(sl);
        // Removes the page listener once the folder is disposed, so selections no longer reach
        // this page after its widgets are gone.
        openBuilders.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent event)
            {
                getSite().getPage().removeSelectionListener(sl);
            }
        });
        // Switching tabs changes what getSelection returns, so selection listeners are told at
        // once.
        openBuilders.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                selectionProvider.notifyListeners();
            }
        });
        // The page starts with only the placeholder tab.
        createPleaseOpenTab();
    }

    /**
     * Exposes the builder call of the current tab as a one-element structured selection.
     */
    class BuilderSelectionProvider implements ISelectionProvider
    {

        /**
         * A set, so a listener added twice is still notified once.
         */
        Set listeners = new HashSet();

        void notifyListeners()
        {
            // Builds a fresh event for each listener from the selection as it is at that moment.
            Iterator it = listeners.iterator();
            while (it.hasNext())
            {
                ISelectionChangedListener listener = (ISelectionChangedListener)it.next();
                SelectionChangedEvent sce = new SelectionChangedEvent(this, getSelection());
                listener.selectionChanged(sce);
            }
        }

        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            listeners.add(listener);
        }

        public ISelection getSelection()
        {
            // Returns the current tab's editable copy, or an empty selection when the current tab
            // is the placeholder or nothing is selected.
            CTabItem item = openBuilders.getSelection();
            if (item instanceof BuilderCallTabItem)
            {
                BuilderCall bc = ((BuilderCallTabItem)item).getBuilderCall();
                return new StructuredSelection(bc);
            }

            return new StructuredSelection();

        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            listeners.remove(listener);

        }

        public void setSelection(ISelection selection)
        {
            // Only the first element counts and it must be a BuilderCall; tabs are matched with
            // equals rather than by ID, and if several match, the last one ends up selected. Any
            // other selection changes nothing.
            if (selection instanceof IStructuredSelection)
            {
                IStructuredSelection ss = (IStructuredSelection)selection;
                Object o = ss.getFirstElement();
                if (o instanceof BuilderCall)
                {
                    CTabItem[] items = openBuilders.getItems();
                    for (int i = 0; i < items.length; i++)
                    {
                         if (items[i] instanceof BuilderCallTabItem)
                        {
                            final BuilderCall bc = ((BuilderCallTabItem)items[i]).getBuilderCall();
                            if (bc.equals(o))
                                openBuilders.setSelection(items[i]);
                        }
                    }
                }
            }

        }
    }

    public void setFocus()
    {

    }

    /**
     * Must be set before any call is opened or created, since those paths read it.
     */
    public void setModelContext(ModelContext modelContext)
    {
        this.modelContext = modelContext;
    }

    /**
     * Handles the event triggered when the selected builder call changes in another part.
     * @param selection  - the IStructuredSelection containing all the builder calls that are selected.
     */
    public void builderCallSelectionChanged(IStructuredSelection selection)
    {
        // Let's get rid of any tabs that don't correspond to builder calls in the model
        closeOrphanTabs();
        /**
         * Gather up the Builder Call Selections.
         */
        List selectedBuilderCalls = new ArrayList();
        // Non-BuilderCall elements are dropped; if none remain, the current tab is left alone
        // after orphans have been closed.
        Iterator it = selection.iterator();
        while (it.hasNext())
        {
            Object o = it.next();
            if (o instanceof BuilderCall)
            {
                selectedBuilderCalls.add(o);
            }
        }
        if (selectedBuilderCalls.size() == 0)
            return;

        /**
         * Go get the corresponding CTabItem, and select it.
         */
        final CTabItem[] openTabs = openBuilders.getItems();
        // Tabs are matched to selected calls by builder call ID; break only ends the inner loop,
        // so each matching tab is selected in turn. With A and B selected and open in tabs 1 and
        // 3, tab 3 stays selected.
        for (int i = 0; i < openTabs.length; i++)
        {
            // Getting the item not from the selection, but from the list of open tabs.
            // Doesn't matter if it is dirty or not.
            if (openTabs[i] instanceof BuilderCallTabItem)
            {
                final BuilderCall curTabBuilderCall = ((BuilderCallTabItem)openTabs[i]).getBuilderCall();
                // A tab whose builder call is null is skipped.
                if(curTabBuilderCall != null)
                {
                    for (Iterator it1 = selectedBuilderCalls.iterator(); it1.hasNext(); )
                    {
                        BuilderCall selbc = (BuilderCall)it1.next();
                        if (curTabBuilderCall.getBuilderCallID().equals(selbc.getBuilderCallID()))
                        {
                            openBuilders.setSelection(openTabs[i]);
                            openBuilders.showSelection();
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * @param bc
     * @return the help ID for the builder call, built from its builder def ID
     */
    final String getHelpID(BuilderCall bc)
    {
        // Dots become underscores, so a def ID "pkg.sub.Name" yields "pkg_sub_Name"; the Help
        // button prefixes this with the doc plugin ID and a dot to form the help context ID.
        String builderDefID = bc.getBuilderDef().getID();
        return builderDefID.replace('.', '_');
    }

    /**
     * @param builders  array of builder calls.  Open a new tab for each of the builder calls.
     * @param setControlFocus  determines whether or not to give keyboard focus to the first element
     * of the newly opened builder call tabbed editor
     */
    public void openBuilders(BuilderCall[] builders, BuilderCall insertBefore, boolean setControlFocus)
    {
        // Opens existing calls, never as new ones; createBuilderCall uses the private overload
        // with isNew true.
        openBuilders(builders, false, insertBefore, setControlFocus);
    }

    /**
     * For each call, a tab already open with the same ID is just selected; otherwise a new tab is
     * built around an editable copy, with the tab as the editor's only change listener and the
     * editor registered for redraws. The placeholder check runs once before the loop.
     */
    private void openBuilders(BuilderCall[] builders, boolean isNew, BuilderCall insertBefore,
            boolean setControlFocus)
    {
        // Get rid of the placeholder tab shown when no builder call is open
        if (openBuilders.getItemCount() > 0
                && openBuilders.getItem(0) == pleaseOpenTab)
        {
            // The placeholder's composite is disposed and detached before the item, and the field
            // is nulled so doItemClose knows to recreate it.
            pleaseOpenTab.getControl().dispose();
            pleaseOpenTab.setControl(null);
            pleaseOpenTab.dispose();
            pleaseOpenTab = null;
        }

        for (int i = 0; i < builders.length; i++)
        {
            // A position of zero or more means a tab with the same builder call ID is already
            // open.
            int pos = locateOpenBuilder(openBuilders, builders[i]);
            if (pos >= 0)
            {
                openBuilders.setSelection(pos);
            }
            else
            {
                // First make a copy of the selected builder call to work with.  We do everything with
                // the Copy so we can just throw it away if the user chooses to.
                BuilderCall editedBuilderCall = EditableBuilderCalls.makeEditableCopy(modelContext.getModelID(), (BuilderCallInternal)builders[i]);

                // Zero margins and spacing let the editor and the button row fill the tab in a
                // single grid column, with the list background color.
                Composite builderCallComp = new Composite(openBuilders, SWT.NONE);
                GridLayout gl = new GridLayout();
                gl.marginHeight = 0;
                gl.marginWidth = 0;
                gl.verticalSpacing = 0;
                builderCallComp.setLayout(gl);
                GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL |
                							GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL);
                builderCallComp.setLayoutData(gd);
                builderCallComp.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

                // The help ID comes from the builder def of the copy, through getHelpID.
                DesignerContext.getInstance().setHelpIDForControl(builderCallComp, getHelpID(editedBuilderCall));
                final BuilderCallTabItem openBuilder
                        = new BuilderCallTabItem(this, openBuilders, 128, modelContext, editedBuilderCall, isNew, insertBefore);
                // Since the tab is the only change listener, the editor's widget changes reach
                // builderWidgetChanged and nothing else.
                Vector changeListeners = new Vector();
                changeListeners.add(openBuilder);
                openBuilders.setSelection(openBuilder);
                // The context carries the shell, the copy, the model context, the listeners, the
                // isNew flag and the tab's shared event handler, so the editor and the five
                // handlers see the same events.
                BuilderCallEditorContext context
                    = new BuilderCallEditorContext(parent.getShell(),  editedBuilderCall, modelContext, changeListeners, isNew, openBuilder.eventHandler);
                BuilderCallEditor bce = new BuilderCallEditor(builderCallComp, SWT.NONE, context);
                addBuilderCallEditorRedrawListener(bce);
                if (setControlFocus)
                    bce.setInitialControlFocus();
                openBuilder.setBuilderCallEditor(bce);

                // Created after the editor, so the button row lies below it in the one-column
                // grid.
                createPageButtons(builderCallComp, openBuilder);
                openBuilders.setSelection(openBuilder);
                String builderCallName = editedBuilderCall.getReadableName();
                if (builderCallName != null)
                    openBuilder.setText(getDisplayableName(builderCallName));
                else
                    openBuilder.setText(NO_NAME_LABEL);
                openBuilder.setControl(builderCallComp);
            }
        }
    }

    /**
     * Lays out the four buttons in one right-aligned row of four columns, stores the Apply button
     * on the tab, and gives every button the same width.
     */
    private void createPageButtons(Composite builderCallComp, final BuilderCallTabItem openBuilder)
    {
        final Composite buttonComposite = new Composite(builderCallComp, SWT.NONE);
        buttonComposite.setBackground(builderCallComp.getBackground());
        GridLayout gl = new GridLayout();
        gl.marginHeight = 5;
        gl.marginWidth = 5;
        gl.numColumns = 4;
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.END;
        buttonComposite.setLayout(gl);
        buttonComposite.setLayoutData(gd);

        Button okButton = new Button(buttonComposite,  SWT.PUSH);
        okButton.setText(Messages.getString("BuilderCallEditorPage.OK")); //$NON-NLS-1$
        okButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Applying first clears the dirty flag, so doItemClose then finds the tab clean
                // and closes it through closeHandler without prompting.
                openBuilder.applyHandler.actionPerformed();
               doItemClose(openBuilder, buttonComposite, true);
            }
        });
        // Cancel never prompts, even for a dirty tab; doItemCancel always discards.
        Button cancelButton = new Button(buttonComposite,  SWT.PUSH);
        cancelButton.setText(Messages.getString("BuilderCallEditorPage.Cancel")); //$NON-NLS-1$
        cancelButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Discard the changes and close the tab.
                doItemCancel(openBuilder, buttonComposite);
            }
        });


        Button applyButton = new Button(buttonComposite,  SWT.PUSH);
        applyButton.setText(Messages.getString("BuilderCallEditorPage.Apply")); //$NON-NLS-1$
        applyButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // The tab stays open, and all handlers now treat the call as existing.
                openBuilder.applyHandler.actionPerformed();
                openBuilder.setIsNewBuilder(false);
            }
        });
        // Starts disabled; setDirty enables it on the first widget change.
        applyButton.setEnabled(false);

        Button helpButton = new Button(buttonComposite,  SWT.PUSH);
        helpButton.setText(Messages.getString("BuilderCallEditorPage.Help")); //$NON-NLS-1$
        helpButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                try
                {
                    // Uses the folder's current tab rather than openBuilder. If the doc plugin has
                    // no context for the ID, or its text is null, a BuilderHelpContext with a
                    // generic message and the def ID is shown instead; any exception goes to
                    // DesignerContext's handler.
                    final CTabItem item = openBuilders.getSelection();
                    if (item instanceof BuilderCallTabItem)
                    {
                        IWorkbenchHelpSystem helpSupport = org.eclipse.ui.PlatformUI.getWorkbench().getHelpSystem();
                        if (helpSupport == null)
                            return;
                        final BuilderCall bc = ((BuilderCallTabItem)item).getBuilderCall();
                        final String builderHelpID = getHelpID(bc);
                        IContext helpCxt = org.eclipse.help.HelpSystem.getContext(new StringBuffer().append(EclipseDesignerContext.getDesignerDocPluginID()).append('.').append(builderHelpID).toString());

                        if ( (helpCxt == null)  || (helpCxt.getText() == null) )
                        {
                            helpCxt = new BuilderHelpContext(Messages.getString("BuilderCallEditorPage.help_popup_text"), bc.getBuilderDef().getID()); //$NON-NLS-1$
                        }

                        helpSupport.displayHelp(helpCxt);
                    }
                }
                catch(Exception ex)
                {
                    DesignerContext.getInstance().handleException(Messages.getString("BuilderCallEditorPage.HelpError"), ex); //$NON-NLS-1$
                }
            }
        });
        ((Decorations)builderCallComp.getShell()).setDefaultButton(applyButton);

        // Storing the button lets setDirty and apply enable and disable it.
        openBuilder.setApplyButton(applyButton);

        // Figure out the maximum button width, then set them all to that value.
        Point okSize = okButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point cancelSize = cancelButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point applySize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Only OK, Cancel and Apply are measured, yet Help gets the same width; for example widths
        // 40, 55 and 48 give 55, plus 25 makes 80 for all four.
        int maxWidth = Math.max(okSize.x, Math.max(cancelSize.x, applySize.x));
        // Add a bit of a border.
        maxWidth += 25;
        gd = new GridData();
        gd.widthHint = maxWidth;
        okButton.setLayoutData(gd);
        gd = new GridData();
        gd.widthHint = maxWidth;
        cancelButton.setLayoutData(gd);
        gd = new GridData();
        gd.widthHint = maxWidth;
        applyButton.setLayoutData(gd);
        gd = new GridData();
        gd.widthHint = maxWidth;
        helpButton.setLayoutData(gd);
    }

    /**
     * Applies every builder call tab in folder order, dirty or not, clears each tab's new flag,
     * and leaves all tabs open.
     */
    public void commitChanges()
    {
        int numOpenBCs = openBuilders.getItemCount();
        for (int i = 0; i < numOpenBCs; i++)
        {
            if (openBuilders.getItem(i) instanceof BuilderCallTabItem)
            {
                BuilderCallTabItem bcTab = (BuilderCallTabItem) openBuilders.getItem(i);
                bcTab.applyHandler.actionPerformed();
                bcTab.setIsNewBuilder(false);
            }
        }
    }

	/**
	 * The returned call is the one made by the model context, while the new tab edits an editable
	 * copy of it; the tab opens as new and takes keyboard focus.
	 */
	public BuilderCall createBuilderCall(BuilderDef bDef, BuilderCall insertBefore)
	{
	    BuilderCall bc = modelContext.createBuilderCall(bDef);
	    openBuilders(new BuilderCall[] {bc}, true, insertBefore, true);
		return bc;
	}

	public void setTitle(String title)
	{
		super.setTitle(title);
	}

	/**
	 * Only when an update is needed does each registered editor get told to redraw.
	 */
	public void pageActivated(boolean updateNeeded, BuilderCall selectedBuilderCall)
	{
        if (updateNeeded)
        {
            notifyAllListeners(new BuilderCallEditorRedrawEvent(2));
        }
	}

	/**
	 * @param openBuilderCalls
	 * @param builderCall
	 * @return  the tab index of the builder, or -1 if this builder is not open
	 */
	public int locateOpenBuilder(CTabFolder openBuilderCalls, BuilderCall builderCall)
	{
		// Compares builder call IDs rather than object identity and returns the index of the first
		// match; the placeholder is skipped.
		int numOpenBCs = openBuilderCalls.getItemCount();
		for (int i = 0; i < numOpenBCs; i++)
		{
			CTabItem curTab = openBuilderCalls.getItem(i);
			if(curTab instanceof BuilderCallTabItem)
			{
				String curBuilderCallId = ((BuilderCallTabItem) curTab).getBuilderCall().getBuilderCallID();
				if (curBuilderCallId.equals(builderCall.getBuilderCallID()))
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Respond to a closing builder call.  If it is dirty, give the user a chance to save it.
	 */
	public void itemClosed(CTabFolderEvent event)
	{
		// Builder call tabs go through doItemClose, whose result decides whether the folder closes
		// the tab; the placeholder can never be closed, and other items are left as they are.
		if (event.item instanceof BuilderCallTabItem)
		{
			BuilderCallTabItem bcTab = (BuilderCallTabItem)event.item;
			// The event's source is the folder composite, which doItemClose gives focus before
			// deciding.
			Composite eventSource = (Composite)((EventObject)event).getSource();
			boolean doit = event.doit;
			event.doit = doItemClose(bcTab, eventSource, doit);
		}
		else if (event.item == pleaseOpenTab)
		{
			event.doit = false;
		}
	}

	/**
	 * Closes the tab, asking the user whether to keep the changes if it is dirty.
	 * @return false if the user cancelled the close
	 */
    protected boolean doItemClose(BuilderCallTabItem bcTab, Composite eventSource,
            boolean doit)
    {
        // Focus moves only when a source is given; closeIfOrphan passes null.
        if (eventSource != null)
            eventSource.setFocus();
        // A dirty tab prompts with Yes, No and Cancel, with Yes as the default button; a clean tab
        // closes straight away.
        if (bcTab.dirty)
        {
        	MessageDialog confirm = new MessageDialog(parent.getShell(),
                        Messages.getString("BuilderCallEditorPage.Commit_Builder_title"), null, //$NON-NLS-1$
                        Messages.getString("BuilderCallEditorPage.Commit_Builder_message"), //$NON-NLS-1$
						MessageDialog.WARNING, new String[] {CLOSE_BUILDER_YES, CLOSE_BUILDER_NO, CLOSE_BUILDER_CANCEL}, 0 );
			int result = confirm.open();
			// Yes applies and closes the tab, then marks the call as no longer new.
			if (result == CLOSE_BUILDER_YES_VALUE)
			{
				bcTab.yesHandler.actionPerformed();
                bcTab.setIsNewBuilder(false);
			}
			else if (result == CLOSE_BUILDER_NO_VALUE)
			{
				// No discards the edits, and PROP_DIRTY is fired because the dirty tab is gone.
				bcTab.noHandler.actionPerformed();
				this.firePropertyChange(IEditorPart.PROP_DIRTY);
			}
			else if (result == CLOSE_BUILDER_CANCEL_VALUE)
			{
				// Cancel keeps the tab and its edits, and the false result vetoes the folder's
				// close.
				bcTab.cancelHandler.actionPerformed();
				doit = false;
			}
        }
        else
        {
        	bcTab.closeHandler.actionPerformed();
        }

        // The editor stops receiving redraws only when the close goes ahead.
        if (doit)
       		removeBuilderCallEditorRedrawListener(bcTab.getBuilderCallEditor());
        // The page's active editor must be a ModelEditor for this cast to succeed.
        ModelEditor modelEditor = (ModelEditor)getEditorSite().getPage().getActiveEditor();
        selectionProvider.notifyListeners();
        // The handlers have already disposed the tab, so the count reflects it; closing the only
        // open tab with No gives zero, which recreates the placeholder and sends the model editor
        // back to its previous page.
        if (openBuilders.getItemCount() == 0 && doit)
        {
        	createPleaseOpenTab();
        	modelEditor.openPreviousPage();
        }
		return doit;
    }

	/**
	 * Discards the edits through noHandler without prompting, even for a clean tab, then runs the
	 * same cleanup as doItemClose with no possible veto.
	 */
	final void doItemCancel(BuilderCallTabItem bcTab, Composite eventSource)
	{
		bcTab.noHandler.actionPerformed();
		this.firePropertyChange(IEditorPart.PROP_DIRTY);
		removeBuilderCallEditorRedrawListener(bcTab.getBuilderCallEditor());
        ModelEditor modelEditor = (ModelEditor)getEditorSite().getPage().getActiveEditor();
        selectionProvider.notifyListeners();
        if (openBuilders.getItemCount() == 0)
        {
            createPleaseOpenTab();
        	modelEditor.openPreviousPage();
        }
	}
	private void createPleaseOpenTab()
	{
	    // Create a tab prompting the user to select a open builder call first.
	    String titleText = Messages.getString("BuilderCallEditorPage.No_Builder_Call_Open_title"); //$NON-NLS-1$
        String labelText = Messages.getString("BuilderCallEditorPage.No_Builder_Call_Open_message"); //$NON-NLS-1$
        // A plain CTabItem, so instanceof checks skip it and itemClosed refuses to close it.
        pleaseOpenTab = new CTabItem(openBuilders, SWT.NONE);
        pleaseOpenTab.setText(titleText);
        pleaseOpenTab.setToolTipText(labelText);
        Composite pleaseOpenComp = new Composite(openBuilders, SWT.NONE);
        pleaseOpenComp.setLayout(new GridLayout(1, true));
        Label pleaseOpenLabel = new Label(pleaseOpenComp, SWT.CENTER | SWT.HORIZONTAL);
        pleaseOpenLabel.setText(labelText);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.CENTER;
        gd.verticalAlignment = GridData.CENTER;
        pleaseOpenLabel.setLayoutData(gd);
        pleaseOpenTab.setControl(pleaseOpenComp);
        // Selected and scrolled into view so the prompt is what the user sees.
        openBuilders.setSelection(pleaseOpenTab);
        openBuilders.showSelection();
	}

    public void addBuilderCallEditorRedrawListener(BuilderCallEditorRedrawListener listener)
    {
        // Editors are added in openBuilders and removed in doItemClose and doItemCancel.
        redrawListeners.add(listener);
    }


    public void removeBuilderCallEditorRedrawListener(BuilderCallEditorRedrawListener listener)
    {
        redrawListeners.remove(listener);
    }


    /**
     * Calls redrawEditor on each registered editor in the order they were added.
     */
    public void notifyAllListeners(BuilderCallEditorRedrawEvent e)
    {
        for (Iterator i = redrawListeners.iterator(); i.hasNext(); )
        {
            BuilderCallEditorRedrawListener curListener = (BuilderCallEditorRedrawListener)i.next();
            curListener.redrawEditor(e);
        }
    }

    private void closeOrphanTabs()
    {
        // Works on a snapshot array, because closing a tab disposes it and changes the folder's
        // item list.
        CTabItem[] tabs = openBuilders.getItems();
        for (int i = 0; i < tabs.length; i++)
        {
            final CTabItem curTab = tabs[i];
            if (curTab instanceof BuilderCallTabItem)
            {
                closeIfOrphan((BuilderCallTabItem)curTab);
            }
        }
    }

    /**
     * Closes the tab if its builder call is no longer in the model.
     * @param bcTab
     */
    private void closeIfOrphan(BuilderCallTabItem bcTab)
    {
        // A tab with no builder call is left alone.
        BuilderCall builderCall = bcTab.getBuilderCall();
        if (builderCall == null)
            return;

        // The tab's call is looked up by ID in the model's builder call list; a null result means
        // the call is no longer in the model.
        String id = builderCall.getBuilderCallID();
        BuilderCallList builderCallList = modelContext.getBuilderCallList();
        BuilderCall callFromList = builderCallList.get(id);
        if (callFromList == null)
        {
            // A new tab that has never been applied stays open, since its call was never added to
            // the model.
            if (bcTab.isNewBuilder && !bcTab.hasBeenApplied)
                return;
            else
            {
                // This does exactly what doItemClose does except will not prompt the user.
                bcTab.setDirty(false);

            	// Clearing the dirty flag first makes doItemClose take the no-prompt path through
            	// closeHandler, and the null source skips the focus change.
            	doItemClose(bcTab, null, true);
            }
        }
    }
    public void setActionBars(IActionBars actionBars)
    {
    }

    /**
     * @param builderCallName
     * @return displayable builder call name.
     *
     * Override this method to return the preferred builder call readable name.
     */
    public String getDisplayableName(String builderCallName)
    {
        // The default returns the name unchanged; every tab title, clean or with the '*' prefix,
        // passes through here.
        return builderCallName;
    }

    public Map getOpenBuilderCalls()
    {
        Map map = new HashMap();

        // Builds a fresh map on each call, keyed by each tab's editable copy with its editor as
        // value; the placeholder is skipped.
        for (int i = 0; i < openBuilders.getItemCount(); i++)
        {
            if (openBuilders.getItem(i) instanceof BuilderCallTabItem)
            {
                BuilderCallTabItem bcTab = (BuilderCallTabItem) openBuilders.getItem(i);
                bcTab.getBuilderCallEditor();
                map.put(bcTab.getBuilderCall(), bcTab.getBuilderCallEditor());
            }
        }

        return map;
    }
}
