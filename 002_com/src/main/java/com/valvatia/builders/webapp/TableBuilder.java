package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSequencer;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Variable;

import java.util.StringTokenizer;

/**
 * This builder imports a table page and fills it from XML source data.  Each
 * row of the source data becomes a table row, and each listed column (or each
 * child tag of the first row when no columns are given) gets a header and a
 * data cell, up to the maximum column count.  The first column can be grouped
 * into a spanned cell, data rows can be indented, and the table, title bar and
 * alternating rows can be given colors or style classes.
 * <p />
 * The source data is passed through TableMethods.processSourceData on page
 * load, and the table is built from the output variable of that call.
 */
public class TableBuilder extends BaseWebAppControlBuilder implements IExemplar {
    private static final String DEFAULT_TABLE_PAGE = "factory/pages/table_page.htm";  //$NON-NLS-1$
    public static final int DEFAULT_MAX_COLUMN_COUNT = 10;
    /**
     * Bounds every column loop; validateInputs changes it only when a custom HTML page is also
     * given.
     */
    private int maximumColumnCount = DEFAULT_MAX_COLUMN_COUNT;

    public static final String BI_NAME = "Name";
    public static final String BI_SOURCE_DATA = "SourceData";
    public static final String BI_COLUMNS = "Columns";
    public static final String BI_ROW_INDEX = "RowIndex";
    public static final String BI_ROW_COUNT = "RowCount";
    public static final String BI_GROUP_BY_FIRST_COLUMN = "GroupByFirstColumn";
    public static final String BI_DATA_ROW_INDENT = "DataRowIndent";

    public static final String BI_TABLE_STYLE_CLASS = "TableStyleClass";
    public static final String BI_TITLE_BAR_STYLE_CLASS = "TitleBarStyleClass";
    public static final String BI_TITLE_BAR_COLOR = "TitleBarColor";
    public static final String BI_ALTERNATING_ROW_STYLE_CLASSES = "AlternatingRowClasses";
    public static final String BI_ALTERNATING_ROW_COLORS = "AlternatingRowColors";
    public static final String BI_HIDDEN_ROW_ID_TAG = "HiddenRowIDTag";
    public static final String BI_TABLE_WIDTH = "TableWidth";
    public static final String BI_BORDER_WIDTH = "BorderWidth";
    public static final String BI_HTML_PAGE = "HTMLPage";
    public static final String BI_MAXIMUM_COLUMN_COUNT = "MaximumColumnCount";

    protected static final String GEN_SUFFIX_LOOP_VAR = "LoopVar";
    protected static final String GEN_SUFFIX_LOOP_COUNTER = "LoopCounter";
    protected static final String GEN_SUFFIX_TABLE_PAGE = "TablePage";
    protected static final String GEN_SUFFIX_INSERTED_PAGE = "InsertedPage";
    protected static final String GEN_SUFFIX_METADATA = "Metadata";
    protected static final String GEN_SUFFIX_TABLE_DATA = "TableData";
    public static final String GEN_SUFFIX_GROUP_BY = "GroupBy";
    protected static final String GEN_SUFFIX_PROCESS_SOURCE_DATA = "ProcessSourceData";
    private static final String GEN_SUFFIX_OUTPUT_VARIABLE_NAME = "OutputVariable";
    public static final String GEN_SUFFIX_COLUMN_NAMES = "ColumnNames";

    public static final String VARNAME_TABLE_METADATA = "TableMetadata";
    public static final String META_TAG_METADATA = "Metadata";
    public static final String META_TAG_TABLE_BUILDER = "TableBuilder";
    public static final String META_TAG_SOURCE_DATA = "SourceData";
    public static final String META_TAG_COLUMN_NAMES = "ColumnNames";
    public static final String META_TAG_ROW_IDENTIFER = "RowIdentifier";
    public static final String META_TAG_TABLE_PAGE_NAME = "TablePageName";
    public static final String META_TAG_GROUP_BY_FIRST_COLUMN = "GroupByFirstColumn";
    public static final String META_TAG_MAXIMUM_COLUMN_COUNT = "MaximumColumnCount";
    public static final String META_TAG_COLUMN_BUILDERS = "TableColumnBuilders";
    public static final String META_ATTR_NAME = "name";

    private static final String HTML_GROUP_BY_SPAN = "groupBySpan"; //$NON-NLS-1$
    private static final String HTML_COL_1_VIS = "col1Vis"; //$NON-NLS-1$

    private static final String LJO_NAME = "TableMethods";
    private static final String LJO_CLASS_NAME = "com.valvatia.builders.webapp.methods.TableMethods";

    private String bi_Name = null;
    private String bi_SourceData = null;
    private String bi_Columns = null;
    private String bi_RowIndex = null;
    private String bi_RowCount = null;
    private String bi_GroupByFirstColumn = null;
    private String bi_DataRowIndent = null;
    private String bi_TableStyleClass = null;
    private String bi_TitleBarStyleClass = null;
    private String bi_TitleBarColor = null;
    private String bi_AlternatingRowStyleClasses = null;
    private String bi_AlternatingRowColors = null;
    private String bi_TableWidth = null;    // Integer percent or pixel value
    private String bi_BorderWidth = null;
    private String bi_HiddenRowIDTag = null;
    private String bi_HtmlPage = null;
    private String bi_MaximumColumnCount = null;

    private String tablePageName = null;    // Built in during the Construction phase.
    private PageLocation basePageLocation = null;   // Built in during the Construction phase.

    public Object newInstance() {
        return new TableBuilder();
    }

    /**
     * The first phase collects and validates the input settings, imports the
     * table page, registers this builder in the table metadata and adds the
     * source data processing call.
     */
    protected void handleConstruction() {
        // Collect the table builder input settings.
        getInputs();
        // Validation only adds messages; construction goes on with whatever values were given.
        validateInputs();

        // If the Columns was left blank then see if the SourceData will give us the column names.
        if ((bi_Columns == null) || (bi_Columns.length() == 0)) {
            // Derive the columns from the first row of the source data if possible.
            bi_Columns = getSourceDataColumns();
        }

        // Create a base virtual page location which is shared by other building blocks.
        tablePageName = addTablePage();
        // basePageLocation must be set before any createPageLocation call, and tablePageName
        // before addProcessSourceDataCalls, which names the OnPageLoad event after it.
        basePageLocation = PageLocationConstructor.createPageLocation(webApp, tablePageName);

        // Put an entry for this builder instance in the metadata variable.
        if (!registerTableBuilder()) {
            // A second table builder with the same name stops here, before the linked object and
            // the source data call are added; the metadata entry of the first builder is left
            // unchanged.
            String msg = Messages.getString("TableBuilder.The_Table_builder_name_already_exists._44");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            return;
        }
        // Only one TableMethods object is added per web application; later table builders reuse
        // it.
        addLinkedObject(); // Add the TableMethods object if needed.

        // Add the method call that preprocesses the source data.
        addProcessSourceDataCalls();    // The table name is passed to the method as well.
    }   // protected void handleConstruction

