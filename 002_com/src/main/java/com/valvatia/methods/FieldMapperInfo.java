package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * Mapping information for a single html field.
 *
 */

public class FieldMapperInfo {
	private String htmlTagName; // Element name
	private String elementTagName; // Element name
	private String xPath;
	private String dataSourceName; // Tag name in Datasource

	private IXml iFieldMappings;

	private String formatterClassName;
	private String formatData;
	private String translateData;
	private String validateData;
	private String translateErrorMessage;
	private String validateErrorMessage;
	// boolean if set a value is required 
	private String valueRequired;
	// html input type  (text, select etc.)
	private String htmlType;

	/** 
	 * Minimal constructor for FieldMapperInfo, not created from mapping xml file.
	 */
	public FieldMapperInfo(String htmlTagName) {
		this.htmlTagName = htmlTagName;
		this.dataSourceName = htmlTagName;
	}

	/** 
	 * Minimal constructor for FieldMapperInfo specifying htmlTagName and dataSourceName, not created from mapping xml file.
	 */
	public FieldMapperInfo(String htmlTagName, String dataSourceName) {
		this(htmlTagName);
		this.dataSourceName = dataSourceName;
	}

	/**
	 * FieldMapperInfo constructs itself from the IXml object passed.
	 */
	public FieldMapperInfo(IXml mappings) {
		// This field must be set before getElementText runs, since getElementText reads from it.
		iFieldMappings = mappings;
		htmlTagName = getElementText("item-name");
		setFieldMappings(mappings);
	}

	/**
	 * Set fieldMappings, but do not update htmlTagName
	 */

	public void setFieldMappings(IXml mappings) {

		// This also replaces the source that getElementText reads from, while htmlTagName keeps
		// its value. Any missing element leaves its matching field null.
		iFieldMappings = mappings;
		htmlType = getElementText("item-html-type");
		dataSourceName = getElementText("item-datasource-name");
		valueRequired = getElementText("value-required");

		// Without a field-formatter element, every formatter value below becomes null.
		IXml fieldFormatter = mappings.findElement("field-formatter");
		formatterClassName = getFormatExpression(fieldFormatter, "class-name");
		formatData = getFormatExpression(fieldFormatter, "format-data");
		translateData = getFormatExpression(fieldFormatter, "translate-data");
		validateData = getFormatExpression(fieldFormatter, "validate-data");
		translateErrorMessage = getFormatExpression(fieldFormatter, "translate-errormessage");
		validateErrorMessage = getFormatExpression(fieldFormatter, "validate-errormessage");
	}

	/**
	 * Get xpath - not in use yet
	 */
	public String getXPath() {
		return xPath;
	}

	/**
	 * getHtmlTagName
	 */
	public String getHtmlTagName() {
		return htmlTagName;
	}

	/**
	 * getDataSourceName
	 */
	public String getDataSourceName() {

		// A null name falls back to the HTML tag name. Only the text after the first slash is
		// kept: "order/total" gives "total" and "order/a/b" gives "a/b". A leading slash, as in
		// "/total", keeps the whole name.
		if (dataSourceName == null)
			return getHtmlTagName();

		int idx = dataSourceName.indexOf("/");
		if (idx > 0)
			return dataSourceName.substring(idx + 1, dataSourceName.length());
		else
			return dataSourceName;
	}

	public String getFormatterClassName() {
		return formatterClassName;
	}

	public boolean isValueRequired() {
		// Only "true", in any case, counts. Null or any other text means not required.
		if ("true".equalsIgnoreCase(valueRequired))
			return true;
		return false;
	}

	public String getFormatExpression() {
		return formatData;
	}

	public String getTranslateExpression() {
		return translateData;
	}

	public String getValidateExpression() {
		return validateData;
	}

	public String getValidateErrorMessage() {
		return validateErrorMessage;
	}

	public String getTranslateErrorMessage() {
		return translateErrorMessage;
	}

	public String getElementText(String fieldName) {

		if (iFieldMappings == null || fieldName == null)
			return null;

		String elementText = iFieldMappings.getText(fieldName);

		return elementText;
	}

	private String getFormatExpression(IXml fieldFormatter, String fieldName) {

		if (fieldFormatter == null || fieldName == null)
			return null;

		String formatExpression = fieldFormatter.getText(fieldName);

		return formatExpression;
	}

	public String getFormatExpression(String fieldName) {

		if (iFieldMappings == null || fieldName == null)
			return null;

		// This reads from the current mappings on each call, unlike the getters, which return
		// values cached by setFieldMappings.
		String formatExpression = iFieldMappings.getText(StringUtil.strcat("field-formatter/", fieldName));

		return formatExpression;
	}

	/**
	 * Placeholder for custom element mapping
	 */
	public void createElementName() {
	}

	/**
	 * Get the IXML configuration for a mapping item of this field
	 */
	public IXml createFieldMapperItem() {
		// Name, HTML type and data source name get their current values. The default value, all
		// formatter entries and the value-required flag are created as empty elements.
		IXml fieldMapping = XmlUtil.create("field-item"); // <field-item> is root, 
		fieldMapping.addChildWithText("item-name", htmlTagName);
		fieldMapping.addChildElement("item-default-value");
		fieldMapping.addChildWithText("item-html-type", htmlType);
		IXml formatterInfo = fieldMapping.addChildElement("field-formatter");

		formatterInfo.addChildElement("class-name");
		formatterInfo.addChildElement("format-data");
		formatterInfo.addChildElement("translate-data");
		formatterInfo.addChildElement("translate-errormessage");
		formatterInfo.addChildElement("validate-data");
		formatterInfo.addChildElement("validate-errormessage");

		fieldMapping.addChildElement("value-required");
		fieldMapping.addChildWithText("item-datasource-name", dataSourceName);

		return fieldMapping;
	}

	public String getHtmlType() {
		return htmlType;
	}

	public void setHtmlType(String type) {
		this.htmlType = type;
	}

	/**
	 * Check if the html field is an html form input field type
	 * Currently supports: text, checkbox, textarea, select
	 *
	 * @return boolean if field is input field, default is false;
	 */
	public boolean isHtmlInputType() {
		boolean inputField = false;

		if (htmlType == null || htmlType.length() == 0)
			return false;

		// The comparison ignores case, so "TEXT" or "Select" also count as input types.
		if (htmlType.equalsIgnoreCase("text") || htmlType.equalsIgnoreCase("checkbox") || htmlType.equalsIgnoreCase("textarea") || htmlType.equalsIgnoreCase("select"))
			return true;

		return inputField;
	}

} // class FieldMapperInfo
