package com.valvatia.factory.model;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;

/**
 * An abstract class that defines how models are retrieved, saved, loaded, and
 * managed. SourceModelManager is meant to be sub-classed to create different
 * implementations of a model manager. A configuration property specifies
 * the one SourceModelManager implementation used.
 * 
 */
public abstract class SourceModelManager implements ObjectLifeCycleHandler.ShutdownAwareObject
{
    private static final String SHUTDOWN_AWARE_CACHE = "valvatia.cache.shutdownAware"; //$NON-NLS-1$
    
    private static final boolean enableDiagnostics =
        BSConfig.getPropertyBoolean("valvatia.factory.modelManager.enableDiagnostics"); //$NON-NLS-1$

    /**
     * Base constructor initializes the model processors.
     */
    protected SourceModelManager()
    {
        // Runs in the base constructor, so it happens before any subclass fields are initialized.
        initializeModelProcessors();
    }
        
    /**
     * Method to implement to search through all existing models.
     * Called when the manager is initialized and when all models are reprocessed.
     */
    protected abstract void scanModels();

    /**
     * Load the SourceModel from XML or some other storage.
     * 
     * @param modelID  ID for the SourceModel
     * @return source model object
     * 
     */
    protected abstract SourceModel loadInternal(String modelID);
    
    /**
     * Save the SourceModel as XML or some other storage
     * 
     * @param src SourceModel to save
     */
    protected abstract void saveInternal(SourceModel src) throws IOException;
    
    /**
     * Save the SourceModel with a different name as XML or some
     * other storage
     * 
     * @param src      the SourceModel to save
     * @param modelID  the new name of the model
     * 
     * @return the new model
     */
    protected abstract SourceModel saveAsInternal(SourceModel src, String modelID) throws IOException;
    
    /**
     * Delete the model from internal storage.
     * 
     * @param modelID the name of the model to delete
     * @return true if the model was deleted
     * 
     * @throws SecurityException
     * @throws IOException
     * 
     */
    protected abstract boolean deleteInternal(String modelID) throws SecurityException, IOException;
    
    /**
     * Returns a key that identifies the current version of the specified model.
     * For example, if the storage format is XML and models were persisted as files,
     * the file's timestamp could be used as key.
     * @param modelID
     * @return the version key of the model
     */
    protected abstract Long getVersionKeyInternal(String modelID);

    
    /**
     * Return true if and only if the named model exists.
     * 
     * @param modelID the name of the model that you want to test for.
     * 
     * @return true if the model exists
     */
    protected abstract boolean modelExistsInternal(String modelID);
    
    /**
     * Creates an empty SourceModel object to be filled.
     * @return SourceModel Created empty source model object.
     */
    public abstract SourceModel createEmptyModel();
    
    /**
     * Retrieve a list of all model IDs.
     * 
     * @return SortedSet The set of all model IDs in alphabetical order.
     */
    public abstract SortedSet<String> getAllModelIDs();
 
    /**
     * Translates external filename to an internal model ID.
     * 
     * @param filename
     * @param stripSuffix
     * @return the model ID
     */
    public abstract String translateFilenameToModelID(String filename, boolean stripSuffix);
    
    /**
     * Translates a model ID to an external filename.
     * @param modelID  the name of the model
     * @param addSuffix  true if you want to add the file suffix to the end of the filename
     * 
     * @return  the actual filename on the system
     */
    public abstract String translateModelIDToFilename(String modelID, boolean addSuffix);

    /**
     * Returns a collection of model IDs representing models that can be used
     * as starting templates. The base implementation returns an empty collection.
     * 
     * @return the collection of model IDs
     */
    public Collection<String> getDerivableStartingTemplates()
    {
        return Collections.emptyList();
    }
    
    /**
     * Loads a model with the specified id.
     * @return the loaded document.
     */
    public SourceModel load(String modelID)
    {
        return load(modelID, null);
    }

