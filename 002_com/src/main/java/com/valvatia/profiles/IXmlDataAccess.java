package com.valvatia.profiles;

import com.valvatia.util.IXml;

/**
 * A named profile item (profile set, profile, value) that is kept as xml.
 */
public interface IXmlDataAccess
{
    public String getName();

    public void setName(String name);

    /** A copy of the item. */
    public Object clone();

    /** Takes over the data of the given item of the same kind. */
    public void update(IXmlDataAccess item);

    /**
     * The item as xml.
     *
     * @param getAll true for all data, false for the data that is stored
     */
    public IXml getAsIXml(boolean getAll) throws ProfileException;
}
