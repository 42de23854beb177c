/*
 * Accepts runtime models as TaggedData or Model, request contexts, sessions and profile data
 * through five constructors, but none of them keeps its arguments. Every query returns a fixed
 * value: callFeatureService, getBuilderCall, getFeatureClassName, getRuntimeModel and
 * getRuntimeModelAsModel return null and callFeatureDependency returns false, while the setters
 * and update methods change nothing.
 */
package com.valvatia.services;

import com.valvatia.common.Model;
import com.valvatia.common.SourceModel;
import com.valvatia.engine.SessionState;
import com.valvatia.generation.BuilderCall;
import com.valvatia.model.IProfileData;
import com.valvatia.services.base.ServiceRequestContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;

public class FeatureCreator
{
  public FeatureCreator(TaggedData tdRuntimeModel,
                        boolean bUpdateRuntime,
                        ServiceRequestContext ctx,
                        SessionState session)
  {
  }

  public FeatureCreator(String ModelID,
                        boolean isFile,
                        TaggedData tdRuntimeModel,
                        boolean bUpdateRuntime,
                        ServiceRequestContext ctx,
                        SessionState session,
                        IProfileData profileData)
  {
  }

  public FeatureCreator(TaggedData tdRuntimeModel,
                      boolean bUpdateRuntime,
                      ServiceRequestContext ctx,
                      SessionState session,
                      IProfileData profileData)
  {
  }

  public FeatureCreator(Model model,
                        ServiceRequestContext ctx,
                        SessionState session)
  {
  }

  public FeatureCreator(Model model,
                        ServiceRequestContext ctx,
                        SessionState session,
                        IProfileData profileData)
  {

  }

  private void setUpMapping()
  {

  }

  /**
   * Returns null whatever the feature, old inputs or flags, so callers must check before reading
   * the result.
   */
  public TaggedData callFeatureService(TaggedData feature,
                                       TaggedData oldFeatureInputs,
                                       boolean bCalledFromRegen,
                                       boolean bDesignTime)
  {
    return null;
  }

  /**
   * Null for any id and inputs, so a caller must not use the BuilderCall unchecked.
   */
  public BuilderCall getBuilderCall(String id, IXml tdFeatureInputs)
  {
    return null;
  }

  /**
   * Always false, for any feature, component list or packaging flag.
   */
  public boolean callFeatureDependency(TaggedData feature,
                                       TaggedData tdComponentList,
                                       TaggedData tdComponentItem,
                                       boolean bPackageForEdit)
  {
    return false;
  }

  protected String getFeatureClassName(TaggedData feature)
  {
    return null;
  }

  /**
   * Null even when a constructor was given a runtime model, and the same holds for
   * getRuntimeModelAsModel.
   */
  public TaggedData getRuntimeModel()
  {
    return null;
  }

  public Model getRuntimeModelAsModel()
  {
    return null;
  }

  /**
   * The value is dropped, so later calls behave the same as before.
   */
  public void setFeatureID(String featureID)
  {

  }

  public void setGroupNamePrefix(String groupNamePrefix)
  {

  }

  /**
   * Leaves the context and session as they were, whatever freeWhenDone is.
   */
  public void updateContainedModelData(ServiceRequestContext serviceContext,
                                       SessionState session,
                                       boolean freeWhenDone)
  {

  }

  /**
   * Changes neither Model.
   */
  public static void addPublicsToParent(Model model,
                                        Model innerModel,
                                        String containedModelName)
  {

  }

  /**
   * The source model is dropped.
   */
  public void setSourceModel(SourceModel sourceModel)
  {
  }
}