    /**
     * Loads a model with the specified id. If the modelID is relative then
     * it is construed relative to the specified reference model
     * @return the loaded document.
     */
    public SourceModel load(String modelID, String referenceModel)
    {   
        // Cleaning comes first so that a backslash form such as "..\\m" is seen as relative.
        modelID = cleanUpModelID(modelID);
        
        // Only IDs starting with "." are resolved, and only when a reference model is given.
        if (modelID.startsWith(".") && referenceModel != null) //$NON-NLS-1$
        {
            modelID = resolveRelativeModelID(referenceModel, modelID);
        }
        
        return loadInternal(modelID);
    }

    
    /**
     * Delete a model and also delete it from the store.
     * 
     * @see delete
     * @see deleteFromStore
     * @see ExternalModelPropertiesStorage
     * 
     * @param modelID  the ID of the model to delete
     * @return true if the model was deleted
     * 
     * @throws SecurityException
     * @throws IOException 
     */
    public boolean delete(String modelID) throws SecurityException, IOException
    {	    	
        boolean isDeleted = false;
        modelID = cleanUpModelID(modelID);
        isDeleted = deleteInternal(modelID);
        // Store entries are removed only if the storage delete succeeded.
        if (isDeleted)
        {
            store.deleteByModelID(modelID);
        }
        return isDeleted;
    }

    /**
     * Delete a model only from the store (without deleting it).
     * 
     * @see delete
     * @see deleteFromStore
     * @see ExternalModelPropertiesStorage
     * 
     * @param modelID  the ID of the model to delete
     * 
     * @throws SecurityException
     * @throws IOException 
     */
    public void deleteFromStore(String modelID) throws SecurityException, IOException
    {
        modelID = cleanUpModelID(modelID);
        store.deleteByModelID(modelID);
        // Unlike delete, this also drops the version key, so the next processModel call treats the
        // model as new.
        store.getModelVersionKeys().remove(modelID);
    }
    
    /**
     * Saves a model using the model ID associated with it.
     * 
     * @see SourceModel.getModelID()
     */
    public void save(SourceModel src) throws IOException
    {
        saveInternal(src);
    }

    /**
     * Saves a model to the named model ID.  You can call this
     * to also rename the model.
     * 
     * @param src  the model to save
     * @param modelID  the name to assign to the model
     * 
     * @return  the assigned model object
     */
    public SourceModel saveAs(SourceModel src, String modelID) throws IOException
    {
        modelID = cleanUpModelID(modelID);
        
        SourceModel result = saveAsInternal(src, modelID);
        
        return result;
    }
    
    /**
     * Returns true if the model exists.
     * 
     * @param modelID  the name of the model
     * 
     * @return  true if the model exists, false otherwise
     */
    public boolean modelExists(String modelID)
    {
        modelID = cleanUpModelID(modelID);
        return modelExistsInternal(modelID);
    }

    /**
     * Converts a model ID that may or may not start with "./" or "../"
     * to an absolute model ID.
     * 
     * @param srcID
     * @param relativeID
     * 
     * @return id of the referenced model
     */
    public static String resolveRelativeModelID(String srcID, String relativeID)
    {
        if (relativeID == null)
        {
            return null;
        }
        
        if (srcID == null)
        {
            // A relative ID without a source model cannot be resolved.
            return relativeID.startsWith(".") ? null : relativeID; //$NON-NLS-1$
        }
        
        // For example, srcID "a/b/c" with "./d" gives "a/b/d", and with "../d" gives "a/d". If
        // srcID has no "/", the prefix is empty.
        if (relativeID.startsWith("./")) //$NON-NLS-1$
        {
            relativeID = relativeID.substring(2);
            int pos = srcID.lastIndexOf('/');
            srcID = srcID.substring(0, pos + 1);
            relativeID = StringUtil.strcat(srcID, relativeID);
        }
        else if (relativeID.startsWith("../")) //$NON-NLS-1$
        {
            int pos = srcID.lastIndexOf('/');
            srcID = srcID.substring(0, pos + 1);
            while (relativeID.startsWith("../")) //$NON-NLS-1$
            {
                relativeID = relativeID.substring(3);
                // Searching from length-2 skips the trailing "/" and drops one more directory.
                // Once the prefix is empty, further "../" segments leave it empty.
                pos = srcID.lastIndexOf('/', srcID.length() - 2);
                srcID = srcID.substring(0, pos + 1);
            }
            relativeID = StringUtil.strcat(srcID, relativeID);
        }
      
        return relativeID;
    }

    /**
     * Creates a model ID for the absolute ID that is relative to the source model.
     * @param absoluteID
     * 
     * @return id of the connecting model
     */
    public String createRelativeModelID(SourceModel src, String absoluteID)
    {
        if (src != null && absoluteID != null)
        {
            String srcID = src.getModelID();
            return createRelativeModelID(srcID, absoluteID);
        }
        return absoluteID;
    }
    
