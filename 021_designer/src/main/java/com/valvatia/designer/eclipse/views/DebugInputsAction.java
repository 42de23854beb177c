/*
 * Gathers, for each builder call in the model whose definition declares "DebugInputs" builder
 * data, the set of named debug inputs, keyed by builder call in a TreeMap ordered by builder call
 * ID. When that map is non-empty it opens DebugInputsDialog. On OK it asks the active ModelEditor
 * to commit its builder calls, and only if that succeeds does it write each returned "id:name"
 * value into the builder inputs, repeat the writes for calls open in builder call editors and
 * reload them, mark the model as needing save and call updateAndNotify. The field me is set by
 * commitAllBuilders and read afterwards by run.
 */
package com.valvatia.designer.eclipse.views;

import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GeneralException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.util.StringUtil;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Action for setting the debug inputs of the builders in the model.
 */
public class DebugInputsAction extends AbstractBuilderAction
	{

	/**
	 * Set by commitAllBuilders to the active ModelEditor and read later in run; it stays null
	 * until a ModelEditor has been found active.
	 */
	ModelEditor me;
	/**
	 * @param modelContext
	 * @param bcl
	 */
	public DebugInputsAction(ModelContext modelContext, BuilderListOutlinePage bcl)
		{
		super(modelContext, bcl, Messages.getString("DebugInputsAction.menuItem")); //$NON-NLS-1$
		}

	/* (non-Javadoc)
	* @see org.eclipse.jface.action.Action#run()
	*/
	public void run()
		{
		// Orders builder calls by their builder call ID string, so the map and the dialog's
		// checkbox order follow IDs, and two calls with equal IDs would share one map entry.
		Comparator bcComparitor =
		new Comparator()
		{
			public int compare(Object o1, Object o2)
				{
				BuilderCall bc1 = (BuilderCall) o1;
				BuilderCall bc2 = (BuilderCall) o2;
				
				return bc1.getBuilderCallID().compareTo(bc2.getBuilderCallID());
				}
		};
		
		// Builder call to Set of debug input names; it is filled only when both a viewer and a
		// model context exist, so otherwise it stays empty.
		Map biMapFromDef = new TreeMap(bcComparitor);

		// figure out which Builder Call List View to use
		Viewer viewer = (bcl != null) ? bcl.getBuilderListTableViewer() : null;

		if ((viewer != null) && (modelContext != null))
			{
			BuilderCallList builderCallList = modelContext.getBuilderCallList();
			
			Iterator it = builderCallList.builders();
			while (it.hasNext())
				{
				BuilderCall bc = (BuilderCall)it.next();
				
				BuilderDef bdef = bc.getBuilderDef();
				String di = bdef.getBuilderDataString("DebugInputs"); //$NON-NLS-1$
				if (di != null)
					{
					// Comma, space, newline, tab and carriage return all act as separators; if no
					// names come out, the call gets no entry rather than an empty set.
					String[] debugInputNames = StringUtil.tokenize(di, ", \n\t\r", false); //$NON-NLS-1$
					if (debugInputNames.length == 0)
						{
						continue;
						}
					Set inputNameSet = new HashSet();
					// The set goes into the map before it is filled; the map holds the same set
					// object, so the names added below end up in it.
					biMapFromDef.put(bc, inputNameSet);
					
					for (int i = 0; i < debugInputNames.length; i++)
						{
						inputNameSet.add(debugInputNames[i]);
						}
					}
				}
			}

		if (!biMapFromDef.isEmpty())
			{
			// Bring up the UI for this
			Map values = showDialog(biMapFromDef);
			// showDialog returns null on Cancel, and the model is left untouched.
			if (values == null)
				{
				// Canceled
				return;
				}

			// Ok commit all builders.
			boolean committed = commitAllBuilders();
			// If there is no active ModelEditor or its commit prompt returns false, the values
			// chosen in the dialog are discarded.
			if (committed)
				{
				// Stuff values into the builder calls
				Iterator it = biMapFromDef.entrySet().iterator();
				while (it.hasNext())
					{
					Map.Entry entry = (Map.Entry)it.next();
					BuilderCall bc = (BuilderCall)entry.getKey();
					Set inputNames = (Set)entry.getValue();
					Iterator jt = inputNames.iterator();
					while (jt.hasNext())
						{
						String name = (String)jt.next();
						// Must match the key built in DebugInputsDialog.okPressed, builder call ID
						// plus ":" plus input name, e.g. "bc7:Trace"; the value is the string
						// "true" or "false".
						String mapkey = new StringBuffer().append(bc.getBuilderCallID()).append(":").append(name).toString(); //$NON-NLS-1$
						bc.getBuilderInputs().setString(name, values.get(mapkey).toString());
						}
					}
				
				// Did we have any open?
				if (me != null)
					{
					// The previous setting is saved so the finally block can restore it even if a
					// reload throws.
					boolean evenProcessingActive = modelContext.isEventProcessingActive();
					try
						{
						modelContext.setEventProcessingActive(false);
						Map bcOpenMap = me.getOpenBuilderCalls();
						Iterator it1 = bcOpenMap.keySet().iterator();
						while (it1.hasNext())
							{
							BuilderCall bcOpen = (BuilderCall)it1.next();
							// containsKey on the TreeMap uses the ID comparator, so an open call
							// matches by builder call ID, not by object identity.
							if (biMapFromDef.containsKey(bcOpen))
								{
								BuilderCallEditor bceOpen = (BuilderCallEditor)bcOpenMap.get(bcOpen);
								Set inputNameSet = (Set)biMapFromDef.get(bcOpen);
								Iterator itNames = inputNameSet.iterator();
								while (itNames.hasNext())
      									{
      									// Stuff all the values back in the builder
      									String name = (String) itNames.next();
      									String mapkey = new StringBuffer().append(bcOpen.getBuilderCallID()).append(":").append(name).toString(); //$NON-NLS-1$
      									bcOpen.getBuilderInputs().setString(name, values.get(mapkey).toString());
      									}
      
      								// and reload it in the BCE
      								bceOpen.reloadWidgetsFromBuilderCall();
								}
							}
						}
					finally
						{
						modelContext.setEventProcessingActive(evenProcessingActive);
						}
					}
				// Now call updateandnotify on the modelcontext
				modelContext.setNeedsSave();
				// Failures of the model update are shown in an error dialog titled with the menu
				// item text, not rethrown.
				try
					{
					modelContext.updateAndNotify();
					}
				catch (GeneralException ge)
					{
					// report update failures to the user
					MessageDialog.openError(viewer.getControl().getShell(),
						Messages.getString("DebugInputsAction.menuItem"), //$NON-NLS-1$
						ge.getMessage());
					}
				}			
			}
		else
			{
			// Also reached when the viewer or model context is missing, because the map then stays
			// empty.
			showNoDebugInputsDialog();
			}
			
		}
        
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#isEnabled()
	 */
	public boolean isEnabled() {
		// Reports enabled whatever the selection or model state.
		return true;
	}

	/**
	 * @param debugBuilderInputs Map bc->set of debug input names
	 * @return map of builderCallID:inputName->value, or null if cancelled
	 */
	private Map showDialog(Map debugBuilderInputs)
		{
		String value = null;
		// figure out which Builder Call List View to use

		Viewer viewer = (bcl != null) ? bcl.getBuilderListTableViewer() : null;

		// run calls this only after finding a non-null viewer, since the map is filled only in
		// that case.
		DebugInputsDialog dialog =
			new DebugInputsDialog(viewer.getControl().getShell(), debugBuilderInputs);
		if (dialog.open() == Window.OK)
			{
			// Map of "builderCallID:inputName" to "true"/"false", filled in the dialog's
			// okPressed.
			return dialog.getValues();
			}
		else
			{
			// Null means cancelled
			return null;
			}
		}
	/**
	 * @return true if the active model editor committed its builder calls
	 */
	private boolean commitAllBuilders()
		{
		// Takes the first workbench window, which need not be the focused one, then its active
		// page and active editor; any missing link gives false.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = null;
		if (workbench != null)
			{
			IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			if ((workbenchWindows != null) && (workbenchWindows.length > 0))
				{
				workbenchWindow = workbenchWindows[0];
				}
			}

		IWorkbenchPage workbenchPage = null;
		if (workbenchWindow != null)
			{
			workbenchPage = workbenchWindow.getActivePage();
			}

		IEditorPart editor = null;
		if (workbenchPage != null)
			{
			editor = workbenchPage.getActiveEditor();
			}
		if ((editor != null) && (editor instanceof ModelEditor))
			{
			// Kept in the field so run can later update this editor's open builder call editors.
			me = (ModelEditor) editor;
			return me.promptToCommitBuilderCalls();
			}
		else
			{
			return false;
			}
		}

	private void showNoDebugInputsDialog()
		{
		Viewer viewer = (bcl != null) ? bcl.getBuilderListTableViewer() : null;
		if (viewer != null)
			{
		
			MessageDialog.openInformation(viewer.getControl().getShell(), 
				Messages.getString("DebugInputsDialog.no_inputs_title"), //$NON-NLS-1$
				Messages.getString("DebugInputsDialog.no_inputs_message")); //$NON-NLS-1$
			}
		}

	}
