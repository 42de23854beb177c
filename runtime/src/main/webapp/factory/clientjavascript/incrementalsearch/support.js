/* Incremental Search with a Select picker: the search field's onkeyup calls
 * BowStIncrementalSearch.instance.getChoices(input, url); the helper's getData answers the field's id and the
 * values that match its text ('id', ['v1', 'v2']), shown in a list under the field; choosing one puts it in the field. */
var BowStIncrementalSearch = window.BowStIncrementalSearch || { instance: {
	getChoices: function(input, url) {
		if (!input.id)
			input.id = 'wpf_incsearch_' + (input.name || '') + '_' + Math.floor(Math.random() * 1e9);
		var self = this, xhr = new XMLHttpRequest();
		xhr.open('GET', url + '&id=' + encodeURIComponent(input.id) + '&pat=' + encodeURIComponent(input.value), true);
		xhr.onreadystatechange = function() {
			if (xhr.readyState == 4 && xhr.status == 200)
				self.showChoices.apply(self, new Function('return [' + xhr.responseText + '];')());
		};
		xhr.send(null);
	},
	showChoices: function(id, values) {
		var input = document.getElementById(id);
		if (!input)
			return;
		var list = document.getElementById(id + '_choices');
		if (!list) {
			list = document.createElement('select');
			list.id = id + '_choices';
			list.style.position = 'absolute';
			list.onchange = list.onclick = function() {
				if (list.selectedIndex >= 0) {
					input.value = list.value;
					list.style.display = 'none';
					input.focus();
				}
			};
			input.parentNode.insertBefore(list, input.nextSibling);
		}
		list.style.left = input.offsetLeft + 'px';
		list.style.top = (input.offsetTop + input.offsetHeight) + 'px';
		list.style.minWidth = input.offsetWidth + 'px';
		list.options.length = 0;
		for (var i = 0; i < values.length; i++)
			list.options[i] = new Option(values[i], values[i]);
		list.size = Math.max(2, Math.min(values.length, 10));
		list.style.display = values.length ? '' : 'none';
	}
} };
