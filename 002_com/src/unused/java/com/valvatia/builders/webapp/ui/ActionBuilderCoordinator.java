package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.Iterator;

/**
 * ActionBuilderCoordinator coordinates Input definitions in the
 * ActionBuilder assistant 
 *
 */
public class ActionBuilderCoordinator extends WebAppBaseCoordinator 
{

  // Constants 
  protected static final String TYPE_SELECTOR = "ActionType";
	
  // These are prompts for the ActionTypeUI textbox
  public static final String MODEL_FORM = "Submit form and invoke action"; 
  /**
   * These texts are shown to the user and are also the stored values of ActionTypeUI. They are
   * matched with equals() throughout, so rewording one stops existing values from mapping to form,
   * link or script.
   */
  public static final String MODEL_LINK = "Link to an action";	
  public static final String EXT_FORM = "Submit form and invoke URL";
  public static final String EXT_LINK = "Link to a URL";
  public static final String RUN_SCRIPT = "Run a script";
  
  
  // List of action types offered for ActionTypeUI
  public static final String[] typeChoices = new String[] {
     MODEL_FORM,
     MODEL_LINK,
     EXT_FORM,
     EXT_LINK,
     RUN_SCRIPT
  };
  
  // ID of the ButtonBuilder 
  private static final String BUTTON_BUILDER_ID = "com.valvatia.builders.webapp.ButtonBuilder";
 
  public ActionBuilderCoordinator() {
  }
  
  /** initializeInputs loads the HTML attributes, sets the initial
    * input values and adjusts control visibility
    */
  public String initializeInputs(boolean isNewBuilderCall)   {
    // HTML attributes are loaded before the initial values and visibility are set.
    BaseHTMLCoordinator.loadHTMLAttributes(isNewBuilderCall, context, null);
    setInitialValues(isNewBuilderCall);
    setControlVisibility();
    return null;
  }
 	  
  /** processInputChange takes care of setting up the action and
   * value mappings
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {

	 // A null change is reported as not handled.
	 if (changed==null) return false; 

     if ("Action".equals(changed.getName())) {
        return handleActionChange();
     }
	  
     if ("ActionTypeUI".equals(changed.getName())) {
        return handleActionTypeChange();
     }
	  
     if ("BreakContainment".equals(changed.getName())) {
        return handleContainmentVisibility();
     }
	
	 return false;
	  
  }
  
  /** handleActionTypeChange 
   *  Logic to execute when ActionTypeUI is changed, as opposed
   *  to a pass at initialization time.  
   */
  protected boolean handleActionTypeChange() {
	
    // Copy the value from the control to the internal ns
	DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
	// ActionType holds the internal "form", "link" or "script" derived from the UI text.
	// Unrecognised text is copied through unchanged.
	String actionType = getActionTypeInputValue();
	def.setString(actionType);
	
	// Set the prompt for ActionTypeUI
	setActionTypePrompt();
		
	// Reset the value of IsModelAction
	def = context.findInputDefinition("IsModelAction");
	// IsModelAction must be refreshed before makeActionSelector, which reads it to configure the
	// Action picker.
	def.setBoolean(isModelAction());
	
	// Set the name of the UIPicker for Action
	makeActionSelector();
	
	return setControlVisibility();
	  
  }
  
