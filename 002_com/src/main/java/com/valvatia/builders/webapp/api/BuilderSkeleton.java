package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.IOException;

/**
 * Builder API for the definition whose id ends in BuilderSkeletonBuilder. That id differs from
 * this class name, so it cannot be derived from the class. The inputs describe a new builder to be
 * generated: its names, category, inputs and which helper classes to create.
 */
public class BuilderSkeleton extends BaseBuilderAPI {

	public boolean getUnitializedFlag() {
		return builderInputs.getBoolean( BuilderStaticValues.UnitializedFlag, false );
	}

	public void setUnitializedFlag(boolean value) {
		setBooleanInput( BuilderStaticValues.UnitializedFlag, value );
	}


	/**
	 * <b>Builder Type</b><br/>
	 * Description: This is only used by the developer who is defining a builder
	 * @return The BuilderType input value
	 */

	public String getBuilderType() {
		return builderInputs.getString( BuilderStaticValues.BuilderType, null );
	}

	/**
	 * <b>Builder Type</b><br/>
	 * Description: This is only used by the developer who is defining a builder
	 * @param value The BuilderType value
	 */

	public void setBuilderType(String value) {
		setStringInput( BuilderStaticValues.BuilderType, value );
	}


	/**
	 * <b>Builder Help Message</b><br/>
	 * Description: This is only used by builder developers
	 * @return The BuilderHelpMessage input value
	 */

	public String getBuilderHelpMessage() {
		return builderInputs.getString( BuilderStaticValues.BuilderHelpMessage, null );
	}

	/**
	 * <b>Builder Help Message</b><br/>
	 * Description: This is only used by builder developers
	 * @param value The BuilderHelpMessage value
	 */

	public void setBuilderHelpMessage(String value) {
		setStringInput( BuilderStaticValues.BuilderHelpMessage, value );
	}


	/**
	 * <b>Builder Name / Model Name</b><br/>
	 * Description: 
	 * @return The ModelName input value
	 */

	public String getModelName() {
		return builderInputs.getString( BuilderStaticValues.ModelName, null );
	}

	/**
	 * <b>Builder Name / Model Name</b><br/>
	 * Description: 
	 * @param value The ModelName value
	 */

	public void setModelName(String value) {
		setStringInput( BuilderStaticValues.ModelName, value );
	}


	/**
	 * <b>Category</b><br/>
	 * Description: In case there is a base builder, you select the category. Builder file path becomes com.valvatia.builders.webapp.<category>.[builderName]
	 * @return The BaseBuilder input value
	 */

	public String getBaseBuilder() {
		return builderInputs.getString( BuilderStaticValues.BaseBuilder, null );
	}

	/**
	 * <b>Category</b><br/>
	 * Description: In case there is a base builder, you select the category. Builder file path becomes com.valvatia.builders.webapp.<category>.[builderName]
	 * @param value The BaseBuilder value
	 */

	public void setBaseBuilder(String value) {
		setStringInput( BuilderStaticValues.BaseBuilder, value );
	}


	/**
	 * <b>Builder File Path</b><br/>
	 * Description: This does the builderDefinitionName from the point of view of a generation class
	 * @return The BuilderID input value
	 */

	public String getBuilderID() {
		return builderInputs.getString( BuilderStaticValues.BuilderID, null );
	}

	/**
	 * <b>Builder File Path</b><br/>
	 * Description: This does the builderDefinitionName from the point of view of a generation class
	 * @param value The BuilderID value
	 */

	public void setBuilderID(String value) {
		setStringInput( BuilderStaticValues.BuilderID, value );
	}


	/**
	 * <b>Builder name</b><br/>
	 * Description: This chooses package locations
	 * @return The Name input value
	 */

	public String getName() {
		return builderInputs.getString( BuilderStaticValues.Name, null );
	}

	/**
	 * <b>Builder name</b><br/>
	 * Description: This chooses package locations
	 * @param value The Name value
	 */

