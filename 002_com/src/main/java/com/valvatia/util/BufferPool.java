/*
 * Keeps named, fixed-size pools of preallocated objects behind one singleton. Callers register an
 * array under a name, take a Reference to the first free slot, either at once or by blocking, and
 * hand it back with Reference.deallocate. Shutting a pool down removes it from the registry and
 * runs the shutdown code on each free object at once, and on each busy object when it comes back.
 * A one-entry cache of the last name looked up speeds repeated lookups and is cleared when the
 * registry changes.
 */
package com.valvatia.util;

import java.util.HashMap;
import java.util.Map;

public final class BufferPool
{
  private static BufferPool instance = new BufferPool();

  private Map pools;
  private Pool lastPool;
  private String lastKey;

  public final static BufferPool instance()
  {
    return instance;
  }

  private BufferPool()
  {
    pools = new HashMap();
    lastPool = null;
    lastKey = null;
  }

  public synchronized void registerObjects(String poolIdentifier, Object[] objects)
  {
    pools.put(poolIdentifier, new Pool(objects));
    // Re-registering a name must drop the cache, or getPool could keep returning the old pool for
    // that name.
    lastKey = null;
    lastPool = null;
  }

  public final synchronized Reference allocate(String poolIdentifier)
  {
    Pool pool = getPool(poolIdentifier);
    if (pool == null)
    {
      // An unknown name gives null, as does a registered pool whose slots are all in use.
      return null;
    }
    return pool.allocate();
  }

  public final Reference allocateWait(String poolIdentifier) throws InterruptedException
  {
    Pool pool;
    // Only the lookup holds the outer lock; the wait runs on the pool's own monitor, so blocking
    // here does not stall other pools or registration.
    synchronized (this)
    {
      pool = getPool(poolIdentifier);
    }
    if (pool == null)
    {
      return null;
    }
    return pool.allocateWait();
  }

  private final Pool getPool(String poolIdentifier)
  {
    Pool pool;
    // Callers must hold the outer lock, because this reads and writes the cache fields; an unknown
    // name is cached too, with a null pool.
    if (lastKey != null && lastKey.equals(poolIdentifier))
    {
      pool = lastPool;
    }
    else
    {
      pool = (Pool) pools.get(poolIdentifier);
      lastPool = pool;
      lastKey = poolIdentifier;
    }
    return pool;
  }

  public final synchronized void shutdownPool(String poolIdentifier, IShutdownCode shutdownCode)
  {
    Pool pool = (Pool) pools.remove(poolIdentifier);
    if (pool != null)
    {
      pool.shutdown(shutdownCode);
      // Clearing the cache stops a later lookup of this name from reaching the shut-down pool.
      if (pool == lastPool)
      {
        lastKey = null;
        lastPool = null;
      }
    }
  }

  public final synchronized void restartPool(String poolIdentifier, IShutdownCode shutdownCode, Object[] objects)
  {
    // Objects still out from the old pool are shut down as they come back, while the new pool
    // serves new requests.
    shutdownPool(poolIdentifier, shutdownCode);
    registerObjects(poolIdentifier, objects);
  }

  public final synchronized boolean containsReference(String poolIdentifier, Reference ref)
  {
    Pool pool = getPool(poolIdentifier);
    if (pool == null)
    {
      return false;
    }
    // Matches by identity against this pool's handles, so a handle from a replaced pool gives
    // false.
    return pool.containsReference(ref);
  }

  // ---------------------------------------------------------------------
  public interface IShutdownCode
  {
    void execute(Object object);
  }

  // ---------------------------------------------------------------------
  private class Pool
  {
    /**
     * allocated[i] marks slot i as handed out; references[i] is that slot's handle, nulled once
     * the slot is shut down.
     */
    private boolean[] allocated;
    private Reference[] references;
    private int length;
    private boolean shuttingDown;
    private IShutdownCode shutdownCode;

    public Pool(Object[] objects)
    {
      shuttingDown = false;
      shutdownCode = null;
      length = objects.length;
      allocated = new boolean[length];
      for (int i = 0; i < length; i++)
      {
        allocated[i] = false;
      }
      references = new Reference[length];
      for (int i = 0; i < length; i++)
      {
        references[i] = new Reference(this, i, objects[i]);
      }
    }

    public final synchronized Reference allocate()
    {
      // Linear scan where the first free slot wins; for example, with slots 0 and 2 busy, slot 1
      // is returned.
      for (int index = 0; index < length; index++)
      {
        if (!allocated[index])
        {
          allocated[index] = true; // mark it allocated
          return references[index]; // return it
        }
      }
      return null;
    }

    public final synchronized Reference allocateWait() throws InterruptedException
    {
      Reference result = allocate();
      while (result == null)
      {
        // wait releases this pool's monitor; the notify in deallocate wakes one waiter, which then
        // retries the scan.
        wait();
        result = allocate();
      }
      return result;
    }

    public final synchronized void deallocate(int index)
    {
      // During shutdown a returned slot stays marked allocated, so it is not handed out again; its
      // object goes to the shutdown code instead.
      if (shuttingDown)
      {
        shutdown(index);
      }
      else
      {
        allocated[index] = false;
        notify(); // wake up one waiting thread
      }
    }

    public final synchronized void shutdown(IShutdownCode shutdownCode)
    {
      shuttingDown = true;
      this.shutdownCode = shutdownCode;
      // Only free slots are shut now; busy ones are handled by deallocate when they are returned.
      for (int i = 0; i < length; i++)
      {
        if (!allocated[i])
        {
          shutdown(i);
        }
      }
    }

    public final synchronized boolean containsReference(Reference ref)
    {
      for (int i = 0; i < length; i++)
      {
        if (references[i] == ref)
        {
          return true;
        }
      }
      return false;
    }

    private final void shutdown(int index)
    {
      Reference ref = references[index];
      // With no shutdown code the handle is simply dropped.
      if (shutdownCode != null)
      {
        shutdownCode.execute(ref.getObject());
      }
      references[index] = null;
    }
  }

  // ---------------------------------------------------------------------
  public final class Reference
  {
    private Pool pool;
    private Object object;
    private int index;

    /**
     * Package-private, so only the pool builds handles; index ties each handle back to its slot.
     */
    Reference(Pool owner, int index, Object object)
    {
      this.pool = owner;
      this.object = object;
      this.index = index;
    }

    public final Object getObject()
    {
      return object;
    }

    public final void deallocate()
    {
      // Frees the slot and wakes one thread in allocateWait, or shuts the object down if the pool
      // is shutting down.
      pool.deallocate(index);
    }

  }

}
