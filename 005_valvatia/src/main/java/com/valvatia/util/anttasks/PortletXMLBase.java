package com.valvatia.util.anttasks;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.Properties;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * Base of the Ant tasks that write a portlet.xml from a template, with one portlet for each model
 * the nested filesets include. It holds the task attributes and the steps the tasks share: reading
 * the models' external properties, naming portlets, and writing the output, the C2A WSDL files and
 * the portlet resource bundles.
 * <p>
 * Attributes: <b>rootDirectory</b> (the WEB-INF of the project, whose config and models are read),
 * <b>templateFile</b>, <b>outputFile</b>, <b>includeNonPortletModels</b>, <b>uniqueSuffix</b>, and
 * <b>targetRootDirectory</b> with <b>factoryContext</b> (valvatia.rootDirectory and valvatia.context
 * of the deployed application, set both or neither).
 */
public abstract class PortletXMLBase extends Task
{
  private static final String MODEL_EXTENSION = ".model"; //$NON-NLS-1$

  protected Vector filesets = new Vector();
  protected boolean includeNonPortletModels = false;
  protected String targetRootDirectory = null;
  protected String factoryContext = null;
  protected String uniqueSuffix = null;

  private File rootDirectory = null;
  private File templateFile = null;
  private File outputFile = null;

  /**
   * Reads the template portlet.xml that the output is made from.
   */
  protected abstract Document getTemplateDocument() throws IOException, JDOMException;

  public void addFileset(FileSet set)
  {
    filesets.addElement(set);
  }

  public void setRootDirectory(File rootDirectory)
  {
    this.rootDirectory = rootDirectory;
  }

  public void setTemplateFile(File templateFile)
  {
    this.templateFile = templateFile;
  }

  public File getTemplateFile()
  {
    return templateFile;
  }

  public void setOutputFile(File outputFile)
  {
    this.outputFile = outputFile;
  }

  public void setIncludeNonPortletModels(boolean includeNonPortletModels)
  {
    this.includeNonPortletModels = includeNonPortletModels;
  }

  public void setTargetRootDirectory(String targetRootDirectory)
  {
    this.targetRootDirectory = targetRootDirectory;
  }

  public void setFactoryContext(String factoryContext)
  {
    this.factoryContext = factoryContext;
  }

  public void setUniqueSuffix(String uniqueSuffix)
  {
    this.uniqueSuffix = uniqueSuffix;
  }

  /**
   * Returns the model manager of the project. A rootDirectory attribute becomes the
   * valvatia.rootDirectory system property first, so that the configuration is read from there.
   */
  protected SourceModelManager getModelManager()
  {
    if (rootDirectory != null)
      System.setProperty(BSConfig.RUNTIME_ROOT_DIRECTORY, rootDirectory.getAbsolutePath());
    return SourceModelManager.getManager();
  }

  /**
   * Turns a path from a fileset into a model ID: "sales\\Order.model" gives "sales/Order".
   */
  protected String cleanUpModelName(SourceModelManager modelManager, String modelName)
  {
    modelName = SourceModelManager.cleanUpModelID(modelName);
    if (modelName.endsWith(MODEL_EXTENSION))
      modelName = modelName.substring(0, modelName.length() - MODEL_EXTENSION.length());
    return modelName;
  }

  /**
   * Returns the last non-empty value of the named external model property, or the default.
   */
  protected String getProperty(Collection properties, String name, String defaultValue)
  {
    String value = defaultValue;
    if (properties != null)
    {
      for (Iterator iter = properties.iterator(); iter.hasNext();)
      {
        Quadruple item = (Quadruple) iter.next();
        if (item.getPropertyName().equals(name))
        {
          String propertyValue = item.getPropertyValue();
          if (propertyValue != null && propertyValue.length() > 0)
            value = propertyValue;
        }
      }
    }
    return value;
  }

  /**
   * The portlet name made from a model ID is its last path segment: "samples/Order" gives "Order".
   */
  protected String createPortletName(String modelName)
  {
    return modelName.substring(modelName.lastIndexOf('/') + 1);
  }

