/*
 * Decides from the os.name and os.version system properties whether the installer runs on a listed
 * platform, and eval answers with the string "true" or "false".
 */
package com.valvatia.install.gui;

import com.valvatia.install.util.IEval;

public class BSupportedPlatform implements IEval{
    
    public String eval(){
	boolean supported=false;
	String osname = System.getProperty("os.name"); 	
	String osversion = System.getProperty("os.version");	
	
	// Matching is by substring, so os.name "SunOS" with os.version "5.8" reaches the SunOS branch
	// and gives "true", while Linux and AIX pass for any version.
	if (osname.indexOf("Windows NT")!=-1) {
	    if ((osversion.indexOf("4.")!=-1)||(osversion.indexOf("5.")!=-1)) {
		supported=true;
	    }
	}
	else if (osname.indexOf("Solaris")!=-1) {
	    if ((osversion.indexOf("2.6")!=-1)||(osversion.indexOf("2.7")!=-1)) {
		supported=true;
	    }
	}
	else if (osname.indexOf("SunOS")!=-1) {
	    // SunOS on solaris systems
	    if ((osversion.indexOf("5.6")!=-1)||(osversion.indexOf("5.7")!=-1)||
		(osversion.indexOf("5.8")!=-1)) {
		supported=true;
	    }
	}
	else if (osname.indexOf("Linux")!=-1) {
	    supported=true;
	}
	else if (osname.indexOf("AIX")!=-1) {
	    supported=true;
	}
	
	// Any platform not matched above leaves supported false, so eval answers "false".
	if(supported)
	    return "true";
	
	return "false";
    }
	/**
	 * Make a short, single-line description of the Condition.
	 */
	public String getTypeDescription() {
	    return "Supported Platform Installed Condition";
	}

	/**
	 * Make a detailed description of the Condition.
	 */
	public String getShortDescription() {
	    return "Checks if the installation platform is supported.";
	}

	 public static void main(String[] args){
	 }
}
