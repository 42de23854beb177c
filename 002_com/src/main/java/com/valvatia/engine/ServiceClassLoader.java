/*
 * Loads classes and resources from a configurable list of directories, looking in each directory
 * first for a loose file and then inside any .jar or .zip archives it holds. Defined classes go
 * into a static map shared by every instance, keyed by class name and stamped with the source's
 * modification time. When timestamp checking is on, a class whose file has become newer is read
 * and defined again. loadClass tries that map and the preferred-prefix rule, then an optional
 * primary loader, then the host loader, and finally findClass. ClassEntity locates and reads the
 * bytes, and getLoadPath supplies the ordered search directories.
 */
package com.valvatia.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.ClusterUtils;
import com.valvatia.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ServiceClassLoader extends ClassLoader {
	
	   // controls whether we copy our protection domain to dynamic classes
	    private static final boolean copyProtectionDomain = BSConfig.getPropertyBoolean("valvatia.classloader.copyProtectionDomain", true);


    /**
     * On the server the shared instance is used; elsewhere each call builds a new loader, so the
     * bundle is also searched for on the dynamic load path.
     */
    public static ResourceBundle getResourceBundle(String bundleName,
                                                   Locale locale) {
        ClassLoader loader;
        if (BSConfig.isRunningOnServer() == true) {
            loader = instance;
        } else {
            loader = new ServiceClassLoader(true);
        }

        return (ResourceBundle.getBundle(bundleName, locale, loader));
    }

    /**
     * Maps a fully qualified class name to the class defined for it and its source's modification
     * time at definition. Reads, writes and replacement all happen under classesLock.
     */
    private static HashMap<String, ClassInfo> classes = new HashMap<String, ClassInfo>();
    private static Object classesLock = new Object();
    /**
     * Read once when the class initialises; later property changes have no effect.
     */
    private static boolean checkTimestamp = getCheckTimestamp();

    /**
     * Consulted after the primary loader and before the load path, in both loadClass and
     * getResource.
     */
    private ClassLoader hostLoader =
            DesignerWarClassLoader.getLoader(this.getClass().getClassLoader());

    // Caches information on jar entries, so that we don't have
    // to constantly read the JAR files
    private static Map<File, JarEntries> jarEntriesCache = Collections.synchronizedMap(new HashMap<File, JarEntries>());
    
    /**
     * Stays null until setPrimaryClassLoader is called; while null, loadClass and getResource skip
     * it.
     */
    private static ClassLoader primaryClassLoader;
    /**
     * Replaced by resetClasses, so getInstance on the server may return a different object after a
     * reset.
     */
    private static ServiceClassLoader instance = new ServiceClassLoader(true);

    // control how loading classes from packages controlled by this loader works
    // put comma-separated list of prefixes of fully qualified class names
    // interpreted as packages, with which you prefer to load from this loader
    private static final String DEFAULT_PREFERRED_LOAD_PREFIXES = "lotus.,com.ibm.sslight.,org.omg.CORBA.";
    /**
     * Filled lazily by setPreferredLoadPrefixes and cleared again by resetPreferredLoadPrefixes.
     */
    private static String[] preferredLoadPrefixes = null;

    /**
     * Set after the first warning so that later uses of the public constructor log nothing.
     */
    private static boolean alreadyWarned = false;

    /**
     * Used only off the server, with one loader per host loader; access is guarded by
     * synchronizing on the map itself.
     */
    private static Map<ClassLoader, ServiceClassLoader> instanceMap = new HashMap<ClassLoader, ServiceClassLoader>();

    /**
     * Off the server, repeated calls from code sharing the same host loader get the same loader,
     * created on first request.
     */
    public static ServiceClassLoader getInstance() {

        ServiceClassLoader ret = null;

        if (BSConfig.isRunningOnServer()) {
            ret = instance;
        } else {
            // outside the server, keep one loader per host class loader
            ClassLoader parent =
                    DesignerWarClassLoader.getLoader(ServiceClassLoader.class.getClassLoader());

            synchronized (instanceMap) {
                ret = instanceMap.get(parent);

                if (ret == null) {
                    ret = new ServiceClassLoader(true);
                    instanceMap.put(parent, ret);
                }
            }
        }

        return (ret);
    }

    /**
     * Creates a loader and logs a warning carrying a Throwable, so the stack trace shows the
     * caller; this happens only the first time.
     */
    public ServiceClassLoader() {

        this(false);

        if (!alreadyWarned) {
            LogEvent.writeLogEntry(Severity.WARNING,
                                   Component.ALL,
                                   new Throwable(Messages.getString("ServiceClassLoader.1")));
            alreadyWarned = true;
        }
    }

    /**
     * Used internally so that creating a loader never triggers the public constructor's warning.
     */
    private ServiceClassLoader(boolean dummy) {

    }

    public String toString() {

        return ("ServiceClassLoader (" + Integer.toHexString(System.identityHashCode(this)) + ")" + "\n\tloadPath: " + getLoadPath() + "\n\thostLoader: " + hostLoader);
    }

    /**
     * Without timestamp checking, a cached class is returned as is. With it, the source is located
     * again and its time compared: for example, dateStamp 1000 against a file now at 1500 is
     * stale, so findClass rereads it. If the file has vanished, the ClassEntity constructor throws
     * ClassNotFoundException.
     */
    protected Class<?> loadClass(String className, boolean fResolve) throws ClassNotFoundException {

        ClassInfo classInfo = null;

        synchronized (classesLock) {
            classInfo = classes.get(className);
        }

        Class<?> clazz = null;
        if (classInfo != null) {
            if (checkTimestamp) {
                ClassEntity e = new ClassEntity(className, true);
                clazz = isCurrent(e, classInfo) ? classInfo.theClass : findClass(className);
                // Releases any archive that was opened just to read the modification time.
                e.close();
            } else {
        	clazz = classInfo.theClass;
            }
        } else {
            // For an uncached class under a preferred prefix, the load path is tried first, so a
            // dynamic copy wins over the other loaders. Failure is ignored so the normal chain
            // continues.
            if (isPreferredLoadClass(className)) {
                try {
                    clazz = findClass(className);
                } catch (Exception e) {
                    // nothing
                }
            }
        }

        if (clazz == null && primaryClassLoader != null) {
            try {
        	clazz = primaryClassLoader.loadClass(className);
            } catch (ClassNotFoundException e) {
            }
        }

        if (clazz == null) {
            if (hostLoader != null) {
                try {
                    // NoClassDefFoundError is also swallowed so that the load path still gets a
                    // chance.
                    clazz = hostLoader.loadClass(className);
                } catch (ClassNotFoundException x) {
                } catch (NoClassDefFoundError x) {
                }
            }

            if (clazz == null) {
                // Last resort; a class missing from the load path propagates
                // ClassNotFoundException to the caller.
                clazz = findClass(className);
            }
        }

        if (fResolve && clazz != null) {
            resolveClass(clazz);
        }
        return (clazz);
    }

    /**
     * Returns the shared map itself rather than a copy, so changes made through it affect every
     * loader.
     */
    public static HashMap<String, ClassInfo> getClasses() {

	HashMap<String, ClassInfo> m;
	synchronized(classesLock) {
	    m = classes;
	}
	return m;
    }
    
    public static void setClasses(HashMap<String, ClassInfo> newClasses) {

	synchronized(classesLock) {
	    classes = newClasses;
	}
    }

    /**
     * Plain prefix test: "lotus.domino.X" matches the default prefix "lotus.".
     */
    private boolean isPreferredLoadClass(String className) {

        if (preferredLoadPrefixes == null) {
            setPreferredLoadPrefixes();
        }
        for (int i = 0; i < preferredLoadPrefixes.length; i++) {
            if (className.startsWith(preferredLoadPrefixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A loader can define a given name only once, so a reload of a class this loader already
     * defined is handed to a brand-new loader. That loader's result replaces the entry in the
     * shared map. Otherwise the class is defined from the load path when it is uncached or stale.
     */
    protected Class<?> findClass(String className) throws ClassNotFoundException {

	// a class already defined by this loader is loaded again through a fresh loader
	if (findLoadedClass(className) != null) {
    	    return (new ServiceClassLoader(true).findClass(className));	
	}
    
        ClassEntity entry = null;
        if (checkTimestamp) {
            // Located before taking the lock so its modification time can be compared with the
            // cached stamp.
            entry = new ClassEntity(className, true); // might throw an exception
        }

        ClassInfo classInfo;
        Class<?> clazz = null;

        synchronized (classesLock) {
            classInfo = classes.get(className);

            // Without timestamp checking entry is null, so only a missing map entry causes a read.
            if (classInfo == null || (entry != null && !isCurrent(entry, classInfo))) {
                if (entry == null ) {
                    entry = new ClassEntity(className, true);
                }
                // Definition happens inside the lock, so two threads cannot both define and store
                // the same name at once.
                clazz = readClassFromFile(entry);
                classes.put(className, new ClassInfo(clazz, entry.modTime));
            } else {
                clazz = classInfo.theClass;
                if (entry != null) {
                    // The cached class is kept, so the archive opened for the time check is
                    // released here.
                    entry.close();
                }
            }
        }

        return (clazz);
    }

    /**
     * Equal times count as current: modTime 1000 against dateStamp 1000 reuses the cached class.
     */
    private boolean isCurrent(ClassEntity entry, ClassInfo classInfo) {

        return ((entry.modTime <= classInfo.dateStamp));
    }

    /**
     * An I/O failure while reading is reported as ClassNotFoundException for the class name.
     */
    private Class<?> readClassFromFile(ClassEntity entry) throws ClassNotFoundException {

        Class<?> clazz = null;

        try {
            byte[] buff = bytesForClass(entry);
            clazz = doClassDefinition(entry.name, buff, 0, buff.length);
        } catch (IOException ex) {
            throw new ClassNotFoundException(entry.name);
        }

        return (clazz);
    }

    /**
     * "com.a.B" gives "com.a"; a class in the default package gives null, so no package is defined
     * for it.
     */
    private static String getPackageName(String name) {

        String pname = null;
        int i = name.lastIndexOf('.');
        if (i != -1) {
            pname = name.substring(0, i);
        }
        return pname;
    }

    /**
     * Defines the package first, with empty specification and implementation strings and no
     * sealing URL, unless one is already known to this loader.
     */
    protected Class<?> doClassDefinition(String name, byte[] classBytes, int offset, int length) {

        String packageName = getPackageName(name);

        if (packageName != null) {
            if (getPackage(packageName) == null) {
                try {
                    definePackage(packageName, "", "", "", "", "", "", null);
                } catch (IllegalArgumentException iae) {
                    // already defined by another ClassLoader so go ahead loading the class
                }
            }
        }

        // Set by valvatia.classloader.copyProtectionDomain, which defaults to true.
        if (ServiceClassLoader.copyProtectionDomain) {
            // Gives the new class the protection domain of the loader's own class.
            return (defineClass(name, classBytes, 0, length, getClass().getProtectionDomain()));
        }

        return (defineClass(name, classBytes, 0, length));
    }

    /**
     * Content of zero length is treated the same as a missing class.
     */
    byte[] bytesForClass(ClassEntity entry) throws IOException, ClassNotFoundException {

        byte[] buff = entry.getBytes();
        if (buff.length == 0) {
            throw new ClassNotFoundException(entry.name);
        }

        return (buff);
    }

    /**
     * One-shot locator for a class or resource on the load path. When the item is found in an
     * archive, the JarFile stays open until getBytes or close releases it. It implements
     * FileFilter only to pick archives out of a directory listing.
     */
    private class ClassEntity implements FileFilter {

        private JarFile jarFile;
        private JarEntry jarEntry;

        private File sysFile;
        private boolean isClass;
        private String name;
        private long modTime;

        /**
         * A class name such as "a.b.C" becomes the entry "a/b/C.class", while resource names are
         * used unchanged. The first load-path directory containing the entry wins.
         */
        public ClassEntity(String name, boolean isClass) throws ClassNotFoundException {

            this.isClass = isClass;
            this.name = name;
            final String entryLoc = isClass ? name.replace('.', '/') + ".class" : name;

            List<String> loadPath = getLoadPath();
            for (int i = 0; i < loadPath.size(); i++) {
                String path = loadPath.get(i);
                if (findClass(path, entryLoc)) break;
            }
            if (jarFile == null && sysFile == null) {
                throw new ClassNotFoundException(this.name);
                }
            }

        /**
         * Checks for a loose file first, then each archive in the directory listing. An archive's
         * entry-name index comes from jarEntriesCache and is rebuilt when the archive's
         * lastModified differs. On a rebuild, the archive opened for indexing is also the one
         * searched; otherwise it is opened only if the index lists the name.
         */
        private boolean findClass(String pathName, String name) throws ClassNotFoundException {

            boolean rval = false;

            // On Unix, path "/srv/dyn" with "a/b/C.class" gives "/srv/dyn/a/b/C.class".
            String fileName = pathName + File.separator + name.replace('/', File.separatorChar);
            try {

                sysFile = new File(fileName);
                if (sysFile.exists()) {
                    modTime = sysFile.lastModified();
                    rval = true;
                } else {
                    sysFile = null;

                    File dir = new File(pathName);
                    // listFiles returns null when the path is not a readable directory, and then
                    // no archive is searched.
                    File files[] = dir.listFiles(this);

                    if (files != null) {
                        for (int j = 0; j < files.length; j++) {

                            JarEntries jarEntries = jarEntriesCache.get(files[j]);

                            // Invalidate the cache field if it doesn't match the file system
                            if (jarEntries != null && jarEntries.lastModified != files[j].lastModified()) {
                                jarEntries = null;
                                }
                            
                            if (jarEntries == null) {
                                jarEntries = new JarEntries(files[j]);
                                
                                jarFile = new JarFile(files[j]);
                                
                                for (Enumeration<JarEntry> ee = jarFile.entries(); ee.hasMoreElements(); ) {
                                    JarEntry jarEntry = ee.nextElement();
                                    jarEntries.entries.add(jarEntry.getName());
                                    }
                                
                                jarEntriesCache.put(files[j], jarEntries);
                                }
                            else {
                                // Only actually open the jar file if the entry may reside in it
                                if (jarEntries.entries.contains(name)) {
                                    jarFile = new JarFile(files[j]);
                                    }
                                }

                            if (jarFile != null) {
                                jarEntry = jarFile.getJarEntry(name);
                                if (jarEntry != null) {
                                    // The entry's own time becomes the stamp compared later by
                                    // isCurrent.
                                    modTime = jarEntry.getTime();
                                    rval = true;
                                    break;
                                    } 
                                
                                // Must close the jar file if we didn't find the class in it
                                jarFile.close();
                                jarFile = null;
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                // The catch sits outside the loop, so an I/O error on any one archive ends the
                // search of the whole directory.
                throw new ClassNotFoundException(this.name);
            }

            return rval;
        }

        /**
         * Matches by case-sensitive extension only; the contents are not checked.
         */
        public boolean accept(File f) {

            String name = f != null ? f.getName() : null;
            return (name != null && (name.endsWith(".jar") || name.endsWith(".zip")));
        }

        /**
         * For a non-class entity, the bytes returned are those of the URL spec text, not the
         * resource content. Any open archive is closed afterwards.
         */
        public byte[] getBytes() throws IOException {

            byte[] buff = null;
            if (isClass) {
                BufferedInputStream istr = new BufferedInputStream(sysFile != null ? new FileInputStream(sysFile) : jarFile.getInputStream(jarEntry));
                // Read until the end of the stream.
                buff = istr.readAllBytes();
                istr.close();
            } else {
                buff = getUrlSpec().getBytes();
            }

            if (jarFile != null) {
                jarFile.close();
            }

            return (buff);
        }

        /**
         * Gives either "file:/srv/dyn/x.properties" or "jar:file:/srv/dyn/lib.jar!/x.properties".
         */
        public String getUrlSpec() {

            return (sysFile != null ? "file:" + sysFile.getPath() : "jar:file:" + jarFile.getName() + "!/" + jarEntry.getName());
        }

        public void close() {

            jarEntry = null;
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Rebuilt from properties on every call. Entries are comma-separated, trimmed and
     * de-duplicated in order. When an entry equals the target directory and the cluster-unique
     * path differs, that path is inserted just before it. For example, "a, b,a" gives [a, b].
     */
    private static List<String> getLoadPath() {

        List<String> result = new ArrayList<String>();

        String cp = System.getProperty("java.class.path");
        if (cp != null) {
            cp = cp.replace('\\', '/');
        }

        // The cluster-specific copy of the target directory is searched
        // before the target directory itself
        String targetDir = BSConfig.getProperty("valvatia.methods.targetDirectory");

        // Falls back first to server.service.directory, then to ".".
        String sp = BSConfig.getProperty("valvatia.dynamic.class.load.path",
                                         BSConfig.getProperty("server.service.directory", "."));

        StringTokenizer st = new StringTokenizer(sp, ",");
        while (st.hasMoreTokens()) {
            String path = st.nextToken().trim();

            if (!result.contains(path)) {

                // Order the result 
                if (path.equals(targetDir)) {
                    String clusterTargetDir = ClusterUtils.getClusterUniquePath(targetDir);
                    
                    if (!clusterTargetDir.equals(targetDir)) {
                        result.add(clusterTargetDir);
                        }
                    }
                result.add(path);
            }

            // Get correct slashtype
            path = path.replace('\\', '/');

            if (cp != null) {
                // Backslashes were normalised on both sides, so an entry matches the class path
                // whether it ends it or is followed by the path separator. The warning fires even
                // for a duplicate token.
                if (cp.endsWith(path) || cp.indexOf(path + File.pathSeparator) != -1) {
                    String extStrPattern = Messages.getString("ServiceClassLoader.0");
                    String extStrMessage = StringUtil.printf(extStrPattern, path);
                    LogEvent.writeLogEntry(Severity.WARNING, Component.MODEL, extStrMessage);
                }
            }
        }

        return (result);
    }

    /**
     * Clears the shared cache and replaces the server instance, so later loads define classes
     * afresh through a new loader.
     */
    public static void resetClasses() {
        synchronized (classesLock) {
            classes.clear();
            instance = new ServiceClassLoader(true);
        }
    }

    /**
     * The next request for this name rereads it from the load path.
     */
    public static void removeClass(String className) {
       synchronized(classesLock) {
           classes.remove(className);
       }
    }            
    
    /**
     * Returns null when the name is not on the load path or the spec does not form a valid URL.
     */
    protected URL findResource(String str) {
        URL rval = null;
        try {
            ClassEntity ce = new ClassEntity(str, false);
            rval = new URL(ce.getUrlSpec());
            ce.close();
        } catch (ClassNotFoundException cx) {
            // do nothing
        } catch (IOException ix) {
            // do nothing
        }
        
        return rval;
    }
    
    public static void setPrimaryClassLoader(ClassLoader primary) {
	ServiceClassLoader.primaryClassLoader = primary;
    }

    /**
     * The dynamic checkTimestamp property wins whenever it is set at all; otherwise the
     * server.service.directory one is used.
     */
    private static boolean getCheckTimestamp() {
	boolean useClassDir = false;
	String checkTimestamp = BSConfig.getProperty("valvatia.dynamic.class.load.checkTimestamp", null);
	if (checkTimestamp != null)
	    useClassDir = BSConfig.getPropertyBoolean("valvatia.dynamic.class.load.checkTimestamp");
	else
	    useClassDir = BSConfig.getPropertyBoolean("server.service.directory.checkTimestamp");
	return useClassDir;
    }
    
    /**
     * Search order: primary loader, then host loader, then the load path through findResource.
     */
    public URL getResource( String name ) {
        URL result = null;
        if (primaryClassLoader != null) {
            result = primaryClassLoader.getResource(name);
            if( result != null )
                return result;
            }
        result = hostLoader.getResource(name);
        if( result != null )
            return result;
        result = findResource(name);
        return result;
    }

    /**
     * Turns off connection caching so each call opens the resource afresh. Any failure is logged
     * and reported as null.
     */
    public InputStream getResourceAsStream( String name ) {
        InputStream ret = null;
        URL url = getResource(name);
        try {
            if( url == null )
                return null;
            URLConnection con = url.openConnection();
            con.setUseCaches(false);
            ret = con.getInputStream();
        } catch (Throwable t) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, t);
            ret = null;
        }
        return ret;
    }
    
    /**
     * The next isPreferredLoadClass call reads the property again.
     */
    public static void resetPreferredLoadPrefixes() {
	ServiceClassLoader.preferredLoadPrefixes = null;
    }
    
    /**
     * The check is repeated under the class lock so that concurrent first callers build the array
     * only once.
     */
    private static synchronized void setPreferredLoadPrefixes() {
	// Need to synchronize
    	if (preferredLoadPrefixes == null) {
    	    String list = BSConfig.getProperty("valvatia.classloader.prefer_dynamic_packages", DEFAULT_PREFERRED_LOAD_PREFIXES);
    	    preferredLoadPrefixes = StringUtil.tokenize(list, ",", false);
    	}
    }

    /**
     * Entry names of one archive, plus the archive's modification time when it was indexed.
     */
    private static class JarEntries {
        public Set<String> entries = new HashSet<String>();
        public long lastModified;
        
        public JarEntries(File theFile) {
            lastModified = theFile.lastModified();
            }
    }

    /**
     * dateStamp is the source's modification time when the class was defined, which isCurrent
     * compares against.
     */
    private static class ClassInfo {

        ClassInfo(Class<?> clazz, long dateStamp) {

            theClass = clazz;
            this.dateStamp = dateStamp;
        }

        Class<?> theClass;
        long dateStamp;
    }
}
