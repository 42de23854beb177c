/* Highlighter builder: wpf_highlighter.apply(element, styles) sets each style of styles (script names,
 * e.g. backgroundColor) on the element; an empty value clears it. */
var wpf_highlighter = {
	apply: function(element, styles) {
		for (var name in styles)
			element.style[name] = styles[name];
	}
};
