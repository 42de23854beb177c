/*
 * Immutable record of one registered file's name, source URL and version string, stored by
 * VersionManager and read back through its lookups.
 */
package com.valvatia;

import java.net.URL;

public class VersionInfo
{
    private URL fileUrl = null;
    private String strVersion = null;
    private String fileName = null;

    public VersionInfo(String fileName, URL fileUrl, String strVersion)
    {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.strVersion = strVersion;
    }

    public String getVersion() { return strVersion; }
    public String getName() { return fileName; }
    public URL getFileUrl() { return fileUrl; }
}
