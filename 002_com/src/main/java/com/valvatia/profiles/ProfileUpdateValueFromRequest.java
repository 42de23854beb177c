package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * Implemented ProfileUpdateValue to get request parameters and update
 * instance Profile values.  The logic is simple.
 *
 * The object has been designed to be extendable, mainly by making a number
 * of the implementations methods subject to override if necessary.  The
 * derived class can provide loading of alternate parameter names (to
 * prefix strings, etc.), or customize the reading of values from the 
 * request, or how to set the value into the profile.
 */
public class ProfileUpdateValueFromRequest implements ProfileUpdateValue {

	/**
	 *	Simple implementation.  For each value, read its request parameter and set the value. 
	 *
	 *
     * <TABLE BORDER="1" WIDTH="100%">
	 *	<th width="20%"><u>Description of {@link #updateProfileValues} parameters:</u></td>
	 *	<tr>
	 *		<td nowrap>request</td>
	 *		<td>The HttpServletRequest object for the JSP/Servlet currently being executed in the context of rendering the portlet.<BR>
	 *			Provides access to URI information and HTTP headers.  This is the request object that the JSP/Servlet uses directly.
	 *		</td>
	 *	<tr>

	 *		<td nowrap>profile</td>
	 *		<td>A clone of the current profile for the portlet.  This instance provide basic mechanisms so the implmentation can determine
	 *			its value names, etc.
	 *		</td>
	 *	<tr>
	 *		<td nowrap>modelName</td>
	 *		<td>The name of the portlet's model file.</td>
	 *	<tr>
	 *		<td nowrap>valueName</td>
	 *		<td>The name of the value <I>for this execution of the servlet</I>.  (This name is only using in the context of <B>this</B> object.)</td>
	 *	<tr>
	 *		<td nowrap>modelInstanceCreator</td>
	 *		<td>The <I>model instance creator</I> for the model with the given modelName.<BR> 
	 *			Provides access to both the instance of the model associated with running HTTPSession, and to the informtion in the <I>model configuation file</I>.
	 *			So, the implmentation can directly using the model.xml information for the currently running session.  This is the providing access to the current,
	 *			runtime instance of the portlet object. 
	 *		</td>
	 *	</table>
	 */
    public void updateProfileValues(HttpServletRequest request, Profile profile, String modelName, String valueName, ModelInstanceCreator modelInstanceCreator) {
    	
		// Every value in the profile is visited. modelName, valueName and modelInstanceCreator are
		// not used by this default implementation.
		for (Iterator it = profile.getValues(); it.hasNext();) {
			ProfileValue value = (ProfileValue)it.next();
			String name = getValueName(value);
			
			// Values with a null or empty parameter name are skipped, so no empty parameter name
			// is looked up.
			if (name != null && name.length() != 0) {
				// A parameter absent from the request yields null, and that null is still passed
				// on. For example, a profile value "color" with no "color" parameter ends up with
				// null data.
				String strNewValue = getParameterValue(request, name);
				setProfileValue(value, strNewValue);
			}
		}
    	
    }
	
	
	
	/**
	 * Get the name of the request parameter to read for the given value.  The default implementation
	 * returns the name of the value in the instances defintion,  which translates to a parameter name
	 * real easy.
	 *
	 * Derived classes might need to overridde this method to return alternative values (in esssence,
	 * overriding the values in the model.xml settings.
	 */
	protected String getValueName(ProfileValue value) {
		// Override point. Returning null or "" makes updateProfileValues skip this value.
		return value.getName();
	}
	
	/**
	 * Returns the parameter's value.  The default implementation returns what is in the request.
	 *
	 * Derived classes might need to overridde this method to return alternative values.  This would be the
	 * case where some other method of getting a parameter is being employed.
	 */
	protected String getParameterValue(HttpServletRequest req, String parmName) {
		// Override point for reading parameters another way. A null result is written through
		// as-is.
		return req.getParameter(parmName);
	}
	
	
	/**
	 * Set the parameter value into the profile value.  The defulat implementation does the simple
	 * magic of value.setData(strNewValue).
	 *
	 * Derived classes might need to overridde this method to make smart descisions as to when, and how
	 * a parameter value gets set to the profile.
	 */
	protected void setProfileValue(ProfileValue value, String strNewParmValue) {
		// Called even when strNewParmValue is null, replacing any existing data.
		value.setData(strNewParmValue);
	}
	
	
}
