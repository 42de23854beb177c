/*
 * Runs the base camera builder first, then in the construction phase marks the picture-information
 * variable it may have created as a client variable. It also names ClientCameraHelper as the
 * camera helper class.
 */
package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.worklight.CameraBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class ClientCameraBuilder extends CameraBuilder{
	
	@Override
	public void doBuilderCall(GenContext genContext, 
			WebApp webApp, 
			BuilderCall builderCall, 
			BuilderInputs builderInputs) {
		
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
		if (genContext.getGenerationPhase().equals("Construction")) {

			String name = builderInputs.getString("Name", null);
			
			// For Name "cam" the variable looked up is "cam_PictureInformation". When the base
			// builder created none, getVariable returns null and nothing is marked.
			String variableName = name + "_PictureInformation";

           	Variable var = webApp.getVariable(variableName);
           	
           	if(var != null) {
   				ClientVariableUtils.setClientVariable(webApp, variableName);
           	}
		}
	}

	/*
	 * ClientCameraBuilder uses the ClientCameraHelper class to negotiate between the native device and the WEF browser.
	 */
	protected String getCameraHelperClassName(){
		return "com.valvatia.builders.webapp.client.ClientCameraHelper";
	}
}
