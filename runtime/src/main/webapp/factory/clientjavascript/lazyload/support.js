/* Lazy Load: the page's timer calls wpf_lazy_load.activate(interval); every interval milliseconds each element of
 * class wpf_lazy_load that shows in the window loses the class and has its onchange run, which loads the
 * section into it. */
var wpf_lazy_load = window.wpf_lazy_load || {
	timer: null,
	activate: function(interval) {
		window.clearInterval(this.timer);
		this.timer = window.setInterval(function() { wpf_lazy_load.check(); }, interval);
		this.check();
	},
	check: function() {
		var els = document.getElementsByClassName('wpf_lazy_load');
		if (!els.length)
			window.clearInterval(this.timer);
		for (var i = els.length - 1; i >= 0; i--) {
			var el = els[i], r = el.getBoundingClientRect();
			if (el.getClientRects().length && r.bottom >= 0 && r.right >= 0
					&& r.top <= window.innerHeight && r.left <= window.innerWidth) {
				el.className = el.className.replace(/(^|\s)wpf_lazy_load(\s|$)/, ' ');
				el.onchange();
			}
		}
	}
};
