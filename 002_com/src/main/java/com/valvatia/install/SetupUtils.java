/*
 * Static helpers for the install process: copying, deleting, zipping and unzipping files and
 * directories, line-by-line edits of text and properties files, LDAP attribute removal, build-date
 * comparison, JDK and classpath discovery, and license checks. The class holds no instance state.
 * The only shared mutable state is the static isDebug flag, which is read from a system property
 * when the class loads and is turned off while each zip entry is extracted. Many helpers are built
 * on others: getMyCanonical is used by copy, deleteFile, addFileToZip and the classpath
 * de-duplication; replaceStr is used by getClassPath and globalreplace; getJdkPath is used by
 * getCompilerPath. Most editing helpers read the whole file into memory, change it there, and then
 * write the file back under the same name.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.ServerVersion;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.ExtProperties;
import com.valvatia.util.IObscure;
import com.valvatia.util.IXml;
import com.valvatia.util.ObscureFactory;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.License;
import com.valvatia.webapp.util.LicenseUtils;

import java.awt.FontMetrics;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * utility class that are used in the install process
 *
 */
public class SetupUtils {
	/**
	 * Set by passing -DisDebug=true to the JVM. Any value other than "true" (case-insensitive)
	 * gives false.
	 */
	private static boolean isDebug = (new Boolean(System.getProperty("isDebug", "false"))).booleanValue();
	/**
	 * Set by -DisVerbose=true. It adds entry-name tracing to the zip and property helpers.
	 */
	private static boolean isVerbose = (new Boolean(System.getProperty("isVerbose", "false"))).booleanValue();
	/**
	 * Used as the line terminator wherever this class rebuilds a file from lines, so rewritten
	 * files take the platform's line ending.
	 */
	public static String EOL = System.getProperty("line.separator", "\n"); // \r\n for Windows
	
	/**
	 * Size of the byte buffer for file copies and zip transfers. It only affects how many reads
	 * are made, not the result.
	 */
	private static final int CHUNK_SIZE = 1024;
	public static final String INDENT_STR = "    ";

	/**
	* replace all the elements with specific names with a text node in a xml file
	* example, with ElementName "date" and replacementString "helloWorld",
	* following xml fragment 
	* 		<param><value><date/></value></param>
	* is replaced with:
	* 		<param><value>helloWorld</value></param>
	*
	*/
	public static void replaceElementsWithString(TaggedData td, 
													  String ElementName, 
													  String replacementString){
		// The matches are collected before the loop starts, so changing the parent inside the loop
		// does not change which nodes are visited.
		Iterator tds = td.findChildrenByName(ElementName).iterator();
		while(tds.hasNext()){
			TaggedData tmpTd = (TaggedData)tds.next();
			TaggedData parent = tmpTd.getParent();
			// The text is inserted before the matched element while that element is still in the
			// tree, so the element can serve as the position marker; only after that is the
			// element removed from its parent.
			parent.insertTextBefore(replacementString, tmpTd);
			parent.removeChild(ElementName);
		}
	}
	
	/**
	* extract a string from a stack trace
	*
	**/
	public static String traceBackToString(Throwable t){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// A line break is printed before the trace so the trace begins on its own line when
		// appended to a message.
		pw.println();
		t.printStackTrace(pw);  
		pw.close();
		return sw.toString();
	}
	
	/**
	 * get values from a properties file and store these in a hashtable,
	 * only for the keys already in the hashtable
	 * example
	 *   SetupUtils.readPropertiesValues(ht, "blueprint.properties");
	 */
	public static void readPropertiesValues(Hashtable ht, String propfilename)throws IOException{
		// Only keys already in ht are filled in. Other entries in the file are read but ignored.
		Properties bstr_props = new Properties();
		getProperties(bstr_props, propfilename);
		Enumeration e = ht.keys();
		while(e.hasMoreElements()){
			String key = (String) e.nextElement();
			// A key missing from the file, or a file that could not be read, gives "" rather than
			// null. Hashtable does not accept null values.
			String value = (String) bstr_props.get(key);
			if(value == null){
				value = "";
			}
			ht.put(key, value);
		} 
		
	}
	
	/**
	 * I/O failures are swallowed here, so the caller sees an empty Properties object instead of an
	 * exception. The stream is not closed if load fails.
	 */
	private static void getProperties(Properties bs_props, String propfilename) throws IOException {
		try{
		  FileInputStream props_in = new FileInputStream(propfilename);  
		  bs_props.load(props_in);
		  props_in.close();
		}catch (IOException e) {}
	}
	
	/**
	* get the names of *.model and *.tpl files under a directory
	* <pre>
	* example:
	*   RootDir
  * 		\a
  * 		  \b
  * 		    \...
  * 		\b
	* 		\...
	* 		\x.model
	* 		\y.model
	* if we pass rootDir, then list {"x.model", "y.model"} is returned.
	* </pre>
	*/
	public static String[] getModelList(String dirName) throws IOException{
		// The separator is appended so the "not found" message shows the path as a directory.
		String fullpath = dirName + File.separator;
		System.out.println("INFO: Getting list of files from: " + fullpath);
		File f = new File(fullpath);
		if(!f.exists()){
			throw new IOException("Directory not found: "+fullpath);
		}
		// Only direct children are listed; subdirectories are not searched. The returned names are
		// bare names without the directory prefix.
		String[] fullList = f.list();
		int nModels = 0;
		// First pass: count the matches to size the result array. Second pass: fill the array in
		// the order that File.list returned the names.
		for(int i=0; i<fullList.length; i++){
			String name = fullList[i];
			if(name.endsWith(".model") || name.endsWith(".tpl")){
			    nModels++;
			}
		}
		String[] filteredList = new String[nModels];
		nModels = 0;
		for(int i=0; i<fullList.length; i++){
			String name = fullList[i];
			if(name.endsWith(".model") || name.endsWith(".tpl")){
				filteredList[nModels] = name;
				nModels++;
			}
		}
		return filteredList;
	}

	/**
	 * Copies ht into a Properties object and hands it to the Properties overload. A null value in
	 * ht would make Properties.put throw.
	 */
	public static void saveProperties(Hashtable ht, String fileName, boolean isKeepOldValue) throws IOException{
		Properties props = new Properties();
		Enumeration e = ht.keys();
		while(e.hasMoreElements()){
			String key = (String) e.nextElement();
			props.put(key, ht.get(key));
		} 
		saveProperties(props, fileName, isKeepOldValue);
	}
	
	/**
	 * An IOException from the store is printed with its trace and not rethrown, even though the
	 * method declares it. Callers cannot tell that the save failed.
	 */
	public static void saveProperties(Properties props, String fileName, boolean isKeepOldValue) throws IOException{
		try{
			ExtProperties.store(props, fileName, isKeepOldValue);
		}
		catch(IOException e){
			System.out.println("error saving properties to file: " + fileName + 
			 									 SetupUtils.traceBackToString(e));
		}
	}
	
	/**
	 * Reads the single key "servlet.BowAdmin.args" from the servlet properties file. Returns ""
	 * when the key or the file is missing.
	 */
	public static String servletArgs() throws IOException{
		Properties ad = new Properties();
		ad.put("servlet.BowAdmin.args", "");
		readPropertiesValues(ad, Constants.servlet_path);
		return (String) ad.get("servlet.BowAdmin.args");
	}
	
	public static String getClientHtmlName(){
		String str = BSConfig.getHomedir()+File.separator;
		// Layout 0 places the HTML page in the parent of the home directory; layout 1 places it in
		// home/html. Any other value prints a warning and leaves the page directly under home.
		switch(getLayoutType()){
			case 0:
				str += ".."+File.separator;
				break;
			case 1:
				str += "html"+File.separator;
				break;
			default:
				System.out.println("wrong layout type");
				break;
		}
		str += "ValvatiaWebFactory.html";
		return str;
	}
	
	// Is the parameter True, Yes, or On? 
	// Return false if object is null
	public static boolean isTrue(Object obj) {
		// Surrounding whitespace is ignored and the match is case-insensitive: " Yes " and "ON"
		// give true, while "1" and "y" give false.
		if (obj == null)
			return false;
			
		String str = obj.toString().trim();
		if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("on")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * remove all (id=value) pairs in an attribute for a ldap entry.
	 *
	 **/
	public static void removeAttributeValues(DirContext dirCtx, String dn, String id, Vector vec){
		Object value = null;
		try{
		  try{
		      // The lookup is used only as an existence test. Any failure, not just a missing
		      // entry, makes the method return quietly without changing anything.
		      dirCtx.lookup(dn);
		  }
		  catch(Exception e){
		  	if(isDebug)
		  	  System.out.println(dn + " does not exist");
		      return;
		  }
		  String[] attrIds = {id};
		  // Only the one attribute id is fetched, so contains() below checks against the values
		  // currently stored on the entry.
		  Attributes attrs = dirCtx.getAttributes(dn, attrIds);
		  Attribute attr = attrs.get(id);
		  ModificationItem mods[] = new ModificationItem[1];
		  int i;
		  
		  // Each value is removed with its own modifyAttributes call. The first exception stops
		  // the loop, and the values already removed stay removed.
		  for(i=0; i<vec.size(); i++){
		  	  value = vec.get(i);
		  	  // Values not currently present are skipped, so removing a value that is absent is
		  	  // not treated as an error.
		  	  if(attr.contains(value) == true){
				  BasicAttribute item = 
				   new BasicAttribute(id, value); 				  
				  mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, item);
				  dirCtx.modifyAttributes(dn, mods);
				}
		  }
	  }
	  catch(Exception e){
	  	System.out.println("error encounted at: dn:" + dn + 
	  	                   " id:" + id + " value: " + value);
	    e.printStackTrace();
	  }
	}
	
