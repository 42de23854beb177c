/*
 * Runs a multi-page Eclipse editor over a profile set stored as a ".pset" file. init takes the set
 * id from the file name, gets a shared ProfileSetContext from ProfileSetContextManager and opens
 * it, then registers as the context's observer and as a workspace resource listener, and builds
 * the clipboard actions. createPages then adds the manage, entries and handler pages and attaches
 * one context menu to two of them. Saving always goes through the context, with prompts for
 * concurrent changes, an optional forced overwrite and a save-as loop. Workspace deltas for the
 * input file or its project post a close or save prompt to the display thread, and dispose
 * releases the context and the listener.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.dialogs.profiles.ProfileSetSaveAsDialog;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.views.ProfileSetNavigator;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.ProfileSetContextManager;
import com.valvatia.designer.profiles.ProfilesetExistsException;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSetChangedException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Serves as its own context observer, which drives dirty state, as its own workspace listener, and
 * as the visitor that listener passes each delta tree to.
 */
public class ProfileSetEditor extends MultiPageEditorPart implements Observer, IResourceChangeListener, IResourceDeltaVisitor {

	/** The ID of this editor */
	public static final String ID = "com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor";
	/** OUTLINE VIEW */
	public static final String OUTLINE_VIEW = "org.eclipse.ui.views.ContentOutline";
	
	/**
	 * Assigned in openProfileSet during init and handed back to the manager in dispose; getTitle
	 * and computeModificationStamp handle null, while most other methods assume it is set.
	 */
	private ProfileSetContext context;
	private ProfileSetEntriesPage entriesPage;
	private ProfileSetManagePage managePage;
	private ProfileSetHandlerPage handlerPage;
	/**
	 * Created on the first outline adapter request and reused after that.
	 */
	private ProfileSetOutlinePage outlinePage = null;
	private MenuManager menuMgr;
	
	/** Timestamp of the input this editor is based on,
		taken when it was last opened or saved. */
	private long cachedModificationStamp;
	
	/**
	 * Set in init only when the input is a FileEditorInput with a file; it is used to realize
	 * project configuration properties before saving and on focus.
	 */
	private IFile file;
	
	/**
	 * Keyed "copy", "paste", "cut" and "delete"; createActions fills it during init, before
	 * createPages builds the menu that looks these keys up, and dispose casts each value to
	 * ProfileSetAction.
	 */
	private Map actions = new HashMap();

	/**
	 * These indices hold only because createPages adds the pages in this order.
	 */
	public static final int PAGE_MANAGE = 0;
	public static final int PAGE_ENTRIES = 1;
	public static final int PAGE_HANDLER = 2;
	
	
    /**
     * @see org.eclipse.ui.part.MultiPageEditorPart#createPages()
     */
    protected void createPages() {
 		// createContextMenu reads controls from the entries and manage pages, so it has to run
 		// after both of them are created.
 		createManagePage();
		createEntriesPage();
		createHandlerPage();
		createContextMenu();
    }
	   
    public Shell getShell() {
        // The multi-page container is a Composite, so the cast to Control gives access to its
        // shell.
        return ((Control) getContainer()).getShell();
    }
    
    public void gotoPage(int page) {
    	// Indices outside 0 to 2 are ignored without error.
    	if (page < PAGE_MANAGE || page > PAGE_HANDLER) return;
    	setActivePage(page);
    }
    
    public String getTitle() {
        
    	// context is still null until openProfileSet assigns it, so an empty title is returned
    	// then.
    	if (context == null) {
    		return "";	
    	}

		// Keeps only the last dot-separated segment: "a.b.setX" gives "setX". With no dot, or with
		// the only dot at index 0 as in ".x", the whole id is returned.
		String id = context.getID();
		int i = id.lastIndexOf('.');
		return (i > 0) ? id.substring(i+1) : id;

    }
	
	public String getID() {
		// Unlike getTitle this has no null guard; closeEditor and closeEditors use it to match
		// open editors.
		return context.getID();	
	}
    
