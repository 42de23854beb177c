/*
 * Picks a profile from a profile set for the current request, based on the roles the user holds in
 * a workplace community. selectProfile returns the explicit profile name when
 * validateExplicitProfile accepts it. Otherwise getProfileForUser hands the role IDs and titles
 * from getUserRoles to the base class's getProfileBySegment. getUserRoles follows a chain: the
 * portal's selected navigation node, its content node, the application GUID in that node's
 * metadata, the CDO, its community, and finally the current member's roles. The two model lookups
 * find portlet services through JNDI and keep the provider Class objects in static fields shared
 * by every instance.
 */
package com.valvatia.ibmportal.profiles;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.SelectionHandlerBase;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.ibm.portal.MetaData;
import com.ibm.portal.ModelException;
import com.ibm.portal.content.ContentMetaDataModel;
import com.ibm.portal.content.ContentNode;
import com.ibm.portal.navigation.NavigationNode;
import com.ibm.portal.navigation.NavigationSelectionModel;
import com.ibm.portal.portlet.service.PortletServiceHome;
import com.ibm.portal.portlet.service.PortletServiceUnavailableException;
import com.ibm.portal.portlet.service.model.ContentMetaDataModelProvider;
import com.ibm.portal.portlet.service.model.NavigationSelectionModelProvider;
import com.ibm.workplace.cdo.data.Cdo;
import com.ibm.workplace.cdo.workspace.CdoServiceInternalDelegate;
import com.ibm.workplace.cdo.workspace.CdoServiceInternalDelegateFactory;
import com.ibm.workplace.community.value.CommunityVo;
import com.ibm.workplace.community.workspace.CommunityServiceDelegate;
import com.ibm.workplace.community.workspace.CommunityServiceDelegateFactory;
import com.ibm.workplace.interfaces.value.RoleDescriptorVo;
import com.ibm.workplace.interfaces.value.RoleVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * This Selection class will find Profiles based on the user's
 * Content Aggregation Services for IBM workplace (TM) Access Roles.
 */
public class WPCAIRoleProfileSelection extends SelectionHandlerBase
{
	/**
	 * Every debug message goes through this category, and each logging block checks isDebugEnabled
	 * first, so no message strings are built unless debug output is on.
	 */
	private LogCategory logger =
		LogCategory.getInstance(
			"valvatia.profile.selectionHandler.WPCAIRoleProfileSelection");

	/**
	 * Filled on first use by getNavigationSelectionModel and getContentMetaDataModel and reused
	 * afterwards. The check and the assignment are not synchronized, so concurrent first calls may
	 * each run loadClass, which resolves the same name through the same loader.
	 */
	static Class navigationSelectionModelProviderClass = null;
	static Class contentMetaDataModelProviderClass = null;

