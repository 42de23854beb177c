/*
 * Geo Location builder (server events): new WpfGeo(idPrefix, positionNames, errorNames, options)
 * asks the browser for its position, fills the hidden inputs idPrefix + name of the builder's form
 * with the position's coordinates or the error, and clicks the form's submit link.
 */
function WpfGeo(idPrefix, positionNames, errorNames, options) {
	function set(name, value) {
		var input = document.getElementById(idPrefix + name);
		if (input)
			input.value = value == null ? "" : value;
	}
	function done(coords, error) {
		for (var i = 0; i < positionNames.length; i++)
			set(positionNames[i], coords ? coords[positionNames[i]] : null);
		for (var j = 0; j < errorNames.length; j++)
			set(errorNames[j], error ? error[errorNames[j]] : null);
		var submit = document.getElementById(idPrefix + "geolocation_submit");
		if (submit)
			submit.click();
	}
	this.fetch = function() {
		if (!navigator.geolocation)
			done(null, { code: 0, message: "This browser gives no location." });
		else
			navigator.geolocation.getCurrentPosition(function(p) { done(p.coords, null); }, function(e) { done(null, e); }, options);
	};
	this.addOnload = function() {
		var geo = this;
		window.addEventListener("load", function() { geo.fetch(); });
	};
}
