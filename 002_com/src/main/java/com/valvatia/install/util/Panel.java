/*
 * Describes one wizard step read from a Panel XML element: the class name of the step, its Param
 * pairs, and the Condition entries that decide whether it appears. It can also merge in the
 * conditions of enclosing Group elements. PanelTree builds these objects and calls eval to decide
 * whether a step is shown. It then calls show, which creates the class by reflection, passes each
 * Param to a matching String setter, and finally invokes showPanel with the event.
 */
package com.valvatia.install.util;

import com.valvatia.install.InstallLogger;
import com.valvatia.install.SetupUtils;
import com.valvatia.util.IXml;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class Panel
{
  private String      id = null;
  private String      className = null;
  private Vector      conditions = new Vector();
  private Vector      params = new Vector();
  private InstallLogger logger = InstallLogger.getInstance();
  /**
   * Filled on first use and then reused as the parameter types for the setter and showPanel
   * lookups.
   */
  static Class cachedStringClass;
  static Class cachedWizardPanelEventClass;

  private Panel()
  {
  }

  public Panel(IXml _node, boolean _inheritParentConditons) throws IOException
  {  
    if (!_node.getName().equals("Panel"))
    {
      throw new IOException("failed to init panel node, wrong node name: " + _node);
    }

    id = _node.getAttribute("id");
    className = _node.getAttribute("class");
    IXml       child = _node.getFirstChildElement();

    while (child != null)
    {
      if (child.getName().equals("Condition"))
      {
        // aggregation with the whole panel's conditions
        Condition     condition = new Condition(child);
        conditions.add(condition);
      }
      else if (child.getName().equals("Param"))
      {
        Param    p = new Param(child);
        params.add(p);
      }
      else 
      {
        // Only Condition and Param children are allowed; any other element aborts the parse.
        throw new IOException("failed to init panel node, wrong child of panel node: " + child);  
      }

      child = child.getNextSiblingElement();
    } // while
  
    // Walks upward while the direct parent is a Group and appends that Group's conditions. The
    // first parent that is not a Group stops the walk, so Groups above it are never consulted.
    if (_inheritParentConditons)
    {
      // Add conditions of parent and upper level parents.
      IXml     parent = null;
  
      while (_node.getParentElement() != null)
      {
        parent = _node.getParentElement();
  
        if (parent.getName().equals("Group"))
        {      
          Group      group = new Group(parent);
          Vector     vec = group.getConditions();
              
          if (vec != null)
          {    
            // aggregation with the whole panel's conditions
            conditions.addAll(vec);
          }
          // Moving _node up is what advances the loop; without it the same parent would be read
          // forever.
          _node = parent;
        }
        else
        {
          break;
        }
      }
    }      
  }

  public String getClassName()
  {
    return className;
  }

  public void show(WizardPanelEvent _wpe)
  {
    try
    {
      Class       c = Class.forName(className);
      Object      o = c.newInstance();
      Class[]     argcs = { (cachedStringClass != null) ? cachedStringClass : (cachedStringClass = java.lang.String.class
)};
      Object[]    args = null;
      Method      method = null;

      Iterator it = params.iterator();
  
      while (it.hasNext())
      {
        Param     param = (Param)it.next();
        String    name = param.getName();
        String    value = param.getValue();
        args = new Object[1];
        args[0] = value;
      
        // The setter name is "set" followed by the Param name passed through
        // SetupUtils.CapFirstChar, and it must take a single String. Setters run in document
        // order, all before showPanel builds the UI.
        method = c.getMethod("set" + SetupUtils.CapFirstChar(name), argcs);
        method.invoke(o, args);
      }
  
      argcs = new Class[1];
      argcs[0] = (cachedWizardPanelEventClass != null) ? cachedWizardPanelEventClass : (cachedWizardPanelEventClass = Class.forName("com.valvatia.install.util.WizardPanelEvent"
));
      args = new Object[1];
      args[0] = _wpe;
      // showPanel is looked up with a WizardPanelEvent parameter, which WizardPanel declares, so
      // any configured class must extend it or declare the same method.
      method = c.getMethod("showPanel", argcs);
      method.invoke(o, args);
    }
    catch (Exception e)
    {
      logger.writeLogEntry(InstallLogger.TYPE_ERROR, e);
      // Any failure while loading, configuring or showing the step is logged, and the install then
      // ends with status -1.
      System.exit(-1);  // sharp exit
    }
  }

  public boolean eval()
  {
    if (conditions.size() == 0)
    {
      return true;
    }

    boolean     result = true;

    // Conditions are ANDed, and the loop stops at the first false one, so later conditions are not
    // evaluated.
    for (int i=0; result && i < conditions.size(); i++)
    {
      Condition     c = (Condition)conditions.elementAt(i);
      result = result && c.eval();
    }

    return result;
  }

  public String toString()
  {
    StringBuffer    sb = new StringBuffer(100);
    // Lists the id, class and conditions; params are not included.
    sb.append("Panel (id=" + id + ", class=" + className + "){").append(SetupUtils.EOL);
    Enumeration    en = conditions.elements();

    while (en.hasMoreElements())
    {
      Condition     c = (Condition)en.nextElement();
      sb.append(SetupUtils.indent(c.toString()));
    }

    sb.append("}").append(SetupUtils.EOL);
    return sb.toString();
  }

  public static void main(String[] _args)
  {
  }
}
