package com.valvatia.editor;

/**
 * A component that can be used to edit a BuilderDef parameter.
 */
public interface Editor
{


  ////////////////////////////////////////////
  // Configuration Management

  /**
   * Sets a named argument for this Editor to the given value. Arguments are used to configure an editor. An editor
   * should do no configuration of itself until most, if not all, of its configuration arguments are set.
   * argumentName is the name of the configuration parameter. value is a String instance, or in certain cases, a
   * List of String instances, or some other type.
   */
  public void setArgument( String argumentName, Object value );

}