	public void setName(String value) {
		setStringInput( BuilderStaticValues.Name, value );
	}


	/**
	 * <b>Builder Description</b><br/>
	 * Description: This will be placed in the files
	 * @return The Description input value
	 */

	public String getDescription() {
		return builderInputs.getString( BuilderStaticValues.Description, null );
	}

	/**
	 * <b>Builder Description</b><br/>
	 * Description: This will be placed in the files
	 * @param value The Description value
	 */

	public void setDescription(String value) {
		setStringInput( BuilderStaticValues.Description, value );
	}


	/**
	 * <b>Builder Class name</b><br/>
	 * Description: This comes from the user - easier than looking at builder file name and getting just the last part of it
	 * @return The BuilderClassName input value
	 */

	public String getBuilderClassName() {
		return builderInputs.getString( BuilderStaticValues.BuilderClassName, null );
	}

	/**
	 * <b>Builder Class name</b><br/>
	 * Description: This comes from the user - easier than looking at builder file name and getting just the last part of it
	 * @param value The BuilderClassName value
	 */

	public void setBuilderClassName(String value) {
		setStringInput( BuilderStaticValues.BuilderClassName, value );
	}


	/**
	 * <b>Builder Inputs</b><br/>
	 * Description: name - if it == Name, will not create p entry
	 * @return The Inputs input value
	 */

	public IXml getInputs() {
		return builderInputs.getXml( BuilderStaticValues.Inputs, null );
	}

	/**
	 * <b>Builder Inputs</b><br/>
	 * Description: name - if it == Name, will not create p entry
	 * @param value The Inputs value
	 */

	public void setInputs(IXml value) {
		setXmlInput( BuilderStaticValues.Inputs, value );
	}


	/**
	 * <b>Generate Coordinator</b><br/>
	 * Description: Choosing true will create datamembers for all inputs
	 * @return The GenerateCoordinator input value
	 */

	public boolean getGenerateCoordinator() {
		return builderInputs.getBoolean( BuilderStaticValues.GenerateCoordinator, false );
	}

	/**
	 * <b>Generate Coordinator</b><br/>
	 * Description: Choosing true will create datamembers for all inputs
	 * @param value The GenerateCoordinator value
	 */

	public void setGenerateCoordinator(boolean value) {
		setBooleanInput( BuilderStaticValues.GenerateCoordinator, value );
	}


	/**
	 * <b>Coordinator Class name</b><br/>
	 * Description: 
	 * @return The CoordinatorClassName input value
	 */

	public String getCoordinatorClassName() {
		return builderInputs.getString( BuilderStaticValues.CoordinatorClassName, null );
	}

	/**
	 * <b>Coordinator Class name</b><br/>
	 * Description: 
	 * @param value The CoordinatorClassName value
	 */

	public void setCoordinatorClassName(String value) {
		setStringInput( BuilderStaticValues.CoordinatorClassName, value );
	}


	/**
	 * <b>Generate Helper Bean</b><br/>
	 * Description: Creates accessor and mutator methods for all inputs
	 * @return The GenerateHelper input value
	 */

	public boolean getGenerateHelper() {
		return builderInputs.getBoolean( BuilderStaticValues.GenerateHelper, false );
	}

	/**
	 * <b>Generate Helper Bean</b><br/>
	 * Description: Creates accessor and mutator methods for all inputs
	 * @param value The GenerateHelper value
	 */

	public void setGenerateHelper(boolean value) {
		setBooleanInput( BuilderStaticValues.GenerateHelper, value );
	}


	/**
	 * <b>Class Name</b><br/>
	 * Description: 
	 * @return The HelperClassName input value
	 */

	public String getHelperClassName() {
		return builderInputs.getString( BuilderStaticValues.HelperClassName, null );
	}

	/**
	 * <b>Class Name</b><br/>
	 * Description: 
	 * @param value The HelperClassName value
	 */

