package com.ibm.wpf.profiles.mobile;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.SegmentList;
import com.valvatia.profiles.SelectionHandlerBase;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Picks a profile by matching the User-Agent header against the ordered rules in
 * mobiledevices.properties.
 */
public class DeviceTypeSelectionHandler extends SelectionHandlerBase implements SegmentList {
    public static final String USERAGENT_PROPNAME = "MobileUserAgentString";
    public static final String BROWSER = "Browser";
    public static final String MOBILE = "Mobile";
    public static final String SMARTPHONE = "Smartphone";
    public static final String TABLET = "Tablet";

	public static final String deviceTypeConfigPath = BSConfig.getHomedir() + "/config/selection_handlers/mobiledevices.properties";

    private LogCategory logger = LogCategory.getInstance("valvatia.profile.selectionHandler.DeviceTypeSelectionHandler");

    public String selectProfile(HttpServletRequest request, ProfileSet profileSet, String modelName, String explicitProfileName, ModelInstanceCreator creator) {

    	return selectProfileByDeviceType(request, profileSet, modelName, explicitProfileName, creator);
    }
        
    /**
     * This implementation will perform the following steps to determine the profile name:
     *    is explicitProfileName specified? if yes, return explicitProfileName
     *    check to see if one of the configured user agent rules matches and names a profile of this profile set
     *    is there a resolved profile? if yes, return resolved profile
     *    otherwise return the profile configured for "Browser"
     */
    protected String selectProfileByDeviceType(HttpServletRequest request, ProfileSet profileSet, String modelName, String explicitProfileName, ModelInstanceCreator creator) {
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
      String userAgent = null;

      // Rule targets are checked against the profile set fetched here by name, not against the
      // profileSet argument itself.
      ProfileSetStorageManager pssm = new ProfileSetStorageManager();
      ProfileSet pset;
      try {
          pset = pssm.getProfileSet(profileSet.getName());
      } catch (ProfileException e) {
          throw new WebAppRuntimeException(e);
      }
      
      //try the user agent header
      if (request!=null) {
    	  userAgent = request.getHeader("User-Agent");
	      if (userAgent!=null) {
	          // The config file is read on every request that has a User-Agent header. A missing
	          // or unreadable file throws WebAppRuntimeException to the caller.
	          OProperties properties = getDeviceTypeProperties(deviceTypeConfigPath);  
		      Iterator<String> keys = properties.orderedKeys();
		      // The first rule whose profile exists in the set wins. Rules naming an absent
		      // profile are skipped, and later rules are still tried.
		      while (selectedProfileName==null && keys.hasNext()) {
		         //determine whether user agent is a matching pattern for device
		       	String key = keys.next();
		       	
		       	//try match
		        if (userAgent.indexOf(key) >= 0 || userAgent.matches(key)) {
		           String tprofile = properties.getProperty(key);
		           //just skip if that profile does not exist in this profileset.
		           if (pset.getProfile(tprofile) != null) {
		        	   if (logger.isDebugEnabled()) {
		        		   logger.debug("Found profile: " + tprofile + " in profile set: " + profileSet.getName());
		        	   }
		        	selectedProfileName = tprofile;
		           } else {
		        	   if (logger.isDebugEnabled()) {
		        		   logger.debug("Skipping profile: " + tprofile + " in profile set: " + profileSet.getName());
		        	   }
		           }
		        }
		      }
		      
		      // fallback to Browser profile if no profile found
		      if (selectedProfileName==null) {
		    	// This is the value under the "Browser" key, and it stays null if that key is
		    	// absent. Without a User-Agent header the result is null as well.
		    	selectedProfileName = properties.getProperty(BROWSER);
		      } 
	      }
      }
      
      if (logger.isDebugEnabled()) {
		logger.debug("Selected Profile: "+selectedProfileName + " in profile set: " + profileSet.getName() + " for userAgent: " + userAgent);
      }
      return selectedProfileName;
    }
    
    /*
     * Properties that remember the order in which keys were loaded, so the first matching rule wins.
     */
    protected class OProperties extends Properties {
    	private static final long serialVersionUID = -4252081572957492831L;
    	private List<String> keys = new ArrayList<String>();
    	
    	public synchronized Object put(Object key, Object value) {
    		keys.add((String)key);
    		return super.put(key, value);
    	}
    	
    	public Iterator<String> orderedKeys() {
    		return keys.iterator();
    	}
    }
    
    /*
     * Loads the properties file at the given path, keeping the key order
     */
    protected OProperties getDeviceTypeProperties(String configPath) {
    	OProperties properties = new OProperties();
    	    	
        File file = new File(configPath);
        try (FileInputStream in = new FileInputStream(file)) {
           properties.load(in);
        } catch (Exception e) {
           throw new WebAppRuntimeException(e);
        }
      
      return properties;
    }

    /**
     * segment list is fixed at Browser, Smartphone, Tablet
     */
    public Iterator<String> getSegments(ProfileSet profileSet) {
        // The list is the same for every profile set. Its names match the BROWSER, SMARTPHONE and
        // TABLET constants.
        List<String> list = new ArrayList<String>();
        list.add("Browser");
        list.add("Smartphone");
        list.add("Tablet");
        return list.iterator();
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public void init(Map properties) {
  	  if (logger.isDebugEnabled()) {
    	  logger.debug("DeviceTypeSelectionHandler.init() properties: "+properties);
  	  }
    }
}
