/*
 * Declares what a layout supplies: init receives layout and config XML plus a design-time flag,
 * the getters return lists and maps of targets, styles, stylesheets, attribute mappings and
 * metadata, and process returns XML built from a base template and a Container.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;

import java.util.List;
import java.util.Map;

public interface LayoutProcessor 
{
    void init(IXml layout, IXml config, boolean design);
    List<String> getFieldTargets();
    List<String> getFieldStyles();
    List<String> getRepeatTargets();
    Map<String, SimpleNameValuePair> getAttributeMappings();
    Map<String, String> getMetadata();
    List<String> getStyleSheets();
    String getDefaultStyleSheet();
    String getStyleSheetClassName(String style);
    List<String> getStyleSheetClassNames();
    String getName();
    String getDescription();
    String getImage();
    String getType();
    String getLinkMappingType();
    IXml process(IXml baseTemplate, Container container);
}
