package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
This class is used to programatically add WebServiceEnable Builder calls to a WebApp.
 */
public class WebServiceEnable extends BaseBuilderAPI
{
   /**
    * This class defines the built-in input names and values for this WebServiceEnable builder.
    * 
    */
   public interface BuilderStaticValues
   {
	   /*
		* This is the BuilderDefinition id for the (our-instance) of this builder.
		*/
		String BuilderDefId = "com.valvatia.builders.webapp.WebServiceEnableBuilder";

		/**
		 * Prefix of webapp method names to be exposed as web services
		 * 
		 */
		String Name = "Name";

		/**
		 * Optional input denoting what the webapp should use as the WebService operation name.  If
		 * not set, then the WebApp property will be used as the name.
		 * 
		 */
		String MethodName = "MethodName";

		/**
		 * Name of the web service targetNamespace
		 * 
		 */
		String Namespace = "Namespace";

		/**
		 * Reset the namespace for each subsequent WebServiceEnable builder call. If not true, then
		 * additional calls to WebServiceEnable builder overwrites previous namespace
		 * 
		 */
		String ResetNamespace = "ResetNamespace";

		/**
		 * Value of the DummyDontAsk input. It has a getter and a setter, but
		 * initializeBuilderInputs sets no default for it.
		 */
		String DummyDontAsk = "DummyDontAsk";

		/**
		 * Denotes whether or not header elements need to be understood and acted upon by the web
		 * service.
		 * 
		 */
		String MustUnderstand = "MustUnderstand";

		/**
		 * header elements need to be understood and acted upon by the webservice.
		 * 
		 */
		String MUVAL_true = "true";

		/**
		 * The SOAP headers are optional to support.
		 * 
		 */
		String MUVAL_false = "false";

		/**
		 * ListView of SOAP headers that the client may send
		 * 
		 */
		String SOAPHeaders = "SOAPHeaders";

		/**
		 * Name of the soap header element variable
		 * 
		 */
		String SOAPHVAL_Name = "Name";

		/**
		 * Namespace of the header element
		 * 
		 */
		String SOAPHVAL_Namespace = "Namespace";

		/**
		 * Schema type, could be any valid SOAP type
		 * 
		 */
		String SOAPHVAL_Type = "Type";

		/**
		 * Use for the header element
		 * 
		 */
		String SOAPHVAL_Use = "Use";

		/**
		 * Is this header required from the client when returning a response.
		 * 
		 */
		String SOAPHVAL_Required = "Required";

		/**
		 * Include this header in the WSDL service definition as part of the private WebService
		 * operation
		 * 
		 */
		String SOAPHVAL_WSDL = "WSDL";

		/**
		 * These are the Use values for a SOAPHeaders row, and SOAPHVAL_Use takes one of these two
		 * strings.
		 */
		String SOAPHVAL_Use_literal = "literal";

		String SOAPHVAL_Use_encoded = "encoded";

		/**
		 * The Header is not required from the client but validation checks still may be done on the
		 * value for use in the application.
		 * 
		 */
		String SOAPHVAL_Required_false = "false";

		/**
		 * The SOAP Header is required from the client, otherwise a soap fault will be returned.
		 * 
		 */
		String SOAPHVAL_Required_true = "true";

		/**
		 * The Header is not part of the abstractWebservice operation contract and should be treated
		 * as private.
		 * 
		 */
		String SOAPHVAL_WSDL_false = "false";

		/**
		 * Add the Header to the abstractWebservice operation contract
		 * 
		 */
		String SOAPHVAL_WSDL_true = "true";

		/**
		 * ListView of actor elements that can be addressed for SOAP processing
		 * 
		 */
		String SOAPActors = "SOAPActors";

		/**
		 * uri of the actor element
		 * 
		 */
		String SOAPAVAL_actorURI = "actorURI";

		/**
		 * ListView of SOAP headers to be passed back from the webservice method to the client
		 * 
		 */
		String SOAPResponseHeaders = "SOAPResponseHeaders";

		/**
		 * Name of the SOAP header element
		 * 
		 */
		String SOAPRHVAL_Name = "Name";

		/**
		 * Namespace of the SOAP header element
		 * 
		 */
		String SOAPRHVAL_Namespace = "Namespace";

