/*
 * Shows a modal dialog with a single-selection tree of the profiles in a profile set and reports
 * the chosen profile name to an ActionHandler. Callers use open(ActionHandler) so the handler is
 * stored before the dialog opens. createDialogArea fills the tree from the ProfileSetContext,
 * expands it and preselects the initial name. OK starts disabled and is enabled by any selection
 * change. okPressed collects the names of selected nodes that carry a profile, passes them to the
 * handler, and closes only if the handler accepts.
 */
package com.valvatia.designer.dialogs.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.editors.profiles.ManageProfilesLabelProvider;
import com.valvatia.designer.eclipse.editors.profiles.ProfileContentProvider;
import com.valvatia.designer.eclipse.util.ToolTipHandler;
import com.valvatia.designer.profiles.ProfileSetContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class ChooseProfile extends Dialog
{
    /**
     * Tree of profile nodes, created in createDialogArea and read by okPressed and the tooltip
     * handler, so it is null until the dialog area exists.
     */
    TreeViewer viewer;

    ProfileSetContext context;

    /**
     * Name to preselect when the tree is first shown.
     */
    String intialname;

    /**
     * Callback set by open(ActionHandler). It stays null when plain open() is used; then OK closes
     * whenever a profile node is selected, and Cancel only closes.
     */
    ActionHandler handler;

    public ChooseProfile(Shell shell, ProfileSetContext context,
            String intialname)
    {
        super(shell);
        this.setShellStyle(getShellStyle() | SWT.RESIZE);
        this.context = context;
        this.intialname = intialname;
        DesignerContext.getInstance().setHelpIDForControl(shell,
                "select_parent_profile_chooser");
    }

    void setOKEnabled(boolean t)
    {
        // getButton returns null before the button bar is built, so the null check lets this be
        // called early without failing.
        Button b = getButton(Dialog.OK);
        if (b != null) b.setEnabled(t);
    }

    public void open(ActionHandler h)
    {
        handler = h;
        open();
    }

    protected Control createContents(Composite parent)
    {
        // The OK button exists only after super.createContents builds the button bar, so it is
        // disabled here rather than in createDialogArea; it stays disabled until the first
        // selection change.
        Control c = super.createContents(parent);
        setOKEnabled(false);
        return c;
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite comp = (Composite) super.createDialogArea(parent);
        comp.setLayout(new GridLayout());
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        DesignerContext.getInstance().setHelpIDForControl(comp,
                "select_parent_profile_chooser");

        Label label = new Label(comp, SWT.WRAP);
        label.setText(Messages.getString("ChooseProfile.Select_Profile"));

        viewer = new TreeViewer(parent, SWT.SINGLE);

        GridData griddata = new GridData(GridData.FILL_BOTH);
        griddata.heightHint = 250;
        griddata.widthHint = 300;

        viewer.getControl().setLayoutData(griddata);
        ProfileContentProvider contentprovider = new ProfileContentProvider(
                context);
        viewer.setContentProvider(contentprovider);
        viewer.setLabelProvider(new ManageProfilesLabelProvider(null));
        viewer.setSorter(new ProfileContentProvider.Sorter());
        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                // Any selection change enables OK, even one that lands on a node without a
                // profile; okPressed filters such nodes out.
                setOKEnabled(true);
            }
        });
        viewer.addDoubleClickListener(new IDoubleClickListener()
        {
            public void doubleClick(DoubleClickEvent event)
            {
                // Double-click acts like OK only while OK is enabled, so a double-click before any
                // selection does nothing.
                if (ChooseProfile.super.getButton(OK).isEnabled()) okPressed();
            }
        });

        installToolTip();

        try
        {
            // The input is set before expanding and selecting, since those act on the items the
            // content provider creates from it.
            viewer.setInput(context);
            List itemsToExpand = new ArrayList();
            // Builds the initial profile's ancestor chain, root first: each parent is inserted at
            // index 0, so for a node under B, which is under A, the list ends as [A, B].
            ProfileContentProvider.Node node = contentprovider.find(intialname);

            if (node != null) node = node.getParent();
            while (node != null)
            {
                itemsToExpand.add(0, node);
                node = node.getParent();
            }

            // Expand the whole tree
            viewer.expandAll();
            viewer.setSelection(new StructuredSelection(intialname));
        }
        catch (Exception e)
        {
            // Failures while filling the tree are printed and reported, but the dialog area is
            // still returned so the dialog opens.
            e.printStackTrace();
            DesignerContext.getInstance()
                    .handleException(
                            Messages
                                    .getString("ChooseProfile.Error_creating_Choose_Profile_dialog"), //$NON-NLS-1$
                            e);
        }
        return comp;
    }

    private void installToolTip()
    {
        final ToolTipHandler tooltip = new ToolTipHandler(getShell(), false, false);
        final Tree tree = viewer.getTree();

        // The tip is the name of the node under the pointer, or null when there is no item there
        // or the item has no node.
        tree.setData(
                "TIP_LABELANDLER",
                new ToolTipHandler.LabelHandler()
                {
                    public String getText(Widget widget, Point pt)
                    {
                        TreeItem item = tree.getItem(pt);
                        String tip = null;
                        // No item under the pointer means no tip
                        ProfileContentProvider.Node node = item == null ? null
                                : (ProfileContentProvider.Node) item.getData();
                        if (node != null)
                        {
                            tip = node.getName();
                        }
                        return tip;
                    }

                    public Image getImage(Widget widget, Point pt)
                    {
                        // No tooltip image is shown.
                        return null;
                    }
                });

        tooltip.activateHoverHelp(tree);
    }

    protected void cancelPressed()
    {
        // The dialog closes first, then the handler's cancel is called.
        super.cancelPressed();
        if (handler != null) handler.cancel();
    }

    protected void okPressed()
    {
        // Returning early keeps the dialog open, so an empty selection, or one holding only nodes
        // without a profile, does nothing. A false return from the handler also keeps the dialog
        // open.
        IStructuredSelection selection = (IStructuredSelection) viewer
                .getSelection();
        if (selection.size() < 1) return;
        List list = selection.toList();
        List ids = new ArrayList();

        Iterator it = list.iterator();
        while (it.hasNext())
        {
            ProfileContentProvider.Node node = (ProfileContentProvider.Node) it
                    .next();
            // Nodes with no profile are not selectable results and are skipped.
            if (node.getProfile() == null) continue;
            ids.add(node.getName());
        }
        
        if (ids.size() < 1) return;
        boolean ok = true;
        if (handler != null) ok = handler.ok(ids.toArray());
        if (ok) super.okPressed();
    }

    /**
     * Receives the chosen profile names as an Object array of Strings; ok returning false vetoes
     * closing the dialog.
     */
    public interface ActionHandler
    {
        boolean ok(Object[] values);

        void cancel();
    }
}
