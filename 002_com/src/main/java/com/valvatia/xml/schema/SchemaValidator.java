package com.valvatia.xml.schema;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to validate an XML document against an defined Schema.
 * The xml document declares its schema with an xsi:schemaLocation attribute
 * on its root element.
 */
public class SchemaValidator {
    
    /**
     * Collects every parser message as text; error() reports any entry, so a document that only
     * produces warnings still fails isValid.
     */
    public class DEh extends DefaultHandler {
        
        Vector<String> errors = new Vector<String>(); // String objects
        
        public boolean error() {
            return !errors.isEmpty();
        }
        
        public Vector<String> getErrors() {
            return errors;
        }

        public void clearErrors() {
            errors.clear();
        }
        
        /**
         * Warnings go into the same list as errors and therefore count as validation failures.
         */
        public void warning(SAXParseException exception) throws SAXException {
        	String s=StringUtil.printf(Messages.getString("SchemaValidator.0"),exception.getMessage()); //$NON-NLS-1$
            errors.add(s);
            LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, s);
        }

        public void error(SAXParseException exception) throws SAXException {
        	String s=StringUtil.printf(Messages.getString("SchemaValidator.1"),exception.getMessage()); //$NON-NLS-1$
            errors.add(s);
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
        }

        public void fatalError(SAXParseException exception)
                throws SAXException {
        	String s=StringUtil.printf(Messages.getString("SchemaValidator.2"),exception.getMessage()); //$NON-NLS-1$
            errors.add(s);
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
            // Throwing stops the parse, so isValid ends with this SAXException instead of
            // returning false; the message is still kept in errors.
            throw new SAXException(s);
        }
    }

    /**
     * One handler and parser serve every call, so concurrent isValid calls on one instance would
     * mix their error lists.
     */
    private DEh handler = null;
    SAXParser _parser=null;

    /**
     * Constructor for SchemaValidator.
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public SchemaValidator() throws ParserConfigurationException,
            SAXException {
        
    	// bad practice to hardcode parser class!!
    	String XERCES="org.apache.xerces.jaxp.SAXParserFactoryImpl"; //$NON-NLS-1$
        SAXParserFactory factory = null;
        try {
        	// Any failure to load the fixed Xerces factory becomes an unchecked RuntimeException,
        	// not one of the declared exceptions.
        	factory = (SAXParserFactory)Class.forName(XERCES).newInstance();
        } catch (Exception e)
        {
        	String s=Messages.getString("SchemaValidator.3");
            LogEvent.writeLogEntry(Severity.ERROR,Component.ALL,s);
            throw new RuntimeException(s);
        }
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        // This Xerces feature, together with setValidating and namespace awareness, turns on
        // validation against the schema the document declares.
        factory.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
        // do not resolve external general entities of the validated documents
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        
        _parser = factory.newSAXParser();

        handler = new DEh();
    }

    /**
     * Parse the xml doc and perform a validation against the defined schema
     *
     * @param reader the XML document read in via a Reader
     * @return true if the XML doc is a valid doc
     * @throws SAXException
     * @throws IOException
     */
    public boolean isValid(Reader reader) throws SAXException, IOException {
        // Clear first so that errors and getErrors reflect only the document parsed by this call.
        handler.clearErrors();
        _parser.parse(new InputSource(reader),handler);
        if (handler.error()) {
            return false;
        }
        return true;
    }

    /**
     * Parse the XML and perform a validation against the defined schema
     *
     * @param xml an XML document represented in IXml format
     * @return true if the XML doc is a valid doc
     * @throws SAXException
     * @throws IOException
     */
    public boolean isValid(IXml xml) throws SAXException, IOException {
        Reader reader = new StringReader(xml.toString());
        return isValid(reader);
    }

    /**
     * Get all errors from the parsing of the XML doc
     *
     * @return the errors collection
     */
    public Iterator<String> getErrors() {
        // Iterates over the handler's own list, which the next isValid call clears.
        return handler.getErrors().iterator();
    }
}
