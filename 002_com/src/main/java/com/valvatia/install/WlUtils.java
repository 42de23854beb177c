/*
 * Reads a WebLogic installation's files to answer install questions: the release from license.bea,
 * product install directories from registry.xml, and applications, web app components, servers,
 * ports and clusters from the domain's config.xml. Each constructor stores the BEA home and domain
 * directory, then runs init. init fixes the version first, because the start directory used to
 * match the current web app depends on it, and then caches that web app node. Many lookups take an
 * engine directory whose canonical parent names the web app URI and whose grandparent is the
 * application path; the no-argument forms use BSConfig.getHomedir(). Many lookups catch their
 * failures and return null, an empty string or -99 instead.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

public class WlUtils 
{
    // flag indicating whether the debug info should be printed to console
    private final static boolean isDebug = new Boolean(System.getProperty("isDebug", "false")).booleanValue();

    private String beaHome = null;
    private String domainDir = null;
    /**
     * Static, so every instance shares this node, and each constructor overwrites it with the node
     * it found (or null); the accessors below read whatever the most recently constructed instance
     * stored.
     */
    private transient static TaggedData webNode = null;

    public static final int VERSION_6 = 6;
    public static final int VERSION_7 = 7;
    public static final int VERSION_UNKNOWN = -1;

    /**
     * Starts as VERSION_UNKNOWN and is set once by initVersion during construction;
     * getAppStartDir, getWlServerDir, getMethodClasspath and getStartScript all branch on it.
     */
    private int version = -1;

    public WlUtils(String beaHome, String domainDir)
    throws IOException
    {
        this.beaHome = beaHome;
        this.domainDir = domainDir;
        init();
    }

    /**
     * A missing bea.home or domain.path key leaves the field null, and later paths built by string
     * concatenation then begin with the text "null".
     */
    public WlUtils(Properties installProps)
    throws IOException
    {
        this.beaHome = installProps.getProperty("bea.home");
        this.domainDir = installProps.getProperty("domain.path");
        init();
    }

    private void init()
    throws IOException
    {
        // Must run before getWebAppNode, which resolves relative application paths through
        // getAppStartDir and so needs the version already known.
        initVersion();
        if (isDebug)
            System.out.println("weblogic version is : " + version);
        webNode = getWebAppNode();
    }

    private void initVersion()
    throws IOException
    {
        // License groups are checked in order: a WebLogic Server group with a release starting
        // "6." or equal to "*" gives VERSION_6; otherwise a WebLogic Platform group with a release
        // starting "7." or "8." or equal to "*" gives VERSION_7. For example, release " 8.1 "
        // under WebLogic Platform trims to "8.1", matches "8." and yields VERSION_7.
        TaggedData td = SetupUtils.getTaggedData(beaHome + File.separator + "license.bea");
        IXml server = td.findElement("bea-licenses/license-group[@product='WebLogic Server']");
        if (server != null)
        {
            String ver = server.getAttribute("release");
            if (ver != null && (ver.trim().startsWith("6.") || ver.trim().equals("*")))
            {
                version = VERSION_6;
                return;
            }
        }
        server = td.findElement("bea-licenses/license-group[@product='WebLogic Platform']");
        if (server != null)
        {
            String ver = server.getAttribute("release");
            if (ver != null && (ver.trim().startsWith("7.") || ver.trim().startsWith("8.") || ver.trim().equals("*")))
            {
                version = VERSION_7;
                return;
            }
        }
        if (isDebug)
            System.out.println("failed to determine weblogic version");
        version = VERSION_UNKNOWN;
    }

    /**
     * Version 6 applications are resolved relative to the WebLogic server install directory, and
     * version 7 (which also covers 8.x releases) relative to the domain directory. Unknown
     * versions throw, which getWebAppNode catches and tolerates.
     */
    public String getAppStartDir()
    throws IOException
    {
        if (version == VERSION_6)
            return getWlServerDir();
        else if (version == VERSION_7)
            return domainDir;
        else
            throw new IOException("failed to determin default application start dir");
    }

    /**
     * Rereads registry.xml on each call and returns the InstallDir attribute of the release
     * element under the product entry chosen by version.
     */
    public String getWlServerDir()
    throws IOException
    {
        TaggedData td = SetupUtils.getTaggedData(beaHome + File.separator + "registry.xml");
        IXml productNode = null;
        if (version == VERSION_6)
            productNode = td.findElement("bea-product-information/host/product[@name='WebLogic Server']");
        else if (version == VERSION_7)
            productNode = td.findElement("bea-product-information/host/product[@name='WebLogic Platform']");
        IXml releaseNode = productNode.findElement("release");
        return releaseNode.getAttribute("InstallDir");
    }

    public int getVersion()
    {
        return version;
    }
    
    /**
     * Reports only whether the constructor-time lookup found a node; it does not search again.
     */
    public boolean isWebAppNodeFound()
    throws IOException
    {
    	if(webNode != null){
    		return true;    		
    	} else {
    		return false;
    	}
    }

    public String getAppName()
    throws IOException
    {
    	if(webNode != null){
    		// The application name comes from the parent Application element of the cached
    		// WebAppComponent.
    		return webNode.getParent().getAttribute("Name");
    	} else {
    		return "";
    	}
    }

    public String getWebName()
    throws IOException
    {
    	if(webNode != null){
    		return webNode.getAttribute("Name");
    	} else {
    		return "";
    	}
    }

    public String getReload()
    throws IOException
    {
    	String reload = "";

    	if(webNode != null){
    		// ServletReloadCheckSecs of the cached component; the empty default stands when no
    		// component was found.
    		reload = webNode.getAttribute("ServletReloadCheckSecs");
    	} 
    	return reload;
    }

    public String getWebAppServerNames()
    throws IOException
    {
    	String serverNames = "";

    	if(webNode != null){
    		// The component's Targets attribute is returned as one unsplit string.
    		serverNames = webNode.getAttribute("Targets");
    	}
    	return serverNames;
    }
    
    public TaggedData getWebNode()
    throws IOException
    {
    	return webNode;
    }
    
    public ArrayList getAppNames()
    throws IOException
    {
        return getAppNames(BSConfig.getHomedir());
    }

    /**
     * Lists the Name of each direct child of config.xml's root whose tag is Application, compared
     * ignoring case; nested elements are not searched. Any failure, including an unreadable
     * config.xml, yields null rather than an empty list, so callers must check for null as
     * getUniqueAppName does.
     */
    public ArrayList getAppNames(String engineDir)
    throws IOException
    {
        ArrayList list = new ArrayList(3);
        try
        {
            TaggedData td = getConfigXml(engineDir);
            TaggedData[] apps = td.getChildrenElementNodes();
            for(int i = 0; i < apps.length; i++)
            {
                if(apps[i].getName().equalsIgnoreCase("Application"))
                    list.add(apps[i].getAttribute("Name"));
            }
            return list;
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get application names from current directory");
                e.printStackTrace();
            }
            return null;
        }
    }

    public ArrayList getWebAppNames()
    throws IOException
    {
        return getWebAppNames(BSConfig.getHomedir());
    }

    /**
     * Collects the names of WebAppComponent children (tag matched case-sensitively) across all
     * Application elements, in document order; equal names in different applications are each
     * kept. Returns null on failure.
     */
    public ArrayList getWebAppNames(String engineDir)
    throws IOException
    {
        ArrayList list = new ArrayList(3);
        try
        {
            TaggedData td = getConfigXml(engineDir);
            TaggedData[] apps = td.getChildrenElementNodes();
            for(int i = 0; i < apps.length; i++)
            {
                if(apps[i].getName().equalsIgnoreCase("Application"))
                {
                    TaggedData[] webApps = apps[i].getChildrenElementNodes();
                    for(int j = 0; j < webApps.length; j++)
                    {
                        if(webApps[j].getName().equals("WebAppComponent"))
                            list.add(webApps[j].getAttribute("Name"));
                    }
                }
            }
            return list;
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get web application names from current directory");
                e.printStackTrace();
            }
            return null;
        }
    }

    public ArrayList getServerNames()
    throws IOException
    {
        return getServerNames(BSConfig.getHomedir());
    }

    /**
     * Same pattern as getAppNames, applied to root-level Server elements.
     */
    public ArrayList getServerNames(String engineDir)
    throws IOException
    {
        ArrayList list = new ArrayList(3);
        try
        {
            TaggedData td = getConfigXml(engineDir);
            TaggedData[] nodes = td.getChildrenElementNodes();
            for(int i = 0; i < nodes.length; i++)
            {
                if(nodes[i].getName().equalsIgnoreCase("Server"))
                    list.add(nodes[i].getAttribute("Name"));
            }
            return list;
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get wl server names from current directory");
                e.printStackTrace();
            }
            return null;
        }
    }

    public TaggedData getWebAppNode()
    throws IOException
    {
        return getWebAppNode(BSConfig.getHomedir());
    }

    /**
     * Identifies the current web app from the engine directory. For a canonical engineDir of
     * /x/myapp/web/engine, bowAppPath is /x/myapp and bowUri is web. The method returns the first
     * WebAppComponent whose URI equals bowUri inside an Application whose canonical Path equals
     * bowAppPath, both compared ignoring case.
     */
    public TaggedData getWebAppNode(String engineDir)
    throws IOException
    {
        engineDir = SetupUtils.getMyCanonical(engineDir);
        File file = new File(engineDir);
        String bowAppPath = file.getParentFile().getParentFile().getAbsolutePath();
        String bowUri = file.getParentFile().getName();
        try
        {
            // If the start directory cannot be determined the search still runs, but a relative
            // Path is then joined to an empty start directory, so it begins at the file separator.
            String startDir = "";
            try
            {
                startDir = getAppStartDir();
            }
            catch(IOException ioe)
            {
                if (isDebug)
                    ioe.printStackTrace();
            }
            TaggedData td = getConfigXml(engineDir);
            TaggedData[] apps = td.getChildrenElementNodes();
            for(int i = 0; i < apps.length; i++)
            {
                if(apps[i].getName().equalsIgnoreCase("Application"))
                {
                    String appPath = apps[i].getAttribute("Path");
                    // Paths beginning with "." are relative to the start directory: with start dir
                    // /home/start and Path ./apps/myapp, canonicalizing gives
                    // /home/start/apps/myapp.
                    if (appPath.startsWith("."))
                        appPath = SetupUtils.getMyCanonical(startDir + File.separator + appPath);
                    else
                        appPath = SetupUtils.getMyCanonical(appPath);
                    if (appPath.equalsIgnoreCase(bowAppPath))
                    {
                        TaggedData[] webApps = apps[i].getChildrenElementNodes();
                        for(int j = 0; j < webApps.length; j++)
                        {
                            if(webApps[j].getName().equals("WebAppComponent"))
                            {
                                String uri = webApps[j].getAttribute("URI");
                                if (uri.equalsIgnoreCase(bowUri))
                                    return webApps[j];
                            }
                        }
                    }
                }
            }
            // Null both when nothing matches and, through the catch, when any step throws.
            return null;
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get the tagged data node of the config.xml which represents current application and uri");
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the first of valvatia, valvatia1, valvatia2, ... not already used as an
     * Application name. If all 1,000,000 candidates are taken, the last one tried,
     * valvatia999999, is returned anyway.
     */
    public String getUniqueAppName()
    throws IOException
    {
        String candidate = null;
        final String APP_PREFIX = "valvatia";
        ArrayList list = getAppNames();
        if (list == null)
            list = new ArrayList();
        for (int i=0; i<1000000; i++)
        {
            if (i == 0)
                candidate = APP_PREFIX;
            else
                candidate = APP_PREFIX + new Integer(i).toString();
            if (!list.contains(candidate))
                break;
        }
        return candidate;
    }

    /**
     * Same search as getUniqueAppName, but against web app component names. If valvatia and
     * valvatia1 are taken, the loop stops at i = 2 and returns valvatia2. A null list from a
     * failed read is treated as empty, so the result is then valvatia.
     */
    public String getUniqueWebAppName()
    throws IOException
    {
        String candidate = null;
        final String APP_PREFIX = "valvatia";
        ArrayList list = getWebAppNames();
        if (list == null)
            list = new ArrayList();
        for (int i=0; i<1000000; i++)
        {
            if (i == 0)
                candidate = APP_PREFIX;
            else
                candidate = APP_PREFIX + new Integer(i).toString();
            if (!list.contains(candidate))
                break;
        }
        return candidate;
    }

    /**
     * Parses domainDir's config.xml directly and returns the DefaultWebApp of the WebServer under
     * the root-level Server whose Name equals server exactly (case-sensitive, unlike
     * getServerPort). Returns "" when no server matches or any step throws.
     */
    public String getDefaultWebApp(String engineDir, String server)
    throws IOException
    {
        try
        {
            String currentDirName = SetupUtils.getMyCanonical(engineDir);
            File currentDir = new File(currentDirName);
            //get uri from current directory
            String webAppDirName = currentDir.getParentFile().getName();
            if (isDebug)
                System.out.println("looking for dir name equal to " + webAppDirName + " in config.xml");
            File config = new File(domainDir + File.separator + "config.xml");
            TaggedData td = new TaggedData();
            // The stream is closed in finally so that a parse failure does not leave config.xml
            // open.
            FileInputStream in = new FileInputStream(config);
            try
            {
                td.setFromInputStream(in);
            }
            finally
            {
                in.close();
            }
            in = null;
            TaggedData[] servers = td.getChildrenElementNodes();
            TaggedData webServer = null;
            for(int i=0; i<servers.length; i++)
            {
                if (servers[i].getName().equals("Server") && servers[i].getAttribute("Name").equals(server))
                {
                    webServer = servers[i].getExactElement("Server/WebServer");
                    return webServer.getAttribute("DefaultWebApp");
                }
            }
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get default web application name from current directory");
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getServerPort(String serverName)
    throws IOException
    {
        return getServerPort(BSConfig.getHomedir(), serverName);
    }

    /**
     * Server names match ignoring case here. The first matching Server's ListenPort is returned,
     * and "" when none matches or reading fails.
     */
    public String getServerPort(String engineDir, String serverName)
    throws IOException
    {
        try
        {
            TaggedData td = getConfigXml(engineDir);
            TaggedData[] nodes = td.getChildrenElementNodes();
            for(int i = 0; i < nodes.length; i++)
            {
                if(nodes[i].getName().equalsIgnoreCase("Server") && nodes[i].getAttribute("Name").equalsIgnoreCase(serverName))
                {
                    String port = nodes[i].getAttribute("ListenPort");
                    if (isDebug)
                        System.out.println(port);
                    return port;
                }
            }
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get wl server port from current directory: " + engineDir + ", server name: " + serverName);
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getClusterName(String engineDir)
    throws IOException
    {
        try
        {
            File config = new File(domainDir + File.separator + "config.xml");
            TaggedData td = new TaggedData();
            FileInputStream in = new FileInputStream(config);
            try
            {
                td.setFromInputStream(in);
            }
            finally
            {
                in.close();
            }
            in = null;
            // Only a Cluster directly under the root Domain element is found; "" is returned if
            // reading or the lookup throws.
            TaggedData cluster = td.getExactElement("Domain/Cluster");
            return cluster.getAttribute("Name");
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get cluster name from current directory");
                e.printStackTrace();
            }
        }
        return "";
    }

    public String getBeaHome()
    {
        return beaHome;
    }

    /**
     * Looks for registry.xml two levels above the default domain directory, then three levels, and
     * returns the first directory that has it. For a domain at /bea/projects/mydomain the first
     * candidate is /bea.
     */
    public static String getDefaultBeaHome()
    throws IOException
    {
        String domainDir = getDefaultDomainDir();
        String beaHome = domainDir + "/../..";
        File file = new File(beaHome + "/registry.xml");
        if (file.exists())
            return SetupUtils.getMyCanonical(file.getParentFile().getAbsolutePath());
        beaHome = domainDir + "/../../..";
        file = new File(beaHome + "/registry.xml");
        if (file.exists())
            return SetupUtils.getMyCanonical(file.getParentFile().getAbsolutePath());
        throw new IOException("failed to detect weblogic home");
    }
    
    public String getDomainDir()
    {
        return domainDir;
    }
    
    public static String getDefaultDomainDir()
    throws IOException
    {
        return SetupUtils.getMyCanonical(getDomainDir(BSConfig.getHomedir()));
    }

    /**
     * Climbs three parents from the canonical engineDir: /d/apps/myapp/web/engine gives /d/apps,
     * the directory holding the application directory used by getWebAppNode.
     */
    public static String getDomainDir(String engineDir)
    throws IOException
    {
        String currentDirName = SetupUtils.getMyCanonical(engineDir);
        File currentDir = new File(currentDirName);
        return currentDir.getParentFile().getParentFile().getParentFile().getAbsolutePath();
    }

    public String getUri()
    throws IOException
    {
        return getUri(BSConfig.getHomedir());
    }

    /**
     * The URI is the name of engineDir's parent, e.g. web for /d/apps/myapp/web/engine; this is
     * the same derivation as bowUri in getWebAppNode.
     */
    public String getUri(String engineDir)
    throws IOException
    {
        String currentDirName = SetupUtils.getMyCanonical(engineDir);
        File currentDir = new File(currentDirName);
        return currentDir.getParentFile().getName();
    }

    public int getServerType()
    throws IOException
    {
        return getServerType(BSConfig.getHomedir());
    }
    /**
     * Finds the first product in registry.xml whose canonical InstallDir is a string prefix of the
     * canonical engineDir and classifies it by name. A name containing "WebLogic Portal" gives 2,
     * one containing "Commerce Server" gives 1, exactly "WebLogic Server" gives 0, and anything
     * else -99. Portal is tested first, so a name containing both substrings yields 2. -99 is also
     * returned when no product matches or reading fails.
     */
    public int getServerType(String engineDir)
    throws IOException
    {
        try
        {
            engineDir = SetupUtils.getMyCanonical(engineDir);
            File regFile = new File(beaHome, "registry.xml");
            InputStream in = new FileInputStream(regFile);
            TaggedData td = new TaggedData();
            try
            {
                td.setFromInputStream(in);
            }
            finally
            {
                in.close();
            }
            // Only product elements directly under bea-product-information/host are examined, in
            // document order.
            TaggedData host = td.getExactElement("bea-product-information/host");
            TaggedData[] products = host.getChildrenElementNodes();
            for (int i=0; i<products.length; i++)
            {
                TaggedData product = products[i];
                if (product.getName().equals("product"))
                {
                    TaggedData release = product.getExactElement("product/release");
                    if (release != null)
                    {
                        String installDir = SetupUtils.getMyCanonical(release.getAttribute("InstallDir"));
                        if (engineDir.startsWith(installDir))
                        {
                            String productName = product.getAttribute("name");
                            if (productName.indexOf("WebLogic Portal") != -1)
                                return 2;
                            else if (productName.indexOf("Commerce Server") != -1)
                                return 1;
                            else if (productName.equals("WebLogic Server"))
                                return 0;
                            else
                                return -99;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            if (isDebug)
                e.printStackTrace();
        }
        return -99;
    }

    public TaggedData getConfigXml()
    throws IOException
    {
        return getConfigXml(BSConfig.getHomedir());
    }

    public TaggedData getConfigXml(String engineDir)
    throws IOException
    {
        // Parses config.xml from the domain directory on every call; nothing is cached, so each
        // lookup method rereads the file.
        return SetupUtils.getTaggedData(domainDir + File.separator + "config.xml");
    }
    
    public String getPort(String engineDir)
    throws IOException
    {
        // ListenPort of the server chosen by getServer, or "" when none is found.
        TaggedData server = getServer(engineDir);
        if (server != null)
        {
            return server.getAttribute("ListenPort");
        }
        return "";
    }

    public String getSslPort(String engineDir)
    throws IOException
    {
        TaggedData server = getServer(engineDir);
        if (server != null)
        {
            // The port comes from that server's SSL child; "" results when there is no server or
            // no SSL element.
            TaggedData ssl = server.getExactElement("Server/SSL");
            if (ssl != null)
                return ssl.getAttribute("ListenPort");
        }
        return "";
    }

    /**
     * Picks the first root-level Server whose WebServer's DefaultWebApp equals the name of
     * engineDir's parent directory, ignoring case; for /d/apps/myapp/web/engine it looks for
     * DefaultWebApp "web". Servers without a WebServer are skipped, and null results when nothing
     * matches or a step throws.
     */
    public TaggedData getServer(String engineDir)
    throws IOException
    {
        try
        {
            String currentDirName = SetupUtils.getMyCanonical(engineDir);
            File currentDir = new File(currentDirName);
            //get uri from current directory
            String webAppDirName = currentDir.getParentFile().getName();
            if (isDebug)
                System.out.println("looking for dir name equal to " + webAppDirName + " in config.xml");
            TaggedData td = SetupUtils.getTaggedData(domainDir + File.separator + "config.xml");
            TaggedData[] servers = td.getChildrenElementNodes();
            TaggedData webServer = null;
            for(int i=0; i<servers.length; i++)
            {
                String webAppDirNameInXml;
                if (servers[i].getName().equals("Server"))
                {
                    webServer = servers[i].getExactElement("Server/WebServer");
                    webAppDirNameInXml = (webServer == null) ? null : webServer.getAttribute("DefaultWebApp");
                    if ((webAppDirNameInXml != null) && webAppDirNameInXml.equalsIgnoreCase(webAppDirName))
                        return servers[i];
                }
            }
        }
        catch(Exception e)
        {
            if(isDebug)
            {
                System.out.println("failed to get weblogic server node from config.xml");
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a classpath from WebLogic jars under getWlServerDir: lib/weblogic.jar for version 6
     * or server/lib/weblogic.jar for version 7, plus lib/j2ee12.jar for version 6. Missing jars
     * are collected into one message and thrown together after all checks, while an unknown
     * version throws at once.
     */
    public String getMethodClasspath()
    throws IOException
    {
        String errorMsg = "";
        String cp = "";
        String separator = System.getProperty("path.separator");
    
        String fileName;
        if (version == VERSION_6)
            fileName = getWlServerDir() + File.separator + "lib" + File.separator + "weblogic.jar";
        else if (version == VERSION_7)
            fileName = getWlServerDir() + File.separator + "server" + File.separator + "lib" + File.separator + "weblogic.jar";
        else
            throw new IOException("failed to determine weblogic version");
    
        File file = new File(fileName);
        if (file.exists())
        {
            cp = cp + fileName + separator;
        }
        else
        {
            errorMsg = errorMsg + "failed to determine path of weblogic.jar";
        }
    
        if (version == VERSION_6)
        {
            fileName = getWlServerDir() + File.separator + "lib" + File.separator + "j2ee12.jar";
            file = new File(fileName);
            if (file.exists())
            {
                cp = cp + fileName + separator;
            }
            else
            {
                errorMsg = errorMsg + "\nfailed to determine path of j2ee12.jar";
            }
        }
    
        if(errorMsg.length() != 0)
            throw new IOException(errorMsg);
        else
        {
            // Drops the trailing separator; on Unix, "A/weblogic.jar:A/j2ee12.jar:" becomes
            // "A/weblogic.jar:A/j2ee12.jar".
            if(cp.endsWith(separator))
                cp = cp.substring(0, cp.length() - separator.length());
            return cp;
        }
    }

    /**
     * Picks the start script by server type and then version. Commerce scripts live two
     * directories above domainDir, portal scripts in domainDir, version 6 plain-server scripts in
     * domainDir, and version 7 ones under the install's server/bin. getServerType is evaluated up
     * to twice, rereading registry.xml each time.
     */
    public String getStartScript()
    throws IOException
    {
        String wlBat = "";
        if (getServerType() == Constants.WL_TYPE_COMMERCE_SERVER)
        {
            File file = new File(domainDir);
            wlBat = file.getParentFile().getParentFile().getAbsolutePath() + File.separator + Port.weblogicCommerceBatchFile();
        }
        else if (getServerType() == Constants.WL_TYPE_PORTAL_SERVER)
        {
            wlBat = domainDir + File.separator + Port.weblogicPortalBatchFile();
        }
        else
        {
            if (version == VERSION_6)
                wlBat = domainDir + File.separator + Port.weblogicBatchFile();
            else if (version == VERSION_7)
                wlBat = getWlServerDir() + File.separator + "server" + File.separator + "bin" + File.separator + Port.weblogicBatchFile7();
        }
        // A path that does not exist, including the empty path left when the version is unknown,
        // becomes "", so callers get either an existing file or "".
        File file = new File(wlBat);
        if (!file.exists())
            wlBat = "";
        return wlBat;
    
    }
}
