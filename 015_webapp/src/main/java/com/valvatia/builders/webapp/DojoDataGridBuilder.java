/*
 * Renders a Dojo data grid as a table bound to a data store that DojoDataStoreBuilder registered
 * under the name in the DataSource input. Construction looks up that store's info in the shared
 * web app map, so the store builder must already have filled it. handleControl either generates
 * header columns from the store's schema or accepts a user-given structure, and declares a
 * client-side event for each grid event type. getJavaScript emits matching functions that forward
 * those grid events to the page event bus. addedStructure is set wherever a column structure is
 * found, and validation reports an error for a grid that has none.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.service.PathServiceSchema;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Schema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DojoDataGridBuilder extends DojoFormElementsBuilder
{
  public interface Constants extends DojoControlBuilderBase.Constants
  {
    String DataSource = "DataSource";
    String UniqueID = "UniqueID";
    String AutoHeight = "AutoHeight";
    String GridStructure = "GridStructure";
    String GridScriptTags = "GridScriptTags";
  }

  /**
   * Null when no store is registered under the DataSource name; getStoreId then uses the raw
   * DataSource input, and no columns are generated from a schema.
   */
  private DojoDataStoreBuilder.DojoDataStoreInfo dojoDataStoreInfo = null;

  /**
   * Both the event declarations and the generated forwarding functions loop over this array, so
   * they stay in step.
   */
  private String[] eventTypes = new String[] { "onRowClick", "onRowDblClick" };
  /**
   * Set true in handleControl or getAttributes once generated columns, a GridStructure input or a
   * non-empty structure attribute is found; handleValidation reads it, so it must run after them.
   */
  private boolean addedStructure = false;

  @Override
  protected void handleConstruction()
  {
    String dataSourceName = builderInputs.getString(Constants.DataSource, null);
    // The map is shared through web app properties; a null or unknown DataSource name makes get
    // return null here.
    Map storeMap = DojoDataStoreBuilder.getWebAppPropertyMap(webApp, DojoDataStoreBuilder.DOJO_DATASOURCE_LIST);
    dojoDataStoreInfo = (DojoDataStoreBuilder.DojoDataStoreInfo) storeMap.get(dataSourceName);

    // Call the parent class's handleConstruction() method, to perform the generic construction-time functions.
    super.handleConstruction();
  }

  @Override
  protected void handleControl(Page page, IXml xml)
  {
    super.handleControl(page, xml);
    // Columns come from the schema only when the store recorded a schema path; custom store types
    // register a null schema.
    if (dojoDataStoreInfo != null && dojoDataStoreInfo.getSchema() != null)
    {
      Schema schema = webApp.getSchema(dojoDataStoreInfo.getSchema());
      PathServiceSchema pss = new PathServiceSchema(webApp, dojoDataStoreInfo.getSchema());
      String repeatingElementName =  pss.getRepeatingElementName();
      if(!StringUtil.isEmpty(repeatingElementName))
      {
        // Only the top-level data definitions are searched for the repeating element.
        DataDefinitionContainer ddc = getParentContainer(schema.getDataDefinitions(), repeatingElementName);

        String gridTagsValue = builderInputs.getString(Constants.GridStructure, null);
        // A user GridStructure takes precedence, and generated header columns would duplicate it.
        if(StringUtil.isEmpty(gridTagsValue) && ddc != null)
        {
          addTableStructure(ddc, xml);
          addedStructure = true;
        }
      }
      else
      {
        String msg = DojoMessages.getString("DojoDataGridBuilder.1");
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
      }
    }

    // Checked again outside the schema branch, so a user structure also counts when the store has
    // no schema.
    String gridTagsValue = builderInputs.getString(Constants.GridStructure, null);
    if(!StringUtil.isEmpty(gridTagsValue))
      addedStructure = true;

    // With Name "grid1" this declares "grid1_onRowClick" and "grid1_onRowDblClick", delivered on
    // the client only.
    for (int i = 0; i < eventTypes.length; i++)
    {
      String evant = getEventName(eventTypes[i]);

      EventDeclaration eventDecl = new EventDeclaration(builderCall, genContext);
      eventDecl.setName(evant);
      eventDecl.setEventName(evant);
      eventDecl.setClientSideDelivery(true);
      eventDecl.setServerDelivery(false);
      
      eventDecl.invokeBuilder();
    }
  }

  @Override
  protected String[] getContentInputs()
  {
    return new String[]{Constants.GridStructure,Constants.GridScriptTags};
  }

  @Override
  protected void handleValidation()
  {
    super.handleValidation();

    if (!addedStructure)
    {
      String msg = DojoMessages.getString("DojoDataGridBuilder.2");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
  }

  private String getEventName(String eventType)
  {
    // With no Name input the result begins with "null_".
    String name = builderInputs.getString("Name", null);
    return name + "_" + eventType;
  }

  /**
   * Returns the first container directly in nodes whose name matches; nested containers are not
   * searched, and null means no match.
   */
  private static DataDefinitionContainer getParentContainer(Collection nodes, String name)
  {
    Iterator it = nodes.iterator();
    while (it.hasNext())
    {
      DataDefinitionElement ddNode = (DataDefinitionElement) it.next();
      if (ddNode instanceof DataDefinitionContainer)
      {
        if (StringUtil.equals(ddNode.getName(), name))
          return (DataDefinitionContainer) ddNode;
      }
    }
    return null;
  }

  private static void addTableStructure(DataDefinitionContainer container, IXml parentKid)
  {
    // Adds one header row under a new thead; each visible leaf becomes a th whose field attribute
    // is the leaf name and whose text is its label, while child containers produce no column.
    IXml rows = parentKid.addChildElement("thead").addChildElement("tr");

    List children = container.getChildren();
    for (int i = 0; i < children.size(); ++i)
    {
      Object o = children.get(i);
      if (o instanceof DataDefinitionLeaf)
      {
        DataDefinitionLeaf ddLeaf = (DataDefinitionLeaf) o;
        // Leaves with display mode 0 are not shown as columns
        if (ddLeaf.getDisplayMode() != 0)
        {
          IXml row = rows.addChildElement("th");
          row.setAttribute("width", "auto");
          row.setAttribute("field", ddLeaf.getName());
          row.setText(ddLeaf.getLabel());
        }
      }
    }
  }

  @Override
  protected String getDojoType()
  {
    // The result is cached in dojoType, so the DojoType input is read only on the first call.
    if (StringUtil.isEmpty(dojoType))
    {
      dojoType = builderInputs.getString("DojoType", "dojox.grid.DataGrid");
    }
    return dojoType;
  }

  @Override
  protected String getElementName()
  {
    return "table";
  }

  @Override
  protected IXml getAttributes()
  {
    IXml attributes;
    IXml userXml = builderInputs.getXml("Attributes", null);
    if (userXml == null)
    {
      attributes = XmlUtil.create("top");
    }
    else
    {
      // Cloned so that adding store and jsId leaves the builder's own Attributes input unchanged.
      attributes = userXml.cloneElement();
    }

    String jsId = getJsId();

    addAttribute(attributes, "store", getStoreId());
    addAttribute(attributes, "jsId", jsId);
    String autoHeight = builderInputs.getString(Constants.AutoHeight, null);
    if (!StringUtil.isEmpty(autoHeight))
      addAttribute(attributes, "autoHeight", autoHeight);

    // A structure given as a plain attribute also satisfies the validation check.
    IXml attribute = attributes.findElement("Attribute[Name=structure]");
    if (attribute != null)
    {
      String value = attribute.getText("Value");
      if (!StringUtil.isEmpty(value))
        addedStructure = true;
    }
    return attributes;
  }

  private String getJsId()
  {
    String name = builderInputs.getString("Name", null);
    // UniqueID falls back to Name; this id is the grid's JavaScript variable in the generated
    // connect calls.
    return builderInputs.getString(Constants.UniqueID, name);
  }

  private String getStoreId()
  {
    if (dojoDataStoreInfo != null)
    {
      return dojoDataStoreInfo.getJsid();
    }
    else
    {
      return builderInputs.getString(Constants.DataSource, null);
    }
  }

  @Override
  protected List<NameValuePair> getModuleURLCSSFiles()
  {
    List<NameValuePair> urls = new ArrayList<NameValuePair>();
    addNameValue(urls, "dojox.grid", "resources/Grid.css");
    addNameValue(urls, "dojox.grid", "resources/${theme}Grid.css");

    return urls;
  }

  @Override
  protected String getJavaScript()
  {
    StringBuffer sb = new StringBuffer();
    String userScript = builderInputs.getString("Script", null);
    if (userScript != null)
      sb.append(userScript);

    String dojoName = builderInputs.getString("Name", null);
    String busName = "wpf_event_bus";
    for (int i = 0; i < eventTypes.length; i++)
    {
      String eventType = eventTypes[i];
      String evant = getEventName(eventType);
      // In MessageFormat a quoted '{' yields a literal brace. With Name "grid1", no UniqueID and
      // event onRowClick, this produces function fire_grid1_onRowClick(event). If wpf_event_bus is
      // defined, that function calls wpf_event_bus.fire("grid1_onRowClick", {event: event}). It
      // also adds an onload handler that connects grid1's onRowClick to the function and ignores
      // any exception.
      String template = "\r\nfunction fire_{0}_{3}(event)\r\n'{'\r\n"
          + "  if(typeof {4} != \"undefined\")\r\n"
          + "     {4}.fire(\"{1}\", '{'event: event});\r\n}\r\n"
          + "dojo.addOnLoad(function() '{' try'{'{2}.connect({2},\"{3}\",fire_{0}_{3});}catch(ignore)'{'}; });\r\n";
      String str = MessageFormat.format(template, dojoName, evant, getJsId(), eventType, busName);
      sb.append(str);
    }

    return sb.toString();
  }

}
