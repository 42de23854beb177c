/*
 * Keeps a static table from file name to VersionInfo that register fills and the lookup methods
 * read, with getVersion also trying a fallback name derived from the requested one.
 */
package com.valvatia;

import com.valvatia.util.HashtableIgnoreCase;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

public class VersionManager
{
  private static HashtableIgnoreCase map = new HashtableIgnoreCase();

  public static void register(String strJarName, VersionInfo verInfo)
  {
    map.put((Object) strJarName, (Object) verInfo);
  }

  public static Iterator getEntries()
  {
    Set entries = map.entrySet();
    return entries.iterator();
  }

  private static VersionInfo getEntry(String strEntryName)
  {
    return (VersionInfo) map.get(strEntryName);
  }

  public static String getVersion(String strEntryName)
  {
    VersionInfo entry = getEntry(strEntryName);
    String version  = null;

    if (entry == null) {
       // if the entry is not found, then try the name with its extension replaced by "version.class".
        int index = strEntryName.lastIndexOf(".");
        // Example: Server.jar gives Server, so the second lookup uses Serverversion.class; a name
        // without a dot gets the suffix appended whole.
        String strTestName = index == -1 ? strEntryName : strEntryName.substring(0,index);
        strTestName = strTestName + "version.class";
        entry = getEntry(strTestName);
    }
    if (entry != null) {
	version = entry.getVersion();
    }
    return version;
  }    

  public static URL getFileURL(String strFileName)
  {
    // Unlike getVersion, no fallback name is tried here, so an unregistered name yields null.
    VersionInfo entry = getEntry(strFileName);
    URL url = null;

    if (entry != null) {
       url = entry.getFileUrl();
    }

    return url;
  }
}
