/*
 * Copies a feature set's template files from a directory into a project resource and keeps, per
 * feature-set id, a manifest of what was installed in a manifests folder. Reinstalling an id first
 * removes the files its old manifest lists, then copies afresh, so the manifest is rewritten.
 * Overwrite and remove decisions go through CheckedCopy hooks that ask the user on the UI thread,
 * and the answers are remembered in instance flags and keptFiles. These flags, the event log, and
 * the readme and jar lists carry over between calls on one instance. After copying, configured
 * extra copies are made with optional project/web-context renaming, Ant targets are chosen from
 * the id's suffix, and the log is handed to ResourceLogView.
 */
package com.valvatia.designer.eclipse.util;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.dialogs.YesNoAllDialog;
import com.valvatia.designer.eclipse.views.ResourceLogView;
import com.valvatia.designer.eclipse.wizards.project.ProgressMonitorDialog;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.util.checkedcopy.CheckedCopy;
import com.valvatia.util.checkedcopy.Manifest;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;

/**
 *  helper class to copy resources from a source directory into the designer
 *  web project.  It checks with the project manifests before copying to make
 *  sure that resources the designer doesn't overwrite files that haven't changed
 */
public class  ResourcePopulator {

    /**
     * Project property naming the manifest directory
     */
    public final static String MANIFEST_DIRECTORY_PROPERTY = "valvatia.designer.manifest.location";


  /**
   * Prefix for disply 'read me' files
   */
  protected String readMeFilePrefix = "readme";
  /**
   * List of readme filenames alove their location within the resource area
   */
  protected List readMeFiles = new ArrayList();
  /**
   * Suffix for jar files
   */
  protected String jarSuffix = ".jar";
  /**
   * List of jar files names alove their location within the resource area
   */
  protected List jarFiles = new ArrayList();
  /**
   * List of jar files names alove their location within the resource area that will no longer be there
   */
  protected List jarFilesRemoved = new ArrayList();
  /**
   * Jar names excluded from removal because other feature sets still use them
   */
  protected List excludeJars = new ArrayList();

  /**
   * File names that are never overwritten or removed
   */
  protected List noOverwrite = new ArrayList();
  /**
   * When set, population records every existing .jar listed in the new manifest in jarFiles, which
   * getJars returns.
   */
  protected boolean collectJars = true;
  /**
   * When set, depopulation records in jarFilesRemoved the manifest's jars that no other installed
   * feature set lists.
   */
  protected boolean collectRemovedJars = true;

  /**
   * Flag to tell the populator to display readme files when it is done
   */
  protected boolean showReadMeFiles = true;
  /**
   * Max number of readme files the populator will display
   */
  protected int maxReadMeFiles = 10;
  /**
   * Shared event list: both CheckedCopy runs and copyUpdate append to it, and it is passed to
   * ResourceLogView at the end of populate and depopulate.
   */
  protected List eventLog = new LinkedList();
  /**
   * Set at the start of populateResource and depopulateResource; displayReadMeFiles and
   * updateSolutionsScripts resolve paths against it, so they need one of those calls first.
   */
  protected IResource topLevelResource;
  /**
   * The four answer flags are set from dialog replies and are never reset by this class, so
   * "all"/"none" answers hold for every later call on the same instance.
   */
  boolean alwaysOverwrite = false;
  boolean neverOverwrite = false;
  boolean alwaysRemove = false;
  boolean neverRemove = false;
  /**
   * Paths of modified files the user chose to keep during removal; a later population won't
   * overwrite them, and updateManifestEntry leaves their checksums alone.
   */
  List keptFiles = new ArrayList();
  /**
   * When false, populateResource skips the workspace refresh after copying; depopulateResource
   * always refreshes.
   */
  boolean refreshResources = true;
  /**
   * Extra copies made on each population, each {template sub-path, target path under the
   * populated resource, group}: set up for an upgrade (configureUpdate) and for install
   * directories (addInstallResourceDirectory).
   */
  protected List updates = new ArrayList();
  /**
   * Target paths, each {template sub-path, target path, group}, that the extra copies from that
   * template sub-path leave out.
   */
  protected List removes = new ArrayList();
  /**
   * Old and new project and web context names: with rename on, the old name is replaced by the
   * new one in the text files (.xml, .properties, .config) that the extra copies write.
   */
  String[] projectNames = new String[2], webContextNames = new String[2];
  /**
   * Each setter overwrites the flag, so the last call wins: setOldProjectName("a", true) then
   * setNewProjectName("b", false) leaves renaming off.
   */
  boolean renameProject, renameWebContext;

  /**
   * Create a resource populator
   */
  public  ResourcePopulator() {
  }

