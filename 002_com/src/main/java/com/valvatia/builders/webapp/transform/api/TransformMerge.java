package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 *
 * Builder to define an operation which merges data from a second data source into the current data source.
 */

public class TransformMerge extends BaseBuilderAPI
{
    /**
     * Input names and allowed values for the merge builder. The accessors use these names as keys
     * into builderInputs.
     */
    public interface BuilderStaticValues
    {
        /**
         * Passed to the BaseBuilderAPI constructor as this builder's definition id.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformMergeBuilder";

        // inputs
        String Name = "Name";

        /**
         * Takes one of the TMVAL_ values. Results is the default.
         */
        String TransformMode = "TransformMode";     // list of how this builder is used
        String TMVAL_Results = "Results";           // in a live web application, transform runs to produce results
        String TMVAL_Inputs = "Inputs";				// in a live web application, transform runs to produce inputs to a webapp operation
        String TMVAL_Reference = "Reference";       // this transform builder is used to provide a reference data source within the set of inputs
                                                        // to another Transform operation

        String TargetOperation = "TargetOperation"; // type ref, the target operation which this transform builder should apply to 
                                                        //     the operation must be a member of the current transform chain; to obtain the 
                                                        //     list of transform build to pick from, refer to the "TransformChain" property.
        String TransformChain = "TransformChain";   // static, not a real input property 

        String SourceData = "SourceData";           // source data to transform; several types are accepted:
                                                    // * as a daisy result (by output id)
                                                    // * as a transform actions result (by output id or operation id)
                                                    // * as raw xml data
		String PreserveSource = "PreserveSource";
		// If true, then the filtered data set (from this input data source) becomes part of the input data set to the operation which triggered this action; 
		//     otherwise, the filtered data is used for the "source document" to be filtered.
        String SourceSchema = "SourceSchema";
        /**
         * Takes one of the MDTVAL_ values. The default is Reference, which goes with MergeData
         * rather than MergeDataServiceOperation.
         */
        String MergeDataType = "MergeDataType";         // how the merge data is obtained: from a data service operation or as a reference
        String MDTVAL_DataService = "DataService";
        String MDTVAL_Reference = "Reference";
        /**
         * Used when MergeDataType is DataService. It stays null by default.
         */
        String MergeDataServiceOperation = "MergeDataServiceOperation";     // the data service operation supplying the merge data
        /**
         * Used when MergeDataType is Reference. It stays null until set, even though Reference is
         * the default type.
         */
        String MergeData = "MergeData";              // the merge data when obtained as a reference
        String MergeSchema = "MergeSchema";               // separate schema specification for the merge data

        String SourceElement = "SourceElement";     // the name of the data element in the source data whose values are to be populated from a merge data element

        String MergeElement = "MergeElement";       // Same general meaning as "SourceElement" except that this value is the name of the element in the MergeData
        /**
         * Takes one of the JTVAL_ values. LeftOuter is the default.
         */
        String JoinType = "JoinType";
        String JTVAL_LeftOuter = "LeftOuter";   // every element of the source element with the specified name in the source document is output; that is, the source schema structure conforms to the structure of the source document;
        // elements from the merge document are only included if the selected merge elements have the same data as some source element 
        String JTVAL_Inner = "Inner";           // only those source document elements with the same name have merge elements with the same data values are included in the merged data result; this option uses "MatchMode"

        /**
         * Takes one of the JOVAL_ values. SingleValue is the default.
         */
        String JoinOn = "JoinOn";
        String JOVAL_SingleValue = "SingleValue";
        String JOVAL_MultipleValues = "MultipleValues";
        String JOVAL_Advanced = "Advanced";

        /**
         * A plain string input with no default, so it reads null until set.
         */
        String SourceJoinElement = "SourceJoinElement"; // once source elements of the specified name have been found, this option determines which data in that element is used for joining or matching
        String MergeJoinElement = "MergeJoinElement";   // once merge data elements are found which match the merge element name, this option determines which data in that element is used to join or match

        /**
         * Takes one of the MMVAL_ values. Any is the default.
         */
        String MatchMode = "MatchMode"; //  defines the join mode to use:
        String MMVAL_Any = "Any";       // To use advanced matching, set the JoinSpec to specify each of the pairs of element values to be compared
        String MMVAL_All = "All";       //        and set the joinOperator to Any or All to use advanced matching

        /**
         * Stored as XML. The default is an empty "<top />" root, meaning no key pairs.
         */
        String JoinSpec = "JoinSpec";

