/*
 * Drives the input dialog for a builder that imports a page from a URL or a file. When design-time
 * import is on, it keeps a hidden PageData input filled with the imported page. It also lets the
 * user edit a local, writable import file in place. initializeInputs caches the LocalizeUrl and
 * URLBase inputs and sets which controls are visible. processInputChange refreshes the page data
 * on most changes and switches the edit state, while terminate writes any open edit to disk and
 * then stores or clears PageData. The isEditing flag is shared by the edit buttons, the save path
 * and the visibility logic, and getImportPath decides whether editing is offered at all.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Coordinator for the Imported Page Builder.
 */
public class ImportedPageCoordinator
    extends WebAppBaseCoordinator
{
  /**
   * True from a successful beginEditing until a cancel, a save or a URL change; terminate writes
   * the editor text back only while this is set.
   */
  private boolean isEditing = false;
  /**
   * Refreshed by handleEditorVisibility; the other methods call getImportPath directly instead of
   * reading this field.
   */
  private String importPath = null;
  /**
   * Cached here because processInputChange compares the changed input by identity, and
   * synchLocaleControls and terminate read it, so initializeInputs must run before them.
   */
  private DynamicBuilderInputDefinition localizeUrlDef;
  private DynamicBuilderInputDefinition urlBaseDef;

  /**
   * Initializes the local values against the DynamicBuilderInputDefinition args
   */
  public String initializeInputs(boolean isNewBuilderCall)
  {
    // Passing an empty message removes any _Warning input left over from an earlier session.
    warn("");
    localizeUrlDef = context.findInputDefinition("LocalizeUrl");
    urlBaseDef = context.findInputDefinition("URLBase");
    // The definitions must be looked up before synchLocaleControls reads them, and visibility is
    // set once here so the dialog opens in the right state.
    synchLocaleControls();
    handleEditorVisibility();
    return null;
  }
  
  public void terminate()
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition("DesignTimeImport");
    boolean doDesignTimeImport = def.getBoolean();

    def = context.findInputDefinition("URL");
    // If the URL has a profile entry, or if it is localized, design-time import is dropped. The
    // profile check is tested first, so only one warning is shown when both hold; otherwise any
    // old warning is cleared.
    if (doDesignTimeImport && def.getProfileEntry() != null)
    {
      doDesignTimeImport = false;
      warn("Cannot specify design-time import if URL is profile enabled - ignoring design-time import setting");
    }
    else if (doDesignTimeImport && localizeUrlDef.getBoolean())
    {
      doDesignTimeImport = false;
      warn("Cannot specify design-time import if URL is localized - ignoring design-time import setting");
    }
    else
    {
      warn("");
    }

    def = context.findInputDefinition("PageEditor");
    if (def != null)
    {
      // Edits still open when the dialog closes are written to the import file rather than lost.
      if (isEditing)
      {
        saveFile(getImportPath(), def.getString());
      }
    }

    def = context.findInputDefinition("PageData");
    IXml pageData = null;
    
    if (doDesignTimeImport)
    {
      if (def == null)
      {
        // PageData is created only when it is first needed, and it is hidden so it never shows as
        // an editable control.
        def = context.addInputDefinition("PageData", "", "", 1, 1);
        def.setVisible(false);
      }
      
      pageData = getPageData(true);
      // When the import fails, getPageData has already set an error on the context, and returning
      // here leaves any earlier PageData value in place.
      if (pageData == null)
        return;
      pageData = pageData.cloneElement(); 
    }
    
    // Set the data, which will remove the data if doDesignTimeImport is false.
    if (def != null)
      def.setXml(pageData);
  }
  
  /**
   * Refreshes PageData only when DesignTimeImport is checked and URL is non-empty. Unlike
   * terminate, it does not apply the profile or localize checks. If PageData has not been added
   * yet, the setXml call throws and the catch absorbs it, so the data is stored later by
   * terminate.
   */
  protected void updatePageData()
  {
    try
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition("DesignTimeImport");
      boolean doDesignTimeImport = def.getBoolean();
      
      if (!doDesignTimeImport)
        return;
  
      def = context.findInputDefinition("URL");
      String url = def.getString();
  
      if (url == null || url.length() == 0)
        return;
  
      IXml pageData = getPageData(true);
      if (pageData == null)
        return;
      
      pageData = pageData.cloneElement(); 
      def = context.findInputDefinition("PageData");
      def.setXml(pageData);
    }
    catch (Exception e)
    {
      // Do not show errors if for some reason we cannot update the page data.
      // Will have to try again later.
    }
  }

  /**
   * Imports the page data based on the current settings.
   * @param process
   */
  protected IXml getPageData(boolean process)
  {
    // Reads the import options from the inputs and falls back to a default when an input is
    // missing. When process is false, absolute URLs and the base tag are both forced off; for
    // example, AbsoluteURLs checked with process false gives absoluteURLs false.
    String url = getString("URL",null);
    String serverURL = ImportedPageBuilder.getServerURL(null);
    boolean absoluteURLs = process && getBoolean("AbsoluteURLs",false);
    // PreserveAppContext defaults to true, so omitAppContext is false unless that input exists and
    // is unchecked.
    boolean omitAppContext = !getBoolean("PreserveAppContext",true);
    boolean addBase = process && getBoolean("AddBaseTag",false);
    boolean useCode = true;
    Object linkProcessor = getObject("LinkProcessor");
    String userName = getString("UserName", null);
    String password = getString("Password", null);
    String encoding = getString("Encoding", null);
    IXml pageData = null;
    
    // The same list is registered with ImportedPageBuilder and also passed into importPage.
    List dependencies = new Vector();
    ImportedPageBuilder.setDependencies(dependencies);

    try
    {
      pageData = ImportedPageBuilder.importPage(
        url,
        serverURL,
        absoluteURLs,
        omitAppContext,
        useCode,
        addBase,
        false,
        userName,
        password,
        linkProcessor,
        encoding,
        dependencies);
    }
    catch (Exception importException)
    {
      // The failure is reported through the context and null is returned; every caller here treats
      // null as a reason to leave PageData unchanged.
      context.setError("Cannot import page").addThrowable(importException);
      importException.printStackTrace();
    }

    return pageData;
  }

  /**
   * Gets the specified input value as a boolean. Will return the
   * default value if the input does not exist.
   * @param inputName
   * @param defVal
   */
  protected boolean getBoolean(String inputName, boolean defVal)
  {
    // Each of these helpers returns the default only when the input does not exist; an existing
    // input's own value is returned even if it is empty.
    DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
    if (def == null)
      return defVal;      
    return def.getBoolean();    
  }
  
  /**
   * Gets the specified input value as a string. Will return the
   * default value if the input does not exist.
   * @param inputName
   * @param defVal
   */
  protected String getString(String inputName, String defVal)
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
    if (def == null)
      return defVal;      
    return def.getString();    
  }
  
  /**
   * Gets the specified input value as an object. Will return null
   * if the input does not exist.
   * @param inputName
   */
  protected Object getObject(String inputName)
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
    if (def == null)
      return null;      
    return def.getObject();    
  }
  
  /**
   * Processes builderInputs value change event.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    // A null change is ignored and reported as unhandled.
    if (changed == null)
      return false;
    
    // Every change except EditSave refreshes the page data first. EditSave refreshes after saving,
    // so the import reads the file that was just written.
    if (!changed.getName().equals("EditSave"))
    {
      updatePageData();
    }

    if (changed == localizeUrlDef)
    {
      synchLocaleControls();
      return true;
    }

    // A new URL abandons the edit without saving, because the editor text belongs to the previous
    // file.
    if (changed.getName().equals("URL"))
    {
      cancelEditing();
      return true;
    }
    
    // The same button toggles between starting and cancelling an edit, depending on isEditing.
    if (changed.getName().equals("EditPage"))
    {
      if (isEditing)
      {
        cancelEditing();
      }
      else
      {
        beginEditing();
      }
      return true;
    }

    if (changed.getName().equals("EditSave"))
    {
      doEditSave();
      updatePageData();
      return true;
    }

    // Other inputs still trigger the page data refresh above, but the method reports false for
    // them.
    return false;
  }

  private void synchLocaleControls()
  {
    boolean localize = localizeUrlDef.getBoolean();
    // URLBase is shown only while LocalizeUrl is checked.
    urlBaseDef.setVisible(localize);
  }

  private void beginEditing()
  {
    // loadFile returns null when the file cannot be read, and editing does not begin.
    String pageData = loadFile(getImportPath());
    if (pageData == null)
      return;
    // The flag is set only after the file has been read, so a failed read leaves the controls in
    // their non-editing state.
    isEditing = true;
    DynamicBuilderInputDefinition def = context.findInputDefinition("PageEditor");
    def.setString(pageData);
    handleEditorVisibility();
  }

  private void cancelEditing()
  {
    isEditing = false;
    handleEditorVisibility();
  }

  private void doEditSave()
  {
    // The flag is cleared before saving, so the editor closes even if saveFile reports an error.
    isEditing = false;
    DynamicBuilderInputDefinition def = context.findInputDefinition("PageEditor");
    saveFile(getImportPath(), def.getString());
    handleEditorVisibility();
  }

  private static final String EDIT_PAGE_BUTTON = "EditPage";
  private static final String EDIT_SAVE_BUTTON = "EditSave";
  private static final String PAGE_EDITOR = "PageEditor";
  private static final String START_EDIT_LABEL = "Edit Page";
  private static final String CANCEL_EDIT_LABEL = "Cancel Editing";

  private void handleEditorVisibility()
  {
    importPath = getImportPath();
    
    // Editing is offered only when getImportPath finds a writable local file; URLs and empty
    // values hide every edit control.
    boolean canEdit = importPath != null;

    if (!canEdit)
    {
      // EditPage and EditSave are expected to exist, while PageEditor is optional and is checked
      // for null in each branch.
      DynamicBuilderInputDefinition def = context.findInputDefinition(EDIT_PAGE_BUTTON);
      def.setVisible(false);
      def = context.findInputDefinition(EDIT_SAVE_BUTTON);
      def.setVisible(false);
      def = context.findInputDefinition(PAGE_EDITOR);
      if (def != null)
      {
        def.setVisible(false);
      }
    }
    else if (isEditing)
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition(EDIT_PAGE_BUTTON);
      // While editing, the EditPage button is relabelled as a cancel action, and the Save button
      // and editor are shown.
      def.setArgument("label", CANCEL_EDIT_LABEL);
      def = context.findInputDefinition(EDIT_SAVE_BUTTON);
      def.setVisible(true);
      def = context.findInputDefinition(PAGE_EDITOR);
      if (def != null)
      {
        def.setVisible(true);
      }
    }
    else
    {
      DynamicBuilderInputDefinition def = context.findInputDefinition(EDIT_PAGE_BUTTON);
      def.setArgument("label", START_EDIT_LABEL);
      def.setVisible(true);
      def = context.findInputDefinition(EDIT_SAVE_BUTTON);
      def.setVisible(false);
      def = context.findInputDefinition(PAGE_EDITOR);
      if (def != null)
      {
        def.setVisible(false);
      }
    }
  }

  private String getImportPath()
  {
    try
    {
      // Any value that java.net.URL can parse, such as one with an http scheme, counts as a remote
      // URL and returns null, so only plain paths go on to be resolved.
      String fileName = getString("URL",null);
      
      if (fileName == null || fileName.length() == 0)
        return null;
      
      boolean isURL = false;
      
      try
      {
        new URL(fileName);
        isURL = true;
      }
      catch (MalformedURLException e)
      {
      }
      if (isURL)
        return null;
      
      String rootDir = BSConfig.getHtmlRootDir();
      File fullPath = new File(fileName);
      
      // A path that is not an absolute, existing file is placed under the HTML root. For example,
      // with root /srv/html, "pages/a.html" gains a separator and becomes /srv/html/pages/a.html,
      // while "/a.html" is appended directly as /srv/html/a.html. An absolute path that does not
      // exist is prefixed in the same way.
      if (!fullPath.isAbsolute() || !fullPath.exists())
      {
        if (!fileName.startsWith("/") && !fileName.startsWith("\\"))
        {
          rootDir += File.separator;
        }
        fileName = rootDir + fileName;
        fullPath = new File(fileName);
      }
      
      // File.canWrite is false for a file that does not exist, so only existing, writable files
      // are returned.
      if (fullPath.canWrite())
      {
        return fullPath.getAbsolutePath();
      }

      return null;
    }
    catch (Exception e)
    {
      // Any failure while resolving the path, including one from BSConfig, simply disables
      // editing.
      return null;
    }
  }

  private String loadFile(String path)
  {
    // readLine drops line terminators and the loop appends "\n" after every line. As a result,
    // CRLF endings become LF, a last line without a newline gains one, and an empty file yields an
    // empty string rather than null.
    String data = "";
    FileReader fr = null;

    try
    {
      fr = new FileReader(path);
      BufferedReader br = new BufferedReader(fr);
      String line;
      while ((line = br.readLine()) != null)
      {
        data += (line + "\n");
      }
      fr.close();
      return data;
    }
    catch (Exception e)
    {
      // Null tells beginEditing that the file could not be read.
      data = null;
    }
    finally
    {
      try
      {
        if (fr != null)
          fr.close();
      }
      catch (Exception e)
      {
      }
    }

    return data;
  }
  
  /**
   * Creates any missing parent directories and the file itself, then overwrites the whole file.
   * FileWriter uses the platform default encoding, and errors are reported through the context.
   */
  private void saveFile(String path, String data)
  {
    FileWriter fw = null;
    try
    {
      File file = new File(path);
      if (!file.exists())
      {
        File parent = file.getParentFile();
        if (parent != null)
          parent.mkdirs();
        file.createNewFile();
      }
      
      fw = new FileWriter(path);
      fw.write(data);
      fw.flush();
      fw.close();
    }
    catch (Exception e)
    {
      context.setError("Cannot save").addThrowable(e);
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (fw != null)
          fw.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Set a warning message that is displayed in the page builder dialog.
   * @param msg
   */
  private void warn(String msg)
  {
    DynamicBuilderInputDefinition def = context.findInputDefinition("_Warning");
    
    // Remove the temporary input, if the value of this input is empty.
    if (def != null && (msg == null || msg.length() == 0))
    {
      def.setString("");
      context.removeInputDefinition("_Warning");
      return;
    } 
    if (msg == null || msg.length() == 0)
      return;
    
    if (def == null)
    {
      // The input is created only when a non-empty message first arrives.
      def = context.addInputDefinition("_Warning", "" , "_Warning", 0, 0);
    }
    
    // The warning is carried as the value of a hidden input rather than as a visible control.
    def.setVisible(false);
    def.setString(msg);
  }

  /**
   * Debug output: type codes 2, 0, 1 and 3 are each read with the matching getter, and any other
   * type prints as "null".
   */
  public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def)
  {
    Object value = "null";
    if (def.getType() == 2)
      value = new Boolean(def.getBoolean());
    else if (def.getType() == 0)
      value = def.getString();
    else if (def.getType() == 1)
      value = def.getXml();
    else if (def.getType() == 3)
      value = def.getObject();

      System.out.println(debugMessage 
          + " name: " + def.getName() 
          + " value: " + value
        );
  }

  public void dumpInputs(String debugMessage)
  {
    System.out.println(debugMessage);
    // Walks builderInputDefs, which comes from the base coordinator, and prints each input on an
    // indented line.
    for (Iterator iterator = builderInputDefs.iterator(); iterator
        .hasNext();)
    {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) iterator.next();
      
      dumpInput("  ", def);

    } // for
  } // dumpInputs
}
