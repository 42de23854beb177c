package com.ibm.wpf.profiles.mobile;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.SegmentList;
import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Prefers the portal's CC/PP device classes and falls back to the user-agent rules of the
 * superclass.
 */
public class DeviceClassProfileSelectionHandler extends DeviceTypeSelectionHandler implements SegmentList {
	public static final String deviceClassesConfigPath = BSConfig.getHomedir() + "/config/selection_handlers/portalDeviceClasses.properties";
	
    private LogCategory logger = LogCategory.getInstance("valvatia.profile.selectionHandler.DeviceClassProfileSelectionHandler");
    /**
     * This flag is static, so one failed probe in init turns CC/PP off for every instance sharing
     * this class.
     */
    static boolean useCCPP = true;

	public DeviceClassProfileSelectionHandler() {
    }

    public void init(Map properties)
    {
    	if (logger.isDebugEnabled()) {
    	  logger.debug("DeviceClassSelectionHandler.init(properties): "+properties);
    	}
    	try {
    	  // These loads only probe whether the portal and portlet classes are present. A
    	  // ClassNotFoundException disables CC/PP, and super.init still runs.
    	  Class.forName("com.ibm.wpf.profiles.mobile.PortalDeviceClassUtil");
    	  Class.forName("javax.portlet.PortletRequest");
    	}
    	catch (Exception e) {
      	  if (logger.isDebugEnabled()) {
        	  logger.debug("DeviceClassProfileSelectionHandler.init: "+e);
      	  }
    	  useCCPP = false;
      }
      
      super.init(properties);
    }

	/**
     * This implementation will perform the following steps to determine the device class profile name:
     *    is explicitProfileName specified? if yes, return explicitProfileName
     *    is portal using CC/PP? if yes examine device class profile portal attributes to determine a profile.
     *    if no profile was found that way, return the profile selected by user agent
     *    if there is still none, return "Default"
     */
	public String selectProfile(HttpServletRequest request, ProfileSet profileSet, String modelName, String explicitProfileName, ModelInstanceCreator creator) {
	  	if (logger.isDebugEnabled()) {
		  logSelectionRequest(logger, request.getRemoteUser(), profileSet, modelName, explicitProfileName);
	  	}
	  	
	    String selectedProfileName = null;
              
	      // check for request param that explicitly specifies profile
	      if (explicitProfileName != null) {
	   	    if (logger.isDebugEnabled()) {
		      logger.debug("Using Explicit Profile Name: "+explicitProfileName);
	   	    }
		    return  explicitProfileName;
	      }
    	    
    	  //use CCPP to resolve
    	  if (useCCPP && request!=null) {
   	  	    // This returns null when the portal reports no device classes or the lookup fails. Otherwise it
   	  	    // yields a matched profile or "Default", so the user-agent path below is skipped.
   	  	    selectedProfileName = selectProfileByDeviceClass(request, profileSet);
    	  }
          
   	  	  //if device class profile can't be selected, select by user agent
   	  	  if (!useCCPP || selectedProfileName == null) {
   	  		// explicitProfileName is null at this point. This call can still return null when the
   	  		// request has no User-Agent header.
   	  		selectedProfileName = selectProfileByDeviceType(request, profileSet, modelName, explicitProfileName, creator);
   	  	  }
          
 	 	  //if there is no corresponding device class profile found, just return default
   	  	  if (selectedProfileName == null) {
   		    selectedProfileName = "Default";
   	  	  }
   	  	  	       
          if (logger.isDebugEnabled()) {
      		logger.debug("Selected Profile: "+selectedProfileName);
          }
          return selectedProfileName;

   }

    /**
     * select device class profile name according to the device classes reported by the portal. <P>
     * 
     * For example, there are Desktop, iPhone and iPad profiles in the profileset, it will return iPhone profile for iPhone client. <P>
     * 
     * how it works: <P>
     * 
     * device class properties("portalDeviceClasses.properties") should be configured under config/selection_handlers.<P>
     * key,value format: Device Class&Device Class&...&Device Class:DeviceClassProfileName, for example<P>
     * iPhone&Mobile:iPadProfile<P>
     * 
     * get the device class from portal attributes; if there are none, return null;
     * try to find a key whose device classes were all detected;
     * if found device class profile, select the profile;
     * otherwise return "Default"
     */
    protected String selectProfileByDeviceClass(HttpServletRequest request, ProfileSet profileSet) {
        String profileName = null;
        try {
        	List<String> detectedDeviceClasses = PortalDeviceClassUtil.getDeviceClasses(request, logger);
        	if (detectedDeviceClasses==null) {
          	  if (logger.isDebugEnabled()) {
        		logger.debug("DeviceClassSelectionHandler.detectedDeviceClasses==null");
          	  }
        		return null;
        	}

        	
        	OProperties properties = getDeviceTypeProperties(deviceClassesConfigPath);  
      	  if (logger.isDebugEnabled()) {
          		logger.debug("DeviceClassSelectionHandler Got Config Properties: "+properties);
      	  }
            
	        Iterator<String> keys = null;
	        keys = properties.orderedKeys();
	        // Keys are tried in file order, and the first key whose device classes are all
	        // detected wins.
	        while (profileName==null && keys.hasNext()) {
	            // determine whether key is a matching pattern for device class       
	          	String key = keys.next();
	          	
	          	//split composite key to multiple keys
	          	String[] configuredDeviceClassKeys = key.split("&");
	          	boolean match = false;
	          	
	          	for (int i=0; i<configuredDeviceClassKeys.length; i++) {
	          		if (detectedDeviceClasses.contains(configuredDeviceClassKeys[i])) {
	          			match = true;
	          		}
	          		else {
	          			match = false;
	          			break;
	          		}
	          	}
	          	if (match) {
	               	profileName = properties.getProperty(key);
	               	break;
	               } 
	        }
        }
        catch (Throwable t) {
      	  if (logger.isDebugEnabled()) {
            logger.debug("DeviceClassSelectionHandler Exception: "+t);
      	  }
      	  return null;
        }
        
        // Device classes were detected, but no configured key matched all of them.
        if (profileName==null) profileName = "Default";
        return profileName;       
    }

}
