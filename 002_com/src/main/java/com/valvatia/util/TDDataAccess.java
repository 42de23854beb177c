/*
 * Exposes an ITaggedData tree through the IDataAccess interface for reading only. Each typed
 * getter looks up the child element with the exact name and converts it through the matching
 * TaggedData accessor. It returns zero or false when no such element exists, so a missing input
 * and a stored zero look the same to callers. Every setter throws UnsupportedOperationException
 * with a localized message.
 */
package com.valvatia.util;

import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TDDataAccess implements IDataAccess
{
    private ITaggedData tdInputs;
    public TDDataAccess (ITaggedData tdInputs)
    {
        this.tdInputs = tdInputs;
    }
    
    /**
     * A missing element yields 0 rather than an exception, so a caller that must tell absence from
     * zero should call getXml and test for null.
     */
    public int getInt (String name)
    {
        int value = 0;
        TaggedData tdObj = this.tdInputs.getExactElement(name);
        if (tdObj != null) {
            value = tdObj.getElementInteger ();
        }
        
        return value;
    }
    
    public void setInt (String name, int value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.0")); //$NON-NLS-1$
    }
    
    public long getLong(String name)
    {
        long value = 0;
        TaggedData tdObj = this.tdInputs.getExactElement(name);
        if (tdObj != null) {
            value = tdObj.getElementLong();
        }
        
        return value;
    }
    
    public void setLong(String name, long value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.1")); //$NON-NLS-1$
    }
    
    public double getDouble(String name)
    {
        double value = 0;
        TaggedData tdObj = this.tdInputs.getExactElement(name);
        if (tdObj != null) {
            value = tdObj.getElementDouble();
        }
        
        return value;
    }
    
    public void setDouble(String name, double value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.2")); //$NON-NLS-1$
    }
    
    public float getFloat(String name)
    {
        float value = 0;
        TaggedData tdObj = this.tdInputs.getExactElement(name);
        if (tdObj != null) {
            value = tdObj.getElementFloat();
        }
        
        return value;
    }
    
    public void setFloat(String name, float value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.3")); //$NON-NLS-1$
    }
    
    public boolean getBoolean (String name)
    {
        boolean value = false;
        TaggedData tdObj = this.tdInputs.getExactElement(name);
        if (tdObj != null) {
            value = tdObj.getElementBoolean ();
        }
        
        return value;
    }
    
    public void setBoolean (String name, boolean value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.4")); //$NON-NLS-1$
    }
    
    /**
     * Unlike the numeric getters, both the lookup and any default for a missing name are left to
     * getExactElementText.
     */
    public String getString (String name)
    {
        return this.tdInputs.getExactElementText (name);
    }
    
    public void setString (String name, String value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.5")); //$NON-NLS-1$
    }
    
    /**
     * The numeric getters test this same lookup for null, so callers should expect null for a
     * missing name.
     */
    public IXml getXml (String name)
    {
        return this.tdInputs.getExactElement (name);
    }
    
    public void setXml (String name, IXml value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.6")); //$NON-NLS-1$
    }
    
    public Object getObject (String name)
    {
        return this.tdInputs.getValue(name);
    }
    
    public void setObject (String strName, Object value)
    {
        throw new UnsupportedOperationException (Messages.getString("TDDataAccess.7")); //$NON-NLS-1$
    }
    
    public String toString ()
    {
        return tdInputs.toString();
    }

	/**
	 * Copies the names of the child element nodes into a fresh list in array order. A repeated
	 * name appears once per element, and later changes to the tree do not affect an iterator
	 * already returned.
	 */
	public Iterator getIterator() {
		List list = new Vector();
		
		TaggedData tdData[] = tdInputs.getChildrenElementNodes();
		
		for(int x = 0; x < tdData.length; x++) {
			list.add(tdData[x].getName());
		}
		
		return list.iterator();
	}
	
    
}
