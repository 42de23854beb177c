/* Menus drawn with the DOM. A menu array is [description, item, ...]; the description is
 * [width, left, top, fontColor, overFontColor, background, overBackground, border, separator,
 * topIsPermanent, topIsHorizontal, ...]; an item is [text, url, rollover, highlighted, hasChildren];
 * the children of item i of HM_ArrayN are HM_ArrayN_i. */
function HM_Menu(name, horizontal, d) {
	var box = document.createElement("div"), items = window[name];
	box.style.cssText = "position:absolute;z-index:100;font-family:" + HM_PG_FontFamily + ";font-size:" + HM_PG_FontSize
		+ ";background:" + (d[5] || "#eee") + ";border:1px solid " + (d[7] || "#999") + (d[0] ? ";min-width:" + d[0] + "px" : "");
	for (var i = 1; i < items.length; i++) (function(item, sub) {
		var a = document.createElement("a");
		a.textContent = item[0];
		a.href = item[1] || "#";
		a.style.cssText = "display:" + (horizontal ? "inline-block" : "block") + ";padding:2px 6px;text-decoration:none;color:" + (d[3] || "black");
		box.appendChild(a);
		a.addEventListener("mouseover", function() {
			a.style.background = d[6] || "#ccd";
			if (item[4] && !a.sub) {
				a.sub = HM_Menu(sub, false, d);
				a.sub.style.left = (horizontal ? a.offsetLeft : box.offsetWidth) + "px";
				a.sub.style.top = (horizontal ? box.offsetHeight : a.offsetTop) + "px";
				box.appendChild(a.sub);
			}
			if (a.sub) a.sub.style.display = "";
		});
		a.addEventListener("mouseout", function(e) {
			a.style.background = "";
			if (a.sub && !a.sub.contains(e.relatedTarget)) a.sub.style.display = "none";
		});
	})(items[i], name + "_" + i);
	return box;
}
function HM_Build(name) {
	var d = window[name][0], box = HM_Menu(name, d[10] == 1 || d[10] == "1", d);
	box.style.left = (eval(d[1]) || 0) + "px";
	box.style.top = (eval(d[2]) || 0) + "px";
	document.body.appendChild(box);
}
