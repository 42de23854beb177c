/*
 * Builds the Mapping table that pairs leaf HTML elements on the chosen page with the page's data
 * fields. updateInputs runs on initialization and on every input change: it gathers element names
 * from the page's content tree and from its HTML, sets the field choices in the cell editors,
 * appends a row for each unmapped HTML name, and attaches the list of still unused fields to every
 * row. Existing rows are kept, so earlier user mappings survive each rebuild.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldMapperCoordinator extends WebAppBaseCoordinator {

	/**
	 * Boolean property marking leaves whose markup was created for the UI; their names are left
	 * out of the HTML list.
	 */
	private static final String CREATED_KEY = "LeafCreatedUI";
	private static final String CELL_EDITORS = "cellEditors";
	InputDefinitions defs = new InputDefinitions();	

	public  String initializeInputs(boolean isNewBuilderCall) {
		this.defs.name = this.context.findInputDefinition("Name");
		this.defs.page = this.context.findInputDefinition("Page");
        this.defs.mapping = this.context.findInputDefinition("Mapping");
        updateInputs();
		return null;
	}

    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        updateInputs();
        return true;
    }

    /**
     * Returns without touching Mapping when no page is named, the page does not exist, or it has
     * no page reference or no contents.
     */
    private void updateInputs() {
        Page page;
        PageReference reference = null;
        IXml pageContents = null;
        String pageName = defs.page.getString();
        if (pageName != null) {
            page = getWebApp().getPage(pageName);
            if (page != null) {
                reference = AutomationHelper.getPageReference(page);
                pageContents = page.getContents();
                
            }
        }
        if ((reference == null) || (pageContents == null)) {return ;}
        // Three name sets: created leaves to skip, leaf names found in the HTML, and fields that
        // are not created.
        Set skipNames = this.getElementNames(reference, true);
        Set htmlNames = this.getHTMLNames(pageContents, skipNames);
        Set elementNames = this.getElementNames(reference, false);
        // Field names come from a HashSet, so their order in this list and in the new rows is not
        // fixed.
        String csList = CollectionUtil.buildCommaSeparatedListString(elementNames.iterator());
        Map arguments = this.defs.mapping.getArguments();
        IXml cellEditors = (IXml) arguments.get(CELL_EDITORS);
        cellEditors.setText("Editors/Editor[1]/Argument[0]", ","+csList);
        this.defs.mapping.setArgument(CELL_EDITORS, cellEditors);
        IXml fullMap = this.defs.mapping.getXml();
        if (fullMap == null) {fullMap = XmlUtil.create("top");}
        Map map  = this.getMapping(fullMap);
        Iterator iter = htmlNames.iterator();
        while (iter.hasNext()) {
            String htmlName = (String) iter.next();
            // Only HTML names with no row yet get one, and a field of the same name is filled in
            // automatically; removing it from elementNames keeps it out of the unused list. For
            // HTML name City with a City field, the new row gets Field City.
            if (!map.containsKey(htmlName)) {
                IXml mapping = fullMap.addChildElement("Mapping");
                mapping.addChildWithText("htmlElement", htmlName);
                if (elementNames.remove(htmlName)) {
                    mapping.addChildWithText("Field", htmlName);
                }
            }
        }
        // Whatever fields remain after auto-matching are the unused ones.
        IXml fields = XmlUtil.create("UnusedFields");
        iter = elementNames.iterator();
        while (iter.hasNext()) {
            String  fieldName = (String)iter.next();
            fields.addChildWithText("Field", fieldName);
        }
        IXml node = fullMap.getFirstChildElement();
        // Every row's old UnusedFields child is replaced with its own copy of the new list.
        while (node != null) {
            List children = node.getChildren("UnusedFields");
            for (iter = children.iterator(); iter.hasNext();) {
                IXml fieldsXml = (IXml) iter.next();
                node.removeChildElement(fieldsXml);           
            }
            node.addChildElement(fields.cloneElement());
            node = node.getNextSiblingElement();
        }
        this.defs.mapping.setXml(fullMap);
    }

    /**
     * Indexes rows by their htmlElement text; if two rows share a name, the later row wins.
     */
    private Map getMapping(IXml mapping) {
        Map map = new HashMap();
        for (IXml node = mapping.getFirstChildElement();
            node != null; node =node.getNextSiblingElement()) {
            String htmlE = node.getText("htmlElement");
            map.put(htmlE, node);
        }
        return map;
    }

    /**
     * Walks the whole content tree and keeps the names of Leaf elements whose LeafCreatedUI flag
     * equals createdElements, defaulting the flag to false; containers are never counted.
     */
    private Set getElementNames(Container container, boolean createdElements) {
        Set elementNames = new HashSet();
        ContentTreeWalker w = new ContentTreeWalker(container);
        while (w.next() != null) {
            Element element = w.getCurrent();
            if (element instanceof Leaf) {
                boolean created = element.getBooleanProperty(CREATED_KEY, false);
                if (createdElements == created) {
                    elementNames.add(element.getName());
                }
            }
        }
        return elementNames;
    }

    
    /**
     * Collects names of XML nodes that have no child elements, preferring the _name_ attribute
     * over name.
     */
    private Set getHTMLNames(IXml contents, Set skipNames) {
        Set htmlNames = new HashSet();
      
        XmlTreeWalker walker = new XmlTreeWalker(contents);
        while (walker.hasNext()) {
            IXml node = walker.getNext();
            if (node.getFirstChildElement() == null) {
                String name = node.getAttribute("_name_");
                if ((name == null) || (name.length() == 0)) {
                    name = node.getAttribute("name");
                }
                
                if ((name != null) && (name.length() != 0)) {
                    // Skipped are created leaves, names starting with an underscore, names ending
                    // in _RequiredPrompt and names ending in lower-case label; for example
                    // "_hidden" and "cityLabel" are skipped but "citylabel" is too.
                    if (skipNames.contains(name)) {continue;}
                    
                    if (name.startsWith("_")) {continue;}
                    
                    if (name.endsWith("_RequiredPrompt")) {continue;}                    
                    
                    if (name.endsWith("label")) {continue;}
                    
                    htmlNames.add(name);
                }
            }
        }
        return htmlNames;
    }

	public void terminate() {
	}
	static class InputDefinitions {
		DynamicBuilderInputDefinition name;
		DynamicBuilderInputDefinition page;
		DynamicBuilderInputDefinition mapping;
	}
}
