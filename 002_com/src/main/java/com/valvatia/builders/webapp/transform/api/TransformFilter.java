package com.valvatia.builders.webapp.transform.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 *
 * This api is for the transform filter builder.  Transform Filter is a builder designed to filter
 * (either by retaining or removing) a data collection or element from a data collection.
 *
 */

public class TransformFilter extends BaseBuilderAPI
{
    /**
     * Input names and their allowed string values for the filter builder. Every getter and setter
     * below reads and writes builderInputs under these names, so changing a name's value changes
     * where both of them look.
     */
    public interface BuilderStaticValues
    {
        /**
         * Passed to the BaseBuilderAPI constructor to tie this API object to its builder
         * definition.
         */
        String BuilderDefId = "com.valvatia.builders.webapp.transform.TransformFilterBuilder";

        // inputs
        String Name = "Name";

        /**
         * Takes one of the TMVAL_ values below. initializeBuilderInputs picks Results.
         */
        String TransformMode = "TransformMode";     // list of how this builder is used
        String TMVAL_Results = "Results";           // in a live web application, transform runs to produce results
        String TMVAL_Inputs = "Inputs";				// in a live web application, transform runs to produce inputs to a webapp operation
        String TMVAL_Reference = "Reference";       // this transform builder is used to provide a reference data source within the set of inputs
                                                        // to another Transform operation

        String TargetOperation = "TargetOperation"; // type ref, the target operation which this transform builder should apply to
                                                        // the operation must be a member of the current transform chain; to obtain the list of
                                                        // transform build to pick from, refer to the "TransformChain" property.

        String TransformChain = "TransformChain";   // static, not a real input property

        /**
         * No typed accessor distinguishes the accepted forms here; the value is stored and
         * returned as a plain string.
         */
        String SourceData = "SourceData";           // source data to transform; several types are accepted:
                                                    // * as a daisy result (by output id)
                                                    // * as a transform actions result (by output id or operation id)
                                                    // * as raw xml data

        String PreserveSource = "PreserveSource";   // if true, this operation acts as a processor on the source type data. If false, it process the final
                                                        // working document.
		String SourceSchema = "SourceSchema";		// the schema for the source data. If "SourceData" is a function result, this schema will come from the
														// result; but if the source is a transform result, then it is necessary to specify a schema for the input
														// to this transform filter.
		String SourceElement = "SourceElement";
		/**
		 * The getter falls back to false when unset, and initializeBuilderInputs also sets false,
		 * so both paths agree.
		 */
		String RemoveEmptyParentElements = "RemoveEmptyParentElements"; // controls whether, when no children remain or are retained, the initial and final tags for
                                                            // an element should be included or omitted
        String FilterBehavior = "FilterBehavior";   // defines whether, when a path match occurs, the match is to be retained or removed
        /**
         * Values for FilterBehavior. Retain is the default set in initializeBuilderInputs.
         */
        String FBVAL_Retain = "Retain";
        String FBVAL_Remove = "Remove";

        /**
         * Takes one of the FSVAL_ values below. BuilderUI is the default, which pairs with
         * FilterConditions and MatchMode.
         */
        String FilterSpecification = "FilterSpecification";     // method for specifing the filter match conditions
        String FSVAL_BuilderUI = "BuilderUI";				// specify the filter using the filter build ui
        String FSVAL_InlineMethod = "InlineMethod";			// specify the java code for the filter match using inline editor
        String FSVAL_CustomMethod = "CustomMethod";			// get the java code for the filter match from a filter class

        // which conditions must be met in order for the inputs to be successfully validated
        String MatchMode = "MatchMode";
        /**
         * Values for MatchMode. Any is the default set in initializeBuilderInputs.
         */
        String MMVAL_Any = "Any";
        String MMVAL_All = "All";
        /**
         * Stored as XML, not as a string. The default is an empty "<top />" root, so a new builder
         * starts with no conditions.
         */
        String FilterConditions = "FilterConditions";   //  This input uses following xml entries...
        // <Element>designates element for comparison</Element>
        // <Operator>designates comparison operator</Operator>
        // <Operand>designates value for comparison</Operand>
        // <CompareType>designates comparison type: CaseSensitive or CaseInsensitive or Numbers or Date</CompareType>
        String FCVAL_Element = "Element";
        String FCVAL_Operator = "Operator";
        String FCVAL_Operand = "Operand";
        String FCVAL_CompareType = "CompareType";
		/**
		 * Entry name inside a condition, kept apart from the CompareType values below; it is not
		 * itself a compare type.
		 */
		String FCVAL_DateFormat = "DateFormat";
        /**
         * Values for the Operator entry of each condition; the match is on the exact string.
         */
        String FCVAL_Operator_equals = "equals";
        String FCVAL_Operator_greaterThan = "greaterThan";
        String FCVAL_Operator_lessThan = "lessThan";
		String FCVAL_Operator_greaterThanOrEqualTo = "greaterThanOrEqualTo";
		String FCVAL_Operator_lessThanOrEqualTo = "lessThanOrEqualTo";
		String FCVAL_Operator_notEqual = "notEqual";
		String FCVAL_Operator_contains = "contains";
		String FCVAL_Operator_startsWith = "startsWith";
		String FCVAL_Operator_endsWith = "endsWith";
		String FCVAL_Operator_matchesRegEx = "matchesRegEx";

