/*
 * Keeps parsed XML documents from files under the configured HTML root directory in a
 * TimeBasedCache that is given this object as its callback. The cache calls getData to load an
 * entry through readFile, isDataValid to check the entry against the file's modification time, and
 * incrementCacheHit or incrementCacheMiss to update the hit and miss counters. readXmlFile returns
 * only the parsed document from the entry that the cache returns. A preferred encoding given to
 * the constructor changes how readFile decodes the file.
 */
package com.valvatia.util.cache;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * XmlFileReadCache 
 * This cache maintains a in memory list of IXml files
 * 
 */
public class XmlFileReadCache implements ICacheCallBack
{

	private static final String CACHE_WAIT_TIME_PROPERTY= "valvatia.xmlfileread.cache.waitTime";
	private static final String CACHE_MAX_SIZE  = "valvatia.xmlfileread.cache.maxSize";


    private static final int DEFAULT_WAIT_TIME = 1;
	private static final int DEFAULT_MAX_SIZE = 100;

	/**
	 * The wait time is configured in seconds and the cache gets it in milliseconds, so the default
	 * of 1 becomes 1000 when the cache is built.
	 */
	private static int waitTimeSeconds = BSConfig.getPropertyInt(CACHE_WAIT_TIME_PROPERTY,DEFAULT_WAIT_TIME);
	private static int maxSize = BSConfig.getPropertyInt(CACHE_MAX_SIZE,DEFAULT_MAX_SIZE);

    private TimeBasedCache xmlFileCache = new TimeBasedCache(this, waitTimeSeconds * 1000, maxSize, -1);
	private int hits = 0;
	private int misses = 0;
	
	private String preferredEncoding = null;
	
	public XmlFileReadCache()
	{
	}
	public XmlFileReadCache(String preferredEncoding)
	{
		this.preferredEncoding = preferredEncoding;
	}

	/**
	 * reads from the file if the data is not present
	 * 
	 *
	 */
	public IXml readXmlFile(String filename)
	{
		IXml data = null;
		
		// If the cache gives back no entry, the method returns null rather than throwing.
		XmlFileCacheData cacheData =	(XmlFileCacheData)xmlFileCache.getData(filename);
		if (cacheData != null)
		{
			data = cacheData.getXmlData();
		}

		return data;
	}

	/**
	 * Removes a cached file
	 * 
	 *
	 */
	public void removeCachedFile(String filename)
	{
		xmlFileCache.removeCachedObject(filename);
	}

	/**
	 * clear all cached profile sets
	 */
	public void clearCachedProfileSets()
	{
		xmlFileCache.clearCache();
	}

	public XmlFileCacheData readFile(String filename)
	{
		Reader reader = null;
		
		XmlFileCacheData data = null;
		try
		{
			File file = new File(BSConfig.getHtmlRootDir(), filename);
			// A blank or whitespace-only preferred encoding counts as absent, so the file is read
			// with the platform default encoding.
			if (preferredEncoding != null && preferredEncoding.trim().length() > 0)
			{
				String encoding = DetectCharacterEncoding.getInstance().getEncoding(file,preferredEncoding);
				FileInputStream fis = new FileInputStream(file);
				// If building the InputStreamReader throws, for example on an unsupported encoding
				// name, reader is still null and the finally block cannot close the stream, so it
				// is closed here before the exception is rethrown.
				try
				{
					reader = new BufferedReader(new InputStreamReader(fis, encoding));
				}
				catch (IOException e)
				{
					fis.close();
					throw e;
				}
			}
			else
			{
				reader = new BufferedReader(new FileReader(file)); // use default encoding
			}
			IXml xmlData = XmlUtil.parseXml(reader);
			// The modification time is recorded when the file is read, so isDataValid can later
			// compare the file's current time against it.
			data = new XmlFileCacheData(filename, file.lastModified(), xmlData); 			

		}
		catch (Exception e)
		{
			// Open, decoding and parse failures all reach the caller as one unchecked
			// WrappedException.
			throw new WrappedException(e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					//throw away exception
				}
			}
		}
		
		return data;
	}

	public boolean isDataValid(String filename, CacheExpireEntry cacheExpireEntry)
	{
		boolean valid = true;

		XmlFileCacheData cacheData = (XmlFileCacheData)cacheExpireEntry.getData();

		File file = new File(BSConfig.getHtmlRootDir(), filename);

		// An entry becomes stale only when the file is newer than the recorded time. A file that
		// has been deleted reports 0 as its modification time, so its cached data stays valid.
		if (file.lastModified() > cacheData.getLastModified())
		{
			valid = false;
		}

		return valid;
	}

	/**
	 * This callback always reads and parses the file again and does not check the cache.
	 */
	public Object getData(String filename)
	{
		return readFile(filename);
	}

	public void incrementCacheHit()
	{
		hits++;
	}
	
	public void incrementCacheMiss()
	{
		misses++;
	}

}
