/*
 * Reads the device classes that a portal attaches to a request as a CC/PP client profile, and
 * returns them as a list of names, or null when none can be found. The DeviceClassList attribute
 * is tried first and may hold either a List or a delimited String. Only when that yields nothing
 * is the single DeviceClass attribute tried, and it is accepted only as a String. A null result
 * makes the device-class selection handler fall back to user-agent matching.
 */
package com.ibm.wpf.profiles.mobile;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.util.StringUtil;

import java.util.List;

import javax.ccpp.Attribute;
import javax.ccpp.Profile;
import javax.servlet.http.HttpServletRequest;

public class PortalDeviceClassUtil {
	
	/**
	 * Static and keeps no state; the caller passes its own logger, so the messages appear under
	 * the caller's category.
	 */
	public static List<String> getDeviceClasses(HttpServletRequest request, LogCategory logger) {
		List<String> deviceClasses = null;
	      if (logger.isDebugEnabled()) {
	  		logger.debug("PortalDeviceClassUtil.getDeviceClass");
	      }
	      // get portal attributes

    	  Profile clientProfile = (Profile)request.getAttribute(javax.portlet.PortletRequest.CCPP_PROFILE);
    	  if (logger.isDebugEnabled()) {
    		logger.debug("PortletRequest.CCPP_PROFILE: "+clientProfile);
    	  }
    	  
    	  // When the request carries no CC/PP profile, nothing below runs and null is returned.
    	  if (null != clientProfile) {
    		//check for DeviceClassList
    		Attribute attr = clientProfile.getAttribute("DeviceClassList");
       	    if (logger.isDebugEnabled()) {
         		logger.debug("DeviceClassList Attribute: "+attr);
       	    }
    		if (null != attr && attr.getValue() != null) {
         		Object attrValue = attr.getValue();
            	if (logger.isDebugEnabled()) {
               		logger.debug("DeviceClassList Attribute.Value: "+attrValue);
             	}
         		// A List value is returned as the same object, and the cast does not check its
         		// elements. A value that is neither a List nor a String leaves deviceClasses null,
         		// so the DeviceClass attribute is still consulted.
         		if (attrValue instanceof List) {
         			deviceClasses = (List<String>)attrValue;
         		}
            	else if (attrValue instanceof String) {
            		String delimitedAttributeList = (String) attrValue;
                    deviceClasses = StringUtil.parseDelimitedList(delimitedAttributeList);
            	}
    		}
    		
    		//otherwise, check for DeviceClass
    		if (deviceClasses==null) {
    		   attr = clientProfile.getAttribute("DeviceClass");
     	    if (logger.isDebugEnabled()) {
       		logger.debug("DeviceClass Attribute: "+attr);
     	    }
    		   if (null != attr && attr.getValue() != null) {
    	         Object attrValue = attr.getValue();
    		     if ( attrValue instanceof String ) {
    	    	   if (logger.isDebugEnabled()) {
    	      		logger.debug("DeviceClass Attribute Value: "+attrValue);
    	    	   }
    		       String delimitedAttributeList = (String) attrValue;
    		       deviceClasses = StringUtil.parseDelimitedList(delimitedAttributeList);
        	       if (logger.isDebugEnabled()) {
          		     logger.debug("DeviceClass List Attributes: "+deviceClasses);
        	       }
    		    }   		    
           	  }	    		
    		}
    	  }
      
    	return deviceClasses;
	}
}
