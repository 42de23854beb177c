/*
 * Fills the choice list of the "AssistantName" input with the names of web app variables whose
 * object class name is exactly the PagingAssistant class. getPagingAssistants is static, so other
 * coordinators can build the same list from any WebApp.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasePagingCoordinator extends WebAppBaseCoordinator {

  public String initializeInputs(boolean isNewBuilderCall) {
    DynamicBuilderInputDefinition def = context.findInputDefinition("AssistantName");
    def.setArgument("ListDataObject", getPagingAssistants(getWebApp()));
    return null;
  }


  public static List getPagingAssistants(WebApp webApp) {
    String tgtCls = "com.valvatia.builders.webapp.methods.PagingAssistant";
    ArrayList assistantNames = new ArrayList();
    for (Iterator i = webApp.getVariables(); i.hasNext(); ) {
      Variable v = (Variable) i.next();
      String objCls = v.getObjectClassName();
      // Variables without a class name are skipped, and the comparison is on the exact string, so
      // subclasses are not listed.
      if (objCls != null && objCls.equals(tgtCls)) {
        assistantNames.add(v.getName());
      }
    }
    return assistantNames;
  }

}
