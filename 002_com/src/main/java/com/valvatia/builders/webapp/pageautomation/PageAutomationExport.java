/*
 * Exports generated pages to files once construction is over. A call made during the Construction
 * phase is deferred to PostConstruction and does its exporting there. When no single page is
 * named, it walks the ExportInfo XML and writes each listed page's HTML and/or resource bundle
 * into directories under the HTML root, then disables its own builder call. When a page is named,
 * it exports that one page's HTML, resource bundle and field list to the file names given,
 * skipping any name that is empty.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.io.File;

/**
 * This is the run-time class which does the End of
 * Construction Export work.
 */
public class PageAutomationExport implements WebAppBuilder 
{
  public interface Fields extends com.valvatia.builders.webapp.pageautomation.api.PageAutomationExport.BuilderStaticValues {}
  
  private String htmlDir;
  private String resDir;

  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    // Only the first, Construction-phase call is deferred; the re-issued call arrives in another
    // phase and falls through to do the export.
    if (genContext.getGenerationPhase().equals("Construction"))
    {
      genContext.deferBuilderCall("PostConstruction", builderCall);
      return;
    }
    
    // Approach for Export One
    
    String pageName = builderInputs.getString("ExportOne_Page", null);
    
    // A missing or empty ExportOne_Page selects the many-page path; any other value selects the
    // single-page path below.
    if (pageName == null || pageName.length() == 0)
    {
      // Approach for Export Many  
      htmlDir = builderInputs.getString("HTMLDirectory", null);
      // An empty HTMLDirectory makes ensureExists resolve to the HTML root directory itself.
      if (htmlDir == null) htmlDir = "";
      
      resDir = builderInputs.getString("ResourceDirectory", null);
      if (resDir == null) resDir = "WEB-INF/work/source"; 

      IXml expInfo = builderInputs.getXml("ExportInfo", null);
      // Without ExportInfo this returns before any directory is created and leaves the builder
      // call enabled.
      if (expInfo == null) return;
      htmlDir = ensureExists(htmlDir);
      resDir = ensureExists(resDir);    
  
      
      for (IXml node = expInfo.getFirstChildElement(); 
           node != null; 
           node = node.getNextSiblingElement())
      {
        String name = node.getText("Page");
        if (name != null && name.length() != 0)
        {
          Page page = webApp.getPage(name);
          if (page != null)
          {
            String expHTML = node.getText("ExportHTML");
            String expRes = node.getText("ExportResource");
            // Only the text "true", in any case, triggers an export; a missing or other value
            // skips it.
            if ("true".equalsIgnoreCase(expHTML))
            {
              String fileName = node.getText("HTMLFile");
              if (fileName == null || fileName.length() == 0)
                fileName = StringUtil.strcat(htmlDir, File.separator, name, ".html");
              // No tag location is passed here, unlike the single-page path, which passes
              // ExportOne_TagLocation.
              DataPageBuilder.exportHTML(page, webApp, fileName, builderCall, null);
            }
            if ("true".equalsIgnoreCase(expRes))
            {
              String fileName = node.getText("ResourceFile");
              // A missing or empty ResourceFile falls back to <resDir>/<page>.properties.
              if (fileName == null || fileName.length() == 0)
                fileName = StringUtil.strcat(resDir, File.separator, name, ".properties");
              DataPageBuilder.exportResourceBundle(page, webApp, fileName, builderCall);
            }
          }
        }
      }
  
      // The export is done; disable this builder call.
      builderInputs.setBoolean("BuilderCallEnabled", false);
    }
    else
    {
      Page page = webApp.getPage(pageName);
      // An unknown page name exports nothing and adds no message.
      if (page == null) return;
      
      String htmlFilename = builderInputs.getString("ExportOne_HTMLFilename", null);
      String pagePath = builderInputs.getString("ExportOne_TagLocation", null);
      // Each of the three exports is independent; an empty or missing file name skips only that
      // export.
      if (htmlFilename != null && htmlFilename.length() != 0)
        DataPageBuilder.exportHTML(page, webApp, htmlFilename, builderCall, pagePath);
      String resourceFilename = builderInputs.getString("ExportOne_ResourceFilename", null);
      if (resourceFilename != null && resourceFilename.length() != 0)
        DataPageBuilder.exportResourceBundle(page, webApp, resourceFilename, builderCall);
      
      String fieldListFilename = builderInputs.getString("ExportOne_FieldList_Filename", null);
      if (fieldListFilename != null && fieldListFilename.length() != 0)
    	  DataPageBuilder.exportFieldList(page, webApp, fieldListFilename, builderCall);
    }
  }
  
  /**
   * Turns both slash kinds into the platform separator, prefixes the HTML root directory and
   * creates the whole directory chain. On Windows, "WEB-INF/work/source" becomes
   * "<root>\WEB-INF\work\source".
   */
  private String ensureExists(String dir)
  {
    dir = dir.replace('/', File.separatorChar);
    dir = dir.replace('\\', File.separatorChar);
    
    String base = BSConfig.getHtmlRootDir();
    dir = StringUtil.strcat(base, File.separator, dir);
    
    File file = new File(dir);
    file.mkdirs();
    
    return dir;
  }
}