  public boolean getRefreshResources() {
    return refreshResources;
  }

  public void setRefreshResources(boolean refresh) {
    this.refreshResources = refresh;
  }

  /**
   *  Populate the resource location with files from a directory
   */
  public void populateResource(IResource resource, String id, String fromDirName) throws InvocationTargetException, InterruptedException {

    // Stored first so that displayReadMeFiles can later resolve readme names relative to this
    // resource.
    topLevelResource = resource;
    try {
    // A manifest for this id means it was installed before; its files are removed first (modified
    // ones only with consent), so the copy below starts from a clean install.
    if ( isFeatureSetInstalled(resource, id)  ) {
        doResourceDepopulation(resource, id, fromDirName, new NullProgressMonitor() );
      }

      // Runs population, then the extra copies, then the Ant scripts for this id; all use null
      // monitors, so the cancel hooks always see "not cancelled".
      doResourcePopulation(resource, id, fromDirName, new NullProgressMonitor() );
      updateSolutionsScripts(id);
      // Refresh makes the workspace see the files that were written straight to disk.
      if ( refreshResources ) resource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
     

        
    } 
    catch(OperationCanceledException cancel) {  }
    catch( Exception e ) {
      e.printStackTrace();
      // Other failures are wrapped and thrown, which also skips publishing the event log below; a
      // cancel falls through and still publishes it.
      throw new InvocationTargetException(e);
    }
    ResourceLogView.setData(eventLog);
  }

  /**
   *  display the requested number of ReadMe files in the standard help view
   */
  public void displayReadMeFiles() {
    // A copy is iterated because the list is cleared once the UI runnable has finished.
    final List  readMeFilesCopy = new ArrayList(readMeFiles);

    // syncExec blocks until the editors have been opened on the display thread.
    Display.getDefault().syncExec( new Runnable() {
      public void run() {
        IWorkbenchPage  page = DesignerUIPlugin.getDefault().getWorkbenchPage();


         Iterator  i = readMeFilesCopy.iterator();
        
        while (i.hasNext()) {
          try {
              
            String          fileName = (String)i.next();
            // The readme name is relative to the populated resource; it is made canonical and
            // mapped back to a workspace file, which is null when the location is outside the
            // workspace.
            File            resFile = topLevelResource.getLocation().toFile();
            File            file = new File(resFile, fileName);
            Path            filePath = new Path(file.getCanonicalPath());
            IProject        project = topLevelResource.getProject();
            IWorkspaceRoot  root = ((IResource)project).getWorkspace().getRoot();
            IFile           fileResource = root.getFileForLocation(filePath);
            if ( fileResource != null && fileResource.exists() ) {
              IEditorRegistry   editorRegistry = page.getWorkbenchWindow().getWorkbench().getEditorRegistry();
              // The editor is chosen by file name; if none is registered the descriptor is null,
              // the exception lands in the catch below, and that readme is skipped.
              IEditorDescriptor desc = editorRegistry.getDefaultEditor(fileName);
              page.openEditor(new FileEditorInput(fileResource), desc.getId() );
            } 
          } catch (Exception eddd) { /*SWALLOW*/ }
        }
      }
    });

    // Cleared so that a later population does not open the same readmes again.
    readMeFiles.clear();
  }


  /**
   *  depopulate the resource location based on a file list
   */
   public void depopulateResource(IResource resource, String id, String fromDirName) {

    this.topLevelResource = resource;
    try {

      new ProgressMonitorDialog(getActiveShell());


      try {
        // Removal only happens if this id has a manifest; otherwise only the refresh runs.
        if ( isFeatureSetInstalled(resource, id)  ) {
          doResourceDepopulation(resource, id, fromDirName, new NullProgressMonitor());
        }
        resource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
      } catch(OperationCanceledException cancel) {}
      catch( Exception e ) { throw new InvocationTargetException(e); }
      // Published only when no exception escaped; failures go to the outer catch and are reported
      // via handleException rather than thrown.
      ResourceLogView.setData(eventLog); 
    } 
    catch (Exception ee) {
      DesignerContext.getInstance().handleException(Messages.getString("ResourcePopulator.Error_removing_from_project"), ee); //$NON-NLS-1$
    }
  }
 

  /**
   * Installation is judged only by the manifest file's existence; any failure to resolve the path
   * counts as not installed. Resolving the name also creates the manifests folder.
   */
  static public boolean isFeatureSetInstalled(IResource resource, String id) {
    try {
      File  toDir = new File(resource.getLocation().toOSString());
      File  manifestFile = new File(getManifestFileName(resource.getProject(), toDir,id));
      return manifestFile.exists();
    } catch (Exception e) { }
    return false;
  }

