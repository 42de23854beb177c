/*
 * Fills the "DataSource" choice list with the non-hidden web app variables usable as paging data.
 * These are variables of type "XMLData", or of type "Object" whose class loads and is assignable
 * to DataRetriever or java.sql.ResultSet. The two target classes are resolved once and cached in
 * static fields. The dump methods print input values to standard output.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;

public class DataPagingAssistantCoordinator extends WebAppBaseCoordinator {


  public String initializeInputs(boolean isNewBuilderCall) {
    // Any exception is printed and the choice list is then left unset.
    try {
      DynamicBuilderInputDefinition def = context.findInputDefinition("DataSource");

      WebApp webApp = getWebApp();
      ArrayList list = new ArrayList();

      for (Iterator vars = webApp.getVariables(); vars.hasNext();) {
        Variable var = (Variable) vars.next();
        if (var.isHidden()) continue;

        String type = var.getType();
        if ("XMLData".equals(type)) {
          list.add(var.getName());
  
        } else if ("Object".equals(type)) {
          String clsName = var.getObjectClassName();
          // Object variables with no class name are skipped.
          if (clsName == null || clsName.length() <= 0) {
          } else {
            if (isDataRetriever(clsName) || isResultSet(clsName))
              list.add(var.getName());
          }
        }
      }
      
      def.setArgument("ListDataObject", list);

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void terminate() {
  }

  /**
   * Resolved on the first call and reused after that; if the class cannot be found, a
   * NoClassDefFoundError is thrown instead.
   */
  static Class dataRetrieverClass;
  public boolean isDataRetriever(String clsName) {
    Class c = dataRetrieverClass;
    if (c == null) {
      try {
        c = dataRetrieverClass = Class.forName("com.valvatia.builders.webapp.methods.DataRetriever");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    return isInstanceOf(clsName, c);
  }

  static Class resultSetClass;
  public boolean isResultSet(String clsName) {
    Class c = resultSetClass;
    if (c == null) {
      try {
        c = resultSetClass = Class.forName("java.sql.ResultSet");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
    return isInstanceOf(clsName, c);
  }


  /**
   * A class that fails to load counts as not matching; isAssignableFrom also accepts subclasses
   * and implementations of the target.
   */
  private boolean isInstanceOf(String clsName, Class cls) {
    try {
      Class ljoClass = DynamicClassLoader.loadClass(clsName);
      if (cls.isAssignableFrom(ljoClass))
        return true;
    } catch (Exception e) {
    }
    return false;
  }


  public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
    Object value = "null";
    // Type codes follow the getter used: 2 boolean, 0 string, 1 XML, 3 object; any other code
    // prints "null".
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

  public void dumpInputs(String debugMessage) {
    System.out.println(debugMessage);
    // Prints one line per input of the builder, each prefixed with two spaces.
    for (Iterator i = builderInputDefs.iterator(); i.hasNext();) {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
      dumpInput("  ", def);
    }
  }

}
