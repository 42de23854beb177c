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
	// With opts.eventPfx, fires that prefix's PreLoad, PreUpdate, PostLoad and LoadError events on the client event bus.
	send: function(method, url, data, regions, handler, opts) {
		opts = opts || {};
		var fire = function(event) { if (opts.eventPfx && window.wpf_event_bus) wpf_event_bus.fire(opts.eventPfx + event, { ids: regions }); };
		var xhr = new XMLHttpRequest();
		xhr.open(method, url, true);
		xhr.onload = function() {
			if (xhr.status >= 200 && xhr.status < 300) {
				fire("PreUpdate");
				handler(xhr.responseText, regions, opts);
				fire("PostLoad");
			} else {
				fire("LoadError");
				if (window.console) console.error("Partial page refresh of " + url + " failed: " + xhr.status);
			}
		};
		fire("PreLoad");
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
	// As explicitHandler; Dojo widgets in the regions are destroyed and the new ones parsed. A page that no
	// container holds has no smart refresh region on it (its id is "null"): the reply replaces the whole page.
	smartRefreshHandler: function(text, regions, opts) {
		if (!document.getElementById(regions[0])) {
			// document.open() keeps this window's globals: with Dojo's gone the new page loads Dojo anew and its onload
			// callbacks wait for its body, as in a page loaded anew
			window.dojo = window.dijit = window.dojox = window.define = undefined;
			document.open();
			document.write(text);
			document.close();
			return;
		}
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
