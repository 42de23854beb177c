package com.valvatia.xml.schema;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.servlet.ObjectLifeCycleHandler;
import com.valvatia.util.WrappedException;
import com.valvatia.util.cache.SizeConstrainedCache;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to cache schema objects
 */
public class SchemaCache implements ObjectLifeCycleHandler.ShutdownAwareObject
{
	private SizeConstrainedCache _cache = null;

	/**
	 * One cache per project, keyed by the path form of the HTML root directory.
	 */
	private static HashMap<String, SchemaCache> projectCache = new HashMap<String, SchemaCache>();
	
	  /**
	   * The param to use to control if the cached objects should be aware of the
	   * application's shutdown operation, giving it a chance to release any resources
	   * it has held.
	   */
	  private static final String SHUTDOWN_AWARE_CACHE = "valvatia.cache.shutdownAware";



	/**
	 * Create the cache
	 */
	private SchemaCache()
	{
		// The size limit is read from the named configuration property.
		_cache = new SizeConstrainedCache("valvatia.schema.maxCacheSize");
	}
	
	/**
	 * The only way to create a schema cache is to create one for the current
	 * project.
	 * @param projectDirectory
	 * @return the new schema cache
	 */
	private static synchronized SchemaCache create(String projectDirectory)
	{
		SchemaCache sc = null;
		sc = new SchemaCache();
		projectCache.put(projectDirectory, sc);
        // Registration defaults to on. When registered, shutdown() clears the cache.
        if (BSConfig.getPropertyBoolean(SHUTDOWN_AWARE_CACHE, true))
        {
          //Register this object as one that wants to be shutdown aware.
          ObjectLifeCycleHandler.registerObject(sc);
        }
		return sc;
	}
	
	/**
	 * Returns the schema cache for the current project.
	 * @return the schema cache
	 */
	public static synchronized SchemaCache getInstance()
	{
		File HtmlRootDir = new File(BSConfig.getHtmlRootDir());
		String projectDirectory = HtmlRootDir.getPath();
		SchemaCache sc = null;
		sc = projectCache.get(projectDirectory);
		if (sc != null)
			return sc;
		
		return create(projectDirectory);
	}
	

	/**
	 * Add a schema to the cache
	 * 
	 * @param path path to schema
	 * @param schema schema to cache
	 */
	private void addToCache(String path, Schema schema)
	{
		_cache.put(path, schema);
	}

  /**
   * Cache a schema and return it
   * @param url
   * @return the schema
   */
  public Schema getSchema(URL url)
  {
    try
    {
      // Any failure is logged by checkAddSchema and rethrown wrapped in WrappedException.
      return checkAddSchema(url);
    }
    catch (Exception e)
    {
      throw new WrappedException(e);
    }
  }

	/**
	 * Cache a schema and return it.
	 * This method takes a string source and an imports location.
	 * @param source The schema to cache
	 * @param importsLoc the location from which to pull in schemas for imports
	 */
	public Schema getSchema(String source, String importsLoc)
	{
		try
		{
			return checkAddSchema(source, importsLoc, null);
		}
		catch (Exception e)
		{
		  throw new WrappedException(e);
		}
		
	}

	/**
	 * Cache a schema and return it.
	 * This method takes a string source, an imports location and a list of other schemas.
	 * @param source The schema to cache
	 * @param importsLoc the location from which to pull in schemas for imports
	 * @param otherSchemasToStack the list of other imported schemas at the same level
	 */
	public Schema getSchema(String source, String importsLoc, List otherSchemasToStack)
	{
		try
		{
			return checkAddSchema(source, importsLoc, otherSchemasToStack);
		}
		catch (Exception e)
		{
		  throw new WrappedException(e);
		}
		
	}

	/**
	 * Remove a schema.  If this is being called with a url that points to a file,
	 * the mod time appended to the file path is what gets removed, so this is a no-op
	 * and the schema will fall out of the LRU.
	 * @param path cache key of the schema
	 */
	private void removeFromCache(String path)
	{
		_cache.remove(path);
	}

	public void removeSchema(URL url)
	{
		String cacheKey = url.toString();
		removeFromCache(cacheKey);
	}
	
	public int getCachedEntriesCount()
	{
		// The constructor always sets _cache, so this returns 0 only if that changes.
		if (_cache == null)
			return 0;
		return _cache.getSize();
	}
	
