/*
 * Builds the initial arrangement of a workbench perspective. On the left is a navigator and the
 * Java package explorer above an outline. A bottom folder holds problems, tasks and applied
 * profiles. The layout also gets action sets, new-wizard shortcuts and show-view shortcuts. Views
 * that might not be installed are first checked against the workbench view registry through
 * isViewAvailable, so the same factory works whether or not the Project Explorer or the registry
 * view is present. The class holds no state between calls to createInitialLayout.
 */
package com.valvatia.designer.eclipse.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

public class ModelPerspective implements IPerspectiveFactory {
	public static final String ID_JDT_DEBUG_ACTION_SET = "org.eclipse.jdt.debug.ui.JDTDebugActionSet"; //$NON-NLS-1$
	public static final String ID_LAUNCH_ACTION_SET = "org.eclipse.debug.ui.launchActionSet"; //$NON-NLS-1$
	public static final String ID_JDT_NEW_PROJECT = "org.eclipse.jdt.ui.wizards.NewProjectCreationWizard"; //$NON-NLS-1$
	public static final String ID_JDT_NEW_CLASS = "org.eclipse.jdt.ui.wizards.NewClassCreationWizard"; //$NON-NLS-1$
	public static final String ID_JDT_NEW_INTERFACE = "org.eclipse.jdt.ui.wizards.NewInterfaceCreationWizard"; //$NON-NLS-1$
	
	public static final String ID_UI_PROBLEM_VIEW = "org.eclipse.ui.views.ProblemView"; //$NON-NLS-1$
	
	static final String PROJECTEXPLORER = "org.eclipse.ui.navigator.ProjectExplorer"; //$NON-NLS-1$
	/**
	 * Used only as a placeholder and show-view shortcut, and only when the Project Explorer is
	 * registered.
	 */
	static final String FACTORYNAVIGATOR = "com.valvatia.designer.eclipse.navigator.view"; //$NON-NLS-1$
	
	/**
	 * Bare id with no plugin prefix; the view is added only if a view with exactly this id is
	 * registered.
	 */
	static final String ID_WSRR_PLUGIN_VIEW = "ServiceRegistryView";
	
	/**
	 * Queries the view registry on every call; createInitialLayout calls it twice, once for the
	 * left folder and once for the shortcut list.
	 */
	public static boolean isProjectExplorerAvailable() {
		return isViewAvailable(PROJECTEXPLORER);
	}
	
	public void createInitialLayout(IPageLayout layout) {
		
		// Id of the editor area, the reference part for the left and bottom folders; with LEFT at
		// 0.25 the left folder takes a quarter of the editor area's width.
		String editorArea = layout.getEditorArea();
		//------------------------------
		
		// Left
		IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, (float) 0.25, editorArea); //$NON-NLS-1$
		
		// When the Project Explorer is present, the two navigators get placeholders so that
		// opening them later docks them in this folder. Otherwise the Resource Navigator is the
		// visible view.
		if (isProjectExplorerAvailable()) {
			topLeft.addView(PROJECTEXPLORER);
			topLeft.addPlaceholder(FACTORYNAVIGATOR);
			topLeft.addPlaceholder(IPageLayout.ID_RES_NAV);
		}
		else {
			topLeft.addView(IPageLayout.ID_RES_NAV);
		}
		topLeft.addView("org.eclipse.jdt.ui.PackageExplorer"); //$NON-NLS-1$
		
		// Placed relative to the folder id topLeft, so topLeft must already exist; ratio 0.5
		// splits the left column's height evenly between the two folders.
		IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, (float) 0.5, "topLeft"); //$NON-NLS-1$ //$NON-NLS-2$
		bottomLeft.addView(IPageLayout.ID_OUTLINE);

		//------------------------------
		
		// Bottom
		IFolderLayout bottomLayout = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.66, editorArea); //$NON-NLS-1$
		// The bottom folder was split off the editor area at 0.66, leaving the editor about two
		// thirds of the height and this folder about one third.
		bottomLayout.addView(ID_UI_PROBLEM_VIEW);
		bottomLayout.addView(IPageLayout.ID_TASK_LIST);
		bottomLayout.addView("com.valvatia.designer.views.models.AppliedProfiles"); //$NON-NLS-1$
		// Guarded so the layout never adds the registry view when no view with that id is
		// registered.
		if (isViewAvailable(ID_WSRR_PLUGIN_VIEW))
			bottomLayout.addView(ID_WSRR_PLUGIN_VIEW);
		
		//------------------------------
		
		layout.addActionSet(ID_JDT_DEBUG_ACTION_SET);
		layout.addActionSet(ID_LAUNCH_ACTION_SET);
		layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.jdt.ui.CodingActionSet"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.jdt.ui.SearchActionSet"); //$NON-NLS-1$
		
		layout.addNewWizardShortcut("com.valvatia.designer.webapp.wizards.webapp"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.valvatia.designer.eclipse.wizards.NewModelWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.valvatia.designer.eclipse.wizards.NewProfileset"); //$NON-NLS-1$
		layout.addNewWizardShortcut(ID_JDT_NEW_PROJECT);
		layout.addNewWizardShortcut(ID_JDT_NEW_CLASS);
		layout.addNewWizardShortcut(ID_JDT_NEW_INTERFACE);
		
		//------------------------------
		
		layout.addShowViewShortcut("com.valvatia.designer.views.models.AppliedProfiles"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.valvatia.designer.eclipse.views.resourcelog");
		if (isProjectExplorerAvailable()) {
			layout.addShowViewShortcut(FACTORYNAVIGATOR);
		}
		
		//------------------------------

	}
	
	/**
	 * Returns false when the registry has no descriptor for viewId, or when the running workbench
	 * lacks find and throws NoSuchMethodError. It returns true only after find returns a
	 * descriptor.
	 */
	static boolean isViewAvailable(String viewId) {
		try {
			final IViewDescriptor findView = PlatformUI.getWorkbench().getViewRegistry().find(viewId);
			if (findView == null)
					return false;
		} catch (NoSuchMethodError nsme) {
			// viewRegistry.find may not be implemented by the running workbench
			return false;
		}
		return true;
	}
}
