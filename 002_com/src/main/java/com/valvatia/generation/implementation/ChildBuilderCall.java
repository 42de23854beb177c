package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Collection;
import java.util.List;

/**
 * This class represents a dynamically generated child of an already-specified 
 * builder call.  It is constructed with a parent BuilderCall, a BuilderDefID, and a 
 * BuilderInputs object.  
 * <p>
 * Instances of this class should never be 
 * written into the BaseGenContext's GenContainer.  Child builder calls are
 * generally generated out of some modeling construct and then applied to the builder
 * model and used in generation, but are usually not written to the GenContainer -- it
 * is only the "parent" builderCall that goes into the GenContainer.
 * <p>  
 * Typical usage would be:
 *   <p>
 * <pre>
 *      public class MyGenerator extends BaseBuilder {
 *   
 *          public void build() {
 *  
 *              for (each thing) {
 *                  String builderDefID = "builderID";
 *                  BuilderInputs childInputs = BuilderManager.getManager().createBuilderInputs(builderDefID);
 *  				.
 *  				.
 *  				. (fill in child's inputs, whatever that means)...
 *  				.
 *  				
 *                  BuilderCall childBuilderCall = new ChildBuilderCall(parentBuilderCall, builderDefID, childInputs);
 *  
 *                  BaseBuilder builder = getBaseGenContext().getGenFactory().getBuilder(builderDefID);
 *  				GenElement childGeneratedResult = builder.build(childBuilderCall, getBaseGenContext());								
 *              }
 *          }
 *      }
 * </pre>
 *
 */
public class ChildBuilderCall extends AbstractBuilderCall implements BuilderCallInternal {
	
    BuilderCall parent;
    BuilderInputs builderInputs;
    BuilderDef builderDef;
    IXml cacheData;
    String builderDefID;
    
	/**
     * Creates a BuilderCall instance with the specified parent, id and BuilderInputs.  
	 * @param parent The parent builder call; must not be null.
	 * @param builderDefID Explicit builder id.  
     * @param builderInputs A BuilderInputs that contains the builder inputs that
     * are to be used by this builder call.
     */
	public ChildBuilderCall(BuilderCall parent, String builderDefID, BuilderInputs builderInputs) {
		// The parent is required because messages, cache data and the builder call ID are all
		// delegated to it.
		if (parent == null) {
		    throw new RuntimeException(Messages.getString("ChildBuilderCall.0")); //$NON-NLS-1$
		}
		this.parent = parent;
		this.builderDefID = builderDefID;
		// The BuilderDef is looked up once here. Later changes to the manager's definitions do not
		// reach this call.
		this.builderDef = BuilderManager.getManager().getBuilderDef(builderDefID);
		this.builderInputs = builderInputs;
		// Starts with the parent's property resolver.
		setPropertyResolver(parent.getPropertyResolver());
	}
	
	/**
	 * Returns the builder inputs
	 */
	public BuilderInputs getBuilderInputs() {
	    // The resolver is pushed into XmlBuilderInputs on every read, so a resolver set after
	    // construction still applies.
	    if (builderInputs instanceof XmlBuilderInputs) {
	        ((XmlBuilderInputs) builderInputs).setPropertyResolver(propertyResolver);
	    }
        return builderInputs;
	}
	public BuilderDef getBuilderDef() {
		return builderDef;
	}

	public String getBuilderDefID() {
	    return builderDefID;
	}
	
    /**
	 * This is not applicable to child builder calls -- the child builder call does not persist
	 * itself, which means that the category id is not needed. 
	 */
	public String getCategory() {
		return null;
	}
    /**
     * Returns null. 
     */
	public String getComment() {
        return null;
    }
	/**
	 * Returns the builderCallID of the parent builder call.  This is done so that chained
	 * builder calls' messages will be posted to the correct point of the tree.
	 */
	public String getBuilderCallID() {
		// Children share the parent's ID, which is why setBuilderCallID is refused below.
		return parent.getBuilderCallID();
	}
	/**
	 * Returns the parent builder call.
	 */
	public BuilderCall getParent() {
		return parent;
	}
    /**
     * Add a message to the parent builder call.
     * @param severity The severity to post.
     * @param message Text of the error
     */
	public void addMessage(int severity, String message) {
		parent.addMessage(severity, message);
	}
    /**
     * Clear the parent builder call's message of the given severity.
     * @param severity The message severity to clear.
     */
	public void clearMessage(int severity) {
		parent.clearMessage(severity);
	}
    /**
     * Return a specific message
     * @param severity The desired message severity.
     * @return The corresponding message, or null if no such message exists.
     */
	public String getMessage(int severity) {
		return parent.getMessage(severity);
	}
    /**
     * Return a specific list of messages
     * @param severity The desired message severity.
     * @return The corresponding list of messages, or null if no such message exists.
     */
	public List getMessages(int severity) {
		// Requires the parent to implement BuilderCallInternal, or this cast throws
		// ClassCastException.
		return ((BuilderCallInternal) parent).getMessages(severity);
	}
    /**
     * Add a message to the parent builder call.
     * @param severity The desired message severity.
     * @param message The message string.
     * @param assistID The assistID id 
     */
	public void addMessage(int severity, String message, String assistID) {
		parent.addMessage(severity, message, assistID);
	}

