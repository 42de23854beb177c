/*
 * Builds an editor page for creating, editing and deleting the profiles of a profile set, held in
 * a ProfileSetContext. A toolbar sits above a vertical sash whose upper pane is a tree viewer of
 * profiles and entries and whose lower pane is a value table. Selections made in the viewer or in
 * the Content Outline view decide which profile and entry names the table shows and which buttons
 * are enabled. The page observes the context and refreshes the viewer when another source changes
 * the structure. init must run before createPartControl, because createPartControl uses getSite();
 * disposing the parent composite removes the observer and the outline listener and disposes the
 * images.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dialogs.profiles.EditProfile;
import com.valvatia.designer.dialogs.profiles.EditProfileDialogHandler;
import com.valvatia.designer.dialogs.profiles.NewProfile;
import com.valvatia.designer.dialogs.profiles.NewProfileDialogHandler;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;

/**
 * As an Observer of the context it receives structure-change notifications, and as an EditorPart
 * it is never dirty and keeps no save state of its own.
 */
public class ProfileSetManagePage extends EditorPart implements Observer {

    /**
     * Shared model: it feeds the viewer, the table and the dialogs, and it also holds the flag
     * that stops selection handling from re-entering itself.
     */
    ProfileSetContext context;
    private SashForm sashform;
    EditProfileTableComposite edittable;
    ProfileTableTreeViewer viewer;
    private Button addProfile;
    private Button editProfile;
    private Button deleteProfile;
    Button toggleShow;
   
    static final int HSASH_WIDTH = 3;
    static final int RESIZE_THRESHOLD = 3;
    static final String DATA_VISIBLE = "visible";
    
    /**
     * Indexed as new, open (used by the edit button) and delete; createToolbar reads these slots,
     * and cleanupResources disposes them.
     */
    Image[] images;
    
