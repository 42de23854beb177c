/*
 * Drives a wizard that consumes a data service and builds a list view with a linked detail view.
 * initializeInputs sets the defaults and the deployment fields. processInputChange reacts to each
 * edited input: it copies choices into the hidden ViewAndForm inputs, regenerates, and refreshes
 * choice lists. pageActivated prepares the Column and Details pages before they are shown. The
 * name field is shared state: it holds the consumer name used to build DataServices paths and
 * selected-row references. Per-operation input values live in the ServiceConsumer_OperationInputs
 * XML, which helper methods read and write back.
 */
package com.valvatia.wizards.webapp;

import com.valvatia.editor.Coordinator;
import com.valvatia.editor.Generator;
import com.valvatia.editor.PageActivationListener;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class ListAndDetailConsumerWizardCoordinator extends MultichannelDataLayoutBaseCoordinator implements PageActivationListener {

    /**
     * Consumer name, empty at first. It is replaced by the saved ServiceConsumer_Name, by each
     * edit of that input, or by "serviceConsumer" when validation sees it empty.
     */
    private String       name                  = "";
    /**
     * Created in initializeInputs; processInputChange uses it for the adapter toggles, so
     * initializeInputs must run first.
     */
    private DeploymentTargetHelper helper;

    /**
     * Patterns passed to setNameInfoForDataLayout together with the consumer name; each repeats
     * the {0} placeholder.
     */
    protected String REFERENCE_FORMAT = "[{0}View_ViewPage]{0}_ViewPage/RowSet";
    protected String PAGE_NAME_FORMAT = "[{0}View_ViewPage]{0}View_ViewPage";

    @Override
    public String initializeInputs(boolean isNewBuilderCall) {
        // The superclass runs first so the inputs it prepares exist before they are changed here.
        super.initializeInputs( isNewBuilderCall );
        // The column link is switched on each time inputs are initialized.
        context.findInputDefinition( "ViewAndForm_CreateColumnLink" ).setBoolean( true );

        // Ties the portlet and widget toggles to the PortletInfo and WidgetInfo pages.
        helper = new DeploymentTargetHelper(builderInputDefs,
                context.findInputDefinition("PortletAdapter_BuilderCallEnabled"),
                context.findInputDefinition("WidgetAdapter_BuilderCallEnabled"),
                "PortletInfo",
                "WidgetInfo");

        helper.setDeploymentOptions();
        helper.showDeploymentRelatedFields();

        if ( isNewBuilderCall )
        {
            // Hidden for a new call; the ViewMethod branch shows it again once the chosen
            // operation has arguments.
            context.findInputDefinition( "ViewAndForm_CreateInputPage" ).setVisible( false );
        }
        // Runs again after each wizard generate; an empty input keeps the name validation defaulted.
        String savedName = context.findInputDefinition("ServiceConsumer_Name").getString();
        if (!StringUtil.isEmpty(savedName)) name = savedName;
        return null;
    }

    @Override
    public boolean processInputChange(DynamicBuilderInputDefinition changed) {
        // A change the superclass handles stops here. Otherwise false comes only from a null input
        // or a failed name check.
        if(super.processInputChange(changed)){
            return true;
        }
        if (changed == null) {
            return false;
        }

        String changedName = changed.getName();
        String changedString = changed.getString();

        if ("ServiceConsumer_ProviderModel".equals( changedName ))
        {
            // Checks the stored name, not the changed value. An empty name becomes
            // "serviceConsumer" before the provider model is refreshed.
            boolean success =  validateServiceConsumerName( name );
            if (!success) return false;
            updateProviderModel();
        }
        else if ( changedName.equals( "ServiceConsumer_Name" ) )
        {
            // Stored before validation, so an invalid identifier is still kept; it only sets an
            // error and returns false.
            name = changedString;
            boolean success = validateServiceConsumerName( name );
            if (success) {

                DynamicBuilderInputDefinition vnfName = context.findInputDefinition( "ViewAndForm_Name" );
                // For example, "orders" gives "ordersView"; an empty entry was turned into
                // "serviceConsumer" by validation, giving "serviceConsumerView".
                vnfName.setString( name + "View" );
                setNameInfoForDataLayout(name, REFERENCE_FORMAT, PAGE_NAME_FORMAT);
                return updateProviderModel();
            }
            return false;
        }
        else if ( changedName.equals( "ViewMethod" ) )
        {
            // Re-enabled because updateProviderModel turns it off before generating.
            context.findInputDefinition( "ViewAndForm_BuilderCallEnabled" ).setBoolean( true );
            boolean hasArgs = updateViewMethod(changedString, "ViewAndForm_ViewMethod", "OperationInputs", false);
            context.findInputDefinition( "ViewAndForm_CreateInputPage" ).setVisible( hasArgs );
        }
        else if ( changedName.equals( "LinkActionChoice" ) )
        {
            // "rowdata" means the details come from the selected row, so no details operation is
            // offered. Any other choice shows DetailsMethod but leaves the inputs table as it was.
            boolean useRowData = changedString.equals( "rowdata");
            DynamicBuilderInputDefinition detailsMethod = context.findInputDefinition( "DetailsMethod" );
            detailsMethod.setVisible( !useRowData );
            context.findInputDefinition( "ViewAndForm_LinkActionChoice").setString( changedString );
            if ( useRowData )
            {
                context.findInputDefinition( "DetailsOperationInputs" ).setVisible( false );
                context.findInputDefinition( "DefaultedFirstDetailInputMessage" ).setVisible( false );
            }
        }
        else if ( changedName.equals( "DetailsMethod" ) )
        {
            context.findInputDefinition( "ViewAndForm_BuilderCallEnabled" ).setBoolean( true );
            // Regeneration is asked for here (doRegen true), unlike the list operation.
            boolean hasArgs = updateViewMethod(changedString, "ViewAndForm_DetailsMethod", "DetailsOperationInputs", true);
            // Hidden first; it is shown again only if the first input gets a default below.
            context.findInputDefinition( "DefaultedFirstDetailInputMessage" ).setVisible( false );

            IXml inputs = context.findInputDefinition( "DetailsOperationInputs" ).getXml();
            IXml firstInput = inputs == null ? null : inputs.getFirstChildElement();

            if ( firstInput != null )
            {
                String value = firstInput.getText( "Value" );
                // Only an empty first value gets a default, so a value already entered is kept.
                // With name "orders" and link column "OrderID", the value becomes
                // "${Variables/ordersView_SelectedRowData/OrderID}".
                if ( StringUtil.isEmpty( value ) )
                {
                    String linkColumn = context.findInputDefinition( "ViewAndForm_LinkColumn" ).getString();
                    if ( linkColumn == null ) linkColumn = "";
                    String ref = "${Variables/" + name + "View_SelectedRowData/" + linkColumn + "}";
                    firstInput.setText( "Value", ref );
                    // Written back to the table input, then merged into
                    // ServiceConsumer_OperationInputs.
                    context.findInputDefinition( "DetailsOperationInputs" ).setXml(inputs);
                    updateInputOverrides( changedString, context.findInputDefinition( "DetailsOperationInputs" ).getXml() );
                    context.findInputDefinition( "DefaultedFirstDetailInputMessage" ).setVisible( true );
                }
            }
        }
        else if ( changedName.equals( "OperationInputs" ) )
        {
            // The operation name comes from ViewMethod because the edited table only holds input
            // rows.
            String op = context.findInputDefinition( "ViewMethod" ).getString();
            updateInputOverrides( op, changed.getXml() );
        }
        else if ( changedName.equals( "DetailsOperationInputs" ) )
        {
            String op = context.findInputDefinition( "DetailsMethod" ).getString();
            updateInputOverrides( op, changed.getXml() );
            // A manual edit replaces the default, so the notice is hidden.
            context.findInputDefinition( "DefaultedFirstDetailInputMessage" ).setVisible( false );
        }
        else if ( changedName.equals( "ViewAndForm_CreateColumnLink" ) )
        {
            boolean createColumnLink = changed.getBoolean();
            // The link action choice only matters while a column link is created.
            context.findInputDefinition( "LinkActionChoice" ).setVisible( createColumnLink );
            if ( !createColumnLink )
            {
                context.findInputDefinition( "DefaultedFirstDetailInputMessage" ).setVisible( false );
            }
        }
        else if ( changedName.equals( "PortletAdapter_BuilderCallEnabled") ||
                changedName.equals( "WidgetAdapter_BuilderCallEnabled" ) ) {
            helper.showDeploymentRelatedFields();
        }
        return true;
    }

    private boolean updateProviderModel(){

        context.findInputDefinition( "ViewAndForm_BuilderCallEnabled" ).setBoolean( false );
        generate();

        // collect the operation names of all data services as the list choices
        DynamicBuilderInputDefinition services = context.findInputDefinition("ViewMethod");
        WebApp webApp = getWebApp();
        String serviceNames = "";

        String sep = "";
        Iterator<DataService> serviceNameIterator = webApp.getDataServices();
        while (serviceNameIterator.hasNext()) {

            DataService ds = serviceNameIterator.next();
            Iterator<ServiceOperation> operationNameIterator = ds.getOperations();
            while (operationNameIterator.hasNext()) {

                ServiceOperation op = operationNameIterator.next();
                // Names are not qualified by service. Services with operations "get,list" and
                // "get" give "get,list,get".
                serviceNames = serviceNames + sep + op.getName();
                sep = ",";
            }
        }

        services.setArgument("listData", serviceNames);
        services = context.findInputDefinition("DetailsMethod");
        services.setArgument("listData", serviceNames);
        DynamicBuilderInputDefinition linkColumn = context.findInputDefinition( "ViewAndForm_LinkColumn" );
        linkColumn.setVisible( true );
        return true;
    }

    private boolean validateServiceConsumerName(String name){

        if(name != null && !name.equals(""))
        {
            if (!StringUtil.isJavaIdentifier(name))
            {
                context.setError(StringUtil.printf(Messages.getString("ListAndDetailConsumerWizard.0"), name));
                return false;
            }
        }else{
            this.name = "serviceConsumer";
        }

        return true;

    }
    private void generate(){
        ((Generator)context).generate();
    }

    private boolean updateViewMethod(String op, String viewMethodInputName, String overrideInputsInputName, boolean doRegen) {
        // Sets the hidden method input to "DataServices/<name>/<op>" and fires its change,
        // optionally regenerating. It then fills the given table input from that operation's
        // overrides and returns whether there are any rows.
        DynamicBuilderInputDefinition viewMethod = context.findInputDefinition(viewMethodInputName);
        // An empty operation returns false without changing the table input or its visibility.
        if (StringUtil.isEmpty(op)) {
            return false;
        }
        viewMethod.setString("DataServices/" + name + "/" + op);
        ((Coordinator)context).processInputChange( viewMethod );
        if ( doRegen )
        {
            generate();
        }

        if ( StringUtil.isEmpty( overrideInputsInputName )) return false;

        DynamicBuilderInputDefinition inputs = context.findInputDefinition( overrideInputsInputName );
        // May be null when no entry matches the operation; buildSimpleInputTable then returns an
        // empty table.
        IXml overrides = getInputOverridesForOperation( op );
        IXml table = buildSimpleInputTable( overrides );
        // For example, two dotted inputs give two rows, so hasArgs is true and the table is shown.
        boolean hasArgs = table.getChildren().size() > 0;
        inputs.setVisible( hasArgs );
        inputs.setXml( table );
        return hasArgs;
    }

    @Override
    public void terminate() {
        super.terminate();
    }


    @Override
    public void pageActivated(String pageId) {

        super.pageActivated( pageId );
        // The portlet name is copied from the consumer name and hidden, so it cannot be edited
        // separately.
        if (pageId.equals("PortletInfo")) {
            context.findInputDefinition("PortletName").setString( context.findInputDefinition("ServiceConsumer_Name").getString() );
            context.findInputDefinition("PortletName").setVisible( false );
        }
        else if ( pageId.equals( "Column" ) )
        {
            DynamicBuilderInputDefinition linkColumn = context.findInputDefinition( "ViewAndForm_LinkColumn" );
            // When no link column is set, the first non-empty entry of the listDataObject argument
            // is taken. An argument that is not a Collection leaves it empty.
            if ( StringUtil.isEmpty( linkColumn.getString() ) )
            {
                Map args = linkColumn.getArguments();
                Object listDataObject = args.get( "listDataObject" );
                if ( listDataObject instanceof Collection )
                {
                    Iterator iterator = ((Collection) listDataObject).iterator();
                    while ( iterator.hasNext() )
                    {
                        String col = iterator.next().toString();
                        if ( !StringUtil.isEmpty( col ) )
                        {
                            linkColumn.setString( col );
                            break;
                        }
                    }
                }
            }
            DynamicBuilderInputDefinition lacInternal = context.findInputDefinition( "ViewAndForm_LinkActionChoice" );
            DynamicBuilderInputDefinition lac = context.findInputDefinition( "LinkActionChoice" );
            String choice = lac.getString();
            // Only "rowdata" is copied; any other choice leaves the internal value as it was.
            if ( choice.equals( "rowdata" ) )
            {
                lacInternal.setString( choice );
            }
            ((Coordinator)context).processInputChange( lacInternal );
            DynamicBuilderInputDefinition input = context.findInputDefinition( "ViewAndForm_CreateColumnLink" );
            // Read before generate and written back after it, so the value held before
            // regeneration is the one kept.
            boolean bCreateLink = input.getBoolean();
            ((Generator)context).generate();
            input.setBoolean( bCreateLink );
            DynamicBuilderInputDefinition dataFieldSettings_DisplayBehavior = context.findInputDefinition("DataFieldSettings_DisplayBehavior");
            ((Coordinator)context).processInputChange(dataFieldSettings_DisplayBehavior);
        }
        else if ( pageId.equals( "Details" ) )
        {
            DynamicBuilderInputDefinition linkColumn = context.findInputDefinition( "ViewAndForm_LinkColumn" );
            // Same defaulting and link-choice sync as the Column page, but without regenerating.
            if ( StringUtil.isEmpty( linkColumn.getString() ) )
            {
                Map args = linkColumn.getArguments();
                Object listDataObject = args.get( "listDataObject" );
                if ( listDataObject instanceof Collection )
                {
                    Iterator iterator = ((Collection) listDataObject).iterator();
                    while ( iterator.hasNext() )
                    {
                        String col = iterator.next().toString();
                        if ( !StringUtil.isEmpty( col ) )
                        {
                            linkColumn.setString( col );
                            break;
                        }
                    }
                }
            }
            DynamicBuilderInputDefinition lacInternal = context.findInputDefinition( "ViewAndForm_LinkActionChoice" );
            DynamicBuilderInputDefinition lac = context.findInputDefinition( "LinkActionChoice" );
            String choice = lac.getString();
            if ( choice.equals( "rowdata" ) )
            {
                lacInternal.setString( choice );
            }
            ((Coordinator)context).processInputChange( lacInternal );
        }
    }

    private IXml getInputOverridesForOperation( String opName )
    {
        IXml overrides = context.findInputDefinition( "ServiceConsumer_OperationInputs" ).getXml();
        for ( IXml child = overrides.getFirstChildElement() ; child != null ; child = child.getNextSiblingElement() )
        {
            String childOpName = child.getText( "Operation" );
            if ( opName.equals( childOpName ) )
            {
                return child.findElement( "Inputs" ).getFirstChildElement();
            }
        }
        return null;
    }

    private IXml buildSimpleInputTable( IXml overrides )
    {
        IXml table = XmlUtil.create( "InputOverrides" );
        if ( overrides == null ) return table;

        for ( IXml override = overrides.getFirstChildElement(); override != null; override = override.getNextSiblingElement() )
        {
            String name = override.getText( "Name" );
            int dotIndex = 0;
            // Only dotted names become rows. For example, "getOrders.customerId" keeps FullName
            // "getOrders.customerId" and shows Name "customerId"; names without a dot are dropped.
            if ( ( dotIndex = name.indexOf( '.' ) ) >= 0 )
            {
                IXml row = table.addChildElement( "InputOverride" );
                row.setText( "FullName", name );
                row.setText( "Name", name.substring( dotIndex + 1) );
                String value = override.getText( "Value" );
                // A Value element is added only when there is a value, so blank inputs stay
                // without one.
                if ( !StringUtil.isEmpty( value ))
                {
                    row.setText( "Value", value );
                }
            }
        }
        return table;
    }

    private void updateInputOverrides( String opName, IXml inputs )
    {
        if ( inputs == null ) return;

        IXml overrides = context.findInputDefinition( "ServiceConsumer_OperationInputs" ).getXml();
        IXml inputOverrides = null;
        for ( IXml child = overrides.getFirstChildElement() ; child != null ; child = child.getNextSiblingElement() )
        {
            String childOpName = child.getText( "Operation" );
            if ( opName.equals( childOpName ) )
            {
                inputOverrides = child.findElement( "Inputs" ).getFirstChildElement();
                break;
            }
        }

        // No stored entry for the operation means there is nothing to update.
        if ( inputOverrides == null ) return;

        for ( IXml input = inputs.getFirstChildElement() ; input != null ; input = input.getNextSiblingElement() )
        {
            String fullName = input.getText( "FullName" );
            IXml override = inputOverrides.findElement( "Input/[Name=" + fullName + "]/.." );
            override.setText( "Value", input.getText( "Value" ) );
        }
        // The full document is set again so the edits are saved in the input.
        context.findInputDefinition( "ServiceConsumer_OperationInputs" ).setXml( overrides );
    }
}
