/*
 * Keeps one process-wide table of engine settings, installs it as the BSConfig value override in
 * the static initializer, and refills it from the properties file of whichever Eclipse project is
 * treated as current. Realizing a project reads that file, checks that the project's root
 * directory holds config/ObjectRepresentations.xml, copies the values into the table, and resets
 * engine caches when the root changes. On a root change it also swaps the ServiceClassLoader class
 * map, keyed by project name, and then notifies listeners. Workbench listeners installed by
 * installProjectTracker realize the project behind the selection or the active part. A workspace
 * resource-change listener moves to a fallback project when the current one is removed, and reads
 * of the table expand the project-root token against the current project.
 */
package com.valvatia.designer.model;

import com.valvatia.BSConfig;
import com.valvatia.ServerVersion;
import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.designer.core.util.LicenseHelper;
import com.valvatia.designer.eclipse.extensions.ResourceMarkers;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.JavaMethodsGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ConfigurationProperties extends BSConfig.ValueOverride implements IResourceChangeListener {
  /**
   * The file name comes from the message bundle, and getPropertyFile resolves it against the
   * project's file-system location, so every project keeps its own file at its top level.
   */
  public static final String PROPERTY_FILE_NAME = Messages.getString("ConfigurationProperties.project_properties_file_name");
  /**
   * Trace channel passed to debugOut by trace(), so realization messages appear only when that
   * debug option is on.
   */
  public static final String DEBUG_PROPERTIES = "project/properties/trace";

  /**
   * Values are stored unexpanded and may still hold the project-root token, which getProperty and
   * getHomedir expand on each read. Hashtable rejects null values, which is why writes through the
   * private setProperty overload turn null into a removal.
   */
  private Hashtable properties = new Hashtable();
  /**
   * Maps a project name to the ServiceClassLoader class map that was active for it, saved and
   * restored when realization switches to a different root directory.
   */
  private Map classesCache = new Hashtable();
  
  /**
   * Created during class initialization. Its constructor registers with the workspace, so the
   * first touch of this class needs the workspace to be available.
   */
  private static ConfigurationProperties instance = new ConfigurationProperties();
  //Valvatia directories
  private static final String MODELS_DIR = "models";
  private static final String BUILDERS_DIR = "builders";
  /**
   * With a "/" separator this yields "work/classes".
   */
  private static final String WORK_CLASSES_DIR = new StringBuffer().append("work").append(File.separator).append("classes").toString();

  //BS engine Properties
  public static final String MODELS_PROPERTY = "valvatia.location.models.path";
  /**
   * Copied into the table as-is. Unlike MODELS_PROPERTY, it has no backup fallback, so an unset
   * value removes the key.
   */
  public static final String MODELS_BACKUP_PROPERTY = "valvatia.location.models.backup.path";//As a back up
  public static final String DESIGNER_MODELS_PROPERTY = "valvatia.designer.location.models.path";
  public static final String BUILDERS_PROPERTY = "valvatia.location.builderdef.path";
  public static final String PROFILES_PROPERTY = "valvatia.profiles.storage.file.dir";
  public static final String ROOT_DIR_PROPERTY = "valvatia.rootDirectory";
  public static final String DYN_LOAD_PROPERTY = "valvatia.dynamic.class.load.path";
  public static final String HTML_ROOT_PROPERTY = "server.htmlRoot";
  public static final String EXTERNAL_HTML_ROOT_PROPERTY = "valvatia.server.htmlRoot";
  
  //Designer Properties
  public static final String PROJECT_ROOT_PROPERTY = "valvatia.designer.project.root";
  public static final String BUILDER_DOMAIN_PROPERTY = "valvatia.designer.builder.domain";
  /**
   * Published as a JVM system property by realization instead of being put into the table.
   */
  public static final String OVERRIDE_FILE_PROPERTY = "valvatia.overrideProperties";
  public static final String SERVER_HOST_NAME_PROPERTY = "valvatia.designer.serverHostName";
  public static final String SERVER_PORT_PROPERTY = "valvatia.designer.serverPort";
  public static final String SERVER_APP_CONTEXT_PROPERTY = "valvatia.designer.serverAppContext";
  public static final String SERVER_SERVLET_PATH_PROPERTY = "valvatia.designer.serverServletPath";
  /**
   * Compared as an exact string against ServerVersion.getCurrentVersion() in
   * isProjectRuntimeUpToDate.
   */
  public static final String WEBAPP_RUNTIME_VERSION_PROPERTY = "valvatia.webapp.version";
  public static final String PACKAGING_DIRECTORY = "valvatia.location.packaging";
	
	//Other constants
	public static final String PROJECT_ROOT_REF = "${valvatia.designer.project.root}";

  /**
   * Listeners are called in registration order at the end of each successful realization.
   */
  private Vector projectChangeListeners = new Vector();
  /**
   * These three are fallbacks for the models, builders and dynamic class paths when the project
   * file leaves those keys unset. While a fallback is null, the key is removed from the table
   * instead.
   */
  String backupModelsDir;
  String backupBuildersDir;
  String backupClassesDir;

  /**
   * Starts as "", so the first realization with a valid root always counts as a root change and
   * resets the engine caches.
   */
  private String currentRootDir = ""; //the current BS root directory 
  /**
   * Compared by hasProjectChanged with the project's current location, so a project that was moved
   * on disk is realized again.
   */
  private String currentProjectRootDir = ""; //the current Project root directory

  private IProject currentProject = null;
  
  /**
   * Holds the project realized before currentProject. It may equal currentProject when the same
   * project is realized twice.
   */
  private IProject previousProject = null;

  /**
   * Static and set by every setProjectProperty call. getLastReferencedProject uses it only while
   * no project has been realized.
   */
  private static IProject projectUnderConstruction = null;  // project being created

  /**
   * Maps each project to its ResourceMarkers. An entry is dropped once the project passes both
   * checks in a realization that allows marker changes.
   */
  private Map markers = new HashMap();

  static {
  	// Default implementation class names are seeded before the instance is installed as the
  	// override, so BSConfig finds them from its first lookup.
  	instance.properties.put(
  			"valvatia.settings.buildermanagerclass",
        "com.valvatia.designer.palette.DesignerBuilderManager");
  
    
    instance.properties.put(
        "valvatia.settings.sourcemodelmanager.implementationclass",
    	"com.valvatia.factory.model.implementation.MultiPathFileModelManager");
    instance.properties.put(
        "valvatia.settings.sourcemodelmanager.externalmodelpropertiesclass",
    	"com.valvatia.factory.model.implementation.MultiPathExternalModelPropertiesStorage");

    instance.properties.put(
        "valvatia.profiles.storage.handler",
    	"com.valvatia.profiles.MultiPathFileStorageHandler");
      
    // look for an install time stamp
    String ts = LicenseHelper.getInstallTimestamp();
    // Stored only when present, since the Hashtable would reject a null value.
    if (ts != null) {
    	instance.properties.put("valvatia.settings.installTS", ts);
    }
    
    // Registration comes last, after all defaults are in the table.
    BSConfig.setValueOverride(instance);

  }

  public static ConfigurationProperties getInstance() {
    return instance;
  }

  /**
   * Only the first element counts. An empty selection yields null, which fails the instanceof
   * test, so nothing is realized.
   */
  public void realizePropertiesForSelection(IStructuredSelection selection) {
    Object selectedObject = selection.getFirstElement();
    if (!(selectedObject instanceof IResource)) {
      return;
    }

    IResource selectedResource = (IResource) selectedObject;
    realizePropertiesForProject(selectedResource.getProject());
  }
  
  /**
   * The model file is realized through its owning project.
   */
  public void realizePropertiesForModel(IFile resource) {
  	realizePropertiesForProject(resource.getProject());
  }

  /**
   * Non-enabled projects are not skipped but marked, and markers may be changed.
   */
  public void realizePropertiesForProject(IProject project) {
  	realizePropertiesForProject(project, false, true);
  }
  
  public void realizePropertiesForProject(IProject project, boolean skipIfNotValvatia) {
  	realizePropertiesForProject(project, skipIfNotValvatia, true);
  }
  
  /**
   * The only path that switches currentProject and rebuilds the table. The resource-change
   * listener calls it with marker changes off, and the selection tracker calls it with
   * skipIfNotValvatia on.
   */
  public void realizePropertiesForProject(IProject project, boolean skipIfNotValvatia, boolean allowMarkerChanges) {
  	// A null or inaccessible project is only traced. Current state, the table and listeners are
  	// left untouched.
  	if (project == null || !project.isAccessible()) {
  		trace("!!! attempt to realize inaccessible project " +
  				getProjectName(project));  		
  		return;
  	}
  	
    // When the same project instance still has the same location, a recorded root equal to
    // currentRootDir and a valid root, nothing is redone and listeners are not notified.
    if (!hasProjectChanged(project))
      return;

  	trace("realizing properties for project " +
  			getProjectName(project));

    try {
      String rootDir;
      if (!project.isOpen()) {
      	project.open(null);
      }

      // if project is not Valvatia-enabled, create error marker
      if (!isProjectValvatiaEnabled(project)) {
      	// With skipIfNotValvatia, a project without the nature is ignored and the current project
      	// stays as it was. Otherwise the project gets an error marker and realization continues.
      	if (skipIfNotValvatia) {
      		return;
      	} else {
      		// The old markers are replaced with a single error, and realization then continues
      		// with this project.
      		trace("!!! project does not have IBM nature");
      		
      		if (allowMarkerChanges) {
      			ResourceMarkers err = getProjectErrorMarkers(project, true);
      			err.clearAllMarkers();
      			err.createError(Messages.getString("ConfigurationProperties.Cannot_use_project_1")); //$NON-NLS-1$
      		}
      	}
      } else if (!isProjectRuntimeUpToDate(project)) {  //is project out of date?
      	trace("!!! project version out of date");

      	// An out-of-date project is marked but is still realized and becomes current.
      	if (allowMarkerChanges) {
	      	ResourceMarkers err = getProjectErrorMarkers(project, true);
	      	err.clearAllMarkers();
	      	err.createError(Messages.getString("ConfigurationProperties.Project_out_of_date_2")); //$NON-NLS-1$
      	}
      } else if (allowMarkerChanges) {
      	// Passing create=false means a healthy project that never had markers does not get an
      	// empty entry in the map.
      	ResourceMarkers err = getProjectErrorMarkers(project, false);
      	if (err != null) {
      		err.clearAllMarkers();
      		markers.remove(project);
      	}
      }

      // These two fields are switched before the root is validated. If validation then throws,
      // they already name the new project while the table still holds the earlier project's
      // values.
      previousProject = currentProject;
      currentProject = project;
      
      String projectRootDir = getProjectRootDirectory(project);
      currentProjectRootDir = projectRootDir;      
      
      // Without a recorded root, the root defaults to WEB-INF under the project location, e.g.
      // /ws/p gives /ws/p/WEB-INF.
      rootDir = getProjectProperty(project, ROOT_DIR_PROPERTY);
      if (rootDir == null || (rootDir.length() == 0)) {
        rootDir = new StringBuffer().append(projectRootDir).append(File.separator).append("WEB-INF").toString();
      }
			
      boolean isValid = isRootDirValid(rootDir);
      if (!isValid) {
        trace("!!! invalid IBM root = " + rootDir);

        // Rethrown by the first catch clause below, so the caller receives it instead of a logged
        // error.
        throw new InvalidRootDirectoryException(
            this, Messages.getString("ConfigurationProperties.Cannot_use_project_1")); //$NON-NLS-1$
      }
      trace("... project root = " + projectRootDir);
      trace("...IBM root = " + rootDir);

      String modelsDir = getProjectProperty(project, MODELS_PROPERTY);
      String modelsBackupDir = getProjectProperty(project, MODELS_BACKUP_PROPERTY);
      String overrideProperties = getProjectProperty(project, OVERRIDE_FILE_PROPERTY);
      // The default is derived from the validated root, e.g.
      // /ws/p/WEB-INF/config/override.properties.
      if ((overrideProperties == null || overrideProperties.length() == 0) && rootDir != null) {
        overrideProperties =  rootDir+File.separator+"config"+File.separator+"override.properties";
      }
      String packagingDir = getProjectProperty(project, PACKAGING_DIRECTORY);
      if ((packagingDir == null || packagingDir.length() == 0) && rootDir != null) {
        // The default here is e.g. /ws/p/WEB-INF/packaging.
        packagingDir =  rootDir+File.separator+"packaging";
      }

      String designerModelsDir = getProjectProperty(project, DESIGNER_MODELS_PROPERTY);

      String buildersDir = getProjectProperty(project, BUILDERS_PROPERTY);
      String profilesDir = getProjectProperty(project, PROFILES_PROPERTY);
      String classesDir = getProjectProperty(project, DYN_LOAD_PROPERTY);
      String htmlRootDir = getProjectProperty(project, HTML_ROOT_PROPERTY);

      String builderDomain = getProjectProperty(project, BUILDER_DOMAIN_PROPERTY);

      String serverHostName = getProjectProperty(project, SERVER_HOST_NAME_PROPERTY);
      String serverPort = getProjectProperty(project, SERVER_PORT_PROPERTY);
      
      String serverAppContext = getProjectProperty(project, SERVER_APP_CONTEXT_PROPERTY);
      String embeddedServer = getProjectProperty(project, "valvatia.designer.project.serverType"); //$NON-NLS-1$
      // For that one server type, the context gets a leading dot, e.g. "app" becomes ".app". Other
      // types keep the value unchanged.
      if (serverAppContext != null && "Embedded Test Portal Server PTK 5.0.2.2".equals(embeddedServer)) { //$NON-NLS-1$
      	serverAppContext = "." + serverAppContext;
      }
      String serverServletPath = getProjectProperty(project, SERVER_SERVLET_PATH_PROPERTY);
      
      //set the core plugin property overrides first, in case something should be
      //overridden there
      realizeCorePropertyOverrides();
      

      // Core overrides were applied just before this, so each key set below replaces a core value
      // of the same name. A key the project leaves unset is removed, and that also drops any core
      // override for it.
      setProperty(properties, ROOT_DIR_PROPERTY, rootDir);
      // Falls back to the backup directory only when the project file has no value. An empty value
      // already came back as null from getProjectProperty.
      setProperty(properties, MODELS_PROPERTY,  modelsDir != null? modelsDir : backupModelsDir);
      setProperty(properties, MODELS_BACKUP_PROPERTY,  modelsBackupDir);
      setProperty(properties, DESIGNER_MODELS_PROPERTY,  designerModelsDir);
      setProperty(properties, PROFILES_PROPERTY, profilesDir);
      setProperty(properties, BUILDERS_PROPERTY, buildersDir != null? buildersDir : backupBuildersDir); 
      setProperty(properties, DYN_LOAD_PROPERTY, classesDir != null? classesDir : backupClassesDir);
      setProperty(properties, PROJECT_ROOT_PROPERTY, projectRootDir);
      setProperty(properties, BUILDER_DOMAIN_PROPERTY, builderDomain);
      setProperty(properties, SERVER_HOST_NAME_PROPERTY, serverHostName);
      setProperty(properties, SERVER_PORT_PROPERTY, serverPort);
      setProperty(properties, SERVER_APP_CONTEXT_PROPERTY, serverAppContext);
      setProperty(properties, SERVER_SERVLET_PATH_PROPERTY, serverServletPath);
	  	setProperty(properties, PACKAGING_DIRECTORY, packagingDir);
      if (overrideProperties != null) {
        // JVM-wide, so the last realized project's override file is what any System.getProperty
        // reader sees.
        System.setProperty(OVERRIDE_FILE_PROPERTY, overrideProperties);
      }
      setProperty(properties, HTML_ROOT_PROPERTY, htmlRootDir);

      // Caches are reset only when the root directory changes. Two projects that share one root
      // swap currentProject but keep the same class map.
      if ((rootDir != null) && !rootDir.equals(currentRootDir)) {
        currentRootDir = rootDir;
        BSConfig.completeReset();
        JavaMethodsGenerator.resetStaticProperties();
        
        // The map currently loaded belongs to the project realized before, so it is saved under
        // that name. For example, switching from A to B stores A's classes under "A" and restores
        // B's map if B was current earlier, or starts B with an empty map.
        HashMap map = ServiceClassLoader.getClasses();
        if (map != null && previousProject != null) {
        	classesCache.put(previousProject.getName(), map);
        }
        map = (HashMap)classesCache.get(currentProject.getName());
        if (map != null) {
        	ServiceClassLoader.setClasses(map);
        } else {
        	ServiceClassLoader.setClasses(new HashMap());
        }
        ServiceClassLoader.resetPreferredLoadPrefixes();
      }
      
      // Listeners are notified even when the project itself is unchanged and only its root or
      // location moved.
      Iterator i = projectChangeListeners.iterator();
      while (i.hasNext()) {
        CurrentProjectChangeListener listener = (CurrentProjectChangeListener) i.next();
        listener.projectChanged(currentProject, previousProject);
      }
    } catch (InvalidRootDirectoryException badRootDir) {
      // Only the invalid-root case reaches the caller. Any other failure is logged, and
      // printStackTrace is used if logging itself fails.
      throw badRootDir;
    } catch (Exception e) {
      try {
        DesignerContext.getInstance().logError(new StringBuffer().append(
            "Internal error: failed to realize project ").append(
            project.getDescription().getName()).toString(), e);
      } catch (Exception e2) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * putAll overwrites keys already in the table with the core plugin's values. A null map leaves
   * the table as it is.
   */
  private void realizeCorePropertyOverrides() {
  	Map coreProperties = DesignerCorePlugin.getOverridenProperties();
  	if (coreProperties != null) {
  		properties.putAll(coreProperties);
  	}
  }
  
  /**
   * hasNature throws for a project that is closed or missing, and that is treated as not enabled.
   */
  private boolean isProjectValvatiaEnabled(IProject project) {
  	try {
  		if (project == null) {
  			return false;
  		}
  		if (project.hasNature("com.valvatia.designer.ui.nature")) {
  			return true ;
  		}
  	} catch (Exception e) {
  		trace("!!! failed to get project natures: " + e.getMessage());
  	}

  	return false;
  }
  
  /**
   * Returns true when realization must run. Any exception thrown here counts as "no change".
   */
  private boolean hasProjectChanged(IProject project) {
    try {
    	if (project == null) {
  			return false;
  		}
    	
    	//always treat as different if not same IProject
    	if (project != currentProject) {
    		return true;
    	}
    	    	
      String projectRoot = getProjectRootDirectory(project);
      if (projectRoot == null) {
        return false;
      }
      if (!projectRoot.equals(currentProjectRootDir))
      	return true;
      
      //check if the project being realized is really the current project
      String valvatiaRoot = getProjectProperty(project, ROOT_DIR_PROPERTY);
      // A project with no recorded root gives null here, so it counts as changed on every call,
      // even though currentRootDir holds its derived WEB-INF path.
      if (valvatiaRoot == null || !(valvatiaRoot.equals(currentRootDir))) {
      	return true;
      }

      //treat an invalid root directory as a change
      String rootDir = getProjectProperty(project, ROOT_DIR_PROPERTY);
      if (rootDir == null || (rootDir.length() == 0)) {
        rootDir = new StringBuffer().append(projectRoot).append(File.separator).append("WEB-INF").toString();
      }			
      if (!isRootDirValid(rootDir)) {
      	return true;
      }
    } catch (Exception ignored) {
    }

    return false;
  }

  /**
   * Returns "" when the project has no location, and otherwise the path in the operating system's
   * separator form.
   */
  private static String getProjectRootDirectory(IProject project) {
    String projectRootDir = "";
    if (project.getLocation() != null)
    	projectRootDir = project.getLocation().toOSString();
    return projectRootDir;
  }
  
  /**
   * Private so that the static instance is the only listener registered with the workspace.
   */
  private ConfigurationProperties() {
  	ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
  }

  /**
   * Returns null when no root has been set. Otherwise the project-root token is expanded against
   * the current project or the project under construction.
   */
  public String getHomedir() {
    String root  = (String) properties.get(ROOT_DIR_PROPERTY);
    root = replaceReferences(getLastReferencedProject(), root);
    return root;
  }
  
  /**
   * get the canonical form of the home dir 
   */
  public String getHomedirCanonical() {
    // Any failure, including one from getCanonicalPath, gives null instead of an exception.
    try {
	  String root = getHomedir();
      if (root ==  null)
        return null;
	  File file = new File(root);
	  return file.getCanonicalPath();
    } catch (Exception e) {
    	return null;
    }
  }
    
  /**
   * An explicit HTML root wins. Otherwise the parent of the home directory is used, e.g.
   * /ws/p/WEB-INF gives /ws/p in canonical form. A root with no parent ends in the catch and
   * returns null.
   */
  public String getHtmlRootDir() {
    try {
	  String root = getProperty(HTML_ROOT_PROPERTY);
	  if(root != null && root.length()>0)
	    return root;

	  root = getHomedir();
      if (root ==  null)
        return null;
	  File file = new File(root).getParentFile();
	  return file.getCanonicalPath();
    } catch (Exception e) {
    	return null;
    }
  }

  public String getProperty(String key) {
    // expand project root references in the stored value
    return replaceReferences(getLastReferencedProject(), (String) properties.get(key));
  }

  /**
   * Unlike the private map overload, a null value is not turned into a removal. Hashtable.put
   * rejects it, so value must not be null.
   */
  public void setProperty(String key, String value) {
    properties.put(key, value);
  }

  /**
   * Splits at the last dot, e.g. "valvatia.designer.serverPort" gives namespace
   * "valvatia.designer" and local name "serverPort". An id with no dot, or only a leading dot,
   * keeps the whole id with a null namespace.
   */
  public static QualifiedName getPropertyKey(String id) {
    int iDot = id.lastIndexOf('.');

    String namespace = null;
    String localname = id;
    if (iDot > 0)
    {
      namespace = id.substring(0, iDot);
      localname = id.substring(iDot + 1);
    }
        
    return new QualifiedName(namespace, localname);
  }

  /**
   * The file is re-read on every call, so edits made outside this class are seen at once. An empty
   * value is returned as null, and the project-root token is expanded against the given project.
   */
  public static String getProjectProperty(IProject project, String id) {
  	String rv = null;
  	
    if (project != null) {
    	try {
	      Properties p = getInstance().loadProjectProperties(project);
	      rv = p.getProperty(toExternalProperty(id));
	      rv = replaceReferences(project, rv);
    	} catch (Exception e) {
        try {
          DesignerContext.getInstance().logError(new StringBuffer().append(
              "Internal error: failed to get property for project ").append(
              project.getDescription().getName()).toString(), e);
        } catch (Exception e2) {
          e.printStackTrace();
        }
    	}
    }
    
    if (rv != null && rv.length() == 0) {
    	rv = null;
    }
    
    return rv;
  }



  /**
   * The context name the project's web application is served under (its serverAppContext
   * property), or null.
   */
  public static String getWebContextName(IProject project) {
    return getProjectProperty(project, SERVER_APP_CONTEXT_PROPERTY);
  }

  /**
   * True when the project's root directory, which holds its config folder, is a valid root: the
   * recorded one, or WEB-INF under the project as realization takes it. A root recorded as an
   * absolute path that is gone, as after the project was moved, is out of date.
   */
  public static boolean isProjectConfigLocationUpToDate(IProject project) {
    String rootDir = getProjectProperty(project, ROOT_DIR_PROPERTY);
    // An empty recorded root cannot reach this line, since getProjectProperty already maps "" to
    // null, so both cases default to WEB-INF.
    if (rootDir == null) {
      rootDir = getProjectRootDirectory(project) + File.separator + "WEB-INF";
    }
    return getInstance().isRootDirValid(rootDir);
  }

  /**
   * Only the exact, case-sensitive text "true" yields true. Missing, empty, unreadable or any
   * other value gives false.
   */
  public static boolean getProjectPropertyBoolean(IProject project, String id) {
    String rv = null;
    
    if (project != null) {
      try {
        Properties p = getInstance().loadProjectProperties(project);
        rv = p.getProperty(toExternalProperty(id));
        rv = replaceReferences(project, rv);
      } catch (Exception e) {
        try {
          DesignerContext.getInstance().logError(new StringBuffer().append(
              "Internal error: failed to get property for project ").append(
              project.getDescription().getName()).toString(), e);
        } catch (Exception e2) {
          e.printStackTrace();
        }
      }
    }
    
    if (rv == null || rv.length() == 0)
      return false;
    else
      return rv.equals(String.valueOf(true));
    
  }
  
  /**
   * Only the project-root token is replaced. With a project it becomes the project location, e.g.
   * "${valvatia.designer.project.root}/models" becomes "/ws/p/models". Without a project, the JVM
   * system property for the root directory is used, and "" if that is unset.
   */
  protected static String replaceReferences(IProject project, String value) {
  	if (value != null && value.indexOf(PROJECT_ROOT_REF) >= 0) {
  		String root;
  		
  		if (project != null) {
  			root= getProjectRootDirectory(project);
  		} else {
  			root = System.getProperty(ROOT_DIR_PROPERTY);
  		}
  		if (root == null) {
  			root = "";
  		}
  		
  		value = StringUtil.replace(value, PROJECT_ROOT_REF, root);    		
  	}
  	  	
  	return value;
  }
  
  /**
   * Also refreshes the properties file in the workspace after writing.
   */
  public static void setProjectProperty(IProject project, String id, String value) {
    setProjectProperty(project, id, value, true);
  }

  /**
   * Read-modify-write of the whole file: load, change one key, store, then mirror the change into
   * the in-memory table.
   */
  public static void setProjectProperty(IProject project, String id, String value, boolean refreshPropFile) {
    if (project != null) {
    	try {
    		// Recorded first, so getProperty reads expand the token against this project while no
    		// project has been realized.
    		projectUnderConstruction = project;
	      Properties p = getInstance().loadProjectProperties(project);
	      getInstance().setProperty(p, toExternalProperty(id), value);    	
	      getInstance().storeProjectProperties(project, p);
	    	
	      // The value is mirrored into the in-memory table unexpanded, because references are
	      // expanded on read. A null value removes the key, as it does in the file.
	      getInstance().setProperty(getInstance().properties, id, value);
	      
	      // Core overrides are applied again, so a key the core plugin overrides keeps its core
	      // value in the table even after this write.
	      getInstance().realizeCorePropertyOverrides();
    	} catch(Exception e) {
        try {
	          DesignerContext.getInstance().logError(new StringBuffer().append(
	              "Internal error: failed to set property for project ").append(
	              project.getDescription().getName()).toString(), e);
        } catch (Exception e2) {
          e.printStackTrace();
        }
    	}
    }
    
    // The file is written with java.io behind the workspace's back, so a local refresh brings the
    // workspace resource in line with the disk.
    if(refreshPropFile && project != null) {
      IFile propFile;
      try {
        propFile = project.getFile(PROPERTY_FILE_NAME);
        propFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
      } catch (CoreException e) {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Both Hashtable and Properties reject null values, so null means "remove the key".
   */
  private void setProperty(Map map, Object key, Object value) {
  	if (value != null) {
  		map.put(key, value);
  	} else {
  		map.remove(key);
  	}
  }
  
  /**
   * Synchronized on the shared instance together with storeProjectProperties. A null or missing
   * file gives an empty Properties, and any read failure is swallowed, returning whatever was
   * loaded so far.
   */
  public synchronized Properties loadProjectProperties(IProject project) throws FileNotFoundException, IOException {
    Properties p = new Properties();

    try
    {
	    File propertyFile = getPropertyFile(project);
	    if (propertyFile == null) {
        return p;
      }
	
	    if (!propertyFile.exists()) {
        return p;
      }

	    FileInputStream fis = new FileInputStream(propertyFile);
	    try {
	      p.load(fis);
	    } finally {
	      fis.close();
	    }
    } catch (Exception ignored) {
    }
    
    return p;
  }
  
  /**
   * Rewrites the whole file from p. The header falls back to "" when the project description
   * cannot be read.
   */
  protected synchronized void storeProjectProperties(IProject project, Properties p)
    throws FileNotFoundException, IOException {
    File propertyFile = getPropertyFile(project);
    FileOutputStream fos = new FileOutputStream(propertyFile);
    String header = "";
    try {
    	header = new StringBuffer().append("Designer project properties for ")
    		.append(project.getDescription().getName()).toString();
    } catch (CoreException ce) {
    	// do nothing
    }
    	
    try {
      p.store(fos, header);
    } finally {
      fos.close();
    }
  }
  
  /**
   * Returns null for a null or inaccessible project, and loadProjectProperties treats that as an
   * empty file.
   */
  public static File getPropertyFile(IProject project) {
    if (project == null || !project.isAccessible()) {
    	return null;
    }
    File projectRootDir = project.getLocation().toFile();
    return new File(projectRootDir, PROPERTY_FILE_NAME);
  }

  /**
   * Identity mapping: keys in the file and in the table are the same strings.
   */
  private static String toExternalProperty(String key) {
    return key;
  }

  private static String toInternalProperty(String key) {
    return key;
  }

  private static void trace(String msg) {
    DesignerContext.getInstance().debugOut(DEBUG_PROPERTIES, msg);
  }
  
  /**
   * Never throws, since it is used only inside trace messages.
   */
  private static String getProjectName(IProject project) {
  	if (project == null) {
  		return "(null)";
  	}
  	
  	try {
  		return project.getDescription().getName();
  	} catch (Exception e) {
  		return "(unknown project name: " + e.getMessage() + ")";
  	}
  }
  
  /**
   * A root is valid only when <root>/config/ObjectRepresentations.xml exists. For example,
   * /ws/p/WEB-INF needs /ws/p/WEB-INF/config/ObjectRepresentations.xml. Each failing step is
   * traced and gives false.
   */
  private boolean isRootDirValid(String rootDir) {
    try {
      if (rootDir == null) {
      	trace("!!! null root dir");
        return false;
      }
      
	  File f = new File(rootDir);
      if (!f.exists()) {
      	trace("!!! non-existent root dir - " + rootDir);
      	return false;
      }

      File config = new File(f, "config");//$NON-NLS-1$
      if (!config.exists()) {
      	trace("!!! no config directory in root - " + rootDir);
      	return false;
      }
	  
      File objreps = new File(config, "ObjectRepresentations.xml");
      if (!objreps.exists()) {
      	trace("!!! ObjectRepresentations.xml not found under root dir - " + rootDir);
      	return false;
      }
	   
      return true;
    } catch (Exception e) {
    	trace("!!! got exception validating root directory: " + e.getMessage());
      return false;
    }
  }

  /**
   * Checks only the recorded root. An unset root gives null and so false, whereas realization and
   * isProjectConfigLocationUpToDate fall back to WEB-INF.
   */
  public static boolean isProjectValid(IProject project) {
    if (project == null) {
      return false;
    }
    return getInstance().isRootDirValid(
        getProjectProperty(
            project, 
            
            ConfigurationProperties.ROOT_DIR_PROPERTY));
  }
  
	/**
	 * With no recorded version, a project with the webapp nature is out of date and any other
	 * project counts as current. A recorded version must equal the running server version exactly,
	 * and any exception gives false.
	 */
	private boolean isProjectRuntimeUpToDate(IProject project) {
		try {
			if (project == null) {
				return true;//will fail when we try to actually find the root
			}

			String projectVersion = getProjectProperty(project,
					WEBAPP_RUNTIME_VERSION_PROPERTY);
			if (projectVersion == null || projectVersion.trim().length() == 0) {
				// see if it has the webapp nature
				try {  // do this in try-catch in case this type not available
					if (project
							.hasNature("com.valvatia.designer.webapp.nature")) {
						return false;
					}
				} catch (Exception ignore) { 
					// do nothing
				}
				// no version recorded - assume valid
				return true;
			} else {
				String version = ServerVersion.getCurrentVersion();
				return projectVersion.equals(version);
			}
		} catch (Exception e) {
			trace("!!! failed to get project version: " + e.getMessage());
			return false;
		}
	}
  
  /**
   * With create=false this returns null for a project that has no entry, and callers must check
   * for that.
   */
  private ResourceMarkers getProjectErrorMarkers(IProject project, boolean create) {
  	ResourceMarkers projectErrors = (ResourceMarkers)markers.get(project);
  	if (projectErrors == null && create) {
  			projectErrors = new ResourceMarkers(project);
  			markers.put(project, projectErrors);
  	}
  	
  	return projectErrors;
  }

  public IProject getCurrentProject() {
    return currentProject;
  }

  /**
   * Reads the domain from the current project's file each time. With no current project,
   * getProjectProperty returns null.
   */
  public String getCurrentProjectDomain() {
    return getProjectProperty(currentProject, "valvatia.designer.projectDomain");
  }

  /**
   * If there is a currentProject use that.  If not use the project under construction.
   */
  private IProject getLastReferencedProject() {
  	if (currentProject != null) {
  		return currentProject;
  	}
  	return projectUnderConstruction;
  }

	public interface CurrentProjectChangeListener {
		/**
		 * Called after the current project has been realized.  Note that <tt>newProject</tt>
		 * may be the same as the previous project.
		 */
		void projectChanged(IProject newProject, IProject previousProject);
	}

  /**
   * Unchecked so that it passes through realizePropertiesForProject's rethrow clause to its
   * callers.
   */
  static class InvalidRootDirectoryException extends RuntimeException {
  	InvalidRootDirectoryException(ConfigurationProperties outer, String msg) {
  		super(msg);
  	}
  }

  public void addCurrentProjectChangeListener(CurrentProjectChangeListener listener) {
  	projectChangeListeners.add(listener);
  }

  public void removeCurrentProjectChangeListener(CurrentProjectChangeListener listener) {
  	projectChangeListeners.remove(listener);
  }
  
  /**
   * One tracker serves as both the selection listener and the part listener. If a window and page
   * already exist, the active part is realized right away and the listeners are then added through
   * pageOpened. Otherwise the listeners wait for a page or window to open. Any Throwable is
   * reported through handleException.
   */
  public void installProjectTracker() {
  	ProjectSelectionTracker tracker = new ProjectSelectionTracker();
  	IPageListener pageListener = createPageListener(tracker, tracker);
  	IWindowListener windowListener = createWindowListener(pageListener);

  	try {
			IWorkbench workbench = PlatformUI.getWorkbench();
	  	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	  	if (window != null) {
	  		windowListener.windowOpened(window);
	  		IWorkbenchPage page = window.getActivePage();
	  		if (page != null) {
		  		trace("project tracker: active page = " + page.getLabel());
		  		
	  			IWorkbenchPart part = page.getActivePart();
		  		if (part != null) {
		  			trace("project tracker: active part = " + part.getTitle());
		  			
		  			// if the active part can be realized, use it because the current selection
		  			// might not reflect that part - we want to use the active part if possible
			  		if (!tracker.realize(part)) {
			  			// Used only when the active part yields no project: every element of the
			  			// page's current selection is then tried instead.
			  			ISelection selection = page.getSelection();
			  			tracker.selectionChanged(part, selection);
				  	}
		  		}
		  		pageListener.pageOpened(page);
	  		} else {
		  		window.addPageListener(pageListener);
	  		}
	  	} else {
	  		// No window yet, so the window listener adds the page listener once a window opens or
	  		// is activated.
	  		workbench.addWindowListener(windowListener);
	  		trace("project tracker: window is null");
	  	}
  	} catch (Throwable t) {
  		DesignerContext.getInstance().handleException(Messages.getString("ConfigurationProperties.trackerInstallError"), t); //$NON-NLS-1$
  	}
  }
  
  /**
   * The installed flag is shared across windows, so only the first window opened or activated gets
   * the page listener.
   */
  IWindowListener createWindowListener(final IPageListener pageListener) {
	  return new IWindowListener() {
	  	boolean installed = false;
	  	
	    public void windowClosed(IWorkbenchWindow window) {
	    	window.removePageListener(pageListener);
	    }
	    public void windowDeactivated(IWorkbenchWindow window) {
	    }
	    public void windowOpened(IWorkbenchWindow window) {
	    	install(window);
	    }
	    public void windowActivated(IWorkbenchWindow window) {
	    	install(window);
	    }
	    void install(IWorkbenchWindow window) {
	    	if (!installed) {
	    		installed = true;
	      	window.addPageListener(pageListener);
	      	trace("...window listener: adding page listener");
	    	}
	    }
	  };
  }

	/**
	 * Attaches both listeners to each opened page and detaches them when the page closes.
	 */
	IPageListener createPageListener(
			final ISelectionListener selectionListener, 
			final IPartListener partListener) {
	  return new IPageListener() {
	    public void pageActivated(IWorkbenchPage page) {
	    }
	    public void pageClosed(IWorkbenchPage page) {
	    	page.removeSelectionListener(selectionListener);
	    	page.removePartListener(partListener);
	    }
	    public void pageOpened(IWorkbenchPage page) {
	    	trace("...page listener: page opened");
	    	
	      page.addSelectionListener(selectionListener);
	      page.addPartListener(partListener);
	    }
	  };
	}
  
  private class ProjectSelectionTracker 
  	implements ISelectionListener, IPartListener {
  	
  	/**
  	 * Filled lazily by realize on first use, then reused for every later adapter lookup.
  	 */
  	static Class projectClass;  	// is type IProject
  	static Class resourceClass;  	// is type IResource

  	/* (non-Javadoc)
  	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
  	 */
  	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			// Each adaptable element is realized in turn, so with several projects selected, the
			// last enabled one ends up current.
			if (selection instanceof IStructuredSelection) {
				IStructuredSelection ss = (IStructuredSelection)selection;
				
				Iterator it = ss.iterator();
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof IAdaptable) {
						realize((IAdaptable)o);
					}					
				}
			}
	  }
		public void partActivated(final IWorkbenchPart part) {
			if (part instanceof IAdaptable) {
				realize(part);
			}
		}
		public void partBroughtToTop(IWorkbenchPart part) {
	  }
		public void partClosed(IWorkbenchPart part) {
	  }
		public void partDeactivated(IWorkbenchPart part) {
	  }
		public void partOpened(IWorkbenchPart part) {
	  }
		
		/**
		 * First asks for an IProject adapter. For an editor with no project adapter, it uses the
		 * project of the resource behind the editor input. Returns true whenever a project is
		 * found, even if realization then skips it because it lacks the nature.
		 */
		boolean realize(IAdaptable adaptable) {
			trace("project tracker: realize " + adaptable);
			
			IProject p = (IProject)adaptable.getAdapter(projectClass == null ?
					(projectClass = classForName("org.eclipse.core.resources.IProject")) :
					projectClass);
			if (p == null && adaptable instanceof IEditorPart) {
				IEditorPart part = (IEditorPart)adaptable;
				IEditorInput input = part.getEditorInput();
				if (input instanceof IAdaptable) {
					IResource resource = (IResource)((IAdaptable)input).getAdapter(
							resourceClass == null ?
									(resourceClass = classForName("org.eclipse.core.resources.IResource")) :
									resourceClass);
					if (resource != null) {
						p = resource.getProject();
					}
					
				}
			}
			if (p != null) {
				trace("realizing project: " + p.getName());
				realizePropertiesForProject(p, true);
				return true;
			}
			return false;
		}
		
		/**
		 * Turns the checked exception into an Error, so a missing class stops tracking instead of
		 * being ignored.
		 */
		static Class classForName(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
  }

  
	
	/**
	 * Checks the project by examining the delta.  
	 * 
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		// Realizes the fallback chosen by the visitor with marker changes off. Deltas without a
		// removal of the current or fallback project leave the state alone.
		IResourceDelta delta = event.getDelta();
		try{
			if (delta != null){
				Visitor v = new Visitor();
				delta.accept(v);
				IProject newProj = v.getProject();
				if (newProj != null) {
					realizePropertiesForProject(newProj, false, false);
				}
			}
		} catch (CoreException e){
			System.err.println(Messages.getString("ModelEditor.Error_trying_to_process_a_resource_changed_event")); //$NON-NLS-1$
			e.printStackTrace();
		}
	}

	/**
	 * Visitor visits the resource changed event delta
	 * checks to see if the current project or the fallback project was removed. 
	 */
	class Visitor implements IResourceDeltaVisitor {
		/**
		 * If the currentProject or the fallback project is removed this value is adjusted;
		 * if it is still null at the end of visitation there is no valid project from this visiting.
		 */
		IProject fallback = null;
		
		IProject getProject(){
			return fallback;
		}
		
		/**
		 * Only children of the workspace root are visited, so only project-level deltas are seen.
		 * When the removed resource is the current project or the chosen fallback, the previous
		 * project is preferred if it still exists and is accessible. Otherwise the first enabled
		 * project is used, and with none the root falls back to the template default. Errors are
		 * ignored.
		 */
		public boolean visit(IResourceDelta delta) {
			if (delta == null)
				return false;

			boolean processChildren = delta.getResource() instanceof IWorkspaceRoot;
			// only removals are handled
			if (delta.getKind() == IResourceDelta.REMOVED){
			  boolean done = false;
				IResource res = delta.getResource();
				if(res == currentProject || res == fallback){
					try {
						if (previousProject!=null  && previousProject!=fallback
								&& previousProject.exists() && previousProject.isAccessible()){//previously realized project.
							fallback = previousProject;						 
						}else{
							fallback = findFirstProject();//First project in workspace   
						}
						if(fallback== null)
							pointToTemplate();
					}
					catch(Exception e){}//do nothing for now.....
				}
			}
			return processChildren;
		}
	}
	/**
	 * Realizes the first Valvatia-enabled project in the workspace, or falls back
	 * to the default root directory if there is none.
	 */
	public void realizeFirstProject(){
	    // With no enabled project, only the root directory changes. currentProject and the rest of
	    // the table stay as they were.
	    IProject p = findFirstProject();
	    if(p != null)
	      realizePropertiesForProject(p);
	    else{
	    	pointToTemplate();
	    }
	    
	}
	/**
	 * Sets the valvatia home directory to the default 
	 * from the core plugin preferences. 
	 *
	 */
	private void pointToTemplate(){		
		Preferences prefs = ((Plugin)DesignerCorePlugin.getDefault()).getPluginPreferences(); 
		getProperty(ROOT_DIR_PROPERTY);
		// Uses the preference's default value, not any value the user stored.
		String defaultRoot = prefs.getDefaultString(ROOT_DIR_PROPERTY);
		setProperty(ROOT_DIR_PROPERTY,defaultRoot);		
		
	}
	
		/**
	 * 
	 * @return the first project according to the workspace project search in the resource plugin  
	 */
	private IProject findFirstProject(){
	      // Projects are tried in the order the workspace returns them. Closed projects fail the
	      // nature check and are skipped.
	      IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
	      for (int i = 0; i < projects.length; i++) {
	        if (isProjectValvatiaEnabled(projects[i])) {
	          return projects[i];//first project that's valvatia enabled 
	        }
	      }
	      return null;
	}
}
