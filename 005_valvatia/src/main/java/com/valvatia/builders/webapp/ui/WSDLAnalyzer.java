package com.valvatia.builders.webapp.ui;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class provides a way to explore a WSDL to identify operations to find their arguments.
 */
public class WSDLAnalyzer {
    private String url;
    private String modelID;
    private String doc;
    private String basicAuthUser;
    private String basicAuthPasswd;
    private WSDLUtil wsdlUtil;
    private HashMap operationInfoMap;


    /**
     * Specifies the URL for the WSDL
     */
    public void setURL(String url) 
    {
       // Each source setter drops the cached util and operation map, so the next call rebuilds
       // them from the new source.
       this.url = url;
       doc = null;
       wsdlUtil = null;
       operationInfoMap = null;
    }
	public String getURL() { return url; }
	
    /**
     * Gets a local WSDL by model ID
     */
    public void setModelID(String modelID) 
    {
       // The URL is cleared because getUtil prefers a URL over doc. The doc is built immediately
       // and is null when the model yields no WSDL.
       url = null;
       this.modelID = modelID;
       wsdlUtil = null;
       operationInfoMap = null;
       doc = getLocalServiceWSDL(modelID);
    }
	/**
	 * Specifies the WSDL document contents
	 */
    public void setDoc(String wsdlSource) 
    {
       url = null;
       modelID = null;
       wsdlUtil = null;
       operationInfoMap = null;
       doc = wsdlSource;
    }
    
    /**
     * Returns the document containing the WSDL text
     */
    public String getWSDLDoc()
    {
    	// Any failure while building or reading the WSDL is reported as null.
    	try {
			return getUtil().getWSDLdoc();
		} catch (Exception e) {
			return null;
		}
    }
	public String getModelID() { return modelID; }
    /**
     * Returns list of services found within WSDL.
     */
    public IXml getServices()
       throws Exception
    {
         return getUtil().getServices();
    }	
	
    /**
     * Returns the list of operations defined in the WSDL
     */
    public List getOperations()
       throws Exception
    {
         IXml xml = getUtil().getBindings();
         Iterator iter = xml.getChildren().iterator();
         int count = 1;
         Vector bindingInfoVector = new Vector();
         operationInfoMap = new HashMap();
         while (iter.hasNext()) 
         {
             IXml child = (IXml) iter.next();
             String bopName = child.getText("operation/opname");
             String style = child.getText("operation/style");
             // Only bindings whose style begins with "SOAP" are listed. Skipped ones don't use up
             // a number.
             if (!style.trim().startsWith("SOAP"))
                continue;

             // For example, the second SOAP binding, "Foo" with style "SOAP", gives "2: Foo -
             // SOAP". The same string is the map key, so callers must pass it back unchanged.
             String desc = count + ": " + bopName + " - " + style; 
             bindingInfoVector.add(desc);
             count++;
             operationInfoMap.put(desc, child);
         }
         return bindingInfoVector;
    }

   /**
    * Returns a list of argument names needed by the indicated operation.
    * If the operation does not expect any arguments, this method returns a zero-length list.
    */
   public List getArguments(String operationDesc)
      throws Exception
   {
      List args = new ArrayList();
      BindingID id = new BindingID(operationDesc);
      IXml info = getUtil().getOperationInfo(id.bindingName, id.bindingNS, id.bopName);
      int i = 1;

      // Arguments are read as arg1, arg2 and so on. The loop stops at the first missing index, so
      // later entries after a gap are never read.
      while (true)
      {
         IXml argInfo = info.findElement("inputs/arg"+i);
         if (argInfo == null)
            break;
         args.add(argInfo.getText("name"));
         ++i;
      }
      return args;
   }

   /**
    * Constructs an XML structure appropriate to pass the arguments for an operation.
    *
    * The structure is in the form:
    * <pre>
      <Arguments>
         <Argument>
            <Name>[name]</Name>
            <Value>[value]</Value>
         </Argument>
         ...
      </Arguments>
    * </pre>
    *
    * @return an empty (but valid) Arguments structure if the operation doesn't expect any arguments.
    */
   public static IXml createArgumentsXML(List argNames)
   {
      IXml args = XmlUtil.create("Arguments");

      // A null list gives an empty but valid Arguments element.
      if (argNames == null)
        return args;

      for(int i = 0; i < argNames.size(); ++i)
      {
         IXml arg = args.addChildElement("Argument");
         String argName = (String)argNames.get(i);

         arg.setText("Name", argName);
         // The Value element is left empty for the caller to fill.
         arg.addChildElement("Value");
      }
      return args;
   }

   /**
    * Retrieves the operation info
    */
   protected IXml getOperationInfo(String operationDesc)
   {
      // The map is filled only by getOperations, so that must run first. Before it runs, the map
      // is null.
      IXml info = (IXml) operationInfoMap.get(operationDesc);
      if (info == null)
         throw new RuntimeException(StringUtil.printf(UIRes.res("WSDLAnalyzer.Not_expected__no_info_for__12"), operationDesc));
      return info;

   }

   /**
    * Creates the wsdl util (if needed)
    */
   protected WSDLUtil getUtil()
      throws Exception
   {
      // The util is built once and reused. The URL wins over doc, and with neither set this
      // returns null.
      if (wsdlUtil == null)
      {
         if (url != null)
            wsdlUtil = new WSDLUtil( new URL(url), basicAuthUser, basicAuthPasswd);
         else if (doc != null)
            wsdlUtil = new WSDLUtil(doc);
      }
      return wsdlUtil;
   }

   public class BindingID
   {
      String bindingName;
      String bindingNS;
      String bopName;

      public BindingID(String operationDesc)
      {
         // The description must be one returned by the latest getOperations call, or the lookup
         // throws.
         IXml info = getOperationInfo(operationDesc);
         bindingName = info.getText("operation/binding");
         bindingNS = info.getText("operation/bindingNS");
         bopName = info.getText("operation/opname");
      }

   }

    
    public String getLocalServiceWSDL(String modelname)
    {
       WebApp wapp = WebAppUtils.getWebApp(modelname, null);
       IXml data = WebAppWSDL.getWsdl(wapp, modelname, "http://localhost/webengine", "", "");
       // A result without a child element counts as no WSDL.
       if (data != null && data.getFirstChildElement() != null)
       {
          return data.toString();
       }
       else
          return null;
    }
}
