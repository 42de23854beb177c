package com.valvatia.designer.palette;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.text.Collator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Palette Data includes the current domain(s), category list and builders.
 * This is both a data object and memento for capturing the palette data
 * as xml.
 * 
 * Different objects and views of the palette will want to share the same
 * instance of the data but have their own customizations. To avoid loading
 * the data or needing to share objects, we maintain a cache of instances.
 * 
 */
public class BuilderPaletteData
{
	/**
	 * One shared instance per distinct builder location and domain set, so views over the same
	 * data share one load instead of each rebuilding it.
	 */
	static Map instances = new HashMap();
	private static final String PALETTE_DATA_TRACING = "palette/data/trace"; //$NON-NLS-1$
	
	/**
	 * Synchronized on the class so that two callers asking for the same key get the same instance.
	 * An empty or missing path property falls back to "<home>/builders".
	 */
	public synchronized static BuilderPaletteData getInstance()
	{
		String builderLoc = BSConfig.getProperty("valvatia.location.builderdef.path"); //$NON-NLS-1$
		if (builderLoc == null || builderLoc.length() == 0)
		{
			builderLoc = BSConfig.getHomedir() + File.separator + "builders"; //$NON-NLS-1$
		}
		// The domains go into a set, so "A,B" and "B,A" map to the same cached instance.
		PathKey key = new PathKey(builderLoc, getCurrentDomains());
		BuilderPaletteData instance = (BuilderPaletteData)instances.get(key);
		if (instance == null)
		{
			instance = new BuilderPaletteData();
			instances.put(key, instance);
		}
		return instance;
	}
	
	private Map domainMap = new HashMap();
	
	/**
	 * "All" category for a domain
	 */
	public static final String BUILDER_CATEGORY_ALL = Messages.getString("BuilderPaletteData.All"); //$NON-NLS-1$
	/**
	 * "Internal" category for a domain
	 */
	public static final String BUILDER_CATEGORY_INTERNAL = Messages.getString("BuilderPaletteData.Internal"); //$NON-NLS-1$
	/**
	 * "Most Recently Used" category for a domain
	 */
	public static final String BUILDER_CATEGORY_MRU = Messages.getString("BuilderPaletteData.Most_Recently_Used"); //$NON-NLS-1$
	/**
	 * Spacer added in the list of categories.
	 */
	final static String BUILDER_CATEGORY_SPACER = "------------------------------"; //$NON-NLS-1$
	/**
	 * Default domain
	 */
	public static final String BUILDER_DOMAIN_WEBAPP = "WebApp"; //$NON-NLS-1$
	/**
	 * We cache the data and only update when the user changes the filter
	 */
	boolean needsRefresh = true;
	/**
	 * Most recently used builders
	 */
	private IXml mruList = null;

	
	private BuilderPaletteData()
	{
		
	}
	
	/**
	 * Returns set of String objects
	 * @param domainNames given domains
	 * @return set of category names for those domains.
	 */
	public Set getCategories(String[] domainNames)
	{
		// get the appropriate categories when user selects a domain.
		Set categories = new TreeSet();
		// This rebuilds only when a refresh is pending. Domains not in the map are skipped, and
		// the TreeSet merges and sorts category names across domains.
		getData();
		for (int i = 0; i < domainNames.length; i++)
		{
			String domainName = domainNames[i];
			Domain d = (Domain)domainMap.get(domainName);
			if (d != null)
			{
				categories.addAll(d.categories.keySet());
			}

		}
		return categories;
	}
	
	void setNeedsRefresh(boolean b)
	{
		this.needsRefresh = b;
	}
	
	private boolean shouldRefresh()
	{
		return needsRefresh;
	}

