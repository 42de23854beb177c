/*
 * Creates and lists portal portlets that run WebApp models, using the WebSphere Portal command and
 * datastore classes. createPortlet finds the template portlet inside the runner application and
 * clones its application and portlet under a unique name with copyPortlet. It then finds the new
 * portlet by name, binds it to a model, stores it and enables it. The other public methods read
 * model properties from SourceModelManager or portlet descriptors from the datastore, and turn
 * them into IXml lists for the UI. Each portal command gets the current user through the
 * reflective callSetUserMethod and callGetUserMethod helpers, and checked exceptions are rethrown
 * as WrappedException.
 */
package com.valvatia.ibmportal.util;

import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IDataAccess;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.ibm.wps.command.ObjectKey;
import com.ibm.wps.command.applications.ApplicationDescriptorStub;
import com.ibm.wps.command.applications.ClonePortletApplicationCommand;
import com.ibm.wps.command.applications.EnablePortletApplicationCommand;
import com.ibm.wps.command.applications.GetPortletApplicationsCommand;
import com.ibm.wps.command.applications.QueryPortletApplicationCommand;
import com.ibm.wps.command.portlets.ClonePortletCommand;
import com.ibm.wps.command.portlets.EnablePortletCommand;
import com.ibm.wps.command.portlets.PortletStub;
import com.ibm.wps.command.portlets.QueryPortletCommand;
import com.ibm.wps.datastore.ApplicationDescriptor;
import com.ibm.wps.datastore.PortletDescriptor;
import com.ibm.wps.engine.RunData;
import com.ibm.wps.util.ObjectID;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.jetspeed.portlet.PortletRequest;

public class PortletUtils {

	/**
	 * Localized name of the template portlet; createPortlet searches for this name only inside the
	 * application whose GUID is WEBAPP_APPLICATION_ID.
	 */
	private String ABSTRACT_PORTLET_NAME = Messages.getString("PortletUtils.Valvatia_Portlet"); //$NON-NLS-1$
	/**
	 * GUID of the runner application; it anchors both the template lookup and the parent
	 * application used by getPortletDescriptors.
	 */
	private String WEBAPP_APPLICATION_ID = "com.valvatia.ibmportal.WebAppRunner.1";
	
	public final static String CUSTOM_DATA_PARM = "valvatia.custom.edit.data"; //$NON-NLS-1$
	private static final String STANDARD_MODEL_PROCESSOR = "com.valvatia.factory.model.implementation.StandardModelProcessor"; //$NON-NLS-1$	
	
	private static String portlet_ID = null;

	/**
	 * Throws RuntimeException for an empty name or a C2A model before anything is cloned, so those
	 * inputs leave the portal unchanged.
	 */
	public void createPortlet(WebAppAccess webAppAccess,
			String model, String portletName, String portletTitle)
	{
		if (portletName == null || portletName.length() == 0) {
			throw new RuntimeException(Messages.getString("PortletUtils.Error__A_Portlet_name_must_be_specified")); //$NON-NLS-1$
		}
		if (isC2AModel(model)) {
			throw new RuntimeException(Messages.getString("PortletUtils.You_must_use_the_deployment_war_tool_to_add_C2A_models")); //$NON-NLS-1$
		}
		PortletRequest request = (PortletRequest) webAppAccess.getHttpServletRequest();
		
		// Get the id of the template portlet
		int portletID = getPortletID(WEBAPP_APPLICATION_ID, ABSTRACT_PORTLET_NAME);
		
		// If the template is not found, portletID is -1 and the query inside copyPortlet receives
		// that key.
		copyPortlet(request, portletID, portletName);
		
		// Activate the portlet and set its title
		PortletDescriptor portletDescriptor = getPortletDescriptor(portletName);
		// The clone is found again by name across all applications; if no portlet has that name,
		// nothing is activated or stored and the method returns quietly.
		if (portletDescriptor != null) {
			portletDescriptor.setActive(true);
			portletDescriptor.setParameter("model", model); //$NON-NLS-1$
			// A missing title falls back to the portlet name, e.g. name "Sales" with a null title
			// gets the title "Sales".
			if (portletTitle == null || portletTitle.length() == 0) {
				portletTitle = portletName;
			}
			portletDescriptor.setTitle(portletDescriptor.getDefaultLocale(), portletTitle);
			// The model parameter, active flag and title must be stored before the enable command
			// runs on the same object ID.
			try {
                portletDescriptor.store();
			}
			catch (Exception e) {
				throw new WrappedException(e);
			}
			activatePortlet(request, portletDescriptor.getObjectID().intValue());
		}
	}

