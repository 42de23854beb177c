/*
 * Turns XML text into an IXml and then into a JDOM Element through XmlUtil, with
 * valvatia.rootDirectory set to the project's WEB-INF first. It checks that both objects keep the
 * attribute and child text and print back as the same text.
 */
package com.valvatia.xml.core;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/** An XML element turned into the registered objects and back to text through WEB-INF/config/ObjectRepresentations.xml. */
public class ObjectRepresentationsTest {

    @Test
    public void xmlElementBecomesIXmlAndJdomAndText() throws Exception {
        System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
        String text = "<order id=\"7\"><item>pen</item></order>";
        IXml xml = (IXml) XmlUtil.parseXml(text, "com.valvatia.util.IXml");
        assertEquals("pen", xml.getText("item"));
        assertEquals(text, XmlUtil.toString(xml).trim());

        org.jdom.Element order = (org.jdom.Element) XmlUtil.createObject(xml, "org.jdom.Element");
        assertEquals("7", order.getAttributeValue("id"));
        assertEquals("pen", order.getChildText("item"));
        // detach takes the JDOM element out of its document, so only the element itself is
        // printed.
        assertEquals(text, XmlUtil.toString(order.detach()).trim());
    }
}
