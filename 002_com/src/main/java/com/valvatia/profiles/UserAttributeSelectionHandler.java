package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The UserAttributeSelectionHandler allows the profile to be determined according to the value 
 * of a single attribute from the userInfo.  The profile explicitly set with a valueName parameter is
 * checked first.  If this fails, then the value of the attribute is retrieved, and the returned
 * profileName is that which the attributes value is associated with.
 *
 *			Attribute Value 		<->		ProfileName
 *			===============					================
 *			"gold membership"		->		"GoldMembers"
 *			"silver membership"		->		"SilverMembers"
 *			"bronze membership"		->		"BronzeMembers"
 *			"blue"					->		"GoldMembers"
 *			"red"					->		"GoldMembers"
 *
 * In the above example, both "blue" and "red" map to the same profile.
 *
 * Since we allow for flexibility in defining mapping between attributes & profiles, this
 * object uses the ProfileSet segments method to map between the two systems.  Taking the above
 * example again, such a set of segments would be:
 * 		{
 *			{"userAttribute", "gold membership", true},
 *			{"userAttribute", "silver membership", true},
 *			{"userAttribute", "bronze membership", true},
 *			{"userAttribute", "blue", true},
 *			{"userAttribute", "red", true}
 *		}
 */
public class UserAttributeSelectionHandler extends SelectionHandlerBase {

	/**
	 * Key in the handler properties whose value names the user attribute to select on.
	 */
	private static final String userAttributeKey = "userAttribute";

	private String userAttribute = null;
	
	/**
	 * Reads the name of the user attribute to select on from the properties.
	 *
	 * @param properties the handler properties; must contain a non-empty
	 *                   "userAttribute" entry
	 */
	public void init(Map properties) {
		super.init(properties);
		userAttribute = (String)properties.get(userAttributeKey);
		// A missing or empty entry fails init, so selectProfile never runs without an attribute
		// name.
		if (userAttribute == null || userAttribute.length() == 0) {
			String msg = ProfileRes.getString("UserAttributeSelectionHandler.0");
			throw new WebAppRuntimeException(msg);
		}
	}
	
	
	public String selectProfile(HttpServletRequest req, ProfileSet profileSet, String modelName, String paramName, ModelInstanceCreator mic) {
		
		// obtain the value of the user attribute
		
		Iterator values = getUserAttributeValue(req);
		// The user's attribute values are passed to the explicit-profile check.
		if (validateExplicitProfile(req, paramName, profileSet, values)) {
			return paramName;
		}
		// getProfileForUser reads the user attribute again rather than reusing values.
		String profileName = getProfileForUser(profileSet.getName(), req);
		return profileName;
	}

	
	/**
	 * Method to process the user attribute in question.
	 *
	 * @param strProfileSetName the name of the profile set
	 * @param req the current request
	 */
	protected String getProfileForUser(String strProfileSetName, HttpServletRequest req)
	{
		// Return the default profile name if there was a problem...
		String strProfileName = "Default";
	
		// A null request returns "Default" without reading user info.
		if (req != null) {

			// obtain the value of the user attribute
		
			Iterator values = getUserAttributeValue(req);
        	// Maps the attribute value to a profile through the set's segments. A user without the
        	// attribute passes an empty iterator.
        	strProfileName = getProfileBySegment(strProfileSetName, values);
		}
		
		return strProfileName;
	}

	
	protected Iterator getUserAttributeValue(HttpServletRequest req)
	{
		// Holds at most one entry, the single attribute value. A null or empty value gives an
		// empty iterator, never null. A non-String attribute fails the cast below.
		ArrayList values = new ArrayList(1);

		UserInfo ui = UserInfoHandlerFactory.getUserInfo(req);
		if (ui != null && userAttribute != null) {
			String val = (String)ui.getAttribute(userAttribute);
			if (val != null && val.length() > 0) {
				values.add(val);
			}				
		}
		return values.iterator();
		
	}
}
