package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

import java.util.List;

/**
 * A template builder to add a data column to a table
 *
 */
public class DataColumnAdder implements PageAutomationBuilder {
  /**
   * Define symbols for the builder inputs
   */
  public interface BuilderInputValues extends CommonBuilderInputValues {
    final static String SINGLE_FIELD = "SingleField";
  }

  public final static boolean USING_SINGLE_FIELD = false;

  protected String name; // name of the output
  protected AutomationHelper helper; // the helper object
  protected WebApp webApp; // the webapp
  protected BuilderCall builderCall; // the builder call
  protected BuilderInputs builderInputs; // the input list
  protected boolean isFirstColumn; // true if the column is to go first

  /**
   * Invoke the page automation builder
   *
   * @param genContext
   *          the generation context
   * @param helper
   *          the helper object to access the web app data structures
   * @param builderCall
   *          the builder invocation containing output destinations
   * @param builderInputs
   *          the input values
   */
  public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
    this.helper = helper;
    this.webApp = helper.getWebApp();
    this.builderCall = builderCall;
    this.builderInputs = builderInputs;
    isFirstColumn = builderInputs.getBoolean("FirstColumn", false);
    name = builderInputs.getString("Name", null);

    String defaultName = null;
    String singleField = builderInputs.getString(BuilderInputValues.SINGLE_FIELD, null);
    // When no element matches, no column is added and DefaultName stays null.
    Element element = helper.findElement(singleField);
    if (element != null) {
      processElement(element);
      defaultName = element.getName();
    }
    // DefaultName is written back only at design time, and it is written even when it is null.
    if (genContext.isDesignTime()) {
      builderInputs.setString("DefaultName", defaultName);
    }
  }

  /**
   * Process the given element
   * 
   * @param element
   *          the element to process
   */
  protected void processElement(Element element) {
    // Only a Container gets the new column. Any other element found is left unchanged, but its
    // name still becomes the default name.
    if (element instanceof Container) {
      Container container = (Container) element;
      // The new leaf takes the Name input as its name, and that input may be null.
      Leaf child = new Leaf(helper.getWebApp(), builderCall, container, name, "string");
      child.setControlType(Element.CT_BLANK);
      child.setMinOccurs(0);
      // A first column goes in at index 0 of the children list from getChildren. Any other column
      // is added through addChild.
      if (isFirstColumn) {
        List list = container.getChildren();
        list.add(0, child);
      } else {
        container.addChild(child);
      }
    }
  }
}
