/*
 * Gives the editor one entry point to model storage, builder definitions, code generation, help
 * pages and profile sets. Each call to a lower-level manager is wrapped so that failures are
 * recorded in a shared FactoryAccessError instead of being thrown. Callers check for a null or
 * false result and then call getError. Models go through the SourceModelManager, and the last
 * opened, created or saved-as model is kept in editableModel, which saveModel and generate then
 * use. Profile sets go through one static ProfileSetStorageManager, and a snapshot of the last
 * loaded or saved set is kept to detect changes.
 */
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
import com.valvatia.util.StringUtil;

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

public class FactoryAccess {
	
	
	private String server;

	private String servlet;

	private Integer port;

	/**
	 * The model being edited. It is replaced by openModel, saveAsModel, createModel and
	 * setEditableModel, and read by saveModel and generate, so one of the former must succeed
	 * before those are called.
	 */
	private EditableModel editableModel;

	/**
	 * One error holder reused by every call; most methods clear it on entry, so it describes only
	 * the latest operation.
	 */
	private FactoryAccessError error = new FactoryAccessError();

	private String htmlDirectory;

	//
	// This stores the profile set as it was last loaded or saved.
	// It is used when the user tries to save the profile set to see
	// if any changes have taken place since then that might
	// warrant a warning to the user.
	//
	private ProfileSet  unmodifiedProfileSet;

	private String defaultHelpPage;
	/**
	 * Enables the backDoorLoad and backDoorSave paths for files the manager cannot map to a model
	 * ID; the constructor forces it off unless the manager is a FileModelManager.
	 */
	private boolean allowFileOverride = false;
	private SourceModelManager manager;

	public FactoryAccess() {
		manager = SourceModelManager.getManager();
		htmlDirectory = BSConfig.getHtmlRootDir();
		// Returned by getHelpURL when the requested page cannot be found.
		defaultHelpPage =  "file:///" + htmlDirectory + "/factory/product_documentation/default_placeholder.htm";
	}
	/**
	*	When allowFileOverride is set and the manager is a FileModelManager,
	*	models outside the known model locations are opened and saved
	*	directly from the file system.
	*/
	public FactoryAccess(boolean allowFileOverride) {
		this();
		// The cast to FileModelManager in the override branches depends on this check, so the flag
		// can only be true for that manager type.
		if (!(manager instanceof FileModelManager))  {
			allowFileOverride = false;
		}
		this.allowFileOverride = allowFileOverride;
	}

	public void setServerConfig(String server, String servlet, int port) {
		error.clear();
		this.server = server;
		this.servlet = servlet;
		this.port = new Integer(port);
	}

	public EditableModel openModel(File model) {
		return openModel(model, false);
	}

