package com.valvatia.designer.model;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.builders.CoordinatorUpdateManager;
import com.valvatia.designer.builders.WidgetUpdateManager;
import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.uitools.IDesigner;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GeneratedModelContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.util.IXml;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * contains the context for a specific model: ie, an open view.
 * Observers are notified of opening, builder list changes, regeneration,
 * save status changes and shutdown.
 */
public class ModelContext extends Observable implements GeneratedModelContext
{
  private ModelAccess modelAccess;    // a helper class to create/open/save models...
  GenContainer genContainer;
  private IDesigner designer;
  
  boolean isModelModified;

  Map profiles = new HashMap();
  boolean isProfilingActive;
  String profileNickname;

  /**
   * the model currently being edited
   */
  EditableModel editableModel;

  // where the model being edited originates from for simple saves...
  private File editorModelFile;
  private boolean isModelWritable;   // set by setModelFile()
  public final static String UNDEFINED_MODEL_ID = "undefined";
  public final static String CHANGE_SAVE_STATUS = "savedstate";
  public final static String CHANGE_BUILDERLIST = "builders";
  public final static String CHANGE_OPEN = "modelopen";
  public final static String CHANGE_CLOSE = "shutdown";
  public final static String MODEL_REGEN = "regen";
  
  public VersionHistory versionHistory;
  private boolean propagateChanges = true;
  
  String homedir = null;

  // used to disable processing of save watcher events when the app programatically updates a widget
  private boolean eventProcessingActive = true;
  
  public ModelContext(IDesigner d)
  {
    designer = d;
    modelAccess = new ModelAccess();
    versionHistory = new VersionHistory(DesignerContext.getInstance().getUndoSize());
  }
  
  /**
   * opens the model with the given id from the model directory
   */
  public void setID(String modelID) throws DoesNotExistException, InvalidFileException, GeneralException, GenerationException
  {
    // For example, id "a/b" gives the file name "a/b.model" under the model directory. If
    // getModelDir() returned null, File resolves the name on its own, relative to the working
    // directory.
    String filename = modelID+".model";
    File modelFile = new File( getModelDir(), filename);
    // new File never yields null here. File.length() is 0 both for a missing file and an empty
    // one, so either case throws DoesNotExistException.
    if( modelFile == null || modelFile.length() == 0)
      throw new DoesNotExistException();
    setModelFile(modelFile);
  }

  // gets the global model location; will not check in repositories
  static File getDefaultModelDirectory()
  {
      File defaultModelDirectory = null;
      String rootDirName = BSConfig.getProperty("valvatia.location.models.path", null);
      if (rootDirName == null || rootDirName.length() == 0)
      {
          rootDirName  = BSConfig.getHomedir() + File.separator + "models";
      }
      else
      {
        // only the first entry of a ';' separated list is used
        int index = rootDirName.indexOf(';');    
        // Only the part before the first ';' is kept, e.g. "c:\m1;c:\m2" gives "c:\m1". A value
        // starting with ';' (index 0) is used whole.
        if(index > 0)
        {
          rootDirName = rootDirName.substring(0, index); 
        }       
      }
          
      defaultModelDirectory = new File(rootDirName);
    return defaultModelDirectory;
  }

  public static String getModelDir()
  {
    String modelDir = null;
    File modelDirFile = null;
    try {
      modelDirFile = ModelContext.getDefaultModelDirectory();
      if (modelDirFile != null)
      {
				// Falls back to the absolute path when the canonical path cannot be resolved; the
				// exception is printed.
				modelDir = modelDirFile.getCanonicalPath();
      }
    } catch (Exception e) {
			e.printStackTrace();
			if (modelDirFile != null)
				modelDir = modelDirFile.getAbsolutePath();
  	}
    return modelDir;
  }

  /**
   * This routine will open the specified model file.
   * sets up the modelAccess, as well as all data. Then it generates, and notifies the
   * views so they can, well, refresh.  Views may do their own generation
   */
  public boolean setModelFile(File f) throws DoesNotExistException, InvalidFileException, GeneralException, GenerationException
  {
    boolean retVal = true;

    // try to open the file
    editableModel = modelAccess.open(f, true);
    if (editableModel == null)
      return false;
    
    // The first history entry is the state as opened, so undo can never step back past it.
    versionHistory.store(editableModel.getModelCopy());   // store a pristine model and a copy
      
    editorModelFile = f;
    isModelWritable = f.canWrite();
        
    // Generate before notifying, so observers of the events below already see the new
    // genContainer.
    generate();
    // now notify the views to refresh
    setChanged();
    notifyObservers(CHANGE_OPEN);
    setChanged();
    notifyObservers(CHANGE_BUILDERLIST);
    setChanged();
    notifyObservers(MODEL_REGEN);
    // Runs last, so the model reads as unmodified after opening and observers receive
    // CHANGE_SAVE_STATUS.
    clearNeedsSave();   // this takes care of the change save status
    return retVal;
  }

