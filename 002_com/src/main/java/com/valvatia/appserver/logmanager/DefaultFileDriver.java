package com.valvatia.appserver.logmanager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

/**
 * DefaultFileDriver buffers log entries and writes them to time-stamped log files,
 * starting a new file when the maximum size is reached.
 *
 * @see ILogDriver
 */
public class DefaultFileDriver implements ILogDriver {

    private String dir;
    private String prefix;
    private String suffix;
    private int maxSize;
    private int currentFileSize = 0;
    private PrintWriter out = null;
    private StringBuffer sb = new StringBuffer();
    private Object lock = new Object();
    private String fileName = null; 
    /**
     * Debug output is on only when the system property isDubg is "true", in any case.
     */
    private static final boolean isDebug =  new Boolean(System.getProperty("isDubg", "false")).booleanValue(); 
   
    
   /**
     * Buffer the object to be logged, starting a new file if the maximum size would be reached.
     *
     * @param msgObj The object to be logged.
     */
    public void notify(Object msgObj) { 
       if(isDebug) 
           System.out.println("default file driver: notified: " + fileName);
       
       String msg = msgObj.toString();

       // The size check happens before appending, so a message that would reach maxSize goes into
       // a new file. Sizes are counted in characters, not bytes.
       if (currentFileSize + msg.length() >= maxSize) {
           // Calling reset flushes the pending buffer into the old file before the new one is
           // opened.
           reset();
       }
       synchronized(lock) {
            sb.append(msg); 
       }
       
       currentFileSize += msg.length();
    }

    private int bufferLengthPeak = 0;
    private int bufferLengthPeakCandidate = 0;
    private int windowSize = 0;

    public void flush() {
        if(isDebug)
           System.out.println("get flushed "+ fileName); 
        
        synchronized(lock) {
           // Returning early on an empty buffer keeps empty lines out of the file and leaves the
           // peak tracking unchanged.
           if (sb.length() == 0 || out == null) return;
           
           // The batch is written followed by a line separator.
           out.println(sb.toString());

           // size the next buffer after the recent peak length
           if (bufferLengthPeak < sb.length()) {
                bufferLengthPeak = sb.length();
                windowSize = 0;
           } else {
                // Example: after a 500-character peak, eleven smaller flushes whose largest is 200
                // characters are tracked as the candidate. The twelfth smaller flush lowers the
                // peak to 200.
                if (windowSize > 10) {
                    bufferLengthPeak = bufferLengthPeakCandidate;
                    bufferLengthPeakCandidate = 0;
                    windowSize = 0;
                } else {
                    windowSize++;
                    if (sb.length() > bufferLengthPeakCandidate)
                        bufferLengthPeakCandidate = sb.length();
                }
           }
           // A new buffer sized to the peak avoids regrowing for typical batches without keeping
           // one oversized buffer forever.
           sb = new StringBuffer(bufferLengthPeak);  

           out.flush(); 
        }
    }
    
    /**
     * Create the time stamp part of the file name.
     *
     * @return the current time as MM.dd.yyyy.HH.mm.ss.millis
     */
    private String getFileNameTrunk() {
        // Each field is zero-padded to two digits except the year and the milliseconds. Names can
        // therefore differ in length, and two resets in the same millisecond produce the same
        // name.
        String daySeperator ="." ;
        String timeSeperator = ".";
        String dayTimeSeperator = ".";
        
        StringBuffer sb = new StringBuffer(20);
        Calendar calendar = new GregorianCalendar();

        sb.append(to2(calendar.get(Calendar.MONTH) + 1)); // MONTH is zero based
        sb.append(daySeperator);
        sb.append(to2(calendar.get(Calendar.DATE)));
        sb.append(daySeperator);
        sb.append(calendar.get(Calendar.YEAR));
        sb.append(dayTimeSeperator);
        sb.append(to2(calendar.get(Calendar.HOUR_OF_DAY)));
        sb.append(timeSeperator);
        sb.append(to2(calendar.get(Calendar.MINUTE)));
        sb.append(timeSeperator);
        sb.append(to2(calendar.get(Calendar.SECOND)));
        sb.append(timeSeperator); 
        sb.append(calendar.get(Calendar.MILLISECOND));

        return sb.toString();
    }
    
    /**
     * Format a number with at least two digits.
     */
    private String to2(int i) {
        // Example: 7 gives "07" and 12 gives "12". Negative values are not padded.
        if (i < 10)
            return new StringBuffer("0").append(i).toString();
        return Integer.toString(i);
    }    
    
