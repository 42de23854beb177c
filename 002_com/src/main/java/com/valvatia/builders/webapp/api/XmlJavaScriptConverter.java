package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
This class is used to programatically add XmlJavaScriptConverter Builder calls to a WebApp.
 */
public class XmlJavaScriptConverter extends BaseBuilderAPI
{
   /**
    * This class defines the built-in input names and values for this XmlJavaScriptConverter builder.
    * 
    */
   public interface BuilderStaticValues
   {
	   /*
		* This is the BuilderDefinition id for the (our-instance) of this builder.
		*/
		String BuilderDefId = "com.valvatia.builders.webapp.XmlJavaScriptConverterBuilder";

		/**
		 * Specifies the name of the Xml variable who's contents will be converted to JavaScript.
		 * 
		 */
		String Name = "Name";

		/**
		 * Data to render as js.
		 * 
		 */
		String Data = "Data";

		/**
		 * Callback method to wrap the output js in.
		 * 
		 */
		String Callback = "Callback";

		/**
		 * If checked, a decoding function will be added that will execute on page load and will
		 * replace the data element referenced by the substitution marker with the Evaluated data.
		 * 
		 */
		String PreventDirectEvaluation = "PreventDirectEvaluation";

		/**
		 * Specifies what conversion style to use.
		 * 
		 */
		String ConversionType = "ConversionType";

		/**
		 * These are the ConversionType values. initializeBuilderInputs picks CTVAL_auto.
		 */
		String CTVAL_auto = "auto";

		String CTVAL_manual = "manual";

		/**
		 * If checked, attributes will be marked with name/value pairs. If unchecked, only the value
		 * will be rendered
		 * 
		 */
		String MarkAttributes = "MarkAttributes";

		/**
		 * Name of the node that will be used to specify the string contents of an element.
		 * 
		 */
		String TextNodeProperty = "TextNodeProperty";

		/**
		 * These are candidate TextNodeProperty names for the property that holds an element's
		 * text. The default is TNPVAL_text.
		 */
		String TNPVAL_content = "content";

		String TNPVAL_text = "#text";

		String TNPVAL_$ = "$";

		/**
		 * If checked, no servers will be done. All JavaScript returned will be string values
		 * 
		 */
		String WriteDirectly = "WriteDirectly";

		/**
		 * The Content Type to have returned and parsed as
		 * 
		 */
		String ContentType = "ContentType";

		/**
		 * These are the ContentType values. The default is ContentTypeVAL_applicationjavascript.
		 */
		String ContentTypeVAL_applicationjavascript = "application/javascript";

		String ContentTypeVAL_textjson = "text/json";

   }

   /**
    * The builder id passed to the base class must equal BuilderStaticValues.BuilderDefId. No input
    * is required.
    */
   public XmlJavaScriptConverter(BuilderCall parent, GenContext gc)
   {
    super(parent, gc, "com.valvatia.builders.webapp.XmlJavaScriptConverterBuilder");
    setRequiredInputNames(new String[]{});
   }


    /**
     * Specifies the name of the Xml variable who's contents will be converted to JavaScript.
     * 
     * @return String the Name input argument value for this builder
     */
	public String getName()
	{
		return (builderInputs.getString("Name", null));
	}

    /**
     * Specifies the name of the Xml variable who's contents will be converted to JavaScript.
     * 
     * @param value the value with which to set the Name input argument value for this builder call
     */
	public void setName(String value)
	{
		setStringInput( "Name", value);
	}

    /**
     * Data to render as js.
     * 
     * @return String the Data input argument value for this builder
     */
	public String getData()
	{
		return (builderInputs.getString("Data", null));
	}

    /**
     * Data to render as js.
     * 
     * @param value the value with which to set the Data input argument value for this builder call
     */
	public void setData(String value)
	{
		setStringInput( "Data", value);
	}

    /**
     * Callback method to wrap the output js in.
     * 
     * @return String the Callback input argument value for this builder
     */
	public String getCallback()
	{
		return (builderInputs.getString("Callback", null));
	}

    /**
     * Callback method to wrap the output js in.
     * 
     * @param value the value with which to set the Callback input argument value for this builder call
     */
	public void setCallback(String value)
	{
		setStringInput( "Callback", value);
	}

