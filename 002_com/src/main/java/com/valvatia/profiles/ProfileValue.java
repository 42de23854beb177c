package com.valvatia.profiles;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.Serializable;

/**
 * This class represents a profile value.  It subclasses NamedObject and adds
 * other peculiarities of this particular type of Object.
 * <p>
 * The ProfileValue doesn't understand anything about the UI version of the
 * data value.  This has to be handled by another class which wraps up the
 * type of information needed for the ProfileEditor.
 */
public class ProfileValue extends NamedObject implements IProfileDefines, Serializable {

	/**
	 * Only data is a non-transient field of this class. Every flag below is left out of the
	 * serialized form.
	 */
	private String data = null;
	private transient boolean isFinal = false;			// When inheriting, might be final in parent
	private transient boolean isInherited = false;		// If true, then this is doesn't permit overwrite
	private transient String strInheritedFrom = null;	// Name of parent profile used in obtaining this value (if inherited)
	/**
	 * Codes: 1 editable, 2 finalLocked, 3 inheritedLocked, matching the edit_status attribute.
	 * After deserialization this is 0, not 1, because field initializers do not run then.
	 */
	private transient int editable = 1;					// Dynamic values editable status (1 = editable)
	private transient boolean effectsChild = false;		// Whether this value effects any child profile(s)
	private transient String uiData = null;				// Transient value used during generation of Editor pages

	/**
	 * True if this is a runtime value (sometimes called transient).
     */
	private transient boolean isRuntime = false;
		
	/**
	 * Builds a ProfileValue with empty name and data for later creation of
	 * info from XML from a file.
	 */
	public ProfileValue()
	{
		super();
	}
	
	/**
	 *	Builds a ProfileValue with the given name and data.
	 */
	public ProfileValue(String strName, String d)
	{
		super(strName);
		this.data = d;
	}
	
	/**
	 * ProfileValue constructor
	 */
	public ProfileValue(IXml tdValue)  throws ProfileException
	{
		// Name, data and every flag are taken from the XML element. The transient defaults above
		// are overwritten.
		this();
		setFromIXml(tdValue);
	}

    /**
      A generalized method that allows all data to be set with one call.
     */
    public void update(IXmlDataAccess item) {
        
        super.update(item);
        // item must be a ProfileValue. Otherwise the cast throws after super.update has already
        // applied its part. Unlike serialization, this copies the transient flags too.
        ProfileValue profValue = (ProfileValue) item;
        
        data            = profValue.data;
        isFinal         = profValue.isFinal;
        isInherited     = profValue.isInherited;
        strInheritedFrom= profValue.strInheritedFrom;
        editable        = profValue.editable;
        effectsChild    = profValue.effectsChild;
        uiData          = profValue.uiData;
        isRuntime       = profValue.isRuntime;
        
    }
    
	/**
	 * Returns the data part of this Value object.
	 *
	 * @return Returns the data String of the value
	 */
	public String getData() { 
		return data; 
	}
	
	/**
	 * Sets the data member of this Value object.
	 * 
	 * @param value The new string value to set the value to
	 */
	public void setData(String value) {
		data = value;
	}
	

	// Accessor methods

	/**
	 * Returns the ui data part of this Value object.  The uiData member
	 * is used as a transient value when generating editor pages.  It
	 * might or might not be set.
	 *
	 * @return Returns the ui data String of the value
	 */
	public String getUIData() { 
		return uiData; 
	}
	
	/**
	 * Sets the ui data member of this Value object.
	 * 
	 * @param value The new ui string value to set the value to
	 */
	public void setUIData(String value) {
		uiData = value;
	}
	
	/**
	 * Return whether or not this isFinal member is true.  If so, then this is a final value
	 * which might or might not be overwritten in a child profile.  That depends on the
	 * setting of the isFinal value in the child's value set.
	 *
	 * @return The boolean isFinal value.
	 */
	public boolean getFinal() {
		return isFinal;
	}
	
	/**
	 * Sets the isFinal member of the Value object.
	 *
	 * @param value The new isFinal boolean value to set the value to.
	 */
	public void setFinal(boolean value) {
		isFinal = value;
	}
	
	/**
	 * Returns the isInherited member value
	 *
	 * @return The boolean isInherited value.
	 */
	public boolean getInherited() {
		return isInherited;
	}
	
	/**
	 * Sets the isInherits member of the Value object.
	 *
	 * @param inherited The new boolean isInherited value to set the value to.
	 */
	public void setInherited(boolean inherited) {
		isInherited = inherited;
	}
	
	/**
	 * Returns the name of the profile that this value was inherited from.
	 * Is only defined if this is in fact an inherited value.  Note that there
	 * might be more than one level of inheritance, and this will be the
	 * version closest to here.
	 *
	 * @return The String value of the parent profile.
	 */
	public String getInheritedFrom() {
		return strInheritedFrom;
	}
	
	/**
	 * Sets the name of the profile from which this value was inherited from.  There might
	 * be more than one level obtained
	 *
	 * @param parentProfile The name of the parent profile value was from.
	 */
	public void setInheritedFrom(String parentProfile) {
		strInheritedFrom = parentProfile;
	}
	
	/**
	 * Returns the dynamic value edit status code: 1 editable, 2 locked as final,
	 * 3 locked as inherited.
	 *
	 * @return The int edit status method.
	 */
	public int getEditable() {
		return editable;
	}

