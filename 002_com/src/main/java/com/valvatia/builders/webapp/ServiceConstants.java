package com.valvatia.builders.webapp;

/**
 *  Constants used by the builders handling the Service design.
 */
public interface ServiceConstants {

  //public service constants
  public static final String INPUTS_SUFFIX = "Inputs",
			     RESULTS_SUFFIX = "Results",
			     RESULTSROW_SUFFIX = "RowData",
			     PUBLIC_SERVICE = "Public Service",
			     TYPE_PROPERTY_KEY = "Type",
			     TYPE_PROPERTY_VALUE = "Service Definition",
			     SRV_CONSUMER_TYPE = "Service Consumer",
			     MAINTAIN_STATE = "Maintain State",
			     PROVIDER_MODEL = "Provider Model",
			     CONTEXT_VARIABLES = "Context Variables",
			     GENERATE_WSDL = "Generate WSDL",
			     PAGED_DATARESOURCE = "PagedDataResource",
			     WEBAPP_METADATA_PROPERTY_KEY = "valvatia.ServiceMetadata";		
}
