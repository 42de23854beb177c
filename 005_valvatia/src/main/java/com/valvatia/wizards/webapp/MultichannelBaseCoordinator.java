/*
 * Sets up device-type profiling for a multichannel wizard and applies it when the wizard finishes.
 * For a new builder call, profiling is shown and turned on only when the mobile feature is
 * available; otherwise it is turned off and its info input is hidden. At terminate, the profiling
 * flag decides whether the desktop or the multichannel theme builder call is removed. A profiled
 * multichannel call is enabled with the inputs held in PROFILEDINPUTS.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.BuilderCallList;
import com.valvatia.editor.EditableModel;
import com.valvatia.editor.EditableModelProvider;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Coordinates changes to a Multichannel Wizard
 *
 *
 *
 * @see MultichannelClientBaseCoordinator
 */
public class MultichannelBaseCoordinator extends WebAppBaseCoordinator {
    
	/**
	 * Set from the profiling input during terminate.
	 */
	protected DynamicBuilderInputDefinition dTypeProfile;
	
	/**
	 * Builder call IDs of the imported desktop and multichannel theme calls that terminate removes
	 * or configures.
	 */
	private static String IMPORTED_THEME_DESKTOP = "bc3";
	private static String IMPORTED_THEME_MULTICHANNEL = "bc4";	
	
	/**
	 * Shared by all instances and parsed on the first terminate; if parsing fails it stays null
	 * and the next terminate tries again. It gives desktop devices true and smartphone and tablet
	 * devices false.
	 */
	protected static IXml PROFILEDINPUTS = null;
    /**
     * Initializes inputs.
     * 
     * @see com.valvatia.editor.Coordinator#initializeInputs(boolean)
     */
    public String initializeInputs(boolean isNewBuilderCall)
    {
        if (isNewBuilderCall)
        {
        			//if feature exists, make visible and default device type profiling to true
        			//if not, make visible false
              DynamicBuilderInputDefinition def = context.findInputDefinition("Device_Type_Profiling");
              if (context.getDesigner().isFeatureAvailable("com.valvatia.feature.webapp.com.valvatia.feature.package.Mobile")) {
				def.setVisible(true);
				def.setBoolean(true);
			} else {
				def.setBoolean(false);  // mobile themes need to be loaded to profile
				context.findInputDefinition("DeviceTypeProfilingInfo").setVisible(false);  // hide the profiled info
			}
          
        }
        return null;
    }

   /**
     * @see com.valvatia.editor.Coordinator#terminate()
     */
    public void terminate() {
    		if(PROFILEDINPUTS== null) {
	        	try {
						PROFILEDINPUTS = XmlUtil.parseXml("<ProfiledInputs profile_contributor=\"imports/factory/multichanneltheme85\"><Input profile=\"mobile_devicetype_base:DesktopDevice\">true</Input><Input profile=\"mobile_devicetype_base:SmartPhoneDevice\">false</Input><Input profile=\"mobile_devicetype_base:TabletDevice\">false</Input></ProfiledInputs>");        		
	        	} catch(Exception e){
	        	}
    		}

    		if ( context instanceof EditableModelProvider ) {
    			EditableModel eModel = ((EditableModelProvider) context).getEditableModel();
    			BuilderCallList bcList = eModel.getBuilderCallList();
    			dTypeProfile = context.findInputDefinition("Device_Type_Profiling");
    			boolean bProfiled = dTypeProfile.getBoolean();
    			ArrayList<BuilderCall> deleteList = new ArrayList<BuilderCall>();
		  	    for(Iterator<BuilderCall> iterator = bcList.builders(); iterator.hasNext(); ) {
		  	    	BuilderCall builderCall = iterator.next();
		  	    	String bcId = builderCall.getBuilderCallID();
		  	    	// With profiling on, the desktop theme call is removed and the multichannel
		  	    	// one is kept.
		  	    	if(IMPORTED_THEME_DESKTOP.indexOf(bcId) != -1 && bProfiled == true ) {
		  	    		deleteList.add(builderCall);
		  	    	}
		  	    	// Without profiling the multichannel call is removed; with profiling, the call
		  	    	// gets the profiled inputs and is enabled.
		  	    	if(IMPORTED_THEME_MULTICHANNEL.indexOf(bcId) != -1) {
		  	    		if(bProfiled == false) {
		  	    			//delete if not profiled
		  	    			deleteList.add(builderCall);	
		  	    		} else {
		  	    			//otherwise update config fields
		  	    			XmlBuilderInputs inputs = (XmlBuilderInputs)builderCall.getBuilderInputs();
		  	    			// set the profiled inputs and enable the builder call
		  	    			inputs.setXml("_ProfiledInputs", PROFILEDINPUTS);
			  	    		inputs.setBoolean("BuilderCallEnabled",  true);
		  	    		}
		  	    	}
		      	}
    			// Removal waits until the walk over builders() is done.
    			for(Iterator<BuilderCall> iterator = deleteList.iterator(); iterator.hasNext(); ) {
    				bcList.remove(iterator.next());
    			}
    		}
    }
    
}
