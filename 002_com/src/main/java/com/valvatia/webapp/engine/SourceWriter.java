package com.valvatia.webapp.engine;

import com.valvatia.util.DesignerRefreshHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;

/**
 * Writes source code out to the file system.
 */
public class SourceWriter {
  protected static SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a 'on' MMM d, yyyy");

  // The place in the file where the code starts. The part before this
  // doesn't need to be compared.
  protected String beginCode = "";


  /**
   * The refresh in the finally block runs even when the early return skips the write.
   */
  protected void writeSource(File file, String source, boolean forceWrite, String encoding) throws IOException {
    Writer writer=null;
    try {
      // This comparison reads the existing file with the platform default charset, whatever
      // encoding is passed for writing.
      if (!forceWrite && doesSourceMatch(file, source)) {
        return;
      }
      // Subclass hook, called only when a write actually happens.
      updateServerStats();

      File parentDir = file.getParentFile();
      // FileOutputStream fails if the parent directory is missing, so the directories are created
      // first.
      if (!parentDir.exists()) {
        parentDir.mkdirs();
      }
      FileOutputStream fos = new FileOutputStream(file);
      OutputStreamWriter osWriter=null;
      // A null encoding means the platform default charset.
      if(encoding==null){
        osWriter = new OutputStreamWriter(fos);
      }else{
        osWriter = new OutputStreamWriter(fos, encoding);
      }
      writer = new BufferedWriter(osWriter);
      writer.write(source);
    }
    finally {
      // Closing the BufferedWriter flushes it and closes the file stream.
      if (writer != null) {
        writer.close();
      }
      DesignerRefreshHelper.refreshResource(file);
    }
  }


  protected void updateServerStats() {
  }


  protected boolean doesSourceMatch(File sourceFile, String newSource) throws IOException{
	  return doesSourceMatch(sourceFile, newSource, null);
  }
  protected boolean doesSourceMatch(File sourceFile, String newSource, String encoding) throws IOException {

    boolean matches = false;

    if (!sourceFile.exists()) {
      //We're done. No need to check contents. The file doesn't exist.
      return matches;
    }
    try{
      //First read in the contents of the original file
      String originalSource = readTextFile(sourceFile, encoding);
      matches = doesSourceMatch(newSource, originalSource);
    }
    catch(IOException ioe){
      // Without an encoding, read errors propagate to the caller.
      if(encoding==null){
        throw ioe;
      }
      else{
        //With an explicit encoding, a read failure is treated as a mismatch.
        matches = false;
      }
    }

    return matches;
  }


  protected boolean doesSourceMatch(String newSource, String originalSource) throws IOException {

    boolean matches = false;

    //Only compare after the line that indicates where the code begins
    int beginNewSource = newSource.indexOf(beginCode);
    int beginOriginalSource = originalSource.indexOf(beginCode);

    if (beginNewSource == -1 && beginOriginalSource == -1) {
      //If beginCode not found compare the entire strings
      matches = newSource.equals(originalSource);
    }
    else {
      //Otherwise, skip over the beginCode, and then compare the rest of the strings
      beginNewSource += beginCode.length();
      beginOriginalSource += beginCode.length();
      // Equal lengths are checked first so that regionMatches covers the whole remaining text, not
      // just a prefix of it.
      int newSourceLength = newSource.length() - beginNewSource;
      int originalSourceLength = originalSource.length() - beginOriginalSource;

      matches = ((newSourceLength == originalSourceLength) &&
          (newSource.regionMatches(beginNewSource, originalSource, beginOriginalSource, originalSourceLength)));
    }
    return matches;
  }


 // Return all of the text in the passed file
 protected String readTextFile(File file) throws IOException {
   return readTextFile(file, null);
 }
 protected String readTextFile(File file, String encoding) throws IOException {
   // The byte length is only a capacity hint, since characters and bytes need not match one to
   // one.
   StringBuffer data = new StringBuffer((int) file.length());
   BufferedReader reader = null;

   try {
     if(encoding==null){
       reader = new BufferedReader(new FileReader(file));
     }else{
       reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
     }
     String temp = null;

     // Append all of the lines from the text file into a string buffer
     while ((temp=reader.readLine()) != null) {
       // Every line gets "\n", so CRLF files read back with LF endings and always end with a
       // newline.
       data.append(temp).append("\n");
     }
   }
   finally {
     if (reader != null) {
       reader.close();
     }
   }

   return data.toString();
 }
}
