/*
 * Contract deciding whether an uploaded file is acceptable, given the request, form inputs, field
 * and file names, content, content type and size limit.
 */
package com.valvatia.security.framework;

import com.valvatia.webapp.RequestInputs;

import java.io.File;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

public interface UploadedFileValidator {
  public boolean isValid(HttpServletRequest request, RequestInputs inputs, String fieldNameTo, String fileNameFrom, File file, InputStream input, String contentType, int maximumFileSize);
}
