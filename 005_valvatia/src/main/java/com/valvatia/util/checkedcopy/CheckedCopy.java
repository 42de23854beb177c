package com.valvatia.util.checkedcopy;

import com.valvatia.util.WrappedException;
import com.valvatia.util.filecollection.FileEntryIterator;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The CheckedCopy class allows files to be copied while protecting the user's
 * changes.
 * During copying, each file's checksum is recorded (the default algorithm is
 * MD5).
 * If a file already exists in the destination directory, a decision is made as
 * to whether or not to overwrite.
 * For example, if the checksum does not match, the file will not be copied.
 * Files not previously copied will always be created.
 * This makes it possible to add files to the installation directories per site
 * requirements, while still allowing for upgrades.
 * <p/>
 * The copying method can also be used to remove files as well.
 * In this case a manifest is used, and only unchanged
 * files will be removed.
 * <p/>
 * To create a manifest, supply a record per line in the following format:
 * <PRE>
 * &lt;<I>filepath</I>> &lt;<I>checksum</I>>
 * </PRE>
 * &lt;<I>filepath</I>> should be relative to &lt;<B>fromdir</B>>.
 * &lt;<I>checksum</I>> is an MD5 checksum.
 * A checksum which is an asterisk (*) will cause the file to be removed, even if it was modified.
 *
 */
public class CheckedCopy {
  
  //input
  protected File toDir;
  protected File fromDir;
  
  // fromDir will change to be the temp dir
  // this keeps the original for reporting events
  protected File originalFromDir;
  
  protected File manifestFile;
  protected boolean doCopy = true;
  protected boolean createManifest = true;
  /**
   * When true, execute only removes files listed in the manifest. The doCopy and createManifest
   * settings are then not consulted.
   */
  protected boolean removeMatchingFiles = false;
  
  private boolean operationCancelled = false;
  private String excludeList;
  
  // internal
  protected Manifest manifest;
  protected List eventLog = new LinkedList();
  
  // other
  private static final int readBufferSize = 64 * 1024;

  /**
   * constructor
   */
  public CheckedCopy() {
  }

