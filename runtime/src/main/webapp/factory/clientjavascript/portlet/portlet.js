/*
 * Portlet Container: the object that each portlet's buttons work through, var <id>Data = new
 * BS_PortletHandler('<id>'). The container's setup script sets its actionURL, modelURL, modelName and
 * profileName; a theme button with a ClientAction gets its handle<button> function.
 */
function BS_PortletHandler(id) {
	this.id = id;
}
