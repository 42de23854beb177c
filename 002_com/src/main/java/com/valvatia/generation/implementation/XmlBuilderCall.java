package com.valvatia.generation.implementation;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ImportedModelBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.ProfileData;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlIterator;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppPropertyResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Hide the structure of a builderCall element. This class presumes the 
 * the following structure:
 * <br> &lt;BuilderCall id=""&gt;
 * <br>    &lt;BuilderDefID /&gt;
 * <br>	   &lt;Inputs&gt;
 * <br>    &lt;Messages&gt;
 * <br>    &lt;CacheMap&gt; ... &lt;/CacheMap&gt;
 * <br> &lt;/BuilderCall&gt;
 * 
 * @see com.valvatia.generation.BuilderManager
 * @see com.valvatia.generation.BuilderDef
 * @see com.valvatia.generation.BuilderInputs
 */
public class XmlBuilderCall extends AbstractBuilderCall implements BuilderCallInternal
{
	/** Comment line prefix that turns into a task message */
	public static final String FIXME = "FIXME";
	/** Comment line prefix that turns into a task message */
	public static final String TODO = "TODO";

	/**
	 * Names of Xml elements and attributes
	 */
	public static class Names
	{
		/** The builderCall element */
		public final static String BUILDERCALL = "BuilderCall";
		/** The id attribute of an BUILDERCALL */
		public final static String BUILDERCALL_ID = "id";
		/** The builderDef identifier subelement of an BUILDERCALL */
		public final static String BUILDERDEF_ID = "BuilderDefID";
		/** The inputs sub element of a BUILDERCALL */
		public final static String INPUTS = "Inputs";

		/** The input element */
		public final static String INPUT = "Input";
		/** the name attribute of an INPUT */
		public final static String NAME_ATTR = "name";
		/** The old cache sub element of a BuilderCall */
		public final static String CACHE_OBSOLETE = "Cache";
		/** The cache map sub element of a BuilderCall */
		public final static String CACHE_MAP = "CacheMap";
		/** An element in the CACHE_MAP */
		public final static String CACHE_ENTRY = "CacheEntry";
		/** the key of an entry in the CACHE_MAP */
		public final static String CACHE_KEY = "CacheKey";
		/** the element that holds the value in an entry in the CACHE_MAP */
		public final static String CACHE_VALUE = "CacheValue";

		//
		// message subelements
		//
		public final static String MESSAGES = "Messages";
		public final static String MESSAGE = "Message";
		public final static String ERROR = "Error";
		public final static String PATH_ERROR = "Messages/Error";
		public final static String WARNING = "Warning";
		public final static String PATH_WARNING = "Messages/Warning";
		public final static String TASK = "Task";
		public final static String PATH_TASK = "Messages/Task";
		public final static String DEPENDENCIES = "Dependencies";
		public final static String PATH_DEPENDENCIES = "Messages/Dependencies";
		public final static String DEPENDSON = "DependsOn";
		public final static String DEPENDENCY_SEARCH_ROOT = "Messages/Dependencies/[DependsOn=";

		public final static String CATEGORY = "Category";
		public final static String COMMENT = "Comment";
		/**
		 * The id of the profile value that particpated in an input calculation
		 */
		public final static String PROFILE = "profile";
		/**
		 * Is the builder call profiled
		 */
		public final static String PROFILED = "profiled";

		/**
		 * The id of the xml profile value that particpated in an input
		 * calculation
		 */
		public final static String XML_PROFILE = "xmlProfile";

		/**
		 * The id of the profile value that particpated in an input calculation
		 */
		public final static String XML_ENABLEMENT_PROFILE = "xmlEnablementProfile";

		/**
		 * the id of the profile path contributor
		 */
		public final static String PROFILE_CONTRIBUTOR = "profile_contributor";

		/**
		 * Are there some assistants associated with this BC
		 */
		public final static String ASSISTID = "assistid";
	}
	/** The xml of entire builder call */
	private IXml builderCall = null;
	/** The definition of the builder that's called */
	private BuilderDef builderDef = null;

	/** The builder inputs */
	protected IXml inputs;
	/**
	 * The BuilderInputs wrapper for the inputs (has an extra level of caching)
	 */
	protected XmlBuilderInputs builderInputs = null;

	/** cached copy of cache map, does not rebuild each time */
	private Map<String, IXml> cacheMap = null;

	/**
	 * FIXME: this is the name of the class that does data adapter stuff,
	 * reference to it here is a hack to allow the builder call to use the
	 * 'internal storage' profile data
	 */
	public final static Class<? extends ProfileData> IMPORTED_MODEL_PROFILE_DATA = ImportedModelBuilder.IMPORTED_MODEL_PROFILE_DATA;

	/**
	 * This is static, so it is shared by all builder calls.
	 */
	private static boolean bCheckEveryBuilderDef = false;

	/**
	 * Tell builder calls to look up builder def ID every time, in case the
	 * builder def has been updated in the model
	 */
	static void checkEveryBuilderDef()
	{
		bCheckEveryBuilderDef = true;
	}

	/** Used to find profiles in the data.xml for the app **/
	private static ProfileSetStorageManager profileStorage = null;

