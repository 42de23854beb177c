package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.CoordinatorCallback;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.eclipse.dialogs.GenerationErrorDialog;
import com.valvatia.designer.eclipse.dialogs.ModelSaveAsDialog;
import com.valvatia.designer.eclipse.views.BuilderListOutlinePage;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.DoesNotExistException;
import com.valvatia.designer.model.EditableBuilderCalls;
import com.valvatia.designer.model.GeneralException;
import com.valvatia.designer.model.InvalidFileException;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * MultiPageEditor implementation for a Valvatia model file
 */
public class ModelEditor extends MultiPageEditorPart implements Observer, IResourceChangeListener, IResourceDeltaVisitor {

	private static final String DEFAULT_MODEL_EDITOR_EXTENSION = "__DEFAULT__";

	private static final String SAVE_AS_TITLE = Messages.getString("ModelEditor.Save_Model_As_title"); //$NON-NLS-1$
	private static final String SAVE_AS_MESSAGE = Messages.getString("ModelEditor.Save_Model_As_message"); //$NON-NLS-1$
	static final String CREATE_NEW_MODEL_ERROR = Messages.getString("ModelEditor.Error_Could_not_create_new_model_file"); //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "ModelEditorPart"; //$NON-NLS-1$
	private static final String EXTENSION_TAG = "editor"; //$NON-NLS-1$
	private static final String EXTENSION_TAG_ACTION_ATTRIB = "class"; //$NON-NLS-1$
	private static final String EXTENSION_TAG_LABEL_ATTRIB = "label"; //$NON-NLS-1$
	private static final String EXTENSION_TAG_DEFAULT_BCE = "isDefaultBuilderEditor"; //$NON-NLS-1$

	private static final String EXTENSION_WEBAPP_GRAPHICAL_VIEW = "com.valvatia.designer.eclipse.graphics.WebAppGraphicalView";
	private static final String VALVATIA_WEBAPP_DOMAIN = "com.valvatia.feature.webapp";
	
	private BuilderListOutlinePage outlinePage;

	/**
	 * -1 means no page was flagged as the default builder call editor.
	 */
	private int defaultBCEPageLocation = -1;
	private int previousOpenPage;
	private boolean isEventFromOutline = false;
	// if true the Builder Call editor comes via a dialog
	// if false, the default Builder Call editor is loaded as a page
	private boolean useBCEDialog = false;

	ModelContext modelContext;
	private boolean loaded = false;
	private IFile modelFile;
	private File modelFilesystemLocation;
	private HashMap modelEditorActions = new HashMap();
	private BuilderCall selectedBuilderCall;
	boolean[] updatePages;

	private GenerationMarkers genMarkers;
	private long cachedModificationStamp;

	boolean goingToMarker = false;

	public ModelEditor() {
		super();
		
		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		// Read once per editor instance; changing the preference affects only editors opened
		// later.
		useBCEDialog = prefs.getBoolean("valvatia.designer.useDialogEditor");
	}

	/**
	 * Returns the Title (Model Name or blank if not available)
	 */
	public String getTitle() {
		// Empty until a model has been loaded.
		return (modelContext == null ? "" : modelContext.getModelName());
	}

