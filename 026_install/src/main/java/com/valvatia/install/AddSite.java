/*
 * Runs a batch script from the installed extension's eclipse folder against an existing product
 * location, as an installer action. install builds the two static paths from installer variables,
 * and execute runs the script only when doAddsite finds a .eclipseproduct file under the product
 * location with major version 7. The script gets both paths as environment variables and runs with
 * the product folder as its working directory. Its output is read on a background thread, and the
 * action returns without waiting for the script to finish. main sets the same two static fields
 * directly and then calls execute.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class AddSite extends CustomCodeAction {
	/**
	 * The draining thread reads this through the static field, and each execute call replaces it
	 * with the new process's stream.
	 */
	static InputStream processOutput;

	private static String extLocation;
	private static String sdpLocation;
	
	private void execute() {
		
		if(!doAddsite()){
			return;
		}
		
		String cmd = extLocation + "\\addsite.bat";
		
		// A non-null environment array replaces the inherited environment of the child process, so
		// only these two variables reach the script.
		String envP[] = {"EXTENSION_LOCATION=" + extLocation,
				"SDP_LOCATION=" + sdpLocation};
		
		try {
			Process p = Runtime.getRuntime().exec(new String[] {cmd}, envP, new File(sdpLocation));
			processOutput = p.getInputStream();
			
			// drain the process output so the batch file does not block
			Thread t = new Thread(new Runnable() {
				
				public void run() {
					int c;
					try {
						do {
							c = AddSite.processOutput.read();
						} while (c>=0);
					}
					catch (java.io.IOException ex) {
						ex.printStackTrace();
					}
					
				}
			});
			t.start();
		}
		catch (java.io.IOException e) {
			e.printStackTrace();
		}
		
		
	}
	
	public void install(InstallerProxy iProxy) throws InstallException {
		String userInstallDir = iProxy.substitute("$USER_INSTALL_DIR$");
		extLocation = userInstallDir + "\\" + Messages.getString("IA_DesignerName") + "\\eclipse";
		sdpLocation = (String) iProxy.getVariable("SDP_LOCATION");
         // A null or one-character value skips the script entirely, so doAddsite is not even
         // consulted.
         if(sdpLocation!=null && sdpLocation.length()>1){
        	 execute();
         }
		
	}
	public void uninstall(UninstallerProxy up) throws InstallException {
		
	}
	public String getInstallStatusMessage() {
		return null;

	}
	public String getUninstallStatusMessage() {

		return null;
	}
	private boolean doAddsite() {
		boolean result = false;
		if (sdpLocation == null)
			return false;
		File dotEclipse = new File(sdpLocation + File.separator + ".eclipseproduct");
		if (!dotEclipse.exists())
			return false;
		try {
			Properties properties = new Properties();          
	        FileInputStream in = new FileInputStream(dotEclipse);
	        try {
	        	properties.load(in);
	        } finally {
	        	in.close();
	        }
	        	           
	        String versionString = properties.getProperty("version");
	        // Example: version "7.0.0" gives the token "7" and a true result. A missing version
	        // property throws inside the try, which leaves the result false.
	        StringTokenizer tokenizer = new StringTokenizer(versionString,".");
	        String majorVersion = tokenizer.nextToken();
	        if (majorVersion.equals("7"))
	        	result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void main(String[] args) {
		
		
		AddSite.sdpLocation = "C:\\Program Files\\IBM\\SDP70";
		AddSite.extLocation = "C:\\devtools\\trash\\WPFDesigner\\eclipse";
		AddSite a = new AddSite();
		a.execute();
	}


}
