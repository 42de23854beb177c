/*
 * Generates a field mapper for one page of a web app. It finds named input or span tags in the
 * page, adds a hidden helper object, and invokes other builders so that each field is bound to a
 * data variable through a GetData method call. doBuilderCall postpones the work until after the
 * Construction phase. doBuilderCallReal then reads its inputs, creates or reuses the data,
 * field-mapping, page-error and init-value variables, collects fields through getFieldNames,
 * doGetFieldNames and processFieldInfo, and registers actions and events. Instance fields carry
 * the call context and data-variable status between these methods, so doBuilderCallReal must set
 * them before any helper runs.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.methods.FieldMapperInfo;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.List;

/**
 * newInstance returns a new object, so each instance made that way starts from the field defaults
 * below.
 */
public class FieldMapperBuilder implements WebAppBuilder, IExemplar
{
	/**
	 * Suffix added to the builder name to name the hidden helper variable; builder Orders gives
	 * Orders_FieldMapperHelper.
	 */
	public static final String FIELDMAPPERHELP = "_FieldMapperHelper";
	public static final String ERRORMESSAGES = "ErrorMessages";
	public static final String FIELDMAPPINGS = "FieldMappings";
	public static final String DATASCHEMA = "Schema";
	public static final String FIELDDATA = "FieldData";

	public static final String FORMSUBMITEVENT = "FormSubmitEvent";

	/**
	 * Property keys on the page error variable. addPageFieldMapperLength raises the length by one
	 * for each mapper on the page that handles input fields.
	 */
	public static final String PAGEFIELDMAPPERSCOUNTER = "PageFieldMappersCounter";
	public static final String PAGEFIELDMAPPERSLENGTH = "PageFieldMappersLength";

	public static final String FORMTYPE = "FormType";
	public static final String EMPTYFORM = "EmptyForm";
	public static final String INPUTFORM = "InputForm";
	public static final String UPDATEFORM = "UpdateForm";
	public static final String VIEWFORM = "ViewForm";

	public static final String DATAVARIABLEEXISTED = "FieldMapperBuilderCreated";
	/**
	 * Values of dataVariableStatus; getFieldNames reads the status to choose how page tags are
	 * matched against data.
	 */
	public static final String DATAVARIABLEWITHSCHEMA = "DataVariableWithSchema";
	public static final String DATAVARIABLENOSCHEMA = "DataVariableNoSchema";
	public static final String DATAVARIABLEJUSTADDED = "DataVariableJustAdded";
	public static final String INITVALUES = "InitValues";
	/**
	 * Configuration key for the target namespace of generated schemas; createSchemaVariable falls
	 * back to a fixed URI when the key is unset.
	 */
	private static final String DATAMAPPERNAMESPACEURI="valvatia.builders.datamapper.namespaceURI";

	/**
	 * Set at the start of doBuilderCallReal and read by helpers that invoke other builders or
	 * change the web app.
	 */
	private GenContext genContext;
	private BuilderCall builderCall;
	private WebApp webApp;
	private String builderName;
	private String pageName;
	private String dataVariableName;
	private String dataVariableSchemaName;
	/**
	 * mergeData, includeSpan and includeInputs are overwritten from builder inputs on each call.
	 * IncludeSpan and IncludeInputs default to false there, not to the true values set here.
	 */
	private boolean mergeData = false;
	private boolean restrictDS = true;
	private boolean includeSpan = true;
	private boolean includeInputs = true;

	private String formType = "";
	/**
	 * Set in doBuilderCallReal to one of the DATAVARIABLE values and read by getFieldNames.
	 */
	private String dataVariableStatus = "";
	private String newDataVariableName = "";
	

	/**
	 * In the Construction phase the call is queued for PostConstruction; in any other phase it
	 * runs at once.
	 */
	public void doBuilderCall
	(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs
	)
	{
		if (genContext.getGenerationPhase().equals("Construction"))
			genContext.deferBuilderCall("PostConstruction", builderCall);
		else
			doBuilderCallReal(genContext, webApp, builderCall, builderInputs);
	}


