package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.ActionListAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One step of an ActionList. Type and name are fixed at construction; argument sources are
 * appended in call order.
 */
public class ActionListActionImpl extends WebAppObjectBase implements ActionListAction {

  // Constructor and private fields

  public ActionListActionImpl(String actionType, String actionName) {
    super();
    this.actionType = actionType;
    this.actionName = actionName;
  }

  private String actionType;
  private String actionName;
  private String originalText = null;
  /**
   * Created on the first addArgumentSource; null means no arguments were added.
   */
  private List<String> argumentSources = null;

  /**
   * Retrieves the type of action, per the class constants in ActionList. This value is just a cached value.
   * 
   * @return   {@link com.valvatia.webapp.ActionList#METHOD},
   * {@link com.valvatia.webapp.ActionList#ASSIGNMENT}, {@link com.valvatia.webapp.ActionList#RETURN},
   * {@link com.valvatia.webapp.ActionList#CODE}, {@link com.valvatia.webapp.ActionList#CONDITIONAL}
   */
  public String getActionType() {
    return actionType;
  }

  /**
   * Retreives method name, or null. This value is just a cached value.
   * 
   * @return String name of method
   */
  public String getActionName() {
    return actionName;
  }

  /**
   * Adds an additional argument to the ActionList. The relative position of the argument on the ActionList will
   * be commensurate with when it is added (i.e., first argument added will show up first, etc). The parameter
   * should be a valid, textual Java expression; typically some combination of literal text and property
   * references. For example, to pass a "CurrentDate" property qualified over 2 page properties, call this method,
   * passing in "{{MyPage.SelectedDate}.MonthValue}{{MyPage.SelectedDate}.DayValue}"
   * 
   * @param sourceData   String - Java text to use as argument
   */
  public void addArgumentSource(String sourceData) {
    if (argumentSources == null) {
      argumentSources = new ArrayList<String>();
    }
    argumentSources.add(sourceData);
  }

  /**
   * Retrieves all of the data sources which were added as arguments to this ActionList. An empty iterator is
   * returned if there are no data sources added.
   * 
   * @return Iterator of the arguments, in the order in which they were added with addArgumentSource()
   */
  public Iterator<String> getArgumentSources() {
    if (argumentSources == null) {
      return emptyIterator;
    }
    return argumentSources.iterator();
  }

  /**
   * An empty iterator holds no position, so one instance can be shared by all callers.
   */
  private static final Iterator<String> emptyIterator = Collections.<String> emptyList().iterator();

  /**
   * Returns the current action information in XML form
   */
  public IXml getXML() {
    IXml xml = getBaseXML("ActionListAction");
    xml.setAttribute("ActionType", actionType);
    // ActionName is omitted when the name is null, as for Return and Code actions.
    if (actionName != null) xml.addChildWithText("ActionName", actionName);
    Iterator<String> i = getArgumentSources();

    // The ArgumentSources element is written only when at least one source exists, so readers must
    // treat its absence as no arguments.
    if (i.hasNext()) {
      IXml sources = xml.addChildElement("ArgumentSources");
      while (i.hasNext()) {
        String source = i.next();
        sources.addChildWithText("ArgumentSource", source);
      }
    }
    return xml;
  }

  public String getOriginalText() {
    return originalText;
  }

  /**
   * originalText is not written by getXML.
   */
  public void setOriginalText(String text) {
    originalText = text;
  }
}
