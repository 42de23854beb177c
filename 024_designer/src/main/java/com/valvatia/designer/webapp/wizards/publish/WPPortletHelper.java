package com.valvatia.designer.webapp.wizards.publish;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.DesignerUIPlugin;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.webapp.DesignerWebAppPlugin;
import com.valvatia.designer.webapp.wizards.publish.appserver.PublishException;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class that takes a created portlet war file and handles
 * installing the file on WebSphere Portal
 *
 */

public class WPPortletHelper {

	private String stateFileDir;
	private File portletFile;
	private String output;
	private String outputFile;
	private String adminPasswd;
	private String jsrForWP;
	private IXml portletXmlDoc;
	private IXml updateXmlDoc;






	/**
	 * Any failure here, including a war without WEB-INF/portlet.xml, is printed and rethrown as a
	 * PublishException, so no helper is created with fields left null.
	 */
	public WPPortletHelper(WizardData data) {
		try {
			stateFileDir = DesignerWebAppPlugin.getDefault().getStateLocation().toOSString();
			output = data.getValue("wps.portlet.output");
			String outputFileStr = output;
			// An output starting with "$server_root$" is resolved against wps_root to find the
			// local war. The unresolved output is kept for the update request.
			if(output.startsWith("$server_root$")) {
				outputFileStr = data.getValue("wps_root") + File.separator +
				output.substring("$server_root$".length());
			}
			portletFile = new File(outputFileStr, data.getValue("wps.portlet.name"));
			setPortletFile(portletFile);
			adminPasswd = data.getValue("wps.admin.passwd");
			// The export result is read back from this path right after the export task runs. In
			// the update branch the edited request is written over it.
			outputFile = stateFileDir + File.separator + "update.xml";
			// Compared with "true" ignoring case. It switches matching, parsing and removal
			// between the JSR and the legacy portlet.xml layouts.
			jsrForWP = data.getValue("isJSR4WP");
		} catch(Exception e) {
			e.printStackTrace();
			throw new PublishException(e);
		}
	}

