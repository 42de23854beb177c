/* Client event bus: wpf_event_bus.addListener(name, {handle: function(args), _handlerID: id}) registers a
 * listener (again under the same _handlerID it replaces the one before, as a page shown anew adds it again);
 * wpf_event_bus.fire(name, args) calls the listeners of that name with the event's arguments (also as this, which handler scripts read: this.value). */
var wpf_event_bus = window.wpf_event_bus || {
	listeners: {},
	addListener: function(name, listener) {
		var list = (this.listeners[name] || []).filter(function(l) { return !listener._handlerID || l._handlerID != listener._handlerID; });
		list.push(listener);
		this.listeners[name] = list;
	},
	fire: function(name, args) {
		(this.listeners[name] || []).slice().forEach(function(l) { l.handle.call(args, args); });
	}
};
