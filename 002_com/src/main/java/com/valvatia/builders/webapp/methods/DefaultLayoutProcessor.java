/*
 * Loads HTML layout templates and merges layout data into them, driven by data-* marker attributes
 * on template elements and configuration attributes on a META element. The static factory parses a
 * template file, instantiates the processor class named on META (or this class), and calls init
 * with the template root and META. process then fills the target lists from the template and
 * handles each Name/Value/Style entry of the layout data. Depending on which list holds the name,
 * an entry wraps repeat elements in HTMLWRAPPER elements, records an attribute mapping, or names
 * or fills a target element. It then applies the default repeat and strips the target markers. The
 * template tree is changed in place, so init must come before process, and the lists and
 * attributeMappings persist on the instance.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionElement;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Default LayoutProcessor: reads template settings from the META attributes and rewrites the
 * template tree in process; subclasses reach the template, META and the helper methods through
 * protected members.
 */
public class DefaultLayoutProcessor implements LayoutProcessor
{
	/********************************************************
	  ************* CONSTANTS	
	 *********************************************************/
	public final static String	DATA_TARGET 							= "data-target";
	public final static String	DATA_TARGET_EXACT 						= "data-target-exact";
	public final static String	DATA_TARGET_ATTRIBUTE					= "data-target-attribute";
	public final static String	DATA_REPEAT_WRAPPER						= "data-repeat-wrapper";
	public final static String	DATA_REPEAT								= "data-repeat";
	public final static String	DATA_REPEAT_CHILD_WRAPPER				= "data-repeat-child-wrapper";
	public final static String	DATA_REPEAT_SIBLINGS_WRAPPER			= "data-repeat-siblings-wrapper";
	public final static String	DATA_TEMPLATE_NAME 						= "data-template-name";
	public final static String	DATA_TEMPLATE_NAME_ID 					= "data-template-name-id";
	public final static String	DATA_TEMPLATE_DESCRIPTION				= "data-template-description";
	public final static String	DATA_TEMPLATE_DESCRIPTION_ID			= "data-template-description-id";
	public final static String	DATA_TEMPLATE_IMAGE						= "data-template-image";
	public final static String	DATA_FIELD_STYLES						= "data-field-styles";
	public final static String	DATA_STYLESHEETS						= "data-stylesheets";
	public final static String	DATA_STYLESHEET_ROOT_CLASS_NAMES		= "data-stylesheet-root-class-names";
	public final static String	DATA_STYLE_PICKER_FILE_NAMES			= "data-style-picker-file-names";
	public final static String	DATA_CONTAINER_STYLE_PICKER_FILE_NAMES	= "data-container-style-picker-file-names";
	public final static String	DATA_BUNDLE_NAME						= "data-template-bundle-name";
	public final static String	DATA_DOJO_REQUIRES						= "data-dojo-requires";
	public final static String	DATA_JAVASCRIPT_FILES					= "data-javascript-files";
	public final static String	DATA_LAYOUT_PROCESSOR					= "data-layout-processor";
	public final static String	DATA_TEMPLATE_TYPE						= "data-template-type";
	public final static String	DATA_TEMPLATE_LINK_MAPPING_TYPE			= "data-template-link-mapping-type";

	/**
	 * Value suffixes rewritten in process: a value ending in "_LABEL" loses those six characters
	 * and gains "label", so "Email_LABEL" becomes "Emaillabel"; "_VALIDATION" is replaced the same
	 * way by "_ValidationError".
	 */
	private final static String	DATA_PAGE_LABEL_SUFFIX			= "label";
	private final static String	LABEL_SUFFIX					= "_LABEL";
	private final static String	DATA_PAGE_VALIDATION_SUFFIX		= "_ValidationError";
	private final static String	VALIDATION_SUFFIX				= "_VALIDATION";
	
	/**
	 * Repeat marker value meaning the wrapper name comes from the repeated part of the target
	 * element, not from a layout data entry.
	 */
	private final static String	DEFAULT					= "default";
	private final static String	NAME					= "name";
	