	/**
	 * Method that runs the export ant task, builds the update request
	 * for the portlet and runs the update ant task
	 */
	public void execute() throws InvocationTargetException, InterruptedException {

		//setup the export request file
		XmlAccessInputFiles.writeExportFile(stateFileDir, getPortletAppUid());

		try
		{
			//call the portlet export
			//Get the file path to properties file

			Map map = new HashMap();


			// The same map is given to both the export and the update runs. A password entered in
			// the wizard therefore overrides the properties file for both.
			map.put("properties",getPropFile());


			//If the admin password is entered
			//then pass it the antRunner to overide the properties
			if (adminPasswd != null && adminPasswd.length() > 0)
				map.put("wps.admin.passwd",BSConfig.unObscureValue(adminPasswd));

			EclipseAntRunner antRunner =
				new EclipseAntRunner(new String[] { "export"}, map);
			// Must run before getPortletsFromUpdateFile, which parses the export result and throws
			// if the portal reported a failure.
			antRunner.run();

			//Now we need to determine if the portlet has been exported or not
			List portletExportList = getPortletsFromUpdateFile();

			//if we did not get any portlets back - this is the same as
			//a normal install
			if (portletExportList.size() == 0)
			{
				//Now setup the update file

				if (output.endsWith("installableApps"))
					output = "$server_root$/installableApps";

				// No exported portlets means a first install. A fresh request holding the war
				// location replaces the export result.
				XmlAccessInputFiles.writeUpdateFile(stateFileDir + File.separator + "update.xml",
													getPortletAppUid(),
													output + "/" + portletFile.getName());
			}
			else
			{
				//We need to determine the portlets that have been added to the .portlet file
				// and those that have been removed
				List portletXmlList = getPortletsFromPortletXml();

				Iterator iter        = null;
				PortletDesc current  = null;

				//the list of portletXML elements will be the list we
				//add - if it does not already exist in the exported
				//portlets

				iter = portletXmlList.iterator();

				// Adds portlets in portlet.xml that the portal lacks. contains() uses
				// PortletDesc.equals, so JSR mode matches by name and legacy mode by uid.
				while(iter.hasNext()) {
					current = (PortletDesc)iter.next();
					if (!portletExportList.contains(current))
					{
						if(jsrForWP.equalsIgnoreCase(String.valueOf(true)))
							addStandardPortletToInput(current);
						else
							addPortletToInput(current);
					}
				}

				// Then marks for removal the portlets the portal has that portlet.xml no longer
				// lists.
				iter = portletExportList.iterator();

				//the list of portletsExports from the portal that are
				//not in the porlet XML should be removed

				while(iter.hasNext()) {
					current = (PortletDesc)iter.next();
					if (!portletXmlList.contains(current))
					{
						if(jsrForWP.equalsIgnoreCase(String.valueOf(true)))
							addJSRPortletToRemove(current);
						else
							addPortletToRemove(current);
					}
				}
				// The edited export document becomes the request. Its url is pointed at
				// the war location before it is written to update.xml.
				setWarURL();
				outputUpdateFile();
			}

			//Finally we can run the update task
			EclipseAntRunner updateRunner =
				new EclipseAntRunner(new String[] { "update"}, map);
			// Runs in both branches, after update.xml has been rewritten.
			updateRunner.run();

			//Now - just as when running on the command line
			//several of the errors are noncritical and the wizard
			//would not "appear" to have completed.
			//so we'll just parse the return document
			//if we can and put up a dialog as appropriate.

			checkPortletReturn("output.xml");

		}
		catch (Exception e) {
			// Any failure ends here, including a PublishException from parsing, and shows a
			// generic warning. syncExec blocks until the dialog is dismissed, and
			// Display.getCurrent() inside it runs on the UI thread.
			e.printStackTrace();
			Runnable runnable = new Runnable(){
				public void run() {
					 MessageDialog.openWarning(
							Display.getCurrent().getActiveShell(),
							Messages.getString("WPPortletHelper.Publish_WP_Portal_1"),
							Messages.getString("WPPortletHelper.warning"));
				}
			};
			//block with Display.sync
			DesignerUIPlugin.getStandardDisplay().syncExec(runnable);
		}
	}


	public void setAdminUrl(String adminUrl) {

	}

	public void setAdminUser(String adminUser) {

	}

	/**
	 * execute passes this value through BSConfig.unObscureValue, so it is expected in obscured
	 * form.
	 */
	public void setAdminPassword(String adminPasswd) {
		this.adminPasswd = adminPasswd;
	}



	/**
	 * Returns the uid of the portlet-app element in portlet.xml,
	 * deriving one from its id when no uid is set
	 */

	public String getPortletAppUid() {
		// Example: a portlet-app with id "MyApp" and no uid yields "MyApp.webmod".
		String uid = "";

		// Get the UID from portlet.xml
		IXml portletApp = portletXmlDoc.findElement("portlet-app");
		if (portletApp!=null)
			uid = portletApp.getAttribute("uid");

		//Derive a uid
		if ((uid == null || uid.length() == 0) && portletApp != null)
			uid = portletApp.getAttribute("id") + ".webmod";

		if (uid != null && uid.length() != 0)
			return uid;
		else
			throw new PublishException(Messages.getString("WPPortletHelper.Problem_getting_portlet-app_uid_attribute_13"));
	}

