package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.builders.webapp.LinkedModelBuilder;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.builders.webapp.pageautomation.DataPageCoordinator;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortletCustomizerCoordinator extends WebAppBaseCoordinator 
{
	public static final String PORTLET_INFO_VAR_NAME = "_gen_portlet_info";
	
	private static int MODE_NEITHER   = 0;
	private static int MODE_CONFIG    = 1;
	private static int MODE_EDIT      = 2;
	

	static class InputDefinitions
	{
		DynamicBuilderInputDefinition useTabbedPages;
		DynamicBuilderInputDefinition numPages;
		DynamicBuilderInputDefinition tabType;
		DynamicBuilderInputDefinition orientation;
		DynamicBuilderInputDefinition labelElement;
		DynamicBuilderInputDefinition tabUnselectedStyle;
		DynamicBuilderInputDefinition tabSelectedStyle;
		DynamicBuilderInputDefinition textUnselectedStyle;
		DynamicBuilderInputDefinition textSelectedStyle;
		DynamicBuilderInputDefinition altTextElement;
		DynamicBuilderInputDefinition imageNameTip;
		DynamicBuilderInputDefinition imagePrefix;
		DynamicBuilderInputDefinition imageSuffix;
		DynamicBuilderInputDefinition selectedImageSuffix;
		DynamicBuilderInputDefinition hoverImageSuffix;
		DynamicBuilderInputDefinition basePage;
		DynamicBuilderInputDefinition defaultPageUrl;
		DynamicBuilderInputDefinition tabLabels;
	}
	
	InputDefinitions defs = new InputDefinitions();
	private PortletInfo portletInfo = null;
	

	/**
	 * The setup calls run in a fixed order: the tab labels are built from NumPages, then the tab
	 * controls and templates are reset. InputPrefix is filled in last. Exceptions here are not
	 * caught the way they are in processInputChange.
	 */
	public String initializeInputs(boolean isNewBuilderCall) 
	{
		// main fields
		defs.useTabbedPages      = context.findInputDefinition("UseTabbedPages");
		defs.numPages            = context.findInputDefinition("NumPages");
		defs.tabType             = context.findInputDefinition("TabType");
		defs.orientation         = context.findInputDefinition("Orientation");

		// style fields
		defs.tabUnselectedStyle  = context.findInputDefinition("TabUnselectedStyle");
		defs.tabSelectedStyle    = context.findInputDefinition("TabSelectedStyle");
		defs.textUnselectedStyle = context.findInputDefinition("TextUnselectedStyle");
		defs.textSelectedStyle   = context.findInputDefinition("TextSelectedStyle");
		
		defs.imageNameTip        = context.findInputDefinition("ImageNameTip");
		defs.imagePrefix         = context.findInputDefinition("ImagePrefix");
		defs.imageSuffix         = context.findInputDefinition("ImageSuffix");
		defs.selectedImageSuffix = context.findInputDefinition("SelectedImageSuffix");
		
		defs.basePage            = context.findInputDefinition("BasePage");
		defs.defaultPageUrl      = context.findInputDefinition("PageURL");
		defs.tabLabels           = context.findInputDefinition("TabLabels");
		
		defs.hoverImageSuffix    = context.findInputDefinition("HoverImageSuffix");

		if (isNewBuilderCall)
		{
			DataPageCoordinator.initializeHTMLTemplateFileField("TemplateFile", context);
		}
		
		// set visibility of pageURLs to match whether we're generating one page or multiple
		// helps on 2nd use so we reveal the url list if it's needed
		DynamicBuilderInputDefinition pageImportDef = context.findInputDefinition("PageImport");
		DynamicBuilderInputDefinition pageURLsDef = context.findInputDefinition("PageURLs");
		if (pageImportDef != null && pageURLsDef != null) {
			pageURLsDef.setVisible("MultiplePages".equalsIgnoreCase(pageImportDef.getString()));
		}
		
		buildPageLabels();
		toggleTabControls();
		setResourceNames();		
		updateInputPrefix();
		
		// The result of the superclass is returned, not null.
		return super.initializeInputs(isNewBuilderCall);
	}
	
	/**
	 * Wrapper to handle the input changes and catch/display any exceptions that occur.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		try {
			return handleInputChange(changed);
		} catch (Throwable ex) {
			addError(ex.getMessage());
			return true;
		}
	}

	/**
	 * Handles the changes to the input definitions.  Also, the profile buttons do their own dispatch by
	 * their names rather than using a type or other method.
	 */
	private boolean handleInputChange(DynamicBuilderInputDefinition changed) throws Exception {
		// null may be passed for changed
		if (changed == null) {
			return false;
		}
		
		// NumPages, UseTabbedPages and Orientation are matched by identity against the definitions
		// cached in initializeInputs; the other inputs are matched by name.
		if (changed == defs.numPages) {
			buildPageLabels();
			return true;
		}
		if(changed == defs.useTabbedPages) {
			return toggleTabControls();
		}
		if (changed.getName().equals("PageImport")) {
			DynamicBuilderInputDefinition pageURLsDef = context.findInputDefinition("PageURLs");
			if (pageURLsDef != null) {
				pageURLsDef.setVisible("MultiplePages".equalsIgnoreCase(changed.getString()));
			}
			return true;
		}
		// dispatch based on control name
		if (changed.getName().equals("RefreshInputMappings")) {
			buildInputMappings(true, true);
			return true;
		}
		if (changed.getName().equals("RefreshProfileSets")) {
			// Reloads the cached portletInfo before rebuilding. With keepExisting false, the
			// mappings list is built fresh and any edits to it are discarded.
			getPortletInfo();
			buildInputMappings(false, false);
			return true;
		}
		
		boolean newModel = "ModelName".equals(changed.getName());
		if (newModel) {
			// check the portlet info of the selected model
			String modelName = changed.getString();
			modelName = LinkedModelBuilder.resolveRelativeModelReference(modelName, getWebApp());
		
			// The warning check runs only for a non-empty resolved name. The mappings are rebuilt
			// below in either case.
			if (modelName != null && modelName.length() > 0) {
				checkPortletInfo(getPortletInfo(), modelName);
			}
		}
		boolean newProfile = "ProfileSets".equals(changed.getName());
		
		// These should only fire if updating profile set or model.  This avoids reseting edits 
		// occuring to mappings until then
		if (newModel || newProfile) {
			// A model change passes newProfile false, so the ProfileSets list is rebuilt from the
			// portlet. A ProfileSets change passes true, so the user's edit to that list is kept.
			buildInputMappings(newProfile, true);
			return true;
		}
		if (changed == defs.orientation) {
			realoadStyleDefaults(true);
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the base page and default page templates.
	 * 
	 * @param useTabs Whether we are using tabs.  The orientation is only relevant when this is true.
	 */
	private void realoadStyleDefaults(boolean useTabs) {
		String basePage = defs.basePage.getString();
		String defaultPage = defs.defaultPageUrl.getString();
		
		// Use the defaults again, and reset orientation if necessary.  These will only have the defaults
		// if the selection was unedited
		if (useTabs) {
			if ("Vertical".equals(defs.orientation.getString())) {
				if ("/factory/pages/default_portletcustomizer_pagetabsbase_horizontal.html".equals(basePage)) {
					basePage = "/factory/pages/default_portletcustomizer_pagetabsbase_vertical.html";
				}
				if ("/factory/pages/default_tabbedcustomizerpage_horizontal.html".equals(defaultPage) || 
					"/factory/pages/default_portletcustomizerpage.html".equals(defaultPage)) {
					defaultPage = "/factory/pages/default_tabbedcustomizerpage_vertical.html";
				}
			} else {
				if ("/factory/pages/default_portletcustomizer_pagetabsbase_vertical.html".equals(basePage)) {
					basePage = "/factory/pages/default_portletcustomizer_pagetabsbase_horizontal.html";
				}
				if ("/factory/pages/default_tabbedcustomizerpage_vertical.html".equals(defaultPage) || 
					"/factory/pages/default_portletcustomizerpage.html".equals(defaultPage)) {
					defaultPage = "/factory/pages/default_tabbedcustomizerpage_horizontal.html";
				}
			}
		} else {
			if ("/factory/pages/default_tabbedcustomizerpage_vertical.html".equals(defaultPage) || 
				"/factory/pages/default_tabbedcustomizerpage_horizontal.html".equals(defaultPage)) {
				defaultPage = "/factory/pages/default_portletcustomizerpage.html";
			}
		}
		defs.basePage.setString(basePage);
		defs.defaultPageUrl.setString(defaultPage);
	}
	
	/**
	 * Sets up the style controls to match whether or not we're using tabbed pages.  Also resets the
	 * page templates.
	 */
	private boolean toggleTabControls() {
		boolean useTabs = defs.useTabbedPages.getBoolean();
		realoadStyleDefaults(useTabs);
		
		if (!useTabs) {
			defs.tabType.setVisible(false);
			defs.orientation.setVisible(false);
			defs.basePage.setVisible(false);
			defs.tabLabels.setVisible(false);
			defs.tabUnselectedStyle.setVisible(false);
			defs.tabSelectedStyle.setVisible(false);
			defs.textUnselectedStyle.setVisible(false);
			defs.textSelectedStyle.setVisible(false);
			defs.imageNameTip.setVisible(false);
			defs.imagePrefix.setVisible(false);
			defs.imageSuffix.setVisible(false);
			defs.selectedImageSuffix.setVisible(false);
			defs.hoverImageSuffix.setVisible(false);
			return true;
		} else {
			// Only the main tab inputs are shown here. The result is whatever the coordinator's
			// handling of SelectedTabVariable returns.
			defs.tabType.setVisible(true);
			defs.orientation.setVisible(true);
			defs.basePage.setVisible(true);
			defs.tabLabels.setVisible(true);
			DynamicBuilderInputDefinition selectedTabVariable = context.findInputDefinition("SelectedTabVariable");
			return ((Coordinator)context).processInputChange(selectedTabVariable);
		}	
	}
	
	/**
	 * Build the labels for the tabs based on the number of pages.  Keep the old label if it corresponds
	 * to a page name in the current list.
	 */
	private void buildPageLabels() {
		// An empty NumPages means zero pages, which gives an empty Labels element.
		int numPages = 0;
		String num = defs.numPages.getString();
		if (num != null && num.length() > 0) {
			numPages = Integer.parseInt(num);
		}

		IXml labels = XmlUtil.create("Labels");
		Map labelMap = getPageLabelMap();
		// Labels are keyed editPage1..editPageN. Going from 2 pages to 3 keeps the labels of
		// editPage1 and editPage2 and gives editPage3 the localized default. Going down drops the
		// labels of pages above N.
		for (int x = 1; x <= numPages; x++) {
			IXml labelRow = labels.addChildElement("LabelMap");
			String pageName = "editPage" + x;
			String pageLabel = (String) labelMap.get(pageName);
			if (pageLabel == null) {
				pageLabel = StringUtil.printf(getMessageString("PortletCustomizerCoordinator.Label_for_Edit_Page_N"), Integer.toString(x));
			}
			labelRow.addChildWithText("PageName", pageName);
			labelRow.addChildWithText("TabLabel", pageLabel);
		}
		defs.tabLabels.setXml(labels);
	}

	/**
	 * Returns a map of the existing page labels by their page names.  This returns an empty map if the control has no data.
	 * @return A Map of tab labels keyed by page name, or empty if there is no mapping.
	 */
	private Map getPageLabelMap() {
		Map labels = new HashMap();
		IXml labelMap = defs.tabLabels.getXml();
		if (labelMap != null) {
			for (labelMap = labelMap.getFirstChildElement(); labelMap != null; labelMap = labelMap.getNextSiblingElement()) {
				String pageName = labelMap.getText("PageName");
				String tabLabel = labelMap.getText("TabLabel");
				// If a page name repeats, the last label wins.
				labels.put(pageName, tabLabel);
			}
		}
		return labels;
	}
	
	/**
	 * Generate the input mappings needed for the data page.  This walks all of the allowable profile sets
	 * and builds inputs for each profile in that set.  It keeps existing inputs
	 * if the keepExisting parameter is true.
	 * 
	 * @param newProfile Whether the call was made by changing a profile.  This prevents it from rebuilding the profile sets
	 * @param keepExisting Whether to modify existing mappings, or add missing ones.
	 * @throws Exception If something goes wrong creating new mappings.
	 */
	private void buildInputMappings(boolean newProfile, boolean keepExisting) throws Exception {
		String portletModelName = getPortletModelName();
		
		// Only reset default profiles if profile sets are not the changed input
		if (!newProfile) {
			buildDefaultProfileInfo(portletModelName);
		}
		
		// We need to find all of the allowable profile sets (values) and then all of their options.
		List profileSets = getProfileSetNames("values");
		Map profileSetInputMap = getProfileSetInputMap();
		List valueInfo = new ArrayList();
		// Without a resolved model name, no value inputs are produced.
		if (portletModelName != null && portletModelName.length() != 0) {
			valueInfo = PortletCustomizerBuilder.getProfileValueInfo(portletModelName, profileSets, profileSetInputMap);
		}
		
		// Now get the current mappings list
		DynamicBuilderInputDefinition pageMappingsInput = context.findInputDefinition("PageInputMappings");
		IXml mappings = null;
		// When keepExisting is false, the list starts empty, so every entry below is newly added.
		if (keepExisting && pageMappingsInput.getXml() != null) {
			mappings = pageMappingsInput.getXml();
		} else {
			mappings = XmlUtil.create("Mappings");
		}

		// Merge the values from profile values into the mapping, keeping existing ones.
		HashSet seenInputs = new HashSet();
		for (Iterator iterator = valueInfo.iterator(); iterator.hasNext();) {
			PortletCustomizerBuilder.ProfileValueInfo info = (PortletCustomizerBuilder.ProfileValueInfo) iterator.next();
			String inputName = info.getFullName();
			IXml mapping = lookupMapping(mappings, inputName);
			seenInputs.add(inputName);
			// The entry already exists and we're keeping it, so just update its values
			if (mapping != null && keepExisting) {
				mapping.setText("DefaultValue", info.getValue());
				mapping.setText("UIType", info.getUIType());
				mapping.setText("ExtraData", info.getUIExtraData());
				mapping.setText("ProfileSetName", info.getProfileSetName());
				continue;
			}
			// Add the mapping if it wasn't found
			if (mapping == null) {
				mapping = mappings.addChildElement("Mapping");
			}
			mapping.setText("Input", info.getFullName());
			mapping.setText("UserVisibleInput", info.getFullName() + " (" + info.getProfileSetName()+")");
			mapping.setText("Page", "1");
			mapping.setText("DefaultValue", info.getValue());
			mapping.setText("Prompt", info.getPrompt());
			mapping.setText("UIType", info.getUIType());
			mapping.setText("ProfileSetName", info.getProfileSetName());
			mapping.setText("ExtraData", info.getUIExtraData());
		}
		
		
		// Now merge in any explicit profile sets that are allowable.
		profileSets = getProfileSetNames("profile");
		for (Iterator iterator = profileSets.iterator(); iterator.hasNext();) {
			String profileSetName = (String) iterator.next();
			String setName = (String) profileSetInputMap.get(profileSetName);
			// The map gives the prefix, or the set name when no prefix is set, and . and space are
			// then replaced. For example, "My.Set" with no prefix gives
			// "_explicit_profile_My_Set"; an empty prefix gives "_explicit_profile".
			setName = getPrefixName(setName);
			String fullName = null;
			if (setName != null && setName.length() > 0) {
				fullName = "_explicit_profile_" + setName;
			} else {
				fullName = "_explicit_profile";
			}
			IXml mapping = lookupMapping(mappings, fullName);
			seenInputs.add(fullName);
			// An existing explicit-profile entry is left untouched when kept.
			if (mapping != null && keepExisting) {
				continue;
			}
			if (mapping == null) {
				mapping = mappings.addChildElement("Mapping");
			}
			mapping.setText("UserVisibleInput", fullName + " (" + profileSetName + " selector)");
			mapping.setText("Input", fullName);
			mapping.setText("Page", "1");
			mapping.setText("DefaultValue", "Default");
			mapping.setText("Prompt", StringUtil.printf(getMessageString("PortletCustomizerCoordinator.Profile_for__35"), profileSetName));
			mapping.setText("UIType", "Select");
			String profiles = PortletCustomizerBuilder.getProfilesForProfileSet(profileSetName);
			mapping.setText("ExtraData", profiles);
			mapping.setText("ProfileSetName", profileSetName);
		}
		
		// We need to purge the ones we didn't see.  This way they don't linger around forever
		if (keepExisting && !seenInputs.isEmpty() && mappings != null) {
			for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping
					.getNextSiblingElement()) {
				String name = mapping.getText("Input");
				if (!seenInputs.contains(name)) {
					mappings.removeChildElement(mapping);
				}
			}
		}
		pageMappingsInput.setXml(mappings);
	}
	
	private String getPortletModelName() {
		DynamicBuilderInputDefinition modelInput = context.findInputDefinition("ModelName");
		// Returns "" when there is no ModelName input. The resolved name may be null, so callers
		// check both null and empty.
		String portletModelName = "";
		if (modelInput != null) {
			portletModelName = modelInput.getString();
			portletModelName = LinkedModelBuilder.resolveRelativeModelReference(portletModelName, getWebApp());
		}
		return portletModelName;
	}
	
	/**
	 * Rebuild the profile sets list from the portlet model: value profile sets and explicit profile sets,
	 * depending on whether this model is the edit or configure page model of the portlet.
	 * 
	 * @param modelName The portlet model name or path.
	 */
	private void buildDefaultProfileInfo(String modelName) {
		List valueProfileSets = new ArrayList();
		List explicitProfileSets = new ArrayList();
		
		// getMode reloads portletInfo, so the field is non-null whenever a mode bit is set.
		int mode = getMode();
		
		// Get modeless information by default
		if (mode == MODE_NEITHER) {
			// With neither mode, only value sets read from the model are listed, and no explicit
			// sets.
			valueProfileSets = PortletCustomizerBuilder.getProfileSetNames(modelName);
		}
		
		if ((mode & MODE_CONFIG) != 0) {
			Collection sets = portletInfo.getRemappedConfigureProfileSets();
			addProfileSetNames(valueProfileSets, sets);
			
			sets = portletInfo.getExplicitConfigureProfileSets();
			addProfileSetNames(explicitProfileSets, sets);
		}
		
		// A model that is both the edit and the configure model has both bits set (3) and collects
		// both groups, so the same name can appear twice.
		if ((mode & MODE_EDIT) != 0) {
			Collection sets = portletInfo.getRemappedProfileSets();
			addProfileSetNames(valueProfileSets, sets);
			
			sets = portletInfo.getExplicitProfileSets();
			addProfileSetNames(explicitProfileSets, sets);
		}
		
		
		IXml mappings = XmlUtil.create("ProfileSets");

		
		// Value sets are written before explicit sets, each entry with a prefix derived from its
		// name.
		for (Iterator i = valueProfileSets.iterator(); i.hasNext();) {
			IXml mapping = mappings.addChildElement("ProfileSet");
			String profileSetName = (String) i.next();
			mapping.setText("Name", profileSetName);
			mapping.setText("Handling", "values");
			mapping.setText("InputPrefix", getPrefixName(profileSetName));
		}
		for (Iterator i = explicitProfileSets.iterator(); i.hasNext();) {
			IXml mapping = mappings.addChildElement("ProfileSet");
			String profileSetName = (String) i.next();
			mapping.setText("Name", profileSetName);
			mapping.setText("Handling", "profile");
			mapping.setText("InputPrefix", getPrefixName(profileSetName));
		}
		
		DynamicBuilderInputDefinition profileSetsInput = context.findInputDefinition("ProfileSets");
		profileSetsInput.setXml(mappings);
	}
	

	
	
	/**
	 * Ensure that all profile sets have an InputPrefix value.  A missing prefix is derived from the
	 * profile set name by replacing . and space with a _.
	 */
	private void updateInputPrefix() {
		DynamicBuilderInputDefinition profileSetsInput = context.findInputDefinition("ProfileSets");
		IXml mappings = profileSetsInput.getXml();
		
		if (mappings != null) {
			for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
				// Only an absent InputPrefix element is filled in; an existing empty one stays
				// empty.
				if (mapping.findElement("InputPrefix") == null) {
					String profileSetName = mapping.getText("Name");
					profileSetName = getPrefixName(profileSetName);
					mapping.setText("InputPrefix", profileSetName);
				}
			}
			profileSetsInput.setXml(mappings);
		}
	}
	
	/**
	 * Replace '.' and ' ' with '_'.
	 * @param profileSetName the profile set name.
	 * @return profileSetName with '.' and ' ' replaced with '_'.
	 */
	private String getPrefixName(String profileSetName) {
		// A null name is returned as null.
		if (profileSetName != null) {
			profileSetName = profileSetName.replace('.', '_');
			profileSetName = profileSetName.replace(' ', '_');
		}
		return profileSetName;
	}
	
	
	/**
	 * Lookup and return a list of profile set names whose handling matches the passed in value.  The
	 * options are "values" and "profile".
	 * 
	 * @param handling The handling type to we want to find profile sets for
	 * @return The list of profile sets that match the type
	 */
	private List getProfileSetNames(String handling) {
		List names = new ArrayList();
		DynamicBuilderInputDefinition profileSetsInput = context.findInputDefinition("ProfileSets");
		IXml mappings = profileSetsInput.getXml();
		// This assumes ProfileSets already holds XML. Entries keep document order.
		for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
			if (handling.equals(mapping.getText("Handling"))) {
				names.add(mapping.getText("Name"));
			}
		}
		return names;
	}
	
	/**
	 * Lookup and return a map of input prefixes keyed by profile set name.  The profile set name itself
	 * is used where no prefix is set.
	 * 
	 * @return A map with profile set names as keys.
	 */
	private Map getProfileSetInputMap() {
		// A Hashtable accepts no null keys or values, so each entry needs a Name.
		Map names = new Hashtable();
		IXml mappings = context.findInputDefinition("ProfileSets").getXml();
		for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
			String profileSetName = mapping.getText("Name");
			if (mapping.findElement("InputPrefix") != null) {
				String inputPrefix = mapping.getText("InputPrefix");
				names.put(profileSetName, inputPrefix);
			} else {
				names.put(profileSetName, profileSetName);
			}
		}
		return names;
	}
	
	/**
	 * Set the resources for the builder call.
	 */
	private void setResourceNames() {
		DynamicBuilderInputDefinition localizedResourceDef = context.findInputDefinition("LocalizedResource");
		WebApp webApp = getWebApp();
		if (webApp != null) {
			List localizedResources = LocalizedResourceBuilder.findLocalizedResources(webApp, null);
			// Appends an empty choice to the found resources. Without a web app, the choices stay
			// as they were.
			localizedResources.add("");
			localizedResourceDef.setArgument("listDataObject", localizedResources);
		}
	}
	
	protected void addError(String msg) {
		context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, msg);
	}

	
	/**
	 * Shows a warning in the builder editor.
	 * Setting it to null or empty string hides any warning showing.
	 * 
	 * @param warningMsg the warning text
	 */
	protected void showWarningMessage(String warningMsg)
	{
		// The warning text is mirrored into the hidden _Message input. A null or empty text
		// removes that input and hides _Warnings.
		warn(warningMsg);
		DynamicBuilderInputDefinition warningsInput = context.findInputDefinition("_Warnings");
		if (warningsInput != null)
		{
			if (warningMsg != null && warningMsg.length() > 0)
			{
				warningsInput.setVisible(true);
				warningsInput.setArgument("label", warningMsg);
			}
			else { warningsInput.setVisible(false); } 
		}
		
	}

	/**
	 * Checks for warnings after a model name change.
	 * Currently, this checks content of the field only.
	 * 
	 * @param portletInfo
	 * @param sCustomizerPortletModel
	 */
	private void checkPortletInfo(PortletInfo portletInfo, String sCustomizerPortletModel)
	{
		// If no portlet model at all, clear the warning
		if (sCustomizerPortletModel == null || sCustomizerPortletModel.length() == 0)
		{
			showWarningMessage(null);
			return;
		}
		return;
	}
	
	/**
	 * Reloads the portlet information for the selected portlet model.
	 *  
	 * @return the portlet information, or null if no model is selected
	 */
	private PortletInfo getPortletInfo()
	{
		String portletModelName = getPortletModelName();
		if (portletModelName != null && portletModelName.length() > 0)
		{
			portletInfo = PortletCustomizerBuilder.getPortletInfo(portletModelName, null, getInfoVarName());
		}
		else
		{
			portletInfo = null;
		}
		return portletInfo;
	}
	
	/**
	 * Returns the name of the variable holding the PortletInfo.
	 */
	protected String getInfoVarName() { return PORTLET_INFO_VAR_NAME; }

	
	private String getModelName() { return context.getGenContainer().getGenerationSource().getModelID();}
	
	/**
	 * Returns current mode as integer, made of OR'd bit values of the modes.
	 * Current mode is decided from the portlet info and the model name.
	 * 
	 * @return Current generation mode, 0 if none can be determined.
	 */
	private int getMode()
	{
		int mode = MODE_NEITHER;

		// Bits: MODE_CONFIG is 1 and MODE_EDIT is 2. They are compared against the model ID of the
		// current generation source.
		if (getPortletInfo() == null) { return MODE_NEITHER; }
		if (isEditModel(portletInfo)) { mode |= MODE_EDIT; }
		if (isConfigModel(portletInfo)) { mode |= MODE_CONFIG; }
		
		return mode;
	}
	
	/** Returns true, if this model is the custom configure page model of the portlet.
	 * 
	 * @param portletInfo
	 */
	private boolean isConfigModel(PortletInfo portletInfo)
	{
		return (getModelName().equals(portletInfo.getCustomConfigurePageModel()));
	}

	private boolean isEditModel(PortletInfo portletInfo)
	{
		return (getModelName().equals(portletInfo.getCustomEditPageModel()));
	}

	private void addProfileSetNames( List valueProfileSets, Collection profileSets ) {
		for( Iterator i = profileSets.iterator(); i.hasNext(); ) {
			ProfileSet profileSet = (ProfileSet)i.next();
			valueProfileSets.add( profileSet.getName() );
		}
	}
	
	/**
	 * Stores the message in the hidden "_Message" input, or removes that input if the message is empty.
	 * 
	 * @param msg
	 */
	private void warn(String msg)
	{
		DynamicBuilderInputDefinition messageDef = context.findInputDefinition("_Message");
		// An empty message deletes _Message rather than keeping an empty hidden input. A non-empty
		// one creates the input if needed and keeps it hidden.
		if (messageDef != null && (msg == null || msg.length() == 0))
		{
			messageDef.setString("");
			context.removeInputDefinition("_Message");
			return;
		}
		if (msg == null || msg.length() == 0)
		{
			return;
		}
		
		if (messageDef == null)
		{
			messageDef = context.addInputDefinition("_Message", "", "_Message", 0, 0); 
		}
		messageDef.setVisible(false);
		messageDef.setString(msg);
		
	}

	/**
	 * Lookup of the input mapping for the passed in input by name.
	 * 
	 * @param mappings The list of mappings to search
	 * @param input The name of the input whose mapping is being sought
	 * @return The mapping XML found with the passed in name, or null if it isn't in the list.
	 */
	private IXml lookupMapping(IXml mappings, String input) {
		if (mappings == null || input == null) {
			return null;
		}
		
		// Returns the first entry whose Input equals the name.
		for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement()) {
			String name = mapping.getText("Input");
			if (input.equals(name)) {
				return mapping;
			}
		}
		return null;
	}
	
	/**
	 * Returns the localized message for the key, so subclasses can rebind it.
	 * 
	 * @param key The message key to retrieve
	 */
	protected String getMessageString(String key) {
		return Messages.getString(key);
	}	
}
