/*
 * Builds a three-level tree that mirrors a WebApp's data services: one DataServiceItem per
 * service, each holding one ServiceOperationItem per operation, and each of those holding one
 * ServiceParameterItem per parameter. The tree is built when the object is constructed, because
 * each BaseDataServiceItem constructor calls populateList, which creates the children at once.
 * Parameter items look up their bound variable through the shared WebAppAccess each time they are
 * asked.
 */
package com.valvatia.webapp.engine;

import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataServices {

	private WebAppAccess webAppAccess = null;

	/**
	 * Replaced by a new list on every getDataServiceList call, so code holding the old list does
	 * not see the rebuilt one.
	 */
	protected List dataServiceList = null;

	public DataServices(WebAppAccess webAppAccess) {
		this.webAppAccess = webAppAccess;
		getDataServiceList();
	}

	/**
	 * Returns nothing; it rebuilds dataServiceList from the WebApp's current services, adding one
	 * DataServiceItem for each service in iterator order.
	 */
	public void getDataServiceList(){
		DataService dataService = null;

		WebApp webApp = webAppAccess.getWebApp();
		dataServiceList = new ArrayList();
		Iterator items = webApp.getDataServices();
		while (items.hasNext()){
			dataService = (DataService) items.next();
			dataServiceList.add(new DataServiceItem(webAppAccess, dataService));
		}
	}
	///////////////////////////////////////////////////////////////////
	public static abstract class BaseDataServiceItem {

		protected String name = null;
		protected WebAppAccess webAppAccess = null;
		protected List itemsList = null;

		/**
		 * populateList runs inside this constructor, before any subclass constructor body or
		 * subclass field initializer, so overrides may rely only on name, webAppAccess and
		 * itemsList set here.
		 */
		public BaseDataServiceItem(String name, WebAppAccess webAppAccess, Object theObject){
			itemsList = new ArrayList();
			this.name = name;
			this.webAppAccess = webAppAccess;
			populateList(theObject);
		}

		/**
		 * Package-private hook; each subclass casts theObject back to the type it was built from.
		 */
		abstract void populateList(Object theObject);
	}
	///////////////////////////////////////////////////////////////////
	public static class DataServiceItem extends BaseDataServiceItem {

		public DataServiceItem(WebAppAccess webAppAccess, DataService dataService){
			super(dataService.getName(), webAppAccess, dataService);
		}

		@Override
		public void populateList(Object theObject){
			DataService dataService = (DataService) theObject;
			Iterator items = dataService.getOperations();
			while (items.hasNext()) {
				ServiceOperation serviceOperation = (ServiceOperation) items.next();
				itemsList.add(new ServiceOperationItem(serviceOperation, webAppAccess));
			}
		}
	}
	///////////////////////////////////////////////////////////////////
	public static class ServiceOperationItem extends BaseDataServiceItem {

		public ServiceOperationItem(ServiceOperation serviceOperation, WebAppAccess webAppAccess) {
			super(serviceOperation.getName(), webAppAccess, serviceOperation);
		}

		@Override
		public void populateList(Object theObject){
			ServiceOperation serviceOperation = (ServiceOperation) theObject;
			Iterator items = serviceOperation.getParameters();
			while (items.hasNext()) {
				ServiceParameter serviceParameter = (ServiceParameter) items.next();
				itemsList.add(new ServiceParameterItem(serviceParameter, webAppAccess));
			}
		}
	}
	///////////////////////////////////////////////////////////////////
	public static class ServiceParameterItem {
		protected String name = null;
		protected ServiceParameter serviceParameter = null;
		private WebAppAccess webAppAccess = null;

		public ServiceParameterItem(ServiceParameter serviceParameter,
				WebAppAccess webAppAccess) {
			this.name = serviceParameter.getName();
			this.webAppAccess = webAppAccess;
			this.serviceParameter = serviceParameter;
		}

		/**
		 * Looks the name up on every call rather than caching it; returns null when the parameter
		 * has no variable name.
		 */
		public Variable getVariable() {
			Variable variable = null;
			String variableName = serviceParameter.getVariableName();
			if (variableName != null) {
					variable = webAppAccess.getVariables().getVariable(variableName);
			}
			return variable;
		}

		@Override
		public String toString() {
			// Returns null rather than text when no variable resolves.
			String value = null;
			Variable variable = getVariable();
			if (variable != null) {
				value = variable.toString();
			}
			return value;
		}
	}
}