		/**
		 * Type for the SOAP header element.(e.g.: xsd:unsignedInt)
		 * 
		 */
		String SOAPRHVAL_Type = "Type";

		/**
		 * Use for the header element
		 * 
		 */
		String SOAPRHVAL_Use = "Use";

		/**
		 * Annotate the header as a literal format
		 * 
		 */
		String SOAPRHVAL_Use_literal = "literal";

		/**
		 * Annotate the header as encoded
		 * 
		 */
		String SOAPRHVAL_Use_encoded = "encoded";

		/**
		 * webservice operation message style.
		 * 
		 */
		String Style = "Style";

		/**
		 * The operation is marked with "rpc" style
		 * 
		 */
		String StyleVAL_rpc = "rpc";

		/**
		 * The operation is marked with "document" style
		 * 
		 */
		String StyleVAL_document = "document";

		/**
		 * Operation's encoding style
		 * 
		 */
		String EncodingStyle = "EncodingStyle";

		/**
		 * These are the EncodingStyle values. initializeBuilderInputs picks ESVAL_encoded,
		 * alongside the rpc Style default.
		 */
		String ESVAL_encoded = "encoded";

		String ESVAL_literal = "literal";

		/**
		 * If set to false, then the header will be set on the request and nothing else returned
		 * 
		 */
		String ContentLengthZero = "ContentLengthZero";

		/**
		 * ContentLengthZero values are held as strings rather than booleans. The default is
		 * CLZVAL_false.
		 */
		String CLZVAL_true = "true";

		String CLZVAL_false = "false";

   }

   /**
    * The builder id passed to the base class equals BuilderStaticValues.BuilderDefId, so keep the
    * two in step. No input is required, so an empty name list is passed.
    */
   public WebServiceEnable(BuilderCall parent, GenContext gc)
   {
    super(parent, gc, "com.valvatia.builders.webapp.WebServiceEnableBuilder");
    setRequiredInputNames(new String[]{});
   }


    /**
     * Prefix of webapp method names to be exposed as web services
     * 
     * @return String the Name input argument value for this builder
     */
	public String getName()
	{
		// Returns null when the Name input was never set, because no default is applied for it.
		return (builderInputs.getString("Name", null));
	}

    /**
     * Prefix of webapp method names to be exposed as web services
     * 
     * @param value the value with which to set the Name input argument value for this builder call
     */
	public void setName(String value)
	{
		setStringInput( "Name", value);
	}

    /**
     * Optional input denoting what the webapp should use as the WebService operation name.  If
     * not set, then the WebApp property will be used as the name.
     * 
     * @return String the MethodName input argument value for this builder
     */
	public String getMethodName()
	{
		return (builderInputs.getString("MethodName", null));
	}

    /**
     * Optional input denoting what the webapp should use as the WebService operation name.  If
     * not set, then the WebApp property will be used as the name.
     * 
     * @param value the value with which to set the MethodName input argument value for this builder call
     */
	public void setMethodName(String value)
	{
		setStringInput( "MethodName", value);
	}

    /**
     * Name of the web service targetNamespace
     * 
     * @return String the Namespace input argument value for this builder
     */
	public String getNamespace()
	{
		return (builderInputs.getString("Namespace", null));
	}

    /**
     * Name of the web service targetNamespace
     * 
     * @param value the value with which to set the Namespace input argument value for this builder call
     */
	public void setNamespace(String value)
	{
		setStringInput( "Namespace", value);
	}

    /**
     * @return String the DummyDontAsk input argument value for this builder
     */
	public String getDummyDontAsk()
	{
		// Returns null when unset, since initializeBuilderInputs leaves this input alone.
		return (builderInputs.getString("DummyDontAsk", null));
	}

    /**
     * @param value the value with which to set the DummyDontAsk input argument value for this builder call
     */
	public void setDummyDontAsk(String value)
	{
		setStringInput( "DummyDontAsk", value);
	}

    /**
     * Denotes whether or not header elements need to be understood and acted upon by the web
     * service.
     * 
     * @return String the MustUnderstand input argument value for this builder
     */
	public String getMustUnderstand()
	{
		// Held as the string "true" or "false" (the MUVAL_ values), not as a boolean.
		// initializeBuilderInputs sets "true".
		return (builderInputs.getString("MustUnderstand", null));
	}

