package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API for the Breadcrumbs2 definition. Unlike Breadcrumbs, it takes an ordered page list
 * and method names rather than level definitions. It holds one Object-typed input,
 * LocationForBreadcrumbs.
 */
public class Breadcrumbs2 extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString( BuilderStaticValues.Name, null );
	}

	public void setName(String value) {
		setStringInput( BuilderStaticValues.Name, value );
	}


	/**
	 * <b>Set Breadcrumbs method</b><br/>
	 * Description: The method is executed when the page load or refresh to calculate the breadcrumb information.
	 * @return The PreparePageMethod input value
	 */

	public String getPreparePageMethod() {
		// Holds the method name as a String, not a callable object. It runs on page load or
		// refresh, while GetTextMethod runs when the page indexer needs a page's text.
		return builderInputs.getString( BuilderStaticValues.PreparePageMethod, null );
	}

	/**
	 * <b>Set Breadcrumbs method</b><br/>
	 * Description: The method is executed when the page load or refresh to calculate the breadcrumb information.
	 * @param value The PreparePageMethod value
	 */

	public void setPreparePageMethod(String value) {
		setStringInput( BuilderStaticValues.PreparePageMethod, value );
	}


	/**
	 * <b>Automatic References</b><br/>
	 * Description: 
	 * @return The AutomaticReferences input value
	 */

	public boolean getAutomaticReferences() {
		// Read with false as the second argument, the same as UseEmptyConstructor.
		// initializeBuilderInputs sets neither one.
		return builderInputs.getBoolean( BuilderStaticValues.AutomaticReferences, false );
	}

	/**
	 * <b>Automatic References</b><br/>
	 * Description: 
	 * @param value The AutomaticReferences value
	 */

	public void setAutomaticReferences(boolean value) {
		setBooleanInput( BuilderStaticValues.AutomaticReferences, value );
	}


	/**
	 * <b>List of Participating Pages</b><br/>
	 * Description: A list of the pages in order participating in these breadcrumbs.
	 * @return The PagesParticipating input value
	 */

	public IXml getPagesParticipating() {
		// Row order in this list is the order of the pages in the breadcrumbs. Each row carries
		// the Page, Selector and Readable fields named by the PPVAL_ constants.
		return builderInputs.getXml( BuilderStaticValues.PagesParticipating, null );
	}

	/**
	 * <b>List of Participating Pages</b><br/>
	 * Description: A list of the pages in order participating in these breadcrumbs.
	 * @param value The PagesParticipating value
	 */

	public void setPagesParticipating(IXml value) {
		setXmlInput( BuilderStaticValues.PagesParticipating, value );
	}


	/**
	 * <b>Tag On Pages</b><br/>
	 * Description: The builder modifies each xap identified in the list based on this tag.
	<br/><br/>
	Not that this tag WILL be applied by the builder, if it is not already there.
	 * @return The TagOnPages input value
	 */

	public String getTagOnPages() {
		return builderInputs.getString( BuilderStaticValues.TagOnPages, null );
	}

	/**
	 * <b>Tag On Pages</b><br/>
	 * Description: The builder modifies each xap identified in the list based on this tag.
<br/><br/>
Not that this tag WILL be applied by the builder, if it is not already there.
	 * @param value The TagOnPages value
	 */

	public void setTagOnPages(String value) {
		setStringInput( BuilderStaticValues.TagOnPages, value );
	}


	/**
	 * <b>Location For Breadcrumbs</b><br/>
	 * Description: An object that locates an area on the page. This could be a cell in a table, the paragraph that ends with &quot;enter name&quot;,
the area around an iframe, etc. Overall, the builder generates a call to write().
	 * @return The LocationForBreadcrumbs input value
	 */

	public Object getLocationForBreadcrumbs() {
		// Stored and returned as a plain Object. Callers cast it back to whatever locator type
		// they put in, since these accessors add no cast of their own.
		return builderInputs.getObject( BuilderStaticValues.LocationForBreadcrumbs, null );
	}

	/**
	 * <b>Location For Breadcrumbs</b><br/>
	 * Description: An object that locates an area on the page. This could be a cell in a table, the paragraph that ends with &quot;enter name&quot;,
the area around an iframe, etc. Overall, the builder generates a call to write().
	 * @param value The LocationForBreadcrumbs value
	 */

	public void setLocationForBreadcrumbs(Object value) {
		setObjectInput( BuilderStaticValues.LocationForBreadcrumbs, value );
	}


	/**
	 * <b>Prefix Text</b><br/>
	 * Description: If not empty, this value is prefixed in front of all of the breadcrumbs items.
	 * @return The BreadcrumbsPrefixText input value
	 */

	public String getBreadcrumbsPrefixText() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbsPrefixText, null );
	}

	/**
	 * <b>Prefix Text</b><br/>
	 * Description: If not empty, this value is prefixed in front of all of the breadcrumbs items.
	 * @param value The BreadcrumbsPrefixText value
	 */

	public void setBreadcrumbsPrefixText(String value) {
		setStringInput( BuilderStaticValues.BreadcrumbsPrefixText, value );
	}


	/**
	 * <b>Separator</b><br/>
	 * Description: Breadcrumbs characters that go between levels - if you enter &quot;&gt;&quot;, read it as set of right-facing arrow heads.
Default value is &quot;&gt;&quot;. Other ideas are a slash (&quot;/&quot;),text (&quot;something&quot;), or picture (&quot;&lt;img src=&quot;xyz&quot;&gt;&quot;).
	 * @return The BreadcrumbsSeparator input value
	 */

	public String getBreadcrumbsSeparator() {
		return builderInputs.getString( BuilderStaticValues.BreadcrumbsSeparator, null );
	}

	/**
	 * <b>Separator</b><br/>
	 * Description: Breadcrumbs characters that go between levels - if you enter &quot;&gt;&quot;, read it as set of right-facing arrow heads.
Default value is &quot;&gt;&quot;. Other ideas are a slash (&quot;/&quot;),text (&quot;something&quot;), or picture (&quot;&lt;img src=&quot;xyz&quot;&gt;&quot;).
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
	 * <b>Get Text for Page method</b><br/>
	 * Description: The method is executed when the page indexer needs to know the text to display for the associated page.
	 * @return The GetTextMethod input value
	 */

	public String getGetTextMethod() {
		return builderInputs.getString( BuilderStaticValues.GetTextMethod, null );
	}

	/**
	 * <b>Get Text for Page method</b><br/>
	 * Description: The method is executed when the page indexer needs to know the text to display for the associated page.
	 * @param value The GetTextMethod value
	 */

	public void setGetTextMethod(String value) {
		setStringInput( BuilderStaticValues.GetTextMethod, value );
	}


	/**
	 * <b>Data Provider Name</b><br/>
	 * Description: How the action calls to get tags and get text works are supplied - call it DataProvider1.theAction() and implement the actions that way. The
	DataProvider1 object must support an empty constructor. Or, choose do not generate and put complete path.
	 * @return The DataProvider input value
	 */

	public String getDataProvider() {
		return builderInputs.getString( BuilderStaticValues.DataProvider, null );
	}

	/**
	 * <b>Data Provider Name</b><br/>
	 * Description: How the action calls to get tags and get text works are supplied - call it DataProvider1.theAction() and implement the actions that way. The
DataProvider1 object must support an empty constructor. Or, choose do not generate and put complete path.
	 * @param value The DataProvider value
	 */

	public void setDataProvider(String value) {
		setStringInput( BuilderStaticValues.DataProvider, value );
	}


	/**
	 * <b>Create variable with empty constructor</b><br/>
	 * Description: Calling modules are allowed to execute an empty constructure
	 * @return The UseEmptyConstructor input value
	 */

	public boolean getUseEmptyConstructor() {
		return builderInputs.getBoolean( BuilderStaticValues.UseEmptyConstructor, false );
	}

	/**
	 * <b>Create variable with empty constructor</b><br/>
	 * Description: Calling modules are allowed to execute an empty constructure
	 * @param value The UseEmptyConstructor value
	 */

	public void setUseEmptyConstructor(boolean value) {
		setBooleanInput( BuilderStaticValues.UseEmptyConstructor, value );
	}


	/**
	 * Construct a new Breadcrumbs2 builder API.
	 * @parent The parent builder call.
	 * @gc The generation context.
	 */

	public Breadcrumbs2( BuilderCall parent, GenContext gc ) {
	    // Ties this API to the Breadcrumbs2 definition, which is separate from the Breadcrumbs
	    // definition.
	    super( parent, gc, BuilderStaticValues.BuilderDefId );
	    // The array is empty, so no input of this builder is listed as required.
	    setRequiredInputNames( new String[ ] { } );
	}

 	/**
	 * Initialize the builder's inputs with default values.
	 */

	public void initializeBuilderInputs()
	{
		// Defaults cover presentation only: separator, base page, stylesheet and style classes,
		// using the same values Breadcrumbs uses. The method names, page list, tag, location and
		// data provider stay unset.
		setBreadcrumbsSeparator( ">" );
		setBaseHTMLPage( "/factory/pages/breadcrumbs.html" );
		setBreadcrumbsStylesheet( "/factory/pages/breadcrumbsstyles.css" );
		// These class names match the ones Breadcrumbs sets. Keep both builders and the shared
		// stylesheet in step if one of them changes.
		setTitleTextStyleClass( "breadcrumbsTitleText" );
		setStyleClass( "breadcrumbsText" );
		setSeparatorStyleClass( "breadcrumbsSeparatorText" );
	}

	/**
	 * Input names for Breadcrumbs2. Each string is the key the matching accessors read and write,
	 * so renaming one leaves values stored under the old key unread.
	 */
	public interface BuilderStaticValues
	{
		public static final String BuilderDefId = "com.valvatia.builders.webapp.Breadcrumbs2";

		public static final String Name = "Name";

		public static final String PreparePageMethod = "PreparePageMethod";

		public static final String AutomaticReferences = "AutomaticReferences";

		public static final String NotAutomaticInstructions = "NotAutomaticInstructions";

		public static final String AutomaticInstructions1 = "AutomaticInstructions1";

		public static final String AutomaticInstructions2 = "AutomaticInstructions2";

		public static final String AutomaticInstructions3 = "AutomaticInstructions3";

		/**
		 * Key of the ordered page list. The three constants after it are the field names of each
		 * row.
		 */
		public static final String PagesParticipating = "PagesParticipating";
		public static final String PPVAL_Page = "Page"; 
		public static final String PPVAL_Selector = "Selector"; 
		public static final String PPVAL_Readable = "Readable"; 

		public static final String TagOnPages = "TagOnPages";

		public static final String LocationForBreadcrumbs = "LocationForBreadcrumbs";

		public static final String BreadcrumbsPrefixText = "BreadcrumbsPrefixText";

		public static final String BreadcrumbsSeparator = "BreadcrumbsSeparator";

		public static final String BaseHTMLPage = "BaseHTMLPage";

		public static final String BreadcrumbsStylesheet = "BreadcrumbsStylesheet";

		public static final String TitleTextStyleClass = "TitleTextStyleClass";

		public static final String StyleClass = "StyleClass";

		public static final String SeparatorStyleClass = "SeparatorStyleClass";

		public static final String GetTextMethod = "GetTextMethod";

		public static final String DataProvider = "DataProvider";

		public static final String UseEmptyConstructor = "UseEmptyConstructor";

	}

}