	public void doBuilderCallReal
	(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs
	)
	{
		this.genContext = genContext;
		this.webApp = webApp;
		this.builderCall = builderCall;

		// Missing inputs default to empty strings, so the length and equals checks below never get
		// null from these defaults.
		builderName = builderInputs.getString("Name", "");
		pageName = builderInputs.getString("PageName", "");
		dataVariableName = builderInputs.getString("DataVariable", "");
		newDataVariableName = builderInputs.getString("NewDataVariable", "");
		mergeData = builderInputs.getBoolean("MergeData", false);
		includeSpan = builderInputs.getBoolean("IncludeSpan", false);
		includeInputs = builderInputs.getBoolean("IncludeInputs", false);
		
		// With no page name nothing is generated, although the context fields above have already
		// been set.
		if (pageName == null || pageName.length() == 0)
			return;

		// The "Create New Variable" choice takes its name from the NewDataVariable input when
		// given, else from the builder name plus _FieldData; Orders gives Orders_FieldData.
		if (dataVariableName.equalsIgnoreCase("Create New Variable"))
		{
			if (newDataVariableName.length() > 0)
				dataVariableName = newDataVariableName;
			else
				dataVariableName = builderName + "_" + FIELDDATA;
		}

		// Add LJO
		String ljoName = builderName + FIELDMAPPERHELP;
		// The helper is hidden and gets two properties: one keyed by the page name that holds its
		// own name, and one that holds the builder name.
		Variable ljo = addLJO(ljoName, "com.valvatia.methods.FieldMapperMethods");
		ljo.putProperty(pageName, ljoName);
		ljo.putProperty("builderName", builderName);
		ljo.setHidden(true);

		//Add Action
		String getDataMethodCallName = builderName + "_GetData";
		// Registers action Orders_GetData, which calls getData on the helper with the data
		// variable as argument. The field values built later refer to this action by name.
		String methodName = ljoName + ".getData";
		addActionList(getDataMethodCallName, methodName, dataVariableName);

		//Add PageOnload Event
		methodName = ljoName + ".resetFormatAlreadyFlag";
		// Every load of the page calls resetFormatAlreadyFlag on the helper.
		addPageOnLoadEvent(pageName, methodName, genContext, builderCall);

		//Check Data Variable
		if (webApp.getVariable(dataVariableName) == null)
			dataVariableStatus = DATAVARIABLEJUSTADDED;
		// The status has to be recorded before this call, because getVariable creates a missing
		// variable with a root element named after it.
		Variable dataVariable = getVariable(dataVariableName, "XMLData", dataVariableName);

		//Add Field Mappings Variable
		String fieldMappingsName = builderName + "_" + FIELDMAPPINGS;
		// Field mappings start as an empty field-mappings element. The add*Controls methods add
		// one field-item for each mapped field.
		Variable fieldMappings = getVariable(fieldMappingsName, "XMLData", "field-mappings");
		fieldMappings.setHidden(true);
		fieldMappings.putProperty(FIELDDATA, dataVariableName);

		// A schema path takes precedence even over the just-added status. An existing variable
		// without a schema path becomes DATAVARIABLENOSCHEMA.
		dataVariableSchemaName = dataVariable.getSchemaPath();
		if ( dataVariableSchemaName != null)
			dataVariableStatus = DATAVARIABLEWITHSCHEMA;
		else if (!dataVariableStatus.equalsIgnoreCase(DATAVARIABLEJUSTADDED))
			dataVariableStatus = DATAVARIABLENOSCHEMA;

		// The error variable is shared by the whole page, not by one builder; page Main gives
		// Main_ErrorMessages, and each mapper adds its own child under it.
		String pageErrorName = pageName + "_" + ERRORMESSAGES;

		Page page = webApp.getPage(pageName);
		// Stays null when inputs are excluded, and the schema step below is then skipped.
		List inputFields = null;

		if (includeInputs)
		{
			inputFields = getFieldNames(page, "input", restrictDS, dataVariableName);


			// A page with no matching input tags gets no error structure, input controls or submit
			// event.
			if (inputFields.size() > 0) //if there are any input fields
			{
				// A newly created data variable gets one empty child for each field.
				if (dataVariableStatus.equals(DATAVARIABLEJUSTADDED))
					createDataSource(dataVariable, inputFields);

				Variable pageErrors = getVariable(pageErrorName, "XMLData", pageErrorName);

				addPageFieldMapperLength(pageErrors);

				createErrorMessageStructure(pageErrors, builderName, inputFields);

				addFormInputControls(inputFields, builderName, pageName, fieldMappingsName);

				// The submit event is placed at the first field found, which follows the order of
				// the page walk.
				FieldMapperInfo fmInfo = (FieldMapperInfo)inputFields.get(0);
				addFormSubmitEvent(builderName, pageName, fmInfo.getHtmlTagName(), ljoName);

			}
		}

		if (includeSpan)
		{
			List spanFields = getFieldNames(page, "span", restrictDS, dataVariableName);
			if (spanFields.size() > 0) //if there are any span fields
			{
				// Span names are appended to the new data variable after any input names added
				// above.
				if (dataVariableStatus.equals(DATAVARIABLEJUSTADDED))
					createDataSource(dataVariable, spanFields);

				addFormViewControls(spanFields, builderName, pageName, fieldMappings);
			}
		}

		//ReCheck Data Variable
		if ((dataVariableStatus.equals(DATAVARIABLEJUSTADDED) ||
			(dataVariableStatus.equals(DATAVARIABLENOSCHEMA) && dataVariable.getValue() == null)) &&
			 inputFields != null)
		{
			//Add Schema Variable
			String dataSchemaVariableName = dataVariableName + "_" + "XSD";
			// A schema is built only when inputs were scanned and the data variable is either new,
			// or has no schema and no value. It is named after the data variable plus _XSD, such
			// as Orders_FieldData_XSD, and an existing one is reused.
			Variable dataSchemaVariable = webApp.getVariable(dataSchemaVariableName);

			if (dataSchemaVariable == null)
				dataSchemaVariable = webApp.addVariable(dataSchemaVariableName, "XMLData");

			// createSchemaVariable returns null only for a null list, which the condition above
			// already rules out.
			IXml dsv = createSchemaVariable(inputFields);
			if (dsv != null)
			{
				dataSchemaVariable.setValue(dsv);
				addSchemaBuilder(genContext, builderCall, dataSchemaVariableName, dataVariableName);
				// The path names the schema registered under the data variable's name, then its
				// sampleSchema root. getFieldNames splits such a path at its first slash.
				dataVariable.setSchemaPath(dataVariableName + "/" + "sampleSchema");
			}
			// A schema-less variable with no value is given an empty root element named after the
			// variable.
			if (dataVariableStatus.equals(DATAVARIABLENOSCHEMA) && dataVariable.getValue() == null)
			{
				IXml iRoot = XmlUtil.create(dataVariableName);
				dataVariable.setValue(iRoot);
			}
		}

		// These init values are the argument to the helper's init action, which addOnLoadEvent
		// registers next.
		createFieldMapperMethodsInitValues(builderName, pageName, dataVariableName, fieldMappingsName,
			pageErrorName, formType, mergeData);
	
		addOnLoadEvent(builderName, ljoName, genContext, builderCall);

		// The form type depends only on includeInputs, not on whether any input fields were found.
		if (includeInputs)
		{
			ljo.putProperty(FORMTYPE, INPUTFORM);
			fieldMappings.putProperty(FORMTYPE, INPUTFORM);
		}
		else
		{
			ljo.putProperty(FORMTYPE, VIEWFORM);
			fieldMappings.putProperty(FORMTYPE, VIEWFORM);
		}
	}

