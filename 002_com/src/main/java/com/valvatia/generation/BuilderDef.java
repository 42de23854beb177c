package com.valvatia.generation;

import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* A BuilderDef is the "meta data" used to describe and construct a BuilderCall.<br>
* A BuilderDef contains a set of named XML "data blobs" as well as a collection of inputs.<br>
* The XML data blob retrieved by <code>getBuilderDataXml()</code> describes inputs, properties,
* methods, etc. to be added to a GenElement.
* @see BuilderCall
* @see BuilderInputs
* @see BuilderInputDefinition
*/
public interface BuilderDef
{

	/**
	 * @return the readable name of a builderDef.
	 */
	public String getName();

	/**
	 * @return the ID of a builderDef.
	 */
	public String getID();

	/**
	 * Fetch the named BuilderDef detail "data blob" data as a string. BuilderDef
	 * authors can put any text they like into a BuilderDef. Alternatively, each of
	 * the named data blobs may be retrieved using getBuilderDataXml(), which returns the
	 * xml parsed into an IXml Binary Document Model.
	 * @see IXml
	 * @param name Name of the data
	 * @return The data string, or null if not found.
	 */
	public String getBuilderDataString(String name);

	/**
	 * Fetch the named BuilderDef detail "data blob" data as an XML document.
	 * @param name Name of the data
	 * @return The parsed data in a IXml tree, or null if not found.
	 * @see IXml
	 * @see #getBuilderDataString
	 */
	public IXml getBuilderDataXml(String name);

	/**
	 * @return The Readable Description. If a readable description is unavailable, description returns the same as getName().
	 */
	public String getDescription();

	/**
	 * @return The build version for the last Factory on which the BuilderDef was run.
	 */
	public String getRequiredFactoryVersion();

	/**
	 * @return The Help File for this BuilderDef, empty if not set.
	 */
	public String getHelpFile();

	/**
	 * @return A text string representing the fully qualified class name of the GenHandler for this BuilderDef.
	 * Note that since a GenHandler must implement the GenHandler interface, you should consider that MUST be
	 * the return type of this method as well.
	 */
	public String getGenHandlerClassName();

	/**
	 * @return A text string representing the fully qualified class name of the Coordinator for this BuilderDef.
	 */
	public String getCoordinatorClassName();

	/**
	 * @return A text string representing the fully qualified class name of an AddFromPaletteListener
	 * (if any) for this BuilderDef.
	 */
	public String getAddFromPaletteListenerClassName();

    /**
    * @return A text string representing the fully qualified class name of an EventListener
    * (if any) for this BuilderDef.
    */
    public String getjsEventListenerClassName();

	/**
	 * @return A text string representing the fully qualified class name of an StyleListener
	 * (if any) for this BuilderDef.
	 */
	public String getStyleListenerClassName();
    
	/**
	 * @return An Iterator of text Strings giving the names of the domains to which the
	 * BuilderDef belongs.
	 */
	public Iterator<String> getDomainNames();

	/**
	 * @return A List of BuilderReferences to all those BuilderDefs for which the BuilderDef is capable of extending.
	 */
	public List<BuilderReference> getCanModifyList();

    /**
     * @return The CanModifyTester for this BuilderDef.
     * 	@see com.valvatia.generation.BuilderDef.CanModifyTester
     */
    public CanModifyTester getCanModifyTester();

    /**
     * @return A List of BuilderReferences to all those BuilderDefs which the BuilderDef is capable of creating.
     */
    public List<BuilderReference> getCanCreateList();

    /**
	 * @return The name of the primary category of this BuilderDef;
	 */
	public String getCategory();

    /**
     * @return A Collection of all categories (not just the one suggested by getCategory()). The collection includes the
     * category suggested by getCategory().
     */
    public Collection<String> getCategories();
    
    /**
     * @return The list of "keywords" for the BuilderDef
     */
    public Collection<String> getKeywords();

	/**
	 * @return A List of BuilderInputDefinition objects describing the inputs of the BuilderDef.
	 */
	public List<BuilderInputDefinition> getInputDefinitons();

	/**
	 * @return The desired BuilderInputDefinition object, or null if not defined.
	 */
	public BuilderInputDefinition getInputDefinition(String name);

	/**
	 * @return All defined Groups (maybe empty). <key> = <Group Name>, <value> = <new GroupDefinition(xml)>
	 */
	public Map<String, GroupDefinition> getGroupDefinitons();

	/**
	 * return A group definition with the indicated group name.
	 *        If not found, null is returned.
	 */
	public GroupDefinition getGroupDefinition(String name);

	/**
	 * @return All defined Page definitions (maybe empty).
	 */
	public List<PageDefinition> getPageDefinitons();

	/**
	 * return A page definition with the indicated Page Name.
	 *        If not found, null is returned.
	 */
	public PageDefinition getPageDefinition(String pageName);


	/**
	 * @return True if the builder is deprecated.
	 */
	public boolean isDeprecated();

	/**
	 * @return The reason this builder is deprecated.
	 */
	public String getDeprecationMessage();

    /**
	 * @return True if the builder specifies default builder input values.
	 */
	public boolean hasDefaultBuilderInputValues();

    /**
     * May be null.(not required)
     * Run this if you want to do special testing (must be delivered with bdef) to see if a BuilderCall can
     * be created.  If you don't set this, will fall back to canModify settings.
     */
    public interface CanModifyTester
    {
        /**
         * @param candidateCast  The element that may be modifier.
         * @return true  if the passed candidateCast can be modified by this element.
         * @return false if the passed candidateCast can not be modified by this element.
         */
        public boolean canModify(BuilderReference castingBuilderReferenceRef, GenElement candidateCast);
    }
}
