package com.valvatia.services.base;

import java.io.IOException;

/**
 * This provides access to the information contained in a Service Definition file.
 *
 */

public class ServiceDefinition {

	/**
	 * The tree is the stored form of the definition. className, isPublic and isExecutable are
	 * caches read from it on first use, and null means not yet read. Every setter that touches one
	 * of those elements must also update its cache.
	 */
	private TaggedData serviceDefinition = null;
	private String className = null;
	private Boolean isPublic = null;
	private Integer isExecutable = null;

	/**
	 * These values are indexes into EXECUTABLE, so their order must match it. They are also
	 * compared by identity in isFreelyExecutable and isExecutableOnlyWhenContained. isExecutable
	 * must therefore only ever hold one of these three objects, never a fresh Integer.
	 */
	private static final Integer EXECUTE_FALSE = new Integer(0);
	private static final Integer EXECUTE_TRUE  = new Integer(1);
	private static final Integer EXECUTE_CONTAINED  = new Integer(2);

	private static final String CONTAINED_STR = "contained";

	/**
	 * Indexed by EXECUTE_FALSE (0), EXECUTE_TRUE (1) and EXECUTE_CONTAINED (2).
	 */
	private static final String[] EXECUTABLE = { "false", "true", CONTAINED_STR };
	/**
	 * Constructs an empty ServiceDefinition object.
	 */
	public ServiceDefinition() {
		serviceDefinition = new TaggedData("ServiceDefinition", false);
	}

