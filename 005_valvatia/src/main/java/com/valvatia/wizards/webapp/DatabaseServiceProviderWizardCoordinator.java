/*
 * Keeps a database service provider wizard's dependent inputs in step as the user edits them: an
 * operation name yields the SQL call name and target operation, a SQL statement decides whether
 * operation inputs are shown, and input names are written back into the SQL parameter XML.
 * Per-operation inputs carry a one-digit page suffix, and getDef resolves a bare name first, then
 * the name plus currentPage, so pageActivated must record the page before page-specific lookups
 * resolve. Data source and statement pairs are tested once each through a metadata service, and
 * visibility follows the OperationEnabled checkboxes.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.editor.Coordinator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wizard coordinator for the database service provider inputs.
 *
 *	Keeps the SQL call names, 'ServiceOperation_TargetOperation' and the operation
 *	input/result handling in step with the operation name and SQL statement.
 *
 */
public class DatabaseServiceProviderWizardCoordinator extends WebAppBaseCoordinator implements PageActivationListener {

	/**
	 * Upper bound of the loop that copies a data source into SqlCall_SqlDataSource1 to
	 * SqlCall_SqlDataSource5.
	 */
	public static final int MAX_OPERATIONS = 5;

	private InputDefinitions defs			= new InputDefinitions();
	/**
	 * Last digit of the most recently activated numbered page, e.g. "3"; null until such a page is
	 * activated.
	 */
	private String			 currentPage;

	static public interface Constants
	{
		public final static String ServiceDefinition_ServiceName	= "ServiceDefinition_ServiceName";
		public final static String ServiceDefinition_GenerateWSDL	= "ServiceDefinition_GenerateWSDL";
	}

	static class InputDefinitions {
		DynamicBuilderInputDefinition serviceDefinition_ServiceName;
		DynamicBuilderInputDefinition serviceDefinition_GenerateWSDL;
	}

	// Inputs that are kept hidden
	private String[] initiallyHidden = new String[] {
												 "SqlCall_Name"
												 ,"SqlCall_Parameters"
												 ,"ServiceOperation_InputStructureHandling"
												 ,"ServiceOperation_ResultStructureHandling"
												 ,"ServiceOperation_TargetOperation"
												 ,"OperationInputs"
												};

	/**
	 * Data source and statement pairs already tested, so each distinct pair is sent to the
	 * metadata service at most once per coordinator.
	 */
	private Set checkedContexts = new HashSet();

	/**
	 * initializeInputs
	 * @param isNewBuilderCall boolean
	 * @return String
	 */
	public String initializeInputs(boolean isNewBuilderCall) {
		defs.serviceDefinition_ServiceName = context
				.findInputDefinition(Constants.ServiceDefinition_ServiceName);
		defs.serviceDefinition_GenerateWSDL = context
				.findInputDefinition(Constants.ServiceDefinition_GenerateWSDL);
		return null;
	}	 // initializeInputs