	public ProfileSetEntriesPage getActiveEntriesPage () {
		IEditorPart part = getActiveEditor();
		
		// Returns null when another page is active, for example the handler page.
		return (part instanceof ProfileSetEntriesPage)? (ProfileSetEntriesPage) part: null;
	}


    
    /**
     * @see java.util.Observer#update(Observable, Object)
     */
    public void update(Observable o, Object arg) {
        // Any notification from the context makes the workbench query isDirty again, which asks
        // the context whether it needs saving.
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }
	
    /** Lazily resolved IContentOutlinePage class */
    static Class contentOutlinePageClass; 
    
	public Object getAdapter(Class adapter) {
        
		// The outline interface is loaded by name on the first call and cached in the static
		// field, so later calls compare against the cached class.
		Class target = contentOutlinePageClass == null
					   ? contentOutlinePageClass = loadClass("org.eclipse.ui.views.contentoutline.IContentOutlinePage")
					   : contentOutlinePageClass;
		
		if (target.equals(adapter)) {
			if (outlinePage == null) {
				// Built with whatever context the editor holds at this point; save-as rebinds that
				// same context object rather than replacing it.
				outlinePage = new ProfileSetOutlinePage(context, this);
			}
			return outlinePage;
		} else {
			return super.getAdapter(adapter);
		}
	}
	
    ProfileSetEntriesPage getEntriesPage() {
        return entriesPage;
    }
    
    
    /**
     * Returns the index of the pressed button; doSave treats only 0 (Yes) as a request for
     * save-as.
     */
    private int getSaveAs() {
    	String title = Messages.getString("ProfileSetEditor.CouldNotSave_SaveAs_title"); //$NON-NLS-1$
    	String msg = Messages.getString("ProfileSetEditor.CouldNotSave_SaveAs"); //$NON-NLS-1$
		String[] buttons = {Messages.getString("ProfileSetEditor.Yes"),Messages.getString("ProfileSetEditor.No")};				 //$NON-NLS-1$ //$NON-NLS-2$
    	
		MessageDialog dialog = new MessageDialog(getSite().getShell(),title,null,msg,
									MessageDialog.QUESTION,buttons,0);
    	return dialog.open();
    }
    
