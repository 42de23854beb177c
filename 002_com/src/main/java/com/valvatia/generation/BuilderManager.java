package com.valvatia.generation;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.util.CollectionIterator;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
* The BuilderManager is used to access the set of available BuilderDefs on your system.
* BuilderDefs are stored with a primary key of the ID of the BuilderDef,
* that is kept in the getID() of the BuilderDef.
* @see BuilderDef
*/
abstract public class BuilderManager
{
	private static final WEFSecurityManager securityManager = WEFSecurityManager
			.getInstance(BuilderManager.class);
	/**
	 * Appended to an ID or group prefix to form a bundle base name. For example, group "beans."
	 * becomes "beans.bdef".
	 */
	public static final String RESOURCE_SUFFIX = "bdef";
	public static final String RESOURCE_SUFFIX_WITH_EXT = "bdef.properties";

	/**
	 * getLocalizationResource splits on a literal '.', so changing this constant alone does not
	 * change group lookup.
	 */
	public static final String GROUP_SEPARATOR = ".";
	public static final char GROUP_SEPARATOR_CHAR = '.';

    /**
     * Keyed by GenElement type. Each value is a name-sorted TreeSet of BuilderReference, built in
     * addToMapOfCollections. Both maps are replaced with new ones on every rescan.
     */
    private Map<String, Collection> canCreateMap = new HashMap<String, Collection>();
	private Map<String, Collection> canModifyMap = new HashMap<String, Collection>();    
    
	/** Map of BuilderDef's whose getAddFromPaletteListenerClassName() returns a value. The Map key maps to the builderDef. */
	private HashMap<String, BuilderDef> addFromPaletteListenerList = new HashMap<String, BuilderDef>();

    /** Map of BuilderDef's whose getjsEventListenerClassName() returns a value. The Map key maps to the builderDef. */
	private HashMap<String, BuilderDef> jsEventListenerList = new HashMap<String, BuilderDef>();

	/** Map of BuilderDef's whose getStyleListenerClassName() returns a value. The Map key maps to the builderDef. */
	private HashMap<String, BuilderDef> styleListenerList = new HashMap<String, BuilderDef>();


    /* subclasses put lists of entries to these */
    protected abstract BuilderDef loadBuilder(String id);
    protected abstract void saveBuilder(BuilderDef builder) throws IOException;
    protected abstract void updateDomain(String domainName) throws IOException;
    protected abstract void loadBuilders() throws IOException;
	protected abstract void changeReadableName(BuilderDef builder, String newName);
	protected abstract HashMap<String, BuilderDef> getAllBuilders();
    protected abstract HashMap<String, HashMap<String ,BuilderDef>> getDomains();
	protected abstract HashMap<String, BuilderDef> getReadableNameMap();
    protected abstract HashMap<String, ResourceBundle> getResources();
	protected abstract void userMessage(int level, String text);

    protected BuilderManager()
    {
    }

    /**
     * Return true if a builder with the provided ID is currently available.
     * @param id The id of the builder.
     * @param domainname The name of the domain for which to return the collection.
     *  If null, return the entire set.
     */
    public boolean isBuilderDefAvailable(String id, String domainname)
    {
        Map<String, BuilderDef> map = null;
        if (domainname == null)
            map = getAllBuilders();
        else
            map = getDomains().get(domainname);
        if (map != null && map.get(id) != null)
            return true;
        else
            return false;        
    }    

    /**
    * Fetch a BuilderDef by its ID.
    * @param id The ID of the requested BuilderDef (e.g. "beans.createInstanceCA.bdef" )
    * @return A BuilderDef object matching the requested id
    */
    public BuilderDef getBuilderDef(String id)
    {
        // On a miss, falls back to the subclass loader.
        BuilderDef builder = getAllBuilders().get(id);
        if (builder == null)
            builder = loadBuilder(id);
        return builder;
    }

    /**
    * @param domainName The name of the domain for which to return the collection of BuilderDefs.
    * @return An Iterator of BuilderDef objects in a given domain.
    * @see BuilderDef
    */
    public Iterator<BuilderDef> getBuilderDefs(String domainName)
    {
    	return getSafeBuilderDefs(domainName, false);
    }

