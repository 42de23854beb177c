package com.valvatia.dir;

/**
 * A generic interface to access an LDAP server.
 * Used to support multiple methods of access to a directory.
 */
public interface DirectoryHandler {

  /**
   * Establish a persistent connection to the directory specified.
   * @param env the environment table for the directory context
   * @return the directory connection
   */
  public DirectoryConnection establishDirectoryConnection(java.util.Dictionary env)
      throws DirectoryConnectionException;
  
  /**
   * Close an existing persistent connection to the directory specified.
   * @param dirConn the directory connection
   * @throws DirectoryConnectionException if no established connection
   *         exists or its closing triggers an error
   */
  public void close(com.valvatia.dir.DirectoryConnection dirConn) throws
      DirectoryConnectionException;
  
  /**
   * Get service attribute information from the directory server for the service given.
   * @param dirConn the directory connection
   * @param serviceName the service CN (not DN)
   * @return a Map containing the service attribute information or null if none found.
   */
  public java.util.Map getServiceAttributesByName(com.valvatia.dir.DirectoryConnection dirConn, String serviceName);

  /**
   * Get service attributes for all services of a given service type.
   * @param dirConn the directory connection
   * @param serviceType the service type (as defined in the "serviceInterface" attribute)
   * @return a Vector containing a Map object for each matching service attribute or null if none found.
   */
  public java.util.Vector getServiceAttributesByType(com.valvatia.dir.DirectoryConnection dirConn, String serviceType);

  /**
   * Get service attribute information from the directory server for the service
   * given by the last RDN and context given.
   * @param dirConn the directory connection
   * @return a Vector containing a Map for each matching entry
   */
  public java.util.Vector getServiceAttributesFromRDN(
      com.valvatia.dir.DirectoryConnection dirConn, String commonName, String serviceNamingContext);
  
  /**
   * Declares no checked exception, so implementations can only report failures through the
   * returned Vector or unchecked exceptions.
   */
  public java.util.Vector getServiceDescriptions(com.valvatia.dir.DirectoryConnection dirConn, 
                                                 String containerDN, 
                                                 String mimeType, 
                                                 String arg);

  /**
   * Get service attribute information from the directory server for the directory
   * given. Get the service name, executable, schema and description attributes.
   * @param dirConn the directory connection
   * @param serviceNamingContext is the DN of the container
   * @param serviceNamingAttribute is the attribute to compare to the mimeType
   * @param mimeType is the MIME type of the service to test
   * @return a Vector containing a Map for each matching entry. The keys are
   *         dn, cn, executable, description
   */
  public java.util.Vector getServiceAttributes(com.valvatia.dir.DirectoryConnection dirConn,
                                               boolean searchSubtree,
                                               String serviceNamingContext, 
                                               String serviceNamingAttribute, 
                                               String mimeType);

  /**
   * Get the executable and the schema for the service given.
   * @param dirConn the directory connection
   * @param serviceName the service name to fetch executable for
   * @param serviceNamingContext is directory name
   * @return a Vector containing a Map for each matching entry. The keys are
   *         executable and schemaDoc
   */
  public java.util.Vector getExecutableServiceAttributes(com.valvatia.dir.DirectoryConnection dirConn, String serviceName, String serviceNamingContext);
  
  /**
   * Test whether the service name given has an executable attribute.
   * @param dirConn  the directory connection
   * @param serviceName is the service name to test
   * @return is true if the first entry found has an executable
   */
  public boolean isServiceExecutable(com.valvatia.dir.DirectoryConnection dirConn, String serviceName);

  /**
   * Get the value of the ModifyTimestamp for a service if it is different since
   * the last time it was checked. If the directory does not or cannot support this,
   * or if the service's mimeType does not have a executable housed in the directory,
   * return 0. This will force the user to check the consistency of their cached Service
   * using some other method.
   * @param dirConn         has the LDAP pointer
   * @param serviceName is the service we want the timestamp for
   * @return is a long representing the ModifyTimestamp returned by LDAP
   */
  public long getServiceModifyTimestamp(com.valvatia.dir.DirectoryConnection dirConn, 
                                        String serviceName) throws DirectoryConnectionException;