    static final String IMAGE_NEW = "profile_new.gif";
    static final String IMAGE_DELETE = "profile_delete.gif";
    static final String IMAGE_OPEN = "profile_open.gif";
    
    
    /**
     * Only stores the context; no widgets are created until createPartControl runs.
     */
    public ProfileSetManagePage(ProfileSetContext profileSetContext, Composite parent) {
        super();
        context = profileSetContext;
    }
    
    
    public void createPartControl(Composite parent) {
       
        // Has to come before the dispose listener is attached, because that listener reads
        // wbListener, which initControls assigns.
        initControls(parent);
        // tie to profile context help page
        DesignerContext.getInstance().setHelpIDForControl(parent, "manage_profiles_tab");

        context.addObserver(this);
        
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
            
                 // Unregistering here stops the context from calling update on a page whose
                 // widgets are gone.
                 context.deleteObserver(ProfileSetManagePage.this);
                 // don't forget to remove the selection listener.
                 ISelectionService selectionservice = 
                     getSite().getPage();
                 // Uses the same view id as the matching addSelectionListener call in
                 // initControls, so the same registration is removed.
                 selectionservice.removeSelectionListener("org.eclipse.ui.views.ContentOutline", wbListener);
            	cleanupResources();
            }
        });        
    }



    /**
     * Only records site and input; createPartControl later relies on both through getSite().
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
                
		setSite(site);
		setInput(input);
	}
	
    /**
     * Reacts only to StructureChangedEvent and skips events this page raised itself. It passes the
     * event to the viewer and then refreshes the table; passing null makes
     * showSelectedProfilesAndEntries use the viewer's current selection.
     */
    public void update(Observable observable, Object data) {
        if (data instanceof ProfileSetContext.StructureChangedEvent) {
            if (((ProfileSetContext.StructureChangedEvent)data).source == this)
                return;
            viewer.update(observable, data);
            showSelectedProfilesAndEntries(null);
        }
    }
	
	public void doSave(IProgressMonitor monitor) {
	    // nop
	}

	public void doSaveAs() {
	    // nop
	}

	public void gotoMarker(IMarker marker) {
	    // nop
	}

	/**
	 * Always false, and the save methods around it do nothing.
	 */
	public boolean isDirty() {
	    return false;
	}

	public boolean isSaveAsAllowed() {
	    return false;
	}

	public void setFocus() {
	}

    /**
     * Expects initControls to have filled images, and disposes each of its three entries.
     */
    public void cleanupResources() {
        for (int i = 0; i < images.length; i++) 
            images[i].dispose();
    }
    

    private Image getImage(String name) {
        return ImageUtil.getImage(name);
    }
        
    private void initControls(Composite parent) {

        // Must be filled before createToolbar runs below, since the buttons take their icons from
        // slots 0 to 2.
        images = new Image[3];
        images[0] = getImage(IMAGE_NEW);
        images[1] = getImage(IMAGE_OPEN);
        images[2] = getImage(IMAGE_DELETE);
        
        GridLayout layout = new GridLayout();
        parent.setLayout(layout);

        // Holds only the toolbar and stretches horizontally, leaving the remaining height to the
        // sash.
        Composite compTop = new Composite(parent, SWT.NONE);
        GridLayout gridlayout = new GridLayout();
        compTop.setLayout(gridlayout);
        compTop.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        createToolbar(compTop);
        
        // sashform splits the page vertically - the upper pane holds the
        // profile tree viewer, the lower pane holds the profile value table
        sashform = new SashForm(parent, SWT.VERTICAL);

        GridLayout sashLayout = new GridLayout();
        // Zero margins let the two sash panes fill the area without a gap.
        sashLayout.marginHeight = 0;
        sashLayout.marginWidth = 0;

        sashform.setLayout(sashLayout);
        sashform.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        viewer = new ProfileTableTreeViewer(sashform, context);
        // The context itself is the viewer input, and expandAll opens every node at startup.
        viewer.setInput(context);

        viewer.expandAll();
        // Makes the viewer's selection visible to the rest of the workbench through this site.
        getSite().setSelectionProvider(viewer);
        
        // Follows only selections from the Content Outline view; the listener itself ignores them
        // unless this editor is active.
        wbListener = new WorkbenchSelectionListener();
        ISelectionService selectionservice = 
            getSite().getPage();
        selectionservice.addSelectionListener("org.eclipse.ui.views.ContentOutline", wbListener);        
        
        // Any change in the tree selection refreshes both the table contents and the enabled state
        // of the buttons.
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection ss = (IStructuredSelection)event.getSelection();
                showSelectedProfilesAndEntries(ss);
                updateButtons(ss);
            }
        });
        
        Composite bottomcomp = new Composite(sashform, SWT.BORDER);
        bottomcomp.setLayout(new GridLayout());
        bottomcomp.setLayoutData(new GridData(GridData.FILL_BOTH))
        ;
        edittable = new EditProfileTableComposite(bottomcomp, context);
        edittable.setLayoutData(new GridData(GridData.FILL_BOTH));        
        // The table starts with no profiles and no entries until something is selected.
        String[] entrynames = {};
        String[] profilenames = {};
        edittable.show(profilenames, entrynames);
    }

    /**
     * enable/disable edit/delete buttons on button bar to reflect currently
     * selected profiles.
     * @param ss
     */
    private void updateButtons(IStructuredSelection ss) {

        // Editing works on exactly one profile, so two or more selected items disable it.
        editProfile.setEnabled(ss.size() == 1);
        
        // Delete needs a non-empty selection with no profile node named "Default". The loop stops
        // at the first such node: selecting {A, Default} leaves del false. Non-node elements such
        // as entries do not change the flag.
        boolean del = ss.size() > 0;
        Iterator it = ss.iterator();
        while (it.hasNext() && del) {
            Object o = it.next();
            if (o instanceof ProfileContentProvider.Node) {
                del = !((ProfileContentProvider.Node)o).getName().equals("Default");
            }
        }
        deleteProfile.setEnabled(del);
    }
    
    private void showSelectedProfilesAndEntries(IStructuredSelection ss) {
        
        // A null or empty argument falls back to the viewer's own selection, which is how update
        // calls it.
        if (ss == null || ss.size() == 0) {
            ss = (IStructuredSelection)viewer.getSelection();
        }
        
        List listEntries = new ArrayList();
        List listProfiles = new ArrayList();
        Iterator it = ss.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            // Elements are sorted by type: entries go into one list, profile nodes into the other,
            // and any other element is ignored.
            if (o instanceof ProfileDefEntry) 
                listEntries.add(((ProfileDefEntry)o).getName());
            if (o instanceof ProfileContentProvider.Node)
                listProfiles.add(((ProfileContentProvider.Node)o).getName());            
        }
        
        // When only profiles are selected, the entries come from the viewer's separate entry
        // selection, so the table still has columns to show.
        if (listEntries.isEmpty()) {
            ProfileTableTreeViewer.EntrySelection es = 
                viewer.getEntrySelection();
            listEntries.addAll(es.toNameSet());
        }

        // Both arrays are sized to their lists, so toArray fills them in place and no extra array
        // is allocated.
        String[] entrynames = listEntries.size() > 0 ? new String[listEntries.size()] : new String[0];
        listEntries.toArray(entrynames);
        String[] profilenames = new String[listProfiles.size()];
        listProfiles.toArray(profilenames);        
        edittable.show(profilenames, entrynames);
    }
        
    /**
     * return list of entry names from the Context's ProfileSet.
     * 
     * @return entrynames
     */
    String[] getEntryNames() {
        // Grows the array one slot per entry, copying the old contents each time, and keeps
        // iterator order; an empty set gives an empty array.
        String[] s = new String[0];
        Iterator it = context.getEditableProfileSet().getEntries();
        while (it.hasNext()) {
            String[] news = new String[s.length + 1];
            System.arraycopy(s, 0, news, 0, s.length);
            news[s.length] = ((ProfileDefEntry)it.next()).getName();
            s = news;
        }
        return s;
    }

    /**
     * return list of profile names from the Context's ProfileSet.
     * 
     * @return profilenames
     */
    String[] getProfileNames() {
        // Works the same way as getEntryNames, but walks the profiles of the underlying profile
        // set.
        String[] s = new String[0];
        Iterator it = context.getEditableProfileSet().getProfileSet().getProfiles();
        while (it.hasNext()) {
            String[] news = new String[s.length + 1];
            System.arraycopy(s, 0, news, 0, s.length);
            news[s.length] = ((Profile)it.next()).getName();
            s = news;
         }
        return s;
    }
    
    /**
     * called when parent shell is resized.  sets the width of the first sash
     * child to the width of the second one.
     */
    void shellResized() {
        // Assumes the sash has at least two children: the viewer control first and the bottom
        // composite second. The first keeps its x, y and height and takes the second's width.
        Control[] children = sashform.getChildren();
        Rectangle b1 = children[0].getBounds();
        Rectangle b2 = children[1].getBounds();
        children[0].setBounds(b1.x, b1.y, b2.width, b1.height);
    }
    
    void createToolbar (Composite parent) {
        
        // A row layout with zero top and bottom margins keeps the toolbar one row high.
        Composite comp = new Composite(parent, SWT.NONE);
        RowLayout rl = new RowLayout();
        rl.marginBottom = 0;
        rl.marginTop = 0;
        comp.setLayout(rl);
        Label l = new Label(comp, SWT.PUSH);
        l.setText(Messages.getString("ProfileSetManagePage.Profiles")); //$NON-NLS-1$
        addProfile = new Button(comp, SWT.PUSH);
        addProfile.setImage(images[0]);
        addProfile.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
               // The handler records whether a profile was created and its name. Once open returns
               // and a profile was created, the new profile is selected in the tree.
               NewProfileDialogHandler handler = new NewProfileDialogHandler(context);
               NewProfile d = new NewProfile(edittable.getShell(), 
                       context, handler);
               d.open();
               if (handler.profileCreated())
                   viewer.selectProfile(handler.getName());
           }
        });
        addProfile.setToolTipText(Messages.getString("ProfileSetManagePage.New_Profile")); //$NON-NLS-1$
        editProfile = new Button(comp, SWT.PUSH);
        editProfile.setImage(images[1]);
        // Starts disabled; only updateButtons turns it on, when exactly one item is selected.
        editProfile.setEnabled(false);
        editProfile.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // Checks the selection size again before acting, then treats the single element as
                // a profile node whose name and parent name seed the handler.
                IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
                if (selection.size() != 1)
                    return;
                ProfileContentProvider.Node node = (ProfileContentProvider.Node)selection.getFirstElement();                
                String profilename = node.getName();
                String profileparent = node.getProfile().getParent();                
                EditProfileDialogHandler handler = 
                    new EditProfileDialogHandler(context, profilename, profileparent);
                EditProfile d = new EditProfile(edittable.getShell(),
                        context, profilename,
                        handler);
                d.open();
                
                // The profile is reselected, by the handler's name, only when the handler reports
                // that its parent changed.
                if (handler.parentChanged()) {
                    viewer.selectProfile(handler.getName());
                }
            }
        });
        editProfile.setToolTipText(Messages.getString("ProfileSetManagePage.Edit_Profile")); //$NON-NLS-1$
        deleteProfile = new Button(comp, SWT.PUSH);
        deleteProfile.setImage(images[2]);
        deleteProfile.setEnabled(false);
        deleteProfile.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
               deleteSelectedProfiles();
           }
        });
        deleteProfile.setToolTipText(Messages.getString("ProfileSetManagePage.Delete_Profile")); //$NON-NLS-1$
        

        // Only the outline listener enables this toggle, when the outline selection is non-empty.
        // Pressed, it expands the selection and hides other items; released, it restores the
        // previous expansion.
        toggleShow = new Button(comp, SWT.TOGGLE);
        toggleShow.setText(Messages.getString("ProfileSetManagePage.Show_only_selected_Profiles_Entries"));
        toggleShow.setToolTipText(Messages.getString("ProfileSetManagePage.Show_only_selected_Profiles_Entries_Tip"));
        toggleShow.setLayoutData(new RowData(140, 26));
        toggleShow.setEnabled(false);
        toggleShow.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent e) {
               if (toggleShow.getSelection())
                   viewer.expandSelectedHideOthers();
               else
                   viewer.restoreLastColumnExpansion();
           }
        });
    }

    /**
     * remove selected profiles.
     */
    void deleteSelectedProfiles() {
        context.getEditableProfileSet().getProfileSet();
        List list = new ArrayList();
        IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
        Iterator it = selection.iterator();
        while (it.hasNext()) {
            // Every selected element is cast to a profile node. Nodes with a null name or the name
            // "Default" are skipped, and the context asks for confirmation before deleting the
            // rest, which may be an empty list.
            ProfileContentProvider.Node node = (ProfileContentProvider.Node)it.next();
            if (node.getName() != null && ! node.getName().equals("Default"))
                list.add(node.getProfile());
        }
        context.deleteProfilesWithConfirm(edittable.getShell(), new StructuredSelection(list));     
    }

    
    /**
     * Assigned in initControls and removed in the dispose listener; both calls use the Content
     * Outline view id.
     */
    ISelectionListener wbListener;
    
    class WorkbenchSelectionListener implements ISelectionListener {
        public void selectionChanged(IWorkbenchPart part, ISelection selection) {
                IEditorPart activeEditor=getSite().getPage().getActiveEditor();
                // Casting the site requires this page to be hosted inside a MultiPageEditorPart;
                // the comparison then drops selections that arrive while another editor is active.
                MultiPageEditorPart myEditor = ((MultiPageEditorSite)getSite()).getMultiPageEditor();
                
                // ignore the selection if we are not the active editor....
                if (myEditor != activeEditor) 
                    return;
                
                // Selection processing is switched off while the viewer selection is set, so
                // selection events fired in response are not handled again. The finally block
                // switches it back on even after a failure.
                if (context.isSelectionProcessingEnabled(this)) {
    
                    try {
                        context.disableSelectionProcessing(this);
                        // The show-only-selected toggle is usable only while the outline selection
                        // is non-empty.
                        toggleShow.setEnabled(!selection.isEmpty());
                        viewer.setSelection(selection);
                        IStructuredSelection ss =(IStructuredSelection)selection;
                        showSelectedProfilesAndEntries(ss);
                        updateButtons(ss);
                    } catch (Exception e) {
                        DesignerContext.getInstance().handleException(
                                Messages.getString("ProfileSetManagePage.selectError"), e); //$NON-NLS-1$
                    } finally {
                        context.enableSelectionProcessing(this);
                    }
                }                
            }    

    }
    

}
