/*
 * Resolves small path expressions against a request context, a model and a current tagged-data
 * node, and expands braced expressions inside strings. resolve either dispatches a quoted function
 * call (document, parameter, variable, serviceDefinition) or looks up elements on the current
 * node. processString calls resolve for each {…} segment and splices text results back in. The
 * setters must run first: parameter and variable need the model, plain paths need the node, and
 * serviceDefinition reads the context.
 */
package com.valvatia.common;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.DataDescription;
import com.valvatia.services.base.DataDescriptionFactory;
import com.valvatia.services.base.ITaggedData;
import com.valvatia.services.base.ServiceRequestContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;

import java.io.File;
import java.io.IOException;

public class XPathContext {
	private ServiceRequestContext context;
	private Model model;
	private ITaggedData node;
	
	public XPathContext() {
	}
	
	public ServiceRequestContext getContext() {
		return context;
	}

	public void setContext(ServiceRequestContext context) {
		this.context = context;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public ITaggedData getNode() {
		return node;
	}

	public void setNode(ITaggedData node) {
		this.node = node;
	}

	public XmlNode resolve(String path) throws IOException {
		int open = path.indexOf("(");	
		int close = path.indexOf(")");		
		// open > 0 requires a non-empty function name; an unknown name, or an argument too short
		// to hold text between its quotes, falls through to element lookup below.
		if (open > 0 && close > 0) {
			String func = path.substring(0, open);
			// the argument is quoted, so the quote characters are skipped
			if (open+2 < (close-1)) {
				// For document('a.xml'), open is 8 and close is 16, so substring(10, 15) yields
				// a.xml.
				String arg = path.substring((open+2), close-1);
				
				if (func.equals("document")) {
					return document(arg);
				}
				else if	(func.equals("parameter")) {
					return parameter(arg);
				}
				else if	(func.equals("variable")) {
					return variable(arg);
				}
				else if	(func.equals("serviceDefinition")) {
					return serviceDefinition(arg);
				}
			}	
		}
		
		// Only the first slash splits: "a/b/c" looks up element "a" and then asks it for the exact
		// element "b/c".
		int index = path.indexOf("/");
		if (index >= 0) {
			String itemName = path.substring(index + 1);
			TaggedData td = (node != null) ? node.getElement(path.substring(0, index)) : null;
			if (td != null) return td.getExactElement(itemName);
			return null;
		}
		
		if (node != null) { 
			return node.getExactElement(path);
		}
		return null;
	}
	
	private XmlNode document(String url) throws IOException {
		return getFromURL(url);
	}

	private XmlNode parameter(String name) throws IOException {
		Model model = getModel();
		if (model != null) {
			Parameter param = new Parameter(model);
			param.setName(name);
			param.setXPathContext(this);
			
			DataDescription dd = param.getDataDescription();
			String dataType = dd.getDataType();
			
			// XMLData parameters yield their first element child; any other type is wrapped as a
			// text node.
			if (dataType.equals("XMLData")) {
				return param.getData().getFirstElementChild();
			}
			else {
				String text = param.getData().getElementTextValue();	
				return new XmlText(text);
			}		
		}
		return null;
	}

	private XmlNode variable(String name) throws IOException {
		Model model = getModel();
		if (model == null) return null;	
	
		Variable variable = model.getVariable(name);
		if (variable == null) return null;	
	
		Object value = variable.getValue();
		if (value == null) return null;

		// An XMLData variable holds a node directly, so it is cast; other values are wrapped as
		// text.
		if (variable.getType().equals("XMLData")) {
			return (XmlNode) value;
		}
		else {
			return new XmlText(value.toString());
		}	
	}

	/**
	 * Builds a Struct description named by the uid, with Input and Output children filled from the
	 * context's descriptions, and returns it as tagged data.
	 */
	private XmlNode serviceDefinition(String uid) {
		ServiceRequestContext context = getContext();
		
		DataDescription dd = DataDescriptionFactory.createDataDescription();
		dd.setElementName(uid);
		dd.setTypeName("Struct");
		
		DataDescription input = DataDescriptionFactory.createDataDescription();
		input.setElementName("Input");
		input.setChildDataDescriptions(context.getInputDescriptions(uid));
		dd.addDataDescriptionChild(input);
		
		DataDescription output = DataDescriptionFactory.createDataDescription();
		output.setElementName("Output");
		output.setChildDataDescriptions(context.getOutputDescriptions(uid));
		dd.addDataDescriptionChild(output);
		
		return dd.getTaggedData();
	}

	private TaggedData getFromURL(String url) throws IOException {
		TaggedData taggedData = null;
	
		if (this.isAbsoluteURL(url)) {
			taggedData = new TaggedData();
			taggedData.setFromURL(url);
		}
		else {
			String htmlRoot = BSConfig.getProperty("server.htmlRoot");
			// A separator is added only when neither side supplies a slash, so "/srv/html" and
			// "a.xml" become "/srv/html" + separator + "a.xml".
			if (!htmlRoot.endsWith("/") && !url.startsWith("/")) {
				htmlRoot += File.separator;
			}
			String path = htmlRoot + url;
			taggedData = new TaggedData();
			taggedData.setDoc(path);
		}	
		return taggedData;
	}

	private boolean isAbsoluteURL(String url) {
		// "://" after at least one character marks a URL with a scheme; anything else is read
		// under the HTML root.
		if (url != null && url.indexOf("://") > 0) {
			return true;
		}
		return false;
	}

	public String processString(String sourceStr) {
		if(sourceStr == null) return "";
		int right = 0;
		int left = 0;
		String remainder = sourceStr;
		while( (left = remainder.indexOf("{")) >= 0) 
		{
			right = remainder.indexOf("}", left);
			// An unmatched brace stops expansion, returning the text built so far with the rest
			// left untouched.
			if(right < 0 || left > right || right >= remainder.length()) return sourceStr;
			String innards = remainder.substring(left+1, right);
			// sourceStr always ends with remainder, so this keeps only the text before the brace:
			// for "x{a}y" it becomes "x" and remainder becomes "y".
			sourceStr = sourceStr.substring(0, sourceStr.length() - remainder.length() + left);
			remainder = remainder.substring(right+1);
			try {
				XmlNode xn = resolve(innards);
				if (xn instanceof XmlText) {
					innards = ((XmlText) xn).getData();
				}	
			} catch(Exception e) {
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			}
			// A non-text result leaves the expression text itself; getData may also yield null,
			// which inserts nothing.
			if(innards != null)
				sourceStr += innards;
			sourceStr += remainder;
		}	
		return sourceStr;
	}

	/**
	 * Returns true only when there is no "${" and at least one "{", so strings using ${…} are not
	 * treated as path style.
	 */
	public boolean isXPathStyleString(String sourceString) {
		int index = sourceString.indexOf("${");
		if( index < 0) {
			index = sourceString.indexOf("{");
			if(index != -1) 
				return true;
		}	
		return false;
	}

}
