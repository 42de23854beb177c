/*
 * Switches the event-declaration inputs among the three EventType values: Model, DefaultMessage
 * and DefaultMessageEvent. Depending on the type it shows or hides inputs and rewrites the
 * Arguments XML. State kept across calls lets a user switch away and back without losing work: the
 * user's event name from before the fixed name was forced in, the Model arguments from before they
 * were overwritten, and the previous event type. A new builder call only preselects Model. An
 * existing call runs updateControls with initialize set, so the argument name can be recovered
 * from the saved Arguments XML.
 */
package com.valvatia.builders.webapp.adapters.ui;

import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * Coordinator class for the EventDeclaration portlet builder
 * The main task of this class is to manage whether "ArgumentName"
 * is visible or not based on the setting of "EventType"
 */

public class PortletEventDeclarationCoordinator extends WebAppBaseCoordinator
	{
	private static final String FIXED_EVENT_NAME = "FixedEventName";  // for default portlet messages
	public static final String ARGUMENT_NAME_INPUT = "ArgumentName";
	private static final String FIXED_ARGUMENT_INPUT = "FixedArgumentName";  // for default portlet messages
	private static final String FIRE_EVENT_LOCALLY = "FireEventLocally";

	/**
	 * The user's own event name, kept while DefaultMessage forces the fixed name and written back
	 * when another type is chosen.
	 */
	private String lastEventName = null;

	/**
	 * Model-mode arguments saved on leaving Model and put back on returning, because the other
	 * types overwrite Arguments.
	 */
	private IXml lastArguments = null;
	/**
	 * Starts empty so that the first EventType change cannot be mistaken for leaving Model.
	 */
	private String lastEventType = "";

	public String initializeInputs(boolean isNewBuilderCall)
		{
		if (!isNewBuilderCall)
			{
			// existing builder call: restore the way we were if we can
			updateControls(true);
			}
		else
			{
			// A new call only gets Model preselected; updateControls is not run here.
			DynamicBuilderInputDefinition eventTypeInput = context.findInputDefinition("EventType");
			eventTypeInput.setArgument("selectItem", "Model");
			}
		return null;
		}

	/**
	 * Returns true for every change and reruns updateControls for all inputs, not only EventType.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
		{
		if (changed.getName().equals("EventType"))
			{
			//
			// What we do depends on whether we are switching INTO the Model
			// state or AWAY from it.
			//
			String eventType = changed.getString();
			// Saving or restoring has to happen before updateControls, which overwrites Arguments
			// for the non-Model types. For example, going from Model to DefaultMessage saves the
			// current XML and then writes arg1/String; going back to Model restores the saved XML.
			if (eventType != null) {
				if (eventType.equals("Model"))
					{
					//
					// Getting into the Model state.  Restore lastArguments
					//
					DynamicBuilderInputDefinition arguments = context.findInputDefinition("Arguments");
					arguments.setXml(lastArguments);
					}
				else if (lastEventType.equals("Model"))
					{
					//
					// Getting out of the Model state.  Save the current model value
					//
					DynamicBuilderInputDefinition arguments = context.findInputDefinition("Arguments");
					lastArguments = arguments.getXml();
					}
				}
			}

		updateControls(false);
		return true;
		}

	private void updateControls(boolean initialize)
		{
			DynamicBuilderInputDefinition eventTypeInput = context.findInputDefinition("EventType");
			String eventType = eventTypeInput.getString();
			// A missing EventType is treated as Model.
			if (eventType == null)
				{
				 eventType = "Model";
				}

			// FireEventLocally starts hidden and is shown again only in the Model branch.
			safeSetVisible(FIRE_EVENT_LOCALLY, false);

			if ("DefaultMessage".equals(eventType))
				{
				// The default portlet message event: no model arguments,
				// a single fixed string argument.

				DynamicBuilderInputDefinition eventNameInput = context.findInputDefinition("EventName");
				// The fixed name itself is never saved, so repeated calls keep the earlier name.
				if (!"DefaultPortletMessage_Event".equals(eventNameInput.getString()))
					{
					lastEventName = eventNameInput.getString();
					}
				// Forces the fixed event name and hides the editable name; a read-only copy is
				// shown through FixedEventName instead.
				eventNameInput.setString("DefaultPortletMessage_Event");
				eventNameInput.setVisible(false);

				DynamicBuilderInputDefinition arguments = context.findInputDefinition("Arguments");
				arguments.setVisible(false);

				DynamicBuilderInputDefinition argumentName = context.findInputDefinition(ARGUMENT_NAME_INPUT);
				argumentName.setVisible(false);

				DynamicBuilderInputDefinition fixedEventNameInput = context.findInputDefinition(FIXED_EVENT_NAME);
				fixedEventNameInput.setString("DefaultPortletMessage_Event");
				fixedEventNameInput.setVisible(true);
				fixedEventNameInput.setArgument("enabled", "false");

				DynamicBuilderInputDefinition arg = context.findInputDefinition(FIXED_ARGUMENT_INPUT);
				arg.setVisible(true);
				arg.setString("arg1");
				arg.setArgument("enabled", "false");

				// Replaces Arguments with a single argument named arg1 of type String.
				setArgument("arg1", "String");
				}
			else
				{
				if ("DefaultMessageEvent".equals(eventType))
					{
					// No model arguments; a single string argument
					// whose name can be changed.
	
					DynamicBuilderInputDefinition arguments = context.findInputDefinition("Arguments");
					arguments.setVisible(false);
	
					DynamicBuilderInputDefinition fixedArgument = context.findInputDefinition(FIXED_ARGUMENT_INPUT);
					fixedArgument.setVisible(false);
	
					DynamicBuilderInputDefinition fixedNameInput = context.findInputDefinition(FIXED_EVENT_NAME);
					if (fixedNameInput != null)
						{
						fixedNameInput.setVisible(false);
						}
					DynamicBuilderInputDefinition argumentName = context.findInputDefinition(ARGUMENT_NAME_INPUT);
					argumentName.setVisible(true);
					argumentName.setArgument("enabled", "true");
					// On initialization with no name entered yet, the name is taken from the saved
					// Arguments XML so that an existing call shows the name it was saved with.
					String name = argumentName.getString();
					if (initialize && name == null)
						{
						name = getArgumentName();
						if (name != null)
							{
							argumentName.setString(name);
							}
						}
	
					// An empty or missing name clears Arguments instead of writing an argument
					// with no name.
					if (name != null && name.length() > 0)
						{
						setArgument(name, "String");
						}
					else
						{
						clearArguments();
						}
					}
				else if ("Model".equals(eventType))
					{
					DynamicBuilderInputDefinition arguments = context.findInputDefinition("Arguments");
					arguments.setVisible(true);
	
					DynamicBuilderInputDefinition fixedArgument = context.findInputDefinition(FIXED_ARGUMENT_INPUT);
					fixedArgument.setVisible(false);
	
					DynamicBuilderInputDefinition argumentName = context.findInputDefinition(ARGUMENT_NAME_INPUT);
					argumentName.setVisible(false);
	
					DynamicBuilderInputDefinition fixedNameInput = context.findInputDefinition(FIXED_EVENT_NAME);
					if (fixedNameInput != null)
						{
						fixedNameInput.setVisible(false);
						}
	
					safeSetVisible(FIRE_EVENT_LOCALLY, true);
					}
	
				// Runs for every type except DefaultMessage, including unrecognised values, so the
				// editable EventName is always shown again.
				DynamicBuilderInputDefinition eventNameInput = context.findInputDefinition("EventName");
				eventNameInput.setVisible(true);
				String eventName = eventNameInput.getString();
				// If the name is still the forced fixed name, it is replaced. For example, a user
				// who had "OrderPlaced" and switched to DefaultMessage and then to Model gets
				// "OrderPlaced" back; with no earlier name the field is set to empty.
				if ("DefaultPortletMessage_Event".equals(eventName))
					{
					if (lastEventName != null && !lastEventName.equals("DefaultPortletMessage_Event"))
						{
						eventNameInput.setString(lastEventName);
						}
					else
						{
						eventNameInput.setString("");
						}
					}
				}
			// Recorded after every update; processInputChange reads it on the next change to tell
			// whether Model is being left.
			lastEventType = eventType;
		}

	/**
	 * Builds top/Argument/Name and Type elements and replaces the whole Arguments object, dropping
	 * any earlier arguments.
	 */
	private void setArgument(String name, String type)
		{
		DynamicBuilderInputDefinition argumentsInput = context.findInputDefinition("Arguments");
		IXml top = XmlUtil.create("top");

		IXml argument = top.addChildElement("Argument");
		argument.addChildWithText("Name", name);
		argument.addChildWithText("Type", type);

		argumentsInput.setObject(top);
		}

	/**
	 * Returns the text of the Argument/Name element found in the saved XML, or null when there is
	 * no XML or no such element.
	 */
	private String getArgumentName()
		{
		String name = null;

		IXml top = getArguments();
		if (top != null)
			{
			IXml nameElement = top.findElement("Argument/Name");
			if (nameElement != null)
				{
				name = nameElement.getText();
				}
			}

		return name;
		}

	private IXml getArguments()
		{
		DynamicBuilderInputDefinition argumentsInput = context.findInputDefinition("Arguments");
		// The cast assumes Arguments holds an IXml object or null.
		return (IXml) argumentsInput.getObject();
		}

	private void clearArguments()
		{
		DynamicBuilderInputDefinition argumentsInput = context.findInputDefinition("Arguments");
		argumentsInput.setObject(null);
		}

	public Object newInstance()
		{
		return new PortletEventDeclarationCoordinator();
		}

	}