	public boolean processInputChange(	 DynamicBuilderInputDefinition changed) {
			// Empty defaults let a null change skip every branch and only re-hide
			// SqlCall_Parameters.
			String changedName = "";
			String changedString = "";
			if ( changed != null ) {
					changedName = changed.getName();
					changedString = changed.getString();
			}
			if	( changedName.startsWith("OperationName") ){
				// Example: OperationName "getOrders" gives SqlCall_Name "getOrdersQuery" and
				// target "DataServices/getOrdersQuery/execute".
				String sqlCallName			= changedString + "Query";
				getDef("SqlCall_Name")		.setString(sqlCallName);
				getDef("ServiceOperation_TargetOperation")
								.setString("DataServices/" + sqlCallName + "/execute");
				((Coordinator)context)		.processInputChange(getDef("SqlCall_SqlStatement"));
				// The statement change goes through the context coordinator; OperationReturns is
				// then reprocessed so a Single result picks up the new SQL call name in its schema
				// path, and OperationInputs so parameter names are rewritten.
				processInputChange			(getDef("OperationReturns"));
				processInputChange			(getDef("OperationInputs"));
			} else if	( changedName.startsWith("SqlCall_SqlDataSource")  && !StringUtil.isEmpty(changedString) ){
				testDataSourceAndSQL();
				// Page digit of the changed data source, or -1 when the name has none, in which
				// case every numbered data source is a copy target.
				int n = getTrailingNumber(changedName);
				// If you set a data source, copy to other data sources that don't have data sources
				for (int i = 1; i <= MAX_OPERATIONS; i++) {
					if (i != n) {
						// Fills only blank data sources, e.g. setting SqlCall_SqlDataSource2
						// copies its value into 1, 3, 4 and 5 where those are empty.
						DynamicBuilderInputDefinition ds = context.findInputDefinition("SqlCall_SqlDataSource" + i);
						if (StringUtil.isEmpty(ds.getString()))
							ds.setString(changedString);
					}
				}
			} else if	( changedName.startsWith("SqlCall_SqlStatement")){
				testDataSourceAndSQL();
				DynamicBuilderInputDefinition statement = getDef("SqlCall_SqlStatement");
				IXml inputDefs = XmlUtil.create("Inputs");
				String	handling;
				boolean showInputs;
				// Any '?' in the statement counts as a parameter: handling becomes FromOperation
				// and OperationInputs is shown; otherwise None and hidden.
				if(hasParameters(statement.getString())) {
					handling = "FromOperation";
					showInputs = true;
				}else {
					handling = "None";
					showInputs = false;
				}
				setInput ("ServiceOperation_InputStructureHandling",  handling);
				DynamicBuilderInputDefinition svcInputs = getDef("OperationInputs");
				DynamicBuilderInputDefinition params =  getDef("SqlCall_Parameters");
				params.setVisible(false);
				if(showInputs){
					int nParams = 0;
					IXml sqlParams = params.getXml();
					// One InputName per SqlCall_Parameters row, keeping its Position and a default
					// name, e.g. position 2 gives "Parameter2Value".
					for( IXml row = sqlParams.getFirstChildElement(); row != null; row = row.getNextSiblingElement() ){
						IXml			param	= inputDefs.addChildElement("InputName");
						String			pos		= row.getText("Position");
						param.setText			("Position",pos);
						param.setText			("Name","Parameter"+pos+"Value");
						nParams++;
					}
					// only update OperationInputs if we need to
					IXml operationInputsValue = svcInputs.getXml();
					// Existing inputs are replaced only when absent or their child count differs
					// from the parameter count, so edited names survive while the count matches.
					if (operationInputsValue == null || operationInputsValue.getChildren().size() != nParams)
						svcInputs.setXml(inputDefs);
				}
				svcInputs.setVisible(showInputs);
			} else if	( changedName.startsWith("OperationInputs") ){
				DynamicBuilderInputDefinition operationInputs = changed;
				DynamicBuilderInputDefinition params =  getDef("SqlCall_Parameters");
				// The parameter XML is turned into text so input names can be swapped in by plain
				// string replacement.
				String paramsString = "" + params.getXml();
				IXml operationInputsXml = operationInputs.getXml();
				if (operationInputsXml == null)
					return true;
				for ( IXml input=operationInputsXml.getFirstChildElement(); input!=null; input=input.getNextSiblingElement() ) {
					String inputName = input.getText("Name");
					String pos = input.getText("Position");
					if (!StringUtil.isEmpty(inputName)) {
						// Each named input replaces its default placeholder, e.g. position 1 named
						// "customerId" turns every "Parameter1Value" into "customerId".
						String oldName ="Parameter" + pos + "Value";
						paramsString = StringUtil.replace(paramsString, oldName, inputName);
					}
				}
				try {
					// If the edited text does not parse, the error is shown and the parameters
					// keep their previous XML.
					params.setXml(XmlUtil.parseXml(paramsString));
				} catch ( Exception e ) {
					context.messageBox(e.getMessage());
				}
			} else if	( changedName.startsWith("OperationEnabled") ){
				setInputVisibility();
			} else if	( changedName.startsWith("OperationReturns") ){
				String resultHandling	= "";
				String schemaPath		= "";
				// Single gives Specify with schema "<SqlCallName>TransformSchema/Row"; None gives
				// None; any other value gives FromOperation; both non-Single cases clear the
				// schema path.
				if (changedString.equals("Single")){
					String sqlCallName	= getDef("SqlCall_Name").getString();
					schemaPath			= sqlCallName + "TransformSchema/Row";
					resultHandling		= "Specify";
				} else if (changedString.equals("None")){
					resultHandling		= "None";
				} else {
					resultHandling		= "FromOperation";
				}
				getDef("ServiceOperation_ResultSchema")				.setString(schemaPath);
				getDef("ServiceOperation_ResultStructureHandling")	.setString(resultHandling);
			}
			// Runs after every branch except the early return, so SqlCall_Parameters stays hidden
			// whatever changed.
			DynamicBuilderInputDefinition sqlParams = getDef("SqlCall_Parameters");
			if (sqlParams != null)
				sqlParams.setVisible(false);
			return true;
	 }	 // processInputChange