    /**
     * Button indices are 0 for a forced overwrite, 1 for No and 2 for Save As, and
     * forceSaveIfDesired maps them in that order.
     */
    private int getSaveAsOrForce() {
    	String title = Messages.getString("ProfileSetEditor.Set_Has_Changed_title"); //$NON-NLS-1$
    	String msg = Messages.getString("ProfileSetEditor.Set_Has_Changed_msg"); //$NON-NLS-1$
		String[] buttons = {Messages.getString("ProfileSetEditor.Yes"),Messages.getString("ProfileSetEditor.No"),Messages.getString("ProfileSetEditor.Save_As")};				 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	
		MessageDialog dialog = new MessageDialog(getSite().getShell(),title,null,msg,
									MessageDialog.QUESTION,buttons,0);
    	return dialog.open();
    }
    
    
    /**
     * @see org.eclipse.ui.part.EditorPart#doSave(IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {

		// A normal save never forces; an overwrite after a concurrent change happens only through
		// forceSaveIfDesired.
		boolean force = false;
		try {
			// Validation reports failure by throwing, and cancelling the monitor tells the
			// workbench that nothing was saved.
			context.isSetValidForSave();
		} catch (ProfileSetContext.ValidationException ve) {
            DesignerContext.getInstance().handleException(Messages.getString("ProfileSetEditor.cannot_be_saved"),ve); //$NON-NLS-1$
            monitor.setCanceled(true);
			return;			
		}
		
        try {
			// Project properties are realized before writing, just as init and setFocus do.
			ConfigurationProperties.getInstance().realizePropertiesForProject(file.getProject());
            context.save(force);
            refreshNavigators(monitor);
            // The stamp is refreshed from the context after a successful save.
            cachedModificationStamp = computeModificationStamp();
            return;
        } catch (ProfileSetChangedException e) {
        	// A structural change ends the save with an error; any other concurrent change lets
        	// the user pick between force, No and Save As.
        	if (e.isStructureChanged()) {
        		String msg = Messages.getString("ProfileSetEditor.StructureHasChanged");
				MessageDialog.openError(getSite().getShell(), Messages.getString("ProfileSetEditor.Save"), msg);
            	monitor.setCanceled(true);
				return;
        	} else {
				// True only when a forced save or a save-as really happened; otherwise control
				// falls through to the cancel at the end.
				boolean saved = forceSaveIfDesired(monitor);
				if (saved) return;
        	}
        } catch (WrappedRuntimeException e) {
			// A wrapped ProfileException offers save-as instead; this branch returns without
			// cancelling the monitor whatever the user picks.
			if (e.getRuntimeException() instanceof ProfileException) {
				int opt = getSaveAs();
				if (opt == 0) {
					doSaveAs();
				} 
            	return;
        	} else {
				// Any other wrapped runtime failure is reported and then falls through to the
				// cancel.
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
	        	DesignerContext.getInstance().handleException(msg, e.getRuntimeException());
			}
   	                	
        }
        	
        // Reached by every failed path that did not return earlier.
        monitor.setCanceled(true);
    }
    
    
	private boolean forceSaveIfDesired(IProgressMonitor monitor) {
		int i = getSaveAsOrForce();
		if (i == 2) {
			return internalSaveAs(false);
		} else if (i == 0) {
			try {
				// Passing true overwrites even though the stored set changed since it was opened.
				context.save(true);
	            refreshNavigators(monitor);
				return true;
			} catch (WrappedRuntimeException e) {
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
	        	DesignerContext.getInstance().handleException(msg, e.getRuntimeException());
			} catch (Exception e) {
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
	        	DesignerContext.getInstance().handleException(msg, e);
			}
		} 
		// False when the user picked No, closed the dialog, or the forced save failed.
		return false;
	}

 
    /**
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    public boolean isDirty() {
        // No dirty flag is kept here; the context alone decides.
        return context.needsSave();
    }
    
    
   /**
    * @see org.eclipse.ui.part.EditorPart#doSaveAs()
    */
   public void doSaveAs() {
       // Passes false, so cancelling the dialog leaves the editor open.
       internalSaveAs(false);
   }
  
  public static IFile getFileForID(String id) {
		// The storage directory comes from configuration, with "<homedir>/profiles" used when the
		// property is unset or empty.
		String root = BSConfig.getProperty("valvatia.profiles.storage.file.dir");  //$NON-NLS-1$
		if (root == null || root.length() == 0) {
			root = BSConfig.getHomedir() + '/' + "profiles"; //$NON-NLS-1$
		}
		
		// Backslashes become forward slashes so Path splits the segments the same way on every
		// platform.
		root = root.replace('\\', '/');

		// For example, root "/data/profiles" and id "a.b" give "/data/profiles/a.b.pset".
		Path abspath = new Path(root + '/' + id + ".pset"); //$NON-NLS-1$

		IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();
		// Returns null when that location lies under no workspace project.
		IFile file = wsroot.getFileForLocation(abspath);

		if (file == null) {
			IProject project = ConfigurationProperties.getInstance().getCurrentProject();
			
			//if path is relative, translate it to an
			//IPath that is based in the project directory.
			IPath rootPath = new Path(root);
			// Example: project location "/ws/proj" and root "/ws/proj/cfg/profiles" leave
			// "cfg/profiles", and setDevice(null) drops any drive letter, giving the file
			// "/proj/cfg/profiles/<id>.pset".
			if (project.getLocation().isPrefixOf(rootPath)) {
				rootPath = rootPath.removeFirstSegments(project.getLocation().segmentCount()).setDevice(null);
			}
			// A root under the current project's location has that location removed. The remainder,
			// or a relative root as given, becomes a project-relative folder.
			file = wsroot.getFile(project.getFullPath().append(rootPath).append(id + ".pset"));
		}		  	

		return file; 	
  	}
    