  /** handleActionChange is a handler for ActionChange events
   *  which are generated when somebody picks something from the action 
   *  selctor. 
   */ 
  protected boolean handleActionChange() {
    DynamicBuilderInputDefinition def = context.findInputDefinition("Action"); 
    String actionName = def.getString();
    String types[] = null; 
    int nArgs = 0; 
    
    // Any failure resolving the method is treated as zero arguments, which leaves InputMappings
    // untouched.
    try {
       types = getMethodArgumentTypes(actionName);
       nArgs = types.length;
    } catch (Exception e) {
       nArgs = 0;
    }

    // Show/hide the evaluation type 
    setEvalTypeVisibility();
    
    // With no arguments the existing mappings are kept. In general entries are only added or
    // updated here, never removed.
    if (nArgs==0) return true;
    
    // Set up inputs --- need dynamic input names
    def = context.findInputDefinition("InputMappings");
    IXml mappings = def.getXml();
    // Unset or unparseable mappings (root named BadXML) restart from an empty InputMappings
    // element.
    if (mappings==null || mappings.getName().equals("BadXML")) 
        mappings = XmlUtil.create("InputMappings");
    for (int i = 0; i < nArgs; i++) {
        // Argument names are one-based. Action "save" with two arguments gives save_Arg1 and
        // save_Arg2, and a null action name gives null_Arg1.
        String argName = new StringBuffer(String.valueOf(actionName)).append("_Arg").append(1 + i).toString();
        // The XPath selects the InputMapping whose Name child equals argName. A found entry keeps
        // its Value and only has its Type refreshed.
        IXml mapping = mappings.findElement(new StringBuffer("//[Name=").append(argName).append("]/..").toString());
        if (mapping != null) {
            mapping.setText("Type", types[i]);
        } else {
            mapping = mappings.addChildElement("InputMapping");
            mapping.setText("Name", argName);
			// New mappings start with an empty value for the user to fill in.
			mapping.setText("Value", ""); 
            mapping.setText("Type", types[i]);
        }
    }
    def.setXml(mappings);
    
    // Success
    return true; 
    
  } 
  
  
  /** handleContainmentVisibility handles the button that turns off
   *  containment for the action
   */
  private boolean handleContainmentVisibility() {

     // Determine whether the action is a model action
	 DynamicBuilderInputDefinition typ = context.findInputDefinition("ActionTypeUI");
	 String actionType = typ.getString();
	 // Here a null type counts as a model action, whereas isModelAction(String) returns false for
	 // null.
	 boolean isModelAction = 
	     ((actionType == null) ||
		  MODEL_FORM.equals(actionType) ||
		  MODEL_LINK.equals(actionType)); 
	 
	// If it's not a model action, then hide the containment flag
	DynamicBuilderInputDefinition brk = context.findInputDefinition("BreakContainment");
	// Reports not handled when the builder has no BreakContainment input.
	if (brk==null) return false;   
	if (!isModelAction) { 
        brk.setVisible(false);
		return true; 
	}
	
	// Otherwise make it visible, and hide the RenderOuterPage if
	// necessary 
    brk.setVisible(true);
    DynamicBuilderInputDefinition rndr = context.findInputDefinition("RenderOuterPage");
    if (rndr!=null) {
       // RenderOuterPage is shown only while containment is not broken.
       rndr.setVisible(!brk.getBoolean());
    } 
	
	return true;
	  
  }
  
  /** getActionTypePrompt returns the appropriate label
    * for the ActionTypeUI textbox 
	* @param actionType The Action Type as seen in the textbox 
	* @return The label associated with that type 
	*/
  protected String getActionTypePrompt(String actionType) { 
    String prompt = ""; 	   
    // actionType must be non-null. Script and unknown types get an empty prompt.
    if (actionType.equals(EXT_FORM)||actionType.equals(EXT_LINK)) { 
		prompt = "URL"; 
	} else if (actionType.equals(MODEL_FORM)||actionType.equals(MODEL_LINK)) {
		prompt = "Action"; 
	} 
	return prompt; 
  } 
	
	
  /** setActionTypePrompt sets the prompt for the ActionTypeUI */
  protected void setActionTypePrompt() {  
	 // Set the name of the ActionTypeUI according to the selection in the type picker
	 DynamicBuilderInputDefinition def = context.findInputDefinition("ActionTypeUI");  
	 String actionTypeUI = def.getString();

	 // Set the prompt for the ActionTypeUI
     def = context.findInputDefinition("Action");  
     // The prompt is set on the Action input, not on ActionTypeUI.
     def.setPrompt(getActionTypePrompt(actionTypeUI));
  } 

  /** setEvalTypeVisibility turns on the EarlyArgumentEvaluation flag 
    * according to the number of input arguments that the function has 
    */
  protected void setEvalTypeVisibility() {
    DynamicBuilderInputDefinition def = context.findInputDefinition("Action");
    String actionName = def.getString();
    int nArgs;
    try {
    	// A method that cannot be resolved counts as having no arguments.
    	nArgs = getMethodArgumentCount(actionName);
    } catch (Exception e) { nArgs = 0; }
    
    boolean doEarlyEvaluation; 
    def = context.findInputDefinition("EarlyArgumentEvaluation");
    if (nArgs!=0) {
    	def.setVisible(true);
    	doEarlyEvaluation = def.getBoolean();
    } else {
    	def.setVisible(false);
    	// With no arguments the flag is hidden and forced to true, whatever it held before.
    	doEarlyEvaluation = true;
     }
    
    def.setBoolean(doEarlyEvaluation);
  }
  
