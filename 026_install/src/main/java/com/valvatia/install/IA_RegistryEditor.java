/*
 * Installer action that writes registry entries describing the installed extension and collects
 * existing products. install always writes the marker under the extension's own key. If the
 * platform key exists, it also lists the known product IDs found there into WS_PRODUCT_LIST and
 * writes the marker under that key too. install must set installDir and version before
 * setExtensionMarker runs, because the marker values come from those fields.
 */
package com.valvatia.install;

import com.valvatia.install.zerog.SimpleRegistryManagerPlus;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashMap;

public class IA_RegistryEditor extends CustomCodeAction {

	private String installDir;
	private String version;
	private SimpleRegistryManagerPlus srm;
	private String rad6Path = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Rational\\Software Development Platform";
	private String bowReg = "HKEY_LOCAL_MACHINE\\SOFTWARE\\" + Messages.getString("IA_RegKeyProductName");
	private String products = "\\products\\";
	/**
	 * Product IDs probed under the products subkey of rad6Path. Their order only sets the order in
	 * which entries are put into the map.
	 */
	private String[] radProductIDs = {"com.ibm.rational.application.developer",
            "com.ibm.rational.application.developer.trial",
            "com.ibm.rational.software.architect",
            "com.ibm.rational.software.architect.trial",
            "com.ibm.rational.web.developer"
            };
	public void install(InstallerProxy ip) throws InstallException {
		this.srm = new SimpleRegistryManagerPlus(ip);
		this.installDir = ip.substitute("$USER_INSTALL_DIR$");
		this.version = ip.substitute("$VERSION$");

		setExtensionMarker(bowReg);
		
		
		if(srm.exists(rad6Path)){
			getProductList(rad6Path, ip);
			setExtensionMarker(rad6Path);
			
		}
		
	}

	private void getProductList(String regPath, InstallerProxy ip) {
		HashMap productPaths = new HashMap();
		Object installDir = null;
		Object name = null;
		int i;
		
	
		
		// Only rad6Path is probed. Any other path yields an empty map, which is still stored as
		// WS_PRODUCT_LIST.
		if(regPath.equals(rad6Path)){
		for(i=0;i<radProductIDs.length;i++){
			installDir = null;
			name = null;
			installDir = srm.getRegistryKeyValue(regPath + products + radProductIDs[i], "location");
			name = srm.getRegistryKeyValue(regPath + products + radProductIDs[i], "name");
			
			// The display key is the stored name plus " 6". Two IDs with the same name keep only
			// the later path.
			name = name + " 6";
			// Only products with a location are listed. Each one also gets an extensions subkey
			// and sets PRODUCTS_DISCOVERED.
			if(installDir!=null){
				productPaths.put(name, installDir + "\\eclipse");
				srm.createRegistryKey(regPath + products + radProductIDs[i] + "\\extensions\\" + Messages.getString("IA_RegKeyName"));
				ip.setVariable("PRODUCTS_DISCOVERED", Boolean.TRUE);
			}
		}
		
		}
		
		
		ip.setVariable("WS_PRODUCT_LIST", productPaths);
	}

	
	private void setExtensionMarker(String regPath) {
        // All three values go under regPath, then extension, then the key name. installdir points
        // at the designer folder inside the install directory.
        srm.setRegistryKeyValue(regPath + "\\extension\\" + Messages.getString("IA_RegKeyName"), "installdir", this.installDir + "\\" + Messages.getString("IA_DesignerName"));
		srm.setRegistryKeyValue(regPath + "\\extension\\" + Messages.getString("IA_RegKeyName"), "name", Messages.getString("IA_RegistryEditor.Designer_Name"));
	    srm.setRegistryKeyValue(regPath + "\\extension\\" + Messages.getString("IA_RegKeyName"), "version", this.version);
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}

	

}
