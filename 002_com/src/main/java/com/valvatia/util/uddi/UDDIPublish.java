/*
 * Publishes a WSDL document to a UDDI registry through the UDDI client library. Construction
 * registers SSL protocol handlers and a security provider JVM-wide, and may enable SSL debug
 * output from the UDDI properties. publishWSDL validates its arguments, configures the proxy's
 * URLs and resolves the business key by name if none is given. It then parses the WSDL, obtains an
 * auth token and saves one tModel for the service interface. Next it saves one business service
 * per WSDL service, each referencing that tModel, and returns the first saved service key. The
 * proxy and WSDL helper fields are set inside publishWSDL, and the private helpers rely on them.
 */
package com.valvatia.util.uddi;

import com.valvatia.BSConfig;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLUtil;
import com.ibm.uddi.UDDIException;
import com.ibm.uddi.datatype.OverviewDoc;
import com.ibm.uddi.datatype.OverviewURL;
import com.ibm.uddi.datatype.binding.AccessPoint;
import com.ibm.uddi.datatype.binding.BindingTemplate;
import com.ibm.uddi.datatype.binding.BindingTemplates;
import com.ibm.uddi.datatype.binding.InstanceDetails;
import com.ibm.uddi.datatype.binding.TModelInstanceDetails;
import com.ibm.uddi.datatype.binding.TModelInstanceInfo;
import com.ibm.uddi.datatype.service.BusinessService;
import com.ibm.uddi.datatype.tmodel.TModel;
import com.ibm.uddi.response.AuthToken;
import com.ibm.uddi.response.BusinessInfo;
import com.ibm.uddi.response.BusinessList;
import com.ibm.uddi.response.ServiceDetail;
import com.ibm.uddi.response.TModelDetail;
import com.ibm.uddi.util.CategoryBag;
import com.ibm.uddi.util.KeyedReference;

