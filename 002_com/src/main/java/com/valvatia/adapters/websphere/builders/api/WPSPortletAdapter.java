/*
 * Typed access to the named inputs of one builder call. A nested constants interface holds three
 * kinds of constant: the builder definition id, the input names, and the allowed choice values for
 * several inputs. Each getter reads an input from the inherited builderInputs by its constant
 * name. Each setter writes it through the inherited setStringInput, setBooleanInput or
 * setXmlInput. The constructor registers the definition id, and initializeBuilderInputs then seeds
 * defaults for seven of the string inputs.
 */
package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API for WPSPortletAdapter
 */
public class WPSPortletAdapter extends BaseBuilderAPI {

	/**
	 * Each plain constant is an input key that the getters and setters pass. Each constant with a
	 * VAL_ infix is one allowed value of the key declared just before its group. For example,
	 * CEPTVAL_None, CEPTVAL_ImportedEditPage and CEPTVAL_CustomEditModel are the three choices for
	 * CustomEditPageType.
	 */
	public interface BuilderStaticValues {
		/**
		 * Passed to the superclass constructor, so every instance of this class is bound to this
		 * one builder definition.
		 */
		public static final String BuilderDefId = "com.valvatia.adapters.websphere.builders.WPSPortletAdapterBuilder" ;
		public static final String Name = "Name";
		public static final String PortletTitle = "PortletTitle";
		public static final String PortletShortTitle = "PortletShortTitle";
		public static final String PortletKeywords = "PortletKeywords";
		public static final String PortletDescription = "PortletDescription";
		public static final String PortletDefaultLocale = "PortletDefaultLocale";
		public static final String UserHelpFile = "UserHelpFile";
		public static final String DummyPlaceHolder = "DummyPlaceHolder";
		public static final String DummyCAPlaceHolder = "DummyCAPlaceHolder";
		public static final String CustomEditPageType = "CustomEditPageType";
		/**
		 * The None text is shared by all three page-type choice groups, so a value of None alone
		 * does not tell which page-type input it came from.
		 */
		public static final String CEPTVAL_None = "None";
		public static final String CEPTVAL_ImportedEditPage = "ImportedEditPage";
		/**
		 * The choice value and the CustomEditModel input key have identical text, as do the
		 * matching EditDefaults and Configure pairs. A string comparison cannot tell a key from a
		 * choice value.
		 */
		public static final String CEPTVAL_CustomEditModel = "CustomEditModel";
		public static final String EditPage = "EditPage";
		public static final String CustomEditModel = "CustomEditModel";
		public static final String CustomEditDefaultsPageType = "CustomEditDefaultsPageType";
		public static final String CEDPTVAL_None = "None";
		public static final String CEDPTVAL_ImportedEditDefaultsPage = "ImportedEditDefaultsPage";
		public static final String CEDPTVAL_CustomEditDefaultsModel = "CustomEditDefaultsModel";
		public static final String EditDefaultsPage = "EditDefaultsPage";
		public static final String CustomEditDefaultsModel = "CustomEditDefaultsModel";
		public static final String CustomConfigurePageType = "CustomConfigurePageType";
		public static final String CCPTVAL_None = "None";
		public static final String CCPTVAL_ImportedConfigurePage = "ImportedConfigurePage";
		public static final String CCPTVAL_CustomConfigureModel = "CustomConfigureModel";
		public static final String ConfigurePage = "ConfigurePage";
		public static final String CustomConfigureModel = "CustomConfigureModel";
		public static final String RequiresConfiguration = "RequiresConfiguration";
		public static final String RCPLaunchMenu = "RCPLaunchMenu";
		/**
		 * These choices are lower case, unlike the capitalised page-type choices. The default
		 * seeded below uses this exact spelling.
		 */
		public static final String RCPLMVAL_none = "none";
		public static final String RCPLMVAL_launch = "launch";
		public static final String RCPTitleBar = "RCPTitleBar";
		public static final String RCPTBVAL_show = "show";
		public static final String RCPTBVAL_hide = "hide";
		public static final String RCPViewType = "RCPViewType";
		public static final String RCPVTVAL_portlet = "portlet";
		public static final String RCPVTVAL_swt = "swt";
		public static final String RCPSWTView = "RCPSWTView";
		public static final String RCPFeatureID = "RCPFeatureID";
		public static final String RCPFeatureVersion = "RCPFeatureVersion";
		public static final String RCPFeatureURL = "RCPFeatureURL";
		/**
		 * The only input held as XML rather than a string or boolean. PPVAL_Name has the same text
		 * as the Name key.
		 */
		public static final String PortletPreferences = "PortletPreferences";
		public static final String PPVAL_Name = "Name";
		public static final String PPVAL_IsReadOnly = "IsReadOnly";
		public static final String PPVAL_Values = "Values";
	}

