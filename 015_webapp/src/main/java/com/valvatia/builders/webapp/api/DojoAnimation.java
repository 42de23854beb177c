/*
 * Exposes the inputs of one animation builder call as typed getters and setters over the inherited
 * builderInputs store, keyed by the string constants in BuilderStaticValues. Each getter reads its
 * key back with a null default, so an input that was never set returns null instead of failing.
 * Each setter passes its value to an inherited set*Input helper chosen by the value's type. The
 * constructor ties the call and context to BuilderDefId, and initializeBuilderInputs then seeds a
 * default for one input only, the HTML event.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class DojoAnimation extends BaseBuilderAPI
{

	/**
	 * Name is not given a default in initializeBuilderInputs, so this returns null until setName
	 * runs.
	 */
	public String getName() { return builderInputs.getString(BuilderStaticValues.Name, null); }
	public void setName(String value) { setStringInput(BuilderStaticValues.Name, value); }

	/**
	 * PageLocation is held as an untyped value, so the getter returns Object; the two setter
	 * overloads route a String through setStringInput and anything else through setObjectInput,
	 * under the same key.
	 */
	public Object getPageLocation() { return builderInputs.getObject(BuilderStaticValues.PageLocation, null); }
	public void setPageLocation(Object value) { setObjectInput(BuilderStaticValues.PageLocation, value); }
	public void setPageLocation(String value) { setStringInput(BuilderStaticValues.PageLocation, value); }

	/**
	 * The accepted choices are listed as the TTVAL_ constants (ClientEvent, HTMLEvent,
	 * JavaScript); the setter stores any string as given and checks nothing against them.
	 */
	public String getTriggerType() { return builderInputs.getString(BuilderStaticValues.TriggerType, null); }
	public void setTriggerType(String value) { setStringInput(BuilderStaticValues.TriggerType, value); }

	/**
	 * The key string "ClientEvent" is the same literal as TTVAL_ClientEvent, so one text serves
	 * both as this input's name and as a TriggerType choice.
	 */
	public String getClientEvent() { return builderInputs.getString(BuilderStaticValues.ClientEvent, null); }
	public void setClientEvent(String value) { setStringInput(BuilderStaticValues.ClientEvent, value); }

	/**
	 * Same Object/String overload pattern as PageLocation, with a separate key, so trigger and
	 * target locations are stored independently.
	 */
	public Object getTriggerPageLocation() { return builderInputs.getObject(BuilderStaticValues.TriggerPageLocation, null); }
	public void setTriggerPageLocation(Object value) { setObjectInput(BuilderStaticValues.TriggerPageLocation, value); }
	public void setTriggerPageLocation(String value) { setStringInput(BuilderStaticValues.TriggerPageLocation, value); }

	/**
	 * After initializeBuilderInputs this returns "onmouseover" unless another value has been set;
	 * the HTMLEVAL_ constants list the event choices.
	 */
	public String getHTMLEvent() { return builderInputs.getString(BuilderStaticValues.HTMLEvent, null); }
	public void setHTMLEvent(String value) { setStringInput(BuilderStaticValues.HTMLEvent, value); }

	public String getScriptFunction() { return builderInputs.getString(BuilderStaticValues.ScriptFunction, null); }
	public void setScriptFunction(String value) { setStringInput(BuilderStaticValues.ScriptFunction, value); }

	/**
	 * Effect choices are the EffectVAL_ constants, from show and hide through animateProperty; no
	 * check against them is made here.
	 */
	public String getEffect() { return builderInputs.getString(BuilderStaticValues.Effect, null); }
	public void setEffect(String value) { setStringInput(BuilderStaticValues.Effect, value); }

	/**
	 * Duration is kept as text, not a number, so no parsing or range check happens in this class;
	 * "500" and any other string are stored alike.
	 */
	public String getDuration() { return builderInputs.getString(BuilderStaticValues.Duration, null); }
	public void setDuration(String value) { setStringInput(BuilderStaticValues.Duration, value); }

	public String getHighlightColor() { return builderInputs.getString(BuilderStaticValues.HighlightColor, null); }
	public void setHighlightColor(String value) { setStringInput(BuilderStaticValues.HighlightColor, value); }

	/**
	 * Top and Left are plain strings like Duration, with no default and no numeric conversion
	 * here.
	 */
	public String getTop() { return builderInputs.getString(BuilderStaticValues.Top, null); }
	public void setTop(String value) { setStringInput(BuilderStaticValues.Top, value); }

	public String getLeft() { return builderInputs.getString(BuilderStaticValues.Left, null); }
	public void setLeft(String value) { setStringInput(BuilderStaticValues.Left, value); }

	/**
	 * Third location input, using the same Object/String overload pattern as PageLocation.
	 */
	public Object getDestinationPageLocation() { return builderInputs.getObject(BuilderStaticValues.DestinationPageLocation, null); }
	public void setDestinationPageLocation(Object value) { setObjectInput(BuilderStaticValues.DestinationPageLocation, value); }
	public void setDestinationPageLocation(String value) { setStringInput(BuilderStaticValues.DestinationPageLocation, value); }

	public String getDestinationID() { return builderInputs.getString(BuilderStaticValues.DestinationID, null); }
	public void setDestinationID(String value) { setStringInput(BuilderStaticValues.DestinationID, value); }

	public String getProperty() { return builderInputs.getString(BuilderStaticValues.Property, null); }
	public void setProperty(String value) { setStringInput(BuilderStaticValues.Property, value); }

	public String getInitialValue() { return builderInputs.getString(BuilderStaticValues.InitialValue, null); }
	public void setInitialValue(String value) { setStringInput(BuilderStaticValues.InitialValue, value); }

	public String getFinalValue() { return builderInputs.getString(BuilderStaticValues.FinalValue, null); }
	public void setFinalValue(String value) { setStringInput(BuilderStaticValues.FinalValue, value); }

	public String getCompletionEventName() { return builderInputs.getString(BuilderStaticValues.CompletionEventName, null); }
	public void setCompletionEventName(String value) { setStringInput(BuilderStaticValues.CompletionEventName, value); }

	public String getEasing() { return builderInputs.getString(BuilderStaticValues.Easing, null); }
	public void setEasing(String value) { setStringInput(BuilderStaticValues.Easing, value); }

	/**
	 * Passes BuilderDefId to the base class so this call is bound to the animation builder
	 * definition, then registers an empty array of required input names, so none of the inputs
	 * here is marked required.
	 */
	public DojoAnimation(BuilderCall call, GenContext context)
	{
		super(call, context, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {});
	}

	/**
	 * Seeds default inputs; HTMLEvent is the only one set, so every other getter in this class
	 * still returns null at this point.
	 */
	@Override
	public void initializeBuilderInputs()
	{
		setHTMLEvent("onmouseover");
	}

	/**
	 * Holds the input-name keys shared by every getter and setter above, plus the fixed choice
	 * strings some inputs take, grouped by prefix (TTVAL_, HTMLEVAL_, EffectVAL_). Changing a key
	 * string changes which stored input the matching accessor reads and writes.
	 */
	public interface BuilderStaticValues
	{
		/**
		 * Definition id handed to the base class by the constructor.
		 */
		public final static String BuilderDefId = "com.valvatia.builders.webapp.DojoAnimationBuilder";

		// Inputs
		public final static String Name = "Name";
		public final static String PageLocation = "PageLocation";
		public final static String TriggerType = "TriggerType";
		public final static String TTVAL_ClientEvent = "ClientEvent";
		public final static String TTVAL_HTMLEvent = "HTMLEvent";
		public final static String TTVAL_JavaScript = "JavaScript";
		public final static String ClientEvent = "ClientEvent";
		public final static String TriggerIsTarget = "TriggerIsTarget";
		public final static String TriggerPageLocation = "TriggerPageLocation";
		public final static String HTMLEvent = "HTMLEvent";
		public final static String HTMLEVAL_onAbort = "onAbort";
		public final static String HTMLEVAL_onBlur = "onBlur";
		public final static String HTMLEVAL_onChange = "onChange";
		public final static String HTMLEVAL_onClick = "onClick";
		public final static String HTMLEVAL_onDblClick = "onDblClick";
		public final static String HTMLEVAL_onError = "onError";
		public final static String HTMLEVAL_onFocus = "onFocus";
		public final static String HTMLEVAL_onKeyDown = "onKeyDown";
		public final static String HTMLEVAL_onKeyPress = "onKeyPress";
		public final static String HTMLEVAL_onKeyUp = "onKeyUp";
		public final static String HTMLEVAL_onLoad = "onLoad";
		public final static String HTMLEVAL_onMouseDown = "onMouseDown";
		public final static String HTMLEVAL_onMouseOut = "onMouseOut";
		public final static String HTMLEVAL_onMouseOver = "onMouseOver";
		public final static String HTMLEVAL_onMouseUp = "onMouseUp";
		public final static String HTMLEVAL_onReset = "onReset";
		public final static String HTMLEVAL_onResize = "onResize";
		public final static String HTMLEVAL_onSubmit = "onSubmit";
		public final static String HTMLEVAL_onUnload = "onUnload";
		public final static String ScriptFunction = "ScriptFunction";
		public final static String Effect = "Effect";
		public final static String EffectVAL_show = "show";
		public final static String EffectVAL_hide = "hide";
		public final static String EffectVAL_fadeIn = "fadeIn";
		public final static String EffectVAL_fadeOut = "fadeOut";
		public final static String EffectVAL_slideBy = "slideBy";
		public final static String EffectVAL_wipeIn = "wipeIn";
		public final static String EffectVAL_wipeOut = "wipeOut";
		public final static String EffectVAL_highlight = "highlight";
		public final static String EffectVAL_moveToLocation = "moveToLocation";
		public final static String EffectVAL_moveToID = "moveToID";
		public final static String EffectVAL_animateProperty = "animateProperty";
		public final static String Duration = "Duration";
		public final static String HighlightColor = "HighlightColor";
		public final static String Top = "Top";
		public final static String Left = "Left";
		public final static String DestinationPageLocation = "DestinationPageLocation";
		public final static String DestinationID = "DestinationID";
		public final static String Property = "Property";
		public final static String InitialValue = "InitialValue";
		public final static String FinalValue = "FinalValue";
		public final static String FireCompletionEvent = "FireCompletionEvent";
		public final static String CompletionEventName = "CompletionEventName";
		public final static String Easing = "Easing";
	}
}