	public void setHelperClassName(String value) {
		setStringInput( BuilderStaticValues.HelperClassName, value );
	}


	/**
	 * <b>Specialize Helper Property</b><br/>
	 * Description: This is only used if a Helper bean is generated. If Property type = DataType then a BuilderInput name is required. If Property type = Direct then a data type is required.
	 * @return The HelperProperties input value
	 */

	public IXml getHelperProperties() {
		return builderInputs.getXml( BuilderStaticValues.HelperProperties, null );
	}

	/**
	 * <b>Specialize Helper Property</b><br/>
	 * Description: This is only used if a Helper bean is generated. If Property type = DataType then a BuilderInput name is required. If Property type = Direct then a data type is required.
	 * @param value The HelperProperties value
	 */

	public void setHelperProperties(IXml value) {
		setXmlInput( BuilderStaticValues.HelperProperties, value );
	}


	/**
	 * <b>Generation Handler</b><br/>
	 * Description: How much will be added to the builder automatically . . . Choose Do Not Generate to add the generation handler, add an object and attach it to the variable.
	 * @return The GenHandlerClassName input value
	 */

	public String getGenHandlerClassName() {
		return builderInputs.getString( BuilderStaticValues.GenHandlerClassName, null );
	}

	/**
	 * <b>Generation Handler</b><br/>
	 * Description: How much will be added to the builder automatically . . . Choose Do Not Generate to add the generation handler, add an object and attach it to the variable.
	 * @param value The GenHandlerClassName value
	 */

	public void setGenHandlerClassName(String value) {
		setStringInput( BuilderStaticValues.GenHandlerClassName, value );
	}


	/**
	 * <b>Category</b><br/>
	 * Description: If not a base builder
	 * @return The Category input value
	 */

	public String getCategory() {
		return builderInputs.getString( BuilderStaticValues.Category, null );
	}

	/**
	 * <b>Category</b><br/>
	 * Description: If not a base builder
	 * @param value The Category value
	 */

	public void setCategory(String value) {
		setStringInput( BuilderStaticValues.Category, value );
	}


	/**
	 * <b>Help File</b><br/>
	 * Description: The file that is automatically opened when the help button is clicked when this builder is selected. If filled in, this attribute // overrides the global help file.
	 * @return The HelpFile input value
	 */

	public String getHelpFile() {
		return builderInputs.getString( BuilderStaticValues.HelpFile, null );
	}

	/**
	 * <b>Help File</b><br/>
	 * Description: The file that is automatically opened when the help button is clicked when this builder is selected. If filled in, this attribute // overrides the global help file.
	 * @param value The HelpFile value
	 */

	public void setHelpFile(String value) {
		setStringInput( BuilderStaticValues.HelpFile, value );
	}


	/**
	 * <b>Required Factory Version</b><br/>
	 * Description: The earliest required version in the x.y.z format.  For example: 5.5.0.
	 * @return The RequiredFactoryVersion input value
	 */

	public String getRequiredFactoryVersion() {
		return builderInputs.getString( BuilderStaticValues.RequiredFactoryVersion, null );
	}

	/**
	 * <b>Required Factory Version</b><br/>
	 * Description: The earliest required version in the x.y.z format.  For example: 5.5.0.
	 * @param value The RequiredFactoryVersion value
	 */

	public void setRequiredFactoryVersion(String value) {
		setStringInput( BuilderStaticValues.RequiredFactoryVersion, value );
	}


	/**
	 * <b>Generate Builder API Class</b><br/>
	 * Description: BuilderAPI classes facilitate nesting builders within builders.  The generated class will extend the parent Builder's API class if using a base builder.
	 * @return The GenerateAPIClass input value
	 */

	public boolean getGenerateAPIClass() {
		return builderInputs.getBoolean( BuilderStaticValues.GenerateAPIClass, false );
	}

