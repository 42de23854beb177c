/*
 * Creates a Dojo data store and records it for grids to find. For non-custom store types,
 * construction declares Update, Delete and Create events and resolves the data source to an action
 * to run and an XMLData variable, checking that both exist. It then generates a backchannel method
 * that serves that variable on GET and fires the matching event with the posted XML on PUT, DELETE
 * and POST; that method's URL becomes the store's url attribute. The store's Name, jsid and schema
 * path go into a map kept as a web app property. DojoDataGridBuilder reads that map by the same
 * name, so a store must be constructed before any grid that uses it.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates a store provided by Dojo for data interaction.
 * Unless a custom store type is used, this builder generates a backchannel action
 * to allow the data store to access the back end to retrieve data, and to fire
 * update, delete and create events with the posted data.
 * <p>
 * The data source is either a DataService operation or an action whose results are
 * exposed via a variable of type XMLData.
 *
 * @see DojoDataGridBuilder
 */

public class DojoDataStoreBuilder extends DojoFormElementsBuilder
{
  public interface Constants extends DojoControlBuilderBase.Constants
  {
    String DataSource = "DataSource";
    String DataVariable = "DataVariable";
    String UniqueID = "UniqueID";
    String DataSourceURL = "DataSourceURL";
  }

  private static final String CREATE = "Create";
  private static final String DELETE = "Delete";
  private static final String UPDATE = "Update";
  /**
   * Property key under which getWebAppPropertyMap keeps the shared store map.
   */
  public static final String DOJO_DATASOURCE_LIST = "dojo.datasource.list";

  /**
   * Written as the jsid attribute; taken from UniqueID, defaulting to Name.
   */
  private String uniqueID = null;
  /**
   * JSP expression for the generated access method's backchannel URL; stays null for custom store
   * types.
   */
  private String targetURL = null;

  @Override
  protected void handleConstruction()
  {
    String name = builderInputs.getString("Name", null);
    String dataSource = builderInputs.getString(Constants.DataSource, null);
    uniqueID = builderInputs.getString(Constants.UniqueID, name);
    String schemaPath = null;

    String executionActionName = null;
    String dataVariableRef = null;
    String actionName = null;
    
    // Custom store types skip all data source handling and only register their info, with a null
    // schema path.
    if (!isCustomType())
    {
      if (dataSource == null)
      {
        String msg = DojoMessages.getString("DojoDataStoreBuilder.0");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        // Each early return also skips registration and super.handleConstruction, so a grid naming
        // this store finds no info.
        return;
      }

      // Declared before the checks below, so the events remain declared even when a later check
      // returns with an error; the generated access method calls methods named "fire" plus these
      // names.
      createEvent(name + UPDATE);
      createEvent(name + DELETE);
      createEvent(name + CREATE);
         
      // A data service operation supplies both the action to run and, through its output
      // parameter, the variable holding the results.
      if(DataServiceUtils.isDataService(dataSource))
      {
        ServiceOperation operation = DataServiceUtils.getServiceOperation(webApp, dataSource);
        if(operation == null)
        {
          String msg = DojoMessages.getString("DojoDataStoreBuilder.1");
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          return;
        }
        executionActionName = operation.getExecutionMethodName();

        ServiceParameter sp = DataServiceUtils.getServiceParameter(webApp, dataSource, ServiceParameter.OUTPUT);  
        if(sp == null)
        {
          String pattern = DojoMessages.getString("DojoDataStoreBuilder.5");
          String msg = StringUtil.printf(pattern, dataSource);
          builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
          return;
        }
        dataVariableRef = sp.getVariableName();
        // For output variable "results" this gives "Variables/results", which the generated method
        // reads back as ${Variables/results}.
        actionName = "Variables/" + dataVariableRef;
      }
      else
      {
        // Otherwise DataSource is itself the action to run, and DataVariable is the result path
        // from which the variable name is parsed.
        actionName = builderInputs.getString(Constants.DataVariable, null);
        String refStr = "${" + actionName + "}";
        dataVariableRef = ReferenceGenerator.parseVariableName(refStr);
        executionActionName = dataSource;
      }

      Variable dataVariable = webApp.getVariable(dataVariableRef);
      if (dataVariable == null)
      {
        String pattern = DojoMessages.getString("DojoDataStoreBuilder.2");
        String msg = StringUtil.printf(pattern, dataVariableRef);
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        return;
      }

      // The generated method reads the value as IXml, so only XMLData variables are accepted.
      if (!"XMLData".equals(dataVariable.getType()))
      {
        String pattern = DojoMessages.getString("DojoDataStoreBuilder.3");
        String msg = StringUtil.printf(pattern, dataVariableRef);
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        return;
      }

      // A value of -1 means the web app has no action by that name.
      int actionType = webApp.getActionType(executionActionName);
      if (actionType == -1)
      {
        String pattern = DojoMessages.getString("DojoDataStoreBuilder.4");
        String msg = StringUtil.printf(pattern, executionActionName);
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        return;
      }

      schemaPath = dataVariable.getSchemaPath();

      // Create a unique name for the data source access method
      String accessMethod = getWebApp().generateUniqueName(name);
      // If generateUniqueName returns "store1", the method is "store1DataSource" and the url
      // becomes <%= webAppAccess.getBackchannelActionURL("store1DataSource", false) %>.
      accessMethod = accessMethod + "DataSource";

      // Create the data source access method
      addAccessMethod(accessMethod, name, executionActionName, actionName);

      // Create the URL that will be used by the Dojo data grid to access the data store
      StringBuffer sb = new StringBuffer();
      sb.append("<%= webAppAccess.getBackchannelActionURL(\"");
      sb.append(accessMethod);
      sb.append("\", false) %>");
      targetURL = sb.toString();
    }

    // A later store with the same Name replaces this entry.
    getWebAppPropertyMap(webApp, DOJO_DATASOURCE_LIST).put(name, new DojoDataStoreInfo(name, uniqueID, schemaPath));
    
    super.handleConstruction();
  }
  
