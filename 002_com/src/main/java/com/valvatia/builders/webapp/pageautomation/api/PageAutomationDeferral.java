/*
 * Wraps the two inputs of the page-automation deferral builder, registered under BuilderDefId: a
 * Name string and an untyped PageLocation. Both are read from and written to builderInputs under
 * their key names.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class PageAutomationDeferral extends BaseBuilderAPI
{

  public String getName() {
    return builderInputs.getString("Name", null);
  }
  
  public void setName(String value) {
    setStringInput("Name", value);
  }
  
  /**
   * PageLocation is held as a plain Object through getObject and setObjectInput. No type is
   * checked here, so a caller must cast the result and handle the null fallback.
   */
  public Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }
  
  public void setPageLocation(Object value) {
    setObjectInput("PageLocation", value);
  }
  
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.PageAutomationDeferral";
    
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
  }
  
  public PageAutomationDeferral(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }

  public void initializeBuilderInputs()
  {
  }

}
