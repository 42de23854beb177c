package com.valvatia.install.gui;

import com.valvatia.install.Constants;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.util.IEval;

/**
 * Maps the numeric server type from SetupUtils to the name that setup conditions compare against.
 * Codes outside 0 to 4 fall through to "unknown".
 */
public class BHttpType implements IEval{
    private final static boolean isDebug = (new Boolean(System.getProperty("isDebug","false"))).booleanValue();
    /**
     * Returns a symbolic name of the type of web server identified during the installation process.
     * <br>rep (the method is true if the given symboic name is the same as that found dring the setup.)
     * @return  the symbolic name of the http type, or "unknown"
     **/
  
    public String eval(){
	try{
	    switch(com.valvatia.install.SetupUtils.getHttpType()){
	    case Constants.HTTP_VALVATIA: return "valvatia";
	    case Constants.HTTP_WEBLOGIC: return "weblogic";
  	    case Constants.HTTP_WEBSPHERE: return "websphere";    
	    case Constants.HTTP_IPLANET: return "iplanet";
	    case Constants.HTTP_TOMCAT: return "tomcat";
	    default:
	    }
	}catch(Exception e){
	    // A failure while reading the type is printed and also yields "unknown".
	    System.out.println("error when evalute http type");
	    e.printStackTrace();
	}
	return "unknown";
    
    }

 }