	/********************************************************
	  ************* INSTANCE VARIABLES	
	 *********************************************************/
	protected IXml htmlTemplate = null;
	/**
	 * META element of the template; its attributes hold the settings read by getListItems,
	 * getResourceString and the getters.
	 */
	protected IXml meta = null;
	protected boolean isDesignTime;
	/**
	 * Loaded on first use by getResourceString and kept for later calls.
	 */
	private ResourceBundle resourceBundle = null;
	/**
	 * Names per marker attribute, appended by buildTargetLists; process routes each entry by which
	 * of these lists contains its name.
	 */
	private List<String> dataTargets = new ArrayList<String>();
	private List<String> dataTargetsExact = new ArrayList<String>();
	private List<String> dataRepeat = new ArrayList<String>();
	private List<String> dataRepeatWrapper = new ArrayList<String>();
	private List<String> dataRepeatChildWrapper = new ArrayList<String>();
	private List<String> dataRepeatSiblingsWrapper = new ArrayList<String>();
	private List<String> dataTargetAttribute = new ArrayList<String>();
	/**
	 * Filled by process: key is the HTML attribute name from a data-target-attribute entry, value
	 * pairs the element's name attribute with the data value.
	 */
	private Map<String, SimpleNameValuePair> attributeMappings = new Hashtable<String, SimpleNameValuePair>();

	/********************************************************
	  ************* API	
	 *********************************************************/
	public static LayoutProcessor getLayoutProcessor(String template, boolean isDesignTime)
	{
    	// Resolves the template path against the HTML root directory; returns null when the parsed
    	// content has no META element, and wraps any failure, including an unloadable or wrong
    	// processor class, in WrappedException.
    	LayoutProcessor layoutProcessor = null;
    	File file = new File(BSConfig.getHtmlRootDir(), template);
    	FileReader reader = null;
    	try
    	{
    		reader = new FileReader(file);
			IXml templateContent = XmlUtil.parseHtml(reader);
			IXml meta = templateContent.findElement("META");
			if (meta != null)
			{
				String processorClass = meta.getAttribute(DATA_LAYOUT_PROCESSOR);
				// An empty data-layout-processor means this default class; otherwise the named
				// class is loaded dynamically and cast to LayoutProcessor.
				if (StringUtil.isEmpty(processorClass)) layoutProcessor = new DefaultLayoutProcessor();
				else layoutProcessor = (LayoutProcessor) DynamicClassLoader.getClassInstance(processorClass);
				// With no child element inside META, META is dropped and the whole document
				// becomes the template; otherwise META's first child becomes the root and stays
				// under META, which addRepeatWrapper relies on.
				if (meta.getFirstChildElement() == null) templateContent.removeChildElement(meta);
				else templateContent = meta.getFirstChildElement();
				layoutProcessor.init(templateContent, meta, isDesignTime);
			}
    	}
    	catch (Throwable e)
    	{
    		throw new WrappedException(e);
    	}
    	finally
      	{
      		// Failure while closing the reader is ignored so it cannot mask the result or an
      		// earlier exception.
      		if (reader != null) try {reader.close();} catch (IOException e) {
      		;
      		}
      	}
    	return layoutProcessor;
	}

	/**
	 * Get the list of templates.
	 * 
	 * @return A map of (key = template file name, value = name of the template).
	 */
	public static Map<String, String> getTemplates()
	{
		return getTemplates(null);
	}

	/**
	 * Get the list of templates.
	 * 
	 * @param type The type of template to retrieve.
	 * @return A map of (key = template file name, value = name of the template).
	 */
	public static Map<String, String> getTemplates(String type)
	{
		// TreeMap keeps the result sorted by template path.
		Map<String, String> templateInfo = new TreeMap<String, String>();
		List<String> files = getTemplateFiles();
		for (String templateName : files)
		{
	    	// Every template file is parsed in design-time mode; files without META yield null and
	    	// are skipped, and a null type accepts all types.
	    	LayoutProcessor processor = getLayoutProcessor(templateName, true);
	    	if (processor != null && (type == null || StringUtil.equals(processor.getType(), type)))
	    	{
	    		templateInfo.put(templateName, processor.getName());
	    	}
		}
		return templateInfo;
	}
	
	/**
	 * Return a list of template file names.
	 */
	private static List<String> getTemplateFiles()
	{
    	List<String> files = new ArrayList<String>();
		// The default list ends with a comma, so appending the user folder yields a second entry,
		// e.g. "factory/data_layout_templates," + "data_layout_templates".
		String templateDirs = BSConfig.getProperty("valvatia.dataLayoutTemplateDirs", "factory/data_layout_templates,");
		String userDir = BSConfig.getProperty("defaultServableContentFolder_DATA_LAYOUT_TEMPLATES");
		if (StringUtil.isEmpty(userDir)) userDir ="data_layout_templates";
		templateDirs += userDir;
		List<String> dirNames = StringUtil.parseDelimitedList(templateDirs);
		for (String dirName : dirNames)
		{
	    	File dir = new File(BSConfig.getHtmlRootDir(), dirName);
	    	// Configured folders that do not exist under the HTML root are skipped.
	    	if (dir.exists()) addTemplateFiles(files, dir);
		}
    	return files;
	}

