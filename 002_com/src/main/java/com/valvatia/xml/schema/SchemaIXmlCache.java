package com.valvatia.xml.schema;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;

import java.util.HashMap;

/**
 * SchemaIXmlCache - special helper cache for SchemaCreator
*/
 
public class SchemaIXmlCache {
	static SchemaIXmlCache schemaIXmlCache = null;
	static ThreadLocal<HashMap<String, Object>> threadlocal = null;
	
	private SchemaIXmlCache(){
		// Each thread sees only its own map. The static field stays null until getInstance has run
		// once.
		threadlocal = new ThreadLocal<HashMap<String, Object>>();
	}

	/**
	 * @return the singleton instance
	 */
	public static synchronized SchemaIXmlCache getInstance(){
		if (schemaIXmlCache == null)
		{
			schemaIXmlCache = new SchemaIXmlCache();
		}
		return schemaIXmlCache;
	}

	/**
	 * Cache the specified dependent schema APIs.
	 * 
	 * These APIs are cached in a map keyed by namespace.
	 * The values are Xerces inputSource.  
	 * 
	 * @param IXml the schema API to be cached. 
	 * 
	*/
	public void setCache(IXml[] ixmlCache){
		try {
		  HashMap<String, Object> importedIXml = new HashMap<String, Object>();
		  for (int i=0;i<ixmlCache.length;i++)  {
		  	// Keyed by targetNamespace; a later schema with the same namespace replaces an earlier
		  	// one. Each call replaces the thread's whole map rather than merging into it.
		  	importedIXml.put(ixmlCache[i].getAttribute("targetNamespace"), SchemaEntityResolver.getInputSource(ixmlCache[i].toString()));
		  }
		  threadlocal.set(importedIXml);
		}
		catch (Exception ex){
		    // On any failure the thread's cache is dropped, so the resolver sees no map at all
		    // rather than a partial one.
		    threadlocal.set(null);   
		    LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, ex);
		}
	}

	/**
	 * Cache the specified dependent schema.
	 * 
	 * These APIs are cached in a map keyed by namespace.
	 * The values are Xerces inputSource.  
	 * 
	 * @param String - the schema to be cached. 
	 * @param String - the namespace entry in the map. 
	 * 
	*/
	public void setCache(String schemaSource, String namespace){
		try {
		  HashMap<String, Object> importedIXml = new HashMap<String, Object>();
		  importedIXml.put(namespace, SchemaEntityResolver.getInputSource(schemaSource));
		  // This also replaces any map previously set for this thread.
		  threadlocal.set(importedIXml);
		}
		catch (Exception ex){
		    threadlocal.set(null);   
		    LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, ex);
		}
	}
	
	/**
	 * Return the cache of dependent schemas.
	 * 
	 * These APIs are cached in a map keyed by namespace.
	 * The values are Xerces inputSource.  
	 * 
	 * @return the map of cached schemas, or null if none is set.
	 * 
	*/
	public HashMap<String, Object> getCache(){
	  	try {
		   return threadlocal.get();
		}
		catch (Exception ex){
		    threadlocal.set(null);   
		    LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, ex);
		    return null;
		}
	}

	/**
	 * Clear the cache
	 * 	 
	*/
	public void clearCache(){
	  	try {
		  threadlocal.set(null);
		}
		catch (Exception ex){
		    LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, ex);
		}
	}
}