	public ServiceDefinition( TaggedData serviceDefinition ) {
		if( serviceDefinition != null )
			this.serviceDefinition = serviceDefinition;
		else
			this.serviceDefinition = new TaggedData("ServiceDefinition", false);	
	}
	/**
	 * Sets the service definition information, as read in from a service definition file.
	 * @param xmlServiceDefinition The service definition text as read in from a service 
	 * definition file.
	 * @exception IOException
	 */
	public void setServiceDefinition( String xmlServiceDefinition ) throws IOException {
		// Replaces the whole tree. The text is parsed into a new object, so an IOException leaves
		// the field holding a fresh empty TaggedData rather than the old definition.
		serviceDefinition = new TaggedData();
		// Clearing the caches makes the getters re-read from the new tree. Without this they would
		// keep returning values from the previous definition.
		className = null;
		isPublic = null;
		isExecutable = null;
		serviceDefinition.setFromString(xmlServiceDefinition);
	}
	/**
	 * Returns the full service definition as a String.  This can be useful for saving Service Definition 
	 * information to a file.
	 * @return The full service definition.
	 */
	public String toString() {
		return serviceDefinition.toString();
	}
	/**
	 * Returns the full service definition as a TaggedData object.
	 * @return The full service definition.
	 */
	public TaggedData getServiceDefinition() {
		return serviceDefinition;
	}
	/**
	 * Sets the service ID value.
	 * @param id The service ID.
	 */
	public void setID( String id ) {
		TaggedData tmp = serviceDefinition.getChild("ID");
		if( tmp != null )
			tmp.replaceTextValue(id);
		else
			serviceDefinition.addElementWithText("ID", id);
	}
	/**
	 * Returns the service ID value.
	 * @return The service ID.
	 */
	public String getID() {
		return serviceDefinition.getChildText("ID");
	}
	/**
	 * Sets the XDir Unique ID value.
	 * @param id The Unique ID.
	 */
	public void setXDirUniqueID( String id ) {
		TaggedData tmp = serviceDefinition.getChild("XDirUniqueID");
		if( tmp != null )
			tmp.replaceTextValue(id);
		else
			serviceDefinition.addElementWithText("XDirUniqueID", id);
	}
	/**
	 * Returns the Unique ID value.
	 * @return The Unique ID.
	 */
	public String getXDirUniqueID() {
		return serviceDefinition.getChildText("XDirUniqueID");
	}
	/**
	 * Sets the service description value.
	 * @param description The description of service.
	 */
	public void setDescription( String description ) {
		TaggedData tmp = serviceDefinition.getChild("Description");
		if( tmp != null )
			tmp.replaceTextValue(description);
		else
			serviceDefinition.addElementWithText("Description", description);
	}
	/**
	 * Returns the service description value.
	 * @return The service description.
	 */
	public String getDescription() {
		return serviceDefinition.getChildText("Description");
	}
	/**
	 * Sets the Java class which implements this service.
	 * @param className The name of the class.
	 */
	public void setClassName( String className ) {
		// The cache and the tree are updated together, so getClassName never needs to re-read
		// after this.
		this.className = className;
		TaggedData tmp = serviceDefinition.getChild("ClassName");
		if( tmp != null )
			tmp.replaceTextValue(className);
		else
			serviceDefinition.addElementWithText("ClassName", className);
	}
	/**
	 * Returns the Java class which implements the service.
	 * @return The name of the Java class.
	 */
	public String getClassName() {
		// The value is read once and cached. If the read gives null, the next call reads the tree
		// again.
		if( className == null )
			return className = serviceDefinition.getChildText("ClassName");
		return className;
	}
	/**
	 * Sets the date this service was last modified.
	 * @param ltm The time the service was last modified (in milliseconds from 
	 * January 1, 1970).
	 */
	public void setLastModifiedTime( String ltm ) {
		TaggedData tmp = serviceDefinition.getChild("LastModifiedTime");
		if( tmp != null )
			tmp.replaceTextValue(ltm);
		else
			serviceDefinition.addElementWithText("LastModifiedTime", ltm);
	}
	/**
	 * Returns the service last modified date.
	 * @return The time the service was last modified (in milliseconds from 
	 * January 1, 1970).
	 */
	public long getLastModifiedTime() {
		// Long.valueOf throws NumberFormatException when the text is null or not a decimal number,
		// so a missing LastModifiedTime makes this method throw.
		String  strTime = serviceDefinition.getChildText("LastModifiedTime");
		Long ModTime = Long.valueOf( strTime );
		return ModTime.longValue();
	}
	/**
	 * Sets the name of the user who last modified this service.
	 * @param lmb The name of the user who last modified the service.
	 */
	public void setLastModifiedBy( String lmb ) {
		TaggedData tmp = serviceDefinition.getChild("LastModifiedBy");
		if( tmp != null )
			tmp.replaceTextValue(lmb);
		else
			serviceDefinition.addElementWithText("LastModifiedBy", lmb);
	}
	/**
	 * Returns the name of the user who last modified this service.
	 * @return The name of the user who last modified this service.
	 */
	public String getLastModifiedBy() {
		return serviceDefinition.getChildText("LastModifiedBy");
	}
	/**
	 * Sets the service's predefined parameters. These are name/value pairs
	 * which are available to the Java service, but maintained in the service definition
	 * file rather than sent in via service input parameters.
	 * @param xmlServiceParameters The predefined parameters as an XML string.
	 * @exception IOException
	 */
	public void setServiceParameters( String xmlServiceParameters ) throws IOException {
		// Parsing into a separate object means a parse IOException leaves the definition
		// unchanged. The same holds for the other String overloads that add a parsed child.
		TaggedData predefinedParameters = new TaggedData(); 
		predefinedParameters.setFromString(xmlServiceParameters);
		serviceDefinition.removeChildElement("ServiceParameters");
		serviceDefinition.addTaggedData(predefinedParameters);
	}
	/**
	 * Sets the service's predefined parameters. These are name/value pairs
	 * which are available to the Java service, but maintained in the service definition
	 * file rather than sent in via service input parameters.
	 * @param params The service parameters as a TaggedData object.
	 */
	public void setServiceParameters( TaggedData params ) {
		serviceDefinition.removeChildElement("ServiceParameters");
		serviceDefinition.addTaggedData(params);
	}
	/**
	 * Returns the service's predefined parameters. These are name/value pairs
	 * which are available to the Java service, but do not need to be sent in via 
	 * service input parameters.
	 * @return The service parameters as a TaggedData object.
	 */
	public TaggedData getServiceParameters() {
		return serviceDefinition.getChild("ServiceParameters");
	}
	/**
	 * Returns the service's predefined parameters. These are name/value pairs
	 * which are available to the Java service, but do not need to be sent in via 
	 * service input parameters.
	 * @return The service parameters as an XML string.
	 */
	public String getServiceParametersAsXML() {
		String strRetVal = null;
		TaggedData tdo = serviceDefinition.getChild( "ServiceParameters" );
		if( tdo != null )
			strRetVal = tdo.toString();
		return strRetVal;
	}
	/**
	 * Sets the service input description.
	 * @param inputstr An XML String of input descriptions.
	 * @exception IOException
	 */
	public void setInputDescription( String inputstr ) throws IOException {
			TaggedData input = new TaggedData(); 
			input.setFromString( inputstr );
			serviceDefinition.removeChildElement("InputDataDescriptions");
			serviceDefinition.addTaggedData( input );
			
	}
	/**
	 * Sets the service input description.
	 * @param inputs The input descriptions.
	 */
	public void setInputDescription( TaggedData inputs ) {
			serviceDefinition.removeChildElement("InputDataDescriptions");
			serviceDefinition.addTaggedData( inputs );
			
	}
	/**
	 * Returns the service input description.
	 * @return The input descriptions as an XML string.
	 */
	public String getInputDescription() {
		String strRetVal = null;
		TaggedData tdo = serviceDefinition.getChild( "InputDataDescriptions" );
		if( tdo != null )
			strRetVal = tdo.toString();
		return strRetVal;
	}
	/**
	 * Returns the service input descriptions.
	 * @return The input descriptions as DataDescriptions object.
	 */
	public DataDescriptions getInputDescriptions() {
		DataDescriptions dataDescriptions = null;
		// The path starts with the root name. The result is never null: it is empty when no nodes
		// are found.
		TaggedData[] tdDescriptions = serviceDefinition.getChildrenElementNodes("ServiceDefinition/InputDataDescriptions");
		dataDescriptions = new DataDescriptions();
		if (tdDescriptions == null)
 			return dataDescriptions;
		for( int x = 0; x < tdDescriptions.length; x ++ ) {
			dataDescriptions.addDescription(DataDescriptionFactory.createDataDescription(tdDescriptions[x]));
		}
		return dataDescriptions;
	}
	/**
	 * Sets the service output description.
	 * @param outputstr An XML String of output descriptions.
	 * @exception IOException
	 */
	public void setOutputDescription( String outputstr ) throws IOException {
			TaggedData output = new TaggedData(); 
			output.setFromString( outputstr );
			serviceDefinition.removeChildElement("OutputDataDescriptions");
			serviceDefinition.addTaggedData( output );
	}
	/**
	 * Sets the service output description.
	 * @param outputs The output descriptions.
	 */
	public void setOutputDescription( TaggedData outputs ) {
			serviceDefinition.removeChildElement("OutputDataDescriptions");
			serviceDefinition.addTaggedData( outputs );
	}
	/**
	 * Returns the service output description.
	 * @return The output description as an XML string.
	 */
	public String getOutputDescription() {
		String strRetVal = null;
		TaggedData tdo = serviceDefinition.getChild( "OutputDataDescriptions" );
		if( tdo != null )
			strRetVal = tdo.toString();
		return strRetVal;
	}
	/**
	 * Returns the service output descriptions.
	 * @return The output descriptions as DataDescriptions object.
	 */
	public DataDescriptions getOutputDescriptions() {
		DataDescriptions dataDescriptions = null;
		TaggedData[] tdDescriptions = serviceDefinition.getChildrenElementNodes("ServiceDefinition/OutputDataDescriptions");
		dataDescriptions = new DataDescriptions();
		if (tdDescriptions == null)
 			return dataDescriptions;
		for( int x = 0; x < tdDescriptions.length; x ++ ) {
			dataDescriptions.addDescription(DataDescriptionFactory.createDataDescription(tdDescriptions[x]));
		}
		return dataDescriptions;
	}
	/**
	 * Sets the service type.
	 * @param type The type of service.
	 */
	public void setType( String type ) {
		TaggedData tmp = serviceDefinition.getChild("Type");
		if( tmp != null )
			tmp.replaceTextValue(type);
		else
			serviceDefinition.addElementWithText("Type", type);
	}
	/**
	 * Returns the service type.
	 * @return The type of service.
	 */
	public String getType() {
		return serviceDefinition.getChildText("Type");
	}
	/**
	 * Sets the service category.
	 * @param category The category of service.
	 */
	public void setCategory( String category ) {
		TaggedData tmp = serviceDefinition.getChild("Category");
		if( tmp != null )
			tmp.replaceTextValue(category);
		else
			serviceDefinition.addElementWithText("Category", category);
	}
	/**
	 * Returns the service category.
	 * @return The category of service.
	 */
	public String getCategory() {
		return serviceDefinition.getChildText("Category");
	}
	/**
	 * Sets whether the service is public or not.
	 * @param isPublic True or false.
	 */
	public void setPublic( String isPublic ) {
		TaggedData tmp = serviceDefinition.getChild("Public");
		if( tmp != null )
			tmp.replaceTextValue(isPublic);
		else
			serviceDefinition.addElementWithText("Public", isPublic);
		// new Boolean(String) is true only for "true" in any case. null and any other text give
		// false, and the cached value is what getPublic and isPublicService return.
		this.isPublic = new Boolean( isPublic );
	}
	/**
	 * Returns whether the service is public or not.
	 * @return True or false.
	 */
	public String getPublic() {
		// This shares its cache with isPublicService, so whichever is called first fixes the value
		// until a setter or setServiceDefinition changes it.
		if( isPublic == null ) {
			String pub = serviceDefinition.getChildText("Public");
			isPublic = new Boolean( pub );
		}
		return isPublic.toString();
	}
	/**
	 * Only "true" and "contained" are recognised, ignoring case. A missing element or any other
	 * text means EXECUTE_FALSE.
	 */
	private void initializeExecutableState() {
		String exec = serviceDefinition.getChildText("Executable");
		if( exec != null && exec.equalsIgnoreCase( "true") )
			isExecutable = EXECUTE_TRUE;
		else if ( exec != null && exec.equalsIgnoreCase( CONTAINED_STR ) )
			isExecutable = EXECUTE_CONTAINED;
		else
			isExecutable = EXECUTE_FALSE;			
	}
	/**
	 * Sets whether the service is executable.  A value of true means the service will be executable
	 * when it is called directly, or when called from another service or JSP.  A value of
	 * contained means that the service will only be executable when called from another
	 * service, but not when called directly from a JSP.
	 * @param isExecutable True, false, or contained.
	 */
	public void setExecutable( String isExecutable ) {
		TaggedData tmp = serviceDefinition.getChild("Executable");
		if( tmp != null )
			tmp.replaceTextValue(isExecutable);
		else
			serviceDefinition.addElementWithText("Executable", isExecutable);
			
		// This is the same mapping as initializeExecutableState. The argument must be non-null,
		// because the element is written before this line dereferences it.
		if( isExecutable.equalsIgnoreCase( "true") )
			this.isExecutable = EXECUTE_TRUE;
		else if ( isExecutable.equalsIgnoreCase( "contained" ) )
			this.isExecutable = EXECUTE_CONTAINED;
		else
			this.isExecutable = EXECUTE_FALSE; 
	}
	/**
	 * Returns whether the service is executable.  A value of true means the service will be executable
	 * when it is called directly, or when called from another service or JSP.  A value of
	 * contained means that the service will only be executable when called from another
	 * service, but not when called directly from a JSP.
	 * @return True, false, or contained.
	 */
	public String getExecutable() {
		if( isExecutable == null )
			initializeExecutableState();

		// Returns the normalised form rather than the stored text. For example, "TRUE" gives
		// "true" and "yes" gives "false".
		return EXECUTABLE[isExecutable.intValue()];
	}
	/**
	 * Returns whether the service is freely executable.  This returns true for a value of "true" or "contained".
	 * The only value which returns false is "false".
	 * @return True or false.
	 */
	public boolean isFreelyExecutable() {
		if( isExecutable == null )
			initializeExecutableState();

		// The identity test holds only because isExecutable is always one of the shared constants.
		if( isExecutable == EXECUTE_TRUE  ||  isExecutable == EXECUTE_CONTAINED  )
			return true;

		return false;
	}
	/**
	 * Returns whether the service is executable only when contained. That is, it can only be invoked as a
	 * sub-service from another service, not executed directly from a JSP.
	 * @return True or false.
	 */
	public boolean isExecutableOnlyWhenContained() {
		if( isExecutable == null )
			initializeExecutableState();

		if( isExecutable == EXECUTE_CONTAINED )
			return true;

		return false;
	}

