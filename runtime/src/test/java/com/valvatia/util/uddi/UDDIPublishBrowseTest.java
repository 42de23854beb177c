/*
 * Publishes a WSDL document through UDDIPublish to a registry that UDDIRegistry sets up. It then
 * finds the document again with UDDIBrowse, going from category to tModel, to business, to service
 * and to binding. The WSDL is written to a temporary file, and that file's URL is passed in and
 * expected back. Each lookup feeds the key it returns into the next one, so a failure early in the
 * chain breaks every later assertion.
 */
package com.valvatia.util.uddi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.XmlUtil;

import standin.uddi.UDDIRegistry;

/** Publishing a WSDL document to a registry, then finding it again by browsing. */
public class UDDIPublishBrowseTest {

    /**
     * One service with one SOAP port; the port's address is what the binding template is expected
     * to report as its access point.
     */
    private static final String WSDL = "<definitions name='Quote' targetNamespace='urn:quote' xmlns='http://schemas.xmlsoap.org/wsdl/'"
            + " xmlns:tns='urn:quote' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'>"
            + "<message name='in'/><portType name='QuotePort'><operation name='get'><input message='tns:in'/></operation></portType>"
            + "<binding name='QuoteBinding' type='tns:QuotePort'><soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='get'><soap:operation soapAction='get'/><input><soap:body use='literal'/></input></operation></binding>"
            + "<service name='QuoteService'><port name='QuotePort' binding='tns:QuoteBinding'>"
            + "<soap:address location='http://quotes.test/ws/quote'/></port></service></definitions>";

    @Test
    public void publishedServiceIsFoundThroughItsWsdlTModel() throws Exception {
        System.setProperty("valvatia.rootDirectory", new File("src/main/webapp/WEB-INF").getAbsolutePath());
        // publishWSDL is given the same publisher credentials, and the business key returned here
        // must come back from the tModel lookup.
        String businessKey = UDDIRegistry.get("registry.test").addPublisher("pub", "secret").addBusiness("Acme Trading", "traders", null);
        File wsdl = File.createTempFile("quote", ".wsdl");
        // The file is removed when the JVM exits, not at the end of the test.
        wsdl.deleteOnExit();
        Files.write(wsdl.toPath(), WSDL.getBytes("UTF-8"));
        // The string toURI().toURL() gives is the exact value compared against the tModel and the
        // binding.
        String wsdlURL = wsdl.toURI().toURL().toString();

        // The category value 86 is the one browsing searches for, and "quotes" is the description
        // getServiceDescription must return.
        String serviceKey = new UDDIPublish().publishWSDL("pub", "secret", "acme", "",
                XmlUtil.parseXml("<categories><category><name>UNSPSC (Version 3.1)</name><value>86</value></category></categories>"), "Quote interface", "quotes",
                "http://registry.test/inquire (test registry)", "https://registry.test/publish", wsdlURL);

        // Browsing uses the inquiry address that the publish call was given.
        UDDIBrowse browse = new UDDIBrowse("http://registry.test/inquire");
        Vector category = new Vector();
        // Pairs the UNSPSC category tModel key with the value 86 set at publishing.
        category.add(new SimpleNameValuePair(UDDIBrowse.CAT_UNSPSC_31_TMODEL_KEY, "86"));
        IXml tModels = browse.getWsdlSpecTModelsForCategories(category);
        assertEquals("Quote interface", tModels.getText("tModelInfo/name"));
        // This key drives three later lookups: the WSDL URL, the businesses and the binding's
        // overview document.
        String tModelKey = tModels.getText("tModelInfo/tModelKey");
        assertEquals(wsdlURL, browse.getWsdlURL(tModelKey));
        assertEquals(businessKey, browse.getBusinessesForTModel(tModelKey).getText("businessInfo/businessKey"));
        IXml services = browse.getServicesForBusiness(businessKey);
        assertEquals(serviceKey, services.getText("serviceInfo/serviceKey"));
        assertEquals("QuoteService", services.getText("serviceInfo/name"));
        assertEquals("quotes", browse.getServiceDescription(serviceKey));
        IXml bindings = browse.getBindingTemplatesForService(serviceKey);
        // The port address from the WSDL is expected as the access point.
        assertEquals("http://quotes.test/ws/quote", bindings.getText("bindingTemplate/accessPoint/text"));
        assertEquals(wsdlURL, bindings.getText("bindingTemplate/tModelInstanceDetails/tModelInstanceInfo/instanceDetails/overviewDoc"));
    }
}