    /**
     * Adds the page level builders for the table: repeated rows, grouping,
     * indentation, attributes and columns.
     */
    protected void handlePostConstruction() {
        // Add a repeating region which sources the passed XMLData variable.
        addRepeatedRegion();
        // Set the visibility of the group by data objects.
        addDataGrouping();
        // Set the Indent TD visibility and width.
        addIndentation();
        // Add any attributes that were set through the builder inputs.
        addTableAttributes();
        // Add alternating row colors and the like.
        addAlternatingRowAttributes();
        // Add Title bar attributes.
        addTitleBarAttributes();
        // Add builders for each column.
        if ((bi_Columns != null) && (bi_Columns.length() != 0)) {
            // A non-empty list here comes either from the Columns input or from the first row of
            // the source data.
            buildDefaultColumns();
        }    // The column names were not known.
        else {
            buildAllDefaultColumns();
        }
    }   // protected void handlePostConstruction

    private void getInputs() {
        bi_Name = getInput(BI_NAME);
        bi_SourceData = getInput(BI_SOURCE_DATA);
        bi_Columns = getInput(BI_COLUMNS);
        bi_RowIndex = getInput(BI_ROW_INDEX);
        bi_RowCount = getInput(BI_ROW_COUNT);
        bi_GroupByFirstColumn = getInput(BI_GROUP_BY_FIRST_COLUMN);
        bi_DataRowIndent = getInput(BI_DATA_ROW_INDENT);
        bi_TableStyleClass = getInput(BI_TABLE_STYLE_CLASS);
        bi_TitleBarStyleClass = getInput(BI_TITLE_BAR_STYLE_CLASS);
        bi_TitleBarColor = getInput(BI_TITLE_BAR_COLOR);
        bi_AlternatingRowStyleClasses = getInput(BI_ALTERNATING_ROW_STYLE_CLASSES);
        bi_AlternatingRowColors = getInput(BI_ALTERNATING_ROW_COLORS);
        bi_HiddenRowIDTag = getInput(BI_HIDDEN_ROW_ID_TAG);
        bi_TableWidth = getInput(BI_TABLE_WIDTH);
        bi_BorderWidth = getInput(BI_BORDER_WIDTH);
        bi_HtmlPage = getInput(BI_HTML_PAGE);
        bi_MaximumColumnCount = getInput(BI_MAXIMUM_COLUMN_COUNT);

        // Clean up the extra spaces in the list of column names.
        if ((bi_Columns != null) && (bi_Columns.indexOf(" ") != -1)) {
            // All spaces are removed, so "Id, Name" becomes "Id,Name"; the tokenizer and
            // listContainsName compare names exactly. Only the space character is removed, not
            // tabs.
            char[] charArray = bi_Columns.toCharArray();
            StringBuffer cleanList = new StringBuffer();

            for (int i = 0; i < charArray.length; i++) {
                if (charArray[i] != ' ') cleanList.append(charArray[i]);
            }
            bi_Columns = cleanList.toString();
            // Release the temporarly resources now that bi_Columns is cleaned up.
            charArray = null;
            cleanList = null;
        }
    }   // private void getInputs

    private String getInput(String name) {
        String value = null;

        if ((name != null) && (name.length() != 0)) {
            // Absent inputs stay null and present ones are trimmed, so callers test for both null
            // and empty.
            value = builderInputs.getString(name, null);
            if (value != null) value = value.trim();
        }
        return value;
    }   // private String getInput

