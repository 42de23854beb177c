/*
 * Generates an HTML data layout from a template file for a container element of a page, then
 * attaches the style sheet, Dojo modules and script files that the template's layout processor
 * names. doBuilderCall first checks that the target is a container and that the template exists
 * under the HTML root. During the Construction phase it defers a second call to PostConstruction
 * and still runs the generation path in the same call. In PostConstruction it only applies the
 * attribute mappings that the earlier pass stored in the attributeMappings field, so both passes
 * must run on the same instance.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.methods.DefaultLayoutProcessor;
import com.valvatia.builders.webapp.methods.LayoutProcessor;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.PageAutomationBuilder;
import com.valvatia.builders.webapp.pageautomation.api.HtmlDataLayout;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.ScriptUtil;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Theme;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Page automation builder whose state between the two generation passes is held in
 * attributeMappings.
 */
public class DataLayoutBuilder implements PageAutomationBuilder  {
	public static final String UITHEME_CSS = "uitheme.css"; //$NON-NLS-1$
    private static final String WPF_DOJO_UTILS = "wpf_dojo_utils"; //$NON-NLS-1$
    /**
     * Script object name that replaces every occurrence of WPF_DOJO_UTILS in the generated markup.
     */
    private static final String DOJO_UTILS_CALL = ScriptUtil.getObjectName(WPF_DOJO_UTILS);
    /**
     * CSS class added to the repeated row element when the link is moved to the list item.
     */
    private static final String WPF_SELECTABLE_ROW = "wpfSelectableRow"; //$NON-NLS-1$

