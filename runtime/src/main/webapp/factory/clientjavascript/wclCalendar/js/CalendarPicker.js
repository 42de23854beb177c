/* Calendar Picker: CalendarPicker(inputId, monthNames, dayNames, weekendDays, pattern, ltr, imagesUrl,
 * close, previousMonth, nextMonth, ok, cancel, styleSheet) returns the picker of the input, shown
 * under it by setVisible(true); a chosen day is written into the input in the pattern (y, M, d). */
function CalendarPicker(inputId, monthNames, dayNames, weekendDays, pattern, ltr, imagesUrl, close, previous, next) {
	var months = monthNames.split("|"), days = dayNames.split("|"), weekend = weekendDays.split("|"), box = null, shown = new Date();
	function format(date) {
		return pattern.replace(/y+|M+|d+/g, function(t) {
			var v = t.charAt(0) == "y" ? date.getFullYear() : t.charAt(0) == "M" ? date.getMonth() + 1 : date.getDate();
			if (t == "yy") return String(v).substring(2);
			return t.length == 2 && v < 10 ? "0" + v : String(v);
		});
	}
	function button(text, action) {
		var b = document.createElement("button");
		b.type = "button"; b.textContent = text; b.onclick = action;
		return b;
	}
	function draw() {
		var input = document.getElementById(inputId), table = document.createElement("table"), row = table.insertRow(-1);
		box.innerHTML = "";
		box.appendChild(button("<", function() { shown.setMonth(shown.getMonth() - 1); draw(); })).title = previous;
		box.appendChild(document.createTextNode(" " + months[shown.getMonth()] + " " + shown.getFullYear() + " "));
		box.appendChild(button(">", function() { shown.setMonth(shown.getMonth() + 1); draw(); })).title = next;
		for (var i = 0; i < 7; i++) row.insertCell(-1).textContent = days[i];
		var day = new Date(shown.getFullYear(), shown.getMonth(), 1);
		day.setDate(1 - day.getDay());
		do {
			row = table.insertRow(-1);
			for (var i = 0; i < 7; i++, day.setDate(day.getDate() + 1)) (function(date) {
				var cell = row.insertCell(-1);
				cell.textContent = date.getDate();
				cell.className = "wclCalendarDay" + (date.getMonth() != shown.getMonth() ? " wclCalendarOther" : "") + (weekend.indexOf(String(i)) >= 0 ? " wclCalendarWeekend" : "");
				cell.onclick = function() { input.value = format(date); picker.setVisible(false); };
			})(new Date(day));
		} while (day.getMonth() == shown.getMonth());
		box.appendChild(table);
		box.appendChild(button(close, function() { picker.setVisible(false); }));
	}
	var picker = {
		setVisible: function(visible) {
			var input = document.getElementById(inputId);
			if (!box) {
				box = document.createElement("div");
				box.className = "wclCalendar";
				box.dir = ltr ? "ltr" : "rtl";
				input.parentNode.insertBefore(box, input.nextSibling);
			}
			if (visible) draw();
			box.style.display = visible ? "" : "none";
		}
	};
	return picker;
}
