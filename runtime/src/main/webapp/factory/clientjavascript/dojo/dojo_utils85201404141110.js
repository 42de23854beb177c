// Loads Dojo into a page once, with its theme styles, and parses the page's Dojo markup once.
var wpf_dojo_utils85201404141110 = {
	// Writes the script tag of dojo.js, unless Dojo is in the page already (or, with viaParent, in the parent frame).
	loadIfNeeded: function(url, locale, viaParent, debug) {
		if (window.dojo) return;
		try {
			if (viaParent && window.parent != window && window.parent.dojo) {
				window.dojo = window.parent.dojo; window.dijit = window.parent.dijit; window.dojox = window.parent.dojox;
				return;
			}
		} catch (ignore) {}
		window.dojoConfig = {locale: locale ? locale.toLowerCase() : undefined, isDebug: debug, parseOnLoad: false, async: false};
		document.write('<script type="text/javascript" src="' + url + '"></' + 'script>');
	},
	// Whether a Dijit theme's style sheet is in the page.
	isDojoStylesLoaded: function() {
		var links = document.getElementsByTagName("link");
		for (var i = 0; i < links.length; i++)
			if (/\/dijit\/themes\//.test(links[i].href)) return true;
		return false;
	},
	// Parses the Dojo markup under the node with this id, once.
	parseIfNeeded: function(parser, id) {
		var node = dojo.byId(id);
		if (window.wpf_no_dojo_parse || !node || node.getAttribute("data-wef-parsed")) return;
		node.setAttribute("data-wef-parsed", "true");
		parser.parse(node);
	},
	// Gives each form widget under the node the name of the input it replaced, so the form submits its value.
	updateFormInputs: function(id) {
		var node = dojo.byId(id);
		if (!node || !window.dijit || !dijit.findWidgets) return;
		dojo.forEach(dijit.findWidgets(node), function(w) {
			if (w.name && w.focusNode && !w.focusNode.name && !w.valueNode) w.focusNode.name = w.name;
		});
	}
};