	/**
	 * Use this for pre-existing builderCalls
	 * 
	 * @param builderCallXml
	 */
	public XmlBuilderCall(IXml builderCallXml)
	{
		setBuilderCall(builderCallXml);
	}

	/**
	 * Create a new build call
	 * 
	 * @param builderDef
	 *            the builder definition for this call
	 * @param builderCallID
	 *            the id to assign
	 */
	public XmlBuilderCall(BuilderDef builderDef, String builderCallID)
	{
		IXml bc = XmlUtil.create(Names.BUILDERCALL);
		bc.setAttribute(Names.BUILDERCALL_ID, builderCallID);
		bc.addChildWithText(Names.BUILDERDEF_ID, builderDef.getID());

		setBuilderCall(bc);

		// Add this pointer so that we don't have to go get the builderDef
		this.builderDef = builderDef;

		//
		// Pre-set any initial values, other than defaults
		//
		BuilderInputs builderInputs = getBuilderInputs();
		// Only XmlBuilderInputDefinition items supply initial values; other definitions and null
		// values are left unset.
		List<BuilderInputDefinition> list = builderDef.getInputDefinitons();
		Iterator<BuilderInputDefinition> iter = list.iterator();
		while (iter.hasNext())
		{
			Object item = iter.next();
			if (item instanceof XmlBuilderInputDefinition)
			{
				XmlBuilderInputDefinition biDef = (XmlBuilderInputDefinition) item;
				Object initVal = biDef.getInitialValue();
				if (initVal != null)
				{
					String name = biDef.getName();
					builderInputs.setObject(name, initVal);
				}
			}
		}
	}

	/**
	 * Use this for temporary 'empty' builderCalls.
	 * 
	 * @param builderDefID
	 * @param builderInputs
	 *            which will be cloned
	 */
	public XmlBuilderCall(String builderDefID, BuilderInputs builderInputs)
	{
		IXml bc = XmlUtil.create(Names.BUILDERCALL);
		bc.addChildWithText(Names.BUILDERDEF_ID, builderDefID);

		IXml xInputs = null;

		// Behave nice if this is a real implementation
		if (builderInputs instanceof XmlBuilderInputs)
		{
			XmlBuilderInputs bi = (XmlBuilderInputs) builderInputs;
			// The inputs are cloned, so the new call shares no nodes with the source.
			xInputs = bi.toXml().cloneElement();
		}
		else
		{
			XmlBuilderInputs bi = new XmlBuilderInputs(null);
			Iterator<String> iter = builderInputs.getIterator();
			while (iter.hasNext())
			{
				String inputName = iter.next();
				Object obj = builderInputs.getObject(inputName, null);
				bi.setObject(inputName, obj);

				// Pick up profile entry, if available
				String profileEntry = ((BuilderInputsInternal) builderInputs).getProfileEntry(inputName);
				if (profileEntry != null && profileEntry.length() != 0)
					bi.setProfileEntry(inputName, profileEntry);
			}
			xInputs = bi.toXml();
		}

		// Inputs is added before setBuilderCall, so that method finds it instead of creating an
		// empty one.
		bc.addChildElement(xInputs);

		setBuilderCall(bc);
	}

	/**
	 * @return inputs that can be used to retrieve the user inputs of this call
	 */
	@Override
	public BuilderInputs getBuilderInputs()
	{
		// The wrapper is created once, but the resolver is reapplied on every call so later
		// resolver changes take effect.
		if (builderInputs == null)
		{
			builderInputs = new XmlBuilderInputs(inputs, getBuilderDefID());
		}
		builderInputs.setPropertyResolver(propertyResolver);
		return builderInputs;
	}

	/**
	 * @return the id of definition for this call
	 */
	@Override
	public String getBuilderDefID()
	{
		return builderCall.getText(Names.BUILDERDEF_ID);
	}

	/**
	 * @return the definition for this call
	 */
	@Override
	public BuilderDef getBuilderDef()
	{
		// The static flag, once set, makes every instance look the definition up again on each
		// call; nothing in this class resets it.
		if (bCheckEveryBuilderDef || builderDef == null)
		{
			if (builderCall != null)
			{
				String builderID = builderCall.getText(Names.BUILDERDEF_ID);
				builderDef = BuilderManager.getManager().getBuilderDef(builderID);
			}
		}
		return builderDef;
	}

	/**
	 * @return the identifier of this builderCall
	 */
	@Override
	public String getBuilderCallID()
	{
		return builderCall.getAttribute(Names.BUILDERCALL_ID);
	}

	/**
	 * Set the identifier of this builderCall
	 * 
	 * @param newID
	 *            the new identifier
	 */
	@Override
	public void setBuilderCallID(String newID)
	{
		builderCall.setAttribute(Names.BUILDERCALL_ID, newID);
	}

	/**
	 * Add a message to this call. Will not add duplicates of a message in the
	 * same category.
	 * 
	 * @param severity
	 *            the level of severity (1 for error, 2 for warning, 3 for task)
	 * @param message
	 *            the message to add.
	 */
	@Override
	public void addMessage(int severity, String message)
	{
		addMessage(severity, message, null);
	}

