package com.valvatia.webapp;

import com.valvatia.generation.BuilderCall;

import java.util.Map;
import java.util.SortedMap;

/**
 * Creates and maintains an object representing the forms data definitions.
 */
public interface DataDefinitionManager {

  
  //default date builder
  public static final String TYPE_DATE="date";
  
  // -----------------------------------------------------------------------------------------------------
  // Constants used by this object and by builders
  
  public static final String ATTR_NAME = "name";
  /**
   * These names are case-sensitive XML element and attribute names. Changing a value breaks
   * reading definitions already stored under the old name.
   */
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_BASE = "base";
  public static final String ELEM_READABLENAME = "ReadableName";
  public static final String DESCRIPTION = "Description";

  // values of the ATTR_TYPE field that distinguish containers from leafs
  public static final String TYPE_CONTAINER = "Container";
  /**
   * Only "Container" and "Leaf" are defined as ATTR_TYPE values.
   */
  public static final String TYPE_LEAF = "Leaf";

  // top-level elements of the DataDefinitions object.
  public static final String ELEM_DATADEFS = "DataDefinitions";
  /**
   * Child elements of the DataDefinitions root element.
   */
  public static final String CHILD_BASEDEFS = "BaseDefinitions";
  public static final String CHILD_GROUPDEFS = "GroupDefinitions";
  
  // schema type mappings
  public static final String CHILD_MAPPINGS = "SchemaTypeMappings";
  // Elements of the type mappings
  public static final String CHILD_MAP = "SchemaTypeMap";

  // data control builder mappings
  public static final String CONTROL_BUILDER_MAPPINGS = "ControlBuilderMappings";
  /**
   * One ControlBuilderMap element per mapping, under ControlBuilderMappings.
   */
  public static final String CONTROL_BUILDER_MAP = "ControlBuilderMap";
  
  // Elements under BaseDefinitions and GroupDefinitions
  
  public static final String ELEM_BASEDEF = "BaseDefinition";
  public static final String ELEM_DATADEF = "DataDefinition";

  // child elements of definitions under <BaseDefinitions> or <DataDefinitions>
  public static final String ELEM_LABEL = "Label";
  public static final String ELEM_DATATYPE = "DataType";
  public static final String ELEM_CHILDREN = "Children";
  public static final String ELEM_SHORTLABEL = "ShortLabel";
  public static final String ELEM_DATAENTRYCONTROL = "DataEntryControl";
  public static final String ELEM_DATAENTRYINPUTS = "DataEntryInputs";
  /**
   * The constant is named ELEM_DISPLAYTYPE, but the element it names is "DisplayControl".
   */
  public static final String ELEM_DISPLAYTYPE = "DisplayControl";
  public static final String ELEM_DISPLAYINPUTS = "DisplayInputs";
  public static final String ELEM_REQUIRED = "Required";
  public static final String ELEM_READONLY = "ReadOnly";
  public static final String ELEM_DISPLAYMODE = "DisplayMode";
  public static final String ELEM_ISREPEATED = "IsRepeated";
  public static final String ELEM_REMOVE = "Remove";
  public static final String ELEM_LOOKUPTABLES = "LookupTables";
  public static final String ELEM_LOOKUPTABLE = "LookupTable";
  /**
   * "Name" differs from ATTR_NAME ("name") only by case. XML names are case-sensitive, so the two
   * are never interchangeable.
   */
  public static final String LUT_NAME = "Name";

  //for fields with enumerated values
  public static final String ELEM_ENUMERATIONVALUES = "EnumerationValues";

  // formatter elements
  public static final String ELEM_FORMATTERCLASS = "FormatterClass";
  public static final String ELEM_FORMATEXPR = "FormatExpr";
  public static final String ELEM_VALIDATEEXPR = "ValidateExpr";
  public static final String ELEM_TRANSLATEEXPR = "TranslateExpr";
  public static final String ELEM_ERRORMESSAGE = "ErrorMessage";
  public static final String ELEM_GROUPNAME = "GroupName";
  public static final String ELEM_REORDER = "Reorder";

  // container types have children.
  public static final String ELEM_ATTRIBUTES = "Attributes";
  public static final String ELEM_PROPERTIES = "Properties";

  // field properties
  public static final String ELEM_INITIALVALUE = "InitialValue";

  // Table building attributes.
  public static final String COLUMN_WIDTH = "ColumnWidth";
  /**
   * Per-column attributes used when a table is built from the definitions.
   */
  public static final String COLUMN_ALIGNMENT = "ColumnAlignment";
  public static final String COLUMN_SORTING = "ColumnSorting";
  public static final String POTENTIAL_COLUMN_SORTING = "PotentialColumnSorting";