	/**
	 * Adds all files to the fileList in the given directory and sub directories.
	 */
	private static void addTemplateFiles(List<String> fileList, File directory)
	{
		// Length of the HTML root path, cut from each file path so the stored name can be passed
		// back to getLayoutProcessor, which resolves it against the same root.
		int rootLength = BSConfig.getHtmlRootDir().length();
		File[] files = directory.listFiles(new FileFilter()
		{
		  public boolean accept(File file)
		  {
			  // Directories pass the filter so the loop below can recurse into them; among files
			  // only ".html" names are kept.
			  return file.isDirectory() || (file.isFile() && file.getName().endsWith(".html"));
		  }
		});
		for (File file : files)
		{
			if (file.isDirectory())
			{
				addTemplateFiles(fileList, file);
			}
			else
			{
    			String name = file.getPath().substring(rootLength);
    			// Windows path separators are normalised to forward slashes.
    			name = name.replace('\\', '/');
    			fileList.add(name);
			}
		}
	}

	/********************************************************
	  ************* API	
	 *********************************************************/
	public void init(IXml htmlTemplate, IXml meta, boolean isDesignTime)
	{
		// Only stores the references; the target lists are built later by process.
		this.htmlTemplate = htmlTemplate;
		this.meta = meta;
		this.isDesignTime = isDesignTime;
	}

	/**
	 * Retrieve the list of field targets.
	 * 
	 * @return A list of Strings corresponding to the named fields referenced in the template.
	 */
	public List<String> getFieldTargets()
	{
		return getFieldTargets(htmlTemplate);
	}
	
	public Map<String, SimpleNameValuePair> getAttributeMappings()
	{
		return attributeMappings;
	}

