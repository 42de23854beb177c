/*
 * Installer rule that is true when the install directory or the Eclipse folder in
 * USER_MAGIC_FOLDER_1 holds any character above 127 or a question mark.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

public class IA_ValidCharacters extends CustomCodeRule {
	public boolean evaluateRule() {
		boolean result = false;
		String factoryPath = ruleProxy.substitute("$USER_INSTALL_DIR$");
		for(int i=0;i<factoryPath.length();i++){
			if(factoryPath.charAt(i)> 127 || factoryPath.charAt(i)=='?' ){
				result = true;
			}
		}
		
		String eclipsePath = ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");
		for(int i=0;i<eclipsePath.length();i++){
			if(eclipsePath.charAt(i)>127 || eclipsePath.charAt(i)=='?'){
				result = true;
			}
		}
		return result;
		
	}
}