  //Control Element Modifiers Xml Element to store buffered Xml
  public static final String ELEM_MODIFIERS  ="ControlElementModifiers";
  /**
   * Attribute names on the ControlElementModifiers element, one flag each for the data entry and
   * display controls.
   */
  public static final String ATTR_USEMODIFIER_DATAENTRY="use_modifier_dataentry";
  public static final String ATTR_USEMODIFIER_DISPLAY="use_modifier_display";
  
  // resource builder
  public static final String ATTR_RESOURCES            = "resources";
  public static final String ATTR_RESOURCEKEY          = "resource_key";
  public static final String ATTR_BEFORE_RESOURCE      = "before_resource";
  public static final String ATTR_AFTER_RESOURCE       = "after_resource";
  
  // for compound fields, this element describes how to group attributes in the UI
  public static final String GROUP_LABEL = "Label";

  // values of the ATTR_NAME field of the DataDefinition sub-elements under ELEM_PROPERTIES
  public static final String FORMAT_PROPERTIES = "FormatProperties";
  public static final String VALID_PROPERTIES = "ValidationProperties";

  // names of elements under FormatProperties
  public static final String VALID_MINLENGTH = "Minlength";
  public static final String VALID_MAXLENGTH = "Maxlength";
  public static final String VALID_MINRANGE = "MinRange";
  public static final String VALID_MAXRANGE = "MaxRange";
  public static final String VALID_ENABLE = "EnableValidation";
  public static final String VALID_MASK  = "Mask";
  public static final String VALID_WHEN = "ValidWhen";
  public static final String VALID_MSG = "Msg";
  public static final String CUSTOM_VALIDATION = "CustomValidation";
  public static final String PASS_THROUGH = "PassThrough";

  // Elements used when storing a table builder's built-in datasource
  public static final String ATTR_INPUTS = "Inputs";
  /**
   * Attribute names under which a table builder's built-in datasource is stored.
   */
  public static final String ATTR_BUILDERID = "BuilderID";
  public static final String ATTR_SERVICE = "Service";
  public static final String ATTR_SERVICE_INFO = "ServiceInfo";

  // Elements used to store information about localized resources 
  // for the label, ShortLabel, and error message of a DataDefinition
  public static final String LOCALIZEDRESOURCE_LOCALINFO_VARIABLE = "LocaleInfo";
  /**
   * Language and Country together give the locale of a localized label, short label or error
   * message.
   */
  public static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
  public static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";

  // this is the name of the bundle property that logic must fill in
  public static final String BUNDLE_PROP_NAME = "valvatia.DataDefinitionResourceBundles";
  
  // -----------------------------------------------------------------------------------------------------

  /** Sets whether the DataDefinitionInfos are rebuilt when updating the schema.
   */
  public void setReorderFlag(boolean b);

  /** Call this when the schema in Schema Manager has been changed.
   * The implementation should adjust the DataDefinitions so they match the new schema.
   */
  public void updateSchema(Schema newSchema);

  /** Call this when a dialog has been used to change the contents of an object's DataDefinition.
   */
  public void updateDataDefinition(DataDefinitionElement dataDef);

  public void updateDataDefinitionByType(DataDefinitionElement dataDef);

  /** This returns a map that associates objects with summary information from the DataDefinitions.
    * Can be used to locate fields in the data definition.
    */
  public SortedMap getDataDefintionInfos();

  /** This returns a map that associates schema datatypes with data control types.
    */
  public Map getSchemaTypeMappings();

  /** This returns a map that associates datacontrols with data control types
   */
  public Map getControlBuilderMappings();

  // The data definitions object can load lookup table objects so that they'll be available for selection.
  public SortedMap getLookupTableInfos();

  // Loading a lookup table makes it available for selection.
  public boolean loadLookupTable(String nodelistBuilderName, BuilderCall builderCall);

  /**
   * Fields are set only in the constructor and have no setters, so an instance never changes after
   * creation. Any of the three values may be null. A class nested in an interface is implicitly
   * public and static.
   */
  class NameReadableAndDescription {
    private String name;
    private String readable;
    private String description;

    // accessors
    public String getName() { return name; }
    public String getReadable() { return readable; }
    public String getDescription() { return description; }

    // constructor
    public NameReadableAndDescription(String n, String r, String d) {
      name = n;
      readable = r;
      description = d;
    }
  }
}