    /**
     * Denotes whether or not header elements need to be understood and acted upon by the web
     * service.
     * 
     * @param value the value with which to set the MustUnderstand input argument value for this builder call
     */
	public void setMustUnderstand(String value)
	{
		setStringInput( "MustUnderstand", value);
	}

    /**
     * ListView of SOAP headers that the client may send
     * 
     * @return IXml the SOAPHeaders input argument value for this builder
     */
	public IXml getSOAPHeaders()
	{
		// Returns null when no SOAPHeaders list was given. SOAPActors and SOAPResponseHeaders
		// behave the same way.
		return (builderInputs.getXml("SOAPHeaders", null));
	}

    /**
     * ListView of SOAP headers that the client may send
     * 
     * @param value the value with which to set the SOAPHeaders input argument value for this builder call
     */
	public void setSOAPHeaders(IXml value)
	{
		setXmlInput( "SOAPHeaders", value);
	}

    /**
     * ListView of actor elements that can be addressed for SOAP processing
     * 
     * @return IXml the SOAPActors input argument value for this builder
     */
	public IXml getSOAPActors()
	{
		return (builderInputs.getXml("SOAPActors", null));
	}

    /**
     * ListView of actor elements that can be addressed for SOAP processing
     * 
     * @param value the value with which to set the SOAPActors input argument value for this builder call
     */
	public void setSOAPActors(IXml value)
	{
		setXmlInput( "SOAPActors", value);
	}

    /**
     * ListView of SOAP headers to be passed back from the webservice method to the client
     * 
     * @return IXml the SOAPResponseHeaders input argument value for this builder
     */
	public IXml getSOAPResponseHeaders()
	{
		return (builderInputs.getXml("SOAPResponseHeaders", null));
	}

    /**
     * ListView of SOAP headers to be passed back from the webservice method to the client
     * 
     * @param value the value with which to set the SOAPResponseHeaders input argument value for this builder call
     */
	public void setSOAPResponseHeaders(IXml value)
	{
		setXmlInput( "SOAPResponseHeaders", value);
	}

    /**
     * webservice operation message style.
     * 
     * @return String the Style input argument value for this builder
     */
	public String getStyle()
	{
		// Held as "rpc" or "document" (the StyleVAL_ values). Returns null until set or
		// initialized.
		return (builderInputs.getString("Style", null));
	}

    /**
     * webservice operation message style.
     * 
     * @param value the value with which to set the Style input argument value for this builder call
     */
	public void setStyle(String value)
	{
		setStringInput( "Style", value);
	}

    /**
     * Operation's encoding style
     * 
     * @return String the EncodingStyle input argument value for this builder
     */
	public String getEncodingStyle()
	{
		return (builderInputs.getString("EncodingStyle", null));
	}

    /**
     * Operation's encoding style
     * 
     * @param value the value with which to set the EncodingStyle input argument value for this builder call
     */
	public void setEncodingStyle(String value)
	{
		setStringInput( "EncodingStyle", value);
	}

    /**
     * If set to false, then the header will be set on the request and nothing else returned
     * 
     * @return String the ContentLengthZero input argument value for this builder
     */
	public String getContentLengthZero()
	{
		return (builderInputs.getString("ContentLengthZero", null));
	}

    /**
     * If set to false, then the header will be set on the request and nothing else returned
     * 
     * @param value the value with which to set the ContentLengthZero input argument value for this builder call
     */
	public void setContentLengthZero(String value)
	{
		setStringInput( "ContentLengthZero", value);
	}


    /**
     * Sets up any built-in input values that must be set for this builder (e.g.: default values for MustUnderstand, Style, etc.)
     */
    @Override
    public void initializeBuilderInputs() 
    {
		// These defaults are written as literal strings equal to MUVAL_true, StyleVAL_rpc,
		// ESVAL_encoded and CLZVAL_false. Changing a constant does not change these defaults.
		// Name, MethodName, Namespace, DummyDontAsk and the three header lists stay unset, so
		// their getters return null.
		setMustUnderstand("true");
		setStyle("rpc");
		setEncodingStyle("encoded");
		setContentLengthZero("false");
    }
}
