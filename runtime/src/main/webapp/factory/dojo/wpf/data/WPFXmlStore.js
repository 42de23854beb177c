// The store of a Dojo data store builder: the XML of the store's action URL (GET), its items the elements named
// rootItem; a saved change goes back to that URL (POST new, PUT changed, DELETE removed items), as XmlStore sends it.
dojo.provide("wpf.data.WPFXmlStore");
dojo.require("dojox.data.XmlStore");
dojo.declare("wpf.data.WPFXmlStore", dojox.data.XmlStore, {});
