package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

/**
 * The engine's side of builder inputs: the profile entries behind input values and the raw input
 * nodes.
 */
public interface BuilderInputsInternal extends BuilderInputs
{
    /** The profile entry of the whole builder call, or null. */
    public String getProfileEntry();

    public void setProfileEntry(String entry);

    /** The profile entry that gives the named input its value, or null. */
    public String getProfileEntry(String inputName);

    public void setProfileEntry(String inputName, String entry);

    /** The xml node that holds the named input, or null. */
    public IXml getBuilderInputNode(String inputName);

    /** True if the inputs are marked as holding profiled values. */
    public boolean hasProfiledValues();
}
