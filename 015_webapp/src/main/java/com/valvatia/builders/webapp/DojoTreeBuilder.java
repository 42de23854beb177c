/*
 * Generates a Dojo tree control: a dojo.data.ItemFileReadStore that loads its data from a
 * generated helper's JSON action, a dijit.Tree bound to that store, and a hidden input that
 * receives the value of the clicked item. doBuilderCall fills the shared fields (names, style
 * class base, helper) in the construction phase and then hands off to the base class.
 * handleConstruction declares the click event when a delivery mode is enabled and derives inputID
 * and modelID. handleControl reads all of these fields to build the markup, so it must run after
 * both. Optional icon settings add a getIconClass method and matching CSS classes.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.foundation.AJAX;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.TargetedPageLocation;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.IDGenerator;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.List;

public class DojoTreeBuilder extends DojoControlBuilderBase implements GraphicalViewSubscriber.DesignViewFixer
{
	public interface Constants
	{
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";		
		public static final String Data = "Data";
		public static final String LabelElement = "LabelElement";
		public static final String ValueElement = "ValueElement";
		public static final String FetchChildrenAction = "FetchChildrenAction";
		public static final String FolderIcon = "FolderIcon";
		public static final String LeafIcon = "LeafIcon";
	}
	
	/**
	 * Appended to the builder name to form the event name in handleConstruction and the
	 * client-side event fired from the click handler.
	 */
	public static final String ON_CLICK_EVENT_SUFFIX = "OnClick";

	/**
	 * Also used in the data store URL, so the store calls serializeDataToJSON on this same helper.
	 */
	private String helperName;
	private String name;
	private String labelElement;
	private String valueElement;
	private String eventName;
	private String eventPrefix;
	private String inputID;
	private String modelID;
	/**
	 * Unique prefix for the icon style class names built by getStyleClassName.
	 */
	private String classBase;
	
	/**
	 * Registers the helper object that holds the tree inputs at runtime; Data is passed as an
	 * Object indirect reference, so it is resolved rather than copied as a literal.
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp) 
	{
		helperName = builderInputs.getString("Name",null);
		if ( helperName == null ){
			helperName = "TreeHelper";
		}

		BuilderHelperUtil helpHand = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.DojoTree", builderInputs);
		helpHand.setHelperProperty( "Name" );

		helpHand.addIndirectReference("Data", "Object");
		helpHand.setHelperProperty( "LabelElement" );
		helpHand.setHelperProperty( "ValueElement" );
		helpHand.setHelperProperty( "FetchChildrenAction" );

		helpHand.setHelperProperty( "FolderIcon" );
		helpHand.setHelperProperty( "LeafIcon" );		
	}
	
	@Override
	public void doBuilderCall(GenContext gc, WebApp webApp, BuilderCall bc, BuilderInputs bi, PageLocation pl) 
	{
		name = bi.getString(Constants.Name, null);
		labelElement = bi.getString(Constants.LabelElement, null);
		valueElement = bi.getString(Constants.ValueElement, null);
		
		// first pass of construction phase
		if (gc.getGenerationPhase().equals("Construction"))
		{			
			// When name is null the concatenation contributes the text "null", giving a base of
			// "DojoTreeStylenull".
			classBase = IDGenerator.getUniqueRegenID(webApp, "DojoTreeStyle" + (name != null? name: name + ""));

			// Each of label and value falls back to the other, so setting only one is enough; when
			// both are empty both stay empty.
			if ( StringUtil.isEmpty(valueElement) ) {
				valueElement = labelElement;
			}
			if ( StringUtil.isEmpty(labelElement) ) {
				labelElement = valueElement;
			}

			makeHelper(bi, webApp);			
		}

		// Runs after the fields above are set, so the later generation steps can read them.
		super.doBuilderCall(gc,webApp,bc,bi,pl);
	}

	/**
	 * The JSP text opens and closes a hidden POST form around the control only when JSPSupport's
	 * tag checks pass at request time.
	 */
	private static void wrapWithForm(IXml control)
    {
	    IXml startElement = XmlUtil.createRawTextElement("<% if (JSPSupport.startTagCheck(request, \"FORM\")) { %>\n<form method=\"POST\" style=\"display:none\">\n<% } %>\n");
	    IXml endElement = XmlUtil.createRawTextElement("<% if (JSPSupport.endTagCheck(request, \"FORM\")) { %>\n</form>\n<% } %>\n");
	    
	    IXml controlParent = control.getParentElement();
	    controlParent.insertBefore(startElement, control);

	    // The closing part must follow the control, so it goes before the next sibling, or is
	    // appended when the control is the last child.
	    IXml controlNextSibling = control.getNextSiblingElement();
	    if (controlNextSibling != null)
	    {
	    	controlParent.insertBefore(endElement, controlNextSibling);
	    }
	    else
	    {
	    	controlParent.addChildElement(endElement);
	    }
    }

	
	/**
	 * Form fields become the hidden input and elements that cannot hold children get a new div
	 * placed before them; the store, tree and scripts are then added inside the resulting
	 * container.
	 */
	@Override
	protected void handleControl(Page page, IXml control) 
	{
		String tagName = control.getName();
		boolean wrapWithDiv = false;

		// an existing form field is reused as the hidden input
		IXml hiddenInput = null;

		// The original field is kept as the hidden input, while the new div inserted below becomes
		// the container for the tree.
		if(tagName.equalsIgnoreCase("TEXTAREA") || tagName.equalsIgnoreCase("INPUT") || tagName.equalsIgnoreCase("SELECT"))
		{
			wrapWithDiv = true;
			hiddenInput = control;
		}
		else if(tagName.equalsIgnoreCase("IMG") || tagName.equalsIgnoreCase("APPLET") || tagName.equalsIgnoreCase("BR") || tagName.equalsIgnoreCase("HR"))
		{
			wrapWithDiv = true;
		}
		
		// elements that cannot hold the tree get a div inserted before them
		if(wrapWithDiv) {
			IXml div = XmlUtil.create( "DIV" );
			control.getParentElement().insertBefore( div, control );
			control = div;
		}
		
		// jsid exposes the store as a global JavaScript variable named by modelID, which both the
		// tree's store attribute and the click handler refer to.
		IXml dataStore = control.addChildElement("DIV"); 
		dataStore.setAttribute( "dojoType", "dojo.data.ItemFileReadStore" );
		dataStore.setAttribute( "jsid", modelID );
		// The store's data comes from a backchannel call to the helper's serializeDataToJSON
		// action.
		dataStore.setAttribute("url", "<%= webAppAccess.getBackchannelActionURL(\""+helperName+".serializeDataToJSON\", false) %>");		
		
		IXml tree = control.addChildElement("DIV"); 
		tree.setAttribute( "dojoType", "dijit.Tree" );
		tree.setAttribute( "store", modelID );
		
		// With no reused field, a new hidden input is added that carries the container's name
		// attribute.
		if ( hiddenInput == null )
		{
			String name = control.getAttribute("name");
			hiddenInput = control.addChildElement("INPUT");
			//transfer the name
			hiddenInput.setAttribute("name", name);
		}
		else
		{
			// Renames the reused element so a TEXTAREA or SELECT becomes an INPUT tag that can
			// take type hidden.
			hiddenInput.setName( "INPUT" );
		}

		//update the element w/the data
		hiddenInput.setAttribute("type", "hidden");
		hiddenInput.setAttribute("id", inputID);
		
		// For server delivery, a change of the hidden input calls the action fire plus eventName,
		// passing the input's name and value.
		if ( builderInputs.getBoolean( "ServerDelivery", false ) ) {
			HTMLEventAction hea = new HTMLEventAction(builderCall, genContext);
			hea.setAction( "fire" + eventName );
			hea.setEventName( "onchange" );
			hea.setPageLocation( new TargetedPageLocation( page, hiddenInput ) );
			IXml inputMappings = XmlUtil.create("InputMappings");
			IXml im = inputMappings.addChildElement("InputMapping");
			im.setText("Name", hiddenInput.getAttribute("name"));

			// When true the value is read from the submitted form inputs and the action is sent as
			// a form post; otherwise it is read from this.value in JavaScript and sent as a link
			// with early argument evaluation.
			boolean wrapInForm = BSConfig.getPropertyBoolean("valvatia.dojo_tree.submit_form", true);
			if (wrapInForm)
			{
				im.setText("Value", "${Inputs/" + hiddenInput.getAttribute("name") + "}");
			}
			else
			{
				im.setText("Value", "${JavaScript/this.value}");
			}

			hea.setInputMappings(inputMappings);			
			hea.setEarlyArgumentEvaluation(!wrapInForm);
			hea.setActionType(wrapInForm ? "form" : "link");
			hea.setIsModelAction(true);
			hea.invokeBuilder();
			// Places the hidden input inside a form so the form-based action has fields to submit.
			wrapWithForm(hiddenInput);
		}
		else if ( builderInputs.getBoolean( "ClientSideDelivery", false ) ) {
			// Client-side delivery needs the event bus script on the page for wpf_event_bus.fire
			// in the click handler.
			ScriptInserterBuilder.addScriptReference(webApp, page, AJAX.EVENT_BUS_JS_PATH);
		}
		
		// Update the click handler to set the selected value in the hidden input.
		IXml clickHandler = tree.addChildElement("SCRIPT");
		// Dojo binds a dojo/method script to the tree's onClick method, with the clicked store
		// item as its argument.
		clickHandler.setAttribute("type", "dojo/method");
		clickHandler.setAttribute("event", "onClick");
		clickHandler.setAttribute("args", "item" );
		CodeFormatter cf = new CodeFormatter();
		cf.addLine( "try {" );
		cf.addLine( "var inputField = document.getElementById('" + inputID + "');" );
		// Copies the item's attribute named by valueElement into the hidden input; for server
		// delivery the onchange call that follows then triggers the action, since setting value
		// from script does not fire the event.
		cf.addLine( "inputField.value = " + modelID + ".getValue(item, '" + valueElement + "');" );
		if ( builderInputs.getBoolean( "ServerDelivery", false ) ) {
			cf.addLine( "if (inputField.onchange) inputField.onchange()" );
		}
		else if ( builderInputs.getBoolean( "ClientSideDelivery", false ) ) {
			// The event name is the runtime prefix from handleConstruction plus name plus OnClick,
			// matching the declared event.
			cf.addLine( "wpf_event_bus.fire('<%= " + eventPrefix + " %>" + name + DojoTreeBuilder.ON_CLICK_EVENT_SUFFIX + "', { value: inputField.value, treeItemValue: item })" );
		}
		cf.addLine( "} catch (ex) {}" );
		
		clickHandler.setText( cf.toString() );
		
		//if the item icon is specified
		String iconType = builderInputs.getString( "ItemIconType", null );
		// Builds parallel arrays of image URLs and condition scripts; entry n becomes CSS class n
		// and one branch of an if/else chain in getIconClass.
		if ( !StringUtil.isEmpty( iconType ) &&
			 !iconType.equals( "Default" )) 
		{
			String[] imageURLs = new String[0];
			String[] scripts = new String[0];
			
			// A single icon has no condition, so getIconClass returns class 0 unconditionally.
			if ( iconType.equals( "Single" )) {
				imageURLs = new String[]{ builderInputs.getString( "ItemIcon", null ) };
			}
			else if ( iconType.equals( "FolderLeaf" )) {
				imageURLs = new String[] { builderInputs.getString( "FolderItemIcon", null ),
							 			   builderInputs.getString( "LeafItemIcon", null ) };
				
				// Folders are items that may have children, or a null item; the leaf entry has an
				// empty condition and becomes the final else.
				scripts = new String[] { "item == null || this.model.mayHaveChildren(item)",
										 "" };
			}
			else if ( iconType.equals( "Expression" )) {				
				// Each child of ItemIcons supplies an Image and a Script; a missing ItemIcons
				// input yields no entries.
				IXml iconsRoot = builderInputs.getXml( "ItemIcons", null );
				if ( iconsRoot == null ) {
					iconsRoot = XmlUtil.create("ItemIcons");
				}
				
				int count = iconsRoot.getChildren().size();
				imageURLs = new String[count];
				scripts = new String[count];				
				int n = 0;
				IXml el = iconsRoot.getFirstChildElement();
				while ( el != null ) {
					imageURLs[n] = el.getText("Image");
					scripts[n] = el.getText("Script");
					el = el.getNextSiblingElement();
					n++;
				}
			}
			
			else {
				// Any other type gives one entry with no image and no condition, so its class just
				// gets width 0.
				imageURLs = new String[1];
				scripts = new String[1];
			}
			
			IXml getIconClassScript = tree.addChildElement("SCRIPT");
			getIconClassScript.setAttribute("type", "dojo/method");
			getIconClassScript.setAttribute("event", "getIconClass");
			getIconClassScript.setAttribute("args", "item" );
			CodeFormatter cf1 = new CodeFormatter();
			cf1.addLine( "try {" );
			CodeFormatter styles = new CodeFormatter();
			// For FolderLeaf this emits "if (item == null || this.model.mayHaveChildren(item))
			// return 'class0';" and then " else return 'class1';".
			for ( int n = 0; n < imageURLs.length; n++ ) {
				String ifStatement = "";
				
				String script = scripts.length > n ? scripts[n] : null;
				if ( StringUtil.isEmpty( script )) {
					if ( n > 0 ) {
						ifStatement = " else ";
					}
				}
				else {
					ifStatement = "if (" + script + ")";
					if ( n > 0 ) {
						ifStatement = " else " + ifStatement;
					}
				}
				
				// The name is a JSP expression, so the same index gives the same runtime ID both
				// here and in the style rule below.
				String className = getStyleClassName(n);
				cf1.addLine( ifStatement + " return '" + className + "';" );
				
				if ( imageURLs.length > n && !StringUtil.isEmpty( imageURLs[n] )) {
					String imageURL = imageURLs[n];
					styles.addLine( "." + className + " {background-image: url(" + imageURL + "); background-repeat:no-repeat}" );
				}
				else {
					// if there is no icon, set the width to 0px so we don't leave a space for it
					styles.addLine( "." + className + " {width:0px}" );
				}
			}
			cf1.addLine( "} catch (ex) {}" );
			getIconClassScript.setText( cf1.toString() );
			

			// The StyleSheet builder writes the collected class rules into this STYLE element
			// inside the container.
			IXml treeInitializer = control.addChildElement("STYLE");
			StyleSheet ss = new StyleSheet( builderCall, genContext );
			ss.setPageLocation(new TargetedPageLocation(page, treeInitializer));
			ss.setSourceType("Explicit");
			ss.setStyleData(styles.toString());
			ss.invokeBuilder();
		}
		
	}
	
	@Override
	protected void handleConstruction()
	{
		// An event is declared only when a delivery mode is enabled; eventName and eventPrefix
		// otherwise stay unset.
		if ( builderInputs.getBoolean( "ClientSideDelivery", false ) ||
		     builderInputs.getBoolean( "ServerDelivery", false ) ) {
			
			eventName = name + ON_CLICK_EVENT_SUFFIX;
			EventDeclaration ed = new EventDeclaration(builderCall, genContext);
			ed.setName(eventName);
			ed.setEventName( eventName );

			// The unique regen ID makes the runtime prefix differ per tree, so several trees with
			// the same event name fire separate client events.
			String idName = IDGenerator.getUniqueRegenID(webApp, eventName);
			eventPrefix = "com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"" + idName + "\")";
			ed.setClientSideEventPrefix("${Java/" + eventPrefix + "}");
			// A missing input defaults to false, so only the delivery modes that were enabled are
			// declared.
			ed.setClientSideDelivery( builderInputs.getBoolean( "ClientSideDelivery", false ));
			ed.setServerDelivery( builderInputs.getBoolean( "ServerDelivery", false ));			
			IXml args = XmlUtil.create( "Arguments" );
			IXml arg = args.addChildElement( "Argument" );
			arg.addChildWithText("Name", "value");
			arg.addChildWithText("Type", "String");
			
			arg = args.addChildElement( "Argument" );
			arg.addChildWithText("Name", "treeItemValue");
			arg.addChildWithText("Type", "String");

			ed.setArguments(args);
			
			ed.invokeBuilder();
		}

		// ids of the hidden input and the data store, derived from the builder name
		inputID = "<%= IDGenerator.getCurrentID(webAppAccess, \"treeInput" + name + "\") %>";
		// These JSP expressions use the current ID, so each evaluation gives the same ID within a
		// request, and the store, tree and click script agree.
		modelID = "<%= IDGenerator.getCurrentID(webAppAccess, \"treeStore" + name + "\") %>";
		super.handleConstruction();
	}
	
	@Override
	protected List getRequires() 
	{
		List result = new ArrayList();
		result.add("dojo.data.ItemFileReadStore");
		result.add("dijit.Tree");
        return result;
    }

	/**
	 * For example, index 1 gives the current ID for classBase plus "1".
	 */
	private String getStyleClassName(int index)
	{
		return StringUtil.strcat("<%= com.valvatia.webapp.IDGenerator.getCurrentID(webAppAccess, \"", classBase, Integer.toString(index), "\") %>");
	}

	/**
	 * Adds a sample span to the design view showing a collapsed-node image and, where set, the
	 * folder icon.
	 */
	public boolean prepareForDesignView(GenElement genElement, String location, IXml currentSelectionElement)
    {
		String folderIcon = builderInputs.getString( "FolderItemIcon", null );
		
		// put a little tree structure inside the pane
		IXml span = currentSelectionElement.addChildElement( "Span" );
		span.setAttribute( "_sampleDataAddedAttr", "_sampleDataAddedNode" );
		span.setAttribute( "_genElement", location );
		span.setAttribute( "_DragType", "Special" );
		span.addChildElement( "img" ).setAttribute( "src", "${WebContent}/factory/images/collapsible_section/square_collapsed.gif" );
		if ( folderIcon != null && folderIcon.length() != 1 ) {
			span.addChildElement( "img" ).setAttribute( "src", "${WebContent}" + folderIcon );
		}
		// The method always returns false after adding the sample markup.
		return false;
    }
}
