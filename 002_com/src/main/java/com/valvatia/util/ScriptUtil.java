package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.ServerVersion;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ScriptUtil {
    private static final String EMPTY_STRING = "";  //$NON-NLS-1$
    public static final String VERSION_KEY_PARAMETER = ".v"; //$NON-NLS-1$
    private static String versionKey = initializeVersionKey();
  

    private static Map fileCache = Collections.synchronizedMap(new HashMap());

	private static String initializeVersionKey() {
		// Our version key is the ServerVersion Build Date, except that
		// we've gotta clean it up a bit
		String buildDate = ServerVersion.getCurrentBuildDate();
		// The build date starts with WEF, get rid of that
		String key = buildDate.replace("WEF", ""); //$NON-NLS-1$ //$NON-NLS-2$
		key = key.replace(".", ""); //$NON-NLS-1$ //$NON-NLS-2$
		key = key.replace("_", ""); //$NON-NLS-1$ //$NON-NLS-2$
		key = key.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Ensure that the key is a valid identifier so it can be
		// used in a variety of places.
		return StringUtil.cleanIdentifier(key);
	}
    
    public static String getVersionKey() {
        return versionKey;
    }

    /**
     * Sets the version key to something else.
     */
	public static void setVersionKey(String key) {
		versionKey = key;
	}
    
    public static String getScriptURL(String url) {
        if (StringUtil.isEmpty(url)) {
        	return EMPTY_STRING;
        } else if (url.indexOf('.') > 0) { // its got a filename; insert versionKey in the filename
        	return addVersionToFilename(url);
        }
        char sep;
        if (url.indexOf('?') > 0) {
            sep = '&';
        } else {
            sep = '?';
        }
		return url + sep + VERSION_KEY_PARAMETER + '=' + getVersionKey();
    }


    public static String getObjectName(String name) {
        return name + getVersionKey();
    }
    
    public static void streamWithVersioning(OutputStream os, String jsFileName, String [] objects) throws IOException {
        byte [] rv = (byte[]) fileCache.get(jsFileName);
        if (rv == null) {
            String [] versionedObjects = new String[objects.length];
            for (int i = 0;i < objects.length; i++) {
            	versionedObjects[i] = getObjectName(objects[i]);
            }
            File jsFile = new File(BSConfig.getHtmlRootDir(), jsFileName);
            FileInputStream fis = new FileInputStream(jsFile);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); //$NON-NLS-1$
            BufferedReader br = new BufferedReader(isr);
            String line;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (null != (line = br.readLine())) {
                for (int i = 0; i < objects.length; i++) {
                    line = line.replaceAll(objects[i],versionedObjects[i]);
                }
                baos.write(line.getBytes("UTF-8")); //$NON-NLS-1$
                baos.write('\n');
            }
            br.close();
            rv = baos.toByteArray();
            fileCache.put(jsFileName, rv);
        }
    	os.write(rv);
    }
    
    public static String addVersionToFilename(String jsFileName) {
    	String fileNameBase = jsFileName.substring(0,jsFileName.lastIndexOf('.'));
    	return fileNameBase + getVersionKey() + ".js"; //$NON-NLS-1$
    }

    
}
