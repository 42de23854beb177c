/*
 * Builds and maintains the editor inputs for a builder that imports a model, and can save a
 * builder definition from them. When the model name or the "set profiled inputs" flag changes,
 * updateUI reads the imported model's profiled builder calls. For every input node carrying a
 * "set:entry" profile reference, addInput adds or reshows a dynamic input, taking its prompt,
 * type, editor and default from the builder def and the profile set. The maps keyed by generated
 * input name that addInput fills are read later by the reset button, which asks for one profile
 * per set and writes the values, and by the generate button, which writes a .bdef XML file.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.ImportedModelBuilder;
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
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImportedModelCoordinator extends MetaModelCoordinatorBase {

  /**
   * Appended to the path built from the builder id to name the saved builder definition file.
   */
  private final static String EXTENSION = ".bdef";
  /**
   * Names of the three dynamic inputs that processInputChange reacts to.
   */
  private final static String GENERATE_BUTTON = "GenerateBuilderDef";
  private final static String RESET_INPUTS_BUTTON = "ResetInputsFromProfile";
  private final static String SET_PROFILED_INPUTS = "SetProfiledInputValues";

  // Stores the base name for each input name
  private Map baseNames = new Hashtable();

  // Manages profile set & profile data
  private ProfileSetStorageManager profileSetStorageManager = new ProfileSetStorageManager();

  // Used to store the profile choices for each profile set
  private Map profileChoices = new Hashtable();

  // Stores the name of the profile set for a given input name
  private Map profileSetFromInputName = new Hashtable();
  /**
   * Entry name (the part after the first colon of the profile reference), keyed by the same
   * generated input name as profileSetFromInputName.
   */
  private Map profileEntryFromInputName = new Hashtable();

  // Controls if Profiled Inputs will be overwritten by the Imported Model Builder
  private DynamicBuilderInputDefinition profiledInputsDef = null;

  // Button that does a new profile selection
  private DynamicBuilderInputDefinition resetInputButtonDef = null;

  // Sets up the dynamic inputs and the visibility of the reset button

  public String initializeInputs(boolean isNewBuilderCall) {
    // A button we add to reset profile choices and reset profiled input values
    resetInputButtonDef = context.findInputDefinition(RESET_INPUTS_BUTTON);

    // Only an existing call has a saved model name to rebuild from; a new call has no profiled
    // inputs yet.
    if (!isNewBuilderCall) {
      // Rebuild the profiled inputs of an existing builder call
      String modelName = getBuilderInputText("ModelName");
      updateUI(modelName);
      resetInputButtonDef.setVisible(false);
    }

    // A control for whether the Imported Model Builder will override profiled inputs in the
    //  imported model with values from the selected profile sets
    //

    profiledInputsDef = context.findInputDefinition(SET_PROFILED_INPUTS);
    // Whatever the branch above did, the reset button's final visibility always follows the
    // profiled-inputs flag.
    if (profiledInputsDef.getBoolean()) {
      resetInputButtonDef.setVisible(true);
    } else {
      resetInputButtonDef.setVisible(false);

    }

    // Always returns null.
    return null;
  }

  /**
   * Dispatches on the changed input's name. Returns true only for ModelName and the
   * profiled-inputs flag, both of which rebuild the dynamic inputs; the two buttons and any other
   * input return false.
   */
  public boolean processInputChange(DynamicBuilderInputDefinition changed) {
    if (changed.getName().equals(GENERATE_BUTTON)) {
      // The button's editor component becomes the owner of any dialog the action opens.
      JComponent component = (JComponent) changed.getInputEditor();
      generateBuilderDef(component);
    }

    if (changed.getName().equals(RESET_INPUTS_BUTTON)) {
      JComponent component = (JComponent) changed.getInputEditor();
      resetProfiledInputs(component);
    } else if (changed.getName().equals("ModelName")) {
      updateUI(changed.getString());
      return true;
    }

    else if (changed.getName().equals(SET_PROFILED_INPUTS)) {
      // The changed input here is the flag, so the model name is read from its own input.
      String modelName = context.findInputDefinition("ModelName").getString();
      updateUI(modelName);
      // Both definitions are looked up again rather than relying on the fields set in
      // initializeInputs.
      profiledInputsDef = context.findInputDefinition(SET_PROFILED_INPUTS);
      resetInputButtonDef = context.findInputDefinition(RESET_INPUTS_BUTTON);

      // The reset button is only visible when profiled inputs are set
      if (profiledInputsDef.getBoolean()) {
        resetInputButtonDef.setVisible(true);
      } else {
        resetInputButtonDef.setVisible(false);
      }
      return true;
    }

    return false;
  }

  /**
   * A null or empty model name returns at once and leaves every input as it is. Otherwise all
   * non-static inputs are hidden first, so only inputs found in the current model become visible
   * again. If the flag is missing or false, they stay hidden.
   */
  public void updateUI(String modelName) {
    if (null == modelName || modelName.length() == 0) {
      return;
    }
    hideDynamicInputs();

    // Only generate input definitions if the Set Profiled Inputs flag is true
    DynamicBuilderInputDefinition doMetaInput = context
        .findInputDefinition(SET_PROFILED_INPUTS);
    if (doMetaInput == null || !doMetaInput.getBoolean()) {
      return;
    }

    try {
      // Base names are rebuilt on each pass, while the profile set and entry maps keep entries
      // from earlier models.
      baseNames.clear();

      // Gets BuilderCall instances from the imported model
      //
      Iterator builderCalls = ImportedModelBuilder.getBuilderCalls(modelName);

      // For each profiled builder call,
      // 1) get the BuilderDef

      // 2) get the builder inputs
      // 3) for each builder input, get the name
      // 4) lookup the input definition with the given name
      // 5) look for a profile attribute (or xmlProfile attribute)
      // 6) using the value of the profile attribute, determine 
      //    the profile set and profile entry
      // 7) create (if necessary) an input of the appropriate name per 5)
      // 8) turn on the input
      
      while (builderCalls.hasNext()) {
        BuilderCallInternal bc = (BuilderCallInternal) builderCalls.next();

        BuilderDef bDef = bc.getBuilderDef();

        // Calls that are not profiled add no inputs.
        if (bc.isProfiled()) {
          XmlBuilderInputs builderInputs = (XmlBuilderInputs) bc.getBuilderInputs();
          Iterator inputs = builderInputs.getIterator();

          while (inputs.hasNext()) {
            String inputName = (String) inputs.next();
            addInput(inputName, builderInputs, bDef);
          }
        }
      }
    }
    catch (Exception ex) {
      // The trace is printed and the exception rethrown wrapped, so the failure still reaches the
      // caller of updateUI.
      ex.printStackTrace();
      throw new WrappedException(ex);
    }
  }

  /**
   * Walks the input's XML subtree starting at the input node itself. Each node with a "set:entry"
   * reference yields a dynamic input. Returns the definition for the last such node, or null when
   * none has one.
   */
  public DynamicBuilderInputDefinition addInput(String inputName,
                                                XmlBuilderInputs builderInputs,
                                                BuilderDef bDef) {
    DynamicBuilderInputDefinition inputBuilder = null;

    IXml inputsXml = builderInputs.getBuilderInputNode(inputName);

    XmlTreeWalker tw = new XmlTreeWalker(inputsXml);
    IXml node = tw.getCurrent();
    boolean nestedInput = false;
    for (; node != null; node = tw.getNext()) {
      // A missing or empty "profile" attribute falls back to "xmlProfile"; if that is also
      // missing, the node is skipped.
      String profileEntry = node.getAttribute("profile");
    	if (profileEntry == null || profileEntry.length() == 0) {
    		profileEntry = node.getAttribute("xmlProfile");
    	}
      if (profileEntry != null) {
        // The split is at the first colon, so "Settings:Url" gives set "Settings" and entry "Url",
        // while "A:B:C" gives set "A" and entry "B:C". A reference with no colon, including an
        // empty one, is skipped.
        int index = profileEntry.indexOf(':');
        if (index != -1) {
          String profileSetName = profileEntry.substring(0, index);
          String entryName = profileEntry.substring(index + 1);

          String prompt = getProfilePrompt(profileSetName, entryName);
          // Type and editor come from the builder def only for the top-level node; nested nodes
          // get the fallbacks in those helpers.
          int type = getInputType(inputName, bDef, nestedInput);
          String helpText = getInputHelpText(inputName, bDef);

          // The generated name depends only on the reference string, so two inputs pointing at the
          // same set and entry share one dynamic input.
          String newInputName = ImportedModelBuilder.getInputName(profileEntry);
          // Save data about the inputs
          profileSetFromInputName.put(newInputName, profileSetName);
          profileEntryFromInputName.put(newInputName, entryName);
          // An input that already exists is only made visible again, keeping its value, prompt and
          // editor.
          inputBuilder = context.findInputDefinition(newInputName);
          if (inputBuilder == null) {
            inputBuilder = context
                .addInputDefinition(newInputName, prompt, helpText, type,
                                    1);
            inputBuilder.setGroupID("ProfiledInputs");

            String className = getInputWidgetName(inputName, bDef, nestedInput);
            // isEditable is set first, then the builder def's own editor arguments are copied onto
            // the same input.
            inputBuilder.setArgument("isEditable", "true");
            inputBuilder.setEditorClassName(className, false);

            addArguments(bDef, inputBuilder, inputName);

            String baseName = getBaseName(inputName, bDef);
            baseNames.put(newInputName, baseName);

            // A new input with no value takes the value saved in the current builder call under
            // the generated name. Failing that, it takes the value from the profile chosen for the
            // set, or from the Default profile when none has been chosen.
            if (inputBuilder.getString() == null) {
              String val = context.getBuilderCall().getBuilderInputs().getString( newInputName, null );
              if( val == null ){
            	val = getDefaultInputValue(profileSetName, entryName);
              }
              inputBuilder.setString(val);
            }

          } else {
            inputBuilder.setVisible(true);
          }
        }
      }
      // Every node after the first is treated as nested.
      nestedInput = true;
    }
    return inputBuilder;
  }

  /**
   * Falls back to the entry name. If the set exists and defines the entry, its UI prompt is used,
   * unless that is empty or the literal placeholder "Prompt", in which case the entry's own name
   * is used.
   */
  private String getProfilePrompt(String profileSetName, String entryName) {
    String prompt = entryName;

    boolean exists = profileSetStorageManager.doesProfileSetExist(profileSetName);

    if (exists) {
      ProfileSet profileSet = profileSetStorageManager.getProfileSet(profileSetName,
        "Default");
      ProfileDef profileDef = profileSet.getProfileDef();

      ProfileDefEntry entry = profileDef.getEntry(entryName);
      if (entry != null) {
        prompt = entry.getUIPrompt();
        if (prompt == null || prompt.length() == 0 ||
            prompt.equals("Prompt")) {
          prompt = entry.getName();
        }
      }
    }
    return prompt;
  }

  /**
   * Returns the data of the named entry from the profile chosen for the set. With no choice
   * recorded, getProfile uses "Default". Returns null if the set, the profile or the value is
   * missing.
   */
  private String getDefaultInputValue(String profileSetName, String inputName) {
    if (!profileSetStorageManager.doesProfileSetExist(profileSetName)) {
      return null;
    }

    String profileName = (String) profileChoices.get(profileSetName);
    Profile profile = getProfile(profileSetName, profileName);

    if (null == profile) {
      return null;
    }

    ProfileValue value = profile
        .getValue(inputName);

    if (null == value) {
      return null;
    }

    return value.getData();
  }

  /**
   * Hides every non-static input definition; static inputs keep their visibility.
   */
  private void hideDynamicInputs() {
    Iterator i = builderInputDefs.iterator();

    while (i.hasNext()) {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();

      if (!context.isStaticInput(def)) {
        def.setVisible(false);
      }
    }
  }

  /**
   * Nested nodes always get 0, which getInputType(int) writes as String. "BuilderCallEnabled" gets
   * 2 (Boolean), but only when the builder def has no definition for it; a definition's own type
   * always wins.
   */
  private int getInputType(String inputName, BuilderDef bDef, boolean nestedInput) {
    int type = 0;
    if (!nestedInput) {
      if ("BuilderCallEnabled".equals(inputName)) {
        type = 2;
      }
      BuilderInputDefinition inputDefinition = bDef.getInputDefinition(inputName);
      if (inputDefinition != null) {
        type = inputDefinition.getType();
      }
    }
    return type;
  }

  /**
   * Returns an empty string when the builder def has no definition for the input.
   */
  private String getInputHelpText(String inputName, BuilderDef bDef) {
    String help = "";

    BuilderInputDefinition inputDefinition = bDef.getInputDefinition(inputName);
    if (inputDefinition != null) {
      help = inputDefinition.getHelpText();
    }
    return help;
  }

  /**
   * Same precedence as the type: the check-box editor for "BuilderCallEnabled" is replaced by the
   * builder def's editor when one is defined. Nested nodes get an empty class name.
   */
  private String getInputWidgetName(String inputName, BuilderDef bDef, boolean nestedInput) {
    String className = "";
    if (!nestedInput) {
      if ("BuilderCallEnabled".equals(inputName)) {
        className = "com.valvatia.editor.uitools.widgets.BCheckBox";
      }
      XmlBuilderInputDefinition builderInputDefinition = (XmlBuilderInputDefinition) bDef.getInputDefinition(inputName);
      if (builderInputDefinition != null) {
        className = builderInputDefinition.getEditorClassName();
      }
    }
    return className;
  }

  /**
   * Copies every editor argument of the builder def's input definition onto the dynamic input;
   * inputs without a definition or arguments get none.
   */
  private void addArguments(BuilderDef bDef, DynamicBuilderInputDefinition inputBuilder,
                            String inputName) {
    XmlBuilderInputDefinition builderInputDefinition = (XmlBuilderInputDefinition) bDef.getInputDefinition(
    inputName);
    if (builderInputDefinition != null) {
      Map args = builderInputDefinition.getArguments();
      if (args != null) {
        Iterator keys = args.keySet().iterator();
        while (keys.hasNext()) {
          String key = (String) keys.next();
          Object data = args.get(key);
          inputBuilder.setArgument(key, data);
        }
      }
    }
  }

  /**
   * For example, a builder def id "x.Y" and input "Url" give "x.Y.Url". "BuilderCallEnabled"
   * always maps to the fixed boolean base instead.
   */
  private String getBaseName(String inputName, BuilderDef bDef) {
    String baseName = "";
    if ("BuilderCallEnabled".equals(inputName)) {
      baseName = "com.valvatia.core.Base.BooleanData";
    } else {
      baseName = new StringBuffer().append(bDef.getID()).append(".").append(
          inputName).toString();
    }
    return baseName;
  }

  /**
   * Element names and enumerated values written into the generated builder definition XML.
   */
  interface Names {
    String NAME = "name";
    String BASE = "base";
    String PROMPT = "Prompt";
    String GROUP = "Group";
    String HELPTEXT = "HelpText";
    String TYPE = "Type";
    String REQUIRED = "Required";
    String VISIBLE = "Visible";
    String CALLABLE = "Callable";
    String PROFILETYPE = "ProfileType";
    String EDITOR = "Editor";
    String INITIALVALUE = "InitialValue";

    String PT_NONE = "None";
    String PT_VALUE = "Value";
    String PT_ELEMENTS = "XmlElements";

    String TY_STRING = "String";
    String TY_XML = "Xml";
    String TY_BOOLEAN = "Boolean";
    String TY_OBJECT = "Object";
  }

  /**
   * Builds the root BuilderDef element with a fixed handler class, domain, category and builder
   * class entry. It leaves an empty InputDefinitions element for addInputDefinition to fill.
   */
  private IXml createBuilderDef(String name, String id, String description) {
    IXml builderDef = XmlUtil.create("BuilderDef");
    builderDef.setAttribute("id", id);
    builderDef.addChildWithText("ReadableName", name);
    builderDef.addChildWithText("GenHandlerClassName", "com.valvatia.builders.webapp.foundation.WebAppGenHandler");
    builderDef.addChildWithText("HelpFile", "");
    builderDef.addChildWithText("RequiredFactoryVersion", "5.0.0");
    builderDef.addChildWithText("Description", description);
    builderDef.addChildWithText("Category", "Integration");
    IXml domains = builderDef.addChildElement("Domains");
    domains.addChildWithText("Domain", "WebApp");
    IXml builderData = builderDef.addChildElement("BuilderData");

    // The generated builder runs as an Imported Model Builder
    IXml builderDataEntry = builderData.addChildWithText("BuilderDataEntry", "com.valvatia.builders.webapp.ImportedModelBuilder");
    builderDataEntry.setAttribute("name", "BuilderClassName");
    builderDef.addChildElement("InputDefinitions");
    return builderDef;
  }

  /**
   * Appends one InputDefinition under InputDefinitions, creating that container if absent. Null
   * prompt, initial value or help text are left out, but empty strings are still written as empty
   * elements. Every definition gets an editor with isEditable set to true.
   */
  private IXml addInputDefinition(
    IXml builderDef,
    String name,
    String base,
    String prompt,
    String initialValue,
    String helpText,
    int type,
    boolean required,
    boolean visible,
    int profileType) {
    IXml inputDefinitions = builderDef.findElement("InputDefinitions");
    if (inputDefinitions == null) {
      inputDefinitions = builderDef.addChildElement("InputDefinitions");
    }
    IXml inputDefinition = inputDefinitions.addChildElement("InputDefinition");
    inputDefinition.setAttribute(Names.NAME, name);
    inputDefinition.setAttribute(Names.BASE, base);
    if (prompt != null) {
      inputDefinition.addChildWithText(Names.PROMPT, prompt);
    }
    if (initialValue != null) {
      inputDefinition.addChildWithText(Names.INITIALVALUE, initialValue);
    }
    if (helpText != null) {
      inputDefinition.addChildWithText(Names.HELPTEXT, helpText);
    }
    inputDefinition.addChildWithText(Names.TYPE, getInputType(type));
    inputDefinition.addChildWithText(Names.REQUIRED, String.valueOf(required));
    inputDefinition.addChildWithText(Names.VISIBLE, String.valueOf(visible));
    inputDefinition.addChildWithText(Names.PROFILETYPE, getProfileType(profileType));
    IXml editor = inputDefinition.addChildElement(Names.EDITOR);
    IXml argument = editor.addChildWithText("Argument", "true");
    argument.setAttribute(Names.NAME, "isEditable");
    return inputDefinition;
  }

  /**
   * Maps 0 to None, 1 to Value and 2 to XmlElements; any other number falls back to Value.
   */
  private String getProfileType(int type) {
    String profileType = Names.PT_VALUE;
    switch (type) {
      case 0:
        profileType = Names.PT_NONE;
        break;
      case 1:
        profileType = Names.PT_VALUE;
        break;
      case 2:
        profileType = Names.PT_ELEMENTS;
        break;
    }
    return profileType;
  }

  /**
   * Maps 0 to String, 1 to Xml, 2 to Boolean and 3 to Object; any other number falls back to
   * String.
   */
  private String getInputType(int type) {
    String inputType = Names.TY_STRING;
    switch (type) {
      case 0:
        inputType = Names.TY_STRING;
        break;
      case 1:
        inputType = Names.TY_XML;
        break;
      case 2:
        inputType = Names.TY_BOOLEAN;
        break;
      case 3:
        inputType = Names.TY_OBJECT;
        break;
    }
    return inputType;
  }

  // 1) Get the profile name
  // 2) If a profile was not selected show dialog for each profile set that is used by the inputs
  // 3) Set each input to the value from the chosen profile

  private void resetProfiledInputs(JComponent component) {
    // A fresh map means every reset asks again for every profile set instead of reusing earlier
    // choices.
    profileChoices = new Hashtable();
    // Values are written only after all dialogs have finished, so a cancel in any dialog leaves
    // every input unchanged.
    LinkedList inputsToUpdate = new LinkedList();

    Iterator i = builderInputDefs.iterator();

    while (i.hasNext()) {
      DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();

      // Static inputs, and dynamic inputs with no recorded set or entry, are left untouched.
      if (context.isStaticInput(def)) {
        continue;
      }

      String profileSetName = (String) profileSetFromInputName.get(def.getName());
      if (null == profileSetName) {
        continue;
      }

      String entryName = (String) profileEntryFromInputName.get(def.getName());
      if (null == entryName) {
        continue;
      }

      // A set already answered during this reset is not asked again, so each set gets at most one
      // dialog.
      String profileName = (String) profileChoices.get(profileSetName);

      // If the profile set wasn't already asked about, present the popup window
      // to the user so the profile can be chosen
      if (profileName == null || profileName.length() == 0) {
        // Inputs whose profile set no longer exists, or cannot be loaded, get no task and keep
        // their value.
        if (!profileSetStorageManager.doesProfileSetExist(profileSetName)) {
          continue;
        }

        ProfileSet profileSet = profileSetStorageManager.getProfileSet(profileSetName,
          "Default");

        if (null == profileSet) {
          continue;
        }

        // The TreeMap lists profile names in sorted order without duplicates. Child profiles of
        // containers are included through addProfiles.
        Map profiles = new TreeMap();
        addProfiles(profiles, profileSetName, profileSet.getProfiles());

        PopupChooser chooser = new PopupChooser(this, component,
                                                "Profile Selector",
                                                "<HTML>Choose profiles from: <b>" +
                                                profileSetName + "</b></HTML>",
                                                profiles.keySet());

        // The user must select a profile for each profile set

        while (true) {
          // The dialog is shown again until a profile is picked or the user cancels.
          profileName = chooser.showDialog();

          // Cancelling returns before any task runs, discarding the choices made so far.
          if (chooser.isCancelled()) {
            return;
          }

          // OK with nothing selected shows a message and loops back to the dialog.
          if (null == profileName || profileName.length() <= 0) {
            JOptionPane.showMessageDialog(
              component,
              "Please select a profile for the profile set " +
              profileSetName);
          } else {
            // Store the chosen profile for the profile set
            profileChoices.put(profileSetName, profileName);
            break;
          }
        }
      }

      // We've got the profile set name, entry in the profile set, and the profile name. Put it on the list
      // of things to do
      inputsToUpdate.add(new InputSettingTask(def, profileSetName, entryName));
    }

    // For the entry, grab the profile value with that name and put it in the Editor

    Iterator i1 = inputsToUpdate.iterator();

    // Tasks run in the order the inputs were visited.
    while (i1.hasNext()) {
      InputSettingTask task = (InputSettingTask) i1.next();
      task.execute();
    }

  }

  /**
   * A deferred write of one profiled input. execute reads profileChoices when it runs, so it uses
   * the choice made for its set. If the profile lacks the entry, the input's value is set to null.
   */
  class InputSettingTask {

    private DynamicBuilderInputDefinition def;
    private String profileSetName;
    private String entryName;

    public InputSettingTask(DynamicBuilderInputDefinition def, String profileSetName,
                            String entryName) {
      this.def = def;
      this.profileSetName = profileSetName;
      this.entryName = entryName;
    }

    public void execute() {
      String profVal = getDefaultInputValue(profileSetName, entryName);
      def.setString(profVal);
    }
  }

  /**
   * A cancelled or empty name does nothing. Only spaces are replaced, so "My Builder" gives id
   * "com.valvatia.builders.webapp.My_Builder".
   */
  private void generateBuilderDef(JComponent component) {
    String builderName = JOptionPane.showInputDialog(component, "Enter Builder Name");
    if (builderName != null && builderName.length() != 0) {
      String builderID = new StringBuffer()
          .append("com.valvatia.builders.webapp.")
          .append(builderName.replace(' ', '_'))
          .toString();

      IXml builderDef = createBuilderDef(builderName,
                                         builderID,
                                         new StringBuffer()
                                                                 .append(
          "Generated Builder Def for ").append(
          builderName)
                                                                 .toString());
      // The first three inputs are fixed: the builder name (required and visible), the model name
      // with the current model as its initial value, and the profiled-inputs flag with initial
      // value "true" and type 2 (Boolean). The last two are hidden, so the generated builder
      // imports this model with profile values applied.
      addInputDefinition(builderDef, "Name",
                               "com.valvatia.core.Base.BuilderName",
                               "Builder Name",
                               "",
                               "",
                               0,
                               true,
                               true,
                               0);
      String modelName = getBuilderInputText("ModelName");

      addInputDefinition(builderDef, "ModelName", "", "Model Name",
        			     modelName, "", 
        			     0, true, false,
                               0);

      addInputDefinition(builderDef, SET_PROFILED_INPUTS, "", "Set Profiled Inputs",
    		  "true", "Makes Imported Model Builder override input values", 2, true, false,
                               0 );
      
      // Every dynamic input is then written, hidden ones included, with its current visibility
      // recorded. An input not created by the latest updateUI has no base name and gets an empty
      // one.
      Iterator i = builderInputDefs.iterator();

      while (i.hasNext()) {
        DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();

        if (context.isStaticInput(def)) {
          continue;
        }

        String baseName = (String) baseNames.get(def.getName());

        if (null == baseName) {
          baseName = "";
        }

        addInputDefinition(builderDef,
                                 def.getName(),
                                 baseName,
                                 def.getPrompt(),
                                 "", // initialValue
                                 def.getHelpText(),
                                 def.getType(),
                                 def.isRequired(),
                                 def.isVisible(),
                                 def.getProfileType());

      }
      // saveBuilderDef throws wrapped on failure, so the confirmation appears only after a
      // successful write.
      saveBuilderDef(builderDef, builderID);

      String fileName = translatebuilderIDToFilename(builderID);

      JOptionPane.showMessageDialog(
        component,
        new StringBuffer().append("Saved Builder Def - ").append(
        		fileName).toString());
    }
  }

  /**
   * Writes the XML to the path derived from the builder id, replacing any existing file. The
   * writer is closed in finally, and a failure to close is also rethrown wrapped.
   */
  private void saveBuilderDef(IXml builderDef, String builderID) {
    String fileName = translatebuilderIDToFilename(builderID);
    Writer writer = null;
    try {
      writer = new FileWriter(fileName);
      builderDef.writeXml(writer);
    }
    catch (Exception ex) {
      throw new WrappedException(ex);
    }
    finally {
      try {
        if (writer != null) {
          writer.close();
        }
      }
      catch (Exception ex) {
        throw new WrappedException(ex);
      }
    }
  }

  private String translatebuilderIDToFilename(String builderID) {
    // Every dot becomes a separator, so the id above maps to
    // com/valvatia/builders/webapp/My_Builder.bdef under the builder def directory.
    builderID = builderID.replace('.', File.separatorChar);
    String result = StringUtil.strcat(getDirPath(), File.separator,
                                      builderID, EXTENSION);
    return result;
  }

  /**
   * Uses the configured builder def path, or "builders" under the home directory when the property
   * is unset or empty. The result is made canonical; if that fails, the trace is printed and the
   * uncanonical path is returned.
   */
  private String getDirPath() {
    String dirPath = BSConfig.getProperty("valvatia.location.builderdef.path");
    if (dirPath == null || dirPath.length() == 0) {
      dirPath = new StringBuffer().append(BSConfig.getHomedir()).append(
          File.separator).append("builders").toString();
    }
    File f = new File(dirPath);
    try {
      dirPath = f.getCanonicalPath();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return dirPath;
  }

  /**
   * Adds each profile description by name, keeping the first one seen for a name. It recurses into
   * the children of container profiles, and a null iterator adds nothing.
   */
  private void addProfiles(Map profiles, String profileSetName,
                           Iterator ip) {
    if (ip == null) {
      return;
    }

    while (ip.hasNext()) {
      ProfileDescription p = (ProfileDescription) ip.next();

      if (!profiles.containsKey(p.getName())) {
        profiles.put(p.getName(), p);
      }

      if (p.isContainer()) {
        addProfiles(profiles, profileSetName,
                    profileSetStorageManager.getChildProfiles(profileSetName,
            p.getName(), false));
      }
    }
  }

  /**
   * Modal chooser listing the given values. OK only hides the dialog; Cancel sets the flag and
   * clears the selection, so showDialog returns null after a cancel.
   */
  static class PopupChooser extends JDialog {

    JList chooser;
    boolean cancelled;
    final ImportedModelCoordinator coordinator;

    public PopupChooser(ImportedModelCoordinator coordinator, JComponent owner, String title,
                        String msg, Collection values) {
      // The owner frame is found by walking up the component's parents, and is null when no Frame
      // encloses it.
      super(getFrame(owner), title);
      this.coordinator = coordinator;
      cancelled = false;
      JLabel label = new JLabel(msg);
      // The string constraints place the label, list and buttons in the content pane's north,
      // center and south areas.
      getContentPane().add("North", label);
      chooser = new JList(values.toArray());
      JScrollPane scroller = new JScrollPane(chooser);
      getContentPane().add("Center", scroller);
      JPanel buttonPanel = new JPanel();
      JButton ok;
      buttonPanel.add(ok = new JButton("OK"));
      JButton cancel;
      buttonPanel.add(cancel = new JButton("Cancel"));
      getContentPane().add("South", buttonPanel);
      ok.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          setVisible(false);
        }
      });
      cancel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          cancelled = true;
          chooser.clearSelection();

          setVisible(false);
        }

      });
    }

    public boolean isCancelled() {
      return cancelled;
    }

    public String showDialog() {
      // The flag is reset on each showing, so a reused dialog does not report an earlier cancel.
      cancelled = false;
      setModal(true);
      pack();
      // The fixed 400 by 300 size replaces the size that pack computed.
      setSize(400, 300);
      // Because the dialog is modal, this call blocks until OK or Cancel hides it, and only then
      // is the selection read.
      show();
      Object val = chooser.getSelectedValue();
      if (val != null) {
        return val.toString();
      }
      return null;

    }
  }

  	/**
  	 * Recurses through parents until a Frame is found, returning null at the top of the hierarchy.
  	 */
  	private static Frame getFrame(Component c) {
		if (c == null) {
			return null;
		} else if (c instanceof Frame) {
			return (Frame) c;
		} else {
			return getFrame(c.getParent());
		}
	}

  /**
   * Private method to actually get the profile values. We have to load and calculate the
   * profile.
   */
  private Profile getProfile(String profileSetName, String profileName) {

    // An unknown set yields null, and a null or empty profile name becomes "Default". The set is
    // loaded for that profile and its values are calculated before the profile is read, so the
    // returned profile has computed values.
    if (!profileSetStorageManager.doesProfileSetExist(profileSetName)) {
      return null;
    }

    if (null == profileName || 0 == profileName.length()) {
      profileName = "Default";
    }

    // get the right profile set (with loading)
    ProfileSet profileSet = profileSetStorageManager.getProfileSet(profileSetName,
        profileName);

    if (profileSet == null) {
      return null;
    }

    // build the profile values
    profileSet.calculateProfileValues();

    return profileSet.getProfile(profileName);
  }


}
