package com.valvatia.editor;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.ProfileData;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.profiles.ProfileSetStorageManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * This class is the primary API to the generation model repository for tools. 
 */

public class FactoryAccess {

	/**
	 * Server, servlet and port are only stored here; setServerConfig also clears the last error.
	 */
	private String  server;
	private String  servlet;
	private Integer port;

	private EditableModel editableModel;
	private FactoryAccessError  error = new FactoryAccessError();
	private String htmlDirectory;
	private ProfileSet unmodifiedProfileSet;

	private String  defaultHelpPage;

	private boolean allowFileOverride = false;
	private SourceModelManager manager;
	private static ProfileSetStorageManager profileStorage = null;
	
    private static final String DEFAULT_MODELS_BACKUP_PATH = BSConfig.getHomedir() + File.separator 
        + "factory" + File.separator + "bak" + File.separator + "models";

	/**
	 * Sets the thread's context class loader first, so any lookup that uses it finds the classes
	 * visible to this class.
	 */
	public FactoryAccess() {
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		manager = SourceModelManager.getManager();
		htmlDirectory = BSConfig.getHtmlRootDir();
		defaultHelpPage = "file:///"+htmlDirectory+"/factory/product_documentation/default_placeholder.htm";
	}
	
	/**
	 * The flag is forced to false unless the manager is a FileModelManager, which is what makes
	 * the FileModelManager casts in openModel, saveAsModel and createModel hold.
	 */
	public FactoryAccess(boolean allowFileOverride) {
		this();
		// file override is only possible with a FileModelManager
		if (!(manager instanceof FileModelManager)) 
			allowFileOverride = false;
		this.allowFileOverride = allowFileOverride;
	}
	
	public void setServerConfig(String server, String servlet, int port) {
		error.clear();
		this.server  = server;
		this.servlet = servlet;
		this.port    = new Integer(port);
	}

	/**
	 * Open the model stored in the given file.  
	 * Return an EditableModel, which holds all relevant information about a generation
	 * model that is suitable for use in editing tools, or null if it could not be opened.
	 * 
	 * Note all works on this given model will occur on the EditableModel.  All changes
	 * will occur "in memory" until the model is saved. 
	 */
	public EditableModel openModel(File model) {
		return openModel(model, false);
	}

