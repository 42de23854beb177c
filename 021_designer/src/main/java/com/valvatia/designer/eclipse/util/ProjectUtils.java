package com.valvatia.designer.eclipse.util;

import com.valvatia.designer.model.ConfigurationProperties;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProjectUtils {

  /** Refresh the current project. */
  public void refreshProject() {
    IProject currentProject =
      ConfigurationProperties.getInstance().getCurrentProject();

    if (currentProject != null) {
      try {
        // Depth 2 is IResource.DEPTH_INFINITE, so the whole project tree is refreshed.
        currentProject.refreshLocal(IResource.DEPTH_INFINITE, null);
      } catch (CoreException coreException) {
        coreException.printStackTrace();
        // Rethrown unchecked, so callers need not declare CoreException.
        throw new WrappedException(coreException);
      }
    }
  }

  /**
   * Keeps a copy of the file beside it, named with ".bak" added, before the file is replaced.
   * A file that does not exist is left alone.
   */
  public static void backupFile(File file) {
    if (file.exists())
      copyFile(file, new File(file.getPath() + ".bak")); //$NON-NLS-1$
  }

  /** Copies the file over the target, replacing it. */
  public static void copyFile(File from, File to) {
    try {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new WrappedException(e);
    }
  }
}
