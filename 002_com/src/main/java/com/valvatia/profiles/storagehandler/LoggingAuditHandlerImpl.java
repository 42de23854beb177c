/*
 * Records profile-store changes as localized log text and writes it only when the change is
 * committed. Each change callback formats a resource-bundle template with a transaction id, an
 * action verb, the affected names and, for attribute, entry and value changes, XML snapshots of
 * the new and sometimes the old state. It then appends the text to a per-thread buffer. commitImpl
 * writes that buffer to the PROFILING log at WARNING and advances the thread's transaction number;
 * rollbackImpl discards it. The bundle and host name are static and shared by every instance,
 * while the action verbs are copied into each instance by initializeResources.
 */
package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.IXmlDataAccess;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.XmlUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class LoggingAuditHandlerImpl extends BaseAuditHandler {

    private static final String HANDLER_VERSION = "1.0.0";

    private static final String HANDLER_PROVIDER = "Valvatia";

    /**
     * Used as the bundle name in the sanity check and in error text; the getBundle call below
     * repeats the same literal, so both must change together.
     */
    private static final String RESOURCE_FILE_NAME = 
        "com.valvatia.profiles.storagehandler.LoggingAuditHandlerBundle";

    /**
     * Each constant is both a key into the bundle and an entry in messageNameArray, which is how
     * the startup sanity check confirms that every template exists.
     */
    private static final String ADDED_ACTION_VERB              = "ADDED_ACTION_VERB";
    private static final String CHANGED_ACTION_VERB            = "CHANGED_ACTION_VERB";
    private static final String DELETED_ACTION_VERB            = "DELETED_ACTION_VERB";
    private static final String PROFILE_SET_CHANGE             = "PROFILE_SET_CHANGE";
    private static final String PROFILE_SET_ATTRIBUTE_CHANGE   = "PROFILE_SET_ATTRIBUTE_CHANGE";
    private static final String PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES = "PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES";
    private static final String ENTRY_CHANGE                   = "ENTRY_CHANGE"; 
    private static final String ENTRY_CHANGE_NEW_ENTRY         = "ENTRY_CHANGE_NEW_ENTRY"; 
    private static final String MODEL_CHANGE                   = "MODEL_CHANGE"; 
    private static final String PROFILE_CHANGE                 = "PROFILE_CHANGE";
    private static final String PROFILE_ATTRIBUTE_CHANGE       = "PROFILE_ATTRIBUTE_CHANGE";
    private static final String PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES = "PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES";
    private static final String VALUE_CHANGE                   = "VALUE_CHANGE"; 
    private static final String VALUE_CHANGE_NEW_VALUE         = "VALUE_CHANGE_NEW_VALUE"; 
    private static final String SEGMENT_CHANGE                 = "SEGMENT_CHANGE";
    private static final String XML_NOT_AVAILABLE              = "XML_NOT_AVAILABLE";
    private static final String PROFILE_RENAME                 = "PROFILE_RENAME";
    private static final String GENERIC_MESSAGE                = "GENERIC_MESSAGE";

    /**
     * Passed to Utilities.sanityCheckBundleContent during initialization; a key declared above but
     * left out of this array is not checked before use.
     */
    private static final String [] messageNameArray = {
        ADDED_ACTION_VERB,
        CHANGED_ACTION_VERB,
        DELETED_ACTION_VERB,
        PROFILE_SET_CHANGE,
        PROFILE_SET_ATTRIBUTE_CHANGE,
        PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES,
        ENTRY_CHANGE,
        ENTRY_CHANGE_NEW_ENTRY,
        MODEL_CHANGE,
        PROFILE_CHANGE,
        PROFILE_ATTRIBUTE_CHANGE,
        PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES,
        VALUE_CHANGE,
        VALUE_CHANGE_NEW_VALUE,
        SEGMENT_CHANGE,
        XML_NOT_AVAILABLE,
        PROFILE_RENAME,
        GENERIC_MESSAGE
    };

    /**
     * Shared by all instances and assigned only under the class lock, after the sanity check
     * passes; it stays null until one initialization succeeds.
     */
    private static ResourceBundle handlerResource;

    /**
     * Static and filled once by initializeHostName; it holds "unknown-host" if the lookup failed,
     * and transaction ids show "null" here if called before initialization.
     */
    private static String hostName = null;

    /**
     * Per-instance copies of the localized verbs, read from the bundle in initializeResources and
     * returned by getActionVerb.
     */
    private String addedActionVerb;
    private String changedActionVerb;
    private String deletedActionVerb;

    /* These methods maintain the "transaction context" used to 
     * identify a user action which may result in several calls
     * to this audit handler.  We start with a transaction 
     * number of 0 for each thread, and we increment the 
     * corresponding transaction number by 1 when the transaction 
     * is successfully committed.  We embed enough information 
     * in the transaction id so that we can uniquely associate 
     * all of the calls to this handler which result from a 
     * single user action.
     */

    private static final ThreadLocal transactionContext =
        new ThreadLocal() {
                // Every thread starts its own count at 0, so numbers are only unique per host and
                // thread name.
                protected Object initialValue() {return new Integer(0);}
            };

    private static int getTransactionNumber() {
        return ((Integer)transactionContext.get()).intValue();
    }

    /**
     * Called only from commitImpl, so a rollback leaves the thread on the same number for its next
     * transaction.
     */
    private static void incrementTransactionNumber() {
        int number = ((Integer)transactionContext.get()).intValue() + 1;
        transactionContext.set(new Integer(number));
    }

    // Transaction ID Syntax:  [<hostname>.<threadname>.<transaction_number>.<milliseconds_since_1/1/1970>.<user name>]

    private static String getTransactionId(String userName) {
        
        // Example: host "h1", thread "main", number 3, time 1000 and user "bob" give
        // "[h1.main.3.1000.bob]". The millisecond field differs between calls in one transaction,
        // so host, thread and number are the part that groups them; a null userName appears as
        // "null".
        StringBuffer buffer = new StringBuffer();

        buffer.append('[');
        buffer.append(hostName);
        buffer.append('.');
        buffer.append(Thread.currentThread().getName());
        buffer.append('.');
        buffer.append(((Integer)transactionContext.get()).intValue());
        buffer.append('.');
        buffer.append(System.currentTimeMillis());
        buffer.append('.');
        buffer.append(userName);
        buffer.append(']');

        return buffer.toString();
    }

    /* These methods maintain the "transaction messages" which 
     * represent output that is to be written when a transaction
     * is committed.  Messages thus aren't real messages until 
     * a commit occurs.
     */

    private static final ThreadLocal transactionMessages =
        new ThreadLocal() {
                // Each thread buffers into its own list, so concurrent transactions on different
                // threads never mix their messages.
                protected Object initialValue() {return new ArrayList();}
            };

    /**
     * Returns the thread's live list rather than a copy; callers add to it and commit and rollback
     * clear it in place.
     */
    private static ArrayList getTransactionMessages() { 
        return (ArrayList)transactionMessages.get();
    }

    /*
     * This is a meta method which identifies the version of this 
     * audit handler implementation ("major.minor.micro" syntax).
     */

    protected String
    getAuditHandlerVersionImpl() {
        return HANDLER_VERSION;
    }

    /* 
     * This is a meta method which identifies the implementation's provider.
     */

    protected String
    getAuditHandlerProviderImpl() {
        return HANDLER_PROVIDER;
    }

    /**
     * The lookup runs only while hostName is null, and a failed lookup stores "unknown-host", so
     * it is never retried.
     */
    private synchronized void initializeHostName() {
        try {
            if (hostName == null) {
                hostName = InetAddress.getLocalHost().getHostName();
            }
        } catch(UnknownHostException uhe) {
            hostName = "unknown-host";
        }
    }

    /**
     * The class lock ensures that only the first successful instance loads and checks the shared
     * bundle; later instances reuse it and just read the three verbs. A missing bundle or key is
     * logged at SEVERE and rethrown as AuditHandlerException, and a StorageHandlerException raised
     * in the block is converted while keeping its message.
     */
    private synchronized void initializeResources() 
        throws AuditHandlerException {
        try {
            synchronized (LoggingAuditHandlerImpl.class) { if (handlerResource == null) {
                ResourceBundle bundle = ResourceBundle.getBundle
                    ("com.valvatia.profiles.storagehandler.LoggingAuditHandlerBundle");

                // If the check fails, handlerResource stays null, so the next instance repeats the
                // load and check.
                if (!Utilities.sanityCheckBundleContent
                    (getClass().getName(),
                     RESOURCE_FILE_NAME,
                     bundle,
                     messageNameArray)) {
                    String message =
                        Message.format("Aborting the initialization of class {0} due "
                                       + "to inconsistencies in the resource bundle named {1}.",
                                       getClass().getName(),
                                       RESOURCE_FILE_NAME);
                    throw new AuditHandlerException(message);
                }
                handlerResource = bundle;
            } }

            // getString throws MissingResourceException for an absent key, which the catch below
            // reports as a missing resource file.
            addedActionVerb   = handlerResource.getString(ADDED_ACTION_VERB);
            changedActionVerb = handlerResource.getString(CHANGED_ACTION_VERB);
            deletedActionVerb = handlerResource.getString(DELETED_ACTION_VERB);

        } catch(MissingResourceException mre) {
            String message =
                Message.format("Resource file {0} was not found for class {1}.",
                               RESOURCE_FILE_NAME,
                               getClass().getName());
            LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, message);
            throw new AuditHandlerException(message);
        } catch(StorageHandlerException she) {
            throw new AuditHandlerException(she.getMessage());
        }
    }

    protected void
    initializeImpl() 
        throws AuditHandlerException {
        // Delegates with null properties; the one-argument form does not read them.
        initializeImpl(null);
    }

    protected void
    initializeImpl(Properties properties) 
        throws AuditHandlerException {
        // The host name is resolved before the bundle so it is set even if resource loading then
        // throws.
        initializeHostName();
        initializeResources();
    }

    public
    LoggingAuditHandlerImpl() 
        throws AuditHandlerException {
        super();
        // initialize comes from the base class; a failure there propagates, so a half-initialized
        // handler is never returned.
        initialize();
    }

    public LoggingAuditHandlerImpl(Properties properties)
        throws AuditHandlerException {
        super();
        initialize(properties);
    }

    // 0 = added, 1 = changed, 2 = deleted
    private String getActionVerb(int action) {
        String actionVerb = null;
        switch (action) {
        case 0  : actionVerb = addedActionVerb;   break; 
        case 1  : actionVerb = changedActionVerb; break; 
        case 2  : actionVerb = deletedActionVerb; break;  
        default : actionVerb = "Unknown";
        }
        return actionVerb;
    }

    /**
     * Returns null for a null component. If serialization throws, it returns the localized
     * XML_NOT_AVAILABLE text with the exception message. The outer catch swallows any failure of
     * that formatting too, so callers never see an exception from here and may get null.
     */
    private String getAsIxml(IXmlDataAccess component, boolean getAll) {
        String xmlString = null;
        try { 
            try { 
                if (component != null) {
                    xmlString = component.getAsIXml(getAll).toString();
                }
            } catch (Exception e) {
                xmlString = Message.format(handlerResource, XML_NOT_AVAILABLE, e.getMessage());
            }
        } catch (Throwable e) {
        }
        return xmlString;
    }

    private String getAsIxml(ProfileSet profileSet) {
        String xmlString = null;
        try { 
            try { 
                if (profileSet != null) {
                    String description =  profileSet.getDescription();
                    String lastModifiedBy = profileSet.getLastModifiedBy();
                    String selectionClass = profileSet.getProfileSelectionClass();
                    String valueClass = profileSet.getValueClass();
                    String isQualified = profileSet.useQualifiedProfileNames() ? "true" : "false";

                    // Produces a ProfileSet element with name and useQualifiedProfileNames ("true"
                    // or "false") attributes, adding Description, LastModifiedBy,
                    // ProfileSelectionClass and ValueClass children only when those values are
                    // non-null.
                    IXml xmlProfileSet = XmlUtil.create("ProfileSet");
                    xmlProfileSet.setAttribute("name", profileSet.getName());
                    xmlProfileSet.setAttribute("useQualifiedProfileNames", isQualified);

                    if (description != null) {
                        xmlProfileSet.addChildWithText("Description", description);
                    }
                    if (lastModifiedBy != null) {
                        xmlProfileSet.addChildWithText("LastModifiedBy", lastModifiedBy);
                    }
                    if (selectionClass != null) {
                        xmlProfileSet.addChildWithText("ProfileSelectionClass", selectionClass);
                    }
                    if (valueClass != null) {
                        xmlProfileSet.addChildWithText("ValueClass", valueClass);
                    }

                    xmlString = xmlProfileSet.toString();
                }
            } catch (Exception e) {
                xmlString = Message.format(handlerResource, XML_NOT_AVAILABLE, e.getMessage());
            }
        } catch (Throwable e) {
        }
        return xmlString;
    }

    private String getAsIxml(Profile profile) {
        String xmlString = null;
        try { 
            try { 
                if (profile != null) {
                    String parent = profile.getParent();
                    // The timestamp goes out as the decimal string of the long, and the parent
                    // attribute is omitted entirely when the profile has none.
                    String lastModified = Long.toString(profile.getLastModified());
                    String isContainer = profile.isContainer() ? "true" : "false";

                    IXml xmlProfile = XmlUtil.create("Profile");
                    xmlProfile.setAttribute("name", profile.getName());
                    if (parent != null) {
                        xmlProfile.setAttribute("parent", parent);
                    }
                    xmlProfile.setAttribute("last_modified", lastModified);
                    xmlProfile.setAttribute("isContainer", isContainer);

                    xmlString = xmlProfile.toString();
                }
            } catch (Exception e) {
                xmlString = Message.format(handlerResource, XML_NOT_AVAILABLE, e.getMessage());
            }
        } catch (Throwable e) {
        }
        return xmlString;
    }

    protected void commitImpl() {
        // Writes each buffered message as its own log entry, in the order it was added. If writing
        // throws, the buffer is not cleared and the transaction number is not advanced.
        ArrayList uncommitedMessages = getTransactionMessages();
        Iterator messages = uncommitedMessages.listIterator();
        while(messages.hasNext()) {
            String message = (String)messages.next();
            LogEvent.writeLogEntry(Severity.WARNING, Component.PROFILING, message);
        }
        uncommitedMessages.clear();
        incrementTransactionNumber();
    }

    protected void rollbackImpl() {
        // Discards the buffer without touching the transaction number, so nothing from the
        // abandoned transaction is ever logged.
        getTransactionMessages().clear();
    }

    protected void 
    profileSetAttributesChangeImpl 
        (String userName,
         int action,
         ProfileSet profileSet,
         ProfileSet oldProfileSet) {

        // Without an old set, the template gets {0} id, {1} verb, {2} set name and {3} new XML;
        // otherwise {3} is the old XML and {4} the new. profileSet must be non-null because
        // getName is called on it directly.
        if (oldProfileSet == null) {
            getTransactionMessages().add(Message.format(handlerResource, 
                                                        PROFILE_SET_ATTRIBUTE_CHANGE,
                                                        getTransactionId(userName),
                                                        getActionVerb(action), 
                                                        profileSet.getName(),
                                                        getAsIxml(profileSet)));
        } else {
            getTransactionMessages().add(Message.format(handlerResource, 
                                                        PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES,
                                                        getTransactionId(userName),
                                                        getActionVerb(action), 
                                                        profileSet.getName(),
                                                        getAsIxml(oldProfileSet),
                                                        getAsIxml(profileSet)));
        }
    }

    protected void 
    profileSetChangeImpl 
        (String userName,
         int action,
         ProfileSet profileSet,
         ProfileSet oldProfileSet) 
    {
        // oldProfileSet is ignored; only the set's name reaches the message.
        getTransactionMessages().add(Message.format(handlerResource, 
                                                    PROFILE_SET_CHANGE,
                                                    getTransactionId(userName),
                                                    getActionVerb(action), 
                                                    profileSet.getName()));
    }

    protected void 
    profileSetChangeImpl 
        (String userName,
         int action,
         String profileSetName) 
    {
        // Same template as the object overload, for callers that have only the set's name.
        getTransactionMessages().add(Message.format(handlerResource, 
                                                    PROFILE_SET_CHANGE,
                                                    getTransactionId(userName),
                                                    getActionVerb(action), 
                                                    profileSetName));               
    }

    protected void
    entryChangeImpl
        (String userName, 
         int action, 
         ProfileSet profileSet, 
         ProfileDefEntry entry, 
         ProfileDefEntry oldEntry)
    { 

        // Formats with MessageFormat directly instead of Message.format; both branches below fill
        // args in the same order.
        Object[] args = null;
        String message = null;

        if (oldEntry == null) {
            // Arguments: {0} id, {1} verb, {2} entry name, {3} set name, {4} entry XML; the entry
            // and set must be non-null.
            message = handlerResource.getString(ENTRY_CHANGE);
            args = new Object[] {
                getTransactionId(userName),
                getActionVerb(action), 
                entry.getName(),
                profileSet.getName(),
                getAsIxml(entry, false)
            };
        } else {
            // With an old entry, {4} becomes the old XML and {5} the new, matching the layout of
            // ENTRY_CHANGE_NEW_ENTRY.
            message = handlerResource.getString(ENTRY_CHANGE_NEW_ENTRY);
            args = new Object[] {
                getTransactionId(userName),
                getActionVerb(action), 
                entry.getName(),
                profileSet.getName(),
                getAsIxml(oldEntry, false),
                getAsIxml(entry, false)
            };
        }

        getTransactionMessages().add(MessageFormat.format(message, args));
    }

    protected void
    modelChangeImpl
        (String userName, 
         int action, 
         ProfileSet profileSet, 
         String model) 
    { 
        // The model name is argument {2} and the set name {3}, which is the reverse of the entry
        // and profile templates.
        getTransactionMessages().add(Message.format(handlerResource, 
                                                    MODEL_CHANGE,
                                                    getTransactionId(userName),
                                                    getActionVerb(action), 
                                                    model,
                                                    profileSet.getName()));
    }

    protected void
    profileAttributesChangeImpl
        (String userName, 
         int action, 
         ProfileSet profileSet, 
         Profile profile, 
         Profile oldProfile)
    { 

        Object[] args = null;
        String message = null;

        // Arguments: {0} id, {1} verb, {2} profile name, {3} set name, {4} attribute XML built by
        // the Profile overload of getAsIxml.
        if (oldProfile == null) {
            message = handlerResource.getString(PROFILE_ATTRIBUTE_CHANGE);
            args = new Object[] {
                getTransactionId(userName),
                getActionVerb(action), 
                profile.getName(),
                profileSet.getName(),
                getAsIxml(profile)
            };
        } else {
            // With an old profile, {4} is the old snapshot and {5} the new one.
            message = handlerResource.getString(PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES);
            args = new Object[] {
                getTransactionId(userName),
                getActionVerb(action), 
                profile.getName(),
                profileSet.getName(),
                getAsIxml(oldProfile),
                getAsIxml(profile)
            };
        }

        getTransactionMessages().add(MessageFormat.format(message, args));
    }

    protected void 
    profileChangeImpl 
        (String userName,
         int action,
         ProfileSet profileSet,
         Profile profile,
         Profile oldProfile) 
    {
        // oldProfile is ignored; the message carries only the profile and set names.
        getTransactionMessages().add(Message.format(handlerResource, 
                                                    PROFILE_CHANGE,
                                                    getTransactionId(userName),
                                                    getActionVerb(action), 
                                                    profile.getName(),
                                                    profileSet.getName()));
    }

    protected void 
    valueChangeImpl 
        (String userName, 
         int action, 
         ProfileSet profileSet, 
         Profile profile, 
         ProfileValue value, 
         ProfileValue oldValue) 
    {

        Object[] args = null;
        String message = null;

        // Value messages carry one extra name: {2} value, {3} profile, {4} set, then {5} value
        // XML, or {5} old XML and {6} new XML in the other branch.
        if (oldValue == null) {
            message = handlerResource.getString(VALUE_CHANGE);
            args = new Object[] {
                getTransactionId(userName),
                getActionVerb(action), 
                value.getName(),
                profile.getName(),
                profileSet.getName(),
                getAsIxml(value, false)
            };
        } else {
            message = handlerResource.getString(VALUE_CHANGE_NEW_VALUE);
            args = new Object[] {
                getTransactionId(userName),
                getActionVerb(action), 
                value.getName(),
                profile.getName(),
                profileSet.getName(),
                getAsIxml(oldValue, false),
                getAsIxml(value, false)
            };
        }

        getTransactionMessages().add(MessageFormat.format(message, args));
    }

    protected void 
    segmentChangeImpl 
        (String userName,
         int action,
         ProfileSet profileSet,
         Profile profile,
         String segment) 
    {
        // Arguments: {0} id, {1} verb, {2} segment, {3} profile name, {4} set name.
        getTransactionMessages().add(Message.format(handlerResource, 
                                                    SEGMENT_CHANGE,
                                                    getTransactionId(userName),
                                                    getActionVerb(action), 
                                                    segment,
                                                    profile.getName(),
                                                    profileSet.getName()));                       
    }

    protected void 
    profileRenameImpl
        (String userName,
         String profileSet,
         String profileOldName,
         String profileNewName) 
    {
        // Renames carry no action verb: {0} id, {1} old name, {2} new name, {3} set name.
        getTransactionMessages().add(Message.format(handlerResource, 
                                                    PROFILE_RENAME,
                                                    getTransactionId(userName),
                                                    profileOldName,
                                                    profileNewName,
                                                    profileSet));
    }

    protected void
    messageImpl(String userName, String message) {
        // Free text goes in as {1} after the id; like every other callback, it is logged only if
        // the transaction commits.
        getTransactionMessages().add
            (Message.format(handlerResource, GENERIC_MESSAGE, getTransactionId(userName), message));
    }
}
