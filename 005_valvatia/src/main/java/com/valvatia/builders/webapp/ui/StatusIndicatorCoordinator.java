/*
 * Drives the Status Indicator builder's input editor: it looks up each builder input definition by
 * name, then shows, hides and fills those inputs from the current choices. initializeInputs caches
 * the definitions in defs and calls hideShow, which runs every refresh step in a fixed order.
 * Later edits arrive through processInputChange, which reruns only the steps tied to the changed
 * input. The selected Field locator is parsed for its page name (the text between '[' and ']') and
 * its last path segment, and the sibling elements under its parent container feed the Image_Column
 * list and the Indicator_To_Use choices. Status names from whichever status-options XML matches
 * the indicator type drive the Default_Status list and, under threshold logic, keep one Threshold
 * entry per status.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.pageautomation.PageAutomationCoordinatorBase;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * StatusIndicatorBuilder
 * This coordinator manages the user interface for the Status Indicator Builder.
 */
public class StatusIndicatorCoordinator extends PageAutomationCoordinatorBase {
   

   /**
    * Holds the input definitions found by name in initializeInputs; every field stays null until
    * that call, so the handlers below assume it has already run.
    */
   static class InputDefinitions {
      DynamicBuilderInputDefinition name;                   //Name
      DynamicBuilderInputDefinition field;                  //Field
      DynamicBuilderInputDefinition type_Of_Indicator;      //Type_Of_Indicator
      DynamicBuilderInputDefinition style_Application;      //Style_Application
      DynamicBuilderInputDefinition status_Options_Style;   //Status_Options_Style
      DynamicBuilderInputDefinition custom_Tag_Name;        //Custom_Tag_Name
      DynamicBuilderInputDefinition status_Options_Text;    //Status_Options_Text
      DynamicBuilderInputDefinition status_Options_Image;   //Status_Options_Image
      DynamicBuilderInputDefinition toolTip_Text;
      DynamicBuilderInputDefinition image_Location;         //Image_Location
      DynamicBuilderInputDefinition text_Location;          //Text_Location
      DynamicBuilderInputDefinition image_Column;           //Image_Column
      DynamicBuilderInputDefinition image_Placement;        //Image_Placement
      DynamicBuilderInputDefinition new_Column_Name;        //New_Column_Name
      DynamicBuilderInputDefinition column_Placement;       //Column_Placement
      DynamicBuilderInputDefinition indicator_Logic;        //Indicator_Logic
      DynamicBuilderInputDefinition comparision_Value;      //Comparision_Value
      DynamicBuilderInputDefinition reference;              //Reference
      DynamicBuilderInputDefinition thresholds;             //Thresholds
      DynamicBuilderInputDefinition evaluation_Action;      //Evaluation_Action
      DynamicBuilderInputDefinition indicator_To_Use;       //Indicator_To_Use
      DynamicBuilderInputDefinition input_Mappings;         //InputMappings
      DynamicBuilderInputDefinition default_Status;         //Default_Status
   }
    
   /**
    * Orders Strings by their lower-cased forms, so "Beta" and "alpha" compare as "beta" and
    * "alpha" and "alpha" comes first; a non-String argument makes the cast throw
    * ClassCastException.
    */
   private static final Comparator caseInsensitiveComparator = new Comparator(){
      public int compare(Object o1, Object o2) {
         String s1 = ((String)o1).toLowerCase();
         String s2 = ((String)o2).toLowerCase();
         return s1.compareTo(s2);
      }
   };
    
   InputDefinitions defs = new InputDefinitions();
   
