package com.valvatia.webapp.security;

import java.util.Iterator;

/**
 * Lists the roles that models can name, e.g. the security roles of the web application.
 */
public interface KnownRolesHandler
{
    /** A readable name for the kind of roles, e.g. "J2EE Roles". */
    public String getRoleType();

    /** The roles, as NameValuePairs of description and role name. */
    public Iterator getKnownRoles();
}
