package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.ui.DesignerContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * Client for the Content Model metadata actions of the GetCMMetaDataModel model,
 * invoked by HTTP POST on the designer's server.
 */
public class ContentModelMetaDataService {
	private static final boolean DEBUG = false;
	private static final String MODEL_PATH = "/webengine/factory/core/GetCMMetaDataModel/Action!";
	private static final String ACTION_GET_NODE_TYPES = MODEL_PATH + "getNodeTypes";
	private static final String ACTION_GET_NODE_TYPE_SCHEMA = MODEL_PATH + "getNodeTypeSchema";
	private static final String ACTION_GET_NODE_TYPE_PROPERTIES = MODEL_PATH + "getNodeTypeProperties";

	/** Called to get display properties for a node type
	 * @param nodeType: the node type for which we want the properties
	 * @return the node type properties in xml format
	 */
	public static String getNodeTypeProperties(String nodeType) {
		String response = null;
		String urlString = buildURLString(ACTION_GET_NODE_TYPE_PROPERTIES);
		StringBuffer postParams = new StringBuffer();
		postParams.append("nodetype=").append(encodeParam(nodeType));
		response=doHTTPPost(urlString,postParams.toString());
		return response;
	}
	
	/** Called to get the node type schema of a node type
	 * @param builderName : builder name
	 * @param nodeType : node type
	 * @param includeContainedData : boolean to determine if contained data needs to be included
	 * @return schema: the node type schema
	 */
	public static String getNodeTypeSchema(String builderName, String nodeType, boolean includeContainedData) {
		String response = null;
		String urlString = buildURLString(ACTION_GET_NODE_TYPE_SCHEMA);
		StringBuffer postParams = new StringBuffer();
		postParams.append("buildername=").append(encodeParam(builderName)).append("&nodetype=").append(encodeParam(nodeType)).append("&includeContainedData=").append(includeContainedData);
		response=doHTTPPost(urlString,postParams.toString());
		return response;
	}
	
	/** Method that returns the node types for the given base document types.
	*  
	* return : xml of node type names
	*/
	public static IXml getNodeTypes(String userName, String password, String baseDocumentTypes) {
		IXml nodesInXml = null;
		String urlString = buildURLString(ACTION_GET_NODE_TYPES);
		StringBuffer postParams = new StringBuffer();
		postParams.append("baseDocumentTypes=").append(encodeParam(baseDocumentTypes));
		
		if ((userName = StringUtil.normalize(userName)) != null) {
			postParams.append("&cmapi_username=");
			postParams.append(encodeParam(userName));
		}
		
		if ((password = StringUtil.normalize(password)) != null) {
			postParams.append("&cmapi_password=");
			postParams.append(encodeParam(password));
		}
		
		String response = doHTTPPost(urlString,postParams.toString());
		try {
			nodesInXml = XmlUtil.parseXml(response);
		}
		catch (Exception e) {
			throw new WebAppRuntimeException(e);
		}
		return nodesInXml;
	}
	
	/**
	 * Generic method to perform a POST http
	 * 
	 * @param urlString
	 * @param postParamString
	 * @return
	 */
	private static String doHTTPPost(String urlString, String postParamString ) {
		URL url = null;
		HttpURLConnection connection = null;
		StringBuffer responseBody = new StringBuffer(100);
		try {
			url= new URL(urlString);
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setInstanceFollowRedirects(true);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			if(postParamString != null ) {
				byte[] bytes = postParamString.toString().getBytes();
				connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-length", String.valueOf(bytes.length));
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.flush();
			}
			int responseCode = connection .getResponseCode();
			if(responseCode == HttpServletResponse.SC_OK){
				int chunkSize =0;
				InputStream is = connection.getInputStream();
				InputStreamReader isr= new InputStreamReader(is, "UTF-8");
				char[] responseChunk = new char[1024];
				while((chunkSize=isr.read(responseChunk))!=-1) {
					responseBody.append(responseChunk,0,chunkSize );
				}
			}
			else {
				throw new IOException("Unexpected HTTP response code " + responseCode + " from " + urlString);
			}
		}
		catch (MalformedURLException e) {
			throw new WebAppRuntimeException(e);
		}
		catch (IOException e) {
			throw new WebAppRuntimeException(e);
		}
		finally {
			if(connection!= null ){
				connection.disconnect();
			}
		}
		return responseBody.toString();
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new WebAppRuntimeException(e);
		}
	}

	private static String buildURLString(String action) {

		StringBuffer url = new StringBuffer(25);
		
		String host = DesignerContext.getServerHostName();
		String port = DesignerContext.getServerPort();
		String appContext = DesignerContext.getServerAppContext();
		
		url.append("http://");
		url.append(host);
		url.append(":");
		url.append(port);
		url.append("/").append(appContext);
		url.append(action);

		return url.toString();
	}
	
}