  /**
   * Get service attributes for all services.
   * @param dirConn the directory connection
   * @return a Vector containing a Map object for each matching service attribute or null if none found.
   */
  public java.util.Vector getAllServiceAttributes(com.valvatia.dir.DirectoryConnection dirConn);
  
  /**
   * Get all service attributes that have changed since the given timestamp.
   * @param dirConn the directory connection
   * @param timestamp the earliest test date/time
   * @return a Vector containing a Map object for each matching service attribute or null if none found.
   * @throws DirectoryConnectionException if an error occurs while processing the request
   */
  public java.util.Vector getServiceAttributesSince(com.valvatia.dir.DirectoryConnection dirConn, 
                                                    long timestamp)
      throws DirectoryConnectionException;
  
  /**
   * Get service attributes for all services a) of a given service type and b)
   * located in a given directory that have changed since the given timestamp.
   * @param dirConn the directory connection
   * @param timestamp the earliest test date/time
   * @param serviceType the service type (as defined in the "serviceInterface" attribute)
   * @param serviceDirectory the directory to search
   * @return a Vector containing a Map object for each matching service attribute or null if none found.
   */
  public java.util.Vector getServiceAttributesSince(com.valvatia.dir.DirectoryConnection dirConn, 
                                                    long timestamp, boolean searchSubtree,
                                                    String serviceDirectory, String serviceType)
      throws DirectoryConnectionException;

  /**
   * Get service attributes for all the services that contain the value
   * as an attribute value.
   * @param dirConn the directory connection
   * @param value to match
   * @return a Vector containing a Map object for each matching service attribute or null if none found.
   */
  public java.util.Vector getServicesContaining(DirectoryConnection dirConn, String value);
  
  /**
   * Get the service attribute value(s) with the attribute name given for the service provided.
   * @param dirConn the directory connection
   * @param serviceName the DN of the service 
   * @param attributeName the attribute name whose value(s) to return
   * @return a serialized string containing the attribute values
   */
  public String getServiceAttrVal(com.valvatia.dir.DirectoryConnection dirConn, String serviceName, String attributeName);

  /**
   * Get the attribute name and values for the DN given.
   * @param dirConn the directory connection
   * @param dn the DN to search
   * @param attributesToSearch the attrNames to search
   * @param recursive if true, nested search
   * @return a Map keyed by attribute name for all the attribute values found for the DN provided.
   */
  public java.util.Map getAttrVals(com.valvatia.dir.DirectoryConnection dirConn, String dn, String[] attributesToSearch, boolean recursive);

  /**
   * The only write method here that returns a value. Like updateService and deleteService, it
   * declares no checked exception.
   */
  public String addService(DirectoryConnection dirConn, 
                           String serviceNamingContext,
                           String serviceName, 
                           java.util.Map values);
  
  public void updateService(DirectoryConnection dirConn, 
                            String serviceNamingContext,
                            String serviceName,
                            java.util.Map values);
  
  /**
   * Takes no values Map; the service is identified only by its naming context and name.
   */
  public void deleteService(DirectoryConnection dirConn, 
                            String serviceNamingContext,
                            String serviceName);

  /**
  * Get a list of all top level services containers.
  * @param dirConn the directory connection
  * @return a Vector of service containers
  */
  public java.util.Vector getContainers(com.valvatia.dir.DirectoryConnection dirConn);

  /**
  * Get a list of all service types in the directory server.
  * @param dirConn the directory connection
  * @return a Vector of service types
  */
  public java.util.Vector getServiceTypes(com.valvatia.dir.DirectoryConnection dirConn);

  /**
  * Get a list of all service categories in the directory server.
  * @param dirConn the directory connection
  * @return a Vector of service categories
  */
  public java.util.Vector getServiceCategories(com.valvatia.dir.DirectoryConnection dirConn);

  /**
  * Get a list of all data types in the directory server.
  * @param dirConn the directory connection
  * @return a Vector of data types
  */
  public java.util.Vector getDataTypes(com.valvatia.dir.DirectoryConnection dirConn);

