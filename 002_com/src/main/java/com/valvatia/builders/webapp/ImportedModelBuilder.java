package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.profiles.Profile;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An Imported Model builder retrieves a model and calls all the enabled builders;
 * 
 */
public class ImportedModelBuilder implements WebAppBuilder 
{

  /**
   * Class of the inner provider that supplies profile values to the imported builder calls when
   * profiled inputs or the parent profile are enabled.
   */
  public static final Class<? extends ProfileData> IMPORTED_MODEL_PROFILE_DATA = ProfileDataProvider.class;
  
  /**
   * Input holding the saved profiled values as XML. Either its profile_contributor attribute or
   * the profile set names of its child elements are checked against the imported model.
   */
  public static final String PROFILED_INPUTS_INPUT = "_ProfiledInputs";

  public static final String SET_PROFILED_INPUTS = "SetProfiledInputValues";
  public static final String MODEL_NAME = "ModelName";
  public static final String USE_PARENT_PROFILE = "UseParentProfile";
  
  /**
   * Indicate whether the imported builder calls fall back to the profile data of the parent web app.
   */
  protected boolean useParentProfile = false;
  
  /**
   * Indicate whether the parent's profiled input values are set as overrides on the imported builderInputs.
   * If this is set to false, the imported builder inputs will show local profiling that is set via the "pencil" UI.
   */
  protected boolean setProfiledInputs = false;

  /**
   * These three fields are reset at the start of each doBuilderCall and read by
   * preProcessBuilderInputs for every imported builder call.
   */
  protected String uniquePattern;
  protected String uniqueReplacement;
  protected boolean uniquePatternBlankReplacement;
  
  
/** Basic approach:
 *  - resolve the imported model name
 *  - retrieve model
 *  - get builder calls
 *  - invoke each builder call as a dependency builder of this one
 *  - use "pencil values" as inputs to the imported builder calls
  */
  public void doBuilderCall(
      GenContext genContext, 
      WebApp webApp, 
      BuilderCall builderCall,
      BuilderInputs builderInputs)
  {
    // With blank replacement on, the pattern becomes an empty string and the Name input is
    // ignored. Otherwise Name is the replacement, and a missing Name leaves the imported inputs
    // unchanged.
    uniquePattern = builderInputs.getString("UniquePattern", null);
    uniquePatternBlankReplacement = builderInputs.getBoolean("UniquePatternBlankReplacement", false);
    uniqueReplacement = uniquePatternBlankReplacement ? "" : builderInputs.getString("Name", null);
    
    String modelName = builderInputs.getString(MODEL_NAME, null);
    if (modelName == null) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ImportedModelBuilder.No_Model_name_specified._3"));
      return;
    }
    // resolve relative
    if (LinkedModelBuilder.relativeModelExists(webApp, builderCall, modelName, "Imported Model")) {
      // Only a reference that relativeModelExists accepts is resolved. Otherwise nothing is
      // imported and no further steps run.
      modelName = LinkedModelBuilder.resolveRelativeModelReference(modelName, webApp);
    }
    else {
      return;
    }
    
    // if modelName points to this model, then error/exit
    if(modelName.equals(webApp.getModelName())) {
      // Importing a model into itself is reported. At design time generation continues without the
      // import; at any other time it fails with an exception.
      String msg = Messages.getString("ImportedModelBuilder.Do_not_import_self");
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    
      if(!genContext.isDesignTime()) {
        throw new WebAppRuntimeException(msg);
      }
      return;
    }
    
    
    // keep a list of already imported models and see if we should avoid importing multiple times
    List alreadyImported = (List)webApp.getProperty("valvatia.ImportedModels");
    if(alreadyImported == null) {
      alreadyImported = new ArrayList();
      webApp.putProperty("valvatia.ImportedModels", alreadyImported);
    }
    if(builderInputs.getBoolean("ImportOnce", false)) {
      if(alreadyImported.contains(modelName)) {
        
        // don't import again
        return;
      }
    }
    // mark this model as imported.
    alreadyImported.add(modelName);
    
    
    // These must be instance fields because getInputValue and the ProfileDataProvider constructor
    // read them after this point.
    useParentProfile = builderInputs.getBoolean(USE_PARENT_PROFILE, false);
    setProfiledInputs = builderInputs.getBoolean(SET_PROFILED_INPUTS, false);
    
