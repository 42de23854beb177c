/*
 * Drives which of a transition builder's editor inputs are visible, and what values they hold,
 * from the current TriggerType and TransitionType values. On initialization and on each input
 * change, setVisibility first hides every trigger-specific and transition-specific group, then
 * shows the group that matches the current values and adds an error message to the builder call
 * for any value it does not recognise. For the UserAction and Event triggers, it copies another
 * builder's input definitions into this context and records the names it added in genericInputs so
 * they can be removed later. It also creates that builder's coordinator, and ActionTypeUI changes
 * are forwarded to it. A separate ActionListCoordinator receives ActionList changes, and the field
 * changed holds the input being processed only while processInputChange runs.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.basicstatemachine.ProcessManager;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TransitionCoordinator extends WebAppBaseCoordinator
{

	/**
	 * Holds the coordinator of the builder whose inputs initGenericBuilder copied in. It is
	 * replaced on every such call and is null when that builder names no coordinator class.
	 */
	protected  WebAppBaseCoordinator coordinator = null;
	/**
	 * Recreated by initActionlistCoordinator on every initializeInputs call, and receives
	 * ActionList changes.
	 */
	WebAppBaseCoordinator actionlistCoordinator = null;
	/**
	 * Holds the names of input definitions this coordinator added to the context, not those that
	 * already existed and were only updated. hideGenericInputs removes the inputs and their names
	 * again.
	 */
	private Vector genericInputs = new Vector();
	/**
	 * Set at the start of processInputChange and reset to null at its end, so it is null during
	 * initializeInputs, which lets hideGenericInputs always run there.
	 */
	DynamicBuilderInputDefinition changed = null;

    private final boolean isDebug = false;

	/**
	 * Builds the action list coordinator, applies visibility (which may copy in generic inputs and
	 * create the sub-coordinator), then runs the base initialization. It always returns null.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {

		initActionlistCoordinator();

		setVisibility(isNewBuilderCall);

		super.initializeInputs(isNewBuilderCall);
		return null;
	}

	/**
	 * Returns false only for a null input. Every other change is forwarded where relevant and then
	 * causes a full visibility pass.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		debug("\n\n\n\n\n\n\n\n\nEnter TransitionCoordinator initializeInputs");
		this.changed = changed;
		if (changed == null)
			return false;

		 if (changed.getName().equals("ActionTypeUI")) {
			if(coordinator != null) {
				coordinator.processInputChange(changed);
			}
		}

		if (changed.getName().equals("ActionList")) {
			if(actionlistCoordinator != null) {
				actionlistCoordinator.processInputChange(changed);
			}
		}

		// A SubordinateBuilderID change means a different builder's inputs get loaded, so the pass
		// is treated as a new builder call, and that flag reaches the sub-coordinator's
		// initializeInputs.
		if (changed.getName().equals("SubordinateBuilderID")) {
			setVisibility(true);
		} else {
			setVisibility(false);
		}
		// Cleared so that later initializeInputs calls see no pending change.
		this.changed = null;
		return true;
	}

	protected void setVisibility(boolean isNewBuilderCall) {
		// Everything is hidden first so only the groups matching the current values end up
		// visible. The hide calls for the user action and event groups also remove copied inputs
		// whenever hideGenericInputs permits.
		hideAll(isNewBuilderCall);

		/*
		 * gather info from various inputs
		 */
		WebApp webApp = getWebApp();

		// Name is read only to identify the builder in error messages.
		DynamicBuilderInputDefinition def = context.findInputDefinition("Name");
		String buildername = def.getString();

		// The trigger branch must run before the transition branch, because setTransToStepVisible
		// forwards the Action input to the coordinator that the UserAction branch has just
		// created.
		String triggertype = getTriggerType();
		if ("UserAction".equals(triggertype)) {
			setUserActionVisible(true, isNewBuilderCall);
		} else if ("Event".equals(triggertype)) {
			setEventVisible(true, isNewBuilderCall);
		} else if ("DirectCall".equals(triggertype)) {
			setDirectCallVisible(true, isNewBuilderCall);
		} else {
			context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, UIRes.res("TransitionCoordinator.Wrong_trigger_type_in_Transition_builder__7") + buildername);
		}

		String transitiontype = getTransitionType();
		if ("Step".equals(transitiontype)) {
			DynamicBuilderInputDefinition todef = context.findInputDefinition("ToStep");
			// The ToStep choice list is refilled with the web app's current steps on every pass.
			todef.setArgument("ListDataObject", ProcessManager.getSteps(webApp));
			setTransToStepVisible(true);
		} else if ("ActionList".equals(transitiontype)) {
			setTransActionListVisible(true);
		} else {
			context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR, UIRes.res("TransitionCoordinator.Wrong_transistion_type_in_Transition_builder__11") + buildername);
		}
	}

	protected void hideAll(boolean isNewBuilderCall) {
		setUserActionVisible(false, isNewBuilderCall);
		setEventVisible(false, isNewBuilderCall);
		setDirectCallVisible(false, isNewBuilderCall);
		setTransToStepVisible(false);
		setTransActionListVisible(false);
	}

	/**
	 * PageLocation and SubordinateBuilderID are shown and hidden together. When visible, the
	 * inputs of the builder named by SubordinateBuilderID are loaded after that input, and Action
	 * is computed and then hidden because its value is derived.
	 */
	private void setUserActionVisible(boolean visible, boolean isNewBuilderCall) {

		DynamicBuilderInputDefinition def = context.findInputDefinition("PageLocation");
		def.setVisible(visible);

		def = context.findInputDefinition("SubordinateBuilderID");
		def.setVisible(visible);

		String previousDef;
		String builderID;

		// Copied inputs are removed before reloading, so switching the subordinate builder leaves
		// none of the previous builder's inputs behind.
		hideGenericInputs();

		if (visible) {
			def = context.findInputDefinition("SubordinateBuilderID");
			builderID = def.getString();
			previousDef = "SubordinateBuilderID";

			initGenericBuilder(builderID, previousDef, isNewBuilderCall);

			restrictActionType();
			setUserActionValue();
			hideUserAction();
		}
	}

	/**
	 * Removes copied inputs only during initialization or after a SubordinateBuilderID or
	 * TriggerType change. Editing any other input keeps them, so they are not dropped and added
	 * again.
	 */
	private void hideGenericInputs() {
		if (changed == null)
			{ /* allow continue processing */ }
		else if (changed.getName().equals("SubordinateBuilderID"))
			{ /* allow do processing */ }
		else if (changed.getName().equals("TriggerType"))
			{ /* allow do processing */ }
		else
			return;  /* return immediately */

		DynamicBuilderInputDefinition input;
		String name;
		int index = 0;
		// After a removal the same index is checked again. The name has also left genericInputs,
		// so if the entry is still there the next pass moves on.
		while (index < builderInputDefs.size())
		{
			input = builderInputDefs.get( index );
			name = input.getName();
			if (genericInputs.contains(name)) {
				context.removeInputDefinition(name);
				genericInputs.remove(name);
			} else
				index++;
		}
	}


	 /**
	  * Copies the given builder's input definitions into this context, then replaces coordinator
	  * with an instance of that builder's coordinator class, bound to this context. An input that
	  * already exists keeps its value and takes only visibility and arguments from the source,
	  * while a missing input is added and recorded in genericInputs.
	  */
	 private String initGenericBuilder(String builderID, String previousDef, boolean isNewBuilderCall) {
		if (builderID != null)
			builderID = builderID.trim();


		debug("!!! init");

		DynamicBuilderInputDefinition input;

		// The builder-call housekeeping inputs stay hidden while another builder's inputs are
		// shown.
		input = context.findInputDefinition("BuilderCallEnabled");
		input.setVisible(false);
		input = context.findInputDefinition("BuilderCallCategory");
		input.setVisible(false);
		input = context.findInputDefinition("BuilderCallComment");
		input.setVisible(false);

		DynamicBuilderInputDefinition def;
		DynamicBuilderInputDefinition newdef;

		debug(">>> builderID = " + builderID);
		BuilderDef builderDef = BuilderManager.getManager().getBuilderDef(builderID);
		List defs = builderDef.getInputDefinitons();
		for (int i = 0; i < defs.size(); i++) {
			def = (DynamicBuilderInputDefinition)defs.get(i);
			newdef = context.findInputDefinition(def.getName());

			debug("*** looking for input " + def.getName());

			if (newdef != null) {
				newdef.setVisible(def.isVisible());
				Map map = def.getArguments();
				for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
					Object key = it.next();
					Object value = map.get(key);
					newdef.setArgument((String)key, value);
				}
				debug("### found");
			} else {
				debug("### add");
				newdef = context.addInputDefinition(def.getName(), def.getPrompt(), def.getHelpText(),def.getType(), def.getProfileType(), previousDef);
				Map map = def.getArguments();
				for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
					Object key = it.next();
					Object value = map.get(key);
					newdef.setArgument((String)key, value);
				}
				String string = def.getString();
				if (string != null)
					newdef.setString(string);

				// Moves the insertion point so copied inputs keep their source order; for example,
				// source inputs A then B with previousDef "TriggerType" give TriggerType, A, B.
				previousDef = def.getName();
				genericInputs.add(def.getName());

				newdef.setVisible(def.isVisible());
				newdef.setGroupID(def.getGroupID());
				newdef.setEditorClassName(def.getEditorClassName(), false);

				newdef.setVisible(def.isVisible());

				// If reading or setting the profile entry throws, the input is left without a
				// profile entry.
				try {
					String entry = def.getProfileEntry();
					if (entry != null && entry.length() > 0)
						newdef.setProfileEntry(entry);
				} catch (Exception e) {
					// ignored
				}

				Map map2 = def.getArguments();
				for (Iterator it2 = map2.entrySet().iterator(); it2.hasNext(); ) {
					Map.Entry entry = (Map.Entry)it2.next();
					newdef.setArgument((String)entry.getKey(), entry.getValue());
				}

			}

		}

		String coordinatorClass = builderDef.getCoordinatorClassName();
		debug("coordinatorClass = " + coordinatorClass);

		// The coordinator is replaced when a class name is given. Otherwise this builder has no
		// coordinator.
		if (coordinatorClass != null && coordinatorClass.length() > 0) {
			coordinator =
				(WebAppBaseCoordinator)DynamicClassLoader.getClassInstance(coordinatorClass);
		} else {
			coordinator = null;
		}

		if (coordinator != null) {
			// The sub-coordinator shares this context and input list, so its visibility and value
			// changes act on the same inputs.
			coordinator.setContext(context, builderInputDefs);
			coordinator.initializeInputs(isNewBuilderCall);
		} else {
			debug("coordinator is null");
		}

		debug("!!! end");

		return null;
	}

	/**
	 * Action is derived by setUserActionValue, so it is hidden from the user.
	 */
	private void hideUserAction() {
		DynamicBuilderInputDefinition input = context.findInputDefinition("Action");
		if (input != null) {
			input.setVisible(false);
		}
	}

	private void hideEventAction() {
		DynamicBuilderInputDefinition input = context.findInputDefinition("ActionName");
		if (input != null) {
			input.setVisible(false);
		}
	}



	/**
	 * The Event trigger always loads EventHandlerBuilder inputs, placed after TriggerType, then
	 * writes and hides ActionName.
	 */
	private void setEventVisible(boolean visible, boolean isNewBuilderCall) {

		String previousDef;
		String builderID;
		hideGenericInputs();
		if (visible) {
			builderID = "com.valvatia.builders.webapp.EventHandlerBuilder";
			previousDef = "TriggerType";
			initGenericBuilder(builderID, previousDef, isNewBuilderCall);
			setEventActionValue();
			hideEventAction();
		}
	}

	/**
	 * The direct-call trigger has no inputs of its own here; when it is visible, only the Action
	 * value is written.
	 */
	private void setDirectCallVisible(boolean visible, boolean isNewBuilderCall) {
		if (visible) {
			setDirectCallValue();
		}
	}

	private void setTransToStepVisible(boolean visible) {

		DynamicBuilderInputDefinition input = context.findInputDefinition("ToStep");
		input.setVisible(visible);

		// InputMappings and EarlyArgumentEvaluation are shown only for UserAction triggers that go
		// to a step.
		if ("UserAction".equals(getTriggerType()) && visible) {
			input = context.findInputDefinition("InputMappings");
			if (input != null)
				input.setVisible(true);

			input = context.findInputDefinition("EarlyArgumentEvaluation");
			if (input != null)
				input.setVisible(true);
		}

		// When ToStep itself changed, the Action input, already rewritten earlier in this pass, is
		// passed to the sub-coordinator so it reacts to the new target.
		if (visible && changed != null) {
			if (changed.getName().equals("ToStep")) {
				if (getTriggerType().equals("UserAction")) {
					if (coordinator != null) {
						DynamicBuilderInputDefinition def = context.findInputDefinition("Action");
						coordinator.processInputChange(def);
					}
				}
			}
		}
	}

	/**
	 * For action-list transitions, InputMappings and EarlyArgumentEvaluation are always hidden,
	 * whatever the trigger.
	 */
	private void setTransActionListVisible(boolean visible) {

		DynamicBuilderInputDefinition input = context.findInputDefinition("ActionList");
		input.setVisible(visible);

		input = context.findInputDefinition("InputMappings");
		if (input != null)
			input.setVisible(false);

		input = context.findInputDefinition("EarlyArgumentEvaluation");
		if (input != null)
			input.setVisible(false);
	}

	/**
	 * Derives the action name; for example, Step with ToStep "Review" gives "GoToReview", and
	 * ActionList with Name "approve" gives "approveTransActionList". Any other type adds an error
	 * and returns null.
	 */
	private String getActionValue() {
		String action = null;
		String transitiontype = getTransitionType();
		if ("Step".equals(transitiontype)) {
			DynamicBuilderInputDefinition todef	=	context.findInputDefinition("ToStep");
			String toStep = todef.getString();
			action = "GoTo" + toStep;
		} else if ("ActionList".equals(transitiontype)) {
			DynamicBuilderInputDefinition namedef =	context.findInputDefinition("Name");
			String name = namedef.getString();
			action = name  + "TransActionList";
		} else {
			context.getBuilderCall().addMessage(BuilderCall.SEVERITY_ERROR,
				UIRes.res("TransitionCoordinator.Builder_Input_TransitionType_has_illegal_value___38")
				+ transitiontype);
		}

		return action;
	}

	private void setUserActionValue() {
		String action = getActionValue();
		DynamicBuilderInputDefinition def = context.findInputDefinition("Action");
		def.setString(action);
	}

	private void setEventActionValue() {
		String action = getActionValue();
		context.findInputDefinition("ActionName").setString(action);
	}

	private void setDirectCallValue() {
		String action = getActionValue();
		context.findInputDefinition("Action").setString(action);
	}

	private void restrictActionType() {
		// Limits ActionTypeUI to the two list values, with their labels taken from a resource
		// string.
		String modelFormLabel = UIRes.res("TransitionCoordinator.Submit_form_and_invoke_action,Link_to_an_action_42");
		DynamicBuilderInputDefinition actiontypeUI = context.findInputDefinition("ActionTypeUI");
		actiontypeUI.setArgument("ListData", "MODEL_FORM,MODEL_LINK");
		actiontypeUI.setArgument("ListLabels", modelFormLabel);
	}

	/**
	 * Creates a fresh coordinator on every call, binds it to this context and initializes it as an
	 * existing builder call.
	 */
	private void initActionlistCoordinator() {
		actionlistCoordinator = new ActionListCoordinator("ActionList", "_Warnings");
		if (actionlistCoordinator != null) {
			actionlistCoordinator.setContext(context, builderInputDefs);
			actionlistCoordinator.initializeInputs(false/*isNewBuilderCall*/);
		}
	}

	private String[] getMethodArgumentTypes(String methodName) {
		WebApp			wa	=	getWebApp();

		MethodInfoHelper helper = new MethodInfoHelper (wa, methodName);
		String[] types = helper.getArgumentTypes();
		// Returns an empty array when no types are reported, so callers always get a length.
		if (types == null)
			return new String[0];
		else
			return types;
	}

	/**
	 * This method ensures that the EarlyArgumentEvaluation input is shown only when it is applicable.
	 * If it is not visible, it will be set to true.
	 * @param actionName Name of the action.
	 */
	protected void setEvalTypeVisibility(String actionName) {
		// If the argument count cannot be determined, nArgs stays 0, which hides
		// EarlyArgumentEvaluation and forces it to true. A method with 2 arguments keeps the input
		// visible with its current value.
		int nArgs = 0;
		try {
			nArgs = getMethodArgumentCount(actionName);
		} catch (Exception e) {
		}

		DynamicBuilderInputDefinition def = context.findInputDefinition("EarlyArgumentEvaluation");
		boolean doEarlyEvaluation;
		if (nArgs != 0) {
			def.setVisible(true);
			doEarlyEvaluation = def.getBoolean();
		} else {
			def.setVisible(false);
			doEarlyEvaluation = true;
		}
		def.setBoolean(doEarlyEvaluation);
	}

	private int getMethodArgumentCount(String methodName) {
		String[] types = getMethodArgumentTypes(methodName);
		return types.length;
	}

	/**
	 * Returns the raw input string. setVisibility compares it with the constant on the left, so a
	 * null value falls into the error branch.
	 */
	private String getTriggerType() {
		DynamicBuilderInputDefinition triggertypedef = context.findInputDefinition("TriggerType");
		return triggertypedef.getString();
	}

	private String getTransitionType()	{
		DynamicBuilderInputDefinition transitiontypedef = context.findInputDefinition("TransitionType");
		return transitiontypedef.getString();
	}

	private void debug(Object message) {
	}
}
