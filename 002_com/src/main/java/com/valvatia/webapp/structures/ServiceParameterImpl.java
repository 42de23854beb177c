/*
 * Stores one service operation parameter: its name, the name of the variable bound to it, an
 * integer direction and descriptions keyed by parameter element name. ServiceOperationImpl creates
 * it in addParameter and, in toString, reads the description keyed by null.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.ServiceParameter;

import java.util.HashMap;
import java.util.Map;

public class ServiceParameterImpl implements ServiceParameter {

	private String name;
	private String variableName;
	private int direction;
	/**
	 * A HashMap, so null is a valid key; a second setDescription for the same key replaces the
	 * first.
	 */
	private Map<String,String> descriptionMap = new HashMap<String,String>();

	public ServiceParameterImpl(String name, String variableName,
			int direction) {
		setName(name);
		setVariableName(variableName);
		setDirection(direction);
	}

	public String getName() {
		return name;
	}

	public String getDescription(String paramElement) {
		return descriptionMap.get(paramElement);
	}

	public void setDescription(String paramElement, String description) {
		descriptionMap.put(paramElement, description);
	}
	
	public Map<String, String> getDescriptionsMap() {
		return descriptionMap;
	}

	public int getDirection() {
		return direction;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

}
