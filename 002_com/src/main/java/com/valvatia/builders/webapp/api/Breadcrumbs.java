package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API for the breadcrumbs builder definition named by BuilderDefId. Every accessor reads
 * or writes one entry of builderInputs, keyed by a constant from BuilderStaticValues, so the
 * getter and setter of a pair always share a key.
 */
public class Breadcrumbs extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString( BuilderStaticValues.Name, null );
	}

	public void setName(String value) {
		setStringInput( BuilderStaticValues.Name, value );
	}


	/**
	 * <b>Level Definition Source</b><br/>
	 * Description: How to specify the different levels that should appear in breadcrumbs
	 * @return The LevelDefinitionSource input value
	 */

	public String getLevelDefinitionSource() {
		// Expected values are the two constants after LevelDefinitionSource: ListOfLevels, the
		// default, or CustomXML.
		return builderInputs.getString( BuilderStaticValues.LevelDefinitionSource, null );
	}

	/**
	 * <b>Level Definition Source</b><br/>
	 * Description: How to specify the different levels that should appear in breadcrumbs
	 * @param value The LevelDefinitionSource value
	 */

	public void setLevelDefinitionSource(String value) {
		setStringInput( BuilderStaticValues.LevelDefinitionSource, value );
	}


	/**
	 * <b>List of Levels</b><br/>
	 * Description: This is used only when Level Definition Source = ListOfLevels
	 * @return The Breadcrumbs input value
	 */

	public IXml getBreadcrumbs() {
		return builderInputs.getXml( BuilderStaticValues.Breadcrumbs, null );
	}

	/**
	 * <b>List of Levels</b><br/>
	 * Description: This is used only when Level Definition Source = ListOfLevels
	 * @param value The Breadcrumbs value
	 */

	public void setBreadcrumbs(IXml value) {
		setXmlInput( BuilderStaticValues.Breadcrumbs, value );
	}


	/**
	 * <b>Tag On Pages</b><br/>
	 * Description: The builder modifies each xap based on this tag.
	To find this tag, the builder will have to reverse engineer the pages,
	because it will have to force modifications through all intermediate pages between the identified pages and the final page.
	<br/><br/>
	Not that this tag WILL be applied by the builder, if it is not already there.
	 * @return The TagOnPages input value
	 */

	public String getTagOnPages() {
		return builderInputs.getString( BuilderStaticValues.TagOnPages, null );
	}

	/**
	 * <b>Tag On Pages</b><br/>
	 * Description: The builder modifies each xap based on this tag.
To find this tag, the builder will have to reverse engineer the pages,
because it will have to force modifications through all intermediate pages between the identified pages and the final page.
<br/><br/>
Not that this tag WILL be applied by the builder, if it is not already there.
	 * @param value The TagOnPages value
	 */

	public void setTagOnPages(String value) {
		setStringInput( BuilderStaticValues.TagOnPages, value );
	}


	/**
	 * <b>Prefix Text</b><br/>
	 * Description: 
	 * @return The BreadcrumbsPrefixText input value
	 */

	public String getBreadcrumbsPrefixText() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbsPrefixText, null );
	}

	/**
	 * <b>Prefix Text</b><br/>
	 * Description: 
	 * @param value The BreadcrumbsPrefixText value
	 */

	public void setBreadcrumbsPrefixText(String value) {
		setStringInput( BuilderStaticValues.BreadcrumbsPrefixText, value );
	}


	/**
	 * <b>Separator</b><br/>
	 * Description: Breadcrumbs characters that go between levels - if you enter &quot;&gt;&quot;, read it as set of right-facing arrow heads.
	Default value is &quot;&gt;&quot;. Other ideas are a slash (&quot;/&quot;),text (&quot;something&quot;), or picture (&quot;&lt;img src=&quot;xyz&quot;/&gt;&quot;).
	 * @return The BreadcrumbsSeparator input value
	 */

	public String getBreadcrumbsSeparator() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbsSeparator, null );
	}

	/**
	 * <b>Separator</b><br/>
	 * Description: Breadcrumbs characters that go between levels - if you enter &quot;&gt;&quot;, read it as set of right-facing arrow heads.
Default value is &quot;&gt;&quot;. Other ideas are a slash (&quot;/&quot;),text (&quot;something&quot;), or picture (&quot;&lt;img src=&quot;xyz&quot;/&gt;&quot;).
	 * @param value The BreadcrumbsSeparator value
	 */

	public void setBreadcrumbsSeparator(String value) {
		setStringInput( BuilderStaticValues.BreadcrumbsSeparator, value );
	}


	/**
	 * <b>Base HTML Page</b><br/>
	 * Description: The HTML page that provides the HTML for the breadcrumbs.
	 * @return The BaseHTMLPage input value
	 */

	public String getBaseHTMLPage() {
		return builderInputs.getString( BuilderStaticValues.BaseHTMLPage, null );
	}

	/**
	 * <b>Base HTML Page</b><br/>
	 * Description: The HTML page that provides the HTML for the breadcrumbs.
	 * @param value The BaseHTMLPage value
	 */

	public void setBaseHTMLPage(String value) {
		setStringInput( BuilderStaticValues.BaseHTMLPage, value );
	}


	/**
	 * <b>Stylesheet</b><br/>
	 * Description: The style sheet for the HTML appearing for the breadcrumbs.
	 * @return The BreadcrumbsStylesheet input value
	 */

	public String getBreadcrumbsStylesheet() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbsStylesheet, null );
	}

	/**
	 * <b>Stylesheet</b><br/>
	 * Description: The style sheet for the HTML appearing for the breadcrumbs.
	 * @param value The BreadcrumbsStylesheet value
	 */

	public void setBreadcrumbsStylesheet(String value) {
		setStringInput( BuilderStaticValues.BreadcrumbsStylesheet, value );
	}


	/**
	 * <b>Style Class (prefix)</b><br/>
	 * Description: Names of styles that element in the breadcrumbs should follow.
	 * @return The TitleTextStyleClass input value
	 */

	public String getTitleTextStyleClass() {
		return builderInputs.getString( BuilderStaticValues.TitleTextStyleClass, null );
	}

	/**
	 * <b>Style Class (prefix)</b><br/>
	 * Description: Names of styles that element in the breadcrumbs should follow.
	 * @param value The TitleTextStyleClass value
	 */

	public void setTitleTextStyleClass(String value) {
		setStringInput( BuilderStaticValues.TitleTextStyleClass, value );
	}


	/**
	 * <b>Style Class (prefix)</b><br/>
	 * Description: Names of styles that element in the breadcrumbs should follow.
	 * @return The StyleClass input value
	 */

	public String getStyleClass() {
		return builderInputs.getString( BuilderStaticValues.StyleClass, null );
	}

	/**
	 * <b>Style Class (prefix)</b><br/>
	 * Description: Names of styles that element in the breadcrumbs should follow.
	 * @param value The StyleClass value
	 */

	public void setStyleClass(String value) {
		setStringInput( BuilderStaticValues.StyleClass, value );
	}


	/**
	 * <b>Style Class (prefix)</b><br/>
	 * Description: Names of styles that element in the breadcrumbs should follow.
	 * @return The SeparatorStyleClass input value
	 */

	public String getSeparatorStyleClass() {
		return builderInputs.getString( BuilderStaticValues.SeparatorStyleClass, null );
	}

	/**
	 * <b>Style Class (prefix)</b><br/>
	 * Description: Names of styles that element in the breadcrumbs should follow.
	 * @param value The SeparatorStyleClass value
	 */

	public void setSeparatorStyleClass(String value) {
		setStringInput( BuilderStaticValues.SeparatorStyleClass, value );
	}


	/**
	 * <b>Set Current Level</b><br/>
	 * Description: This setting applied when Level Definition Source = ListOfLevels; you can elect to set the current level based on the XAP page name; in which case,
	the names designated in the select list Level ID parameter is used.
	 * @return The CurrentLevelSelection input value
	 */

	public String getCurrentLevelSelection() {
		// Expected values are the two constants after CurrentLevelSelection: OuterPage, the
		// default, or CustomSource.
		return builderInputs.getString( BuilderStaticValues.CurrentLevelSelection, null );
	}

	/**
	 * <b>Set Current Level</b><br/>
	 * Description: This setting applied when Level Definition Source = ListOfLevels; you can elect to set the current level based on the XAP page name; in which case,
the names designated in the select list Level ID parameter is used.
	 * @param value The CurrentLevelSelection value
	 */

	public void setCurrentLevelSelection(String value) {
		setStringInput( BuilderStaticValues.CurrentLevelSelection, value );
	}


	/**
	 * <b>Current Level Reference</b><br/>
	 * Description: This input is used when Set Current Level = OuterPage
And it is applied to identify a reference name. The builder, when it sees this name, will set the breadcrumbs to be on the page where the name was established
	 * @return The CurrentLevelReference input value
	 */

	public String getCurrentLevelReference() {
		return builderInputs.getString( BuilderStaticValues.CurrentLevelReference, null );
	}

	/**
	 * <b>Current Level Reference</b><br/>
	 * Description: This input is used when Set Current Level = OuterPage
And it is applied to identify a reference name. The builder, when it sees this name, will set the breadcrumbs to be on the page where the name was established
	 * @param value The CurrentLevelReference value
	 */

	public void setCurrentLevelReference(String value) {
		setStringInput( BuilderStaticValues.CurrentLevelReference, value );
	}


	/**
	 * <b>XML Source (Data Element)</b><br/>
	 * Description: XML used when Set Current Level = CustomSource
This XML Source xml object must be identified by xmlName .result - the generation builds the
	 * @return The BreadcrumbXMLData input value
	 */

	public String getBreadcrumbXMLData() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbXMLData, null );
	}

	/**
	 * <b>XML Source (Data Element)</b><br/>
	 * Description: XML used when Set Current Level = CustomSource
This XML Source xml object must be identified by xmlName .result - the generation builds the
	 * @param value The BreadcrumbXMLData value
	 */

	public void setBreadcrumbXMLData(String value) {
		setStringInput( BuilderStaticValues.BreadcrumbXMLData, value );
	}


	/**
	 * <b>Level ID</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @return The LevelID input value
	 */

	public String getLevelID() {
		return builderInputs.getString( BuilderStaticValues.LevelID, null );
	}

	/**
	 * <b>Level ID</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @param value The LevelID value
	 */

	public void setLevelID(String value) {
		setStringInput( BuilderStaticValues.LevelID, value );
	}


	/**
	 * <b>Level Text</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @return The LevelText input value
	 */

	public String getLevelText() {
		return builderInputs.getString( BuilderStaticValues.LevelText, null );
	}

	/**
	 * <b>Level Text</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @param value The LevelText value
	 */

	public void setLevelText(String value) {
		setStringInput( BuilderStaticValues.LevelText, value );
	}


	/**
	 * <b>Level Text</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @return The CurrentLevel input value
	 */

	public String getCurrentLevel() {
		// Expected values are the two constants after CurrentLevel: lastLevel, the default, or
		// reference.
		return builderInputs.getString( BuilderStaticValues.CurrentLevel, null );
	}

	/**
	 * <b>Level Text</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @param value The CurrentLevel value
	 */

	public void setCurrentLevel(String value) {
		setStringInput( BuilderStaticValues.CurrentLevel, value );
	}


	/**
	 * <b>Level Text</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @return The CurrentLevelValue input value
	 */

	public String getCurrentLevelValue() {
		return builderInputs.getString( BuilderStaticValues.CurrentLevelValue, null );
	}

	/**
	 * <b>Level Text</b><br/>
	 * Description: This is used when Set Current Level=CustomSource and Level Definition Source=CustomXML
	 * @param value The CurrentLevelValue value
	 */

	public void setCurrentLevelValue(String value) {
		setStringInput( BuilderStaticValues.CurrentLevelValue, value );
	}


	/**
	 * <b>Breadcrumbs Link</b><br/>
	 * Description: Clicking on a breadcrumb link jumps the application to that page. However, in some cases, you should run an action to load data into that page.
	Put the action you want to execute when the links are followed on this input.
	 * @return The BreadcrumbsLinkAction input value
	 */

	public String getBreadcrumbsLinkAction() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbsLinkAction, null );
	}

	/**
	 * <b>Breadcrumbs Link</b><br/>
	 * Description: Clicking on a breadcrumb link jumps the application to that page. However, in some cases, you should run an action to load data into that page.
Put the action you want to execute when the links are followed on this input.
	 * @param value The BreadcrumbsLinkAction value
	 */

	public void setBreadcrumbsLinkAction(String value) {
		setStringInput( BuilderStaticValues.BreadcrumbsLinkAction, value );
	}


	/**
	 * <b>Input Mapping</b><br/>
	 * Description: 
	 * @return The InputMappings input value
	 */

	public IXml getInputMappings() {
		return builderInputs.getXml( BuilderStaticValues.InputMappings, null );
	}

	/**
	 * <b>Input Mapping</b><br/>
	 * Description: 
	 * @param value The InputMappings value
	 */

	public void setInputMappings(IXml value) {
		setXmlInput( BuilderStaticValues.InputMappings, value );
	}


	/**
	 * Construct a new Breadcrumbs builder API.
	 * @parent The parent builder call.
	 * @gc The generation context.
	 */

	public Breadcrumbs( BuilderCall parent, GenContext gc ) {
	    // Ties this API to the definition whose id is BuilderDefId. Changing that string points
	    // the API at a different builder definition.
	    super( parent, gc, BuilderStaticValues.BuilderDefId );
	    // The array is empty, so no input of this builder is listed as required.
	    setRequiredInputNames( new String[ ] { } );
	}

 	/**
	 * Initialize the builder's inputs with default values.
	 */

	public void initializeBuilderInputs()
	{
		// The defaults select the ListOfLevels path, so levels come from the Breadcrumbs list
		// input and the current level follows the outer page, resolving to the last level. Name,
		// TagOnPages, the level list and the link action get no default here.
		setLevelDefinitionSource( BuilderStaticValues.LDSVAL_ListOfLevels );
		// The separator may be plain text or markup such as an image tag. The default is a single
		// ">".
		setBreadcrumbsSeparator( ">" );
		setBaseHTMLPage( "/factory/pages/breadcrumbs.html" );
		setBreadcrumbsStylesheet( "/factory/pages/breadcrumbsstyles.css" );
		// All three style class defaults start with "breadcrumbs". Keep them in step with the
		// class names in the stylesheet set just above.
		setTitleTextStyleClass( "breadcrumbsTitleText" );
		setStyleClass( "breadcrumbsText" );
		setSeparatorStyleClass( "breadcrumbsSeparatorText" );
		// OuterPage makes Current Level Reference the input that marks the current page.
		// CustomSource would switch to the XML Source, Level ID and Level Text inputs instead.
		setCurrentLevelSelection( BuilderStaticValues.CLSVAL_OuterPage );
		setCurrentLevel( BuilderStaticValues.CLVAL_lastLevel );
	}

	/**
	 * Input names and their allowed values. Each key string is what the accessors read and write,
	 * so changing one leaves values saved under the old name unread. Constants with a VAL part
	 * list the values or row fields of the key just above them.
	 */
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.Breadcrumbs";

		public static final String Name = "Name";

		public static final String LevelDefinitionSource = "LevelDefinitionSource";
		public static final String LDSVAL_ListOfLevels = "ListOfLevels"; 
		public static final String LDSVAL_CustomXML = "CustomXML"; 

		/**
		 * Breadcrumbs is both this class's name and the key of the level list input. The constants
		 * after it name the fields of each level row. PageDisplayMode takes one of the two values
		 * listed right after it.
		 */
		public static final String Breadcrumbs = "Breadcrumbs";
		public static final String BreadcrumbsVAL_Level = "Level"; 
		public static final String BreadcrumbsVAL_BreadcrumbText = "BreadcrumbText"; 
		public static final String BreadcrumbsVAL_PageDisplayMode = "PageDisplayMode"; 
		public static final String BreadcrumbsVAL_PageDisplayMode_DisplayPageDirectly = "DisplayPageDirectly"; 
		public static final String BreadcrumbsVAL_PageDisplayMode_CallAnAction = "CallAnAction"; 
		public static final String BreadcrumbsVAL_ActionToCall = "ActionToCall"; 

		public static final String TagOnPages = "TagOnPages";

		public static final String BreadcrumbsPrefixText = "BreadcrumbsPrefixText";

		public static final String BreadcrumbsSeparator = "BreadcrumbsSeparator";

		public static final String BaseHTMLPage = "BaseHTMLPage";

		public static final String BreadcrumbsStylesheet = "BreadcrumbsStylesheet";

		public static final String TitleTextStyleClass = "TitleTextStyleClass";

		public static final String StyleClass = "StyleClass";

		public static final String SeparatorStyleClass = "SeparatorStyleClass";

		public static final String CurrentLevelSelection = "CurrentLevelSelection";
		public static final String CLSVAL_OuterPage = "OuterPage"; 
		public static final String CLSVAL_CustomSource = "CustomSource"; 

		public static final String CurrentLevelReference = "CurrentLevelReference";

		public static final String BreadcrumbXMLData = "BreadcrumbXMLData";

		public static final String LevelID = "LevelID";

		public static final String LevelText = "LevelText";

		public static final String CurrentLevel = "CurrentLevel";
		public static final String CLVAL_lastLevel = "lastLevel"; 
		public static final String CLVAL_reference = "reference"; 

		public static final String CurrentLevelValue = "CurrentLevelValue";

		public static final String BreadcrumbsLinkAction = "BreadcrumbsLinkAction";

		public static final String InputMappings = "InputMappings";
		/**
		 * IMVAL_Name has the same text as the Name key, but it names a field inside each
		 * InputMappings row, not a builder input.
		 */
		public static final String IMVAL_Name = "Name"; 
		public static final String IMVAL_Value = "Value"; 

	}

}
