/*
 * Loads classes and resources from an ordered list of directories and JAR files supplied through a
 * static path list. getLoader hands out one cached loader per path list, and each loader copies
 * the list when it is created. Before setPaths is called, getLoader just returns the parent. Every
 * lookup goes through findPathsForResource, which checks directories on disk and checks JARs
 * against a shared cache of entry names that is rebuilt when the file's modification time changes.
 * findClass reads the bytes from the first matching path and defines the class with this class's
 * protection domain.
 */
package com.valvatia.engine;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This ClassLoader loads classes from a set of paths, each of which
 * may be either a directory or a JAR file.
 */
public class DesignerWarClassLoader extends ClassLoader
{
	private static List<File> paths = null;
	/**
	 * Lookups use list equality, so two path lists holding the same files in the same order share
	 * one loader.
	 */
	private static Map<List<File>, DesignerWarClassLoader> classLoaderCache = new HashMap<>();
	/**
	 * Shared by all loaders; maps each JAR file to its entry names and the modification time
	 * recorded when they were read.
	 */
	private static Map<File, JarEntries> jarEntriesCache = new ConcurrentHashMap<>();

	public static void setPaths(List<File> newPaths) {
		paths = newPaths;
	}
	
	/**
	 * Synchronized because the loader cache is a plain HashMap.
	 */
	public static synchronized ClassLoader getLoader(ClassLoader parent) {
		// return the parent loader if paths has not been initialized
		if (paths == null) return parent;
		DesignerWarClassLoader loader = classLoaderCache.get(paths);
		if (loader == null) {
			loader = new DesignerWarClassLoader(parent);
			classLoaderCache.put(paths, loader);
		}
		return loader;
	}

	private List<File> loaderPaths = null;

	private DesignerWarClassLoader(ClassLoader parent)
	{
		super(parent);
		// Copies the static list, so a later setPaths call does not change what this loader
		// searches.
		loaderPaths = new ArrayList<>(paths);
	}

	/**
	 * Return a String representation of this object with interesting debugging information.
	 */
	public String toString()
	{
		return("DesignerWarClassLoader (" + Integer.toHexString(System.identityHashCode(this)) + ")\n\tloaderPaths: " + loaderPaths + "\n\tparent: " + getParent());
	}

