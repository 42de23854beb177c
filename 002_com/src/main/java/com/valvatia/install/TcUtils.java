package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Provide utility to load configuration data tagged tree from tomcat config
 * information. It provide
 * <ul>
 * <li>get singleton tagged data node that represent the current server, service,
 * engine, host, and context from server.xml</li>
 * <li>get conf directory</li>
 * <li>get current engine AS/IS</li>
 * <li>get current host AS/IS</li>
 * <li>get current context AS/IS</li>
 * </ul>
 * 
 */
public class TcUtils {

    /**
     * Enabled only when the isDebug system property is "true", ignoring case; otherwise the
     * failures below are swallowed without output.
     */
    private static final boolean isDebug =
            new Boolean(System.getProperty("isDebug", "false")).booleanValue();

    private static InstallLogger logger = InstallLogger.getInstance();

    /**
     * Each node is cached after its first successful load and never cleared. A failed load leaves
     * it null, so the next getter call retries. Calling initServerNode again does not refresh the
     * dependent nodes cached below.
     */
    private static TaggedData serverNode = null;

    private static TaggedData serviceNode = null;

    private static TaggedData engineNode = null;

    private static TaggedData hostNode = null;

    private static TaggedData contextNode = null;
    
    private static TaggedData httpConnectorNode = null;
    private static TaggedData usersNode = null;
    
    //
    // public methods
    //

    /**
     * get current web uri from file system
     * 
     * @return The current web uri from file system
     */
    public static String getWebUri() throws IOException {
        return getWebUri(BSConfig.getHomedir());
    }

    /**
     * get current web uri from file system
     * 
     * @return The current web uri get from given path
     */
    public static String getWebUri(String engineDir) throws IOException {
        // Returns the name of the parent of the canonical engine directory; for example,
        // /t/webapps/foo/WEB-INF gives foo. Throws if the directory has no parent.
        String currentDirName = SetupUtils.getMyCanonical(engineDir);
        File currentDir = new File(currentDirName);
        return currentDir.getParentFile().getName();
    }

    /**
     * get current server node from server.xml for valvatia application server
     * instance
     * 
     * @return the current server node or null if any error
     */
    public static TaggedData getServerNode() throws IOException {
        return getServerNode(BSConfig.getHomedir());
    }
    
    /**
     * get current server node from server.xml; the node is loaded once
     * 
     * @return the current server node or null if any error
     */
    public static TaggedData getServerNode(String engineDir) throws IOException {
        // The lookup chain runs server, service, engine, host, context. A null at any level makes
        // every level below it null.
        String dir = SetupUtils.getMyCanonical(engineDir);
        if(!dir.equals(SetupUtils.getMyCanonical(BSConfig.getHomedir())))
            return loadServerNode(dir);
        if(serverNode == null) {
            initServerNode();
        }
        return serverNode;
    }

    /**
     * get current service node from server.xml for valvatia application server
     * instance
     * 
     * @return the current service node or null if any error
     */
    public static TaggedData getServiceNode() throws IOException {
        return getServiceNode(BSConfig.getHomedir());
    }
    
    /**
     * get current service node from server.xml; the node is loaded once
     * 
     * @return the current service node or null if any error
     */
    public static TaggedData getServiceNode(String engineDir) throws IOException {
        if(serviceNode == null)
            initServiceNode();
        return serviceNode;
    }

    /**
     * get current httpConnectorNode node from server.xml for valvatia application server
     * instance
     * 
     * @return the current http port
     */
    public static String getHttpPort() throws IOException {
        // Returns "" rather than null when the connector or its port attribute is missing or any
        // lookup throws. The port is trimmed.
        try {
            TaggedData td = TcUtils.getHttpConnectorNode();
            if(td != null) {
                String port = td.getAttribute("port");
                if(port != null)
                    return port.trim();
            }
        } catch(Exception e) {
            if(isDebug) {
                logger.writeLogEntry(InstallLogger.TYPE_ERROR, "fail to get http port", e);
            }
        }
        
        return "";
    }
    
