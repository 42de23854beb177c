/*
 * Manages the editor inputs for a builder that imports another model, turning each profiled input
 * found in that model's builder calls into a generated editor input named after its profile entry.
 * The generated inputs are recorded against their profile set and entry in two maps, so that the
 * reset button can later ask for one profile per set and refill every value from it. A
 * ProfileHandling pick list drives two boolean inputs, UseParentProfile and
 * SetProfiledInputValues, and replays both through processInputChange so their handlers run. In
 * parent-profiling mode, a hidden _ProfiledInputs XML input instead lists every profile entry of
 * the imported model. profileChoices is shared by the reset dialog and the lookup of default
 * values.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.builders.webapp.ImportedModelBuilder;
import com.valvatia.builders.webapp.LinkedModelBuilder;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.XmlBuilderInputDefinition;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDef;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileDescription;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetStorageManager;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.Dialogs;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

public class ImportedModelCoordinator extends MetaModelCoordinatorBase {

    /**
     * Label placed first in the reset dialog's list and used as its initial selection; a set
     * answered with it gets no entry in profileChoices.
     */
    private static final String NO_PROFILE = UIRes.res("ImportedModelCoordinator.NO_PROFILE_1");
    
    private static final String RESET_INPUTS_BUTTON = "ResetInputsFromProfile";
    private static final String SET_PROFILED_INPUTS = "SetProfiledInputValues";
    private static final String USE_PARENT_PROFILE = "UseParentProfile";
    /**
     * Pick list whose values "None", "SetProfiledInputValues" and "UseParentProfiling" are mapped
     * onto the two boolean inputs in processInputChange.
     */
    private static final String PROFILE_HANDLING = "ProfileHandling";

    /**
     * Generated input name mapped to the builder def ID plus "." plus the input name, or to the
     * BooleanData class for BuilderCallEnabled; cleared at the start of each updateUI pass that
     * reaches the model scan.
     */
    private Map baseNames = new Hashtable();

    private ProfileSetStorageManager profileSetStorageManager = new ProfileSetStorageManager();

