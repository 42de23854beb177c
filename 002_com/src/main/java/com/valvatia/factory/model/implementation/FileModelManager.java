package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * This class is an implementation of a ModelManager which stores its
 * models on the local file system.
 * 
 */
public class FileModelManager extends SourceModelManager
{
	/**
	 * A collection of roots directories, seperated by semicolons.
	 */
	private String rootDirName = null;
	/**
	 * Static, so each constructed manager overwrites it. Levels: >0 stack traces, >1 scan logging,
	 * >=3 load logging, >=4 dumps model contents.
	 */
	private static int dumpInfoLevel = 0;
	public static final String MODELEXTENSION = ".model";
	public static final String OLDMODELEXTENSION = ".bowmodel";
	public static final int EXT_LENGTH =  MODELEXTENSION.length();
	public static final int OLDEXT_LENGTH = OLDMODELEXTENSION.length();	
	
	/***
	 * type Map<String, FileModelContainer>
	 */
	protected HashMap<String, FileModelContainer> fileMap = new HashMap<String, FileModelContainer>();

	/**
	 * Returned as the live set, not a copy.
	 */
	protected Set<String> derivableStartingTemplates = new HashSet<String>();	
	protected boolean mustTranslateSlashes = true;
	
	
	@Override
	public Collection<String> getDerivableStartingTemplates()
	{    
	return derivableStartingTemplates;
	}
	
	public FileModelManager()
	{
		dumpInfoLevel = BSConfig.getPropertyInt("valvatia.location.models.dumpInfoLevel", 1);
		
		// determine the root directory where models are loaded from
		rootDirName = getCurrentRootDirectory();

		// make sure there's a path separator on the end of the name
		if (!rootDirName.endsWith(File.separator))
		{
			rootDirName += File.separator;
		}
		
		if (File.pathSeparatorChar == '/')
			mustTranslateSlashes = false;		
	}
	
	
	public static String getRootModelDirName()
	{
		return getFirstPathElement(getCurrentRootDirectory());
	}
	
	/**
	 * Overrides this method in order to keep track of models
	 * loaded from URLs.
	 */
	@Override
	public SourceModel loadInternal(String modelID)
	{	
		if (dumpInfoLevel>=3) System.out.println("Loading Model " + modelID);
	
		SourceModel result = null;
		// A known container is used under its own lock. An unknown ID goes through the
		// synchronized loadFromFile, which checks the map again.
		FileModelContainer container;
		synchronized (this)
		{
			container = fileMap.get(modelID);
		}

		// if the container already exists, get the model from that
		if (container != null) 
		{
			synchronized (container)
			{
				result = container.getSourceModel();
			}
		} 
		else
		{
			// see if we can figure out the filename
			String filename = translateModelIDToFilename(modelID, true);
			// Null when no model file exists for the ID, so the result is null too.
			if (filename != null)
			{
				result = loadFromFile(modelID, filename);
			}
		}
		
		if (dumpInfoLevel>=4)
		{
			if (result == null)
				System.out.println("Model not found!");
			else
			{
				System.out.println("Model contents");
				System.out.println(result.getXml().toString());
			}
		} 
		return result;
	}	

	/**
	 * Loads a model directly from a file and puts the result into
	 * the master hashtable as if it were part of a global model set
	 * on the VFS.
	 *
	 */	
	public synchronized SourceModel loadFromFile(String modelID, String filename)
	{			
		SourceModel result = null;
		
		// Rechecked under the manager lock so two threads loading the same new ID share one
		// container.
		FileModelContainer container = fileMap
			.get(modelID);

		if (container != null)
			result = container.getSourceModel();
		else
		{
			container = new FileModelContainer(filename, modelID);
			result = container.getSourceModel();		
			addContainer(modelID, container);
		}
		return result;
	}
	
