/*
 * Applies XML data-definition overrides to a schema's tree of data definition elements.
 * addDataDefinitions reads DataDefinitions XML, merging referenced base files first, and fills
 * shared state: named definitions, schema-type and control-builder mappings, lookup tables, group
 * definitions and resource bundles. updateSchema then walks every schema element and copies
 * labels, flags, controls, formatting, validation and lookup tables from the matching definition,
 * looked up by name and then by mapped type. While doing so it records the fields that name a
 * group, and afterwards moves those fields into new group containers and may reorder them.
 * Definitions therefore have to be added before updateSchema runs, and text values resolve
 * resource keys through the bundles loaded so far.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.LookupTableBuilder;
import com.valvatia.builders.webapp.pageautomation.DataPageTableBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.cache.XmlFileReadCache;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.DataDefinitionManager;
import com.valvatia.webapp.FormatData;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ValidationData;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * State built by addDataDefinitions is only added to or overwritten, never cleared, so definitions
 * from several calls accumulate and later ones replace earlier ones of the same name.
 */
public class DataDefinitionModifier implements DataDefinitionManager {
  /**
   * Definition XML keyed by its name attribute. getElement also resolves base attributes against
   * this map, and updateSchema uses it to find group and parent definitions.
   */
  public Map<String, IXml> rootDataDefMap;
  private WebApp webApp;
  private List<ResourceBundle> resourceBundles = new ArrayList<ResourceBundle>();
  /**
   * Group definition XML keyed by its name attribute; updateSchema reads the Label of a new group
   * container from here.
   */
  public Map<String, IXml> groupDefs = new HashMap<String, IXml>();
  /**
   * Pairs of group name and the element whose definition named that group, appended as
   * updateDataDefinition runs and consumed by updateSchema once the whole schema has been updated.
   */
  public List<NameValuePair> groupFields = new ArrayList<NameValuePair>();
  /**
   * Names of elements that were assigned to a group, filled alongside groupFields.
   */
  private Set<String> groupFieldNames = new TreeSet<String>();
  /**
   * When true, containers are reordered to follow the order of their Children definitions; set by
   * a Reorder element or by setReorderFlag.
   */
  public boolean doReorder = true;
  /**
   * LookupTable XML keyed by its Name text, so a definition can refer to a table by name alone.
   */
  private Map<String, IXml> lookupTables = new HashMap<String, IXml>();
  /**
   * Maps a schema type to the definition name that updateDataDefinitionByType applies.
   */
  private Map<String, String> typeMap = new HashMap<String, String>();

  @Override
  public Map<String, String> getSchemaTypeMappings() {
    return typeMap;
  }

  /**
   * Filled from ControlBuilderMap entries and only exposed through getControlBuilderMappings.
   */
  private Map<String, String> controlBuilderMap = new HashMap<String, String>();

  @Override
  public Map<String, String> getControlBuilderMappings() {

    return controlBuilderMap;
  }

  /**
   * Receives error messages and is passed as the caller to invoked builders; loadLookupTable swaps
   * it out temporarily.
   */
  public BuilderCall builderCall;
  private GenContext genContext;

  /**
   * Only rootDataDefMap is created here; the other maps are initialised at their declarations. A
   * null builderCall makes updateSchema return without changes, and a null genContext stops
   * lookup-table and service builders from being invoked.
   */
  public DataDefinitionModifier(GenContext genContext, WebApp webApp, BuilderCall builderCall) {
    rootDataDefMap = new HashMap<String, IXml>();
    this.genContext = genContext;
    this.webApp = webApp;
    this.builderCall = builderCall;
  }

  public Map<String, IXml> getRootDefinitions() {
    return rootDataDefMap;
  }

