/*
 * Keeps a builder editor's inputs in step with each other: it shows the mapping grid only when
 * custom mapping is on, and the row tag input only when the collection flag is on. It also refills
 * the mapping grid from bean property info when the class or the custom-mapping flag changes.
 * processInputChange delegates to handleInputChange, and any Throwable is turned into a
 * builder-call message while the change is still reported as handled.
 */
package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

public class JavaXmlConverterCoordinator extends WebAppBaseCoordinator
{
  public String initializeInputs(boolean isNewBuilderCall)
  {
    setVisibility();
    return null;
  }

  public boolean processInputChange(DynamicBuilderInputDefinition changed)
  {
    try
    {
      // A null change yields false, which is the only false result; a thrown error still ends in
      // true.
      return handleInputChange(changed);
    }
    catch (Throwable ex)
    {
      addError(ex.getMessage());
    }
    return true;
  }

  private boolean handleInputChange(DynamicBuilderInputDefinition changed) throws Exception
  {
    if (changed == null)
      return false;

    // Visibility is refreshed on every non-null change, before any grid data is touched.
    setVisibility();

    DynamicBuilderInputDefinition useDef = context.findInputDefinition("UseCustomMapping");
    boolean useCustomMapping = useDef.getBoolean();

    // Init custom mapping grid when the class changes or custom mapping is turned on
    if ((changed.getName().equals("ClassName") || changed.getName().equals("UseCustomMapping")) && useCustomMapping)
    {
      // For example, a ClassName change with custom mapping on rebuilds the grid, while the same
      // change with it off falls through and leaves the grid as is.
      return initMappingTable();
    }

    // Reset mapping data when custom mapping is turned off
    if (changed.getName().equals("UseCustomMapping"))
    {
      if (!useCustomMapping)
      {
        DynamicBuilderInputDefinition map = context.findInputDefinition("MappingData");
        // Turning custom mapping off replaces the grid with the info returned for a null class
        // name.
        IXml data = JavaXmlConverterBuilder.getBeanPropertyInfo(null);
        map.setXml(data);
      }
    }

    return true;
  }

  private void setVisibility()
  {
    DynamicBuilderInputDefinition useDef = context.findInputDefinition("UseCustomMapping");
    DynamicBuilderInputDefinition isColl = context.findInputDefinition("IsCollection");
    DynamicBuilderInputDefinition map = context.findInputDefinition("MappingData");
    DynamicBuilderInputDefinition row = context.findInputDefinition("RowTagName");

    if (map == null || useDef == null)
      return;

    // The grid's visibility needs only the grid and the flag, so a missing row or collection input
    // does not block it.
    map.setVisible(useDef.getBoolean());
    if (row == null || isColl == null)
      return;

    row.setVisible(isColl.getBoolean());
  }

  private boolean initMappingTable() throws Exception
  {
    DynamicBuilderInputDefinition cls = context.findInputDefinition("ClassName");
    DynamicBuilderInputDefinition map = context.findInputDefinition("MappingData");
    IXml data = JavaXmlConverterBuilder.getBeanPropertyInfo(cls.getString());
    map.setXml(data);
    return true;
  }
  
  protected void addError(String msg)
	{
	  context.getBuilderCall().addMessage(1, msg);
	}

}
