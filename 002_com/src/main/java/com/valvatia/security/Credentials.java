package com.valvatia.security;

/**
 * The credentials an AuthenticationContext is made from.
 */
public class Credentials
{
}
