/*
 * Connects the inputs of a database wizard so that editing one input updates the others.
 * initializeInputs must run first: it looks up every input definition by name into defs and builds
 * the deployment helper, and both later methods dereference them. processInputChange takes the
 * changed input and derives dependent values, runs further coordinator actions or switches page
 * visibility. pageActivated starts the data-source fetch on entering the SQL page and runs
 * generation on entering the Column page. The shared state is defs, helper and sqlStatementVis,
 * plus the inherited context, through which every lookup and nested input change goes.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.StringUtil;

public class DB_WizardCoordinator
	extends DefaultedNameWizardCoordinator
	implements PageActivationListener
{
	/**
	 * The {0} placeholder takes the safe XML name built in processInputChange, so each rename
	 * rewrites the view method path.
	 */
	private static final String VIEWMETHOD_FORMAT =
		"DataServices/{0}/execute";

	/**
	 * Both {0} placeholders receive the same name, so the bracketed page reference and the path
	 * always agree.
	 */
	private static final String SINGLEFIELD_FORMAT =
		"[{0}_ViewPage]{0}_ViewPage/RowSet/Row";

	/**
	* Interface to keep track of all the input names
	*/
	public interface Constants
	{
		/**
		 * Each value must match an input name exactly, because processInputChange compares
		 * interned names against these literals with ==.
		 */
		String Name = "Name";

		String Title = "Title";

		String SqlCall_Name = "SqlCall_Name";
		String SqlCall_SqlDataSource = "SqlCall_SqlDataSource";
		String SqlCall_SqlStatement = "SqlCall_SqlStatement";
		String SqlCall_FetchDataSourceNames =
			"SqlCall_FetchDataSourceNames";
		/**
		 * The SQLPageInfo entries are inputs whose visibility is switched on once the earlier SQL
		 * choices are made.
		 */
		String SQLPageInfo2 = "SQLPageInfo2";
		String SqlCall_EntityTypeToFetch = "SqlCall_EntityTypeToFetch";
		String SqlCall_FetchEntityNames = "SqlCall_FetchEntityNames";
		String SqlCall_EntityName = "SqlCall_EntityName";
		String SqlCall_StatementType = "SqlCall_StatementType";
		String SqlCall_GenerateSampleSql = "SqlCall_GenerateSampleSql";
		String SqlCall_SampleSql = "SqlCall_SampleSql";
		String SQLPageInfo3 = "SQLPageInfo3";

		String DataPageTableModifier_ChildrenInfo =
			"DataPageTableModifier_ChildrenInfo";
		String DataPageTableModifier_ManageColumns =
			"DataPageTableModifier_ManageColumns";
		String DataPageTableModifier_SingleField =
			"DataPageTableModifier_SingleField";

		String ViewAndForm_EnableDataPaging =
			"ViewAndForm_EnableDataPaging";
		String ViewAndForm_RowsPerPage = "ViewAndForm_RowsPerPage";
		String ViewAndForm_ViewMethod = "ViewAndForm_ViewMethod";
		String ViewAndForm_CreateColumnLink =
			"ViewAndForm_CreateColumnLink";
		String ViewAndForm_LinkColumn = "ViewAndForm_LinkColumn";

		String WidgetAdapter_BuilderCallEnabled =
			"WidgetAdapter_BuilderCallEnabled";
		String PortletAdapter_BuilderCallEnabled =
			"PortletAdapter_BuilderCallEnabled";

		// For the names
		String PortletName = "PortletName";
		/**
		 * These two values are page names rather than input names; they are passed to
		 * DeploymentTargetHelper so it can show or hide the portlet and widget info pages.
		 */
		String PortletInfoPage = "PortletInfo";
		String WidgetInfoPage = "WidgetInfo";
	}

	/**
	 * Every field of this holder is unset until initializeInputs runs.
	 */
	InputDefinitions defs;

	/**
	 * helper to handle the deployment page
	 */
	private DeploymentTargetHelper helper;

	public DB_WizardCoordinator()
	{
		defs = new InputDefinitions();
	}

	/**
	 * Holds the looked-up input definitions so the other methods need not repeat the lookups by
	 * name.
	 */
	static class InputDefinitions
	{
		DynamicBuilderInputDefinition name;

		DynamicBuilderInputDefinition title;

		DynamicBuilderInputDefinition sqlCall_Name;
		DynamicBuilderInputDefinition sqlCall_SqlDataSource;
		DynamicBuilderInputDefinition sqlCall_SqlStatement;

		DynamicBuilderInputDefinition dataPageTableModifier_ChildrenInfo;
		DynamicBuilderInputDefinition dataPageTableModifier_ManageColumns;
		DynamicBuilderInputDefinition dataPageTableModifier_SingleField;

		DynamicBuilderInputDefinition viewAndForm_EnableDataPaging;
		DynamicBuilderInputDefinition viewAndForm_RowsPerPage;
		DynamicBuilderInputDefinition viewAndForm_ViewMethod;
		DynamicBuilderInputDefinition viewAndForm_CreateColumnLink;
		DynamicBuilderInputDefinition viewAndForm_LinkColumn;

		DynamicBuilderInputDefinition widgetAdapter_BuilderCallEnabled;
		DynamicBuilderInputDefinition portletAdapter_BuilderCallEnabled;
		DynamicBuilderInputDefinition sQLPageInfo2;
		DynamicBuilderInputDefinition sqlCall_EntityTypeToFetch;
		DynamicBuilderInputDefinition sqlCall_FetchEntityNames;
		DynamicBuilderInputDefinition sqlCall_EntityName;
		DynamicBuilderInputDefinition sqlCall_StatementType;
		DynamicBuilderInputDefinition sqlCall_GenerateSampleSql;
		DynamicBuilderInputDefinition sqlCall_SampleSql;
		DynamicBuilderInputDefinition sQLPageInfo3;

		DynamicBuilderInputDefinition portletName;
		
	}

	public String initializeInputs( boolean isNewBuilderCall)
	{
		// All lookups go through the inherited context.
		defs.name = context.findInputDefinition(Constants.Name);

		defs.widgetAdapter_BuilderCallEnabled =
			context.findInputDefinition(
				Constants.WidgetAdapter_BuilderCallEnabled);
		defs.portletAdapter_BuilderCallEnabled =
			context.findInputDefinition(
				Constants.PortletAdapter_BuilderCallEnabled);

		defs.title = context.findInputDefinition(Constants.Title);
		defs.sqlCall_Name =
			context.findInputDefinition(Constants.SqlCall_Name);
		defs.sqlCall_SqlDataSource =
			context.findInputDefinition(Constants.SqlCall_SqlDataSource);
		defs.sqlCall_SqlStatement =
			context.findInputDefinition(Constants.SqlCall_SqlStatement);

		defs.dataPageTableModifier_ChildrenInfo =
			context.findInputDefinition(
				Constants.DataPageTableModifier_ChildrenInfo);

		defs.dataPageTableModifier_ManageColumns =
			context.findInputDefinition(
				Constants.DataPageTableModifier_ManageColumns);

		defs.dataPageTableModifier_SingleField =
			context.findInputDefinition(
				Constants.DataPageTableModifier_SingleField);

		defs.viewAndForm_EnableDataPaging =
			context.findInputDefinition(
				Constants.ViewAndForm_EnableDataPaging);
		defs.viewAndForm_RowsPerPage =
			context.findInputDefinition(Constants.ViewAndForm_RowsPerPage);
		defs.viewAndForm_ViewMethod =
			context.findInputDefinition(Constants.ViewAndForm_ViewMethod);
		defs.viewAndForm_CreateColumnLink =
			context.findInputDefinition(
				Constants.ViewAndForm_CreateColumnLink);
		defs.viewAndForm_LinkColumn =
			context.findInputDefinition(Constants.ViewAndForm_LinkColumn);

		defs.widgetAdapter_BuilderCallEnabled =
			context.findInputDefinition(
				Constants.WidgetAdapter_BuilderCallEnabled);
		defs.portletAdapter_BuilderCallEnabled =
			context.findInputDefinition(
				Constants.PortletAdapter_BuilderCallEnabled);
		defs.sQLPageInfo2 =
			context.findInputDefinition(Constants.SQLPageInfo2);
		defs.sqlCall_EntityTypeToFetch =
			context.findInputDefinition(Constants.SqlCall_EntityTypeToFetch);
		defs.sqlCall_FetchEntityNames =
			context.findInputDefinition(Constants.SqlCall_FetchEntityNames);
		defs.sqlCall_EntityName =
			context.findInputDefinition(Constants.SqlCall_EntityName);
		defs.sqlCall_StatementType =
			context.findInputDefinition(Constants.SqlCall_StatementType);
		defs.sqlCall_GenerateSampleSql =
			context.findInputDefinition(
				Constants.SqlCall_GenerateSampleSql);
		defs.sqlCall_SampleSql =
			context.findInputDefinition(Constants.SqlCall_SampleSql);
		defs.sQLPageInfo3 =
			context.findInputDefinition(Constants.SQLPageInfo3);

		// The helper below needs the portlet and widget enable definitions, so these lookups must
		// come before it is built.
		defs.portletName =
			context.findInputDefinition(Constants.PortletName);
			
		/*
		 * 2nd parameter: Portlet Input Definition
		 * 3rd parameter: Widget Input Definition
		 */
		helper = new DeploymentTargetHelper(
			builderInputDefs,
			defs.portletAdapter_BuilderCallEnabled,
			defs.widgetAdapter_BuilderCallEnabled,
			Constants.PortletInfoPage,
			Constants.WidgetInfoPage);
		// Applies the deployment options first and then shows the fields that match them, so the
		// deployment page matches the inputs' current values from the start.
		helper.setDeploymentOptions();
		helper.showDeploymentRelatedFields();

		super.initializeInputs(isNewBuilderCall);
		
		// Always returns null.
		return null;
	}

	/**
	 * Starts true, and the only assignment also sets it true, so the last step of
	 * processInputChange shows the SQL statement input after each handled change that does not
	 * return early.
	 */
	boolean sqlStatementVis = true;

	public boolean processInputChange(DynamicBuilderInputDefinition changed)
	{
		// Interning lets the == tests below match the interned Constants literals; a non-interned
		// copy with equal text would fail them.
		String changedName = changed.getName().intern();
		//Based on each of the inputs that changed, set the necessary
		// inputs to the correct values.
		if (changedName == Constants.Title
			|| changedName == Constants.Name)
		{
			//get the new title, make it a safe XML name and set it to
			// our sql function

			String name =
				StringUtil.getSafeXMLName(changed.getString());

			// Title and Name both lead here, so whichever changed last sets the SQL call name,
			// view method and single field.
			defs.sqlCall_Name.setString(name);

			String str = StringUtil.printf(VIEWMETHOD_FORMAT, name);
			defs.viewAndForm_ViewMethod.setString(str);

			str = StringUtil.printf(SINGLEFIELD_FORMAT, name);
			defs.dataPageTableModifier_SingleField.setString(str);

			//           also set it as the single field name, i.e. [CPMD_ViewPage]CPMD_ViewPage/RowSet/Row
		}

		//SQL Builder
		else if (changedName == Constants.SqlCall_SqlDataSource)
		{
			// The entity type is set before the fetch below is processed, so the fetch runs with
			// "Tables" already chosen.
			defs.sqlCall_EntityTypeToFetch.setString("Tables");

			//Also should fetch the entity names
			((Coordinator) context).processInputChange(
				defs.sqlCall_FetchEntityNames);

			//a data source is selected, so show these options
			defs.sQLPageInfo2.setVisible(true);
			// The entity picker is hidden until a data source exists to list entities from.
			defs.sqlCall_EntityName.setVisible(true);

		}

		else if (changedName == Constants.SqlCall_EntityName)
		{
			//when this changes, update the sample sql
			((Coordinator) context).processInputChange(
				defs.sqlCall_GenerateSampleSql);

			// Read only after GenerateSampleSql has been processed, so the sample reflects the
			// newly chosen entity.
			String sql = defs.sqlCall_SampleSql.getString();

			//create a new sql statement that is based on the sample
			// sql
			//if the string contains "where" then parse it out..
			int pos = sql.indexOf("where");
			// The match is case-sensitive; for "select * from T where id=1" the result is "select
			// * from T " with its trailing space kept, while an uppercase "WHERE" is not cut.
			if (pos != -1)
			{
				sql = sql.substring(0, pos);
			}
			defs.sqlCall_SqlStatement.setString(sql);
			// Reveals the next SQL info page once a statement has been filled in.
			defs.sQLPageInfo3.setVisible(true);
			sqlStatementVis = true;
		}

		//TableModifier
		else if (changedName == Constants.ViewAndForm_EnableDataPaging)
		{
			//if true then show all the paging options otherwise hide
			// them
			boolean b = changed.getBoolean();
			// Looked up by a literal name that has no entry in Constants.
			DynamicBuilderInputDefinition page =
				context.findInputDefinition("PagingPageInfo2");

			// Paging options follow the checkbox: checked shows them, unchecked hides them.
			page.setVisible(b);

		}
		else if (changedName == Constants.ViewAndForm_CreateColumnLink)
		{
			boolean b = changed.getBoolean();
			DynamicBuilderInputDefinition page =
				context.findInputDefinition("DetailsPageInfo2");

			// The details page is shown only while column links are enabled.
			page.setVisible(b);

		}

		//Deployment page.
		else if (
			changed == defs.portletAdapter_BuilderCallEnabled
				|| changed == defs.widgetAdapter_BuilderCallEnabled)
		{
			// This branch returns true early, so it skips the superclass handling and the
			// statement visibility step below.
			helper.showDeploymentRelatedFields();
			return true;
		}

		//handle any common / shared activity
		super.processInputChange(changed);

		// Runs after the superclass handling, so the statement input's visibility is set here
		// whatever that handling did.
		if (sqlStatementVis == true)
		{
			defs.sqlCall_SqlStatement.setVisible(true);
		}
		else
		{
			defs.sqlCall_SqlStatement.setVisible(false);
		}

		// Every path except the deployment branch ends here and returns false.
		return false;
	}

	public void terminate()
	{
	}

	protected String getDefaultNameValue()
	{
		// Default base name the superclass uses when it supplies a name.
		return "DB";
	}

	protected DynamicBuilderInputDefinition[] getNameSurragates()
	{
		return new DynamicBuilderInputDefinition[] {
			defs.title,
			defs.portletName };
	}

	//  get notified when entering the "SQL" or "Column" page
	public void pageActivated( String pageName )
	{
		// Interned so the == tests against the "SQL" and "Column" literals match.
		pageName = pageName.intern();
		if ( pageName == "SQL" )
		{
			// Fetching data source names is done by processing the fetch input through the
			// coordinator, as if it had changed.
			DynamicBuilderInputDefinition def =
				context.findInputDefinition(
					Constants.SqlCall_FetchDataSourceNames );
			//call it
			( (Coordinator) context ).processInputChange( def );
		}
		else if ( pageName == "Column" )
		{
			//generate the data service...
			( (Generator) context ).generate();

			//and rebuild the column information when user enter the
			// Column page
			( (Coordinator) context ).processInputChange(
				defs.dataPageTableModifier_SingleField );
		}
	}
}
