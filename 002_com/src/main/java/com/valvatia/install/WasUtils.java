/*
 * Caches, in static fields shared by every caller, the WebSphere version, edition and home
 * directory, all worked out from where the Valvatia home directory sits on disk. The getters run
 * init on first use, and the inited flag keeps later calls from repeating it. init sets the flag
 * only after it finishes, so a run that throws is retried by the next getter. verifyWas checks
 * that all three values were found, getMethodClasspath picks the jar used as a compile classpath,
 * and isPortalServer looks for a portal installation beside the WebSphere home.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Performs various utilities relating to WebSphere.
 */
public class WasUtils {

    //==============================PRIVATE================================
    private static InstallLogger logger = InstallLogger.getInstance();

    /**
     * These start as unknown markers and null until init replaces them, and verifyWas treats any
     * value left that way as failure.
     */
    private static int version = Constants.WAS_VERSION_UNKNOWN;
    private static int edition = Constants.WAS_EDITION_UNKNOWN;
    private static String home = null;

    private static boolean inited = false;





    //==============================PUBLIC=================================
    /**
     * Checks that the WebSphere version, edition and home directory could be determined.
     * Returns true if so, otherwise writes an error to the logger and returns false.
     */
    public static boolean verifyWas() throws IOException {
        // The first getter called runs init, so an IOException thrown there propagates out of this
        // method instead of producing false.
        if ((getVersion() != Constants.WAS_VERSION_UNKNOWN) && (getEdition() != Constants.WAS_EDITION_UNKNOWN) && (getHome() != null)) {
            return (true);
        } else {
            logger.writeLogEntry(InstallLogger.TYPE_ERROR, "failed to retrieve WebSphere application server information.");
            return (false);
        }
    }



    
    
    public static int getEdition() throws IOException {
        if (!inited) {
            init();
        }
        return (edition);
    }

    public static String getHome() throws IOException {
        if (!inited) {
            init();
        }
        return (home);
    }

    public static void init() throws IOException {
        File file = new File(SetupUtils.getMyCanonical(BSConfig.getHomedir()));
        // The third ancestor of the canonical Valvatia home decides the layout. A directory named
        // "installedApps" means version 4, and anything else means version 5.
        file = file.getParentFile().getParentFile().getParentFile();
        //"file" is now InstallationRoot/installedApps

        if (file.getName().equals("installedApps")) {
            // from installedApps directory
            home = file.getParentFile().getAbsolutePath();
            version = Constants.WAS_VERSION_4;

            // Version 4 keeps its edition in properties/com/ibm/websphere/product.xml under the
            // home, read as the text of websphere/appserver/edition/value.
            file = new File(home + File.separator + "properties" + File.separator + "com" + File.separator + "ibm" + File.separator + "websphere" + File.separator + "product.xml");

            TaggedData td = new TaggedData();
            
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                td.setFromInputStream(in);
                in.close();
                in = null;
            } catch (Exception e) {
                edition = Constants.WAS_EDITION_UNKNOWN;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            TaggedData valueNode = td.getExactElement("websphere/appserver/edition/value");

            String value = valueNode.getText();

            // Any text other than these two, compared ignoring case, leaves the edition unknown,
            // which makes verifyWas fail.
            if (value.equalsIgnoreCase("AEs")) {
                // base
                edition = Constants.WAS_EDITION_AES;
            } else if (value.equalsIgnoreCase("AE")) {
                //advance
                edition = Constants.WAS_EDITION_AE;
            } else {
                edition = Constants.WAS_EDITION_UNKNOWN;
            }
        } else {
            // was 5
            home = file.getParentFile().getParentFile().getAbsolutePath();
            // Here the home is two levels above that ancestor: for a Valvatia home of
            // /opt/a/b/c/d/e/v the ancestor is /opt/a/b/c, so home is /opt/a, and version 5 is
            // always taken as edition AE.
            version = Constants.WAS_VERSION_5;
            edition = Constants.WAS_EDITION_AE;
        }
        // Set last, so an exception earlier in init leaves the flag false and the next getter
        // tries again.
        inited = true;
    }
    public static int getVersion() throws IOException {
        if (!inited) {
            init();
        }
        return (version);
    }


    /**
     * Under WSAD this returns servlet.jar from the Valvatia home. Otherwise it returns only
     * WebSphere's lib/j2ee.jar and throws IOException if that file is missing.
     */
    public static String getMethodClasspath() throws IOException {
        if (SetupUtils.isWsad()) {
            String path = BSConfig.getHomedir() + File.separator + "javacLibs" + File.separator + "servlet.jar";
            return (SetupUtils.getMyCanonical(path));
        }
        String errorMsg = "";

        String cp = "";
        String separator = System.getProperty("path.separator");

        String fileName = getHome() + File.separator + "lib" + File.separator + "j2ee.jar";
        File file = new File(fileName);
        if (file.exists()) {
            cp += fileName + separator;
        } else {
            errorMsg += "failed to determine path of j2ee.jar, " + fileName + " does not exist";
        }

        // The separator appended after the jar path is stripped here, so the result is the single
        // j2ee.jar path.
        if (errorMsg.length() == 0) {
            if (cp.endsWith(separator)) {
                cp = cp.substring(0, cp.length() - separator.length());
            }
            return (cp);
        } else {
            throw new IOException(errorMsg);
        }
    }


    public static boolean isPortalServer() throws IOException {
        // Returns true only when both a PortalServer directory beside the WebSphere home and its
        // wps.properties file exist; getHome may run init first.
        File file = new File(getHome() + "/../PortalServer");
        if (!file.exists()) {
            return false;
        }
        file = new File(getHome() + "/../PortalServer/wps.properties");
        if (!file.exists()) {
            return false;
        }
        return true;
    }






    public static void main(String[] args) {
    }






}