    /**
     * get current httpConnectorNode node from server.xml for valvatia application server
     * instance
     * 
     * @return the current httpConnectorNode node or null if any error
     */
    public static TaggedData getHttpConnectorNode() throws IOException {
        return getHttpConnectorNode(BSConfig.getHomedir());
    }
    
    /**
     * get current httpConnectorNode node from server.xml; the node is loaded once
     * 
     * @param engineDir the root directory for the AS
     * 
     * @return the current httpConnectorNode node or null if any error
     */
    public static TaggedData getHttpConnectorNode(String engineDir) throws IOException {
        if(httpConnectorNode == null)
            initHttpConnectorNode();
        return httpConnectorNode;
    }
    
    /**
     * get current engine node from server.xml for valvatia application server
     * instance
     * 
     * @return the current engine node or null if any error
     */
    public static TaggedData getEngineNode() throws IOException {
        return getEngineNode(BSConfig.getHomedir());
    }
    
    /**
     * get current engine node from server.xml; the node is loaded once
     * 
     * @param engineDir the root directory for the AS
     * 
     * @return the current engine node or null if any error
     */
    public static TaggedData getEngineNode(String engineDir) throws IOException {
        if(engineNode == null)
            initEngineNode();
        return engineNode;
    }

    /**
     * get current host node from server.xml for valvatia application server
     * instance
     * 
     * @return the current host node or null if any error
     */
    public static TaggedData getHostNode() throws IOException {
        return getHostNode(BSConfig.getHomedir());
    }
    
    /**
     * get current host node from server.xml; the node is loaded once
     * 
     * @param engineDir the root directory for the AS
     * 
     * @return the current host node or null if any error
     */
    public static TaggedData getHostNode(String engineDir) throws IOException {
        if(hostNode == null)
            initHostNode();
        return hostNode;
    }

    /**
     * get current context node from server.xml for valvatia application server
     * instance
     * 
     * @return the current context node or null if any error
     */
    public static TaggedData getContextNode() throws IOException {
        return getContextNode(BSConfig.getHomedir());
    }
    
    /**
     * get current context node from server.xml; the node is loaded once
     * 
     * @param engineDir the root directory for the AS
     * 
     * @return the current context node or null if any error
     */
    public static TaggedData getContextNode(String engineDir)
            throws IOException {
        if(contextNode == null) {
            initContextNode();
        }
        return contextNode;
    }
    
    /**
     * get root node from tomcat-users.xml file for valvatia application server
     * instance
     * 
     * @return the current tomcat-users.xml node or null if any error
     */
    public static TaggedData getUsersNode() throws IOException {
        return getUsersNode(BSConfig.getHomedir());
    }
    
    /**
     * get root node from tomcat-users.xml file for valvatia application server
     * instance
     * 
     * @param engineDir the root directory for the AS
     * 
     * @return the current tomcat-users.xml node or null if any error
     */
    public static TaggedData getUsersNode(String engineDir) throws IOException {
        if(usersNode == null)
            initUsersNode();
        return usersNode;
    }
    
    /**
     * Parses conf/server.xml from scratch and replaces the cached root. On any failure the cache
     * is set to null instead of throwing.
     */
    public static void initServerNode() throws IOException {
        if(isDebug)
            System.out.println("enter init server node ");
        // Load the tagged data tree (root) from server.xml
        serverNode = loadServerNode(SetupUtils.getMyCanonical(BSConfig.getHomedir()));
    }

    /**
     * Parses conf/server.xml of the engine directory; null on any failure.
     */
    private static TaggedData loadServerNode(String engineDir) {
        try {
            String confDir = getConfDir(engineDir);
            File config = new File(confDir + File.separator + "server.xml");
            if(isDebug)
                System.out.println(config.getAbsolutePath());
            TaggedData td = new TaggedData();
            FileInputStream in = new FileInputStream(config);
            try {
                td.setFromInputStream(in);
            } finally {
                in.close();
            }
            return td;
        } catch(Exception e) {
            if(isDebug) {
                System.out.println("failed to get server.xml");
                e.printStackTrace();
            }
            return null;
        }
    }