    /**
     * Returns a Collection of all messages added to the parent builder call.
     * @param assistedOnly Passed on to the parent builder call.
     * @return Collection of all messages about a builder call.  Each message is represented
     * by a Message object.
     */
	public Collection getMessages(boolean assistedOnly) {
		return parent.getMessages(assistedOnly);
	}	
	/**
	 * Store some cached data 
	 * @param key Builder-specific cache key.
	 * @param cacheData The Xml object to store.
	 */
	public void setCacheData(String key, IXml cacheData) {
		// Keys are morphed before forwarding, so children can use the parent's cache store without
		// colliding with the parent's own keys.
		key = morphKey(key);
		parent.setCacheData(key, cacheData);
	}
	
	/**
	 * Retrieve some cached data.
	 * @param key Builder-specific cache key.
	 * @return the Xml object matching the key, or null if not found
	 */
	public IXml getCacheData(String key) {
		key = morphKey(key);
		return parent.getCacheData(key);
	}
	/**
	 * Clear cached data.
	 * @param keyStartsWith Builder-specific cache key prefix.
	 */
	public void clearCacheData(String keyStartsWith) {
		keyStartsWith = morphKey(keyStartsWith);
		// The prefix is morphed too, so a clear only reaches this child's entries. An empty prefix
		// clears every entry of this child.
		parent.clearCacheData(keyStartsWith);
	}
	/**
	 * This non-public routine ensures that this builder's cache keys don't
	 * collide with those of other builders.  The trick is that the parent's
	 * identity might potentially be shared by another child builder call of the
	 * same parent, so we need to disambiguate all keys based on the readable name.
	 *
	 */
	private String morphKey(String key) {
		// For readable name "c1" and key "k" the stored key is "$Child$c1$k". Two children of one
		// parent with the same readable name share cache entries.
		String name = getReadableName();
		key = StringUtil.strcat("$Child$", name, "$", key);		
		return key;	
	}
	/**
	 * This routine always returns false, since child builder calls are not profiled.
	 */
	public boolean isProfiled() {
		return false;
	}
	/**
	 * This operation is not supported, since child builder calls are not explicitly enabled or disabled.
	 */
	public boolean isEnabled() {
		// Always throws. Callers must not ask a child call whether it is enabled.
		throw new RuntimeException(Messages.getString("ChildBuilderCall.1")); //$NON-NLS-1$
	}
	/**
	 * The child builder call does not generate, so it returns itself when asked for its DT object.
	 */
	public BuilderCallInternal constructGenerationVersion(ProfileData profileData) {
		// Returns this object itself, with no profile-specific copy.
		return this;
	}
	
	/**
	 * The child builder call does not generate, so it returns itself when asked to update.
	 */
	public BuilderCallInternal updateBuilderInputs(ProfileData profileData) {
		return this;
	}
	
	/**
	 * Children should never be attached to the model or RT.
	 */
	public IXml getXml() {
		// With no XML, child calls cannot be written into the model or converted.
		return null;
	}
	
	/**
	 * This operation is not supported -- child builder calls do not reside in the model.
	 */
	public String getProfileEntry() {
		return null;
	}
	
	/**
	 * This operation is not supported and does nothing.
	 * @param profileEntry Ignored.
	 */
	public void setProfileEntry(String profileEntry) {
	}
	
	/**
	 * This operation is not suppported for child builder calls, since they have only one 
	 * possible (fixed) builder call ID.
	 * @param newID The unique ID to assign to this builder call.
	 */
	public void setBuilderCallID(String newID) {
		// Always throws, since the ID is always the parent's.
		throw new RuntimeException(Messages.getString("ChildBuilderCall.2")); //$NON-NLS-1$
	}
	public Object clone() {
		// Always throws. Child calls cannot be cloned.
		throw new RuntimeException(Messages.getString("ChildBuilderCall.3")); //$NON-NLS-1$
	}
	public void prepareForSave() {
		// Always throws. Child calls are never saved.
		throw new RuntimeException(Messages.getString("ChildBuilderCall.4")); //$NON-NLS-1$
	}
	/**
	 * Does nothing for child builder calls.
	 * 
	 */
	public void clearModelXml() {
	}
}
