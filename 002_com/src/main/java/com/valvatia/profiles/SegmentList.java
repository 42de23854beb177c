package com.valvatia.profiles;

import java.util.Iterator;
import java.util.Map;

/**
 * Lists the segments (e.g. groups or roles) that the profiles of a profile set can be assigned to.
 */
public interface SegmentList
{
    /** Called once with the properties of the handler definition (never null). */
    public void init(Map properties);

    /** The segment names, as Strings. */
    public Iterator getSegments(ProfileSet profileSet);
}