  /**
   * create a new model
   * @param fileLocation  what to name the created Model
   * @return boolean 		true on success
   * @throws CouldNotCreateException
   * @throws GeneralException
   */
  public boolean createModel(File fileLocation)
    throws CouldNotCreateException, GeneralException, GenerationException
  {
    editableModel = modelAccess.create(fileLocation, null);  // create a new model...
    editorModelFile = fileLocation;
    versionHistory.store(getEditableModel().getModelCopy());
    updateAndNotify();
    return true;
  }
  
  public void updateAndNotify() throws GenerationException
  {
    if (propagateChanges == true) {
      generate();
      setChanged();
      notifyObservers(CHANGE_BUILDERLIST);
    }
  }
  
  public void reload(File f) throws DoesNotExistException, GeneralException, InvalidFileException, GenerationException
  {
		  clearNeedsSave();  // clear before it gets reloaded.
		  // The argument is used only when no file is set yet; otherwise the current file is
		  // reopened and f is ignored.
		  if (editorModelFile == null)
		    editorModelFile = f;
		  setModelFile(editorModelFile);
  }
  
  // a method to centralize version history store.
  private void pushVersionHistory()
  {
    versionHistory.storeIfChanged(getEditableModel().getModelCopy());
  }
  
  public boolean canUndo()
  {
    return versionHistory.canUndo();
  }
  
  public boolean canRedo()
  {
    return versionHistory.canRedo();
  }
  
  public boolean undo() throws GenerationException
  {
    if (canUndo() == false)
      return false;
    SourceModel model = (SourceModel) versionHistory.undo();  // this is a copy
    // A fresh clone is handed to the editor, not the object held in the history.
    editableModel = new EditableModel((SourceModel) model.clone());
    // Marked before updateAndNotify so the save status event fires even while propagateChanges is
    // false.
    setNeedsSave();
    updateAndNotify();
    return true;
  }

  public boolean redo() throws GenerationException
  {
    if (canRedo() == false)
      return false;
    SourceModel model = (SourceModel) versionHistory.redo();  // this is a copy
    editableModel = new EditableModel((SourceModel) model.clone());
    setNeedsSave();
    updateAndNotify();
    return true;
  }

  public boolean save() throws GeneralException
  {
    if (getEditableModel() == null)
      return false;
    
    // Re-checks the file on disk each time. On any false return the needs-save flag is left set.
    if (isModelWritable() == false)
      return false;

    if (modelAccess.save(editorModelFile, editableModel))
    {
      clearNeedsSave();
      return true;
    }
    else
      return false;
  }

  public boolean saveAs(String newModelId) throws GeneralException
  {
    if (getEditableModel() == null)
      return false;

    // editorModelFile is not changed here, so a later save() still writes the original file.
    if (modelAccess.saveAs(getNewModelLocation(editorModelFile, editableModel.getModelID(),newModelId), editableModel, newModelId))
    {
    	clearNeedsSave();
    	return true;
    }
    else{
    	return false;
    }
  }

  /**
   * Regenerates the model for a builder call converter; a failure is reported and gives false.
   */
  public boolean performModelGenerate()
  {
    try
    {
      return generateModel();
    }
    catch (GenerationException e)
    {
      DesignerContext.getInstance().handleException(Messages.getString("ModelContext.Error_generating_the_model"), e); //$NON-NLS-1$
      return false;
    }
  }

  public boolean generateModel() throws GenerationException
  {
    boolean result = generate();
    isModelModified = true;
    setChanged();
    notifyObservers(MODEL_REGEN);
    return result;
  }
  
