// A region of a page that a partial page refresh fills anew: its widgets are destroyed and the new content parsed.
dojo.provide("wpf.widget.RefreshContainer");
dojo.require("dijit.layout.ContentPane");
dojo.declare("wpf.widget.RefreshContainer", dijit.layout.ContentPane, {
	doLayout: false
});
// Puts html into the node, through the RefreshContainer on it (made on first use).
wpf.widget.RefreshContainer.refresh = function(node, html) {
	(dijit.byNode(node) || new wpf.widget.RefreshContainer({}, node)).set("content", html);
};