	public void setPortletFile(File file) {

		portletFile = file;

		// open war file
	      JarFile jf = null;

	      try
	      {
	        // Opened read-only without signature verification. Only WEB-INF/portlet.xml is read,
	        // decoded as UTF-8.
	        jf = new JarFile(file, false, ZipFile.OPEN_READ);

	        // find WEB-INF/portlet.xml entry
	        JarEntry je = jf.getJarEntry("WEB-INF/portlet.xml");
	        if (je == null) {
	          throw new PublishException(Messages.getString("WPPortletHelper.Portlet_file_not_valid_15"));
	        }

	        BufferedReader reader = new BufferedReader(new InputStreamReader(jf.getInputStream(je), "UTF-8"));

	        portletXmlDoc = XmlUtil.parseXml(reader);
	      }
	      catch (Throwable e)
	      {
	        e.printStackTrace();
			// Every failure, the missing-entry case above included, is rethrown with the
			// load-problem message.
			throw new PublishException(e, Messages.getString("WPPortletHelper.Problem_loading_portlet.xml_16"));
		  }
	      finally
	      {
	        try
	        {
	          if (jf != null) {
	            jf.close();
	          }
	        }
	        catch (IOException ioe)
	        {
	          ioe.printStackTrace();
	        }
	        catch (Exception e)
	        {
	          e.printStackTrace();
	        }
	      }

	}


	/**
	 * Equality uses name when jsrForWP is "true" and uid otherwise. The list comparisons in
	 * execute rely on this.
	 */
	class PortletDesc {

		public String uid;
		public String name;