	/**
	 * Add a message to this call. Will not add duplicates of a message in the
	 * same category. This version takes the assists stuff.
	 * 
	 * @param severity
	 *            the level of severity (1 for error, 2 for warning, 3 for task)
	 * @param message
	 *            the message to add.
	 * @param assistID
	 *            the assistant to run to help clearing this error, or null if
	 *            no assistant.
	 */
	@Override
	public void addMessage(int severity, String message, String assistID)
	{
		// Also add errors to the real log
		if (severity == 1 && message != null)
		{
			// If we're in the wizard, don't do anything
			if (propertyResolver instanceof WebAppPropertyResolver
					&& "_WizardTempOutputModel".equals(((WebAppPropertyResolver) propertyResolver)
							.getWebApp().getModelName()))
				return;
			// Errors are logged before the cleared-call and empty checks, so a cleared call still
			// logs them.
			LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, message);
		}

		// A severity outside 1–3 has no path, and its message is ignored.
		String path = getMessagePath(severity);

		// If we've been cleared, do nothing
		if (builderCall == null || message == null || message.length() == 0)
		{
			return;
		}
		if (path == null)
		{
			return;
		}

		// Get the messages element
		IXml node = builderCall.findElement(path);
		if (node == null)
		{
			node = builderCall.createPath(path);
		}

		// Don't add it if it's already there
		List messages = node.getChildren();
		for (int i = 0; i < messages.size(); i++)
		{
			// The duplicate test is an exact text match within one severity only.
			if (((IXml) (messages.get(i))).getText().equals(message))
			{
				return;
			}
		}

