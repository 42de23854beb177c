/*
 * Reads the cell, node, server name and version of the local server once, at class load, from an
 * application-server admin service reached by reflection. These values are exposed together with a
 * flag that records whether the lookup succeeded. It also rewrites file paths so each server or
 * node gets its own directory, driven by the valvatia.cluster.useUniquePaths setting, which is
 * read only after the lookup succeeds.
 */
package com.valvatia.util;

import com.valvatia.BSConfig;

import java.io.File;
import java.lang.reflect.Method;

import javax.management.ObjectName;

public class ClusterUtils
{
  private static boolean isWebSphere = false;
  private static String useUniquePaths = null;
  private static String cell = null;
  private static String node = null;
  private static String server = null;
  private static String version = null;

  static
  {
    try
    {
      // Any Throwable is swallowed; if the lookup fails, the flag stays false and useUniquePaths
      // stays null, so the path methods return their input unchanged.
      Class<?> adminServiceFactory = Class.forName("com.ibm.websphere.management.AdminServiceFactory");
      Class<?> adminService = Class.forName("com.ibm.websphere.management.AdminService");
      Method getAdminService = adminServiceFactory.getMethod("getAdminService", (Class[]) null);
      Method getLocalServer = adminService.getMethod("getLocalServer", (Class[]) null);
      Object as = getAdminService.invoke(null, (Object[]) null);
      ObjectName localServer = (ObjectName) getLocalServer.invoke(as, (Object[]) null);
      // getting properties of objectName
      cell = localServer.getKeyProperty("cell");
      node = localServer.getKeyProperty("node");
      server = localServer.getKeyProperty("name");
      version = localServer.getKeyProperty("version");
      isWebSphere = true;
      useUniquePaths = BSConfig.getProperty("valvatia.cluster.useUniquePaths");
    }
    catch (Throwable t)
    {
    }
  }

  public static boolean isWebSphere()
  {
    return isWebSphere;
  }

  public static String getCellName()
  {
    return cell;
  }

  public static String getNodeName()
  {
    return node;
  }

  public static String getServerName()
  {
    return server;
  }

  public static String getVersion()
  {
    return version;
  }

  public static String getClusterUniquePath(String basePath)
  {
    String uniquePath = basePath;
    // Only the exact values server and node change the path; for example, with node n1, server s1
    // and separator /, the value node turns /data into /data/n1/s1.
    if ("server".equals(useUniquePaths))
    {
      uniquePath = addPathSegment(uniquePath, server);
    }
    else if ("node".equals(useUniquePaths))
    {
      uniquePath = addPathSegment(uniquePath, node);
      uniquePath = addPathSegment(uniquePath, server);
    }
    return uniquePath;
  }

  private static String addPathSegment(String basePath, String segment)
  {
    if (basePath != null)
    {
      // A base ending in a slash gets the segment plus a trailing separator, so /data/ becomes
      // /data/s1/; otherwise the separator goes before the segment and none after. A null base
      // stays null.
      if (basePath.endsWith("/") || basePath.endsWith("\\"))
      {
        basePath = basePath + segment + File.separator;
      }
      else
      {
        basePath = basePath + File.separator + segment;
      }
    }
    return basePath;
  }

  /**
   * Inserts the a unique cluster path (specified by the valvatia.cluster.useUniquePaths config property), immediately after the 'after' string, in the
   * 'basePath' string.
   * 
   * @param basePath
   *          base path to modify
   * @param after
   *          string to insert after
   */
  public static String insertClusterUniquePath(String basePath, String after)
  {
    if (basePath != null && after != null)
    {
      // See if we can find the after string in the base path
      int index = basePath.indexOf(after);
      // Only the first occurrence of after is used; for example, /app/logs/x with after /logs in
      // server mode, with server s1, gives /app/logs/s1/x.
      if (index != -1)
      {
        String pre = basePath.substring(0, index + after.length());
        String post = basePath.substring(index + after.length());
        basePath = getClusterUniquePath(pre) + post;
      }
    }
    return basePath;
  }
}
