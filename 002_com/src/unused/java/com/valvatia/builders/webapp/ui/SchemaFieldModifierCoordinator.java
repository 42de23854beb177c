/*
 * Lets a user pick a schema, turn its containers that hold fields into an XML DataDefinitions
 * tree, edit the fields of one container in a table editor, and save the tree to a file.
 * initializeInputs looks up each builder input into the shared defs holder and fills the schema
 * list, then merges the stored tree with the schema, sets visibility, fills the container picker
 * and loads base choices. processInputChange dispatches on the input that changed. The
 * DataDefinition input holds the whole tree, while the editor holds a flat copy of one container's
 * Children. copyChangesFromEditor writes that copy back, and terminate calls it when UI mode is
 * on.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.DataDefinitionModifier;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.FormattedXml;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SchemaFieldModifierCoordinator extends WebAppBaseCoordinator {
   /**
    * Properties whose text equals this same literal are dropped by copyChangesFromEditor, and
    * setBaseChoices puts it first in the Base column's choice list.
    */
   public static final String DEFAULT_VALUE = "[default]";
   /**
    * saveDataDefFile adds no BaseDefinitions element when the base file input equals this value.
    */
   public static final String DEFAULT_BASE_FILE = "";
   /**
    * Holds the base file while UI mode is off; it is restored into the input when UI mode is
    * switched back on.
    */
   private String savedBaseDataDef = DEFAULT_BASE_FILE;
   /**
    * Filled by initializeInputs; every other method reads inputs through it, so initializeInputs
    * must run before them.
    */
   InputDefinitions defs = new InputDefinitions();

   public SchemaFieldModifierCoordinator() {
   }

   /**
    * Always returns null; the order of the last four calls matters because the container picker
    * reads the tree that the schema merge has just updated.
    */
   public String initializeInputs(boolean isNewBuilderCall) {
      this.defs.name = this.context.findInputDefinition("Name");
      this.defs.schemaName = this.context.findInputDefinition("SchemaName");
      this.defs.dataDefinitionFromUI = this.context.findInputDefinition("DataDefinitionFromUI");
      this.defs.dataDefinitionFile = this.context.findInputDefinition("DataDefinitionFile");
      this.defs.baseDataDefinitionFile = this.context.findInputDefinition("BaseDataDefinitionFile");
      this.defs.dataDefinitionEditor = this.context.findInputDefinition("DataDefinitionEditor");
      this.defs.containerElement = this.context.findInputDefinition("ContainerElement");
      this.defs.dataDefinition = this.context.findInputDefinition("DataDefinition");
      this.defs.saveDataDefButton = this.context.findInputDefinition("SaveDataDefButton");
      this.defs.reorderFlag = this.context.findInputDefinition("ReorderFlag");
      StringBuffer sb = new StringBuffer();
      WebApp webApp = this.getWebApp();
      if (webApp != null) {
         Iterator i = webApp.getSchemas();

         while(i.hasNext()) {
            Schema schema = (Schema)i.next();
            String name = schema.getName();
            // The comma goes before each name, so schemas A and B give ",A,B", a list whose first
            // entry is empty.
            sb.append(",");
            sb.append(name);
         }

         this.defs.schemaName.setArgument("listData", sb.toString());
      }

      if (!this.defs.dataDefinitionFromUI.getBoolean()) {
         this.defs.dataDefinitionFromUI.setBoolean(false);
      }

      this.updateDataDefinitionsFromSchema();
      this.updateVisibility();
      this.updateContainerPicker();
      this.setBaseChoices();
      return null;
   }

   /**
    * Returns true when the changed input is one this coordinator handles, false otherwise.
    */
   public boolean processInputChange(DynamicBuilderInputDefinition changed) {
      boolean result = true;
      if (changed == this.defs.saveDataDefButton) {
         // The button's editor data is taken as the target file name; nothing is saved when it is
         // null.
         String filename = changed.getInputEditor().getStringData();
         if (filename != null) {
            this.saveDataDefFile(filename);
         }
      } else if (changed == this.defs.dataDefinitionFromUI) {
         // Turning UI mode on restores the stashed base file; turning it off stashes and clears
         // it, so updateVisibility then hides the base input.
         if (this.defs.dataDefinitionFromUI.getBoolean()) {
            this.defs.baseDataDefinitionFile.setString(this.savedBaseDataDef);
         } else {
            this.savedBaseDataDef = this.defs.baseDataDefinitionFile.getString();
            this.defs.baseDataDefinitionFile.setString((String)null);
         }

         this.updateVisibility();
         // Sets the editor's cellEditors argument again to the value it already holds.
         this.defs.dataDefinitionEditor.setArgument("cellEditors", this.defs.dataDefinitionEditor.getArguments().get("cellEditors"));
         // Switching mode rebuilds the tree from the schema, so edits held in the stored tree are
         // replaced.
         IXml dataDefinition = this.createDataDefinitionsFromSchema();
         this.defs.dataDefinition.setXml(dataDefinition);
         this.updateContainerPicker();
      } else if (changed == this.defs.schemaName) {
         this.updateVisibility();
         // A new schema replaces the whole tree, and the picker then selects and loads its first
         // container.
         IXml dataDefinition = this.createDataDefinitionsFromSchema();
         this.defs.dataDefinition.setXml(dataDefinition);
         this.updateContainerPicker();
      } else if (changed == this.defs.containerElement) {
         String elementName = this.defs.containerElement.getString();
         this.setDataDefinitionInEditor(elementName);
      } else if (changed == this.defs.dataDefinitionEditor) {
         this.copyChangesFromEditor();
      } else if (changed == this.defs.baseDataDefinitionFile) {
         this.setBaseChoices();
      } else {
         result = false;
      }

      return result;
   }

   /**
    * The base file input shows in UI mode or whenever a base file is set; the file input shows
    * only outside UI mode, and the tree, editor and picker only inside it.
    */
   private void updateVisibility() {
      boolean defsFromUI = this.defs.dataDefinitionFromUI.getBoolean();
      boolean showBase = defsFromUI;
      if (this.defs.baseDataDefinitionFile.getString() != null) {
         showBase = true;
      }

      this.defs.baseDataDefinitionFile.setVisible(showBase);
      this.defs.dataDefinitionFile.setVisible(!defsFromUI);
      this.defs.dataDefinition.setVisible(defsFromUI);
      this.defs.dataDefinitionEditor.setVisible(defsFromUI);
      this.defs.containerElement.setVisible(defsFromUI);
   }

   /**
    * Lists the name attribute of each top-level DataDefinition element, then selects and loads the
    * first; with none, the list is empty and the editor keeps its content.
    */
   private void updateContainerPicker() {
      IXml dataDefs = this.defs.dataDefinition.getXml();
      if (dataDefs == null) {
         return;
      }
      List choices = new ArrayList();
      Iterator iter = dataDefs.getChildren().iterator();

      while(iter.hasNext()) {
         IXml element = (IXml)iter.next();
         if ("DataDefinition".equals(element.getName())) {
            choices.add(element.getAttribute("name"));
         }
      }

      this.defs.containerElement.setArgument("listDataObject", choices);
      if (choices.size() > 0) {
         String elementName = (String)choices.get(0);
         this.defs.containerElement.setString(elementName);
         this.setDataDefinitionInEditor(elementName);
      }

   }

   /**
    * Builds a flat copy under a "top" root from the container's Children and copies each field's
    * name and base attributes into Name and Base children so they appear as editor columns, e.g. a
    * field with name="city" base="text" gains Name "city" and Base "text".
    */
   private void setDataDefinitionInEditor(String containerName) {
      IXml dataDefinitionContainer = this.findDataDefinition(containerName);
      if (dataDefinitionContainer == null) {
         return;
      }
      IXml editableDataDef = XmlUtil.create("top");
      IXml childrenElement = dataDefinitionContainer.findElement("Children");
      if (childrenElement != null) {
         editableDataDef.copyContent(childrenElement);
      }

      Iterator iter = editableDataDef.getChildren().iterator();

      while(iter.hasNext()) {
         IXml element = (IXml)iter.next();
         element.setText("Name", element.getAttribute("name"));
         element.setText("Base", element.getAttribute("base"));
      }

      this.defs.dataDefinitionEditor.setXml(editableDataDef);
   }

   /**
    * Works on the container currently selected in the picker; if the tree or that container is
    * missing, nothing changes.
    */
   private void copyChangesFromEditor() {
      String elementName = this.defs.containerElement.getString();
      IXml dataDefs = this.defs.dataDefinition.getXml();
      if (dataDefs == null) {
         return;
      }
      IXml dataDef = this.findDataDefinition(elementName);
      if (dataDef == null) {
         return;
      }
      IXml childrenElement = dataDef.findElement("Children");
      IXml editableDataDef = this.defs.dataDefinitionEditor.getXml();
      // A container with no Children element takes no edits, but the tree is still stored back
      // below.
      if (childrenElement != null) {
         childrenElement.removeChildren();
         // Existing fields are removed first so the editor's rows fully replace them rather than
         // add to them.
         childrenElement.copyContent(editableDataDef);
         Iterator i = childrenElement.getChildren().iterator();

         // For each field: drop empty or "[default]" properties, then turn Name and Base back into attributes
         label88:
         while(true) {
            IXml fieldElement;
            while(i.hasNext()) {
               fieldElement = (IXml)i.next();
               Iterator iter = fieldElement.getChildren().iterator();

               while(true) {
                  while(true) {
                     IXml propertyChildElement;
                     String value;
                     do {
                        if (!iter.hasNext()) {
                           // Runs once a field's properties are exhausted; a missing Name or Base
                           // child removes the attribute, so a row cleared in the editor loses its
                           // name or base.
                           IXml nameElement = fieldElement.findElement("Name");
                           if (nameElement != null) {
                              String name = nameElement.getText();
                              fieldElement.setAttribute("name", name);
                              fieldElement.removeChildElement(nameElement);
                           } else {
                              fieldElement.removeAttribute("name");
                           }

                           IXml baseElement = fieldElement.findElement("Base");
                           if (baseElement != null) {
                              String base = baseElement.getText();
                              fieldElement.setAttribute("base", base);
                              fieldElement.removeChildElement(baseElement);
                           } else {
                              fieldElement.removeAttribute("base");
                           }
                           continue label88;
                        }

                        propertyChildElement = (IXml)iter.next();
                        value = propertyChildElement.getText();
                     } while(value != null && value.length() != 0 && !"[default]".equals(value));

                     fieldElement.removeChildElement(propertyChildElement);
                  }
               }
            }

            // Reached after the last field, storing the changed tree back into the DataDefinition
            // input.
            this.defs.dataDefinition.setXml(dataDefs);
            return;
         }
      }

      this.defs.dataDefinition.setXml(dataDefs);
   }

   /**
    * Linear scan of the stored tree's top level; only DataDefinition elements count, the first
    * name match wins, and null means no match.
    */
   private IXml findDataDefinition(String containerName) {
      IXml dataDefs = this.defs.dataDefinition.getXml();
      Iterator iter = dataDefs.getChildren().iterator();

      IXml element;
      do {
         if (!iter.hasNext()) {
            return null;
         }

         element = (IXml)iter.next();
      } while(!"DataDefinition".equals(element.getName()) || !element.getAttribute("name").equals(containerName));

      return element;
   }

   /**
    * In UI mode the edited tree is saved; otherwise a fresh tree is built from the schema, and
    * nothing is written if none can be built.
    */
   private void saveDataDefFile(String filename) {
      IXml xmlDataDefs = this.defs.dataDefinitionFromUI.getBoolean() ? this.defs.dataDefinition.getXml() : this.createDataDefinitionsFromSchema();
      if (xmlDataDefs == null) {
         return;
      }

      // Works on a clone so the BaseDefinitions and Reorder elements added below never enter the
      // stored tree.
      xmlDataDefs = xmlDataDefs.cloneElement();
      if (this.defs.dataDefinitionFromUI.getBoolean()) {
         if (this.defs.baseDataDefinitionFile.getString() != null && !this.defs.baseDataDefinitionFile.getString().equals(DEFAULT_BASE_FILE)) {
            IXml baseDefs = xmlDataDefs.addChildElement("BaseDefinitions");
            IXml baseDef = baseDefs.addChildElement("BaseDefinition");
            baseDef.addText(this.defs.baseDataDefinitionFile.getString());
         }

         // Reorder is written only in UI mode and only when its flag is set.
         if (this.defs.reorderFlag.getBoolean()) {
            xmlDataDefs.addChildWithText("Reorder", "true");
         }
      }

      FormattedXml formattedXml = new FormattedXml(xmlDataDefs);

      Writer writer = null;
      try {
         File file = new File(filename);
         FileOutputStream fos = new FileOutputStream(file);
         // No charset is given, so the writer uses the platform default encoding.
         OutputStreamWriter osWriter = new OutputStreamWriter(fos);
         writer = new BufferedWriter(osWriter);
         writer.write(formattedXml.toString());
         writer.close();
         // The workspace is refreshed only after a successful write and close.
         this.context.getDesigner().refreshWorkspace(filename);
      } catch (Exception e) {
         // Any write failure is rethrown unchecked, so the message box and file input update below
         // are skipped.
         throw new WrappedException(e);
      } finally {
         if (writer != null) {
            try {
               writer.close();
            } catch (Exception closeError) {
            }
         }
      }

      // The shown path is the file name with the HTML root text removed and backslashes turned
      // into slashes.
      String root = BSConfig.getHtmlRootDir();
      String relativeFile = StringUtil.replace(filename, root, "");
      relativeFile = StringUtil.replace(relativeFile, "\\", "/");
      this.context.messageBox("Saved to file: " + relativeFile);
      String selectedFile = this.defs.dataDefinitionFile.getString();
      // The saved path fills the file input only when it is empty, so an existing choice is kept.
      if (selectedFile == null || selectedFile.length() == 0) {
         this.defs.dataDefinitionFile.setString(relativeFile);
      }

   }

   /**
    * Returns null when no schema is named or the named one is missing, the latter with a message;
    * otherwise each included element is added under a DataDefinitions root.
    */
   private IXml createDataDefinitionsFromSchema() {
      String schemaName = this.defs.schemaName.getString();
      if (StringUtil.isEmpty(schemaName)) {
         return null;
      }
      Schema schema = this.getWebApp().getSchema(schemaName);
      if (schema == null) {
         this.context.messageBox("Schema not found: " + schemaName);
         return null;
      }
      IXml xmlDataDefs = XmlUtil.create("DataDefinitions");
      Collection c = schema.getDataDefinitions();
      Iterator iter = c.iterator();

      while(iter.hasNext()) {
         DataDefinitionElement element = (DataDefinitionElement)iter.next();
         if (this.includeDataDefinition(element)) {
            DataDefinitionModifier.addElementToXml(xmlDataDefs, element);
         }
      }

      return xmlDataDefs;
   }

   /**
    * Keeps edits in the stored tree by merging rather than replacing; it does nothing when there
    * is no stored tree, no schema name or no schema tree.
    */
   private void updateDataDefinitionsFromSchema() {
      IXml currentDefs = this.defs.dataDefinition.getXml();
      if (currentDefs == null) {
         return;
      }
      String schemaName = this.defs.schemaName.getString();
      if (StringUtil.isEmpty(schemaName)) {
         return;
      }
      IXml newDefs = this.createDataDefinitionsFromSchema();
      if (newDefs == null) {
         return;
      }
      this.updateChildElements(currentDefs, newDefs);
      this.defs.dataDefinition.setXml(currentDefs);
   }

   /**
    * Merges by name attribute: adds clones of new elements missing from the old tree, recurses
    * into Children of matched pairs, then removes old elements absent from the new one. Old {a,b}
    * with new {b,c} becomes {b,c}, with b's edits kept. Unnamed elements are neither added nor
    * removed.
    */
   private void updateChildElements(IXml oldDefs, IXml newDefs) {
      Iterator iter = newDefs.getChildren().iterator();

      IXml element;
      String name;
      while(iter.hasNext()) {
         element = (IXml)iter.next();
         name = element.getAttribute("name");
         if (!StringUtil.isEmpty(name)) {
            IXml matchingDef = this.findDataDef(oldDefs, name);
            if (matchingDef == null) {
               oldDefs.addChildElement(element.cloneElement());
            } else {
               IXml matchingChildren = matchingDef.findElement("Children");
               IXml elementChildren = element.findElement("Children");
               if (matchingChildren != null && elementChildren != null) {
                  this.updateChildElements(matchingChildren, elementChildren);
               }
            }
         }
      }

      // Removal runs after the adding pass, so elements just cloned in are also found in newDefs
      // and stay.
      iter = oldDefs.getChildren().iterator();

      while(iter.hasNext()) {
         element = (IXml)iter.next();
         name = element.getAttribute("name");
         if (!StringUtil.isEmpty(name)) {
            IXml matchingDef = this.findDataDef(newDefs, name);
            if (matchingDef == null) {
               oldDefs.removeChildElement(element);
            }
         }
      }

   }

   /**
    * Returns the first child whose name attribute equals the given name, whatever its element
    * name, or null when none does.
    */
   private IXml findDataDef(IXml defs, String name) {
      Iterator iter = defs.getChildren().iterator();

      IXml element;
      String testName;
      do {
         if (!iter.hasNext()) {
            return null;
         }

         element = (IXml)iter.next();
         testName = element.getAttribute("name");
      } while(!name.equals(testName));

      return element;
   }

   /**
    * Includes only containers whose first child is not itself a container; empty containers and
    * non-containers are excluded, and only the first child is checked.
    */
   private boolean includeDataDefinition(DataDefinitionElement element) {
      if (!(element instanceof DataDefinitionContainer)) {
         return false;
      }
      DataDefinitionContainer dataDefContainer = (DataDefinitionContainer)element;
      List children = dataDefContainer.getChildren();
      if (children.isEmpty()) {
         return false;
      }
      DataDefinitionElement child = (DataDefinitionElement)children.get(0);
      if (child != null && child instanceof DataDefinitionContainer) {
         return false;
      }
      return true;
   }

   /**
    * Reads the base file and sets "[default]" followed by each top-level name as the Base column's
    * list, e.g. "[default],street,city"; nothing changes when no base file is set or it cannot be
    * read.
    */
   private void setBaseChoices() {
      String filename = this.defs.baseDataDefinitionFile.getString();
      if (filename != null && filename.length() != 0) {
         IXml data = this.readDataDefinitionFile(filename);
         if (data == null) {
            return;
         }
         StringBuffer buff = new StringBuffer();
         buff.append("[default]");
         Iterator iter = data.getChildren().iterator();

         while(iter.hasNext()) {
            IXml element = (IXml)iter.next();
            buff.append(",");
            buff.append(element.getAttribute("name"));
         }

         this.setInputEditor(this.defs.dataDefinitionEditor, "Base", "ListData", buff.toString());
      }
   }

   /**
    * The file name is resolved against the HTML root directory; any read or parse failure, or a
    * root element other than DataDefinitions, gives null.
    */
   private IXml readDataDefinitionFile(String filename) {
      IXml data = null;
      String error = null;
      FileReader fr = null;

      try {
         File file = new File(BSConfig.getHtmlRootDir(), filename);
         fr = new FileReader(file);
         data = XmlUtil.parseXml(fr);
         if (!"DataDefinitions".equals(data.getName())) {
            error = "XML file " + file.getAbsolutePath() + " does not contain " + "DataDefinitions" + " element";
         }
      } catch (Exception e) {
         error = e.getMessage();
      } finally {
         if (fr != null) {
            try {
               fr.close();
            } catch (Exception closeError) {
            }
         }
      }

      if (error != null) {
         return null;
      }
      return data;
   }

   /**
    * Returns the first editor with a child whose name attribute is "name" in any letter case and
    * whose text equals the column name; editors with no children are skipped.
    */
   private IXml findEditorByName(IXml editors, String name) {
      Iterator iter = editors.getChildren().iterator();

      while(true) {
         IXml editor;
         Iterator argIterator;
         do {
            if (!iter.hasNext()) {
               return null;
            }

            editor = (IXml)iter.next();
            argIterator = editor.getChildren().iterator();
         } while(!argIterator.hasNext());

         do {
            IXml argElement = (IXml)argIterator.next();
            if ("name".equalsIgnoreCase(argElement.getAttribute("name")) && name.equals(argElement.getText())) {
               return editor;
            }
         } while(argIterator.hasNext());
      }
   }

   /**
    * Changes the given argument of the editor for one column inside the definition's inputEditors
    * XML; nothing happens when the definition, its arguments or that column's editor is missing.
    */
   private void setInputEditor(DynamicBuilderInputDefinition def, String columnName, String argumentName, String value) {
      if (def != null) {
         Map args = def.getArguments();
         if (args != null) {
            IXml editors = (IXml)args.get("inputEditors");
            IXml editor = this.findEditorByName(editors, columnName);
            if (editor != null) {
               // Updates an existing argument's text; when none is found, an Argument child named
               // by argumentName is added to the editor.
               IXml argument = editor.findElement(StringUtil.strcat("Editor/Argument[@name=", argumentName, "]"));
               if (argument != null) {
                  argument.setText(value);
               } else {
                  argument = editor.addChildWithText("Argument", value);
                  argument.setAttribute("name", argumentName);
               }

               // The changed editors XML is set again on the definition after the edit.
               def.setArgument("inputEditors", editors);
            }
         }
      }
   }

   /**
    * Edits still in the table editor are written into the tree only in UI mode.
    */
   public void terminate() {
      if (this.defs.dataDefinitionFromUI.getBoolean()) {
         this.copyChangesFromEditor();
      }
   }

   /**
    * Handles to the builder inputs, each found by its input name in initializeInputs.
    */
   static class InputDefinitions {
      DynamicBuilderInputDefinition name;
      DynamicBuilderInputDefinition schemaName;
      DynamicBuilderInputDefinition dataDefinitionFromUI;
      DynamicBuilderInputDefinition dataDefinitionFile;
      DynamicBuilderInputDefinition baseDataDefinitionFile;
      DynamicBuilderInputDefinition dataDefinition;
      DynamicBuilderInputDefinition dataDefinitionEditor;
      DynamicBuilderInputDefinition containerElement;
      DynamicBuilderInputDefinition saveDataDefButton;
      DynamicBuilderInputDefinition reorderFlag;
   }
}