	/**
	 * Each getter passes its key with null as the second argument to builderInputs.getString. Its
	 * paired setter writes with the same key constant, so a get returns what the matching set
	 * stored only while both name the same constant.
	 */
	public String getName () { return builderInputs.getString(BuilderStaticValues.Name, null); }
	public void setName (String val) { setStringInput(BuilderStaticValues.Name, val); }
	public String getPortletTitle () { return builderInputs.getString(BuilderStaticValues.PortletTitle, null); }
	public void setPortletTitle (String val) { setStringInput(BuilderStaticValues.PortletTitle, val); }
	public String getPortletShortTitle () { return builderInputs.getString(BuilderStaticValues.PortletShortTitle, null); }
	public void setPortletShortTitle (String val) { setStringInput(BuilderStaticValues.PortletShortTitle, val); }
	public String getPortletKeywords () { return builderInputs.getString(BuilderStaticValues.PortletKeywords, null); }
	public void setPortletKeywords (String val) { setStringInput(BuilderStaticValues.PortletKeywords, val); }
	public String getPortletDescription () { return builderInputs.getString(BuilderStaticValues.PortletDescription, null); }
	public void setPortletDescription (String val) { setStringInput(BuilderStaticValues.PortletDescription, val); }
	public String getPortletDefaultLocale () { return builderInputs.getString(BuilderStaticValues.PortletDefaultLocale, null); }
	public void setPortletDefaultLocale (String val) { setStringInput(BuilderStaticValues.PortletDefaultLocale, val); }
	public String getUserHelpFile () { return builderInputs.getString(BuilderStaticValues.UserHelpFile, null); }
	public void setUserHelpFile (String val) { setStringInput(BuilderStaticValues.UserHelpFile, val); }
	public String getDummyPlaceHolder () { return builderInputs.getString(BuilderStaticValues.DummyPlaceHolder, null); }
	public void setDummyPlaceHolder (String val) { setStringInput(BuilderStaticValues.DummyPlaceHolder, val); }
	public String getDummyCAPlaceHolder () { return builderInputs.getString(BuilderStaticValues.DummyCAPlaceHolder, null); }
	public void setDummyCAPlaceHolder (String val) { setStringInput(BuilderStaticValues.DummyCAPlaceHolder, val); }
	public String getCustomEditPageType () { return builderInputs.getString(BuilderStaticValues.CustomEditPageType, null); }
	public void setCustomEditPageType (String val) { setStringInput(BuilderStaticValues.CustomEditPageType, val); }
	public String getEditPage () { return builderInputs.getString(BuilderStaticValues.EditPage, null); }
	public void setEditPage (String val) { setStringInput(BuilderStaticValues.EditPage, val); }
	public String getCustomEditModel () { return builderInputs.getString(BuilderStaticValues.CustomEditModel, null); }
	public void setCustomEditModel (String val) { setStringInput(BuilderStaticValues.CustomEditModel, val); }
	public String getCustomEditDefaultsPageType () { return builderInputs.getString(BuilderStaticValues.CustomEditDefaultsPageType, null); }
	public void setCustomEditDefaultsPageType (String val) { setStringInput(BuilderStaticValues.CustomEditDefaultsPageType, val); }
	public String getEditDefaultsPage () { return builderInputs.getString(BuilderStaticValues.EditDefaultsPage, null); }
	public void setEditDefaultsPage (String val) { setStringInput(BuilderStaticValues.EditDefaultsPage, val); }
	public String getCustomEditDefaultsModel () { return builderInputs.getString(BuilderStaticValues.CustomEditDefaultsModel, null); }
	public void setCustomEditDefaultsModel (String val) { setStringInput(BuilderStaticValues.CustomEditDefaultsModel, val); }
	public String getCustomConfigurePageType () { return builderInputs.getString(BuilderStaticValues.CustomConfigurePageType, null); }
	public void setCustomConfigurePageType (String val) { setStringInput(BuilderStaticValues.CustomConfigurePageType, val); }
	public String getConfigurePage () { return builderInputs.getString(BuilderStaticValues.ConfigurePage, null); }
	public void setConfigurePage (String val) { setStringInput(BuilderStaticValues.ConfigurePage, val); }
	public String getCustomConfigureModel () { return builderInputs.getString(BuilderStaticValues.CustomConfigureModel, null); }
	public void setCustomConfigureModel (String val) { setStringInput(BuilderStaticValues.CustomConfigureModel, val); }
	/**
	 * The only boolean input: the read passes false as the second argument, and the write goes
	 * through setBooleanInput instead of setStringInput.
	 */
	public boolean getRequiresConfiguration () { return builderInputs.getBoolean(BuilderStaticValues.RequiresConfiguration, false); }
	public void setRequiresConfiguration (boolean val) { setBooleanInput(BuilderStaticValues.RequiresConfiguration, val); }
	public String getRCPLaunchMenu () { return builderInputs.getString(BuilderStaticValues.RCPLaunchMenu, null); }
	public void setRCPLaunchMenu (String val) { setStringInput(BuilderStaticValues.RCPLaunchMenu, val); }
	public String getRCPTitleBar () { return builderInputs.getString(BuilderStaticValues.RCPTitleBar, null); }
	public void setRCPTitleBar (String val) { setStringInput(BuilderStaticValues.RCPTitleBar, val); }
	public String getRCPViewType () { return builderInputs.getString(BuilderStaticValues.RCPViewType, null); }
	public void setRCPViewType (String val) { setStringInput(BuilderStaticValues.RCPViewType, val); }
	public String getRCPSWTView () { return builderInputs.getString(BuilderStaticValues.RCPSWTView, null); }
	public void setRCPSWTView (String val) { setStringInput(BuilderStaticValues.RCPSWTView, val); }
	public String getRCPFeatureID () { return builderInputs.getString(BuilderStaticValues.RCPFeatureID, null); }
	public void setRCPFeatureID (String val) { setStringInput(BuilderStaticValues.RCPFeatureID, val); }
	public String getRCPFeatureVersion () { return builderInputs.getString(BuilderStaticValues.RCPFeatureVersion, null); }
	public void setRCPFeatureVersion (String val) { setStringInput(BuilderStaticValues.RCPFeatureVersion, val); }
	public String getRCPFeatureURL () { return builderInputs.getString(BuilderStaticValues.RCPFeatureURL, null); }
	public void setRCPFeatureURL (String val) { setStringInput(BuilderStaticValues.RCPFeatureURL, val); }
	/**
	 * Read with getXml and written with setXmlInput, passing the IXml value as it is.
	 */
	public IXml getPortletPreferences () { return builderInputs.getXml(BuilderStaticValues.PortletPreferences, null); }
	public void setPortletPreferences (IXml val) { setXmlInput(BuilderStaticValues.PortletPreferences, val); }