	/**
	 * <b>Generate Builder API Class</b><br/>
	 * Description: BuilderAPI classes facilitate nesting builders within builders.  The generated class will extend the parent Builder's API class if using a base builder.
	 * @param value The GenerateAPIClass value
	 */

	public void setGenerateAPIClass(boolean value) {
		setBooleanInput( BuilderStaticValues.GenerateAPIClass, value );
	}


	/**
	 * <b>The helpTemplate attribute</b><br/>
	 * Description: This specifies the help .html file. Use a relative path to find a generic file});
use an absolute path to use a file generated for this builder
	 * @return The TemplateName input value
	 */

	public String getTemplateName() {
		return builderInputs.getString( BuilderStaticValues.TemplateName, null );
	}

	/**
	 * <b>The helpTemplate attribute</b><br/>
	 * Description: This specifies the help .html file. Use a relative path to find a generic file});
use an absolute path to use a file generated for this builder
	 * @param value The TemplateName value
	 */

	public void setTemplateName(String value) {
		setStringInput( BuilderStaticValues.TemplateName, value );
	}


	/**
	 * <b>List Widget</b><br/>
	 * Description: 
	 * @return The ListWidget input value
	 */

	public IXml getListWidget() {
		return builderInputs.getXml( BuilderStaticValues.ListWidget, null );
	}

	/**
	 * <b>List Widget</b><br/>
	 * Description: 
	 * @param value The ListWidget value
	 */

	public void setListWidget(IXml value) {
		setXmlInput( BuilderStaticValues.ListWidget, value );
	}


	/**
	 * Construct a new BuilderSkeleton builder API.
	 * @parent The parent builder call.
	 * @gc The generation context.
	 */

	public BuilderSkeleton( BuilderCall parent, GenContext gc ) {
	    // Ties this API to the definition whose id is BuilderDefId.
	    super( parent, gc, BuilderStaticValues.BuilderDefId );
	    // The array is empty, so no input of this builder is listed as required.
	    setRequiredInputNames( new String[ ] { } );
	}

 	/**
	 * Initialize the builder's inputs with default values.
	 */

	public void initializeBuilderInputs()
	{
		// Starts as true. No other line in this class writes it.
		setUnitializedFlag( true );
		setBuilderType( "Basic" );
		// The default id follows the com.valvatia.builders.webapp package form, ending in the
		// bracketed builder name, the same form shown in the Category input's description.
		setBuilderID( "com.valvatia.builders.webapp.[builderName]" );
// If parseXml throws IOException, the trace is printed and every default after this block is still
// applied. setInputs is never reached in that case, so Inputs keeps whatever value it held before.
try {
		// The default Inputs list holds one row, for the Name input. The child element names Name,
		// Prompt and InputType match the InputsVAL_ constants, and the outer name attribute
		// matches the Inputs key. The literal must stay well-formed XML, or parsing throws.
		setInputs( XmlUtil.parseXml( "<Input name=\"Inputs\"><Input><Name>Name</Name>\n" +
"<Prompt>Name</Prompt>\n" +
"<InputType>Builder name</InputType>\n" +
"</Input>\n" +
"</Input>" ) );
} catch (IOException ex) { ex.printStackTrace(); }
		// GenerateCoordinator, GenerateHelper and GenerateAPIClass all start false, so by default
		// none of the three extra classes is requested.
		setGenerateCoordinator( false );
		setGenerateHelper( false );
		// This is the same string as GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler.
		// Change both together so the default stays among the listed handler choices.
		setGenHandlerClassName( "com.valvatia.builders.webapp.foundation.WebAppGenHandler" );
		// "Custom Builders" is not one of the CategoryVAL_ values listed in BuilderStaticValues.
		setCategory( "Custom Builders" );
		// Written in the x.y.z form this input expects, three dot-separated numbers.
		setRequiredFactoryVersion( "5.6.0" );
		setGenerateAPIClass( false );
	}