  /** setRenderModeVisibility shows the RenderOuterPage flag
    * only for model actions
    */
  protected void setRenderModeVisibility() {
	DynamicBuilderInputDefinition def = context.findInputDefinition("ActionTypeUI");  
    String actionType = def.getString();	
	boolean isModelAction = ((actionType == null) || MODEL_FORM.equals(actionType) || MODEL_LINK.equals(actionType));
    def = context.findInputDefinition("RenderOuterPage");
	if (def!=null) {
  	   def.setVisible(isModelAction);
	   def.setBoolean(def.getBoolean());
    }
	// This must run after RenderOuterPage is shown, because it may hide RenderOuterPage again when
	// containment is broken.
	handleContainmentVisibility(); 
  } 
  
  
  /** setControlVisibility turns on the appropriate controls 
    */
  public boolean setControlVisibility() {
	  
	// Set basic visibility
    DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
    // The type is derived from the ActionTypeUI text. Any type other than form, link or script
    // leaves the visibility of these inputs as it was.
    String type = getActionTypeInputValue();    
    
    if ("form".equals(type)) {
       def = context.findInputDefinition("Action");
       def.setVisible(true); 
       def = context.findInputDefinition("InputMappings");
       def.setVisible(true);  
       def = context.findInputDefinition("Form");
       def.setVisible(true);  
       
       def = context.findInputDefinition("Target");
       def.setVisible(true); 
       
       def = context.findInputDefinition("IsModelAction"); 
       def.setVisible(false);
       
       def = context.findInputDefinition("Script");
       def.setVisible(false);
       
    } else if ("link".equals(type)) {
       def = context.findInputDefinition("Action");
       def.setVisible(true);  
       
       def = context.findInputDefinition("InputMappings");
       def.setVisible(true);  
       
       def = context.findInputDefinition("Target");
       def.setVisible(true); 
       
       def = context.findInputDefinition("Form");
       def.setVisible(false); 
       
       def = context.findInputDefinition("IsModelAction"); 
       def.setVisible(false);
       
       def = context.findInputDefinition("Script");
       def.setVisible(false);
       
    } else if ("script".equals(type)) {
       def = context.findInputDefinition("Action");
       def.setVisible(false);  
       
       def = context.findInputDefinition("InputMappings");
       def.setVisible(false);  
       
       def = context.findInputDefinition("Form");
       def.setVisible(false); 
       
       def = context.findInputDefinition("Target");
       def.setVisible(false);
       
       def = context.findInputDefinition("IsModelAction"); 
       def.setVisible(false);
       
       def = context.findInputDefinition("Script");
       def.setVisible(true);
       
    }
    
    // Set evaluation type visibility
    setEvalTypeVisibility(); 
    // Render mode runs last because it ends by recomputing containment, which can override
    // RenderOuterPage.
    setRenderModeVisibility();
	
	return true;
	
  }

/**
 * @param isNewCall		
 */
protected void setInitialValues(boolean isNewCall) {
	// Defaults apply only to new calls: the button builder starts as a form submit and other
	// builders as a link, both to model actions.
	if (isNewCall) {
		
	  BuilderDef builderDef = context.getBuilderDef();
	  String builderID = builderDef.getID(); 
      boolean isButton = BUTTON_BUILDER_ID.equals(builderID);
      
	  DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
      if (isButton) {
         def.setString("form");
      } else {
         def.setString("link"); 
      }   	  
	  
	  def = context.findInputDefinition("ActionTypeUI");
      if (isButton) { 
         def.setString(MODEL_FORM);
      } else {
         def.setString(MODEL_LINK); 
      }   
      
      def = context.findInputDefinition("IsModelAction");
      def.setBoolean(true); 
      	      
      def = context.findInputDefinition("RenderOuterPage");
      def.setBoolean(false); 
      
      def = context.findInputDefinition("EarlyArgumentEvaluation");
      def.setBoolean(false); 
      
      
    }
    // The UI text is always rebuilt from ActionType and IsModelAction, even for existing calls, so
    // the picker matches the stored values.
    DynamicBuilderInputDefinition def = context.findInputDefinition("ActionTypeUI");
    def.setString(getActionTypeText());
    setActionTypePrompt();
    makeActionSelector();
  }

/**
 * Adjusts the Action picker according to IsModelAction
 */
protected void makeActionSelector() {
	DynamicBuilderInputDefinition def = context.findInputDefinition("IsModelAction");
	adjustModelActionSelector(context, def.getBoolean());
}
  
// **** CALLABLE STATIC METHODS **** 
/**
  * adjustModelActionSelector adjusts the selection for the action selector
  * 
  * @param context
  * @param isModelAction
  */
 public static void adjustModelActionSelector(CoordinatorContext context, boolean isModelAction){
	 
	 DynamicBuilderInputDefinition def = context.findInputDefinition("Action");
	 // The argument is passed as the string "true" or "false". The indirect reference picker is
	 // used only for non-model actions.
	 def.setArgument("UseIndirectReferencePicker", isModelAction?"false":"true");
 }
 
/** terminate is reponsible for cleaning up the UI (HTML attributes)
  *  that was set up 
  */ 
  public void terminate() {
	  // Saves the HTML attributes loaded in initializeInputs.
	  BaseHTMLCoordinator.saveHTMLAttributes(context);
  }
	  
 // **** SUPPORT METHODS ****
  
