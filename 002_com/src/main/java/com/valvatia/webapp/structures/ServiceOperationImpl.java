/*
 * Holds one service operation: its name, the method that executes it, an ordered list of
 * parameters, a stateful flag and optional named properties, and renders them as indented text in
 * toString. When a web app has been supplied through setWebApp, each parameter added afterwards
 * with a variable name lowers that variable's visibility, so setWebApp must come before
 * addParameter for that to apply.
 */
package com.valvatia.webapp.structures;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceOperationImpl implements ServiceOperation {

	private String name;
	private String description;
	private String executionMethodName;
	/**
	 * Kept in insertion order; getParameters and toString walk it in the order addParameter was
	 * called.
	 */
	private List<ServiceParameter> parameters 
								= new ArrayList<ServiceParameter>();
	/**
	 * Created lazily by putProperty, so it stays null until the first property is stored, and
	 * every reader treats null as no properties.
	 */
	protected Map<String, Object> properties;
	private boolean isStateful = false;
	//
	// Hold a reference to the WebApp so the visibility of parameter variables can be adjusted
	//
	private WebApp webApp = null;
	
	public ServiceOperationImpl (String name, String executionMethodName) {
		setName(name);
		setExecutionMethodName(executionMethodName);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExecutionMethodName() {
		return executionMethodName;
	}

	public void setExecutionMethodName(String executionMethodName) {
		this.executionMethodName = executionMethodName;
	}

	public Iterator<ServiceParameter> getParameters() {
		return parameters.iterator();
	}
	
	/**
	 * Linear search that returns the first parameter whose name equals the argument, or null when
	 * none matches; with duplicate names only the earliest added is found.
	 */
	public ServiceParameter getParameter(String name) {
		Iterator<ServiceParameter> iter = parameters.iterator();
		while (iter.hasNext()) {
			ServiceParameter parameter = iter.next();
			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		
		return null;
	}

	public ServiceParameter addParameter(String name, String variableName,
			int direction) {
		ServiceParameter parameter = new ServiceParameterImpl(name,
				variableName, direction);
		// The parameter is added even when no web app is set or the variable name is null; only
		// the visibility step below is skipped.
		parameters.add(parameter);
		//
		// Decrease the visibility of the variable linked to the parameter.
		//
		if (webApp != null && variableName != null) {
			Variable variable = webApp.getVariable(variableName);
			DataServiceImpl.decreaseVisibility(variable, 5);
		}
		return parameter;
	}
	
	/**
	 * Returns an empty iterator rather than null when nothing has been stored; the key order of a
	 * Hashtable is not defined, so toString may list properties in any order.
	 */
	public Iterator<String> getProperties() {
		if (properties == null) {
			Set<String> emptySet = Collections.emptySet();
			return emptySet.iterator();
		}
		return properties.keySet().iterator();
	}
	
	public Object getProperty(String key) {
		if (properties == null) {
			return null;
		}
		return properties.get(key);
	}
	
	/**
	 * A Hashtable rejects null keys and null values with NullPointerException, so neither argument
	 * may be null; a repeated key replaces the earlier value.
	 */
	public void putProperty(String key, Object value) {
		if (properties == null) 
			properties = new Hashtable<String,Object>();
		properties.put(key, value);
	}

	public boolean isStateful() {
		return this.isStateful;
	}

	public void setWebApp(WebApp webApp) {
		this.webApp = webApp;
	}
	
	public void setStateful(boolean isStateful) {
		this.isStateful = isStateful;
	}
	
	public String toString() {
		
		StringBuffer buff = new StringBuffer();
		String opDescription = getDescription();
		
		// name and execution target
		buff.append( "\t" ).append(getName())
		.append( " (" ).append(Messages.getString("DataServiceImpl.3")).append(" ").append( getExecutionMethodName()).append(")" );
		// description
		if ( !com.valvatia.util.StringUtil.isEmpty( opDescription ) ) {
			buff.append( " " ).append(Messages.getString("DataServiceImpl.4")).append( " " ).append(opDescription);
		}

		// The stateful flag picks one of two message keys, whose text is then substituted into the
		// DataServiceImpl.12 message.
		String stateString = 
			this.isStateful ? Messages.getString("DataServiceImpl.14") : Messages.getString("DataServiceImpl.13"); 
		buff.append( "\n\t\t" ).append( StringUtil.printf(Messages.getString("DataServiceImpl.12"), stateString)); 
		
		// properties
		Iterator<String> propsIterator = getProperties();
		if ( propsIterator.hasNext() ) {
			buff.append( "\n\t\t" ).append(Messages.getString("DataServiceImpl.5"));
			while ( propsIterator.hasNext() ) {
				String propertyName = propsIterator.next();
				buff.append( "\n\t\t\t" ).append(propertyName).append( " = " ).append(getProperty( propertyName ));
			}
		}
		
		// parameters
		buff.append( "\n\t\t" ).append(Messages.getString("DataServiceImpl.6"));
		Iterator<ServiceParameter> paramIterator = getParameters();
		while( paramIterator.hasNext() ) {
			ServiceParameter parameter = paramIterator.next();
			// Reads the description stored under the null key, which the HashMap in
			// ServiceParameterImpl allows; descriptions stored under other element names are not
			// shown.
			String paramDescription = parameter.getDescription( null );
			
			buff.append( "\n\t\t\t" ).append(parameter.getName())
			.append( " (" ).append(Messages.getString("DataServiceImpl.7")).append(" ").append( parameter.getVariableName()).append(")" );
			
			// Directions 0, 1 and 2 each get a bracketed label from the messages; any other value
			// appends no label.
			switch( parameter.getDirection() ) {
			case 0:
				buff.append( " [" ).append(Messages.getString("DataServiceImpl.8")).append("]" );
				break;
			case 1:
				buff.append( " [" ).append(Messages.getString("DataServiceImpl.9")).append("]" );
				break;
			case 2:
				buff.append( " [" ).append(Messages.getString("DataServiceImpl.10")).append("]" );
				break;
			}
			
			if ( !com.valvatia.util.StringUtil.isEmpty( paramDescription ) ) {
				buff.append( " " ).append(Messages.getString("DataServiceImpl.11")).append( " " ).append(paramDescription);
			}
		}
		
		return buff.toString();
	}

}
