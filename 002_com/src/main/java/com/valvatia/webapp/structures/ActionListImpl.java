package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionListImpl extends WebAppObjectBase implements ActionList {
  public ActionListImpl(String name) {
    super(name);
  }

  /**
   * Actions keep insertion order, and getXML writes them in that order.
   */
  private ArrayList actions = new ArrayList();
  /**
   * Defaults to "void". getSchemaPath returns null unless MethodImpl.isIXml accepts this type.
   */
  private String returnType = "void";
  private String schemaPath = null;
  private List arguments = new ArrayList();

  /**
   * Returns the intended return type of the Method or ActionList.
   * 
   * See: ActionList
   * 
   * @return String information about what data type this Method or ActionList returns.
   */
  public String getReturnType() {
    return returnType;
  }

  /**
   * Sets the return type.
   * 
   * See: ActionList
   * 
   * @param type String
   */
  public void setReturnType(String type) {
    this.returnType = type;
  }

  /**
   * Retrieves the XML Schema to use to validate the result of this ActionList, for those ActionLists intended to
   * return XML data.
   * 
   * See: ActionList
   * 
   * @return String containing a valid URL path to a schema, or null
   */
  public final String getSchemaPath() {
    // The stored path is kept but hidden while the return type is not XML. Setting an XML return
    // type later makes it visible again.
    if (returnType == null || !MethodImpl.isIXml(returnType)) {
      return null;
    }
    return schemaPath;
  }

  /**
   * Sets the XML Schema to use to validate the result of this ActionList, for those ActionLists intended to return
   * XML data. A path without a '/' is discarded.
   * 
   * See: ActionList
   * 
   * @param schemaPath String - valid URL path to XML Schema
   */
  public final void setSchemaPath(String schemaPath) {
    // Only paths containing '/' are kept; "order.xsd" becomes null, "/schemas/order.xsd" is kept.
    if (schemaPath != null && (schemaPath.indexOf('/') == -1)) {
      schemaPath = null;
    }
    this.schemaPath = schemaPath;
  }

  /**
   * Allows a formal argument to be added to this method for published methods or ActionLists
   * 
   * See: ActionList
   * 
   * @param name  String - name of the parameter (the external name, as commonly used)
   * @param type  String - type of the parameter
   */
  public void addArgument(String name, String type) {
    ArgumentInfo argumentInfo = new ArgumentInfo(name, type);
    arguments.add(argumentInfo);
  }

  public Iterator getArguments() {
    return arguments.iterator();
  }

  // Methods to "implement" interface
  public ActionListAction addAction(String name) {
    // The type is the empty string, not null, so getXML writes ActionType="".
    return addAction("", name);
  }

  public ActionListAction addAction(String actionType, String name) {
    ActionListAction action = new ActionListActionImpl(actionType, name);
    actions.add(action);
    return action;
  }

  /**
   * The index follows List.add(int, E): it must be 0 to getSize(), otherwise
   * IndexOutOfBoundsException is thrown.
   */
  public ActionListAction addAction(int index, String actionType, String name) {
    ActionListAction action = new ActionListActionImpl(actionType, name);
    actions.add(index, action);
    return action;
  }

  public ActionListAction addAssignmentAction(String name, String source) {
    ActionListAction action = new ActionListActionImpl("Assignment", name);
    action.addArgumentSource(source);
    actions.add(action);
    return action;
  }

  public ActionListAction addAssignmentAction(String name, String source, boolean append) {
    ActionListAction action = addAssignmentAction(name, source);
    // The append flag is stored as a property on the action, not as an argument source.
    action.putProperty("Assignment.append", new Boolean(append));
    return action;
  }

  public ActionListAction addReturnAction(String source) {
    // Return, Code and comment actions have a null name. Their text is their single argument
    // source.
    ActionListAction action = new ActionListActionImpl("Return", null);
    action.addArgumentSource(source);
    actions.add(action);
    return action;
  }

  public ActionListAction addMethodAction(String methodName) {
    ActionListAction action = new ActionListActionImpl("Method", methodName);
    actions.add(action);
    return action;
  }

  public ActionListAction addPageAction(String pageName) {
    ActionListAction action = new ActionListActionImpl("Page", pageName);
    actions.add(action);
    return action;
  }

  public ActionListAction addActionListAction(String actionListName) {
    ActionListAction action = new ActionListActionImpl("ActionList", actionListName);
    actions.add(action);
    return action;
  }

  public ActionListAction addCodeAction(String code) {
    ActionListAction action = new ActionListActionImpl("Code", null);
    action.addArgumentSource(code);
    actions.add(action);
    return action;
  }

  public ActionListAction addConditionalAction(String type) {
    ActionListAction action = new ActionListActionImpl("Conditional", type);
    actions.add(action);
    return action;
  }

  public ActionListAction addCommentAction(String comment) {
    ActionListAction action = new ActionListActionImpl("Conmment", null);
    action.addArgumentSource(comment);
    actions.add(action);
    return action;
  }

  /**
   * Gets the list of all actions on this ActionList
   * 
   * @return Iterator to the actions
   */
  public Iterator getActions() {
    return actions.iterator();
  }

  /**
   * Gets current count of actions in the Action List
   * 
   * @return number of actions
   */
  public int getSize() {
    return actions.size();
  }

  /**
   * Returns the XML representation of the action list
   */
  public IXml getXML() {
    IXml xml = getBaseXML("ActionList");
    Iterator i = getActions();
    while (i.hasNext()) {
      // The cast holds because every add method here creates ActionListActionImpl.
      ActionListActionImpl action = (ActionListActionImpl) i.next();
      xml.addChildElement(action.getXML());
    }
    return xml;
  }
}
