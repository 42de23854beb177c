/*
 * Chooses the BuilderCallConverter that turns a builder call from its current BuilderDef ID into a
 * requested one, and lists suggested target IDs. One manager is cached per canonical home
 * directory in a shared map. On every lookup, mappings are reread from the XML files in that
 * root's converters directory, after a built-in wildcard mapping to the default converter.
 * getBuilderCallConverter scores each mapping against the from/to pair and keeps the best, so an
 * exact match beats a to-only match, which beats a from-only match, which beats the default.
 */
package com.valvatia.generation;

import com.valvatia.BSConfig;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BuilderCallConverterManager 
{
    public interface Names
    {
	static final public String MAPPING_ELEMENT = "mapping";
	static final public String FROM_ATTRIBUTE = "from";
	static final public String TO_ATTRIBUTE = "to";
	static final public String CLASS_ATTRIBUTE = "class";
	static final public String COPY_ELEMENT = "copy";
	static final public String SOURCE_ATTRIBUTE = "source";
	static final public String DEST_ATTRIBUTE = "destination";
	static final public String WILDCARD = "*";
	static final public String CONVERTERS_DIR = 
	    "config" +  File.separator + "buildercall_converters";
    }

    protected static Map<String, BuilderCallConverterManager> managers = new Hashtable<String, BuilderCallConverterManager>();
    protected String rootDir;

    protected BuilderCallConverterManager(String rootDir)
    {
	this.rootDir = rootDir;
    }

    /**
     * The first lookup runs without a lock; on a miss, createManager checks again while holding
     * the class lock, so only one manager is stored per root.
     */
    static public BuilderCallConverterManager getManager()
    {
	String rootDir = BSConfig.getHomedirCanonical();
	BuilderCallConverterManager mgr = managers.get(rootDir);
	if (mgr == null)
	    {
		mgr = createManager(rootDir);
	    }
	return mgr;
    }

    static synchronized protected BuilderCallConverterManager 
	createManager(String rootDir)
    {
	BuilderCallConverterManager mgr = 
	    managers.get(rootDir);
	if (mgr == null)
	    {
		mgr = new BuilderCallConverterManager(rootDir);
		managers.put(rootDir, mgr);
	    }
	return mgr;
    }

    /**
     * Invoke the convert() method of the applicable BuilderConverter.
     * Pass the params.
     *
     * @param builderCall
     * @param builderDefID
     * @param generatedModelContext
     */
    public void convert(BuilderCall builderCall, 
			String builderDefID,
			GeneratedModelContext generatedModelContext)
    {
	// The converter is never null, because the default mapping always matches at level 0.
	BuilderCallConverter converter = getBuilderCallConverter(builderCall, builderDefID);
	converter.convert(builderCall, builderDefID, generatedModelContext);
    }

    /**
     * Analyze the config directory for XML that indicates what
     * converter should be used to convert to the new (requested)
     * BuilderDef id.  If none then return the "DefaultConverter".
     *
     * @param builderCall
     * @param builderDefID
     */
    public BuilderCallConverter getBuilderCallConverter(BuilderCall builderCall, 
							String builderDefID)
    {
	BuilderCallConverter result = null;
	
	int level = ConverterMapping.NO_MATCH;
	// The cast requires the call to be a BuilderCallInternal; any other implementation throws
	// ClassCastException.
	String fromID = ((BuilderCallInternal)builderCall).getBuilderDefID();
	String toID = builderDefID;
	// Files are reread on each call, so edits to the mapping files take effect on the next
	// conversion.
	List converterMappings = loadConverterMappings();
	Iterator iter = converterMappings.iterator();
	ConverterMapping mapping;
	while (iter.hasNext())
	{
		mapping = (ConverterMapping) iter.next();
		int matchLevel = mapping.getMatchLevel(fromID, toID);
		// The strict comparison means the first mapping loaded wins a tie. A file mapping with
		// both IDs as wildcards therefore never displaces the built-in default. Example for from
		// "a" to "b": from=a to=* scores 1, from=* to=b scores 2, and from=a to=b scores 3, which
		// wins.
		if (matchLevel > level)
		{
			level = matchLevel;
			result = mapping.getConverter();
		}
	}
	return result;
    }

    /**
     * Go to the config directory and see if there is a
     * <mapping from=fromBuilderID> entry.  If so return the
     * to="" strings.
     *
     * @param builderCall
     * @return List of BuilderDef ID Strings, maybe empty, maybe not
     */
    public List<String> suggestedConversionsFrom(BuilderCall builderCall)
    {
	List<String> result = new ArrayList<String>();

	String id = ((BuilderCallInternal)builderCall).getBuilderDefID();
	List converterMappings = loadConverterMappings();
	Iterator iter = converterMappings.iterator();
	ConverterMapping mapping;
	String	toId;
	while (iter.hasNext())
	{
	  mapping = (ConverterMapping) iter.next();
	  // Only mappings naming this exact from ID count; wildcard-from mappings are ignored, and
	  // pairs repeated across files give duplicate entries.
	  if (id.equals(mapping.getFromID()))
	  {
		toId = mapping.getToID();
		if (!ConverterMapping.isWildCard(toId))
			result.add(toId);
	  }
	}
	return result;
    }

    /**
     * Load a list of BuilderCallConverter mappings/objects.  Always
     * include a mapping for the DefaultBuilderCallConverter with wildcards for both
     * fromID and toID.
     *
     * @return List of ConverterMapping objects
     */
    protected List<ConverterMapping> loadConverterMappings()
    {
    	List<ConverterMapping> converterMappings = new LinkedList<ConverterMapping>();
    	converterMappings.add(new ConverterMapping
    							(Names.WILDCARD,
    							 Names.WILDCARD,
    							 new DefaultBuilderCallConverter()));
    	// This resolves to rootDir/config/buildercall_converters.
    	File dir = new File(rootDir);
    	dir = new File(dir, Names.CONVERTERS_DIR);
    	if (!dir.exists())
    		return converterMappings;
    	
    	try 
    	{
    	    // Every entry is read regardless of extension. If the listing fails, the outer catch
    	    // leaves only the default mapping.
    	    final	File[] files = dir.listFiles();
    		for (int i = 0; i < files.length; i++)
    		{
    		    try
    			{
    		// A failure in one file skips the rest of that file, but its mappings added before the
    		// failure stay in the list.
    		FileReader fr = new FileReader(files[i]);
		IXml mappings;
		try
		{
		    BufferedReader br = new BufferedReader(fr);
		    mappings = XmlUtil.parseXml(br);
		}
		finally
		{
		    // The reader is closed whether or not parsing succeeds.
		    fr.close();
		}
		// Parse the xml document, add the converter mappings into
		// the list.  Then do the analysis afterwords.
		for (IXml mapping = mappings.getFirstChildElement();
		     mapping != null; 
		     mapping = mapping.getNextSiblingElement())
		{
		    if (mapping.getName().equals(Names.MAPPING_ELEMENT))
		    {
			String cvtClass = mapping.getAttribute(Names.CLASS_ATTRIBUTE);
			// A missing or empty class attribute uses the default converter, configured with this
			// mapping element.
			if (cvtClass == null || cvtClass.length() == 0)
			    cvtClass = DefaultBuilderCallConverter.class.getName();
			BuilderCallConverter converter = (BuilderCallConverter)
			    DynamicClassLoader.getClassInstance(cvtClass);
			// A null instance drops this mapping silently.
			if (converter != null)
			{
			    converter.configure(mapping);
			    converterMappings.add
				(new ConverterMapping
				 (mapping.getAttribute(Names.FROM_ATTRIBUTE),
				  mapping.getAttribute(Names.TO_ATTRIBUTE),
				  converter));
			}
		    }
		}
    			}
    		    catch (Exception e)
    			{
    			    continue;
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		// No converter XML files
    	}
    	return converterMappings;
    }

    /**
     * A from/to ID pattern paired with an already configured converter; its score for a request
     * decides which converter is used.
     */
    static class ConverterMapping
    {
	static final int NO_MATCH = -1;
		static final int DEFAULT_MATCH = 0;
		static final int FROM_MATCH = 1;
		static final int TO_MATCH = 2;
		static final int EXACT_MATCH = 3;
	private String fromID;
	private String toID;
	private BuilderCallConverter converter;

	ConverterMapping(String fromID, String toID,
			 BuilderCallConverter converter)
	{
	    this.fromID = fromID;
	    this.toID = toID;
	    this.converter = converter;
	}

	public final String getFromID() {
		return fromID;
	}
	public final String getToID() {
		return toID;
	}
	public BuilderCallConverter getConverter() {
		return converter;
	}

	/**
	 * Scores follow the constants: both IDs set and equal to the request gives EXACT_MATCH, from
	 * only gives FROM_MATCH, to only gives TO_MATCH, and both wildcards gives DEFAULT_MATCH. Any
	 * named ID that differs from the request gives NO_MATCH.
	 */
	int getMatchLevel(String fromID, String toID)
	{
		if (!ConverterMapping.isWildCard(this.fromID))
		{
			if (this.fromID.equals(fromID))
			{
				if (!ConverterMapping.isWildCard(this.toID))
				{
					if (this.toID.equals(toID))
						return EXACT_MATCH;
					else
						return NO_MATCH;
				}
				else
					return FROM_MATCH;
			}
			else
				return NO_MATCH;
		}
		else if (!ConverterMapping.isWildCard(this.toID))
		{
			if (this.toID.equals(toID))
				return TO_MATCH;
			else
				return NO_MATCH;
		}
		else
			return DEFAULT_MATCH;
	}

	/**
	 * Null, empty and "*" all count as wildcards, so a mapping without a from or to attribute
	 * matches any ID on that side.
	 */
	protected static boolean isWildCard(String id)
	{
		if (id == null || id.length() == 0 || id.equals(Names.WILDCARD))
			return true;
		return false;
	}
   }

}// BuilderCallConverterManager
