package com.valvatia.util.mapping;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the mapping file and constructs the map used to perform translations.
 *
 */
public class MappingFileParser {

	public static final String CONFIG_DIRECTORY = "config";
	public static final String WEIGHT_ATTRIBUTE = "weight";

	protected Map ctorForTag = new HashMap();
	private List activeSelectors;
	private String currentFileName;

	/**
	 * Creates the RuleSet constructed from the mapping files.
	 * @param configSubDirectory subfolder of the config directory under the home directory to search for the mapping files.
	 * @return the RuleSet constructed by interpreting the mapping files in that directory.
	 */
	public RuleSet loadRuleSet(final String configSubDirectory) throws Exception {

		RuleSet rules = new RuleSet();

		// A null subfolder or a missing directory gives an empty RuleSet rather than an error.
		if (configSubDirectory == null) {
			return rules;
		}
		
		String dirName = BSConfig.getHomedirCanonical();
		dirName = StringUtil.strcat(dirName, File.separator, CONFIG_DIRECTORY, File.separator, configSubDirectory);
		
		File dir = new File(dirName);
		if (!dir.exists()) {
			return rules;
		}

		// listFiles gives no guaranteed order, so files are parsed in no fixed order.
		File[] files = dir.listFiles();
		String extension = getMappingFileExtension();
		for (int i = 0; i < files.length; ++i) {
			File f = files[i];
			// The name is lowercased first, so ".XML" also matches the ".xml" extension.
			if (!f.isDirectory() && f.getName().toLowerCase().endsWith(extension)) {
				parseFile(f.getCanonicalPath(), rules);
			}
		}
	
		return rules;
	}

	/**
	 * Add another tag to be handled in the mapping.  This can be used by subclasses that want to add 
	 * their own Selector and Mapping implementations.  The constructor for the class must exist, and 
	 * take one parameter: the IXml that represents the tag.
	 */
	public void addTag(final String tag, final Class cls) throws Exception {
		// Registering a tag again replaces its earlier constructor.
		ctorForTag.put(tag, getConstructor(cls));
	}

	/**
	 * Parse a single mapping file and add in the rules.
	 */
	public void parseFile(final String file, final RuleSet rules) throws Exception {
		
		currentFileName = file.substring(file.lastIndexOf(File.separatorChar) + 1);
	    // Per-file state is reset here, so one parser instance must not parse two files at the
	    // same time.
	    activeSelectors = new ArrayList();
	    
		FileInputStream fis = new FileInputStream(file);
	    InputStreamReader isr = new InputStreamReader(fis, "UTF8");
	    BufferedReader br = new BufferedReader(isr);
	    try {
		    IXml data = XmlUtil.parseXml(br); 
		    processMappingFileData(data, rules);
	    
		} catch (Exception e) {
			// ParseException passes through unchanged. Any other failure is wrapped with the file
			// name and the original message.
			if (e instanceof ParseException) {
				throw e;
			}
			String pattern = Messages.getString("MappingFileParser.Parse_failed_with_exception"); //$NON-NLS-1$
			String message = MessageFormat.format(pattern, new Object[] { file, e.getMessage() });
			RuntimeException ex = new RuntimeException(message);
			throw ex;
			
		} finally {
			br.close();
		}
	}

	protected void processMappingFileData(final IXml data, final RuleSet rules) 
		throws InstantiationException, IllegalAccessException, InvocationTargetException {
		
		int weight = getRuleSetWeighting(data);
		
		handleMappingNode(data, weight, rules);
	}
	
	protected int getRuleSetWeighting(final IXml data) {
		String weightValue = data.getAttribute(WEIGHT_ATTRIBUTE);
		// The root's weight attribute applies to every rule in the file, with 0 as the fallback
		// value.
		int weight = 0;
		weight = StringUtil.safeParseInt(weightValue, weight);
		return weight;
	}

	protected void handleMappingNode(final IXml node, final int weight, final RuleSet rules)
		throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {

		Object obj = null;
		// Tags with no registered constructor create nothing, but their children are still walked.
		Constructor ctor = (Constructor)ctorForTag.get(node.getName());
		if (ctor != null) {
			obj = ctor.newInstance(new Object[] { node });
		}
		
		boolean isSelector = obj instanceof Selector;
		// The selector is pushed before the Mapping check, so an element that is both a Selector
		// and a Mapping is guarded by itself too.
		if (isSelector) {
			activeSelectors.add(obj);
		}
		
		if (obj instanceof Mapping) {
			// A Mapping must sit inside or on at least one Selector element.
			if (activeSelectors.isEmpty()) {
				String pattern = Messages.getString("MappingFileParser.Parse_failed_tag_structure");
				String message = MessageFormat.format(pattern, new Object[] { currentFileName, node.getName() });
				ParseException ex = new ParseException(message);
				throw ex;
			}
			Selector selector = null;
			if (activeSelectors.size() == 1) {
				selector = (Selector)activeSelectors.get(0);
			} else {
				// Nested selectors are combined so that every enclosing selector must apply.
				// AggregateSelector copies the list, so the later pop does not affect it.
				selector = new AggregateSelector(activeSelectors);
			}
			rules.add(new MappingRule(selector, (Mapping)obj, weight));
		}

		IXml child = node.getFirstChildElement();
		while (child != null) {
			handleMappingNode(child, weight, rules);
			child = child.getNextSiblingElement();
		}
		
		if (isSelector) {
			// Popped after the children, so the selector guards only mappings inside its own
			// element.
			activeSelectors.remove(activeSelectors.size() - 1);
		}
	}
	
	protected String getMappingFileExtension() {
		return ".xml";
	}

	protected Constructor getConstructor(Class cls) throws SecurityException, NoSuchMethodException {
		// Needs a public constructor taking exactly one IXml, otherwise NoSuchMethodException is
		// thrown.
		return cls.getConstructor(new Class[] { IXml.class });
	}

	public static class ParseException extends RuntimeException {
	    
		private static final long serialVersionUID = 181203022956847379L;
		
		public ParseException(String msg) {
			super(msg);
		}
	}
	
	
}
