/* Dojo Progress Indicator: wpf_dojo_progress_indicator.show(options) shows the indicator whose element id is
 * options.source while a partial page refresh loads, hide(options) hides it again. options.ids are the refreshed
 * regions (when known): overRegion lays the indicator over the first, insertInsideTop/insertInsideBottom put it
 * into it, hide (a specific location) shows it in place of the region; useDialog shows it in the middle of the
 * window. */
var wpf_dojo_progress_indicator = window.wpf_dojo_progress_indicator || {
	region: function(o) {
		return o.ids && o.ids.length ? document.getElementById(o.ids[0]) : null;
	},
	show: function(o) {
		var el = document.getElementById(o.source), region = this.region(o);
		if (!el) return;
		var s = el.style;
		s.position = s.left = s.top = s.width = s.height = s.transform = s.zIndex = s.background = "";
		if (region && o.hide) {
			region.parentNode.insertBefore(el, region);
			region.style.display = "none";
		} else if (region && o.insertInsideTop) {
			region.insertBefore(el, region.firstChild);
		} else if (region && o.insertInsideBottom) {
			region.appendChild(el);
		}
		if (o.useDialog) {
			s.position = "fixed"; s.left = s.top = "50%"; s.transform = "translate(-50%, -50%)";
			s.zIndex = 1000; s.background = "#fff";
		} else if (region && o.overRegion) {
			var r = region.getBoundingClientRect();
			s.position = "absolute"; s.zIndex = 1000;
			s.left = (r.left + window.pageXOffset) + "px"; s.top = (r.top + window.pageYOffset) + "px";
			s.width = r.width + "px"; s.height = r.height + "px";
		}
		s.display = "";
	},
	hide: function(o) {
		var el = document.getElementById(o.source), region = this.region(o);
		if (!el) return;
		el.style.display = "none";
		// back to the top of the page, out of a region that is about to be refreshed
		if (el.parentNode != document.body) document.body.insertBefore(el, document.body.firstChild);
		if (region && o.hide) region.style.display = "";
	}
};