	/*
	for removing attributes from schema sub tree
	implement the trick that a shortname is contained in
	several possible full names. Hence shortname is returned
	in the vector, but full names are stored in the ldap system.
	*/
	public static void removeSchemaAttributeValues(DirContext dirCtx, String dn, String id, Vector vec){
		// Holds the value being processed so the error message can show which one failed.
		Object value = null;
		try{
		  try{
		      dirCtx.lookup(dn);
		  }
		  catch(Exception e){
		  	if(isDebug) 
		  	  System.out.println(dn + " does not exist");
		      return;
		  }
		  String[] attrIds = {id};
		  Attributes attrs = dirCtx.getAttributes(dn, attrIds);
		  Attribute attr = attrs.get(id);
		  ModificationItem mods[] = new ModificationItem[1];

		  for(int i=0; i<vec.size(); i++){
		  	  value = vec.get(i);
		  	  // Each vec entry is replaced by the full stored value whose extracted name matches,
		  	  // or by null when no stored value matches. The removal is then sent with the exact
		  	  // stored string.
		  	  value = schemaLoopup(attr, (String) value);
		  	  if(value != null){
				  BasicAttribute item = 
				   new BasicAttribute(id, value); 				  
				  mods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, item);
				  dirCtx.modifyAttributes(dn, mods);		  	  
		  	  }
		  }
	  }
	  catch(Exception e){
	  	System.out.println("error encounted at: dn:" + dn + 
	  	                   " id:" + id + " value: " + value);
	    e.printStackTrace();
	  }
	}

	/**
	 * Compares names, not whole strings. Both sides are reduced with getNameFromAttributeValue and
	 * compared ignoring case, and the first stored value that matches is returned. Any exception
	 * is printed and gives null.
	 */
	private static String schemaLoopup(Attribute attr, String value){
		try{
			Enumeration e = attr.getAll();
			String str;
			// An input without the "name '" pattern reduces to "", which matches only stored
			// values that also lack the pattern.
			String nameToFind = getNameFromAttributeValue(value);
			while(e.hasMoreElements()){
				str = (String) e.nextElement();
				String name = getNameFromAttributeValue(str);
				if(name.equalsIgnoreCase(nameToFind)){
					return str;
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	// pattern is of the form: "name 'surname' "
	// where surname is returned
	private static String getNameFromAttributeValue(String value){
		// The search is done on a lower-cased copy so "NAME '" and "name '" are both found. The
		// result is cut from the original string, so the name keeps its case.
		String lowerValue = value.toLowerCase();
		String left = "name '";
		String right = "'";
		int start, end;
		start = lowerValue.indexOf(left);
		if(start == -1){
			return "";
		}
		// The closing quote is searched for after the opening pattern. Example: "( 1.2 NAME 'Foo'
		// )" finds "name '" at 6, the closing quote at 15, and returns "Foo".
		end = lowerValue.indexOf(right, start + left.length());
		if(end == -1){
			return "";
		}
		return value.substring(start + left.length(), end);
	}

	// append a string to the end of a file, but make sure there is no blank line between content and the appended string
	public static void appendFile(String fileName, String content)throws IOException{
		// A missing file is created first, so the read below works and the content becomes the
		// file's first line.
		File file = new File(fileName);
		if(file.exists() == false){
			file.createNewFile();
		}
		
		String lastLine = "";
		
		// The whole file is held in memory as lines, because FileWriter truncates the file before
		// it is written again.
		BufferedReader in = new BufferedReader( new FileReader(file));
		String line;
		ArrayList list  = new ArrayList(100);
		while( (line = in.readLine()) != null){
		  list.add(line);
		  lastLine = line;
		}
		in.close();

		PrintWriter out = 
		 new PrintWriter(
		  new BufferedWriter(
		   new FileWriter(file)
		  )
		 );
		
		for(int i=0; i<list.size(); i++){
		  out.println((String) list.get(i));
		}
		// A blank separator line is written only when the last existing line is not blank.
		// Example: old content "a" gives "a", an empty line, then the content; old content "a"
		// followed by an empty line gives no extra blank. An empty file gets no separator.
		if(lastLine.trim().length() != 0){
		  out.println();
		}
		out.println(content);
		out.close();
	}
	
	// keep only properties whose key starts with prefix
	public static Properties includeProperty(Properties props, String prefix){
		// Only the table's own keys are enumerated; entries that exist only as defaults are not
		// copied. Matching is case-sensitive.
		Properties result = new Properties();
		Enumeration e = props.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			if(key.startsWith(prefix)){
				result.setProperty(key, props.getProperty(key));
			}
		}
		return result;
	}
	
// exclude property start wiht prefix
	public static Properties excludeProperty(Properties props, String prefix){
		// Same filtering as includeProperty with the test reversed. An empty prefix matches every
		// key and so gives an empty result.
		Properties result = new Properties();
		Enumeration e = props.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			if(!key.startsWith(prefix)){
				result.setProperty(key, props.getProperty(key));
			}
		}
		return result;
	}
	
	// replace every occurrence of oldStr in s with newStr
	public static String replaceStr(String s, String oldStr, String newStr){
		return replaceStr(s, oldStr, newStr, false);
	}

	public static String replaceStr(String s, String oldStr, String newStr, boolean isIgnoreCase){
		// A null or empty search string would match at every position, so the input is returned
		// unchanged.
		if((oldStr == null) || (oldStr.length() == 0)){
			return s;
		}
		// A null replacement turns the call into deleting every occurrence.
		if(newStr == null){
			newStr = "";
		}
		int lastIndex = 0;
		int index = 0;
		while(true){
			if(isIgnoreCase){
				// With isIgnoreCase, the search runs on lower-cased copies, but the splice below
				// is applied to the original string, so text outside the matches keeps its case.
				index = s.toLowerCase().indexOf(oldStr.toLowerCase(), lastIndex);
			}
			else{
				index = s.indexOf(oldStr, lastIndex);
			}
			if(index == -1){
				break;
			}
			s = s.substring(0,index) + newStr + s.substring(index+oldStr.length());
			// The search resumes after the inserted text, so a replacement that contains oldStr is
			// not replaced again. Example: replaceStr("aXb", "X", "XX") gives "aXXb" and stops.
			lastIndex = index + newStr.length();
		}
		return s;
	}
	
	// given a file name str and a start position string
	// substract the content from the start position to the end of file
	public static String getLastRecord(String fileName, String startString) throws IOException{
	    String str = null;
		File file = new File(fileName);
		if(file.exists() == false){
			throw new FileNotFoundException();
		}
		BufferedReader in = new BufferedReader(new FileReader(file));
		// The buffer is sized from the file length in bytes, and the file is read with one read
		// call.
		char[] chars = new char[(int) file.length()];
		in.read(chars);
		in.close();
		str = new String(chars);
		
		int index = 0;
		// A null or blank start string returns the whole file, trimmed.
		if(startString == null || startString.trim().length() == 0){
			index = 0;
		}
		else{
			// The last occurrence is used, so the returned text is the final record when the
			// marker repeats. A missing marker is reported as an IOException.
			index = str.lastIndexOf(startString);
			if(index == -1){
				throw new IOException("file content error");
			}
		}
		str = str.substring(index).trim();
		return str;
	}
	
	// write the current build date and version to the file
	public static void writeCompleteFile(String fileName) throws IOException{
		// Writes the "build" and "version" keys. retrieveOldBuild reads the "build" key back later
		// to compare builds.
		Properties props = new Properties();
		props.setProperty("build", ServerVersion.getCurrentBuildDate());
		props.setProperty("version", ServerVersion.getCurrentNumericVersionString());
		ExtProperties.store(props, fileName, false);
	}
	
	// retrive old build from the file
	public static String retrieveOldBuild(String fileName) throws IOException{
		// Returns null when the file has no "build" key. A missing file throws
		// FileNotFoundException.
		Properties props = new Properties();
		String oldBuild = null;
		
		FileInputStream in = new FileInputStream(fileName);
		props.load(in);
		
		in.close();
		oldBuild = props.getProperty("build");
		return oldBuild;
	}
	
	// compare two build dates, first parm is an earlier time, second parm is current time
	public static boolean before(String time1, String time2) throws Exception{
		// The current build is parsed first. When it is null, the result is true without parsing
		// time1.
		GregorianCalendar c2 = getCalendarFromBuild(time2);
		if(c2 == null){
			System.out.println("invalid build date: " +	time2);
			return true;
		}
		return before(time1, c2);
	}
		

	/**
	 * Strictly earlier: equal build times give false.
	 */
	public static boolean before(String time1, Calendar c2) throws Exception{
		GregorianCalendar c1 = getCalendarFromBuild(time1);
		if(c1 == null){
			System.out.println("invalid build date: " +	time1);
			return true;
		}
		else{
			return c1.before(c2);
		}
	}
	
	// parse a build date of the form "day month date hh:mm:ss year"
	// throws if buildDate is invalid
	public static GregorianCalendar getCalendarFromBuild(String buildDate) throws Exception{
		// Month names are matched by prefix, so the month token may be abbreviated. Example: "Jan"
		// and "JANUARY" both match index 0 after lower-casing.
		String[] monthes = new String[12];
		monthes[0] = "january";
		monthes[1] = "february ";
		monthes[2] = "march";
		monthes[3] = "april";
		monthes[4] = "may";
		monthes[5] = "june";
		monthes[6] = "july";
		monthes[7] = "august";
		monthes[8] = "september";
		monthes[9] = "october";
		monthes[10] = "november";
		monthes[11] = "december";
		
		String monthStr;
		int month;
		int date;
		String time;
		StringTokenizer st = new StringTokenizer(buildDate, " ");
		
		// The expected form has five tokens separated by spaces: weekday, month, day, hh:mm:ss,
		// year. An extra token, such as a time zone, ahead of the year makes parseInt throw.
		st.nextToken(); // skip day of week
		monthStr = st.nextToken().toLowerCase(); // get month as string
		// A month token that matches no name leaves the month as January rather than failing.
		month = 0; // initialize
		for (int i=0; i<monthes.length; i++) {
			// The first name that starts with the token wins. Calendar months are 0-based, which
			// is why the array index is used directly.
			if(monthes[i].startsWith(monthStr)){
				month = i;
				break;
			}
		}
		date = Integer.parseInt(st.nextToken());
		time = st.nextToken();
		StringTokenizer st2 = new StringTokenizer(time, ":");
		int hour = Integer.parseInt(st2.nextToken());
		int minute = Integer.parseInt(st2.nextToken());
		int second = Integer.parseInt(st2.nextToken());
		// Fewer tokens than expected throw NoSuchElementException; non-numeric fields throw
		// NumberFormatException. Either one reaches the caller.
		int year = Integer.parseInt(st.nextToken());
		return new GregorianCalendar(year, month, date, hour, minute, second);
	}

	// encrypt or decrypt a string
	public static String encrypt(String str){
		 // A new handler is created from the factory on every call. The reverse operation is
		 // decrypt.
		 ObscureFactory obscureFactory = ObscureFactory.getInstance();
	     IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
	     return obscureHandler.obscure(str);
	}
	
	/**
	 * Reverses encrypt by using a handler from the same factory.
	 */
	public static String decrypt(String str){
		 ObscureFactory obscureFactory = ObscureFactory.getInstance();
	     IObscure obscureHandler = (IObscure) obscureFactory.createHandler();
	     str = obscureHandler.unobscure(str);
	     return str;
	}
	
	
	// check the os name
	public static boolean osIsWindows() {
		// The test is case-sensitive and looks for "Windows" anywhere in os.name. A JVM without
		// os.name would throw NullPointerException here.
		String os = System.getProperty("os.name");
		if(os.indexOf("Windows") != -1){
			return true;
		}
		return false; 
	}

	public static void restoreShortcuts() throws Exception{
		restoreShortcuts(BSConfig.getHomedir()+"/bin/shortcuts");
	}

	public static void restoreShortcuts(String srcDir) throws Exception{
		// On any platform other than Windows the method does nothing.
		if(osIsWindows() == false){
		 return;
		}

		// The shortcut target is found relative to user.home by going up one level to the "All
		// Users" profile. A second copy goes to "All Users.WIN2000" only when that folder exists.
		String userHome=System.getProperty("user.home");
		if(userHome==null){
			System.out.println("user home is not defined, shortcuts is not copied over");
			return;
		}else{
			//walk up a level from 'username' to 'All Users'
			copy(srcDir, userHome+"/../All Users/Start Menu/Programs");
			File file = new File(userHome+File.separator+"../All Users.WIN2000");
			if (file.exists()) {
				copy(srcDir, userHome+"/../All Users.WIN2000/Start Menu/Programs");
			}
		}
	}
	
	// copy files/dirs from source to destination
	// if source is a directory, its contents are copied recursively into destination
	public static void copy(String source, String destination) throws IOException{
		// A missing source is reported as an IOException before any destination directory is
		// created.
		File src = new File(source);
		if(!src.exists()) {
			throw new IOException("Exception: " + source + " does not exist");
		}
		if(src.isDirectory()) {
			File des = new File(destination);
			// The destination directory is created even when the source directory is empty, so
			// empty directories are copied too.
			des.mkdirs();
			File cs;
			File[] fileList = src.listFiles();
			for(int i=0;i<fileList.length;i++) {
				cs = fileList[i];
				String fileName = cs.getName();
				// The recursion uses each child's canonical path as the source and keeps the
				// child's plain name for the destination, so the tree shape is kept.
				copy(cs.getCanonicalPath(),destination+File.separator+fileName);
			}
		}else {
			copyFile(source, destination);
		}
	}
	
	public static void copy(File srcFile, File desFile) throws Exception{
		copy(srcFile.getAbsolutePath(), desFile.getAbsolutePath());
	}

	// copy a file only if the destination does not exist yet
	public static void copyIfNotExist(String source, String destination) throws Exception{
		File file = new File(destination);
		if(file.exists() == false){
			copyFile(source, destination);
		}
	}
	
	// copy one file over to the other
	private static void copyFile(String source, String destination) throws IOException{
		// this is needed to create the destination dirs accordingly
		File file = new File(destination);
		// Parent directories of the destination are created first so the file can be written at
		// any depth. A destination with no parent component would make getParentFile return null.
		File dir =  file.getParentFile();
		dir.mkdirs();
		if(new File(source).exists()){
			file.createNewFile();
		}
		
		File srcFile = new File(source);
		// A missing source is only printed and the method returns. The caller copy() has already
		// checked existence, but copyIfNotExist has not.
		if(!srcFile.exists()) {
			System.out.println("file: " + srcFile.getAbsolutePath() + " not exist");
			return;
		} else {
            // check if the file is the same file
            if(getMyCanonical(source).equals(getMyCanonical(destination))) {
				return;
			}
		}
		// When the source and destination resolve to the same canonical path, the method returns
		// above. This check runs before this point because deleting the destination would then
		// delete the source.
		File desFile = new File(destination);
		if(desFile.exists()) {
			// The old destination is deleted because RandomAccessFile in "rw" mode does not
			// truncate. Without the delete, a longer old file would keep its trailing bytes.
			desFile.delete();
		}
		RandomAccessFile in = 
		  new RandomAccessFile(source, "r");
		RandomAccessFile out = 
		  new RandomAccessFile(destination, "rw");
		// Bytes are copied unchanged in CHUNK_SIZE blocks until read returns -1, so binary files
		// are copied exactly.
		byte[] bytes = new byte[CHUNK_SIZE];
		int c = 0;
		while((c = in.read(bytes))>=0) {
			out.write(bytes,0, c);
		}
		in.close();out.close();
	}
	
	// delete file or direcroties recursively
	public static void deleteFile(File file){
		SetupUtils.deleteFile(file, null);
	}

	// delete file or direcroties recursively
	public static void deleteFile(String fileName) {
		SetupUtils.deleteFile(new File(fileName));
	}

	// delete file or direcroties recursively, skipping paths that start with an entry of v
	public static void deleteFile(File file, Vector v){
		// A missing path is ignored, so deleting the same path twice is harmless.
		if(file.exists() == false) {
			return;
		}
		if(file.isDirectory()) {
			// Children are deleted first, depth-first, so that the directory is empty by the time
			// its own delete runs below.
			File fileList[] = file.listFiles();
			if(fileList.length > 0){
				for(int i=0;i<fileList.length;i++){
					SetupUtils.deleteFile(fileList[i], v);
				}
			}
		}
		try {
			// The exclusion test compares the canonical path by plain string prefix, so the
			// entries in v must be in getMyCanonical form. An excluded child stays, which makes
			// the delete of its parent directories fail; that failure is only logged.
			if(v != null){
				String excludeFile = null;
				String path = getMyCanonical(file);
				for(Enumeration e = v.elements(); e.hasMoreElements();){
					excludeFile = (String) e.nextElement();
					if(path.startsWith(excludeFile)){
						return;
					}
				}
			}
			// A false result, such as for a directory that still has excluded or locked content,
			// is not an error here. It is only printed when debugging.
			if(file.delete()) {// this is when to delete directory
				if(isDebug){
					System.out.println(file + " successfully deleted");
				}
			}
			else {
				if(isDebug) 
					System.out.println("failed to delete " + file);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * set value of the key for a file
	 * Note: do not support vector situation
	 *
	 **/
	public static void setValue(String fileName, String key, String value, boolean bAddIfNotExist){
		try{
			if(key == null){
				System.out.println("key is null");
				return;
			}
			if((fileName == null) || (fileName.trim().length() == 0)){
				System.out.println("invalid fileName");
				return;
			}
			
			// Both key and value are trimmed. A null value therefore throws here, and the
			// exception is caught and printed below.
			key = key.trim();
			value = value.trim();
			
			boolean isFound = false;
	
			String keyLowCase = key.toLowerCase();
			
			StringBuffer sb = new StringBuffer(500);
			File file = new File(fileName);
			if(file.exists()){
				BufferedReader in = new BufferedReader(new FileReader(file));
				String s;
				while(true){
					s = in.readLine();
					if(s == null){
						break;
					}
	
					// Matching is done on a trimmed, lower-cased copy, so leading spaces and the
					// case of the key do not prevent a match.
					String line = s.trim().toLowerCase();
					
					if(line.startsWith(keyLowCase)){
						// head is the leading whitespace of the original line, so indentation is
						// kept when the line is rewritten.
						String head = s.substring(0, s.length() - line.length());
						// The "=" must come right after the key, ignoring spaces. That stops key
						// "foo" from matching a line such as "foobar=1".
						String remain = line.substring(key.length()).trim();
						if(remain.startsWith("=")){
							isFound = true;
							// Every matching line is rewritten in the form key=value, using the
							// caller's spelling of the key. Example: line "  Foo = x" with key
							// "foo" and value "y" becomes "  foo=y".
							s = head + key + "=" + value;
						}
					}
						
					sb.append(s).append(EOL);
				}
				in.close();
				if((isFound == false) && (bAddIfNotExist)){
					sb.append(key).append("=").append(value).append(EOL);
				}
			}
			else{
				file.createNewFile();
			}
			
			PrintStream out = new PrintStream (
					 new BufferedOutputStream(
					  new FileOutputStream(fileName)
					 )
					);
			// println adds one more line terminator after the buffer, which already ends with EOL,
			// so each rewrite leaves the file ending in a blank line.
			out.println(sb.toString());
			out.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Unlike setValue, this parses the file as a Java properties file, so comments and formatting
	 * are left to ExtProperties.store. The file must already exist.
	 */
	public static void setProperty(String fileName, String key, String value) throws IOException{
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(fileName);
		props.load(in);
		in.close();
		props.setProperty(key, value);
		// true is passed as the isKeepOldValue flag, which differs from writeCompleteFile.
		ExtProperties.store(props, fileName, true);
	}


	public static String getMyCanonical(String path) throws IOException{
		File file = new File(path);
		return getMyCanonical(file);
	}

	// canonical path with any remaining ".." segments resolved by hand,
	// and separators converted to the platform style.
	public static String getMyCanonical(File file) throws IOException{
		// A failure to get the canonical path is printed and turned into "". Callers that compare
		// paths then see an empty string, not an exception.
		String path = null;
		try {
			path = file.getCanonicalPath();
		}catch(Exception e){
			// this should not happen, report it and return an empty path.
			System.out.println("exception generated by getting canonical path of " + file.getAbsolutePath());
			e.printStackTrace();
			return "";
		}

		// now process the path
		path = path.replace('\\','/');
		StringTokenizer st = new StringTokenizer(path, "/");

		Vector v = new Vector(10);
		while(st.hasMoreTokens()){
			String token = st.nextToken();
			// Each ".." removes the segment before it. Example: "/a/b/../c" gives the segments a,
			// c.
			if(token.trim().equals("..")){
				v.removeElementAt(v.size()-1);
			}else{
				v.add(token);
			}
		}
		
		StringBuffer sb = new StringBuffer(50);
		
		// The root slash is lost when tokenizing, so it is added back. A Windows drive path such
		// as "C:/x" starts with the drive segment instead.
		if(path.startsWith("/")){
			sb.append("/");
		}
		for(Enumeration e = v.elements(); e.hasMoreElements();){
			sb.append((String) e.nextElement()).append("/");
		}
		// Removes the separator added after the last segment.
		sb.deleteCharAt(sb.length()-1);
		path = sb.toString();
		
		// On Windows the separators are turned back into backslashes, so results from this method
		// can be compared as strings on the same platform.
		if(osIsWindows() == true){
			path = path.replace('/','\\');
		}
		return path;
	}

	
	// check if there is a file's name in a vector;
	public static boolean containsFileName(Vector v, String fileName) throws IOException{
		// Both names are canonicalized on every comparison, and the match ignores case, so
		// "Lib/A.jar" and "lib/a.jar" count as the same file.
		for(Enumeration e = v.elements(); e.hasMoreElements();){
			if(getMyCanonical((String) e.nextElement()).equalsIgnoreCase(getMyCanonical(fileName))){
				return true;
			}
		}
		return false;
	}
	
	// list all the items in a hash table
	public static void listHashtable(Hashtable ht, String title){
		// All keys are cast to String, and each value is cast to String when it is printed, so the
		// table must hold only strings.
		String[] keys = new String[ht.size()]; 
		int i = 0;
		for(Enumeration e = ht.keys(); e.hasMoreElements();){
			keys[i++] = ((String) e.nextElement()); 
		}
		// Keys are sorted so the listing order is stable from run to run.
		Arrays.sort(keys);
		System.out.println("\n\n========= " + title + " =============");
		System.out.println(ht.getClass().getName());
		for(i = 0; i < keys.length; i++){
			System.out.print(keys[i]);
			System.out.println("=" + (String) ht.get(keys[i]));
		}
	}

	public static int getLayoutType(){
		// Reads -Dvalvatia.layoutType and defaults to 0. A non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(System.getProperty("valvatia.layoutType", new Integer(0).toString()));
	}

	public static int getHttpType(){
		// Reads -Dvalvatia.httpType and defaults to 0. The value is compared against the
		// Constants.HTTP_* codes elsewhere in this class.
		return Integer.parseInt(System.getProperty("valvatia.httpType", new Integer(0).toString()));
	}

	public static boolean getIsWebApp(){
		// Returns true unconditionally.
		return true;
	}
	
	/**
	 * A missing or unreadable file is printed and leaves props unchanged.
	 */
	public static void appendProperty(Properties props, String fileName){
		try{
			FileInputStream in = new FileInputStream(fileName);
			Properties oldProps = new Properties();
			oldProps.load(in);
			in.close();
			appendProperty(props, oldProps);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// append old properties into props, if do not exist
	public static void appendProperty(Properties props, Properties oldProps){
		// Existing keys in props win: only keys absent from props are copied from oldProps.
		for(Enumeration e= oldProps.keys(); e.hasMoreElements();){
			String key = (String) e.nextElement();
		    if(props.containsKey(key) == false){
		    	props.setProperty(key, oldProps.getProperty(key));
		    }
		}
	}
	
	// get the parent dir of the fileName
	public static String getParentDirPath(String fileName){
		File file = new File(fileName);
		// Returns null when fileName has no parent component, such as a bare file name.
		return file.getParent();
	}
	
	/**
	 * get value of the key from a file
	 * Note: do not support vector situation
	 * return null if error happens or the expected key is not found.
	 *
	 **/
	public static String getValue(String fileName, String key, boolean isIgnoreCase){
		// A null or blank key returns null without opening the file.
		if((key == null) || (key.trim().length() == 0)){
			return null;
		}
		key = key.trim();
		try{
			String value = null;
			
			String commentPrefix;
			// The comment marker follows the platform's script convention: lines starting with
			// "rem" (in any case) on Windows, or "#" elsewhere, are skipped.
			if(osIsWindows()){
				commentPrefix = "rem";
			}
			else{
				commentPrefix = "#";
			}
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line;
			while(true){
				line = in.readLine();
				
				if(line == null){
					break;
				}
				line = line.trim();
				if(line.toLowerCase().startsWith(commentPrefix)){
					continue;
				}
				int index = -1;
				if(isIgnoreCase){
					// The key may appear anywhere in the line, not only at its start. Example:
					// "set JAVA_HOME=x" with key "JAVA_HOME" gives remain "=x" and so the value
					// "x".
					index = line.toLowerCase().indexOf(key.toLowerCase());
				}
				else{
					index = line.indexOf(key);
				}
				if(index == -1){
					continue;
				}
				String remain = line.substring(index + key.length());
				remain = remain.trim();
				if(remain.startsWith("=")){
					// Reading continues after a match, so when the key is set more than once, the
					// last assignment in the file is returned.
					value = remain.substring(1).trim();
				}
			}
			in.close();
			return value;
		}
		catch(Exception e){
			return null;
		}
	}
	
	public static String getClassPath(String line){
		String cp = " -classpath ";
		// The short flag " -cp " is rewritten to " -classpath " first so one search handles both
		// spellings. The surrounding spaces must be present.
		line = replaceStr(line, " -cp ", cp, true);
		int index = line.indexOf(cp);
		if(index == -1){
			return null;
		}
		// The text after the flag is scanned for the first space that lies outside double quotes,
		// because that space ends the classpath argument.
		line = line.substring(index + cp.length()).trim();
		// find the first space that is not inside quotes
		int spacePos = line.indexOf(" ");
		while(spacePos != -1 && spacePos < line.length()){
			int occurs = countString(line.substring(0, spacePos), "\"");
			// An even number of quotes before the space means the space is outside quotes.
			// Example: for "\"a b.jar\";c.jar Main", the space inside the quotes follows one quote
			// and is skipped; the space after c.jar follows two quotes, so the result is "\"a
			// b.jar\";c.jar".
			if(occurs/2*2 == occurs){
				break;
			}
			spacePos = line.indexOf(" ", spacePos+1);
		}
		// With no space outside quotes, the classpath runs to the end of the line.
		if(spacePos == -1){
			spacePos = line.length();
		}
		return line.substring(0, spacePos);	
	}

	/**
	 * Counts occurrences that do not overlap, by cutting the string after each match.
	 */
	private static int countString(String parent, String child){
		int occurs = 0;
		while( ((parent.length() > 0) )&&(parent.indexOf(child) != -1)){
			occurs++;
			parent = parent.substring(parent.indexOf(child) + child.length());
		}
		return occurs;
	}

	public static boolean isQuoted(String str){
		// null counts as quoted, so smartQuote passes null through unchanged. A lone "\"" also
		// counts as quoted, since it both starts and ends with a quote.
		if(str == null){
			return true;
		}
		if(str.startsWith("\"") && str.endsWith("\"")){
			return true;
		}
		return false;
	}
	
	// if it contains space, then quote it
	public static String smartQuote(String str){
		// The quoted check is done before trimming, so " \"a b\" " is not seen as quoted. It is
		// trimmed and then wrapped in a second pair of quotes.
		if(isQuoted(str)){
			return str;
		}
		// The string is trimmed even when it needs no quotes. Example: " a b " becomes "\"a b\"",
		// while " ab " becomes "ab".
		str = str.trim();
		if(str.indexOf(" ") != -1){
			str = "\"" + str + "\"";
		}
		return str;
	}

	public static void dumpStringArray(String[] arr){
		for(int i=0; i<arr.length; i++){
			System.out.println(arr[i]);
		}
		System.out.println();
	}
	
	public static void addFileToZip(ZipOutputStream zos, String fileName, String base) throws IOException{
		// Both the file and the base are canonicalized so that cutting off base.length()
		// characters leaves a path relative to base.
		fileName = getMyCanonical(fileName);
		base = getMyCanonical(base);
		File file = new File(fileName);
		// Directory contents are added before the directory's own entry, so a directory's entry
		// follows its contents in the archive.
		if(file.isDirectory()){
			File[] files = file.listFiles();
			for(int i=0; i<files.length; i++){
				addFileToZip(zos, files[i].getAbsolutePath(), base);
			}

			// Entry names use "/" and have leading slashes removed, as zip entries expect relative
			// forward-slash paths.
			String entryName = file.toString().substring(base.length());
			
			entryName = entryName.replace('\\','/');
			if((base != null) && (base.trim().length() > 0)){
				while(true){
					if( (entryName.length() > 0) && (entryName.startsWith("/"))){
						entryName = entryName.substring(1);
						continue;
					}
					break;
				}
			}
			if(isVerbose){
				System.out.println("entry name = " + entryName);
			}
			// The base directory itself produces an empty name and gets no entry.
			if(entryName.length() == 0){
				return;
			}
			// A trailing "/" marks the entry as a directory, so ZipEntry.isDirectory is true for
			// it when the archive is read back.
			ZipEntry je = new ZipEntry(entryName + "/"); 
			zos.putNextEntry(je);
			zos.closeEntry();
		}
		else{
			byte[] buf = new byte[CHUNK_SIZE];
			// A file is expected to lie under base. Otherwise the substring gives a wrong name or
			// throws StringIndexOutOfBoundsException.
			String entryName = fileName.substring(base.length());

			entryName = entryName.replace('\\','/');
			if((base != null) && (base.trim().length() > 0)){
				while(true){
					if( (entryName.length() > 0) && (entryName.startsWith("/"))){
						entryName = entryName.substring(1);
						continue;
					}
					break;
				}
			}
			// do not want to have this file in the archive
			if(entryName.endsWith("META-INF/MANIFEST.MF")){
				return;
			}
			if(isVerbose){
				System.out.println("entry name = " + entryName);
			}
			ZipEntry zipEntry = new ZipEntry(entryName);
			if(isVerbose){
				System.out.println("fileName="+fileName);
			}
			FileInputStream fin = new FileInputStream(fileName);
			BufferedInputStream in = new BufferedInputStream(fin);
			// putNextEntry closes any entry that is still open, so the previous file's entry is
			// finished here. The caller must close the ZipOutputStream.
			zos.putNextEntry(zipEntry);
			int len;
			while( (len = in.read(buf)) >= 0){
				zos.write(buf, 0, len);
			}
			in.close();
		}
	}
	
	public static void unzip(String fileName, String base) throws FileNotFoundException, IOException{ 
		// Every entry is extracted under base in the archive's own order. The zip file is not
		// closed if an entry throws.
		ZipFile zipFile = new ZipFile(fileName); 
		for(Enumeration e = zipFile.entries(); e.hasMoreElements(); ){
			ZipEntry je = (ZipEntry) e.nextElement(); 
			unzip(zipFile, je, base);
		}
		zipFile.close();
	}
	
	public static void unzip(ZipFile zipFile, ZipEntry je, String base) throws FileNotFoundException, IOException{
		String fileName = je.getName();
		// Names that do not start with the platform separator are resolved under base. Zip entry
		// names use "/", so on Windows this test does not see them as absolute.
		if(!fileName.startsWith(File.separator)){
			fileName = base.trim() + File.separator + fileName;
		}
		File targetFile = new File(fileName);
		// The resolved target is checked with canonical paths. A name that leads outside base, for
		// example through "..", is rejected with IOException before anything is written.
		if(!isInsideDir(targetFile, new File(base.trim() + File.separator))){
			throw new IOException("zip entry " + je.getName() + " resolves outside of " + base);
		}
		boolean wasDebug = isDebug;
		// Debug output is switched off so the deleteFile calls below do not log for each entry. It
		// is switched back on at the end only if the method finishes without an exception.
		isDebug = false;
		if(! je.isDirectory() ) { // this is a file
			// An existing file at the target is deleted first. If it is a directory, its whole
			// tree goes. Parent directories are created only when the target did not exist.
			if(targetFile.exists()){ // if it exists
				SetupUtils.deleteFile(targetFile);// then delete it.
			}
			else{ 
				File parentDir = targetFile.getParentFile();
				if(parentDir.exists() == false){
					parentDir.mkdirs();
				}
			}
			FileOutputStream fos = new FileOutputStream(targetFile.getAbsolutePath());
			byte[] buf = new byte[CHUNK_SIZE];
			InputStream is = zipFile.getInputStream(je);
			int bytesWritten = 0;
			// Reading stops once the entry's declared uncompressed size has been written. Each
			// pass fills the buffer until it is full or the stream ends.
			while(bytesWritten < je.getSize() ) {
				int len = 0;
				int off = 0;
				while(off < buf.length) {
					if( ( len = is.read(buf,off,buf.length-off) ) < 0) break;
					off += len;
				}
				fos.write(buf,0, off);
				bytesWritten += off;
			}
			is.close();
			fos.close();
			// The entry's stored time is applied as the file's modification time when the archive
			// has one.
			if(je.getTime() != -1){
				targetFile.setLastModified(je.getTime());
			}
		}
		else{ // dealing with directory
			// A plain file in the way of a directory entry is removed so the directory can be
			// created.
			if(targetFile.isFile()){ // if there is a file with the same name, then delete it
			  SetupUtils.deleteFile(targetFile);
			}
			if(!targetFile.exists()){
				targetFile.mkdirs(); // only create the directory if directory does not exists.
			}
		}
		isDebug = wasDebug;
	}
	
	// check that file resolves to dir itself or a path below it
	private static boolean isInsideDir(File file, File dir) throws IOException{
		// Canonical paths resolve ".." and symbolic links before comparing, so "base/../x" is seen
		// as outside base.
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// A separator is added to the prefix so that a sibling such as "/opt/appX" does not count
		// as inside "/opt/app".
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.equals(dirPath) || filePath.startsWith(prefix);
	}
	
	// insert the strToInsert to the beginning of the file
	public static void insertStrToFile(String strToInsert, String fileName) throws IOException{
		File file = new File(fileName);
		String s = "";
		if(file.exists()){
			// The old content is read as raw bytes in the platform's default charset before
			// FileWriter truncates the file.
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] bytes = new byte[(int)in.length()];
			in.read(bytes);
			in.close();
			s = new String(bytes);
		}
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
		writer.println(strToInsert);
		// The inserted text goes on its own line, then the old content. One blank line is added at
		// the end when there was old content.
		if(s.length() > 0){
			writer.println(s);
			writer.println();
		}
		writer.close();
	}
	
	// get the tagged data by a path and attributes
	// for example, path="install/runtime/service"
	//              attrs = {"name", "version"}
	//              values= {"bs/bar", "1.1.1.1}
	public static TaggedData getTdByPathAndAttributes(TaggedData td, String path, String[] attrs, String[] values){
		// Empty segments are dropped, so "a//b" and "/a/b/" split the same way as "a/b".
		StringTokenizer st = new StringTokenizer(path, "/");
		Vector vec = new Vector();
		while(st.hasMoreTokens()){
			vec.addElement(st.nextToken());		
		}
		return getTdByPathAndAttributes(td, vec, attrs, values);
	}

	// base data is any element in the tree
	// return the first TaggedData whose path contains a path. note it does not
	// have to leaf node
	// return null if not found.
	public static TaggedData getTdByPathAndAttributes(TaggedData td, Vector paths, String[] attrs, String[] values){
		if(td == null){
			return null;
		}
		// no path
		if(paths.size() == 0){
			return null;
		}
		// only one path, downward is end
		if(paths.size() == 1){
			// Only the last path element is compared with a node name. Earlier elements only set
			// how deep the search goes below td, so td's own name is never checked when there is
			// more than one element.
			if(td.getName().equals(paths.get(0)) == false){
				return null;
			}
			else{
				boolean isFound = true;
				// Every listed attribute must equal its value at the same index, so attrs and
				// values must be the same length. An empty attrs array matches any node with the
				// right name.
				for(int i=0; i<attrs.length; i++){
					if(td.getAttribute(attrs[i]).equals(values[i]) == false){
						isFound = false;
					}
				}
				if(isFound == true){
					return td;
				}
				else{
					return null;
				}
			}
		}
		else{
			TaggedData[] children = td.getChildrenElementNodes();
			// The path is cloned before removing its head so the caller's vector, and the
			// siblings' searches, keep the full path.
			Vector newPaths = (Vector) paths.clone();
			newPaths.remove(0);
			if(children == null){
				return null;
			}
		
			// The search is depth-first and returns the first child subtree that matches, in
			// document order.
			for(int i=0; i<children.length; i++){
				TaggedData node = getTdByPathAndAttributes(children[i], newPaths, attrs, values);
				if(node != null){
					return node;
				}
			}
		}
		return null;
	}
	
	// get the tagged data by a path and text
	// for example, path="install/runtime/service"
	//              text = "bs/bar"
	public static TaggedData getTdByPathAndText(TaggedData td, String path, String text){
		StringTokenizer st = new StringTokenizer(path, "/");
		Vector vec = new Vector();
		while(st.hasMoreTokens()){
			vec.addElement(st.nextToken());		
		}
		return getTdByPathAndText(td, vec, text);
	}

	// base data is any element in the tree
	// return the first leaf TaggedData at the path whose text matches
	// return null if not found.
	public static TaggedData getTdByPathAndText(TaggedData td, Vector paths, String text){
		if(td == null){
			return null;
		}
		// no path
		if(paths.size() == 0){
			return null;
		}
		// only one path, downward is end
		if(paths.size() == 1){
			// Unlike the attribute search, the match must be a leaf element. Its text must equal
			// text exactly, with no trimming and with case counted.
			if((td.getChildrenElementNodes().length == 0) 
		       && (td.getName().equals(paths.get(0))) 
		       && (td.getText().equals(text))
		    ){
			return td;
			}
			else{
				return null;
			}
		}
		else{
			TaggedData[] children = td.getChildrenElementNodes();
			Vector newPaths = (Vector) paths.clone();
			newPaths.remove(0);
			if(children == null){
				return null;
			}
		
			for(int i=0; i<children.length; i++){
				TaggedData node = getTdByPathAndText(children[i], newPaths, text);
				if(node != null){
					return node;
				}
			}
		}
		return null;
	}
		
	public static String getJdkPath(Properties installProps) throws IOException{
		String jdkPath = null;
		
		// The system property wins. Otherwise the location comes from the server chosen by
		// valvatia.httpType. A candidate counts only if bin/java (java.exe on Windows) exists
		// under it; failing that, the running JVM's home is tried. The result is "" rather than
		// null.
		jdkPath = System.getProperty("valvatia.methods.compiler", "").trim();
		
		if((jdkPath == null) || (jdkPath.length() == 0)){
			if(getHttpType() == Constants.HTTP_WEBLOGIC){
				// For WebLogic, the first entry of bea.home whose name starts with "jdk" (in any
				// case) is used, in the order that listFiles returns. A missing bea.home property
				// makes new File throw NullPointerException.
				File beaHome = new File(installProps.getProperty("bea.home"));
				File[] files = beaHome.listFiles();
				for(int i=0; i < files.length; i++){
					if((files[i].getName().toLowerCase().startsWith("jdk"))){
						jdkPath = getMyCanonical(files[i]);
						break;
					}
				}
			}
			else if(getHttpType() == Constants.HTTP_WEBSPHERE){
				jdkPath = getMyCanonical(WasUtils.getHome()+"/java");
			}
			else if(getHttpType() == Constants.HTTP_IPLANET){
				jdkPath = getMyCanonical(IasUtils.getHome()+"/usr/java");
			}
		}

		// A candidate counts only if a java launcher exists in its bin directory. Otherwise it is
		// dropped and the running JVM is tried instead.
		if((jdkPath != null) && (jdkPath.trim().length() != 0)){
			// now check if java.exe exists
			String javaPath = null;
			if(osIsWindows()){
				javaPath = jdkPath + "/bin/java.exe";
			}
			else{
				javaPath = jdkPath + "/bin/java";
			}
			File file = new File(javaPath);
			if(file.exists()){
				return getMyCanonical(jdkPath);
			}
			else{
				jdkPath = null;
			}
		}

		// With no accepted candidate, the answer comes from getJdkRuntimePath, which itself
		// returns "" on failure.
		if(jdkPath == null || jdkPath.trim().length() == 0){
			jdkPath = getJdkRuntimePath();
			if(jdkPath == null || jdkPath.trim().length() == 0){
				return "";
			}
			else{
				return jdkPath.trim();
			}
		}
		
		// Reached only when a non-empty candidate passed none of the branches above.
		return "";
	}

	public static String getJdkRuntimePath() throws IOException{
		String jdkPath = "";
		String jrePath = System.getProperty("java.home", "");
		File file1 = new File(jrePath);
		if(file1.exists()){
			// java.home usually points to the jre folder inside a JDK, so its parent is tried as
			// the JDK root. A stand-alone JRE has no java launcher there and gives "".
			jdkPath = jrePath + "/..";
			String javaPath = null;
			if(osIsWindows()){
				javaPath = jdkPath + "/bin/java.exe";
			}
			else{
				javaPath = jdkPath + "/bin/java";
			}
			File file = new File(javaPath);
			if(file.exists()){
				return getMyCanonical(jdkPath);
			}
			else{
				return "";
			}
		}
		else{
			return "";
		}
	}

	public static String getCompilerPath(Properties installProps) throws Exception{
		// The compiler is looked for only in the bin directory of the JDK chosen by getJdkPath. ""
		// means no JDK was found or that JDK has no javac.
		String jdkPath = getJdkPath(installProps);
		if((jdkPath == null) || (jdkPath.trim().length() == 0)){
			return "";
		}
		String compilerPath = null;
		if(osIsWindows()){
			compilerPath = jdkPath+File.separator+"bin"+File.separator
					+"javac.exe";
		}
		else{
			compilerPath = jdkPath+File.separator+"bin"+File.separator
					+"javac";
		}
		File file = new File(compilerPath);
		if(file.exists()){
			return compilerPath;
		}else{
			return "";
		}	
	}

	public static void globalreplace(String fileName, String oldStr, String newStr){
		try{
			// The replacement is done line by line, so an oldStr that spans a line break is never
			// matched.
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			StringBuffer sb = new StringBuffer();
			String s;
			while(true){
				s = in.readLine();
				if(s == null){
					break;
				}
				String str = replaceStr(s, oldStr, newStr);
				if(str != null){
					sb.append(str).append(EOL);
				}
			}
			in.close();
			
			PrintStream out = new PrintStream (
					 new BufferedOutputStream(
					  new FileOutputStream(fileName)
					 )
					);
			// The file is rewritten with EOL endings, and println adds one more blank line at the
			// end. Any failure is only printed.
			out.println(sb.toString());
			out.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static String grep(String fileName, String substr){
		File file = new File(fileName);
		BufferedReader in = null;
		try{
			in =  new BufferedReader(new FileReader(file));
			String line;
			// Returns the first line that contains substr, case-sensitive. Null means no match or
			// a read error.
			while((line = in.readLine()) != null){
				if(line.indexOf(substr) != -1){
					in.close();
					in = null;
					return line;
				}
			}
		}
		catch(IOException e){
			if(isDebug){
				e.printStackTrace();
			}
		}
		finally{
			// Closes the reader on every path. After an early return, in is already null, so it is
			// not closed twice.
			if(in != null){
				try{
				  in.close();
				}
				catch(IOException ee){}
				in=null;
			}
		}
		return null;
	}


	// remove (not rename) lines that start with "head"
	// if head is empty, then match any string.
	public static int removeLineStartsWith(String fileName, String head){
		// An empty tail matches every line, so only the head decides which lines are removed.
		return removeLine(fileName, head, "");
	}
	
	/**
	 * An empty head matches every line, so only the tail decides which lines are removed.
	 */
	public static int removeLineEndsWith(String fileName, String tail){
		return removeLine(fileName, "", tail);
	}
	
	public static int removeLineStartsWith(File file, String head){
		return removeLine(file, head, "");
	}
	
	public static int removeLineEndsWith(File file, String tail){
		return removeLine(file, "", tail);
	}

	/**
	 * return 0: no error 
	 *        -1: error while processing the file
	 *        -2: file does not exist
	 */
	public static int removeLine(String fileName, String head, String tail){
		// -2 is returned before opening the file, so it tells a missing file apart from a read or
		// write failure (-1).
		File file = new File(fileName);
		if(file.exists() == false){
			return -2;
		}
		else{
			return removeLine(file, head, tail);
		}
	}

	/**
	 * return 0: no error 
	 *        -1: error while processing the file
	 */
	public static int removeLine(File file, String head, String tail){
		try{
			BufferedReader in;
			String line;
			in =  new BufferedReader(new FileReader(file));
			ArrayList list = new ArrayList(1000);
			while((line = in.readLine()) != null){
				String str = line.trim();
				// A line is dropped only when its trimmed form both starts with head and ends with
				// tail. Kept lines are written back untrimmed.
				if((str.endsWith(tail)==false)||
				   (str.startsWith(head)==false)){
			  		list.add(line);
				}
			}
			in.close();
			PrintWriter out = 
			 new PrintWriter(
			  new BufferedWriter(
			   new FileWriter(file))
			 );
			for(int i=0; i<list.size(); i++){
			  out.println((String) list.get(i));
			}
			out.close();
			return 0;
		}
		catch(Exception e){
			if(isDebug){
				e.printStackTrace();
			}
			return -1;
		}
	}
	
	public static String getTimeStr(){
		// Every separator is ".", giving year.month.day.hour.minute.second.millis. Example: month
		// 3 is written as "03" and 7 milliseconds as "007".
		String daySeperator=".";
		String timeSeperator=".";
		String dayTimeSeperator=".";
		StringBuffer sb = new StringBuffer(20);
		Calendar calendar = new GregorianCalendar();
		sb.append(calendar.get(Calendar.YEAR));
		sb.append(dayTimeSeperator);
		// Calendar.MONTH is 0-based, so 1 is added to give the calendar month number.
		sb.append(to2 (calendar.get(Calendar.MONTH)+1));
		sb.append(daySeperator);
		sb.append(to2(calendar.get(Calendar.DATE)));
		sb.append(daySeperator);
		sb.append(to2(calendar.get(Calendar.HOUR_OF_DAY)));
		sb.append(timeSeperator);
		sb.append(to2(calendar.get(Calendar.MINUTE)));
		sb.append(timeSeperator);
		sb.append(to2(calendar.get(Calendar.SECOND)));
		sb.append(timeSeperator);
		sb.append(to3(calendar.get(Calendar.MILLISECOND)));
		return sb.toString();
	}
	
	public static String getMethodClasspath(Properties installProps)throws IOException{
		String classpath = "";
		// ${valvatia.rootDirectory} is left unexpanded here, and entries are joined by
		// path.separator.
		classpath+="${valvatia.rootDirectory}/javacLibs/servlet.jar";
		classpath+=System.getProperty("path.separator");
		classpath+="${valvatia.rootDirectory}/javacLibs/jdbc2_0-stdext.jar";
		classpath+=System.getProperty("path.separator");
		classpath+="${valvatia.rootDirectory}/classes" ;
		// The server-specific classpath is appended after the three fixed entries, chosen by
		// valvatia.httpType. Other http types get only the fixed entries.
		if(getHttpType() == Constants.HTTP_WEBLOGIC){
			classpath += System.getProperty("path.separator");
			classpath += new WlUtils(installProps).getMethodClasspath();
		}else if(getHttpType() == Constants.HTTP_WEBSPHERE){
			classpath += System.getProperty("path.separator");
			classpath += WasUtils.getMethodClasspath();
		}else if(getHttpType() == Constants.HTTP_IPLANET){
			classpath += System.getProperty("path.separator");
			classpath+="${valvatia.rootDirectory}/lib";
			classpath += System.getProperty("path.separator");			
			classpath += IasUtils.getMethodClasspath();
		}
		return classpath;
	}
	
	/**
	* get ldsPassword for a ldap server
	* if cluster.properties cannot be read,
	* empty string is returned.
	*/
	public static String getLdsPassword(){
		// The password is stored encrypted in cluster.properties and returned decrypted.
		String ldsPass = "";
		Properties props=new Properties();
		File file=new File(Constants.CONFIGDIR+File.separator
							+"cluster.properties");
		try{
			FileInputStream in = new FileInputStream(file);
			props.load(in);
			// If the stream fails here, the IOException skips close() and the method returns "".
			ldsPass=decrypt(props.getProperty("valvatia.directory.access.LDSPass"));
			in.close();
			return ldsPass;
		}
		catch (IOException e){
			return "";
		}
	}
	
	public static boolean isNewInstall(){
		File file = new File(Constants.compfile_name);
		// The result is simply whether the file at Constants.compfile_name exists.
		boolean isNew = file.exists();
		if(isDebug){
			System.out.println("is new install: " + isNew);
		}
		return isNew;
	}
	
	// remove a string prefix recursively
	public static String removePrefix(String str, String prefix){
		// Null and blank input is returned as it is.
		if(str == null || str.trim().length() == 0){
			return str;
		}
		
		// Removes the prefix again and again. Example: removePrefix("///a", "/") gives "a".
		while(str.startsWith(prefix)){
			str = str.substring(prefix.length(), str.length());
		}
		return str;
	}
	
	// remove a string postfix recursively
	public static String removePostfix(String str, String postfix){
		if(str == null || str.trim().length() == 0){
			return str;
		}
		
		// Removes the postfix again and again from the end. Example: removePostfix("a.tmp.tmp",
		// ".tmp") gives "a".
		while(str.endsWith(postfix)){
			str = str.substring(0, str.length()-postfix.length());
		}
		return str;
	}

	public static String[] getPathTree(String path){
		// StringTokenizer skips empty tokens, so a leading separator is dropped. Example: "/a/b"
		// gives {"a", "b"}.
		StringTokenizer st = new StringTokenizer(path, File.separator);
		int tokens = st.countTokens();
		String[] tree = new String[tokens];
		for(int i=0; i<tokens; i++){
			tree[i] = st.nextToken();
		}
		return tree;
	}
	
	public static String getRelativePath(String base, String path){
		String[] baseTree = getPathTree(base);
		String[] pathTree = getPathTree(path);
		int i;
		// i ends at the length of the common leading part of the two paths.
		for(i=0; i<baseTree.length && i<pathTree.length; i++){
			if(baseTree[i].equals(pathTree[i]) == false){
				break;
			}
		}
		StringBuffer sb = new StringBuffer();
		// One ".." for each remaining base segment, then the remaining path segments. Example:
		// base "/a/b/c" and path "/a/d" give "../../d".
		for(int j=i; j<baseTree.length; j++){
			sb.append("..").append(File.separator);
		}
		for(int j=i; j<pathTree.length; j++){
			sb.append(pathTree[j]).append(File.separator);
		}
		// Removes the trailing separator. Equal paths give "".
		if(sb.length() >= File.separator.length()){
			sb.delete(sb.length()-File.separator.length(), sb.length());
		}
		return sb.toString();
	}  
	
	/*
	 * get a property
	 * return 
	 *       value for that property, or the default value if not found.
	 */
	public static String getProperty(String fileName, String key) throws IOException{
		return getProperty(fileName, key, null);
	}
	
	public static String getProperty(File file, String key) throws IOException{
		return getProperty(file, key, null);
	}
	
	public static String getProperty(String fileName, String key, String defaultValue) throws IOException{
		File file = new File(fileName);
		return getProperty(file, key, defaultValue);
	}
	
	/*
	 * get a property
	 * return 
	 *       value for that property, or the default value if not found.
	 */
	public static String getProperty(File file, String key, String defaultValue) throws IOException{
		Properties props = new Properties();
		// The file must exist, otherwise FileNotFoundException. defaultValue is returned only when
		// the key is absent.
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		return props.getProperty(key, defaultValue);
	}
	
	/*
	 * append a value as prefix+N to a properties file, unless the value is already there,
	 * return 
	 *       -2, if the file is not found, 
	 * 		  0: if no error is detected
	 */
	public static int appendKeyInProps(String fileName, String prefix, String value,
			int baseIndex) throws Exception{
		if(isVerbose){
			System.out.println("\n\n\n=========== enter appendKeyInProps ===========");
		}
		File file = new File(fileName);
		if(file.exists() == false){
			return -2;
		}
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(file);
		props.load(in);
		in.close();
		
		// Starting at baseIndex - 1 makes the first generated key prefix+baseIndex when no
		// numbered keys exist yet.
		int max = baseIndex - 1;
		String key;
		boolean found = false;
		for(Enumeration e = props.keys(); e.hasMoreElements(); ){
			key = (String) e.nextElement();
			// The value is looked for under any key, not only those with the prefix. Once it is
			// found, the scan stops and no key is added.
			if(props.getProperty(key, "").equals(value)){
				found = true;
				break;
			}
			if(key.startsWith(prefix)){
				try{
					// Keys whose suffix is not an integer are skipped. Example: with prefix "lib",
					// keys lib3 and lib7, and baseIndex 1, max becomes 7 and the new key is
					// "lib8".
					int index = Integer.parseInt(key.substring(prefix.length()));
					if(index > max){
						max = index;
					}
				}
				catch(Exception ee){
					if(isDebug){
						ee.printStackTrace();
					}
				}
			}
		}
		if(found == false){
			props.setProperty(prefix + new Integer(max+1).toString(), value);
		}
		// The file is stored again even when the value was already present.
		ExtProperties.store(props, fileName, false);
		return 0;
	}
	
	public static void setupInstallTimeStamp() throws IOException{
		Properties props = new Properties();
		//now set up installTS
		//if valvatia.server.type and valvatia.settings.installTS = "", then set up valvatia.props
		//other wise, nothing will be done to valvatia.props
		if(isFirstTimeInstall()){
			props.setProperty("valvatia.settings.installTS", LicenseUtils.getCurrentTimeStamp());
		}
		// Stored with the keep-old flag set. When this is not the first install, an empty
		// Properties object is passed.
		ExtProperties.store(props, Constants.bowstreetprops_path, true);
		// The configuration is reset after the write so later BSConfig reads see the new values.
		BSConfig.reset();
	}

	public static boolean isFirstTimeInstall(){
	   	// An install counts as first-time only when both the server type and the install timestamp
	   	// are blank.
	   	String str = BSConfig.getProperty("valvatia.server.type", "").trim();
		String str1 = BSConfig.getProperty("valvatia.settings.installTS", "").trim();
		if((str.length() == 0) && (str1.length() == 0)){
			return true;
		}
		else{
			return false;
		}
	}
	
	// the layer below only create if not exist
	public static void createFile(String fileName) throws IOException{
		File file = new File(fileName);
		createFile(file);
	}
	
	/**
	* Create file from absoluted path. First create its parent dirs, if they do not exist.
	*/
	public static void createFile(File file) throws IOException{
		// getParentFile returns null for a bare relative name. Missing parent directories are
		// created before the file.
		File parent = file.getParentFile();
		if(parent.exists() == false){
			parent.mkdirs();
		}
		if(file.exists() == false){
			file.createNewFile();
		}
	}
	
	public static void verifyInstallType(int installType)throws Error{
		BSConfig.getProperty("asdf");
    	try{
    		// Type 2 requires the deployment license; types 3 and 4 require the development
    		// license. Other types are not checked.
    		if(installType == 2){
				if(LicenseUtils.isDeploymentEnabled("Factory") == false){
					throw new Error("license is not enabled for deployment");
				}
    		}
    		else if((installType == 4) || (installType == 3)){
				if(LicenseUtils.isDevelopmentEnabled("Factory") == false){
					throw new Error("license is not enabled for development");
				}
			}
		}
		catch(Exception ee){
			// Only Exceptions are caught. The Errors thrown above for a disabled license pass
			// through with their own messages, while a failure inside the license checks becomes
			// the generic "invalid license" Error.
			if(isDebug){
				ee.printStackTrace();
			}
			String confDir = BSConfig.getHomedir()+File.separator+"config";
			try{
				confDir = getMyCanonical(confDir);
			}
			catch(Exception e){
				// eat the exception
			}
			throw new Error("The license is invalid. Please verify that you put the right licenses.xml in " +
							confDir + ", then run setup again.");
		}
	}
	
	public static boolean isTrailVersion()throws Error{
		BSConfig.getProperty("asdf");
    	try{
			// Returns false only when deployment is enabled for "Factory". A failure during the
			// check becomes an Error instead of a result.
			if(LicenseUtils.isDeploymentEnabled("Factory")){
				return false;
			}
			else{
				return true;
			}
		}
		catch(Exception ee){
			if(isDebug){
				ee.printStackTrace();
			}
			String confDir = BSConfig.getHomedir()+File.separator+"config";
			try{
				confDir = getMyCanonical(confDir);
			}
			catch(Exception e){
				// eat the exception
			}
			ee.printStackTrace();
			throw new Error("The license is invalid. Please verify that you put the right licenses.xml in " +
							confDir + ", then run setup again.");
		}
	}
	
	public static boolean isLegalVersion()throws WebAppRuntimeException{
		BSConfig.getProperty("asdf");
		// Exceptions from the license check are not caught here. They reach the caller as
		// WebAppRuntimeException or unchecked exceptions.
		License license = LicenseUtils.verifyFactoryLicense();
		if(license != null){
			return true;
		}
		else{
			return false;
		}
	}
	
	public static boolean hasLicenseForPortal(){
		try{
			// Any exception during the check is treated as having no Portal license.
			License license = LicenseUtils.verifyLicense("Portal");
			if(license != null){
				return true;
			}
			else{
				return false;
			}
		}
		catch(Exception e){
			return false;
		}
	}
	
	// no duplicate in path, obsolete jar files are removed
	protected static String noDuplicatesInPath(String path1, String path2) throws IOException{
		if(path1 == null){
			path1 = "";
		}
		if(path2 == null){
			path2 = "";
		}
		path1 = Port.deQuoteFilename(path1);
		path2 = Port.deQuoteFilename(path2);
		
		// These names are compared with each classpath entry's lower-cased file name, without its
		// directory.
		Vector obsoleteLibs = new Vector();
		obsoleteLibs.add("xml.jar");
		obsoleteLibs.add("jsdk.jar");
		obsoleteLibs.add("ldap.jar");
		obsoleteLibs.add("providerutil.jar");
		obsoleteLibs.add("jndi.jar");
		
		
		// Entries from path1 come first, then new entries from path2, each kept in first-seen
		// order. Duplicates are found by canonical path, ignoring case.
		StringTokenizer st = new StringTokenizer(path1, File.pathSeparator);
		Vector lib = new Vector();
		while(st.hasMoreTokens()){
			String fileName = st.nextToken().trim();
			if(containsFileName(lib, fileName) == false){
				lib.addElement(fileName);
			}
		}
		
		st = new StringTokenizer(path2, File.pathSeparator);
		while(st.hasMoreTokens()){
			String fileName = st.nextToken().trim();
			if(containsFileName(lib, fileName) == false){
				lib.addElement(fileName);
			}
		}
		
		File file = null;
		StringBuffer sb = new StringBuffer(200);
		for(Enumeration e = lib.elements(); e.hasMoreElements();){
			String fileName = (String) e.nextElement();
			file = new File(fileName);
			// Example with ":" as the separator: path1 "a.jar:lib/xml.jar" and path2 "a.jar:b.jar"
			// give "a.jar:b.jar".
			if(obsoleteLibs.contains(file.getName().toLowerCase()) == false){
        		sb.append(fileName).append(File.pathSeparator);
			}
			else{
				if(isDebug){
					System.out.println(fileName + "is removed from classpath");
				}
        	}
		}
		//remove the last pathSeparator
		if(sb.length() > 0){
			// File.pathSeparator is one character, so deleting one character removes the final
			// separator.
			sb.deleteCharAt(sb.length()-1);
		}
		return Port.quoteFilename(sb.toString());
	}
	
	public static TaggedData getTaggedData(String fileName) throws IOException{
		try{
			File file = new File(fileName);
			// The FileNotFoundException thrown here is caught below and, like any parse error,
			// rethrown as an IOException naming the file.
			if(file.exists() == false){
				throw new FileNotFoundException(fileName + " does not exist");
			}
			TaggedData td = new TaggedData();
			FileInputStream in = new FileInputStream(file);
			td.setFromInputStream(in);
			in.close();
			in = null;
			return td;
		}
		catch(Exception e){
			throw new IOException("failed to load xml file: " + fileName);
		}
	}
	
	
	public static boolean isFileExists(String fileName){
		if(fileName == null){
			return false;
		}
		fileName = fileName.trim();
		File file = new File(fileName);
		// Directories give false.
		if((file.exists() == true) && (file.isFile() == true)){
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean isDirExists(String dirName){
		if(dirName == null){
			return false;
		}
		dirName = dirName.trim();
		File file = new File(dirName);
		if((file.exists() == true) && (file.isDirectory() == true)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	* load property files. close the stream.
	*/
	public static Properties loadPropertyFile(String fileName) throws IOException{
		Properties props = new Properties();
		InputStream in = null;
		try{
			in = new FileInputStream(fileName);
			props.load(in);
		}
		finally{
			// The stream is always closed, and a failure to close it is ignored. A failure to load
			// is still passed to the caller.
			if(in != null){
				try{
					in.close();
				}
				catch(IOException e){
				}
				in=null;
			}
		}
		return props;
	}

	public static String loadTextFile(String fileName)throws IOException{
		RandomAccessFile in = new RandomAccessFile(fileName, "r");
		// The whole file is read with one read call into a buffer of the file's length, and
		// decoded with the default charset.
		byte[] bytes = new byte[(int)in.length()];
		in.read(bytes);
		in.close();
		return new String(bytes);
	}
	
	public static void deleteFileVerbose(String fileName, InstallLogger logger){
		File file = new File(fileName);
		if(file.exists()){
			// Not recursive: a directory is deleted only when it is empty. The outcome is logged
			// only when isDebug is set.
			boolean isDeleted = file.delete();
			if(isDebug){
				if(isDeleted){
					logger.writeLogEntry(InstallLogger.TYPE_INFO, file.getAbsolutePath() + " is deleted");
				}else{
					logger.writeLogEntry(InstallLogger.TYPE_WARN, file.getAbsolutePath() + " is not deleted");
				}		
			}
		}
	}
	
	/**
	* indent the string by putting 4 spaces.
	*/
	public static String indent(String str){
		try{
			BufferedReader in = new BufferedReader(new StringReader(str));
			StringWriter out = new StringWriter(50);
			String line = null;
			// readLine accepts \n, \r or \r\n, and each line is written back with EOL, so the line
			// endings are made uniform.
			while((line = in.readLine()) != null){
				out.write(INDENT_STR + line);
				out.write(EOL);
			}
			String result = out.toString();
			// The final EOL is removed when the input did not end with a line break. Example:
			// "a\nb" becomes "    a" + EOL + "    b".
			if(!str.endsWith("\r") && !str.endsWith("\n") && (result.length() >= EOL.length())){
				result = result.substring(0, result.length()-EOL.length());
			}
			return result;
		}
		catch(Exception e){
			return str;
		}
	}

	/**
	* Convert the first char of a string to upper case 
	*/
	public static String CapFirstChar(String str){
		if(str == null){
			return str;
		}
		// The string is trimmed before the first character is capitalized, so the result never has
		// leading or trailing spaces.
		str = str.trim();
		if(str.length() < 1){
			return str;
		}
		str = str.substring(0,1).toUpperCase() + str.substring(1);
		return str; 
	}
	
	/**
	* formatting a string, putting in space char until the string at least reach size
	*/
	public static String makeSureSize(String str, FontMetrics fm, int size){
		if(fm == null){
			return str;
		}
		if(str == null){
			return str;
		}
		// Pads with spaces until the width in pixels, as measured by fm, is at least size.
		while(fm.stringWidth(str) < size){
			str+=" ";
		}
		return str;		
	}
	
	public static String to2(int i){
		// Pads to two digits: 5 gives "05"; 10 and above are unchanged.
		return (i < 10) ? ("0"+i) : Integer.toString(i);
	}

	public static String to3(int i){
		String str = Integer.toString(i);
		// Pads to three digits for milliseconds: 7 gives "007", 42 gives "042".
		if(i<10){
			return "00"+str;
		}
		else if(i < 100){
			return "0"+str;
		}else{
			return str;
		}
	}
	
	public static boolean isWsad(){
		String str = System.getProperty("valvatia.install.isWsad");
		// An explicit valvatia.install.isWsad system property decides the result, whatever the
		// http type.
		if(str != null){
			return (new Boolean(str)).booleanValue();
		}
		
		if(getHttpType() != Constants.HTTP_WEBSPHERE){
			return false;
		}
		
		try{
			// Otherwise, for WebSphere, the result is true only when the canonical home
			// directory's parent folder is named exactly "Web Content".
			File file = new File(getMyCanonical(BSConfig.getHomedir()));
			file = file.getParentFile();
			if(file.getName().equals("Web Content")){
				return true;
			}
			else{
				return false;
			}
		}catch(IOException e){
			return false;
		}
	}
	
	public static String getFileContent(String fileName) throws IOException{
		RandomAccessFile in = new RandomAccessFile(fileName, "r");
		// Same single read into a buffer of the file's length, decoded with the default charset,
		// as loadTextFile.
		byte[] bytes = new byte[(int) in.length()];
		in.read(bytes);
		in.close();
		return new String(bytes);
	}
	
	public static void setFileContent(String fileName, String str) throws IOException{
		File file = new File(fileName);
		// The old file is deleted first because "rw" mode does not truncate. A shorter new content
		// would otherwise leave old bytes at the end.
		if(file.exists() == true){
			file.delete();
		}
		RandomAccessFile out = new RandomAccessFile(fileName, "rw");
		// writeBytes keeps only the low byte of each char, so characters above 255 are not written
		// faithfully.
		out.writeBytes(str);
		out.close();
	}
	
	/**
	* return the header an xml file is starting with: the xml tag,
	* followed by the dtd tag if there is one.
	*/
	public static String getXmlComment(String fileName) throws IOException{
		String str = getFileContent(fileName);
		if(str == null){
			return "";
		}
		String xmlTag;
		String dtdTag;
		String head = "";
		int start, end;

		// remove leading white space
		str = trimWhiteSpace(str);

		// The declaration is recognized only when "<?xml " starts the content after leading
		// whitespace. Otherwise "" is returned.
		if(str.toLowerCase().startsWith("<?xml ")){
			end = str.indexOf("?>");
			if(end > 0){
				end += 2;
				xmlTag = str.substring(0,end);
				head += xmlTag;
				str = trimWhiteSpace(str.substring(end));
				// The DOCTYPE is taken only if it starts before the first ">" that follows the
				// declaration. A comment or other tag in between means no DOCTYPE is returned.
				start = str.toUpperCase().indexOf("<!DOCTYPE ");
				end = str.indexOf(">");
				if((start >= 0) && (end >= 0) && (start < end)){
					end ++;
					dtdTag = str.substring(start, end);
					head += EOL + dtdTag;
				}
			}
		}
		return head;
	}
	
	/**
	* remove white space
	*/
	public static String trimWhiteSpace(String str){
		// Only space, tab, \n and \r are stripped, from both ends.
		while((str != null) && (str.length() != 0) &&
			  ((str.startsWith(" ")
			    || str.startsWith("\t")
			    || str.startsWith("\n")
			    || str.startsWith("\r")))){
			str = str.substring(1);
		}
	    	
		while((str != null) && (str.length() != 0) &&
			  ((str.endsWith(" ")
			    || str.endsWith("\t")
			    || str.endsWith("\n")
			    || str.endsWith("\r")))){
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	
	/*
	* Save Xml file, with the comment inserted at the beginning
	*/
	public static void SaveXmlFile(String fileName, IXml td, String comment) throws IOException{
		// The XML is written first. A non-blank comment is then added at the top by rewriting the
		// file through insertStrToFile.
		FileWriter out = new FileWriter(fileName);
		td.writeXml(out);
		out.close();
		out = null;
		if((comment != null) && (comment.trim().length() > 0)){
			insertStrToFile(comment, fileName);
		}
	}
	
	public static void printStack(){
		System.out.println("");
		try{
			// Prints the current call stack through a thrown and caught exception, without
			// interrupting the caller.
			throw new Exception("this is the stack");
		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println("");
		}
	}
}