	 public void terminate() {
	 }

	 /**
	  *	Updates input visibility and data source names when a page is activated.
	  */
	public void pageActivated(String s) {

		// Only the final character is read; a digit marks an operation page, and activating the
		// same digit again returns at once.
		char last = s.charAt(s.length() - 1);
		if ( Character.isDigit(last) ) {
			String pgStr = Character.toString(last);
			if ( pgStr.equals(currentPage) )
				return;
			else
				currentPage = pgStr;
		}

		// Set visibility
		setInputVisibility();
		if(!Character.isDigit(last))
			return;

		// Only on a newly activated numbered page: data source names are fetched through the
		// context coordinator, then the initially hidden inputs are hidden again.
		DynamicBuilderInputDefinition dsFetcher = getDef("FetchDataSourceNames");

		if ( dsFetcher != null ){
			((Coordinator)context).processInputChange(dsFetcher);
		}

		// hide initially hidden SqlCall inputs
		for ( int i=0; i< initiallyHidden.length; i++ ) {
		    DynamicBuilderInputDefinition def = getDef(initiallyHidden[i]);
			if (def != null ) {
				def.setVisible(false);
			}
		}


	}

	/**
	 * testDataSourceAndSQL
	 */
	private void testDataSourceAndSQL()
	{
		// Resolved through getDef, so the current page's numbered inputs are used when no
		// unsuffixed ones exist.
		DynamicBuilderInputDefinition dataSourceInput = getDef("SqlCall_SqlDataSource");
		String dataSource = dataSourceInput == null ? null : dataSourceInput.getString();

		DynamicBuilderInputDefinition statementInput = getDef("SqlCall_SqlStatement");
		String statement  = statementInput == null ? null : statementInput.getString();

		if (StringUtil.isEmpty(dataSource) || StringUtil.isEmpty(statement))
			return;

		SQLContext sql = new SQLContext(dataSource, statement);

		if (checkedContexts.contains(sql))
			return;

		// Recorded before the call, so a pair that fails or throws is not retried.
		checkedContexts.add(sql);

		try
		{
			// Only the data source and statement vary; JNDI and credential settings are left null,
			// and the statement is run read-only with an insensitive scroll type.
			SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getSchemaForSqlServiceInstance();
			serviceInstance.addParameter("ds_DataSourceName", 		  dataSource);
			serviceInstance.addParameter("ds_JndiContextFactory",     null);
			serviceInstance.addParameter("ds_JndiUrl", 				  null);
			serviceInstance.addParameter("ds_JndiSecurityPrincipal",  null);
			serviceInstance.addParameter("ds_JndiSecurityCredentials", null);
			serviceInstance.addParameter("ds_DataSourceUser", 		  null);
			serviceInstance.addParameter("ds_DataSourcePassword", 	  null);
			serviceInstance.addParameter("stmt_SqlStatement", 		  statement);
			serviceInstance.addParameter("stmt_AutoCreateInputs", 	  "AutoCreateDistinctVariables");
			serviceInstance.addParameter("stmt_ExecutionTimeout", 	  null);
			serviceInstance.addParameter("stmt_Concurrency", 		  "ReadOnly");
			serviceInstance.addParameter("stmt_ScrollType", 		  "Insensitive");
			serviceInstance.addParameter("xform_CreateVerboseXml", 	  null);
			serviceInstance.addParameter("xform_TopElementName", 	  null);
			serviceInstance.addParameter("xform_RowElementName", 	  null);
			serviceInstance.addParameter("xform_UseColumnLabels", 	  "true");
			serviceInstance.invoke();

			// All error messages are joined with newlines into one message box; exceptions from
			// the call are swallowed.
			if (serviceInstance.hasErrors())
			{
				String msg = "", sep = "";
				Iterator errors = serviceInstance.getErrorMessages();
				while (errors.hasNext())
				{
					msg += sep + errors.next();
					sep = "\n";
				}
				if (!StringUtil.isEmpty(msg))
					context.messageBox(msg);
			}
		}
		catch (Exception broken)
		{
			// Errors while testing are ignored
		}
	}

