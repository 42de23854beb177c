/*
 * Reads a WSDL, either fetched from a URL or generated for a local model, and lists its services,
 * its SOAP binding operations and each operation's input argument names. setURL and setModelID
 * pick the source and discard cached state, and getUtil builds a WSDLUtil lazily from whichever
 * source is set. getOperations must run before getArguments or BindingID, since both look up
 * operations in the map it fills, keyed by the description strings it returns.
 */
package com.valvatia.builders.webapp.ui;

import com.valvatia.util.IXml;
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

public class WSDLAnalyzer {
  private String url;
  private String modelID;
  private String doc;
  private String basicAuthUser;
  private String basicAuthPasswd;
  private WSDLUtil wsdlUtil;
  private HashMap operationInfoMap;

  /**
   * Clears the generated document so getUtil reads from the URL.
   */
  public void setURL(String url) {
    this.url = url;
    doc = null;
    wsdlUtil = null;
    operationInfoMap = null;
  }

  public String getURL() {
    return url;
  }
  
  /**
   * Clears the URL so getUtil falls back to the WSDL generated here. If the model yields no WSDL
   * content, doc is null and getUtil returns null.
   */
  public void setModelID(String modelID) {
    url = null;
    this.modelID = modelID;
    wsdlUtil = null;
    operationInfoMap = null;
    doc = getLocalServiceWSDL(modelID);
  }
  
  public String getModelID() {
    return modelID;
  }

  public IXml getServices() throws Exception {
    IXml svcs = getUtil().getServices();
    return svcs;
  }

  /**
   * Each call replaces the map. Numbers count only the SOAP operations kept, so descriptions such
   * as 1: getQuote - SOAP stay unique map keys even when operation names repeat.
   */
  public List getOperations() throws Exception {
    IXml xml = getUtil().getBindings();
    Iterator iter = xml.getChildren().iterator();
    int count = 1;

    Vector bindingInfoVector = new Vector();
    operationInfoMap = new HashMap();

// list each SOAP binding operation and remember its info by description
    while (iter.hasNext()) {
      IXml child = (IXml)iter.next();
      String bopName = child.getText("operation/opname");
      String style = child.getText("operation/style");
      // Non-SOAP styles are skipped without using up a number; the style text is trimmed only for
      // this test.
      if( !style.trim().startsWith("SOAP") )continue;
      String desc = count + ": " + bopName + " - " + style;
      bindingInfoVector.add(desc);
      count++;
      operationInfoMap.put(desc, child);
    }
    return bindingInfoVector;
  }

  /**
   * Reads inputs/arg1, inputs/arg2 and so on, returning the names in order. The first missing
   * index ends the list, so anything after a gap is not read.
   */
  public List getArguments(String operationDesc)
  throws Exception {
    List args = new ArrayList();
    BindingID id = new BindingID(operationDesc);
    IXml info = getUtil().getOperationInfo
      (id.bindingName, id.bindingNS, id.bopName);
    int i=1;
    while (true) {
      IXml argInfo = info.findElement("inputs/arg"+i);
      if (argInfo == null) {
        break;
      }
      args.add(argInfo.getText("name"));
      i++;
    }
    return args;
  }

  /**
   * Null gives an empty Arguments root. Otherwise each name becomes an Argument with Name text and
   * an empty Value element.
   */
  public static IXml createArgumentsXML (List argNames) {
      IXml args = XmlUtil.create("Arguments");
      if (argNames == null) {
          return args;
      }

      for (int i=0; i<argNames.size(); i++) {
        IXml arg = args.addChildElement("Argument");
        String argName = (String)argNames.get(i);
        arg.setText("Name", argName);
        arg.addChildElement("Value");
      }

      return args;
  }
  
  /**
   * A description missing from the map raises a RuntimeException.
   */
  protected IXml getOperationInfo(String operationDesc) {
    IXml info = (IXml) operationInfoMap.get(operationDesc);
    if (info == null) {
      throw new RuntimeException
        ("Not expected: no info for "+operationDesc);
    }
    return info;
  }
  
  /**
   * Created once per source; with neither url nor doc set it stays null.
   */
  protected WSDLUtil getUtil() throws Exception {
    if (wsdlUtil == null) {
      if (url != null) {
        wsdlUtil = new WSDLUtil(new URL(url), 
                            basicAuthUser, basicAuthPasswd);
      }
      else if (doc != null) {
        wsdlUtil = new WSDLUtil(doc);
      }
    }
    return wsdlUtil;
  }
  
  /**
   * Generates the model's WSDL through WebAppWSDL for a fixed local engine address. Returns its
   * text, or null when there is no result or it has no child element.
   */
  public String getLocalServiceWSDL(String modelname){
      WebApp wapp = WebAppUtils.getWebApp (modelname, null);
      IXml data = WebAppWSDL.getWsdl (
                    wapp,
                    modelname,
                    "http://localhost/webengine",
                    "",
                    ""
                    );
      if (data != null 
          && data.getFirstChildElement() != null ) {
        return data.toString();
      }
      else {
        return null;
      }
  }

  /**
   * An inner class, so it can reach the outer operationInfoMap. It resolves a description into the
   * binding name, namespace and operation name that getArguments passes to WSDLUtil.
   */
  public class BindingID {
    String bindingName;
    String bindingNS;
    String bopName;
    
    public BindingID(String operationDesc) {
      IXml info = getOperationInfo(operationDesc);
      bindingName = info.getText("operation/binding");
      bindingNS = info.getText("operation/bindingNS");
      bopName = info.getText("operation/opname");
    }
  }
}
