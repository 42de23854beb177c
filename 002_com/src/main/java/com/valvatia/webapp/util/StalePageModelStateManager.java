package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

public class StalePageModelStateManager extends WebAppModelStateManager {

	protected boolean isStale = false;
	protected String currentStateID = null;

	public StalePageModelStateManager() {
		super();
	}
	
	/**
	 * figures out which page we're working on, then generates an identifier for that page.  Since we're sharing a single session object
	 * but maintaining multiple page sessions, each page is responsible for saving its own state.  This method tries to generate a most likely
	 * to be unique identifier string for the page.  Subclasses can override this behavior if they want.
	 */
	public String getStateID(HttpServletRequest req) {
		// Kept on the request so repeated calls in one request return the same ID. A new ID is
		// made only once per request and is also remembered as the latest ID.
		String id = (String) req.getAttribute("valvatia.CurrentModelContainerStateManagerID");
		if (id == null || id.length() <= 0) {
			id = currentStateID = generateStateID();
			req.setAttribute("valvatia.CurrentModelContainerStateManagerID",id);
		}
		return id;
	}
	
	/**
	 * A page is stale when its ID differs from the latest generated one. An empty ID, or no ID
	 * generated yet, counts as not stale.
	 */
	public void realizeState(HttpServletRequest req, String stateID) {
		if (stateID == null || stateID.length() == 0) {
			isStale = false;
		}
		else if (currentStateID != null) {
			isStale = !stateID.equals(currentStateID);
		}
		else {
			isStale = false;
		}
	}
	
	public boolean isStalePage() {
		return isStale;
	}
}
