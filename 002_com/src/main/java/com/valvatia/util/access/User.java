package com.valvatia.util.access;

/**
 * A principal that is a user.
 */
public interface User extends Principal
{
}
