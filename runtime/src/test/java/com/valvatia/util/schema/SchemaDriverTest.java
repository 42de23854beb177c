package com.valvatia.util.schema;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The schema Driver reads an XSD with its default SAX parser; elements of built-in and prefixed types resolve. */
public class SchemaDriverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void driverResolvesBuiltInAndNamedTypes() throws Exception {
        File xsd = folder.newFile("po.xsd");
        FileWriter w = new FileWriter(xsd);
        w.write("<xsd:schema xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\" xmlns:po=\"urn:po\">"
            + "<xsd:element name=\"order\" type=\"po:OrderType\"/>"
            + "<xsd:complexType name=\"OrderType\"><xsd:element name=\"qty\" type=\"xsd:int\"/></xsd:complexType>"
            + "<xsd:element name=\"comment\" type=\"xsd:string\"/></xsd:schema>");
        w.close();
        Driver driver = new Driver();
        driver.treeBuilder.setMapping(UberMapping.getMapping());
        driver.buildTree(Driver.createParser(), Driver.fileInputSource(xsd.getPath()));
        Schema schema = driver.getSchema();
        assertEquals("OrderType", schema.getElement("order").type().getTypeName());
        assertEquals("string", schema.getElement("comment").type().getTypeName());
        assertEquals("string", schema.getElement("qty").type().getTypeName());
    }
}
