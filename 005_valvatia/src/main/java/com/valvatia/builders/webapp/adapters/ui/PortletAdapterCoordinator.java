/*
 * Adds one combo-box input per profile set in the generation source and keeps the saved builder
 * inputs in step with those sets. Each combo offers the seven remapping values. Selecting a
 * Configure value makes the RequiresConfiguration input visible. For the edit, edit-defaults and
 * configure pages, a page-type input chooses whether an imported-page input or a custom-model
 * input is shown. initializeInputs caches the definitions that processInputChange and the update
 * methods use afterwards, so it has to run first on each instance.
 */
package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenerationSource;
import com.valvatia.util.StringUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Portlet Builder IPS Build input coordinator.
 */

public class PortletAdapterCoordinator extends WebAppBaseCoordinator
{
	/**
	 * Display labels read from Messages; each label pairs with the PSREMAP_* stored value of the
	 * same suffix further down.
	 */
	protected static final String PSREMAPVIS_NONE = Messages.getString("PortletAdapterCoordinator.0");
	protected static final String PSREMAPVIS_ENTRIES = Messages.getString("PortletAdapterCoordinator.1");
	protected static final String PSREMAPVIS_SINGLE = Messages.getString("PortletAdapterCoordinator.2");
	protected static final String PSREMAPVIS_CONFIGURE_ENTRIES = Messages.getString("PortletAdapterCoordinator.3");
	protected static final String PSREMAPVIS_CONFIGURE_SINGLE = Messages.getString("PortletAdapterCoordinator.4");
	protected static final String PSREMAPVIS_EDIT_DEFAULTS_ENTRIES = Messages.getString("PortletAdapterCoordinator.EditDefaultsValues");
	protected static final String PSREMAPVIS_EDIT_DEFAULTS_SINGLE =  Messages.getString("PortletAdapterCoordinator.EditDefaultsNames");
 	/**
 	 * Prefix of each dynamic profile-set input name: profile set "Region" becomes the input
 	 * "ProfileSet_Region", and initializeInputs strips the prefix to get the set name back.
 	 */
 	protected static final String FIELD_PROFILESET = "ProfileSet_";
	protected static final String PSREMAP_NONE = "None";
	protected static final String PSREMAP_ENTRIES = "Entries";
	protected static final String PSREMAP_SINGLE = "Single";
	protected static final String PSREMAP_CONFIGURE_ENTRIES = "ConfigureEntries";
	protected static final String PSREMAP_CONFIGURE_SINGLE = "ConfigureSingle";
	protected static final String PSREMAP_EDIT_DEFAULTS_ENTRIES = "EditDefaultsEntries";
	protected static final String PSREMAP_EDIT_DEFAULTS_SINGLE =  "EditDefaultsSingle";
	protected static final String BCOMBOBOX = "com.valvatia.editor.uitools.widgets.BComboBox";
	protected static final String CHECKBOX = "com.valvatia.designer.builders.widgets.CheckBoxWidget";
	/**
	 * Comma-joined combo labels, kept in the same order as PSREMAP_CHOICES so that each label sits
	 * at the same position as its stored value; reordering one list without the other would
	 * mislabel the choices.
	 */
	protected static final String PSREMAPVIS_CHOICES = 
		PSREMAPVIS_NONE + ',' +
		PSREMAPVIS_ENTRIES + ',' +
		PSREMAPVIS_SINGLE + ',' +
		PSREMAPVIS_CONFIGURE_ENTRIES + ',' +
		PSREMAPVIS_CONFIGURE_SINGLE + ','+
		PSREMAPVIS_EDIT_DEFAULTS_ENTRIES + ','+
		PSREMAPVIS_EDIT_DEFAULTS_SINGLE;
	/**
	 * Comma-joined stored values for the combo's listData; setVisibility and the None checks
	 * compare saved inputs against these exact strings.
	 */
	protected static final String PSREMAP_CHOICES = 
		PSREMAP_NONE + ',' +
		PSREMAP_ENTRIES + ',' +
		PSREMAP_SINGLE + ',' +
		PSREMAP_CONFIGURE_ENTRIES + ',' +
		PSREMAP_CONFIGURE_SINGLE + ',' +
		PSREMAP_EDIT_DEFAULTS_ENTRIES + ','+
		PSREMAP_EDIT_DEFAULTS_SINGLE;
	protected static final String CUSTOM_EDIT_PAGE_TYPE = "CustomEditPageType";			// builder input name for type of page (None/Imported/CustomModel)
	protected static final String CUSTOM_EDIT_PAGE_IMPORT_BUILDER_NAME = "EditPage";	// builder input name for imported custom edit page
	protected static final String CUSTOM_EDIT_PAGE_MODEL_BUILDER_NAME = "CustomEditModel";		// builder input name for custom edit model not imported
	public static final String CUSTOM_EDIT_PAGE_IMPORT = "ImportedEditPage";
	public static final String CUSTOM_EDIT_PAGE_MODEL = "CustomEditModel";						// this value should match the action attribute definition on the builder input def
    // We should really have an enumerated type here....
	public static final String CUSTOM_EDIT_PAGE_NOOP = "None"; 			// custom Edit Page NoOp Flag