   /**
    * Replaced by getElementList with the parent container of the selected field each time that
    * lookup succeeds.
    */
   protected Container container = null;
   /**
    * Field locator cached by populateImageColumn; setIndicatorToUseOptions and checkIfAlreadyUsed
    * read this copy, so it reflects the last refresh rather than a fresh read of the input.
    */
   private String field;
   
   
   /**
    * Always returns null; each lookup name must match the builder's input name exactly as written
    * here.
    */
   public String initializeInputs(boolean isNewBuilderCall) {
      defs.name                  = context.findInputDefinition("Name");
      defs.field                 = context.findInputDefinition("Field");
      defs.type_Of_Indicator     = context.findInputDefinition("Type_Of_Indicator");
      defs.style_Application     = context.findInputDefinition("Style_Application");
      defs.status_Options_Image  = context.findInputDefinition("Status_Options_Image");
      defs.status_Options_Text   = context.findInputDefinition("Status_Options_Text");
      defs.status_Options_Style  = context.findInputDefinition("Status_Options_Style");
      defs.image_Location        = context.findInputDefinition("Image_Location");
      defs.text_Location         = context.findInputDefinition("Text_Location");
      defs.image_Column          = context.findInputDefinition("Image_Column");
      defs.image_Placement       = context.findInputDefinition("Image_Placement");
      defs.new_Column_Name       = context.findInputDefinition("New_Column_Name");
      defs.column_Placement      = context.findInputDefinition("Column_Placement");
      defs.indicator_Logic       = context.findInputDefinition("Indicator_Logic");
      defs.comparision_Value     = context.findInputDefinition("Comparision_Value");
      defs.reference             = context.findInputDefinition("Reference");
      defs.thresholds            = context.findInputDefinition("Thresholds");
      defs.evaluation_Action     = context.findInputDefinition("Evaluation_Action");
      defs.indicator_To_Use      = context.findInputDefinition("Indicator_To_Use");
      defs.input_Mappings        = context.findInputDefinition("InputMappings");
      defs.default_Status        = context.findInputDefinition("Default_Status");
      defs.custom_Tag_Name       = context.findInputDefinition("Custom_Tag_Name");
      // Runs only after all lookups, because the refresh steps dereference these definitions.
      hideShow();
      return null;
   }

   /**
    * Reference is shown only when Comparision_Value is exactly "other"; a null value hides it.
    */
   private void handleComparisionChange() {
      defs.reference.setVisible("other".equals(defs.comparision_Value.getString()));
   }

   /**
    * Each logic value shows its own inputs: "matchAValue" shows the comparison value, "thresholds"
    * shows it plus Thresholds, "custom" shows Evaluation_Action and InputMappings, and
    * "otherIndicator" shows Indicator_To_Use and rebuilds its choices. Any other value, null
    * included, hides all of them.
    */
   private void handleIndicatorLogic() {
      String logic = defs.indicator_Logic.getString();
      boolean matchAValue = "matchAValue".equals(logic);
      boolean thresholds = "thresholds".equals(logic);
      defs.comparision_Value.setVisible(matchAValue || thresholds);
      // Same rule as handleComparisionChange, but Reference also needs the comparison input to be
      // visible, so a leftover "other" does not show it under custom logic.
      defs.reference.setVisible((matchAValue || thresholds) && "other".equals(defs.comparision_Value.getString()));
      defs.thresholds.setVisible(thresholds);
      defs.evaluation_Action.setVisible("custom".equals(logic));
      defs.input_Mappings.setVisible("custom".equals(logic));
      defs.indicator_To_Use.setVisible("otherIndicator".equals(logic));
      if ("otherIndicator".equals(logic))
         setIndicatorToUseOptions();
   }