	/**
	 * Make sure the cache only allows one schema compilation at a time.
	 * This method takes a string source and an imports location.
	 * @param schemaSource The schema to cache
	 * @param importsLoc the location from which to pull in schemas for imports
	 * @param otherSchemasToStack - a list of schema filepaths that will be added to the stack after the importLoc is added
	 * @throws Exception
	 */
	private synchronized Schema checkAddSchema(String schemaSource, String importsLoc, List otherSchemasToStack) throws Exception
	{
		try
		{
			//If not found, create; cache it; return it.
			String cacheKey = schemaSource;
			Schema s = (Schema)_cache.get(cacheKey);
			if (s != null)
			{
        // If the schema is in the cache, the entry is invalidated
        // as soon as one of its imported schema files no longer exists.
        
        ServerStats.logEvent( ServerStats.STAT_SchemaCacheHits ); // schema cache hit
        Iterator<String> iter = s.getSchemaImportURIs();
        while (iter.hasNext())
        {
          String path = iter.next();
          // A "file:" URI is reduced to its path, e.g. "file:/s/a.xsd" becomes "/s/a.xsd". Any
          // other import string is checked as a local path, so it must exist on disk for the entry
          // to be reused.
          if (path.startsWith("file:"))
          {
            URL fileurl = new URL(path);
            path = fileurl.getPath();
          }
          File file = new File(path);
          if (!file.exists())
          {
            // The stale entry is not removed. The schema compiled below is stored under the same
            // key and replaces it.
            s = null; // need to invalidate entry
            break;
          }
        }
        
			}
			if (s != null){
        return s;
			}
			long startTime = System.currentTimeMillis();
			// Compilation runs while holding the instance lock, which both checkAddSchema methods
			// share. Only one schema compiles per cache at a time.
			s = new Schema(schemaSource, importsLoc, otherSchemasToStack);
			ServerStats.logTimedEvent(ServerStats.STAT_SchemaCacheMisses, System.currentTimeMillis()-startTime); // schema cache miss
			addToCache(cacheKey, s);

			return s;
		}
		catch (Exception e)
		{
			// The error is logged, then the same exception is rethrown unchanged.
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, Messages.getString("SchemaCache.1"), e);
			throw e;
		}
	}
	

	/**
	 * Make sure the cache only allows one schema compilation at a time 
	 * @param url url for the schema
	 * @throws Exception
	 */
	private synchronized Schema checkAddSchema(URL url) throws Exception
	{
		try
		{
			//If not found, create; cache it; return it.
			String cacheKey = url.toString();
			Schema s = null;

			//Check if the url points to a file:
			if (url.getProtocol().equals("file") ) 
			{
			  File file = Schema.getFileFromURL( url );
			  // lastModified() is 0 for a missing file. A mod time of 123 turns key
			  // "file:/s/a.xsd" into "file:/s/a.xsd123". Entries under older times are never
			  // looked up again and stay until evicted.
			  long mod = file.lastModified();
			  //The cache key includes the file's modification time,
			  //so a modified file is not found in the cache.
			  cacheKey = cacheKey + Long.toString(mod);
			  s = (Schema)_cache.get(cacheKey);
			}
				
			// Non-file URLs skip the lookup entirely, so they are always recompiled and stored
			// under the bare URL string.
			if (s != null){
				ServerStats.logEvent( ServerStats.STAT_SchemaCacheHits ); // schema cache hit
				
		          // If the schema is in the cache, the entry is invalidated
		          // as soon as one of its imported schema files no longer exists.
		          Iterator<String> iter = s.getSchemaImportURIs();
		          while (iter.hasNext())
		          {
		            String path = iter.next();
		            if (path.startsWith("file:"))
		            {
		              URL fileurl = new URL(path);
		              path = fileurl.getPath();
		            }
		            File file = new File(path);
		            if (!file.exists())
		            {
		              s = null; // need to invalidate entry
		              break;
		            }   
		          }
			}
			
			if (s != null) return s;
			
			long startTimne = System.currentTimeMillis();
			s = new Schema(url);
			ServerStats.logTimedEvent(ServerStats.STAT_SchemaCacheMisses, System.currentTimeMillis()-startTimne); // schema cache miss
			
			
			addToCache(cacheKey, s);

			return s;
		}
		catch (Exception e)
		{
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, Messages.getString("SchemaCache.3"), e);
			throw e;
		}
	}
	
	/**
	 * Clears the cache
	 */
	public void clear()
	{
		if (_cache != null)
			_cache.clear();
	}
	
  @Override
  public void shutdown() throws Exception {
    //Simply clear the cache.
    clear();
    
  }
}