  /**
   * execute the copy operation
   */
  public void execute() {

    operationCancelled = false;
    
    // A non-null fromDir that is not a directory is treated as an archive. It is unpacked into a
    // temporary directory, which stands in as fromDir for the rest of the run and is deleted after
    // a normal finish.
    boolean fromDirIsArchive = fromDir != null && !fromDir.isDirectory();

    // if source is an archive, unpack it into a temp dir
    if (fromDirIsArchive)
      unpackArchive();

    manifest = new Manifest();

    if (removeMatchingFiles) {
      
      // Tokens are compared exactly with manifest names, without trimming. For "a.txt, b.txt" the
      // second token is " b.txt", so it will not match "b.txt".
      List excludes = new Vector();
      if (excludeList != null) {
        StringTokenizer tokenizer = new StringTokenizer(excludeList, ","); //$NON-NLS-1$
        while (tokenizer.hasMoreTokens())
          excludes.add(tokenizer.nextToken());
      }

      log(">>> Removing files that match manifest in "+manifestFile);
      try {
        List entries = manifest.readManifest(manifestFile);
        for (Iterator i = entries.iterator(); i.hasNext();) {
          if (cancelOperation()) {
            if (fromDirIsArchive)
              removeTemporaryDirectory(fromDir);
            return;
          }
          Manifest.Entry entry = (Manifest.Entry) i.next();

          // The manifest name is joined onto the canonical target directory. Names that resolve
          // outside toDir, such as "../x", are refused rather than deleted.
          File file = new File(toDir.getCanonicalPath() + File.separator + entry.getFileName());
          if (!isInsideDirectory(toDir, file)) {
            log(">>>Not removing "+entry.getFileName()); //$NON-NLS-1$
            continue;
          }
          // Entries whose file is already gone produce no event.
          if (!file.exists())
            continue;

          if (excludes.contains(entry.getFileName())) {
            log(">>>Not removing "+entry.getFileName()); //$NON-NLS-1$
            continue;
          }

          String expectedChecksum = entry.getChecksum();
          String actualChecksum = manifest.getChecksum(file);

          // A checksum of "*" forces removal whatever the file's current content.
          boolean checksumMatches = expectedChecksum.equals("*") || expectedChecksum.equals(actualChecksum); //$NON-NLS-1$
          boolean removeAnyway = false;

          if (!checksumMatches)
            removeAnyway = removeModifiedFile(file);

          boolean errorRemoving = false;
          if (checksumMatches || removeAnyway) {
            // we check parents because by deleting the file, its parent
            // directory may become empty as well, etc
            File parentFile = file.getParentFile();

            errorRemoving = !file.delete();
            if (errorRemoving)
              removeFailedFile(file);

            // recursively check for parents
            while (parentFile != null && isInsideDirectory(toDir, parentFile) && parentFile.isDirectory() && parentFile.list().length == 0) {
              parentFile.delete();
              parentFile = parentFile.getParentFile();
            }
          }

          // Every existing, non-excluded entry records exactly one event, and a failed delete
          // takes precedence over the checksum outcome.
          if (errorRemoving) {
            eventLog.add(new Event(Event.TYPE_COULD_NOT_REMOVE, entry.getFileName(), originalFromDir, toDir));
          } else if (!checksumMatches) {
            if (removeAnyway) {
              eventLog.add(new Event(Event.TYPE_REMOVED_MODIFIED, entry.getFileName(), originalFromDir, toDir));
            } else {
              eventLog.add(new Event(Event.TYPE_KEPT_MODIFIED, entry.getFileName(), originalFromDir, toDir));
            }
          } else {
            eventLog.add(new Event(Event.TYPE_REMOVED_UNMODIFIED, entry.getFileName(), originalFromDir, toDir));
          }
        }

      } catch (Exception e) {
        throw new WrappedException(e);
      }

    } else {
      try {

        // Copies the files
        if (doCopy)
          log(">>> Copying from "+fromDir+" to "+toDir);
        // The tree is walked even when doCopy is false, so a manifest can be built without copying
        // anything.
        processDirectory(fromDir);
        
        // The manifest is written only when it was requested and a target file is set.
        if (createManifest && manifestFile != null) {
          log(">>> Writing manifest to "+manifestFile);
          manifest.writeManifest(manifestFile);
        }

      } catch (Exception e) {
        throw new WrappedException(e);
      }
    }
    
    if (fromDirIsArchive)
      removeTemporaryDirectory(fromDir);
    
  }
  
  /**
   * Returns the fromDir.
   * @return File
   */
  public File getFromDir() {
    return fromDir;
  }

  /**
   * Returns the manifestFile.
   * @return File
   */
  public File getManifestFile() {
    return manifestFile;
  }

  /**
   * Returns the toDir.
   * @return File
   */
  public File getToDir() {
    return toDir;
  }

  /**
   * Sets the fromDir.
   * @param file The fromDir to set
   */
  public void setFromDir(File file) {
    this.fromDir = file;
    this.originalFromDir = file;
  }

  /**
   * Sets the manifestFile.
   * @param file The manifestFile to set
   */
  public void setManifestFile(File file) {
    this.manifestFile = file;
  }

  /**
   * Sets the toDir.
   * @param file The toDir to set
   */
  public void setToDir(File file) {
    this.toDir = file;
  }

  /**
   * @return boolean
   */
  public boolean getCreateManifest() {
    return createManifest;
  }

  /**
   * @return boolean indicating whether files will actually be copied
   */
  public boolean getDoCopy() {
    return doCopy;
  }

  /**
   * @return boolean indicating whether to remove matching files
   */
  public boolean getRemoveMatchingFiles() {
    return removeMatchingFiles;
  }

  /**
   * @param b
   */
  public void setCreateManifest(boolean b) {
    createManifest = b;
  }

  /**
   * @param b
   */
  public void setDoCopy(boolean b) {
    doCopy = b;
  }

  /**
   * @param b
   */
  public void setRemoveMatchingFiles(boolean b) {
    removeMatchingFiles = b;
  }
  