	/**
	 * Maps the file's canonical path to a model ID, loads it (or reads it straight from disk when
	 * overrides are allowed), and wraps a clone of the loaded model. Returns null with
	 * ERR_MODEL_OPEN for a missing or empty file, an unmapped path, or any throwable; only a
	 * successful open replaces editableModel and, if asked, writes a backup.
	 */
	public EditableModel openModel(File model, boolean createBackup) {

		error.clear();
		if (!model.exists()) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addMessage(Messages.getString("FactoryAccess.0")); //$NON-NLS-1$
			return null;
		}
		if (model.length() == 0) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addMessage(Messages.getString("FactoryAccess.1")); //$NON-NLS-1$
			return null;
		}
		EditableModel edModel = null;
		try {
			SourceModel sourceModel = null;
			String filename = model.getCanonicalPath();
			String modelID = manager.translateFilenameToModelID(filename, true);
			if (modelID != null) {
				sourceModel = manager.load(modelID);
			}
			else if (allowFileOverride) {
				FileModelManager fManager = (FileModelManager) manager;
				sourceModel = fManager.backDoorLoad(filename);
			}
			if (sourceModel != null) {
				sourceModel = (SourceModel) sourceModel.clone();
				edModel = new EditableModel(sourceModel);
			}
			else {
				String extStrPattern = Messages.getString("FactoryAccess.2"); //$NON-NLS-1$
				String extStrMessage = StringUtil.printf(extStrPattern, FileModelManager.getRootModelDirName());
				error.setError(FactoryAccessError.ERR_MODEL_OPEN);
				error.addMessage(extStrMessage);
			}

		} catch (ExceptionInInitializerError e) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(e.getException());
			error.addThrowable(e);
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(t);
		}
		if (edModel != null) {
			editableModel = edModel;
			if (createBackup) {
				createModelBackup(model);
			}
		}
		return edModel;

	}

	/**
	 * Used when valvatia.location.models.backup.path is not set: <homedir>/factory/bak/models.
	 */
	private static final String DEFAULT_MODELS_BACKUP_PATH =
		BSConfig.getHomedir() + File.separator +
		"factory" + File.separator + "bak" + File.separator + "models";
	/**
	 * Copies the file to the same relative path under the backup root, but only when the file lies
	 * inside the models root. Example: with root /m and file /m/a/b.tpl, the qualified name is
	 * a/b.tpl and the copy goes to <backup root>/a/b.tpl, creating <backup root>/a first. Any
	 * exception is printed and swallowed, so a failed backup never fails the open.
	 */
	private void createModelBackup(File inputFile) {
		try {
		 //if there is no path or it is outside the models root, just return without doing anything
		 String filePath= inputFile.getCanonicalPath();
		 if (filePath == null) return;
		 
		 String modelsRootPath = BSConfig.getProperty("valvatia.location.models.path");
		 File modelsRootDir = new File(modelsRootPath);
		 modelsRootPath = modelsRootDir.getCanonicalPath();
		 // Appending the separator stops a sibling such as /m2/x from matching the root /m.
		 if (!filePath.startsWith(modelsRootPath + File.separator)) return;
		 
		 //now create that path underneath the backup dir
		 //get the qualified model name
		 String qualModelName = filePath.substring(modelsRootPath.length() + 1);
		 
		 //get the path to the backup directory
		 String bakRootPath = BSConfig.getProperty("valvatia.location.models.backup.path",
				 DEFAULT_MODELS_BACKUP_PATH);
		 
		 //create the backup copy under the backup root directory
		 //first see if a path exists there, if not, create it before writing the file
		 String bakFilePath = bakRootPath + File.separator + qualModelName;
		 // Everything before the last separator is the directory that must exist before the
		 // FileWriter can create the file.
		 String bakDirPath =
			 bakFilePath.substring(0, bakFilePath.lastIndexOf(File.separatorChar));
		 File bakDir = new File(bakDirPath);
		 if (bakDir != null && !bakDir.exists()) {
			 //create the backup directory (and all parent dirs as needed)
			 bakDir.mkdirs();
		 }
		 //START COPY SOURCE
		 File bakFile = new File(bakFilePath);
	        FileReader  in  = new FileReader(inputFile);
	        FileWriter  out = null;
	        try {
	        out = new FileWriter(bakFile);
	        int c;
	        while ((c = in.read()) != -1)
	          out.write(c);
	        } finally {
	          try {
	            in.close();
	          } finally {
	            if (out != null) out.close();
	          }
	        }
		 //END COPY SOURCE
		} //try 
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setEditableModel(EditableModel em) {
		editableModel = em;
	}

	public EditableModel getEditableModel() {
		return editableModel;
	}

	/**
	 * Only SecurityException is turned into a false result with ERR_MODEL_DELETE; an IOException
	 * from the manager propagates to the caller.
	 */
	public boolean deleteModel(String modelID) throws SecurityException, IOException {
		boolean retval = true;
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
	 * Saves a clone of the current model's source; an IOException gives false with ERR_MODEL_SAVE.
	 */
	public boolean saveModel() {
		boolean retval = true;
		error.clear();
		try {
			manager.save((SourceModel) editableModel.getSourceModel().clone());
		} catch (IOException e) {
			error.setError(FactoryAccessError.ERR_MODEL_SAVE);
			error.addThrowable(e);
			retval = false;
		}
		return retval;
	}

	/**
	 * A mapped destination is saved through the manager and then saved again by
	 * performSpecialGeneration; an unmapped one is written directly only when overrides are
	 * allowed. On success editableModel wraps the returned model. An unmapped path without
	 * override gives ERR_MODEL_SAVE with no message.
	 */
	public boolean saveAsModel(File dest) {
		boolean retval = true;
		error.clear();
		try {
			SourceModel sourceModel = null;
			String modelID = manager.translateFilenameToModelID(dest.getCanonicalPath(), false);
			if (modelID != null) {
				sourceModel = manager.saveAs(editableModel.getSourceModel(), modelID);
				performSpecialGeneration(sourceModel);
			}
			else if (allowFileOverride) {
				FileModelManager fManager = (FileModelManager) manager;
				sourceModel = fManager.backDoorSave(dest.getCanonicalPath(), editableModel.getSourceModel());
			}
			if (sourceModel != null) {
				editableModel = new EditableModel(sourceModel);
			}
			else {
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
	 * Starts from the template, or from an empty model when the ID is null or the template does
	 * not load, then stores it at dest the same way saveAsModel does. editableModel is cleared
	 * first, so an early failure returns null. If performSpecialGeneration throws after saveAs
	 * returned, the error is set but the saved model is still wrapped and returned.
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
			String modelID = manager.translateFilenameToModelID(dest.getCanonicalPath(), false);
			if (modelID != null) {
				sourceModel = manager.saveAs(sourceModel, modelID);
				performSpecialGeneration(sourceModel);
			}
			else if (allowFileOverride) {
				FileModelManager fManager = (FileModelManager) manager;
				sourceModel = fManager.backDoorSave(dest.getCanonicalPath(), sourceModel);
			}
			else {
				error.setError(FactoryAccessError.ERR_MODEL_CREATE);
				sourceModel = null;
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
	 * Loads the JDBC drivers, then saves the model through the manager again; a null model only
	 * loads the drivers.
	 */
	void performSpecialGeneration(SourceModel sourceModel)
		throws IOException
	{
		//models may use JDBC data sources, so the driver classes named in the
		//property jdbc.drivers (separated by colons) are loaded before saving.
		primeTheJDBCDriverManager();
		if (sourceModel != null) {
			manager.save(sourceModel);
		}
		
	}

	/**
	 * Always reports ERR_URL_RUN and returns null.
	 */
	String getRunURL(String profileName, String action) {
		error.clear();
		error.setError(FactoryAccessError.ERR_URL_RUN);
		error.addMessage(Messages.getString("FactoryAccess.3")); //$NON-NLS-1$
		return null;
	}

	public String getHelpURL(String helpFile) {
		error.clear();
		while (helpFile.startsWith("/")) {
			helpFile = helpFile.substring(1);
		}
		if (htmlDirectory == null) {
			// Reloads the root if it is null, so the path below never begins with the text "null".
			htmlDirectory = BSConfig.getHtmlRootDir();
		}
		String path =  htmlDirectory + "/" + helpFile;
		if (new File(helpFile).exists()) {
				path = helpFile;
		}
		else {
		//the html root doc must be referenced with a triple forward slash after file:
		//file:///d:/path/to/file
			// an anchor tag follows the file name as #tag; strip it for the existence check
			String testpath = path;
			int poundsign = testpath.indexOf('#');
			if (poundsign != -1) {
				testpath = testpath.substring(0,poundsign);
			}
			if (!new File(testpath).exists()) {
				String extStrPattern = Messages.getString("FactoryAccess.4"); //$NON-NLS-1$
				String extStrMessage = StringUtil.printf(extStrPattern, helpFile, path);
				error.setError(FactoryAccessError.ERR_NO_HELPFILE);
				error.addMessage(extStrMessage);
				return defaultHelpPage;
			}
		}
		return "file:///" + path;
	}

	public Iterator getBuilderDefs(String domain) {
		error.clear();
		try {
			// The result of this first call is discarded; it runs only for its effect on the
			// manager before the domain lookup.
			BuilderManager.getManager().getBuilderDefs(true);
			return BuilderManager.getManager().getBuilderDefs(domain);
		} catch (ExceptionInInitializerError e) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(e.getException());
			error.addThrowable(e);
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(t);
		}
		// An empty iterator lets callers loop without a null check; the error object still shows
		// the failure.
		return new ArrayList().iterator();
	}

	public BuilderDef getBuilderDef(String builderDefId) {
		error.clear();
		try {
			BuilderManager.getManager().getBuilderDefs(true);
			// Failures are recorded under ERR_MODEL_OPEN and give a null result.
			return BuilderManager.getManager().getBuilderDef(builderDefId);
		} catch (ExceptionInInitializerError e) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(e.getException());
			error.addThrowable(e);
		} catch (Throwable t) {
			error.setError(FactoryAccessError.ERR_MODEL_OPEN);
			error.addThrowable(t);
		}
		return null;
	}

	public GenContainer generate(ProfileData profileData) {
	    error.clear();
	 	
	    primeTheJDBCDriverManager();
    	
	    GenContainer result = null;
	    
	    try {
			// A null editableModel causes an exception here, which the catch turns into
			// ERR_MODEL_GENERATION and a null result.
			result = GenerationManager.generate(editableModel.getSourceModel(), profileData, true);	
	 	} catch (Throwable t) {
	 		error.setError(FactoryAccessError.ERR_MODEL_GENERATION);
			error.addThrowable(t);
		}
	 	
	    return result;
	}
	
	
	//
	// ************start of profile set code
	//

	
	public EditableProfileSet getProfileSet(String profileName) {
		error.clear();
		EditableProfileSet es = null;
		try {
            ProfileSet ps = getProfileSetStorageManager().getProfileSet(profileName);  
            // The snapshot is cloned after the values are calculated, so profilesHaveChanged
            // compares like with like.
            ps.calculateProfileValues(true);
            unmodifiedProfileSet = (com.valvatia.profiles.ProfileSet) ps.clone();
			es = new EditableProfileSet(ps);
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_OPEN);
			error.addThrowable(e); 
			es = null;
		}
		return es;
	}
	
	/**
	 * The flag is set on each instance before loading begins, so a driver that fails to load is
	 * not retried by the same instance.
	 */
	private boolean primedJDBCDrivers = false;
	private void primeTheJDBCDriverManager() {
		//loads each driver class named in jdbc.drivers once, so that
		//the drivers register themselves with the DriverManager
	 	if (primedJDBCDrivers) return;
	 	primedJDBCDrivers = true;
	   String s = System.getProperty("jdbc.drivers");
	   if (s == null) return;
	   // Splits jdbc.drivers on colons, so "a.Driver:b.Driver" gives two Class.forName calls; a
	   // failing name is printed and the loop moves on to the next.
	   StringTokenizer st = new StringTokenizer(s, ":");
	   while (st.hasMoreTokens()) {
	   	String name = st.nextToken();
	   	try {
			Class test = Class.forName(name);
			if (test != null) {
				System.out.println(test.toString());
			}
	   	} catch (Throwable t) {
	   		t.printStackTrace();
	   	}
	   }
	}

	public ProfileSetStorageManager getProfileSetStorageManager() {
		// The static storage manager is created on first use by any instance, and the user.name
		// value from that moment is used for the whole JVM.
		if (profileStorage == null) {
		    primeTheJDBCDriverManager();
			profileStorage = new ProfileSetStorageManager(System.getProperty("user.name"));
		}
		return profileStorage;
	}
	
        private static ProfileSetStorageManager profileStorage = null;

	/**
	 * Orders names without regard to case and breaks ties by exact comparison. So "ABC" and "abc"
	 * are both kept, "ABC" first, while exact duplicates collapse in a TreeSet. Any throwable,
	 * such as a null name, compares as equal.
	 */
	static class ProfileSetListItem implements Comparable {
		String name;

		ProfileSetListItem(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
		public int compareTo(Object o) {
			try {
				int i = name.compareToIgnoreCase(((ProfileSetListItem) o).name);
				if (0 == i) {
					i = name.compareTo(((ProfileSetListItem) o).name);
				}
				return i;
			} catch (Throwable t) {
				return 0;
			}
		}
	}
	/**
	 * Loads every stored set in name order. Any failure discards the whole list and returns null,
	 * attaching the name of the last description read.
	 */
	public List getProfileSets() {
		error.clear();
		List editablesets = new ArrayList();
		EditableProfileSet es = null;
		ProfileSetDescription desc = null;
		try {
			List list = getProfileSetStorageManager().getProfileSetDescriptions();
			TreeSet set = new TreeSet();
			for (int i = 0; i < list.size(); i++) {
				desc = (ProfileSetDescription) list.get(i);
				set.add(new ProfileSetListItem(desc.getName()));
			}
			Iterator it = set.iterator();
			while (it.hasNext()) {
				ProfileSetListItem item = (ProfileSetListItem) it.next();
				ProfileSet ps = getProfileSetStorageManager().getProfileSet(item.toString());
				es = new EditableProfileSet(ps);
				editablesets.add(es);
			}
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_OPEN);
			error.addThrowable(e);
			if (desc != null) {
				error.addMessage(desc.getName());
			}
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

	
	
	/**
	 * Passes the snapshot and the force flag to the storage manager. ProfileSetChangedException
	 * gives ERR_PROFILESET_CHANGED; any other exception gives ERR_PROFILESET_SAVE. After a
	 * successful save the snapshot is refreshed from a clone of the saved set.
	 */
	public boolean saveProfileSet(EditableProfileSet profileSet, boolean forceChangeOvewrite) {
		error.clear();

		boolean retval = true;
		try {
			getProfileSetStorageManager().saveProfileSet(profileSet, unmodifiedProfileSet, forceChangeOvewrite);
			unmodifiedProfileSet = (ProfileSet) profileSet.clone(); // copy any changes we just made.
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

	/**
	 * Does not clear the error before the existence check, so an earlier message stays with
	 * ERR_PROFILESET_EXISTS. The name is changed on the caller's object before saving, and a null
	 * description keeps the existing one.
	 */
	public boolean saveProfileSetAs(
		EditableProfileSet profileSet,
		String name,
		String description, boolean forceChangeOverwrite) {
		//check to see if the name already exists, if so, return false
		if (getProfileSetStorageManager().doesProfileSetExist(name)) {
			error.setError(FactoryAccessError.ERR_PROFILESET_EXISTS);
			return false;
		} //if exists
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
			// A false result from the storage manager sets ERR_PROFILESET_DELETE with no throwable
			// attached.
			retval = getProfileSetStorageManager().removeProfileSet(profileName);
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

	public EditableProfileSet createProfileSet(String shortName, String desc, String parent) {
	    return createProfileSet(shortName, desc, parent, true);
	}
	
	/**
	 * With a null or empty parent, builds a set with a single "Default" profile and the configured
	 * selection handler, or "Explicit Handler" when none is set. Otherwise it clones the stored
	 * parent. It saves with no snapshot and no force only if saveAfterCreate is set. An existing
	 * name gives null with ERR_PROFILESET_EXISTS.
	 */
	public EditableProfileSet createProfileSet(String profileSetName, String desc, String parent, boolean saveAfterCreate) {
		error.clear();

		EditableProfileSet es = null;
		try {
			if (getProfileSetStorageManager().doesProfileSetExist(profileSetName)) {
				error.setError(FactoryAccessError.ERR_PROFILESET_EXISTS);
				es = null;
			} else {
				ProfileSet psNewSet = null;
				if (parent == null || parent.equals("")) {
					psNewSet = new ProfileSet();
					Profile defaultProfile = new Profile("Default");
					psNewSet.addProfile(defaultProfile);
					String defaultHandler = BSConfig.getProperty("valvatia.profiles.default.selection.handler");
					if (defaultHandler == null || defaultHandler.length() == 0) {
						defaultHandler = "Explicit Handler";
					}
					psNewSet.setProfileSelectionClass(defaultHandler);
				} else {
					ProfileSet psParent = getProfileSetStorageManager().getProfileSet(parent);
					psNewSet = (ProfileSet) psParent.clone();
				}//if parent null
				psNewSet.setName(profileSetName);
				psNewSet.setDescription(desc);
				if (saveAfterCreate) {
				    getProfileSetStorageManager().saveProfileSet(psNewSet, null, false);
				}
				es = new EditableProfileSet(psNewSet);
			}
		} catch (Exception e) {
			error.setError(FactoryAccessError.ERR_PROFILESET_CREATE);
			error.addThrowable(e);
			es = null;
		}
		return es;
	}

	public void renameProfile(String profileSetName, String profileName, String newName) {
		// The error is neither cleared nor set here; exceptions from the storage manager reach the
		// caller.
		getProfileSetStorageManager().renameProfile(profileSetName, profileName, newName);
	}

	

	/**
	 * Returns true if the given profile set differs from the profile set
	 * as it was last loaded or saved.
	 */
	public boolean profilesHaveChanged(EditableProfileSet profileSet) {
		boolean retval = false;
		if (profileSet == null) {
			return false;
		} else {
			// Before any load or save the snapshot is null, so any non-null set counts as changed.
			if (!profileSet.equals(unmodifiedProfileSet)) {
				retval = true;
			}
		}
		return retval;
	}

	List getRelatedProfileSets() {
		error.clear();
		// Always reports ERR_PROFILESET_RELATED and returns null.
		error.setError(FactoryAccessError.ERR_PROFILESET_RELATED);
		error.addMessage(Messages.getString("FactoryAccess.3")); //$NON-NLS-1$
		return null;
	}

	//
	// *** end of profileset code
	//
	public FactoryAccessError getError() {
		return error;
	}

	/**
	 * Opens a template, generates with null profile data, lists builder calls and WebApp builder
	 * definitions, then loads a profile set, adds a model, renames it and saves it with force.
	 */
	static void main(String[] args) {
		FactoryAccess fa = new FactoryAccess();
		EditableModel model = fa.openModel(new File("T:/newdev/factory/J2EERoot/WEB-INF/templates/HelloWebApp.tpl"));
		if (model == null) {
			System.out.println(fa.getError());
		} else {
			GenContainer c = fa.generate(null);
			System.out.println("GenContainer: " + c);
			Iterator i = model.getBuilderCallList().builders();
			while (i.hasNext()) {
				System.out.println("Builder call id: " + ((BuilderCall) i.next()).getBuilderCallID());
			}

		}
		Iterator i = fa.getBuilderDefs("WebApp");
		while (i.hasNext()) {
			System.out.println("BuilderDef: " + ((BuilderDef) i.next()).getID());
		}
		EditableProfileSet eps = fa.getProfileSet("com.valvatia.profileset.profileselect");
		if (eps == null) {
			System.out.println(fa.getError());
		} else {
			i = eps.getProfiles();
			while (i.hasNext()) {
				System.out.println("Profile: " + ((Profile) i.next()).getName());
			}
			eps.addModel("foo");
			eps.setName("com.valvatia.profileset.profileselectx");
			if (!fa.saveProfileSet(eps, true)) {
				System.out.println(fa.getError());
			}
		}
	}
}
