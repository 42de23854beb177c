/*
 * Ant task that builds a portlet deployment descriptor from a template: it loads the template,
 * takes its first portlet element as a prototype and adds one clone of it for each model file that
 * qualifies. Settings for each model come from its external model properties and shape the portlet
 * name, titles, modes, preferences and resource-bundle files. The fields root and ns are set at
 * the start of execute and read by addPortlet, so addPortlet works only after execute has set
 * them. A duplicate portlet name stops the build, and when no portlet was added a placeholder
 * portlet is written instead.
 */
package com.valvatia.anttasks;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.anttasks.PortletXMLBase;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.types.FileSet;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class Portlet168XML extends PortletXMLBase {
	private static final String JAVAX_PORTLET_TITLE = "javax.portlet.title";
	private static final String JAVAX_PORTLET_SHORT_TITLE = "javax.portlet.short-title";
	private static final String JAVAX_PORTLET_KEYWORDS = "javax.portlet.keywords";
	private static final String COM_IBM_PORTAL_PROPERTYBROKER_WSDLLOCATION = "com.ibm.portal.propertybroker.wsdllocation";
	public static final String ABSTRACT_PORTLET_ID = "Portlet_com.valvatia.ibmportal.WebAppRunner";
	public static final String CONCRETE_PORTLET_ID = "com.valvatia.ibmportal.WebAppRunner.";

	/**
	 * Resolved through Messages168 when the class loads; title and description use the same key,
	 * so they hold the same text.
	 */
	private static final String DUMMY_PORTLET_NAME = Messages168.getString("Portlet168XML.ValvatiaPlaceholder"); //$NON-NLS-1$

	private static final String DUMMY_PORTLET_TITLE = Messages168
			.getString("Portlet168XML.Valvatia_Placeholder_No_portlets_defined_in_project"); //$NON-NLS-1$

	private static final String DUMMY_PORTLET_DESCRIPTION = Messages168
			.getString("Portlet168XML.Valvatia_Placeholder_No_portlets_defined_in_project"); //$NON-NLS-1$

	/**
	 * Defaults to true; when false no C2A WSDL document is written and no WSDL preference or WSDL
	 * properties are added, even if a model defines C2AWSDLDocProperty.
	 */
	private boolean onWebSphere = true;
	/**
	 * State shared by execute and addPortlet for one run: the template's root element and the
	 * portlet namespace used for every child lookup.
	 */
	Element root = null;
	Namespace ns = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		try {
			SourceModelManager modelManager = getModelManager();
			Document doc = getTemplateDocument();
			root = doc.getRootElement();
			// Runs before any portlet is added, so only the root element's id gets the unique
			// suffix.
			setPortletAppIDs(root);
			// Every getChild call uses this namespace, so template elements outside it are not
			// found and those lookups return null.
			ns = Namespace.getNamespace("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd");
			Element portlet = root.getChild("portlet", ns);
			// Application init-params go into the prototype once, before it is detached, so every
			// clone made below inherits them and the output holds only clones.
			this.addAppParameters(portlet, ns);
			portlet.detach();
			String modelPathName = BSConfig.getProperty("valvatia.location.models.path");
			File modelPath = new File(modelPathName);
			Map portletNameMap = new HashMap();
			for (int i = 0; i < filesets.size(); i++) {
				FileSet set = (FileSet) filesets.elementAt(i);
				// Each fileset's directory is replaced with the configured models path, so a dir
				// given in the build file is not used.
				set.setDir(modelPath);
				DirectoryScanner ds = set.getDirectoryScanner(project);
				String[] files = ds.getIncludedFiles();
				for (int x = 0; x < files.length; x++) {
					String modelName = files[x];
					modelName = cleanUpModelName(modelManager, modelName);
					// A model with no external properties is skipped entirely, even when
					// includeNonPortletModels is set.
					Collection properties = SourceModelManager.getExternalModelProperties().findByModelID(modelName);
					if (properties != null) {
						// Only null is tested, so any PortletModel value, including "false", takes
						// the portlet branch.
						String isPortletModel = getProperty(properties, "PortletModel", null);
						String defaultValue = createPortletName(modelName);
						String portletName = defaultValue;
						String c2aWSDLDoc = getProperty(properties, "C2AWSDLDocProperty", null);
						boolean isC2ATarget = false;
						// C2A handling needs the flag and a non-empty document string; the
						// resulting isC2ATarget is used only inside the portlet branch.
						if (onWebSphere && (c2aWSDLDoc != null) && (c2aWSDLDoc.length() > 0)) {
							isC2ATarget = true;
							writeC2AWSDLDoc(c2aWSDLDoc, modelName);
						}
						boolean portletModeEdit = false;
						boolean portletModeEditDefaults = false;
						boolean portletModeConfig = false;
						boolean portletModeHelp = false;
						boolean portletRequiresConfigure = false;
						if (isPortletModel != null) {
							Properties resourceProperties = new Properties();
							// Fallback chain: short title and keywords default to the title, which
							// defaults to the generated name, so a model with only PortletName set
							// shows the generated name in all three.
							portletName = getProperty(properties, "PortletName", defaultValue);
							String title = getProperty(properties, "PortletTitle", defaultValue);
							String shortTitle = getProperty(properties, "PortletShortTitle", title);
							String keywords = getProperty(properties, "PortletKeywords", title);
							String defaultLocale = getProperty(properties, "PortletDefaultLocale", "en");
							String prefstr = getProperty(properties, "PortletPreferences", null);
							resourceProperties.put(JAVAX_PORTLET_TITLE, title);
							resourceProperties.put(JAVAX_PORTLET_SHORT_TITLE, shortTitle);
							resourceProperties.put(JAVAX_PORTLET_KEYWORDS, keywords);
							String description = getProperty(properties, "PortletDescription", defaultValue);
							// Edit, config and help default to on and edit defaults to off; only
							// the exact text "true" turns a mode on, so "TRUE" or "yes" leaves it
							// off.
							String pmodeEditStr = getProperty(properties, "PortletModeEdit", "true");
							if (pmodeEditStr != null) {
								if ("true".equals(pmodeEditStr)) {
									portletModeEdit = true;
									// Because edit sets this first, PortletModeEditDefaults
									// "false" cannot turn it off while edit is on: edit "true"
									// with edit defaults "false" still yields both modes.
									portletModeEditDefaults = true; // Special case - EDIT implies EDIT_DEFAULTS
								}
							}
							String pmodeConfigStr = getProperty(properties, "PortletModeConfig", "true");
							if (pmodeConfigStr != null) {
								if ("true".equals(pmodeConfigStr)) {
									portletModeConfig = true;
								}
							}
							String pmodeEditDefaultsStr = getProperty(properties, "PortletModeEditDefaults",
									"false");
							if (pmodeEditDefaultsStr != null) {
								if ("true".equals(pmodeEditDefaultsStr)) {
									portletModeEditDefaults = true;
								}
							}
							String pmodeHelpStr = getProperty(properties, "PortletModeHelp", "true");
							if (pmodeHelpStr != null) {
								if ("true".equals(pmodeHelpStr)) {
									portletModeHelp = true;
								}
							}
							String requiresConfigure = getProperty(properties, "RequiresConfiguration", "false");
							if ("true".equals(requiresConfigure))
								portletRequiresConfigure = true;
							// The clone is inserted into the document by addPortlet, so the later
							// changes to portletElement land in the output.
							Element portletElement = (Element) portlet.clone();
							addPortlet(portletElement, modelName, portletName, title, shortTitle, keywords,
									description, portletModeEdit, portletModeEditDefaults, portletModeConfig,
									portletModeHelp, portletRequiresConfigure, defaultLocale);
							String resourceFileName = getPropertyFileName(modelName);
							// Runs after addPortlet on the same element, so it overwrites whatever
							// the template's resource-bundle text was.
							setResourceBundle(portletElement, ns, resourceFileName);
							if (isC2ATarget) {
								// Model "Orders" yields the preference value "/wsdl/Orders.wsdl".
								String wsdlFile = StringUtil.strcat("/wsdl/", modelName, ".wsdl");
								ArrayList val = new ArrayList(1);
								val.add(wsdlFile);
								addPortletPreference(portletElement, ns, COM_IBM_PORTAL_PROPERTYBROKER_WSDLLOCATION,
										val, null);
								this.addWsdlProperties(properties, resourceProperties);
							}
							if (prefstr != null) {
								// The preference text is parsed as XML shaped as Preference
								// entries; see addExplicitPortletPreferences.
								IXml prefs = XmlUtil.parseXml(prefstr);
								addExplicitPortletPreferences(portletElement, ns, prefs);
							}
							writeResourceProperties(resourceProperties, resourceFileName);
							// The same properties go to two files, the base name and the base name
							// plus "_" and the locale, for example "_en".
							writeResourceProperties(resourceProperties, resourceFileName + "_"
									+ defaultLocale);
							// Checked after the portlet is already in the document; on a duplicate
							// the exception ends execute before writeOutputDocument, so no output
							// is written.
							checkForDuplicateName(portletNameMap, portletName, modelName);
						} else {
							// Non-portlet models use the generated name for every text field, all
							// modes off, locale "en" and no resource-bundle or preference changes.
							if (includeNonPortletModels) {
								addPortlet((Element) portlet.clone(), modelName, portletName, defaultValue,
										defaultValue, defaultValue, defaultValue, portletModeEdit,
										portletModeEditDefaults, portletModeConfig, portletModeHelp,
										portletRequiresConfigure, "en");
								checkForDuplicateName(portletNameMap, portletName, modelName);
							}
						}
					}
				}
			}
			// Every added portlet records its name in the map, so an empty map means none was
			// added; the placeholder uses model "none" and the unique suffix in its title and
			// description.
			if (portletNameMap.isEmpty()) {
				String dummyTitle = DUMMY_PORTLET_TITLE + " - " + uniqueSuffix;
				addPortlet((Element) portlet.clone(), "none", DUMMY_PORTLET_NAME, dummyTitle, dummyTitle,
						dummyTitle, DUMMY_PORTLET_DESCRIPTION + " - " + uniqueSuffix, false, false, false,
						false, false, "en");
			}
			writeOutputDocument(doc);

		} catch (Exception ex) {
			// Every failure, including a BuildException from the duplicate check, is wrapped again
			// as a new BuildException.
			throw new BuildException(ex);
		}
	}
	public boolean isOnWebSphere() {
		return onWebSphere;
	}
	public void setOnWebSphere(boolean isJSR4WP) {
		this.onWebSphere = isJSR4WP;
	}
	/**
	 * Does nothing when the template portlet has no resource-bundle element or no file name is
	 * given.
	 */
	private void setResourceBundle(Element portletElement, Namespace ns, String resourceFile) {
		if (resourceFile != null) {
			Element resourceBundle = portletElement.getChild("resource-bundle", ns);
			if (resourceBundle != null) {
				String bundleName = getBundleName(resourceFile);
				resourceBundle.setText(bundleName);
			}
		}
	}
	/**
	 * Maps portlet name to the first model that used it; the message gets the name, the earlier
	 * model and the current model, in that order.
	 */
	private void checkForDuplicateName(Map portletNameMap, String portletName, String modelName)
			throws BuildException {
		String existingModelName = (String) portletNameMap.get(portletName);
		if (existingModelName != null) {
			String message = MessageFormat.format(
					Messages168.getString("Portlet168XML.Duplicate_portlet_names"), //$NON-NLS-1$
					new String[] { portletName, existingModelName, modelName });
			throw new BuildException(message);
		}
		portletNameMap.put(portletName, modelName);
	}

	private void addAppParameters(Element portlet, Namespace ns) {
		// The XOR fails only when exactly one is null; both null passes and the next check returns
		// early, as it also does when either one is empty.
		if (targetRootDirectory == null ^ factoryContext == null)
			throw new RuntimeException(Messages168.getString("Portlet168XML.Error_Both_of_the_following_must_be_set_if_one_of_them_is")); //$NON-NLS-1$
		if (portlet == null)
			throw new RuntimeException(Messages168.getString("Portlet168XML.Error_No_portlet_element")); //$NON-NLS-1$
		if (targetRootDirectory == null || targetRootDirectory.length() == 0 || factoryContext == null
				|| factoryContext.length() == 0)
			return;

		// getContent is the element's live list, so inserting into it changes the prototype
		// directly.
		List content = portlet.getContent();
		Element param = new Element("init-param", ns);
		Element name = new Element("name", ns);
		name.setText("valvatia.rootDirectory");
		Element value = new Element("value", ns);
		value.setText(targetRootDirectory);
		param.addContent(name);
		param.addContent(value);
		Element portletClass = portlet.getChild("portlet-class", ns);
		// If there is no portlet-class, indexOf gives -1 and the params go first; with
		// portlet-class at content index 2, rootDirectory goes to 3 and appContext to 4.
		int index = content.indexOf(portletClass) + 1;
		content.add(index, param);

		param = new Element("init-param", ns);
		name = new Element("name", ns);
		name.setText("valvatia.appContext");
		value = new Element("value", ns);
		value.setText(factoryContext);
		param.addContent(name);
		param.addContent(value);
		content.add(index + 1, param);
	}
	
	private void addPortletPreference(Element portlet, Namespace ns, String name, List values,
			String readonly) {
		// Nothing is added when the template portlet lacks a portlet-preferences element.
		Element preferences = portlet.getChild("portlet-preferences", ns);
		if (preferences != null) {
			Element preference = new Element("preference", ns);
			preferences.addContent(preference);
			Element nameElement = new Element("name", ns);
			nameElement.setText(name);
			preference.addContent(nameElement);
			Iterator i = values.iterator();
			while (i.hasNext()) {
				String value = (String) i.next();
				Element valueElement = new Element("value", ns);
				valueElement.setText(value);
				preference.addContent(valueElement);
			}
			// A read-only element is written only for "true" in any letter case; null or any other
			// text leaves it out.
			if ("true".equalsIgnoreCase(readonly)) {
				Element roElement = new Element("read-only", ns);
				roElement.setText("true");
				preference.addContent(roElement);
			}
		}
	}

	private void addExplicitPortletPreferences(Element portletElement, Namespace ns, IXml prefs) {
		// Expects Preference entries with Name, IsReadOnly and Values/Value children; an entry
		// with an empty name or no Values is skipped, null value texts are dropped and an empty
		// Values gives a preference with no values.
		List l = prefs.getChildren("Preference");
		Iterator i = l.iterator();
		while (i.hasNext()) {
			IXml pref = (IXml) i.next();
			String name = pref.getText("Name");
			String ro = pref.getText("IsReadOnly");
			IXml values = pref.findElement("Values");
			ArrayList vals = new ArrayList();
			if ((name != null) && (name.length() > 0) && values != null) {
				for (Iterator j = values.getChildren("Value").iterator(); j.hasNext();) {
					String value = ((IXml) j.next()).getText();
					if (value != null) {
						vals.add(value);
					}
				}
				this.addPortletPreference(portletElement, ns, name, vals, ro);
			}
		}
	}
	private void addPortlet(Element portlet, String modelName, String portletName, String title,
			String shortTitle, String keywords, String description, boolean portletModeEdit,
			boolean portletModeEditDefaults, boolean portletModeConfig, boolean portletModeHelp,
			boolean portletRequiresConfigure, String defaultLocale) {
		// The live children list is used and each portlet is inserted at index 0, so the portlets
		// appear in reverse scan order, ahead of the template's other root children.
		List elements = root.getChildren();
		elements.add(0, portlet); // note. may need to insert after other elements if portlet elements must
		// conform to an order
		Element nameElem = portlet.getChild("portlet-name", ns);
		nameElem.setText(portletName);
		Element displayNameElem = portlet.getChild("display-name", ns);
		displayNameElem.setText(title);
		// The language goes in the standard xml:lang attribute.
		displayNameElem.setAttribute("lang", defaultLocale, Namespace.XML_NAMESPACE);
		Element portletInfo = portlet.getChild("portlet-info", ns);
		Element titleElement = portletInfo.getChild("title", ns);
		titleElement.setText(title);
		titleElement = portletInfo.getChild("short-title", ns);
		titleElement.setText(shortTitle);
		Element descriptionElement = portlet.getChild("description", ns);
		descriptionElement.setText(description);
		descriptionElement.setAttribute("lang", defaultLocale, Namespace.XML_NAMESPACE);
		Element keyElement = portletInfo.getChild("keywords", ns);
		keyElement.setText(keywords);
		Element localeElem = portlet.getChild("supported-locale", ns);
		localeElem.setText(defaultLocale);
		
		// Modes are appended after any modes already in the template's supports element and are
		// skipped when it is missing.
		if (portletModeEdit || portletModeEditDefaults || portletModeConfig || portletModeHelp) {
			Element supports = portlet.getChild("supports", ns);
			if (portletModeEdit && supports != null) {
				Element pmode = new Element("portlet-mode", ns);
				pmode.setText("edit");
				supports.addContent(pmode);
			}
			if (portletModeEditDefaults && supports != null) {
				Element pmode = new Element("portlet-mode", ns);
				pmode.setText("edit_defaults");
				supports.addContent(pmode);
			}
			if (portletModeConfig && supports != null) {
				Element pmode = new Element("portlet-mode", ns);
				pmode.setText("config");
				supports.addContent(pmode);
			}
			if (portletModeHelp && supports != null) {
				Element pmode = new Element("portlet-mode", ns);
				pmode.setText("help");
				supports.addContent(pmode);
			}
		}
		
		// Each init-param named "model" gets the model name as its value; an init-param without a
		// name child throws here.
		List initParams = portlet.getChildren("init-param", ns);
		Iterator i = initParams.iterator();
		while (i.hasNext()) {
			Element ip = (Element) (i.next());
			Element ne = ip.getChild("name", ns);
			Element ve = ip.getChild("value", ns);
			String name = ne.getText();
			if ("model".equals(name))
				ve.setText(modelName);
		}
		if (portletRequiresConfigure) {
			Element ip = new Element("init-param", ns);
			Element ne = new Element("name", ns);
			ne.setText("requiresConfigure");
			ip.addContent(ne);
			Element ve = new Element("value", ns);
			ve.setText("true");
			ip.addContent(ve);
			List children = portlet.getChildren();
			int location = 0;
			// getName ignores namespace, so the new param goes right after the first child named
			// init-param, or at index 0 when there is none; with the first init-param at index 3
			// it lands at 4.
			for (int j = 0; j < children.size(); j++) {
				Element child = (Element) children.get(j);
				String elementName = child.getName();
				if ("init-param".equals(elementName)) {
					location = j + 1;
					break;
				}
			}
			children.add(location, ip);
		}
	}
	protected Document getTemplateDocument() throws IOException, JDOMException {
		File templateFile = this.getTemplateFile();
		Document doc = null;
		// Validation is off, and the two features below stop the parser from loading external
		// general and parameter entities.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		doc = builder.build(templateFile);
		return doc;
	}
	
	private void setPortletAppIDs(Element portletApp) {
		if (portletApp != null) {
			String id = portletApp.getAttributeValue("id");
			// An id "app" with suffix "x" becomes "app_x"; the id is left unchanged when either
			// the id or the suffix is null.
			if ((id != null) && (uniqueSuffix != null)) {
				portletApp.setAttribute("id", id + "_" + uniqueSuffix);
			}
		}
	}
}
