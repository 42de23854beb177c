/*
 * People Picker: the callbacks that write the people chosen in the picker dialog into the
 * control's target field. The generated openPeoplePicker<id> function sets srcObj (the id of the
 * target field), peopleAttr (the value to return: name, dn or wmmId) and resultDelimiter before it
 * opens the dialog with openModalDialog(url, callback).
 */
var srcObj, peopleAttr, resultDelimiter;

/* The values of a result: one person or an array of them; a person is its value, or an object
   holding it under peopleAttr (its name when peopleAttr is empty). */
function getPeopleValues(result) {
	var people = Array.isArray(result) ? result : (result == null ? [] : [result]);
	var values = [];
	for (var i = 0; i < people.length; i++) {
		var person = people[i];
		if (person != null && typeof person == "object")
			person = person[peopleAttr || "name"];
		if (person != null && person !== "")
			values.push(String(person));
	}
	return values;
}

/* Writes the chosen people into the text field, separated by the delimiter. */
function processResultForTextField(result) {
	var values = getPeopleValues(result);
	if (values.length > 0)
		document.getElementById(srcObj).value = values.join(resultDelimiter || ",");
}

/* Adds each chosen person not yet listed to the list, selected. */
function processResultForList(result) {
	var select = document.getElementById(srcObj);
	var values = getPeopleValues(result);
	for (var i = 0; i < values.length; i++) {
		var listed = false;
		for (var j = 0; j < select.options.length; j++)
			if (select.options[j].value == values[i])
				listed = true;
		if (!listed)
			select.options[select.options.length] = new Option(values[i], values[i], true, true);
	}
}

/* Removes the selected people from the list. */
function removeOpts(select) {
	for (var i = select.options.length - 1; i >= 0; i--)
		if (select.options[i].selected)
			select.remove(i);
}