   /**
    * Offers sibling elements of the selected field that already have a status method named
    * "<page>_<leaf>_getStatus". Both lists start with a comma, giving an empty first choice.
    * The offered data value is the matching method name itself from STATUS_BUILDERS_METHODS.
    */
   private void setIndicatorToUseOptions() {
      // Only the presence of STATUS_BUILDERS is checked; its contents are not read here.
      WebApp webApp = getWebApp();
      ArrayList list = (ArrayList)webApp.getProperty("STATUS_BUILDERS");
      if (list == null )
         return;
      ArrayList methodList = (ArrayList)webApp.getProperty("STATUS_BUILDERS_METHODS");
      
      List elementList = getElementList();
      if (elementList != null)
      {
         StringBuffer indicatorOptions = new StringBuffer();
         StringBuffer methodNames      = new StringBuffer();
         for (int i = 0;i<elementList.size();i++)
         {
            String leafName = ((Element)elementList.get(i)).getName();
            // Example: with field "[p1]/table/col", sibling "amount" is offered when the method
            // list holds "p1_amount_getStatus".
            if (methodList.contains(getPageName(field) + "_" + leafName + "_getStatus"))
            {
               indicatorOptions.append(",").append(leafName);
               methodNames.append(",").append(getPageName(field) + "_" + leafName + "_getStatus");
            }
         }      
         defs.indicator_To_Use.setArgument("ListLabels",indicatorOptions.toString());
         defs.indicator_To_Use.setArgument("ListData",methodNames.toString());
      }
   }
   
   /**
    * Starts with a " ," entry, then joins the items with commas: ["a","b"] gives " ,a,b", and null
    * or empty gives " ,". Items must be Strings or the cast throws.
    */
   protected static String toCommaList(List list) 
   {
      StringBuffer commaList = new StringBuffer();
      commaList.append(" ,");
      if (list != null) {
         Iterator i = list.iterator();
         while (i.hasNext()) {
            commaList.append((String) i.next());
            if (i.hasNext()) {
               commaList.append(',');
            }
         }
      }
      return commaList.toString();
   }


   /**
    * Returns the text after the last '/', e.g. "[p1]/table/col" gives "col"; null when the input
    * is null or has no '/'.
    */
   private String getColumnName(String field) {
      if (field == null)
         return null;
      int position = field.lastIndexOf('/');
      if (position != -1)
         return field.substring(position + 1, field.length());
      return null;
   }

   /**
    * Makes sure InputMappings holds one entry per argument of the chosen action method. A failed
    * argument lookup counts as zero arguments and leaves the mappings untouched. Example: action
    * "save" with two arguments needs entries named "save_Arg1" and "save_Arg2"; a missing one is
    * added with an empty Value, existing ones keep their values, and entries for other names are
    * not removed.
    */
   private void handleActionChange() {
      DynamicBuilderInputDefinition def = context.findInputDefinition("Evaluation_Action");
      if (def == null)
         return;
      String actionName = def.getString();
      if ((actionName == null) || (actionName.length() < 1))
         return;
      String[] types = null;
      int nArgs = 0;
      try {
         types = getMethodArgumentTypes(actionName);
         nArgs = types.length;
      } catch (Exception e) {
         nArgs = 0;
      }
      setEvalTypeVisibility();
      if (nArgs == 0)
         return;
      def = context.findInputDefinition("InputMappings");
      IXml mappings = def.getXml();
      // A null mapping, or one whose root is named "BadXML", is replaced by a new empty
      // InputMappings root before entries are added.
      if ((mappings == null) || (mappings.getName().equals("BadXML")))
         mappings = XmlUtil.create("InputMappings");
      for (int i = 0; i < nArgs; i++) {
         String argName = actionName + "_Arg" + (1 + i);
         IXml mapping = mappings.findElement("//[Name=" + argName + "]/..");
         if (mapping == null) {
            mapping = mappings.addChildElement("InputMapping");
            mapping.setText("Name", argName);
            mapping.setText("Value", "");
         }
      }
      // Written back even when no entry was added.
      def.setXml(mappings);
   }

   /**
    * Lets any exception from the method lookup propagate; the caller catches it.
    */
   private int getMethodArgumentCount(String methodName) {
      String[] types = getMethodArgumentTypes(methodName);
      return types.length;
   }

   /**
    * Resolves the argument count of the current Evaluation_Action, leaving it at zero when the
    * lookup throws.
    */
   protected void setEvalTypeVisibility() {
      DynamicBuilderInputDefinition def = context.findInputDefinition("Evaluation_Action");
      String actionName = def.getString();
      int nArgs = 0;
      try {
         nArgs = getMethodArgumentCount(actionName);
      } catch (Exception e) {}
   }
   
