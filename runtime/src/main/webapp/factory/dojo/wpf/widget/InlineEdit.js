// Dojo Inline Edit's widget, on the root of factory/pages/inline_edit.html: shows the field's text with the edit
// button; Edit (or a click on the text with editOnClick) shows the field's input with the save and cancel buttons.
// Save keeps the input's value as the text (a save button that submits the form posts it); Cancel puts the value
// back. Without allowMultipleEdits, starting an edit cancels the other edits of the page (cancelEventName).
dojo.provide("wpf.widget.InlineEdit");
dojo.require("dijit._WidgetBase");
dojo.declare("wpf.widget.InlineEdit", dijit._WidgetBase, {
	editOnClick: false,
	allowMultipleEdits: true,
	cancelEventName: "",
	processCancelEventName: "",
	inputType: "",
	checkedValue: "true",

	postCreate: function() {
		var node = this.domNode, self = this;
		function part(id) { return dojo.query("[inline_edit_id=" + id + "]", node)[0]; }
		this.textDisplayNode = part("textDisplayNode");
		this.inputContainerNode = part("inputContainerNode");
		this.editImageNode = part("editImageNode");
		this.saveImageNode = part("saveImageNode");
		this.cancelImageNode = part("cancelImageNode");
		this.connect(this.editImageNode, "onclick", "edit");
		this.connect(this.cancelImageNode, "onclick", "cancel");
		this.connect(this.saveImageNode, "onclick", "save");
		if (this.editOnClick) this.connect(this.textDisplayNode, "onclick", "edit");
		if (!this.allowMultipleEdits && this.cancelEventName) {
			this.subscribe(this.cancelEventName, function(editor) { if (editor != self) self.cancel(); });
		}
		this.show(false);
	},

	// the field's input elements (a widget's form value goes in its hidden input too)
	inputs: function() { return dojo.query("input,select,textarea", this.inputContainerNode); },
	values: function() {
		return dojo.map(this.inputs(), function(input) {
			return input.type == "checkbox" || input.type == "radio" ? input.checked : input.value;
		});
	},
	show: function(editing) {
		this.editing = editing;
		var editView = editing ? "" : "none", textView = editing ? "none" : "";
		this.inputContainerNode.style.display = this.saveImageNode.style.display = this.cancelImageNode.style.display = editView;
		this.textDisplayNode.style.display = textView;
		if (!this.editOnClick) this.editImageNode.style.display = textView;
	},

	edit: function() {
		if (this.editing) return;
		if (!this.allowMultipleEdits && this.cancelEventName) dojo.publish(this.cancelEventName, [this]);
		this.savedValues = this.values();
		this.show(true);
	},
	cancel: function() {
		if (!this.editing) return;
		var saved = this.savedValues;
		this.inputs().forEach(function(input, i) {
			if (input.type == "checkbox" || input.type == "radio") input.checked = saved[i]; else input.value = saved[i];
		});
		this.show(false);
	},
	save: function() {
		if (!this.editing) return;
		var input = this.inputs()[0], text = "";
		if (input) {
			if (input.tagName == "SELECT") text = input.selectedIndex < 0 ? "" : input.options[input.selectedIndex].text;
			else if (input.type == "checkbox") text = input.checked ? this.checkedValue : "";
			else text = input.value;
		}
		this.textDisplayNode.textContent = text;
		this.show(false);
	}
});
