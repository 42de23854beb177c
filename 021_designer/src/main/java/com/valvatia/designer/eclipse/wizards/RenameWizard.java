/*
 * Renames either a builder call (through the first init) or a profile entry (through the second
 * init), then rewrites the places that refer to the old name. performFinish runs doFinish inside
 * the wizard container, and doFinish picks one of three paths. For a named builder it collects
 * ModelContextChangeList groups, either by a fresh doBuilderSearch or from the items checked on
 * the preview tree. It then rewrites each matched input, replaces the builder call in its model,
 * reloads open builder editors and saves. For a profile rename it renames the entry and each
 * profile value, then remaps profiled inputs in dependent models. For an unnamed builder it edits
 * only that builder's own inputs. addPages reads bProfileNameChange, so setProfileNameChange must
 * be called before the pages are added.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.designer.builders.BuilderCallEditorContext;
import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.builders.ProfileableEntityComposite;
import com.valvatia.designer.eclipse.CoordinatorCallback;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.editors.ModelEditor;
import com.valvatia.designer.model.GeneralException;
import com.valvatia.designer.model.GenerationException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.designer.profiles.EditableProfileSet;
import com.valvatia.designer.profiles.ProfileSetContext;
import com.valvatia.designer.profiles.WrappedRuntimeException;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.XmlProfileRemapper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.implementation.BuilderInputsInternal;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard that renames a builder call or a profile entry and updates the
 * references to the old name.
 */

public class RenameWizard extends Wizard {

	/**
	 * First page: RenameBuilderPage or RenameProfilePage. canFinish depends only on this page
	 * being complete.
	 */
	private WizardPage renamePage;

	private RenameChangesBuilderPreviewPage previewPage;

	/**
	 * Model holding the renamed builder call; null in profile mode. getModelEditor compares
	 * requested model ids against this one.
	 */
	private ModelContext modelContext;
	private static final String RENAME__BUILDER_TRACING = "wizards/rename/builder/trace";
	static final String MODEL_FIELDS = "Fields";
	static final String WIZARD = "Wizard";
	/**
	 * Key under which addPages stores the ProfileSet in the WizardData shared by both pages.
	 */
	static final String PROFILES = "Profiles";
	// Updated builder call information
	private BuilderCall builderCall;

	/**
	 * One matched input of a builder call in a given model. doFinish rewrites the entity's object
	 * and then hands the builder call to the model's replaceBuilderCall.
	 */
	public class BuilderCallChange {
		private ProfileableEntity profileableEntity;
		private Object objData;
		private BuilderCall bldCall;
		private ModelContext context;

		/**
		 * New data always starts as null; nothing in doFinish reads it.
		 */
		public BuilderCallChange(ProfileableEntity profileEnt, ModelContext cont, BuilderCall bcl) {
			this.setProfileEntry(profileEnt);
			this.setBldCall(bcl);
			this.setModelContext(cont);
			this.setnewData(null);
		}

		public void setProfileEntry(ProfileableEntity profileEntry) {
			this.profileableEntity = profileEntry;
		}

		public ProfileableEntity getProfileEntry() {
			return this.profileableEntity;
		}

		public void setnewData(Object objData) {
			this.objData = objData;
		}

		public Object getNewData() {
			return this.objData;
		}

		public void setBldCall(BuilderCall bldCall) {
			this.bldCall = bldCall;
		}

		public BuilderCall getBldCall() {
			return this.bldCall;
		}

		public void setModelContext(ModelContext context) {
			this.context = context;
		}

		public ModelContext getModelContext() {
			return this.context;
		}
	}

	/*******************************************************************************************************************************************************************
	 * 
	 * BuilderCallChangeList
	 * 
	 * Stores a list of BuilderCallChange that has been made for a particular builder that matched
	 * 
	 * 
	 * 
	 ******************************************************************************************************************************************************************/

	public static class BuilderCallChangeList {
		/**
		 * Label shown for the group. doBuilderSearch uses the readable name (plus the definition
		 * name when it differs from the search text), while getCheckedItems uses the builder call
		 * id.
		 */
		private String builderName;
		/**
		 * Raw list of BuilderCallChange. doFinish reads this field directly instead of going
		 * through getEntry.
		 */
		private ArrayList entry;

		public BuilderCallChangeList(String name) {

			this.builderName = name;
			entry = new ArrayList();
		}

		public void addEntry(BuilderCallChange builderCallChange) {
			entry.add(builderCallChange);

		}

		public String getBuilderName() {
			return builderName;
		}

		/**
		 * Returns the live list, so callers that add to it change this group.
		 */
		public AbstractList getEntry() {
			return entry;
		}

	}

