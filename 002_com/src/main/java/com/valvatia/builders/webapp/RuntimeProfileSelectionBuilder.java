package com.valvatia.builders.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A builder for including the 'runtime_profile_selection' model into
 * a model.  The builder reads the MainActionName, ProfileName and
 * DefaultProfileName inputs and provides the following values to the
 * imported model.
 *
 * <pre>
 * Provided Inputs:
 *
 * runtime_profile_selection_mainActionName
 *   The name of the main action.  The default is "main".
 *
 * runtime_profile_selection_getProfileNameBody
 *   The method body to use for the getProfileName method.
 *
 * runtime_profile_selection_thisModelName
 *   The name of the model this builder is used in.
 *
 * runtime_profile_selection_getRelocatedMainActionNameBody
 *   The method body to use for the getRelocatedMainActionName method.
 *
 * runtime_profile_selection_enablePageDispatcher
 *   Whether the page dispatcher is included; false if the model
 *   already has a _pageDispatcher method.
 *
 * All other inputs are passed through to the ImportedModelBuilder
 * which actually includes the model.
 * </pre>
 */
public class RuntimeProfileSelectionBuilder extends ImportedModelBuilder {

    /**
     * The prefix applied to all of this builder's inputs.
     */
    public static String INPUT_PREFIX = "runtime_profile_selection_";
    /**
     * Computed once and used to strip the prefix in getInputValue.
     */
    public static int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();

    /**
     * The default model name.
     */
    public static String DEFAULT_MODEL_NAME = "factory/portletbase/runtime_profile_selection";

    /**
     * Method body used for the getRelocatedMainActionName method.
     */
    private String getRelocatedMainActionNameBody = null;

    /**
     * Method body used for the getProfileName method.
     */
    private String getProfileNameBody = null;

    /**
     * Name of the model containing the profile name.
     */
    private String thisModelName = null;

    /**
     * Flag indicating whether the page dispatcher is included.
     */
    private Boolean enablePageDispatcher = null;

    /**
     * The set of artifact names which are considered part of the imported model.
     * All artifacts with these names are hidden to avoid name collisions with
     * the model accepting the import.
     */
    private static final Set importedArtifactNames;
    static {
        // hideImportedArtifacts hides any method, linked model or page with one of these names.
        // That includes LinkToSelf, which this builder adds itself.
        importedArtifactNames = new HashSet();
        importedArtifactNames.add("getInitializationKey");
        importedArtifactNames.add("getRelocatedMainActionName");
        importedArtifactNames.add("getProfileName");
        importedArtifactNames.add("setModelProfile");
        importedArtifactNames.add("_pageDispatcher");
        importedArtifactNames.add("TopLevelPage");
        importedArtifactNames.add("LinkToSelf");
    }

