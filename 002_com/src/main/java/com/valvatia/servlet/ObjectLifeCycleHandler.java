package com.valvatia.servlet;

import com.valvatia.security.framework.WEFSecurityManager;

import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Servlet context listener: it initializes security on startup and calls every registered
 * ShutdownAwareObject when the context is destroyed.
 */
public class ObjectLifeCycleHandler
    implements ServletContextListener
{

    /** Set to true when shutting down objects */
    static boolean shuttingDown = false;

    /** The set of objects that need to get shutdown */
    private static final Set shutdownAwareObjects = new HashSet();

    public interface ShutdownAwareObject
    {

        public void shutdown()
            throws Exception;

    }

    public static void deregisterObject( ShutdownAwareObject object )
    {
        if( object != null )
        {
            synchronized( shutdownAwareObjects )
            {
                shutdownAwareObjects.remove( object );
            }
        }
    }

    public static void registerObject( ShutdownAwareObject object )
    {
        if( object != null )
        {
            synchronized( shutdownAwareObjects )
            {
                // shutdownObjects holds this lock for its whole run. So only a registration made
                // from inside a shutdown() call on that thread can see true; other threads block
                // and register after the set is cleared.
                if( shuttingDown )
                {
                    // registration during shutdown is rejected; report where it came from
                    new RuntimeException( "ObjectLifeCycleHandler.registerObject" ).printStackTrace();
                }
                else
                {
                    shutdownAwareObjects.add( object );
                }
            }
        }
    }

    public ObjectLifeCycleHandler()
    {
    }


    public void contextDestroyed( ServletContextEvent event )
    {
        shutdownObjects();
    }

    public void contextInitialized( ServletContextEvent event )
    {
        // Initialize the security layer
        WEFSecurityManager.initialize( event );
    }

    protected void shutdownObjects()
    {
        synchronized( shutdownAwareObjects )
        {
            shuttingDown = true;

            Iterator objects = new HashSet( shutdownAwareObjects ).iterator();
            while( objects.hasNext() )
            {
                try
                {
                    // Iteration runs over a copy, so a shutdown() that deregisters an object
                    // changes only the registered set; objects deregistered meanwhile are skipped.
                    ShutdownAwareObject shutter = (ShutdownAwareObject)objects.next();

                    if( shutdownAwareObjects.contains( shutter ) )
                    {
                        shutter.shutdown();
                    }
                }
                catch( ConcurrentModificationException e )
                {
                    // This should never happen.
                    e.printStackTrace( System.err );
                    // stop iterating over the modified set
                    break;
                }
                catch( Throwable t )
                {
                    // Record this.
                    System.err.println( "Encountered an error while shutting down an object." );

                    // Other failures are logged, and the loop goes on to the remaining objects.
                    // HashSet gives no shutdown order.
                    t.printStackTrace( System.err );
                }
            }

            // Cleared so no object is shut down twice. Resetting the flag afterwards lets the
            // handler be used again.
            shutdownAwareObjects.clear();

            shuttingDown = false;
        }
    }
}