   /**
    * Never returns null: a null result from MethodInfoHelper becomes an empty array, so callers
    * can read length directly.
    */
   private String[] getMethodArgumentTypes(String methodName) {
      WebApp webApp = getWebApp();
      MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
      String[] types = methodInfo.getArgumentTypes();
      if (types == null )
         return new String[0];
      return types;
   }

   /**
    * Order matters: populateImageColumn refreshes the cached field before handleIndicatorLogic may
    * build the Indicator_To_Use choices from it.
    */
   public void hideShow() {
      populateImageColumn();
      handleChangeOfIndicatorType();
      handleIndicatorLogic();
      handleActionChange();
      setDefaultStatus();
   }
   
   /**
    * Fills Image_Column's listData with the sibling element names, each preceded by a comma, so
    * siblings "a" and "b" give ",a,b". The cached field is updated only when the Field input has a
    * value, and the list is left as it was when no container resolves.
    */
   private void populateImageColumn()
   {
      if ((defs.field != null) && (defs.field.getString() != null)) {
         field = defs.field.getString();
         List elementlist = getElementList();
         if (elementlist != null) {
            Iterator iter = elementlist.iterator();
            StringBuffer list = new StringBuffer();
            while (iter.hasNext()) {
               list.append(",").append(((Element) iter.next()).getName());
            }
            defs.image_Column.setArgument("listData", list.toString());
         }
      }

   }
   
   /**
    * Matches by identity against the cached definitions and returns true after refreshing the
    * inputs that depend on a handled change; false means the change is not handled here.
    */
   public boolean processInputChange(DynamicBuilderInputDefinition changed) {
      if (changed == defs.field) {
         // populateImageColumn runs first so checkIfAlreadyUsed builds its method name from the
         // new field locator.
         populateImageColumn();
         checkIfAlreadyUsed();
         return true;
      } else if (changed == defs.type_Of_Indicator) {
         handleChangeOfIndicatorType();
         // A new indicator type changes which status-options XML is read, so the thresholds are
         // resynchronised.
         setThresholdValues();
         return true;
      } else if ((changed == defs.image_Location) || (changed == defs.text_Location)) {
         handleChangeOfIndicatorType();
         return true;
      } else if (changed == defs.indicator_Logic) {
         handleIndicatorLogic();
         setThresholdValues();
         return true;
      } else if (changed == defs.evaluation_Action) {
         handleActionChange();
         return true;
      } else if ((changed == defs.status_Options_Image) || (changed == defs.status_Options_Style) || (changed == defs.status_Options_Text)) {
         setDefaultStatus();
         setThresholdValues();
         return true;
      } else if (changed == defs.comparision_Value) {
         handleComparisionChange();
         return true;
      } else {
         return false;
      }
   }

   /**
    * When a status method for this field already exists, e.g. "p1_col_getStatus" for
    * "[p1]/table/col", switches the logic to "otherIndicator", preselects that method and
    * refreshes the dependent inputs.
    */
   private void checkIfAlreadyUsed()
   {
      String methodName = getPageName(field) + "_" + getColumnName(field) + "_getStatus";
      WebApp webApp = getWebApp();
      if (webApp != null)
      {
         ArrayList methodList = (ArrayList)webApp.getProperty("STATUS_BUILDERS_METHODS");
         if (methodList != null)
         {
            if (methodList.contains(methodName))
            {
               defs.indicator_Logic.setString("otherIndicator");
               defs.indicator_To_Use.setString(methodName);
               handleIndicatorLogic();
            }
         }
      }
   }
   
   /**
    * Returns the text between the first '[' and the first ']': for "[p1]/table/col", position1 is
    * 1 and position2 is 3, giving "p1". Null when either bracket is missing.
    */
   private String getPageName(String field)
   {
      if (field == null)
         return null;
      int position1 = field.indexOf('[') + 1;
      int position2 = field.indexOf(']');
      if ((position1 != 0) && (position2 != -1))
         return field.substring(position1, position2);
      return null;
   }
   
