/*
 * Coordinates a wizard that builds SQL data services, a data services user interface and optional
 * portlet or widget adapters from one Name. initializeInputs caches the needed inputs and passes
 * the two adapter toggles and their page names to a DeploymentTargetHelper, which sets the
 * deployment options and field visibility. processInputChange mirrors the chosen data source and
 * entity into the SQL call inputs, fetches the table names and copies the resulting lists back.
 * pageActivated fills the data source list on the SQL page, regenerates and reprocesses display
 * behaviour on the Column page, and copies Name to the portlet name on the portlet info page.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.ui.SqlCallCoordinator;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class SQLDB_WizardCoordinator
extends DefaultedNameWizardCoordinator
implements PageActivationListener {
  /**
   * Argument keys under which list inputs keep their choices and labels; the values are copied
   * between inputs under the same key.
   */
  private static final String LIST_LABELS_OBJECT = "listLabelsObject";
  private static final String LIST_DATA_OBJECT = "listDataObject";

  /**
   * The page names are also handed to DeploymentTargetHelper and matched with == in pageActivated,
   * which works because both sides are interned constants.
   */
  public interface Constants {
    String SqlDataServices_SqlDataSource =
      "SqlDataServices_SqlDataSource";
    String SqlDataServices_EntityName =
      "SqlDataServices_EntityName";
    String SqlDataServices_KeyField =
      "SqlDataServices_KeyField";
    String DataServicesUserInterface_DataService =
      "DataServicesUserInterface_DataService";
    String DataServicesUserInterface_Name =
      "DataServicesUserInterface_Name";

    String SqlDataServices_Name =
      "SqlDataServices_Name";
    String Name = "Name";

    String Title = "Title";

    String DataFieldSettings_DisplayBehavior = "DataFieldSettings_DisplayBehavior";

    String DataFieldSettings_ValidationBehavior = "DataFieldSettings_ValidationBehavior";

    String WidgetAdapter_BuilderCallEnabled = "WidgetAdapter_BuilderCallEnabled";
    String PortletAdapter_BuilderCallEnabled = "PortletAdapter_BuilderCallEnabled";
    String PortletName = "PortletName";

    String PortletInfoPage = "PortletInfo";
    String WidgetInfoPage = "WidgetInfo";
  }

  /**
   * Resolved once in initializeInputs; null until it runs.
   */
  static class InputDefinitions {
    DynamicBuilderInputDefinition name;
    DynamicBuilderInputDefinition title;
    DynamicBuilderInputDefinition widgetAdapter_BuilderCallEnabled;
    DynamicBuilderInputDefinition portletAdapter_BuilderCallEnabled;
    DynamicBuilderInputDefinition portletName;

    DynamicBuilderInputDefinition dataFieldSettings_DisplayBehavior;
    DynamicBuilderInputDefinition dataFieldSettings_ValidationBehavior;
    DynamicBuilderInputDefinition sqlDataServices_Name;
    DynamicBuilderInputDefinition dataServicesUserInterface_Name;
    DynamicBuilderInputDefinition dataServicesUserInterface_DataService;
  }

  InputDefinitions defs = new InputDefinitions();

  /**
   * Created in initializeInputs and reused whenever either adapter toggle changes.
   */
  private DeploymentTargetHelper helper;

  public String initializeInputs(boolean isNewBuilderCall) {
    defs.name = context.findInputDefinition(Constants.Name);

    defs.widgetAdapter_BuilderCallEnabled =
      context.findInputDefinition(Constants.WidgetAdapter_BuilderCallEnabled);
    defs.portletAdapter_BuilderCallEnabled =
      context.findInputDefinition(Constants.PortletAdapter_BuilderCallEnabled);
    defs.title = context.findInputDefinition(Constants.Title);
    defs.portletName =
      context.findInputDefinition(Constants.PortletName);
    defs.dataFieldSettings_ValidationBehavior =
      context.findInputDefinition(Constants.DataFieldSettings_ValidationBehavior);
    defs.dataFieldSettings_DisplayBehavior =
      context.findInputDefinition(Constants.DataFieldSettings_DisplayBehavior);
    defs.sqlDataServices_Name =
      context.findInputDefinition(Constants.SqlDataServices_Name);
    defs.dataServicesUserInterface_Name =
      context.findInputDefinition(Constants.DataServicesUserInterface_Name);
    defs.dataServicesUserInterface_DataService =
      context.findInputDefinition(Constants.DataServicesUserInterface_DataService);

    // The deployment options and field visibility are applied before the base initialisation runs.
    helper =new DeploymentTargetHelper(
      builderInputDefs,
      defs.portletAdapter_BuilderCallEnabled,
      defs.widgetAdapter_BuilderCallEnabled,
      Constants.PortletInfoPage,
      Constants.WidgetInfoPage);

    helper.setDeploymentOptions();
    helper.showDeploymentRelatedFields();

    super.initializeInputs(isNewBuilderCall);
    return null;
  }

  boolean sqlStatementVis = true;

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    boolean updated = false;

    // Interned so it can be compared with == against the literal Name.
    String changedName = changed.getName().intern();

    // This if sits outside the else-if chain below, so a Name change still reaches super; both
    // data service names receive the XML-safe form of the new Name.
    if(changedName == "Name")
    {
      String name = StringUtil.getSafeXMLName(changed.getString());
      defs.sqlDataServices_Name.setString(name);
      defs.dataServicesUserInterface_Name.setString(name);
    }

    // Matched ignoring case, unlike the Name test above.
    if (Constants.SqlDataServices_SqlDataSource.equalsIgnoreCase(changedName)) {
      //  pass the data source on and refresh the entity names; clear the dependent fields if it is empty

      DynamicBuilderInputDefinition    def = context.findInputDefinition(
          "SqlDataSource"
        );
      // Passing the value through the editor's coordinator lets the SQL call input react before
      // the entity lists are fetched.
      def.setString(changed.getString());
      ((Coordinator)context).processInputChange(def);


      // When normalize gives null for the data source, the else branch resets the dependent inputs
      // instead of fetching.
      if (StringUtil.normalize(def.getString()) != null) {
        def = context.findInputDefinition(
            "SqlCall_EntityTypeToFetch"
          );
        // The entity type has to be set before FetchEntityNames is processed, so the fetch asks
        // for tables.
        def.setString("Tables");
        def = context.findInputDefinition(
            "SqlCall_FetchEntityNames"
          );

        ((Coordinator) context).processInputChange(def);

        def = context.findInputDefinition("EntityName");
        XmlBuilderInputDefinition    inputDefinition = (
            (XmlBuilderInputDefinition)context.findInputDefinition(
              Constants.SqlDataServices_EntityName
            )
          );

        // The fetch leaves its data and labels arguments on EntityName; they are copied onto
        // SqlDataServices_EntityName so it offers the fetched table names.
        Map    args = def.getArguments();
        inputDefinition.setArgument(
          LIST_DATA_OBJECT,
          args.get(LIST_DATA_OBJECT)
        );
        inputDefinition.setArgument(
          LIST_LABELS_OBJECT,
          args.get(LIST_LABELS_OBJECT)
        );

      }
      else {
        def = context.findInputDefinition(
            Constants.SqlDataServices_SqlDataSource);

        // Blanks the data source, then empties both list arguments and the values of the entity
        // and key field inputs; updated tells the caller something changed.
        def.setString("");

        def = context.findInputDefinition(
            Constants.SqlDataServices_EntityName);

        def.setArgument(LIST_DATA_OBJECT, new ArrayList());
        def.setArgument(LIST_LABELS_OBJECT, new ArrayList());
        def.setString("");
        def = context.findInputDefinition(
            Constants.SqlDataServices_KeyField);

        def.setArgument(LIST_DATA_OBJECT, new ArrayList());
        def.setArgument(LIST_LABELS_OBJECT, new ArrayList());
        def.setString("");
        def.setVisible(true);
        updated = true;
      }
    }
    else if (Constants.SqlDataServices_EntityName.equalsIgnoreCase(changedName)) {
      // An entity choice is only copied to EntityName here.
      DynamicBuilderInputDefinition    def = context.findInputDefinition(
          "EntityName"
        );
      def.setString(changed.getString());
    }
    else if(changed == defs.portletAdapter_BuilderCallEnabled ||
              changed == defs.widgetAdapter_BuilderCallEnabled) {

      // Either adapter toggle reshows the deployment-related fields.
      helper.showDeploymentRelatedFields();
      updated = true;

    }
    // The non-short-circuit | makes the base handler run every time; true from the reset branch
    // and false from super still returns true.
    return super.processInputChange(changed) | updated;
  }

  public void terminate() {
  }

  // @see com.valvatia.editor.PageActivationListener#pageActivated(java.lang.String)
  public void pageActivated(String pageName) {
    pageName = pageName.intern();
    if (pageName == "SQL") {

      // Make the "FetchDataSourceNames" call to populate the dataSource
      // combo list, with COD data sources omitted for the duration of the call.

      boolean
        savedOmitCodDatasources = SqlCallCoordinator.omitCodDatasources;

      DynamicBuilderInputDefinition
        def = context.findInputDefinition("FetchDataSourceNames");
      try
      {
        SqlCallCoordinator.omitCodDatasources = true;
        ((Coordinator)context).processInputChange(def);
      }
      finally
      {
        // Restored in finally so a failing fetch cannot leave the shared static flag set for later
        // calls.
        SqlCallCoordinator.omitCodDatasources = savedOmitCodDatasources;
      }

      def = context.findInputDefinition("SqlDataSource");

      XmlBuilderInputDefinition
        inputDefinition =
          (XmlBuilderInputDefinition)context.findInputDefinition(
            Constants.SqlDataServices_SqlDataSource);

      Map
        args = def.getArguments();

      // Only the data list is copied, not the labels.
      inputDefinition.setArgument(
        LIST_DATA_OBJECT,
        args.get(LIST_DATA_OBJECT));
    }
    else if (pageName == "Column") {

      ((Generator) context).generate();

      // Generation runs before the data service name is set. Display behaviour is then processed,
      // generation runs again, and display behaviour is processed once more, so it sees the model
      // both before and after the second generation.
      defs.dataServicesUserInterface_DataService.setString(StringUtil.getSafeXMLName(defs.name.getString()));
      defs.dataServicesUserInterface_DataService.setVisible(false);

      ((Coordinator)context).processInputChange(defs.dataFieldSettings_DisplayBehavior);
      ((Generator) context).generate();
      ((Coordinator)context).processInputChange(defs.dataFieldSettings_DisplayBehavior);
    }
    else if(pageName == Constants.PortletInfoPage ) {

      // The portlet name follows Name and is hidden on this page.
      defs.portletName.setString(defs.name.getString());
      defs.portletName.setVisible(false);
    }
  }

  @Override
  protected DynamicBuilderInputDefinition[] getNameSurragates()
  {
    // portletName is the only surrogate, and it is also the input filled from Name on the portlet
    // info page.
    return new DynamicBuilderInputDefinition[]{ defs.portletName,  };
  }

  @Override
  protected String getDefaultNameValue()
  {
    return  null;
  }

}
