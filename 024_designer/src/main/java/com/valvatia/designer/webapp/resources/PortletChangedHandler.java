package com.valvatia.designer.webapp.resources;

import com.valvatia.BSConfig;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.util.TemplateFinder;
import com.valvatia.designer.eclipse.EclipseAntRunner;
import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.designer.webapp.wizards.project.DeploymentUtils;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModelManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Rebuilds the portlet xml of the current project when one of its models has changed.
 * 
 */
public class PortletChangedHandler extends IncrementalProjectBuilder 
{
	private String buildFile;

	private static final String modelExt = ".model";
		
	/**
	 * Static cache shared by every builder instance for the session. It is keyed by the
	 * serverAppContext property, not by project name, and holds one ProjectPortletInfo per key.
	 * build() never reads it: any changed model triggers a rebuild whatever the cache holds.
	 */
	private static Hashtable portletTable = new Hashtable();
	
	// indicates if any of the changes are models
	private boolean isModel = false;
	
	/**
	 * Checks the delta for changed models and, if the portal config allows it,
	 * runs the Ant script that rebuilds the portlet xml.
	 */
	protected IProject[] build(int buildKind, Map args, IProgressMonitor monitor) throws CoreException 
	{
		// always set to false
		this.isModel = false; 
	
		
		IProject project = getProject();
		Vector targets = new Vector();
		
		// create marker to post errors
		ResourceMarkers marker = new ResourceMarkers(project);
		
		// If project doesnt match current project, then return.
		if(project != ConfigurationProperties.getInstance().getCurrentProject())
		{
			// Returning null asks Eclipse for no other projects' deltas on the next build.
			return null;
		}
		
		// Get delta since last increment build
		IResourceDelta delta = getDelta(project);
				
		// Visit all the elements in the delta and set 'isModel' flag appropriately.
		DeltaVisitor visitor = new DeltaVisitor(project);
		
		// getDelta returns null when no delta is available, such as on a full build. isModel then
		// stays false and nothing is rebuilt.
		if (delta != null) 
			delta.accept(visitor);
			
		// If a model has changed, then ReBuild "portlet.xml"
		if(isModel)
		{
			
			try
			{
				// Get portal config from project
				String portalConfig = ConfigurationProperties.getProjectProperty(project, "portal.config");
				if(!DeploymentUtils.configExists(portalConfig))
					return null;
				
				// Get properties from config file
				java.util.Properties configProps = DeploymentUtils.getConfigProps(portalConfig);
				
				String configID = configProps.getProperty("wpf.configid");
				
				// a missing config id does not stop the rebuild
				if(configID != null && !configID.equals("1"))
				 	return null;	
				
				// Otherwise proceed.
				
				// get "from directory" of Web App
				String fromDir = getFromDir(project);
				if(fromDir == null || ! (new File(fromDir).exists()))
					 return null;
				
				// if the JSR flag is set, then build the JSR168 Portlet xml
				if("true".equals(configProps.getProperty("isJSR")))
				{
					targets.add("rebuildPortlet168Xml");
				}
				else
				{
					targets.add("rebuildPortletXml");
				}

				Properties properties = new Properties();
				// If the template lookup fails, the error is reported and buildFile keeps whatever
				// value it had before; the Ant run below still proceeds.
				setBuildFile();
				// These two properties are passed to the Ant script: the server app context as
				// unique_suffix, and the WEB-INF path as web-inf.dir.
				properties.put("unique_suffix", ConfigurationProperties.getProjectProperty(project, "valvatia.designer.serverAppContext") );
				properties.put("web-inf.dir", getFromDir(project));
				
				String[] antTargets = (String[]) targets.toArray(new String[targets.size()]);
				EclipseAntRunner antRunner = new EclipseAntRunner(buildFile, antTargets, properties);
				antRunner.run();
				
			}
			catch(Exception e)
			{	
				// Any failure in the rebuild becomes an error marker on the project instead of
				// failing the build.
				marker.createError( Messages.getString("PortletChangedHandler.0") + e.getMessage() );	
			}
	
		}  // isModel if statement

		return null;		
	}

	
	/**
	 * Returns the FROM directory
	 *  
	 * @return String
	 */
	public String getFromDir(IProject project)
	{
		// Example: location /ws/proj with targetfolder "war" gives /ws/proj/war/WEB-INF. With
		// targetfolder null or empty it gives /ws/proj/WEB-INF.
		StringBuffer ret = new StringBuffer(project.getLocation().toOSString());
		String targetDir =  ConfigurationProperties.getProjectProperty(project, "valvatia.designer.project.targetfolder");		
		if (targetDir != null  && targetDir.length()>0)
		{
			//if project is in a war sub dir
			ret.append(File.separator);
			ret.append(targetDir);
		}
				
		return ret.toString() + File.separator + "WEB-INF";
	}

	
	class DeltaVisitor implements IResourceDeltaVisitor 
	{

