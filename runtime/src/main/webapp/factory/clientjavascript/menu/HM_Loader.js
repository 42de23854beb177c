/* Menu loader: page parameters (HM_PG_*, set by the menu theme) and the list of the page's menus,
 * drawn by HM_ScriptDOM.js once the page has loaded. */
var HM_PG_FontFamily = window.HM_PG_FontFamily || "sans-serif", HM_PG_FontSize = window.HM_PG_FontSize || "10pt";
function HM_TopMenus() {
	var names = [];
	for (var n in window) if (/^HM_Array\d+$/.test(n) && window[n]) names.push(n);
	return names;
}
window.addEventListener("load", function() { if (window.HM_Build) HM_TopMenus().forEach(HM_Build); });
