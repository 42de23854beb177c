/*
 * Installer rule that reads the "version" property from version.properties in the folder named by
 * $USER_MAGIC_FOLDER_1$. It stores that value and $VERSION$ in $TARGETVERSION$ and $FPVERSION$,
 * and returns false only when the two match ignoring case.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class IA_FixpackVersionCheck extends CustomCodeRule {
	private String versionFilePath;
	private String factoryVersion;

	public IA_FixpackVersionCheck() {
		super();
	}
	
	public boolean evaluateRule() {
		// Starts as true. Any exception, such as a missing file or a null s from an absent key,
		// skips the comparison and returns true.
		boolean conClearPanel=true;
		versionFilePath=ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");
		factoryVersion=ruleProxy.substitute("$VERSION$");
		try{
				Properties version=new Properties();
				FileInputStream in=new FileInputStream(new File(versionFilePath,"version.properties"));
				try{
					version.load(in);
				}finally{
					in.close();
				}
				String s=version.getProperty("version");
				ruleProxy.setVariable("$TARGETVERSION$",s);
				ruleProxy.setVariable("$FPVERSION$",factoryVersion);
				System.out.println("Target Version="+s);
				System.out.println("Fixpack Version="+factoryVersion);
				if(s.equalsIgnoreCase(factoryVersion))
					conClearPanel=false;
				
		}catch(Exception e){
				e.printStackTrace();
		}
		return conClearPanel;
	}


}
