package com.valvatia.editor;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.util.IXml;

import java.util.List;

/**
 * Contains the editable properties of a SourceModel instance - contains getters 
 * and setters that allow properties to be modified.
 */
public class EditableModel
{
  // The SourceModel instance being edited
  private SourceModel sourceModel;

  // A view of a list of BuilderCall instances in sourceModel
  private BuilderCallList builderCallList;


  /**
   * Only one BuilderCallList is made per EditableModel. Reserved IDs live in that instance, so a
   * second BuilderCallList on the same model would not see them.
   */
  public EditableModel(SourceModel sourceModel)
  {
    this.sourceModel = sourceModel;
    builderCallList = new BuilderCallList(sourceModel);
  }

  
  /**
   * Always returns the same instance, which holds the reserved IDs.
   */
  public BuilderCallList getBuilderCallList()
  {
    return builderCallList;
  }

  
  /**
   * Changes made directly on the returned model bypass the ID checks and reservations of
   * BuilderCallList.
   */
  public SourceModel getSourceModel()
  {
    return sourceModel;
  }

  

  /**
   * The new call's ID is reserved so that other inserted calls cannot take it. Inserting this call
   * while it is still reserved gives it a different ID.
   */
  public BuilderCall createBuilderCall(BuilderDef bDef)
  {
    BuilderCall bc = sourceModel.createBuilderCall(bDef);
    getBuilderCallList().reserveBuilderCallId(bc.getBuilderCallID());
    return bc;
  }

  
  /*********************************************************/
  // Methods delegated to the SourceModel instance - some methods restricted.



  /**
   * Returns the name of the model.
   */
  public String getModelName()
  {
    return sourceModel.getName();
  }


  /**
   * Returns the ID of the model.
   */
  public String getModelID()
  {
    return sourceModel.getModelID();
  }


  /**
   * Returns a copy of the SourceModel instance.
   */
  public SourceModel getModelCopy()
  {
    // Edits to the clone do not go through this EditableModel or its BuilderCallList.
    return (SourceModel)sourceModel.clone();
  }

  
  /**
   * Returns an instance of IXml which contains the SourceModel definition in XML.
   * Changes to the returned object will be reflected in the state of the SourceModel.
   */
  public IXml getXml()
  {
    return sourceModel.getXml();
  }
  
  
  /**
   * Returns the name of the model.
   */
  public String getName()
  {
    return sourceModel.getName();
  }
  
  
  /**
   * Returns the description of the model that was entered by the user when 
   * editing the model.
   */
  public String getDescription()
  {
    return sourceModel.getDescription();
  }

  /**
   * Sets the description of the model that was entered by the designer.
   */
  public void setDescription( String desc )
  {
    sourceModel.setDescription( desc );
  }


  /**
   * Returns the version of the model entered by the user at design time.
   */
  public String getVersion() {
    return sourceModel.getVersion();
  }


  public void setVersion( String version ) {
    sourceModel.setVersion( version );
  }

  /**
   * Returns the minimum Factory version required for running this model.
   */
  public String getRequiredFactoryVersion() {
    return sourceModel.getRequiredFactoryVersion();
  }

  public void setRequiredFactoryVersion(String req)
  {
      sourceModel.setRequiredFactoryVersion(req);
  }
  
  
  /**
   * Returns a List of the domains in which the model exists.
   */
  public List getDomains()
  {
    return sourceModel.getDomains();
  }
  

  /**
   * Returns whether or not generation caching is enabled for a model.
   */
  public boolean getEnableGenerationCaching()
  {
    return sourceModel.getEnableGenerationCaching();
  }


  /**
   * Sets whether or not generation caching is enabled for a model.
   */
  public void setEnableGenerationCaching( boolean b )
  {
    sourceModel.setEnableGenerationCaching(b);
  }
  

  /**
   * Returns true if this model should be contained in another model.
   */
  public boolean isContained()
  {
    return sourceModel.isContained();
  }
  

  /**
   * Specifies whether this model is contained in another model.
   */
  public void setIsContained( boolean b )
  {
    sourceModel.setIsContained(b);
  }
  

  /**
   * Returns a List of the profile set names associated with the model.
   */
  public List getProfileSetNames()
  {
    return sourceModel.getProfileSetNames();
  }


  /**
   * Returns a List of all roles associated with a model.
   */
  public List getRoles()
  {
    return sourceModel.getRoles();
  }


  /**
   * Returns runtime regeneration flag for an EditableModel.
   */
  public boolean getRuntimeRegenerateFlag()
  {
    return sourceModel.getRuntimeRegenerateFlag();
  }


  public boolean getEnableFailover()
  {
    return sourceModel.getEnableFailover();
  }

  public void setEnableFailover(boolean enableFailover)
  {
    sourceModel.setEnableFailover(enableFailover);
  }
}
