package com.valvatia.webapp.util;

import com.valvatia.methods.adapters.EditPage;
import com.valvatia.profiles.ExternalProfileUtil;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.util.AbstractDataSet;
import com.valvatia.util.MapDataSet;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;

import java.util.Map;

/**
 * Holds a shared profile storage manager and creates model instances
 * profiled from supplied profile data.
 */
public class ProfiledModelInstanceCreator {
    
    /**
     * One storage manager shared by all calls.
     */
    private static ProfileSetStorageManager profileStorage = new ProfileSetStorageManager();
	
    /**
	 * Loads a model instance whose profile is built from the given profile data
	 * 
	 * @param webAppAccess WebAppAccess
	 * @param modelName String
	 * @param profileData Map
	 * @return WebAppAccess
	 **/
	public static WebAppAccess loadModelInstance(WebAppAccess webAppAccess, String modelName, Map profileData) {
		
		WebAppData webAppData = webAppAccess.getWebAppData();
		AbstractDataSet dataSet = null;
		
		// Drops the entry under this model's instance key before loading.
		webAppData.remove("valvatia.webApp.Instance."+modelName);

		// With null profile data, dataSet stays null and CUSTOM_DATA_PARM is left as it was.
		if (profileData!=null) {
			webAppData.put(EditPage.CUSTOM_DATA_PARM, profileData);

			dataSet = new MapDataSet(); 
			ExternalProfileUtil.updateDataSet(dataSet, profileData);
		}
        
        ExternalProfileUtil profileUtil = new ExternalProfileUtil(profileStorage);
		String profileName = profileUtil.buildProfileData(webAppAccess.getHttpServletRequest(), dataSet, modelName, null);
		
		return webAppAccess.getModelInstance(modelName, profileName, true);
	}
    
}
