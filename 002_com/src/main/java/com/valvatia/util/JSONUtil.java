package com.valvatia.util;

import com.valvatia.xml.core.IXmlWalker;
import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.xml.XMLToJSONTransformer;
import com.ibm.json.xml.internal.JSONSAXHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * JSON utility API
 *
 */
public class JSONUtil {
    public static IXml json2Xml(String json, JSON2XMLHandler handler)
    {
        Reader reader = new StringReader(json);
        return json2Xml(reader, handler);
    }

    public static IXml json2Xml(String json)
    {
        Reader reader = new StringReader(json);
        return json2Xml(reader);
    }

    public static IXml json2Xml(Reader reader)
    {
        return json2Xml(reader, new JSON2XMLHandlerImpl());
    }

    /**
     * beginDocument runs before parsing. endDocument runs only after a successful parse. Any
     * Throwable, including Errors, is rethrown as WrappedException.
     */
    public static IXml json2Xml(Reader reader, JSON2XMLHandler handler)
    {
        IXml results = handler.beginDocument();
        try {
            Object obj = JSON.parse(reader);
            processObject(handler, results, null, obj);
        }
        catch (Throwable ex) {
            throw new WrappedException(ex);
        }
        //
        // Let the handler finish off the document
        //
        handler.endDocument(results);
        return results;
    }

    /**
     * Parses the whole input only to test it. Any Throwable counts as invalid.
     */
    public static boolean isValid(String json)
    {
        try {
            JSON.parse(json);
            return true;
        }
        catch (Throwable ex)
        {
        }
        return false;
    }

    public static boolean isValid(Reader reader)
    {
        try {
            JSON.parse(reader);
            return true;
        }
        catch (Throwable ex)
        {
        }
        return false;
    }

    /**
     * Keys are made XML-safe before use. Objects with an empty key add no element, so the
     * top-level object's fields land directly under the root.
     */
    private static void processObject(JSON2XMLHandler handler,
                                     IXml results,
                                     String key,
                                     Object object)
    {
        key = StringUtil.getSafeXMLName(key);
        if (object instanceof JSONObject) {
            if (!StringUtil.isEmpty(key)) {
                results = handler.beginElement(results, key);
            }
            JSONObject jsonObject = (JSONObject)object;
            Set set = jsonObject.entrySet();
            for (Iterator iterator = set.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                processObject(handler, results, (String)entry.getKey(), entry.getValue());
            }
            if (!StringUtil.isEmpty(key)) {
                handler.endElement(results);
            }
        }  else if (object instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray)object;
            Iterator items = jsonArray.iterator();

            handler.beginArray(results);
            while (items.hasNext()) {
                Object item = items.next();
                processObject(handler, results, key, item);
            }
            handler.endArray(results);
        } else {
            // A JSON null becomes an element with empty text. Numbers and booleans use their
            // toString form.
            if (object == null) {
                object = "";
            }
            results = handler.beginElement(results, key);
            handler.beginData(results, object.toString());
            handler.endData(results);
            handler.endElement(results);
        }
    }

    private static String xml2JSON(String xml, boolean verbose) {
    	try {
    		// The string is encoded as UTF-8 bytes for the stream-based transformer.
    		return xml2JSON(new ByteArrayInputStream(xml.getBytes("UTF-8")), verbose);
    	} catch (UnsupportedEncodingException uee) {
    		// Should never happen - UTF-8 should always be present
    		throw new WrappedException(uee);
    	}
    }

    public static String xml2JSON(InputStream xml, boolean verbose) {
    	String retval = null;
    	try {
        	retval = XMLToJSONTransformer.transform(xml, verbose);
        }
        catch (Exception ex) {
        	throw new WrappedException(ex);
        }
    	return retval;
    }

    public static void xml2JSON(InputStream xml, OutputStream jsonOutput, boolean verbose) {
        try {
            XMLToJSONTransformer.transform(xml, jsonOutput, verbose);
        }
        catch (Exception ex) {
            throw new WrappedException(ex);
        }
    }

    public static String xml2JSON(IXml xml, boolean verbose) {
    	IXmlWalker wk = new IXmlWalker();
    	return xml2JSON(xml, wk, verbose);
    }

    public static String xml2JSON(IXml xml, IXmlWalker wk, boolean verbose) {
    	String retval = null;
        try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	    JSONSAXHandler h = new JSONSAXHandler(baos, verbose);
        	wk.setContentHandler(h);
        	wk.walk(xml);
        	// Must run before baos is read so that what the handler still holds is included. The
        	// bytes are then decoded as UTF-8.
        	h.flushBuffer();
        	retval = baos.toString("UTF-8");
        } catch (IOException ioe) {
       		ioe.printStackTrace();
           	// JSON conversion failed, try the regular string conversion
           	String xmlstr = xml.toString();
          	retval = xml2JSON(xmlstr, verbose);
        }
    	return retval;
    }

    public static String escapeJSON(String value) {
        StringBuffer buffer = new StringBuffer();
        int length = value != null? value.length(): 0;
        for (int i = 0; i < length; ++i) {
            char c = value.charAt(i);
            switch (c) {
                // quotation mark (0x22)
                case '"':
                    buffer.append("\\\"");
                    break;

                // reverse solidus (0x5c)
                case '\\':
                    buffer.append("\\\\");
                    break;

                // solidus (0x2f)
                case '/':
                    buffer.append("\\/");
                    break;

                // backspace (0x08)
                case '\b':
                    buffer.append("\\b");
                    break;

                // form feed (0x0c)
                case '\f':
                    buffer.append("\\f");
                    break;

                // newline (0x0a)
                case '\n':
                    buffer.append("\\n");
                    break;

                // carriage return (0x0d)
                case '\r':
                    buffer.append("\\r");
                    break;

                // horizontal tab (0x09)
                case '\t':
                    buffer.append("\\t");
                    break;

                // other characters
                case '\0':
                    buffer.append("\\u0000");
                    break;
                default:
                    if (c < ' ' || c > '~') {
                        // four-digit hex escape for non-printable or non-ASCII characters
                        buffer.append("\\u");
                        StringBuffer temp = new StringBuffer(Integer.toHexString(c));
                        // Pads the hex digits to four, as in "1f" to "001f".
                        while (temp.length() < 4) {
                            temp.insert(0, '0');
                        }
                        buffer.append(temp.toString());
                    }
                    else {
                        buffer.append(c);
                    }
                    break;
            }
        }
        return buffer.toString();
    }

}
