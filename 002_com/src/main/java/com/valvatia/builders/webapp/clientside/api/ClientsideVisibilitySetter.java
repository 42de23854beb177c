/*
 * Gives typed get and set access to the inputs of a client-side visibility builder call, storing
 * each value in the inherited builderInputs under a key from BuilderStaticValues. The getters pass
 * null as the default, so an input that was never set reads back as null. The setters write
 * through setStringInput. The nested interface also holds input names that have no accessor in
 * this class, such as AddAllElements and AffectedFieldsInfo, and the allowed values for the
 * columns of each AffectedFields entry.
 */
package com.valvatia.builders.webapp.clientside.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ClientsideVisibilitySetter extends BaseBuilderAPI
{
  
  /**
   * Returns null, not an empty string, when no Name input has been set.
   */
  public String getName() {
    return builderInputs.getString( BuilderStaticValues.Name, null );
  }
  public void setName( String newVal ) {
    setStringInput( BuilderStaticValues.Name, newVal );
  }
  public String getPageName() {
    return builderInputs.getString( BuilderStaticValues.PageName, null );
  }
  public void setPageName( String newVal ) {
    setStringInput( BuilderStaticValues.PageName, newVal );
  }
  public String getAffectedFields() {
    return builderInputs.getString( BuilderStaticValues.AffectedFields, null );
  }
  public void setAffectedFields( String newVal ) {
    setStringInput( BuilderStaticValues.AffectedFields, newVal );
  }
  
  /**
   * Keys prefixed AFVAL_ name the columns of an AffectedFields entry. A further suffix names one
   * choice for that column; for example, Comparison takes isEmpty, isNotEmpty, equals or
   * notEquals.
   */
  public static interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.clientside.ClientsideVisibilitySetter";
    public static final String Name = "Name";
    public static final String PageName = "PageName";
    public static final String AddAllElements = "AddAllElements";
    public static final String AffectedFieldsInfo = "AffectedFieldsInfo";
    public static final String AffectedFields = "AffectedFields";
    public static final String AFVAL_Name = "Name";
    public static final String AFVAL_DependsOn = "DependsOn";
    public static final String AFVAL_DependsOn_ManualControl = "[Manual Control]";
    public static final String AFVAL_Info = "Info";
    public static final String AFVAL_InitialState = "InitialState";
    public static final String AFVAL_Comparison = "Comparison";
    public static final String AFVAL_Comparison_isEmpty = "isEmpty";
    public static final String AFVAL_Comparison_isNotEmpty = "isNotEmpty";
    public static final String AFVAL_Comparison_equals = "equals";
    public static final String AFVAL_Comparison_notEquals = "notEquals";
    public static final String AFVAL_ValueForX = "ValueForX";
    public static final String AFVAL_ValueForX_one = "one";
    public static final String AFVAL_ValueForX_two = "two";
  }
  /**
   * Passes the same id as BuilderStaticValues.BuilderDefId and an empty required-input list, so no
   * input is mandatory.
   */
  public ClientsideVisibilitySetter( BuilderCall builderCall, GenContext genContext )
  {
    super( builderCall, genContext, "com.valvatia.builders.webapp.clientside.ClientsideVisibilitySetter" );
    this.setRequiredInputNames( new String[] { } );
  }

  /**
   * Left empty, so no input defaults are written and each getter returns null until its setter
   * runs.
   */
  @Override
  public void initializeBuilderInputs()
  {
  }

}
