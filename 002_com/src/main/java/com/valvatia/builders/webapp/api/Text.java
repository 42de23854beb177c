/*
 * Exposes the inputs of one text page-element builder call as typed properties: every getter reads
 * and every setter writes one entry of the inherited builderInputs store, keyed by the string
 * constants in BuilderStaticValues. The constructor hands the base class the parent BuilderCall,
 * the GenContext and BuilderDefId, then names no required inputs. initializeBuilderInputs writes
 * its defaults through the ordinary setters, so QuoteText, ReplaceContents or ReplaceTargetElement
 * set before it runs are written again by it. String and object getters pass null as their second
 * argument, and boolean getters pass false.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Text extends BaseBuilderAPI
  implements PageElementBuilderAPI
{
  //PageElementBuilderAPI
  public String getName()
  {
    // Both halves of each property share one key constant, so getName and setName always touch the
    // entry named "Name"; changing a constant's string moves both at once.
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  public void setName(String value)
  {
    setStringInput(BuilderStaticValues.Name, value);
  }
  public Object getPageLocation()
  {
    return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object value)
  {
    setObjectInput(BuilderStaticValues.PageLocation, value);
  }
  public String getText()
  {
    return builderInputs.getString(BuilderStaticValues.Text, null);
  }
  public void setText(String value)
  {
    setStringInput(BuilderStaticValues.Text, value);
  }
  public String getLookupTable()
  {
    return builderInputs.getString(BuilderStaticValues.LookupTable, null);
  }
  public void setLookupTable(String value)
  {
    setStringInput(BuilderStaticValues.LookupTable, value);
  }
  //PageElementBuilderAPI
  public String getValue()
  {
    return builderInputs.getString(BuilderStaticValues.Value, null);
  }
  //PageElementBuilderAPI
  public void setValue(String value)
  {
    setStringInput(BuilderStaticValues.Value, value);
  }
  public boolean getQuoteText()
  {
    // The second argument here is false, while initializeBuilderInputs stores true for the same
    // key.
    return builderInputs.getBoolean(BuilderStaticValues.QuoteText, false);
  }
  public void setQuoteText(boolean value)
  {
    setBooleanInput(BuilderStaticValues.QuoteText, value);
  }
  public boolean getReplaceContents()
  {
    return builderInputs.getBoolean(BuilderStaticValues.ReplaceContents, false);
  }
  public void setReplaceContents(boolean value)
  {
    setBooleanInput(BuilderStaticValues.ReplaceContents, value);
  }
  public boolean getReplaceTargetElement()
  {
    return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement, false);
  }
  public void setReplaceTargetElement(boolean value)
  {
    setBooleanInput(BuilderStaticValues.ReplaceTargetElement, value);
  }

  public Text(BuilderCall parent, GenContext gc)
  {
    // Hands the base class this builder's definition id, and every Text instance shares that id.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array names no input as required, so Name, Text and every other input here may stay
    // unset.
    setRequiredInputNames(new String[0]);
  }

  /**
   * Each accessor uses the constant whose string equals its input name; for example, getText and
   * setText both use the key "Text".
   */
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TextBuilder";
    public static final String Name = "Name";
    public static final String PageLocation = "PageLocation";
    public static final String Text = "Text";
    public static final String LookupTable = "LookupTable";
    public static final String Value = "Value";
    public static final String QuoteText = "QuoteText";
    public static final String QTVAL_false = "false";
    public static final String QTVAL_true = "true";
    public static final String ReplaceContents = "ReplaceContents";
    public static final String ReplaceTargetElement = "ReplaceTargetElement";
    public static final String RTEVAL_false = "false";
    public static final String RTEVAL_true = "true";
  }

  public void initializeBuilderInputs()
  {
    // default values
    setQuoteText(true);
    setReplaceContents(true);
    // ReplaceTargetElement is written false, unlike the two true defaults above it. It goes
    // through the boolean setter, so the RTEVAL_ strings are not what gets passed.
    setReplaceTargetElement(false);
  }
}
