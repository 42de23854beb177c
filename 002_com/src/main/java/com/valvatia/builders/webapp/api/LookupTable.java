package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 *
 * Provides a table of values and labels, for example for a bound Select List element.
 * The data can come from a database query, XML data or a data service.
 *
 */
public class LookupTable extends BaseBuilderAPI
{
  //{{  Built-in Builder methods - Do Not Edit Between //{{ and //}}

  public String getName(){return builderInputs.getString(BuilderStaticValues.Name,null);}
  public void setName(String value){setStringInput(BuilderStaticValues.Name,value);}

  public String getDataType(){return builderInputs.getString(BuilderStaticValues.DataType,null);}
  public void setDataType(String value){setStringInput(BuilderStaticValues.DataType,value);}

  public String getSqlDataSource(){return builderInputs.getString(BuilderStaticValues.SqlDataSource,null);}
  public void setSqlDataSource(String value){setStringInput(BuilderStaticValues.SqlDataSource,value);}

  public String getSqlStatement(){return builderInputs.getString(BuilderStaticValues.SqlStatement,null);}
  public void setSqlStatement(String value){setStringInput(BuilderStaticValues.SqlStatement,value);}

  public String getXmlData(){return builderInputs.getString(BuilderStaticValues.XmlData,null);}
  public void setXmlData(String value){setStringInput(BuilderStaticValues.XmlData,value);}

  public String getNewXmlData(){return builderInputs.getString(BuilderStaticValues.NewXmlData,null);}
  public void setNewXmlData(String value){setStringInput(BuilderStaticValues.NewXmlData,value);}

  public String getDataServiceData(){return builderInputs.getString(BuilderStaticValues.DataServiceData,null);}
  public void setDataServiceData(String value){setStringInput(BuilderStaticValues.DataServiceData,value);}

  public String getVariableType(){return builderInputs.getString(BuilderStaticValues.VariableType,null);}
  public void setVariableType(String value){setStringInput(BuilderStaticValues.VariableType,value);}

  public String getValueSet(){return builderInputs.getString(BuilderStaticValues.ValueSet,null);}
  public void setValueSet(String value){setStringInput(BuilderStaticValues.ValueSet,value);}

  public String getValueElementName(){return builderInputs.getString(BuilderStaticValues.ValueElementName,null);}
  public void setValueElementName(String value){setStringInput(BuilderStaticValues.ValueElementName,value);}

  public String getLabelElementName(){return builderInputs.getString(BuilderStaticValues.LabelElementName,null);}
  public void setLabelElementName(String value){setStringInput(BuilderStaticValues.LabelElementName,value);}

  public String getDataServiceValueElementName(){return builderInputs.getString(BuilderStaticValues.DataServiceValueElementName,null);}
  public void setDataServiceValueElementName(String value){setStringInput(BuilderStaticValues.DataServiceValueElementName,value);}

  public String getDataServiceLabelElementName(){return builderInputs.getString(BuilderStaticValues.DataServiceLabelElementName,null);}
  public void setDataServiceLabelElementName(String value){setStringInput(BuilderStaticValues.DataServiceLabelElementName,value);}

  public String getConcurrency(){return builderInputs.getString(BuilderStaticValues.Concurrency,null);}
  public void setConcurrency(String value){setStringInput(BuilderStaticValues.Concurrency,value);}

  public String getScrollType(){return builderInputs.getString(BuilderStaticValues.ScrollType,null);}
  public void setScrollType(String value){setStringInput(BuilderStaticValues.ScrollType,value);}

  public String getRefreshInterval(){return builderInputs.getString(BuilderStaticValues.RefreshInterval,null);}
  public void setRefreshInterval(String value){setStringInput(BuilderStaticValues.RefreshInterval,value);}

  public String getGetDataFrom(){return builderInputs.getString(BuilderStaticValues.GetDataFrom,null);}
  public void setGetDataFrom(String value){setStringInput(BuilderStaticValues.GetDataFrom,value);}

  public boolean getAddBlankSelection(){return builderInputs.getBoolean(BuilderStaticValues.AddBlankSelection,false);}
  public void setAddBlankSelection(boolean value){setBooleanInput(BuilderStaticValues.AddBlankSelection,value);}

  public IXml getAdditionalLabelsValues(){return builderInputs.getXml(BuilderStaticValues.AdditionalLabelsValues,null);}
  public void setAdditionalLabelsValues(IXml value){setXmlInput(BuilderStaticValues.AdditionalLabelsValues,value);}

  public String getAdditionalXmlData(){return builderInputs.getString(BuilderStaticValues.AdditionalXmlData,null);}
  public void setAdditionalXmlData(String value){setStringInput(BuilderStaticValues.AdditionalXmlData,value);}

  public String getTablePosition(){return builderInputs.getString(BuilderStaticValues.TablePosition,null);}
  public void setTablePosition(String value){setStringInput(BuilderStaticValues.TablePosition,value);}

  public String getParentElementName(){return builderInputs.getString(BuilderStaticValues.ParentElementName,null);}
  public void setParentElementName(String value){setStringInput(BuilderStaticValues.ParentElementName,value);}

