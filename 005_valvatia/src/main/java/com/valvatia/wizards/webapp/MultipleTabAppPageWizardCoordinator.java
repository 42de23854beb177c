/*
 * Coordinates a wizard that builds an application with between 2 and 5 tabbed pages. The Tabs XML
 * input holds one Tab element per page, and numberOfTabs records how many are in use. initTabs
 * rebuilds that XML and enables the first numberOfTabs page builder calls. updateNavTabs turns
 * each Tab's Label and Model into a navigation item and a model container setting. Changes to the
 * consumer name, the tab inputs or PageCount feed back into these two methods.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.List;

public class MultipleTabAppPageWizardCoordinator  extends MultichannelBaseCoordinator implements PageActivationListener {

  /**
   * Service consumer name used as the prefix for page names and navigation targets, for example
   * "orders" gives "orders_Tab1".
   */
  private String name = "";

  private static final String TAB = "_Tab";
  private DeploymentTargetHelper helper;
  
  private static String APP_PAGE_NAME = "ApplicationPage_Name";
  private static String APP_PAGE_BUILDER_ENABLED = "ApplicationPage_BuilderCallEnabled";
  /**
   * Only the starting value; initializeInputs replaces it with 3 for a new call, or with the saved
   * tab count otherwise.
   */
  private int numberOfTabs = 5;
  private DynamicBuilderInputDefinition tabs;
  private DynamicBuilderInputDefinition portletTitle;

  /**
   * Initialization
   */
  public String initializeInputs(boolean isNewBuilderCall) {

    super.initializeInputs(isNewBuilderCall);
    
    tabs = context.findInputDefinition("Tabs");
    portletTitle = context.findInputDefinition("PortletTitle");

    if (isNewBuilderCall) {
      // A new call begins with three tabs, so pages 1 to 3 are enabled and navigation is built for
      // them.
      numberOfTabs = 3;
      initTabs();
      updateNavTabs(numberOfTabs);
    } else {
      validateServiceConsumerName(context.findInputDefinition("ServiceConsumer_Name").getString());
      // An existing call takes its tab count from the saved Tabs XML, so the count stays in step
      // with the rows already entered.
      numberOfTabs = tabs.getXml().getChildren().size();
    }
    return null;
  }
  
  private void initTabs() {
    // disable the page builder calls for the maximum number of tabs
    String PAGE_ENABLED = "ApplicationPage_BuilderCallEnabled";
    // All five page builder calls are switched off first, so that lowering the count, for example
    // from 5 to 3, leaves pages 4 and 5 disabled.
    for (int i = 1; i <= 5; i++) {
      context.findInputDefinition(PAGE_ENABLED+i).setBoolean(false);
    }
    // fill in defaults for 1-{numberOfTabs}
    IXml tabsVal = XmlUtil.create("top");
    for (int i = 1; i <= numberOfTabs; i++) {
      IXml tab = tabsVal.addChildElement("Tab");
      tab.addChildWithText("Count", ""+i);
      context.findInputDefinition(PAGE_ENABLED+i).setBoolean(true);
    }
    // This replaces any saved Tabs XML, so earlier Label and Model entries are lost whenever the
    // tab count is set again.
    tabs.setXml(tabsVal);
  }

  /**
   * Handle the field input change for the Service Consumer Model field
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed == null) {
      return false;
    }
    String changedName = changed.getName();
    String changedString = changed.getString();
    if (changedName.equals("ServiceConsumer_Name")) {
      name = changedString;
      boolean success = validateServiceConsumerName(name);
      if(success) {
      for (int i = 1; i <= numberOfTabs; i++) {
        DynamicBuilderInputDefinition updateName = context.findInputDefinition(APP_PAGE_NAME+i);
        // Each page is renamed after the consumer, for example name "orders" with three tabs gives
        // orders_Tab1, orders_Tab2 and orders_Tab3.
        updateName.setString(name+TAB+i);
      }
      updateNavTabs(numberOfTabs);
      return true;
      }
      else return false;

    } else if (changedName.equals("PortletAdapter_BuilderCallEnabled")) {
      portletTitle.setVisible(changed.getBoolean());
    } else if(changedName.equals("PortletAdapter_BuilderCallEnabled")){
      helper.showDeploymentRelatedFields();
    } else if(changedName.startsWith("NavPage_TabText")){
      updateNavTabs(numberOfTabs);
    } else if (changedName.startsWith("Tabs")) {
      updateNavTabs(numberOfTabs);
    } else if (changedName.equals("PageCount")) {
      String count = changed.getString();
      int parsedCount;
      try {
         // numberOfTabs only takes the parsed value once the range check below accepts it.
         parsedCount = Integer.parseInt(count);
      } catch (NumberFormatException e) {
        context.getDesigner().openWarning("Invalid Number",
          "Must be a number between 2 and 5");
        return false;
      }
      // For example, "4" passes and rebuilds four tabs, while "7" or "abc" shows a warning and
      // leaves numberOfTabs unchanged.
      if (parsedCount < 2 || parsedCount > 5) {
        context.getDesigner().openWarning("Invalid Number",
          "Must be a number between 2 and 5");
        return false;
      }
      numberOfTabs = parsedCount;
      initTabs();
      updateNavTabs(numberOfTabs);

    }
    return true;
  }

  /**
   * The parameter shadows the field, and callers pass the field. It requires Tabs XML with at
   * least numberOfTabs children; otherwise tabList.get fails.
   */
  private void updateNavTabs(int numberOfTabs) {
    // now fill in the data
    String MODELCONTAINERDEF = "ApplicationPage_ModelContainerModelFile";
    IXml tabData = tabs.getXml();
    List<IXml> tabList = tabData.getChildren();
    IXml navXml = XmlUtil.create("top");
    for (int i = 1; i <= numberOfTabs; i++) {
      IXml tabInfo = tabList.get(i-1);
      // Only enables pages; disabling pages above the count is left to initTabs.
      context.findInputDefinition(APP_PAGE_BUILDER_ENABLED+i).setBoolean(true);
      IXml item = navXml.addChildElement("Item");
      // The navigation target uses the same name+TAB+i pattern as the page names, so each item
      // points at its tab's page.
      item.addChildWithText("TargetAction", name+TAB+i);
      item.addChildWithText("Name", tabInfo.getValueOf("Label"));
      context.findInputDefinition(MODELCONTAINERDEF+i).setString(
        tabInfo.getValueOf("Model"));
    }
    DynamicBuilderInputDefinition updateNavigation = context.findInputDefinition("PageNavigation_Navigation");
    updateNavigation.setXml(navXml);
  }

  public void pageActivated(String pageID) {
    
  }

  private boolean validateServiceConsumerName(String _name) {
    if (_name == null || _name.equals("")) {
      // An empty name falls back to "serviceConsumer"; a non-empty name is stored before it is
      // checked, so an invalid identifier is kept even though false is returned.
      name = "serviceConsumer";
    } else {
      name = _name;
      if (!StringUtil.isJavaIdentifier(_name)) {
        context.setError(StringUtil.printf(Messages.getString("ListAndDetailConsumerWizard.0"), _name));
        return false;
      }
    }
    return true;
  }
}