	/**
	 * Groups the BuilderCallChangeLists found in one model, together with that model's editor, so
	 * each model can be rewritten, refreshed and saved as a unit.
	 */
	public class ModelContextChangeList {
		private ModelContext modelCtx;
		private ArrayList entry;
		private ModelEditor editor;
		/**
		 * Builder call id mapped to the open BuilderCallEditor whose inputs matched. doRefresh
		 * reloads exactly these editors after the rewrite.
		 */
		private Map updatedOpenBuilders;

		public ModelContextChangeList(ModelContext modelContext) {
			this.modelCtx = modelContext;
			this.entry = new ArrayList();
			this.updatedOpenBuilders = new HashMap();

			// Resolved once, at construction. It is null in profile mode or when no matching
			// ModelEditor is found.
			this.editor = getModelEditor(modelContext);

		}

		public void addEntry(BuilderCallChangeList newEntry) {
			this.entry.add(newEntry);
		}

		public ArrayList getEntry() {
			return this.entry;
		}

		public Map getUpdatedOpenBuilderCalls() {
			return this.updatedOpenBuilders;
		}

		/**
		 * With no editor the result is an empty map, so doBuilderSearch then creates temporary
		 * editors for every builder. The editor's map is keyed by BuilderCall with
		 * BuilderCallEditor values.
		 */
		public Map getOpenBuilderCalls() {
			Map ret = new HashMap();
			if (editor != null) {
				ret = editor.getOpenBuilderCalls();
			}
			return ret;

		}

		public ModelEditor getEditor() {
			return this.editor;
		}

		public ModelContext getModelContext() {
			return this.modelCtx;
		}
	}// end modelContextchangelist

	/**
	 * False only when setOriginalName received null before anything locked the flag. When false,
	 * doFinish takes the non-reference path.
	 */
	private boolean bCanBeReferenced = true;
	private String originalName;
	private String newName;

	// This stores a list of the changes from the preview dialog
	private ArrayList allChanges;
	/**
	 * Parent for the temporary BuilderCallEditors that doBuilderSearch creates. It is disposed
	 * after each finish and on cancel.
	 */
	private Composite workComposite = null;
	/**
	 * Selects the profile-rename path in addPages, doFinish and getModelEditor.
	 */
	private boolean bProfileNameChange = false;
	private ProfileDefEntry profileEntry;
	private ProfileSetContext profileContext;

