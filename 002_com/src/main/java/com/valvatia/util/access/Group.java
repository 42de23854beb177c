package com.valvatia.util.access;

/**
 * A principal that is a group of users.
 */
public interface Group extends Principal
{
}