  /**
   * Feature-set ids are the manifest file names in the manifests folder; if the folder can't be
   * listed (listFiles returns null) the empty array is returned.
   */
  static public String[] getInstalledFeatureSets(IResource resource) throws IOException { 
    String[]  ids = new String[0];
    try {
      File toDir = new File(resource.getLocation().toOSString());
      String path = getManifestsFolderName(resource.getProject(), toDir);
      File  manifestDir = new File(path);
      File[]  files = manifestDir.listFiles();
      if ( files != null ) {
        ids = new String[files.length];
        for (int i = 0; i < files.length; i++) {
          ids[i] = files[i].getName();
        }
        return ids;
      } 
    } catch (Exception e) {
      DesignerContext.getInstance().handleException(Messages.getString("ResourcePopulator.Error_getting_installed"), e);
    }
    return ids;
  }

  public void updateManifest(IResource resourceRoot, String featureSetID) {
    // A null path makes updateManifestEntry recompute the checksum of every entry not in
    // keptFiles.
    updateManifestEntry(resourceRoot, featureSetID, null);
  }

  public void updateAllManifests(IResource resourceRoot) throws IOException {
    String[]   sets = getInstalledFeatureSets(resourceRoot);
    for (int i = 0; i < sets.length; i++) {
      updateManifest(resourceRoot, sets[i]);
    }
  }

 

  /**
   * Recomputes stored checksums from the files now on disk, so edited files count as unchanged for
   * later removal. With relativePath "WEB-INF/a.xml" only that entry is updated and the loop
   * stops; kept files keep their old checksum.
   */
  public void updateManifestEntry(IResource resourceRoot, String featureSetID, String relativePath) {
    try {
      // keptFiles holds path strings; they are wrapped in File so they can be compared with the
      // entry files below.
      List  fileList = new ArrayList();
      Iterator iter = keptFiles.iterator();
      while (iter.hasNext()) {
        fileList.add(new File((String) iter.next()));
      }

      File  rootDirFile = resourceRoot.getLocation().toFile();
      File  file = relativePath != null ? new File(rootDirFile, relativePath) : null;

      String manifestPath = getManifestFileName(resourceRoot.getProject(), rootDirFile,featureSetID);
      Manifest  manifest = new Manifest();

      File  manifestFile = new File(manifestPath);
      List entries = manifest.readManifest(manifestFile);  // EXISTING Manifest Information
      boolean found = false;
      for ( Iterator i = entries.iterator(); i.hasNext(); ) {
        Manifest.Entry  entry = (Manifest.Entry)i.next();
        File  entryFile = new File(rootDirFile, entry.getFileName());
        // With no path every entry matches; otherwise the entry must resolve to the same File as
        // the requested path.
        if ( file == null || entryFile.equals(file)) {
          if ( ! fileList.contains(entryFile) ) {
            String  cksum = manifest.getChecksum(entryFile);
            entry.setChecksum(cksum);
            found = true;
            if ( file != null ) break;
          }
        }
      }
      // The manifest is rewritten only when at least one checksum was set.
      if ( found ) {
        manifest.writeManifest(manifestFile);
      }
    } catch (Exception e) {
      DesignerContext.getInstance().handleException(Messages.getString("ResourcePopulator.Error_getting_installed"), e);
    }
  }


