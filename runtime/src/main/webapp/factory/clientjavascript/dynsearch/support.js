/* Incremental Search with a Table or Custom picker: the search field's onkeyup calls
 * wpf_dynsearch.onkeyup({input, width, height, url}); the helper's updatePicker answers the picker's HTML for
 * the values that match the field's text (or a script that calls wpf_dynsearch.closePicker() when none do),
 * shown in a box of that size under the field; the picker's item-selected event calls wpf_dynsearch.selectItem(value),
 * which puts the value in the field and closes the picker. */
var wpf_dynsearch = window.wpf_dynsearch || {
	input: null,
	picker: null,
	onkeyup: function(o) {
		var self = this, xhr = new XMLHttpRequest();
		this.input = o.input;
		xhr.open('GET', o.url + '&pat=' + encodeURIComponent(o.input.value), true);
		xhr.onreadystatechange = function() {
			if (xhr.readyState == 4 && xhr.status == 200)
				self.showPicker(o, xhr.responseText);
		};
		xhr.send(null);
	},
	showPicker: function(o, html) {
		var p = this.picker;
		if (!p) {
			p = this.picker = document.createElement('div');
			p.style.cssText = 'position:absolute;overflow:auto;background:#fff;border:1px solid #888;z-index:1000';
			document.body.appendChild(p);
		}
		var r = o.input.getBoundingClientRect();
		p.style.left = (r.left + window.pageXOffset) + 'px';
		p.style.top = (r.bottom + window.pageYOffset) + 'px';
		p.style.width = o.width + 'px';
		p.style.height = o.height + 'px';
		p.style.display = '';
		p.innerHTML = html;
		var scripts = p.getElementsByTagName('script');
		for (var i = 0, texts = []; i < scripts.length; i++)
			texts.push(scripts[i].text);
		for (var j = 0; j < texts.length; j++)
			(0, eval)(texts[j]);
	},
	closePicker: function() {
		if (this.picker) {
			this.picker.style.display = 'none';
			this.picker.innerHTML = '';
		}
	},
	selectItem: function(value) {
		if (this.input && value != null)
			this.input.value = value;
		this.closePicker();
	}
};
