/*
 * Wraps the DisplayManager builder's inputs in typed accessors: the strings Name, PageName,
 * NewGroupNames and NewLeafNames, the boolean ExpandRepeatedContainers, and the XML inputs
 * NewLayoutGrids, LayoutInfo and PageLocationLayoutInfo. Each getter reads builderInputs under a
 * key from BuilderStaticValues. Each setter writes through the matching inherited setStringInput,
 * setBooleanInput or setXmlInput call with that same key. BuilderStaticValues also lists the fixed
 * strings for grid sizes, show or hide states and page placement. No input is marked required, and
 * initializeBuilderInputs sets nothing.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/*
 * This builder will allow developers to do multi-level grouping and
 * show/hide functionality without having to manage the individual
 * field html elements.
 */
public class DisplayManager extends BaseBuilderAPI  {

    /**
     * Like the other string and XML getters here, this reads builderInputs under the
     * BuilderStaticValues key and passes null as the second argument.
     */
    public String getName() {return builderInputs.getString(BuilderStaticValues.Name,null);}
    public void setName(String value) {setStringInput(BuilderStaticValues.Name,value);}

    public String getPageName() {return builderInputs.getString(BuilderStaticValues.PageName,null);}
    public void setPageName(String value) {setStringInput(BuilderStaticValues.PageName,value);}

    public String getNewGroupNames() {return builderInputs.getString(BuilderStaticValues.NewGroupNames,null);}
    public void setNewGroupNames(String value) {setStringInput(BuilderStaticValues.NewGroupNames,value);}

    public String getNewLeafNames() {return builderInputs.getString(BuilderStaticValues.NewLeafNames,null);}
    public void setNewLeafNames(String value) {setStringInput(BuilderStaticValues.NewLeafNames,value);}

    public IXml getNewLayoutGrids() {return builderInputs.getXml(BuilderStaticValues.NewLayoutGrids,null);}
    public void setNewLayoutGrids(IXml value) {setXmlInput(BuilderStaticValues.NewLayoutGrids,value);}

    /**
     * Read with getBoolean, passing false as the second argument. Unlike the other getters, this
     * one returns a primitive, so the result can never be null.
     */
    public boolean getExpandRepeatedContainers() {return builderInputs.getBoolean(BuilderStaticValues.ExpandRepeatedContainers,false);}
    public void setExpandRepeatedContainers(boolean value) {setBooleanInput(BuilderStaticValues.ExpandRepeatedContainers,value);}

    public IXml getLayoutInfo() {return builderInputs.getXml(BuilderStaticValues.LayoutInfo,null);}
    public void setLayoutInfo(IXml value) {setXmlInput(BuilderStaticValues.LayoutInfo,value);}

    public IXml getPageLocationLayoutInfo() {return builderInputs.getXml(BuilderStaticValues.PageLocationLayoutInfo,null);}
    public void setPageLocationLayoutInfo(IXml value) {setXmlInput(BuilderStaticValues.PageLocationLayoutInfo,value);}

    public DisplayManager (BuilderCall parent, GenContext gc) {
        super (parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array is passed, so no input name is declared required.
        setRequiredInputNames (new String[] {
                });
    }

    public interface BuilderStaticValues {

        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DisplayManager";

        // Input Property definition strings.

        public static final String Name =
                "Name";

        public static final String PageName =
                "PageName";

        public static final String NewGroupNames =
                "NewGroupNames";

        public static final String NewLeafNames =
                "NewLeafNames";

        public static final String GridTablesInfo =
                "GridTablesInfo";

        public static final String NewLayoutGrids =
                "NewLayoutGrids";
        /**
         * The NLGVAL_ constants after NewLayoutGrids hold Prefix, Rows and Columns. Rows and
         * Columns are each offered as the strings 1 through 9, so a choice of nine is compared as
         * the text "9", not as a number.
         */
        public static final String NLGVAL_Prefix =
                "Prefix";
        public static final String NLGVAL_Rows =
                "Rows";
        public static final String NLGVAL_Columns =
                "Columns";
        public static final String NLGVAL_Rows_1 =
                "1";
        public static final String NLGVAL_Rows_2 =
                "2";
        public static final String NLGVAL_Rows_3 =
                "3";
        public static final String NLGVAL_Rows_4 =
                "4";
        public static final String NLGVAL_Rows_5 =
                "5";
        public static final String NLGVAL_Rows_6 =
                "6";
        public static final String NLGVAL_Rows_7 =
                "7";
        public static final String NLGVAL_Rows_8 =
                "8";
        public static final String NLGVAL_Rows_9 =
                "9";
        public static final String NLGVAL_Columns_1 =
                "1";
        public static final String NLGVAL_Columns_2 =
                "2";
        public static final String NLGVAL_Columns_3 =
                "3";
        public static final String NLGVAL_Columns_4 =
                "4";
        public static final String NLGVAL_Columns_5 =
                "5";
        public static final String NLGVAL_Columns_6 =
                "6";
        public static final String NLGVAL_Columns_7 =
                "7";
        public static final String NLGVAL_Columns_8 =
                "8";
        public static final String NLGVAL_Columns_9 =
                "9";

        public static final String ExpandRepeatedContainers =
                "ExpandRepeatedContainers";

        public static final String LayoutInfo =
                "LayoutInfo";
        /**
         * The LIVAL_ constants after LayoutInfo give Name, Status and Label. Status takes one of
         * Do Not Change, Hide or Show.
         */
        public static final String LIVAL_Name =
                "Name";
        public static final String LIVAL_Status =
                "Status";
        public static final String LIVAL_Status_DoNotChange =
                "Do Not Change";
        public static final String LIVAL_Status_Hide =
                "Hide";
        public static final String LIVAL_Status_Show =
                "Show";
        public static final String LIVAL_Label =
                "Label";
        /**
         * The Label option is bracketed, "[Do Not Change]", while LIVAL_Status_DoNotChange is the
         * bare "Do Not Change". The two constants are therefore not interchangeable in string
         * comparisons.
         */
        public static final String LIVAL_Label_DoNotChange =
                "[Do Not Change]";

        public static final String PageLocationLayoutInfo =
                "PageLocationLayoutInfo";
        /**
         * The PLLIVAL_ constants after PageLocationLayoutInfo hold Existing, Relative and NewName.
         * Relative takes one of Before, After, InsideTop or InsideBottom.
         */
        public static final String PLLIVAL_Existing =
                "Existing";
        public static final String PLLIVAL_Relative =
                "Relative";
        public static final String PLLIVAL_NewName =
                "NewName";
        public static final String PLLIVAL_Relative_Before =
                "Before";
        public static final String PLLIVAL_Relative_After =
                "After";
        public static final String PLLIVAL_Relative_InsideTop =
                "InsideTop";
        public static final String PLLIVAL_Relative_InsideBottom =
                "InsideBottom";

    }

    /**
     * Assigns no input values.
     */
    @Override
    public void initializeBuilderInputs() {
    }



}