  /**
   *  the actual populate work...
   */
  protected void doResourcePopulation(IResource resource, String id, String fromDirName, final IProgressMonitor monitor) throws Exception {
    File  fromDir = new File(fromDirName);
    File  toDir = new File(resource.getLocation().toOSString());
 
    // Anonymous CheckedCopy that links cancellation to the monitor and makes each overwrite
    // decision, asking the user when no standing answer applies.
    CheckedCopy cc = new CheckedCopy() {
      protected boolean cancelOperation() {
        try {
          return monitor.isCanceled();
        } catch( OperationCanceledException  oce ) { return true; }
      }

      /**
       * test whether to overwrite a file
       */
      protected boolean overwriteExistingFile(File file) {
		// Matched by bare file name here, while copyUpdate matches noOverwrite by template path,
		// so one entry acts differently in the two places.
		if(noOverwrite.contains(file.getName()))
			return false;
		if ( keptFiles.contains(file.getPath()) ) return false;
		else if ( alwaysOverwrite ) return true;
        else if ( neverOverwrite ) return false;
        else {
          // Runs the dialog on the UI thread and waits. Codes 2 and 4 mean overwrite, and 4 also
          // sets alwaysOverwrite. 1025 sets neverOverwrite. Any other code, including -1 if the
          // dialog never ran, means no for this file only.
          AskUser dlg = new AskUser( getOverwriteDialogTitle(), getOverwriteDialogMessage(file.getPath()) );
          DesignerUIPlugin.getStandardDisplay().syncExec(dlg);
          int i = dlg.getReturnCode();
          if ( i == 2 || i == 4 ) {
            if ( i == 4 ) alwaysOverwrite = true;
            return true;
          }
          else {
            if ( i == 1025 ) {
              neverOverwrite = true;
            }
            return false;
          }
        }
      }
    };
    cc.setEventLog(eventLog);
    cc.setDoCopy(true);
    // The copy writes a fresh manifest for this id, which is later read back to find readmes and
    // jars.
    cc.setCreateManifest(true);
    cc.setFromDir(fromDir);
    cc.setToDir(toDir);
    File manifestFile = new File(getManifestFileName(resource.getProject(), toDir, id));
    cc.setManifestFile(manifestFile);
 
    cc.execute();
    // The extra copies run after the main copy and are logged but never entered into the manifest,
    // so depopulation will not remove them.
    applyUpdates(fromDir, toDir);
 

    // Extract the 'read me' file list
    try {
      // The manifest just written is read back; only entries whose file exists are considered, and
      // any failure here is ignored.
      Manifest  manifest = new Manifest();

      List entries = manifest.readManifest(manifestFile);
      int nFiles = 0;
      for ( Iterator i = entries.iterator(); i.hasNext(); ) {
        Manifest.Entry  entry = (Manifest.Entry)i.next();
        File  file = new File(toDir, entry.getFileName() );
        if ( file.exists() ) {
          // The lower-cased name is compared against the prefix, so the prefix must be lower case.
          // nFiles counts every readme, so with max 10 the 11th and later are not added.
          if ( file.getName().toLowerCase().startsWith(readMeFilePrefix) )
            if ( nFiles++ < maxReadMeFiles ) readMeFiles.add(entry.getFileName());
          if (  collectJars ) {
            if ( file.getName().toLowerCase().endsWith(jarSuffix) ) {
              jarFiles.add(entry.getFileName());
            }
          }
        }
      }
    } catch (Exception ignored) {  }

  }

  /**
   *  the actual depopulate work...
   */
  protected void doResourceDepopulation(IResource resource, String id, String fromDirName, final IProgressMonitor monitor) throws Exception {
    File  fromDir = new File(fromDirName);
    File  toDir = new File(resource.getLocation().toOSString());

    // Jars listed in the manifests of every other installed feature set, used to keep shared jars
    // on disk.
    List   featureSetJars = getFeaturesetJars(resource, id);
    
    File manifestFile = new File(getManifestFileName(resource.getProject(),toDir,id));
    
    // Starts the exclude list with this set's jars that other sets also list, sorted and without
    // duplicates.
    excludeJars = generateExcludesList(resource.getProject(),toDir,id, featureSetJars);
    
    try {
      Manifest  manifest = new Manifest();

      List entries = manifest.readManifest(manifestFile);
      int nFiles = 0;
      for ( Iterator i = entries.iterator(); i.hasNext(); ) {
        Manifest.Entry  entry = (Manifest.Entry)i.next();
        String fileName = entry.getFileName();
        // Each jar in this manifest is either shared (excluded from removal) or recorded as going
        // away.
        if(fileName.endsWith(jarSuffix))
        {
        	if(featureSetJars.contains(fileName))
        	{
        		excludeJars.add(fileName);				
        	}else
        	{
        		if(collectRemovedJars)
        			jarFilesRemoved.add(entry.getFileName());
        	}
        }        
		}
    } catch (Exception ignored) {  }
    
    // Anonymous CheckedCopy for removal: it decides whether a file changed since install may be
    // deleted, and records declined files in keptFiles.
    CheckedCopy cc = new CheckedCopy() {
      protected boolean cancelOperation() {
        try {
          return monitor.isCanceled();
        } catch( OperationCanceledException  oce ) { return true; }
      }

      /**
       * test whether to remove a modified file
       */
      protected boolean removeModifiedFile(File file) {
      	if(noOverwrite.contains(file.getName()))
			return false;
      	if ( alwaysRemove ) return true;
        else if ( neverRemove ) {
          // A file kept on purpose is recorded so the following population will not overwrite it.
          keptFiles.add( file.getPath() );
          return false;
        }
        else {
          AskUser dlg = new AskUser( getRemoveDialogTitle(), getRemoveDialogMessage(file.getPath()) );
          DesignerUIPlugin.getStandardDisplay().syncExec(dlg);
          // Same codes as the overwrite prompt: 2 or 4 delete (4 sets alwaysRemove), 1025 sets
          // neverRemove, anything else keeps this file.
          int i = dlg.getReturnCode();
          if ( i == 2 || i == 4 ) {
            if ( i == 4 ) alwaysRemove = true;
            return true;
          }
          else {
            if ( i == 1025 ) {
              neverRemove = true;
            }
            keptFiles.add( file.getPath() );
            return false;
          }
        }
      }
    };
    cc.setEventLog(eventLog);
    // Copying is off, matching-file removal is on, and the manifest is not rewritten; the existing
    // manifest for this id drives the run.
    cc.setDoCopy(false);
    cc.setRemoveMatchingFiles(true);
    cc.setCreateManifest(false);
    cc.setFromDir(fromDir);
    cc.setToDir(toDir);
    cc.setManifestFile(manifestFile);
    
    // Joins the exclude list with commas, e.g. ["a.jar","b.jar"] becomes "a.jar,b.jar"; an empty
    // list gives "".
    StringBuffer buffer = new StringBuffer();
    
    for (Iterator iter = excludeJars.iterator(); iter.hasNext();) {
		buffer.append(iter.next());
		if(iter.hasNext())
			buffer.append(",");
	}
    cc.setExcludeList(buffer.toString());
    
    cc.execute();
    // Deleting the manifest makes isFeatureSetInstalled return false for this id until a
    // population writes a new one.
    manifestFile.delete();
  }


