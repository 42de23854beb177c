package com.valvatia.webapp.engine;

/**
 * A NavigationStateHandler that simply keeps the current page
 * in the WebAppInstanceData object.
 */
public class WebAppInstanceDataNSH implements NavigationStateHandler {

	/**
	 * The page lives on the instance data itself, so it is written and read with that object's
	 * failover state.
	 */
	public String getCurrentPage(WebAppInstanceData webAppInstanceData) {
		return webAppInstanceData.getCurrentPage();
	}

	public void setCurrentPage(WebAppInstanceData webAppInstanceData, String currentPage) {
		webAppInstanceData.setCurrentPage(currentPage);
	}
}
