/*
 * Forwards every document operation (update, find, get, create, delete, download, and id/path
 * lookup) to one delegate, passing the WebAppAccess and any id or path through unchanged. Each
 * public method calls initialize first, so the delegate is created on the first call and reused
 * after that.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

public class ContentModelDataHelper extends BuilderHelper {
	private ContentModelDataHelperDelegate helperDelegate = null;
	
	/**
	 * Creates the delegate only when none exists and gives it the inherited name as it is at that
	 * moment, so a later change to name does not reach it; webAppAccess is not used here.
	 */
	protected void initialize(WebAppAccess webAppAccess) {
		if (helperDelegate == null) {
			helperDelegate = new ContentModelDataHelperDelegate();
			helperDelegate.setName(name);
		}
	}
	
	public void updateDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.updateDocument(webAppAccess);
	}
	
	public void findDocuments(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.findDocuments(webAppAccess);
	}
	
	public void getDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.getDocument(webAppAccess);
	}
	
	public void createDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.createDocument(webAppAccess);
	}
	
	public void createDocumentWithCriteria(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.createDocumentWithCriteria(webAppAccess);
	}
	
	public void deleteDocument(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.deleteDocument(webAppAccess);
	}
	
	public void deleteDocumentById(WebAppAccess webAppAccess, String id) {
		initialize(webAppAccess);
		helperDelegate.deleteDocumentById(webAppAccess, id);
	}
	
	public void downloadDocumentContent(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		helperDelegate.downloadDocumentContent(webAppAccess);
	}
	
	public String getIdForPath(WebAppAccess webAppAccess, String path) {
		initialize(webAppAccess);
		return helperDelegate.getIdForPath(webAppAccess,path);
	}
	
	public String getPathForId(WebAppAccess webAppAccess, String id) {
		initialize(webAppAccess);
		return helperDelegate.getPathForId(webAppAccess,id);
	}
}
