package com.valvatia.security;

/**
 * Marks the classes of the security framework (the handler factories).
 */
public interface SecurityConstants
{
}
