package com.valvatia.builders.webapp.worklight;

import com.valvatia.webapp.WebAppAccess;

import java.io.File;

/**
 * The UploadedFileValidator Interface is used to validate the content of files mapped to a MIME type.
 * The UploadedFileValidator includes methods for performing validate after mapping a file to a MIME Type
 */
public interface UploadedFileValidator {

	/**
	 * determines whether the specified <param>file</param> is valid for the specified
	 * <param>mimeType</param>.
	 * @return true if the content is valid for the mimetype
	 */
	public boolean validateFile(WebAppAccess webAppAccess,
									  File file, String mimeType);
}
