package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.filecollection.FileEntryIterator;
import com.valvatia.util.xml.DetectCharacterEncoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class implements a BuilderManager that caches builder definitions
 * for access by the builders.
 */
public class XmlBuilderManager extends BuilderManager
{
	/**
	 * Level of information to dump to the screen:
	 * 0 - errors only
	 * 1 - main messages
	 * 2 - everything (e.g., print all XML loaded)
	 */
	protected int dumpInfoLevel = 0;

	private String dirPath = null;
	private static final String BDEF_EXTENSION = ".bdef";
	private static final String WDEF_EXTENSION = ".wdef";

	private HashMap domains;
	private HashMap allBuilders;
	private HashMap readableNameMap;
	protected HashMap resources;

	/**
	 * Specify IDs to load and exclude when loading builder
	 * definitions. If all are null, then don't worry about
	 * matching anything. If includeIDs is non-null,
	 * then must match that. If excludeIDs is non-null,
	 * then must NOT match that.
	 */
	private Pattern[] includeIDs = null;
	private Pattern[] excludeIDs = null;
	
	// Store archived builders to load at end
	private ArrayList pendingArchives = new ArrayList();

	/**
	 * A non-null directory skips setDirPath, so include/exclude patterns are not loaded and
	 * dumpInfoLevel stays 0.
	 */
	public XmlBuilderManager(String strDirectory)
	{
		if (strDirectory != null)
			dirPath = strDirectory;
		else
			setDirPath();
	}

	public XmlBuilderManager()
	{
		if (dirPath == null)
			setDirPath();
	}

	/**
	 * returns the path of the BuilderDef file for the given
	 * BuilderDef ID, or null.
	 */
	protected String translatebuilderIDToFilename(String builderID)
	{
		// For example, "a.b.c" becomes "a/b/c.bdef" using the platform separator.
		String filename = StringUtil.strcat(builderID.replace('.', File.separatorChar), BDEF_EXTENSION);
		String wizFilename = StringUtil.strcat(builderID.replace('.', File.separatorChar), WDEF_EXTENSION);
		File builderFile = null;
		// Directories are searched in order, and within each directory .bdef is preferred over
		// .wdef.
		if (dirPath.indexOf(';') >= 0)
		{
			// we have more than one directory
			StringTokenizer st = new StringTokenizer(dirPath, ";", false);
			while(st.hasMoreTokens())
			{
				String strCurrDir = st.nextToken();
				// check each of these directories for the given file
				File baseDirectory = new File(strCurrDir);
				builderFile = new File(baseDirectory, filename);
				if (builderFile.exists())
					break;
				
				File wizDefFile = new File(baseDirectory, wizFilename);
				if (wizDefFile.exists()) {
					builderFile = wizDefFile; 
					break;
				}
			}
		}
		else
		{
			// only one BuilderDef path (most likely)
			File baseDirectory = new File(dirPath);
			builderFile = new File(baseDirectory, filename);
			if (!builderFile.exists()) {
				File wizDefFile = new File(baseDirectory, wizFilename);
				if (wizDefFile.exists())
					builderFile = wizDefFile;
			}
		}

		// When nothing exists, this is the .bdef path in the last directory tried, which
		// addBuilder later reports as missing. Null results only when dirPath yields no tokens.
		return (builderFile == null)? null : builderFile.getPath();
	}

