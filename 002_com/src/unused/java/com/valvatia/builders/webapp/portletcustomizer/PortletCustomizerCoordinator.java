/*
 * Rebuilds a portlet customizer's builder inputs whenever the selected model, the profile set
 * choice or a refresh request changes. A change flows from processInputChange through
 * handleInputChange to buildInputMappings, which may first regenerate the "ProfileSets" input from
 * the target model's portlet info and then rewrites the "PageInputMappings" XML from it.
 * getPortletInfo() reloads the portlet info and stores it in the portletInfo field, and getMode(),
 * buildDefaultProfileInfo and isExplicit read that field only after such a call. Warnings are
 * written both to a hidden "_Message" input and to the label of a "_Warnings" input.
 */
package com.valvatia.builders.webapp.portletcustomizer;

import com.valvatia.builders.webapp.adapters.PortletInfo;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PortletCustomizerCoordinator	extends WebAppBaseCoordinator {
	/**
	 * These are bit flags combined with OR in getMode(), so MODE_BOTH is 1 | 2 = 3, and a mode is
	 * tested with a bitwise AND against MODE_CONFIG or MODE_EDIT.
	 */
	private static int MODE_NEITHER = 0;
	private static int MODE_CONFIG = 1;
	private static int MODE_EDIT = 2;
	private static int MODE_BOTH = MODE_CONFIG | MODE_EDIT;
	/**
	 * Overwritten on every getPortletInfo() call, including with null when no model name is set.
	 */
	private PortletInfo portletInfo = null;
	
	/**
	 * Initializes the inputs by delegating to the base coordinator.
	 * @param isNewBuilderCall
	 * @return the result of the base coordinator's initialization
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		return super.initializeInputs( isNewBuilderCall );
	}

	/**
	 * Handle an input change by rebuilding the profile set and input mappings
	 * when needed. Any failure is reported as a builder call error.
	 *
	 * @param id the definition of the input that changed.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition id) {
		// Any throwable, runtime ones included, becomes a builder call message, and the change is
		// still reported as handled by returning true.
		try {
			return handleInputChange(id);
		}
		catch (Throwable ex) {
			addError(ex.getMessage());
			return true;
		}
	}

	private boolean handleInputChange(DynamicBuilderInputDefinition id) throws Exception {
		if (id == null) {
			return false;
		}
		// A refresh passes newProfile as true, which leaves the current ProfileSets input
		// untouched, and keepExisting as true, so only entries not yet present are added.
		if (id.getName().equals( "RefreshInputMappings")) {
			buildInputMappings( true, true );
			return true;
		}
		boolean newModel = "ModelName".equals( id.getName() );
		if ( newModel ) {
			String modelName = id.getString();
			if (modelName != null && modelName.length() > 0) {
				// This only shows or clears warnings; the mapping rebuild below still runs for any
				// model change.
				checkPortletInfo( getPortletInfo(), modelName );
			}
		}
		boolean newProfile = "ProfileSets".equals( id.getName() );
		if (!newModel && !newProfile ) {
			return false;
		}
		
		// For a model change newProfile is false, so ProfileSets is first regenerated from the
		// portlet adapter defaults; for a ProfileSets change the user's edit is kept and the
		// mappings are built from scratch.
		buildInputMappings( newProfile, false );
		return true;
	}

	private void buildInputMappings( boolean newProfile, boolean keepExisting ) throws Exception {
		DynamicBuilderInputDefinition bi = context.findInputDefinition( "ModelName" );
		String modelName = "";
		if ( bi != null ) {
			modelName = bi.getString();
		}

		// Build default profile mapping based on setting in portlet adapter
		if ( !newProfile ) {
			buildDefaultProfileInfo( modelName );
		}
		List profileSets = getProfileSetNames( "values" );
		List valueInfo = new ArrayList();
		// With no model name there are no value entries, and only the explicit profile selectors
		// are built.
		if ( modelName != null && modelName.length() != 0 ) {
			valueInfo = PortletCustomizerBuilder.getProfileValueInfo( modelName, profileSets );
		}
		bi = context.findInputDefinition( "PageInputMappings" );
		IXml mappings = null;
		// With keepExisting the current XML is edited in place; otherwise a fresh "Mappings" root
		// replaces it entirely.
		if ( keepExisting && bi.getXml() != null ) {
			mappings = bi.getXml();
		}
		else {
			mappings = XmlUtil.create( "Mappings" );
		}
		
		for ( Iterator i = valueInfo.iterator() ; i.hasNext(); ) {
			PortletCustomizerBuilder.ProfileValueInfo info = (PortletCustomizerBuilder.ProfileValueInfo) i.next();
			IXml mapping = lookupMapping( mappings, info.getFullName() );
			// Entries are matched on their Input text: when keeping, a match is left as it is, and
			// otherwise a match is overwritten rather than duplicated.
			if ( mapping != null && keepExisting ) {
				continue;
			}
			if ( mapping == null ) {
				mapping = mappings.addChildElement( "Mapping" );
			}
			mapping.setText( "Input", info.getFullName() );
			mapping.setText( "UserVisibleInput", info.getName() + " (" + info.getProfileSetName() + ")" );
			mapping.setText( "Page", "1" );
			mapping.setText( "DefaultValue", info.getValue() );
			mapping.setText( "Prompt", info.getPrompt() );
			mapping.setText( "UIType", info.getUIType() );
			mapping.setText( "ExtraData", info.getUIExtraData() );
		}			
		
		profileSets = getProfileSetNames( "profile" );
		for ( Iterator i = profileSets.iterator(); i.hasNext(); ) {
			String profileSetName = (String) i.next();
			// For example, the profile set "a.b" gives setName "a_b" and the input
			// "_explicit_profile_a_b", a Select whose default is "Default".
			String setName = profileSetName.replace( '.', '_' );
			String fullName = "_explicit_profile_" + setName;
			IXml mapping = lookupMapping( mappings, fullName );
			if ( mapping != null && keepExisting ) {
				continue;
			}
			if ( mapping == null ) {
				mapping = mappings.addChildElement( "Mapping" );
			}
			mapping.setText( "UserVisibleInput", setName + " selector" );
			mapping.setText( "Input", fullName );
			mapping.setText( "Page", "1" );
			mapping.setText( "DefaultValue", "Default" );
			mapping.setText( "Prompt", "Profile for " + setName );
			mapping.setText( "UIType", "Select" );
			String profiles = PortletCustomizerBuilder.getProfilesForProfileSet( profileSetName );
			mapping.setText( "ExtraData", profiles );
		}

		// bi still holds the PageInputMappings definition fetched above.
		bi.setXml( mappings );	
	}
	
	private void buildDefaultProfileInfo( String modelName ) {
		List valueProfileSets = new ArrayList();
		List explicitProfileSets = new ArrayList();
		
		// getMode() refreshes portletInfo, so the field is non-null whenever the edit or configure
		// bit is set below.
		int mode =	getMode();
		// When the model is neither the edit nor the configure model, every profile set of the
		// model is handled by value and none explicitly.
		if ( mode == MODE_NEITHER ) {
			valueProfileSets = PortletCustomizerBuilder.getProfileSetNames( modelName );
		}
		if ( (mode & MODE_CONFIG) != 0 ) {
			Collection sets = portletInfo.getRemappedConfigureProfileSets();
			addProfileSetNames( valueProfileSets, sets );
			sets = portletInfo.getExplicitConfigureProfileSets();
			addProfileSetNames( explicitProfileSets, sets );
		}
		if ( ( mode & MODE_EDIT) != 0 ) {
			Collection sets = portletInfo.getRemappedProfileSets();
			addProfileSetNames( valueProfileSets, sets );

			sets = portletInfo.getExplicitProfileSets();
			addProfileSetNames( explicitProfileSets, sets );
		}
		// Value sets are written before explicit ones; getProfileSetNames later separates them
		// again by their Handling text.
		IXml mappings = XmlUtil.create( "ProfileSets" );
		
		for ( Iterator i = valueProfileSets.iterator(); i.hasNext(); ) {
			IXml mapping = mappings.addChildElement( "ProfileSet" );
			String profileSetName = (String) i.next();
			mapping.setText( "Name", profileSetName );
			mapping.setText( "Handling", "values" );
		}
		
		for ( Iterator i = explicitProfileSets.iterator(); i.hasNext(); ) {
			IXml mapping = mappings.addChildElement( "ProfileSet" );
			String profileSetName = (String) i.next();
			mapping.setText( "Name", profileSetName );
			mapping.setText( "Handling", "profile" );
		}
		
		DynamicBuilderInputDefinition bi = context.findInputDefinition( "ProfileSets" );
		bi.setXml( mappings );
	}
	
	private List getProfileSetNames( String handling ) {
		List names = new ArrayList();
		DynamicBuilderInputDefinition bi = context.findInputDefinition( "ProfileSets" );
		IXml mappings = bi.getXml();
		// Names are collected in document order from each child whose Handling text equals the
		// given handling.
		for ( IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement() ) {
			if ( handling.equals( mapping.getText( "Handling" ) ) ) {
				names.add( mapping.getText( "Name" ) );
			}
		}
		return names;
	}
	
	protected void addError( String msg ) {
		// Messages are added at level 1, the same path used for throwables caught in
		// processInputChange.
		context.getBuilderCall().addMessage( 1, msg );		
	}

	protected void showWarningMessage( String msg ) {
		warn( msg );
		DynamicBuilderInputDefinition bi = context.findInputDefinition( "_Warnings" );
		if ( bi != null ) {
			// A null or empty message hides the _Warnings input instead of showing an empty label.
			if ( msg != null && msg.length() > 0 ) {
				bi.setVisible( true );
				bi.setArgument( "label", msg );
			}
			else {
				bi.setVisible( false );
			}
		}		
	}

	private void checkPortletInfo( PortletInfo pi, String modelName ) {
		String msg = null;
		// An empty model name clears both warning outputs and skips the adapter checks.
		if ( modelName == null || modelName.length() == 0 ) {
			showWarningMessage( null );
			return;
		}
		if ( pi == null ) {
			msg = "Warning: " + modelName + " does not contain a WPS Portlet Adapter builder.";
		}
		else if ( !isEditModel( pi ) && !isConfigModel( pi ) ) {
			msg = "Warning: " + modelName
				+ " does not declare this model as its custom edit or configure model in its WPS Portlet Adapter builder call.";
		}
		else if ( isEditModel( pi ) && isConfigModel( pi ) ) {
			msg = "Warning: please specify separate configure and edit models in " + modelName + "'s WPS Portlet Adapter builder call.";

		}
		// When none of the three cases applies msg stays null, which clears any earlier warning.
		showWarningMessage(msg);
	}

	private boolean isExplicit( String profileSetName ) {
		if ( getPortletInfo() == null ) {
			return false;
		}
		// Only the edit-mode explicit profile sets are compared here, not the configure ones.
		Collection profiles = portletInfo.getExplicitProfileSets();
		if ( profiles == null ) {
			return false;
		}
		for ( Iterator i = profiles.iterator(); i.hasNext(); ) {
			ProfileSet profileSet = (ProfileSet) i.next();
			if ( profileSetName.equals( profileSet.getName() ) ) {
				return true;
			}
		}
		return false;
	}
	
	private void updateMode( PortletInfo pi ) {
		DynamicBuilderInputDefinition bi = context.findInputDefinition( "Type" );
		String thisModel = getModelName();
		String editModel = "";
		String configureModel = "";
		if ( pi != null ) {
			editModel = pi.getCustomEditPageModel();
			configureModel = pi.getCustomConfigurePageModel();
		}
		// Both flags can be true when the adapter names this model for edit and for configure,
		// which yields "Both".
		boolean isEdit = thisModel.equals( editModel );
		boolean isConfig = thisModel.equals( configureModel );
		if ( isEdit && isConfig ) {
			bi.setString( "Both");			
		}
		else if ( isEdit ) {
			bi.setString( "Edit");
		}
		else if ( isConfig ) {
			bi.setString( "Configure");
		}
		else {
			bi.setString( "" );
		}
	}	
	
	private PortletInfo getPortletInfo() {
		DynamicBuilderInputDefinition bi = context.findInputDefinition( "ModelName" );
		String modelName = "";
		if ( bi != null ) {
			modelName = bi.getString();
		}

		// A missing or empty ModelName input resets the cached portlet info to null.
		if ( modelName == null || modelName.length() <= 0 ) {
			portletInfo = null;
		}
		else {
			portletInfo = PortletCustomizerBuilder.getPortletInfo( modelName );
		}
		return portletInfo;
	}
	
	private String getModelName() {
		// This is the current model's ID, compared with the adapter's custom edit and configure
		// model names.
		return context.getGenContainer().getGenerationSource().getModelID();
	}
	
	private int getMode() {
		int mode = MODE_NEITHER;
		if ( getPortletInfo() == null ) {
			return MODE_NEITHER;
		}
		// Both bits may be set, giving MODE_BOTH.
		if ( isEditModel( portletInfo) ) {
			mode |= MODE_EDIT;
		}
		if ( isConfigModel( portletInfo ) ) {
			mode |= MODE_CONFIG;
		}
		return mode;
	}
	
	private boolean isConfigModel( PortletInfo pi ) {
		// A null configure model name in pi compares unequal, so the result is false.
		return getModelName().equals( pi.getCustomConfigurePageModel() );		
	}

	private boolean isEditModel( PortletInfo pi ) {
		return getModelName().equals( pi.getCustomEditPageModel() );
		
	}
	
	private void addProfileSetNames( List names, Collection profileSets ) {
		// Names are appended in collection order and duplicates are kept.
		for ( Iterator i = profileSets.iterator(); i.hasNext(); ) {
			ProfileSet profileSet = (ProfileSet) i.next();
			names.add( profileSet.getName() );
		}
	}
	
	private void warn(String msg) {
		DynamicBuilderInputDefinition def = null;
		def = context.findInputDefinition( "_Message" );
		
		// An empty or null message clears and removes an existing _Message input; when none exists
		// it returns without creating one.
		if ( def != null && ( msg == null || msg.length() == 0 )  ) {
			def.setString( "" );
			context.removeInputDefinition( "_Message" );
			return;
		}
		if ( msg == null || msg.length() == 0 ) {
			return;
		}
		if ( def == null ) {
			// The _Message input is created on first use and kept hidden; it only carries the
			// text.
			def = context.addInputDefinition( "_Message", "", "_Message", 0, 0 );
		}
		def.setVisible( false );
		def.setString( msg );
	}
	
	private IXml lookupMapping( IXml mappings, String input ) {
		if ( mappings == null || input == null ) {
			return null;
		}
		// Returns the first Mapping child whose Input text equals input, so with duplicates the
		// later entries are never found.
		for ( IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement() ) {
			String name = mapping.getText( "Input" );
			if ( input.equals( name ) ) {
				return mapping;
			}
		}
		return null;
	}
}
