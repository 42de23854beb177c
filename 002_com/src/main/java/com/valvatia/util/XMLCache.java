package com.valvatia.util;

import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;
import java.util.Random;

/**
 * Class that is used to store an xml object into the local file system        
 */
public class XMLCache {

    // the type of the cached data
   
	private static String suffix = ".xml"; //$NON-NLS-1$
	/**
	 * Cached files are named "def" plus a number plus ".xml", so they never clash with the index
	 * file name.
	 */
	private static String prefix = "def"; //$NON-NLS-1$
	private static String CACHE_INDEX = "cache.idx"; //$NON-NLS-1$
	
	// the directory associated with the cache information
	private File cacheDirectory;	
	
	// index mapping each cache key to the name of its cached file
	private Properties remoteToLocalMap;

	/**
	 * Each TaggedData goes into its own randomly named file. cache.idx, a Properties file in the
	 * same directory, maps each key to that file name.
	 */
	public XMLCache(String strCacheDir) {
		this.cacheDirectory = new File(strCacheDir);
		
		// If the directory cannot be created, the failure appears later as an IOException when a
		// file is written.
		if (!this.cacheDirectory.exists())
			this.cacheDirectory.mkdirs ();
	}
	
	public XMLCache(File cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
		
		if (!this.cacheDirectory.exists())
			this.cacheDirectory.mkdirs ();
	}
	/**
	 * add the object associated with strKey to the file system     */
	public void addToCache(String strKey, TaggedData tdObject) throws IOException {

		File file = null;

		if (this.remoteToLocalMap == null) 
			this.loadIndex ();
		
		try {
			// The new file is written before the old entry is removed, so a failed write leaves
			// the previous cached copy and index entry in place.
			file = generateFile(this.cacheDirectory);
			Writer writer = new FileWriter(file);

			try {
				tdObject.write (writer);
            
			} finally {
				writer.close();
			}
			
		} catch (IOException ex) {
			if (file != null)
				file.delete();
			throw ex;
		}

		// delete any old cache file for this key
		this.deleteFromCache (strKey);
		
		// deleteFromCache has already saved the index once without this key. It is saved again
		// below with the new mapping.
		this.remoteToLocalMap.put(strKey, file.getName());

		this.saveIndex();
	}

	/**
	 * delete the entry in the property cache*/
	public synchronized void deleteFromCache(String strKey) throws IOException {
		String strCachedItemFileName = this.getFromIndex(strKey);
		if (strCachedItemFileName != null) {
			File file = new File(this.cacheDirectory, strCachedItemFileName);
			if (file.exists())
				file.delete();

			this.remoteToLocalMap.remove(strKey);
			this.saveIndex();
		}
	}

	/**
	 * gets the object associated with the strKey*/
	public TaggedData readFromCache(String strKey) throws IOException {
		TaggedData tdObject = null;

		String strCachedItemFileName = this.getFromIndex(strKey);
		// Returns null when the key is unknown or its file no longer exists.
		if (strCachedItemFileName != null) {
			File file = new File(this.cacheDirectory, strCachedItemFileName);

			if (file.exists()) {

				tdObject = new TaggedData();

				InputStream inputStream = new FileInputStream(file);
				
				try {
					tdObject.setFromInputStream (inputStream);
				} finally {
					inputStream.close();
				}
			}
		}

		return tdObject;
	}

	/**
	 * load the index associated with the objs name to its stored file name    */
	private synchronized void loadIndex() throws IOException {

		// load the index if its not already done
		if (this.remoteToLocalMap == null) {

			// load the index
			this.remoteToLocalMap = new Properties();

			File file = this.getIndexFile();
			// A missing index file yields an empty index, so a new directory starts with no
			// entries.
			if (file.exists()) {

				InputStream is = new FileInputStream(file);
				try {
					this.remoteToLocalMap.load(is);

				} finally {
					is.close();
				}
			}
		}
	}

	/**
	 * save the index information*/
	private synchronized void saveIndex() throws IOException {
		if (this.remoteToLocalMap != null) {
			File file = this.getIndexFile();

			OutputStream os = new FileOutputStream(file);
			try {
				this.remoteToLocalMap.store(os,
						"Index Mapping of remote definition location to local cache name"); //$NON-NLS-1$

			} finally {
				os.close();
			}
		}
	}

	/**
	 * gets the index file 
	 * @return the index file 
	 */
	private File getIndexFile () throws IOException
	{
		return new File (this.cacheDirectory, CACHE_INDEX);
	}		
	
	/**
	 * generates a new file in the given directory    */
	private File generateFile(File dir) throws IOException {
		File file = null;

		Random rnd = new Random();
		int number = 0;

		do {
			// The mask keeps the number in 0 to 65535, for example "def4660.xml". The loop retries
			// until it finds a name not yet on disk, which limits the directory to 65536 cached
			// files.
			number = rnd.nextInt() & 0xFFFF;

			file = new File(dir, prefix + Integer.toString(number) + suffix);

		} while (file.exists()); // keep looking for unique file

		// The name is only checked, not reserved. The file appears when the caller opens a writer
		// on it.
		return file;
	}

	/**
	* gets the name of the cached file stored in the index for the given key,
	* or null if there is none
	*/
	private String getFromIndex(String strDefinitionFileName) throws IOException {
		if (this.remoteToLocalMap == null)
			this.loadIndex();

		return this.remoteToLocalMap.getProperty(strDefinitionFileName);
	}

	protected File getFile(String strFileName) {
		return new File(this.cacheDirectory, strFileName);
	}


}