    /**
     * If checked, a decoding function will be added that will execute on page load and will
     * replace the data element referenced by the substitution marker with the Evaluated data.
     * 
     * @return boolean the PreventDirectEvaluation input argument value for this builder
     */
	public boolean getPreventDirectEvaluation()
	{
		// Returns false when the input is absent, which matches the default set in
		// initializeBuilderInputs.
		return (builderInputs.getBoolean("PreventDirectEvaluation", false));
	}

    /**
     * If checked, a decoding function will be added that will execute on page load and will
     * replace the data element referenced by the substitution marker with the Evaluated data.
     * 
     * @param value the value with which to set the PreventDirectEvaluation input argument value for this builder call
     */
	public void setPreventDirectEvaluation(boolean value)
	{
		setBooleanInput( "PreventDirectEvaluation", value);
	}

    /**
     * Specifies what conversion style to use.
     * 
     * @return String the ConversionType input argument value for this builder
     */
	public String getConversionType()
	{
		return (builderInputs.getString("ConversionType", null));
	}

    /**
     * Specifies what conversion style to use.
     * 
     * @param value the value with which to set the ConversionType input argument value for this builder call
     */
	public void setConversionType(String value)
	{
		setStringInput( "ConversionType", value);
	}

    /**
     * If checked, attributes will be marked with name/value pairs. If unchecked, only the value
     * will be rendered
     * 
     * @return boolean the MarkAttributes input argument value for this builder
     */
	public boolean getMarkAttributes()
	{
		// Returns false when the input is absent, although initializeBuilderInputs sets true. A
		// call whose inputs were never initialized therefore reads as unchecked.
		return (builderInputs.getBoolean("MarkAttributes", false));
	}

    /**
     * If checked, attributes will be marked with name/value pairs. If unchecked, only the value
     * will be rendered
     * 
     * @param value the value with which to set the MarkAttributes input argument value for this builder call
     */
	public void setMarkAttributes(boolean value)
	{
		setBooleanInput( "MarkAttributes", value);
	}

    /**
     * Name of the node that will be used to specify the string contents of an element.
     * 
     * @return String the TextNodeProperty input argument value for this builder
     */
	public String getTextNodeProperty()
	{
		// Returns null when unset. The "#text" default applies only after initializeBuilderInputs
		// has run.
		return (builderInputs.getString("TextNodeProperty", null));
	}

    /**
     * Name of the node that will be used to specify the string contents of an element.
     * 
     * @param value the value with which to set the TextNodeProperty input argument value for this builder call
     */
	public void setTextNodeProperty(String value)
	{
		setStringInput( "TextNodeProperty", value);
	}

    /**
     * If checked, no servers will be done. All JavaScript returned will be string values
     * 
     * @return boolean the WriteDirectly input argument value for this builder
     */
	public boolean getWriteDirectly()
	{
		// Returns false when the input is absent, which matches the initialized default.
		return (builderInputs.getBoolean("WriteDirectly", false));
	}

    /**
     * If checked, no servers will be done. All JavaScript returned will be string values
     * 
     * @param value the value with which to set the WriteDirectly input argument value for this builder call
     */
	public void setWriteDirectly(boolean value)
	{
		setBooleanInput( "WriteDirectly", value);
	}

    /**
     * The Content Type to have returned and parsed as
     * 
     * @return String the ContentType input argument value for this builder
     */
	public String getContentType()
	{
		return (builderInputs.getString("ContentType", null));
	}

    /**
     * The Content Type to have returned and parsed as
     * 
     * @param value the value with which to set the ContentType input argument value for this builder call
     */
	public void setContentType(String value)
	{
		setStringInput( "ContentType", value);
	}


    /**
     * Sets up any built-in input values that must be set for this builder (e.g.: default values for ConversionType, ContentType, etc.)
     */
    @Override
    public void initializeBuilderInputs() 
    {
		// These defaults are written as literal strings equal to CTVAL_auto, TNPVAL_text and
		// ContentTypeVAL_applicationjavascript. Editing those constants leaves these defaults
		// unchanged. Name, Data and Callback are left unset, so their getters return null.
		setPreventDirectEvaluation(false);
		setConversionType("auto");
		setMarkAttributes(true);
		setTextNodeProperty("#text");
		setWriteDirectly(false);
		setContentType("application/javascript");
    }
}
