package com.valvatia.webapp;

import java.util.Iterator;
import java.util.Set;

/**
 * Description of a data service: its operations, logical operations and lookup tables.
 */
public interface DataService extends WebAppObject {

  /**
   * Add a new operation to this service.
   * @param targetOperation the name of the target operation(only for RPC)
   * @param receiverClassName the name of the class that implements the operation handler
   */
  public ServiceOperation addOperation(String targetOperation, String receiverClassName);

  /**
   * @return an iterator over all the implemented operations.
   */
  public Iterator<ServiceOperation> getOperations();

  /**
   * 
   * @param targetOperation the name of the target operation(only for RPC)
   * @return null if no matching operation defined for this data service
   */
  public ServiceOperation getOperation(String targetOperation);

  /**
   * Returns null if a data source with this name has not been defined for this data service. Otherwise
   * the information associated with the data source with this name.
   * @param name the name of the data source
   */
  public LogicalOperationDescriptor getLogicalOperation(String name);
    
  /**
   * Adds a new data source to this data service.
   * @param name of the data source
   * @param readableName the human readable name 
   * @param description  the description
   */
  public LogicalOperationDescriptor addLogicalOperation(String name, String readableName, String description, String overrideRPCKey);

  /**
   * @return an iterator over all the defined data sources for the data service.
   */
  public Iterator<LogicalOperationDescriptor> getLogicalOperations();

  /**
   * Looks up a lookup table definition by the name it was added under.
   */
  public LookupTableDefinition getLookupTable(String name);

  /**
   * Creates a lookup table definition and installs it as part of the properties of the data service.
   */
  public LookupTableDefinition addLookupTable(String name,
          String readableName,
          String description,
          boolean isCached,
          Set<String> columns);

  /**
   * Iterates over the lookup table definitions added to this data service through addLookupTable.
   */
  public Iterator<LookupTableDefinition> getLookupTables();
}
