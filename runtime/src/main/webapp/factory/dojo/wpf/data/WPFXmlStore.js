// The store of a Dojo data store builder: the XML of the store's action URL (GET), its items the elements named
// rootItem; a saved change goes back to that URL as a POST of the item whose X-Method-Override header names the change
// (POST new, PUT changed, DELETE removed items), as the store's action reads it (DojoStoreUtil.getHTTPMethod).
dojo.provide("wpf.data.WPFXmlStore");
dojo.require("dojox.data.XmlStore");
dojo.declare("wpf.data.WPFXmlStore", dojox.data.XmlStore, {
	_saveItem: function(item, keywordArgs, method) {
		var self = this, scope = keywordArgs.scope || dojo.global;
		dojo.xhrPost({url: this.url, postData: this._getPostContent(item), contentType: "text/xml", handleAs: "xml",
			headers: {"X-Method-Override": method}}).then(function() {
			self._forgetItem(item);
			if (keywordArgs.onComplete) keywordArgs.onComplete.call(scope);
		}, function(error) {
			if (keywordArgs.onError) keywordArgs.onError.call(scope, error);
		});
	}
});
