/*
 * Compares a data service with a data service acting as its interface, matching operations and
 * parameters by name, and reports each difference through Notifier callbacks instead of returning
 * a result. All unimplemented-operation and signature-mismatch reports come before any
 * extra-operation reports. Parameter types are not compared.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;

import java.util.Iterator;

public class ServiceInterfaceChecker {
	public static interface Notifier {
		public void unimplementedOperation(String operationName);
		public void extraOperation(String operationName);
		public void signatureMismatch(String operation);
	}

	public ServiceInterfaceChecker() {
		super();
	}

	public void compareServiceAgainstInterface(
			DataService svc, 
			DataService iface, 
			ServiceInterfaceChecker.Notifier client) 
	{
		// First pass: every interface operation must exist in the service and have a matching
		// signature.
		Iterator<ServiceOperation> ops =  iface.getOperations();
		while (ops.hasNext()) {
			ServiceOperation ifaceOp = ops.next();
			String opName = ifaceOp.getName();
			
			ServiceOperation svcOp = svc.getOperation(opName);
			if (svcOp == null) {
				client.unimplementedOperation(opName);
				continue;
			}
			if (! signatureMatches(ifaceOp, svcOp)) {
				client.signatureMismatch(opName);
			}
		}
		
		// Second pass: service operations with no interface counterpart are reported as extras.
		Iterator<ServiceOperation> ops1 =  svc.getOperations();
		while (ops1.hasNext()) {
			ServiceOperation svcOp = ops1.next();
			String opName = svcOp.getName();
			
			ServiceOperation ifaceOp = iface.getOperation(opName);
			if (ifaceOp == null) {
				client.extraOperation(opName);
				continue;
			}
		}
	}

	/**
	 * Returns true when both operations have the same parameter names, in any order, and each
	 * shared parameter has the same direction. The first difference found returns false.
	 */
	public boolean signatureMatches(ServiceOperation ifaceOp, ServiceOperation svcOp) {
		Iterator<ServiceParameter> params =  ifaceOp.getParameters();
		while (params.hasNext()) {
			ServiceParameter ifaceParam = params.next();
			String paramName = ifaceParam.getName();
			ServiceParameter svcParam = svcOp.getParameter(paramName);
			if (svcParam == null) {
				return false;			}
			if (svcParam.getDirection() != ifaceParam.getDirection()) {
				return false;			}
		}
		
		Iterator<ServiceParameter> params1 =  svcOp.getParameters();
		while (params1.hasNext()) {
			ServiceParameter svcParam = params1.next();
			String paramName = svcParam.getName();
			ServiceParameter ifaceParam = ifaceOp.getParameter(paramName);
			if (ifaceParam == null) {
				return false;			}
		}
		return true;
	}
}