	protected static final String CUSTOM_EDIT_DEFAULTS_PAGE_TYPE = "CustomEditDefaultsPageType";			// builder input name for type of page (None/Imported/CustomModel)
	protected static final String CUSTOM_EDIT_DEFAULTS_PAGE_IMPORT_BUILDER_NAME = "EditDefaultsPage";	// builder input name for imported custom edit Defaults page
	protected static final String CUSTOM_EDIT_DEFAULTS_PAGE_MODEL_BUILDER_NAME = "CustomEditDefaultsModel";		// builder input name for custom edit model not imported
	public static final String CUSTOM_EDIT_DEFAULTS_PAGE_IMPORT = "ImportedEditDefaultsPage";
	public static final String CUSTOM_EDIT_DEFAULTS_PAGE_MODEL = "CustomEditDefaultsModel";	

    // We should really have an enumerated type here....
	public static final String CUSTOM_EDIT_DEFAULTS_PAGE_NOOP = "None"; 			// custom Edit Defaults Page NoOp Flag
	
	protected static final String CUSTOM_CONFIGURE_PAGE_TYPE = "CustomConfigurePageType";			// builder input name for type of page (None/Imported/CustomModel)
	protected static final String CUSTOM_CONFIGURE_PAGE_IMPORT_BUILDER_NAME = "ConfigurePage";	// builder input name for imported custom configure page
	protected static final String CUSTOM_CONFIGURE_PAGE_MODEL_BUILDER_NAME = "CustomConfigureModel";		// builder input name for custom configure model not imported
	public static final String CUSTOM_CONFIGURE_PAGE_IMPORT = "ImportedConfigurePage";
	public static final String CUSTOM_CONFIGURE_PAGE_MODEL = "CustomConfigureModel";						// this value should match the action attribute definition on the builder input def
    // We should really have an enumerated type here....
	public static final String CUSTOM_CONFIGURE_PAGE_NOOP = "None"; 			// custom Configure Page NoOp Flag
	/**
	 * Looked up by name in initializeInputs; processInputChange compares the changed definition
	 * against these with equals to pick the update method.
	 */
	protected DynamicBuilderInputDefinition customEditPageTypeBI = null;
	protected DynamicBuilderInputDefinition customEditPageImportedPageBI = null;
	protected DynamicBuilderInputDefinition customEditPageCustomModelBI = null;

	protected DynamicBuilderInputDefinition customEditDefaultsPageTypeBI = null;
	protected DynamicBuilderInputDefinition customEditDefaultsPageImportedPageBI = null;
	protected DynamicBuilderInputDefinition customEditDefaultsPageCustomModelBI = null;

	protected DynamicBuilderInputDefinition customConfigurePageTypeBI = null;
	protected DynamicBuilderInputDefinition customConfigurePageImportedPageBI = null;
	protected DynamicBuilderInputDefinition customConfigurePageCustomModelBI = null;

	/**
	 * RequiresConfiguration is shown only while some profile-set input holds ConfigureEntries or
	 * ConfigureSingle.
	 */
	protected static final String REQUIRES_CONFIG_BUILDER_NAME = "RequiresConfiguration";
	protected DynamicBuilderInputDefinition requiresConfigBI = null;

