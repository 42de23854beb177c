package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.profiles.IProfileSetStorage;
import com.valvatia.util.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Base of the profile set storage handlers of this package. It holds the user the changes are made
 * by and the audit handler that records them, the class named by valvatia.profiles.storage.auditHandler
 * (none named: the changes are not recorded). Settings come from BSConfig, or from the given
 * properties in their place.
 */
public abstract class BaseStorageHandler implements IProfileSetStorage
{
    public static final String AUDIT_HANDLER_PROPERTY_NAME = "valvatia.profiles.storage.auditHandler";

    protected static final ResourceBundle handlerResource =
        ResourceBundle.getBundle("com.valvatia.profiles.storagehandler.StorageHandlerBundle");

    protected String userName;
    protected BaseAuditHandler auditHandler;

    protected BaseStorageHandler(Properties properties) throws StorageHandlerException
    {
        auditHandler = (BaseAuditHandler) newInstance(properties, AUDIT_HANDLER_PROPERTY_NAME, null);
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /** Whether the profile set holds a profile of that name. */
    public abstract boolean doesProfileExist(String profileSetName, String profileName);

    protected static String getProperty(Properties properties, String name)
    {
        return (null == properties) ? BSConfig.getProperty(name) : properties.getProperty(name);
    }

    /**
     * An instance of the class that the property names (else of defaultClassName; null when neither
     * is given), made with the properties when there are some.
     */
    protected static Object newInstance(Properties properties, String propertyName, String defaultClassName)
        throws StorageHandlerException
    {
        String className = getProperty(properties, propertyName);
        className = (className == null || className.trim().length() == 0) ? defaultClassName : className.trim();
        if (className == null)
            return null;
        try {
            Class handlerClass = Class.forName(className);
            return (properties == null) ? handlerClass.getConstructor().newInstance()
                : handlerClass.getConstructor(Properties.class).newInstance(properties);
        } catch (Exception e) {
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            throw new StorageHandlerException(Message.format(handlerResource, "CLASS_NOT_CREATED", className,
                propertyName, String.valueOf(cause)));
        }
    }
}