	/**
	 * Chooses a matching strategy from dataVariableStatus. A new variable takes every named tag of
	 * the type; a schema-backed one matches tags against schema element paths; a schema-less one
	 * with a value matches against its XML; one with no value yields an empty list. Any exception
	 * is rethrown wrapped.
	 */
	private List getFieldNames(Page page, String type, boolean restrictDS, String dataVariableName)
	{
		List fields = null;
		Variable dataVariable = webApp.getVariable(dataVariableName);

		try{
			if (dataVariableStatus.equals(DATAVARIABLEJUSTADDED))
				fields = doGetFieldNames(page, type, true, null, null);
			else if (dataVariableStatus.equals(DATAVARIABLEWITHSCHEMA))
			{
				String spName = dataVariable.getSchemaPath();
				String xPath = "";
				// A path such as Orders_FieldData/sampleSchema splits into schema name
				// Orders_FieldData and xPath sampleSchema. A path with no slash, or one starting
				// with a slash, is used whole as the schema name.
				int idx = spName.indexOf("/");
				if (idx > 0)
				{
					xPath = spName.substring(idx + 1, spName.length());
					spName = spName.substring(0, idx);
				}
				
				Schema schema = webApp.getSchema(spName).getSchema();
				List elementList =  schema.getElements();
				boolean getSubElements = true;
				boolean getLeafElements = true;
				// Element names from the schema's types, including sub and leaf elements, are
				// added after the top-level elements.
				elementList.addAll(schema.getTypes(getSubElements, getLeafElements, null));
				// With an xPath, only names that contain the xPath followed by a slash are kept.
				if (idx > 0)
					elementList = getRelatedElements(elementList, xPath);
				// Slashes become underscores, so Sample/name is matched as Sample_name while the
				// slash form is kept alongside it.
				List elelementListConverted = convertElements(elementList, '_');
				fields = doGetFieldNames(page, type, false, null, elelementListConverted);
			}
			else if (dataVariable.getValue() == null)
				fields = doGetFieldNames(page, type, false, null, null);
			else
				fields = doGetFieldNames(page, type, false, dataVariable, null);

		}catch (Exception e){throw new WrappedException(e);}

		return(fields);
	}