    if(genContext.isDesignTime()) {
      // mark this model as a dependency.
      genContext.addDependency("Model", modelName);
      
      // If the parent profile is used and the saved profiled values are now out of sync, show a warning.
      if (useParentProfile && !isSavedProfilingInSync(modelName, builderInputs.getXml(PROFILED_INPUTS_INPUT, null))) {
        String msg = Messages.getString("ImportedModelBuilder.Profile_info_for_model_is_out_of_sync");
        msg = MessageFormat.format(msg, modelName);
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
      }
    }
    
    ProfileData profileData = null;
    ProfileData saveProfileData = null;
    try {
      // Loaded before the profile data is swapped. A missing model throws here and is reported by
      // the catch below without the context being touched.
      Iterator builderCalls = getBuilderCalls(modelName);
      
      boolean doMetaInput = setProfiledInputs || useParentProfile;
      if (doMetaInput) {
        
        // Save the current profile data and replace it with the meta profiles on the inputs
        // and/or the profile information from the parent web app.
        saveProfileData = genContext.getProfileData();
        
        // The provider must be built before setProfileData runs, because its constructor captures
        // the context's current, parent, profile data.
        profileData = getProfileDataProvider(genContext, builderInputs);
        ((BaseGenContext)genContext).setProfileData(profileData);
      }
      
      while(builderCalls.hasNext()) {
        BuilderCallInternal bc = (BuilderCallInternal)builderCalls.next(); 
        if (doMetaInput) {
          // Rebuilds each call against the provider; a null result is skipped like a disabled
          // call.
          bc = bc.constructGenerationVersion(profileData);
        }
        if(bc != null && bc.isEnabled()) {
          BuilderDef bDef = bc.getBuilderDef();
          BuilderInputs inputs = bc.getBuilderInputs();
          // Pattern replacement is applied to each call's inputs just before the call is invoked
          // as a dependency of this builder.
          inputs = preProcessBuilderInputs(inputs);
          genContext.invokeBuilder(builderCall, bDef.getID(), inputs);
        }
      }
    } catch(Exception ex) {
      // Any failure is logged and turned into an error message instead of propagating. Calls
      // already invoked before the failure keep their effect.
      LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, ex);
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
    }
    finally
    {
      if (saveProfileData != null)
      {
        // restore profile data
        ((BaseGenContext)genContext).setProfileData(saveProfileData);
      }
    }
  }
  
  /**
   * Determine whether the saved profiled inputs are consistent with the current model.
   *  
   * @param modelName        The model name
   * @param profiledInputsValue  The current saved profile values
   * @return true if the saved values are in sync with the model
   */
  public static boolean isSavedProfilingInSync(String modelName, IXml profiledInputsValue) {

    // Cannot determine if the saved values are still in sync if either the model name or the profiled input values
    // aren't available.  Treat as in-sync.
    
    if (profiledInputsValue == null || StringUtil.isEmpty(modelName))
    {
      return true;
    }
    
    // When profile_contributor is present, only the name comparison decides. The model is not
    // loaded.
    String savedModelName = profiledInputsValue.getAttribute("profile_contributor");
    if (!StringUtil.isEmpty(savedModelName)) {
      
      // Compare the saved model name to the model name provided.
      // If they match, the values are in sync, else not.
      if (!savedModelName.equals(modelName))
      {
        return false;
      }
      
      return true;
    }
    
    // Without a contributor name, the profile set names used by the saved values are compared with
    // those of the model.
    SourceModelManager modelManager = SourceModelManager.getManager();
    
    // Cannot determine if the saved values are still in sync if the model doesn't exist. Treat as in-sync.
    
    if (!modelManager.modelExists(modelName))
    {
      return true;
    }
    
    SourceModel sourceModel = modelManager.load(modelName);
    Set profileSetNames = new HashSet();
    profileSetNames.addAll(sourceModel.getProfileSetNames());
    
    // Gather the profile set names for the saved values.
    // The saved value contains alternate groups of input/profile elements.
    
    Set savedProfileSetNames = new HashSet();
    
    IXml input = profiledInputsValue.getFirstChildElement();
    while (input != null) {
      
      // For example, profile "Region:East" adds "Region". A value with no colon, or with the colon
      // first, adds nothing.
      String profile = input.getAttribute("profile");
      int iColon;
      if (!StringUtil.isEmpty(profile) && ((iColon = profile.indexOf(':')) > 0)) {
        String profileSetName = profile.substring(0,iColon);
        savedProfileSetNames.add(profileSetName);
      }
          
      input = input.getNextSiblingElement();
    }

    // Exact set equality is required: a set missing on either side makes the values out of sync.
    if (!profileSetNames.equals(savedProfileSetNames)) {
      return false;
    }
    
    return true;
  }
  
  /**
   * preProcessBuilderInputs
   *  
   * Replaces the unique pattern with the unique replacement in every
   * string and XML value of the builder inputs.
   */
  protected BuilderInputs preProcessBuilderInputs(BuilderInputs inputs) {
    if (inputs != null 
        && uniquePattern != null && uniquePattern.length() > 0 
        && uniqueReplacement != null && (uniqueReplacement.length() > 0 || uniquePatternBlankReplacement)) {
      
      Iterator i = inputs.getIterator();
      while (i.hasNext()) {
        
        String inputName = (String)i.next();
        Object current = inputs.getObject(inputName, null);
        Object updated = replaceNamePrefix(current, uniquePattern, uniqueReplacement);
        inputs.setObject(inputName, updated);
      }
    }
    return inputs;
  }
  
  protected Object replaceNamePrefix(Object value, String prefix, String replacement) {
    if (value == null) {
      return null;
    }
    
    if (value instanceof String) {
      return StringUtil.replace((String)value, prefix, replacement);
    }
    
    if (value instanceof IXml) {
      
      IXml top = (IXml)value;
      
      // replace text
      String txt = top.getText();
      if (txt != null && txt.length() > 0) {
        top.setText(StringUtil.replace(txt, prefix, replacement));
      }
      
      // move on to children
      for (IXml child = top.getFirstChildElement(); child != null; child = child.getNextSiblingElement()) {
        replaceNamePrefix(child, prefix, replacement);
      }
      
      return value;
    }
    
    return value;
  }
  

  
  /**
   * Throws WebAppRuntimeException when the model does not exist. Otherwise it iterates the calls
   * of a cloned copy, so changes to them do not reach the loaded model.
   */
  public static Iterator getBuilderCalls(String modelName) throws IOException {
    SourceModelManager modelManager = SourceModelManager.getManager();
    if(!modelManager.modelExists(modelName)) {
      throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("ImportedModelBuilder.Model_not_found___8"), modelName));
    }

    SourceModel sourceModel = modelManager.load(modelName);
    
    // we're going to muck with the builderCalls, so clone it first
    // otherwise, it messes up the imported model for the next use
    sourceModel = (SourceModel)sourceModel.clone();
    
    // retrieve the builder calls directly from the cloned source model
    return sourceModel.getBuilderCalls();
  }
  
  /**
   * Maps a profile entry name to an input name. For example, "Customer.Region:Sales Rep" becomes
   * "Customer_Region_Sales_Rep".
   */
  public static String getInputName (String profileEntry)
  {
    String inputName = profileEntry.replace(' ', '_');
    inputName = inputName.replace('.', '_');
    inputName = inputName.replace(':', '_');
    return inputName;
  }
  
  protected Object getInputValue (BuilderInputs builderInputs, String builderInputName)
  {
    // With setProfiledInputs off, the outer inputs are never read, so lookups fall through to the
    // parent profile or to the empty default.
    if (!setProfiledInputs)
    {
      return null; 
    }
    
    return builderInputs.getObject(builderInputName, null);
  }
  
  protected ProfileData getProfileDataProvider(GenContext genContext, BuilderInputs outerBuilderInputs) {
    return new ProfileDataProvider(genContext, outerBuilderInputs);
  }
  
  /**
   * A Profile Provider that is composed of profile information from the Imported Model builder inputs
   * and, if enabled, the profile data of the parent web app.
   * If an entry is not set in the builder inputs, the parent's profile data is used.
   * 
   *
   */
  class ProfileDataProvider implements ProfileData {

    protected GenContext genContext; 
    
    /**
     * Profile data from Imported Model Builder inputs. These values are only used
     * if the "Always use the profiled input values." checkbox for the Imported Model Builder is checked.
     */
    protected BuilderInputs outerBuilderInputs;
    
    /**
     * Empty string -- returned when no value is found for a profile entry
     */
    private static final String EMPTY_STRING = "";

    /**
     * Profile data from the parent web app.
     */
    protected ProfileData profileData = null;
    
    ProfileDataProvider(GenContext genContext, BuilderInputs outerBuilderInputs) {
      this.genContext = genContext;
      this.outerBuilderInputs = outerBuilderInputs;
      
      // Captured once at construction. Without useParentProfile, every parent-backed method
      // returns its empty or pass-through default.
      if (useParentProfile) {
        this.profileData = genContext.getProfileData();
      }
      
    }
    
    public String getExplicitProfiles() {
      return profileData != null ? profileData.getExplicitProfiles() : "";
    }
    
    /**
     * Lookup order: the outer input, if setProfiledInputs is on; then the parent profile, if
     * captured; then the empty string.
     */
    public String getString(String entryName) {
      
      String inputName = getInputName(entryName);
      Object inputValue = getInputValue(outerBuilderInputs, inputName);
      
      if (inputValue == null && profileData != null) {
        // Use parent's profile data
        inputValue = profileData.getString(entryName);
      }
      
      if (inputValue == null) {
        return EMPTY_STRING;
      }
      
      // objects can also be stored, so a string format is returned.
      return inputValue.toString();
    }

    /** {@inheritDoc} */
    public IXml getXml(String entryName) {
      
      String inputName = getInputName(entryName);
      Object inputValue = getInputValue(outerBuilderInputs, inputName);
      
      if (inputValue == null && profileData != null) {
        // Use parent's profile data
        inputValue = profileData.getXml(entryName);
      }
      
      if (inputValue == null) {
        return null;
      }

      // Non-XML values are parsed from their string form. A parse failure is rethrown unchecked as
      // WrappedException. The result is cloned, so callers do not change the stored value.
      if (!(inputValue instanceof IXml)) {
        try {
          inputValue = XmlUtil.parseXml(inputValue.toString());
        } catch (IOException ioe) {
          throw new WrappedException(ioe);
        }
      }
      
      // Return a clone of the xml value.
      return ((IXml)inputValue).cloneElement();
    }

    /** {@inheritDoc} */
    public String getMappedEntryName(String profileSetEntryName) {
      
      // This is delegated to another provider (if any), and the outerBuilderInputs are not considered.
      return profileData != null ? profileData.getMappedEntryName(profileSetEntryName) : profileSetEntryName;
    }

    /** {@inheritDoc} */
    public String getName() {
      return profileData != null ? profileData.getName() : EMPTY_STRING;
    }

    /** {@inheritDoc} */
    public Profile getProfile(String profileSetName) {
      return profileData != null ? profileData.getProfile(profileSetName) : null;
    }

    /** {@inheritDoc} */
    public String getUniqueKey() {
      // Always empty, whatever the parent profile holds.
      return EMPTY_STRING;
    }

    /** {@inheritDoc} */
    public String getVerboseProfileData() {
      // Verbose data is just the parent's profile name, or empty.
      return getName();
    }
    
  }
  
}
