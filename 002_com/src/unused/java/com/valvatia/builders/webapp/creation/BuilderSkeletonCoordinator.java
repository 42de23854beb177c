/*
 * Drives a builder-definition editing dialog: it reads and writes named input definitions through
 * the inherited context, fills list choices from the builder's own data XML, and keeps dependent
 * inputs in step as the user edits. initializeInputs has to run before any change is handled. It
 * loads builderTypeInfo and, when an Inputs definition exists, inputTypes, and the later lookups
 * in updateGenHandler, updateBuilderHelpMessage and findBaseID read those fields. Each edit
 * reaches handleInputChange through processInputChange, which dispatches on the changed input's
 * name. The builderType field caches the BuilderType input and is refreshed whenever visibility is
 * recomputed.
 */
package com.valvatia.builders.webapp.creation;

import com.valvatia.builderutilities.BaseBuilderClassGenerator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.BuilderManager;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderDef;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BuilderSkeletonCoordinator extends WebAppBaseCoordinator 
{
	/**
	 * Shared builder manager, used to look up builder definitions by ID when a base builder is
	 * chosen and when base input names are collected.
	 */
	private BuilderManager mgr = BuilderManager.getManager();
	/**
	 * Cached value of the BuilderType input, compared against each Type text in builderTypeInfo;
	 * "Basic" only until initializeInputs reads the real value.
	 */
	private String builderType = "Basic";
	/**
	 * BuilderTypeInfo data whose children carry Type, Description, GenHandler and Help texts; set
	 * by initBuilderTypes and read without a null check afterwards.
	 */
	private IXml builderTypeInfo;
	/**
	 * InputTypes data whose children carry ID and Description; reloaded on every getInputTypes
	 * call and searched by findBaseID.
	 */
	private IXml inputTypes;

	/**
	 * Always returns null; any Throwable is printed and swallowed, so a failure partway leaves the
	 * dialog only partly set up. When isNewBuilderCall is true, stored InputDataItems are not
	 * loaded back into Inputs.
	 */
	public String initializeInputs(boolean isNewBuilderCall)
	{
		try
		{
			// Must come before updateInputVisibility and updateBuilderHelpMessage, which walk
			// builderTypeInfo.
			initBuilderTypes();
			DynamicBuilderInputDefinition def = context.findInputDefinition("BuilderType");
			builderType = def.getString();
			updateInputVisibility();
			updateBuilderHelpMessage();
			def = context.findInputDefinition("Inputs");
			if (def != null)
			{
				// Besides building the choice list, this call refreshes the inputTypes field that
				// updateBaseInputs needs below.
				setInputEditor("InputType", "listData", getInputTypes(true));
				setInputEditor("PageID", "listData", getPageIDs());
				WebApp webApp = getWebApp();
				// For an existing builder call, the web app's InputDataItems variable holds the
				// generated input data, which is turned back into Inputs XML so the dialog shows
				// it.
				if (webApp != null && !isNewBuilderCall)
				{
					Variable var = webApp.getVariable("InputDataItems");
					if (var != null)
					{
						List inputs = (List) var.getValue();
						if (inputs != null && inputs.size() > 0)
						{
							IXml defData = getInputDefs(inputs);
							if (defData != null)
							{
								def.setXml(defData);
								updateBaseInputs();
							}
						}
					}
				}
				IXml data = def.getXml();
				// A cloned copy is kept as OriginalInputs, so later edits to the live Inputs XML
				// do not change the snapshot.
				if (data != null)
					context.getBuilderCall().getBuilderInputs().setXml("OriginalInputs",
						data.cloneElement());
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Exceptions from the handler are printed and reported as true; otherwise the handler's own
	 * result is returned.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		try
		{
			return handleInputChange(changed);
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}
		return true;
	}

	public void terminate()
	{
	}

	/**
	 * For each Input child, finds the InputType entry whose Description equals the child's
	 * InputType text and writes that entry's ID into Base; children with no match keep their
	 * current Base.
	 */
	private void updateBaseInputs()
	{
		IXml inputs = context.findInputDefinition("Inputs").getXml();
		for (IXml type = inputs.getFirstChildElement(); type != null; type = type.getNextSiblingElement())
		{
    		String inputType = type.getText("InputType");
    		String baseID = findBaseID(inputType);
    		if (inputType != null && baseID != null)
    			type.setText("Base", baseID);
		}
	}

	/**
	 * Inputs that resetDefaults sets to null before rebuilding the default input list.
	 */
	private static String[] inputsToClear = new String[] {
		"ModelName",
		"Name",
		"Description",
		"BuilderClassName",
		"CoordinatorClassName",
		"GenerateCoordinator",
		"GenerateHelper",
		"HelperClassName",
		"HelpFile",
		"GenerateAPIClass",
	};
	
	/**
	 * Restores the dialog to a new-builder state: fixed values, cleared fields, and an Inputs list
	 * with one "Name" input; initializeInputs(true) then rebuilds the lists without reloading
	 * stored input data.
	 */
	private void resetDefaults()
	{
		setInput("BuilderType", "Basic");
		// The bracketed placeholder makes the BuilderID handler and initCoordinatorClass stop
		// early, so no class names are derived from it.
		setInput("BuilderID", "com.[CompanyName].builders.[builderName]");
		setInput("GenHandlerClassName", "com.valvatia.builders.webapp.foundation.WebAppGenHandler");
		setInput("Category", "Custom Builders");
		for (int i = 0; i < inputsToClear.length; i++)
			setInput(inputsToClear[i], null);
		IXml inputsDefaults = XmlUtil.create("Input");
		inputsDefaults.setAttribute("name", "Inputs");
		IXml inputs = inputsDefaults.addChildElement("Input");
		inputs.setText("Name", "Name");
		inputs.setText("Prompt", "Name");
		inputs.setText("InputType", "Builder name");
		setInput("Inputs", inputsDefaults);
		initializeInputs(true);
		setInput("BuilderType", "Basic");	// reset the dialog on the screen.
	}
	
	/**
	 * Assumes the named input exists; a null value clears it.
	 */
	private void setInput(String inputName, Object value)
	{
		DynamicBuilderInputDefinition def =
			context.findInputDefinition(inputName);
		def.setObject(value);
	}

	/**
	 * Matches on Description, not ID, and the first match wins; null when inputType is null or
	 * nothing matches.
	 */
	private String findBaseID(String inputType)
	{
		if (inputType == null)
			return null;
		for (IXml type = inputTypes.getFirstChildElement(); type != null; 
				type = type.getNextSiblingElement())
		{
			String desc = type.getText("Description");
			if (inputType.equals(desc))
				return type.getText("ID");
		}
		return null;
	}
	
	/**
	 * Each item is preceded by a comma, so types "Basic" and "Control" give ListData
	 * ",Basic,Control", with ListLabels built in the same order.
	 */
	private void initBuilderTypes()
	{
		StringBuffer types = new StringBuffer();
		StringBuffer descriptions = new StringBuffer();
		builderTypeInfo = context.getBuilderDef().
			getBuilderDataXml("BuilderTypeInfo");
		for (IXml type = builderTypeInfo.getFirstChildElement(); type != null;
			type = type.getNextSiblingElement())
		{
			types.append(",");
			types.append(type.getText("Type"));
			descriptions.append(",");
			descriptions.append(type.getText("Description"));
		}
		DynamicBuilderInputDefinition def =
			context.findInputDefinition("BuilderType");
		def.setArgument("ListData", types.toString());
		def.setArgument("ListLabels", descriptions.toString());
	}
	
	/**
	 * Items are followed by a comma, so two entries give "A,B,"; the flag picks descriptions or
	 * IDs from the same pass.
	 */
	private String getInputTypes(boolean getDescriptions)
	{
		StringBuffer types = new StringBuffer();
		StringBuffer descriptions = new StringBuffer();
		inputTypes = context.getBuilderDef().
			getBuilderDataXml("InputTypes");
		for (IXml type = inputTypes.getFirstChildElement(); type != null;
			type = type.getNextSiblingElement()) 
		{
			types.append(type.getText("ID"));
			types.append(",");
			descriptions.append(type.getText("Description"));
			descriptions.append(",");
		}
		if (getDescriptions)
			return descriptions.toString();
		else
			return types.toString();
	}

	/**
	 * Returns the page IDs from PageDefinitions, each followed by a comma, or an empty string when
	 * no page XML is set.
	 */
	private String getPageIDs()
	{
		StringBuffer ids = new StringBuffer();
		DynamicBuilderInputDefinition pageDefinitions = context.findInputDefinition("PageDefinitions");
		IXml pages = pageDefinitions.getXml();
		if (pages != null)
		{
			for (IXml type = pages.getFirstChildElement(); type != null;
				type = type.getNextSiblingElement()) 
			{
				ids.append(type.getText("ID"));
				ids.append(",");
			}
		}
		return ids.toString();
	}

	/**
	 * Copies the GenHandler text of the matching builder type into GenHandlerClassName, keeping
	 * the web app generator class when no Type matches.
	 */
	private void updateGenHandler()
	{
		String genHandler = "com.valvatia.builders.webapp.foundation.WebAppGenHandler";
		for (IXml type = builderTypeInfo.getFirstChildElement(); type != null;
			type = type.getNextSiblingElement())
		{
			String btype = type.getText("Type");
			if (builderType.equals(btype))
			{
				genHandler = type.getText("GenHandler");
				break;
			}
		}
		DynamicBuilderInputDefinition def =
			context.findInputDefinition("GenHandlerClassName");
		def.setString(genHandler);
	}

	/**
	 * Dispatches on the changed input's name, and the first matching branch wins.
	 * GenerateCoordinator is handled only when switched on; switching it off falls through every
	 * branch and returns false, as unknown names do.
	 */
	private boolean handleInputChange(DynamicBuilderInputDefinition changed) throws Exception
	{
		if (changed == null)
		{
			return false;
		}
		else if (changed.getName().equals("BuilderType"))
		{
			updateInputVisibility();
			updateGenHandler();
			// Control builders need a PageLocation input; addInput skips it when one with that
			// name already exists, so repeated switches add it once.
			if ("Control".equals(builderType))
			{
				DynamicBuilderInputDefinition def = context.findInputDefinition("Inputs");
				IXml inputs = def.getXml();
				if (inputs == null)
					inputs = XmlUtil.create("Inputs");
				addPageLocation(inputs);
				def.setXml(inputs);
			}
			updateBuilderHelpMessage();
			return true;
		}
		else if (changed.getName().equals("GenerateHelper"))
		{
			updateInputVisibility();
			return true;
		}
		else if (changed.getName().equals("Inputs"))
		{
			updateBaseInputs();
			return true;
		}
		else if (changed.getName().equals("PageDefinitions"))
		{
			context.findInputDefinition("Inputs");
			// Page definitions changed, so the PageID editor's choice list is rebuilt.
			setInputEditor("PageID", "listData", getPageIDs());
			return true;
		}
		else if (changed.getName().equals("GenerateCoordinator") && changed.getBoolean())
		{
			initCoordinatorClass();
			return true;
		}
		else if (changed.getName().equals("BuilderID"))
		{
			String id = changed.getString();
			// A placeholder ID still containing "[" is ignored and leaves BuilderClassName
			// untouched.
			if (id.indexOf("[") >= 0)
				return false;
			DynamicBuilderInputDefinition def = 
				context.findInputDefinition("BuilderClassName");
			// The builder class name is set to the full BuilderID text.
			def.setString(id);
			def = context.findInputDefinition("GenerateCoordinator");
			if (def.getBoolean())
			{
				initCoordinatorClass();
			}
			return true;
		}
		else if (changed.getName().equals("GetInputNames") ||
			changed.getName().equals("ModelName"))
		{
			// Either the GetInputNames action or a new ModelName merges the model's profile
			// entries into Inputs, keeping inputs that are already listed.
			DynamicBuilderInputDefinition def = context.findInputDefinition("Inputs");
			IXml inputs = def.getXml();
			if (inputs == null)
				inputs = XmlUtil.create("Inputs");
			getInputsFromModel(inputs);
			def.setXml(inputs);
			return true;
		}
		if (changed.getName().equals("BaseBuilder"))
		{
			String builderID = changed.getString();
			// The builder ID is the text after the last space; "My Tool com.example.Tool" gives
			// "com.example.Tool", and a value with no space gives -1+1 = 0, the whole string.
			builderID = builderID.substring(builderID.lastIndexOf(' ')+1);
			XmlBuilderDef bdef = (XmlBuilderDef) mgr.getBuilderDef(builderID);
			DynamicBuilderInputDefinition def = context.findInputDefinition("Name");
			def.setString(bdef.getName());
			def = context.findInputDefinition("Description");
			def.setString(bdef.getDescription());
			def = context.findInputDefinition("GenHandlerClassName");
			def.setString(bdef.getGenHandlerClassName());
			def = context.findInputDefinition("CoordinatorClassName");
			def.setString(bdef.getCoordinatorClassName());
			def = context.findInputDefinition("RequiredFactoryVersion");
			def.setString(bdef.getRequiredFactoryVersion());
			def = context.findInputDefinition("HelpFile");
			def.setString(bdef.getHelpFile());
			def = context.findInputDefinition("Category");
			def.setString(bdef.getCategory());
			def = context.findInputDefinition("Inputs");
			IXml inputs = def.getXml();
			if (inputs == null)
				inputs = XmlUtil.create("Inputs");
			// The input list is replaced, not merged: only Name and Prompt of each base builder
			// input are copied, skipping the three BuilderCall inputs.
			inputs.removeChildren();
			Iterator i = bdef.getInputDefinitons().iterator();
			while (i.hasNext())
			{
				XmlBuilderInputDefinition inDef = (XmlBuilderInputDefinition) i.next();
				String name = inDef.getName();
				if (!"BuilderCallEnabled".equals(name) &&
					!"BuilderCallComment".equals(name) &&
					!"BuilderCallCategory".equals(name))
				{
					IXml input = inputs.addChildElement("Input");
					input.setText("Name", name);
					input.setText("Prompt", inDef.getPrompt());
				}
			}
			def.setXml(inputs);
			return true;
		}
		else if (changed.getName().equals("ResetInputs"))
		{
			resetDefaults();
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the Help text of the matching builder type, or an empty message when no Type matches.
	 */
	private void updateBuilderHelpMessage()
	{
		String message = "";
		for (IXml type = builderTypeInfo.getFirstChildElement(); type != null;
			type = type.getNextSiblingElement())
		{
			String btype = type.getText("Type");
			if (builderType.equals(btype))
			{
				message = type.getText("Help");
				break;
			}
		}
		DynamicBuilderInputDefinition def =
			context.findInputDefinition("BuilderHelpMessage");
		def.setString(message);
	}

	/**
	 * Loads the model named by ModelName and reports an error if it is missing. Only the first
	 * profile set name is used, and its "Default" set supplies the entries. Each entry becomes a
	 * string-based Input whose prompt falls back to the entry name when it reads "Prompt".
	 */
	private void getInputsFromModel(IXml inputs)
	{
		String profileSetName = null;
		DynamicBuilderInputDefinition def = context.findInputDefinition("ModelName");
		String modelName = def.getString();
		SourceModel sourceModel = SourceModelManager.getManager().load(modelName);
		if (sourceModel == null)
		{
			context.setError("Model name not Found: " + modelName);
			return;
		}

		List psNames = sourceModel.getProfileSetNames();
		if (psNames != null && psNames.size() > 0)
		{
			profileSetName = (String) psNames.get(0);
		}
		if (profileSetName == null)
		{
			return;
		}

		ProfileSetStorageManager stgMgr = new ProfileSetStorageManager();
		ProfileSet profileSet = stgMgr.getProfileSet(profileSetName, "Default");
		Profile profile = profileSet.getDefaultProfile();
			
		Map values = new HashMap();
		for (Iterator iVal = profile.getValues(); iVal.hasNext() ; )
		{
			ProfileValue profVal = (ProfileValue) iVal.next();
			values.put(profVal.getName(), profVal);
		}

		ProfileDef profileDef = profileSet.getProfileDef();
		for (Iterator iDefs = profileDef.getEntries(); iDefs.hasNext() ; )
		{
			ProfileDefEntry pDef = (ProfileDefEntry) iDefs.next();

			IXml input = XmlUtil.create("Input");
			input.setText("Name",pDef.getName());
			String prompt = pDef.getUIPrompt();
			if ("Prompt".equalsIgnoreCase(prompt))
				prompt = pDef.getName();
			input.setText("Prompt",prompt);
			input.setText("Base","Base.StringData");
			addInput(inputs, input);
			ProfileValue val = (ProfileValue) values.get(pDef.getName());
		}
	}
	
	/**
	 * Appends newInput unless an input with the same Name exists, in which case the existing one
	 * is kept; newInput must have a non-null Name.
	 */
	private void addInput(IXml inputs, IXml newInput)
	{
		String newName = newInput.getText("Name");
		for (IXml input = inputs.getFirstChildElement(); input != null; input = input.getNextSiblingElement())
		{
			String name = input.getText("Name");
			if (newName.equals(name))
				return;
		}
		inputs.addChildElement(newInput);
	}
	
	/**
	 * Builds the visible, callable PageLocation input based on WebAppBase.PageLocation and merges
	 * it in by name.
	 */
	private void addPageLocation(IXml inputs)
	{
		IXml input = XmlUtil.create("Input");
		input.setText("Name","PageLocation");
		input.setText("Base","WebAppBase.PageLocation");
		input.setText("InputType","Page location");
		input.setText("Prompt","Page location");
		input.setText("IsVisible","true");
		input.setText("IsCallable","true");
		addInput(inputs, input);
	}
	
	/**
	 * Derives the coordinator class from BuilderID: "com.example.MyTableBuilder" splits into
	 * prefix "com.example" and "MyTableBuilder", is cut at the last "Builder" to "MyTable", and
	 * gives "com.example.MyTableCoordinator".
	 */
	private void initCoordinatorClass()
	{
		DynamicBuilderInputDefinition def =
			context.findInputDefinition("BuilderID");
		String id = def.getString();
		if (id.indexOf("[") >= 0)
			return;
		def = context.findInputDefinition("CoordinatorClassName");
		int index = id.lastIndexOf(".");
		String prefix = "";
		if (index >= 0)
		{
			prefix = id.substring (0, index);
			id = id.substring(index+1);
		}
		index = id.lastIndexOf("Builder");
		if (index >= 0)
			id = id.substring(0, index);
		String className = prefix + "." + id + "Coordinator";
		def.setString(className);
	}
	
	
	/**
	 * ModelBased and ModelBasedWizard show the model inputs and turn GenerateHelper off and hide
	 * it. Only ModelBasedWizard hides and clears GenerateAPIClass and shows the PageID editor and
	 * PageDefinitions. HelperClassName and the IsHelper editor follow GenerateHelper, which is
	 * read only after it may have been forced off.
	 */
	private void updateInputVisibility()
	{
		DynamicBuilderInputDefinition def =
			context.findInputDefinition("BuilderType");
		builderType = def.getString();
		
		if ("ModelBased".equals(builderType) || 
			"ModelBasedWizard".equals(builderType))
		{
			def = context.findInputDefinition("ModelName");
			def.setVisible(true);
			def = context.findInputDefinition("GetInputNames");
			def.setVisible(true);
			def = context.findInputDefinition("GenerateHelper");
			def.setVisible(false);
			def.setBoolean(false);
		}
		else
		{
			def = context.findInputDefinition("ModelName");
			def.setVisible(false);
			def = context.findInputDefinition("GetInputNames");
			def.setVisible(false);
			def = context.findInputDefinition("GenerateHelper");
			def.setVisible(true);
		}
		if ("ModelBasedWizard".equals(builderType)) 
		{
			def = context.findInputDefinition("GenerateAPIClass");
			def.setVisible(false);
			def.setBoolean(false);
		}
		else
		{
			def = context.findInputDefinition("GenerateAPIClass");
			def.setVisible(true);
		}
		def = context.findInputDefinition("GenerateHelper");
		boolean useHelper = def.getBoolean();
		context.findInputDefinition("HelperClassName").setVisible(useHelper);
		setInputEditor("PageID", "visible", String.valueOf("ModelBasedWizard".equals(builderType)));
		setInputEditor("IsHelper", "visible", String.valueOf(useHelper));
		def = context.findInputDefinition("PageDefinitions");
		def.setVisible("ModelBasedWizard".equals(builderType));
	}
	
	/**
	 * Finds the Inputs editor whose Argument text equals inputName, then updates or adds its
	 * Argument named argumentName, and stores the editors XML back as the inputEditors argument.
	 * Nothing changes when the definition, its arguments or the editor is absent.
	 */
	private void setInputEditor(String inputName, String argumentName, String value)
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("Inputs");
		if (def != null)
		{
			Map args = def.getArguments();
			if (args != null)
			{
				IXml editors = (IXml) args.get("inputEditors");		
				IXml editor = editors.findElement(StringUtil.strcat("Editors/Editor/[Argument=",inputName,"]/.."));
				if (editor != null)
				{
					IXml argument = editor.findElement(StringUtil.strcat("Editor/Argument[@name=",argumentName,"]"));
					if (argument != null)
					{
						argument.setText(value);
					}
					else
					{
						argument = editor.addChildWithText("Argument",value);
						argument.setAttribute("name", argumentName);
					}
					def.setArgument("inputEditors", editors);
				}
			}
		}
	}

	/**
	 * Returns sorted names such as "WebAppBase.PageLocation". The "com.valvatia.core." prefix is
	 * only used to look up the builder definitions and to build the IDs.
	 */
	private List getBaseInputs()
	{
		ArrayList list = new ArrayList();
		String pfxID = "com.valvatia.core.";
		String[] baseIDs = new String[] { 
			"Base",
			"WebAppBase", 
		};
		// This local inputTypes hides the field, so building it here does not affect findBaseID.
		IXml inputTypes = XmlUtil.create("InputTypes");
		for (int i = 0; i < baseIDs.length; i++)
		{
			String builderID = baseIDs[i];
			BuilderDef def = mgr.getBuilderDef(pfxID+builderID);
			List inputs = def.getInputDefinitons();
			Iterator ii = inputs.iterator();
			while (ii.hasNext())
			{
				BuilderInputDefinition inputDef = (BuilderInputDefinition) ii.next();
				String name = inputDef.getName();
				if (includeInputBaseName(name))
					list.add(builderID + "." + name);
			}
		}
		// Plain string order, so every "Base." name sorts before every "WebAppBase." name.
		Collections.sort(list);	// now sort the input names
		for (int i = 0; i < list.size(); i++)
		{
			String id = (String) list.get(i);
			IXml inputType = inputTypes.addChildElement("InputType");
			inputType.setText("ID", pfxID + id);
			inputType.setText("Description", "");
		}
		return list;
	}
	
	/**
	 * Skips names by prefix, so "BuilderCallEnabled" is dropped because of "BuilderCall".
	 */
	private boolean includeInputBaseName(String name)
	{
		String[] skipList = new String[] {
			"BuilderCall",
			"Arguments",
			"EarlyArgument",
			"BreakContainment",
			"IsModelAction",
			"ReplaceTargetElement",
			"RenderOuterPage",
		};
		for (int i = 0; i < skipList.length; i++)
			if (name.startsWith(skipList[i]))
				return false;
		return true;
	}
	
	/**
	 * Turns each InputData into an Input element under a "top" root, in list order, writing
	 * boolean fields as "true" or "false".
	 */
	private IXml getInputDefs(List inputs)
	{
		IXml data = XmlUtil.create("top");
		Iterator iterator = inputs.iterator();
		while (iterator.hasNext()) 
		{
   			BaseBuilderClassGenerator.InputData inputData = 
   				(BaseBuilderClassGenerator.InputData) iterator.next();
   			IXml def = data.addChildElement("Input");
   			def.addChildWithText("Name", inputData.name);
   			def.addChildWithText("InputType", inputData.inputType);
   			def.addChildWithText("Prompt", inputData.prompt);
   			def.addChildWithText("Default", inputData.defaultValue);
   			def.addChildWithText("ProfileType", inputData.profileType);
   			def.addChildWithText("HelpText", inputData.helpText);
   			def.addChildWithText("ExtraData", inputData.extraData);
   			def.addChildWithText("GroupID", inputData.groupID);
   			def.addChildWithText("PageID", inputData.pageID);
   			def.addChildWithText("CoordinatorNamespace", inputData.namespace);
   			def.addChildWithText("BaseBuilderCall", inputData.baseCall);
   			def.addChildWithText("UseAssociatedCoordinator", String.valueOf(inputData.useCoord));
   			def.addChildWithText("IsHelper", String.valueOf(inputData.helper));
   			def.addChildWithText("IsVisible", String.valueOf(inputData.visible));
   			def.addChildWithText("IsCallable", String.valueOf(inputData.callable));
   			def.addChildWithText("IsRequired", String.valueOf(inputData.required));
		}
		return data;
	}
}
