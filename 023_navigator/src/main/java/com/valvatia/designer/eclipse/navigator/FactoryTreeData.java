/*
 * Holds one node of the navigator's model and profile trees. A node backed by a folder takes its
 * children live from the folder's members, while one without a folder uses its stored data array.
 * Equality and hash code use only the name, so two nodes with the same name are equal whatever
 * their type or folder.
 */
package com.valvatia.designer.eclipse.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;

public class FactoryTreeData {
	protected String name;
	protected FactoryTreeData[] data;
    protected IFile container;
    protected IFolder folder = null;
    protected int type;
	
	public static final int TYPE_ROOT = -1;
	public static final int TYPE_OTHER = 0;
	public static final int TYPE_HTML = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_MODEL = 3;
	public static final int TYPE_PSET = 4;
	public static final int TYPE_SCHEMA = 5;
	public static final int TYPE_RESOURCE = 6;
    public static final int TYPE_PROFILE = 7;
    public static final int TYPE_BUILDER = 8;
    public static final int TYPE_FOLDER = 9;
	
	
	public FactoryTreeData() {
		super();
	}
	
	public FactoryTreeData(String newName, IFolder newFolder , int newType) {
		super();
		name = newName;
		folder = newFolder;
		type = newType;
	}
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}
	
	public Object[] getChildData() {
	    if(folder!=null) {
	        try {
                // On a CoreException the stored data array is returned instead, which may be null.
                return folder.members();
            } catch (CoreException e) {
            }
	    }
		return data;
	}
	public boolean hasChildren() {
	    if(folder==null) {
	        return (data != null);
	    } else {
            try {
                // A folder-backed node has children only when the folder has members; a read error
                // counts as none.
                return folder.members().length!=0;
            } catch (CoreException e) {
               return false;
            }
	    }
	}
	
	public IFile getFile(){
		return container;
	}

    public IFolder getFolder() {
        return folder;
    }
	
	public int hashCode() {
		return name.hashCode();
	}
	
	public boolean equals(final Object obj) {
		return (obj instanceof FactoryTreeData) ? ((FactoryTreeData)obj).getName().equals(name) : false;
	}
    
	public String toString() {
	    return getName();
	}
}