	/**
	 * Builds the profile-set inputs, caches the page-type definitions, drops saved values for
	 * profile sets that no longer exist and sets the initial visibility; the result is null on
	 * both return paths.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		String errorMessage = null;
		// With no input definitions there is nothing to look up, so the method returns before any
		// cached field is set.
		if (builderInputDefs == null)
		{
			return null;
		}

		GenerationSource sourceModel = context.getGenContainer().getGenerationSource();
		// The generation source is the only place the profile-set names come from; the same list
		// is used again below to detect saved inputs for removed sets.
		List profileSetNames = sourceModel.getProfileSetNames();
		Iterator iter = profileSetNames.iterator();
		while (iter.hasNext())
		{
			String psName = (String) iter.next();
			String promptHoverText = StringUtil.printf(Messages.getString("PortletAdapterCoordinator.5"), psName);
			DynamicBuilderInputDefinition dynDef =
				context.addInputDefinition(FIELD_PROFILESET + psName, psName, promptHoverText, 0, 0);
			dynDef.setEditorClassName(BCOMBOBOX, true);
			dynDef.setGroupID("ProfileSets");
			// Not editable, so the user can only choose one of the seven listed values and never
			// type free text.
			dynDef.setArgument("isEditable", "false");
			dynDef.setArgument("listData", PSREMAP_CHOICES);
			dynDef.setArgument("listLabels", PSREMAPVIS_CHOICES);
			dynDef.setArgument("width", "400");
		}

		customEditPageTypeBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_TYPE);
		customEditPageImportedPageBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_IMPORT_BUILDER_NAME);
		customEditPageCustomModelBI = context.findInputDefinition(CUSTOM_EDIT_PAGE_MODEL_BUILDER_NAME);
		
		customEditDefaultsPageTypeBI = context.findInputDefinition(CUSTOM_EDIT_DEFAULTS_PAGE_TYPE);
		customEditDefaultsPageImportedPageBI = context.findInputDefinition(CUSTOM_EDIT_DEFAULTS_PAGE_IMPORT_BUILDER_NAME);
		customEditDefaultsPageCustomModelBI = context.findInputDefinition(CUSTOM_EDIT_DEFAULTS_PAGE_MODEL_BUILDER_NAME);
		
		// Defaults an unset edit-defaults page type to "None", so updateEditDefaultsVisibleInputs
		// takes its else branch and hides both dependent inputs. The edit and configure types get
		// no default, so their update methods leave visibility untouched while those types are
		// null.
		if(customEditDefaultsPageTypeBI.getString() == null)
			customEditDefaultsPageTypeBI.setString("None");
		
		customConfigurePageTypeBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_TYPE);
		customConfigurePageImportedPageBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_IMPORT_BUILDER_NAME);
		customConfigurePageCustomModelBI = context.findInputDefinition(CUSTOM_CONFIGURE_PAGE_MODEL_BUILDER_NAME);

		requiresConfigBI = context.findInputDefinition(REQUIRES_CONFIG_BUILDER_NAME);

		// This second pass walks the saved builder-call values rather than the definitions,
		// because stale profile-set entries exist only there.
		BuilderInputs builderInputs = context.getBuilderCall().getBuilderInputs();
		iter = builderInputs.getIterator();
		while (iter.hasNext())
		{
			String biName = (String) iter.next();
			if (biName.startsWith(FIELD_PROFILESET))
			{
				// For example "ProfileSet_Region" yields "Region", which is then checked against
				// the current profile-set names.
				String psName = biName.substring(FIELD_PROFILESET.length());
				if (!profileSetNames.contains(psName))
				{
					// if it is no longer a profileset, get rid of it
					builderInputs.removeValue(biName);
				}
				else
				{
					// check to see which visibility selected, if any
					String exposeType = builderInputs.getString(biName, null);
					// Any value other than None is passed on, but setVisibility acts only on the
					// two Configure values; a missing value counts as None.
					if (exposeType != null && !exposeType.equals(PSREMAP_NONE))
					{
						setVisibility(exposeType);
					}
				}
			}
		}

		// Runs after the fields above are cached, because each update method reads its page-type
		// definition.
		updateEditVisibleInputs();
		updateEditDefaultsVisibleInputs();
		updateConfigureVisibleInputs();

		return errorMessage;
	}

	/**
	 * Profile-set inputs are matched by name prefix first, since they are created dynamically and
	 * are not among the cached fields. The page-type inputs are matched by identity. The method
	 * returns false for anything else, so those changes are left to other handling.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		String changedName = changed.getName();

		boolean handled;

		if (changedName != null && changedName.startsWith(FIELD_PROFILESET))
		{
			refreshEditConfigVisibility();
			handled = true;
		}
		else if (customEditPageTypeBI.equals(changed))
		{
			updateEditVisibleInputs();
			handled = true;
		}
		else if (customEditDefaultsPageTypeBI.equals(changed))
		{
			updateEditDefaultsVisibleInputs();
			handled = true;
		}
		else if (customConfigurePageTypeBI.equals(changed))
		{
			updateConfigureVisibleInputs();
			handled = true;
		}
		else
		{
			handled = false;
		}

		return handled;
	}


	/**
	 * Hides RequiresConfiguration first and then re-shows it if any saved profile-set value is a
	 * Configure value. Because of this order, clearing the last Configure selection hides the
	 * input. initializeInputs skips the hide step.
	 */
	protected void refreshEditConfigVisibility()
	{
		requiresConfigBI.setVisible(false);

		// check to see which visibility selected, if any
		BuilderInputs builderInputs = context.getBuilderCall().getBuilderInputs();
		Iterator iter = builderInputs.getIterator();
		while (iter.hasNext())
		{
			String biName = (String) iter.next();
			if (biName.startsWith(FIELD_PROFILESET))
			{
				// check to see which visibility selected, if any
				String exposeType = builderInputs.getString(biName, null);
				if (exposeType != null && !exposeType.equals(PSREMAP_NONE))
				{
					setVisibility(exposeType);
				}
			}
		}
	}

