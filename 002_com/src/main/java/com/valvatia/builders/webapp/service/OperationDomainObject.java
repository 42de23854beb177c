/*
 * Presents one operation of a data service as a web-app domain object, chiefly to render a
 * localized, tab-indented text description of it. The constructor resolves the ServiceOperation by
 * the metadata's operation name. toString then writes the name, an optional description and the
 * execution method. It follows them with any properties and with every parameter, showing its
 * variable name and direction label. Visibility is delegated to the data service.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppDomainObject;

import java.util.Iterator;

public class OperationDomainObject extends WebAppDomainObject {
	private OperationMetadata operationMetadata;
	private DataService dataService;
	private ServiceOperation operation;

	public OperationDomainObject(WebApp webApp, OperationMetadata operationMetadata, DataService dataService) {
		super(webApp, null);
		this.operationMetadata = operationMetadata;
		this.dataService = dataService;
		
		// toString calls methods on this operation without a null check, so the data service must
		// return an operation for this name.
		this.operation = dataService.getOperation(operationMetadata.getOperationName());
	}

	/**
	 * Visibility belongs to the whole data service, so every operation of a hidden service reports
	 * hidden.
	 */
	public boolean isHidden() {
		return dataService.isHidden();
	}

	public String toString() {
		StringBuffer buff = new StringBuffer();

		buff.append(Messages.getString("OperationDomainObject.operation_name") +"\t" + operationMetadata.getOperationName());
		buff.append("\n");

		if (operationMetadata.getOperationDescription() != null) {
			buff.append(Messages.getString("OperationDomainObject.description") + operationMetadata.getOperationDescription());
			buff.append("\n");
		}

		buff.append("\t");
		buff.append(Messages.getString("OperationDomainObject.method"));
		buff.append(operation.getExecutionMethodName());

		Iterator<String> propsIterator = operation.getProperties();
		// The properties heading is written only when there is at least one property.
		if (propsIterator.hasNext()) {
			buff.append("\n\t" + Messages.getString("OperationDomainObject.properties"));

			while (propsIterator.hasNext()) {
				String propertyName = propsIterator.next();

				buff.append("\n\t\t");
				buff.append(propertyName);
				buff.append(" = ");
				buff.append(operation.getProperty(propertyName));
			}
		}

		// Unlike the properties heading, the parameters heading is always written, even when the
		// operation has no parameters.
		buff.append("\n\t" + Messages.getString("OperationDomainObject.parameters"));

		Iterator<ServiceParameter> paramIterator = operation.getParameters();
		while (paramIterator.hasNext()) {
			ServiceParameter parameter = paramIterator.next();

			buff.append("\n\t\t");
			buff.append(parameter.getName());
			buff.append(" (" + Messages.getString("OperationDomainObject.variable") + " ");
			buff.append(parameter.getVariableName());
			buff.append(")");

			// direction: 0 = input, 1 = output, 2 = in/out
			switch(parameter.getDirection()) {
				case 0 :
					buff.append(" [" + Messages.getString("OperationDomainObject.input") + "]");
					break;
				case 1 :
					buff.append(" [" + Messages.getString("OperationDomainObject.output") + "]");
					break;
				case 2 :
					buff.append(" [" + Messages.getString("OperationDomainObject.in_out") + "]");
					break;
				// Any other direction value appends no label.
				default :
					break;
			}
		}

		buff.append("\n");

		return buff.toString();
	}
}
