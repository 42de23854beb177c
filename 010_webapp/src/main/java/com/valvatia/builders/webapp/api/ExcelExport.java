/*
 * Holds the settings of one builder call as named string inputs, with a getter and setter for
 * each. The builder definition id is passed to the superclass. Every setter stores its value
 * through setStringInput under a fixed key. The matching getter reads that key back from
 * builderInputs with null as the fallback, so the two literals in each pair must stay identical.
 * BuilderStaticValues repeats the keys, plus some fixed values, as constants for callers.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ExcelExport extends BaseBuilderAPI
{

   /**
    * Each key constant holds its own name as text, so BuilderStaticValues.ButtonLabel and the
    * literal "ButtonLabel" are interchangeable. BuilderCallEnabled, BuilderCallCategory and
    * BuilderCallComment have accessors but no constant here.
    */
   public interface BuilderStaticValues
   {
      /**
       * Must stay equal to the id the constructor passes to the superclass.
       */
      public static final String BuilderDefId = "com.valvatia.builders.webapp.ExcelExportBuilder";
      public static final String Name = "Name";
      public static final String ExportFileName = "ExportFileName";
      public static final String DataProviderType = "DataProviderType";
      /**
       * This is the same text that ExcelExportHelper.streamDataToBrowser compares the
       * DataProviderType property against. Any other value, including DPTVAL_IndirectReference,
       * makes that helper read IndirectSourceData instead of the request parameter.
       */
      public static final String DPTVAL_PageElement = "PageElement";
      public static final String DPTVAL_IndirectReference = "IndirectReference";
      public static final String PageSourceData = "PageSourceData";
      public static final String PageElementSourceData = "PageElementSourceData";
      public static final String IndirectSourceData = "IndirectSourceData";
      public static final String AddButtonControl = "AddButtonControl";
      public static final String ABCVAL_ImageButton = "ImageButton";
      public static final String ABCVAL_Button = "Button";
      public static final String ABCVAL_Link = "Link";
      public static final String ButtonLocation = "ButtonLocation";
      public static final String ButtonLabel = "ButtonLabel";
      public static final String ButtonImage = "ButtonImage";
      public static final String ImageAltText = "ImageAltText";
      /**
       * ExcelExportHelper splits this value on commas, trimming each piece and skipping empty
       * ones. For example, " a, ,b " yields the set {a, b}. An element whose name is in that set
       * is rewritten as table, tr and td.
       */
      public static final String TableElementNames = "TableElementNames";
   }

   public String getBuilderCallEnabled()
   {
      // Passing null as the fallback means an input that was never set reads back as whatever
      // builderInputs.getString returns for that default.
      return builderInputs.getString( "BuilderCallEnabled", null );
   }

   public void setBuilderCallEnabled( String s )
   {
      setStringInput( "BuilderCallEnabled", s );
   }

   public String getBuilderCallCategory()
   {
      return builderInputs.getString( "BuilderCallCategory", null );
   }

   public void setBuilderCallCategory( String s )
   {
      setStringInput( "BuilderCallCategory", s );
   }

   public String getBuilderCallComment()
   {
      return builderInputs.getString( "BuilderCallComment", null );
   }

   public void setBuilderCallComment( String s )
   {
      setStringInput( "BuilderCallComment", s );
   }

   /**
    * ExcelExportHelper builds names from this value. For "sales", the exported content goes into
    * the variable "salesContentToExport" and the download action is "sales.streamDataToBrowser".
    */
   public String getName()
   {
      return builderInputs.getString( "Name", null );
   }

   public void setName( String s )
   {
      setStringInput( "Name", s );
   }
   
   /**
    * ExcelExportHelper substitutes excel_data.xls when this is empty and appends .xls when the
    * name lacks it. For example, "report" becomes "report.xls".
    */
   public String getExportFileName()
   {
      return builderInputs.getString( "ExportFileName", null );
   }

   public void setExportFileName( String s )
   {
      setStringInput( "ExportFileName", s );
   }
   
   public String getDataProviderType()
   {
      return builderInputs.getString( "DataProviderType", null );
   }

   public void setDataProviderType( String s )
   {
      setStringInput( "DataProviderType", s );
   }

   public String getPageSourceData()
   {
      return builderInputs.getString( "PageSourceData", null );
   }

   public void setPageSourceData( String s )
   {
      setStringInput( "PageSourceData", s );
   }

   public String getPageElementSourceData()
   {
      return builderInputs.getString( "PageElementSourceData", null );
   }

   public void setPageElementSourceData( String s )
   {
      setStringInput( "PageElementSourceData", s );
   }

   public String getIndirectSourceData()
   {
      return builderInputs.getString( "IndirectSourceData", null );
   }

   public void setIndirectSourceData( String s )
   {
      setStringInput( "IndirectSourceData", s );
   }

   public String getAddButtonControl()
   {
      return builderInputs.getString( "AddButtonControl", null );
   }

   public void setAddButtonControl( String s )
   {
      setStringInput( "AddButtonControl", s );
   }

   public String getButtonLocation()
   {
      return builderInputs.getString( "ButtonLocation", null );
   }

   public void setButtonLocation( String s )
   {
      setStringInput( "ButtonLocation", s );
   }

   public String getButtonLabel()
   {
      return builderInputs.getString( "ButtonLabel", null );
   }

   public void setButtonLabel( String s )
   {
      setStringInput( "ButtonLabel", s );
   }

   public String getButtonImage()
   {
      return builderInputs.getString( "ButtonImage", null );
   }

   public void setButtonImage( String s )
   {
      setStringInput( "ButtonImage", s );
   }

   public String getImageAltText()
   {
      return builderInputs.getString( "ImageAltText", null );
   }

   public void setImageAltText( String s )
   {
      setStringInput( "ImageAltText", s );
   }

   public String getTableElementNames()
   {
      return builderInputs.getString( "TableElementNames", null );
   }

   public void setTableElementNames( String s )
   {
      setStringInput( "TableElementNames", s );
   }

   public ExcelExport( BuilderCall parent, GenContext gc )
   {
      super( parent, gc, "com.valvatia.builders.webapp.ExcelExportBuilder" );
      // An empty array, so this class marks no input as required.
      setRequiredInputNames( new String[0] );
   }
}
