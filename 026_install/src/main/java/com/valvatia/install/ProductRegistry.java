/*
 * Installer action that reads the installation registry XML at a fixed path and adds each
 * installed offering to the name-to-path map in WS_PRODUCT_LIST. For each location element of kind
 * product, every package child of kind offering adds an entry. The key is its name plus the first
 * five characters of its version, and the value is the location path. Each hit also sets
 * PRODUCTS_DISCOVERED and SDP_LOCATION, so the last hit decides the SDP_LOCATION that AddSite
 * reads.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ProductRegistry extends CustomCodeAction {
	private HashMap productList = new HashMap();
	private InstallerProxy ip;
	public String getInstallStatusMessage() {
	
		return null;
	}

	public String getUninstallStatusMessage() {
	
		return null;
	}

	public void install(InstallerProxy ip) throws InstallException {

		// Entries are added to the map already stored under WS_PRODUCT_LIST, or to a new map if none is stored.
		productList = (HashMap)ip.getVariable("WS_PRODUCT_LIST");
		if(productList == null)
			productList = new HashMap();
		Document iRegistry = getInstallRegistry();
		if(iRegistry == null)
			return;
		// getContent also returns text and other non-element nodes. Casting one of those throws
		// ClassCastException, which the catch below turns into a skip.
		List installInfo = iRegistry.getRootElement().getContent();
		Iterator it = installInfo.listIterator();
		
		while(it.hasNext()){
			
			try{
			Element e = (Element)it.next();
				if(e.getName().equals("location") && 
						e.getAttributeValue("kind").equals("product")){
					String path = e.getAttributeValue("path");
					Iterator packageIter = e.getChildren("package").listIterator();
					while(packageIter.hasNext()){
						Element pkg = (Element)packageIter.next();
						if(pkg.getName().equals("package") && pkg.getAttributeValue("kind").equals("offering")){
							String name = pkg.getAttributeValue("name") + " " + pkg.getAttributeValue("version").substring(0, 5);
							productList.put(name, path);
							ip.setVariable("PRODUCTS_DISCOVERED", Boolean.TRUE);
							ip.setVariable("SDP_LOCATION", path);
						}
						
					}
				}
			}catch(ClassCastException cce){}
		}
		ip.setVariable("WS_PRODUCT_LIST",productList);
	
	}

	private Document getInstallRegistry(){
		Document xmlDoc = null;
		
		File iRegistry = new File("C:\\Documents and Settings\\All Users\\Application Data\\IBM\\Installation Manager\\installed.xml"); 
		// A missing file or a parse failure gives null, and install then returns without writing
		// any variables.
		if(iRegistry.exists())
		{
			try{
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 xmlDoc = builder.build(iRegistry);
			
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		
		return xmlDoc;
	}
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
	}

}