	/**
	 * If the filename appears to be a BuilderDef file
	 * underneath one of the directories contained in
	 * <code>dirPath</code>,
	 * return the build ID for the file.
	 */
	protected String translateFilenameToBuilderID(String filename)
	{
		String builderID = null;
		// strip off the relative path, leaving just the BuilderDef
		// name.
		// we'll use the first relative name we find here.
		StringTokenizer st = new StringTokenizer(dirPath, ";", false);
		while(st.hasMoreTokens())
		{
			String strCurrDir = st.nextToken();
			// see if we really have a relative path here
			if (filename.startsWith(strCurrDir))
			{
				// For example, with directory "/defs" the file "/defs/a/b/x.bdef" gives
				// "a/b/x.bdef". The +1 skips the separator after the directory.
				builderID = filename.substring(strCurrDir.length()+1);
				break;
			}
		}

		if (builderID != null)
		{
			// replace the / in the path with .
			builderID = builderID.replace(File.separatorChar, '.');

			// strip off the extension for the ID
			int idlen = builderID.length();
			// The extension is matched case-insensitively. A bare ".bdef" of exactly five
			// characters is left unstripped.
			if (idlen > 5)
			{
				String ext = builderID.substring(idlen - 5);
				if (ext.equalsIgnoreCase(BDEF_EXTENSION) || ext.equalsIgnoreCase(WDEF_EXTENSION))
					builderID = builderID.substring(0, builderID.length() - 5);
			}
		}

		return builderID;
	}

	/**
	 * Load the builder given its ID.
	 */
	protected BuilderDef loadBuilder(String builderID)
	{
		String filename = translatebuilderIDToFilename(builderID);
		File builderFile = new File(filename);
		return addBuilder(new FileBuilderDefSource(builderFile), builderID);
	}

	/**
	 * Saving builders is not implemented here.
	 */
	protected void saveBuilder(BuilderDef bDef) throws IOException
	{
	}

	// unsupported - does nothing
	protected void updateDomain(String domainName) throws IOException {}

	// Specify whether a given level of message should be displayed.
	protected boolean shouldDisplayMessage(int level)
	{
		// With the configured default of 1, only level 0 messages reach the console. Level 0
		// messages are also always logged.
		return (level < dumpInfoLevel);
	}

	protected void userMessage(int level, String message)
	{
		if (shouldDisplayMessage(level)) {
			System.out.println(message);
		}
		if (level == 0) {
			LogEvent.writeLogEntry(8, 2048, message);
		}
	}

	/**
	 * Overridden to set the "name" of the bdef
	 * to the given readableName string.
	 */
	protected void changeReadableName(BuilderDef bdef, String readableName)
	{
		if (bdef instanceof XmlBuilderDef)
			((XmlBuilderDef)bdef).setName(readableName);
	}

	// Main load builders routine
	protected void loadBuilders() throws IOException
	{
		// reset everything
		if (dirPath == null)
			setDirPath();
			
		pendingArchives.clear();
		getAllBuilders().clear();
		getDomains().clear();

		// for each path, get listing of .bdef files.
		// need to walk each node of that path since it could
		// be underneath a domain...
		StringTokenizer st = new StringTokenizer(dirPath, ";", false);
		while(st.hasMoreTokens())
		{
			String strCurrDir = st.nextToken();
			// A failure in one directory is reported and the remaining directories are still
			// loaded.
			try
			{
				// see if we really have a path here
				File fDir = new File(strCurrDir);
				if (shouldDisplayMessage(1))
				{
					String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.0"), fDir.getName()); //$NON-NLS-1$
					userMessage(1, "------------------------------------------------\n" + msg); //$NON-NLS-1$
				}
				if (fDir.isDirectory())
					addBuilders(fDir, ""); //$NON-NLS-1$
				else
				{
					String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.2"), strCurrDir); //$NON-NLS-1$
					userMessage(0, msg);
				}
			}
			catch (Exception e)
			{
				String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.3"), strCurrDir); //$NON-NLS-1$
				userMessage(0, msg);
			}
		}
		
		// load the pending archived builders, copying into a local
		// array so we can adjust pendingArchives.
		ArrayList archives = (ArrayList) pendingArchives.clone();
		Iterator i = archives.iterator();
		while (i.hasNext()) {
			File file = (File) i.next();
			addArchivedBuilders(file);
		}
		pendingArchives.clear();
	}

	protected HashMap getAllBuilders()
	{
		if (allBuilders != null)
			return allBuilders;
		
		allBuilders = new HashMap();
		return allBuilders;
	}

	protected HashMap getDomains()
	{
		if (domains != null)
			return domains;
		
		domains = new HashMap();
		return domains;
	}