	/**
	 * Input names and allowed values for BuilderSkeleton. Each key is what the accessors read and
	 * write, so changing a string leaves values saved under the old key unread.
	 */
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.BuilderSkeletonBuilder";

		public static final String ResetInputs = "ResetInputs";

		public static final String UnitializedFlag = "UnitializedFlag";

		public static final String BuilderType = "BuilderType";

		public static final String BuilderHelpMessage = "BuilderHelpMessage";

		public static final String ModelName = "ModelName";

		public static final String BaseBuilder = "BaseBuilder";

		public static final String BuilderID = "BuilderID";

		public static final String Name = "Name";

		public static final String Description = "Description";

		public static final String BuilderClassName = "BuilderClassName";

		public static final String Inputs = "Inputs";
		/**
		 * Field names of each Inputs row. The default XML in initializeBuilderInputs uses all
		 * three as child elements.
		 */
		public static final String InputsVAL_Name = "Name"; 
		public static final String InputsVAL_Prompt = "Prompt"; 
		public static final String InputsVAL_InputType = "InputType"; 

		public static final String GetInputNames = "GetInputNames";

		public static final String GenerateCoordinator = "GenerateCoordinator";

		public static final String CoordinatorClassName = "CoordinatorClassName";

		public static final String GenerateHelper = "GenerateHelper";

		public static final String HelperClassName = "HelperClassName";

		public static final String HelperProperties = "HelperProperties";
		/**
		 * Field names of each HelperProperties row. Per the input's description, PropertyType
		 * decides whether BuilderInput or a data type must be filled in.
		 */
		public static final String HPVAL_BuilderInput = "BuilderInput"; 
		public static final String HPVAL_PropertyType = "PropertyType"; 
		public static final String HPVAL_DataType = "DataType"; 

		public static final String GenHandlerClassName = "GenHandlerClassName";
		/**
		 * Each GHCNVAL_ name is its class name with the dots removed. For example,
		 * com.valvatia.builders.webapp.foundation.WebAppGenHandler becomes
		 * combowstreetbuilderswebappfoundationWebAppGenHandler.
		 */
		public static final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppGenHandler = "com.valvatia.builders.webapp.foundation.WebAppGenHandler"; 
		public static final String GHCNVAL_combowstreetbuilderswebappfoundationWebAppControlGenHandler = "com.valvatia.builders.webapp.foundation.WebAppControlGenHandler"; 
		public static final String GHCNVAL_combowstreetbuilderswebapppageautomationPageAutomationGenHandler = "com.valvatia.builders.webapp.pageautomation.PageAutomationGenHandler"; 

		public static final String Category = "Category";
		/**
		 * CategoryVAL_ names drop the spaces of their values. For example, "Data Integration"
		 * becomes CategoryVAL_DataIntegration.
		 */
		public static final String CategoryVAL_Collaboration = "Collaboration"; 
		public static final String CategoryVAL_DataIntegration = "Data Integration"; 
		public static final String CategoryVAL_Examples = "Examples"; 
		public static final String CategoryVAL_FlowControl = "Flow Control"; 
		public static final String CategoryVAL_ModelConstruction = "Model Construction"; 
		public static final String CategoryVAL_PageControls = "Page Controls"; 
		public static final String CategoryVAL_PageModifiers = "Page Modifiers"; 
		public static final String CategoryVAL_WebSphere = "WebSphere"; 

		public static final String HelpFile = "HelpFile";

		public static final String RequiredFactoryVersion = "RequiredFactoryVersion";

		public static final String GenerateAPIClass = "GenerateAPIClass";

		public static final String TemplateName = "TemplateName";

		public static final String ListWidget = "ListWidget";
		/**
		 * LWVAL_Name has the same text as the Name key, but it names a field in each ListWidget
		 * row, not a builder input.
		 */
		public static final String LWVAL_Name = "Name"; 
		public static final String LWVAL_Value = "Value"; 

	}

}