        /**
         * Values for the CompareType entry of each condition.
         */
        String FCVAL_CompareType_CaseSensitive = "CaseSensitive";
        String FCVAL_CompareType_CaseInsensitive = "CaseInsensitive";
        String FCVAL_CompareType_Numbers = "Numbers";
        String FCVAL_CompareType_Date = "Date";

        String FilterMethod = "FilterMethod";
        String FilterMethodBody = "FilterMethodBody";

        /**
         * No getter or setter in this class reads or writes this input.
         */
        String GenerateLJO = "GenerateLJO";             // generate a java object external to this class's java source to contain the generated filter matching method
        String ClassName = "ClassName";                 // specify the name of the external java class
    }

    /**
* Getter for property Name
*/
public String getName()
    {
        // Returns null, not an empty string, when Name was never set.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }
    /**
     * Setter for property Name
     */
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
            // Falls back to false when unset, while initializeBuilderInputs sets true. Code that
            // reads this before the defaults are applied sees false.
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
	/** Getter for property RemoveEmptyParentElements */
	public boolean getRemoveEmptyParentElements()
	{
            return builderInputs.getBoolean(BuilderStaticValues.RemoveEmptyParentElements, false);
        }

	/** Setter for property RemoveEmptyParentElements */
	public void setRemoveEmptyParentElements(boolean propValue)
	{
            this.setBooleanInput(BuilderStaticValues.RemoveEmptyParentElements, propValue);
        }

    /** Getter for property FilterBehavior */
    public String getFilterBehavior()
    {
            return builderInputs.getString(BuilderStaticValues.FilterBehavior, null);
        }

    /** Setter for property FilterBehavior */
    public void setFilterBehavior(String propValue)
    {
            this.setStringInput(BuilderStaticValues.FilterBehavior, propValue);
        }

    /** Getter for property FilterSpecification */
    public String getFilterSpecification()
    {
            // Null until initializeBuilderInputs sets BuilderUI, so callers must handle an unset
            // mode.
            return builderInputs.getString(BuilderStaticValues.FilterSpecification, null);
        }

    /** Setter for property FilterSpecification */
    public void setFilterSpecification(String propValue)
    {
            this.setStringInput(BuilderStaticValues.FilterSpecification, propValue);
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

    /** Getter for property FilterConditions */
    public com.valvatia.util.IXml getFilterConditions()
    {
            // Null when unset, and also when the default "<top />" failed to parse during
            // initialization.
            return builderInputs.getXml(BuilderStaticValues.FilterConditions, null);
        }

    /** Setter for property FilterConditions */
    public void setFilterConditions(com.valvatia.util.IXml propValue)
    {
            this.setXmlInput(BuilderStaticValues.FilterConditions, propValue);        
    }

    /** Getter for property FilterMethod */
    public String getFilterMethod()
    {
            return builderInputs.getString(BuilderStaticValues.FilterMethod, null);
        }
 
    /** Setter for property FilterMethod */
    public void setFilterMethod(String propValue)
    {
            this.setStringInput(BuilderStaticValues.FilterMethod, propValue);
        }
 
    /** Getter for property FilterMethodBody */
    public String getFilterMethodBody()
    {
            // Holds method source text as a string. The default set at initialization is only a
            // placeholder.
            return builderInputs.getString(BuilderStaticValues.FilterMethodBody, null);
        }
 
    /** Setter for property FilterMethodBody */
    public void setFilterMethodBody(String propValue)
    {
            this.setStringInput(BuilderStaticValues.FilterMethodBody, propValue);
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

        /** Creates a new instance of TransformFilter */
    public TransformFilter(BuilderCall parent, GenContext gc)
    {
        // The definition id must be handed to the base class before any input is set.
        super(parent, gc, BuilderStaticValues.BuilderDefId);

        // An empty array, so no input is listed as required by name.
        setRequiredInputNames(new String [] {});
    }

    /** This method initializes the default values for each of the builder inputs. */
    public void initializeBuilderInputs()
    {
        // Defaults exist only after this method runs. Before that, the getters return their
        // fallbacks of null or false.
        setTransformMode(BuilderStaticValues.TMVAL_Results);

        // Overrides the getter's false fallback, so an initialized builder processes the source
        // data by default.
        setPreserveSource(true);
	// Matches the getter's fallback but is set explicitly so the input is stored.
	setRemoveEmptyParentElements(false);
        setFilterBehavior(BuilderStaticValues.FBVAL_Retain);
        setFilterSpecification(BuilderStaticValues.FSVAL_BuilderUI);
        setMatchMode(BuilderStaticValues.MMVAL_Any);
		try {
			// Parses to an empty root element, meaning no conditions. On IOException the stack
			// trace is printed and FilterConditions stays unset, and initialization still goes on
			// to set the method body.
			setFilterConditions(com.valvatia.util.XmlUtil.parseXml("<top />"));
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
        // The first line is a Java comment giving the expected signature, matches(WebAppAccess,
        // IXml). The block returns true only when the element text is exactly "foo", compared
        // case-sensitively.
        setFilterMethodBody("// public boolean matches(WebAppAccess webAppAccess, IXml element)\n{\n\treturn element.getText().equals(\"foo\");\n}");
    }

}
