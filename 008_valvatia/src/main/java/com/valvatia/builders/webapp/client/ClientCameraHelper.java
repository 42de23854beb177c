package com.valvatia.builders.webapp.client;

import com.valvatia.builders.webapp.worklight.CameraHelper;
import com.valvatia.webapp.WebAppAccess;

/*
 * ClientCameraHelper extending CameraHelper to add instanceId on the JSON response
 */
public class ClientCameraHelper extends CameraHelper {
	
	/**
	 * Appends two members to the response, each preceded by a comma. The buffer must therefore
	 * already hold at least one member, and the closing brace must come later. For example, it
	 * appends ,"instanceId":"abc",  "variables":{...}.
	 */
	protected void addElementsToJsonResponse(WebAppAccess webAppAccess, StringBuilder json) {
		
		// add instanceId to response
		String instanceId = webAppAccess.getInstanceID();
		
        json.append(',');
        json.append("\n    ");
        json.append('"');
        json.append("instanceId");
        json.append('"');
        json.append(':');
        json.append('"');
        json.append(instanceId);
        json.append('"');		

        // add JSON with values of changed variables
		String methodName = "ClientActionDispatcher.getChangedVariablesAsJSON";
		// This result is appended unquoted, so it has to be JSON text already.
		String variables = (String)webAppAccess.callMethod(methodName, false);
		
        json.append(',');
        json.append("\n    ");
        json.append('"');
        json.append("variables");
        json.append('"');
        json.append(':');
        json.append(variables);  
	}

}
