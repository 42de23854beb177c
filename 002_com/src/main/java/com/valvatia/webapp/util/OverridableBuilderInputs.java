/*
 * Layers a map of overrides over another BuilderInputs. Each getter consults the map first and
 * falls back to the wrapped inputs. Every setter and removeValue touch only the map, so the
 * wrapped inputs are never changed here.
 */
package com.valvatia.webapp.util;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OverridableBuilderInputs implements BuilderInputs
{
    private BuilderInputs           builderInputs;
    private Map                     overrides       = new HashMap();

    public OverridableBuilderInputs(BuilderInputs builderInputs)
    {
        this.builderInputs = builderInputs;
    }

    /**
     * Copies the given map's entries, so later changes to that map don't affect this object.
     */
    public OverridableBuilderInputs(
        BuilderInputs builderInputs,
        Map overrides)
    {
        this.builderInputs = builderInputs;
        this.overrides.putAll(overrides);
    }

    public void setOverrides(Map overrides)
    {
        this.overrides.clear();
        this.overrides.putAll(overrides);
    }

    public void addOverrides(Map overrides)
    {
        this.overrides.putAll(overrides);
    }

    /**
     * An override is used only if it is a Boolean; a String "true" override is ignored and the
     * wrapped value is returned.
     */
    public boolean getBoolean(
        String  name,
        boolean defaultValue)
    {
        Object override = overrides.get(name);
        if (override instanceof Boolean)
            return ((Boolean)override).booleanValue();
        else
            return builderInputs.getBoolean(name, defaultValue);
    }

    public void setBoolean(
        String name,
        boolean value)
    {
        overrides.put(name, value);
    }

    /**
     * Any non-null override counts and is converted with toString, so a Boolean override yields
     * "true" or "false".
     */
    public String getString(
        String name,
        String defaultValue)
    {
        Object override = overrides.get(name);
        if (override != null)
            return override.toString();
        else
            return builderInputs.getString(name, defaultValue);
    }

    public void setString(
        String name,
        String value)
    {
        // Storing null keeps the key, but getters treat a null value as absent and fall back to
        // the wrapped value.
        overrides.put(name, value);
    }

    public IXml getXml(
        String name,
        IXml defaultValue)
    {
        Object override = overrides.get(name);
        if (override instanceof IXml)
            return (IXml)override;
        else
            return builderInputs.getXml(name, defaultValue);
    }

    public void setXml(
        String name,
        IXml value)
    {
        overrides.put(name, value);
    }

    public Object getObject(
        String  name,
        Object defaultValue)
    {
        Object override = overrides.get(name);
        if (override != null)
            return override;
        else
            return builderInputs.getObject(name, defaultValue);
    }

    public void setObject(
        String name,
        Object value)
    {
        overrides.put(name, value);
    }

    /**
     * Returns the union of override names and wrapped names with duplicates dropped; the order is
     * unspecified because it comes from a HashSet.
     */
    public Iterator getIterator()
    {
        Set names = new HashSet();
        for (Iterator i = overrides.keySet().iterator(); i.hasNext();)
            names.add(i.next());
        for (Iterator i = builderInputs.getIterator(); i.hasNext();)
            names.add(i.next());
        return names.iterator();
    }

    public void removeValue(String name)
    {
        // Removes only the override; the wrapped value, if any, becomes visible again.
        overrides.remove(name);
    }
}