  /**
   * add DataDefinitions to the DataDefinitionModifier These will act as overrides to the default DataDefinitions
   */
  public void addDataDefinitions(IXml dataDefinitionXml) {
    // A null argument is ignored, which lets a base file that failed to read
    // (readDataDefinitionFile returns null) be skipped without stopping the rest of the load.
    if (dataDefinitionXml != null) {
      // First, check for any base definitions
      Iterator baseDefinitionsList = dataDefinitionXml.getChildren("BaseDefinitions").iterator();
      // Only the first BaseDefinitions element is read, and each child's text is a file name. Base
      // files are merged before this document's own entries, so a definition here with the same
      // name replaces the base one when putAll runs below.
      if (baseDefinitionsList.hasNext()) {
        IXml baseDefinitions = (IXml) baseDefinitionsList.next();
        Iterator baseDefList = baseDefinitions.getChildren().iterator();
        while (baseDefList.hasNext()) {
          String baseDataDefinitionFile = ((IXml) baseDefList.next()).getText();
          IXml baseData = readDataDefinitionFile(builderCall, baseDataDefinitionFile);
          addDataDefinitions(baseData); // recursive step
        }
      }

      // Each SchemaTypeMap child with a non-empty type attribute and non-empty text adds or
      // replaces one mapping; other child elements are skipped. For example type Address with text
      // USAddress makes elements of type Address receive the USAddress definition.
      Iterator mappings = dataDefinitionXml.getChildren("SchemaTypeMappings").iterator();
      while (mappings.hasNext()) {
        IXml mappingsNode = (IXml) mappings.next();
        IXml node = mappingsNode.getFirstChildElement();
        while (node != null) {
          String type = node.getAttribute("type");
          String mapTo = node.getText();
          if (node.getName().equals("SchemaTypeMap")) {
            if (type != null && type.length() != 0) {
              if (mapTo != null && mapTo.length() != 0) {
                typeMap.put(type, mapTo);
              }
            }
          }
          node = node.getNextSiblingElement();
        }
      }

      // Same rule as the schema-type mappings, applied to ControlBuilderMap children.
      mappings = dataDefinitionXml.getChildren("ControlBuilderMappings").iterator();
      while (mappings.hasNext()) {
        IXml mappingsNode = (IXml) mappings.next();
        IXml node = mappingsNode.getFirstChildElement();
        while (node != null) {
          String type = node.getAttribute("type");
          String mapTo = node.getText();
          if (node.getName().equals("ControlBuilderMap")) {
            if (type != null && type.length() != 0) {
              if (mapTo != null && mapTo.length() != 0) {
                controlBuilderMap.put(type, mapTo);
              }
            }
          }
          node = node.getNextSiblingElement();
        }
      }

      // A LookupTable is stored under the text of its Name child; a table without a name is not
      // stored and cannot be referred to by name later.
      Iterator luts = dataDefinitionXml.getChildren("LookupTables").iterator();
      while (luts.hasNext()) {
        IXml lutNode = (IXml) luts.next();
        IXml node = lutNode.getFirstChildElement();
        while (node != null) {
          String name = node.getText("Name");
          if (node.getName().equals("LookupTable")) {
            if (name != null && name.length() != 0) {
              lookupTables.put(name, node);
            }
          }
          node = node.getNextSiblingElement();
        }
      }

      // Check for any group definitions
      Iterator groupDefinitionsList = dataDefinitionXml.getChildren("GroupDefinitions").iterator();
      // Only the first GroupDefinitions element is used.
      if (groupDefinitionsList.hasNext()) {
        IXml groupDefinitions = (IXml) groupDefinitionsList.next();
        addGroupDefinitions(groupDefinitions);
      }

      // Any text other than exactly true turns reordering off for all later updates.
      IXml reorder = dataDefinitionXml.findElement("Reorder");
      if (reorder != null) {
        doReorder = "true".equals(reorder.getText());
      }

      // Every direct child is entered under its name attribute, so lookups by element name only
      // find children whose name attribute matches that name.
      Map<String, IXml> map = getMapFromXml(dataDefinitionXml);
      rootDataDefMap.putAll(map);

      // look for a pointer to the resource bundle
      String resourceName = dataDefinitionXml.getAttribute("resources");
      // Bundles are cached per webApp by name, so a repeated name returns the same bundle object
      // and contains keeps the list free of duplicates. A bundle that cannot be found is reported
      // as an error on builderCall when there is one, and otherwise ignored.
      if (!isEmpty(resourceName)) {
        try {
          ResourceBundle bundle = loadResourceBundle(resourceName);
          if (!resourceBundles.contains(bundle)) {
            resourceBundles.add(bundle);
          }
        } catch (MissingResourceException e) {
          if (builderCall != null) {
            String errmsg = StringUtil.printf(Messages.getString("DataDefinitionModifier.bundle_not_found"), resourceName);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errmsg);
          }
        }
      }
    }
  }

  /**
   * Later group definitions with the same name replace earlier ones; children without a name
   * attribute are dropped.
   */
  public void addGroupDefinitions(IXml groupDefinitions) {
    // save the group definitions for later processing
    Iterator groupDefList = groupDefinitions.getChildren().iterator();
    while (groupDefList.hasNext()) {
      IXml groupDef = (IXml) groupDefList.next();
      String name = groupDef.getAttribute("name");
      if (!isEmpty(name)) {
        groupDefs.put(name, groupDef);
      }
    }
  }

  @Override
  public void setReorderFlag(boolean reorder) {
    doReorder = reorder;
  }

  /**
   * applies the data definitions to the schema
   */
  @Override
  public void updateSchema(Schema schema) {
    // With no builderCall the schema is left unchanged.
    if (rootDataDefMap == null || builderCall == null) {
      return;
    }

    // Every top-level element is updated recursively first; this fills groupFields, which the
    // grouping step below depends on.
    Collection<DataDefinitionElement> dataDefinitions = schema.getDataDefinitions();
    Iterator<DataDefinitionElement> iter = dataDefinitions.iterator();

    while (iter.hasNext()) {
      DataDefinitionElement element = iter.next();
      updateDataDefinition(element);
    }

    // now move the grouped fields into their group containers
    Collection<DataDefinitionContainer> newGroups = new ArrayList<DataDefinitionContainer>();
    Iterator<NameValuePair> groupFieldIter = groupFields.iterator();
    // Example: a field street whose definition has GroupName address gives the pair (address,
    // street). The first such field under a parent creates container address at street's position;
    // later fields of the same group under that parent find it through findDDChild and are moved
    // into it.
    while (groupFieldIter.hasNext()) {
      NameValuePair nvp = groupFieldIter.next();
      DataDefinitionElement groupElem = (DataDefinitionElement) nvp.getValue();
      String groupDefName = nvp.getName();
      DataDefinitionContainer parent = groupElem.getDDParent();
      DataDefinitionElement ddChildWithGroupName = parent.findDDChild(groupDefName);
      // If a non-container child already carries the group's name, the field stays where it is.
      if (ddChildWithGroupName == null || ddChildWithGroupName instanceof DataDefinitionContainer) {
        // does the group exist at this level of the datadefinition?
        DataDefinitionContainer groupContainer = (DataDefinitionContainer) ddChildWithGroupName;
        if (groupContainer == null) {
          List<DataDefinitionElement> kids = parent.getChildren();
          // The field's position is read before the container is added, so it still points at the
          // field's slot.
          int index = kids.indexOf(groupElem);
          groupContainer = groupElem.getDDParent().addDDContainerChild(groupDefName);
          newGroups.add(groupContainer);
          groupContainer.setDataSourceExtension(null);
          groupContainer.putLocalProperty("IsDataTranparentContainer", Boolean.TRUE);

          // The container's label comes from the GroupDefinitions entry with the same name.
          IXml groupDef = groupDefs.get(groupDefName);
          String label = getElementText(groupDef, "Label");
          if (!isEmpty(label)) {
            groupContainer.setLabel(label);
          }

          // The container is taken out of the list and written over the field's slot, so it
          // appears where the first grouped field was; the field itself is moved inside it just
          // below.
          if (index >= 0) {
            kids.remove(groupContainer);
            kids.set(index, groupContainer);
          }
          // A data definition named like the group, if any, is applied to the new container as
          // well.
          IXml dataDefXml = rootDataDefMap.get(groupDefName);
          if (dataDefXml != null) {
            updateDataDefinition(groupContainer, dataDefXml);
          }

        }
        groupElem.getDDParent().removeChild(groupElem);
        groupContainer.addChild(groupElem);
      }
    }

    // now do the reorder
    if (doReorder) {
      // Each new group's children are ordered by the Children list of the definition for the
      // group's parent, matched by name attribute; groups whose parent has no such definition keep
      // their order.
      Iterator<DataDefinitionContainer> newGroupIter = newGroups.iterator();
      while (newGroupIter.hasNext()) {
        DataDefinitionContainer groupContainer = newGroupIter.next();
        DataDefinitionContainer origParent = groupContainer.getDDParent();
        IXml dataDefXml = rootDataDefMap.get(origParent.getName());
        if (dataDefXml == null) {
          continue;
        }
        IXml childrenDefs = dataDefXml.findElement("Children");
        if (childrenDefs == null) {
          continue;
        }

        // The container is emptied into a map keyed by child name, so the children can be re-added
        // in definition order.
        Map<String, DataDefinitionElement> tMap = new HashMap<String, DataDefinitionElement>();
        Iterator<DataDefinitionElement> groupChildIter = groupContainer.getChildren().iterator();
        while (groupChildIter.hasNext()) {
          DataDefinitionElement element = groupChildIter.next();
          groupChildIter.remove();
          tMap.put(element.getName(), element);
        }
        // now go through the childrenDefs and readd them to the container
        IXml chDef = childrenDefs.getFirstChildElement();
        // Example: group children street, city, zip with parent Children listing zip then street
        // gives zip, street, and then city from the leftovers.
        while (chDef != null) {
          String name = chDef.getAttribute("name");
          DataDefinitionElement element = tMap.remove(name);
          if (element != null) {
            groupContainer.addChild(element);
          }
          chDef = chDef.getNextSiblingElement();
        }
        // anything left over, get readded in the order.
        Iterator<DataDefinitionElement> remainingIter = tMap.values().iterator();
        // Children not named in the definition come back in the map's iteration order, which
        // HashMap does not define.
        while (remainingIter.hasNext()) {
          DataDefinitionElement element = remainingIter.next();
          groupContainer.addChild(element);
        }
      }
    }
  }

  /**
   * Recursively walks through the dataDefinitions in the schema, and updates the data element based on the definitions in the map
   */
  @Override
  public void updateDataDefinition(DataDefinitionElement element) {
    // Elements are matched by name first. For containers, a type that differs from the name is
    // also tried through updateDataDefinitionByType, which does nothing if the name match already
    // ran, because that run sets HasBeenRDDProcessed. Children are then visited depth first, after
    // any Remove entries have dropped them from the list.
    String elementName = element.getName();
    IXml dataDefXml = rootDataDefMap.get(elementName);
    if (dataDefXml != null) {
      updateDataDefinition(element, dataDefXml);
    }
    if (element instanceof DataDefinitionContainer) {
      String type = element.getType();
      if (type != null && !type.equals(elementName)) {
        updateDataDefinitionByType(element);
      }
      DataDefinitionContainer container = (DataDefinitionContainer) element;

      Iterator<DataDefinitionElement> i = container.getChildren().iterator();
      while (i.hasNext()) {
        DataDefinitionElement ddChild = i.next();
        updateDataDefinition(ddChild);
      }
    }
  }

  @Override
  public void updateDataDefinitionByType(DataDefinitionElement element) {
    // The flag is set at the end of every two-argument updateDataDefinition, so an element already
    // given a definition gets none through this path.
    boolean hasBeenProcessed = element.getBooleanProperty("HasBeenRDDProcessed", false);
    if (hasBeenProcessed) {
      return;
    }

    String type = element.getType();
    // Without a type mapping the type itself is used as the definition name; a null type applies
    // nothing.
    String ddName = typeMap.get(type);
    if (ddName == null) {
      ddName = type;
    }

    if (ddName != null) {
      IXml dataDefXml = rootDataDefMap.get(ddName);
      if (dataDefXml != null) {
        updateDataDefinition(element, dataDefXml);
      }
    }
  }

  /**
   * Applies one definition to one element. Values are read through getElementText and getElement,
   * so entries missing here fall back to the definition named by the base attribute, and
   * resource_key attributes are resolved. Empty values leave the element's current setting
   * unchanged.
   */
  public void updateDataDefinition(DataDefinitionElement dd, IXml ddXml) {
    Element ddElement = (Element) dd;

    if (builderCall != null) {
      ddElement.addModifierBuilderCallID(builderCall.getBuilderCallID());
    }
    // Label sets both labels; a ShortLabel read next replaces the short one.
    String label = getElementText(ddXml, "Label");
    if (!isEmpty(label)) {
      dd.setLabel(label);
      dd.setShortLabel(label);
    }
    String s = getElementText(ddXml, "ShortLabel");
    if (!isEmpty(s)) {
      dd.setShortLabel(s);
    }
    // Boolean.valueOf gives true only for the text true in any case; any other non-empty text
    // clears the required flag.
    s = getElementText(ddXml, "Required");
    if (!isEmpty(s)) {
      dd.setIsRequired(Boolean.valueOf(s));
    }
    s = getElementText(ddXml, "DataType");
    if (!isEmpty(s)) {
      dd.setType(s);
    }
    // The text must be an integer; otherwise Integer.parseInt throws NumberFormatException out of
    // this method.
    s = getElementText(ddXml, "DisplayMode");
    if (!isEmpty(s)) {
      int i = Integer.parseInt(s);
      dd.setDisplayMode(i);
    }
    // Column settings go through cautiouslySetPropertyFromXml, so a value already in the element's
    // local properties is kept.
    s = getElementText(ddXml, "ColumnWidth");
    cautiouslySetPropertyFromXml(ddElement, s, "ColumnWidth");

    s = getElementText(ddXml, "ColumnAlignment");
    cautiouslySetPropertyFromXml(ddElement, s, "ColumnAlignment");

    // PotentialColumnSorting is considered only when the converted ColumnSorting is empty.
    s = getElementText(ddXml, "ColumnSorting");
    s = DataPageTableBuilder.convertSortType(s);
    cautiouslySetPropertyFromXml(ddElement, s, "ColumnSortType");
    if (s == null || s.length() == 0) {
      s = getElementText(ddXml, "PotentialColumnSorting");
      s = DataPageTableBuilder.convertSortType(s);
      cautiouslySetPropertyFromXml(ddElement, s, "PotentialColumnSortType");
    }

    IXml properties = getElement(ddXml, "Properties");
    if (properties != null)
      processProperties(properties, dd);

    // Grouping is only recorded here; updateSchema moves the element after the whole schema has
    // been updated, so parents' child lists are not restructured while they are being walked.
    s = getElementText(ddXml, "GroupName");
    if (!isEmpty(s)) {
      groupFieldNames.add(dd.getName());
      NameValuePair nvp = new SimpleNameValuePair(s, dd);
      groupFields.add(nvp);
    }

    if (dd instanceof DataDefinitionContainer) {
      DataDefinitionContainer container = (DataDefinitionContainer) dd;

      // Child entries are matched by name attribute. An entry whose Remove text is true deletes
      // that element through the iterator; the others are applied recursively. Elements without an
      // entry are untouched.
      IXml childrenXml = ddXml.findElement("Children");
      Map<String, IXml> childMap = null;
      if (childrenXml != null) {
        childMap = getMapFromXml(ddXml.findElement("Children"));
      }

      if (childMap != null) {
        Iterator<DataDefinitionElement> i = container.getChildren().iterator();
        while (i.hasNext()) {
          DataDefinitionElement ddChild = i.next();
          IXml childXml = childMap.get(ddChild.getName());
          if (childXml != null) {
            // look for "Remove" element
            if ("true".equals(childXml.getText("Remove"))) {
              i.remove();
              continue;
            }
            updateDataDefinition(ddChild, childXml);
          }
        }

        // Reordering only happens when this definition has a Children element.
        if (doReorder) {
          reorderdFields(ddXml, container);
        }
      }
    } else if (dd instanceof Leaf) {
      Leaf leaf = (Leaf) dd;
      s = getElementText(ddXml, "ReadOnly");
      if (!isEmpty(s)) {
        leaf.setIsReadOnly(Boolean.valueOf(s));
      }
      s = getElementText(ddXml, "DataEntryControl");
      if (!isEmpty(s)) {
        processDataEntryControl(ddXml, s, leaf);
      }

      s = getElementText(ddXml, "DisplayControl");
      if (!isEmpty(s)) {
        processDisplayControl(ddXml, s, leaf);
      }

      // This one is a bit trickier to set since it needs to use a Variable
      String formatter = "com.valvatia.builders.webapp.pageautomation.StandardFormatter";
      // The default formatter is given as a class name. A FormatterClass instead registers a
      // hidden linked-object variable once per class, named with dots replaced by underscores
      // (a.b.MyFormatter becomes a_b_MyFormatter), and that variable name is passed as the
      // formatter.
      s = getElementText(ddXml, "FormatterClass");
      if (!isEmpty(s)) {
        String varName = StringUtil.replace(s, ".", "_");
        if (webApp.getVariable(varName) == null) {
          Variable v = webApp.addLinkedObjectVariable(varName, s);
          v.setHidden(true);
        }
        formatter = varName;
      }

      // Each expression is dropped when the leaf already has a variable for it, so
      // setFormatterInfo receives null in that slot.
      String formatText = getElementText(ddXml, "FormatExpr");
      if (leaf.getFormatterVariable() != null) {
        formatText = null;
      }
      String translateText = getElementText(ddXml, "TranslateExpr");
      if (leaf.getTranslateVariable() != null) {
        translateText = null;
      }
      String validateText = getElementText(ddXml, "ValidateExpr");
      if (leaf.getValidateVariable() != null) {
        validateText = null;
      }

      leaf.setFormatterInfo(formatter, formatText, null, translateText, null, validateText, null);

      // Set ErrorMessage override
      String errorMessage = getElementText(ddXml, "ErrorMessage");
      if (errorMessage != null && errorMessage.length() != 0) {
        leaf.putLocalProperty("ErrorMessageOverride", errorMessage);
      }

      // With no child elements the text is split on commas (a,b,c gives three values); otherwise
      // each child's text becomes one value, which allows values that contain commas.
      IXml opts = getElement(ddXml, "EnumerationValues");
      if (opts != null) {
        s = opts.getText();
        if (opts.getChildren() == null || opts.getChildren().size() == 0) {

          leaf.setEnumerationValues(Arrays.asList(StringUtil.tokenize(s, ",", false)));
        } else {
          List<String> options = new ArrayList<String>();
          Iterator iter = opts.getChildren().iterator();
          while (iter.hasNext()) {
            IXml child = (IXml) iter.next();
            options.add(child.getText());
          }
          leaf.setEnumerationValues(options);
        }
      }

      // A LookupTable with no child elements is a reference: its text is looked up among tables
      // registered from LookupTables sections, and an unknown name is skipped.
      IXml lookupXml = getElement(ddXml, "LookupTable");
      if (lookupXml != null) {
        if (lookupXml.getFirstChildElement() == null) {
          String lutName = lookupXml.getText();
          lookupXml = lookupTables.get(lutName);
        }
        if (lookupXml != null) {
          processLookupTable(leaf, lookupXml);
        }
      }
      IXml validProps = getElement(ddXml, "ValidationProperties");
      if (validProps != null) {
        processValidationProperties(validProps, leaf);
      }

      IXml formatData = getElement(ddXml, "FormatProperties");
      if (formatData != null) {
        processFormatProperties(formatData, leaf);
      }

      // Attributes are merged by Name without replacing any already on the leaf.
      IXml attributes = getElement(ddXml, "Attributes");
      if (attributes != null && attributes.getFirstChildElement() != null) {
        processAttributes(leaf, attributes);
      }

      // Each modifier element is cloned before it is handed to the leaf; the two flags are true
      // only for the text true in any case.
      IXml modifiers = getElement(ddXml, "ControlElementModifiers");
      if (modifiers != null) {
        IXml modifierXml = modifiers.getFirstChildElement();
        while (modifierXml != null) {
          String useModDataEntry = modifierXml.getAttribute("use_modifier_dataentry");
          String useModDisplay = modifierXml.getAttribute("use_modifier_display");
          leaf.addModifierBuilder(modifierXml.cloneElement(), "true".equalsIgnoreCase(useModDataEntry), "true".equalsIgnoreCase(useModDisplay));
          modifierXml = modifierXml.getNextSiblingElement();
        }
      }

      s = getElementText(ddXml, "InitialValue");
      if (!isEmpty(s)) {
        leaf.setInitialValue(s);
      }
    }
    // Marks the element so updateDataDefinitionByType skips it later.
    dd.putLocalProperty("HasBeenRDDProcessed", Boolean.TRUE);
  }

  /**
   * The first attribute set is stored as a clone; later sets only add attributes whose Name text
   * is not already present. Example: existing size, incoming size and maxlength adds only
   * maxlength.
   */
  private void processAttributes(Leaf leaf, IXml attributes) {
    // cannot override existing attributes

    Map<String, Object> localProperties = leaf.getLocalProperties();
    IXml existingAttrs = localProperties == null ? null : (IXml) localProperties.get("LeafNodeAttributes");
    if (existingAttrs == null) {
      attributes = attributes.cloneElement();
      leaf.putLocalProperty("LeafNodeAttributes", attributes);
    } else {
      Set<String> existing = new HashSet<String>();
      IXml attr = existingAttrs.getFirstChildElement();
      while (attr != null) {
        String name = attr.getText("Name");
        existing.add(name);
        attr = attr.getNextSiblingElement();
      }
      attr = attributes.getFirstChildElement();
      while (attr != null) {
        String name = attr.getText("Name");
        if (!existing.contains(name)) {
          existingAttrs.addChildElement(attr.cloneElement());
        }
        attr = attr.getNextSiblingElement();
      }

    }

  }

  /**
   * First value wins: a key already present locally, even from an earlier definition, is never
   * replaced, and empty values are ignored.
   */
  private void cautiouslySetPropertyFromXml(Element ddElement, String value, String keyName) {
    Map<String, Object> localProperties = ddElement.getLocalProperties();
    if (!isEmpty(value) && (localProperties == null || !localProperties.containsKey(keyName))) {
      ddElement.putLocalProperty(keyName, value);
    }

  }

  /**
   * Bundles are searched in the order they were added and the first one holding the key wins; a
   * missing key in one bundle moves on to the next, and null comes back when none has it.
   */
  private String findFromResourceKey(String key) {
    if (isEmpty(key)) {
      return null;
    }
    Iterator<ResourceBundle> iter = resourceBundles.iterator();
    while (iter.hasNext()) {
      ResourceBundle bundle = iter.next();
      try {
        String value = bundle.getString(key);
        if (value == null) {
          continue;
        }
        return value;
      } catch (MissingResourceException e) {
      }
    }
    return null;
  }

  /**
   * Each child needs a name attribute and non-empty text; a property already set locally is kept
   * rather than overwritten.
   */
  private void processProperties(IXml properties, DataDefinitionElement dd) {

    Map<String, Object> localProperties = ((Element) dd).getLocalProperties();
    Iterator iter = properties.getChildren().iterator();
    while (iter.hasNext()) {
      IXml child = (IXml) iter.next();
      String propName = child.getAttribute("name");
      String propValue = child.getText();
      if (!isEmpty(propName) && !isEmpty(propValue) && (localProperties == null || !localProperties.containsKey(propName))) {
        dd.putBothProperties(propName, propValue);
      }
    }
  }

  /**
   * Inputs come from the first child element of DisplayInputs, with resource references resolved;
   * no such element gives null inputs.
   */
  private void processDisplayControl(IXml ddXml, String controlType, DataDefinitionLeaf leaf) {
    BuilderInputs builderInputs = makeBuilderInputs(ddXml, "DisplayInputs");
    leaf.setDisplayControl(controlType, builderInputs);
  }

  /**
   * With a key, the inputs are the first child element under that key (base definitions included);
   * with a null key, ddXml itself is used. The XML is cloned with resource_key texts substituted
   * before it is wrapped.
   */
  private BuilderInputs makeBuilderInputs(IXml ddXml, String key) {
    IXml builderInputXml = null;
    if (key != null) {
      builderInputXml = getElement(ddXml, key);
      if (builderInputXml != null) {
        builderInputXml = builderInputXml.getFirstChildElement();
      }
    } else {
      builderInputXml = ddXml;
    }
    BuilderInputs builderInputs = null;
    if (builderInputXml != null) {
      builderInputXml = replaceResourceReferences(builderInputXml);
      builderInputs = new XmlBuilderInputs(builderInputXml);
    }
    return builderInputs;
  }

  /**
   * Same as processDisplayControl, using the DataEntryInputs element.
   */
  private void processDataEntryControl(IXml ddXml, String controlType, DataDefinitionLeaf leaf) {
    BuilderInputs builderInputs = makeBuilderInputs(ddXml, "DataEntryInputs");
    leaf.setDataEntryControl(controlType, builderInputs);
  }

  /**
   * The table's builder may run only when the webApp has no lookup table of this Name yet, so
   * repeated references build it once. A ServiceInfo element invokes its service builder first.
   * The leaf's OptionsSource is set to the name either way; loadLookupTable passes a null leaf to
   * just build the table.
   */
  private void processLookupTable(DataDefinitionLeaf leaf, IXml lookupXml) {
    String name = getElementText(lookupXml, "Name");
    List<String> lookups = LookupTableBuilder.findLookupTables(webApp);
    if (!lookups.contains(name)) {
      IXml builderInputXml = getElement(lookupXml, "Inputs");
      String builderID = getElementText(lookupXml, "BuilderID");
      IXml serviceInfo = getElement(lookupXml, "ServiceInfo");
      if (serviceInfo != null) {
        createService(serviceInfo);
      }
      if (builderInputXml != null && genContext != null) {
        if (isEmpty(builderID)) {
          builderID = "com.valvatia.builders.webapp.LookupTableBuilder";
        }
        BuilderInputs builderInputs = makeBuilderInputs(builderInputXml, null);
        genContext.invokeBuilder(builderCall, builderID, builderInputs);
      }
    }
    if (leaf != null) {
      leaf.putLocalProperty("OptionsSource", name);
    }
  }

  /**
   * Walk through the xml element and look for strings that have resource references
   */
  private IXml replaceResourceReferences(IXml inputXml) {
    // Works on a clone, so resolved text in the builder inputs never changes the definition XML
    // held in the maps; every node carrying a resource_key is rewritten.
    if (inputXml == null)
      return null;
    inputXml = inputXml.cloneElement();
    XmlTreeWalker treeWalker = new XmlTreeWalker(inputXml);
    while (treeWalker.hasNext()) {
      IXml node = treeWalker.getNext();
      String resourceText = getResourcedText(node);
      if (resourceText != null)
        node.setText(resourceText);
    }
    return inputXml;
  }

  private void createService(IXml serviceXml) {
    // Needs an Inputs element and a genContext; the builder defaults to ServiceCallBuilder. Unlike
    // makeBuilderInputs, resource references in these inputs are not resolved.
    IXml builderInputXml = getElement(serviceXml, "Inputs");
    String builderID = getElementText(serviceXml, "BuilderID");
    if (builderInputXml != null && genContext != null) {
      if (isEmpty(builderID)) {
        builderID = "com.valvatia.builders.integration.ServiceCallBuilder";
      }
      BuilderInputs builderInputs = new XmlBuilderInputs(builderInputXml.cloneElement());
      genContext.invokeBuilder(builderCall, builderID, builderInputs);
    }
  }

  public static boolean isNumberType(String formatType) {
    // Exact, case-sensitive names only; Integer or number return false.
    return "int".equals(formatType) || "integer".equals(formatType) || "long".equals(formatType) || "short".equals(formatType)
        || "decimal".equals(formatType) || "float".equals(formatType) || "double".equals(formatType);
  }

  private void processFormatProperties(IXml ddXml, DataDefinitionLeaf dd) {
    // The type is the DataType of the element that holds FormatProperties, which may be a base
    // definition, else the leaf's own type. For date and number types both format and validation
    // data get the type and the properties; otherwise only format data gets the properties.
    ValidationData validationData = dd.getValidationData();
    FormatData formatData = dd.getFormatData();
    String type = getElementText(ddXml.getParentElement(), "DataType");
    if (type == null) {
      type = dd.getType();
    }
    if ("date".equals(type) || isNumberType(type)) {
      validationData.setType(type);
      formatData.setType(type);
      setFormatProperties(ddXml, formatData, validationData);
    } else {
      setFormatProperties(ddXml, formatData, null);
    }
  }

  private void processValidationProperties(IXml ddXml, DataDefinitionLeaf dd) {

    // Absent Minlength or Maxlength becomes -1, a Range is set only if some bound parses, and
    // EnableValidation is on only for the exact text true. Mask and Msg are set even when absent,
    // as null.
    ValidationData validationData = dd.getValidationData();
    if (validationData != null) {
      String type = getElementText(ddXml.getParentElement(), "DataType");
      if (type == null) {
        type = dd.getType();
      }

      String minLength = getElementText(ddXml, "Minlength");
      validationData.setMinlength(getLength(minLength));

      String maxLength = getElementText(ddXml, "Maxlength");
      validationData.setMaxlength(getLength(maxLength));

      String minRange = getElementText(ddXml, "MinRange");
      String maxRange = getElementText(ddXml, "MaxRange");
      Range range = getRange(minRange, maxRange, type);
      validationData.setRange(range);

      String mask = getElementText(ddXml, "Mask");
      validationData.setMask(mask);

      String validWhen = getElementText(ddXml, "ValidWhen");
      if (validWhen != null && validWhen.length() > 0) {
        validationData.putProperty("valid.when", validWhen);
      }

      String msg = getElementText(ddXml, "Msg");
      validationData.setMsg(msg);

      String enableValidation = getElementText(ddXml, "EnableValidation");
      validationData.setEnableValidation("true".equals(enableValidation));

      String customValidators = getElementText(ddXml, "CustomValidation");
      if (customValidators != null && customValidators.length() > 0) {
        validationData.putProperty("CustomValidation", customValidators);
      }

      IXml passthrough = getElement(ddXml, "PassThrough");

      if (passthrough != null) {
        validationData.putProperty("PassThrough", passthrough.toString());
      }
    }
  }

  private int getLength(String len) {
    // Null, empty or non-numeric text gives -1, and non-numeric text also prints a stack trace.
    // Example: 12 gives 12, abc gives -1.
    int length = -1;
    try {
      if (len != null && len.length() > 0) {
        length = Integer.parseInt(len);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return length;
  }

  private Range getRange(String minRange, String maxRange, String type) {
    // Bounds are parsed as Double whatever the type. MinRange 5 with no MaxRange gives Range(5.0,
    // null); no parsable bound gives null, which setRange then receives.
    Range range = null;

    Number min = getNumber(minRange);
    Number max = getNumber(maxRange);
    if (min != null || max != null) {
      range = new Range(min, max);
    }
    return range;
  }

  private Number getNumber(String range) {
    Number num = null;
    if (range != null && range.length() > 0) {
      try {
        num = new Double(range);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }

    }
    return num;
  }

  private void setFormatProperties(IXml properties, FormatData formatData, ValidationData validationData) {
    // Reads Name and Value pairs under the path FormatProperties/top below the given element;
    // entries with an empty Name are skipped, and a missing Value is still stored.
    IXml formatProperties = properties.findElement("FormatProperties/top");
    if (formatProperties != null) {
      IXml property = formatProperties.getFirstChildElement();
      while (property != null) {
        String propertyName = property.getText("Name");
        if (propertyName != null && propertyName.length() > 0) {
          String propertyValue = property.getText("Value");
          if (formatData != null)
            formatData.putProperty(propertyName, propertyValue);
          if (validationData != null)
            validationData.putProperty(propertyName, propertyValue);
        }
        property = property.getNextSiblingElement();
      }
    }
  }

  /**
   * Get subnode value of parent element specified by name
   */
  public String getElementText(IXml ddXml, String elementName) {
    // Returns the resolved resource text when the found element has a resource_key, otherwise its
    // own text, with empty text treated as absent (null).
    String value = null;
    IXml element = getElement(ddXml, elementName);
    if (element != null) {
      value = getBestText(element);
    }
    return value;
  }

  private String getBestText(IXml element) {
    String value = getResourcedText(element);
    if (value != null)
      return value;

    String test = element.getText();
    if (isEmpty(test)) {
      return null;
    }
    return test;
  }

  /**
   * The result is before_resource + resolved value + after_resource. When no bundle has the key,
   * the element's own text is used as the value. When a bundle has the key, the result is written
   * back into the element.
   */
  private String getResourcedText(IXml element) {
    // The key is looked up with findFromResourceKey. Example: before_resource "(", bundle value
    // Total, after_resource ")" gives (Total). Since later calls rebuild the result from the
    // bundle rather than from the element text, the written-back value does not get the before and
    // after parts twice.
    String result = null;
    String key = element.getAttribute("resource_key");
    if (key != null && key.length() != 0) {
      String before = element.getAttribute("before_resource");
      result = findFromResourceKey(key);
      boolean resolved = result != null;
      if (result == null) {
        result = element.getText();
      }
      String after = element.getAttribute("after_resource");
      result = StringUtil.strcat(before, result, after);
      if (resolved) {
        element.setText(result);
      }
    }
    return result;
  }

  /**
   * Get subnode of parent element specified by name Also looks to the Base element for the specified subnode
   */
  private IXml getElement(IXml ddXml, String elementName) {
    // The base attribute names another definition in rootDataDefMap; the search follows base links
    // until the element is found or a link names no known definition. A base only fills gaps,
    // since the element on the definition itself is found first.
    IXml element = ddXml.findElement(elementName);
    if (element == null) {
      // look for Base
      String baseName = ddXml.getAttribute("base");
      if (!isEmpty(baseName)) {
        IXml baseElement = rootDataDefMap.get(baseName);
        if (baseElement != null) {
          element = getElement(baseElement, elementName);
        }
      }
    }
    return element;
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  private ResourceBundle loadResourceBundle(String bundleName) {
    // Bundles are cached in a map stored as a webApp property, keyed by bundle name only, so the
    // locale used the first time a name loads is reused afterwards.
    Map loadedBundles = (Map) webApp.getProperty("valvatia.DataDefinitionResourceBundles");
    if (loadedBundles == null) {
      loadedBundles = new HashMap<String, ResourceBundle>();
      webApp.putProperty("valvatia.DataDefinitionResourceBundles", loadedBundles);
    }

    ResourceBundle bundle = (ResourceBundle) loadedBundles.get(bundleName);
    if (bundle != null) {
      return bundle;
    }

    // try to use the client LocaleInfo to load the right resource
    String language = "";
    // The locale comes from the LocaleInfo variable's Language and Country, or empty strings when
    // that variable is absent.
    String country = "";
    Variable existingLocaleInfo = webApp.getVariable("LocaleInfo");
    if (existingLocaleInfo != null) {
      IXml existingLocaleInfoValue = (IXml) existingLocaleInfo.getValue();
      language = existingLocaleInfoValue.getValueOf("Language");
      country = existingLocaleInfoValue.getValueOf("Country");
    }

    // If the service class loader misses, this class's loader is tried; a miss there throws
    // MissingResourceException to the caller, which addDataDefinitions reports as an error.
    try {
      bundle = ServiceClassLoader.getResourceBundle(bundleName, new Locale(language, country));
    } catch (MissingResourceException e) {
      // fall back to loading through this class's classloader
      bundle = ResourceBundle.getBundle(bundleName, new Locale(language, country), getClass().getClassLoader());
    }
    loadedBundles.put(bundleName, bundle);
    return bundle;
  }

  public static void showElement(DataDefinitionElement element, String parent) {
    // Prints an element tree to standard output, each line prefixed by the slash-separated names
    // of its ancestors.
    System.out.println(parent + element.getName() + " label: " + element.getLabel() + " type: " + element.getType());
    if (element instanceof DataDefinitionContainer) {
      DataDefinitionContainer container = (DataDefinitionContainer) element;
      Iterator<DataDefinitionElement> iter = container.getChildren().iterator();
      while (iter.hasNext()) {
        DataDefinitionElement child = iter.next();
        showElement(child, parent + element.getName() + "/");
      }
    } else if (element instanceof DataDefinitionLeaf) {
      DataDefinitionLeaf leaf = (DataDefinitionLeaf) element;
      System.out.println("EntryType: " + leaf.getDataEntryControlType());
    }
  }

  public void reorderdFields(IXml data, DataDefinitionContainer element) {

    // Moves each child named in the Children entries of data to the end of the container, in list
    // order, so listed children end last in the given order and unlisted ones keep their relative
    // order in front. Example: a, b, c with entries c, a gives b, c, a. data must contain a
    // Children child; updateDataDefinition checks this first.
    if (data != null) {
      IXml children = (IXml) data.getChildren("Children").iterator().next();
      Iterator iter = children.getChildren().iterator();
      while (iter.hasNext()) {
        IXml elementDef = (IXml) iter.next();
        String elemName = elementDef.getAttribute("name");
        DataDefinitionElement curElement = null;
        List<DataDefinitionElement> elemChildren = element.getChildren();
        Iterator<DataDefinitionElement> childIter = elemChildren.iterator();
        while (childIter.hasNext()) {
          DataDefinitionElement childElement = childIter.next();
          if (childElement.getName().equals(elemName)) {
            curElement = childElement;
            break;
          }
        }
        IXml childrenXml = elementDef.findElement("Children");
        if (childrenXml != null) {
          if (curElement instanceof DataDefinitionContainer) {
            reorderdFields(data, (DataDefinitionContainer) curElement);
          }
        }
        if (curElement != null) {
          DataDefinitionContainer parentElem = curElement.getDDParent();
          parentElem.removeChild(curElement);
          parentElem.addChild(curElement);
        }
      }
    }
  }

  public static Map<String, IXml> getMapFromXml(IXml data) {
    // Keyed by the name attribute, so for duplicate names the last child wins; a null data gives
    // an empty map.
    Map<String, IXml> map = new HashMap<String, IXml>();
    if (data != null) {
      Iterator iter = data.getChildren().iterator();
      while (iter.hasNext()) {
        IXml element = (IXml) iter.next();

        map.put(element.getAttribute("name"), element);
      }
    }
    return map;
  }

  /**
   * One cache shared by all instances, reading files with the configured encoding.
   */
  private static XmlFileReadCache xmlFileReadCache = new XmlFileReadCache(
      BSConfig.getProperty("valvatia.builder.rdd.file.encoding"));

  public static IXml readDataDefinitionFile(BuilderCall builderCall, String filename) {
    // Returns null and reports an error on builderCall, when present, if reading fails or the root
    // element is not DataDefinitions; otherwise returns the parsed root.
    IXml data = null;
    String error = null;

    try {
      data = xmlFileReadCache.readXmlFile(filename);
      if (data == null || !"DataDefinitions".equals(data.getName())) {
        error = StringUtil.printf(Messages.getString("DataDefinitionModifier.no_DataDefinitions_element"), filename);
      }
    } catch (Exception e) {
      error = e.getMessage();
    }
    if (error != null) {
      if (builderCall != null) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, error);
      }
      return null;
    }
    return data;
  }

  public static DataDefinitionContainer createContainer(String name, String type) {
    // Creates a detached container with only a name and type set.
    return new Container(null, null, null, name, type, null);
  }

  public static void addElementToXml(IXml parentXml, DataDefinitionElement element) {
    // Writes the element in the shape updateDataDefinition reads, so the output can serve as a
    // definition. ShortLabel is written only when it differs from Label, because reading Label
    // sets both; Required is always written, and containers recurse into a Children element.
    IXml elementXml = parentXml.addChildElement("DataDefinition");
    elementXml.setAttribute("name", element.getName());
    String label = element.getLabel();
    if (!isEmpty(label)) {
      elementXml.setText("Label", label);
    }
    String s = element.getShortLabel();
    if (!isEmpty(s) && !s.equals(label)) {
      elementXml.setText("ShortLabel", s);
    }
    elementXml.setText("Required", "" + element.getIsRequired());

    s = element.getType();
    if (!isEmpty(s)) {
      elementXml.setText("DataType", s);

    }

    // DisplayMode is written only when it is non-zero.
    int displayMode = element.getDisplayMode();
    if (displayMode != 0) {
      elementXml.setText("DisplayMode", Integer.toString(displayMode));
    }

    if (element instanceof DataDefinitionContainer) {
      DataDefinitionContainer container = (DataDefinitionContainer) element;
      IXml childrenXml = elementXml.addChildElement("Children");
      Iterator<DataDefinitionElement> iter = container.getChildren().iterator();
      while (iter.hasNext()) {
        DataDefinitionElement child = iter.next();
        addElementToXml(childrenXml, child);
      }
    } else if (element instanceof DataDefinitionLeaf) {
      DataDefinitionLeaf leaf = (DataDefinitionLeaf) element;
      if (leaf.getIsReadOnly()) {
        elementXml.setText("ReadOnly", "" + leaf.getIsReadOnly());
      }

      s = leaf.getDataEntryControlType();
      if (!isEmpty(s)) {
        elementXml.setText("DataEntryControl", s);
      }
      s = leaf.getDisplayControlType();
      if (!isEmpty(s)) {
        elementXml.setText("DisplayControl", s);
      }

      List<String> enumList = leaf.getEnumerationValues();
      // Joined with commas to match the comma split applied when EnumerationValues has no child
      // elements.
      if (enumList != null && enumList.size() > 0) {
        String commaList = listToCommaSeparatedString(enumList);
        elementXml.setText("EnumerationValues", commaList);
      }
    }
  }

  private static String listToCommaSeparatedString(List<String> list) {
    // Example: a, b, c gives a,b,c with no trailing comma; an empty list gives an empty string.
    StringBuffer buff = new StringBuffer();
    Iterator<String> iter = list.iterator();
    while (iter.hasNext()) {
      String element = iter.next();
      buff.append(element);
      if (iter.hasNext()) {
        buff.append(",");
      }
    }
    return buff.toString();
  }

  @Override
  public SortedMap<String, NameReadableAndDescription> getDataDefintionInfos() {
    // Entries are sorted by the ReadableName of the definition each key names, looked up in
    // rootDataDefMap, not by the key text.
    TreeMap<String, NameReadableAndDescription> result = new TreeMap<String, NameReadableAndDescription>(new Comparator<Object>() {

      @Override
      public int compare(Object o1, Object o2) {
        String description1 = null;
        String description2 = null;
        IXml xml = rootDataDefMap.get(o1);
        if (xml != null) {
          description1 = xml.getText("ReadableName");
        }
        xml = rootDataDefMap.get(o2);
        if (xml != null) {
          description2 = xml.getText("ReadableName");
        }
        if (description1 != null) {
          return description1.compareTo(description2);
        } else {
          return -1;
        }
      }
    });
    // Only DataDefinition entries with both a name and a ReadableName are listed; Description
    // falls back to the name.
    Iterator<Map.Entry<String, IXml>> iterator = rootDataDefMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, IXml> entry = iterator.next();
      IXml xml = entry.getValue();
      if ("DataDefinition".equals(xml.getName())) {
        String name = xml.getAttribute("name");
        String readable = xml.getText("ReadableName");
        if (name == null || name.length() == 0 || readable == null || readable.length() == 0) {
          continue;
        }
        String description = xml.getText("Description");
        if (description == null || description.length() == 0) {
          description = name;
        }
        NameReadableAndDescription ddi = new NameReadableAndDescription(name, readable, description);
        result.put(name, ddi);
      }
    }
    return result;
  }

  @Override
  public SortedMap<String, NameReadableAndDescription> getLookupTableInfos() {
    // Sorted by table name; the same filter and Description fallback as getDataDefintionInfos
    // apply.
    TreeMap<String, NameReadableAndDescription> result = new TreeMap<String, NameReadableAndDescription>();

    Iterator<Map.Entry<String, IXml>> iterator = lookupTables.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, IXml> entry = iterator.next();
      IXml xml = entry.getValue();
      if ("LookupTable".equals(xml.getName())) {
        String name = entry.getKey();
        String readable = xml.getText("ReadableName");
        if (name == null || name.length() == 0 || readable == null || readable.length() == 0) {
          continue;
        }
        String description = xml.getText("Description");
        if (description == null || description.length() == 0) {
          description = name;
        }

        NameReadableAndDescription ddi = new NameReadableAndDescription(name, readable, description);
        result.put(name, ddi);
      }
    }
    return result;
  }

  @Override
  public boolean loadLookupTable(String name, BuilderCall bc) {
    // Temporarily swaps in bc so messages and builder invocations go to that call, then restores
    // the previous builderCall; returns false for an unknown table name.
    boolean result = false;
    BuilderCall saveBuilderCall = this.builderCall;
    if (bc != null) {
      this.builderCall = bc;
    }
    IXml xml = lookupTables.get(name);
    if (xml != null) {
      processLookupTable(null, xml);
      result = true;
    }
    this.builderCall = saveBuilderCall;
    return result;
  }

}