    /**
     * Without safeCopy the iterator runs live over the domain's HashMap, so changes to that domain
     * during iteration can throw ConcurrentModificationException.
     */
    public Iterator<BuilderDef> getSafeBuilderDefs(String domainName, boolean safeCopy)
    {
    	// An IOException while refreshing the domain is ignored, and the current contents are
    	// returned.
    	try {
			updateDomain(domainName);
		} catch (IOException ex) {	}

        Map map = getDomains().get(domainName);

        Iterator<BuilderDef> iter;
        // An unknown domain gives an empty iterator, never null.
        if (map == null)
            iter = Collections.EMPTY_LIST.iterator();
        else
        {
            if (! safeCopy)
                return map.values().iterator();
            else
                iter = new CollectionIterator<BuilderDef>(map.values());
        }
        return iter;
    }

    /**
    * @return An Iterator of BuilderDef objects in all domains.
    * @param update If set, scan for new BuilderDef files and reinitialize the BuilderManager.
    * @see BuilderDef
    */
    public Iterator<BuilderDef> getBuilderDefs(boolean update)
    {
    	return getSafeBuilderDefs(update, false);
    }

    public Iterator<BuilderDef> getSafeBuilderDefs(boolean update, boolean safeCopy)
    {
		// A rescan here also rebuilds the canCreate/canModify maps before iterating.
		if (update) updateBuilderDefs();

        if (safeCopy)
            return new CollectionIterator<BuilderDef>(getAllBuilders().values());
        else
            return getAllBuilders().values().iterator();
    }

    /**
     * @return An Iterator of text Strings listing all domain names.
     * @param update If set, scan for new BuilderDef files and reinitialize the BuilderManager.
     */
    public Iterator<String> getDomainNames(boolean update)
    {
		if (update) updateBuilderDefs();

		return getDomains().keySet().iterator();
    }

    /**
     * Static, because the static getLocalizationResource reads it. It stays false, so resources
     * load, until the first rescan.
     */
    private static boolean skipBDefResources = false;

    /**
	 * Scans the Builder directory, loads any BuilderDefs.
	 */
	private void updateBuilderDefs()
	{
		/* resources are skipped unless the property is set */
		skipBDefResources = !BSConfig.getPropertyBoolean("valvatia.settings.builders.loadresources");

        userMessage(slWARNING, "---- Updating builder defs - resources " + ((skipBDefResources) ? "skipped" : "loaded"));

        try {
            // New maps are swapped in rather than cleared, so views already handed out keep
            // showing the old contents.
            canCreateMap = new HashMap();
            canModifyMap = new HashMap();
            // A failed load is swallowed, which can leave the new canCreate/canModify maps partly
            // or wholly empty.
            loadBuilders();
        } catch (IOException ex) {
        }
	}

	/**
	 * Builders have a canCreate list - this is a list of objects a builder can create in addition to
	 * the GenElement that it is being called on. Here is the API to support that list.
	 */
	public Collection<String> getCanCreateTypeList()
	{
		// This key view belongs to the map current at call time. It does not follow later rescans.
		return canCreateMap.keySet();
	}

	/**
	 * Returns null for a type that no builder can create.
	 */
	public Collection getCanCreateBuilderDefs( String typeOfElement )
	{
		return canCreateMap.get( typeOfElement );
	}

	/**
	 * Return all BuilderDef's cataloged as implementing the AddFromPaletteListener interface
	 * and who's getAddFromPaletteListenerClassName string is non-null.
	 * @return Collection of BuilderDef instances.
	 */
	public Collection<BuilderDef> getAddFromPaletteListenterBuilderDefs() {
		return addFromPaletteListenerList.values() ;
	}

    /**
     * Return all BuilderDef's cataloged as implementing the EventListener interface
     * and who's getjsEventListenerClassName string is non-null.
     * @return Collection of BuilderDef instances.
     */
    public Collection<BuilderDef> getjsEventListenterBuilderDefs()
	{
        return jsEventListenerList.values() ;
	}

	/**
	 * Return all BuilderDef's cataloged as implementing the StyleListener interface
	 * and who's getStyleListenerClassName string is non-null.
	 * @return Collection of BuilderDef instances.
	 */
	public Collection<BuilderDef> getStyleListenterBuilderDefs()
	{
		return styleListenerList.values() ;
	}