	private boolean internalSaveAs(boolean closeIfCancelled) {
		
		// The loop repeats only when the chosen name already exists; every other outcome returns.
		boolean tryAgain = true;
		// A local monitor, so callers learn the result only from the return value.
		NullProgressMonitor monitor = new NullProgressMonitor();
		
		while (tryAgain) {
			tryAgain = false;

	        ProfileSetSaveAsDialog dialog = new ProfileSetSaveAsDialog(getSite().getShell());
	        
	        // getSetName returns null after the dialog is cancelled.
	        dialog.open();
	        
	        String name = dialog.getSetName(); 
	        String desc = dialog.getSetDescription();
	       
	        if (name == null) {
				// handleElementDeleted passes true, because the backing file is gone and
				// cancelling should close the editor without saving.
				if (closeIfCancelled) close(false);
	            return false;
	        }
		
			try {
				// A validation failure ends save-as without asking for another name.
				context.isSetValidForSave();
			} catch (ProfileSetContext.ValidationException ve) {
				DesignerContext.getInstance().handleException(Messages.getString("ProfileSetEditor.Could_not_save"),ve); //$NON-NLS-1$
				monitor.setCanceled(true);
				return false;			
			}
			
	        try {
	      
	            // A false result is reported and ends save-as without a retry.
	            boolean ok = context.saveAs(name, desc, false);
	            
	            if (!ok) {
	 				MessageDialog.openError(getSite().getShell(), Messages.getString("ProfileSetEditor.Save_As"), Messages.getString("ProfileSetEditor.Could_not_save")+name); //$NON-NLS-1$ //$NON-NLS-2$
		        	monitor.setCanceled(true);
	            	return false;
	            }

				IFile newFileHandle = getFileForID(name);
				IEditorInput input = new FileEditorInput(newFileHandle);
				// The input moves to the new file before openAs rebinds the context. visit reads
				// the current input on each delta, so the workspace listener follows the new file
				// without being reinstalled.
				setInput(input);
	            context.openAs(name);
				setTitle(name);
				cachedModificationStamp = computeModificationStamp();
				// Tells the workbench that the input changed, so its title and tabs update.
				firePropertyChange(PROP_INPUT);
	            refreshNavigators(monitor);
	            return true;
	            
			} catch (ProfileSetChangedException e) {
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
	        	DesignerContext.getInstance().handleException(msg, e);
			} catch (DoesNotExistException e) {
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
	        	DesignerContext.getInstance().handleException(msg, e);
			} catch (ProfilesetExistsException e) {
			 // OK if they want to try again because the set exists	
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
				msg = msg + "\n" + Messages.getString("ProfileSetEditor.Set_Exists"); //$NON-NLS-1$ //$NON-NLS-2$
				MessageDialog.openError(getSite().getShell(), Messages.getString("ProfileSetEditor.Save_As"), msg); //$NON-NLS-1$
				// Only this case loops back to the name dialog.
				tryAgain = true;
			} catch (WrappedRuntimeException e) {
				String msg = Messages.getString("ProfileSetEditor.Could_not_save")+context.getID(); //$NON-NLS-1$
	        	DesignerContext.getInstance().handleException(msg, e.getRuntimeException());
		    }
        }
        
        // Reached after a reported exception ends the loop.
        monitor.setCanceled(true);
        return false;
	}

