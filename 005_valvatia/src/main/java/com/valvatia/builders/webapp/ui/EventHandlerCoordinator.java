/*
 * Fills the EventName choice list for an event handler builder and keeps the other inputs in step
 * with the chosen event. The list holds four fixed system events, the form events and user events
 * declared in two web app variables, and one OnPageLoad event per page. initializeInputs and
 * processInputChange both call setHandlerVisibility, which shows either ActionName or the inline
 * inputs (ReturnType, _Warnings, Actions) depending on UseInlineHandler. Both also call
 * showCurrentEventArguments, which asks EventHandlerBuilder for the chosen event's arguments. An
 * event name without a colon makes ActionName list methods that take arguments.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.EventHandlerBuilder;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class EventHandlerCoordinator extends WebAppBaseCoordinator {

  public String initializeInputs(boolean isNewBuilderCall) {
    DynamicBuilderInputDefinition def = context.findInputDefinition("EventName");
    WebApp webApp = getWebApp();
    ArrayList<String> list = new ArrayList<String>();
    list.add("System:OnWebAppLoad");
    list.add("System:OnRequest");
    list.add("System:OnRequestComplete");
    list.add("System:OnUnHandledError");
    
    addFormEvents(webApp, list);
    addPageEvents(webApp, list);
    addUserDefinedEvents(webApp, list);

    // Sorting ignores case, so "myEvent" sorts before "System:OnRequest". A null or empty left
    // value compares as equal to anything.
    Collections.sort(
        list,
        new Comparator<String>() {
          public int compare(String o1, String o2) {
            if ((o1 == null) || (o1.length() == 0)) {
              return 0;
            }
            return o1.compareToIgnoreCase(o2);
          }
        });
    def.setArgument("ListDataObject", list);

    // Only a new builder call gets the OnWebAppLoad default and the showMethodsWithArguments
    // reset. The reset is false because the default name contains a colon.
    if (isNewBuilderCall) {
      if (StringUtil.isEmpty(def.getString())) {
        def.setString("System:OnWebAppLoad");
      }
      
      def = context.findInputDefinition("ActionName");
      def.setArgument("showMethodsWithArguments", "false");
    }
    
    showCurrentEventArguments();
    setHandlerVisibility();

    return null;
  }

  public void terminate() {

  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed == null) {
      return false;
    }
    
    setHandlerVisibility();

    // if eventname changed, need to set showMethodsWithArguments so list is
    // correct
    if ("EventName".equals(changed.getName())) {
      String eventName = changed.getString();
      if (!StringUtil.isEmpty(eventName)) {
        // Prefixed names such as "System:OnRequest" or "Page:Home:OnPageLoad" contain a colon and
        // give false. A name like "myEvent" gives true.
        boolean takesArguments = (eventName.indexOf(':') < 0);
        DynamicBuilderInputDefinition def = context.findInputDefinition("ActionName");
        def.setArgument("showMethodsWithArguments", new Boolean(takesArguments).toString());
        
        showCurrentEventArguments();
      }
    }
    return true;
  }

  /**
   * A page named "Home" yields "Page:Home:OnPageLoad".
   */
  protected void addPageEvents(WebApp webApp, List<String> list) {
    if (webApp == null)
      return;
    for (Iterator pgs = webApp.getPages(); pgs.hasNext();) {
      Page pg = (Page) pgs.next();
      list.add(StringUtil.strcat("Page:", pg.getName(), ":OnPageLoad"));
    }
  }

  /**
   *  Adds the declared form events to the list.  
   *  
   * @param webApp
   * @param list
   */
  protected void addFormEvents(WebApp webApp, List<String> list) {
    if (webApp == null)
      return;
    String var = "_FormEventDeclarations";
    addDeclaredEvents(webApp, var, "System:", list);
  }

  protected void addUserDefinedEvents(WebApp webApp, List<String> list) {
    if (webApp == null)
      return;
    String var = "_EventDeclarations";
    // user-defined events are added without a prefix
    addDeclaredEvents(webApp, var, "", list);
  }

  /**
   * Each child element of the variable's XML value adds its Event text with pfx in front, so a
   * form event "OnSubmit" becomes "System:OnSubmit". An exception, for example from a null
   * variable or a value that is not IXml, ends the loop quietly and keeps the entries added so
   * far.
   */
  private void addDeclaredEvents(WebApp webApp, String varName, String pfx, List<String> list) {
    if (webApp == null)
      return;

    try {
      Variable declVar = webApp.getVariable(varName);
      IXml decls = (IXml) declVar.getValue();
      List declList = decls.getChildren();
      for (int i = 0; i < declList.size(); i++) {
        IXml decl = (IXml) declList.get(i);
        list.add(pfx + decl.getText("Event"));
      }
    } catch (Exception e) {
    }
  }

  /**
   * When the builder returns null XML, Arguments keeps its previous XML but is hidden, and Actions
   * receives an empty args string. Otherwise Arguments gets cloneElement() of the XML.
   */
  private void showCurrentEventArguments() {
    DynamicBuilderInputDefinition eventNameInput = context.findInputDefinition("EventName");
    String eventName = eventNameInput.getString();
    DynamicBuilderInputDefinition argumentsInput = context.findInputDefinition("Arguments");

    DynamicBuilderInputDefinition actionsInput = context.findInputDefinition("Actions");
    
    int nArgs = 0;
    IXml argXml = EventHandlerBuilder.getEventArguments(getWebApp(), eventName);
    if (argXml != null) {
      nArgs = argXml.getChildren().size();
      argumentsInput.setXml(argXml.cloneElement());
    }
    
    actionsInput.setArgument("args", getArgs(argXml));

    argumentsInput.setVisible(nArgs > 0);
  }

  /**
   * UseInlineHandler decides which set appears: ActionName is shown and required only when it is
   * off.
   */
  private void setHandlerVisibility() {
    DynamicBuilderInputDefinition useInlineInput = context.findInputDefinition("UseInlineHandler");
    DynamicBuilderInputDefinition actionInput = context.findInputDefinition("ActionName");
    DynamicBuilderInputDefinition returnTypeInput = context.findInputDefinition("ReturnType");
    DynamicBuilderInputDefinition warningsInput = context.findInputDefinition("_Warnings");
    DynamicBuilderInputDefinition actionsInput = context.findInputDefinition("Actions");
    
    boolean useInline = useInlineInput.getBoolean();
    actionInput.setVisible(!useInline);
    actionInput.setRequired(!useInline);
    returnTypeInput.setVisible(useInline);
    warningsInput.setVisible(useInline);
    actionsInput.setVisible(useInline);
  }
  
  /**
   * Joins each child's Name text with a trailing space, so children named a and b give "a b ".
   * Null XML gives "".
   */
  private String getArgs(IXml args) {
    if (args == null) 
      return "";
    String argNames = "";
    IXml arg = args.getFirstChildElement();
    while (arg != null) {
      argNames += arg.getText("Name") + " ";
      arg = arg.getNextSiblingElement();
    }
    return argNames;
  }
  
  /**
   * Prints one input to standard output, reading the value with the getter matching its type code
   * (0 getString, 1 getXml, 2 getBoolean, 3 getObject). Any other code prints "null".
   */
  public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
    Object value = "null";
    if (def.getType() == 2) {
      value = new Boolean(def.getBoolean());
    } else if (def.getType() == 0) {
      value = def.getString();
    } else if (def.getType() == 1) {
      value = def.getXml();
    } else if (def.getType() == 3) {
      value = def.getObject();
    }
    System.out.println(debugMessage + " name: " + def.getName() + " value: " + value);
  }
  
  /**
   * Prints debugMessage and then every definition in builderInputDefs, each indented by two
   * spaces.
   */
  public void dumpInputs(String debugMessage) {
    System.out.println(debugMessage);
    Iterator i = builderInputDefs.iterator();
    while (i.hasNext()) {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
      dumpInput("  ", def);
    }
  }
}
