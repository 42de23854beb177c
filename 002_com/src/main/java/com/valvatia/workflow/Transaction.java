package com.valvatia.workflow;

/**
 * Interface indicating the methods that must be provided by the implementation
 * of a workflow transaction.
 *
 * <p>
 * A transaction is a series of manipulations
 * on individual workflow entities.  For each such entity, there is at
 * least one interface providing the specific methods that can be used to
 * manipulate it:  for any particular workflow implementation, however, there
 * will most likely be additional methods.
 * </p>
 *
 */

public interface Transaction {


}