    private static void initServiceNode() throws IOException {
        if(isDebug)
            System.out.println("enter init service node ");
        // Get the tagged data service node from the server node
        try {
            // A null server node raises an exception inside the try, which ends here with
            // serviceNode null.
            TaggedData td = TcUtils.getServerNode();
            // search in service
            TaggedData[] services = td.getChildrenElementNodes();
            // Takes the first child named Service whose name attribute is Tomcat-Standalone, both
            // compared ignoring case. An exception on any child ends the search with no match.
            for(int i = 0; i < services.length; i++) {
                if(services[i].getName().equalsIgnoreCase("Service")) {
                    String serviceName = services[i].getAttribute("name");
                    if(serviceName.equalsIgnoreCase("Tomcat-Standalone")) {
                        if(isDebug)
                            System.out.println("found tomcat standalone service");
                        serviceNode = services[i];
                        return;
                    }
                }
            }
        } catch(Exception e) {
            if(isDebug) {
                System.out
                        .println("failed to get the tagged data node of the config.xml which represents current application and uri");
                e.printStackTrace();
            }
        }
        serviceNode = null;
    }
    
    private static void initEngineNode() throws IOException {
        if(isDebug)
            System.out.println("enter init engine node ");
        // Get the tagged data engine node from the service node
        try {
            TaggedData td = getServiceNode();
            // search in engine
            TaggedData[] engines = td.getChildrenElementNodes();
            // Unlike the service search, these matches are case-sensitive. The first child with
            // name Standalone and defaultHost localhost wins.
            for(int j = 0; j < engines.length; j++) {
                if("Standalone".equals(engines[j].getAttribute("name"))
                        && "localhost".equals(
                                engines[j].getAttribute("defaultHost"))) {
                    engineNode = engines[j];
                    return;
                }
            }
        } catch(Exception e) {
            if(isDebug) {
                System.out
                        .println("failed to get the tagged data node of the config.xml which represents current application and uri");
                e.printStackTrace();
            }
        }
        engineNode = null;
    }
    
    private static void initHttpConnectorNode() throws IOException {
        if(isDebug)
            System.out.println("enter init http connector node ");
        // Get the tagged node from the service node
        try {
            TaggedData td = getServiceNode();
            // search in connector
            TaggedData[] connectors = td.getChildrenElementNodes();
            // Matches the exact connector class name, and the first such child is used.
            for(int j = 0; j < connectors.length; j++) {
                if(connectors[j].getAttribute("className").equals(
                        "org.apache.catalina.connector.http.HttpConnector")) {
                    httpConnectorNode = connectors[j];
                    return;
                }
            }
        } catch(Exception e) {
            if(isDebug) {
                System.out
                        .println("failed to get the tagged data node of the config.xml which represents current application and uri");
                e.printStackTrace();
            }
        }
        httpConnectorNode = null;
    }
    
    private static void initHostNode() throws IOException {
        if(isDebug)
            System.out.println("enter init host node ");
        // Get the tagged data host node from the engine node
        try {
            TaggedData td = getEngineNode();

            // search in host
            TaggedData[] hosts = td.getChildrenElementNodes();
            // The host must be named localhost with appBase webapps, both compared exactly.
            for(int k = 0; k < hosts.length; k++) {
                if("localhost".equals(hosts[k].getAttribute("name"))
                        && "webapps".equals(hosts[k].getAttribute("appBase"))) {
                    hostNode = hosts[k];
                    return;
                }
            }
        } catch(Exception e) {
            if(isDebug) {
                System.out
                        .println("failed to get the tagged data node of the config.xml which represents current application and uri");
                e.printStackTrace();
            }
        }
        hostNode = null;
    }