  /**
   * generates the model and updates widgets and coordinators.
   */
  private boolean generate() throws GenerationException
  {
    ProfileData profileData = getProfileData();
    boolean retval = true;
    this.genContainer = modelAccess.generate(editableModel, profileData);
    // A null container makes the result false, but widgets and coordinators are still updated
    // below.
    if (genContainer == null)
    {
      retval = false;
    }
    setEventProcessingActive(false); // turn off processing in the event trapper
    WidgetUpdateManager.getInstance().updateWidgets(this);
    CoordinatorUpdateManager.getInstance().updateCoordinators(this);
    setEventProcessingActive(true);
    
    return retval;
  }

  /**
   * inserts a builder call before the given one, stores the version history
   * and notifies the observers.
   */
  public boolean addBuilderCall(BuilderCall bc, BuilderCall bcBeforeThis)
    throws GenerationException
  {
    isModelModified = true;
    editableModel.getBuilderCallList().insert(bc, bcBeforeThis);
    // History is pushed after the change, so the newest entry matches the edited list.
    pushVersionHistory();
    updateAndNotify();
    return true;
  }

  public boolean removeBuilderCall(BuilderCall bc, boolean storeVersionHistory)
    throws GenerationException
  {
    isModelModified = true;
    editableModel.getBuilderCallList().remove(bc);
    // With false, there is no history entry, no regeneration and no notification; the caller must
    // push and update afterwards, e.g. once after several removals.
    if (storeVersionHistory == true)
    {
      pushVersionHistory();
      updateAndNotify();
    }
    return true;
  }
  
  /**
   * used to move one or more existing bc's to a new location
   */
  public boolean moveBuilderCalls(BuilderCall[] abc, BuilderCall bcBeforeThis)
    throws GenerationException
  {
    isModelModified = true;
    BuilderCallList bclist = editableModel.getBuilderCallList();

    // Each call goes in just before the same anchor, so the calls end up in array order: [a,b]
    // before X gives a,b,X. The whole batch is one undo step.
    for (int i=0; i < abc.length; i++)
      bclist.move(abc[i], bcBeforeThis);
    pushVersionHistory();
    updateAndNotify();
    return true;
  }
  
  /**
   * Used to add a series of new builder calls to the list.
   */
  public boolean addNewBuilderCalls(BuilderCall[] bcAdd, BuilderCall bcBeforeThis)
    throws GenerationException
  {
    isModelModified = true;
    BuilderCallList bclist = editableModel.getBuilderCallList();

    for (int i=0; i < bcAdd.length; i++)
      bclist.insert(bcAdd[i], bcBeforeThis, true);
    pushVersionHistory();
    updateAndNotify();
    return true;

  }

  /**
   * used to insert bc's at a new location; an existing call with the same id
   * is removed from the list
   */
  public boolean moveNewBuilderCalls(BuilderCall[] bcMove, BuilderCall bcBeforeThis)
    throws GenerationException
  {
    isModelModified = true;
    BuilderCallList bclist = editableModel.getBuilderCallList();

    for (int i=0; i < bcMove.length; i++)
    {
      // Looked up before the insert, so the id finds the call already in the list and not the one
      // being inserted.
      BuilderCall bcFound = bclist.get(bcMove[i].getBuilderCallID());
      bclist.insert(bcMove[i], bcBeforeThis);
      if (bcFound != null)
      {
        bclist.remove(bcFound);
      }
    }
    pushVersionHistory();
    updateAndNotify();
    return true;
  }


  /**
   * builderInputs changed: store the version history and regenerate the model
   */
  public void builderInputsChanged()
    throws GenerationException
  {
    // Does not go through updateAndNotify, so it regenerates and notifies even while
    // propagateChanges is false.
    pushVersionHistory();  // store before regenerating
    generate();
    
    isModelModified = true;
    // notify observers so they can change UI states = ie, saved, inputs, etc...
    setChanged();
    notifyObservers(CHANGE_BUILDERLIST);
  }
  
  /**
   * sends an enablement event for each builder call, then treats it as an
   * inputs change
   * @param builderCalls
   */
  public void builderCallEnablementChanged(Collection builderCalls)
      throws GenerationException
  {
      // A null or empty collection returns at once: no events, no history entry, no regeneration.
      if((builderCalls == null)||(builderCalls.size() == 0))
        return;
    
      Iterator i = builderCalls.iterator();
      while (i.hasNext())
      {
          this.setChanged();
          // One event per call, then a single history entry and regeneration for the whole batch.
          this.notifyObservers(new BuilderCallEnablementEvent((BuilderCall)i.next()));
      }
      builderInputsChanged();
  }