	/**
	 * Retrieve the list of field targets.
	 * 
	 * @return A list of Strings corresponding to the named fields referenced in the template.
	 */
	protected List<String> getFieldTargets(IXml target)
	{
		// Walks every node under target and collects names from all marker attributes; repeat
		// markers with value "default" are left out, and duplicates are kept.
		List<String> fields = new ArrayList<String>();
		XmlTreeWalker treeWalker = new XmlTreeWalker(target);
		while (treeWalker.getCurrent() != null)
		{
			IXml element = treeWalker.getCurrent();
			String value = element.getAttribute(DATA_TARGET_EXACT);
			if (!StringUtil.isEmpty(value)) fields.add(value);
			value = element.getAttribute(DATA_TARGET);
			if (!StringUtil.isEmpty(value)) fields.add(value);
			value = element.getAttribute(DATA_REPEAT_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_REPEAT_CHILD_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_REPEAT_SIBLINGS_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_REPEAT);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_TARGET_ATTRIBUTE);
			if (!StringUtil.isEmpty(value))
			{
				// A data-target-attribute contributes the part before the colon of each
				// comma-separated entry.
				getAttributeTargets(fields, value);
			}
			treeWalker.getNext();
		}
		return fields;
	}
	
	protected void buildTargetLists()
	{
		// Appends the marker values of the whole template to the instance lists without clearing
		// them first; process calls this before routing entries.
		XmlTreeWalker treeWalker = new XmlTreeWalker(htmlTemplate);
		while (treeWalker.getCurrent() != null)
		{
			IXml element = treeWalker.getCurrent();
			String value = element.getAttribute(DATA_TARGET);
			if (!StringUtil.isEmpty(value)) dataTargets.add(value);
			value = element.getAttribute(DATA_TARGET_EXACT);
			if (!StringUtil.isEmpty(value)) dataTargetsExact.add(value);
			value = element.getAttribute(DATA_REPEAT_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) dataRepeatWrapper.add(value);
			value = element.getAttribute(DATA_REPEAT_CHILD_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) dataRepeatChildWrapper.add(value);
			value = element.getAttribute(DATA_REPEAT_SIBLINGS_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) dataRepeatSiblingsWrapper.add(value);
			value = element.getAttribute(DATA_REPEAT);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) dataRepeat.add(value);
			value = element.getAttribute(DATA_TARGET_ATTRIBUTE);
			if (!StringUtil.isEmpty(value))
			{
				getAttributeTargets(dataTargetAttribute, value);
			}
			treeWalker.getNext();
		}
	}
	
	protected void getAttributeTargets(List<String> fields, String value)
	{
		// Splits a value such as "logo:src,link:href" on commas and adds the part before each
		// first colon, here "logo" and "link"; entries without a colon add nothing.
		List<String> attrs = StringUtil.tokenizeToList(value, ",", false);
		for (String attrInfo : attrs)
		{
			int index = attrInfo.indexOf(':');			
			if (index != -1)
			{
				attrInfo = attrInfo.substring(0, index);
				fields.add(attrInfo);
			}
		}	
	}

	/**
	 * Returns the text after the first colon of the entry whose prefix equals target, e.g. target
	 * "link" in ["logo:src","link:href"] gives "href"; null when no entry matches.
	 */
	protected String getAttributeTargetName(String target, List<String> attrs)
	{
		for (String attrInfo : attrs)
		{
			int index = attrInfo.indexOf(':');			
			if (index != -1)
			{
				String name = attrInfo.substring(0, index);
				if (name.equals(target))
				{
					return attrInfo.substring(index + 1);
				}
			}
		}
		return null;
	}

	/**
	 * Retrieve the list of repeat targets.
	 * 
	 * @return A list of Strings corresponding to the repeat names referenced in the template.
	 */
	public List<String> getRepeatTargets()
	{
		// Same walk as getFieldTargets but limited to the four repeat markers, again skipping
		// "default".
		List<String> fields = new ArrayList<String>();
		XmlTreeWalker treeWalker = new XmlTreeWalker(htmlTemplate);
		while (treeWalker.getCurrent() != null)
		{
			IXml element = treeWalker.getCurrent();
			String value = element.getAttribute(DATA_REPEAT_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_REPEAT_CHILD_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_REPEAT_SIBLINGS_WRAPPER);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			value = element.getAttribute(DATA_REPEAT);
			if (!StringUtil.isEmpty(value) && (!value.equals(DEFAULT))) fields.add(value);
			treeWalker.getNext();
		}
		return fields;
	}

	/**
	 * Retrieve the list of fieldStyles from the META tag.
	 * 
	 * @return A list of Strings.
	 */
	public List<String> getFieldStyles()
	{
		return getListItems(DATA_FIELD_STYLES);
	}

	/**
	 * Retrieve the list of stylesheets from the META tag.
	 * 
	 * @return A list of Strings.
	 */
	public List<String> getStyleSheets()
	{
		return getListItems(DATA_STYLESHEETS);
	}
	
	/**
	 * Return the class name to apply to the given stylesheet.
	 * 
	 * @return The class name to add or an empty string.
	 */
	public String getStyleSheetClassName(String styleSheetName)
	{
		// Stylesheets and root class names are paired by position, so mismatched counts return "".
		// An empty name takes the first class; with sheets "a.css,b.css" and classes "x,y",
		// "b.css" is at index 1 and gives "y".
		String className = "";
		List<String> classNames = getListItems(DATA_STYLESHEET_ROOT_CLASS_NAMES);
		List<String> sheetNames = getStyleSheets();
		if (classNames.size() != sheetNames.size()) return className;
		if (StringUtil.isEmpty(styleSheetName))
		{
			if (!classNames.isEmpty()) className = classNames.get(0);
		}
		else
		{
			int index = sheetNames.indexOf(styleSheetName);
			if (index != -1) className = classNames.get(index);
		}
		return className.trim();
	}

	/**
	 * Retrieve the list of stylesheet class names from the META tag.
	 * 
	 * @return A list of Strings - one for each stylesheet.
	 */
	public List<String> getStyleSheetClassNames()
	{
		return getListItems(DATA_STYLESHEET_ROOT_CLASS_NAMES);
	}
	
	/**
	 * Return the default stylesheet if any.
	 * 
	 * @return The name of the first stylesheet defined or an empty string.
	 */
	public String getDefaultStyleSheet()
	{
		// The first listed stylesheet is the default; with none listed the result is "".
		List<String> stylesheets = getStyleSheets();
		if (stylesheets.size() > 0)
		{
			return stylesheets.get(0);
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * Merge the data into the html.
	 * 
	 * @param layoutData An IXml root node with children named
	 * 		'Name', 'Value', 'Style'
	 * @param targetElement An optional Target element used to get the list of fields for mapping.
	 * @return The merged html template in IXml format.
	 */
	public IXml process(IXml layoutData, Container targetElement)
	{
		// Target lists must be filled before the loop because each entry is routed by list
		// membership.
		buildTargetLists();
		// Field names of the target element; a Leaf or null target gives an empty list.
		List<String> fields = getFields(targetElement);
		// Finds and detaches the repeat-group marker before any entry is applied, so the group
		// copy is taken from untouched markup.
		GroupInfo groupInfo = getGroupInfo();
		for (IXml child = layoutData.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
		{
			String name = child.getText("Name");
			String value = child.getText("Value");
			if (!StringUtil.isEmpty(name))
			{
				// Branches are tried in this order and each repeat branch needs a non-empty value;
				// an entry that matches none, or has an empty value, falls to the plain target
				// branch at the end.
				if (dataRepeatWrapper.contains(name) && !StringUtil.isEmpty(value))
				{
					IXml repeatElement = findAttributeElement(DATA_REPEAT_WRAPPER, name);
					if (repeatElement != null)
					{
						addRepeatWrapper(repeatElement, value);
					}
				}
				else if (dataRepeatChildWrapper.contains(name) && !StringUtil.isEmpty(value))
				{
					IXml repeatElement = findAttributeElement(DATA_REPEAT_CHILD_WRAPPER, name);
					if (repeatElement != null)
					{
						addRepeatChildWrapper(repeatElement, value);
					}
				}
				else if (dataRepeatSiblingsWrapper.contains(name) && !StringUtil.isEmpty(value))
				{
					// The siblings branch looks up the element marked "default", not the entry
					// name, and names the wrapper after the repeated part of targetElement instead
					// of the entry value.
					IXml repeatElement = findAttributeElement(DATA_REPEAT_SIBLINGS_WRAPPER, DEFAULT);
					if (repeatElement != null)
					{
						String repeatingElement = getRepeatedElement(targetElement);
						if (repeatingElement != null)
						{
							addRepeatSiblingsWrapper(repeatElement, repeatingElement);
						}
					}
				}
				else if (dataRepeat.contains(name) && !StringUtil.isEmpty(value))
				{
					// A named data-repeat marker is replaced by a name attribute holding the entry
					// value.
					IXml repeatElement = findAttributeElement(DATA_REPEAT, name);
					if (repeatElement != null)
					{
						repeatElement.removeAttribute(DATA_REPEAT);
						repeatElement.setAttribute(NAME, value);
					}
				}
				else if (dataTargetAttribute.contains(name) && !StringUtil.isEmpty(value))
				{
					// First element whose data-target-attribute contains the entry name followed
					// by a colon.
					IXml element = getAttributeTarget(name);
					if (element != null)
					{
						// Element carrying data-repeat="default", compared by identity below to
						// see whether the attribute target is itself the default repeat element.
						IXml repeatElement = findAttributeElement(DATA_REPEAT, DEFAULT);
						String attrValue = element.getAttribute(DATA_TARGET_ATTRIBUTE);
						List<String> attrs = StringUtil.tokenizeToList(attrValue, ",", false);
						String attributeName = getAttributeTargetName(name, attrs);
						if (!StringUtil.isEmpty(attributeName))
						{
							String currentName = element.getAttribute(NAME);
							// An element without a name attribute gets the entry name so the
							// mapping has an element name to refer to.
							if (StringUtil.isEmpty(currentName))
							{
								element.setAttribute(NAME, name);
								currentName = name;
							}
							if (repeatElement != null && repeatElement == element)
							{
								String repeatingElement = getRepeatedElement(targetElement);
								// On the default repeat element the mapping refers to the repeated
								// name, e.g. "Item_Repeat", instead of the element name.
								if (!StringUtil.isEmpty(repeatingElement)) currentName = repeatingElement;
							}
							attributeMappings.put(attributeName, new SimpleNameValuePair(currentName, value));
						}
					}
				}
				else
				{
					// data-target-exact names are applied to the marked element itself; plain
					// data-target names get a new SPAN child that receives the name or text.
					boolean addSpan = true;
					String targetType = DATA_TARGET;
					if (dataTargetsExact.contains(name))
					{
						addSpan = false;
						targetType = DATA_TARGET_EXACT;
					}

					// Map the _LABEL / _VALIDATION suffixes to the page suffixes
					if (value != null && value.endsWith(LABEL_SUFFIX))
					{
						value = value.substring(0, value.length() - LABEL_SUFFIX.length()) + DATA_PAGE_LABEL_SUFFIX;
					}
					if (value != null && value.endsWith(VALIDATION_SUFFIX))
					{
						value = value.substring(0, value.length() - VALIDATION_SUFFIX.length()) + DATA_PAGE_VALIDATION_SUFFIX;
					}
					// Looks up the element whose marker attribute equals the entry name; the name
					// is placed into the expression unquoted.
					IXml target = htmlTemplate.findElement("//*[@" + targetType + "=" + name + "]");
					// Group targets lose their markers once used, so a repeated name is not found
					// again: with a group holding A and B and entries A, B, A, B, the first pair
					// fills the original group and the second pair fills an appended copy.
					if (groupInfo != null && groupInfo.containsTarget(name))
					{
						if (target == null)
						{
							IXml newGroup = groupInfo.addGroup();
							target = newGroup.findElement("//*[@" + targetType + "=" + name + "]");
						}
						if (target != null)
						{
							target.removeAttribute(DATA_TARGET);
							target.removeAttribute(DATA_TARGET_EXACT);
						}
					}
					if (target != null)
					{
						if (addSpan) target = target.addChildElement("SPAN");
						if (StringUtil.isEmpty(value))
						{
							target.setAttribute(NAME, name);
						}
						else
						{
							// Known field names and label or validation references such as
							// "Emaillabel" become the name attribute; any other value is written
							// as literal text.
							if (fields.contains(value) || value.endsWith(DATA_PAGE_LABEL_SUFFIX) || value.endsWith(DATA_PAGE_VALIDATION_SUFFIX))
							{
								target.setAttribute(NAME, value);
							}
							else
							{
								target.setText(value);
							}
						}
						String styleValue = child.getText("Style");
						setStyle(target, styleValue);
					}
				}
			}
		}
		// Default repeat markers are handled after all entries, then the target markers are
		// removed; the possibly replaced htmlTemplate is returned.
		processDefaultRepeat(targetElement);
		cleanupMarkup();
		return htmlTemplate;
	}
	
	protected IXml findAttributeElement(String name, String value)
	{
		// Searches the template for the attribute with that value and falls back to the root when
		// the root itself carries it.
		IXml repeatElement = htmlTemplate.findElement("//*[@" + name + "=" + value + "]");
		if (repeatElement == null && StringUtil.equals(value, htmlTemplate.getAttribute(name)))
		{
			repeatElement = htmlTemplate;
		}
		return repeatElement;
	}
	
	protected IXml getAttributeTarget(String name)
	{
		// Matches by substring, so the first element whose attribute value contains "name:"
		// anywhere is returned; null when none matches.
		XmlTreeWalker treeWalker = new XmlTreeWalker(htmlTemplate);
		IXml element = null;
		while (treeWalker.getCurrent() != null)
		{
			IXml current = treeWalker.getCurrent();
			String attrValue = current.getAttribute(DATA_TARGET_ATTRIBUTE);
			if (!StringUtil.isEmpty(attrValue) && attrValue.indexOf(name + ":") != -1)
			{
				element = current;
				break;
			}
			treeWalker.getNext();
		}
		return element;
	}
	
	/**
	 * Remove the data-target(-exact) and data-target-attribute attributes from the template.
	 */
	protected void cleanupMarkup()
	{
		// Visits every node of the template; repeat markers are not touched here.
		XmlTreeWalker treeWalker = new XmlTreeWalker(htmlTemplate);
		while(treeWalker.getCurrent() != null)
		{
			IXml target = treeWalker.getCurrent();
			target.removeAttribute(DATA_TARGET);
			target.removeAttribute(DATA_TARGET_EXACT);
			target.removeAttribute(DATA_TARGET_ATTRIBUTE);
			treeWalker.getNext();
		}
	}
	
	/**
	 * Return a list of field names.
	 * 
	 * @param targetElement The top-level target element to get the fields for.
	 * @return The list of field names. If the targetElement is a Leaf, an empty list is returned.
	 */
	public static List<String> getFields(Element targetElement)
	{
    	// A Leaf or null target gives an immutable empty list, so callers must not add to the
    	// result.
    	List<String> fields = new ArrayList<String>();
		if (targetElement instanceof Container) getFields(fields, (Container) targetElement);
		else fields = Collections.emptyList();
    	return fields;
	}
	
	protected static void getFields(List<String> fields, Container targetElement)
	{
		// Depth-first: leaves add their name, repeated containers add name plus "_Repeat" before
		// their own fields; a repeated Address with leaf Street gives ["Address_Repeat",
		// "Street"].
		List<DataDefinitionElement> children = targetElement.getChildren();
		for (DataDefinitionElement element : children)
		{
			if (element instanceof Leaf) fields.add(element.getName());
			if (element instanceof Container)
			{
				if (element.getIsRepeated()) fields.add(element.getName() + "_Repeat");
				getFields(fields, (Container) element);
			}
		}
	}

	/********************************************************
	  ************* PRIVATE API	
	 *********************************************************/

	protected void processDefaultRepeat(Container targetElement)
	{
		// Only the first kind of default marker found is handled, in the order wrapper, child
		// wrapper, siblings wrapper, data-repeat.
		IXml repeatElement = findAttributeElement(DATA_REPEAT_WRAPPER, DEFAULT);
		if (repeatElement != null)
		{
			String repeatingElement = getRepeatedElement(targetElement);
			if (repeatingElement != null)
			{
				addRepeatWrapper(repeatElement, repeatingElement);
			}
		}
		else
		{
			repeatElement = findAttributeElement(DATA_REPEAT_CHILD_WRAPPER, DEFAULT);
			if (repeatElement != null)
			{
				String repeatingElement = getRepeatedElement(targetElement);
				if (repeatingElement != null)
				{
					addRepeatChildWrapper(repeatElement, repeatingElement);
				}
			}
			else
			{
				repeatElement = findAttributeElement(DATA_REPEAT_SIBLINGS_WRAPPER, DEFAULT);
				if (repeatElement != null)
				{
					String repeatingElement = getRepeatedElement(targetElement);
					if (repeatingElement != null)
					{
						addRepeatSiblingsWrapper(repeatElement, repeatingElement);
					}
				}
				else
				{
					// For data-repeat="default" the marker is removed only when a repeated name
					// exists, while the name attribute is set in both cases.
					repeatElement = findAttributeElement(DATA_REPEAT, DEFAULT);
					if (repeatElement != null)
					{
						String repeatingElement = getRepeatedElement(targetElement);
						if (repeatingElement != null)
						{
							repeatElement.removeAttribute(DATA_REPEAT);
						}
						repeatElement.setAttribute(NAME, repeatingElement);
					}
				}
			}
		}
	}

	protected void addRepeatWrapper(IXml repeatElement, String repeatName)
	{
		// The marker is removed before wrapping so cleanupMarkup and later searches no longer find
		// it; the element must have a parent.
		repeatElement.removeAttribute(DATA_REPEAT_WRAPPER);
		IXml repeatParent = repeatElement.getParentElement();
		IXml wrapper = repeatParent.addChildElement("HTMLWRAPPER");
		wrapper.setAttribute(NAME, repeatName);
		wrapper.addChildElement(repeatElement);
		// When the element was the template root under META, the wrapper becomes the new root so
		// process returns the wrapped markup.
		if (StringUtil.equals(repeatParent.getName(), "META")) htmlTemplate = wrapper;
	}
	
	protected void addRepeatChildWrapper(IXml repeatElement, String repeatName)
	{
		repeatElement.removeAttribute(DATA_REPEAT_CHILD_WRAPPER);
		// Children are listed before the wrapper is added, so the wrapper is not moved into
		// itself.
		List<IXml> children = repeatElement.getChildren();
		IXml span = repeatElement.addChildElement("HTMLWRAPPER");
		span.setAttribute(NAME, repeatName);
		for (IXml child : children)
		{
			span.addChildElement(child);
		}
	}
	
	protected void addRepeatSiblingsWrapper(IXml repeatElement, String repeatName)
	{
		repeatElement.removeAttribute(DATA_REPEAT_SIBLINGS_WRAPPER);
		IXml repeatParent = repeatElement.getParentElement();
		// The wrapper is inserted before the element, so the sibling scan below starts at the
		// element and never includes the wrapper.
		IXml wrapper = XmlUtil.create("HTMLWRAPPER");
		repeatParent.insertBefore(wrapper, repeatElement);
		List<IXml> children = new ArrayList<IXml>();
		// Collects the element and every sibling after it into a list first, since moving them
		// while walking would change the sibling chain.
		for (IXml child = repeatElement; child != null; child = child.getNextSiblingElement())
		{
			children.add(child);
		}
		wrapper.setAttribute(NAME, repeatName);
		for (IXml child : children)
		{
			wrapper.addChildElement(child);
		}
	}
	
	protected void setStyle(IXml target, String styleValue)
	{
		if (!StringUtil.isEmpty(styleValue))
		{
			// Entries containing a colon are appended to the style attribute with ";", the rest to
			// class with a space; with class "x", entries "color:red" and "bold" give style
			// "color:red" and class "x bold".
			List<String> styles = StringUtil.parseDelimitedList(styleValue);
			for (String style : styles)
			{
				if (style.indexOf(':') != -1)
				{
					String currentStyle = target.getAttribute("style");
					if (!StringUtil.isEmpty(currentStyle)) style = StringUtil.strcat(currentStyle, ";", style);
					target.setAttribute("style", style);
				}
				else
				{
					String currentClass = target.getAttribute("class");
					if (!StringUtil.isEmpty(currentClass)) style = StringUtil.strcat(currentClass, " ", style);
					target.setAttribute("class", style);
				}
			}
		}
	}

	public static String getRepeatedElement(Container targetElement)
	{
		// Uses the container's own name when it is repeated, else the first repeated direct child,
		// and appends "_Repeat"; a plain Order with repeated child Item gives "Item_Repeat", and
		// with neither the result is null.
		String repeatingElement = null;
		if (targetElement.isRepeated())
		{
			repeatingElement = targetElement.getName();
		}
		if (repeatingElement == null)
		{
			repeatingElement = getRepeat(targetElement);
		}
		if (repeatingElement != null) repeatingElement += "_Repeat";
		return repeatingElement;
	}

	protected static String getRepeat(Container parent)
	{
		// A null parent or one without repeated children gives null.
		String repeatingElement = null;
		if (parent != null)
		{
			List<DataDefinitionElement> children = parent.getChildren();
			for (DataDefinitionElement child : children)
			{
				if (child.getIsRepeated())
				{
					repeatingElement = child.getName();
					break;
				}
			}
		}
		return repeatingElement;
	}

	private List<String> getListItems(String attributeName)
	{
		// Without META every list setting is empty.
		if (meta != null)
		{
			return StringUtil.tokenizeToList(meta.getAttribute(attributeName), ",", false);
		}
		else
		{
			return Collections.emptyList();
		}
	}

	/**
	 * @return the layout template name.
	 */
	public String getName()
	{
		return getResourceString(DATA_TEMPLATE_NAME);
	}

	/**
	 * @return the layout template description.
	 */
	public String getDescription()
	{
		return getResourceString(DATA_TEMPLATE_DESCRIPTION);
	}

	/**
	 * @return the layout template image path.
	 */
	public String getImage()
	{
		// These getters read META directly and need a non-null meta, which getLayoutProcessor
		// ensures because it only calls init when META exists.
		return meta.getAttribute(DATA_TEMPLATE_IMAGE);
	}

	/**
	 * @return the layout template type.
	 */
	public String getType()
	{
		return meta.getAttribute(DATA_TEMPLATE_TYPE);
	}

	/**
	 * @return the layout linking mapping type.
	 */
	public String getLinkMappingType()
	{
		return meta.getAttribute(DATA_TEMPLATE_LINK_MAPPING_TYPE);
	}

	/**
	 * @return all the meta data
	 */
	public Map<String, String> getMetadata()
	{
		return meta.getAttributes();
	}

	protected String getResourceString(String attributeName)
	{
		String value = null;
		// The bundle named on META is tried through ResourceBundle and then through
		// ServiceClassLoader; if both fail it stays null and loading is tried again on the next
		// call.
		if (resourceBundle == null)
		{
			String bundleName = meta.getAttribute(DATA_BUNDLE_NAME);
			if (!StringUtil.isEmpty(bundleName))
			{
				try
				{
					resourceBundle = ResourceBundle.getBundle(bundleName);
				}
				catch (Throwable ex)
				{
					try
					{
						resourceBundle = ServiceClassLoader.getResourceBundle(bundleName, Locale.getDefault());
					}
					catch (Throwable e)
					{
						;
					}
				}
			}
		}
		// An "-id" key such as data-template-name-id selects a bundle entry; a missing entry
		// yields the key between exclamation marks, and with no bundle or no key the plain
		// attribute value is used.
		String key = meta.getAttribute(attributeName + "-id");
		if (resourceBundle != null && !StringUtil.isEmpty(key))
		{
			try
			{
				value = resourceBundle.getString(key);
			}
			catch (MissingResourceException e)
			{
				value = '!' + key + '!';
			}
		}
		else
		{
			value = meta.getAttribute(attributeName);
		}
		return value;
	}
	
	/**
	 * If a repeated group is found, its marker attribute is removed and
	 * the group information is returned.
	 * 
	 * @return The GroupInfo object (or null if no repeat group found).
	 */
	protected GroupInfo getGroupInfo()
	{
		GroupInfo groupInfo = null;
		// Only the first element marked data-target-repeat-group="true" is used.
		IXml group = htmlTemplate.findElement("//*[@data-target-repeat-group=true]");
		if (group != null)
		{
			group.removeAttribute("data-target-repeat-group");
			IXml parent = group.getParentElement();
			// The marker is removed before cloning so copies lack it, while the original element
			// stays in the template and is filled first; the parent is kept so copies can be
			// appended to it.
			group = group.cloneElement();
			groupInfo = new GroupInfo(group, parent, getFieldTargets(group));

		}
		return groupInfo;
	}

	/**
	 * Holds a copy of the repeat group taken before any target markers were removed, the parent
	 * the copies go under, and the target names found in the group.
	 */
	private class GroupInfo
	{
		private IXml group = null;
		private IXml parent = null;
		private List<String> targets = new ArrayList<String>();
		
		public GroupInfo(IXml group, IXml parent, List<String> targets)
		{
			this.group = group;
			this.parent = parent;
			this.targets = targets;
		}
		
		public IXml addGroup()
		{
			// Clones the stored copy every time, so each new group keeps its target markers even
			// after earlier groups have lost theirs.
			IXml newGroup = group.cloneElement();
			parent.addChildElement(newGroup);
			return newGroup;
		}
		
		public boolean containsTarget(String field)
		{
			return targets.contains(field);
		}
	}
}