	 private void setInput(String name, String string){
		 DynamicBuilderInputDefinition def = getDef(name);
		 if ( def != null ) def.setString(string);
	 }

	 private DynamicBuilderInputDefinition getDef(String rootName)
	 {
		// Example: with currentPage "3" and no unsuffixed "SqlCall_Name", this returns
		// "SqlCall_Name3".
		DynamicBuilderInputDefinition def = context.findInputDefinition(rootName);
		if ( def == null )
			def = context.findInputDefinition(rootName + currentPage);
		return def;
	 }

	 private boolean hasParameters(String sqlStatement){
		if (sqlStatement == null || sqlStatement.indexOf('?') < 0 )
		 return false;
		return true;
	 }

	 private void setInputVisibility()
	 {
		Iterator defs = builderInputDefs.iterator();
		while ( defs.hasNext() )
		{
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition)defs.next();
			String defName = def.getName();
			// Inputs without a trailing digit stay visible; numbered ones follow their operation's
			// checkbox.
			int inputPageNumber = getTrailingNumber(defName);
			boolean enabled;

			if ( inputPageNumber > 0 ) {
				if ( defName.startsWith("OperationEnabled") ) {
					// OperationEnabledN is tied to operation N-1, so each checkbox shows only
					// while the previous operation is enabled; OperationEnabled1 checks
					// OperationEnabled0, which counts as enabled if absent.
					inputPageNumber--;
				}
				enabled = isOperationEnabled(inputPageNumber);
			} else
				enabled = true;
			// If the def is on the list of initiallyHidden inputs then make invisible
			for (int i=0; i < initiallyHidden.length; i++ ) {
				// Prefix match, so every numbered copy of an initially hidden input is hidden too.
				if (defName.startsWith(initiallyHidden[i])) {
					enabled = false;
				}
			}
			def.setVisible(enabled);
		}
	 }

	 private boolean isOperationEnabled(int nOp)
	 {
		DynamicBuilderInputDefinition def = context.findInputDefinition("OperationEnabled"+nOp);
		// A missing OperationEnabled input counts as enabled.
		if (def == null)
			return true;
		return def.getBoolean();
	 }

	 private int getTrailingNumber(String s)
	 {
		// Only one digit is read, e.g. "Op12" gives 2 and "Name" gives -1.
		char lastChar = s.charAt(s.length()-1);
        if (!Character.isDigit(lastChar))
            return -1;
		return Integer.parseInt(Character.toString(lastChar));
	 }

	 private static class SQLContext
	 {
		private String dataSource;
		private String statement;

		SQLContext(String dataSource, String statement)
		{
			this.dataSource = dataSource;
			this.statement  = statement;
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof SQLContext))
				return false;
			SQLContext other = (SQLContext)o;
			// testDataSourceAndSQL builds an SQLContext only after both strings are non-empty, so
			// neither field is null here; hashCode sums both hashes, consistent with this
			// equality.
			return other.dataSource.equals(dataSource) && other.statement.equals(statement);
		}

		public int hashCode()
		{
			return dataSource.hashCode() + statement.hashCode();
		}
	 }

}
