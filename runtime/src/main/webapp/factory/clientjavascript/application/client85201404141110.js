/* Client application runtime: shows the client pages held in the aggregator page, with the client
 * variables, and calls the model's actions through the client action dispatcher. */
(function() {
var V = "85201404141110", ns = dojo.getObject("com.ibm.client", true);

ns["Pages" + V] = dojo.declare(null, {
	constructor: function() { this.pages = {}; },
	addPage: function(info) { this.pages[info.name] = info; },
	getPage: function(name) { return this.pages[name]; }
});
ns["PageInfo" + V] = ns["MobilePageInfo" + V] = dojo.declare(null, {
	constructor: function(args) { dojo.mixin(this, args); }
});

function absolute(url) { var a = document.createElement("a"); a.href = url; return a.href; }
// "[@ … @]" code in an attribute value comes HTML-escaped (its quotes as &#39;): unescaped before it runs
function unescapeCode(code) {
	return code.replace(/&(#39|quot|lt|gt|amp);/g, function(all, e) { return { "#39": "'", quot: '"', lt: "<", gt: ">", amp: "&" }[e]; });
}

ns["WebAppAccess" + V] = ns["MobileWebAppAccess" + V] = dojo.declare(null, {
	constructor: function(args) { dojo.mixin(this, args); this.variables = {}; this.errorData = {}; },

	// a variable or a dotted path into one, e.g. "orders.Row.ORDER_ID"
	getVariable: function(path) { return dojo.getObject(path, false, this.variables); },
	setVariable: function(path, value) { dojo.setObject(path, value, this.variables); },
	// the rows at a path as an array, for a repeated region: none, one (an object) or many
	getSafeArray: function(path) { var v = this.getVariable(path); return v == null || v === "" ? [] : dojo.isArray(v) ? v : [v]; },
	getText: function(path) {
		var v = this.getVariable(path);
		return v == null ? "" : String(v).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;");
	},
	getMessage: function(path) { return this.getText(path); },

	// runs a page's markup as a template: "[@= expression @]" writes a value, "[@ code @]" runs code
	render: function(markup) {
		var src = "var _o = [];", last = 0;
		markup.replace(/\[@(=?)([\s\S]*?)@\]/g, function(all, out, code, at) {
			src += "_o.push(" + dojo.toJson(markup.substring(last, at)) + ");" + (out ? "_o.push(" + unescapeCode(code) + ");" : unescapeCode(code) + "\n");
			last = at + all.length;
		});
		src += "_o.push(" + dojo.toJson(markup.substring(last)) + "); return _o.join('');";
		return new Function("webAppAccess", src).call(this, this);
	},

	processPage: function(name) {
		var info = this.pages.getPage(name), self = this;
		if (!info) return;
		this.currentPage = name;
		for (var n in this.pages.pages) {
			var other = dojo.byId(this.pages.pages[n].id);
			if (other) other.style.display = "none";
		}
		var holder = dojo.byId(info.id + "_wrapper"), view = dojo.byId(info.id);
		if (!view) {
			view = dojo.create("div", { id: info.id }, holder, "before");
			view.addEventListener("submit", function(e) { self.onSubmit(e); });
			view.addEventListener("click", function(e) { self.onClick(e); });
		}
		if (info.remote) {
			dojo.xhrGet({ url: info.remoteURL, load: function(html) { self.show(view, html); }, error: function(e) { self.onError(e, self.pageErrorEvent); } });
		} else {
			this.show(view, holder.tagName == "SCRIPT" ? holder.text : holder.innerHTML);
		}
	},

	// the page shown now, e.g. for Page Navigation's previous page
	getCurrentPage: function() { return this.currentPage; },

	// Client Visibility Setter: the style of the element's wrapper, as the server's VisibilitySetter decides
	hideWhenFalse: function(value) { return value == null || value === "" || String(value).toLowerCase() == "false" ? "display:none" : ""; },
	hideWhenEqual: function(first, second) { return String(first == null ? "" : first) == String(second == null ? "" : second) ? "display:none" : ""; },
	hideWhenNotEqual: function(first, second) { return this.hideWhenEqual(first, second) ? "" : "display:none"; },

	show: function(view, markup) {
		view.innerHTML = this.render(markup).replace(/wef\.hide\.script/g, "script");
		// the pages' event handlers call "webAppAccess.…": bind it to this client application
		var bind = "var webAppAccess = window['" + this.instanceID + "']; ";
		dojo.query("*", view).forEach(function(el) {
			dojo.forEach(el.attributes, function(a) { if (/^on/i.test(a.name)) a.value = bind + a.value; });
		});
		view.style.display = "";
		if (this.executeScripts) dojo.query("script", view).forEach(function(old) {
			var s = document.createElement("script");
			if (old.src) s.src = old.src; else s.text = old.text;
			old.parentNode.replaceChild(s, old);
		});
		if (this.dojoParser) this.dojoParser.parse(view);
	},

	// the URL of a model action, e.g. {_wef_action: "save"}; forms and links of the pages that go
	// there are posted in the background
	getServerActionURL: function(params) {
		return this.dispatcherURL + "&" + dojo.objectToQuery(params);
	},
	isServerActionURL: function(url) {
		return url && url.indexOf(absolute(this.dispatcherURL)) == 0;
	},
	onSubmit: function(e) {
		if (!this.isServerActionURL(e.target.action)) return;
		e.preventDefault();
		this.post(e.target.action, { form: e.target });
	},
	onClick: function(e) {
		var a = e.target.closest ? e.target.closest("a") : null;
		if (!a || !this.isServerActionURL(a.href)) return;
		e.preventDefault();
		this.post(a.href, {});
	},

	// args are posted as the action's request inputs, e.g. {"arg1": "Ada"} or {"greet_Arg1": "Ada"}
	callServerAction: function(name, args) {
		return this.post(this.dispatcherURL, { content: dojo.mixin({ _wef_action: name }, args) });
	},
	post: function(url, request) {
		var self = this;
		request.content = dojo.mixin({ _wef_currpg: this.currentPage }, request.content);
		return dojo.xhrPost(dojo.mixin(request, { url: url, handleAs: "json",
			load: function(reply) { self.onReply(reply); return reply; },
			error: function(e) { self.onError(e, self.serviceErrorEvent); } }));
	},
	// the dispatcher's reply: {currentPage, variables, errorData, arguments}
	onReply: function(reply) {
		dojo.mixin(this.variables, reply.variables);
		this.errorData = reply.errorData || {};
		this.processPage(this.pages.getPage(reply.currentPage) ? reply.currentPage : this.currentPage);
	},
	// a failed server call fires the service error event, a page that cannot be loaded the page error event
	onError: function(e, event) {
		if (window.console) console.error(e);
		if (event && typeof wpf_event_bus != "undefined") wpf_event_bus.fire(event, { error: e.message });
		this.processPage("defaultErrorPage");
	},

	// runs the functions of an action list in order, each after the Deferred of the one before
	callActions: function(actions) {
		var self = this, i = 0;
		function next(result) {
			while (i < actions.length) {
				result = actions[i++].call(self);
				if (result && result.then) return result.then(next);
			}
			return result;
		}
		return next();
	}
});
})();
