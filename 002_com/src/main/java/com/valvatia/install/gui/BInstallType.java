package com.valvatia.install.gui;

import com.valvatia.install.util.IEval;

public class BInstallType implements IEval{
    private String installType = "";
    private final static boolean isDebug = (new Boolean(System.getProperty("isDebug","false"))).booleanValue();
    /**
     * set the install type to check
     * @param installType the install type to check.
     */
    public void setInstallType(String installType){
	this.installType = installType;
    }

    /**
     * Checks the install type against the server type found during the setup.
     * @return  "true" if the install type to check is "unknown" and the server type is 0,
     *          "false" if it is "unknown" otherwise, "exception" for any other install type
     **/
  
    public String eval(){
	int actualType = SetupSupport.serverType();
	if(installType.equalsIgnoreCase("unknown")){
	    if(actualType == 0)
		return "true";
	    return "false";
	}
	// Any other value is reported and answers "exception" rather than "false". This includes the
	// empty default when setInstallType was never called.
	System.out.println("wrong install type to check: "+installType);
	return "exception";

    }
 }