  /**
   * A concrete portlet application uid for the model, unique per uniqueSuffix:
   * "sales/Order" gives "com.valvatia.ibmportal.WebAppRunner.sales.Order".
   */
  protected String createUID(String modelName)
  {
    String uid = "com.valvatia.ibmportal.WebAppRunner."; //$NON-NLS-1$
    if (uniqueSuffix != null)
      uid = uid + uniqueSuffix + "."; //$NON-NLS-1$
    return uid + modelName.replace('/', '.').replace(' ', '_');
  }

  /**
   * Writes the document to the outputFile, indented.
   */
  protected void writeOutputDocument(Document doc) throws IOException
  {
    XMLOutputter outputter = new XMLOutputter("  ", true); //$NON-NLS-1$
    outputter.setTrimAllWhite(true);
    File dir = outputFile.getAbsoluteFile().getParentFile();
    if (dir != null && !dir.exists())
      dir.mkdirs();
    OutputStream out = new FileOutputStream(outputFile);
    try
    {
      outputter.output(doc, out);
    }
    finally
    {
      out.close();
    }
  }

  /**
   * Writes the model's C2A WSDL to wsdl/&lt;model&gt;.wsdl under the HTML root, where the portlet
   * preference or config param "/wsdl/&lt;model&gt;.wsdl" points.
   */
  protected void writeC2AWSDLDoc(String c2aDoc, String modelName) throws IOException
  {
    File wsdlFile = new File(BSConfig.getHtmlRootDir() + File.separator + "wsdl" + File.separator //$NON-NLS-1$
        + modelName + ".wsdl"); //$NON-NLS-1$
    File dir = wsdlFile.getParentFile();
    if (dir != null && !dir.exists())
      dir.mkdirs();
    Writer out = new FileWriter(wsdlFile);
    try
    {
      out.write(c2aDoc);
    }
    finally
    {
      out.close();
    }
  }

  /**
   * The resource bundle file of a model's portlet, relative to WEB-INF/classes and without the
   * .properties extension: "sales/Order" gives "nls/sales/Order".
   */
  protected String getPropertyFileName(String modelName)
  {
    return "nls/" + modelName; //$NON-NLS-1$
  }

  /**
   * The bundle name for a file from getPropertyFileName: "nls/sales/Order" gives "nls.sales.Order".
   */
  protected String getBundleName(String resourceFile)
  {
    return resourceFile.replace('/', '.');
  }

  /**
   * Adds the C2A captions kept in the model's WSDLResourceProperty
   * (&lt;Properties&gt;&lt;Property&gt;&lt;Key/&gt;&lt;Value/&gt;&lt;/Property&gt;...) to the
   * resource properties.
   */
  protected void addWsdlProperties(Collection properties, Properties resourceProperties) throws IOException
  {
    String resources = getProperty(properties, "WSDLResourceProperty", null); //$NON-NLS-1$
    if (resources == null)
      return;
    IXml xml = XmlUtil.parseXml(resources);
    for (Iterator i = xml.getChildren("Property").iterator(); i.hasNext();) //$NON-NLS-1$
    {
      IXml property = (IXml) i.next();
      String key = property.getText("Key"); //$NON-NLS-1$
      String value = property.getText("Value"); //$NON-NLS-1$
      if (key != null && value != null)
        resourceProperties.setProperty(key, value);
    }
  }

  /**
   * Writes the properties to WEB-INF/classes/&lt;fileName&gt;.properties of the rootDirectory.
   */
  protected void writeResourceProperties(Properties resourceProperties, String fileName) throws IOException
  {
    File file = new File(BSConfig.getHomedir() + File.separator + "classes" + File.separator //$NON-NLS-1$
        + fileName + ".properties"); //$NON-NLS-1$
    File dir = file.getParentFile();
    if (dir != null && !dir.exists())
      dir.mkdirs();
    OutputStream out = new FileOutputStream(file);
    try
    {
      resourceProperties.store(out, null);
    }
    finally
    {
      out.close();
    }
  }
}
