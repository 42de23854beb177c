/*
 * Reads a WSDL, either from a URL or file path or generated from a web application model, and
 * condenses it into one WSDLINFO xml document describing its services, SOAP bindings and one
 * chosen operation. Each public call creates a fresh WSDLUtil and result document in instance
 * fields, and extractInfo then fills the result in order: service text, SOAP bindings, the
 * selected operation's URL, namespace, name, doc, action, style, inputs and outputs, then schema
 * data. Failures inside either public method are rethrown as WrappedException.
 */
package com.valvatia.util.wsdl;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

/**
 * Utility class to help when examining wsdls
 */
public class WSDLInfo {

	private  IXml _wsdlInfo = null;
	private  WSDLUtil _wsdlUtil = null;
	private static final File HtmlRootDir = new File(BSConfig.getHtmlRootDir());
	/**
	 * Static, so every constructor call rewrites it for all instances; it holds the canonical path
	 * of the HTML root directory.
	 */
	private static String projectRoot;

	public WSDLInfo()
	{
		try {
			projectRoot = HtmlRootDir.getCanonicalPath();
		}
		catch(IOException ioex)
		{
			throw new RuntimeException(ioex);
		}
	}

	public IXml getInfoFromURL(String url,  String basicAuthUser, String basicAuthPasswd, String desiredOperation)
	{
		try {
			_wsdlInfo = XmlUtil.create("WSDLINFO");

			// fix the url to make it an absolute file URL if it is a local file and not already.
			if(!(url.startsWith("http:") || 
				 url.startsWith("file:") || 
				 url.startsWith("/") || 
				 url.startsWith("\\") || 
				 url.indexOf(":\\")		!= -1 ||
				 url.indexOf(":/")		!= -1))
			{
				// A bare relative path such as wsdl/a.wsdl under root /srv/html becomes
				// /srv/html/wsdl/a.wsdl; https: URLs skip this because they contain :/.
				url = projectRoot.endsWith(File.separator)? projectRoot+url: projectRoot+File.separator+url;
			}
		    else if(url.startsWith("/"))
		    {
		        File f = new File(url);
		        // A path with a leading slash is kept when that file exists or it already lies
		        // under the project root; otherwise it is read as relative to the root.
		        if( !(f.exists() || url.startsWith(projectRoot)) )
		        {
		            url = projectRoot.endsWith(File.separator)? projectRoot+url: projectRoot+File.separator+url;
		        }
		    }
		    if( !(url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) )
		    {
		        // Anything still without an http, https or file scheme is a local path and is
		        // turned into a file URL.
		        url =  new File(url).toURL().toString();
		    }
			_wsdlUtil = new WSDLUtil(new URL(url),basicAuthUser, basicAuthPasswd);

			extractInfo(desiredOperation);

			return _wsdlInfo;
			
		}catch(Exception e) {
			throw new WrappedException(e);
		}
	}
	
	public IXml getInfoForModel(String filepath, String desiredOperation, StringBuffer relModelName)
	{
		try {
			int i= filepath.indexOf("WEB-INF");
			String modelname = null;
			if (i != -1)
			{
				// Returns null when fewer than 15 characters follow the start of WEB-INF;
				// otherwise everything after those 15 characters is taken as the model name.
				if ((i+15 > filepath.length()))
				{
					return null;
				}
				modelname = filepath.substring(i + 15);    // skip the WEB-INF prefix that precedes the model name
			}
			else
			{
				modelname= filepath;
			}
			if (modelname.endsWith(".model"))
			{
				// Strips the .model suffix by the extension length FileModelManager reports.
				modelname= modelname.substring(0, modelname.length() - FileModelManager.EXT_LENGTH);
			}

			WebApp wapp = WebAppUtils.getWebApp(modelname, null);
			// The WSDL is generated from the web app rather than fetched, then parsed from its
			// string form.
			IXml data = WebAppWSDL.getWsdl(wapp, modelname, "http://localhost/webengine", "", "");
			_wsdlInfo = XmlUtil.create("WSDLINFO");
			_wsdlUtil = new WSDLUtil(data.toString());
			extractInfo(desiredOperation);
			// relModelName is an out parameter: it is cleared and set to the model name only on
			// success.
			relModelName.setLength(0);
			relModelName.append(modelname);
			return _wsdlInfo;
		}catch(Exception e) {
			throw new WrappedException(e);
		}
	}