    /**
     * Returns the Display names of the Builder Objects sorted
     * alphabetically, for a given category and domains.
     * @param domains given domains
     * @param category given category
     * @return array of Display names
     */
    public Object[] getBuilders(String[] domains, String category)
    {
        // build the palette according to the domain and category selected.
        Set builders = new TreeSet();
        // Builders from several domains are merged through DefID.compareTo, which compares display
        // names. Two builders with the same name therefore appear once, and the result is sorted
        // even for the unsorted MRU category.
        getData();
        for (int i = 0; i < domains.length; i++)
        {
	    	String domainName = domains[i];
			Domain d = (Domain)domainMap.get(domainName);
	        if (d != null)
	        {
				BuilderCategory cat = (BuilderCategory)d.categories.get(category);
				if (cat != null)
				{
					builders.addAll(cat.getBuilderList().getBuilderListSet());
				}
	        }
        }
        return builders.toArray();
    }
    
    public BuilderCategory getCategory(String domainName, String categoryName)
    {
    	BuilderCategory bc = null;
    	getData();
		Domain d = (Domain)domainMap.get(domainName);
		if (d != null)
		{
			bc = (BuilderCategory)d.categories.get(categoryName);
		}
		return bc;
    }
	
	/**
	 * Synchronized on the instance, so one rebuild runs at a time. Domains come from the
	 * configuration at rebuild time.
	 */
	synchronized void getData()
	{
		/*
		 * 
		 *   We could be loading from a cache or user store of data
		 * - the cache might need to be refreshed
		 *  
		 */
		if (shouldRefresh())
		{
			// The rebuild starts from scratch, which drops categories and any builders added
			// through addBuilderToCategory.
			domainMap.clear();
			
			// First lets get *all* the builders!  
			// so get ALL the builders from the build manager
			Iterator itAll = BuilderManager.getManager().getBuilderDefs(false);
			
			// and trace them when debugging
			if (DesignerContext.getInstance().isDebugging()) {
	
				// REALLY DEBUGGING ONLY CODE! THIS ALMOST NEVER EXECUTES
				while (itAll.hasNext())
				{
					BuilderDef def = (BuilderDef)itAll.next();
					
					DesignerContext.getInstance().debugOut(PALETTE_DATA_TRACING, "A: " + //$NON-NLS-1$
							def.getName() +":" + //$NON-NLS-1$
							def.getID() + ":" + //$NON-NLS-1$
							def.getCategory());
				}
			}

			// for each domain
			String [] domains = getCurrentDomains();
			// Each domain always gets the All, MRU and spacer categories, even when it has no
			// builders.
			for (int iDomain = 0; iDomain < domains.length; iDomain++)
			{
				String domainName = domains[iDomain];
				Domain domain = new Domain(domainName);
				domainMap.put(domainName, domain);
				// instantiate a special ALL category for this domain
				BuilderCategory allCategory = new BuilderCategory(BUILDER_CATEGORY_ALL, domainName);
				domain.categories.put(BUILDER_CATEGORY_ALL, allCategory);
				// instantiate a special MRU category for this domain
				BuilderCategory mruCategory = new BuilderCategory(BUILDER_CATEGORY_MRU, domainName, true, false);
				// The MRU limit of 10 is enforced only by UnsortedBuilderList.addBuilder, not by
				// the addBuilderAt calls below.
				mruCategory.setMaxSize(10); //TODO: Make this configurable
				domain.categories.put(BUILDER_CATEGORY_MRU, mruCategory);
				
				// get all builders that should be in a user's MRU from the user data.
				List userMRU = getMRUForDomain(domainName);
				// create the spacer category
				BuilderCategory spacerCategory = new BuilderCategory(BUILDER_CATEGORY_SPACER, domainName);
				domain.categories.put(BUILDER_CATEGORY_SPACER, spacerCategory);
				
				// for each builder def in that domain (**TODO: would like the domain filter
				// to occur earlier **)
				Iterator it = BuilderManager.getManager().getBuilderDefs(domainName);
				while (it.hasNext())
                { 
					BuilderDef def = (BuilderDef)it.next();
					
					// get the category
					String cat = def.getCategory();
					
					// add the domain and category to the map ... and to the categories
					//TODO: If we don't have this domain maybe we shouldn't show the builder?
					DesignerContext.getInstance().debugOut(PALETTE_DATA_TRACING, "D: " + //$NON-NLS-1$
							def.getName() +":" + //$NON-NLS-1$
							def.getID() + ":" + //$NON-NLS-1$
							def.getCategory());
					// Not in the palette (just in more drop down!)
					if (cat.equalsIgnoreCase(BUILDER_CATEGORY_INTERNAL))
					{
						// The match ignores case. Internal builders are left out of their own
						// category and out of All, so MRU entries naming them are dropped.
						continue;
					}

					// have we seen this category
					BuilderCategory bc = (BuilderCategory)domain.categories.get(cat);
					// add the category if not.
					if (bc == null)
					{
						// Categories are created on the first builder that names them.
						bc = new BuilderCategory(cat, domainName);
						domain.categories.put(cat, bc);
					}
	
					// add it to the category
	                DefID defID = new DefID(def, def.getID());
					// The same DefID object sits in both its own category and All.
					bc.addBuilderToCategory(defID);
	                // and also add to the ALL category
					allCategory.addBuilderToCategory(defID);
				}
				
				// now add the mru
				int listIndex = 0;
				// MRU entries are the ids written by getUserDataAsXML. Entries not found in All
				// are skipped, and the others keep their stored order.
				for (int i=0; i < userMRU.size(); i++)
				{
					String mruBuilderName = (String)userMRU.get(i);

					// need to find it (sad have to scan a list of them again)
					DefID defID = allCategory.getBuilderDefID(mruBuilderName);
					if (defID != null)
					{
						((UnsortedBuilderList)mruCategory.getBuilderList()).addBuilderAt(listIndex++, defID);
					}
				}
				
			}
			// This must stay after the domain loop. getMRUForDomain reloads the user data while a
			// refresh is pending, and clearing the flag earlier would leave later domains with
			// stale data.
			needsRefresh = false;
		}
	}
	