  /**
   * A non-empty project property is taken as a path relative to the project and made absolute.
   * Otherwise, for a root at /ws/web, the folder is /ws/web/WEB-INF/manifests.
   */
  private static String getManifestsFolderName(IProject project, File resourceRoot) throws IOException {
    String  path = ConfigurationProperties.getProjectProperty(project, MANIFEST_DIRECTORY_PROPERTY);
    if ( path == null || path.length() == 0 ) {
      path = resourceRoot.getCanonicalPath() + File.separator + "WEB-INF";
      path = path + File.separator + "manifests";
    }
    else {
      IFile folder = project.getFile(path);
      path = folder.getLocation().toOSString();
    }
    return path;
  }
 
  /**
   * The manifest is named just by the id inside the manifests folder; its parent folder is created
   * as a side effect, even by read-only callers.
   */
  public static String getManifestFileName(IProject project, File resourceRoot, String id) throws IOException {
    String  path = getManifestsFolderName(project, resourceRoot);
    path = path + File.separator + id ;

    File  manifestFile = new File(path);
    manifestFile.getParentFile().mkdirs();
    return path;
  }
 

   /**
    * Subclasses can override these four to change prompt text; the default message is simply the
    * file path.
    */
   protected  String getOverwriteDialogTitle() {
    return Messages.getString("ResourcePopulator.Overwrite_existing_file__1"); //$NON-NLS-1$
  }
   protected String getOverwriteDialogMessage(String fileName) {
    return fileName;
  }
   protected String getRemoveDialogTitle() {
    return Messages.getString("ResourcePopulator.File_has_been_modified__2"); //$NON-NLS-1$
  }
   protected String getRemoveDialogMessage(String fileName) {
    return fileName;
  }

  /**
   * Returns null when no workbench shell can be obtained; the dialog then opens with a null
   * parent.
   */
  private Shell getActiveShell() {
    try {
      return DesignerUIPlugin.getActiveWorkbenchShell();
    } catch (Exception noShell) {
      return null;
    }
  }

  /**
   * Runnable for syncExec that shows the yes/no/all dialog and keeps its open() result; the code
   * stays -1 if run never happens.
   */
  class AskUser  implements Runnable {
    private String title, message;
    private int returnCode = -1;

    AskUser(String title, String message) {  this.title = title; this.message = message; }
    public void run() {
      Window  dlg = new YesNoAllDialog(getActiveShell(), title, message);
      returnCode = dlg.open();
    }
    int getReturnCode() {  return returnCode; }
  }

// Getters and Setters

  public String getReadMeFilePrefix() {
    return readMeFilePrefix;

  }

 /**
  * Returns the live list, which displayReadMeFiles clears.
  */
 public List getReadMeFiles() {
    return readMeFiles;
  }

  public boolean getShowReadMeFiles() {
    return showReadMeFiles;
  }

  public void setReadMeFilePrefix(String readMeFilePrefix) {
    this.readMeFilePrefix = readMeFilePrefix;
  }

  public void setShowReadMeFiles(boolean showReadMeFiles) {
    this.showReadMeFiles = showReadMeFiles;
  }

  public int getMaxReadMeFiles() {
    return maxReadMeFiles;
  }

  public void setMaxReadMeFiles(int maxReadMeFiles) {
    this.maxReadMeFiles = maxReadMeFiles;
  }

