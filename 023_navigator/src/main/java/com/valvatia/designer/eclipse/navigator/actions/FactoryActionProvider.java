package com.valvatia.designer.eclipse.navigator.actions;

import com.valvatia.designer.eclipse.navigator.FactoryTreeData;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * @see CommonActionProvider
 */
public class FactoryActionProvider
    extends CommonActionProvider
{

    /**
     * Opens a file in the navigator
     */
    private OpenAction openAction;

    /**
     * Refreshes the selected resources
     */
    private RefreshAction refreshAction;

    /**
     * The properties action
     */
    private PropertiesAction propertiesAction;

    /**
     * A delegating selection provider that replaces the selected factory
     * tree data with their file resources.
     */
    public class FactorySelctionProvider
        implements ISelectionProvider
    {

        /**
         * The internal provider
         */
        private ISelectionProvider provider;

        /**
         * Creates a new factory selection provider
         * 
         * @param selectionProvider The selction provider
         */
        public FactorySelctionProvider(ISelectionProvider selectionProvider)
        {
            provider = selectionProvider;
        }

        /**
         * @param listener A listener that will be notified when the selection
         *        changes.
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            provider.addSelectionChangedListener(listener);
        }

        /**
         * Returns the selection with each factory tree data replaced by its
         * file; if any selected item is not factory tree data, the original
         * selection is returned.
         */
        public ISelection getSelection()
        {
            ISelection selection = provider.getSelection();
            // Both the empty case and any selection holding a non-factory item are answered with
            // this original selection object.
            IStructuredSelection sel = (IStructuredSelection) selection;
            ArrayList resources = new ArrayList();
            if (!selection.isEmpty())
            {
                IStructuredSelection sSelection = (IStructuredSelection) selection;
                Iterator iter = sSelection.iterator();
                while (iter.hasNext())
                {
                    Object item = iter.next();
                    // A single item that is not factory tree data returns the whole selection
                    // unchanged, so a mixed selection is never partly converted.
                    if (!(item instanceof FactoryTreeData))
                    {
                        return sel;
                    }
                    else
                    {
                        FactoryTreeData data = (FactoryTreeData) item;
                        resources.add(data.getFile());
                    }
                }
                // Built only after every item has been converted; the files keep the order of the
                // selected items.
                sel = new StructuredSelection(resources.toArray());
            }
            return sel;
        }

        /**
         * @param listener The listener to remove
         */
        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            provider.removeSelectionChangedListener(listener);
        }

        /**
         * @param selection The selection to pass to the internal provider
         */
        public void setSelection(ISelection selection)
        {
            provider.setSelection(selection);
        }

    }

    /**
     * @param aSite The extension site
     */
    public void init(ICommonActionExtensionSite aSite)
    {

        ICommonViewerSite viewSite = aSite.getViewSite();

        // Actions are created only on a workbench site, because the page, selection provider and
        // shell all come from it.
        if (viewSite instanceof ICommonViewerWorkbenchSite)
        {
            ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) viewSite;
            // The open action gets the raw provider because it needs the factory tree data itself,
            // while the properties action gets the wrapper and so sees the files instead.
            openAction = new OpenAction(workbenchSite.getPage(),
                                        workbenchSite.getSelectionProvider());

            propertiesAction = new PropertiesAction(workbenchSite.getPage(),
                                                    new FactorySelctionProvider(workbenchSite.getSelectionProvider()));

            refreshAction = new RefreshAction(workbenchSite.getShell());

        }

    }

    /**
     * @see org.eclipse.ui.navigator.CommonActionProvider#fillActionBars(org.eclipse.ui.IActionBars)
     */
    public void fillActionBars(IActionBars actionBars)
    {
        // Enablement reads the current selection, so the open handler is registered only while
        // exactly one factory item with a file is selected.
        if (openAction.isEnabled())
        {
            actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, openAction);

        }
    }

    /**
     * Adds the enabled refresh, open and properties actions to the context menu.
     */
    public void fillContextMenu(IMenuManager menu)
    {

        // Refresh and open share the open group and appear in the order they are appended;
        // properties goes in its own group.
        refreshAction.selectionChanged((IStructuredSelection) getContext().getSelection());
        if (refreshAction.isEnabled())
        {
            menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, refreshAction);
        }

        if (openAction.isEnabled())
        {
            menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, openAction);
        }

        if (propertiesAction.isEnabled())
        {
            menu.appendToGroup(ICommonMenuConstants.GROUP_PROPERTIES, propertiesAction);
        }

    }

}