	/**
	 * Returns a Map of the editor actions currently available.
	 */
	public Map getActions() {
		return modelEditorActions;
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void createPages() {
		loadPages();
		// initialize array flags for whether a page should be updated
		int pageCount = getPageCount();
		// Sized to the pages created above; update() reallocates it with the current page count.
		updatePages = new boolean[pageCount];
		for (int i = 0; i < pageCount; i++)
			updatePages[i] = false;
	}

	/**
	 * Loads the pages of the multi-page editor from the Eclipse plug-in
	 * registry
	 */
	private void loadPages() {

		// get the registry
		IExtensionRegistry pluginRegistry = Platform.getExtensionRegistry();
		// get an extension point
		IExtensionPoint point = pluginRegistry.getExtensionPoint("com.valvatia.designer.ui", EXTENSION_POINT_ID);
		if (point == null)
			return;

		// get all extensions
		IExtension[] extensions = point.getExtensions();

		// check the extensions for the default model editor and have it
		// placed first in the model editor list.
		List exts = new ArrayList();
		for (int i = 0; i < extensions.length; i++) {
			IExtension currentExtension = extensions[i];
			// The extension labelled "__DEFAULT__" is moved to the front so it becomes page 0; the
			// others keep registry order.
			if (DEFAULT_MODEL_EDITOR_EXTENSION.equals(currentExtension.getLabel()))
				exts.add(0, currentExtension);
			else
				exts.add(currentExtension);
		}

		Iterator it = exts.iterator();
		while (it.hasNext()) {
			// get the current extension
			IExtension currentExtension = (IExtension) it.next();

			// get the configuration elements
			IConfigurationElement[] tags = currentExtension.getConfigurationElements();
			// for each element, if it is an EXTENSION_TAG, create its
			// extension class and add it to this MultiPageEditor
			for (int j = 0; j < tags.length; j++) {
				// get a single tag
				IConfigurationElement currentTag = tags[j];
				String editorExtensionClass = currentTag.getAttribute(EXTENSION_TAG_ACTION_ATTRIB); //$NON-NLS-1$

				// if the tag is of our custom EXTENSION_TAG type
				if (currentTag.getName().equals(EXTENSION_TAG) && !(EXTENSION_WEBAPP_GRAPHICAL_VIEW.equals(editorExtensionClass) && !isValvatiaWebAppDomain())) {
					IModelEditorPart editor = null;
					try {
						// create an editor part from the tag
						// the editor part should implement IModelEditorPart
						editor = (IModelEditorPart) currentTag.createExecutableExtension(EXTENSION_TAG_ACTION_ATTRIB); //$NON-NLS-1$
					} catch (CoreException ce) {
						DesignerContext.getInstance().logWarning(Messages.getString("ModelEditor.Error_extension_point_cannot_be_loaded"), ce); //$NON-NLS-1$
						// A part that cannot be instantiated is logged and skipped; the remaining
						// pages still load.
						continue;
					}
					// if we have a valid instance of the extension
					if (editor != null) {

						// set some text for the tab
						String title = currentTag.getAttribute(EXTENSION_TAG_LABEL_ATTRIB); //$NON-NLS-1$
						editor.setTitle(title);

						editor.setModelContext(modelContext);

						try {
							int index = addPage(editor, getEditorInput());
							// add the page to the multipage editor and wire up
							// its display text.
							setPageText(index, title);
							// If several tags are flagged as the default builder call editor, the
							// last one added wins.
							if ("true".equalsIgnoreCase(currentTag.getAttribute(EXTENSION_TAG_DEFAULT_BCE)))
								defaultBCEPageLocation = index;
						} catch (PartInitException e) {
							DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_initializing__editor_page") + title, e); //$NON-NLS-1$
						}
					}
				} // end if

			} // end for

		} // end while

	} // end method

	/**
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty() {
		if (modelContext != null) {
			try {
				// Any exception from these checks is swallowed and reported as not dirty.
				return areEditorPagesDirty() || modelContext.needsSave();
			} catch (Exception ce) {
			}
		}
		return false;
	}

	private boolean areEditorPagesDirty() {
		int numEditorPages = getPageCount();
		for (int i = 0; i < numEditorPages; i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IModelEditorPart) {
				if (((IModelEditorPart) editor).isDirty())
					return true;
			}
		}
		return false;
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {

		// Check to see if the model changed out from under us since we read it
		if (computeModificationStamp(modelFile) != cachedModificationStamp) {
			String title = Messages.getString("ModelEditor.Model_Has_Changed_title"); //$NON-NLS-1$
			String msg = Messages.getString("ModelEditor.Model_Has_Changed_msg"); //$NON-NLS-1$
			String[] buttons = { Messages.getString("ModelEditor.Yes"), Messages.getString("ModelEditor.No"), Messages.getString("ModelEditor.Save_As") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			MessageDialog dialog = new MessageDialog(getShell(), title, null, msg, MessageDialog.QUESTION, buttons, 0);
			int result = dialog.open();
			if (result == 1 || result == -1)
				return;
			else if (result == 2) {
				doSaveAs();
				return;
			}
		}

		// The result is ignored: declining to commit the open builder call still saves the rest of
		// the model. A rename that saves the model itself turns the prompt off for its save.
		if (promptToCommit)
			promptToCommitBuilderCalls();

		if (modelContext.isModelWritable()) {
			try {
				modelContext.save();
			} catch (GeneralException e) {
				DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Could_not_save_Valvatia_Model"), e); //$NON-NLS-1$
				return;
			}
			try {
				if (modelFile != null)
					modelFile.refreshLocal(IResource.DEPTH_ZERO, null);
			} catch (CoreException e) {
				DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Could_not_refresh_model"), e); //$NON-NLS-1$
			}
			// Re-read the stamp after our own write so the next save does not mistake it for an
			// outside change.
			cachedModificationStamp = computeModificationStamp(modelFile);
			firePropertyChange(IEditorPart.PROP_DIRTY);

		} else {
			String title = Messages.getString("ModelEditor.Saving_a_Read-Only_Model_title"); //$NON-NLS-1$
			String msg = Messages.getString("ModelEditor.Saving_a_Read-Only_Model_msg"); //$NON-NLS-1$
			if (MessageDialog.openQuestion(getShell(), title, msg))
				doSaveAs();
			else if (monitor != null)
				monitor.setCanceled(true);
		}
	}

	private boolean promptToCommit = true;

	public void setPromptToComit(boolean promptToCommit) {
		this.promptToCommit = promptToCommit;
	}

	public boolean promptToCommitBuilderCalls() {
		int numEditorPages = getPageCount();
		for (int i = 0; i < numEditorPages; i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBuilderCallEditorPart) {
				// Only the first dirty builder-call page is offered for commit; the method returns
				// right after that answer. The cast assumes every builder-call page is also an
				// IModelEditorPart.
				if (((IModelEditorPart) editor).isDirty()) {
					if (MessageDialog.openQuestion(getContainer().getShell(), Messages.getString("ModelEditor.Apply_Uncommitted_Builder_Calls_title"), Messages.getString("ModelEditor.Apply_Uncommitted_Builder_Calls_message") + modelFile.getName())) { //$NON-NLS-1$ //$NON-NLS-2$
						((IBuilderCallEditorPart) editor).commitChanges();
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Save As always prompts for a new model name or location.
	 */
	public void doSaveAs() {
		internalSaveAs(false);
	}

	/**
	 * SaveAs implementation -- if closeIfCancelled is true then the editor is closed if the user clicks 'Cancel' from the SaveAs dialog.
	 * @param closeIfCancelled
	 */
	private void internalSaveAs(boolean closeIfCancelled) {
		promptToCommitBuilderCalls();

		IProgressMonitor progressMonitor = new NullProgressMonitor();
		Shell shell = getSite().getShell();
		ModelSaveAsDialog dialog = new ModelSaveAsDialog(shell);
		IFile original = null;
		IEditorInput input = getEditorInput();
		if (input instanceof IFileEditorInput) {
			original = ((IFileEditorInput) input).getFile();
			dialog.setOriginalFile(original);
		}

		dialog.create();

		// Change Title Bars
		dialog.getShell().setText(SAVE_AS_TITLE);
		dialog.setTitle(SAVE_AS_TITLE);
		dialog.setMessage(SAVE_AS_MESSAGE);

		// closeIfCancelled is true when the file was deleted, so cancelling does not leave the
		// editor on a missing file.
		if (dialog.open() == Window.CANCEL) {
			if (progressMonitor != null)
				progressMonitor.setCanceled(true);
			if (closeIfCancelled)
				close(false);
			return;
		}

		IPath filePath = dialog.getResult();
		if (filePath == null) {
			if (progressMonitor != null)
				progressMonitor.setCanceled(true);
			return;
		}

		IWorkspace workspace = DesignerUIPlugin.getWorkspace();
		final IFile newFileHandle = workspace.getRoot().getFile(filePath);
		final boolean[] saved = { false };

		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			public void execute(IProgressMonitor monitor) throws CoreException {
				// 2000 work units: 1000 for creating the parent folders and 1000 for the refresh
				// below.
				monitor.beginTask(Messages.getString("ModelEditor.Creating_new_model_file"), 2000); //$NON-NLS-1$
				ContainerGenerator generator = new ContainerGenerator(newFileHandle.getParent().getFullPath());
				generator.generateContainer(new SubProgressMonitor(monitor, 1000));
				try {
					File newFile = new File(newFileHandle.getLocation().toOSString());
					SourceModelManager manager = SourceModelManager.getManager();
					String newModelId = manager.translateFilenameToModelID(newFile.getCanonicalPath(), false);
					// IOException and GeneralException are reported here and not rethrown, so the
					// operation still finishes normally. success becomes true, and the editor
					// switches to the new file, only when saveAs completed.
					modelContext.saveAs(newModelId);
					saved[0] = true;
				} catch (java.io.IOException e) {
					DesignerContext.getInstance().handleException(CREATE_NEW_MODEL_ERROR, e);
				} catch (GeneralException e) {
					if (e.throwable != null)
						DesignerContext.getInstance().handleException(CREATE_NEW_MODEL_ERROR, e.throwable);
					else
						DesignerContext.getInstance().handleException(CREATE_NEW_MODEL_ERROR, e);
				}
				//force the workbench to load up the new resources
				IContainer modelContainer = EclipseDesignerContext.getValvatiaModelsContainer();
				modelContainer.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 1000));
				monitor.done();
			}
		};

		boolean success = false;
		try {
			// Runs in the UI thread (fork false) and can be cancelled; a cancel arrives as
			// InterruptedException and leaves success false.
			new ProgressMonitorDialog(shell).run(false, true, op);
			success = saved[0];
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
			if (e.getTargetException() instanceof CoreException)
				DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_creating_new_container_or_model"), e); //$NON-NLS-1$
			else
				DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Internal_error_attempting_to_create_new_model"), e); //$NON-NLS-1$
		} finally {
			// The editor is repointed at the new file only after the operation returned normally.
			if (success)
				updateModelFile(newFileHandle);
		}
		if (progressMonitor != null)
			progressMonitor.setCanceled(!success);
	}

	/**
	 * Activates the editor part.
	 */
	public void activate() {
		if (modelFile == null) {
			return;
		}

		ConfigurationProperties.getInstance().realizePropertiesForModel(modelFile);
	}

	/**
	 * When the model is saved as, the modelFile is a look into the old model
	 * file. This method updates the variable to point to the new values and
	 * generates a proper title image and title.
	 */
	protected void updateModelFile(IFile newFileHandle) {
		IEditorInput newInput = new FileEditorInput(newFileHandle);
		File newFile = new File(newFileHandle.getLocation().toOSString());

		try {
			ConfigurationProperties.getInstance().realizePropertiesForModel(newFileHandle);
			modelContext.setModelFile(newFile);
		} catch (DoesNotExistException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Could_not_locate_model"), e); //$NON-NLS-1$
		} catch (InvalidFileException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Model_is_an_invalid_file"), e); //$NON-NLS-1$
		} catch (GeneralException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Model_Error"), e); //$NON-NLS-1$
		}

		// Conflicting editors are closed before setInput so that, once the input switches, no
		// second editor is left open on the same file. setInput also refreshes the title and image
		// through initializeTitle.
		closeOverwrittenEditors(newInput);
		setInput(newInput);
		setModelFile(newFileHandle);
		cachedModificationStamp = computeModificationStamp(newFileHandle);

		IResource resource = ((IAdaptable) newInput).getAdapter(IResource.class);
		if (resource != null)
			genMarkers.setResource(resource);

		genMarkers.update(modelContext, null);
	}

	private void closeOverwrittenEditors(IEditorInput newEditorInput) {
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorReference[] openEditorRefs = activePage.getEditorReferences();
		for (int i = 0; i < openEditorRefs.length; i++) {
			IEditorPart curEditor = openEditorRefs[i].getEditor(true);
			// Editors are matched by tool-tip text rather than by input equality, and this editor
			// is excluded, so only other editors already open on the Save As target are closed,
			// without saving. getEditor(true) restores each referenced editor, so lazily restored
			// editors get created here.
			IEditorInput curEditorInput = curEditor.getEditorInput();
			if (curEditorInput.getToolTipText().equals(newEditorInput.getToolTipText()) && (curEditor != this)) {
				activePage.closeEditor(curEditor, false);
			}
		}
	}

	/**
	 * Prefers the filesystem last-modified time in milliseconds and falls back to the workspace
	 * modification stamp only when the resource has no local location. The two kinds of value are
	 * never compared with each other because both sides of every comparison use this method.
	 */
	protected long computeModificationStamp(IResource resource) {
		long modificationStamp = resource.getModificationStamp();
		IPath path = resource.getLocation();
		if (path == null)
			return modificationStamp;
		modificationStamp = path.toFile().lastModified();
		return modificationStamp;
	}
	/**
	 * Returns a ModelContext for this instance.
	 * 
	 * @return com.valvatia.designer.model.ModelContext
	 */
	public ModelContext getEditorModelContext() {
		return modelContext;
	}

	/**
	 * Opens the builder call or the generation errors for the given marker.
	 */
	public void gotoMarker(IMarker marker) {
		// The gotoMarker method gets called recursively below -- we don't want this to happen
		if (goingToMarker) {
			return;
		}
		String type;
		try {
			type = marker.getType();
		} catch (CoreException ce) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Cannot_determine_task_marker_type"), ce); //$NON-NLS-1$
			return;
		}

		goingToMarker = true;
		if ("com.valvatia.designer.ui.buildermarker".equals(type)) {
			Object obj = null;
			try {
				// The attribute must hold a BuilderCall object; any other value opens nothing.
				// Focus is not moved to the builder call editor.
				obj = marker.getAttribute("com.valvatia.designer.builder.buildercall");
			} catch (CoreException e) {
				DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Could_not_determine_associated_builder_call"), e); //$NON-NLS-1$
			}
			if (obj instanceof BuilderCall)
				openBuilders(new BuilderCall[] { (BuilderCall) obj }, false);

		} else if ("com.valvatia.designer.ui.generationerror".equals(type)) {
			// Each generation exception's stack trace goes on its own line; no dialog appears when
			// there are none.
			Collection c = modelContext.getGenContainer().getExceptions();
			if (c != null && !c.isEmpty()) {
				Iterator i = c.iterator();
				StringBuffer sb = new StringBuffer(80);
				while (i.hasNext()) {
					Throwable thr = (Throwable) i.next();
					sb.append(StringUtil.getStackTraceAsString(thr));
					sb.append("\n");
				}
				GenerationErrorDialog.openError(getContainer().getShell(), Messages.getString("ModelEditor.Generation_Errors"), sb.toString()); //$NON-NLS-1$
			}
		}
		goingToMarker = false;
	}

	/**
	 * Initializes the editor with a file input and loads the model.
	 */
	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {

		// Non-file inputs are rejected before super.init stores them.
		if (!(editorInput instanceof IFileEditorInput))
			throw new PartInitException(Messages.getString("ModelEditor.Invalid_Input__Must_be_IFileEditorInput")); //$NON-NLS-1$

		super.init(site, editorInput);

		// loaded keeps a second init from reading the model again.
		if (!loaded) {
			openModel((IFileEditorInput) editorInput);
		}
		installResourceChangedListener();
	}

	private Shell getShell() {
		return (getSite().getShell());
	}

	/**
	 * Load the Model from the given file called from init()
	 */
	private void openModel(IFileEditorInput ifileinput) throws PartInitException {
		boolean ok = false;
		// Suffix for the error message -- updated with the file path later
		String msgprefix = "."; //$NON-NLS-1$

		// Get the file's filesystem location by first converting to a path object
		IFile ifile = ifileinput.getFile();
		setModelFile(ifile);

		try {
			// Project properties are realized before the model is read; any failure aborts editor
			// creation.
			activate();
		} catch (Exception e) {
			throw new PartInitException(e.getMessage());
		}

		cachedModificationStamp = computeModificationStamp(ifile);

		// First try to get the real filesystem path of the file
		IPath ipath = null;
		ipath = ifile.getLocation();
		File file = ipath.toFile();
		msgprefix = " '" + file.getPath() + "'."; //$NON-NLS-1$
		modelContext = new ModelContext(new CoordinatorCallback(this));
		modelContext.addObserver(this);
		IResource resource = ((IAdaptable) ifileinput).getAdapter(IResource.class);
		if (resource != null) {
			// GenerationMarkers observes the model so its markers follow each generation.
			genMarkers = new GenerationMarkers(resource);
			modelContext.addObserver(genMarkers);
		}
		// Try to read in the model -- if it fails give user an error
		try {
			ok = modelContext.setModelFile(file);
		} catch (DoesNotExistException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Could_not_locate_model"), e); //$NON-NLS-1$
		} catch (InvalidFileException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_Model_is_an_invalid_file"), e); //$NON-NLS-1$
		} catch (GeneralException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Model_Error"), e); //$NON-NLS-1$
		}

		// The title is set and loaded is marked even when reading failed, just before the error is
		// thrown.
		setTitle(modelContext.getModelName());
		loaded = true;
		if (!ok)
			throw new PartInitException(Messages.getString("ModelEditor.Error_Could_not_open_model") + msgprefix); //$NON-NLS-1$ 
	}

	/**
	 * @return Returns true if SaveAs is an acceptable operation.
	 */
	public boolean isSaveAsAllowed() {
		return true;
	}

	/**
	 * Tab Panel Changed
	 */
	protected void pageChange(int newPageIndex) {
		super.pageChange(newPageIndex);
		// notify the current page that it has been activated 
		IModelEditorPart newPage = (IModelEditorPart) getEditor(newPageIndex);

		// if page update flags are set for this page, force its update
		if (updatePages[newPageIndex]) {
			// True forces a full refresh when the model changed since this page was last shown.
			newPage.pageActivated(true, selectedBuilderCall);
			updatePages[newPageIndex] = false;
		} else {
			newPage.pageActivated(false, selectedBuilderCall);
		}
	}

	/**
	 * Provides the outline page, the model context and a goto-marker adapter.
	 */
	public Object getAdapter(Class required) {
		if (IContentOutlinePage.class.equals(required)) {
			if (outlinePage == null)
				outlinePage = new BuilderListOutlinePage(this, modelContext);
			return outlinePage;
		}

		if (ModelContext.class.equals(required))
			return getModelContext();

		if (required.getName().equals("org.eclipse.ui.ide.IGotoMarker")) {
			InvocationHandler handler = new InvocationHandler() {
				public Object invoke(Object arg, Method method, Object[] args) {
					// A dynamic proxy implements IGotoMarker by name, so this class needs no
					// compile-time reference to it. Only a one-argument gotoMarker call is
					// forwarded; every other method returns null.
					if (args != null && args.length == 1 && method.getName().equals("gotoMarker")) {
						IMarker marker = (IMarker) args[0];
						gotoMarker(marker);
					}
					return null;
				}
			};
			// The requested interface must be visible from ModelContext's class loader, or
			// Proxy.newProxyInstance throws IllegalArgumentException.
			return Proxy.newProxyInstance(ModelContext.class.getClassLoader(), new Class[] { required }, handler);
		}
		return super.getAdapter(required);
	}

	/**
	 * Does the publishing of selection changed. May be invoked from the outline
	 * page or from one of the builder displays.
	 * 
	 * @param builderCall
	 * @param eventFromOutline
	 */
	private void builderCallSelectionChanged(BuilderCall builderCall, boolean eventFromOutline) {
		selectedBuilderCall = builderCall;
		// Selections that came from the outline are not pushed back to it, so the outline does not
		// echo its own event.
		if (!eventFromOutline && outlinePage != null) {
			outlinePage.setSelection(new StructuredSelection(builderCall));
		}
	}

	/**
	 * Project strategy is open a DefaultBCEPart if the BCEDialog is not active.
	 * 
	 * @param builders
	 */
	public void openBuilders(BuilderCall[] builders) {
		openBuilders(builders, true);
	}

	/**
	 * Project strategy is open a DefaultBCEPart if the BCEDialog is not active.
	 * 
	 * @param builders
	 */
	public void openBuilders(BuilderCall[] builders, boolean setControlFocus) {
		if (!useBCEDialog) {
			// save ref to the page currently open
			if (getActivePage() != defaultBCEPageLocation)
				previousOpenPage = getActivePage();
			// With no default builder call page (-1) the active page is left unchanged.
			if (defaultBCEPageLocation != -1) {
				setActivePage(defaultBCEPageLocation);
			}
			// forward the command to all subEditors that are instances of
			// IBuilderCallEditorParts
			int numEditorPages = getPageCount();
			for (int i = 0; i < numEditorPages; i++) {
				IEditorPart editor = getEditor(i);
				if (editor instanceof IBuilderCallEditorPart) {
					((IBuilderCallEditorPart) editor).openBuilders(builders, null, setControlFocus);
				}
			}
		} else {
			// Dialog mode edits only the first builder call; an empty array throws
			// ArrayIndexOutOfBoundsException.
			openBuilderCallDialog(builders[0], false, null);
		}
	}
	
	public void openPreviousPage() {
		setActivePage(previousOpenPage);
		if (updatePages[getActivePage()]) {
			(((IModelEditorPart) getActiveEditor())).pageActivated(true, selectedBuilderCall);
			updatePages[getActivePage()] = false;
		} else {
			(((IModelEditorPart) getActiveEditor())).pageActivated(false, selectedBuilderCall);
		}
	}

	/**
	 * Project Strategy is to create a DefaultBCEPart if the Dialog istn
	 * active. Save the previous open page, switch to the model editor tab, and
	 * create a new builder call for the given builder definition.
	 * 
	 * @param bDef
	 */
	public BuilderCall createBuilderCall(BuilderDef bDef) {
		return insertBuilderCall(bDef, null);
	}

	/**
	 * Project Strategy is to create a DefaultBCEPart if the Dialog istn
	 * active. Save the previous open page, switch to the model editor tab, and
	 * create a new builder call for the given builder definition.
	 */
	public BuilderCall insertBuilderCall(BuilderDef bDef, BuilderCall insertBefore) {

		BuilderCall newBuilder = null;

		if (!useBCEDialog) {
			// save ref to the page currently open
			if (getActivePage() != defaultBCEPageLocation)
				previousOpenPage = getActivePage();
			int numEditorPages = getPageCount();
			for (int i = 0; i < numEditorPages; i++) {
				IEditorPart editor = getEditor(i);
				if (defaultBCEPageLocation != -1) {
					setActivePage(defaultBCEPageLocation);
				}
				if (editor instanceof IBuilderCallEditorPart) {
					// With several builder-call pages the result from the last one is returned; it
					// is null if there is none. The dialog path below always returns null.
					newBuilder = ((IBuilderCallEditorPart) editor).createBuilderCall(bDef, insertBefore);
				}
			}
			firePropertyChange(IEditorPart.PROP_DIRTY);
		} else {
			createBuilderCallDialog(bDef, insertBefore);
		}

		return newBuilder;
	}

	/**
	 * Called when the model changes. Flags all pages to update on their next
	 * activation and refreshes the active page right away.
	 */
	public void update(Observable modelContext, Object messageType) {

		// set flags for all pages to mark them to update on next activation
		int pageCount = getPageCount();
		// Every page is marked stale; the active page is refreshed at once and its flag cleared
		// below.
		updatePages = new boolean[pageCount];
		for (int i = 0; i < pageCount; i++) {
			updatePages[i] = true;
		}

		// update () the current page and clear its flag
		IEditorPart curEditorPage = getActiveEditor();
		if (curEditorPage instanceof IModelEditorPart) {
			// update the selectedBuilderCall to the new builderCall
			if (selectedBuilderCall != null)
				selectedBuilderCall = ((ModelContext) modelContext).getBuilderCallList().get(selectedBuilderCall.getBuilderCallID());
			((IModelEditorPart) curEditorPage).pageActivated(true, selectedBuilderCall);
			updatePages[getActivePage()] = false;
		}

		// "builders" also refreshes the outline; "regen" only updates the dirty state.
		if (messageType instanceof String && "builders".equals((String) messageType)) {
			if (outlinePage != null)
				outlinePage.updatePage(modelContext, messageType);
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}

		if (messageType instanceof String && "regen".equals((String) messageType)) {
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	} // end method update

	/**
	 * Returns the model ID.
	 */
	public String getModelID() {
		return modelContext.getID();
	}

	/**
	 * Returns the modelContext for this ModelEditor instance.
	 * 
	 * @return com.valvatia.designer.model.ModelContext
	 */
	public ModelContext getModelContext() {
		return modelContext;
	}

	/**
	 * Opens the builder call editor dialog on an editable copy of the builder
	 * call.
	 * 
	 * @param builderCall
	 * @param isNew
	 * @param insertBefore
	 */
	private void openBuilderCallDialog(BuilderCall builderCall, boolean isNew, BuilderCall insertBefore) {
		// editable copy of the builder call such that uses of
		// the BC already being edited on one of the EditorParts are
		// not modified out from under them.
		BuilderCall bcClone = EditableBuilderCalls.makeEditableCopy(modelContext.getID(), (BuilderCallInternal) builderCall);
		BuilderCallEditorDialog bceDialog = new BuilderCallEditorDialog(getContainer().getShell(), modelContext, bcClone, isNew, insertBefore);
		bceDialog.open();
		builderCallSelectionChanged(bcClone, false);
		EditableBuilderCalls.release(bcClone);
	}

	private void createBuilderCallDialog(BuilderDef bDef, BuilderCall insertBefore) {
		// first create the builder call using the createBuilderCall in
		// ModelContext.
		BuilderCall bc = modelContext.createBuilderCall(bDef);
		// then open a builder call editor dialog on it
		openBuilderCallDialog(bc, true, insertBefore);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		try {
			if (delta != null)
				delta.accept(this);
		} catch (CoreException e) {
			DesignerContext.getInstance().handleException(Messages.getString("ModelEditor.Error_trying_to_process_a_resource_changed_event"), e); //$NON-NLS-1$
		}
	}

	public boolean visit(IResourceDelta delta) {
		// Only deltas for this model file are handled. Returning true lets the visitor descend
		// into child deltas, where this file and its project are found.
		if (delta != null && delta.getResource().equals(modelFile)) {
			Runnable runnable = null;

			switch (delta.getKind()) {
			case IResourceDelta.REMOVED:
				// MOVED_TO separates a rename or move from a real delete.
				if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
					final IPath path = delta.getMovedToPath();
					runnable = new Runnable() {
						public void run() {
							handleElementMoved(path);
						}
					};
				} else {
					runnable = new Runnable() {
						public void run() {
							handleElementDeleted();
						}
					};
				}
				break;
			case IResourceDelta.CHANGED:
				if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					runnable = new Runnable() {
						public void run() {
							handleElementContentChanged();
						}
					};
				}
				break;
			} // end switch

			if (runnable != null) {
				Display display = getSite().getShell().getDisplay();
				// The handlers show dialogs, so they are queued to the UI thread instead of
				// running in the resource-change callback.
				display.asyncExec(runnable);
			}
		}
		// close out this modelEditor if the project got closed
		// or is no longer valid
		if (delta != null && delta.getResource().equals(modelFile.getProject())) {
			if (!ConfigurationProperties.isProjectValid(modelFile.getProject())) {
				Runnable runnable = new Runnable() {
					public void run() {
						close(false); // don't save
					}
				};

				Display display = getSite().getShell().getDisplay();
				display.asyncExec(runnable);

			}
		}
		return true;
	}

	private void handleElementDeleted() {
		String title = null;
		String msg = null;

		// Check if the resource still exists, if so just close the resource
		if (modelFilesystemLocation != null && modelFilesystemLocation.exists()) {
			close(false);
			return;
		}

		// With unsaved changes the user may Save As; cancelling that dialog closes the editor.
		if (modelContext.needsSave()) {
			title = Messages.getString("ModelEditor.File_Deleted_title"); //$NON-NLS-1$
			msg = Messages.getString("ModelEditor.File_Deleted_msg_1"); //$NON-NLS-1$
			String[] buttons = { Messages.getString("ModelEditor.Save"), Messages.getString("ModelEditor.Close") }; //$NON-NLS-1$ //$NON-NLS-2$
			MessageDialog dialog = new MessageDialog(getShell(), title, null, msg, MessageDialog.QUESTION, buttons, 0);
			if (dialog.open() == 0)
				internalSaveAs(true);
			else
				close(false);
		} else {
			title = Messages.getString("ModelEditor.File_Deleted_title"); //$NON-NLS-1$
			msg = Messages.getString("ModelEditor.File_Deleted_msg_2"); //$NON-NLS-1$
			MessageDialog.openWarning(getShell(), title, msg);
			close(false);
		}
	}

	private void handleElementMoved(IPath path) {

		IWorkspace workspace = DesignerUIPlugin.getWorkspace();
		final IFile newFileHandle = workspace.getRoot().getFile(path);

		// Change file name in Valvatia Model if it was changed in project navigator
		if (modelContext.needsSave()) {
			String title = Messages.getString("ModelEditor.Renaming_Changed_Model_title"); //$NON-NLS-1$
			String msg = Messages.getString("ModelEditor.Renaming_Changed_Model_msg"); //$NON-NLS-1$
			if (MessageDialog.openQuestion(getShell(), title, msg)) {
				SourceModelManager manager = SourceModelManager.getManager();
				// translate the filename to a valid model ID
				String newModelId = manager.translateFilenameToModelID(newFileHandle.getLocation().toOSString(), true);
				try {
					modelContext.saveAs(newModelId);
				} catch (GeneralException e) {
					if (e.throwable != null)
						DesignerContext.getInstance().handleException(CREATE_NEW_MODEL_ERROR, e.throwable);
					else
						DesignerContext.getInstance().handleException(CREATE_NEW_MODEL_ERROR, e);
				}
			}
		}
		// Runs whether or not the model was re-saved, so the editor always follows the file to its
		// new path.
		updateModelFile(newFileHandle);
	}

	private void handleElementContentChanged() {
		// content changes made outside the editor are ignored
	}

	private void initializeTitle(IEditorInput input) {
		Image fTitleImage = null;
		String title = ""; //$NON-NLS-1$
		if (input != null) {
			IEditorRegistry editorRegistry = getEditorSite().getPage().getWorkbenchWindow().getWorkbench().getEditorRegistry();
			IEditorDescriptor editorDesc = editorRegistry.findEditor(getSite().getId());
			ImageDescriptor imageDesc = editorDesc != null ? editorDesc.getImageDescriptor() : null;

			if (editorDesc != null) {
				// The title image is cached per editor ID in the ImageUtil registry, so all
				// editors of this type share one Image.
				fTitleImage = ImageUtil.getImageFromRegistry(editorDesc.getId());
			}

			if (fTitleImage == null) {
				fTitleImage = (imageDesc != null) ? imageDesc.createImage() : null;
				if (fTitleImage != null)
					ImageUtil.addImageToRegistry(editorDesc.getId(), fTitleImage);
			}

			title = input.getName();
		}

		// Update the title image and text.
		setTitleImage(fTitleImage);
		setTitle(title);
		// This updates the tab title for multi-page editor
		firePropertyChange(IEditorPart.PROP_DIRTY);

	}

	/**
	 * @see org.eclipse.ui.part.MultiPageEditorPart#setInput(org.eclipse.ui.IEditorInput)
	 */
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		initializeTitle(input);
	}
	/**
	 * Installs the ModelEditor as an IResourceChangeListener on the model
	 * file's workspace.
	 */
	public void installResourceChangedListener() {
		if (modelFile != null)
			modelFile.getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Remove the ModelEditor as an IResourceChangeListener on the model file's
	 * workspace.
	 */
	public void uninstallResourceChangedListener() {
		if (modelFile != null)
			modelFile.getWorkspace().removeResourceChangeListener(this);
	}

	/**
	 * Disposes the ModelEditor.
	 */
	public void dispose() {
		// Markers are cleared and the model is shut down before the part is disposed; the resource
		// listener is removed last.
		genMarkers.clearAllMarkers();
		modelContext.shutdown();
		super.dispose();
		uninstallResourceChangedListener();
	}

	/**
	 * Closes the ModelEditor in the UI thread.
	 * 
	 * @param save
	 *            If true, saves the editor before closing. Otherwise abandons
	 *            all changes.
	 */
	public void close(final boolean save) {
		// Closing is deferred with asyncExec so it is safe to call from within resource-change and
		// focus handling.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				getSite().getPage().closeEditor(ModelEditor.this, save);
			}
		});
	}

	/**
	 * Returns all of the markers known by this editor.
	 * 
	 * @return Array of IMarker.
	 */
	public IMarker[] getMarkers() {
		try {
			IResource markedResource = genMarkers.getResource();
			// A null type matches markers of every type on the resource and all its descendants.
			return markedResource.findMarkers(null, true, IResource.DEPTH_INFINITE);
		} catch (Throwable t) {
			// no markers if the resource cannot be accessed
			return new IMarker[0];
		}
	}

	/**
	 * Sets focus, after making sure the project properties for the model
	 * still exist.
	 */
	public void setFocus() {
		// Reset the properties to make sure the project properties still exist
		if (modelFile != null) {
			try {
				ConfigurationProperties.getInstance().realizePropertiesForModel(modelFile);
			} catch (Exception e) {
				DesignerContext.getInstance().handleException(e.getMessage(), e);
				// If the project properties can no longer be realized, the editor closes without
				// saving.
				close(false);
			}
		}
		super.setFocus();
	}

	public IFile getModelFile() {
		return modelFile;
	}

	private void setModelFile(IFile ifile) {
		this.modelFile = ifile;
		// modelFilesystemLocation is null when the file has no local location, and
		// handleElementDeleted then always prompts.
		if (ifile != null && modelFile.getLocation() != null)
			modelFilesystemLocation = modelFile.getLocation().toFile();
		else
			modelFilesystemLocation = null;
	}

	/**
	 * Loops over all availble PageParts. Aggregates the return of each
	 * IBuilderCallEditorPart to determine open builders.
	 */
	public Map getOpenBuilderCalls() {
		Map mapOpen = new HashMap();
		int numEditorPages = getPageCount();
		for (int i = 0; i < numEditorPages; i++) {
			IEditorPart editor = getEditor(i);
			if (editor instanceof IBuilderCallEditorPart) {
				// Later pages overwrite entries with the same key from earlier pages.
				mapOpen.putAll(((IBuilderCallEditorPart) editor).getOpenBuilderCalls());
			}
		}
		return mapOpen;
	}

	/**
	 * returns whether the current project is based on the Valvatia Webapp jar
	 */
	public boolean isValvatiaWebAppDomain() {
		ConfigurationProperties configProps;
		String domain;
		configProps = ConfigurationProperties.getInstance();
		// The domain comes from the current project in ConfigurationProperties, not from the model
		// file's project.
		domain = ConfigurationProperties.getProjectProperty(configProps.getCurrentProject(), "valvatia.designer.projectDomain");
		return VALVATIA_WEBAPP_DOMAIN.equals(domain);
	}

}
