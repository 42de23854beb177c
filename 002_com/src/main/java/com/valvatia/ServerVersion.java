package com.valvatia;

import com.valvatia.util.IConstants;

import java.io.IOException;
import java.util.StringTokenizer;

public class ServerVersion extends Version implements IConstants
{
    private static final boolean productionRelease = true;
    /**
     * This class never assigns this field, so it keeps -1 here.
     */
    public static int VERSION_TYPE_MPE = -1;
    public static int VERSION_TYPE_EE  = -1;

    static {
        // Runs at class load. ServerVersion is cut to "Server", so this registers under
        // "Server.jar". Fields declared below are assigned only after this block, because static
        // initializers run in textual order.
        ServerVersion svInit = new ServerVersion();
        registerJar(svInit);
    }

    static boolean initialized = false;
    private static int  versionType  = -1;
    static Object synchObj = new Object();

    public static String getCurrentVersion() {
        // The numeric version, release state and build id, separated by single spaces, e.g. "8.5.0
        // Release " followed by the build id.
        return getCurrentNumericVersionString()+ (" ") + getReleaseState() + (" ") + getCurrentBuildDate();
    }

    /**
     * Get the version of the Product as it would be displayed in the system.
     */
    public static String getDisplayableProductVersion() {
        return getCurrentNumericVersionString();
    }

    /**
     * Returns the build identifier of this release.
     */
    public static String getCurrentBuildDate() {
        String strDate = "WEF8.5_20140414-1110";

        return strDate;
    }

    /**
     * Returns the numeric version of this release.
     **/

    public static String getCurrentNumericVersionString() {
        return "8.5.0";
        
    }
    /**
     * Whether this build is a production release.
     **/

    public static boolean isProductionRelease() {
        return productionRelease;
    }

    public static String getReleaseState() {
        return ServerVersion.isProductionRelease() ? "Release" : "Pre-Release";
    }


    public static int getVersionType() {
        synchronized (synchObj) {
            if (!initialized) {
                setupVersionTypeValues();
            }
        }
        return versionType;
    }

    private static void setupVersionTypeValues() {
        String def = "EE";
        char[] chars = new char[3];
        def.getChars(0,2,chars, 0);
        // Same formula as EE: 'E' * 'E' = 69 * 69 = 4761.
        VERSION_TYPE_EE  = chars[0] * chars[1];
        initialized = true;
        versionType = VERSION_TYPE_EE;
    }

    

    public String getJarVersion() throws IOException {
        // Reads Implementation-Version from the manifest of factory.jar in the lib directory.
        String version = super.getJarVersion("factory");
        return version;
    }

    public String getPackageVersion(String strPackageName) {
        return super.getPackageVersion(strPackageName);
    }

    /** Return the major release version of this build in the form %d
    * from the current numeric version string %d.%d.%d
    * @see #getCurrentNumericVersionString
    */

    public static String getMajorReleaseVersion() {
        // For "8.5.0" this yields "8". A blank version string logs a message and yields "".
        String str = getCurrentNumericVersionString().trim();
        StringTokenizer st = new StringTokenizer(str, ".");
        if (st.hasMoreTokens())
            return st.nextToken();
        else {
            System.out.println(BowRes.getString("ServerVersion.0"));
            return "";
        }
    }

    public static void main(String[] args) {
        System.out.println(getCurrentVersion());
    }
}