    /**
    * Fetch all builders whose "canModify" list includes the type of the passed GenElement.
    * @return A Collection of BuilderReference objects, or null if none are registered for the type.
    * @param genElement The genElement to be modified.
    */
    public Collection getCanModifyBuilderDefs(GenElement genElement)
    {
        String typeOfElement = genElement.getTypeForced(); //may be temporarily built!!!
        // Null when no builder lists this type. After tester filtering the result may also be
        // empty.
        Collection result = canModifyMap.get(typeOfElement);

        // Iterate and apply any canModify testing.
        if (result != null) {
            // Work on a copy of the set, so the tester only sees a safe copy of the
            // bindings, not someone elses changes.
            Collection source = result;
            synchronized (source) {
                result = new HashSet( source );
            }

            Iterator iter = result.iterator();
            while (iter.hasNext()) {
                BuilderReference ref = (BuilderReference) iter.next();
                BuilderDef def = ref.getBuilderDef();
                BuilderDef.CanModifyTester tester = def.getCanModifyTester();
                if (tester != null) {
                    // A tester can veto a reference. Defs without a tester keep every listed
                    // reference.
                    if (! tester.canModify( ref, genElement ))
                        iter.remove();
                }
            }
        }
        return result;
    }

    /**
     * Add each passed BuilderReference to the collection in the map keyed by its GenElement type,
     * creating a name-sorted collection where none exists yet.
     */
    private void addToMapOfCollections(List list, Map<String, Collection> map)
    {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            BuilderReference ref = (BuilderReference) iter.next();
            String type = ref.getGenElementType();

            // The unlocked get is a fast path. The recheck under the map lock keeps two threads
            // from installing separate sets for one type.
            Collection coll = map.get(type);
            if (coll == null)
            synchronized (map) {
                coll = map.get(type);
                if (coll == null) {
                    // Sorted by BuilderDef name with the default-locale Collator. The comparator
                    // also defines equality, so a second reference whose def has the same name is
                    // not added.
                    coll = new TreeSet(new Comparator() {
                        Collator collator = Collator.getInstance(); //needs to be done OUTSIDE of compare.

                        public int compare(Object o1, Object o2) {
                            String s1 = ((BuilderReference) o1).getBuilderDef().getName();
                            String s2 = ((BuilderReference) o2).getBuilderDef().getName();
                            return collator.compare(s1,s2);
                        }
                    });

                    map.put(type, coll);
                }
            }

            // Each set is guarded by its own monitor, and removeFromMapOfCollections locks the
            // same object.
            synchronized (coll) {
                coll.add(ref);
            }
        }
    }

    /**
     * Remove passed BuilderDefs so that they are not returned from the canCreate/canModify queries.
     */
    private void removeFromMapOfCollections(List list, Map<String, Collection> map)
    {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            BuilderReference ref = (BuilderReference) iter.next();
            String type = ref.getGenElementType();

            Collection coll = map.get(type);
            if (coll != null) {
            synchronized (coll) {
                // TreeSet removal uses the comparator, so this removes the entry whose BuilderDef
                // has the same name.
                coll.remove(ref);
            }
            }
        }
    }

    /**
    * Called on file based builder managers to reload a builderDef from a different application.
    */
    public void updateBuilderFromFile(String filename)
    {
		// Null means the file is not a builder definition, and it is ignored.
		String builderId = translateFilenameToBuilderID( filename );
        if (builderId != null)
		{
        	File file = new File(filename);
        	// A deleted file drops every index entry for its ID.
        	if (file.exists())
        		loadBuilder(builderId);
        	else
        		removeBuilderRecords(builderId);
		}
    }

    
    protected abstract String translateFilenameToBuilderID(String filename);

    public void updateBuilder(BuilderDef builder)
        throws IOException
    {
        // Saved before re-indexing, so an IOException from saving leaves the indices untouched.
        saveBuilder(builder);
        updateBuilderWithoutSaving(builder);
    }

    /**
     * For wrappers that don't do saveBuilder, advise the BuilderManager to
     * update indices and canCreate/canModify lists.
     */
    protected void updateBuilderWithoutSaving(BuilderDef builder)
    {
        String id = builder.getID();
        removeBuilderRecords(id); // key could change due to readableName change

        getAllBuilders().put(id, builder);

        String readable = builder.getName();
        getReadableNameMap().put(readable, builder);

        Iterator dNameIter = builder.getDomainNames();
        while (dNameIter.hasNext()) {
            String domainName = (String) dNameIter.next();

            addBuilderToDomain(id, domainName, builder);
        }

        addToMapOfCollections(builder.getCanCreateList(), canCreateMap);
        addToMapOfCollections(builder.getCanModifyList(), canModifyMap);
        // Registered only when the def names a listener class. The maps are keyed by ID, so
        // re-registering replaces the entry.
        if(builder.getAddFromPaletteListenerClassName()!=null)
			addFromPaletteListenerList.put(builder.getID(), builder);
        if (builder.getjsEventListenerClassName() != null)
            	jsEventListenerList.put(builder.getID(), builder);
		if (builder.getStyleListenerClassName() != null)
			styleListenerList.put(builder.getID(), builder);
    }

    /**
     * Remove all records of a previous version of a BuilderDef. This is
     * used when reloading a file after another process changes it, or
     * when saving a BuilderDef under a new name.
     */
    private void removeBuilderRecords(String id)
    {
        // An ID that is not indexed leaves everything unchanged.
        BuilderDef oldDef = getAllBuilders().remove(id);
        addFromPaletteListenerList.remove(id);
        jsEventListenerList.remove(id);
        styleListenerList.remove(id);
        if (oldDef != null) {
			String oldName = oldDef.getName();
			getReadableNameMap().remove(oldName);

			Iterator iter = oldDef.getDomainNames();
			while (iter.hasNext()) {
				String domainName = (String) iter.next();
				// Relies on every domain the old def lists being present in getDomains().
				// addBuilderToDomain creates it when the def is indexed.
				HashMap map = getDomains().get(domainName);

				map.remove(id);
			}

            /* Catch canCreate/canModify records that might be lurking */
            removeFromMapOfCollections(oldDef.getCanCreateList(), canCreateMap);
            removeFromMapOfCollections(oldDef.getCanModifyList(), canModifyMap);
        }
    }

    /**
     * Add an instance to domain lists.
     */
    public void addBuilderToDomain(String id, String domainName, BuilderDef builder)
    {
        // Creates the domain on first use, without locking, so callers must not add to a new
        // domain from several threads at once.
        HashMap<String, BuilderDef> domain = getDomains().get(domainName);
        if (domain == null) {
            domain = new HashMap<String, BuilderDef>();
            getDomains().put(domainName, domain);
        }
        domain.put(id, builder);
    }

	/**
	 * Set only after the builder defs have loaded, in initialize.
	 */
	private static volatile BuilderManager manager = null;

	/**
	 * Return The Builder Manager instance in use for this presentation.
	 */
	public static BuilderManager getManager()
	{
		// Unlocked fast check. initialize rechecks under the class lock.
		if (manager == null)
			return initialize();
		else
			return manager;
	}

    /**
     * Holds the instance while it loads its builder defs. A getManager call from the same thread
     * during loading gets this partly loaded manager instead of starting another. Other threads
     * wait on the lock.
     */
    private static BuilderManager tManager = null;

    private static synchronized BuilderManager initialize()
    {
        if (manager != null)
        { // we lost the race to someone else
            return manager;
        }
        if (tManager != null)
        {    // re-entrant access.
            return tManager;
        }

        BuilderManager aManager;
        // The implementation class comes from configuration and defaults to XmlBuilderManager.
        String className = BSConfig.getProperty("valvatia.settings.buildermanagerclass",
                                      "com.valvatia.generation.implementation.XmlBuilderManager");
        try
        {
            // Tries Class.forName first. On ClassNotFoundException it retries through
            // ServiceClassLoader.
            Class theClass = Class.forName( className );
            aManager = (BuilderManager)theClass.newInstance();
            tManager = aManager;
        }
        catch ( ClassNotFoundException e )
        {
            // Try using the service class loader
            try
            {
                ClassLoader cl = ServiceClassLoader.getInstance();
                Class c = cl.loadClass( className );
                aManager = (BuilderManager) c.newInstance();
                tManager = aManager;
            }
            catch ( Exception ex )
            {
                aManager = null;
                System.out.println( Messages.getString("BuilderManager._!_!_Fatal_Error__!_!__nCould_not_create_BuilderManager__11") + className );
            }
        }
        catch ( Exception ex )
        {
            aManager = null;
            System.out.println(Messages.getString("BuilderManager._!_!_Fatal_Error__!_!__nCould_not_create_BuilderManager__12")
                               + className);
        }
        if (aManager != null)
        {
            // Load the builder defs while the instance is only reachable through tManager.
            try
            {
			aManager.getBuilderDefs(true);
            }
            catch (RuntimeException ex)
            {
                tManager = null;
                throw ex;
            }
        }

        // On failure tManager is null, so manager stays null and the next getManager call tries
        // again.
        manager = tManager;
        tManager = null;
        return manager;
    }

	/**
	 * Reads the value of "valvatia.location.builderdef.path" from the config
	 * file, and canonicalizes each ';'-separated entry to an absolute path.
	 * @return the value of "valvatia.location.builderdef.path" from the config
	 * file or the "builders" directory under the home directory if that is unset.
	 *
	 * This implementation assumes "valvatia.location.builderdef.path" specifies
	 * a directory path.
	 */
	protected String getConfiguredDirectoryPath()
	{
		// Each ';'-separated entry becomes its canonical absolute path, and the results are
		// rejoined with ';'. Empty entries vanish because StringTokenizer skips them. An entry
		// that cannot be canonicalized is kept as it was written.
		String dirPath = BSConfig.getProperty("valvatia.location.builderdef.path");
		if (dirPath == null || dirPath.length() == 0)
			// use <home>/builders by default
			dirPath = BSConfig.getHomedir() + File.separator + "builders";

		StringBuffer newDirPath = new StringBuffer();
		StringTokenizer st = new StringTokenizer(dirPath, ";", false);

		while (st.hasMoreTokens())
		{
			String baseDirectoryName = st.nextToken();
			File f = new File( securityManager.checkAccess( baseDirectoryName ) );
			try
			{
				baseDirectoryName = f.getCanonicalPath();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			newDirPath.append( baseDirectoryName );
			if (st.hasMoreTokens())
				newDirPath.append( ';' );
		}

		return newDirPath.toString();
	}

	// *********************** Resource handling
	/**
	 * Fetch the proper resource for a builder. It can be located using
	 * either the full builder name, or a groupname for several builders.
	 * Scan up from the full name to the groupname, searching for a
	 * resource. Uses the language and country of the default locale.
	 * @param id The BuilderDef ID.
	 */
	static public ResourceBundle getLocalizationResource(String id)
	{
		// Returns null whenever the last rescan ran without
		// valvatia.settings.builders.loadresources set.
		if (skipBDefResources)
			return null;

		// try to load a resource bundle for this id, or up the tree towards it's group.
		ResourceBundle result = getManager().safeGetResource(id);
		if (result == null) { // we're walking towards the most dominant group
			String groupKey;
			// Goes up only one level. ID "a.b.c" tries bundle "a.b.cbdef", then "a.b.bdef". An ID
			// without a '.' falls back to "bdef".
			int pos = id.lastIndexOf('.');
			if (pos == -1)
				groupKey = "";
			else
				groupKey = id.substring(0, pos+1);

			result = getManager().safeGetResource(groupKey);
		}

		return result;
	}

	private ResourceBundle safeGetResource(String groupName)
	{
		groupName = groupName + RESOURCE_SUFFIX;

		// Found bundles are cached per base name. Misses are not cached, so a missing bundle is
		// looked up again on every call.
		ResourceBundle result = getResources().get(groupName);
		if (result == null)
		{
			try
			{
				String language = getLanguage();
				String country = getCountry();

				// Bundles load through ServiceClassLoader, so they must be reachable from it.
				result =
				ResourceBundle.getBundle(groupName, new Locale(language, country), ServiceClassLoader.getInstance());
				getResources().put(groupName, result);
			}
			catch (MissingResourceException e)
			{
				// Ignore
			}
		}
		return result;
	}


	private static String language = null;
	private static String country = null;

    private static String getLanguage()
	{
		// Read from the default locale once and kept for the JVM's lifetime. Later changes to the
		// default locale are not seen.
		if ( language == null )
		{
			if (language == null || language.length() == 0)
				language = Locale.getDefault().getLanguage();
		}
		return language;
	}

    private static String getCountry()
	{
		if ( country == null )
		{
			if (country == null || country.length() == 0)
				country = Locale.getDefault().getCountry();
		}
		return country;
	}
	// *********************** Support methods

    /* Severity levels are defined for displayMessage
    0 - error
    1 - warning/ mini info
    2 - info
    3 - verbose */
    protected static final int slERROR = 0;
    /**
     * slWARNING and slMINI_INFO share level 1.
     */
    protected static final int slWARNING= 1;
    protected static final int slMINI_INFO= 1;
    protected static final int slINFO = 2;
    protected static final int slVERBOSE = 3;

}