		PortletDesc(String uid, String name) {
			this.uid = uid;
			this.name = name;
		}

		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof PortletDesc))
				return false;
			else
			{
				if(jsrForWP.equalsIgnoreCase(String.valueOf(true)))
				{
					if(((PortletDesc)obj).name.equals(name))
						return true;
				} else {
					if (((PortletDesc)obj).uid.equals(uid))
						return true;

				}
				return false;

			}
		}
	}

	private List getPortletsFromPortletXml() {
		List portlets = null;
		List ret = new Vector();
		String uidAttribute ="";
		String nameElement ="";
		// JSR mode reads portlet elements and their portlet-name. Legacy mode reads
		// concrete-portlet-app elements with their uid and portlet-app-name.
		if(jsrForWP.equalsIgnoreCase(String.valueOf(true)))
		{
			portlets = portletXmlDoc.getChildren("portlet");
			uidAttribute = "";
			nameElement = "portlet-name";
		} else {
		 	portlets = portletXmlDoc.getChildren("concrete-portlet-app");
			uidAttribute =	"uid";
			nameElement = "portlet-app-name";
		}

		Iterator i = portlets.iterator();
		IXml child = null;
		String uid = null;
		String name = null;

		while(i.hasNext()) {
			child = (IXml)i.next();
			uid   = child.getAttribute(uidAttribute);
			name  = child.getText(nameElement);

			ret.add(new PortletDesc(uid, name));
		}

		return ret;
	}


	/**
	 * Parses update.xml into updateXmlDoc. The add/remove methods and setWarURL then edit that
	 * document in place.
	 */
	private List getPortletsFromUpdateFile() {

		List ret = new Vector();

		FileInputStream fis = null;
		Reader isr = null;
		try
		{
			fis =  new FileInputStream(outputFile);
			isr = new InputStreamReader(fis, "UTF-8");

			updateXmlDoc = XmlUtil.parseXml(isr);
		}
		catch (IOException e)
		{
			throw new PublishException(e);
		} finally {
			try {
				if (isr != null){
					isr.close();
				 }
			} catch (IOException ioe) {}
		}

		// An empty or unnamed result is reported as a connection problem.
		if (updateXmlDoc == null || updateXmlDoc.getName() == null) {
			throw new PublishException(Messages.getString("WPPortletHelper.Problem_connecting_to_Portal_Admin_Server.__Check_that__20"));
		}

		// A "failure" root carries the portal's error text, which becomes the exception message.
		if (updateXmlDoc.getName().equals("failure")) {
			throw new PublishException(updateXmlDoc.getText());
		}

		if(jsrForWP.equalsIgnoreCase(String.valueOf(true)))
		{

		 IXml webApp = updateXmlDoc.findElement("portal/web-app/portlet-app");

		  // If the export has no web-app, or in JSR mode no portlet-app, the list is empty.
		  // execute then treats this as a first install.
		  if (webApp == null) {
			  return ret;
		  }

		 // otherwise get the portlets of the portlet app element
		 Iterator i = webApp.getChildren("portlet").iterator();
		 IXml child = null;
		 String uid = null;
		 String name = null;

		 while(i.hasNext()) {
			 child = (IXml)i.next();
			 uid   = child.getAttribute("uid");
			 name  = child.getAttribute("name");

			 ret.add(new PortletDesc(uid, name));
		 }
		} else {

		 IXml webApp = updateXmlDoc.findElement("portal/web-app");

		  if (webApp == null) {
			  return ret;
		  }

		 // otherwise get the portlet app elements
		 Iterator i = webApp.getChildren("portlet-app").iterator();
		 IXml child = null;
		 String uid = null;
		 String name = null;

		 while(i.hasNext()) {
			 child = (IXml)i.next();
			 uid   = child.getAttribute("uid");
			 name  = child.getAttribute("name");

			 ret.add(new PortletDesc(uid, name));
		 }

		}

		return ret;
	}

	/**
	 * Only called when the export listed portlets, so portal/web-app exists. Appends a new
	 * portlet-app by uid holding one portlet by name, both active with action update.
	 */
	public void addPortletToInput(PortletDesc desc) {
		IXml webApp = updateXmlDoc.findElement("portal/web-app");
		IXml portletApp = XmlUtil.create("portlet-app");
		portletApp.setAttribute("action", "update");
		portletApp.setAttribute("active", "true");
		portletApp.setAttribute("uid", desc.uid);
		webApp.addChildElement(portletApp);

		IXml portlet = XmlUtil.create("portlet");
		portlet.setAttribute("action", "update");
		portlet.setAttribute("active", "true");
		portlet.setAttribute("name", desc.name);
		portletApp.addChildElement(portlet);
	}

	/**
	 * Adds the portlet into the exported portlet-app, which exists because the export list was not
	 * empty.
	 */
	public void addStandardPortletToInput(PortletDesc desc) {

		IXml portletApp = updateXmlDoc.findElement("portal/web-app/portlet-app");

		IXml portlet = XmlUtil.create("portlet");
		portlet.setAttribute("action", "update");
		portlet.setAttribute("active", "true");
		portlet.setAttribute("name", desc.name);
		portletApp.addChildElement(portlet);
	}


	private void setWarURL() {

		String warDir = output.endsWith("installableApps") ? "$server_root$/installableApps" : output;
		String path = "file://localhost/" + warDir + "/" + portletFile.getName();

		IXml url = updateXmlDoc.findElement("portal/web-app/url");
		url.setText(path);
	}

	public void addJSRPortletToRemove(PortletDesc desc) {
		IXml webApp = updateXmlDoc.findElement("portal/web-app");
		List servlets = webApp.getChildren("servlet");
		Iterator servletIterator = servlets.iterator();
		IXml servlet = null;
		// A portlet named "MyPortlet" matches servlets whose referenceid is "MyPortlet.servlet".
		String servletName = desc.name + ".servlet";

		while(servletIterator.hasNext()){
			servlet = (IXml)servletIterator.next();
			if(servletName.equals(servlet.getAttribute("referenceid")))
				webApp.removeChildElement(servlet);
		}


		IXml portletApp = updateXmlDoc.findElement("portal/web-app/portlet-app");
		List portlets = portletApp.getChildren("portlet");

		Iterator portletIterator = portlets.iterator();
		IXml portlet = null;
		while(portletIterator.hasNext()) {
			portlet = (IXml)portletIterator.next();
			// Matching portlets stay in the request, marked with action delete.
			if (desc.name.equals(portlet.getAttribute("name")))
				portlet.setAttribute("action", "delete");
		}

	}

	public void addPortletToRemove(PortletDesc desc) {
		IXml webApp = updateXmlDoc.findElement("portal/web-app");
		IXml portletApp = XmlUtil.create("portlet-app");
		portletApp.setAttribute("action", "delete");
		// Appends a separate delete entry keyed by uid only.
		portletApp.setAttribute("uid", desc.uid);
		webApp.addChildElement(portletApp);
	}

	public void outputUpdateFile() {
		FileOutputStream fos = null;
		Writer writer = null;
		try
		{
			// Overwrites update.xml. Any write failure surfaces as a PublishException.
			fos = new FileOutputStream(outputFile);
			writer = new OutputStreamWriter(fos, "UTF-8");
			updateXmlDoc.writeXml(writer);
		} catch (Exception e) {
			throw new PublishException(e, Messages.getString("WPPortletHelper.Problem_outputting_otuput_doc_45"));
		} finally {
			try {
				if (writer != null){
					writer.close();
				 }
			} catch (Exception ignored) {}
		}
	}


	private String getPropFile(){

		// Passed to both ant runs as the "properties" entry.
		return DesignerWebAppPlugin.getDefault().getStateLocation()+File.separator+ "buildFiles"+File.separator+"wpPortlet.properties";

	}

	/**
	 * Parses the return document to determine if an
	 * error has occurred.  If the return file is
	 * malformed, the method will silently fail
	 *
	 * @param file the file in the state location to parse
	 *
	 */
	public void checkPortletReturn(String file) {
		// A missing or empty output.xml shows no dialog.
		File outFile;
			outFile = new File(DesignerWebAppPlugin.getDefault().getStateLocation().toOSString(), file);

		//The file does not exist
		if (!outFile.exists() || outFile.length() == 0)
			return;

		FileInputStream fis = null;
		Reader reader = null;

        try {
			fis = new FileInputStream(outFile);
			reader = new InputStreamReader(fis, "UTF-8");
			IXml retValue = XmlUtil.parseXml(reader);

			// A "failure" root puts its text into the DeployError dialog.
			if (retValue.getName().equals("failure")) {

				String message = MessageFormat.format(Messages.getString("WPPortletHelper.DeployError"), //$NON-NLS-1$
														retValue.getText() );
				showErrorDialog(message);
				return;
			} else {
				IXml status = retValue.findElement("request/status");

				// Success requires result "ok" on request/status. A missing status still shows the
				// dialog, with empty detail.
				if ((status != null) &&
					(status.getAttribute("result").equals("ok"))) {
					return;
				}

				String message = MessageFormat.format(Messages.getString("WPPortletHelper.DeployError"), //$NON-NLS-1$
														generateMessage(status) );
				showErrorDialog(message);
			}
		} catch (Exception e) {
			// Read and parse errors are only printed, so a malformed file shows no dialog.
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {}
		}

	}

	/**
	 * syncExec blocks the calling thread until the handler returns.
	 */
	private void showErrorDialog(final String message) {

		java.lang.Runnable runnable = new java.lang.Runnable () {
			public void run () {
				DesignerContext.getInstance().handleException(message, null);
			}
		};
		//block with Display.sync
		DesignerUIPlugin.getStandardDisplay().syncExec(runnable);
	}

	private String generateMessage(IXml statusNode) {

		if (statusNode == null)
			return ""; //$NON-NLS-1$

		StringBuffer ret = new StringBuffer();

		List messages = statusNode.getChildren("message");
		IXml currentMessage = null;

		// Each message becomes "id:text" plus a newline, e.g. id "E1" and text "Bad uid" give
		// "E1:Bad uid\n". The id part is omitted when absent.
		for (int i = 0; i < messages.size(); i++) {
			currentMessage = (IXml) messages.get(i);

			String id = currentMessage.getAttribute("id");

			if (id != null) {
				ret.append(id);
				ret.append(":"); //$NON-NLS-1$
			}

			ret.append(currentMessage.getText());
			ret.append("\n"); //$NON-NLS-1$
		}

		return ret.toString();
	}

}
