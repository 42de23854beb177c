package com.valvatia.util.pooling;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.PoolableObjectFactory;
import org.apache.commons.pool.impl.SoftReferenceObjectPool;

/**
 * See comments on {@link PoolableObjectFactory} for description
 * of the various methods on the PoolableObjectFactory interface.
 * <p>
 * Description of System parameter(s) used by this class:
 * <br>valvatia.pooling.enableServerStats
 */
public class UnconstrainedResourcePool {

    /**
     * Read once when the class loads, so changing the property later has no effect until the class
     * is loaded again.
     */
    private static final boolean enableServerStats
                         = BSConfig.getPropertyBoolean("valvatia.pooling.enableServerStats",
                                                       false);

    /**
     * The event index exists only when stats are on; otherwise it stays -1. Every use of it sits
     * behind enableServerStats, either as an explicit check or inside the wrapper, which is only
     * installed when stats are on.
     */
    private static final int serverStatsIndex = (enableServerStats) ? ServerStats.addServerStatsEvent("ResourcePool") : -1;

    // Class used to log server stats info for resource factory
    private class ServerStatsPoolableObjectFactory implements PoolableObjectFactory {
        private final PoolableObjectFactory wrappedFactory;

        public ServerStatsPoolableObjectFactory(PoolableObjectFactory wrappedFactory) {
            this.wrappedFactory = wrappedFactory;
        }

        public void activateObject(Object resource) throws Exception {
            wrappedFactory.activateObject(resource);
        }

        public void destroyObject(Object resource) throws Exception {
            long t0 = System.currentTimeMillis();
            wrappedFactory.destroyObject(resource);
            // Logged only when destroyObject returns normally; if it throws, no timing is
            // recorded.
            ServerStats.logTimedEvent(serverStatsIndex, System.currentTimeMillis() - t0, resourceFactoryName, "DestroyObject");
        }

        public Object makeObject() throws Exception {
            long t0 = System.currentTimeMillis();
            Object resource = wrappedFactory.makeObject();
            ServerStats.logTimedEvent(serverStatsIndex, System.currentTimeMillis() - t0, resourceFactoryName, "MakeObject");
            return resource;
        }

        public void passivateObject(Object resource) throws Exception {
            wrappedFactory.passivateObject(resource);
        }

        public boolean validateObject(Object resource) {
            return wrappedFactory.validateObject(resource);
        }
    }

    private static String getShortName(Class c) {
        String className = c.getName();
        int lastPeriod = className.lastIndexOf('.');
        // For example, "java.util.ArrayList" becomes "ArrayList". A name without a period is
        // returned whole.
        return lastPeriod > -1 ? className.substring(lastPeriod + 1) : className;
    }

    private final boolean enablePooling;
    private final PoolableObjectFactory resourceFactory;
    private final String resourceFactoryName;
    private final ObjectPool resourcePool;

    /**
     * Constructor 
     * @param enablePooling boolean, true if pooling is enabled
     * @param resourceFactory PoolableObjectFactory aka the resource factory.
    */
    public UnconstrainedResourcePool(boolean enablePooling, PoolableObjectFactory resourceFactory) {

        if (resourceFactory == null) {
            throw new IllegalArgumentException(Messages.getString("UnconstrainedResourcePool.0")); //$NON-NLS-1$
        }
            
        this.enablePooling = enablePooling;
        // The wrapper must be chosen before the pool is built, so the pool's own make and destroy
        // calls are timed too.
        this.resourceFactory = enableServerStats ? new ServerStatsPoolableObjectFactory(resourceFactory) : resourceFactory;
        // Taken from the caller's factory rather than this.resourceFactory; otherwise every entry
        // would carry the wrapper's class name. Stays null when stats are off and is only read
        // when they are on.
        this.resourceFactoryName = enableServerStats ? getShortName(resourceFactory.getClass()) : null;
        // Null when pooling is off; every access below checks enablePooling first.
        this.resourcePool = (enablePooling) ? new SoftReferenceObjectPool(this.resourceFactory) : null;
        
    }

    /**
     * Constructor - enable pooling is defaulted to true.
     * @param resourceFactory PoolableObjectFactory aka the resource factory.
     */
    public UnconstrainedResourcePool(PoolableObjectFactory resourceFactory) {

        this(true, resourceFactory);

    }

    /**
     * Borrow a resource from the resource pool.
     * @return Object Resource borrowed.
     * @throws Exception Problems borrowing a resource
     */
    public Object borrowResource() throws Exception {
        Object resource = null;

        if (enablePooling) {
            long t0 = enableServerStats ? System.currentTimeMillis() : 0;
            // SoftReferenceObjectPool has no size limit and holds idle objects through soft
            // references, so the garbage collector may discard them under memory pressure.
            resource = resourcePool.borrowObject();
            if (enableServerStats) {
                ServerStats.logTimedEvent(serverStatsIndex, System.currentTimeMillis() - t0, resourceFactoryName, "BorrowResource");
            }
        } else {
            // Without a pool, every borrow creates a new object and activates it, as the pool
            // would. validateObject is not called on this path.
            resource = resourceFactory.makeObject();
            resourceFactory.activateObject(resource);
        }

        return resource;
    }

    /**
     * Return a borrowed resource
     * @param resource a borrowed resource
     * @throws WebAppRuntimeException if returning or destroying the resource fails
     */
    public void returnResource(Object resource) throws WebAppRuntimeException {
        try {
            if (enablePooling) {
                long t0 = enableServerStats ? System.currentTimeMillis() : 0;
                resourcePool.returnObject(resource);
                if (enableServerStats) {
                    ServerStats.logTimedEvent(serverStatsIndex, System.currentTimeMillis() - t0, resourceFactoryName, "ReturnResource");
                }
            } else {
                // Without a pool, returning passivates and then destroys the object, so it is
                // never reused.
                resourceFactory.passivateObject(resource);
                resourceFactory.destroyObject(resource);
            }
        } catch (Throwable t) {
            throw new WebAppRuntimeException(t);
        }
    }
}
