/*
 * Keeps an in-memory XML tree of component licenses, rooted at a "licenses" element with a
 * license-version attribute, and moves it to and from a US-ASCII file. A tree is either built
 * empty (by the no-argument constructor or clearLicenses) or parsed from a file by loadLicenses,
 * which also records the file's modification time. reloadCurrentLicenseSet compares that recorded
 * time with the configured file's current time and reparses only when they differ. Lookups select
 * a license child by its component attribute. The verified variants wrap the match in a License
 * and run its validation before returning.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Helper class for loading, saving and verifying component licenses.
 */
public class Licenses {
    
    private static String supportedVersion = "1.0";
    
    public static final String DEFAULT_LICENSE_FILE = "licenses.xml";

    private IXml licenses;
    /**
     * Modification time of the file last parsed, or 0 when the tree was built in memory;
     * reloadCurrentLicenseSet compares against it.
     */
    private long licenseFileLastModified = 0;
    
    public Licenses() {
        licenses = XmlUtil.create(LICENSES);
        licenses.setAttribute("license-version",supportedVersion);
    }

    /**
     * A null path falls back to the default license file in the configuration directory; a missing
     * or unreadable file throws WebAppRuntimeException.
     */
    public Licenses(String path) {
        if (path == null) {
        	path = BSConfig.getConfigFilePath(DEFAULT_LICENSE_FILE);
        }
        
        loadLicenses(path);
    }

    private synchronized void loadLicenses(String path) {
        File f = new File(path);
        if (!f.exists()) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Licenses.0"), path)); //$NON-NLS-1$

        try {
            FileInputStream fis = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(fis, "US-ASCII"); //$NON-NLS-1$
            TaggedData tmp = new TaggedData();
            tmp.setFromReader(isr);
            isr.close();
            // The tree and timestamp are replaced only after parsing succeeds, so a failed reload
            // leaves the previous tree and timestamp in place.
            licenses = tmp;
            licenseFileLastModified = f.lastModified();
        } catch (Exception e) {
            throw new WebAppRuntimeException(e, StringUtil.printf(Messages.getString("Licenses.1"), path)); //$NON-NLS-1$
        }
        
    }
    
    public IXml getLicenses() {
        return licenses;
    }
    
    public String getFormattedLicenses() {
        return new FormattedXml(this.licenses).toString();
    }
    
    /**
     * Resets to the same empty root the no-argument constructor builds, and zeroes the timestamp.
     */
    public void clearLicenses() {
        licenses = XmlUtil.create(LICENSES); 
        licenses.setAttribute("license-version",supportedVersion);
        licenseFileLastModified = 0;
    }

    public static Licenses getCurrentLicenseSet() {
        String path = BSConfig.getConfigFilePath(DEFAULT_LICENSE_FILE);
        return new Licenses(path);
    }

    /**
     * A set built in memory has a stored time of 0, which normally differs from an existing file's
     * time, so it gets loaded here too; throws if the configured file is missing.
     */
    public synchronized void reloadCurrentLicenseSet() {
        if (getLastModifiedTime() == licenseFileLastModified)
            return;
        String path = BSConfig.getConfigFilePath(DEFAULT_LICENSE_FILE);
        loadLicenses(path);
    }
    
    public long getLastModifiedTimeAtLastLoad() {
    	return licenseFileLastModified;
    }

    /**
     * Reads the time of the configured default file, not necessarily the path this set was loaded
     * from; throws if that file is missing.
     */
    public long getLastModifiedTime() {
        String path = BSConfig.getConfigFilePath(DEFAULT_LICENSE_FILE);
        File f = new File(path);
        if (!f.exists()) throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Licenses.0"), path)); //$NON-NLS-1$
        return f.lastModified();        
    }
    
    public void addLicense(IXml license) {
        licenses.addChildElement(license);
    }
    
    public void addLicense(License license) {
        licenses.addChildElement(license.toXml());
    }

    public void signLicenses() {
    }

    public void saveLicenseSet() {
        String path = BSConfig.getConfigFilePath(DEFAULT_LICENSE_FILE);
        saveLicenseSet(path);
    }

    /**
     * Writes the tree as formatted XML in US-ASCII, overwriting filepath; any failure is rethrown
     * as WebAppRuntimeException naming the path. The stored modification time is not updated.
     */
    public void saveLicenseSet(String filepath) {
        try {
            FileOutputStream fos = new FileOutputStream(filepath);
            OutputStreamWriter osw = new OutputStreamWriter(fos, "US-ASCII"); //$NON-NLS-1$
            String licenseStr = new FormattedXml(licenses).toString();
            osw.write(licenseStr, 0, licenseStr.length());
            osw.close();
        } catch (Exception e){
            throw new WebAppRuntimeException(e, "Unable to save license file to: "+filepath); //$NON-NLS-1$
        }
    }

    public IXml getLicense(String componentName) {
        // For component "Foo" the query is licenses/license[@component=Foo], with the value
        // inserted as is and no quoting. Returns null when no license matches.
        String path = StringUtil.strcat(LICENSES+"/license[@", "component", "=", componentName, "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        IXml tmp = licenses.findElement(path);
        return tmp;
    }
    
    /**
     * Returns null when no license matches; otherwise returns the raw element after validation, so
     * anything validateLicense throws reaches the caller.
     */
    public IXml getVerifiedLicenseData(String componentName) {
        String path = StringUtil.strcat(LICENSES+"/license[@", "component", "=", componentName, "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        IXml tmp = licenses.findElement(path);
        if (tmp != null) {
            License lic = new License(tmp);
            lic.validateLicense();
        }
        return tmp;
    }
    
    /**
     * Unlike getVerifiedLicenseData, a missing license throws WebAppRuntimeException instead of
     * returning null.
     */
    public License getVerifiedLicense(String componentName) {
        String path = StringUtil.strcat(LICENSES+"/license[@", "component", "=", componentName, "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        IXml tmp = licenses.findElement(path);
        if (tmp != null) {
            License lic = new License(tmp);
            lic.validateLicense();
            return lic;
        } else
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("Licenses.2"), componentName)); //$NON-NLS-1$
    }
    
    /**
     * Root element name, also used as the first step of every lookup query.
     */
    public static final String LICENSES = "licenses";   
}
