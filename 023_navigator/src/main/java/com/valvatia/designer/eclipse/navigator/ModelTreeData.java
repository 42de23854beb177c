/*
 * Tree nodes describing what a model file depends on. loadModel derives the model ID from the
 * file's path under the models container and loads the model through the shared manager. It sorts
 * the model's dependencies into per-category lists of leaf nodes and adds a node for each profile
 * set. It then wraps each non-empty list in a labelled folder node. Leaf nodes carry the resolved
 * workspace file, while folder nodes carry only a name and their child array.
 */
package com.valvatia.designer.eclipse.navigator;

import com.valvatia.designer.eclipse.EclipseDesignerContext;
import com.valvatia.designer.eclipse.packager.PackageUtil;
import com.valvatia.designer.eclipse.widgets.ExtensionFilter;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.factory.model.Dependency;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ModelTreeData extends FactoryTreeData{

	/**
	 * Extension of files that are resolved but left out of the tree; it is compared ignoring case.
	 */
	private static final String EXT_PROPERTIES = "properties";

	/**
	 * Double quote used to strip quotes around model dependency IDs.
	 */
	private static final String sQuote = "\"";

	
	/**
	 * Root node for a model file: labelled with its file name, holding the file and no children.
	 */
	protected ModelTreeData(IFile aFile){
        super();
        name=aFile.getName();
        container=aFile;
        type = TYPE_ROOT;
        data=null;
    }

	/**
	 * Leaf node for a resolved dependency file; loadModel may change the type afterwards when a
	 * filter matches.
	 */
	protected ModelTreeData(IFile aFile, int resType){
        super();
        name=aFile.getName();
        container=aFile;
        type = resType;
        data=null;
    }


	/**
	 * Folder node: a label plus child nodes, with no backing file.
	 */
	protected ModelTreeData(String nodeName, ModelTreeData[] nodeData, int resType){
        super();
        name=nodeName;
        data=nodeData;
        type = resType;
        container=null;
    }

	
	/**
	 * Returns one folder node per non-empty category in a fixed order, or null if the model does
	 * not exist; an existing model with no listed dependencies or profile sets gives an empty
	 * array.
	 */
	public static ModelTreeData[] loadModel(IFile modelFile){
		ModelTreeData[] resWrapperList = null;
		ArrayList htmlPages = new ArrayList();//list of all the Html pages
		// The extension lists for the HTML, image and schema categories come from message keys, so
		// these categories can be changed in the bundle.
		String htmlExt = Messages.getString("DesignerNavPlugin.Html_Extensions"); // $NON-NLS-1$
		String[] htmlExtensions = Utils.getFilter(htmlExt);
		ExtensionFilter htmlFilter = new ExtensionFilter(htmlExtensions); 
		ArrayList images = new ArrayList();//list of all images
		String imageExt = Messages.getString("DesignerNavPlugin.Image_Extensions"); // $NON-NLS-1$
		String[] imageExtensions = Utils.getFilter(imageExt);
		ExtensionFilter imageFilter = new ExtensionFilter(imageExtensions);
		ArrayList schemas = new ArrayList();//list of all XML schemas
		String xmlSchemaExt = Messages.getString("DesignerNavPlugin.XmlSchema_Extensions"); // $NON-NLS-1$
		String[] schemaExtensions = Utils.getFilter(xmlSchemaExt);
		ExtensionFilter schemaFilter = new ExtensionFilter(schemaExtensions);
		ArrayList models = new ArrayList();// list of all referenced models
		ArrayList psets = new ArrayList();// list of all referenced psets
		ArrayList javaSource = new ArrayList();// list of all java source
		ArrayList resources = new ArrayList();// list of all other resources
		ArrayList others = new ArrayList();// list of all other files
		IProject project = modelFile.getProject();
		// Project properties are realized before any container path is read below, the same order
		// the filters use.
		ConfigurationProperties.getInstance().realizePropertiesForProject(project,true,false);
		SourceModelManager manager = SourceModelManager.getManager();
        // Drops the first segment of the content directory path; the result is later passed to
        // project.getFile, which resolves paths relative to the project.
        IPath contentPath = PackageUtil.getContentDirectory(project).removeFirstSegments(1);
        IPath dynamicClassDirectory = contentPath.append(PackageUtil.getDynamicClassDirectory()); 
		IPath modelDirectory = EclipseDesignerContext.getValvatiaModelsContainer().getProjectRelativePath();
		// Counts the leading segments shared with the models container path. For
		// models/sub/a.model under a container path of models this is 1, leaving sub/a.model; with
		// no overlap, one segment is still dropped.
		int numSegments = modelFile.getProjectRelativePath().matchingFirstSegments(modelDirectory);
		if ( numSegments == 0 ){
			numSegments = 1;
		}
		IPath path = modelFile.getProjectRelativePath().removeFirstSegments(numSegments);
		// model ID is the models-relative path without the ".model" extension
		String modelID = path.toString();
		// Removes the six characters of .model: sub/a.model has length 11, so the first 5
		// characters remain, giving sub/a.
		modelID = SourceModelManager.cleanUpModelID(path.toString()).substring(0, modelID.length() - ("model".length() + 1));
        IPath profileSetRootDirectory = EclipseDesignerContext.getValvatiaProfilesContainer().getProjectRelativePath();
		if ( manager.modelExists(modelID) ){
			SourceModel model = manager.load(modelID);
			ArrayList builders = new ArrayList();// list of builders associated with model		 
			Set depends = model.getDependencies();
			Iterator dependencyIter = depends.iterator();
			int x = 0;
			while ( dependencyIter.hasNext() ) {
				Dependency dependency = (Dependency)dependencyIter.next();
				String type = dependency.getType();
				String id = dependency.getID();
				// Dependencies with a null or empty ID are skipped entirely.
				if (id != null && id.length() != 0) {
		            if (type.equals("File")) {
						// File dependencies resolve under the content directory. The first
						// matching test decides the category, in the order HTML, image, schema,
						// properties, so an extension listed in two filters goes to the earlier
						// one; anything unmatched goes to others.
						String name = contentPath.append(id).toOSString();
						IFile newFile = project.getFile(name);
						ModelTreeData res = new ModelTreeData(newFile, TYPE_OTHER);
						if ( htmlFilter.select(null,null,newFile) ){
							res.type = TYPE_HTML;
							htmlPages.add(res);
						}
						else if ( imageFilter.select(null,null,newFile) ){
							res.type = TYPE_IMAGE;
							images.add(res);
						}
			            else if ( schemaFilter.select(null,null,newFile) ){
							res.type = TYPE_SCHEMA;
							schemas.add(res);
						}
						else if ( EXT_PROPERTIES.equalsIgnoreCase(newFile.getFileExtension()) ){
							res.type = TYPE_SCHEMA;
							// properties files are not listed in the tree
						}
						else {
							others.add(res);
						}
		            } 
		            else if (type.equals("Model")) {
				        // Any exception while resolving a referenced model drops that dependency
				        // without a message.
				        try {
						    // strip surrounding quotes from the model ID
						    int lastQuote = id.lastIndexOf(sQuote);
						    // A quoted ID such as "sub/a" has quotes at 0 and 6 and becomes sub/a;
						    // an ID with one quote character or none is used as is.
						    if ( lastQuote != -1 ){
							    int firstQuote = id.indexOf(sQuote);
							    if ( firstQuote != lastQuote ){
								   id = id.substring(firstQuote + 1, lastQuote);
							    }
						    };
						 	IPath modelPath = modelDirectory.append( id + ".model");
							IFile newFile = project.getFile(modelPath);
		            		ModelTreeData res = new ModelTreeData(newFile, TYPE_MODEL);
							models.add(res);
		            	}
		            	catch ( Exception ex ){
		            		
		            	}
		            } 
		            else if (type.equals("Class")) {
		            	if ( id != null ){
							// A class name such as com.x.Foo maps to com/x/Foo.java under the
							// dynamic class directory, and only a file that exists is listed.
							IPath name = dynamicClassDirectory.append( id.replace('.',File.separatorChar) + ".java");
							IFile newFile = project.getFile(name);
							if ( newFile.exists() ){
								ModelTreeData res = new ModelTreeData(newFile, TYPE_MODEL);
								javaSource.add(res);
							}
		            	}
		            } 
					x++;
				}
			}
			// Each profile set name maps to name.pset under the profiles container; unlike Java
			// source, its existence is not checked.
			Iterator profileSets = model.getProfileSetNames().iterator();
			while ( profileSets.hasNext() ){
				String profileSet = (String)profileSets.next();
				IPath name = profileSetRootDirectory.append( profileSet + ".pset");
				IFile newFile = project.getFile(name);
				ModelTreeData res = new ModelTreeData(newFile, TYPE_PSET);
				psets.add(res);
			}
			//Categorize model
			int subFolders = 0;
			// The array is sized by first counting the non-empty categories. The fill steps below
			// must test the same flags, or slots would stay null or the array would overflow.
			int curFolder = 0;
			boolean	bBuilders 		= (builders.size()!=0);
			boolean bHtmlPages		= (htmlPages.size()!=0);
			boolean bImages			= (images.size()!=0);
			boolean bSchemas		= (schemas.size()!=0);
			boolean bModels			= (models.size()!=0);
			boolean bPsets			= (psets.size()!=0);
			boolean bResources		= (resources.size()!=0);
			boolean bJavaSource		= (javaSource.size()!=0);
			boolean bOthers			= (others.size()!=0);
			
			if ( bBuilders ) subFolders++;
			if ( bResources ) subFolders++;
			if ( bJavaSource ) subFolders++;
			if ( bHtmlPages ) subFolders++;
			if ( bImages ) subFolders++;
			if ( bSchemas ) subFolders++;
			if ( bModels ) subFolders++;
			if ( bPsets) subFolders++;
			if ( bOthers) subFolders++;
			resWrapperList = new ModelTreeData[subFolders];
			// Folders are filled in this order, which is the order they are returned in: builders,
			// HTML, images, schemas, Java source, referenced models, profile sets, resources,
			// others.
			if ( bBuilders ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.Builders"),(ModelTreeData[])builders.toArray(new ModelTreeData[builders.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bHtmlPages ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.Html"),(ModelTreeData[])htmlPages.toArray(new ModelTreeData[htmlPages.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bImages ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.Images"),(ModelTreeData[])images.toArray(new ModelTreeData[images.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bSchemas ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.SchemaXml"),(ModelTreeData[])schemas.toArray(new ModelTreeData[schemas.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bJavaSource ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.JavaSource"),(ModelTreeData[])javaSource.toArray(new ModelTreeData[javaSource.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bModels ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.ReferencedModels"),(ModelTreeData[])models.toArray(new ModelTreeData[models.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bPsets ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.ProfileSets"),(ModelTreeData[])psets.toArray(new ModelTreeData[psets.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bResources ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.Resources"),(ModelTreeData[])resources.toArray(new ModelTreeData[resources.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
			if ( bOthers ){
				ModelTreeData res = new ModelTreeData(Messages.getString("DesignerNavPlugin.Others"),(ModelTreeData[])others.toArray(new ModelTreeData[others.size()]),TYPE_FOLDER);
				resWrapperList[curFolder++] = res;
			}
		}	
		return resWrapperList;	
	}	
}
