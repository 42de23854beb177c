// Enhanced Table Modifier's widget, on the table: a click on a data row fires <eventPrefix><builderName>OnRowClick on
// the client event bus, a double click <eventPrefix><builderName>OnRowDblClick, each with the row's ordinal (1 for the
// first data row); with allowResize dragging a header's right edge sets its column's width, with allowReorder dragging a
// header onto another moves its column there. Widths and positions go into the table's column metadata store
// (<builderName>ColumnMetadataStore: items "column" with dojocolumnid, position, width), which saves them to the model.
dojo.provide("wpf.widget.EnhancedTable");
dojo.require("dijit._WidgetBase");
dojo.declare("wpf.widget.EnhancedTable", dijit._WidgetBase, {
	builderName: "",
	eventPrefix: "",
	fireRowClick: false,
	fireRowDoubleClick: false,
	doubleClickTime: 500,
	allowResize: false,
	allowReorder: false,

	postCreate: function() {
		dojo.addClass(this.domNode, "wpfEnhancedTable");
		if (this.fireRowClick || this.fireRowDoubleClick) this.connect(this.domNode, "onclick", "onRowClick");
		if (this.allowResize || this.allowReorder) {
			dojo.forEach(this.headers(), function(th) {
				this.connect(th, "onmousedown", dojo.hitch(this, "onHeaderMouseDown", th));
			}, this);
		}
	},

	// the first row's cells that carry a column id, in their order on the page
	headers: function() {
		var row = dojo.query("tr", this.domNode)[0];
		return row ? dojo.filter(row.cells, function(cell) { return cell.getAttribute("dojoColumnID") != null; }) : [];
	},
	dataRows: function() {
		return dojo.filter(dojo.query("tr", this.domNode), function(tr) { return dojo.query("> td", tr).length > 0; });
	},
	fire: function(event, ordinal) {
		if (typeof wpf_event_bus != "undefined") wpf_event_bus.fire(this.eventPrefix + this.builderName + event, ordinal);
	},

	onRowClick: function(e) {
		var tr = e.target.closest ? e.target.closest("tr") : null, ordinal = dojo.indexOf(this.dataRows(), tr) + 1;
		if (!ordinal) return;
		if (!this.fireRowDoubleClick) return this.fire("OnRowClick", ordinal);
		if (this.pendingClick && this.pendingOrdinal == ordinal) {
			clearTimeout(this.pendingClick);
			this.pendingClick = null;
			return this.fire("OnRowDblClick", ordinal);
		}
		this.pendingOrdinal = ordinal;
		this.pendingClick = setTimeout(dojo.hitch(this, function() {
			this.pendingClick = null;
			if (this.fireRowClick) this.fire("OnRowClick", ordinal);
		}), this.doubleClickTime);
	},

	// a press near a header's right edge resizes its column, elsewhere on the header it starts a move
	onHeaderMouseDown: function(th, e) {
		var box = th.getBoundingClientRect(), resize = this.allowResize && box.right - e.clientX < 6;
		if (!resize && !this.allowReorder) return;
		e.preventDefault();
		var self = this, startX = e.clientX, startWidth = box.width;
		var move = dojo.connect(document, "onmousemove", function(m) {
			if (resize) th.style.width = Math.max(10, startWidth + m.clientX - startX) + "px";
		});
		var up = dojo.connect(document, "onmouseup", function(u) {
			dojo.disconnect(move);
			dojo.disconnect(up);
			if (resize) return self.saveColumns();
			var target = u.target.closest ? u.target.closest("th,td") : null;
			if (target && target != th && dojo.indexOf(self.headers(), target) >= 0) {
				self.moveColumn(dojo.indexOf(self.headers(), th), dojo.indexOf(self.headers(), target));
				self.saveColumns();
			}
		});
	},

	// moves the cell at position from to position to, in every row that has a cell per column
	moveColumn: function(from, to) {
		var count = this.headers().length;
		dojo.query("tr", this.domNode).forEach(function(tr) {
			var cells = dojo.filter(tr.children, function(c) { return /^T[HD]$/.test(c.tagName); });
			if (cells.length != count) return;
			tr.insertBefore(cells[from], to > from ? cells[to].nextSibling : cells[to]);
		});
	},

	// writes each column's position and width into the metadata store and saves it
	saveColumns: function() {
		var store = window[this.builderName + "ColumnMetadataStore"];
		if (!store) return;
		var headers = this.headers();
		store.fetch({ onComplete: function(items) {
			dojo.forEach(items, function(item) {
				var id = store.getValue(item, "dojocolumnid");
				dojo.forEach(headers, function(th, position) {
					if (th.getAttribute("dojoColumnID") != id) return;
					store.setValue(item, "position", String(position));
					if (th.style.width) store.setValue(item, "width", th.style.width);
				});
			});
			store.save();
		}});
	}
});
