package com.valvatia.builders.webapp.ui;

import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.webapp.Theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ButtonCoordinator extends ActionBuilderCoordinator {
  
    /*
     * return a string to cause an error dialog to be presented and the new
     * builder is not opened. The return string is the error message to be
     * displayed.
     */

  public String initializeInputs(boolean isNewBuilderCall)
  {
    // The role list is set before the base class initialises the remaining inputs.
    populateThemeRoles();
    return super.initializeInputs(isNewBuilderCall); 
  }
  
  protected void populateThemeRoles()
  {
    DynamicBuilderInputDefinition themeRoleInput = this.context.findInputDefinition("ThemeRole");

    // With no ThemeRole input, default theme or theme names, the list argument is left unset.
    if(themeRoleInput == null) return;
    // Get the default theme from the webapp
    Theme theme = Theme.getDefaultTheme(this.getWebApp());
    if (theme == null) {
      return;
    }
    List themeNames = theme.getNames();
    if (themeNames == null) {
      return;
    }
    List roles = new ArrayList();
    Iterator i = themeNames.iterator();
    while (i.hasNext()) {
      String name = (String) i.next();
      if (name.startsWith("Button_ActionRole_")) {
        // The prefix is stripped, so "Button_ActionRole_Primary" is listed as "Primary".
        roles.add(name.substring("Button_ActionRole_".length()));
      }
    }
    themeRoleInput.setArgument("listDataObject",roles);
  }
}