	/**
	 * Forwards the parent builder call and the generation context together with the definition id.
	 */
	public WPSPortletAdapter(BuilderCall parent, GenContext context) {
		super(parent, context, BuilderStaticValues.BuilderDefId);
		// An empty array, so no input of this builder is listed as required.
		setRequiredInputNames(new String [] {
			});
	}

	/**
	 * Seeds string defaults as literals rather than through the choice constants, so renaming a
	 * constant does not change the seeded value. Inputs not set here, including Name, the titles
	 * and RequiresConfiguration, are left untouched.
	 */
	@Override
	public void initializeBuilderInputs() {
		// Sets the default locale to the literal en.
		setPortletDefaultLocale ("en");
		// Matches the text of CEPTVAL_None.
		setCustomEditPageType ("None");
		// Matches the text of CEDPTVAL_None.
		setCustomEditDefaultsPageType ("None");
		// Matches the text of CCPTVAL_None.
		setCustomConfigurePageType ("None");
		// Lower-case none, matching RCPLMVAL_none rather than the capitalised None used for the
		// page types.
		setRCPLaunchMenu ("none");
		// Matches RCPTBVAL_show.
		setRCPTitleBar ("show");
		// Matches RCPVTVAL_portlet rather than RCPVTVAL_swt.
		setRCPViewType ("portlet");
	}

}
