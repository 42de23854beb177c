package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Create a unique id that can be used client-side on the page
 */
public class UniqueClientSideID extends BaseBuilderAPI
{
  /**
   * Each builder must have an ID unique to the workflow in which it
   * occurs.  This must be started with an alpha and can only contain
   * alpha and numeric.
   */
  public String getName()
  {
    // The alphanumeric rule described above is not checked by this accessor. The value is returned
    // as stored.
    return builderInputs.getString("Name", null);
  }

  /**
   * Each builder must have an ID unique to the workflow in which it
   * occurs.  This must be started with an alpha and can only contain
   * alpha and numeric.
   */
  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  /**
   * Used to select which page to generate this builder on.
   */
  public Object getPageLocation()
  {
    // Returned as a plain Object with no narrower type. It is null when no page has been chosen.
    return builderInputs.getObject("PageLocation", null);
  }

  /**
   * Used to select which page to generate this builder on.
   */
  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  /**
   * It is used to tell the Repeated Region that actually declared the
   * repetition in which scope the ID is unique.  There is only need to
   * use that parameter when there are more than one Repeated Region
   * in which the UniqueClientSideID is nested in.  If there is only one
   * Repeated Region containing the INSIDE_REPEATED_REGION, leave the
   * "RepeatedKey" parameter empty: the UID that will actually be generated
   * should achieve your needs.  Hint: If you are using Repeated
   * Regions in portlets' p-cards, you may consider your portlets' ID to
   * be a "RepeatedKey"
   */
  public String getRepeatedKey()
  {
    // Returns null when unset. initializeBuilderInputs stores no default, which leaves RepeatedKey
    // empty as advised for a single repeated region.
    return builderInputs.getString("RepeatedKey", null);
  }

  /**
   * It is used to tell the Repeated Region that actually declared the
   * repetition in which scope the ID is unique.  There is only need to
   * use that parameter when there are more than one Repeated Region
   * in which the UniqueClientSideID is nested in.  If there is only one
   * Repeated Region containing the INSIDE_REPEATED_REGION, leave the
   * "RepeatedKey" parameter empty: the UID that will actually be generated
   * should achieve your needs.  Hint: If you are using Repeated
   * Regions in portlets' p-cards, you may consider your portlets' ID to
   * be a "RepeatedKey"
   */
  public void setRepeatedKey(String value)
  {
    setStringInput("RepeatedKey", value);
  }

  /**
   * This creates a new instance of the UniqueClientSideID API.
   * @param parent the parent builder call
   * @param gc    the generation context
   */
  public UniqueClientSideID(BuilderCall parent, GenContext gc)
  {
    // Must stay equal to BuilderStaticValues.BuilderDefId, which holds the same ID as a separate
    // literal.
    super(parent, gc, "com.valvatia.builders.webapp.UniqueClientSideIDBuilder");
    // Empty, so no input is enforced as required. With no defaults set in initializeBuilderInputs,
    // every input reads back as null until assigned.
    setRequiredInputNames(new String[]{
    });
  }

  /**
   * Each API must initialize itself with the builder's default
   * values as entered in the builder's .xml file.
   */
  public void initializeBuilderInputs()
  {
  }


  public interface BuilderStaticValues
  {

    public static final String BuilderDefId  = "com.valvatia.builders.webapp.UniqueClientSideIDBuilder";


    // Builder Input Identifiers
    public static final String Name                                      = "Name";
    public static final String PageLocation                              = "PageLocation";


    public static final String RepeatedKey                               = "RepeatedKey";
    /**
     * No typed accessor in this class reads or writes this key.
     */
    public static final String InsideRepeatedRegionMessage               = "InsideRepeatedRegionMessage";

  }
}
