/*
 * Rewrites the deployment descriptors of an exploded enterprise application during install:
 * META-INF/application.xml in the .ear directory, web.xml in the BSConfig home directory, and the
 * .websettings file when SetupUtils.isWsad() is true. init derives the shared fields
 * rootDirectory, earDirPath, webUri and applicationName from the canonical home directory. It
 * treats that directory's parent as the web module directory and its grandparent as the .ear
 * directory. The constructor runs init, and modifyApplicationXml(String) runs it again before use.
 * Each editor loads the XML into a TaggedData tree, changes nodes by path and writes the file
 * back; in modifyApplicationXml and updateWebXml a read failure is logged and ends the call
 * without writing.
 */
package com.valvatia.install;

import com.valvatia.BSConfig;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class EarUtils {

    public EarUtils() {}

    private static final String EOL = System.getProperty("line.separator");

    //unused
    private static final String WAR_PRESET_DIRNAME = "valvatia.war";

    //the config property name for the WSAD .ear directory,
    private static final String EAR_DIR_PATH = 
        "install.wsad.earDir";

    /**
     * True only when the isDebug system property is "true" in any letter case; false when it is
     * absent.
     */
    private static boolean isDebug = new Boolean(System.getProperty("isDebug", "false")).booleanValue();

    /**
     * When the isVerbose system property is "true" in any letter case, updateWebXml prints each
     * element it removes to standard output.
     */
    private static final boolean isVerbose = new Boolean(
    System.getProperty("isVerbose", "false")).booleanValue();

    //root valvatia directory
    private String rootDirectory = null;

    //the exploded .ear directory
    private String earDirPath = null;

    //the .ear directory name. For example, ext.ear
    private String applicationName = null;

    //for example, /ext.war -> "ext.war"
    private String webUri = null;

    private static InstallLogger logger = InstallLogger.getInstance();

    /**
     * Read by init for EAR_DIR_PATH and by modifyApplicationXml() for the WebSphere-type context.
     */
    private Properties installProps = null;

    /**
     * Keeps the properties and derives the path fields at once. In the isWsad() case a missing or
     * blank EAR_DIR_PATH makes construction throw IOException; a false result from init leaves the
     * fields it had not reached as null.
     */
    public EarUtils(Properties props) throws IOException {
	installProps = props;
	init();
    }

    /**
     * derived the instance variables, make sure things are sane
     */
    private boolean init() throws IOException {
	//check if web server and app server integration can be verified
	if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE) {
	    // A failure to inspect the directory structure is only logged as a warning and init goes
	    // on; only a false verifyWas() result with isWsad() true stops it.
	    try
	    {
		if (SetupUtils.isWsad() && !(WasUtils.verifyWas())) {
		    return false;
		}
	    } catch(IOException e) {
		logger.writeLogEntry(InstallLogger.TYPE_WARN,
		"failed to verify websphere directory structure");
	    }
	} else if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
	    // For the HTTP_IPLANET type, the working directory must sit four levels below a directory
	    // named APPS (see IasUtils.verifyIas), or init stops.
	    if (!IasUtils.verifyIas())
		return false;
	}

	rootDirectory = SetupUtils.getMyCanonical(BSConfig.getHomedir());
	if (rootDirectory.length() == 0) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "valvatia root directory is empty");
	    return false;
	}

	File webInfDir = new File(rootDirectory);
	if (!webInfDir.exists()) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "valvatia root directory does not exist");
	    return false;
	}

	// In the isWsad() case the .ear directory comes from the install properties rather than from
	// the directory layout.
	if (SetupUtils.isWsad()) {
	    earDirPath = installProps.getProperty(EAR_DIR_PATH);
	    //can not be empty
	    if (earDirPath == null || earDirPath.trim().length() == 0) {
		throw new IOException(EAR_DIR_PATH + " should not be empty");
	    }
	} else {
	    // Example: with rootDirectory /x/app.ear/ext.war/WEB-INF, earDirPath becomes /x/app.ear,
	    // webUri becomes ext.war and applicationName becomes app.ear.
	    earDirPath = webInfDir.getParentFile().getParentFile().getAbsolutePath();
	}

	webUri = webInfDir.getParentFile().getName();

	applicationName = webInfDir.getParentFile().getParentFile().getName();

	return true;
    }

    /**
     *  this API determine context based upon the server type and
     *  entry in installProps.
     */
    public void modifyApplicationXml() throws IOException
    {
	// Only the WebSphere and iPlanet HTTP types produce a context; for any other type it stays
	// null and nothing is changed.
	String context = null;
	if (SetupUtils.getHttpType() == Constants.HTTP_WEBSPHERE)
	{
	    context = installProps.getProperty(
	    "install.webSphere.webModule.context", "").trim();
	} else if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
	    context = webUri;
	}

	// The WebSphere property defaults to "" and is trimmed, so a blank setting also means no edit.
	if (context == null || context.length() == 0) {
	    return;
	}
	/*
	 * in the case of IAS, if webUri mapped not exactly match the
	 * context, there is no way to use this util.
	 */
	modifyApplicationXml(context);
    }

    public void modifyApplicationXml(String context) throws IOException
    {
	// Re-derives the path fields before using them; if any check fails, application.xml is left
	// untouched.
	if (!init()) {
	    return;
	}

	// Must run before application.xml is read below, because addRoles may copy the merged .orig
	// file over application.xml.
	if (SetupUtils.isWsad()) {
	    //WSPOINT: need to add WSAD roles to generated application.xml
	    addRoles();
	}

	TaggedData td = new TaggedData();
	String fileName = earDirPath + File.separator 
		+ "META-INF" + File.separator + "application.xml";
	try
	{
	    FileInputStream in = new FileInputStream(fileName);
	    td.setFromInputStream(in);
	    in.close();
	    in = null;
	} catch (Exception e) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "failed to read from application.xml", e);
	    return;
	}

	// Example: "ext" becomes "/ext"; in the isWsad() case the context is written exactly as given.
	if ((!context.startsWith("/")) && !SetupUtils.isWsad()) {
	    context = "/" + context;
	}

	//APPPOINT: app server specific: application display-name.
	String displayName = applicationName;
	// Example: applicationName "app.ear" gives display-name "app"; a name without ".ear" is used
	// whole.
	if (displayName.endsWith(".ear"))
	    displayName = displayName.substring(0, displayName.length() - 4);
	TaggedData displayNameNode  = td.getExactElement(
	"application/display-name");
	displayNameNode.setText(displayName);

	TaggedData webUriNode  = SetupUtils.getTdByPathAndText(td, 
	"application/module/web/web-uri", webUri);

	// Preferred case: a web module whose web-uri equals webUri already exists, so only its sibling
	// context-root is changed.
	if (webUriNode != null)
	{
	    webUriNode.getParent().getExactElement(
	    "context-root").setText(context);
	} else {
	    //get the module element that contains web module "ext.war".
	    if (SetupUtils.isWsad()) {
		//look at "application/module/web/context-root"
		TaggedData node = td.getExactElement(
		"application/module/web/context-root");
		node.setValue(context);
	    } else {
		//look at "application/module"
		TaggedData node = td.getExactElement(
		"application/module/web");

		//clean out potential existing <web> element
		node.removeChildren();

		// The web element found by getExactElement has been emptied, so it is rebuilt with only
		// web-uri and context-root.
		webUriNode = node.addElement("web-uri");
		//IASPOINT: We START with a built ".war" dir here
		//but<web-uri> must specify a ".war" file name.
		if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
		    // webUri is a directory name here, so "ext" is written as "ext.war".
		    webUriNode.setText(webUri + ".war");
		} else {
		    webUriNode.setText(webUri);
		}

		TaggedData contextNode = node.addElement("context-root");
		contextNode.setText(context);

	    }

	}

	//write XML
	try 
	{
	    // The tree is written first. SetupUtils.insertStrToFile then adds the XML declaration and
	    // the J2EE 1.2 application DOCTYPE to the file. Write errors are logged, not thrown.
	    FileWriter out = new FileWriter(fileName);
	    td.writeXml(out);
	    out.close();
	    out = null;

	    SetupUtils.insertStrToFile(
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ System.getProperty("line.separator", "\n")
		+ "<!DOCTYPE application PUBLIC "
		+ "\"-//Sun Microsystems, Inc.//DTD J2EE Application 1.2//EN"
		+ "\" \"http://java.sun.com/j2ee/dtds/application_1_2.dtd\">", fileName);


	} catch (Exception e) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "failed to write application.xml", e);
	}
    }

    /**
     * WSAD generates application.xml file and overwrite
     * our preservation of that file, which is kept as
     *                               application.xml.orig
     * Add the roles of the generated file to it and
     * copy it back over application.xml.
     */
    private void addRoles() throws IOException {
	// application.xml.orig is the kept copy. Its security-roles are merged with those of the
	// regenerated application.xml, and the result replaces application.xml.
	String origFileName = earDirPath + File.separator 
	+ "META-INF" + File.separator + "application.xml.orig";
	String newFileName = earDirPath + File.separator 
	+ "META-INF" + File.separator + "application.xml";
	File file = new File(origFileName);
	// With no .orig file there is nothing to merge, and application.xml is left as is.
	if (!file.exists()) {
	    //nothing to merge
	    return;
	}

	TaggedData origRoot = SetupUtils.getTaggedData(origFileName);
	TaggedData newRoot = SetupUtils.getTaggedData(newFileName);
	List roles = newRoot.getExactElement("application").getChildren(
	"security-role");
	// Each security-role in the current application.xml whose role-name is not already in the
	// .orig tree is cloned into it, so a role present in both is not duplicated.
	Iterator it = roles.iterator();
	while(it.hasNext()) 
	{
	    IXml role = (IXml)it.next();
	    String roleName = role.getText("security-role/role-name");
	    //check if role exists in origRoot
	    if (origRoot.findElement(
	     "application/security-role/" + "[role-name=" + roleName + "]")
	     == null) 
	    {
		//add to origRoot
		origRoot.getExactElement(
		"application").addChildElement(role.cloneElement());
	    }
	}

	//save file
	String comment = SetupUtils.getXmlComment(origFileName);
	// A save failure returns before the copy and delete and leaves the .orig file in place. On
	// success the .orig file is deleted, so a later call finds nothing to merge and returns at
	// once.
	try {
	    SetupUtils.SaveXmlFile(origFileName, origRoot, comment);
	} catch (IOException e) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "failed to read web.xml", e);
	    return;
	}

	//copy origFileName to newFileName
	SetupUtils.copy(origFileName, newFileName);
	//delete origFileName
	SetupUtils.deleteFile(origFileName);
    }

    /**
     * find role elements from web.xml
     */
    private String getRoles(String fileName) throws IOException
    {
	// Returns the text from the first "<security-role" to the end of the last "</security-role>",
	// so anything between several role blocks is included. Example:
	// "<a><security-role>r</security-role></a>" yields "<security-role>r</security-role>". Returns
	// null when either tag is missing or the last closing tag comes before the first opening one.
	String content = SetupUtils.getFileContent(fileName);
	int start = content.indexOf("<security-role");
	if (start < 0)
	    return null;
	int end = content.lastIndexOf("</security-role>");
	if (end < 0 || end < start)
	    return null;
	return content.substring(start, end) + "</security-role>";
    }

    /**
     * update ${valvatia.home}/web.xml contexts based upon webUri/webModule/context
     */
    public void updateWebXml(String context) throws IOException
    {
	File file = new File(BSConfig.getHomedir() + File.separator + "web.xml");
	// A missing web.xml is only logged as a warning, and nothing else happens.
	if (!file.exists())
	{
	    logger.writeLogEntry(InstallLogger.TYPE_WARN,
	    file.getAbsolutePath() + " does not exist");
	    return;
	}

	// The leading XML comment is read before loading so that SaveXmlFile can write it back with
	// the edited tree.
	String comment = SetupUtils.getXmlComment(file.getAbsolutePath());

	TaggedData td = new TaggedData();
	try 
	{
	    FileInputStream in = new FileInputStream(file);
	    td.setFromInputStream(in);
	    in.close();
	    in = null;
	} catch (Exception e) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "failed to read from " + file.getAbsolutePath(), e);
	    return;
	}

	// The web-app id is copied from application.xml through getWebAppId, so that file must already
	// hold a module whose web-uri matches.
	if (SetupUtils.isWsad()) {
	    //web-app id="WebApp_ID_2"
	    TaggedData node = td.getExactElement("web-app");
	    //use the web module's ID from application.xml
	    node.setAttribute("id", getWebAppId());
	}

	if (SetupUtils.getHttpType() == Constants.HTTP_IPLANET) {
	    //find security constraint that contain web-resource-collection
	    //whose url-pattern is /genjsp/*, and remove it.

	    TaggedData genJsp = null;
	    TaggedData[] constraints = td.getChildrenElementNodes();
	    for (int i = 0; i < constraints.length; i++)
	    {
		if (!constraints[i].getName().trim().equals("security-constraint"))
		{
		    continue;
		}
		//so far so good, it is a security-constraint
		TaggedData[] resources = constraints[i].getChildrenElementNodes();
		for (int j = 0; j < resources.length; j++)
		{
		    if (!resources[j].getName().trim().equals(
		    "web-resource-collection"))
		    {
			continue;
		    }
		    //so far so good, it is a web-resource-collection
		    TaggedData[] urlPatterns = resources[j].getChildrenElementNodes();
		    for (int k = 0; k < urlPatterns.length; k++)
		    {
			if (urlPatterns[k].getName().trim().equals("url-pattern"))
			{
			    if(urlPatterns[k].getText().trim().equals("/genjsp/*"))
			    {
				genJsp = urlPatterns[k];
			    }
			}
		    }
		}
	    }
	    if (genJsp != null)
	    {
		td.removeChildElement(genJsp.getParent().getParent());
	    }
	}

	// The J2EEDeploymentHandler servlet must have an appContext init-param; its param-value is set
	// to the given context.
	IXml j2eeDeploymentHandler = td.findElement(
	"web-app/servlet[servlet-name='J2EEDeploymentHandler']/init-param[param-name='valvatia.appContext']/param-value");
	j2eeDeploymentHandler.setText(context);

	//app server specific code
	//if we do not have an app-server portal license, we need to 
	//remove the security-role and security-constraints that
	//the app-server portal uses.
	
	if(!SetupUtils.hasLicenseForPortal())
	{
	    //servlet
	    //WebEngineServlet
	    IXml node =
	    td.findElement("web-app/servlet[servlet-name='WebEngineServlet']/security-role-ref/[role-name='PortalSuperAdmins']/..");
	    // Each removal in this block looks up its element by path and is skipped when the element
	    // is absent, so running this on a file already stripped changes nothing.
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node =
	    td.findElement("web-app/servlet[servlet-name='WebEngineServlet']/security-role-ref/[role-name='PortalDelegatedAdmins']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node =
	    td.findElement("web-app/servlet[servlet-name='WebEngineServlet']/security-role-ref/[role-name='PortalUsers']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node = 
	    td.findElement("web-app/servlet[servlet-name='FileAttachmentServlet']");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node = 
	    td.findElement("web-app/servlet-mapping[servlet-name='FileAttachmentServlet']");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    //security-constraint
	    node =
	    td.findElement("web-app/security-constraint/web-resource-collection[web-resource-name='PortalConsoleAdmin']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node =
	    td.findElement("web-app/security-constraint/web-resource-collection[web-resource-name='PortalRuntimeBaseModels']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node =
	    td.findElement("web-app/security-constraint/web-resource-collection[web-resource-name='PortalArchitect']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node =
	    td.findElement("web-app/security-constraint/web-resource-collection[web-resource-name='PortalWizardBaseModels']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node =
	    td.findElement("web-app/security-constraint/web-resource-collection[web-resource-name='ConstructedPortals']/..");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    //security-role
	    node =
	    td.findElement("web-app/security-role[role-name='PortalSuperAdmins']");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node = 
	    td.findElement("web-app/security-role[role-name='PortalDelegatedAdmins']");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }

	    node = 
	    td.findElement("web-app/security-role[role-name='PortalUsers']");
	    if (node != null)
	    {
		if (isVerbose)
		{
		    System.out.println("removed from web.xml: " + node);
		}
		node.getParentElement().removeChildElement(node);
	    }
	}

	//save file
	try 
	{
	    // Save errors are logged and not thrown to the caller.
	    SetupUtils.SaveXmlFile(file.getAbsolutePath(), td, comment);
	} catch (IOException e) {
	    logger.writeLogEntry(InstallLogger.TYPE_ERROR,
	    "failed to read web.xml", e);
	    return;
	}
    }

    /**
     * get the web module's ID inside the application.xml
     *   <module id = "xxx">
     *      <web>
     *         <web-uri>ext.war</web-uri>
     */
    private String getWebAppId() throws IOException 
    {
	// Depends on earDirPath and rootDirectory set by init.
	String fileName = earDirPath + File.separator 
	+ "META-INF" + File.separator + "application.xml";
	TaggedData application = SetupUtils.getTaggedData(fileName);

	File webInfDir = new File(rootDirectory);
	String warDirName = webInfDir.getParentFile().getParentFile().getName();
	// Matches the web-uri equal to the grandparent directory name of rootDirectory plus ".war", so
	// "ext" gives "ext.war". The id attribute is then read from the element two levels above the
	// match.
	IXml webUriNode = application.findElement(
	"application/module/web/" + "[web-uri='" + warDirName + ".war']");
	IXml moduleNode = webUriNode.getParentElement().getParentElement();
	return moduleNode.getAttribute("id");
    }

    /**
     * Generate an updated Context-root, by modifying .websettings directory
     */
    public void modifyWsadWebSetting(String context) throws IOException
    {
	// Does nothing outside the isWsad() case. rootDirectory must have been set by a successful
	// init.
	if (!SetupUtils.isWsad())
	    return;
	/*
	 * TP204.modules\******.web\ext.war\.websettings
	 */

	//get the TP204.modules\******.web directory
	File webInfDir = new File(rootDirectory);
	// .websettings lives in the grandparent of rootDirectory; its context-root text is replaced
	// and the file is saved with its leading comment kept. I/O errors here propagate to the
	// caller.
	String fileName = webInfDir.getParentFile().getParentFile()
	+ File.separator + ".websettings";
	TaggedData rootNode = SetupUtils.getTaggedData(fileName);
	String comment = SetupUtils.getXmlComment(fileName);

	IXml contextNode = rootNode.findElement(
	"websettings/context-root");

	contextNode.setText(context);

	SetupUtils.SaveXmlFile(fileName, rootNode, comment);
    }

}