  public EditableModel getEditableModel()
  {
    return editableModel;
  }
  
  /**
   * return this modelcontext's builderCall list
   */
  public BuilderCallList getBuilderCallList()
  {
    // Null when no model is open. Unlike this, most other accessors require an open model.
    return (editableModel == null)? null : editableModel.getBuilderCallList();
  }
  
  /**
   * a helper method for views: creates a new builderCall for the given
   * definition and returns it
   */
  public BuilderCall createBuilderCall(BuilderDef def)
  {
      return editableModel.createBuilderCall(def);
  }
  
  /**
   * get the generated model. NOT guaranteed to exist if generate() wasn't called
   * before calling getGenContainer()
   */
  public GenContainer getGenContainer()
  {
    return genContainer;
  }
  
  public String getModelName()
  {
    return (getEditableModel() == null)?"undefined":getEditableModel().getModelName();
  }
  
  public String getModelID()
  {
    return (getEditableModel() == null)?UNDEFINED_MODEL_ID:getEditableModel().getModelID();    
  }

  public String getID()
  {
    return getModelID();
  }

  public File getEditorModelFile()
  {
    return editorModelFile;
  }
  
  // -------------------------------------------------------------------------
  // save status methods
  // -------------------------------------------------------------------------
	public boolean needsSave()
	{
	  return isModelModified;
	}
	
	public void clearNeedsSave() {
    isModelModified = false;
    // for now, notify interested = builder views...
    setChanged();
    notifyObservers(CHANGE_SAVE_STATUS);
	}
	
	/**
	 * Both flag setters notify even when the flag does not change.
	 */
	public void setNeedsSave() {
    isModelModified = true;
    // for now, notify interested = builder views...
    setChanged(); 
    notifyObservers(CHANGE_SAVE_STATUS);
	}
	
  public boolean isModelWritable() {
    // No file gives false. An existing read-only file gives false. A file that does not exist yet
    // gives true, since it can still be created.
    if (editorModelFile != null) {
      if (editorModelFile.canWrite()) {
        return true;
	    } else if (editorModelFile.exists()) {
        return false;
	    }
		  return true;
    } 
    return false;
  } 

  public boolean shutdown()
  {
    setChanged();
    notifyObservers(CHANGE_CLOSE);
    // Observers get CHANGE_CLOSE first and are then detached, so later notifications reach nobody.
    deleteObservers();
    return true;
  }

  // -------------------------------------------------------------------------
  // profiling methods
  // -------------------------------------------------------------------------
  
  /**
   * @param profileSet
   * @param profile
   */
  public void addSelectedProfile(Object profileSet, Object profile)
  {
    profiles.put(profileSet, profile);
  }

  public Map getSelectedProfiles()
  {
    // This is the live map; changes by the caller affect getProfileData().
    return profiles;
  }

  public Map getDefaultProfiles()
  {
    Map map = new HashMap();
    for (Iterator i=getEditableModel().getProfileSetNames().iterator(); i.hasNext(); )
    {
      map.put(i.next(), "Default");
    }
    return map;
  }
  
  public void removeSelectedProfile(Object profileSet)
  {
    if ((profiles != null) && (profiles.containsKey(profileSet)))
    {
      profiles.remove(profileSet);
    }
  }
  
  public void setProfilingActive(boolean isProfilingActive)
  {
    this.isProfilingActive = isProfilingActive;
  }
  
  public boolean isProfilingActive()
  {
    return isProfilingActive;
  }
  
  public void clearProfiles()
  {
    profiles.clear();
    setProfilingActive(false);
  }
  
  public void makeDefaultProfiles()
  {
    // clearProfiles() turns profiling off, so filling in defaults does not activate it.
    clearProfiles();
    for (Iterator i=getEditableModel().getProfileSetNames().iterator(); i.hasNext(); )
    {
      profiles.put(i.next(), "Default");
    }
  }
  
  /**
   * @return Returns the profileNickname.
   */
  public String getProfileNickname()
  {
    return profileNickname;
  }
  
