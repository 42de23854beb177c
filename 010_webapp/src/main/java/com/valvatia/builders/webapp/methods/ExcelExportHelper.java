package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.WebAppAccess;

import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class ExcelExportHelper extends BuilderHelper {

	//
	// when the user doesn't specify a name for the exported file, this one is
	// used
	//
	private static final String DEFAULT_FILE_NAME = "excel_data.xls";

	private static final String XLS_EXTENSION = ".xls";

	/**
	 * This is the name of the request parameter that will be associated with
	 * the element contents when the data provider is a page element.
	 */
	private static final String CONTENT_REQUEST_PARAM = "content";

	/**
	 * Elements whose content is dropped from the exported markup.
	 */
	private static final String[] REMOVED_ELEMENTS = { "SCRIPT", "IFRAME", "FRAME",
			"FRAMESET", "OBJECT", "EMBED", "APPLET", "BASE", "META" };

	private String namePropertyValue;

	private String addButtonControl;
	private String buttonImage;
	private String buttonLabel;
	private Object buttonLocation;
	private String dataProviderType;
	private String pageSourceData;
	private String pageElementSourceData;
	private Object indirectSourceData;
	private String tableElementNames;

	// cached data derived from page and element properties
	protected Set elementNameSet;   	

	protected static final String propertiesPrefix = "com.valvatia.ExcelExport.caching.headers.";
	protected static final String useCustomCachingHeadersProperty = propertiesPrefix + "useCustomCachingHeaders";

	private boolean initialized = false;

	// when set, the file name is sent unencoded in the Content-Disposition header
	private static final boolean omitFileNameEncoding = BSConfig.getPropertyBoolean("com.valvatia.builders.webapp.methods.ExcelExportHelper.omitFileNameEncoding");

	private void setTableElementNames(String elementNames) {
		if (tableElementNames != null && tableElementNames.equals(elementNames)) {
			return;
		}

		tableElementNames = elementNames;
		elementNameSet = new HashSet();

		while (elementNames != null && (elementNames = elementNames.trim()).length() > 0) {
			int stop = elementNames.indexOf(',');
			if (stop == -1) {
				elementNameSet.add(elementNames);
				elementNames = null;
			}
			else if (stop == 0) {
				elementNames = elementNames.substring(1);
			}
			else if (stop > 0) {
				elementNameSet.add(elementNames.substring(0, stop));
				elementNames = elementNames.substring(stop + 1);
			}
		}
	}

	private void initialize(WebAppAccess webAppAccess) {
		if (!initialized) {
			this.namePropertyValue = (String) getProperty(webAppAccess, "Name");
			this.addButtonControl = (String) getProperty(webAppAccess,"AddButtonControl");
			this.buttonImage = (String) getProperty(webAppAccess, "ButtonImage");
			this.buttonLabel = (String) getProperty(webAppAccess, "ButtonLabel");
			this.buttonLocation = getProperty(webAppAccess, "ButtonLocation");
			this.dataProviderType = (String) getProperty(webAppAccess,
					"DataProviderType");
			this.pageElementSourceData = (String) getProperty(webAppAccess,
					"PageElementSourceData");
			this.pageSourceData = (String) getProperty(webAppAccess,
					"PageSourceData");

			initialized = true;
		}

		indirectSourceData = getIndirectValue(webAppAccess,
				"IndirectSourceData");
		setTableElementNames((String) getIndirectValue(webAppAccess, "TableElementNames"));
	}

	public void getExportData(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		webAppAccess.getVariables().setObject(
				namePropertyValue + "ContentToExport",
				convertToTables(elementNameSet, indirectSourceData));
	}

	protected Object convertToTables(Set elementNameSet, Object content) {
		if (content instanceof IXml
				&& elementNameSet.contains(((IXml) content).getName())) {
			IXml xmlContent = ((IXml) content).cloneElement();

			// replace current element with a table:
			xmlContent.setName("table");
			Map attributes = xmlContent.getAttributes();
			if (attributes != null) {
				attributes.clear();
			}

			// replace all rows with a tr elements and all their cells with
			// td elements:
			Iterator i = xmlContent.getChildren().iterator();
			while (i.hasNext()) {
				IXml row = (IXml) i.next();
				row.setName("tr");
				attributes = row.getAttributes();
				if (attributes != null) {
					attributes.clear();
				}

				// replace all the cells within this row with td elements:
				Iterator j = row.getChildren().iterator();
				while (j.hasNext()) {
					IXml column = (IXml) j.next();
					column.setName("td");
					attributes = column.getAttributes();
					if (attributes != null) {
						attributes.clear();
					}
				}
			}

			content = xmlContent;
		}
		return content;
	}

	public String filterHTML(WebAppAccess webAppAccess, String data) {

		try {
			// wrap content in SPAN so that it is parsed under a single
			// top-level element
			String wrappedData = StringUtil.strcat("<SPAN>", data, "</SPAN>");

			IXml xml = XmlUtil.parseHtml(wrappedData);
			XmlTreeWalker tw = new XmlTreeWalker(xml);
			while (tw.hasNext()) {
				IXml el = (IXml) tw.next();
				String tagName = el.getName().toUpperCase();
				removeScriptAttributes(el);
				if (isRemovedElement(tagName)) {
					el.setName("SPAN");
					el.setText("");
					el.removeChildren();
				} else if (tagName.equals("A")) {
					el.setName("SPAN");
					el.removeAttribute("onclick");
					el.removeAttribute("href");
				} else if (tagName.equals("INPUT")) {
					String type = el.getAttribute("type");
					if (!StringUtil.isEmpty(type)
							&& (type.equalsIgnoreCase("button") || type
									.equalsIgnoreCase("submit"))) {
						el.setName("SPAN");
						el.removeAttribute("onclick");
					}
				} else if (tagName.equals("IMG")) {
					el.setName("SPAN");
				}
			}

			StringWriter sw = new StringWriter();
			xml.writeHtml(sw);
			return sw.toString();
		} catch (Exception e) {
			return escapeHtml(data);
		}
	}

	private static boolean isRemovedElement(String tagName) {
		for (int k = 0; k < REMOVED_ELEMENTS.length; k++) {
			if (REMOVED_ELEMENTS[k].equals(tagName)) {
				return true;
			}
		}
		return false;
	}

	private static void removeScriptAttributes(IXml el) {
		Map attributes = el.getAttributes();
		if (attributes == null) {
			return;
		}
		ArrayList names = new ArrayList();
		for (Iterator k = attributes.keySet().iterator(); k.hasNext(); )
			names.add(k.next());
		Iterator i = names.iterator();
		while (i.hasNext()) {
			String attrName = String.valueOf(i.next());
			String value = el.getAttribute(attrName);
			String normalizedValue = value == null ? ""
					: value.replaceAll("[\\s\\u0000-\\u001f]", "").toLowerCase();
			if (attrName.toLowerCase().startsWith("on")
					|| normalizedValue.startsWith("javascript:")
					|| normalizedValue.startsWith("vbscript:")) {
				el.removeAttribute(attrName);
			}
		}
	}

	private static String escapeHtml(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int k = 0; k < text.length(); k++) {
			char c = text.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getExportURL(WebAppAccess webAppAccess) {
		String name = (String) getProperty(webAppAccess, "Name");
		String url = webAppAccess.getBackchannelActionURL(
				name + ".streamDataToBrowser", false);
		int q = url.indexOf('?');
		String head = url.substring(0, q);
		String tail = url.substring(q);

		// insert the file name as a path segment before the query string
		String fileName = getExportFileName(webAppAccess);
		if (!fileName.startsWith("/"))
			fileName = StringUtil.strcat("/", fileName);

		url = StringUtil.strcat(head, fileName, tail);

		return url;
	}

	public void streamDataToBrowser(WebAppAccess webAppAccess) {
		initialize(webAppAccess);
		HttpServletResponse response = webAppAccess.getHttpServletResponse();

		String html;
		String dataProviderType = (String) getProperty(webAppAccess, "DataProviderType");

		if ("PageElement".equals(dataProviderType)) {
			// The content is submitted by the client as a request parameter, read as sent: the
			// request inputs hold it with its markup encoded, and filterHTML below cleans it
			html = webAppAccess.getHttpServletRequest().getParameter(CONTENT_REQUEST_PARAM);
		} else {
			Object referenceValue = getIndirectValue(webAppAccess,"IndirectSourceData");
			referenceValue = convertToTables(elementNameSet, referenceValue);
			html = referenceValue == null ? null : referenceValue.toString();
		}

		//Strip out buttons and links so they don't exist in the Excel file
		if (!StringUtil.isEmpty(html)) {
			html = filterHTML(webAppAccess, html);
		} else {
			html = "";
		}

		try {

			webAppAccess.getHttpServletRequest().setAttribute("valvatia.ProcessedPage", Boolean.TRUE);
			response.setStatus(HttpServletResponse.SC_OK);

			setCachingHeaders( response );

			response.setHeader("Content-Disposition", getContentDisposition(webAppAccess, "utf-8"));

			response.setHeader("Content-Description", "Exported as Excel");

			response.setContentType("application/vnd.ms-excel; charset=UTF-8");

			Writer writer = new OutputStreamWriter(response.getOutputStream(),"UTF-8");

			writer.write("<HTML><HEAD><META http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></HEAD><BODY>");
			writer.write(html);
			writer.write("</BODY></HTML>");
		
			writer.close();

		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}


	public String getUniqueValue( WebAppAccess webAppAccess, String type ) {
		String name = (String) getProperty( webAppAccess, "Name" );
		return StringUtil.strcat( name, type, webAppAccess.getInstanceID() );
	}

	private String getExportFileName(WebAppAccess webAppAccess) {
		// check if there was an indirect value for the name:
		String fileName = (String) getIndirectValue(webAppAccess,
				"ExportFileName");

		// if not, use the default name
		if (StringUtil.isEmpty(fileName)) {
			fileName = DEFAULT_FILE_NAME;
		}

		// if the name doesn't end in ".xls", add it:
		if (!fileName.toLowerCase().endsWith(XLS_EXTENSION)) {
			fileName = StringUtil.strcat(fileName, XLS_EXTENSION);
		}

		return fileName;
	}

	private String getContentDisposition(WebAppAccess webAppAccess, String encoding) throws UnsupportedEncodingException {
		String contentDisposition;
		if(omitFileNameEncoding){
			contentDisposition = StringUtil.strcat("inline; filename=", getExportFileName(webAppAccess));
		} else {
			String fileName = StringUtil.strcat(encoding, "''", URLEncoder.encode(getExportFileName(webAppAccess), encoding));
			contentDisposition = StringUtil.strcat("inline; filename*=", fileName);
		}
		return contentDisposition;
	}

	/**
	 * Set the caching related headers.
	 * @param response - the HttpServletResponse to set the headers on
	 */
	protected void setCachingHeaders( HttpServletResponse response ){
		boolean useCustomCachingHeaders = BSConfig.getPropertyBoolean( useCustomCachingHeadersProperty );

		if( useCustomCachingHeaders ){
			Map customCachingHeaders = BSConfig.getPropertiesList( propertiesPrefix );
			if( customCachingHeaders != null ){
				Iterator i = customCachingHeaders.entrySet().iterator();
				while( i.hasNext() ){
					Map.Entry entry = (Map.Entry)i.next();
					String key = StringUtil.normalize( (String)entry.getKey() );
					String value = StringUtil.normalize( (String)entry.getValue() );

					//don't try to set the useCustomCachingHeaders property as a response header
					if( useCustomCachingHeadersProperty.endsWith( key ) ){
						continue;
					}

					if( key != null && value != null ){
						response.setHeader( key, value );
					}
				}
			}
		}

		else{
			response.setHeader("Cache-Control", null);
			response.setHeader("Pragma", "no-cache");
		}

	}
}
