/*
 * Restores profile set editor inputs from mementos written by saveState, which stores the profile
 * ID and the file's workspace full path under the two tags. createElement looks the path up in the
 * workspace root. When it names an existing file, the input is bound to that file; otherwise the
 * input holds only the ID. The ID constant identifies this factory.
 */
package com.valvatia.designer.eclipse;

import com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditorInput;
import com.valvatia.designer.profiles.ProfileSetContext;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ProfileSetInputFactory implements IElementFactory {
	public static final String ID = "com.valvatia.designer.eclipse.ProfileSetInputFactory";
	static final String TAG_PROFILE = "profileID";
	static final String TAG_PATH = "path";

	public IAdaptable createElement(IMemento memento) {
		String id = memento.getString(TAG_PROFILE);
        String fileName = memento.getString(TAG_PATH);
        IResource res = null;
        if (fileName != null) {
          // findMember returns null once the path no longer exists in the workspace, for example
          // after the file is deleted or renamed.
          res = ((IContainer) ResourcesPlugin.getWorkspace().getRoot()).findMember(new Path(fileName));
        }
        // A folder at the saved path also falls back to the ID-only input.
        if (res != null && res instanceof IFile) {
          return new ProfileSetEditorInput(id, (IFile) res);
        }
		return new ProfileSetEditorInput(id);
	}

	static public void saveState(
		ProfileSetContext context,
        IFile file,
		IMemento memento) {
		// Both values are read from their arguments, so a null context or file throws here.
		memento.putString(TAG_PROFILE, context.getID());
        memento.putString(TAG_PATH, file.getFullPath().toString());
	}

}
