package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Transition builder is used to create transitions from one step to another, other steps, or builder API calls.
 */
public class Transition extends BaseBuilderAPI
{
  /**
   * An ID used within the Factory to uniquely identify this builder call.
   */
  public String getName()
  {
    return builderInputs.getString("Name", null);
  }

  /**
   * An ID used within the Factory to uniquely identify this builder call.
   */
  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  /**
   * Transitions may be to steps or to a list of actions.
   */
  public String getTransitionType()
  {
    return builderInputs.getString("TransitionType", null);
  }

  /**
   * Transitions may be to steps or to a list of actions.
   */
  public void setTransitionType(String value)
  {
    setStringInput("TransitionType", value);
  }

  /**
   * This is the step to transition to.
   */
  public String getToStep()
  {
    return builderInputs.getString("ToStep", null);
  }

  /**
   * This is the step to transition to.
   */
  public void setToStep(String value)
  {
    setStringInput("ToStep", value);
  }

  /**
   * This is an element set of all the actions to take when the transformation occurs
   */
  public IXml getActionList()
  {
    return builderInputs.getXml("ActionList", null);
  }

  /**
   * This is an element set of all the actions to take when the transformation occurs
   */
  public void setActionList(IXml value)
  {
    setXmlInput("ActionList", value);
  }

  /**
   * An array of valueswith name and value fields.  Best entered from the Factory,
   * results in the the code to map REDE variables on the first step to another
   * step's variables.  This only copies simple fields, fields that contain
   * simple values or objects.
   */
  public IXml getInputMappings()
  {
    return builderInputs.getXml("InputMappings", null);
  }

  /**
   * An array of valueswith name and value fields.  Best entered from the Factory,
   * results in the the code to map REDE variables on the first step to another
   * step's variables.  This only copies simple fields, fields that contain
   * simple values or objects.
   */
  public void setInputMappings(IXml value)
  {
    setXmlInput("InputMappings", value);
  }

  /**
   * If set to true the transition arguments will be evaluated before
   * generating the step code rather than later on. This is an advanced
   * property that can be useful notably when using user functions.
   */
  public boolean getEarlyArgumentEvaluation()
  {
    // Falls back to false, so arguments are evaluated later rather than before the step code is
    // generated.
    return builderInputs.getBoolean("EarlyArgumentEvaluation", false);
  }

  /**
   * If set to true the transition arguments will be evaluated before
   * generating the step code rather than later on. This is an advanced
   * property that can be useful notably when using user functions.
   */
  public void setEarlyArgumentEvaluation(boolean value)
  {
    setBooleanInput("EarlyArgumentEvaluation", value);
  }

  /**
   * This contains the page, and dependent or submitting variables
   */
  public String getAction()
  {
    return builderInputs.getString("Action", null);
  }

  /**
   * This contains the page, and dependent or submitting variables
   */
  public void setAction(String value)
  {
    setStringInput("Action", value);
  }

  /**
   * This determines when the transition occurs.  If the type is set to
   * "user action", the name determines the name of the button.  If the type
   * is set to "event", then the requestORContext and context fields are used to
   * fire the event when appropriate.
   */
  public String getTriggerType()
  {
    return builderInputs.getString("TriggerType", null);
  }

  /**
   * This determines when the transition occurs.  If the type is set to
   * "user action", the name determines the name of the button.  If the type
   * is set to "event", then the requestORContext and context fields are used to
   * fire the event when appropriate.
   */
  public void setTriggerType(String value)
  {
    setStringInput("TriggerType", value);
  }

  /**
   * Used to select which page the transition trigger is generated on.
   */
  public Object getPageLocation()
  {
    // Returned as a plain Object with no narrower type. It is null when no page has been chosen.
    return builderInputs.getObject("PageLocation", null);
  }

  /**
   * Used to select which page the transition trigger is generated on.
   */
  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  /**
   * ID of the subordinate builder used to create the trigger.
   */
  public String getSubordinateBuilderID()
  {
    return builderInputs.getString("SubordinateBuilderID", null);
  }