        // This input uses the following xml entries for each pair of element values to be compared:
        //    SourceKey, MergeKey, SourceKeyMethod, MergeKeyMethod
        String JSVAL_SourceKey = "SourceKey";
        /**
         * Each JoinSpec entry pairs a SourceKey with a MergeKey. The method entries below go with
         * those keys.
         */
        String JSVAL_MergeKey = "MergeKey";

        String JSVAL_SourceKeyMethod = "SourceKeyMethod";
        String JSVAL_MergeKeyMethod = "MergeKeyMethod";

        /**
         * Takes one of the MMHVAL_ values. Duplicate is the default.
         */
        String MultipleMatchHandling = "MultipleMatchHandling";     //  defines the action to take when merging occurs on the first matching value
        String MMHVAL_Duplicate = "Duplicate";						//  each row of the join data which matches the first element in the mergedata set will be merged into a copy of the PRIMARY document row
        String MMHVAL_Group = "Group";								//  all elements of the join data matching the first element of the merge data will be copied as children of the first matching data row

        /**
         * Takes one of the MAVAL_ values. CopyElement is the default.
         */
        String MergeAction = "MergeAction";

        String MAVAL_CopyElement = "CopyElement";
        String MAVAL_CopyChildren = "CopyChildren";
        String MAVAL_CustomMerge = "CustomMerge";

        /**
         * Stored as XML and defaults to an empty "<top />" root. The MergeActionsVAL_ names are
         * entry names inside it.
         */
        String MergeActions = "MergeActions";

        String MergeActionsVAL_InsertionLocation = "InsertionLocation";
       // A data location whose name is found in the source document element
        String MergeActionsVAL_AdditionalPath = "AdditionalPath"; 
		// An optional path into the source document from the insertion location to the particular parent element to add the merge data 
		//      If not present, the incoming merge data is added below the insertion element
        String MergeActionsVAL_ElementToInsert = "ElementToInsert"; 
		// A location to be found in the merge document which represents the merge data element to be added; this element 
        //      will not be added to the insertion element; instead, the children of this element will be added to the insertion element. 
		//      If not present, the root element of the merge data set may be used.
        String MergeActionsVAL_Overwrite = "Overwrite";
		// Whether existing target data may be replaced with the merge data

		// Controls whether, and from where, a schema should be obtained for the data
		// produced by this transform. The available options are:
		//    * Generate - the result schema is built by analyzing the result data
		//    * UseExisting - the result schema is taken from the existing schema for the source data
		//    * None - there is no schema for this operation
        String ResultSchemaMode = "ResultSchemaMode";
		/**
		 * Takes one of the RSMVAL_ values. Generate is the default.
		 */
		String RSMVAL_Generate = "Generate"; // rsm means "Result Schema Mode" 
		String RSMVAL_UseExisting = "UseExisting"; 
		String RSMVAL_None = "None";

        /**
         * Stored as a string and never defaulted, so it reads null until set.
         */
        String ResultSchema = "ResultSchema";		// result, as an XML schema resource id
		/**
		 * initializeBuilderInputs sets true, while the getter falls back to false when unset.
		 */
		String FitToSchema = "FitToSchema";			// when true, only path elements found in the original schema are included in the filtered result;
		// when false, the returned schema (or the schema generated from the input data) is preserved

        String ResultSchemaPreview = "ResultSchemaPreview";

        /**
         * No getter or setter in this class reads or writes this input.
         */
        String GenerateLJO = "GenerateLJO";             // generate a java object external to this class's java source to contain the generated code
        String ClassName = "ClassName";                 // specify the name of the external java class
    }

    /** Getter for property Name */
    public String getName()
    {
            return builderInputs.getString(BuilderStaticValues.Name, null);
        }
 
    /** Setter for property Name */
    public void setName(String propValue)
    {
            this.setStringInput(BuilderStaticValues.Name, propValue);
        }
 
    /** Getter for property TransformMode */
    public String getTransformMode()
    {
            return builderInputs.getString(BuilderStaticValues.TransformMode, null);
        }
 
    /** Setter for property TransformMode */
    public void setTransformMode(String propValue)
    {
            this.setStringInput(BuilderStaticValues.TransformMode, propValue);
        }
 
    /** Getter for property TargetOperation */
    public String getTargetOperation()
    {
            return builderInputs.getString(BuilderStaticValues.TargetOperation, null);
        }
 
    /** Setter for property TargetOperation */
    public void setTargetOperation(String propValue)
    {
            this.setStringInput(BuilderStaticValues.TargetOperation, propValue);
        }
 
    /** Getter for property SourceData */
    public String getSourceData()
    {
            return builderInputs.getString(BuilderStaticValues.SourceData, null);
        }
 
