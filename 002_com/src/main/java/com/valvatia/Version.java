package com.valvatia;

import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public abstract class Version
{
	protected static final String defaultVersion = "8.5.0";
	protected static final String date = "WEF8.5_20140414-1110";
	private static final String defaultExtendedVersion = "default."+defaultVersion+"."+date;
	protected static final String strJarExt = ".jar";

	public Manifest getManifestFromJar(String jarName) throws IOException {
		File testJar = null;
		// The jar is looked up in the lib directory under BSConfig.getHomedirCanonical(), e.g.
		// "factory.jar" gives <home>/lib/factory.jar.
		String libPath = BSConfig.getHomedirCanonical()+ File.separator+"lib"+File.separator+jarName;
		testJar = new File(libPath);
		return getManifestFromJar(testJar);
	}

	public Manifest getManifestFromJar(File jar) throws IOException {
		JarFile jf = null;
		String name;
		// A null file reports an empty name in the message.
		if (jar == null || !jar.exists()) {
			name = jar == null ? "" : jar.getName();
			throw new IOException(StringUtil.printf(BowRes.getString("Version.0"), name));
		}
		try {
			jf = new JarFile(jar);
            // getManifest returns null for a jar without a manifest. The Manifest is fully read
            // here, so closing the JarFile in finally leaves the returned object usable.
            Manifest m = jf.getManifest();
			return m;
		} catch (IOException ex) {
			// Rethrown with the jar name added; only the original message is kept.
			throw new IOException(StringUtil.printf(BowRes.getString("Version.1"), jar.getName(), ex.getMessage()));
		} finally {
			if (jf != null) {
				jf.close();
			}
		}      
	}


    /*
     * Get the implementation version of the package of the specified
     * object's class, or the default extended version if none is set.
     */
    public String getVersion (Object objectToVersion) {
        Class cl = objectToVersion.getClass();
        Package p = cl.getPackage();
        String v = p.getImplementationVersion();
        // Falls back to "default." + defaultVersion + "." + date when the package gives no
        // implementation version.
        return (v == null) ? defaultExtendedVersion : v;
    }

    public String getJarVersion(String strJar) throws IOException {
        String version = "";
        String strJarName = strJar + strJarExt;

         Manifest m = getManifestFromJar(strJarName);

         // Requires the jar to carry a manifest. version is null when the manifest has no
         // Implementation-Version attribute.
         Attributes attr = m.getMainAttributes();
         version = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

         return version;
    }

    /**
     * Returns the version of a package by looking it up using the Package
     * API.  The package name should be supplied in the form ex.
     * "com.valvatia.webapp.engine".
     *
     * jars whose packages do not have versions should not use this method.
     *
     * This method is just a wrapper for the Package.getPackage(String
     * strPackageName) method.
     */

    public String getPackageVersion(String strPackageName) {
        // Package.getPackage only knows packages already defined by a loaded class and returns
        // null for any other name, so the package must be loaded first.
        Package p = Package.getPackage(strPackageName);
        return p.getImplementationVersion();
    }
    
    
    /**
     * Registers the jar (or class file) the given object's class was loaded
     * from, together with its version, in the version repository.  A
     * "Version" part in the class name is stripped off to form the jar name.
     **/
    public static void registerJar(Object classToRegObject) {
        String strJarName = null; //name of jar or class file
        //getClassSource finds the resource the class was loaded from
        URL url = getClassSource(classToRegObject);
        String version = null;
        Class classToReg = classToRegObject.getClass();
        String className = classToReg.getName();
        int dotIndex = className.lastIndexOf(".");
        // Keeps the simple name, e.g. com.valvatia.ServerVersion becomes ServerVersion.
        if (dotIndex != -1) className = className.substring(dotIndex+1);
        Package pac = classToReg.getPackage();
        if (pac == null)
        {
            version = defaultExtendedVersion;
            // Classes without package information register under their class file name, e.g.
            // Foo.class.
            strJarName = className + ".class";
        }
        else
        {
            version = pac.getImplementationVersion();
            if (version == null)
            {
                version = defaultExtendedVersion;
            }
            // Cuts at the first "Version": ServerVersion gives Server.jar, and a name starting
            // with Version gives just ".jar".
            int verIndex = className.indexOf("Version");
            if (verIndex != -1)
            {
                strJarName = className.substring(0,verIndex);
            }
            else
            {
                strJarName = className;
            }
            strJarName = strJarName + ".jar";
            //reduce a jar entry URL to the URL of the jar file itself
            String strUrl = url.toString();
            // A class loaded from a jar has a URL like
            // jar:file:/app/lib/Server.jar!/com/valvatia/ServerVersion.class, and this reduces it
            // to file:/app/lib/Server.jar.
            int index = strUrl.indexOf("!");
            if (index != -1)
            {
                strUrl = strUrl.substring(0,index);
                URL newUrl = null;
                if (strUrl.startsWith("jar:")){
                    strUrl = strUrl.substring("jar:".length());
                }
                // If the reduced string is not a valid URL, the class's own resource URL is kept.
                try {
                    newUrl = new URL(strUrl);
                    url = newUrl;
                }
                catch (java.net.MalformedURLException mue) {}
            }
        }

        VersionInfo vi = new VersionInfo(strJarName, url, version);
        //register the entry so it can be looked up by name
        VersionManager.register(strJarName, vi);
    }

    public static URL getClassSource(Object sourceObject) {
        URL url = null;                 //init variable
        Class cl = sourceObject.getClass(); //class of the given object
        if (cl != null) {
            // com.valvatia.ServerVersion becomes com/valvatia/ServerVersion.class, the resource
            // path of the class file.
            char[] chars = cl.getName().toCharArray(); //convert name to array
            for (int i = 0; i<chars.length; i++) //replace . in name with /
	        if (chars[i] == '.') chars[i] ='/';
            
            ClassLoader cloader = cl.getClassLoader(); //get class loader
            // Classes from the bootstrap loader report a null loader, so the system loader is
            // asked instead.
            if(cloader == null) {
	        //fall back to the system class loader
	        cloader = ClassLoader.getSystemClassLoader();
            }
            url = cloader.getResource(new String(chars)+".class");
        }
        return url;
    }
}