	/**
	 * Sets the dynamic value editable status.
	 *
	 * @param value The new edit status value.
	 */
	public void setEditable(int value) {
		editable = value;
	}
	
	
	/**
	 * Returns the effectsChild status.  This state reflects whether the value, as described
	 * by this ProfileValue instance, effects any child profiles.  It is not recursive.
	 *
	 * @return The boolean effectsChild value.
	 */
	public boolean getEffectsChild() {
		return effectsChild;
	}
	
	/**
	 * Sets whether or not this effects child value.
	 *
	 * @param mode The new mode to set the effects child state to.
	 */
	public void setEffectsChild(boolean mode) {
		effectsChild = mode;
	}
	
	
	// Methods that setup the value object from XML (only if called)
	
	/**
	 * setFromIXml method reads XML Value data and stores the 
	 * ProfileValue object. 
	 * 
	 * @param tdValue the XML profile from the profile set
	 */
	public void setFromIXml(IXml tdValue)  throws ProfileException
	{
		setName(tdValue);
		data		= tdValue.getText();
			
		// Now setup the extra stuff on the value
		String strFinal = tdValue.getAttribute("final");
		// Anything other than a case-insensitive "true", including a missing attribute, gives
		// false.
		if (strFinal != null && strFinal.equalsIgnoreCase("true"))
			isFinal = true;
		else
			isFinal = false;
			
		String strInherited = tdValue.getAttribute("inherited");
		if (strInherited != null && strInherited.equalsIgnoreCase("true"))
			isInherited = true;
		else
			isInherited = false;
		
		// A missing attribute leaves strInheritedFrom null.
		strInheritedFrom = tdValue.getAttribute("inherited_from");
			
		// See if this has been setup to be non-edible on the edit page for this value
		String strEditable = tdValue.getAttribute("edit_status");
		// A missing or unrecognised edit_status falls back to 1 (editable).
		if (strEditable != null && strEditable.equalsIgnoreCase("finalLocked"))
			editable = 2;
		else if (strEditable != null && strEditable.equalsIgnoreCase("inheritedLocked"))
			editable = 3;
		else
			editable = 1;
			
		String strEffectsChild = tdValue.getAttribute("effects_child");
		if (strEffectsChild != null && strEffectsChild.equalsIgnoreCase("true"))
			effectsChild = true;
		else
			effectsChild = false;
			
	}
	
	/**
	 * Get the XML for this Value Object.  Will return null
	 * if this is an inherited value and attributes are not requested.
	 *
	 * @return The XML version of this object
	 */
	public IXml getAsIXml(boolean includeAttributes) throws ProfileException
	{
		// Do not create anything for inherited values
		if (isInherited && !includeAttributes)
			return null;
			
		// Create object 
		IXml tdValue = XmlUtil.create("Value");
		// Only inherited values reach here when includeAttributes is true. isRuntime and uiData
		// are never written to XML.
		addName(tdValue);
		
		// "final" is written in both modes; the other flags are written only when
		// includeAttributes is true.
		if (this.isFinal == true) {
			tdValue.setAttribute("final", "true");
		}
		if (includeAttributes) {
			if (strInheritedFrom != null && strInheritedFrom.length() > 0)
				tdValue.setAttribute("inherited_from", strInheritedFrom);
			if (isInherited)
				tdValue.setAttribute("inherited", "true");
			if (effectsChild)
				tdValue.setAttribute("effects_child", "true");
			// Code 1, or any code other than 2 and 3, writes no edit_status. setFromIXml reads
			// that back as 1.
			if (editable == 3)
				tdValue.setAttribute("edit_status", "inheritedLocked");
			else if (editable == 2)
				tdValue.setAttribute("edit_status", "finalLocked");
			tdValue.setText(this.data);
		}
		// Data is written in both modes. For example, a non-inherited final value with
		// includeAttributes false gives a "Value" element with final="true" and the data as text.
		tdValue.setText(this.data);

		return tdValue;
	}
	
	/**
	 * Returns true if this is a runtime value.
	 */
	public boolean isRuntime()
	{
		return isRuntime;
	}

	
	/**
	 * Sets whether this is a runtime value.
	 */
	public void setIsRuntime(boolean runtime)
	{
		isRuntime = runtime;
	}

	/**
	 * Returns true if the profile values are the same.  They are considered the same if the final
	 * and inherited flags match and the data String values are the same.  A null argument
	 * matches when this value's data is null.
	 */
	public boolean equals(Object testProfileValue)
	{
		// First check that the object refs are not the same...
		if (testProfileValue == this)
			return true;
		 
		// Null objects are the same if this profiles data is null
		if (testProfileValue == null)
		{
			// For example, new ProfileValue("x", null).equals(null) is true.
			return data == null;
		}
		
		// Make sure the types are the same
		if (testProfileValue instanceof ProfileValue)
		{
			// Compare the data members...
			ProfileValue theTestObj = (ProfileValue)testProfileValue;
			// Only final, inherited and data are compared. Name, edit status, inherited_from and
			// effectsChild are ignored, so values with different names can be equal.
			if ((theTestObj.isFinal != isFinal) || (theTestObj.isInherited != isInherited))
				return false;
				
			if (data == null)
				return (theTestObj.data == null);
			else
				return data.equals(theTestObj.data);	
		}
		
		return false;
	}

	/**
	 * Returns a hash code built from the same fields that equals compares.
	 */
	public int hashCode()
	{
		int result = (data == null) ? 0 : data.hashCode();
		result = 31 * result + (isFinal ? 1 : 0);
		result = 31 * result + (isInherited ? 1 : 0);
		return result;
	}
}
