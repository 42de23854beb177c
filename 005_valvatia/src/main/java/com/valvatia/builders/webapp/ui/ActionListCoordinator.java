/*
 * Extends the method coordinator with two tasks: it validates an action-list input and shows the
 * errors in a warnings input, and it copies the argument names from an arguments input into the
 * action list's "args" argument. The three input names default to Actions, Arguments and
 * _Warnings. A null arguments name turns the copying off.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ActionListValidator;
import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.Iterator;

public class ActionListCoordinator extends MethodCoordinator  
{
	private String actionListName = "Actions"; 
	private String argumentsName = "Arguments";
	private String warningDefName = "_Warnings";
	
	
	public ActionListCoordinator() 
	{
		super();
	}
	
	
	/**
	 * Leaves argumentsName null, so argument names are never copied to the action list.
	 */
	public ActionListCoordinator(String actionListName, String warningDefName) 
	{
		this(actionListName, warningDefName, null);
	}


	public ActionListCoordinator(String actionListName, String warningDefName, String argumentsName) 
	{
		this.actionListName = actionListName;
		this.warningDefName = warningDefName;
		this.argumentsName = argumentsName;
	}
	
	
	public void setWarningDefName (String warningDefName) 
	{
		this.warningDefName = warningDefName;
	}

	
	public String initializeInputs(boolean isNewBuilderCall)
	{
		// The base setup runs first, and the args value is then derived from the current
		// arguments. An existing call is validated at once by replaying a change to its action
		// list.
		String result = super.initializeInputs(isNewBuilderCall);
		if(argumentsName != null)
		{
			IXml args = context.findInputDefinition(argumentsName).getXml();
			context.findInputDefinition(actionListName).setArgument("args", getArgs(args));
		}
		
		if(!isNewBuilderCall)
		{
			DynamicBuilderInputDefinition actions = context.findInputDefinition(actionListName);
			processInputChange(actions);
		}
		
		// Set the default return to "Object"
		DynamicBuilderInputDefinition returnTypeBuilderInput = context.findInputDefinition("ReturnType");
		if (returnTypeBuilderInput != null)
		{
		    String type = returnTypeBuilderInput.getString();
		    // An empty or absent ReturnType defaults to "Object".
		    if (type == null || type.length() == 0)
		        returnTypeBuilderInput.setString("Object");    
		}
		
		return result;
	}	
	
	
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// The base coordinator always sees the change first. Returns true for the action-list and
		// arguments inputs, and the base result for any other input.
		boolean result = super.processInputChange(changed);
		if(changed.getName().equals(actionListName))
		{
			ActionListValidator actionListValidator = new ActionListValidator();
			Collection<String>errors = actionListValidator.validate(changed.getXml());
			addErrors(errors);
		}
		else if(changed.getName().equals(argumentsName))
		{
			IXml args = changed.getXml();
			context.findInputDefinition(actionListName).setArgument("args", getArgs(args));
		}
		else
			return result;

		return true;
	}
	
	
	/*
	 * Builds a space separated list of argument names
	 */
	private String getArgs(IXml args)
	{
		if(args == null)
			return "";
		// Each child's Name is followed by one space. For example, children named a and b give "a
		// b ", and a null XML gives "".
		String argNames = "";
		for(IXml arg = args.getFirstChildElement(); arg != null; arg = arg.getNextSiblingElement())
		{
			argNames = argNames + arg.getText("Name") + " ";
		}
		return argNames;
	}

	
	protected void addErrors(Collection<String> errors) 
	{
		// Errors are joined with "; ", so ["x", "y"] gives "x; y". An empty collection hides the
		// warnings input, and a missing warnings input is skipped.
		String errorMsg = "";
		Iterator<String> it = errors.iterator();
		while (it.hasNext()) 
		{
			String error = it.next();
			if (errorMsg.length() > 0)
				errorMsg += "; " + error;
			else
				errorMsg = error;
		}

		DynamicBuilderInputDefinition bi = context.findInputDefinition(warningDefName);
		if (bi != null) 
		{
			if (errorMsg.length() > 0) 
			{
				bi.setVisible(true);
				bi.setArgument("label", errorMsg);
			} 
			else
				bi.setVisible(false);
		}
	}
	
	/**
	 * Constants used by the builder
	 */
	private interface FIELDS_AL extends ActionList.BuilderStaticValues
	{
		
	}	
}