    /**
     * Creates a model ID for the absolute ID that is relative to the source model ID.
     * @param srcID
     * @param absoluteID
     * 
     * @return id of the connecting model
     */
    public static String createRelativeModelID(String srcID, String absoluteID)
    {
        if (srcID == null || absoluteID == null)
        {
            return absoluteID;
        }

        // For example, srcID "a/b/c" and absoluteID "a/x/y" share "a". "b" differs, leaving "x" as
        // lastATok. The one source token still unread, "c", adds one "../", which gives "../x/y".
        // Resolving that against "a/b/c" returns "a/x/y".
        StringTokenizer sTok = new StringTokenizer(srcID, "/", false); //$NON-NLS-1$
        StringTokenizer aTok = new StringTokenizer(absoluteID, "/", false); //$NON-NLS-1$
        String lastATok = ""; //$NON-NLS-1$
        while (sTok.hasMoreTokens() && aTok.hasMoreTokens())
        {
            String lastSTok = sTok.nextToken();
            lastATok = aTok.nextToken();
            if (!lastSTok.equals(lastATok))
            {
                // lastATok holds the first differing token and is appended below.
                break; // aTok already advanced
            }
        }
        
        String relativeID = ""; //$NON-NLS-1$
        while (sTok.hasMoreTokens())
        {
            relativeID += "../"; //$NON-NLS-1$
            sTok.nextToken();
        }
        // No source tokens remain, so the target is in the same folder. For example, "a/b" and
        // "a/c" give "./c".
        if (relativeID.length() == 0)
        {
            relativeID = "./"; //$NON-NLS-1$
        }
        relativeID += lastATok;
        
        while (aTok.hasMoreTokens())
        {
            lastATok = aTok.nextToken();
            relativeID = StringUtil.strcat(relativeID, "/", lastATok); //$NON-NLS-1$
        }
        return relativeID;
    }
    
    /*
     * Changes back slashes in the model id to forward slashes and
     * removes leading slashes.
     * @param modelID
     * @return CleanedUpModel
     */
    public static String cleanUpModelID(String modelID)
    {
        if(modelID != null)
        {
            // For example, "\\x\\y" becomes "x/y". Null is returned unchanged.
            modelID = modelID.replace('\\', '/');
            while (modelID.startsWith("/")) //$NON-NLS-1$
            {
                modelID = modelID.substring(1);
            }
        }    
        return modelID;
    }

	
    /*
     * External models
     */
    private static final long timestampTolerance = BSConfig.getPropertyLong("valvatia.settings.sourcemodelmanager.timestamptolerance", 2000L); //$NON-NLS-1$
    
	private static ExternalModelPropertiesStorage store = null;
	private boolean processingModels = false;
	private Set<String> unfoundModels = null;
	private ModelProcessor[] modelProcessors = null;

	private long processingInterval = 60000L;
	private long lastProcessed = 0L;
		

	public static ExternalModelProperties getExternalModelProperties()
	{
		if (manager == null)
		{
			initialize();
		}
		// Reading the properties can trigger a full reprocessing once the interval has elapsed.
		if (manager != null && manager.isProcessingModels())
		{
			manager.processAllModels();
		}
		return store;		
	}	
	
	public void processModel(String modelID)
	{
        // Models whose IDs start with "_", "factory/portletbase" or "factory/wizardbase" are never
        // processed.
        if (modelID == null || modelID.startsWith("_") || //$NON-NLS-1$
            modelID.startsWith("factory/portletbase") || modelID.startsWith("factory/wizardbase")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return;
        }
        if (processingModels)
        {
        	/*
        	 * Informs the model processors that a model has changed;
        	 * the store is emptied for that model and then refilled.
        	 */
            if (unfoundModels != null) // signals scan is in progress
            {
                unfoundModels.remove(modelID);
            }
            Long key = getVersionKeyInternal(modelID);
            // put returns the previous key. Null means the model was never processed. A changed
            // key, or a key turning null, clears the model's entries and processes it again.
            Long oldKey = store.getModelVersionKeys().put(modelID, key);
            if (oldKey == null)
            {
                // this is a new model
                doProcessModel(modelID);
            }
            else if (!timestampsMatch(key, oldKey))
            {
            	store.deleteByModelID(modelID);
                doProcessModel(modelID);
            }
        }
	}
    