	/**
	 * @param exposeType
	 */
	protected void setVisibility(String exposeType)
	{
		if (exposeType.equals(PSREMAP_CONFIGURE_ENTRIES) || exposeType.equals(PSREMAP_CONFIGURE_SINGLE))
		{
			requiresConfigBI.setVisible(true);
		}
	}



	/**
	 * The new instance starts with every cached definition null, so initializeInputs must run on
	 * it before input changes are processed.
	 */
	public Object newInstance()
	{
		return new PortletAdapterCoordinator();
	}

	/**
	 * Imported shows the imported-page input, CustomEditModel shows the custom-model input, and
	 * any other value such as "None" hides both; a null type leaves both as they are.
	 */
	protected void updateEditVisibleInputs()
	{
		String customEditPageType = customEditPageTypeBI.getString();
		if (customEditPageType != null)
		{
			if (customEditPageType.equals(CUSTOM_EDIT_PAGE_IMPORT))
			{
				customEditPageImportedPageBI.setVisible(true);
				customEditPageCustomModelBI.setVisible(false);
			}
			else if (customEditPageType.equals(CUSTOM_EDIT_PAGE_MODEL))
			{
				customEditPageImportedPageBI.setVisible(false);
				customEditPageCustomModelBI.setVisible(true);
			}
			else
			{
				customEditPageImportedPageBI.setVisible(false);
				customEditPageCustomModelBI.setVisible(false);
			}
		}
	}

	/**
	 * Applies the same three-way rule to the edit-defaults inputs; initializeInputs has already
	 * replaced a null type with "None".
	 */
	protected void updateEditDefaultsVisibleInputs()
	{
		String customEditDefaultPageType = customEditDefaultsPageTypeBI.getString();
		if (customEditDefaultPageType != null)
		{
			if (customEditDefaultPageType.equals(CUSTOM_EDIT_DEFAULTS_PAGE_IMPORT))
			{
				customEditDefaultsPageImportedPageBI.setVisible(true);
				customEditDefaultsPageCustomModelBI.setVisible(false);
			}
			else if (customEditDefaultPageType.equals(CUSTOM_EDIT_DEFAULTS_PAGE_MODEL))
			{
				customEditDefaultsPageImportedPageBI.setVisible(false);
				customEditDefaultsPageCustomModelBI.setVisible(true);
			}
			else
			{
				customEditDefaultsPageImportedPageBI.setVisible(false);
				customEditDefaultsPageCustomModelBI.setVisible(false);
			}
		}
	}
	
	/**
	 * Applies the same three-way rule to the configure inputs, again doing nothing while the type
	 * is null.
	 */
	protected void updateConfigureVisibleInputs()
	{
		String customConfigurePageType = customConfigurePageTypeBI.getString();
		if (customConfigurePageType != null)
		{
			if (customConfigurePageType.equals(CUSTOM_CONFIGURE_PAGE_IMPORT))
			{
				customConfigurePageImportedPageBI.setVisible(true);
				customConfigurePageCustomModelBI.setVisible(false);
			}
			else if (customConfigurePageType.equals(CUSTOM_CONFIGURE_PAGE_MODEL))
			{
				customConfigurePageImportedPageBI.setVisible(false);
				customConfigurePageCustomModelBI.setVisible(true);
			}
			else
			{
				customConfigurePageImportedPageBI.setVisible(false);
				customConfigurePageCustomModelBI.setVisible(false);
			}
		}
	}
}
