package com.valvatia.security.framework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WhitelistFilePathValidator implements FilePathAccessValidator {
  
  protected static final String commentPrefix = "#";

  protected static final String warRootPrefix = "${war.root.directory}";
  
  /**
   * Turns the checked IOException into an unchecked one, since the interface methods declare no
   * throws clause.
   */
  protected static String getCanonicalPath(File file) {
    try {
      return file.getCanonicalPath();
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  private final Set whitelistPaths = new HashSet();
  
  private final Set whitelistPrefixPaths = new HashSet();
  
  public WhitelistFilePathValidator(String htmlRoot, String path) {
    addFilePath(htmlRoot, path);
  }
  
  public WhitelistFilePathValidator(String htmlRoot, File whitelistFile)
    throws IOException
  {
    if ((htmlRoot == null) || (whitelistFile == null)) {
      throw new IllegalArgumentException();
    }
    
    FileReader fr = new FileReader(whitelistFile);
    BufferedReader br = new BufferedReader(fr);
    
    String whitelistPath;
    // Lines are trimmed first, so indented comments and whitespace-only lines are skipped too.
    while ((whitelistPath = br.readLine()) != null) {
      whitelistPath = whitelistPath.trim();
      if ((whitelistPath == null) || (whitelistPath.length() == 0)) continue;
      if (whitelistPath.startsWith(commentPrefix)) continue;
      addFilePath(htmlRoot, whitelistPath);
    }
    
    fr.close();
  }

  public File checkAccess(File requestedFile) {
    if (requestedFile != null) {
      String requestedCanonicalPath = getCanonicalPath(requestedFile);
      for (Iterator iterator = whitelistPrefixPaths.iterator(); iterator.hasNext();) {
        // The prefix test matches the canonical directory itself or paths below it.
        String prefixPath = (String) iterator.next();
        // Canonical paths drop a trailing separator, so one is added before startsWith; prefix
        // /w/data then admits /w/data/a.txt but not /w/data2.
        if (requestedCanonicalPath.equals(prefixPath) || requestedCanonicalPath.startsWith(
            prefixPath.endsWith(File.separator) ? prefixPath : prefixPath + File.separator)) {
          return requestedFile;
        }
      }
      if (whitelistPaths.contains(requestedCanonicalPath)) {
        return requestedFile;
      }
      throw new FilePathAccessViolation(requestedCanonicalPath);
    }
    return requestedFile;
  }
  
  public String checkAccess(String requestedPath) {
    if (requestedPath != null) {
      // The String form returns the original text, not the canonical path that was checked.
      checkAccess(new File(requestedPath));
    }
    return requestedPath;
  }
  
  /**
   * Lists only the exact-path entries; prefixes are not shown.
   */
  public String toString() {
    return whitelistPaths.toString();
  }
  
  private void addFilePath(File file, boolean isPrefixPath) {
		if (file != null) {
    	Set pathSet = (isPrefixPath ? whitelistPrefixPaths : whitelistPaths);
			pathSet.add(getCanonicalPath(file));
		}
	}

	private void addFilePath(String htmlRoot, String whitelistPath) {
		if (whitelistPath != null) {
      boolean isPrefixPath = whitelistPath.endsWith("/*");
      if (isPrefixPath) {
        whitelistPath = whitelistPath.substring(0, whitelistPath.length() - 1);
      }
			if (whitelistPath.startsWith(warRootPrefix)) {
				whitelistPath = whitelistPath.substring(warRootPrefix.length());
				addFilePath(new File(htmlRoot, whitelistPath), isPrefixPath);
			}
			else {
				addFilePath(new File(whitelistPath), isPrefixPath);
			}
		}
	}

}