	/**
	 * Walks every node of the page contents and passes each node with a non-empty name attribute
	 * to processFieldInfo. When matching against a data value, a null data variable returns an
	 * empty list before the walk starts.
	 */
	private List doGetFieldNames(Page page, String type, boolean byHtmlTags, Variable dataVariable, List elementList)
	{
		ArrayList fields = new ArrayList();
		IXml contents = page.getContents();
		XmlTreeWalker walker = new XmlTreeWalker(contents);
		IXml dataSource = null;
		IXml next;

		if (!byHtmlTags && elementList == null)
		{
			if (dataVariable == null)
				return(fields);
			else
				dataSource = (IXml)dataVariable.getValue();
		}

		for (next = walker.getNext(); next != null; next = walker.getNext())
		{
			String name = next.getAttribute("name");
			if (name == null || name.length() == 0)
				continue;

			String tagname = next.getName();
			String tagType = next.getAttribute("type");

			// In input scans, select and textarea tags count as inputs whose type is their tag
			// name, and an input with no type counts as text. So a textarea named notes becomes
			// tag input with type textarea.
			if (type.equalsIgnoreCase("input"))
			{
				if (tagname.equalsIgnoreCase("select") || tagname.equalsIgnoreCase("textarea"))
				{
					tagType = tagname;
					tagname = "input";
				}

				if (tagname.equalsIgnoreCase("input"))
				{
					if (tagType == null || tagType.length() == 0)
						tagType = "text";
				}
			}

			processFieldInfo(name, tagname, type, tagType, byHtmlTags, fields, dataSource, elementList);
		}

		return (fields);
	}

	/**
	 * Adds a FieldMapperInfo only when the tag matches the scanned type and, for inputs, the type
	 * passes isInputFieldProcessable. In tag mode every such tag is accepted; otherwise the field
	 * must match a schema element or an element of the data source.
	 */
	private void processFieldInfo(String fieldName, String tagname, String type, String tagType,
		boolean byHtmlTags, List fields, IXml dataSource, List elementList)
	{
		if (!tagname.equalsIgnoreCase(type))
			return;

		if (byHtmlTags)
		{
			FieldMapperInfo fmInfo = new FieldMapperInfo(fieldName);
			if (type.equalsIgnoreCase("input"))
			{
				if (isInputFieldProcessable(tagType))
				{
					fmInfo.setHtmlType(tagType);
					fields.add(fmInfo);
				}
			}
			else
				fields.add(fmInfo);

			return;
		}

		if (elementList != null)
		{
			for (int i=0; i < elementList.size(); i++)
			{
				FiledMapperElementInfo f = (FiledMapperElementInfo)elementList.get(i);
				// Keeps the original slash path together with the tag name.
				FieldMapperInfo fmInfo = new FieldMapperInfo(fieldName, f.getOrigNodeName());
				// This is a substring test that must match past the first character;
				// "Sample_name".lastIndexOf("name") is 7, so it matches. The loop stops at the
				// first match, even if that input's type is then rejected.
				if (f.getConvertedNodeName().lastIndexOf(fieldName) > 0)
				{
					if (type.equalsIgnoreCase("input"))
					{
						if (isInputFieldProcessable(tagType))
						{
							fmInfo.setHtmlType(tagType);
							fields.add(fmInfo);
						}
					}
					else
						fields.add(fmInfo);

					break;
				}
			}
		}
		else
		{
			// A field matches when an element with its name exists at any depth of the data
			// source.
			IXml v = dataSource.findElement("//"+fieldName);
			if (v != null)
			{
				FieldMapperInfo fmInfo = new FieldMapperInfo(fieldName);
				if (type.equalsIgnoreCase("input"))
				{
					if (isInputFieldProcessable(tagType))
					{
							fmInfo.setHtmlType(tagType);
							fields.add(fmInfo);
					}
				}
				else
					fields.add(fmInfo);
			}
		}
		return;
	}

