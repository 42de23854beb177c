/*
 * Writes installer progress and messages to a log file through one shared instance. By default the
 * file is logs/install.log under the configured home directory. Opening the file keeps its earlier
 * contents and adds a dated start banner. Each entry is set up with a message and a type, then
 * written, flushed and counted as a warning or error. Progress ticks and the latest info message
 * sit under separate locks, so another thread can poll the percent and status while entries are
 * written.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.Date;

public class InstallLogger extends LogObject{
	public static final int TYPE_INFO = 0;
    public static final int TYPE_WARN = 1;
    public static final int TYPE_ERROR = 2;
	private PrintWriter writer = null;
	private int warningCount = 0, errorCount = 0;
	private boolean verbose = true;
	private int totalTicks=0, ticksCompleted=0;
	private String currentStatus= new String("");
	private Object tickSync = new Object();
	private Object statusSync = new Object();
    private String m_strMessage;
	private String fileName = null;
    
	/**
	 * Start banner for each run; getLastRecord passes it to SetupUtils as the marker of a run's
	 * beginning.
	 */
	private static final String startString = "Beginning install Valvatia Business Web Automation Engine on ";
    private static final String prependPath = new StringBuffer(String.valueOf(BSConfig.getHomedir())).append(File.separator).toString();
    private static final String logDir = new StringBuffer(prependPath).append("logs").append(File.separator).toString();
    private static final String instLogFile = new StringBuffer(logDir).append("install.log").toString();    
	/**
	 * Read from the isDebug system property; when true, each written message is also printed to
	 * standard output.
	 */
	private static final boolean isDebug = new Boolean(System.getProperty("isDebug","false")).booleanValue();
    
    public void setTotalTicks(int ticks) {
    	synchronized(tickSync) {
    		totalTicks = ticks;
    		ticksCompleted = 0;
    	}
    }

    public void tick() {
    	synchronized(tickSync) {
    		ticksCompleted++;
    	}
    }

    /**
     * Returns the completed share of ticks as a whole percent, truncated and never below 1. With 3
     * of 8 ticks done it gives 37; with no total set it gives 1.
     */
    public int percentLeft(){
    	int percent = 0;
    	synchronized(tickSync) {
        	if(totalTicks!=0)
        		percent = (int) (((float)ticksCompleted * 100.0) / ((float) totalTicks));
        	if(percent==0)
        		percent = 1;
    	}
    	return percent;
    }

    public String getStatus() {
    	String status;
    	synchronized(statusSync) {
    		status = new String(currentStatus);
    	}
    	return status;
    }
    
    private InstallLogger() {
		this(instLogFile);
	}
	
	private InstallLogger(String fileName) {
		this.fileName = fileName;
		init();
	}
		
	private static InstallLogger logger = null;
	public static InstallLogger getInstance() {
		if(logger==null)
			logger = new InstallLogger();
		return logger;
	}
	/**
	 * Returns the shared logger, but replaces it when it writes to a different file; the old one
	 * is closed first, so anyone still holding it stops writing to a file. A request for the same
	 * file name, or any call to getInstance() without a name, returns the current logger
	 * unchanged.
	 */
	public static InstallLogger getInstance(String fn) {
		if(logger==null) {
			logger = new InstallLogger(fn);
		} else if(logger.getFileName()!=null && !logger.getFileName().equals(fn)) {
			logger.close();
			logger = new InstallLogger(fn);
		}
		return logger;
	}

	/**
	 * The whole existing file is read before FileOutputStream truncates it, then written back with
	 * a blank line after it, so earlier runs stay at the top and the new banner follows. Bytes are
	 * decoded with the platform default charset. If any step throws IOException, writer stays null
	 * and later entries are not written to the file.
	 */
	private void init() {
		if(writer==null) {
			try {
				File file = new File(fileName);
				String s = "";
				if (file.exists()) {
					RandomAccessFile in = new RandomAccessFile(file,"r");
					byte[] bytes = new byte[(int)in.length()];
					in.read(bytes);
					in.close();
					s = new String(bytes);
				} else {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(fileName);
				writer = new PrintWriter(fos); 
				if(s.length()>0) {
					writer.println(s);
					writer.println();
				}
				Date d = new Date();
				writer.println(new StringBuffer(startString).append(d).toString());
				warningCount = 0;
				errorCount = 0;
			} catch (IOException e) {
				System.out.println("Error encountered establishing logging file.  Logging will not be enabled");
				e.printStackTrace();
			}
		}
	}

    public void setLogMessage(String str)
    {
        m_strMessage = str;
    }

    public void setLogMessageType(int iType)
    {
        // Any value other than TYPE_WARN or TYPE_ERROR is stored as TYPE_INFO.
        if( (iType == TYPE_WARN) || (iType == TYPE_ERROR) )
            LOG_FLAGS = iType;
        else
            LOG_FLAGS = TYPE_INFO;
    }

    /**
     * Works from the type in the inherited LOG_FLAGS field. Warnings and errors get a prefix and
     * raise their counters, while only info messages become the status that getStatus returns. The
     * type is reset to TYPE_INFO afterwards, so a following writeLogEntry(String) logs as info.
     */
    public void writeLogEntry()
    {
        if(LOG_FLAGS==TYPE_WARN) {
        	m_strMessage = new StringBuffer("WARNING: ").append(m_strMessage).toString();
        	warningCount++;
        } else if(LOG_FLAGS==TYPE_ERROR){
        	m_strMessage = new StringBuffer("ERROR: ").append(m_strMessage).toString();
        	errorCount++;
        }
        if(LOG_FLAGS==0 && m_strMessage != null) {
        	synchronized(statusSync) {
        		currentStatus = new String(m_strMessage);
        	}
        }
        flushMessage();
        LOG_FLAGS = TYPE_INFO;
    }

    /**
     * Writes only non-null, non-empty messages and reports whether there was one; it returns true
     * even when no file could be opened.
     */
    public boolean flushMessage()
    {
        if(m_strMessage != null && m_strMessage.length() != 0)
        {
			if(writer != null) {
				writer.println(m_strMessage);
				writer.flush();
			}
            if (isDebug) {
	            System.out.println(m_strMessage);
            }
            return true;
        } else
        {
            return false;
        }
    }

    public void writeLogEntry(String strMessage)
    {
        setLogMessage(strMessage);
        writeLogEntry();
    }

    public void writeLogEntry(int iType, String strMessage)
    {
        setLogMessageType(iType);
        setLogMessage(strMessage);
        writeLogEntry();
    }

    public void writeLogEntry(int iType, String strMessage, Throwable e)
    {
        setLogMessageType(iType);
        // String.valueOf turns a null message into the text null; the exception's toString follows
        // on a new line.
        setLogMessage(new StringBuffer(String.valueOf(strMessage)).append(System.getProperty("line.separator")).append(e.toString()).toString());
        writeLogEntry();
    }
    
    public void writeLogEntry(int iType, Throwable e)
    {
    	// With verbose set, the full stack trace is logged; otherwise only the exception's
    	// toString.
    	if(verbose) {
	        StringWriter sw = new StringWriter();
	        PrintWriter pw = new PrintWriter(sw);
	        e.printStackTrace(pw);
	        pw.flush();
	        writeLogEntry(iType, sw.toString());
    	} else {
	        writeLogEntry(iType, e.toString());
    	}
    }

    public void writeLogEntry(Throwable e)
    {
        // Type 0 is TYPE_INFO, so the logged exception text also becomes the current status.
        writeLogEntry(0, e);
    }
    
    public int getWarningCount() {
    	return warningCount;
    }
    
    public int getErrorCount() {
    	return errorCount;
    }
    
    /**
     * Clearing writer makes later entries skip the file; this class never reopens it for the same
     * instance.
     */
    public void close() {
		if(writer!=null)
			writer.close();
		writer = null;
    }
    
    public String getLastRecord() throws IOException {
    	return SetupUtils.getLastRecord(fileName, startString);
    }
    
    public String getFileName() {
    	return fileName;
    }
    public void flush() {
    	if(writer!=null)
    		writer.flush();
    }
}