  /**
   * Live list that each population adds to and that is never cleared here, so it builds up across
   * calls.
   */
  public Collection  getJars() {
    return  jarFiles;
  }
  public void setCollectJars(boolean  collect) {
    this.collectJars = collect;
  }
  /**
   * Replaces the list object; later setNoOverwrite(String) calls add to the list passed here.
   */
  public void setNoOverwrite(List noOverwrite) {
    this.noOverwrite = noOverwrite;
  }

  /** Adds a single template path (such as "dir/file.xml") that the extra copies never overwrite. */
  public void setNoOverwrite(String path) {
    noOverwrite.add(path);
  }

  /** Copies the template directory source into target (under the populated resource) on each population. */
  public void addInstallResourceDirectory(String group, String target, String source) {
    configureUpdate(source, target, group);
  }

  /** Copies the template sub-path source into target (under the populated resource) on each population. */
  public void configureUpdate(String source, String target, String group) {
    updates.add(new String[] { source, target, group });
  }

  /** Leaves target out of the extra copies made from the template sub-path source. */
  public void configureRemove(String source, String target, String group) {
    removes.add(new String[] { source, target, group });
  }

  /**
   * The rename flags are shared by the old/new setters; see the rule on the fields.
   */
  public void setOldProjectName(String name, boolean rename) {
    projectNames[0] = name;
    renameProject = rename;
  }

  public void setNewProjectName(String name, boolean rename) {
    projectNames[1] = name;
    renameProject = rename;
  }

  public void setOldWebContextName(String name, boolean rename) {
    webContextNames[0] = name;
    renameWebContext = rename;
  }

  public void setNewWebContextName(String name, boolean rename) {
    webContextNames[1] = name;
    renameWebContext = rename;
  }

  public IResource getTopLevelResource() {
    return topLevelResource;
  }

  /** Makes the extra copies of the configured template sub-paths that fromDir holds. */
  protected void applyUpdates(File fromDir, File toDir) throws IOException {
    for (Iterator i = updates.iterator(); i.hasNext();) {
      String[] update = (String[]) i.next();
      // The template sub-path is passed both as the path built so far and as the key that matches
      // removes entries for this copy.
      copyUpdate(new File(fromDir, update[0]), update[0], update[0], new File(toDir, update[1]), toDir);
    }
  }

  /**
   * Recursively copies one update entry. A removes entry with the same source whose target
   * resolves to this destination cuts off this file or whole subtree; e.g. source "tpl", target
   * "conf/x.xml" skips only toDir/conf/x.xml.
   */
  private void copyUpdate(File from, String fromPath, String source, File to, File toDir) throws IOException {
    for (Iterator i = removes.iterator(); i.hasNext();) {
      String[] remove = (String[]) i.next();
      if (remove[0].equals(source) && to.equals(new File(toDir, remove[1])))
        return;
    }
    if (from.isDirectory()) {
      // Each child's template path is built with '/', e.g. "tpl/sub/a.xml", and that form is what
      // noOverwrite must hold.
      File[] files = from.listFiles();
      for (int i = 0; i < files.length; i++)
        copyUpdate(files[i], fromPath + "/" + files[i].getName(), source, new File(to, files[i].getName()), toDir);
    } else if (from.isFile() && !(to.exists() && noOverwrite.contains(fromPath))) {
      to.getParentFile().mkdirs();
      String name = to.getName();
      String text = null, renamed = null;
      // Only .xml, .properties and .config files are read as UTF-8 text for renaming; the project
      // name is replaced before the web context name.
      if (name.endsWith(".xml") || name.endsWith(".properties") || name.endsWith(".config")) {
        text = new String(java.nio.file.Files.readAllBytes(from.toPath()), "UTF-8");
        renamed = rename(rename(text, renameProject, projectNames), renameWebContext, webContextNames);
      }
      // Written from the renamed text only when something changed; otherwise a plain file copy
      // keeps the bytes.
      if (text != null && !renamed.equals(text))
        java.nio.file.Files.write(to.toPath(), renamed.getBytes("UTF-8"));
      else
        ProjectUtils.copyFile(from, to);
      // Logged as a copy for the log view, with the source and target folders.
      eventLog.add(new CheckedCopy.Event(CheckedCopy.Event.TYPE_COPIED, to.getName(), from.getParentFile(), to.getParentFile()));
    }
  }

  /**
   * Replaces only when renaming is on, both names are set and they differ: {"shop","store"} turns
   * "shop/WEB-INF" into "store/WEB-INF"; {"shop","shop"} leaves the text as is.
   */
  private static String rename(String text, boolean rename, String[] names) {
    if (rename && names[0] != null && names[1] != null && !names[0].equals(names[1]))
      return StringUtil.replace(text, names[0], names[1]);
    return text;
  }