   /**
    * Returns everything before the last '/', e.g. "[p1]/table/col" gives "[p1]/table", or null
    * when there is no '/'.
    */
   private String getFieldName(String field) {
      int position = field.lastIndexOf('/');
      if (position != -1)
         return field.substring(0, position);
      return null;
   }

   /**
    * Resolves the parent of the selected field: "[p1]/table/col" is cut to "[p1]/table", looked up
    * through helper, and its children are returned when it is a Container. Returns null for an
    * empty locator, one without '/', or a parent that is not a Container.
    */
   private List getElementList() {
      String locator = defs.field.getString();
      if ((locator != null) && (!locator.equals(""))) {
         int position = locator.lastIndexOf('/');
         if (position != -1) {
            locator = locator.substring(0, position);
            Element element = helper.findElement(locator);
            if ((element != null) && (element instanceof Container)) {
               container = (Container) element;
               return container.getChildren();
            }
         }
      }
      return null;
   }

   /**
    * Keeps the Thresholds XML in step with the status names of the active status options.
    * "StyleFormatting" and "ImageIndicator" each pick their own options input; any other type uses
    * the text options.
    */
   private void setThresholdValues() {
      String indicator = defs.type_Of_Indicator.getString();
      IXml statusOptions = null;
      if (indicator == null)
         return;
      if (indicator.equals("StyleFormatting"))
         statusOptions = defs.status_Options_Style.getXml();
      else if (indicator.equals("ImageIndicator"))
         statusOptions = defs.status_Options_Image.getXml();
      else
         statusOptions = defs.status_Options_Text.getXml();
      // With no status options, the thresholds are cleared.
      if (statusOptions == null) {
         defs.thresholds.setXml(null);
         return;
      }
      IXml statusXml = statusOptions.cloneElement();
      List statusList = statusXml.getChildren();
      IXml threshold = null;
      // Only "thresholds" logic edits the Thresholds XML; other logic values just collect the
      // names.
      boolean isThresholdsLogic = defs.indicator_Logic.getString().equals("thresholds");         
      if (isThresholdsLogic) {
         threshold = defs.thresholds.getXml();
         // A missing Thresholds XML is created and stored before entries are added to it.
         if (threshold == null) {
            threshold = XmlUtil.create("Thresholds");
            defs.thresholds.setXml(threshold);
         }
      }
      StringBuffer list = new StringBuffer();
      boolean thresholdChanged = false;
      for (int i = 0; i < statusList.size(); i++) {
         // Each status name comes from a child's "Status" text; blank or missing names are
         // skipped.
         String statusName = ((IXml) statusList.get(i)).getText("Status");
         if ((statusName == null) || (statusName.trim().equals("")))
            continue;
         if (i == 0)
            list.append(statusName);
         else
            list.append(",").append(statusName);
         if (isThresholdsLogic) {
            // Example: statuses "Good" and "Bad" with an existing threshold for "Good" add one
            // Threshold whose Status is "Bad".
            if (threshold.findElement("Threshold[Status=" + statusName + "]") == null) {
               IXml newThreshold = XmlUtil.create("Threshold");
               newThreshold.addChildWithText("Status", statusName);
               threshold.addChildElement(newThreshold);
               thresholdChanged = true;
            }
         }
      }
      if (isThresholdsLogic) {
         // Remove thresholds whose status no longer exists in the status options
         List thresholdsList = threshold.cloneElement().getChildren();
         String listNames = list.toString();
         for (int i = 0; i < thresholdsList.size(); i++)
         {
            String statusName = ((IXml) thresholdsList.get(i)).getText("Status");
            // Membership is an exact, case-sensitive token match; StringTokenizer skips empty
            // tokens, so a leading comma in the joined names has no effect.
            StringTokenizer listNamesTokenizer = new StringTokenizer(listNames, ",");
            boolean included = false;
            while (listNamesTokenizer.hasMoreTokens())
            {
               String value = listNamesTokenizer.nextToken();
               if (value.equals(statusName))
               {
                  included = true;
               }
            }
            // Example: thresholds "Good" and "Old" checked against statuses "Good" and "Bad"
            // remove "Old". Entries without a Status text are kept.
            if ((statusName != null) && (!included))
            {
               IXml childToRemove = threshold.findElement("Threshold[Status=" + statusName + "]");
               threshold.removeChildElement(childToRemove);
               thresholdChanged = true;
            }
         }
      }
      // The XML is stored back only when an entry was added or removed.
      if (thresholdChanged) {
         defs.thresholds.setXml(threshold);
      }
   }

