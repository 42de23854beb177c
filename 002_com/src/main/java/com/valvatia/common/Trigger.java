package com.valvatia.common;

import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;

import java.util.List;

/**
 * Represents the trigger contents of a template.
 */
public class Trigger extends TriggerBase
{

    public Trigger()
    {
    }

    public Trigger(ITaggedData tdTrigger)
    {
    }

    /**
     * Initializes this Trigger from the given TaggedData.
     */
    public void makeFromTaggedData(ITaggedData tdTrigger)
    {
    }

    /**
     * Returns the type of this trigger. This is the XML tagged name
     * of the trigger element.
     */
    public String getTriggerType()
    {
        return null;
    }

    /**
     * Returns TaggedData representation of this trigger.
     */
    public TaggedData getTaggedData(TaggedData tdParent)
    {
        return null;
    }

    public Trigger(String uniqueID, String userReadableName)
    {
    }

    /**
     * Removes all the actions from this trigger.
     */
    public void flushActions()
    {
    }

    /**
     * Adds the given action to this trigger.
     * 
     * @param action
     *            The action to be added.
     */
    public void addAction(TaggedData action)
    {
    }

    /**
     * Adds an action to this trigger consisting of a single line of contents.
     */
    public TaggedData addAction(String name, String value)
    {
        return null;
    }

    /**
     * Returns all actions assigned to this trigger. List contains TaggedData objects.
     */
    public List getActions()
    {
        return null;
    }

    /**
     * Replaces all actions assigned to this trigger.
     */
    public void setActions(List actions)
    {
    }

}