	/**
	 * For each span field, adds a field-item to the mappings unless one with the same tag name
	 * exists. It then sets the span text to a MethodCall reference to the GetData action and the
	 * field's data source name.
	 */
	public void addFormViewControls(List spanFields, String builderName, String pageName, Variable fieldMappings)
	{
		String getDataMethodCallName = builderName + "_GetData";
		String fieldSource;
		IXml iFM = (IXml)fieldMappings.getValue();
		for (int i=0; i < spanFields.size(); i++)
		{
			FieldMapperInfo fmInfo = (FieldMapperInfo)spanFields.get(i);
			fieldSource = "${MethodCall/" + getDataMethodCallName + "/" + fmInfo.getDataSourceName() + "}";
			// The lookup stops a repeated tag name from adding a second field-item.
			String searchCriterea = "field-mappings/field-item[item-name='"+fmInfo.getHtmlTagName()+"']";
			IXml mappingItem = iFM.findElement(searchCriterea);
			if (mappingItem == null)
			{
				IXml mappingItemXml = fmInfo.createFieldMapperItem();
				iFM.addChildElement(mappingItemXml);
			}

			addFormTextField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
		}
	}


	/**
	 * Works like addFormViewControls, but fetches the mappings by variable name and picks the
	 * control builder from the field's HTML type.
	 */
	public void addFormInputControls(List inputFields, String buiderName, String pageName, String fieldMappingsName)
	{
		String fieldSource = "";

		String getDataMethodCallName = buiderName + "_GetData";

		Variable fieldMappings = webApp.getVariable(fieldMappingsName);
		IXml iFM = (IXml)fieldMappings.getValue();

		for (int i=0; i < inputFields.size(); i++)
		{
			FieldMapperInfo fmInfo = (FieldMapperInfo)inputFields.get(i);
			String searchCriterea = "field-mappings/field-item[item-name='"+fmInfo.getHtmlTagName()+"']";
			IXml mappingItem = iFM.findElement(searchCriterea);
			if (mappingItem == null)
			{
				IXml mappingItemXml = fmInfo.createFieldMapperItem();
				iFM.addChildElement(mappingItemXml);
			}
			fieldSource = "${MethodCall/" + getDataMethodCallName + "/" + fmInfo.getDataSourceName() + "}";
			String fieldType = fmInfo.getHtmlType();

			if (fieldType.equalsIgnoreCase("text"))
			{
					addFormTextInputField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			}
			else if (fieldType.equalsIgnoreCase("textarea"))
			{
					addFormTextAreaField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			}
			else if (fieldType.equalsIgnoreCase("checkbox"))
			{
					addFormCheckboxField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			}
			else if (fieldType.equalsIgnoreCase("select"))
			{
					addFormSelectField(genContext, builderCall, pageName, fmInfo.getHtmlTagName(), fieldSource);
			}
		}
	}

    /**
     * Each add*Field helper finds the page element by name and passes the MethodCall reference in
     * the value input that its target builder uses.
     */
    private void addFormTextInputField(GenContext genContext, BuilderCall builderCall, String pageName, String fieldName, String fieldSource)
    {
        BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page "+pageName+" NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Value", fieldSource);
        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextInputBuilder", inputs);
    }