    /**
     * Init the driver.
     * 
     * Dir parameter is verified for existence or created
     * MaxSize parameter is verified for validity
     * File name is created a call to reset is made   
     */
    public void init(Properties props) {
        if (isDebug) {
            System.out.println("init get called");
        }
        String dir = props.getProperty("directory");
        if (dir == null || dir.length() == 0) 
            System.out.println("directory parameter is missing");
        File file;
        // A directory starting with "." is resolved against the working directory. A missing
        // directory is created along with its parents.
        if (dir.startsWith(".")) {
            file = new File(".", dir);
        } else {
            file = new File(dir);
        }
        if (!file.exists()) {
            file.mkdirs();
        }  else if (!file.isDirectory()) {
            System.out.println(dir + " exist, but it is not a directory");
        }
        this.dir = file.getAbsolutePath();
        
        String prefix = props.getProperty("prefix");
        this.prefix=prefix;
        String suffix = props.getProperty("suffix");
        this.suffix=suffix;
        
        try {
             // maxSize is given in thousands of characters. Example: "50" allows 50000 characters
             // per file. A value of 0 or a negative value means no limit.
             int maxSize = Integer.parseInt(props.getProperty("maxSize")) * 1000;
             if (maxSize < 0) {
                 System.out.println("MaxSize should be zero or a positive integer, it is set to infinite");
                 this.maxSize = Integer.MAX_VALUE;
             } else if (maxSize == 0) {
                 this.maxSize = Integer.MAX_VALUE;
             } else {
                  this.maxSize = maxSize;
             }
        } catch (NumberFormatException e) {
            System.out.println(maxSize + " is not a number, maxSize is set to infinite");
            maxSize = Integer.MAX_VALUE;
        }
        // The first file is opened only after dir, prefix, suffix and maxSize are set, because
        // reset builds the file name from them.
        reset();

    }
    
    
    /**
     * Resets the file driver: closes the current file and opens a new one.
     * This method also creates the initial file.
     *
     */
    public void reset() {
        synchronized (lock) {
            // close reenters the same lock and flushes the pending buffer into the previous file.
            close();
            
            // The name is prefix, then the time stamp, then suffix.
            fileName = dir + File.separator + prefix + getFileNameTrunk() + suffix;

            try {
                File file ;
                if (fileName.startsWith(".")) { 
                   file = new File(".", fileName); 
                } else {
                    file = new File(fileName);
                }
                if (!file.exists()) {
                   file.createNewFile();
                }
                
                // The file is opened without append, so an existing file with the same name is
                // overwritten.
                out = new PrintWriter(new BufferedWriter(new FileWriter(file)));

                if(isDebug)
                     System.out.println("initlized file: " + file.getAbsolutePath()); 
            } catch(IOException e) {
                System.out.println("Error resetting log file: " + fileName);
                e.printStackTrace();
            }

            // The size count restarts for the new file.
            currentFileSize = 0;
        }

    }
     
    
    /**
     * Close the open file object.
     */
    public void close() {
        synchronized(lock) {
            if (out != null) {
                // Buffered entries are written before the writer is closed. Setting out to null
                // makes a second close a no-op.
                flush();                
                out.close();
                if(isDebug)
                   System.out.println("closed file: " + fileName); 
                out = null;
            } 
        }        
    }
    
    
    /**
     * Return the file driver description to the user.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("this is default file driver\n");
        sb.append("dir=" + dir);
        sb.append(System.getProperty("line.separator"));
        sb.append("prefix=" +prefix);
        sb.append(System.getProperty("line.separator"));
        sb.append("suffix=" + suffix);
        sb.append(System.getProperty("line.separator"));
        sb.append("maxSize=" + maxSize);
        sb.append(System.getProperty("line.separator"));
        return  sb.toString();
    }
    
    /**
     * get the log data of this driver.
     * @return The current log data.
     */
    public String getContent() {
        if(isDebug)
                System.out.println("get content " + fileName); 
            try {
                 // reopen for append so the written data is on disk
                 synchronized(lock) {
                     // Closing writes everything the writer holds to disk. Reopening in append
                     // mode lets later writes continue the same file. Entries still in sb since
                     // the last flush are not in the file yet.
                     out.close();
                     out = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)));
                 }
                                  
                 File f = new File(fileName);
                 // The content is read into a single char array, so its length must fit in an int.
                 if (f.length() > Integer.MAX_VALUE) {
                     throw new RuntimeException("File's too big");
                 }
                 int nLen = (int)f.length();
                 char[] content = new char[nLen];
                 FileReader in = new FileReader(fileName);
                 int nRead = 0;
                 try {
                     int n;
                     while (nRead < nLen && (n = in.read(content, nRead, nLen - nRead)) > 0) {
                         nRead += n;
                     }
                 } finally {
                     in.close();
                 }
                 StringBuffer sb = new StringBuffer();
                 sb.append("<pre>");
                 // The file text is escaped so log content shows literally inside the pre block.
                 appendHtmlEscaped(sb, new String(content, 0, nRead).toCharArray());
                 sb.append("</pre>");
                 return sb.toString();
            } catch (Exception e) {
                System.err.println("Error getting log data from disk: " + e);
                e.printStackTrace();
                // Callers get null, not partial content, when reading fails.
                return null;
            } 
            
    }

    /**
     * Append text to the buffer with the HTML special characters encoded.
     */
    private static void appendHtmlEscaped(StringBuffer sb, char[] text) {
        // Example: "a<b & c" becomes "a&lt;b &amp; c".
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
    }
     
}