    /** Setter for property SourceData */
    public void setSourceData(String propValue)
    {
            this.setStringInput(BuilderStaticValues.SourceData, propValue);
        }
 
    /** Getter for property PreserveSource */
    public boolean getPreserveSource()
    {
            // Falls back to false when unset, but initializeBuilderInputs sets true. A read before
            // initialization sees false.
            return builderInputs.getBoolean(BuilderStaticValues.PreserveSource, false);
        }
 
    /** Setter for property PreserveSource */
    public void setPreserveSource(boolean propValue)
    {
            this.setBooleanInput(BuilderStaticValues.PreserveSource, propValue);
        }
 
    /** Getter for property SourceSchema */
    public String getSourceSchema()
    {
            return builderInputs.getString(BuilderStaticValues.SourceSchema, null);
        }
 
    /** Setter for property SourceSchema */
    public void setSourceSchema(String propValue)
    {
            this.setStringInput(BuilderStaticValues.SourceSchema, propValue);
        }
 
    /** Getter for property MergeDataType */
    public String getMergeDataType()
    {
            return builderInputs.getString(BuilderStaticValues.MergeDataType, null);
        }
 
    /** Setter for property MergeDataType */
    public void setMergeDataType(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeDataType, propValue);
        }
 
    /** Getter for property MergeDataServiceOperation */
    public String getMergeDataServiceOperation()
    {
            return builderInputs.getString(BuilderStaticValues.MergeDataServiceOperation, null);
        }
 
    /** Setter for property MergeDataServiceOperation */
    public void setMergeDataServiceOperation(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeDataServiceOperation, propValue);
        }
 
    /** Getter for property MergeData */
    public String getMergeData()
    {
            // Null until set; initialization does not give it a default.
            return builderInputs.getString(BuilderStaticValues.MergeData, null);
        }
 
    /** Setter for property MergeData */
    public void setMergeData(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeData, propValue);
        }
 
    /** Getter for property MergeSchema */
    public String getMergeSchema()
    {
            return builderInputs.getString(BuilderStaticValues.MergeSchema, null);
        }
 
    /** Setter for property MergeSchema */
    public void setMergeSchema(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeSchema, propValue);
        }
 
    /** Getter for property SourceElement */
    public String getSourceElement()
    {
            return builderInputs.getString(BuilderStaticValues.SourceElement, null);
        }
 
    /** Setter for property SourceElement */
    public void setSourceElement(String propValue)
    {
            this.setStringInput(BuilderStaticValues.SourceElement, propValue);
        }
 
    /** Getter for property MergeElement */
    public String getMergeElement()
    {
            return builderInputs.getString(BuilderStaticValues.MergeElement, null);
        }
 
    /** Setter for property MergeElement */
    public void setMergeElement(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeElement, propValue);
        }
 
    /** Getter for property JoinType */
    public String getJoinType()
    {
            return builderInputs.getString(BuilderStaticValues.JoinType, null);
        }
 
    /** Setter for property JoinType */
    public void setJoinType(String propValue)
    {
            this.setStringInput(BuilderStaticValues.JoinType, propValue);
        }
 
    /** Getter for property JoinOn */
    public String getJoinOn()
    {
            return builderInputs.getString(BuilderStaticValues.JoinOn, null);
        }
 
    /** Setter for property JoinOn */
    public void setJoinOn(String propValue)
    {
            this.setStringInput(BuilderStaticValues.JoinOn, propValue);
        }
 
    /** Getter for property SourceJoinElement */
    public String getSourceJoinElement()
    {
            return builderInputs.getString(BuilderStaticValues.SourceJoinElement, null);
        }
 
    /** Setter for property SourceJoinElement */
    public void setSourceJoinElement(String propValue)
    {
            this.setStringInput(BuilderStaticValues.SourceJoinElement, propValue);
        }
 
    /** Getter for property MergeJoinElement */
    public String getMergeJoinElement()
    {
            return builderInputs.getString(BuilderStaticValues.MergeJoinElement, null);
        }
 
    /** Setter for property MergeJoinElement */
    public void setMergeJoinElement(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeJoinElement, propValue);
        }
 
    /** Getter for property MatchMode */
    public String getMatchMode()
    {
            return builderInputs.getString(BuilderStaticValues.MatchMode, null);
        }
 
    /** Setter for property MatchMode */
    public void setMatchMode(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MatchMode, propValue);
        }
 
    /** Getter for property JoinSpec */
    public com.valvatia.util.IXml getJoinSpec()
    {
            // Null when unset or when its default failed to parse.
            return builderInputs.getXml(BuilderStaticValues.JoinSpec, null);
        }
 
    /** Setter for property JoinSpec */
    public void setJoinSpec(com.valvatia.util.IXml propValue)
    {
            this.setXmlInput(BuilderStaticValues.JoinSpec, propValue);
        }
 
    /** Getter for property MultipleMatchHandling */
    public String getMultipleMatchHandling()
    {
            return builderInputs.getString(BuilderStaticValues.MultipleMatchHandling, null);
        }
 
    /** Setter for property MultipleMatchHandling */
    public void setMultipleMatchHandling(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MultipleMatchHandling, propValue);
        }
 
    /** Getter for property MergeAction */
    public String getMergeAction()
    {
            return builderInputs.getString(BuilderStaticValues.MergeAction, null);
        }
 
    /** Setter for property MergeAction */
    public void setMergeAction(String propValue)
    {
            this.setStringInput(BuilderStaticValues.MergeAction, propValue);
        }
 
    /** Getter for property MergeActions */
    public com.valvatia.util.IXml getMergeActions()
    {
            // Null when unset or when its default failed to parse.
            return builderInputs.getXml(BuilderStaticValues.MergeActions, null);
        }
 
    /** Setter for property MergeActions */
    public void setMergeActions(com.valvatia.util.IXml propValue)
    {
            this.setXmlInput(BuilderStaticValues.MergeActions, propValue);
        }
 
    /** Getter for property ResultSchemaMode */
    public String getResultSchemaMode()
    {
            return builderInputs.getString(BuilderStaticValues.ResultSchemaMode, null);
        }
 
    /** Setter for property ResultSchemaMode */
    public void setResultSchemaMode(String propValue)
    {
            this.setStringInput(BuilderStaticValues.ResultSchemaMode, propValue);
        }
 
    /** Getter for property ResultSchema */
    public String getResultSchema()
    {
            return builderInputs.getString(BuilderStaticValues.ResultSchema, null);
        }
 
    /** Setter for property ResultSchema */
    public void setResultSchema(String propValue)
    {
            this.setStringInput(BuilderStaticValues.ResultSchema, propValue);
        }
 
    /** Getter for property FitToSchema */
    public boolean getFitToSchema()
    {
            return builderInputs.getBoolean(BuilderStaticValues.FitToSchema, false);
        }
 
    /** Setter for property FitToSchema */
    public void setFitToSchema(boolean propValue)
    {
            this.setBooleanInput(BuilderStaticValues.FitToSchema, propValue);
        }
 
    /** Getter for property ClassName */
    public String getClassName()
    {
            return builderInputs.getString(BuilderStaticValues.ClassName, null);
        }
 
    /** Setter for property ClassName */
    public void setClassName(String propValue)
    {
            this.setStringInput(BuilderStaticValues.ClassName, propValue);
        }

    /** Creates a new instance of TransformMerge */
    public TransformMerge( BuilderCall parent, GenContext gc )
    {
        // The definition id must be handed to the base class before any input is set.
        super( parent, gc, BuilderStaticValues.BuilderDefId);

        // No input is listed as required by name.
        setRequiredInputNames( new String[] { } );
    }

    /** This method initializes the default values for each of the builder inputs. */
    public void initializeBuilderInputs()
    {
        // Only the inputs set in this method get defaults. Every other string input reads null
        // until set.
        setTransformMode( BuilderStaticValues.TMVAL_Results );

        // Overrides the getter's false fallback.
        setPreserveSource(true);
        setMergeDataType(BuilderStaticValues.MDTVAL_Reference);
        setJoinType(BuilderStaticValues.JTVAL_LeftOuter);
        setJoinOn(BuilderStaticValues.JOVAL_SingleValue);
        setMatchMode(BuilderStaticValues.MMVAL_Any);
		// Each XML default has its own try, so a parse failure here prints the stack trace and
		// leaves only JoinSpec unset. The remaining defaults are still applied.
		try { setJoinSpec(com.valvatia.util.XmlUtil.parseXml("<top />")); } catch (java.io.IOException e) { e.printStackTrace(); }
        setMultipleMatchHandling(BuilderStaticValues.MMHVAL_Duplicate);
        setMergeAction(BuilderStaticValues.MAVAL_CopyElement);
		// A failure here leaves only MergeActions unset. ResultSchemaMode and FitToSchema are
		// still set afterward.
		try { setMergeActions(com.valvatia.util.XmlUtil.parseXml("<top />")); } catch (java.io.IOException e) { e.printStackTrace(); }
		setResultSchemaMode(BuilderStaticValues.RSMVAL_Generate);
		// Overrides the getter's false fallback.
		setFitToSchema(true);
    }

}
