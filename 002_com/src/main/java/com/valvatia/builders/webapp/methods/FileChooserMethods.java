package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This is a bean class to contain the application methods supporting the custom HTML file chooser.
 */
public class FileChooserMethods
{
	/**
	 * Cache a value to the location of the HTML content directory.
	 */
	private static final String HTML_DIR = BSConfig.getHtmlRootDir();

	/**
	 * A "filter" flag which can be set when constructing the list of files. If true, only
	 * directories will be returned. If false, both files and directories will be returned.
	 */
	private boolean m_bDirectoriesOnly  = false;

	/**
	 * The depth to get the directory and files listing.  0 means only the starting directory should be looked at.
	 */
	private int m_depth = 0;

	/**
	 * Returns the XML representing the "style" type information used by the tree object
	 * displaying the files and directories.
	 *
	 * @param imgClosed  The image displayed as a closed tree folder
	 * @param imgOpen    The image displayed as an open tree folder
	 * @param imgLeaf    The image displayed as a file in the folder
	 */
	public IXml initTreeStyle(WebAppAccess pi, String imgClosed, String imgOpen, String imgLeaf)
	{
		String images = "<Images>" +
					    "<OpenedNodeImage>"+pi.getURLMapper().getStaticContentURL(imgOpen, null)+"</OpenedNodeImage>" +
					    "<ClosedNodeImage>"+pi.getURLMapper().getStaticContentURL(imgClosed, null)+"</ClosedNodeImage>" +
					    "<LeafNodeImage>"+pi.getURLMapper().getStaticContentURL(imgLeaf, null)+"</LeafNodeImage>"+
					    "</Images>";

		String style = "<TreeStyle>"+
					   "<DefaultNodeStyle><FileChooser>true</FileChooser></DefaultNodeStyle>"+
					   "<NodeStyle>"+
					   "<TagName>Directory</TagName>"  +
					   "<Caption>path^Name</Caption>"+
					   "<Data>default^nodeNamePath</Data>"+
					   "<ItemList listtype=\"include\">"+
					   "<Item nodename=\"File\" />"+
					   "<Item nodename=\"Directory\" />"+
					   "</ItemList>"+
					   images+
					   "</NodeStyle>"+
					   "<NodeStyle>"+
					   "<TagName>File</TagName>"+
					   "<Caption>path^Name</Caption>"+
					   "<Data>default^nodeNamePath</Data>"+
					   "<ItemList listtype=\"include\">"+
					   "</ItemList>"+
					   images+
					   "</NodeStyle>"+
					   "</TreeStyle>";

		return XmlUtil.safeParseXml(style);
	}


	/**
	 * Returns the XML representing the application tree. Stores this XML in a web app
	 * variable for later reference. It is important to store this XPath as it is
 	 * later used to construct Xpath's into this instance.
	 * This one gets the initial display tree for the XML tree control
	 *
	 * @param id			the unique id for this tree
	 */
	public IXml initTreeData(WebAppAccess pi, String id)
	{
		IXml xmlFiles = null;
		xmlFiles = (IXml)pi.processAction(id+"DoFileDataFetch");

		// Finally, store the constructed XML data in a well-known location.
		// This is important to do because it is used later when constructing
		// and Xpath into this data structure when the user makes a selection.
		pi.getVariables().setXml(id+"FileChooserTreeData", xmlFiles);

		return xmlFiles;
	}

