/*
 * Runs a multi-page wizard that creates a new model from one chosen builder. When the user leaves
 * the selection page with a builder different from the one pages were last built for, the wizard
 * creates a temporary model context, a builder call and its input definitions, then appends one
 * editor page per page definition. Navigation skips editor pages that have no visible
 * non-"Properties" inputs and falls through to the save-as page. As the coordinator's generator,
 * the wizard saves the template copy, builds a temporary output model from the collected builder
 * inputs and regenerates it, collecting per-call errors and warnings. A successful finish or a
 * cancel deletes the three temporary model files and refreshes the models container.
 */
package com.valvatia.designer.eclipse.wizards;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.BuilderCallEditor;
import com.valvatia.designer.builders.BuilderCallEditorContext;
import com.valvatia.designer.builders.BuilderCallEditorEventHandler;
import com.valvatia.designer.builders.BuilderCallEditorRedrawEvent;
import com.valvatia.designer.builders.CoordinatorRunner;
import com.valvatia.designer.eclipse.CoordinatorCallback;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.ImageUtil;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.model.ModelAccess;
import com.valvatia.designer.model.ModelContext;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.editor.uitools.coordinator.BuilderEditorCoordinatorController;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.ModelGenerator;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.PageDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class NewModelWizard extends NewModel implements Generator {

	/**
	 * Shared with the selection and builder-call pages; it carries the chosen builder ID, the
	 * builder calls and the list of builder-call pages that navigation indexes into.
	 */
	private NewModelData wizardData = new NewModelData();

	private SelectWizardPage selectWizardPage;

	private IWizardPage saveAsPage;

	private CoordinatorRunner coordinatorRunner;

	private BuilderCall builderCall;

	private List dynamicBuilderInputDefs;

	private ModelContext modelContext;

	private EditableModel editableBaseModel;

	private GenContainer currentGenContainer;
	/**
	 * Last page ID passed to setCurrentPageID; used only to suppress repeated activation notices
	 * for the same page.
	 */
	private String currentPageID = null;
	/**
	 * Builder ID the current builder-call pages were built for, or null after a failed build, so
	 * the next visit to the selection page rebuilds them.
	 */
	private String currentWizardID = null;

	  public static final String TEMP_MODEL_ID = "_WizardTempModel";
	  public static final String TEMP_TEMPLATE_MODEL_ID = "_WizardTempTemplateModel";
	  public static final String TEMP_OUTPUT_MODEL_ID = "_WizardTempOutputModel";
	  /**
	   * Each ID here names a file "<id>.model" in the root model directory, and cleanUpTempFiles
	   * deletes exactly these.
	   */
	  private static final String[] TEMP_MODEL_IDS = {
	    TEMP_MODEL_ID, TEMP_TEMPLATE_MODEL_ID, TEMP_OUTPUT_MODEL_ID};


	public IWizardPage getNextPage(IWizardPage page) {
		if (page == selectWizardPage) {
			// Pages are rebuilt only when the builder choice changed, so going back and forward
			// with the same builder keeps the existing call and its edited inputs.
			if (!wizardData.getBuilderID().equals(currentWizardID)){
				initializeBuilderCall();
				BuilderDef bDef = BuilderManager.getManager().getBuilderDef(wizardData.getBuilderID());
				List pageDefs = bDef.getPageDefinitons();
				if (pageDefs.size() > 0) {
					for (Iterator pages = pageDefs.iterator(); pages.hasNext();) {
						PageDefinition pageDef = (PageDefinition) pages.next();
						BuilderCallPage builderCallPage = new BuilderCallPage(wizardData, pageDef);
						wizardData.getBuilderCallPages().add(builderCallPage);
						addPage(builderCallPage);
					}
				} else {
					// A builder without page definitions gets one page with a null definition,
					// which hasVisibleInputEditors treats as owning every input.
					BuilderCallPage builderCallPage = new BuilderCallPage(wizardData, null);
					wizardData.getBuilderCallPages().add(builderCallPage);
					addPage(builderCallPage);
				}
			}
			// Index -1 means the search starts at the first builder-call page; if none has visible
			// inputs, the save-as page is returned.
			return getNextEditPage(-1);
		}

		// Return the next page, if necessary
		if (page instanceof BuilderCallPage) {
			// The position of this page in wizardData's list is the start point, so the next page
			// with visible inputs after it is chosen.
			return getNextEditPage(wizardData.getBuilderCallPages().indexOf(page));
		}

		return super.getNextPage(page);
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		
		return super.getPreviousPage(page);
	}

	public boolean performFinish() {
		if(coordinatorRunner!=null) {
			// The runner hears that the editor was applied before the superclass finish runs, so
			// the coordinator acts before the model is saved.
			coordinatorRunner.editorApplied(null);
		}
		boolean ok = super.performFinish();
		// Temp files are removed only when the finish succeeds, so a failed finish leaves them in
		// place.
		if(ok) {
			  cleanUpTempFiles();
		}

		return ok;
	}

	public boolean performCancel() {
		cleanUpTempFiles();
		return super.performCancel();
	}

	  /**
	   * For each temp ID, deletes the file on disk and then the workspace file mapped to the same
	   * location. A failure on one file is logged at level 4 and the loop goes on to the next. The
	   * models container is then refreshed to full depth, and any throwable from that refresh is
	   * ignored.
	   */
	  private void cleanUpTempFiles()
	  {
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		String modelRoot = FileModelManager.getRootModelDirName();
	   for (int i=0; i<TEMP_MODEL_IDS.length; i++) {
		 try {
		  File osFile = new File(modelRoot, new StringBuffer(TEMP_MODEL_IDS[i]).append(".model").toString());
		  if (osFile.exists())
		   osFile.delete();

		  // check for corresponding file in eclipse
		  IPath wsPath = new Path(osFile.getPath());
		  // Returns null when the location is outside the workspace, in which case only the disk
		  // delete applies.
		  IFile wsFile = wsRoot.getFileForLocation(wsPath);

			if (wsFile!=null) {
				// Forced delete without keeping local history.
				wsFile.delete(true, false, null);
			}	
		 } catch (Exception ex) {
		  DesignerContext.getInstance().log(4,
		    Messages.getString("NewModelWizard.0"), ex);
		 }
		}
		 try {
		IContainer container = EclipseDesignerContext
				.getValvatiaModelsContainer();
		if (container != null) {
			container.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());

		}
		 }
		    catch (Throwable t)
		    {
		    }
	  }

	/**
	 * Builder-call pages are appended later by getNextPage, after the save-as page in the page
	 * list, so moving to and between them relies on getNextPage rather than list order.
	 */
	public void addPages() {
		addPage(new NewModelProjectSelectorPage());
		selectWizardPage = new SelectWizardPage(wizardData);
		addPage(selectWizardPage);
		addSaveAsPage();
		saveAsPage = getSaveAsPage();
	}

	protected void initializeModel(EditableModel editableModel) {
		initializeModel(editableModel, true) ;
	}

	/**
	 * Copies every builder call's non-null inputs into the model through ModelGenerator under the
	 * resolved profile set, optionally regenerates, then saves. The doRegen false path is taken
	 * from generate, which runs its own generation afterwards through the model context. An
	 * IOException is printed and rethrown wrapped.
	 */
	private void initializeModel(
		EditableModel editableModel,
		boolean doRegen) {
		SourceModel sourceModel = editableModel.getSourceModel();
		String profileSetID = getProfileSetID();
		// An empty prefix keeps input names unchanged as map keys.
		String pfx = "";

		Map inputs = createInputData(wizardData.getBuilderCalls().iterator(), pfx);
		
		ModelGenerator mg = new ModelGenerator();
		mg.processModel(sourceModel, inputs, profileSetID, null, null);

		try {
			
			if (doRegen) {
				GenerationManager.generate(
					sourceModel,
					null,
					true);		
			}		
			SourceModelManager modelManager = SourceModelManager.getManager();
			modelManager.save(sourceModel);
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new WrappedException(e);
		}
	}

	/**
	 * Flattens the inputs of all calls into one map; null values are skipped, and when two calls
	 * share an input name the later call's value overwrites the earlier one.
	 */
	private Map createInputData(Iterator builderCalls, String pfx) {
		Map data = new Hashtable();
		while (builderCalls.hasNext()){
			BuilderCall builderCall = (BuilderCall) builderCalls.next();
			BuilderInputs builderInputs = builderCall.getBuilderInputs();
			Iterator inputs = builderInputs.getIterator();
			while (inputs.hasNext()){
				String inputName = (String) inputs.next();
				Object value = builderInputs.getObject(inputName, null);
				if (value != null){
					data.put(pfx + inputName, value);
				}
			}
		}
		return data;
	}

	public boolean canFinish() {
		// Finishing depends only on the save-as page, so the wizard can finish without visiting
		// any builder-call page.
		return getSaveAsPage().isPageComplete();
	}

	/**
	 * Builds an editor for one page, with an optional image pane placed before it in the parent.
	 * Every editor shares the wizard's builder call, model context, input definitions and current
	 * runner. The first editor made after a builder change supplies the runner, whose coordinator
	 * is wired to the template model and to this wizard as generator. Any throwable is printed and
	 * null is returned.
	 */
	public BuilderCallEditor createBuilderCallEditor(Composite parent, PageDefinition pageDef) {
		String pageID = pageDef != null ? pageDef.getID() : null;
		boolean isNewBuilder = true;
		BuilderCallEditor bce = null;
		
		try {
			BuilderCallEditorEventHandler eventHandler = new BuilderCallEditorEventHandler();
			BuilderManager.getManager().getBuilderDef(wizardData.getBuilderID());
			getBaseModel();
			BuilderCall builderCall = getBuilderCall();
			List changeListeners = new ArrayList();
			List dynamicBuilderInputDefs = getDynamicBuilderInputDefs();

			buildPageImagePane(parent, pageDef);

			CoordinatorRunner coordinatorRunner = getCoordinatorRunner();
			BuilderCallEditorContext bceContext = 
				new BuilderCallEditorContext(
					getShell(),
					builderCall,
					modelContext,
					dynamicBuilderInputDefs,
					changeListeners,
					isNewBuilder,
					eventHandler,
					coordinatorRunner);

			bce =
				new NoHeaderBuilderCallEditor(
					parent,
					SWT.NULL,
					bceContext,
					pageID);
			
			// initializeBuilderCall clears the runner, so this branch runs once per builder choice
			// and later editors reuse the captured runner.
			if(coordinatorRunner==null) {
				coordinatorRunner = bce.getCoordinatorRunner();
				setCoordinatorRunner(coordinatorRunner);
						
				Coordinator coordinator = coordinatorRunner!=null? coordinatorRunner.getCoordinator(): null;
				if(coordinator instanceof BuilderEditorCoordinatorController) {
					BuilderEditorCoordinatorController ctl = (BuilderEditorCoordinatorController)coordinator;
					ctl.setEditableModel(editableBaseModel);
					ctl.setGenerator(this);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bce;
	}

	/**
	 * The shared input definitions for the call, with profile type 0 set on each XML input
	 * definition.
	 */
	private List createBuilderInputDefinitions(BuilderCall builderCall) {
		List defs = BuilderCallEditorContext.createBuilderInputDefinitions(builderCall);
		for (int i=0; i<defs.size(); i++){
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)defs.get(i);
			if (def instanceof XmlBuilderInputDefinition) {
				((XmlBuilderInputDefinition)def).setProfileType(0);
			}
		}
		return defs;
	}

	/**
	 * Order matters: pages and calls are cleared and the runner dropped before the new model
	 * context is created on the temp model file. The template copy and builder update come before
	 * the call is created. The call is registered in wizardData, the wizard field and the call
	 * list before its input definitions are derived from it.
	 */
	private void initializeBuilderCall() {
			try {
				// The builder ID is recorded before anything that can fail. A later exception is
				// printed and the ID is cleared, so choosing the same builder again retries.
				currentWizardID = wizardData.getBuilderID();
				wizardData.getBuilderCallPages().clear();
				wizardData.getBuilderCalls().clear();
				coordinatorRunner = null;
				modelContext =
					new IndirectGenContainerModelContext(this, new CoordinatorCallback(null));
				modelContext.createModel(
					new File(FileModelManager.getRootModelDirName(),
						TEMP_MODEL_ID +".model"));
				BuilderDef bDef = BuilderManager.getManager().getBuilderDef(wizardData.getBuilderID());
				String baseModel = bDef.getBuilderDataString("BaseModel");
				setBaseModel(baseModel);
				
			    // Make sure builder is updated before we build it
			    BuilderManager.getManager().updateBuilder(bDef);
				
				builderCall = modelContext.createBuilderCall(bDef);
				setBuilderCall(builderCall);
				wizardData.add(builderCall);
				// A null second argument is passed for the insert position.
				modelContext.getBuilderCallList().insert(builderCall, null);
				List dynamicBuilderInputDefs = createBuilderInputDefinitions(builderCall);
				setDynamicBuilderInputDefs(dynamicBuilderInputDefs);

			} catch (Throwable e) {
				e.printStackTrace();
				currentWizardID = null;
			}


	}
	
	/**
	 * Properties are realized for the project first, so the save-as location can be taken from the
	 * models container; the selection page's tree-data flag is cleared.
	 */
	public void setProject(IProject project) {
		ConfigurationProperties.getInstance().realizePropertiesForProject(project);
		getSaveAsPage().updateModelLocation(EclipseDesignerContext.getValvatiaModelsContainer());
		selectWizardPage.setHasTreeData(false);
	}

	public CoordinatorRunner getCoordinatorRunner() {
		return coordinatorRunner;
	}

	public void setCoordinatorRunner(CoordinatorRunner runner) {
		coordinatorRunner = runner;
	}

	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	public void setBuilderCall(BuilderCall call) {
		builderCall = call;
	}

	public List getDynamicBuilderInputDefs() {
		return dynamicBuilderInputDefs;
	}

	public void setDynamicBuilderInputDefs(List list) {
		dynamicBuilderInputDefs = list;
	}

	public ModelContext getModelContext() {
		return modelContext;
	}

	public void setModelContext(ModelContext context) {
		modelContext = context;
	}

	String getCurrentPageID() {
		return currentPageID;
	}

	/**
	 * Null or unchanged IDs are ignored. Otherwise the coordinator is told which page is active if
	 * it listens for page activation, and all runner listeners then receive a redraw event with
	 * argument 1.
	 */
	void setCurrentPageID(String pageID) {
		if ((pageID!=null)  && (!pageID.equals(currentPageID))) {
			currentPageID = pageID;
			Coordinator coordinator = coordinatorRunner!=null? coordinatorRunner.getCoordinator(): null;
			if (coordinator instanceof PageActivationListener)
					{
						((PageActivationListener)coordinator).pageActivated(pageID) ;
						coordinatorRunner.notifyAllListeners(new BuilderCallEditorRedrawEvent(1));
			}
			
		}
	}

	/**
	 * Loads the named model and saves a copy under TEMP_TEMPLATE_MODEL_ID, which becomes the
	 * editable base model. The superclass receives the temp ID, not the original name, and is
	 * reached only when load and save succeed.
	 */
	public void setBaseModel(String baseModel) {
		try {
			SourceModelManager modelManager = SourceModelManager.getManager();
			SourceModel sourceModel = modelManager.load(baseModel);
			baseModel = TEMP_TEMPLATE_MODEL_ID;
			sourceModel = modelManager.saveAs(sourceModel, baseModel );
		    editableBaseModel = new EditableModel(sourceModel);
			}
		  catch (IOException e) {
			e.printStackTrace();
			throw new WrappedException(e);
		  }
		    super.setBaseModel(baseModel);
	}

	/**
	 * Returns "" with no base model, otherwise the profile set chosen in the wizard. With no
	 * choice, the only profile set name is used when there is exactly one. For example, names
	 * ["A", "B"] with no choice yield null.
	 */
	protected String getProfileSetID() {
		if (editableBaseModel == null) {
			return "";
		}
		SourceModel sourceModel = editableBaseModel.getSourceModel();
		String profileSetID = wizardData.getProfileSetID();
		if (profileSetID == null) {
			List names = sourceModel.getProfileSetNames();
			if (names.size() == 1) {
				profileSetID = (String)names.get(0);
			}
		}

		return profileSetID;
	}
	/**
	 * Saves the template, creates the temp output model from it, fills in the builder inputs
	 * without regenerating, then points the model context at the output file and generates.
	 * Success needs generateModel to return true and no builder call to report an error; warnings
	 * alone never fail it. Any exception yields false.
	 */
	public boolean generate(Map errors, Map warnings){

		try {
			SourceModelManager modelManager =
				SourceModelManager.getManager();
			modelManager.save(editableBaseModel.getSourceModel());
	
		    ModelAccess modelAccess = new ModelAccess();
		    File newFile = new File(FileModelManager.getRootModelDirName(),
				TEMP_OUTPUT_MODEL_ID +".model");
		    EditableModel editableModel =
				modelAccess.create(newFile,editableBaseModel.getModelID());	
			initializeModel(editableModel, false);
		
					ModelContext mc = modelContext;
					mc.setModelFile( newFile);
		
					boolean ok = mc.generateModel();
					// Maps created here serve only the error count check below; a caller passing
					// null sees no messages.
					if (errors ==null) {
						errors = new Hashtable();
					}
					if (warnings == null) {
						warnings = new Hashtable();
					}
					Object[] bcArray = mc.getBuilderCallList().getBuilderArray();
					for (int i=0; i< bcArray.length; i++) {
						if (bcArray[i] instanceof BuilderCall) {
							BuilderCall bc = (BuilderCall)bcArray[i];
							// severity 2 = warning, 1 = error
							String warning = bc.getMessage(2);
							String error = bc.getMessage(1);
							if ((warning!=null) && (warning.length( )> 0)) {
								warnings.put(bc, warning);
							}
							if ((error!=null) &&  (error.length()>0)) {
								errors.put(bc, error);
							}
						}				
					}
					ok = ok && (errors.size() == 0);
					if (ok) {
						// On success the coordinator, if one exists, re-initializes its inputs
						// with argument false.
						Coordinator coordinator = null;
						if (coordinatorRunner != null) {
							coordinator = coordinatorRunner.getCoordinator();
						}
						if (coordinator != null) {
						  coordinator.initializeInputs(false);
						}
					}
					return ok;
		}
		catch (Exception e) {return false;}
	}
	
	public boolean generate(){
		return generate(null, null);
	}

	/**
	 * Adds nothing when the page has no image name or the image cannot be found. The canvas always
	 * asks for exactly the image's size, ignoring the width and height hints, and paints it at the
	 * origin.
	 */
	private void buildPageImagePane(Composite parent, PageDefinition pageDef) {
		String imageName = pageDef == null ? null : pageDef.getImage();
		if (imageName == null){
			return;
		}
		try {
			Display display = parent.getDisplay();
			final Image image = findImage(imageName, display );
			if (image == null){
				return;
			}
			Canvas canvas = new Canvas(parent, SWT.NULL){
				public Point computeSize(int w, int h, boolean changed) {
					return new Point (image.getBounds().width, image.getBounds().height);
				}};
			canvas.addPaintListener(new PaintListener(){
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(image, 0, 0);
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks in the image registry first, then in the wizard class's loader, then in a
	 * ServiceClassLoader. A decoded image is added to the registry, so later calls for the same
	 * name return it directly. The stream is closed even if decoding fails, and any exception
	 * gives null.
	 */
	public static Image findImage(String imageName, Display display){
		try {
			Image image = ImageUtil.getImageFromRegistry(imageName);
			if (image != null){
				return image;
			}
			// The class is resolved once and cached in wizardClass for later lookups.
			URL imgURL =
				(wizardClass == null
					? wizardClass =
						classForName("com.valvatia.designer.eclipse.wizards.NewModelWizard")
					: wizardClass)
					.getClassLoader()
					.getResource(imageName);
			if (imgURL == null){
				ServiceClassLoader scl = new ServiceClassLoader();
				imgURL = scl.getResource(imageName);
			}
			if (imgURL == null){
				return null;
			}
			InputStream inputStream = imgURL.openStream();
			ImageData imageData;
			try {
				imageData = new ImageData(inputStream);
			} finally {
				inputStream.close();
			}
			image = new Image(display, imageData);
			if (image != null){
				ImageUtil.addImageToRegistry(imageName, image);
			}
			return image;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An input counts when it is visible, is not in the "Properties" group and belongs to this
	 * page. A page with a null definition claims every input regardless of its page ID. No input
	 * definitions gives false.
	 */
	private boolean hasVisibleInputEditors(BuilderCallPage page) {
		List inputs = getDynamicBuilderInputDefs();
		if(inputs==null) {
			return false;
		}
		String pageID = null;
		if(page.getPageDefinition()!=null) {
			pageID = page.getPageDefinition().getID();
		}
		for(Iterator i = inputs.iterator(); i.hasNext();) {
			DynamicBuilderInputDefinition curDynamInput = (DynamicBuilderInputDefinition) i.next();
			String inputPageID = curDynamInput.getPageID();
			if(pageID==null || (pageID!=null && pageID.equals(inputPageID)) ){
				if(curDynamInput.isVisible() && !"Properties".equals(curDynamInput.getGroupID())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Advances past pages without visible inputs. For example, with pages [P0, P1, P2], index 0
	 * and P1 empty, the index moves to 1 and P2 is returned. If no later page qualifies, or the
	 * list is empty and index is -1, the save-as page is returned.
	 */
	private IWizardPage getNextEditPage(int index) {
		while (index < wizardData.getBuilderCallPages().size() - 1 && !hasVisibleInputEditors((BuilderCallPage)wizardData.getBuilderCallPages().get(index + 1))) {
			index++;
		}
		if (index >= wizardData.getBuilderCallPages().size() - 1) {
			return saveAsPage;
		}
		return (IWizardPage)wizardData.getBuilderCallPages().get(index + 1);
	}
	
	/**
	 * Every method forwards to the model context's real container, fetched on each call, so
	 * callers always see whatever container the superclass currently holds.
	 */
	class IndirectGenContainer implements  GenContainer {

		IndirectGenContainerModelContext mc;
		IndirectGenContainer(IndirectGenContainerModelContext mc) {
			this.mc = mc;
		}
		
	    public void addException(Throwable thr) {
	    	getGenContainer().addException(thr);
	    }
	    
	    public Collection findElements(List nodeNames) {
	    	return getGenContainer().findElements(nodeNames);
	    }
	    
	    public Collection findElements(String pathName) {
			return getGenContainer().findElements(pathName);
		}
	    
	    public GenElement findSingleElement(String pathName) {
			return getGenContainer().findSingleElement(pathName);
		}

	    public Collection findElementsReferencing(Object domainObject) {
			return getGenContainer().findElementsReferencing(domainObject);
		}
	    
	    public Collection getExceptions() {
			return getGenContainer().getExceptions();
		}
	    
	    public GenerationSource getGenerationSource() {
			return getGenContainer().getGenerationSource();
		}
	    
	    public GenElement getRoot() {
			return getGenContainer().getRoot();
		}

		private GenContainer getGenContainer()  {
			return mc.getRealGenContainer();
		}		

	}
	static Class wizardClass;
	/**
	 * A missing class becomes a NoClassDefFoundError carrying the original message.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
	/**
	 * getGenContainer hands out the indirect wrapper, while getRealGenContainer exposes the
	 * superclass container the wrapper forwards to.
	 */
	static class IndirectGenContainerModelContext extends ModelContext {
		IndirectGenContainerModelContext(NewModelWizard wizard, IDesigner designer) {
			super(designer);
			this.wizard = wizard;
			myGenContainer = wizard.new IndirectGenContainer(this);
		}

		public GenContainer getGenContainer() {
			return myGenContainer;
		}

		GenContainer getRealGenContainer() {
			return super.getGenContainer();
		}

		private GenContainer myGenContainer;
		private final NewModelWizard wizard;
	}

	/**
	 * The builder call editor is built with false as its third argument, and the empty
	 * buildHeaderUI leaves out the header section.
	 */
	static class NoHeaderBuilderCallEditor extends BuilderCallEditor {
	
		public NoHeaderBuilderCallEditor(
			Composite parent,
			int style,
			BuilderCallEditorContext builderCallEditorContext,
			String pageID) {
			super(
				parent,
				style,
				false,
				builderCallEditorContext,
				pageID);
		}
	
		protected void buildHeaderUI() {
			//do nothing -- no header for new model editor
		}
	}
	
}