//  Profile set -> chosen profile name mapping
    private Map profileChoices = new Hashtable();
    /**
     * Generated input name mapped to its profile set name, and in the next map to its entry name;
     * both are filled by addInput and read by resetProfiledInputs to decide which inputs to
     * refill.
     */
    private Map profileSetFromInputName = new Hashtable();
    private Map profileEntryFromInputName = new Hashtable();
    
	/**
	 * Cached definitions, fetched again in initializeInputs and in the SET_PROFILED_INPUTS branch
	 * before use.
	 */
	private DynamicBuilderInputDefinition profiledInputsDef = null;
	private DynamicBuilderInputDefinition resetInputButtonDef = null;
    
    public String initializeInputs(boolean isNewBuilderCall) {
    	resetInputButtonDef = context.findInputDefinition(RESET_INPUTS_BUTTON);
        // A reopened call rebuilds its generated inputs from the saved model name, passing false
        // so the stored values are kept rather than refilled from the builder call or a profile.
        if (!isNewBuilderCall) {
            String modelName = getBuilderInputText("ModelName");
            updateUI(modelName, false);
            resetInputButtonDef.setVisible(false);
        }
        
        
        profiledInputsDef = context.findInputDefinition(SET_PROFILED_INPUTS);
		// The button's final visibility follows SetProfiledInputValues, whatever was set just
		// above.
		if (profiledInputsDef.getBoolean()){
		    resetInputButtonDef.setVisible(true);
		} else {
		    resetInputButtonDef.setVisible(false);
		}
        
        
        //setup profile handling pick list
        DynamicBuilderInputDefinition profileHandlingInput = context.findInputDefinition(PROFILE_HANDLING);
        // The pick list is derived only once, while it has no value, from the two older booleans,
        // and SetProfiledInputValues wins when both are true: true/any gives
        // "SetProfiledInputValues", false/true gives "UseParentProfiling", and false/false gives
        // "None".
        if (profileHandlingInput !=  null && null == profileHandlingInput.getString()) {
            String handling = "None";
            if(profiledInputsDef != null) {
                //Handle build up of profiled inputs
                DynamicBuilderInputDefinition useParentProfileInput = context.findInputDefinition(USE_PARENT_PROFILE);
                if (profiledInputsDef.getBoolean()){
                    handling = "SetProfiledInputValues";
                } else if (useParentProfileInput != null && useParentProfileInput.getBoolean()){
                    handling = "UseParentProfiling";
                }
            }
            profileHandlingInput.setString(handling);
        }

        //handle any update to control load profiles enablement
        if("UseParentProfiling".equals(getBuilderInputText(PROFILE_HANDLING))){
            resetInputButtonDef.setVisible(true);
        }  
        return null;
    }
    
    
    /**
     * Returns true when the change was handled here. The ModelName and PROFILE_HANDLING branches
     * call this method again, so one change can trigger a rebuild of the inputs, then of the
     * button, then of _ProfiledInputs.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        if (changed == null) {
            return false;
        }
        if (changed.getName().equals(RESET_INPUTS_BUTTON)) {
            // In parent-profiling mode the button rebuilds _ProfiledInputs only when it is out of
            // step with the model; otherwise it prompts for profiles and refills the generated
            // inputs.
            if("UseParentProfiling".equals(getBuilderInputText(PROFILE_HANDLING))) {
                //Refresh the parent profiling entries unless the saved ones are still in sync
                 checkProfilingForUpdate(getBuilderInputText("ModelName"));
            } else {
                resetProfiledInputs();                
            }
            return true;
        }
        if (changed.getName().equals("ModelName")) {
            // A new model rebuilds the generated inputs with values filled in, and the pick list
            // is then replayed so _ProfiledInputs is rebuilt for the new model or cleared.
            updateUI(changed.getString(), true);
            processInputChange(context.findInputDefinition(PROFILE_HANDLING));
            return true;
        } if (changed.getName().equals(SET_PROFILED_INPUTS)){
            // Toggling SetProfiledInputValues rebuilds the inputs (hiding them all when it is off)
            // and ties the reset button's visibility to the new value.
            String modelName = context.findInputDefinition("ModelName").getString();
            updateUI(modelName,true);
		    profiledInputsDef = context.findInputDefinition(SET_PROFILED_INPUTS);
		    resetInputButtonDef = context.findInputDefinition(RESET_INPUTS_BUTTON);
			if (profiledInputsDef.getBoolean()){
		        resetInputButtonDef.setVisible(true);
		    } else {
		        resetInputButtonDef.setVisible(false);
		    }
			return true;
        } else if (changed.getName().equals(USE_PARENT_PROFILE)) {
            // Adds or clears _ProfiledInputs; this branch then falls through to return false.
            addProfilingToParentModel(changed.getBoolean());
        } else if (changed.getName().equals(PROFILE_HANDLING)) {
            DynamicBuilderInputDefinition profileHandlingInput = changed;
            DynamicBuilderInputDefinition useParentProfileInput = context.findInputDefinition(USE_PARENT_PROFILE);
            DynamicBuilderInputDefinition setProfiledInputs = context.findInputDefinition(SET_PROFILED_INPUTS);
            String profileHandling = profileHandlingInput.getString();
            // The two booleans are set so that at most one of them is true; "None" or any other
            // value turns both off.
            if("UseParentProfiling".equals(profileHandling)) {
                useParentProfileInput.setBoolean(true);
                setProfiledInputs.setBoolean(false);
            } else if ("SetProfiledInputValues".equals(profileHandling)) {
                useParentProfileInput.setBoolean(false);
                setProfiledInputs.setBoolean(true);
            } else {
                useParentProfileInput.setBoolean(false);
                setProfiledInputs.setBoolean(false);
                
            }
            // SetProfiledInputValues is replayed first, so the inputs are rebuilt before
            // _ProfiledInputs is updated by the second call.
            processInputChange(setProfiledInputs);
            processInputChange(useParentProfileInput);
            return true;
        }
        return false;
    }

    
    public void updateUI(String modelName, boolean updateInputValues) {
        // Nothing happens for a null or empty name; a name that starts with "." is resolved
        // against the web app before the model is read.
        if (modelName == null || modelName.length() == 0) return;        
		if (modelName.startsWith(".")) {
		    modelName = LinkedModelBuilder.resolveRelativeModelReference(modelName,getWebApp());
        }
		//hides inputs in the UI that are not static
        hideDynamicInputs();	
	    DynamicBuilderInputDefinition doMetaInput = context.findInputDefinition(SET_PROFILED_INPUTS);
	    // Returning here, after the hide step, leaves every generated input hidden while
	    // SetProfiledInputValues is off or missing.
	    if (doMetaInput == null || !doMetaInput.getBoolean()) return;
        try {
			baseNames.clear();
			//gets all the builder calls within the model
            Iterator builderCalls = ImportedModelBuilder.getBuilderCalls(modelName);
            while (builderCalls.hasNext()) {
                BuilderCallInternal bc = (BuilderCallInternal) builderCalls.next();
                BuilderDef bDef = bc.getBuilderDef();
                // Only profiled builder calls contribute inputs, and each of their inputs is
                // passed to addInput.
                if (bc.isProfiled()) {
                    XmlBuilderInputs builderInputs = (XmlBuilderInputs) bc.getBuilderInputs();
                    Iterator inputs = builderInputs.getIterator();
                    while (inputs.hasNext()) {
                        String inputName = (String) inputs.next();
                        addInput(inputName, builderInputs, bDef, updateInputValues);
                    } 
                } 
            }
        } catch (Exception ex) {
            // Any failure while reading the model is rethrown wrapped in a WrappedException.
            throw new WrappedException(ex);
        }
    }
    
    private void checkProfilingForUpdate(String modelName) {
        DynamicBuilderInputDefinition profiledInputs = context.findInputDefinition("_ProfiledInputs");
        IXml profiledInputsValue = null;
        // The rebuild is skipped only when _ProfiledInputs exists, holds XML, and
        // ImportedModelBuilder reports that XML to be in step with the model.
        if(profiledInputs != null && (profiledInputsValue = profiledInputs.getXml()) != null
                && ImportedModelBuilder.isSavedProfilingInSync(modelName, profiledInputsValue)) {
           return;  
        } 
        addProfilingToParentModel(true);
    }
    
    /**
     * Walks the XML of one builder input with a tree walker; each node carrying a "Set:Entry"
     * profile reference gets a generated input. Only the first node counts as top level; every
     * later node is treated as nested, so it gets type 0 and an empty editor class. Returns the
     * last definition found or added, or null when no node is profiled.
     */
    public DynamicBuilderInputDefinition addInput(String inputName, XmlBuilderInputs builderInputs, BuilderDef bDef, boolean updateInputValues)
    {
        DynamicBuilderInputDefinition inputBuilder = null;
        IXml inputsXml = builderInputs.getBuilderInputNode(inputName);
        XmlTreeWalker tw = new XmlTreeWalker(inputsXml);
        IXml node = tw.getCurrent();
        boolean nestedInput = false; 
        while (node != null) {
            String profileEntry = node.getAttribute("profile");
            // xmlProfile is read only when profile is missing or empty.
            if (profileEntry == null || profileEntry.length() == 0) {
                    profileEntry = node.getAttribute("xmlProfile");
            }
            if (profileEntry != null) {
                int index = profileEntry.indexOf(':');
                // A reference without a colon is skipped, but the walk still marks the following
                // nodes as nested.
                if (index == -1) {
                    node = tw.getNext();
                    nestedInput = true;
                    continue;
                }
                // For example, "Colors:Primary" gives profile set "Colors" and entry "Primary".
                String profileSetName = profileEntry.substring(0, index);
                String entryName = profileEntry.substring(index + 1);
                String prompt = getProfilePrompt(profileSetName, entryName);
                int type = getInputType(inputName, bDef, nestedInput);
                String helpText = getInputHelpText(inputName, bDef);
                String className = null;
                String newInputName = ImportedModelBuilder.getInputName(profileEntry);
                profileSetFromInputName.put(newInputName, profileSetName);
                profileEntryFromInputName.put(newInputName, entryName);
	            // An input that already exists, for example one hidden by an earlier updateUI, is
	            // only shown again, and its value is left untouched.
	            inputBuilder = context.findInputDefinition(newInputName);
	            //only add the input if it is not already in the list of inputs
	            if (inputBuilder == null) {
	            	inputBuilder = context.addInputDefinition(newInputName, prompt, helpText, type, 1);
                    inputBuilder.setGroupID("ProfiledInputs");
                    className = getInputWidgetName(inputName, bDef, nestedInput);
                    inputBuilder.setArgument("isEditable", "true");
                    inputBuilder.setEditorClassName(className, false);
	                addArguments(bDef, inputBuilder, inputName);
                    String baseName = getBaseName(inputName, bDef);
                    baseNames.put(newInputName, baseName);
		            //set the initial value from the builder call, falling back to the profile
                    if (inputBuilder.getString() == null && updateInputValues) {
                        String val = context.getBuilderCall().getBuilderInputs().getString(newInputName, null);
                        if (val == null) {
                            val = getDefaultInputValue(profileSetName, entryName);
                        }
                        inputBuilder.setString(val);
                    }
		            //else the input does exist so just make sure it is visible
	            } else {
	                   inputBuilder.setVisible(true);
	            }
            }
            node = tw.getNext();
            nestedInput = true; 
        }
        return inputBuilder;
    }

    private String getProfilePrompt(String profileSetName, String entryName) {
        // The prompt defaults to the entry name and is replaced by the entry's UI prompt from the
        // set's "Default" profile set. If that prompt is empty or the literal "Prompt", the
        // entry's own name is used, so a "Primary" entry with prompt "Prompt" shows "Primary".
        String prompt = entryName;
        boolean exists = profileSetStorageManager.doesProfileSetExist(profileSetName);
        if (exists) {
            ProfileSet profileSet = profileSetStorageManager.getProfileSet(profileSetName, "Default");
            ProfileDef profileDef = profileSet.getProfileDef();
            ProfileDefEntry entry = profileDef.getEntry(entryName);
            if (entry != null) {
                prompt = entry.getUIPrompt();
                if (prompt == null || prompt.length() == 0 || prompt.equals("Prompt")) {
                    prompt = entry.getName();
                }
            }
        }
        return prompt;        
    }

    /**
     * Returns null when the set does not exist, when no profile is found, or when the profile has
     * no value for the entry.
     */
    private String getDefaultInputValue(String profileSetName, String inputName) {
        if (!profileSetStorageManager.doesProfileSetExist(profileSetName)) {
            return null;
        }
	    String profileName = (String)profileChoices.get(profileSetName);
		Profile profile = getProfile(profileSetName, profileName);
		if (profile == null) {
		    return null;
		}
		ProfileValue value = profile.getValue(inputName);
		if (value == null) {
		    return null;
		}			
        return value.getData();
    }

    //sets all the inputs from the dynamic list of inputs to not visible
    private void hideDynamicInputs() {
        Iterator i = builderInputDefs.iterator();
        while (i.hasNext()) {
            DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
            // Static inputs keep their visibility; every other input in builderInputDefs is hidden
            // here and shown again only by addInput.
            if (context.isStaticInput(def)) continue;
            def.setVisible(false);
        }
    }
    
    /**
     * With false, clears the XML of _ProfiledInputs if it exists. With true, it creates the hidden
     * input if needed and fills it with a ProfiledInputs root that names the contributing model,
     * plus one Input child per entry of every profile set in that model, for example
     * profile="Colors:Primary".
     */
    private void addProfilingToParentModel(boolean doAdd) {
        DynamicBuilderInputDefinition profiledInputs = context.findInputDefinition("_ProfiledInputs");
        if (!doAdd) {
            if(profiledInputs != null) {
                profiledInputs.setXml(null);
            }
            return;
        }
        if(profiledInputs == null) {
            profiledInputs = context.addInputDefinition("_ProfiledInputs", "", "", 1, 2);
            profiledInputs.setVisible(false);
        }
        IXml inputValue = XmlUtil.create("ProfiledInputs");
        String modelName = context.findInputDefinition("ModelName").getString();
        // An empty model name returns before the new XML is set, so any previous value is kept.
        if (modelName == null || modelName.length() == 0) return;
        // The contributor attribute keeps the name as typed, because a relative name is resolved
        // only after this line.
        inputValue.setAttribute("profile_contributor", modelName);
        profiledInputs.setXml(inputValue);
        if (modelName.startsWith(".")) {
            modelName = LinkedModelBuilder.resolveRelativeModelReference(modelName,getWebApp());
        }
        SourceModelManager modelManager = SourceModelManager.getManager();
        // When the model does not exist, the input keeps just the root element with its
        // contributor attribute.
        if (!modelManager.modelExists(modelName)) return;
        SourceModel sourceModel = modelManager.load(modelName);
        MapOfLists profileEntries = sourceModel.getProfileSetEntries();
        Iterator profileNames = profileEntries.getKeys();
        while (profileNames.hasNext()) {
            String profileName = (String)profileNames.next();
            Iterator entries = profileEntries.get(profileName);
            while (entries.hasNext()) {
                IXml node = inputValue.addChildElement("Input");
                node.setAttribute("profile", profileName + ":" + entries.next());
            }
        }
    }   
    
    /**
     * Nested nodes and inputs the builder def does not define get type 0, except a top-level
     * BuilderCallEnabled, which gets 2; a definition found in the builder def overrides both.
     */
    private int getInputType(String inputName, BuilderDef bDef, boolean nestedInput)
    {
        int type = 0;
        if (!nestedInput){
            if ("BuilderCallEnabled".equals(inputName))
                type = 2;
            BuilderInputDefinition inputDefinition = bDef.getInputDefinition(inputName);
            if (inputDefinition != null) {
                type = inputDefinition.getType();
            }
        }
        return type;
    }

    private String getInputHelpText(String inputName, BuilderDef bDef)
    {
        String help = "";
        BuilderInputDefinition inputDefinition = bDef.getInputDefinition(inputName);
        if (inputDefinition != null) {
            help = inputDefinition.getHelpText();
        }
        return help;
    }

    
    /**
     * Uses the same precedence as getInputType: an empty name for nested or unknown inputs, the
     * BCheckBox fallback for BuilderCallEnabled, and the def's editor class when one exists.
     */
    private String getInputWidgetName(String inputName, BuilderDef bDef, boolean nestedInput)
    {
        String className = "";
        if (!nestedInput){
            if ("BuilderCallEnabled".equals(inputName))
                className = "com.valvatia.editor.uitools.widgets.BCheckBox";
            XmlBuilderInputDefinition builderInputDefinition = (XmlBuilderInputDefinition)bDef.getInputDefinition(inputName);
            if (builderInputDefinition != null) {
                className = builderInputDefinition.getEditorClassName();
            }
        }
        return className;
    }
    
    /**
     * Copies every editor argument of the builder def's input; it runs after isEditable is set to
     * "true", so a def argument with that key replaces it.
     */
    private void addArguments(BuilderDef bDef, DynamicBuilderInputDefinition inputBuilder, String inputName) {
        XmlBuilderInputDefinition builderInputDefinition = (XmlBuilderInputDefinition)bDef.getInputDefinition(inputName);
        if (builderInputDefinition != null) {
            Map args = builderInputDefinition.getArguments();
            if (args != null) {
                Iterator keys = args.keySet().iterator();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    Object data = args.get(key);
                    inputBuilder.setArgument(key,data);
                }
            }
        }
    }

    private String getBaseName(String inputName, BuilderDef bDef)
    {
        // For example, def ID "Text" and input "Value" give "Text.Value".
        String baseName = "";
        if ("BuilderCallEnabled".equals(inputName))
            baseName = "com.valvatia.core.Base.BooleanData";
        else baseName = bDef.getID() + "." + inputName;
        return baseName;
    }

    /**
     * Starts with empty profile choices and shows one dialog per profile set used by a visible or
     * hidden generated input. Inputs whose set does not exist are skipped without a task.
     * Cancelling any dialog returns before a task runs, so no input changes; for example, inputs A
     * and B in set S and C in set T give two dialogs and three tasks.
     */
    private void resetProfiledInputs() {

        profileChoices = new Hashtable();

        // Collect the updates first; they are applied only after all profile choices are made
        LinkedList inputsToUpdate = new LinkedList();
        Map noProfileSets = new Hashtable();

        Iterator i = builderInputDefs.iterator();
        DynamicBuilderInputDefinition def;
        while (i.hasNext()) {
            def = (DynamicBuilderInputDefinition) i.next();
            if (context.isStaticInput(def)) continue;
            String profileSetName = (String) profileSetFromInputName.get(def.getName());
            if (profileSetName == null) continue;
            String entryName = (String) profileEntryFromInputName.get(def.getName());
            if (entryName == null) continue;
            // The dialog is shown once per profile set. A NO_PROFILE answer is kept apart from
            // profileChoices, so the set still reads "Default".
            String profileName = (String) profileChoices.get(profileSetName);
            if ((profileName == null || profileName.length() == 0) && !noProfileSets.containsKey(profileSetName)) {
                if (!profileSetStorageManager.doesProfileSetExist(profileSetName)) {
                   continue; 
                }
	            ProfileSet profileSet = profileSetStorageManager.getProfileSet(profileSetName, "Default");
	            if (profileSet == null) {
	                continue;
	            }
                // The TreeMap lists profile names in sorted order; when a name appears twice, the
                // first profile seen is kept.
                Map profiles = new TreeMap();
                addProfiles(profiles, profileSetName, profileSet.getProfiles());
                ArrayList profileNamesList = new ArrayList(profiles.keySet());
                profileNamesList.add(0,NO_PROFILE);
	            Object[] profileNames = profileNamesList.toArray();
                profileName = (String) Dialogs.showInputDialog(
                    StringUtil.printf(UIRes.res("ImportedModelCoordinator.Choose_profiles_from___48"), profileSetName), 
                    UIRes.res("ImportedModelCoordinator.Profile_Selector_49"), Dialogs.QUESTION_MESSAGE, profileNames, profileNames[0]);
                if (profileName == null || profileName.length() == 0) {
                    return;
	            }
	            if(!profileName.equals(NO_PROFILE)) {
	                profileChoices.put(profileSetName, profileName);
	            } else {
	                noProfileSets.put(profileSetName, NO_PROFILE);
	            }
	        }
            
            //Build up a list of the input updates
            inputsToUpdate.add(new InputSettingTask(def, profileSetName, entryName));
	    }

        // Tasks run only after every dialog, so each value lookup sees the final profileChoices.
        Iterator taskIterator = inputsToUpdate.iterator();
        while (taskIterator.hasNext()) {
            InputSettingTask task = (InputSettingTask) taskIterator.next();
            task.execute();    
        }
        
    }

    /**
     * Descends into container profiles through the storage manager's child list, adding names that
     * are not yet in the map; a null iterator ends that branch.
     */
    private void addProfiles(Map profiles, String profileSetName, Iterator profileIterator) {
	    if (profileIterator == null) {
	        return;
	    }
	    while (profileIterator.hasNext()) {
	        ProfileDescription p = (ProfileDescription)profileIterator.next();
	        if (!profiles.containsKey(p.getName())) {
	        	profiles.put(p.getName(), p);
	        }
	        if (p.isContainer()) {
	            addProfiles(profiles, profileSetName, profileSetStorageManager.getChildProfiles(profileSetName, p.getName(), false));
	        }
	    }
    }    
	
    private Profile getProfile(String profileSetName, String profileName) {
        if (!profileSetStorageManager.doesProfileSetExist(profileSetName)) {
            return null;
        }
        // A missing choice, including a set answered with NO_PROFILE, falls back to the "Default"
        // profile.
        if (profileName == null || profileName.length() == 0) {
            profileName = "Default";
        }
        ProfileSet profileSet = profileSetStorageManager.getProfileSet(profileSetName, profileName);
        if (profileSet == null) {
            return null;
        }
        // Calling this method ensures that the profileset is ready to return profiles.
        profileSet.calculateProfileValues();
        return profileSet.getProfile(profileName);
    }
    
    /**
     * Holds one deferred assignment from resetProfiledInputs, pairing an input with the profile
     * set and entry it is filled from.
     */
    class InputSettingTask {
        private DynamicBuilderInputDefinition def;
        private String profileSetName;
        private String entryName;
        
        public InputSettingTask(DynamicBuilderInputDefinition def, String profileSetName, String entryName) {
            this.def = def; 
            this.profileSetName = profileSetName;
            this.entryName = entryName;
        }
        
        public void execute() {
            // The value is looked up when the task runs, not when it is created, and a null result
            // is passed to setString as it is.
            String profVal = getDefaultInputValue(profileSetName, entryName);
            def.setString(profVal);
        }
        
    }
    
    interface Names {
        public static final String NAME = "name";
        public static final String BASE = "base";
        public static final String PROMPT = "Prompt";
        public static final String GROUP = "Group";
        public static final String HELPTEXT = "HelpText";
        public static final String TYPE = "Type";
        public static final String REQUIRED = "Required";
        public static final String VISIBLE = "Visible";
        public static final String CALLABLE = "Callable";
        public static final String PROFILETYPE = "ProfileType";
        public static final String EDITOR = "Editor";
        public static final String INITIALVALUE = "InitialValue";
        
	public static final String PT_NONE = "None";
	public static final String PT_VALUE = "Value";
	public static final String PT_ELEMENTS = "XmlElements";
        
        public static final String TY_STRING = "String";
        public static final String TY_XML = "Xml";
        public static final String TY_BOOLEAN = "Boolean";
        public static final String TY_OBJECT = "Object";
    }

}
