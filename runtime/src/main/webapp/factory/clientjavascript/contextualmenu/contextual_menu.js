/* Contextual Menu: the functions that the menu's generated page calls. */

/* The page position {left, top} of the element that el is positioned in (0, 0 for the page itself). */
function ContextualMenuGetParentOffset(el) {
	var p = el.offsetParent;
	if (!p || p == document.body || p == document.documentElement) return { left: 0, top: 0 };
	var r = p.getBoundingClientRect();
	return { left: r.left + window.pageXOffset, top: r.top + window.pageYOffset };
}

/* Writes the menu's items into el: items is a list of {isSeparator: true} or {text, attrs}, whose attrs
 * (e.g. href, onclick) the item's link takes. */
function ContextualMenuCreateMenu(el, items) {
	for (var i = 0; i < items.length; i++) {
		var item = el.appendChild(document.createElement("div"));
		if (items[i].isSeparator) {
			item.appendChild(document.createElement("hr"));
			continue;
		}
		var link = item.appendChild(document.createElement("a"));
		link.className = "menuItemLink";
		link.href = "javascript:void 0";
		for (var name in items[i].attrs) link.setAttribute(name, items[i].attrs[name]);
		link.appendChild(document.createTextNode(items[i].text));
	}
}

/* The menu's items are written when the page has loaded: a div's onload attribute is not run by the browser. */
window.addEventListener("load", function() {
	var els = document.querySelectorAll("div[onload]");
	for (var i = 0; i < els.length; i++) els[i].onload();
});
