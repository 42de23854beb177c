/*
 * Generates column-sort controls for a web application while it is being generated. doBuilderCall
 * requeues itself from Construction to PostConstruction and does its work only in that later
 * phase. There it fills the instance fields through setMemberVariables, and every later helper
 * reads those fields. Next, addMethod grows the shared SortActionInit method, which builds the
 * SortAction linked object, adds one init call for this column and adds a sort method for this
 * builder. After that, links or image buttons are added whose actions call SortAction.sort or
 * SortAction.sortByDirection. A SORTCOLUMNS list kept in the GenContext stops the same data/column
 * pair from being processed twice, and prepareForDesignView puts sample images into the anchors
 * shown in the design view.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ControlHelperForDesignView;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.GraphicalViewSubscriber;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Theme;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class ColumnSortBuilder implements WebAppControlBuilder, 
GraphicalViewSubscriber.DesignViewFixer{

    /**
     * Message keys for the localized alt texts, looked up with the webapp's locale when one is
     * set.
     */
    private static final String COLUMN_SORT_BUILDER_DESCENDING_SORT = "ColumnSortBuilder.Descending_Sort";
    private static final String COLUMN_SORT_BUILDER_ASCENDING_SORT = "ColumnSortBuilder.Ascending_Sort";
    private static final String COLUMN_SORT_BUILDER_SORT_COLUMN = "ColumnSortBuilder.Sort_Column";
    

    /**
     * Name of the linked object variable; it also prefixes every action string and every
     * ${MethodCall/...} reference built here.
     */
    private static final String SORT_ACTION = "SortAction";
    /**
     * Name of the generated method that creates SortAction and holds one init call per sorted
     * column.
     */
    private static final String SORT_ACTION_INIT = "SortActionInit";
    /**
     * Marks where the accumulated init calls end and the return tail starts, so truncateInitMethod
     * can cut there and append the next column's init.
     */
    private static final String REMOVE_FROM_HERE = "//Remove from here";
    
    /**
     * Theme keys read in setMemberVariables when UseTheme is on; they override the matching
     * builder inputs.
     */
    public final static String THEME_KEY_UI_STYLE = "ColumnSort_Style";
    public final static String THEME_KEY_UI_IMG_ASC = "ColumnSort_Image_Asc";
    public final static String THEME_KEY_UI_IMG_ASC_SELECT = "ColumnSort_Image_Asc_Select";
    public final static String THEME_KEY_UI__IMG_DESC = "ColumnSort_Image_Desc";
    public final static String THEME_KEY_UI__IMG_DESC_SELECT = "ColumnSort_Image_Desc_Select";
    public final static String THEME_KEY_USE_CSS = "ColumnSort_Use_Css";
    public final static String THEME_KEY_USE_PARTIALPAGE = "ColumnSort_Partial_Page_Refresh";

    /**
     * Style codes from UIStyle or the theme; doBuilderCall picks the controls from these, and
     * generateInit maps them to 0, 1 or 2.
     */
    public static final int TYPE_LINK = 1;
    public static final int TYPE_LINK_IMG = 2;
    public static final int TYPE_ONE_BUTTON = 3;
    public static final int TYPE_TWO_BUTTONS = 4;
    public static final int TYPE_NONE = 5;
    
	/**
	 * Context objects kept by setMemberVariables so the add* helpers can create sub-builders; null
	 * until PostConstruction.
	 */
	private BuilderCall builderCall;
	private GenContext genContext;
	private WebApp webApp;

    private static final String LOCALE_INFO_VARIABLE_NAME = "LocaleInfo";
    private static final String LOCALE_INFO_COUNTRY_ELEMENT = "Country";
    private static final String LOCALE_INFO_LANGUAGE_ELEMENT = "Language";

	private PageLocation pageLocation;
    private String builderName;
	private String dataType;
	private String dateFormat;
	protected String column;
	private String columnText;
	/**
	 * Bean getter name; generateInit writes the literal null when it is not set.
	 */
	private String getter = null;

	private String imgAscSelect;
	private String imgAsc;
	private String imgDescSelect;
	private String imgDesc;

	private boolean useCssClass;
    private boolean partialPage;
	
	private int style;
	private boolean useTheme;
	/**
	 * Data reference with any ${ } wrapper removed; together with column it forms the
	 * duplicate-check key.
	 */
	protected String fieldToSort;
	/**
	 * Passed to every link and button this builder creates; subclasses can change it.
	 */
	protected boolean renderOuterPage = true;

    /**
     * Input names read from BuilderInputs in setMemberVariables.
     */
    public interface Fields{
        public static final String DATA_TYPE = "DataType";
        public static final String DATE_FORMAT = "DateFormat";
		public static final String DATE_SAMPLE = "DateSample";
        public static final String DATA_TO_SORT = "DataToSort";
        public static final String COLUMN = "Column";
        public static final String COLUMN_TEXT = "ColumnText";
        public static final String BEAN_GETTER = "CollectionBeanGetter";
        public static final String BEAN_CLASSNAME = "CollectionBeanClassName";
        public static final String UI_STYLE = "UIStyle";
        public static final String IMAGE_ASC_SELECT = "ImageNameAscSelect";
        public static final String IMAGE_ASC = "ImageNameAsc";
        public static final String IMAGE_DESC_SELECT = "ImageNameDescSelect";
        public static final String IMAGE_DESC = "ImageNameDesc";
        public static final String CSS_CLASS = "CSSClass";
        public static final String PARTIAL_PAGE = "PartialPageRefresh";
		public static final String USE_THEME = "UseTheme";
    }

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs bif, PageLocation pl) {
        // Only PostConstruction does any work; calls in Construction are requeued, and calls in
        // any other phase do nothing.
        if(genContext.getGenerationPhase().equals("Construction")){
        	genContext.deferBuilderCall("PostConstruction", builderCall);
        }else if(genContext.getGenerationPhase().equals("PostConstruction")){
			setMemberVariables(genContext, webApp, builderCall, bif, pl);
			// The list is shared by every sort builder in the same generation. A repeated key such
			// as "Variables/Orders.Date" returns here, before any method or control is added.
			ArrayList<String> sColumns = (ArrayList)genContext.getAttribute("SORTCOLUMNS");
			if (sColumns == null) {
				sColumns = new ArrayList<>();
				sColumns.add(getKey());
				genContext.setAttribute("SORTCOLUMNS", sColumns);
			} else if (sColumns.contains(getKey())) {
			    return;
            } else {
                sColumns.add(getKey());
            }

			// Runs before the controls are added; the control actions call SortAction, which this
			// method creates.
			addMethod();
            String altText;
            String ascending;
            String descending;
            // With no usable LocaleInfo, the texts come from the default Messages lookup.
            Locale locale = getCurrentLocale();
            if(locale != null){
                altText = Messages.getString(locale, COLUMN_SORT_BUILDER_SORT_COLUMN);
                ascending = Messages.getString(locale, COLUMN_SORT_BUILDER_ASCENDING_SORT);
                descending = Messages.getString(locale, COLUMN_SORT_BUILDER_DESCENDING_SORT);
            }else{
                altText = Messages.getString(COLUMN_SORT_BUILDER_SORT_COLUMN);
                ascending = Messages.getString(COLUMN_SORT_BUILDER_ASCENDING_SORT);
                descending = Messages.getString(COLUMN_SORT_BUILDER_DESCENDING_SORT);
            }
			// LINK_IMG inserts its button after the element named builderName, and ONE_BUTTON
			// inserts after builderName+1 (for example "Sort1"). TWO_BUTTONS adds direction 1
			// (ascending, getImage1) after "Sort1" and direction -1 (descending, getImage2) after
			// "Sort2". TYPE_NONE or any other value adds no control, but the sort methods were
			// still added above.
			switch(style){
				case TYPE_LINK:
					addLink(partialPage, altText);
					break;
				case TYPE_LINK_IMG:
                    addLink(partialPage, altText);
					addImageButton(getImageRef(1), builderName, partialPage, altText);
					break;
				case TYPE_ONE_BUTTON:
					addImageButton(getImageRef(1), builderName+1, partialPage, altText);
					break;
				case TYPE_TWO_BUTTONS:
					addDirectionImageButton(getImageRef(1), builderName+1, partialPage, 1, ascending);
					addDirectionImageButton(getImageRef(2), builderName+2, partialPage, -1, descending);
					break;
				default:
					break;
			}
			// The class expression is appended to the parent of the page location, not to the
			// control itself.
			if (useCssClass) {
			    addCssClass(getCssClass());
            }
        }

    }

    /**
     * Gets the locale held in the webapp's LocaleInfo variable, or null
     * if no language is available there.
     */
    private Locale getCurrentLocale(){
        // Any exception while reading the variable is treated as no value, and a null return means
        // the default message lookup is used.
        Object obj = null;
        try{
            Variable var = webApp.getVariable(LOCALE_INFO_VARIABLE_NAME);
            if(var != null){
                obj = var.getValue();
            }
        }catch(Exception e){
            obj = null;
        }
        // For example, Language "de" with an empty Country gives Locale("de"), and an empty
        // Language gives null.
        if((obj != null) && (obj instanceof IXml)){
            IXml localeInfo = (IXml)obj;
            String language = localeInfo.getText(LOCALE_INFO_LANGUAGE_ELEMENT);
            String country = localeInfo.getText(LOCALE_INFO_COUNTRY_ELEMENT);
            if(!StringUtil.isEmpty(language)){
                if(StringUtil.isEmpty(country)){
                    return new Locale(language);
                }else{
                    return new Locale(language, country);
                }
            }
        }
        return null;
    }

	/**
	 * Builds a runtime reference; fieldToSort "Variables/Orders" and column "Date" give
	 * "${MethodCall/SortAction.getCssClass(Variables/Orders,Date)}".
	 */
	private String getCssClass() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("${MethodCall/");
		buffer.append(SORT_ACTION);
		buffer.append(".getCssClass(");
		buffer.append(fieldToSort);
		buffer.append(",");
		buffer.append(column);
		buffer.append(")}");
		return buffer.toString();
	}

	/**
	 * getImageRef(2) with the same inputs gives
	 * "${MethodCall/SortAction.getImage2(Variables/Orders,Date)}"; SortAction resolves the image
	 * when the page runs.
	 */
	protected String getImageRef(int i) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("${MethodCall/");
		buffer.append(SORT_ACTION);
		buffer.append(".");
		buffer.append("getImage");
		buffer.append(i);
		buffer.append("(");
		buffer.append(fieldToSort);
		buffer.append(",");
		buffer.append(column);
		buffer.append(")}");
		return buffer.toString();
	}

	/**
	 * Must run before any other helper because it sets every field they read. The builder name
	 * falls back in order to the Name input, the name attribute of the first page location entry,
	 * the readable name of the call, and finally "Sort".
	 */
	private void setMemberVariables(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs bif, PageLocation pl) {
        this.genContext = genContext;
        this.builderCall = builderCall;
		this.webApp = webApp;
		this.pageLocation = pl;

        this.builderName = bif.getString("Name", null);
        if(this.builderName == null || this.builderName.length() == 0){
            if(pl != null){
                Collection<PageLocationEntry> locs = pl.getLocations();
                if(locs != null && !locs.isEmpty()){
                    PageLocationEntry entry = locs.iterator().next();
                    if(entry != null){
                        IXml location = entry.getLocation();
                        if(location != null){
                            this.builderName = location.getAttribute("name");
                        }
                    }
                }
            }
        }
        if(builderName == null || builderName.length() == 0){
            builderName = builderCall.getReadableName();
        }
        if(builderName == null || builderName.length() == 0){
            builderName = "Sort";
        }
		this.dataType = bif.getString(Fields.DATA_TYPE, null);
        this.dateFormat = bif.getString(Fields.DATE_FORMAT, "");
        // A bad date format only adds a warning; generation goes on with that value.
        if(!testFormat(dateFormat)){
        	String msg = Messages.getString("ColumnSortBuilder._is_an_invlaid_date_format_10");
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, dateFormat));
        }
        // After this line, dateFormat holds a code expression, and generateInit writes it without
        // quotes.
        this.dateFormat = webApp.generateIndirectReference(dateFormat, "String");
		this.fieldToSort = bif.getString(Fields.DATA_TO_SORT, null);
		// Removes the leading "${" and the last character, so "${Variables/Orders}" becomes
		// "Variables/Orders".
		if (fieldToSort.startsWith("${")) {
			this.fieldToSort = fieldToSort.substring(2, fieldToSort.length()-1);
		}
		this.getter = bif.getString(Fields.BEAN_GETTER, null);
		bif.getString(Fields.BEAN_CLASSNAME, null);
        this.column = bif.getString(Fields.COLUMN, null);
        this.columnText = bif.getString(Fields.COLUMN_TEXT, null);
		// The default "0" matches no TYPE_ constant, so with the theme off and no UIStyle input no
		// control is added.
		String uiStyle = bif.getString(Fields.UI_STYLE, "0");
        this.imgAscSelect = bif.getString(Fields.IMAGE_ASC_SELECT, null);
        this.imgAsc = bif.getString(Fields.IMAGE_ASC, null);
        this.imgDescSelect = bif.getString(Fields.IMAGE_DESC_SELECT, null);
        this.imgDesc = bif.getString(Fields.IMAGE_DESC, null);
        this.useCssClass = bif.getBoolean(Fields.CSS_CLASS, false);
        this.partialPage = bif.getBoolean(Fields.PARTIAL_PAGE, false);

        this.style = Integer.parseInt(uiStyle);
        
        this.useTheme = bif.getBoolean(Fields.USE_THEME, true);
        // With the theme on, a theme style other than "0" replaces the style and all four images.
        // Otherwise the style is forced to TYPE_LINK and the image inputs are kept. The CSS and
        // partial-refresh flags then always come from the theme, defaulting to false.
        if (useTheme) {
            if (genContext.isDesignTime()) {
                Theme.addThemeOverride(webApp, null, THEME_KEY_UI_STYLE);
                Theme.addThemeOverride(webApp, null, THEME_KEY_UI_IMG_ASC);
                Theme.addThemeOverride(webApp, null, THEME_KEY_UI_IMG_ASC_SELECT);
                Theme.addThemeOverride(webApp, null, THEME_KEY_UI__IMG_DESC);
                Theme.addThemeOverride(webApp, null, THEME_KEY_UI__IMG_DESC_SELECT);
                Theme.addThemeOverride(webApp, null, THEME_KEY_USE_CSS);
                Theme.addThemeOverride(webApp, null, THEME_KEY_USE_PARTIALPAGE);
            }
            String newStyle = Theme.getString(webApp, THEME_KEY_UI_STYLE);
            if (newStyle != null && !"0".equalsIgnoreCase(newStyle)) {
                this.imgAsc = Theme.getString(webApp, THEME_KEY_UI_IMG_ASC);
                this.imgAscSelect = Theme.getString(webApp, THEME_KEY_UI_IMG_ASC_SELECT);
                this.imgDesc = Theme.getString(webApp, THEME_KEY_UI__IMG_DESC);
                this.imgDescSelect = Theme.getString(webApp, THEME_KEY_UI__IMG_DESC_SELECT);
                this.style =  Integer.parseInt(newStyle);
            } else{
                this.style = TYPE_LINK;
            }
            this.useCssClass = Theme.getBoolean(webApp, builderName, THEME_KEY_USE_CSS, false);
            this.partialPage = Theme.getBoolean(webApp, builderName, THEME_KEY_USE_PARTIALPAGE, false);
        }
	}

    /**
     * Identity of a sort column within one generation, e.g. "Variables/Orders.Date".
     */
    private String getKey() {
		return fieldToSort+"."+column;
	}
	 
    /**
     * Special formats are accepted without parsing. Any other pattern is valid only if the
     * SimpleDateFormat constructor accepts it, so the default "" and "yyyy-MM-dd" both pass.
     */
    public static boolean testFormat(String dateFormat) {
        boolean isValid = true;
        if(!isSpecialDateFormat(dateFormat)){
            try {
                new SimpleDateFormat(dateFormat);

            } catch (Exception e) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * True for indirect references and for the two bracketed choices, none of which are date
     * patterns.
     */
    public static boolean isSpecialDateFormat(String dateFormat){
        return dateFormat.indexOf("${") != -1 ||
            dateFormat.equals("[The Server's Default]") ||
            dateFormat.equals("[No Formatting]");
    }

    /**
     * The link posts SortAction.sort with Arg1 set to fieldToSort and Arg2 set to column. Partial
     * refresh uses SmartRefresh, and otherwise the page is preserved.
     */
    private void addLink(boolean partialPage, String altText) {
		Link link = new Link(builderCall, genContext);
		link.setAction(SORT_ACTION+".sort");

		IXml top = XmlUtil.create("top");
		IXml inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg1");
		inputMapping.addChildWithText("Value", fieldToSort);
		
		inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg2");
		inputMapping.addChildWithText("Value", column);

		link.setInputMappings(top);
		
		link.setPageLocation(pageLocation);
		link.setActionType("form");
		link.setIsModelAction(true);
        link.setName(builderName+"Link");
		if(columnText != null && columnText.length() != 0){
			link.setText(columnText);
		}
        if (partialPage) {
            link.setPostActionBehavior("SmartRefresh");   
        } else {
            link.setPreservePage(true);
        }
        link.setRenderOuterPage(this.renderOuterPage);
        link.invokeBuilder();

		// Both attributes target the link's own location, and Skip leaves any class or alt value
		// already on it.
		AttributeSetter attrib = new AttributeSetter(builderCall, genContext);
        attrib.setPageLocation(link.getPageLocation());
        attrib.setAttributeName("class");
        attrib.setAttributeValue("tableHeadSortLink");
        attrib.setHandleExisting("Skip");
		attrib.invokeBuilder();

		attrib = new AttributeSetter(builderCall, genContext);
        attrib.setPageLocation(link.getPageLocation());
        attrib.setAttributeName("alt");
        attrib.setAttributeValue(altText);
        attrib.setHandleExisting("Skip");
		attrib.invokeBuilder();
	}

	/**
	 * Same two arguments as the link; finishButton places the button after the element named by
	 * location.
	 */
	private void addImageButton(String img, String location, boolean partialPage, String altText) {
		ImageButton button = new ImageButton(builderCall, genContext);
		button.setAction(SORT_ACTION+".sort");

		IXml top = XmlUtil.create("top");
		IXml inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg1");
		inputMapping.addChildWithText("Value", fieldToSort);
		
		inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg2");
		inputMapping.addChildWithText("Value", column);

		finishButton(button, top, img, location, partialPage, altText);

	}

	/**
	 * Adds Arg3, so sortByDirection gets "1" for ascending or "-1" for descending.
	 */
	private void addDirectionImageButton(String img, String location, boolean partialPage, int direction, String altText) {
		ImageButton button = new ImageButton(builderCall, genContext);
		button.setAction(SORT_ACTION+".sortByDirection");

		IXml top = XmlUtil.create("top");
		IXml inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg1");
		inputMapping.addChildWithText("Value", fieldToSort);
		
		inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg2");
		inputMapping.addChildWithText("Value", column);

		inputMapping = top.addChildElement("InputMapping");		
		inputMapping.addChildWithText("Name", "SortAction_Arg3");
		inputMapping.addChildWithText("Value", String.valueOf(direction));

		finishButton(button, top, img, location, partialPage, altText);
	}

	/**
	 * Inserts the button After the element named by location within pageLocation and sets its alt
	 * text through HTMLAttributes.
	 */
	private void finishButton(ImageButton button, IXml top, String img, String location, boolean partialPage, String altText) {
		button.setInputMappings(top);
		PageLocation nPageLocation =  PageLocationConstructor.addInsert(pageLocation, "After", location);
		button.setPageLocation(nPageLocation);
		button.setActionType("form");
		button.setIsModelAction(true);
		button.setImage(img);
		IXml attrs = XmlUtil.create("HTMLAttributes");
		attrs.addChildWithText("alt", altText);
		button.setHTMLAttributes(attrs);
        if (partialPage) {
            button.setPostActionBehavior("SmartRefresh");   
        } else {
            button.setPreservePage(true);
        }
        button.setRenderOuterPage(this.renderOuterPage);
        // The previous flag value is restored in finally, even when invokeBuilder throws, so later
        // builders see the original setting.
        String makeGenElementStr = (String)genContext.getAttribute( "MakeControlGenElements" );
        try {
            //Setting this flag prevents instantiation of the gen element.
            genContext.setAttribute( "MakeControlGenElements", "false" );
            button.invokeBuilder();
        } finally {
            //Set the flag back to its original value
            genContext.setAttribute( "MakeControlGenElements", makeGenElementStr );
        }
        
	}

	/**
	 * XPath ".." targets the parent of the page location, and AppendNew adds the class after any
	 * existing one with a space between.
	 */
	private void addCssClass(String cssClass) {
		AttributeSetter attrib = new AttributeSetter(builderCall, genContext);
        PageLocation nPageLocation =  PageLocationConstructor.addSearch(this.pageLocation, "XPath", "..");
        attrib.setPageLocation(nPageLocation);
        attrib.setAttributeName("class");
        attrib.setAttributeValue(cssClass);
        attrib.setSeparator(" ");
        attrib.setHandleExisting("AppendNew");
        attrib.invokeBuilder();
	}

	/**
	 * Keeps everything before the marker, dropping the return tail so another init call can be
	 * appended.
	 */
	private String truncateInitMethod(String buffer) {
		return buffer.substring(0, buffer.indexOf(REMOVE_FROM_HERE));
	}

	/**
	 * With no getter, no images and style TYPE_LINK, fieldToSort "Variables/Orders" and column
	 * "Date" give sort.init(webAppAccess, "Variables/Orders","Date",null,"<type>",<format
	 * expr>,null,null,null,null,0); followed by a newline.
	 */
	private String generateInit() {
		StringBuffer buffer = new StringBuffer("sort.init(webAppAccess, \"");
		buffer.append(fieldToSort);
		buffer.append("\",\"");
		buffer.append(column);
		buffer.append("\",");
		if (getter == null) {
			buffer.append("null,\"");
		} else {
			buffer.append("\"");
			buffer.append(getter);
			buffer.append("\",\"");
		}
		buffer.append(dataType);
		buffer.append("\",");
		buffer.append(dateFormat);
		buffer.append(",");
		if (imgAscSelect == null) {
			buffer.append("null,");
		}
		else {
			buffer.append("\"");
			buffer.append(imgAscSelect);
			buffer.append("\",");
		}
		if (imgAsc == null) {
			buffer.append("null,");
		}
		else {
			buffer.append("\"");
			buffer.append(imgAsc);
			buffer.append("\",");
		}
		if (imgDescSelect == null) {
			buffer.append("null,");
		}
		else {
			buffer.append("\"");
			buffer.append(imgDescSelect);
			buffer.append("\",");
		}
		if (imgDesc == null) {
			buffer.append("null,");
		}
		else {
			buffer.append("\"");
			buffer.append(imgDesc);
			buffer.append("\",");
		}
		// ONE_BUTTON gives 1, TWO_BUTTONS (4) gives 2, and LINK, LINK_IMG, NONE or any other value
		// gives 0.
		switch(style){
			case TYPE_ONE_BUTTON:
				buffer.append(1);
				break;
			case 4:
				buffer.append(2);
				break;
			case 1:
			default:
				buffer.append(0);
		}
		buffer.append(");\n");
		return buffer.toString();
	}

    /**
     * Returns the fully qualified name of the sort utility class that is
     * instantiated and invoked by the generated init and sort methods.
     * Subclasses may override this to supply their own sort utility.
     * 
     * @return fully qualified class name of the sort utility
     */
    protected String getSortUtilityClassName() {
        return "com.valvatia.builders.webapp.methods.SortUtility";
    }
    
	/**
	 * The first call creates SortActionInit with a prologue that builds the sort object, and
	 * registers SortAction to be built by it. Later calls reuse that body up to the marker. After
	 * two columns the body is prologue, init 1, init 2, marker, then the return block.
	 */
	private void addMethod() {
		String buffer = null;
		Method action = webApp.getMethod(SORT_ACTION_INIT);
		if (action == null) {
            String sortUtilityClassName = getSortUtilityClassName();
			action = webApp.addMethod(SORT_ACTION_INIT);
			action.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
			action.addImport(sortUtilityClassName);
			action.setReturnType("Object");
			buffer = "{ \n    "+sortUtilityClassName+" sort = new "+sortUtilityClassName+"(); \n";
            Variable linkedObjectVariable = webApp.addLinkedObjectVariable(SORT_ACTION, sortUtilityClassName);
			linkedObjectVariable.setInstantiateMethod(SORT_ACTION_INIT);
			linkedObjectVariable.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
		}
		else {
			buffer = action.getBody();
			buffer = truncateInitMethod(buffer);
		}
		buffer = buffer + generateInit();
		buffer = buffer + REMOVE_FROM_HERE + "{ \n    return sort;\n}";
		action.setBody(buffer);

		buffer = getSortMethod();

        // A unique name keeps builders with the same name from clashing, e.g. "SortSortAction",
        // then a generated variant.
        String sortActionName = webApp.generateUniqueName(builderName+"SortAction");
		Method sortAction = webApp.addMethod(sortActionName);
		sortAction.setBody(buffer); 
		sortAction.setVisibility(WebAppObject.SOMETIMES_VISIBLE);
	}

	/**
	 * The generated body passes fieldToSort and column as string literals to SortAction.sort.
	 */
	private String getSortMethod() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{ \n    webAppAccess.callMethod(\"SortAction.sort\", new Object[] {\"");
		buffer.append(fieldToSort);
		buffer.append("\",\"");
		buffer.append(column);
		buffer.append("\"});");
		buffer.append("\n}");
		return buffer.toString();
	}

	/**
	 * Only anchors among the siblings of node are changed. For LINK_IMG with two anchors, the
	 * second gets the ascending sample and is merged into the first with moveContent and then
	 * removed, and any exception there is ignored. The method returns false in every case.
	 */
	public boolean prepareForDesignView(GenElement genElement, String tag, IXml node) {
		IXml tagParent = node.getParentElement();
		List nodes = tagParent.getChildren("a");
		if (nodes.size() > 0) {
			switch(style){
				case TYPE_LINK:
					break;
				case TYPE_LINK_IMG:
					if (nodes.size() >= 2) {
						try{
							IXml nNode = (IXml)nodes.get(1);
							ControlHelperForDesignView.createImageSample(nNode, imgAsc);
							IXml oNode = (IXml)nodes.get(0);
							oNode.moveContent(nNode);
                            tagParent.removeChildElement(nNode);
						}catch (Exception e) {}
					}else {
						ControlHelperForDesignView.createImageSample((IXml)nodes.get(0), imgAsc);
					}
					break;
				case TYPE_ONE_BUTTON:
					ControlHelperForDesignView.createImageSample((IXml)nodes.get(0), imgAsc);
					break;
				case TYPE_TWO_BUTTONS:
					ControlHelperForDesignView.createImageSample((IXml)nodes.get(0), imgAsc);
					ControlHelperForDesignView.createImageSample((IXml)nodes.get(1), imgDesc);
					break;
				default:
					break;
			}
		}
		return false;
	}
}
