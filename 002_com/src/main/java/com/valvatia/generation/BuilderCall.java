package com.valvatia.generation;

import com.valvatia.util.IXml;

import java.util.Collection;

/**
* An invocation of a BuilderDef.
* @see BuilderDef
*/
public interface BuilderCall
{
    /**
     * These are the keys under which per-call settings such as name, enabled state, comment and
     * category sit in the BuilderInputs. Changing a string value stops lookups of inputs already
     * stored under the old name.
     */
    public static final String RESERVEDINPUT_NAME = "Name"; //$NON-NLS-1$
    public static final String RESERVEDINPUT_SERVICENAME = "ServiceName"; //$NON-NLS-1$
    public static final String RESERVEDINPUT_DEFAULTNAME = "DefaultName"; //$NON-NLS-1$
    public static final String RESERVEDINPUT_PAGELOCATION = "PageLocation"; //$NON-NLS-1$
    public static final String RESERVEDINPUT_ENABLED = "BuilderCallEnabled"; //$NON-NLS-1$
	public static final String RESERVEDINPUT_COMMENT = "BuilderCallComment"; //$NON-NLS-1$
	public static final String RESERVEDINPUT_CATEGORY = "BuilderCallCategory"; //$NON-NLS-1$

    /* Message type, used for getMessage/setMessage */
    public static final int SEVERITY_ERROR = 1;
    /**
     * Severity codes start at 1. SEVERITY_TASK is a third level beyond the two that the addMessage
     * docs list.
     */
    public static final int SEVERITY_WARNING = 2;
    public static final int SEVERITY_TASK = 3;

    /**
    * @return The BuilderInputs object for this BuilderCall.  A BuilderCall may never have
    *  a null getBuilderInputs() value.  This not-null value should exactly match
    *  the values indicated in the BuilderDef.getInputDefinitons().
    */
    public BuilderInputs getBuilderInputs();

    /**
    * @return The BuilderDef for this BuilderCall.  A BuilderCall may never have
    *  a null getBuilderDef() value.
    */
    public BuilderDef getBuilderDef();

    /**
     * @return The OIDFactory OID for this BuilderCall, or empty if this builderCall has not been serialized
     */
    public String getBuilderCallID();

	/**
	 * @return the ReadableName for this BuilderCall.
	 */
	public String getReadableName();

    /**
    * Add a message of a certain severity.
    * @param severity The severity of the message, any of SEVERITY_ERROR, SEVERITY_WARNING
    * @param messageText The message to add
    */
    public void addMessage(int severity, String messageText);
    /**
     * Same as addMessage(int, String), but it also records an assist ID, which comes back as
     * AssistedMessage.assistID from getMessages.
     */
    public void addMessage(int severity, String messageText, String assistID);

    /**
    * Clear the message of a certain severity.
    */
    public void clearMessage(int severity);

    /**
    * Fetches a message of the given type.
    * @param severity The severity of the message, any of SEVERITY_ERROR, SEVERITY_WARNING
    * @return The text of the message, or null if no message of that severity is set.
    */
    public String getMessage(int severity);

    /**
     * Mutable holder returned by getMessages. The fields are public, and a copy from
     * getMessages(true) is shallow, so it still shares these objects with the call.
     */
    static public class AssistedMessage {
        public int severity;
        public String message;
        public String assistID;
    }

    /**
    * Collect all messages. Use severity codes to extract messages of certain severity.
    * @param copy if true return a copy of the messages (lightweight, a shallow copy).
    * @return All messages as a collection of all messages.
    */
	public Collection<AssistedMessage> getMessages(boolean copy);

    /**
    * Allow BuilderDef's access to transient caches of the properties display.
    */
    public void setCacheData(IXml value);

    /**
    * Allow BuilderDef's access to transient caches of the properties display.
    */
    public IXml getCacheData();

    /**
     * Allow BuilderDef's access to transient caches of the properties display.
     */
    public void clearCacheData(String purpose);

    /**
     * Allow BuilderDef's access to transient caches of the properties display.
     */
    public void setCacheData(String purpose, IXml value);

    /**
     * Allow BuilderDef's access to transient caches of the properties display.
     */
    public IXml getCacheData(String purpose);

	public String getCategory();

    /**
     * @returns null or empty string if no comment
     */
    public String getComment();

	/*
	* Used by GenHandlers with caches for their generate operations.
	*/
   public Object getClassInstance(String classname);
   /**
    * Untyped per-call slot for a GenHandler's own state. Readers must cast to whatever type their
    * handler stored.
    */
   public Object getGenHandlerData();
   public void setGenHandlerData(Object handlerData);

   /**
    * Allow BuilderDef's access to set specialized property resolution.
    */
   public void setPropertyResolver(PropertyResolver pr);
   public PropertyResolver getPropertyResolver();
}
