package com.valvatia.designer.eclipse.util;

import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.util.WrappedException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectUtils {

  /** Refresh the current project. */
  public void refreshProject() {
    IProject currentProject =
      ConfigurationProperties.getInstance().getCurrentProject();

    if (currentProject != null) {
      try {
        // Depth 2 is IResource.DEPTH_INFINITE, so the whole project tree is refreshed.
        currentProject.refreshLocal(2, null);
      } catch (CoreException coreException) {
        coreException.printStackTrace();
        // Rethrown unchecked, so callers need not declare CoreException.
        throw new WrappedException(coreException);
      }
    }
  }
}
