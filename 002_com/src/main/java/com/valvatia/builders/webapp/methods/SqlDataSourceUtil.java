/*
 * Reads datasource definition .properties files from the webapp's WEB-INF config folder and keeps
 * those whose jndiName is not yet found in JNDI, so each can be created on demand.
 * createDatasource runs the server's admin script with the definition's Jython create script,
 * passing the admin port, user and password as arguments and the definition's properties as
 * environment variables. It captures the script's combined output as a transcript and stores any
 * failure in error instead of throwing. Callers set the port, user, password and JNDI name first,
 * then read getError or getProcessTranscript once it returns.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class SqlDataSourceUtil {
  protected static class PropertiesFileFilter implements FilenameFilter {
    public boolean accept(File dir, String name) {
      return (name.toLowerCase().endsWith(".properties")); //$NON-NLS-1$
    }
  }

  /**
   * Resolved once at class load against the webapp's HTML root directory.
   */
  private static final File datasourceDefsRoot = new File(BSConfig.getHtmlRootDir(), "/WEB-INF/config/datasources/definitions/"); //$NON-NLS-1$
  /**
   * If the property is unset this is null, and new File(null, child) gives "/bin/wsadmin.bat" or
   * "/bin/wsadmin.sh" at the file system root.
   */
  private static final String wasInstallRoot = System.getProperty("was.install.root"); //$NON-NLS-1$
  private static final File wasAdminScript_win = new File(wasInstallRoot, "/bin/wsadmin.bat"); //$NON-NLS-1$
  private static final File wasAdminScript_unix = new File(wasInstallRoot, "/bin/wsadmin.sh"); //$NON-NLS-1$

  private String adminPort;
  private Map<String,Properties> datasourceMap;
  private Throwable error;
  private String jndiName;
  private String password;
  private StringBuffer processTranscript;
  private String serverName;
  private String userName;
  
  /**
   * Any failure, including a null or unbound name, counts as not existing.
   */
  protected static boolean datasourceExists(String dataSourceName) {
    DataSource dataSource = null;
    try {
      Context context = new InitialContext();
      dataSource = (DataSource)context.lookup(dataSourceName);
    } catch (Throwable ignore) {}
    return (dataSource != null);
  }
  
  protected static List<File> getDatasourceDefFiles() {
    File[] files = datasourceDefsRoot.listFiles(new PropertiesFileFilter());
    // listFiles returns null when the folder is missing or unreadable, so an empty list is
    // returned instead.
    if (files == null) {
      return new ArrayList<File>();
    }
    return Arrays.asList(files);
  }
  
  public SqlDataSourceUtil() throws FileNotFoundException, IOException {
    refreshDatasourceMap();
  }
  
  public boolean createDatasource() {
    if (datasourceExists(jndiName)) {
      // Returns early without clearing error or processTranscript from an earlier run.
      return true;
    }
    error = null;
    processTranscript = null;
    try {
      // With no JNDI name set, TreeMap.get(null) throws NullPointerException, which ends up in
      // error.
      Properties datasourceProperties = datasourceMap.get(jndiName);
      String createScript = resolveIndirectRefs((String)datasourceProperties.get("createScript")); //$NON-NLS-1$
      if (createScript == null) {
        throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.5")); //$NON-NLS-1$
      }
      File createScriptFile = new File(createScript);
      if (!createScriptFile.exists()) {
        throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.6")); //$NON-NLS-1$
      }
      // The .bat script is used if it exists; otherwise the .sh path is used without a check.
      File adminScript = (wasAdminScript_win.exists() ? wasAdminScript_win : wasAdminScript_unix);
      ProcessBuilder builder = new ProcessBuilder(
          adminScript.getAbsolutePath(),
          "-port", adminPort, //$NON-NLS-1$
          "-lang", "jython", //$NON-NLS-1$//$NON-NLS-2$
          "-f", createScriptFile.getAbsolutePath(), //$NON-NLS-1$
          "-user", userName, //$NON-NLS-1$
          "-password", password //$NON-NLS-1$
          );
      // Merging stderr into stdout lets the single reader below drain all output, so the script
      // cannot block on a full error pipe.
      builder.redirectErrorStream(true);
      configureScriptEnvironment(builder, datasourceProperties);
      Process process = builder.start();
      BufferedReader stdoutReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      try {
        String line = null;
        processTranscript = new StringBuffer();
        while ((line = stdoutReader.readLine()) != null) {
          processTranscript.append(line).append(StringUtil.newline);
        }
        System.out.println(processTranscript.toString());
        // Reloaded so that a datasource this run created no longer appears among the names to
        // create.
        refreshDatasourceMap();
        // Success needs exit code 0 and a JNDI lookup of the definition's jndiName; otherwise the
        // transcript becomes the error message.
        if (process.waitFor() != 0 || !datasourceExists(datasourceProperties.getProperty("jndiName"))) { //$NON-NLS-1$
          error = new WebAppRuntimeException(processTranscript.toString());
        }
      } finally {
        process.destroy();
        stdoutReader.close();
        process.getOutputStream().close();
      }
    } catch (Throwable t) {
      // Any Throwable, from a missing createScript to a failed process start, is stored rather
      // than thrown.
      error = t;
    }
    return (error == null);
  }

  public List<String> getCreateOnDemandDatasourceNames() {
	 // A copy of the map keys in sorted order, so callers cannot change the map through it.
	 return new ArrayList<String>(datasourceMap.keySet());
  }

  public Throwable getError() {
    return error;
  }
  
  public String getErrorMessage() {
    // Returns an empty string, not null, when the last run succeeded.
    return (error == null ? "" : error.getMessage());  //$NON-NLS-1$
  }
  
  public String getProcessTranscript() {
    return (processTranscript != null ? processTranscript.toString() : null);
  }

  public void setAdminPort(String adminPort) {
    if (StringUtil.isEmpty(adminPort)) {
      throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.0")); //$NON-NLS-1$
    }
    this.adminPort = adminPort;
  }
  
  public void setJndiName(String jndiName) {
    if (StringUtil.isEmpty(jndiName)) {
      throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.3")); //$NON-NLS-1$
    }
    if (!datasourceMap.containsKey(jndiName)) {
      throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.4")); //$NON-NLS-1$
    }
    this.jndiName  = jndiName;
  }
  
  public void setPassword(String password) {
    if (StringUtil.isEmpty(password)) {
      throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.2")); //$NON-NLS-1$
    }
    this.password = password;
  }
  
  public void setServerName(String serverName) {
    this.serverName = StringUtil.normalize(serverName);
  }
  
  public void setUserName(String userName) {
    if (StringUtil.isEmpty(userName)) {
      throw new IllegalArgumentException(Messages.getString("SqlDataSourceUtil.1")); //$NON-NLS-1$
    }
    this.userName  = userName;
  }

  /**
   * Every property except createScript, matched in any case, becomes an environment variable with
   * ${valvatia.rootDirectory} expanded; serverName is put last, so it replaces a property of the
   * same name.
   */
  protected void configureScriptEnvironment(ProcessBuilder pb, Properties datasourceProperties) {
    Map<String,String> environment = pb.environment();
    Enumeration<?> names = datasourceProperties.propertyNames();
    while (names.hasMoreElements()) {
      String name = (String)names.nextElement();
      String value = datasourceProperties.getProperty(name);
      if ("createScript".equalsIgnoreCase(name)) continue; //$NON-NLS-1$
      environment.put(name, resolveIndirectRefs(value));
    }
    if (serverName != null) {
      environment.put("serverName", serverName);  //$NON-NLS-1$
    }
  }
  
  protected void refreshDatasourceMap() throws FileNotFoundException, IOException {
    // Rebuilt from scratch each time; when two files share a jndiName, the one listed later
    // replaces the earlier one.
    datasourceMap = new TreeMap<String,Properties>();
    List<File> datasourceDefs = getDatasourceDefFiles();
    for (File file : datasourceDefs) {
      Properties properties = new Properties();
      FileInputStream in = new FileInputStream(file);
      try {
        properties.load(in);
      } finally {
        in.close();
      }
      // A file with no jndiName gives null here, and TreeMap.put then throws NullPointerException.
      String jndiName = properties.getProperty("jndiName"); //$NON-NLS-1$
      if (!datasourceExists(jndiName)) {
        datasourceMap.put(jndiName, properties);
      }
    }
  }

  /**
   * Only the ${valvatia.rootDirectory} token is replaced, at every place it occurs; null is
   * returned unchanged.
   */
  protected String resolveIndirectRefs(String value) {
    if (value != null) {
      value = value.replace("${valvatia.rootDirectory}", BSConfig.getHtmlRootDir()); //$NON-NLS-1$
    }
    return value;
  }
}