    @Override
    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {

    	// Inputs are read under the keys in Constants; the container path is also used to find the
    	// page name and the link field.
    	String containerElement = builderInputs.getString(Constants.SingleField, null);
        String templateFileName = builderInputs.getString(Constants.TemplateFile, null);
        IXml layoutFields = builderInputs.getXml(Constants.LayoutFields, null);
        boolean addlogging = builderInputs.getBoolean(Constants.AddLogging, false);
        boolean moveLinkToListItem = builderInputs.getBoolean(Constants.MoveLinkToListItem, false);
        boolean automaticParentSelection = builderInputs.getBoolean(Constants.AutomaticParentSelection, true);
        String name = builderInputs.getString(Constants.Name, ""); //$NON-NLS-1$
        boolean useTheme = builderInputs.getBoolean(Constants.UseTheme, false);

        Element targetElement = helper.findElement(containerElement);

        // The rest of the call requires the target to exist and be a Container; otherwise the else
        // branch reports an error.
        if (targetElement != null && targetElement instanceof Container) {
            Container targetContainer = (Container) targetElement;
            // The template file name is resolved against the HTML root directory; if it is
            // missing, an error is added and nothing is generated.
            File templateFile = new File(BSConfig.getHtmlRootDir(), templateFileName);

            if (!templateFile.exists()) {
                String message = StringUtil.printf(Messages.getString("DataLayoutBuilder.1"), templateFileName); //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                return;
            }

            String phase = genContext.getGenerationPhase();
            // The Construction pass queues this same call for PostConstruction and then falls
            // through to generate the layout now, because the phase is not PostConstruction.
            if ("Construction".equals(phase)) { //$NON-NLS-1$
                genContext.deferBuilderCall("PostConstruction", builderCall); //$NON-NLS-1$
            }

            // The PostConstruction pass only applies the attribute mappings recorded by the
            // earlier pass, then returns without regenerating markup.
            if ("PostConstruction".equals(phase)) { //$NON-NLS-1$
                if (attributeMappings != null) {
                    Set<String> keys = attributeMappings.keySet();
                    for (String key : keys) {
                        SimpleNameValuePair nameValue = attributeMappings.get(key);
                        // Each mapping value names an element below the target, resolved to its
                        // data source reference.
                        String value = getAttributeValueReference(targetElement, nameValue);
                        String pageName = helper.getPageName(containerElement);
                        // For page "main" and mapping name "title" this gives "Page main
                        // NameSearch title".
                        String pageLocation = "Page " + pageName + " NameSearch " + nameValue.getName();  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

                        AttributeSetter attributeSetter = new AttributeSetter(builderCall, genContext);
                        attributeSetter.setPageLocation(pageLocation);
                        attributeSetter.setAttributeName(key);
                        attributeSetter.setAttributeValue(value);
                        // One attribute setter is invoked per mapping key, with the key as the
                        // attribute name.
                        attributeSetter.invokeBuilder();
                    }
                }
                return;
            }

            try {
                // The processor is chosen by template file name and design-time flag; a null
                // result is reported as an error.
                LayoutProcessor layoutProcessor = DefaultLayoutProcessor.getLayoutProcessor(templateFileName, genContext.isDesignTime());
                if (layoutProcessor == null) {
                    String message = StringUtil.printf(Messages.getString("DataLayoutBuilder.2"), templateFileName); //$NON-NLS-1$
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
                    return;
                }

                if (genContext.isDesignTime()) {
                    // At design time the processor's name is written back to the builder inputs as
                    // DefaultName.
                    builderInputs.setString("DefaultName", layoutProcessor.getName()); //$NON-NLS-1$
                }

                // Registers the template as a file dependency of this generation.
                genContext.addDependency("File", templateFileName); //$NON-NLS-1$

                /* generate the HTML snippet */
                IXml htmlTemp = layoutProcessor.process(layoutFields, targetContainer);
                // Without a StyleSheetFile input, the processor's default style sheet is used.
                String styleSheetFile = builderInputs.getString(Constants.StyleSheetFile, layoutProcessor
                        .getDefaultStyleSheet());
                if (useTheme) {
                    String key = getStyleSheetKey(layoutProcessor);
                    // The theme override prefix is the Name input made XML-safe, or "DataLayout"
                    // when that is empty.
                    String overridePrefix = StringUtil.getSafeXMLName(name);
                    if (StringUtil.isEmpty(overridePrefix)) {
                        overridePrefix = "DataLayout"; //$NON-NLS-1$
                    }
                    styleSheetFile = Theme.getString(helper.getWebApp(), overridePrefix, key, layoutProcessor.getDefaultStyleSheet());
                    if (genContext.isDesignTime()) {
                        // The theme override is registered only at design time.
                        Theme.addThemeOverride(helper.getWebApp(), overridePrefix, key);
                    }
                }
                String rootClassName = layoutProcessor.getStyleSheetClassName(styleSheetFile);
                if (!StringUtil.isEmpty(rootClassName)) {
                    String classAttr = htmlTemp.getAttribute("class"); //$NON-NLS-1$
                    // Appends the style sheet's root class after any existing class; trimming
                    // drops the separator space when the existing class is empty.
                    classAttr = StringUtil.strcat(classAttr, " ", rootClassName); //$NON-NLS-1$
                    htmlTemp.setAttribute("class", classAttr.trim()); //$NON-NLS-1$
                }

                // Stored on the instance so the deferred PostConstruction call can apply these
                // mappings.
                attributeMappings = layoutProcessor.getAttributeMappings();

                if (moveLinkToListItem) {
                    // Only a link-to-details field that is also a field of the target container is
                    // moved.
                    String fieldName = getLinktoDetailsField(helper, containerElement);
                    if (!StringUtil.isEmpty(fieldName)) {
                        Container container = null;
                        Element linkElement = helper.findElement(containerElement + "/" + fieldName); //$NON-NLS-1$
                        if (linkElement != null) {
                            container = linkElement.getParent();
                            // Climbs from the link's parent to the nearest repeated ancestor; if
                            // there is no link element or no repeated ancestor, the target
                            // container is used.
                            while (container != null) {
                                if (container.isRepeated()) {
                                    break;
                                }

                                container = container.getParent();
                            }
                        }

                        if (container == null) {
                            container = targetContainer;
                        }

                        String repeatName = DefaultLayoutProcessor.getRepeatedElement(container);
                        if (repeatName != null) {
                            String pageName = helper.getPageName(containerElement);
                            // Searches the generated markup for the element whose name is the
                            // repeated element; if none is found and the root's own name matches,
                            // the root is used.
                            IXml repeatElement = htmlTemp.findElement("//*[@name=" + repeatName + "]"); //$NON-NLS-1$//$NON-NLS-2$
                            if (repeatElement == null && StringUtil.equals(htmlTemp.getAttribute("name"), repeatName)) { //$NON-NLS-1$
                                repeatElement = htmlTemp;
                            }

                            if (repeatElement != null) {
                                String classValue = repeatElement.getAttribute("class"); //$NON-NLS-1$
                                if (!StringUtil.isEmpty(classValue)) {
                                    // Keeps existing classes and adds wpfSelectableRow after a
                                    // space.
                                    classValue = classValue + " " + WPF_SELECTABLE_ROW; //$NON-NLS-1$
                                } else {
                                    classValue = WPF_SELECTABLE_ROW;
                                }
                                repeatElement.setAttribute("class", classValue); //$NON-NLS-1$
                            }

                            // The mapping type falls back to "Link" when the processor gives none.
                            String linkMappingType = layoutProcessor.getLinkMappingType();
                            if (StringUtil.isEmpty(linkMappingType)) {
                                linkMappingType = "Link"; //$NON-NLS-1$
                            }

                            // Registers the link target for this page, field and repeated element.
                            LinkBuilder.addLinkTargetMapping(helper.getWebApp(), pageName, fieldName, repeatName, linkMappingType);
                        }
                    }
                }

                String templateContent = XmlUtil.prettyPrint(htmlTemp);
                // Substitutes the script object name for the WPF_DOJO_UTILS placeholder in the
                // pretty-printed markup.
                templateContent = StringUtil.replace(templateContent, WPF_DOJO_UTILS, DOJO_UTILS_CALL);

                String finalText = templateContent;
                // With AddLogging on, the final markup is written to the debug tracing log.
                if (addlogging) {
                    logInfoTracingHelper.info(finalText);
                }

                String htmlDataLayoutTarget = containerElement;
                Container parent = targetContainer.getParent();
                if (automaticParentSelection && parent != null) {
                    // If the target is the only child of its parent, the layout targets the parent
                    // path; for example "page/data/table" becomes "page/data".
                    if (parent.getChildren().size() == 1) {
                        htmlDataLayoutTarget = getParentElement(containerElement);
                    }
                }

                HtmlDataLayout dataLayout = new HtmlDataLayout(builderCall, genContext);
                dataLayout.setHtmlType("SnippetText"); //$NON-NLS-1$
                dataLayout.setSingleField(htmlDataLayoutTarget);
                dataLayout.setSnippetText(finalText);
                // The snippet replaces the target through the HTML data layout builder with a
                // clean wrapper.
                dataLayout.setCreateCleanWrapper(true);
                dataLayout.invokeBuilder();

                // Empty names, names ending in "blank.css" and the theme style sheet get no link;
                // any other style sheet is linked on the page and registered as a dependency.
                if (!StringUtil.isEmpty(styleSheetFile) && !styleSheetFile.endsWith("blank.css") && !styleSheetFile.endsWith(UITHEME_CSS)) { //$NON-NLS-1$
                    String pageName = helper.getPageName(containerElement);
                    StyleSheet ss = new StyleSheet(builderCall, genContext);
                    ss.setExternalLocation(styleSheetFile);
                    ss.setPageLocationType("Implicit"); //$NON-NLS-1$
                    ss.setPageName(pageName);
                    ss.setSourceType("Link"); //$NON-NLS-1$
                    ss.invokeBuilder();

                    genContext.addDependency("File", styleSheetFile); //$NON-NLS-1$
                }

                Map<String, String> metadata = layoutProcessor.getMetadata();
                // A delimited data-dojo-requires metadata value is passed to the Dojo enable
                // builder as Top/Row/Name rows along with the page name.
                String dojoRequires = metadata.get("data-dojo-requires"); //$NON-NLS-1$
                if (!StringUtil.isEmpty(dojoRequires)) {
                    List<String> requires = StringUtil.parseDelimitedList(dojoRequires);

                    IXml requiresInput = buildInputXml(requires);
                    BuilderInputs inputs = genContext.makeBuilderInputs();
                    String pageName = helper.getPageName(containerElement);
                    inputs.setString("PageName", pageName); //$NON-NLS-1$
                    inputs.setXml("RequiresList", requiresInput); //$NON-NLS-1$
                    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.DojoEnableBuilder", inputs); //$NON-NLS-1$
                }

                String javaScriptFiles = metadata.get("data-javascript-files"); //$NON-NLS-1$
                if (!StringUtil.isEmpty(javaScriptFiles)) {
                    List<String> files = StringUtil.parseDelimitedList(javaScriptFiles);

                    // Each file in data-javascript-files becomes its own linked client script on
                    // the page.
                    for (String file : files) {
                        ClientJavaScript javaScript = new ClientJavaScript(builderCall, genContext);
                        String pageName = helper.getPageName(containerElement);
                        javaScript.setPageName(pageName);
                        javaScript.setScriptExternalLocation(file);
                        javaScript.setPageLocationType("Implicit"); //$NON-NLS-1$
                        javaScript.setScriptSourceType("Link"); //$NON-NLS-1$
                        javaScript.invokeBuilder();
                    }
                }
            } catch (Throwable ex) {
                // Any failure during generation, errors included, is reported as an error message
                // carrying the exception text.
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            // Reached when the element is not found (null is formatted into the message) or is not
            // a container.
            String message = StringUtil.printf(Messages.getString("DataLayoutBuilder.0"), targetElement); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
        }
    }

    /**
     * Builds the theme key from the template id, falling back to the name id; id "grid" gives
     * "DataLayout_grid_StyleSheet".
     */
    private String getStyleSheetKey(LayoutProcessor layoutProcessor) {
        Map<String, String> metadata = layoutProcessor.getMetadata();
        String id = metadata.get("data-template-id"); //$NON-NLS-1$
        if (StringUtil.isEmpty(id)) {
            id = metadata.get("data-template-name-id"); //$NON-NLS-1$
        }
        String key = "DataLayout_" + id + "_StyleSheet"; //$NON-NLS-1$//$NON-NLS-2$
        return key;
    }

    /**
     * Looks for the named element first as a direct child of the target, then by walking the whole
     * content tree and taking the first element with that name. When found, the name is replaced
     * by the element's applied data source string; otherwise the name itself is returned. Image
     * values not starting with "http" get the request context path prefix, so "photo.png" becomes
     * "${Java/request.getContextPath()}/photo.png".
     */
    private String getAttributeValueReference(Element targetElement, SimpleNameValuePair nameValue) {
        String value = (String) nameValue.getValue();
        Element child = targetElement.findChild(value);
        if (child == null) {
            ContentTreeWalker walker = new ContentTreeWalker(targetElement);
            while (walker.hasNext()) {
                Element element = walker.next();
                String elementName = element.getName();
                if (elementName != null && elementName.equals(value)) {
                    child = element;
                    break;
                }
            }
        }

        if (child != null) {
            value = child.getAppliedDataSourceString();
            if (isImage(child)) {
                if (!value.startsWith("http")) //$NON-NLS-1$
                {
                    value = "${Java/request.getContextPath()}/" + value; //$NON-NLS-1$
                }
            }
        }

        return value;
    }

    private boolean isImage(Element child) {
        // Elements that are not Leaf keep control type 0, so only their "base_Image" type can mark
        // them as images.
        int controlType = 0;
        if (child instanceof Leaf) {
            controlType = ((Leaf) child).getInternalControlType();
        }

        // control type 7 denotes an image control
        return controlType == 7 || StringUtil.equals(child.getType(), "base_Image");
    }

	/**
	 * Finds the first link-to-details field of the page that is also a field of the given container.
	 * 
	 * @return the field name, or null if there is none
	 */
	public static String getLinktoDetailsField(AutomationHelper helper, String containerElement) {
		// An empty container path, no link metadata for the web app, or no link fields for the
		// page all return null.
		String fieldName = null;
		if (!StringUtil.isEmpty(containerElement)) {
			Map<String, List<String>> metadataMap = DSUIBuilder.getLinkToDetailsMetadata(helper.getWebApp());
			if (metadataMap != null) {
				String pageName = helper.getPageName(containerElement);
				List<String> linkFields = metadataMap.get(pageName);
				if (linkFields != null) {
					Element targetElement = helper.findElement(containerElement);
					List<String> targetFields = DefaultLayoutProcessor.getFields(targetElement);
					// Link fields are tried in the order the metadata lists them, and the first
					// one found among the container's fields wins.
					for (String linkField : linkFields) {
						if (targetFields.contains(linkField)) {
							// this is the page and field to use for linking
							fieldName = linkField;
							break;
						}
					}
				}
			}
		}

		return fieldName;
	}

    /**
     * Builds Top with one Row/Name child per item; an empty list yields just the Top element.
     */
    private static IXml buildInputXml(List<String> items) {
        IXml requires = XmlUtil.create("Top"); //$NON-NLS-1$
        for (String itemName : items) {
            IXml row = requires.addChildElement("Row"); //$NON-NLS-1$
            row.addChildWithText("Name", itemName); //$NON-NLS-1$
        }

        return requires;
    }

    /**
     * Drops the last path segment, so "page/form/table" gives "page/form"; a path without '/' is
     * returned unchanged.
     */
    private String getParentElement(String tableElement) {
        int index = tableElement.lastIndexOf('/');
        if (index != -1) {
            return tableElement.substring(0, tableElement.lastIndexOf('/'));
        }
        return tableElement;
    }

    /**
     * Builder input names read by doBuilderCall.
     */
    public interface Constants {
    	public static final String Name = "Name"; //$NON-NLS-1$
        public static final String SingleField = "SingleField"; //$NON-NLS-1$
        public static final String TemplateFile = "TemplateFile"; //$NON-NLS-1$
        public static final String TemplateDescription = "TemplateDescription"; //$NON-NLS-1$
        public static final String LayoutFields = "LayoutFields"; //$NON-NLS-1$
        public static final String StyleSheetFile = "StyleSheetFile"; //$NON-NLS-1$
        public static final String AddLogging = "AddLogging"; //$NON-NLS-1$
        public static final String MoveLinkToListItem = "MoveLinkToListItem"; //$NON-NLS-1$
        public static final String AutomaticParentSelection = "AutomaticParentSelection"; //$NON-NLS-1$
        public static final String UseTheme = "UseTheme"; //$NON-NLS-1$
    }

    /**
     * Info-level logger that receives the generated markup when AddLogging is set.
     */
    private LogCategory logInfoTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing"); //$NON-NLS-1$

    /**
     * Null until a generating pass runs; the PostConstruction pass skips mappings while it is
     * null.
     */
    private Map<String, SimpleNameValuePair> attributeMappings = null;
}
