package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * BaseDataPagingCoordinator is the base class for coordinators that provide
 * data paging.
 *
 */
public class BaseDataPagingCoordinator extends WebAppBaseCoordinator
{
  public BaseDataPagingCoordinator() {
  }

  public String initializeInputs(boolean isNewBuilderCall)   {
    DynamicBuilderInputDefinition def =
    context.findInputDefinition("AssistantName");
    // The names of the assistant variables become the choices for AssistantName.
    def.setArgument("ListDataObject", getDataPagingAssistants(getWebApp()));
    return null;
  }

  /* ----------------- STATIC METHODS --------------------------------*/

  /**
   * getDataPagingAssistants searches the given WebApp for all
   * DataPagingAssistant variables and returns a List of their names.
   *
   * @param webApp
   * @return The List of DataPagingAssistants' names
   */
  public static List getDataPagingAssistants(WebApp webApp) {
    String tgtCls = "com.valvatia.builders.webapp.methods.DataPagingAssistant";
    ArrayList assistantNames = new ArrayList();
    Iterator i = webApp.getVariables();
    while (i.hasNext())
    {
      Variable v = (Variable)i.next();
      String objCls = v.getObjectClassName();
      // Only an exact class name match counts, so subclasses are not found. Variables with a null
      // class name are skipped, and no matches give an empty list.
      if (objCls != null && objCls.equals(tgtCls))
        assistantNames.add(v.getName());
    }
    return assistantNames;
  }
}
