/*
 * Keeps the affected-fields table's editor arguments in step with the chosen page.
 * initializeInputs looks up the input definitions and clones the table's cellEditors and
 * inputEditors into fields, so it must run before processInputChange. Each change first merges all
 * page elements into the table if AddAllElements changed, then rebuilds. The rebuild fills each
 * row's Info with a setVis call, collects controller names, resets inputEditors to its first two
 * entries, and adds compare and value combo boxes for each input leaf that controls a row. Finally
 * it writes element-name lists into the first two cell editors.
 */
package com.valvatia.builders.webapp.clientside;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Coordinates editing of the ClientsideVisibilitySetter table
 */
public class ClientsideVisibilitySetterCoordinator extends WebAppBaseCoordinator
{
  private static final String MANUAL_CONTROL = "[Manual Control]";

  private static final String NAME_ARG = "name";

  private static final String ARGUMENT = "Argument";

  private static final String INPUT_EDITORS = "inputEditors";

  private static final String CELL_EDITORS = "cellEditors";

  private static final String COMPARE_CHOICES = "isEmpty,isNotEmpty,equals,notEquals";

  private static final String COMPARE_CHOICES_READABLE = Messages.getString("ClientsideVisibilitySetterCoordinator_2");

  /**
   * These definitions stay null until initializeInputs looks them up.
   */
  static class InputDefinitions
  {
    public DynamicBuilderInputDefinition addAllElements;
    public DynamicBuilderInputDefinition pageName;
    public DynamicBuilderInputDefinition name;
    public DynamicBuilderInputDefinition affectedFieldsInfo;
    public DynamicBuilderInputDefinition affectedFields;
  }
  InputDefinitions defs = new InputDefinitions();

   public String initializeInputs(boolean isNewBuilderCall)
   {
     defs.name = context.findInputDefinition("Name");
     defs.affectedFieldsInfo = context.findInputDefinition("AffectedFieldsInfo");
     defs.affectedFields = context.findInputDefinition("AffectedFields");
     defs.pageName = context.findInputDefinition("PageName");
     defs.addAllElements = context.findInputDefinition("AddAllElements");

     // The clones are set back as the table's arguments; updateForPage later edits these same
     // objects and sets them again.
     Map<String,Object> arguments = defs.affectedFields.getArguments();
     this.cellEditors = ((IXml)arguments.get(CELL_EDITORS)).cloneElement();
     this.inputEditors = ((IXml)arguments.get(INPUT_EDITORS)).cloneElement();
     defs.affectedFields.setArgument(CELL_EDITORS, this.cellEditors);
     defs.affectedFields.setArgument(INPUT_EDITORS, this.inputEditors);

     updateForPage();

     return null;
   }

   public boolean processInputChange(DynamicBuilderInputDefinition inputDefinition)
   {
      // The comparison is by identity, so the merge runs only when the AddAllElements definition
      // itself changed.
      if (inputDefinition == defs.addAllElements)
      {
        addAllElements();
      }

      updateForPage();
      return true;
   }

   private void updateForPage()
   {
     String pageName = defs.pageName.getString();

     // With no page chosen, nothing is updated.
     if (pageName == null)
     {
       return;
     }

     String name = defs.name.getString();

     if (name == null)
     {
       name = "";
     }

     Set<String> controllers = new HashSet<String>();  //These elements are controllers for others

     IXml affXml = defs.affectedFields.getXml();

     if (affXml == null)
     {
       return;
     }

     IXml node = affXml.getFirstChildElement();

     while (node != null)
     {
       String controller = node.getText("DependsOn");
       String fieldName = node.getText("Name");

       // Rows lacking either DependsOn or Name keep their Info unchanged. For example, with name
       // "Vis1" and field "City", Info becomes "Vis1_Visibility.City_setVis(showIt)".
       if (controller != null && controller.length() != 0 &&
          fieldName != null && fieldName.length() != 0)
       {
         node.setText("Info", name + "_Visibility." + fieldName + "_setVis(showIt)");
         // Rows under manual control do not make their DependsOn value a controller.
         if (!MANUAL_CONTROL.equals(controller))
         {
           controllers.add(controller);
         }
       }

       node = node.getNextSiblingElement();
     }

     // The table XML is written back so the Info edits are stored.
     defs.affectedFields.setXml(affXml);


     //Now step through the elements and save the info for the two other input editors
     String ceChoices = MANUAL_CONTROL;
     String allChoices = "";
     String allSep = "";

     WebApp webApp = getWebApp();
     Page page = webApp.getPage(pageName);

     List<Container> pageDataContainers = page.getPageDataContainers();

     //Keep only the first two input editors
     IXml first = this.inputEditors.getFirstChildElement();
     // This code needs at least two existing input editors. Trimming drops the CompareFor and
     // ValueFor editors added by an earlier call, so each rebuild adds them without duplicates.
     IXml second = first.getNextSiblingElement();
     this.inputEditors.removeChildren();
     this.inputEditors.addChildElement(first);
     this.inputEditors.addChildElement(second);


     for (Container container : pageDataContainers)
     {
       ContentTreeWalker walker = new ContentTreeWalker(container);

       while (walker.hasNext())
       {
         Element element = walker.next();
         String elementName = element.getName();
         //Add element name to allChoices.  This is used as a list to fill in values, and we call our properties the same thing as BTXML names.
         allChoices += allSep;
         allSep = ",";
         allChoices += elementName;

         if (element instanceof Leaf)
         {
           Leaf leaf = (Leaf) element;

           // 2 is the input type of a leaf
           if (leaf.getInputOutputType() == 2)
           {
             // ceChoices starts with the manual marker, for example "[Manual Control],Zip".
             ceChoices += ",";
             ceChoices += elementName;

             // Only input leaves named in some row's DependsOn get the two extra editors.
             if (controllers.contains(elementName))
             {
               //Now add info to inputEditors for the two widgets
               addEditorToInputEditors("CompareFor" + elementName, Messages.getString("ClientsideVisibilitySetterCoordinator.0") + elementName, COMPARE_CHOICES, COMPARE_CHOICES_READABLE, "false" );

               Leaf.EnumerationData data = leaf.getEnumerationData();
               String commaSepData = data.getCommaSepData();

               // The value combo box is editable and lists the leaf's enumeration data, while the
               // compare box offers the fixed choices only.
               addEditorToInputEditors("ValueFor" + elementName, "Value", commaSepData, null, "true" );
             }
           }
         }
       }
     }

     //ceChoices and allChoices have to be set into the two table argument
     IXml allFieldsEditor = this.cellEditors.getFirstChildElement();
     allFieldsEditor.setText(ARGUMENT, allChoices);
     allFieldsEditor = allFieldsEditor.getNextSiblingElement();
     allFieldsEditor.setText(ARGUMENT, ceChoices);

     defs.affectedFields.setArgument(INPUT_EDITORS, this.inputEditors);
     defs.affectedFields.setArgument(CELL_EDITORS, this.cellEditors);

   }

