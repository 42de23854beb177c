/* Tree: the select list form copies its selection into the tree's hidden input; the applet form
 * (applets no longer run in browsers) is drawn as an HTML tree in the applet's place. */
function updateTreeInputValue(select) {
	var input = document.getElementById(select.name.substring(1)), values = [];
	for (var i = 0; i < select.options.length; i++)
		if (select.options[i].selected) values.push(select.options[i].value);
	if (input) input.value = values.join(",");
}

function initTreeApplet(xml, appletId) {
	var applet = document.getElementById(appletId), doc = new DOMParser().parseFromString(xml, "text/xml");
	var params = {}, images = {}, ps = applet.getElementsByTagName("param"), is = doc.getElementsByTagName("image");
	for (var i = 0; i < ps.length; i++) params[ps[i].getAttribute("name")] = ps[i].getAttribute("value");
	for (var i = 0; i < is.length; i++) images[is[i].getAttribute("name")] = is[i].getAttribute("file");
	var selected = null;
	function node(el) {
		var li = document.createElement("li"), img = document.createElement("img"), a = document.createElement("a");
		var folder = el.nodeName == "folder", list = document.createElement("ul");
		img.src = images[folder ? el.getAttribute("z_cImage") : el.getAttribute("image")] || "";
		a.href = "#";
		a.textContent = el.getAttribute("name") || el.getAttribute("data");
		a.onclick = function() {
			var link = el.getAttribute("link") || "", input = document.getElementById(params.boundInput);
			if (input && link.indexOf("setdata^") == 0) input.value = link.substring(8);
			if (selected) selected.style.fontWeight = "";
			(selected = a).style.fontWeight = "bold";
			return false;
		};
		li.appendChild(img); li.appendChild(a);
		if (folder) {
			list.style.display = "none";
			list.style.listStyle = "none";
			img.onclick = function() {
				var open = list.style.display == "none";
				list.style.display = open ? "" : "none";
				img.src = images[el.getAttribute(open ? "z_oImage" : "z_cImage")] || "";
			};
			for (var c = el.firstChild; c; c = c.nextSibling) if (c.nodeType == 1) list.appendChild(node(c));
			li.appendChild(list);
		}
		return li;
	}
	var top = document.createElement("ul"), root = doc.getElementsByTagName("root")[0];
	top.style.listStyle = "none";
	for (var c = root.firstChild; c; c = c.nextSibling) if (c.nodeType == 1) top.appendChild(node(c));
	applet.parentNode.replaceChild(top, applet);
}
