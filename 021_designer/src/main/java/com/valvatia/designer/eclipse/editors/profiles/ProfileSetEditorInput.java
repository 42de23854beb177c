/*
 * Editor input for a profile set, identified by a string ID and backed by an IFile. Construction
 * either takes a file or derives one from a configured storage directory, then obtains a
 * ProfileSetContext from the shared manager, keyed by the file's project and the ID. release()
 * hands that context back to the manager under the same project and ID. Name, tooltip, equality
 * and hash all come from the context's ID, and workbench persistence is delegated to
 * ProfileSetInputFactory through the element returned by getPersistable.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.BSConfig;
import com.valvatia.designer.eclipse.ProfileSetInputFactory;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.ProfileSetContextManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class ProfileSetEditorInput extends FileEditorInput {

final ProfileSetContext context;
    int activepage = 0;
    
    public static final int PAGE_MANAGE = 0;
    public static final int PAGE_ENTRIES = 1;
    public static final int PAGE_HANDLER = 2;

    /**
     * The file is derived from the ID; page is expected to be one of the PAGE_ constants.
     */
    public ProfileSetEditorInput(String id, int page) {
        this(id);
        activepage = page;
    }

    public ProfileSetEditorInput(String id, IFile file) {
        super(file);

        context = ProfileSetContextManager.getInstance().getContext(file.getProject(), id);
    }

    /**
     * Builds root/id.pset, where root is the valvatia.profiles.storage.file.dir property or, when
     * that is null or empty, the home directory plus "/profiles"; backslashes are turned into
     * slashes. For root C:\data\profiles and id "web" the path is C:/data/profiles/web.pset.
     */
    static IFile makeArtificialPath(String id)
    {
        String root = BSConfig.getProperty("valvatia.profiles.storage.file.dir");
        if(root == null || root.length() == 0)
            root = BSConfig.getHomedir()+'/'+"profiles";
        root = root.replace('\\','/');

        Path abspath = new Path(root+'/'+id+".pset");
        
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(abspath);
        // Location lies outside the workspace: fall back to a workspace-relative path
        if(file == null)
            file = ((IContainer) ResourcesPlugin.getWorkspace().getRoot()).getFile(
                new Path(root+'/'+id+".pset"));
        return file;
    }

    public ProfileSetEditorInput(String id)
    {
        this(id, makeArtificialPath(id));
    }

    public void release() {
        ProfileSetContextManager.getInstance().releaseContext(context.getProject(), context.getID());
    }

    public ProfileSetContext getContext() {
        return context;
    }


    public String getID() {
        return context.getID();
    }


    /**
     * Returning false keeps this input out of the workbench's recently-used file list.
     */
    public boolean exists() {
        return false;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() {
        return getID();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() {

        return new IPersistableElement() 
        {

            public String getFactoryId() 
            {
                return "com.valvatia.designer.eclipse.ProfileSetInputFactory";
            }

            public void saveState(IMemento memento) 
            {
                // The factory ID above must match the factory that reads this memento back when
                // the workbench restores the editor.
                ProfileSetInputFactory.saveState(context, getFile(), memento);
            }
        };
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        return getID();
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        // No adapters are offered, including any FileEditorInput would otherwise supply.
        return null;
    }
    
    /**
     * Two profile-set inputs are equal whenever their IDs match, whatever their file or page;
     * hashCode uses only the ID to stay consistent with this. Other objects fall back to
     * FileEditorInput's comparison, but only when a file is present.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ProfileSetEditorInput) {
            ProfileSetEditorInput other = (ProfileSetEditorInput)obj;
            return getID().equals(other.getID());
        }
        
        if(getFile() == null)
            return false;
            
        return super.equals(obj);
    }

    public int hashCode() {
        return getID().hashCode();
    }
}