	/**
	 * Only domains and categories that already exist receive the builder; the rest are skipped
	 * without notice.
	 */
	public void addBuilderToCategory(String[] domainNames, String categoryName, DefID bdef)
	{
		for (int i = 0; i < domainNames.length; i++)
        {
	    	String domainName = domainNames[i];
			BuilderCategory cat = getCategory(domainName, categoryName);
			if (cat != null)
			{
				cat.addBuilderToCategory(bdef);
			}
        }
	}
	
	/**
	 * Returns an empty list when there is no user data, no matching domain element or no MRU
	 * category.
	 */
	private List getMRUForDomain(String domainName)
	{
		List userMRU = new Vector();
		if (mruList == null)
		{
			mruList = DesignerContext.getInstance().getUserBuilderPaletteData();
		}
		else if (shouldRefresh())
		{
			// reload the user data from the designer context
			mruList = DesignerContext.getInstance().getUserBuilderPaletteData();
		}

		if (mruList != null)
		{
			IXml domain = mruList.findElement("Domain[@name=" + domainName + "]");  //$NON-NLS-2$
			if (domain != null)
			{
				IXml mru = domain.findElement("Category[@name=" + BUILDER_CATEGORY_MRU + "]"); //$NON-NLS-2$
				if (mru != null)
				{
					List builders = mru.getChildren("Builder"); //$NON-NLS-1$
					for (int i=0; i < builders.size(); i++)
					{
						// Keeps the document order of the Builder elements.
						userMRU.add(i, ((IXml)builders.get(i)).getText());
					}
					return userMRU;
				}
			}
		}
		
		return userMRU;
	}

