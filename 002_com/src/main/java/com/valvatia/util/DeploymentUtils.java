package com.valvatia.util;

import com.valvatia.BSConfig;
import com.valvatia.security.framework.WEFSecurityManager;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletInputStream;

/**
 * Dev-server-only entry point that copies posted zip contents into the HTML root or deletes posted
 * relative paths there.
 */
public class DeploymentUtils
{
  private static final Object LOCK = new Object();
  
  /**
   * Deploys the posted files into the HTML root directory.
   * @param webAppAccess
   * @return the status of each processed entry
   */
  public String updateProject(WebAppAccess webAppAccess)
  {
    return updateProject(webAppAccess, false);
  }
  
  /**
   * Deploys the posted files into the HTML root directory, printing debug output.
   * @param webAppAccess
   * @return the status of each processed entry
   */
  public String updateProjectDebug(WebAppAccess webAppAccess)
  {
    return updateProject(webAppAccess, true);
  }
  
  /**
   * Returns one "name: true|false" line per entry, followed by the error text and stack trace if
   * processing stopped early.
   */
  protected String updateProject(WebAppAccess webAppAccess, boolean debug)
  {
    // Checked before the lock is taken or the request body is read.
    WEFSecurityManager.restrictToDevServerExecution();
    
    StringBuffer status = new StringBuffer();
    
    // synchronized to only allow one of these to be modifying the html directory at a time
    // otherwise there might be two threads racing to read/write the same files
    synchronized (LOCK)
    {
      if (debug)
        System.out.println("DeploymentUtils.updateProject called!");
      
      // the target/deployment directory
      String targetDirectory = BSConfig.getHtmlRootDir();
      
      if (debug)
        System.out.println("DeploymentUtils targetDirectory = " + targetDirectory);

      try
      {
        // content is either:
        // copy list, application/zip, ...
        // delete list, text/plain
        // the delete list is lines of relative paths (forward slash style).
        ServletInputStream inputStream = webAppAccess.getHttpServletRequest().getInputStream();
        String contentType = webAppAccess.getHttpServletRequest().getContentType();
        
        // Exact match, so a type with parameters such as "text/plain; charset=UTF-8" falls to the
        // unknown branch and changes nothing.
        if("application/zip".equals(contentType))
        {
          if (debug)
            System.out.println("DeploymentUtils.updateProject received copy zip");
          
          ZipInputStream zipInputStream = new ZipInputStream(inputStream);
          ZipEntry zipEntry = zipInputStream.getNextEntry();
          while (zipEntry != null)
          {
            // process one file or directory
            if (debug)
              System.out.println("DeploymentUtils.updateProject deploying file: " + zipEntry.getName());
            
            status.append(zipEntry.getName());
            
            boolean result = deployEntry(targetDirectory, zipEntry, zipInputStream);
            
            status.append(": ");
            status.append(result);
            status.append("\n");
            
            zipEntry = zipInputStream.getNextEntry();
          }
        }
        else if("text/plain".equals(contentType))
        {
          // delete list
          if (debug)
            System.out.println("DeploymentUtils.updateProject received delete list");
          
          // Uses the platform default charset.
          BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
          
          String line = br.readLine();
          while (line != null)
          {
            // each line is a relative path of a file to delete
            if (debug)
              System.out.println("DeploymentUtils.updateProject deleting file: " + line);
            
            status.append(line);
            
            File file = new File(targetDirectory, line);
            // The containment check runs first and short-circuits, so a path escaping the root is
            // never deleted. File.delete fails on non-empty directories.
            boolean result = isWithin(targetDirectory, file) && file.delete();
            
            status.append(": ");
            status.append(result);
            status.append("\n");
            
            line = br.readLine();
          }
        }
        else
        {
          if (debug)
            System.out.println("DeploymentUtils.updateProject received unknown content type: " + contentType);
        }
      }
      catch (Throwable t)
      {
        // Entries already processed stay applied; the failure is appended to the status.
        t.printStackTrace(System.out);
        
        status.append("\n\n");
        status.append(t.getMessage());
        status.append("\n");
        
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        
        status.append(sw.toString());
      }
    }
    
    return status.toString();
  }
  
  protected boolean deployEntry(String targetDirectory, ZipEntry zipEntry, InputStream is) throws IOException
  {
    boolean result = false;
    
    // reject entries that would resolve outside the target directory
    if (!isWithin(targetDirectory, new File(new File(targetDirectory), zipEntry.getName())))
    {
      return result;
    }
    
    if(zipEntry.isDirectory())
    {
      // just make the directory if needed (if already there then this is a no-op)
      File directory = new File(new File(targetDirectory), zipEntry.getName());
      // An existing directory counts as success.
      result = directory.isDirectory();
      
      if(!result)
        result = directory.mkdirs();
    }
    else
    {
      // its a file, write its contents to the target file
      FileOutputStream fileOutputStream = null;
      
      try
      {
        // the file is created or replaced
        fileOutputStream = new FileOutputStream(new File(new File(targetDirectory), zipEntry.getName()));
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace(System.out);
      }
      
      if(fileOutputStream != null)
      {
        try
        {
          byte[] buffer = new byte[1024];
          
          // The zip stream reports -1 at the end of the current entry only.
          int numread = is.read(buffer);
          while(numread != -1)
          {
            try
            {
              // Write errors are printed and the entry is reported false.
              fileOutputStream.write(buffer, 0, numread);
            }
            catch (IOException ioe)
            {
              ioe.printStackTrace(System.out);
              return false;
            }
            
            numread = is.read(buffer);
          }
          
          // the overwrite succeeded
          result = true;
        }
        finally
        {
          try // try even if above failed
          {
            // NOTE - you need to flush before you close, in case there is buffering
            fileOutputStream.flush();
            fileOutputStream.close();
          }
          catch (IOException ioe)
          {
            ioe.printStackTrace(System.out);
          }
        }
      }
    }
    
    return result;
  }
  
  // true if the file resolves to a location inside the target directory
  private static boolean isWithin(String targetDirectory, File file) throws IOException
  {
    // A null target resolves against the working directory.
    File base = targetDirectory != null ? new File(targetDirectory) : new File("");
    String basePath = base.getCanonicalPath();
    // The trailing separator stops "/html2" counting as inside "/html" and rejects the root
    // itself. Canonical paths resolve ".." and symbolic links.
    if (!basePath.endsWith(File.separator))
    {
      basePath = basePath + File.separator;
    }
    return file.getCanonicalPath().startsWith(basePath);
  }
}
