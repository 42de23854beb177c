package com.valvatia.common;

import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.TaggedData;

/**
 * This class represents BSXML of type DataDefinition. <DataDefinition
 * modelObjectNumber="1" userReadableName=""> <Name text="ProductID" /> <DataType
 * text="Integer" /> <SourceName text="//Catalog1/Row1/ProductID" /> </DataDefinition>
 */

public class DataDefinition
{

  /**
   * Name of the variable.
   */
  private String name = "";

  /**
   * Name of the source element.
   */
  private String sourceName = "";

  /**
   * the datatype
   */
  private String dataType = null;

  /** The constructor. */
  public DataDefinition()
  {
  }

  /**
   * Constructor that takes Tagged Data from BSXML file.
   */
  public DataDefinition(ITaggedData td)
  {
    // Element names read here must match those written by getTaggedData for a definition to load
    // back.
    setName(td.getExactElementText("Name"));
    setSourceName(td.getExactElementText("SourceName"));
    setDataType(td.getExactElementText("DataType"));
  }

  /**
   * This method forms tagged data in a format that's savable to BSXML file.
   */
  public TaggedData getTaggedData(TaggedData tdParent)
  {
    // setup the data definition
    TaggedData td = tdParent.addElement("DataDefinition");

    td.addElementWithText("Name", name);
    td.addElementWithText("SourceName", sourceName);
    // DataType is written only when non-null and non-empty; Name and SourceName are always
    // written, even when empty.
    if (dataType != null && dataType.length() > 0)
      td.addElementWithText("DataType", dataType);

    return td;
  }

  /**
   * Constructor that takes Name and Source.
   */
  public DataDefinition(String name, String sourceName)
  {
    // Stored as given, so a null passed here replaces the empty-string defaults, and the type
    // stays null unless the three-argument form is used.
    this.name = name;
    this.sourceName = sourceName;
  }

  /**
   * Constructor that takes Name, Source, and DataType.
   */
  public DataDefinition(String name, String sourceName, String dataType)
  {
    this(name, sourceName);
    this.dataType = dataType;
  }

  /** get the name of the variable */
  public String getName()
  {
    return name;
  }

  /** set the name of the variable */
  public void setName(String new_name)
  {
    this.name = new_name;
  }

  /** get the name of the source */
  public String getSourceName()
  {
    return sourceName;
  }

  /** set the name of the source */
  public void setSourceName(String new_source_name)
  {
    this.sourceName = new_source_name;
  }

  /** get the data type of the variable */
  public String getDataType()
  {
    return dataType;
  }

  /** set the data type of the variable */
  public void setDataType(String new_DataType)
  {
    this.dataType = new_DataType;
  }

}
