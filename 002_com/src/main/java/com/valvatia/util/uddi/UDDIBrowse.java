/*
 * Queries a UDDI registry through a UDDIProxy and turns the results into IXml documents by
 * building XML text and parsing it with XmlUtil.parseXml. The constructor points the proxy at an
 * inquiry URL and builds one FindQualifiers holding "sortByNameAsc"; every find call passes that
 * qualifier and the current _retrieveLimit. Public methods call a private fetcher that returns a
 * Vector of registry objects, then a private serializer that escapes names and descriptions. The
 * _tModelBag field links calls: a tModel business lookup sets it, name and category lookups clear
 * it, and getServicesForBusiness passes whatever is left to find_service, so call order changes
 * the service results. On failure, business, service and binding lookups throw RuntimeException
 * with the message, while the wsdlSpec tModel searches print the error and return null.
 */
package com.valvatia.util.uddi;

import com.valvatia.util.BSUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.SimpleNameValuePair;
import com.ibm.uddi.UDDIException;
import com.ibm.uddi.datatype.binding.AccessPoint;
import com.ibm.uddi.datatype.binding.BindingTemplate;
import com.ibm.uddi.datatype.binding.BindingTemplates;
import com.ibm.uddi.datatype.binding.InstanceDetails;
import com.ibm.uddi.datatype.binding.TModelInstanceDetails;
import com.ibm.uddi.datatype.binding.TModelInstanceInfo;
import com.ibm.uddi.datatype.service.BusinessService;
import com.ibm.uddi.datatype.tmodel.TModel;
import com.ibm.uddi.response.BusinessInfo;
import com.ibm.uddi.response.BusinessInfos;
import com.ibm.uddi.response.BusinessList;
import com.ibm.uddi.response.ServiceDetail;
import com.ibm.uddi.response.ServiceInfo;
import com.ibm.uddi.response.ServiceInfos;
import com.ibm.uddi.response.ServiceList;
import com.ibm.uddi.response.TModelDetail;
import com.ibm.uddi.response.TModelInfo;
import com.ibm.uddi.response.TModelInfos;
import com.ibm.uddi.response.TModelList;
import com.ibm.uddi.util.CategoryBag;
import com.ibm.uddi.util.FindQualifier;
import com.ibm.uddi.util.FindQualifiers;
import com.ibm.uddi.util.IdentifierBag;
import com.ibm.uddi.util.KeyedReference;
import com.ibm.uddi.util.TModelBag;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Retieves entries from a UDDI registry <p>
 *
 */
public class UDDIBrowse {

	/**
     * The URL for the Microsoft UDDI Registry, test version
     */
	public final static String MICROSOFT_TEST_REGISTRY = "http://test.uddi.microsoft.com/inquire";

	/**
     * The URL for the Microsoft UDDI Registry
     */
	public final static String MICROSOFT_PROD_REGISTRY = "http://uddi.microsoft.com/inquire";

	/**
		 * The publish URL for the Microsoft UDDI Registry, test version
     */
	public final static String MICROSOFT_TEST_REGISTRY_PUBLISH = "http://test.uddi.microsoft.com/publish";

	/**
                * The URL for the XMethods UDDI Registry
     */
	public final static String XMETHODS_REGISTRY = "http://services.xmethods.net/glue/inquire/uddi";

	/**
     * ID for the Dun & Bradstreet id (mercantile identification number).
     */

    public final static String ID_DUN_AND_BRADSTREET_TMODEL_KEY = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";

	/**
     * ID for the types taxonomy (used to indicate WSDL spec conformance).
     */

    public final static String TYPES_TMODEL_KEY = "UUID:C1ACF26D-9672-4404-9D70-39B756E62AB4";
	
	/**
     * ID for the North American Industry Classification System
     */

	public final static String CAT_NAICS_1997_TMODEL_KEY = "UUID:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";

	/**
     * ID for the United Nations Standard Products and Services Code
     */

	public final static String CAT_UNSPSC_31_TMODEL_KEY = "UUID:DB77450D-9FA8-45D4-A7BC-04411D14E384";

	/**
     * ID for the United Nations Standard Products and Services Code
     */

	public final static String CAT_UNSPSC_73_TMODEL_KEY = "UUID:CD153257-086A-4237-B336-6BDCBDCC6634";

