/*
 * Holds the settings of one builder call as named string inputs, with a getter and setter for
 * each. The builder definition id is passed to the superclass. Each setter stores its value
 * through setStringInput under a fixed key, and the matching getter reads the same key from
 * builderInputs with null as the fallback. A mismatch between the two literals would make a value
 * unreadable through its getter. BuilderStaticValues gathers the keys and the fixed values for two
 * of the inputs as constants.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ExcelImport extends BaseBuilderAPI
{

   /**
    * Each constant holds its own name as text, so a constant and its literal can be used
    * interchangeably as an input key. BuilderCallEnabled, BuilderCallCategory and
    * BuilderCallComment have accessors but no constant here.
    */
   public interface BuilderStaticValues
   {
      /**
       * Must stay equal to the id the constructor hands to the superclass.
       */
      public static final String BuilderDefId = "com.valvatia.builders.webapp.ExcelImportBuilder";
      public static final String Name = "Name";
      public static final String FileToImport = "FileToImport";
      /**
       * The GSVAL_ constants after this key are grouped under GenerateSchema, as the CSMVAL_ ones
       * are under ContentSelectionMethod. Each holds its own name as text.
       */
      public static final String GenerateSchema = "GenerateSchema";
      public static final String GSVAL_OnDesignerRegen = "OnDesignerRegen";
      public static final String GSVAL_OnEveryRegen = "OnEveryRegen";
      public static final String GSVAL_OnlyWhenBuilderChangesAreDetected = "OnlyWhenBuilderChangesAreDetected";
      public static final String ContentSelectionMethod = "ContentSelectionMethod";
      public static final String CSMVAL_Automatic = "Automatic";
      public static final String CSMVAL_Bounded = "Bounded";
      public static final String CSMVAL_ByRange = "ByRange";
      public static final String Sheet = "Sheet";
      public static final String UpperLeftCell = "UpperLeftCell";
      public static final String LowerRightCell = "LowerRightCell";
      public static final String Range = "Range";
      /**
       * HasHeaderRow, PreserveEmptyRows, PreserveCellFormatting and UseSampleFile are stored as
       * strings like every other input. Their setters take a String, so callers pass the text form
       * of any flag.
       */
      public static final String HasHeaderRow = "HasHeaderRow";
      public static final String PreserveEmptyRows = "PreserveEmptyRows";
      public static final String PreserveCellFormatting = "PreserveCellFormatting";
      public static final String UseSampleFile = "UseSampleFile";
      /**
       * The Sample keys pair one for one with FileToImport, Sheet, UpperLeftCell, LowerRightCell
       * and Range. Each has its own accessor pair, so setting one side never changes the other.
       */
      public static final String SampleFileToImport = "SampleFileToImport";
      public static final String SampleSheet = "SampleSheet";
      public static final String SampleUpperLeftCell = "SampleUpperLeftCell";
      public static final String SampleLowerRightCell = "SampleLowerRightCell";
      public static final String SampleRange = "SampleRange";
   }

   public String getBuilderCallEnabled()
   {
      // Null is the fallback passed to builderInputs.getString, so an input that was never set
      // reads back as whatever that call yields for a null default.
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

   public String getName()
   {
      return builderInputs.getString( "Name", null );
   }

   public void setName( String s )
   {
      setStringInput( "Name", s );
   }

   public String getFileToImport()
   {
      return builderInputs.getString( "FileToImport", null );
   }

   public void setFileToImport( String s )
   {
      // Each setter goes through setStringInput under exactly the key its getter reads. Renaming
      // one literal without the other splits the input in two.
      setStringInput( "FileToImport", s );
   }

   public String getGenerateSchema()
   {
      return builderInputs.getString( "GenerateSchema", null );
   }

   public void setGenerateSchema( String s )
   {
      setStringInput( "GenerateSchema", s );
   }

   public String getContentSelectionMethod()
   {
      return builderInputs.getString( "ContentSelectionMethod", null );
   }

   public void setContentSelectionMethod( String s )
   {
      setStringInput( "ContentSelectionMethod", s );
   }

   public String getSheet()
   {
      return builderInputs.getString( "Sheet", null );
   }

   public void setSheet( String s )
   {
      setStringInput( "Sheet", s );
   }

   public String getUpperLeftCell()
   {
      // Sheet, UpperLeftCell, LowerRightCell and Range are independent inputs. Nothing in this
      // class checks them against each other or against ContentSelectionMethod.
      return builderInputs.getString( "UpperLeftCell", null );
   }

   public void setUpperLeftCell( String s )
   {
      setStringInput( "UpperLeftCell", s );
   }

   public String getLowerRightCell()
   {
      return builderInputs.getString( "LowerRightCell", null );
   }

   public void setLowerRightCell( String s )
   {
      setStringInput( "LowerRightCell", s );
   }

   public String getRange()
   {
      return builderInputs.getString( "Range", null );
   }

   public void setRange( String s )
   {
      setStringInput( "Range", s );
   }

   public String getHasHeaderRow()
   {
      return builderInputs.getString( "HasHeaderRow", null );
   }

   public void setHasHeaderRow( String s )
   {
      setStringInput( "HasHeaderRow", s );
   }

   public String getPreserveEmptyRows()
   {
      return builderInputs.getString( "PreserveEmptyRows", null );
   }

   public void setPreserveEmptyRows( String s )
   {
      setStringInput( "PreserveEmptyRows", s );
   }

   public String getPreserveCellFormatting()
   {
      return builderInputs.getString( "PreserveCellFormatting", null );
   }

   public void setPreserveCellFormatting( String s )
   {
      setStringInput( "PreserveCellFormatting", s );
   }

   public String getUseSampleFile()
   {
      return builderInputs.getString( "UseSampleFile", null );
   }

   public void setUseSampleFile( String s )
   {
      setStringInput( "UseSampleFile", s );
   }

   public String getSampleFileToImport()
   {
      return builderInputs.getString( "SampleFileToImport", null );
   }

   public void setSampleFileToImport( String s )
   {
      setStringInput( "SampleFileToImport", s );
   }

   public String getSampleSheet()
   {
      return builderInputs.getString( "SampleSheet", null );
   }

   public void setSampleSheet( String s )
   {
      setStringInput( "SampleSheet", s );
   }

   public String getSampleUpperLeftCell()
   {
      return builderInputs.getString( "SampleUpperLeftCell", null );
   }

   public void setSampleUpperLeftCell( String s )
   {
      setStringInput( "SampleUpperLeftCell", s );
   }

   public String getSampleLowerRightCell()
   {
      return builderInputs.getString( "SampleLowerRightCell", null );
   }

   public void setSampleLowerRightCell( String s )
   {
      setStringInput( "SampleLowerRightCell", s );
   }

   public String getSampleRange()
   {
      return builderInputs.getString( "SampleRange", null );
   }

   public void setSampleRange( String s )
   {
      setStringInput( "SampleRange", s );
   }

   public ExcelImport( BuilderCall parent, GenContext gc )
   {
      super( parent, gc, "com.valvatia.builders.webapp.ExcelImportBuilder" );
      // An empty array, so this class marks none of the inputs above as required.
      setRequiredInputNames( new String[0] );
   }
}
