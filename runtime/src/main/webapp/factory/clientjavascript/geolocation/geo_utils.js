/*
 * Geo Location builder (server events): new WpfGeo(idPrefix, positionNames, errorNames, options)
 * asks the browser for its position, fills the hidden inputs idPrefix + name of the builder's form
 * with the position's coordinates or the error, and clicks the form's submit link.
 * Geo Location builder (client events): new WpfGeoClient(idPrefix, options, markerId, eventName)
 * asks the browser for its position and fires on wpf_event_bus the event idPrefix + eventName +
 * "Client" with the position's coordinates, or idPrefix + eventName + "ErrorClient" with the error
 * (eventName: the builder's event, "GeoLocation" unless the model has that name); each carries
 * markerId, the id of the marker the builder put in its reference element.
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
	this.fetch = function() { wpfGeoLocate(options, done); };
}

function WpfGeoClient(idPrefix, options, markerId, eventName) {
	function fire(suffix, values) {
		var args = { markerId: markerId };
		for (var name in values)
			args[name] = values[name];
		if (typeof wpf_event_bus != "undefined")
			wpf_event_bus.fire(idPrefix + eventName + suffix, args);
	}
	this.fetch = function() {
		wpfGeoLocate(options, function(coords, error) {
			if (coords)
				fire("Client", coords);
			else
				fire("ErrorClient", { code: error.code, message: error.message });
		});
	};
}

// asks the browser for its position: done(coords, null), or done(null, error)
function wpfGeoLocate(options, done) {
	if (!navigator.geolocation)
		done(null, { code: 0, message: "This browser gives no location." });
	else
		navigator.geolocation.getCurrentPosition(function(p) { done(p.coords, null); }, function(e) { done(null, e); }, options);
}

// fetches the position once the page has loaded
WpfGeo.prototype.addOnload = WpfGeoClient.prototype.addOnload = function() {
	var geo = this;
	window.addEventListener("load", function() { geo.fetch(); });
};