	/**
	 * @return XML representation of all domains and categories with user defined builders
	 */
	public IXml getUserDataAsXML()
	{
		// Only user-defined categories are written. Each builder is stored by id with its list
		// position, and getMRUForDomain reads it back in document order. Domain order follows the
		// HashMap.
		IXml bpd = XmlUtil.create("BuilderPalette");  //$NON-NLS-1$
		
		//  for each domain
		Iterator domainIter = domainMap.keySet().iterator();
		while (domainIter.hasNext())
		{
			//   add domain element
			IXml domainElement = bpd.addChildElement("Domain"); //$NON-NLS-1$
			String domainName = (String)domainIter.next();
			// 	   set domain name attribute
			domainElement.setAttribute("name", domainName);  //$NON-NLS-1$
			//     for each category in that domain
			Iterator catIter = getCategories(new String[] { domainName }).iterator();
			while (catIter.hasNext())
			{
				String catName = (String)catIter.next();
				BuilderCategory cat = getCategory(domainName, catName);
				//      is the category user defined then grab the builders in it
				if (!cat.isUserDefined()) continue;
				
				//       add category element to domain
				IXml catElement = domainElement.addChildElement("Category"); //$NON-NLS-1$
				//       set category name attribute
				catElement.setAttribute("name", catName); //$NON-NLS-1$
				//       for each builder in that category
				Object[] builders = cat.getBuilderList().getBuilderListArray();
				for (int i = 0; i < builders.length; i++)
				{
					DefID builder = (DefID)builders[i];
					//        add builder element to category
					IXml builderElement = catElement.addChildWithText("Builder", builder.id); //$NON-NLS-1$
					//        add the index attribute
					builderElement.setAttribute("index", String.valueOf(i)); //$NON-NLS-1$
				}
			}
		}
		return bpd;
	}

    /**
     * @return the domains we should do stuff with based on the current domain preferences
     */
    public static String[]getCurrentDomains()
    {
        // A comma-separated list that defaults to WebApp.
        String domain = BSConfig.getProperty("valvatia.designer.builder.domain");  //$NON-NLS-1$
        if (domain == null || domain.length() == 0)
        {
            domain = BUILDER_DOMAIN_WEBAPP;
        }
        String [] domains = StringUtil.tokenize(domain, ",", false);  //$NON-NLS-2$
        return domains;
    }
	
	/**
	 * Ordering and equality use the display name (def.getName()), not the id.
	 */
	public static class DefID implements Comparable
	{
		String id;
		BuilderDef def;
		
		DefID(BuilderDef def, String id)
		{
			this.def = def;
			this.id = id;
		}
		
        public String toString()
        {
            return this.def.getName();
        }
        
        
        public BuilderDef getDef() {
            return this.def;
        }

        /**
         * Uses the default-locale Collator. Any exception, such as a null argument, makes the two
         * compare as equal.
         */
        public int compareTo(Object o)
        {
            try
            {
                String s1 = this.toString();
                String s2 = o == null ? null : o.toString();
                Collator c = Collator.getInstance();
                return c.compare(s1, s2);
            }
            catch(Exception e)
            {
                return 0;
            }            
        }
		
        /**
         * This overloads rather than overrides Object.equals, so hash-based collections still
         * compare DefIDs by identity.
         */
        public boolean equals(DefID def)
        {
            return this.toString().equals((def == null ? "" : def.toString())); //$NON-NLS-1$
        }
	}
	
	public static class Domain
	{
		String domainName;
		/**
		 * Keyed by category name in natural String order.
		 */
		TreeMap categories = new TreeMap();
		Domain(String domainName)
		{
			this.domainName = domainName;
		}

		public String getName() {
			return this.domainName;
		}
		
		public Iterator getCategories()
		{
			return categories.keySet().iterator();
		}
	}
	
	/**
	 * Equal builder locations with equal domain sets, ignoring order and duplicates, give equal
	 * keys. hashCode sums the two parts to stay consistent with equals.
	 */
	static class PathKey
	{
		String builderLoc;
		Set domains;
		
		PathKey(String builderLoc, String[] domains)
		{
			this.builderLoc = builderLoc;
			this.domains = new HashSet();
			for (int i = 0; i < domains.length; i++)
			{
				this.domains.add(domains[i]);
			}
		}
		
		public boolean equals(Object o)
		{
			if (o instanceof PathKey)
			{
				PathKey other = (PathKey)o;
				if (!other.builderLoc.equals(this.builderLoc)) return false;
				if (!other.domains.equals(this.domains)) return false;
				return true;
			}
			return false;
		}
		
		public int hashCode()
		{
			return builderLoc.hashCode() + domains.hashCode();
		}
	}

}