	/**
	 * Copies the portlet with the given id to create a new portlet
	 * @param request the portlet request
	 * @param portletID the id of the portlet to clone
	 * @param name the name of the new portlet
	 */
	public void copyPortlet(PortletRequest request, int portletID, String name)
	{
		//
		// Get the current user
		//
		Object user = getUser(request);

		// Portlet and application names are limited to 64 characters; the same limit is checked
		// again for the derived application name.
		if (name.length() > 64) {
			throw new WrappedException(Messages.getString("PortletUtils.Portlet_name_too_long") + name); //$NON-NLS-1$
		}
		
		// The template portlet's stub gives the key of its owning application, which is the
		// application that gets cloned.
		PortletStub portletStub = getPortletStub(request, portletID);
		ApplicationDescriptorStub appDescriptor = getAppDescriptor(request, portletStub.getApplicationKey());

		// For example, an application named "App" and a portlet named "Sales" give "App_Sales".
		String appName = appDescriptor.getName() + "_" + name; //$NON-NLS-1$
		if (appName.length() > 64) {
			throw new WrappedException(Messages.getString("PortletUtils.Application_name_too_long") + appName); //$NON-NLS-1$
		}
		// If "App_Sales" is taken, "App_Sales_1", "App_Sales_2" and so on are tried until
		// isNameValid accepts one, and the length is checked again on the result.
		if (!isNameValid(request, appDescriptor, appName, false)) {
			// name already taken: append an increasing numeric suffix until it is unique
			int i = 1;
			String candidate = appName + "_" + i; //$NON-NLS-1$
			while (!isNameValid(request, appDescriptor, candidate, false)) {
				i++;
				candidate = appName + "_" + i; //$NON-NLS-1$
			}
			if (candidate.length() > 64) {
				throw new WrappedException(Messages.getString("PortletUtils.Application_name_too_long") + candidate); //$NON-NLS-1$
			}
			appName = candidate;
		}
		
		
		// Steps run in order: clone the application, enable the new application, then clone the
		// template portlet into it under the requested name. Each step reads getNewApplicationStub
		// from the first.
		ClonePortletApplicationCommand appCloner = new ClonePortletApplicationCommand();
		callSetUserMethod(appCloner, user);
		appCloner.setApplicationStub(appDescriptor);
		appCloner.setNameOfNewApp(appName);
		appCloner.setPortletTable(new Hashtable());	
		try {
			appCloner.execute();
			EnablePortletApplicationCommand enabler = new EnablePortletApplicationCommand();
			enabler.setApplicationStub(appCloner.getNewApplicationStub());
			callSetUserMethod(enabler, user);
			enabler.execute();
			ClonePortletCommand cloneCommand = new ClonePortletCommand();
			cloneCommand.setApplicationStub(appCloner.getNewApplicationStub());
			cloneCommand.setPortletStub(new PortletStub(ObjectKey.getObjectKey(portletID)));
			callSetUserMethod(cloneCommand, user);
			cloneCommand.setCloneName(name);
			cloneCommand.execute();
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
	}
		
	/**
	 * Resolves an application key to its stub by running a query command as the current request's
	 * user.
	 */
	public ApplicationDescriptorStub getAppDescriptor(PortletRequest request,
			ObjectKey objectkey)
	{
		QueryPortletApplicationCommand appQueryCommand = new QueryPortletApplicationCommand();
		appQueryCommand.setObjectKey(objectkey);

		//
		// Get the current user
		//
		Object user = getUser(request);
		callSetUserMethod(appQueryCommand, user);
		try {
			appQueryCommand.execute();
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
		return appQueryCommand.getApplicationStub();
	}
	
	/**
	 * Enables a portlet by object ID as the current user; any failure is rethrown as
	 * WrappedException.
	 */
	private void activatePortlet(PortletRequest request, int portletID)
	{
		try {
			EnablePortletCommand enablePortletCommand = new EnablePortletCommand();
			enablePortletCommand.setPortletStub(new PortletStub(ObjectKey.getObjectKey(portletID)));
			Object user = getUser(request);
			callSetUserMethod(enablePortletCommand, user);
			enablePortletCommand.execute();
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 * RunData is built from the portlet request, and its user is read by reflection, so the
	 * returned object's type is whatever getUser returns.
	 */
	private Object getUser(PortletRequest request)
	{
		RunData runData = RunData.from(request);
		return callGetUserMethod(runData);
	}
	
	/**
	 * Lists the concrete applications under the root of appDescriptor and returns false when
	 * newName is already a key. With sameCheckOkay true, a match on appDescriptor's own name is
	 * accepted. For example, renaming "App" to "App" passes only in that mode.
	 */
	private boolean isNameValid(PortletRequest request, ApplicationDescriptorStub appDescriptor, String newName, boolean sameCheckOkay)
	{
		try {
			ApplicationDescriptorStub parentStub = appDescriptor.getRootDescriptorStub();
			GetPortletApplicationsCommand appCommand = new GetPortletApplicationsCommand();
			callSetUserMethod(appCommand, getUser(request));
			appCommand.setApplicationStub(parentStub);
			appCommand.execute();
			Hashtable appList = appCommand.getConcreteApplicationsList();
			String currentName = appDescriptor.getName();
			Iterator keys = appList.keySet().iterator();
			while (keys.hasNext()) {
				String current = (String) keys.next();
				// invalid is true for any existing name equal to newName, unless that name is the
				// current application's name and sameCheckOkay is set.
				boolean invalid = !current.equals(currentName) || !sameCheckOkay;
				invalid = invalid && current.equals(newName);
				if (invalid) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}
	
	/**
	 * Queries the portlet by numeric ID and returns its stub, which copyPortlet uses to find the
	 * owning application.
	 */
	private PortletStub getPortletStub(PortletRequest request, int portletID)
	{
		QueryPortletCommand cmd = new QueryPortletCommand();

		cmd.setPortletKey(ObjectKey.getObjectKey(portletID));
		callSetUserMethod(cmd, getUser(request));
		try {
			cmd.execute();
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
		return cmd.getPortletStub();
	}
	
	
	/**
	 * Returns -1 when no portlet with the given name exists in the application with that GUID.
	 */
	public int getPortletID(String abstractAppID, String abstractPortletName)
	{
		int portletID = -1;
		PortletDescriptor descriptor = getPortletDescriptor(abstractAppID, abstractPortletName);
		if (descriptor != null) {
			portletID = descriptor.getObjectID().intValue();
		}
		return portletID;
	}
	
	/**
	 * Returns the first portlet in the application whose name matches exactly, or null if none
	 * matches.
	 */
	public PortletDescriptor getPortletDescriptor(String abstractAppID, String abstractPortletName)	{
		PortletDescriptor descriptor = null;
		try {
			
			ApplicationDescriptor appDescriptor = ApplicationDescriptor.findByGUID(abstractAppID);
			PortletDescriptor[] portlets = PortletDescriptor.findAll(appDescriptor);
			for (int j = 0; j < portlets.length; j++) {
				PortletDescriptor cd = portlets[j];
				if (cd.getName().equals(abstractPortletName)) {
					descriptor = cd;
					break;
				}
			}
		}
		catch (Exception e) {
			 throw new WrappedException(e);
		}
		return descriptor;
	}
	
	/**
	 * Searches the portlets of every application by exact name and returns null when none matches.
	 */
	public PortletDescriptor getPortletDescriptor(String abstractPortletName)	{
		PortletDescriptor descriptor = null;
		try {
			
			ApplicationDescriptor[] appDescriptors = ApplicationDescriptor.findAll();
			ApplicationDescriptor appDescriptor = null;
			for (int i = 0; i < appDescriptors.length; i++) {
				PortletDescriptor[] portlets = PortletDescriptor.findAll(appDescriptors[i]);
				for (int j = 0; j < portlets.length; j++) {
					PortletDescriptor cd = portlets[j];
					if (cd.getName().equals(abstractPortletName)) {
						descriptor = cd;
						break;
					}
				}
				
			}
		}
		catch (Exception e) {
			 throw new WrappedException(e);
		}
		return descriptor;
	}
	
	/**
	 * Builds a data element with one template child per entry, in list order; the id child holds
	 * the model ID, not a portal object ID.
	 */
	public IXml getPortletModelNames(List portletProperties)
	{
		IXml models = XmlUtil.create("data"); //$NON-NLS-1$
		// A leading template element with empty name, id and title comes before the real entries.
		IXml model = models.addChildElement("template"); //$NON-NLS-1$
		model.addChildElement("name"); //$NON-NLS-1$
		model.addChildElement("id"); //$NON-NLS-1$
		model.addChildElement("title"); //$NON-NLS-1$
		for (Iterator it = portletProperties.iterator(); it.hasNext(); ) {
			IXml result = models.addChildElement("template"); //$NON-NLS-1$
			PortletModelProperties portlet = (PortletModelProperties) it.next();
			result.addChildWithText("name", portlet.name); //$NON-NLS-1$
			result.addChildWithText("id", portlet.modelName); //$NON-NLS-1$
			result.addChildWithText("title", portlet.title); //$NON-NLS-1$
			
		}
		return models;
	}
	
	/**
	 * Copies the matching entry's name, title and id into the portlet_name, portlet_title and
	 * portlet_id variables; an unknown ID leaves them unchanged.
	 */
	public void setSelectedModel(WebAppAccess access, String modelID)
	{
		IXml modelInfo = findModel(access, modelID);
		if (modelInfo != null) {
			((IDataAccess) access.getVariables()).setString("portlet_name", modelInfo.getText("name")); //$NON-NLS-1$ //$NON-NLS-2$
			((IDataAccess) access.getVariables()).setString("portlet_title", modelInfo.getText("title")); //$NON-NLS-1$ //$NON-NLS-2$
			((IDataAccess) access.getVariables()).setString("portlet_id", modelInfo.getText("id")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Walks every id element of the models variable and returns the parent of the first one whose
	 * text equals modelID. Returns null when the variable is missing or nothing matches.
	 */
	public IXml findModel(WebAppAccess access, String modelID)
	{
		IXml modelInfo = null;
		IXml modelInfoList = ((IDataAccess)access.getVariables()).getXml("models"); //$NON-NLS-1$
		if (modelInfoList != null) {
			XmlTreeWalker walker = new XmlTreeWalker(modelInfoList);
			while (walker.getNext("id") != null) { //$NON-NLS-1$
				IXml idXml = walker.getCurrent();
				if (modelID.equals(idXml.getText())) {
					modelInfo = idXml.getParentElement();
					break;
				}
			}
		}
		return modelInfo;
	}
	
	/**
	 * Template models only, sorted by portlet name without regard to case through
	 * PortletModelProperties.compareTo.
	 */
	public IXml getTemplateNames()
	{
		Map properties = getTemplateModelProperties();
		ArrayList portletNames = new ArrayList(properties.values());
		Collections.sort(portletNames);
		return getPortletModelNames(portletNames);
	}
	
	public IXml getPortletModelNames()
	{
		Map properties = getPortletModelProperties();
		ArrayList portletNames = new ArrayList(properties.values());
		Collections.sort(portletNames);
		return getPortletModelNames(portletNames);
	}
		
	/**
	 * Filters the full model map in place; removing through the keySet iterator also removes the
	 * entry from the map. Only names ending in "Template" are kept.
	 */
	public Map getTemplateModelProperties()
	{
		Map portletModels = getPortletModelProperties();
		for (Iterator it = portletModels.keySet().iterator(); it.hasNext(); ) {
			PortletModelProperties model = (PortletModelProperties) portletModels.get(it.next());
			if (model.name == null || !model.name.endsWith("Template")) { //$NON-NLS-1$
				it.remove();
			}
		}
		return portletModels;
	}
	
	/**
	 * Maps model ID to properties for every model whose PortletModel property equals "true".
	 * Models with no property collection are skipped.
	 */
	public Map getPortletModelProperties()
	{
		Map portletModels = new Hashtable();
		try {
			SourceModelManager manager = SourceModelManager.getManager();
			Collection portletModelProps = manager.getExternalModelProperties().findByProcessorAndProperty(STANDARD_MODEL_PROCESSOR, "PortletModel"); //$NON-NLS-1$
			for (Iterator iterator = portletModelProps.iterator(); iterator.hasNext();) {
				Quadruple quad = (Quadruple) iterator.next();
				String value = quad.getPropertyValue();
				if ("true".equals(value)) { //$NON-NLS-1$
					String modelID = quad.getModelID();
					Collection props = manager.getExternalModelProperties().findByModelID(modelID);
					if (props != null) {
						PortletModelProperties portletModel = new PortletModelProperties();
						// The last path segment of the model ID is the default for name, title and
						// description, e.g. "folder/Orders" gives "Orders".
						String shortModelName = createPortletName(modelID);
						portletModel.modelName = modelID;
						portletModel.name = getProperty(props, "PortletName", shortModelName); //$NON-NLS-1$
						portletModel.title = getProperty(props, "PortletTitle", shortModelName); //$NON-NLS-1$
						portletModel.description= getProperty(props, "PortletDescription", shortModelName); //$NON-NLS-1$
						portletModels.put(modelID, portletModel);
					}
				}
			}
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
		return portletModels;
	}
	
	/**
	 * Plain holder for one portlet model; ordering compares name case-insensitively, so sorting
	 * needs a non-null name.
	 */
	public class PortletModelProperties implements Comparable {

		public String modelName;
		public String name;
		public String title;
		public String description;
		
		public String toString()
		{
			return modelName + " - " + name + " - " + title + " - " + description;
		}
		
		public int compareTo(Object o)
		{
			PortletModelProperties other = (PortletModelProperties)o;
			return this.name.compareToIgnoreCase(other.name);
		}
	}
	
	/**
	 * A model counts as C2A when C2ASourceProperty is "true" or C2AWSDLDocProperty is non-empty.
	 */
	private boolean isC2AModel(String modelID)
	{
		SourceModelManager manager = SourceModelManager.getManager();
		Collection props = manager.getExternalModelProperties().findByModelID(modelID);
		if ("true".equals(getProperty(props, "C2ASourceProperty", null))) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		else {
			String wsdl = getProperty(props, "C2AWSDLDocProperty", null); //$NON-NLS-1$
			if (wsdl != null && wsdl.length() > 0) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Returns defaultValue unless a quadruple with that property name has a non-empty value. When
	 * several match, the last one in iteration order wins.
	 */
	private String getProperty(Collection props, String name, String defaultValue)
	{
		String value = defaultValue;
		if (props != null) {
			for (Iterator it = props.iterator(); it.hasNext();) {
				Quadruple quad = (Quadruple) it.next();
				if (quad.getPropertyName().equals(name)) {
					String nameValue = quad.getPropertyValue();
					if (nameValue != null && nameValue.length() > 0) {
						value = nameValue;
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * Returns the text after the last slash, or the whole string when there is no slash.
	 */
	private String createPortletName(String modelName)
	{
		int index = modelName.lastIndexOf("/"); //$NON-NLS-1$
		String resultName = modelName;
		if (index != -1) {
			resultName = modelName.substring(index + 1);
		}
		return resultName;
	}
		
	public IXml getTemplatePortletNames()
	{
		return getPortletNames(getTemplateDescriptors());
	}
	
	public IXml getPortletNames()
	{	
		return getPortletNames(getPortletDescriptors());
	}
	
	/**
	 * Builds a portlets element with a name and numeric object ID for each descriptor, in list
	 * order.
	 */
	public IXml getPortletNames(List portletNames)
	{
		IXml portlets = XmlUtil.create("portlets"); //$NON-NLS-1$
		for (Iterator it = portletNames.iterator(); it.hasNext(); ) {
			PortletDescriptor descriptor = (PortletDescriptor) it.next();
			IXml portlet = portlets.addChildElement("portlet"); //$NON-NLS-1$
			portlet.addChildWithText("name", descriptor.getName()); //$NON-NLS-1$
			portlet.addChildWithText("id", String.valueOf(descriptor.getObjectID().intValue())); //$NON-NLS-1$			
		}
		return portlets;
	}
	/**
	 * Gets the WebApp portlet descriptors that use a template model, excluding the template portlets themselves.
	 */
	public List getTemplateDescriptors() {
		
		// Keeps descriptors whose model parameter is a template model. Of those, the descriptor
		// named like the template itself is dropped, so only copies remain.
		Map portletModels = getTemplateModelProperties();
		List portletDescriptors = getPortletDescriptors();
		for (Iterator it = portletDescriptors.iterator(); it.hasNext(); ) {
			PortletDescriptor descriptor = (PortletDescriptor) it.next();
			String modelID = (String) descriptor.getParameterValue("model"); //$NON-NLS-1$
			PortletModelProperties model = (PortletModelProperties) portletModels.get(modelID);
			if (!portletModels.containsKey(modelID)) {
				it.remove();
			}
			else if (model.name.equals(descriptor.getName())) {
				it.remove();
			}
		}
		return portletDescriptors;
	}

	/**
	 * Loads one descriptor by numeric object ID; lookup failures are rethrown as WrappedException.
	 */
	public PortletDescriptor getPortletDescriptor(int portletId) {
		PortletDescriptor descriptor = null;
		try {
			descriptor = PortletDescriptor.find(new ObjectID(portletId));
		}
		catch (Exception e) {
			throw new WrappedException(e);
		}
		return descriptor;
	}

	/**
	 * Gets the portlet descriptors of all applications cloned from the WebApp runner application, sorted by name
	 */
	public List getPortletDescriptors() {
		List portlets = new ArrayList();
		try {
			// parentID stays 0 when the runner application cannot be found.
			int parentID = 0;
			ApplicationDescriptor abstractPortlet = ApplicationDescriptor.findByGUID(WEBAPP_APPLICATION_ID);
			if (abstractPortlet != null) {
				// The runner's parent is used if it has one, otherwise the runner's own ID, so
				// clones and the runner itself resolve to the same parent.
				if (abstractPortlet.getParentObjectID() != null) {
					parentID = abstractPortlet.getParentObjectID().intValue();
				}
				else {
					parentID = abstractPortlet.getObjectID().intValue();
				}
			}
			ApplicationDescriptor[] applications = ApplicationDescriptor.findAll();
			ApplicationDescriptor currentApp = null;

			for (int i = 0; i < applications.length; i++) {
				currentApp = applications[i];
				// Applications without a parent are skipped, so a parentless runner is not listed
				// here but its clones are.
				if (currentApp.getParentObjectID() != null && currentApp.getParentObjectID().intValue() == parentID) {
					PortletDescriptor[] appPortlets = PortletDescriptor.findAll(currentApp);
					for (int j = 0; j < appPortlets.length; j++) {
						portlets.add(appPortlets[j]);
					}
				}
			}
		}
		catch (Exception e) {
			 throw new WrappedException(e);
		}
		
		// Sorted by name without regard to case.
		Collections.sort(portlets, new PortletDescriptorComparator());
		return portlets;
	}
	
	/**
	 * Prints each listed descriptor's name, reference ID and object ID to standard output.
	 */
	public void dumpPortletDescriptors() {
		List portlets = getPortletDescriptors();
		for (Iterator it = portlets.iterator(); it.hasNext(); ) {
			PortletDescriptor cd = (PortletDescriptor) it.next();
			System.out.println("PortletDescriptors :" + cd.getName() + " :  " + cd.getReferenceID() + "  :  " + cd.getObjectID().intValue());
		}	
	}
	
	/**
	 * Orders descriptors by name, ignoring case; any two comparators of this class count as equal.
	 */
	public class PortletDescriptorComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			PortletDescriptor d1 = (PortletDescriptor) o1;
			PortletDescriptor d2 = (PortletDescriptor) o2;
			return d1.getName().compareToIgnoreCase(d2.getName());
		}
		public boolean equals(Object o) {
			boolean flag = false;
			if (o instanceof PortletDescriptorComparator) {
				flag = true;
			}
			return flag;
		}
	}
	
	/**
	 * Scans public methods by name only, ignoring parameters. If several match, the last one found
	 * is returned; if none match, the result is null.
	 */
	public static Method getMethod(Class cls, String method) {
		Method m = null;
		Method[] ms = cls.getMethods();
		for (int i = 0; i < ms.length; i++) {
			if (method.equals(ms[i].getName())) {
				m = ms[i];
			}
		}
		return m;
	}
	
	/**
	 * Invokes the object's setUser method with a single argument; portal commands need this before
	 * execute.
	 */
	public static void callSetUserMethod(Object obj, Object instance) {
		Method m = getMethod(obj.getClass(), "setUser");
		try {
        	m.invoke(obj, new Object[] {instance});
		}
        catch (Exception e) {
        	throw new WrappedException(e);
        }
	}
	
	/**
	 * Invokes a no-argument getUser method on the object and returns its result unchanged.
	 */
	public static Object callGetUserMethod(Object obj) {
		Object result = null;
		Method m = getMethod(obj.getClass(), "getUser");
		try {
        	result = m.invoke(obj, new Object[] {});
		}
        catch (Exception e) {
        	throw new WrappedException(e);
        }
		return result;
	}
	
}
