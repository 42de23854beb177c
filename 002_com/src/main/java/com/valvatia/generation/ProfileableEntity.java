package com.valvatia.generation;

/**
 * This interface is used by the ProfileDataManager to set and retrieve Generation Profile data.
 */
public interface ProfileableEntity
{
  /**
   * Values returned by getProfileType. They must equal the PT_ constants of
   * BuilderInputDefinition, because DynamicBuilderInputDefinition inherits both interfaces and
   * redeclares the same names with these numbers.
   */
  public static final int PT_NONE = 0;
  public static final int PT_VALUE = 1;
  public static final int PT_ELEMENTS = 2;

  /**
   * Gets the ProfileEntry that cooresponds to this input. Some inputs have this
   * data inputted at runtime and this String is used to access that data.
   *
   * @return the ProfileEntry for this or null if none.
   */
  public String getProfileEntry();

  /**
   * Sets the ProfileEntry that cooresponds to this input. Some inputs have this
   * data inputted at runtime and this String is used to access that data.
   *
   * @param profileEntry the ProfileEntry for this, or null if not profiled.
   */
  public void setProfileEntry(String profileEntry);

  /**
   * Gets the profileType for this profileable element.
   *
   * @return the profileType for this, no the profiled data.
   */
  public int getProfileType();

  /**
   * Gets the name used to identify this input.
   *
   * @return the name identifying this input.
   */
  public String getName();

  /**
   * Gets the prompt for this.
   *
   * @return the name.
   */
  public String getPrompt();

  /**
   * Gets the helptext for this.
   *
   * @return the helptext.
   */
  public String getHelpText();

  /**
   * Is this required for this element - has it been set? Note that for any
   * String input a zero length String is considered null and not allowed. This is
   * checked during "isValid".
   *
   * @return true if this is required, otherwise false.
   */
  public boolean isRequired();

  /**
   * Gets the Input object for this BuilderCall field.
   *
   * @return the Object value of the field.
   */
  public Object getObject();

  /**
   * Sets the Object representation of the data for this builder. This may be a
   * String, an IXml or some Object.
   *
   * @param complexDataObject Object representation of the data for this builder.
   *
   */
  public void setObject(Object complexDataObject);

  /**
   * Gets the InputEditor className for an Editor for this BuilderDef.
   *
   * @return the Editor class name for this builder or null if none.
   */
  public String getEditorClassName();

  /**
   * Whether this takes its value from a profile, through its own profile entry or one on any
   * node of its value.
   *
   * @return true if this is profiled.
   */
  public boolean isProfiled();

}
