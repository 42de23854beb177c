/*
 * Keeps a hidden XML input, "HTMLAttributes", whose child elements hold HTML attribute values, and
 * shows one editable input for each child. loadHTMLAttributes makes sure the XML holds the default
 * attribute names for the builder, stores it back and adds a visible input for each child that has
 * none. saveHTMLAttributes copies the strings of those inputs back into the matching children.
 * initializeInputs calls the load step and terminate the save step, so edits made in between end
 * up in the XML.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class BaseHTMLCoordinator extends WebAppBaseCoordinator {
  /**
   * Default attribute name lists; getDefaultAttributeNames picks one by builder ID.
   */
  private static final String[] imageAttributes = { "alt", "width", "height", "border" };
  private static final String[] selectAttributes = { "size", "class" };
  private static final String[] buttonAttributes = { "class", "style" };
  private static final String[] textInputAttributes = { "size", "maxlength" };
  private static final String[] noAttributes = {};


  public String initializeInputs(boolean isNewBuilderCall) {
    loadHTMLAttributes(isNewBuilderCall, context, null);
    return null;
  }
  public void terminate() {
    saveHTMLAttributes(context);
  }

  public static void loadHTMLAttributes(boolean isNew,
                                        CoordinatorContext context,
                                        String[] defaultAttrs) {
    DynamicBuilderInputDefinition def = context.findInputDefinition("HTMLAttributes");
    // Reuses the XML already stored on the hidden input if there is one; otherwise a new
    // "HTMLAttributes" root is made.
    IXml attrValues;
    if (def != null &&
        (attrValues = (IXml) def.getXml()) != null) {
      // use existing values
    } else {
      attrValues = XmlUtil.create("HTMLAttributes");
    }

    // A null list, as passed by initializeInputs, means the defaults come from the builder ID; a
    // caller can supply its own names instead.
    if (defaultAttrs == null) {
      BuilderDef builderDef = context.getBuilderDef();
      String builderID = builderDef.getID();
      defaultAttrs = getDefaultAttributeNames(builderID);
    }

    if (def == null) {
      def = context.addInputDefinition("HTMLAttributes","","", 
                                1, 2);
      def.setVisible(false);
    }

    // Adds only names that are missing, so stored values and extra attributes survive; for an
    // image builder whose XML holds only "alt", empty "width", "height" and "border" children are
    // appended.
    for (int i = 0; i < defaultAttrs.length; i++) {
      String name = defaultAttrs[i];
      if (attrValues.findElement(name) == null) {
        attrValues.addChildElement(name);
      }
    }

    def.setXml(attrValues);


    // Walks every child, including attributes that are not among the defaults.
    for (IXml attr = (IXml) attrValues.getFirstChildElement();
         attr != null;
         attr = (IXml) attr.getNextSiblingElement()) {
      String name = attr.getName();
      String value = attr.getText();
  
      // An input that already exists keeps its current string rather than taking the XML text.
      if (context.findInputDefinition(name) == null) {
        // The prompt capitalises the first letter, turning "maxlength" into "Maxlength".
        String prompt = new StringBuffer(String.valueOf(name.substring(0,1).toUpperCase())).append(name.substring(1)).toString();
        String helpText = "Value for the HTML \"" + name + "\" attribute";
        def = context.addInputDefinition(name, prompt, helpText,
                            0, 0);
        def.setGroupID("HTMLAttributes");
        def.setEditorClassName("com.valvatia.editor.uitools.widgets.BIndirectValue",false);
        def.setVisible(true);
        def.setString(value);
      }
    }
  }


  public static void saveHTMLAttributes(CoordinatorContext context) {
    DynamicBuilderInputDefinition attrDefs = context.findInputDefinition("HTMLAttributes");
    // Leaves everything unchanged when there is no hidden input or it holds no XML.
    if (attrDefs == null) return;

    IXml attrValues = (IXml) attrDefs.getXml();
    if (attrValues == null) return;

    for (IXml attr = (IXml) attrValues.getFirstChildElement();
         attr != null;
         attr = (IXml) attr.getNextSiblingElement()) {
      String name = attr.getName();
      DynamicBuilderInputDefinition def;
      // Children with no matching input keep their earlier text.
      if ((def = context.findInputDefinition(name)) != null) {
        String value = def.getString();
        attr.setText(value);
      }
    }

    // Stores the updated XML back on the hidden input.
    attrDefs.setXml(attrValues);
  }


  public static String[] getDefaultAttributeNames(String builderID) {
    // ImageBuilder and ImageButtonBuilder share the image list; an unknown ID gets the empty list,
    // so only attributes already in the XML get inputs.
    if ("com.valvatia.builders.webapp.ImageBuilder".equals(builderID)) {
      return imageAttributes;

    } else if ("com.valvatia.builders.webapp.ImageButtonBuilder".equals(builderID)) {
      return imageAttributes;

    } else if ("com.valvatia.builders.webapp.ButtonBuilder".equals(builderID)) {
      return buttonAttributes;

    } else if ("com.valvatia.builders.webapp.SelectBuilder".equals(builderID)) {
      return selectAttributes;

    } else if ("com.valvatia.builders.webapp.TextInputBuilder".equals(builderID)) {
      return textInputAttributes;

    } else {
      return noAttributes;
    }
  }

}
