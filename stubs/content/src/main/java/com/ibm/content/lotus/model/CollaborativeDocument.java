// Stand-in for the content repository API: a document with a title, description, language and
// revision (see com.ibm.content.dm.util.DMUtility).
package com.ibm.content.lotus.model;

import com.ibm.content.model.ManagedData;

public class CollaborativeDocument extends ManagedData {
	public String getTitle() {
		return (String) get("title");
	}

	public String getDescription() {
		return (String) get("description");
	}

	public String getLanguage() {
		return (String) get("language");
	}

	public int getRevision() {
		Integer revision = (Integer) get("revision");
		return revision == null ? 0 : revision.intValue();
	}
}
