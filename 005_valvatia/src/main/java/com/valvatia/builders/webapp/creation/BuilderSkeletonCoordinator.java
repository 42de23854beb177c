/*
 * Drives the editor panel for creating a new builder skeleton, keeping its inputs consistent with
 * each other. initializeInputs fills the builder-type and input-type choice lists from the builder
 * definition's data XML, seeds defaults for a new call, or restores the Inputs table from the
 * WebApp's "InputDataItems" variable for an existing call. processInputChange then sends each
 * edited input to handleInputChange, which updates the inputs that depend on it: visibility,
 * generator handler, class names, help text and the Inputs rows. The fields builderType,
 * builderTypeInfo and inputTypes are shared state. initBuilderTypes must run before the help and
 * generator-handler lookups, and getInputTypes must run before findBaseID.
 */
package com.valvatia.builders.webapp.creation;

import com.valvatia.builderutilities.BaseBuilderClassGenerator;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BuilderSkeletonCoordinator extends WebAppBaseCoordinator {
   /**
    * Used only to look up a builder definition by ID when the BaseBuilder input changes.
    */
   private BuilderManager mgr = BuilderManager.getManager();
   /**
    * Copy of the BuilderType input. It is refreshed by initializeInputs and updateInputVisibility,
    * and read by updateGenHandler, updateBuilderHelpMessage and the Control check in
    * handleInputChange.
    */
   private String builderType = "Basic";
   /**
    * Cached "BuilderTypeInfo" data XML, loaded by initBuilderTypes. It stays null until
    * initializeInputs has run.
    */
   private IXml builderTypeInfo;
   /**
    * Cached "InputTypes" data XML, loaded by getInputTypes and searched by findBaseID.
    */
   private IXml inputTypes;
   
	/**
	 * Always returns null. Any exception is printed and swallowed, so a failure leaves the panel
	 * partly initialised rather than aborting.
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		try
		{
         // Must come first: it loads builderTypeInfo, which updateBuilderHelpMessage reads a few
         // steps later.
         initBuilderTypes();
			if (isNewBuilderCall) {
            // The bracketed placeholders are deliberate. The BuilderID branch of handleInputChange
            // and initCoordinatorClass both ignore any ID still containing "[", so nothing is
            // derived until the user replaces them.
            String pattern = StringUtil.printf("com.[{0}].builders.[{1}]",
               Messages.getString("BuilderSkeletonCoordinator.company_name_placeholder"),
               Messages.getString("BuilderSkeletonCoordinator.builder_name_placeholder"));
				setInput("BuilderID", pattern);
            DynamicBuilderInputDefinition inputsDef = context.findInputDefinition("Inputs");
            IXml inputs = inputsDef.getXml();
				if (inputs == null)
				{
					inputs = XmlUtil.create("Inputs");
				}
				// Adds the Name row only if the table has no row with that name yet.
				addNameInitialValue(inputs);
				inputsDef.setXml(inputs);
			}

         DynamicBuilderInputDefinition def = context.findInputDefinition("BuilderType");
         builderType = def.getString();
			updateInputVisibility();
         updateBuilderHelpMessage();

			def = context.findInputDefinition("Inputs");
			if (def != null)
			{
				// Besides filling the InputType choice list with descriptions, this reloads
				// inputTypes, which updateBaseInputs needs below.
				setInputEditor("InputType", "listData", getInputTypes(true));
            setInputEditor("PageID", "listData", getPageIDs());

				// get the inputs and update them
				WebApp webApp = getWebApp();
				// Restoring from the WebApp happens only for an existing call, and it replaces the
				// whole Inputs table.
				if (webApp != null && !isNewBuilderCall) {
               // The input data is stored on the WebApp
					Variable var = webApp.getVariable("InputDataItems");
					if (var != null) {
						List inputs = (List)var.getValue();
						if (inputs != null && inputs.size() > 0) {
							IXml defData = getInputDefs(inputs);
							if (defData != null)
							{
								def.setXml(defData);
			   					// Restored rows carry an InputType description but no Base, so the
			   					// Base IDs are filled in here from the description.
			   					updateBaseInputs();
							}
						}
					}
				}
				IXml data = def.getXml();
				if (data != null)	// save a copy as the original inputs
				{
					// Stores a cloned snapshot as OriginalInputs, so later edits to the Inputs
					// table do not change it.
					context.getBuilderCall().getBuilderInputs().setXml("OriginalInputs", data.cloneElement());
				}
			}
		}catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true when a change was handled, and also when handling threw, after printing the
	 * exception.
	 */
	public boolean processInputChange(DynamicBuilderInputDefinition changed) {
		try {
			return handleInputChange(changed);
		} catch(Throwable ex) {
			ex.printStackTrace();
			return true;
		}
	}
	public void terminate() {
	}

	/**
	 * update the input bases if the type has changed
	 */
	private void updateBaseInputs()
	{
		// For each row, the InputType description is mapped back to its type ID, which is written
		// to Base. Rows whose description matches no type keep their current Base.
		IXml inputs = context.findInputDefinition("Inputs").getXml();

		IXml type = inputs.getFirstChildElement();
		while (type != null)
		{
			String inputType = type.getText("InputType");
			String baseID = findBaseID(inputType);
			if (inputType != null && baseID != null)
				type.setText("Base", baseID);
			type = type.getNextSiblingElement();
		}
	}
   
   /**
    * Inputs that resetDefaults sets to null.
    */
   private static String[] inputsToClear = {"ModelName", "Name", "Description", "BuilderClassName",
      "CoordinatorClassName", "GenerateCoordinator", "GenerateHelper", "HelperClassName", "HelpFile",
      "CanModifyInfo", "GenerateAPIClass"};
   /**
    * Restores the defaults, replaces Inputs with a single Name row, then reruns
    * initializeInputs(true). addNameInitialValue finds the existing Name row there and adds
    * nothing.
    */
   private void resetDefaults() {        
      setInput("BuilderType", "Basic");
      String pattern = StringUtil.printf("com.[{0}].builders.[{1}]",
            Messages.getString("BuilderSkeletonCoordinator.company_name_placeholder"),
            Messages.getString("BuilderSkeletonCoordinator.builder_name_placeholder"));
      setInput("BuilderID", pattern);
      setInput("GenHandlerClassName", "com.valvatia.builders.webapp.foundation.WebAppGenHandler");
      setInput("Category", Messages.getString("BuilderSkeletonCoordinator.Category.CustomBuilders"));

      for (int i = 0; i < inputsToClear.length; i++) {
         setInput(inputsToClear[i], null);
      }

      // Set the default inputs
      IXml inputsDefaults = XmlUtil.create("Input");
      inputsDefaults.setAttribute("name", "Inputs");
      IXml inputs = inputsDefaults.addChildElement("Input");
      inputs.setText("Name", "Name");
      inputs.setText("Prompt", "Name");
      inputs.setText("InputType", "Name");
      setInput("Inputs", inputsDefaults);
      
      initializeInputs(true);
      setInput("BuilderType", "Basic");
   }
   
	/**
	 * Assumes the named input definition exists.
	 */
	private void setInput(String inputName, Object value) {
		DynamicBuilderInputDefinition def = context.findInputDefinition(inputName);
		def.setObject(value);
	}
   
	/**
	 * Matches against each type's Description, not its ID, and returns the ID of the first match.
	 * For example, a row whose InputType equals a type's Description gets that type's ID as its
	 * Base. It returns null for a null or unmatched value.
	 */
	private String findBaseID(String inputType)
	{
		if (inputType == null)
			return null;

		IXml type = inputTypes.getFirstChildElement();
		while (type != null)
		{
         String desc = type.getText("Description");
         if (inputType.equals(desc)) {
            return type.getText("ID");
         }
		   type = type.getNextSiblingElement();
		}
		
		return null;
	}
	
	/**
	 * Builds two comma lists that stay aligned, one entry per type in each. Each entry is preceded
	 * by a comma, so types Basic and Control give ",Basic,Control" and both lists start with an
	 * empty first entry.
	 */
	private void initBuilderTypes() {
		StringBuffer types = new StringBuffer();
      StringBuffer descriptions = new StringBuffer();

      builderTypeInfo = context.getBuilderDef().getBuilderDataXml("BuilderTypeInfo");

      IXml type = builderTypeInfo.getFirstChildElement();
		while (type != null)
		{
			types.append(",");            
         String id = type.getText("Type");
			types.append(id);
         
         descriptions.append(",");
         String desc = type.getText("Description");
         // A missing Description or Help is looked up in Messages by type ID and written back into
         // the cached XML, so later Help lookups see the filled text.
         if (StringUtil.isEmpty(desc)) {
            desc = Messages.getString("BuilderSkeletonCoordinator.BuilderType.Description." + id);
            type.setText("Description", desc);
         }
         descriptions.append(desc);
         
         String help = type.getText("Help");
         if (StringUtil.isEmpty(help)) {
            help = Messages.getString("BuilderSkeletonCoordinator.BuilderType.Help." + id);
            type.setText("Help", help);
         }

			type = type.getNextSiblingElement();
		}

  		DynamicBuilderInputDefinition def = context.findInputDefinition("BuilderType");
		def.setArgument("ListData", types.toString());
		def.setArgument("ListLabels", descriptions.toString());
	}
	
	/**
	 * Each entry is followed by a comma, so IDs A and B give "A,B,". The descriptions it fills in
	 * are the strings findBaseID later compares against.
	 */
	private String getInputTypes(boolean getDescriptions) {
		StringBuffer types = new StringBuffer();
      StringBuffer descriptions = new StringBuffer();

		inputTypes = context.getBuilderDef().getBuilderDataXml("InputTypes");

		IXml type = inputTypes.getFirstChildElement();
		while (type != null)
		{
         String id = type.getText("ID");
			types.append(id);
			types.append(",");
         
         String desc = type.getText("Description");
         if (StringUtil.isEmpty(desc)) {
            desc = Messages.getString("BuilderSkeletonCoordinator.InputType." + id);
            type.setText("Description", desc);
         }
         descriptions.append(desc);
         descriptions.append(",");
			type = type.getNextSiblingElement();
		}

      if (getDescriptions) {
  		   return descriptions.toString();
      }
      return types.toString();
	}

	/**
	 * Lists every page ID followed by a comma, or returns "" when PageDefinitions has no XML.
	 */
	private String getPageIDs()
	{
		StringBuffer ids = new StringBuffer();

      DynamicBuilderInputDefinition pageDefinitions = context.findInputDefinition("PageDefinitions");
		IXml pages = pageDefinitions.getXml();
		if (pages != null)
		{
			IXml type = pages.getFirstChildElement();
			while (type != null)
			{
				ids.append(type.getText("ID"));
				ids.append(",");
				type = type.getNextSiblingElement();
			}
		}
  		
  		return ids.toString();
	}

	/**
	 * Falls back to WebAppGenHandler when no entry matches builderType. A matching entry's
	 * GenHandler text is used as is.
	 */
	private void updateGenHandler()
	{
		String genHandler = "com.valvatia.builders.webapp.foundation.WebAppGenHandler";

		IXml type = builderTypeInfo.getFirstChildElement();
		while (type != null)
		{
         String btype = type.getText("Type");
			if (builderType.equals(btype))
			{
				genHandler = type.getText("GenHandler");
				break;
			}
			type = type.getNextSiblingElement();
		}

		DynamicBuilderInputDefinition def = context.findInputDefinition("GenHandlerClassName");
		def.setString(genHandler);
	}
      
	/**
	 * Only the first branch whose name matches runs. It returns false for unhandled names, a null
	 * change, a GenerateCoordinator change to false, and a BuilderID still holding placeholders.
	 */
	private boolean handleInputChange(DynamicBuilderInputDefinition changed) throws Exception
	{
		if (changed == null)
			return false;

		if (changed.getName().equals("BuilderType"))
		{
			// updateInputVisibility re-reads builderType, so it must run before updateGenHandler
			// and the Control check use that field.
			updateInputVisibility();
			updateGenHandler();

			// default the page location for control builders
         if ("Control".equals(builderType))
			{
            DynamicBuilderInputDefinition def = context.findInputDefinition("Inputs");
            IXml inputs = def.getXml();
				if (inputs == null) {
					inputs = XmlUtil.create("Inputs");
				}
				// addPageLocation skips an existing PageLocation row, so switching to Control
				// repeatedly adds no duplicates.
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
			if (id.indexOf("[") >= 0)
				return false; // enforce settings of required constants

			DynamicBuilderInputDefinition def = context.findInputDefinition("BuilderClassName");
      	// BuilderClassName mirrors the builder ID verbatim.
      	def.setString(id);

			// check to see if we need to change the coordinator class as well
			def = context.findInputDefinition("GenerateCoordinator");
			if (def.getBoolean())
			{
				initCoordinatorClass();
			}
			return true;
		}
		else if (changed.getName().equals("GetInputNames") || changed.getName().equals("ModelName"))
		{
			DynamicBuilderInputDefinition def = context.findInputDefinition("Inputs");
			IXml inputs = def.getXml();
			if (inputs == null)
			{
				inputs = XmlUtil.create("Inputs");
			}
			// Merges the model's profile entries into the table. Rows whose Name already exists
			// are kept unchanged.
			getInputsFromModel(inputs);
			def.setXml(inputs);
			return true;
		}
		else if (changed.getName().equals("BaseBuilder"))
		{
         String builderID = changed.getString();
         // We only want the part after the last space.
         builderID = builderID.substring(builderID.lastIndexOf(' ') + 1);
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
         if (inputs == null) {
               inputs = XmlUtil.create("Inputs");
         }
         // The existing rows are discarded and rebuilt from the base builder's input definitions.
         // The three BuilderCall* inputs are skipped, and only Name and Prompt are copied.
         inputs.removeChildren();
         Iterator i = bdef.getInputDefinitons().iterator();
         while (i.hasNext()) {
            XmlBuilderInputDefinition inDef = (XmlBuilderInputDefinition) i.next();
            String name = inDef.getName();
            if ("BuilderCallEnabled".equals(name)) {
               continue;
            }
            if ("BuilderCallComment".equals(name)) {
               continue;
            }
            if ("BuilderCallCategory".equals(name)) {
               continue;
            }
            IXml input = inputs.addChildElement("Input");
            input.setText("Name", name);
            input.setText("Prompt", inDef.getPrompt());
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
	 * Shows the Help text of the entry matching builderType, or an empty message when none
	 * matches.
	 */
	private void updateBuilderHelpMessage() {
      String message = "";
      IXml type = builderTypeInfo.getFirstChildElement();
      while (type != null)
      {
         String btype = type.getText("Type");
         if (builderType.equals(btype)) {
            message = type.getText("Help");
            break;
         }
         type = type.getNextSiblingElement();
      }
      DynamicBuilderInputDefinition def = context.findInputDefinition("BuilderHelpMessage");
      def.setString(message);
	}

	/**
	 * Builds one row per entry of the model's first profile set definition, each with
	 * Base.StringData. If the model is not found, it reports an error on the context and adds
	 * nothing.
	 */
	private void getInputsFromModel(IXml inputs)
	{
		String profileSetName = null;
		DynamicBuilderInputDefinition def = context.findInputDefinition("ModelName");
		String modelName = def.getString();

		SourceModel sourceModel = SourceModelManager.getManager().load(modelName);
      if (sourceModel == null) {
         String msg = StringUtil.printf(
            Messages.getString("BuilderSkeletonCoordinator.model_not_found"), modelName);
         context.setError(msg);
         return;
      }
		List psNames = sourceModel.getProfileSetNames();
		// Only the first profile set name is used. A model without profile sets adds no rows.
		if (psNames != null && psNames.size() > 0)
		{
			profileSetName = (String)psNames.get(0);
		}
		if (profileSetName == null)
			return;

		// Get the profile and profile definition
		ProfileSetStorageManager stgMgr = new ProfileSetStorageManager();
		ProfileSet profileSet = stgMgr.getProfileSet(profileSetName, "Default");
		Profile profile = profileSet.getDefaultProfile();
		Map values = new HashMap();
		Iterator iVal = profile.getValues();
		while (iVal.hasNext())
		{
			ProfileValue profVal = (ProfileValue)iVal.next();
			values.put(profVal.getName(), profVal);
		}
		ProfileDef profileDef = profileSet.getProfileDef();
		Iterator iDefs = profileDef.getEntries();
		while (iDefs.hasNext())
		{
			ProfileDefEntry pDef = (ProfileDefEntry)iDefs.next();
			IXml input = XmlUtil.create("Input");
			input.setText("Name", pDef.getName());
			String prompt = pDef.getUIPrompt();
			// A prompt of "Prompt", in any case, is replaced by the entry's name.
			if ("Prompt".equalsIgnoreCase(prompt))
				prompt = pDef.getName();
			input.setText("Prompt", prompt);
			input.setText("Base", "Base.StringData");
			addInput(inputs, input);
		}
	}
	/**
	 * Rows are unique by Name: if a row with the same Name exists, the new row is dropped.
	 * Otherwise it is appended at the end.
	 */
	private void addInput(IXml inputs, IXml newInput) {
		String newName = newInput.getText("Name");
		IXml input = inputs.getFirstChildElement();
		while (input != null)
		{
			String name = input.getText("Name");
			if (newName.equals(name))
				return; // this input already exists
			input = input.getNextSiblingElement();
		}

		// add the input
		inputs.addChildElement(newInput);
	}
	/**
	 * Adds a visible, callable PageLocation row whose InputType and Prompt use the same localized
	 * description.
	 */
	private void addPageLocation(IXml inputs) {
		IXml input = XmlUtil.create("Input");
		input.setText("Name", "PageLocation");
      input.setText("Base", "WebAppBase.PageLocation");
      String desc = Messages.getString("BuilderSkeletonCoordinator.InputType.WebAppBase.PageLocation");
		input.setText("InputType", desc);
		input.setText("Prompt", desc);
		input.setText("IsVisible", "true");
		input.setText("IsCallable", "true");
		addInput(inputs, input);
	}
	/**
	 * Adds the default visible, callable Name row, based on Base.BuilderName.
	 */
	private void addNameInitialValue(IXml inputs) {
		IXml input = XmlUtil.create("Input");
		input.setText("Name", "Name");
		input.setText("Base", "Base.BuilderName");
      String inputTypeDisplayName = Messages.getString("BuilderSkeletonCoordinator.InputType.Base.BuilderName");
   	input.setText("InputType", inputTypeDisplayName);
      String namePrompt = Messages.getString("BuilderSkeletonCoordinator.Name");
		input.setText("Prompt", namePrompt);
		input.setText("IsVisible", "true");
		input.setText("IsCallable", "true");
		addInput(inputs, input);
	}
	/**
	 * Derives the coordinator class from BuilderID. For example,
	 * "com.acme.builders.MyWidgetBuilder" splits into prefix "com.acme.builders" and
	 * "MyWidgetBuilder". Cutting at the last "Builder" leaves "MyWidget", giving
	 * "com.acme.builders.MyWidgetCoordinator".
	 */
	private void initCoordinatorClass()
	{
		DynamicBuilderInputDefinition def = context.findInputDefinition("BuilderID");
      String id = def.getString();
      if (id.indexOf("[") >= 0)
			return; // enforce settings of required constants
		def = context.findInputDefinition("CoordinatorClassName");

      int index = id.lastIndexOf(".");
      String prefix = "";
		if (index >= 0)
		{
			prefix = id.substring(0, index) ;
			id = id.substring(index + 1);
		}
      index = id.lastIndexOf("Builder");
		if (index >= 0)
		{
			id = id.substring(0, index);
		}
		String className = prefix + "."  + id + "Coordinator";
		def.setString(className);
	}
	/**
	 * The ModelBased and ModelBasedWizard types show the model inputs and hide and clear
	 * GenerateHelper. Only the wizard type hides and clears GenerateAPIClass, shows the PageID
	 * column and PageDefinitions, and hides CanModifyInfo.
	 */
	private void updateInputVisibility()
	{
		DynamicBuilderInputDefinition def = null;

      def = context.findInputDefinition("BuilderType");
      builderType = def.getString();
      boolean isWizard = "ModelBasedWizard".equals(builderType);
      if ("ModelBased".equals(builderType) || isWizard) {         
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

		if (isWizard)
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
      // Read after the possible clearing above, so both model-based types always hide
      // HelperClassName and the IsHelper column.
      boolean useHelper = def.getBoolean();
	   context.findInputDefinition("HelperClassName").setVisible(useHelper);
      setInputEditor("PageID", "visible", String.valueOf(isWizard));
      setInputEditor("IsHelper", "visible", String.valueOf(useHelper));
		def = context.findInputDefinition("PageDefinitions");
      def.setVisible(isWizard);

		def = context.findInputDefinition("CanModifyInfo");
		def.setVisible(!isWizard);
	}
	/**
	 * Sets a named argument on the editor for one column of the Inputs table. The value is
	 * overwritten if the argument exists and added otherwise. Nothing happens if the Inputs
	 * definition, its arguments or the matching editor is missing.
	 */
	private void setInputEditor(String inputName, String argumentName, String value) {
		DynamicBuilderInputDefinition def = context.findInputDefinition("Inputs");
		if (def != null) {
			Map args = def.getArguments();
			if (args != null) {
				IXml editors = (IXml)args.get("inputEditors");
				IXml editor = editors.findElement(StringUtil.strcat("Editors/Editor/[Argument=", inputName, "]/.."));
				if (editor != null) {	
					IXml argument = editor.findElement(StringUtil.strcat("Editor/Argument[@name=", argumentName, "]"));
					if (argument != null) {
						argument.setText(value);
					} else {
						argument = editor.addChildWithText("Argument", value);
						argument.setAttribute("name", argumentName);
					}
					// Writes the modified editors XML back as the argument so the table editor
					// uses the change.
					def.setArgument("inputEditors", editors);
				}
			}
		}				
	}
	/**
	 * Turns each InputData item into an Input row under a "top" root, writing boolean flags as
	 * "true" or "false". No Base element is written; updateBaseInputs adds it afterwards.
	 */
	private IXml getInputDefs(List inputs){
		IXml data = XmlUtil.create("top");
		Iterator iterator = inputs.iterator();
      while (iterator.hasNext()) {
      	BaseBuilderClassGenerator.InputData inputData = (BaseBuilderClassGenerator.InputData)iterator.next();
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
