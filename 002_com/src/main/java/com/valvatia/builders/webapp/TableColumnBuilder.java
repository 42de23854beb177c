/*
 * Adds the controls for one column to a table page made earlier by a table builder, using the XML
 * metadata stored in the web app variable "TableMetadata". doBuilderCall keeps the call context in
 * fields, reads, trims and defaults the inputs, and records errors for missing required ones. It
 * then finds the table page name and the column's number in the metadata and appends the column
 * tag name to the table's TableColumnBuilders list. Next it runs child builders (Text, Image,
 * Link, Button, ImageButton, AttributeSetter, VisibilitySetter). Each child is placed by a name
 * search on the table page for a control ID such as "col3Data" or "col3Vis".
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *
 * Description:
 * ==============
 * The Table Column Builder works on a table created by a Table builder.
 * It adds Data binding controls to the table and can optionally add other
 * controls and attributes as well (ie. links, buttons, alignment,
 * visibility...).  The only required inputs are the Table Name and the
 * Column Tag Name (data field name).  If you are selecting a Cell Type or Data
 * Action, make sure and fill in the additional pertinent values.
 * 
 * 
 */
public class TableColumnBuilder
    implements
        WebAppBuilder,
        IExemplar
{
    
    // constants for the inputs for this builder
    public static final String BI_TABLE_NAME               = "TableName";
    public static final String BI_COLUMN_TAG_NAME          = "ColumnTagName";
    public static final String BI_VISIBILITY_SETTER_VALUE  = "VisibilitySetterValue";
    public static final String BI_ALIGN                    = "Align";
    public static final String BI_VALIGN                   = "Valign";
    public static final String BI_STYLE_CLASS              = "StyleClass";
    
    /**
     * Used both as the prefix of the header input names (e.g. "HeaderAction") and as the suffix of
     * the header control ID (e.g. "col2Header").
     */
    public static final String HEADER_PREFIX               = "Header";
    /**
     * Used both as the prefix of the data input names (e.g. "DataCellType") and as the suffix of
     * the data control ID (e.g. "col2Data").
     */
    public static final String DATA_PREFIX               = "Data";
    
    // input constants
    public static final String BI_HEADER_ACTION = HEADER_PREFIX + "Action" ;
    public static final String BI_HEADER_ACTION_TYPE = HEADER_PREFIX + "ActionType" ;
    public static final String BI_HEADER_CELL_TYPE = HEADER_PREFIX + "CellType" ;
    public static final String BI_HEADER_IMAGE_URL = HEADER_PREFIX + "ImageURL" ;
    public static final String BI_HEADER_FORM = HEADER_PREFIX + "Form" ;
    public static final String BI_HEADER_RENDER_OUTER_PAGE = HEADER_PREFIX + "RenderOuterPage" ;
    public static final String BI_HEADER_TARGET = HEADER_PREFIX + "Target" ;
    public static final String BI_HEADER_TEXT = HEADER_PREFIX + "Text" ;
    
    // input constants
    public static final String BI_DATA_ACTION = DATA_PREFIX + "Action" ;
    public static final String BI_DATA_ACTION_TYPE = DATA_PREFIX + "ActionType" ;
    public static final String BI_DATA_CELL_TYPE = DATA_PREFIX + "CellType" ;
    public static final String BI_DATA_FORM = DATA_PREFIX + "Form" ;
    public static final String BI_DATA_RENDER_OUTER_PAGE = DATA_PREFIX + "RenderOuterPage" ;
    public static final String BI_DATA_TARGET = DATA_PREFIX + "Target" ;
    
    // allowable cell types.
    public static final String CELL_TYPE_TEXT         = "Text";
    public static final String CELL_TYPE_LINK         = "Link";
    public static final String CELL_TYPE_BUTTON       = "Button";
    public static final String CELL_TYPE_IMAGE        = "Image";
    public static final String CELL_TYPE_IMAGE_BUTTON = "Image Button";
    
    // suffixes for generated names
    protected static final String GEN_SUFFIX_COLUMNS = "Columns";
    protected static final String GEN_SUFFIX_TABLE_PAGE = "TablePage";
    protected static final String GEN_SUFFIX_METADATA = "Metadata";
    
    // builder input values
    private String bi_TableName             = null;
    private String bi_ColumnTagName         = null;
    private String bi_VisibilitySetterValue = null;
    private String bi_Align                 = null;
    private String bi_Valign                = null;
    private String bi_StyleClass            = null;
    
    // header inputs
    private String bi_HeaderAction          = null;
    private String bi_HeaderActionType      = null;
    private String bi_HeaderCellType        = null;
    private String bi_HeaderImageURL        = null;
    private String bi_HeaderForm            = null;
    /**
     * Read with getBoolean and a default of false, unlike the string inputs, which stay null when
     * absent.
     */
    private boolean bi_HeaderRenderOuterPage = false;
    private String bi_HeaderTarget          = null;
    private String bi_HeaderText            = null;
    
    // data inputs
    private String bi_DataAction            = null;
    private String bi_DataActionType        = null;
    private String bi_DataCellType          = null;
    private String bi_DataForm              = null;
    private boolean bi_DataRenderOuterPage   = false;
    private String bi_DataTarget            = null;
    
    // PageLocation for table page where all the controls are to be placed
    private PageLocation basePageLocation = null; 
    
    /**
     * Assigned at the start of each doBuilderCall and read by the helper methods, so helpers only
     * work after that assignment.
     */
    private WebApp webApp;
    private GenContext genContext;
    private BuilderCall builderCall;
    private BuilderInputs builderInputs;
    
        
    /*
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        // Returns a new object with all input fields unset, so no state is carried over from
        // another builder call.
        return new TableColumnBuilder();
    }
    
    public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
    {
        this.genContext = genContext;
        this.builderCall = builderCall;
        this.builderInputs = builderInputs;
        this.webApp = webApp;

        // Get Inputs
        getInputs();
        // validateInputs only adds error messages to the builder call and does not throw, so the
        // steps below still run when an input is missing.
        validateInputs();
        
        // Create PageLocation object
        String pageName = getTablePageName();
        // The page name comes from the metadata and is null when the TableMetadata variable is
        // absent; it is passed on unchanged.
        basePageLocation = PageLocationConstructor.createPageLocation( webApp, pageName );
        
        // Register Column Name
        registerColumnName();
        
        // Determine the column number associated with this ColumnTagName.
        String columnNumber = getColumnNumber( bi_ColumnTagName );
        
        // If GroupBy is enabled we need to handle the 1st column differently.
        boolean isCol1GroupBy = false;
        // The column number is the 1-based position in the metadata ColumnNames list, so "1" means
        // the first column. When grouping by the first column, that column's header cell is not
        // built, and its attributes and visibility target "col1GroupBy" instead of "col1Vis".
        if ( (columnNumber != null) && (columnNumber.equals("1")) && dataGroupingEnabled() )
            isCol1GroupBy = true;
        
        // Build Header Cell type
        if ( (!isCol1GroupBy) && (bi_HeaderCellType != null) && (bi_HeaderCellType.length() != 0) )
            buildColumnCell( columnNumber, true );
            
        // Build Data Cell type
        if ( (bi_DataCellType != null) && (bi_DataCellType.length() != 0) )
            buildColumnCell( columnNumber, false );
        
        //Add attribute tags to column viz control.
        addTableDataAttributes( columnNumber, isCol1GroupBy );
    
        //Add VisibilitySetter to control
        if( (bi_VisibilitySetterValue != null) && 
                (!bi_VisibilitySetterValue.equals("true")) && 
                (bi_VisibilitySetterValue.length() != 0) )
            addVisibilitySetter( columnNumber, isCol1GroupBy );
    }
    
    /**
     * Retrieves the input values for this builder.
     */
    private void getInputs()
    {
        // Each string input is trimmed by getInputString, so a whitespace-only value becomes an
        // empty string, and the callers treat that like an absent value through their length
        // checks.
        bi_TableName             = getInputString( BI_TABLE_NAME );
        bi_ColumnTagName         = getInputString( BI_COLUMN_TAG_NAME );
        bi_VisibilitySetterValue = getInputString( BI_VISIBILITY_SETTER_VALUE );
        bi_Align                 = getInputString( BI_ALIGN );
        bi_Valign                = getInputString( BI_VALIGN );
        bi_StyleClass            = getInputString( BI_STYLE_CLASS );
        
        // header inputs
        bi_HeaderAction          = getInputString( BI_HEADER_ACTION );
        bi_HeaderActionType      = getInputString( BI_HEADER_ACTION_TYPE );
        bi_HeaderCellType        = getInputString( BI_HEADER_CELL_TYPE );
        bi_HeaderImageURL        = getInputString( BI_HEADER_IMAGE_URL );
        bi_HeaderForm            = getInputString( BI_HEADER_FORM );
        bi_HeaderRenderOuterPage = builderInputs.getBoolean( BI_HEADER_RENDER_OUTER_PAGE, false );
        bi_HeaderTarget          = getInputString( BI_HEADER_TARGET );
        bi_HeaderText            = getInputString( BI_HEADER_TEXT );
        
        // data inputs
        bi_DataAction            = getInputString( BI_DATA_ACTION );
        bi_DataActionType        = getInputString( BI_DATA_ACTION_TYPE );
        bi_DataCellType          = getInputString( BI_DATA_CELL_TYPE );
        bi_DataForm              = getInputString( BI_DATA_FORM );
        bi_DataRenderOuterPage   = builderInputs.getBoolean( BI_DATA_RENDER_OUTER_PAGE, false );
        bi_DataTarget            = getInputString( BI_DATA_TARGET );
        
        // This must come after all the reads because it inspects and may change the action type
        // and visibility fields.
        supportBackwardCompatibility();
    }
    /**
     * Get a trimmed input string for the given name.
     * 
     * @param name The builder input for which to get a string value.
     */
    private String getInputString( String name )
    {
        String value = null;
        // A null or empty input name returns null without consulting the builder inputs.
        if ( name != null && name.length() != 0 )
        {
            value = builderInputs.getString( name, null );
            if ( value != null )
            {
                value = value.trim();
            }
        }
        return value;
    }
    
    /**
     * Default the action types and the visibility value
     * if not supplied, for backward compatibility.
     */
    private void supportBackwardCompatibility()
    {
        // Only null is checked for the action, so even an empty action gets the MODEL_FORM
        // default. The default is also written back into the builder inputs, so later readers of
        // those inputs see it.
        if (( bi_HeaderAction != null ) &&
                ((bi_HeaderActionType == null) || (bi_HeaderActionType.length() == 0)))
        {
            bi_HeaderActionType = "MODEL_FORM";
            builderInputs.setString( BI_HEADER_ACTION_TYPE, bi_HeaderActionType );
        }
        
        if (( bi_DataAction != null ) &&
                ((bi_DataActionType == null) || bi_DataActionType.length() == 0))
        {
            bi_DataActionType = "MODEL_FORM";
            builderInputs.setString( BI_DATA_ACTION_TYPE, bi_DataActionType );
        }
        
        // Defaults to "true", and doBuilderCall skips the VisibilitySetter for that value, so an
        // absent input leaves the column always visible.
        if ( (bi_VisibilitySetterValue == null) || (bi_VisibilitySetterValue.length() == 0) )
            bi_VisibilitySetterValue = "true";
    }
    
    /**
     * Verify all required builder inputs are present.
     */
    private void validateInputs()
    {
        // Checks the two inputs the class Javadoc calls required, and reports each one missing as
        // an error.
        if ( (bi_TableName == null) || (bi_TableName.length() == 0) )
        {
            String msg = Messages.getString("TableColumnBuilder.Missing_table_name._35"); //$NON-NLS-1$

            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg  );
        }
        
        if ( (bi_ColumnTagName == null) || (bi_ColumnTagName.length() == 0) )
        {
            String msg = Messages.getString("TableColumnBuilder.Missing_column_tag_name._36"); //$NON-NLS-1$
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg  );
        }
    }
    
    /**
     * Get the Table Page name from the metadata
     */
    private String getTablePageName()
    {
        String pageName = null;
        
        IXml metadata = getMetadata();
        
        if ( metadata != null )
        {
            // Builds, for a table named Orders,
            // Metadata/TableBuilder[@name='Orders']/TablePageName.
            StringBuffer xpath = new StringBuffer();
            
            xpath.append( GEN_SUFFIX_METADATA );
            xpath.append("/");
            
            xpath.append("TableBuilder");
            xpath.append("[@");
            xpath.append("name");
            xpath.append("='");
            xpath.append( bi_TableName );
            xpath.append("']/");
            
            xpath.append("TablePageName");
            
            pageName = metadata.getText( xpath.toString() );
        }
        
        return pageName;
    }
    
    /**
     * Get the Row ID tag name from the metadata.
     */
    private String getRowIDTagName()
    {
        String rowIDTagName = null;
        
        // The row identifier names the data field that createLink, createButton and
        // createImageButton map into data cells as the hidden row identifier.
        IXml metadata = getMetadata();
        
        if ( metadata != null )
        {
            StringBuffer xpath = new StringBuffer();
            
            xpath.append( GEN_SUFFIX_METADATA );
            xpath.append("/");
            
            xpath.append("TableBuilder");
            xpath.append("[@");
            xpath.append("name");
            xpath.append("='");
            xpath.append( bi_TableName );
            xpath.append("']/");
            
            xpath.append("RowIdentifier");
            
            rowIDTagName = metadata.getText( xpath.toString() );
        }
        
        return rowIDTagName;
    }
    
    /**
     * Register the column name with the metadata
     */
    private void registerColumnName()
    {
        // Appends this column's tag name to the comma-separated text of TableColumnBuilders; for
        // example "Name" becomes "Name,Price". Nothing is checked for duplicates, and nothing is
        // written when that element or the metadata is missing.
        IXml metadata = getMetadata();
        
        if ( metadata != null )
        {
            StringBuffer xpath = new StringBuffer();
            
            xpath.append( GEN_SUFFIX_METADATA );
            xpath.append("/");
            
            xpath.append("TableBuilder");
            xpath.append("[@");
            xpath.append("name");
            xpath.append("='");
            xpath.append( bi_TableName );
            xpath.append("']/");
            
            xpath.append("TableColumnBuilders");
            
            IXml columnBuilders = metadata.findElement( xpath.toString() );
            
            if ( columnBuilders != null )
            {
                String columns = columnBuilders.getText();
                
                if ( ( columns != null ) && (columns.length() != 0) )
                {
                    columns = columns + "," + bi_ColumnTagName; 
                }
                else
                {
                    columns = bi_ColumnTagName;
                }
                
                columnBuilders.setText( columns );
            }
            
        }
    }
    
    /**
     * Return the column number associated with a particular ColumnTagName.  This value is retrieved from
     * the metadata.
     * 
     * @param columnTagName The name of the column whose column number is returned. 
     */
    private String getColumnNumber( String columnTagName )
    {
        // Walks the comma-separated ColumnNames list, counting from 1. For "Id,Name,Price" and
        // "Name" it returns "2". Matching is exact and case-sensitive and tokens are not trimmed,
        // so " Name" would not match. StringTokenizer skips empty tokens, so "Id,,Name" still
        // gives "2". It returns null when there is no metadata, no list or no match.
        IXml metadata = getMetadata();
        
        if ( metadata != null )
        {
            StringBuffer xpath = new StringBuffer();
            
            xpath.append( GEN_SUFFIX_METADATA );
            xpath.append("/");
            
            xpath.append("TableBuilder");
            xpath.append("[@");
            xpath.append("name");
            xpath.append("='");
            xpath.append( bi_TableName );
            xpath.append("']/");
            
            xpath.append("ColumnNames");
            
            String columnList = metadata.getText( xpath.toString() );
            
            if ( columnList != null )
            {
                int colNum = 1;
                StringTokenizer listTokenizer = new StringTokenizer( columnList, "," );
                
                String listName;
                
                while ( listTokenizer.hasMoreElements() )
                {
                    listName = (String)listTokenizer.nextElement();
                    
                    if ( columnTagName.equals( listName ) )
                        return String.valueOf(colNum);
                    
                    colNum++;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Return whether data grouping was enabled on the table from
     * the metadata.
     */
    private boolean dataGroupingEnabled()
    {
        // Returns true only when the GroupByFirstColumn text is exactly "true"; a missing element
        // or missing metadata gives false.
        boolean enabled = false;
        
        IXml metadata = getMetadata();
        
        if ( metadata != null )
        {
            StringBuffer xpath = new StringBuffer();
            
            xpath.append( GEN_SUFFIX_METADATA );
            xpath.append("/");
            
            xpath.append("TableBuilder");
            xpath.append("[@");
            xpath.append("name");
            xpath.append("='");
            xpath.append( bi_TableName );
            xpath.append("']/");
            
            xpath.append("GroupByFirstColumn");
            
            String groupByFirstColumn = metadata.getText( xpath.toString() );
            
            if ( (groupByFirstColumn != null) && (groupByFirstColumn.equals("true")) )
                enabled = true;
        }
        
        return enabled;
    }
    

    
    /**
     * Maps both the UI labels and the internal codes to internal codes, so an input given either
     * way translates the same. A value not listed, or null, translates to null.
     */
    private static Map actionTypeUITranslator = new HashMap();
    
    static{
    	// UI values
    	actionTypeUITranslator.put("Submit form and invoke action", "MODEL_FORM");
    	actionTypeUITranslator.put("Submit form to URL", "EXT_FORM");
    	actionTypeUITranslator.put("Submit form and invoke URL", "EXT_FORM");
    	actionTypeUITranslator.put("Link to an action", "MODEL_LINK");
    	actionTypeUITranslator.put("Link to a URL", "EXT_LINK");
    	actionTypeUITranslator.put("Run a script", "RUN_SCRIPT");
    	
    	// internal values map to themselves
    	actionTypeUITranslator.put("MODEL_FORM", "MODEL_FORM");
    	actionTypeUITranslator.put("EXT_FORM", "EXT_FORM");
    	actionTypeUITranslator.put("EXT_LINK", "EXT_LINK");
    	actionTypeUITranslator.put("MODEL_LINK", "MODEL_LINK");
    	actionTypeUITranslator.put("RUN_SCRIPT", "RUN_SCRIPT");
    }
    
    /**
     * Construct the appropriate cell type for the column cell.
     * 
     * @param columnNumber The column number associated with the cell being built.
     */
    private void buildColumnCell( String columnNumber, boolean isHeaderCell )
    {
        // Builds the control ID "col" + number + "Header" or "Data", e.g. "col2Header". A null
        // column number yields "colnullHeader".
        String cellType                  = null;
        StringBuffer controlID           = new StringBuffer(); 
        
        String value                     = null;
        String actionType                = null;  
        String action                    = null; 
        String form                      = null; 
        String target                    = null;
        boolean renderOuterPage          = false;   
        
        controlID.append( "col" );
        controlID.append( columnNumber );
        
        if ( isHeaderCell )
        {
            cellType        = bi_HeaderCellType;
            controlID.append( HEADER_PREFIX );
            
            // Image and image-button header cells take the image URL as their value; every other
            // header type takes the header text.
            if ((bi_HeaderCellType.equals(CELL_TYPE_IMAGE)) || (bi_HeaderCellType.equals(CELL_TYPE_IMAGE_BUTTON)))
                value = bi_HeaderImageURL;
            else
                value = bi_HeaderText;
            
            actionType      = bi_HeaderActionType;
            action          = bi_HeaderAction;
            form            = bi_HeaderForm;
            target          = bi_HeaderTarget;
            renderOuterPage = bi_HeaderRenderOuterPage;
        }
        else
        {
            cellType = bi_DataCellType;
            controlID.append( DATA_PREFIX );
            
            // A data cell's value is an expression into the table's loop variable, e.g.
            // ${Variables/OrdersLoopVar/Price} for table Orders and column Price.
            value = new StringBuilder().append("${Variables/").append( bi_TableName ).append("LoopVar").append("/").append( bi_ColumnTagName ).append("}").toString();
            
            actionType      = bi_DataActionType;
            action          = bi_DataAction;
            form            = bi_DataForm;
            target          = bi_DataTarget;
            renderOuterPage = bi_DataRenderOuterPage;
        }
        
        // After translation, an unknown or missing action type is null, which the create methods
        // treat as a form submit to a model action.
        actionType = (String) actionTypeUITranslator.get(actionType);
        
        String strControlID = controlID.toString();
        
        // The cell type is compared exactly and case-sensitively with the CELL_TYPE constants; a
        // value matching none of them builds nothing.
        if ( cellType.equals( CELL_TYPE_TEXT ) )
        {
            Text text = new Text( builderCall, genContext );
            
            text.setText( value );
            
            text.setPageLocation( createPageLocation( strControlID ) );
            
            text.setName( strControlID );
            
            text.invokeBuilder();
        }
        else if ( cellType.equals( CELL_TYPE_IMAGE ) )
        {
            Image image = new Image( builderCall, genContext );
            
            image.setImageName( value );
            
            image.setPageLocation( createPageLocation( strControlID ) );
            
            image.setName( strControlID );
            
            image.invokeBuilder();
        }
        else if ( cellType.equals( CELL_TYPE_LINK ) )
        {
            Link link = createLink( isHeaderCell, strControlID, value, actionType, action, form, target, renderOuterPage );
            
            if( link != null )
                link.invokeBuilder();
            
        }
        else if( cellType.equals( CELL_TYPE_BUTTON ) )
        {
            Button button = createButton( isHeaderCell, strControlID, value, actionType, action, form, target, renderOuterPage );
            
            if ( button != null )
                button.invokeBuilder();
        }
        else if ( cellType.equals( CELL_TYPE_IMAGE_BUTTON ) )
        {
            ImageButton imageButton = createImageButton( isHeaderCell, strControlID, value, actionType, action, form, target, renderOuterPage );
            
            if ( imageButton != null )
                imageButton.invokeBuilder();
        }
    }
    
    /**
     * Sets the action type to "link" only for MODEL_LINK or EXT_LINK and to "form" otherwise.
     * isModelAction is true for null, MODEL_FORM and MODEL_LINK. The result is never null.
     */
    private Link createLink( boolean isHeaderCell, String controlID, String text,
            String actionType, String action, String form, String target, boolean renderOuterPage )
    {
        Link link = new Link( builderCall, genContext );
        
        link.setText( text );
        
        if ((actionType != null) &&
                ((actionType.equals( "MODEL_LINK" ) || actionType.equals ("EXT_LINK" ))))
            link.setActionType( "link" );
        else
            link.setActionType( "form" );
        
        link.setAction( action );
        
        link.setPageLocation( createPageLocation( controlID ) );
        
        link.setName( controlID );
        
        boolean isModelAction = false;
        
        if ((actionType == null ) ||
                (actionType.equals( "MODEL_FORM" ) ||
                        actionType.equals( "MODEL_LINK" )))
        {
            isModelAction = true;
        }
        
        link.setIsModelAction( isModelAction );
        // An empty target is ignored, but a form is set whenever it is non-null, even when empty.
        if ( ( target != null ) && ( target.length() != 0 ) )
            link.setTarget( target );
        if ( form != null )
            link.setForm( form );
        
        link.setRenderOuterPage( renderOuterPage );
        
        if ( !isHeaderCell )
        {
            // Only data cells get the row mapping; it is added only when the metadata names a
            // non-empty row identifier.
            String rowIDTagName = getRowIDTagName();
            
            if ( (rowIDTagName != null) && (rowIDTagName.length() != 0) )
            {
                link.setInputMappings( getInputMappings( rowIDTagName ) );
                // Early argument evaluation is turned on together with the row mapping, and only
                // then.
                link.setEarlyArgumentEvaluation( true );
            }
        }
        
        return link;
        
    }
    
    /**
     * Follows the same action type, model action, target, form and row-mapping rules as
     * createLink, but sets a label instead of link text.
     */
    private Button createButton( boolean isHeaderCell, String controlID, String label,
            String actionType, String action, String form, String target, boolean renderOuterPage )
    {
        Button button = new Button( builderCall, genContext );
        
        button.setLabel( label );
        
        if ( (actionType != null) &&
                ( (actionType.equals( "MODEL_LINK" ) || (actionType.equals("EXT_LINK"))) ) )
            button.setActionType( "link" );
        else
            button.setActionType( "form" );
        
        button.setAction( action );
        
        button.setPageLocation( createPageLocation( controlID ) );
        
        button.setName( controlID );
        
        boolean isModelAction = false;
        
        if ((actionType == null ) ||
                (actionType.equals( "MODEL_FORM" ) ||
                        actionType.equals( "MODEL_LINK" )))
        {
            isModelAction = true;
        }
        
        button.setIsModelAction( isModelAction );
        
        if ( ( target != null ) && ( target.length() != 0 ) )
            button.setTarget( target );
        if ( form != null )
            button.setForm( form );
        
        button.setRenderOuterPage( renderOuterPage );
        
        if ( !isHeaderCell )
        {
            String rowIDTagName = getRowIDTagName();
            
            if ( (rowIDTagName != null) && (rowIDTagName.length() != 0) )
            {
                button.setInputMappings( getInputMappings( rowIDTagName ) );
                button.setEarlyArgumentEvaluation( true );
            }
        }
            
        return button;
    }
    
    /**
     * Follows the same rules as createButton, but its value is an image URL; for data cells that
     * value is the loop-variable expression.
     */
    private ImageButton createImageButton( boolean isHeaderCell, String controlID, String imageURL,
            String actionType, String action, String form, String target, boolean renderOuterPage )
    {
        ImageButton button = new ImageButton( builderCall, genContext );
        
        button.setImage( imageURL );
        
        if ( (actionType != null) &&
                ( (actionType.equals( "MODEL_LINK" ) || (actionType.equals("EXT_LINK"))) ) )
            button.setActionType( "link" );
        else
            button.setActionType( "form" );
        
        button.setAction( action );
        
        button.setPageLocation( createPageLocation( controlID ) );
        
        button.setName( controlID );
        
        boolean isModelAction = false;
        
        if ((actionType == null ) ||
                (actionType.equals( "MODEL_FORM" ) ||
                        actionType.equals( "MODEL_LINK" )))
        {
            isModelAction = true;
        }
        
        button.setIsModelAction( isModelAction );
        
        if ( ( target != null ) && ( target.length() != 0 ) )
            button.setTarget( target );
        if ( form != null )
            button.setForm( form );
        
        button.setRenderOuterPage( renderOuterPage );
        
        if ( !isHeaderCell )
        {
            String rowIDTagName = getRowIDTagName();
            
            if ( (rowIDTagName != null) && (rowIDTagName.length() != 0) )
            {
                button.setInputMappings( getInputMappings( rowIDTagName ) );
                button.setEarlyArgumentEvaluation( true );
            }
        }
        
        return button;
    }
    
    /**
     * Return an input mappings object for the row identifier.
     * 
     * @param rowIDTagName The tag name of the row id data in the dataset.
     */
    private IXml getInputMappings( String rowIDTagName )
    {
        // Builds one InputMapping with Name "hiddenRowIdentifier", Type "String" and a Value such
        // as ${Variables/OrdersLoopVar/OrderId} for row identifier OrderId.
        IXml mappings = XmlUtil.create( "InputMappings" );
        
        if ( mappings != null )
        {
            IXml mapping = mappings.addChildElement( "InputMapping" );
            
            mapping.setText( "Name", "hiddenRowIdentifier" );
            
            StringBuffer value = new StringBuffer();
            
            value.append("${Variables/");
            value.append( bi_TableName );
            value.append("LoopVar");
            value.append("/");
            value.append( rowIDTagName );
            value.append("}");
            
            mapping.setText( "Value", value.toString() );
            mapping.setText( "Type", "String" );
        }
        
        return mappings;
    }
    
    private void addTableDataAttributes( String columnNumber, boolean isCol1GroupBy )
    {
        // Attributes are set on the visibility control "colNVis", or on "col1GroupBy" for a
        // grouped first column, and not on the cell control itself.
        String controlID = null;
        if(isCol1GroupBy)
            controlID = "col1GroupBy";
        else
            controlID = "col" + columnNumber + "Vis";
        
        // Each of align, valign and class is added only when non-empty and replaces any existing
        // attribute. Setter names are the control ID plus a suffix, e.g. "col3VisAlign".
        if ( ( bi_Align != null ) &&
                ( bi_Align.length() != 0 ) )
        {
            AttributeSetter setter = new AttributeSetter( builderCall, genContext );
            
            setter.setAttributeName( "align" );
            setter.setAttributeValue( bi_Align );
            setter.setHandleExisting( "Replace" );
            setter.setPageLocation( createPageLocation( controlID ) );
            setter.setName( controlID + "Align" );
            
            setter.invokeBuilder();
        }
        
        if ( ( bi_Valign != null ) &&
                ( bi_Valign.length() != 0 ) )
        {
            AttributeSetter setter = new AttributeSetter( builderCall, genContext );
            
            setter.setAttributeName( "valign" );
            setter.setAttributeValue( bi_Valign );
            setter.setHandleExisting( "Replace" );
            setter.setPageLocation( createPageLocation( controlID ) );
            setter.setName( controlID + "Valign" );
            
            setter.invokeBuilder();
        }
        
        if ( ( bi_StyleClass != null ) &&
                ( bi_StyleClass.length() != 0 ) )
        {
            AttributeSetter setter = new AttributeSetter( builderCall, genContext );
            
            setter.setAttributeName( "class" );
            setter.setAttributeValue( bi_StyleClass );
            setter.setHandleExisting( "Replace" );
            setter.setPageLocation( createPageLocation( controlID ) );
            setter.setName( controlID + "Class" );
            
            setter.invokeBuilder();
        }
    }
    
    private void addVisibilitySetter( String columnNumber, boolean isCol1GroupBy )
    {
        String controlID = null;
        if(isCol1GroupBy)
            controlID = "col1GroupBy";
        else
            controlID = "col" + columnNumber + "Vis";

        VisibilitySetter vSetter = new VisibilitySetter( builderCall, genContext );
        // Only called when the value is not "true"; the value, e.g. a variable expression, goes to
        // a HideWhenFalse comparison on the same visibility control.
        vSetter.setComparisonType( "HideWhenFalse" );
        vSetter.setFirstValue( bi_VisibilitySetterValue );
        vSetter.setPageLocation( createPageLocation( controlID ) );
        vSetter.setName( controlID );
        vSetter.invokeBuilder();
    }
    
    private IXml getMetadata()
    {
        IXml metadata = null;
        
        // Every metadata lookup goes through this method, so when the variable is absent they all
        // return null or false.
        Variable metadataVar = webApp.getVariable( "TableMetadata" );
        
        if ( metadataVar != null )
        {
            metadata = (IXml)metadataVar.getValue();
        }
        
        return metadata;
    }
    
    
    private Object createPageLocation( String controlName )
    {
        // Adds a NameSearch for the control name under the table page location; the result is
        // passed straight to the child builders' setPageLocation.
        return PageLocationConstructor.addSearch( basePageLocation, "NameSearch", controlName );
    }

}
