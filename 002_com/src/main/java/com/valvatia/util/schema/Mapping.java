/*
 * Maps a node name to the NodeMaker that builds its tree node.
 */
package com.valvatia.util.schema;

public interface Mapping
{
    public NodeMaker getMaker(String name);
}