	/**
	 * Probes for the workplace RoleVo class so the handler cannot be built without it on the
	 * classpath. Any Throwable from the probe, including a loading Error, is wrapped in
	 * WebAppRuntimeException.
	 */
	public WPCAIRoleProfileSelection()
	{
		try
		{
			Class roleVOClass =
				Class.forName("com.ibm.workplace.interfaces.value.RoleVo");

			if (roleVOClass == null)
			{
				Throwable ex =
					new NoClassDefFoundError(
						"com.ibm.workplace.interfaces.value.RoleVo");
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, ex);
				throw ex;
			}
		}
		catch (Throwable ex)
		{
			throw new WebAppRuntimeException(ex);
		}
	}

	public String selectProfile(
		HttpServletRequest request,
		ProfileSet profileSet,
		String modelName,
		String explicitProfileName,
		ModelInstanceCreator modelInstanceCreator)
	{
		// The explicit name wins whenever validateExplicitProfile accepts it, with null as the
		// last argument. An accepted name returns before any portal or community service is
		// called.
		if (logger.isDebugEnabled())
		{
			logSelectionRequest(
				logger,
				request.getRemoteUser(),
				profileSet,
				modelName,
				explicitProfileName);
		}

		// Check for explicit profile name specification
		if (validateExplicitProfile(
			request,
			explicitProfileName,
			profileSet,
			null))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(
					"Using Explicit Profile Name: " + explicitProfileName);
			}
			return explicitProfileName;
		}

		// Get profile based on segment membership
		String profileName = getProfileForUser(profileSet.getName(), request);

		if (logger.isDebugEnabled())
		{
			logger.debug("Selected Profile: " + profileName);
		}

		return profileName;
	}
	public boolean isSegmentInProfile(
		HttpServletRequest request,
		Profile profile,
		Iterator segments)
	{
		// The segments argument is ignored and the roles are fetched again on every call. The
		// method returns true at the first profile role that appears among the IDs or titles. For
		// example, profile roles {"editor"} against user list {"r1","editor"} give true, while a
		// profile with no roles gives false.
		List roles = getUserRoles(request);

		Iterator roleIterator = profile.getRoles();
		while (roleIterator.hasNext())
		{
			String role = (String) roleIterator.next();
			if (roles.contains(role))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the Profile for the user.
	 * @return The Profile name to use for the user.
	 */
	protected String getProfileForUser(
		String profileSetName,
		HttpServletRequest request)
	{
		// "Default" survives only when request is null. With a request, the name always comes from
		// getProfileBySegment.
		String profileName = "Default";

		if (request != null)
		{
			Iterator segments = getUserSegments(request);
			profileName = getProfileBySegment(profileSetName, segments);
		}

		return profileName;
	}

	/**
	 *
	 * @return An iterator of Strings representing segments that this
	 * ProfileSet uses in choosing the correct Profile to display.
	 *
	 * @param request
	 *            The HTTP Servlet Request
	 */
	public Iterator getUserSegments(HttpServletRequest request)
	{
		return getUserRoles(request).iterator();
	}

	/**
	 *
	 * @return A List containing Strings which are the role IDs and role titles.
	 *
	 * @param request
	 *            The HTTP Servlet Request
	 */
	public List getUserRoles(HttpServletRequest request)
	{
		// Both portlet objects come from attributes placed on the servlet request. If an attribute
		// is absent, null is passed straight on to the model providers.
		PortletRequest preq =
			(PortletRequest) request.getAttribute(
				"valvatia.portlet.portletRequest");
		PortletResponse presp =
			(PortletResponse) request.getAttribute(
				"valvatia.portlet.portletResponse");
		List roleList = new ArrayList();
		try
		{
			NavigationSelectionModel nsm =
				getNavigationSelectionModel(preq, presp);
			NavigationNode current =
				(NavigationNode) nsm.getSelectedNode();
			ContentNode contentNode = null;
			CommunityVo cmty = null;
			// Each break in the chain (no selected node, no content node, no application GUID) is
			// logged at ERROR and thrown as WebAppRuntimeException. The catch below rethrows it
			// unchanged.
			if (current == null)
			{
				WebAppRuntimeException wre =
					new WebAppRuntimeException(
						WPSMessages.getString(
							"WPCAIRoleProfileSelection.nullNavigationSelectionNode"));
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, wre);
				throw wre;
			}
			contentNode = current.getContentNode();
			if (contentNode == null)
			{
				WebAppRuntimeException wre =
					new WebAppRuntimeException(
						WPSMessages.getString(
							"WPCAIRoleProfileSelection.nullPortalContentNode"));
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, wre);
				throw wre;
			}
			ContentMetaDataModel metaDataModel =
				getContentMetaDataModel(preq, presp);
			MetaData metaData = metaDataModel.getMetaData(contentNode);
			Object obj =
				metaData.getValue(
					"com.ibm.portal.applicationGuid");
			if (obj == null)
			{
				WebAppRuntimeException wre =
					new WebAppRuntimeException(
						WPSMessages.getString(
							"WPCAIRoleProfileSelection.nullApplictionID"));
				LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, wre);
				throw wre;
			}
			// The metadata value must be a String. Any other type raises ClassCastException, which
			// leaves the method as that RuntimeException.
			String appGuid = (String) obj;
			CdoServiceInternalDelegate cdoService =
				(CdoServiceInternalDelegate) CdoServiceInternalDelegateFactory
					.INSTANCE
					.create();
			Cdo cdo = cdoService.getCdo(appGuid);
			CommunityServiceDelegate communityServiceDelegate =
				CommunityServiceDelegateFactory
					.createCommunityServiceDelegate();
			// The community reached through the CDO is used only for its identifier. The member
			// roles are read from the community that the community service returns for that
			// identifier.
			cmty = cdo.getCollaborativeContext().getCommunity();
			cmty =
				communityServiceDelegate.getCommunity(
					cmty.getDomainObjectIdentifier());
			RoleVo[] currentUserRolesVo =
				cmty.getCurrentMemberRole().getRoles();
			// Each role adds its ID unconditionally, then each non-empty title not already in the
			// list, checked against IDs as well as titles. For example, role r1 with titles
			// "Owner","Owner" and role r2 with title "" give [r1, Owner, r2].
			for (int i = 0; i < currentUserRolesVo.length; i++)
			{
				RoleVo role = currentUserRolesVo[i];
				roleList.add(role.getRoleId());
				if (logger.isDebugEnabled())
					logger.debug(
						"Processing role id: " + role.getRoleId());
				RoleDescriptorVo[] rds = role.getRoleDescriptors();
				for (int j = 0; j < rds.length; j++)
				{
					RoleDescriptorVo rd = rds[j];
					String title = rd.getTitle();
					if (logger.isDebugEnabled())
						logger.debug(
							"Processing role title: " + title);
					if (title != null
						&& title.length() > 0
						&& !roleList.contains(title))
						roleList.add(title);
				}
			}
		}
		catch (Throwable thr)
		{
			// RuntimeExceptions, including the WebAppRuntimeExceptions thrown above, pass through
			// as they are. Checked exceptions and Errors are wrapped.
			if (thr instanceof RuntimeException)
			{
				throw (RuntimeException) thr;
			}
			else
			{
				throw new WebAppRuntimeException(thr);
			}
		}
		if (logger.isDebugEnabled())
		{
			logRoles(
				logger,
				request.getRemoteUser(),
				"roles",
				roleList);
		}
		return roleList;
	}

    /**
     * @exception WebAppRuntimeException Wraps exceptions that may occur.
     */
    public NavigationSelectionModel getNavigationSelectionModel
	(PortletRequest aPortletRequest,
     PortletResponse aPortletResponse)
	    throws WebAppRuntimeException {
		// Looks up the provider home in JNDI, then asks it for the navigation provider, whose
		// class is loaded once into the static field. Naming, service-unavailable and model
		// failures all surface as WebAppRuntimeException. The model returned here gives
		// getUserRoles its selected node.
		NavigationSelectionModel result = null;
		PortletServiceHome psh;
		boolean serviceAvailable = false;
		try {
	    	Context ctx = new InitialContext();
	    	psh = (PortletServiceHome)
			ctx.lookup
			("portletservice/com.ibm.portal.portlet.service.model.NavigationSelectionModelProvider");
	    	serviceAvailable = true;
		} catch (NamingException e) {
	    	throw new WebAppRuntimeException (e);
		}
		if (serviceAvailable) {
	    	try {
				NavigationSelectionModelProvider provider =
		    	(NavigationSelectionModelProvider)
		    	psh.getPortletService
		    	( navigationSelectionModelProviderClass == null ?
		      (navigationSelectionModelProviderClass = loadClass
		       ("com.ibm.portal.portlet.service.model.NavigationSelectionModelProvider"))
		      : navigationSelectionModelProviderClass );
		    	result = provider.getNavigationSelectionModel
			(aPortletRequest,
			 aPortletResponse);
	    	} catch (PortletServiceUnavailableException e) {
				throw new WebAppRuntimeException (e);
	    	} catch (ModelException e) {
				throw new WebAppRuntimeException (e);
	    	}
		}
		return result;
    }

    /**
     * @exception WebAppRuntimeException Wraps exceptions that may occur.
     */
    public ContentMetaDataModel getContentMetaDataModel
	(PortletRequest aPortletRequest,
     PortletResponse aPortletResponse)
	    throws WebAppRuntimeException {
		// Same lookup pattern as getNavigationSelectionModel, for the content metadata provider.
		// Its model supplies the metadata from which getUserRoles reads the application GUID.
		ContentMetaDataModel result = null;
		PortletServiceHome psh;
		boolean serviceAvailable = false;
		try {
	    	Context ctx = new InitialContext();
	    	psh = (PortletServiceHome)
			ctx.lookup
			("portletservice/com.ibm.portal.portlet.service.model.ContentMetaDataModelProvider");
	    	serviceAvailable = true;
		} catch (NamingException e) {
	    	throw new WebAppRuntimeException (e);
		}
		if (serviceAvailable) {
	    	try {
				ContentMetaDataModelProvider provider =
		    	(ContentMetaDataModelProvider)
		    	psh.getPortletService
		    	( contentMetaDataModelProviderClass == null ?
		      (contentMetaDataModelProviderClass = loadClass
		       ("com.ibm.portal.portlet.service.model.ContentMetaDataModelProvider"))
		      : contentMetaDataModelProviderClass );
		    	result = provider.getContentMetaDataModel
			(aPortletRequest,
			 aPortletResponse);
	    	} catch (PortletServiceUnavailableException e) {
				throw new WebAppRuntimeException (e);
	    	} catch (ModelException e) {
				throw new WebAppRuntimeException (e);
	    	}
		}
		return result;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the static-field
     * initializers need no checked handling. Only the message is carried over, not the cause.
     */
    static Class loadClass( String className )
    {
        Class clazz = null;
        try
        {
            clazz = Class.forName( className );
        }
        catch( ClassNotFoundException e )
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

}
