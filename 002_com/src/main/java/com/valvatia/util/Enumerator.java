/*
 * Wraps either an Iterator or an Enumeration so it can be used through both interfaces. Each
 * Enumeration method calls its Iterator counterpart, which then reads from whichever source was
 * given.
 */
package com.valvatia.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Utility class for abstracting Iterator and Enumeration behavior.
 *
 */
public class Enumerator implements Enumeration, Iterator
{
    private Iterator iterator = null;
    private Enumeration enumeration = null;

    public Enumerator(Iterator iterator)
    {
        this.iterator = iterator;
    }

    public Enumerator(Enumeration enumeration)
    {
        this.enumeration = enumeration;
    }

    public boolean hasMoreElements()
    {
        return hasNext();
    }

    public Object nextElement()
    {
        return next();
    }

    public boolean hasNext()
    {
        // The iterator is checked first. If the iterator constructor was given null, this reads
        // from the enumeration field, which is also null, and throws.
        if (iterator != null)
        {
            return iterator.hasNext();
        }
        else
        {   // enumeration != null
            return enumeration.hasMoreElements();
        }
    }

    public Object next()
    {
        if (iterator != null)
        {
            return iterator.next();
        }
        else
        {   // enumeration != null
            return enumeration.nextElement();
        }
    }

    public void remove()
    {
        // Removal is rejected for both kinds of source, even when the wrapped Iterator supports
        // it.
        throw new UnsupportedOperationException(Messages.getString("Enumerator.0"));
    }
}
