/* List: moves options between the source list (_BS_FromList_<name>) and the target list (<name>). A list is given
 * by its name (looked up in the form, else the document) or as the element. list_initList(name) drops the target's
 * blank option (a Select made from an empty list holds one), takes the target's options out of the source and selects
 * all of the target's options when its form is submitted, so they post. */
function list_get(list, form) {
	if (typeof list != 'string')
		return list;
	return (form && form.elements[list]) || document.getElementsByName(list)[0];
}

function list_move(from, to, all) {
	for (var i = 0; i < from.options.length; )
		if (all || from.options[i].selected) {
			from.options[i].selected = false;
			to.appendChild(from.options[i]);
		} else
			i++;
}

function list_doSelect(from, to, form) {
	list_move(list_get(from, form), list_get(to, form), false);
}

function list_doSelectAll(from, to, form) {
	list_move(list_get(from, form), list_get(to, form), true);
}

function list_doDeselect(to, form) {
	to = list_get(to, form);
	list_move(to, list_get('_BS_FromList_' + to.name, to.form), false);
}

function list_doDeselectAll(to, form) {
	to = list_get(to, form);
	list_move(to, list_get('_BS_FromList_' + to.name, to.form), true);
}

function list_initList(name) {
	var to = list_get(name), from = list_get('_BS_FromList_' + name, to.form);
	for (var i = to.options.length - 1; i >= 0; i--)
		if (!to.options[i].value && !to.options[i].text)
			to.remove(i);
	for (var i = from.options.length - 1; i >= 0; i--)
		for (var j = 0; j < to.options.length; j++)
			if (to.options[j].value == from.options[i].value) {
				from.remove(i);
				break;
			}
	if (to.form)
		to.form.addEventListener('submit', function() {
			for (var k = 0; k < to.options.length; k++)
				to.options[k].selected = true;
		});
}
