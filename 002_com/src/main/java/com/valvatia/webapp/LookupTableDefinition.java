package com.valvatia.webapp;

import java.util.Set;

/**
 * Interface for objects that contain a definition of a lookup table. A lookup table is a set of
 * values (or a record with multiple fields) that is used to populate a select list or any other 
 * control that contains label-value pairs.
 *
 */
public interface LookupTableDefinition {

    /**
     * Return the operation name that this lookup table retrieves its data from
     * This operation should return the output record format previously defined
     * on the serviceprovider that the LookupTableDefinition obj is a part of.
     */
	String getOperationName();

    /**
     * Set the operation name that this lookup table retrieves its data from
     * This operation should return the output record format previously defined
     * on the serviceprovider that the LookupTableDefinition obj is a part of.
     */
	void setOperationName(String operationName);

    /**
     * Return the field (attribute) name that represents the "value" in the value-label pair that
     * represents the lookup table
     */
	String getValueElementName();

    /**
     * Set the field (attribute) name that represents the "value" in the value-label pair that
     * represents the lookup table
     */
	void setValueElementName(String valueElementName);

    /**
     * Return the field (attribute) name that represents the "label" in the value-label pair that
     * represents the lookup table
     */
	String getLabelElementName();

    /**
     * Set the field (attribute) name that represents the "label" in the value-label pair that
     * represents the lookup table
     */
	void setLabelElementName(String labelElementName);

    /**
     * Return whether HTML generation should automatically add a &lt;OPTION&gt; element that represents
     * a blank/null value
     */
	boolean getAddBlank();

    /**
     * Set whether HTML generation should automatically add a &lt;OPTION&gt; element that represents
     * a blank/null value
     */
	void setAddBlank(boolean addBlank);
	
	/**
	 * Field names for this lookup table. Because it is a Set, each name appears at most once and
	 * no order is promised.
	 */
	Set<String> getFields();
	
	/**
	 * Replaces the whole field name set rather than adding to it.
	 */
	void setFields(Set<String> fields);
	
}
