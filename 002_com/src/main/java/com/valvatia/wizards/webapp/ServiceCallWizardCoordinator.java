/*
 * Drives a multi-page wizard that configures a set of generated builder calls for a service-call
 * model, deriving their names and settings from the single Name input. initializeInputs binds
 * every named input definition into the shared defs holder, and the other methods read and write
 * those definitions, so it must run with true before pageActivated or processInputChange touch any
 * field. pageActivated fills in derived values as the ServiceType, ServiceInputs, Confirm and
 * FurtherInfo pages open, and processInputChange reacts to individual edits by toggling visibility
 * and handing follow-up inputs to the context cast to Coordinator. Values written on ServiceType,
 * such as the result page name, are read again on later pages.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class ServiceCallWizardCoordinator extends WebAppBaseCoordinator implements PageActivationListener {

	/**
	 * Shared holder of input definitions; every field stays null until initializeInputs runs with
	 * true, and each later method dereferences these fields without null checks.
	 */
	InputDefinitions defs = new InputDefinitions();
	
	/**
	 * Input names passed to findInputDefinition; each string equals its constant name and has a
	 * matching field in InputDefinitions.
	 */
	public interface Constants {
		public static final String Name = "Name";	
		public static final String BuilderCallComment = "BuilderCallComment";
		public static final String InputDataPage_BuilderCallEnabled = "InputDataPage_BuilderCallEnabled";
		public static final String InputDataPage_Name = "InputDataPage_Name";
		public static final String PagingButtonsLocation_Page = "PagingButtonsLocation_Page";	
		public static final String ServiceCall_Name = "ServiceCall_Name";
		public static final String InputPage_Name = "InputPage_Name";
		public static final String ServiceCall_ExamineWSDLargval1 = "ServiceCall_ExamineWSDLargval1";
		public static final String Button_ActionList_BuilderCallEnabled = "Button_ActionList_BuilderCallEnabled";
		public static final String Main_ActionList_Actions = "Main_ActionList_Actions";	
		public static final String InputButton_Action = "InputButton_Action";
		public static final String PagingButtons_BuilderCallEnabled = "PagingButtons_BuilderCallEnabled";
		public static final String ResultDataPage_PageName = "ResultDataPage_PageName";	
		public static final String Button_ActionList_Actions = "Button_ActionList_Actions";
		public static final String PagingAssistant_BuilderCallEnabled = "PagingAssistant_BuilderCallEnabled";
		public static final String InputDataPage_TypedVariable = "InputDataPage_TypedVariable";	
		public static final String ResultDataPage_TypedVariable = "ResultDataPage_TypedVariable";
		public static final String ResultDataPage_Name = "ResultDataPage_Name";	
		public static final String PagingButtons_AssistantName = "PagingButtons_AssistantName";
		public static final String ServiceCall_ExamineWSDLBindings = "ServiceCall_ExamineWSDLBindings";
		public static final String ResultPage_Name = "ResultPage_Name";	
		public static final String PagingAssistant_Name = "PagingAssistant_Name";
		public static final String InputDataPage_PageName = "InputDataPage_PageName";	
		public static final String InputButton_BuilderCallEnabled = "InputButton_BuilderCallEnabled";
		public static final String InputPage_BuilderCallEnabled = "InputPage_BuilderCallEnabled";	
		public static final String InputButton_PageLocation = "InputButton_PageLocation";
		public static final String PagingButtons_Name = "PagingButtons_Name";
		public static final String Button_ActionList_Name = "Button_ActionList_Name";	
		public static final String PortletAdapter_Name = "PortletAdapter_Name";
		public static final String PortletAdapter_Title = "PortletAdapter_Title";
		public static final String ActionList_Main_Actions = "ActionList_Main_Actions";	
		public static final String PortletAdapter_BuilderCallEnabled = "PortletAdapter_BuilderCallEnabled";
		public static final String ServiceCall_Type = "ServiceCall_Type";
		public static final String ServiceCall_WSDL_URL = "ServiceCall_WSDL_URL";
		public static final String ServiceCall_WSDL_Refresh = "ServiceCall_WSDL_Refresh";
		public static final String ServiceCall_DoNiceSOAPargs = "ServiceCall_DoNiceSOAPargs";
		public static final String ServiceCall_DoHTTPReplyType = "ServiceCall_DoHTTPReplyType";
		public static final String ServiceCall_DoHTTPargs = "ServiceCall_DoHTTPargs";
		public static final String ServiceCall_DoNiceSOAPMethod = "ServiceCall_DoNiceSOAPMethod";
		public static final String ServiceCall_DoHTTPURL = "ServiceCall_DoHTTPURL";
		public static final String ServiceCall_DoNiceSOAPreplyclass = "ServiceCall_DoNiceSOAPreplyclass";
		public static final String ServiceCall_DoNiceSOAPURL = "ServiceCall_DoNiceSOAPURL";
		public static final String ServiceCall_WSDL_replydesc = "ServiceCall_WSDL_replydesc";
		public static final String ServiceCall_WSDL_MethodDoc = "ServiceCall_WSDL_MethodDoc";
		public static final String ServiceCall_DoNiceSOAPSOAPAction = "ServiceCall_DoNiceSOAPSOAPAction";
		public static final String ServiceCall_DoNiceSOAPLiteralCheckBox = "ServiceCall_DoNiceSOAPLiteralCheckBox";
		public static final String ServiceCall_WSDL_ServiceDoc = "ServiceCall_WSDL_ServiceDoc";
		public static final String ServiceCall_DoHTTPRequestType = "ServiceCall_DoHTTPRequestType";
		public static final String ServiceCall_DoNiceSOAPSchemaNamespace = "ServiceCall_DoNiceSOAPSchemaNamespace";
		public static final String ServiceCall_DoNiceSOAPMethodNamespace = "ServiceCall_DoNiceSOAPMethodNamespace";			
		public static final String ServiceCall_ModelPath = "ServiceCall_ModelPath";
		public static final String ServiceCall_UIState = "ServiceCall_UIState";
		public static final String ConfirmInputs = "ConfirmInputs";
		public static final String FurtherInfoLabel = "FurtherInfoLabel";
		public static final String ServiceCall_argCount = "ServiceCall_argCount";
		public static final String ServiceCall_InputVars = "ServiceCall_InputVars";
		public static final String BackButton_Name = "BackButton_Name";
		public static final String BackButton_BuilderCallEnabled = "BackButton_BuilderCallEnabled";
		public static final String BackButton_Action = "BackButton_Action";
		public static final String BackButton_PageLocation = "BackButton_PageLocation";
		public static final String DataPage_ValidationSuccessAction = "DataPage_ValidationSuccessAction";
				
	}
	
	/**
	 * Looks up each named input once per new builder call and stores it in defs; when
	 * isNewBuilderCall is false nothing is looked up and defs keeps whatever it already held. The
	 * return value is always null.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
	
		if(isNewBuilderCall){
			defs.name = context.findInputDefinition(Constants.Name);
			defs.builderCallComment = context.findInputDefinition(Constants.BuilderCallComment);		
			defs.inputDataPage_BuilderCallEnabled = context.findInputDefinition(Constants.InputDataPage_BuilderCallEnabled);
            defs.inputDataPage_Name = context.findInputDefinition(Constants.InputDataPage_Name);
            defs.pagingButtonsLocation_Page = context.findInputDefinition(Constants.PagingButtonsLocation_Page);
            defs.serviceCall_Name = context.findInputDefinition(Constants.ServiceCall_Name);
            defs.inputPage_Name = context.findInputDefinition(Constants.InputPage_Name);
            defs.serviceCall_ExamineWSDLargval1 = context.findInputDefinition(Constants.ServiceCall_ExamineWSDLargval1);
            defs.button_ActionList_BuilderCallEnabled = context.findInputDefinition(Constants.Button_ActionList_BuilderCallEnabled);
            defs.main_ActionList_Actions = context.findInputDefinition(Constants.Main_ActionList_Actions);
            defs.inputButton_Action = context.findInputDefinition(Constants.InputButton_Action);
            defs.pagingButtons_BuilderCallEnabled = context.findInputDefinition(Constants.PagingButtons_BuilderCallEnabled);
            defs.resultDataPage_PageName = context.findInputDefinition(Constants.ResultDataPage_PageName);
            defs.button_ActionList_Actions = context.findInputDefinition(Constants.Button_ActionList_Actions);
            defs.pagingAssistant_BuilderCallEnabled = context.findInputDefinition(Constants.PagingAssistant_BuilderCallEnabled);
            defs.inputDataPage_TypedVariable = context.findInputDefinition(Constants.InputDataPage_TypedVariable);
            defs.resultDataPage_TypedVariable = context.findInputDefinition(Constants.ResultDataPage_TypedVariable);
            defs.resultDataPage_Name = context.findInputDefinition(Constants.ResultDataPage_Name);
            defs.pagingButtons_AssistantName = context.findInputDefinition(Constants.PagingButtons_AssistantName);
            defs.serviceCall_ExamineWSDLBindings = context.findInputDefinition(Constants.ServiceCall_ExamineWSDLBindings);
            defs.resultPage_Name = context.findInputDefinition(Constants.ResultPage_Name);            
            defs.pagingAssistant_Name = context.findInputDefinition(Constants.PagingAssistant_Name);
            defs.inputDataPage_PageName = context.findInputDefinition(Constants.InputDataPage_PageName);
            defs.inputButton_BuilderCallEnabled = context.findInputDefinition(Constants.InputButton_BuilderCallEnabled);
            defs.inputPage_BuilderCallEnabled = context.findInputDefinition(Constants.InputPage_BuilderCallEnabled);
            defs.inputButton_PageLocation = context.findInputDefinition(Constants.InputButton_PageLocation);
            defs.pagingButtons_Name = context.findInputDefinition(Constants.PagingButtons_Name);
            defs.button_ActionList_Name = context.findInputDefinition(Constants.Button_ActionList_Name);
            defs.portletAdapter_Name = context.findInputDefinition(Constants.PortletAdapter_Name);
            defs.portletAdapter_Title = context.findInputDefinition(Constants.PortletAdapter_Title);
            defs.actionList_Main_Actions = context.findInputDefinition(Constants.ActionList_Main_Actions);
            defs.portletAdapter_BuilderCallEnabled = context.findInputDefinition(Constants.PortletAdapter_BuilderCallEnabled);
            defs.serviceCall_Type = context.findInputDefinition(Constants.ServiceCall_Type);
            defs.serviceCall_WSDL_URL = context.findInputDefinition(Constants.ServiceCall_WSDL_URL);
            defs.serviceCall_WSDL_Refresh = context.findInputDefinition(Constants.ServiceCall_WSDL_Refresh);
            defs.serviceCall_DoNiceSOAPargs = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPargs);
            defs.serviceCall_DoHTTPReplyType = context.findInputDefinition(Constants.ServiceCall_DoHTTPReplyType);
            defs.serviceCall_DoHTTPargs = context.findInputDefinition(Constants.ServiceCall_DoHTTPargs);
            defs.serviceCall_DoNiceSOAPMethod = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPMethod);
            defs.serviceCall_DoHTTPURL = context.findInputDefinition(Constants.ServiceCall_DoHTTPURL);
            defs.serviceCall_DoNiceSOAPreplyclass = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPreplyclass);
            defs.serviceCall_DoNiceSOAPURL = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPURL);
            defs.serviceCall_WSDL_replydesc = context.findInputDefinition(Constants.ServiceCall_WSDL_replydesc);
            defs.serviceCall_WSDL_MethodDoc = context.findInputDefinition(Constants.ServiceCall_WSDL_MethodDoc);
            defs.serviceCall_DoNiceSOAPSOAPAction = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPSOAPAction);
            defs.serviceCall_DoNiceSOAPLiteralCheckBox = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPLiteralCheckBox);
            defs.serviceCall_WSDL_ServiceDoc = context.findInputDefinition(Constants.ServiceCall_WSDL_ServiceDoc);
            defs.serviceCall_DoHTTPRequestType = context.findInputDefinition(Constants.ServiceCall_DoHTTPRequestType);
            defs.serviceCall_DoNiceSOAPSchemaNamespace = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPSchemaNamespace);
            defs.serviceCall_DoNiceSOAPMethodNamespace = context.findInputDefinition(Constants.ServiceCall_DoNiceSOAPMethodNamespace);   
            defs.serviceCall_ModelPath = context.findInputDefinition(Constants.ServiceCall_ModelPath);   
            defs.serviceCall_UIState = context.findInputDefinition(Constants.ServiceCall_UIState); 
            defs.confirmInputs = context.findInputDefinition(Constants.ConfirmInputs);
            defs.furtherInfoLabel = context.findInputDefinition(Constants.FurtherInfoLabel);           
            defs.serviceCall_argCount = context.findInputDefinition(Constants.ServiceCall_argCount);   
            defs.serviceCall_InputVars = context.findInputDefinition(Constants.ServiceCall_InputVars);           
            defs.BackButton_Name = context.findInputDefinition(Constants.BackButton_Name);   
            defs.BackButton_BuilderCallEnabled = context.findInputDefinition(Constants.BackButton_BuilderCallEnabled); 
            defs.BackButton_Action = context.findInputDefinition(Constants.BackButton_Action);
            defs.BackButton_PageLocation = context.findInputDefinition(Constants.BackButton_PageLocation);  
            defs.dataPage_ValidationSuccessAction = context.findInputDefinition(Constants.DataPage_ValidationSuccessAction);
            
		}
		
		return null;
	}

	
	/**
	 * Dispatches on the exact page id text; the ids are compared case-sensitively and a null
	 * pageID throws NullPointerException at the first equals. Only one branch can match a given
	 * id, although the checks are separate ifs.
	 */
	public void pageActivated(String pageID) {
		
		if (pageID.equals("ServiceType")){
			
			// Derives the generated names from Name; for a Name of "Orders" this yields service
			// call "Orders", result page "Orders_ResultPage", result data page
			// "Orders_ResultDataPage" and action list "Orders_ActionList".
			defs.serviceCall_Name.setString(defs.name.getString());
			defs.resultPage_Name.setString(defs.name.getString() + "_ResultPage");
			defs.resultDataPage_Name.setString(defs.name.getString() + "_ResultDataPage");
			defs.button_ActionList_BuilderCallEnabled.setBoolean(true); 
			defs.button_ActionList_Name.setString(defs.name.getString() + "_ActionList");
			// The button action list reads resultPage_Name, so it has to be built after that name
			// is set above.
			defs.button_ActionList_Actions.setXml(setButtonActionList());
			// The typed variable points at the reply variable, for example
			// "Variables/Orders_reply".
			defs.resultDataPage_TypedVariable.setString("Variables/" + defs.name.getString() + "_reply");
			// Copies the result page name so the result data page is bound to the page created for
			// it.
			defs.resultDataPage_PageName.setString(defs.resultPage_Name.getString()); 
			

		}
		
		if(pageID.equals("ServiceInputs")){
		    
		    boolean inputPg = defs.inputPage_BuilderCallEnabled.getBoolean(); // remember what we last set...
		    // The cast requires the context to implement Coordinator; otherwise it throws
		    // ClassCastException.
		    Coordinator coord = (Coordinator) context;
		    coord.processInputChange(defs.serviceCall_WSDL_Refresh);
		    defs.inputPage_BuilderCallEnabled.setBoolean(inputPg); // and set it again as it may have been changed by the call above
		    
		    // hide the input page checkbox if we don't have arguments, otherwise hide the refresh button
		    if(defs.serviceCall_argCount.getString().equals("0")){
		        // The argument count is compared as the exact text "0"; any other text counts as
		        // having arguments.
		        defs.inputPage_BuilderCallEnabled.setVisible(false);
		        // Forcing the checkbox off here makes the test below take the no-input-page path,
		        // even if a value was restored just before.
		        defs.inputPage_BuilderCallEnabled.setBoolean(false);
		        
		        // if no arguments exist for the selected service call operation, disable the back button
		        defs.BackButton_BuilderCallEnabled.setBoolean(false);
		        
		    } else {
		        // With arguments present the checkbox is offered and the refresh input is hidden,
		        // since the operation's arguments are already known.
		        defs.inputPage_BuilderCallEnabled.setVisible(true);
		        defs.serviceCall_WSDL_Refresh.setVisible(false);
		    }
		    
		    // Uses the checkbox value as it stands after the restore and any forced reset above.
		    if(defs.inputPage_BuilderCallEnabled.getBoolean()){  
		        // This list reads inputPage_Name before it is reassigned below, so it may hold a
		        // name from an earlier pass.
		        defs.main_ActionList_Actions.setXml(setMainActionList(true));
		        defs.serviceCall_InputVars.setBoolean(true);
		        defs.inputDataPage_BuilderCallEnabled.setBoolean(true);			
		        // For a Name of "Orders" the input page is "Orders_InputPage", its data page
		        // "Orders_InputDataPage", and the input button action
		        // "Orders_InputPage_NextAction".
		        defs.inputPage_Name.setString(defs.name.getString() + "_InputPage");
		        defs.inputDataPage_Name.setString(defs.name.getString() + "_InputDataPage");
		        defs.inputButton_BuilderCallEnabled.setBoolean(true);
		        defs.inputButton_PageLocation.setString(defs.inputPage_Name.getString());
		        // This action differs from the one set when the checkbox itself changes, which
		        // uses the button action list name instead.
		        defs.inputButton_Action.setString(defs.name.getString() + "_InputPage_NextAction"); 	 
		        // Validation success on the data page runs the action list built on ServiceType,
		        // for example "Orders_ActionList".
		        defs.dataPage_ValidationSuccessAction.setString(defs.name.getString() + "_ActionList");
		        defs.inputDataPage_PageName.setString(defs.inputPage_Name.getString());
		        // The trailing asterisk in the typed variable covers every argument variable, for
		        // example "Variables/Orders_arg*".
		        defs.inputDataPage_TypedVariable.setString("Variables/" + defs.name.getString() + "_arg"+"*");
		        // Rebuilt now that inputPage_Name holds this pass's value, so the main list starts
		        // at the current input page.
		        defs.main_ActionList_Actions.setXml(setMainActionList(true));
		        
                // The back button is placed on the result page named on ServiceType and its action
                // returns to the input page.
                defs.BackButton_BuilderCallEnabled.setBoolean(true);
                defs.BackButton_Name.setString(defs.name.getString() + "_BackButton");
                defs.BackButton_PageLocation.setString(defs.resultPage_Name.getString());
                defs.BackButton_Action.setString(defs.inputPage_Name.getString());
                
		    } else {
		        // Without an input page the main list invokes the service and then shows the
		        // result page directly.
		        defs.main_ActionList_Actions.setXml(setMainActionList(false));
		        
		        // if no input page exists, disable the back button
		        defs.BackButton_BuilderCallEnabled.setBoolean(false);
		        
		        // if no input page exists, clear the validation success action
		        defs.dataPage_ValidationSuccessAction.setString(null);
		        
		    }
		}
		
		// The summary is rebuilt on each activation, so it reflects the latest values.
		if(pageID.equals("Confirm")){
		    populateConfirmInputs();
		}
		
		// Chooses the closing instructions and model comment from two facts: whether an input page
		// was requested and whether the operation has arguments.
		if(pageID.equals("FurtherInfo")){
		    // if an input page has been requested....
			if(defs.inputPage_BuilderCallEnabled.getBoolean()) {
			    // The label text is passed as the "label" argument of the label input.
			    defs.furtherInfoLabel.setArgument("label", "Additional configuration steps are required at the conclusion of this wizard once the model has been created:\n" +
			                                            "\n  1. Open the Service Call builder and click the \"Fetch WSDL\" button." +
			                                            "\n  2. Choose OK to close the Service Call Builder editor." +
			                                            "\n  3. Save the model.");
			    
                // The comment text is selected by key from ServiceCallText.
                defs.builderCallComment.setString(ServiceCallText("argsInputPage"));
                    
                // no input page requested
			} else if(!defs.inputPage_BuilderCallEnabled.getBoolean() && !defs.serviceCall_argCount.getString().equals("0")) {
			    // Arguments exist but no input page: the user must supply argument values by hand,
			    // so the extra step is listed.
			    defs.furtherInfoLabel.setArgument("label", "Additional configuration steps are required at the conclusion of this wizard once the model has been created:" + 
                                                         "\n\n  1. Open the Service Call builder and click the \"Fetch WSDL\" button." +
                                                         "\n  2. In the Request Parameters section, provide values for all of the service call arguments." +
                                                         "\n  3. Choose OK to close the Service Call Builder editor." +
                                                         "\n  4. Save the model.");
			    
                // Without an input page the button action list builder call is turned off.
                defs.button_ActionList_BuilderCallEnabled.setBoolean(false);			        
                defs.builderCallComment.setString(ServiceCallText("argsNoInputPage"));
                
			    // no input page was requested and the selected service call has no arguments
			} else if (!defs.inputPage_BuilderCallEnabled.getBoolean()){
			    defs.furtherInfoLabel.setArgument("label", "Additional configuration steps are required at the conclusion of this wizard once the model has been created:" + 
                                                         "\n\n  1. Open the Service Call builder and click the \"Fetch WSDL\" button." +
                                                         "\n  2. Choose OK to close the Service Call Builder editor." +
                                                         "\n  3. Save the model.");
	             // As in the branch above, the button action list is not generated without an
	             // input page.
	             defs.button_ActionList_BuilderCallEnabled.setBoolean(false);
	             defs.builderCallComment.setString(ServiceCallText("noargs"));
			}
																			
			// Turns off the input button in both no-input-page cases.
			if(!defs.inputPage_BuilderCallEnabled.getBoolean()){
				defs.inputButton_BuilderCallEnabled.setBoolean(false);				
			}									
		}
	}

	/**
	 * Builds an Actions element with two Action children, each holding an ActionName and an empty
	 * ActionType; for a Name of "Orders" the names are "Orders.invoke" and then
	 * "Orders_ResultPage". Order matters, as the service is invoked before its result page is
	 * shown.
	 */
	private IXml setButtonActionList(){
		IXml actions = XmlUtil.create("Actions");
		IXml action = actions.addChildElement("Action");
		action.addChildWithText("ActionName", defs.name.getString() + ".invoke");
		action.addChildElement("ActionType"); 
		actions.addChildElement(action);
		action = actions.addChildElement("Action");
		action.addChildWithText("ActionName", defs.resultPage_Name.getString());
		action.addChildElement("ActionType"); 
		actions.addChildElement(action);	
		return actions;
	}
	
	/**
	 * With an input page the list holds a single action naming that page; without one it holds the
	 * same invoke-then-result-page pair as the button action list, for example "Orders.invoke"
	 * then "Orders_ResultPage".
	 */
	private IXml setMainActionList(boolean inputPage){
		IXml actions = XmlUtil.create("Actions");
		IXml action = actions.addChildElement("Action");
		if(inputPage){
			action.addChildWithText("ActionName", defs.inputPage_Name.getString()); 
			action.addChildElement("ActionType"); 
			actions.addChildElement(action);	
			return actions;
		} else {
			action.addChildWithText("ActionName", defs.name.getString() + ".invoke");
			action.addChildElement("ActionType"); 
			actions.addChildElement(action);
			action = actions.addChildElement("Action");
			action.addChildWithText("ActionName", defs.resultPage_Name.getString());
			action.addChildElement("ActionType"); 
			actions.addChildElement(action);	
			return actions;
		}		
	}

	/**
	 * Handles one changed input, matched by reference identity against the bound definitions. It
	 * returns true for the portlet, Name-with-portlet, type, model path, refresh and operation
	 * cases, and false for the input page checkbox and for any input not matched, including a Name
	 * change while the portlet is off.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		
		// Enabling the portlet names it after Name, for example "Orders_PortletAdapter" with title
		// "Orders Portlet", and shows the title; disabling sets the title to "Empty" and hides it.
		if (changed == defs.portletAdapter_BuilderCallEnabled) {
			if (changed.getBoolean()) {
				defs.portletAdapter_BuilderCallEnabled.setBoolean(true);
				defs.portletAdapter_Name.setString(defs.name.getString() + "_PortletAdapter");
				defs.portletAdapter_Title.setString(defs.name.getString() + " Portlet");
				defs.portletAdapter_Title.setVisible(true);
			} else {
				defs.portletAdapter_BuilderCallEnabled.setBoolean(false);
				defs.portletAdapter_Title.setString("Empty");   
				defs.portletAdapter_Title.setVisible(false);
			}
			return true;
		}
		
		// Validates the new Name and shows any message, but does not return, so the portlet title
		// check below still runs.
		if (changed == defs.name) {
			String message = this.processNameChange(defs.name.getString());
			if(!message.equals("None"))
				context.messageBox(message);
		}
		
		// Keeps the portlet title in step with Name only while the portlet is enabled; the portlet
		// adapter name is not updated here.
		if (changed == defs.name && defs.portletAdapter_BuilderCallEnabled.getBoolean()) {
			defs.portletAdapter_Title.setString(defs.name.getString() + " Portlet");
			return true;
		}
		
		// "LOCAL" shows the model path, hides the WSDL URL, refresh and operation inputs and sets
		// UI state "10"; any other type shows the URL and sets UI state "8". Both branches then
		// hand the refresh input to the coordinator.
		if(changed == defs.serviceCall_Type){
		    if(defs.serviceCall_Type.getString().equals("LOCAL")){
		        defs.serviceCall_ModelPath.setVisible(true);
		        defs.serviceCall_WSDL_Refresh.setVisible(false);
		        defs.serviceCall_WSDL_URL.setVisible(false);
		        defs.serviceCall_ExamineWSDLBindings.setVisible(false);
		        defs.serviceCall_UIState.setString("10");
                Coordinator coord = (Coordinator) context;
                coord.processInputChange(defs.serviceCall_WSDL_Refresh);
		    } else {
		        defs.serviceCall_ModelPath.setVisible(false);
		        defs.serviceCall_WSDL_URL.setVisible(true);
                defs.serviceCall_UIState.setString("8");	
                Coordinator coord = (Coordinator) context;
                coord.processInputChange(defs.serviceCall_WSDL_Refresh);
		    }
		  return true;
		}
		
		// Choosing a local model shows the operation chooser and keeps the WSDL inputs hidden.
		if(changed == defs.serviceCall_ModelPath){
		    defs.serviceCall_ModelPath.setVisible(true);
		    defs.serviceCall_WSDL_URL.setVisible(false);
		    defs.serviceCall_WSDL_Refresh.setVisible(false);
		    defs.serviceCall_ExamineWSDLBindings.setVisible(true);
		    
		    return true;
		}
		
		// A refresh is passed on as a change to the operation input, which is then shown.
		if(changed == defs.serviceCall_WSDL_Refresh){
		    Coordinator coord = (Coordinator) context;
		    coord.processInputChange(defs.serviceCall_ExamineWSDLBindings);
		    defs.serviceCall_ExamineWSDLBindings.setVisible(true);
		    
		return true;   
		}
	
		// When an operation is selected, a count of "0" hides and clears the input page checkbox;
		// otherwise the checkbox is shown and passed to the coordinator as changed so its settings
		// are applied.
		if(changed == defs.serviceCall_ExamineWSDLBindings){
		    
		    if(defs.serviceCall_ExamineWSDLBindings.getString() != null){
		        
		        if(defs.serviceCall_argCount.getString().equals("0")){
		            defs.inputPage_BuilderCallEnabled.setBoolean(false);
		            defs.inputPage_BuilderCallEnabled.setVisible(false);
		        } else {
		            defs.inputPage_BuilderCallEnabled.setVisible(true);
		            Coordinator coord = (Coordinator) context;
		            coord.processInputChange(defs.inputPage_BuilderCallEnabled);		            
		        }
		       }
		    
            // These two are hidden whether or not an operation value is present.
            defs.serviceCall_WSDL_Refresh.setVisible(false);
            defs.serviceCall_InputVars.setVisible(false);

		    return true;
		}
		
		// Turning the checkbox on names the input page, data page and input button after Name and
		// enables the back button; turning it off disables all of them and switches the main list
		// to invoke-then-result.
		if(changed == defs.inputPage_BuilderCallEnabled){	
			if(defs.inputPage_BuilderCallEnabled.getBoolean()){
				defs.serviceCall_InputVars.setBoolean(true);
				defs.inputDataPage_BuilderCallEnabled.setBoolean(true);			
				defs.inputPage_Name.setString(defs.name.getString() + "_InputPage");
				defs.inputDataPage_Name.setString(defs.name.getString() + "_InputDataPage");
				defs.inputButton_BuilderCallEnabled.setBoolean(true);
				defs.inputButton_PageLocation.setString(defs.inputPage_Name.getString());
				// Here the input button runs the button action list, unlike the page-activation
				// path, which uses the "_InputPage_NextAction" name.
				defs.inputButton_Action.setString(defs.button_ActionList_Name.getString());
				defs.inputDataPage_PageName.setString(defs.inputPage_Name.getString());
				defs.inputDataPage_TypedVariable.setString("Variables/" + defs.name.getString() + "_arg"+"*");
				// Built after inputPage_Name is set above, so the single action names the current
				// input page.
				defs.main_ActionList_Actions.setXml(setMainActionList(true));
				
				// an input page is to be created, so enable and configure the back button
	            defs.BackButton_BuilderCallEnabled.setBoolean(true);
	            // The back button sits on the result page and returns to the input page, for
	            // example "Orders_BackButton" on "Orders_ResultPage".
	            defs.BackButton_Name.setString(defs.name.getString() + "_BackButton");
	            defs.BackButton_PageLocation.setString(defs.resultPage_Name.getString());
	            defs.BackButton_Action.setString(defs.inputPage_Name.getString());
			} else {
				// Clears every input-page setting, including the input variables flag used by the
				// service call.
				defs.serviceCall_InputVars.setBoolean(false);
				defs.inputDataPage_BuilderCallEnabled.setBoolean(false);
				defs.inputPage_BuilderCallEnabled.setBoolean(false);
				defs.inputButton_BuilderCallEnabled.setBoolean(false);
				defs.main_ActionList_Actions.setXml(setMainActionList(false));
				
				// disable the back button if user selects NO input page
	 			defs.BackButton_BuilderCallEnabled.setBoolean(false); 
			}
		
			// This branch returns false even though it applied the change.
			return false;
			
		}
        
		// Unmatched inputs, and a Name change while the portlet is off, end here.
		return false;
	}


    /**
     * Builds a "top" element of name/value pairs in display order for the confirmation page. Only
     * a type of exactly "WSDL" lists the WSDL URL; any other type lists the local model path
     * instead.
     */
    private void populateConfirmInputs() {
		IXml top = XmlUtil.create("top");
		addInput(top, "Builder Call Name Prefix", defs.name.getString());
        addInput(top, "Portlet Enabled", defs.portletAdapter_BuilderCallEnabled.getString());
        addInput(top, "Service Call Type", defs.serviceCall_Type.getString());
        if(defs.serviceCall_Type.getString().equals("WSDL")){
	        addInput(top, "WSDL URL", defs.serviceCall_WSDL_URL.getString());
        } else {
        	addInput(top, "Local Model", defs.serviceCall_ModelPath.getString());	
        }
        addInput(top, "Operation", defs.serviceCall_ExamineWSDLBindings.getString());
        addInput(top, "Create Input Page", defs.inputPage_BuilderCallEnabled.getString()); 
		defs.confirmInputs.setXml(top);		
	}
	
    /**
     * Appends one input element with name and value children to top and returns the same top
     * element.
     */
    private IXml addInput(IXml top, String name, String value) {
		IXml input = top.addChildElement("input");
		input.addChildWithText("name", name);
		input.addChildWithText("value", value);				
		return top;
	}
    
	/**
	 * Checks Name character by character. The identifier-part test runs first, so "My Orders"
	 * fails at the space with the class-name message, while "9Orders" passes that test at the
	 * digit but fails the start test and gets the number message. An empty Name skips the loop and
	 * yields "None", the value callers treat as valid. The inName parameter is not read; the
	 * current Name input is.
	 */
	private String processNameChange(String inName) {
        for (int i = 0; i < defs.name.getString().length(); i++) {
            if (!Character.isJavaIdentifierPart(defs.name.getString().charAt(i)))
                return "Name must contain valid Java\u2122 class name.";
            if (i == 0 && !Character.isJavaIdentifierStart(defs.name.getString().charAt(i)))
                return "Name must not begin with a number.";
        }
        // "None" is a sentinel that processInputChange compares against before showing a message.
        return "None";
    }


	/**
	 * Does nothing on termination.
	 */
	public void terminate(){

	}

    /**
     * Returns the model description for one of the keys "noargs", "argsInputPage" or
     * "argsNoInputPage", each followed by the shared extension-point text; any other key returns
     * an empty string.
     */
    private String ServiceCallText(String type){
        
        // Shared closing text appended to each of the three descriptions.
        String EndText = "Some possible extension points for this model include:" +
        "\n\n  * Add a Data Column Modifier Builder call for any repeated data structures" +
        "\n    returned by the service call. Among other things, this builder enables" +
        "\n    you to reorder the appearance of elements, add sorting, enable paging behavior," +
        "\n    or hide elements from view.\n" +
        "\n  * Refine the application look and feel by substituting imported HTML or JSP pages" +
        "\n    for the default pages using Imported Page Builder calls in the model.\n" +
        "\n  * Integrate data from other service calls into the application by adding" +
        "\n    additional Service Call Builders to the model.\n" +
        "\n  * Enable integration to data from other legacy systems to extend the power of" +
        "\n    your application." +
        "\n" +
        "\n    For example, work with data from Relational Databases, SAP, Domino, and/or PeopleSoft" +
        "\n    in your application, increasing its value by expanding integration into multiple data" +
        "\n    silos. Add SQL Call, SAP View & Form, Domino View & Form, or PeopleSoft View & Form" +
        "\n    builders to accomplish this work. Use New > IBM Model integration type capabilities" +
        "\n    if available.\n" +
        "\n  * If building WebSphere Portlets, consider enabling Click-to-Action capabilities" +
        "\n    between your application and others in the Portal.\n" +
        "\n  * Localize your application by either profile-enabling imported pages in your model" +
        "\n    or enabling locale-driven resource bundles in the Label Translation Settings of your" +
        "\n    Data Page Builder call editors.";
        
        // Used when no input page was requested and the operation has no arguments.
        if(type.equals("noargs")){                                            
         return  "This model is the result of creating a Service Call data integration model. The application creates a main page from the reply of a WSDL-defined or Local Service Call.\n" + 
        "\n" + 
        "The model entry point is an Action List called \"main\" that invokes the service call and calls the main page where its data is displayed. The Service Call invocation method is created by a Service Call builder call, which also specifies the service WSDL URL or web service-enabled model, as well as the service call operation to execute. The main data display page is constructed by a Data Page Builder, which wires data to pages and enables presentation manipulation through the IBM Page Automation framework.\n" +
        "\n" +
        EndText;
        } else if (type.equals("argsInputPage")) {
         // Used when an input page was requested; it describes the input page flow and the
         // generated argument variables.
         return "This model is the result of creating a Service Call data integration model. The application creates a main page from the reply of a WSDL-defined or Local Service Call as well as an input page based on the services input requirements.\n" +
        "\n" +
        "The model entry point is an Action List called \"main\" that calls the input page which collects argument values for the service call operation from the user at runtime. When the user submits the input page, the service call is invoked and its data is displayed on the main page. The Service Call invocation method is created by a Service Call builder call, which also specifies the service WSDL URL or web service-enabled model and the service call operation to execute. Moreover, the Builder call generates variables to contain the service call arguments. Input form and data display pages are constructed by Data Page Builders, which wire data to pages and enable presentation manipulation through the IBM Page Automation framework.\n" +
        "\n" +
        EndText;
        } else if (type.equals("argsNoInputPage"))  {
         // Used when the operation has arguments but no input page was requested.
         return "This model is the result of creating a Service Call data integration model. The application creates a main page from the reply of a WSDL-defined or Local Service Call.\n" +
        "\n" +
        "The model entry point is an Action List called \"main\" that invokes the service call and calls the main page where its data is displayed. The Service Call invocation method is created by a Service Call builder call, which also specifies the service WSDL URL or web service-enabled model, as well as the service call operation to execute. The builder call also lists the arguments required by the selected service call operation. The main data display page is constructed by a Data Page Builder, which wires data to pages and enables presentation manipulation through the IBM Page Automation framework.\n" +
        "\n" +
        EndText;
        } else {
            // Any unrecognised key yields an empty string.
            return "";
        }
    }
	
	
	/**
	 * One field per Constants entry, each set from the lookup of that name in initializeInputs;
	 * being a static nested class, it holds no reference to the coordinator.
	 */
	static class InputDefinitions {
            
		DynamicBuilderInputDefinition name;
        DynamicBuilderInputDefinition builderCallComment;
        DynamicBuilderInputDefinition inputDataPage_BuilderCallEnabled;
        DynamicBuilderInputDefinition inputDataPage_Name;
        DynamicBuilderInputDefinition pagingButtonsLocation_Page;
        DynamicBuilderInputDefinition serviceCall_Name;
        DynamicBuilderInputDefinition inputPage_Name;
        DynamicBuilderInputDefinition serviceCall_ExamineWSDLargval1;
        DynamicBuilderInputDefinition button_ActionList_BuilderCallEnabled;
        DynamicBuilderInputDefinition main_ActionList_Actions;
        DynamicBuilderInputDefinition inputButton_Action;
        DynamicBuilderInputDefinition pagingButtons_BuilderCallEnabled;
        DynamicBuilderInputDefinition resultDataPage_PageName;
        DynamicBuilderInputDefinition button_ActionList_Actions;
        DynamicBuilderInputDefinition pagingAssistant_BuilderCallEnabled;
        DynamicBuilderInputDefinition inputDataPage_TypedVariable;
        DynamicBuilderInputDefinition resultDataPage_TypedVariable;
        DynamicBuilderInputDefinition resultDataPage_Name;
        DynamicBuilderInputDefinition pagingButtons_AssistantName;
        DynamicBuilderInputDefinition serviceCall_ExamineWSDLBindings;
        DynamicBuilderInputDefinition resultPage_Name;
        DynamicBuilderInputDefinition pagingAssistant_Name;
        DynamicBuilderInputDefinition inputDataPage_PageName;
        DynamicBuilderInputDefinition inputButton_BuilderCallEnabled;
        DynamicBuilderInputDefinition inputPage_BuilderCallEnabled;
        DynamicBuilderInputDefinition inputButton_PageLocation;
        DynamicBuilderInputDefinition pagingButtons_Name;
        DynamicBuilderInputDefinition button_ActionList_Name;
        DynamicBuilderInputDefinition portletAdapter_Name;
        DynamicBuilderInputDefinition portletAdapter_Title;
        DynamicBuilderInputDefinition actionList_Main_Actions;
        DynamicBuilderInputDefinition portletAdapter_BuilderCallEnabled;
        DynamicBuilderInputDefinition serviceCall_Type;
        DynamicBuilderInputDefinition serviceCall_WSDL_URL;
        DynamicBuilderInputDefinition serviceCall_WSDL_Refresh;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPargs;
        DynamicBuilderInputDefinition serviceCall_DoHTTPReplyType;
        DynamicBuilderInputDefinition serviceCall_DoHTTPargs;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPMethod;
        DynamicBuilderInputDefinition serviceCall_DoHTTPURL;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPreplyclass;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPURL;
        DynamicBuilderInputDefinition serviceCall_WSDL_replydesc;
        DynamicBuilderInputDefinition serviceCall_WSDL_MethodDoc;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPSOAPAction;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPLiteralCheckBox;
        DynamicBuilderInputDefinition serviceCall_WSDL_ServiceDoc;
        DynamicBuilderInputDefinition serviceCall_DoHTTPRequestType;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPSchemaNamespace;
        DynamicBuilderInputDefinition serviceCall_DoNiceSOAPMethodNamespace;
        DynamicBuilderInputDefinition serviceCall_ModelPath;
        DynamicBuilderInputDefinition serviceCall_UIState;
        DynamicBuilderInputDefinition confirmInputs;
        DynamicBuilderInputDefinition furtherInfoLabel;
        DynamicBuilderInputDefinition serviceCall_argCount;
        DynamicBuilderInputDefinition serviceCall_InputVars;
        DynamicBuilderInputDefinition BackButton_Name;
        DynamicBuilderInputDefinition BackButton_BuilderCallEnabled;
        DynamicBuilderInputDefinition BackButton_Action;
        DynamicBuilderInputDefinition BackButton_PageLocation;
        DynamicBuilderInputDefinition dataPage_ValidationSuccessAction;
	}
	
	
}
