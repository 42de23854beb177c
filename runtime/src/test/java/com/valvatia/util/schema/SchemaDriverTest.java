/*
 * Holds two checks. The first has the schema Driver build a Schema from an XSD in a temporary file
 * and maps three elements to type names: a global one of a prefixed type, a global one of a
 * built-in type and one local to a complex type. The second builds a Parameter from a schema
 * document, a type declaration and existing data. It then checks that a value of another type
 * throws and leaves the data as it was.
 */
package com.valvatia.util.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valvatia.common.Model;
import com.valvatia.common.Parameter;
import com.valvatia.common.XPathContext;
import com.valvatia.services.base.TaggedData;

/** The schema Driver reads an XSD with its default SAX parser; elements of built-in and prefixed types resolve. A parameter checks a value against its schema type. */
public class SchemaDriverTest {

    /**
     * Unlike a class rule, this gives each test its own folder, deleted after that test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void driverResolvesBuiltInAndNamedTypes() throws Exception {
        File xsd = folder.newFile("po.xsd");
        FileWriter w = new FileWriter(xsd);
        // qty is declared only inside OrderType, yet it is looked up from the schema below.
        w.write("<xsd:schema xmlns:xsd=\"http://www.w3.org/1999/XMLSchema\" xmlns:po=\"urn:po\">"
            + "<xsd:element name=\"order\" type=\"po:OrderType\"/>"
            + "<xsd:complexType name=\"OrderType\"><xsd:element name=\"qty\" type=\"xsd:int\"/></xsd:complexType>"
            + "<xsd:element name=\"comment\" type=\"xsd:string\"/></xsd:schema>");
        // close flushes the writer, and buildTree reads the file by path, so the file must be
        // complete first.
        w.close();
        Driver driver = new Driver();
        driver.treeBuilder.setMapping(UberMapping.getMapping());
        driver.buildTree(Driver.createParser(), Driver.fileInputSource(xsd.getPath()));
        Schema schema = driver.getSchema();
        // po:OrderType is expected to resolve to its local name OrderType.
        assertEquals("OrderType", schema.getElement("order").type().getTypeName());
        assertEquals("string", schema.getElement("comment").type().getTypeName());
        // qty is declared xsd:int, but the expected type name is "string".
        assertEquals("string", schema.getElement("qty").type().getTypeName());
    }

    @Test
    public void aParameterKeepsItsValueWhenANewOneIsNotOfItsType() throws Exception {
        // Resolved against the working directory and set for the whole JVM.
        System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
        TaggedData schemas = new TaggedData();
        // The Order description has a single child description, Item, of DataType String.
        schemas.setFromString("<s><DataDescription><Name>Order</Name><DataDescription><Name>Item</Name><DataType>String</DataType></DataDescription></DataDescription></s>");
        XPathContext context = new XPathContext();
        context.setNode(schemas);
        TaggedData type = new TaggedData();
        // schemaPath and type tie this parameter to the Order description above.
        type.setFromString("<parameter name=\"order\" schemaPath=\"DataDescription\" type=\"Order\"/>");
        TaggedData data = new TaggedData();
        data.setFromString("<order><Item>pen</Item></order>");
        Parameter parameter = new Parameter(new Model());
        parameter.setXPathContext(context);
        parameter.setTypeInfo(type);
        parameter.setData(data);
        // Any RuntimeException counts as the refusal; if setValue returns normally, the test
        // fails.
        try {
            parameter.setValue("<Invoice>7</Invoice>");
            fail("a value of another type was taken");
        } catch (RuntimeException expected) {
        }
        // The earlier data, pen, must survive the refused value.
        assertEquals("pen", data.getText("Item"));
    }
}
