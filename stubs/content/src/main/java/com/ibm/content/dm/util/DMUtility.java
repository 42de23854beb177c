// Stand-in for the content repository API: sets the document fields of a CollaborativeDocument.
package com.ibm.content.dm.util;

import com.ibm.content.exception.LoginException;
import com.ibm.content.exception.ServiceException;
import com.ibm.content.lotus.model.CollaborativeDocument;
import com.ibm.content.model.dataTypes.DataStreamFactory;
import com.ibm.content.model.dataTypes.LoginContext;

import java.io.InputStream;
import java.io.UncheckedIOException;

public class DMUtility {

	/** Sets the given fields; a null leaves a field as it is. */
	public static void setDocumentProperties(CollaborativeDocument document, String title, String description, String language) {
		if (title != null) {
			document.set("title", title);
		}
		if (description != null) {
			document.set("description", description);
		}
		if (language != null) {
			document.set("language", language);
		}
	}

	/** Replaces the content and counts up the revision. */
	public static void setDocumentContent(LoginContext loginContext, CollaborativeDocument document, InputStream content)
			throws ServiceException {
		LoginContext.check(loginContext);
		try {
			document.setData(DataStreamFactory.getInstance().createDataStream(loginContext, content));
		} catch (UncheckedIOException e) {
			throw new ServiceException("Cannot read the content of " + document.getLabel(), e.getCause());
		}
		document.set("revision", Integer.valueOf(document.getRevision() + 1));
	}
}
