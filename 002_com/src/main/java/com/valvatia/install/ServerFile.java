package com.valvatia.install;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds a server script in memory. Edits change only fileString until writeServerFile overwrites
 * the original file.
 */
public class ServerFile {
  
  // Instance variables
  private int pathStart = 0;
  private int pathEnd = 0;
  private File fileName = null;
  private String fileString = "";

  // Static constants
  private static final String CLASSPATH = " -classpath";
  private static final String DBOWSTDIR = " -Dbowstreet.rootDirectory";
  private static final String OLD_DBOWSTDIR = " -DBOWSTDIR";
  private static final String NEWLINE = System.getProperty("line.separator");
  
  // Title start and end
  private int titleStart;
  private int titleEnd;

  public ServerFile(File serverFileParameter) throws IOException {
    int bytesread = 0;

    fileName = serverFileParameter;
    // The buffer is sized from the file length, and only the characters actually read are kept.
    char[] fileContents = new char[(int)fileName.length()];
    BufferedReader scriptBr = new BufferedReader(new FileReader(fileName));
    try {
      bytesread = scriptBr.read(fileContents,0,(int)fileName.length());
    } finally {
      scriptBr.close();
    }
    
    // The old property name must be rewritten before setPathIndexes runs, because the classpath
    // end is found by the new name. Otherwise older files would be rejected as malformed.
    fileString = new String(fileContents,0,bytesread);

    // Update the batch file to use the new Valvatia properties
    fileString = SetupUtils.replaceStr(fileString,OLD_DBOWSTDIR,DBOWSTDIR);

    // Get the starting and ending locations of the classpath.  Cancel
    // the upgrade if we cannot find or parse the classpath successfully.
    if (!setPathIndexes())
      throw new IOException("Malformed server file");
      
    }
    
  /**
   * The classpath lies between " -classpath" plus any following spaces and "
   * -Dbowstreet.rootDirectory". For example, in "java -classpath  a;b -Dbowstreet.rootDirectory=x"
   * pathStart is 17 and pathEnd is 20, giving "a;b". Returns false if a marker is missing, or if
   * the classpath is empty or follows the property.
   */
  private boolean setPathIndexes() {
 
    // Get the indexes for the path
    pathStart = fileString.indexOf(CLASSPATH);
    if (pathStart > 0) pathStart += CLASSPATH.length();
    while ((pathStart >= 0) && (pathStart < fileString.length()) && (fileString.charAt(pathStart) == ' ')) pathStart++;
    pathEnd = fileString.indexOf(DBOWSTDIR);
    if ((pathStart != -1) && (pathEnd != -1) && (pathEnd - pathStart > 0))
      return true;
    else
      return false;
  }
  
  protected String getWindowTitle() {
    
    if (locateTitle())
      return fileString.substring(titleStart,titleEnd);
    else
      return null;
  }
  
  protected void updateWindowTitle(String newTitle) {
    
    // Try to get the title.  If the title is not found
    // then leave the file unchanged
    if (locateTitle()) {
      fileString = fileString.substring(0, titleStart)
                 + newTitle
                 + fileString.substring(titleEnd);
    }
  }
  
  /**
   * The title runs from after "title " up to, but excluding, the character before the newline; in
   * a CRLF line that character is the carriage return. Returns false when the text is missing,
   * starts at offset zero, or has no newline after it.
   */
  protected boolean locateTitle() {
    
    // looks for the text "title Valvatia" in the file
    titleStart = fileString.indexOf("title Valvatia");
    if (titleStart > 0) {
      titleStart += new String("title ").length();
      titleEnd = titleStart;
      while((titleEnd < fileString.length()) &&         // keep going until the new line
             (fileString.charAt(titleEnd) != '\n'))
        titleEnd++;
      if (titleEnd < fileString.length()) {
        titleEnd--;
        return true;
      }
    }
    return false;
  }

  protected String getClassPath() {
    return fileString.substring(pathStart,pathEnd);
  }

  /**
   * Indexes are recomputed so later calls see the new text. False means the new path removed or
   * reordered a marker.
   */
  protected boolean replaceClassPath(String newPath) {
    String beginning, ending;
    
    // Reassemble the file
    beginning = fileString.substring(0,pathStart);
    ending = fileString.substring(pathEnd);
    fileString = beginning + newPath + ending;

    // Recalculate the file positions
    return setPathIndexes();
  }
  
  protected String readServerFile() {
    return fileString;
  }
  
  protected void replaceServerFile(String newFileString) {
    fileString = newFileString;
  }

  /**
   * Overwrites the file given to the constructor.
   */
  protected void writeServerFile() throws IOException {
    BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
    bw.write(fileString,0,fileString.length());
    bw.close();
  }

  protected void updateJre() {
  	fileString = SetupUtils.replaceStr(fileString, "jre1.2", "jre1.3");
  }
}
