package com.valvatia.anttasks;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.anttasks.PortletXMLBase;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * <p>This is an Ant task that generates a JSR-168 portlet.xml file containing a WebAppRunner
 * portlet for each model included by the nested <b>fileset</b> elements.</p>
 * <p>The directory of every nested fileset is set to the valvatia.location.models.path
 * directory before its included files are scanned.</p>
 * <p>Models that are not marked as portlet models are only added when
 * <b>includeNonPortletModels</b> is set.  If no portlet is added at all, a placeholder
 * portlet is written so that the output is never empty.</p>
 */
public class Portlet168XML extends PortletXMLBase
{
  public static final String ABSTRACT_PORTLET_ID = "Portlet_com.valvatia.ibmportal.WebAppRunner";

  public static final String CONCRETE_PORTLET_ID = "com.valvatia.ibmportal.WebAppRunner.";

  // Placeholder portlet used when no portlets are found
  private static final String DUMMY_PORTLET_NAME = Messages168.getString("Portlet168XML.ValvatiaPlaceholder"); //$NON-NLS-1$

  /**
   * The title and the description read the same message key. The placeholder portlet appends " - "
   * and uniqueSuffix to each.
   */
  private static final String DUMMY_PORTLET_TITLE = Messages168.getString("Portlet168XML.Valvatia_Placeholder_No_portlets_defined_in_project"); //$NON-NLS-1$

  private static final String DUMMY_PORTLET_DESCRIPTION = Messages168.getString("Portlet168XML.Valvatia_Placeholder_No_portlets_defined_in_project"); //$NON-NLS-1$