	public EditableModel openModel(File model, boolean createBackup) {
		error.clear();
		if (!model.exists()) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addMessage("Model does not exist");
			return null;
		}
		if (model.length()==0) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addMessage("Model is zero-byte file");
			return null;
		}
		// Checks the file with the manager first; a file it cannot map to a model ID is loaded
		// directly only when file override is on.
		EditableModel edModel = null;
		/*
		 *  A failure while loading may arrive wrapped in an 
		 *  ExceptionInInitializerError; in that case both the wrapped 
		 *  Throwable and the wrapper are recorded in the error.
		 */
		try {
			SourceModel sourceModel = null;
			// get the filename and find it
			String filename = model.getCanonicalPath();
			String modelID  = manager.translateFilenameToModelID(filename, true);
			if (modelID != null) {
				sourceModel = manager.load(modelID);
			} else {
				if (allowFileOverride) {
					FileModelManager fManager = (FileModelManager) manager ;
					sourceModel = fManager.backDoorLoad(filename);
				}
			}
			if (sourceModel != null) {
				// The EditableModel is built on a clone, so in-memory edits go to that object
				// rather than the one the manager returned.
				sourceModel = (SourceModel) sourceModel.clone();
				edModel = new EditableModel(sourceModel);
			} else {
				error.setError(FactoryAccessError.ERR_MODEL_OPEN);
				error.addMessage(
					"It is not recognized as a Model.  " +
					"Note that Models MUST be within the directory\n"+
					FileModelManager.getRootModelDirName()
				);
			}
		} catch (ExceptionInInitializerError e) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			// The wrapped cause is recorded before the wrapper; getException() may return null if
			// nothing was wrapped.
			error.addThrowable(e.getException()); 
			error.addThrowable(e); // the ExceptionInInitializerError
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(t); 
		}
		
		if (edModel != null) {
			editableModel = edModel;
			if (createBackup) {
				// The backup is taken only after the model has loaded.
				this.createModelBackup(model);
			}
		}
	
		return edModel;
	}

	/**
	 * Copies a file under the models root to the same relative path under the backup root,
	 * creating directories as needed. Files outside the models root are skipped, and any failure
	 * is printed, not reported through error.
	 */
	private void createModelBackup(File inputFile) {
		try {
			String filePath = inputFile.getCanonicalPath();
			if (filePath == null) return; // unlikely to be null
			
			// determine if it's in the models directory
			String modelsRootPath = BSConfig.getProperty("valvatia.location.models.path");
			File modelsRootDir = new File(modelsRootPath);
			modelsRootPath = modelsRootDir.getCanonicalPath();
			
			if (!filePath.startsWith(modelsRootPath)) return; // not a models dir file
			
			// get the qualified name
			String qualModelName = filePath.substring(modelsRootPath.length()+1);
			// Note the extra for the preceeding separator
		
			// append it to a designated backup directory
			String bakRootPath = BSConfig.getProperty("valvatia.location.models.backup.path", DEFAULT_MODELS_BACKUP_PATH);
			String bakFilePath = bakRootPath + File.separator + qualModelName;
			// note no need for another preceding separator
		
			// make the directory in the bakpath
			String bakDirPath = bakFilePath.substring(0, bakFilePath.lastIndexOf(File.separatorChar));
			File bakDir = new File(bakDirPath);
			if (bakDir != null && !bakDir.exists()) {
				bakDir.mkdirs();
			}
			File bakFile = new File(bakFilePath);
			
			//copy the file out to a new (full copy)
			FileReader in = new FileReader(inputFile);
		    FileWriter out = new FileWriter(bakFile);
		    int c;
		
		    while ((c = in.read()) != -1) {
		      out.write(c);
		    }
		    in.close();
		    out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void setEditableModel (EditableModel em) {
		editableModel = em;
	}
	
	/**
	 * Return the currently open EditableModel.
	 */
	public EditableModel getEditableModel() {
		
		return editableModel;
	}


	/**
	 * Delete this model.  Returns true if the delete was successful.  
	 */
	public boolean deleteModel(String modelID) throws SecurityException, IOException {
		boolean retval = true; // assume success
		error.clear();
		try {
			manager.delete(modelID);
		} catch (SecurityException e) {
			error.setError(FactoryAccessError.ERR_MODEL_DELETE);
			error.addThrowable(e);
			retval = false;
		}
		return retval;
	}


	/**
	 * Save the current model (but do not change its filename).
	 */
	public boolean saveModel() {
		boolean retval = true; // assume success
		error.clear();
		try {
			// A clone is handed to the manager, not the editable model's own source model.
			manager.save((SourceModel)editableModel.getSourceModel().clone());
		} catch (IOException e) {
			error.setError(FactoryAccessError.ERR_MODEL_SAVE);
			error.addThrowable(e);
			retval = false;
		}
		return retval;
	}

	/**
	 * Save the current model under the given file.
	 * 
	 */
	public boolean saveAsModel(File dest) {
		boolean retval = true; // assume success
		error.clear();
		try {
			SourceModel sourceModel = null;
			// get the filename and find it
			String modelID = manager.translateFilenameToModelID(dest.getCanonicalPath(), false);
			if (modelID != null) {
				sourceModel = manager.saveAs(editableModel.getSourceModel(), modelID);
				// Runs the special phases and saves again, but only for files the manager maps to
				// a model ID; the override path skips them.
				performSpecialGeneration(sourceModel);
			} else {
				if (allowFileOverride) {
					FileModelManager fManager = (FileModelManager) manager ;
					sourceModel = fManager.backDoorSave(dest.getCanonicalPath(),editableModel.getSourceModel());
				}
			} 
			if (sourceModel != null) {
				editableModel = new EditableModel(sourceModel);
			} else {
				error.setError(FactoryAccessError.ERR_MODEL_SAVE);
				retval = false;
			}
		} catch (IOException e) {
			error.setError(FactoryAccessError.ERR_MODEL_SAVE);
			error.addThrowable(e);
			retval = false;
		}
		return retval;
	}
	
	public Collection getDerivableStartingTemplates() {
		return manager.getDerivableStartingTemplates();
	}
    
	/**
	 * Create this model under the given filename, and save it.  If the startingTemplate
	 * is specified, then the created model will "start with" the model with that ID;
	 * otherwise an empty model is created. 
	 */
	public EditableModel createModel(File dest, String startingTemplateID) {
		error.clear();
		editableModel = null;
		SourceModel sourceModel = null;
		try {
			if (startingTemplateID != null) {
				sourceModel = manager.load(startingTemplateID);
			}
			if (sourceModel == null) {
				sourceModel = manager.createEmptyModel();
			}
			// Only a template ID that loads is used; a null ID or a failed load falls back to an
			// empty model.
			String modelID = manager.translateFilenameToModelID(dest.getCanonicalPath(), false);
			if (modelID != null) {
				sourceModel = manager.saveAs(sourceModel, modelID);
				// run the construction phases on the newly saved model and save it again
				performSpecialGeneration(sourceModel);
			} else {
				if (allowFileOverride) {
					FileModelManager fManager = (FileModelManager) manager ;
					sourceModel = fManager.backDoorSave(dest.getCanonicalPath(),sourceModel);
				} else {
					error.setError(FactoryAccessError.ERR_MODEL_CREATE);
					sourceModel = null; // just in case!
				}
			}
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_CREATE);
			error.addThrowable(t);
		}
		if (sourceModel != null) {
			editableModel = new EditableModel(sourceModel);
		}
		
		return editableModel;
	}

    /**
     * Phase names passed to GenerationManager.generate, in this order, when a model is first saved
     * under a model ID.
     */
    private static String specialGenPhases[] = { "Construction", "SpecialSaveAsPhase" };
 
	/**
	 * Runs the special phases, makes the source model the current editable model, regenerates it
	 * and saves the source model again. The generate(null) call clears the error, so earlier
	 * messages are lost.
	 */
	void performSpecialGeneration(SourceModel sourceModel) throws IOException {
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		primeTheJDBCDriverManager();
		if (sourceModel != null) {
			GenerationManager.generate(sourceModel, null, true, null, specialGenPhases);
			editableModel = new EditableModel(sourceModel);
			generate(null);
			manager.save(sourceModel);
		}
	}
	

	/**
	 * Always fails with ERR_URL_RUN and returns null.
	 */
	String getRunURL(String profileName, String action) {
		error.clear();
		error.setError(FactoryAccessError.ERR_URL_RUN);
		error.addMessage("Not implemented yet (depends on the model manager)");
		return null;
	}
	
	public String getHelpURL(String helpFile) {
		error.clear();
		// first strip off any possible leading / to 
		// not confuse the filesystem
		while (helpFile.startsWith("/")) helpFile = helpFile.substring(1);
		if (htmlDirectory ==null) {
			htmlDirectory = BSConfig.getHtmlRootDir();
		}
		String path = htmlDirectory +"/"+helpFile;
		// A name that exists as given, absolute or relative to the working directory, is used as
		// is.
		if (new File(helpFile).exists()) {
			// got a full filename passed in I guess
			path = helpFile;
		} else {
		    String testpath = path;
		    // The "#anchor" part is dropped only for the existence test; the URL returned keeps
		    // it, e.g. "x.htm#top" tests "x.htm".
		    if (testpath.indexOf('#')!=-1) {
		    	testpath = testpath.substring(0,testpath.indexOf('#'));
		    }
			if (!new File(testpath).exists()) {
				error.setError(FactoryAccessError.ERR_NO_HELPFILE);
				error.addMessage("File does not exist: "+helpFile);
				error.addMessage("File does not exist: "+path);
				// Missing files yield the placeholder page URL, with ERR_NO_HELPFILE set.
				return defaultHelpPage;
			}
		}
		
		// now ensure it's a file: URL
		return "file:///"+path;
	}
	
		
	public Iterator getBuilderDefs(String domain) {
		error.clear();
		try {
			// Called for its effect before the lookup; the return value is not used.
			BuilderManager.getManager().getBuilderDefs(true);
			return BuilderManager.getManager().getBuilderDefs(domain);
		} catch (ExceptionInInitializerError e) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(e.getException()); 
			error.addThrowable(e); // the ExceptionInInitializerError
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(t); 
		}
		// An empty iterator on failure, so callers can loop without a null check.
		return new ArrayList().iterator();
	}

	public BuilderDef getBuilderDef(String builderDefId) {
		error.clear();
		try {
			BuilderManager.getManager().getBuilderDefs(true);
			return BuilderManager.getManager().getBuilderDef(builderDefId);
		} catch (ExceptionInInitializerError e) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(e.getException()); 
			error.addThrowable(e); // the ExceptionInInitializerError
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(t); 
		}
		return null;
	}
	
	public GenContainer generate(ProfileData profileData) {
		error.clear();
		Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		primeTheJDBCDriverManager();
		
		GenContainer result = null;
		try {
			result = GenerationManager.generate(editableModel.getSourceModel(), profileData, true);
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_GENERATION);
			error.addThrowable(t);
		}
		return result;
	}

	/*
	 * Return the ProfileSet called profileName, or null if it could not be opened. 
	 */
	public EditableProfileSet getProfileSet(String profileName) {
		error.clear();
		EditableProfileSet es = null;
		try {
			
			ProfileSet ps = getProfileSetStorageManager().getProfileSet(profileName);		
			ps.calculateProfileValues(true);			
			// This snapshot is the baseline used by saveProfileSet to detect changes made
			// elsewhere and by profilesHaveChanged. Only one baseline is kept, so opening another
			// profile set replaces it.
			unmodifiedProfileSet = (ProfileSet) ps.clone();
			es = new EditableProfileSet(ps);
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_OPEN);
			error.addThrowable(e);
			es = null;
		} 
		
		return es;
		
	}

	/**
	 * Per instance, so each FactoryAccess loads the drivers at most once.
	 */
	private boolean primedJDBCDrivers = false; 
	
	/**
	 * Loads each class named in the colon-separated jdbc.drivers property. Loading a JDBC driver
	 * class runs its static initializer, which registers it with DriverManager. Failures are
	 * printed and the next name is tried.
	 */
	private void primeTheJDBCDriverManager() {
		if (primedJDBCDrivers) return;
		primedJDBCDrivers = true;
		String s = System.getProperty("jdbc.drivers");			
		if (s==null) return;
		StringTokenizer st = new StringTokenizer(s,":");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			try {
				Class test = Class.forName(name);
				if (test!=null) {
					System.out.println(test.toString());
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	 /* Convenience method to get the default profile set storage 
	 * manager.  This is just so we don't have to keep repeating
     * very long lines of code.
     */
    public ProfileSetStorageManager getProfileSetStorageManager() {
    	// The storage manager is static and shared by all instances, created once for the
    	// user.name of the first caller.
    	if (profileStorage == null) {
    		primeTheJDBCDriverManager();
    		profileStorage = new ProfileSetStorageManager(System.getProperty("user.name"));
    	}
        return profileStorage;
    }

    /**
     * An item on the list of profile sets returned from getProfileSets(); 
     *    This exists only for sorting. 
     */
	static class ProfileSetListItem implements Comparable {
		
		String name;
		
		ProfileSetListItem(String name) {
			this.name = name;
		}
		
		public String toString() {
			return name;
		}

		/** 
		 * Compare this name with that name, ignoring case first.
		 */
		public int compareTo(Object o) {
			try {
				
				// Case-insensitive order first, then case-sensitive as a tie-break. This keeps
				// "Abc" and "abc" as separate TreeSet entries, with "Abc" first since 'A' sorts
				// before 'a'.
				int i= this.name.compareToIgnoreCase(((ProfileSetListItem)o).name);
				if (i == 0) {
					i= this.name.compareTo(((ProfileSetListItem)o).name);
				}
				return i;
			} catch (Throwable e) {
				// Any failure, such as a null name or a foreign type, compares as equal, so the
				// TreeSet keeps only one of the two.
				return 0;
			}
			    
		}
	
	}
	
	public List getProfileSets() {
		error.clear();
		List editablesets = new ArrayList();
		EditableProfileSet es = null;  	//a profile set
		ProfileSetDescription desc = null;
		try {
			List list = getProfileSetStorageManager().getProfileSetDescriptions();
			// Sorted by name; identical names collapse into one entry.
			TreeSet set = new TreeSet(); // get a sorted list
			for(int i = 0; i < list.size(); i++) {
				desc = (ProfileSetDescription)list.get(i);
				set.add(new ProfileSetListItem(desc.getName()));
			}
			for(Iterator it = set.iterator(); it.hasNext();) {
				ProfileSetListItem item = (ProfileSetListItem)it.next();
				ProfileSet ps = getProfileSetStorageManager().getProfileSet(item.toString());
				es = new EditableProfileSet(ps);
				editablesets.add(es);
		
			}    
		}
		catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_OPEN);
			error.addThrowable(e);
			if (desc != null)
			    error.addMessage(desc.getName());
			// Any failure yields null rather than a partial list.
			editablesets = null;
		}
	
		return editablesets;
		    
	}
	
	public List getProfileSetDescriptions() {
		error.clear();
		List profileDescriptions = null;
		try {
			profileDescriptions = getProfileSetStorageManager().getProfileSetDescriptions();
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_DESCS);
			error.addThrowable(e);
		}
		return profileDescriptions;
	}
	
	public boolean saveProfileSet(EditableProfileSet profileSet, boolean forceChangeOvewrite) {
		error.clear();
		boolean retval = true;
		try {
			getProfileSetStorageManager().saveProfileSet(profileSet, unmodifiedProfileSet, forceChangeOvewrite); 
			// After a successful save, the saved set becomes the new baseline, with values
			// recalculated as in getProfileSet.
			unmodifiedProfileSet = (ProfileSet) profileSet.clone();
			unmodifiedProfileSet.calculateProfileValues(true);
		} catch (ProfileSetChangedException e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_CHANGED);
			error.addThrowable(e);
			retval = false;
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_SAVE);
			error.addThrowable(e);
			retval = false;
		}
		return retval;
	}
	
	public boolean saveProfileSetAs(EditableProfileSet profileSet, String name, String description, boolean forceChangeOverwrite) {
		// Fails with ERR_PROFILESET_EXISTS before renaming if the name is taken. Otherwise the set
		// is renamed in place and saved through saveProfileSet.
		if (getProfileSetStorageManager().doesProfileSetExist(name)) {
			error.setError(FactoryAccessError.ERR_PROFILESET_EXISTS);
			return false;
		}
		profileSet.setName(name);
		if (description != null) {
			profileSet.setDescription(description);
		}
		return saveProfileSet(profileSet, forceChangeOverwrite);
	}
	
	public boolean deleteProfileSet(String profileName) {
		error.clear();
		boolean retval = true; 
		try {
			// removeProfileSet returns false if it couldn't be deleted, so treat that as an error
			retval =  getProfileSetStorageManager().removeProfileSet(profileName);
			if (!retval) {
				error.setError(FactoryAccessError.ERR_PROFILESET_DELETE);
			}
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_DELETE);
			error.addThrowable(e);
			retval = false;
		}
		return retval;
	}

	
    /**
     * Creates a new profile set with the given name, description and
     * optional parent profile set, and saves it.
     */
    public EditableProfileSet createProfileSet(String shortName, 
    										String desc, 
    										String parent)  {
    	return createProfileSet(shortName, desc, parent, true);
    }
    
     
    
    public EditableProfileSet createProfileSet(String profileSetName, 
            								   String desc, 
            								   String parent, 
            								   boolean saveAfterCreate)  {
		error.clear();
		EditableProfileSet es  = null;  	
		ProfileSet psNewSet = null;
		try {
			if (getProfileSetStorageManager().doesProfileSetExist(profileSetName)) {
				error.setError(FactoryAccessError.ERR_PROFILESET_EXISTS);
				es = null;
			} else {
				// A null or empty parent gives a fresh set with one "Default" profile. Its
				// selection handler comes from configuration, or "Explicit Handler" when that
				// property is unset or empty.
				if ((parent == null) || parent.equals("")) {
					psNewSet = new ProfileSet();
					// without a parent, set up a basic profile set
					Profile defaultProfile = new Profile("Default");
					psNewSet.addProfile(defaultProfile);
					String defaultHandler = BSConfig.getProperty("valvatia.profiles.default.selection.handler");
					if ((defaultHandler == null) || (defaultHandler.length() == 0))
						defaultHandler = "Explicit Handler";
					psNewSet.setProfileSelectionClass(defaultHandler);
				} else {			
					// when parent is a profile set, start from a copy of it
					ProfileSet psParent = getProfileSetStorageManager().getProfileSet(parent);
					psNewSet = (ProfileSet)psParent.clone();
				}
								
				psNewSet.setName(profileSetName);
				psNewSet.setDescription(desc);
				if (saveAfterCreate) {
					// Saved with no baseline and no forced overwrite.
					getProfileSetStorageManager().saveProfileSet(psNewSet, null, false); 
				}
				es = new EditableProfileSet(psNewSet);
			}
		}
		catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_CREATE);
			error.addThrowable(e);
			es = null;
		} 
		return es;
    }
	
    
	public void renameProfile(String profileSetName, String profileName, String newName) {
		getProfileSetStorageManager().renameProfile(profileSetName, profileName, newName); 
	}

	public boolean profilesHaveChanged(EditableProfileSet profileSet) {
		if (profileSet == null) return false;
		// Compares against the baseline from the last getProfileSet or successful saveProfileSet;
		// null always counts as unchanged.
		return !profileSet.equals(unmodifiedProfileSet);
	}
	
	List getRelatedProfileSets() {
		error.clear();
		// Always fails with ERR_PROFILESET_RELATED and returns null.
		error.setError(FactoryAccessError.ERR_PROFILESET_RELATED);
		error.addMessage("Not implemented yet");
		return null;
	}
	
	public FactoryAccessError getError() {
		return error;
	}
	
	static void main(String args[]) {
		FactoryAccess fa = new FactoryAccess();

		EditableModel model = fa.openModel(new File("T:/newdev/factory/J2EERoot/WEB-INF/templates/HelloWebApp.tpl"));
		if (model != null) {
		     GenContainer c = fa.generate(null);
		     System.out.println("GenContainer: "+c);
             for (Iterator i = model.getBuilderCallList().builders(); i.hasNext();) {
        	     System.out.println("Builder call id: " + ((BuilderCall) i.next()).getBuilderCallID());	 
             }
		} else {
			System.out.println(fa.getError());
		}
		
		for (Iterator i = fa.getBuilderDefs("WebApp"); i.hasNext();) {
			System.out.println("BuilderDef: "+((BuilderDef) i.next()).getID());
		}
		
		EditableProfileSet eps = fa.getProfileSet("com.valvatia.profileset.profileselect");
		if (eps!=null) {
			for (Iterator i = eps.getProfiles(); i.hasNext();) {
				System.out.println("Profile: "+ ((Profile) i.next()).getName());
			}
			eps.addModel("foo");
			eps.setName("com.valvatia.profileset.profileselectx");
			if (!fa.saveProfileSet(eps,true))
				System.out.println(fa.getError());
		} else {
			System.out.println(fa.getError());
		}
		
	}
	
	
}
