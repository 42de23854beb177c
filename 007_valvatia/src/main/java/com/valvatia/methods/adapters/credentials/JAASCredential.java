/*
 * Reads the current user's ID and password from the portal's JAAS Subject. Each getter passes a
 * principal class name to getCredentialData, which gets the credential vault service, asks it for
 * the user's Subject and returns the name of the first principal of that class, or null if there
 * is none. The service is looked up through the PortletConfig stored as a request attribute, then
 * cached in an instance field. Checked failures are rethrown wrapped in WrappedException.
 */
package com.valvatia.methods.adapters.credentials;

import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.ibm.wps.portletservice.credentialvault.CredentialVaultService;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletRequest;

public class JAASCredential extends CredentialBase {
    // instance variables    
    private CredentialVaultService vaultService = null;

    /**
     * Request attribute key under which the PortletConfig must be stored before the first lookup
     * of the vault service.
     */
    public static final String PORTLET_CONFIG_PARM = "valvatia.websphere.portlet.config";

    // lazily resolved class of the credential vault service
    static Class credentialVaultServiceClass;

    public String getUserID(WebAppAccess webAppAccess) {
       return getCredentialData(webAppAccess, "com.ibm.wps.sso.UserIdPrincipal");
    }

    /**
     * The password is read the same way as the user ID, as the name of a principal in the Subject.
     */
    public String getPassword(WebAppAccess webAppAccess) {
       return getCredentialData(webAppAccess, "com.ibm.wps.sso.PasswordCredential");
    }
          
    private String getCredentialData(WebAppAccess webAppAccess, String className) {
        // get request
        PortletRequest request = (PortletRequest) webAppAccess.getHttpServletRequest();

        // get the credential vault service
        CredentialVaultService credentialService = getCredentialVaultService(request);

        Subject sc = null;
        
        try {
            // getUserSubject 
            sc = credentialService.getUserSubject(request);
        } catch (Exception e) { throw new WrappedException(e); }
        
        return getDataFromSubject(sc, className);
    }
    
    private String getDataFromSubject(Subject sc, String className) {
        String userID = null;
        try {
            // asSubclass throws an unchecked ClassCastException, not caught here, if the named
            // class is not a Principal; getPrincipals keeps only principals of that class or its
            // subclasses.
            Object[] o = sc.getPrincipals( Class.forName(className).asSubclass(Principal.class) ).toArray();
            if ( null != o  &&  o.length != 0 ) {
                // Only the first match is used; a Subject's principal set has no defined order
                // when several match.
                userID = (((Principal) o[0]).getName());
            }
        } catch (ClassNotFoundException e) { throw new WrappedException(e); }
        return userID;
    }
    
    private CredentialVaultService getCredentialVaultService(PortletRequest request) {
        // already loaded?
        if (vaultService != null) {
            // Cached per instance, so later calls ignore the request they are given.
            return vaultService;
        } 

        // load it.
        try {
            // If the attribute is absent, pConf is null and getContext throws a
            // NullPointerException, which is wrapped below.
            PortletConfig pConf = (PortletConfig) request.getAttribute(PORTLET_CONFIG_PARM);
            PortletContext pc = pConf.getContext();
            // The service Class is resolved once and kept in the static field, shared by all
            // instances.
            vaultService = (CredentialVaultService) pc.getService(credentialVaultServiceClass == null ? credentialVaultServiceClass = loadClass("com.ibm.wps.portletservice.credentialvault.CredentialVaultService") : credentialVaultServiceClass);
        } catch (Exception e1) { 
          throw new WrappedException(e1); 
        }
        return vaultService;
    }

    /**
     * Prints to standard output whether the Subject holds a UserIdPrincipal and, if so, the class
     * and string form of the first one.
     */
    private void getPrincipalsTest(CredentialVaultService credentialService, PortletRequest request) {
        Subject sc = null;
        try {
            sc = credentialService.getUserSubject(request);

            // Check for UserIdPrincipal
            Iterator iter = sc.getPrincipals(Class.forName("com.ibm.wps.sso.UserIdPrincipal").asSubclass(Principal.class)).iterator();
            System.out.println("getPrincipalsTest iterator.hasNext() =  " + iter.hasNext() );
            if (iter.hasNext()) {
                Object o2 = iter.next();
                System.out.println("The UserIdPrincipal is " + o2.getClass().getName() + "   " + o2.toString());
            } 

        } catch (Exception e) { throw new WrappedException(e); }
    }

    /**
     * NoClassDefFoundError is an Error, so it passes through the catch (Exception) in
     * getCredentialVaultService without being wrapped.
     */
    static Class loadClass(String className) { try { return Class.forName(className);  } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }

}