	/**
	 * Returns the XML representing the application tree.
	 * This one gets the entire data for the tree.
	 *
	 * @param startingDir	The fully qualified folder name where to start the file listing.
	 * @param filter		The name of the filter class - this reference must resolve to an
	 *            			implementation of the java.io.FilenameFilter interface.
	 */
	public IXml fetchTreeData(WebAppAccess pi, String startingDir, String filter, String depth)
	{
		IXml xmlFiles = null;

		try
		{
			// Is there a "built-in" filter?
			m_bDirectoriesOnly = false;
			if (filter != null && filter.endsWith("FilterDirectories"))
				m_bDirectoriesOnly = true;

			m_depth = Integer.parseInt(depth);

			if (startingDir.equals("/"))
				startingDir = HTML_DIR;

			// Convert the input value to a file object
			File fullPath = getFile(startingDir);


			File startFile = new File(startingDir);
			xmlFiles = getFileListing(fullPath, startFile, filter);

			return xmlFiles;
		}
		catch(Exception e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * Converts a linux style address to a file object.
	 *
	 * @param svalue	The address representing the file we want to return. This value is usually
	 *            		relative to the HTML root directory.
	 */
	public static File getFile(String svalue)
	{
		File fullPath = new File(svalue);
		if (!(fullPath.isAbsolute() && fullPath.exists()))
		{
			// Either it wasn't already a fully qualified address or some other problem
			// we assume its's just a file so prepend the default directory path
			String rootDir = BSConfig.getHtmlRootDir();
			char lastChar = rootDir.charAt(rootDir.length()-1);

			// Remove the trailing slash char if needed
			if (lastChar == '/' || lastChar == '\\')
				rootDir = rootDir.substring(0, rootDir.length()-1);

			if (!(svalue.startsWith("/") || svalue.startsWith("\\")))
				rootDir = rootDir + File.separator;

			svalue = rootDir + svalue;

			fullPath = new File(svalue);
		}

		if (!fullPath.exists())
			throw new WrappedException(new FileNotFoundException(StringUtil.printf(Messages.getString("FileChooserMethods.file_not_found"), svalue)), Messages.getString("FileChooserMethods.invalid_start_dir"));

		return fullPath;
	}

	/**
	 * Constructs an XML document structure based on a filename path.
	 *
	 * @param path	The path from which to calculate the xml structure. This is always
	 *          	based on the dataroot directory.
	 */
	private IXml pathToXml(String path)
	{
		IXml xmlPath = null;
		IXml node = null;

		String token = null;
		StringTokenizer strTokenizer = new StringTokenizer(path, File.separator);
		int count = 0;
		while (strTokenizer.hasMoreTokens())
		{
			count = count+1;
			token = strTokenizer.nextToken();

			IXml element = XmlUtil.create("Directory");
			element.addChildWithText("Name", token);

			if (node == null)
			{
				xmlPath = element;
				node = element;
			}
			else
			{
				node.addChildElement(element);
				node = element;
			}
		}

		return xmlPath;
	}

	/**
	 * Sorts and processes a list of files & directories into "File" and "Directory" elements of an XML document.
	 *
	 * @param fullPath	The full path of the directory in the file system.
	 * @param startDir	The name of the directory to return. This is *not* an Xpath.
	 *                  This means the path elements are delimited by
	 *                  system "File.separator".
	 * @param filter	The name of the filter class - this reference must resolve to an
	 *                  implementation of the java.io.FilenameFilter interface.
	 */
	private IXml getFileListing(File fullPath, File startDir, String filter)
	{
		IXml xmlPath = null;

		// Convert the starting point into an xml structure
		if (fullPath != null)
		{
			xmlPath = pathToXml(fullPath.getPath());
		}

		// Now go find the innermost directory node
		// so we can attach the object that will represent the files
		if (xmlPath != null)
		{
			// Get the root
			IXml innerNode = xmlPath;

			// Descend through the nested Directory elements (each follows its Name child)
			while (true)
			{
				IXml element = innerNode.getFirstChildElement();
				if (element != null)
					element = element.getNextSiblingElement();

				if (element == null)
					break;

				innerNode = element;
			}

			getDirectory(innerNode, fullPath, filter, 0);
			xmlPath = innerNode;
		}

		return xmlPath;
	}

	/**
	 * This steps through a list of files or sub-directorys to build an XML representation
	 * of the file system information
	 *
	 * @param xmlFiles		The current <directory> xml object we're working with
	 * @param fullPath		The full qualified filename of the current directory
	 * @param filter		The Java class name for the filename filter
	 */
	private void getDirectory(IXml xmlFiles, File fullPath, String filter, int depth)
	{
		if (depth > m_depth)
			return;

		// Prepare to filter the files or directories as needed.
		FilenameFilter filenameFilter = null;

		if (filter != null && filter.length() > 0)
		{
			// Create an instance of the fully qualified class name.
			filenameFilter = (FilenameFilter)DynamicClassLoader.getClassInstance(filter);
			if (filenameFilter == null)
			{
				throw new WrappedException(new ClassNotFoundException(filter));
			}
		}


		// Now get the list of files base on either a filtered list or just a list of all
		// files & directories for the given directory.
		File[] files = null;
		if (filenameFilter != null)
			files = fullPath.listFiles(filenameFilter);
		else
			files = fullPath.listFiles();
		
		if (files != null)
			Arrays.sort(files, new FileComparator());

		// Now walk the list of files
		for (int i=0; files != null && i < files.length; i++)
		{
			File file = files[i];

			// Create the child node
			if (file.isDirectory())
			{
				if (depth < m_depth) // directories are allowed in subdirectories
				{
					IXml xmlDir = XmlUtil.create("Directory");
					xmlDir.addChildWithText("Name", file.getName());
					xmlFiles.addChildElement(xmlDir);
					depth++;
					getDirectory(xmlDir, file, filter, depth);
					depth--;
				}
			}
			else
			{
				if (!m_bDirectoriesOnly)
				{
					IXml xmlFile = XmlUtil.create("File");
					xmlFile.addChildWithText("Name", file.getName());
					xmlFiles.addChildElement(xmlFile);
				}
			}
		}
	}	//	getDirectory

	/**
	 * Converts the name of the file selected in the file chooser tree into a valid Xpath.
	 * This is then passed to the Variable Chooser control to extract the proper Xml data and
	 * display it on the users web browser.
	 *
	 * @param value  	The normal path string delimited with "File.separator"
	 * @param filter    The name of the filter class - this reference must resolve to an
	 *                  implementation of the java.io.FilenameFilter interface.
	 */
	public Object convertToXpath(WebAppAccess pi, Object value, String filter, String id)
	{
		String newValue = null;

		if (value == null)
			return newValue;

		m_bDirectoriesOnly = false;

		// Is there a "built-in" filter?
		if (filter != null && filter.endsWith("FilterDirectories"))
			m_bDirectoriesOnly = true;

		// Fetch the parsed data structure which represents the files & directories.
		IXml xmlFiles = pi.getVariables().getXml(id+"FileChooserTreeData");

		// Now find the node that is associated with the selected value.
		IXml node = xmlFiles;
		if (node == null)
			return newValue;

		String token = null;
		String keyword = null;

		// Replace all slashes with the system separator (whatever that is)
		// and prepend the root name so we can tokenize the string.
		String path = value.toString().replace('/', File.separatorChar);
		path  = node.getText("Name") + File.separator + path;

		StringTokenizer strTokenizer = new StringTokenizer(path, File.separator);
		while (strTokenizer.hasMoreTokens())
		{
			token = strTokenizer.nextToken();

			if (strTokenizer.hasMoreTokens() || m_bDirectoriesOnly)
				keyword = "Directory";
			else
				keyword = "File";

			// First time through, no Xpath has been built yet
			if (newValue == null)
			{
				if (xmlFiles == null)
					return newValue;

				// The root element must match the first token
				IXml element = xmlFiles.findElement(keyword);
				if (element == null || !token.equals(element.getText("Name")))
					return newValue;

				newValue = keyword;
				node = element;
			}
			else
			{
				List children = node.getChildren();
				if (children != null)
				{
					boolean bFound = false;
		        	Iterator i = children.iterator();
		        	int iFile = 0;
		        	int iDirectory = 0;
		        	while (i.hasNext())
		        	{
		        		IXml element = (IXml)i.next();
		        		if ("File".equals(element.getName()) || "Directory".equals(element.getName()))
		        		{
							if (token.equals(element.getText("Name")))
							{
								keyword = element.getName();
								node = element;
								bFound = true;
								break;
							}

							if ("File".equals(element.getName()))
								iFile = iFile+1;

							if ("Directory".equals(element.getName()))
								iDirectory = iDirectory+1;
		        		}
		        	}

					if (!bFound)
						return newValue;

					if ("File".equals(keyword))
						newValue = newValue + "/File[" + iFile + "]";
					else					
						newValue = newValue + "/Directory[" + iDirectory + "]";
				}
			}
		}

		return newValue;
	}	//	convertToXpath

	/**
	 * A built-in filter method to find files exclusively matching
	 * the string pattern.
	 */
	public static class FilterModel implements FilenameFilter
	{
		/**
		 * Attempts to find and match the correct string pattern to ensure the file ends it
		 * the correct file type (ie. .model).
		 *
		 * @param dir  The directory of operation
		 * @param name The name of the file
		 * 
		 */
		@Override
		public boolean accept(File dir, String name)
		{
			int iDot = -1;

			try
			{
				File f = new File(dir, name);
				if (f.isDirectory())
					return true;
			}
			catch(Exception e)
			{
			}

			if (name == null)
				return false;

			iDot = name.lastIndexOf('.');
			if (iDot < 0 || iDot == name.length())
				return false;

			String ext = name.substring(iDot+1).toLowerCase();
			if ("model".equals(ext))
				return true;
			else
				return false;
		}	//	accept
	}	//	FilterModel

	/**
	 * A built-in filter that accepts only directories.
	 */
	public static class FilterDirectories implements FilenameFilter
	{
		/**
		 * Accepts the entry only if it is a directory.
		 *
		 * @param dir  The directory of operation
		 * @param name The name of the file
		 *
		 */
		@Override
		public boolean accept(File dir, String name)
		{
			try
			{
				File f = new File(dir, name);

				// Return true if it is a directory
				if (f.isDirectory())
					return true;
			}
			catch(Exception e)
			{
			}

			return false;
		}	//	accept
	}	//	FilterDirectories

	/**
	 * Sorts two File objects - directories always sort before files.
	 *
	 */
	class FileComparator implements java.util.Comparator
	{
		/**
		 * Compares the name of two file objects
		 *
		 * @param	o1 File object to compare
		 * @param	o2 File object to compare
		 * 
		 */
		@Override
		public int compare(Object o1, Object o2)
		{
			File f1 = (File)o1;
			File f2 = (File)o2;

			if((f1.isFile() && f2.isFile()) || (f1.isDirectory() && f2.isDirectory()))
				return f1.getName().compareTo(f2.getName());
			else if(f1.isDirectory() && f2.isFile())
				return -1;
			else
				return 1;
		}	//	compare
	}	//	FileComparator

}	//	FileChooserMethods
