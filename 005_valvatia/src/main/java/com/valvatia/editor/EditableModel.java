/*
 * Wraps a SourceModel for editing: almost every method forwards a read or write straight to the
 * model. The one addition is a BuilderCallList built from the same model, through which builder
 * calls are inserted, moved and replaced. createBuilderCall ties the two together by reserving
 * each new call's ID in that list.
 */
package com.valvatia.editor;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.util.IXml;

import java.util.List;

public class EditableModel {

    private SourceModel sourceModel;
    /**
     * Created once in the constructor, so IDs reserved through createBuilderCall all collect in
     * this one list instance.
     */
    private BuilderCallList builderCallList;
    
    /**
     * Constructs an Editable Model
     * 
     */
    public EditableModel(SourceModel sourceModel) {
        this.sourceModel = sourceModel;
        builderCallList = new BuilderCallList(sourceModel);
    }
    
    /**
     * Method getBuilderCallList.
     * @return BuilderCallList
     */
    public BuilderCallList getBuilderCallList() {
        return builderCallList;
    }

    /**
     * Method getSourceModel.
     * @return SourceModel
     */
    public SourceModel getSourceModel() {
        return sourceModel;
    }
    

    /**
     * Method createBuilderCall.
     * @param bDef
     * @return BuilderCall
     */
    public BuilderCall createBuilderCall( BuilderDef bDef ) {
        BuilderCall bc = sourceModel.createBuilderCall(bDef);
        // Once reserved, inserting any call with this ID through the list, including this one,
        // gets a fresh ID from the model, unless unreserveBuilderCallId releases it first.
        getBuilderCallList().reserveBuilderCallId(bc.getBuilderCallID());
        return bc;
    }
    
    public String getModelName() {
        return sourceModel.getReadableName();
    }

    public String getModelID() {
        return sourceModel.getModelID();
    }
    
    public SourceModel getModelCopy() {
        // Returns the model's clone instead of the wrapped model, so calls on the result act on
        // the copy and not through this editor.
        return (SourceModel) sourceModel.clone();
    }

    public IXml getXml() {
        return sourceModel.getXml();
    }

    public String getName() {
        return sourceModel.getName();
    }
    
    /**
     * Method getDescription.
     * @return String
     */
    public String getDescription() {
        return sourceModel.getDescription();
    }

    /**
     * Method setDescription.
     * @param desc
     */
    public void setDescription(String desc) {
        // Setters write straight to the wrapped model, with no checks or change tracking here.
        sourceModel.setDescription(desc);
    }
    
    public String getVersion() {
        return sourceModel.getVersion();
    }
    
    /**
     * Method setVersion.
     * @param version
     */
    public void setVersion(String version) {
        sourceModel.setVersion(version);
    }

    public String getRequiredFactoryVersion() {
        return sourceModel.getRequiredFactoryVersion();
    }
    
    /**
     * Method setRequiredFactoryVersion.
     * @param req
     */
    public void setRequiredFactoryVersion(String req) {
        sourceModel.setRequiredFactoryVersion(req);
    }

    public List getDomains() {
        return sourceModel.getDomains();
    }

    public boolean getEnableGenerationCaching() {
        return sourceModel.getEnableGenerationCaching();
    }
    
    /**
     * Method setEnableGenerationCaching.
     * @param b
     */
    public void setEnableGenerationCaching(boolean b) {
        sourceModel.setEnableGenerationCaching(b);
    }

    public boolean isContained() {
        return sourceModel.isContained();
    }

    /**
     * Method setIsContained.
     * @param b
     */

	public void setIsContained(boolean b) {
        // Changes the same flag that isContained reads back from the model.
        sourceModel.setIsContained(b);
    }

    public List getProfileSetNames() {
        return sourceModel.getProfileSetNames();
    }

    public List getRoles() {
        return sourceModel.getRoles();
    }

    public boolean getRuntimeRegenerateFlag() {
        return sourceModel.getRuntimeRegenerateFlag();
    }
    
    /**
     * Method getEnableFailover.
     * @return boolean
     */
    public boolean getEnableFailover() {
        return sourceModel.getEnableFailover();
    }
    
    /**
     * Method setEnableFailover.
     * @param enableFailover
     */
    public void setEnableFailover(boolean enableFailover) {
        sourceModel.setEnableFailover(enableFailover);
    }
    

}
