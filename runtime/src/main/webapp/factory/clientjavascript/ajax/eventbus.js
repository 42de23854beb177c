// The client event bus: client event handlers add listeners ({ handle: function(args), _handlerID }) under an
// event name; a fire of that name calls each one's handle with the event's arguments.
var wpf_event_bus = {
	listeners: {},
	addListener: function(eventName, listener) {
		(this.listeners[eventName] = this.listeners[eventName] || []).push(listener);
	},
	fire: function(eventName, args) {
		var list = this.listeners[eventName] || [];
		for (var i = 0; i < list.length; i++)
			list[i].handle(args);
	}
};
