package com.valvatia.methods.adapters.credentials;

import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebAppAccess;
import com.ibm.wps.portletservice.credentialvault.CredentialSlotConfig;
import com.ibm.wps.portletservice.credentialvault.CredentialVaultService;
import com.ibm.wps.portletservice.credentialvault.credentials.UserPasswordPassiveCredential;

import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.jetspeed.portlet.PortletConfig;
import org.apache.jetspeed.portlet.PortletContext;
import org.apache.jetspeed.portlet.PortletRequest;

/**
 * Stores and reads user ID and password credentials in WebSphere Portal vault slots, found by the
 * resourceName inherited from the base class.
 */
public class WPSCredentialVault extends CredentialVaultBase {
    // instance variables    
    private Boolean active = new Boolean(false);
    private CredentialVaultService vaultService = null;

    public static final String PORTLET_CONFIG_PARM = "valvatia.websphere.portlet.config";

    private static final String RESOURCE_ID_SEPARATOR = "|";

    private String CREDENTIAL_TYPE = "UserPasswordPassive";

    // lazily resolved class of the credential vault service
    static Class credentialVaultServiceClass;


    public void setUserPasswordCredential(WebAppAccess webAppAccess, String userid, String pwd) {
        setCredential((PortletRequest) webAppAccess.getHttpServletRequest(), this.resourceName, userid, pwd);
    }

    public String getUserID(WebAppAccess webAppAccess) {
        String uid = null;
        UserPasswordPassiveCredential credential = getCredential((PortletRequest) webAppAccess.getHttpServletRequest(), this.resourceName);
        if ( null != credential ) {
            uid = String.valueOf( credential.getUserId() );
        }   
        return uid ;
    }

    public String getPassword(WebAppAccess webAppAccess) {
        String pwd = null;
        UserPasswordPassiveCredential credential = getCredential((PortletRequest) webAppAccess.getHttpServletRequest(), this.resourceName);
        if ( null != credential ) {
            pwd = String.valueOf( credential.getPassword() );
        }
        return pwd;
    }

    private UserPasswordPassiveCredential getCredential(PortletRequest request, String resourceName) {
        // Null means no accessible slot matched, even with the fallback. Both getters then return
        // null.
        CredentialSlotConfig slotConfig = getCredentialSlotConfig(request, resourceName, RESOURCE_ID_SEPARATOR);
        if (null == slotConfig) {
            return null;
        }
        return getCredentialBySlotID(request, slotConfig.getSlotId());
    } // getCredential(PortletRequest, String) 

    private UserPasswordPassiveCredential getCredentialBySlotID(PortletRequest request, String slotID) {
        UserPasswordPassiveCredential credential = null;
        try {
            CredentialVaultService credentialService = getCredentialVaultService(request);

            // Any failure is wrapped, including a ClassCastException when the stored credential is
            // not of the user/password passive type.
            credential = (UserPasswordPassiveCredential) credentialService.getCredential(slotID, CREDENTIAL_TYPE, Collections.EMPTY_MAP, request);
        } catch (Exception e) { throw new WrappedException(e); }
        return credential;
    } // getCredentialBySlotID(PortletRequest, String) 


