package com.valvatia.profiles;

import com.valvatia.util.IXml;

/**
 * Serves to hold the name and description of a ProfileSet without holding all the data.
 * 
 */
public class ProfileSetDescription extends NamedObject {
	private static final long serialVersionUID = 4617223726665509114L;
	private String strDescription = null;
	private long lastTimeModified = 0;
	private String strLastModifiedBy;
	/**
	 * New sets use qualified names by default. Sets read from XML do not unless the attribute says
	 * so.
	 */
	private boolean useQualifiedProfileNames = true;
	private String visibility;

	ProfileSetDescription() { }
	/**
	 * Creates a ProfileSetDescription.
	 * 
	 * @param strName
	 *            the name of the ProfileSet
	 * @param strDescription
	 *            the description of the ProfileSet
	 * @param lastTimeModified
	 *            the time the ProfileSet was last modified
	 * @param strLastModifiedBy
	 *            the user who last modified the ProfileSet
	 */
	public ProfileSetDescription(String strName, String strDescription, long lastTimeModified, String strLastModifiedBy) {
		super(strName);
		this.strDescription = strDescription;
		this.lastTimeModified = lastTimeModified;
		this.strLastModifiedBy = strLastModifiedBy;
		// No visibility is set here, so addDescription leaves out the Visibility element.
		this.visibility = null;
	}// end ProfileSetDescription

	/**
	 * Creates a ProfileSetDescription.
	 * 
	 * @param strName
	 *            the name of the ProfileSet
	 * @param strDescription
	 *            the description of the ProfileSet
	 * @param lastTimeModified
	 *            the time the ProfileSet was last modified
	 * @param strLastModifiedBy
	 *            the user who last modified the ProfileSet
	 * @param visibility
	 * 			  the visibility of the ProfileSet
	 */
	public ProfileSetDescription(String strName, String strDescription, long lastTimeModified, String strLastModifiedBy, String visibility) {
		super(strName);
		this.strDescription = strDescription;
		this.lastTimeModified = lastTimeModified;
		this.strLastModifiedBy = strLastModifiedBy;
		this.visibility = visibility;
	}// end ProfileSetDescription
	
	/**
	 * Returns the description of the ProfileSet.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return strDescription;
	}// end getDescription

	/**
	 * Returns the last time this ProfileSet was updated.
	 * 
	 * @return lastTimeModified
	 */
	public long getLastTimeModified() {
		return lastTimeModified;
	}// end getLastTimeModified

	/**
	 * Sets the last time this ProfileSet was updated.
	 * 
	 * @param lastTimeModified
	 */
	public void setLastTimeModified(long lastTimeModified) {
		this.lastTimeModified = lastTimeModified;
	}// end setLastTimeModified

	/**
	 * Returns the user who last modified this ProfileSet
	 * @return lastModifiedBy
	 */
	public String getLastModifiedBy() {
		return strLastModifiedBy;
	}
	/**
	 * Update the name who modified this ProfileSet.
	 * @param strLastModifiedBy
	 */
	public void setLastModifiedBy(String strLastModifiedBy) {
		this.strLastModifiedBy = strLastModifiedBy;
	}
	/**
	 * Update present object with all the field values
	 * of the <code>IXmlDataAccess</code> object.
	 * @param item   the object that contains the updated data
	 */
	public void update(IXmlDataAccess item) {
		super.update(item);
		ProfileSetDescription pusetD =
			(ProfileSetDescription) item;
		this.strDescription = pusetD.strDescription;
		this.lastTimeModified = pusetD.lastTimeModified;
		this.strLastModifiedBy = pusetD.strLastModifiedBy;
		// The naming mode and visibility are copied too, so clones and structure copies qualify
		// names the same way.
		this.useQualifiedProfileNames = pusetD.useQualifiedProfileNames;
		this.visibility = pusetD.visibility;
	}//end update

	public void setDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	protected void setDescription(IXml tdProfileSet) throws ProfileException {
		setName(tdProfileSet);
		strDescription = tdProfileSet.getText("Description");
		strLastModifiedBy = tdProfileSet.getText("LastModifiedBy");
		String useFullNamesAttr = tdProfileSet.getAttribute("useQualifiedProfileNames");
		// Only the exact text "true" enables qualified names. A missing attribute or any other
		// value gives false, unlike the field default.
		if ("true".equals(useFullNamesAttr)) {
			useQualifiedProfileNames = true;
		} else {
			useQualifiedProfileNames = false;
		}
		visibility = tdProfileSet.getText("Visibility");
	}

	protected void addDescription(IXml tdProfileSet) throws ProfileException {
		addName(tdProfileSet);
		// Written as "true" or "false", so a set read back from this XML keeps its naming mode.
		tdProfileSet.setAttribute("useQualifiedProfileNames", useQualifiedProfileNames + "");
		tdProfileSet.addChildWithText("Description", strDescription);
		// LastModifiedBy and Visibility are written only when set. Description is always written.
		if (strLastModifiedBy != null) {
			tdProfileSet.addChildWithText("LastModifiedBy", strLastModifiedBy);
		}
		if (visibility != null) {
			tdProfileSet.addChildWithText("Visibility", visibility);
		}
			
	}
	public String toString() {
		return "{" + strName + " : " + strDescription + " " + getLastModifiedBy() + " " + getLastTimeModified() + "}";
	}

	public IXml getAsIXml(boolean getAllData) throws ProfileException {
		// This base class holds no profile data, so it returns null here. Subclasses such as
		// ProfileSet produce the XML.
		return null;
	}

	public void setFromIXml(IXml tdProfileSet) throws ProfileException {
	}
	/**
	 * @return Returns the useQualifiedProfileNames.
	 */
	public boolean useQualifiedProfileNames() {
		return useQualifiedProfileNames;
	}
	/**
	 * @param useQualifiedProfileNames The useQualifiedProfileNames to set.
	 */
	public void setUseQualifiedProfileNames(boolean useQualifiedProfileNames) {
		this.useQualifiedProfileNames = useQualifiedProfileNames;
	}
	/**
	 * @param visibility the visibility to set
	 */
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	/**
	 * @return the visibility
	 */
	public String getVisibility() {
		return visibility;
	}

}// end ProfileSetDescription
