/*
 * Acts as one web-app control builder that hands every generation phase to a strategy object
 * chosen from the TagType input. In the Construction phase, doBuilderCall picks the strategy, may
 * rewrite inputs to suit the runtime portal type, initializes the strategy, and chooses the page
 * location that the base class receives. Each later phase hook just forwards to that strategy.
 * Because the strategy, type and location live in fields, Construction must run first on the same
 * instance. For PB link and C2A property types, it also replaces generated markup with a plain
 * anchor for the design view.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.BuilderInputsOverride;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * PB Property builder. Uses cooperating builders to build the correct
 * property.
 */
public class CooperativePortletSourceBuilder extends BaseWebAppControlBuilder
		implements GraphicalViewSubscriber.DesignViewFixer {
	public static final String C2A_SOURCE = "C2ASourceProperty";
	public static final String TAG_TYPE = "TagType";
	public static final String VALUE = "Value";
	public static final String INPUT_TYPE_NAME = "C2AInputTypeName";
	public static final String NAMESPACE = "C2ANamespace";
	public static final String BROADCAST = "C2ABroadcast";
	public static final String MARKUP_WHEN_NESTED = "C2AGenerateMarkupWhenNested";
	public static final String OUTPUT_NAME = "C2AOutputName";
	public static final String OUTPUT_TYPE_NAME = "C2AOutputTypeName";	
	public static final String OUTPUT_TYPE = "C2AOutputType";
	public static final String OUTPUT_CAPTION = "C2AOutputCaption";
	public static final String OUTPUT_NAMESPACE = "C2AOutputNamespace";
	public static final String OUTPUT_DEFINITIONS = "OutputDefinitions";
	public static final String CAPTION = "C2ACaption";
	public static final String DESCRIPTION = "C2ADescription";
	public static final String RESOURCE_FILE = "C2AResource";

	public static final String C2A_PROPERTY = "C2AProperty";
	public static final String C2A_PROPERTIES = "C2AProperties";
	public static final String PROPERTY_BROKER_LINK = "PBLink";
	public static final String PROPERTY_BROKER_ACTION = "PBAction";
	public static final String C2A_LIVE_TEXT = "C2ALiveText";

	/**
	 * All three fields are set only during the Construction phase and are reused by every later
	 * phase.
	 */
	private CooperativePortletSourceBase controlBuilder = null;
	private String controlType = null;
	private PageLocation altPageLocation = null;
	/**
	 * Read from configuration once per instance, defaulting to false, and passed only to the link
	 * strategies.
	 */
	private boolean disableActiveWireCheck = BSConfig.getPropertyBoolean(
			"valvatia.portlet.event.disableActiveWireCheck", false);

	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs,
			PageLocation pageLocation) {
		String phase = genContext.getGenerationPhase();

		if ("Construction".equals(phase)) {
			altPageLocation = pageLocation;

			// The strategy reads and writes inputs through this override, while
			// super.doBuilderCall still receives the original inputs.
			BuilderInputs builderInputsOverride = new BuilderInputsOverride(
					builderInputs);
			controlBuilder = getControl(genContext, builderInputsOverride);

			// A PB link needs a real page location. At design time a missing one adds an error and
			// returns before super.doBuilderCall; at run time it throws.
			if (pageLocation == null && PROPERTY_BROKER_LINK.equals(controlType)) {
				String msg = Messages.getString("CooperativePortletSource.1");
				if (genContext.isDesignTime()){
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					return;
				} else {
					throw new WebAppRuntimeException(msg);
				}
			}

			controlBuilder.init(genContext, webApp,
							builderCall, builderInputsOverride, pageLocation);

			// The PB action strategy is initialized with the real location, but the base class is
			// given a pseudo location wrapping a new html element instead.
			if (PROPERTY_BROKER_ACTION.equals(controlType)){
				IXml location = XmlUtil.create("html");
				altPageLocation = new PBLinkAction.PseudoPageLocation(location);
			 
			}
		}

		// For phases after Construction, this passes the location that Construction stored, not
		// the pageLocation argument.
		super.doBuilderCall(genContext, webApp, builderCall, builderInputs,
				altPageLocation);
	}

	/**
	 * Return a control builder. Based on the TagType input.
	 */
	private CooperativePortletSourceBase getControl(GenContext genContext,
			BuilderInputs builderInputs) {
		CooperativePortletSourceBase controlBuilder = null;

		// When TagType is not set, the type defaults to C2AProperty.
		controlType = builderInputs.getString(TAG_TYPE, C2A_PROPERTY);
		
		// Type remapping happens only at run time; at design time the chosen type is kept as is.
		if (!genContext.isDesignTime()){
			// outside a portal a PB link falls back to a PB action
			if (controlType.equals(PROPERTY_BROKER_LINK) && !PortletAdapterBuilder.onPortal(genContext)){
				controlType = PROPERTY_BROKER_ACTION;
			} else if ( controlType.equals(PROPERTY_BROKER_LINK) && PortletAdapterBuilder.onWPS(genContext)){
				controlType = C2A_PROPERTY;
				
				// ASSERTION -- only one entry in the IXml
				IXml outputs = builderInputs.getXml(OUTPUT_DEFINITIONS, null);
				if (outputs != null && outputs.getFirstChildElement() != null){
					IXml output = outputs.getFirstChildElement();
					
					String outputName = output.getText(OUTPUT_NAME);
					String outputType =  output.getText(OUTPUT_TYPE);
					String outputTypeName = output.getText(OUTPUT_TYPE_NAME);
					String outputCaption = output.getText(OUTPUT_CAPTION);
					String value = output.getText(VALUE);
					
					builderInputs.setString(OUTPUT_NAME, outputName);
					builderInputs.setString(OUTPUT_TYPE, outputType); 
					builderInputs.setString(INPUT_TYPE_NAME, outputTypeName);
					builderInputs.setString(OUTPUT_CAPTION, outputCaption);
					builderInputs.setString(VALUE, value);
				}
				
				
			} else if (controlType.equals(C2A_PROPERTY) && PortletAdapterBuilder.onJSR168(genContext)){
				controlType = PROPERTY_BROKER_LINK;
				
				// need to migrate RND GUI inputs to IXml format
				IXml outputs = XmlUtil.create("top");
				IXml output = outputs.addChildElement("OutputDefinition");
				
				String outputName = builderInputs.getString(OUTPUT_NAME, null);
				String outputType = builderInputs.getString(OUTPUT_TYPE, "xsd:string");
				String outputTypeName = builderInputs.getString(INPUT_TYPE_NAME, null);
				String outputCaption = builderInputs.getString(OUTPUT_CAPTION, null);
				String value = builderInputs.getString(VALUE, null);
				
				output.addChildWithText(OUTPUT_NAME, outputName);
				output.addChildWithText(OUTPUT_TYPE, outputType);
				output.addChildWithText(OUTPUT_TYPE_NAME, outputTypeName);
				output.addChildWithText(OUTPUT_CAPTION, outputCaption);
				output.addChildWithText(VALUE, value);
				
			    builderInputs.setXml(OUTPUT_DEFINITIONS, outputs);

			}

			// Off a portal, any type except the PB action becomes "" and so falls to the
			// do-nothing base strategy. A link off a portal was already turned into an action
			// above, so it is kept.
			if (!PortletAdapterBuilder.onPortal(genContext) && !controlType.equals(PROPERTY_BROKER_ACTION)) {
				// edge case -- don't actually want to do a create
				controlType = ""; // catch all
			}
		}

		// On JSR 286, the link and action types use their 286 variants; otherwise the older
		// classes are used.
		if (controlType.equals(PROPERTY_BROKER_LINK)) {
			if (PortletAdapterBuilder.onJSR286(genContext)) {
				controlBuilder = new PB286LinkAction(disableActiveWireCheck);
			} else {
				controlBuilder = new PBLinkAction(disableActiveWireCheck);
			}
		} else if (controlType.equals(PROPERTY_BROKER_ACTION)) {
			if (PortletAdapterBuilder.onJSR286(genContext)) {
				controlBuilder = new PB286Action();
			} else {
				controlBuilder = new PBAction();
			}
		} else if (controlType.equals(C2A_PROPERTY)) {
			controlBuilder = new C2ASingleAction();
		} else if (controlType.equals(C2A_PROPERTIES)) {
			controlBuilder = new C2AMultipleAction();
		} else if (controlType.equals(C2A_LIVE_TEXT)) {
			controlBuilder = new C2ALiveText();
		} else { // catch all
			controlBuilder = new CooperativePortletSourceBase(); 
		}

		return controlBuilder;
	}

	/**
	 * This hook and the ones below it forward to the strategy, which is null until the
	 * Construction branch of doBuilderCall has run.
	 */
	protected void handleConstruction() {
		controlBuilder.handleConstruction();
	}

	protected void handleControl(Page page, IXml element) {
		controlBuilder.handleControl(page, element);
	}

	protected void handleModification() {
		controlBuilder.handleModification();
	}

	protected void handlePage(Page page) {
		controlBuilder.handlePage(page);
	}

	/**
	 * Call the post construction method on the control builder.
	 */
	protected void handlePostConstruction() {
		controlBuilder.handlePostConstruction();
	}

	protected void handleValidation() {
		controlBuilder.handleValidation();

	}

	protected void preprocessControl(Page page, IXml element) {
		controlBuilder.preprocessControl(page, element);
	}

	/**
	 * Replaces the node content with a plain link for the design view.
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag,
			IXml node) {
		// Returns true for the link and C2A property types even when the node has no anchor, in
		// which case the node is left untouched. Returns false for every other type.
		if (controlType.equals(PROPERTY_BROKER_LINK)
				|| controlType.equals(C2A_PROPERTY)) { // rewrite the href
			IXml aTag = node.findElement("//a");

			if (aTag != null) {
				String nodeText = getDesignText(node, aTag);

				// The display text and href are read before the children are removed, because the
				// anchor found above lies inside this node.
				node.removeChildren();

				IXml designerNode = node.addChildElement("a");
				designerNode.setName("a");
				designerNode.setAttribute("href", aTag.getAttribute("href"));
				designerNode.setText(nodeText);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * The display text is chosen in this order: the anchor's own text if it is non-empty;
	 * otherwise its first child's text, unless that starts with "<%="; otherwise the node's name
	 * attribute; and if that is also empty, a localized default. For example, an anchor whose only
	 * child holds "<%= x %>" shows the name attribute.
	 */
	private String getDesignText(IXml node, IXml aTag) {
		String nodeText = node.getAttribute("name");

		if (!StringUtil.isEmpty(aTag.getText())) {
			nodeText = aTag.getText();
		} else {
			IXml child = aTag.getFirstChildElement();

			if (child != null) {
				String childText = child.getText();

				if (!StringUtil.isEmpty(childText)
						&& !childText.trim().startsWith("<%=")) {
					nodeText = child.getText();
				}
			}
		}

		if (StringUtil.isEmpty(nodeText)) {
			nodeText = Messages.getString("CooperativePortletSource.0");
		}

		return nodeText;
	}

}