    // Looks for a slot whose resource name starts with resourceName followed by the separator;
    // with the default separator it falls back to matching resourceName alone.
    private CredentialSlotConfig getCredentialSlotConfig(PortletRequest request, String resourceName, String separator) {
        CredentialSlotConfig aSlot = null;
        CredentialSlotConfig slotConfig = null;

        // match the resourceName and resourceID separator
        String match = resourceName + separator;

        Iterator iterator;
        try {
            CredentialVaultService credentialService = getCredentialVaultService(request);
    
            // get a list of the Accessible Slots for the user    
            iterator = credentialService.getAccessibleSlots(request);
        } 
        catch (Exception e) { throw new WrappedException(e); }

        while (iterator.hasNext()) {
            aSlot = (CredentialSlotConfig) iterator.next();            

            // slot matching algorithm: first slot whose resource name starts with the match,
            // or equals resourceName when there is no separator
            if (separator.length() > 0 ? aSlot.getResourceName().startsWith(match) : aSlot.getResourceName().equals(resourceName)) {                        
                slotConfig = aSlot;    // This is the slot with the right resourceID
                break;
            }
        }
        
        // Fall back to resource IDs without the separator.
        if (null == slotConfig  && RESOURCE_ID_SEPARATOR.equals(separator))
        {
           // The fallback uses an empty separator, so only a name equal to resourceName matches.
           // It recurses at most once because "" is not the default separator.
           slotConfig = getCredentialSlotConfig(request, resourceName, "");     
        }
        
        return slotConfig;
    } // getCredentialSlotConfig(PortletRequest, String, String separator) 


    private void setCredential(PortletRequest request, String resourceName, String user, String pwd) {
        // Check the parms
        
        if(null == user || null == pwd || "".equals(user.trim()) || "".equals(pwd.trim()))
        {
               // invalid parms: nothing to store.
               return;
        }                   

        try  {
            // check to see if there already is a slot for that resource. If not, create the first one for this portlet 
            CredentialSlotConfig slotConfig = getCredentialSlotConfig(request, resourceName, RESOURCE_ID_SEPARATOR);

            String slotID = null;
            if (null == slotConfig) {
                // these slot types may not create a missing slot
                if (super.slotType == 4  ||  super.slotType == 3) {
                    String errorMessage = Messages.getString("WPSCredentialVault.The_Specified_Credential_Vault_Slot_does_not_exist_for_the_specified_resource_name") + resourceName;
                    throw new WrappedException(errorMessage);
                }
                                   
                // these service methods are invoked reflectively
                CredentialVaultService credentialVaultService = this.getCredentialVaultService(request);
                // A null argument array means a no-argument call. A missing method or call failure
                // is wrapped by the catch below.
                Object secret = MethodUtils.invokeMethod(credentialVaultService, "getDefaultUserVaultSegmentId", null);

                credentialVaultService = this.getCredentialVaultService(request);

                // Create the slot in the vault
                CredentialSlotConfig newSlot = (CredentialSlotConfig)
                MethodUtils.invokeMethod(credentialVaultService, "createSlot", new Object[] { resourceName, secret, Collections.EMPTY_MAP,Collections.EMPTY_MAP, new Integer(1), this.active, new Boolean(super.portletPrivate), request});
                slotID = newSlot.getSlotId();

            }
            else 
            {
                  slotID = slotConfig.getSlotId();
            }              
            
            String userID = user;
            String password = pwd;
            
            CredentialVaultService credentialService = getCredentialVaultService(request);
            // The slot is either the one just created or the one matched above.
            credentialService.setCredentialSecretUserPassword(slotID, userID, password.toCharArray(), request);

        } catch (Exception e) { throw new WrappedException(e); }
    } // setCredential(PortletRequest, String, String, String)
    
    
    private CredentialVaultService getCredentialVaultService(PortletRequest request) {
        // Check our cache for the credential vault service.
        if (vaultService != null) {
            return vaultService;
        }

        // load it.
        try {
            PortletConfig pConf = (PortletConfig) request.getAttribute(PORTLET_CONFIG_PARM);
            PortletContext pc = pConf.getContext();
            vaultService = (CredentialVaultService) pc.getService(credentialVaultServiceClass == null ? 
                           credentialVaultServiceClass = 
                           loadClass("com.ibm.wps.portletservice.credentialvault.CredentialVaultService") : 
                            credentialVaultServiceClass);
        } catch (Exception e1) { 
          throw new WrappedException(e1);
        }

        return vaultService;
    }

    /**
     * Turns a missing class into an Error, which catch (Exception) in getCredentialVaultService
     * does not wrap.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