  private void createEvent(String eventName)
  {
      // Each event takes one IXml argument named arg1, the posted XML that the generated access
      // method passes.
      EventDeclaration eventDecl = new EventDeclaration(getBuilderCall(), getGenContext());
      
      eventDecl.setEventName(eventName);

      IXml inputDefs =  XmlUtil.create("Arguments");

      IXml inputDef = inputDefs.addChildElement("Argument");
      inputDef.addChildWithText("Name", "arg1");
      inputDef.addChildWithText("Type", "IXml");

      eventDecl.setArguments(inputDefs);

      eventDecl.invokeBuilder();
  
  }

  @Override
  protected IXml getAttributes()
  {
    IXml attributes;
    IXml userAttributes = builderInputs.getXml("Attributes", null);
    if (userAttributes == null)
    {
      attributes = XmlUtil.create("top");
    }
    else
    {
      // Cloned so that adding url and jsid leaves the builder's Attributes input unchanged.
      attributes = userAttributes.cloneElement();
    }

    // Only need to add the URL for non-custom stores
    if (isCustomType() == false)
    {
      addAttribute(attributes, "url", targetURL);
    }

    addAttribute(attributes, "jsid", uniqueID);

    return attributes;
  }

  @Override
  protected String[] getContentInputs()
  {
    return new String[0];
  }

  /**
   * setMethodName is the action run on GET, and dataVariableName is the result path read
   * afterwards. The content type is set to text/xml before any branch. Any HTTP method other than
   * GET, PUT, DELETE or POST makes the generated method return null.
   */
  private void addAccessMethod(String accessMethod, String name, String setMethodName, String dataVariableName)
  {
    Method method = getWebApp().addMethod(accessMethod);
    method.setReturnType("Object");
    method.addImport("com.valvatia.builders.webapp.methods.DojoStoreUtil");

    CodeFormatter format = new CodeFormatter();
    format.addLine("{");
    format.addLine("// Set the repsponse content type to xml, so the consumer knows how to treat the data");
    format.addLine("webAppAccess.getHttpServletResponse().setContentType(\"text/xml\");");
    format.addLine("String method = DojoStoreUtil.getHTTPMethod(webAppAccess);");
    format.addLine("if(method.equals(\"GET\")){");
    format.addLine("webAppAccess.callMethod(\"" + setMethodName + "\");");
    format.addLine("IXml value = " + getWebApp().generateIndirectReference("${" + dataVariableName + "}", "XMLData") + ";");
    format.addLine("return value;");
    format.addLine("}");
    format.addLine("IXml arg1 = DojoStoreUtil.getPostBodyXml(webAppAccess);");
    format.addLine("if(method.equals(\"PUT\"))");
    format.addLine("    return webAppAccess.callMethod(\"fire" + name + UPDATE + "\", arg1);");
    format.addLine("if(method.equals(\"DELETE\"))");
    format.addLine("    return webAppAccess.callMethod(\"fire" + name + DELETE + "\", arg1);");
    format.addLine("if(method.equals(\"POST\"))");
    format.addLine("    return webAppAccess.callMethod(\"fire" + name + CREATE + "\", arg1);");
    format.addLine("return null;");
    format.addLine("}");

    method.setBody(format.toString());
  }

  /**
   * Record passed from store to grid; schema holds the data variable's schema path, or null for
   * custom stores.
   */
  public static class DojoDataStoreInfo
  {
    private String name = null;
    private String jsid = null;
    private String schema = null;

    public DojoDataStoreInfo(String inName, String inId, String inSchema)
    {
      name = inName;
      jsid = inId;
      schema = inSchema;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getJsid()
    {
      return jsid;
    }

    public void setJsid(String jsid)
    {
      this.jsid = jsid;
    }

    public String getSchema()
    {
      return schema;
    }

    public void setSchema(String schema)
    {
      this.schema = schema;
    }

    @Override
    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append(name);
      sb.append(",");
      sb.append(jsid);
      sb.append(",");
      sb.append(schema);
      return sb.toString();
    }
  }

  /**
   * Creates and stores an empty HashMap the first time a property is requested, so every later
   * caller on the same web app gets that same map.
   */
  static public Map getWebAppPropertyMap(WebApp webApp, String propertyName)
  {
    Map propMap = (Map) webApp.getProperty(propertyName);
    if (propMap == null)
    {
      propMap = new HashMap();
      webApp.putProperty(propertyName, propMap);
    }
    return propMap;
  }
}
