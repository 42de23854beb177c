package com.valvatia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Iterates over a snapshot copy of a collection, so the collection may be changed while iterating.
 * 
 * Only items that were in the collection when the iterator was created are returned, and items
 * removed from the collection since then are skipped.
 **/

public class CollectionIterator<T> implements Iterator<T>
{

  /** The original collection. */
  private final Collection<T> collection;
  /** The iterator over the snapshot copy. */
  private final Iterator<T> collectionIterator;
  /** The next elements that the iterator returns. */
  private T nextItem;

  /**
   * Constructor.
   * 
   * @param collection
   *          The collection being copied.
   */
  public CollectionIterator(Collection<T> collection)
  {
    this.collection = collection;
    // Items added to the collection later are never returned.
    Collection<T> copy = new ArrayList<T>(collection);
    this.collectionIterator = copy.iterator();
    this.nextItem = null;
  }

  /**
   * Advances to the next snapshot item that is still contained in the original collection.
   * 
   * @see java.util.Iterator#hasNext()
   */
  public boolean hasNext()
  {
    // A null nextItem means nothing is buffered, so null elements are never returned. hasNext may
    // report true for one, and next then moves past it.
    if (nextItem != null)
    {
      return true;
    }
    while (collectionIterator.hasNext())
    {
      T item = collectionIterator.next();
      // Removal is checked when the item is reached, with one contains call per item.
      if (collection.contains(item))
      {
        nextItem = item;
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the next item, or null if there is none.
   * 
   * @see java.util.Iterator#next()
   */
  public T next()
  {
    // Returns null at the end instead of throwing NoSuchElementException.
    if (nextItem == null && !hasNext())
    {
      return null;
    }
    try
    {
      return nextItem;
    }
    finally
    {
      nextItem = null;
    }
  }

  /**
   * The remove() method is not supported.
   */
  public void remove()
  {
    // Removing from the snapshot would not affect the original collection, so this silently does nothing.
  }
}