	/**
	 * Returns whether the service is public or not.
	 * @return True or false.
	 */
	public boolean isPublicService() {
		if( isPublic == null ) {
			String pub = serviceDefinition.getChildText("Public");
			isPublic = new Boolean( pub );
		}
		return isPublic.booleanValue();
	}
	/**
	 * Marks the service as using external parameters by adding an External element
	 * to the service parameters, creating them if needed. Does nothing when false.
	 * @param external True or false.
	 */
	public void setExternalParameters(boolean external) {
		if( external ) {
			TaggedData sp = null;
			// The path includes the root element name. ServiceParameters is created only when it
			// does not exist yet.
			if((sp = serviceDefinition.getElement("ServiceDefinition/ServiceParameters")) == null){
				sp = serviceDefinition.addElement("ServiceParameters");
			}
			// This is not checked for an existing External element, so each call with true adds
			// another one.
			sp.addElement("External");
		}
	}
	/**
	 * Sets the roles that are able to access this service.
	 * @param roles A String array listing the roles that are able to access this service.
	 */
	public void setRoles(String[] roles){
		// An existing Roles element is replaced. A null array throws NullPointerException after
		// the new element has been added.
		serviceDefinition.removeChildElement("Roles");
		TaggedData tmpTd = serviceDefinition.addElement("Roles");
		for(int i = 0;i < roles.length;i++)
			tmpTd.addElementWithText("Role",roles[i]);
	}
	/**
	 * Returns the roles that are able to access this service.
	 * @return A String array of the roles that are able to access this service. If there are no roles specified, then
	 * an empty String array is returned.
	 */
	public String[] getRoles(){
		TaggedData tmpTd = serviceDefinition.getChild("Roles");
		// Absent Roles gives an empty array rather than null.
		if(tmpTd == null)
			return new String[0];
		else
			return tmpTd.getChildrenElementTextValues();
	}
	/**
	 * Sets the roles that are able to access this service.
	 * @param roleString The String representation of the TaggedData used to represent the roles which can access this service.
	 * For example:  <pre>"&lt;Roles>&lt;Role>admin&lt;/Role>&lt;Role>support&lt;/Role>&lt;/Roles>"</pre>
	 * @exception IOException
	 */
	public void setRoles( String roleString ) throws IOException {
		TaggedData roles = new TaggedData(); 
		roles.setFromString( roleString );
		serviceDefinition.removeChildElement("Roles");
		serviceDefinition.addTaggedData( roles );		
	}
	/**
	 * Sets the roles that are able to access this service.
	 * @param roles A TaggedData object which represents the roles which can access this service.
	 * The TD is expected to be in the format: <pre>&lt;Roles>&lt;Role>admin&lt;/Role>&lt;Role>support&lt;/Role>&lt;/Roles></pre>
	 */
	public void setRoles(TaggedData roles) {
			serviceDefinition.removeChildElement("Roles");
			serviceDefinition.addTaggedData( roles );	
	}
	/**
	 * Returns the roles that are able to access this service.
	 * @return The Roles element as an XML string.
	 */
	public String getRolesAsXML(){
		String strRetVal = null;
		TaggedData tdo = serviceDefinition.getChild( "Roles" );
		if( tdo != null )
			strRetVal = tdo.toString();
		return strRetVal;
	}
	/**
	 * Sets the version of the service.
	 * @param version A String representation of the service version.
	 */
	public void setVersion(String version){
		TaggedData tmp = serviceDefinition.getChild("Version");
		if(tmp != null)
			tmp.replaceTextValue(version);
		else
			serviceDefinition.addElementWithText("Version",version);
	}
	/**
	 * Returns the version of the service.
	 * @return A String representation of the service version.
	 */
	public String getVersion(){
		return serviceDefinition.getChildText("Version");
	}
	/**
	 * Sets the checksum of the service. Users of a service can store the checksum of a service
	 * and compare it to future checksums to determine whether a service has changed.
	 * @param checksum A String representation of the services checksum.
	 */
	public void setChecksum(String checksum){
		TaggedData tmp = serviceDefinition.getChild("Checksum");
		if(tmp != null)
			tmp.replaceTextValue(checksum);
		else
			serviceDefinition.addElementWithText("Checksum",checksum);
	}
	/**
	 * Returns the checksum of the service.
	 * @return A String representation of the services checksum.
	 */
	public String getChecksum(){
		return serviceDefinition.getChildText("Checksum");
	}
	/**
	 * Sets the services document reference.  This is a single document which can be referenced by the Service Definition.
	 * @param docref A String representation of the services document reference.
	 */
	public void setServiceDocument(String docref){
		TaggedData tmp = serviceDefinition.getChild("ServiceDocument");
		if(tmp != null)
			tmp.replaceTextValue(docref);
		else
			serviceDefinition.addElementWithText("ServiceDocument",docref);
	}
	/**
	 * Returns the services document reference.
	 * @return A String representation of the services document reference.
	 */
	public String getServiceDocument(){
		return serviceDefinition.getChildText("ServiceDocument");
	}
}
