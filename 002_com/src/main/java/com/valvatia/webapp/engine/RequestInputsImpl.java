package com.valvatia.webapp.engine;

import com.valvatia.webapp.RequestInputs;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds inputs from the latest action request.  
 * Holds all posted values as lists of Strings in a Map, keyed by field name.
 * Values can be set one at a time or in batches and accessed by using the Iterators returned
 * from <code>getInputNames()</code> and <code>getInputValues(String inputName)</code>
 */
public class RequestInputsImpl implements RequestInputs
{
    /**
     * Maps each field name to a List of String values; Hashtable rejects null names and null
     * lists.
     */
    private Hashtable inputs = new Hashtable();
    /**
     * One shared, already exhausted iterator serves every absent field; it has no elements, so
     * sharing it carries no state.
     */
    private static final Iterator emptyIterator = new ArrayList().iterator();

    /**
     * Returns the first value of the field with the specified name.
     * Returns null if no field exists.
     */
    public String getInputValue(String name)
    {
        List list = getInputValueList(name);
        // A field stored with an empty list reads the same as an absent field.
        if (list == null || list.isEmpty())
        {
            return null;
        }
        return (String)list.get(0);
    }
    
    /**
     * Returns an Enumeration of all field names.  Each object in
     * the enumeration is a String.
     */
    public Enumeration getInputNameEnumeration()
    {
        return inputs.keys();
    }

    /**
     * Returns an Iterator of all field names. Each object in
     * the Iterator is a String.
     */
    public Iterator getInputNames()
    {
        return inputs.keySet().iterator();
    }
    
    /**
     * Returns an Iterator of input values for the given field name. Returns an empty
     * iterator if the field is not found.
     */
    public Iterator getInputValues(String name)
    {
        // The iterator wraps the stored list, so remove() through it deletes from the stored
        // values.
        List l = (List) inputs.get(name);
        if (l != null)
            return new ValueIterator(l);
        return emptyIterator;
    }
    
    /**
     * Returns the list associated with the field name.
     * Returns null if the field is not found.
     * Each object in the list is a String.
     */
    public List getInputValueList(String name)
    {
        return (List) inputs.get(name);
    }
    
    /**
     * Sets the list associated with this field name. 
     */
    public void setNamedInputs(String name, List list)
    {
        // The list is stored as given; it may be unmodifiable, which addNamedInput allows for.
        inputs.put(name, list);
    }
    
    /**
     * Adds the value for the given field name. 
     */
    public void addNamedInput(String name, String value)
    {
        List l = (List) inputs.get(name);
        if (l == null)
        {
            l = new Vector();
            inputs.put(name, l);
        }
        try
        {
            // A list from setNamedInputs may reject add; its values are then copied into a new
            // Vector that replaces it, and the caller's list is left unchanged.
            l.add(value);
        }
        catch (UnsupportedOperationException e)
        {
            // The list is not modifiable so make one and add it as the value for this name
            List newList = new Vector(l);
            newList.add(value);
            inputs.put(name, newList);
        }
    }
    
    /**
     * A standard java.util.Iterator implementation that
     * iterates over the values of a field.
     */
    static class ValueIterator implements Iterator
    {        
        private Iterator iterator;
        private List list;
        
        /**
         * Creates an iterator over the passed values. 
         */
        ValueIterator(List values)
        {
            list = values;
            if (values == null)
            {
                iterator = emptyIterator;
            }
            else
            {
                iterator = values.iterator();
            }
        }
        
        /**
         * Removes the current value from the iterator. 
         */
        public void remove()
        {
            iterator.remove();    
        }
    
        /**
         * Returns true if there are more values from the iterator.
         */
        public boolean hasNext()
        {
            return iterator.hasNext();
        }
        
        /**
         * Returns the next value from the iterator.
         */
        public Object next()
        {
            return iterator.next();    
        }
        
        /**
         * Returns a String representation of the value iterated upon.
         * If the list being iterated is <code>null</code> or if the first
         * element is <code>null</code>, an empty String is returned;
         */
        public String toString()
        {
            // Only the first value is reported.
            if (list == null || list.isEmpty())
            {
                return "";
            }
            Object firstElement = list.get(0);
            if (firstElement == null)
            {
                return "";
            }
            else
            {
                return firstElement.toString();
            }
        }
    }

    public String toString()
    {
      // Concatenating with "" gives the Hashtable's string form.
      return inputs + "";
    }
}