    private void addFormTextAreaField(GenContext genContext, BuilderCall builderCall, String pageName, String fieldName, String fieldSource)
    {
        BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page "+pageName+" NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("DefaultText", fieldSource);
        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextAreaBuilder", inputs);
    }

    private void addFormCheckboxField(GenContext genContext, BuilderCall builderCall, String pageName, String fieldName, String fieldSource)
    {
        BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page "+pageName+" NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Name", fieldName);
		inputs.setString("DefaultValue", fieldSource);
		// The checkbox state is stored as the strings true and false.
		inputs.setString("CheckedValue", "true");
		inputs.setString("UncheckedValue", "false");
        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.CheckBoxBuilder", inputs);
    }

    private void addFormSelectField(GenContext genContext, BuilderCall builderCall, String pageName, String fieldName, String fieldSource)
    {
        BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page "+pageName+" NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Name", fieldName);
		// Options take their values and labels from the keys ValueKey and TextKey, and the field
		// value gives the selected values.
		inputs.setString("ValueKey", "ValueKey");
		inputs.setString("TextKey", "TextKey");
		inputs.setString("SelectedValues", fieldSource);
        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.SelectBuilder", inputs);
    }

    private void addFormTextField(GenContext genContext, BuilderCall builderCall, String pageName, String fieldName, String fieldSource)
    {
        BuilderInputs inputs = genContext.makeBuilderInputs();
		String location = "Page "+pageName+" NameSearch " + fieldName;
		inputs.setString("PageLocation", location);
		inputs.setString("Text", fieldSource);
        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextBuilder", inputs);
    }

    /**
     * Registers a schema named after the data variable, whose URI is a Variables reference to the
     * XSD variable.
     */
    private void addSchemaBuilder(GenContext genContext, BuilderCall builderCall, String dataSchemaVariableName, String schemaName)
    {
        BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", schemaName);
		inputs.setString("URI", "${Variables/" + dataSchemaVariableName + "}");
        genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.SchemaBuilder", inputs);
    }

	/**
	 * Builds an XML Schema with root element sampleSchema of complex type Sample, which holds a
	 * sequence of string elements, one for each field tag name, in list order. Fields name and age
	 * give two string elements.
	 */
	private IXml createSchemaVariable(List elementNames)
	{
		if (elementNames == null)
			return null;

		String tns = BSConfig.getProperty(DATAMAPPERNAMESPACEURI, "http://valvatia.com/2002/03/datamapper");

		IXml elem;
		IXml schema = XmlUtil.create("schema");
		schema.setAttribute("xmlns", "http://www.w3.org/2000/10/XMLSchema");
		schema.setAttribute("xmlns:tns", tns);
		schema.setAttribute("targetNamespace", tns);
		elem = schema.addChildElement("element");
		String rootName = "sampleSchema";
		elem.setAttribute("name", rootName);

		elem.setAttribute("type", "tns:Sample");

		IXml ct = schema.addChildElement("complexType");
		ct.setAttribute("name", "Sample");
		ct = ct.addChildElement("sequence");
		for (int i=0; i<elementNames.size(); i++)
		{
			FieldMapperInfo fmInfo = (FieldMapperInfo)elementNames.get(i);
			String name = fmInfo.getHtmlTagName();
			elem = ct.addChildElement("element");
			elem.setAttribute("name", name);
			elem.setAttribute("type", "string");
		}
		return schema;
	}

	/**
	 * Appends one child to the data variable's XML for each field, named by its data source name.
	 * Nothing happens when the variable has no value, and a second call appends duplicate
	 * children.
	 */
	private void createDataSource(Variable dataSource, List inputFields)
	{
		IXml iDS = (IXml)dataSource.getValue();
		if (iDS != null)
		{
			for (int i=0; i < inputFields.size(); i++)
			{
				FieldMapperInfo fmInfo = (FieldMapperInfo)inputFields.get(i);
				String fieldName = fmInfo.getDataSourceName();
				iDS.addChildElement(fieldName);
			}
		}
	}

