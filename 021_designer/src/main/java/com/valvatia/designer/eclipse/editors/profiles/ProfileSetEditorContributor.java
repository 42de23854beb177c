/*
 * Routes the workbench's global Delete, Paste, Cut and Copy commands to actions supplied by the
 * active profile-set editor. Each time an editor becomes active, setActiveEditor asks it for one
 * action per ID in actionIDs and registers that action as the global handler on the shared action
 * bars.
 */
package com.valvatia.designer.eclipse.editors.profiles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

public class ProfileSetEditorContributor extends MultiPageEditorActionBarContributor {

    private ProfileSetEditor editor = null;
    private List actions = new ArrayList();

    private static final String[] actionIDs = new String[]
    {
        ActionFactory.DELETE.getId(),
        ActionFactory.PASTE.getId(),
        ActionFactory.CUT.getId(),
        ActionFactory.COPY.getId()
    };
    
    public ProfileSetEditorContributor() {
        super();
    }


    public void init(IActionBars bars, IWorkbenchPage page) 
    {
        super.init(bars, page);
    }

    public void setActivePage(IEditorPart activeEditor) 
    {
        if(editor == null) return;
    }

    public void setActiveEditor(IEditorPart targetEditor) 
    {
        super.setActiveEditor(targetEditor);
        for (int i=0; i<actionIDs.length; i++) 
        {
            // The cast requires every editor this contributor is attached to to be a
            // ProfileSetEditor; any other editor type throws ClassCastException here.
            ProfileSetEditor ps = (ProfileSetEditor) targetEditor;
            Action action = ps.getAction(actionIDs[i]);
                             
            // If the editor returns null for an ID, registering null clears the global handler for
            // that command.
            getActionBars().setGlobalActionHandler(actionIDs[i], action);
        }
    }







    public void dispose() 
    {
        super.dispose();
    }


}
