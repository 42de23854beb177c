package com.valvatia.install.unix;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A few file and string utilities for the installer.
 *
 **/
class Util {
	
	private static boolean isDisplayUnzipProcess = false;
	private static int unpackFileCount = 0;

	// line separator of the system, "\n" if the property is not set
	public static final String EOL = System.getProperty("line.separator", "\n");

	/**
	 * True only when the property is "true", ignoring case; any other value gives false.
	 */
	public static boolean isDebug = new Boolean(System.getProperty("binji_isDebug", "false")).booleanValue();
	public static boolean isVerbose = new Boolean(System.getProperty("binji_isVerbose", "false")).booleanValue();


/**
   * Replaces any occurences of pattern in token with replacement
   * 
   * @param token the string to be changed
   * @param pattern the string we're replacing
   * @param replacement what we're replacing it with
   */
	public static String replaceStr(String token, String pattern, String replacement) {
		return replaceStr(token, pattern, replacement, false);
	}
	
	/**
	 * A null or empty pattern returns token unchanged, and a null replacement deletes each match.
	 * The search resumes after the inserted text, so a replacement containing the pattern cannot
	 * loop: replaceStr("aXa", "a", "aa") gives "aaXaa".
	 */
	public static String replaceStr(String token, String pattern, String replacement, boolean ignoreCase) {
		if ((pattern == null) || (pattern.length() == 0)) return token;
		if (replacement == null) replacement = "";
		int begin = 0;
		while (true) {
			if (ignoreCase) {
				begin = token.toLowerCase().indexOf(pattern.toLowerCase(), begin);
			} else {
				begin = token.indexOf(pattern, begin);
			}
			if (begin == -1) break;
			token = token.substring(0, begin) + replacement + token.substring(begin + pattern.length());
			begin = begin + replacement.length();
		}
		return token;
	}
	
	/**
	 * Deletes a given file.
	 *
	 * @param file the file or directory to delete
 	 */
	public static void deleteFile(File file) {
		deleteFile(file, null);
	}

	public static void deleteFile(String fname) {
		deleteFile(new File(fname));
	}