  /**
  * Get a list of the DNs that have the attribute specified.
  * @param dirConn the directory connection
  * @param attribute is the attribute we are searching for
  * @return a vector of DNs that have the attribute specified
  */
  public java.util.Vector getDNByAttribute(com.valvatia.dir.DirectoryConnection dirConn, String attribute);
  
  /**
  * Get a list of the DNs that have a specified userID.
  * @param dirConn the directory connection
  * @return a vector of DNs that have the userID specified
  */
  public java.util.Vector getDNByUID(com.valvatia.dir.DirectoryConnection dirConn, String uid);
  
  /**
  * Get a list of the DN with the specified common name.
  * @param dirConn the directory connection
  * @return a vector of DNs that have the common name specified
  */
  public java.util.Vector getDNByCN(com.valvatia.dir.DirectoryConnection dirConn, String cn);

  /**
  * Get the service's XML document.
  * @param serviceDN is the DN of the service to get the document for
  */
  public String getServiceDocument(com.valvatia.dir.DirectoryConnection dirConn, String serviceDN);

  /**
  * Set the service's XML document.
  * @param serviceDN is the DN of the service to set the document for
  * @param serviceDesc is the descriptor doc for the service
  */
  public void setServiceDocument(com.valvatia.dir.DirectoryConnection dirConn, String serviceDN, String serviceDesc);

  /**
  * Get the Map of all the DNs and the unique userIDs found in the directory.
  * @param dirConn the directory connection
  * @return a Hashtable of DNs and the userIDs
  */

  public java.util.Hashtable getDNuniqueIDMap(com.valvatia.dir.DirectoryConnection dirConn);

  /**
  * Use the existing Map of all the DNs and the unique IDs to verify what has changed.
  * @param dirConn             is the directory connection
  * @param orgUniqueIDMap      is the original Map of dns and userIDs
  * @param attrName            is the attribute we are looking at
  * @return a Hashtable of dns that have changed and the userIDs
  */
  public java.util.Hashtable updateDNuniqueIDMap(com.valvatia.dir.DirectoryConnection dirConn,
                                        java.util.Hashtable orgUniqueIDMap,
                                        String attrName);

  /**
  * Get the current count of unique IDs that exist in the Directory.
  * @param dirConn is the directory connection
  * @param attrName is the attribute holding the unique IDs
  * @return is an int representing the current count of unique IDs as determined by LDAP
  */
  public int getUniqueIDCount(com.valvatia.dir.DirectoryConnection dirConn, String attrName);

  /**
  * Get the current count of unique IDs that exist in the Directory. The count
  * should be good enough to know if something has been added or deleted.
  * @param dirConn is the directory connection
  * @param attrName is the attribute holding the unique IDs
  * @return is an int representing the current count of unique IDs as determined by LDAP
  */
  public int getCheckUniqueIDCount(com.valvatia.dir.DirectoryConnection dirConn, String attrName);
  
  /**
  * Get the current count of unique IDs that exist in the Directory. The count
  * should be good enough to know if something has been added or deleted. Ignore
  * the edge case where one is added and at the same time another is deleted.
  * @param    dirConn is the directory connection
  * @param    attrName is the attribute holding the unique IDs
  * @param    excludeDN is the DN to exclude from the search
  * @return   is an int representing the current count of unique IDs as determined by LDAP
  */
  public int getCheckUniqueIDCount(com.valvatia.dir.DirectoryConnection dirConn, String attrName, String excludeDN);

  /**
  * Attempt to change the directory connection to the next name in a list.
  * @return "Success" if it did manage to move, or "Failure: msg'" if not.
  */
  public String attemptServerSwitch();
  
  /**
   * These four accessors and initializeCustomizableSchemaElements all take the connection, so
   * their results can differ per connection.
   */
  public String getUserObjectClass(DirectoryConnection dc);
  public String getUserNamingAttribute(DirectoryConnection dc);
  public String getGroupObjectClass(DirectoryConnection dc);
  public String getGroupMemberAttribute(DirectoryConnection dc);
  
  public void initializeCustomizableSchemaElements(DirectoryConnection dc);
  
  /**
   * Declares no exception, so failures can only be reported through the boolean result or
   * unchecked exceptions.
   */
  public boolean testServer(DirectoryConnection dc);  
}