	/*
	 *  returns a SourceModel that's not in the filemodelmanager, only use when
	 * doing discoveries
	 */
	public SourceModel backDoorLoad(String filename){
		SourceModel result = null;
		
		// Files under a root go through the normal cached path. Files outside every root get a
		// throwaway container with a null ID, which is neither added to fileMap nor cached in
		// ModelIxmlCache.
		String modelID = translateFilenameToModelID(filename, false);
		if (modelID != null) {
			result = loadInternal(modelID);
		}else{
			FileModelContainer container = new FileModelContainer(filename, (String)null);
			result = container.getSourceModel();
		}
		return result;
	}
	/*
	 *  saves the  model that's not in the filemodelmanager, only use when
	 * doing discoveries
	 */
	public SourceModel backDoorSave(String filename, SourceModel model) throws IOException{
		SourceModel result = null;
		String modelID = translateFilenameToModelID(filename, false);
		// Inside a root the model is saved under the ID derived from filename, so that file is
		// written even when the model's own getModelID() differs.
		if (modelID != null) {
			saveAsInternal(model, modelID);
			result = model;
		}else{
			FileModelContainer container = new FileModelContainer(filename, model.getModelID(), model);
			container.saveInternal();
			result = model;
		}
		return result;
	}
	
	public SourceModel backDoorSaveAs(String filename, SourceModel model, String newModelID) throws IOException {
		SourceModel result = null;
		String modelID = translateFilenameToModelID(filename, false);
		// newModelID is used only for files outside every root. Inside a root the ID derived from
		// filename decides where the model is saved.
		newModelID = cleanUpModelID(newModelID);		
		if (modelID != null) {
			saveAsInternal(model, modelID);
			result = model;
		}else{			
			FileModelContainer container = new FileModelContainer(filename, newModelID, model);
			container.saveInternal();
			result = model;			
		}
		return result;
	}
	
	
	
	private synchronized void addContainer(String modelID, FileModelContainer container)
	{
		fileMap.put(modelID, container);
	}

	
	@Override
	public String translateModelIDToFilename(String modelID, boolean shouldExist)
	{
		modelID = cleanUpModelID(modelID);
		if (modelID == null)
			return null;
		
		String result = null;
		File file = null;
		
		// With several roots, the first root where the file exists wins. If none has it, the first
		// root's path is used. Example: roots "a;b" and ID "x/y" found in neither gives
		// "a/x/y.model".
		if (rootDirName.indexOf(';') >= 0)
		{
			// there are multiple roots defined, so search them in order to 
			// find the one that exists, or failing that, find the virtual root
			// for this model name
			String modelPath = StringUtil.strcat(modelID, MODELEXTENSION);

			StringTokenizer st = new StringTokenizer(rootDirName, ";", false);
			while (st.hasMoreTokens())
			{
				String baseDirectoryName = st.nextToken();
				File baseDirectory = new File(baseDirectoryName);
				File modelFile = new File(baseDirectory, modelPath);
				if (file == null)
					file = modelFile;

				if (modelFile.exists())
				{
					file = modelFile;
					break;
				}
			}
			if (file != null)
				result = file.getPath();
			
		}
		else
		{
			// build the filename from the root directory and the modelID
			result = StringUtil.strcat(rootDirName, modelID, MODELEXTENSION);
		}

		if (mustTranslateSlashes && result != null)
		{
			result = result.replace('/', File.separatorChar);
		}
		
		// With shouldExist, a missing file gives null. Otherwise the canonical path is returned.
		if (shouldExist)
		{
			if (file == null) 
				file = new File(result);
			
			try
			{
				result = file.getCanonicalPath();
			}
			catch (Exception e)
			{
				if (dumpInfoLevel > 0) e.printStackTrace();
			}
			if (!file.exists())
			{
				result = null;
			}
			else
			{
				// if the filenames don't match exactly, return null.
				// XXX consider not doing this if the underlying OS
				// is case-insensitive
				try
				{
					String filename = file.getCanonicalFile().getName();
					if (!filename.equals(file.getName()) && filename.equalsIgnoreCase(file.getName()))
					{
						result = null;
					}
				}
				catch (IOException ex)
				{
					throw new WrappedException(ex);
				}
			}
		}
		return result;
	}

