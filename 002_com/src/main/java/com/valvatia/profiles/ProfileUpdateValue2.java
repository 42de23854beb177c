package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import javax.servlet.http.HttpServletRequest;

/**
 *	Updates the values of a profile at run time.
 */
public interface ProfileUpdateValue2 {
	/**
	 * Permits the implementor to update/change/remove a profile's value(s).  The list of values 
	 * for a profile are retrieved from the profile.  Once it knows the name of a value to check/change,
	 * the implementor is free to get/set values to/from the profile using the ProfileValue.setData(), 
	 * Profile.setValue(), etc.
	 *
	 * 
	 * Since this method is called each time a value of the profile used is being determined on a
	 * run time basis, the implementor should try to efficient (not fetch resources from remote servers, etc.).
	 *
	 * In cases where accessing server information is necessary, the implementation should encapulate that 
	 * access in some available subobject.  This would avoid actual access to the server, but using some object
	 * the instance maintains access to (or sets access to).  Later on, when the update() method is called
	 * the implementor can update the actual value based on the subobject.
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
	void updateProfileValues(HttpServletRequest request, Profile profile, String modelName, String valueName, String profileName, ModelInstanceCreator modelInstanceCreator);
}
