/*
 * Immutable type/ID pair used as a dependency value, equal to any Dependency with the same two
 * strings.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.Dependency;

public class SimpleDependency implements Dependency
{
    private String type;
    private String id;

    public SimpleDependency(String type, String id)
    {
        // Nulls become empty strings so that hashCode and equals never dereference a null field;
        // ("x", null) equals ("x", "").
        if (type == null)
            type = "";
        if (id == null)
            id = "";

        this.type = type;
        this.id = id;
    }

    @Override
    public String getType()
    {
        return type;
    }

    @Override
    public String getID()
    {
        return id;
    }

    @Override
    public int hashCode()
    {
        // This is the sum of the two hashes, so ("a","b") and ("b","a") hash alike but are
        // unequal.
        return type.hashCode() + id.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o instanceof Dependency)
        {
            Dependency dep = (Dependency) o;
            result = type.equals(dep.getType()) && id.equals(dep.getID());
        }
        return result;
    }

}