 /** getActionTypeInputValue converts the External Type 
 *   to its internal representation. 
 */  	
 protected String getActionTypeInputValue() {
	DynamicBuilderInputDefinition def = context.findInputDefinition("ActionTypeUI");
	String type = def.getString();
	return getActionTypeInputValue(type); 
 }
 /**
  * Model and external variants map to the same internal type. Null or unknown text is returned
  * unchanged.
  */
 public static String getActionTypeInputValue(String type) {
	if (MODEL_FORM.equals(type)||EXT_FORM.equals(type))
	   return "form"; 
	 else if (MODEL_LINK.equals(type)||EXT_LINK.equals(type))
	   return "link";
	 else if (RUN_SCRIPT.equals(type)) 
		return "script"; 
	 else 
	 	return type; 
 }
    
 /** getActionTypeText converts the type selector (either "form" or "link" plus 
   *  the model/external information in IsModelAction into the text contents 
   *  that will appear in the UI picker.  
   */
  protected String getActionTypeText() { 
      DynamicBuilderInputDefinition def = context.findInputDefinition(TYPE_SELECTOR);
	  String type = def.getString();
	  def = context.findInputDefinition("IsModelAction");
	  boolean isModelAction = def.getBoolean();
          
      // This is the inverse of getActionTypeInputValue, with IsModelAction choosing between the
      // model and external text.
      if ("form".equals(type))
         return isModelAction ? MODEL_FORM : EXT_FORM; 
      else if ("link".equals(type))
         return isModelAction ? MODEL_LINK : EXT_LINK; 
      else if ("script".equals(type))
          return RUN_SCRIPT;
      else 
         return type; 
      
  } 
  
  /**
   * Determines whether the selected action type is a model action 
   * @return true if the action is a model action; false otherwise. 
   */
  protected boolean isModelAction() {
	 DynamicBuilderInputDefinition def = context.findInputDefinition("ActionTypeUI");
	 String type = def.getString(); 
	 return isModelAction(type); 
  }
  public static boolean isModelAction(String type) { 
	 // Null or any external or script type gives false.
	 return ((MODEL_FORM.equals(type)||MODEL_LINK.equals(type))); 
  } 
 
  /** parseActionTypeText sets up the type inputs from the type text
   */
  protected void parseActionTypeText() { 
    // Reads ActionType expecting UI text and overwrites it with the internal type. Unmatched
    // values leave both inputs as they were. A script is never a model action.
    DynamicBuilderInputDefinition typeDef = context.findInputDefinition("ActionType");
    String type = typeDef.getString();
    DynamicBuilderInputDefinition isModelActionDef = context.findInputDefinition("IsModelAction");
    
    if (MODEL_LINK.equals(type)) {
    	typeDef.setString("link");
        isModelActionDef.setBoolean(true); 
    } else if (MODEL_FORM.equals(type)) {
    	typeDef.setString("form");
        isModelActionDef.setBoolean(true); 
    } else if (EXT_LINK.equals(type)) {
        typeDef.setString("link");
        isModelActionDef.setBoolean(false); 
    } else if (EXT_FORM.equals(type)) {
    	typeDef.setString("form");
        isModelActionDef.setBoolean(false); 
    } else if (RUN_SCRIPT.equals(type)) {
    	typeDef.setString("script");
        isModelActionDef.setBoolean(false); 
    }
    
  } 

 /** getMethodArgumentCount returns the number of arguments to the 
  *  supplied model method 
  */
  private int getMethodArgumentCount(String methodName) {
     String types[] = getMethodArgumentTypes(methodName);
 	 return types.length; 
  } 
  

 /** getMethodArgumentTypes returns the array of argument types
  *  for the supplied method 
  */
  private String[] getMethodArgumentTypes(String methodName) {
     WebApp webApp = getWebApp();

     // Collect the argument and figure out what we need
     MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
     String types[] = methodInfo.getArgumentTypes();
     // Null is normalised to an empty array so callers can always read length.
     if (types == null)
        return new String[0];
	 return types; 
  } 

  public void dumpInput(String debugMessage, DynamicBuilderInputDefinition def) {
     Object value = "null";
     // The type code picks the getter: 0 string, 1 XML, 2 boolean, 3 object. Any other code prints
     // "null".
     if (def.getType() == 2)
        value = new Boolean(def.getBoolean());
     else if (def.getType() == 0)
        value = def.getString();
     else if (def.getType() == 1)
        value = def.getXml();
     else if (def.getType() == 3)
        value = def.getObject();

     System.out.println(new StringBuffer(String.valueOf(debugMessage)).append(" name: ").append(def.getName()).append(" value: ").append(value).toString());
  }

  public void dumpInputs(String debugMessage) {
    System.out.println(debugMessage); 
    Iterator i = builderInputDefs.iterator();
    while(i.hasNext()) {
        DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)i.next();  
        dumpInput("  ", def);
     }   
  }
 
}
