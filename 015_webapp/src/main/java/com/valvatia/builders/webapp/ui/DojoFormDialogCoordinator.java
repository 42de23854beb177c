/*
 * Shows and hides the inputs of a form dialog builder depending on whether ButtonOrLink is set to
 * Action. initializeInputs looks up the inputs, records the current visibility of the inner action
 * inputs and then calls showHide. processInputChange reruns showHide only when ButtonOrLink
 * changes. In Action mode, showHide hides PageLocation, ButtonLinkText and the inner action inputs
 * and shows TargetPage and TargetAction; when that mode is left, the remembered PageLocation value
 * and inner action visibility are put back. pageLocationTemp, actionItems and actionHidden carry
 * that remembered state between calls, so it lasts only as long as this instance.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class DojoFormDialogCoordinator extends WebAppBaseCoordinator {
	private InputDefinitions defs = new InputDefinitions();
	/**
	 * One entry per name in ActionVisibility.actionInputs, each starting as not visible until
	 * initializeInputs or showHide records the real visibility.
	 */
	private ActionVisibility[] actionItems = ActionVisibility.buildActionStatus();
	/**
	 * Holds the PageLocation value that Action mode cleared, so switching back to another mode can
	 * restore it; it is not reset after restoring.
	 */
	private Object pageLocationTemp = null;
	/**
	 * True while Action mode has hidden the inner action inputs, so their remembered visibility
	 * is not overwritten with the hidden state.
	 */
	private boolean actionHidden = false;

	public String initializeInputs(boolean actionChanged) {
		defs.name = context.findInputDefinition("Name");
		defs.pageLocation = context.findInputDefinition("PageLocation");
		defs.buttonOrLink = context.findInputDefinition("ButtonOrLink");
		defs.buttonLinkText = context.findInputDefinition("ButtonLinkText");
		defs.innerAction = context.findInputDefinition("InnerAction");
		defs.innerActionType = context.findInputDefinition("InnerActionType");
		defs.innerActionTypeUI = context.findInputDefinition("InnerActionTypeUI");
		defs.page = context.findInputDefinition("Page");
		defs.oKButtonText = context.findInputDefinition("OKButtonText");
		defs.cancelButtonText = context.findInputDefinition("CancelButtonText");
		defs.submitAction = context.findInputDefinition("SubmitAction");
		defs.targetPage = context.findInputDefinition("TargetPage");
		defs.targetAction = context.findInputDefinition("TargetAction");
		// Snapshots each inner action input's visibility unless Action mode has already hidden
		// them, in which case the earlier snapshot is kept; every name in actionItems must resolve
		// to an input, because isVisible is called on the result directly.
		for(int i = 0; i < actionItems.length; i++){
			ActionVisibility curr = actionItems[i];
			if(!actionHidden){
				curr.visible = context.findInputDefinition(curr.inputName).isVisible();
			}
		}
		// When the action has changed, the inner action type is reset to link and its UI type to
		// MODEL_LINK before visibility is applied.
		if(actionChanged){
			defs.innerActionType.setString("link");
			defs.innerActionTypeUI.setString("MODEL_LINK");
		}
		showHide();
        return null;
	}

	/**
	 * Handles only ButtonOrLink, returning true; any other input returns false and leaves
	 * visibility unchanged.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition which) {
		if (which == defs.buttonOrLink) {
			showHide();
		} else {
		    return false;
		}
		return true;
	}
	
	private void showHide() {
		String buttonOrLink = defs.buttonOrLink.getString();
		boolean link = true;
		// Only the exact value Action selects action mode; any other value counts as link mode.
		if (StringUtil.equals(buttonOrLink, "Action")) {
			link = false;
		}
		defs.targetPage.setVisible(!link);
		defs.targetAction.setVisible(!link);
		defs.pageLocation.setVisible(link);
		defs.buttonLinkText.setVisible(link);
		if(!link){
			// Only a non-null value is stashed, so a second pass in Action mode, when the input is
			// already cleared, does not wipe the saved value.
			if(defs.pageLocation.getObject() != null){
				pageLocationTemp  = defs.pageLocation.getObject();
			}
			defs.pageLocation.setObject(null);
		}else{
			if(pageLocationTemp != null){
				defs.pageLocation.setObject(pageLocationTemp);
			}
		}
		for(int i = 0; i < actionItems.length; i++){
			ActionVisibility curr = actionItems[i];
			DynamicBuilderInputDefinition ruleLocal = context.findInputDefinition(curr.inputName);
			// The snapshot must be taken before hiding, or the remembered state would always be
			// false. Example: InnerAction is shown; switching to Action records true and hides it;
			// a repeat Action pass skips the snapshot; switching back shows it again.
			if(!link){
				if(!actionHidden){
					curr.visible = ruleLocal.isVisible();
				}
				ruleLocal.setVisible(link);
			}else{
				ruleLocal.setVisible(curr.visible);
			}
		}
		// Set last so that the loop above can tell whether this pass is the first one in Action
		// mode.
		actionHidden = !link;
	}

	public void terminate() {
        // Nothing to do
	}
    
	static class InputDefinitions {
		com.valvatia.generation.DynamicBuilderInputDefinition name;
		com.valvatia.generation.DynamicBuilderInputDefinition pageLocation;
		com.valvatia.generation.DynamicBuilderInputDefinition buttonOrLink;
		com.valvatia.generation.DynamicBuilderInputDefinition buttonLinkText;
		com.valvatia.generation.DynamicBuilderInputDefinition innerActionType;
		com.valvatia.generation.DynamicBuilderInputDefinition innerActionTypeUI;
		com.valvatia.generation.DynamicBuilderInputDefinition innerAction;
		com.valvatia.generation.DynamicBuilderInputDefinition page;
		com.valvatia.generation.DynamicBuilderInputDefinition oKButtonText;
		com.valvatia.generation.DynamicBuilderInputDefinition cancelButtonText;
		com.valvatia.generation.DynamicBuilderInputDefinition submitAction;
		com.valvatia.generation.DynamicBuilderInputDefinition targetPage;
		com.valvatia.generation.DynamicBuilderInputDefinition targetAction;
	}

	//This is the source array for all the possible inputs to be shown/hidden. Inputs not referenced here will remain constant.
	private static class ActionVisibility {
		/**
		 * Names of the inner action inputs whose visibility Action mode hides and later restores.
		 */
		private static final String[] actionInputs = {"InnerActionTypeUI", "InnerActionType", "InnerAction", "InnerIsModelAction", "InnerActionURL", "InnerScript", "InnerInputMappings", "InnerEarlyArgumentEvaluation"};
		String inputName = null;
		/**
		 * Last visibility recorded while the input was not hidden by Action mode; restored when
		 * that mode is left.
		 */
		boolean visible = true;
		public ActionVisibility(String	name, boolean visible){
			inputName = name;
			this.visible = visible;
		}
		
		/**
		 * Builds one entry per name, all starting with visible false.
		 */
		public static ActionVisibility[] buildActionStatus(){
			ActionVisibility[] ret = new ActionVisibility[actionInputs.length];
			for(int i = 0; i < actionInputs.length; i++){
				String currName = actionInputs[i];
				ret[i] = new ActionVisibility(currName, false);
			}
			return ret;
		}
	}
}