		private SourceModelManager modelManager = SourceModelManager.getManager();

		private IPath modelPath;

		DeltaVisitor(IProject project) 
		{
			
			String modelDirPath = BSConfig.getProperty("valvatia.location.models.path");
			modelPath = new Path(modelDirPath);
		}

		/**
		 * Flags changed model files and records their portlet info.
		 */
		public boolean visit(IResourceDelta delta) 
		{
			IResource resource = delta.getResource();
			
			
			IPath resourcePath = resource.getLocation();

			// number of leading segments shared with the models directory
			int numSegments = resourcePath.matchingFirstSegments(modelPath);
			
			// if it's not a file, keep visiting
			if (resource.getType() != IResource.FILE) 
					return true;
			
			
			// if file extension DOESNT equals .model, then don't do anything
			String fileExt = resource.getFileExtension();
			// getFileExtension returns the extension without the dot, so the comparison is with
			// "model", not modelExt.
			if (fileExt == null || !resource.getFileExtension().equals("model"))
			{
				return true;
			}
			else
			{
				// Model has changed (or been added, etc. Set "isModel" to true) 
				PortletChangedHandler.this.isModel = true;
				
				String modelName = resourcePath.setDevice(null).removeFirstSegments(numSegments).toString();
				
				// Clean up model name of extension, etc
				modelName = cleanUpModelName(modelManager, modelName);

				// Now get the SDN properties of the modified model. That way, we can tell if we 
				// should update portlet.xml.
				Collection properties = SourceModelManager.getExternalModelProperties().findByModelID(modelName);
				if(properties != null)
				{
					// Get cached portlet info for the project
					String projectName = ConfigurationProperties.getProjectProperty(resource.getProject(), "valvatia.designer.serverAppContext");
					if(projectName == null)
						return true;
					ProjectPortletInfo projectInfo = (ProjectPortletInfo) portletTable.get(projectName);
					if(projectInfo == null)
					{
						projectInfo = new ProjectPortletInfo();
						portletTable.put(projectName, projectInfo);
					}
					// Models without a PortletName property are not cached.
					String name = getProperty(properties, "PortletName", null);
					if(name != null) 
					{
						String desc = getProperty(properties, "PortletDescription", "");
						String title = getProperty(properties, "PortletTitle", "");
						PortletInfo info = projectInfo.getPortletInfo(name);
						
						// C2A
						String c2aWsdlDoc = getProperty(properties, "C2AWSDLDocProperty", "");
						String c2aResourceFile = getProperty(properties, "C2AResourceFileProperty", "");
						
						// If description / title / C2A values haven't changed, keep the cached info.
						if(info != null && desc.equals(info.getDesc()) && title.equals(info.getTitle()) 
										&& c2aWsdlDoc.equals(info.getC2AWsdlDoc()) 
										&& c2aResourceFile.equals(info.getC2aResourceFile()))
						{
							return true;
						}
						else
						{
							PortletInfo newInfo = new PortletInfo(name, desc, title, c2aWsdlDoc, c2aResourceFile);
							// This replaces any earlier entry with the same portlet name.
							projectInfo.addPortletInfo(newInfo);
						}
					}
				}
				return true;
			}

		}

	}

	
	/**
	 * Removes a trailing ".model" after cleanUpModelID, so "sales/Order.model" ends up as
	 * "sales/Order".
	 */
	protected String cleanUpModelName(SourceModelManager modelManager, String modelName) 
	{
		modelName = SourceModelManager.cleanUpModelID(modelName);
		if (modelName.endsWith(PortletChangedHandler.modelExt))
			modelName = modelName.substring(0, modelName.length() - PortletChangedHandler.modelExt.length());

		return modelName;
	}

	
	/**
	 * When several items share the name, the last non-empty value wins. Null or empty values leave
	 * the earlier value or the default in place.
	 */
	protected String getProperty(Collection properties, String name, String defaultValue) {
		String value = defaultValue;
		if (properties != null) {
			Iterator iter = properties.iterator();
			while (iter.hasNext()) {
				Quadruple item = (Quadruple) iter.next();
				String propertyName = item.getPropertyName();
				if (propertyName.equals(name)) {
					String propertyValue = item.getPropertyValue();
					if (propertyValue != null && propertyValue.length() > 0)
						value = propertyValue;
				}
			}
		}
		
		return value;
	}
	
	
	/**
	 * Sets the buildFile to the path of the portlet xml rebuild script.
	 */
	private void setBuildFile() {
		try {
			// The result is <template
			// path>/Deployment/antScripts/builders/rebuildPortletXmlBuilder.xml.
			StringBuffer buffer = new StringBuffer(TemplateFinder.getLatestTemplatePath("com.valvatia.feature.webapp"));
			buffer.append(File.separator);
			buffer.append("Deployment");
			buffer.append(File.separator);
			buffer.append("antScripts");
			buffer.append(File.separator);
			buffer.append("builders");
			buffer.append(File.separator);
			buffer.append("rebuildPortletXmlBuilder.xml");
				buildFile = buffer.toString();
		} catch (Exception e) {
			String message = MessageFormat.format(Messages.getString("ResourceChangedHandler.Unable_to_find_copyBuilder.xml"), new Object[] {"rebuildPortletXmlBuilder.xml"});
			DesignerContext.getInstance().handleException(message, e);
		}
	}

	
	/**
	 * Holds the last-seen portlet metadata for one model. equals compares all five fields, so
	 * every field of the argument must be non-null.
	 */
	class PortletInfo
	{
		String name;
		String desc;
		String title;
		
