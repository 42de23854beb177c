/*
 * Links a customizer page's XML form variable to a map of profile data kept in the web app data
 * under CUSTOM_DATA_PARM, and builds a target model's instance or web app from that map.
 * setModelName must run first, because modelName feeds the target URL, instance loading, web app
 * generation and the change-event arguments. setProfileDataFromVariable copies form values into
 * the map under "set:entry" or explicit-set keys and stores it. When no portlet container type is
 * present, it also calls the change-event method. setVariableFromProfileData copies the other way,
 * and treatTextAsXml decides whether values move as child XML or as plain text.
 */
package com.valvatia.methods.portletcustomizer;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.builderutilities.PageAutomationMessages;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.methods.adapters.EditPage;
import com.valvatia.profiles.ExternalProfileUtil;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.AbstractDataSet;
import com.valvatia.util.IXml;
import com.valvatia.util.MapDataSet;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.engine.WebAppRequestRunner;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortletCustomizerUtil extends EditPage
{
	public static final String PROFILE_DATA_CHANGED_EVENT = "PortletCustomizerProfileDataChanged";
	private static final String FIRE_PROFILE_DATA_CHANGED = "firePortletCustomizerProfileDataChanged";
	
	protected String modelName = null;
	protected static final List emptyList = new ArrayList();
	
	private boolean treatTextAsXml = true;
	
	/**
	 * Resolves the URL of the model named by modelName, which is null until setModelName has run.
	 */
	public String getTargetURL(WebAppAccess webAppAccess)
	{
		return webAppAccess.getURLMapper().getURL( modelName, null );
	}
	
	/**
	 * A request attribute "update.return.uri" takes precedence; without it the action URL of
	 * "Update" is used.
	 */
	public String getUpdateURI(WebAppAccess webAppAccess)
	{
		String uri = (String) webAppAccess.getHttpServletRequest().getAttribute("update.return.uri");
		if (uri == null)
			uri = webAppAccess.getActionURL("Update");
		return uri;
	}
	
	/**
	 * Without a "cancel.return.uri" request attribute, the cancel target is the action URL of the
	 * page currently shown.
	 */
	public String getCancelURI(WebAppAccess webAppAccess)
	{
		String uri = (String) webAppAccess.getHttpServletRequest().getAttribute("cancel.return.uri");
		if (uri == null)
			uri = webAppAccess.getActionURL(webAppAccess.getCurrentPage());
		return uri;
	}
	
	/**
	 * buildProfileData starts from a null profile name and derives one from the request and the
	 * data set; that name selects the instance returned.
	 */
	public WebAppAccess getModelInstance(WebAppAccess webAppAccess, AbstractDataSet dataSet, String modelName)
	{
		String profileName = null;
		ExternalProfileUtil profileUtil = new ExternalProfileUtil( profileStorage );
		profileName = profileUtil.buildProfileData(webAppAccess.getHttpServletRequest(), dataSet, modelName, profileName);
		return webAppAccess.getModelInstance(modelName, profileName, true);
	}
	/**
	 * Derives a profile name the same way as getModelInstance, then generates the web app for that
	 * model and profile.
	 */
	public WebApp getWebApp(WebAppAccess webAppAccess, AbstractDataSet dataSet, String modelName )
	{
		String profileName = null;
		WebApp webApp = null;
		ExternalProfileUtil profileUtil = new ExternalProfileUtil( profileStorage );
		profileName = profileUtil.buildProfileData(webAppAccess.getHttpServletRequest(), dataSet, modelName, profileName);
		try 
		{
			webApp = WebAppRequestRunner.getWebApp(modelName, profileName, webAppAccess.getHttpServletRequest());
		} 
		catch (WrappedException ex)
		{
			// On generation errors, fall back to the web app held by the gen container
			//
			GenContainer genContainer = (GenContainer) ex.getProperty("valvatia.GenContainer");
			// Rethrows when generation fails and the exception carries no gen container.
			if(null != genContainer)
				webApp = WebAppGenHandler.getWebAppFromGenContainer(genContainer);
			else
				throw ex;
		} 
		return webApp;
	}
	/**
	 * Turns the stored profile map into a MapDataSet; with no stored map, a null data set goes to
	 * the generating overload.
	 */
	public WebApp getWebApp(WebAppAccess webAppAccess)
	{
		WebAppData webAppData = webAppAccess.getWebAppData();
		AbstractDataSet dataSet = null;
		Map profileData = (Map) webAppData.get(CUSTOM_DATA_PARM);
		if (profileData != null)
		{
			dataSet = new MapDataSet();
			ExternalProfileUtil.updateDataSet(dataSet, profileData);
		}
		return getWebApp(webAppAccess, dataSet, modelName );
	}
	public boolean isTreatTextAsXml()
	{
		return treatTextAsXml;
	}
	public void setTreatTextAsXml(boolean treatTextAsXml)
	{
		this.treatTextAsXml = treatTextAsXml;
	}
	/**
	 * Removes the web app data entry keyed "valvatia.webApp.Instance." plus modelName before
	 * asking for the instance, then applies the stored profile map as getWebApp does.
	 */
	public WebAppAccess loadTargetModelInstance(WebAppAccess webAppAccess)
	{
		WebAppData webAppData = webAppAccess.getWebAppData();
		AbstractDataSet dataSet = null;
		webAppData.remove("valvatia.webApp.Instance." + modelName);
		Map profileData = (Map) webAppData.get(CUSTOM_DATA_PARM);
		if (profileData != null)
		{
			dataSet = new MapDataSet();
			ExternalProfileUtil.updateDataSet(dataSet, profileData);
		}
		return getModelInstance(webAppAccess, dataSet, modelName);
	}
	/**
	 * The request attribute wins over the "ModelName" text in the modelData variable, and an empty
	 * string counts as missing; when both are missing a RuntimeException is thrown. The found name
	 * is passed through cleanUpModelID.
	 */
	@Override
	public void setModelName(WebAppAccess webAppAccess)
	{
		modelName = (String) webAppAccess.getHttpServletRequest().getAttribute(MODEL_NAME_PARM);
		if (modelName == null || modelName.length() == 0)
		{
			modelName = getModelData(webAppAccess, "ModelName");
			if (modelName == null || modelName.length() == 0)
			{
				throw new RuntimeException(Messages.getString("PortletCustomizerUtil.0"));
			}
		}
		modelName = SourceModelManager.cleanUpModelID(modelName);
	}
	@Override
	protected PortletInfo getPortletInfo(WebAppAccess webAppAccess)
	{
		PortletInfo portletInfo = null;
		WebApp webApp = getWebApp(webAppAccess);
		Variable variable = webApp.getVariable("_gen_portlet_info");
		if (variable != null)
		{
			portletInfo = (PortletInfo) variable.getValue();
		}
		return portletInfo;
	}
	/**
	 * Example: set "Region.Set" with a null prefix. Explicit mode reads element
	 * getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, "Region_Set") into key
	 * EXPLICIT_PROFILE_SETS_ENTRY_NAME+":Region.Set". Otherwise each definition entry such as
	 * "Color" is read from getInputName("Region.Set", "Color") into "Region.Set:Color". Entries
	 * whose element is missing keep their previous map value.
	 */
	public void setProfileDataFromVariable(WebAppAccess webAppAccess, String variableName, String profileSetName, boolean isExplicit, String inputPrefix)
	{
		WebAppData webAppData = webAppAccess.getWebAppData();
		Map profileData = (Map) webAppData.get(CUSTOM_DATA_PARM);
		if (profileData == null)
			profileData = new Hashtable();
		IXml data = webAppAccess.getVariables().getXml(variableName);
		if(inputPrefix == null)
			inputPrefix = profileSetName;
		if (isExplicit)
		{
			String elementName = getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, inputPrefix.replace('.', '_'));
			String value = getProfileData(data,elementName);
			if (value != null)
				profileData.put(EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName, value);
		}
		else
		{
			// Drops any explicit selection stored for this set before per-entry values are
			// written.
			profileData.remove(EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName);
			for (Iterator profileEntries = getProfileEntries(profileSetName) ; profileEntries.hasNext() ; )
			{
				ProfileDefEntry profileDefEntry = (ProfileDefEntry)profileEntries.next();
				String profileEntryName = profileDefEntry.getName();
				String elementName = getInputName(inputPrefix, profileEntryName);
				String value = getProfileData(data,elementName);
				if (value != null)
					profileData.put(profileSetName + ":" + profileEntryName, value);
			}
		} 
		// A newly created map with nothing added is not stored, and no event is fired for it.
		if (profileData.size() > 0)
		{
			 webAppData.put(CUSTOM_DATA_PARM, profileData);
			 // If we are running standalone, fire the profile data changed event
			 //
			 boolean isStandalone = webAppAccess.getHttpServletRequest().getAttribute("valvatia.portlet.container.type") == null;
			 if (isStandalone)
			 {
				 // The arguments are the target model name, the whole profile map and the name of
				 // the model running this code.
				 Object[] eventArgs = new Object[] {modelName, profileData, webAppAccess.getModelName() }; 
				 webAppAccess.callMethod(FIRE_PROFILE_DATA_CHANGED, eventArgs);
			 }
		}
	}
	
	/**
	 * Returns null when the element is missing. With treatTextAsXml and at least one child
	 * element, only the first child's XML string is returned; otherwise the element's text is
	 * returned.
	 */
	private String getProfileData(IXml data, String elementName)
	{
		String value = null;
		IXml element = data.findElement(elementName);
		if (element != null)
		{
			IXml child = element.getFirstChildElement();
			if (treatTextAsXml && child != null)
			{
				value = child.toString(); 
			}
			else
				value = element.getText();
		}
		return value;
	}
	/**
	 * Returns without changes when no profile map is stored. It uses the same element names and
	 * map keys as setProfileDataFromVariable, and skips elements missing from the variable. The
	 * non-explicit branch also removes the set's explicit key from the stored map.
	 */
	public void setVariableFromProfileData(WebAppAccess webAppAccess, String variableName, String profileSetName, boolean isExplicit, String inputPrefix)
	{
		WebAppData webAppData = webAppAccess.getWebAppData();
		Map profileData = (Map) webAppData.get(CUSTOM_DATA_PARM);
		if (profileData == null)
			return;
		IXml data = webAppAccess.getVariables().getXml(variableName);
		if(inputPrefix == null)
			inputPrefix = profileSetName;
		if (isExplicit)
		{
			String elementName = getInputName(EXPLICIT_PROFILE_SETS_ENTRY_NAME, inputPrefix.replace('.', '_'));
			IXml element = data.findElement(elementName);
			if (element != null)
			{
				String value = (String) profileData.get(EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName);
				setProfileData(element, value);
			}
		}
		else
		{
			profileData.remove(EXPLICIT_PROFILE_SETS_ENTRY_NAME + ":" + profileSetName);
			for (Iterator profileEntries = getProfileEntries(profileSetName) ; profileEntries.hasNext() ; )
			{
				ProfileDefEntry profileDefEntry = (ProfileDefEntry)profileEntries.next();
				String profileEntryName = profileDefEntry.getName();
				String elementName = getInputName(inputPrefix, profileEntryName);
				IXml element = data.findElement(elementName);
				if (element != null)
				{
					String value = (String) profileData.get(profileSetName + ":" + profileEntryName);
					setProfileData(element, value);
				}
			}
		} 
	}
	/**
	 * A null or empty value leaves the element untouched. Parsing is tried only when
	 * treatTextAsXml is on, the untrimmed value starts with "<" and the trimmed value ends with
	 * ">"; so " <a/>" is set as text. Any parse failure also falls back to text.
	 */
	public void setProfileData(IXml element, String value)
	{
		if (value != null && value.length() != 0)
		{
			if (treatTextAsXml && value.startsWith("<") && value.trim().endsWith(">"))
			{
				try
				{
					IXml node = XmlUtil.parseXml(value);
					element.removeChildren();
					element.addChildElement(node);
				}
				catch(Throwable e)
				{
					element.setText(value);
				}
			}
			else
				element.setText(value);
		}
	}
	
	/**
	 * Returns true at the first "Object"-typed variable that holds PageAutomationMessages with
	 * messages, and false if none does.
	 */
	public boolean checkPageErrors(WebAppAccess webAppAccess)
	{
		for (Iterator iter = webAppAccess.getVariables().getIterator();iter.hasNext();)
		{
			String variableName = (String) iter.next();
			Variable variable = webAppAccess.getVariables().getVariable(variableName);
			Object value = variable.getValue();
			if (variable.getType().equals("Object") && value != null)
			{
				if (value instanceof PageAutomationMessages)
				{
					PageAutomationMessages messages = (PageAutomationMessages) value;
					if (messages.hasMessages())
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * Returns null when there is no modelData XML variable, otherwise its text for the given
	 * element name.
	 */
	protected String getModelData(WebAppAccess webAppAccess, String name)
	{
		String value = null;
		IXml data = webAppAccess.getVariables().getXml("modelData");
		if (data != null)
			value = data.getText(name);
		return value;
	}
	/**
	 * Lists the entries of the profile definition of the set that getProfileSet returns for this
	 * name with "Default" as second argument.
	 */
	protected Iterator getProfileEntries(String profileSetName)
	{
		ProfileSet profileSet = profileStorage.getProfileSet(profileSetName, "Default");
		ProfileDef profileDef = profileSet.getProfileDef();
		return profileDef.getEntries();
	}
}