  /**
   * ID of the subordinate builder used to create the trigger.
   */
  public void setSubordinateBuilderID(String value)
  {
    setStringInput("SubordinateBuilderID", value);
  }

  /**
   * This creates a new instance of the Transition API.
   * @param parent the parent builder call
   * @param gc    the generation context
   */
  public Transition(BuilderCall parent, GenContext gc)
  {
    // Must stay equal to BuilderStaticValues.BuilderDefId, which holds the same ID as a separate
    // literal.
    super(parent, gc, "com.valvatia.builders.webapp.basicstatemachine.TransitionBuilder");
    // Empty, so no input is enforced as required here. ToStep, ActionList, InputMappings and
    // Action read back as null until set, since initializeBuilderInputs gives them no default.
    setRequiredInputNames(new String[]{
    });
  }

  /**
   * Each API must initialize itself with the builder's default
   * values as entered in the builder's .xml file.
   */
  public void initializeBuilderInputs()
  {
    // "Step" equals BuilderStaticValues.TTVAL_Step. A new call therefore transitions to a step
    // unless TransitionType is changed to TTVAL_ActionList.
    setTransitionType("Step");
    // "UserAction" equals TriggerTypeVAL_UserAction. Event and DirectCall are the other listed
    // trigger types.
    setTriggerType("UserAction");
    // The default trigger is created by the Link builder. The value is expected to be one of the
    // SBIDVAL_ builder IDs listed below.
    setSubordinateBuilderID("com.valvatia.builders.webapp.LinkBuilder");
  }


  public interface BuilderStaticValues
  {

    public static final String BuilderDefId  = "com.valvatia.builders.webapp.basicstatemachine.TransitionBuilder";


    // Builder Input Identifiers
    public static final String Name                                      = "Name";
    public static final String TransitionType                            = "TransitionType";


    // Sub-Builder Value Identifiers
    public static final String TTVAL_Step                                = "Step";
    /**
     * This is the same string as the ActionList input key below. Here it is a value of
     * TransitionType; there it is the name of the input holding the action list.
     */
    public static final String TTVAL_ActionList                          = "ActionList";


    public static final String ToStep                                    = "ToStep";
    /**
     * No typed accessor in this class reads or writes this key.
     */
    public static final String _Warnings                                 = "_Warnings";
    public static final String ActionList                                = "ActionList";
    public static final String InputMappings                             = "InputMappings";


    // Sub-Builder Input Identifiers
    public static final String IMVAL_Name                                = "Name";
    public static final String IMVAL_Value                               = "Value";


    public static final String EarlyArgumentEvaluation                   = "EarlyArgumentEvaluation";


    // Sub-Builder Value Identifiers
    public static final String EAEVAL_false                              = "false";
    public static final String EAEVAL_true                               = "true";


    public static final String Action                                    = "Action";
    public static final String TriggerType                               = "TriggerType";


    // Sub-Builder Value Identifiers
    public static final String TriggerTypeVAL_UserAction                  = "UserAction";
    public static final String TriggerTypeVAL_Event                      = "Event";
    public static final String TriggerTypeVAL_DirectCall                 = "DirectCall";


    public static final String PageLocation                              = "PageLocation";
    public static final String SubordinateBuilderID                      = "SubordinateBuilderID";


    // Sub-Builder Value Identifiers
    public static final String SBIDVAL_combowstreetbuilderswebappLinkBuilder  = "com.valvatia.builders.webapp.LinkBuilder";
    public static final String SBIDVAL_combowstreetbuilderswebappButtonBuilder  = "com.valvatia.builders.webapp.ButtonBuilder";
    public static final String SBIDVAL_combowstreetbuilderswebappHTMLEventActionBuilder  = "com.valvatia.builders.webapp.HTMLEventActionBuilder";
    public static final String SBIDVAL_combowstreetbuilderswebappImageButtonBuilder  = "com.valvatia.builders.webapp.ImageButtonBuilder";
    public static final String SBIDVAL_combowstreetbuilderswebappFormSubmitActionBuilder  = "com.valvatia.builders.webapp.FormSubmitActionBuilder";


  }
}