	/**
	 * Deletes a given file, if it is not in the exclude string.
	 *
	 * @param file
	 * @param excludeFileV a Vector which contains Strings of non-deletable files
 	 */
	public static void deleteFile(File file, Vector excludeFileV) {
		// Children are deleted first so the directory is empty when its own delete runs.
		if (!file.exists()) return;
		if (file.isDirectory()) {
			// call this method for all subfiles
			File subFiles[] = file.listFiles();
			if (subFiles != null && subFiles.length > 0) {
				for (int i = 0; i < subFiles.length; i++) {
					deleteFile(subFiles[i], excludeFileV);
				}
			}
		} 
		
		try {
			// loop through the white list to see if this file/dir in this 'white list' 
			// which will not be deleted.
			boolean isFound = false;
			if (excludeFileV != null) {
				Enumeration e = excludeFileV.elements();
				String excludeFile = null;
				String curPath = file.getCanonicalPath();
				while(e.hasMoreElements()) {
					excludeFile = (String) e.nextElement();
					// Plain prefix test on the canonical path, so exclude entries must be
					// canonical paths. A directory holding an excluded child stays non-empty and
					// fails to delete.
					if (curPath.startsWith(excludeFile)) {
						return; // skip this file.
					}
				}
			}

			// else, not in the white list, so it is go for deleting.
			if (file.delete()) {
				if (Util.isVerbose) System.out.println(file + " successfully deleted");
			} else {
				if (Util.isVerbose) System.out.println("failed to delete " + file);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unzips the given ZipFile into the destination dir
	 * @param fname the name of the file to unzip.
	 * @param destDir the destination dir.
	 * @param componentName under which path in the zip file are the component files located.
	 */
	public static void unzip(String fname, String destDir, String componentName) throws IOException {
        ZipFile zf = new ZipFile(fname);
        try {
        Enumeration e = zf.entries();
        while(e.hasMoreElements()) {
            ZipEntry je = (ZipEntry) e.nextElement();
          	unzip(zf, je, destDir, componentName);
        }
        } finally {
            zf.close();
        }
	}
	
	public static void unzip (ZipFile zf, ZipEntry je, String destDir, String componentName) throws IOException {
   		final int CHUNK_SIZE = 1 * 1024;   // size of buffer to read/write bytes.
	    boolean isDebug_save = Util.isDebug;

		String filename = je.getName();
		// Only entries under componentName/ are extracted, with that prefix stripped. With "core",
		// "core/lib/a.jar" becomes destDir/lib/a.jar.
		if ((componentName != null) && (componentName.trim().length() != 0)) {
			String prefix = componentName + "/";
			if (!filename.startsWith(prefix)) {
				return;
			}
			// after we reach here, we got a file stored under "component" path. 
			filename = filename.substring(componentName.length() + 1);
		}

		if (! filename.startsWith(File.separator)) {
			filename = destDir.trim() + File.separator + filename;
		}
		File currentFile = new File(filename);
		// Rejects any entry whose canonical path falls outside destDir, including names with ".."
		// or an absolute path.
		if (! isInsideDir(new File(destDir.trim() + File.separator), currentFile)) {
			throw new IOException("zip entry " + je.getName() + " is outside of " + destDir);
		}
		if (! je.isDirectory()) {
			// An existing file is removed before writing. Otherwise, missing parent directories
			// are created.
			if (currentFile.exists()) {
				deleteFile(currentFile);
			} else {
				// reach here means the file does not exists, create the 
				// necessary parents dirs
				File parentDir = currentFile.getParentFile();
				if (! parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			
			if (Util.isDisplayUnzipProcess) {
				// True when the count is a multiple of 30, so one dot prints for files 0, 30, 60
				// and so on.
				if (Util.unpackFileCount == (Util.unpackFileCount/30* 30)) {
					System.out.print(".");
				}
				Util.unpackFileCount++;
			}
			
			FileOutputStream fos = new FileOutputStream(currentFile.getAbsolutePath());
			byte[] buf = new byte[CHUNK_SIZE];
			InputStream is = null;
			boolean done = false;
			try {
			is = zf.getInputStream(je);
			int len, current = 0, totalBytesWritten = 0;
			// Loop to ensure I read all of the entry.
			while (totalBytesWritten < je.getSize()) {
				// Fills the whole 1 KB buffer before each write, so short reads only shorten the
				// final chunk.
				for (len = 0, current = 0; current < buf.length 
					 && (len = is.read(buf, current, buf.length-current)) >= 0; ) {
					current += len;
				}
				fos.write(buf, 0, current);
				totalBytesWritten += current;
			}
			done = true;
			} finally {
				try {
					if (is != null) is.close();
				} finally {
					try {
						fos.close();
					} finally {
						if (!done) currentFile.delete();
					}
				}
			}
			// -1 means the entry has no time, so the file keeps its extraction time.
			if (je.getTime() != -1) {
				currentFile.setLastModified(je.getTime());	
			}
		} else { // directory
			// A plain file in the way of a directory entry is removed so mkdirs can succeed.
			if (currentFile.isFile()) {
				deleteFile(currentFile);
			}
			if (! currentFile.exists()) {
				currentFile.mkdirs();
			}
		}
	}
	
	
	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops "/opt/app" from
	 * containing "/opt/app2/x".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(dirPath)) return true;
		if (! dirPath.endsWith(File.separator)) dirPath = dirPath + File.separator;
		return filePath.startsWith(dirPath);
	}

	/**
	 * 
	 * @return whether, in fact, there is an existing directory in this filesystem. True returned if it is a dir.
	 */
	public static boolean isDirExists(String dir) {
		if (dir == null || dir.trim().length() == 0) return false;
		
		File htdocsF = new File(dir);
		if (htdocsF.exists()) {
			if (htdocsF.isDirectory()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @return whether, in fact, there is an existing file in this filesystem. isFile returned.
	 */
	public static boolean isFileExists(String fileName) {
		if (fileName == null || fileName.trim().length() == 0) return false;
		File f = new File(fileName);
		if (f.exists()) {
			if (f.isFile()) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * UNIX-style sed global replace which get through each line and modifies the line in that file.
	 *
	 * @param filename String
	 * @param oldstr String
	 * @param newstr String
 	 */
	public static void globalreplace(String filename, String oldstr, String newstr) {
		try {
        	// read the whole file, replacing on each line
			BufferedReader in = new BufferedReader(new FileReader(filename));
        	String line;
        	String newLine;
			StringBuffer finalBuf = new StringBuffer();
        	// The whole file is held in memory before it is overwritten, and every line ends with
        	// EOL.
        	while ((line = in.readLine()) != null) {
				if ((newLine = replaceStr(line, oldstr, newstr)) != null) {
					finalBuf.append(newLine + Util.EOL);
				}
			}
			in.close();
			PrintStream out = new PrintStream(
				new BufferedOutputStream(new FileOutputStream(filename)));
			// println adds one more separator, so the rewritten file ends with an extra empty
			// line.
			out.println(finalBuf.toString()); 
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setIsDisplayUnzipProcess(boolean isDisplayUnzipProcess) {
		if (isDisplayUnzipProcess) {
			// Enabling restarts the count, so the first file extracted afterwards prints a dot.
			Util.unpackFileCount = 0;	
		}
		Util.isDisplayUnzipProcess = isDisplayUnzipProcess;
	}

}
