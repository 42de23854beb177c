/*
 * Holds the string identifiers that the designer plug-in shares: nature, editor, view, wizard,
 * perspective, marker-type and context-menu IDs, along with a few display names and property keys.
 * Interface fields are implicitly public static final. Each one is a compile-time constant,
 * including the concatenated one, so the compiler inlines it into the code that reads it, and
 * changing a value means recompiling that code.
 */
package com.valvatia.designer;

public interface IUIEclipseConstants {
	/**
	 * PLUGIN_ID is also the prefix of both UI marker types below, but those strings are written
	 * out in full and do not follow a change here.
	 */
	String PLUGIN_ID = "com.valvatia.designer.ui";
	/**
	 * Built from PLUGIN_ID, giving "com.valvatia.designer.ui.nature"; it follows any change to
	 * PLUGIN_ID.
	 */
	String  UI_NATURE_ID = PLUGIN_ID+".nature";
	String  WEBAPP_NATURE_ID = "com.valvatia.designer.webapp.nature";
	String  DOC_PLUGIN_ID ="com.valvatia.designer.doc";
	String  WAR_NAME ="wpf.war";
	String PROFILE_SET_EDITOR_ID = "com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor";
	String MARKER_TYPE_BUILDER_ERR = "com.valvatia.designer.ui.buildermarker";
	String MARKER_TYPE_GENERATION_ERR = "com.valvatia.designer.ui.generationerror";
	String MARKER_MODEL = "com.valvatia.designer.builder.model";
	String MARKER_BUILDER = "com.valvatia.designer.builder.buildercall";
	/**
	 * Unlike the UI marker types, this one sits under the same webapp prefix as WEBAPP_NATURE_ID.
	 */
	String MARKER_TYPE_GENERAL_ERR = "com.valvatia.designer.webapp.error";
	String BUILDER_LIST_CONTEXT_MENU_ID = "com.valvatia.designer.eclipse.editors.builderList.popupMenu";
	String PROFILE_NAVIGATOR_CONTEXT_MENU = "com.valvatia.designer.eclipse.views.profilesetNavigator.popupMenu";
	String MODEL_PERSPECTIVE_ID="com.valvatia.designer.model.ModelPerspective";
	String ID_APPLIED_PROFILE_VIEW ="com.valvatia.designer.views.models.AppliedProfiles";
	String ID_NEW_MODEL_WIZARD = "com.valvatia.designer.eclipse.wizards.NewModelWizard";
	String ID_NEW_PROFILE_SET_WIZARD = "com.valvatia.designer.eclipse.wizards.NewProfileset";
	String ID_NEW_WEBAPP_PROJECT = "com.valvatia.designer.webapp.wizards.webapp";
	String PROFILE_SET_PERSPECTIVE_ID = "com.valvatia.designer.profiles.ProfileSetPerspective";
	String RESOURCE_LOG_VIEW_ID = "com.valvatia.designer.eclipse.views.resourcelog";
	String PROFILESET_NAVIGATOR_VIEW_ID = "com.valvatia.designer.views.profileset.navigator";
	String COMPANY_NAME = "ExampleCo";
	String PRODUCT_NAME = "ExampleCo";
	String ID_MODEL_EDITOR = "com.valvatia.designer.eclipse.editors.ModelEditor";
	
	/**
	 * Property keys use the shorter "valvatia.designer." prefix, unlike the "com."-prefixed
	 * identifiers above.
	 */
	String PROP_APP_CONTEXT = "valvatia.designer.serverAppContext";
	String PROP_SERVER_HOST_NAME = "valvatia.designer.serverHostName";
	String PROP_SERVER_PORT = "valvatia.designer.serverPort";
}
