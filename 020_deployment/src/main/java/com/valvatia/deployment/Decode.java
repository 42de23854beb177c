package com.valvatia.deployment;

import com.valvatia.BSConfig;
import com.valvatia.util.SimpleObscureHandler;

import org.apache.tools.ant.Task;

/**
 * Decode the obscured password and set it as the 'password' property
 *
 */
public class Decode extends Task {
	
	private String obscurePW = "";
	
	public void setObscurePW(String encryptedPW) {
		// A null argument is ignored and the previous value is kept.
		if ( encryptedPW != null ) {
			obscurePW = encryptedPW;
		}
	}
	
	public void execute() {
		
		String unObscuredPW = null;
		
		SimpleObscureHandler soh = new SimpleObscureHandler();
		unObscuredPW = "";
		
		// try to get the unobscured pw or "" if unobscure fails
		try {
			// On any failure the property is set to the empty string. setNewProperty leaves an
			// already defined 'password' property unchanged.
			unObscuredPW = soh.unobscure(obscurePW.startsWith(BSConfig.OBSCURED_VALUE_PREFIX)
					? obscurePW.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN) : obscurePW);
			unObscuredPW = (unObscuredPW != null) ? unObscuredPW.trim() : "";
		} catch ( Throwable npe ) {
			// swallow and keep the "" fallback
			npe.printStackTrace();
		}
		
		// set this as the 'password' property
		this.getProject().setNewProperty("password", unObscuredPW);
	}
}