  /**
   * Recurses depth-first. It stops at every level once processFile has seen a cancellation.
   */
  protected void processDirectory(File fromDir) throws Exception {
    File[] files = fromDir.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (operationCancelled)
        return;
      if (files[i].isDirectory())
        processDirectory(files[i]);
      else
        processFile(files[i]);
    }
  }

  protected void processFile(File file) throws Exception {

    // Cancellation is polled once per file. The flag lets every enclosing processDirectory call
    // return as well.
    if (cancelOperation()) {
      operationCancelled = true;
      return;
    }
    
    File outFile = null;

    String fromDirPath = fromDir.getCanonicalPath();
    String fromPath = file.getCanonicalPath();
    String outputFileName = toDir != null ? toDir.getCanonicalPath() : ""; //$NON-NLS-1$
    // The relative part is whatever follows the canonical fromDir path, so it starts with a
    // separator. For example, with fromDir "/src", toDir "/dst" and file "/src/a/b.txt", it is
    // "/a/b.txt" and the output is "/dst/a/b.txt".
    String relativeOutputFileName = fromPath.substring(fromDirPath.length());
    outputFileName += relativeOutputFileName;

    outFile = new File(outputFileName);

    if (createManifest) {
      Manifest.Entry entry = new Manifest.Entry();
      // The checksum comes from the source file, so the manifest describes the delivered content,
      // not what is already in toDir.
      String checksum = manifest.getChecksum(file);
      // Stripping the leading separator and using '/' gives the same manifest names on every
      // platform. For example, "\a\b.txt" becomes "a/b.txt".
      entry.setFileName(relativeOutputFileName.substring(1).replace('\\', '/')); // lose leading /
      entry.setChecksum(checksum);
      manifest.addEntry(entry);
    }

    if (doCopy) {
      log("Copying file from " + file.getAbsolutePath() + " to " + outFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$

      boolean fileExists = outFile.exists();
      boolean overwrite = false;

      if (fileExists) {

        // compare the checksums
        String fileChecksum = manifest.getChecksum(file);
        String outFileChecksum = manifest.getChecksum(outFile);

        if (!fileChecksum.equals(outFileChecksum))
          overwrite = overwriteExistingFile(outFile);

      }
      boolean errorOverwriting = false;
      if (!fileExists || overwrite) {
        // copy file
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
          fis = new FileInputStream(file);

          File parent = outFile.getParentFile();
          if (parent != null)
            parent.mkdirs();

          fos= new FileOutputStream(outFile);
          byte[] buf = new byte[readBufferSize];
          int n;
          while ((n = fis.read(buf)) >= 0) {
            fos.write(buf, 0, n);
          }
          fos.close();
          fis.close();
        } catch (Exception ioe) {
          errorOverwriting = true;
        } finally {
          closeQuietly(fos);
          closeQuietly(fis);
        }
      }

      if (errorOverwriting) {
        // Events report originalFromDir, so they name the archive rather than the temporary
        // directory.
        eventLog.add(new Event(Event.TYPE_COPY_ERROR, relativeOutputFileName, originalFromDir, toDir));
      } else if (fileExists) {
        if (overwrite) {
          eventLog.add(new Event(Event.TYPE_OVERWROTE_EXISTING, relativeOutputFileName, originalFromDir, toDir));
        } else {
          eventLog.add(new Event(Event.TYPE_KEPT_EXISTING, relativeOutputFileName, originalFromDir, toDir));
        }
      } else {
        eventLog.add(new Event(Event.TYPE_COPIED, relativeOutputFileName, originalFromDir, toDir));
      }

    }
  }
  
  /**
   * unpack the archive in fromDir.
   * This method creates a temporary directory, unpacks the archive into it,
   * sets fromDir to be the temporary directory.
   */
  protected void unpackArchive() {
    log("Unpacking archive "+fromDir); //$NON-NLS-1$
    
    FileEntryIterator i = null;
    
    try {
      File tempdir = getTemporaryDirectory();
      log("Using temp dir "+tempdir); //$NON-NLS-1$
      
      i = FileEntryIterator.getInstance(fromDir.getCanonicalPath());
      while (i.hasNext() && !cancelOperation()) {
        FileEntryIterator.Entry entry = (FileEntryIterator.Entry) i.next();
        String fileName = entry.getName().replace('/', File.separatorChar);
        
        // skip the META-INF directory
        if (fileName.toLowerCase().startsWith("meta-inf"+File.separatorChar)) //$NON-NLS-1$
          continue;
        
        File outFile = new File(tempdir, fileName);
        // An entry whose name resolves outside the temporary directory, such as "../x", aborts the
        // unpack.
        if (!isInsideDirectory(tempdir, outFile))
          throw new IOException("Archive entry is outside the target directory: " + entry.getName()); //$NON-NLS-1$
        
        outFile.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(outFile);
        InputStream is = null;
        try {
        is = entry.getStream();
        
        byte[] buf = new byte[readBufferSize];
        int n;
        while ((n = is.read(buf)) >= 0)
          fos.write(buf, 0, n);
        
        fos.close();
        is.close();
        } finally {
          closeQuietly(fos);
          closeQuietly(is);
        }
      }
      
      // The swap happens only after every entry is written. Later steps then read from the
      // unpacked copy.
      originalFromDir = fromDir;
      fromDir = tempdir;
      
    } catch (Exception e) {
      throw new WrappedException(e);
    } finally {
      if (i != null)
        i.release();
    }
    
  }
  
  /**
   * create and return a temporary directory
   * @return temp dir
   * @throws Exception
   */
  private File getTemporaryDirectory() throws Exception {
    // The temp file reserves a unique name in the system temp directory, which is then reused
    // for the directory, so each run gets its own directory.
    File tempfile = File.createTempFile("checkedcopy", "tmp"); //$NON-NLS-1$ //$NON-NLS-2$
    tempfile.delete();
    File tempdir = tempfile;
    if (!tempdir.mkdir())
      throw new IOException("Unable to create temporary directory " + tempdir); //$NON-NLS-1$
    
    return tempdir;
  }
  
  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String dirPath = dir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // Appending the separator stops "/a/b" from matching "/a/bc/x". The directory itself does not
    // count as inside.
    String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
    return filePath.startsWith(prefix);
  }

  /**
   * Deletes contents before their directory. Failures are only logged.
   */
  private void removeTemporaryDirectory(File dir) {
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory())
        removeTemporaryDirectory(files[i]);
      else
        deleteFile(files[i]);
    }
    deleteFile(dir);
  }

  private static void closeQuietly(Closeable c) {
    if (c == null)
      return;
    try {
      c.close();
    } catch (IOException e) {
      // ignored
    }
  }

  private void deleteFile(File f) {
    boolean ok = f.delete();
    if (!ok)
      log("unable to remove temporary file/directory "+f); //$NON-NLS-1$
  }

  /**
   * Determine whether or not the existing file, whose checksum differs
   * from the source, should be overwritten.
   * The default implementation keeps the existing file.
   * @param file
   * @return true if the file should be overwritten
   */
  protected boolean overwriteExistingFile(File file) {
    log("Not overwriting existing file: "+file.getAbsoluteFile()); //$NON-NLS-1$
    return false;
  }

  /**
   * Returns true if the modified file should be removed.
   * The checksums don't match but it may not matter in terms of removing the file entirely.
   *
   * @param file
   * @return boolean
   */
  protected boolean removeModifiedFile(File file) {
    log("Not removing modified file "+file); //$NON-NLS-1$
    return false;
  }

  /**
   * @param msg
   */
  public void log(String msg) {
  }

  /**
   * Returns true if the operation should be halted.
   * @return boolean
   */
  protected boolean cancelOperation() {
    return false;
  }

  /**
   * @return List 
   */
  public List getEventLog() {
    return eventLog;
  }

  public void setEventLog(List eventLog) {
    this.eventLog = eventLog;
  }

  public static class Event {

    public static class Type {
      private String format;
      Type(String format) {
        this.format = format;
      }
      public String getFormat() {
        return format;
      }
    }

    public static final Type TYPE_COPIED = new Type(Messages.getString("CheckedCopy.0")); //$NON-NLS-1$

    public static final Type TYPE_REMOVED_UNMODIFIED = new Type(Messages.getString("CheckedCopy.1")); //$NON-NLS-1$
    public static final Type TYPE_REMOVED_MODIFIED = new Type(Messages.getString("CheckedCopy.2")); //$NON-NLS-1$
    public static final Type TYPE_KEPT_MODIFIED = new Type(Messages.getString("CheckedCopy.3")); //$NON-NLS-1$

    public static final Type TYPE_OVERWROTE_EXISTING = new Type(Messages.getString("CheckedCopy.4")); //$NON-NLS-1$
    public static final Type TYPE_KEPT_EXISTING = new Type(Messages.getString("CheckedCopy.5")); //$NON-NLS-1$

    public static final Type TYPE_COULD_NOT_REMOVE = new Type(Messages.getString("CheckedCopy.6")); //$NON-NLS-1$

    public static final Type TYPE_COPY_ERROR = new Type(Messages.getString("CheckedCopy.7")); //$NON-NLS-1$
    
    private Type type;
    private String fileName;
    private File fromDir;
    private File toDir;

    public Event(Type type, String fileName, File fromDir, File toDir) {
      this.type = type;
      this.fileName = fileName;
      this.fromDir = fromDir;
      this.toDir = toDir;
    }

    public String getFileName() {
      return fileName;
    }

    public File getFromDir() {
      return fromDir;
    }

    public File getToDir() {
      return toDir;
    }

    public Type getType() {
      return type;
    }

    @Override
    public String toString() {
      // The event's format receives {0} the file name, {1} the source directory and {2} the target
      // directory.
      Object [] args = new Object[] {fileName, fromDir, toDir};
      return MessageFormat.format(type.getFormat(), args);
    }

    /**
     * Groups events by file name, so one file can collect several events.
     */
    void add(Map events) {
      List current = (List) events.get(fileName);
      if (current == null) {
        current = new LinkedList();
      }
      current.add(this);
      events.put(fileName, current);
    }
    
  }
  
  /**
   * main
   * @param args
   */
  public static void main(String[] args) {
    try {
      // remove
      CheckedCopy cc = new CheckedCopy();
      cc.setFromDir(new File("y:/j2eeroot/web-inf/packaging/installed/syndication.pkg"));
      cc.setToDir(new File("c:/tmp/todir"));
      cc.setManifestFile(new File("c:/tmp/manifest.txt"));
      cc.setDoCopy(false);
      cc.setCreateManifest(false);
      cc.setRemoveMatchingFiles(true);
      doTest(cc);
      
      // copy
      cc = new CheckedCopy();
      cc.setFromDir(new File("y:/j2eeroot/web-inf/packaging/installed/syndication.pkg"));
      cc.setToDir(new File("c:/tmp/todir"));
      cc.setManifestFile(new File("c:/tmp/manifest.txt"));
      cc.setDoCopy(true);
      cc.setCreateManifest(true);
      cc.setRemoveMatchingFiles(false);
      doTest(cc);
      
    } catch (Exception e) {
        e.printStackTrace();
    }
  }
  
  private static void doTest(CheckedCopy cc) {
    try {
      cc.execute();
      List log = cc.getEventLog();
      for (Iterator i = log.iterator(); i.hasNext();) {
        System.out.println(i.next());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @return a comma seperated list of files to exclude
   */
  public String getExcludesList() {
    return this.excludeList;
  }

  /**
   * sets the excludeList
   * @param list the list of comma seperated paths that should not be removed by the checked copy
   */
  public void setExcludeList(String list) {
    this.excludeList=list;
  }
  
  /**
   * Called after a failed delete. The could-not-remove event is still recorded by the caller.
   */
  protected void removeFailedFile(File file) {
    log("!!! cannot remove "+file); //$NON-NLS-1$
  }

  
}
