/*
 * Holds the XML namespace URIs used to build and read supply-chain messages, both as plain strings
 * and as JDOM Namespace objects, plus four dotted key strings. Every Namespace repeats its URI
 * literal instead of reusing the matching String constant, so a URI change must be made in both
 * places.
 */
package com.valvatia.wsi;

import org.jdom.Namespace;

/**
* This class contains constants for namespaces and common strings.
*
 */

public class Constants
{
    // namespace URIs
    public static final String WAREHOUSE_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/Warehouse.xsd";
    /**
     * Unlike the other strings here, this URI ends in .wsdl, not .xsd; it is the same URI that
     * warehouseReplyNS wraps below.
     */
    public static final String WAREHOUSE_WSDL_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/Warehouse.wsdl";
    public static final String PO_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-10/ManufacturerPO.xsd";
    public static final String SHIPNOTICE_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-10/ManufacturerSN.xsd";
    /**
     * This is the only URI in the group without a schema file suffix.
     */
    public static final String CALLBACK_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-10/Manufacturer/CallBack";
    
    public static final String LOGGER_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/LoggingFacility.xsd";
    public static final String RETAIL_ORDER_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/RetailOrder.xsd";
    public static final String CONFIG_NS_STR =
        "http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/Configuration.xsd";
    
    // namespaces
    public static Namespace NS_CALLBACK = 
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-10/Manufacturer/CallBack");
    /**
     * This one wraps the warehouse WSDL URI, not the warehouse XSD URI that NS_WAREHOUSE_XSD uses.
     */
    public static Namespace warehouseReplyNS =
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/Warehouse.wsdl");
    public static Namespace NS_PO_XSD =
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-10/ManufacturerPO.xsd");   
    public static Namespace NS_WAREHOUSE_XSD = 
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/Warehouse.xsd");
    
    /**
     * This is the standard XML Schema instance namespace, used for attributes such as xsi:type.
     */
    public static Namespace NS_XSI =
       Namespace.getNamespace("http://www.w3.org/2001/XMLSchema-instance");

    public static Namespace NS_SHIPNOTICE_XSD =
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-10/ManufacturerSN.xsd");
    
    public static Namespace NS_LOG_XSD =
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/LoggingFacility.xsd");
    public static Namespace NS_RETAIL_ORDER_XSD =
       Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/RetailOrder.xsd");
    public static Namespace NS_CONFIG_XSD =
        Namespace.getNamespace("http://www.ws-i.org/SampleApplications/SupplyChainManagement/2002-08/Configuration.xsd");

    /**
     * These four keys share the com.valvatia.wsi prefix and each ends in .debug, one each for
     * config, warehouse, retailer and logger.
     */
    public static final String CONFIG_DEBUG = "com.valvatia.wsi.config.debug";
    public static final String WAREHOUSE_DEBUG = "com.valvatia.wsi.warehouse.debug";
    public static final String RETAILER_DEBUG = "com.valvatia.wsi.retailer.debug";
    public static final String LOGGER_DEBUG = "com.valvatia.wsi.logger.debug";
        
}