	private void extractInfo(String desiredOp)
	{

	    // get the service doc and dump
	    IXml svcs = _wsdlUtil.getServices();
	    Iterator iter = svcs.getChildren().iterator();
	    String serviceDoc = "";
	    // Joins each service as name or name - doc, with a newline between services but none after
	    // the last.
	    while(iter.hasNext()) {
	        IXml child = (IXml)iter.next();
	        String svc = child.getText("service/name");
	        String doc = child.getText("service/doc");
	        serviceDoc = serviceDoc + svc;
	        if (doc != null)
	            serviceDoc = serviceDoc + " - " + doc;
	        if(iter.hasNext())
	            serviceDoc = serviceDoc+"\n";
	    }
	    _wsdlInfo.addChildWithText("ExamineWSDL_ServiceDoc", serviceDoc);

	    // get binding info & dump
	    IXml bindingsInfo = _wsdlUtil.getBindings();
	    iter = bindingsInfo.getChildren().iterator();
	    int count = 1;
	    IXml bindings = XmlUtil.create("ExamineWSDL_Bindings");
	    IXml firstOp = null;
	    IXml op2use = null;
	    while(iter.hasNext()) {
	        IXml child = (IXml)iter.next();
	        String bopName = child.getText("operation/opname");
	        String style = child.getText("operation/style");
	        // Non-SOAP bindings are skipped before counting, so firstOp is the first SOAP binding,
	        // not the first binding.
	        if (!style.trim().startsWith("SOAP"))
	        {
	        	continue;        	
	        }

   	        bindings.addChildElement(child);
	        if(desiredOp != null && desiredOp.equals(bopName))
	            op2use = child;
	        if(count ==1)
	            firstOp = child;
	        count++;
	    }
	    _wsdlInfo.addChildElement(bindings);

	    // A named operation that has no SOAP binding is an error; with no name the first SOAP
	    // binding is used, and having none at all is also an error.
	    if(desiredOp != null) {
	        if(op2use == null) {
	            String msg = StringUtil.printf(Messages.getString("WSDLInfo.14"), desiredOp, bindingsInfo.toString()); //$NON-NLS-1$
	            throw new RuntimeException(msg);
	        }
	    }
	    else
	        op2use = firstOp; // since no operation specified, give the first
	    if(op2use == null)
	        throw new RuntimeException("No SOAP binding found in WSDL: " + bindingsInfo.toString());


	    // get the info for the selected operation
	    _wsdlInfo.addChildWithText("ExamineWSDL_BindingsSelected", op2use.getText("operation/opname"));
	    getOperationInfo(op2use);

	    // Schema extraction failures are only logged, so the result then lacks the schema element;
	    // a null schema instead yields an empty placeholder element.
	    try {
	        IXml schemas = _wsdlUtil.getSchemas();
	        if(schemas != null) {
	            schemas.setName("hidden_ExamineWSDL_Schema");
	            _wsdlInfo.addChildElement(schemas);
	        }
	        else
	            _wsdlInfo.addChildWithText("hidden_ExamineWSDL_Schema", "");

	    }catch(Exception e) {
	        // no schema is fine
	        LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, Messages.getString("WSDLInfo.18") + e.getMessage()); //$NON-NLS-1$
	    }
	    
	    String ns = _wsdlUtil.getSchemaNamespace();
	    if (ns != null)
	    {
	    	_wsdlInfo.addChildWithText("hidden_ExamineWSDL_SchemaNamespace", ns);
	    }
	}

	private void getOperationInfo(IXml operation)
	{
	    String bindingName = operation.getText("operation/binding");
	    String bindingNS = operation.getText("operation/bindingNS");
	    String bopName = operation.getText("operation/opname");
	    getBindingOperationInfo(bindingName, bindingNS, bopName);
	}

	private void getBindingOperationInfo(String bindingName, String bindingNS, String bopName)
	{
	    // Adds the operation details in a fixed order; a null namespace, doc or SOAP action
	    // becomes an empty string, so each still gets its element.
	    String URL = _wsdlUtil.getURL(bindingName);
	    _wsdlInfo.addChildWithText("ExamineWSDL_URL", URL);

	    String methodNamespace = _wsdlUtil.getMethodNamespaceURI(bindingName, bindingNS, bopName);
	    if(methodNamespace == null)
	        _wsdlInfo.addChildWithText("ExamineWSDL_MethodNamespaceURI", "");
	    else
	       _wsdlInfo.addChildWithText("ExamineWSDL_MethodNamespaceURI", methodNamespace);

	    String methodName = _wsdlUtil.getOperationName(bindingName, bindingNS, bopName);
	    _wsdlInfo.addChildWithText("ExamineWSDL_MethodName", methodName);

	    String methodDoc = _wsdlUtil.getOperationDoc(bindingName, bindingNS, bopName);
	    if(methodDoc == null)
	        methodDoc = "";
	    _wsdlInfo.addChildWithText("ExamineWSDL_MethodDoc", methodDoc);

	    String soapAction = _wsdlUtil.getSOAPAction(bindingName, bindingNS, bopName);
	    if(soapAction == null)
	        soapAction = "";
	    _wsdlInfo.addChildWithText("ExamineWSDL_SOAPAction", soapAction);

	    _wsdlInfo.addChildWithText("hidden_ExamineWSDL_isSOAP", "true");

	    // get the SOAPStyle
	    String soapStyle = _wsdlUtil.getSOAPStyle(bindingName, bindingNS, bopName);
	    _wsdlInfo.addChildWithText("ExamineWSDL_SOAPStyle", soapStyle);

	    // get all of the input arguments and output arguments
	    IXml opInfo = _wsdlUtil.getOperationInfo(bindingName, bindingNS, bopName);
	    getArgInfo(opInfo);
	    getReplyInfo(opInfo);
	}

	private void getReplyInfo(IXml xml) {
	    // The outputs element is added to the result; the reply count is 1 only when it has a body
	    // with a name, else 0.
	    IXml outputs = xml.findElement("outputs");
	    _wsdlInfo.addChildElement(outputs);
	    IXml body = outputs.findElement("body");
	    String name = null;
	    if(body != null)    // operations may have no return value
	        name = body.getText("name");
	    int wsdlreplycount = name == null ? 0 : 1;
	    _wsdlInfo.addChildWithText("hidden_WSDL_replycount", ""+wsdlreplycount);
	}
	
	private void getArgInfo(IXml xml) {
	    IXml inputs = xml.findElement("inputs");
	    _wsdlInfo.addChildElement(inputs);
	    // The argument count is the number of child elements under inputs.
	    int wsdlargcount = inputs.getChildren().size();
	    _wsdlInfo.addChildWithText("hidden_WSDL_argcount", ""+wsdlargcount);
	}

}