	protected HashMap getReadableNameMap()
	{
		if (readableNameMap != null)
			return readableNameMap;
		
		readableNameMap = new HashMap();
		return readableNameMap;
	}

	protected HashMap getResources()
	{
		if (resources != null)
			return resources;
		
		resources = new HashMap();
		return resources;
	}

	/**
	 * Runs only while dirPath is null. Include and exclude lists are semicolon-separated Java
	 * regular expressions.
	 */
	private synchronized void setDirPath()
	{
		if (dirPath == null) {
			dirPath = getConfiguredDirectoryPath(); 
			dumpInfoLevel = BSConfig.getPropertyInt("valvatia.location.builderdef.dumpInfoLevel", 1); //$NON-NLS-1$
			
			// get the patterns to use for including and/or excluding
			// builder definition files directly underneath the given
			// dirs in the property that follows. Note that these are
			// expressed as Java regular expressions.
			String strIncludes = BSConfig.getProperty("valvatia.location.builderdef.includePatterns", null); //$NON-NLS-1$
			String strExcludes = BSConfig.getProperty("valvatia.location.builderdef.excludePatterns", null); //$NON-NLS-1$
			if (strIncludes != null)
				this.includeIDs = parsePatternPath(strIncludes);
			if (strExcludes != null)
				this.excludeIDs = parsePatternPath(strExcludes);
	
			// The system property overrides the configured level. Non-numeric text makes parseInt
			// throw NumberFormatException.
			if (System.getProperty("valvatia.location.builderdef.dumpInfoLevel")!= null) {
				dumpInfoLevel = Integer.parseInt(System.getProperty("valvatia.location.builderdef.dumpInfoLevel")); //$NON-NLS-1$
			}
		}
	}

	/**
	 * strParent is the dotted ID prefix, where "" means the top of a search directory. For
	 * example, directory "a" holding "b.bdef" yields "a.b".
	 */
	private void addBuilders(File fDir, String strParent)
	{
		if (shouldDisplayMessage(1))
		{
			String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.4"), strParent); //$NON-NLS-1$
			userMessage(1, "---- " + msg); //$NON-NLS-1$
		}

		// Archives are deferred until all directories are scanned. Their entries ignore strParent
		// and are named from paths inside the archive.
		if (isArchive(fDir))
		{
			// Save for later inspection
			pendingArchives.add(fDir);
			return;
		}
		
		// call addBuilder on each .bdef/.wdef file in the directory.
		File[] sub = fDir.listFiles();
		String strBuilderID;
		for (int i = 0; i < sub.length; i++)
		{
			File aFile = sub[i];

			// get the new builder ID
			if (strParent.length() == 0)
				strBuilderID = aFile.getName();
			else
				strBuilderID = StringUtil.strcat(strParent, ".", aFile.getName());

			// this is a directory...
			if (aFile.isDirectory() || isArchive(aFile))
				addBuilders(aFile, strBuilderID);
			else
			{
				// check if eligible (ends in .bdef or .wdef)
				boolean bValidExt = false;
				if (strBuilderID.endsWith(BDEF_EXTENSION)) {
					// strip off the .bdef
					strBuilderID = strBuilderID.substring(0, strBuilderID.length() - BDEF_EXTENSION.length());
					bValidExt = true;
				}
				else if (strBuilderID.endsWith(WDEF_EXTENSION)) {
					strBuilderID = strBuilderID.substring(0, strBuilderID.length() - WDEF_EXTENSION.length());
					bValidExt = true;
				}
				if (bValidExt)
				{
					// Include and exclude patterns apply only to files from directories, never to
					// archive entries.
					if (!includeBuilder(strBuilderID))
						continue;

					// add the file to the cache
					addBuilder(new FileBuilderDefSource(aFile), strBuilderID);
				}
			}
		}
	}