  public boolean getCollectJars() {
    return collectJars;
  }

  public List getKeptFiles() {
    return keptFiles;
  }
  
  /**
   * Gathers the .jar entries of every manifest except excludeID's. Returns null if the manifests
   * folder can't be listed; on a read failure it returns the jars found so far.
   */
  private List  getFeaturesetJars(IResource resource, String excludeID) {
	  Vector	jarsVector = new Vector();
	    try {
	    	  File toDir = new File(resource.getLocation().toOSString());
	    	  String path = getManifestsFolderName(resource.getProject(), toDir);
	          File  manifestDir = new File(path);
	          File[]  files = manifestDir.listFiles();
	          
	          if ( files == null ) return null;
	          String excludeManifest = getManifestFileName(resource.getProject(),resource.getLocation().toFile(), excludeID);
	    
	          for (int i = 0; i < files.length; i++) {
		          Manifest  manifest = new Manifest();
		          // The excluded manifest is found by comparing absolute paths as strings with the
		          // name built by getManifestFileName.
		          if(!files[i].getAbsolutePath().equals(excludeManifest)) {
			          List entries = manifest.readManifest(files[i]);
			          for (Iterator iter = entries.iterator(); iter.hasNext();) {
							Manifest.Entry entry = (Manifest.Entry) iter.next();
							String entryName = entry.getFileName();
							if(entryName.endsWith(".jar"))
							{
								jarsVector.add(entryName);
							}	
					  }
		          }
	          }
	    }
		catch (Exception e) {}
	  return jarsVector;
  }	  
  
  /**
   * Returns, sorted and without duplicates, the jars in featureSetId's manifest that also appear
   * in jars. It returns an empty list when that manifest is missing or unreadable.
   */
  private List generateExcludesList(IProject project,File resourceRoot, String featureSetId, List jars) {
	    TreeSet set = new TreeSet();
	    try {
		          	File manifestFile = new File(getManifestFileName(project,resourceRoot, featureSetId));
		    	    
		    	    if(!manifestFile.exists()) return new ArrayList(set);
		    	    
		    	    Manifest  manifest = new Manifest();
		          List entries = manifest.readManifest(manifestFile);
		          for (Iterator iter = entries.iterator(); iter.hasNext();) {
						Manifest.Entry entry = (Manifest.Entry) iter.next();
						String entryName = entry.getFileName();
						if(entryName.endsWith(".jar") && jars.contains(entryName))
						{
							set.add(entryName);
						}	
				  }
	    }
		catch (Exception e) {
		}
		return new ArrayList(set);
  }	  
  
  public void setCollectRemovedJars(boolean remove) {
	    this.collectRemovedJars = remove;
	  }

  public boolean getCollectRemovedJars() {
	    return collectRemovedJars;
	  }
  
  public List getRemovedJars() {
	    return jarFilesRemoved;
	  }
  
