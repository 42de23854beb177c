/*
 * Manages a variable builder's inputs. When the Type input holds a schema path, it shows a
 * sample-data button plus the Namespace and NamespacePrefix inputs, fills Namespace from the
 * schema's target namespace, and on a button change writes generated sample XML into Value.
 * initializeInputs caches the four definitions in fields, and processInputChange compares changed
 * inputs against them by identity, so initialization must come first.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;

import java.util.Iterator;

public class VariableCoordinator extends WebAppBaseCoordinator {
  private DynamicBuilderInputDefinition buttonDef;
  private DynamicBuilderInputDefinition typeDef;
  private DynamicBuilderInputDefinition nsDef;
  private DynamicBuilderInputDefinition nsPrefixDef;

  public String initializeInputs(boolean isNewBuilderCall) {
    typeDef = (DynamicBuilderInputDefinition)
    context.findInputDefinition("Type");
    buttonDef = (DynamicBuilderInputDefinition)
    context.findInputDefinition("CreateSampleData");
    buttonDef.setString("Create sample data");
    nsDef = (DynamicBuilderInputDefinition)
    context.findInputDefinition("Namespace");
    nsPrefixDef = (DynamicBuilderInputDefinition)
    context.findInputDefinition("NamespacePrefix");

    setButtonVisibility();
    return null;
  }

  /**
   * A Type counts as a schema path only when it contains a slash after its first character. For
   * example, orders/Order shows the controls, while a plain name or /x hides them.
   */
  private void setButtonVisibility() {
    String type = typeDef.getString();
    boolean show = false;
    if (type != null && (type.indexOf("/")>0)) {
      show = true;
    }

    buttonDef.setVisible(show);
    nsDef.setVisible(show);
    nsPrefixDef.setVisible(show);
    if (show) {
      setNamespaceValue();
    }
  }

  /**
   * Any failure resolving the path or schema is ignored, and Namespace keeps its previous value.
   */
  private void setNamespaceValue () {
    try {
      WebApp wa = getWebApp();
      String schemaPath = typeDef.getString();
      SchemaPath sp = WebAppSchema.getSchemaPath (schemaPath, wa);
      Schema s = WebAppSchema.getSchema (sp, getWebApp());
      nsDef.setString(s.getTargetNamespace());
    }
    catch (Exception ex) {
      // don't care
    }
  }

  /**
   * Matches by object identity against the cached definitions; any other input returns false as
   * not handled.
   */
  public boolean processInputChange(
    DynamicBuilderInputDefinition changed) {
    
    if (changed == typeDef) {
      setButtonVisibility();
    }
    else if (changed == buttonDef) {
      createSampleData();
    }
    else {
      return false;
    }
    return true;
  }

  /**
   * Builds sample XML for the schema path with the current namespace and prefix, formats it and
   * stores the text in Value. Any failure is rethrown inside a WrappedException.
   */
  private void createSampleData() {
    WebApp webApp = getWebApp();
    String schemaPath = (String)typeDef.getString();
    try {
      IXml data = SchemaSampleData.create (
                    webApp
                   ,schemaPath
                   ,nsDef.getString()
                   ,nsPrefixDef.getString()
                   );
      DynamicBuilderInputDefinition valueDef 
        = (DynamicBuilderInputDefinition)
        this.context.findInputDefinition("Value");
      valueDef.setString(new FormattedXml(data).toString());
    }
    catch (Exception ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Reads the value with the getter chosen by the numeric type code. An unmatched code prints the
   * literal text null.
   */
  public void dumpInput(String debugMessage, 
                        DynamicBuilderInputDefinition def) {
    Object value = "null";
    if (def.getType() == 2) {
      value = new Boolean(def.getBoolean());
    }
    else if (def.getType() == 0) {
      value = def.getString();
    }
    else if (def.getType() == 1) {
      value = def.getXml();
    }
    else if (def.getType() == 3) {
      value = def.getObject();
    }
    System.out.println(debugMessage+" name: "+def.getName()
                             +" value: "+value);
  }

  /**
   * Prints every input in builderInputDefs to standard output, indented under the message.
   */
  public void dumpInputs(String debugMessage) {
    System.out.println(debugMessage);
    Iterator i = builderInputDefs.iterator();
    while (i.hasNext()) {
      DynamicBuilderInputDefinition def 
        = (DynamicBuilderInputDefinition) i.next();
      dumpInput("  ", def);
    }
  }
}
