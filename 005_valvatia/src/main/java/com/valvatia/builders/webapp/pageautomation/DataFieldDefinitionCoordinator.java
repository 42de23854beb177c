/*
 * Sets the visibility and choice lists of a builder's data-field inputs, based on which page
 * elements the current field selection matches. initializeInputs sets a default for the selector,
 * runs the base initialization, then fills the HTML class combo lists. hideShow reads the selector
 * to choose name-based or type-based lookup and scans the matching elements to learn whether
 * leaves, containers or both are targeted. It then sets each input's visibility from static name
 * sets, and leaf targets further reveal behavior-specific and formatter inputs through the update
 * helpers. All state comes from the inherited context, helper and builderInputDefs, plus static
 * sets that are filled once in the static initializer.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.ui.SelectRadioGroupCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.methods.InternationalizedInputFieldFormatter;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataFieldDefinitionCoordinator
    extends PageAutomationCoordinatorBase
{

      /**
       * Defaults FieldSelector to "Name" when it is null or empty, so the base initialization
       * already sees a selector value. setupCombos runs afterwards to set the list arguments on
       * the HTML class inputs. The method always returns null.
       */
      public String initializeInputs(boolean isNew)
      {

            DynamicBuilderInputDefinition def = context.findInputDefinition("FieldSelector");
            String val = def.getString();
            if(val == null || val.length() == 0)
                  def.setString("Name");
            super.initializeInputs(isNew);
            setupCombos();
            return null;
      }

      /**
       * Works out which element kinds the selection targets, then shows or hides every builder
       * input to match. Inputs that belong to a specific field behavior start hidden and are
       * re-shown by updateFieldBehaviorFields.
       */
      protected void hideShow()
      {
            boolean leafFound = false;
            boolean containerFound = false;
            IXml locations = null;
            IXml types = null;
            DynamicBuilderInputDefinition locationsDef = context.findInputDefinition("Fields");
            DynamicBuilderInputDefinition typesDef = context.findInputDefinition("FieldTypes");
            String selector = context.findInputDefinition("FieldSelector").getString();
            // A null selector is treated like "Name", so only the Fields list is read. "Type"
            // reads only FieldTypes. Any other value reads both lists, and the unread one is
            // passed to findElements as null.
            if(selector == null || selector.equals("Name"))
            {
                  locations = locationsDef.getXml();
                  locationsDef.setVisible(true);
                  typesDef.setVisible(false);
            } else
            if(selector.equals("Type"))
            {
                  types = typesDef.getXml();
                  locationsDef.setVisible(false);
                  typesDef.setVisible(true);
            } else
            {
                  locations = locationsDef.getXml();
                  types = typesDef.getXml();
                  locationsDef.setVisible(true);
                  typesDef.setVisible(true);
            }
            DynamicBuilderInputDefinition def = context.findInputDefinition("Hide");
            Element element = null;
            // Elements are scanned only when Hide is false. When Hide is true, leafFound and
            // containerFound stay false and element stays null, so the loop below hides every
            // leaf-only, container-only and shared input.
            if(!def.getBoolean())
            {
                  for(Iterator iter = helper.findElements(locations, types, null).iterator(); iter.hasNext();)
                  {
                        element = (Element)iter.next();
                        Object translateTable = element.getProperty("LabelTranslateTable");
                        // Any matched element that carries a LabelTranslateTable property switches
                        // the Label prompt to the alternate resource text. This check runs before
                        // the early break, so only elements examined up to that point count.
                        if(translateTable != null)
                        {
                              DynamicBuilderInputDefinition labelDef = context.findInputDefinition("Label");
                              labelDef.setPrompt(Res.getString("DataFieldDefinitionCoordinator.2"));
                        }
                        if(element != null)
                        {
                              if(element instanceof Leaf)
                                    leafFound = true;
                              else
                              if(element instanceof Container)
                                    containerFound = true;
                              // The scan stops as soon as both kinds have been seen, because
                              // nothing more can change. The variable element is then left
                              // pointing at the last element examined.
                              if(leafFound && containerFound)
                                    break;
                        }
                  }

            }
            DynamicBuilderInputDefinition tfDef = context.findInputDefinition("TemplateFile");
            String templateFile = null;
            if(tfDef != null)
                  templateFile = tfDef.getString();
            // A non-empty TemplateFile input counts as using a template. If TemplateFile is empty,
            // the HTMLTemplate property of the last element examined decides, and that is only
            // checked when some element was seen.
            boolean usingTemplateFile = templateFile != null && templateFile.length() != 0;
            if(!usingTemplateFile && element != null)
            {
                  Object template = element.getProperty("HTMLTemplate");
                  usingTemplateFile = template != null;
            }
            // The sets built in the static initializer share no names, so each input falls into at
            // most one branch. Inputs that are in none of the sets keep whatever visibility they
            // already had.
            for(Iterator iter = builderInputDefs.iterator(); iter.hasNext();)
            {
                  def = (DynamicBuilderInputDefinition)iter.next();
                  String fieldName = def.getName();
                  if(leafOnlyFields.contains(fieldName))
                        def.setVisible(leafFound);
                  else
                  if(fieldBehaviorFields.contains(fieldName))
                        def.setVisible(false);
                  else
                  if(containerOnlyFields.contains(fieldName))
                        def.setVisible(containerFound);
                  else
                  if(bothTypeFields.contains(fieldName))
                        def.setVisible(containerFound || leafFound);
                  // This check runs after the category branch and overrides it. For example,
                  // HTMLClassLabel is shown for a leaf through bothTypeFields, but is hidden again
                  // when a template is in use.
                  if(usingTemplateFile && templateFileExcludes.contains(fieldName))
                        def.setVisible(false);
            }

            // Paging size and automatic reset only apply when paging is enabled. When
            // ChildrenCreateTags is "No", ChildrenGenerateLabels is hidden even though the
            // category loop showed it.
            if(containerFound)
            {
                  def = context.findInputDefinition("EnableDataPaging");
                  boolean pagingEnabled = def.getBoolean();
                  context.findInputDefinition("DataPagingPageSize").setVisible(pagingEnabled);
                  context.findInputDefinition("AutomaticReset").setVisible(pagingEnabled);
                  def = context.findInputDefinition("ChildrenCreateTags");
                  String cct = def.getString();
                  if(cct != null && cct.equals("No"))
                        context.findInputDefinition("ChildrenGenerateLabels").setVisible(false);
            }
            // Behavior inputs were all hidden by the loop above, so they become visible again only
            // for leaf targets.
            if(leafFound)
                  updateFieldBehaviorFields();
            // This call is made even when no leaf was found, so that all formatter inputs are
            // hidden in that case.
            updateFormatterFields(leafFound);
            // With a template in use, Label keeps the visibility it got from the loop. Without
            // one, GenerateLabels "No" hides it.
            if(!usingTemplateFile)
            {
                  String genLabels = context.findInputDefinition("GenerateLabels").getString();
                  if("No".equals(genLabels))
                        context.findInputDefinition("Label").setVisible(false);
            }
      }

      /**
       * Shows the inputs that belong to the selected FieldBehavior. A null value or "NoChange"
       * reveals only IsRequired, and any unrecognized value reveals nothing.
       */
      protected void updateFieldBehaviorFields()
      {
            DynamicBuilderInputDefinition def = context.findInputDefinition("FieldBehavior");
            String fieldBehavior = def.getString();
            DynamicBuilderInputDefinition lookupTableDef = context.findInputDefinition("LookupTable");
            // The lookup table input is initialized from the web app before it is read, so the
            // value tested below reflects that setup.
            SelectRadioGroupCoordinator.initializeLookupTableInput(getWebApp(), lookupTableDef);
            String lookupTable = lookupTableDef.getString();
            // Null, an empty string and "None" in any letter case all mean no lookup table. For
            // example, "none" gives false and "States" gives true.
            boolean usingLookupTable = lookupTable != null && lookupTable.length() != 0 && !lookupTable.equalsIgnoreCase("None");
            if(fieldBehavior != null && !fieldBehavior.equals("NoChange"))
            {
                  if(fieldBehavior.equals("ViewOnly"))
                        updateViewOnlyFields();
                  else
                  if(fieldBehavior.equals("DataEntry"))
                  {
                        context.findInputDefinition("IsRequired").setVisible(true);
                        updateDataEntryFields(usingLookupTable);
                  } else
                  if(fieldBehavior.equals("Action"))
                        updateActionFields();
            } else
            {
                  context.findInputDefinition("IsRequired").setVisible(true);
            }
      }

      /**
       * Reveals the view-only control type, plus the image prefix and suffix for "Image" or the
       * rendering builder for "SpecialOutput". Any other type shows only the control type input.
       */
      private void updateViewOnlyFields()
      {
            DynamicBuilderInputDefinition def = context.findInputDefinition("ViewOnlyControlType");
            def.setVisible(true);
            String viewType = def.getString();
            if("Image".equals(viewType))
            {
                  context.findInputDefinition("ImagePrefix").setVisible(true);
                  context.findInputDefinition("ImageSuffix").setVisible(true);
            } else
            if("SpecialOutput".equals(viewType))
                  context.findInputDefinition("RenderingBuilderID").setVisible(true);
      }

      /**
       * Reveals the data-entry control type and narrows its choice list when a lookup table
       * supplies the options. The inputs specific to the chosen control type are then shown.
       */
      private void updateDataEntryFields(boolean usingLookupTable)
      {
            DynamicBuilderInputDefinition controlTypeDef = context.findInputDefinition("DataEntryControlType");
            controlTypeDef.setVisible(true);
            String controlType = controlTypeDef.getString();
            if(usingLookupTable)
            {
                  controlTypeDef.setArgument("listData", "NoChange,Select,RadioGroup,SpecialInput");
                  controlTypeDef.setArgument("listLabels", DataFieldDefinitionBuilder.Fields.CTVAL_LUT_VISIBLE_CHOICES);
                  // With a lookup table, only four control types are offered. A stored value
                  // outside them is reset to "Select" and written back, so the saved input matches
                  // the list. For example, "TextArea" becomes "Select", and the branches below
                  // then treat it as Select.
                  if(!"Select".equals(controlType) && !"RadioGroup".equals(controlType) && !"SpecialInput".equals(controlType) && !"NoChange".equals(controlType))
                  {
                        controlType = "Select";
                        controlTypeDef.setString(controlType);
                  }
            } else
            {
                  controlTypeDef.setArgument("listData", "NoChange,TextInput,PasswordInput,TextArea,Select,RadioGroup,CheckBox,HiddenInput,HiddenWithText,SpecialInput");
                  controlTypeDef.setArgument("listLabels", DataFieldDefinitionBuilder.Fields.CTVAL_NORMAL_VISIBLE_CHOICES);
            }
            if("CheckBox".equals(controlType))
            {
                  context.findInputDefinition("CheckBoxText").setVisible(true);
                  context.findInputDefinition("CheckBoxCheckedValue").setVisible(true);
                  context.findInputDefinition("CheckBoxUncheckedValue").setVisible(true);
            } else
            if("RadioGroup".equals(controlType))
            {
                  hideShowRadioSelectFields(usingLookupTable);
                  DynamicBuilderInputDefinition orientationDef = context.findInputDefinition("Orientation");
                  orientationDef.setVisible(true);
                  String oValue = orientationDef.getString();
                  // An empty radio group orientation is defaulted to "vertical" and stored on the
                  // input.
                  if(oValue == null || oValue.length() == 0)
                        orientationDef.setString("vertical");
            } else
            if("Select".equals(controlType))
                  hideShowRadioSelectFields(usingLookupTable);
            else
            if("TextArea".equals(controlType))
            {
                  context.findInputDefinition("TextAreaCols").setVisible(true);
                  context.findInputDefinition("TextAreaRows").setVisible(true);
                  context.findInputDefinition("TextAreaWrap").setVisible(true);
            } else
            if("SpecialInput".equals(controlType))
                  context.findInputDefinition("RenderingBuilderID").setVisible(true);
      }

      /**
       * Select and radio group option inputs apply only when there is no lookup table, since the
       * table otherwise supplies the options. The list, text key and value key inputs appear only
       * when the source is "Specify".
       */
      private void hideShowRadioSelectFields(boolean usingLookupTable)
      {
            if(!usingLookupTable)
            {
                  DynamicBuilderInputDefinition sosDef = context.findInputDefinition("SelectOptionsSource");
                  sosDef.setVisible(true);
                  String sos = sosDef.getString();
                  if("Specify".equals(sos))
                  {
                        context.findInputDefinition("SelectOptions").setVisible(true);
                        context.findInputDefinition("SelectTextKey").setVisible(true);
                        context.findInputDefinition("SelectValueKey").setVisible(true);
                  }
            }
      }

      /**
       * Reveals the inputs for action behavior. The control type decides the image, link-text or
       * button-label inputs, and each text input needs its source set to "Specify". ActionTypeUI
       * then decides between a script and an action target.
       */
      private void updateActionFields()
      {
            DynamicBuilderInputDefinition def = context.findInputDefinition("ActionControlType");
            def.setVisible(true);
            String controlType = def.getString();
            if("ImageButton".equals(controlType))
            {
                  context.findInputDefinition("ImagePrefix").setVisible(true);
                  context.findInputDefinition("ImageSuffix").setVisible(true);
            } else
            if("Link".equals(controlType))
            {
                  def = context.findInputDefinition("LinkTextSource");
                  def.setVisible(true);
                  String lts = def.getString();
                  if("Specify".equals(lts))
                        context.findInputDefinition("LinkText").setVisible(true);
            } else
            if("Button".equals(controlType))
            {
                  def = context.findInputDefinition("ButtonLabelSource");
                  def.setVisible(true);
                  String bls = def.getString();
                  if("Specify".equals(bls))
                        context.findInputDefinition("ButtonLabel").setVisible(true);
            }
            def = context.findInputDefinition("ActionTypeUI");
            def.setVisible(true);
            String actionTypeUI = def.getString();
            // A null action type reveals neither the script nor the target inputs. Types other
            // than RUN_SCRIPT show the argument name, and then show either Action or ActionURL
            // depending on whether BaseWebAppActionBuilder counts the type as a model action.
            if(actionTypeUI != null)
                  if("RUN_SCRIPT".equals(actionTypeUI))
                  {
                        context.findInputDefinition("ActionScript").setVisible(true);
                  } else
                  {
                        context.findInputDefinition("ActionArgumentName").setVisible(true);
                        boolean isModelAction = BaseWebAppActionBuilder.isModelAction(actionTypeUI);
                        context.findInputDefinition("Action").setVisible(isModelAction);
                        context.findInputDefinition("ActionURL").setVisible(!isModelAction);
                  }
            // Form and target are shown for every action control type.
            context.findInputDefinition("ActionForm").setVisible(true);
            context.findInputDefinition("ActionTarget").setVisible(true);
      }

      /**
       * Shows the expression inputs that the named formatter class supports, or an error message
       * when no formatter instance can be obtained. All of these inputs are hidden for non-leaf
       * targets and for an empty class name.
       */
      private void updateFormatterFields(boolean isLeaf)
      {
            DynamicBuilderInputDefinition fcDefinition = context.findInputDefinition("FormatterClass");
            String formatterClassName = fcDefinition.getString();
            DynamicBuilderInputDefinition formatDef = context.findInputDefinition("FormatExpression");
            DynamicBuilderInputDefinition errorDef = context.findInputDefinition("FormatterError");
            DynamicBuilderInputDefinition validDef = context.findInputDefinition("ValidateExpression");
            DynamicBuilderInputDefinition transDef = context.findInputDefinition("TranslateExpression");
            DynamicBuilderInputDefinition formatArgDef = context.findInputDefinition("FormatArgument");
            DynamicBuilderInputDefinition validArgDef = context.findInputDefinition("ValidateArgument");
            DynamicBuilderInputDefinition transArgDef = context.findInputDefinition("TranslateArgument");
            if(!isLeaf || formatterClassName == null || formatterClassName.length() == 0)
            {
                  errorDef.setVisible(false);
                  formatDef.setVisible(false);
                  validDef.setVisible(false);
                  transDef.setVisible(false);
                  formatArgDef.setVisible(false);
                  validArgDef.setVisible(false);
                  transArgDef.setVisible(false);
            } else
            {
                  try
                  {
                        WebApp webApp = helper.getWebApp();
                        // An internationalized formatter supplies maps from expression to label,
                        // and other formatters supply plain lists. The instanceof test therefore
                        // decides which overload of prepareExpressionAndArgDefs receives the data.
                        IInputFieldFormatter obj = DataFieldDefinitionBuilder.getFormatterInstance(webApp, formatterClassName);
                        if(obj != null)
                        {
                              errorDef.setVisible(false);
                              if(obj instanceof InternationalizedInputFieldFormatter)
                              {
                                    InternationalizedInputFieldFormatter iObj = (InternationalizedInputFieldFormatter)obj;
                                    prepareExpressionAndArgDefs(formatDef, formatArgDef, iObj.getFormatExpressionMap());
                                    prepareExpressionAndArgDefs(validDef, validArgDef, iObj.getValidateExpressionMap());
                                    prepareExpressionAndArgDefs(transDef, transArgDef, iObj.getTranslateExpressionMap());
                              } else
                              {
                                    prepareExpressionAndArgDefs(formatDef, formatArgDef, obj.getFormatExpressionList());
                                    prepareExpressionAndArgDefs(validDef, validArgDef, obj.getValidateExpressionList());
                                    prepareExpressionAndArgDefs(transDef, transArgDef, obj.getTranslateExpressionList());
                              }
                        } else
                        {
                              String formatterString = fcDefinition.getString();
                              // Only the exact class value "Variable/" selects the second error
                              // message; every other value that yields no instance gets the class
                              // error.
                              if(formatterString != null && formatterString.equals("Variable/"))
                                    errorDef.setString(formatterLjoError);
                              else
                                    errorDef.setString(formatterClassError);
                              errorDef.setVisible(true);
                              formatDef.setVisible(false);
                              validDef.setVisible(false);
                              transDef.setVisible(false);
                        }
                  }
                  catch(Throwable e)
                  {
                        e.printStackTrace();
                        errorDef.setString(formatterClassError);
                        errorDef.setVisible(true);
                        formatDef.setVisible(false);
                        validDef.setVisible(false);
                        transDef.setVisible(false);
                  }
            }
      }