    /**
     * The phase 1 validation does not try to generate the columns so it does not
     * check against that list.
     */
    private void validateInputs() {
        if ((bi_Name == null) || (bi_Name.length() == 0)) {
            String msg = Messages.getString("TableBuilder.Missing_builder_name._46");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        if ((bi_SourceData == null) || (bi_SourceData.length() == 0)) {
            String msg = Messages.getString("TableBuilder.Missing_source_data._47");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        // Values holding a "${" reference are resolved later, so only literal values are checked.
        // A literal that fails to parse leaves the number at -1, so it also gets the range
        // message.
        if ((bi_RowIndex != null) && (bi_RowIndex.length() > 0) && (bi_RowIndex.indexOf("${") < 0)) {
            int intRowIndex = -1;
            try {
                intRowIndex = Integer.parseInt(bi_RowIndex);
            }    // try
            catch (NumberFormatException e) {
                String msg = Messages.getString("TableBuilder.Row_index_is_not_a_parsable_integer._49");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // catch NumberFormatException
            if (intRowIndex < 0) {
                String msg = Messages.getString("TableBuilder.Row_index_must_be_greater_than_or_equal_to_zero._50");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // if (intRowIndex < 0)
        }   // if ((bi_RowIndex != null) && (bi_RowIndex.length() > 0))
        if ((bi_RowCount != null) && (bi_RowCount.length() > 0) && (bi_RowCount.indexOf("${") < 0)) {
            int intRowCount = -1;
            try {
                intRowCount = Integer.parseInt(bi_RowCount);
            }    // try
            catch (NumberFormatException e) {
                String msg = Messages.getString("TableBuilder.Row_count_is_not_a_parsable_integer._52");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // catch NumberFormatException
            if (intRowCount < 0) {
                String msg = Messages.getString("TableBuilder.Row_count_must_be_greater_than_or_equal_to_zero._53");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // if (intRowCount < 0)
        }   // if ((bi_RowCount != null) && (bi_RowCount.length() > 0))
        if ((bi_DataRowIndent != null) && (bi_DataRowIndent.length() > 0) && (bi_DataRowIndent.indexOf("${") < 0)) {
            int intDataRowIndent = -1;
            try {
                intDataRowIndent = Integer.parseInt(bi_DataRowIndent);
            }    // try
            catch (NumberFormatException e) {
                String msg = Messages.getString("TableBuilder.Data_Row_Indent_is_not_a_parsable_integer._55");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // catch NumberFormatException
            // Unlike RowIndex and RowCount, a literal 0 is reported here; a blank value is the way
            // to leave the indent off.
            if (intDataRowIndent < 1) {
                String msg = Messages.getString("TableBuilder.Data_Row_Indent_must_be_greater_than_zero_(or_blank)._56");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // if (intDataRowIndent < 1)
        }   // if ((bi_DataRowIndent != null) && (bi_DataRowIndent.length() > 0))
        if ((bi_TableWidth != null) && (bi_TableWidth.length() > 0) && (bi_TableWidth.indexOf("${") < 0)) {
            int intTableWidth = -1;
            String strTableWidth = null;

            // The trailing "%" is stripped only for this check: "80%" is validated as 80, while
            // addTableAttributes still writes "80%".
            if (bi_TableWidth.endsWith("%"))
                strTableWidth = bi_TableWidth.substring(0, bi_TableWidth.length() - 1);
            else strTableWidth = bi_TableWidth;
            try {
                intTableWidth = Integer.parseInt(strTableWidth);
            }    // try
            catch (NumberFormatException e) {
                String msg = Messages.getString("TableBuilder.Table_Width_is_not_a_parsable_integer._59");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // catch NumberFormatException
            if (intTableWidth < 1) {
                String msg = Messages.getString("TableBuilder.Table_Width_must_be_greater_than_or_equal_to_one_(or_blank)._60");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // if (intTableWidth < 1)
            strTableWidth = null;
        }   // if ((bi_TableWidth != null) && (bi_TableWidth.length() > 0))
        if ((bi_BorderWidth != null) && (bi_BorderWidth.length() > 0) && (bi_BorderWidth.indexOf("${") < 0)) {
            int intBorderWidth = -1;
            try {
                intBorderWidth = Integer.parseInt(bi_BorderWidth);
            }    // try
            catch (NumberFormatException e) {
                String msg = Messages.getString("TableBuilder.Border_Width_is_not_a_parsable_integer._62");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // catch NumberFormatException
            if (intBorderWidth < 1) {
                String msg = Messages.getString("TableBuilder.Border_Width_must_be_greater_than_or_equal_to_one_(or_blank)._63");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // if (intBorderWidth < 1)
        }   // if ((bi_BorderWidth != null) && (bi_BorderWidth.length() > 0))
        // The column count can only be changed together with a custom HTML page; with the default
        // page a message is added and the count stays at DEFAULT_MAX_COLUMN_COUNT.
        if ((bi_MaximumColumnCount != null) && (bi_MaximumColumnCount.length() > 0)) {
            if ((bi_HtmlPage == null) || (bi_HtmlPage.length() == 0)) {
                String msg = Messages.getString("TableBuilder.Maximum_Column_Count_must_be_associated_with_a_custom_HTML_page._64");  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            }    // if ((bi_HtmlPage == null) || (bi_HtmlPage.length() == 0))
            else {
                try {
                    // On a parse failure maximumColumnCount keeps its previous value, so no range
                    // message follows. A negative value is kept as given.
                    maximumColumnCount = Integer.parseInt(bi_MaximumColumnCount);
                }    // try
                catch (NumberFormatException e) {
                    String msg = Messages.getString("TableBuilder.Maximum_Column_Count_is_not_a_parsable_integer._65");  //$NON-NLS-1$
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }    // catch NumberFormatException
                if (maximumColumnCount < 0) {
                    String msg = Messages.getString("TableBuilder.Maximum_Column_Count_must_be_greater_than_or_equal_to_zero._66");  //$NON-NLS-1$
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }    // if (maximumColumnCount < 0)
            }   // otherwise there is a custom HTML page.
        }   // if ((bi_MaximumColumnCount != null) && (bi_MaximumColumnCount.length() > 0))
    }   // private void validateInputs

    /**
     * This will build a linked java object to reference the TableMethods class
     * if it hasn't already been built.
     */
    private void addLinkedObject() {
        if (null == webApp.getVariable(LJO_NAME)) {
            LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);

            ljo.setName(LJO_NAME);
            ljo.setClassName(LJO_CLASS_NAME);
            ljo.setPersistChoice("3");
            ljo.invokeBuilder();
            ljo = null;
        }   // if (null == webApp.getVariable(LJO_NAME))
    }   // private void addLinkedObject

    /**
     * Import the table page (the default one unless a custom HTML page was given)
     * and insert it at the builder's page location.
     * @return The added page name.
     */
    private String addTablePage() {
        String pageName;
        String pageURL = DEFAULT_TABLE_PAGE;

        if ((bi_HtmlPage != null) && (bi_HtmlPage.length() != 0)) pageURL = bi_HtmlPage;
        // The OnPageLoad event for source processing is named after this page, so the page name is
        // fixed as bi_Name plus the suffix.
        pageName = bi_Name + GEN_SUFFIX_TABLE_PAGE;

        ImportedPage importPage = new ImportedPage(builderCall, genContext);

        importPage.setName(pageName);
        importPage.setURL(pageURL);
        importPage.setAbsoluteURLs(true);
        importPage.invokeBuilder();
        importPage = null;

        InsertedPage insertedPage = new InsertedPage(builderCall, genContext);

        // The table page goes at this builder's own page location; every control search is then
        // made inside it through basePageLocation.
        insertedPage.setPageLocation(pageLocation);
        insertedPage.setPage(pageName);
        insertedPage.setName(bi_Name + GEN_SUFFIX_INSERTED_PAGE);
        insertedPage.invokeBuilder();
        insertedPage = null;
        return pageName;
    }   // private String addTablePage

    /* Add the repeating structure to go through the built XMLData from
     * the method containing the processing code. This will use bi_RowIndex
     * and bi_RowCount if they were provided.
     */
    private void addRepeatedRegion() {
        RepeatedRegion repeatedRegion = new RepeatedRegion(builderCall, genContext);

        repeatedRegion.setSourceList(bi_SourceData);

        // Add a loop variable specific to this instance.
        String loopVarName = bi_Name + GEN_SUFFIX_LOOP_VAR;
        // The loop variable and counter names are bi_Name plus a fixed suffix; buildDefaultColumn
        // and addDataGrouping build references to these same names, so the suffixes must stay in
        // step.
        Variable loopVar = webApp.addVariable(loopVarName, "XMLData"); //$NON-NLS-1$
        String msg = StringUtil.printf(Messages.getString("TableBuilder.Repeated_region_loop_variable_for__70"), bi_Name);  //$NON-NLS-1$
        loopVar.putProperty("Information", msg);
        loopVar.setValue(null);
        repeatedRegion.setLoopVariable(loopVarName);

        // Add a loop counter variable also specific to this instance.
        String loopCounterVarName = bi_Name + GEN_SUFFIX_LOOP_COUNTER;
        Variable loopCounterVar = webApp.addVariable(loopCounterVarName, "Integer"); //$NON-NLS-1$
        msg = StringUtil.printf(Messages.getString("TableBuilder.Repeated_region_loop_counter_variable_for__72"), bi_Name);  //$NON-NLS-1$
        loopCounterVar.putProperty("Information", msg);
        repeatedRegion.setCountVariable(loopCounterVarName);

        // RowIndex becomes the number of rows skipped and RowCount the maximum index; either may
        // be a "${" reference, since validateInputs only checks literals.
        if (bi_RowIndex != null && bi_RowIndex.length() != 0) {
            repeatedRegion.setSkipCount(bi_RowIndex);
        }
        if (bi_RowCount != null && bi_RowCount.length() != 0) {
            repeatedRegion.setMaxIndex(bi_RowCount);
        }

        // The repeated region applies to the data row on the table page.
        repeatedRegion.setPageLocation(createPageLocation("dataRowRepeat"));
        repeatedRegion.setName("dataRowRepeat");
        repeatedRegion.invokeBuilder();
        repeatedRegion = null;
    }   // private void addRepeatedRegion

    /* Sets the attributes color attribute for alternating rows and sets the
     * style class attribute for alternating rows.
     */
    private void addAlternatingRowAttributes() {
        if (bi_AlternatingRowColors != null && bi_AlternatingRowColors.length() != 0) {
            AttributeSequencer attrSeq = new AttributeSequencer(builderCall, genContext);

            attrSeq.setName("rowColor");
            attrSeq.setAttributeName("bgcolor");
            attrSeq.setAttributeValues(bi_AlternatingRowColors);
            attrSeq.setPageLocation(createPageLocation("rowColor"));
            attrSeq.invokeBuilder();
            attrSeq = null;
        }   // if ((bi_AlternatingRowColors != null) && (bi_AlternatingRowColors.length() != 0))

        if ((bi_AlternatingRowStyleClasses != null) && (bi_AlternatingRowStyleClasses.length() != 0)) {
            AttributeSequencer attrSeq = new AttributeSequencer(builderCall, genContext);

            attrSeq.setName("rowClass");
            attrSeq.setAttributeName("class");
            attrSeq.setAttributeValues(bi_AlternatingRowStyleClasses);
            // The class sequencer targets the same "rowColor" control as the color sequencer, so
            // both attributes go on the same row element.
            attrSeq.setPageLocation(createPageLocation("rowColor"));
            attrSeq.invokeBuilder();
            attrSeq = null;
        }   // if ((bi_AlternatingRowStyleClasses != null) && (bi_AlternatingRowStyleClasses.length() != 0))
    }   // private void addAlternatingRowAttributes

    private void addTitleBarAttributes() {
        if ((bi_TitleBarColor != null) && (bi_TitleBarColor.length() != 0)) {
            AttributeSetter setter = new AttributeSetter(builderCall, genContext);

            setter.setName("titleBarColor"); //$NON-NLS-1$
            setter.setAttributeName("bgcolor");    // lower case 'c' //$NON-NLS-1$
            setter.setAttributeValue(bi_TitleBarColor);
            // Replace overwrites any bgcolor the title bar already has in the page.
            setter.setHandleExisting("Replace"); //$NON-NLS-1$
            setter.setPageLocation(createPageLocation("titleBar")); //$NON-NLS-1$
            setter.invokeBuilder();
            setter = null;
        }   // if ((bi_TitleBarColor != null) && (bi_TitleBarColor.length() != 0))

        if ((bi_TitleBarStyleClass != null) && (bi_TitleBarStyleClass.length() != 0)) {
            AttributeSetter setter = new AttributeSetter(builderCall, genContext);

            setter.setName("titleBarClass"); //$NON-NLS-1$
            setter.setAttributeName("class"); //$NON-NLS-1$
            setter.setAttributeValue(bi_TitleBarStyleClass);
            setter.setHandleExisting("Replace"); //$NON-NLS-1$
            setter.setPageLocation(createPageLocation("titleBar")); //$NON-NLS-1$
            setter.invokeBuilder();
            setter = null;
        }   // if ((bi_TitleBarStyleClass != null) && (bi_TitleBarStyleClass.length() != 0))
    }   // private void addTitleBarAttributes

    /* Set the visibility of the Span which should hide unless the bi_GroupByFirstColumn
     * builder input is set to "true".
     */
    private void addDataGrouping() {
        VisibilitySetter vSetter = null;

        // The comparison is case sensitive; any value other than exactly "true" leaves grouping
        // off.
        if ((bi_GroupByFirstColumn != null) && (bi_GroupByFirstColumn.equals("true"))) {
            // Create a GroupBy variable whose Row values decide, per row, whether the group by span shows.
            IXml groupBy = XmlUtil.create(GEN_SUFFIX_GROUP_BY);
            String groupByVarName = bi_Name + GEN_SUFFIX_GROUP_BY;
            // The variable starts as an empty GroupBy element with no Row children.
            Variable groupByVar = webApp.addVariable(groupByVarName, "XMLData");
            if (groupByVar != null) {
                groupByVar.setValue(groupBy);
                String msg = StringUtil.printf(Messages.getString("TableBuilder.GroupBy_visibility_setter_(row)_values_for__92"), bi_Name);  //$NON-NLS-1$
                groupByVar.putProperty("Information", msg);
            }   // if (groupByVar != null)
            // For a builder named "orders" this builds
            // "${Variables/ordersGroupBy/Row[${Variables/ordersLoopCounter}]}", the GroupBy Row
            // value for the current loop iteration.
            StringBuffer groupByVarRef = new StringBuffer();

            groupByVarRef.append("${Variables/");
            groupByVarRef.append(groupByVarName);
            groupByVarRef.append("/Row[${Variables/");
            groupByVarRef.append(bi_Name);
            groupByVarRef.append(GEN_SUFFIX_LOOP_COUNTER);
            groupByVarRef.append("}]}");

            vSetter = new VisibilitySetter(builderCall, genContext);

            vSetter.setName(HTML_GROUP_BY_SPAN);
            // The span shows only on rows whose GroupBy value equals "true".
            vSetter.setComparisonType("HideWhenNotEqual"); //$NON-NLS-1$
            vSetter.setFirstValue(groupByVarRef.toString());
            vSetter.setSecondValue("true"); //$NON-NLS-1$
            vSetter.setPageLocation(createPageLocation(HTML_GROUP_BY_SPAN));
            vSetter.invokeBuilder();
            vSetter = null;
            groupByVarRef = null;

            // With grouping on, always hide the separate column 1 cell.
            vSetter = new VisibilitySetter(builderCall, genContext);
            vSetter.setName(HTML_COL_1_VIS);
            vSetter.setComparisonType("HideAlways");
            vSetter.setPageLocation(createPageLocation(HTML_COL_1_VIS));
            vSetter.invokeBuilder();
            vSetter = null;
        }   // if ((bi_GroupByFirstColumn != null) && (bi_GroupByFirstColumn.equals("true")))
        else {
            vSetter = new VisibilitySetter(builderCall, genContext);
            vSetter.setName(HTML_GROUP_BY_SPAN);
            vSetter.setComparisonType("HideAlways"); //$NON-NLS-1$
            vSetter.setPageLocation(createPageLocation(HTML_GROUP_BY_SPAN));
            vSetter.invokeBuilder();
            vSetter = null;
        }   // otherwise the GroupByFirstColumn is false.
    }   // private void addDataGrouping

    /**
     * Set the TD tag attributes and Visibility for the indent into the table.
     */
    private void addIndentation() {
        AttributeSetter setter = null;
        VisibilitySetter vSetter = null;

        // A blank indent or a literal "0" takes the else branch and hides the indent cell
        // entirely.
        if ((bi_DataRowIndent != null) && (bi_DataRowIndent.length() != 0) && (!bi_DataRowIndent.equals("0"))) {
            setter = new AttributeSetter(builderCall, genContext);
            setter.setName("indentWidth"); //$NON-NLS-1$
            setter.setAttributeName("width"); //$NON-NLS-1$
            setter.setAttributeValue(bi_DataRowIndent);
            setter.setHandleExisting("Replace"); //$NON-NLS-1$
            setter.setPageLocation(createPageLocation("indent")); //$NON-NLS-1$
            setter.invokeBuilder();
            setter = null;

            // A literal width needs no visibility setter since "0" was excluded above; a reference
            // can still evaluate to "0" at run time.
            if (bi_DataRowIndent.startsWith("${")) {
                // Set up a visibility builder to show the indent only when it isn't zero.
                // If the variable value changes then this will hide and show the indent column as required.
                vSetter = new VisibilitySetter(builderCall, genContext);
                vSetter.setName("indentVis"); //$NON-NLS-1$
                vSetter.setComparisonType("HideWhenEqual"); //$NON-NLS-1$
                vSetter.setFirstValue("0"); //$NON-NLS-1$
                vSetter.setSecondValue(bi_DataRowIndent);
                vSetter.setPageLocation(createPageLocation("indent")); //$NON-NLS-1$
                vSetter.invokeBuilder();
                vSetter = null;
            }   // if (bi_DataRowIndent.startsWith("${"))
        }   // if ((bi_DataRowIndent != null) && (bi_DataRowIndent.length() != 0) && (!bi_DataRowIndent.equals("0")))
        else {
            // The indent is not used so hide it.
            vSetter = new VisibilitySetter(builderCall, genContext);
            vSetter.setName("indentVis"); //$NON-NLS-1$
            vSetter.setComparisonType("HideAlways"); //$NON-NLS-1$
            vSetter.setPageLocation(createPageLocation("indent")); //$NON-NLS-1$
            vSetter.invokeBuilder();
            vSetter = null;
        }   // otherwise the DataRowIndent is empty or set to "0".
    }   // private void addIndentation

    /* Add a method call which processes the original source data into a hidden
     * output variable, and run it when the table page loads.  The SourceData
     * input is redirected to that output variable.
     */
    private void addProcessSourceDataCalls() {
        String methodCallName = bi_Name + GEN_SUFFIX_PROCESS_SOURCE_DATA;
        String outputVariableName = bi_Name + GEN_SUFFIX_OUTPUT_VARIABLE_NAME;
        String originalSource = bi_SourceData;
        // Change the SourceData Builder Input value so all future references use the new preprocess setting.
        bi_SourceData = new StringBuffer("${Variables/").append(outputVariableName).append("}").toString();

        // Add the output variable first so the method call can use it.
        if (webApp.getVariable(outputVariableName) == null) {
            // Added only once per name and hidden.
            Variable outVar = webApp.addVariable(outputVariableName, "XMLData"); //$NON-NLS-1$
            outVar.setHidden(true);
        }   // if (webApp.getVariable(outputVariableName) == null)

        // The method call gets three arguments in this order: the original source data, the table
        // name, and the output variable name as a quoted string literal. The action is added only
        // when no action of that name exists yet.
        if (webApp.getAction(methodCallName) == null) {
            ActionListAction action = webApp.addMethodCall(methodCallName, LJO_NAME + ".processSourceData"); //$NON-NLS-1$

            if (action != null) {
                String sourceDataRef = webApp.generateIndirectReference(originalSource, "XMLData"); //$NON-NLS-1$
                action.addArgumentSource(sourceDataRef);
                String nameRef = webApp.generateIndirectReference(bi_Name, "String"); //$NON-NLS-1$
                action.addArgumentSource(nameRef);
                action.addArgumentSource(new StringBuffer("\"").append(outputVariableName).append("\"").toString()); //$NON-NLS-1$
                String msg = StringUtil.printf(Messages.getString("TableBuilder.Method_call_for__119"), bi_Name);  //$NON-NLS-1$
                action.putProperty("Information", msg);
            }   // if (action != null)
        }   // if (webApp.getAction(methodCallName) == null)

        // We have to add the event handler for the processing as well.
        EventHandler eventHandler = new EventHandler(builderCall, genContext);
        // The handler is added on every call, unlike the variable and action above, and runs the
        // method call on the table page's OnPageLoad event.
        eventHandler.setName(tablePageName + GEN_SUFFIX_PROCESS_SOURCE_DATA);
        eventHandler.setActionName(methodCallName);
        eventHandler.setEventName("Page:" + tablePageName + ":OnPageLoad");
        eventHandler.invokeBuilder();
        eventHandler = null;
    }   // private void addProcessSourceDataCalls

    /* Set any table level attributes that are not at the cell level.
     */
    private void addTableAttributes() {
        if (bi_TableWidth != null && bi_TableWidth.length() != 0) {
            AttributeSetter setter = new AttributeSetter(builderCall, genContext);

            setter.setName("dataTableWidth");
            setter.setAttributeName("width"); //$NON-NLS-1$
            setter.setAttributeValue(bi_TableWidth);
            setter.setHandleExisting("Replace"); //$NON-NLS-1$
            setter.setPageLocation(createPageLocation("dataTable"));
            setter.invokeBuilder();
            setter = null;
        }   // if (bi_TableWidth != null && bi_TableWidth.length() != 0)

        if (bi_BorderWidth != null && bi_BorderWidth.length() != 0) {
            AttributeSetter setter = new AttributeSetter(builderCall, genContext);

            setter.setName("dataTableBorder");
            setter.setAttributeName("border"); //$NON-NLS-1$
            setter.setAttributeValue(bi_BorderWidth);
            setter.setHandleExisting("Replace"); //$NON-NLS-1$
            setter.setPageLocation(createPageLocation("dataTable"));
            setter.invokeBuilder();
            setter = null;
        }   // if (bi_BorderWidth != null && bi_BorderWidth.length() != 0)

        if (bi_TableStyleClass != null && bi_TableStyleClass.length() != 0) {
            AttributeSetter setter = new AttributeSetter(builderCall, genContext);

            setter.setName("dataTableClass");
            setter.setAttributeName("class"); //$NON-NLS-1$
            setter.setAttributeValue(bi_TableStyleClass);
            setter.setHandleExisting("Replace"); //$NON-NLS-1$
            setter.setPageLocation(createPageLocation("dataTable"));
            setter.invokeBuilder();
            setter = null;
        }   // if (bi_TableStyleClass != null && bi_TableStyleClass.length() != 0)
    }   // private void addTableAttributes

    /**
     * This builds a header and data cell for each listed column, up to the maximum
     * column count, unless a table column builder is registered for that name.
     * When group by is in effect the first column gets no header.  Columns that
     * are not used are hidden.
     */
    private void buildDefaultColumns() {
        // Read in post-construction, after registerTableBuilder created this builder's entry with
        // an empty TableColumnBuilders element.
        String columnBuilderList = getTableColumnBuilderList();
        boolean dataGroupingEnabled = false;
        if ((bi_GroupByFirstColumn != null) && (bi_GroupByFirstColumn.equals("true"))) dataGroupingEnabled = true;
        int colNum = 1;
        // Columns are numbered from 1 to maximumColumnCount; names beyond that count are ignored.
        int limit = maximumColumnCount + 1;
        StringTokenizer listTokenizer = new StringTokenizer(bi_Columns, ",");

        while ((listTokenizer.hasMoreElements()) && (colNum < limit)) {
            String tagName = (String) listTokenizer.nextElement();
            // Only apply the default column builder if there isn't a table column builder for this name.
            if ((columnBuilderList == null) || (!listContainsName(columnBuilderList, tagName))) {
                buildDefaultColumn(colNum, tagName, dataGroupingEnabled);
            }   // if ((columnBuilderList == null) || (!listContainsName(columnBuilderList, tagName)))
            // The slot number advances even when a table column builder handles the name, so
            // column positions follow the order of the Columns list.
            colNum++;
        }   // while ((listTokenizer.hasMoreElements()) && (colNum < limit))
        listTokenizer = null;
        // colNum - 1 is the number of slots used; with a maximum of 10 and three names, col4Vis to
        // col10Vis are hidden.
        hideUnusedColumns(colNum - 1);
    }   // private void buildDefaultColumns

    /**
     * This is only called when the column names were not known at design time.  That means
     * the table columns are completely data driven.  All columns up to the maximum column
     * count are built.  Each column refers to the column names variable and is hidden
     * while its name value there is false.
     */
    private void buildAllDefaultColumns() {
        String columnNamesVarName = bi_Name + GEN_SUFFIX_COLUMN_NAMES;
        Variable columnNamesVar = webApp.getVariable(columnNamesVarName);
        // Columns are built only when this variable does not exist yet; if it already exists, no
        // column builders are added.
        if (columnNamesVar == null) {
            columnNamesVar = webApp.addVariable(columnNamesVarName, "XMLData");
            String msg = StringUtil.printf(Messages.getString("TableBuilder.Column_names_for_the__137"), bi_Name);  //$NON-NLS-1$
            columnNamesVar.putProperty("Information", msg);

            IXml columns = XmlUtil.create("Columns");
            // One Name entry is added before the loop and one per column, giving
            // maximumColumnCount + 1 entries, all starting as "false".
            columns.addChildWithText("Name", "false");
            int limit = maximumColumnCount + 1;
            boolean dataGroupingEnabled = false;
            if ((bi_GroupByFirstColumn != null) && (bi_GroupByFirstColumn.equals("true"))) dataGroupingEnabled = true;

            StringBuffer columnNameRefPrefix = new StringBuffer();
            columnNameRefPrefix.append("${Variables/");
            columnNameRefPrefix.append(bi_Name);
            columnNameRefPrefix.append(GEN_SUFFIX_COLUMN_NAMES);
            columnNameRefPrefix.append("/Name[");

            for (int colNum = 1; colNum < limit; colNum++) {
                columns.addChildWithText("Name", "false");

                StringBuffer columnNameRef = new StringBuffer();
                columnNameRef.append(columnNameRefPrefix.toString());
                columnNameRef.append(colNum);
                columnNameRef.append("]}");
                // The name passed here is itself a reference, so the header shows the ColumnNames
                // entry and the data cell becomes a nested reference, e.g.
                // "${Variables/ordersLoopVar/${Variables/ordersColumnNames/Name[1]}}" for a
                // builder named "orders".
                buildDefaultColumn(colNum, columnNameRef.toString(), dataGroupingEnabled);

                // Add a column visibility setting unless this is column 1 and the data grouping is enabled.
                if ((colNum != 1) || (!dataGroupingEnabled)) {
                    // With grouping on, addDataGrouping already hides col1Vis always, so no second
                    // setter is added for it.
                    VisibilitySetter vSetter = new VisibilitySetter(builderCall, genContext);
                    StringBuffer controlID = new StringBuffer(8);
                    controlID.append("col");
                    controlID.append(colNum);
                    controlID.append("Vis");
                    String strControlID = controlID.toString();
                    vSetter.setName(strControlID);
                    // The column stays hidden while its ColumnNames entry holds "false", which is
                    // every entry's starting value.
                    vSetter.setComparisonType("HideWhenFalse");
                    vSetter.setFirstValue(columnNameRef.toString());
                    vSetter.setPageLocation(createPageLocation(strControlID));
                    vSetter.invokeBuilder();
                    vSetter = null;
                    controlID = null;
                }   // if ((colNum != 1) || (!dataGroupingEnabled))
                columnNameRef = null;
            }   // for (int colNum = 1; colNum < limit; colNum++)
            columnNamesVar.setValue(columns);
            columns = null;
            columnNameRefPrefix = null;
        }   // if (columnNamesVar == null)
    }   // private void buildAllDefaultColumns

    private void buildDefaultColumn(int colNum, String tagName, boolean dataGroupingEnabled) {
        // If the data grouping was enabled then do not add a header for the first column.
        if ((colNum != 1 || !dataGroupingEnabled)) {
            Text text = new Text(builderCall, genContext);
            if (tagName != null) {
                text.setText(tagName);
            }   // if (tagName != null)
            // Initial capacity only; "col10Header" is 11 characters.
            StringBuffer controlID = new StringBuffer(11);
            controlID.append("col");
            controlID.append(colNum);
            controlID.append("Header");
            String strControlID = controlID.toString();
            text.setPageLocation(createPageLocation(strControlID));
            text.setName(strControlID);
            text.invokeBuilder();
            text = null;
            controlID = null;
        }   // if ((colNum != 1 || !dataGroupingEnabled))

        // The data cell is built for every column, including column 1 under grouping; a null tag
        // name gives empty text.
        Text text = new Text(builderCall, genContext);
        StringBuffer dataRef = new StringBuffer();
        if (tagName != null) {
            // For builder "orders" and tag "Id" this gives "${Variables/ordersLoopVar/Id}", the Id
            // child of the current row.
            dataRef.append("${Variables/");
            dataRef.append(bi_Name);
            dataRef.append(GEN_SUFFIX_LOOP_VAR);
            dataRef.append("/");
            dataRef.append(tagName);
            dataRef.append("}");
        }   // if (tagName != null)
        StringBuffer controlID = new StringBuffer(9);
        controlID.append("col");
        controlID.append(colNum);
        controlID.append("Data");
        String strControlID = controlID.toString();
        text.setText(dataRef.toString());
        text.setPageLocation(createPageLocation(strControlID));
        text.setName(strControlID);
        text.invokeBuilder();
        text = null;
        dataRef = null;
        controlID = null;
    }   // private void buildDefaultColumn

    private void hideUnusedColumns(int numberOfColumns) {
        int colNum = numberOfColumns + 1;
        // Nothing is hidden when every slot from 1 to maximumColumnCount was used.
        while (colNum <= maximumColumnCount) {
            StringBuffer controlID = new StringBuffer(8);
            controlID.append("col");
            controlID.append(colNum);
            controlID.append("Vis");
            String strControlID = controlID.toString();
            // For any remaining columns which were supported but not used hide the header and data.
            VisibilitySetter vSetter = new VisibilitySetter(builderCall, genContext);
            vSetter.setName(strControlID);
            vSetter.setComparisonType("HideAlways");
            vSetter.setPageLocation(createPageLocation(strControlID));
            vSetter.invokeBuilder();
            vSetter = null;
            colNum++;
            controlID = null;
        }   // while (colNum <= maximumColumnCount)
    }   // private void hideUnusedColumns

    private Variable getOrCreateMetadataVariable() {
        // One TableMetadata variable is shared by all table builders in the web application; each
        // builder adds its own TableBuilder element under the Metadata root.
        Variable metadataVar = webApp.getVariable(VARNAME_TABLE_METADATA);
        if (metadataVar == null) {
            metadataVar = webApp.addVariable(VARNAME_TABLE_METADATA, "XMLData");
            IXml value = XmlUtil.create(META_TAG_METADATA);
            metadataVar.setValue(value);
            StringBuffer info = new StringBuffer();
            // The Information text names only the builder that created the variable.
            info.append("Metadata for the ");
            info.append(bi_Name);
            info.append(" Table builder");
            metadataVar.putProperty("Information", info.toString());
            info = null;
        }   // if (metadataVar == null)
        return metadataVar;
    }   // private Variable getOrCreateMetadataVariable

    private IXml getMetadata() {
        IXml metadata = null;
        Variable metadataVar = webApp.getVariable(VARNAME_TABLE_METADATA);
        if (metadataVar != null) {
            metadata = (IXml) metadataVar.getValue();
        }
        return metadata;
    }   // private IXml getMetadata

    private String getTableColumnBuilderList() {
        String list = null;
        IXml metadata = getMetadata();
        if (metadata != null) {
            // For a builder named "orders" the path is
            // "Metadata/TableBuilder[@name='orders']/TableColumnBuilders".
            StringBuffer xpath = new StringBuffer();
            xpath.append(META_TAG_METADATA);
            xpath.append("/");
            xpath.append(META_TAG_TABLE_BUILDER);
            xpath.append("[@");
            xpath.append(META_ATTR_NAME);
            xpath.append("='");
            xpath.append(bi_Name);
            xpath.append("']/");
            xpath.append(META_TAG_COLUMN_BUILDERS);
            // list stays null when there is no metadata variable.
            list = metadata.getText(xpath.toString());
            xpath = null;
        }   // if (metadata != null)
        return list;
    }   // private String getTableColumnBuilderList

    private boolean registerTableBuilder() {
        Variable metadataVar = getOrCreateMetadataVariable();
        IXml metadata = (IXml) metadataVar.getValue();
        StringBuffer xpath = new StringBuffer();
        xpath.append(META_TAG_TABLE_BUILDER);
        // The builder name is stored as an attribute.
        xpath.append("[@");
        xpath.append(META_ATTR_NAME);
        xpath.append("='");
        xpath.append(bi_Name);
        xpath.append("']");
        // A matching element means another table builder already used this name;
        // handleConstruction reports it and stops.
        IXml builder = metadata.findElement(xpath.toString());
        xpath = null;
        if (builder != null) {
            return false;
        }   // if (builder != null)
        builder = XmlUtil.create(META_TAG_TABLE_BUILDER);
        builder.setAttribute(META_ATTR_NAME, bi_Name);
        // bi_SourceData still holds the original input here, because handleConstruction calls
        // addProcessSourceDataCalls only after registration.
        builder.addChildWithText(META_TAG_SOURCE_DATA, bi_SourceData);
        builder.addChildWithText(META_TAG_COLUMN_NAMES, bi_Columns);
        builder.addChildWithText(META_TAG_ROW_IDENTIFER, bi_HiddenRowIDTag);
        builder.addChildWithText(META_TAG_TABLE_PAGE_NAME, tablePageName);
        builder.addChildWithText(META_TAG_GROUP_BY_FIRST_COLUMN, bi_GroupByFirstColumn);
        // Record the maximum column count the table columns are built up to.
        builder.addChildWithText(META_TAG_MAXIMUM_COLUMN_COUNT, String.valueOf(maximumColumnCount));
        // Created empty; buildDefaultColumns skips any column whose name appears in its
        // comma-separated text.
        builder.addChildElement(META_TAG_COLUMN_BUILDERS);

        metadata.addChildElement(builder);
        return true;
    }   // private boolean registerTableBuilder

    private boolean listContainsName(String list, String name) {
        boolean contains = false;
        if (list != null && name != null) {
            int listLength = list.length();
            int nameLength = name.length();
            if (listLength != 0 && nameLength != 0) {
                int start = list.indexOf(name);
                while (start != -1 && !contains) {
                    int end = start + nameLength;
                    // The match must be bounded by commas or the ends of the list, so "id" does
                    // not match inside "rowid,name".
                    if ((start == 0 || list.charAt(start - 1) == ',') &&
                            (end == listLength || list.charAt(end) == ',')) {
                        contains = true;
                    }
                    start = list.indexOf(name, start + 1);
                }   // while (start != -1 && !contains)
            }   // if (listLength != 0 && nameLength != 0)
        }   // if (list != null && name != null)
        return contains;
    }   // private boolean listContainsName

    private Object createPageLocation(String controlName) {
        // Each control is found by name within the table page, so the control names used in this
        // class must match the names in the table page.
        return PageLocationConstructor.addSearch(basePageLocation, "NameSearch", controlName);
    }   // private Object createPageLocation

    /**
     * If the source data is a reference to a variable containing real data then
     * this will pull the data out and get the column names from the first row.
     * Otherwise the source data will be considered a method call or unable to
     * be determined.
     *
     * @return The string for all the names separated by commas.
     */
    private String getSourceDataColumns() {
        // An empty string, not null, is returned whenever the columns cannot be derived.
        String columns = "";
        if (bi_SourceData != null && bi_SourceData.startsWith("${Variables/") && bi_SourceData.endsWith("}")) {
            // "${Variables/" is 12 characters, so this strips it and the closing "}":
            // "${Variables/Orders/Rows}" gives "Orders/Rows", split below into the variable name
            // "Orders" and the path "Rows".
            String varRef = bi_SourceData.substring(12, bi_SourceData.length() - 1);
            String varName = null;
            String varPath = null;
            int slashPos = varRef.indexOf("/");
            if (slashPos == -1) {
                varName = varRef;
            }   // if (slashPos == -1)
            else {
                varName = varRef.substring(0, slashPos);
                varPath = varRef.substring(slashPos + 1);
            }   // otherwise there is a /XPath
            if (varName != null && varName.length() != 0) {
                Variable dataVar = webApp.getVariable(varName);
                // Only XMLData variables are read; any other type leaves the columns empty.
                if (dataVar != null && "XMLData".equals(dataVar.getType())) {
                    IXml data = (IXml) dataVar.getValue();
                    // Without a path, the whole variable value is taken as the container of rows.
                    if (varPath != null && varPath.length() != 0 && data != null) {
                        // If the input is an indirect reference to an array index then we need to replace it with the array index value.
                        int indexStartPos = varPath.indexOf("[${Variables/");
                        // Only the first "]" in the path is used as the end of the index
                        // reference.
                        int indexEndPos = varPath.indexOf("]");
                        if (indexStartPos != -1 && indexEndPos > indexStartPos) {
                            // Skips the 13 characters of "[${Variables/" and drops the "}" before
                            // the "]". For "Row[${Variables/Idx}]/Item" this yields "Idx", and the
                            // rebuilt path becomes "Row[2]/Item" when Idx holds 2.
                            varName = varPath.substring(indexStartPos + 13, indexEndPos - 1);
                            String strIndex = getSourceDataArrayIndex(varName);
                            StringBuffer newVarPath = new StringBuffer();
                            // Keep everything up to and including the "[" so that only the
                            // reference inside the brackets is swapped for the index value.
                            newVarPath.append(varPath.substring(0, indexStartPos + 1));
                            newVarPath.append(strIndex);
                            newVarPath.append(varPath.substring(indexEndPos));
                            varPath = newVarPath.toString();
                            newVarPath = null;
                        }   // if (indexStartPos != -1 && indexEndPos > indexStartPos)

                        data = data.findElement(varPath);
                        if (data == null) {
                            // A path that finds nothing only warns; getAllColumnNames then returns
                            // an empty list.
                            String msg = Messages.getString("TableBuilder.SourceData_does_not_evaluate_to_any_data.__As_a_result_TableColumn_builder_calls_cannot_be_used_with_this_table._176");  //$NON-NLS-1$
                            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                        }   // if (data == null)
                    }   // if (varPath != null && varPath.length() != 0 && data != null)
                    columns = getAllColumnNames(data);
                }
            }   // if (varName != null && varName.length() != 0)
            return columns;
        }   // if (bi_SourceData.startsWith("${Variables/") && bi_SourceData.endsWith("}"))
        // There wasn't a variable reference so there is no way of knowing what the columns are.
        return columns;
    }   // private String getSourceDataColumns

    /**
     * Get the index referenced by an array index value.
     * @param varName - The name of the variable to get the current index value from.
     * @return The array index.
     */
    private String getSourceDataArrayIndex(String varName) {
        String strIndex = "";
        Variable indexVar = getWebApp().getVariable(varName);
        Object objIndex = (indexVar == null) ? null : indexVar.getValue();
        if (objIndex != null) strIndex = objIndex.toString();
        try {
            int intIndex = Integer.parseInt(strIndex);
            // Zero and positive values are returned as written; negative or non-numeric values add
            // a message and return "", which leaves the path with empty brackets.
            if (intIndex >= 0) {
                // Leave the original value.
                return strIndex;
            }   // if (intIndex >= 0)
            else {
                String msg = StringUtil.printf(Messages.getString("TableBuilder.SourceData_contains_an_array_index_that_is_a_negative_value.__See_Variable_BuilderCall____178"), varName);  //$NON-NLS-1$
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                return "";
            }   // otherwise the index was negative.
        }   // try
        catch (NumberFormatException e) {
            String msg = StringUtil.printf(Messages.getString("TableBuilder.SourceData_contains_an_array_index_that_cannot_be_parsed.__See_Variable_BuilderCall____181"), varName);  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            return "";
        }   // catch (NumberFormatException e)
    }   // private String getSourceDataArrayIndex

    /**
     * Get the list of tag childs for the first row of data in the data.
     *
     * @param sourceData - The XMLData tree to get the names from.
     * @return The list of column names or an empty string if no child tags where found.
     */
    private String getAllColumnNames(IXml sourceData) {
        StringBuffer list = new StringBuffer();
        boolean addComma = false;

        if (sourceData != null) {
            // The first child element is taken as the first row, and its child element names
            // become the columns: <Rows><Row><Id/><Name/></Row></Rows> gives "Id,Name".
            IXml row = sourceData.getFirstChildElement();

            if (row != null) {
                IXml column = row.getFirstChildElement();

                while (column != null) {
                    // Add a comma before continuing to add names to the list.
                    if (addComma) {
                        list.append(",");
                    }   // if (addComma)
                    else {
                        addComma = true;
                    }
                    list.append(column.getName());
                    column = column.getNextSiblingElement();
                }   // while (column != null)
            }   // if (row != null)
        }   // if (sourceData != null)
        // Empty when there is no data, no row, or a first row without child elements.
        return list.toString();
    }   // private String getAllColumnNames
}   // class TableBuilder
