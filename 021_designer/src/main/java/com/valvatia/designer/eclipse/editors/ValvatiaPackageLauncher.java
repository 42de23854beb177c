/*
 * Opens the Swing package manager for a package file. The path variant maps a file system location
 * to a workspace file and passes it on. The file variant sets the system look and feel, prepares
 * the project's configuration properties, builds an AppFrame on a hidden JFrame, centers it within
 * the screen, shows it in install mode, and then creates a PackageManagerHandler for it.
 */
package com.valvatia.designer.eclipse.editors;

import com.valvatia.designer.eclipse.actions.EclipsePackmanHelpAction;
import com.valvatia.designer.eclipse.actions.PackageManagerHandler;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.packaging.ui.AppFrame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;

/**
 * Class to handle launching the Package Manager when a Package file is double-clicked or opened
 * 
 * @see "org.eclipse.ui.EditorLauncher"
 */
public class ValvatiaPackageLauncher implements IEditorLauncher {

	/**
	 * @see IEditorLauncher#open
	 */
	public void open(IPath path) {
		IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		// getFileForLocation gives null for a location outside the workspace, and then nothing is
		// opened.
		IFile wsFile = wsRoot.getFileForLocation(path);
		if (wsFile != null) {
			open(wsFile);
		}
	}
	/**
	 * @see IEditorLauncher#open
	 */
	public void open(IFile file) {
	    try {
	    	// If the system look and feel cannot be set, the failure is ignored and Swing keeps
	    	// its current look and feel.
	    	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (Exception e) {}

        // The project's properties are prepared before the package manager frame is built.
        ConfigurationProperties.getInstance().realizePropertiesForProject(file.getProject());
        
		JFrame frame = new JFrame();
		frame.setTitle(Messages.getString("ValvatiaPackageLauncher.Package_Manager_1")); //$NON-NLS-1$
		frame.setVisible(false);
		AppFrame appframe = AppFrame.getAppFrame(frame);
		appframe.setPackmanHelpAction(new EclipsePackmanHelpAction(appframe));

	    // Deal with center if appframe is bigger than screen.
	    final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Dimension frameSize = appframe.getSize();

	    // The frame size is limited to the screen size for the centering math. A 1200 pixel tall
	    // frame on a 900 pixel screen counts as 900 tall, so y is 0 and not negative.
	    if (frameSize.height > screenSize.height) {
	      frameSize.height = screenSize.height;
	    }

	    if (frameSize.width > screenSize.width) {
	      frameSize.width = screenSize.width;
	    }

	    // Centers the frame; a 800 pixel wide frame on a 1920 pixel screen gets x = (1920 - 800) /
	    // 2 = 560.
	    appframe.setLocation((screenSize.width - frameSize.width) / 2,
	        (screenSize.height - frameSize.height) / 2);

	    File pkgFile = new File(file.getLocation().toString());

	    // If the file exists on disk it is handed to install mode; otherwise install mode opens
	    // without a file.
	    if (pkgFile.exists()) {
		    appframe.setVisibleInInstallMode(true, pkgFile);
	    } else {
		    appframe.setVisibleInInstallMode(true);
	    }
	    
  		// The handler is created with the frame and is not kept in a variable here.
  		new PackageManagerHandler(appframe);
  		
	} // end of "open"
} // end of class "ValvatiaPackageLauncher"