    /**
     * Suppresses any string that consists only of white space.
     *
     * @param value is a potentially blank String or null.
     * @return null if value consists only of white space; the passed
     *         in value otherwise.
     */
    private String suppressBlankString(String value) {
        // null stays null; a string such as "  " becomes null.
        if (value != null) {
            if (value.trim().length() == 0) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Create the getProfileName method body according to the builder
     * inputs.  This method provides code that checks whether the
     * specified profiles exist at runtime.
     */
    private String createGetProfileNameBody(WebApp webApp,
                                            String profileName,
                                            String defaultProfileName)
    {
        StringBuffer buffer = new StringBuffer();

        // Four cases, depending on which inputs are blank. The generated code returns a name only
        // if profileExists accepts it, and it tries ProfileName before DefaultProfileName.
        if ((profileName == null) && (defaultProfileName == null)) {

            buffer.append("{\n");
            buffer.append("  // Profile Name and Default Profile Name inputs were null.\n");
            buffer.append("  return null;\n");
            buffer.append("}");

        } else if (profileName == null) {

            buffer.append("{\n");
            buffer.append("  // Profile Name builder input was null; using Default Profile Name.\n");
            buffer.append("  final String defaultProfileName = ");
            // Each name is emitted through generateIndirectReference as a String expression, not
            // as a quoted literal.
            buffer.append(webApp.generateIndirectReference( defaultProfileName, "String" ));
            buffer.append(";\n");
            buffer.append("  return com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( defaultProfileName ) ? defaultProfileName : null;\n");
            buffer.append("}");

        } else if (defaultProfileName == null) {

            buffer.append("{\n");
            buffer.append("  // Default Profile Name builder input was null; always use Profile Name.\n");
            buffer.append("  final String profileName = ");
            buffer.append(webApp.generateIndirectReference( profileName, "String" ));
            buffer.append(";\n");
            buffer.append("  return com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( profileName ) ? profileName : null;\n");
            buffer.append("}");

        } else {

            buffer.append("{\n");
            buffer.append("  // Return the primary profile name if it exists.\n");
            buffer.append("  final String profileName = ");
            buffer.append(webApp.generateIndirectReference( profileName, "String" ));
            buffer.append(";\n");
            buffer.append("  if( com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( profileName ) )\n");
            buffer.append("    return profileName;\n");
            buffer.append("\n");
            buffer.append("  // Return the default profile name if it exists.\n");
            buffer.append("  final String defaultProfileName = ");
            buffer.append(webApp.generateIndirectReference( defaultProfileName, "String" ));
            buffer.append(";\n");
            buffer.append("  if( com.valvatia.builders.webapp.methods.RuntimeProfileSelectionHelper.profileExists( defaultProfileName ) )\n");
            buffer.append("    return defaultProfileName;\n");
            buffer.append("\n");
            buffer.append("  // Neither the primary nor default profile names exist.\n");
            buffer.append("  return null;\n");
            buffer.append("}");

        }

        return buffer.toString();
    }

    /**
     * Invoke setHidden(true) on all methods, linked models, and pages whose
     * names match the importedArtifactNames values.
     */
    private void hideImportedArtifacts(WebApp webApp) {
        // Methods, linked models and pages are scanned; null iterators and null elements are
        // skipped.
        Iterator[] artifactIterators = new Iterator[] {
                webApp.getMethods(), webApp.getLinkedModels(), webApp.getPages()
        };
        for (int i = 0; i < artifactIterators.length; ++i) {
            Iterator artifacts = artifactIterators[i];
            while ((artifacts != null) && artifacts.hasNext()) {
                WebAppObject artifact = (WebAppObject) artifacts.next();
                if ((artifact != null) &&
                    importedArtifactNames.contains(artifact.getName())) {
                    artifact.setHidden(true);
                }
            }
        }
    }

    /**
     * Name of the construction generation phase.
     */
    private static final String Construction = "Construction";

    /**
     * Name of the post-construction generation phase.
     */
    private static final String PostConstruction = "PostConstruction";

    /**
     * In the Construction phase the call is only deferred. All work happens in PostConstruction,
     * so the main action and _pageDispatcher checks see what other builders added during
     * Construction. Any other phase does nothing.
     */
    @Override
    public void doBuilderCall( GenContext genContext,
                               WebApp webApp,
                               BuilderCall builderCall,
                               BuilderInputs builderInputs)
    {
        String phase = genContext.getGenerationPhase();
        if (Construction.equals(phase)) {

            // Defer this builder call to the PostConstruction phase.
            genContext.deferBuilderCall(PostConstruction, builderCall);

        } else if (PostConstruction.equals(phase)) {

            // STEP 1: Capture the main action name, from which the relocated
            //         main action name can be derived after the import.
            String mainActionName = suppressBlankString(
                    builderInputs.getString("MainActionName", "main"));

            // STEP 2: Form the body of the getRelocatedMainActionName method.
            WebAppObject relocatedMainAction = webApp.getAction(mainActionName);
            // If there is no action with the main name, nothing is renamed and the generated
            // method returns null.
            if (relocatedMainAction == null) {
                getRelocatedMainActionNameBody = "{\n  return null;\n}";
            } else {
                // The host's main action is renamed, for example "main" becomes "relocated_main".
                // This frees the original name, and getRelocatedMainActionName reports the new
                // one.
                String relocatedMainActionName = "relocated_" + mainActionName;
                getRelocatedMainActionNameBody = "{\n  return \"" + relocatedMainActionName + "\";\n}";
                relocatedMainAction.setName(relocatedMainActionName);
            }

            // STEP 3: Form the body of the getProfileName method.
            String profileName = suppressBlankString(
                    builderInputs.getString("ProfileName", null));
            String defaultProfileName = suppressBlankString(
                    builderInputs.getString("DefaultProfileName", null));
            getProfileNameBody = createGetProfileNameBody(webApp,
                                                          profileName,
                                                          defaultProfileName);

            // STEP 4: Add a linked model referring to this model, inheriting
            //         the explicit profile.
            thisModelName = webApp.getModelName();
            // The linked model is not a singleton. Its name is in importedArtifactNames, so it is
            // hidden in step 9.
            LinkedModel linkToSelf = webApp.addLinkedModel("LinkToSelf",
                                                           thisModelName);
            linkToSelf.setInheritExplicitProfile(true);
            linkToSelf.putProperty("valvatia.IsSingleton", "false");

            // STEP 5: Capture whether the page dispatcher should be added.
            boolean addPageDispatcher = (webApp.getMethod("_pageDispatcher") == null);
            enablePageDispatcher = new Boolean(addPageDispatcher);

            // STEP 6: Force the model name to be the imported default model name.
            builderInputs.setString("ModelName", DEFAULT_MODEL_NAME);

            // STEP 7: Make the imported input values profile sensitive.
            builderInputs.setBoolean("SetProfiledInputValues", true);

            // STEP 8: Finally we invoke the imported model builder.
            super.doBuilderCall(genContext,
                                webApp,
                                builderCall,
                                builderInputs);

            // STEP 9: Hide the artifacts added in step 8 so that the model
            //         accepting the import can contain artifacts with the
            //         same names.
            hideImportedArtifacts(webApp);
        }
    }

    /**
     * Handle the inputs from this builder and the parent builder.  Inputs
     * starting with INPUT_PREFIX are answered here; all others go to the
     * parent builder.
     */
    @Override
    protected Object getInputValue( BuilderInputs builderInputs,
                                    String builderInputName)
    {
        Object inputValue = null;

        // A null or empty name yields null. An unrecognized name that has the prefix also yields
        // null and is not passed to the parent builder.
        if ((builderInputName != null) && (builderInputName.length() > 0)) {
            if (builderInputName.startsWith(INPUT_PREFIX)) {
                String shortName = builderInputName.substring(INPUT_PREFIX_LENGTH);
                if ("mainActionName".equals(shortName)) {
                    // Read again from the inputs with the same default as step 1, so the value
                    // does not depend on doBuilderCall having run.
                    inputValue = suppressBlankString(
                            builderInputs.getString("MainActionName", "main"));
                } else if ("getRelocatedMainActionNameBody".equals(shortName)) {
                    inputValue = getRelocatedMainActionNameBody;
                } else if ("getProfileNameBody".equals(shortName)) {
                    inputValue = getProfileNameBody;
                } else if ("thisModelName".equals(shortName)) {
                    inputValue = thisModelName;
                } else if ("enablePageDispatcher".equals(shortName)) {
                    inputValue = enablePageDispatcher;
                }
            } else {
                inputValue = super.getInputValue(builderInputs, builderInputName);
            }
        }

        return inputValue;
    }

    /**
     * Each instance holds its own generated bodies and flags in instance fields.
     */
    public Object newInstance() {
        return new RuntimeProfileSelectionBuilder();
    }

}