    /**
     * Determines whether two model timestamps match after rounding each of them
     * up to a multiple of the configured timestamp tolerance. This allows for
     * systems whose timestamps are not accurate to the millisecond.
     * 
     * A value of 0 for the tolerance will force the tolerance to be ignored.
     */
    private boolean timestampsMatch(Long timestamp1, Long timestamp2)
    {
        boolean match = false;
        if (timestamp1 != null && timestamp2 != null)
        {
            match = applyTolerance(timestamp1) == applyTolerance(timestamp2);
        }
        return match;
    }
    
    private long applyTolerance(Long timestamp)
    {
        // Rounds up to the next multiple of the tolerance. With 2000, 4001 and 6000 both give 6000
        // and match, but 3999 gives 4000 and 4001 gives 6000, so they do not match.
        return (timestampTolerance == 0L ? timestamp : ((timestamp + (timestampTolerance - 1L)) / timestampTolerance) * timestampTolerance);
    }
	
	
	private void doProcessModel(String modelID)
	{
		SourceModel model = loadInternal(modelID);
		if (model != null)
		{
			for (int i = 0; i < modelProcessors.length; i++)
			{
				// Each processor gets its own list, tagged with its class name, before the results
				// are added to the store.
				List<Quadruple> list = new ArrayList<Quadruple>();
				String processorName = modelProcessors[i].getClass().getName();
				ModelProcessor.QuadrupleGenerator generator = 
					new ModelProcessor.QuadrupleGenerator(modelID, processorName, list);
				modelProcessors[i].evaluateModel(model, generator, this);
				store.addAll(list);
			}
			// During a full scan the data is saved once at the end, not after every model.
			if (unfoundModels == null)
			{
				store.saveData();
				
			}
		}
	}
	
	
	private synchronized void initializeModelProcessors()
	{
		if (modelProcessors == null)
		{
			processingInterval = BSConfig.getPropertyLong("valvatia.settings.sourcemodelmanager.modelprocessinginterval", 60000L); //$NON-NLS-1$
			// The interval is never below 5 seconds, whatever is configured.
			if (processingInterval < 5000L)
			{
				processingInterval = 5000L; // enforce minimum value
			}
			
			List<ModelProcessor> list = new ArrayList<ModelProcessor> ();
			String classes = BSConfig.getProperty("valvatia.settings.sourcemodelmanager.modelprocessors", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Class names may be separated by commas, semicolons or spaces. Names that fail to
			// load are skipped.
			StringTokenizer tok = new StringTokenizer(classes, ",; ", false); //$NON-NLS-1$
			while (tok.hasMoreTokens())
			{
				String className = tok.nextToken();
				ModelProcessor processor = (ModelProcessor)loadClass(className, "ModelProcessor", false); //$NON-NLS-1$
				if (processor != null)
				{
					list.add(processor);
				}
			}
			modelProcessors = new ModelProcessor[list.size()];
			Iterator<ModelProcessor> iter = list.iterator();
			for (int i = 0; iter.hasNext(); i++)
			{
				modelProcessors[i] = iter.next();
			}
		}
		
		if (store != null && modelProcessors != null && modelProcessors.length > 0)
		{
			processingModels = true;
		}
	}
	
	protected boolean isProcessingModels()
	{
		return processingModels;
	}
	
	
	private static void initializeExternalModelProperties()
	{
		String className = BSConfig.getProperty(
			"valvatia.settings.sourcemodelmanager.externalmodelpropertiesclass",  //$NON-NLS-1$
			"com.valvatia.factory.model.implementation.XmlExternalModelPropertiesStorage"); //$NON-NLS-1$
		store = (ExternalModelPropertiesStorage)loadClass(className, "ExternalModelPropertiesStorage", false); //$NON-NLS-1$
	}
			
	/*
	 * Model manager methods
	 */
	private static SourceModelManager manager = null;
	private static SourceModelManager managerUnderConstruction = null;
	
	/**
	 * Returns an instance of SourceModelManager. Returns null if one
	 * cannot be instantiated for some reason (such as the class
	 * name is wrong).
	 * 
	 * @return SourceModelManager singleton instance
	 */
	public static SourceModelManager getManager() // instance accessor
	{
		if (manager == null)
		{
			return initialize();
		}
		return manager;
	}
	
    /**
     * Initializes SourceModelManager
     *
     */
	private static synchronized SourceModelManager initialize()
	{
		if (manager != null)
        {
            return manager;
        }
        
        if (managerUnderConstruction != null)
        {
            return managerUnderConstruction;
        }
		
		// The store must be loaded before the manager is constructed, because the constructor
		// enables model processing only when the store and at least one processor exist.
		initializeExternalModelProperties();
		
		String className = BSConfig.getProperty(
			"valvatia.settings.sourcemodelmanager.implementationclass",  //$NON-NLS-1$
			"com.valvatia.factory.model.implementation.FileModelManager"); //$NON-NLS-1$
		SourceModelManager tmanager = (SourceModelManager)loadClass(className, "SourceModelManager", true); //$NON-NLS-1$
		if (tmanager != null)
        {
		    managerUnderConstruction = tmanager;
		    
		    try
		    {
            if (tmanager.isProcessingModels())
			{
		        // processing will call scan
			    tmanager.processAllModels();
			}
			else
			{
			    tmanager.scanModels();
			}
		    }
		    finally
		    {
	        managerUnderConstruction = null;
		    }
	        
	        manager = tmanager;
        }
        
		if (BSConfig.getPropertyBoolean(SHUTDOWN_AWARE_CACHE, true))
        {
            ObjectLifeCycleHandler.registerObject(manager);
        }

		return manager;
	}

	protected void processAllModels()
	{
		long time = System.currentTimeMillis();
		// Unsynchronized first check keeps the common case, interval not yet elapsed, off the
		// lock.
		if (time > lastProcessed + processingInterval)
		{
			processAllModelsSynchronized();
		}
	}
	
	
	private synchronized void processAllModelsSynchronized()
	{
		long time = System.currentTimeMillis();
		// Checked again under the lock so a thread that waited here does not repeat a scan another
		// thread has just finished.
		if (time > lastProcessed + processingInterval)
		{
			// Seeded with every model known to the store. processModel removes each ID it sees, so
			// whatever remains after scanModels is treated as deleted.
			unfoundModels = new HashSet<String>(store.getModelVersionKeys().keySet());
            scanModels();
            
			// remove all models in unfoundModels from store
			Iterator<String> iter = unfoundModels.iterator();
			while (iter.hasNext())
			{
				String modelID = iter.next();
				store.deleteByModelID(modelID);
                store.getModelVersionKeys().remove(modelID);
                for (int i = 0; i < modelProcessors.length; i++)
				{
					modelProcessors[i].modelDeleted(modelID);
				}
			}
			
			unfoundModels = null;
			store.saveData();
			// Taken after the scan, so the interval counts from the end of the last full pass.
			lastProcessed = System.currentTimeMillis();
            if (enableDiagnostics)
            {
                String pattern = "Generated External Model Properties in {0}ms."; //$NON-NLS-1$
                String message = StringUtil.printf("Generated External Model Properties in {0}ms.", Long.valueOf(lastProcessed - time));
                LogEvent.writeLogEntry(0, Component.SERVER, message);
            }
		}
	}
	
	/**
	 * Dynamically load a class and instantiate it to return the result.
	 * 
	 * @param className  the name of the class
	 * @param elementName  the name of the module
	 * @param isFatal  true if the server should not continue on a failure
	 * @return  the created object if loaded, null otherwise
	 */
	private static Object loadClass(String className, String elementName, boolean isFatal)
	{
		Object result = null;
		
		try
		{
			// The service class loader is tried only when the default lookup cannot find the
			// class. Any failure leaves the result null.
			Class theClass = Class.forName(className);
			result = theClass.newInstance();
		}
		catch(ClassNotFoundException e)
		{
			try
			{
				// fall back to the service class loader
				ClassLoader cl = ServiceClassLoader.getInstance();
				Class c = cl.loadClass(className);
				result = c.newInstance();
			}
			catch(Exception ex)
			{
			    // A message is printed only when elementName is non-null.
			    if (elementName != null)
			    {
					String extStrPattern = Messages.getString("SourceModelManager.0"); //$NON-NLS-1$
					String extStrMessage = StringUtil.printf(extStrPattern, className, ex.getLocalizedMessage());
					System.out.println(extStrMessage);
			    }
			}
		}
		catch (Exception ex)
		{
		    if (elementName != null)
		    {
				String extStrPattern = Messages.getString("SourceModelManager.0"); //$NON-NLS-1$
				String extStrMessage = StringUtil.printf(extStrPattern, className, ex.getLocalizedMessage());
				System.out.println(extStrMessage);
		    }
		}
		
		return result;
	}


    protected void shutdownModelManager()
    {
    }

    @Override
    public void shutdown() 
    {
        // The static store is emptied but kept. Clearing manager makes the next getManager call
        // build a new instance.
        store.clear();
        modelProcessors = null;
        shutdownModelManager();
        manager = null;
    }
}
