// The Dojo Hover Tab Container's widget: a StackContainer of content panes with a row of buttons, one per pane titled
// as the pane (hasButtons); hovering a button shows its pane (selectChild).
dojo.provide("wpf.widget.RadioGroup");
dojo.require("dojox.layout.RadioGroup");
dojo.declare("wpf.widget.RadioGroup", dojox.layout.RadioGroup, {});