	private void refreshNavigators(IProgressMonitor monitor) {
    	// Runs later on the UI thread, so the save returns before the navigator and resources are
    	// refreshed.
    	getSite().getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchPage page = getEditorSite().getPage();
                ProfileSetNavigator nav = 
                (ProfileSetNavigator) page.findView("com.valvatia.designer.views.profileset.navigator");
                if (nav != null) {
                    nav.refresh();
                }
                IContainer profilesContainer = EclipseDesignerContext.getValvatiaProfilesContainer();
				if (profilesContainer != null) {
					try {
						// A full-depth refresh makes the workspace notice new or changed ".pset"
						// files; any failure here is ignored.
						profilesContainer.refreshLocal(IResource.DEPTH_INFINITE, null);	
					} catch (Exception e) {
						
					}
				}
            }
        });
	}


    /**
     * @see org.eclipse.ui.part.MultiPageEditorPart#gotoMarker(IMarker)
     */
    public void gotoMarker(IMarker marker) {
    }
    

  
    
    /**
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    public boolean isSaveAsAllowed() {
        return true;
    }
   
    /**
     * Creates the Entries page.
     */
    void createEntriesPage() {
        // Each page receives the shared context, so edits on any page show up in the same dirty
        // state.
        entriesPage = new ProfileSetEntriesPage(context, getContainer());
        try {
            // Added as a nested editor with the same input; on a PartInitException the failure is
            // reported and this page is left out.
            int i = addPage(entriesPage, getEditorInput());
            setPageText(i, Messages.getString("ProfileSetEditor.Entries")); //$NON-NLS-1$
        } catch (PartInitException e) {
        	DesignerContext.getInstance().handleException(e.toString(),e);
        }
    }

    /**
     * Creates the Manage Profiles page.
     */
    private void createManagePage() {

        managePage = new ProfileSetManagePage(context, getContainer());

        try {
            int i = addPage(managePage, getEditorInput());
            setPageText(i, Messages.getString("ProfileSetEditor.Manage_Profiles")); //$NON-NLS-1$
        } catch (PartInitException e) {
        	DesignerContext.getInstance().handleException(e.toString(),e);
        }
    }

    
     /**
     * Creates the Handler Page.
     */
    private void createHandlerPage() {
        handlerPage = new ProfileSetHandlerPage(context, getContainer());
        // This overload adds a plain control rather than a nested editor, so it cannot throw
        // PartInitException.
        int i = addPage(handlerPage);
        setPageText(i, Messages.getString("ProfileSetEditor.Select_Handler")); //$NON-NLS-1$
    }


	
	/**
	 * @see org.eclipse.ui.IEditorPart#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {

		// The base class stores the site and input, which openProfileSet then replaces with an
		// equal FileEditorInput.
		super.init(site, editorInput);

		if (editorInput instanceof FileEditorInput) {
			IFile file = ((FileEditorInput)editorInput).getFile();

			if (file != null) {
				this.file = file;
				ConfigurationProperties.getInstance().realizePropertiesForProject(file.getProject());
			}
		
		}
		
		// The set id is the file name minus its last extension: "a.b.pset" gives "a.b", and a name
		// without a dot is kept as it is.
		IFile ifile = ((FileEditorInput) editorInput).getFile();
		
		String name = ifile.getName();
		if (name != null && name.length() > 0 && name.indexOf('.') > -1) {
			name = name.substring(0,name.lastIndexOf('.'));
		}
		
		// Throws PartInitException if the set cannot be opened, which aborts init before the
		// listener and actions are installed.
		openProfileSet(name,ifile);
		// Taken again because openProfileSet took its stamp before context.open ran.
		cachedModificationStamp = computeModificationStamp();		
		// Registered on the whole workspace; visit filters for this editor's file and project.
		installResourceChangedListener();
		createActions();
	}
	
	
	private void createContextMenu() {		
		menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
		  public void menuAboutToShow(IMenuManager mgr) {
		    fillContextMenu(mgr);
		  }
		});
		 
		// A single menu instance is shared by the entries table and the manage viewer.
		Menu menu = menuMgr.createContextMenu(getContainer());
		entriesPage.entrytable.getControl().setMenu(menu);
		managePage.viewer.getControl().setMenu(menu);
	}

	private void fillContextMenu(IMenuManager menuMgr) {
		// Only cut, copy and paste go into the menu; the delete action is reached through
		// getAction.
		menuMgr.add((Action) actions.get("cut")); //$NON-NLS-1$
		menuMgr.add((Action) actions.get("copy")); //$NON-NLS-1$
		menuMgr.add((Action) actions.get("paste")); //$NON-NLS-1$
	}
		
		
	private void openProfileSet(String id,IFile file) throws PartInitException {
	    boolean ok = false;
	
		// Stays "." until the id is in use, so an early failure still gives a complete message.
		String msgprefix = "."; //$NON-NLS-1$
        
		try {
			IEditorInput input = new FileEditorInput(file);
			
			setInput(input);
	
			// The manager shares contexts by project and id; dispose hands this one back through
			// releaseContext.
			context = ProfileSetContextManager.getInstance().getContext(file.getProject(),id);
			// From now on every context notification reaches update and refreshes the dirty state.
			context.addObserver(this);
	        cachedModificationStamp = computeModificationStamp();
	        
	        
			msgprefix = " '"+id+"'."; //$NON-NLS-1$ //$NON-NLS-2$
	
			setTitle(getTitle());
	
			// A false result is turned into a PartInitException.
			ok = context.open();
			
			if (!ok) {
				throw new PartInitException(Messages.getString("ProfileSetEditor.Could_not_open")+msgprefix); //$NON-NLS-1$
			}
		} catch (Throwable e) {
			throw new PartInitException(Messages.getString("ProfileSetEditor.Could_not_open")+msgprefix); //$NON-NLS-1$
		}

	}
		
	public IEditorInput getEditorInput(){
		IEditorInput input = super.getEditorInput();
		
		return input;
		
	}
     
	 public static void closeEditor(IWorkbenchPage page,String ID) {
        IEditorReference[] editors = page.getEditorReferences();
        for (int i = 0; i < editors.length; ++i) {
            // getEditor(false) does not restore editors that were never instantiated, so those are
            // never matched or closed.
            IEditorPart editor = editors[i].getEditor(false);
			if (editor != null && (editor instanceof ProfileSetEditor)) {
                if (ID.equals(((ProfileSetEditor) editor).getID())) {
                    page.closeEditor(editor, false);
                }
            }
        }
    }

    public static void closeEditors(IWorkbenchPage page,Set ids,boolean isdeleted) {
        IEditorReference[] editors = page.getEditorReferences();
        for (int i = 0; i < editors.length; ++i) {
            IEditorPart editor = editors[i].getEditor(false);
			if (editor != null && (editor instanceof ProfileSetEditor)) {
                // When the sets were deleted, handleElementDeleted runs first and may prompt for a
                // save-as; the editor is then closed without saving in either case.
                if (ids.contains(((ProfileSetEditor) editor).getID())) {
                	if(isdeleted){
                		((ProfileSetEditor) editor).handleElementDeleted();
                	}
                    page.closeEditor(editor, false);
                }
            }
        }
    }
    	/*
    	 * (non-Javadoc)
    	 * @see org.eclipse.ui.part.MultiPageEditorPart#dispose()
    	 */
    public void dispose() {
    	super.dispose();
    	// Releases the context obtained in openProfileSet, keyed by the same project and id.
    	ProfileSetContextManager.getInstance().releaseContext(context.getProject(), context.getID());
		uninstallResourceChangedListener();
		//dispose all actions
		Iterator it = actions.values().iterator();
		// Each stored action is disposed as a ProfileSetAction.
		while (it.hasNext()) {
			((ProfileSetAction) it.next()).dispose();
		}
	}
		  	
	public void installResourceChangedListener() {

		// The listener is added to and removed from the workspace of the current input file.
		FileEditorInput input = (FileEditorInput) getEditorInput();
		IFile file = input.getFile();

		if (file != null) {
			file.getWorkspace().addResourceChangeListener(this);
		}

	}

	public void uninstallResourceChangedListener() {

		FileEditorInput input = (FileEditorInput) getEditorInput();
		IFile file = input.getFile();

		if (file != null) {
			file.getWorkspace().removeResourceChangeListener(this);
		}
	}

	public void close(final boolean save) {

		// The close is posted instead of run directly, so callers such as delta processing or a
		// save-as finish before the editor goes away.
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor(
					ProfileSetEditor.this,
					save);
			}
		});
	}
 		
	public void resourceChanged(IResourceChangeEvent event) {

		// The event carries no delta for some kinds, such as pre-close and pre-delete, and those
		// are skipped.
		IResourceDelta delta = event.getDelta();
		
		try {
			if (delta != null) {
				// Walks every changed resource, and because visit always returns true all children
				// are visited.
				delta.accept(this);
			}
		} catch (CoreException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ProfileSetEditor.Error_resource_changed"),e);
		}

	}


	public boolean visit(IResourceDelta delta) {

		// Read on every visit, so after a save-as the new file is tracked.
		FileEditorInput input = (FileEditorInput) getEditorInput();

		IFile file = input.getFile();

		Runnable runnable = null;
		
		if (delta != null && delta.getResource().equals(file)) {
			switch (delta.getKind()) {
				case IResourceDelta.REMOVED :
					// A removal without the MOVED_TO flag is a deletion; a move or rename does
					// nothing here.
					if ((IResourceDelta.MOVED_TO & delta.getFlags()) == 0 ) {
						runnable  = new Runnable() {
							public void run() {
								handleElementDeleted();
							}
						};						
					}
					break;

				case IResourceDelta.CHANGED :
					break;

				default :
					break;
			}
		}
	
		// The project check runs only when no deletion is pending; an invalid or removed project
		// closes the editor without saving.
		if (runnable == null & delta != null && delta.getResource().equals(file.getProject()) && ! ConfigurationProperties.isProjectValid(file.getProject())) {
			runnable  = new Runnable() {
				public void run() {
					close(false);
				}
			};
		}
		
		if (runnable != null) {
			// Resource notifications may arrive off the UI thread, so the handler is posted to the
			// display.
			Display display = getSite().getShell().getDisplay();
			display.asyncExec(runnable);
		}

		// Returning true keeps the visitor descending into child deltas.
		return true;

	}

	public void handleElementDeleted() {
		//		 The element being edited has been removed.
		//			Close this editor.  If modified then
		//			prompt for save.
		String title = null;
		String msg = null;
		// Unsaved changes lead to a Save or Close prompt; without changes the editor just closes.
		if (context.needsSave()) {
			title = Messages.getString("ProfileSetEditor.File_Deleted_title"); //$NON-NLS-1$
			msg = Messages.getString("ProfileSetEditor.File_Deleted_msg_1"); //$NON-NLS-1$
			String[] buttons = {Messages.getString("ProfileSetEditor.Save"),Messages.getString("ProfileSetEditor.Close")};							 //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog dialog = new MessageDialog(getSite().getShell(),title,null,msg,MessageDialog.QUESTION,buttons,0);
			if (dialog.open() == 0) {
				// A save-as is used because the original file no longer exists, and cancelling it
				// closes the editor.
				internalSaveAs(true);
			} else {
				close(false);			
			}	
		} else {
			close(false);
		}
		return;
	}
    protected long computeModificationStamp() {
        // Returns 0 before any context exists.
        return context != null ? context.getLastModified() : 0;
	}
	
	public void setFocus() {
    	if (file != null) {
   			// Realizes the focused editor's project properties again, so shared configuration
   			// follows the active editor.
   			ConfigurationProperties.getInstance().realizePropertiesForProject(file.getProject());
        }
    	super.setFocus();
	}
	
	public Action getAction(String id) {
		// Returns null for an id that createActions did not register.
		return (Action) actions.get(id);
	}

	private void createActions() {
		// Every action gets the same editor and context, so they act on the set this editor shows.
		Action action = new CopyAction(this, context);
		actions.put("copy", action); //$NON-NLS-1$
		
		action = new PasteAction(this, context);
		actions.put("paste", action); //$NON-NLS-1$
		
		action = new CutAction(this, context);
		actions.put("cut", action); //$NON-NLS-1$
		
		action = new DeleteAction(this, context);
		actions.put("delete", action); //$NON-NLS-1$
	}
	
	static Class loadClass(String className) {
		try {
			// Loaded through Class.forName, the class is resolved with this class's defining
			// loader.
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Turns the checked exception into an Error, which getAdapter does not catch.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
