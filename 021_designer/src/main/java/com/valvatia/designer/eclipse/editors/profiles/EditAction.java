/*
 * Action for the profile set editor that opens an edit dialog for a single selected profile. Its
 * enabled state follows the selection, and run checks the selection count again before casting the
 * selection.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import com.valvatia.designer.dialogs.profiles.EditProfile;
import com.valvatia.designer.dialogs.profiles.EditProfileDialogHandler;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.profiles.Profile;

import org.eclipse.jface.viewers.IStructuredSelection;

public class EditAction extends ProfileSetAction {

  public EditAction( ProfileSetEditor editor, ProfileSetContext context ) {
    super( editor, context );
    setText( Messages.getString( "EditAction.text" ) );
  }

  public void run() {
    IStructuredSelection selection = getSelectedProfiles();
    // Having zero or several profiles selected does nothing here, so the cast below only ever sees
    // a single element.
    if( selection.size() != 1 ) {
      return;
    }
    Profile node = (Profile)selection.getFirstElement();
    String profilename = node.getName();
    String profileparent = node.getParent();
    // The handler gets the selected profile's name and parent. The dialog gets the same name, with
    // the editor's shell as its parent window.
    EditProfileDialogHandler handler = new EditProfileDialogHandler( context, profilename, profileparent );
    EditProfile d = new EditProfile( editor.getShell(), context, profilename, handler );
    d.open();

  }

  /*
   * (non-Javadoc)
   * 
   * @see com.valvatia.designer.eclipse.editors.profiles.ProfileSetAction#selectionChanged()
   */
  public void selectionChanged() {
    IStructuredSelection p = getSelectedProfiles();
    // The action is enabled only when exactly one profile is selected, which matches the guard in
    // run.
    setEnabled(!p.isEmpty() && p.size() == 1);
  }

}