	/**
	 * Adds a child named after the builder under the page error root, holding one empty element
	 * for each field tag; builder Orders with fields name and age adds Orders/name and Orders/age.
	 */
	private void createErrorMessageStructure(Variable errorMessage, String bName, List inputFields)
	{
		IXml iEM = (IXml)errorMessage.getValue();
		if (iEM != null)
		{
			IXml iMapperEM = iEM.addChildElement(bName);
			for (int i=0; i < inputFields.size(); i++)
			{
				FieldMapperInfo fmInfo = (FieldMapperInfo)inputFields.get(i);
				String fieldName = fmInfo.getHtmlTagName();
				iMapperEM.addChildElement(fieldName);
			}
		}
	}

	/**
	 * Sets the counter to 0 only once and raises the length by one on each call; the first mapper
	 * on a page sets it to 1 and a second sets it to 2.
	 */
	private void addPageFieldMapperLength(Variable pageErrors)
	{
		Object oCounter = pageErrors.getProperty(PAGEFIELDMAPPERSCOUNTER);
		if (oCounter == null)
			pageErrors.putProperty(PAGEFIELDMAPPERSCOUNTER, new Integer(0));

		Object oCurrentLength = pageErrors.getProperty(PAGEFIELDMAPPERSLENGTH);
		if ( oCurrentLength == null)
		{
			pageErrors.putProperty(PAGEFIELDMAPPERSLENGTH, new Integer(1));
		}
		else
		{
			int iCurrentLength = ((Integer)oCurrentLength).intValue();
			pageErrors.putProperty(PAGEFIELDMAPPERSLENGTH, new Integer(iCurrentLength + 1));
		}
	}
	
	public void setFormType()
	{
	}

	public Variable addLJO(String ljoName, String className)
	{
		return webApp.addLinkedObjectVariable(ljoName, className);
	}

	/**
	 * Reuses the action list when an action with that name exists, otherwise creates one, then
	 * appends a method action. Repeated calls with one name add more methods to the same list, and
	 * a null argName adds no argument.
	 */
	public void addActionList(String name, String methodName, String argName)
	{
		WebAppObject actionCall = webApp.getAction(name);
		ActionList methodCall = null;
		if (actionCall == null)
			methodCall = webApp.addActionList(name);
		else
			methodCall = webApp.getActionList(name);
		ActionListAction action = methodCall.addMethodAction(methodName);
		if (argName != null)
			action.addArgumentSource(
				webApp.generateIndirectReference("${Variables/" + argName + "}", "Object"));
	}

	/**
	 * Returns an existing variable unchanged even if its type or root differs. Only a new XMLData
	 * variable gets a root element named rootName.
	 */
	public Variable getVariable(String variableName, String variableType, String rootName)
	{
		Variable aVariable = webApp.getVariable(variableName);
		if (aVariable == null)
		{
			aVariable = webApp.addVariable(variableName, variableType);
			if (variableType.equals("XMLData") && rootName != null)
			{
				IXml iv = XmlUtil.create(rootName);
				aVariable.setValue(iv);
			}
		}
		return (aVariable);
	}