   /**
    * Appends a BComboBox editor with name, prompt and isEditable arguments. listLabels is added
    * only when listData is present.
    */
   private void addEditorToInputEditors(String fieldName, String prompt, String choices, String choiceLabels, String editable)
   {
     IXml ed = this.inputEditors.addChildElement("Editor");
     ed.setAttribute("JavaClass", "com.valvatia.editor.uitools.widgets.BComboBox");

     IXml arg = ed.addChildWithText(ARGUMENT, fieldName);
     arg.setAttribute(NAME_ARG, "name");

     arg = ed.addChildWithText(ARGUMENT, prompt);
     arg.setAttribute(NAME_ARG, "prompt");

     arg = ed.addChildWithText(ARGUMENT, editable);
     arg.setAttribute(NAME_ARG, "isEditable");

     if (choices != null)
     {
       arg = ed.addChildWithText(ARGUMENT, choices);
       arg.setAttribute(NAME_ARG, "listData");

       if (choiceLabels != null)
       {
         arg = ed.addChildWithText(ARGUMENT, choiceLabels);
         arg.setAttribute(NAME_ARG, "listLabels");
       }
     }

   }

   /**
    * Appends a row with only a Name for each page element not already in the table; existing rows
    * are kept as they are.
    */
   private void addAllElements()
   {
     String pageName = defs.pageName.getString();

     if (pageName == null)
     {
       return;
     }

     IXml xml = defs.affectedFields.getXml();

     if (xml == null)
     {
       // If there is no table yet, it starts from an empty "top" root.
       xml = XmlUtil.create("top");
     }
     
     Map<String, IXml> map = new HashMap<String, IXml>(); 
    
     IXml node = xml.getFirstChildElement();

     while (node != null)
     {
       String name = node.getText("Name");
       // If two rows share a name, the later row replaces the earlier one in the map.
       map.put(name, node);
       
       node = node.getNextSiblingElement();
     }
     
     WebApp webApp = getWebApp();
     Page page = webApp.getPage(pageName);

     List<Container> pageDataContainers = page.getPageDataContainers();
     
     for (Container container : pageDataContainers)
     {
       ContentTreeWalker walker = new ContentTreeWalker(container);

       while (walker.hasNext())
       {
         Element element = walker.next();
         String elementName = element.getName();
         
         // Removing the entry lets each existing row match at most one page element, so a second
         // element with the same name gets a new row.
         IXml child = map.remove(elementName);
         
         if (child == null)
         {
           child = xml.addChildElement("Element");
           child.addChildWithText("Name", elementName);
         }
       }
     }
     
     // The XML is set even when no rows were added.
     defs.affectedFields.setXml(xml);
            
   }
   
  /**
   * Nothing is held that needs releasing here.
   */
  public void terminate()
  {
  }

  /**
   * These clones are made in initializeInputs and are the same objects passed as the table's
   * arguments.
   */
  private IXml cellEditors;
  private IXml inputEditors;


  /**
   * Adds nothing to the inherited ClientsideVisibilitySetter constants.
   */
  public interface Constants extends ClientsideVisibilitySetter.Constants
  {
  }

}
