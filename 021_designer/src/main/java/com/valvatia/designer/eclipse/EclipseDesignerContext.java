/*
 * Supplies the designer's Eclipse-side services. On construction it registers itself as the
 * Dialogs provider. It then answers calls for error reporting, logging, help and debug lookups,
 * file, input and message dialogs, and saving the user's builder palette XML in the plugin state
 * directory. Static helpers map configured filesystem locations for models and profiles onto
 * workspace containers, falling back to a folder of the current project when the workspace cannot
 * resolve the location directly. Other static helpers request a portal server initialization page,
 * refresh one workspace file, save dirty profile set editors and recover obscured password values.
 */
package com.valvatia.designer.eclipse;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.dialogs.ListInputDialog;
import com.valvatia.designer.eclipse.editors.profiles.ProfileSetEditor;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.util.Dialogs;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class EclipseDesignerContext extends DesignerContext implements Dialogs.DialogProvider {
	/**
	 * Preferred key for the models location; VALVATIA_MODELS_DIRECTORY is read only when this key
	 * is unset or empty.
	 */
	public static final String VALVATIA_DESIGNER_MODELS_DIRECTORY =
		"valvatia.designer.location.models.path";
	private static final String VALVATIA_MODELS_DIRECTORY = "valvatia.location.models.path";
	private static final String VALVATIA_PROFILES_DIRECTORY =
		"valvatia.profiles.storage.file.dir";
	/**
	 * The leading slash lets the name be appended directly to the state location's OS path string.
	 */
	private static final String BUILDER_PALETTE_DATA_FILENAME = "/BuilderPaletteData.xml";

	public EclipseDesignerContext() {
		// Each new instance registers itself with Dialogs as the provider for dialog requests.
		Dialogs.setDialogProvider(this);
	}
	/**
	 * Returns null when neither key is set or the location maps to no container. Only the first
	 * entry of a semicolon-separated value is used, so 'C:\ws\proj\models;D:\x' becomes
	 * 'C:/ws/proj/models'. Because the split requires iSemicolon > 0, a value that starts with ';'
	 * is kept whole.
	 */
	public static IContainer getValvatiaModelsContainer() {
		IContainer modelsContainer = null;
		String bsModelDir =
			BSConfig.getProperty(VALVATIA_DESIGNER_MODELS_DIRECTORY);
		if (bsModelDir == null || bsModelDir.length() == 0)
			bsModelDir = BSConfig.getProperty(VALVATIA_MODELS_DIRECTORY);
		if (bsModelDir != null && bsModelDir.length() > 0) {
			IWorkspaceRoot workspaceRoot =
				ResourcesPlugin.getWorkspace().getRoot();
			int iSemicolon = bsModelDir.indexOf(';');
			if (iSemicolon > 0) {
				bsModelDir = bsModelDir.substring(0, iSemicolon);
			}
			bsModelDir = bsModelDir.replace('\\', '/');
			IPath modelpath = new Path(bsModelDir);
			modelsContainer =
				workspaceRoot.getContainerForLocation(modelpath);

			if (modelsContainer == null) {
				// If the models folder lies inside the current project,
				// resolve it as a folder of that project.
				IProject currentProject =
					ConfigurationProperties.getInstance().getCurrentProject();
				if (currentProject != null) {
					String curProj =
						((IResource) currentProject).getLocation().toOSString();
					// Eclipse wants "/" chars
					curProj = curProj.replace('\\', '/');
					String bsModelDirUpper = bsModelDir.toUpperCase();
					String curProjUpper = curProj.toUpperCase();
					// Matching ignores case and needs a '/' right after the project prefix, so a
					// sibling such as '/ws/proj2/models' does not match project '/ws/proj'. The
					// inequality and startsWith checks ensure bsModelDir is longer than curProj,
					// so charAt stays in range.
					if (!bsModelDirUpper.equals(curProjUpper)
						&& bsModelDirUpper.startsWith(curProjUpper)
						&& bsModelDirUpper.charAt(curProjUpper.length()) == '/') {
						// Keeps the leading slash: project 'C:/ws/proj' and value
						// 'c:/ws/proj/models' give '/models', which becomes a project-relative
						// folder handle whether or not it exists.
						bsModelDir = bsModelDir.substring(curProj.length());
						modelsContainer = currentProject.getFolder(bsModelDir);
					}
				}
			}
		}
		return modelsContainer;
	}

	public static String getDesignerDocPluginID() {
		return "com.valvatia.designer.doc"; //$NON-NLS-1$
	}

	/**
	 * Unlike the models lookup, this method does no semicolon splitting and no slash
	 * normalization. If the workspace cannot resolve the location, it drops as many leading
	 * characters as the project's OS location has. The rest is appended to the project's full
	 * path. For example, location '/home/ws/proj' with full path '/proj' and value
	 * '/home/ws/proj/profiles' gives '/proj/profiles'. Only the lengths are compared, not the
	 * characters. It returns null when the key is unset or no project is current.
	 */
	public static IContainer getValvatiaProfilesContainer() {
		IContainer profileContainer = null;
		String bsProfileDir = BSConfig.getProperty(VALVATIA_PROFILES_DIRECTORY);
		if (bsProfileDir != null && bsProfileDir.length() > 0) {
			IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
			profileContainer = workspaceRoot.getContainerForLocation(new Path(bsProfileDir));
			if (profileContainer == null) {
				// this could be a bad path so let's pull off the root of the pathname and hope
				// it's the project path
				IProject project = ConfigurationProperties.getInstance().getCurrentProject();
				if (project != null
					&& bsProfileDir.length() >= ((IResource) project).getLocation().toOSString().length()) {
					bsProfileDir = bsProfileDir.substring(((IResource) project).getLocation().toOSString().length());
					profileContainer = workspaceRoot.getFolder(((IResource) project).getFullPath().append(bsProfileDir));
				}
			}
		}
		return profileContainer;
	}
	/**
	 * A CoreException keeps its own status, with the message swapped in when one is given. Any
	 * other throwable becomes an ERROR status whose text is the throwable's message, its toString
	 * when that message is null, or the given message when e is null. The status is logged. Then a
	 * dialog built from getServiceInfo is shown through syncExec, so the caller blocks until the
	 * user closes it.
	 */
	public void handleException(final String message, final Throwable e) {
		IStatus status = null;
		if (e instanceof CoreException) {
			status = ((CoreException) e).getStatus();
			if (message != null) {
				status = new Status(
					status.getSeverity(),
					status.getPlugin(),
					status.getCode(),
					message,
					status.getException());
			}
		} else {
			String statusmessage = "";
			if (e != null) {
				statusmessage =
					(e.getMessage() == null ? e.toString() : e.getMessage());
			} else {
				statusmessage = message;
			}
			status = createStatus(IStatus.ERROR, statusmessage, e);
		}
		ILog log = DesignerUIPlugin.getDefault().getLog();
		if (log != null) {
			log.log(status);
		}
		final MultiStatus errorStatus =
			DesignerUIPlugin.getDefault().getServiceInfo(message, e);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				ErrorDialog ed =
					new ErrorDialog(
						DesignerUIPlugin.getActiveWorkbenchShell(),
						Messages.getString("EclipseDesignerContext.Designer_Error"),
						message,
						errorStatus,
						IStatus.ERROR);
				ed.open();
			}
		});
	}

	private IStatus createStatus(
		int severity,
		String message,
		Throwable exception) {
		// The status code is fixed at IStatus.ERROR for every severity, so only the severity field
		// tells log entries apart.
		return new Status(
			severity,
			DesignerUIPlugin.getUniqueIdentifier(),
			IStatus.ERROR,
			message,
			exception);
	}

	public void setHelpIDForControl(Control control, String id) {
		// e.g. id "wizard" becomes "com.valvatia.designer.doc.wizard".
		org.eclipse.ui.PlatformUI.getWorkbench().getHelpSystem().setHelp(control, getDesignerDocPluginID() + "." + id); //$NON-NLS-1$
	}
	public boolean isDebugging() {
		return DesignerUIPlugin.getDefault().isDebugging();
	}

	public String getDebugOption(String option) {
		// e.g. option "trace" is looked up as "com.valvatia.designer.ui/trace".
		return Platform.getDebugOption(
			"com.valvatia.designer.ui" + "/" + option); //$NON-NLS-1$ //$NON-NLS-2$
	}
	public void logOK(String message, Exception e) {
		log(IStatus.OK, message, e);
	}
	public void logInfo(String message, Exception e) {
		log(IStatus.INFO, message, e);
	}
	public void logWarning(String message, Exception e) {
		log(IStatus.WARNING, message, e);
	}
	public void logError(String message, Exception e) {
		log(IStatus.ERROR, message, e);
	}
	/**
	 * All four logX wrappers route through here; nothing is written when the plugin has no log.
	 */
	public void log(int severity, String message, Exception e) {
		IStatus status = createStatus(severity, message, e);
		ILog log = DesignerUIPlugin.getDefault().getLog();
		if (log != null) {
			log.log(status);
		}
	}
	/**
	 * Has no effect here; the text is discarded.
	 */
	public void setStatusBar(String text) {
	}

	
	/**
	 * Gets the builder palette customizations that the user has made. 
	 */
	public IXml getUserBuilderPaletteData() {
		IXml bpd = XmlUtil.create("BuilderPalette"); // First time around we
		// won't have one.
		IPath pluginStateLocation =
			DesignerUIPlugin.getDefault().getStateLocation();
		File bpdFile =
			new File(
				pluginStateLocation.toOSString()
					+ BUILDER_PALETTE_DATA_FILENAME);
		// Read or parse failures leave bpd as the fresh BuilderPalette root. The logged message
		// names only the file, not its directory.
		if (bpdFile.exists()) {
			try {
				FileReader reader = new FileReader(bpdFile);
				try {
					bpd = XmlUtil.parseXml(reader);
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				DesignerContext.getInstance().logError(
					Messages.getString("EclipseDesignerContext.Unable_to_read_user_builder_palette_data_at")
						+ bpdFile.getName(),
					e);
			}
		}
		return bpd;
	}
	
	/**
	 * Writes the data containing the user's builder palette customizations.
	 */
	public void setUserBuilderPaletteData(IXml bpd) {
		IPath pluginStateLocation =
			DesignerUIPlugin.getDefault().getStateLocation();
		try {
			// The false flag truncates any existing file, so each call replaces the whole
			// customization set. A failed write is logged, not thrown, and can leave a partly
			// written file.
			FileWriter writer =
				new FileWriter(
					pluginStateLocation.toOSString()
						+ BUILDER_PALETTE_DATA_FILENAME,
					false);
			try {
				XmlUtil.writeXml(bpd, writer);
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			DesignerContext.getInstance().logError(
				Messages.getString("EclipseDesignerContext.Unable_to_write_user_builder_palette_data_to")
					+ pluginStateLocation.toOSString()
					+ BUILDER_PALETTE_DATA_FILENAME,
				e);
		}
	}

	/**
	 * Always shown with a warning icon and a single OK button, and blocks until it is dismissed.
	 */
	public void messageBox(String message) {
	  MessageDialog ed = new MessageDialog(
	      DesignerUIPlugin.getActiveWorkbenchShell(),
	      Messages.getString("EclipseDesignerContext.Message"),
	      null,
	      message,
	      MessageDialog.WARNING,
	      new String[] { "OK" },
	      0);
	  ed.open();
	}

	/**
	 * With no choices, a free-text InputDialog is shown and its value is returned, or null on
	 * cancel. Otherwise a ListInputDialog offers the choices and its openInputDialog result is
	 * returned. message and initialChoice are turned into text by string concatenation.
	 */
	public Object showInputDialog(Object message, String title, int type, Object[] choices, Object initialChoice) {
	  String choice = null;
	  if (choices == null) {
	    InputDialog dlg = new InputDialog(DesignerUIPlugin.getActiveWorkbenchShell(),
    				title,
    				"" + message,
    				"" + initialChoice,
    				null);
      if (dlg.open() == Window.OK) {
        choice = dlg.getValue();
      }
	  }
	  else {
	    ListInputDialog dlg = new ListInputDialog(DesignerUIPlugin.getActiveWorkbenchShell(),
          title,
          "" + message,
          choices,
          initialChoice);
      choice = dlg.openInputDialog();
	  }
    return choice;
	}

	public File showFileDialog(String title, File initialSelection, int dialogType, String[] extensions, String[] typeDescriptions) {
	  if (initialSelection == null) {
	    initialSelection = new File(BSConfig.getHomedirCanonical());
	  }
	  if (initialSelection.isDirectory()) {
	    String ext = ((extensions != null) && (extensions.length != 0)) ? extensions[0] : "*";
	    initialSelection = new File(initialSelection, "*." + ext);
	  }
	  
	  int style = (dialogType == 1) ? SWT.SAVE : SWT.OPEN;
	  FileDialog dlg = new FileDialog(DesignerUIPlugin.getActiveWorkbenchShell(), style);
    
    if ((extensions != null) && (extensions.length > 0)) {
      dlg.setFilterExtensions(extensions);
    }
    if ((typeDescriptions != null) && (typeDescriptions.length > 0)) {
      dlg.setFilterNames(typeDescriptions);
    }
    
    try {
      // getCanonicalPath can throw; the dialog then opens without a preset name.
      dlg.setFileName(initialSelection.getCanonicalPath());
    }
    catch (Exception ignored) {}
    
    if ((title != null) && (title.length() > 0)) {
      dlg.setText(title);
    }
    
    String rv = dlg.open();
    if (rv == null) {
      return null;
    }
    
    return new File(rv);
	}
	
  /**
   * Saves only dirty ProfileSetEditor instances on the active page, with no progress reporting;
   * other dirty editors stay unsaved. It needs an active workbench window and page.
   */
  public void saveAllOpenProfileSets() {
    IEditorPart[] dirtyEditors = 
      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getDirtyEditors();
    for (int i = 0; i < dirtyEditors.length; i++) {
      IEditorPart curEd = dirtyEditors[i];
      if (curEd instanceof ProfileSetEditor) {
        ((ProfileSetEditor) curEd).doSave(new NullProgressMonitor());
      }
    }
  }
  
  public static final String APP_SERVER_WSAD_PORTLET = "Embedded Test Portal Server";
  public static final String APP_SERVER_WSAD_PORTLET_5022 = "Embedded Test Portal Server PTK 5.0.2.2";
  
  public static void checkPortalServerInitialized() {
    try {
      IProject project = ConfigurationProperties.getInstance().getCurrentProject();
      String serverType = 
        ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.serverType");
      if (! (serverType.equals(EclipseDesignerContext.APP_SERVER_WSAD_PORTLET) ||
             serverType.equals(EclipseDesignerContext.APP_SERVER_WSAD_PORTLET_5022))) {
        return;
      }
      String serverHost = 
        ConfigurationProperties.getProjectProperty(project, "valvatia.designer.serverHostName");
      String serverPort = 
        ConfigurationProperties.getProjectProperty(project, "valvatia.designer.serverPort");
      String appCtx = 
        ConfigurationProperties.getProjectProperty(project, "valvatia.designer.serverAppContext");
      
      if (serverType.equals(EclipseDesignerContext.APP_SERVER_WSAD_PORTLET_5022)) {
        // The second server type expects a dot before the context, so 'wps' becomes '.wps'.
        appCtx = "." + appCtx;
      }
      StringBuffer portalUrl = new StringBuffer("http://");
        portalUrl.append(serverHost);
        portalUrl.append(":");
        portalUrl.append(serverPort);
        portalUrl.append("/");
        portalUrl.append(appCtx);
      
      portalUrl.append("/factory/designer/initializeIfNecesary.jsp"); 
      URL url = new URL(portalUrl.toString());
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setInstanceFollowRedirects(false);
      conn.connect();
      // Reading the response code forces the request to be sent and answered; the code and the
      // body are ignored.
      conn.getResponseCode();
      conn.disconnect();
    }
    catch (Throwable t) {
      // Always catch; only the stack trace is printed
      t.printStackTrace();
    }
  }
  
  public static void updateResource(String file) {
    // Takes an absolute filesystem path. Files outside the workspace, or not yet in its resource
    // tree, are skipped.
    IResource resource =
      ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file));
    if (resource != null && resource.exists()) {
    	try {
    		// On a file, DEPTH_ONE refreshes just that file, because a file has no children.
    		resource.refreshLocal(IResource.DEPTH_ONE, null);
    	}
    	catch(Exception ex) {
    		// ignore
    		ex.printStackTrace();
    	}
	}
  }
  
  public static String getBstRoot() {
	  return ConfigurationProperties.getInstance().getHomedir();
  }

  /**
   * Null passes through. When unObscureValue yields null, the input is returned unchanged.
   */
  public static String unobscurePassword(String password) {
    if (password == null) {
      return password;
    }
    String ret = BSConfig.unObscureValue(password);
    if (ret == null) {
      ret = password;
    }
    return ret;
  }
  
} // End EclipseDesignerContext
