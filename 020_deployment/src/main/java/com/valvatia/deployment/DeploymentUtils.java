/*
 * Reads and writes web.xml documents with JDOM for the deployment tasks. getWebXml parses a file
 * into a Document and wraps any failure in WrappedException. writeWebXml serializes a Document
 * back over a file as UTF-8.
 */
package com.valvatia.deployment;

import com.valvatia.util.WrappedException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class DeploymentUtils {


    public static Document getWebXml(String webXmlFile) {
        Document xmlDoc = null;
        FileInputStream fis = null;
        try {
            // get xml file and parse it
            SAXBuilder builder = new SAXBuilder();
            // Turns off loading of the DTD named in the DOCTYPE, so parsing does not fetch it from
            // the network or from disk.
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            fis = new FileInputStream(webXmlFile);
            xmlDoc = builder.build(fis);
        } catch (Throwable ex) {
            throw new WrappedException(ex);
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return xmlDoc;
    }

    public static void writeWebXml(String webXmlFile, Document webXmlDoc)
        throws IOException {
        XMLOutputter outputter = null;
        Writer writer = null;
        try {
            // get an outputter for formatting the output
            outputter = new XMLOutputter("  ", true);

            // write the xml file
            writer = new OutputStreamWriter(new FileOutputStream(webXmlFile), "UTF-8");
            outputter.output(webXmlDoc, writer);
        } finally {
            // Closing the writer also closes the file stream; write errors propagate to the
            // caller.
            if (writer != null)
                writer.close();
        }
    }
}
