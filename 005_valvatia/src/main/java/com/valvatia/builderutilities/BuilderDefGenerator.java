package com.valvatia.builderutilities;

import com.valvatia.util.IXml;
import com.valvatia.util.TemplateXml;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * This class manages the editing and creation of a BuilderDef xml file.
 */
public class BuilderDefGenerator extends TemplateXml {
  private String wizardModelName = null;
  protected boolean newFile = true;
  protected File outputFile = null;

  /**
   * The existing output file, when present, is read in place of the template, so edits persist
   * across runs.
   */
  public BuilderDefGenerator(File outputFile) {
    this.outputFile = outputFile;
  }

  /**
   * Read the bdef template, or if the output file exists read the existing bdef file.
   */
  public void readDocument(File templateFile) {
    try {
      // If the output File exists then it is the secondary Template and overwrite it.
      // If it does not exist then use the primary Template file.
      File template = templateFile;
      // newFile is left true only when no output file exists yet, meaning the template was the
      // source.
      if (outputFile.exists()) {
        template = outputFile;
        newFile = false;
      }
      readTemplateDocument(template);
    } catch (Exception e) {
      e.printStackTrace();
      throw new WrappedException(e);
    }
  }

  /**
   * Add a new input definition to the existing definition list. 
   * 
     * @param inputDefinitions The parent element container to add the input definition.
     * @param existingDefinitions All the existing definitions.
     * @param inputData Contains the input definition data.
     * @param originalInputData The original input data before editing.  If this is an add then it is null.
     * @return The new input definition element.
     */
  public Element addInputDefinition(Element inputDefinitions, List existingDefinitions, BaseBuilderClassGenerator.InputData inputData, BaseBuilderClassGenerator.InputData originalInputData) {
    String name = inputData.name;
    String prompt = inputData.prompt;
    String base = inputData.base;
    String defaultValue = inputData.defaultValue;
    // Match by the name attribute against the not-yet-placed definitions, so a definition already
    // in the file keeps its other children.
    Element inputDefinition = getElement(existingDefinitions, null, "name", inputData.name);
    // Find the new Input Definition or create it.
    if (inputDefinition == null) {
      inputDefinition = addElement(inputDefinitions, "InputDefinition");
    }
    else {
      // Remove from the old list and add tho the new one.
      existingDefinitions.remove(inputDefinition);
      // The clone has no parent, so JDOM accepts it under inputDefinitions. Removing it from the
      // list first keeps the final loop of addBuilderInputs from adding it a second time.
      inputDefinition = (Element) inputDefinition.clone();
      inputDefinitions.addContent(inputDefinition);
    }

    inputDefinition.setAttribute("name", name);
    // If the base changed then set the new base.
    if (originalInputData != null) {
      if (!base.equals(originalInputData.base)) {
        inputDefinition.setAttribute("base", base);
      }
    } else {
      inputDefinition.setAttribute("base", base);
    }

    // An empty prompt leaves any existing Prompt element untouched.
    if (prompt != null && prompt.length() > 0) {
      // Buttons show their prompt as the value. A prompt "OK" becomes InitialValue "OK" with an
      // empty Prompt.
      if ("com.valvatia.core.Base.Button".equals(base)) {
        defaultValue = prompt;
        prompt = "";
      }
      updateElementWithText(inputDefinition, "Prompt", prompt);
    }

    // No defaultValue is specified so specify "false" for boolean fields.
    if (defaultValue == null || defaultValue.length() == 0) {
      if ("com.valvatia.core.Base.BooleanData".equals(base)) {
        defaultValue = "false";
      } else {
        defaultValue = "";
      }
    }
    updateElementWithText(inputDefinition, "InitialValue", defaultValue);
    updateElementWithText(inputDefinition, "HelpText", inputData.helpText);
    updateElementWithText(inputDefinition, "Page", inputData.pageID);
    updateElementWithText(inputDefinition, "Required", String.valueOf(inputData.required));
    updateElementWithText(inputDefinition, "Visible", String.valueOf(inputData.visible));
    updateElementWithText(inputDefinition, "ProfileType", inputData.profileType);
    updateElementWithText(inputDefinition, "Callable", String.valueOf(inputData.callable));

    // If it is a ComboBox then add the editor.
    if ("com.valvatia.core.Base.ComboBox".equals(base)) {
      // A new ComboBox editor gets fixed defaults. An existing editor keeps its width and
      // isEditable, and only ListData is replaced, and only when extraData is non-empty.
      Element editorElement = getElement(inputDefinition, "Editor");
      if (editorElement == null) {
        Element editor = addElement(inputDefinition, "Editor");
        String listData = "Choice1,Choice2,Choice3";
        if (inputData.extraData != null && inputData.extraData.length() > 0)
          listData = inputData.extraData;
        addArgument(editor, "ListData", listData);
        addArgument(editor, "width", "200");
        addArgument(editor, "isEditable", "true");
      }
      else {
        if (inputData.extraData != null && inputData.extraData.length() > 0)
          setArgument(editorElement, "ListData", inputData.extraData);
      }
    }
    // If it is Arguments then add the editor.
    else if ("com.valvatia.core.Base.Arguments".equals(base) && getElement(inputDefinition, "Editor") == null) {
      Element editor = addElementWithAttribute(inputDefinition, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.ListWidget");
      addArgument(editor, "height", "80");
      addArgument(editor, "columns", "2");
      addArgument(editor, "headings", "Name,Value");
      addArgument(editor, "columnTags", "Name,Value");
      addArgument(editor, "rowtag", "InputMapping");
      Element argument = addArgument(editor, "cellEditors", null);

      Element editors = addElement(argument, "Editors");
      addElementWithAttribute(editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BTextField");
    }
    // If it is ListInputWidget then add the editor.
    else if ("List w/Inputs".equals(inputData.inputType) && getElement(inputDefinition, "Editor") == null) {
      // The base attribute is dropped because the ListInputWidget editor defines the input
      // instead.
      inputDefinition.removeAttribute("base");
      Element editor = addElementWithAttribute(inputDefinition, "Editor", "JavaClass", "com.valvatia.designer.builders.widgets.ListInputWidget");
      addArgument(editor, "height", "80");
      addArgument(editor, "columns", "1");
      addArgument(editor, "headings", "Name");
      addArgument(editor, "columnTags", "Name");
      addArgument(editor, "rowtag", "Inputs");
      Element argument = addArgument(editor, "cellEditors", null);

      Element editors = addElement(argument, "Editors");
      addElementWithAttribute(editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BTextField");

      argument = addArgument(editor, "inputEditors", null);
      editors = addElement(argument, "Editors");

      editor = addElementWithAttribute(editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BComboBox");
      addArgument(editor, "name", "Color");
      addArgument(editor, "prompt", "Color");
      addArgument(editor, "width", "250");
      addArgument(editor, "isEditable", "true");
      addArgument(editor, "ListData", "Red,Green,Blue");
      addArgument(editor, "initialValue", "Blue");
      editor = addElementWithAttribute(editors, "Editor", "JavaClass", "com.valvatia.editor.uitools.widgets.BTextField");
      addArgument(editor, "name", "Type");
      addArgument(editor, "prompt", "Type");
      addArgument(editor, "width", "250");
    }

    return inputDefinition;
  }

  /**
   * Appends a new Argument element with the given text and a name attribute. No check is made for
   * an existing Argument of that name.
   */
  private Element addArgument(Element editor, String name, String data) {
    Element argument = addElementWithText(editor, "Argument", data);
    argument.setAttribute("name", name);
    return argument;
  }

  /**
   * Updates the first Argument with this name attribute, or appends a new one if none exists.
   */
  private Element setArgument(Element editor, String name, String data) {
    Element argument = getElement(editor, "Argument", "name", name);
    if (argument != null)
      argument.setText(data);
    else
      argument = addArgument(editor, name, data);
    return argument;
  }

  /**
   * Add the inputs to the BuilderDef.
   * @param inputs The new or modified input definitions.
   * @param delList A list of new or modified input definitions that should not be added.
   * @param originalInputList The original inputs before editing.
   */
  public void addBuilderInputs(List inputs, List delList, List originalInputList) {
    // Work on a clone, because removeChildren below empties the live element while
    // existingDefinitions must keep the old definitions.
    Element inputDefinitions = getElement(root, "InputDefinitions");
    Element copy = (Element) inputDefinitions.clone();
    // This list belongs to the clone. Each definition that addInputDefinition takes out of it is
    // left out of the final loop.
    List existingDefinitions = copy.getChildren("InputDefinition", copy.getNamespace());
    // Remove all the delList inputs from the list so the existing list only contains
    // the unaffected inputs and the inputs to be added.
    for (Iterator it = delList.iterator(); it.hasNext(); ) {
      BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) it.next();
      Element inputDefinition = getElement(existingDefinitions, null, "name", inputData.name);
      if (inputDefinition != null)
        existingDefinitions.remove(inputDefinition);
    }

    // removeChildren removes only child elements. Text and comments inside InputDefinitions stay.
    inputDefinitions.removeChildren();

    for (Iterator it = inputs.iterator(); it.hasNext(); ) {
      BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) it.next();
      // Inputs that also appear in delList are neither added nor kept from the old file.
      if (!delList.contains(inputData)) {
        // originalInputData is null when the input has no entry in originalInputList. That tells
        // addInputDefinition to treat it as new and always set base.
        BaseBuilderClassGenerator.InputData originalInputData = getInputData(originalInputList, inputData.name);
        addInputDefinition(inputDefinitions, existingDefinitions, inputData, originalInputData);
      }
    }

    // Now add all the existing unmodified definitions.
    for (Iterator it = existingDefinitions.iterator(); it.hasNext(); ) {
      Element element = (Element) it.next();
      inputDefinitions.addContent((Element) element.clone());
    }
  }

  // This routine finds an inputdata from a list given the inpudata name.
  private BaseBuilderClassGenerator.InputData getInputData(List inputs, String name) {
    for (Iterator it = inputs.iterator(); it.hasNext(); ) {
      BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) it.next();
      if (inputData.name.equals(name)) {
        return inputData;
      }
    }
    return null;
  }


  static public class PageData {
    public String id = null;
    public String name = null;
    public String description = null;
  }

  /**
   * Add the page definitions.
   * @param pages The list of pages to add.
   */
  public void addPageDefinitions(List pages) {
    // Does nothing when the document has no PageDefinitions element. Otherwise every existing page
    // element is replaced by the given list, in list order.
    Element pageDefinitions = getElement(root, "PageDefinitions");
    if (pageDefinitions == null)
      return;
    pageDefinitions.removeChildren();

    for (Iterator it = pages.iterator(); it.hasNext(); ) {
      Element pageDefinition = addElement(pageDefinitions, "PageDefinition");
      PageData pageData = (PageData) it.next();
      pageDefinition.setAttribute("id", pageData.id);
      updateElementWithText(pageDefinition, "Name", pageData.name);
      updateElementWithText(pageDefinition, "Description", pageData.description);
    }
  }

  /**
   * Set the domain element.
   * @param domain
   */
  public void setDomain(String domain) {
    Element domains = getElement(root, "Domains");
    // A null domain, or a missing Domains element, leaves the file unchanged. Otherwise all child
    // elements are replaced by a single Domain.
    if (domains == null || domain == null)
      return;
    domains.removeChildren();
    updateElementWithText(domains, "Domain", domain);
  }

  /**
   * This routine creates input data objects from the input definitions. 
   * @param inputs A collection of inputData objects.
   * @return The list of inputData objects that created.
   */
  private List createInputData(List inputs) {
    List inputDataList = new ArrayList();
    Element inputDefinitions = getElement(root, "InputDefinitions");
    List definitions = inputDefinitions.getChildren("InputDefinition", inputDefinitions.getNamespace());
    for (Iterator iter = definitions.iterator(); iter.hasNext(); ) {
      Element element = (Element) iter.next();
      BaseBuilderClassGenerator.InputData inputData = new BaseBuilderClassGenerator.InputData();
      inputData.name = element.getAttributeValue("name");
      // indexOf relies on InputData equality against an object that holds only the name. On a hit,
      // the caller's object is used as is and the XML is not read.
      int index = inputs.indexOf(inputData);
      if (index != -1) {
        inputData = (BaseBuilderClassGenerator.InputData) inputs.get(index);
      }
      else {
        inputData.prompt = getElementText(element, "Prompt");
        // The bdef file does not store an input type.
        inputData.inputType = "(Not Set)";

        inputData.defaultValue = getElementText(element, "InitialValue");
        inputData.helpText = getElementText(element, "HelpText");
        inputData.profileType = getElementText(element, "ProfileType");
        inputData.extraData = getElementText(element, "ExtraData");
        inputData.groupID = getElementText(element, "Group");
        inputData.pageID = getElementText(element, "Page");
        inputData.namespace = getElementText(element, "CoordinatorNamespace");
        inputData.baseCall = getElementText(element, "BaseBuilderCall");
        // These flags are true only when the element text is exactly "true". Any other text is
        // false.
        inputData.useCoord = "true".equals(getElementText(element, "UseAssociatedCoordinator"));
        inputData.required = "true".equals(getElementText(element, "Required"));
        inputData.visible = "true".equals(getElementText(element, "Visible"));
        inputData.callable = "true".equals(getElementText(element, "Callable"));
      }
      inputDataList.add(inputData);

    }
    return inputDataList;
  }

  /**
   * Set the builder ID attribute.
   * @param builderID The builder ID.
   */
  public void setBuilderID(String builderID) {
    root.setAttribute("id", builderID);
  }

  /**
   * Set the class name.
   * @param className The builder class name.
   */
  public void setBuilderClassName(String className) {
    Element builderdata = getElement(root, "BuilderData");
    if (builderdata != null) {
      Element builderClass = getElement(builderdata, "BuilderDataEntry", "name", "BuilderClassName");
      if (builderClass != null) {
        builderClass.setText(className);
      }
    }
  }

  /**
   * Set the wizard model name.
   * @param modelName The model name.
   */
  public void setWizardModelName(String modelName) {
    // The name is stored even when BuilderData is absent. Unlike setBuilderClassName, a missing
    // BaseModel entry is created.
    wizardModelName = modelName;
    Element builderdata = getElement(root, "BuilderData");
    if (builderdata != null) {
      Element builderClass = getElement(builderdata, "BuilderDataEntry", "name", "BaseModel");
      if (builderClass != null) {
        builderClass.setText(wizardModelName);
      }
      else {
        builderClass = addElementWithAttribute(builderdata, "BuilderDataEntry", "name", "BaseModel");
        builderClass.setText(wizardModelName);
      }
    }
  }

  /**
   * Set the coordinator class name.
   * @param coordinatorClassName
   */
  public void setCoordinatorClassName(String coordinatorClassName) {
    // This and the setters below do nothing when their element is missing from the document.
    Element element = getElement(root, "CoordinatorClassName");
    if (element != null)
      element.setText(coordinatorClassName);
  }

  public void setGenHandlerClassName(String genHandlerClassName) {
    Element element = getElement(root, "GenHandlerClassName");
    if (element != null)
      element.setText(genHandlerClassName);
  }

  /**
   * Set the description element.
   * @param description The new description.
   */
  public void setDescription(String description) {
    Element element = getElement(root, "Description");
    if (element != null)
      element.setText(description);
  }

  /**
   * Set the helpfile element.
   * @param helpFile
   */
  public void setHelpFile(String helpFile) {
    Element element = getElement(root, "HelpFile");
    if (element != null)
      element.setText(helpFile);
  }

  /**
   * Set the readableName element.
   * @param readableName
   */
  public void setReadableName(String readableName) {
    Element element = getElement(root, "ReadableName");
    if (element != null)
      element.setText(readableName);
  }

  /**
   * Set the requiredFactoryVersion element.
   * @param requiredFactoryVersion
   */
  public void setRequiredFactoryVersion(String requiredFactoryVersion) {
    Element element = getElement(root, "RequiredFactoryVersion");
    if (element != null)
      element.setText(requiredFactoryVersion);
  }
  
  /**
   * Set the category element.
   * @param category
   */
  public void setCategory(String category) {
    Element element = getElement(root, "Category");
    if (element != null)
      element.setText(category);
  }
  
  /**
   * Set the keywords element.
   * @param keywords
   */
  public void setKeywords(String keywords) {
    Element element = getElement(root, "Keywords");
    if (element != null)
      element.setText(keywords);
  }
  
  /**
   * Synchronises CreateModifyList with the given xml. Entries are matched by element tag plus the
   * type attribute, matches are updated, new ones appended, and unmatched old children removed. A
   * null xml leaves the list unchanged.
   */
  public void setCreateModifyFields(IXml xml) {
    if (xml == null)
      return;
    Element base = getElement(root, "CreateModifyList");
    if (base != null) {
      // This snapshot is taken before any additions, so newly appended elements are never removed
      // below.
      Set notFound = new HashSet(base.getChildren());
      List targets = new ArrayList();
      targets.add(base);
      for (IXml node = xml.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
        String type = node.getText("Type");
        String tag = node.getText("ModifyCreate");
        String category = node.getText("Category");
        String comment = node.getText("Comment");
        // Nodes without a Type or a ModifyCreate tag are skipped. Any old element they would have
        // matched is therefore removed.
        if (type == null || type.length() == 0 || tag == null || tag.length() == 0)
          continue;
        if (category == null)
          category = "";
        if (comment == null)
          comment = "";
        // A duplicate tag/type pair in xml updates the same element, and the last one wins.
        Element existing = getElement(targets, tag, "type", type);
        if (existing != null)
          notFound.remove(existing);
        else {
          existing = new Element(tag);
          existing.setAttribute("type", type);
          base.addContent(existing);
        }
        existing.setAttribute("category", category);
        existing.setText(comment);
      }
      // Removal goes through the iterator of the live child list, which keeps iteration valid.
      for (Iterator iter = base.getChildren().iterator(); iter.hasNext();) {
        Element element = (Element) iter.next();
        if (notFound.contains(element))
          iter.remove();
      }
    }
  }
  /**
   * Write the document to the file. 
   */
  public void write() {
    try {
      // An IOException is rethrown unchecked as a WrappedException.
      super.write(outputFile);
    } catch (IOException e) {
      throw new WrappedException(e);
    }
  }

  public File getOutputFile() {
    return outputFile;
  }

  public List getInputDataItems(List inputs) {
    return createInputData(inputs);
  }
  
  //  Used for testing.
  public static void main(String[] args) {
    List inputs = BaseBuilderClassGenerator.getSampleData();
    String templateFileName = "C:\\snapviews\\sample_view_dev\\factory\\J2EERoot\\WEB-INF\\factory\\builder_def_templates\\builder_creation\\webapp_template.bdef";
    String outputDirectory = "C:\\snapviews\\sample_view_dev\\factory\\J2EERoot\\WEB-INF\\builders";
    String className = "com.valvatia.builders.webapp.TomHelper";
    try {
      // The dotted class name becomes a relative path. For example,
      // com.valvatia.builders.webapp.TomHelper becomes
      // com/valvatia/builders/webapp/TomHelper.bdef.
      String fileName = className.replace('.', File.separatorChar) + ".bdef";
      File outputFile = new File(outputDirectory, fileName);
      // Create the generator. Set it to use the output file name as the secondary template.
      // If the output file does not exist it defaults to the template.
      BuilderDefGenerator builderDefGenerator = new BuilderDefGenerator(outputFile);
      builderDefGenerator.readDocument(new File(templateFileName));
      builderDefGenerator.setBuilderClassName(className);
      builderDefGenerator.setCoordinatorClassName("com.valvatia.builders.creation.BuilderSkeletonCoordinator");
      builderDefGenerator.setGenHandlerClassName("com.valvatia.builders.webapp.foundation.WebAppGenHandler");
      builderDefGenerator.setBuilderID(className);
      builderDefGenerator.setCategory("Builder Development");
      builderDefGenerator.setDescription("This builder generates the skeleton of a new builder.  It generates the BuilderDef file and the builder class, and optionally generates coordinator and helper LJO classes.  The Java classes are placed under the WEB-INF/work/source folder.");
      builderDefGenerator.setHelpFile("factory/product_documentation/designer/builder_skeleton.htm");
      builderDefGenerator.setReadableName("Builder Skeleton");
      builderDefGenerator.setRequiredFactoryVersion("5.0.0");
      
      List delItems = new ArrayList();
      delItems.add(inputs.get(1));
      BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData) inputs.get(1);
      inputData.prompt = "ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ";

      builderDefGenerator.addBuilderInputs(inputs, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
      builderDefGenerator.write();
      System.out.println("\nBuilder Def \n" + builderDefGenerator);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


}
