package com.valvatia.util.filecollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * FileEntryIterator implementation that iterates over the files found beneath a
 * given root directory.
 */
public class SimpleFileEntryIterator extends FileEntryIterator
{
  private ArrayList files = new ArrayList();
  private int currentFile;
  private String baseName;

  public SimpleFileEntryIterator(File root) throws IOException
  {
    super();
    // This absolute root is the prefix that next() strips. Files are resolved to absolute paths
    // as well, without following links, so the prefix lines up.
    baseName = root.getAbsolutePath();
    currentFile = 0;
    addFiles(root);
  }

  public boolean hasNext()
  {
    return files != null
           && currentFile < files.size();
  }

  public Object next()
  {
    // Calling next past the end throws IndexOutOfBoundsException. The index advances even if
    // opening fails, so a failed file yields null once and is then passed over.
    File f = (File) files.get(currentFile++);
    try
    {
	    String name = f.getAbsolutePath();
	    // Strip up to and including the original root path off the front, plus a separator
	    name = name.substring(baseName.length() + 1);
	    // A new stream is opened on each call, and the caller must close it.
	    InputStream is = new FileInputStream(f);
	    return new Entry(name, is);
	  }
	  catch (Exception e)
	  {
	      e.printStackTrace();
	      return null;
	  }
  }

  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Directories are walked depth-first and only files are collected, so empty directories add
   * nothing.
   */
  private void addFiles(File rootDir)
  {
    File[] entries = rootDir.listFiles();
    // listFiles returns null for unreadable directories
    if (entries == null)
      return;
    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i].isDirectory())
        addFiles(entries[i]);
      else
        files.add(entries[i]);
    }
  }
}