  /**
   * @param profileNickname The profileNickname to set.
   */
  public void setProfileNickname(String profileNickname)
  {
    this.profileNickname = profileNickname;
  }  

  
  /**
   * replaces old builderCall with new one
   */
  public void replaceBuilderCall(BuilderCall editedBuilderCall)
    throws GenerationException
  {
    isModelModified = true;
    // There is no history push here, so this edit is not its own undo step; it is also marked
    // modified without a save status event.
    getEditableModel().getBuilderCallList().replace(editedBuilderCall);
    updateAndNotify();
  }

  public IXml getAsXml()
  {
  	return editableModel.getXml();  	
  }
  
  public boolean getContained()
  {
    return editableModel.isContained();
  }

  public boolean getEnableFailover()
  {
    return editableModel.getEnableFailover();
  }

  public void setContained(boolean contained)
  {
    editableModel.setIsContained(contained);
    // Marks the model modified without regeneration or any notification; the same holds for
    // setEnableFailover.
    isModelModified = true;
  }

  public void setEnableFailover(boolean enableFailover)
  {
    editableModel.setEnableFailover(enableFailover);
    isModelModified = true;
  }
  
  public boolean getPropagateChanges()
  {
  	return propagateChanges;
  }
  
  public void setPropagateChanges(boolean doPropagate)
  {
  	propagateChanges = doPropagate;
  }

  /**
   * builds the profile data from the selected profiles; profile sets without
   * a selection use "Default". Returns null if profiling is not active.
   */
  public ProfileData getProfileData()
  {
    ProfileData profileData = null;
    
    if (isProfilingActive() == false)
    {
      return null;
    }
    
    List profileSets = getEditableModel().getProfileSetNames(); 
    Map selectedProfilesMap = getSelectedProfiles();
    
    Map profileMap = new HashMap();
    // Only profile sets of the model are used, and selections for other keys are ignored. For
    // example, sets [A,B] with {A:"p1"} selected give {A:"p1", B:"Default"}.
    for (Iterator iter = profileSets.iterator(); iter.hasNext();)
    {
      String profileSetName = (String)iter.next();
      if(selectedProfilesMap.containsKey(profileSetName))
      {
        profileMap.put(profileSetName, selectedProfilesMap.get(profileSetName));
      }
      else
      {
        profileMap.put(profileSetName, "Default");      
      }
    }
    
    // A model without profile sets turns profiling off and returns null.
    if (profileMap.isEmpty())
    {
      clearProfiles();
      setProfilingActive(false);
    }
    else
    {
      ProfileDataManager profileDataManager = new ProfileDataManager( null, null ); 
      profileData = profileDataManager.buildProfileDataSet(profileSets, profileMap, getModelID());
    }
    
    return profileData;
  }

  /**
   * event sent to observers when a builder call's enablement changed
   */
  public static class BuilderCallEnablementEvent
  {
      private BuilderCall changedCall;
      
      public BuilderCallEnablementEvent(BuilderCall changedCall)
      {
          this.changedCall = changedCall;
      }
      
      public BuilderCall getBuilderCall()
      {
          return changedCall;
      }
  }

  /**
   * @return Returns the eventProcessingActive.
   */
  public boolean isEventProcessingActive()
  {
    return eventProcessingActive;
  }

  /**
   * @param eventProcessingActive The eventProcessingActive to set.
   */
  public void setEventProcessingActive(boolean eventProcessingActive)
  {
    this.eventProcessingActive = eventProcessingActive;
  }


	private File getNewModelLocation(File currentFile,String currentID,String newID) throws GeneralException{
	    File newFile = currentFile;
	try {
		  // Ids are mapped to paths. On '/' systems, with path /models/pkg/m.model, id "pkg/m" and
		  // new id "pkg/n", the result is /models/pkg/n.model.
		  String suffix = currentID.replace('.',File.separatorChar);
		  suffix = suffix.replace('/',File.separatorChar);
		  String currentPath = currentFile.getCanonicalPath();
		  // If the current id is not found at the end of the path, i is -1 and substring throws;
		  // that error is rethrown as GeneralException.
		  int i = currentPath.lastIndexOf(suffix);

		  suffix = newID.replace('.',File.separatorChar);
		  suffix = suffix.replace('/',File.separatorChar);
		  String newPath = currentPath.substring(0,i)+suffix+".model";  
		  newFile = new File(newPath);
		  return newFile;
	} catch (Exception e){
		throw new GeneralException(e);
	}
	  
	}

   public IDesigner getDesigner()
  {
  	return designer;
  }

   public void setEditor(IDesigner d)
   {
   	 designer = d;
   }
}
