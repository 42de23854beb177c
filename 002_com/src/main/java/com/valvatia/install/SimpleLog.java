package com.valvatia.install;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

//
//
// This class is used to create a log file summarizing which keys
// were identified as being custom during the upgrade process.
//
public class SimpleLog {
  
  //
  // Class variables
  //
  private static Vector logVector = null;
  private static String logPath = null;
  
 
  // Constructor
  public SimpleLog(String pathName) {
    
    // Resets the shared static state, so entries logged through earlier instances are discarded.
    logVector = new Vector();
    logPath = pathName;
  }
  
  public void logInfo(String logMsg) {
    // A SimpleLog must have been constructed first, since logVector starts null.
    logVector.addElement(logMsg);
  }
  
  
  /**
   * Fails silently: if the file cannot be created, nothing is written and the entries stay in
   * memory.
   */
  public void logWrite() {
    
    PrintWriter writer = null;
    
    try {
      writer = createLogFile();
    } catch (Exception e) {
      return;
    }
    if (writer == null) {
      return;
    }

    try {
      writeLogHeader(writer);
      writeLogVector(writer);
    } finally {
      // Closing flushes the buffered output; without it the file may be left empty.
      writer.close();
    }
  }
  
  
  private PrintWriter createLogFile() throws Exception {
    
    FileOutputStream fos = null;

    try {
      // Creates or truncates the file at logPath. A failure is logged and reported by returning
      // null.
      fos = new FileOutputStream(logPath);
    } catch (Exception e) {
      InstallLogger.getInstance().writeLogEntry(InstallLogger.TYPE_WARN,"Error creating upgrade log file" + e.getMessage());
      return null;
    }
    
    return new PrintWriter(fos);
  }
  
  private void writeLogHeader(PrintWriter writer) {

    writer.println("The installation program has determined that the following settings");
    writer.println("carried over from a previous installation are custom (non-default)");
    writer.println("values.");
    writer.println();
    writer.println("The installation program has preserved these settings during this");
    writer.println("installation.");
    writer.println();
    writer.println("Please review these settings to determine if the new Valvatia default");
    writer.println("is more appropriate for your installation.");
    writer.println();
    writer.println();
    
  }

  private void writeLogVector(PrintWriter writer) {

    int vectorSize = logVector.size();
    String logEntry;
    int ii;

    // Loop once for each entry in the vector and write it formatted
    for (ii=0; ii<= vectorSize-1; ii++) {
      logEntry = (String)(logVector.elementAt(ii));
      formatLog(writer, logEntry);
    }
    return;
  }
    
  /**
   * Entries take the form "key;customer;original;new". For example, "a.b;5;3;4" prints Key a.b,
   * Customer value 5, Orig version 3 and New version 4. The new value takes everything after the
   * third semicolon.
   */
  private void formatLog(PrintWriter writer, String logEntry) {

    String semi = ";";
    int    index1;
    int    index2;
    int    index3;
    
    String keyWord;
    String custValue;
    String oldValue;
    String newValue;
    
    // If the entry does not have a semicolon in it, then it
    // is just a comment or break
    if (logEntry.indexOf(";") == -1) {
      writer.println();
      writer.println(logEntry);
      writer.println();
      return;
    }
    
    // Parse the entry into its parts
    index1 = logEntry.indexOf(semi);
    index2 = logEntry.indexOf(semi, index1 + 1);
    index3 = (index2 == -1) ? -1 : logEntry.indexOf(semi, index2 + 1);
    // An entry with fewer than three semicolons is also written as is
    if (index3 == -1) {
      writer.println();
      writer.println(logEntry);
      writer.println();
      return;
    }
    keyWord = logEntry.substring(0, index1);
    custValue = logEntry.substring(index1 + 1, index2);
    oldValue = logEntry.substring(index2 + 1, index3);
    newValue = logEntry.substring(index3 + 1);
    
    // Write out the formatted entry
    writer.print("Key             ");
    writer.println(keyWord);
    writer.print("Customer value  ");
    writer.println(custValue);
    writer.print("Orig version    ");
    writer.println(oldValue);
    writer.print("New version     ");
    writer.println(newValue);
    writer.println();
    return;
  }
  
}
