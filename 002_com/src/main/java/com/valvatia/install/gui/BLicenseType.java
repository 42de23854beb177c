package com.valvatia.install.gui;

import com.valvatia.install.InstallLogger;
import com.valvatia.install.SetupUtils;
import com.valvatia.install.util.IEval;
import com.valvatia.webapp.engine.WebAppRuntimeException;

public class BLicenseType implements IEval{
    private String licenseType = "";
    private final static boolean isDebug = (new Boolean(System.getProperty("isDebug","false"))).booleanValue();
    private static boolean isSetInitially = true;
    private InstallLogger logger = InstallLogger.getInstance();

    /**
     * set the license type to check
     * @param licenseType the license type to check.
     */
    public void setLicenseType(String licenseType){
	this.licenseType = licenseType;
    }

    /**
     * Checks the license type identified during the installation process.
     * <br>rep (the method is true if the given symboic name is the same as that found dring the setup.)
     * symbolic name<br>
     * &nbsp;&nbsp;&nbsp;TRIAL,<br>
     * &nbsp;&nbsp;&nbsp;ILLEGAL.<br>
     * @return  "true" or "false"
     **/
  
    public String eval(){
	try{
	    // The install time stamp is set on every evaluation, before any license check. A failure
	    // to set it is printed and does not stop the check.
	    SetupUtils.setupInstallTimeStamp();
	}catch(Exception e){
	    System.out.println("can't set install time stamp");
	}
	System.getProperty("os.name","").toLowerCase();
	String valvatiaDirectory = System.getProperty("valvatia.rootDirectory");

	// Without the valvatia.rootDirectory property the answer is always "false", whatever license
	// type is asked for.
	if(valvatiaDirectory != null ){
	    if(licenseType.equalsIgnoreCase("illegal")){

		// For "illegal" the answer is the inverse of isLegalVersion. A WebAppRuntimeException
		// counts as illegal.
		try{
		    if( SetupUtils.isLegalVersion() )
			return "false";
		    else
			return "true";
		}catch(WebAppRuntimeException e){
		    return "true";
		}
	    }else if(licenseType.equalsIgnoreCase("trial")){
		// For "trial" the answer comes from how isTrailVersion ends, not from its result. An
		// Exception gives "true", an Error gives "false", and a normal return falls through to
		// "false".
		try{
		    SetupUtils.isTrailVersion();
		}catch(Exception ex){
		    return "true";
		}catch(Error er){
		    return "false";
		}
	    }else
		logger.writeLogEntry(1,"evaluating illegal parameter for Lincenset Type: "+licenseType);
	}
	else
	    System.out.println("Couldn't get home directory in InstallTypeCondition");
	return "false";
    }
	/**
	 * Make a short, single-line description of the Condition.
	 */
	public String getTypeDescription() {
	    return "LicenseType Condition";
	}

	/**
	 * Make a detailed description of the Condition.
	 */
	public String getShortDescription() {
	    return "Checks if the LicenseType is " + licenseType;
	}

	
	public static void main(String[] args){
	}
    
 }