	/**
	 * Add the builders and resources contained in the given
	 * archive file.
	 */
	private void addArchivedBuilders(File file) {
		FileEntryIterator iterator = null;
		try {
			iterator = FileEntryIterator.getInstance(file.getCanonicalPath());
			while (iterator.hasNext()) {
				FileEntryIterator.Entry entry = (FileEntryIterator.Entry) iterator.next();
				String id = entry.getName();
				
				// translate separators
				id = id.replace('/', '.').replace('\\', '.');

				// strip off the .bdef or .wdef.
				if (id.endsWith(BDEF_EXTENSION)) {
					id = id.substring(0, id.length() - BDEF_EXTENSION.length());
				}
				else if (id.endsWith(WDEF_EXTENSION)) {
					id = id.substring(0, id.length() - WDEF_EXTENSION.length());
				}
				else {
					// only process .bdef and .wdef files in this
					// implementation.
					try {
						// Every entry stream is closed, whether or not it is parsed.
						entry.getStream().close();
					}
					catch (IOException ex) {
						// ignore
					}
					continue;
				}
                                
				// get ID.
				if ( getAllBuilders().get(id) == null ) {
					BuilderDefSource source = new StreamBuilderDefSource(entry.getStream());
					addBuilder(source, id);
				}
				else {
					entry.getStream().close();
				}
			}
			// Any exception ends processing of this archive with no message.
		}
		catch (Exception ex) {
			// ignore
		}
		finally {
			try {
				if (iterator != null)
					iterator.release();
			}
			catch (Exception ex) {
				// ignore
			}
		}
	}

	private boolean isArchive(File file) {
		boolean archive = false;
		if (!file.isDirectory()) {
			String name = file.getName().toLowerCase();
			// Matched case-insensitively. Directories are never archives.
			if (name.endsWith(".zip") || name.endsWith(".pkg") || name.endsWith(".jar")) {
				archive = true;
			}
		}
		return archive;
	}