   /**
    * Feeds Default_Status's listData with the non-blank status names of the active status options,
    * chosen by indicator type as in setThresholdValues; does nothing when the type or the options
    * are null.
    */
   private void setDefaultStatus() {
      String indicator = defs.type_Of_Indicator.getString();
      IXml statusOptions = null;
      if (indicator == null)
         return;
      if (indicator.equals("StyleFormatting"))
         statusOptions = defs.status_Options_Style.getXml();
      else if (indicator.equals("ImageIndicator"))
         statusOptions = defs.status_Options_Image.getXml();
      else
         statusOptions = defs.status_Options_Text.getXml();
      if (statusOptions == null) {
         return;
      }
      IXml statusXml = statusOptions.cloneElement();
      List statusList = statusXml.getChildren();
      StringBuffer list = new StringBuffer();
      boolean thresholdChanged = false;
      for (int i = 0; i < statusList.size(); i++) {
         String statusName = ((IXml) statusList.get(i)).getText("Status");
         if ((statusName == null) || (statusName.trim().equals("")))
            continue;
         if (i == 0)
            list.append(statusName);
         else
            list.append(",").append(statusName);
      }
      defs.default_Status.setArgument("listData", list.toString());
   }

   /**
    * Style inputs follow "StyleFormatting", and text and image inputs follow "TextIndicator" and
    * "ImageIndicator"; any other type hides all of them.
    */
   private void handleChangeOfIndicatorType() {
      String typeOfIndicator = defs.type_Of_Indicator.getString();
      setStyleInputs(typeOfIndicator.equals("StyleFormatting"));
      setTextOrImageInputs(typeOfIndicator.equals("TextIndicator"), typeOfIndicator.equals("ImageIndicator"));
   }

   /**
    * Example: an image type with Image_Location "existing" shows Image_Placement and Image_Column
    * and hides the new-column inputs; any other location shows New_Column_Name and
    * Column_Placement instead. Each status-options input is required only while it is visible.
    */
   private void setTextOrImageInputs(boolean text, boolean image) {
      defs.image_Location.setVisible(image);
      defs.status_Options_Image.setVisible(image);
      defs.status_Options_Image.setRequired(image);
      boolean imageExisting = "existing".equals(defs.image_Location.getString());
      defs.image_Placement.setVisible(image && imageExisting);
      boolean textExisting = "existing".equals(defs.text_Location.getString());
      defs.image_Column.setVisible((text && textExisting) || (image && imageExisting));
      boolean newColumn = (image && !imageExisting) || (text && !textExisting);
      defs.new_Column_Name.setVisible(newColumn);
      defs.column_Placement.setVisible(newColumn);
      defs.status_Options_Text.setVisible(text);
      defs.status_Options_Text.setRequired(text);
      defs.text_Location.setVisible(text);
   }

   /**
    * Custom_Tag_Name appears only for style formatting when Style_Application is anything other
    * than "text".
    */
   private void setStyleInputs(boolean visible) {
      defs.style_Application.setVisible(visible);
      defs.status_Options_Style.setVisible(visible);
      defs.status_Options_Style.setRequired(visible);
      boolean customTag = visible && !defs.style_Application.getString().equals("text");
      defs.custom_Tag_Name.setVisible(customTag);
   }

   

   public void terminate() {}

}
