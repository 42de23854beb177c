/*
 * Coordinates a simpler SQL data services wizard by copying the user's choices into the SQL call
 * inputs and copying the fetched lists back. Activating the Basics page fetches data source names
 * and copies the data list onto SqlDataServices_SqlDataSource. Choosing a data source copies it to
 * SqlDataSource, fetches table names and copies their data and labels onto
 * SqlDataServices_EntityName. Choosing an entity only copies it to EntityName.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;

import java.util.Map;

public class SQLDataServicesWizardCoordinator
  extends WebAppBaseCoordinator
  implements PageActivationListener {
  private static final String LIST_LABELS_OBJECT = "listLabelsObject";
  private static final String LIST_DATA_OBJECT = "listDataObject";

  public SQLDataServicesWizardCoordinator() {
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    // There is no empty check here, so any data source value, blank included, triggers the fetch.
    if ("SqlDataServices_SqlDataSource".equalsIgnoreCase(
          changed.getName())
      ) {
      DynamicBuilderInputDefinition    def = context.findInputDefinition(
          "SqlDataSource"
        );
      def.setString(changed.getString());
      ((Coordinator)context).processInputChange(def);

      def = context.findInputDefinition("SqlCall_EntityTypeToFetch");
      // The type has to be set before FetchEntityNames is processed.
      def.setString("Tables");
      def = context.findInputDefinition("SqlCall_FetchEntityNames");

      ((Coordinator) context).processInputChange(def);

      def = context.findInputDefinition("EntityName");
      XmlBuilderInputDefinition    inputDefinition = (XmlBuilderInputDefinition)
        context.findInputDefinition("SqlDataServices_EntityName");

      Map    args = def.getArguments();

      inputDefinition.setArgument(LIST_DATA_OBJECT,
        args.get(LIST_DATA_OBJECT));
      inputDefinition.setArgument(LIST_LABELS_OBJECT,
        args.get(LIST_LABELS_OBJECT));

    }
    else if ("SqlDataServices_EntityName".equalsIgnoreCase(
               changed.getName())
             ) {
      DynamicBuilderInputDefinition    def = context.findInputDefinition(
          "EntityName"
        );
      def.setString(changed.getString());
    }
    // Always returns false and never calls the base class handler.
    return false;
  }

  public void terminate() {
  }

  // @see com.valvatia.editor.PageActivationListener#pageActivated(java.lang.String)
  public void pageActivated(String pageName) {
    pageName = pageName.intern();
    // Interned so the == match against the literal works.
    if (pageName == "Basics") {
      DynamicBuilderInputDefinition    def = context.findInputDefinition(
          "FetchDataSourceNames"
        );
      ((Coordinator)context).processInputChange(def);

      def = context.findInputDefinition("SqlDataSource");

      XmlBuilderInputDefinition    inputDefinition = (XmlBuilderInputDefinition)
        context.findInputDefinition("SqlDataServices_SqlDataSource");

      Map    args = def.getArguments();

      // Only the data list is copied, not its labels.
      inputDefinition.setArgument(LIST_DATA_OBJECT,
        args.get(LIST_DATA_OBJECT));

    }
  }

}
