/*
 * Opens the Swing package manager in install mode for the selected open project, positioned and
 * wired for help the same way as the create action. Once installation reports back,
 * PackageManagerHandler refreshes the whole workspace and the profile set navigator view. The
 * action is always enabled, and any Throwable is reported through DesignerContext.
 */
package com.valvatia.designer.eclipse.actions;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.packaging.ui.AppFrame;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 *  Defines the action for installing a package
 */
public class InstallPackage extends AbstractAdaptableProjectAction {

	public void run(IAction action) {
		try {
			IProject project = getCurrentProject();
			if (project != null && currentSelection instanceof IStructuredSelection) {
				// Configuration properties are realized for the selected project before any Swing
				// UI is built.
				ConfigurationProperties.getInstance().realizePropertiesForProject(project);
				
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				JFrame frame = new JFrame();

				frame.setTitle(Messages.getString("CreatePackage.Package_Manager")); //$NON-NLS-1$
				frame.setVisible(false);
				
				AppFrame appFrame = AppFrame.getAppFrame(frame);
		
				// all we really need here is code to position the dialog box
				// within the screen.
				Toolkit t = Toolkit.getDefaultToolkit();
				Dimension screen_size = t.getScreenSize();
		
				Dimension dim = appFrame.getSize();
				if (dim.height > screen_size.height)
					dim.height = screen_size.height;
				if (dim.width > screen_size.width)
					dim.width = screen_size.width;
		
				// Example: a 1920x1080 screen and an 800x600 frame place the frame at (560, 240).
				appFrame.setLocation((screen_size.width - dim.width) / 2, (screen_size.height - dim.height) / 2);

				appFrame.setPackmanHelpAction(new EclipsePackmanHelpAction(appFrame));
				appFrame.setVisibleInInstallMode(true);

				// Here the handler is attached after setVisibleInInstallMode returns, the reverse
				// of the create action's order.
				new PackageManagerHandler(appFrame);
			}
		} catch (Throwable e) {
			DesignerContext.getInstance().handleException(Messages.getString("InstallPackage.Problem_opening_Package_Manager_1"), e);
		}
	}

	protected boolean isEnabled(IProject project) {
		return true;
	}

}