	/**
	 * Both the file and each root are made canonical. The root prefix and a ".model" or
	 * ".bowmodel" suffix are stripped, and separators become '/'. Example: root "/m" and
	 * "/m/a/b.model" give "a/b". Other extensions give null.
	 */
	@Override
	public String translateFilenameToModelID(String filename, boolean shouldExist)				{
		File file = new File(filename);
		
		try
		 {		 	
			filename = file.getCanonicalPath();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		String result = null;
		
		String [] rootDirs = StringUtil.tokenize(rootDirName, ";", false);

		// The loop does not stop at a match, so a later matching root overrides an earlier one.
		for (int i = 0; i < rootDirs.length; i++)
		{
			String rootDir = rootDirs[i];
			// strip the root directory off of the filename to come up
			// with the modelID
			try
			{
				rootDir = (new File(rootDir)).getCanonicalPath();
			}
			catch (Exception e)
			{
				if (dumpInfoLevel > 0) e.printStackTrace();
			}	
			// The trailing separator keeps root "/m" from matching "/models/x.model".
			rootDir = rootDir + File.separatorChar;
	
			if (!shouldExist || file.exists()) 
			{
				if (filename.startsWith(rootDir))
				{
					int rootLength = rootDir.length();
					String testFilename = filename;
					// strip .model from the filename
					int len = 0;
						if (testFilename.endsWith(MODELEXTENSION))
							len = EXT_LENGTH;
						else if (testFilename.endsWith(OLDMODELEXTENSION))
							len = OLDEXT_LENGTH;
					if (len != 0) {
						result = filename.substring(rootLength, filename.length() - len);
						if (mustTranslateSlashes)
						{
							result = result.replace(File.separatorChar, '/');
						}
					}
				}
			}
		}
		return result;
	}
	

	@Override
	public boolean deleteInternal(String modelID) throws SecurityException, IOException
	{
		boolean isDeleted = deleteSourceModelFromModelID(modelID);
		
		return isDeleted;
	}
	
	@Override
	public void saveInternal(SourceModel src) throws IOException
	{
		String modelID = src.getModelID();
		saveSourceModelToModelID(src, modelID);
	}

	@Override
	public SourceModel saveAsInternal(SourceModel src, String modelID) throws IOException
	{
		SourceModel result = null;
		if (src instanceof ServerXmlSourceModel)
		{
			result = new ServerXmlSourceModel((ServerXmlSourceModel) src, modelID);
		}
		else
		{ 
			result = new XmlSourceModel(src, modelID);
		}
		saveSourceModelToModelID(result, modelID);
		return result;

	}
 	
	private boolean deleteSourceModelFromModelID(String modelID)throws SecurityException, IOException{
		
		FileModelContainer container = null;
		boolean isDeleted = false;
		
		// The container is removed before the check. An ID never loaded or scanned throws even if
		// its file exists on disk.
		synchronized (this)
		{
			container = fileMap.remove(modelID);
		}
	
		if (container == null) {
			throw new IOException("No model with ID " + modelID + " found on disk.");
			
		}
		
		// If the file is already gone, null is passed and deleteSourceModel returns false.
		String fileName = translateModelIDToFilename(modelID, true);
		
		isDeleted = container.deleteSourceModel(fileName);

		
		return isDeleted;
	}
	
	
	private void saveSourceModelToModelID(SourceModel src, String modelID) throws IOException
	{
		FileModelContainer container;
		synchronized (this)
		{
			container = fileMap.get(modelID);
		}

		// A new container targets a file that may not exist yet (shouldExist false). An existing
		// container gets the model swapped in, with file-date checks off until the save.
		if (container == null)
		{
			String filename = translateModelIDToFilename(modelID, false);
			container = new FileModelContainer(filename, modelID, src);
			addContainer(modelID, container);
		}
		else
		{
			container.setSourceModel(src);
		}
		container.saveInternal();
	}

	/**
	 * Returns true if a model file exists for the given model ID.
	 */
	@Override
	protected boolean modelExistsInternal(String modelID)
	{
		String filename = translateModelIDToFilename(modelID, true);
		return filename != null;
	}

	
	@Override
	protected Long getVersionKeyInternal(String modelID)
	{
		Long result = null;
		
		// The version key is the file's last-modified time, or null when no file exists.
		String filename = translateModelIDToFilename(modelID, true);

		if (filename != null)
		{
			File file = new File(filename);
			long lastModifiedTime = file.lastModified();
			result = new Long(lastModifiedTime);
		}

		return result;
	}

	@Override
	public SourceModel createEmptyModel()
	{
		return new XmlSourceModel(null);
	}
	
	@Override
	public SortedSet<String> getAllModelIDs()
	{
		// The result also holds IDs loaded earlier whose files may since have been removed.
		scanModels();

		SortedSet<String> result = new TreeSet<String>();
		synchronized (this)
		{
			result.addAll(fileMap.keySet());
		}
		return result;
	}

	@Override
	protected void scanModels()
	{
		try
		{
			String[] rootDirs = StringUtil.tokenize(rootDirName, ";", false);

			// An exception in one root ends the scan for all roots after it.
			for (int i = 0; i < rootDirs.length; i++)
			{
				scanModels(new File(rootDirs[i]), "");
			}

		}
		catch (Exception ex)
		{
			if (dumpInfoLevel > 0) System.out.println("Model Path Directory unavailable " + rootDirName);
		}
		
	}

	/**
	 * Scan the specified directory and sub directories looking for model files and adding them to the collection			
	 * Models are stored using .model extension.				
	 *			
	 */
	private void scanModels(File dir, String path) 
	{
		if (dumpInfoLevel > 1) System.out.println("---- Searching for Models in " + path);
		
		File [] children = dir.listFiles();
		if (children == null)
			return;
		for (int i = 0; i < children.length; i++) 
		{
			File child = children[i]; 
			String name;
			
			if (path.length() == 0)
				name = child.getName();
			else
				name = StringUtil.strcat(path, "/", child.getName());
			
			if (child.isDirectory()) 
			{
				scanModels(child, name);
			}
			else
			{
				// Only ".model" files are picked up here, not ".bowmodel".
				if (name.endsWith(FileModelManager.MODELEXTENSION))
				{
					name = name.substring(0, name.length() - EXT_LENGTH);
					addModel(child, name);
				}
			}
		}
	}

	@Override
	protected void processAllModels() {
		super.processAllModels();
	}
	
	@Override
	protected boolean isProcessingModels() {
		return super.isProcessingModels();
	}
	
	private void addModel(File modelFile, String modelID)						
	{
			
		try {
			if (dumpInfoLevel > 1) System.out.println("*** Located Model: " + modelID);
								
			// An existing container is kept so a model it already holds survives a rescan. A
			// failure on one model is logged and the scan goes on.
			FileModelContainer container;
			synchronized (this) {
			container = fileMap.get(modelID);
			
			if (container == null) {
				container = new FileModelContainer(modelFile.getAbsolutePath(), modelID);
				fileMap.put(modelID, container);
			}
			}
			
			processModel(modelID);
		} catch (Exception ex) {
			
			if (dumpInfoLevel > 0) 
				System.out.println("Problem with model ID " + modelID + "   File " + modelFile + " \n"+ ex.getMessage());
		}
	}
	
	static String getCurrentRootDirectory(){
		// A null or empty property falls back to <homedir>/models. Both slash kinds are turned
		// into the platform separator.
		String rootDirName = BSConfig.getProperty("valvatia.location.models.path",
				null);
		
		if (rootDirName == null || rootDirName.length() == 0)
		{
			rootDirName = BSConfig.getHomedir() + File.separator + "models";
		}
		
		rootDirName = rootDirName.replace('\\', File.separatorChar);
		rootDirName = rootDirName.replace('/', File.separatorChar);
		return rootDirName;
	}
	private static String getFirstPathElement(String path){
		 String[] paths;
		 // Example: "a;b" gives "a". A string starting with ';' fails indexOf > 0 and is returned
		 // whole.
		 if(path != null && path.length() != 0 && path.indexOf(';') > 0){
		    paths = StringUtil.tokenize(path, ";", false);
			//take first path element
		    
			return paths[0];
		}
		else return path;		
		
		
	}
	
	@Override
	protected void shutdownModelManager() {
		fileMap.clear();
	}

}