    //
    // initialize current context
    //
    public static void initContextNode() throws IOException {
        if(isDebug)
            System.out.println("enter init context node ");
        // Get the tagged data context node from the host node
        try {
            TaggedData td = getHostNode();

            // search in context
            TaggedData[] contexts = td.getChildrenElementNodes();
            // The context is the Context child whose docBase equals the web uri ignoring case, so
            // the match depends on where the engine directory sits on disk.
            for(int i = 0; i < contexts.length; i++) {
                if(contexts[i].getName().equalsIgnoreCase("Context")) {
                    String contextName = contexts[i].getAttribute("docBase");
                    if(contextName.equalsIgnoreCase(getWebUri())) {
                        contextNode = contexts[i];
                        return;
                    }
                }
            }
        } catch(Exception e) {
            if(isDebug) {
                System.out
                        .println("failed to get the tagged data node of the config.xml which represents current application and uri");
                e.printStackTrace();
            }
        }
        contextNode = null;
    }

    /*
     * initialize usersNode from tomcat-users.xml
     * 
     */
    public static void initUsersNode() throws IOException {
        // Uses the same loading pattern as initServerNode, reading tomcat-users.xml from the same
        // conf directory.
        if(isDebug)
            System.out.println("enter init users node ");
        // Load the tagged data tree (root) from tomcat-users.xml
        String engineDir = SetupUtils.getMyCanonical(BSConfig.getHomedir());
        try {
            String confDir = getConfDir(engineDir);
            File config = new File(confDir + File.separator + "tomcat-users.xml");
            if(isDebug)
                System.out.println(config.getAbsolutePath());
            TaggedData td = new TaggedData();
            FileInputStream in = new FileInputStream(config);
            try {
                td.setFromInputStream(in);
            } finally {
                in.close();
            }
            in = null;
            usersNode = td;
        } catch(Exception e) {
            if(isDebug) {
                System.out.println("failed to get server.xml");
                e.printStackTrace();
            }
            usersNode = null;
        }
    }

    /*
     * get configuration directory from the engine directory
     * 
     * @return the conf directory
     */
    public static String getConfDir() throws IOException {
        return getConfDir(BSConfig.getHomedir());
    }

    /*
     * get configuration directory from the given engine directory
     * 
     * @return the conf directory
     */
    public static String getConfDir(String engineDir) throws IOException {
        // Goes three levels above the canonical engine directory, then into conf; for example,
        // /t/webapps/foo/WEB-INF gives /t/conf. Throws if the path is too shallow to have three
        // parents.
        String currentDirName = SetupUtils.getMyCanonical(engineDir);
        File currentDir = new File(currentDirName);
        return currentDir.getParentFile().getParentFile().getParentFile()
                .getAbsolutePath()
                + File.separator + "conf";
    }

    /**
     * Replace the setting jikes location
     */
    public static void setJikesLocation() throws IOException {
        // Replaces the placeholder in conf/web.xml with a path to jikes-1.15/bin/jikes.exe under
        // the grandparent of conf. For example, /a/t/conf points to /a/jikes-1.15/bin/jikes.exe.
        String fileName = getConfDir() + File.separator + "web.xml";
        String oldStr = "VALVATIA_JIKES_LOCATION";
        // We can not guarantee the jikes executable exists
        String newStr = SetupUtils.getMyCanonical(getConfDir() + File.separator + ".." + File.separator + ".." + File.separator
                + "jikes-1.15" + File.separator + "bin" + File.separator + "jikes.exe");
        SetupUtils.globalreplace(fileName, oldStr, newStr);
    }
    
    /** write the users node back into tomcat-users.xml
     * 
     * @throws IOException
     */
    public static void persistUsersXml() throws IOException {
        // write tomcat-users.xml
        try {
            String confDir = getConfDir();
            File config = new File(confDir + File.separator + "tomcat-users.xml");
            String configPath = config.getAbsolutePath();
            // Writes the cached users node, so edits must be made on the node returned by
            // getUsersNode. If loading failed, the node is null and the resulting exception is
            // only logged; errors never reach the caller.
            getUsersNode().writeXml(new FileWriter(configPath));
        } catch(Exception e) {
            logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
        }
    }
}