	/**
	 * Never returns null. A missing source, parse failure, ID mismatch or version failure each
	 * yields an error BuilderDef for strBuilderID.
	 */
	private BuilderDef addBuilder(BuilderDefSource source, String strBuilderID)
	{
		Reader reader = null;
		BuilderDef ret = null;
		if (source == null || !source.exists())
		{
			String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.6"), strBuilderID); //$NON-NLS-1$
			userMessage(0, msg);
			ret = XmlBuilderDef.getErrorBuilderDef(msg, Messages.getString("XmlBuilderManager.7"), msg, strBuilderID); //$NON-NLS-1$
			return ret;
		}

		try
		{
			// get the XML Document
			reader = source.getReader();  
			IXml xml = XmlUtil.parseXml(reader);
			if (shouldDisplayMessage(1))
			{
				String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.8"), strBuilderID); //$NON-NLS-1$
				userMessage(1, "********* " + msg); //$NON-NLS-1$
			}

			if (shouldDisplayMessage(2))
				userMessage(2, xml.toString());

			ret = new XmlBuilderDef(xml, source.lastModified());

			// Verify the ID in the XmlDoc matches the ID
			// as generated from the file name.
			if (! strBuilderID.equals(ret.getID()))
			{
				String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.12"), strBuilderID, ret.getID()); //$NON-NLS-1$
				userMessage(0, msg);
				new Exception().printStackTrace();
				ret = XmlBuilderDef.getErrorBuilderDef(msg, Messages.getString("XmlBuilderManager.13"), msg, strBuilderID); //$NON-NLS-1$
			}
			else
			{
				String strRequiredFactoryVersion = ret.getRequiredFactoryVersion();
				// A non-null status means the required factory version is missing or not
				// satisfied.
				String strVersionStatus = BSConfig.testVersion(strRequiredFactoryVersion);
				if (strVersionStatus != null)
				{
					// if the version is missing or invalid, return an error builder def.
					String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.11"), strBuilderID, strVersionStatus); //$NON-NLS-1$
					userMessage(0, msg);
					ret = XmlBuilderDef.getErrorBuilderDef(strVersionStatus, xml, source.lastModified());
				}
				else
				{
					updateBuilderWithoutSaving(ret);

					String strCategory = ret.getCategory();
					// A missing category is only reported when dumpInfoLevel is above 0.
					if (dumpInfoLevel > 0 && (strCategory == null || strCategory.length() == 0))
					{
						String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.10"), strBuilderID); //$NON-NLS-1$
						userMessage(0, msg);
					}
				}
			}
		}
		catch (Exception serEx)
		{
			String msg = StringUtil.printf(Messages.getString("XmlBuilderManager.14"), strBuilderID, source, serEx); //$NON-NLS-1$
			serEx.printStackTrace();
			userMessage(0, msg);
			ret = XmlBuilderDef.getErrorBuilderDef(msg, Messages.getString("XmlBuilderManager.15"), msg, strBuilderID); //$NON-NLS-1$
		} finally {
			// Closing the reader also closes the underlying file or archive stream on every path.
			try {
				if (reader != null)
					reader.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Returns false if the given ID does not match the
	 * configured include/exclude list of builder definitions
	 * to be included.
	 */
	private boolean includeBuilder(String id)
	{
		// must match inclusion IDs, if any
		if (includeIDs != null)
		{
			boolean bMatch = false;
			for (int i=0; i < includeIDs.length; i++)
			{
				// Patterns must match the whole ID. For example, "com\\.x\\..*" matches "com.x.y"
				// but not "org.com.x.y". Patterns that failed to compile are skipped, so if every
				// include pattern is invalid nothing is included.
				if (includeIDs[i] != null &&
				    includeIDs[i].matcher(id).matches()) {
					bMatch = true;
					break;
				}
			}
			if (!bMatch)
				return false;
		}

		// must not match exclusion IDs, if any
		if (excludeIDs != null)
		{
			for (int i=0; i < excludeIDs.length; i++)
			{
				if (excludeIDs[i] != null) {
					if (excludeIDs[i].matcher(id).matches())
						return false;
				}
			}
		}

		return true;
	}

	private Pattern[] parsePatternPath(String path)
	{
		if (path == null || path.length() == 0)
			return null;

		String[] patSrcArray = StringUtil.tokenize(path, ";", false);
		Pattern[] patArray = new Pattern[patSrcArray.length];
		for (int i = 0; i < patArray.length; i++)
		{
			try
			{
				// An invalid expression leaves a null slot rather than failing the whole list.
				patArray[i] = Pattern.compile(patSrcArray[i]);
			}
			catch (Exception ex)
			{
				patArray[i] = null;
			}
		}
		return patArray;
	}

	//------- Inner classes -------//

	/**
	 * Gets the content of a BuilderDef as a Reader.
	 */
	private interface BuilderDefSource
	{
		public boolean exists();

		public Reader getReader() throws IOException;

		public long lastModified();
	}

	/**
	 * BuilderDefSource implementation using a BuilderDef file as the source.
	 */
	private static class FileBuilderDefSource implements BuilderDefSource
	{
		private File file;

		FileBuilderDefSource(File file)
		{
			this.file = file;
		}

		public boolean exists()
		{
			return (file != null && file.exists());
		}

		// note that this Reader should be closed by the caller
		public Reader getReader() throws IOException
		{
			// Falls back to UTF-8 when no encoding is detected.
			String encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");
			FileInputStream fis = new FileInputStream(file);
			return new InputStreamReader(fis, encoding);
		}

		public long lastModified()
		{
			return file.lastModified();
		}

		public String toString()
		{
			return file == null? null : file.toString();
		}
	}

	/**
	 * BuilderDefSource implementation using an input stream as the source.
	 */
	private static class StreamBuilderDefSource implements BuilderDefSource
	{
		private InputStream stream;

		StreamBuilderDefSource(InputStream stream)
		{
			this.stream = stream;
		}

		public boolean exists()
		{
			return stream != null;
		}

		// note that this Reader should be closed by the caller
		public Reader getReader() throws IOException
		{
			// Archive entries are always read as UTF-8, without detection.
			return new InputStreamReader(stream, "UTF-8");
		}

		public long lastModified()
		{
			// Archive entries report 0 as their modification time.
			return 0;
		}
	}

}
