/*
 * Installer rule that returns false at once unless $USER_EXISTING_ECLIPSE$ is "1". It then reads
 * "version" from .eclipseproduct in $USER_MAGIC_FOLDER_1$ and returns false only when the first
 * dot-separated field is "3"; any read or parse error returns true.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class IA_EclipseVersion extends CustomCodeRule {
	private String eclipsePath;
	static public final String PROP_ECLIPSE_VALID="ECLIPSE_VALID";

	public IA_EclipseVersion() {
		super();
	}
	
	public boolean evaluateRule() {
		if(!ruleProxy.substitute("$USER_EXISTING_ECLIPSE$").equals("1"))
			return false;
		boolean conClearPanel=true;
		eclipsePath=ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");
		FileInputStream in=null;
		try{
			Properties eclipseVersion=new Properties();
			in=new FileInputStream(new File(eclipsePath,".eclipseproduct"));
			eclipseVersion.load(in);
			String s=eclipseVersion.getProperty("version");
			// For version 3.4.2 the first token is "3", so the rule yields false; 4.2 yields true.
			StringTokenizer st=new StringTokenizer(s,".");
			String s2=st.nextToken();
			System.out.println("major version="+s2);
			if(s2.equals("3"))
				conClearPanel=false;
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(in!=null)
				try{in.close();}catch(Exception e){}
		}
		return conClearPanel;
	}


}
