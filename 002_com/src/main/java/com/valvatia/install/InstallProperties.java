/*
 * Holds the installer's settings in one shared Properties object, loaded once on the first
 * getInstance call. In silent mode they come from the file named by the recordFileName system
 * property; otherwise they come from install.properties in the config directory. A failed read
 * falls back to the local host name and port 80. An empty or loopback server name is then replaced
 * with the machine name, and the install.stop and install.all flags are always reset.
 */
package com.valvatia.install;

import com.valvatia.util.ExtProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class InstallProperties {
	private static InstallProperties instance = null;
    public static final String instFile = new StringBuffer(String.valueOf(Constants.CONFIGDIR)).append(File.separator).append("install.properties").toString();    
	private Properties installProp = new Properties();
    private InstallProperties() {
	}
    
    public static InstallProperties getInstance() {
        if(instance==null) {
            instance = new InstallProperties();
            instance.init();
        }
        return instance;
    }

    private void init() {
        // The mode system property must equal silentmode exactly; any other value, or none, reads
        // the plain file.
        if(System.getProperty("mode","").equals("silentmode")) {
            initFromRecord();
        } else {                
            initFromPlainFile();
        }
		String serverName = installProp.getProperty("server.name","").trim();
        if(serverName==null || serverName.length()==0 || serverName.equalsIgnoreCase("localhost") || serverName.equals("127.0.0.1")){
			UrlParser parser = new UrlParser();
			installProp.setProperty("server.name",parser.getMachineName());
        }
        installProp.setProperty("install.stop","false");
        installProp.setProperty("install.all","true");        
	}
    
    private void initFromRecord() {
        try{
            // With no recordFileName property, the empty path fails to open and the defaults are
            // used.
            String recordFileName = System.getProperty("recordFileName","");
            FileInputStream fis = new FileInputStream(recordFileName);
            try {
                installProp.load(fis);
            } finally {
                fis.close();
            }
        } catch(IOException e){
            initWithDefault();
        }
    }
   
    private void initFromPlainFile() {
        try {
            FileInputStream fis = new FileInputStream(instFile);
            try {
                installProp.load(fis);
            } finally {
                fis.close();
            }
        } catch(IOException e) {
            initWithDefault();
        }
    }
    
    private void initWithDefault() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			host = "localhost";
		}
		installProp.put("server.name", host);
		installProp.put("server.http.port", "80");        
    }
    
	/**
	 * Returns the live object, so changes made through it are what store writes.
	 */
	public Properties getInstallProperties() {
		return installProp;
	}

	public void store() throws IOException {
		ExtProperties.store(installProp,instFile,false);
	}


    /**
     * Maps install.factoryType, ignoring case, to a number: Development 3, Deployment 2,
     * Standalone 4. A missing or unknown value is written back as Development, so a later store
     * saves it, and 3 is returned.
     */
    public int getInstallType() {
    	int installType = 0;
    	String installstring = installProp.getProperty("install.factoryType");
    	if(installstring!=null){
    	    if(installstring.equalsIgnoreCase("Development")){
    	        installType = 3;
    	    } else if(installstring.equalsIgnoreCase("Deployment")){
    	        installType = 2;
    	    } else if(installstring.equalsIgnoreCase("Standalone")){
    	        installType = 4;
    	    }
    	}
    	if(installType == 0){
    		//set default to Development
    		installProp.setProperty("install.factoryType","Development");
    	    return 3;
    	}else{
    		return installType;
    	}
    }
}