	/**
	 * Adds a submit event at the given field, then a handler that calls processSubmit on the
	 * helper. The handler's event name is the submit event name prefixed with System:Form:, so the
	 * two names must stay in step.
	 */
	public void addFormSubmitEvent(String bName, String pageName, String inputFieldName, String ljoName)
	{
		String builderEventName = bName + "_" + FORMSUBMITEVENT;
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name",builderEventName);
		String location = "Page "+pageName+" NameSearch " + inputFieldName;
		inputs.setString("PageLocation",location);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.SubmitFormEventBuilder", inputs);

		inputs = genContext.makeBuilderInputs();
		inputs.setString("Name","System:Form:"+builderEventName);
		inputs.setString("EventName","System:Form:"+builderEventName);
		inputs.setString("ActionName",ljoName+".processSubmit");
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs);
	}
	
	/**
	 * Keeps names that contain the xPath plus a slash, so the xPath element itself is dropped;
	 * with sampleSchema, sampleSchema/name is kept and sampleSchema is not.
	 */
	private List getRelatedElements(List elementList, String xPath)
	{
		if (elementList == null)
			return null;
		List list = new ArrayList();

		for (int i=0; i < elementList.size(); i++)
		{
			String name = (String)elementList.get(i);
			if (name.indexOf(xPath + "/") != -1)
				list.add(elementList.get(i));
		}
		
		return list;
	}

	/**
	 * Returns FiledMapperElementInfo pairs in input order, with slashes in the converted name
	 * replaced by aSign.
	 */
	private List convertElements(List elementList, char aSign)
	{
		if (elementList == null)
			return null;
		List list = new ArrayList();
		for (int i=0; i < elementList.size(); i++)
		{
			FiledMapperElementInfo f = new FiledMapperElementInfo((String)elementList.get(i), ((String)elementList.get(i)).replace('/', aSign));
			list.add(f);
		}
		return list;
	}

	/**
	 * Pairs a schema path with its converted form, which is matched against page tag names.
	 */
	private class FiledMapperElementInfo
	{
		private String origNodeName;
		private String convertedNodeName;

		public FiledMapperElementInfo(String oName, String cName)
		{
			origNodeName = oName;
			convertedNodeName = cName;
		}
		public String getOrigNodeName()
		{
			return origNodeName;
		}
		public String getConvertedNodeName()
		{
			return convertedNodeName;
		}
	}

	/**
	 * Accepts only text, checkbox, textarea and select, ignoring case; a null or empty type is
	 * rejected.
	 */
	private boolean isInputFieldProcessable(String tagType)
	{
			if (tagType == null || tagType.length() == 0)
				return false;
			else if (!tagType.equalsIgnoreCase("text") &&
				!tagType.equalsIgnoreCase("checkbox") &&
				!tagType.equalsIgnoreCase("textarea") &&
				!tagType.equalsIgnoreCase("select"))
				return false;
			else
				return true;
	}
	
	/**
	 * Creates or reuses the variable named builder name plus InitValues, so Orders gives
	 * OrdersInitValues, and appends one text child per setting. Reusing the variable appends a
	 * second set of children, and mergeData is written as true or false.
	 */
	private void createFieldMapperMethodsInitValues(String builderName, 
	                                              String pageName,
	                                              String dataVariableName,
	                                              String fieldMappingsName,
	                                              String pageErrorName,
	                                              String formType,	
	                                              boolean mergeData)
	{
		String vName = builderName + INITVALUES;
		Variable initVariable = getVariable(vName, "XMLData", vName);
		initVariable.setHidden(true);
		IXml iInitData = (IXml)initVariable.getValue(); 
		iInitData.addChildWithText("builderName", builderName);
		iInitData.addChildWithText("pageName", pageName);
		iInitData.addChildWithText("dataVariableName", dataVariableName);
		iInitData.addChildWithText("fieldMappingsName", fieldMappingsName);
		iInitData.addChildWithText("pageErrorName", pageErrorName);
		iInitData.addChildWithText("formType", formType);
		iInitData.addChildWithText("mergeData", ""+mergeData);
	}
	
	/**
	 * Registers action Orders_OnLoad, which calls init on the helper with the init values
	 * variable, and binds it to System:OnWebAppLoad.
	 */
	private void addOnLoadEvent(String builderName, String ljoName, GenContext genContext, BuilderCall builderCall)
	{
//	add Action
		String getDataMethodCallName = builderName + "_OnLoad";
		String methodName = ljoName + ".init";
		addActionList(getDataMethodCallName, methodName, builderName + INITVALUES);
	
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", builderName + "OnLoadEvent");
		inputs.setString("EventName", "System:OnWebAppLoad");
		inputs.setString("ActionName", getDataMethodCallName);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs);
	}

	/**
	 * The action name is pName_OnLoadMethod and the event is Page:pName:OnPageLoad, such as
	 * Page:Main:OnPageLoad. Several mappers on one page therefore add methods to the same action
	 * list.
	 */
	private void addPageOnLoadEvent(String pName, String methodName, GenContext genContext, BuilderCall builderCall)
	{
		String pageOnLoadMethodCallName = pName + "_OnLoadMethod";
		addActionList(pageOnLoadMethodCallName, methodName, null);
		BuilderInputs inputs = genContext.makeBuilderInputs();
		inputs.setString("Name", pName + "OnLoadEvent");
		inputs.setString("EventName", "Page:" + pName + ":" + "OnPageLoad");
		inputs.setString("ActionName", pageOnLoadMethodCallName);
		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs);
	}

    public Object newInstance(){return new FieldMapperBuilder();}
}
