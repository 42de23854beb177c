/*
 * Base for wizard-driven project setup: subclasses implement configureProject using the wizard
 * data held here. They can call the helpers to copy template content into a resource and to store
 * project properties, and store failures are reported to the designer context rather than thrown.
 */
package com.valvatia.designer.eclipse.util;

import com.valvatia.designer.DesignerContext;
import com.valvatia.designer.eclipse.wizards.WizardData;
import com.valvatia.designer.model.ConfigurationProperties;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractProjectHelper {

  protected abstract String getTemplateID();

  protected WizardData data;


  public AbstractProjectHelper(WizardData data) {
    this.data = data;
  }

  /**
   * Does nothing for a null project. Any exception while storing goes to DesignerContext's
   * handler, so callers never see it.
   */
  protected void setPersistentProjProperty(IProject newProject, String name, String value) {
    if (newProject == null)
      return;

    try {

    	// copy to ConfigurationProperties

      ConfigurationProperties.setProjectProperty(newProject, name, value);
    } catch (Exception e) {
      DesignerContext.getInstance().handleException(
        Messages.getString("AbstractProjectHelper.Error_configuring_WebApp_project"),
        e);
    }
  }

  protected void copyTemplate(ResourcePopulator rp, IResource resource, String templateSource)
    throws InvocationTargetException, InterruptedException {
    // Jar collection is switched off only while this template is copied, and the caller's setting
    // is put back afterwards.
    boolean listJars = rp.getCollectJars();
    rp.setCollectJars(false);
    rp.populateResource(resource, getTemplateID(), templateSource);
    rp.setCollectJars(listJars);
  }

  /**
   * Returns the relative path within the project.
   */
  public IPath getRelativePath(IProject project, IResource target, String name) {
    // The target is compared to the project by reference. For another target, only the target
    // folder's own name is prefixed. For example, project /proj, target /proj/web and name a.xml
    // give /proj/web/a.xml.
    String projectName = name;

    if (target != project) {
      IFolder folder = project.getFolder(target.getFullPath());
      projectName = folder.getName() + File.separator + projectName;
    }
    return project.getFullPath().append(projectName);
  }

  public abstract void configureProject(
    ResourcePopulator rp,
    IProject newProject,
    IResource targetFolder)
    throws InvocationTargetException, InterruptedException;

  private static final String PROP_SUPPORT = "com.valvatia.designer.project.addedFeatures";

}