  /**
   * Picks Ant targets from the id's suffix and runs them with project paths and the admin password
   * as properties. The checks run in order WFM, dashboard, e-commerce, alerts, so a later match
   * replaces an earlier one. With no match nothing runs.
   */
  private void updateSolutionsScripts(String id) throws CoreException, InterruptedException {	  

		String[] targets = null;
		
		IProject project = topLevelResource.getProject();
		
		String[] wfmSuffixes = getWfmSuffixes();
		
		for(int i=0; i< wfmSuffixes.length; i++) {
			if(id.endsWith(wfmSuffixes[i])) {
				targets = new String[] {"updateWFMScripts"};
				break;
			}
		}
		
		String[] dashboardSuffixes = getDashboardSuffixes();
		
		for(int i=0; i< dashboardSuffixes.length; i++) {
			if(id.endsWith(dashboardSuffixes[i])) {
				targets = new String[] {"updateDashboardScripts"};
				break;
			}
		}
		
		String[] ecommerceSuffixes = getECommerceSuffixes();
		
		for(int i=0; i< ecommerceSuffixes.length; i++) {
			if(id.endsWith(ecommerceSuffixes[i])) {
				targets = new String[] {"updateECommerceScripts"};
				break;
			}
		}
		
		String[] alertsSuffixes = getAlertsSuffixes();
		
		for(int i=0; i< alertsSuffixes.length; i++) {
			if(id.endsWith(alertsSuffixes[i])) {
				// Alerts ids get two targets, e.g. "x.Alerts_Module" with default preferences runs
				// both in this order.
				targets = new String[] {"updateAlertsScripts","addSchedulerServletDef"};
				break;
			}
		}
		
		if(targets == null)
			return;
		
		// The configured property is tried first and the project property is the fallback; an
		// empty string is passed when neither yields a value.
		String wpAdminPasswd = BSConfig.getObscuredProperty("wps.admin.passwd.solutions");
		
		if(wpAdminPasswd== null || wpAdminPasswd.length() == 0) 
			wpAdminPasswd = EclipseDesignerContext.unobscurePassword(ConfigurationProperties.getProjectProperty(project,"wps.admin.passwd.solutions"));
		
		Map map = new HashMap();
		map.put("wps.admin.passwd.solutions", wpAdminPasswd != null ? EclipseDesignerContext.unobscurePassword(wpAdminPasswd) : "");
		map.put("projectName", project.getName());
		// Both locations are absolute OS paths for the Ant script.
		map.put("project.location", project.getLocation().toOSString());
		map.put("webcontent.root", topLevelResource.getLocation().toOSString()); //$NON-NLS-1$
		
		EclipseAntRunner antRunner = new EclipseAntRunner(targets,map);
		try{
			// Ant failures are reported through handleException and not thrown, so population
			// still counts as successful.
			antRunner.run();
		}catch(InvocationTargetException ex) {
			DesignerContext.getInstance().handleException(Messages.getString("ResourcePopulator.0"), ex); //$NON-NLS-1$
		}
  }

        
	/**
	 * Suffix lists come from a comma-separated plugin preference, with a built-in default when it
	 * is unset or empty. Tokens are not trimmed, so "a, b" yields "a" and " b", and " b" matches
	 * only ids ending in the space too.
	 */
	private String[] getSchedulerSuffixes() {
		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		String schedulerSuffixes = prefs.getString("scheduler.suffixes");
		if(schedulerSuffixes == null || schedulerSuffixes.length() ==0)
			return new String[] {".Alerts_Scheduler"};
		StringTokenizer tokenizer = new StringTokenizer(schedulerSuffixes, ",");
		String[] retArray = new String[tokenizer.countTokens()];
		for(int i=0;i<retArray.length;i++) {
			retArray[i] = tokenizer.nextToken();
		}
		return retArray;
	}
	
	/**
	 * Alerts suffixes, default ".Alerts_Module".
	 */
	private String[] getAlertsSuffixes() {
		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		String schedulerSuffixes = prefs.getString("alerts.suffixes");
		if(schedulerSuffixes == null || schedulerSuffixes.length() ==0)
			return new String[] {".Alerts_Module"};
		StringTokenizer tokenizer = new StringTokenizer(schedulerSuffixes, ",");
		String[] retArray = new String[tokenizer.countTokens()];
		for(int i=0;i<retArray.length;i++) {
			retArray[i] = tokenizer.nextToken();
		}
		return retArray;
	}

	/**
	 * Dashboard suffixes, default sales and executive dashboards.
	 */
	private String[] getDashboardSuffixes() {
		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		String dashboardSuffixes = prefs.getString("dashboard.suffixes");
		if(dashboardSuffixes == null || dashboardSuffixes.length() ==0)
			return new String[] {".Sales_Dashboard",".Executive_Dashboard"};
		StringTokenizer tokenizer = new StringTokenizer(dashboardSuffixes, ",");
		String[] retArray = new String[tokenizer.countTokens()];
		for(int i=0;i<retArray.length;i++) {
			retArray[i] = tokenizer.nextToken();
		}
		return retArray;
	}
	
	/**
	 * E-commerce suffixes, default ".eCommerce".
	 */
	private String[] getECommerceSuffixes() {
		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		String ecommerceSuffixes = prefs.getString("ecommerce.suffixes");
		if(ecommerceSuffixes == null || ecommerceSuffixes.length() ==0)
			return new String[] {".eCommerce"};
		StringTokenizer tokenizer = new StringTokenizer(ecommerceSuffixes, ",");
		String[] retArray = new String[tokenizer.countTokens()];
		for(int i=0;i<retArray.length;i++) {
			retArray[i] = tokenizer.nextToken();
		}
		return retArray;
	}
	
	/**
	 * Workforce suffixes, default ".Workforce_Administration".
	 */
	private String[] getWfmSuffixes() {
		Preferences prefs = DesignerUIPlugin.getDefault().getPluginPreferences();
		String wfmSuffixes = prefs.getString("wfm.suffixes");
		if(wfmSuffixes == null || wfmSuffixes.length() ==0)
			return new String[] {".Workforce_Administration"};
		StringTokenizer tokenizer = new StringTokenizer(wfmSuffixes, ",");
		String[] retArray = new String[tokenizer.countTokens()];
		for(int i=0;i<retArray.length;i++) {
			retArray[i] = tokenizer.nextToken();
		}
		return retArray;
	}

}
