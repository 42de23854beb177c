package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.foundation.AttributeManager;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.ChildBuilderCall;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

/**
 * Sets attributes on page elements. The "Single" type runs the base control builder on one located
 * element. Any other type runs one child AttributeSetter call per row of the MultiAttributes
 * input.
 */
public class AttributeSetterBuilder extends BaseWebAppControlBuilder implements IExemplar, GraphicalViewSubscriber.DesignViewFixer {

    private static final String SPACEVAL = " ";	//$NON-NLS-1$
	private static final String SPACE = "[Space]";	//$NON-NLS-1$

	/**
	 * @return Returns the preferredPhase.
	 */
	protected String getPreferredPhase() {
		// With no TargetPhase input, the control is handled in PostConstruction.
		return builderInputs.getString("TargetPhase", "PostConstruction"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * This is called by the webappbuilder to control a builder call. We may
	 * defer the call and handle multiple inputs.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation) {
		// Both fields are set before either path runs, because the multi-row path and
		// setPagelocation read builderCall from the field.
		this.builderInputs = builderInputs;
		this.builderCall = builderCall;

		String newType = builderInputs.getString("TypeSelector", "Single"); //$NON-NLS-1$ //$NON-NLS-2$

		// Any TypeSelector other than "Single" takes the multi-row path; a missing input counts as
		// "Single".
		if ("Single".equals(newType)) //$NON-NLS-1$
			super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
		else {
			// In Construction the whole call is deferred and re-entered in PostConstruction. Any
			// other phase processes the rows immediately.
			if (genContext.getGenerationPhase().equals("Construction")) { //$NON-NLS-1$
				genContext.deferBuilderCall("PostConstruction", builderCall); //$NON-NLS-1$
			}
			else {

				// setPagelocation resolves pages through this field, so it must be set before the
				// first addAttribute.
				this.webApp = webApp;
				String pageName = builderInputs.getString("PageName", null); //$NON-NLS-1$
				// Without a PageName, or without MultiAttributes, nothing is set and no message is
				// added.
				if (pageName != null) {
					IXml entries = builderInputs.getXml("MultiAttributes", null); //$NON-NLS-1$

					if (entries != null) {
						Iterator iter = entries.getChildren().iterator();

						boolean bWarn = false;

						while (iter.hasNext()) {
							IXml entry = (IXml) iter.next();

							String tag = entry.getText("Tag"); //$NON-NLS-1$
							// A row with an empty Tag is skipped silently.
							if (tag != null && tag.length() != 0) {
								String attribute = entry.getText("Name"); //$NON-NLS-1$
								// A row with no Name gets a message but processing continues; the
								// name check below then skips that row.
								if (attribute == null || attribute.length() == 0) { 
									builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("AttributeSetterBuilder.NoAtttibute")); //$NON-NLS-1$
								}
								String value = entry.getText("Value"); //$NON-NLS-1$
								// A null Value is normalized to an empty string.
								if (value == null || value.length() == 0) 
									value = ""; //$NON-NLS-1$
								String overwrite = entry.getText("Overwrite"); //$NON-NLS-1$
								
                                // [Space] will produce a space instead of nothing.
                                String sep = entry.getText("Separator"); //$NON-NLS-1$
                                // "[Space]" matches case-insensitively. Any other text, including
                                // null, is passed through unchanged.
                                if (SPACE.equalsIgnoreCase(sep)) {
                                    sep = SPACEVAL;
                                }
                                
                                if (attribute != null && attribute.length() != 0) {
                                    addAttribute(genContext, builderCall, pageName, tag, attribute, overwrite, value, sep, bWarn);
                                }

							}
                            bWarn = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the configured attributes on the located element.
	 */
	protected void handleControl(Page page, IXml element) {
		String attrName = getPageIndirectInput("AttributeName", null); //$NON-NLS-1$
		String attrValue = getPageIndirectInput("AttributeValue", null); //$NON-NLS-1$
		// An attribute that already exists is replaced unless HandleExisting says otherwise.
		String handleExisting = getPageIndirectInput("HandleExisting", "Replace"); //$NON-NLS-1$ //$NON-NLS-2$

        // [Space] will produce a space instead of an empty string
        String sep = getPageIndirectInput("Separator", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (SPACE.equalsIgnoreCase(sep)) {
            sep = SPACEVAL;
        }
		
        // By default, an attribute without a value is ignored.
        String handleValueless = getPageIndirectInput("HandleMissingValue", "Ignore"); //$NON-NLS-1$ //$NON-NLS-2$

		String newTag = builderInputs.getString("NewTag", null); //$NON-NLS-1$


		WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
		// The rename happens before the HTMLWRAPPER check, so that check sees the new tag name.
		if (newTag != null && newTag.length() != 0)
			element.setName(newTag);

		// This is an exact, case-sensitive match. The element is refused with a message unless the
		// OLD_TAG_BEHAVIOR config property is true, in which case it is treated like any other
		// tag.
		if (element.getName().equals("HTMLWRAPPER")) { //$NON-NLS-1$
			boolean useOldBehavior = BSConfig.getPropertyBoolean(OLD_TAG_BEHAVIOR, false);
			if (!useOldBehavior) {
				String msg = Messages.getString("AttributeSetterBuilder.1"); //$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
				return;
			}
		}

		// The single AttributeName/AttributeValue pair is applied first. A later Attributes row
		// with the same name is applied afterwards under the same HandleExisting rule, so with
		// "Replace" the row wins.
		if (isValidAttr(element, attrName)) {
            AttributeManager.setAttribute(element, attrName, attrValue, sep, handleExisting, handleValueless);
        }

		IXml attributes = getBuilderInputs().getXml("Attributes", null); //$NON-NLS-1$

		if (attributes == null) {
            return;
        }

		// Every row shares the separator, HandleExisting and HandleMissingValue settings read
		// above.
		for (IXml attr = attributes.getFirstChildElement(); attr != null; attr = attr.getNextSiblingElement()) {
            attrName = attr.getText("Name"); //$NON-NLS-1$
            attrValue = attr.getText("Value"); //$NON-NLS-1$
            
            // If these are in fact indirect references, resolve them. 
            attrName = resolvePageIndirectReference(attrName, "String"); //$NON-NLS-1$
            attrValue = resolvePageIndirectReference(attrValue, "String"); //$NON-NLS-1$
            
            // warn if any entered values contain a ' (single quote) character
            // only warn if there isn't a child builder doing the setting.
            if (!(builderCall instanceof ChildBuilderCall) && attrValue.indexOf('\'') > -1) {
                String msg = Messages.getString("AttributeSetterBuilder.This_Attribute_contains_at_least_one_single_quote_(__)_character_in__11"); //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }

			if (isValidAttr(element, attrName)) {
                AttributeManager.setAttribute(element, attrName, attrValue, sep, handleExisting, handleValueless);
            }
		}
	}

	/**
	 * Checks if the attribute should be set.  This method may be overridden by subclasses to not allow certain attributes.
	 * This default does not disallow any.
	 * @param element The tag.
	 * @param attrName The attribute.
	 * @return false to disallow this attribute to be set
	 */
	protected boolean isValidAttr(IXml element, String attrName) {
		// Returning false only skips that one attribute; the remaining ones are still set.
		return true;
	}

	/**
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		return new AttributeSetterBuilder();
	}

	/**
	 * When in graphic view, this subscriber will be called to change the DOM so
	 * that a real name will be displayed instead.
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
		// When SPECIAL_READABLE_INPUT is set, its text replaces the value attribute. Otherwise
		// only button-like nodes get a sample rendering. Either way the method returns true.
		String readable = builderInputs.getString(SPECIAL_READABLE_INPUT, null);
		if (readable != null) {
			ControlHelperForDesignView.replaceValueAttribute(node, readable, webApp);
		}
		else {
			String name = node.getName();
			String typeAttr = node.getAttribute("type"); //$NON-NLS-1$
			// Tag names and the type attribute compare case-insensitively; an input tag qualifies
			// only with type button or submit.
			if (name.equalsIgnoreCase("button") || name.equalsIgnoreCase("submit") || //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					(name.equalsIgnoreCase("input") && ("button".equalsIgnoreCase(typeAttr) || "submit".equalsIgnoreCase(typeAttr)))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				ControlHelperForDesignView.createButtonSample(node, webApp);
			}
		}
		return true;
	}

	protected void preprocessElement(IXml element) {
		// do nothing here
	}

	/**
	 * If no element matches page and tag, a message is added and no child builder runs.
	 */
	private void addAttribute(GenContext genContext, BuilderCall builderCall, String page, String tag, String attribute, String overwrite, String value, String seperator, boolean bWarn) {
		AttributeSetter attrib = new AttributeSetter(builderCall, genContext);
		if (!setPagelocation(page, tag, attrib, bWarn))
			return;
		attrib.setAttributeName(attribute);
		attrib.setAttributeValue(value);
		attrib.setHandleExisting(overwrite);
		attrib.setSeparator(seperator);

		invokeAttributeBuilder(genContext, attrib);
	}

	/**
	 * The previous MakeControlGenElements value, possibly null, is restored even if the child
	 * builder throws.
	 */
	private void invokeAttributeBuilder(GenContext genContext, AttributeSetter attrib) {
		// remember the current setting so it can be restored afterwards
		String makeGenElementStr = (String) genContext.getAttribute("MakeControlGenElements"); //$NON-NLS-1$

		try {
			// turn off control gen elements while the child builder runs
			genContext.setAttribute("MakeControlGenElements", "false"); //$NON-NLS-1$ //$NON-NLS-2$

			attrib.invokeBuilder();
		} finally {
			genContext.setAttribute("MakeControlGenElements", makeGenElementStr); //$NON-NLS-1$
		}
	}

	/**
	 * Returns false only when the location parses to no matches. On a parse exception the simple
	 * location is kept and true is returned.
	 */
	private boolean setPagelocation(String page, String tag, AttributeSetter attrib, boolean bWarn) {
		Object nPageLocation = createSimplePageLocation(page, tag);

		try {
			PageLocation loc = PageLocationParser.parse(null, (IXml) nPageLocation, webApp);
			Collection<PageLocationEntry> entries = loc.getLocations();

			// Only the first match is used; any later matches are ignored.
			PageLocationEntry[] entry = entries.toArray(new PageLocationEntry[entries.size()]);

			if (entry.length == 0) {
				String fmt = Messages.getString("AttributeSetterBuilder.PageLocationError"); //$NON-NLS-1$
				String msg = StringUtil.printf(fmt, new Object[] { page, tag });

				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
				return false;
			}

			IXml element = entry[0].getLocation();
			// Descends through nested HTMLWrapper elements, compared case-insensitively, to their
			// first child element. If a wrapper has no child element, the simple location is kept.
			while (element != null && "HTMLWrapper".equalsIgnoreCase(element.getName())) //$NON-NLS-1$
				element = element.getFirstChildElement();

			if (element != null) {
				Page dPage = webApp.getPage(page);

				// Replaces the name search with a location built for the concrete element found.
				nPageLocation = PageLocationConstructor.createPageLocation(dPage, element);
			}
		} catch (PageLocationParseException e) {
			// keep the simple page location
		}

		attrib.setPageLocation(nPageLocation);
		return true;
	}

	/**
	 * For page "p1" and tag "b1" this yields
	 * <SimplePageLocation><Page>p1</Page><NameSearch>b1</NameSearch></SimplePageLocation>.
	 */
	public static IXml createSimplePageLocation(String pageName, String tag) {
		IXml pagelocation = XmlUtil.create("SimplePageLocation"); //$NON-NLS-1$
		pagelocation.addChildWithText("Page", pageName); //$NON-NLS-1$
		pagelocation.addChildWithText("NameSearch", tag); //$NON-NLS-1$
		return pagelocation;
	}

	private interface Consts extends AttributeSetter.BuilderStaticValues {

	}

	public static final String SPECIAL_READABLE_INPUT = "SpecialReadableInput"; //$NON-NLS-1$
	
	public static final String OLD_TAG_BEHAVIOR = "valvatia.attributeSetter.oldTagBehavior"; //$NON-NLS-1$

}
