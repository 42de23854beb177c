/*
 * Tree nodes for a profile set file. loadPset takes the file's base name as the profile set ID. It
 * queries the external model properties by the standard processor class, the depends.profile
 * property and that ID, and builds a model node for each match, each pointing at its file under
 * the models container. The matches are wrapped in a Models folder node, which follows a Profiles
 * folder when that list is non-empty.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ProfileTreeData extends FactoryTreeData{

	
	public ProfileTreeData(IFile aFile){
        super();
        name=aFile.getName();
        container=aFile;
        type = TYPE_ROOT;
        data=null;
    }

	public ProfileTreeData(IFile aFile, int resType){
        super();
        name=aFile.getName();
        container=aFile;
        type = resType;
        data=null;
    }

	/**
	 * Labelled with the given name instead of the file name; loadPset passes the model ID here.
	 */
	public ProfileTreeData(String modelName, IFile aFile, int resType){
        super();
        name=modelName;
        container=aFile;
        type = resType;
        data=null;
    }

	/**
	 * Named node with no backing file and no children.
	 */
	public ProfileTreeData(String modelName, int resType){
        super();
        name=modelName;
        container=null;
        type = resType;
        data=null;
    }

	public ProfileTreeData(String nodeName, ProfileTreeData[] nodeData, int resType){
        super();
        name=nodeName;
        data=nodeData;
        type = resType;
        container=null;
    }

	
	public static ProfileTreeData[] loadPset(IFile psetFile){
		ProfileTreeData[] resWrapperList = null;
		ArrayList profiles = new ArrayList();// list of all profiles
		ArrayList models = new ArrayList();// list of all referenced models
		IProject project = psetFile.getProject();
		ConfigurationProperties.getInstance().realizePropertiesForProject(project,true,false);
		// Base name up to the last dot: shop.pset gives shop, and a.b.pset gives a.b.
		String pId = psetFile.getName().substring(0,psetFile.getName().lastIndexOf('.'));
		IPath modelDirectory = EclipseDesignerContext.getValvatiaModelsContainer().getProjectRelativePath();
		int subFolders = 0;
		int curFolder = 0;
		if ( (profiles.size()!=0) ) subFolders++;
		ExternalModelProperties props = SourceModelManager.getExternalModelProperties();
		Collection quads = props.findByProcessorPropertyAndValue("com.valvatia.factory.model.implementation.StandardModelProcessor","depends.profile",pId);
   		Iterator quadIter = quads.iterator();
		ProfileTreeData tempModel;
		Quadruple quad;
		String id;
		IPath modelPath;
		IFile newFile;
		while ( quadIter.hasNext() ) {
				quad = (Quadruple)quadIter.next();
				id = quad.getModelID();
				// Model IDs map to ID.model under the models container; the file is not checked
				// for existence.
				modelPath = modelDirectory.append( id + ".model");
				newFile = project.getFile(modelPath);
				tempModel = new ProfileTreeData(id, newFile, TYPE_MODEL);
				models.add(tempModel);
		}
		if ( (models.size()!=0) ) subFolders++;
		// The array holds exactly one slot per non-empty list, so with no matching models and no
		// profiles an empty array is returned, never null.
		resWrapperList = new ProfileTreeData[subFolders];
		if ( (profiles.size()!=0) ){
			ProfileTreeData res = new ProfileTreeData(Messages.getString("DesignerNavPlugin.Profiles"),(ProfileTreeData[])profiles.toArray(new ProfileTreeData[profiles.size()]),TYPE_FOLDER);
			resWrapperList[curFolder++] = res;
		}
		if ( (models.size()!=0) ){
			ProfileTreeData res = new ProfileTreeData(Messages.getString("DesignerNavPlugin.Models"),(ProfileTreeData[])models.toArray(new ProfileTreeData[models.size()]),TYPE_FOLDER);
			resWrapperList[curFolder++] = res;
		}
		return resWrapperList;
	}
}