  /**
   * Builds portlet.xml from the template. The template's portlet element is filled with the app
   * init-params, detached, and cloned once per output portlet. Any failure, including the
   * RuntimeExceptions from addAppParameters, ends the build as a BuildException.
   */
  public void execute() throws BuildException
  {
    try
    {
      SourceModelManager modelManager = getModelManager();
  
      Document doc = getTemplateDocument();
      Element root = doc.getRootElement();
      Namespace ns = Namespace.getNamespace("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd"); //$NON-NLS-1$
      Element portlet = root.getChild("portlet", ns); //$NON-NLS-1$
      
      addAppParameters(portlet, ns);
      
      // The detach comes after addAppParameters, so every clone carries the valvatia init-params.
      // The template's own portlet element never reaches the output; only clones do.
      portlet.detach();
      
      String modelPathName = BSConfig.getProperty("valvatia.location.models.path"); //$NON-NLS-1$
      File modelPath = new File (modelPathName);
      Map portletNameMap = new HashMap();
  
      for (int i =0; i < filesets.size(); i++)
      {
        FileSet set = (FileSet)filesets.elementAt(i);
        // This overrides any dir set on the fileset, so include patterns are always relative to
        // the models path.
        set.setDir(modelPath);
        DirectoryScanner ds = set.getDirectoryScanner(project);
        String[] files = ds.getIncludedFiles();
  
        for (int x = 0; x < files.length; x++)
        {
          String modelName = files[x];
          modelName = cleanUpModelName(modelManager, modelName);
          
          Collection properties = SourceModelManager.getExternalModelProperties().findByModelID(modelName);
          // Models with no external properties are skipped even when includeNonPortletModels is
          // set.
          if (properties == null)
            continue;
  
          String isPortletModel = getProperty(properties, "PortletModel", null); //$NON-NLS-1$
  
          // The derived name is also the fallback title and description when the model's
          // properties lack them.
          String defaultValue = createPortletName(modelName);
          String portletName = defaultValue;
          boolean portletModeEdit = false;
          boolean portletModeConfig = false;
          boolean portletModeHelp = false;
          boolean portletRequiresConfigure = false;
          
          if (isPortletModel != null)
          {
            portletName = getProperty(properties, "PortletName", defaultValue); //$NON-NLS-1$
            String title = getProperty(properties, "PortletTitle", defaultValue); //$NON-NLS-1$
            String description = getProperty(properties, "PortletDescription", defaultValue); //$NON-NLS-1$
            // A mode is enabled when its property is absent or exactly "true"; any other value,
            // including "TRUE", disables it.
            String pmodeEditStr = getProperty(properties, "PortletModeEdit", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            if (pmodeEditStr != null && "true".equals(pmodeEditStr)) //$NON-NLS-1$
            {
              portletModeEdit = true;
            }
            String pmodeConfigStr = getProperty(properties, "PortletModeConfig", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            if (pmodeConfigStr != null && "true".equals(pmodeConfigStr)) //$NON-NLS-1$
            {
              portletModeConfig = true;
            }
            String pmodeHelpStr = getProperty(properties, "PortletModeHelp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            if (pmodeHelpStr != null && "true".equals(pmodeHelpStr)) //$NON-NLS-1$
            {
              portletModeHelp = true;
            }
            String requiresConfigure = getProperty(properties, "RequiresConfiguration", "false"); //$NON-NLS-1$ //$NON-NLS-2$
            if ("true".equals(requiresConfigure)) //$NON-NLS-1$
              portletRequiresConfigure = true;
            addPortlet(root, (Element)portlet.clone(), ns, 
                                    modelName, portletName, title, description, 
                                    portletModeEdit, portletModeConfig, portletModeHelp, portletRequiresConfigure);
            // The map is filled only for added portlets, so it also decides whether the
            // placeholder is needed.
            checkForDuplicateName(portletNameMap, portletName, modelName);
          }
          else if (includeNonPortletModels)
          {
            // Non-portlet models get no extra modes, and the derived name serves as name, title
            // and description.
            addPortlet(root, (Element)portlet.clone(), ns, 
                                    modelName, portletName, defaultValue, defaultValue, 
                                    portletModeEdit, portletModeConfig, portletModeHelp, portletRequiresConfigure);
            checkForDuplicateName(portletNameMap, portletName, modelName);
          }
        }
      }
      
      
      // An empty map means no portlet was added. The placeholder uses the model name "none" and
      // false for every mode flag.
      if (portletNameMap.isEmpty()) 
      {
        // No portlets were added.  Make sure that at least a placeholder portlet is included in the output.
        addPortlet(root, (Element)portlet.clone(), ns, 
            "none", DUMMY_PORTLET_NAME, DUMMY_PORTLET_TITLE + " - " + uniqueSuffix, DUMMY_PORTLET_DESCRIPTION + " - " + uniqueSuffix, //$NON-NLS-1$ //$NON-NLS-2$
            false, false, false, false);

      }
  
      writeOutputDocument(doc);
    }
    catch (Exception ex)
    {
      throw new BuildException(ex);
    }
  }
  
  /**
   * Maps each portlet name to the first model that used it. A second model with the same name
   * fails the build, and the message names both models.
   */
  private void checkForDuplicateName(Map portletNameMap, String portletName, String modelName) throws BuildException
  {
    String nm = (String)portletNameMap.get(portletName);
    if (nm != null)
    {
      throw new BuildException(Messages168.getString("Portlet168XML.Duplicate_portlet_names") + portletName + Messages168.getString("Portlet168XML.not_allowed_in_portlet.xml") + nm + ", " + modelName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    portletNameMap.put(portletName, modelName);
  }

  private void addAppParameters(Element portlet, Namespace ns)
  {
    // Exactly one of the two being null is an error; both null is allowed. An empty string counts
    // as set here, but the check below then adds no params.
    if (factoryContext == null ^ targetRootDirectory == null)
    {
      throw new RuntimeException(Messages168.getString("Portlet168XML.Error_Both_of_the_following_must_be_set_if_one_of_them_is")   //$NON-NLS-1$
                                  + "valvatia.context" + ", " //$NON-NLS-1$ //$NON-NLS-2$
                                  + "valvatia.rootDirectory"); //$NON-NLS-1$
    }
    if (portlet == null)
      throw new RuntimeException(Messages168.getString("Portlet168XML.Error_No_portlet_element")); //$NON-NLS-1$
    if (targetRootDirectory != null && targetRootDirectory.length() != 0 
        && factoryContext != null && factoryContext.length() != 0)
    {
      // JDOM content is a live list that includes text nodes, so inserting into it changes the
      // portlet element directly.
      List content = portlet.getContent();
      
      Element param = new Element("init-param", ns); //$NON-NLS-1$
      
      Element name = new Element("name", ns); //$NON-NLS-1$
      name.setText("valvatia.rootDirectory"); //$NON-NLS-1$
      Element value = new Element("value", ns); //$NON-NLS-1$
      value.setText(targetRootDirectory);
      
      param.addContent(name);
      param.addContent(value);
      
      Element portletClass = portlet.getChild("portlet-class", ns); //$NON-NLS-1$
      // If portlet-class sits at content index 3, rootDirectory goes to 4 and appContext to 5. If
      // there is no portlet-class, indexOf gives -1 and both params go first.
      int index = content.indexOf(portletClass) + 1;
      
      content.add(index, param);
      
      param = new Element("init-param", ns); //$NON-NLS-1$
      
      name = new Element("name", ns); //$NON-NLS-1$
      name.setText("valvatia.appContext"); //$NON-NLS-1$
      value = new Element("value", ns); //$NON-NLS-1$
      value.setText(factoryContext);
      
      param.addContent(name);
      param.addContent(value);
  
      content.add(index + 1,  param);
    }
  }

  private void addPortlet(Element root, Element portlet, Namespace ns, String modelName, String portletName, 
                          String title, String description, 
                          boolean portletModeEdit, boolean portletModeConfig, boolean portletModeHelp, boolean portletRequiresConfigure)
  {
    // The children list is live. Inserting at 0 puts each new portlet before every existing root
    // child, so the output lists portlets in reverse scan order.
    List elements = root.getChildren();
    elements.add(0, portlet);
    
    // The template portlet must contain portlet-name, display-name, description and portlet-info
    // with title, short-title and keywords. Otherwise a NullPointerException follows. Keywords
    // receive the title.
    Element nameElem = portlet.getChild("portlet-name", ns); //$NON-NLS-1$
    nameElem.setText(portletName);
    
    Element displayNameElem = portlet.getChild("display-name", ns); //$NON-NLS-1$
    displayNameElem.setText(title);
    
    Element portletInfo = portlet.getChild("portlet-info", ns); //$NON-NLS-1$
    Element titleElement = portletInfo.getChild("title", ns); //$NON-NLS-1$
    titleElement.setText(title);
    
    titleElement = portletInfo.getChild("short-title", ns); //$NON-NLS-1$
    titleElement.setText(title);
    
    Element descriptionElement = portlet.getChild("description", ns); //$NON-NLS-1$
    descriptionElement.setText(description);
    
    Element keyElement = portletInfo.getChild("keywords", ns); //$NON-NLS-1$
    keyElement.setText(title);
    
    if (portletModeEdit || portletModeConfig || portletModeHelp)
    {
      // Modes are appended only if the template has a supports element; without one they are
      // silently dropped.
      Element supports = portlet.getChild("supports", ns); //$NON-NLS-1$
      if (portletModeEdit)
      {
        if (supports != null)
        {
          Element pmode = new Element("portlet-mode", ns); //$NON-NLS-1$
          pmode.setText("edit"); //$NON-NLS-1$
          supports.addContent(pmode);
        }
      }
      if (portletModeConfig)
      {
        if (supports != null)
        {
          Element pmode = new Element("portlet-mode", ns); //$NON-NLS-1$
          pmode.setText("config"); //$NON-NLS-1$
          supports.addContent(pmode);
        }
      }
      if (portletModeHelp)
      {
        if (supports != null)
        {
          Element pmode = new Element("portlet-mode", ns); //$NON-NLS-1$
          pmode.setText("help"); //$NON-NLS-1$
          supports.addContent(pmode);
        }
      }
    }
    
    
    // Every init-param named "model" receives this model's name. Each init-param needs a name
    // child.
    List initParams = portlet.getChildren("init-param", ns); //$NON-NLS-1$
    Iterator i = initParams.iterator();
    while (i.hasNext())
    {
      Element ip = (Element) i.next();
      Element ne = ip.getChild("name", ns); //$NON-NLS-1$
      Element ve = ip.getChild("value", ns); //$NON-NLS-1$
      String name = ne.getText();
      if ("model".equals(name)) //$NON-NLS-1$
        ve.setText(modelName);
    }
    
    if (portletRequiresConfigure)
    {
      Element ip = new Element("init-param", ns); //$NON-NLS-1$
      Element ne = new Element("name", ns); //$NON-NLS-1$
      ne.setText("requiresConfigure"); //$NON-NLS-1$
      ip.addContent(ne);
      Element ve = new Element("value", ns); //$NON-NLS-1$
      ve.setText("true"); //$NON-NLS-1$
      ip.addContent(ve);
      
      List children = portlet.getChildren();
      i = children.iterator();      
      
      // Put requiresConfigure right after the first init-param child. For children [portlet-name,
      // portlet-class, init-param, …] that is index 3. With no init-param, it goes first.
      int location = 0; // default to the first
      for (int j = 0; j < children.size(); j++)
      {
        Element child = (Element) children.get(j);
        String elementName = child.getName();
        if ("init-param".equals(elementName)) //$NON-NLS-1$
        {
          // place the init-param after this
          location = j + 1;
          break;
        }
      }
      
      children.add(location, ip);
    }
    
  }
  
  /**
   * Returns a JDOM Document that is based on the template file that you specify as a template for the portlet.xml file.
   * 
   * @return a Document that is based on the template file
   */
  protected Document getTemplateDocument() throws IOException, JDOMException
  {
    File templateFile = getTemplateFile();
    Document doc = null;
    
    // The template is parsed without validation, and external general and parameter entities are
    // not resolved.
    SAXBuilder builder = new SAXBuilder(false); // false means don't validate
    // do not resolve external entities from the template
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
    doc = builder.build(templateFile);
    return doc;
  }
}