		// node now refers to the new Message, so the assist attribute lands on the message itself.
		node = node.addChildWithText(Names.MESSAGE, message);
		if (assistID != null)
		{
			// We have an assistant ID, so set the attribute for it
			node.setAttribute(Names.ASSISTID, assistID);
		}
	}

	/**
	 * Clear all messages of the specified category
	 * 
	 * @param severity
	 *            the level of severity
	 */
	@Override
	public void clearMessage(int severity)
	{
		String path = getMessagePath(severity);
		if (builderCall == null || path == null)
		{
			return;
		}

		IXml node = builderCall.findElement(path);
		if (node != null)
		{
			// The whole Error, Warning or Task element is removed; addMessage recreates it through
			// createPath.
			node.getParentElement().removeChildElement(node);
		}
	}

	/**
	 * @param severity
	 *            the level of severity
	 * @return a List of the messages of the category (there may be duplicates in
	 *         the list)
	 */
	@Override
	public List<String> getMessages(int severity)
	{
		String path = getMessagePath(severity);
		if (builderCall == null || path == null)
		{
			return null;
		}

		IXml node = builderCall.findElement(path);
		if (node == null)
		{
			return null;
		}

		List xmllist = node.getChildren();
		if (xmllist == null)
			return null;

		List<String> list = new ArrayList<>(xmllist.size());
		for (int i = 0; i < xmllist.size(); i++)
			list.add(((IXml) (xmllist.get(i))).getText());

		return list;
	}

	/**
	 * @param severity
	 * @return a String containing all the messages
	 */
	@Override
	public String getMessage(int severity)
	{
		List<String> messages = getMessages(severity);

		if ((messages == null) || messages.isEmpty())
			return null;

		Iterator<String> it = messages.iterator();
		StringBuffer msg = new StringBuffer();
		// Messages are joined with newlines and no trailing separator. For example, ["a","b"]
		// becomes "a\nb".
		msg.append(it.next().toString());
		while (it.hasNext())
		{
			msg.append("\n").append(it.next().toString());
		}
		return msg.toString();
	}

	@Override
	public Collection<AssistedMessage> getMessages(boolean assistedOnly)
	{
		if (builderCall == null)
			return null;

		Collection<AssistedMessage> result = new ArrayList<AssistedMessage>();
		// The order is errors, then warnings, then tasks.
		addMessages(result, 1, assistedOnly);
		addMessages(result, 2, assistedOnly);
		addMessages(result, 3, assistedOnly);

		return result;
	}

	/*
	 * Add all the messages of the specified severity
	 */
	private void addMessages(Collection<AssistedMessage> coll, int severity, boolean assistedOnly)
	{
		String path = getMessagePath(severity);
		IXml node = builderCall.findElement(path);
		if (node == null)
			return;

		for (IXml child = node.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
		{
			AssistedMessage msg = new AssistedMessage();
			msg.assistID = child.getAttribute(Names.ASSISTID);
			if (msg.assistID == null || msg.assistID.length() == 0)
			{
				if (assistedOnly)
					continue;
				// An empty assist attribute is normalized to null.
				msg.assistID = null; // no empty ID allowed
			}

			msg.message = child.getText();
			msg.severity = severity;
			coll.add(msg);
		}
	}

	//
	// Get the path to the messages, given the severity level
	//
	private String getMessagePath(int severity)
	{
		String path = null;

		switch (severity)
		{
		case 1:
			path = Names.PATH_ERROR;
			break;
		case 2:
			path = Names.PATH_WARNING;
			break;
		case 3:
			path = Names.PATH_TASK;
			break;
		default:
			break;
		}
		return path;
	}

	/**
	 * Mark this BuilderCall as depending on another. If a child call has an
	 * error, it may get skipped because it's parent caused an error. And we'd
	 * put a message here saying that this child had been skipped because of an
	 * error in the parent. The value would be the id of the parent
	 */
	public void addDependency(String builderCallID)
	{
		if (builderCall == null)
			return;
		if (testDependency(builderCallID))
			return;
		IXml depends = builderCall.findElement(Names.PATH_DEPENDENCIES);
		if (depends == null)
			depends = builderCall.createPath(Names.PATH_DEPENDENCIES);
		depends.addChildWithText(Names.DEPENDSON, builderCallID);
	}

	/**
	 * @return an iterator of dependencies for this Builder.
	 */
	public Iterator<IXml> getDependencies()
	{
		IXml depends = null;
		if (builderCall != null)
			depends = builderCall.findElement(Names.PATH_DEPENDENCIES);
		return new XmlIterator(depends);
	}

	/**
	 * Determine whether this builderCall is dependent on another one
	 */
	public boolean testDependency(String builderCallID)
	{
		if (builderCall == null)
			return false;
		// For example, the id "bc7" gives "Messages/Dependencies/[DependsOn=bc7]".
		String locator = StringUtil.strcat(Names.DEPENDENCY_SEARCH_ROOT, builderCallID, "]");
		IXml dep = builderCall.findElement(locator);
		return (dep != null);
	}

	/**
	 * Clear all messages, including dependencies
	 */
	public void clearMessages()
	{
		if (builderCall == null)
			return;
		// Dependencies live under Messages, so they are cleared too. An empty Messages element is
		// put back.
		builderCall.removeChildElement(Names.MESSAGES);
		builderCall.addChildElement(Names.MESSAGES);
	}

	/**
	 * Store cache data under the given key; null data removes the entry.
	 */
	@Override
	public void setCacheData(String key, IXml cacheData)
	{
		if ((builderCall == null) || (key == null))
		{
			return;
		}
		setCacheDataSynch(key, cacheData);
	}

	/*
	 * Cache stuff needs to be synchronized since multiple threads write into
	 * the same builder call
	 */
	private synchronized void setCacheDataSynch(String key, IXml cacheData)
	{
		cacheMap = getCacheMap();

		// Find the CacheMap element, create it if not present
		IXml mapXml = builderCall.findElement(Names.CACHE_MAP);
		if (mapXml == null)
		{
			mapXml = XmlUtil.create(Names.CACHE_MAP);
			builderCall.addChildElement(mapXml);
		}
		else
		{
			// Remove the cache entry, if present
			if (cacheMap.remove(key) != null)
			{
				for (IXml entry = mapXml.getFirstChildElement(); entry != null; entry = entry.getNextSiblingElement())
				{
					String name = entry.getText(Names.CACHE_KEY);
					if (key.equals(name))
					{
						mapXml.removeChildElement(entry);
						break;
					}
				}
			}
		}

		// Add the new value
		if (cacheData != null)
		{
			// Create the CacheEntry element
			IXml entry = mapXml.addChildElement(Names.CACHE_ENTRY);

			// Add the key (just text string)
			IXml keyNode = entry.addChildElement(Names.CACHE_KEY);
			// The key is written as CDATA so it may contain markup characters.
			keyNode.addCDATASection(key);

			// Add and fill the cache value element
			IXml valueNode = entry.addChildElement(Names.CACHE_VALUE);
			// The same node goes into the XML and into the map, so getCacheData returns the live
			// node from the tree.
			valueNode.addChildElement(cacheData);

			// Add to the map
			cacheMap.put(key, cacheData);
		}
	}

	// Create (or return) the map of strings->cacheValues
	protected Map<String, IXml> getCacheMap()
	{
		if (builderCall == null)
		{
			// A call whose XML was cleared gets an empty map.
			return Collections.emptyMap();
		}
		if (cacheMap == null)
		{
			// Build the map the first time
			buildCacheMapSynch();
		}
		return cacheMap;
	}

	/*
	 * Create the in-memory copy of the cache map
	 */
	private synchronized void buildCacheMapSynch()
	{
		if (cacheMap != null)
		{
			return;
		}
		Map<String, IXml> map = new HashMap<String, IXml>();
		IXml mapXml = builderCall.findElement(Names.CACHE_MAP);
		if (mapXml == null)
		{
			// No map, see if we have the old cache node
			IXml oldCache = builderCall.findElement(Names.CACHE_OBSOLETE);
			if (oldCache != null)
			{
				IXml value = oldCache.getFirstChildElement();
				// The obsolete Cache element is removed, and its first child becomes the entry
				// "Default.CacheData" under the new CacheMap.
				builderCall.removeChildElement(Names.CACHE_OBSOLETE);
				if (value != null)
				{
					// Set the field before migrating, so that the nested setCacheDataSynch call
					// gets this map from getCacheMap instead of coming back here to build it
					// again. Line 707 then stores the same map.
					cacheMap = map;
					setCacheDataSynch("Default.CacheData", value);
				}
			}
		}
		else
		{
			for (IXml entry = mapXml.getFirstChildElement(); entry != null; entry = entry.getNextSiblingElement())
			{
				String name = entry.getText(Names.CACHE_KEY);
				// Every CacheEntry is expected to have a CacheValue element. Entries whose key is
				// null or empty are left out of the map.
				IXml value = entry.findElement(Names.CACHE_VALUE).getFirstChildElement();
				if (name != null && name.length() != 0)
				{
					map.put(name, value);
				}
			}
		}
		cacheMap = map;
	}

	/**
	 * @param key
	 *            the key of the cache entry
	 * @return an instance of the user-defined cache data
	 */
	@Override
	public synchronized IXml getCacheData(String key)
	{
		if (builderCall == null)
		{
			return null;
		}
		return getCacheMap().get(key);
	}

	/**
	 * Clear the cache
	 */
	@Override
	public void clearCacheData(String keyStartsWith)
	{
		if (builderCall == null)
		{
			return;
		}
		//
		// Clear the map
		//
		clearCacheDataSynch(keyStartsWith);
	}

	/*
	 * Synchronized method to keep multiple threads from tripping over each other
	 */
	private synchronized void clearCacheDataSynch(String keyStartsWith)
	{
		if (keyStartsWith == null || keyStartsWith.length() == 0)
		{
			// An empty or null prefix clears everything. The map is set to a new empty map, not
			// null, so it is not rebuilt from the removed XML.
			builderCall.removeChildElement(Names.CACHE_MAP);
			cacheMap = new HashMap<String, IXml>();
			return;
		}

		// Make sure we're using an actual map
		cacheMap = getCacheMap();

		IXml mapXml = builderCall.findElement(Names.CACHE_MAP);
		if (mapXml != null)
		{
			for (IXml entry = mapXml.getFirstChildElement(), next; entry != null; entry = next)
			{
				// The next sibling is read before the current entry may be removed, so the loop
				// can keep going.
				next = entry.getNextSiblingElement();

				String key = entry.getText(Names.CACHE_KEY);
				if (key.startsWith(keyStartsWith))
				{
					mapXml.removeChildElement(entry);
					cacheMap.remove(key);
				}
			}
		}
	}

	public void setBuilderCall(IXml builderCall)
	{
		this.builderCall = builderCall;

		if (builderCall != null)
		{
			//
			// Make sure all the infrastructure is in place
			//
			// Messages
			if (builderCall.findElement(Names.MESSAGES) == null)
			{
				builderCall.addChildElement(Names.MESSAGES);
			}
			inputs = builderCall.findElement(Names.INPUTS);
			if (inputs == null)
			{
				inputs = builderCall.addChildElement(Names.INPUTS);
			}
		}
		// Any cached definition is dropped whenever the XML changes. Callers that already hold a
		// definition assign it after this call.
		builderDef = null;
	}

	/**
	 * Remove the model xml. Used when a builderCall is to replace the model
	 * used by a Generator.
	 */
	@Override
	public void clearModelXml()
	{
		builderCall = null;
		inputs = null;
		cacheMap = null;
		// Clearing the cache map as well means getCacheMap returns an empty map instead of stale
		// entries.
		builderInputs = null;
		super.clearModelXml();
	}

	/**
	 * @return the xml that's used to define the model
	 */
	@Override
	public IXml getXml()
	{
		return builderCall;
	}

	/**
	 * @return true if the builder call is profiled.
	 */
	@Override
	public boolean isProfiled()
	{
		boolean result = false;

		String profileEntry = inputs.getAttribute(Names.PROFILED);
		if (profileEntry != null && profileEntry.length() > 0)
			result = true;
		return result;

	}

	/**
	 * This method takes in a ProfileData and returns a snapshot of a
	 * BuilderCall. The snapshot will have all of the profiled inputs replaced
	 * with their real values in presumatively generated application. If the
	 * enablement setting in the associated model has not been profiled then the
	 * real value will be used. If the enablement value is profiled and the
	 * value in the ProfileData is false then the BuilderCall will no longer be
	 * enabled and null will be returned. If neither test passes then the
	 * BuilderCall will be returned unaltered.
	 * 
	 * @param profileData
	 *            the ProfileData from which values should be retrieved.
	 * @return a BuilderCall representing the XML as it would appear in a
	 *         generated application, the BuilderCall should be treated as READ
	 *         ONLY.
	 */
	@Override
	public BuilderCallInternal constructGenerationVersion(ProfileData profileData)
	{
		XmlBuilderCall result = null;
		String profileEntry = getProfileEntry();
		String enableValue;
		// When the enablement is profiled, its value comes from the profile data; otherwise it
		// comes from the BuilderCallEnabled input.
		if (profileEntry != null && profileEntry.length() > 0)
		{
			enableValue = profileData.getString(profileEntry);
		}
		else
		{
			// Called only to make sure builderInputs is created.
			getBuilderInputs();
			enableValue = builderInputs.getString("BuilderCallEnabled", null);
		}
		if (isEnabled(enableValue))
			result = cloneAndProcess(profileData, false);
		return result;
	}

	/**
	 * This method takes in a profileData and does two things. First it updates
	 * the Builder Insputs so that they will always have the correct values for
	 * design-time. Second it returns a BuilderCall for run-time. The
	 * BuilderCall for run time is created by replacing all of the profiled
	 * inputs and comments with their real values, provided that their associated
	 * model inputs are enabled. Any enabled TODOs and FIXMEs are added as Tasks
	 * to the BuilderCall.
	 * 
	 * @param profileData
	 *            the source of the profiled information.
	 * @return a BuilderCall that should represent what would actually be
	 *         generated.
	 */
	@Override
	public BuilderCallInternal updateBuilderInputs(ProfileData profileData)
	{
		XmlBuilderCall result = this;
		boolean hasProfiled = processBuilderInputs(inputs, profileData, false);
		if (hasProfiled)
			inputs.setAttribute(Names.PROFILED, "true");
		else
			inputs.removeAttribute(Names.PROFILED);

		// add any TODO and FIXME items to the messages
		getBuilderInputs();
		// Both inputs default to "Enabled". That default comment starts with neither prefix, so it
		// yields no tasks.
		String enabled = builderInputs.getString("BuilderCallEnabled", "Enabled");
		String comment = builderInputs.getString("BuilderCallComment", "Enabled");
		// StringTokenizer skips empty lines. A task line must begin with the prefix exactly, with
		// no leading whitespace.
		StringTokenizer tokenizer = new StringTokenizer(comment, "\n");

		// clear the task messages, so they can be reconstituted from the comments if necessary
		clearMessage(3);

		while (tokenizer.hasMoreElements())
		{
			String line = (String) tokenizer.nextElement();
			if (line.startsWith(TODO) || line.startsWith(FIXME))
				addMessage(BuilderCall.SEVERITY_TASK, line);
		}

		// A disabled call gives null. An enabled call with no profiled inputs gives this object
		// itself.
		if (!isEnabled(enabled))
			result = null;
		else if (hasProfiled)
			result = cloneAndProcess(profileData, true);
		return result;
	}

	/**
	 * This method takes in a snapshot ProfileData and returns a BuilderCall
	 * with all of the profiled values replaced with their real values . The
	 * replaced values come from the profiled XML or the ProfileData, as
	 * appropriate.
	 * 
	 * @param profileData
	 *            the snapshot ProfileData (or TestProfileData) from which
	 *            values should be retrieved.
	 * @param useWriteThroughClone
	 *            true if and only if a clone where the inputs were saved back
	 *            to the generation.xml (also cloned) should be made. If false
	 *            the clone will not be written to.
	 * @return a versions of the BuilderCall with all of the profiled values
	 *         replaced.
	 */
	private XmlBuilderCall cloneAndProcess(ProfileData profileData, boolean useWriteThroughClone)
	{
		XmlBuilderCall result;
		String isProfiled = inputs.getAttribute(Names.PROFILED);
		// The attribute was set by processBuilderInputs in updateBuilderInputs or by
		// prepareForSave.
		if (isProfiled != null && isProfiled.equals("true"))
		{
			IXml inputsForClone = inputs.cloneElement();
			processBuilderInputs(inputsForClone, profileData, true);

			if (useWriteThroughClone)
			{
				result = new WriteThroughXmlBuilderCall(this, inputsForClone);
			}
			else
			{
				// This clone shares the builderCall XML (messages, cache, dependencies) with this
				// call; only the inputs differ.
				result = new XmlBuilderCall(builderCall);
				// This must be assigned before the first getBuilderInputs call on the result,
				// because the wrapper is built lazily and keeps whatever inputs it wrapped.
				result.inputs = inputsForClone;
			}
		}
		else
		{
			result = new XmlBuilderCall(builderCall);
		}
		// setBuilderCall in the constructor cleared builderDef, so it is copied across here.
		result.builderDef = getBuilderDef();
		return result;
	}

	@Override
	public void prepareForSave()
	{
		boolean hasProfiled = false;

		// Unlike processBuilderInputs, a profile_contributor attribute on its own does not mark
		// the inputs as profiled here.
		XmlTreeWalker tw = new XmlTreeWalker(inputs);
		for (IXml node = tw.getCurrent(); node != null; node = tw.getNext())
		{
			String profileEntry = getProfileEntryForNode(node);
			if (profileEntry != null && profileEntry.length() != 0)
			{
				hasProfiled = true;
				break;
			}
		}
		if (hasProfiled)
			inputs.setAttribute(Names.PROFILED, "true");
		else
			inputs.removeAttribute(Names.PROFILED);
	}

	/**
	 * @param node
	 *            the input node to inspect
	 * @return the first non-empty of the profile, xml profile and xml
	 *         enablement profile attributes
	 */
	public static String getProfileEntryForNode(IXml node)
	{
		String profileEntry = node.getAttribute(Names.PROFILE);
		if (profileEntry == null || profileEntry.length() == 0)
		{
			profileEntry = node.getAttribute(Names.XML_PROFILE);
		}
		if (profileEntry == null || profileEntry.length() == 0)
		{
			profileEntry = node.getAttribute(Names.XML_ENABLEMENT_PROFILE);
		}
		return profileEntry;
	}

	/**
	 * Return the profile entry for the BuilderCallEnabled input.
	 * 
	 * @return the profile entry id.
	 */
	@Override
	public String getProfileEntry()
	{
		getBuilderInputs();
		// Enablement of the whole call is stored as the profile entry of the BuilderCallEnabled
		// input.
		return builderInputs.getProfileEntry("BuilderCallEnabled");
	}

	/**
	 * Set the profile entry for the BuilderCallEnabled input.
	 * 
	 * @param profileEntry
	 */
	@Override
	public void setProfileEntry(String profileEntry)
	{
		getBuilderInputs();
		builderInputs.setProfileEntry("BuilderCallEnabled", profileEntry);
	}

	/*
	 * Replace all the value from the ProfileData into the BuilderCall. If
	 * processXmlEnableProfiles is true then any BuilderCalls that are not
	 * enabled in the profile will be skipped. Checks each node in the BuilderCall
	 * to see if it is 'profiled'. If the field is profiled, then the value is
	 * replace (if the enablement profile is enabled). Return true if there is at
	 * least one profiled element in the BuilderCall
	 */
	private boolean processBuilderInputs(IXml xInputs, ProfileData profileData, boolean processXmlEnableProfiles)
	{
		// Presume that there are no profiles values
		boolean result = false;

		// Walk through all the inputs
		XmlTreeWalker tw = new XmlTreeWalker(xInputs);

		IXml node = tw.getCurrent();
		while (node != null)
		{
			String profileEntry = node.getAttribute(Names.PROFILE);
			// Only the plain "profile" attribute replaces the node's value. Enablement and XML
			// profiles are handled in the else branch, so a node with a "profile" attribute skips
			// them.
			if (profileEntry != null && profileEntry.length() > 0)
			{
				// There's a profile, assume that it's not null
				result = true;

				// Get the profile's value
				String profileValue = getTestProfileString(profileData, profileEntry);

				// Special handling for page locations
				if ((profileValue != null) && profileValue.startsWith("<")
						&& "PageLocation".equals(node.getAttribute(Names.NAME_ATTR)))
				{
					// A PageLocation value starting with "<" is parsed as XML and added as the
					// node's content. If parsing fails, the raw string is kept as text instead.
					node.removeChildren();
					try
					{
						node.addChildElement(XmlUtil.parseXml(profileValue));
					}
					catch (Exception e)
					{
						node.setText(profileValue);
					}
				}
				else
				{
					node.setText(profileValue);
				}
			}
			else
			{
				// There no profile, but presume that there is still profiling going on
				//  (if there is a profile contrbuitor)
				if (!StringUtil.isEmpty(node.getAttribute(Names.PROFILE_CONTRIBUTOR)))
				{
					// A profile contributor marks the inputs as profiled without changing any
					// value.
					result = true;
				}

				// Determine if there is an enablement profile
				profileEntry = node.getAttribute(Names.XML_ENABLEMENT_PROFILE);
				if (profileEntry != null && profileEntry.length() != 0)
				{
					// There's an enablement profile, note if anyone wants it
					result = true;

					// Disabled elements are pruned only on a clone (cloneAndProcess passes true).
					// updateBuilderInputs passes false, so the stored inputs never lose elements.
					if (processXmlEnableProfiles)
					{
						// Get the entry
						String profileValue = getTestProfileString(profileData, profileEntry);

						if (profileValue != null)
						{
							// If it's disabled, just remove the element
							if ("false".equals(profileValue))
							{
								// The element is dropped from the tree; the loop then continues
								// with tw.getNext() at the bottom.
								tw.remove();
							}
							else if (!"true".equals(profileValue))
							{
								// Any value other than "true" or "false" is reported as an error,
								// and the element is kept.
								String msg = StringUtil.printf(Messages.getString("XmlBuilderCall.0"), profileEntry); //$NON-NLS-1$
								addMessage(BuilderCall.SEVERITY_ERROR, msg);
							}
						}
					}
				}
				else if ((profileEntry = node.getAttribute(Names.XML_PROFILE)) != null && profileEntry.length() != 0)
				{
					// There's an XML profile, note if anyone wants the XML
					result = true;

					// Remove all old content
					node.removeChildren();
					// Take the next node before attaching the profile XML, so the walk moves past
					// this node and does not descend into the content just inserted.
					IXml next = tw.getNext();

					IXml child = profileData.getXml(profileEntry);
					if (child != null)
						node.addChildElement(child);
					else if (profileData.getClass() != IMPORTED_MODEL_PROFILE_DATA && !profileEntryExists(profileEntry)
							&& !profileEntry.toLowerCase().contains("wizard"))
					{ // FIXME: this is ugly here as well!!!
						String msg = StringUtil.printf(Messages.getString("XmlBuilderCall.1"), profileEntry); //$NON-NLS-1$
						addMessage(BuilderCall.SEVERITY_ERROR, msg);
					}
					node = next;
					// Move on to the next node (we're skipping the iterater to the next node)
					continue;
				}
			}

			// Move on to the next one, since got to this point
			node = tw.getNext();
		}

		return result;
	}

	private String getTestProfileString(ProfileData profileData, String profileEntry)
	{
		String profileValue = profileData.getString(profileEntry);

		// An empty value gets the same error rules as missing XML values. The value, even null, is
		// still returned to the caller.
		if ((profileValue == null || profileValue.length() == 0) && profileData.getClass() != IMPORTED_MODEL_PROFILE_DATA
				&& !profileEntryExists(profileEntry) && !profileEntry.toLowerCase().contains("wizard"))
		{ // FIXME: this is ugly here as well!!!
			String msg = StringUtil.printf(Messages.getString("XmlBuilderCall.2"), profileEntry); //$NON-NLS-1$
			addMessage(BuilderCall.SEVERITY_ERROR, msg);
		}
		return profileValue;
	}

	@Override
	public Object clone()
	{
		// This deep-copies the XML and carries the resolver over. The cache map and definition are
		// rebuilt lazily on the copy.
		BuilderCall bc = new XmlBuilderCall(getXml().cloneElement());
		bc.setPropertyResolver(propertyResolver);
		return bc;
	}

	@Override
	public String toString()
	{
		return getXml().toString();
	}

	/**
	 * Determine if the any string inputs (at any level of the xml) contain the
	 * search string.
	 * 
	 * @param searchString
	 *            the search string.
	 * @return true if found, and false otherwise.
	 */
	public boolean contains(String searchString)
	{
		// An empty or null search string always matches.
		if (searchString == null || searchString.length() == 0)
			return true;
		XmlTreeWalker tw = new XmlTreeWalker(inputs);
		// The walk starts with getNext, so the Inputs element's own text is not searched.
		for (IXml element = tw.getNext(); element != null; element = tw.getNext())
		{
			String text = element.getText();
			if (text != null)
			{
				if (text.indexOf(searchString) != -1)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determine if the profile entry exists in the default profile set storage. It is a very UGLY hack, but it requires user communication here.
	 * For the other profile storages, we would not send a message.
	 * @param profileEntry the profile entry (format: bean:variable)
	 * @return true if it exists, false otherwise.
	 */
	private boolean profileEntryExists(String profileEntry)
	{
		boolean exists = false;
		
		if (profileEntry != null)
		{
			// The entry has the form set:entry. For example, "Colors:main" looks up set "Colors"
			// and entry "main". With no colon the result is false.
			int colonPos = profileEntry.indexOf(":");
			if (colonPos != -1)
			{
				String profileSetName = profileEntry.substring(0, colonPos);
				ProfileSet profileSet = getProfileSetStorageManager().getProfileSet(profileSetName, "Default");
				if (profileSet != null)
				{
					if (null != profileSet.getProfileDef().getEntry(profileEntry.substring(colonPos + 1)))
					{
						exists = true;
					}
				}
			}
		}
		
		return exists;
	}
	
	/**
	 * @return the shared profile set storage manager, created on first use
	 */
	public ProfileSetStorageManager getProfileSetStorageManager()
	{
		// The storage manager is static, so all instances share it.
		if (profileStorage == null)
			profileStorage = new ProfileSetStorageManager();
		return profileStorage;
	}

	protected static class WriteThroughXmlBuilderCall extends XmlBuilderCall
	{
		public WriteThroughXmlBuilderCall(XmlBuilderCall parent, IXml inputs)
		{
			// The super constructor points inputs at the shared builderCall's Inputs element. Both
			// fields are then replaced, so reads and writes use the cloned inputs while every
			// setter is also forwarded to the parent's inputs.
			super(parent.builderCall);
			this.inputs = inputs;
			this.builderInputs = new WriteThroughBuilderInputs(inputs, parent.getBuilderDefID(),
					(BuilderInputsInternal) parent.getBuilderInputs());
		}

		private static class WriteThroughBuilderInputs extends XmlBuilderInputs
		{
			private BuilderInputsInternal parent;

			public WriteThroughBuilderInputs(IXml base, String builderDefID, BuilderInputsInternal parent)
			{
				super(base, builderDefID);
				this.parent = parent;
			}

			@Override
			public void setBoolean(String name, boolean value)
			{
				super.setBoolean(name, value);
				parent.setBoolean(name, value);
			}

			@Override
			public void setObject(String name, Object value)
			{
				super.setObject(name, value);
				parent.setObject(name, value);
			}

			@Override
			public void setProfileEntry(String name, String entry)
			{
				super.setProfileEntry(name, entry);
				parent.setProfileEntry(name, entry);
			}

			@Override
			public void setProfileEntry(String entry)
			{
				super.setProfileEntry(entry);
				parent.setProfileEntry(entry);
			}

			@Override
			public void setString(String name, String value)
			{
				super.setString(name, value);
				parent.setString(name, value);
			}

			@Override
			public void setXml(String name, IXml value)
			{
				// The local copy gets a clone and the parent gets the original, so one IXml node
				// is never attached under two parents.
				super.setXml(name, value.cloneElement());
				parent.setXml(name, value);
			}
		}
	}
}