	public InputStream getResourceAsStream(String name)
	{
		// Caching is turned off on the connection so a JAR rewritten on disk is read fresh. Any
		// failure is logged and reported as null.
		URL url = getResource(name);
		if (url == null) return(null);
		try {
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			return(con.getInputStream());
		}
		catch (Throwable t) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, t);
			return(null);
		}
	}

	/**
	 * A directory gives a file: URL of the child path, and anything else is treated as a JAR. For
	 * example, lib/a.jar with x/y.xml becomes jar:file:lib/a.jar!/x/y.xml.
	 */
	protected URL makeURL(File path, String name) throws MalformedURLException
	{
		URL url;
		if (path.isDirectory()) {
			File file = new File(path, name);
			url = new URL("file:" + file.getPath());
		}
		else {
			url = new URL("jar:file:" + path.getPath() + "!/" + name);
		}
		return(url);
	}
	protected URL findResource(String name)
	{
		// Stays null when no path holds the name or when the URL is malformed.
		URL url    = null;
		File path  = findPathForResource(name);
		if (path != null) {
			try {
				url = makeURL(path, name);
			}
			catch (IOException ioe) {
			}
		}

		return(url);
	}

	protected Enumeration<URL> findResources(String name) throws IOException
	{
		// Collects a URL from every path that holds the name, in path order, and skips any path
		// whose URL cannot be formed.
		Vector<URL> vector = new Vector<>();
		List<File> pathList = findPathsForResource(name, true);
		Iterator<File> iterator   = pathList.iterator();
		while (iterator.hasNext()) {
			File path = iterator.next();
			try {
				vector.add(makeURL(path, name));
			}
			catch (IOException ioe) {
			}
		}
		return(vector.elements());
	}

	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		byte data[] = null;
		// For example, com.a.B becomes com/a/B.class, matching both directory layout and JAR entry
		// names.
		String resourceName = name.replace('.', '/') + ".class";
		File path = findPathForResource(resourceName);
		if (path != null) {
			if (path.isDirectory()) {
				// File.isFile() returns false for a file that does not exist
				File file = new File(path, resourceName);
				if (file.isFile()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
						data = readStream(fis);
					}
					catch (IOException ioe) {
						// A read error is rethrown as ClassNotFoundException with the IOException
						// as its cause.
						throw new ClassNotFoundException(name, ioe);
					}
					finally {
						try {if (fis != null) fis.close();} catch (Throwable ignore) {};
					}
				}
			}
			else {
				JarFile jar = null;
				try {
					jar = new JarFile(path);
					JarEntry entry = jar.getJarEntry(resourceName);
					if (entry != null) {
						InputStream is  = null;
						try {
							is = jar.getInputStream(entry);
							data = readStream(is);
						}
						finally {
							try {if (is != null) is.close();} catch (Throwable ignore) {};
						}
					}
				}
				catch (IOException ioe) {
					throw new ClassNotFoundException(name, ioe);
				}
				finally {
					try {if (jar != null) jar.close();} catch (Throwable ignore) {};
				}
			}
		}
		// data is still null when the file or entry was not there at read time, so the lookup ends
		// in ClassNotFoundException.
		if (data != null) {
			Class<?> clazz = defineClass(name, data, 0, data.length, getClass().getProtectionDomain());
			return(clazz);
		}

		throw new ClassNotFoundException(name);
	}

	protected byte[] readStream(InputStream is) throws IOException
	{
		// The buffer is sized from available() when reading starts, and reads repeat until that
		// many bytes are filled.
		byte data[] = new byte[is.available()];
		int numread = 0;
		while (numread < data.length) {
			numread += is.read(data, numread, data.length - numread);
		}
		return(data);
	}

	protected File findPathForResource(String name)
	{
		List<File> pathList = findPathsForResource(name, false);
		if (!pathList.isEmpty()) {
			return(pathList.get(0));
		}
		return(null);
	}

	protected List<File> findPathsForResource(String name, boolean all)
	{
		List<File> result = new ArrayList<>();
		Iterator<File> iterator = loaderPaths.iterator();
		File path;
		// With all false the loop stops at the first match; with all true it scans every path.
		while (((result.isEmpty()) || (all)) && (iterator.hasNext())) {
			path = iterator.next();
			if (path.isDirectory()) {
				// File.isFile() returns false for a file that does not exist
				File file = new File(path, name);
				if (file.isFile()) {
					result.add(path);
				}
			}
			else {
				// must be a JAR file. Use cache to avoid opening/reading it multiple times.
				if (path.exists()) {
					JarEntries jarEntries = jarEntriesCache.get(path);
					// A cached entry whose recorded time differs from the JAR's current
					// modification time is discarded and rebuilt.
					if ((jarEntries != null) && (path.lastModified() != jarEntries.lastModified)) jarEntries = null;
					if (jarEntries == null) {
						jarEntries = new JarEntries(path);
						JarFile jar = null;
						try {
							jar = new JarFile(path);
							Enumeration<JarEntry> enumeration = jar.entries();
							JarEntry entry;
							while (enumeration.hasMoreElements()) {
								entry = enumeration.nextElement();
								jarEntries.entries.add(entry.getName());
							}
						}
						catch (IOException ioe) {
							// On a read error the partly filled entry set is still cached, so
							// names in that JAR miss until its modification time changes.
							LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, ioe);
						}
						finally {
							try {if (jar != null) jar.close();} catch (Throwable ignore) {};
						}
						jarEntriesCache.put(path, jarEntries);
					}
					if (jarEntries.entries.contains(name)) {
						result.add(path);
					}
				}
			}
		}
		return(result);
	}

	private static class JarEntries
	{
		public Set<String> entries = new HashSet<>();
		public long lastModified;
		public JarEntries(File jarFile)
		{
			// The time is taken before the entries are read and is compared with later
			// lastModified values to decide whether the cache is stale.
			lastModified = jarFile.lastModified();
		}
	}
}
