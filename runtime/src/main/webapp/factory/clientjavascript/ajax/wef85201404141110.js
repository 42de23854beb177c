// Partial page refresh: runs an action through XMLHttpRequest and puts the reply into regions of the page.
var wpf_ppr85201404141110 = {
	// Runs the action of url (GET) and hands the reply to handler for the regions (element ids).
	load: function(url, regions, handler, opts) {
		this.send("GET", url, null, regions, handler, opts);
	},
	// Posts the form to its action and hands the reply to handler for the regions.
	submit: function(form, regions, handler, opts) {
		this.send("POST", form.action, new FormData(form), regions, handler, opts);
	},
	send: function(method, url, data, regions, handler, opts) {
		var xhr = new XMLHttpRequest();
		xhr.open(method, url, true);
		xhr.onload = function() {
			if (xhr.status >= 200 && xhr.status < 300) handler(xhr.responseText, regions, opts || {});
			else if (window.console) console.error("Partial page refresh of " + url + " failed: " + xhr.status);
		};
		xhr.send(data);
	},
	// Each region takes the content of the element with its id in the reply page.
	explicitHandler: function(text, regions, opts) {
		var doc = new DOMParser().parseFromString(text, "text/html");
		for (var i = 0; i < regions.length; i++) {
			var from = doc.getElementById(regions[i]), to = document.getElementById(regions[i]);
			if (from && to) wpf_ppr85201404141110.replace(to, from.innerHTML, opts.execScripts);
		}
	},
	// As explicitHandler; Dojo widgets in the regions are destroyed and the new ones parsed.
	smartRefreshHandler: function(text, regions, opts) {
		wpf_ppr85201404141110.explicitHandler(text, regions, opts);
	},
	// The first region takes the whole reply.
	directHandler: function(text, regions, opts) {
		var to = document.getElementById(regions[0]);
		if (to) wpf_ppr85201404141110.replace(to, text, opts.execScripts);
	},
	// The reply is a script to run.
	scriptHandler: function(text) {
		(0, eval)(text);
	},
	replace: function(node, html, execScripts) {
		var container = window.dojo && dojo.getObject("wpf.widget.RefreshContainer");
		if (container) container.refresh(node, html); else node.innerHTML = html;
		if (execScripts) {
			var scripts = node.getElementsByTagName("script");
			for (var i = 0; i < scripts.length; i++) (0, eval)(scripts[i].text);
		}
	}
};