	/**
     * ID for the geographic taxonomy
     */

	public final static String CAT_ISO_CH_3166_TMODEL_KEY = "UUID:4E49A8D6-D5A2-4FC2-93A0-0411D8D19E88";

	/**
     * ID for the general keywords category
     */

	public final static String CAT_GENERAL_KEYWORDS_TMODEL_KEY = "UUID:A035A07C-F362-44dd-8F95-E2B134BF43B4";

	/**
     * ID for the UBR Operators
     */

	public final static String OPERATORS_TMODEL_KEY = "UUID:327A56F0-3299-4461-BC23-5CD513E95C55";

	/**
     * ID for the Dun and Bradstreet
     */
	public final static String D_U_N_S_TMODEL_KEY = "UUID:8609C81E-EE1F-4D5A-B202-3EB13AD01823";

	/**
     * ID for the Thomas Register
     */

	public final static String THOMAS_REGISTER_TMODEL_KEY = "UUID:B1B1BAF5-2329-43E6-AE13-BA8E97195039";

	/**
	 * UDDI_ORG_TYPES is the key name and WSDLSPEC the key value of the reference added to wsdlSpec
	 * searches; UDDI_ORG_TYPES_UUID matches TYPES_TMODEL_KEY apart from the case of its "uuid:"
	 * prefix, and hasWsdlSpec compares it ignoring case.
	 */
	static final String UDDI_ORG_TYPES = "uddi-org:types";
    static final String UDDI_ORG_TYPES_UUID = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";
    static final String WSDLSPEC = "wsdlSpec";

	private String[] categories = {"NAICS", "UNSPSC", "UNSPSC-73", "Geographic", "General Keywords"};

	private String[] identifiers = {"Operators", "Dun and Bradstreet", "Thomas Register"};

	/**
  * The UDDI proxy
  */
	private UDDIProxy _proxy = null;

	String _categoryKey = null;

		String _categoryValue = null;

	/**
  * The business names
  */
	BusinessInfos _businessInfos = null;

	/**
  * The service names
  */
	ServiceInfos _serviceInfos = null;

	/**
  * Max number of entries to retrive
  */
	private int _retrieveLimit = 0;

	/**
  * Return sorted by name
  */
	private FindQualifiers _fq = null;


		/**
		 * tModel filter left by the last business lookup: getBusinessInfoVectorForTModel sets it,
		 * the name and category lookups reset it to null, and getServiceInfoVectorForBusiness
		 * passes it unchanged to find_service.
		 */
		private TModelBag _tModelBag = null;