		String c2AWsdlDoc;
		String c2aResourceFile;
		
		
		public PortletInfo(String name, String desc, String title, String c2aWsdlDoc, String c2aResourceFile)
			{
			this.name = name;
			this.desc = desc;
			this.title = title;
			
			this.c2AWsdlDoc = c2aWsdlDoc;
			this.c2aResourceFile = c2aResourceFile;
			}
		
		
		public String getDesc()
		{
			return desc;
		}
		
		public String getName()
		{
			return name;
		}
		
		public String getTitle()
		{
			return title;
		}
		
		public void setDesc(String value)
		{
			desc = value;
		}
		
		public void setName(String value)
		{
			name = value;
		}
		
		public void setTitle(String value)
		{
			title = value;
		}
		
		
		// C2A
		public boolean equals(Object o)
		{
			if(!(o instanceof PortletInfo))
				return false;
			
			PortletInfo info = (PortletInfo) o;
			if(info.getName().equals(name) && info.getTitle().equals(title) && info.getDesc().equals(desc)
					&& info.getC2AWsdlDoc().equals(c2AWsdlDoc) && info.getC2aResourceFile().equals(c2aResourceFile) )
				return true;
			else
				return false;
		}


		// C2A
		public String getC2aResourceFile() {
			return c2aResourceFile;
		}


		// C2A
		public String getC2AWsdlDoc() {
			return c2AWsdlDoc;
		}


		// C2A
		public void setC2aResourceFile(String value) {
			c2aResourceFile = value;
		}


		// C2A
		public void setC2AWsdlDoc(String value) {
			c2AWsdlDoc = value;
		}


		// C2A
		public String toString()
		{
			return name + "\n" + title + "\n" + desc + "\n" + c2AWsdlDoc + "\n" + c2aResourceFile;
		}
		
	}


	/**
	 * Maps portlet name to PortletInfo; adding an entry under an existing name replaces the old
	 * one.
	 */
	class ProjectPortletInfo
	{
		private Hashtable infoTable = new Hashtable();
		
		public void addPortletInfo(PortletInfo info)
		{
			infoTable.put(info.getName(), info);
		}
		
		public PortletInfo getPortletInfo(String name)
		{
			return (PortletInfo) infoTable.get(name);
		}
	}

}