	/**
	 * Constructor for RenameWizard.
	 */
	public RenameWizard() {
		super();
		// doFinish reports its progress through the container's monitor, so the wizard dialog must
		// provide one.
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.getString("RenameBuilder.Rename"));
	}

	/**
	 * Valid only after the builder init; in profile mode builderCall is null.
	 */
	public String getOriginalBuilderId() {
		return builderCall.getBuilderCallID();
	}

	/**
	 * Builder mode. A null readable name is replaced with a placeholder by setOriginalName, which
	 * marks the builder as not referenceable, so finishing only edits its own inputs.
	 */
	public void init(IWorkbench workbench, BuilderCall builderCall, ModelContext modelContext) {
		this.builderCall = builderCall;
		this.modelContext = modelContext;
		this.profileEntry = null; // this is a builder, set profile entry to null
		this.setOriginalName(builderCall.getReadableName());
		URL imageURL = null;
		try {
			// Full path to the file
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/new_model_wizard.gif");
		} catch (MalformedURLException e) {
			// The failure is only printed; the image descriptor is still built from imageURL.
			System.out.println("MalformedURLException:" + e.getMessage());
		}

		ImageDescriptor bannerImage = ImageDescriptor.createFromURL(imageURL);
		setDefaultPageImageDescriptor(bannerImage);
	}

	/**
	 * Profile mode. setCanBeReferenced(true) runs before setOriginalName and locks the write-once
	 * flag, so a null entry name cannot switch the wizard to the non-reference path.
	 */
	public void init(IWorkbench workbench, ProfileDefEntry pEntry, ProfileSetContext pContext) {
		builderCall = null;
		modelContext = null;
		profileContext = pContext;
		this.profileEntry = pEntry;
		this.setCanBeReferenced(true);
		this.setOriginalName(profileEntry.getName());

		URL imageURL = null;
		try {
			// Full path to the file
			imageURL = new URL(DesignerUIPlugin.getDefault().getBundle().getEntry("/"), "icons/new_profileset_wizard.gif");
		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException:" + e.getMessage());
		}

		ImageDescriptor bannerImage = ImageDescriptor.createFromURL(imageURL);
		setDefaultPageImageDescriptor(bannerImage);
	}

	public boolean needsProgressMonitor() {
		return true;
	}

	public void setProfileNameChange(boolean bProfileNameChange) {
		this.bProfileNameChange = bProfileNameChange;
	}

	public boolean isProfileNameChange() {
		return this.bProfileNameChange;
	}

	/**
	 * Runs on the UI thread (see performFinish), because doBuilderSearch creates SWT widgets.
	 */
	private void doFinish(final Composite composite, final CheckboxTreeViewer tree, final IProgressMonitor monitor) throws CoreException {

		// A total of -1 is IProgressMonitor.UNKNOWN, so progress shows as indeterminate.
		monitor.beginTask(Messages.getString("RenameBuilder.Beginning_Rename") + originalName, -1); //$NON-NLS-1$

		ArrayList changes = null;
		// Page zero is the rename page. Finishing while it is current means the preview never ran,
		// so the search is done now over this wizard's model only; otherwise the preview tree's
		// checked items decide what changes.
		WizardPage page = (WizardPage) getPages()[0];
		int cSize = 0;
		int curTic = 0;
		if ((bProfileNameChange == false) && (canBeReferenced())) {
			changes = new ArrayList();
			if (page == getContainer().getCurrentPage()) {
				try {
					doBuilderSearch(changes, new SubProgressMonitor(monitor, -1), this.originalName, composite, this.getShell(), this.modelContext);
				} catch (InterruptedException e1) {
					// A cancelled search leaves an empty list, so no model is touched.
					changes = new ArrayList();
				}
			} else {
				this.getCheckedItems(changes, tree, new SubProgressMonitor(monitor, -1));
			}

			cSize = changes.size();
			for (int x = 0; x < cSize; x++) {
				ModelContextChangeList mChangeList = (ModelContextChangeList) changes.get(x);
				ModelContext curModel = mChangeList.modelCtx;
				// Propagation is off while this model's builder calls are replaced one by one. It
				// is restored, on cancel as well, before updateAndNotify runs once for the model.
				boolean oldPropogate = curModel.getPropagateChanges();
				curModel.setPropagateChanges(false);

				// Checked once per model: earlier models are already rewritten and saved, and the
				// remaining ones are skipped.
				if (monitor.isCanceled()) {
					curModel.setPropagateChanges(oldPropogate);
					break;
				}

				ArrayList mChanges = mChangeList.entry;
				for (int i = 0; i < mChanges.size(); i++) {
					BuilderCallChangeList callChangeList = (BuilderCallChangeList) mChanges.get(i);
					ArrayList cChanges = callChangeList.entry;
					for (int c = 0; c < cChanges.size(); c++) {
						// This break leaves only the innermost loop. The current model is still
						// refreshed, saved and notified below.
						if (monitor.isCanceled()) {
							break;
						}

						BuilderCallChange builderChange = (BuilderCallChange) cChanges.get(c);
						ProfileableEntity pEntry = builderChange.getProfileEntry();
						Object oData = pEntry.getObject();
						Object nData = "";

						// XML inputs are cloned and every text node of the clone is rewritten. The
						// entity keeps its old object until setObject.
						if (oData instanceof IXml) {
							nData = ((IXml) oData).cloneElement();
							Iterator inputs = new XmlTreeWalker((IXml) nData);
							while (inputs.hasNext()) {
								IXml curVal = (IXml) inputs.next();
								String val = curVal.getText();
								if (val != null) {
									// replace treats originalName and newName as plain text, so
									// characters such as '.', '$' or '\' are matched and written
									// literally, as in the search.
									curVal.setText(val.replace(originalName, newName));
								}
							}
						} else if (oData instanceof String) {
							// Every occurrence is replaced, including inside longer words: with
							// "order" renamed to "item", the value "order_reorder" becomes
							// "item_reitem".
							nData = ((String) oData).replace(originalName, newName);
						}

						pEntry.setObject(nData);

						try {
							// A GenerationException is only printed; the loop goes on with the
							// next change.
							curModel.replaceBuilderCall(builderChange.getBldCall());
						} catch (GenerationException e) {
							e.printStackTrace();
						}

						// worked takes increments, so passing 0, 1, 2 and so on adds a growing
						// amount each time.
						monitor.worked(curTic++);
					} // end for c
				} // end for i

				curModel.setPropagateChanges(oldPropogate);
				// Reloads only the open editors recorded during the search, then saves the model
				// through its editor.
				this.doRefresh(monitor, mChangeList.getUpdatedOpenBuilderCalls(), mChangeList.getEditor());
				try {
					curModel.updateAndNotify();
				} catch (GenerationException e) {
					// The error is reported and the next model is still processed.
					DesignerContext.getInstance().handleException(Messages.getString("RenamePage.Rename_Error"), e); //$NON-NLS-1$
				}

			}// end for x
		} // end main iff
		else {
			// Reached for every profile rename, and for a builder whose name was null.
			if (bProfileNameChange) {
				this.doProfileUpdateAndRefresh(new SubProgressMonitor(monitor, 100));
			} else {
				this.doNonReferenceUpdateAndRefresh(new SubProgressMonitor(monitor, 100), modelContext, builderCall);
			}
		}

		monitor.worked(curTic++);
		monitor.done();
	}// end dofinish

	/**
	 * Absolute model file path mapped to the open ModelEditor. Each call re-adds the current
	 * editors; entries are never removed.
	 */
	private HashMap openModelEditors = null;
	/**
	 * Write-once guard: only the first setCanBeReferenced call takes effect.
	 */
	private boolean isSet = false;

	private HashMap getOpenModelEditors() {

		if (this.openModelEditors == null) {
			this.openModelEditors = new HashMap();
		}
		// getEditor(true) restores editors that are not yet instantiated, so every open model is
		// found. Only the active window and page are searched.
		IEditorReference[] refs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
		for (int e = 0; e < refs.length; e++) {
			IEditorReference eRef = refs[e];
			IEditorPart currentEditor = eRef.getEditor(true);
			if (currentEditor instanceof ModelEditor) {
				ModelEditor modelEditor = (ModelEditor) currentEditor;
				ModelContext mContext = modelEditor.getModelContext();
				this.openModelEditors.put(mContext.getEditorModelFile().getAbsolutePath(), currentEditor);

			}
		}
		return this.openModelEditors;
	}

	/**
	 * Steps must run in this order: rename the entry, move each profile value, save the profile
	 * set, then remap the dependent models.
	 */
	private void doProfileUpdateAndRefresh(IProgressMonitor monitor) {

		String pId = this.profileContext.getID();
		// Profiled inputs refer to entries as "setId:entryName". For set "main" and entry "color"
		// this is "main:color". It is built before setName changes the entry.
		String nameToMatch = pId + ":" + this.profileEntry.getName();

		// First, change the name in the profile entry ...

		try {
			this.profileEntry.setName(this.getNewName());

			// ... then change the value of in each profile that has a value for
			// the name

			EditableProfileSet ePs = this.profileContext.getEditableProfileSet();
			ProfileSet profiles = ePs.getProfileSet();

			Iterator pIter = profiles.getProfiles();
			while (pIter.hasNext()) {

				Profile profile = (Profile) pIter.next();
				// Values are looked up by name, so each value is removed under its old name,
				// renamed, and added back.
				ProfileValue pVal = profile.getValue(this.getOriginalName());

				if (pVal != null) {

					profile.removeValue(this.getOriginalName());
					pVal.setName(this.getNewName());
					profile.addValue(pVal);

				}// end if (pVal != null)

			}// end while (pIter.hasNext())

			// If the profile set changed underneath, the error is shown and no model is touched. A
			// WrappedRuntimeException is only printed, and the models are still updated.
			this.profileContext.save(true);
		} catch (ProfileSetChangedException e1) {
			e1.printStackTrace();
			MessageDialog.openError(getShell(), Messages.getString("RenamePage.Rename_Error"), e1.getMessage()); //$NON-NLS-1$
			monitor.done();
			return;
		} catch (WrappedRuntimeException e1) {
			e1.printStackTrace();
		}

		// And search all the inputs for all the models for this profile name
		// and change it there

		String newName = pId + ":" + this.getNewName();
		SourceModelManager.getManager();
		ExternalModelProperties props = SourceModelManager.getExternalModelProperties();
		// Finds the models whose StandardModelProcessor property "depends.profile" equals this
		// profile set's id.
		Collection quads = props.findByProcessorPropertyAndValue("com.valvatia.factory.model.implementation.StandardModelProcessor", "depends.profile", pId);

		Iterator quadIter = quads.iterator();

		while (quadIter.hasNext()) {

			Quadruple quad = (Quadruple) quadIter.next();
			ModelContext mContext = null;

			// Closed models are remapped and saved inside the helper, which returns null for them;
			// only models open in an editor come back here.
			mContext = getProfileSetModelContext(quad.getModelID(), pId, nameToMatch, newName);

			if (mContext == null) {
				continue;
			}

			Iterator iter = mContext.getBuilderCallList().builders();

			if (iter != null) {
				// Each builder call with profiled values is selected on the remapper over the
				// model XML and remapped; its id is kept to match open builder editors below.
				XmlProfileRemapper reMap = new XmlProfileRemapper(mContext.getAsXml());

				ArrayList bcList = new ArrayList();

				while (iter.hasNext()) {

					XmlBuilderCall bc = (XmlBuilderCall) iter.next();
					BuilderInputsInternal inputs = (BuilderInputsInternal) bc.getBuilderInputs();

					if (inputs.hasProfiledValues()) {

						try {
							reMap.selectBuilderCall(bc);
							reMap.remapProfileEntry(nameToMatch, newName, true);
							bcList.add(bc.getBuilderCallID());
						} catch (ProfileException e) {
							e.printStackTrace();
						} catch (ProfileSetChangedException e) {
							e.printStackTrace();
						}

					}// end if (inputs.hasProfiledValues())

				}// end while (iter.hasNext())

				File file = mContext.getEditorModelFile();
				ModelEditor editor = (ModelEditor) this.getOpenModelEditors().get(file.getAbsolutePath());

				if (editor != null) {

					java.util.Iterator iterator = editor.getOpenBuilderCalls().keySet().iterator();

					while (iterator.hasNext()) {

						// The open editor's own builder call objects get the same remap and their
						// widgets are reloaded, so the editor shows the new name.
						XmlBuilderCall openBuilderCall = (XmlBuilderCall) iterator.next();

						if (bcList.contains(openBuilderCall.getBuilderCallID())) {

							try {
								reMap.selectBuilderCall(openBuilderCall);
								reMap.remapProfileEntry(nameToMatch, newName, true);
							} catch (ProfileException e) {
								e.printStackTrace();
							} catch (ProfileSetChangedException e) {
								e.printStackTrace();
							}

							BuilderCallEditor openBuilderCallEditor = (BuilderCallEditor) editor.getOpenBuilderCalls().get(openBuilderCall);
							openBuilderCallEditor.reloadWidgetsFromBuilderCall();

						}// end if (bcList.contains(
						// openBuilderCall.getBuilderCallID()))

					}// end while (iterator.hasNext())

					// The commit prompt is switched off for this save and back on afterwards.
					editor.setPromptToComit(false);
					editor.doSave(new SubProgressMonitor(monitor, 100));
					editor.setPromptToComit(true);

				}// end if (editor != null)

			}// end if (iter != null)

		}// end while (quadIter.hasNext())

		monitor.done();

	}// end doProfileUpdateAndRefresh

	/**
	 * Used when the builder had no readable name, so originalName holds the no-name placeholder.
	 * The builder call's open editor, if any, is edited and saved.
	 */
	private void doNonReferenceUpdateAndRefresh(IProgressMonitor monitor, ModelContext modelContext, BuilderCall builderCall) {
		ModelEditor editor = getModelEditor(modelContext);
		String builderCallId = builderCall.getBuilderCallID();
		java.util.Iterator iterator = editor.getOpenBuilderCalls().keySet().iterator();
		boolean bFound = false; // true if an open editor for the builder call was updated
		while (iterator.hasNext()) {
			BuilderCall openBuilderCall = (BuilderCall) iterator.next();
			if (builderCallId.equals(openBuilderCall.getBuilderCallID())) {
				// change data
				BuilderInputs bInputs = openBuilderCall.getBuilderInputs();

				// With no "Name" input the new name is set there. Otherwise only inputs whose
				// whole value equals the original name are replaced, unlike the substring replace
				// in doFinish.
				if (bInputs.getString("Name", null) == null) {
					bInputs.setString("Name", this.getNewName());
				} else {
					Iterator iter = bInputs.getIterator();
					while (iter.hasNext()) {
						String name = (String) iter.next();
						String data = bInputs.getString(name, null);
						if (this.getOriginalName().equals(data)) {
							bInputs.setString(name, this.getNewName());
						}
					}

				}
				try {
					// A GenerationException leaves bFound false, so the fallback below edits the
					// builder call passed in.
					modelContext.replaceBuilderCall(openBuilderCall);
					BuilderCallEditor openBuilderCallEditor = (BuilderCallEditor) editor.getOpenBuilderCalls().get(openBuilderCall);
					openBuilderCallEditor.reloadWidgetsFromBuilderCall();
					bFound = true;
				} catch (GenerationException e) {
				}
			}

		}// end while (iterator.hasNext())
		// No open editor was updated, so the wizard's own builder call is edited and replaced in
		// the model.
		if (!bFound) {
			BuilderInputs bInputs = builderCall.getBuilderInputs();
			if (bInputs.getString("Name", null) == null) {
				bInputs.setString("Name", this.getNewName());
			} else {
				Iterator iter = bInputs.getIterator();
				while (iter.hasNext()) {
					String name = (String) iter.next();
					String data = bInputs.getString(name, null);
					if (this.getOriginalName().equals(data)) {
						bInputs.setString(name, this.getNewName());
					}
				}

			}
			try {
				modelContext.replaceBuilderCall(builderCall);
			} catch (GenerationException e) {
			}
		}
		editor.setPromptToComit(false);
		editor.doSave(new SubProgressMonitor(monitor, 100));
		editor.setPromptToComit(true);

	}// end doNonReferenceUpdateAndRefresh

	/**
	 * Reloads widgets of the open builder editors that had matches, then saves through the model's
	 * editor.
	 */
	private void doRefresh(final IProgressMonitor monitor, Map updatedBuilders, ModelEditor editor) {

		java.util.Iterator iterator = updatedBuilders.values().iterator();
		while (iterator.hasNext()) {
			BuilderCallEditor openBuilderCall = (BuilderCallEditor) iterator.next();
			openBuilderCall.reloadWidgetsFromBuilderCall();
		}

		editor.setPromptToComit(false);
		editor.doSave(new SubProgressMonitor(monitor, 100));
		editor.setPromptToComit(true);

	}

	public boolean performCancel() {
		// Disposes the composite that holds any temporary builder editors from a preview search.
		if (workComposite != null) {
			workComposite.dispose();
		}
		return true;
	}

	public boolean performFinish() {

		DesignerContext.getInstance().debugOut(RENAME__BUILDER_TRACING, Messages.getString("RenameBuilder.Beginning_Rename"));
		// Recreated when a previous run's finally block has disposed it.
		if (workComposite == null || workComposite.isDisposed()) {
			workComposite = new Composite(getShell(), SWT.NONE);
		}
		final Composite composite = workComposite;
		// Read from the preview page class, not from previewPage.
		final CheckboxTreeViewer tree = RenameChangesBuilderPreviewPage.getTree();
		final IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(composite, tree, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					// Disposed even on failure, which also releases every temporary editor; the
					// next finish creates a new composite.
					composite.dispose();
					monitor.done();
				}
			}
		};
		try {
			// fork=false keeps the work on the UI thread, which SWT widget creation needs.
			// cancelable=false means the dialog offers no cancel button.
			getContainer().run(false, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Shows the message of the CoreException thrown by doFinish.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), Messages.getString("RenamePage.Rename_Error"), realException.getMessage()); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds per-model groups from the preview tree. Each checked node wraps a BuilderCallChange
	 * or RenamedBuilderData; other checked nodes are ignored.
	 */
	public void getCheckedItems(ArrayList changes, CheckboxTreeViewer tree, IProgressMonitor monitor) {

		int curTic = 0;
		Object[] checkedItems = tree.getCheckedElements();
		int checkedLen = checkedItems.length;

		ArrayList modelChanges = new ArrayList();
		for (int x = 0; x < checkedLen; x++) {
			if (monitor.isCanceled()) {
				break;
			}
			Object checkedItem = ((ModelChangesListTreeNode) checkedItems[x]).getObject();
			if (checkedItem instanceof BuilderCallChange) {
				modelChanges.add(checkedItem);
			} else if (checkedItem instanceof RenameChangesBuilderPreviewPage.RenamedBuilderData) {
				RenameChangesBuilderPreviewPage.RenamedBuilderData rData = (RenameChangesBuilderPreviewPage.RenamedBuilderData) checkedItem;
				modelChanges.add(rData.GetBuilderCallChange());
			}
		}
		int changeLength = modelChanges.size();
		BuilderCallChange builderChange = null;
		BuilderCallChangeList checkedChangeList = null;
		ModelContext lastModel = null;

		for (int x = 0; x < changeLength; x++) {
			builderChange = (BuilderCallChange) modelChanges.get(x);
			ModelContext curModel = builderChange.context;
			// A new group starts only when the model differs, by reference, from the previous
			// change's model, so checked changes of one model must be adjacent. Each group holds
			// one BuilderCallChangeList, named by its first change's builder call id, and that
			// list collects all of the group's changes.
			if (curModel != lastModel) {
				// create new entry
				ModelContextChangeList checkedModelChanges = new ModelContextChangeList(builderChange.context);
				checkedChangeList = new BuilderCallChangeList(builderChange.getBldCall().getBuilderCallID());
				checkedModelChanges.addEntry(checkedChangeList);
				changes.add(checkedModelChanges);
				lastModel = curModel;
			}

			if (monitor.isCanceled()) {
				break;
			}
			// allChanges must be set through setAllChanges first. A change is kept only if its
			// model appears in one of those groups; otherwise its group stays empty.
			Iterator it = allChanges.iterator();

			while (it.hasNext()) {
				monitor.worked(curTic++);
				ModelContextChangeList changeList = (ModelContextChangeList) it.next();
				if (curModel == changeList.getModelContext()) {

					checkedChangeList.addEntry(builderChange);
					break;
				}

			}// end while (it.hasNext())
		}// end for x
	}// end getCheckedItems

	/**
	 * Returns the open editor's context for models open in an editor. Returns null for the Empty
	 * base model, for unknown ids, and for closed models, which are remapped and saved here.
	 */
	private ModelContext getProfileSetModelContext(String modelID, String id, String nameToMatch, String newName) {

		ModelContext mContext = null;
		if (modelID.equals("factory/basemodels/Empty")) {
			return null;
		}
		SourceModelManager manager = SourceModelManager.getManager();

		if (manager.modelExists(modelID)) {
			// A fresh context loads the model by id; errors from setID are ignored.
			mContext = new ModelContext(new CoordinatorCallback(null));
			try {
				mContext.setID(modelID);
			} catch (Exception e) {
			}
			File file = mContext.getEditorModelFile();
			ModelEditor editor = (ModelEditor) this.getOpenModelEditors().get(file.getAbsolutePath());

			if (editor != null) {
				mContext = editor.getEditorModelContext();
			} else if (mContext != null) {
				// No builder call is selected on this remapper before the remap; the model is then
				// saved and null is returned.
				XmlProfileRemapper reMap = new XmlProfileRemapper(mContext.getAsXml());
				try {
					reMap.remapProfileEntry(nameToMatch, newName, true);
					mContext.save();
				} catch (ProfileException e) {
					e.printStackTrace();
				} catch (ProfileSetChangedException e) {
					e.printStackTrace();
				} catch (GeneralException e) {
					e.printStackTrace();
				}
				mContext = null;
			}

		}

		return mContext;

	}// end getProfileSetModelContext

	/**
	 * Finds every input of every builder in one model whose value contains searchText, and adds at
	 * most one ModelContextChangeList for that model to changeData. Cancelling throws
	 * InterruptedException.
	 */
	public void doBuilderSearch(ArrayList changeData, IProgressMonitor monitor, String searchText, Composite composite, Shell shell, ModelContext modelContext) throws InterruptedException {
		BuilderCallEditorEventHandler eventHandler = new BuilderCallEditorEventHandler();
		Vector changeListeners = new Vector();

		BuilderCallList lis = modelContext.getBuilderCallList();
		Iterator iter = lis.builders();
		monitor.beginTask(Messages.getString("RenameBuilder.Searching"), lis.getBuilderArray().length);
		ModelContextChangeList modelChangedList = new ModelContextChangeList(modelContext);

		boolean modelAdded = false;
		int cur = 0;
		Map bceMap = new HashMap();
		Map openBuilderCalls = modelChangedList.getOpenBuilderCalls();
		// Open builder editors are indexed by builder call id, so builders in the model's list are
		// matched by id rather than by object identity.
		if (openBuilderCalls.size() != 0) {
			java.util.Iterator openKeys = openBuilderCalls.keySet().iterator();
			while (openKeys.hasNext()) {
				BuilderCall oBuilderCall = (BuilderCall) openKeys.next();
				bceMap.put(oBuilderCall.getBuilderCallID(), openBuilderCalls.get(oBuilderCall));

				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
		}// end if (openBuilderCalls.size() != 0)
		while (iter.hasNext()) {
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			monitor.worked(cur++);
			BuilderCall bc = (BuilderCall) iter.next();
			BuilderCallEditor openBce = null;

			if (bceMap.containsKey(bc.getBuilderCallID())) {
				openBce = (BuilderCallEditor) bceMap.get(bc.getBuilderCallID());
			}
			String name = bc.getReadableName();
			if (name == null) {
				name = Messages.getString("RenameBuilderPage1.<no_name>");
			}
			BuilderCallChangeList builderChanges;
			// When the name differs from the search text, the definition name is added to the
			// label, for example "header (Text)".
			if (!searchText.equals(name)) {
				builderChanges = new BuilderCallChangeList(name + " (" + bc.getBuilderDef().getName() + ")");
			} else {
				builderChanges = new BuilderCallChangeList(name);
			}
			// Make it sure the passed in builderCallEditor is up to date with the
			// builderCall

			BuilderCallEditor bce;
			// Open builders reuse their live editor, so matches point at the editor's own
			// entities. Other builders get a temporary editor built on the shared composite.
			if (openBce == null) {
				BuilderCallEditorContext bceContext = new BuilderCallEditorContext(shell, bc, modelContext, changeListeners, false, eventHandler);

				bce = new BuilderCallEditor(composite, SWT.NONE, bceContext);

			} else {
				bce = openBce;
			}

			Vector inputVector = bce.getBuilderInputVector();
			Iterator inputs = inputVector.iterator();
			boolean builderAdded = false;

			while (inputs.hasNext()) {
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				DynamicBuilderInputDefinition dbdef = null;
				ProfileableEntityComposite inputData = (ProfileableEntityComposite) inputs.next();
				ProfileableEntity profileEnt = inputData.getContext().getProfileableEntity();
				if (profileEnt instanceof DynamicBuilderInputDefinition) {
					dbdef = (DynamicBuilderInputDefinition) profileEnt;
				}

				if (dbdef == null) {
					continue;
				}
				String inputValue = dbdef.getString();

				// A plain substring test: searching "order" matches the input value
				// "reorder_list".
				if ((inputValue != null) && (inputValue.indexOf(searchText) >= 0)) {
					BuilderCallChange change = new BuilderCallChange(profileEnt, modelContext, bc);
					builderChanges.addEntry(change);

					// The builder's list and the model's group are each added once, on their first
					// match.
					if (!builderAdded) {
						modelChangedList.addEntry(builderChanges);
					}
					builderAdded = true;
					if (!modelAdded) {
						changeData.add(modelChangedList);
					}
					modelAdded = true;

					// Only matches in builders that were already open are recorded for doRefresh.
					if (openBce != null) {
						modelChangedList.getUpdatedOpenBuilderCalls().put(bc.getBuilderCallID(), bce);
					}
				}

			}// end inputs hasnext
			// Temporary editors with no match are disposed now. Those with matches stay, since
			// their changes refer to the editor's entities, and go when the composite is disposed.
			if (bce != openBce) {
				if (!builderAdded) {
					bce.disposeComposite();
				}
			}

		}// end while iter
		monitor.done();

	}// end doBuilderSearch

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {

		// Shared by the rename page and the preview page.
		WizardData data = new WizardData();

		if (!bProfileNameChange) {
			renamePage = new RenameBuilderPage(getWindowTitle(), this, data);
		} else {
			EditableProfileSet ePs = this.profileContext.getEditableProfileSet();
			ProfileSet profiles = ePs.getProfileSet();
			data.addObject(PROFILES, profiles);
			renamePage = new RenameProfilePage(getWindowTitle(), this, data);
		}

		addPage(renamePage);
		previewPage = new RenameChangesBuilderPreviewPage(getWindowTitle(), this, data);
		addPage(previewPage);

	}

	/**
	 * Returns the ModelEditor for the given model, or null. In profile mode it is always null.
	 */
	private ModelEditor getModelEditor(ModelContext modelContext) {
		ModelEditor editor = null;
		IEditorPart currentEditor = null;
		if (this.bProfileNameChange) {
			return editor;
		}

		IWorkbench workbench = PlatformUI.getWorkbench();

		IWorkbenchWindow workbenchWindow = null;

		if (workbench != null) {
			IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
			if (workbenchWindows != null && workbenchWindows.length > 0) {
				// Only the first workbench window is searched.
				workbenchWindow = workbenchWindows[0];
			}
		}

		IWorkbenchPage workbenchPage = null;

		String modelId = modelContext.getModelID();

		if (workbenchWindow != null) {
			// For the wizard's own model, the active editor of the active page is used. Other
			// models are searched among the first page's editors, and getEditor(false) skips
			// editors that are not instantiated.
			if (this.modelContext.getModelID().equals(modelId)) {
				// active editor
				workbenchPage = workbenchWindow.getActivePage();
				if (workbenchPage != null) {
					currentEditor = workbenchPage.getActiveEditor();
				}
			} else {
				//get page with this modelId

				IWorkbenchPage[] pages = workbenchWindow.getPages();
				IEditorReference[] refs = pages[0].getEditorReferences();

				for (int x = 0; x < refs.length; x++) {
					IEditorPart curEditor = refs[x].getEditor(false);
					if (curEditor instanceof ModelEditor) {
						ModelEditor edit = (ModelEditor) curEditor;
						if (edit.getModelContext().getModelID().equals(modelId)) {
							currentEditor = curEditor;
							break;
						}
					}
				}

			}

		}
		if (currentEditor != null) {
			if (currentEditor instanceof ModelEditor) {
				editor = (ModelEditor) currentEditor;
			}
		}

		return editor;

	}

	/**
	 * Finishing is allowed from the first page alone; doFinish then runs its own search.
	 */
	public boolean canFinish() {
		return renamePage.isPageComplete();
	}

	/**
	 * Only the first call has any effect; later calls are ignored.
	 */
	public void setCanBeReferenced(boolean canBeReferenced) {
		if (this.isSet == false) {
			this.isSet = true;
			bCanBeReferenced = canBeReferenced;
		}
	}

	public boolean canBeReferenced() {
		return bCanBeReferenced;
	}

	/**
	 * A null name becomes the no-name placeholder and marks the builder as not referenceable,
	 * unless the flag is already locked.
	 */
	public void setOriginalName(String originalName) {
		if (originalName == null) {
			originalName = Messages.getString("RenameBuilderPage.<no_name>");
			setCanBeReferenced(false);
		}
		this.originalName = originalName;
	}

	public String getOriginalName() {
		return originalName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getNewName() {
		return newName;
	}

	public ModelContext getModelContext() {
		return this.modelContext;
	}

	public BuilderCall getRenamedBuilderCall() {
		return builderCall;
	}

	public ProfileDefEntry getProfileEntry() {
		return this.profileEntry;
	}

	/**
	 * getCheckedItems filters checked changes against these groups.
	 */
	public void setAllChanges(ArrayList allChanges) {
		this.allChanges = allChanges;
	}

	public ArrayList getAllChanges() {
		return this.allChanges;
	}

	/**
	 * Replaces the composite that doBuilderSearch draws on and that cancel and finish dispose.
	 */
	public void setComposite(Composite comp) {
		workComposite = comp;
	}

}//end renameWizard
