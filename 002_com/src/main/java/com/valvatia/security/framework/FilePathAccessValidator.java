/*
 * Contract for approving a requested file or path before use.
 */
package com.valvatia.security.framework;

import java.io.File;

public interface FilePathAccessValidator {
  public File checkAccess(File file);
  public String checkAccess(String path);
}