  /**
  * Constructor
  */
	public UDDIBrowse(String uri) throws MalformedURLException {
		// A MalformedURLException from setRegistryURL is rethrown; any other exception is only
		// printed and construction completes, so fields after the failing step keep their defaults
		// (for example _fq stays null).
		try {
			_proxy = new UDDIProxy();
			setRegistryURL(uri);
			// 0 stays in effect until setRetrieveLimit is called with a value of zero or more.
			_retrieveLimit = 0;
			_fq = new FindQualifiers();
			// The single FindQualifiers built here is reused unchanged by every find call, so all
			// result lists come back in ascending name order.
			FindQualifier fq = new FindQualifier("sortByNameAsc");
			Vector v = new Vector();
			v.add(fq);
			_fq.setFindQualifierVector(v);
		} 
		catch (MalformedURLException me) {
			throw me;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

  /**
  * Set the max number of entries to retrieve
  */
	public void setRetrieveLimit(int n) {
		// Negative values are ignored and the previous limit stays; after setRetrieveLimit(150),
		// setRetrieveLimit(-5) leaves the limit at 150.
		if (n >= 0) {
			_retrieveLimit = n;
		}	
	}


	/**
	* Set the inquiry URL of the registry; falls back to the XMethods registry
	* when uri is null or blank
	*/
  public void setRegistryURL(String uri) throws MalformedURLException {
		String url = XMETHODS_REGISTRY;
		if ((uri != null) && !uri.trim().equals("")) {
			url = uri.trim();
		}
		// Only the inquiry URL is set here; no publish URL is given to the proxy.
		_proxy.setInquiryURL(url);
    }


	/**
	 * Each SimpleNameValuePair becomes one KeyedReference, with the pair's name as tModel key, its
	 * value as key value and an empty key name. _tModelBag is cleared first so a later service
	 * lookup is not filtered by an earlier tModel search. An absent BusinessInfos yields an empty
	 * Vector, and any failure is rethrown as a RuntimeException carrying only the message.
	 */
	private Vector getBusinessInfoVectorForCategory(Vector v) {
		try {
			_tModelBag = null;
				CategoryBag categoryBag = new CategoryBag();
				Vector kv = new Vector();

				for (int i=0; i<v.size(); i++) {
					SimpleNameValuePair nv = (SimpleNameValuePair)v.elementAt(i);
						KeyedReference kr = new KeyedReference("", (String) nv.getValue());
						kr.setTModelKey(nv.getName());
						kv.add(kr);		
	
					}
						categoryBag.setKeyedReferenceVector(kv);
						BusinessList bl = _proxy.find_business(categoryBag, _fq, _retrieveLimit);
						BusinessInfos businessInfos = bl.getBusinessInfos();
						if (businessInfos == null) {
								return new Vector();
							}
						return businessInfos.getBusinessInfoVector();
					}
					catch (Exception e) {
						e.printStackTrace();
						throw new RuntimeException(e.getMessage());
					}
		}

	/**
	 * Hands each binding template of the service to getTModels, returning early when the templates
	 * or their vector are null; errors are printed, not thrown.
	 */
	private void getBindingTemplates(BusinessService bs) {
		try {
			BindingTemplates bindingTemplates = bs.getBindingTemplates();
			if (bindingTemplates == null) {
				return;
			}
			Vector v = bindingTemplates.getBindingTemplateVector();

			if (v == null) {
				return;
			}

			for (int i=0; i<v.size(); i++) {
				BindingTemplate bt = (BindingTemplate)v.elementAt(i);
				getTModels(bt);
			}
		} catch (Exception e) {
			System.out.println("Exception caught: "+e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * A template whose instance details are null fails inside the try, and the exception is
	 * printed and swallowed.
	 */
	private void getTModels(BindingTemplate bt) {
		try {
			TModelInstanceDetails tmids = bt.getTModelInstanceDetails();
			Vector v = tmids.getTModelInstanceInfoVector();
			for (int i=0; i<v.size(); i++) {
			    TModelInstanceInfo info = (TModelInstanceInfo)v.elementAt(i);
			}
		} catch (Exception e) {
			System.out.println("Exception caught: "+e.getMessage());
			e.printStackTrace();
		}

	}


  /**
  * Return a list of businesses associated with a tModel
  */
  public IXml getBusinessesForTModel(String tModelKey) {
	// Besides returning the businesses, this leaves the tModel in _tModelBag, so a following
	// getServicesForBusiness only asks for services matched with that tModel.
	return businessInfosAsIXml(getBusinessInfoVectorForTModel(tModelKey));
  }

  /**
  * Return a list of services associated with a business
  */
  public IXml getServicesForBusiness(String businessKey) {
	// The query also carries _tModelBag from the most recent business lookup, so results depend on
	// which business method ran before.
	return getServiceInfosAsIXml(getServiceInfoVectorForBusiness(businessKey));
  }


  /**
  * Return the default description of a service
  */
  public String getServiceDescription(String serviceKey) {
  	try {
		// A null or blank key returns null without a registry call; an empty service list also
		// returns null, and only the first service's default description is read.
		if ((serviceKey == null) || serviceKey.trim().equals("")) {
			return null;
		}
		ServiceDetail sd = _proxy.get_serviceDetail(serviceKey);
        Vector v = sd.getBusinessServiceVector();
		if (v.isEmpty()) {
			return null;
		}
		BusinessService bs = (BusinessService)v.elementAt(0);
		return bs.getDefaultDescriptionString();		
	}
	catch (Exception e) {
		e.printStackTrace();
		throw new RuntimeException(e.getMessage());
	}
}

  /**
  * Return a list of binding templates associated with a service
  */
  public IXml getBindingTemplatesForService(String serviceKey) {
	return bindingTemplatesAsIXml(getBindingTemplateVectorForService(serviceKey));
  }

  /**
  * Return a list of businesses
  */
  public IXml getBusinesses(String namePrefix) {
	// namePrefix is passed to find_business as given, not trimmed; the lookup also clears
	// _tModelBag.
	return businessInfosAsIXml(getBusinessInfoVectorForNamePrefix(namePrefix));
}

/**
	* Return a list of businesses in a category
	*/
public IXml getBusinessesInCategory(Vector v) {
	// v holds SimpleNameValuePair entries whose name is a category tModel key and whose value is
	// the key value; it must not be null.
	return businessInfosAsIXml(getBusinessInfoVectorForCategory(v));
}

	/**
  * Return a Vector of businesses matching businessName
  */

	private Vector getBusinessInfoVectorForNamePrefix(String namePrefix) {

		try {
			_tModelBag = null;

			BusinessList bl = _proxy.find_business(namePrefix, _fq, _retrieveLimit);
			BusinessInfos businessInfos = bl.getBusinessInfos();
			if (businessInfos == null) {
					return new Vector();
				}
			return businessInfos.getBusinessInfoVector();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
}

	/**
  * Return a Vector of businesses associated with a tModel
  */

	private Vector getBusinessInfoVectorForTModel(String tModelKey) {

		try {
			// A new bag holding just this one key replaces the shared field, which the next
			// service lookup will reuse.
			_tModelBag = new TModelBag();
			Vector v = new Vector();
			v.add(tModelKey);
			_tModelBag.setTModelKeyStrings(v);

			BusinessList bl = _proxy.find_business(_tModelBag, _fq, _retrieveLimit);
			BusinessInfos businessInfos = bl.getBusinessInfos();
			if (businessInfos == null) {
					return new Vector();
				}
			return businessInfos.getBusinessInfoVector();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
}

	/**
  * Return a Vector of services associated with a business
  */

	private Vector getServiceInfoVectorForBusiness(String businessKey) {

		try {
			// Both a missing ServiceInfos and a null or empty info vector come back as a fresh
			// empty Vector, so callers never see null.
			ServiceList sl = _proxy.find_service(businessKey, _tModelBag, _fq, _retrieveLimit);
			ServiceInfos serviceInfos = sl.getServiceInfos();
			if (serviceInfos == null) {
							return new Vector();
						}
			Vector v = serviceInfos.getServiceInfoVector();
			if (v == null || v.size() == 0) {
				return new Vector();
			}
			return v;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
}

	/**
  * Return a Vector of binding templates associated with a service
  */

	private Vector getBindingTemplateVectorForService(String serviceKey) {

		try {
			// Only the first business service is used; an empty result makes elementAt(0) throw,
			// which the catch rethrows as a RuntimeException.
			ServiceDetail sd = _proxy.get_serviceDetail(serviceKey);
			Vector v2 = sd.getBusinessServiceVector();
			BusinessService bs = (BusinessService)v2.elementAt(0);
			
			BindingTemplates bindingTemplates = bs.getBindingTemplates();
			if (bindingTemplates == null) {
				return new Vector();
			}
			Vector v = bindingTemplates.getBindingTemplateVector();
			if (v == null) {
				return new Vector();
			}
					return v;
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
}


	/**
  * Return a a tmodel infos for which the name contains namestart
  */

public IXml getWsdlSpecTModels(String namestart) {
			
	try {
			// Only null short-circuits to null; a blank string is trimmed to "" and still sent to
			// find_tModel, which matches on name only.
			if (namestart == null) {
				return null;
			}
			TModelList tml = _proxy.find_tModel(namestart.trim(), _fq, _retrieveLimit);
			TModelInfos _tModelInfos = tml.getTModelInfos();
			if (_tModelInfos == null) {
					return gettModelInfosAsIXml(new Vector());
				}
			return gettModelInfosAsIXml(_tModelInfos.getTModelInfoVector());	
	}
	catch (UDDIException ue) {
		ue.printStackTrace();
		return null;
	}
	 catch (org.apache.soap.SOAPException se) {
		se.printStackTrace();
		return null;
}
	catch (Exception e) {
		e.printStackTrace();
		return null;
	}


}

	/**
  * Return true if tmodel has wsdlSpec
  */

private boolean hasWsdlSpec(TModel tmodel) {

	// hasWsdlSpec needs a keyed reference whose key value equals "wsdlSpec" exactly,
	// case-sensitive, and whose tModel key equals UDDI_ORG_TYPES_UUID ignoring case, so
	// "UUID:C1AC..." and "uuid:C1AC..." both match.
	CategoryBag bag = tmodel.getCategoryBag();
	if (bag  == null) {
		return false;
	}

	Vector v = bag.getKeyedReferenceVector();
	if (v == null || v.size() == 0) {
		return false;
	}

	for (int i=0; i<v.size(); i++) {
		KeyedReference kr = (KeyedReference) v.elementAt(i);
		if ( kr.getKeyValue().equals(WSDLSPEC)	&& ((kr.getTModelKey()).equalsIgnoreCase(UDDI_ORG_TYPES_UUID)) ) {
			return true;
		}
	}
	return false;
}


	/**
  * Return the tmodel infos of all tmodels categorized as wsdlSpec
  */
	public Vector getWsdlSpecTModels() {
		// The cast selects the CategoryBag overload, which builds an empty bag and adds only the
		// wsdlSpec reference; the result is a raw Vector of TModelInfo, or null on failure.
		return getWsdlSpecTModels((CategoryBag)null);
	}

	public String getTModelDesc(String tmodelKey) {
		try {
			// Any failure, including a tModel that is not found and so gives a null TModel, yields
			// an empty string.
			return getTModel(tmodelKey).getDefaultDescriptionString();
		}
		catch (Exception e) {
			return "";
		}
	}



	 /**
	  * The key is trimmed before the call; a null detail or an empty tModel vector gives null,
	  * otherwise only the first TModel is returned.
	  */
	 private TModel getTModel(String tModelKey) throws UDDIException, org.apache.soap.SOAPException {
		 TModelDetail tmd = _proxy.get_tModelDetail(tModelKey.trim());
		 if (tmd == null) {
			 return null;
		 }
		 Vector v = tmd.getTModelVector();
		 if (v == null || v.size() == 0) {
					return null;
				}
		 return (TModel)v.elementAt(0);
	 }


public String getWsdlURL(String tModelKey) {
	try {
		TModel tmodel = getTModel(tModelKey);
		// A missing tModel, overview doc or overview URL throws NullPointerException, which the
		// catch turns into null, the same result as a registry error.
		String url = tmodel.getOverviewDoc().getOverviewURL().getText();
		return url;
	}
	catch (Exception e) {
		return null;
	}
}

/**
 * The pairs are converted as in getBusinessInfoVectorForCategory, and the wsdlSpec reference is
 * then appended to this same bag before the search.
 */
public IXml getWsdlSpecTModelsForCategories(Vector v) {
		

	CategoryBag bag = new CategoryBag();

		Vector kv = new Vector();
		KeyedReference kr;

		for (int i=0; i<v.size(); i++) {
			SimpleNameValuePair nv = (SimpleNameValuePair)v.elementAt(i);
			kr = new KeyedReference("", (String) nv.getValue());
			kr.setTModelKey(nv.getName());
			kv.add(kr);		
		}
	
		bag.setKeyedReferenceVector(kv);

	return gettModelInfosAsIXml(getWsdlSpecTModels(bag));
}

	private Vector getWsdlSpecTModels(CategoryBag bag) {	
		try {

			// A bag passed in is modified in place: the wsdlSpec reference is added to the
			// caller's keyed-reference vector.
			CategoryBag categoryBag = (bag == null ? new CategoryBag() : bag);

			KeyedReference kr = new KeyedReference(UDDI_ORG_TYPES, WSDLSPEC);
            kr.setTModelKey(UDDI_ORG_TYPES_UUID);

			categoryBag.getKeyedReferenceVector().add(kr);

			// A null return from this method reaches gettModelInfosAsIXml, which renders it as an
			// empty <tModelInfos /> document.
			TModelList tml = _proxy.find_tModel(categoryBag, _fq, _retrieveLimit);

			TModelInfos _tModelInfos = tml.getTModelInfos();

			if (_tModelInfos == null) {
				return new Vector();
			}
			return _tModelInfos.getTModelInfoVector();	
	}
	catch (UDDIException ue) {
		ue.printStackTrace();
		return null;
	}
	 catch (org.apache.soap.SOAPException se) {
		se.printStackTrace();
		return null;
}
	catch (Exception e) {
		e.printStackTrace();
		return null;
	}


}

	/**
	 * Searches by identifier, then fetches each hit's full TModel with getTModel, one extra
	 * registry call per result, and keeps only the TModelInfo entries whose TModel passes
	 * hasWsdlSpec; an empty first result is returned as is.
	 */
	private Vector getWsdlSpecTModels(IdentifierBag bag) {	
		try {
			IdentifierBag idBag = (bag == null ? new IdentifierBag() : bag);
			TModelList tml = _proxy.find_tModel(idBag, _fq, _retrieveLimit);
			TModelInfos _tModelInfos = tml.getTModelInfos();
			if (_tModelInfos == null) {
				return new Vector();
			}
			Vector v = _tModelInfos.getTModelInfoVector();
			if (v.size() == 0) {
				return v;
			}

			Vector targetV = new Vector();
			for (int i=0; i<v.size(); i++) {
				TModelInfo tmi = (TModelInfo)v.elementAt(i);
				TModel tmodel = getTModel(tmi.getTModelKey());
				if ((tmodel != null) && hasWsdlSpec(tmodel)) {
					targetV.add(tmi);
				}
			}
			return targetV;
		}
			catch (UDDIException ue) {
				ue.printStackTrace();
				return null;
			}
			catch (org.apache.soap.SOAPException se) {
				se.printStackTrace();
				return null;
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
	}

/**
 * Keys are appended raw while names and descriptions go through escapeXml; because escapeXml
 * returns null for null and string concatenation prints it, a business with no description yields
 * <desc>null</desc>. Parse failures become a RuntimeException with the message.
 */
private IXml businessInfosAsIXml(Vector v) {

	Iterator iter = v.iterator();
	StringBuffer sb = new StringBuffer("<businessInfos>");
	while (iter.hasNext()) {
		BusinessInfo bi = (BusinessInfo)iter.next();
		// Names and descriptions are escaped before they are appended, so markup characters in
		// them do not break the parse.
		sb.append( "<businessInfo><businessKey>" + bi.getBusinessKey() + "</businessKey>" + "<name>" + escapeXml(bi.getNameString()) + "</name>" + "<desc>" + escapeXml(bi.getDefaultDescriptionString()) + "</desc></businessInfo>\n");
	}
	sb.append("</businessInfos>");

	try { return com.valvatia.util.XmlUtil.parseXml(sb.toString()); }
	catch (Exception e) {
		throw new RuntimeException(e.getMessage());
	}

}

/**
 * Same pattern as businessInfosAsIXml: the key is unescaped and a null name appears as the text
 * "null".
 */
private IXml getServiceInfosAsIXml(Vector v) {

	Iterator iter = v.iterator();
	StringBuffer sb = new StringBuffer("<serviceInfos>");
	while (iter.hasNext()) {
		ServiceInfo si = (ServiceInfo)iter.next();
		// Names are escaped before they are appended, as in businessInfosAsIXml.
		sb.append( "<serviceInfo><serviceKey>" + si.getServiceKey() + "</serviceKey>" + "<name>" + escapeXml(si.getNameString()) + "</name></serviceInfo>\n");
	}
	sb.append("</serviceInfos>");

	try { return com.valvatia.util.XmlUtil.parseXml(sb.toString()); }
	catch (Exception e) {
		throw new RuntimeException(e.getMessage());
	}

}

  /**
  * Given a Vector of BindingTemplate s, return them as an IXml
  * document 
*/

private IXml bindingTemplatesAsIXml(Vector v) {

	// Each template yields bindingKey, one description element, accessPoint and
	// tModelInstanceDetails, in that order.
	Iterator iter = v.iterator();

	StringBuffer sb = new StringBuffer("<bindingTemplates>");
	while (iter.hasNext()) {
		BindingTemplate bt = (BindingTemplate)iter.next();
		AccessPoint ap = bt.getAccessPoint();
		sb.append( "<bindingTemplate>" + "<bindingKey>" + bt.getBindingKey() + "</bindingKey>");

Vector v2 = bt.getDescriptionVector();
// All descriptions are escaped and concatenated with no separator inside a single description
// element, so two descriptions "a" and "b" produce <description>ab</description>.
Iterator iter2 = v2.iterator();
sb.append("<description>");

while (iter2.hasNext()) {
	sb.append(escapeXml(iter2.next().toString()));
				}
sb.append("</description>");

// access point.

if (ap != null) {
sb.append("<accessPoint>");
if (ap.getText() != null) {
	sb.append("<text>" + escapeXml(ap.getText()) + "</text>");
	}
else {
	sb.append("<text />");
}

if (ap.getURLType() != null) {
	// The URL type is appended without escaping, unlike the access point text.
	sb.append("<URLType>" + ap.getURLType() + "</URLType>");
	}
else {
	sb.append("<URLType />");
}

sb.append("</accessPoint>");



} else {
sb.append("<accessPoint />");
}

// instance details

TModelInstanceDetails tmid = bt.getTModelInstanceDetails();
// The template's instance details are dereferenced directly, so a template without them throws
// here and the failure propagates through the caller.
Iterator j = tmid.getTModelInstanceInfoVector().iterator();

sb.append("<tModelInstanceDetails>");
	while (j.hasNext()) {

	TModelInstanceInfo tmii = null;
	// Each instance info is built in its own buffer and appended only once complete, so an
	// exception part way leaves no half-written element; the empty catch then skips that info.
	StringBuffer sb2 = new StringBuffer();

	try {
	tmii = (TModelInstanceInfo) j.next();
	sb2.append("<tModelInstanceInfo tModelKey=\"" +
                        tmii.getTModelKey() + "\">");

	InstanceDetails id = tmii.getInstanceDetails();
	sb2.append("<instanceDetails>");
	// An overview doc element is written only when both the instance details and its overview doc
	// exist; otherwise the instanceDetails element stays empty.
	if (id != null && id.getOverviewDoc() != null) {
		sb2.append("<overviewDoc>" + escapeXml(id.getOverviewDoc().getOverviewURLString()) + "</overviewDoc>");
			}		   
	sb2.append("</instanceDetails>");
	sb2.append("</tModelInstanceInfo>");
	sb.append(sb2.toString());
	}
	catch (Exception e) { }
		}
sb.append("</tModelInstanceDetails>");

sb.append("</bindingTemplate>\n");
}

	sb.append("</bindingTemplates>");
	 
	try { return com.valvatia.util.XmlUtil.parseXml(sb.toString()); }
	catch (Exception e) {
        throw new RuntimeException(e.getMessage());
	}

}

	/**
	 * A null vector, which the wsdlSpec searches return on failure, becomes an empty <tModelInfos
	 * /> document, so a failed search looks the same as one with no hits.
	 */
	private static IXml gettModelInfosAsIXml(Vector v) {
		try {
			if (v == null) {
				return com.valvatia.util.XmlUtil.parseXml("<tModelInfos />");
			}
			Iterator iter = v.iterator();
			StringBuffer sb = new StringBuffer("<tModelInfos>");
			while (iter.hasNext()) {
				TModelInfo tmi = (TModelInfo)iter.next();
				sb.append( "<tModelInfo><tModelKey>" + tmi.getTModelKey() + "</tModelKey>" + "<name>" + escapeXml(tmi.getNameString()) + "</name></tModelInfo>\n");
			}
				sb.append("</tModelInfos>");
				return com.valvatia.util.XmlUtil.parseXml(sb.toString());
			}
			catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}

		/**
		 * Null passes through unchanged; other text is written to a StringWriter by
		 * BSUtil.writeTextEncoded and returned as the encoded string.
		 */
		private static String escapeXml(String s) {
			if (s == null) {
				return s;
			}
			StringWriter out = new StringWriter();
			try {
				BSUtil.writeTextEncoded(out, s, false, false);
			} catch (IOException e) {
				// a StringWriter does not throw
			}
			return out.toString();
		}

		public static void main(String[] args) {
			try {
				boolean TEST_MICROSOFT = true;
				// The last setRegistryURL call wins, so this run queries the localhost inquiry URL
				// with a limit of 150 and discards the returned document.
				UDDIBrowse app = new UDDIBrowse(MICROSOFT_PROD_REGISTRY);
				if (TEST_MICROSOFT) { 
					app.setRegistryURL(UDDIBrowse.MICROSOFT_PROD_REGISTRY);
				}
				app.setRetrieveLimit(150);
				app.setRegistryURL("http://localhost:9090/inquire");
				app.getWsdlSpecTModels("Sh");
				return;	
			}
			catch (Exception e) { e.printStackTrace(); }
		}

		/**
		 * Prints the message prefixed by the current time in milliseconds in square brackets.
		 */
		private static void trace(String s) {
			System.out.println("[" + System.currentTimeMillis() + "] " + s);
		} 

	}