/**
 * A private, empty interface that extends DataFieldDefinitionBuilder.Fields and adds no members of
 * its own.
 */
private interface Fields
    extends DataFieldDefinitionBuilder.Fields
{
}

      /**
       * Offers the list as the expression choices. The argument input is shown only when the
       * current expression contains '('. For example, "round(2)" shows the argument input, while
       * "upper" or null hides it.
       */
      private void prepareExpressionAndArgDefs(DynamicBuilderInputDefinition expressionDef, DynamicBuilderInputDefinition argDef, List expressionList)
      {
            expressionDef.setVisible(true);
            expressionDef.setArgument("ListDataObject", expressionList);
            String expression = expressionDef.getString();
            if(expression != null && expression.indexOf('(') >= 0)
                  argDef.setVisible(true);
            else
                  argDef.setVisible(false);
      }

      /**
       * Passes the map's keys as the choice values and its values as the display labels. Both
       * views come from the same map, so labels line up with keys by iteration position. The
       * argument input follows the same '(' rule as the list overload.
       */
      private void prepareExpressionAndArgDefs(DynamicBuilderInputDefinition expressionDef, DynamicBuilderInputDefinition argDef, Map expressionMap)
      {
            expressionDef.setVisible(true);
            expressionDef.setArgument("ListDataObject", expressionMap.keySet());
            expressionDef.setArgument("listLabelsObject", expressionMap.values());
            String expression = expressionDef.getString();
            if(expression != null && expression.indexOf('(') >= 0)
                  argDef.setVisible(true);
            else
                  argDef.setVisible(false);
      }

      /**
       * For each row of comboValues whose input exists, the choice values become the two fixed
       * entries plus the row's own value. For example, the row HTMLClassLabel, Label gives the
       * values "[No Change],[Blank],Label" and the labels baseLabels followed by "Label". Inputs
       * that cannot be found are skipped.
       */
      private void setupCombos()
      {
            for(int i = 0; i < comboValues.length; i++)
            {
                  String pair[] = comboValues[i];
                  DynamicBuilderInputDefinition def = context.findInputDefinition(pair[0]);
                  if(def != null)
                  {
                        String values = (new StringBuffer()).append("[No Change],[Blank],").append(pair[1]).toString();
                        String labels = (new StringBuffer()).append(baseLabels).append(pair[1]).toString();
                        def.setArgument("listdata", values);
                        def.setArgument("listlabels", labels);
                  }
            }

      }

      /**
       * These sets hold input names sorted by the element kind they apply to. hideShow tests them
       * in this order: leaf-only, behavior, container-only, then both.
       */
      private static Set leafOnlyFields;
      private static Set containerOnlyFields;
      private static Set bothTypeFields;
      private static Set fieldBehaviorFields;
      private static Set templateFileExcludes;
      /**
       * Error texts for the formatter error input, loaded once when the class is loaded.
       */
      private static final String formatterClassError = Res.getString("DataFieldDefinitionCoordinator.0");
      private static final String formatterLjoError = Res.getString("DataFieldDefinitionCoordinator.1");
      /**
       * The two leading choice values shared by every HTML class combo, each followed by a comma.
       */
      static final String baseValues = "[No Change],[Blank],";
      /**
       * Readable labels for the two leading choices, built in the static initializer. They end
       * with a comma so that a row's value can be appended directly.
       */
      static final String baseLabels;
      /**
       * Input names of the HTML class combos. comboValues and the static sets repeat these names
       * as literal strings.
       */
      public static final String HTMLCLASS = "HTMLClass";
      public static final String HTMLCLASS_LABEL = "HTMLClassLabel";
      public static final String HTMLCLASS_SECTIONLABEL = "HTMLClassSectionLabel";
      public static final String HTMLCLASS_OUTPUTDATA = "HTMLClassOutputData";
      public static final String HTMLCLASS_ENTIRETABLE = "HTMLClassEntireTable";
      public static final String HTMLCLASS_TABLEHEAD = "HTMLClassTableHead";
      public static final String HTMLCLASS_TABLEROW = "HTMLClassTableRow";
      public static final String HTMLCLASS_TABLEROWODD = "HTMLClassTableRowOdd";
      public static final String HTMLCLASS_TABLEROWEVEN = "HTMLClassTableRowEven";
      /**
       * Each row holds an input name and the single extra choice appended after the two fixed
       * entries.
       */
      private static String comboValues[][] = {
            {
                  "HTMLClassLabel", "Label"
            }, {
                  "HTMLClassSectionLabel", "SectionLabel"
            }, {
                  "HTMLClassOutputData", "OutputData"
            }, {
                  "HTMLClassEntireTable", "EntireTable"
            }, {
                  "HTMLClassTableHead", "TableHead"
            }, {
                  "HTMLClassTableRow", "TableRow"
            }, {
                  "HTMLClassTableRowOdd", "TableRowOdd"
            }, {
                  "HTMLClassTableRowEven", "TableRowEven"
            }
      };

      /**
       * Fills the name sets once. The six container-table HTML class names go to
       * containerOnlyFields, while HTMLClassLabel and HTMLClassOutputData are shared by both
       * kinds. All eight HTML class inputs are excluded when a template is used.
       */
      static 
      {
            leafOnlyFields = new HashSet();
            leafOnlyFields.add("FormatterClass");
            leafOnlyFields.add("FormatterError");
            leafOnlyFields.add("FormatExpression");
            leafOnlyFields.add("ValidateExpression");
            leafOnlyFields.add("TranslateExpression");
            leafOnlyFields.add("FormatArgument");
            leafOnlyFields.add("ValidateArgument");
            leafOnlyFields.add("TranslateArgument");
            leafOnlyFields.add("InitialValue");
            leafOnlyFields.add("LookupTable");
            leafOnlyFields.add("FieldBehavior");
            leafOnlyFields.add("Attributes");
            leafOnlyFields.add("HandleExisting");
            leafOnlyFields.add("Separator");
            fieldBehaviorFields = new HashSet();
            fieldBehaviorFields.add("IsRequired");
            fieldBehaviorFields.add("RenderingBuilderID");
            fieldBehaviorFields.add("DataEntryControlType");
            fieldBehaviorFields.add("TextAreaCols");
            fieldBehaviorFields.add("TextAreaRows");
            fieldBehaviorFields.add("TextAreaWrap");
            fieldBehaviorFields.add("SelectOptionsSource");
            fieldBehaviorFields.add("SelectOptions");
            fieldBehaviorFields.add("SelectValueKey");
            fieldBehaviorFields.add("SelectTextKey");
            fieldBehaviorFields.add("CheckBoxText");
            fieldBehaviorFields.add("CheckBoxCheckedValue");
            fieldBehaviorFields.add("CheckBoxUncheckedValue");
            fieldBehaviorFields.add("Orientation");
            fieldBehaviorFields.add("ViewOnlyControlType");
            fieldBehaviorFields.add("ActionControlType");
            fieldBehaviorFields.add("ImagePrefix");
            fieldBehaviorFields.add("ImageSuffix");
            fieldBehaviorFields.add("ButtonLabelSource");
            fieldBehaviorFields.add("ButtonLabel");
            fieldBehaviorFields.add("LinkTextSource");
            fieldBehaviorFields.add("LinkText");
            fieldBehaviorFields.add("ActionTypeUI");
            fieldBehaviorFields.add("Action");
            fieldBehaviorFields.add("ActionURL");
            fieldBehaviorFields.add("ActionScript");
            fieldBehaviorFields.add("ActionForm");
            fieldBehaviorFields.add("ActionTarget");
            fieldBehaviorFields.add("ActionArgumentName");
            containerOnlyFields = new HashSet();
            containerOnlyFields.add("DisplayDirection");
            containerOnlyFields.add("EnableDataPaging");
            containerOnlyFields.add("DataPagingPageSize");
            containerOnlyFields.add("AutomaticReset");
            containerOnlyFields.add("ChildrenCreateTags");
            containerOnlyFields.add("ChildrenGenerateLabels");
            bothTypeFields = new HashSet();
            bothTypeFields.add("GenerateLabels");
            bothTypeFields.add("Label");
            bothTypeFields.add("IsRepeated");
            bothTypeFields.add("HTMLClassLabel");
            bothTypeFields.add("HTMLClassOutputData");
            bothTypeFields.add("TemplateFile");
            bothTypeFields.add("Properties");
            containerOnlyFields.add("HTMLClassSectionLabel");
            containerOnlyFields.add("HTMLClassEntireTable");
            containerOnlyFields.add("HTMLClassTableHead");
            containerOnlyFields.add("HTMLClassTableRow");
            containerOnlyFields.add("HTMLClassTableRowOdd");
            containerOnlyFields.add("HTMLClassTableRowEven");
            templateFileExcludes = new HashSet();
            templateFileExcludes.add("HTMLClassLabel");
            templateFileExcludes.add("HTMLClassSectionLabel");
            templateFileExcludes.add("HTMLClassOutputData");
            templateFileExcludes.add("HTMLClassEntireTable");
            templateFileExcludes.add("HTMLClassTableHead");
            templateFileExcludes.add("HTMLClassTableRow");
            templateFileExcludes.add("HTMLClassTableRowOdd");
            templateFileExcludes.add("HTMLClassTableRowEven");
            // Joins the readable no-change and blank labels, each followed by a comma. Appending a
            // row's value then yields three labels that line up with the three values built in
            // setupCombos.
            baseLabels = (new StringBuffer()).append(DataFieldDefinitionBuilder.Fields.HMTLCLASSVAL_NOCHANGE_READABLE).append(",").append(DataFieldDefinitionBuilder.Fields.HMTLCLASSVAL_BLANK_READABLE).append(",").toString();
      }
}
