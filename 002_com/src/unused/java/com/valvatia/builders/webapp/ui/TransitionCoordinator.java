/*
 * Drives the editor inputs of a transition builder. It decides which trigger inputs (user action,
 * event or direct call) and which transition inputs (target step or action list) are shown, and
 * which action name is written into them. Both initializeInputs and processInputChange end in
 * setVisibility, which hides everything through hideAll and then shows the branches picked by the
 * TriggerType and TransitionType inputs. For user-action and event triggers, initGenericBuilder
 * copies another builder's input definitions into this context, records the new names in
 * genericInputs so hideGenericInputs can remove them later, and loads that builder's coordinator
 * into the coordinator field. The changed field holds the input being processed only during
 * processInputChange, and several helpers read it to decide whether to rebuild or forward.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.basicstatemachine.ProcessManager;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TransitionCoordinator extends WebAppBaseCoordinator {

  /**
   * Coordinator of the builder whose inputs initGenericBuilder copied in. It receives ActionTypeUI
   * changes and, when ToStep changes under a user-action trigger, the Action input.
   */
  protected WebAppBaseCoordinator coordinator  = null;
  /**
   * Rebuilt on every initializeInputs call and receives changes to the ActionList input.
   */
  WebAppBaseCoordinator actionlistCoordinator = null;
  /**
   * Names of inputs that initGenericBuilder added to the context, so they can be removed again
   * when the trigger or subordinate builder changes.
   */
  private Vector genericInputs = new Vector();
  /**
   * Null outside processInputChange, so a null value means initialization; hideGenericInputs then
   * rebuilds the copied inputs unconditionally.
   */
  DynamicBuilderInputDefinition changed = null;
  private final boolean isDebug = false;

  // Set up the action list coordinator and the visibility of the
  // trigger and transition inputs
  public String initializeInputs(boolean isNewBuilderCall) {
    // The action list coordinator is set up before visibility is computed, and the base class
    // initialization runs last, after any generic inputs have been added.
    initActionlistCoordinator();
    setVisibility(isNewBuilderCall);
    super.initializeInputs(isNewBuilderCall);
    return null;
  }

  // Update the display as needed based on input changes
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    this.changed = changed;
    // A null change is reported as not handled and leaves visibility untouched.
    if (changed == null) {
      return false;
    }
    // ActionTypeUI changes go to the coordinator loaded by initGenericBuilder, and ActionList
    // changes go to the action list coordinator; either is skipped if it is still null.
    if (changed.getName().equals("ActionTypeUI")) {
      if (coordinator != null) {
        coordinator.processInputChange(changed);
      }
    }
    if (changed.getName().equals("ActionList")) {
      if (actionlistCoordinator != null) {
        actionlistCoordinator.processInputChange(changed);
      }
    }
  
    // Every non-null change, forwarded or not, recomputes visibility as not a new builder call.
    // The changed field is still set here so the helpers can tell which input triggered the
    // update, and it is cleared only afterwards.
    setVisibility(false);
    this.changed = null;
    return true;
  }

  /**
   * Trigger type and transition type are handled independently: each picks one branch to show. An
   * unrecognized value adds a builder call message naming this builder and leaves that group
   * hidden. Comparing with the constant first sends a null type to the message branch instead of
   * throwing.
   */
  protected void setVisibility(boolean isNewBuilderCall) {
    hideAll(isNewBuilderCall);
    WebApp webApp = getWebApp();
    String name 
      = ((DynamicBuilderInputDefinition)
         context.findInputDefinition("Name")).getString();
  
    String triggerType = getTriggerType();
    if ("UserAction".equals(triggerType)) {
      setUserActionVisible(true, isNewBuilderCall);
    }
    else if ("Event".equals(triggerType)) {
      setEventVisible(true, isNewBuilderCall);
    }
    else if ("DirectCall".equals(triggerType)) {
      setDirectCallVisible(true, isNewBuilderCall);
    }
    else {
      context.getBuilderCall().addMessage
        (1, 
         "Wrong trigger type in Transition builder "+name);
    }
  
    String transitionType = getTransitionType();
    if ("Step".equals(transitionType)) {
      // The ToStep choices are refilled from the steps ProcessManager reports for this web app
      // every time visibility is computed.
      DynamicBuilderInputDefinition def 
        = (DynamicBuilderInputDefinition) 
          context.findInputDefinition("ToStep");
      def.setArgument("ListDataObject", 
                      ProcessManager.getSteps(webApp));
      setTransToStepVisible(true);
    }
    else if ("ActionList".equals(transitionType)) {
      setTransActionListVisible(true);
    }
    else {
      context.getBuilderCall().addMessage
        (1, 
         "Wrong transistion type in Transition builder "+name);
    }
  }

  /**
   * Hiding the user-action or event trigger also runs hideGenericInputs, so copied inputs are
   * cleared before setVisibility shows the selected branch.
   */
  protected void hideAll(boolean isNewBuilderCall) {
    setUserActionVisible(false, isNewBuilderCall);
    setEventVisible(false, isNewBuilderCall);
    setDirectCallVisible(false, isNewBuilderCall);
    setTransToStepVisible(false);
    setTransActionListVisible(false);
  }

  /**
   * When shown, the inputs of the builder chosen in SubordinateBuilderID are copied in after that
   * input. The action types are then limited, and the computed action name is written into Action,
   * which is kept hidden.
   */
  private void setUserActionVisible(boolean visible, boolean isNewBuilderCall) {
    DynamicBuilderInputDefinition def;
    def 
      = (DynamicBuilderInputDefinition)context.findInputDefinition
        ("PageLocation");
    def.setVisible(visible);

    def 
      = (DynamicBuilderInputDefinition)context.findInputDefinition
        ("SubordinateBuilderID");
    def.setVisible(visible);

    // Runs for both hiding and showing, so an old set of copied inputs is removed before a new set
    // is added.
    hideGenericInputs();
    if (visible) {
      def = (DynamicBuilderInputDefinition)context.findInputDefinition("SubordinateBuilderID");
      String builderID = def.getString();
      initGenericBuilder(builderID, "SubordinateBuilderID", isNewBuilderCall);
      restrictActionType();
      setUserActionValue();
      hideUserAction();
    }
  }

  /**
   * Removes copied inputs only during initialization or when SubordinateBuilderID or TriggerType
   * itself changed; other edits keep the existing copied inputs instead of recreating them.
   */
  private void hideGenericInputs() {
    if (changed == null 
        || changed.getName().equals("SubordinateBuilderID") 
        || changed.getName().equals("TriggerType")) {
      // The index advances only when the input at i is kept, so after a removal the same position
      // is examined again.
      for (int i=0; i<builderInputDefs.size(); ) {
        DynamicBuilderInputDefinition input 
          = (DynamicBuilderInputDefinition)builderInputDefs.get(i);
        String name = input.getName();
        if (genericInputs.contains(name)) {
          context.removeInputDefinition(name);
          genericInputs.remove(name);
        }
        else {
          i++;
        }
      }
    }
  }

  /**
   * Copies each input definition of the given builder into this context, chaining new ones one
   * after another starting after previousDef. It then loads that builder's coordinator and
   * initializes it against the same context and input list. Always returns null.
   */
  private String initGenericBuilder(String builderID, String previousDef, boolean isNewBuilderCall) {
    debug("!!! init");
    DynamicBuilderInputDefinition input;
    input = context.findInputDefinition("BuilderCallEnabled");
    input.setVisible(false);
    input = context.findInputDefinition("BuilderCallCategory");
    input.setVisible(false);
    input = context.findInputDefinition("BuilderCallComment");
    input.setVisible(false);
  
    debug(">>> builderID = "+builderID);
    BuilderDef builderDef 
      = BuilderManager.getManager()
        .getBuilderDef(builderID);
    List defs = builderDef.getInputDefinitons();
    for (int i=0; i<defs.size(); i++) {
      DynamicBuilderInputDefinition def 
        = (DynamicBuilderInputDefinition)defs.get(i);
  
      // An input already present under the same name is reused and only gets its visibility reset
      // from the source. Only newly added inputs are recorded in genericInputs, so only they are
      // removed later.
      DynamicBuilderInputDefinition newdef = context.findInputDefinition
        (def.getName());
      debug("*** looking for input "+def.getName());
      if (newdef == null) {
        debug("### add");
        newdef = context.addInputDefinition(def.getName(),def.getPrompt(), 
                   def.getHelpText(), 
                   def.getType(), 
                   def.getProfileType(),
                   previousDef );
        // previousDef moves to the input just added, so the copies keep source order: for source
        // inputs A and B placed after SubordinateBuilderID, A goes after SubordinateBuilderID and
        // B after A.
        previousDef = def.getName();
        this.genericInputs.add(def.getName());
        newdef.setGroupID(def.getGroupID());
        newdef.setEditorClassName(def.getEditorClassName(), false);
        newdef.setVisible(def.isVisible());
        // A failure while reading or setting the profile entry is ignored, and the input still
        // gets its arguments.
        try {
          String profileEntry = def.getProfileEntry();
          if (profileEntry != null && profileEntry.length() > 0) {
            newdef.setProfileEntry(profileEntry);
          }
        }
        catch (Exception ex) {
        }
  
        Map argMap = def.getArguments();
        Iterator args = argMap.entrySet().iterator();
        while (args.hasNext()) {
          Map.Entry entry = (Map.Entry)args.next();
          newdef.setArgument((String)entry.getKey(),
                             entry.getValue());
        }
      }
      else {
        newdef.setVisible(def.isVisible());
        debug("### found");
      }
    }

    // A new coordinator instance is created only when the builder names a class. Otherwise the
    // field keeps any coordinator from an earlier call, and that coordinator is re-initialized
    // below.
    String coordinatorClass = builderDef.getCoordinatorClassName();
    if (coordinatorClass != null && coordinatorClass.length()>0) {
      coordinator = (WebAppBaseCoordinator)
        DynamicClassLoader.getClassInstance
          (coordinatorClass);
    }
  
    if (coordinator != null) {
      coordinator.setContext(context, builderInputDefs);
      coordinator.initializeInputs(isNewBuilderCall);
    }
    else {
      debug("coordinator is null");
    }
    debug("!!! end");
    return null;
  }

  /**
   * Unlike the value setters, this tolerates a missing Action input.
   */
  private void hideUserAction() {
    DynamicBuilderInputDefinition input
      = (DynamicBuilderInputDefinition)
        context.findInputDefinition("Action");
    if (input != null) {
      input.setVisible(false);
    }
  }

  private void hideEventAction() {
    DynamicBuilderInputDefinition input
      = (DynamicBuilderInputDefinition)
        context.findInputDefinition("ActionName");
    if (input != null) {
      input.setVisible(false);
    }
  }

  /**
   * Copies the event handler builder's inputs after TriggerType and writes the action name into
   * its ActionName input, which is then hidden.
   */
  private void setEventVisible(boolean visible, boolean isNewBuilderCall) {
    hideGenericInputs();
    if (visible) {
      initGenericBuilder("com.valvatia.builders.webapp.EventHandlerBuilder", 
                         "TriggerType", isNewBuilderCall);
      setEventActionValue();
      hideEventAction();
    }
  }

  /**
   * A direct call adds no inputs and only writes the action name into Action. Hiding it does
   * nothing.
   */
  private void setDirectCallVisible(boolean visible, boolean isNewBuilderCall) {
    if (visible) {
      setDirectCallValue();
    }
  }

  /**
   * InputMappings and EarlyArgumentEvaluation are shown only for a user-action trigger going to a
   * step; for any other case they stay hidden by the earlier hideAll.
   */
  private void setTransToStepVisible(boolean visible) {
    DynamicBuilderInputDefinition input;
    input = (DynamicBuilderInputDefinition)
            context.findInputDefinition("ToStep");
    input.setVisible(visible);
    if ("UserAction".equals(getTriggerType()) && visible) {
      input = (DynamicBuilderInputDefinition)
              context.findInputDefinition("InputMappings");
      if (input != null) {
        input.setVisible(true);
      }
      input = (DynamicBuilderInputDefinition)
              context.findInputDefinition
              ("EarlyArgumentEvaluation");
      if (input != null) {
        input.setVisible(true);
      }
    }
    // By this point setVisibility has already run setUserActionVisible, so Action holds the GoTo
    // name for the new step. Passing Action to the copied builder's coordinator lets it react to
    // that new action.
    if (visible
        && changed != null 
        && changed.getName().equals("ToStep")
        && getTriggerType().equals("UserAction")
        && coordinator != null) {
      DynamicBuilderInputDefinition def 
        = (DynamicBuilderInputDefinition) 
          context.findInputDefinition("Action"); 
      coordinator.processInputChange(def);
    }
  }

  /**
   * Showing or hiding the action list always hides InputMappings and EarlyArgumentEvaluation.
   */
  private void setTransActionListVisible(boolean visible) {
    DynamicBuilderInputDefinition input;
    input = (DynamicBuilderInputDefinition)
            context.findInputDefinition("ActionList");
    input.setVisible(visible);
    input = (DynamicBuilderInputDefinition)
            context.findInputDefinition("InputMappings");
    if (input != null) {
      input.setVisible(false);
    }
    input = (DynamicBuilderInputDefinition)
            context.findInputDefinition
            ("EarlyArgumentEvaluation");
    if (input != null) {
      input.setVisible(false);
    }
  }

  /**
   * A step target gives GoTo plus the step name, so ToStep Review yields GoToReview. An action
   * list gives the builder name plus TransActionList, so Name Approve yields
   * ApproveTransActionList. Any other type adds a message and returns null, which the setters then
   * store.
   */
  private String getActionValue() {
    String actionName = null;
    String transitionType = getTransitionType();

    if ("Step".equals(transitionType)) {
      String stepName 
        = context.findInputDefinition("ToStep")
          .getString();
      actionName = "GoTo" + stepName;
    }
    else if ("ActionList".equals(transitionType)) {
      String name 
        = context.findInputDefinition("Name")
          .getString();
      actionName = name + "TransActionList";
    }
    else {
      context.getBuilderCall().addMessage
        (1, 
         "Builder Input TransitionType has illegal value: " 
         + transitionType);
    }

    return actionName;
  }

  private void setUserActionValue() {
    String actionName = getActionValue();
    DynamicBuilderInputDefinition def
      = (DynamicBuilderInputDefinition) 
        context.findInputDefinition("Action") ;
    def.setString(actionName);
  }

  private void setEventActionValue() {
    String actionName = getActionValue();
    ((DynamicBuilderInputDefinition) 
     context.findInputDefinition("ActionName"))
      .setString(actionName);
  }

  private void setDirectCallValue() {
    String actionName = getActionValue();
    ((DynamicBuilderInputDefinition) 
     context.findInputDefinition("Action"))
      .setString(actionName);
  }

  /**
   * Replaces the ActionTypeUI list labels with two comma-separated choices, limiting the action
   * types offered for a user-action trigger.
   */
  private void restrictActionType() {
    String legalTypes 
      = "Submit form and invoke action,"
        +"Link to an action";
    DynamicBuilderInputDefinition def 
      = (DynamicBuilderInputDefinition)
        context.findInputDefinition("ActionTypeUI");
    def.setArgument("ListLabels", legalTypes);
  }

  /**
   * Builds a fresh ActionListCoordinator on the ActionList and _Warnings inputs and always
   * initializes it as not a new builder call, whatever initializeInputs received.
   */
  private void initActionlistCoordinator() {
    actionlistCoordinator = 
      new ActionListCoordinator("ActionList", 
                                "_Warnings");
    if (actionlistCoordinator != null) {
      actionlistCoordinator.setContext(context,
                                       builderInputDefs);
      actionlistCoordinator.initializeInputs(false);
    }
  }

  /**
   * Looks up the argument types of the named action, updates the EarlyArgumentEvaluation input,
   * and gives InputMappings one InputMapping per argument. Existing entries only get their Type
   * refreshed, keeping their Value; missing entries are added with an empty Value. A failed lookup
   * counts as zero arguments and leaves the mappings as they are.
   */
  protected boolean handleActionChange(String actionName) {
    String[] types = (String[]) null;
    int nArgs = 0;
    try {
      types = getMethodArgumentTypes(actionName);
      nArgs = types.length;
    }
    catch(Exception ex) {
      nArgs = 0;
    }
    setEvalTypeVisibility(actionName);
    if (nArgs == 0) {
      return true;
    }
    DynamicBuilderInputDefinition def 
      = (DynamicBuilderInputDefinition) context.findInputDefinition( 
          "InputMappings");

    IXml mappings = def.getXml();
    // Missing mappings, or XML whose root is named BadXML, are replaced by an empty InputMappings
    // root.
    if (mappings == null 
        || mappings.getName().equals("BadXML")) {
      mappings = XmlUtil.create("InputMappings");
    }

    for (int i=0; i<nArgs; i++) {
      // Argument numbers start at 1, so an action submit with two arguments gives submit_Arg1 and
      // submit_Arg2.
      String argName = actionName+"_Arg"+(i+1);
      IXml mapping = mappings.findElement("//[Name=" 
           +argName+"]/..");
      if (mapping != null) {
        mapping.setText("Type", types[i]);
      }
      else {
        mapping = mappings.addChildElement("InputMapping");
        mapping.setText("Name", argName);
        mapping.setText("Value", "");
        mapping.setText("Type", types[i]);
      }
    }
    def.setXml(mappings);
    return true;
  }

  /**
   * A null result from MethodInfoHelper becomes an empty array so callers can read its length.
   */
  private String[] getMethodArgumentTypes(String methodName) {
    WebApp webApp =  getWebApp();
    MethodInfoHelper methodInfo 
      = new MethodInfoHelper(webApp, methodName);
    String[] types = methodInfo.getArgumentTypes();
    if (types == null) {
      types = new String[0];
    }
    return types;
  }

  /**
   * With arguments, the input is shown and keeps its current value. With no arguments, or when the
   * lookup throws, it is hidden and forced to true.
   */
  protected void setEvalTypeVisibility(String actionName) {
    int nArgs = 0;
    try {
      nArgs = getMethodArgumentCount(actionName);
    }
    catch(Exception ex) {
    }

    DynamicBuilderInputDefinition def 
      = (DynamicBuilderInputDefinition) context.findInputDefinition( 
          "EarlyArgumentEvaluation");
    boolean doEarlyEvaluation;
    if (nArgs != 0) {
      def.setVisible(true);
      doEarlyEvaluation = def.getBoolean();
    }
    else {
      def.setVisible(false);
      doEarlyEvaluation = true;
    }
    def.setBoolean(doEarlyEvaluation);
  }

  private int getMethodArgumentCount(String methodName) {
    String[] types = getMethodArgumentTypes(methodName);
    return types.length;  
  }

  private String getTriggerType() {
    return context.findInputDefinition("TriggerType")
      .getString();
  }

  private String getTransitionType() {
    return context.findInputDefinition("TransitionType")
      .getString();
  }

    /**
     * isDebug is a false constant, so these calls print nothing.
     */
    private void debug(Object obj) {
        if (isDebug) {
            System.err.println("" + obj);
        }
    }
}
