package com.valvatia.workflow;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.WrappedException;

import java.util.Hashtable;

/**
 * Implements the factory design pattern used to instantiate WorkflowManager
 * instances based on a specified driver.
 * <p>
 * This class loads a instance of WorkflowManager specific to the workflow
 * product or platform being used.
 * </p>
 * <p>
 * The driver to be used is specified by the
 * valvatia.workflow.manager.class configuration property.  The value of this
 * property should be the fully qualified classname of the WorkflowManager
 * implementation to use.  This class is loaded using the $DynamicClassLoader$
 * class.
 * </p>
 * <p>
 * This class will attempt to load the driver classes if they have not yet been
 * loaded.  This will make the driver instance available for invocation from
 * the WorkflowManagerFactory.
 * </p>
 *
 */

public class  WorkflowManagerFactory {
    /**
     * Single instance of this class
     */
    private static final WorkflowManagerFactory instance = new WorkflowManagerFactory();

    /**
     * Caches one manager per Class, so repeated requests for the same class return the same
     * instance. Reads and writes happen only inside the synchronized getWorkflowManager methods.
     */
    private static Hashtable managers = new Hashtable();

    /**
     * Log component to use for WorkflowManager messages
     */
    private static final int WORKFLOW_LOG_COMPONENT;

    static {
        // register log component
        Component.addComponent("valvatia.workflow");
        // The static initializer runs after instance is built. This is fine only because the
        // constructor does not use the log component.
        WORKFLOW_LOG_COMPONENT = Component.getValue("valvatia.workflow");

    }

    /**
     * @return The single instance of this class
     */
    public static WorkflowManagerFactory getInstance() {
        return instance;
    }

    /**
     * Valvatia configuration property indicating the driver class to be used
     * by factory instances.
     */

    public static final String WORKFLOW_MANAGER_CLASS_PROPERTY =
        "valvatia.workflow.manager.class";

    /**
     * Default driver class name for drivers using the DynamicClassLoader
     */

    private static final String DEFAULT_MANAGER_CLASS_NAME =
        "com.valvatia.workflow.stub.StubWorkflowManager";

    /**
     * Get the driver class specified by the
     *   valvatia.workflow.manager.class configuration
     * property and return a WorkflowManager instance of that class.
     */

    public synchronized WorkflowManager getWorkflowManager()
    {
        // Falls back to the stub manager when the property is not set.
        String className = BSConfig.getProperty(
                WORKFLOW_MANAGER_CLASS_PROPERTY,
                DEFAULT_MANAGER_CLASS_NAME);

        // load the driver; failures are logged and rethrown wrapped

        Class mgrClass = null;

        try
        {
            mgrClass = DynamicClassLoader.loadClass(className);
        }
        catch (Exception exc)
        {
            // Logged against the workflow component before rethrowing, so a bad class name reaches
            // the log even if the caller ignores the WrappedException.
            LogEvent.writeLogEntry(Severity.ERROR,
                WORKFLOW_LOG_COMPONENT,exc);
            throw new WrappedException(exc);
        }

        return getWorkflowManager(mgrClass);
    }

    /** Get the driver class specified and return a WorkflowManager instance of that class.
     */
    public synchronized WorkflowManager getWorkflowManager(Class cls)
    {
        try
        {
            WorkflowManager mgr = (WorkflowManager)managers.get(cls);
            // The first request for a class creates it through its accessible no-argument
            // constructor, and later requests reuse the cached instance. A null class or a class
            // that is not a WorkflowManager throws here and is logged and wrapped.
            if (mgr == null)
            {
                mgr = (WorkflowManager)cls.newInstance();
                managers.put(cls, mgr);
            }
            return mgr;
        }
        catch (Exception e)
        {
            LogEvent.writeLogEntry(Severity.ERROR, WORKFLOW_LOG_COMPONENT, e);
            throw new WrappedException(e);
        }
    }

    public synchronized WorkflowManager getWorkflowManager(String className, ClassLoader classLoader)
    {
        try
        {
            Class cls;
            // A null loader falls back to Class.forName, which uses the loader of this factory
            // class.
            if (classLoader == null)
            {
                cls = Class.forName(className);
            }
            else
            {
                cls = classLoader.loadClass(className);
            }

            return getWorkflowManager(cls);
        }
        catch (Exception e)
        {
            LogEvent.writeLogEntry(Severity.ERROR, WORKFLOW_LOG_COMPONENT, e);
            throw new WrappedException(e);
        }
    }

    /**
     * Constructor is protected to encourage getInstance() usage.
     *
     * <p>
     * Users should get an instance through the getInstance() method.
     * </p>
     */

    protected WorkflowManagerFactory() {
    }

}