  public String getLabelValueFilterMode(){return builderInputs.getString(BuilderStaticValues.LabelValueFilterMode,null);}
  public void setLabelValueFilterMode(String value){setStringInput(BuilderStaticValues.LabelValueFilterMode,value);}

  public interface BuilderStaticValues
  {
        static final String BuilderDefId = "com.valvatia.builders.webapp.LookupTableBuilder";
        
        static final String Name = "Name";
        static final String DataType = "DataType";
        static final String DTVAL_DatabaseQuery = "DatabaseQuery";
        static final String DTVAL_XmlData = "XmlData";
        static final String DTVAL_NewXmlData = "NewXmlData";
        static final String DTVAL_DataServiceData = "DataServiceData";
        static final String FetchDataSourceNames = "FetchDataSourceNames";
        static final String SqlDataSource = "SqlDataSource";
        static final String CatalogPattern = "CatalogPattern";
        static final String SchemaPattern = "SchemaPattern";
        static final String EntityPattern = "EntityPattern";
        static final String FetchEntityNames = "FetchEntityNames";
        static final String EntityName = "EntityName";
        static final String ValueColumn = "ValueColumn";
        static final String LabelColumn = "LabelColumn";
        static final String GenerateSampleSql = "GenerateSampleSql";
        static final String SampleSql = "SampleSql";
        static final String ApplySampleSql = "ApplySampleSql";
        static final String ExplorerSuggestion = "ExplorerSuggestion";
        static final String SqlStatement = "SqlStatement";
        static final String XmlData = "XmlData";
        static final String NewXmlData = "NewXmlData";
        static final String DataServiceData = "DataServiceData";
        static final String VariableType = "VariableType";
        static final String VTVAL_ValueTagLabelTag = "ValueTagLabelTag";
        static final String VTVAL_ResourceBundle = "ResourceBundle";
        static final String ValueSet = "ValueSet";
        static final String ValueElementName = "ValueElementName";
        static final String LabelElementName = "LabelElementName";
        static final String DataServiceValueElementName = "DataServiceValueElementName";
        static final String DataServiceLabelElementName = "DataServiceLabelElementName";
        static final String Concurrency = "Concurrency";
        static final String ConcurrencyVAL_ReadOnly = "ReadOnly";
        static final String ConcurrencyVAL_Updatable = "Updatable";
        static final String ScrollType = "ScrollType";
        static final String STVAL_Forward = "Forward";
        static final String STVAL_Insensitive = "Insensitive";
        static final String STVAL_Sensitive = "Sensitive";
        static final String RefreshInterval = "RefreshInterval";
        static final String GetDataFrom = "GetDataFrom";
        static final String GDFVAL_BuilderInput = "BuilderInput";
        static final String GDFVAL_XmlData = "XmlData";
        static final String AddBlankSelection = "AddBlankSelection";
        static final String AdditionalLabelsValues = "AdditionalLabelsValues";
        static final String ALVVAL_Value = "Value";
        static final String ALVVAL_Label = "Label";
        static final String ALVVAL_CollisionResolution = "CollisionResolution";
        static final String ALVVAL_CollisionResolution_UseOriginalValue = "UseOriginalValue";
        static final String ALVVAL_CollisionResolution_UseThisValue = "UseThisValue";
        static final String AdditionalXmlData = "AdditionalXmlData";
        static final String TablePosition = "TablePosition";
        static final String TPVAL_InFront = "InFront";
        static final String TPVAL_InBack = "InBack";
        static final String ParentElementName = "ParentElementName";
        static final String SqlDataSourceValues = "SqlDataSourceValues";
        static final String NameLabels = "NameLabels";
        static final String NameValues = "NameValues";
        static final String ValueColumnValues = "ValueColumnValues";
        static final String LabelColumnValues = "LabelColumnValues";
        static final String LabelValueFilterMode = "LabelValueFilterMode";
        static final String LVFMVAL_None = "None";
        static final String LVFMVAL_LabelValue = "LabelValue";        
  }

  public LookupTable(BuilderCall parent, GenContext genCtx) 
  {
    super(parent, genCtx,BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[]{});
  }

  //}} End of built-in Builder methods//}}

   //{{ User generated methods - Edits Allowed between //{{ and //}}


  public void initializeBuilderInputs()
  {
  	
    setDataType(BuilderStaticValues.DTVAL_NewXmlData);
    
    setNewXmlData(
    		"<top>" +
  			"<item><Value>value1</Value>" + "\n" + "<Label>label1</Label>" + "\n" + "</item>" + "\n" +
			"<item><Value>value2</Value>" + "\n" + "<Label>label2</Label>" + "\n" + "</item>" + "\n" +
			"</top>" + "\n"
  	);
    
    setVariableType(BuilderStaticValues.VTVAL_ValueTagLabelTag);
    
    setValueElementName("Value");
    
    setLabelElementName("Label");
    
    setDataServiceValueElementName("Value");
    
    setDataServiceLabelElementName("Label");
    
    setGetDataFrom(BuilderStaticValues.GDFVAL_BuilderInput);
    
    setTablePosition(BuilderStaticValues.TPVAL_InFront);
    
    setLabelValueFilterMode(BuilderStaticValues.LVFMVAL_LabelValue); 
    
  }

  //}} End of user generated methods //}}
}
