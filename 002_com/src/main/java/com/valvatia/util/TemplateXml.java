/*
 * Holds an XML template as a JDOM document that subclasses load, edit through protected helpers,
 * and turn back into text or a file. readTemplateDocument parses the file without validation and
 * fills doc and root. The no-argument constructor leaves both fields null, so helpers that fall
 * back to root need a document read first. New elements take the parent's namespace, and write
 * hands the text from toString to the inherited writeSource with the same UTF-8 encoding.
 */
package com.valvatia.util;

import com.valvatia.webapp.engine.SourceWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TemplateXml extends SourceWriter {

	private String ENCODING = "UTF-8";

	protected Document doc = null;
	protected Element root = null;
	/**
	 * One empty stream serves every entity the resolver returns; since it holds no bytes, each
	 * read ends at once.
	 */
	private InputStream emptyInputStream = new ByteArrayInputStream(new byte[0]);
	
    public TemplateXml(String templateName) {
        File templateFile = new File(templateName);
		readTemplateDocument(templateFile);
    }
    
    public TemplateXml() {
    }

	/**
	 * Parse and I/O errors are both rethrown unchecked as WrappedException, so a bad template
	 * fails in the constructor.
	 */
	protected void readTemplateDocument(File templateFile) {
		try {
			SAXBuilder builder = new SAXBuilder(false);
			// resolve every external entity to empty input
			builder.setEntityResolver(new NoOpEntityResolver());
			doc = builder.build(templateFile);
			
            root = doc.getRootElement();
		} catch (JDOMException e) {
			throw new WrappedException(e);
		}
		catch (IOException e) {
			throw new WrappedException(e);
		}
	}
	

    public void write(File outputFile) throws IOException {
        String data = toString();
		writeSource(outputFile, data, false, ENCODING);
    }
    
    protected Element getElement(Element root, String elementName, String attrName, String attrValue){
        if (root == null) {
            root = this.root;
        }
		// Only direct children with this name, in the parent's namespace, are searched, so no tag
		// name is passed on.
		List targets = root.getChildren(elementName, root.getNamespace());
		return getElement(targets, null, attrName, attrValue);
    }
    
	protected Element getElement(List targets, String attrName, String attrValue){
		return getElement(targets, null, attrName, attrValue);
	}

	/**
	 * Returns the first target whose attrName attribute equals attrValue, or the first lacking
	 * that attribute when attrValue is null. For example, with attrValue "a" over <f name="b"/>
	 * and <f name="a"/>, it returns the second. A non-null tagName skips targets with other names.
	 */
	protected Element getElement(List targets, String tagName, String attrName, String attrValue){
		if (targets == null) {
			return null;
		}
		Iterator iter = targets.iterator();
		while (iter.hasNext()){
			Element target = (Element) iter.next();
			if (tagName != null && !tagName.equals(target.getName())) {
				continue;
			}
			String name = target.getAttributeValue(attrName);
			if (name == null && attrValue == null) {
				return target;
			}
			if (attrValue != null && attrValue.equals(name)) {
				return target;
			}
		}
		return null;
	}
    
    protected Element getElement(Element root, String elementName){
        if (root == null) {
            root = this.root;
        }
        return root.getChild(elementName, root.getNamespace());
    }
    
    protected String getElementText(Element root, String elementName){
        String text = null;
        if (root == null) {
            root = this.root;
        }
        Element element = root.getChild(elementName, root.getNamespace());
        if (element != null) {
            text = element.getText();
        }
        return text;
    }
    
	/**
	 * Reuses the first existing child of that name, so repeated calls add no duplicates; a null
	 * text keeps the current text.
	 */
	protected Element updateElementWithText(Element parent, String elementName, String text){
		Element newElement = getElement(parent, elementName);
		if (newElement == null){
			newElement = new Element(elementName, parent.getNamespace());
			parent.addContent(newElement);
		}
		if (text != null){
			newElement.setText(text);
		}
		return newElement;
	}
    
    /**
     * Always appends a new child, even when one of that name already exists.
     */
    protected Element addElementWithText(Element parent, String elementName, String text){
		Element newElement = new Element(elementName, parent.getNamespace());
		if (text != null){
			newElement.addContent(text);
		}
		parent.addContent(newElement);
		return newElement;
	}
    
    protected Element addElement(Element parent, String name) {
    	Element editor = new Element(name, parent.getNamespace());
    	parent.addContent(editor);
    	return editor;
    }
    
    
    
    protected Element addElementWithAttribute(Element parent, String elementName, String attributeName, String attributeValue){
		Element newElement = new Element(elementName, parent.getNamespace());
		newElement.setAttribute(attributeName, attributeValue);
		parent.addContent(newElement);
		return newElement;
	}
    
	/**
	 * Output is indented by two spaces with trimmed text, and any carriage return becomes a space;
	 * failures are rethrown as WrappedException.
	 */
	public String toString() {
		Writer writer = null;
		try{
			XMLOutputter outputter = new XMLOutputter("  ", true, ENCODING);
			outputter.setTextTrim(true);
			writer = new StringWriter();
			outputter.output(doc, writer);
			writer.flush();
			writer.close();
		}
		catch(Exception ex){
            throw new WrappedException(ex);
		}
		String data = writer.toString();
		return data.replace('\r', ' ');
    }
    
 
   protected class NoOpEntityResolver implements EntityResolver {
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(emptyInputStream);
        }
   }
 
}
