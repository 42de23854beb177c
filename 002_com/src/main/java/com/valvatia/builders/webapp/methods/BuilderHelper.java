package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.Map;

/**
 * Base for builder helpers. It resolves references through the builder's util LJO and reads a
 * properties map stored on the builder's variable.
 */
public class BuilderHelper {
	
	/**  Name of the property that will correspond to the Builder Helper instance's property-list Map. 
	  * Subclasses can use this property to store instance-specific information.
	 **/
	public static final String PROPERTIES_PROPNAME = "valvatia.BuilderHelperProperties";

	/** This is the name that was used when adding the Builder Helper to the WebApp. */
	protected String name;
	
	/** Stores the name of the util ljo */
	protected String utilLJOName;

	/** Stores the property-list Map for this instance */
	protected Map builderProperties;

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public final void setName(String name) {
		this.name = name;
		// Example: name "Crumbs" gives "Crumbs_Util". setName must be called before any other
		// method.
		utilLJOName = name + "_Util";
	}
	
	/**
	 * Call the reference resolver for this builder with the given reference name,
	 * and return the result as an Object.
	 */
	
	public Object getIndirectValue(WebAppAccess waa, String reference) {
		// Calls "<name>_Util.callReferenceResolver" with the reference as its single argument.
		return waa.callMethod(utilLJOName + ".callReferenceResolver", reference);
	}
	
	/**
	 * Gets the named property value from the properties map stored
	 * (as the "valvatia.BuilderHelperProperties" property) on the
	 * variable with this helper's name.
	 * @param waa
	 * @param key the property name
	 * @return the property value, or null if the variable or the map is not available
	 */
	public Object getProperty(WebAppAccess waa, String key) {
		// The map is cached after the first successful lookup. A missing variable or map is not
		// cached, so the lookup is retried on the next call.
		if (builderProperties == null) {
			WebApp wa = waa.getWebApp();

			Variable buildv = wa.getVariable(name);
			if (buildv == null)
				return null;

			builderProperties = (Map)buildv.getProperty(PROPERTIES_PROPNAME);
			if (builderProperties == null)
				return null;
		}

		return builderProperties.get(key);
	}
}