import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class UDDIPublish {
    	
	/**
	 * Created anew by each publishWSDL call; the helpers use it for find and save requests.
	 */
	private UDDIProxy _uddiProxy = null;
	
	/**
	 * Parsed WSDL of the current publish, read by getServiceDoc and publishServiceImplementation.
	 */
	private WSDLUtil _wsdlUtil = null;	
	
	/**
	 * Key used by the most recent publishWSDL, whether supplied or looked up; empty before any
	 * publish.
	 */
	private String _businessKey = "";
	
	private UDDIMethods _uddiMethods = null;
	
	/**
	 * Optional credentials passed to WSDLUtil when fetching the WSDL. They must be set through
	 * setBasicAuth before publishWSDL to take effect.
	 */
	private String _basicAuthUser = null;
	
	private String _basicAuthPasswd = null;
    
    private LogCategory _log = null;
    
    public UDDIPublish() {
        doSetup();
    }
    
    /**
     * Prepends the package to the system-wide handler list, separated by '|', unless the list
     * already contains it as a substring. For example, an existing "a.b" plus "c.d" gives
     * "c.d|a.b".
     */
    private void addProtocol(String protocolPkg) {
		String handlers = System.getProperty("java.protocol.handler.pkgs");
		if(handlers == null || handlers.indexOf(protocolPkg) == -1) {
			logIt("adding protocol:"+protocolPkg);
			if(handlers == null) {
				System.setProperty("java.protocol.handler.pkgs", protocolPkg);
			}
			else {
				handlers = protocolPkg+"|"+handlers;
				System.setProperty("java.protocol.handler.pkgs", handlers);
			}		
		}
	}
	
	/**
	 * Instantiates the provider reflectively and registers it only if no provider with the same
	 * name is installed, so repeated construction adds no duplicates. Load or instantiation
	 * failures are logged, not thrown.
	 */
	private void addProvider(String className) {
		try {
			Class providerClass = Class.forName(className);
			Provider provider = (Provider)providerClass.newInstance();
			if(Security.getProvider(provider.getName()) == null) {
				logIt("adding provider for class:"+className);
				Security.addProvider(provider);
			}
		}
		catch(Exception e) {
            errorlogIt(e.getMessage());
		}
	}
		
	private void doSetup() {
        // The logger is created first because addProtocol and addProvider log through logIt.
        _log = LogCategory.getInfoLevelInstance("valvatia.system.uddi.publish");
		String container = BSConfig.getProperty("runtime.container.implementation");
		// The container setting only chooses the protocol handler package; both branches add the
		// same provider.
		if(container != null && container.equals("WebSphere")) {
			addProtocol("com.ibm.net.ssl.internal.www.protocol");
			addProvider("com.sun.net.ssl.internal.ssl.Provider");
		}
		else {
			addProtocol("com.sun.net.ssl.internal.www.protocol");
			addProvider("com.sun.net.ssl.internal.ssl.Provider");
		}
		if(_uddiMethods == null) {
			_uddiMethods = new UDDIMethods();
		}
		// A non-blank debugPublish value is copied into javax.net.debug, which affects SSL logging
		// for the whole JVM.
		String sslDebug = _uddiMethods.getDebugUDDIPublish();
		if(sslDebug != null && !(sslDebug.trim()).equals("")) {
			logIt("turning on javax.net.debug:"+sslDebug);
			System.setProperty("javax.net.debug", sslDebug);
		}				
	}
		
	public String getBusinessKey() { return(_businessKey); }
	
	public void setBasicAuth(String user, String passwd) {
		_basicAuthUser = user;
		_basicAuthPasswd = passwd;
	}
	
	/**
	 * Throws RuntimeException when wsdlURL, userid, passwd, publishURL or serviceName is null.
	 * inquiryURL must also be non-null because it is cut without a check. businessName is used
	 * only when businessKey is null or empty.
	 */
	public String publishWSDL(
		String userid, 
		String passwd, 
		String businessName,
		String businessKey, 
		IXml categories,
		String serviceName,
		String serviceDesc,
		String inquiryURL, 
		String publishURL,
		String wsdlURL) throws Exception {

		if(wsdlURL == null) {
			throw(new RuntimeException("wsdlURL not supplied"));
		}
		if(userid == null) {
			throw(new RuntimeException("userid is null!"));
		}
		if(passwd == null) {
			throw(new RuntimeException("passwd is null!"));
		}
		if(publishURL == null) {
			throw(new RuntimeException("publishURL is null!"));
		}
		if(wsdlURL == null) {
			throw(new RuntimeException("wsdlURL is null!"));
		}
		if(serviceName == null) {
			throw(new RuntimeException("serviceName is null!"));
		}

		String msg = "publishWSDL: "+
			"userid="+userid+"\n"+
			"businessName="+businessName+"\n"+
			"businessKey="+businessKey+"\n"+
			"wsdlURL="+wsdlURL+"\n"+
			"serviceName="+serviceName+"\n"+
			"serviceDesc="+serviceDesc+"\n"+
			"inquiryURL="+inquiryURL+"\n"+
			"publishURL="+publishURL;
		logIt(msg);
		
		try {	
			_uddiProxy = new UDDIProxy();
			logIt("UDDIProxy class is "+_uddiProxy.getClass().getName());
			int n = inquiryURL.indexOf('(');
			if(n != -1) {
				inquiryURL = inquiryURL.substring(0,n);
			}
			_uddiProxy.setInquiryURL(inquiryURL.trim());
			n = publishURL.indexOf('(');
			if(n != -1) {
				publishURL = publishURL.substring(0,n);
			}
			_uddiProxy.setPublishURL(publishURL.trim());	
					
			// An empty key triggers a name lookup that must find exactly one business.
			if(businessKey == null || businessKey.equals("")) {
				businessKey = getBusinessKey(businessName);
			}
			logIt("businessKey="+businessKey);
			_businessKey = businessKey;
	
			_wsdlUtil = new WSDLUtil(new URL(wsdlURL),
			_basicAuthUser, _basicAuthPasswd);

			IXml bindings = _wsdlUtil.getBindings();
			String binding = bindings.getText("binding/name");

			logIt("call getAuthToken (userid="+userid+")");
			// One token serves both save calls.
			AuthToken authToken = _uddiProxy.get_authToken(userid, passwd);
			
			logIt("call publishServiceInterface");
			// The tModel is saved first because its registry-assigned key is referenced by every
			// binding template saved next.
			String tModelKey = publishServiceInterface(authToken, wsdlURL,
				categories, serviceName, serviceDesc);
			
			logIt("call publishServiceImplementation (tModelKey="+tModelKey+")");
			String key = publishServiceImplementation(
				authToken, businessKey, wsdlURL, tModelKey, 
				categories, serviceDesc);
			
			logIt("publish successful! key="+key);
			
			return(key);
		}
		catch(UDDIException ue) {
			errorlogIt(ue.toString());
			throw(new Exception(ue.toString()));
		}			
		catch(Exception e) {
			errorlogIt(e.toString());
			throw(e);
		}	
	}
	
	/**
	 * Builds one BusinessService per WSDL service. Each has an empty service key, a description
	 * from getServiceDoc, one binding template built from the first port, and the user categories.
	 * All services go out in one save call, and only the first returned service key is given back.
	 * Throws when the WSDL lists no services.
	 */
	private String publishServiceImplementation(
		AuthToken authToken, 
		String businessKey,
		String wsdlURL, 
		String tModelKey,
		IXml categories,
		String serviceDesc) throws Exception {
			
		List serviceList = _wsdlUtil.getServices().getChildren();
		if(serviceList == null || serviceList.size() == 0) {
			throw(new Exception("no services found in the WSDL document!"));
		}
		
		Vector businessServiceVector = new Vector();
		
		Iterator iter = serviceList.iterator();
		while(iter.hasNext()) {
			IXml service = (IXml)iter.next();
			String serviceName = service.getText("name");
			
			BusinessService businessService = new BusinessService();
			businessService.setBusinessKey(businessKey);
			businessService.setServiceKey("");
			businessService.setName(serviceName);
			businessService.setDefaultDescriptionString(getServiceDoc(serviceDesc));

			IXml ports = _wsdlUtil.getPorts(service.getText("nsURI"),serviceName);
			Iterator portIter = ports.getChildren().iterator();
			Vector bindingTemplateVector = new Vector();
			// Only the first port of each service is turned into a binding template.
			IXml port = (IXml)portIter.next();
			String loc = port.getText("locationURI");
			String doc = port.getText("doc");
			BindingTemplate bindingTemplate = 
				createBindingTemplate(doc,loc,tModelKey,wsdlURL);
			bindingTemplateVector.addElement(bindingTemplate);

			BindingTemplates bindingTemplates = new BindingTemplates();
			bindingTemplates.setBindingTemplateVector(bindingTemplateVector);
			businessService.setBindingTemplates(bindingTemplates);
			
			// set category bag of the business service 
			CategoryBag b = buildCategoryBag(categories);
			if(b.getKeyedReferenceVector().size() != 0) {
				businessService.setCategoryBag(b);
			}
			else {
				businessService.setCategoryBag(null);
			}			
			
			businessServiceVector.addElement(businessService);
		}	
		
		String authInfo = authToken.getAuthInfoString();
		ServiceDetail serviceDetail = _uddiProxy.save_service(authInfo,
			businessServiceVector);
		BusinessService bs =
			(BusinessService)serviceDetail.getBusinessServiceVector().elementAt(0);
		return(bs.getServiceKey());
	}
	
	/**
	 * Prefers the caller's description, then the WSDL documentation, then fixed placeholder text,
	 * treating null and empty alike; _wsdlUtil must already be set.
	 */
	private String getServiceDoc(String serviceDescFromUI) {
		String doc = serviceDescFromUI;
		if(doc == null || doc.equals("")) {
			doc = _wsdlUtil.getDocumentation();
		}
		if(doc == null || doc.equals("")) {
			doc = "[no service documentation available]";
		}
		return(doc);
	}

	/**
	 * The access point is the port location with URL type "http". The template references the
	 * interface tModel by key and points its overview document at the WSDL URL. An empty binding
	 * key is sent so the registry assigns one, and a null doc leaves the description unset.
	 */
	private BindingTemplate createBindingTemplate(
		String doc, 
		String locationURI,
		String tModelKey,
		String wsdlURL) {
		
		BindingTemplate bindingTemplate = new BindingTemplate();
		AccessPoint accessPoint = new AccessPoint(locationURI,"http");
		
		if(doc != null) {
			bindingTemplate.setDefaultDescriptionString(doc);
		}
		bindingTemplate.setAccessPoint(accessPoint);
		bindingTemplate.setBindingKey("");

		TModelInstanceInfo tModelInstanceInfo = new TModelInstanceInfo(tModelKey);
		OverviewURL overviewURL = new OverviewURL(wsdlURL);
		OverviewDoc overviewDoc = new OverviewDoc();
		overviewDoc.setOverviewURL(overviewURL);
		InstanceDetails instanceDetails = new InstanceDetails();
		instanceDetails.setOverviewDoc(overviewDoc);
		tModelInstanceInfo.setInstanceDetails(instanceDetails);
		Vector tModelInstanceInfoList = new Vector();
		tModelInstanceInfoList.addElement(tModelInstanceInfo);
		TModelInstanceDetails tModelInstanceDetails = 
			new TModelInstanceDetails();
		tModelInstanceDetails.setTModelInstanceInfoVector(tModelInstanceInfoList);
		bindingTemplate.setTModelInstanceDetails(tModelInstanceDetails);
		
		return(bindingTemplate);
	}

	
	/**
	 * Requests up to 10 businesses matching the name. It throws on a null list, on zero matches or
	 * on more than one, so the name must identify exactly one business.
	 */
	private String getBusinessKey(String businessName) throws Exception {
		
		BusinessList bl = _uddiProxy.find_business(businessName, null, 10);
		if(bl == null) {
			throw(new RuntimeException("no business found for name "+businessName));
		}
		
		Vector v = bl.getBusinessInfos().getBusinessInfoVector();
		if(v == null || v.size() == 0) {	
			throw(new RuntimeException("no business found for name "+businessName));
		}

		if(v.size() > 1) {
			throw(new RuntimeException("multiple businesses found for name "+
				businessName+" please supply unique name"));
		}
		
		BusinessInfo bi = (BusinessInfo)v.elementAt(0);
		return(bi.getBusinessKey());
	}
	
	/**
	 * Each category child needs a non-empty name and value. A name starting with "UUID" or "uuid"
	 * is used directly as the tModel key; any other name goes through getCategoryKey, and names
	 * that resolve to nothing are skipped. For example, name "UNSPSC (Version 3.1)" with value
	 * "86" gives a reference valued "86" whose tModel key is that category's configured key. Null
	 * categories give an empty bag.
	 */
	private CategoryBag buildCategoryBag(IXml categories) {
		
		CategoryBag categoryBag = new CategoryBag();
		Vector krList = new Vector();
		
		if(categories != null) {
			Iterator iter = categories.getChildren().iterator();
			while(iter.hasNext()) {
				IXml cat = (IXml)iter.next();
				String name = cat.getText("name");
				String value = cat.getText("value");
				if(name != null && value != null) {
					if(!name.equals("") && !value.equals("")) {
						
						// names that are not already tModel keys are looked up by category name
						if(!name.startsWith("UUID") &&
							!name.startsWith("uuid")) {
							name = _uddiMethods.getCategoryKey(name);
						}
						
						if(name == null) {
							continue;
						}
						
						KeyedReference kr = new KeyedReference("",value);
						kr.setTModelKey(name);
						krList.add(kr);
					}
				}
			}
		}			
		categoryBag.setKeyedReferenceVector(krList);
		return(categoryBag);
	}
	
	/**
	 * Saves a single tModel named after the service. It has an empty key, an overview URL pointing
	 * at the WSDL, and the user categories plus a fixed "uddi-org:types" reference valued
	 * "wsdlSpec". Returns the assigned key of the first returned tModel.
	 */
	private String publishServiceInterface(
		AuthToken authToken, 
		String wsdlURL, 
		IXml categories,
		String svcName,
		String serviceDesc) throws Exception {

		Vector tModelList = new Vector();

		// create standard tModel for this WSDL document
		TModel tModel = new TModel();
		tModel.setTModelKey("");
		tModel.setName(svcName);
		tModel.setDefaultDescriptionString(getServiceDoc(serviceDesc));
		OverviewDoc overviewDoc = new OverviewDoc();
		overviewDoc.setOverviewURL(new OverviewURL(wsdlURL));
		overviewDoc.setDefaultDescriptionString("OverviewURL contains URL to WSDL document");
		tModel.setOverviewDoc(overviewDoc);
		
		CategoryBag b = buildCategoryBag(categories);
		KeyedReference kr = new KeyedReference("uddi-org:types","wsdlSpec");
		kr.setTModelKey("UUID:C1ACF26D-9672-4404-9D70-39B756E62AB4");
		b.getKeyedReferenceVector().add(kr);
		tModel.setCategoryBag(b);	
		tModelList.add(tModel);

		TModelDetail tModelDetail = _uddiProxy.save_tModel(
			authToken.getAuthInfoString(), tModelList);
		TModel tmodel = (TModel)tModelDetail.getTModelVector().elementAt(0);
		return(tmodel.getTModelKey());
	}
    
    /**
     * Drops messages while the logger is unset.
     */
    private void logIt(String msg) {
        
        if(_log != null) {
            _log.info(msg);
        }
    }
    
    /**
     * Sends the message both to the info logger and to the application error log.
     */
    private void errorlogIt(String msg) {
        logIt(msg);
        LogEvent.writeLogEntry(Severity.ERROR,Component.ALL,msg);
    }
	
	/**
	 * Runs one sample publish with fixed values, and every exception is swallowed without output.
	 */
	static void main(String[] args) {
		try {
			UDDIPublish publisher = new UDDIPublish();
            
			String userid = "testuser";
			String passwd = "PASSWORD_PLACEHOLDER";
            String businessName = "Sample Company";
            String businessKey = "";  
            
            String xml = "<categories><category><name>UNSPSC (Version 3.1)</name>";
            xml = xml+"<value>86</value>";
            xml = xml+"</category>";
            xml = xml+"</categories>";
            // One category child carrying name and value, the shape buildCategoryBag reads.
            IXml categories = XmlUtil.parseXml(xml);
            
			String serviceName = "valvatia model interface";
			String serviceDesc = "this is an interface for valvatia model method";
				
			String inquiryURL = "http://www-3.ibm.com/services/uddi/testregistry/inquiryapi";
			String publishURL = "https://www-3.ibm.com/services/uddi/testregistry/protect/publishapi";

			String wsdlURL = "http://host.example:7001/valvatia/webengine/wsenabled/Action!getWSDL";  
			
			// perform publish operation
			publisher.publishWSDL(userid, passwd, businessName, businessKey, categories, 
				serviceName, serviceDesc, inquiryURL, publishURL, wsdlURL);
		}
		catch(Exception e) {}
	}
}
